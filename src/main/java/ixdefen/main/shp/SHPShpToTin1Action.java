/*
 * Builds a triangulated surface (TIN) from every shapefile the dialog points to and saves it in
 * one of four file formats. The dialog is set up first; process00 then runs process01 through
 * process03. process03 reads each file with process10 and picks its elevation source. It can build
 * a segment index from lines and polygons (process20) and a triangle mesh of the polygons
 * (process30) to drop points. It then triangulates with process40, optionally removing long-edged
 * triangles, and writes the result with process50. The dialog field and the inherited license,
 * report and cancel fields are shared by all steps, so the dialog must exist before process00
 * runs.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/*****************************************************************************
 * Shape→TINファイル作成1 シェープデータ等からTINを作成する。<BR>
 * CheckSegmentTile を使ってポリライン・ポリゴンの辺に近いポイントデータを排除する。
 *
 *****************************************************************************
 */
public class SHPShpToTin1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	// ---[ 処理名 ]-----------------------------------------------------------
	private static final String MENU_NAME = "\u30b7\u30a7\u30fc\u30d7\u304b\u3089TIN\u30d5\u30a1\u30a4\u30eb\u4f5c\u62101";
	// ---[ ダイアログ ]-------------------------------------------------------
	private SHPShpToTin1Dialog shpShpToTin1Dialog;

	/**
	 * コンストラクタ。
	 *
	 * @param isEnabled
	 *            true ならメニュー項目が enabled になる。
	 * @param appMediator
	 *            AppMediator
	 */
	public SHPShpToTin1Action(boolean isEnabled, AppMediator appMediator) {
		// Passes the fixed menu name and enabled state to the parent action, which holds the
		// mediator used for reporting and dialogs.
		super(MENU_NAME, isEnabled, appMediator);
	}

	/**
	 * ライセンスキーをチェックして、ご希望のライセンスキーがあれば true にする。
	 */
	private void processCheckLicense() {
		// Either check can grant the license; this method only sets the inherited flag to true and
		// never clears it.
		if (OptOpt.option_geo_labo_jp_20170831()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user is asked to confirm; declining ends the action before the
		// dialog is built.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog("\u30b7\u30a7\u30fc\u30d7\u304b\u3089TIN\u30d5\u30a1\u30a4\u30eb\u4f5c\u62101", "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3057\u304b\u4fdd\u5b58\u3057\u307e\u305b\u3093") == false) {
				return false;
			}
		}
		// The class name is used as the dialog's option key, so the dialog's stored settings are
		// tied to this action.
		String optionKeyString = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later calls reuse it and only
		// re-run initialize so the previous window size and position are kept.
		if (shpShpToTin1Dialog == null) {
			shpShpToTin1Dialog = new SHPShpToTin1Dialog("\u30b7\u30a7\u30fc\u30d7\u304b\u3089TIN\u30d5\u30a1\u30a4\u30eb\u4f5c\u62101", optionKeyString, null, appMediator);
			shpShpToTin1Dialog.initialize();
			shpShpToTin1Dialog.pack();
			shpShpToTin1Dialog.setLocationToCenter(landFrame);
		} else {
			shpShpToTin1Dialog.initialize();
		}
		// The dialog is shown and the result read right after, so showing it is expected to wait
		// until the user closes it.
		shpShpToTin1Dialog.setVisible(true);
		if (shpShpToTin1Dialog.isOK() == false) {
			return false;
		}
		return true; // OKならプロセスを続行
	}

	/**
	 * Prepares the dialog for a batch run from an ini file, with no license prompt and without
	 * showing the dialog, so later steps read their settings from that file.
	 */
	public void processDialogForBatch(File fileIni, Reportable report) {
		processCheckLicense();
		String optionKeyString = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpShpToTin1Dialog == null) {
			shpShpToTin1Dialog = new SHPShpToTin1Dialog("\u30b7\u30a7\u30fc\u30d7\u304b\u3089TIN\u30d5\u30a1\u30a4\u30eb\u4f5c\u62101",
					optionKeyString, fileIni, appMediator);
			shpShpToTin1Dialog.initialize();
			shpShpToTin1Dialog.pack();
			shpShpToTin1Dialog.setLocationToCenter(landFrame);
		} else {
			// A new dialog already receives the ini file through its constructor; a reused one
			// must be pointed at the new file before initialize reloads its values.
			shpShpToTin1Dialog.updateIni(true, fileIni);
			shpShpToTin1Dialog.initialize();
		}
	}

	/**
	 * 処理のスタート
	 *
	 * @param checkInfo1
	 *            左ファイルの管理情報
	 * @param checkInfo2
	 *            右ファイルの管理情報
	 * @param measureHistory
	 *            範囲
	 * @return プロセスが終了したら true を返す
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d measureHistory) {
		// Always returns true, even when process03 stopped early on cancel, no input or an empty
		// TIN.
		process01(checkInfo1, checkInfo2, measureHistory);
		return true;
	}

	// ---[ 処理 ]-------------------------------------------------------------
	/**
	 * process02() の前処理
	 *
	 * @param checkInfo1
	 *            左ファイルの管理情報
	 * @param checkInfo2
	 *            右ファイルの管理情報
	 * @param measureHistory
	 *            範囲
	 */
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d measureHistory) {
		// A missing license only adds a warning; processing still goes on, and the flag is later
		// passed to the writer as the no-license option.
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING,
					menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		process02(checkInfo1, checkInfo2, measureHistory);
	}

	/**
	 * process03() の前処理
	 *
	 * @param checkInfo1
	 *            左ファイルの管理情報
	 * @param checkInfo2
	 *            右ファイルの管理情報
	 * @param measureHistory
	 *            範囲
	 */
	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d measureHistory) {
		// Records the chosen filter settings in the report before any file is read.
		boolean isSkipPointNearPoly = shpShpToTin1Dialog
				.isSkipPointNearPoly();
		landReport.report(Reportable.REPORT,
				"\u30dd\u30ea\u30e9\u30a4\u30f3\u30fb\u30dd\u30ea\u30b4\u30f3\u306e\u7dda\u306b\u8fd1\u3044\u30dd\u30a4\u30f3\u30c8\u306f\u5bfe\u8c61\u5916 = "
						+ isSkipPointNearPoly);
		// The distance is reported only when the near-line filter is on; process40 reads it in any
		// case, but it has no effect there without a segment index.
		if (isSkipPointNearPoly) {
			double distHorizontal = shpShpToTin1Dialog.getSkipPointNearPoly();
			landReport.report(Reportable.REPORT,
					"\u30dd\u30ea\u30e9\u30a4\u30f3\u30fb\u30dd\u30ea\u30b4\u30f3\u306e\u7dda\u306b\u8fd1\u3044\u30dd\u30a4\u30f3\u30c8\u306f\u5bfe\u8c61\u5916\u3001\u6c34\u5e73\u8ddd\u96e2 = "
							+ distHorizontal);
		}
		boolean isSkipInsidePolygon = shpShpToTin1Dialog.isSkipInsidePolygon();
		landReport.report(Reportable.REPORT, "\u30dd\u30ea\u30b4\u30f3\u306e\u5185\u5074\u30dd\u30a4\u30f3\u30c8\u306f\u5bfe\u8c61\u5916 = " + isSkipInsidePolygon);
		process03(checkInfo1, checkInfo2, measureHistory);
	}

	/**
	 * 出力ファイル作成
	 *
	 * @param checkInfo1
	 *            左ファイルの管理情報
	 * @param checkInfo2
	 *            右ファイルの管理情報
	 * @param measureHistory
	 *            範囲
	 */
	private void process03(CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d measureHistory) {
		// Gets the list of shapefiles for the path chosen in the dialog; a null list ends the run
		// with nothing written.
		File[] files = SHPUtil.listupShpFiles(
				new File(shpShpToTin1Dialog.getOpenShp()), landReport);
		if (files == null) {
			return;
		}
		// Files that fail to load are left out, so the list can be shorter than the file count.
		ArrayList arrayList = new ArrayList(files.length);
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			// Sets the inherited measure fields before each file; for the third of ten files named
			// a.shp the label is "3 / 10 a.shp".
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			DataSet dataSet = process10(files[ii], checkInfo1);
			// A cancel seen after a file stops the loop, and the check after the loop leaves
			// without building anything.
			if (measureCanceled == true) {
				break;
			}
			if (dataSet != null) {
				arrayList.add(dataSet);
			}
			appMediator.showReportLastRow();
		}
		if (measureCanceled == true) {
			return;
		}
		// If no file loaded, the run stops with a warning and no TIN is built.
		if (arrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, "\u6709\u52b9\u306a\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// Copies the untyped list into a typed array, since toArray() without an argument gives
		// Object[].
		Object[] ojbArray = arrayList.toArray();
		DataSet[] dataSet = new DataSet[ojbArray.length];
		System.arraycopy(ojbArray, 0, dataSet, 0, ojbArray.length);
		Chk.wrt("SHPShpToTin1Action::process03 dataSet.length = " + dataSet.length);
		//
		// ---[ ポリライン・ポリゴンから処理 ]-----------------------------------------------
		//
		CheckSegmentTile checkSegmentTile = null;
		// The segment index is built only when the near-line filter is on; otherwise it stays null
		// and process40 skips that test.
		if (shpShpToTin1Dialog.isSkipPointNearPoly()) {
			checkSegmentTile = process20(dataSet, checkInfo1);
			Chk.wrt("SHPShpToTin1Action::process03 checkSegmentTile = " + checkSegmentTile);
		}
		if (measureCanceled == true) {
			return;
		}
		//
		// ---[ ポリゴンの内側ポイントは対象外 ]-----------------------------------------------
		//
		TriPointTile triPointTileFrame = null;
		// Like the segment index, the polygon mesh stays null unless its option is on, and
		// process40 then lets points inside polygons through.
		if (shpShpToTin1Dialog.isSkipInsidePolygon()) {
			triPointTileFrame = process30(dataSet, checkInfo1);
		}
		//
		// ---[ 三角リストを作成 ]--------------------------------------------
		//
		TriPointTile triPointTileResult = process40(dataSet, checkSegmentTile,
				triPointTileFrame, checkInfo1);
		Chk.wrt("SHPShpToTin1Action::process03 triPointTileResult = " + triPointTileResult);
		// process40 returns null when no TIN can be built; the run then ends only on cancel, and a
		// null result still reaches process50 if a save path was given.
		if (measureCanceled == true) {
			return;
		}
		//
		// ---[ トライポイントリストをファイルに保存 ]-------------------------------------
		//
		String saveTin = shpShpToTin1Dialog.getSaveTin();
		// An empty or missing save path means the TIN is built but nothing is written.
		if (saveTin == null || saveTin.length() <= 0) {
		} else {
			File fileSave = new File(saveTin);
			process50(triPointTileResult, fileSave, checkInfo1);
		}
	}

	/**
	 * シェープファイルを読み込み、標高値を設定する。
	 */
	private DataSet process10(File openShp, CheckInfo checkInfo1) {
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, openShp.getAbsolutePath());
		// A file that cannot be read returns null, so process03 skips it and goes on with the next
		// file.
		SHPData shpData = SHPReadAction.readShpFile(openShp, appMediator);
		if (shpData == null) {
			return null;
		}
		//
		// ---[ 標高 ]---------------------------------------------------------------
		//
		DBFData dbfData = shpData.getDbfData();
		String elevFieldName = null;
		// The dialog offers three elevation sources, tried in order: z values stored in the
		// shapefile, a named DBF field, or one constant for all vertices.
		if (shpShpToTin1Dialog.isElevIs3D()) {
			if (shpData.has3DElem()) {
				// SHPData内に標高あり
			} else {
				landReport.report(Reportable.WARNING, openShp.getAbsolutePath()
						+ "\u306f\u4e09\u6b21\u5143\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return null;
			}
		} else if (shpShpToTin1Dialog.isElevIsField()) {
			elevFieldName = shpShpToTin1Dialog.getElevFieldName();
			if (elevFieldName == null || elevFieldName.length() == 0) {
				landReport.report(Reportable.WARNING,
						"\u30c0\u30a4\u30a2\u30ed\u30b0\u3067\u6a19\u9ad8\u5024\u304c\u8a18\u9332\u3055\u308c\u3066\u3044\u308b\u30d5\u30a3\u30fc\u30eb\u30c9\u540d\u304c\u7a7a\u767d\u3067\u3059");
				return null;
			}
			// The field must be present in this file's DBF table; a missing field only drops this
			// file, not the whole run.
			if (!dbfData.hasFieldName(elevFieldName)) {
				landReport.report(Reportable.WARNING, openShp.getAbsolutePath()
						+ "\u306b\u306f\u30d5\u30a3\u30fc\u30eb\u30c9\u300c" + elevFieldName + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
				return null;
			}
			shpData.setZ(elevFieldName);
		} else if (shpShpToTin1Dialog.isElevationValue()) {
			double zz = shpShpToTin1Dialog.getElevationValue();
			shpData.setZ(zz);
		} else {
			// Reached only when no elevation option is selected; the file is dropped with an error
			// log entry.
			ErrorLog.println("SHPShpToTin1Action::process03 unknown 3D status");
			return null;
		}
		return new DataSet(openShp, shpData);
	}

	/**
	 * DataSet[] から CheckSegmentTile を作成する。
	 */
	private CheckSegmentTile process20(DataSet[] dataSet, CheckInfo checkInfo1) {
		// Only line and polygon data go into the index, so point files play no part in the
		// distance test.
		ArrayList arrayList = new ArrayList(dataSet.length);
		for (int ii = 0; ii < dataSet.length; ii++) {
			SHPData shpData = dataSet[ii].getShpData();
			if (shpData.isPoly()) {
				arrayList.add(shpData);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		// With no line or polygon file the method returns null before this, and process40 then
		// keeps every point.
		SHPData[] shpDataAarray = SHPDataUtil.systemArraycopy(arrayList);
		return SHPDataUtil.createCheckSegmentTile(shpDataAarray, landReport);
	}

	/**
	 * ポリゴンからTriPointTileを作成する。
	 */
	private TriPointTile process30(DataSet[] dataSet, CheckInfo checkInfo1) {
		ArrayList arrayList = new ArrayList(dataSet.length);
		for (int ii = 0; ii < dataSet.length; ii++) {
			SHPData shpData = dataSet[ii].getShpData();
			// Only polygons are used, as polylines have no inside for the inside-point test.
			if (shpData.isPolygon()) {
				arrayList.add(shpData);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		SHPData[] dataSetPoly = SHPDataUtil.systemArraycopy(arrayList);
		String fieldNameElevationValue = null;
		// The DBF elevation field is passed only when elevations come from a field; for the other
		// sources it stays null.
		if (shpShpToTin1Dialog.isElevIsField()) {
			fieldNameElevationValue = shpShpToTin1Dialog.getElevFieldName();
		}
		TriPointTile triPointTile = SHPTinUtil.createTriPointTile(dataSetPoly,
				fieldNameElevationValue, -1.0, landReport);
		if (triPointTile != null) {
			Chk.wrt("SHPShpToTin1Action::process30 triangle size = " + Fmt.insertComma(triPointTile.size()));
		}
		return triPointTile;
	}

	/**
	 * シェープデータからTINを作成する。
	 */
	private TriPointTile process40(DataSet[] dataSet,
			CheckSegmentTile checkSegmentTile, TriPointTile triPointTileFrame,
			CheckInfo checkInfo1) {
		// The distance is read even when the near-line filter is off; the null segment index keeps
		// it from being used then.
		double radDistance = shpShpToTin1Dialog.getSkipPointNearPoly();
		TINCreator tinCreator = null;
		// ---[ 点の数など ]-----------------------------------------------
		ArrayList segmentArrayList = new ArrayList();
		Rect2d rect2d = new Rect2d();
		int vertexCount = 0;
		// The first pass gathers the combined 2D bounds and total vertex count of all files to
		// size the TIN builder and result tile.
		for (int ii = 0; ii < dataSet.length; ii++) {
			SHPData shpData = dataSet[ii].getShpData();
			rect2d.expand(shpData.getRect2d());
			vertexCount += shpData.getVertexCount();
		}
		// The builder options are set here before any segment or point is added.
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		tinCreator = new TINCreator(rect2d, vertexCount * 2, tinCreateInfo);
		int countSkipPoint = 0;
		for (int ii = 0; ii < dataSet.length; ii++) {
			SHPData shpData = dataSet[ii].getShpData();
			if (shpData.isPoly()) {
				SHPPolyline[] shpPolyline = shpData.getPolylineArray();
				if (shpPolyline != null) {
					for (int yy = 0; yy < shpPolyline.length; yy++) {
						// pivot0 and pivot1 step together as a pair of neighbouring vertices; with
						// four vertices the segments are (0,1), (1,2) and (2,3), and xi always
						// equals pivot1.
						int pivot0 = 0;
						int pivot1 = 1;
						int count = shpPolyline[yy].getCount();
						// A polyline with fewer than two vertices has no segment and is skipped.
						if (count < 2) {
							continue;
						}
						double[] xx = shpPolyline[yy].getX();
						double[] yy_ = shpPolyline[yy].getY();
						double[] zz = shpPolyline[yy].getZ();
						// A segment whose either end has a z of -999 or less is not added, and the
						// loop moves on to the next pair.
						for (int xi = pivot1; xi < count; pivot1++, pivot0++, xi++) {
							// 標高が -999 以下の点は無効値として扱う
							if (zz[pivot0] <= -999.0 || zz[pivot1] <= -999.0) {
								continue;
							}
							tinCreator
									.addSegment(xx[pivot0], yy_[pivot0],
											zz[pivot0], xx[xi], yy_[xi],
											zz[pivot1], shpPolyline[yy]);
						}
					} // for (int yy = 0; yy < shpPolyline.length; yy++) {
				}
			} else if (shpData.isPoint()) {
				SHPPoint[] shpPoint = shpData.getPointArray();
				if (shpPoint != null) {
					for (int pp = 0; pp < shpPoint.length; pp++) {
						double xx = shpPoint[pp].getCoordX();
						double yy = shpPoint[pp].getCoordY();
						double zz = shpPoint[pp].getCoordZ();
						// Each point is tested in order: z of -999 or less, then inside a polygon
						// triangle, then within radDistance of a line; the first match drops it.
						if (zz <= -999.0) {
							continue;
						}
						// Points inside a polygon mesh triangle are counted as skipped; with a
						// radius of 5, a point 3 units from a line is also counted.
						if (triPointTileFrame != null && triPointTileFrame.isInTriangle(xx, yy)) {
							++countSkipPoint;
							continue;
						}
						if (checkSegmentTile != null && radDistance > 0) {
							int segmentCount = checkSegmentTile.pickSegmentByCircle(
									xx, yy, radDistance, segmentArrayList);
							if (segmentCount > 0) {
								++countSkipPoint;
								continue;
							}
						}
						tinCreator.addPoint(xx, yy, zz, shpPoint[pp]);
					}
				}
			}
		}
		Chk.wrt("SHPShpToTin1Action::process40 countSkipPoint = " + Fmt.insertComma(countSkipPoint));
		// The count is reported only when the near-line filter ran, though it also includes points
		// dropped as inside a polygon.
		if (checkSegmentTile != null && radDistance > 0) {
			landReport.report(Reportable.REPORT,
					"\u30dd\u30ea\u30e9\u30a4\u30f3\u30fb\u30dd\u30ea\u30b4\u30f3\u306e\u7dda\u306b\u8fd1\u3044\u3001\u3042\u308b\u3044\u306f\u30dd\u30ea\u30b4\u30f3\u5185\u306e\u30dd\u30a4\u30f3\u30c8\u306f\u5bfe\u8c61\u5916\u3001\u30dd\u30a4\u30f3\u30c8\u6570 = "
							+ Fmt.insertComma(countSkipPoint));
		}
		// A triangle needs at least three points, so fewer points end this step with a warning and
		// no result.
		if (tinCreator.getPointCount() < 3) {
			landReport.report(Reportable.WARNING, "TIN\u304c\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093");
			return null;
		}
		// setUp is called after all points and segments are added and before createTIN fills the
		// result tile.
		tinCreator.setUp();
		TriPointTile triPointTileResult = new TriPointTile(rect2d, vertexCount * 2);
		landReport.report(Reportable.REPORT, "TIN\u4f5c\u6210\u30fb\u30fb\u30fb");
		appMediator.showReportLastRow();
		boolean createTIN = tinCreator.createTIN(triPointTileResult);
		// A failed build returns null; the result of isCanceled is not used here.
		if (createTIN == false) {
			tinCreator.isCanceled();
			return null;
		}
		triPointTileResult.endAdd();
		//
		// ---[ 辺の長さ ]-------------------------------------------------------------
		//
		double edgeLengthMax = 0;
		// The edge limit applies only when its option is on; a limit of zero or less returns the
		// triangulation unfiltered.
		if (shpShpToTin1Dialog.isEdgeLength()) {
			edgeLengthMax = shpShpToTin1Dialog.getEdgeLength();
		}
		if (edgeLengthMax <= 0) {
			return triPointTileResult;
		}
		TriPoint[] triPointArray = triPointTileResult.getTriPointArray();
		if (triPointArray == null || triPointArray.length == 0) {
			landReport.report(Reportable.WARNING, "TIN\u304c\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093");
			return null;
		}
		Rect3d rect3d = triPointTileResult.getRect3d();
		// The filtered tile takes the 2D extent of the built TIN, not the first-pass bounds.
		Rect2d rect2d3 = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TriPointTile triPointTileNew = new TriPointTile(rect2d3, triPointArray.length);
		for (int ii = 0; ii < triPointArray.length; ii++) {
			double distMax = triPointArray[ii].getLengthMax2D();
			// A triangle is dropped when its longest 2D edge is over the limit; with a limit of
			// 50, edges of 30, 40 and 60 drop it.
			if (distMax > edgeLengthMax) {
				continue;
			}
			triPointTileNew.addTriPoint(triPointArray[ii]);
		}
		// If every triangle was over the limit, null is returned, as when no TIN could be built.
		if (triPointTileNew.size() == 0) {
			return null;
		}
		return triPointTileNew;
	}

	/**
	 * TINをダイアログで選んだ形式のファイルに保存する。
	 */
	private void process50(TriPointTile forboionResult, File saveFile,
			CheckInfo checkInfo1) {
		// Defaults are kept for the options a format does not use; only text output reads the
		// counter flag and only WRL reads the rotate flag.
		int fileType = -1;
		boolean option_XY_counter_TXT = true;
		boolean option_revolve_WRL = true;
		DMData upperSideDMData = null;
		String upperSideDxfString = null;
		Reportable report = null;
		LandFrame landFrame = appMediator.getLandFrame();
		boolean option_noLicense = !hasLicense;
		// The format codes sent to the writer are 0 for text, 1 for DXF, 2 for WRL and 3 for OBJ.
		if (shpShpToTin1Dialog.isFormatTxt()) {
			fileType = 0;
			option_XY_counter_TXT = shpShpToTin1Dialog.isTxtCounter();
		} else if (shpShpToTin1Dialog.isFormatWrl()) {
			fileType = 2;
			option_revolve_WRL = shpShpToTin1Dialog.isWrlRotate();
		} else if (shpShpToTin1Dialog.isFormatDxf()) {
			fileType = 1;
		} else if (shpShpToTin1Dialog.isFormatObj()) {
			fileType = 3;
		} else {
			ErrorLog.println("SHPShpToTin1Action::process50 unknown file type");
			return;
		}
		// The upper-side data, DXF string and report stay null, and the missing license is passed
		// on as the no-license flag.
		boolean readFrag = TINWriteAction.saveOneFile(fileType, forboionResult,
				saveFile.getAbsolutePath(), option_XY_counter_TXT,
				false, option_revolve_WRL, upperSideDMData,
				upperSideDxfString, report, landFrame, option_noLicense,
				appMediator);
		// The save and its triangle count are reported only when the writer returns true.
		if (readFrag) {
			int triPointCount = forboionResult.size();
			landReport.reportSave(saveFile, "\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570="
					+ Fmt.insertComma(triPointCount));
		}
	}

	// -----------------------------------------------------------------------
	// 読み込んだシェープファイルとそのデータ
	private class DataSet {
		/**
		 * Pairs each loaded shapefile with the file it came from; only the shape data is read
		 * back, through getShpData.
		 */
		private final java.io.File fileOpenShp; // OpenShp.つまり、開いた対象のシェープファイル
		private final SHPData shpData;

		/**
		 * Both fields are final, so a DataSet keeps the same file and data for its whole life.
		 */
		DataSet(java.io.File fileOpenShp, SHPData shpData) {
			this.fileOpenShp = fileOpenShp;
			this.shpData = shpData;
		}

		SHPData getShpData() {
			return shpData;
		}
	}
}
