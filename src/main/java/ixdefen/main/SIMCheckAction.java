/*
 * Runs a user-selected set of consistency checks over every open SIMA dataset and gathers all
 * findings into one CheckInfo. actionPerformed stops if no data is open, handles the license
 * prompt and shows the options dialog, then starts a background thread that sets a wait cursor and
 * calls runCheck. runCheck calls each enabled check in a fixed order, stores the CheckInfo with
 * the mediator and optionally reports it. The duplicate checks compare every pair within one
 * dataset. The crossing and outline checks first build a shared HoriChecker or NetWork sized from
 * the union bounding box and the total point count of all datasets. Without a license, findings
 * selected by AppOpt.hide are masked with "###".
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.sim.SIMMediator;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.CloseHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 座標データ・画地チェック行う。
 * <BR>
 * 1.  同じ点番号の座標
 * <BR>
 * 2.  同じ点名称の座標
 * <BR>
 * 3.  同じ座標の座標
 * <BR>
 * 4.  同じ画地番号の画地
 * <BR>
 * 5.  同じ地番の画地
 * <BR>
 * 6.  交差しているか否か
 * <BR>
 * 7.  外周・穴が存在するか？(面積が 0.0 も含める）
 * <BR>
 * <BR>
 */
public class SIMCheckAction extends AbstractAction {

    /**
     * シリアル バージョンUID。
     */
    private static final long serialVersionUID = 1L;

    /**
     * メニュー名。
     */
    public final static String MENU_NAME = "座標データ・画地チェック";

    /**
     * チェックダイアログ。<BR>
     */
    private SIMCheckDialog simCheckDialog;

    private static final int POINT_PER_TILE = 10;

    /**
     * 表示用 Z 方向ずらし量。
     */
    private static final double OFFSET_Z = 1.0;

    /**
     * アプリ中間制御オブジェクト。
     */
    private AppMediator appMediator;

    /**
     * ライセンス付与されているか。
     */
    private boolean hasLicense = false;

    /**
     * コンストラクタ。
     * @param hasLicense boolean ライセンス付与されているか
     * @param appMediator AppMediator アプリ中間制御オブジェクト
     */
    public SIMCheckAction(boolean hasLicense, AppMediator appMediator) {

        // スーパー
        super(MENU_NAME + "...");

        // ハンドル
        this.hasLicense = hasLicense;
        // Every method reaches the frame, the dataset list, the report and the status bar through
        // this mediator, so it must be non-null before any action fires.
        this.appMediator = appMediator;
    }

    /**
     * 座標データ・画地チェック。
     * <BR>
     * @param e ActionEvent(不使用)
     */
    public void actionPerformed(ActionEvent e) {

        // メイン画面ハンドル
        LandFrame landFrame = this.appMediator.getLandFrame();

        // SIMA データリスト
        ArrayList simMediatorList = this.appMediator.getSimMediatorList();

        // データ0件の場合は、ダイアログを表示し抜ける
        int size = simMediatorList.size();
        // With no dataset open, the method stops before the license prompt and the dialog, so no
        // check runs and the stored CheckInfo is left unchanged.
        if (size <= 0) {

            CloseHelpDialog.showDialog(
                SIMCheckAction.MENU_NAME, "SIMA共通フォーマットファイルが開かれていません", "SIMCheckDialog", landFrame);
            return;
        }

        // ライセンス付与チェック
        if (this.hasLicense == false) {

            // ライセンス確認
            if (AppOpt.isLicenseOK()) {
                // The flag stays true for later invocations of this action, so once the license is
                // confirmed the license query and the notice are skipped next time.
                this.hasLicense = true;
            }

            // ライセンスがない
            else {

                // ＜注意＞ライセンスが設定されていないので、チェック結果の一部が表示されません
                boolean select = appMediator.showConfirmDialog(
                    SIMCheckAction.MENU_NAME, "ライセンスが設定されていないので、チェック結果の一部が表示されません");

                // Declining the notice cancels the run. Accepting it continues with hasLicense
                // still false, so each check masks the findings for which AppOpt.hide returns
                // true.
                if (select == false) {
                    return;
                }
            }
        }

        // 表示窓ポップアップ
        this.appMediator.popReportPanel();

        // ダイアログが未だ開かれていない
        if (this.simCheckDialog == null) {

            // インスタンス生成
            this.simCheckDialog = new SIMCheckDialog(SIMCheckAction.MENU_NAME);
            // initialize is called both when the dialog is first created and when it is reused, so
            // the dialog reflects the current mediator state each time. pack and centring happen
            // only on creation.
            this.simCheckDialog.initialize(this.appMediator, landFrame);

            // ダイアログ パック
            this.simCheckDialog.pack();

            // 位置調整
            this.simCheckDialog.setLocationToCenter(landFrame);
        }

        // ダイアログが既に開かれている
        else {

            // 初期化
            this.simCheckDialog.initialize(this.appMediator, landFrame);
        }

        // ダイアログ表示
        this.simCheckDialog.show();
        // isOK is read as soon as show returns; when it is false nothing runs. runCheck later
        // reads the check options from this same dialog instance on the worker thread.
        if (this.simCheckDialog.isOK() == false) {
            return;
        }

        // 別スレッドとして開始
        spawn();
    }

    /**
     * 別スレッドで動作させる。
     */
    private void spawn() {

        // The check runs on a new thread, so actionPerformed returns right away on the calling
        // thread while the wait cursor is shown.
        Runnable r = new Runnable() {

            public void run() {

                // カーソル変更
                runWithCursor();
            }
        };

        // スレッド生成
        Thread t = new Thread(r);

        // スレッド実行
        t.start();
    }

    /**
     * カーソル変更して実行。
     */
    private void runWithCursor() {

        // メイン画面ハンドル
        LandFrame landFrame = this.appMediator.getLandFrame();

        // 前カーソル
        Cursor cursorPrevious = landFrame.getCursor();

        // 砂時計カーソル
        Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
        // The cursor captured just before this line is put back in the finally block, whether
        // runCheck finishes or fails with OutOfMemoryError.
        landFrame.setCursor(cursorWait);

        // メモリー不足 用
        try {

            // チェック実行
            runCheck();
        }

        // メモリー不足
        catch (OutOfMemoryError e) {

            // GC起動
            System.gc();

            /*
             * 報告
             */
            // レポートハンドル
            LandReport landReport = this.appMediator.getLandReport();

            // ＜注意＞メモリ不足のため座標データ・画地チェックが実行できませんでした
            landReport.report(Reportable.WARNING, "メモリ不足のため" + SIMCheckAction.MENU_NAME + "が実行できませんでした");
            // If memory runs out before runCheck reaches setCheckInfoChecked, the partial findings
            // are never stored; only this warning and a separator go to the report.
            landReport.report(Reportable.SEPARATOR, null);

            // ＜注意＞
            this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            // The finally block still runs after this return, so the cursor is restored before the
            // thread ends.
            return;
        }
        finally {

            // 砂時計カーソルを元に戻す
            landFrame.setCursor(cursorPrevious);
        }
    }

    /**
     * チェック処理本体。
     */
    private void runCheck() {

        // レポートハンドル
        LandReport landReport = this.appMediator.getLandReport();

        // ＜開始＞座標データ・画地チェック
        landReport.report(Reportable.REPORT, SIMCheckAction.MENU_NAME + "開始...");

        // ステータスバー出力、開始
        this.appMediator.messageToStatusbar(SIMCheckAction.MENU_NAME + "開始...");

        // チェック結果情報クラス
        CheckInfo checkInfo = new CheckInfo(1000);

        // 同じ点番号の座標
        if (this.simCheckDialog.isSameNumberPoint()) {
            // Mode 1 compares point numbers, 2 point names and 3 XY coordinates. All checks append
            // to the same checkInfo in this order, while each check numbers its own findings from
            // 1.
            checkSamePointMain(1, checkInfo, landReport);
        }

        // 同じ点名称の座標
        if (this.simCheckDialog.isSameNamePoint()) {
            checkSamePointMain(2, checkInfo, landReport);
        }

        // 同じ座標の座標
        if (this.simCheckDialog.isSameCoordPoint()) {
            checkSamePointMain(3, checkInfo, landReport);
        }

        // 同じ画地番号の画地
        if (this.simCheckDialog.isSameNumberField()) {
            // Mode 1 compares field numbers and mode 2 place names. Each runs as a separate pass
            // over all datasets.
            checkSameFieldMain(1, checkInfo, landReport);
        }

        // 同じ地番の画地
        if (this.simCheckDialog.isSameNameField()) {
            checkSameFieldMain(2, checkInfo, landReport);
        }

        // 交差しているか否か
        if (this.simCheckDialog.isSegmentIntersection()) {
            // The crossing check builds its own spatial index over all datasets before testing
            // segments, so it costs more than the pairwise checks above.
            checkSegmentIntersectionMain(checkInfo, landReport);
        }

        // 外周・穴が存在するか？(面積が 0.0 も含める）
        if (this.simCheckDialog.isOutlineHole()) {
            // This check gets no report handle, so unlike the others it never writes a "none
            // found" line; all of its results, including normal rings, go into checkInfo.
            checkOutlineHoleMain(checkInfo);
        }

        // チェック結果情報を格納
        this.appMediator.setCheckInfoChecked(checkInfo, SIMCheckAction.MENU_NAME);

        // 報告する
        if (this.simCheckDialog.isReport()) {
            // The findings are stored with the mediator above whatever this option is; this only
            // controls whether they are also written to the report.
            checkInfo.report(landReport);
        }

        // ＜終了＞座標データ・画地チェック
        landReport.report(Reportable.REPORT, SIMCheckAction.MENU_NAME + "終了");

        // セパレータ
        landReport.report(Reportable.SEPARATOR, null);

        // ステータスバー出力、終了
        this.appMediator.messageToStatusbar(SIMCheckAction.MENU_NAME + "終了");

        // チェック結果がある
        if (checkInfo.size() > 0) {

            // 一覧パネルに表示
            this.appMediator.popCoordListPanelChecked();
        }

        // 報告 最終行
        this.appMediator.showReportLastRow();
    }

    /**
     * 同じ点のチェック メイン。
     * @param mode int モード (1:点番号, 2:点名称, 3:座標)
     * @param checkInfo CheckInfo チェック結果情報
     * @param landReport LandReport レポートハンドル
     */
    private void checkSamePointMain(int mode, CheckInfo checkInfo, LandReport landReport) {

        // チェック結果の件数
        int sizeOld = checkInfo.size();

        // SIMA データハンドル配列
        ArrayList simMediatorList = this.appMediator.getSimMediatorList();
        // Each dataset is checked on its own, so a point in one file and a matching point in
        // another file are never compared.
        int size = simMediatorList.size();

        // SIMA データ毎にチェック メイン
        for (int i = 0; i < size; i++) {

            // SIMA データ アクセッサ
            SIMData simData = ((SIMMediator) simMediatorList.get(i)).getSimData();

            // 同じ点のチェック
            checkSamePointOne(mode, simData, checkInfo);
        }

        // ＜正常＞同じ点の座標データはありません
        if (checkInfo.size() == sizeOld) {

            // checkInfo.size is compared with its value before the loop, so the "none found"
            // message appears only when this mode added nothing across all datasets.
            if (mode == 1) {
                landReport.report(Reportable.GOODNEWS, "同じ点番号の座標データはありません");
            }
            else if (mode == 2) {
                landReport.report(Reportable.GOODNEWS, "同じ点名称の座標データはありません");
            }
            else {
                landReport.report(Reportable.GOODNEWS, "同じ座標の座標データはありません");
            }
        }
    }

    /**
     * 同じ点のチェック。
     * <BR>
     * @param mode int モード (1:点番号, 2:点名称, 3:座標)
     * @param simData SIMData SIMA データアクセッサ
     * @param checkInfo CheckInfo チェック結果情報
     */
    private void checkSamePointOne(int mode, SIMData simData, CheckInfo checkInfo) {

        // 点リスト
        ArrayList pointList = simData.getPointList();
        int sizePoint = pointList.size();
        // With fewer than two points there is no pair to compare, so nothing is added.
        if (sizePoint < 2) {
            return;
        }

        // 点要素
        SIMPoint pointTgt;

        // チェック対象座標
        Point3d coordTgt;
        int pointNumberTgt;
        double coordXTgt, coordYTgt;
        String pointNameTgt;
        String message;

        // モードにより 点番号 or 点名称 or 座標
        if (mode == 1) {
            message = "点番号";
        }
        else if (mode == 2) {
            message = "点名称";
        }
        else {
            message = "座標";
        }

        // チェック比較対象座標
        SIMPoint pointCompared;
        Point3d coordCompared;
        int pointNumberCompared;
        String pointNameCompared;
        double coordXCompared, coordYCompared;

        // 件数
        int count = 0;

        // 点リスト(Object)
        Object[] objectArray = pointList.toArray();

        // 全点に対し反復
        for (int i = 0; i < sizePoint - 1; i++) {

            // 点 ０ ＜＝ i ＜ sizePoint-1
            pointTgt = (SIMPoint) objectArray[i];
            // Null entries in the point list are skipped on both sides of each pair.
            if (pointTgt == null) {
                continue;
            }

            // 点名称
            pointNameTgt = pointTgt.getPointName();
            // In name mode a point with a null or empty name is never a target, and the inner loop
            // skips such points too, so blank names never count as duplicates.
            if ((mode == 2) && ((pointNameTgt == null) || (pointNameTgt.length() == 0))) {
                continue;
            }

            // 座標を取得
            pointNumberTgt = pointTgt.getPointNumber();
            // Only X and Y are read for the coordinate mode; Z is not compared, so two points that
            // differ only in height are reported as the same coordinate.
            coordXTgt = pointTgt.getCoordX();
            coordYTgt = pointTgt.getCoordY();

            /*
             * 片方
             */
            // 全点に対し反復
            for (int j = i + 1; j < sizePoint; j++) {

                // 点 i + 1 ＜＝ j ＜ sizePoint
                pointCompared = (SIMPoint) objectArray[j];
                if (pointCompared == null) {
                    continue;
                }

                // 点名称
                pointNameCompared = pointCompared.getPointName();

                // チェック
                if (mode == 1) {

                    // 同じ点番号
                    pointNumberCompared = pointCompared.getPointNumber();
                    // Pairs are formed with j > i, so each pair is checked once. For example,
                    // three points A, B and C that share number 5 give the pairs (A,B), (A,C) and
                    // (B,C): 3 findings and 6 entries numbered (1) to (3).
                    if (pointNumberCompared != pointNumberTgt) {
                        continue;
                    }
                }
                else if (mode == 2) {

                    // 点名称なし
                    if ((pointNameCompared == null) || (pointNameCompared.length() == 0)) {
                        continue;
                    }

                    // 非同名
                    if (pointNameTgt.compareTo(pointNameCompared) != 0) {
                        // compareTo with a non-zero result skips the pair, so names must match
                        // exactly, character for character, to be flagged.
                        continue;
                    }
                }
                else {

                    // 座標を取得
                    coordXCompared = pointCompared.getCoordX();
                    coordYCompared = pointCompared.getCoordY();

                    // 非同座標
                    if ((coordXTgt != coordXCompared) || (coordYTgt != coordYCompared)) {
                        // Exact double equality is used, so 100.0 and 100.0000001 are not treated
                        // as the same coordinate.
                        continue;
                    }
                }

                /* メッセージ */
                // 非表示か否か
                boolean hide = AppOpt.hide(count);
                // Whether to mask is decided from the pair count within this dataset, which
                // restarts at 0 for every dataset. A licensed run never masks. When masked, the
                // text shows "###" and the point and coordinate passed are null.
                if (this.hasLicense) {
                    hide = false;
                }

                // 座標１
                coordTgt = new Point3d(pointTgt.getCoordX(), pointTgt.getCoordY(), pointTgt.getCoordZ());

                // 座標２
                coordCompared = new Point3d(pointCompared.getCoordX(), pointCompared.getCoordY(), pointCompared
                        .getCoordZ());

                // ＜情報＞同じ 点番号あるいは点名称あるいは座標 の座標データ
                checkInfo.addInfo(
                    "(" + (count + 1) + ") 同じ" + message + "の座標データ " + "行番号=" + (hide ? "###" : "" + pointTgt.getLineNumber())
                            + " 点番号=" + (hide ? "###" : "" + pointTgt.getPointNumber()) + " 点名称=["
                            + (hide ? "###" : pointTgt.getPointNameForMessage()) + "] " + Fmt.getCoord(coordTgt, hide),
                    (hide ? null : pointTgt),
                    (hide ? null : coordTgt));

                // ＜情報＞同じ 点番号あるいは点名称あるいは座標 の座標データ
                checkInfo.addInfo(
                    "(" + (count + 1) + ") 同じ" + message + "の座標データ " + "行番号=" + (hide ? "###" : "" + pointCompared.getLineNumber())
                            + " 点番号=" + (hide ? "###" : "" + pointCompared.getPointNumber()) + " 点名称=["
                            + (hide ? "###" : pointCompared.getPointNameForMessage()) + "] "
                            + Fmt.getCoord(coordCompared, hide),
                    (hide ? null : pointCompared),
                    (hide ? null : coordCompared));

                // 件数加算
                count++;
            }
        }
    }

    /**
     * 同じ画地のチェック メイン。
     * @param mode int モード (1:画地番号, 2:地番)
     * @param checkInfo CheckInfo チェック結果情報
     * @param landReport LandReport レポートハンドル
     */
    private void checkSameFieldMain(int mode, CheckInfo checkInfo, LandReport landReport) {

        // チェック結果の件数
        int sizeOld = checkInfo.size();

        // SIMA データハンドル配列
        ArrayList simMediatorList = this.appMediator.getSimMediatorList();
        // As with points, each dataset is checked separately, so duplicate field numbers or place
        // names spread across files are not detected.
        int size = simMediatorList.size();

        // SIMA データ毎にチェック メイン
        for (int i = 0; i < size; i++) {

            // SIMA データ アクセッサ
            SIMData simData = ((SIMMediator) simMediatorList.get(i)).getSimData();

            // 同じ画地のチェック
            checkSameFieldOne(mode, simData, checkInfo);
        }

        // ＜正常＞同じ画地はありません
        if (checkInfo.size() == sizeOld) {

            // The "none found" message is written only when this mode added no entry across all
            // datasets.
            if (mode == 1) {
                landReport.report(Reportable.GOODNEWS, "同じ画地番号の画地はありません");
            }
            else {
                landReport.report(Reportable.GOODNEWS, "同じ地番の画地はありません");
            }
        }
    }

    /**
     * 同じ画地のチェック。
     * <BR>
     * @param mode int モード (1:画地番号, 2:地番)
     * @param simData SIMData SIMA データアクセッサ
     * @param checkInfo CheckInfo チェック結果情報
     */
    private void checkSameFieldOne(int mode, SIMData simData, CheckInfo checkInfo) {

        // 画地リスト
        ArrayList fiedldList = simData.getFieldList();
        int sizeField = fiedldList.size();
        // A dataset with fewer than two fields cannot contain a duplicate pair.
        if (sizeField < 2) {
            return;
        }

        // 画地要素
        SIMField fieldTgt;

        // チェック対象座標
        Point3d refTgt;
        int fieldNumberTgt;
        String placeNameTgt;
        String message;

        // モードにより 画地番号 or 地番
        if (mode == 1) {
            message = "画地番号";
        }
        else {
            message = "地番";
        }

        // チェック比較対象座標
        SIMField fieldCompared;
        Point3d refCompared;
        int fieldNumberCompared;
        String placeNameCompared;

        // 件数
        int count = 0;

        // 画地リスト(Object)
        Object[] objectArray = fiedldList.toArray();

        // 全画地に対し反復
        for (int i = 0; i < sizeField - 1; i++) {

            // 画地 ０ ＜＝ i ＜ sizeField-1
            fieldTgt = (SIMField) objectArray[i];
            // Null field entries are skipped both as target and as compared field.
            if (fieldTgt == null) {
                continue;
            }

            // 地番
            placeNameTgt = fieldTgt.getPlaceName();
            // In place-name mode a field with a null or empty place name is never a target, and
            // such fields are also skipped in the inner loop.
            if ((mode == 2) && ((placeNameTgt == null) || (placeNameTgt.length() == 0))) {
                continue;
            }

            // 画地を取得
            fieldNumberTgt = fieldTgt.getFieldNumber();

            /*
             * 片方
             */
            // 全画地に対し反復
            for (int j = i + 1; j < sizeField; j++) {

                // 画地 i + 1 ＜＝ j ＜ sizeField
                fieldCompared = (SIMField) objectArray[j];
                if (fieldCompared == null) {
                    continue;
                }

                // 地番
                placeNameCompared = fieldCompared.getPlaceName();

                // チェック
                if (mode == 1) {

                    // 同じ画地番号
                    fieldNumberCompared = fieldCompared.getFieldNumber();
                    // Field numbers are compared as ints. Each matching pair adds two entries
                    // sharing the same (count+1) label, one for each field.
                    if (fieldNumberCompared != fieldNumberTgt) {
                        continue;
                    }
                }
                else {

                    // 地番なし
                    if ((placeNameCompared == null) || (placeNameCompared.length() == 0)) {
                        continue;
                    }

                    // 非同地番
                    if (placeNameTgt.compareTo(placeNameCompared) != 0) {
                        // Place names must match exactly by compareTo.
                        continue;
                    }
                }

                /* メッセージ */
                // 非表示か否か
                boolean hide = AppOpt.hide(count);
                // Masking is decided by AppOpt.hide on the per-dataset pair count, and is turned
                // off for licensed runs.
                if (this.hasLicense) {
                    hide = false;
                }

                // 参照点を取得
                refTgt = fieldTgt.getReferPoint();
                // Each field's reference point is what the entry carries as its location, and what
                // the message formats as the coordinate.
                refCompared = fieldCompared.getReferPoint();

                // ＜情報＞同じ 画地番号あるいは地番 の画地
                checkInfo.addInfo(
                    "(" + (count + 1) + ") 同じ" + message + "の画地 " + "行番号=" + (hide ? "###" : "" + fieldTgt.getLineNumber())
                            + " 画地番号=" + (hide ? "###" : "" + fieldTgt.getFieldNumber()) + " 地番=["
                            + ((hide) ? "###" : fieldTgt.getPlaceNameForMessage()) + "] " + Fmt.getCoord(refTgt, hide),
                    (hide ? null : fieldTgt),
                    (hide ? null : refTgt));

                // ＜情報＞同じ 画地番号あるいは地番 の画地
                checkInfo.addInfo(
                    "(" + (count + 1) + ") 同じ" + message + "の画地 " + "行番号=" + (hide ? "###" : "" + fieldCompared.getLineNumber())
                            + " 画地番号=" + (hide ? "###" : "" + fieldCompared.getFieldNumber()) + " 地番=["
                            + (hide ? "###" : fieldCompared.getPlaceNameForMessage()) + "] " + Fmt.getCoord(refCompared, hide),
                    (hide ? null : fieldCompared),
                    (hide ? null : refCompared));

                // 件数加算
                count++;
            }
        }
    }

    /**
     * 交差のチェック メイン。
     * @param checkInfo CheckInfo チェック結果情報
     * @param landReport LandReport レポートハンドル
     */
    private void checkSegmentIntersectionMain(CheckInfo checkInfo, LandReport landReport) {

        /* 交差チェック 準備 */
        // SIMA データハンドル配列
        Rect3d boundingBox3d, boundingBoxSum3d = new Rect3d();
        // The bounding boxes of all datasets are merged and their point counts summed, so one
        // HoriChecker covers the extent of every open file.
        int pointCount, pointCountSum = 0;
        ArrayList simMediatorList = this.appMediator.getSimMediatorList();
        int size = simMediatorList.size();

        // SIMA データアクセッサ
        SIMData simData;

        // SIMA データ毎にチェック メイン
        for (int i = 0; i < size; i++) {

            // SIMA データ アクセッサ
            simData = ((SIMMediator) simMediatorList.get(i)).getSimData();

            // 包囲フレームを和演算する
            boundingBox3d = simData.getBoundingBox();
            // union grows boundingBoxSum3d in place, starting from the default-constructed Rect3d.
            boundingBoxSum3d.union(boundingBox3d);

            // 座標数
            pointCount = simData.getPointCount();
            // The summed count is passed to HoriChecker along with the XY extent.
            pointCountSum += pointCount;
        }

        // 包囲フレーム 2DXY
        Rect2d boundingBox2d = new Rect2d(
            boundingBoxSum3d.minX, boundingBoxSum3d.minY, boundingBoxSum3d.maxX, boundingBoxSum3d.maxY);

        // 交差チェック
        HoriChecker horiCheck = new HoriChecker(boundingBox2d, pointCountSum,false);

        // 全数にフィールドを送る
        for (int i = 0; i < size; i++) {

            // SIMA データ アクセッサ
            simData = ((SIMMediator) simMediatorList.get(i)).getSimData();
            // Every dataset's fields are sent to the checker before any segment is tested, so the
            // next loop tests segments against fields from all datasets, not only their own.
            simData.sendFieldToProcessor(horiCheck);
        }

        // 交差
        int sizeOld = checkInfo.size();

        // SIMA データ毎にチェック
        for (int layer = 0; layer < size; layer++) {

            // SIMA データ アクセッサ
            simData = ((SIMMediator) simMediatorList.get(layer)).getSimData();

            // 交差のチェック
            checkSegmentIntersectionOne(simData, horiCheck, checkInfo);
        }

        // ＜正常＞交差線分はありません
        if (checkInfo.size() == sizeOld) {
            // The message appears only when no dataset added a crossing.
            landReport.report(Reportable.GOODNEWS, "交差している線分はありません");
        }
    }

    /**
     * 交差のチェック。
     * <BR>
     * @param simData SIMData SIMA データアクセッサ
     * @param processor HoriChecker 交差チェック
     * @param checkInfo CheckInfo チェック結果情報
     */
    private void checkSegmentIntersectionOne(SIMData simData, HoriChecker processor, CheckInfo checkInfo) {

        // 画地リスト
        ArrayList fiedldList = simData.getFieldList();
        int sizeField = fiedldList.size();
        // A dataset with fewer than two fields returns here, so its segments are not tested at
        // all, even against fields in other datasets.
        if (sizeField < 2) {
            return;
        }

        // 重複回避
        int CHECKED_ALLOC = 10;
        // The list of crossings already reported is created for each dataset. The same crossing
        // point found from both crossing segments is therefore reported once per dataset.
        ArrayList checkedList = new ArrayList(CHECKED_ALLOC);

        // 交点位置
        Point3d crossPoint = new Point3d();

        // 画地要素
        SIMField fieldTgt;

        // X, Y
        Polyline3d ply;
        int sizePly;
        double[] X, Y;

        // 件数
        int count = 0;

        // 画地リスト(Object)
        Object[] objectArray = fiedldList.toArray();

        // 全画地に対し反復
        for (int i = 0; i < sizeField; i++) {

            // 画地 ０ ＜＝ i ＜ sizeField
            fieldTgt = (SIMField) objectArray[i];
            // Null fields are skipped.
            if (fieldTgt == null) {
                continue;
            }

            // 点列
            ply = fieldTgt.getPolyline3d();
            // Segments are taken between consecutive vertices j1 and j2 of the field's polyline.
            // The first segment is shown as "1番目と2番目", for example, because the indices are shown
            // 1-based.
            sizePly = ply.size();
            X = ply.getX();
            Y = ply.getY();

            // 点列 反復
            for (int j1 = 0, j2 = 1; j2 < sizePly; j1++, j2++) {

                // 交差
                if (processor.isSegmentIntersect(X[j1], Y[j1], X[j2], Y[j2], true, crossPoint)) {

                    // 重複座標か否か
                    boolean isSame = false;

                    // 交点重複除外
                    for (int j = 0; j < checkedList.size(); j++) {

                        // 登録済み交点
                        Point3d pointTgt = (Point3d)checkedList.get(j);
                        // Only X and Y are compared with entries already reported; a match
                        // suppresses the finding entirely, and count does not advance.
                        if (Geom2d.isSame(pointTgt.x, pointTgt.y, crossPoint.x, crossPoint.y)) {
                            isSame = true;
                            break;
                        }
                    }

                    // 非同座標
                    if (isSame == false) {

                        // 座標
                        Point3d crossPoint3d = new Point3d(crossPoint.x, crossPoint.y, crossPoint.z);
                        // crossPoint is a buffer that isSegmentIntersect overwrites on each call,
                        // so a copy is stored for both the dedup list and the finding.
                        checkedList.add(crossPoint3d);

                        // 非表示か否か
                        boolean hide = AppOpt.hide(count);
                        // Masking follows the per-dataset crossing count, and licensed runs never
                        // mask.
                        if (this.hasLicense) {
                            hide = false;
                        }

                        // ＜情報＞交差している線分
                        checkInfo.addInfo(
                            "(" + (count + 1) + ") 交差している線分 " + " 画地番号=" + (hide ? "###" : "" + fieldTgt.getFieldNumber())
                            + " 地番=[" + (hide ? "###" : fieldTgt.getPlaceNameForMessage())
                            + "] の " + (j1 + 1) + "番目と" + (j2 + 1) + "番目の点の線分 " + Fmt.getCoord(crossPoint, hide),
                            (hide ? null : fieldTgt),
                            (hide ? null : crossPoint3d));

                        // 件数加算
                        count++;
                    }
                }
            }
        }
    }

    /**
     * 外周・穴のチェック メイン。
     * @param checkInfo CheckInfo チェック結果情報
     */
    private void checkOutlineHoleMain(CheckInfo checkInfo) {

        /* ポリゴンチェック 準備 */
        // SIMA データハンドル配列
        Rect3d boundingBox3d, boundingBoxSum3d = new Rect3d();
        // The preparation is the same as for the crossing check: a union bounding box and a total
        // point count, here used to size the NetWork.
        int pointCount, pointCountSum = 0;
        ArrayList simMediatorList = this.appMediator.getSimMediatorList();
        int size = simMediatorList.size();

        // SIMA データアクセッサ
        SIMData simData;

        // SIMA データ毎にチェック メイン
        for (int i = 0; i < size; i++) {

            // SIMA データ アクセッサ
            simData = ((SIMMediator) simMediatorList.get(i)).getSimData();

            // 包囲フレームを和演算する
            boundingBox3d = simData.getBoundingBox();
            boundingBoxSum3d.union(boundingBox3d);

            // 座標数
            pointCount = simData.getPointCount();
            pointCountSum += pointCount;
        }

        // 包囲フレーム 2DXY
        Rect2d boundingBox2d = new Rect2d(
            boundingBoxSum3d.minX, boundingBoxSum3d.minY, boundingBoxSum3d.maxX, boundingBoxSum3d.maxY);

        // ネットワーク
        NetWork netWork = new NetWork(boundingBox2d, pointCountSum, 10);

        // 座標点
        SIMPoint simPoint;

        // ポリゴン点列
        Point3d[] arrPolygon;

        // SIMA データ毎にネットへ登録
        for (int layer = 0; layer < size; layer++) {

            // SIMA データ アクセッサ
            simData = ((SIMMediator) simMediatorList.get(layer)).getSimData();

            // 画地リスト
            ArrayList fiedldList = simData.getFieldList();
            // Fields from all datasets go into the one network, so links shared by fields of
            // different files can be matched there.
            int sizeField = fiedldList.size();
            Object[] objectArray = fiedldList.toArray();

            // 画地要素
            SIMField field;

            // 全画地に対し反復
            for (int i = 0; i < sizeField; i++) {

                // 画地 ０ ＜＝ i ＜ sizeField
                field = (SIMField) objectArray[i];
                // Null fields are skipped. A field whose area is exactly 0.0 gets an unnumbered
                // entry and is not added to the network.
                if (field == null) {
                    continue;
                }

                /*
                 *  面積0.0の異常画地
                 */
                // 面積0.0の画地
                if (field.getArea() == 0.0) {

                    // ＜注意＞面積が0.0の画地
                    checkInfo.addInfo(
                        "面積が0.0の画地 " + "[" + field.getPlaceName() + "]", field, field.getReferPoint());
                }

                /*
                 * 正常画地
                 */
                // 面積≠0.0の画地
                else {

                    // 点配列 点番号
                    int[] pointNumber = field.getPointNumber();

                    // 閉じたポリゴン点列を作る
                    arrPolygon = new Point3d[pointNumber.length+1];
                    // The polygon array has one slot more than the field's point numbers. For
                    // example, numbers {3,7,9} give the 4 entries P3, P7, P9, P3, each looked up
                    // in simData by point number.
                    for (int pnt = 0; pnt < pointNumber.length; pnt++) {

                        // 座標点を取得
                        simPoint = simData.getPoint(pointNumber[pnt]);
                        arrPolygon[pnt] = new Point3d(simPoint.getCoordX(), simPoint.getCoordY(), simPoint.getCoordZ());
                    } // for pnt
                    // The closing slot reuses the first Point3d object, so the ring ends where it
                    // starts. The field's orientation flag is passed so the network can assign
                    // left and right sides.
                    arrPolygon[pointNumber.length] = arrPolygon[0];

                    // ネットにポリゴンを追加する。
                    netWork.addPolygon (
                        arrPolygon,
                        field.isCounterClockWize(),
                        field);
                } // 面積≠0.0の画地
            } // 全画地に対し反復
        } // SIMA データ毎にネットへ登録

        /* 外周・穴が存在するか */
        checkOutlineHoleSub(netWork.getLinkArray(), checkInfo);
    }

    /**
     * 外周・穴のチェック リンク単位チェック。
     * @param linkArray Object[] ネット リンク配列
     * @param checkInfo CheckInfo チェック結果情報
     */
    private void checkOutlineHoleSub(Object[] linkArray, CheckInfo checkInfo) {

        // リンク数
        int linkCount = linkArray.length;

        // ネット リンク Object
        NetLink link;

        // ネットポリゴン
        NetPolygon polygonL;
        NetPolygon polygonR;

        // 全リンク反復
        for (int i = 0; i < linkCount; i++) {

            // ネット リンク
            link = (NetLink) linkArray[i];

            // ネット多角形左右
            polygonL = link.getPolygonL();
            // Each link may have a polygon on its left and its right, or on only one side.
            polygonR = link.getPolygonR();

            // 一方に多角形がない
            if ((polygonL == null) || (polygonR == null)) {
                // Links with a polygon on only one side, or on neither, keep their flags here and
                // become the starting candidates of the second pass.
                continue;
            }

            // 左右完了
            link.setDoneL(true);
            // A link with polygons on both sides is marked done on both sides, so such shared
            // edges are never started from and the tracing below never follows them.
            link.setDoneR(true);
        }

        // ポリゴン番号、初期は 0
        int polygonNumber = 0;

        // 全リンク反復2
        for (int i = 0; i < linkCount; i++) {

            // ネット リンク
            link = (NetLink) linkArray[i];

            // 左右完了
            if (link.isDoneBoth()) {
                // Links already finished, either by the first pass or by an earlier ring traced
                // through them, are skipped.
                continue;
            }

            /*
             * 左ポリゴンだけ完了
             */
            // 左ポリゴンだけ完了
            if (link.isDoneL()) {

                // 右ポリゴンない
                if (link.getPolygonR() == null) {
                    // Marking the empty side done makes the link finished, so it is skipped in any
                    // later tracing.
                    link.setDoneR(true);
                }

                // 右ポリゴンあり
                else {

                    // 右側ポリゴンのノード反復
                    if (checkOutlineHoleLink(link, false, polygonNumber, checkInfo)) {
                        // checkOutlineHoleLink returns true on both of its paths, so each trace
                        // started here takes the next ring number, whether the ring closed or
                        // broke off.
                        polygonNumber++;
                    }
                } // 右ポリゴンあり
            } // 左ポリゴンだけ完了

            /*
             * 右ポリゴンだけ完了
             */
            // 右ポリゴンだけ完了
            else if (link.isDoneR()) {

                // 左ポリゴンない
                if (link.getPolygonL() == null) {
                    // The mirror case: the left side is empty, so it is marked done.
                    link.setDoneL(true);
                }

                // 左ポリゴンあり
                else {

                    // 左側ポリゴンのノード反復
                    if (checkOutlineHoleLink(link, true, polygonNumber, checkInfo)) {
                        // The left side is traced and the ring number advances for the next ring.
                        polygonNumber++;
                    }
                } // 左ポリゴンあり
            } // 右ポリゴンだけ完了

            else {

                /*
                 * 両ポリゴンいずれも未完了
                 */
                // 左右ポリゴン
                polygonL = link.getPolygonL();
                // Because the first pass marked every link with two polygons as done, a link
                // reaching here has at most one polygon, so at most one of the two traces below
                // runs.
                polygonR = link.getPolygonR();

                // 左ポリゴンあり
                if (polygonL != null) {

                    // 左側ポリゴンのノード反復
                    if (checkOutlineHoleLink(link, true, polygonNumber, checkInfo)) {
                        // Tracing the left side marks it done, so a later visit to this link takes
                        // the isDoneL branch.
                        polygonNumber++;
                    }
                } // 左ポリゴンあり

                // 右ポリゴンあり
                if (polygonR != null) {

                    // 右側ポリゴンのノード反復
                    if (checkOutlineHoleLink(link, false, polygonNumber, checkInfo)) {
                        // When neither polygon exists, no trace runs and polygonNumber is
                        // unchanged.
                        polygonNumber++;
                    }
                } // 右ポリゴンあり
            }
        } // 全リンク反復2
    }

    /**
     * 一方のポリゴンのノードを反復し、完了を設定して外周または穴を報告する。
     * @param linkTgt NetLink リンク クラス
     * @param isLeft boolean 左側か否か
     * @param polygonNumber int ポリゴン番号
     * @param checkInfo CheckInfo チェック結果情報
     * @return boolean 報告したか
     */
    private boolean checkOutlineHoleLink(NetLink linkTgt, boolean isLeft, int polygonNumber, CheckInfo checkInfo) {

        // ノード、ポリゴン
        NetNode ndStart, ndEnd, nd;
        NetPolygon polygon;

        // 左右に応じノード
        if (isLeft) {
            // The left side is walked from the init node to the term node, and the right side the
            // other way. Together with the link selection rule below, this keeps each trace on one
            // consistent side of the links it follows.
            ndStart = linkTgt.getInitNode();
            ndEnd = linkTgt.getTermNode();
            polygon = linkTgt.getPolygonL();

            // 完了に設定
            linkTgt.setDoneL(true);
        }
        // 右側
        else {
            ndStart = linkTgt.getTermNode();
            ndEnd = linkTgt.getInitNode();
            polygon = linkTgt.getPolygonR();

            // 完了に設定
            linkTgt.setDoneR(true);
        }

        // 探索開始ノード
        nd = ndStart;

        // ノードリスト
        ArrayList nodeList = new ArrayList(1000);
        // The node list starts with both ends of the starting link, and a node is appended at each
        // step.
        nodeList.add(ndStart);
        nodeList.add(ndEnd);

        // 隣ノード
        NetNode ndBeside;

        // ノード反復
        // 探索開始ノードに戻るまで反復
        while (ndEnd != nd) {

            // 終点のリンク
            int linkCount = ndEnd.getLinkCount();
            NetLink[] links = ndEnd.getLinkArray();
            // This stays false when no eligible link leaves the current node, which ends the trace
            // as a broken line.
            boolean alloc = false;

            // 終点からリンクを反復
            for (int j = 0; j < linkCount; j++) {

                // 両ポリゴン 完了済み
                if (links[j].isDoneBoth()) {
                    // Links whose two sides are both finished are not followed again.
                    continue;
                }

                // 隣ノード
                ndBeside = links[j].getOppositeNode(ndEnd);

                // 隣ノードなし
                if (ndBeside == null) {
                    continue;
                }

                // 来た場所
                if (ndBeside == ndStart) {
                    // ndStart holds the node just left, so the walk does not step straight back
                    // along the way it came. The loop ends when ndEnd reaches nd, the original
                    // start node.
                    continue;
                }

                // A link starting at the current node is followed on its left side and one ending
                // there on its right side. The first eligible link in the node's link order is
                // taken, so the path depends on that order.
                polygon = null;

                // リンク始点が終点
                if (links[j].getInitNode() == ndEnd) {

                    // 既に完了
                    if (links[j].isDoneL()) {
                        // The left side of this link has already been traced.
                        continue;
                    }

                    // 左
                    polygon = links[j].getPolygonL();
                }

                // リンク終点が終点
                else {

                    // 既に完了
                    if (links[j].isDoneR()) {
                        // The right side of this link has already been traced.
                        continue;
                    }

                    // 右
                    polygon = links[j].getPolygonR();
                }

                // ヌル
                if (polygon == null) {
                    // A side with no polygon is never followed.
                    continue;
                }

                // リンク始点が終点
                if (links[j].getInitNode() == ndEnd) {

                    // 左側を完了にする
                    links[j].setDoneL(true);
                }

                // 右側
                else {

                    // 右側を完了にする
                    links[j].setDoneR(true);
                }

                // 隣ノード登録
                nodeList.add(ndBeside);

                // 来た終点を始点
                ndStart = ndEnd;

                // 接続点を終点
                ndEnd = ndBeside;

                // 次へ進めた
                alloc = true;

                // 終了
                break;
            } // 終点からリンクを反復

            // 接続点からは伸びていない
            if (alloc == false) {

                // ログ
                Chk.wrt("SIMCheckAction::checkOutlineHoleLink NG total count=" + nodeList.size());

                // 全座標
                int sizePoint = nodeList.size();
                // On a dead end the nodes visited so far become a polyline with Z raised by
                // OFFSET_Z. It is recorded as a broken line with no field and with a reference
                // point taken from the line.
                Polyline3d sxf = new Polyline3d(sizePoint);

                // 全座標
                for (int p = 0; p < sizePoint; p++) {
                    nd = (NetNode) nodeList.get(p);
                    sxf.add(
                        nd.getCoordX(), nd.getCoordY(), nd.getCoordZ() + OFFSET_Z);
                }

                // 非表示か否か
                boolean hide = AppOpt.hide(polygonNumber);
                // Masking here follows the ring number passed in, not a per-dataset count.
                if (this.hasLicense) {
                    hide = false;
                }

                // ＜異常＞外周または穴の探索で、途中で切れた線
                checkInfo.addInfo(
                    "(" + (polygonNumber + 1) + ") 外周または穴の探索で、途中で切れた線" + " 点数=" + (hide ? "###" : "" + sizePoint),
                    null, // 画地
                    hide ? null : sxf.getReferPoint(true), // 座標
                    hide ? null : sxf); // 線

                // Returning true makes the caller advance the ring number, even though the trace
                // did not close.
                return true;
            }
        }

        // 外周または穴

        // ログ
        Chk.wrt("SIMCheckAction::checkOutlineHoleLink OK total count=" + nodeList.size());

        // 全座標
        int sizePoint = nodeList.size();
        // A closed walk ends back on its first node, so the list repeats it. For example, the ring
        // A to B to C gives the list [A, B, C, A] and "点数=4".
        Polyline3d sxf = new Polyline3d(sizePoint);

        // 全座標
        for (int p = 0; p < sizePoint; p++) {
            nd = (NetNode) nodeList.get(p);
            sxf.add(
                nd.getCoordX(), nd.getCoordY(), nd.getCoordZ() + OFFSET_Z);
        }

        // 非表示か否か
        boolean hide = AppOpt.hide(polygonNumber);
        // Licensed runs show every ring unmasked.
        if (this.hasLicense) {
            hide = false;
        }

        // ＜正常＞外周または穴
        checkInfo.addInfo(
            "(" + (polygonNumber + 1) + ") 外周または穴" + " 点数=" + (hide ? "###" : "" + sizePoint)
            + " 面積=" + (hide ? "###" : Fmt.fmt(Math.abs(sxf.getArea2D()), 3)),
            null, // 画地
            (hide ? null : sxf.getReferPoint(true)), // 座標
            (hide ? null : sxf)); // 線

        // The area is the absolute value of getArea2D, formatted to 3 decimals, so a negative
        // result is shown as positive.
        return true;
    }
}
