/*
 * Adds slope fields to polygon shapefiles laid out as a latitude/longitude mesh, computing each
 * cell's inclination from the elevations of the surrounding cells. processDialog settles the
 * license flag and shows the reused dialog. process01 reads the micro-terrain code CSV into a set,
 * and process02 resolves either one input file or every shapefile in a folder. process03 checks
 * each file, process04 appends the requested fields, and process05 fills them from two elevation
 * grids, one with every cell and one with only cells whose code is in the set. All steps read the
 * dialog field without a null check, so processDialog must have created it before process00 is
 * called.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 圃場の傾斜を算出する
 */
public class SHPAddField10Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/** 機能名称 */
	private static final String MENU_NAME = "シェープにフィールドを追加(傾斜度)(BL)2";
	/**
	 * 小数点以下桁数
	 */
	private static final int DECIMAL_PLACE_DEGREE = 1;
	/**
	 * パーセントの小数点以下桁数
	 */
	private static final int DECIMAL_PLACE_PERCENT = 1;
	/**
	 * ダイアログ
	 */
	private SHPAddField10Dialog shpAddField10Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense
	 * @param appMediator
	 */
	public SHPAddField10Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// processDialog may later raise this flag to true, but nothing here ever sets it back to
		// false.
		this.hasLicense = hasLicense;
	}

	/**
	 * ダイアログ表示
	 */
	@Override
	public boolean processDialog() {

		// OPTファイルオプション
		if (OptOpt.option_fukken_co_jp_20190201()) {
			// ライセンスあり
			this.hasLicense = true;
		}
		// Either the option file or the global license sets the flag, and it then stays true for
		// every later run of this action.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		// Without a license the user may still go on; the flag later makes process03 pass
		// isAddCsv=true to the writer.
		if (!this.hasLicense) {
			// ライセンス無し
			boolean ok = this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!ok) {
				return false;
			}
		}

		
		LandFrame parent = this.appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later runs call only initialize, so
		// it keeps its first size and position.
		if (this.shpAddField10Dialog == null) {

			this.shpAddField10Dialog = new SHPAddField10Dialog(MENU_NAME, this.appMediator);
			this.shpAddField10Dialog.initialize();
			this.shpAddField10Dialog.pack();
			this.shpAddField10Dialog.setLocationToCenter(parent);

		} else {

			this.shpAddField10Dialog.initialize();

		}
		this.shpAddField10Dialog.setVisible(true);
		// Returns false when the dialog was closed without confirming.
		if (!this.shpAddField10Dialog.isOK()) {
			return false;
		}

		return true;

	}

	/**
	 * 処理の実行
	 */
	@Override
	public boolean process00(CheckInfo focusCheckInfo, CheckInfo measureCheckInfo, Rect3d filterRect3d) {

		// The outcome of process01 is not checked, so this returns true even when a step warned
		// and stopped.
		process01(focusCheckInfo, measureCheckInfo, filterRect3d);

		return true;

	}

	/**
	 * 処理の実行
	 * 
	 * @param focusCheckInfo   対象
	 * @param measureCheckInfo 参照
	 * @param filterRect3d     範囲
	 */
	public void process01(CheckInfo focusCheckInfo, CheckInfo measureCheckInfo, Rect3d filterRect3d) {

		// 微地形コードCSV
		HashSet hashMicroTerrainCode = processOpenCsv();
		// A null set means the CSV problem has already been reported, so no shapefile is touched.
		if (hashMicroTerrainCode == null) {
			return;
		}

		process02(hashMicroTerrainCode, focusCheckInfo, measureCheckInfo, filterRect3d);

	}

	/**
	 * 処理の実行
	 * 
	 * @param hashMicroTerrainCode 微地形コード
	 * @param focusCheckInfo       対象
	 * @param measureCheckInfo     参照
	 * @param filterRect3d         範囲
	 */
	public void process02(HashSet hashMicroTerrainCode, CheckInfo focusCheckInfo, CheckInfo measureCheckInfo,
			Rect3d filterRect3d) {

		// Folder mode runs every shapefile found in the input folder; the else branch handles a
		// single file.
		if (!this.shpAddField10Dialog.isFileOrFolderFile()) {
			// 入力
			String openFolder = this.shpAddField10Dialog.getOpenShp();
			if (openFolder == null || openFolder.length() == 0) {
				this.landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			// Shape検索
			File folder = new File(openFolder);

			// A null list means listing was stopped, and it has already been reported.
			File listShp[] = SHPUtil.listupShpFiles(folder, this.landReport);
			if (listShp == null) {
				// 中止
				return;
			}
			// 出力
			File saveFolder = null;
			{
				String saveFolderPath = this.shpAddField10Dialog.getSaveShp();
				if (saveFolderPath != null && saveFolderPath.length() > 0) {
					saveFolder = new File(saveFolderPath);
					if (!saveFolder.exists()) {
						this.landReport.report(Reportable.WARNING,
								"SHP出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
						return;
					}
				}
			}
			// Folder mode needs an existing output folder; an empty path falls through to this
			// warning.
			if (saveFolder == null) {
				this.landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
				return;
			}

			for (int i = 0; i < listShp.length; i++) {
				// Progress label, e.g. the second of five files gives "2 / 5 a.shp".
				this.measureString0 = (i + 1) + " / " + listShp.length + " " + listShp[i].getName();
				// 出力先
				File saveFile = new File(saveFolder, listShp[i].getName());
				process03(listShp[i], saveFile, hashMicroTerrainCode, focusCheckInfo, measureCheckInfo, filterRect3d);

			}

			if (this.measureCanceled) {
				return;
			}

		} else {
			// 入力
			String openFile = this.shpAddField10Dialog.getOpenShp();
			if (openFile == null || openFile.length() == 0) {
				this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File shpFile = new File(openFile);
			if (!shpFile.exists()) {
				this.landReport.report(Reportable.WARNING, "ファイル[" + openFile + "]がありません");
				return;
			}
			if (!shpFile.isFile()) {
				this.landReport.report(Reportable.WARNING, "ファイル[" + openFile + "]はファイルではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "入力ファイル " + shpFile.getAbsolutePath());
			// 出力
			File saveShp = null;
			{
				String strSaveShp = this.shpAddField10Dialog.getSaveShp();
				if (strSaveShp != null && strSaveShp.length() > 0) {
					// A missing extension is appended, e.g. "out" becomes "out.shp"; an empty path
					// leaves saveShp null, and it is passed on as is.
					if (!StringUtil.isSameExtension(strSaveShp, "shp")) {
						strSaveShp = strSaveShp + ".shp";
					}
					saveShp = new File(strSaveShp);
				}
			}

			this.measureString0 = shpFile.getName();
			process03(shpFile, saveShp, hashMicroTerrainCode, focusCheckInfo, measureCheckInfo, filterRect3d);

		}

	}

	/**
	 * 処理の実行
	 * 
	 * @param openFile             入力
	 * @param saveFile             出力
	 * @param hashMicroTerrainCode 微地形コード
	 * @param focusCheckInfo       対象
	 * @param measureCheckInfo     参照
	 * @param filterRect3d         範囲
	 */
	private void process03(File openFile, File saveFile, HashSet hashMicroTerrainCode, CheckInfo focusCheckInfo,
			CheckInfo measureCheckInfo, Rect3d filterRect3d) {

		// リード
		this.measureString1 = "リード " + openFile.getAbsolutePath();
		// A failed read ends work on this file only; in folder mode the loop in process02 moves on
		// to the next file.
		SHPData shpData = SHPReadUtil.readShapeFile(openFile, this.landReport, this.appMediator.getLandFrame());
		if (shpData == null) {
			// 中止
			return;
		}
		// Only polygon shapefiles are accepted; process05 still reads each record's first element
		// through a SHPPolyline cast.
		if (!shpData.isPolygon()) {
			this.landReport.report(Reportable.WARNING, shpData.getFullName() + "は、ポリゴンのシェープファイルではありません");
			return;
		}

		// A null array of alive records means there is nothing to process.
		SHPRecord shpRecord[] = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			this.landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return;
		}
		Chk.wrt("SHPAddField10Action::process03 shpRecord.length = " + shpRecord.length);

		this.landReport.report(Reportable.REPORT, openFile.getName() + " レコード数="
				+ Fmt.insertComma(shpRecord.length));

		// フィールドの存在確認
		String microTerrainCodeFieldName = this.shpAddField10Dialog.getFieldNameMicroTerrainCode();
		String elevationFieldName = this.shpAddField10Dialog.getFieldNameElevation();
		// Both source fields are checked before any field is appended, so a file that lacks one is
		// left unchanged in memory and is not saved.
		if (!shpData.hasFieldName(microTerrainCodeFieldName)) {
			this.landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + " フィールド「"
					+ microTerrainCodeFieldName + "」がありません");
			return;
		}
		if (!shpData.hasFieldName(elevationFieldName)) {
			this.landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + " フィールド「"
					+ elevationFieldName + "」がありません");
			return;
		}

		this.appMediator.showReportLastRow();

		// Fields and values are added to shpData in memory; nothing is written until writeShpFile
		// below.
		process04(openFile, shpData, hashMicroTerrainCode);

		// 保存
		this.measureString1 = "保存 " + openFile.getAbsolutePath();
		// Resets the progress counter that process05 advanced, for the save phase.
		this.measureCountCurrent = 0;

		int countAlive = shpData.getRecordCountAlive();
		boolean isAddCsv = !this.hasLicense;
		// The projection file is copied beside the output only when the shapefile was written
		// successfully.
		if (SHPWriteUtil.writeShpFile(shpData, saveFile,
				this.landReport, "レコード数=" + Fmt.insertComma(countAlive), isAddCsv)) {

			PRJWriter.copyPrjFile(openFile, saveFile, this.landReport);

		}

		this.appMediator.showReportLastRow();

	}

	/**
	 * 処理の実行
	 * 
	 * @param shpFile              入力
	 * @param shpData              シェープデータ
	 * @param hashMicroTerrainCode 微地形コード
	 */
	private void process04(File shpFile, SHPData shpData, HashSet hashMicroTerrainCode) {

		// Each of the four optional fields is appended only when its checkbox is on and its name
		// is non-empty; otherwise the name is null, and process05 skips that field. Degree fields
		// are 5 wide with one decimal, e.g. "45.0".
		String addFieldPlaneDegree1 = null;
		if (this.shpAddField10Dialog.isAddFieldPlaneDegree1()) {
			addFieldPlaneDegree1 = this.shpAddField10Dialog.getAddFieldPlaneDegree1();
			if (addFieldPlaneDegree1 != null && addFieldPlaneDegree1.length() > 0) {
				shpData.appendAttribute(addFieldPlaneDegree1, 'N', 5, DECIMAL_PLACE_DEGREE, null);
			} else {
				addFieldPlaneDegree1 = null;
			}
		}

		String addFieldPlanePercent1 = null;
		if (this.shpAddField10Dialog.isAddFieldPlanePercent1()) {
			addFieldPlanePercent1 = this.shpAddField10Dialog.getAddFieldPlanePercent1();
			if (addFieldPlanePercent1 != null && addFieldPlanePercent1.length() > 0) {
				// Percent fields are 13 wide, since tan grows without bound near 90 degrees, e.g.
				// 89.9 degrees gives about 57295.8.
				shpData.appendAttribute(addFieldPlanePercent1, 'N', 13, DECIMAL_PLACE_PERCENT, null);
			} else {
				addFieldPlanePercent1 = null;
			}
		}

		String addFieldPlaneDegree2 = null;
		if (this.shpAddField10Dialog.isAddFieldPlaneDegree2()) {
			addFieldPlaneDegree2 = this.shpAddField10Dialog.getAddFieldPlaneDegree2();
			if (addFieldPlaneDegree2 != null && addFieldPlaneDegree2.length() > 0) {
				shpData.appendAttribute(addFieldPlaneDegree2, 'N', 5, DECIMAL_PLACE_DEGREE, null);
			} else {
				addFieldPlaneDegree2 = null;
			}
		}

		String addFieldPlanePercent2 = null;
		if (this.shpAddField10Dialog.isAddFieldPlanePercent2()) {
			addFieldPlanePercent2 = this.shpAddField10Dialog.getAddFieldPlanePercent2();
			if (addFieldPlanePercent2 != null && addFieldPlanePercent2.length() > 0) {
				shpData.appendAttribute(addFieldPlanePercent2, 'N', 13, DECIMAL_PLACE_PERCENT, null);
			} else {
				addFieldPlanePercent2 = null;
			}
		}

		// A null name here means that field was not added and will not be written.
		process05(shpFile, shpData, hashMicroTerrainCode, addFieldPlaneDegree1, addFieldPlanePercent1,
				addFieldPlaneDegree2, addFieldPlanePercent2);

	}

	/**
	 * 処理の実行
	 * 
	 * @param shpFile               入力
	 * @param shpData               シェープデータ
	 * @param hashMicroTerrainCode  微地形コード
	 * @param addFieldPlaneDegree1  傾斜度のフィールド名
	 * @param addFieldPlanePercent1 傾斜(%)のフィールド名
	 * @param addFieldPlaneDegree2  微地形コードによる傾斜度のフィールド名
	 * @param addFieldPlanePercent2 微地形コードによる傾斜(%)のフィールド名
	 */
	private void process05(File shpFile, SHPData shpData, HashSet hashMicroTerrainCode,
			String addFieldPlaneDegree1, String addFieldPlanePercent1, String addFieldPlaneDegree2,
			String addFieldPlanePercent2) {

		Chk.wrt("SHPAddField10Action::process05 start");
		
		SHPRecord shpRecord[] = shpData.getRecordArrayAlive();
		Rect2d shpRect2d = shpData.getFileRect();

		// 先頭レコードの範囲をメッシュ間隔とする
		Rect2d firstRect2d = new Rect2d();
		// The cell size for both grids is taken from the bounding box of the first alive record.
		shpRecord[0].getRectangle(firstRect2d);

		double northSouthSpan = firstRect2d.maxY - firstRect2d.minY;
		double eastWestSpan = firstRect2d.maxX - firstRect2d.minX;
		// Half a cell is used to inset the grid extent, so grid nodes fall on cell centres, e.g. a
		// file minY of 35.0 with a cell height of 0.0025 gives a first row at 35.00125.
		double coordSpan01N = northSouthSpan / 2.0;
		double coordSpan01E = eastWestSpan / 2.0;

		// Converts degrees to arc seconds for the report, e.g. 0.0025 × 3600 = 9 seconds.
		double spanSecondN = northSouthSpan * 3600.0;
		double spanSecondE = eastWestSpan * 3600.0;
		this.landReport.report(Reportable.REPORT, "南北の間隔(秒) = " + spanSecondN);
		this.landReport.report(Reportable.REPORT, "東西の間隔(秒) = " + spanSecondE);

		// Arguments go latitude first: min lat, min lon, max lat, max lon, then the north-south
		// and east-west spacing.
		RectGridBL rectGridBl = new RectGridBL(shpRect2d.minY + coordSpan01N, shpRect2d.minX + coordSpan01E,
				shpRect2d.maxY - coordSpan01N, shpRect2d.maxX - coordSpan01E, northSouthSpan, eastWestSpan);

		// Same extent and spacing as the full grid, but it is fed only cells whose code is in the
		// CSV set.
		RectGridBL rectGridBlMicroTerrainCode = new RectGridBL(shpRect2d.minY + coordSpan01N,
				shpRect2d.minX + coordSpan01E, shpRect2d.maxY - coordSpan01N, shpRect2d.maxX - coordSpan01E,
				northSouthSpan, eastWestSpan);
		Chk.wrt("SHPAddField10Action::process05 new RectGridBL done");

		int countForecast = 0;
		int countConfirm = 0;
		
		String microTerrainCodeFieldName = this.shpAddField10Dialog.getFieldNameMicroTerrainCode();
		String elevationFieldName = this.shpAddField10Dialog.getFieldNameElevation();

		// First pass: a record with an empty elevation attribute is added to neither grid, so it
		// also cannot serve as a neighbour for other cells.
		for (int i = 0; i < shpRecord.length; i++) {
			this.measureCountCurrent = i;

			String elevationAttribute = shpRecord[i].getAttributeString(elevationFieldName);
			if (elevationAttribute == null || elevationAttribute.length() == 0) {
				continue;
			}
			double elevation = StringUtil.parseDouble(elevationAttribute);

			// Records whose first alive element is null are skipped in this pass and again in the
			// second.
			SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i].getFirstAliveElem();
			if (shpPolyline != null) {

				Rect2d rect2d = shpPolyline.getRectangle();
				// The point is placed at the centre of the bounding box, e.g. minX 139.0 and maxX
				// 139.005 give 139.0025.
				double center001Lon = (rect2d.minX + rect2d.maxX) / 2.0;
				double center001Lat = (rect2d.minY + rect2d.maxY) / 2.0;

				rectGridBl.addPoint(center001Lat, center001Lon, elevation, null);

				countForecast++;

				String microTerrainCodeAttribute = shpRecord[i].getAttributeString(microTerrainCodeFieldName);
				if (microTerrainCodeAttribute != null && microTerrainCodeAttribute.length() > 0) {
					// The code must match a string from the CSV's second column exactly.
					if (hashMicroTerrainCode.contains(microTerrainCodeAttribute)) {
						rectGridBlMicroTerrainCode.addPoint(center001Lat, center001Lon, elevation, null);
						countConfirm++;
					}
				}
			}

		}
		Chk.wrt("SHPAddField10Action::process05 rectGridBl.addPoint done");
		this.landReport.report(Reportable.REPORT, " 標高値がセットされているレコード数（参照するメッシュ数） = " + Fmt.insertComma(countForecast));
		this.landReport.report(Reportable.REPORT, " 該当する微地形コードのレコード数（上記のメッシュ内） = " + Fmt.insertComma(countConfirm));
		this.appMediator.showReportLastRow();

		// The coordinate system number chosen in the dialog is applied to both grids after all
		// points are added and before any angle is requested.
		int coordSystem = this.shpAddField10Dialog.getCoordSystemNumber();
		rectGridBl.initializeTemporaryCoord(coordSystem);
		rectGridBlMicroTerrainCode.initializeTemporaryCoord(coordSystem);
		Chk.wrt("SHPAddField10Action::process05 RectGridBL initializeTemporaryCoord done");

		// These two points are reused for every record: x and y are reset each time, and z
		// receives the angle whenever the query succeeds.
		Point3d welraTroP3d = new Point3d();
		Point3d welraTroP3dMicroTerrainCode = new Point3d();

		this.measureCountAll = shpRecord.length;
		for (int level01 = 0; level01 < shpRecord.length; level01++) {
			this.measureCountCurrent = level01;

			// 圃場
			SHPPolyline fud = (SHPPolyline) shpRecord[level01].getFirstAliveElem();
			if (fud == null) {
				continue;
			}

			// 勾配
			double varianceDirec = -1.0;
			// 微地形
			double varianceDirecCodeMicroTerrain = -1.0;

			// 中心点
			Rect2d rect2d = fud.getRectangle();
			double center001Lon = (rect2d.minX + rect2d.maxX) / 2.0;
			double center001Lat = (rect2d.minY + rect2d.maxY) / 2.0;

			welraTroP3d.x = center001Lon;
			welraTroP3d.y = center001Lat;
			welraTroP3dMicroTerrainCode.x = center001Lon;
			welraTroP3dMicroTerrainCode.y = center001Lat;

			// 傾斜角
			if (rectGridBl.getAngleOfInclinationPlane(welraTroP3d)) {
				varianceDirec = welraTroP3d.z;
			}
			if (rectGridBlMicroTerrainCode.getAngleOfInclinationPlane(welraTroP3dMicroTerrainCode)) {
				varianceDirecCodeMicroTerrain = welraTroP3dMicroTerrainCode.z;
			}

			if (addFieldPlaneDegree1 != null) {
				// When no angle was found the field is set to an empty string rather than left
				// unset.
				if (varianceDirec >= 0) {
					shpRecord[level01].setAttributeString(addFieldPlaneDegree1,
							Fmt.fmt(varianceDirec, DECIMAL_PLACE_DEGREE));
				} else {
					shpRecord[level01].setAttributeString(addFieldPlaneDegree1, "");
				}
			}
			if (addFieldPlanePercent1 != null) {
				if (varianceDirec >= 0) {
					// Percent slope is tan(angle) × 100, e.g. 5.0 degrees gives 8.748, written as
					// "8.7"; 45 degrees gives 100.0.
					double percent = Math.tan(Math.toRadians(varianceDirec)) * 100;
					shpRecord[level01].setAttributeString(addFieldPlanePercent1,
							Fmt.fmt(percent, DECIMAL_PLACE_PERCENT));
				} else {
					shpRecord[level01].setAttributeString(addFieldPlanePercent1, "");
				}
			}
			// Every record with geometry is queried against the code-filtered grid, including
			// records whose own code is not in the set.
			if (addFieldPlaneDegree2 != null) {
				if (varianceDirecCodeMicroTerrain >= 0) {
					shpRecord[level01].setAttributeString(addFieldPlaneDegree2,
							Fmt.fmt(varianceDirecCodeMicroTerrain, DECIMAL_PLACE_DEGREE));
				} else {
					shpRecord[level01].setAttributeString(addFieldPlaneDegree2, "");
				}
			}
			if (addFieldPlanePercent2 != null) {
				if (varianceDirecCodeMicroTerrain >= 0) {
					double percent = Math.tan(Math.toRadians(varianceDirecCodeMicroTerrain)) * 100;
					shpRecord[level01].setAttributeString(addFieldPlanePercent2,
							Fmt.fmt(percent, DECIMAL_PLACE_PERCENT));
				} else {
					shpRecord[level01].setAttributeString(addFieldPlanePercent2, "");
				}
			}

		}

		Chk.wrt("SHPAddField10Action::process05 end");
		
	}

	/**
	 * 微地形コードCSVを開く
	 * 
	 * @return 微地形コードの集合（失敗時はnull）
	 */
	private HashSet processOpenCsv() {

		// The CSV path comes from the dialog; an empty path stops the whole run.
		String openCsv = this.shpAddField10Dialog.getOpenCsv();
		if (openCsv == null || openCsv.length() == 0) {
			this.landReport.report(Reportable.WARNING, "ダイアログでの微地形コード指定の指定が空白です");
			return null;
		}
		File csvFile = new File(openCsv);
		if (!csvFile.exists()) {
			this.landReport.report(Reportable.WARNING, "微地形コード指定CSVファイル「" + csvFile.getAbsolutePath() + "」がありません");
			return null;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), this.landReport)) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		// At least a header row plus one data row are needed.
		if (rowCount <= 1) {
			this.landReport.report(Reportable.WARNING, "微地形コード指定CSVファイル「" + csvFile.getAbsolutePath()
					+ "」に有効な行がありません");
			return null;
		}

		this.landReport.report(Reportable.REPORT, csvFile.getAbsolutePath());

		HashSet hash = new HashSet();

		// 1行目は見出し
		for (int i = 1; i < rowCount; i++) {

			int columnCount = csvData.getColumnCount(i);
			// Rows need at least two columns, and column 0 must be non-empty even though only
			// column 1 is collected as a code.
			if (columnCount < 2) {
				continue;
			}
			String kaNo = csvData.getString(i, 0);
			if (kaNo == null || kaNo.length() == 0) {
				continue;
			}
			String microTerrainCode = csvData.getString(i, 1);
			if (microTerrainCode == null || microTerrainCode.length() == 0) {
				continue;
			}

			// A duplicate code only produces a warning; the set keeps a single copy, and
			// processing continues.
			if (!hash.contains(microTerrainCode)) {
				hash.add(microTerrainCode);
				this.landReport.report(Reportable.REPORT, "  " + microTerrainCode);
			} else {
				// 重複
				this.landReport.report(Reportable.WARNING,
						csvFile.getAbsolutePath() + "2列目の「" + microTerrainCode + "」が重複しています");
			}

		}

		// If every data row was skipped, a null result stops the run just as a missing file does.
		if (hash.isEmpty()) {
			this.landReport.report(Reportable.WARNING, "微地形コード指定CSVファイル「" + csvFile.getAbsolutePath()
					+ "」に有効な行がありません");
			return null;
		}

		this.appMediator.showReportLastRow();

		return hash;

	}

}
