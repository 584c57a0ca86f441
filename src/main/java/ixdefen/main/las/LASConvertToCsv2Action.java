/*
 * Converts LAS point clouds into CSV files, one file per distinct name in a chosen attribute field
 * of a polygon shapefile, keeping only points that fall inside that record's polygons.
 * processDialog collects the settings, then process00 hands off to process01, which picks a single
 * file or a folder of LAS files. process02 checks the output folder, records the coordinate
 * settings and builds one DataSet per output file, and process03 reads each LAS file in turn.
 * Points arrive through processLasPoint, are optionally converted to plane rectangular
 * coordinates, and are offered to every DataSet. isTransformBlToXy, coordSystemNumber and
 * dataSetDestination are shared state that must be set before any point arrives.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LASをCSVに変換
 * */
public class LASConvertToCsv2Action extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "LASをCSVに変換(指定範囲内)";
	/**
	 * Number of decimal places passed to Fmt.fmt for each of X, Y and height on every CSV line.
	 */
	private static final int DECIMAL_PLACE = 3;

	/** 平面直角座標系に変換するかどうか */
	private boolean isTransformBlToXy  = false;
	/** 平面直角座標系番号 変換しない場合0 */
	private int coordSystemNumber = 0;

	/** 変換先データ 各シェープファイルレコードごとに1つ*/
	private DataSet[] dataSetDestination;

	private LASConvertToCsv2Dialog lasConvertToCsv2Dialog;

	public LASConvertToCsv2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	@Override
	public boolean processDialog() {
		// Without a license the user must confirm before continuing; declining cancels the whole
		// action.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame mainFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once and then kept; later runs only call
		// initialize on it again.
		if(lasConvertToCsv2Dialog == null) {
			lasConvertToCsv2Dialog = new LASConvertToCsv2Dialog(MENU_NAME, appMediator);
			lasConvertToCsv2Dialog.initialize();
			lasConvertToCsv2Dialog.pack();
			lasConvertToCsv2Dialog.setLocationToCenter(mainFrame);
		}else {
			lasConvertToCsv2Dialog.initialize();
		}
		lasConvertToCsv2Dialog.setVisible(true);
		// False stops the action here; true lets process00 run with the values the user just
		// confirmed.
		if (!lasConvertToCsv2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true; problems found later are shown as warnings instead of being signalled
	 * through the return value.
	 */
	@Override
	public boolean process00(CheckInfo polygonCheck, CheckInfo pointCheck, Rect3d totalRect3d) {
		// 入力ファイルか入力フォルダかで分岐
		process01(polygonCheck, pointCheck, totalRect3d);
		return true;
	}

	private void process01(CheckInfo polygonCheck, CheckInfo pointCheck, Rect3d totalRect3d) {
		// 入力ファイルか入力フォルダかで分岐
		if(lasConvertToCsv2Dialog.isFileOrFolderFile()) {
			String openFileLas = lasConvertToCsv2Dialog.getOpenLas();
			if(openFileLas == null || openFileLas.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return ;
			}
			File inputFileLas = new File(openFileLas);
			if(!inputFileLas.exists()) {
				appMediator.showWarningDialog("ファイル["+openFileLas+"]がありません");
				return ;
			}
			if(!inputFileLas.isFile()) {
				appMediator.showWarningDialog("ファイル["+openFileLas+"]はファイルではありません");
				return ;
			}
			landReport.report(Reportable.REPORT, "入力LASファイル " + inputFileLas.getAbsolutePath());

			// 単一LASファイル処理
			File[] inputFiles = new File[1];
			inputFiles[0] = inputFileLas;
			process02( inputFiles,  polygonCheck, pointCheck, totalRect3d);
		}else {
			File inputFolderLas = new File(lasConvertToCsv2Dialog.getOpenLas());


			// 入力ファイル処理
			File[] destinationFiles = LASFileFilter.listLasFiles(inputFolderLas, landReport);
			if(destinationFiles == null) {
				return ;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ= " + inputFolderLas.getAbsolutePath());
			// 複数LASファイル処理
			process02( destinationFiles,  polygonCheck, pointCheck, totalRect3d);
		}
	}

	private void process02(File[] files, CheckInfo polygonCheck, CheckInfo pointCheck, Rect3d totalRect3d) {
		File folderSavePoint = new File(lasConvertToCsv2Dialog.getSaveCsv0());
		// The output folder is not created; if it is missing, the run stops before the shapefile
		// is even read.
		if(!folderSavePoint.exists()) {
			landReport.report(Reportable.WARNING, "CSVファイル保存フォルダ" + folderSavePoint.getAbsolutePath() + "がありません");
			return ;
		}

		this.isTransformBlToXy  = lasConvertToCsv2Dialog.isTransformBlToXy();
		// Resetting the number to 0 when conversion is off keeps a number from an earlier run out
		// of the CSV header.
		if(isTransformBlToXy) {
			coordSystemNumber = lasConvertToCsv2Dialog.getCoordSystemNumber();
		}else {
			coordSystemNumber  = 0;
		}
		if(isTransformBlToXy) {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		}else {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		landReport.report(Reportable.REPORT, "出力フォルダ " + folderSavePoint.getAbsolutePath());

		// 以下の2つの処理を実行する
		// ・出力先データ作成
		// ・入力ファイル処理
		DataSet[] destinationDataSet = createDataSet0(folderSavePoint);
		// createDataSet0 returns null on any shapefile problem, so no LAS file is read and no CSV
		// is written.
		if(destinationDataSet == null) {return ;}

		process03( files, destinationDataSet,  polygonCheck, pointCheck, totalRect3d);

	}

	private void process03(File[] inputFiles, DataSet[] destinationDataSet, CheckInfo polygonCheck, CheckInfo pointCheck, Rect3d totalRect3d) {

		// Publishing the DataSets in this field lets processLasPoint route points while the reads
		// below run; it is cleared afterwards so the array is not kept once the run ends.
		this.dataSetDestination = destinationDataSet;
		for(int ii=0;ii<inputFiles.length;ii++) {
			// Progress label; for example, the second of five files named a.las gives "2 / 5
			// a.las".
			measureString0 = (ii+1) + " / " + inputFiles.length + " " + inputFiles[ii].getName();
			LASReader lasReader = new LASReader();
			LandFrame mainFrame = appMediator.getLandFrame();
			// This action is passed as the LASContainer, which is how processLasPoint comes to
			// receive the points.
			lasReader.readLasFile(inputFiles[ii], this, landReport, true, mainFrame);
			appMediator.showReportLastRow();
		}
		// reset
		this.dataSetDestination = null;

		// 出力ファイルを止める
		for(int ii=0;ii<destinationDataSet.length;ii++) {
			// Streams are closed only after every input file has been read, so points from all the
			// LAS files build up in one CSV per name.
			if(destinationDataSet[ii].printStream != null) {
				destinationDataSet[ii].printStream.close();
				landReport.reportSave(destinationDataSet[ii].fileSaveCsv, "点数=" + Fmt.insertComma(destinationDataSet[ii].countSave));
			}
		}

		if(pointCheck != null) {
			// チェック情報の出力
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			for(int ii=0;ii<destinationDataSet.length;ii++) {
				if(destinationDataSet[ii].printStream != null) {
					// A null outline is logged and that file is left out of both check lists; any
					// totalRect3d expansion is also skipped.
					SHPPolyline shpPolyline = destinationDataSet[ii].shpRecord.getOuterPolygonMax(true);
					if(shpPolyline == null) {
						ErrorLog.println("LASConvertToCsv2Action::process03 null shpPolyline ii=" + ii);
					} else {
						// 変換元ポリゴンチェック
						// 高さは保存した点の標高範囲の中央
						double hh = (destinationDataSet[ii].rect3dSave.minZ + destinationDataSet[ii].rect3dSave.maxZ)/2.0;
						Polyline3d orgPolyline = shpPolyline.createPolyline3d();
						orgPolyline.setZ(hh);

						// DataSet 点データ
						Point3d point3d = destinationDataSet[ii].rect3dSave.createPoint3d();
						consecutiveChecked++;
						polygonCheck.addInfo(consecutiveChecked, "シェープファイルのポリゴン 「"+StringUtil.getBodyName(destinationDataSet[ii].fileSaveCsv.getName())+"」", orgPolyline, point3d, orgPolyline);
						// ポイント
						Polyline3d basePointBox1 = destinationDataSet[ii].rect3dSave.createPolyline3dBox1();
						consecutiveConfirm++;
						pointCheck.addInfo(consecutiveConfirm, "保存したポイントの範囲 " + destinationDataSet[ii].fileSaveCsv.getName() + " 点数=" + Fmt.insertComma(destinationDataSet[ii].countSave), basePointBox1, point3d, basePointBox1);
						// 計測された範囲の集計
						totalRect3d.expand(basePointBox1);
					}
				}
			}

		}
	}

	@Override
	public void processLasPoint(LASHeader lasHeader,
			double xx, double yy, double hh, int intensity, byte returnNumber, byte numberOfReturns, byte scanDirectionFlag, byte edgeOfFlightFlag, byte classification,
			short pointSourceId, int scanAngle, double gpsTime, int red, int green, int blue, int nir, byte[] extraBytes

			) {
		// 必要なら平面直角座標系へ変換
		if(isTransformBlToXy) {
			// A false result drops the point with only a log line; the result is read from static
			// fields of BL2XY, so it must be taken straight after the call.
			if(!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {
				ErrorLog.println("LASConvertToCsv2Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " xx=" + xx + " yy=" + yy);
				return;
			}
			xx = BL2XY.coordinateX ;
			yy = BL2XY.coordinateY ;
		}

		// Each DataSet sees every point, so a point inside the polygons of several names is
		// written to each of those CSVs.
		for(int ii=0;ii<dataSetDestination.length;ii++) {
			dataSetDestination[ii].processPoint(xx, yy, hh);
		}
	}

	// 変換先データ作成 シェープファイルのレコードごとに別ファイルに出力する
	private DataSet[] createDataSet0(File folderSavePoint){

		// 入力シェープファイル
		String fileNameShape0 = lasConvertToCsv2Dialog.getOpenShp();
		if(fileNameShape0 == null || fileNameShape0.length() == 0) {
			return null;
		}

		File fileShape = new File(fileNameShape0);
		if(!fileShape.exists()) {
			landReport.report(Reportable.WARNING, fileShape.getAbsolutePath()+"がありません");
			return null;
		}

		// SHPデータの読み込み
		SHPData shpData = SHPReadAction.readShpFile(fileShape, appMediator);
		if(shpData == null) {
			return null;
		}

		// ポリゴンかチェック
		if(!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING, fileShape.getAbsolutePath()+"はポリゴンのシェープではありません");
			return null;
		}

		// SHPレコード
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if(shpRecordArray == null) {
			landReport.report(Reportable.WARNING, fileShape.getAbsolutePath()+"にはレコードがありません");
			return null;
		}

		String shapeFieldName = lasConvertToCsv2Dialog.getShapeFieldName();
		// フィールド有無チェック
		if(!shpData.hasFieldName(shapeFieldName)) {
			landReport.report(Reportable.WARNING, fileShape.getAbsolutePath()+"にはフィールド「" + shapeFieldName + "」がありません");
			return null;
		}

		// DataSet一時リスト
		ArrayList<DataSet> tmpDataSetList = new ArrayList<DataSet>(shpRecordArray.length);
		// 保存ファイル（正規化したもの）ごとの、そのファイルに出力するDataSet
		HashMap<File, DataSet> hashMapDataSetSameFile = new HashMap<File, DataSet>();
		for(int ii=0;ii<shpRecordArray.length;ii++) {
			// Records with a null or empty value in the chosen field are skipped without a
			// warning.
			String saveFileTitle = shpRecordArray[ii].getAttributeString(shapeFieldName);
			if(saveFileTitle == null || saveFileTitle.length() == 0) {
				continue;
			}
			// For example, a field value of area1 gives area1.csv inside the output folder.
			File fileSaveCsv = new File(folderSavePoint, saveFileTitle + ".csv");
			// Values such as ../x resolve to a file whose parent is not the output folder or a
			// folder below it, so they are rejected with a warning.
			if(!isInsideFolder(folderSavePoint, fileSaveCsv)) {
				landReport.report(Reportable.WARNING, "フィールド値「" + saveFileTitle + "」は保存フォルダの外を指すため出力しません");
				continue;
			}
			// DataSet作成
			DataSet dataSet = createDataSet1(shpRecordArray[ii]);
			if(dataSet != null) {
				// 同じファイル名の前のレコードがあれば、そのファイルにまとめて出力する
				File fileSaveCsvKey = getCanonicalFileOrSelf(fileSaveCsv);
				DataSet dataSetSameFile = hashMapDataSetSameFile.get(fileSaveCsvKey);
				if(dataSetSameFile != null) {
					dataSetSameFile.arrayListTriPointTileSameFile.add(dataSet.triPointTile);
				}else {
					dataSet.fileSaveCsv = fileSaveCsv;
					// Dataリスト追加
					tmpDataSetList.add(dataSet);
					hashMapDataSetSameFile.put(fileSaveCsvKey, dataSet);
				}
			}
		}

		// Reached when every record was skipped for one of the reasons above.
		if(tmpDataSetList.isEmpty()) {
			landReport.report(Reportable.WARNING, fileShape.getAbsolutePath()+"には有効なレコードがありません");
			return null;
		}
		Object[] objListArray = tmpDataSetList.toArray();
		DataSet[] dataSet = new DataSet[objListArray.length];
		System.arraycopy(objListArray, 0, dataSet, 0, objListArray.length);
		Chk.wrt("LASConvertToCsv2Action::createDataSet0 dataSet.length = " + dataSet.length);
		return dataSet;
	}

	/**
	 * Walks up from the file's canonical parent and returns true at the first ancestor equal to
	 * the canonical folder; for example, /out/a.csv gives /out and passes. Resolution errors count
	 * as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			File base = folder.getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			while(parent != null) {
				if(parent.equals(base)) {
					return true;
				}
				parent = parent.getParentFile();
			}
		} catch (IOException ex) {
			return false;
		}
		return false;
	}

	/**
	 * The key under which records that write to the same file are joined: the canonical file, or
	 * the file itself when it cannot be resolved.
	 */
	private static File getCanonicalFileOrSelf(File file) {
		try {
			return file.getCanonicalFile();
		} catch (IOException ex) {
			return file;
		}
	}

	/**
	 * Builds the record's outer polygons, then a triangle tile from them; null from either step
	 * means no DataSet, so the record produces no output.
	 */
	private DataSet createDataSet1(SHPRecord shpRecord){
		PolygonOutside[] polygonOutsideArray = shpRecord.createPolygonOutside();
		if(polygonOutsideArray == null) {
			Chk.wrt("LASConvertToCsv2Action::createDataSet1 null polygonOutside");
			return null;
		}
		TriPointTile triPointTile = PolygonOutsideUtil.createTriPointTile(polygonOutsideArray);
		if(triPointTile == null) {
			Chk.wrt("LASConvertToCsv2Action::createDataSet1 null triPointTile");
			return null;
		}
		return new DataSet(shpRecord, triPointTile);
	}

	/**
	 * Holds the state of one output CSV: its polygons, its lazily opened stream, and a count and
	 * bounding box of the points written.
	 */
	private class DataSet{
		SHPRecord shpRecord;
		TriPointTile triPointTile;
		/** 同じファイル名の後のレコードのポリゴン */
		ArrayList<TriPointTile> arrayListTriPointTileSameFile = new ArrayList<TriPointTile>();
		Rect2d rect2d;
		File fileSaveCsv;
		PrintStream printStream = null;
		/**
		 * countSave and rect3dSave cover only points actually written, over all records that share
		 * the file.
		 */
		int countSave = 0;
		Rect3d rect3dSave = new Rect3d();

		DataSet(SHPRecord shpRecord, TriPointTile triPointTile){
			this.shpRecord = shpRecord;
			this.triPointTile = triPointTile;
			Rect3d rect3d = triPointTile.getRect3d();
			this.rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		}

		/**
		 * Points outside this record's polygon, and outside those of later records with the same
		 * file name, are ignored. The CSV is opened only when the first inside point arrives, so a
		 * record with no points leaves no file and stays out of the report and the check lists.
		 */
		public void processPoint(double xx, double yy, double hh) {
			if(!isInside(xx, yy)) {
				return ;
			}
			if(printStream == null) {
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					printStream = new PrintStream(bufferedOutputStream);
					// The header names the three columns and, when converting, appends the
					// coordinate system number to the same line.
					printStream.print("数学X(東西),数学Y(南北),標高");
					if(isTransformBlToXy) {
						printStream.print(",平面直角座標系番号=" + coordSystemNumber);
					}
					printStream.println();
				} catch (FileNotFoundException ex) {
					landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath()+"を保存のため開くことができません");
					appMediator.showReportLastRow();
					// The stream stays null after a failed open, so the next inside point tries to
					// open the file again and repeats the warning.
					printStream = null;
					return ;
				}
			}
			printStream.println(
					Fmt.fmt(xx, DECIMAL_PLACE)+","+Fmt.fmt(yy, DECIMAL_PLACE)+","+Fmt.fmt(hh, DECIMAL_PLACE)
			);
			rect3dSave.expand(xx, yy, hh);
			countSave++;
		}

		private boolean isInside(double xx, double yy) {
			// The record's own triangles are tested first, then those of later same-name records;
			// the first hit ends the search.
			if(triPointTile.isInTriangle(xx, yy)) {
				return true;
			}
			for(TriPointTile other : arrayListTriPointTileSameFile) {
				if(other.isInTriangle(xx, yy)) {
					return true;
				}
			}
			return false;
		}


	}


}
