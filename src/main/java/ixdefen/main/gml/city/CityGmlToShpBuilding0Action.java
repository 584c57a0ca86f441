/*
 * Converts the Building elements of CityGML files into shapefiles, writing one .shp per input GML
 * file. processDialog, or processDialogForBatch, sets the licence flag and prepares the dialog.
 * process00 then runs process01, process02 and process04: these read a CSV that maps tags to field
 * definitions, resolve the input file or folder, and choose which LOD elements to read. For each
 * GML file, the per-file process04 collects the buildings that yield polygons, and process05
 * defines the attribute table, fills one record per building, then writes the shapefile and a
 * .prj. The dialog field is read at every stage, so one of the dialog methods must have created it
 * before process00 runs.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class CityGmlToShpBuilding0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Action name, used as the dialog title, as a report prefix and as the dialog's menu name in
	 * batch mode.
	 */
	private static final String THIS_NAME_GML_TO_SHP = "CityGMLのBuildingをシェープに変換";
	private static final String FIELD_NAME_ID = "ID";
	/**
	 * Number of KEY_n / VALUD_n field pairs defined per record; any key-value pairs beyond this
	 * count are not written.
	 */
	private static final int KEY_VALUE_SIZE_3 = 3;
	private static final String FIELD_NAME_PREFIX_KEY = "KEY_";
	private static final String FIELD_NAME_PREFIX_VALUE = "VALUD_";
	/**
	 * Decimal places for the two elevation fields written by process05.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created on the first dialog call and reused afterwards; every later call re-runs
	 * initialize() on the same instance.
	 */
	private CityGmlToShpBuilding0Dialog cityGmlToShpBuilding0Dialog;

	public CityGmlToShpBuilding0Action(boolean batch, AppMediator appMediator) {
		super(THIS_NAME_GML_TO_SHP, batch, appMediator);
	}

	/**
	 * <pre>
	 * キーコードのオプション、または購入ライセンスがある場合に hasLicense を true にする
	 * </pre>
	 */
	private void processCheckLicense() {

		// ===== ハードコードされた「キーコード」
		if (OptOpt.option_kk_grp_jp_20201018()) {
			// Either source is enough to grant the licence; the inherited flag later controls the
			// warnings and the wrtFrame argument passed to the shapefile writer.
			hasLicense = true; /* super */
		}

		// ===== 購入[ライセンス]
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; /* super */
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a licence the user must confirm that output will be altered; declining returns
		// false before the dialog is opened.
		if (!hasLicense) {

			String warningMessage = "ライセンスが設定されていないので、出力の一部を改変します";

			if (!appMediator.showConfirmDialog(THIS_NAME_GML_TO_SHP, warningMessage))
				return false;
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if (cityGmlToShpBuilding0Dialog == null) {
			cityGmlToShpBuilding0Dialog = new CityGmlToShpBuilding0Dialog(this.menuName, className, null, appMediator);
			cityGmlToShpBuilding0Dialog.initialize();
			cityGmlToShpBuilding0Dialog.pack();
			cityGmlToShpBuilding0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToShpBuilding0Dialog.initialize();
		}

		cityGmlToShpBuilding0Dialog.setVisible(true);

		// False tells the caller the dialog was not confirmed, so no conversion should follow.
		if (!cityGmlToShpBuilding0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * Batch variant: there is no licence confirmation and the dialog is not shown; its settings
	 * come from fileIni.
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {

		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlToShpBuilding0Dialog == null) {
			cityGmlToShpBuilding0Dialog = new CityGmlToShpBuilding0Dialog(THIS_NAME_GML_TO_SHP, className, fileIni, appMediator);
			cityGmlToShpBuilding0Dialog.initialize();
			cityGmlToShpBuilding0Dialog.pack();
			cityGmlToShpBuilding0Dialog.setLocationToCenter(landFrame);
		} else {
			// When the dialog is reused, the new ini file is loaded before initialize so that this
			// batch run's settings take effect.
			cityGmlToShpBuilding0Dialog.updateIni(true, fileIni);
			cityGmlToShpBuilding0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d localBB) {

		// Whatever happens in the chain, including early aborts, this reports success.
		process01(checkInfo0, checkInfo1, localBB);

		return true;
	}

	/**
	 * <pre>
	 * ライセンスを持っていなくても、この仕様の場合は処理続行し、THIS_NAME_GML_TO_SHPをする
	 * </pre>
	 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d localBB) {

		// A missing licence does not stop the conversion; it only adds a warning to the report.
		if (!hasLicense) {
			String errorMessage = THIS_NAME_GML_TO_SHP + " - ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, errorMessage);
		}

		process02(checkInfo0, checkInfo1, localBB);
	}

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d localBB) {

		// The dialog writes its current settings to the report before any file is processed.
		cityGmlToShpBuilding0Dialog.processReport(landReport);

		process04(checkInfo0, checkInfo1, localBB);
	}

	private void process04(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d localBB) {

		/*
		 * タグを読み込む
		 */
		DataSetCsv[] dataSetCsv = processOpenCsv();
		// processOpenCsv has already reported why no mapping could be loaded.
		if (dataSetCsv == null)
			return;

		// ===== タグとフィールド名をログに記入
		{
			landReport.report(Reportable.REPORT, "\t" + "タグ" + "\t" + "フィールド名");

			for (int i = 0; i < dataSetCsv.length; i++) {
				landReport.report(Reportable.REPORT, "\t" + dataSetCsv[i].tagName + "\t" + dataSetCsv[i].fieldName);
			}
		}

		String saveShp = cityGmlToShpBuilding0Dialog.getSaveShp();
		// The output folder must be named and must already exist; it is not created here.
		if (saveShp == null || saveShp.length() == 0) {
			landReport.report(Reportable.WARNING, "シェープファイル保存のフォルダが指定されていません");
			return;
		}

		File fileFolderShp = new File(saveShp);
		if (!fileFolderShp.exists()) {
			landReport.report(Reportable.WARNING, fileFolderShp.getAbsolutePath() + " フォルダがありません");
			return;
		}

		File[] openGmlFiles;

		/*
		 * GMLファイルの探索
		 */
		boolean isFileOrFolderFile = cityGmlToShpBuilding0Dialog.isFileOrFolderFile();

		// In single-file mode, input problems appear as warning dialogs rather than report lines.
		if (isFileOrFolderFile) {

			String openGml = cityGmlToShpBuilding0Dialog.getOpenGml();
			if (openGml == null || openGml.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}

			File fileOpenGml = new File(openGml);
			if (!fileOpenGml.exists()) {
				appMediator.showWarningDialog("ファイル[" + openGml + "]がありません");
				return;
			}
			if (!fileOpenGml.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openGml + "]はファイルではありません");
				return;
			}

			// In single-file mode, the file name becomes the progress text.
			this.measureString0 = fileOpenGml.getName(); // #Measure

			openGmlFiles = new File[1];
			openGmlFiles[0] = fileOpenGml;

			// ===== ###Measure ===== start //
			// ===== 実行 =====
			process04(openGmlFiles, dataSetCsv, fileFolderShp, checkInfo0, checkInfo1, localBB);
			// ===== 実行 =====
			// ===== ###Measure ===== end //
			return;

		} else {

			// In folder mode, an empty path returns silently, while a missing folder is reported.
			String openGml = cityGmlToShpBuilding0Dialog.getOpenGml();
			if (openGml == null || openGml.length() == 0) {
				return;
			}

			File fileOpenFolder = new File(openGml);
			if (!fileOpenFolder.exists()) {
				landReport.report(Reportable.WARNING, fileOpenFolder.getAbsolutePath() + "がありません");
				return;
			}

			// Null means no GML files were found under the folder, so nothing is converted.
			openGmlFiles = GMLFileUtil.listupGmlFiles(fileOpenFolder, landReport);
			if (openGmlFiles == null) {
				// 対象のGMLファイルがなければ何もしない
				return;
			}
		}

		// ===== ###Measure ===== start //
		// ===== 実行 =====
		process04(openGmlFiles, dataSetCsv, fileFolderShp, checkInfo0, checkInfo1, localBB);

		// ===== 実行 =====
		// ===== ###Measure ===== end //
	}

	/**
	 * Reads each GML file, gathers its buildings and passes them to process05. The first selected
	 * LOD option decides which elements are read.
	 */
	private void process04(File[] openGmlFiles, DataSetCsv[] dataSetCsv, File fileFolderShp, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d localBB) {

		int epsgCodeValue = cityGmlToShpBuilding0Dialog.getCoordSystemNumber();
		boolean targetLod0Whole = cityGmlToShpBuilding0Dialog.isTargetLod0Whole();
		boolean targetLod1Whole = cityGmlToShpBuilding0Dialog.isTargetLod1Whole();
		boolean targetLod2Whole = cityGmlToShpBuilding0Dialog.isTargetLod2Whole();
		boolean targetLod2GroundSurface = cityGmlToShpBuilding0Dialog.isTargetLod2GroundSurface();
		boolean targetLod2RoofSurface = cityGmlToShpBuilding0Dialog.isTargetLod2RoofSurface();

		String elementPolygonSurface = null;
		String[] elementNames;

		// Checked in priority order, so the first true flag wins. Both LOD2 surface options read
		// lod2Solid and narrow the result to the named child surface through
		// elementPolygonSurface.
		if (targetLod0Whole) {
			// ===== [lod0FootPrint] [lod0RoofEdge]
			elementNames = new String[] { "lod0FootPrint", "lod0RoofEdge" };
		}

		else if (targetLod1Whole) {

			// ===== [lod1Solid] [lod1MultiSurface]
			elementNames = new String[] { "lod1Solid", "lod1MultiSurface" };
		}

		else if (targetLod2Whole) {

			// ===== [lod2Solid]
			elementNames = new String[] { "lod2Solid", };
		}

		else if (targetLod2GroundSurface) {

			// ===== 地表面 [lod2Solid] 配下の[GroundSurface]を選択します
			elementNames = new String[] { "lod2Solid", };
			elementPolygonSurface = "GroundSurface";

		} else if (targetLod2RoofSurface) {

			// ===== 屋根面 [lod2Solid] 配下の[RoofSurface]を選択します
			elementNames = new String[] { "lod2Solid", };
			elementPolygonSurface = "RoofSurface";

		} else {
			// If no target option is selected, the error is logged and no file is read.
			ErrorLog.println("CityGmlToShpBuilding0Action::process04 not yet elementName");
			return;
		}

		// ===== 参照するＧＭＬ要素
		landReport.report(Reportable.REPORT, "参照する要素...");
		for (int ii = 0; ii < elementNames.length; ii++) {
			landReport.report(Reportable.REPORT, " " + elementNames[ii]);
		}

		// ===== ###Measure ===== start //
		measureCountAll = openGmlFiles.length; // #Measure

		// ===== リード処理 =====
		int cntGmlFiles = openGmlFiles.length;
		// Progress counters are updated for each file, and measureCanceled is checked after each
		// file has been written.
		for (int ii = 0; ii < cntGmlFiles; ii++) {

			measureCountCurrent = ii; // #Measure
			measureString0 = "リード " + (ii + 1) + " / " + openGmlFiles.length + " " + openGmlFiles[ii].getName(); // #Measure
			// ===== ###Measure ===== end //

			// ===== GMLファイルを読み込みます =====
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(openGmlFiles[ii], epsgCodeValue, landReport);
			// A file that cannot be read, or has no buildings, is skipped and the loop moves on.
			if (cityGmlFile == null) {
				continue;
			}

			CityGmlBuilding[] cityGmlBuilding = cityGmlFile.getCityGmlBuilding();
			if (cityGmlBuilding == null) {
				continue;
			}

			ArrayList<DataSetBuilding> arrayListDataSetBuilding = new ArrayList<>();

			Rect3d localBBAll = new Rect3d();
			int caseBuildingAll = 0;
			int casePolygonAll = 0;

			for (int jj = 0; jj < cityGmlBuilding.length; jj++) {

				// A building whose chosen elements yield no polygons is skipped and is left out of
				// both counts.
				PolygonOutside[] polygonOutside = cityGmlFile.getPolygonOutsideBuilding(cityGmlBuilding[jj], elementNames, elementPolygonSurface, null);
				if (polygonOutside == null) {
					continue;
				}

				DataSetBuilding dataSet = new DataSetBuilding(openGmlFiles[ii], cityGmlBuilding[jj], polygonOutside);
				arrayListDataSetBuilding.add(dataSet);

				localBBAll.expand(PolygonOutsideUtil.getRect3d(polygonOutside));

				caseBuildingAll++;

				// Counts polygons, not rings. For example, three buildings with 2, 5 and 1
				// polygons give 8.
				casePolygonAll += polygonOutside.length;
			}

			landReport.report(Reportable.REPORT, " 対象のBuildingの総数 = " + Fmt.insertComma(caseBuildingAll));
			landReport.report(Reportable.REPORT, " 対象のBuildingのポリゴンの総数 = " + Fmt.insertComma(casePolygonAll));

			// A file with no qualifying buildings produces no shapefile.
			if (arrayListDataSetBuilding.isEmpty()) {
				landReport.report(Reportable.WARNING, "対象のBuildingが含まれていません");
				appMediator.showReportLastRow();
				continue;
			}

			appMediator.showReportLastRow();

			// Copies the list into a typed array for process05.
			Object[] objectArrayBuilding = arrayListDataSetBuilding.toArray();
			DataSetBuilding[] dataSetBuilding = new DataSetBuilding[objectArrayBuilding.length];
			System.arraycopy(objectArrayBuilding, 0, dataSetBuilding, 0, objectArrayBuilding.length);

			// ===== 　このGMLに対する処理　=====
			process05(openGmlFiles[ii], dataSetBuilding, dataSetCsv, fileFolderShp, checkInfo0, checkInfo1);

			// ===== キャンセルの場合は以降の処理中止 =====
			if (measureCanceled)
				return; // #Measure
		}
	}

	/**
	 * Builds the attribute schema and the records for one GML file, then writes the .shp and the
	 * .prj.
	 */
	private void process05(File openGmlFiles, DataSetBuilding[] dataSetBuilding, DataSetCsv[] dataSetCsv, File fileFolderShp, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		boolean saveFieldElevMinAndMax = cityGmlToShpBuilding0Dialog.isAddFirldElevation();
		String fieldNameElevMin = cityGmlToShpBuilding0Dialog.getFeildNameElevMin();
		String fieldNameElevMax = cityGmlToShpBuilding0Dialog.getFeildNameElevMax();

		// The output takes the GML base name. For example, a.gml becomes a.shp in the output
		// folder.
		String baseName = StringUtil.getBodyName(openGmlFiles.getName());

		File fileShpOut = new File(fileFolderShp, baseName + ".shp");

		// ===== GML IDの桁数を決めます
		int idLength = 1; // 空っぽの場合は１桁にする
		{
			// The ID field width is the longest gml:id, with a minimum of 1 and null ids ignored.
			// For example, ids of length 12 and 20 give a width of 20.
			for (int ii = 0; ii < dataSetBuilding.length; ii++) {

				String value = dataSetBuilding[ii].getCityGmlBuilding().getGmlId();
				if (value == null)
					continue;
				if (value.length() > idLength) {
					idLength = value.length();
				}
			}
		}

		/*
		 * フィールド定義
		 */
		int fieldCnt = 0;
		// Schema size is 1 ID field, plus one field per CSV row, plus 6 key/value fields, plus 2
		// elevation fields if enabled. For example, 4 CSV rows with elevation give 13. The fill
		// blocks below must add exactly as many fields, in the same order.
		fieldCnt += 1; // ID

		fieldCnt += dataSetCsv.length;
		fieldCnt += 6; // KEY_n x3, VALUD_n x3
		if (saveFieldElevMinAndMax) {
			fieldCnt += 2;
		}

		String[] fieldNames = new String[fieldCnt];
		char[] fieldTypes = new char[fieldCnt];
		int[] fieldLengths = new int[fieldCnt];
		int[] fieldDecimals = new int[fieldCnt];
		int[] fieldIsidx = null;
		int[] fieldIsrepeat = null;

		int fieldCntIndex = 0;

		// ===== ID
		{
			fieldNames[fieldCntIndex] = FIELD_NAME_ID;
			fieldTypes[fieldCntIndex] = 'C';
			// The ID decimals stay 0 from the array's default value.
			fieldLengths[fieldCntIndex] = idLength;
			fieldCntIndex++;
		}

		for (int ii = 0; ii < dataSetCsv.length; ii++) {

			fieldNames[fieldCntIndex] = dataSetCsv[ii].fieldName;
			fieldTypes[fieldCntIndex] = dataSetCsv[ii].fieldType;
			fieldLengths[fieldCntIndex] = dataSetCsv[ii].fieldLength;
			fieldDecimals[fieldCntIndex] = dataSetCsv[ii].decimalPlace;
			fieldCntIndex++;
		}

		// ===== 　キーバリュー
		for (int ii = 0; ii < KEY_VALUE_SIZE_3; ii++) {

			fieldNames[fieldCntIndex] = FIELD_NAME_PREFIX_KEY + (ii + 1);
			fieldTypes[fieldCntIndex] = 'N';
			fieldLengths[fieldCntIndex] = 2;
			fieldDecimals[fieldCntIndex] = 0;
			fieldCntIndex++;

			fieldNames[fieldCntIndex] = FIELD_NAME_PREFIX_VALUE + (ii + 1);
			fieldTypes[fieldCntIndex] = 'C';
			// The first value field holds up to 254 characters; the second and third hold 9.
			fieldLengths[fieldCntIndex] = (ii == 0 ? 254 : 9);
			fieldDecimals[fieldCntIndex] = 0;
			fieldCntIndex++;
		}

		// ===== 最小・最大
		if (saveFieldElevMinAndMax) {

			fieldNames[fieldCntIndex] = fieldNameElevMin;
			fieldTypes[fieldCntIndex] = 'N';
			// Elevations are numeric, 13 wide with 3 decimals.
			fieldLengths[fieldCntIndex] = 13;
			fieldDecimals[fieldCntIndex] = DECIMAL_PLACE_3;
			fieldCntIndex++;

			fieldNames[fieldCntIndex] = fieldNameElevMax;
			fieldTypes[fieldCntIndex] = 'N';
			fieldLengths[fieldCntIndex] = 13;
			fieldDecimals[fieldCntIndex] = DECIMAL_PLACE_3;
			fieldCntIndex++;
		}

		int epsgCodeValue = cityGmlToShpBuilding0Dialog.getCoordSystemNumber();
		boolean save0 = cityGmlToShpBuilding0Dialog.isSaveXyOrBl_bl();
		boolean save1 = cityGmlToShpBuilding0Dialog.isSaveXyOrBl_xy();
		boolean save2 = cityGmlToShpBuilding0Dialog.isSave2DOr3D_2D();
		boolean save3 = cityGmlToShpBuilding0Dialog.isSave2DOr3D_3D();
		boolean save4 = cityGmlToShpBuilding0Dialog.isSaveTypePolyline();
		boolean save5 = cityGmlToShpBuilding0Dialog.isSaveTypePolygonNormal();
		boolean save6 = cityGmlToShpBuilding0Dialog.isSaveTypePolygonReverse();

		// ===== 種類 (3=ポリライン, 13=ポリラインZ, 5=ポリゴン, 15=ポリゴンZ)
		int kind;
		// The polyline option picks shape type 3 or 13; otherwise a polygon type, 5 or 15. The 2D
		// option picks the plain type, anything else the Z type. For example, polygon output in 3D
		// gives 15.
		if (save4) {
			kind = (save2) ? 3 : 13;
		} else {
			kind = (save2) ? 5 : 15;
		}

		// ===== シェープ登録
		SHPData shpOut = new SHPData(kind, fileShpOut.getName(), fileShpOut.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths, fieldDecimals, fieldIsidx, fieldIsrepeat, landReport);
		shpOut.setEditable();

		// ===== 出力
		for (int ii = 0; ii < dataSetBuilding.length; ii++) {

			DataSetBuilding dataSet = dataSetBuilding[ii];

			CityGmlBuilding building = dataSet.getCityGmlBuilding();
			String gmlId = building.getGmlId();

			// One record per building; each ring becomes an element of that record.
			SHPRecord record = shpOut.createNewRecord();

			/*
			 * その他属性
			 */
			{
				// ===== GMLのID
				record.setAttributeString(FIELD_NAME_ID, gmlId);

				// ===== タグ値
				for (int jj = 0; jj < dataSetCsv.length; jj++) {

					// ===== タグ値１つを取得
					String tagValue = building.getElementText(dataSetCsv[jj].tagName);

					// ===== タグがない場合や、タグの値が空っぽかnullの場合はsetAttributeしない
					if (tagValue == null || tagValue.length() <= 0) {
						// A missing or empty tag leaves its field unset instead of writing an
						// empty string.
						continue;
					}

					// ===== タグとフィールドは同じ順序になっているので
					record.setAttributeString(dataSetCsv[jj].fieldName, tagValue);
				}

				// ===== タグはないが生成属性としてリード時に保持するもの
				String[][] arrayx = building.getKeyValuePair();
				if (arrayx != null) {

					// More than three pairs are only logged through Chk; the loop bound below
					// drops the rest.
					if (arrayx.length > KEY_VALUE_SIZE_3) {
						Chk.wrt("CityGmlToShpBuilding0Action::process05 stringKeyValue.length = " + arrayx.length);
					}

					for (int jj = 0; jj < arrayx.length && jj < KEY_VALUE_SIZE_3; jj++) {

						record.setAttributeString(FIELD_NAME_PREFIX_KEY + (jj + 1), arrayx[jj][0]);
						record.setAttributeString(FIELD_NAME_PREFIX_VALUE + (jj + 1), arrayx[jj][1]);
					}
				}

				// ===== 高さの最小・最大
				if (saveFieldElevMinAndMax) {

					// Min and max Z come from the bounding box that the DataSetBuilding
					// constructor computed over all of the building's polygons.
					Rect3d rect3d = dataSet.getRect3d();

					record.setAttributeDouble(fieldNameElevMin, rect3d.minZ);
					record.setAttributeDouble(fieldNameElevMax, rect3d.maxZ);
				}
			}

			/*
			 * ジオメトリ
			 */
			{
				PolygonOutside[] polygonOutside = dataSet.getPolygonOutside();
				for (int jj = 0; jj < polygonOutside.length; jj++) {

					// Every ring of every polygon becomes a separate element of the same record,
					// so a building is written as one multi-part shape.
					Polyline3d[] polyline3d = polygonOutside[jj].getPolyline3dAllWithoutRotate();

					for (int kk = 0; kk < polyline3d.length; kk++) {

						// The reversal and the BL transform below act on the object returned by
						// clone, not on the array element.
						Polyline3d poly = (Polyline3d) polyline3d[kk].clone();

						// The reverse-polygon option flips the point order of each ring.
						if (save6) {
							poly.reverse();
						}

						// The BL option converts coordinates out of the system given by
						// epsgCodeValue; otherwise the XY values are written unchanged.
						if (save0) {

							poly.transformToBL(epsgCodeValue);
						}

						SHPPolyline shpElement = new SHPPolyline(poly, true, false, record);
						record.addElement(shpElement);

					}
				}
			}

			shpOut.addRecord(record);

		}

		// ===== 出力
		{
			// A file is written only when at least one record is alive; without a licence,
			// wrtFrame is true.
			int caseAlive = shpOut.getRecordCountAlive();
			if (caseAlive > 0) {
				boolean wrtFrame = !hasLicense; /* super */
				String comment = "レコード数=" + Fmt.insertComma(caseAlive);

				if (SHPWriteUtil.writeShpFile(shpOut, fileShpOut, landReport, comment, wrtFrame)) {
					// The .prj is written only after a successful shapefile write. XY output gets
					// the configured EPSG system, and anything else gets the JGD2011 definition.
					if (save1) {
						PRJWriter.writePrjFile(fileShpOut.getAbsolutePath(), epsgCodeValue, landReport);
					} else {
						PRJWriter.writePrjFileJgd2011(fileShpOut.getAbsolutePath(), landReport);
					}
				}
			}
		}
	}

	/**
	 * Loads the tag-to-field mapping CSV into DataSetCsv entries. Returns null, after a report,
	 * when nothing usable is found.
	 */
	private DataSetCsv[] processOpenCsv() {

		// 処理オプション
		String openCsv = cityGmlToShpBuilding0Dialog.getOpenCsv();

		if (openCsv == null || openCsv.length() == 0) {

			landReport.report(Reportable.WARNING, "対応表のCSVが指定されていまん");
			return null;
		}

		File fileCsv = new File(openCsv);
		if (!fileCsv.exists()) {

			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " ありません");
			return null;
		}

		CSVData csvData = new CSVData();

		if (!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport))
			return null;

		int rowCount = csvData.getRowCount();

		// 1行目は見出しなので、1行以下の場合はエラーにする
		if (rowCount <= 1) {

			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " 有効な行がありません");
			return null;
		}

		/*
		 * CSVの内容でDataSetCsvを登録する
		 */
		ArrayList<DataSetCsv> dataSetCsvList = new ArrayList<>();

		// 1. オプション名を除く
		for (int ii = 1; ii < rowCount; ii++) { // NG=0=オプション名 OK=1

			// Rows with fewer than two columns are skipped.
			if (csvData.getColumnCount(ii) < 2) {

				continue;
			}

			String string0 = csvData.getString(ii, 0);
			String string1 = csvData.getString(ii, 1);
			String string2 = csvData.getString(ii, 2);
			String string3 = csvData.getString(ii, 3);
			String string4 = csvData.getString(ii, 4);
			String string5 = csvData.getString(ii, 5);

			// Column 0 must be non-empty but is not used otherwise. Column 1 is the tag, 2 the
			// field name, 3 the type, 4 the length and 5 the decimals.
			if (string0 == null || string0.length() == 0) {

				Chk.wrt("DMInfo.initCode2Name ii=" + ii + " empty string0");
				continue;
			}

			DataSetCsv dataSetCsv = new DataSetCsv();

			dataSetCsv.tagName = string1;
			dataSetCsv.fieldName = string2;

			// ===== タイプ確認
			if (string3 != null && string3.length() == 1) {

				// The type column must be exactly one character; it is passed to the schema as the
				// field type.
				dataSetCsv.fieldType = string3.charAt(0);

				// ===== フィールド長を1〜254に収める
				int strigLength = StringUtil.parseInt(string4);
				// The length is clamped to 1..254. For example, "0" becomes 1 and "300" becomes
				// 254.
				if (strigLength < 1) {
					strigLength = 1;
				}
				if (strigLength > 254) {
					strigLength = 254;
				}

				dataSetCsv.fieldLength = strigLength;
				// Decimals are taken as parsed, with no clamping.
				dataSetCsv.decimalPlace = StringUtil.parseInt(string5);

				dataSetCsvList.add(dataSetCsv);

			} else {
				// A row with an invalid type column is reported with its 1-based row number and
				// then skipped.
				landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " " + (ii + 1) + "行3列=[" + string2 + "]");
				continue;
			}
		}

		// If every data row was rejected, null makes process04 stop.
		if (dataSetCsvList.isEmpty()) {

			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " 有効な行がありません");
			return null;
		}

		Object[] objectArray = dataSetCsvList.toArray();
		DataSetCsv[] dataSetCsv = new DataSetCsv[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetCsv, 0, objectArray.length);

		return dataSetCsv;
	}

	/**
	 * One CSV mapping row: the building tag to read and the shapefile field it fills.
	 */
	private class DataSetCsv {

		String tagName;

		String fieldName;
		char fieldType;
		int fieldLength;
		int decimalPlace;
	}

	/**
	 * One building to export, with its selected polygons and their bounding box.
	 */
	private class DataSetBuilding {

		private File fileOpenGml;

		private CityGmlBuilding cityGmlBuilding;
		private PolygonOutside[] polygonOutside;

		private Rect3d rect3d;

		DataSetBuilding(File fileOpenGml, CityGmlBuilding cityGmlBuilding, PolygonOutside[] polygonOutside) {

			this.fileOpenGml = fileOpenGml;

			this.cityGmlBuilding = cityGmlBuilding;
			this.polygonOutside = polygonOutside;

			// The bounding box is computed once here and later read for the elevation fields.
			this.rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);

			this.hashCode();

			Chk.wrt("DataSetBuilding::DataSetBuilding rect3d maxZ = " + rect3d.maxZ);
			Chk.wrt("DataSetBuilding::DataSetBuilding rect3d minZ = " + rect3d.minZ);
		}

		CityGmlBuilding getCityGmlBuilding() {
			return cityGmlBuilding;
		}

		PolygonOutside[] getPolygonOutside() {
			return polygonOutside;
		}

		Rect3d getRect3d() {
			return rect3d;
		}
	}
}
