/*
 * Turns the records of a two-dimensional shapefile into Z shapes whose heights come from a TIN
 * read from text files, for either one .shp file or every .shp file in a folder. processDialog
 * collects the settings in a dialog that is kept for reuse. process00 then runs process01 to load
 * the TIN, process02 to pick the files, process03 to dispatch by shape type, and the per-type
 * methods. Those methods project each shape onto the TIN, build output records that copy the
 * source attributes, and write the result. The dialog must have been shown first, because every
 * later step reads its options from it, and the Rect3d passed in is expanded with every output
 * shape.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileProcess;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * SHP3次元化（TIN参照）処理のアクションクラスです。
 */
public class SHPTo3DFile0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "SHPを三次元化(TIN参照)";

	// 未定義の標高値
	private static final double UNDEFINED_ELEVATION = Double.MAX_VALUE;
	
	// フィールド名（標高）
	private static final String FIELD_NAME_ELEVATION = "標高";

	// ダイアログ
	private SHPTo3DFile0Dialog shpTo3DFile0Dialog = null;

	/**
	 * コンストラクタ
	 * 
	 * @param _hasLicense  ライセンスが取得できればtrue
	 * @param _appMediator GeoCoachに対するインターフェース
	 */
	public SHPTo3DFile0Action(boolean _hasLicense, AppMediator _appMediator) {
		super(MENU_NAME, _appMediator);
		// Stores the caller's license flag; processDialog may still set it to true later.
		hasLicense = _hasLicense;
	}

	/* ////////////////////////////////////////////////////////////////////////
	ダイアログ（AbstractActionDialogの派生メソッド）
	//////////////////////////////////////////////////////////////////////// */

	@Override
	public boolean processDialog() {
		// hasLicense is switched on when either option check passes and is never switched off
		// here, so once true it stays true for later runs.
		if (OptOpt.option_akiyama_20170222()) {
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;			
		}
		// Without a license the user is warned that only part of the data will be saved, and
		// cancelling returns false before the dialog opens.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return (false);
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame. Later calls
		// only reset its contents with initialize, so it is not re-centred.
		if (shpTo3DFile0Dialog == null) {
			shpTo3DFile0Dialog = new SHPTo3DFile0Dialog(MENU_NAME, appMediator);
			shpTo3DFile0Dialog.initialize();
			shpTo3DFile0Dialog.pack();
			shpTo3DFile0Dialog.setLocationToCenter(landFrame);
		} else {
			shpTo3DFile0Dialog.initialize();
		}
		shpTo3DFile0Dialog.setVisible(true);
		// The run continues only when the dialog reports OK.
		if (!shpTo3DFile0Dialog.isOK()) {
			return (false);
		}
		return (true);
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// Empty inputs and problems are reported inside process01 and its callees, so true is
		// returned in every case.
		process01(checkInfo, rect3dIxdeFenInfo, rect3d);
		return (true);
	}

	/* ////////////////////////////////////////////////////////////////////////
	SHP3次元化（TIN参照）の処理
	//////////////////////////////////////////////////////////////////////// */

	public void process01(CheckInfo checkInfo, CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// The intersection option is read here only for the report; processDecrementPoint reads it
		// again for each piece.
		boolean isProcessIntersection = shpTo3DFile0Dialog.isProcessInsertIntersection();
		landReport.report(Reportable.REPORT, "TINの三角形の辺との交差位置に点を挿入する = " + isProcessIntersection);

		// TIN(.txt)の取得
		String inputTin = shpTo3DFile0Dialog.getOpenTinTxt();
		// An empty TIN path ends the run silently, unlike the SHP checks in process02, which show
		// a warning dialog.
		if (inputTin == null || inputTin.length() == 0) {
			return;
		}
		File tinFile = new File(inputTin);
		// A null listing means no .txt files were found, so the TIN is not read at all.
		if (TXTFileUtil.listupTxtFiles(tinFile, landReport) == null) {
			landReport.report(Reportable.WARNING, "フォルダ「" + inputTin + "」に拡張子.txtのファイルがありません");
			return;
		}
		TriPointTile tile = TriPointTileUtil.readTinTxt(tinFile, this, landReport);
		if (tile == null) {
			landReport.report(Reportable.WARNING, "フォルダ「" + inputTin + "」からTIN(.txt)が取得できません");
			return;
		}
		landReport.report(Reportable.REPORT, "TIN(.txt)の三角ポリゴンの総数 = " + Fmt.insertComma(tile.size()));
		// Progress counters and labels are cleared before any file is processed, so the display
		// does not show values from an earlier run.
		measureCountAll = 0;
		measureCountCurrent = 0;
		measureString0 = null;
		measureString1 = null;
		appMediator.showReportLastRow();

		process02(tile,checkInfo, rect3dIxdeFenInfo, rect3d);
	}

	// ////////////////////////////////////////////////////
	// ファイルorフォルダのSHP3次元化（TIN参照）の処理
	// ////////////////////////////////////////////////////

	public void process02(TriPointTile tile, CheckInfo checkInfo, CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// true selects single-file mode, where the dialog's open and save paths are files; false
		// selects folder mode, where both are folders.
		boolean isFileOrFolderFile = shpTo3DFile0Dialog.isFileOrFolderFile();

		if (isFileOrFolderFile) {
			// 入力ファイルの取得
			String inputFilePath = shpTo3DFile0Dialog.getOpenShp();
			if (inputFilePath == null || inputFilePath.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inputFile = new File(inputFilePath);
			if (!inputFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + inputFilePath + "]がありません");
				return;
			}
			if (!inputFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + inputFilePath + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());

			// 出力ファイルの取得
			String outputFilePath = shpTo3DFile0Dialog.getSaveShp();
			File outputFile = new File(outputFilePath);

			// SHPの3次元化処理
			measureString0 = inputFile.getName();
			process03(inputFile, tile, outputFile, checkInfo, rect3dIxdeFenInfo, rect3d);
		} else {
			// 入力フォルダの取得
			String inputFolderPath = shpTo3DFile0Dialog.getOpenShp();
			if (inputFolderPath == null || inputFolderPath.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File inputFolderFile = new File(inputFolderPath);
			if (!inputFolderFile.exists()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]がありません");
				return;
			}
			if (!inputFolderFile.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]はフォルダではありません");
				return;
			}
			// listFiles returns null when the path cannot be listed, and that case is treated the
			// same as an empty folder.
			File[] filePathArray = inputFolderFile.listFiles();
			if (filePathArray == null || filePathArray.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolderFile.getAbsolutePath());

			// ファイル名のリストアップ
			ArrayList<File> shapeFileList = new ArrayList<File>(filePathArray.length);
			// Only entries with a shp extension are kept, so the other files in the folder are
			// never opened here.
			for (int ii = 0; ii < filePathArray.length; ii++) {
				if (StringUtil.isSameExtension(filePathArray[ii].getName(), "shp")) {
					shapeFileList.add(filePathArray[ii]);
				}
			}
			if (shapeFileList.isEmpty()) {
				appMediator.showWarningDialog(
						"フォルダ[" + inputFolderPath + "]には拡張子「.shp」のファイルがありません");
				return;
			}
			// Copies the list into a typed File array, because toArray without an argument yields
			// Object[].
			Object[] fileObjectArray = shapeFileList.toArray();
			File[] shapeFileArray = new File[fileObjectArray.length];
			System.arraycopy(fileObjectArray, 0, shapeFileArray, 0, fileObjectArray.length);

			// 出力フォルダの取得
			String outputFolderPath = shpTo3DFile0Dialog.getSaveShp();
			File outputFolderFile = new File(outputFolderPath);
			// The output folder must already exist; it is not created.
			if (!outputFolderFile.exists()) {
				appMediator.showWarningDialog("SHP出力のフォルダ[" + outputFolderFile.getAbsolutePath() + "]がありません");
				return;
			}

			// SHPの3次元化処理
			for (int ii = 0; ii < shapeFileArray.length; ii++) {
				// The progress label shows position and name, for example "2 / 5 a.shp" for the
				// second of five files. Each output keeps the input file name inside the output
				// folder.
				measureString0 = (ii + 1) + " / " + shapeFileArray.length + " " + shapeFileArray[ii].getName();
				File outputShapeFile = new File(outputFolderFile, shapeFileArray[ii].getName());
				process03(shapeFileArray[ii], tile, outputShapeFile, checkInfo, rect3dIxdeFenInfo, rect3d);
			}
			if (measureCanceled) {
				return;
			}
		}
	}

	/**
	 * 入力ファイルの数に関わらず実行される処理
	 * 
	 * @param shapeFile
	 * @param tile
	 * @param outputShapeFile
	 * @param checkInfo
	 * @param rect3dIxdeFenInfo
	 * @param rect3d
	 */
	private void process03(File shapeFile, TriPointTile tile, File outputShapeFile, CheckInfo checkInfo,
			CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// A null result means the file could not be read, and only this file is skipped, so a
		// folder run goes on with the next one.
		SHPData shpData = SHPReadUtil.readShapeFile(shapeFile, landReport, appMediator.getLandFrame());
		if (shpData == null) {
			return;
		}
		// Dispatch order is polygon, then polyline, then point; any other type is reported as
		// unsupported and nothing is written.
		if (shpData.isPolygon()) {
			processPolygon0(shpData, tile, outputShapeFile, checkInfo, rect3dIxdeFenInfo, rect3d);
		} else if (shpData.isPolyline()) {
			processPolyline0(shpData, tile, outputShapeFile, checkInfo, rect3dIxdeFenInfo, rect3d);
		} else if (shpData.isPoint()) {
			processPoint0(shpData, tile, outputShapeFile, checkInfo, rect3dIxdeFenInfo, rect3d);
		} else {
			String shapeTypeName = shpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING,
					shapeFile.getAbsolutePath() + " シェープタイプ=「" + shapeTypeName + "」は未対応です");
		}
	}

	// ポリゴンの場合
	private void processPolygon0(SHPData shpData, TriPointTile tile, File outputShapeFile, CheckInfo checkInfo,
			CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// changeTypeTo3D must succeed before records are read; when it fails, the file is skipped
		// with a warning.
		if (!shpData.changeTypeTo3D()) {
			String shapeTypeName = shpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING,
					shpData + " シェープタイプ=「" + shapeTypeName + "」は三次元化できません");
			return;
		}
		// Only live records are processed, and null means none are left.
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return;
		}

		// 出力用のShapeDataの生成（PolygonZ / PolyLineZ）
		SHPData polygonData = new SHPData(shpData, outputShapeFile.getName(), outputShapeFile.getAbsolutePath(),
				landReport);
		SHPData polylineData = new SHPData(shpData, outputShapeFile.getName(), outputShapeFile.getAbsolutePath(),
				landReport);
		polygonData.setShapeType(15);
		polylineData.setShapeType(13);

		// Only this polygon path updates the progress counters, and measureCountCurrent holds the
		// index of the record being handled.
		measureCountAll = shpRecordArray.length;

		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			measureCountCurrent = ii;
			processPolygon1(shpRecordArray[ii], tile, polygonData, polylineData, checkInfo,
					rect3dIxdeFenInfo, rect3d);
		}

		File polygonShapeFile = null;
		File polylineShapeFile = null;
		File parentFolder = outputShapeFile.getParentFile();
		String fileName = StringUtil.getBodyName(outputShapeFile.getName());

		// Output naming for a chosen a.shp: if both sets have shapes, they are written as
		// a_polygon.shp and a_polyline.shp in the same folder. Only polygons keep the name a.shp,
		// and only polylines give a_polyline.shp. Neither means nothing overlaps the TIN, so
		// nothing is written.
		if (polygonData.hasAliveShape()) {
			if (polylineData.hasAliveShape()) {
				polygonShapeFile = new File(parentFolder, fileName + "_polygon.shp");
				polylineShapeFile = new File(parentFolder,
						fileName + "_polyline.shp");
			} else {
				polygonShapeFile = outputShapeFile;
			}
		} else {
			if (polylineData.hasAliveShape()) {
				polylineShapeFile = new File(parentFolder,
						fileName + "_polyline.shp");
			} else {
				landReport.report(Reportable.ATTENTION, shpData.getFullName() + "には範囲と重なるポリゴンがありません");
				return;
			}
		}
		if (polygonShapeFile != null) {
			int alivePolygonRecordCount = polygonData.getRecordCountAlive();
			// The flag passed to the writer is true exactly when hasLicense is false.
			boolean isFakeSHP = !hasLicense;
			SHPWriteUtil.writeShpFile(polygonData, polygonShapeFile, landReport,
					"レコード数=" + Fmt.insertComma(alivePolygonRecordCount), isFakeSHP);
		}
		if (polylineShapeFile != null) {
			int alivePolylineRecordCount = polylineData.getRecordCountAlive();
			boolean isFakeSHP = !hasLicense;
			SHPWriteUtil.writeShpFile(polylineData, polylineShapeFile, landReport,
					"レコード数=" + Fmt.insertComma(alivePolylineRecordCount), isFakeSHP);
		}
	}

	/**
	 * SHPRecord単位での処理
	 * 
	 * @param shpRecord
	 * @param tile
	 * @param polygonData
	 * @param polylineData
	 * @param checkInfo
	 * @param rect3dIxdeFenInfo
	 * @param rect3d
	 */
	private void processPolygon1(SHPRecord shpRecord, TriPointTile tile, SHPData polygonData, SHPData polylineData,
			CheckInfo checkInfo, CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// The live polylines are used only for the null check and as list capacity. The rings
		// themselves come from createPolygonOutside, which pairs each outer ring with its inner
		// rings.
		SHPPolyline[] polylineArray = shpRecord.getShpPolylineAlive();
		if (polylineArray == null) {
			return;
		}
		// One TriPointTileProcess serves every ring of this record.
		TriPointTileProcess process = new TriPointTileProcess();
		PolygonOutside[] polygonOutsideArray = shpRecord.createPolygonOutside();
		// A record with polylines but no outer ring is logged and yields no output.
		if (polygonOutsideArray == null || polygonOutsideArray.length == 0) {
			ErrorLog.println("SHPTo3DFile0Action::processPolygon1 polygoonOuside is null");
			return;
		}

		ArrayList<Polyline3d> arrayListPolygon = new ArrayList<Polyline3d>(polylineArray.length);
		ArrayList<Polyline3d> arrayListPolyline = new ArrayList<Polyline3d>(polylineArray.length);

		// getPolyline3dOnTin returns the parts of the ring that lie on the TIN, with heights. Null
		// or empty means the outer ring misses the TIN, and then its inner rings are skipped too.
		for (int ii = 0; ii < polygonOutsideArray.length; ii++) {
			Polyline3d polyline3d = polygonOutsideArray[ii].createPolyline3d();
			Polyline3d[] polyline3dArray = process.getPolyline3dOnTin(polyline3d.size(), polyline3d.getX(),
					polyline3d.getY(), tile);
			if (polyline3dArray == null || polyline3dArray.length == 0) {
				continue;
			}
			// A kept outer ring is reversed when it runs the same way as the input, so outer rings
			// are written opposite to the input order. Inner rings below are reversed only when
			// they differ, so they keep the input order.
			if (polyline3dArray.length == 1 && polyline3dArray[0].isClosed2D()) {
				// TIN上で閉じた形状のままならポリゴンとして出力する
				if (Polyline3dUtil.isSameOrder(polyline3dArray[0], polyline3d.size(), polyline3d.getX(),
						polyline3d.getY())) {
					polyline3dArray[0].reverse();
				}

				Chk.wrt("SHPTo3DFile0Action::processPolygon1 area2D = " + polyline3dArray[0].getArea2D());
				arrayListPolygon.add(polyline3dArray[0]);
				// Inner rings go into the same list as their outer ring, so one output record
				// holds the outer ring followed by its holes. A hole that splits into several
				// pieces or is not closed on the TIN is logged and dropped.
				int insideSize = polygonOutsideArray[ii].getInsideSize();
				for (int jj = 0; jj < insideSize; jj++) {
					Polyline3d polyline3d2 = polygonOutsideArray[ii].createInsidePolyline3d(jj);
					Polyline3d[] polyline3d3 = process.getPolyline3dOnTin(polyline3d2.size(), polyline3d2.getX(),
							polyline3d2.getY(), tile);
					if (polyline3d3 == null || polyline3d3.length == 0) {
						ErrorLog.println(
								"SHPTo3DFile0Action::processPolygon1 arrayListPolygon polyline3d3 is null");
						continue;
					}
					if (polyline3d3.length != 1 || !polyline3d3[0].isClosed2D()) {
						ErrorLog.println(
								"SHPTo3DFile0Action::processPolygon1 arrayListPolygon polyline3d3 is error");
						continue;
					}
					if (!Polyline3dUtil.isSameOrder(polyline3d3[0], polyline3d2.size(), polyline3d2.getX(),
							polyline3d2.getY())) {
						polyline3d3[0].reverse();
					}
					arrayListPolygon.add(polyline3d3[0]);
				}
			} else {
				// The outer ring came back cut or open, so each piece with at least two points
				// goes to the polyline output, again opposite to the input order; single-point
				// pieces are dropped.
				for (int jj = 0; jj < polyline3dArray.length; jj++) {
					if (polyline3dArray[jj].size() >= 2) {
						if (Polyline3dUtil.isSameOrder(polyline3dArray[jj], polyline3d.size(), polyline3d.getX(),
								polyline3d.getY())) {
							polyline3dArray[jj].reverse();
						}
						arrayListPolyline.add(polyline3dArray[jj]);
					}
				}
				// Holes of a cut outer ring are still added only when they stay whole and closed,
				// and then as lines in input order; failures here go to Chk rather than ErrorLog.
				int insideSize = polygonOutsideArray[ii].getInsideSize();
				for (int jj = 0; jj < insideSize; jj++) {
					Polyline3d polyline3d2 = polygonOutsideArray[ii].createInsidePolyline3d(jj);
					Polyline3d[] polyline3d3 = process.getPolyline3dOnTin(polyline3d2.size(), polyline3d2.getX(),
							polyline3d2.getY(), tile);
					if (polyline3d3 == null || polyline3d3.length == 0) {
						Chk.wrt("SHPTo3DFile0Action::processPolygon1 arrayListPolyline polyline3d3 is null");
						continue;
					}
					if (polyline3d3.length != 1 || !polyline3d3[0].isClosed2D()) {
						Chk.wrt("SHPTo3DFile0Action::processPolygon1 arrayListPolyline polyline3d3.length "
								+ polyline3d3.length);
						continue;
					}
					if (!Polyline3dUtil.isSameOrder(polyline3d3[0], polyline3d2.size(), polyline3d2.getX(),
							polyline3d2.getY())) {
						polyline3d3[0].reverse();
					}
					arrayListPolyline.add(polyline3d3[0]);
				}
			}
		}
		// A single source record can yield both a polygon record and a polyline record, each with
		// the source attributes copied.
		if (!arrayListPolygon.isEmpty()) {
			processPolygon2(arrayListPolygon, shpRecord, polygonData, rect3d);
		}
		if (!arrayListPolyline.isEmpty()) {
			processPolygon2(arrayListPolyline, shpRecord, polylineData, rect3d);
		}
	}

	private void processPolygon2(ArrayList<Polyline3d> polylineArrayList, SHPRecord srcShpRecord, SHPData destShpData,
			Rect3d rect3d) {
		if (polylineArrayList.isEmpty()) {
			return;
		}

		// Typed array copy, as in process02.
		Object[] polylineObjectArray = polylineArrayList.toArray();
		Polyline3d[] polylineArray = new Polyline3d[polylineObjectArray.length];
		System.arraycopy(polylineObjectArray, 0, polylineArray, 0, polylineObjectArray.length);

		// Bounds grow before point thinning and before any field elevation replaces heights, so
		// rect3d reflects the TIN heights.
		rect3d.expand(polylineArray);

		SHPRecord destShpRecord = destShpData.createNewRecord();
		destShpRecord.copyAttribute(srcShpRecord);

		// Looked up once per record and applied to every piece below.
		double fieldNameElevation = getElevationFromField(srcShpRecord);

		for (int ii = 0; ii < polylineArray.length; ii++) {
			Polyline3d polyline3d = (Polyline3d) polylineArray[ii].clone();

			// Each piece is cloned and then thinned, and only the result becomes a part of the new
			// record.
			polyline3d = processDecrementPoint(srcShpRecord, polyline3d);

			// A field elevation sets the whole piece to that one height, replacing the TIN
			// heights.
			if (fieldNameElevation != UNDEFINED_ELEVATION) {
				polyline3d.setZ(fieldNameElevation);
			}

			
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, true, destShpRecord);

			destShpRecord.addElement(shpPolyline);
		}
		destShpData.addRecord(destShpRecord);
		
		
	}

	// ポリラインの場合
	private void processPolyline0(SHPData shpData, TriPointTile tile, File outputShapeFile, CheckInfo checkInfo,
			CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// Same checks as the polygon path: the type must convert to 3D and live records must
		// exist.
		if (!shpData.changeTypeTo3D()) {
			String shapeTypeName = shpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING,
					shpData + " シェープタイプ=「" + shapeTypeName + "」は三次元化できません");
			return;
		}
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return;
		}

		// 出力用のShapeDataの生成（PolyLineZ）
		SHPData polylineData = new SHPData(shpData, outputShapeFile.getName(), outputShapeFile.getAbsolutePath(),
				landReport);
		polylineData.setShapeType(13);

		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			processPolyline1(shpRecordArray[ii], tile, polylineData, checkInfo, rect3dIxdeFenInfo, rect3d);
		}

		// If no piece of any record lies on the TIN, nothing is written and an attention message
		// is reported.
		if (polylineData.hasAliveShape()) {
			int alivePolylineRecordCount = polylineData.getRecordCountAlive();
			boolean isFakeSHP = !hasLicense;
			SHPWriteUtil.writeShpFile(polylineData, outputShapeFile, landReport,
					"レコード数=" + Fmt.insertComma(alivePolylineRecordCount), isFakeSHP);
		} else {
			landReport.report(Reportable.ATTENTION, shpData.getFullName() + "には範囲と重なるポリラインがありません");
		}
	}

	private void processPolyline1(SHPRecord shpRecord, TriPointTile tile, SHPData polylineData, CheckInfo checkInfo,
			CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {

		SHPPolyline[] polylineArray = shpRecord.getShpPolylineAlive();
		if (polylineArray == null) {
			return;
		}
		TriPointTileProcess process = new TriPointTileProcess();

		ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>(polylineArray.length);

		for (int ii = 0; ii < polylineArray.length; ii++) {
			// Each live line is projected onto the TIN. A line can come back as several pieces,
			// and each piece becomes a separate part of the same output record.
			Polyline3d polyline3d = polylineArray[ii].createPolyline3d();
			Polyline3d[] polyline3dArray = process.getPolyline3dOnTin(polyline3d.size(), polyline3d.getX(),
					polyline3d.getY(), tile);
			if (polyline3dArray == null || polyline3dArray.length == 0) {
				continue;
			}
			for (int jj = 0; jj < polyline3dArray.length; jj++) {
				// Unlike polygon outer rings, line pieces are kept in the input direction: they
				// are reversed only when they run the other way.
				if (!Polyline3dUtil.isSameOrder(polyline3dArray[jj], polyline3d.size(), polyline3d.getX(),
						polyline3d.getY())) {
					polyline3dArray[jj].reverse();
				}
				arrayList.add(polyline3dArray[jj]);
			}
		}

		if (!arrayList.isEmpty()) {
			processPolyline2(arrayList, shpRecord, polylineData, rect3d);
		}
	}

	/**
	 * Same steps as processPolygon2: expand the bounds with TIN heights, copy attributes, thin
	 * points, apply any field elevation, and add one record.
	 */
	private void processPolyline2(ArrayList<Polyline3d> polylineArrayList, SHPRecord srcShpRecord, SHPData destShpData,
			Rect3d rect3d) {
		if (polylineArrayList.isEmpty()) {
			return;
		}

		Object[] polylineObjectArray = polylineArrayList.toArray();
		Polyline3d[] polylineArray = new Polyline3d[polylineObjectArray.length];
		System.arraycopy(polylineObjectArray, 0, polylineArray, 0, polylineObjectArray.length);

		rect3d.expand(polylineArray);

		SHPRecord destShpRecord = destShpData.createNewRecord();
		destShpRecord.copyAttribute(srcShpRecord);

		double fieldNameElevation = getElevationFromField(srcShpRecord);

		for (int ii = 0; ii < polylineArray.length; ii++) {
			Polyline3d polyline3d = (Polyline3d) polylineArray[ii].clone();

			polyline3d = processDecrementPoint(srcShpRecord, polyline3d);

			if (fieldNameElevation != UNDEFINED_ELEVATION) {
				polyline3d.setZ(fieldNameElevation);
			}

			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, true, destShpRecord);

			destShpRecord.addElement(shpPolyline);
		}
		destShpData.addRecord(destShpRecord);
	}

	// ポイントの場合
	private void processPoint0(SHPData shpData, TriPointTile tile, File outputShapeFile, CheckInfo checkInfo,
			CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {
		// Same checks as the other paths, before the PointZ output is built.
		if (!shpData.changeTypeTo3D()) {
			String shapeTypeName = shpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING,
					shpData + " シェープタイプ=「" + shapeTypeName + "」は三次元化できません");
			return;
		}
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return;
		}

		// 出力用のShapeDataの生成（PointZ）
		SHPData pointData = new SHPData(shpData, outputShapeFile.getName(), outputShapeFile.getAbsolutePath(),
				landReport);
		// The PointZ output (type 11) keeps the chosen output file name.
		pointData.setShapeType(11);

		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			processPoint1(shpRecordArray[ii], tile, pointData, checkInfo, rect3dIxdeFenInfo, rect3d);
		}

		if (pointData.hasAliveShape()) {
			int alivePointRecordCount = pointData.getRecordCountAlive();
			boolean isFakeSHP = !hasLicense;
			SHPWriteUtil.writeShpFile(pointData, outputShapeFile, landReport,
					"レコード数=" + Fmt.insertComma(alivePointRecordCount), isFakeSHP);
		} else {
			landReport.report(Reportable.ATTENTION, shpData.getFullName() + "には範囲と重なるポイントがありません");
		}
	}

	private void processPoint1(SHPRecord shpRecord, TriPointTile tile, SHPData polylineData, CheckInfo checkInfo,
			CheckInfo rect3dIxdeFenInfo, Rect3d rect3d) {

		// Null means the record has no live points, so no output record is made.
		SHPPoint[] shpPointArray = shpRecord.getShpPointAlive();
		if (shpPointArray == null) {
			return;
		}

		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(shpPointArray.length);

		for (int ii = 0; ii < shpPointArray.length; ii++) {
			// Only x and y are set here; the z written later is the value left in tinPoint by
			// getElevationOnTin.
			Point3d tinPoint = new Point3d();
			tinPoint.x = shpPointArray[ii].getCoordX();
			tinPoint.y = shpPointArray[ii].getCoordY();

			// innerTile is the same object as tile.
			TriPointTile innerTile = tile;
			// Points for which getElevationOnTin returns false are dropped, so a record keeps only
			// the points that got a TIN height.
			if (!innerTile.getElevationOnTin(tinPoint)) {
				continue;
			}

			arrayList.add(tinPoint);
		}

		if (!arrayList.isEmpty()) {
			processPoint2(arrayList, shpRecord, polylineData, rect3d);
		}
	}

	private void processPoint2(ArrayList<Point3d> arrayList, SHPRecord srcShpRecord, SHPData destShpData,
			Rect3d rect3d) {
		if (arrayList.isEmpty()) {
			return;
		}

		Object[] pointObjectArray = arrayList.toArray();
		Point3d[] pointArray = new Point3d[pointObjectArray.length];
		System.arraycopy(pointObjectArray, 0, pointArray, 0, pointObjectArray.length);

		// Bounds grow with the TIN heights even when a field elevation later replaces z.
		rect3d.expand(pointArray);

		SHPRecord destShpRecord = destShpData.createNewRecord();
		destShpRecord.copyAttribute(srcShpRecord);

		double fieldNameElevation = getElevationFromField(srcShpRecord);

		// z is the TIN height unless a field elevation is defined; for example, a TIN height of
		// 12.3 with a field value "15" writes 15.0.
		for (int ii = 0; ii < pointArray.length; ii++) {
			Point3d point3d = pointArray[ii];
			double z = point3d.z;
			if (fieldNameElevation != UNDEFINED_ELEVATION) {
				z = fieldNameElevation;
			}
			
			SHPPoint shpPoint = new SHPPoint(pointArray[ii].x, pointArray[ii].y, z, true, true, destShpRecord);

			destShpRecord.addElement(shpPoint);
		}
		destShpData.addRecord(destShpRecord);
	}

	/**
	 * 処理形状の点間引き（各頂点のうち同じ位置にある点を取り出す）を行う。<br>
	 * 各点の高さは、もとのTINから求めた高さが格納されている。 
	 * 
	 * @param record srcPolyline3dの親SHPRecord
	 * @param srcPolyline3d 元形状
	 * @return
	 */
	private Polyline3d processDecrementPoint(SHPRecord record, Polyline3d srcPolyline3d) {
		if (shpTo3DFile0Dialog.isProcessInsertIntersection()) {
			return (srcPolyline3d); // TINの三角形の辺との交差位置に点を挿入するので間引き処理しない
		}
		// Thinning keeps the first and last point and each middle point that matches a vertex of
		// the source record, so points added along TIN triangle edges are dropped. For example, a
		// 5-point piece whose points 1 and 3 lie on source vertices becomes points 0, 1, 3 and 4,
		// with their TIN heights.
		int size = srcPolyline3d.size();
		if (size <= 2) {
			return (srcPolyline3d); // 点が2個以下だったら間引き処理しない
		}
		double[] xArray = srcPolyline3d.getX();
		double[] yArray = srcPolyline3d.getY();
		double[] zArray = srcPolyline3d.getZ();
		// The capacity is the original size, which the result can never exceed.
		Polyline3d newPolyline3d = new Polyline3d(size);
		newPolyline3d.add(xArray[0], yArray[0], zArray[0]);
		for (int ii = 1; ii < size - 1; ii++) {
			// Matching is tested against the whole source record, not only against the ring or
			// line this piece came from.
			boolean hasSamePoint = record.hasSamePoint(xArray[ii], yArray[ii], true);
			if (hasSamePoint) {
				newPolyline3d.add(xArray[ii], yArray[ii], zArray[ii]);
			}
		}
		// The last point is always kept, so the piece keeps its start and end positions, including
		// ends where it was cut.
		newPolyline3d.add(xArray[size - 1], yArray[size - 1], zArray[size - 1]);
		return (newPolyline3d);
	}


	/**
	 * 標高をフィールド値にするように設定されていて標高値の数値が取り出せたら、取り出した値を返す。<br>
	 * 取り出せなかったら、未定義値(UNDEFINED_ELEVATION)を返す。
	 * @param record シェープレコード
	 * @return
	 */
	private double getElevationFromField(SHPRecord record) {
		// The sentinel is returned unless the option is on, the field exists, and its value is
		// non-empty and numeric. For example, "120.5" gives 120.5, while "" or "abc" leave the TIN
		// heights in place.
		double elevation = UNDEFINED_ELEVATION;
		boolean processFieldNameElevation = shpTo3DFile0Dialog.isProcessFieldNameElevation();
		if(processFieldNameElevation && record.hasFieldName(FIELD_NAME_ELEVATION)) {
			String elevationString = record.getAttributeString(FIELD_NAME_ELEVATION);
			if(elevationString != null && elevationString.length() > 0) {
				if(StringUtil.isNumber(elevationString)) {
					elevation = StringUtil.parseDouble(elevationString); 
					Chk.wrt("SHPTo3DFile0Action::getElevationFromField elevation=" + elevation);
				}
			}
		}
		return(elevation);
	}
}
