/*
 * Runs the "other checks" menu command over every loaded DM data set and gathers the findings into
 * one warning list. actionPerformed first makes sure DM data is loaded, then shows a settings
 * dialog that is created once and reused. On OK it calls process0, which shows a wait cursor and
 * hands off to process1. process1 runs each check enabled in the dialog in a fixed order; only the
 * projection-direction check changes data, and its reversals go into one undoable edit registered
 * at the end. The public static helpers join, extend, create or copy single elements, and each one
 * wraps its change in its own undoable edit and then redraws.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMSortElem;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 「その他のチェック」アクション
 */
public class DMMiscCheckAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the prefix of report and status messages, and as the name of
	 * the undo edit.
	 */
	public static final String MENU_NAME = "その他のチェック";

	/**
	 * Number of decimal places passed to Fmt.fmt when angles and angle thresholds are written into
	 * messages.
	 */
	private static final int ANGLE_PLACE = 1; // 角度表示桁数

	/**
	 * Passed as the tile density to each NetWork built in checkProjection and to the PointChecker
	 * in processListupRandamPoint.
	 */
	private static final int POINT_PER_TILE = 10;// タイルあたりのポイント

	/**
	 * Gives access to the frame, the loaded DM data, the report, undo history and selection; every
	 * check and static helper works through it.
	 */
	private AppMediator appMediator;

	/**
	 * Created lazily and kept for the life of the action, so later runs reuse it and its settings.
	 * process1 and the check methods read their switches and thresholds from it, so it must exist
	 * before process1 runs.
	 */
	private DMMiscCheckDialog dmMiscCheckDialog;

	/**
	 * コンストラクタ
	 *
	 * @param  appMediator   Mediatorオブジェクト
	 */
	public DMMiscCheckAction(AppMediator appMediator) {
		// The action label carries an ellipsis, while MENU_NAME without it is used in dialogs and
		// messages.
		super("その他のチェック...");
		this.appMediator = appMediator;
	}

	/**
	 * 「その他のチェック」のメニュー名
	 */
	String getMenuName() {
		return MENU_NAME;
	}

	/**
	 * 対話的設定ダイアログを初期化
	 */
	void initializeDialog(File testMode, Reportable parent) {
		// TIN availability is judged by whether tile 0 exists and is passed to the dialog on every
		// call, so the dialog always reflects the current TIN state.
		boolean hasTIN = appMediator.getTriPointTile(0) != null;

		// The first call builds, sizes and centres the dialog on the main frame. Later calls only
		// reinitialize it and reload its stored settings through updateIni with the given test
		// mode.
		if (dmMiscCheckDialog == null) { // 未設定
			LandFrame frm = appMediator.getLandFrame();
			dmMiscCheckDialog = new DMMiscCheckDialog(MENU_NAME, testMode, appMediator);
			dmMiscCheckDialog.initialize(hasTIN);
			dmMiscCheckDialog.pack();
			dmMiscCheckDialog.setLocationToCenter(frm);
		} else {
			dmMiscCheckDialog.initialize(hasTIN);
			dmMiscCheckDialog.updateIni(true, testMode);
		}
	}

	// **************************** チェック *******************************

	/**
	 * その他のチェックの実行
	 *
	 * @param  evt  アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent evt) { //////////// 動作/////////////////

		// DM読み込んでいるか
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		// With a null or empty list a dialog reports that there is no DM data and nothing else
		// happens, so the code below can assume at least one data set.
		if (dmMediatorList == null || dmMediatorList.size() <= 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMMiscCheckDialog", appMediator.getLandFrame());
			return;
		}
		int fileCount = dmMediatorList.size();

		boolean hasTIN = appMediator.getTriPointTile(0) != null;
		// The report panel is brought forward before the settings dialog is shown, so this run's
		// output appears in view.
		appMediator.popReportPanel(); // チェックを実行したときポップすること
		LandFrame frm = appMediator.getLandFrame();

		// Uses the same lazy creation as initializeDialog but with no test mode. An existing
		// dialog is only reinitialized for the current TIN state, without updateIni.
		if (dmMiscCheckDialog == null) {
			dmMiscCheckDialog = new DMMiscCheckDialog(MENU_NAME, null, appMediator);
			dmMiscCheckDialog.initialize(hasTIN);
			dmMiscCheckDialog.pack();
			dmMiscCheckDialog.setLocationToCenter(frm);
		} else {
			dmMiscCheckDialog.initialize(hasTIN);
		}
		dmMiscCheckDialog.setVisible(true);

		// isOK is read right after setVisible returns; any result other than OK ends the action
		// before any check runs.
		if (!dmMiscCheckDialog.isOK()) { // キャンセル
			return;
		}

		// Passing null clears the previous status-bar message before the checks post their own
		// progress text.
		appMediator.messageToStatusbar(null);

		// チェック処理
		process0();
	}

	/**
	 * その他のチェック処理のメインプロセス。
	 */
	void process0() {
		// The frame's cursor is saved so the finally block can restore it whether process1 returns
		// normally, runs out of memory or throws.
		LandFrame frm = appMediator.getLandFrame();
		Cursor frmCursor = frm.getCursor();
		frm.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// その他のチェック
			process1();
		} catch (OutOfMemoryError e) { // メモリ不足
			// On OutOfMemoryError a garbage collection is requested, and then a warning and a
			// separator go to the report and a warning dialog is shown. Results that process1 had
			// not yet handed to the mediator are dropped.
			System.gc();
			LandReport rpt = appMediator.getLandReport();
			rpt.report(Reportable.WARNING, "メモリ不足のためその他のチェックが実行できませんでした");
			rpt.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			frm.setCursor(frmCursor);
		}
	}

	/**
	 * その他のチェックを実行する処理
	 */
	////////////// チェック処理///////////////////
	private void process1() {
		// The enabled checks run in this order: projection direction, horizontal angle, vertical
		// angle, spot heights near lines, random points off lines, building height spread on the
		// TIN. Every check appends to warningList, so entries appear in that order.
		LandReport rpt = appMediator.getLandReport();
		rpt.report(Reportable.REPORT, "その他のチェック開始...");
		appMediator.messageToStatusbar("その他のチェック開始...");

		// warningList collects every finding. undoInfo receives only the polylines that
		// checkProjection reverses, and geoStateEdit records their states before the change, so
		// all three must exist before any check runs.
		CheckInfo warningList = new CheckInfo(1000);
		CheckInfo undoInfo = new CheckInfo(1000);
		Vector3d offsetVec = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, MENU_NAME + "による修正");

		// isReverseDirection decides whether inverted projection lines are only reported or are
		// also reversed in place.
		if (dmMiscCheckDialog.isDirection()) {
			checkProjection(dmMiscCheckDialog.isReverseDirection(), warningList, undoInfo, geoStateEdit);
		}

		if (dmMiscCheckDialog.isAngleHorizontal()) {
			checkHorizontalAngle(warningList);
		}
		if (dmMiscCheckDialog.isAngleVertical()) {
			checkVerticalAngle(warningList);
		}

		// getHeightPoint supplies the distance used both for the search square and for the exact
		// distance cutoff.
		if (dmMiscCheckDialog.isHeightPoint()) {
			// 近傍に面・線要素がある標高点チェック
			processListupHeightPoint(dmMiscCheckDialog.getHeightPoint(), warningList);
		}

		if (dmMiscCheckDialog.isRandamPoint()) { // 面・線要素の点と一致しないランダムポイントのチェック
			processListupRandamPoint(warningList);
		}

		// This setting only has an effect with a TIN, because checkHouseElevation returns at once
		// when tile 0 is missing.
		if (dmMiscCheckDialog.isHouseElev()) { // 建物のTIN上での標高差
			checkHouseElevation(dmMiscCheckDialog.getHouseElev(), warningList);
		}

		// appendStatusOK receives the warning list and the dialog's OK-list CSV and fills
		// checkedInfo2. The mediator then gets checkedInfo2 and the full warning list under this
		// menu's name.
		CheckInfo checkedInfo2 = new CheckInfo(1000);
		CheckedReadAction.appendStatusOK(warningList, dmMiscCheckDialog.getOkListCsv(), checkedInfo2, appMediator);
		appMediator.setCheckInfoChecked2(checkedInfo2);
		appMediator.setCheckInfoChecked1(warningList, MENU_NAME);

		// Undoデータをコピーしてしまう
		appMediator.setCheckInfoConfirm(undoInfo);

		// チェック結果を報告パネルに出す
		if (dmMiscCheckDialog.isReport()) {
			// Reversal records are reported after the warnings, and only when the dialog's report
			// switch is on; the closing lines below are written either way.
			warningList.report(rpt);
			undoInfo.report(rpt);
		}

		rpt.report(Reportable.REPORT, MENU_NAME + "終了");
		rpt.report(Reportable.SEPARATOR, null);// 空白行
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// undoInfo is non-empty only if checkProjection reversed at least one polyline, and that
		// case takes precedence. The confirm panel is shown, the view is redrawn, and the shared
		// edit is closed and registered as one undo step. When nothing changed, the edit is never
		// closed or registered.
		if (undoInfo.size() > 0) { // 座標リストパネルの表示
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();

			// グローバルな状態管理マネージャにGeoStateEditを提供する
			// Undo対応
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		} else if (warningList.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		appMediator.showReportLastRow();
	}

    /**
     * 射影部の上下端線の取得方向をチェックする。
     */
    private void checkProjection(boolean setFinalCount,
                                 CheckInfo outInfo,
                                 CheckInfo undoInfo,
                                 GeoStateEdit geoStateEdit)
    {
        // Makes four passes over all files. It collects the class codes of polylines with figure
        // kind 11 or 12, builds one link network per collected code, forms polygons in each
        // network, and then judges each such open polyline by whether its segments lie on network
        // polygons forwards or backwards. When setFinalCount is true, lines judged inverted are
        // reversed and recorded in undoInfo and geoStateEdit.
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) return;
        int fileCount = dmMediatorList.size();
        ArrayList polylineList = null;
        DMData dmData;

        // The array is indexed directly by class code, so codes outside 0 to 9999 are never
        // marked. codeSet records whether any code was marked at all.
        boolean[] codeList = new boolean[10000];
        boolean codeSet = false;

        DMPolyline polyline;
        int figKind;
        int classCode;
        int k;

        for (int i = 0; i < fileCount; i++) {
            dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();
            polylineList = dmData.getPolylineList();
            int elemCount = polylineList.size();

            if (elemCount > 0) {
                Object[] dmPolyArray = polylineList.toArray();
                for (k = 0; k < elemCount; k++) {
                    polyline = (DMPolyline)dmPolyArray[k];

                    figKind = polyline.getFigureKind();
                    // Figure kinds 11 and 12 are the upper and lower projection edge lines, and
                    // only their class codes are collected here.
                    if (figKind == 11
                        || figKind == 12)
                    { //対象要素（射影部の上端線・下端線）
                        classCode = polyline.getClassCode();
                        if (classCode >= 0 && classCode < codeList.length) {
                            codeList[classCode] = true;
                            codeSet = true;
                        }
                    }
                }
            }
        }
        LandReport rpt = appMediator.getLandReport();
        // When no such polyline exists, no network is built and only an informational line is
        // reported.
        if (!codeSet) {
            rpt.report(
                Reportable.REPORT,
                "射影部の上下端線の方向チェックで該当する要素はありませんでした");
            return;
        }

        // Codes 2214, 5225 and 6114 are unmarked and reported as excluded. They therefore get no
        // network, and their polylines are skipped in the later passes.
        boolean extendedDM = appMediator.isExtendDm();
        // 除外要素
        if (codeList[2214]) {
            codeList[2214] = false;
            rpt.report(
                Reportable.REPORT,
                "射影部のの上下端線の方向 チェック対象外 2214("
                    + DMInfo.getCodeName(2214, false, extendedDM) + ")");
        }
        if (codeList[5225]) {
            codeList[5225] = false;
            rpt.report(
                Reportable.REPORT,
                "射影部の上下端線の方向 チェック対象外 5225("
                    + DMInfo.getCodeName(5225, false, extendedDM) + ")");
        }
        if (codeList[6114]) {
            codeList[6114] = false;
            rpt.report(
                Reportable.REPORT,
                "射影部の上下端線の方向 チェック対象外 6114("
                    + DMInfo.getCodeName(6114, false, extendedDM) + ")");
        }

        // Each remaining target code is listed with its name, in ascending code order.
        for (int i = 0; i < codeList.length; i++) {
            if (codeList[i])
                rpt.report(
                    Reportable.REPORT,
                    "射影部の上下端線の方向 対象分類コード "
                        + i
                        + "("
                        + DMInfo.getCodeName(i, false, extendedDM)
                        + ")");
        }

        // ネットワーク
        Rect3d bbox = new Rect3d();
        // The bounding box and vertex count span all files. Every network therefore covers the
        // whole loaded area and is sized for the total vertex count, not just for the vertices of
        // its own code.
        int coordCnt = 0;
        DMData dmTag;
        for (int i = 0; i < fileCount; i++) {
            dmTag = ((DMMediator)dmMediatorList.get(i)).getDmData();
            bbox.union(dmTag.getBoundingBox()); // バウンディングボックス取得
            coordCnt += dmTag.getVertexCount(false); // 点数取得
        }
        Rect2d rect = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);

        // There is one network per class code, created when the first polyline of that code is
        // met, so polylines of different codes never link to each other.
        NetWork[] network = new NetWork[10000];

        double x[];
        double y[];
        double z[];
        int count;

        for (int i = 0; i < fileCount; i++) {
            dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();

            polylineList = dmData.getPolylineList();
            int elemCount = polylineList.size();

            if (elemCount > 0) {
                Object[] dmPolyArray = polylineList.toArray();
                for (k = 0; k < elemCount; k++) {
                    polyline = (DMPolyline)dmPolyArray[k];

                    figKind = polyline.getFigureKind();
                    if (figKind == 11
                        || figKind == 12)
                    { //対象要素
                        classCode = polyline.getClassCode();
                        if (codeList[classCode]) { //対象要素か
                            count = polyline.getCount();
                            x = polyline.getX();
                            y = polyline.getY();
                            z = polyline.getZ();

                            if (network[classCode] == null) {
                                network[classCode] =
                                    new NetWork(
                                        rect,
                                        coordCnt,
                                        POINT_PER_TILE);
                            }
                            network[classCode].addLink(
                                count,
                                x,
                                y,
                                z,
                                polyline);
                        }
                    }
                }
            }
        }

        // Each network adds its terminal links and builds its polygons only after every link is
        // in. This must finish before any hasSameSegmentPolygon or getLinkCount query below.
        for (int i = 0; i < network.length; i++) {
            if (network[i] != null) {
                network[i].insertTerminalLink();

                //////////////// 破線か実線か
                network[i].createPolygon(false, null, null);
            }
        }

        // 同一線分要素
        CheckInfo sameInfo = new CheckInfo(10);

        // 上(下）端線の途切れ
        CheckInfo brokenInfo = new CheckInfo(10);

        // 判定できない
        CheckInfo failInfo = new CheckInfo(10);

        // 閉じているため判定できない
        CheckInfo closedInfo = new CheckInfo(10);

        // reverse counts the polylines reversed so far and numbers the undo entries 1, 2, 3 across
        // all files.
        int reverse = 0;
        for (int i = 0; i < fileCount; i++) {
            dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();
            String fileName = dmData.getFileName();
            polylineList = dmData.getPolylineList();
            int elemCount = polylineList.size();

            if (elemCount > 0) {
                Object[] dmPolyArray = polylineList.toArray();
                boolean[] chk = new boolean[elemCount];
                for (k = 0; k < elemCount; k++) {
                    if (chk[k])
                        continue;
                    chk[k] = true;

                    polyline = (DMPolyline)dmPolyArray[k];

                    figKind = polyline.getFigureKind();
                    if (figKind == 11
                        || figKind == 12)
                    { //対象要素
                        int n = polyline.getCount();
                        // A polyline with a single point has no segment and is skipped without a
                        // report.
                        if (n > 1) {
                            classCode = polyline.getClassCode();
                            if (!codeList[classCode])
                                continue;

                            x = polyline.getX();
                            y = polyline.getY();
                            z = polyline.getZ();

                            int iChk = 0;
                            int nn = 0;

                            StringBuffer chkMsg = null;
                            Point3d midPt = null;

                            // Open polylines are judged segment by segment; closed ones go to the
                            // else branch and are only reported as undecidable.
                            if (!polyline.isClosed()) { // 側面の線
                                iChk = 0;
                                nn = 1;
                                int same = 0; //同一線分のもののカウント
                                boolean inverted = true; //取得方向が反転しているか
                                // iChk and nn always index the two ends of the current segment.
                                // The first query asks about the segment traversed from its end
                                // back to its start. The loop stops at the first segment whose
                                // backward traversal is not on a polygon, sets midPt to that
                                // segment's midpoint, and records in inverted whether the forward
                                // traversal is on one. A segment found backwards adds to same only
                                // if it is also found forwards.
                                while (nn < n) {
                                    if (!network[classCode]
                                        .hasSameSegmentPolygon(
                                            x[nn],
                                            y[nn],
                                            x[iChk],
                                            y[iChk],
                                            true))
                                    {
                                        midPt =
                                            new Point3d(
                                                (x[iChk] + x[nn]) / 2f,
                                                (y[iChk] + y[nn]) / 2f,
                                                (z[iChk] + z[nn]) / 2f);
                                        if (network[classCode]
                                            .hasSameSegmentPolygon(
                                                x[iChk],
                                                y[iChk],
                                                x[nn],
                                                y[nn],
                                                true))
                                            inverted = true;
                                        else
                                            inverted = false;
                                        break;
                                    } else {
                                        if (network[classCode]
                                            .hasSameSegmentPolygon(
                                                x[iChk],
                                                y[iChk],
                                                x[nn],
                                                y[nn],
                                                true))
                                            same++;
                                    }
                                    iChk++;
                                    nn++;
                                }
                                // same reaches n - 1 only when every segment lies on polygons in
                                // both directions; for a 4-point line, all 3 segments must. Such a
                                // line is reported at the midpoint of its first segment and gets
                                // no further verdict.
                                if (same == n - 1) {
                                    // すべての線分が両側のポリゴンと共有されていた
                                    // 報告
                                    Point3d pt =
                                        new Point3d(
                                            (x[0] + x[1]) / 2f,
                                            (y[0] + y[1]) / 2f,
                                            (z[0] + z[1]) / 2f);

                                    int hdx = sameInfo.size();
                                    // Entry numbers in each list run from 1 in the order findings
                                    // are added. When AppOpt.hide returns true for the index, the
                                    // entry carries no element or point and the flag is passed on
                                    // to Fmt.getCoord.
                                    boolean area = AppOpt.hide(hdx);
                                    chkMsg = new StringBuffer(fileName + " : ");
                                    chkMsg.append(
                                        "射影部の上下端線からなるポリゴンにはさまれて、取得方向判定できません ");
                                    if (!area)
                                        chkMsg.append(
                                            DMInfo.getCodeName(polyline)
                                                + " "
                                                + DMInfo.getFigureName(figKind)
                                                + " ");
                                    chkMsg.append(Fmt.getCoord(pt, area));

                                    sameInfo.addInfo(
                                        hdx + 1,
                                        chkMsg.toString(),
                                        (area ? null : polyline),
                                        (area ? null : pt));
                                    continue; //Line
                                }
                                // If every segment was found backwards but some segment was not
                                // found forwards, midPt stays null and the polyline passes without
                                // any report.
                                if (midPt == null) {
                                    continue; //Line
                                }

                                /////////端線が他のポリゴン要素とつながっていない
                                double px0 = x[0], py0 = y[0];
                                double pxn = x[n - 1], pyn = y[n - 1];
                                boolean isend = false;
                                // An end with fewer than 2 links at its coordinates is treated as
                                // dangling. Each dangling end is reported separately, so one
                                // polyline can add two entries to brokenInfo, and it then gets no
                                // direction verdict.
                                if (network[classCode].getLinkCount(px0, py0)
                                    < 2)
                                {
                                    // 報告
                                    int hdx = brokenInfo.size();
                                    boolean area = AppOpt.hide(hdx);
                                    chkMsg = new StringBuffer(fileName + " : ");
                                    if (figKind == 11)
                                        chkMsg.append(
                                            "射影部の上端が途切れて、取得方向判定できません ");
                                    else
                                        chkMsg.append(
                                            "射影部の下端が途切れて、取得方向判定できません ");

                                    if (!area)
                                        chkMsg.append(
                                            DMInfo.getCodeName(polyline)
                                                + " "
                                                + DMInfo.getFigureName(figKind)
                                                + " ");
                                    chkMsg.append(
                                        Fmt.getCoord(x[0], y[0], z[0], area));

                                    brokenInfo.addInfo(
                                        hdx + 1,
                                        chkMsg.toString(),
                                        (area ? null : polyline),
                                        (area
                                            ? null
                                            : new Point3d(x[0], y[0], z[0])));
                                    isend = true;
                                }
                                if (network[classCode].getLinkCount(pxn, pyn)
                                    < 2)
                                {
                                    /////////リンクが複数か？

                                    // 報告
                                    int hdx = brokenInfo.size();
                                    boolean area = AppOpt.hide(hdx);
                                    chkMsg = new StringBuffer(fileName + " : ");
                                    if (figKind == 11)
                                        chkMsg.append(
                                            "射影部の上端が途切れて、取得方向判定できません ");
                                    else
                                        chkMsg.append(
                                            "射影部の下端が途切れて、取得方向判定できません ");

                                    // nn is reused here to address the last vertex for the message
                                    // and the stored point.
                                    nn = n - 1;
                                    if (!area)
                                        chkMsg.append(
                                            DMInfo.getCodeName(polyline)
                                                + " "
                                                + DMInfo.getFigureName(figKind)
                                                + " ");
                                    chkMsg.append(
                                        Fmt.getCoord(x[nn], y[nn], z[nn], area));

                                    brokenInfo.addInfo(
                                        hdx + 1,
                                        chkMsg.toString(),
                                        (area ? null : polyline),
                                        (area
                                            ? null
                                            : new Point3d(x[nn], y[nn], z[nn])));
                                    isend = true;
                                }
                                if (isend)
                                    continue;

                                // 報告
                                int hdx = failInfo.size();
                                boolean area = AppOpt.hide(hdx);
                                chkMsg = new StringBuffer(fileName + " : ");
                                // Reaching here means both ends are linked and some segment was
                                // missing backwards. If that segment's forward traversal lies on a
                                // polygon, the line is reported as inverted. Otherwise it lies on
                                // no polygon in either direction and is reported as not forming a
                                // closed polygon.
                                if (inverted) {
                                    if (figKind == 11)
                                        chkMsg.append("射影部の上端の取得方向が反転しています ");
                                    else
                                        chkMsg.append("射影部の下端の取得方向が反転しています ");

                                    // storeState writes the untouched polyline into the shared
                                    // edit's pre-state before reversePolyline changes it, so undo
                                    // restores the old direction. The point for the undo entry is
                                    // taken after the reversal.
                                    if (setFinalCount) { // 逆転
                                        polyline.storeState(
                                            geoStateEdit.getPreState());
                                        polyline.reversePolyline();
                                        reverse++;
                                        undoInfo.addInfo(
                                            reverse,
                                            "方向を反転 "
                                                + fileName
                                                + " : "
                                                + DMInfo.getCodeName(polyline)
                                                + " "
                                                + DMInfo.getFigureName(figKind)
                                                + " ",
                                            (area ? null : polyline),
                                            (area
                                                ? null
                                                : polyline.getReferPoint(true)));
                                    }
                                } else {
                                    /////////側面の線が閉じたポリゴンになっていない
                                    chkMsg.append("射影部の上下端線が閉じたポリゴンになっていないので判定できません");
                                }
                                if (!area)
                                    chkMsg.append(
                                        " "
                                            + DMInfo.getCodeName(polyline)
                                            + " "
                                            + DMInfo.getFigureName(figKind)
                                            + " ");
                                chkMsg.append(Fmt.getCoord(midPt, area)); // 取得方向
                                // Both the inverted and the not-closed verdicts go to failInfo,
                                // placed at the midpoint of the segment that decided them.
                                failInfo.addInfo(
                                    hdx + 1,
                                    chkMsg.toString(),
                                    (area ? null : polyline),
                                    (area ? null : midPt));
                            } else { //polyline.isClosed()
                                // 閉じている
                                Point3d pt =
                                    new Point3d(
                                        (x[0] + x[1]) / 2f,
                                        (y[0] + y[1]) / 2f,
                                        (z[0] + z[1]) / 2f);

                                // 報告
                                int hdx = closedInfo.size();
                                // Closed lines are placed at the midpoint of their first segment
                                // and are never reversed.
                                boolean area = AppOpt.hide(hdx);
                                chkMsg = new StringBuffer(fileName + " : ");
                                chkMsg.append("閉じているため判定できません");
                                if (!area)
                                    chkMsg.append(
                                        DMInfo.getCodeName(polyline)
                                            + " "
                                            + DMInfo.getFigureName(figKind)
                                            + " ");
                                chkMsg.append(Fmt.getCoord(pt, area));
                                closedInfo.addInfo(
                                    hdx + 1,
                                    chkMsg.toString(),
                                    (area ? null : polyline),
                                    (area ? null : pt));

                            } //polyline.isClosed()
                        }
                    }
                }
            }
        }

        // The groups are merged in this fixed order: direction verdicts, closed lines, dangling
        // ends, and lines shared on both sides. File order is kept inside each group.
        outInfo.merge(failInfo); // 判定できない
        outInfo.merge(closedInfo); // 閉じている
        outInfo.merge(brokenInfo); // 端線が途中で途切れている
        outInfo.merge(sameInfo); // 同一線分
    }

	/**
	 * 水平方向角度チェック
	 */
	///////////////////////////// チェック/////////////////////////
	private void checkHorizontalAngle(CheckInfo outInfo) {
		// Without the dialog there is no threshold, so the method logs the problem and returns.
		if (dmMiscCheckDialog == null) {
			ErrorLog.println("DMMiscCheckAction::checkHorizontalAngle null dialog");
			return;
		}
		double angle = dmMiscCheckDialog.getAngleHorizontal();
		// The threshold in degrees is converted to radians for comparison with Vector3d.angle,
		// whose result lies between 0 and π. For example, 30 degrees becomes about 0.5236.
		final double angleMax = angle * Math.PI / 180d;
		final Vector3d vec1 = new Vector3d();
		final Vector3d vec2 = new Vector3d();

		DMPolyline polyline;
		DMData dmTag;
		double[] x;
		double[] y;
		double[] z;
		int count;
		// hdx counts findings across all files and numbers them 1, 2, 3 in outInfo; a value of
		// zero at the end means no corner was reported.
		int hdx = 0;

		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null)
			return;
		int fileCount = dmMediatorList.size();

		for (int i = 0; i < fileCount; i++) {
			dmTag = ((DMMediator) dmMediatorList.get(i)).getDmData();
			ArrayList polylineList = dmTag.getPolylineList();
			int arrayCount = polylineList.size();
			Object[] dmPolyArray = polylineList.toArray();
			for (int j = 0; j < arrayCount; j++) {
				polyline = (DMPolyline) dmPolyArray[j];
				count = polyline.getCount();
				// At least three vertices are needed to form a corner.
				if (count < 3)
					continue;
				x = polyline.getX();
				y = polyline.getY();
				z = polyline.getZ();
				int i1 = 0;
				int i2 = 1;
				int i3;
				// i1, i2 and i3 stay consecutive, with i2 as the corner vertex. A corner whose
				// vertex coincides in plan with either neighbour has no defined angle and is
				// skipped, so one duplicated vertex suppresses the two corners beside it.
				for (i3 = 2; i3 < count; i3++) {
					if ((x[i1] == x[i2] && y[i1] == y[i2]) || (x[i3] == x[i2] && y[i3] == y[i2])) {
						i1++;
						i2++;
						continue;
					}
					// Both arms point away from the corner and ignore height, so the angle is
					// measured in plan. A straight run gives 180 degrees and a hairpin gives
					// nearly 0. Arms (1,0) and (0,1) give 90 degrees, which is reported when the
					// threshold is 90 or more.
					vec1.x = x[i1] - x[i2];
					vec1.y = y[i1] - y[i2];
					vec1.z = 0;
					vec2.x = x[i3] - x[i2];
					vec2.y = y[i3] - y[i2];
					vec2.z = 0;

					double ang = vec1.angle(vec2);
					// Only corners at or below the threshold are reported; an angle exactly equal
					// to it is included.
					if (ang > angleMax) {
						i1++;
						i2++;
						continue;
					}
					// hdx is incremented before its new value is used as the entry number, so the
					// first finding is numbered 1.
					boolean area = AppOpt.hide(hdx++);

					StringBuffer chkMsg = new StringBuffer("水平方向の角度 ");
					chkMsg.append(Fmt.fmt(180d * ang / Math.PI, ANGLE_PLACE));
					chkMsg.append("° ");
					chkMsg.append(DMInfo.getCodeName(polyline));
					chkMsg.append(" ");
					chkMsg.append(Fmt.getCoord(x[i2], y[i2], z[i2], area));
					outInfo.addInfo(hdx, chkMsg.toString(), (area ? null : polyline),
									(area ? null : new Point3d(x[i2], y[i2], z[i2])));
					i1++;
					i2++;
				}
			}
		}

		// The good-news line is written only when no corner in any file was reported.
		if (hdx == 0) {
			String msg = "指定された水平方向の角度" + Fmt.fmt(angle, ANGLE_PLACE) + "°より小さい折れはありません";
			appMediator.getLandReport().report(Reportable.GOODNEWS, msg);
		}
	}

	/**
	 * 垂直方向角度チェック
	 */
	private void checkVerticalAngle(CheckInfo outInfo) {
		if (dmMiscCheckDialog == null) {
			ErrorLog.println("DMMiscCheckAction::checkVerticalAngle null dialog");
			return;
		}
		// Uses the same corner walk as checkHorizontalAngle, but over the 3D polyline list and
		// measuring each corner in its vertical profile.
		double angle = dmMiscCheckDialog.getAngleVertical();
		final double angleMax = angle * Math.PI / 180d;
		final Vector3d vec1 = new Vector3d();
		final Vector3d vec2 = new Vector3d();

		DMPolyline polyline;
		DMData dmTag;
		double[] x;
		double[] y;
		double[] z;
		int count;
		int hdx = 0;

		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null)
			return;
		int fileCount = dmMediatorList.size();

		for (int i = 0; i < fileCount; i++) {
			dmTag = ((DMMediator) dmMediatorList.get(i)).getDmData();
			ArrayList polylineList = dmTag.getPolyline3dList();
			int arrayCount = polylineList.size();
			Object[] dmPolyArray = polylineList.toArray();
			for (int j = 0; j < arrayCount; j++) {
				polyline = (DMPolyline) dmPolyArray[j];
				count = polyline.getCount();
				if (count < 3)
					continue;
				x = polyline.getX();
				y = polyline.getY();
				z = polyline.getZ();
				int i1 = 0;
				int i2 = 1;
				int i3;
				for (i3 = 2; i3 < count; i3++) {
					// Here a vertex counts as a duplicate only if all three coordinates match.
					// Vertices stacked at one plan position with different heights are therefore
					// still measured.
					if ((x[i1] == x[i2] && y[i1] == y[i2] && z[i1] == z[i2])
							|| (x[i3] == x[i2] && y[i3] == y[i2] && z[i3] == z[i2])) {
						i1++;
						i2++;
						continue;
					}
					// Each arm is laid out in a vertical plane. Its plan length goes to x,
					// backwards for the incoming arm and forwards for the outgoing one, and its
					// height change goes to z. A flat line gives 180 degrees. With plan lengths of
					// 1 and both neighbours 10 lower, the arms are (-1,0,-10) and (1,0,-10), which
					// gives about 11.4 degrees.
					double dx1 = x[i1] - x[i2];
					double dy1 = y[i1] - y[i2];
					double d1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
					double dx2 = x[i3] - x[i2];
					double dy2 = y[i3] - y[i2];
					double d2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
					vec1.x = -d1;
					vec1.y = 0;
					vec1.z = z[i1] - z[i2];
					vec2.x = d2;
					vec2.y = 0;
					vec2.z = z[i3] - z[i2];

					double ang = vec1.angle(vec2);
					if (ang > angleMax) {
						i1++;
						i2++;
						continue;
					}
					boolean area = AppOpt.hide(hdx++);

					StringBuffer chkMsg = new StringBuffer("垂直方向の角度 ");
					chkMsg.append(Fmt.fmt(180d * ang / Math.PI, ANGLE_PLACE));
					chkMsg.append("° ");
					chkMsg.append(DMInfo.getCodeName(polyline));
					chkMsg.append(" ");
					chkMsg.append(Fmt.getCoord(x[i2], y[i2], z[i2], area));
					outInfo.addInfo(hdx, chkMsg.toString(), (area ? null : polyline),
									(area ? null : new Point3d(x[i2], y[i2], z[i2])));
					i1++;
					i2++;
				}
			}
		}

		// Reported only when no profile corner in any file fell at or below the threshold.
		if (hdx == 0) {
			String msg = "指定された垂直方向の角度" + Fmt.fmt(angle, ANGLE_PLACE) + "°より小さい折れはありません";
			appMediator.getLandReport().report(Reportable.GOODNEWS, msg);
		}
	}

	// ********************** static メソッド群 ***********************

	/**
	 * 端点と一致する端点を持つ同一属性のポリラインを探し、接続して一本のポリラインにする。
	 *
	 * @param polyline  対象ポリライン
	 * @param atStart   始点ならtrue－終点ならfalse
	 * @param menuName  メニュー名
	 * @param appMediator Mediatorオブジェクト
	 * @return 接続成功ならtrue－失敗ならfalse
	 */
	public static boolean connectTouchPolyline(DMPolyline polyline, boolean atStart, String menuName,
											   AppMediator appMediator) {
		// 対象ポリライン
		int count = polyline.getCount();
		// node is the first vertex when atStart is true and the last vertex otherwise, so the
		// polyline needs at least one vertex.
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();

		// 節点となる端点座標
		double nodeX = (atStart ? x[0] : x[count - 1]);
		double nodeY = (atStart ? y[0] : y[count - 1]);
		double nodeZ = (atStart ? z[0] : z[count - 1]);

		// 同一属性の要素をポリラインを対象に探す
		int classCode = polyline.getClassCode();
		// A partner must have the same class code, hidden kind and figure kind and must be in the
		// same DMData polyline list; the polyline itself is skipped.
		int hiddenKind = polyline.getHiddenKind();
		int figureKind = polyline.getFigureKind();

		ArrayList polylineList = polyline.getDmData().getPolylineList();
		int count1 = polylineList.size();
		Object[] polylineArray = polylineList.toArray();
		DMPolyline polyline2 = null;
		int count2 = 0;
		double[] x2 = null;
		double[] y2 = null;
		double[] z2 = null;
		// pass 1 means the partner starts at the node and is appended forwards; pass 0 means it
		// ends there and is appended backwards. The first match in list order wins, and a
		// partner's start is tested before its end.
		int pass = 1; // フォワードで始点を追加する場合
		boolean hit = false; // 接続している要素が見つかった
		for (int i = 0; i < count1; i++) {
			polyline2 = (DMPolyline) polylineArray[i];
			if (polyline2 == polyline)
				continue;
			if (classCode == polyline2.getClassCode() && hiddenKind == polyline2.getHiddenKind()
				&& figureKind == polyline2.getFigureKind()) {
				count2 = polyline2.getCount();
				x2 = polyline2.getX();
				y2 = polyline2.getY();
				z2 = polyline2.getZ();
				int count3 = count2 - 1;
				if (Geom3d.isSame(x2[0], y2[0], z2[0], nodeX, nodeY, nodeZ)) { // 座標一致
					pass = 1;
					hit = true;
					break;
				}
				if (Geom3d.isSame(x2[count3], y2[count3], z2[count3], nodeX, nodeY, nodeZ)) {
					pass = 0;
					hit = true;
					break;
				}
			}
		}
		// When no partner is found, nothing changes and false is returned.
		if (!hit)
			return false;

		// 新ポリラインの生成
		Polyline3d newPolyline = new Polyline3d(count + count2 - 1);

		// The merged line is built so that the node sits in the middle. This polyline is copied
		// ending at the node, reversed when joining at the start, and the partner continues from
		// its vertex next to the node, skipping the shared one. For A = a0,a1,a2 joined at its end
		// to B = a2,b1,b2, the result is a0,a1,a2,b1,b2, which is 3 + 3 - 1 = 5 points.
		if (atStart) {
			for (int i = count - 1; i >= 0; i--)
				newPolyline.add(x[i], y[i], z[i]);
		} else {
			for (int i = 0; i < count; i++)
				newPolyline.add(x[i], y[i], z[i]);
		}
		if (pass == 1) {
			for (int i = 1; i < count2; i++)
				newPolyline.add(x2[i], y2[i], z2[i]);
		} else {
			for (int i = count2 - 2; i >= 0; i--)
				newPolyline.add(x2[i], y2[i], z2[i]);
		}
		// When joining at the start, the whole result is reversed back, so it ends at this
		// polyline's original last vertex and keeps its direction.
		if (atStart)
			newPolyline.reverse();

		// ダーティフラグの設定
		Vector3d offsetVec = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, menuName);
		// Both polylines are stored into the pre-state before either is changed, so undo can
		// return both to their state before the join.
		polyline.storeState(geoStateEdit.getPreState());
		polyline2.storeState(geoStateEdit.getPreState());

		// ポリラインを置き換える。
		polyline.setPolyline(newPolyline);

		// 旧ポリを削除
		polyline2.setDeleted(true);

		// The edit is closed only after both the replacement and the deletion, so the two changes
		// form one undo step.
		geoStateEdit.end();

		// Undo対応
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋選択状態もクリア
		appMediator.updateDraw();
		appMediator.getSelectManager().updateInfo(); // 削除図形をアクティブにしない
		return true;
	}

	/**
	 * 点要素を作成する
	 *
	 * @param       classCode     分類コード
	 * @param       x             X座標
	 * @param       y             Y座標
	 * @param       z             Z座標
	 * @param       dmTag         タグオブジェクト
	 * @param       menuName      メニュー名
	 * @param       appMediator   Mediatorオブジェクト
	 * @return      作成成功ならtrue－失敗ならfalse
	 */
	public static boolean createPointElement(int classCode, double x, double y, double z, DMData dmTag, String menuName,
											 AppMediator appMediator) {
		// Returns false only when no reference point exists. Otherwise the point is added, drawn
		// if the reference has a scene, made undoable and selected.
		LandReport rpt = appMediator.getLandReport();

		// 精度（画法）取得
		int accuLevel = dmTag.getMapLevel();

		// 点要素設定
		// DM記号の読み込み
		Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, 0, accuLevel, appMediator.getSymbolList(accuLevel));

		// 地図上で参照できる点要素を読み込む
		DMPoint refDMPoint = dmTag.referLastPoint(classCode);
		// The reference is the last point with the same class code, falling back to
		// referLastPoint(0). If neither exists, a warning is reported and nothing is created.
		if (refDMPoint == null) {
			refDMPoint = dmTag.referLastPoint(0);
			if (refDMPoint == null) {
				rpt.report(Reportable.WARNING, "参照する点要素がないので、点要素を作成することができません");
				return false;
			}
		}

		// 点オブジェクトの生成（ディープコピー）
		DMPoint dmPoint = (DMPoint) refDMPoint.clone();
		// After the clone, changeClassCode and setXYZ keep the reference's other attributes and
		// apply the requested code, symbol and coordinates.
		dmPoint.changeClassCode(classCode, symbol, false);
		dmPoint.setXYZ(x, y, z, false);

		// Undo対応にするためDMDataに登録
		dmTag.addElement(dmPoint, refDMPoint);

		// 描画ありの場合、点要素表示
		// 3D点要素生成
		DMScene scene = refDMPoint.getDmScene();
		// The new point shares the reference point's scene. With no scene it is still added to the
		// data, but no drawing proxies are made.
		dmPoint.setDmScene(scene);
		Vector3d offsetVec = appMediator.getOffsetVector();

		// dim is 3 for a 3D point and 2 otherwise, and is passed to both the point geometry and
		// the symbol geometry.
		int dim = dmPoint.is3D() ? 3 : 2;
		if (scene != null) {
			DMColorTable colorTable = dmTag.getDmColorTable();
			dmPoint.setLinesProxy(scene.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), 0,
												 classCode, dim, colorTable, offsetVec));

			// -- 点図形の記号があるときは記号を頂点配列に加える。
			Polyline3d[] symbolArray = dmPoint.getSymbolPolyline3D();
			if (symbolArray != null) {
				dmPoint.setSymbolProxy(scene.addSymbol(symbolArray, dmPoint.getClassCode(), dim, colorTable));
			}
		}

		// ダーティフラグ設定
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

		// The point is marked deleted only while its state is stored, so the edit's pre-state
		// holds a deleted point and undoing the edit removes it again. It is set back to not
		// deleted immediately afterwards.
		dmPoint.setDeleted(true);
		dmPoint.storeState(geoStateEdit.getPreState());
		dmPoint.setDeleted(false);

		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋再描画
		// 選択解除せず
		appMediator.updateDraw();

		// オブジェクトを選択リストに入れる
		appMediator.getSelectManager().setSelectedObject(dmPoint, new Point3d(x, y, z), false);
		return true;
	}

	/**
	 * 円弧要素をコピーする
	 *
	 * @param   copyDMArc    対象円弧要素
	 * @param   menuName     メニュー名
	 * @param   appMediator  Mediatorオブジェクト
	 * @return  作成成功ならtrue－失敗ならfalse
	 */
	public static boolean copyArcElement(DMArc copyDMArc, String menuName, AppMediator appMediator) {
		LandReport rpt = appMediator.getLandReport();
		// The clone gets the source's up-shift set explicitly and is registered next to the source
		// in the source's DMData.
		DMArc dmArc = (DMArc) copyDMArc.clone();
		dmArc.setUpShift(copyDMArc.getUpShift());

		// Undo対応にするためDMDataに登録
		DMData dmTag = copyDMArc.getDmData();
		dmTag.addElement(dmArc, copyDMArc);

		// 描画ありの場合、点要素表示
		// 3D点要素生成
		Vector3d offsetVec = appMediator.getOffsetVector();

		// If the source is drawn, the copy is drawn in the same scene as its approximating
		// polyline. It is hidden when its hidden kind is nonzero and uses 3 or 2 dimensions
		// according to is3D.
		DMScene scene = copyDMArc.getDmScene();
		if (scene != null) {
			Polyline3d line = dmArc.getApproxPolyline();
			int coordCnt = line.size();

			double[] x = line.getX();
			double[] y = line.getY();
			double[] z = line.getZ();
			boolean hidden = dmArc.getHiddenKind() != 0;
			DMColorTable colorTable = dmTag.getDmColorTable();
			dmArc.setLinesProxyArc(scene.addPolyline(coordCnt, x, y, z, dmArc.getUpShift(), dmArc.getClassCode(),
													 dmArc.is3D() ? 3 : 2, hidden, colorTable, offsetVec));
			dmArc.setDmScene(scene);
		}

		// ダーティフラグ設定
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

		// This uses the same deleted pre-state as createPointElement, so undo removes the copy.
		dmArc.setDeleted(true);
		dmArc.storeState(geoStateEdit.getPreState());
		dmArc.setDeleted(false);

		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋再描画
		// 選択解除せず
		appMediator.updateDraw();

		// オブジェクトを選択リストに入れる
		appMediator.getSelectManager()
				.setSelectedObject(dmArc, new Point3d(dmArc.getCoordX(), dmArc.getCoordY(), dmArc.getCoordZ()), false);
		return true;
	}

	/**
	 * 方向注記要素をコピーする
	 *
	 * @param   copyDMDirection    対象方向注記要素
	 * @param   menuName     メニュー名
	 * @param   appMediator  Mediatorオブジェクト
	 * @return  作成成功ならtrue－失敗ならfalse
	 */
	public static boolean copyDirectionElement(DMDirection copyDMDirection, String menuName,
											   AppMediator appMediator) {
		LandReport rpt = appMediator.getLandReport();
		// Copies the element like copyArcElement, but it is drawn as a point at its coordinates
		// with its up-shift, plus symbol lines when getSymbolPolylines returns any.
		DMDirection dmDirection = (DMDirection) copyDMDirection.clone();
		dmDirection.setUpShift(copyDMDirection.getUpShift());

		// Undo対応にするためDMDataに登録
		DMData dmTag = copyDMDirection.getDmData();
		dmTag.addElement(dmDirection, copyDMDirection);

		// 描画ありの場合、点要素表示
		// 3D点要素生成
		Vector3d offsetVec = appMediator.getOffsetVector();
		// dim is taken from the source element.
		int dim = copyDMDirection.is3D() ? 3 : 2;

		DMScene scene = copyDMDirection.getDmScene();
		if (scene != null) {
			DMColorTable colorTable = dmTag.getDmColorTable();
			dmDirection.setLinesProxy(scene.addPoint(dmDirection.getCoordX(), dmDirection.getCoordY(),
													 dmDirection.getCoordZ(), dmDirection.getUpShift(),
													 dmDirection.getClassCode(), dim, colorTable, offsetVec));

			// -- 点図形の記号があるときは記号を頂点配列に加える。
			Polyline3d[] symbolArray = dmDirection.getSymbolPolylines(true);
			if (symbolArray != null) {
				dmDirection.setSymbolProxy(scene.addSymbol(symbolArray, dmDirection.getClassCode(), dim, colorTable));
			}
			dmDirection.setDmScene(scene);
		}

		// ダーティフラグ設定
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

		// The copy is stored as deleted, so undo removes it.
		dmDirection.setDeleted(true);
		dmDirection.storeState(geoStateEdit.getPreState());
		dmDirection.setDeleted(false);

		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋再描画
		// 選択解除せず
		appMediator.updateDraw();

		// オブジェクトを選択リストに入れる
		appMediator.getSelectManager().setSelectedObject(dmDirection,
								  new Point3d(dmDirection.getCoordX(), dmDirection.getCoordY(), dmDirection.getCoordZ()),
								  false);
		return true;
	}

	/**
	 * 注記要素をコピーする
	 *
	 * @param   copyDMCaption    対象注記要素
	 * @param   menuName     メニュー名
	 * @param   appMediator  Mediatorオブジェクト
	 * @return  作成成功ならtrue－失敗ならfalse
	 */
	public static boolean copyAnnotationElement(DMAnnotation copyDMCaption, String menuName, AppMediator appMediator) {
		LandReport rpt = appMediator.getLandReport();

		// Only the annotation is cloned. When the source is drawn, the copy is added to the same
		// scene as a one-element annotation list.
		DMAnnotation dmCaption = (DMAnnotation) copyDMCaption.clone();
		dmCaption.setUpShift(copyDMCaption.getUpShift());

		// Undo対応にするためDMDataに登録
		DMData dmTag = copyDMCaption.getDmData();
		dmTag.addElement(dmCaption, copyDMCaption);

		// 描画ありの場合、点要素表示
		// 3D点要素生成
		Vector3d offsetVec = appMediator.getOffsetVector();
		DMScene scene = copyDMCaption.getDmScene();
		if (scene != null) {
			ArrayList list = new ArrayList(1);
			list.add(dmCaption);
			scene.addAnnotation(list, 18, null, offsetVec);
		}

		// ダーティフラグ設定
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

		// The copy is stored as deleted, so undo removes it.
		dmCaption.setDeleted(true);
		dmCaption.storeState(geoStateEdit.getPreState());
		dmCaption.setDeleted(false);

		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋再描画
		// 選択解除せず
		appMediator.updateDraw();

		// オブジェクトを選択リストに入れる
		appMediator.getSelectManager().setSelectedObject(dmCaption,
								  new Point3d(dmCaption.getCoordX(), dmCaption.getCoordY(), dmCaption.getCoordZ()),
								  false);
		return true;
	}

	/**
	 * 線要素を四角枠まで延伸する
	 *
	 * @param   polyline	対象ポリライン
	 * @param   atStart		始点ならtrue－終点ならfalse
	 * @param   menuName	メニュー名
	 * @param   appMediator	Mediatorオブジェクト
	 * @return  作成成功ならtrue－失敗ならfalse
	 */
	public static boolean expandToSheetRect(DMPolyline polyline, boolean atStart, String menuName,
											AppMediator appMediator) {
		// 節点が一点しかないとき終了
		int count = polyline.getCount();
		// A single-vertex line has no direction to extend along.
		if (count < 2)
			return false;

		// 節点となる端点座標と次節点取得
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		double x1 = (atStart ? x[0] : x[count - 1]);
		double y1 = (atStart ? y[0] : y[count - 1]);
		double z1 = (atStart ? z[0] : z[count - 1]);

		// 端点がすでに四角枠上にあるか
		Rect2d sheetRect = polyline.getDmData().getSheetRect();
		// If the end already lies on the sheet rectangle, nothing changes and false is returned.
		if (sheetRect.isOn(x1, y1)) {
			return false;
		}

		// 追加する節点座標算出
		double x2 = (atStart ? x[1] : x[count - 2]);
		double y2 = (atStart ? y[1] : y[count - 2]);
		double z2 = (atStart ? z[1] : z[count - 2]);
		double dx = x1 - x2;
		double dy = y1 - y2;
		double dz = z1 - z2;
		double len2d = Math.sqrt(dx * dx + dy * dy);
		// A zero-length last segment in plan gives no direction, so nothing is extended.
		if (len2d == 0)
			return false;

		// 四角枠の辺の長さ
		double rectLen = (sheetRect.maxX - sheetRect.minX > sheetRect.maxY - sheetRect.minY
						  ? sheetRect.maxX - sheetRect.minX
						  : sheetRect.maxY - sheetRect.minY);

		// 延長の倍率を得る
		double cosT = rectLen / len2d;
		// The probe point continues the last segment past the end by the longer side of the sheet
		// rectangle in plan, with the height changed in proportion. For a last segment of (3,4),
		// length 5, and a 500 by 400 sheet, the factor is 100 and the probe lies (300,400) beyond
		// the end.
		double x3 = x1 + dx * cosT;
		double y3 = y1 + dy * cosT;
		double z3 = z1 + dz * cosT;

		Point3d pt2d = new Point3d();
		// getIntersection fills pt2d with the crossing of end-to-probe with the rectangle; with no
		// crossing, the line is left unchanged.
		boolean isCross = sheetRect.getIntersection(x1, y1, x3, y3, pt2d); // 交点算出
		if (!isCross) {
			return false;
		}

		// 取得した点座標を丸める（pt2d.z は交点までの比率）
		x3 = Geom2d.roundMapPlace(pt2d.x);
		// Plan coordinates are rounded with Geom2d.roundMapPlace. The height is interpolated along
		// end-to-probe by the ratio in pt2d.z and then rounded with Geom3d.
		y3 = Geom2d.roundMapPlace(pt2d.y);
		z3 = Geom3d.roundMapPlace(z1 + (z3 - z1) * pt2d.z);

		// ダーティフラグの設定
		Vector3d offsetVec = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, menuName);
		// The state is stored before addPoint, so undo restores the line without the new vertex.
		polyline.storeState(geoStateEdit.getPreState());

		// 端点に点を追加する。
		polyline.addPoint((atStart ? 0 : count), x3, y3, z3);

		geoStateEdit.end();

		// Undo対応
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋選択状態もクリア
		appMediator.updateDraw();

		appMediator.getSelectManager().updateInfo(); // 削除図形をアクティブにしない
		return true;
	}

	// ********************** static メソッド群ここまで ***********************

	// ************************ 個別のチェック群 **************************

	/**
	 * ランダムポイントで、ポリライン要素の点と一致しないポイントのリスト化。
	 *
	 * @param  outInfo 結果の出力先
	 */
	private void processListupRandamPoint(CheckInfo outInfo) {
		// Builds a PointChecker over the union of all files' bounding boxes and fills it with
		// every vertex of the 3D polylines that have defined elevations. It then reports each
		// point of class code 7511 with defined elevation that searchPoint cannot find among those
		// vertices.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null)
			return;
		int fileCount = dmMediatorList.size();

		Rect3d bbox = new Rect3d();
		int coordCnt = 0;
		DMData dmData;
		for (int i = 0; i < fileCount; i++) {
			dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			bbox.union(dmData.getBoundingBox()); // バウンディングボックス取得
			coordCnt += dmData.getVertexCount(true); // 点数取得
		}
		Rect2d rect2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);

		// The checker is sized by the count from getVertexCount(true) and by POINT_PER_TILE; all
		// vertices are added before any search.
		PointChecker pointChecker = new PointChecker(rect2d, coordCnt, POINT_PER_TILE);

		// ポリライン要素の点追加
		int polylineCount;
		DMPolyline polyline;

		for (int i = 0; i < fileCount; i++) {
			dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			ArrayList polyline3dList = dmData.getPolyline3dList();
			polylineCount = polyline3dList.size();

			if (polylineCount > 0) {
				for (int k = 0; k < polylineCount; k++) {
					polyline = (DMPolyline) polyline3dList.get(k);
					if (polyline.isUndefElevation())
						continue;

					int count = polyline.getCount();
					double[] x = polyline.getX();
					double[] y = polyline.getY();
					double[] z = polyline.getZ();
					for (int j = 0; j < count; j++) {
						pointChecker.addPoint(x[j], y[j], z[j], polyline, true);
					}
				}
			}
		}

		// ランダムポイントで、ポリライン要素の点と一致しないポイントのリスト化。
		ArrayList pointList;
		int pointCount;
		DMPoint point;
		int chkCount = 0;
		int hdx;
		for (int i = 0; i < fileCount; i++) {
			dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			pointList = dmData.getPoint3dList();
			pointCount = pointList.size();
			if (pointCount > 0) {
				// hdx restarts at 0 for each file, so entry numbering restarts per file, and its
				// final value adds that file's findings to chkCount.
				hdx = 0;
				for (int k = 0; k < pointCount; k++) {
					point = (DMPoint) pointList.get(k);
					// Points of other class codes, and points with undefined elevation, are not
					// checked.
					if (point.getClassCode() != 7511
						|| point.isUndefElevation())
					{
						continue;
					}
					double px = point.getCoordX();
					double py = point.getCoordY();
					double pz = point.getCoordZ();
					if (pointChecker.searchPoint(px, py, pz, null) == null) {
						Point3d pt3d = new Point3d(px, py, pz);
						boolean area = AppOpt.hide(hdx++);
						outInfo.addInfo(
							hdx,
							point.getFileName()
								+ " 面・線要素の点とと一致しないランダムポイント "
								+ Fmt.getCoord(pt3d, area),
							(area ? null : point),
							(area ? null : pt3d));
					}
				}
				chkCount += hdx;
			}
		}

		LandReport rpt = appMediator.getLandReport();
		// The summary always states the total over all files, including when it is zero.
		if (chkCount == 0)
			rpt.report(Reportable.REPORT, "面・線要素の点と一致しないランダムポイントはありません");
		else
			rpt.report(
				Reportable.REPORT,
				"面・線要素の点と一致しないランダムポイントは" + chkCount + "個あります");
	}

	/**
	 * 近傍に面・線要素がある標高点のリストアップ。
	 *
	 * @param  neerDist 近傍の幅
	 * @param  outInfo  結果の出力先
	 */
	private void processListupHeightPoint(double neerDist, CheckInfo outInfo) {
		// Reports points of class code 7312 with defined elevation that lie within neerDist in
		// plan of a segment of any 3D polyline with defined elevation, ordered through DMSortElem.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null)
			return;
		int fileCount = dmMediatorList.size();

		Rect3d bbox = new Rect3d();
		int coordCnt = 0;
		DMData dmData;
		for (int i = 0; i < fileCount; i++) {
			dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			bbox.union(dmData.getBoundingBox()); // バウンディングボックス取得
			coordCnt += dmData.getVertexCount(false); // 点数取得
		}
		Rect2d rect2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);

		// チェッカーの作成
		HoriChecker checker = new HoriChecker(rect2d, coordCnt, true);

		// ポリライン要素を追加
		ArrayList polyline3dList;
		int count;
		int fileCount1;
		DMPolyline polyline;
		double x[];
		double y[];
		double z[];
		// hdx is reset per file below. It only feeds AppOpt.hide; the final entry numbers follow
		// the sorted order.
		int hdx = 0;
		for (int i = 0; i < fileCount; i++) {
			dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			polyline3dList = dmData.getPolyline3dList();
			fileCount1 = polyline3dList.size();
			if (fileCount1 > 0) {
				for (int k = 0; k < fileCount1; k++) {
					polyline = (DMPolyline) polyline3dList.get(k);
					if (polyline.isUndefElevation())
						continue;

					count = polyline.getCount();
					x = polyline.getX();
					y = polyline.getY();
					z = polyline.getZ();
					checker.addPolyline(count, x, y, z, polyline);
				}
			}
		}

		// 標高点をリストアップ
		ArrayList pointList;
		int pointCount;
		DMPoint point;
		DMSortElem sort;
		ArrayList sortList = new ArrayList(1000); // 距離でソートするための配列
		double dist;
		Segment3p seg3p;
		Point2d dstPt = new Point2d();
		for (int i = 0; i < fileCount; i++) {
			dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			pointList = dmData.getPoint3dList();
			pointCount = pointList.size();
			if (pointCount > 0) {
				hdx = 0;
				for (int k = 0; k < pointCount; k++) {
					point = (DMPoint) pointList.get(k);
					if (point.getClassCode() != 7312
						|| point.isUndefElevation())
						continue;

					double px = point.getCoordX();
					double py = point.getCoordY();
					double pz = point.getCoordZ();
					// The query square reaches neerDist on each side, and pickSegment returns a
					// segment or null. A square's corner lies farther away than neerDist, so the
					// exact distance from getNearestPoint is checked again. With neerDist 1.0, a
					// segment 1.3 away across a corner is dropped.
					seg3p =
						checker.pickSegment(
							px - neerDist,
							py - neerDist,
							px + neerDist,
							py + neerDist,
							false);
					if (seg3p != null) {
						dist = seg3p.getNearestPoint(px, py, dstPt);
						if (dist > neerDist)
							continue;
						Point3d pt3d = new Point3d(px, py, pz);
						boolean area = AppOpt.hide(hdx++);
						// 標高点をリストアップ
						sort = new DMSortElem(dist, point, pt3d, area);
						sortList.add(sort);
					}
				}
			}
		}

		LandReport rpt = appMediator.getLandReport();
		int chkCount = sortList.size();
		if (chkCount == 0)
			rpt.report(
				Reportable.REPORT,
				"近傍に面・線要素がある図化機測定による標高点はありません");
		else {
			rpt.report(
				Reportable.REPORT,
				"近傍に面・線要素がある図化機測定による標高点が" + chkCount + "個あります");

			Object[] array = sortList.toArray();
			// Sort type 0 is set on DMSortElem just before Arrays.sort orders the entries. The
			// entries are then numbered from 1 in sorted order, with the stored distance printed
			// through Fmt.fmtX.
			DMSortElem.setSortType(0);
			Arrays.sort(array);
			boolean chkArea;
			DMElem hitObj;
			for (int k = 0; k < chkCount; k++) {
				sort = (DMSortElem) array[k];
				hitObj = sort.getDmElem();
				chkArea = sort.getHide();

				outInfo.addInfo(
					k + 1,
					hitObj.getFileName()
						+ " 近傍に面・線要素がある図化機測定による標高点 水平距離="
						+ Fmt.fmtX(sort.getValue()) + "m "
						+ Fmt.getCoord(sort.getPoint3d(), chkArea),
					(chkArea ? null : hitObj),
					(chkArea ? null : sort.getPoint3d()));
			}
		}
	}

	/**
	 * 建物のTIN上での標高差。
	 *
	 * @param  diffHeight 標高差のしきい値
	 * @param  outInfo    結果の出力先
	 */
	private void checkHouseElevation(double diffHeight, CheckInfo outInfo) {
		// Without TIN tile 0 the check does nothing and writes no summary line.
		final TriPointTile triTile = appMediator.getTriPointTile(0);
		if (triTile == null)
			return;
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null)
			return;
		int fileCount = dmMediatorList.size();

		ArrayList polylineList;
		int polylineCount;
		Object fileArray[];
		int fileCount1;
		DMPolyline polyline;

		// Draped heights at or below this value are treated as failed lookups and ignored.
		final double ERR_HEIGHT = -999d;
		int hdx;
		int chkCount = 0;
		for (int i = 0; i < fileCount; i++) {
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			String fileName = dmData.getFileName();
			polylineList = dmData.getPolylineList();
			polylineCount = polylineList.size();
			fileCount1 = polylineCount;
			fileArray = polylineList.toArray();
			hdx = 0;
			for (int k = 0; k < fileCount1; k++) {
				polyline = (DMPolyline) fileArray[k];
				// Only polylines with class codes 3001 to 3004 are draped; any other code leaves
				// the switch without action.
				switch (polyline.getClassCode()) {
					case 3001 : // 建物
					case 3002 :
					case 3003 :
					case 3004 :
						Polyline3d line3d =
							triTile.processTo3DSingle(
								polyline.getCount(),
								polyline.getX(),
								polyline.getY(),
								null);
						// A null draping result, or fewer than two draped points, skips the
						// building.
						if (line3d == null)
							break;

						polylineCount = line3d.size();
						if (polylineCount < 2)
							break;

						double[] x = line3d.getX();
						double[] y = line3d.getY();
						double[] z1 = line3d.getZ();

						// 平面ラインとして標高差のステータスを求める
						int top = 0;

						// min and max span only valid heights, and top records the first vertex
						// holding the maximum, where the finding is placed. If no height is valid
						// or all valid heights are equal, min is not below max and the building is
						// skipped.
						double min = Double.POSITIVE_INFINITY;
						double max = Double.NEGATIVE_INFINITY;
						for (int m = 0; m < polylineCount; m++) {
							if (z1[m] <= ERR_HEIGHT)
								continue;

							if (z1[m] < min)
								min = z1[m];

							if (z1[m] > max) {
								max = z1[m];
								top = m;
							}
						}
						if (min >= max)
							break;

						// A spread equal to the threshold is reported. For heights 10.2 and 12.7
						// the spread is 2.5, which is reported for a threshold of 2.0 but not for
						// 3.0.
						double diff = (max - min);
						if (diff < diffHeight)
							break;

						Point3d pt3d = new Point3d(x[top], y[top], z1[top]);
						boolean area = AppOpt.hide(hdx++);
						StringBuffer chkMsg = new StringBuffer(fileName + " ");
						chkMsg.append("建物のTIN上での標高差=");
						chkMsg.append(Fmt.fmtZ(diff));
						chkMsg.append(" 最低=");
						chkMsg.append(Fmt.fmtZ(min));
						chkMsg.append(" 最高=");
						chkMsg.append(Fmt.fmtZ(max));
						chkMsg.append(" ");
						chkMsg.append(DMInfo.getCodeName(polyline));
						chkMsg.append(" ");
						chkMsg.append(Fmt.getCoord(pt3d, area));
						// Unless hidden, the draped line is also attached to the entry along with
						// the polyline and point.
						outInfo.addInfo(
							hdx,
							chkMsg.toString(),
							(area ? null : polyline),
							(area ? null : pt3d),
							(area ? null : line3d));
						break;
				}
			}
			// hdx restarts per file and adds that file's findings to the total.
			chkCount += hdx;
		}

		LandReport rpt = appMediator.getLandReport();
		if (chkCount == 0)
			rpt.report(
				Reportable.GOODNEWS,
				"TIN上の標高差が" + Fmt.fmtZ(diffHeight) + "以上の建物はありません");
		else
			rpt.report(
				Reportable.GOODNEWS,
				"TIN上の標高差が" + Fmt.fmtZ(diffHeight) + "以上の建物は" + chkCount + "個です");
	}

	/**
	 * ポリラインの延長
	 */
	public static boolean extendLength(DMPolyline polyline, boolean atStart, String menuName, double extLen,
									   boolean horiExtend, boolean polylineAdd, AppMediator appMediator) {
		// 節点数が2点未満ならパス
		int count = polyline.getCount();
		// Moves or extends one end of the polyline by extLen along its last segment. The distance
		// is measured in plan when horiExtend is true and in 3D otherwise.
		if (count < 2)
			return false;

		// 節点となる端点座標と次節点取得
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		double x1 = (atStart ? x[0] : x[count - 1]);
		double y1 = (atStart ? y[0] : y[count - 1]);
		double z1 = (atStart ? z[0] : z[count - 1]);
		double x2 = (atStart ? x[1] : x[count - 2]);
		double y2 = (atStart ? y[1] : y[count - 2]);
		double z2 = (atStart ? z[1] : z[count - 2]);

		// 追加する節点座標算出
		double dx = x1 - x2;
		double dy = y1 - y2;
		double dz = z1 - z2;
		double x3, y3, z3;
		// In plan mode the new end keeps the old end's height. For a last segment of (3,4), length
		// 5, and extLen 10, x grows by 6 and y by 8.
		if (horiExtend) { // 2D
			double len2d = Math.sqrt(dx * dx + dy * dy);
			if (len2d == 0)
				return false;
			x3 = x1 + dx * extLen / len2d;
			y3 = y1 + dy * extLen / len2d;
			z3 = z1;
		} else { // 3D
			// In 3D mode all three components are scaled, so the extension's 3D length equals
			// extLen. A zero-length segment returns false before any state is stored.
			double len3d = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (len3d == 0)
				return false;

			x3 = x1 + dx * extLen / len3d;
			y3 = y1 + dy * extLen / len3d;
			z3 = z1 + dz * extLen / len3d;
		}

		// ダーティフラグの設定
		Vector3d offsetVec = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVec);
		GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, menuName);
		// The pre-state is stored before the change, so undo restores the original end. With
		// polylineAdd true a new vertex is inserted before the first vertex or after the last;
		// with false the end vertex itself is moved.
		polyline.storeState(geoStateEdit.getPreState());

		// 端点を追加、または端点を移動する。
		if (polylineAdd)
			polyline.addPoint((atStart ? 0 : count), x3, y3, z3);
		else
			polyline.setXYZ((atStart ? 0 : count - 1), x3, y3, z3);

		geoStateEdit.end();

		// Undo対応
		appMediator.addUndoableEdit(geoStateEdit, false);

		// 描画クリア＋選択状態もクリア
		appMediator.updateDraw();

		appMediator.getSelectManager().updateInfo(); // 削除図形をアクティブにしない
		return true;
	}

}
