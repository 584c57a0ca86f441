/*
 * Checks CityGML Building solids for mutual intersection and reports each crossing as a pair of
 * polygons plus the line where they cross. The work runs as a chain: process02 resolves one GML
 * file or a folder of them, process03 runs one pass per selected LOD, process04 reads buildings
 * and their polygons, process05 builds a 2D rectangle index, process06 picks candidate pairs,
 * process07 pairs their polygons, and process08 tests triangle against triangle. The two counters
 * are shared state that process03 resets and process01 clears afterwards. Results are written to a
 * shapefile and to the checked and confirm lists.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlDataSet;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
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

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 *gmlファイルのCityGMLのBuildingのソリッドの交差チェックを行うAction
 *
 */
public class CityGmlCheckBuilding2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 *メニュー名
	 */
	private static final String MENU_NAME = "CityGMLのBuildingチェック(Solidの交差)";
	/**
	 *属性名 要素Building1のファイル名
	 */
	private static final String FIELD_NAME_FILE_1 = "FILE_1";
	/**
	 *属性名 要素Building2のファイル名
	 */
	private static final String FIELD_NAME_FILE_2 = "FILE_2";
	/**
	 *属性名 要素Building1のID
	 */
	private static final String FIELD_NAME_BUILDING_1 = "BUILDING_1";
	/**
	 *属性名 要素Building2のID
	 */
	private static final String FIELD_NAME_BUILDING_2 = "BUILDING_2";
	/**
	 *属性名 要素Building1のPolygonID、Polygonが無いときはnull
	 */
	private static final String FIELD_NAME_POLYGON_1 = "POLYGON_1";
	/**
	 *属性名 要素Building2のPolygonID、Polygonが無いときはnull
	 */
	private static final String FIELD_NAME_POLYGON_2 = "POLYGON_2";
	/**
	 *交差するBuildingの組数
	 */
	private int countIntersectedBuilding = 0;
	/**
	 *三角形の辺との距離で除外した交線の数
	 */
	private int countSkip = 0;
	/**
	 *ダイアログ
	 */
	private CityGmlCheckBuilding2Dialog cityGmlCheckBuilding2Dialog;

	/**
	 *コンストラクタ
	 *@param enabled メニューのenable/disable
	 *@param appMediator アプリのメディエーター
	 */
	public CityGmlCheckBuilding2Action(boolean enabled, AppMediator appMediator) {
		// Registers the action under MENU_NAME; the dialog itself is not built until processDialog
		// or processDialogForBatch runs.
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * Sets hasLicense when either option check passes and never clears it, so once it is true it
	 * stays true for the life of this action.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_kk_grp_jp_20201018()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 *アクションが選択されたときに起動される
	 *@return trueなら各種チェックの実行
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must agree to altered output before the dialog opens;
		// declining returns false so no check runs.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls just re-run
		// initialize on the same instance, so its settings persist between runs.
		if (cityGmlCheckBuilding2Dialog == null) {
			cityGmlCheckBuilding2Dialog = new CityGmlCheckBuilding2Dialog(menuName, className, null, appMediator);
			cityGmlCheckBuilding2Dialog.initialize();
			cityGmlCheckBuilding2Dialog.pack();
			cityGmlCheckBuilding2Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlCheckBuilding2Dialog.initialize();
		}
		cityGmlCheckBuilding2Dialog.setVisible(true);
		if (!cityGmlCheckBuilding2Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 *バッチ処理用
	 *@param file ファイル
	 *@param landReport レポート出力
	 */
	public void processDialogForBatch(File file, Reportable landReport) {
		// Batch path: it checks the license without asking the user and never shows the dialog, so
		// process02 later reads whatever settings the dialog holds for the given file.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (cityGmlCheckBuilding2Dialog == null) {
			cityGmlCheckBuilding2Dialog = new CityGmlCheckBuilding2Dialog(MENU_NAME, className, file, appMediator);
			cityGmlCheckBuilding2Dialog.initialize();
			cityGmlCheckBuilding2Dialog.pack();
			cityGmlCheckBuilding2Dialog.setLocationToCenter(landFrame);
		} else {
			// When the dialog already exists, updateIni passes in the batch file before initialize
			// so the reused dialog reflects it.
			cityGmlCheckBuilding2Dialog.updateIni(true, file);
			cityGmlCheckBuilding2Dialog.initialize();
		}
	}

	/**
	 *実処理
	 *@param infoChecked 処理対象のCityGML Building
	 *@param infoConfirm Building範囲の交差
	 *@param rect3dEnclosed 処理対象の範囲
	 */
	@Override
	public boolean process00(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d rect3dEnclosed) {
		// Always returns true; how the check went is reported only through landReport and the two
		// CheckInfo lists.
		process01(infoChecked, infoConfirm, rect3dEnclosed);
		return true;
	}

	/**
	 *実処理
	 *@param infoChecked 処理対象のCityGML Building
	 *@param infoConfirm Building範囲の交差
	 *@param rect3dEnclosed 処理対象の範囲
	 */
	private void process01(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d rect3dEnclosed) {
		// A missing license only adds a warning; the check still runs, and the output is altered
		// later in processCheckInfo and processSaveShp.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, MENU_NAME + " - ライセンスが設定されていません");
			//続行
		}
		// The counters are cleared in finally so that an exception inside the check cannot carry
		// stale counts into the next run.
		try {
			process02(infoChecked, infoConfirm, rect3dEnclosed);
		} finally {
			countSkip = 0;
			countIntersectedBuilding = 0;
		}
	}

	/**
	 *実処理
	 *@param infoChecked 処理対象のCityGML Building
	 *@param infoConfirm Building範囲の交差
	 *@param rect3dEnclosed 処理対象の範囲
	 */
	private void process02(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d rect3dEnclosed) {
		// The dialog writes its settings into the report before any file is read, so the log shows
		// the options a run used.
		cityGmlCheckBuilding2Dialog.processReport(landReport);

		// In single-file mode each input problem is shown as a warning dialog. In folder mode an
		// empty path returns silently and a missing folder goes only to the report.
		if (cityGmlCheckBuilding2Dialog.isFileOrFolderFile()) {
			String open = cityGmlCheckBuilding2Dialog.getOpenGml();
			if (open == null || open.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File file = new File(open);
			if (!file.exists()) {
				appMediator.showWarningDialog("ファイル[" + open + "]がありません");
				return;
			}
			if (!file.isFile()) {
				appMediator.showWarningDialog("ファイル[" + open + "]はファイルではありません");
				return;
			}
			// The file name becomes the progress text while the check runs.
			measureString0 = file.getName();
			File[] openGmlFileArray = new File[1];
			openGmlFileArray[0] = file;
			process03(openGmlFileArray, infoChecked, infoConfirm, rect3dEnclosed);
		} else {
			// Folder mode: GMLFileUtil.listupGmlFiles collects the GML files, and a null result
			// ends the check with nothing done.
			String open = cityGmlCheckBuilding2Dialog.getOpenGml();
			if (open == null || open.length() == 0) {
				return;
			}
			File folder = new File(open);
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "がありません");
				return;
			}
			File[] openGmlFileArray = GMLFileUtil.listupGmlFiles(folder, landReport);
			if (openGmlFileArray == null) {
				return;
			}
			process03(openGmlFileArray, infoChecked, infoConfirm, rect3dEnclosed);
		}
		// countSkip is read here, after process03 has finished and before process01 clears it, so
		// the report gives the total from every LOD pass.
		boolean chkDistanceFromTriangleEdge = cityGmlCheckBuilding2Dialog.isDistanceFromTriangleEdge();
		double distanceFromTriangleEdge = (chkDistanceFromTriangleEdge
			? cityGmlCheckBuilding2Dialog.getDistanceFromTriangleEdge() : 0.0);
		if (chkDistanceFromTriangleEdge) {
			landReport.report(Reportable.REPORT,
				"交線と三角形の辺との距離（メートル）=" + distanceFromTriangleEdge + "で除外した交線の数=" + Fmt.insertComma(countSkip));
		}
	}

	/**
	 *実処理
	 *@param openGmlFileArray gmlファイル
	 *@param infoChecked 処理対象のCityGML Building
	 *@param infoConfirm Building範囲の交差
	 *@param rect3dEnclosed 処理対象の範囲
	 */
	private void process03(File[] openGmlFileArray, CheckInfo infoChecked, CheckInfo infoConfirm,
		Rect3d rect3dEnclosed) {
		// Both counters start from zero because the LOD1 and LOD2 passes below add to the same
		// totals.
		countIntersectedBuilding = 0;
		countSkip = 0;
		ArrayList<DataSetIntersection> arrayListIntersection = new ArrayList<>();

		Rect3d rect3dSearch = new Rect3d();

		// Each selected LOD is its own pass with its own tag name, so a LOD1 solid is never tested
		// against a LOD2 solid. Both passes add to the same intersection list and the same search
		// box.
		boolean chkLod1 = cityGmlCheckBuilding2Dialog.isPatternTargetLod1();
		boolean chkLod2 = cityGmlCheckBuilding2Dialog.isPatternTargetLod2();

		if (chkLod1) {
			String[] tagNameArray = {	"lod1Solid"};
			process04(openGmlFileArray, tagNameArray, arrayListIntersection, rect3dSearch, infoChecked, infoConfirm);
		}
		if (chkLod2) {
			String[] tagNameArray =
				{	"lod2Solid"};
			process04(openGmlFileArray, tagNameArray, arrayListIntersection, rect3dSearch, infoChecked, infoConfirm);
		}

		// With no intersections, the box around every building read is added as one checked entry,
		// if the box is valid, so the user can see which area was covered.
		if (arrayListIntersection.isEmpty()) {
			landReport.report(Reportable.GOODNEWS, "BuildingのSolidの交差はありません");
			if(rect3dSearch.isValid()) {
				Polyline3d polyline3dBoxChecked = rect3dSearch.createPolyline3dBox1();
				Point3d point3dCheckedMarker = rect3dSearch.createPoint3d();
				Polyline3d polyline3dCheckedText = polyline3dBoxChecked;//とりあえず矩形という形で良い
				infoChecked.addInfo(1,"参照したBuilding全体の範囲",polyline3dBoxChecked,point3dCheckedMarker, polyline3dCheckedText);
			}
			return;
		}
		// The list is copied into a typed array for the count reports and for the two output
		// steps.
		Object[] objectArrayIntersection = arrayListIntersection.toArray();
		DataSetIntersection[] dataSetIntersection = new DataSetIntersection[objectArrayIntersection.length];
		System.arraycopy(objectArrayIntersection, 0, dataSetIntersection, 0, objectArrayIntersection.length);
		landReport.report(Reportable.WARNING, "交差するBuildingの組数=" + Fmt.insertComma(countIntersectedBuilding));
		landReport.report(Reportable.WARNING, "交差するSurfaceの組数=" + Fmt.insertComma(dataSetIntersection.length));
		appMediator.showReportLastRow();

		// The shapefile is written before processCheckInfo runs; both start from the same
		// DataSetIntersection array.
		processSaveShp(openGmlFileArray, dataSetIntersection);

		processCheckInfo(dataSetIntersection, infoChecked, infoConfirm);
	}

	/**
	 * Reads every file once for the given tag names and keeps each building that yields polygons.
	 * A cancel stops the pass before any intersection test, and an empty result also stops here,
	 * so process05 only ever sees a non-empty array.
	 */
	private void process04(File[] openGmlFileArray, String[] tagNameArray, ArrayList<DataSetIntersection>
		arrayListIntersection, Rect3d rect3dSearch, CheckInfo infoChecked, CheckInfo infoConfirm) {

		//ログ
		int kei = cityGmlCheckBuilding2Dialog.getCoordSystemNumber();
		// The coordinate system number comes from the dialog and is passed on when each GML file
		// is parsed.
		landReport.report(Reportable.REPORT, "参照する要素...");
		for (int ii = 0; ii < tagNameArray.length; ii++) {
			landReport.report(Reportable.REPORT, " " + tagNameArray[ii]);
		}
		// The option passed to getPolygonOutsideBuilding is always null in this pass.
		String option = null;

		int fileNum = openGmlFileArray.length;
		ArrayList<DataSetBuilding> dataSetBuildingArrayList = new ArrayList<>();
		int numCityGmlBuilding = 0;
		int countGmlBuilding = 0;
		int countPolygonOutside = 0;
		// Progress here counts files. process05 later switches it to count buildings.
		measureCountAll = fileNum;
		for (int ii = 0; ii < fileNum; ii++) {
			measureCountCurrent = ii;
			measureString0 = "リード " + (ii + 1) + " / " + fileNum + " " + openGmlFileArray[ii].getName();
			// A file that cannot be parsed, or that has no Building, is skipped and the loop moves
			// to the next file.
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(openGmlFileArray[ii], kei, landReport);
			if (cityGmlFile == null) {
				continue;
			}
			CityGmlBuilding[] cityGmlBuildingArray = cityGmlFile.getCityGmlBuilding();
			if (cityGmlBuildingArray == null) {
				continue;
			}
			numCityGmlBuilding += cityGmlBuildingArray.length;
			for (int jj = 0; jj < cityGmlBuildingArray.length; jj++) {
				// Only buildings whose polygons for the tag names come back non-null become
				// DataSetBuilding entries. numCityGmlBuilding counts every building, so the two
				// totals reported below can differ.
				PolygonOutside[] polygonOutsideArray =
					cityGmlFile.getPolygonOutsideBuilding(cityGmlBuildingArray[jj], tagNameArray, option, null);
				if (polygonOutsideArray != null) {
					DataSetBuilding setBuilding = new DataSetBuilding(openGmlFileArray[ii], cityGmlBuildingArray[jj], polygonOutsideArray);
					dataSetBuildingArrayList.add(setBuilding);
					// The search box grows to cover every building kept, in every LOD pass,
					// because both passes share rect3dSearch.
					rect3dSearch.expand(PolygonOutsideUtil.getRect3d(polygonOutsideArray));
					countGmlBuilding++;
					countPolygonOutside += polygonOutsideArray.length;
				}
			}
			// The cancel flag is checked only between files, so the file being read always
			// finishes first.
			if (measureCanceled) {
				return;
			}
		}

		landReport.report(Reportable.REPORT, "要素Buildingの総数 = " + Fmt.insertComma(numCityGmlBuilding));
		landReport.report(Reportable.REPORT, "要素Buildingのチェック対象のSolidの総数 = " + Fmt.insertComma(countGmlBuilding));
		landReport.report(Reportable.REPORT, "要素Buildingのチェック対象のポリゴンの総数 = " + Fmt.insertComma(countPolygonOutside));
		// With no usable solid in this LOD, the pass ends after a warning, and any intersections
		// from the other pass are kept.
		if (dataSetBuildingArrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, "参照したgmlのBuildingに参照する要素が含まれていません");
			return;
		}

		appMediator.showReportLastRow();

		// Copies the list into an array so process05 can index buildings by position.
		Object[] objectArray = dataSetBuildingArrayList.toArray();
		DataSetBuilding[] dataSetBuilding = new DataSetBuilding[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetBuilding, 0, objectArray.length);

		process05(dataSetBuilding, arrayListIntersection, infoChecked, infoConfirm);
	}

	/**
	 * Indexes the 2D footprint box of each building in a RectChecker, then queries it once per
	 * building to find candidate neighbours. Only buildings whose boxes overlap reach the triangle
	 * test.
	 */
	private void process05(DataSetBuilding[] dataSetBuilding, ArrayList<DataSetIntersection> arrayListIntersection,
		CheckInfo infoChecked, CheckInfo infoConfirm) {
		Chk.wrt("CityGmlCheckBuilding2Action::process05 dataSetBuilding.length = " + Fmt.insertComma(dataSetBuilding.length));

		//矩形で絞る
		Rect2d rect2dBuilding = new Rect2d();
		// The index covers the union of all footprints in XY; z is ignored at this stage.
		for (int ii = 0; ii < dataSetBuilding.length; ii++) {
			rect2dBuilding.expand(dataSetBuilding[ii].getRect3d());
		}

		//インデックスをつくる
		RectChecker rectChecker = new RectChecker(rect2dBuilding, dataSetBuilding.length);
		for (int ii = 0; ii < dataSetBuilding.length; ii++) {
			Rect3d rect3dBuilding = dataSetBuilding[ii].getRect3d();
			rectChecker.addRect(rect3dBuilding.minX,rect3dBuilding.minY,rect3dBuilding.maxX,rect3dBuilding.maxY,dataSetBuilding[ii]);
		}

		//すべてのBuildingに対して範囲チェック
		HashSet<String> hashSet = new HashSet<>();
		// One progress step per building; there is no cancel check inside this loop.
		measureCountAll = dataSetBuilding.length;
		for (int ii = 0; ii < dataSetBuilding.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = "チェック " + (ii + 1) + " / " + Fmt.insertComma(dataSetBuilding.length);
			process06(dataSetBuilding[ii], rectChecker, hashSet, arrayListIntersection, infoChecked, infoConfirm);
		}
	}

	/**
	 * Finds the buildings whose index boxes overlap this building's box and sends each new
	 * unordered pair to process07 exactly once. The shared hashSet remembers pairs that were
	 * already tested.
	 */
	private void process06(DataSetBuilding dataSetBuilding, RectChecker rectChecker, HashSet<String> hashSet,
		ArrayList<DataSetIntersection> arrayListIntersection, CheckInfo infoChecked, CheckInfo infoConfirm) {
		Rect3d rect3dBuilding0 = dataSetBuilding.getRect3d();
		Rect2s[] rect2sTargets = rectChecker.getRect2sByRectangle(rect3dBuilding0.minX,rect3dBuilding0.minY,rect3dBuilding0.maxX,rect3dBuilding0.maxY);
		// The query uses the building's own box, so a single hit is taken to be the building
		// itself and nothing is left to compare.
		if (rect2sTargets.length == 1) {//自分だけ
			return;
		}
		// The hash string comes from the instance's hashCode, so it tells apart the
		// DataSetBuilding objects rather than their content.
		String hash0 = dataSetBuilding.getHashString();
		for (int ii = 0; ii < rect2sTargets.length; ii++) {
			DataSetBuilding tgt = (DataSetBuilding)(rect2sTargets[ii].getSource());
			if (tgt == dataSetBuilding) {
				continue;
			}
			String hashTgt = tgt.getHashString();

			// Both orders of the pair are added. Example: A with "123" and B with "456" store
			// "123_456" and "456_123", so when B's turn comes A is skipped.
			String hashChk0 = hash0 + "_" + hashTgt;
			String hashChk1 = hashTgt + "_" + hash0;

			if (hashSet.contains(hashChk0) || hashSet.contains(hashChk1)) {
				continue;
			}
			hashSet.add(hashChk0);
			hashSet.add(hashChk1);

			process07(dataSetBuilding, tgt, arrayListIntersection, infoChecked, infoConfirm);
		}
	}

	/**
	 * Compares every polygon of one building with every polygon of the other. It counts the
	 * building pair once in countIntersectedBuilding, no matter how many polygon pairs cross.
	 */
	private void process07(DataSetBuilding dataSetBuilding0, DataSetBuilding dataSetBuilding1,
		ArrayList<DataSetIntersection> arrayListIntersection, CheckInfo infoChecked, CheckInfo infoConfirm) {
		TriPoint[][] triPointArray0 = dataSetBuilding0.getTriPoint();
		if (triPointArray0 == null) {
			return;
		}
		TriPoint[][] triPointArray1 = dataSetBuilding1.getTriPoint();
		if (triPointArray1 == null) {
			return;
		}
		// Null or empty triangle lists, from polygons that gave no triangles, are skipped instead
		// of being tested.
		boolean intersected = false;
		for (int ii = 0; ii < triPointArray0.length; ii++) {
			if (triPointArray0[ii] == null || triPointArray0[ii].length == 0) {
				continue;
			}
			for (int jj = 0; jj < triPointArray1.length; jj++) {
				if (triPointArray1[jj] == null || triPointArray1[jj].length == 0) {
					continue;
				}
				boolean intersected2 = process08(dataSetBuilding0, dataSetBuilding1, ii, jj, triPointArray0[ii], triPointArray1[jj], arrayListIntersection, infoChecked, infoConfirm);
				if (intersected2) {
					intersected = true;
				}
			}
		}
		// One increment per building pair, however many polygon pairs crossed. The per-polygon
		// results are already in arrayListIntersection.
		if (intersected) {
			countIntersectedBuilding++;
		}
	}

	/**
	 * Tests each triangle of one polygon against each triangle of the other. At most one
	 * DataSetIntersection is made per polygon pair, holding every crossing segment found. It
	 * returns true only if at least one segment survives the filters.
	 */
	private boolean process08(DataSetBuilding dataSetBuilding0, DataSetBuilding dataSetBuilding1, int polygonIndex0, int polygonIndex1, TriPoint[] triPoint0, TriPoint[] triPoint1, ArrayList<DataSetIntersection> arrayListIntersection, CheckInfo infoChecked, CheckInfo infoConfirm) {
		// The dialog settings are read again on every call. With the edge-distance option off, the
		// distance stays 0.0 and is not used.
		double facingAngle = cityGmlCheckBuilding2Dialog.getFacingAngleDegree();
		boolean chkDistanceFromTriangleEdge = cityGmlCheckBuilding2Dialog.isDistanceFromTriangleEdge();
		double distanceFromTriangleEdge = (chkDistanceFromTriangleEdge ? cityGmlCheckBuilding2Dialog.getDistanceFromTriangleEdge() : 0.0);

		//複数ある可能性もある
		DataSetIntersection dataSetIntersection = null;
		Point3d point3dIntersection0 = new Point3d();
		Point3d point3dIntersection1 = new Point3d();
		Vector3d vector0 = new Vector3d();
		Vector3d vector1 = new Vector3d();
		for (int ii = 0; ii < triPoint0.length; ii++) {
			boolean getVec0 = triPoint0[ii].getNormalVector(vector0);
			if (!getVec0) {
				ErrorLog.println("CityGmlCheckBuilding2Action::process08 cannot get normal ii=" + ii);
				continue;
			}
			for (int jj = 0; jj < triPoint1.length; jj++) {
				boolean getVec1 = triPoint1[jj].getNormalVector(vector1);
				if (!getVec1) {
					ErrorLog.println("CityGmlCheckBuilding2Action::process08 cannot get normal jj=" + jj);
					continue;
				}
				//法線のなす角
				double degree = Math.toDegrees(vector0.angle(vector1));//0-180
				// Normals whose angle is at or above the threshold count as merely touching.
				// Example: with a threshold of 90, two walls back to back have normals 180 degrees
				// apart and are skipped, while normals 30 degrees apart go on to the intersection
				// test.
				if (degree >= facingAngle) {
					//乗っているだけ
					continue;
				}
				// On success the two points are the ends of the crossing segment between the two
				// triangles.
				boolean intersection = TriPointUtil.getTriangleTriangleIntersection(triPoint0[ii], triPoint1[jj], false, point3dIntersection0, point3dIntersection1);
				if (intersection) {
					//くっついているだけ
					if (Geom3d.isSame(point3dIntersection0.x,point3dIntersection0.y,point3dIntersection0.z,point3dIntersection1.x,point3dIntersection1.y,point3dIntersection1.z)) {
						// A segment that collapses to one point means the triangles only touch at
						// a point, so it is not counted.
						continue;
					}
					//重なっているだけ、に近いのでスキップする
					boolean sameEdge = triPoint0[ii].isOnSameEdge(point3dIntersection0.x,point3dIntersection0.y,point3dIntersection0.z,point3dIntersection1.x,point3dIntersection1.y,point3dIntersection1.z, true);
					// A segment lying on an edge of either triangle is treated as surfaces
					// overlapping, not crossing.
					if (sameEdge) {
						continue;
					}
					sameEdge = triPoint1[jj].isOnSameEdge(point3dIntersection0.x,point3dIntersection0.y,point3dIntersection0.z,point3dIntersection1.x,point3dIntersection1.y,point3dIntersection1.z, true);
					if (sameEdge) {
						continue;
					}

					// The optional tolerance drops segments within the set distance of a triangle
					// edge. These are counted in countSkip and reported by process02.
					if (chkDistanceFromTriangleEdge) {
						sameEdge = triPoint0[ii].isOnSameEdge(point3dIntersection0.x,point3dIntersection0.y,point3dIntersection0.z,point3dIntersection1.x,point3dIntersection1.y,point3dIntersection1.z, distanceFromTriangleEdge);
						if (sameEdge) {
							countSkip++;
							continue;
						}
						sameEdge = triPoint1[jj].isOnSameEdge(point3dIntersection0.x,point3dIntersection0.y,point3dIntersection0.z,point3dIntersection1.x,point3dIntersection1.y,point3dIntersection1.z, distanceFromTriangleEdge);
						if (sameEdge) {
							countSkip++;
							continue;
						}
					}

					// The DataSetIntersection is created lazily on the first accepted segment, so
					// a polygon pair with no accepted segment leaves nothing behind.
					if (dataSetIntersection == null) {
						dataSetIntersection = new DataSetIntersection(dataSetBuilding0, dataSetBuilding1, polygonIndex0, polygonIndex1);
					}
					// Each accepted segment is stored as a two-point polyline.
					// DataSetIntersection.getPolyline3d joins these segments later.
					Polyline3d polyline3d = new Polyline3d(2);
					polyline3d.add(point3dIntersection0);
					polyline3d.add(point3dIntersection1);
					dataSetIntersection.addPolyline3d(polyline3d);
				}
			}
		}
		// Only a polygon pair with at least one segment is added to the shared list.
		if (dataSetIntersection != null) {
			arrayListIntersection.add(dataSetIntersection);
			return true;
		}
		return false;
	}

	/**
	 * Turns each intersection into checked entries and confirm entries. The two counters rise
	 * together, so intersection number n gets number n in both lists.
	 */
	private void processCheckInfo(DataSetIntersection[] dataSetIntersection, CheckInfo infoChecked, CheckInfo infoConfirm) {
		// The numbering restarts at zero on every run, before the first entry is added.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int ii = 0; ii < dataSetIntersection.length; ii++) {
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[ii].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[ii].getDataSetBuilding1();
			CityGmlBuilding cityGmlBuilding0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding cityGmlBuilding1 = dataSetBuilding1.getCityGmlBuilding();
			String id0 = cityGmlBuilding0.getGmlId();
			String id1 = cityGmlBuilding1.getGmlId();
			String name0 = cityGmlBuilding0.getGmlName();
			String name1 = cityGmlBuilding1.getGmlName();

			//チェック対象
			consecutiveChecked++;

			PolygonOutside[] polygonOutside0 = dataSetBuilding0.getPolygonOutside();
			PolygonOutside[] polygonOutside1 = dataSetBuilding1.getPolygonOutside();
			//create check info
			String type0 = "Building";
			String type1 = "Building";
			String att0 = type0 + " " + dataSetBuilding0.getFileOpenGml().getName();
			String att1 = type1 + " " + dataSetBuilding1.getFileOpenGml().getName();
			if (id0 != null) {
				att0 += " ID=[" + id0 + "]";
			}
			if (name0 != null) {
				att0 += " name=[" + name0 + "]";
			}
			if (id1 != null) {
				att1 += " ID=[" + id1 + "]";
			}
			if (name1 != null) {
				att1 += " name=[" + name1 + "]";
			}
			int index0 = dataSetIntersection[ii].getIndex0();
			int index1 = dataSetIntersection[ii].getIndex1();
			// Both polygons of the pair are added under the same checked number, so they show as
			// one group.
			PolygonOutsideUtil.processToCheckInfo(polygonOutside0[index0], consecutiveChecked, att0, infoChecked);
			PolygonOutsideUtil.processToCheckInfo(polygonOutside1[index1], consecutiveChecked, att1, infoChecked);

			//確認対象
			consecutiveConfirm++;

			//交差
			Polyline3d[] polyline3d = dataSetIntersection[ii].getPolyline3d();
			// getPolyline3d joins the segments again on each call. There is one confirm entry per
			// joined line, all sharing the pair's number.
			for (int jj = 0; jj < polyline3d.length; jj++) {
				// The clone gives infoConfirm its own polyline, separate from the stored segments.
				Polyline3d polyline3d2 = (Polyline3d)polyline3d[jj].clone();

				Rect3d rect3d = new Rect3d();
				rect3d.expand(polyline3d2);
				Point3d point3dMarker = rect3d.createPoint3d(); //代表点

				String attConfirm = "交差";
				attConfirm += " " + dataSetBuilding0.getFileOpenGml().getName();
				if (id0 != null) {
					attConfirm += " ID=[" + id0 + "]";
				}
				if (name0 != null) {
					attConfirm += " name=[" + name0 + "]";
				}
				attConfirm += " " + dataSetBuilding1.getFileOpenGml().getName();
				if (id1 != null) {
					// Without a license, the second building's ID is shown as "***". All other
					// text in the entry stays as is.
					attConfirm += " ID=[" + (hasLicense ? id1 : "***") + "]";
				}
				if (name1 != null) {
					attConfirm += " name=[" + name1 + "]";
				}
				// The last argument passes the license state on to infoConfirm along with the
				// entry.
				infoConfirm.addInfo(consecutiveConfirm, attConfirm, polyline3d2, point3dMarker, polyline3d2, hasLicense);
			}
		}
	}

	/**
	 * Writes one shapefile record per intersecting polygon pair. The record holds both file names,
	 * both building IDs and both polygon IDs as text fields, and each joined crossing line becomes
	 * one polyline part. An empty save path means no shapefile.
	 */
	private void processSaveShp(File[] openGmlFileArray, DataSetIntersection[] dataSetIntersection) {
		//交線の出力
		String save = cityGmlCheckBuilding2Dialog.getSaveShp();
		if (save == null || save.length() == 0) {
			return;
		}
		// The ".shp" extension is added when the name does not already end with it.
		if (!StringUtil.isSameExtension(save, "shp")) {
			save += ".shp";
		}

		File fileSave = new File(save);
		int coordSystemNumber = cityGmlCheckBuilding2Dialog.getCoordSystemNumber();
		boolean saveXyOrBl_bl = cityGmlCheckBuilding2Dialog.isSaveXyOrBl_bl();
		boolean saveXyOrBl_xy = cityGmlCheckBuilding2Dialog.isSaveXyOrBl_xy();
		boolean save2DOr3D_2D = cityGmlCheckBuilding2Dialog.isSave2DOr3D_2D();
		// Only the 2D flag decides the shape type below; this call's result is not used.
		cityGmlCheckBuilding2Dialog.isSave2DOr3D_3D();

		//長さの確認
		int fieldLengthMaxFile = 1;
		// Field widths start at 1 and grow to the longest value. File width covers every input
		// file, not just the files in an intersection. Example: "a.gml" and "bldg_x.gml" give a
		// width of 10.
		for (int ii = 0; ii < openGmlFileArray.length; ii++) {
			String name = openGmlFileArray[ii].getName();
			if (name.length() > fieldLengthMaxFile) {
				fieldLengthMaxFile = name.length();
			}
		}
		// Building ID widths take the longer of both buildings' IDs in every intersection, and
		// polygon ID widths do the same. Null IDs do not change the width.
		int fieldLengthMaxBuildingID = 1;
		int fieldLengthMaxPolygonID = 1;
		for (int ii = 0; ii < dataSetIntersection.length; ii++) {
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[ii].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[ii].getDataSetBuilding1();
			CityGmlBuilding cityGmlBuilding0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding cityGmlBuilding1 = dataSetBuilding1.getCityGmlBuilding();
			String id0 = cityGmlBuilding0.getGmlId();
			String id1 = cityGmlBuilding1.getGmlId();

			if (id0 != null) {
				int v = id0.length();
				if (v > fieldLengthMaxBuildingID) {
					fieldLengthMaxBuildingID = v;
				}
			}
			if (id1 != null) {
				int v = id1.length();
				if (v > fieldLengthMaxBuildingID) {
					fieldLengthMaxBuildingID = v;
				}
			}
			String idPolygon0 = dataSetIntersection[ii].getPolygonID0();
			String idPolygon1 = dataSetIntersection[ii].getPolygonID1();
			if (idPolygon0 != null) {
				int v = idPolygon0.length();
				if (v > fieldLengthMaxPolygonID) {
					fieldLengthMaxPolygonID = v;
				}
			}
			if (idPolygon1 != null) {
				int v = idPolygon1.length();
				if (v > fieldLengthMaxPolygonID) {
					fieldLengthMaxPolygonID = v;
				}
			}
		}
		// Six character fields in a fixed order; fieldDigit stays all zero because no field is
		// numeric.
		String[] fieldName = new String[6];
		char[] fieldType = new char[6];
		int[] fieldLength = new int[6];
		int[] fieldDigit = new int[6];
		int[] extraIntegerArray = null;
		int[] extraListIndexArray = null;

		int f = 0;
		fieldName[f] = FIELD_NAME_FILE_1;
		fieldType[f] = 'C';
		fieldLength[f] = fieldLengthMaxFile;
		f++;
		fieldName[f] = FIELD_NAME_FILE_2;
		fieldType[f] = 'C';
		fieldLength[f] = fieldLengthMaxFile;
		f++;
		fieldName[f] = FIELD_NAME_BUILDING_1;
		fieldType[f] = 'C';
		fieldLength[f] = fieldLengthMaxBuildingID;
		f++;
		fieldName[f] = FIELD_NAME_BUILDING_2;
		fieldType[f] = 'C';
		fieldLength[f] = fieldLengthMaxBuildingID;
		f++;
		fieldName[f] = FIELD_NAME_POLYGON_1;
		fieldType[f] = 'C';
		fieldLength[f] = fieldLengthMaxPolygonID;
		f++;
		fieldName[f] = FIELD_NAME_POLYGON_2;
		fieldType[f] = 'C';
		fieldLength[f] = fieldLengthMaxPolygonID;
		f++;

		// The shapefile standard codes 3 and 13 are the polyline types without and with Z, chosen
		// by the 2D/3D setting.
		int shapeType = (save2DOr3D_2D ? 3 : 13);
		SHPData shpData = new SHPData(shapeType, fileSave.getName(), fileSave.getAbsolutePath(), fieldName, fieldType,
			fieldLength, fieldDigit, extraIntegerArray, extraListIndexArray, landReport);
		// setEditable is called before any record is created or added.
		shpData.setEditable();

		// The loop runs over the same intersections in the same order as the width pass, so every
		// value fits the field widths measured above.
		for (int ii = 0; ii < dataSetIntersection.length; ii++) {
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[ii].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[ii].getDataSetBuilding1();
			File fileOpenGml0 = dataSetBuilding0.getFileOpenGml();
			File fileOpenGml1 = dataSetBuilding1.getFileOpenGml();
			CityGmlBuilding cityGmlBuilding0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding cityGmlBuilding1 = dataSetBuilding1.getCityGmlBuilding();
			String id0 = cityGmlBuilding0.getGmlId();
			String id1 = cityGmlBuilding1.getGmlId();

			String idPolygon0 = dataSetIntersection[ii].getPolygonID0();
			String idPolygon1 = dataSetIntersection[ii].getPolygonID1();
			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeString(FIELD_NAME_FILE_1, fileOpenGml0.getName());
			shpRecord.setAttributeString(FIELD_NAME_FILE_2, fileOpenGml1.getName());
			shpRecord.setAttributeString(FIELD_NAME_BUILDING_1, id0);
			shpRecord.setAttributeString(FIELD_NAME_BUILDING_2, id1);
			// A null polygon ID leaves that field unset, which is the null case named in the field
			// comments.
			if (idPolygon0 != null) {
				shpRecord.setAttributeString(FIELD_NAME_POLYGON_1, idPolygon0);
			}
			if (idPolygon1 != null) {
				shpRecord.setAttributeString(FIELD_NAME_POLYGON_2, idPolygon1);
			}

			Polyline3d[] polyline3dArray = dataSetIntersection[ii].getPolyline3d();
			for (int jj = 0; jj < polyline3dArray.length; jj++) {
				// Each line is cloned before the optional transform to BL, so the stored XY
				// segments that processCheckInfo uses next are left unchanged.
				Polyline3d polyline3d = (Polyline3d)polyline3dArray[jj].clone();
				if (saveXyOrBl_bl) {
					polyline3d.transformToBL(coordSystemNumber);
				}
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
				shpRecord.addElement(shpPolyline);
			}
			shpData.addRecord(shpRecord);
		}

		// The file is written only when at least one live record exists. Without a license,
		// markOfTest is passed as true to the writer.
		int numRecord = shpData.getRecordCountAlive();
		if (numRecord > 0) {
			boolean markOfTest = !hasLicense;
			boolean success = SHPWriteUtil.writeShpFile(shpData, fileSave, landReport, "レコード数=" + Fmt.insertComma(numRecord), markOfTest);
			if (success) {
				//.prjファイルの出力
				if (saveXyOrBl_xy) {//平面直角座標
					 // The .prj file is written only after the shapefile writes successfully. It
					 // uses the plane coordinate system number for XY output and JGD2011 for BL
					 // output.
					 PRJWriter.writePrjFile(fileSave.getAbsolutePath(), coordSystemNumber, landReport);
				}else{
					PRJWriter.writePrjFileJgd2011(fileSave.getAbsolutePath(), landReport);
				}
			}
		}
	}

	/**
	 *Building組み合わせ
	 */
	private class DataSetIntersection {
		//インスタンス変数群
		private DataSetBuilding dataSetBuilding0;
		/**
		 * The two buildings of one crossing polygon pair; index0 and index1 select the polygon in
		 * each building's PolygonOutside array.
		 */
		private DataSetBuilding dataSetBuilding1;
		private int index0;
		private int index1;
		/**
		 * Holds the raw two-point segments from process08, in the order they were found.
		 */
		private ArrayList<Polyline3d> arrayListPolyline3d = new ArrayList<>();

		/**
		 *コンストラクタ
		 *@param dataSetBuilding0 dataSetBuilding
		 *@param dataSetBuilding1 dataSetBuilding
		 *@param index0 dataSetBuilding0のポリゴンの配列のインデックス
		 *@param index1 dataSetBuilding1のポリゴンの配列のインデックス
		 */
		DataSetIntersection(DataSetBuilding dataSetBuilding0, DataSetBuilding dataSetBuilding1, int index0,
			int index1) {
			// Built lazily in process08 for the first segment found between polygon index0 of
			// building 0 and polygon index1 of building 1.
			this.dataSetBuilding0 = dataSetBuilding0;
			this.dataSetBuilding1 = dataSetBuilding1;
			this.index0 = index0;
			this.index1 = index1;
		}

		/**
		 *dataSetBuilding0
		 *@return dataSetBuilding0
		 */
		DataSetBuilding getDataSetBuilding0() {
			return dataSetBuilding0;
		}

		/**
		 *dataSetBuilding1
		 *@return dataSetBuilding1
		 */
		DataSetBuilding getDataSetBuilding1() {
			return dataSetBuilding1;
		}

		/**
		 *交線追加
		 *@param polyline3d 交線
		 */
		void addPolyline3d(Polyline3d polyline3d) {
			// Segments are only appended; none is removed or merged here.
			arrayListPolyline3d.add(polyline3d);
		}

		/**
		 *交線取得
		 *縦方向につないで返す
		 *@return 交線
		 */
		Polyline3d[] getPolyline3d() {
			// Returns null when no segment was added. process08 only stores this object after
			// adding one, so stored instances always have segments.
			if (arrayListPolyline3d.isEmpty()) {
				ErrorLog.println("CityGmlCheckBuilding2Action::DataSetIntersection::getPolyline3d arrayListPolyline3d is empty");
				return null;
			}

			// The list is copied into an array and passed to
			// Polyline3dUtil.getConnectPolyline3dVertical, which joins the segments. The result is
			// rebuilt on every call.
			Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy(arrayListPolyline3d);
			//縦方向に交線をつなぐ
			polyline3dArray = Polyline3dUtil.getConnectPolyline3dVertical(polyline3dArray, true);
			return polyline3dArray;
		}

		/**
		 *index0
		 *@return index0
		 */
		int getIndex0() {
			return index0;
		}

		/**
		 *index1
		 *@return index1
		 */
		int getIndex1() {
			return index1;
		}

		/**
		 *@return gml_id_Polygon
		 */
		String getPolygonID0() {
			// The polygon ID comes from the temporary object attached to the polygon. Anything
			// other than a CityGmlDataSet, or null, gives null, and the shapefile field is then
			// left unset.
			Object tempObj = dataSetBuilding0.getPolygonOutside()[index0].getTemporary();
			if (tempObj == null) {
				return null;
			}
			if (!(tempObj instanceof CityGmlDataSet)) {
				Chk.wrt("CityGmlCheckBuilding2Action::DataSetIntersection::getPolygonID0 object is not CityGmlDataSet");
				return null;
			}
			CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)tempObj;
			return cityGmlDataSet.get_gml_id_Polygon();
		}

		/**
		 *@return gml_id_Polygon
		 */
		String getPolygonID1() {
			// Same lookup as getPolygonID0, applied to polygon index1 of building 1.
			Object tempObj = dataSetBuilding1.getPolygonOutside()[index1].getTemporary();
			if (tempObj == null) {
				return null;
			}
			if (!(tempObj instanceof CityGmlDataSet)) {
				Chk.wrt("CityGmlCheckBuilding2Action::DataSetIntersection::getPolygonID0 object is not CityGmlDataSet");
				return null;
			}
			CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)tempObj;
			return cityGmlDataSet.get_gml_id_Polygon();
		}

	}

	/**
	 *Building
	 *
	 */
	private class DataSetBuilding {

		//インスタンス変数群
		private File fileOpenGml;
		/**
		 * Keeps the source file, the building, its polygons for the current tag names, and their
		 * combined 3D box. The box is computed once here and used for the index and the queries.
		 */
		private CityGmlBuilding cityGmlBuilding;
		private PolygonOutside[] polygonOutside;
		private Rect3d rect3d;
		private String hashString;

		/**
		 * Filled on first use by getTriPoint and then reused. One building is usually compared
		 * with several neighbours.
		 */
		private TriPoint[][] triPoint = null;

		/**
		 *コンストラクタ
		 *@param fileOpenGml gmlファイル
		 *@param cityGmlBuilding cityGmlBuilding
		 *@param polygonOutside 参照する範囲
		 */
		DataSetBuilding(File fileOpenGml, CityGmlBuilding cityGmlBuilding, PolygonOutside[] polygonOutside) {
			this.fileOpenGml = fileOpenGml;
			this.cityGmlBuilding = cityGmlBuilding;
			this.polygonOutside = polygonOutside;
			// The box is computed once in the constructor; process05 and process06 both read this
			// cached box.
			rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
			// The hash string is fixed at construction, so pair keys in process06 stay the same
			// for every building's turn.
			hashString = Integer.toString(hashCode());
		}

		/**
		 *gmlファイル
		 *@return gmlファイル
		 */
		File getFileOpenGml() {
			return fileOpenGml;
		}

		/**
		 *cityGmlBuilding
		 *@return cityGmlBuilding
		 */
		CityGmlBuilding getCityGmlBuilding() {
			return cityGmlBuilding;
		}

		/**
		 *参照する範囲
		 *@return 参照する範囲
		 */
		PolygonOutside[] getPolygonOutside() {
			return polygonOutside;
		}

		/**
		 *範囲
		 *@return 範囲
		 */
		Rect3d getRect3d() {
			return rect3d;
		}

		/**
		 *このdataSetBuildingのハッシュ文字列
		 *@return ハッシュ文字列
		 */
		String getHashString() {
			return hashString;
		}

		/**
		 *TriPointを取得
		 *@return TriPointの配列
		 */
		TriPoint[][] getTriPoint() {
			// Each polygon is turned into triangles once, with one row per polygon in
			// polygonOutside order, so row ii matches polygon index ii in DataSetIntersection.
			if (triPoint == null) {
				triPoint = new TriPoint[polygonOutside.length][];
				for (int ii = 0; ii < polygonOutside.length; ii++) {
					triPoint[ii] = polygonOutside[ii].createVerticalTriPoint();
				}
			}
			return triPoint;
		}
	}
}
