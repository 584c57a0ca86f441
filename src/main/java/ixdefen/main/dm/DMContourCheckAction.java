package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMCheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.ContourUtil;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 地図情報(DM)の等高線をチェックするアクション.
 */
public class DMContourCheckAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "等高線チェック";

	/**
	 * Created on the first call of initializeDialog or actionPerformed and reused afterwards;
	 * process1 and nearly every check read their options from it, so it must exist before process0
	 * runs, which actionPerformed ensures by showing it first.
	 */
	private DMContourCheckDialog dmContourCheckDialog;

	// 等高線の左右の標高を調べる平行線の距離
	private static final double NEAR_DIST = 0.1;

	// 点タイルの粒度
	private static final int POINT_PER_TILE = 20;

	// セグメントタイルの粒度
	private static final int SEGMENT_PER_TILE = 20;

	// 等高線接続の最大繰り返し数
	private static final int MAX_LOOP = 1000000;

	private static final int PLACE_ANGLE = 1;

	// 隣接する等高線を探す平行線の距離
	private static final double NEXT_DISTANCE = 10.0;

	// 判定に使うセグメントの2次元での長さの2乗の最小値
	private static final double MIN_LENGTH2 = 1.0;

	// 等高線の種類
	private static final int CONTOUR_MAIN = 0;
	/**
	 * getContourType returns these kinds, but checkContourElevationTin2 compares the kinds against
	 * the literals 0 and 1 and treats anything else as special, so these values must stay 0, 1 and
	 * 2.
	 */
	private static final int CONTOUR_ASSIST = 1;
	private static final int CONTOUR_SPECIAL = 2;

	// 等高線ポップアップメニュー名
	private static final String CREATE_KANDAN_CONTOUR = "等高線作成(間断区分=1)";

	// 等高線接続の連番
	private static int staticConnectCount;

	// 平行と判定する角度の許容値(度)
	private static final double DEGREE_ONE = 1.0;

	/**
	 * Single source of the DM data list, the TIN tiles, the report, the status bar, dialogs and
	 * the checked and confirm lists; every check goes through it.
	 */
	private AppMediator appMediator;

	/**
	 * Running item number for findings; a check resets it, increments it once per item and often
	 * returns it as its finding count (checkSpace0, checkNoContour1, checkOverlap1,
	 * checkHiddenDiff1), so only one check may use it at a time.
	 */
	private int consecutiveNumberChecked;

	/**
	 * Running item number for confirm-list entries made by processConnectNear and by reversals in
	 * checkContourDirection2; only checkContourDirection0 resets it, once per DM file, so
	 * processConnectNear continues from whatever value is left over.
	 */
	private int consecutiveNumberConfirm;

	/**
	 * Scratch point for the left-side sample in checkContourDirection1; x and y are set per
	 * segment and z is filled from the TIN, or from the vertex when the TIN has no value, so no
	 * object is allocated per segment.
	 */
	private Point3d workPoint3dL = new Point3d();

	/**
	 * Right-side counterpart of workPoint3dL, reused in the same way by checkContourDirection1.
	 */
	private Point3d workPoint3dR = new Point3d();

	/**
	 * コンストラクタ.
	 */
	public DMContourCheckAction(AppMediator appMediator) {
		// The action's label ends in an ellipsis, while MENU_NAME without it is used as the dialog
		// title argument, the GeoStateEdit name and the title of the popup-contour creation.
		super("等高線チェック...");

		this.appMediator = appMediator;
	}

	/**
	 * メニュー名を返す.
	 */
	String getMenuName() {
		return MENU_NAME;
	}

	/**
	 * initialize no modal dialog.
	 */
	void initializeDialog(final File file, final Reportable reportable) {
		// Only a null list stops here; an empty list still builds or refreshes the dialog, with
		// all class-code counts zero.
		if (appMediator.getDmMediatorListForCheck() == null) {
			return;
		}

		// Both tables are indexed directly by class code, so only codes 0 to 9999 can be counted;
		// countClassCode fills both, and only the second table is handed to the dialog.
		int classCodeCount[] = new int[10000];
		int classCodeCount1[] = new int[10000];
		countClassCode(classCodeCount, classCodeCount1);
		final boolean extend = appMediator.isExtendDm();
		// TIN presence is judged from tile slot 0 alone; the TIN-based checks later read the same
		// slot.
		final boolean tin = appMediator.getTriPointTile(0) != null;

		// The first call creates, packs and centres the dialog on the main frame; later calls keep
		// its size and position and only re-initialise it, then pass the file to updateIni.
		if (dmContourCheckDialog == null) {
			final LandFrame landFrame = appMediator.getLandFrame();
			dmContourCheckDialog = new DMContourCheckDialog(MENU_NAME, classCodeCount1, extend, file, landFrame, appMediator);
			dmContourCheckDialog.initialize(tin, classCodeCount1, extend);
			dmContourCheckDialog.pack();
			dmContourCheckDialog.setLocationToCenter(landFrame);
		} else { // exist
			dmContourCheckDialog.initialize(tin, classCodeCount1, extend);
			dmContourCheckDialog.updateIni(true, file);
		}

	}

	/**
	 * process call by toolkit.
	 */
	public void actionPerformed(ActionEvent e) {
		final ArrayList dmMediaatorList = appMediator.getDmMediatorListForCheck();
		// A null or empty list ends the action with a help dialog before any dialog is built, so
		// process1 never runs without DM data.
		if (dmMediaatorList == null || dmMediaatorList.size() <= 0) { // no DMdata
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMContourCheckDialog", appMediator.getLandFrame());
			return;
		}

		{
			final int sizeDm = dmMediaatorList.size();
			int[] classCodeCount = new int[10000];
			int[] classCodeCount1 = new int[10000];
			// Counts are recomputed on every invocation so the dialog reflects polylines added or
			// deleted since it was last shown.
			countClassCode(classCodeCount, classCodeCount1);

			// The report panel is brought forward before the dialog opens and again after OK, so
			// progress messages of the run are visible.
			appMediator.popReportPanel();
			final LandFrame landFrame = appMediator.getLandFrame();
			final boolean extend = appMediator.isExtendDm();
			final boolean tin = appMediator.getTriPointTile(0) != null;

			if (dmContourCheckDialog == null) {
				dmContourCheckDialog = new DMContourCheckDialog(MENU_NAME, classCodeCount1, extend, null, landFrame, appMediator);
				dmContourCheckDialog.initialize(tin, classCodeCount1, extend);
				dmContourCheckDialog.pack();
				dmContourCheckDialog.setLocationToCenter(landFrame);
			} else { // exist
				dmContourCheckDialog.initialize(tin, classCodeCount1, extend);
			}
		}

		// isOK is read as soon as show returns; a cancelled dialog ends the action and no check
		// runs.
		dmContourCheckDialog.show();
		if (!dmContourCheckDialog.isOK()) {
			return;
		}

		// 画面下のメッセージをクリア
		appMediator.messageToStatusbar(null);
		// 処理レポートパネルをアクティブに
		appMediator.popReportPanel();

		// The checks run on a separate plain thread so the event thread returns at once and the
		// status bar and report can update while the run proceeds.
		final Runnable processThread = new Runnable() {
			public void run() {
				process0();
			}
		};

		final Thread thread = new Thread(processThread);
		thread.start();
	}

	/**
	 * 等高線チェックを実行する. メモリ不足の場合は中断する.
	 */
	void process0() {
		// The previous cursor is kept and put back in the finally block, so the frame loses the
		// wait cursor whether process1 completes, throws or runs out of memory.
		final LandFrame landFrame = appMediator.getLandFrame();
		final Cursor cursor = landFrame.getCursor();

		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1();
		} catch (OutOfMemoryError ex) {
			System.gc();
			final LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため等高線チェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * ダイアログの指定に従って等高線チェックを実行する.
	 */
	private void process1() {
		final LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "等高線チェック開始...");
		appMediator.messageToStatusbar("等高線チェック開始...");

		// checkInfo gathers findings for the checked list; checkInfo1 gathers entries for the
		// confirm list, mostly changes this run made itself (joins, deletions, reversals, created
		// road contours).
		final CheckInfo checkInfo = new CheckInfo(100);
		final CheckInfo checkInfo1 = new CheckInfo(100);

		final Vector3d offsetVector = appMediator.getOffsetVector();
		// One GeoStateEdit spans the whole run: each mutating check stores a polyline's prior
		// state through getPreState before changing it, and at the end a non-empty edit is closed
		// and registered once, so one undo reverts every change of the run.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		// Set to 1 when the dialog asks for a report; then both lists are written to the report
		// after they have been handed to the mediator.
		int key = 0;

		// Read once and passed to every check; when it is null each check uses the raw class code,
		// otherwise DMIndexRec.getStandardCode maps a code before contour tests.
		DMIndexRec indexRec = openDmiFile(); // standard class code

		// Checks run in this fixed order and share the same polylines, so later ones see earlier
		// edits: the elevation-code check may mark contours deleted and the end-gap check may join
		// them, which matters to the later checks that skip deleted polylines.
		if (dmContourCheckDialog.isContourDiffElev()) {
			// Checks that build their own CheckInfo return it and it is merged here; the other
			// checks append to checkInfo directly.
			final CheckInfo checkInfo0 = checkContourDiffElev(indexRec, landReport);
			checkInfo.merge(checkInfo0);
		}
		if (dmContourCheckDialog.isContourFraction()) {
			checkContourFraction(indexRec, checkInfo, landReport);
		}
		if (dmContourCheckDialog.isContourPitch()) {
			checkContourPitch0(indexRec, checkInfo);
		}
		if (dmContourCheckDialog.isContourElevationCode()) {
			checkContourElevationCode(indexRec, checkInfo, checkInfo1, geoStateEdit, landReport);
		}
		if (dmContourCheckDialog.isContourZero()) {
			checkContourZeroDm(true, indexRec, checkInfo, landReport);
		}
		if (dmContourCheckDialog.isContour999()) {
			checkContourZeroDm(false, indexRec, checkInfo, landReport);
		}
		if (dmContourCheckDialog.isContourOut()) {
			checkElevationOut(indexRec, checkInfo, landReport);
		}
		// 分岐している等高線を検索
		if (dmContourCheckDialog.isContourBranch()) {
			final CheckInfo checkInfo0 = checkContourBranch(indexRec, landReport);
			checkInfo.merge(checkInfo0);
		}
		// 等高線の端点間の隙間チェック
		if (dmContourCheckDialog.isTermDist()) {
			// When true, near end pairs are joined and listed in the confirm list; when false they
			// are only listed as findings in checkInfo.
			final boolean connectNear = dmContourCheckDialog.isTermConnectNear();
			checkContourTermDist0(connectNear, indexRec, checkInfo, checkInfo1, geoStateEdit, landReport);
		}

		// 角度チェック
		if (dmContourCheckDialog.isAngle()) {
			final double angleDegree = dmContourCheckDialog.getAngle();
			checkAngle(angleDegree, indexRec, checkInfo);
		}
		if (dmContourCheckDialog.isHiddenDiff()) {
			checkHiddenDiff0(indexRec, checkInfo, landReport);
		}

		// 他の要素と交わらない陰線をチェック
		if (dmContourCheckDialog.isHiddenOff()) {
			// The two options decide whether annotation regions also count as crossing features
			// and whether closed hidden paths are left out.
			final boolean includeAnnotation = dmContourCheckDialog.isHiddenAnnotation();
			final boolean skipClosed = dmContourCheckDialog.isHiddenClosed();
			checkHiddenOff(includeAnnotation, skipClosed, indexRec, checkInfo);
		}

		// 点列の順序(方向)をTIN高さで判断
		if (dmContourCheckDialog.isContourDirectionTin()) {
			// When true, contours judged reversed are turned round and listed in the confirm list;
			// when false they are only listed as findings.
			final boolean reverse = dmContourCheckDialog.isContourReverse();
			checkContourDirection0(reverse, indexRec, checkInfo, checkInfo1, geoStateEdit);
		}

		// 隣接する等高線の標高値をTINでチェック
		if (dmContourCheckDialog.isContourElevationTin()) {
			final CheckInfo checkInfo0 = checkContourElevationTin0(indexRec, landReport);
			checkInfo.merge(checkInfo0);
		}

		// 等高線の端点での標高値の差をチェック
		if (dmContourCheckDialog.isDiffElabtionAtTerminal()) {
			checkDiffElabtionAtTerminal(indexRec, checkInfo);
		}

		// 等高線と他の要素との重複チェック
		if (dmContourCheckDialog.isOverlapCheck()) {
			// The value of isOverlapSkipHidden is passed as checkOverlap0's excludeHiddenLine, so
			// true drops contours whose hidden kind is 1 from the overlap test.
			boolean includeAnnotation = dmContourCheckDialog.isOverlapSkipHidden();
			checkOverlap0(includeAnnotation, indexRec, checkInfo, landReport);
		}

		// 等高線の端点と他の要素との隙間
		if (dmContourCheckDialog.isSpaceCheck()) {
			final double spaceMin = dmContourCheckDialog.getSpaceMin();
			final double spaceMax = dmContourCheckDialog.getSpaceMax();
			final boolean withSheet = dmContourCheckDialog.isSpaceSheet();
			checkSpace0(spaceMin, spaceMax, withSheet, indexRec, checkInfo);
		}
		// 等高線の通過すべきところをチェック
		if (dmContourCheckDialog.isNoContour()) {
			checkNoContour0(indexRec, checkInfo, landReport);
		}

		// 等高線が真幅道路上にあるかどうかをチェック
		if (dmContourCheckDialog.isContourOnRoad()) {
			// List mode builds one popup per finding so the user can create a connecting contour
			// by hand; the other mode lists nothing and creates connecting contours at once
			// through ContourUtil.
			if (!dmContourCheckDialog.isRoadCreate()) {
				final int sizeCheckInfo = checkInfo.size();
				// Padded with one null per item already in checkInfo so that index ii here lines
				// up with checkInfo item ii; checkContourOnRoad appends exactly one entry per item
				// it adds, which keeps the alignment.
				final ArrayList connectContourPopupMenuArray = new ArrayList(sizeCheckInfo + 1000);
				for (int ii = 0; ii < sizeCheckInfo; ii++) {
					connectContourPopupMenuArray.add(null);
				}
				checkContourOnRoad(indexRec, checkInfo, null, null, connectContourPopupMenuArray, landReport);
				// ソートで並びが変わっても付くよう、ポップアップを項目に持たせる
				for (int ii = sizeCheckInfo; ii < connectContourPopupMenuArray.size(); ii++) {
					checkInfo.getCheckSet(ii).setTemporary(connectContourPopupMenuArray.get(ii));
				}
			} else { // not show check information, execute create contour
				// The road distance is the maximum length handed to ContourUtil.createRoadContour;
				// the road check is called with a null checkInfo so it only fills the two endpoint
				// arrays.
				final double length = dmContourCheckDialog.getRoadDist();
				final ArrayList roadEndPoint3dArray = new ArrayList(1000);
				final ArrayList roadEndDmPolylineArray = new ArrayList(1000);
				// For items masked by AppOpt.hide both arrays receive null, so the two arrays stay
				// parallel; the returned count includes those items.
				final int count = checkContourOnRoad(indexRec, null, roadEndPoint3dArray, roadEndDmPolylineArray, null, landReport);
				if (count > 0) {
					landReport.report(Reportable.REPORT, "真幅道路上にある等高線の端点の数=" + count);
					landReport.report(Reportable.REPORT, "最大長" + length + "mで、真幅道路の間に等高線(間断区分=1)を作成..");

					final int numberCreate = ContourUtil.createRoadContour(roadEndDmPolylineArray, roadEndPoint3dArray, length, checkInfo1, MENU_NAME, appMediator);
					if (numberCreate == 0) {
						landReport.report(Reportable.REPORT, "作成した等高線はありません");
					} else {
						landReport.report(Reportable.REPORT, "" + numberCreate + "個の等高線を作成しました");
					}
				}
			}
		}

		// 同じ分類コード・間断区分の等高線を端点で接続
		if (dmContourCheckDialog.isTermConnectSame()) {
			// Join results go to the confirm list, since they describe edits rather than findings;
			// the method returns null when nothing was joined.
			final CheckInfo checkInfo0 = checkContourTermConnect0(indexRec, geoStateEdit, landReport);
			checkInfo1.merge(checkInfo0);
		}

		// レポートを出すかどうか
		if (dmContourCheckDialog.isReport()) {
			key = 1;
		}

		// ソート
		if (dmContourCheckDialog.isSort()) {
			// Only the checked list is sorted; the confirm list keeps the order in which edits
			// were made.
			checkInfo.sort();
			final int sizeCheckInfo1 = checkInfo1.size();
		}
		// チェック済みリスト
		final CheckInfo checkedList01 = new CheckInfo(1000);
		if (dmContourCheckDialog != null) {
			// Builds a separate already-checked list from checkInfo and the dialog's OK-list CSV
			// through CheckedReadAction.appendStatusOK, then hands it to the mediator.
			CheckedReadAction.appendStatusOK(checkInfo, dmContourCheckDialog.getOkListCsv(), checkedList01, appMediator);
		}
		appMediator.setCheckInfoChecked2(checkedList01);
		// Popups are passed only in road list mode and when the mediator has no checked panel;
		// they are read back from each item's temporary slot in the current, possibly sorted,
		// order, so the popup array always matches checkInfo's order.
		if (dmContourCheckDialog.isContourOnRoad() && !dmContourCheckDialog.isRoadCreate() && !appMediator.hasCheckedPanel()) {
			// 真幅道路上の端点の項目に等高線作成のポップアップを付ける
			final ArrayList popupMenuArray = new ArrayList(checkInfo.size());
			for (int ii = 0; ii < checkInfo.size(); ii++) {
				popupMenuArray.add(checkInfo.getCheckSet(ii).getTemporary());
			}
			appMediator.setCheckInfoChecked(checkInfo, popupMenuArray);
		} else {
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		}
		// 確認リスト
		appMediator.setCheckInfoConfirm(checkInfo1);
		// レポートを出す
		if (key != 0) {
			// Empty lists are not written, so a clean run adds only the start, the good-news lines
			// and the end marker to the report.
			if (checkInfo.size() > 0) {
				checkInfo.report(landReport);
			}
			if (checkInfo1.size() > 0) {
				checkInfo1.report(landReport);
			}
		}
		// A redraw is requested only when the confirm list has entries, since that list is where
		// this run's edits are recorded.
		if (checkInfo1.size() > 0) {
			appMediator.updateDraw();
		}

		landReport.report(Reportable.REPORT, "等高線チェック終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("等高線チェック終了");
		// 確認リストがある場合はそちらをアクティブに出す
		if (checkInfo1.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		// The edit is closed and added without merging, so undoing it reverts every change of this
		// run together; nothing is registered when no pre-state was stored.
		if (geoStateEdit != null && !geoStateEdit.isEmpty()) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 標高値が0.0、あるいは-999.0以下の等高線を検索.
	 * 
	 * @param zeroValue
	 *            true 標高値が0.0の等高線 false 標高値が-999.0以下の等高線
	 * @param indexRec
	 */
	private void checkContourZeroDm(boolean zeroValue, final DMIndexRec indexRec, final CheckInfo checkInfo, final LandReport landReport) {
		// Matches from all DM files are gathered first so they can be ordered by 2D length across
		// files before numbering.
		final ArrayList dataSetMiscArray = new ArrayList(1000);

		final ArrayList dmMediaatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediaatorList == null) {
			return;
		}
		final int sizeDm = dmMediaatorList.size();

		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediaatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final String fileName = dmData.getFileName();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				// The contour test uses the standardized code when an index record exists, else
				// the raw code.
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				// Polylines without vertices are skipped because the test reads zArr[0].
				if (dmPolylineIn.getCount() <= 0) {
					continue;
				}
				final double[] zArr = dmPolylineIn.getZ();
				double referZ;
				// Only the first vertex is tested, so a contour with mixed elevations is judged by
				// its start. In the other mode !(z > -999.0) also matches NaN, as well as exactly
				// -999.0 and anything below it.
				if (zeroValue) {
					referZ = zArr[0];
					if (referZ == 0.0) {
						final double lengthXY = dmPolylineIn.getLength2D();
						// The 2D length goes into the distance slot so that DataSetMisc ordering
						// lists the longest contours first.
						dataSetMiscArray.add(new DataSetMisc(dmPolylineIn, null, dmPolylineIn.getReferPoint(true), lengthXY));
					}
				} else {
					referZ = zArr[0];
					if (!(referZ > -999.0)) {
						final double lengthXY = dmPolylineIn.getLength2D();
						dataSetMiscArray.add(new DataSetMisc(dmPolylineIn, null, dmPolylineIn.getReferPoint(true), lengthXY));
					}
				}
			}
		}
		final int sizeSet = dataSetMiscArray.size();
		if (sizeSet == 0) {
			landReport.report(Reportable.GOODNEWS, "標高値が" + (zeroValue ? "0.0" : "-999.0以下") + "の等高線はありません");
			return;
		}
		landReport.report(Reportable.REPORT, "標高値が" + (zeroValue ? "0.0" : "-999.0以下") + "の等高線が" + sizeSet + "本あります");

		final Object[] dataSetMiscArray1 = dataSetMiscArray.toArray();
		Arrays.sort(dataSetMiscArray1); // 長さの降順
		for (int ii = 0; ii < sizeSet; ii++) {
			final DataSetMisc dataSetMisc = (DataSetMisc) dataSetMiscArray1[ii];
			final DMPolyline dmPolyline0 = dataSetMisc.firstPolyline;
			final int classCode0 = dmPolyline0.getClassCode();
			final String codeName0 = DMInfo.getCodeName(dmPolyline0);
			final Polyline3d polyline3d = new Polyline3d(dmPolyline0.getCount(), dmPolyline0.getX(), dmPolyline0.getY(), dmPolyline0.getZ());
			// AppOpt.hide(index) decides per item index whether coordinates are masked; when true,
			// the polyline, point and shape are passed as null and the point count is shown as
			// ###.
			final boolean hide = AppOpt.hide(ii);
			final String line0 = dmPolyline0.getFileName() + " : " + "標高値が" + (zeroValue ? "0.0" : "-999.0以下") + "の" + codeName0 + " "
					+ Fmt.getCoord(dataSetMisc.point3d, hide);
			final String line1;
			if (hide) {
				line1 = line0 + "),... " + "全点数=###";
			} else {
				line1 = line0 + ") " + "全点数=" + dmPolyline0.getCount();
			}
			// Item numbers are 1-based positions in the length-sorted order, not positions in the
			// source files.
			checkInfo.addInfo(ii + 1, line1, hide ? null : dmPolyline0, hide ? null : dataSetMisc.point3d, hide ? null : polyline3d, dmPolyline0.getFileName());
		}
	}

	/**
	 * 標高値が指定範囲外の等高線を検索.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 * @param landReport
	 */
	private void checkElevationOut(final DMIndexRec indexRec, final CheckInfo checkInfo, final LandReport landReport) {
		final ArrayList dataSetMiscArray = new ArrayList(1000);
		// Both bounds are inclusive: a contour is listed when its first elevation is at or below
		// min or at or above max. Example with min 0 and max 3000: 0.0 and 3000.0 are listed, 1.5
		// is not.
		final double min = dmContourCheckDialog.getOutMin();
		final double max = dmContourCheckDialog.getOutMax();
		final ArrayList dmMediaatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediaatorList == null) {
			return;
		}
		final int sizeDm = dmMediaatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediaatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final String fileName = dmData.getFileName();
			ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				if (dmPolylineIn.getCount() <= 0) {
					continue;
				}
				final double[] zArr = dmPolylineIn.getZ();
				// The first elevation is stored in the distance slot, so the sort lists the
				// highest contours first.
				if (zArr[0] <= min || max <= zArr[0]) {
					// 標高値の降順に並べる
					dataSetMiscArray.add(new DataSetMisc(dmPolylineIn, null, dmPolylineIn.getReferPoint(true), zArr[0]));
				}
			}
		}
		final int sizeSet = dataSetMiscArray.size();
		if (sizeSet == 0) {
			landReport.report(Reportable.GOODNEWS, "標高値が" + (min) + "m以下あるいは" + (max) + "m以上の等高線はありません");
			return;
		}
		landReport.report(Reportable.REPORT, "標高値が" + (min) + "m以下あるいは" + (max) + "m以上の等高線が" + sizeSet + "本あります");

		final Object[] dataSetMiscArray1 = dataSetMiscArray.toArray();
		Arrays.sort(dataSetMiscArray1);
		for (int ii = 0; ii < sizeSet; ii++) {
			final DataSetMisc dataSetMisc = (DataSetMisc) dataSetMiscArray1[ii];
			final DMPolyline dmPolyline0 = dataSetMisc.firstPolyline;
			final int classCode0 = dmPolyline0.getClassCode();
			final String codeName0 = DMInfo.getCodeName(dmPolyline0);
			final Polyline3d polyline3d = new Polyline3d(dmPolyline0.getCount(), dmPolyline0.getX(), dmPolyline0.getY(), dmPolyline0.getZ());

			final boolean hide = AppOpt.hide(ii);
			// The message shows the polyline's first elevation next to the bounds, followed by the
			// reference point.
			checkInfo.addInfo(ii + 1,
					dmPolyline0.getFileName() + " : " + "標高値が" + (min) + "m以下あるいは" + (max) + "m以上の等高線 " + "標高値=" + dmPolyline0.getFirstZ() + " " + codeName0 + " "
							+ Fmt.getCoord(dataSetMisc.point3d, hide), hide ? null : dmPolyline0, hide ? null : dataSetMisc.point3d, hide ? null : polyline3d,
					dmPolyline0.getFileName());
		}
	}

	/**
	 * 標高値に端数があるかどうかをチェック.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 * @param landReport
	 */
	private void checkContourFraction(final DMIndexRec indexRec, final CheckInfo checkInfo, final LandReport landReport) {
		boolean noHide = false; // true の場合は座標を隠さない
		// With OptOpt.optionCTIE set, coordinates in this check are never masked, whatever
		// AppOpt.hide returns.
		if (OptOpt.optionCTIE()) {
			noHide = true;
		}
		final ArrayList dmMediaatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediaatorList == null) {
			return;
		}
		final int sizeDm = dmMediaatorList.size();
		int count = 0;

		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediaatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			// The map level is read per file because the auxiliary-contour exception below depends
			// on it.
			final int mapLevel = dmData.getMapLevel();
			final String fileName = dmData.getFileName();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			int countData = 0;

			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode)) {
					continue;
				}
				// 計曲線、および地図情報レベル2500の補助曲線のみ対象
				if (!DMInfo.isCalcContour(classCode1)) {
					// Contours that are not index contours pass only when the file's map level is
					// 2500 and the standardized code is 7103 or 7107, the auxiliary pair in
					// getContourType.
					if (!(mapLevel == 2500 && (classCode1 == 7103 || classCode1 == 7107))) {
						continue;
					}
				}
				final int count1 = dmPolylineIn.getCount();
				if (count1 <= 0) {
					continue;
				}
				final double[] zArr = dmPolylineIn.getZ();
				// The fraction is z minus its int truncation, so 12.5 gives 0.5 and -12.5 gives
				// -0.5; any nonzero result is listed, and the fraction itself is appended to the
				// message.
				if (zArr[0] - (int) zArr[0] != 0.0) {
					final double[] xArr = dmPolylineIn.getX();
					final double[] yArr = dmPolylineIn.getY();
					final String codeName = DMInfo.getCodeName(dmPolylineIn);
					// countData is per file, so numbering restarts at 1 for each DM file; hide
					// uses the value before the increment and the item number the value after,
					// e.g. hide(0) with number 1.
					boolean hide = AppOpt.hide(countData++);
					if (noHide) {
						hide = false;
					}
					// Coordinates are printed in (y, x, z) order, the same order used by the pitch
					// check.
					checkInfo.addInfo(countData,
							fileName + " : " + "標高値に端数がある" + codeName + "(" + Fmt.fmtX(yArr[0], hide) + ", " + Fmt.fmtX(xArr[0], hide) + ", "
									+ Fmt.fmtZ(zArr[0], hide) + ") +" + Fmt.fmtZ(zArr[0] - (int) zArr[0]), hide ? null : dmPolylineIn,
							hide ? null : new Point3d(xArr[0], yArr[0], zArr[0]), dmPolylineIn.getFileName());
				}
			}
			// The running total only serves the good-news message when no file had a finding.
			count = count + countData;
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "標高値に端数がある等高線はありません");
		}
	}

	/**
	 * 等高線の端点が真幅道路の上にあるかどうかをチェック.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 * @param roadEndPoint3dArray
	 * @param roadEndDmPolyArray
	 * @param connectContourPopupMenuArray
	 * @param landReport
	 * @return 該当する端点の数
	 */
	private int checkContourOnRoad(final DMIndexRec indexRec, final CheckInfo checkInfo, final ArrayList roadEndPoint3dArray, final ArrayList roadEndDmPolyArray,
			final ArrayList connectContourPopupMenuArray, final LandReport landReport) {
		final ArrayList dmMediaatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediaatorList == null) {
			return (0);
		}
		final int sizeDm = dmMediaatorList.size();

		// 地図情報の拡がりの算出
		final Rect3d rect3d = new Rect3d();
		int countDmPoi0 = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediaatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi0 = countDmPoi0 + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// 真幅道路
		final HoriChecker horiChecker = new HoriChecker(rect2d, countDmPoi0, true);
		// 間断区分が設定された等高線
		final HoriChecker horiChecker1 = new HoriChecker(rect2d, countDmPoi0, true);

		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediaatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				// Roads are recognised by standardized code 2101 and go into the first index;
				// contours with a nonzero hidden kind go into the second; all other features are
				// ignored by this check.
				if (classCode1 == 2101) { // 真幅道路
					horiChecker.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
				} else if (DMInfo.isContour(classCode1)) {
					final int hidden = dmPolylineIn.getHiddenKind();
					if (hidden != 0) {
						horiChecker1.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
					}
				}
			}
		}

		int sum1 = 0;
		for (int iii = 0; iii < sizeDm; iii++) {
			final DMMediator dmMediator = (DMMediator) dmMediaatorList.get(iii);
			final DMData dmData = dmMediator.getDmData();
			final String fileName = dmData.getFileName();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			for (int jjj = 0; jjj < sizePoly; jjj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jjj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				// Only contours without a hidden kind are tested; hidden-kind contours serve
				// solely as the second index of neighbours that cancel a finding.
				final int hidden = dmPolylineIn.getHiddenKind();
				if (hidden != 0) {
					continue;
				}
				final int count = dmPolylineIn.getCount();
				if (count <= 0) {
					continue;
				}
				final double[] xArr = dmPolylineIn.getX();
				final double[] yArr = dmPolylineIn.getY();

				// 始点・終点が真幅道路上にあり、かつ間断区分が設定された等高線に接していない
				for (int ii = 0; ii < 2; ii++) {
					// iii1 selects the first and then the last vertex; for a one-vertex contour
					// both passes test the same point and can yield two findings.
					final int iii1;
					if (ii == 0) {
						iii1 = 0;
					} else {
						iii1 = count - 1;
					}
					// An endpoint counts only if it lies on a road segment and does not coincide
					// with a vertex of a hidden-kind contour, as tested by isPointOnPoint on the
					// second index.
					if (horiChecker.isPointOnSegment(xArr[iii1], yArr[iii1])) {
						final boolean bool = horiChecker1.isPointOnPoint(xArr[iii1], yArr[iii1]);
						if (!bool) {
							final double[] zArr = dmPolylineIn.getZ();
							// sum1 numbers findings across all files; hide reads the value before
							// the increment, the item number the value after.
							final boolean hide = AppOpt.hide(sum1);
							sum1++;
							// checkInfo is null in road-create mode; then only the endpoint arrays
							// are filled.
							if (checkInfo != null) {
								final int classCode2 = dmPolylineIn.getClassCode();
								final String codeName = DMInfo.getCodeName(dmPolylineIn);
								final String line0 = fileName + " : " + "真幅道路の上に端点がある" + codeName + "(" + Fmt.fmtX(yArr[iii1], hide) + ", "
										+ Fmt.fmtX(xArr[iii1], hide) + ", " + Fmt.fmtZ(zArr[iii1], hide);
								String line;
								if (hide) {
									line = line0 + "),... " + "全点数=###";
								} else {
									line = line0 + ") " + "全点数=" + count;
								}

								checkInfo.addInfo(sum1, line, hide ? null : dmPolylineIn, hide ? null : new Point3d(xArr[iii1], yArr[iii1], zArr[iii1]), dmPolylineIn.getFileName());
								// One popup entry is appended per added item, null when masked, so
								// process1 can map entries to items by index.
								if (connectContourPopupMenuArray != null) {
									if (hide) {
										connectContourPopupMenuArray.add(null);
									} else {
										// The popup records whether the endpoint is the start
										// (index 0) or the end of the contour.
										final JPopupMenu jPopupMenu = createOnRoadPoupu(dmPolylineIn, iii1 == 0, appMediator);
										connectContourPopupMenuArray.add(jPopupMenu);
									}
								}
							}
							// Both arrays must be given for them to be filled; each gets one entry
							// per finding, null when masked, so they stay parallel.
							if (roadEndPoint3dArray != null && roadEndDmPolyArray != null) {
								if (hide) {
									roadEndPoint3dArray.add(null);
									roadEndDmPolyArray.add(null);
								} else {
									roadEndPoint3dArray.add(new Point3d(xArr[iii1], yArr[iii1], zArr[iii1]));
									roadEndDmPolyArray.add(dmPolylineIn);
								}
							}
						}
					}
				}
			}
		}
		if (sum1 == 0) {
			landReport.report(Reportable.GOODNEWS, "真幅道路上に端点があり、かつ間断区分が設定された等高線に接していない等高線は見つかりませんでした");
		}
		// The count covers every finding, masked or not, whether or not a list was filled.
		return sum1;
	}

	/**
	 * 等高線を接続する等高線(間断区分=1)を作成するポップアップメニューを作成.
	 * 
	 * @param dmPolyline
	 *            既存の等高線
	 * @param posi
	 *            true: 始点 false: 終点
	 * @return ポップアップメニュー
	 */
	private JPopupMenu createOnRoadPoupu(final DMPolyline dmPolyline, final boolean posi, final AppMediator appMediator) {
		// The single menu item's listener captures the polyline and the end flag; when chosen it
		// calls ContourUtil.createConnectContour with 1, matching the menu text for hidden kind 1,
		// on the action's own mediator.
		final JPopupMenu poupu = new JPopupMenu();

		JMenuItem jMenuItem = new JMenuItem(CREATE_KANDAN_CONTOUR);
		jMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent actionEvent) {
				ContourUtil.createConnectContour(dmPolyline, posi, 1, CREATE_KANDAN_CONTOUR, DMContourCheckAction.this.appMediator);
			}
		});
		poupu.add(jMenuItem);

		return poupu;
	}

	/**
	 * 等高線の端点間の隙間を検出.
	 * 
	 * @param connectNear
	 *            true：接続する、false：チェックリストに表示のみ
	 * @param indexRec
	 * @param checkInfo
	 * @param checkInfo1
	 * @param landReport
	 */
	private void checkContourTermDist0(final boolean connectNear, final DMIndexRec indexRec, final CheckInfo checkInfo, final CheckInfo checkInfo1,
			final GeoStateEdit geoStateEdit, final LandReport landReport) {
		// Limits are compared as squares to avoid square roots; a non-positive minimum becomes 0,
		// which turns off the lower bound in checkContourTermDistSub. Example: min 0.05 and max
		// 1.0 give distMin2 0.0025 and distMax2 1.0.
		final double distMax = dmContourCheckDialog.getTermDistMax();
		final double distMax2 = distMax * distMax;

		final double distMin = dmContourCheckDialog.getTermDistMin();
		final double distMin2;
		if (distMin <= 0.0) {
			distMin2 = 0.0;
		} else {
			distMin2 = distMin * distMin;
		}

		// With the option set, auxiliary contours are left out of both the network and the
		// candidate list, so their ends are neither tested nor found as partners.
		final boolean skipAssistContour = dmContourCheckDialog.isSkipAuxiliaryContour();

		final ArrayList dmMediatorArray = appMediator.getDmMediatorListForCheck();
		if (dmMediatorArray == null) {
			return;
		}
		final int dmMediatorCount = dmMediatorArray.size();

		final Rect3d rect3d = new Rect3d();
		int numberPoint = 0;
		for (int ii = 0; ii < dmMediatorCount; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorArray.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			numberPoint = numberPoint + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// 対象の等高線リスト
		final ArrayList dmPolylineList0 = new ArrayList(1000);

		// 図郭線と分類コード9999の線
		final CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, numberPoint, SEGMENT_PER_TILE);

		// Buffers for one closed five-vertex ring per file's sheet rectangle, corners min/min,
		// max/min, max/max, min/max and back to the first, all at z -999.0; ends lying on it are
		// not tested.
		final double[] xSquare = new double[5];
		final double[] ySquare = new double[5];
		final double[] zSquare = new double[5];
		// Network of all target contours; its terminal-point test picks which ends are examined
		// and its nearest-terminal search supplies the partner end.
		final NetWork netWork = new NetWork(rect2d, numberPoint, 20);
		for (int ii = 0; ii < dmMediatorCount; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorArray.get(ii);
			final DMData dmData = dmMediator.getDmData();
			// 処理ステータスバーに表示
			appMediator.messageToStatusbar("等高線チェック : 等高線のネットワーク作成中 : " + dmData.getFileName());
			// 図郭線
			final Rect2d sheetRect = dmData.getSheetRect();
			xSquare[0] = sheetRect.minX;
			xSquare[1] = sheetRect.maxX;
			xSquare[2] = sheetRect.maxX;
			xSquare[3] = sheetRect.minX;
			xSquare[4] = xSquare[0];
			ySquare[0] = sheetRect.minY;
			ySquare[1] = sheetRect.minY;
			ySquare[2] = sheetRect.maxY;
			ySquare[3] = sheetRect.maxY;
			ySquare[4] = ySquare[0];
			zSquare[0] = -999.0;
			zSquare[1] = zSquare[0];
			zSquare[2] = zSquare[0];
			zSquare[3] = zSquare[0];
			zSquare[4] = zSquare[0];
			checkSegmentTile.addPolyline(5, xSquare, ySquare, zSquare, null);

			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				// The border index takes polylines by raw code 9999, not by standardized code,
				// while contours are selected by standardized code.
				if (dmPolylineIn.getClassCode() == 9999) {
					checkSegmentTile.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
				} else if (DMInfo.isContour(classCode1)) {
					if (skipAssistContour) {
						if (DMInfo.isAuxiliaryContour(classCode1)) {
							continue;
						}
					}
					netWork.addLink(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
					dmPolylineList0.add(dmPolylineIn);
				}
			}
		}

		appMediator.messageToStatusbar("等高線チェック : 等高線のネットワーク作成終了");
		// A run with no contour reports it and stops before any gap is measured.
		final int count = dmPolylineList0.size();
		if (count == 0) {
			landReport.report(Reportable.REPORT, "等高線がありません");
			return;
		}
		final DMPolyline[] dmPolylineArray = new DMPolyline[count];
		for (int ii = 0; ii < count; ii++) {
			dmPolylineArray[ii] = (DMPolyline) dmPolylineList0.get(ii);
		}

		final ArrayList dataSetArray = new ArrayList(1000);
		for (int ii = 0; ii < count; ii++) {
			final DMPolyline dmPolyline = dmPolylineArray[ii];
			final int count1 = dmPolyline.getCount();
			final double[] xArr = dmPolyline.getX();
			final double[] yArr = dmPolyline.getY();
			final double[] zArr = dmPolyline.getZ();
			final int jj = count1 - 1;

			// Each end is examined only when the network reports it as a terminal point.
			final boolean isOnTerminal1 = netWork.isOnTerminalPoint(xArr[0], yArr[0]);
			final boolean isOnTerminal2 = netWork.isOnTerminalPoint(xArr[jj], yArr[jj]);
			// 両端が端点で、長さが最大値より短い等高線は判定しない
			if (isOnTerminal1 && isOnTerminal2 && dmPolyline.getLength2D() < distMax) {
				continue;
			}

			// 図郭線上などにある端点は除く
			if (isOnTerminal1 && !checkSegmentTile.isOnSegment(xArr[0], yArr[0])) {
				// Ends lying on a sheet border or on a code-9999 line are excluded by the
				// isOnSegment test before the partner search.
				checkContourTermDistSub(xArr[0], yArr[0], zArr[0], dmPolyline, dmPolylineArray, netWork, distMax, distMax2, distMin2, dataSetArray);
			}
			if (isOnTerminal2 && !checkSegmentTile.isOnSegment(xArr[jj], yArr[jj])) {
				checkContourTermDistSub(xArr[jj], yArr[jj], zArr[jj], dmPolyline, dmPolylineArray, netWork, distMax, distMax2, distMin2, dataSetArray);
			}
		}

		// The same end pair can appear twice, once from each end, since each terminal end searches
		// on its own.
		final int dataSetCount = dataSetArray.size();
		if (dataSetCount == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線の端点間の隙間チェックで、指定された値 " + (distMin > 0.0 ? (distMin + "より大きく") : "") + Fmt.fmtX(distMax) + " より小さい隙間はありませんでした");
			return;
		}
		landReport.report(Reportable.WARNING, "等高線の端点間の隙間チェックで、指定された値 "
				+ (distMin > 0.0 ? (distMin + "より大きく") : "") + Fmt.fmtX(distMax) + " より小さい隙間が" + (dataSetCount) + "箇所ありました");
		final Object[] dataSetArray0 = dataSetArray.toArray();
		Arrays.sort(dataSetArray0); // 距離の降順
		// Pairs are processed from largest gap to smallest; processConnectNear skips pairs
		// consumed by earlier joins and redirects later pairs that name a deleted polyline.
		if (connectNear) {
			consecutiveNumberChecked = 0;
			for (int ii = 0; ii < dataSetCount; ii++) {
				processConnectNear(ii, dataSetArray0, distMax2, checkInfo1, geoStateEdit);
			}
		} else {
			for (int ii = 0; ii < dataSetCount; ii++) {
				// List mode numbers items by their position in the distance-sorted order.
				final boolean hide = AppOpt.hide(ii);
				final DataSetMisc dataSetMisc = (DataSetMisc) dataSetArray0[ii];
				checkInfo.addInfo(ii + 1, dataSetMisc.firstPolyline.getFileName() + " : " + "等高線の端点間の隙間 " + Fmt.fmtX(dataSetMisc.distance) + " "
						+ DMInfo.getMessage(dataSetMisc.firstPolyline, false) + " "
						+ Fmt.getCoord(dataSetMisc.point3d, dataSetMisc.firstPolyline.is3D(), hide), hide ? null : dataSetMisc.firstPolyline,
						hide ? null : dataSetMisc.point3d, dataSetMisc.firstPolyline.getFileName());
			}
		}
	}

	/**
	 * sub method of checkContourTermDist0(). 最も近い他の端点との距離が範囲内ならリストに追加する.
	 * 
	 * @param distMax
	 * @param distMax2
	 * @param distMin2
	 */
	private void checkContourTermDistSub(final double x, final double y, final double z, final DMPolyline dmPolyline0, final DMPolyline[] dmPolyArr, final NetWork netWork,
			final double distMax, final double distMax2, final double distMin2, final ArrayList dataSetMiscArray) {
		// Searches terminal nodes inside the square of half-side distMax around the end; null
		// means no candidate. The box is only a filter, the exact limit is tested below.
		final NetNode netNode = netWork.pickNearestTerm(x, y, z, x - distMax, y - distMax, x + distMax, y + distMax, true, null);
		if (netNode == null) {
			return;
		}
		final DMPolyline sourceDmPolyline = (DMPolyline) netNode.getSource();

		final double dx = netNode.getCoordX() - x;
		final double dy = netNode.getCoordY() - y;
		final double dz = netNode.getCoordZ() - z;
		// The gap is measured in 3D. Example: ends 0.6 apart in plan at elevations 10.0 and 10.8
		// give sqrt(0.36 + 0.64) = 1.0, so with distMax 1.0 the pair is kept.
		final double length2 = dx * dx + dy * dy + dz * dz;
		if (length2 > distMax2) {
			return;
		}
		// A positive distMin2 rejects gaps below the minimum; with distMin2 0 the lower test is
		// skipped, so a zero-length gap also passes.
		if (distMin2 > 0.0) {
			if (length2 < distMin2) {
				return;
			}
		}
		// First is this end's polyline, second the found node's source; the point is this end and
		// distance the 3D gap, which drives the descending sort.
		dataSetMiscArray.add(new DataSetMisc(dmPolyline0, sourceDmPolyline, new Point3d(x, y, z), Math.sqrt(length2)));
	}

	/**
	 * 同じ分類コードの等高線を端点で接続.
	 * 
	 * @param indexRec
	 * @param geoStateEdit
	 * @param landReport
	 */
	private CheckInfo checkContourTermConnect0(final DMIndexRec indexRec, final GeoStateEdit geoStateEdit, final LandReport landReport) {
		// Returns null both when there is no DM list and when nothing was joined; process1 merges
		// the result into the confirm list.
		final CheckInfo checkInfo = new CheckInfo(1000);

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return (null);
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			// Each file is joined on its own, so contours of different DM files are never joined
			// to each other.
			checkContourTermConnect1(dmData, indexRec, checkInfo, geoStateEdit, landReport);
		}
		if (checkInfo.size() == 0) {
			landReport.report(Reportable.GOODNEWS, "接続した等高線はありません");
			return null;
		}
		return checkInfo;
	}

	/**
	 * DMデータ内の同じ分類コード・間断区分の等高線を端点で接続.
	 * 
	 * @param dmData
	 * @param indexRec
	 * @param checkInfo
	 * @param geoStateEdit
	 * @param landReport
	 * @return 接続した数
	 */
	public static int checkContourTermConnect1(final DMData dmData, final DMIndexRec indexRec, final CheckInfo checkInfo, final GeoStateEdit geoStateEdit,
			final LandReport landReport) {
		final ArrayList dmPolylineList0 = new ArrayList(100000);

		final ArrayList dmPolylineList = dmData.getPolylineList();
		final int sizePoly = dmPolylineList.size();
		final Object[] polylineArr0 = dmPolylineList.toArray();
		// Contours are counted per raw class code in a 0 to 9999 table; contours with codes
		// outside that range are still collected but never get a joining pass, because the passes
		// below are driven by this table.
		final int classCode0[] = new int[10000];
		for (int ii = 0; ii < sizePoly; ii++) {
			final DMPolyline dmPolylineIn = (DMPolyline) polylineArr0[ii];
			final int classCode = dmPolylineIn.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			if (!DMInfo.isContour(classCode1)) {
				continue;
			} else {
				if (classCode >= 0 && classCode < classCode0.length) {
					classCode0[classCode]++;
				}
			}
			dmPolylineList0.add(dmPolylineIn);
		}

		final int count = dmPolylineList0.size();
		// Without contours the file is reported only when a report is given, since static callers
		// may pass null.
		if (count == 0) {
			if (landReport != null) {
				landReport.report(Reportable.REPORT, dmData.getFileName() + "には等高線がありません");
			}
			return 0;
		}
		final DMPolyline[] dmPolylineArray = new DMPolyline[count];
		for (int ii = 0; ii < count; ii++) {
			dmPolylineArray[ii] = (DMPolyline) dmPolylineList0.get(ii);
		}

		// Reset per file and incremented by checkContourTermConnect3 for each join, so the
		// returned value is the number of joins made in this file.
		staticConnectCount = 0;
		for (int ii = 0; ii < classCode0.length; ii++) {
			if (classCode0[ii] > 0) {
				// Each present class code is tried with hidden kinds 0 to 9, so only polylines
				// with a hidden kind in that range are joined, and only with partners of the same
				// code and kind.
				for (int jj = 0; jj < 10; jj++) { // 間断区分
					checkContourTermConnect2(ii, jj, dmPolylineArray, dmData, checkInfo, geoStateEdit, landReport);
				}
			}
		}
		return staticConnectCount;
	}

	/**
	 * 指定した分類コード・間断区分の等高線のみ端点で接続する.
	 * 
	 * @param classCodej
	 *            分類コード
	 * @param hiddenKind
	 *            間断区分
	 * @param dmPolylineArr0
	 * @param dmData
	 */
	static void checkContourTermConnect2(final int classCodej, final int hiddenKind, final DMPolyline[] dmPolylineArr0, final DMData dmData,
			final CheckInfo checkInfo, final GeoStateEdit geoStateEdit, final LandReport landReport) {
		final int lengthPOly = dmPolylineArr0.length;

		// A quick scan skips the network build when no polyline has this code and hidden kind.
		boolean continueFlag = false;
		for (int ii = 0; ii < lengthPOly; ii++) {
			final DMPolyline dmPolyline = dmPolylineArr0[ii];
			if (dmPolyline.getClassCode() == classCodej && dmPolyline.getHiddenKind() == hiddenKind) {
				continueFlag = true;
				break;
			}
		}
		if (!continueFlag) {
			return;
		}
		final ArrayList dmPolyline03 = new ArrayList(lengthPOly);

		for (int ii = 0; ii < lengthPOly; ii++) {
			final DMPolyline dmPolyline = dmPolylineArr0[ii];
			if (dmPolyline.getClassCode() != classCodej) {
				continue;
			}
			if (dmPolyline.getHiddenKind() != hiddenKind) {
				continue;
			}

			final int count = dmPolyline.getCount();
			// Polylines with 9999 or more points are left out of joining and logged.
			if (count >= 9999) {
				Chk.wrt("DMContourCheckAction::checkContourTermConnect2 skip dmPolyline.getCount()=" + dmPolyline.getCount());
				continue;
			}
			dmPolyline03.add(dmPolyline);
		}

		final Object[] dmPolyArr = dmPolyline03.toArray();
		// The network is sized by the whole file's vertex count and box although it holds only one
		// code and kind.
		final int numberPoint = dmData.getVertexCount(false);
		final Rect3d rect3d = dmData.getBoundingBox();
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		final NetWork netWork = new NetWork(rect2d, numberPoint, 20);
		final int count3 = dmPolyArr.length;
		for (int ii = 0; ii < count3; ii++) {
			final DMPolyline dmPolyline = (DMPolyline) dmPolyArr[ii];
			netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
		}
		final Point3d point3d = new Point3d();
		// 片方の端だけが端点の等高線から接続する
		for (int ii = 0; ii < count3; ii++) {
			final DMPolyline dmPolyline = (DMPolyline) dmPolyArr[ii];
			// Deleted polylines were absorbed by an earlier join; closed ones have nothing to
			// extend.
			if (dmPolyline.isDeleted()) {
				continue;
			}
			if (dmPolyline.isClosed()) {
				continue;
			}
			final int count = dmPolyline.getCount();
			final double[] xArr = dmPolyline.getX();
			final double[] yArr = dmPolyline.getY();
			final int jj = count - 1; // 終点Index
			final boolean isOnTerminal1 = netWork.isOnTerminalPoint(xArr[0], yArr[0]);
			final boolean isOnTerminal2 = netWork.isOnTerminalPoint(xArr[jj], yArr[jj]);
			int logic = 0; // 1: 反転して接続する
			// Handles open lines with exactly one terminal end. checkContourTermConnect3 always
			// extends from the last point, so when the start is not terminal the line is reversed
			// to make its non-terminal end the last point, then reversed back after the join.
			if (isOnTerminal1 != isOnTerminal2) {
				if (!isOnTerminal1) {
					logic = 1;
				}
				if (geoStateEdit != null) {
					// The prior state is stored before any reversal, so undo also restores the
					// original direction.
					dmPolyline.storeState(geoStateEdit.getPreState());
				}
				if (logic == 1) {
					dmPolyline.reversePolyline();
				}

				checkContourTermConnect3(dmPolyline, dmPolyArr, dmData, checkInfo, geoStateEdit, false, point3d);
				if (logic == 1) {
					dmPolyline.reversePolyline(); // 反転していた場合は元に戻す
				}
			}
		}

		// 両端とも端点でない等高線(閉じる等高線)を接続する
		for (int ii = 0; ii < count3; ii++) {
			final DMPolyline dmPolyline = (DMPolyline) dmPolyArr[ii];
			if (dmPolyline.isDeleted()) {
				continue;
			}
			if (dmPolyline.isClosed()) {
				continue;
			}
			final int count = dmPolyline.getCount();
			final double[] xArr = dmPolyline.getX();
			final double[] yArr = dmPolyline.getY();
			final int jj = count - 1; // 終点index

			final boolean isOnTerminal1 = netWork.isOnTerminalPoint(xArr[0], yArr[0]);
			final boolean isOnTerminal2 = netWork.isOnTerminalPoint(xArr[jj], yArr[jj]);
			// Lines with both ends non-terminal are joined as pieces of a closed contour; lines
			// with one terminal end were handled by the first pass and are only logged here.
			if (isOnTerminal1 && isOnTerminal2) {
				// 接続するものは無い
			} else if (isOnTerminal1) {
				Chk.wrt("DMContourCheckAction::checkContourTermConnect2 init ?????");
			} else if (isOnTerminal2) {
				Chk.wrt("DMContourCheckAction::checkContourTermConnect2 term ?????");
			} else {
				if (geoStateEdit != null) {
					dmPolyline.storeState(geoStateEdit.getPreState());
				}
				checkContourTermConnect3(dmPolyline, dmPolyArr, dmData, checkInfo, geoStateEdit, true, point3d);
			}
		}
	}

	/**
	 * 等高線の終点に接する同じ標高値の等高線を順に接続し、接続された等高線を削除する.
	 * 
	 * @param dmPolyline0
	 *            最初の等高線
	 * @param dmPolyArr
	 * @param dmData
	 * @param checkInfo
	 * @param geoStateEdit
	 * @param closed
	 *            閉じた等高線かどうか
	 * @param point3d
	 *            作業用
	 */
	static void checkContourTermConnect3(final DMPolyline dmPolyline0, final Object[] dmPolyArr, final DMData dmData, final CheckInfo checkInfo,
			final GeoStateEdit geoStateEdit, boolean closed, Point3d point3d) {
		// The merged shape grows in a new Polyline3d built from dmPolyline0's points and is
		// written back with setPolyline only after the loop.
		final Polyline3d polyline3d = new Polyline3d(dmPolyline0.getCount(), dmPolyline0.getX(), dmPolyline0.getY(), dmPolyline0.getZ());
		// Partners must have exactly the same first elevation (compared with !=), and every
		// appended point gets this elevation whatever its own z.
		final double firstZ = polyline3d.getFirstZ();
		final int lengthPOly = dmPolyArr.length;
		// Each round looks for one undeleted partner whose start or end coincides in 2D with the
		// current last point; MAX_LOOP bounds the rounds. The search is linear over all
		// candidates, so a chain of n pieces costs about n squared comparisons.
		for (int jj = 0; jj < MAX_LOOP; jj++) {
			polyline3d.getLast(point3d);
			DMPolyline dmPolyline03 = null;

			for (int ii = 0; ii < lengthPOly; ii++) {
				final DMPolyline dmPolyline = (DMPolyline) dmPolyArr[ii];
				// dmPolyline0 itself is never a partner, so a closed chain stops when it reaches
				// its own start.
				if (dmPolyline == dmPolyline0) {
					continue;
				}
				if (dmPolyline.isDeleted()) {
					continue;
				}

				if (dmPolyline.getFirstZ() != firstZ) {
					continue;
				}
				final int count = dmPolyline.getCount();
				final double[] xArr = dmPolyline.getX();
				final double[] yArr = dmPolyline.getY();
				final int kk = count - 1;

				if (Geom2d.isSame(point3d.x, point3d.y, xArr[0], yArr[0])) {
					dmPolyline03 = dmPolyline;
					break;
				}
				// A match at the partner's end reverses the partner in place, after storing its
				// prior state, so its start meets the chain.
				if (Geom2d.isSame(point3d.x, point3d.y, xArr[kk], yArr[kk])) {
					if (geoStateEdit != null) {
						dmPolyline.storeState(geoStateEdit.getPreState());
					}
					dmPolyline.reversePolyline();
					dmPolyline03 = dmPolyline;
					break;
				}
			}

			if (dmPolyline03 == null) {
				break;
			}

			// 接続する等高線の点を追加
			final int count1 = dmPolyline03.getCount();
			final double[] xArr1 = dmPolyline03.getX();
			final double[] yArr1 = dmPolyline03.getY();
			// Vertex 0 of the partner is skipped because it coincides with the current last point.
			// Example: chain ending at (5,5) and partner (5,5),(6,5),(7,6) adds (6,5) and (7,6).
			for (int ii = 1; ii < count1; ii++) {
				polyline3d.add(xArr1[ii], yArr1[ii], firstZ);
			}
			if (checkInfo != null) {
				// The item number is the count after the increment and the point is the junction
				// at the chain elevation.
				final boolean hide = AppOpt.hide(staticConnectCount++);
				checkInfo.addInfo(staticConnectCount, dmData.getFileName() + " : " + " 等高線の接続点 " + DMInfo.getMessage(dmPolyline0, false) + " "
						+ Fmt.getCoord(point3d, dmPolyline0.is3D(), hide) + (closed ? " 閉じた等高線" : ""), hide ? null : dmPolyline0, hide ? null : new Point3d(point3d.x,
						point3d.y, firstZ), dmPolyline0.getFileName());
			}
			// The partner's prior state is stored before it is marked deleted, so undo revives it;
			// the merged line keeps dmPolyline0's identity.
			if (geoStateEdit != null) {
				dmPolyline03.storeState(geoStateEdit.getPreState());
			}
			dmPolyline03.setDeleted(true);
		}
		dmPolyline0.setPolyline(polyline3d);
	}

	/**
	 * 分岐している等高線を検出.
	 * 
	 * @param indexRec
	 * @param landReport
	 */
	private CheckInfo checkContourBranch(final DMIndexRec indexRec, final LandReport landReport) {
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return (null);
		}
		final int sizeDm = dmMediatorList.size();
		final Rect3d rect3d = new Rect3d();
		int numberPoint0 = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			numberPoint0 = numberPoint0 + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// 2500 is used only when there is no file; otherwise the first file's level sets the step
		// for all files.
		int mapLevel = 2500;

		final ArrayList dmPolylineList0 = new ArrayList(10000);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			if (ii == 0) {
				mapLevel = dmData.getMapLevel();
			}
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				if (dmPolylineIn.isDeleted()) {
					continue;
				}
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				dmPolylineList0.add(dmPolylineIn);
			}
		}

		final int count0 = dmPolylineList0.size();
		if (count0 == 0) {
			landReport.report(Reportable.REPORT, "等高線がありません");
			return null;
		}
		final DMPolyline[] dmPolylineArray = new DMPolyline[count0];
		for (int ii = 0; ii < count0; ii++) {
			dmPolylineArray[ii] = (DMPolyline) dmPolylineList0.get(ii);
		}

		// The elevation range is taken from each contour's first vertex.
		double zMin = Double.POSITIVE_INFINITY;
		double zMax = Double.NEGATIVE_INFINITY;
		for (int ii = 0; ii < count0; ii++) {
			final double[] zArr1 = dmPolylineArray[ii].getZ();
			if (zArr1[0] < zMin) {
				zMin = zArr1[0];
			}
			if (zArr1[0] > zMax) {
				zMax = zArr1[0];
			}
		}

		final int zBase; // 調べる標高値の間隔
		// The step follows the map level when the dialog's default pitch is chosen, e.g. 2 for
		// level 2500; the 1-metre option and any unknown choice use 1.
		if (dmContourCheckDialog.isPrincipalCurveDefault()) {
			switch (mapLevel) {
				case 2500:
					zBase = 2;
					break;
				case 10000:
					zBase = 10;
					break;
				case 5000:
					zBase = 5;
					break;
				case 25000:
					zBase = 10;
					break;
				default:
					zBase = 1;
			}
		} else if (dmContourCheckDialog.isPrincipalCurve1meter()) {
			zBase = 1;
		} else {
			ErrorLog.println("DMContourCheckAction::checkContourBranch unknown contour principal curve pitch");
			zBase = 1;
		}

		// The range is widened by one step on each side; the int cast truncates first. Example
		// with zBase 2, zMin 13.7, zMax 48.2: zBaseMin = (13/2 - 1) * 2 = 10 and zBaseMax = (48/2
		// + 1) * 2 = 50, so levels 10, 12, ..., 50 are tried.
		final int zBaseMin = (((int) zMin / zBase) - 1) * zBase;
		final int zBaseMax = (((int) zMax / zBase) + 1) * zBase;
		final CheckInfo checkInfo = new CheckInfo(100);
		// A fresh network per level holds only contours of that level, so branches are sought
		// among lines of one elevation only.
		for (int zValueBase = zBaseMin; zValueBase <= zBaseMax; zValueBase = zValueBase + zBase) {
			// 標高値ごとにネットワークを作成
			final NetWork netWork = new NetWork(rect2d, numberPoint0, 20);
			for (int ii = 0; ii < count0; ii++) {
				// The 0.0001 offset absorbs binary error before truncation. A contour between
				// levels, such as 11.0 with step 2, enters no network; for negatives truncation
				// moves toward zero, so -3.0 falls in level -2.
				final int zValue = (int) (dmPolylineArray[ii].getZ()[0] + 0.0001);
				if (zValue == zValueBase) {
					final DMPolyline dmPolyline = dmPolylineArray[ii];
					netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
				}
			}
			// listupBranch appends each branch it finds to the shared checkInfo, so the final size
			// is the branch count.
			netWork.listupBranch("等高線", checkInfo);
		}
		if (checkInfo.size() == 0) {
			landReport.report(Reportable.GOODNEWS, "分岐している等高線はありません");
		} else {
			landReport.report(Reportable.WARNING, "分岐している等高線の分岐の数 = " + checkInfo.size());
		}
		return checkInfo;
	}

	/**
	 * 異なる標高値の点を持つ等高線をチェック.
	 * 
	 * @param indexRec
	 * @param landReport
	 */
	private CheckInfo checkContourDiffElev(final DMIndexRec indexRec, final LandReport landReport) {
		final CheckInfo checkInfo = new CheckInfo(100);

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return (null);
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final String fileName = dmData.getFileName();

			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			// Numbering restarts at 1 for each DM file.
			int count = 0;
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				final int count1 = dmPolylineIn.getCount();
				// Single-point contours are skipped; flag holds the index of the first vertex
				// whose z differs from vertex 0, and 0 means all equal, since index 0 is never a
				// candidate.
				if (count1 > 1) {
					final double[] zArr = dmPolylineIn.getZ();
					int flag = 0; // 始点と異なる標高値の最初の点
					for (int kk = 1; kk < count1; kk++) {
						if (zArr[kk] != zArr[0]) {
							flag = kk;
							break;
						}
					}
					if (flag != 0) {
						final double[] xArr = dmPolylineIn.getX();
						final double[] yArr = dmPolylineIn.getY();
						final String codeName = DMInfo.getCodeName(dmPolylineIn);
						boolean hide = AppOpt.hide(count++);

						// The point number in the message is 1-based and the reported point is the
						// first differing vertex.
						checkInfo.addInfo(count, fileName + " : " + "異なる標高値をもつ" + codeName + " 始点の標高値 " + Fmt.fmtZ(zArr[0]) + " 点番号 " + (flag + 1) + " "
								+ Fmt.getCoord(xArr[flag], yArr[flag], zArr[flag], hide), hide ? null : dmPolylineIn, hide ? null : new Point3d(xArr[flag], yArr[flag], zArr[flag]),
								dmPolylineIn.getFileName());
					}
				}
			}
		}
		if (checkInfo.size() == 0) {
			landReport.report(Reportable.GOODNEWS, "異なる標高値をもつ等高線はありません");
		}
		return checkInfo;
	}

	/**
	 * 隣接する等高線の標高値をTINを使ってチェック.
	 * 
	 * @param indexRec
	 * @param landReport
	 */
	private CheckInfo checkContourElevationTin0(final DMIndexRec indexRec, final LandReport landReport) {

		// Only TIN tile slot 0 is used; without it the check stops with a report line.
		final TriPointTile triPointTile0 = appMediator.getTriPointTile(0);

		if (triPointTile0 == null) {
			landReport.report(Reportable.REPORT, "TINデータがありません");
			return null;
		}
		final ArrayList dmPolylineList0 = new ArrayList(1000);
		final CheckInfo checkInfo = new CheckInfo(1000);

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return (null);
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();

			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				// Deleted contours, e.g. absorbed by earlier joins in this run, are left out.
				if (dmPolylineIn.isDeleted()) {
					continue;
				}
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					dmPolylineList0.add(dmPolylineIn);
				}
			}
		}

		if (dmPolylineList0.size() == 0) {
			landReport.report(Reportable.REPORT, "等高線がありません");
			return null;
		}

		checkContourElevationTin1(indexRec, dmPolylineList0, checkInfo);

		if (checkInfo.size() == 0) {
			landReport.report(Reportable.GOODNEWS, "隣接する等高線の標高値に問題はありません");
			return null;
		}
		return checkInfo;
	}

	/**
	 * sub method for checkContourElevationTin0().
	 * 
	 * @param indexRec
	 * @param dmPolylineList0
	 * @param checkInfo
	 * @return checkInfo
	 */
	private CheckInfo checkContourElevationTin1(final DMIndexRec indexRec, final ArrayList dmPolylineList0, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();
		// 2500 applies only without files; otherwise the last file's level sets the single contour
		// step used for all files.
		int mapLevel = 2500;

		final Rect3d rect3d = new Rect3d();
		int countDmPoi = 0;

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return (null);
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			countDmPoi = countDmPoi + dmData.getVertexCount(false);
			mapLevel = dmData.getMapLevel();
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// 等高線の全点
		final PointChecker pointChecker2 = new PointChecker(rect2d, countDmPoi, POINT_PER_TILE);

		final int dmPolylineList0Count = dmPolylineList0.size();
		for (int ii = 0; ii < dmPolylineList0Count; ii++) {
			final DMPolyline dmPolyline = (DMPolyline) dmPolylineList0.get(ii);
			final int count = dmPolyline.getCount();
			final double[] xArr = dmPolyline.getX();
			final double[] yArr = dmPolyline.getY();
			final double[] zArr = dmPolyline.getZ();
			for (int jj = 0; jj < count; jj++) {
				// Every vertex of every contour is indexed with its source polyline so that a TIN
				// apex can be traced back to the contour passing through it.
				pointChecker2.addPoint(xArr[jj], yArr[jj], zArr[jj], dmPolyline, false);
			}
		}
		Chk.wrt("DMContourCheckAction::checkContourElevationTin1 size=" + dmPolylineList0Count);

		final int contourStep = DMInfo.getContourStepMain(mapLevel);
		Chk.wrt("DMContourCheckAction::checkContourElevationTin1 contourStep=" + contourStep);

		final TriPointTile triPointTile = appMediator.getTriPointTile(0);
		// 報告済みの等高線の組
		final HashMap invalidHashMap1 = new HashMap(); // 前方向
		final HashMap invalidHashMap2 = new HashMap(); // 後ろ方向
		// Reset once for the whole check, so items are numbered across all contours.
		consecutiveNumberChecked = 0;
		for (int ii = 0; ii < dmPolylineList0Count; ii++) {
			final DMPolyline dmPolyline = (DMPolyline) dmPolylineList0.get(ii);
			final double zPoly = dmPolyline.getFirstZ();
			final int classCode = dmPolyline.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			final int type1 = getContourType(classCode1);
			final int count = dmPolyline.getCount();

			final double[] xArr = dmPolyline.getX();
			final double[] yArr = dmPolyline.getY();
			final double[] zArr = dmPolyline.getZ();

			// Each contour reports at most one finding per direction: mode3 stops the forward test
			// after its first report, mode4 the backward one, and the walk ends once both have
			// reported.
			boolean mode3 = false;
			boolean mode4 = false;

			int jj = 0;
			for (int kk = 1; kk < count; kk++) {

				if (!mode3) {
					// 前へ行く
					final boolean bool = checkContourElevationTin2(indexRec, dmPolyline, zPoly, type1, xArr[jj], yArr[jj], zArr[jj], xArr[kk], yArr[kk], zArr[kk], contourStep,
							true, invalidHashMap1, invalidHashMap2, triPointTile, pointChecker2, checkInfo);
					if (bool) {
						mode3 = true;
					}
				}
				// The same segment is passed again with its ends swapped and forward1 false, so
				// the lookup is repeated for the opposite orientation and any report is recorded
				// in the second map.
				if (!mode4) {
					// 後ろへ行く
					final boolean bool = checkContourElevationTin2(indexRec, dmPolyline, zPoly, type1, xArr[kk], yArr[kk], zArr[kk], xArr[jj], yArr[jj], zArr[jj], contourStep,
							false, invalidHashMap1, invalidHashMap2, triPointTile, pointChecker2, checkInfo);
					if (bool) {
						mode4 = true;
					}
				}

				if (mode3 && mode4) {
					break;
				}

				jj = jj + 1;
			}
		}
		return checkInfo;
	}

	/**
	 * セグメントを辺とするTIN三角形の頂点にある等高線との標高値の差をチェック.
	 * 
	 * @param indexRec
	 * @param dmPolyline0
	 * @param elevCont1
	 * @param type1
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @param contourStep
	 * @param forward1
	 *            前へ行く or 後ろへ行く
	 * @param invalidHashMap1
	 *            前方向で報告済みの組
	 * @param invalidHashMap2
	 *            後ろ方向で報告済みの組
	 * @param triPointTile0
	 *            TINタイル
	 * @param pointChecker2
	 *            等高線の点
	 * @param checkInfo
	 *            エラー表示リスト
	 * @return 報告したかどうか
	 */
	private boolean checkContourElevationTin2(final DMIndexRec indexRec, final DMPolyline dmPolyline0, final double elevCont1, final int type1, final double x1, final double y1,
			final double z1, final double x2, final double y2, final double z2, final double contourStep, final boolean forward1, final HashMap invalidHashMap1,
			final HashMap invalidHashMap2, final TriPointTile triPointTile0, final PointChecker pointChecker2, final CheckInfo checkInfo) {

		final LandReport landReport = appMediator.getLandReport();
		// Finds a TIN triangle that has this segment as an edge and then its apex; the apex must
		// be a contour vertex found by exact search in pointChecker2, otherwise nothing is tested.
		final TriPoint triPoint0 = triPointTile0.searchSameEdge(x1, y1, z1, x2, y2, z2);
		if (triPoint0 == null) {
			return false;
		}
		final Point3d point3dTop = triPoint0.getTopApex(x1, y1, z1, x2, y2, z2);
		if (point3dTop == null) {
			ErrorLog.println("DMContourCheckAction::checkContourElevationTin2 null point3dTop");
			return false;
		}

		final Point3s point3s1 = pointChecker2.searchPoint(point3dTop.x, point3dTop.y, point3dTop.z, null);
		if (point3s1 == null) {
			return false;
		}
		final DMPolyline dmPolyline2 = (DMPolyline) point3s1.getSource();
		final double elevCont2 = dmPolyline2.getFirstZ();

		// 許容される標高値の差
		final double exceed;
		// The tolerated difference depends on the kinds of both contours, so the neighbour's code
		// is standardized as well.
		final int classCode = dmPolyline2.getClassCode();
		final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;

		final int type2 = getContourType(classCode1);
		// The tolerated step is contourStep when both are main, half when main meets auxiliary or
		// both are auxiliary, and a quarter whenever either side is special. Example with
		// contourStep 2: main against auxiliary tolerates 1.0.
		if (type1 == 0) {
			if (type2 == 0) {
				exceed = contourStep;
			} else if (type2 == 1) {
				exceed = contourStep / 2.0;
			} else {
				exceed = contourStep / 4.0;
			}
		} else if (type1 == 1) {
			if (type2 == 0) {
				exceed = contourStep / 2.0;
			} else if (type2 == 1) {
				exceed = contourStep / 2.0;
			} else {
				exceed = contourStep / 4.0;
			}
		} else {
			if (type2 == 0) {
				exceed = contourStep / 4.0;
			} else if (type2 == 1) {
				exceed = contourStep / 4.0;
			} else {
				exceed = contourStep / 4.0;
			}
		}

		// A pair is flagged unless the elevations are equal or differ by exactly the tolerated
		// step either way, within Geom3d.isSameZ. Example with step 2, main against main: 10
		// against 12 passes, 10 against 11 or 14 is flagged.
		if (elevCont1 != elevCont2 && !Geom3d.isSameZ(elevCont1, (elevCont2 + exceed)) && !Geom3d.isSameZ(elevCont1, (elevCont2 - exceed))) {
			// Maps are keyed by the reporting contour, so looking up dmPolyline2 tells whether it
			// already reported dmPolyline0; such a pair is not reported a second time. Each map
			// keeps only the latest partner per contour.
			final DMPolyline invalidDmPolyline1 = (DMPolyline) invalidHashMap1.get(dmPolyline2);
			if (invalidDmPolyline1 != null) {
				if (dmPolyline0 == invalidDmPolyline1) {
					return false;
				}
			}
			final DMPolyline invalidDmPolyline2 = (DMPolyline) invalidHashMap2.get(dmPolyline2);
			if (invalidDmPolyline2 != null) {
				if (dmPolyline0 == invalidDmPolyline2) {
					return false;
				}
			}

			final String fileName0 = dmPolyline0.getFileName();
			final String fileName2 = dmPolyline2.getFileName();

			if (forward1) {
				invalidHashMap1.put(dmPolyline0, dmPolyline2);
			} else {
				invalidHashMap2.put(dmPolyline0, dmPolyline2);
			}

			// The report point lies halfway between the segment midpoint and the apex, and the
			// drawn line runs from the midpoint to the apex.
			final double xMid = (x1 + x2) / 2.0;
			final double yMid = (y1 + y2) / 2.0;
			final double zMid = (z1 + z2) / 2.0;
			final double xMid2 = (xMid + point3dTop.x) / 2.0;
			final double yMid2 = (yMid + point3dTop.y) / 2.0;
			final double zMid2 = (zMid + point3dTop.z) / 2.0;
			final Point3d point3d = new Point3d(xMid2, yMid2, zMid2);
			final Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(xMid, yMid, zMid);
			polyline3d.add(point3dTop.x, point3dTop.y, point3dTop.z);

			final boolean hide = AppOpt.hide(consecutiveNumberChecked++);
			// The file name appears only when the two file-name references are the same; otherwise
			// the text starts with a blank and the file argument is null.
			checkInfo.addInfo(consecutiveNumberChecked, (fileName0 == fileName2 ? fileName0 : "") + " : " + "隣接する等高線の標高値の差 "
					+ Fmt.fmtZ(Math.abs(elevCont1 - elevCont2), hide) + " " + Fmt.getCoord(point3d, hide), null, hide ? null : point3d, hide ? null : polyline3d,
					(fileName0 == fileName2 ? fileName0 : null));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * contour type.
	 * 
	 * @param classCode
	 * @return CONTOUR_MAIN, CONTOUR_ASSIST, CONTOUR_SPECIAL
	 */
	private int getContourType(final int classCode) {
		// Unknown codes are logged and treated as main, so the TIN check applies the full contour
		// step to them.
		int type1 = CONTOUR_MAIN;
		switch (classCode) {
			case 7101:
			case 7105:

			case 7102:
			case 7106:
				// 計曲線、主曲線
				type1 = CONTOUR_MAIN;
				break;

			case 7103:
			case 7107:
				// 補助曲線
				type1 = CONTOUR_ASSIST;
				break;

			case 7104:
			case 7108:
				// 特殊補助曲線
				type1 = CONTOUR_SPECIAL;
				break;

			default:
				ErrorLog.println("DMContourCheckAction::getContourType classCode=" + classCode);
				type1 = CONTOUR_MAIN;
				break;
		}
		return type1;
	}

	/**
	 * 等高線の種類に対する標高値の間隔をチェック.
	 */
	private void checkContourElevationCode(final DMIndexRec indexRec, final CheckInfo checkInfo, final CheckInfo checkInfo1, final GeoStateEdit geoStateEdit,
			final LandReport landReport) {
		// When set, flagged contours are deleted and listed in the confirm list instead of being
		// listed as findings.
		final boolean onject = dmContourCheckDialog.isProcessDelete();

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		int sum1 = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final String fileName = dmData.getFileName();

			// 間隔(cm単位)
			final int main;
			// Intervals are in centimetres so the tests below use integer remainders.
			final int assist;
			final int sub;
			final int specialSub;

			// Example for level 2500: 1000, 200, 100 and 50 cm, i.e. 10 m, 2 m, 1 m and 0.5 m. An
			// unsupported level skips the whole file with a warning; an unknown pitch option skips
			// it with a log line.
			if (dmContourCheckDialog.isPrincipalCurveDefault()) {
				final int dataMapLevel = dmData.getMapLevel();

				switch (dataMapLevel) {
					case 250:
					case 500:
					case 1000:
						main = 500;
						assist = 100;
						sub = 50;
						specialSub = 25;
						break;
					case 2500:
						main = 1000;
						assist = 200;
						sub = 100;
						specialSub = 50;
						break;
					case 5000:
						main = 2500;
						assist = 500;
						sub = 250;
						specialSub = 125;
						break;
					case 10000:
						main = 5000;
						assist = 1000;
						sub = 500;
						specialSub = 250;
						break;
					case 25000:
						main = 10000;
						assist = 2000;
						sub = 1000;
						specialSub = 500;
						break;
					default:
						landReport.report(Reportable.WARNING, "等高線の種類に対する等高線の間隔 " + fileName + "の縮尺" + dataMapLevel + "には対応していません");
						continue;
				}
			} else if (dmContourCheckDialog.isPrincipalCurve1meter()) {
				main = 500;
				assist = 100;
				sub = 50;
				specialSub = 25;
			} else {
				ErrorLog.println("DMContourCheckAction::checkContourElevationCode unknown contour principal curve pitch");
				continue;
			}

			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();

			int count = 0;

			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				final double z = dmPolylineIn.getFirstZ();
				// Elevation becomes integer centimetres with 0.01 added away from zero before
				// truncation, so 12.999999 gives 1299.9999 + 0.01, truncated to 1300, and 10.0
				// gives 1000.
				final int si = (int) (z * 100.0 + (z >= 0.0 ? 0.01 : -0.01)); // cm単位、丸め誤差を考慮
				String errorMessage = null;
				// Each kind is tested against the coarser intervals first, so a value must fit its
				// own kind and no coarser one. At level 2500 a 7103 line at 20.0 m should be an
				// index contour, at 4.0 m a main one, at 3.0 m it passes, at 3.5 m it fails.
				switch (classCode1) {
					case 7101:
					case 7105:
						// Zero counts as an index elevation: an index contour at 0.0 passes, while
						// every other kind at 0.0 is told it should be an index contour.
						if ((si != 0) && (si % main) != 0) {
							errorMessage = "計曲線の標高値ではありません";
						}
						break;
					case 7102:
					case 7106:
						if (si == 0) {
							errorMessage = "計曲線になるべきです";
						} else if (si % main == 0) {
							errorMessage = "計曲線になるべきです";
						} else if ((si % assist) == 0) {
						} else {
							errorMessage = "主曲線の標高値ではありません";
						}
						break;
					case 7103:
					case 7107:
						if (si == 0) {
							errorMessage = "計曲線になるべきです";
						} else if (si % main == 0) {
							errorMessage = "計曲線になるべきです";
						} else if (si % assist == 0) {
							errorMessage = "主曲線になるべきです";
						} else if ((si % sub) == 0) {
						} else {
							errorMessage = "補助曲線の標高値ではありません";
						}
						break;
					case 7104:
					case 7108:
						if (si == 0) {
							errorMessage = "計曲線になるべきです";
						} else if (si % main == 0) {
							errorMessage = "計曲線になるべきです";
						} else if (si % assist == 0) {
							errorMessage = "主曲線になるべきです";
						} else if (si % sub == 0) {
							errorMessage = "補助曲線になるべきです";
						} else if ((si % specialSub) == 0) {
						} else {
							errorMessage = "特殊補助曲線の標高値ではありません";
						}
						break;

					default:
						// Other standardized codes are logged and produce no finding.
						ErrorLog.println("ContourCheck::checkContourElevationCode classCode1=" + classCode1);
						break;

				}
				if (errorMessage != null) {
					final Point3d referPoint = dmPolylineIn.getReferPoint(false);
					final Polyline3d polyline3d = dmPolylineIn.createPolyline3d();
					final boolean hide = AppOpt.hide(count++);
					final String line = fileName + " : " + errorMessage + " " + "分類コード=" + classCode
							+ " " + Fmt.getCoord(referPoint, hide);
					// The confirm item points at the Polyline3d copy made before deletion; the
					// prior state is stored before the delete flag is set so undo can restore it.
					if (onject) {
						// 削除して確認リストに表示
						checkInfo1.addInfo(count, line + " ⇒ 削除", hide ? null : polyline3d, hide ? null : referPoint, hide ? null : polyline3d, dmPolylineIn.getFileName());
						if (geoStateEdit != null) {
							dmPolylineIn.storeState(geoStateEdit.getPreState());
						}
						dmPolylineIn.setDeleted(true);
					} else {
						checkInfo.addInfo(count, line, hide ? null : dmPolylineIn, hide ? null : referPoint, hide ? null : polyline3d, dmPolylineIn.getFileName());
					}
				}
			}
			sum1 = sum1 + count;
		}
		if (sum1 == 0) {
			// The count sums per-file findings, whether they were deleted or only listed.
			landReport.report(Reportable.GOODNEWS, "等高線の種類に対する等高線の間隔に問題はありあせん");
		} else {
			landReport.report(Reportable.WARNING, "等高線の種類に対する等高線の間隔に問題がある等高線の数 = " + sum1);
		}
	}

	/**
	 * 近接する等高線の端点を接続する.
	 * 
	 * @param ii
	 * @param objectArr0
	 * @param distMax2
	 * @param checkInfo1
	 * @param geoStateEdit
	 */
	private void processConnectNear(final int ii, final Object[] objectArr0, final double distMax2, final CheckInfo checkInfo1, final GeoStateEdit geoStateEdit) {
		final DataSetMisc dataSetMisc = (DataSetMisc) objectArr0[ii];
		final DMPolyline jsaPolyline1 = dataSetMisc.firstPolyline;
		final DMPolyline jsaPolyline2 = dataSetMisc.secondPolyline;
		// Either polyline may have been deleted by an earlier join in this loop.
		if (jsaPolyline1.isDeleted() || jsaPolyline2.isDeleted()) {
			return; // 既に接続済み
		}
		// Only polylines of the same DMData are joined, so gaps across files stay as listed pairs
		// with no change.
		if (jsaPolyline1.getDmData() != jsaPolyline2.getDmData()) {
			return;
		}
		Point3d point3d;
		// A pair naming one polyline closes it, which happens when it found its own other end or
		// after earlier redirection.
		if (jsaPolyline1 == jsaPolyline2) {
			// 同一等高線の始点と終点を接続して閉じる
			if (jsaPolyline1.isClosed()) {
				return;
			}
			final int count1 = jsaPolyline1.getCount();
			// Closing needs at least three points and a nonzero 2D area, and the end gap is
			// measured again in 2D against distMax2.
			if (count1 <= 2) {
				return;
			}
			final double area2D = jsaPolyline1.getArea2D();
			if (area2D == 0.0) {
				return;
			}
			final int count = count1 - 1;
			final double[] xArr = jsaPolyline1.getX();
			final double[] yArr = jsaPolyline1.getY();
			final double[] zArr = jsaPolyline1.getZ();

			final double dx = xArr[count] - xArr[0];
			final double dy = yArr[count] - yArr[0];
			final double length2 = dx * dx + dy * dy;
			if (length2 > distMax2) {
				return;
			}
			// The midpoint of the gap is reported, and closing appends a copy of vertex 0, giving
			// count1 + 1 points.
			point3d = new Point3d((xArr[0] + xArr[count]) / 2.0, (yArr[0] + yArr[count]) / 2.0, (zArr[0] + zArr[count]) / 2.0);
			final Polyline3d polyline3d = new Polyline3d(count1 + 1);
			for (int jj = 0; jj < count1; jj++) {
				polyline3d.add(xArr[jj], yArr[jj], zArr[jj]);
			}
			polyline3d.add(xArr[0], yArr[0], zArr[0]);
			// geoStateEdit must be non-null here; process1 always passes one.
			jsaPolyline1.storeState(geoStateEdit.getPreState());
			jsaPolyline1.setPolyline(polyline3d);
		} else {
			// 別々の等高線を接続する
			final int index = jsaPolyline1.hasSamePoint(dataSetMisc.point3d.x, dataSetMisc.point3d.y, dataSetMisc.point3d.z);
			int count = jsaPolyline1.getCount();
			if (index == -1) {
				Chk.wrt("DMContourCheckAction::processConnectNear point is not on");
				return;
			}
			if (index != 0 && index != (count - 1)) {
				Chk.wrt("DMContourCheckAction::processConnectNear point is not term");
				return;
			}
			final int count2 = jsaPolyline2.getCount();
			final int jj = count2 - 1;
			final double[] xArr2 = jsaPolyline2.getX();
			final double[] yArr2 = jsaPolyline2.getY();
			final double[] zArr2 = jsaPolyline2.getZ();

			// Both ends of polyline 2 are measured in 2D from the gap point; the pair is dropped
			// when both exceed the limit, otherwise the nearer end is used.
			final double dx1 = xArr2[0] - dataSetMisc.point3d.x;
			final double dy1 = yArr2[0] - dataSetMisc.point3d.y;
			final double length1 = dx1 * dx1 + dy1 * dy1;
			final double dx2 = xArr2[jj] - dataSetMisc.point3d.x;
			final double dy2 = yArr2[jj] - dataSetMisc.point3d.y;
			final double length2 = dx2 * dx2 + dy2 * dy2;
			if (length1 > distMax2 && length2 > distMax2) {
				Chk.wrt("DMContourCheckAction::processConnectNear dist over");
				return;
			}

			jsaPolyline1.storeState(geoStateEdit.getPreState());
			jsaPolyline2.storeState(geoStateEdit.getPreState());
			// 等高線1の終点に等高線2の始点が来るように向きを合わせる
			if (index == 0) {
				jsaPolyline1.reversePolyline();
			}
			// If polyline 2's end is nearer than its start it is reversed. The merged line is
			// polyline 1's points followed by all of polyline 2's points, so the two ends at the
			// gap both remain as vertices.
			if (length2 < length1) {
				jsaPolyline2.reversePolyline();
			}
			final double[] xArr1 = jsaPolyline1.getX();
			final double[] yArr1 = jsaPolyline1.getY();
			final double[] zArr1 = jsaPolyline1.getZ();

			point3d = new Point3d((xArr1[count - 1] + xArr2[0]) / 2.0, (yArr1[count - 1] + yArr2[0]) / 2.0, (zArr1[count - 1] + zArr2[0]) / 2.0);

			final Polyline3d polyline3d = new Polyline3d(count + count2);
			for (int ii1 = 0; ii1 < count; ii1++) {
				polyline3d.add(xArr1[ii1], yArr1[ii1], zArr1[ii1]);
			}
			for (int ii1 = 0; ii1 < count2; ii1++) {
				polyline3d.add(xArr2[ii1], yArr2[ii1], zArr2[ii1]);
			}

			jsaPolyline1.setPolyline(polyline3d);
			jsaPolyline2.setDeleted(true);

			// 以降のデータで削除した等高線2を参照しているものを等高線1に置き換える
			for (int ii1 = ii + 1; ii1 < objectArr0.length; ii1++) {
				// This redirection lets a later pair naming the deleted line join onto the merged
				// line, or close it when both sides now name it.
				final DataSetMisc dataSetMisc1 = (DataSetMisc) objectArr0[ii1];
				if (dataSetMisc1.firstPolyline == jsaPolyline2) {
					dataSetMisc1.firstPolyline = jsaPolyline1;
				}
				if (dataSetMisc1.secondPolyline == jsaPolyline2) {
					dataSetMisc1.secondPolyline = jsaPolyline1;
				}
			}
		}

		// The confirm number continues from its current value across calls.
		final boolean hide = AppOpt.hide(consecutiveNumberConfirm++);
		final String fileName = jsaPolyline1.getDmData().getFileName();
		checkInfo1.addInfo(consecutiveNumberConfirm, fileName + " : " + " 等高線を接続 " + DMInfo.getMessage(jsaPolyline1, false) + " "
				+ Fmt.getCoord(point3d, jsaPolyline1.is3D(), hide), hide ? null : jsaPolyline1, hide ? null : point3d, jsaPolyline1.getFileName());
	}

	/**
	 * 指定した線分と交差する等高線に、主曲線の間隔で標高値を設定する(別スレッドで実行).
	 * 
	 * @param initX
	 *            線分の始点
	 * @param initY
	 *            線分の始点
	 * @param initZ
	 *            線分の始点
	 * @param termX
	 *            線分の終点
	 * @param termY
	 *            線分の終点
	 * @param termZ
	 *            線分の終点
	 * @param appMediator
	 */
	public static void setContourElevation0(final double initX, final double initY, final double initZ, final double termX, final double termY, final double termZ,
			final AppMediator appMediator) {
		// onlyMain is false whatever AppOpt.getOptKeyType returns, so every crossed polyline is
		// considered and its class code may be rewritten.
		final boolean onlyMain;
		switch (AppOpt.getOptKeyType()) {
			case 13:
				onlyMain = false;
				break;
			default:
				onlyMain = false;
				break;
		}

		// The work runs on a new thread so the caller returns at once; setContourElevation1 builds
		// its own GeoStateEdit.
		final Runnable processThread = new Runnable() {
			public void run() {
				setContourElevation1(initX, initY, initZ, termX, termY, termZ, onlyMain, appMediator);
			}
		};
		Thread thread = new Thread(processThread);
		thread.start();
	}

	/**
	 * 指定した線分と交差する等高線に、主曲線の間隔で標高値を設定する.
	 * 
	 * @param initX
	 * @param initY
	 * @param initZ
	 * @param termX
	 * @param termY
	 * @param termZ
	 * @param onlyMain
	 *            true: 等高線のみ対象とし、分類コードは変更しない
	 * @param appMediator
	 */
	static void setContourElevation1(final double initX, final double initY, final double initZ, final double termX, final double termY, final double termZ,
			final boolean onlyMain, final AppMediator appMediator) {

		appMediator.popReportPanel();

		final ArrayList dataSetCrsArray = new ArrayList(100);
		// The contour step comes from the last file's map level.
		int mapLevel = 2500;

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			mapLevel = dmData.getMapLevel();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			if (sizePoly <= 0) {
				continue;
			}

			final Object ar[] = dmPolylineList.toArray();

			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolyline0 = (DMPolyline) ar[jj];
				if (onlyMain) {
					if (!dmPolyline0.isContour()) {
						continue;
					}
				}
				final int count = dmPolyline0.getCount();
				if (count < 2) {
					continue;
				}
				final double[] xArr = dmPolyline0.getX();
				final double[] yArr = dmPolyline0.getY();
				final double[] zArr = dmPolyline0.getZ();
				int ii1 = 0;

				// Only the first crossing segment of each polyline is recorded, with the parameter
				// along the user's segment read from Geom2d's static fields right after the call,
				// so a polyline crossing twice is set once.
				for (int kk = 1; kk < count; kk++) {
					final boolean bool = Geom2d.getIntersection(initX, initY, termX, termY, xArr[ii1], yArr[ii1], xArr[kk], yArr[kk]);
					if (bool) {
						dataSetCrsArray.add(new DataSetCrs(Geom2d.parameterS, Geom2d.intersectionX, Geom2d.intersectionY, dmPolyline0, zArr[0]));
						break;
					}
					ii1 = ii1 + 1;
				}
			}
		}

		if (dataSetCrsArray.size() == 0) {
			Chk.wrt("DMContourCheckAction::setCountourElevation no intersection");
			return;
		}

		final Object[] dataSetCrsArray0 = dataSetCrsArray.toArray();
		// Sorting by parameter orders the crossings from the segment's start to its end.
		Arrays.sort(dataSetCrsArray0);

		// 基準となる標高値を持つ最初の等高線
		int baseIndex = -1;
		double baseElevation = 0.0;
		// The first crossing in that order whose elevation is neither 0.0 nor -999.0 or below
		// becomes the base; without one nothing changes.
		for (int ii = 0; ii < dataSetCrsArray0.length; ii++) {
			final DataSetCrs dataSetCrs = (DataSetCrs) dataSetCrsArray0[ii];
			if (dataSetCrs.elevation > -999.0 && dataSetCrs.elevation != 0.0) {
				baseIndex = ii;
				baseElevation = dataSetCrs.elevation;
				break;
			}
		}
		if (baseIndex == -1) {
			Chk.wrt("DMContourCheckAction::setCountourElevation no base elevation");
			return;
		}

		final Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "等高線の標高値設定");

		final CheckInfo checkInfo = new CheckInfo(100);
		final double contourStep = DMInfo.getContourStepMain(mapLevel);
		final int contourStepAssist = DMInfo.getContourStepCalc(mapLevel);

		int checkNumber = 0;
		for (int ii = 0; ii < dataSetCrsArray0.length; ii++) {
			final DataSetCrs dataSetCrs = (DataSetCrs) dataSetCrsArray0[ii];
			final DMPolyline dmPolyline0 = dataSetCrs.dmPolyline;
			// Elevations fall by one step per crossing along the segment: base + (baseIndex - ii)
			// * step. Example with the base at index 2 at 100 m and step 2: index 0 gets 104,
			// index 1 gets 102, index 3 gets 98.
			final double elevCont = baseElevation + (baseIndex - ii) * contourStep;
			final double oldElevation = dmPolyline0.getFirstZ();
			final Polyline3d polyline3d = new Polyline3d(dmPolyline0.getCount(), dmPolyline0.getX(), dmPolyline0.getY(), dmPolyline0.getZ());
			// The prior state is stored before the class code, dimension and elevation change, so
			// one undo reverts all three.
			dmPolyline0.storeState(geoStateEdit.getPreState());

			// 分類コードも変更(計曲線か主曲線)
			if (!onlyMain) {
				final int newClassCode;
				// Elevations that are whole multiples of the calc step become 7101, others 7102;
				// with a calc step of 10, 100 gives 7101 and 102 gives 7102.
				if ((int) elevCont % contourStepAssist == 0) {
					newClassCode = 7101;
				} else {
					newClassCode = 7102;
				}
				if (newClassCode != dmPolyline0.getClassCode()) {
					dmPolyline0.changeClassCode(newClassCode, true);
				}
			}

			// A 2D polyline is made 3D before its elevation is set.
			if (!dmPolyline0.is3D()) {
				dmPolyline0.setTo3D();
			}

			dmPolyline0.setZ(elevCont);

			final Point3d point3d = new Point3d(dataSetCrs.crossX, dataSetCrs.crossY, elevCont);
			final boolean hide = AppOpt.hide(checkNumber++);
			checkInfo.addInfo(checkNumber, dmPolyline0.getFileName() + " : " + "等高線の標高値設定 " + Fmt.fmtZ(oldElevation) + " -> " + Fmt.fmtZ(elevCont),
					hide ? null : dmPolyline0, hide ? null : point3d, hide ? null : polyline3d, dmPolyline0.getFileName());
		}
		// Results go to the confirm list and the edit is registered on its own, separately from
		// any process1 run.
		appMediator.setCheckInfoConfirm(checkInfo);
		appMediator.updateDraw();
		appMediator.popCoordListPanelConfirm();
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
	}

	/**
	 * 等高線点列の順序をTINで判定.
	 * 
	 * @param inOut
	 *            true: 逆の等高線を反転する
	 * @param indexRec
	 * @param checkInfo
	 * @param checkInfo1
	 * @param geoStateEdit
	 */
	private void checkContourDirection0(final boolean inOut, final DMIndexRec indexRec, final CheckInfo checkInfo, final CheckInfo checkInfo1, final GeoStateEdit geoStateEdit) {
		final LandReport landReport = appMediator.getLandReport();
		final TriPointTile triPointTile2 = appMediator.getTriPointTile(0);
		if (triPointTile2 == null) {
			landReport.report(Reportable.REPORT, "TINデータがありません");
			return;
		}
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		int countDmPoi = 0;
		final Rect3d rect3d = new Rect3d();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi = countDmPoi + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// Network of all undeleted contours; its paths join connected pieces so direction is
		// judged per connected line rather than per piece.
		final NetWork netWork = new NetWork(rect2d, countDmPoi, 20);

		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();

			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolyline0 = (DMPolyline) polylineArr[jj];
				if (dmPolyline0.isDeleted()) {
					continue;
				}
				final int classCode = dmPolyline0.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					netWork.addLink(dmPolyline0.getCount(), dmPolyline0.getX(), dmPolyline0.getY(), dmPolyline0.getZ(), dmPolyline0);
				}
			}
		}

		// つながった等高線のパス
		final ArrayList path = new ArrayList(10000);
		// getAllPath fills the list with one NetPath per connected chain and returns their number.
		final int pathCount = netWork.getAllPath(path);
		if (pathCount == 0) {
			landReport.report(Reportable.REPORT, "等高線データがありません");
			return;
		}

		// 正しい向きにしたパスのセグメント
		final CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, countDmPoi, SEGMENT_PER_TILE);

		for (int ii = 0; ii < pathCount; ii++) {
			final NetPath netPath = (NetPath) path.get(ii);
			final NetNode netNode = netPath.getFirstNode();
			final DMPolyline dmPolyline = (DMPolyline) netNode.getSource();
			final int classCode = dmPolyline.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			final Polyline3d polyline3d = netPath.createPolyline3d();
			// A path judged reversed is turned round before its segments are stored, so the tile
			// holds every decidable path in the correct direction; undecidable paths (0) are left
			// out.
			final int num = checkContourDirection1(classCode1, polyline3d, triPointTile2);
			if (num != 0) {
				if (num == -1) {
					polyline3d.reverse();
				}
				checkSegmentTile.addPolyline(polyline3d, polyline3d);
			}
		}

		final CheckInfo checkInfo0 = new CheckInfo(100); // 判定できない等高線
		final CheckInfo checkInfo2 = new CheckInfo(1000); // 逆の等高線
		int count = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			// Counters reset per file and are summed after each file, so count covers both
			// reversed and only-listed contours.
			consecutiveNumberChecked = 0;
			consecutiveNumberConfirm = 0;

			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object[] polylineArr = dmPolylineList.toArray();

			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolyline = (DMPolyline) polylineArr[jj];
				if (dmPolyline.isDeleted()) {
					continue;
				}
				final int classCode = dmPolyline.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					checkContourDirection2(inOut, dmPolyline, checkSegmentTile, checkInfo0, checkInfo2, checkInfo1, geoStateEdit);
				}
			}
			count = count + consecutiveNumberChecked + consecutiveNumberConfirm;
		}
		if (checkInfo0.size() > 0) {
			landReport.report(Reportable.WARNING, "点列の順序が判定できない等高線が" + checkInfo0.size() + "個ありました");
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "点列の順序が逆になっている等高線はありません");
		} else if (inOut) {
			landReport.report(Reportable.WARNING, "点列の順序を反転した等高線は" + count + "個です");
		} else {
			landReport.report(Reportable.WARNING, "点列の順序が逆になっている等高線が" + count + "個ありました");
		}
		// Undecidable contours are merged before reversed ones.
		checkInfo.merge(checkInfo0);
		checkInfo.merge(checkInfo2);
	}

	/**
	 * 閉じた等高線は面積の符号、それ以外はTINでの左右の標高から点列の向きを判定.
	 * 
	 * @param classCode
	 * @param polyline3d
	 *            向きを調べる等高線
	 * @param triPointTile1
	 *            TINデータタイル
	 * @return 1: 正しい -1: 逆 0: 判定できない
	 */
	private int checkContourDirection1(final int classCode, final Polyline3d polyline3d, final TriPointTile triPointTile1) {
		int retDirection = -1;
		// A closed line is judged by the sign of its 2D area: positive gives -1, negative gives 1,
		// zero gives 0.
		if (polyline3d.isClosed()) {
			final double area2D = polyline3d.getArea2D();
			if (area2D > 0.0) {
				retDirection = -1;
			} else if (area2D < 0.0) {
				retDirection = 1;
			} else { // zero area
				Chk.wrt("DMContourCheckAction::checkContourDirection1 zero area");
				retDirection = 0;
			}
		} else {
			final int count = polyline3d.size();
			final double[] xArr = polyline3d.getX();
			final double[] yArr = polyline3d.getY();
			final double[] zArr = polyline3d.getZ();
			int ii1 = 0;
			int ctrLeft = 0; // 左の方が高い
			int ctrRight = 0; // 右の方が高い
			// For each segment, points offset NEAR_DIST to either side are taken from the first
			// vertex toward the midpoint; elevations come from the TIN, falling back to the vertex
			// z off the TIN so that side cannot win.
			for (int kk = 1; kk < count; kk++) {
				final double midX = (xArr[ii1] + xArr[kk]) / 2.0;
				final double midY = (yArr[ii1] + yArr[kk]) / 2.0;
				boolean bool = Geom2d.getParallelSegment(xArr[ii1], yArr[ii1], midX, midY, true, NEAR_DIST);
				if (bool) {
					workPoint3dL.x = Geom2d.parallelX1;
					workPoint3dL.y = Geom2d.parallelY1;
					bool = Geom2d.getParallelSegment(xArr[ii1], yArr[ii1], midX, midY, false, NEAR_DIST);
					if (bool) {
						workPoint3dR.x = Geom2d.parallelX1;
						workPoint3dR.y = Geom2d.parallelY1;

						// 左右の標高値をTINから求める
						if (!triPointTile1.getElevationOnTin(workPoint3dL)) {
							workPoint3dL.z = zArr[ii1];
						}
						if (!triPointTile1.getElevationOnTin(workPoint3dR)) {
							workPoint3dR.z = zArr[ii1];
						}

						if (workPoint3dR.z > workPoint3dL.z) {
							ctrRight = ctrRight + 1;
						} else if (workPoint3dR.z < workPoint3dL.z) {
							ctrLeft = ctrLeft + 1;
						}
					}
				}
				ii1 = ii1 + 1;
			}
			// Ties give 0. Otherwise the majority side decides by code: with 7 segments higher on
			// the right and 3 on the left, 7101 to 7104 give 1 and 7105 to 7108 give -1; unknown
			// codes give -1.
			if (ctrLeft == ctrRight) {
				Chk.wrt("DMContourCheckAction::checkContourDirection1 same count " + ctrLeft);
				retDirection = 0;
			} else {
				switch (classCode) {
					case 7101:
					case 7102:
					case 7103:
					case 7104:
						retDirection = ctrRight > ctrLeft ? 1 : -1;
						break;
					case 7105:
					case 7106:
					case 7107:
					case 7108:
						retDirection = ctrLeft > ctrRight ? 1 : -1;
						break;
					default:
						Chk.wrt("DMContourCheckAction::checkContourDirection1 code=" + classCode);
						retDirection = -1;
						break;
				}
			}
		}
		return retDirection;
	}

	/**
	 * 等高線のセグメントを正しい向きのセグメントと比べて点列の順序を判定.
	 * 
	 * @param inOut
	 *            true: 逆の等高線を反転する
	 * @param dmPolyline1
	 * @param checkSegmentTile1
	 * @param checkInfo
	 *            判定できない等高線
	 * @param checkInfo1
	 *            逆の等高線
	 * @param checkInfo2
	 *            反転した等高線
	 * @param geoStateEdit
	 */
	private void checkContourDirection2(final boolean inOut, final DMPolyline dmPolyline1, final CheckSegmentTile checkSegmentTile1, final CheckInfo checkInfo,
			final CheckInfo checkInfo1, final CheckInfo checkInfo2, final GeoStateEdit geoStateEdit) {
		final int count1 = dmPolyline1.getCount();
		// Lines with fewer than two points are listed as undecidable, numbered by the list's
		// current size.
		if (count1 < 2) {
			final int count = checkInfo.size();
			final boolean hide = AppOpt.hide(count);
			final Point3d referPoint = dmPolyline1.getReferPoint(true);
			checkInfo.addInfo(count + 1, dmPolyline1.getFileName() + " : " + "点列の順序が判定できません(点数が" + count1 + ") " + DMInfo.getMessage(dmPolyline1, false) + " "
					+ Fmt.getCoord(referPoint, dmPolyline1.is3D(), hide), hide ? null : dmPolyline1, hide ? null : referPoint, dmPolyline1.getFileName());
			return;
		}
		final double[] xArr = dmPolyline1.getX();
		final double[] yArr = dmPolyline1.getY();
		final double[] zArr = dmPolyline1.getZ();
		boolean flag = false;
		int ii = 0;
		boolean invalid = false;
		// The first segment found in the tile decides: same direction sets invalid (correct,
		// nothing to do), opposite direction sets flag (reversed); no match lists the contour as
		// undecidable.
		for (int jj = 1; jj < count1; jj++) {
			// 同じ向きのセグメントがあれば正しい
			if (checkSegmentTile1.hasSameSegment(xArr[ii], yArr[ii], zArr[ii], xArr[jj], yArr[jj], zArr[jj], true)) {
				invalid = true;
				break;
			}

			// 逆向きのセグメントがあれば逆
			if (checkSegmentTile1.hasSameSegment(xArr[jj], yArr[jj], zArr[jj], xArr[ii], yArr[ii], zArr[ii], true)) {
				flag = true;
				break;
			}
			ii = ii + 1;
		}
		if (invalid == true) {
			return;
		} else if (flag) {
		} else {
			final int count = checkInfo.size();
			final boolean hide = AppOpt.hide(count);
			final Point3d referPoint = dmPolyline1.getReferPoint(true);
			checkInfo.addInfo(count + 1, dmPolyline1.getFileName() + " : " + "点列の順序が判定できません " + DMInfo.getMessage(dmPolyline1, false) + " "
					+ Fmt.getCoord(referPoint, dmPolyline1.is3D(), hide), hide ? null : dmPolyline1, hide ? null : referPoint, dmPolyline1.getFileName());
			return;
		}
		final Point3d referPoint = dmPolyline1.getReferPoint(true);
		// The reversal is preceded by a pre-state store so undo restores the direction.
		if (inOut) {
			dmPolyline1.storeState(geoStateEdit.getPreState());
			dmPolyline1.reversePolyline();
			final boolean hide = AppOpt.hide(consecutiveNumberConfirm++);
			checkInfo2.addInfo(consecutiveNumberConfirm,
					dmPolyline1.getFileName() + " : " + "点列の順序を反転 " + DMInfo.getMessage(dmPolyline1, false) + " "
							+ Fmt.getCoord(referPoint, dmPolyline1.is3D(), hide), hide ? null : dmPolyline1, hide ? null : referPoint, dmPolyline1.getFileName());
		} else {
			final boolean hide = AppOpt.hide(consecutiveNumberChecked++);
			checkInfo1.addInfo(consecutiveNumberChecked,
					dmPolyline1.getFileName() + " : " + "点列の順序が逆 " + DMInfo.getMessage(dmPolyline1, false) + " "
							+ Fmt.getCoord(referPoint, dmPolyline1.is3D(), hide), hide ? null : dmPolyline1, hide ? null : referPoint, dmPolyline1.getFileName());
		}
	}

	/**
	 * 等高線の端点と等高線以外の要素との隙間をチェック.
	 * 
	 * @param distMin
	 * @param distMax
	 * @param withVirooSquare
	 *            図郭線も対象にする
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkSpace0(double distMin, final double distMax, final boolean withVirooSquare, final DMIndexRec indexRec, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final Rect3d rect3d = new Rect3d();
		int countDmPoi = 0;

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi = countDmPoi + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		double[] xArr = new double[5];
		double[] yArr = new double[5];
		double[] zArr = new double[5];
		// 等高線以外の要素
		final HoriChecker horiChecker = new HoriChecker(rect2d, countDmPoi, false);

		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			if (sizePoly > 0) {
				final Object[] polylineArr = dmPolylineList.toArray();
				for (int jj = 0; jj < sizePoly; jj++) {
					final DMPolyline dmPolylineIn = (DMPolyline) polylineArr[jj];
					final int classCode = dmPolylineIn.getClassCode();
					final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
					if (!DMInfo.isContour(classCode1)) {
						// Every non-contour polyline goes into the feature index, and with the
						// option set each file's sheet rectangle is added as a ring at z -999.0.
						horiChecker.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
					}
				}
			}
			if (withVirooSquare) {
				// 図郭線
				final Rect2d sheetRect = dmData.getSheetRect();
				xArr[0] = sheetRect.minX;
				xArr[1] = sheetRect.maxX;
				xArr[2] = sheetRect.maxX;
				xArr[3] = sheetRect.minX;
				xArr[4] = xArr[0];
				yArr[0] = sheetRect.minY;
				yArr[1] = sheetRect.minY;
				yArr[2] = sheetRect.maxY;
				yArr[3] = sheetRect.maxY;
				yArr[4] = yArr[0];
				zArr[0] = -999.0;
				zArr[1] = -999.0;
				zArr[2] = -999.0;
				zArr[3] = -999.0;
				zArr[4] = zArr[0];
				horiChecker.addPolyline(5, xArr, yArr, zArr, null);
			}
		}

		final NetWork netWork = new NetWork(rect2d, countDmPoi, 20);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					netWork.addLink(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
				}
			}
		}
		final ArrayList arrNode = new ArrayList(1000); // 端点のノード
		final ArrayList arrNodeNo = new ArrayList(1000);
		final ArrayList arrDmPoly = new ArrayList(1000); // 端点の等高線
		// The three lists are filled in parallel, one entry per terminal node, so the same index
		// gives the node and its contour.
		final int countNode = netWork.getTerminalNode(arrNode, arrNodeNo, arrDmPoly);

		// Reset once; after the loop it holds the number of findings.
		consecutiveNumberChecked = 0;

		for (int ii = 0; ii < countNode; ii++) {
			final NetNode netNode0 = (NetNode) arrNode.get(ii);
			final DMPolyline dmPolyline0 = (DMPolyline) arrDmPoly.get(ii);
			checkSpace1(netNode0.getCoordX(), netNode0.getCoordY(), netNode0.getCoordZ(), dmPolyline0, distMin, distMax, horiChecker, checkInfo);
		}
		if (consecutiveNumberChecked == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線以外の要素との隙間で、該当する隙間はありません");
		} else {
			landReport.report(Reportable.WARNING, "等高線以外の要素との隙間で、該当する隙間が" + consecutiveNumberChecked + "個みつかりました");
		}
	}

	/**
	 * 等高線の端点から最も近い要素までの距離が指定範囲内なら報告する.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param dmPolyline00
	 * @param distMin
	 * @param distMax
	 * @param horiChecker
	 * @param checkInfo
	 */
	private void checkSpace1(double x, double y, double z, final DMPolyline dmPolyline00, final double distMin, final double distMax, final HoriChecker horiChecker,
			final CheckInfo checkInfo) {
		// pickSegment returns one segment within the square of half-side distMax; the distance to
		// its nearest point is measured in 2D and kept only between distMin and distMax inclusive.
		// Example with 0 to 0.5: a 0.3 gap is listed, 0.6 is not.
		final Segment3p segment3p = horiChecker.pickSegment(x - distMax, y - distMax, x + distMax, y + distMax, false);
		if (segment3p == null) {
			return;
		}
		// 最も近い点
		final Point3d init = segment3p.getInit();
		final Point3d term = segment3p.getTerm();
		Geom2d.getNearestPoint(x, y, init.x, init.y, term.x, term.y);
		final double xx = Geom2d.intersectionX;
		final double yy = Geom2d.intersectionY;
		final double parameterS = Geom2d.parameterS;

		final double dx = xx - x;
		final double dy = yy - y;
		final double length = Math.sqrt(dx * dx + dy * dy);

		if (length < distMin) {
			return;
		}
		if (length > distMax) {
			return;
		}

		final double z0 = init.z;
		final double z1 = term.z;
		// The hit elevation is interpolated along the segment at the nearest-point parameter.
		final double elevation = Geom3d.calcElevation(z0, z1, parameterS);

		String message;
		final Object object = segment3p.getSource();
		if (object instanceof DMPolyline) {
			final DMPolyline dmPolyline2 = (DMPolyline) object;
			message = DMInfo.getMessage(dmPolyline2, false);
		} else {
			message = "図郭線";
		}
		final Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x, y, z);
		polyline3d.add(xx, yy, elevation);
		final Point3d hitPoint3d = new Point3d(xx, yy, elevation);
		final boolean hide = AppOpt.hide(consecutiveNumberChecked++);
		checkInfo.addInfo(consecutiveNumberChecked, dmPolyline00.getFileName() + " : " + "等高線の端点からの距離=" + Fmt.fmt(length, 4) + "m " + message + " "
				+ Fmt.getCoord(hitPoint3d, hide), hide ? null : dmPolyline00, hide ? null : hitPoint3d, hide ? null : polyline3d, dmPolyline00.getFileName());
	}

	/**
	 * 等高線が通るべきところをチェック.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 * @param landReport
	 */
	private void checkNoContour0(final DMIndexRec indexRec, final CheckInfo checkInfo, final LandReport landReport) {
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		final Rect3d rect3d = new Rect3d();
		int countDmPoi = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi = countDmPoi + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// 等高線
		final HoriChecker horiChecker = new HoriChecker(rect2d, countDmPoi, true);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					horiChecker.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
				}
			}
		}
		// 報告済みの点
		final PointChecker pointChecker1 = new PointChecker(rect2d, countDmPoi, POINT_PER_TILE);
		final double tolerance = dmContourCheckDialog.getNoContourTolerance();
		// When true every non-contour code is tested; otherwise the dialog fills flags indexed by
		// raw class code.
		final boolean diff = dmContourCheckDialog.isNoContourAll();

		// 対象とする分類コード
		final boolean classCodeFlag[] = new boolean[10000];
		if (!diff) {
			dmContourCheckDialog.getSelectedCode(classCodeFlag);
		}

		int count = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			count = count + checkNoContour1(indexRec, dmData, horiChecker, pointChecker1, tolerance, diff, classCodeFlag, checkInfo);
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線が通るべきところは見つかりません");
		} else {
			landReport.report(Reportable.WARNING, "等高線が通るべきところが" + count + "箇所あります");
		}
	}

	/**
	 * 3次元の等高線以外の要素について、等高線が通るべきところをチェック.
	 * 
	 * @param indexRec
	 * @param dmData
	 * @param horiChecker
	 * @param pointChecker1
	 * @param tolerance
	 * @param diff
	 *            true: 全ての分類コードを対象にする
	 * @param classCodeFlag
	 * @param checkInfo
	 */
	private int checkNoContour1(final DMIndexRec indexRec, final DMData dmData, final HoriChecker horiChecker, final PointChecker pointChecker1, final double tolerance,
			final boolean diff, final boolean classCodeFlag[], final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final int mapLevel = dmData.getMapLevel();
		// The main contour step is taken per file from its map level.
		final int contourStep = DMInfo.getContourStepMain(mapLevel);

		// Only the file's 3D polylines are examined; flat ones and contours are skipped below.
		final ArrayList dgnPolylineList = dmData.getPolyline3dList();
		final int sizePoly = dgnPolylineList.size();
		final Object ar[] = dgnPolylineList.toArray();
		consecutiveNumberChecked = 0;

		// 頂点など、等高線が通らなくてよい標高値
		double[] zArr4 = new double[2];
		for (int ii = 0; ii < sizePoly; ii++) {

			final DMPolyline dmPolyline0 = (DMPolyline) ar[ii];
			final int classCode = dmPolyline0.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			if (DMInfo.isContour(classCode1)) {
				continue;
			}
			if (dmPolyline0.isSameZ()) {
				continue;
			}
			if (!diff) {
				// The flag table is indexed by raw class code, not the standardized one.
				if (!classCodeFlag[dmPolyline0.getClassCode()]) {
					continue;
				}
			}
			final boolean closed = dmPolyline0.isClosed();
			final int count2 = dmPolyline0.getCount();
			final double[] xArr = dmPolyline0.getX();
			final double[] yArr = dmPolyline0.getY();
			final double[] zArr = dmPolyline0.getZ();
			final int kk = count2 - 1; // 終点index
			int ll = 0;
			// For each segment with differing end elevations, up to two elevations a contour need
			// not cross are gathered: an open line's first or last vertex, or an end that is level
			// with, a peak against, or a pit against its outer neighbour. Example z 10, 13, 11:
			// vertex 1 is a peak, so 13 is excluded.
			for (int jj = 1; jj < count2; jj++) {
				if (zArr[ll] != zArr[jj]) {
					int count = 0;
					if (ll <= 0 && !closed) {
						if (ll == 0) {
							// 始点
							zArr4[count++] = zArr[ll];
						}
					} else {
						// For a closed line the vertex before index 0 is taken as kk - 1, one
						// before the last.
						final int iii = (ll == 0) ? kk - 1 : ll - 1;
						if (zArr[iii] == zArr[ll]) {
							zArr4[count++] = zArr[ll];
						} else if (zArr[iii] <= zArr[ll] && zArr[ll] >= zArr[jj]) {
							zArr4[count++] = zArr[ll]; // 頂上
						} else if (zArr[iii] >= zArr[ll] && zArr[ll] <= zArr[jj]) {
							zArr4[count++] = zArr[ll]; // 谷
						}
					}
					if (jj >= kk && !closed) {
						if (jj == kk) {
							// 終点
							zArr4[count++] = zArr[jj];
						}
					} else {
						final int jjj = (jj == kk) ? 2 : jj + 1;
						if (zArr[jj] == zArr[jjj]) {
							zArr4[count++] = zArr[jj];
						} else if (zArr[ll] <= zArr[jj] && zArr[jj] >= zArr[jjj]) {
							zArr4[count++] = zArr[jj]; // 頂上
						} else if (zArr[ll] >= zArr[jj] && zArr[jj] <= zArr[jjj]) {
							zArr4[count++] = zArr[jj]; // 谷
						}
					}
					// Each differing segment is checked on its own, with the exclusion list valid
					// only for that segment.
					checkNoContour2(xArr[ll], yArr[ll], zArr[ll], xArr[jj], yArr[jj], zArr[jj], count, zArr4, dmPolyline0, contourStep, horiChecker, pointChecker1, tolerance,
							checkInfo);
				}
				ll = ll + 1;
			}
		}
		return consecutiveNumberChecked;
	}

	/**
	 * セグメント上で主曲線の標高値になる点の近くに等高線があるかチェック.
	 * 
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @param count2
	 *            elevArr の有効数
	 * @param elevArr
	 *            除外する標高値
	 * @param dmPolyline0
	 * @param contourStep
	 * @param horiChecker
	 * @param pointChecker1
	 * @param tolerance
	 * @param checkInfo
	 */
	private void checkNoContour2(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2, final int count2, final double[] elevArr,
			final DMPolyline dmPolyline0, final int contourStep, final HoriChecker horiChecker, final PointChecker pointChecker1, final double tolerance, final CheckInfo checkInfo) {

		if (z1 == z2) {
			return;
		}

		final double min = Math.min(z1, z2);
		final double max = Math.max(z1, z2);
		// Starts at a multiple of contourStep at or below min: truncation moves toward zero, so a
		// negative min steps down once more. Example with step 2: min 13.4 starts at 12, min -3.2
		// starts at -4.
		int contourZ = ((int) (min / contourStep)) * contourStep;

		if (min < 0.0) {
			contourZ = contourZ - contourStep;
		}

		final double dx = x2 - x1;
		final double dy = y2 - y1;
		for (int ii = contourZ; ii <= max; ii = ii + contourStep) {
			boolean flag = false;
			for (int jj = 0; jj < count2; jj++) {
				// Excluded elevations, such as peaks or pits at a segment end, need no contour.
				if (Geom3d.isSameZ((double) ii, elevArr[jj])) {
					flag = true;
					break;
				}
			}
			if (flag) {
				continue;
			}
			// The crossing is found by intersecting the profile segment (0, z1)-(0, z2) with the
			// level line z = ii; parameterS is then the fraction along the segment. Example z1
			// 13.4, z2 18.1, ii 16: s = 2.6 / 4.7, about 0.553.
			final boolean isCrossed = Geom2d.getIntersection(0.0, z1, 0.0, z2, -1.0, (double) ii, 1.0, (double) ii);
			if (isCrossed) {
				final double parameterSS = Geom2d.parameterS;
				final double xx = x1 + dx * parameterSS;
				final double yy = y1 + dy * parameterSS;

				// 報告済み
				final Point3s point3s1 = pointChecker1.searchPoint(xx, yy, null, true);
				if (point3s1 != null) {
					continue;
				}

				// 許容値内に等高線があれば問題なし
				final Segment3p segment3p = horiChecker.pickSegment(xx - tolerance, yy - tolerance, xx + tolerance, yy + tolerance, false);
				if (segment3p != null) {
					final Point3d init = segment3p.getInit();
					final Point3d term = segment3p.getTerm();
					Geom2d.getNearestPoint(xx, yy, init.x, init.y, term.x, term.y);
					double xxx = Geom2d.intersectionX;
					double yyy = Geom2d.intersectionY;

					double dx1 = xxx - xx;
					double dy1 = yyy - yy;
					double length = Math.sqrt(dx1 * dx1 + dy1 * dy1);
					if (length <= tolerance) {
						continue;
					}
				}
				final Point3d point3d = new Point3d(xx, yy, ii);

				final boolean hide = AppOpt.hide(consecutiveNumberChecked++);
				checkInfo.addInfo(consecutiveNumberChecked, dmPolyline0.getFileName() + " : " + "等高線が通るべきところ " + DMInfo.getMessage(dmPolyline0, false) + " "
						+ Fmt.getCoord(point3d, hide), hide ? null : dmPolyline0, hide ? null : point3d, dmPolyline0.getFileName());
				// The reported point is indexed so later segments do not report the same location.
				pointChecker1.addPoint(xx, yy, ii, null, true);
			}
		}
	}

	/**
	 * 等高線と他の3次元要素との重複チェック.
	 * 
	 * @param excludeHiddenLine
	 *            true: 間断区分=1の等高線は除外
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkOverlap0(final boolean excludeHiddenLine, final DMIndexRec indexRec, final CheckInfo checkInfo, final LandReport landReport) {
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		final Rect3d rect3d = new Rect3d();
		int countDmPoi = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi = countDmPoi + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// The subtraction index holds every 3D non-contour polyline except raw code 9999 and those
		// with undefined elevation.
		final LineSubtract lineSubtract = new LineSubtract(rect2d, countDmPoi, true);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolyline3dList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					if (dmPolylineIn.getClassCode() == 9999) {
						continue;
					}
					if (dmPolylineIn.isUndefElevation()) {
						continue;
					}
					lineSubtract.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
				}
			}
		}
		int count = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			count = count + checkOverlap1(indexRec, dmData, excludeHiddenLine, lineSubtract, checkInfo);
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線と他の３D要素との重複はありません");
		} else {
			landReport.report(Reportable.WARNING, "等高線がと他の要素との重複が" + count + "箇所あります");
		}
	}

	/**
	 * DMデータ内の等高線と他の3次元要素との重複.
	 * 
	 * @param indexRec
	 * @param dmData
	 * @param excludeHiddenLine
	 *            true: 間断区分=1の等高線は除外
	 * @param lineSubtract
	 * @param checkInfo
	 */
	private int checkOverlap1(final DMIndexRec indexRec, final DMData dmData, final boolean excludeHiddenLine, final LineSubtract lineSubtract, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final ArrayList dgnPolylineArray = new ArrayList(10);
		final ArrayList errorPoint3d = new ArrayList(10);

		final String fileName = dmData.getFileName();
		final ArrayList dgnPolylineList = dmData.getPolyline3dList();
		final int sizePoly = dgnPolylineList.size();
		final Object[] ar = dgnPolylineList.toArray();
		// Reset per file; the returned value is the number of overlaps found in this file.
		consecutiveNumberChecked = 0;
		for (int ii = 0; ii < sizePoly; ii++) {
			final DMPolyline dmPolylineIn = (DMPolyline) ar[ii];
			final int classCode = dmPolylineIn.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			if (!DMInfo.isContour(classCode1)) {
				continue;
			}
			if (excludeHiddenLine && dmPolylineIn.getHiddenKind() == 1) {
				continue;
			}
			// When the result is true, errorPoint3d holds the overlapping pieces, each listed with
			// its reference point and shape.
			final boolean bool = lineSubtract.getSubtractPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(),
					dmPolylineIn.getZ(), true, dgnPolylineArray, errorPoint3d);
			if (!bool) {
				continue;
			}

			// 重複部分
			final int count3 = errorPoint3d.size();
			for (int kk = 0; kk < count3; kk++) {
				final Polyline3d polyline3d = (Polyline3d) errorPoint3d.get(kk);
				final Point3d point3d = polyline3d.getReferPoint(true);
				final boolean hide = AppOpt.hide(consecutiveNumberChecked++);
				checkInfo.addInfo(consecutiveNumberChecked,
						fileName + " : " + "他の要素との重複 " + DMInfo.getMessage(dmPolylineIn, false) + " " + Fmt.getCoord(point3d, hide), hide ? null : dmPolylineIn,
						hide ? null : point3d, hide ? null : polyline3d, dmPolylineIn.getFileName());
			}
		}

		return consecutiveNumberChecked;
	}

	/**
	 * 指定した角度より小さい等高線の角をチェック.
	 * 
	 * @param angleDegree
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkAngle(final double angleDegree, final DMIndexRec indexRec, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		final Rect3d rect3d = new Rect3d();
		int countDmPoi = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi = countDmPoi + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		final NetWork netWork = new NetWork(rect2d, countDmPoi, 20);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					netWork.addLink(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
				}
			}
		}
		// listupAngle returns the vertices whose angle is below the limit, each carrying its angle
		// in radians in its general slot, or null when none.
		final double angleRadian = angleDegree * Math.PI / 180.0;
		final NetNode[] netNodeArray = netWork.listupAngle(angleRadian);
		if (netNodeArray == null) {
			landReport.report(Reportable.GOODNEWS, "角度 " + Fmt.fmt(angleDegree, 1) + " より小さい角はありませんでした");
			return;
		}
		landReport.report(Reportable.GOODNEWS, "角度 " + Fmt.fmt(angleDegree, 1) + " より小さい角は" + netNodeArray.length + "個あります");

		final DataSetAngle[] dataSetAngleArray = new DataSetAngle[netNodeArray.length];
		DMPolyline dmPolyline2;
		double degree;
		for (int ii = 0; ii < netNodeArray.length; ii++) {
			degree = ((Double) netNodeArray[ii].getGeneral()).doubleValue();
			dmPolyline2 = (DMPolyline) netNodeArray[ii].getSource();
			final Point3d point3d = new Point3d(netNodeArray[ii].x, netNodeArray[ii].y, netNodeArray[ii].z);
			// Angles are converted to degrees for display and sorting, so the sharpest corners are
			// listed first.
			dataSetAngleArray[ii] = new DataSetAngle(dmPolyline2, point3d, degree * 180.0 / Math.PI);
		}
		Arrays.sort(dataSetAngleArray);
		for (int ii = 0; ii < dataSetAngleArray.length; ii++) {
			final boolean hide = AppOpt.hide(ii);
			checkInfo
					.addInfo(ii + 1,
							dataSetAngleArray[ii].dmPolyline.getFileName() + " : " + "水平方向の角度=" + Fmt.fmt(dataSetAngleArray[ii].angleDegree, 1) + "° "
									+ DMInfo.getMessage(dataSetAngleArray[ii].dmPolyline, true) + " " + Fmt.getCoord(dataSetAngleArray[ii].point3d, hide),
							hide ? null : dataSetAngleArray[ii].dmPolyline, hide ? null : dataSetAngleArray[ii].point3d, dataSetAngleArray[ii].dmPolyline.getFileName());

		}
	}

	/**
	 * 間断区分が異なる隣接等高線をチェック.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkHiddenDiff0(final DMIndexRec indexRec, final CheckInfo checkInfo, final LandReport landReport) {
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		// No DM file or no vertex ends the check silently.
		if (sizeDm == 0) {
			return;
		}

		final Rect3d rect3d = new Rect3d();
		int countDmPoi = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmPoi = countDmPoi + count;
		}
		if (countDmPoi == 0) {
			return;
		}

		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// 全ての要素
		final CheckSegmentTile allCheckSegmentTile = new CheckSegmentTile(rect2d, countDmPoi, SEGMENT_PER_TILE);
		// 等高線以外の要素
		final CheckSegmentTile drawObj = new CheckSegmentTile(rect2d, countDmPoi, SEGMENT_PER_TILE);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			if (sizePoly <= 0) {
				continue;
			}
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				// All polylines, contours included, form the index searched along the offset ray.
				allCheckSegmentTile.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);

				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (DMInfo.isContour(classCode1)) {
					continue;
				}
				drawObj.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
			}
		}
		int sum = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			sum = sum + checkHiddenDiff1(dmData, indexRec, allCheckSegmentTile, drawObj, checkInfo);
		}
		if (sum == 0) {
			landReport.report(Reportable.GOODNEWS, "間断区分が異なる隣接等高線はありません");
		} else {
			landReport.report(Reportable.WARNING, "間断区分が異なる隣接等高線が" + sum + "箇所あります");
		}
	}

	/**
	 * sub method for checkHiddenDiff0.
	 * 
	 * @param dmData
	 * @param indexRec
	 * @param checkSegmentTile0
	 *            全ての要素
	 * @param checkSegmentTile1
	 *            等高線以外の要素
	 * @param checkInfo
	 */
	private int checkHiddenDiff1(final DMData dmData, final DMIndexRec indexRec, final CheckSegmentTile checkSegmentTile0, final CheckSegmentTile checkSegmentTile1,
			final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final String fileName = dmData.getFileName();
		final ArrayList dmPolylineList3 = dmData.getPolylineList();
		final int sizePoly = dmPolylineList3.size();
		final Object ar[] = dmPolylineList3.toArray();
		final Point4s point4s = new Point4s();

		consecutiveNumberChecked = 0;
		for (int ii = 0; ii < sizePoly; ii++) {
			final DMPolyline dmPolylineIn = (DMPolyline) ar[ii];
			final int classCode = dmPolylineIn.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			if (!DMInfo.isContour(classCode1)) {
				continue;
			}
			// Only contours with a hidden kind are tested; the right side is tried only when the
			// left side did not report, so each contour gives at most one finding.
			if (dmPolylineIn.getHiddenKind() == 0) {
				continue;
			}
			// 左側で見つからなければ右側を調べる
			if (checkHiddenDiff2(dmPolylineIn, true, indexRec, checkSegmentTile0, checkSegmentTile1, checkInfo, point4s)) {
				continue;
			}
			if (checkHiddenDiff2(dmPolylineIn, false, indexRec, checkSegmentTile0, checkSegmentTile1, checkInfo, point4s)) {
				continue;
			}
		}
		return consecutiveNumberChecked;
	}

	/**
	 * 間断区分が設定された等高線の片側に隣接する等高線が間断区分なしかどうかをチェック.
	 * 
	 * @param dmPolyline0
	 * @param atStart
	 *            平行線を出す側
	 * @param indexRec
	 * @param checkSegmentTile0
	 * @param checkSegmentTile1
	 * @param checkInfo
	 * @param point4s
	 * @return 報告したかどうか
	 */
	private boolean checkHiddenDiff2(final DMPolyline dmPolyline0, final boolean atStart, final DMIndexRec indexRec, final CheckSegmentTile checkSegmentTile0,
			final CheckSegmentTile checkSegmentTile1, final CheckInfo checkInfo, final Point4s point4s) {
		final LandReport landReport = appMediator.getLandReport();

		final int count0 = dmPolyline0.getCount();
		// Needs four points because the first and last segments are never used: with 6 points only
		// segments 1-2, 2-3 and 3-4 are examined.
		if (count0 < 4) {
			return false;
		}
		final double[] xArr = dmPolyline0.getX();
		final double[] yArr = dmPolyline0.getY();
		final double[] zArr = dmPolyline0.getZ();
		int countNone = 0; // 間断区分なしの等高線
		int countHidden = 0; // 間断区分ありの等高線
		int countOther = 0; // 等高線以外

		double parameterS3 = Double.NEGATIVE_INFINITY;
		double xPoint3 = 0.0;
		double yPoint3 = 0.0;
		double zPoint3 = 0.0;
		double xPoint4 = 0.0;
		double yPoint4 = 0.0;
		double zPoint4 = 0.0;

		int ii = 1;
		for (int kk = 2; kk < count0 - 1; kk++) {
			final double x3 = xArr[kk] - xArr[ii];
			final double y3 = yArr[kk] - yArr[ii];
			final double length = x3 * x3 + y3 * y3;
			// Segments with squared 2D length below 1.0 are skipped.
			if (length < MIN_LENGTH2) {
				ii = ii + 1;
				continue;
			}

			// Segments crossing a non-contour feature, or whose midpoint lies on one, are skipped.
			if (checkSegmentTile1.isSegmentIntersect(xArr[ii], yArr[ii], xArr[kk], yArr[kk], true)) {
				ii = ii + 1;
				continue;
			}

			final double xMid = (xArr[ii] + xArr[kk]) / 2.0;
			final double yMid = (yArr[ii] + yArr[kk]) / 2.0;
			final double zMid = (zArr[ii] + zArr[kk]) / 2.0;

			if (checkSegmentTile1.isOnSegment(xMid, yMid)) {
				ii = ii + 1;
				continue;
			}
			// A ray of length NEXT_DISTANCE is cast from the midpoint to the chosen side, and the
			// nearest feature it crosses classifies the segment as other, hidden-kind contour or
			// plain contour.
			final boolean bool = Geom2d.getParallelSegment(xArr[ii], yArr[ii], xMid, yMid, atStart, NEXT_DISTANCE);
			if (bool) {
				// 中点から平行線の方向で最も近い交点
				final boolean bool1 = checkSegmentTile0.getNearestIntersection(xMid, yMid, Geom2d.parallelX1, Geom2d.parallelY1, true, null, point4s);
				if (bool1) {
					final DMPolyline dmPolyline2 = (DMPolyline) point4s.getSource();
					final int classCode = dmPolyline2.getClassCode();
					final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
					if (!DMInfo.isContour(classCode1)) {
						countOther = countOther + 1;
					} else {
						if (dmPolyline2.getHiddenKind() != 0) {
							countHidden = countHidden + 1;
						} else {
							countNone = countNone + 1;
							// 最も長いセグメントの位置を報告に使う
							final double distXY2 = x3 * x3 + y3 * y3;
							if (distXY2 > parameterS3) {
								parameterS3 = distXY2;
								xPoint3 = xMid;
								yPoint3 = yMid;
								zPoint3 = zMid;
								xPoint4 = point4s.x;
								yPoint4 = point4s.y;
								zPoint4 = point4s.z;
							}
						}
					}
				}
			}

			ii = ii + 1;
		}
		// Reports only when plain-contour hits outnumber hidden-kind hits and are at least hidden
		// plus other hits. Example: plain 5, hidden 2, other 3 reports; plain 4, hidden 1, other 4
		// does not.
		if (countNone == 0) {
			return false;
		}
		if (countHidden >= countNone) {
			return false;
		}
		if (countNone < (countHidden + countOther)) {
			return false;
		}

		final boolean hide = AppOpt.hide(consecutiveNumberChecked++);
		final Point3d point3d = new Point3d(xPoint3, yPoint3, zPoint3);
		final Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(xPoint3, yPoint3, zPoint3);
		polyline3d.add(xPoint4, yPoint4, zPoint4);
		checkInfo.addInfo(consecutiveNumberChecked, dmPolyline0.getFileName() + " : " + "間断区分が異なる隣接 " + DMInfo.getMessage(dmPolyline0, false) + " "
				+ Fmt.getCoord(point3d, hide), hide ? null : dmPolyline0, hide ? null : point3d, hide ? null : polyline3d, dmPolyline0.getFileName());
		return true;
	}

	/**
	 * 他の要素と交わらない等高線の陰線をチェック.
	 * 
	 * @param showAnnotation
	 *            true: 注記も交差の対象にする
	 * @param closedLine
	 *            true: 閉じた等高線はチェックしない
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkHiddenOff(final boolean showAnnotation, final boolean closedLine, final DMIndexRec indexRec, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();

		int countDmVirooCheckDialog = 0;
		final Rect3d rect3d = new Rect3d();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			final int count = dmData.getVertexCount(false);
			countDmVirooCheckDialog = countDmVirooCheckDialog + count;
		}
		final Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// 間断区分が設定された等高線
		final NetWork netWork = new NetWork(rect2d, countDmVirooCheckDialog, 20);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolylineIn = (DMPolyline) ar[jj];
				if (dmPolylineIn.isDeleted()) {
					continue;
				}
				final int classCode = dmPolylineIn.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				if (dmPolylineIn.getHiddenKind() == 0) {
					continue;
				}
				netWork.addLink(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
			}
		}

		final ArrayList path = new ArrayList(10000);
		final int pathCount = netWork.getAllPath(path);
		if (pathCount == 0) {
			landReport.report(Reportable.REPORT, "等高線の陰線がありません");
			return;
		}

		final double[] x4 = new double[2];
		final double[] y4 = new double[2];
		final double[] z4 = new double[2];

		// 等高線以外の要素と注記
		final CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, countDmVirooCheckDialog, SEGMENT_PER_TILE);
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final Object[] dmElementArrry = dmData.getElementArray();
			if (dmElementArrry == null) {
				continue;
			}
			if (dmElementArrry.length == 0) {
				continue;
			}
			final int sizeElement = dmElementArrry.length;
			for (int jj = 0; jj < sizeElement; jj++) {
				if (dmElementArrry[jj] instanceof DMPolyline) {
					final DMPolyline dmPolylineIn = (DMPolyline) dmElementArrry[jj];
					final int classCode = dmPolylineIn.getClassCode();
					final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
					if (!DMInfo.isContour(classCode1)) {
						checkSegmentTile.addPolyline(dmPolylineIn.getCount(), dmPolylineIn.getX(), dmPolylineIn.getY(), dmPolylineIn.getZ(), dmPolylineIn);
					}
				} else if (showAnnotation && dmElementArrry[jj] instanceof DMAnnotation) {
					final DMAnnotation dmAnnotation = (DMAnnotation) dmElementArrry[jj];
					// 注記の領域の外周と対角線
					final Polyline3d regionPolyline = dmAnnotation.getRegionPolyline();
					final int sizeRegion = regionPolyline.size();
					final double[] xArr = regionPolyline.getX();
					final double[] yArr = regionPolyline.getY();
					final double[] zArr = regionPolyline.getZ();
					checkSegmentTile.addPolyline(sizeRegion, xArr, yArr, zArr, dmAnnotation);
					// Besides the region outline, two diagonals (corners 0-2 and 1-3) are added so
					// a line passing inside the annotation also crosses it.
					if (sizeRegion >= 4) {
						x4[0] = xArr[0];
						y4[0] = yArr[0];
						z4[0] = zArr[0];
						x4[1] = xArr[2];
						y4[1] = yArr[2];
						z4[1] = zArr[2];
						checkSegmentTile.addPolyline(2, x4, y4, z4, dmAnnotation);
						x4[0] = xArr[1];
						y4[0] = yArr[1];
						z4[0] = zArr[1];
						x4[1] = xArr[3];
						y4[1] = yArr[3];
						z4[1] = zArr[3];
						checkSegmentTile.addPolyline(2, x4, y4, z4, dmAnnotation);
					}
				}
			}
		}

		// 他の要素と交わらない陰線のパス
		final CheckSegmentTile drawObj = new CheckSegmentTile(rect2d, countDmVirooCheckDialog, SEGMENT_PER_TILE);
		boolean flag = false;
		// A path counts as isolated when none of its segments crosses a feature and none of its
		// vertices lies on one; isolated paths go into drawObj.
		for (int iii = 0; iii < pathCount; iii++) {
			final NetPath netPath = (NetPath) path.get(iii);
			final Polyline3d polyline3d = netPath.createPolyline3d();
			if (closedLine) {
				if (polyline3d.isClosed()) {
					continue;
				}
			}
			final int sizePolyClonedJuli = polyline3d.size();
			final double[] xArr = polyline3d.getX();
			final double[] yArr = polyline3d.getY();
			int kk = 0;
			boolean bool = false;
			for (int jj = 1; jj < sizePolyClonedJuli; jj++) {
				bool = checkSegmentTile.isSegmentIntersect(xArr[kk], yArr[kk], xArr[jj], yArr[jj], false);
				if (bool) {
					break;
				}
				kk = kk + 1;
			}
			if (!bool) {
				// 交差していなくても、点が要素の上にあれば交わっているとみなす
				for (int jj = 0; jj < sizePolyClonedJuli; jj++) {
					bool = checkSegmentTile.isOnSegment(xArr[jj], yArr[jj]);
					if (bool) {
						break;
					}
				}
				if (!bool) {
					drawObj.addPolyline(polyline3d, polyline3d);
					flag = true;
				}
			}
		}

		if (!flag) {
			landReport.report(Reportable.GOODNEWS, "他の要素と交わらない等高線の陰線はありません");
			return;
		}

		final ArrayList dmPolyline03 = new ArrayList(1000);

		for (int ii = 0; ii < sizeDm; ii++) {
			consecutiveNumberChecked = 0;
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			final ArrayList dmPolylineList = dmData.getPolylineList();
			final int sizePoly = dmPolylineList.size();
			final Object ar[] = dmPolylineList.toArray();
			for (int jj = 0; jj < sizePoly; jj++) {
				final DMPolyline dmPolyline2 = (DMPolyline) ar[jj];
				if (dmPolyline2.isDeleted()) {
					continue;
				}
				final int classCode = dmPolyline2.getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
				if (!DMInfo.isContour(classCode1)) {
					continue;
				}
				if (dmPolyline2.getHiddenKind() == 0) {
					continue;
				}
				if (dmPolyline2.getCount() < 2) {
					continue;
				}
				final double[] xArr = dmPolyline2.getX();
				final double[] yArr = dmPolyline2.getY();
				// A hidden contour is reported when its first point is a terminal point of an
				// isolated path; reports are sorted by ascending 2D length.
				if (drawObj.isOnTermPoint(xArr[0], yArr[0])) {
					final Point3d point3d = dmPolyline2.getReferPoint(true);
					dmPolyline03.add(new DataSetHidden(dmPolyline2, point3d));
				}
			}
		}
		final int cnt = dmPolyline03.size();
		if (cnt == 0) {
			landReport.report(Reportable.GOODNEWS, "他の要素と交わらない等高線の陰線はありません");
		} else {
			landReport.report(Reportable.WARNING, "他の要素と交わらない等高線の陰線が" + cnt + "個あります");
		}
		final Object[] ar = dmPolyline03.toArray();
		Arrays.sort(ar); // 長さの昇順
		for (int ii = 0; ii < cnt; ii++) {
			final DataSetHidden dataSetHidden = (DataSetHidden) ar[ii];
			final boolean hide = AppOpt.hide(ii);
			checkInfo.addInfo(ii + 1, dataSetHidden.dmPolyline.getFileName() + " : " + "他の要素と交わらない陰線 " + "長さ=" + Fmt.fmt(dataSetHidden.length2D, 3) + " "
					+ DMInfo.getMessage(dataSetHidden.dmPolyline, false) + " " + Fmt.getCoord(dataSetHidden.point3d, hide), hide ? null : dataSetHidden.dmPolyline, hide ? null
					: dataSetHidden.point3d, dataSetHidden.dmPolyline.getFileName());
		}
	}

	/**
	 * 分類コードごとの線の数を数える.
	 * 
	 * @param classCodeCount
	 * @param classCodeCount1
	 */
	private void countClassCode(final int[] classCodeCount, final int[] classCodeCount1) {
		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmmediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmmediator.getDmData();
			// Each file adds its polyline counts into the same two tables, so the totals cover all
			// files.
			dmData.getClassCodeCountPolyline(classCodeCount, classCodeCount1, false, false);
		}
	}

	/**
	 * 標準コード変換用のインデックスファイルを読み込む.
	 * 
	 * @return 指定されていない場合や読み込めない場合は null
	 */
	private DMIndexRec openDmiFile() {
		final LandReport landReport = appMediator.getLandReport();
		final String openDmiPath = dmContourCheckDialog.getOpenDmi();
		DMIndexRec indexRec = null;
		// No path means no mapping and no message; a missing or unreadable file shows a warning
		// dialog and also yields null, so the checks then run on raw codes.
		if (openDmiPath == null || openDmiPath.length() == 0) {
			indexRec = null;
		} else {
			final File file = new File(openDmiPath);
			if (!file.exists()) {
				appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
				return null;
			}

			final DMReader dmReader = new DMReader();
			try {
				indexRec = dmReader.readIndexFile(file.getAbsolutePath(), landReport);
			} catch (DMFormatException ex) {
				appMediator.showWarningDialog(file.getAbsolutePath() + "のリードに失敗しました");
				ex.printStackTrace();
				return null;
			}
		}
		return indexRec;
	}

	/**
	 * 等高線の標高値が種類ごとの間隔の倍数かをチェック.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkContourPitch0(final DMIndexRec indexRec, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		final int sizeDm = dmMediatorList.size();
		int sum = 0;
		for (int ii = 0; ii < sizeDm; ii++) {
			final DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			final DMData dmData = dmMediator.getDmData();
			sum = sum + checkContourPitch1(dmData, indexRec, checkInfo);
		}
		if (sum == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線が取り得る標高値以外はありません");
		} else {
			landReport.report(Reportable.WARNING, "等高線が取り得る標高値以外の等高線の数=" + sum);
		}
	}

	/**
	 * DMデータ内の等高線の標高値が種類ごとの間隔の倍数かをチェック.
	 * 
	 * @param dmData
	 * @param indexRec
	 * @param checkInfo
	 */
	private int checkContourPitch1(final DMData dmData, final DMIndexRec indexRec, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		// 分類コードごとの間隔
		final double[] zTileArr = new double[10000];

		// Intervals in metres per standardized code; levels 10000 and 20000 share one table, and
		// other levels skip the file with a warning.
		if (dmContourCheckDialog.isPrincipalCurveDefault()) {
			final int mapLevel = dmData.getMapLevel();
			switch (mapLevel) {
				case 250:
				case 500:
				case 1000:
					zTileArr[7101] = 5.0;
					zTileArr[7102] = 1.0;
					zTileArr[7103] = 0.5;
					zTileArr[7104] = 0.25;
					break;

				case 2500:
					zTileArr[7101] = 10.0;
					zTileArr[7102] = 2.0;
					zTileArr[7103] = 1.0;
					zTileArr[7104] = 0.5;
					break;

				case 5000:
					zTileArr[7101] = 25.0;
					zTileArr[7102] = 5.0;
					zTileArr[7103] = 2.5;
					zTileArr[7104] = 1.25;
					break;
				case 10000:
				case 20000:

					zTileArr[7101] = 50.0;
					zTileArr[7102] = 10.0;
					zTileArr[7103] = 5.0;
					zTileArr[7104] = 2.5;
					break;

				default:
					landReport.report(Reportable.WARNING, dmData.getFileName() + "の地図情報レベル=" + (mapLevel) + "には未対応です");
					return 0;

			}
		} else if (dmContourCheckDialog.isPrincipalCurve1meter()) {
			zTileArr[7101] = 5.0;
			zTileArr[7102] = 1.0;
			zTileArr[7103] = 0.5;
			zTileArr[7104] = 0.25;
		} else {
			ErrorLog.println("DMContourCheckAction::checkContourPitch1 unknown contour principal curve pitch");
			return 0;
		}
		// Codes 7105 to 7108 take the intervals of 7101 to 7104.
		zTileArr[7105] = zTileArr[7101];
		zTileArr[7106] = zTileArr[7102];
		zTileArr[7107] = zTileArr[7103];
		zTileArr[7108] = zTileArr[7104];

		final DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
		if (dmPolylineArray == null) {
			return 0;
		}

		int sum = 0;
		for (int ii = 0; ii < dmPolylineArray.length; ii++) {
			final DMPolyline dmPolyline0 = dmPolylineArray[ii];
			final int classCode = dmPolyline0.getClassCode();
			final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode, indexRec, landReport) : classCode;
			if (!DMInfo.isContour(classCode1)) {
				continue;
			}
			if (dmPolyline0.getCount() <= 0) {
				continue;
			}
			final double[] zArr = dmPolyline0.getZ();

			// Undefined elevations (-999.0 or below) and multiples of the kind's interval pass.
			// Example at level 2500: a 7102 at 14.0 passes, at 13.0 it is listed. Codes other than
			// 7101 to 7108 have interval 0 in the table.
			if (zArr[0] <= -999.0 || Geom1d.isMultiple(zArr[0], zTileArr[classCode1])) {
				continue;
			}

			final double[] xArr = dmPolyline0.getX();
			final double[] yArr = dmPolyline0.getY();
			final String codeName = DMInfo.getCodeName(dmPolyline0);
			final boolean hide = AppOpt.hide(sum++);
			// The standardized code is shown in parentheses when it differs from the raw one.
			checkInfo.addInfo(sum,
					dmData.getFileName() + " : " + "等高線が取り得る標高値以外 " + codeName + (classCode == classCode1 ? "" : "(" + classCode1 + ")") + " Z="
							+ Fmt.fmtZ(zArr[0], hide) + " (" + Fmt.fmtX(yArr[0], hide) + ", " + Fmt.fmtX(xArr[0], hide) + ", " + Fmt.fmtZ(zArr[0], hide) + ")", hide ? null
							: dmPolyline0, hide ? null : new Point3d(xArr[0], yArr[0], zArr[0]), dmPolyline0.getFileName());
		}
		return (sum);
	}

	/**
	 * 等高線の端点での標高値の差をチェック.
	 * 
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkDiffElabtionAtTerminal(final DMIndexRec indexRec, final CheckInfo checkInfo) {
		// Only the network variant is used, with ends on sheet borders excluded.
		checkDiffElabtionAtTerminal_network(indexRec, true, checkInfo);
	}

	/**
	 * 等高線の端点での標高値の差をチェック(点タイル版).
	 * 
	 * @param indexRec
	 * @param checkInfo
	 */
	private void checkDiffElabtionAtTerminal_point_checker(final DMIndexRec indexRec, final CheckInfo checkInfo) {
		final LandReport landReport = appMediator.getLandReport();

		final ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		// Pairs coincident endpoints with a point index: the first end at a location is stored,
		// and any later end within 0.00001 in 2D with a different z is listed.
		Object[] ar = dmMediatorList.toArray();
		DMData[] dmDataArr = new DMData[ar.length];
		for (int ii = 0; ii < ar.length; ii++) {
			DMMediator dmMediator = (DMMediator) ar[ii];
			dmDataArr[ii] = dmMediator.getDmData();
		}
		final ArrayList list0 = new ArrayList(1000000);
		for (int ii = 0; ii < dmDataArr.length; ii++) {
			final DMPolyline[] dmPolylineArr2 = dmDataArr[ii].getDmPolylineArray();
			if (dmPolylineArr2 == null) {
				continue;
			}
			for (int jj = 0; jj < dmPolylineArr2.length; jj++) {
				final int classCode2 = dmPolylineArr2[jj].getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode2, indexRec, landReport) : classCode2;
				if (DMInfo.isContour(classCode1)) {
					list0.add(dmPolylineArr2[jj]);
				}
			}
		}
		if (list0.isEmpty()) {
			return;
		}
		final Object[] array1 = list0.toArray();
		DMPolyline[] dmPolyline0 = new DMPolyline[array1.length];
		System.arraycopy(array1, 0, dmPolyline0, 0, array1.length);

		final Rect2d rect2d = new Rect2d();
		for (int ii = 0; ii < dmPolyline0.length; ii++) {
			rect2d.expand(dmPolyline0[ii].getCount(), dmPolyline0[ii].getX(), dmPolyline0[ii].getY());
		}
		final Point3d p[] = new Point3d[2];
		p[0] = new Point3d();
		p[1] = new Point3d();

		int cnt = 0;
		final PointChecker pointChecker2 = new PointChecker(rect2d, dmPolyline0.length * 2);
		for (int ii = 0; ii < dmPolyline0.length; ii++) {
			dmPolyline0[ii].getFirst(p[0]);
			dmPolyline0[ii].getLast(p[1]);
			for (int jj = 0; jj < 2; jj++) {
				final Point3s point3s0 = pointChecker2.searchNearPoint2D(p[jj].x, p[jj].y, 0.00001);
				if (point3s0 != null) {
					if (point3s0.z != p[jj].z) {
						final Point3d point3d = new Point3d(p[jj].x, p[jj].y, p[jj].z);
						final Polyline3d polyline3d = new Polyline3d(2);
						polyline3d.add(p[jj].x, p[jj].y, p[jj].z);
						polyline3d.add(point3s0.x, point3s0.y, point3s0.z);
						cnt = cnt + 1;
						checkInfo.addInfo(cnt, "等高線の端点での標高値が異なる　標高値=" + Fmt.fmt(p[jj].z, 1) + "," + Fmt.fmt(point3s0.z, 1) + " 差="
								+ Fmt.fmt((Math.abs(p[jj].z - point3s0.z)), 1), polyline3d, point3d, polyline3d);
					}
				} else {
					pointChecker2.addPoint(p[jj].x, p[jj].y, p[jj].z, null, true);
				}
			}
		}
	}

	/**
	 * 標高値ごとのネットワークの端点が、異なる標高値の端点と一致するかをチェック.
	 * 
	 * @param indexRec
	 * @param checkParallelLine
	 *            true: 図郭線上の端点は除く
	 * @param checkInfo
	 */
	private void checkDiffElabtionAtTerminal_network(final DMIndexRec indexRec, final boolean checkParallelLine, final CheckInfo checkInfo) {
		Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network called");

		final LandReport landReport = appMediator.getLandReport();

		// Reads DM data from getDmDataArray, not the checked mediator list used by the other
		// checks.
		final DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null || dmDataArray.length == 0) {
			return;
		}

		final ArrayList list0 = new ArrayList(1000000);
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			final DMPolyline[] dmPolylineArray = dmDataArray[ii].getDmPolylineArray();
			if (dmPolylineArray == null) {
				continue;
			}
			for (int jj = 0; jj < dmPolylineArray.length; jj++) {
				final int classCode2 = dmPolylineArray[jj].getClassCode();
				final int classCode1 = indexRec != null ? DMIndexRec.getStandardCode(classCode2, indexRec, landReport) : classCode2;
				if (DMInfo.isContour(classCode1)) {
					list0.add(dmPolylineArray[jj]);
				}
			}
		}
		if (list0.isEmpty()) {
			return;
		}
		DMPolyline[] dmPolyline0 = DMPolylineUtil.systemArraycopy(list0);
		Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network　dmPolyline0.length = " + dmPolyline0.length);

		// 標高値ごとに分類
		final DMPolyline[][] dmPolylineArray1 = DMPolylineUtil.clsssifyContourByAyAltitude(dmPolyline0);
		Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network　dmPolyline1.length = " + dmPolylineArray1.length);

		NetNode[][] netNodeArr1 = new NetNode[dmPolylineArray1.length][];
		for (int ii = 0; ii < dmPolylineArray1.length; ii++) {
			final NetWork connectedLine0 = DMPolylineUtil.createNetWork(dmPolylineArray1[ii]);
			netNodeArr1[ii] = connectedLine0.getTerminalNode();
			if (netNodeArr1[ii] == null) {
				Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal ii = " + ii + " dmPolyline1.length = " + dmPolylineArray1[ii].length);
				Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal ii = " + ii + " netNode is null");
			}
		}
		CheckSegmentTile sheetChecker = DMCheckSegmentTile.createCheckSegmentTileSheet(dmDataArray);
		int counter = 0;
		// Every terminal of one group is compared with every terminal of each later group, so the
		// cost grows with the product of their counts.
		for (int ii = 0; ii < netNodeArr1.length - 1; ii++) {
			if (netNodeArr1[ii] == null) {
				continue;
			}
			for (int jj = ii + 1; jj < netNodeArr1.length; jj++) {
				if (netNodeArr1[jj] == null) {
					continue;
				}
				for (int ll = 0; ll < netNodeArr1[ii].length; ll++) {
					for (int kk = 0; kk < netNodeArr1[jj].length; kk++) {
						// Only terminals at the same 2D location are of interest: ends of two
						// different elevations meeting there.
						if (!Geom2d.isSame(netNodeArr1[ii][ll].x, netNodeArr1[ii][ll].y, netNodeArr1[jj][kk].x, netNodeArr1[jj][kk].y)) {
							continue;
						}
						// A shared end lying on a sheet border is skipped.
						if (checkParallelLine) {
							boolean b = sheetChecker.isOnSegment(netNodeArr1[ii][ll].x, netNodeArr1[ii][ll].y);
							if (b) {
								Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal overlapped terminal point is on sheet");
								continue;
							}
						}
						// 平行な等高線の端点はデータの境界とみなす
						if (checkDiffElabtionAtTerminal_network_sub(netNodeArr1[ii][ll], netNodeArr1[jj][kk])) {
							Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal may be on boundary of data");
							continue;
						}
						// A null list still counts nothing and skips to the next pair.
						if (checkInfo == null) {
							continue;
						}
						Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal find");
						final Point3d point3d = new Point3d(netNodeArr1[ii][ll].x, netNodeArr1[ii][ll].y, netNodeArr1[ii][ll].z);
						final Polyline3d polyline3d = new Polyline3d(2);
						polyline3d.add(netNodeArr1[ii][ll].x, netNodeArr1[ii][ll].y, netNodeArr1[ii][ll].z);
						polyline3d.add(netNodeArr1[jj][kk].x, netNodeArr1[jj][kk].y, netNodeArr1[jj][kk].z);
						counter = counter + 1;
						checkInfo.addInfo(counter,
								"等高線の端点での標高値が異なる　標高値=" + Fmt.fmt(netNodeArr1[ii][ll].z, 1) + "," + Fmt.fmt(netNodeArr1[jj][kk].z, 1) + " 差="
										+ Fmt.fmt((Math.abs(netNodeArr1[jj][kk].z - netNodeArr1[ii][ll].z)), 1),
								polyline3d, point3d, polyline3d);
					}
				}
			}
		}
		if (counter == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線の端点での標高値が異なる 検出数 = 0");
		} else {
			landReport.report(Reportable.WARNING, "等高線の端点での標高値が異なる 検出数 = " + Fmt.insertComma(counter));
		}
	}

	/**
	 * checkDiffElabtionAtTerminal_network()のサブメソッド. 2つの端点のリンクが平行かどうか.
	 * 
	 * @param netNode0
	 * @param netNode1
	 */
	private boolean checkDiffElabtionAtTerminal_network_sub(final NetNode netNode0, final NetNode netNode1) {
		// Both nodes must have exactly one link; otherwise the pair is logged and treated as not
		// parallel.
		if (netNode0.getLinkCount() != 1) {
			ErrorLog.println("DMContourCheckAction::checkDiffElabtionAtTerminal_network_sub netNode0 link is not one");
			return false;
		}
		if (netNode1.getLinkCount() != 1) {
			ErrorLog.println("DMContourCheckAction::checkDiffElabtionAtTerminal_network_sub netNode1 link is not one");
			return false;
		}
		final NetLink netLink0 = netNode0.getLink(0);
		final NetLink netLink1 = netNode1.getLink(0);

		// Each node's single link direction is compared in degrees.
		final double angle0 = netLink0.getAngle2D();
		final double angle1 = netLink1.getAngle2D();
		final double degree0 = Math.toDegrees(angle0);
		final double degree1 = Math.toDegrees(angle1);

		Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network_sub degree0 = " + degree0);
		Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network_sub gegree1 = " + degree1);

		// when parallel, return true
		boolean b = Geom2d.isSameAngleDegree(degree0, degree1, DEGREE_ONE);
		// Within DEGREE_ONE the links are parallel and the pair is skipped. Example: 45.3 and 45.9
		// degrees differ by 0.6, so the pair is skipped.
		if (b) {
			Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network_sub return true");
			return true;
		} else {
			Chk.wrt("DMContourCheckAction::checkDiffElabtionAtTerminal_network_sub return false");
			return false;
		}
	}

	/**
	 * ソート用のデータセット.
	 */
	private class DataSetMisc implements Comparable {

		/**
		 * The two polylines are set by the end-gap check; other checks leave the second null.
		 */
		private DMPolyline firstPolyline;
		private DMPolyline secondPolyline;

		private Point3d point3d;

		/**
		 * Holds a 2D length, an elevation or an end gap depending on the caller; compareTo sorts
		 * it in descending order.
		 */
		private double distance;

		/**
		 * コンストラクタ.
		 */
		private DataSetMisc(final DMPolyline firstPolyline, final DMPolyline secondPolyline, final Point3d point3d, final double distance) {
			super();
			this.firstPolyline = firstPolyline;
			this.secondPolyline = secondPolyline;
			this.point3d = point3d;
			this.distance = distance;
		}

		/**
		 * distance の降順でソート.
		 */
		public int compareTo(final Object object) {
			// Larger values sort first; equal values compare as 0, so Arrays.sort keeps their
			// collection order.
			final DataSetMisc right = (DataSetMisc) object;
			if (distance == right.distance) {
				return 0;
			} else if (distance > right.distance) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * ソート用のデータセット.
	 */
	private class DataSetHidden implements Comparable {
		private DMPolyline dmPolyline;
		private Point3d point3d;

		/**
		 * Computed once at construction, so later edits to the polyline do not change the order.
		 */
		private double length2D;

		/**
		 * コンストラクタ.
		 */
		private DataSetHidden(final DMPolyline dmPolyline, final Point3d point3d) {
			super();
			this.dmPolyline = dmPolyline;
			this.point3d = point3d;
			this.length2D = dmPolyline.getLength2D();
		}

		/**
		 * 2次元の長さの昇順でソート.
		 */
		public int compareTo(final Object object) {
			// Shorter lines sort first.
			final DataSetHidden right = (DataSetHidden) object;
			if (length2D == right.length2D) {
				return 0;
			} else if (length2D < right.length2D) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * ソート用のデータセット.
	 */
	private static class DataSetCrs implements Comparable {
		private double crossX;
		private double crossY;
		/**
		 * Parameter of the crossing along the user's segment, from Geom2d.parameterS.
		 */
		private double parameter;
		private DMPolyline dmPolyline;
		/**
		 * First vertex elevation, used to find the base crossing.
		 */
		private double elevation;

		/**
		 * コンストラクタ.
		 * 
		 * @param parameter
		 * @param crossX
		 * @param crossY
		 * @param dmPolyline
		 * @param elevation
		 */
		private DataSetCrs(final double parameter, final double crossX, final double crossY, final DMPolyline dmPolyline, final double elevation) {
			super();
			this.parameter = parameter;
			this.crossX = crossX;
			this.crossY = crossY;
			this.dmPolyline = dmPolyline;
			this.elevation = elevation;
		}

		/**
		 * 交点のパラメータの昇順でソート.
		 */
		public int compareTo(final Object object) {
			// Crossings are ordered from the segment's start to its end.
			final DataSetCrs dataSetCrs = (DataSetCrs) object;
			if (parameter < dataSetCrs.parameter) {
				return -1;
			} else if (parameter > dataSetCrs.parameter) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * ソート用のデータセット.
	 */
	private class DataSetAngle implements Comparable {
		private DMPolyline dmPolyline;
		private Point3d point3d;

		/**
		 * Angle in degrees; smaller angles sort first.
		 */
		private double angleDegree;

		/**
		 * コンストラクタ.
		 */
		private DataSetAngle(final DMPolyline dmPolyline, final Point3d point3d, final double angleDegree) {
			super();
			this.dmPolyline = dmPolyline;
			this.point3d = point3d;
			this.angleDegree = angleDegree;
		}

		/**
		 * 角度の昇順でソート.
		 */
		public int compareTo(final Object object) {
			// Sharper corners sort first.
			final DataSetAngle dataSetAngle = (DataSetAngle) object;
			if (angleDegree == dataSetAngle.angleDegree) {
				return 0;
			} else if (angleDegree < dataSetAngle.angleDegree) {
				return -1;
			} else {
				return 1;
			}
		}
	}

}
