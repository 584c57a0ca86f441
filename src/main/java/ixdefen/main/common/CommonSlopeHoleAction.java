/*
 * Finds gaps among the closed lower-edge lines of the slope shape data that no
 * vegetation-and-ground polygon covers, and either lists them for checking or adds new vegetation
 * polygons in their place. actionPerformed picks the slope and vegetation datasets by feature type
 * code, shows the option dialog, then starts a worker thread. On that thread, process0 wraps
 * process1 with a wait cursor, a progress monitor and out-of-memory handling. process1 runs either
 * processSpace, on faces built from a network of the lines, or processMatch, on each closed line
 * itself. Both filter candidates through isInside, self-intersection and a minimum area, then
 * record them in CheckInfo lists or pass them to addPolygon. The internalCircumferance flag set by
 * each isInside call and the message counters are shared state read by the steps that follow.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

//==========================================================
// 法面の下端線間の空白
//==========================================================
public class CommonSlopeHoleAction extends MeasurableAction
{
    /**
     * Used as the dialog and warning title and in report text; with "..." appended it becomes the
     * action's label.
     */
    public static final String MENU_NAME = "法面の下端線間の空白";

    // ネットワーク／矩形判定器のタイルあたりの個数
    private static final int POINT_PER_TILE        = 30;
    private static final int RECT_PER_TILE        = 30;

    /**
     * Digit count handed to Fmt.fmt whenever an area is written into a check or confirm message.
     */
    private static final int DIGIT_PLACE = 5;

    private AppMediator appMediator;
    /**
     * Created on first use and kept across runs; process1 and the two search methods read the
     * chosen mode and the area threshold from it.
     */
    private CommonSlopeHoleDialog commonSlopeHoleDialog;

    /**
     * Running numbers shown as "(n)" prefixes in messages, zeroed at the start of process1;
     * consecutiveChecked2 is shared by self-intersection and small-area rejects, so those entries
     * form one sequence.
     */
    private int consecutiveChecked0; // 植生と場地の内周の内側の面積が設定値以上のポリゴン
    private int consecutiveChecked1; // 面積が設定値以上のポリゴン
    private int consecutiveChecked2; // 自己交差、面積が設定値より小さい法面のポリゴン

    /**
     * Numbering for polygons added by addPolygon, split by whether the preceding isInside call saw
     * an inner ring.
     */
    private int consecutiveConfirm0; // 植生と場地の内周の内側の面積が設定値以上のポリゴン
    private int consecutiveConfirm1; // 面積が設定値以上のポリゴン

    /**
     * Set by isInside: false on entry, true once the point lies in a polygon whose signed area is
     * not negative. Callers read it right after the isInside call for the same point, so that call
     * must come first; with calcWindingNumber false it stays false.
     */
    private boolean internalCircumferance;

    //========================================================
    // constructor
    //========================================================
    public CommonSlopeHoleAction (AppMediator appMediator)
    {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    //========================================================
    // process
    //========================================================
    public void actionPerformed (ActionEvent e)
    {
        super.measureInitialize();

        SHPData shpDataSlope = null;
        SHPData shpDataVegetation = null;

        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    "シェープデータがありません");
            return;
        }

        // When more than one dataset carries the same code, the later one in the array replaces
        // the earlier, so the last match is used; the warnings below show which code is taken as
        // slope and which as vegetation.
        for (int n = 0; n < shpDataArray.length; n++) {
            switch (shpDataArray[n].getFeatureTypeCode()) {
            default:
                break;
            case 10560:
                shpDataSlope = shpDataArray[n];
                break;
            case 10700:
                shpDataVegetation = shpDataArray[n];
                break;
            }
        }

        if (shpDataSlope == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    "法面のシェープデータがありません");
            return;
        }

        if (shpDataVegetation == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    "植生と場地のシェープデータがありません");
            return;
        }

        // 前回のレポート表示
        appMediator.popReportPanel();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; on later runs only initialize() is
        // called, so it keeps its previous position.
        if (commonSlopeHoleDialog == null) {
            commonSlopeHoleDialog = new CommonSlopeHoleDialog(MENU_NAME);
            commonSlopeHoleDialog.initialize();
            commonSlopeHoleDialog.pack();

            // センターリング
            commonSlopeHoleDialog.setLocationToCenter(landFrame);
        }
        else {
            commonSlopeHoleDialog.initialize();
        }

        // ダイアログ表示
        commonSlopeHoleDialog.show();
        // Cancelling the dialog ends the action before any thread starts or any data changes.
        if (!commonSlopeHoleDialog.isOK()) {
            return;
        }

        // 以降の処理でステータスバーに処理の状態が表示される
        appMediator.messageToStatusbar(null);

        // スレッド起動
        spawn(shpDataSlope, shpDataVegetation);
    }

    //========================================================
    // スレッド起動
    //========================================================
    private void spawn (final SHPData shpDataSlope,
            final SHPData shpDataVegetation)
    {
        Runnable runner = new Runnable() {
            public void run() {
                process0(shpDataSlope, shpDataVegetation);
            }
        };

        // The work runs on a new thread so actionPerformed returns at once; results reach the user
        // through the monitor, the report and the status bar.
        new Thread(runner).start();
    }

    //=========================================================
    // process0
    //=========================================================
    private void process0 (SHPData shpDataSlope, SHPData shpDataVegetation)
    {
        LandFrame frame = appMediator.getLandFrame();
        LandReport landReport;
        Cursor cursor;

        // 砂時計カーソルを表示する
        cursor = frame.getCursor();
        // The previous cursor is kept so the finally block can restore it however the run ends.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // モニター起動
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());

            process1(shpDataSlope, shpDataVegetation);
        }
        catch (OutOfMemoryError err) {
            System.gc();
            landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                    "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally{
            frame.setCursor(cursor);
            // Set in finally so the inherited done flag is raised after success, cancel or a
            // memory failure alike.
            measureProcessDone = true;
        }

    } // end of process0()

    //=========================================================
    // process1
    //=========================================================
    private void process1 (SHPData shpDataSlope, SHPData shpDataVegetation)
    {
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

        // 以降の処理でステータスバーに処理の状態が表示される
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // オフセットベクトル
        Vector3d offsetVector = appMediator.getOffsetVector();

        // 状態情報
        GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);

        // 状態情報編集
        GeoStateEdit stateEdit = new GeoStateEdit(stateInfo, MENU_NAME);

        // チェック情報
        CheckInfo checkedInternal = new CheckInfo(1000); // 内周の内側
        // The three check lists and two confirm lists are kept apart during the run so that, once
        // merged into the first list of each group, inner-ring entries come first, then plain
        // ones, then invalid ones.
        CheckInfo checkedArea = new CheckInfo(1000); // 内周の外側
        CheckInfo checkedInvalid = new CheckInfo(1000); // 無効

        // 確認情報
        CheckInfo confirmInternal = new CheckInfo(1000); // 内周の内側
        CheckInfo confirmOther = new CheckInfo(1000); // 内周の外側

        // Reset here rather than in the constructor because the action object, and so these
        // counters, live across runs.
        consecutiveChecked0 = 0; // 植生と場地の内周の内側
        consecutiveChecked1 = 0; // 植生と場地の内周の外側
        consecutiveChecked2 = 0; // 除外

        consecutiveConfirm0 = 0; // 植生と場地の内周の内側
        consecutiveConfirm1 = 0; // 植生と場地の内周の外側

        // Either space option selects the network face search; otherwise the per-line match search
        // runs. Both fill the same lists and use the same undo edit.
        if (commonSlopeHoleDialog.isProcessSpaceCheck() ||
                commonSlopeHoleDialog.isProcessSpaceAppend()) {
            // 法面の下端線ポリゴンに囲まれた空白を処理する
            processSpace(shpDataSlope, shpDataVegetation,
                    checkedInternal, checkedArea, checkedInvalid, confirmInternal, confirmOther, stateEdit);
        }
        else {
            // 植生と場地がない法面の下端線ポリゴンを処理する
            processMatch(shpDataSlope, shpDataVegetation,
                    checkedInternal, checkedArea, checkedInvalid, confirmInternal, confirmOther, stateEdit);
        }

        // checked情報をマージする
        checkedInternal.merge(checkedArea);
        checkedInternal.merge(checkedInvalid);

        // confirm情報をマージする
        confirmInternal.merge(confirmOther);

        // A cancel is only reported here; the lists gathered so far are still merged and handed on
        // below.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT,
                    "処理が途中でキャンセルされました");
        }

        appMediator.updateDraw();

        // 終了報告
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        // 以降の処理でステータスバーに処理の状態が表示される
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // 編集要チェック
        appMediator.setCheckInfoChecked(checkedInternal, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirmInternal);

        // 頂点リスト
        if (confirmInternal.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        else if (checkedInternal.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }

        // 元に戻す、やり直し
        if (!stateEdit.isEmpty()) {
            // end() closes the edit before it is registered; an edit with no stored states is
            // dropped, so no empty entry reaches the undo history.
            stateEdit.end();
            appMediator.addUndoableEdit(stateEdit, false);
        }

        // レポートの最終行を見せる
        appMediator.showReportLastRow();

    } // end of process1()

    //========================================================
    // 法面の下端線ポリゴンに囲まれた空白を検出する
    // 追加の場合は空白部分に植生と場地のポリゴンを追加する
    //========================================================
    private void processSpace (SHPData shpDataSlope, SHPData shpDataVegetation,
            CheckInfo checkedInternal, CheckInfo checkedArea, CheckInfo checkedInvalid,
            CheckInfo confirmInternal, CheckInfo confirmOther, // 確認情報
            GeoStateEdit stateEdit)
    {
        LandReport landReport = appMediator.getLandReport();

        // 法面の下端線のネットワークを作成する
        NetWork netWorkSlope = createNetWork(shpDataSlope);
        // createNetWork has already shown a warning when it returns null, so this only stops.
        if (netWorkSlope == null) {
            return;
        }

        // 法面の矩形判定器
        RectChecker rectCheckerSlope = createRectCheckerSlope(shpDataSlope);
        // Null only when the slope data has no alive records.
        if (rectCheckerSlope == null) {
            return;
        }

        // 植生と場地の矩形判定器
        RectChecker rectCheckerVegetation = createRectCheckerVegetation(shpDataVegetation);

        // ポリゴンの取得
        Object[] polygonArray = netWorkSlope.getPolygonArray();
        if (polygonArray == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    "法面の下端線のネットワークからポリゴンが作成できません");
            return;
        }

        // Candidates whose absolute area is strictly below this value are rejected; with a
        // threshold of 10.0, a face of 9.99 goes to the invalid list while one of exactly 10.0
        // passes.
        double area = commonSlopeHoleDialog.getArea();
        // Work list reused by every isInside call; getRectByPoint refills it and only its first
        // rectCount entries are read.
        ArrayList alivePolyList = new ArrayList(10);
        // Counts faces that passed every filter, whether listed or added; zero leads to the "none
        // found" report after the loop.
        int count = 0;

        // メッセージ出力の設定
        measureString1 = "ポリゴンの処理";
        // Progress fields read by the monitor: the total face count here, the current index inside
        // the loop.
        measureCountAll = (long) polygonArray.length;

        for (int n = 0; n < polygonArray.length; n++) {
            measureCountCurrent = (long) n;

            final NetPolygon netPolygon = (NetPolygon) polygonArray[n];
            // This point stands for the whole face in the inside tests and is stored with each
            // message as its location.
            final Point3d refPoint = netPolygon.getRefPoint(true);

            // 法面の下端線ポリゴンの内側にあるポリゴンは除外する
            if (isInside(refPoint, rectCheckerSlope, false, alivePolyList)) {
                // A face inside a closed lower-edge line is that line's own interior, not a gap
                // between lines, so it is skipped; no winding is used, the first containing
                // polygon decides.
                continue;
            }

            // 植生と場地の内側にあるポリゴンは除外する
            if (rectCheckerVegetation != null &&
                    isInside(refPoint, rectCheckerVegetation, true, alivePolyList)) {
                // Skipped when the vegetation winding count says the point is covered; this call
                // also sets internalCircumferance for the branches below. When the vegetation
                // checker is null the filter is bypassed and the flag keeps the false left by the
                // slope test.
                continue;
            }

            // Converted to a Polyline3d so the self-intersection test, the area and addPolygon all
            // work on one object.
            Polyline3d polygon3d = new Polyline3d(netPolygon.size(),
                    netPolygon.getX(), netPolygon.getY(), netPolygon.getZ());

            // 自己交差
            if (Geom2d.hasSelfIntersection(
                    polygon3d.size(), polygon3d.getX(), polygon3d.getY())) {
                consecutiveChecked2++;
                checkedInvalid.addInfo(
                        "(" + consecutiveChecked2 + ") " +
                        "法面の下端線ポリゴンに囲まれた空白 自己交差",
                        polygon3d, refPoint, polygon3d);
                continue;
            }

            // ポリゴンの面積
            double currentArea = Math.abs(polygon3d.getArea2D());

            // 面積の判定
            if (currentArea < area) {
                consecutiveChecked2++;
                checkedInvalid.addInfo(
                        "(" + consecutiveChecked2 + ") " +
                        "法面の下端線ポリゴンに囲まれた空白 設定値より小さい面積=" +
                        Fmt.fmt(currentArea, DIGIT_PLACE),
                        polygon3d, refPoint, polygon3d);
                continue;
            }

            // Check mode files the face as inner-ring or plain by the flag from the vegetation
            // test; append mode hands it to addPolygon, which reads the same flag.
            if (commonSlopeHoleDialog.isProcessSpaceCheck()) {
                if (internalCircumferance) {
                    consecutiveChecked0++;
                    checkedInternal.addInfo(
                            "(" + consecutiveChecked0 + ") " +
                            "法面の下端線ポリゴンに囲まれた空白" +
                            "（植生と場地の内周の内側）面積=" +
                            Fmt.fmt(currentArea, DIGIT_PLACE),
                            polygon3d, refPoint, polygon3d);
                }
                else {
                    consecutiveChecked1++;
                    checkedArea.addInfo(
                            "(" + consecutiveChecked1 + ") " +
                            "法面の下端線ポリゴンに囲まれた空白 面積=" +
                            Fmt.fmt(currentArea, DIGIT_PLACE),
                            polygon3d, refPoint, polygon3d);
                }
            }
            else {
                addPolygon(polygon3d, refPoint, shpDataVegetation,
                        confirmInternal, confirmOther, stateEdit);
            }

            count++;
        } // end of for (n)

        // The message depends on the mode because in append mode a zero count means nothing was
        // created.
        if (count == 0) {
            if (commonSlopeHoleDialog.isProcessSpaceCheck()) {
                landReport.report(Reportable.REPORT,
                        "法面の下端線ポリゴンに囲まれた空白はありませんでした");
            }
            else {
                landReport.report(Reportable.REPORT,
                        "作成した植生と場地ポリゴンはありません");
            }
        }

    } // end of processSpace()

    //========================================================
    // 植生と場地に含まれない法面の下端線ポリゴンを検出する
    // 追加の場合はそのポリゴンを植生と場地に追加する
    //========================================================
    private void processMatch (SHPData shpDataSlope, SHPData shpDataVegetation,
            CheckInfo checkedInternal, CheckInfo checkedArea, CheckInfo checkedInvalid,
            CheckInfo confirmInternal, CheckInfo confirmOther, // 確認情報
            GeoStateEdit stateEdit)
    {
        LandReport landReport = appMediator.getLandReport();

        // 法面の下端線のレコード
        SHPRecord[] recordArray = shpDataSlope.getRecordArrayAlive();
        // Without alive slope records there is nothing to match; unlike createNetWork, no warning
        // is shown.
        if (recordArray == null) {
            return;
        }

        // 植生と場地の矩形判定器
        RectChecker rectCheckerVegetation = createRectCheckerVegetation(shpDataVegetation);
        // Here the vegetation checker is required, since every candidate is judged by its
        // vegetation coverage.
        if (rectCheckerVegetation == null) {
            return;
        }

        double area = commonSlopeHoleDialog.getArea();
        ArrayList alivePolyList = new ArrayList(10);
        int count = 0;

        // メッセージ出力の設定
        measureString1 = "ポリゴンの処理";
        measureCountAll = (long) recordArray.length;

        for (int n = 0; n < recordArray.length; n++) {
            measureCountCurrent = (long) n;

            // 法面の下端線のみ
            int hojyoCode = recordArray[n].getAttributeInt("CD_HOJYO");
            // Only records with CD_HOJYO 12 are processed, the same selection used for the network
            // and the slope checker.
            if (hojyoCode != 12) {
                continue;
            }

            SHPElem[] elemArray = recordArray[n].getShpElemsAlive();
            for (int i = 0; i < elemArray.length; i++) {
                SHPPolyline polyline = (SHPPolyline) elemArray[i];
                // Open lines bound no area, so they are neither tested nor turned into polygons.
                if (!polyline.isClosed()) {
                    continue;
                }

                // ポリゴンの内側の点
                final Point3d insidePoint = TextPlacing.getInsidePoint(
                        polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ());
                // When no interior point is found the line is only logged through Chk and skipped,
                // without an entry in any list.
                if (insidePoint == null) {
                    Chk.wrt("CommonSlopeHoleAction::processMatch fail get inside point");
                    continue;
                }

                // 植生と場地の内側にあるポリゴンは除外する
                if (isInside(insidePoint, rectCheckerVegetation, true, alivePolyList)) {
                    // There is no slope-inside test here: each closed line is itself the
                    // candidate. This call sets internalCircumferance for the branches below.
                    continue;
                }

                // 自己交差
                if (Geom2d.hasSelfIntersection(
                        polyline.getCount(), polyline.getX(), polyline.getY())) {
                    consecutiveChecked2++;
                    checkedInvalid.addInfo(
                            "(" + consecutiveChecked2 + ") " +
                            "植生と場地がない法面の下端線ポリゴン 自己交差",
                            polyline, insidePoint);
                    continue;
                }

                // ポリゴンの面積
                double currentArea = Math.abs(polyline.getArea2D());

                // 面積の判定
                if (currentArea < area) {
                    consecutiveChecked2++;
                    checkedInvalid.addInfo(
                            "(" + consecutiveChecked2 + ") " +
                            "植生と場地がない法面の下端線ポリゴン 設定値より小さな面積=" +
                            Fmt.fmt(currentArea, DIGIT_PLACE),
                            polyline, insidePoint);
                    continue;
                }

                // The check branch splits entries by the flag from the vegetation test, the same
                // way processSpace does.
                if (commonSlopeHoleDialog.isProcessMatchCheck()) {
                    if (internalCircumferance) {
                        consecutiveChecked0++;
                        checkedInternal.addInfo(
                                "(" + consecutiveChecked0 + ") " +
                                "植生と場地がない法面の下端線ポリゴン" +
                                "（植生と場地の内周の内側）" +
                                " 面積=" +
                                Fmt.fmt(currentArea, DIGIT_PLACE),
                                polyline, insidePoint);
                    }
                    else {
                        consecutiveChecked1++;
                        checkedArea.addInfo(
                                "(" + consecutiveChecked1 + ") " +
                                "植生と場地がない法面の下端線ポリゴン" +
                                " 面積=" +
                                Fmt.fmt(currentArea, DIGIT_PLACE),
                                polyline, insidePoint);
                    }
                }
                else {
                    // 法面の下端線ポリゴンを複製して植生と場地に追加する
                    Polyline3d polygon3d = (Polyline3d) polyline.getPolyline3d().clone();
                    // addPolygon may reverse the geometry, so it receives the clone rather than
                    // the slope line's own Polyline3d.
                    addPolygon(polygon3d, insidePoint, shpDataVegetation,
                            confirmInternal, confirmOther, stateEdit);
                }

                // Counted for every closed line that passed all filters, across all records.
                count++;
            }
        } // end of for (n)

        // 該当するポリゴンがない場合
        if (count == 0) {
            if (commonSlopeHoleDialog.isProcessMatchCheck()) {
                landReport.report(Reportable.REPORT,
                        "植生と場地がない法面の下端線ポリゴンはありませんでした");
            }
            else {
                landReport.report(Reportable.REPORT,
                        "作成した植生と場地ポリゴンはありません");
            }
        }

    } // end of processMatch()

    //=========================================================
    // オペレーション
    //=========================================================

    //=========================================================
    // 法面の下端線のネットワークを作成する
    //=========================================================
    private NetWork createNetWork (SHPData shapeData)
    {
        // Progress is set to zero of zero because building the network reports no per-item count.
        measureString1 = "法面の下端線のネットワーク作成中";
        measureCountAll = measureCountCurrent = 0L;

        // 法面の下端線のレコード
        SHPRecord[] recordArray = shapeData.getRecordArrayAlive();
        if (recordArray == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    "法面シェープファイルにレコードがありません");
            return null;
        }

        // The file extent is cloned so the network gets its own rectangle; the data's total vertex
        // count is passed along with POINT_PER_TILE.
        Rect2d shapeRect = (Rect2d) shapeData.getFileRect().clone();
        int pointCount = shapeData.getVertexCount();
        NetWork netWork = new NetWork(shapeRect, pointCount, POINT_PER_TILE);

        // 法面の下端線（CD_HOJYO: 12）をネットワークに追加する
        for (int n = 0; n < recordArray.length; n++) {
            int hojyoCode = recordArray[n].getAttributeInt("CD_HOJYO");
            if (hojyoCode != 12) {
                continue;
            }

            SHPElem[] elemArray = recordArray[n].getShpElemsAlive();
            for (int i = 0; i < elemArray.length; i++) {
                SHPPolyline polyline = (SHPPolyline) elemArray[i];
                // 閉じた下端線のみ
                if (polyline.isClosed()) {
                    // Each closed lower-edge line becomes one link, with the polyline passed as
                    // its source object.
                    netWork.addLink(
                            polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(),
                            polyline);
                }
            }
        } // end of for (n)

        // 枝がない場合
        if (netWork.getLinkCount() == 0) {
            // No link means the data holds no closed CD_HOJYO 12 line, so no polygon could be
            // built.
            appMediator.showWarningDialog(MENU_NAME,
                    "法面シェープファイルに下端線がありません");
            return null;
        }

        // 枝を分類し、ポリゴンを作成、分類する
        boolean isRing = false;
        // After this call processSpace can read the faces through getPolygonArray.
        netWork.createPolygon(isRing, null, null);

        return netWork;

    } // end of createNetWork()

    //=========================================================
    // 法面の下端線の矩形判定器を作成する
    //=========================================================
    private RectChecker createRectCheckerSlope (SHPData shapeData)
    {
        // 法面の下端線のレコード
        SHPRecord[] recordArray = shapeData.getRecordArrayAlive();
        if (recordArray == null) {
            return null;
        }

        // The checker covers the whole file extent; the record count is passed as the rectangle
        // count together with RECT_PER_TILE.
        Rect2d shapeRect = (Rect2d) shapeData.getFileRect().clone();
        RectChecker rectChecker = new RectChecker(shapeRect, recordArray.length, RECT_PER_TILE);

        // One Rect2d is reused for every polyline: getRectangle overwrites it and addRect receives
        // the four numbers, not the object.
        Rect2d rect = new Rect2d(); // ワークエリア

        // 法面の下端線（CD_HOJYO: 12）を矩形判定器に追加する
        for (int n = 0; n < recordArray.length; n++) {
            int hojyoCode = recordArray[n].getAttributeInt("CD_HOJYO");
            if (hojyoCode != 12) {
                continue;
            }

            SHPElem[] elemArray = recordArray[n].getShpElemsAlive();
            for (int i = 0; i < elemArray.length; i++) {
                SHPPolyline polyline = (SHPPolyline) elemArray[i];
                // 閉じた下端線のみ
                if (polyline.isClosed()) {
                    polyline.getRectangle(rect);
                    // The polyline is stored as the source so isInside can recover it from each
                    // Rect2s hit.
                    rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, polyline);
                }
            }
        } // end of for (n)

        return rectChecker;

    } // end of createRectCheckerSlope()

    //=========================================================
    // 植生と場地の矩形判定器を作成する
    //=========================================================
    private RectChecker createRectCheckerVegetation (SHPData shapeData)
    {
        // 植生と場地のレコード
        SHPRecord[] recordArray = shapeData.getRecordArrayAlive();
        // A null return ends processMatch but only disables the vegetation filter in processSpace.
        if (recordArray == null) {
            return null;
        }

        Rect2d shapeRect = (Rect2d) shapeData.getFileRect().clone();
        RectChecker rectChecker = new RectChecker(shapeRect, recordArray.length, RECT_PER_TILE);

        Rect2d rect = new Rect2d(); // ワークエリア

        // 植生と場地の閉じたポリゴンを矩形判定器に追加する
        for (int n = 0; n < recordArray.length; n++) {
            // Every record takes part here, with no CD_HOJYO filter, but only closed polylines;
            // their direction matters, since isInside reads it from the signed area.
            SHPElem[] elemArray = recordArray[n].getShpElemsAlive();
            for (int i = 0; i < elemArray.length; i++) {
                SHPPolyline polyline = (SHPPolyline) elemArray[i];
                if (polyline.isClosed()) {
                    polyline.getRectangle(rect);
                    rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, polyline);
                }
            }
        } // end of for (n)

        return rectChecker;

    } // end of createRectCheckerVegetation()

    //=========================================================
    // 指定の点が指定の矩形判定器のポリゴンに囲まれているかどうか
    // RectChecker rectChecker: 矩形判定器
    // boolean calcWindingNumber: 枝の向きを計算する
    // ArrayList outList: ワークエリア
    //=========================================================
    private boolean isInside (Point3d pointIn,
            RectChecker rectChecker, boolean calcWindingNumber, ArrayList outList)
    {
        // Cleared first so a value from the previous point never carries into the caller's branch.
        internalCircumferance = false;

        // Candidates are the polygons whose bounding rectangle holds the point; outList is
        // overwritten and rectCount bounds the reads.
        int rectCount = rectChecker.getRectByPoint(pointIn.x, pointIn.y, outList);
        if (rectCount == 0) {
            // 対象枝がない場合、周囲にもポリゴンがない
            return false;
        }

        int count = 0; // 廻転数

        // Without winding, the first containing polygon returns true at once. With winding, a
        // containing polygon adds 1 when its signed area is negative and subtracts 1 otherwise,
        // also raising the flag. Example: inside an outer ring of area -500 and an inner ring of
        // area 40 gives 0, so outside with the flag true; inside only the outer ring gives 1, so
        // inside.
        for (int i = 0; i < rectCount; i++) {
            Rect2s rectangle = (Rect2s) outList.get(i);
            SHPPolyline polyline = (SHPPolyline) rectangle.getSource();
            // 点が枝のポリゴンの内側にある場合
            if (Geom2d.isInsideAngle(pointIn.x, pointIn.y,
                    polyline.getCount(), polyline.getX(), polyline.getY(),
                    false, false)) {
                if (calcWindingNumber) {
                    // 枝の廻転方向から廻転数を計算する
                    double area = polyline.getArea2D();
                    if (area < 0) {
                        // 反時計廻り
                        count++;
                    }
                    else {
                        // 時計廻り
                        count--;
                        internalCircumferance = true;
                    }

                }
                else {
                    // 廻転数を計算しない場合、内側にあればポリゴン内である
                    return true;
                }
            }
        }

        // 廻転数が0の場合はポリゴンの外側
        if (count == 0) {
            return false;
        }

        // 反時計廻りの枝数が時計廻りの枝数より多い
        if (count > 0) {
            return true;
        }

        // A negative total, more non-negative than negative polygons around the point, is logged
        // and treated as outside.
        Chk.wrt("CommonSlopeHoleAction::isInside count=" + count);
        return false;

    } // end of isInside()

    //=========================================================
    // ポリゴンを追加する
    //=========================================================
    private void addPolygon (Polyline3d polygon3d, Point3d refPoint,
            SHPData shpDataVegetation, // 生成するのは植生と場地のポリゴン
            CheckInfo confirmInternal, CheckInfo confirmOther, // 確認情報
            GeoStateEdit stateEdit)
    {
        LandReport landReport = appMediator.getLandReport();

        // 参照するレコードがない場合はエラー
        SHPRecord shpRecord = shpDataVegetation.getFirstAliveRecord();
        // The new record is built from the first alive vegetation record; without one nothing is
        // added and only a warning is reported.
        if (shpRecord == null) {
            landReport.report(Reportable.WARNING,
                    "植生と場地に参照できるレコードがありません");
            return;
        }

        // 面積が正の場合は向きを反転する
        if (polygon3d.getArea2D() > 0) {
            // A non-positive signed area is the orientation isInside counts as +1, so a later run
            // sees the new polygon's interior as covered; a square traced with area +25 is
            // reversed to -25.
            polygon3d.reverse();
        }

        SHPPolyline polyline = new SHPPolyline(polygon3d, false, true, null);

        // The record is added to the vegetation data before its attributes are set below.
        SHPRecord newRecord = new SHPRecord(shpRecord, polyline);
        shpDataVegetation.addRecord(newRecord);

        // The new ID is one above the largest ID in the data, e.g. 120 when the maximum is 119;
        // both class codes are fixed values written on every added polygon.
        newRecord.setAttributeInt("ID",
                shpDataVegetation.getMaxInteger("ID") + 1);
        newRecord.setAttributeInt("CD_KUBUN1", 6301);
        newRecord.setAttributeInt("CD_KUBUN2", 6334);

        // 状態編集
        polyline.setDeleted(true);
        // The pre-state snapshot is taken while the polyline is marked deleted and the mark is
        // then cleared, so restoring the pre-state through undo hides the polygon again.
        polyline.storeState(stateEdit.getPreState());
        polyline.setDeleted(false);

        // 報告
        double area = Math.abs(polyline.getArea2D());
        // Which confirm list gets the entry follows the flag left by the isInside call made for
        // this candidate before addPolygon was called; the area is reported unsigned.
        if (internalCircumferance) {
            consecutiveConfirm0++;
            confirmInternal.addInfo(
                    "(" + consecutiveConfirm0 + ") " +
                    "追加した植生と場地のポリゴン" +
                    "（植生と場地の内周の内側）" +
                    " 面積=" +
                    Fmt.fmt(area, DIGIT_PLACE),
                    polyline, refPoint);
        }
        else {
            consecutiveConfirm1++;
            confirmOther.addInfo(
                    "(" + consecutiveConfirm1 + ") " +
                    "追加した植生と場地のポリゴン" +
                    " 面積=" +
                    Fmt.fmt(area, DIGIT_PLACE),
                    polyline, refPoint);
        }

    } // end of addPolygon()

} // end of class CommonSlopeHoleAction

// end of CommonSlopeHoleAction.java
