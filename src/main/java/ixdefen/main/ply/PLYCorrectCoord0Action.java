/*
 * Corrects the coordinates of PLY point clouds against control points read from a settings CSV,
 * where each row pairs a source position in the PLY frame with a destination position. After
 * processDialog has shown the dialog that holds every setting, process00 passes to process01,
 * which builds the control-point rows once and hands each input PLY file, single or from a folder,
 * to process02 and then process03. For each file, process03 finds the vertex nearest each source
 * point and, given two or more rows, rotates all vertices by the bearing change between two
 * control points. It then shifts each vertex by an offset interpolated by time value between the
 * control points around it, or by the end point's offset outside them. The corrected vertices are
 * saved as PLY, LAS and CSV, whole or split into sections at the control points, with a KML or
 * confirmation CSV depending on the vertex-count threshold.
 */
package ixdefen.main.ply;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.ply.PLYData;
import ixdefen.file.ply.PLYHeader;
import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.file.ply.PLYVertexUtil;
import ixdefen.file.ply.PLYWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * PLYを移動補正処理
 */
public class PLYCorrectCoord0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "PLYのXYZ座標を補正";

    /**
     * Marks both a row with no line number and a search that found no vertex.
     */
    private static final int LINE_NUMBER_UNDEF_MINUS_ONE = -1;

    /**
     * Decimal places for x, y and z in the saved vertex CSV.
     */
    private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created on the first processDialog call and reused; every later step reads its settings from
	 * here, so processDialog must run before process01.
	 */
	private PLYCorrectCoord0Dialog plyCorrectCoord0Dialog;

	public PLYCorrectCoord0Action(boolean hasLicense, AppMediator am) {
		super(MENU_NAME, am);
		this.hasLicense = hasLicense;
	}

	/**
	 * Returns false when the user declines the licence warning or closes the dialog without OK;
	 * otherwise the settings in the dialog are ready for process00.
	 */
	@Override
	public boolean processDialog() {

		// When this option is on, the licence flag is forced on and the warning below is skipped.
		if (OptOpt.option_aratani_co_jp_20180520()) {
			hasLicense = true;
		}

		if (!hasLicense) {
			String title = MENU_NAME;
			String message0 = "ライセンスが設定されていないので、一部のポリゴンを保存しません";

			// Declining the warning cancels the whole action before the dialog is shown.
			if (!appMediator.showConfirmDialog(title, message0)) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Packing and centring happen only on creation; a reused dialog is only re-initialised, so
		// it keeps its size and position.
		if (plyCorrectCoord0Dialog == null) {
			String dialogName = MENU_NAME;
			plyCorrectCoord0Dialog = 
					new PLYCorrectCoord0Dialog(dialogName, appMediator);

			plyCorrectCoord0Dialog.initialize();
			plyCorrectCoord0Dialog.pack();
			plyCorrectCoord0Dialog.setLocationToCenter(landFrame);

		} else {
			plyCorrectCoord0Dialog.initialize();
		}

		plyCorrectCoord0Dialog.setVisible(true);

		if (!plyCorrectCoord0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Always reports success, whatever process01 found.
	 */
	@Override
	public boolean process00(CheckInfo info0, CheckInfo info1, Rect3d r3d) {
		process01(info0, info1, r3d);
		return true;
	}

	/**
	 * One settings-CSV row: a named control point with source coordinates in the PLY frame,
	 * destination coordinates, an optional PLY line number and, once searched, the index of the
	 * nearest vertex.
	 */
	private class DataSet implements Comparable {

		String pointName;
		double srcXcsv;
		double srcYcsv;
		/**
		 * srcXrot and srcYrot start equal to the CSV values and are replaced by processRotation
		 * with the source point rotated by the same angle as the vertices; with fewer than two
		 * rows they keep the CSV values.
		 */
		double srcXrot;
		double srcYrot;
		double srcZ;
		double dstX;
		double dstY;
		double dstZ;
		/**
		 * One-based line in the PLY file as given in column 7, or -1 when the column is absent,
		 * empty or not an integer.
		 */
		int lineNumber = LINE_NUMBER_UNDEF_MINUS_ONE;
		/**
		 * Zero-based vertex index nearest the unrotated source point; rewritten for every PLY file
		 * processed.
		 */
		int indexNearest;

		DataSet(String pointName, double srcXcsv, double srcYcsv, double srcZ, double dstX, double dstY, double dstZ, int lineNumber) {

			this.pointName = pointName;

			this.srcXcsv = srcXcsv;
			this.srcYcsv = srcYcsv;
			this.srcXrot = srcXcsv;
			this.srcYrot = srcYcsv;
			this.srcZ = srcZ;

			this.dstX = dstX;
			this.dstY = dstY;
			this.dstZ = dstZ;

			this.lineNumber = lineNumber;
		}

		/**
		 * indexNearest で比較
		 * @param object
		 * @return
		 */
		@Override
		public int compareTo(Object object) {
			DataSet data1 = (DataSet)object;
			// Positive when this row's vertex comes later in the file; the subtraction stays in
			// range because both indices lie between -1 and the vertex count.
			return this.indexNearest - data1.indexNearest;
		}
	}

	/**
	 * 2種の入力モードで共通処理
	 * @param srcInfo
	 * @param dstInfo
	 * @param rect3d
	 */
	public void process01(CheckInfo srcInfo, CheckInfo dstInfo, Rect3d rect3d) {

		// Vertex count that separates travel-path files from scan files; see processSaveKmlVertex
		// and processSaveCsvConfirm.
		int threshold = plyCorrectCoord0Dialog.getThreshold();
		landReport.report(Reportable.REPORT, 
				"移動経路とスキャンポイントの区別するポイント数 = " + Fmt.insertComma(threshold));

		String openCsv = plyCorrectCoord0Dialog.getOpenCsv();
		if ((openCsv == null) || 
				(openCsv.length() == 0)) {
			landReport.report(Reportable.WARNING, "設定CSVファイルが指定されていません");
			return;
		}

		File csvFile = new File(openCsv);
		// The rows are built once and shared by all files; process03 rewrites indexNearest, and
		// processRotation srcXrot and srcYrot, for each file before they are read.
		DataSet[] dataSets = createDataSet(csvFile, srcInfo, dstInfo);
		if (dataSets == null) {
			return;
		}

		// The KML of the destination control points is written before any PLY file is read, so it
		// is saved even if every PLY file then fails.
		processSaveKmlCsv(csvFile, dataSets);

		// In file mode the input and output settings are paths to single files; otherwise they
		// name folders.
		if (plyCorrectCoord0Dialog.isFileOrFolderFile()) {
			String openPly = plyCorrectCoord0Dialog.getOpenPly();
			if ((openPly == null) ||
					(openPly.length() == 0)) {

				String message0 = "入力ファイルが指定されていません";
				appMediator.showWarningDialog(message0);
				return;
			}

			File plyInputFile = new File(openPly);

			if (!plyInputFile.exists()) {

				String message0 = "ファイル[" + openPly + "]がありません";
				appMediator.showWarningDialog(message0);
				return;
			}

			if (!plyInputFile.isFile()) {

				String message0 = "ファイル[" + openPly + "]はファイルではありません";
				appMediator.showWarningDialog(message0);
				return;
			}
			landReport.report(Reportable.REPORT, 
					"入力ファイル " + plyInputFile.getAbsolutePath());

			// 保存
			File savePlyFile = null;
			String savePly = plyCorrectCoord0Dialog.getSavePly();
			if ((savePly != null) &&
					(savePly.length() > 0)) {

				// An output name lacking the extension gets it appended, e.g. "result" becomes
				// "result.ply"; a null output file means that format is not saved.
				if (!StringUtil.isSameExtension(savePly, "ply")) {
					savePly += ".ply";
				}
				savePlyFile = new File(savePly);
			}

			File saveLasFile = null;
			String saveLas = plyCorrectCoord0Dialog.getSaveLas();
			if ((saveLas != null) &&
					(saveLas.length() > 0)) {

				if (!StringUtil.isSameExtension(saveLas, "las")) {
					saveLas += ".las";
				}
				saveLasFile = new File(saveLas);
			}

			File saveCsvFile = null;
			String saveCsv = plyCorrectCoord0Dialog.getSaveCsv();
			if ((saveCsv != null) && 
					(saveCsv.length() > 0)) {

				if (!StringUtil.isSameExtension(saveCsv, "csv")) {
					saveCsv += ".csv";
				}
				saveCsvFile = new File(saveCsv);
			}

			// 一斉に処理
			process02(csvFile, dataSets, plyInputFile, 
					savePlyFile, saveLasFile, saveCsvFile, 
					srcInfo, dstInfo, rect3d);

		} else {

			String openPly = plyCorrectCoord0Dialog.getOpenPly();
			if ((openPly == null) ||
					(openPly.length() == 0)) {

				String message0 = "入力フォルダが指定されていません";
				appMediator.showWarningDialog(message0);
				return;
			}

			File inputFolder = new File(openPly);
			if (!inputFolder.exists()) {

				String message0 = "フォルダ[" + openPly + "]がありません";
				appMediator.showWarningDialog(message0);
				return;				
			}

			if (!inputFolder.isDirectory()) {

				String message0 = "フォルダ[" + openPly + "]はフォルダではありません";
				appMediator.showWarningDialog(message0);
				return;				
			}

			// listFiles returns null when the folder cannot be listed, which is treated the same
			// as an empty folder.
			File []plyInputFileArray = inputFolder.listFiles();

			if ((plyInputFileArray == null) ||
					(plyInputFileArray.length == 0)) {
				String message0 = "フォルダ[" + openPly + "]にファイルがありません";
				appMediator.showWarningDialog(message0);
				return;
			}

			landReport.report(Reportable.REPORT, 
					"入力フォルダ " + inputFolder.getAbsolutePath());

			String extension = "ply";

			ArrayList<Object> fileList = new ArrayList<Object>(plyInputFileArray.length);
			for (int i = 0; i < plyInputFileArray.length; i++) {
				
				// Only files with the ply extension are kept; subfolders and other files are
				// ignored.
				if (StringUtil.isSameExtension(plyInputFileArray[i].getName(), extension)) {
					fileList.add(plyInputFileArray[i]);
				}
			}
			
			if (fileList.isEmpty()) {
				String message0 = "フォルダ[" + openPly + "]に" + 
						"拡張子" + extension + "のファイルがありません";
				appMediator.showWarningDialog(message0);
				return;
			}
			
			// Copies the collected entries into a typed File array for the loop below.
			Object[] fileObjectArray = fileList.toArray();
			File[] fileArray = new File[fileObjectArray.length];
			System.arraycopy(fileObjectArray, 0, fileArray, 0, fileObjectArray.length);

			// 保存
			File saveOutputFolderPly = null;
			// In folder mode each output setting must name a folder that already exists; a missing
			// one stops the run before any file is processed.
			String savePly = plyCorrectCoord0Dialog.getSavePly();
			if ((savePly != null) &&
					(savePly.length() > 0)) {
				saveOutputFolderPly = new File(savePly);

				if (!saveOutputFolderPly.exists()) {
					landReport.report(Reportable.WARNING, 
							saveOutputFolderPly.getAbsolutePath() + "がありません");
					return;
				}
			}

			File saveOutputFolderLas = null;
			String saveLas = plyCorrectCoord0Dialog.getSaveLas();
			if ((saveLas != null) &&
					(saveLas.length() > 0)) {
				saveOutputFolderLas = new File(saveLas);

				if (!saveOutputFolderLas.exists()) {
					landReport.report(Reportable.WARNING, 
							saveOutputFolderLas.getAbsolutePath() + "がありません");
					return;
				}
			}

			File saveOutputFolderCsv = null;
			String saveCsv = plyCorrectCoord0Dialog.getSaveCsv();
			if ((saveCsv != null) && 
					(saveCsv.length() > 0)) {
				saveOutputFolderCsv = new File(saveCsv);

				if (!saveOutputFolderCsv.exists()) {
					landReport.report(Reportable.WARNING, 
							saveOutputFolderCsv.getAbsolutePath() + "がありません");
					return;
				}
			}

			// Each input gets outputs named after its own body name, e.g. scan01.ply gives
			// scan01.las in the LAS folder.
			for (int i = 0; i < fileArray.length; i++) {

				String bodyName = StringUtil.getBodyName(fileArray[i].getName());

				File savePlyFile = null;
				if (saveOutputFolderPly != null) {
					savePlyFile = new File(saveOutputFolderPly, bodyName + ".ply");
				}

				File saveLasFile = null;
				if (saveOutputFolderLas != null) {
					saveLasFile = new File(saveOutputFolderLas, bodyName + ".las");
				}

				File saveCsvFile = null;
				if (saveOutputFolderCsv != null) {
					saveCsvFile = new File(saveOutputFolderCsv, bodyName + ".csv");
				}

				process02(csvFile, dataSets, fileArray[i], 
						savePlyFile, saveLasFile, saveCsvFile, 
						srcInfo, dstInfo, rect3d);
			}
		}
	}

	/**
	 * Reads one PLY file and passes its data on; a file that cannot be read is reported and
	 * skipped, so in folder mode the next file still runs.
	 */
	public void process02(File clmShCsv, DataSet []dataSets, 
			File clmFile0, 
			File savePlyFile, File saveLasFile, File saveCsvFile, 
			CheckInfo srcInfo, CheckInfo dstInfo, Rect3d r3d) {

		LandFrame landFrame = appMediator.getLandFrame();

		PLYData plyData = new PLYReader().readPlyFile(clmFile0, 0, true, landReport, landFrame);

		if (plyData == null) {
			landReport.report(Reportable.WARNING, 
					clmFile0.getAbsolutePath() + " 未対応あるいはリードエラー");
			return;
		}

		// Refreshes the memory display after the whole vertex array is loaded.
		appMediator.updateMemoryStatus();

		process03(clmShCsv, dataSets, clmFile0,
				plyData, savePlyFile, saveLasFile, saveCsvFile);

		return;
	}

	/**
	 * 
	 * @param clmShCsv 移動経路区間CSV
	 * @param dataSets 移動経路区間CSVのデータ配列
	 * @param clmFile0 入力PLYファイル
	 * @param plyData PLYデータ
	 * @param savePlyFile 
	 * @param saveLasFile 
	 * @param saveCsvFile 
	 */
	private void process03(File clmShCsv, DataSet []dataSets, File clmFile0,
			PLYData plyData, File savePlyFile, File saveLasFile, File saveCsvFile) {

		// Steps run in a fixed order: the nearest-vertex search uses the unrotated vertices,
		// processRotation then rotates them, and process04 translates them using the rotated
		// source points, so moving a step changes the result.
		PLYHeader plyHeader = plyData.getHeader();

		PLYVertex []vertex = plyData.getVertexArray();

		// 入力データと直近のPLYのポイント番号(0オリジン)を調べる
		for (int i = 0; i < dataSets.length; i++) {

			int offset = plyHeader.getNumberOfLine();
			int indexPlyFile = LINE_NUMBER_UNDEF_MINUS_ONE;
			if (offset > LINE_NUMBER_UNDEF_MINUS_ONE) {
				indexPlyFile = dataSets[i].lineNumber - 1 - offset;
			}

			dataSets[i].indexNearest = 
					processSearchNearist(vertex, 
							dataSets[i].srcXcsv, dataSets[i].srcYcsv, dataSets[i].srcZ, indexPlyFile, 
							dataSets[i].lineNumber, i, dataSets.length, landReport);
		}

		landReport.report(Reportable.REPORT, 
				"設定CSVの移動元に対して、最も近いplyのポイント...");
		for (int i = 0; i < dataSets.length; i++) {

			String message = " " + dataSets[i].pointName;
			// Shown one-based so it reads as a point number rather than an array index.
			message += " plyの点番号=" + Fmt.insertComma((dataSets[i].indexNearest + 1));
			if (dataSets[i].lineNumber > LINE_NUMBER_UNDEF_MINUS_ONE) {
				message += " 行番号=" + Fmt.insertComma(dataSets[i].lineNumber);
			}
			landReport.report(Reportable.REPORT, message);
		}

		// 入力時の回転を求め、変換先での回転と遷移を求める
		processRotation(clmShCsv, dataSets, vertex);

		// Each vertex is translated in place, once, after the rotation has been applied to all of
		// them.
		for (int i = 0; i < vertex.length; i++) {
			process04(dataSets, vertex, i);
		}

		// 保存
		processSaveMain(clmShCsv, dataSets, 
				clmFile0, plyHeader, vertex, 
				savePlyFile, saveLasFile, saveCsvFile);
	}

	/**
	 * 
	 * @param dataSets
	 * @param vertexs
	 * @param index1
	 */
	private void process04(DataSet []dataSets, PLYVertex []vertexs, int index1) {

		// 先頭より前
		if (index1 <= dataSets[0].indexNearest) {

			// Vertices up to and including the first control point's vertex all take that point's
			// offset unchanged.
			double offsetX = dataSets[0].dstX - dataSets[0].srcXrot;
			double offsetY = dataSets[0].dstY - dataSets[0].srcYrot;
			double offsetZ = dataSets[0].dstZ - dataSets[0].srcZ;

			vertexs[index1].translate(offsetX, offsetY, offsetZ);
			return;
		}

		int index0 = 0;

		// 中間
		for (int i = 1; i < dataSets.length; i++) {

			// Finds the first pair of consecutive rows whose vertex indices enclose this vertex;
			// this assumes the rows are listed in the order their vertices appear in the file.
			if ((dataSets[index0].indexNearest <= index1) &&
					(index1 <= dataSets[i].indexNearest)) {

				double lineNrmY0 = vertexs[dataSets[index0].indexNearest].getTimeValue();
				double lineNrmY1 = vertexs[dataSets[i].indexNearest].getTimeValue();

				// Position between the two control vertices by time value, e.g. times 10 and 20
				// with this vertex at 15 give 0.5, so the offset is the mean of the two.
				double ratio = (vertexs[index1].getTimeValue() - lineNrmY0) / 
						(lineNrmY1 - lineNrmY0);

				double offsetX0 = dataSets[index0].dstX - dataSets[index0].srcXrot;
				double offsetY0 = dataSets[index0].dstY - dataSets[index0].srcYrot;
				double offsetZ0 = dataSets[index0].dstZ - dataSets[index0].srcZ;

				double offsetX1 = dataSets[i].dstX - dataSets[i].srcXrot;
				double offsetY1 = dataSets[i].dstY - dataSets[i].srcYrot;
				double offsetZ1 = dataSets[i].dstZ - dataSets[i].srcZ;

				// Blends the two destination-minus-rotated-source offsets linearly, so the shift
				// moves smoothly from one control point to the next.
				vertexs[index1].translate(offsetX0 * (1 - ratio) + offsetX1 * ratio, 
						offsetY0 * (1 - ratio) + offsetY1 * ratio,
						offsetZ0 * (1 - ratio) + offsetZ1 * ratio);

				return;
			}

			index0++;
		}

		// 最後より後
		int indexEnd = dataSets.length - 1;
		// Vertices at or after the last control point's vertex take its offset unchanged.
		if (dataSets[indexEnd].indexNearest <= index1) {

			double offsetX = dataSets[indexEnd].dstX - dataSets[indexEnd].srcXrot;
			double offsetY = dataSets[indexEnd].dstY - dataSets[indexEnd].srcYrot;
			double offsetZ = dataSets[indexEnd].dstZ - dataSets[indexEnd].srcZ;

			vertexs[index1].translate(offsetX, offsetY, offsetZ);
			return;
		}

		// Reached only when no case matched; the vertex is logged and left unmoved.
		ErrorLog.println("PLYCorrectCoord0Action::process04 unkwon");
	}

	/**
	 * 直近を求める
	 * ヘッダありなしの差を吸収
	 * @param vertexs0
	 * @param x0
	 * @param y0
	 * @param z0
	 * @param indexOfVertex
	 * @param lineNumber
	 * @param indexOfDataSet
	 * @param countOfDataSet
	 * @param reportable 矛盾報告記録用
	 * @return
	 */
	public static int processSearchNearist(PLYVertex []vertexs0, 
			double x0, double y0, double z0, int indexOfVertex, 
			int lineNumber, int indexOfDataSet, int countOfDataSet, Reportable reportable) {

		// Starts as -1, which is returned when the array is empty or the search window holds no
		// vertex.
		int indexWitnDistance = LINE_NUMBER_UNDEF_MINUS_ONE;

		if ((vertexs0 == null) || 
				(vertexs0.length == 0)) {
			ErrorLog.println("PLYVertexUtil::searchNearist null plyVertex0");
			return indexWitnDistance;
		}

		double distanceSquareOdd = Double.POSITIVE_INFINITY;
		
		// With two or more rows, the search covers a window of 80 % of the vertices, centred on
		// this row's position among the rows. Example: row 2 of 5 gives 0.5, so the window is 0.1
		// to 0.9. With 1000 vertices that is indices 100 to 899. The first row is clamped to 0.0
		// to 0.8, and the last to 0.2 to 1.0. A single row searches all vertices.
		double ratio = (double)indexOfDataSet / (countOfDataSet - 1);
		double ratioMin = ratio - 0.4;
		double ratioMax = ratio + 0.4;
		
		if (countOfDataSet < 2) {
			ratioMin = 0.0;
			ratioMax = 1.0;
		} else if (ratioMin < 0.0) {
			ratioMin = 0.0;
			ratioMax = 0.8;
		} else if (ratioMax > 1.0) {
			ratioMin = 0.2;
			ratioMax = 1.0;
		}
		
		Chk.wrt("PLYCorrectCoord0Action::processSearchNearist indexOfDataSet=" + indexOfDataSet + 
				" init=" + ratioMin + " term=" + ratioMax);
		
		// Window bounds in vertex indices; the end is exclusive.
		int limitStart = (int)(ratioMin * vertexs0.length);
		int limitEnd = (int)(ratioMax * vertexs0.length);

		// 最も近いvertex
		for (int i0 = limitStart; i0 < limitEnd; i0++) {

			PLYVertex vertex0 = vertexs0[i0];

			double dx0 = vertex0.x - x0;
			double dy0 = vertex0.y - y0;
			double dz0 = vertex0.z - z0;

			double distanceSquare0 = dx0 * dx0 + dy0 * dy0 + dz0 * dz0;

			// Strict comparison keeps the earliest vertex among equal distances.
			if (distanceSquare0 < distanceSquareOdd) {

				distanceSquareOdd = distanceSquare0;
				indexWitnDistance = i0;

				// ほぼ0ならorigin
				if ((distanceSquare0 < 1.0e-5) && 
						(indexWitnDistance == indexOfVertex)) {

					// The search stops early only when the nearest vertex so far lies within about
					// 0.003 of the point (squared distance under 1e-5) and is at the index given
					// by the row's line number; otherwise the whole window is scanned.
					Chk.wrt("PLYCorrectCoord0Action::processSearchNearist match index0 = " + Fmt.insertComma(indexOfVertex));

					if (reportable != null) {
						double distance = Math.sqrt(distanceSquareOdd);
						reportable.report(Reportable.REPORT, 
								" 指定された行番号= " + Fmt.insertComma(lineNumber) + 
								" とマッチ　距離=" + 
								Fmt.fmt(distance, 8));
					}
					break;
				}
			}
		}

		return indexWitnDistance;
	}
	
	/**
	 * 入力時と変換先での回転
	 * @param clmShCsv
	 * @param dataSets
	 * @param vertexs
	 */
	private void processRotation(File clmShCsv, DataSet []dataSets, PLYVertex []vertexs) {

		// With one row no bearing exists, so neither the vertices nor the rows are rotated and
		// only translation is applied.
		if (dataSets.length < 2) {

			landReport.report(Reportable.WARNING, 
					clmShCsv.getAbsolutePath() + "から回転が計算できません");
			return;
		}

		double x0 = dataSets[0].srcXcsv;
		double y0 = dataSets[0].srcYcsv;

		// [0]との距離が最大のもの
		double distanceSquareMax = -1.0;
		// The partner for the bearing is the row farthest from row 0 in destination coordinates,
		// which gives the longest baseline for the angle.
		int index1 = -1;
		for (int i = 1; i < dataSets.length; i++) {

			double dx = dataSets[i].dstX - dataSets[0].dstX;
			double dy = dataSets[i].dstY - dataSets[0].dstY;

			double distanceSquare = dx * dx + dy * dy;

			if (distanceSquare > distanceSquareMax) {
				index1 = i;
				distanceSquareMax = distanceSquare;
			}
		}

		Chk.wrt("PLYCorrectCoord0Action::processRotation index1=" + index1);

		// 入力時の回転
		double radian0 = Math.atan2(dataSets[index1].srcYcsv - dataSets[0].srcYcsv, 
				dataSets[index1].srcXcsv - dataSets[0].srcXcsv);

		// 出力時の回転
		double radianTo = Math.atan2(dataSets[index1].dstY - dataSets[0].dstY, 
				dataSets[index1].dstX - dataSets[0].dstX);

		// Rotation that turns the source bearing into the destination one, e.g. source 30 degrees
		// and destination 75 degrees give 45 degrees.
		double radianDiff = radianTo - radian0;

		Chk.wrt("PLYCorrectCoord0Action::processRotation radianSrc (degree) = " + Math.toDegrees(radian0));
		Chk.wrt("PLYCorrectCoord0Action::processRotation radianDst (degree) = " + Math.toDegrees(radianTo));
		Chk.wrt("PLYCorrectCoord0Action::processRotation radianRot (degree) = " + Math.toDegrees(radianDiff));

		// 回転
		PLYVertexUtil.rotate(vertexs, radianDiff);

		// 出力時の回転角
		double sinT = Math.sin(radianDiff);
		double cosT = Math.cos(radianDiff);

		// The source points get the same rotation as the vertices so that destination minus
		// rotated source is the translation left over in process04.
		for (int i = 0; i < dataSets.length; i++) {

			dataSets[i].srcXrot = (dataSets[i].srcXcsv * cosT - dataSets[i].srcYcsv * sinT);
			dataSets[i].srcYrot = (dataSets[i].srcYcsv * cosT + dataSets[i].srcXcsv * sinT);
		}
	}

	/**
	 * Dataset生成
	 */
	private DataSet []createDataSet(File clmShCsv, CheckInfo info0, CheckInfo info1) {

		// Returns null, and process01 stops, when the CSV cannot be read or holds no data rows.
		CSVData csvData = CSVData.readCsvFile(clmShCsv, landReport);
		if (csvData == null) {
			landReport.report(Reportable.WARNING, 
					"変換設定のCSV " + clmShCsv.getAbsolutePath() + "　エラー");
			return null;
		}

		int row = csvData.getRowCount();

		// Both inherited counters are reset to 0 before the rows are built.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		ArrayList<Object> dataSetList = new ArrayList<Object>(row);
		// Rows 0 and 1 are skipped as header lines; processSaveCsvConfirm copies those same two
		// lines back out.
		for (int i = 2; i < row; i++) {

			String []sA = csvData.getString(i);

			String pointName = sA[0];

			// Column order is name, destination Y, destination X, destination Z, source X, source
			// Y, source Z and an optional line number; destination Y comes before X.
			double dstX = StringUtil.parseDouble(sA[2]);
			double dstY = StringUtil.parseDouble(sA[1]);
			double dstZ = StringUtil.parseDouble(sA[3]);
			double srcX = StringUtil.parseDouble(sA[4]);
			double srcY = StringUtil.parseDouble(sA[5]);
			double srcZ = StringUtil.parseDouble(sA[6]);

			int lineNumber = LINE_NUMBER_UNDEF_MINUS_ONE;
			// A non-integer value in column 7 is ignored and the row keeps -1.
			if ((sA.length > 7) && 
					(sA[7] != null) && 
					(sA[7].length() > 0)) {
				if (StringUtil.isIntegerNumber(sA[7])) {
					lineNumber = StringUtil.parseInt(sA[7]);
				}
			}

			dataSetList.add(new DataSet(pointName, srcX, srcY, srcZ, dstX, dstY, dstZ, lineNumber));
		}

		// A file with only the two header rows ends the run here.
		if (dataSetList.isEmpty()) {
			landReport.report(Reportable.WARNING, 
					clmShCsv.getAbsolutePath() + " 設定行がありません");
			return null;			
		}

		// Copies the list into a typed DataSet array.
		Object[] dataSetObjectArray = dataSetList.toArray();
		DataSet []dataSetArray = new DataSet[dataSetObjectArray.length];
		System.arraycopy(dataSetObjectArray, 0, dataSetArray, 0, dataSetObjectArray.length);

		for (int i = 0; i < dataSetArray.length; i++) {

			Point3d src = new Point3d(dataSetArray[i].srcXcsv, dataSetArray[i].srcYcsv, dataSetArray[i].srcZ);

			// Registers each source point one-based with its name and, when set, its line number;
			// info1 below does the same for the destinations.
			info0.addInfo(
					i + 1, 
					"変換元 " + dataSetArray[i].pointName + " " + 
							((dataSetArray[i].lineNumber != LINE_NUMBER_UNDEF_MINUS_ONE) ? 
									Fmt.insertComma(dataSetArray[i].lineNumber) : ""), 
									src, src);
		}

		for (int i = 0; i < dataSetArray.length; i++) {

			Point3d dst = new Point3d(dataSetArray[i].dstX, dataSetArray[i].dstY, dataSetArray[i].dstZ);

			info1.addInfo(
					i + 1, 
					"変換先 " + dataSetArray[i].pointName + " " + 
							((dataSetArray[i].lineNumber != LINE_NUMBER_UNDEF_MINUS_ONE) ? 
									Fmt.insertComma(dataSetArray[i].lineNumber) : ""), 
									dst, dst);
		}

		// Reports the settings file and how many rows were read.
		landReport.reportOpen(clmShCsv, "設定の行数=" + Fmt.insertComma(dataSetArray.length));
		appMediator.showReportLastRow();

		return dataSetArray;
	}

	/**
	 * 
	 * @param clmShCsv
	 * @param dataSets
	 * @param clmFile0
	 * @param plyHeader
	 * @param vertex
	 * @param savePlyFile
	 * @param saveLasFile
	 * @param saveCsvFile
	 */
	private void processSaveMain(File clmShCsv, DataSet []dataSets, File clmFile0, 
			PLYHeader plyHeader, PLYVertex []vertex, 
			File savePlyFile, File saveLasFile, File saveCsvFile) {

		// Writes the path KML first, then the outputs whole or per section, then the confirmation
		// CSV.
		processSaveKmlVertex(clmFile0, vertex);

		boolean isSectionDivision = plyCorrectCoord0Dialog.isSectionDivision();

		if (isSectionDivision) {

			int countVertex = 0;

			int startIndex = -1;
			int endIndex = 0;

			// Walks one more section than there are rows: startIndex runs from -1 and endIndex
			// from 0. Example with three rows at vertices 100, 500 and 900 of 1000: sections are 0
			// to 99, 100 to 499, 500 to 899 and 900 to 999.
			while (startIndex < dataSets.length) {

				// 区間点群
				int index0 = (startIndex == -1) ? 0 : dataSets[startIndex].indexNearest;
				// 末点は含まない
				int index1 = (endIndex == dataSets.length) ? 
						vertex.length - 1 : dataSets[endIndex].indexNearest - 1;

				Chk.wrt("PLYCorrectCoord0Action::processSaveMain index0 = " + Fmt.insertComma(index0));
				Chk.wrt("PLYCorrectCoord0Action::processSaveMain index1 = " + Fmt.insertComma(index1));

				// A section of one vertex or fewer, such as two rows on the same vertex, is logged
				// and not saved, and its vertices are then missing from the count checked below.
				if (index1 > index0) {

					int countPartVertex = index1 - index0 + 1;

					PLYVertex []vertexPart = new PLYVertex[countPartVertex];

					int iPart = 0;
					for (int iPly = index0; iPart < countPartVertex; iPart++) {
						vertexPart[iPart] = vertex[iPly++];
					}

					// ファイル名
					String sectionName = "_" + Fmt.fmtZero(endIndex + 1, 3);
					if (startIndex >= 0) {
						sectionName += ("_" + dataSets[startIndex].pointName);
					}

					if (endIndex < dataSets.length) {
						sectionName += ("_" + dataSets[endIndex].pointName);
					}

					if (savePlyFile != null) {

						String bodyName = StringUtil.getBodyName(savePlyFile.getName());
						File sectionPlyFile = new File(savePlyFile.getParentFile(), bodyName + sectionName + ".ply");

						PLYWriter.writePlyFile(plyHeader, vertexPart, sectionPlyFile, this, landReport);
					}

					if (saveLasFile != null) {

						String bodyName = StringUtil.getBodyName(saveLasFile.getName());
						File sectionLasFile = new File(saveLasFile.getParentFile(), bodyName + sectionName + ".las");

						processSaveLas(vertexPart, sectionLasFile);
					}

					if (saveCsvFile != null) {

						String bodyName = StringUtil.getBodyName(saveCsvFile.getName());
						File sectionCsvFile = new File(saveCsvFile.getParentFile(), bodyName + sectionName + ".csv");

						processSaveCsv(plyHeader, vertexPart, sectionCsvFile);
					}

					countVertex += vertexPart.length;

				} else {
					ErrorLog.println("PLYCorrectCoord0Action::processSaveMain index0=" + index0 + " index1=" + index1);
				}

				startIndex++;
				endIndex++;
			}

			// Logs when the saved sections do not add up to the whole vertex array.
			if (countVertex != vertex.length) {
				ErrorLog.println("PLYCorrectCoord0Action::processSaveMain countVertex=" + countVertex + 
						" not equal to " + vertex.length);
			}

		} else {

			// Without division each chosen format is written once with all vertices.
			if (savePlyFile != null) {
				PLYWriter.writePlyFile(plyHeader, vertex, savePlyFile, this, landReport);
			}

			if (saveLasFile != null) {
				processSaveLas(vertex, saveLasFile);
			}

			if (saveCsvFile != null) {
				processSaveCsv(plyHeader, vertex, saveCsvFile);
			}
		}

		// 補正結果を保存し、確認する設定
		processSaveCsvConfirm(clmShCsv, dataSets, plyHeader, vertex);
	}

	/**
	 * LASファイルを保存
	 * @param vertex
	 * @param saveFileLas
	 */
	private void processSaveLas(PLYVertex []vertex, File saveFileLas) {

		// Builds LAS points from the corrected vertices and saves them; the licence flag goes to
		// the writer, and the save is reported only when it returns more than zero points.
		if (saveFileLas == null) {
			return;
		}

		// LASデータを作る
		LASPoint []lasPoint0Array = 
				LASPointUtil.createLasPoint(vertex, 0);

		// Label for the inherited progress display while the file is written.
		measureString0 = "保存 " + saveFileLas.getAbsolutePath();

		int lasPointCount = 
				new LASWriter().saveLasFile0(
						null, 0L, 0, null, 
						lasPoint0Array, 
						saveFileLas, hasLicense, this);

		if (lasPointCount > 0) {
			landReport.reportSave(saveFileLas, "点数=" + Fmt.insertComma(lasPointCount));
		}

		appMediator.showReportLastRow();
	}

	/**
	 * CSVファイルを保存
	 * @param plyHeader
	 * @param vertex
	 * @param saveFileCsv
	 */
	private void processSaveCsv(PLYHeader plyHeader, PLYVertex []vertex, File saveFileCsv) {

		// Writes one line per vertex with its corrected coordinates followed by the remaining
		// header columns.
		if (saveFileCsv == null) {
			return;
		}

		// ヘッダ部
		String[] stringHeaderArray = plyHeader.getColumnName();
		// Vertices read without their row text (binary PLY) have no values for the columns after z.
		if (stringHeaderArray != null && vertex.length > 0 && vertex[0].getStringArray() == null) {
			landReport.report(Reportable.WARNING, 
					saveFileCsv.getAbsolutePath() + "への保存は未対応です");
			return;
		}

		try {

			FileOutputStream fos = new FileOutputStream(saveFileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream printer = new PrintStream(bos);

			// ヘッダ
			String stringHeader = "数学X,数学Y,標高値";
			// The first three header names are replaced by fixed labels for X, Y and elevation;
			// names from index 3 on are copied.
			if (stringHeaderArray != null) {
				for (int i = 3; i < stringHeaderArray.length; i++) {
					stringHeader += "," + stringHeaderArray[i];
				}
			}
			printer.println(stringHeader);

			measureString0 = "保存 " + saveFileCsv.getAbsolutePath();
			measureCountAll = vertex.length;

			// measureCountCurrent and measureCountAll feed the inherited progress display.
			for (int i = 0; i < vertex.length; i++) {

				measureCountCurrent = i;

				// 3D,
				PLYVertex v0 = vertex[i];
				// x, y and z come from the vertex fields, which the correction changed, rounded to
				// three decimals.
				String line0 = Fmt.fmt(v0.x, DECIMAL_PLACE_3) + "," + 
						Fmt.fmt(v0.y, DECIMAL_PLACE_3) + "," +
						Fmt.fmt(v0.z, DECIMAL_PLACE_3);

				if (stringHeaderArray != null) {

					String[] stringBodyArray = v0.getStringArray();

					// Row-text columns 0 to 2 are skipped because the corrected coordinates were
					// already written in their place.
					for (int j = 3; j < stringBodyArray.length; j++) {

						line0 += ("," + stringBodyArray[j]);
					}
				}

				printer.println(line0);
			}

			// Closing flushes the buffered stream; the save is reported only after it.
			printer.close();

			landReport.reportSave(saveFileCsv, "点数=" + Fmt.insertComma(vertex.length));
			return;

		} catch (FileNotFoundException e) {

			landReport.report(Reportable.WARNING, 
					saveFileCsv.getAbsolutePath() + "を保存のため開くことができません");
			return;
		} catch (IOException e) {

			landReport.report(Reportable.WARNING, 
					saveFileCsv.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}
	}
	/**
	 * Kml保存
	 * @param clmShCsv 
	 * @param dataSets 
	 */
	private void processSaveKmlCsv(File clmShCsv, DataSet []dataSets) {

		// Saves the destination control points, named by point name, as a KML file named after the
		// settings CSV; skipped when no KML folder is set, and only warned when it does not exist.
		String saveKml = plyCorrectCoord0Dialog.getSaveKml();

		if ((saveKml == null) || 
				(saveKml.length() == 0)) {
			return;
		}

		File saveKmlFolder = new File(saveKml);
		if (!saveKmlFolder.exists()) {
			landReport.report(Reportable.WARNING, 
					"フォルダ「" + saveKmlFolder.getAbsolutePath() + "」がありません");
			return;
		}

		String bodyName = StringUtil.getBodyName(clmShCsv.getName());
		File saveKmlFile = new File(saveKmlFolder, bodyName + ".kml");

		String[] nameArray = new String[dataSets.length];
		Point3d []pointArray = new Point3d[dataSets.length];
		for (int i = 0; i < dataSets.length; i++) {

			nameArray[i] = dataSets[i].pointName;
			pointArray[i] = new Point3d(dataSets[i].dstX, dataSets[i].dstY, dataSets[i].dstZ);
		}

		// Coordinate-system number from the dialog, passed to the KML writer with the points.
		int coordSystemNumber = plyCorrectCoord0Dialog.getCoordSystemNumber();

		KMLSaveUtil.saveKmlFile(nameArray, pointArray, coordSystemNumber, saveKmlFile, landReport);
	}

	/**
	 * Kml保存
	 * @param clmFile0 
	 * @param vertexs 
	 */
	private void processSaveKmlVertex(File clmFile0, PLYVertex []vertexs) {

		// Saves the corrected vertices as 2D and 3D polylines in KML, named by vertex count.
		if (vertexs == null) {
			return;
		}

		int threshold = plyCorrectCoord0Dialog.getThreshold();
		// Only files with fewer vertices than the threshold are treated as a travel path and drawn
		// as polylines; scan files are skipped.
		if (vertexs.length >= threshold) {
			return;
		}

		String saveKml = plyCorrectCoord0Dialog.getSaveKml();

		if ((saveKml == null) || 
				(saveKml.length() == 0)) {
			return;
		}

		File saveKmlFolder = new File(saveKml);
		if (!saveKmlFolder.exists()) {
			landReport.report(Reportable.WARNING, 
					"フォルダ「" + saveKmlFolder.getAbsolutePath() + "」がありません");
			return;
		}

		String bodyName = StringUtil.getBodyName(clmFile0.getName());
		// Each input gets two KML files in the same folder, suffixed _2D and _3D.
		File saveKmlFile0 = new File(saveKmlFolder, bodyName + "_2D.kml");
		File saveKmlFile1 = new File(saveKmlFolder, bodyName + "_3D.kml");

		int count = vertexs.length;
		double X00[] = new double[count];
		double Y00[] = new double[count];
		double Z00[] = new double[count];

		for (int i = 0; i < count; i++) {
			X00[i] = vertexs[i].getX();
			Y00[i] = vertexs[i].getY();
			Z00[i] = vertexs[i].getZ();
		}

		Polyline2d polyline2d = new Polyline2d(count, X00, Y00);
		Polyline3d polyline3d = new Polyline3d(count, X00, Y00, Z00);

		String name00 = Integer.toString(count);
		int coordSystemNumber = plyCorrectCoord0Dialog.getCoordSystemNumber();

		KMLSaveUtil.saveKmlFile(name00, polyline2d, coordSystemNumber, saveKmlFile0, landReport);
		KMLSaveUtil.saveKmlFile(name00, polyline3d, coordSystemNumber, saveKmlFile1, landReport);
	}

	/**
	 * CSV保存
	 * 設定CSVの各点と、補正後の直近のPLY行番号を記録
	 * @param clmShCsv 
	 * @param dataSets 
	 * @param plyHeader
	 * @param vertex0
	 */
	private void processSaveCsvConfirm(File clmShCsv, DataSet []dataSets, PLYHeader plyHeader, PLYVertex []vertex0) {
		// Written only for files with at least the threshold vertex count, the opposite test to
		// processSaveKmlVertex.
		int threshold = plyCorrectCoord0Dialog.getThreshold();
		if (vertex0.length < threshold) {
			return;
		}

		String saveCsvFileConfirm = 
				plyCorrectCoord0Dialog.getSaveCsvConfirm();

		if ((saveCsvFileConfirm == null) || 
				(saveCsvFileConfirm.length() == 0)) {
			return;
		}

		if (!StringUtil.isSameExtension(saveCsvFileConfirm, "csv")) {
			saveCsvFileConfirm += ".csv";
		}

		File saveCsvFile = new File(saveCsvFileConfirm);

		// 設定CSVの先頭2行を取得。フォーマットの都合で、ヘッダーとみなす
		String[] headerCsv = 
				TXTFileUtil.readTxtFileHeader(clmShCsv, 2, landReport);

		// Both header lines must be read, or nothing is written.
		if (headerCsv == null) {

			String errorMessage = "PLYCorrectCoord0Action::processSaveCsvConfirm null header";
			ErrorLog.println(errorMessage);
			return;					
		}

		if (headerCsv.length != 2) {

			String errorMessage = "PLYCorrectCoord0Action::processSaveCsvConfirm error headerCsv.length = " + headerCsv.length;
			ErrorLog.println(errorMessage);
			return;					
		}

		// The same header line count that process03 removed, added back below.
		int offset = plyHeader.getNumberOfLine();

		try {

			FileOutputStream fos = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream printer = new PrintStream(bos);

			// ヘッダー
			for (int i = 0; i < headerCsv.length; i++) {
				printer.println(headerCsv[i]);
			}

			for (int i = 0; i < dataSets.length; i++) {

				// Uses the settings-CSV column order, with the unrotated source values, so the
				// output can be read again as a settings file.
				String line0 = "" + dataSets[i].pointName;
				line0 += ("," + dataSets[i].dstY);
				line0 += ("," + dataSets[i].dstX);
				line0 += ("," + dataSets[i].dstZ);
				line0 += ("," + dataSets[i].srcXcsv);
				line0 += ("," + dataSets[i].srcYcsv);
				line0 += ("," + dataSets[i].srcZ);
				// Turns the vertex index back into a one-based file line, e.g. index 4 with a
				// 10-line header gives 15, which process03 maps back to index 4 on a later run.
				line0 += ("," + (dataSets[i].indexNearest + offset + 1));
				printer.println(line0);
			}

			printer.close();

			landReport.reportSave(saveCsvFile, "設定の組数=" + Fmt.insertComma(dataSets.length));
			return;

		} catch (FileNotFoundException e) {

			landReport.report(Reportable.WARNING, 
					saveCsvFile.getAbsolutePath() + "を保存のため開くことができません");
			return;
		} catch (IOException e) {

			landReport.report(Reportable.WARNING, 
					saveCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}

	}

}
