/*
 * Runs a set of sheet-boundary checks and edits over the DM data sets returned by
 * appMediator.getDmMediatorListForCheck, each with its own rectangular sheet. processDialog or
 * initializeDialog builds and configures a single DMSheetCheckDialog, and every check path reads
 * its switches afterwards, so one of them must run before process00 or process0. A run counts
 * class codes, turns the dialog choices into boolean selection arrays indexed by class code, and
 * calls the enabled checks in a fixed order: points outside the sheet, matching and direction
 * across shared edges, lines lying on edges, grid reports, neighbour sheet numbers, then point
 * insertion. Findings go into CheckInfo lists and the report, and each modification first stores
 * its prior state in a shared GeoStateEdit so the run can be undone as one block. The
 * consecutiveNumber field carries entry counts from helpers back to their callers.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DM 図郭チェック処理
 */
public class DMSheetCheckAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /** メニュー項目名 */
    public final static String MENU_NAME = "図郭チェック";

    /** DM 図郭チェックダイアログ */
    private DMSheetCheckDialog dmSheetCheckDialog;

    /** 報告点を図郭線から離す距離 */
    private static final double SHEET_OFFSET = 100d;
    /** ネットワーク作成時のパラメータ */
    private static final int POINT_PER_TILE = 30;

    /** 報告の連番 */
    private int consecutiveNumber = 0;

    /**
     * @param appMediator アプリケーションメディエータ
     */
    public DMSheetCheckAction(AppMediator appMediator) {
        // The dialog is not built here; it is created lazily by processDialog or initializeDialog,
        // and the check methods call into dmSheetCheckDialog directly, so one of those two must
        // have run first or a NullPointerException follows.
        super(MENU_NAME, false, appMediator);
    }

    /**
     * メニュー名を返却する。 
     * @see ixdefen.main.GeoAction#getMenuName()
     */
    @Override
    public String getMenuName() {
        // Returns the same constant passed to the base constructor, so the menu label and the name
        // used in reports and undo blocks agree.
        return MENU_NAME;
    }

    /**
     * ライセンス確認して hasLicense に反映する。
     */
    private void processCheckLicense() {
        // hasLicense is only ever set to true here; a failed check leaves whatever value it held,
        // and checkLicenseAndProcess then only adds a warning to the report and still runs every
        // check.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアログ表示処理メイン
     * @return true:OK false:Cancel
     */
    @Override
    public boolean processDialog() {
        // The licence flag is refreshed before the dialog opens, so the later check run sees the
        // state as of this dialog.
        processCheckLicense(); // ライセンス確認

        // 図郭処理リスト取得
        ArrayList list = appMediator.getDmMediatorListForCheck();
        // With no data sets the user only sees an information dialog and false is returned; the
        // dialog is neither built nor re-initialized, and no counts are taken.
        if (list == null || list.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "チェック対象のDMデータがありません", "DMSheetCheckDialog", appMediator.getLandFrame());
            return false;
        }
        // ファイル数
        int numFile = list.size();
        
        // 要素主分類数及び副分類数のカウント
        int[] countPart0 = new int[10000];
        // Both arrays are indexed directly by class code, so every class code met in the data must
        // lie in 0..9999 or countClassCode throws ArrayIndexOutOfBoundsException; the zero-filled
        // new arrays are what lets countClassCode add into them without resetting.
        int[] countPart1 = new int[10000];
        countClassCode(countPart0, countPart1);

        // The report panel is brought forward before the modal choice, so check output written
        // later lands where the user is looking.
        appMediator.popReportPanel();

        // dm 選択拡張指定状態
        boolean isExtendDm = appMediator.isExtendDm();
        // DM 図郭チェックダイアログの指定
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is created once and reused, keeping the user's last choices; packing and
        // centring happen only on first creation, while later calls just feed it fresh file and
        // class-code counts and the current extend flag through initialize.
        if (dmSheetCheckDialog == null) {
            String className = Util.getClassName();
            dmSheetCheckDialog = new DMSheetCheckDialog(MENU_NAME, className, null, countPart0, countPart1, isExtendDm, landFrame, appMediator);
            dmSheetCheckDialog.initialize(numFile, countPart0, countPart1, isExtendDm);
            dmSheetCheckDialog.pack();
            dmSheetCheckDialog.setLocationToCenter(landFrame);
        } else {
            dmSheetCheckDialog.initialize(numFile, countPart0, countPart1, isExtendDm);
        }
        // The OK/Cancel result is read immediately after setVisible(true) returns; a false here
        // stops the caller from running the checks.
        dmSheetCheckDialog.setVisible(true);

        if (!dmSheetCheckDialog.isOK()) {
            return false;
        }
        // The status bar is cleared only on OK; on cancel it keeps its previous text.
        appMediator.messageToStatusbar(null);
        return true;
    }

    /**
     * DMSheetCheckDialog を表示せずに初期化する。
     * @param dmFilePath ＤＭファイルパス
     * @param reportable レポート
     */
    public void initializeDialog(File dmFilePath, Reportable reportable) {
        // 図郭処理リスト取得
        ArrayList list = appMediator.getDmMediatorListForCheck();
        // Both guards return without touching the dialog, so with no data sets any previously
        // built dialog keeps its old counts and file path.
        if (list == null) {
            return; // レポート不要
        }
        if (list == null || list.size() <= 0) {
            return; // レポート不要
        }
        // ファイル数
        int numFile = list.size();

        // 要素主分類数及び副分類数のカウント
        int[] countPart0 = new int[10000];
        // Counts are taken fresh so that the dialog's class-code lists match the data as it is
        // now, exactly as processDialog does.
        int[] countPart1 = new int[10000];
        countClassCode(countPart0, countPart1);

        // dm 選択拡張指定状態
        boolean isExtendDm = appMediator.isExtendDm();
        // DM 図郭チェックダイアログの指定
        if (dmSheetCheckDialog == null) {
            String className = Util.getClassName();
            LandFrame landFrame = appMediator.getLandFrame();
            // A new dialog receives dmFilePath through its constructor; a reused one gets it
            // through updateIni(true, dmFilePath) below, so either way the dialog ends up tied to
            // the given file without being shown.
            dmSheetCheckDialog = new DMSheetCheckDialog(MENU_NAME, className, dmFilePath, countPart0, countPart1, isExtendDm, landFrame, appMediator);
            dmSheetCheckDialog.initialize(numFile, countPart0, countPart1, isExtendDm);
            dmSheetCheckDialog.pack();
            dmSheetCheckDialog.setLocationToCenter(landFrame);
        } else {
            dmSheetCheckDialog.initialize(numFile, countPart0, countPart1, isExtendDm);
            // Only the reuse branch calls updateIni, because a freshly built dialog already
            // received dmFilePath at construction.
            dmSheetCheckDialog.updateIni(true, dmFilePath);
        }
        // ダイアログの表示が不要
        return;
    }

    /**
     * 図郭チェック処理を起動する。
     * 処理の成否にかかわらず true を返却する。
     *
     * @param checked1 エラーを報告するチェックリスト
     * @param checked2 処理済みステータスを追記するチェックリスト
     * @param confirm 確認を報告するチェックリスト
     * @param forchk チェック範囲(未使用)
     * @param blGeoStateEdit 元に戻すステートの集まり
     * @return 常に true
     */
    @Override
    public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, 
            Rect3d forchk, GeoStateEdit blGeoStateEdit) {
        // Check results are carried only in checked1, checked2, confirm and blGeoStateEdit; the
        // boolean return says nothing about whether errors were found or whether a licence was
        // present.
        checkLicenseAndProcess(checked1, checked2, confirm, forchk, blGeoStateEdit);
        return true; // 処理成否にかかわらず true を返却
    }

    /**
     * ライセンス確認と図郭チェック処理
     * @param checked1 エラーを報告するチェックリスト
     * @param checked2 処理済みステータスを追記するチェックリスト
     * @param confirm 確認を報告するチェックリスト
     * @param forchk チェック範囲(未使用)
     * @param blGeoStateEdit 元に戻すステートの集まり
     */
    private void checkLicenseAndProcess(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, 
            Rect3d forchk, GeoStateEdit blGeoStateEdit) {
        // ライセンスチェック
        if (!hasLicense) {
            // ライセンスが有効でない
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        // 図郭チェック
        processSheetChecks(checked1, checked2, confirm, forchk, blGeoStateEdit);
    }

    /**
     * 指定内容にしたがって、図郭チェックを行う。
     *
     * @param checked1 エラーを報告するチェックリスト
     * @param checked2 処理済みステータスを追記するチェックリスト
     * @param confirm 確認を報告するチェックリスト
     * @param forchk チェック範囲(未使用)
     * @param blGeoStateEdit 元に戻すステートの集まり
     */
    private void processSheetChecks(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, 
            Rect3d forchk, GeoStateEdit blGeoStateEdit) {
        // report
        LandReport reporter = appMediator.getLandReport();
        // Unlike process0, this path fills only the caller's lists and undo block; publishing them
        // to the mediator, reporting them, ending the undo block and registering it are left to
        // the caller.
        reporter.report(Reportable.REPORT, "図郭チェック開始...");
        // statusBar
        appMediator.messageToStatusbar("図郭チェック開始...");

        // 要素主分類数及び副分類数のカウント
        int[] countPart0 = new int[10000];
        int[] countPart1 = new int[10000];
        // Counts are recomputed on every run so that an "all classes" choice reflects the data at
        // run time, not at dialog time.
        countClassCode(countPart0, countPart1);

        // 要素分類の選択処理
        // チェック対象の線分の要素主分類
        boolean[] selectedPart0 = new boolean[10000];
        // With "all" chosen, a class code is selected when it occurs in either count array: if
        // countPart0[12] is 0 but countPart1[12] is 3, code 12 is still selected. Otherwise the
        // dialog fills the array from the user's picks.
        if (dmSheetCheckDialog.isTargetAll0()) {
            // 全種別
            for (int idx = 0; idx < selectedPart0.length; idx++) {
                if (countPart0[idx] > 0 || countPart1[idx] > 0) {
                    selectedPart0[idx] = true;
                }
            }
        } else {
            dmSheetCheckDialog.getSelectedCode0(selectedPart0);
        }

        // 図郭線上チェック対象の要素主分類
        boolean[] selectedPart1 = new boolean[10000];
        // This second selection is used only by the on-edge line check; every other check uses
        // selectedPart0.
        if (dmSheetCheckDialog.isTargetAll1()) {
            // 全種別
            for (int idx = 0; idx < selectedPart1.length; idx++) {
                if (countPart0[idx] > 0 || countPart1[idx] > 0) {
                    selectedPart1[idx] = true;
                }
            }
        } else {
            dmSheetCheckDialog.getSelectedCode1(selectedPart1);
        }

        // 図郭外チェック
        if (dmSheetCheckDialog.isOutSheet()) {
            // The outside check runs first; with trimming enabled it can move direction points and
            // store undo state before the later checks read the data.
            checkOutSheetDm(selectedPart0, checked1, confirm, blGeoStateEdit);
        }
        // 隣接図郭のマッチチェック（三次元）
        if (dmSheetCheckDialog.isConnection3()) {
            // The 3D and 2D matching passes are independent, so enabling both adds two sets of
            // entries for the same edge points, tagged (XYZ) and (XY) in their messages.
            checkNextMatchDm(true, selectedPart0, checked1, reporter);
        }
        // 隣接図郭のマッチチェック（二次元）
        if (dmSheetCheckDialog.isConnection2()) {
            checkNextMatchDm(false, selectedPart0, checked1, reporter);
        }
        // 点列の方向のチェック
        if (dmSheetCheckDialog.isNextDirection()) {
            // Direction findings go into the same checked1 list as matching findings.
            checkNextDirectionDm(selectedPart0, checked1, reporter);
        }
        // 図郭線上に載っている線のチェック
        if (dmSheetCheckDialog.isOnSheet()) {
            // Uses selectedPart1, the separate on-edge class selection.
            checkOnSheetDm(selectedPart1, checked1);
        }

        // 隣接図郭の図郭識別番号をレポート
        if (dmSheetCheckDialog.isReportSheetNumber()) {
            // The type codes 0 to 3 select sheet number, sheet name, file name or element count;
            // each only writes a text grid to the report.
            reportNextInfo(0, reporter);
        }
        // 隣接図郭名称
        if (dmSheetCheckDialog.isReportSheetName()) {
            reportNextInfo(1, reporter);
        }
        // レポートファイル名
        if (dmSheetCheckDialog.isReportFileName()) {
            reportNextInfo(2, reporter);
        }
        // 要素総数
        if (dmSheetCheckDialog.isReportElementCount()) {
            reportNextInfo(3, reporter);
        }

        // 隣接図郭の識別番号のチェック
        if (dmSheetCheckDialog.isCheckNextNumber()) {
            boolean bChange = dmSheetCheckDialog.isChangeNextNumber();
            // The change flag is read only when the neighbour-number check is on; with it set,
            // mismatches are corrected and listed in confirm rather than checked1.
            checkNextNumber(bChange, checked1, confirm, blGeoStateEdit, reporter);
        }

        // 隣接図郭の識別番号のクリア
        if (dmSheetCheckDialog.isClearNextSheetNumber()) {
            // This runs after checkNextNumber, so when both are selected any neighbour numbers
            // just corrected are then blanked.
            clearNextSheetNumber(confirm, blGeoStateEdit, reporter);
        }
        // 図郭線上に点のみ挿入
        if (dmSheetCheckDialog.isInsertPointOnSheet()) {
            // A null selection makes insertPointOnSheet visit every polyline regardless of class;
            // confirm is passed for both of its list parameters.
            this.insertPointOnSheet(null, confirm, confirm, blGeoStateEdit);
        }
        // ソート
        if (dmSheetCheckDialog.isSort()) {
            // Only checked1 is sorted here.
            checked1.sort();
            confirm.size();
        }

        // 選択リスト中の処理済みステータスを追記
        CheckedReadAction.appendStatusOK(checked1, dmSheetCheckDialog.getOkListCsv(), checked2, appMediator);
    }

    /**
     * 図郭チェック処理を行い、結果をチェックリストとレポートに反映する。
     */
    void process0() {
        // report
        LandReport reporter = appMediator.getLandReport();
        // Repeats the same ordered sequence as processSheetChecks, but creates its own lists and
        // undo block, then publishes, reports and registers them itself.
        reporter.report(Reportable.REPORT, "図郭チェック開始...");
        // statusBar
        appMediator.messageToStatusbar("図郭チェック開始...");

        // 要素主分類数及び副分類数のカウント
        int[] countPart0 = new int[10000];
        int[] countPart1 = new int[10000];
        countClassCode(countPart0, countPart1);

        // 要素分類の選択処理
        // チェック対象の線分の要素主分類
        boolean[] selectedPart0 = new boolean[10000];
        if (dmSheetCheckDialog.isTargetAll0()) {
            // 全種別
            for (int idx = 0; idx < selectedPart0.length; idx++) {
                if (countPart0[idx] > 0 || countPart1[idx] > 0) {
                    selectedPart0[idx] = true;
                }
            }
        } else {
            dmSheetCheckDialog.getSelectedCode0(selectedPart0);
        }

        // 図郭線上チェック対象の要素主分類
        boolean[] selectedPart1 = new boolean[10000];
        if (dmSheetCheckDialog.isTargetAll1()) {
            // 全種別
            for (int idx = 0; idx < selectedPart1.length; idx++) {
                if (countPart0[idx] > 0 || countPart1[idx] > 0) {
                    selectedPart1[idx] = true;
                }
            }
        } else {
            dmSheetCheckDialog.getSelectedCode1(selectedPart1);
        }

        // チェックリスト
        CheckInfo checked1  = new CheckInfo(1000);
        CheckInfo checked2  = new CheckInfo(1000);
        CheckInfo confirm    = new CheckInfo(1000);
        // 作業座標系指定
        Vector3d offsetVector = appMediator.getOffsetVector();
        // The undo block is built over the current working offset; each storeState call made
        // during edits adds a prior state to it, and it is ended and registered only after all
        // checks.
        GeoStateInfo blGeoStateInfo = new GeoStateInfo(offsetVector);
        // 後で Undo/Redo するブロックを追加
        GeoStateEdit blGeoStateEdit = new GeoStateEdit(blGeoStateInfo, MENU_NAME);

        // 図郭外チェック
        if (dmSheetCheckDialog.isOutSheet()) {
            checkOutSheetDm(selectedPart0, checked1, confirm, blGeoStateEdit);
        }
        // 隣接図郭のマッチチェック（三次元）
        if (dmSheetCheckDialog.isConnection3()) {
            checkNextMatchDm(true, selectedPart0, checked1, reporter);
        }
        // 隣接図郭のマッチチェック（二次元）
        if (dmSheetCheckDialog.isConnection2()) {
            checkNextMatchDm(false, selectedPart0, checked1, reporter);
        }
        // 点列の方向のチェック
        if (dmSheetCheckDialog.isNextDirection()) {
            checkNextDirectionDm(selectedPart0, checked1, reporter);
        }
        // 図郭線上に載っている線のチェック
        if (dmSheetCheckDialog.isOnSheet()) {
            checkOnSheetDm(selectedPart1, checked1);
        }

        // 隣接図郭の図郭識別番号をレポート
        if (dmSheetCheckDialog.isReportSheetNumber()) {
            reportNextInfo(0, reporter);
        }
        // 隣接図郭名称
        if (dmSheetCheckDialog.isReportSheetName()) {
            reportNextInfo(1, reporter);
        }
        // レポートファイル名
        if (dmSheetCheckDialog.isReportFileName()) {
            reportNextInfo(2, reporter);
        }
        // 要素総数
        if (dmSheetCheckDialog.isReportElementCount()) {
            reportNextInfo(3, reporter);
        }

        // 隣接図郭の識別番号のチェック
        if (dmSheetCheckDialog.isCheckNextNumber()) {
            boolean bChange = dmSheetCheckDialog.isChangeNextNumber();
            checkNextNumber(bChange, checked1, confirm, blGeoStateEdit, reporter);
        }

        // 隣接図郭の識別番号のクリア
        if (dmSheetCheckDialog.isClearNextSheetNumber()) {
            clearNextSheetNumber(confirm, blGeoStateEdit, reporter);
        }
        // 図郭線上に点のみ挿入
        if (dmSheetCheckDialog.isInsertPointOnSheet()) {
            this.insertPointOnSheet(null, confirm, confirm, blGeoStateEdit);
        }
        // ソート
        if (dmSheetCheckDialog.isSort()) {
            checked1.sort();
            confirm.size();
        }

        // 選択リスト中の処理済みステータスを追記
        CheckedReadAction.appendStatusOK(checked1, dmSheetCheckDialog.getOkListCsv(), checked2, appMediator);

        // The lists are handed to the mediator before reporting so the coordinate list panels
        // opened below show this run's results.
        appMediator.setCheckInfoChecked2(checked2);
        appMediator.setCheckInfoChecked1(checked1, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirm);

        // 報告する
        if (dmSheetCheckDialog.isReport()) {
            // confirm entries are reported before checked1 entries, and only when the dialog's
            // report switch is on.
            confirm.report(reporter);
            checked1.report(reporter);
        }
        // フッタ表示
        reporter.report(Reportable.REPORT, "図郭チェック終了");
        reporter.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("図郭チェック終了");
        // リスト表示
        if (confirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        } else if (checked1.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }

        // 後で Undo/Redo するブロックを追加
        if (blGeoStateEdit != null && !blGeoStateEdit.isEmpty()) {
            blGeoStateEdit.end();
            appMediator.addUndoableEdit(blGeoStateEdit, false);
        }
        // 最終行に改めて移動
        appMediator.showReportLastRow();
    }
    
    /**
     * 図郭外チェック
     * @param selectedPart0 チェック対象の要素主分類
     * @param checked1 エラーを報告するチェックリスト
     * @param confirm 確認を報告するチェックリスト
     * @param blGeoStateEdit 元に戻すステートの集まり
     */
    private void checkOutSheetDm(boolean[] selectedPart0, CheckInfo checked1, CheckInfo confirm, GeoStateEdit blGeoStateEdit) {
        // チェック対象の要素総数
        int elementCount = 0;

        // 変換要素全体のリスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        // With no list nothing is added to either CheckInfo.
        if (list == null) {
            return; // 通常不可能
        }
        // ファイル数
        int numFile = list.size();

        //
        // 線要素
        //
        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            // Each data set is tested against its own sheet rectangle, not against the union of
            // all sheets.
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            String fileName = dm.getFileName();
            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            // 点列型要素リストの取得
            ArrayList listPolyline = dm.getPolylineList();
            // 点列型要素データ数
            int numPolyline = listPolyline.size();
            // 点列型要素
            Object[] objPolyline = listPolyline.toArray();

            // Numbering restarts for every file and every element kind, so entry numbers are
            // unique only within one file's list of one kind.
            int elementCountError = 0; // 図郭外の点数

            for (int idx = 0; idx < numPolyline; idx++) {
                DMPolyline polyline = (DMPolyline) objPolyline[idx];
                // The class code indexes the selection array directly, so codes must be in
                // 0..9999.
                if (selectedPart0[polyline.getClassCode()]) {
                    // 要素共通情報
                    int pointNum = polyline.getCount();
                    double[] xArray = polyline.getX();
                    double[] yArray = polyline.getY();
                    double[] zArray = polyline.getZ();
                    // 要素毎の点数でループ開始
                    for (int idxPoint = 0; idxPoint < pointNum; idxPoint++) {
                        // Each vertex is tested separately with a tolerance of 1e-05 given to
                        // isOutside, so a polyline crossing the edge yields one entry per vertex
                        // lying outside.
                        if (rectSheet.isOutside(xArray[idxPoint], yArray[idxPoint], 1e-05)) {
                            // 図郭外、報告用連番をカウント
                            boolean hide = AppOpt.hide(elementCountError++);

                            // 座標値の整形
                            StringBuffer sb = new StringBuffer(
                                fileName + " : " + (idxPoint + 1) + "点目の座標(" 
                                + Fmt.fmtX(yArray[idxPoint], hide) + ", " + Fmt.fmtX(xArray[idxPoint], hide));
                            // Messages list Y before X; the point number is 1-based (index 0
                            // prints as 1), and Z is appended only for 3D polylines.
                            if (polyline.is3D()) {
                                sb.append(", " + Fmt.fmtZ(zArray[idxPoint], hide));
                            }
                            // The element description from DMInfo closes every message so the
                            // entry identifies the element even when coordinates are masked.
                            sb.append(") が図郭外 " + DMInfo.getMessage(polyline, false)); // 要素情報

                            // リストへ登録
                            checked1.addInfo(elementCountError, sb.toString(), (hide ? null : polyline), 
                                (hide ? null : new Point3d(xArray[idxPoint], yArray[idxPoint], zArray[idxPoint])), polyline.getFileName());
                        }
                    }
                }
            }
        }

        //
        // 点要素
        //
        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            String fileName = dm.getFileName();
            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            // 点型要素リストの取得
            ArrayList listPoint = dm.getPointList();
            // 点型要素データ数
            int numPoint = listPoint.size();
            // 点型要素
            Object[] objPoint = listPoint.toArray();

            int elementCountError = 0; // 図郭外の点数

            for (int idx = 0; idx < numPoint; idx++) {
                // Point elements have one coordinate each, so at most one entry per element.
                DMPoint pointE5 = (DMPoint) objPoint[idx];
                if (selectedPart0[pointE5.getClassCode()]) {
                    // 要素共通情報
                    double dX = pointE5.getCoordX();
                    double dY = pointE5.getCoordY();
                    double dZ = pointE5.getCoordZ();

                    // The same 1e-05 tolerance is used for every element kind in this method.
                    if (rectSheet.isOutside(dX, dY, 1e-05)) {
                        // 図郭外、報告用連番をカウント
                        boolean hide = AppOpt.hide(elementCountError++);

                        // 座標値の整形
                        StringBuffer sb = new StringBuffer(
                            fileName + " : 点要素(E5)の座標("
                            + Fmt.fmtX(dY, hide) + ", " + Fmt.fmtX(dX, hide));
                        if (pointE5.is3D()) {
                            sb.append(", " + Fmt.fmtZ(dZ, hide));
                        }
                        sb.append(") が図郭外 " + DMInfo.getMessage(pointE5, false)); // 要素情報

                        // リストへ報告
                        checked1.addInfo(elementCountError, sb.toString(), (hide ? null : pointE5), 
                            (hide ? null : new Point3d(dX, dY, dZ)), pointE5.getFileName());
                    }
                }
            }
        }

        //
        // 方向要素
        //
        boolean isTrim = dmSheetCheckDialog.isTrimDirection();
        // Read once per run; when on, direction points outside the sheet are moved onto the sheet
        // edge as well as reported.
        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            String fileName = dm.getFileName();
            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            // 方向要素リストの取得
            ArrayList listDirection = dm.getDirectionList();
            // 方向要素データ数
            int numDirection = listDirection.size();
            // 方向要素
            Object[] objDirection = listDirection.toArray();

            int elementCountError = 0; // 図郭外の点数
            // Trim fixes get their own counter because they go to confirm rather than checked1.
            int elementCountFix   = 0; // 方向要素修正回数

            // 方向要素をしらべる
            for (int idx = 0; idx < numDirection; idx++) {
                DMDirection direction = (DMDirection) objDirection[idx];
                if (selectedPart0[direction.getClassCode()]) {
                    // 要素共通情報
                    double dX = direction.getCoordX();
                    double dY = direction.getCoordY();
                    double dZ = direction.getCoordZ();
                    // A direction element whose base point is outside is reported once, and its
                    // direction points are not examined.
                    if (rectSheet.isOutside(dX, dY, 1e-05)) {
                        // 起点が図郭外、報告用連番をカウント
                        boolean hide = AppOpt.hide(elementCountError++);

                        // 座標値の整形
                        StringBuffer sb = new StringBuffer(
                            fileName + " : 方向要素(E6)の座標("
                            + Fmt.fmtX(dY, hide) + ", " + Fmt.fmtX(dX, hide));
                        if (direction.is3D()) {
                            sb.append(", " + Fmt.fmtZ(dZ, hide));
                        }
                        sb.append(") が図郭外 " + DMInfo.getMessage(direction, false)); // 要素情報

                        // リストへ報告
                        checked1.addInfo(elementCountError, sb.toString(), (hide ? null : direction), 
                            (hide ? null : new Point3d(dX, dY, dZ)), direction.getFileName());
                    } else {
                        // 起点が図郭内
                        double[] dXArray = direction.getDataX();
                        double[] dYArray = direction.getDataY();
                        double[] dZArray = direction.getDataZ();

                        // The data arrays hold pairs: an even index is a base point and the
                        // following odd index its direction point; idxBase starts at 0 and steps
                        // by 2 with idxData, so for length 4 the pairs visited are (0,1) and
                        // (2,3).
                        int dataNumDirection = dXArray.length;
                        int idxBase = 0;
                        for (int idxData = 1; idxData < dataNumDirection; idxData += 2) {
                            // 方向を示す点毎の処理
                            if (rectSheet.isOutside(dXArray[idxData], dYArray[idxData], 1e-05)) {
                                // Trimming happens only for direction points found outside, and
                                // the outside report below is still added whether or not a trim
                                // was made.
                                if (isTrim) {
                                    // 方向を示す点を図郭線との交点(丸め済み)に置き換える
                                    Point3d pt3 = new Point3d();
                                    // The intersection is sought along the segment from the base
                                    // point to the direction point, so the result lies between
                                    // them on the sheet edge.
                                    if (rectSheet.getIntersection(dXArray[idxBase], dYArray[idxBase], 
                                        dXArray[idxData], dYArray[idxData], pt3)) {
                                        // Rounding to the data set's decimal place keeps the new
                                        // coordinate at the precision stored in the file.
                                        double decimalPlace = dm.getDecimalPlace();
                                        double roundX = Geom1d.roundDecimal(pt3.x, decimalPlace);
                                        double roundY = Geom1d.roundDecimal(pt3.y, decimalPlace);
                                        // 長さの計算
                                        double length = roundX - dXArray[idxBase];
                                        double width = roundY - dYArray[idxBase];
                                        // A rounded intersection that falls onto the base point
                                        // would leave a zero-length direction, so no change is
                                        // made then; for example base (10.0, 0.0) with rounded
                                        // intersection (10.0, 0.0) gives 0 and is skipped.
                                        if (length * length + width * width > 0.0) {
                                            // ステートを保存
                                            direction.storeState(blGeoStateEdit.getPreState());
                                            // The prior state is stored before setDataXY so that
                                            // undoing the block restores the original direction
                                            // point.
                                            direction.setDataXY(idxData, roundX, roundY);
                                            // 方向要素修正の報告
                                            boolean hide = AppOpt.hide(elementCountFix++);
                                            StringBuffer sb = new StringBuffer(
                                                fileName + " : 方向要素(E6)の方向を示す点を図郭線で止める(" 
                                                + Fmt.fmtX(roundY, hide) + ", " + Fmt.fmtX(roundX, hide));
                                            if (direction.is3D()) {
                                                sb.append(", " + Fmt.fmtZ(dZArray[idxData], hide));
                                            }
                                            // 要素情報
                                            sb.append(DMInfo.getMessage(direction, false));

                                            // リストへ報告
                                            confirm.addInfo(elementCountFix, sb.toString(), 
                                                (hide ? null : direction),
                                                (hide ? null : new Point3d(roundX, roundY, dZArray[idxData])),
                                                direction.getFileName());
                                        }                                           
                                    }
                                }
                                // 方向を示す点が図郭外、報告用連番をカウント
                                boolean hide = AppOpt.hide(elementCountError++);

                                // 座標値の整形
                                StringBuffer sb = new StringBuffer(
                                    fileName + " : 方向要素(E6)の方向を示す点(" 
                                    + Fmt.fmtX(dYArray[idxData], hide) + ", " + Fmt.fmtX(dXArray[idxData], hide));
                                if (direction.is3D()) {
                                    sb.append(", " + Fmt.fmtZ(dZArray[idxData], hide));
                                }
                                sb.append(") が図郭外 " + DMInfo.getMessage(direction, false)); // 要素情報

                                // リストへ報告
                                checked1.addInfo(elementCountError, sb.toString(), (hide ? null : direction), 
                                    (hide ? null : new Point3d(dXArray[idxData], dYArray[idxData], dZArray[idxData])), direction.getFileName());
                            }
                            // Keeps idxBase one behind idxData for the next pair.
                            idxBase += 2;
                        }
                    }
                }
            }
        }

        //
        // 円・円弧要素
        //
        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            String fileName = dm.getFileName();
            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            // 円・円弧要素リストの取得
            ArrayList listArc = dm.getArcList();
            // 円・円弧要素データ数
            int numArc = listArc.size();
            // 円・円弧要素
            Object[] objArc = listArc.toArray();

            int elementCountError = 0; // 図郭外の点数

            // 円・円弧要素をしらべる
            for (int idx = 0; idx < numArc; idx++) {
                // For circles the centre is tested first; arcs skip this test and only their
                // construction points are checked.
                DMArc arc = (DMArc) objArc[idx];
                if (selectedPart0[arc.getClassCode()]) {
                    double dX = arc.getCoordX(); // 中心
                    double dY = arc.getCoordY();
                    double dZ = arc.getCoordZ();
                    // isCircle and isArc decide the wording: a circle reports both its centre and
                    // its points as E3.
                    if (arc.isCircle() && rectSheet.isOutside(dX, dY, 1e-05)) {
                        // 円の中心が図郭外、報告用連番をカウント
                        boolean hide = AppOpt.hide(elementCountError++);

                        // 座標値の整形
                        StringBuffer sb = new StringBuffer(
                            fileName + " : 円(E3)の中心(" 
                            + Fmt.fmtX(dY, hide) + ", " + Fmt.fmtX(dX, hide));
                        if (arc.is3D()) {
                            sb.append(", " + Fmt.fmtZ(dZ, hide));
                        }
                        sb.append(") が図郭外 " + DMInfo.getMessage(arc, false)); // 要素情報

                        // リストへ報告
                        checked1.addInfo(elementCountError, sb.toString(), (hide ? null : arc), 
                            (hide ? null : new Point3d(dX, dY, dZ)), arc.getFileName());
                    }
                    // 構成点
                    double[] dXArray = arc.getPointX();
                    double[] dYArray = arc.getPointY();
                    
                    // Exactly three construction points are read, so getPointX and getPointY must
                    // hold at least three values; their Z is taken from the centre's Z.
                    for (int idxPoint = 0; idxPoint < 3; idxPoint++) {
                        if (rectSheet.isOutside(dXArray[idxPoint], dYArray[idxPoint], 1e-05)) {
                            // 構成点が図郭外、報告用連番をカウント
                            boolean hide = AppOpt.hide(elementCountError++);

                            // 座標値の整形
                            StringBuffer sb = new StringBuffer(
                                fileName + " : " + (arc.isArc() ? "円弧(E4)" : "円(E3)") + "の" + (idxPoint + 1) + "点目(" 
                                + Fmt.fmtX(dYArray[idxPoint], hide) + ", " + Fmt.fmtX(dXArray[idxPoint], hide));
                            // Unlike the other kinds, construction point messages never include Z.
                            sb.append(") が図郭外 " + DMInfo.getMessage(arc, false)); // 要素情報

                            // リストへ登録
                            checked1.addInfo(elementCountError, sb.toString(), (hide ? null : arc), 
                                (hide ? null : new Point3d(dXArray[idxPoint], dYArray[idxPoint], dZ)), arc.getFileName());
                        }
                    }
                }
            }
        }

        //
        // 注記要素
        //
        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            String fileName = dm.getFileName();
            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            // 注記の取得
            Object[] objAnnotation = dm.getAnnotationArray();
            // A data set with no annotation array is skipped for this kind only.
            if (objAnnotation != null) {
                // 注記要素データ数
                int numAnnotation = objAnnotation.length;

                int elementCountError = 0; // 図郭外の点数

                // 注記要素をしらべる
                for (int idx = 0; idx < numAnnotation; idx++) {
                    DMAnnotation annotation = (DMAnnotation) objAnnotation[idx];
                    if (selectedPart0[annotation.getClassCode()]) {
                        // 要素共通情報
                        double dX = annotation.getCoordX();
                        double dY = annotation.getCoordY();
                        double dZ = annotation.getCoordZ();

                        if (rectSheet.isOutside(dX, dY, 1e-05)) {
                            // 図郭外、報告用連番をカウント
                            boolean hide = AppOpt.hide(elementCountError++);

                            // 座標値の整形
                            StringBuffer sb = new StringBuffer(
                                fileName + " : 注記(E7)の座標(" 
                                + Fmt.fmtX(dY, hide) + ", " + Fmt.fmtX(dX, hide));
                            if (annotation.is3D()) {
                                sb.append(", " + Fmt.fmtZ(dZ, hide));
                            }
                            sb.append(") が図郭外 " + DMInfo.getMessage(annotation, false)); // 要素情報

                            // リストへ登録
                            checked1.addInfo(elementCountError, sb.toString(), (hide ? null : annotation), 
                                (hide ? null : new Point3d(dX, dY, dZ)), annotation.getFileName());
                        }
                    }
                }
            }

        }
    }

    /**
     * 隣接図郭間の接合チェック
     *
     * @param do3D 三次元確認指定true/二次元確認指定false
     * @param selectedPart0 チェック対象の要素主分類
     * @param checked エラーを報告するチェックリスト
     * @param reportable レポート
     */
    private void checkNextMatchDm(boolean do3D, boolean[] selectedPart0, CheckInfo checked, Reportable reportable) {
        // 図郭リスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        int numFile = list.size();
        // Matching needs at least two sheets; with fewer nothing is reported, not even the
        // per-pair summary.
        if (numFile < 2) {
            return; // 図郭数不足
        }

        DMMediator dmMediator;
        DMData dm1;
        Rect2d rectSheet1;

        // 図郭の組み合わせでループ
        for (int idx = 0; idx < numFile; idx++) {
            dmMediator = (DMMediator) list.get(idx);
            dm1 = dmMediator.getDmData();
            rectSheet1 = dm1.getSheetRect();
            // Starting idx2 at idx + 1 visits each unordered pair once, so each shared edge is
            // checked once from the side of the sheet listed first.
            for (int idx2 = idx + 1; idx2 < numFile; idx2++) {
                dmMediator = (DMMediator) list.get(idx2);
                DMData dm2 = dmMediator.getDmData();
                // Sheets count as neighbours only when an edge coordinate is exactly equal and the
                // extents along that edge are exactly equal: sheet1 (0,0)-(1000,750) and sheet2
                // (0,750)-(1000,1500) satisfy maxY == minY and equal X ranges, giving position 2.
                // Only the first edge relation that holds is tested further, and diagonal
                // neighbours are never paired.
                Rect2d rectSheet2 = dm2.getSheetRect();
                // 4方向(北、東、南、西)のみチェック
                if (rectSheet1.maxY == rectSheet2.minY) {
                    // dm1 の北辺と dm2 の南辺周辺をチェックする
                    if (rectSheet1.minX == rectSheet2.minX && rectSheet1.maxX == rectSheet2.maxX) {
                        // 接合の図郭
                        checkNextMatchDmPair(do3D, selectedPart0, dm1, dm2, 2, checked, reportable);
                    }
                } else if (rectSheet1.maxX == rectSheet2.minX) {
                    // dm1 の東辺と dm2 の西辺周辺をチェックする
                    if (rectSheet1.minY == rectSheet2.minY && rectSheet1.maxY == rectSheet2.maxY) {
                        // 接合の図郭
                        checkNextMatchDmPair(do3D, selectedPart0, dm1, dm2, 4, checked, reportable);
                    }
                } else if (rectSheet1.minY == rectSheet2.maxY) {
                    // dm1 の南辺と dm2 の北辺周辺をチェックする
                    if (rectSheet1.minX == rectSheet2.minX && rectSheet1.maxX == rectSheet2.maxX) {
                        // 接合の図郭
                        checkNextMatchDmPair(do3D, selectedPart0, dm1, dm2, 6, checked, reportable);
                    }
                } else if (rectSheet1.minX == rectSheet2.maxX) {
                    // dm1 の西辺と dm2 の東辺周辺をチェックする
                    if (rectSheet1.minY == rectSheet2.minY && rectSheet1.maxY == rectSheet2.maxY) {
                        // 接合の図郭
                        checkNextMatchDmPair(do3D, selectedPart0, dm1, dm2, 8, checked, reportable);
                    }
                }
            }
        }
    }

    /**
     * 2枚図郭の接合辺のチェック
     *
     * @param do3D 三次元確認指定true/二次元確認指定false
     * @param selectedPart0 チェック対象の要素主分類
     * @param dm1 DMデータ
     * @param dm2 DMデータ
     * @param position 図郭dm1の辺{北:2, 東:4, 南:6, 西:8}
     *           dm2は対向の辺をチェック
     * @param checked エラーを報告するチェックリスト
     * @param reportable レポート
     */
    private void checkNextMatchDmPair(boolean do3D, boolean[] selectedPart0, DMData dm1, DMData dm2, 
        int position, CheckInfo checked, Reportable reportable) {

        // 座標のみで一致を判定する指定
        boolean isOnly2 = dmSheetCheckDialog.isOnlyCoord();
        // 隠示別の違いを許容する指定
        boolean isTypeAll = dmSheetCheckDialog.isAllowHidden();
        // 図形区分11と12を一致とみなす指定
        boolean isProjection = dmSheetCheckDialog.isAllowProjection();
        // ネットワーク端点のみ報告する指定
        boolean isConnect = dmSheetCheckDialog.isIgnoreConnect();
        // 図形区分99を無視する指定
        boolean isFigure99 = dmSheetCheckDialog.isIgnoreFigure99();

        // 図郭辺の方向(度)
        int angle1, angle2;
        // Edge directions in degrees: north 90, east 0, south 270, west 180; dm2 always receives
        // the opposite edge, so position 4 checks dm1's east edge against dm2's west edge. Any
        // other position is logged and the method returns without reporting.
        switch (position) {
        case 2: // 北
            angle1 = 90; angle2 = 270;
            break;
        case 4: // 東
            angle1 = 0; angle2 = 180;
            break;
        case 6: // 南
            angle1 = 270; angle2 = 90;
            break;
        case 8: // 西
            angle1 = 180; angle2 = 0;
            break;
        default:
            ErrorLog.println("DMSheetCheckAction::checkNextMatchDm1 position=" + position);
            return;
        }

        // ファイル名
        String sheet1 = dm1.getFileName();
        String sheet2 = dm2.getFileName();

        // point
        ArrayList point1 = new ArrayList(100);
        ArrayList point2 = new ArrayList(100);
        // polyline
        ArrayList polyline1 = new ArrayList(100);
        ArrayList polyline2 = new ArrayList(100);

        // 図郭線上の点を得る
        dm1.getOnSheetPoint(angle1, selectedPart0, point1, polyline1);
        dm2.getOnSheetPoint(angle2, selectedPart0, point2, polyline2);

        // 点列
        int numPoint1 = point1.size();  // element 1 point
        int numPoint2 = point2.size();  // element 2 point
        Object[] element1 = point1.toArray();   // element 1
        Object[] element2 = point2.toArray();   // element 2

        // ネットワークの作成
        NetWork[] netWork1 = (!isConnect ? null : createNetWork(polyline1, dm1));
        NetWork[] netWork2 = (!isConnect ? null : createNetWork(polyline2, dm2));

        // Exactly one matching partner is the only accepted result; 0 means the line stops at the
        // edge and 2 or more means it is ambiguous.
        int outMatch;   // 同一点の組み合わせ要素数、1以外はエラー
        int resultNumber = 0; // 報告の連番
        // dm1 側の点を dm2 側の点と照合する
        for (int idx1 = 0; idx1 < numPoint1; idx1++) {

            // Reset for every dm1 point, since each point is judged on its own.
            outMatch = 0; // 同一点カウント

            // 現在の注目点
            Point3d point1a = (Point3d) element1[idx1];
            // 点列要素
            DMPolyline poly1a = (DMPolyline) polyline1.get(idx1);

            // Figure kind 99 lines are skipped on this side before any comparison when the option
            // is on.
            if (isFigure99 && poly1a.getFigureKind() == 99) {
                // 図形区分99は対象外
                continue;
            }
            // 接合する図郭内の点と比較する
            for (int idx2 = 0; idx2 < numPoint2; idx2++) {
                Point3d point2a = (Point3d) element2[idx2];
                boolean same = false;
                // The 3D test adds an elevation comparison to the 2D coordinate test, so points
                // with equal XY but different Z count as unmatched only in the 3D pass.
                if (do3D) {
                    // 三次元一致チェック
                    same = (Geom2d.isSame(point1a.x, point1a.y, point2a.x, point2a.y) && Geom3d.isSameZ(point1a.z, point2a.z));
                } else {
                    // 二次元一致チェック
                    same = Geom2d.isSame(point1a.x, point1a.y, point2a.x, point2a.y);
                }
                // With coordinate-only matching any coincident point counts; otherwise the partner
                // must have the same class code and figure kind, or figure kinds 11 and 12 in
                // either order when that option is on, and the same hidden kind unless differences
                // there are allowed.
                if (same) {
                    // 同一点発見
                    if (isOnly2) {
                        // 座標のみで判定
                        outMatch++;     // 同一点の組み合わせ要素数
                    } else {
                        // 識別情報の確認
                        DMPolyline poly2a = (DMPolyline) polyline2.get(idx2);

                        // 分類コード
                        int classCode1 = poly1a.getClassCode();
                        int classCode2 = poly2a.getClassCode();
                        // 隠示別
                        int hiddenKind1 = poly1a.getHiddenKind();
                        int hiddenKind2 = poly2a.getHiddenKind();
                        // 図形区分
                        int figureKind1 = poly1a.getFigureKind();
                        int figureKind2 = poly2a.getFigureKind();
                        // Example: class 2101 figure 11 against class 2101 figure 12 with hidden
                        // kinds equal counts as a match only when the 11/12 option is on.
                        if (isTypeAll || (hiddenKind1 == hiddenKind2)) {
                            if ((classCode1 == classCode2) && (figureKind1 == figureKind2)) {
                                // 分類コード、図形区分一致
                                outMatch++;
                            } else if (isProjection
                                && (classCode1 == classCode2)
                                && ((figureKind1 == 11 && figureKind2 == 12) || (figureKind1 == 12 && figureKind2 == 11))) {
                                // 図形区分11と12を一致とみなす
                                outMatch++;
                            }
                        }
                    }
                }
            }
            // Example: a dm1 point with partners of different class codes only gets outMatch 0 and
            // is reported as cut; two qualifying partners give outMatch 2.
            if (outMatch != 1) {
                // 同一点の組み合わせ要素数が 1 以外をエラーとする
                int classCode1 = poly1a.getClassCode();
                // ネットワーク端点のみ指定
                if (netWork1 != null && netWork1[classCode1] != null
                    && !netWork1[classCode1].isOnTerminalPoint(point1a.x, point1a.y)) {
                    // With networks built, an unmatched point that is not a terminal of its own
                    // class's network is not reported; a class with no network is still reported.
                    continue; // 報告対象外
                }
                int figureKind1 = poly1a.getFigureKind();

                // The counter is post-incremented, so AppOpt.hide sees the count before this entry
                // and addInfo receives the count after it; the first entry calls hide(0) and is
                // numbered 1. When hide is true the formatters get the flag and the entry carries
                // no element or point.
                boolean hide = AppOpt.hide(resultNumber++);

                // 理由修飾語
                StringBuffer sb = new StringBuffer();
                sb.append(" " + sheet1 + " : ");
                sb.append(DMInfo.getMessage(poly1a, false));
                // The side word names dm1's edge; the second pass below uses the opposite word for
                // dm2.
                switch (position) {
                case 2: // 北
                    sb.append("の北");
                    break;
                case 4: // 東
                    sb.append("の東");
                    break;
                case 6: // 南
                    sb.append("の南");
                    break;
                case 8: // 西
                    sb.append("の西");
                    break;
                }
                // outMatch 0 yields "cut" and any other count is printed in the message.
                if (outMatch == 0) {
                    sb.append("側が切れています");
                } else {
                    sb.append("側の接続相手が" + outMatch + "個です");
                }

                // 次元
                if (do3D) {
                    sb.append("(XYZ)");
                } else {
                    sb.append("(XY)");
                }

                // In the 3D pass Z is printed only when it exceeds -999.0; otherwise only Y and X
                // appear.
                if (do3D && point1a.z > -999.0) {
                    sb.append(" (" + Fmt.fmtX(point1a.y, hide) + ", " + Fmt.fmtX(point1a.x, hide) + ", " + Fmt.fmtZ(point1a.z, hide) + ") ");
                } else {
                    sb.append(" (" + Fmt.fmtX(point1a.y, hide) + ", " + Fmt.fmtX(point1a.x, hide) + ") ");
                }

                // リストへ報告
                checked.addInfo(resultNumber, sb.toString(), (hide ? null : poly1a), 
                    (hide ? null : point1a), poly1a.getFileName());
            }
        }

        // The second pass repeats the test from dm2's side with its own numbering, so a mismatch
        // seen from both sides yields two entries, one per sheet.
        resultNumber = 0; // dm2 側の報告の連番
        for (int idx2 = 0; idx2 < numPoint2; idx2++) {
            outMatch = 0; // 同一点カウント

            // 現在の注目点
            Point3d point2a = (Point3d) element2[idx2];
            // 点列要素
            DMPolyline poly2a = (DMPolyline) polyline2.get(idx2);

            if (isFigure99 && poly2a.getFigureKind() == 99) {
                // 図形区分99は対象外
                continue;
            }
            // 接合する図郭内の点と比較する
            for (int idx1 = 0; idx1 < numPoint1; idx1++) {
                Point3d point1a = (Point3d) element1[idx1];

                boolean same = false;
                if (do3D) {
                    // 三次元一致チェック
                    same = (Geom2d.isSame(point2a.x, point2a.y, point1a.x, point1a.y) && Geom3d.isSameZ(point2a.z, point1a.z));
                } else {
                    // 二次元一致チェック
                    same = Geom2d.isSame(point2a.x, point2a.y, point1a.x, point1a.y);
                }
                if (same) {
                    // 同一点発見
                    if (isOnly2) {
                        // 座標のみで判定
                        outMatch++;     // 同一点の組み合わせ要素数
                    } else {
                        // 識別情報の確認
                        DMPolyline poly1a = (DMPolyline) polyline1.get(idx1);

                        // 分類コード
                        int classCode1 = poly1a.getClassCode();
                        int classCode2 = poly2a.getClassCode();
                        // 隠示別
                        int hiddenKind1 = poly1a.getHiddenKind();
                        int hiddenKind2 = poly2a.getHiddenKind();
                        // 図形区分
                        int figureKind1 = poly1a.getFigureKind();
                        int figureKind2 = poly2a.getFigureKind();
                        if (isTypeAll || (hiddenKind2 == hiddenKind1)) {
                            if ((classCode2 == classCode1) && (figureKind2 == figureKind1)) {
                                // 分類コード、図形区分一致
                                outMatch++;
                            } else if (isProjection
                                && (classCode1 == classCode2)
                                && ((figureKind1 == 11 && figureKind2 == 12) || (figureKind1 == 12 && figureKind2 == 11))) {
                                // 図形区分11と12を一致とみなす
                                outMatch++;
                            }
                        }
                    }
                }
            }
            if (outMatch != 1) {
                // 同一点の組み合わせ要素数が 1 以外をエラーとする
                int classCode2 = poly2a.getClassCode();
                // ネットワーク端点のみ指定
                if (netWork2 != null && netWork2[classCode2] != null
                    && !netWork2[classCode2].isOnTerminalPoint(point2a.x, point2a.y)) {
                    continue; // 報告対象外
                }
                int figureKind2 = poly2a.getFigureKind();

                boolean hide = AppOpt.hide(resultNumber++);

                // 理由修飾語
                StringBuffer sb = new StringBuffer();
                sb.append(" " + sheet2 + " : ");
                sb.append(DMInfo.getMessage(poly2a, false));
                switch (position) {
                case 2: // 北
                    sb.append("の南");
                    break;
                case 4: // 東
                    sb.append("の西");
                    break;
                case 6: // 南
                    sb.append("の北");
                    break;
                case 8: // 西
                    sb.append("の東");
                    break;
                }
                if (outMatch == 0) {
                    sb.append("側が切れています");
                } else {
                    sb.append("側の接続相手が" + outMatch + "個です");
                }

                // 次元
                if (do3D) {
                    sb.append("(XYZ)");
                } else {
                    sb.append("(XY)");
                }

                if (point2a.z > -999.0) {
                    sb.append(" (" + Fmt.fmtX(point2a.y, hide) + ", " + Fmt.fmtX(point2a.x, hide) + ", " + Fmt.fmtZ(point2a.z, hide) + ") ");
                } else {
                    sb.append(" (" + Fmt.fmtX(point2a.y, hide) + ", " + Fmt.fmtX(point2a.x, hide) + ") ");
                }

                // リストへ報告
                checked.addInfo(resultNumber, sb.toString(), (hide ? null : poly2a), 
                    (hide ? null : point2a), poly2a.getFileName());
            }
        }
        // 報告
        String s = dm1.getFileName();
        // One summary line per checked pair is written to the report whether or not errors were
        // found, naming dm1's edge and dm2's opposite edge.
        switch (position) {
        case 2: // 北
            s += "の北側と";
            break;
        case 4: // 東
            s += "の東側と";
            break;
        case 6: // 南
            s += "の南側と";
            break;
        case 8: // 西
            s += "の西側と";
            break;
        }
        s += dm2.getFileName();
        switch (position) {
        case 2: // 北
            s += "の南側の図郭間の接合をチェックしました";
            break;
        case 4: // 東
            s += "の西側の図郭間の接合をチェックしました";
            break;
        case 6: // 南
            s += "の北側の図郭間の接合をチェックしました";
            break;
        case 8: // 西
            s += "の東側の図郭間の接合をチェックしました";
            break;
        }
        reportable.report(Reportable.REPORT, s);
    }

    /**
     * 要素分類別のネットワークの作成
     * @param listPolyline 点列要素のリスト
     * @param dm DMデータ
     * @return 要素分類別のネットワーク、リストが空なら null
     */
    private NetWork[] createNetWork(ArrayList listPolyline, DMData dm) {
        // An empty list gives null, which the caller treats the same as "networks off" for that
        // sheet.
        if (listPolyline.size() == 0) {
            return null;
        }

        // 図郭領域
        Rect2d rectSheet = dm.getSheetRect();

        // 点列要素配列
        Object[] elements = listPolyline.toArray();

        // 分類コード毎のネットワーク
        NetWork[] netWork = new NetWork[10000];

        // ネットワークの登録処理
        for (int idx = 0; idx < elements.length; idx++) {
            DMPolyline polyline = (DMPolyline) elements[idx];
            // 分類コード
            int classCode = polyline.getClassCode();
            // One NetWork is created per class code on first sight, sized from the sheet rectangle
            // and three times the polyline count, with POINT_PER_TILE as its tiling parameter.
            if (netWork[classCode] == null) {
                // ネットワークの作成
                netWork[classCode] = new NetWork(rectSheet, elements.length * 3, POINT_PER_TILE);
            }

            // 座標配列の取得
            double[] vecX = polyline.getX();
            // The full coordinate arrays are added, so terminal tests see the whole polyline, not
            // just its edge vertex.
            double[] vecY = polyline.getY();
            double[] vecZ = polyline.getZ();
            // ネットワークへの登録
            netWork[classCode].addLink(polyline.getCount(), vecX, vecY, vecZ, polyline);
        }
        // Entries for class codes absent from the list stay null.
        return netWork;
    }

    /**
     * 図郭線上に載っている線のチェック
     * 点列型要素の線分が図郭線に沿っているものを報告する。
     * @param selectedPart0 チェック対象の要素主分類
     * @param checked エラーを報告するチェックリスト
     */
    private void checkOnSheetDm(boolean[] selectedPart0, CheckInfo checked) {
        // 変換要素全体のリスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        int numFile = list.size();

        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            String fileName = dm.getFileName();
            // The edge coordinates are compared with exact equality below, so a segment off the
            // edge by any amount is not reported.
            double dx1 = rectSheet.minX;
            double dx2 = rectSheet.maxX;
            double dy1 = rectSheet.minY;
            double dy2 = rectSheet.maxY;

            // 点列型要素リストの取得
            ArrayList listPolyline = dm.getPolylineList();
            // 点列型要素データ数
            int numPolyline = listPolyline.size();
            // 点列型要素
            Object[] objPolyline = listPolyline.toArray();

            int elementCountError = 0; // 図郭線上の線分数

            for (int idx = 0; idx < numPolyline; idx++) {
                DMPolyline polyline = (DMPolyline) objPolyline[idx];
                if (selectedPart0[polyline.getClassCode()]) {
                    // 要素共通情報
                    int pointNum = polyline.getCount();
                    double[] vecX = polyline.getX();
                    double[] vecY = polyline.getY();
                    double[] vecZ = polyline.getZ();
                    int idxBase = 0;
                    // Each consecutive pair of vertices forms a segment, with idxBase trailing
                    // idxPoint by one.
                    for (int idxPoint = 1; idxPoint < pointNum; idxPoint++) {
                        // 線分が図郭線上に載っているか
                        if ((vecX[idxBase] == dx1 && vecX[idxPoint] == dx1 && vecY[idxBase] != vecY[idxPoint])
                            || (vecX[idxBase] == dx2 && vecX[idxPoint] == dx2 && vecY[idxBase] != vecY[idxPoint])
                            || (vecY[idxBase] == dy1 && vecY[idxPoint] == dy1 && vecX[idxBase] != vecX[idxPoint])
                            || (vecY[idxBase] == dy2 && vecY[idxPoint] == dy2 && vecX[idxBase] != vecX[idxPoint])) {
                            // 報告用連番をカウント
                            boolean hide = AppOpt.hide(elementCountError++);

                            StringBuffer sb = new StringBuffer(fileName + " : 図郭上の載っている線");
                            sb.append("(" + Fmt.fmtX(vecY[idxBase], hide) + ", " + Fmt.fmtX(vecX[idxBase], hide));
                            if (polyline.is3D()) {
                                sb.append(", " + Fmt.fmtZ(vecZ[idxBase], hide));
                            }
                            sb.append(")-(" + Fmt.fmtX(vecY[idxPoint], hide) + ", " + Fmt.fmtX(vecX[idxPoint], hide));
                            if (polyline.is3D()) {
                                sb.append(", " + Fmt.fmtZ(vecZ[idxPoint], hide));
                            }
                            sb.append(") " + DMInfo.getMessage(polyline, false)); // 要素情報

                            // リストへ登録
                            checked.addInfo(elementCountError, sb.toString(), (hide ? null : polyline), 
                                (hide ? null : new Point3d((vecX[idxBase] + vecX[idxPoint]) / 2, (vecY[idxBase] + vecY[idxPoint]) / 2, (vecZ[idxBase] + vecZ[idxPoint]) / 2)), 
                                polyline.getFileName());
                        }
                        // Advancing idxBase keeps it one behind idxPoint. A segment counts when
                        // both ends share x equal to minX or maxX with different y, or y equal to
                        // minY or maxY with different x; with minX 0, segment (0,100)-(0,300) is
                        // reported at midpoint (0,200), while a zero-length segment is not.
                        idxBase++;
                    }
                }
            }
        }
    }

    /**
     * 隣接図郭間の点列の方向チェック
     *
     * @param selectedPart0 チェック対象の要素主分類
     * @param checked エラーを報告するチェックリスト
     * @param reportable レポート
     */
    private void checkNextDirectionDm(boolean[] selectedPart0, CheckInfo checked, Reportable reportable) {
        // 図郭リスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        int numFile = list.size();
        // Fewer than two sheets means no shared edge, so nothing is reported.
        if (numFile < 2) {
            return; // 図郭数不足
        }

        DMMediator dmMediator;
        DMData dm1;
        Rect2d rectSheet1;

        // 図郭の組み合わせでループ
        for (int idx = 0; idx < numFile; idx++) {
            dmMediator = (DMMediator) list.get(idx);
            dm1 = dmMediator.getDmData();
            rectSheet1 = dm1.getSheetRect();
            // Pairing and adjacency rules are the same as in checkNextMatchDm: each unordered pair
            // once, equal shared edge coordinate and equal extents along it.
            for (int idx2 = idx + 1; idx2 < numFile; idx2++) {
                dmMediator = (DMMediator) list.get(idx2);
                DMData dm2 = dmMediator.getDmData();
                Rect2d rectSheet2 = dm2.getSheetRect();
                // 4方向(北、東、南、西)のみチェック
                if (rectSheet1.maxY == rectSheet2.minY) {
                    // dm1 の北辺と dm2 の南辺周辺をチェックする
                    if (rectSheet1.minX == rectSheet2.minX && rectSheet1.maxX == rectSheet2.maxX) {
                        // 接合の図郭
                        checkNextDirectionDm(selectedPart0, dm1, dm2, 2, checked, reportable);
                    }
                } else if (rectSheet1.maxX == rectSheet2.minX) {
                    // dm1 の東辺と dm2 の西辺周辺をチェックする
                    if (rectSheet1.minY == rectSheet2.minY && rectSheet1.maxY == rectSheet2.maxY) {
                        // 接合の図郭
                        checkNextDirectionDm(selectedPart0, dm1, dm2, 4, checked, reportable);
                    }
                } else if (rectSheet1.minY == rectSheet2.maxY) {
                    // dm1 の南辺と dm2 の北辺周辺をチェックする
                    if (rectSheet1.minX == rectSheet2.minX && rectSheet1.maxX == rectSheet2.maxX) {
                        // 接合の図郭
                        checkNextDirectionDm(selectedPart0, dm1, dm2, 6, checked, reportable);
                    }
                } else if (rectSheet1.minX == rectSheet2.maxX) {
                    // dm1 の西辺と dm2 の東辺周辺をチェックする
                    if (rectSheet1.minY == rectSheet2.minY && rectSheet1.maxY == rectSheet2.maxY) {
                        // 接合の図郭
                        checkNextDirectionDm(selectedPart0, dm1, dm2, 8, checked, reportable);
                    }
                }
            }
        }
    }

    /**
     * 2枚図郭の接合辺で、点列の方向をチェックする。
     * 始点同士または終点同士で接している同種の点列を報告する。
     * @param selectedPart0 チェック対象の要素主分類
     * @param dm1 DMデータ
     * @param dm2 DMデータ
     * @param position 図郭dm1の辺{北:2, 東:4, 南:6, 西:8}
     *           dm2は対向の辺をチェック
     * @param checked エラーを報告するチェックリスト
     * @param reportable レポート
     */
    private void checkNextDirectionDm(boolean[] selectedPart0, DMData dm1, DMData dm2, int position,
            CheckInfo checked, Reportable reportable) {

        // These Chk.wrt calls trace the sheets and edge being compared.
        Chk.wrt("DMSheetCheckAction::checkNextDirectionDm curr=" + dm1.getFileName());
        Chk.wrt("DMSheetCheckAction::checkNextDirectionDm next=" + dm2.getFileName());
        Chk.wrt("DMSheetCheckAction::checkNextDirectionDm position=" + position);

        // 図郭辺の方向(度)
        int angle1, angle2;
        // Same edge-to-angle mapping as the matching check: dm1 gets angle1, dm2 the opposite
        // edge.
        switch (position) {
        case 2: // 北
            angle1 = 90; angle2 = 270;
            break;
        case 4: // 東
            angle1 = 0; angle2 = 180;
            break;
        case 6: // 南
            angle1 = 270; angle2 = 90;
            break;
        case 8: // 西
            angle1 = 180; angle2 = 0;
            break;
        default:
            ErrorLog.println("DMSheetCheckAction::checkNextDirectionDm position=" + position);
            return;
        }

        // ファイル名
        String sheet1 = dm1.getFileName();
        String sheet2 = dm2.getFileName();

        // point
        ArrayList point1 = new ArrayList(100);
        ArrayList point2 = new ArrayList(100);
        // polyline
        ArrayList polyline1 = new ArrayList(100);
        ArrayList polyline2 = new ArrayList(100);

        // 図郭線上の点を得る
        dm1.getOnSheetPoint(angle1, selectedPart0, point1, polyline1);
        // The two lists are parallel as in the matching check: point i belongs to polyline i.
        dm2.getOnSheetPoint(angle2, selectedPart0, point2, polyline2);

        // 点列
        int numPoint1 = point1.size();
        int numPoint2 = point2.size();
        Chk.wrt("DMSheetCheckAction::checkNextDirectionDm sizeCurr=" + numPoint1);
        Chk.wrt("DMSheetCheckAction::checkNextDirectionDm sizeNext=" + numPoint2);
        Object[] element1 = point1.toArray();   // element 1
        Object[] element2 = point2.toArray();   // element 2

        // 各点が点列の始点かどうか
        boolean[] begin1 = new boolean[numPoint1];
        // Each flag records whether the edge vertex is its polyline's first point, computed once
        // so the nested loop below only compares flags.
        boolean[] begin2 = new boolean[numPoint2];
        for (int idx = 0; idx < numPoint1; idx++) {
            Point3d point = (Point3d) element1[idx];
            DMPolyline dmPolyline = (DMPolyline) polyline1.get(idx);
            begin1[idx] = dmPolyline.isFirstPoint(point);
        }
        for (int idx = 0; idx < numPoint2; idx++) {
            Point3d point = (Point3d) element2[idx];
            DMPolyline dmPolyline = (DMPolyline) polyline2.get(idx);
            begin2[idx] = dmPolyline.isFirstPoint(point);
        }

        // The shared counter is reset per sheet pair, so numbering restarts for each pair.
        consecutiveNumber = 0;   // 報告の連番
        for (int idx1 = 0; idx1 < numPoint1; idx1++) {
            for (int idx2 = 0; idx2 < numPoint2; idx2++) {
                Point3d point1a = (Point3d) element1[idx1];
                Point3d point2a = (Point3d) element2[idx2];
                // A pair is reported only when the points coincide in XY and Z and both are starts
                // or both are ends of their polylines; a start meeting an end passes the test.
                if (Geom2d.isSame(point1a.x, point1a.y, point2a.x, point2a.y)
                        && Geom3d.isSameZ(point1a.z, point2a.z)
                        && (begin1[idx1] == begin2[idx2])) {

                    // 分類コード、図形区分が等しいものを報告する
                    DMPolyline poly1 = (DMPolyline) polyline1.get(idx1);
                    DMPolyline poly2 = (DMPolyline) polyline2.get(idx2);
                    int classCode1 = poly1.getClassCode();
                    int classCode2 = poly2.getClassCode();
                    // Only lines of the same class code and figure kind are reported; coincident
                    // points of different kinds are ignored here.
                    if (classCode1 == classCode2) {
                        int figureKind1 = poly1.getFigureKind();
                        int figureKind2 = poly2.getFigureKind();
                        if (figureKind1 == figureKind2) {
                            boolean hide = AppOpt.hide(consecutiveNumber++);

                            // 要素の種類、辺、端点の説明
                            StringBuffer sb = new StringBuffer();
                            sb.append(sheet1 + " : " + DMInfo.getCodeName(poly1) + "(" + classCode1 + ")");
                            // The figure name is appended only for a non-zero figure kind.
                            if (figureKind1 != 0) {
                                // 図形区分あり
                                sb.append(DMInfo.getFigureName(figureKind1) + "(" + figureKind1 + ")");
                            }
                            switch (position) {
                            case 2: // 北
                                sb.append("の北");
                                break;
                            case 4: // 東
                                sb.append("の東");
                                break;
                            case 6: // 南
                                sb.append("の南");
                                break;
                            case 8: // 西
                                sb.append("の西");
                                break;
                            }
                            sb.append("側の端点で点列が");
                            // Both flags are equal here, so begin1 alone tells whether the contact
                            // is start-to-start or end-to-end.
                            if (begin1[idx1]) {
                                // 両側が始点
                                sb.append("始点と始点で接しています");
                            } else {
                                // 両側が終点
                                sb.append("終点と終点で接しています");
                            }

                            // Z is printed only when it exceeds -999.0.
                            if (point1a.z > -999.0) {
                                sb.append(" (" + Fmt.fmtX(point1a.y, hide) + ", " + Fmt.fmtX(point1a.x, hide) + ", " + Fmt.fmtZ(point1a.z, hide) + ") ");
                            } else {
                                sb.append(" (" + Fmt.fmtX(point1a.y, hide) + ", " + Fmt.fmtX(point1a.x, hide) + ") ");
                            }

                            // リストへ追加
                            checked.addInfo(consecutiveNumber, sb.toString(), (hide ? null : poly1), 
                                (hide ? null : point1a), poly1.getFileName());
                        }
                    }
                }
            }
        }
        // 報告
        String s = dm1.getFileName();
        // A summary line is reported for every adjacent pair, whether or not contacts were found.
        switch (position) {
        case 2: // 北
            s += "の北側と";
            break;
        case 4: // 東
            s += "の東側と";
            break;
        case 6: // 南
            s += "の南側と";
            break;
        case 8: // 西
            s += "の西側と";
            break;
        }
        s += dm2.getFileName();
        switch (position) {
        case 2: // 北
            s += "の南側の図郭間の接合点での方向をチェックしました";
            break;
        case 4: // 東
            s += "の西側の図郭間の接合点での方向をチェックしました";
            break;
        case 6: // 南
            s += "の北側の図郭間の接合点での方向をチェックしました";
            break;
        case 8: // 西
            s += "の東側の図郭間の接合点での方向をチェックしました";
            break;
        }
        reportable.report(Reportable.REPORT, s);
    }

    /**
     * 隣接図郭識別番号と隣接するＤＭの図郭識別番号を比較する。
     * @param isChange 隣接図郭識別番号を修正するかどうか
     * @param checked エラーを報告するチェックリスト
     * @param confirm 確認を報告するチェックリスト
     * @param blGeoStateEdit 元に戻すステートの集まり
     * @param reportable レポート
     */
    private void checkNextNumber(boolean isChange, CheckInfo checked, CheckInfo confirm,
            GeoStateEdit blGeoStateEdit, Reportable reportable) {
        // 図郭リスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        int numFile = list.size();
        // Fewer than two sheets leaves no neighbour to compare, and no summary is reported.
        if (numFile < 2) {
            return; // 図郭数不足
        }

        // 二重のループ、各図郭周辺の処理
        DMMediator dmMediator;
        DMData dm1, dm2;
        Rect2d rectSheet1, rectSheet2;

        // 隣接図郭の左下点座標(位置1..8)
        double[] listx = new double[9];
        // Slots 1 to 8 hold the expected lower-left corner of each neighbour; slot 0 is not used.
        // Neighbours are assumed to be the same size as dm1.
        double[] listy = new double[9];

        // 報告要素総数
        int elementCountAll = 0;
        for (int idx = 0; idx < numFile; idx++) {
            dmMediator = (DMMediator) list.get(idx);
            dm1 = dmMediator.getDmData();
            rectSheet1 = dm1.getSheetRect();
            // 図郭の幅と高さ
            double dx = rectSheet1.maxX - rectSheet1.minX;
            double dy = rectSheet1.maxY - rectSheet1.minY;
            // minx1 and miny6 are one sheet width to the left and one sheet height below dm1's
            // lower-left corner.
            double minx1 = rectSheet1.minX - dx;
            double miny6 = rectSheet1.minY - dy;

            // 位置
            // 1 2 3
            // 8 * 4
            // 7 6 5
            listx[8] = listx[7] = listx[1] = minx1;
            // Example for sheet (0,0)-(1000,750): slots 1, 2, 3 are (-1000,750), (0,750),
            // (1000,750); 4 is (1000,0); 5, 6, 7 are (1000,-750), (0,-750), (-1000,-750); 8 is
            // (-1000,0).
            listx[2] = listx[6] = rectSheet1.minX;
            listx[5] = listx[4] = listx[3] = rectSheet1.maxX;
            listy[3] = listy[2] = listy[1] = rectSheet1.maxY;
            listy[4] = listy[8] = rectSheet1.minY;
            listy[7] = listy[6] = listy[5] = miny6;

            // checkNextNumberPair increments the shared counter per mismatch, so after the
            // position loop it holds this sheet's mismatch count.
            consecutiveNumber = 0;   // 報告の連番
            for (int idxp = 1; idxp < 9; idxp++) {
                // 指定位置の隣接図郭をさがす
                for (int idx2 = 0; idx2 < numFile; idx2++) {
                    // A sheet is never compared with itself even if its corner matched a slot.
                    if (idx == idx2) {
                        continue; // 自分自身
                    }
                    dmMediator = (DMMediator) list.get(idx2);
                    dm2 = dmMediator.getDmData();
                    rectSheet2 = dm2.getSheetRect();

                    // A neighbour is found by its lower-left corner only, compared with
                    // Geom2d.isSame.
                    if (Geom2d.isSame(rectSheet2.minX, rectSheet2.minY, listx[idxp], listy[idxp])) {
                        // 隣接図郭発見、チェック
                        checkNextNumberPair(isChange, dm1, idxp, dm2, checked, confirm, blGeoStateEdit);
                        // Only the first sheet found at a slot is compared.
                        break;
                    }
                }
            }
            // Totals are summed across sheets because the counter is reset per sheet.
            elementCountAll += consecutiveNumber;
        }
        // 報告
        if (elementCountAll == 0) {
            // A zero total reports as good news; otherwise the count of mismatches is reported.
            reportable.report(Reportable.GOODNEWS, "隣接図郭識別番号と隣接するＤＭの図郭識別番号の違いはありません");
        } else {
            reportable.report(Reportable.REPORT, "隣接図郭識別番号と隣接するＤＭの図郭識別番号の違いが" + elementCountAll + "個あります");
        }
    }

    /**
     * dm1 の指定位置の隣接図郭識別番号と dm2 の図郭識別番号を比較する。
     * @param isChange 隣接図郭識別番号を修正するかどうか
     * @param dm1 DMデータ
     * @param position 隣接図郭の位置{1-8}
     * @param dm2 DMデータ
     * @param checked エラーを報告するチェックリスト
     * @param confirm 確認を報告するチェックリスト
     * @param blGeoStateEdit 元に戻すステートの集まり
     */
    private void checkNextNumberPair(boolean isChange, DMData dm1, int position, DMData dm2, 
        CheckInfo checked, CheckInfo confirm, GeoStateEdit blGeoStateEdit) {

        // 図郭情報
        DMSheetMain msb1 = dm1.getDmSheetMain();
        DMSheetMain msb2 = dm2.getDmSheetMain();

        // position selects which of dm1's eight neighbour numbers to compare with dm2's own sheet
        // number.
        String sheetNumber1 = msb1.getNextSheet(position); // 隣接図郭識別番号
        String sheetNumber2 = msb2.getSheetNumber();       // 図郭識別番号

        // Exact string comparison: any difference, including spacing, counts as a mismatch.
        if (sheetNumber1.compareTo(sheetNumber2) == 0) {
            return; // 一致
        }
        // The prior state of dm1's sheet header is stored before it is changed, so undo restores
        // the old neighbour number.
        if (isChange) {
            // ステートを保存
            msb1.storeState(blGeoStateEdit.getPreState());
            // 隣接図郭識別番号を変更する
            msb1.setNextSheet(position, sheetNumber2);
        }
        // 報告点の座標
        Rect2d rectSheet1 = dm1.getSheetRect();
        double x1;
        // Report points sit SHEET_OFFSET inside the edge facing the neighbour: for sheet
        // (0,0)-(1000,750), position 1 gives (100,650), position 4 gives (900,375) and position 6
        // gives (500,100).
        switch (position) {
        case 1:
        case 8:
        case 7:
            x1 = rectSheet1.minX + SHEET_OFFSET;
            break;
        case 2:
        case 6:
            x1 = (rectSheet1.minX + rectSheet1.maxX) / 2;
            break;
        case 5:
        case 4:
        case 3:
            x1 = rectSheet1.maxX - SHEET_OFFSET;
            break;
        default:
            x1 = 0.0;
            break;
        }
        double y1;
        // The Y choice mirrors the X choice: top row 1-3, middle 8 and 4, bottom row 5-7.
        switch (position) {
        case 1:
        case 2:
        case 3:
            y1 = rectSheet1.maxY - SHEET_OFFSET;
            break;
        case 8:
        case 4:
            y1 = (rectSheet1.minY + rectSheet1.maxY) / 2;
            break;
        case 7:
        case 6:
        case 5:
            y1 = rectSheet1.minY + SHEET_OFFSET;
            break;
        default:
            y1 = 0.0;
            break;
        }
        // The point is built with Z -999.0, and it is attached only as a location; the entry
        // carries no element.
        Point3d report = new Point3d(x1, y1, -999.0);

        // When hide is true the file names, position and both numbers are replaced by #
        // placeholders and no point is attached.
        boolean hide = AppOpt.hide(consecutiveNumber++);
        String msg = (hide ? "####" : dm1.getFileName()) + " : 隣接図郭識別番号(" + (hide ? "#" : "" + position)
            + ")[" + (hide ? "####" : sheetNumber1) + "]が" + (hide ? "####" : dm2.getFileName())
            + "の図郭識別番号[" + (hide ? "####" : sheetNumber2) + "]と異なり"
            + (isChange ? "、隣接図郭識別番号を修正しました" : "ます");
        // Corrections go to confirm and plain mismatches to checked1, matching the message wording
        // chosen above.
        if (isChange) {
            confirm.addInfo(consecutiveNumber, msg, null, hide ? null : report, dm1.getFileName());
        } else {
            checked.addInfo(consecutiveNumber, msg, null, hide ? null : report, dm1.getFileName());
        }
    }

    /**
     * 図郭の配置に並べて図郭毎の情報を報告する。
     * @param type 報告種別0:識別番号,1:図郭名称,2:ファイル名,3:要素総数
     * @param reportable レポート
     */
    private void reportNextInfo(int type, Reportable reportable) {

        // 変換要素全体のリスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        // ファイル数
        int numFile = list.size();
        // A single sheet has no layout to show, so nothing is reported.
        if (numFile <= 1) {
            return; // 報告不要
        }

        // 一時領域
        int minX, minY, maxX, maxY;
        // 図郭毎の要素
        DMMediator dmMediator;
        DMData dm;

        // The first sheet's width and height set the grid step for every row and column, adding
        // 0.1 before truncation so 999.9999 becomes 1000.
        int outputSheetLength = 0; // 報告用図郭幅
        int outputSheetHeight = 0; // 報告用図郭高

        // 対象領域の指定
        Rect2d rect = new Rect2d();
        // The union of all sheet rectangles gives the grid extent.
        for (int idx = 0; idx < numFile; idx++) {
            dmMediator = (DMMediator) list.get(idx);
            dm = dmMediator.getDmData();
            Rect2d rectSheet = dm.getSheetRect();
            // 領域拡張
            rect.union(rectSheet);
            if (idx == 0) {
                // 図郭サイズ取得
                outputSheetLength = (int) (rectSheet.maxX - rectSheet.minX + 0.1);
                outputSheetHeight = (int) (rectSheet.maxY - rectSheet.minY + 0.1);
            }
        }

        // 整数化、誤差分のマージンを加える
        minX = (rect.minX >= 0) ? (int) (rect.minX + 0.1) : (int) (rect.minX - 0.1);
        minY = (rect.minY >= 0) ? (int) (rect.minY + 0.1) : (int) (rect.minY - 0.1);
        maxX = (rect.maxX >= 0) ? (int) (rect.maxX + 0.1) : (int) (rect.maxX - 0.1);
        maxY = (rect.maxY >= 0) ? (int) (rect.maxY + 0.1) : (int) (rect.maxY - 0.1);

        // 図郭が無い位置を埋める幅
        int fieldWidth;
        // Writes a title line and chooses the width used to pad empty grid cells; the file-name
        // width is taken from the first file's name length. Any other type returns before anything
        // is written.
        switch (type) {
        case 0:
            reportable.report(Reportable.REPORT, "図郭識別番号");
            fieldWidth = 8;
            break;
        case 1:
            reportable.report(Reportable.REPORT, "図郭名称");
            fieldWidth = 10;
            break;
        case 2:
            reportable.report(Reportable.REPORT, "ファイル名");
            fieldWidth = ((DMMediator) list.get(0)).getDmData().getFileName().length();
            break;
        case 3:
            reportable.report(Reportable.REPORT, "要素数");
            fieldWidth = 6;
            break;
        default:
            return;
        }

        // Rows start one sheet height below the top and step down, so the north row prints first;
        // with sheets (0,0)-(1000,750) and (1000,0)-(2000,750), the single row sheetY = 0 has
        // cells at sheetX 0 and 1000.
        int loopEnd = maxY - outputSheetHeight;
        for (int sheetY = loopEnd; sheetY >= minY; sheetY -= outputSheetHeight) {
            StringBuffer sb = new StringBuffer();
            // Columns run west to east while sheetX stays below the east bound.
            for (int sheetX = minX; sheetX < maxX; sheetX += outputSheetLength) {
                // 指定位置のＤＭデータ取得
                DMData dmData = null;
                for (int idx = 0; idx < numFile; idx++) {

                    DMMediator dmMediator2 = (DMMediator) list.get(idx);
                    DMData dm2 = dmMediator2.getDmData();
                    Rect2d r = dm2.getSheetRect();
                    // A cell is filled by the sheet whose lower-left corner matches the grid
                    // point.
                    if (Geom2d.isSame(r.minX, r.minY, sheetX, sheetY)) {
                        dmData = dm2;
                        break;
                    }
                }

                // Every cell ends with a comma, so each report line is a comma-separated row of
                // the sheet layout.
                if (dmData != null) {
                    // 指定位置にＤＭデータあり
                    DMSheetMain msb = dmData.getDmSheetMain();
                    switch (type) {
                    case 0:
                        sb.append(msb.getSheetNumber() + ",");
                        break;
                    case 1:
                        sb.append(msb.getSheetName() + ",");
                        break;
                    case 2:
                        sb.append(dmData.getFileName() + ",");
                        break;
                    case 3:
                        sb.append(Fmt.fmt(dmData.getElementCount(), fieldWidth) + ",");
                        break;
                    }
                } else {
                    // Empty cells are padded with blanks of fieldWidth; names use the full-width
                    // space U+3000.
                    switch (type) {
                    case 0:
                    case 2:
                    case 3:
                        sb.append(Fmt.fmt(null, fieldWidth, ' ') + ",");
                        break;
                    case 1:
                        sb.append(Fmt.fmt(null, fieldWidth, '\u3000') + ",");
                        break;
                    }
                }
            }
            // One report line per grid row.
            reportable.report(Reportable.REPORT, sb.toString());
        }
    }

    /**
     * 隣接図郭識別番号を空白にする
     * @param confirm 確認を報告するチェックリスト
     * @param blGeoStateEdit 元に戻すステートの集まり
     * @param reportable レポート
     */
    private void clearNextSheetNumber(CheckInfo confirm, GeoStateEdit blGeoStateEdit, Reportable reportable) {
        // 図郭リスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        // Every sheet is processed, including a lone one, unlike the number check.
        int numFile = list.size();

        DMMediator dmMediator;
        DMData dm1;
        double[] listx = new double[9];
        double[] listy = new double[9];

        // 報告要素総数
        int elementCountAll = 0;
        for (int idx = 0; idx < numFile; idx++) {
            dmMediator = (DMMediator) list.get(idx);
            dm1 = dmMediator.getDmData();

            // 図郭情報
            DMSheetMain msb1 = dm1.getDmSheetMain();

            // clearNextSheetNumberPoint increments the shared counter, so after the loop it holds
            // this sheet's cleared count.
            consecutiveNumber = 0;   // 報告の連番
            for (int idxp = 1; idxp <= 8; idxp++) {
                // Slots already equal to the eight-space string are left alone and not reported;
                // any other value is stored for undo, then overwritten with that string.
                if (msb1.getNextSheet(idxp).compareTo("        ") != 0) {
                    // ステートを保存
                    msb1.storeState(blGeoStateEdit.getPreState());
                    // 隣接図郭識別番号を空白にする
                    msb1.setNextSheet(idxp, "        ");
                    // 報告
                    clearNextSheetNumberPoint(dm1, idxp, confirm);
                }
            }
            // Example: a sheet with slots 2 and 4 filled contributes 2 to the total.
            elementCountAll += consecutiveNumber;
        }
        // 報告
        if (elementCountAll == 0) {
            // A zero total reports as good news; otherwise the number blanked is reported.
            reportable.report(Reportable.GOODNEWS, "空白にした隣接図郭識別番号はありません");
        } else {
            reportable.report(Reportable.REPORT, "空白にした隣接図郭識別番号が" + elementCountAll + "個あります");
        }
    }

    /**
     * 隣接図郭識別番号を空白にしたことを報告する。
     * @param dm DMデータ
     * @param position 隣接図郭識別番号の位置 1-8
     *        1 2 3
     *        8 * 4
     *        7 6 5
     * @param confirm 確認を報告するチェックリスト
     */
    private void clearNextSheetNumberPoint(DMData dm, int position, CheckInfo confirm) {
        double x1;
        // 報告点の座標
        Rect2d rectSheet1 = dm.getSheetRect();
        // Same inset placement as checkNextNumberPair: for sheet (0,0)-(1000,750), position 8
        // gives (100,375).
        switch (position) {
        case 1:
        case 8:
        case 7:
            x1 = rectSheet1.minX + SHEET_OFFSET;
            break;
        case 2:
        case 6:
            x1 = (rectSheet1.minX + rectSheet1.maxX) / 2;
            break;
        case 5:
        case 4:
        case 3:
            x1 = rectSheet1.maxX - SHEET_OFFSET;
            break;
        default:
            x1 = 0.0;
            break;
        }
        double y1;
        switch (position) {
        case 1:
        case 2:
        case 3:
            y1 = rectSheet1.maxY - SHEET_OFFSET;
            break;
        case 8:
        case 4:
            y1 = (rectSheet1.minY + rectSheet1.maxY) / 2;
            break;
        case 7:
        case 6:
        case 5:
            y1 = rectSheet1.minY + SHEET_OFFSET;
            break;
        default:
            y1 = 0.0;
            break;
        }

        Point3d report = new Point3d(x1, y1, -999.0);
        // Incremented before use, so the first entry for a sheet is numbered 1.
        consecutiveNumber++;

        String msg = dm.getFileName() + " : 隣接図郭識別番号(" + 
            position + ")を空白にしました";
        // Here the file name and report point are passed without going through AppOpt.hide.
        confirm.addInfo(consecutiveNumber, msg, null, report, dm.getFileName());
    }

    /**
     * 要素主分類カウント
     * @param countPart0 要素主分類数を数えあげる配列
     * @param countPart1 副分類数を数えあげる配列
     */
    private void countClassCode(int[] countPart0, int[] countPart1) {
        // 変換要素全体のリスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        // With no data sets the arrays keep their current contents.
        if (list == null || list.size() <= 0) {
            return; // 通常このようなことはない
        }
        // ファイル数
        int numFile = list.size();

        // Counts from all files and all five element kinds are added into the same two arrays, so
        // each index holds a total across all sheets.
        for (int idx = 0; idx < numFile; idx++) {
            DMMediator dmMediator = (DMMediator) list.get(idx);
            DMData dm = dmMediator.getDmData();
            // 点列型要素
            dm.getClassCodeCountPolyline(countPart0, countPart1, true, true); // 要素数のカウント
            // 点型要素
            dm.getClassCodeCountPoint(countPart0, countPart1, true);          // 要素数のカウント
            // 方向要素
            dm.getClassCodeCountDirection(countPart0, countPart1);            // 要素数のカウント           
            // 円弧型要素
            dm.getClassCodeCountArc(countPart0, countPart1, true);            // 要素数のカウント           
            // 注記型要素
            dm.getClassCodeCountAnnotation(countPart0, countPart1);           // 要素数のカウント           
        }
    }

    /**
     * 図郭線と交差する線分に図郭線上の点を挿入する。
     * @param selectedPart0 チェック対象の要素主分類、null なら全て
     * @param checked エラーを報告するチェックリスト(未使用)
     * @param confirm 確認を報告するチェックリスト
     * @param blGeoStateEdit 元に戻すステートの集まり
     */
    private void insertPointOnSheet(boolean[] selectedPart0, CheckInfo checked, CheckInfo confirm, GeoStateEdit blGeoStateEdit) {
        // 変換要素全体のリスト
        ArrayList list = appMediator.getDmMediatorListForCheck();
        if (list == null) {
            return; // 通常不可能
        }
        // One Point3d is reused for every intersection; its values are copied into new points
        // before reuse.
        Point3d inner = new Point3d();

        // チェック対象の要素総数
        int elementCount = 0;
        // ファイル数
        int numFile = list.size();
        //
        // 線要素
        //
        for (int idxFile = 0; idxFile < numFile; idxFile++) {
            DMMediator dmMediator = (DMMediator) list.get(idxFile);
            DMData dm = dmMediator.getDmData();

            String fileName = dm.getFileName();
            // 図郭領域
            Rect2d rectSheet = dm.getSheetRect();
            // 点列型要素リストの取得
            ArrayList listPolyline = dm.getPolylineList();
            // 点列型要素データ数
            int numPolyline = listPolyline.size();
            // 点列型要素
            Object[] objPolyline = listPolyline.toArray();

            boolean inserted;    // 点を挿入したか
            int elementCountError = 0;

            for (int idx = 0; idx < numPolyline; idx++) {
                DMPolyline polyline = (DMPolyline) objPolyline[idx];
                // A null selection means every polyline is processed.
                if (selectedPart0 == null || selectedPart0[polyline.getClassCode()]) {
                    // 要素共通情報
                    inserted = false;
                    int pointNum = polyline.getCount();
                    double[] vecX = polyline.getX();
                    double[] vecY = polyline.getY();
                    double[] vecZ = polyline.getZ();
                    // idxBase trails idxPoint by one, so each pass looks at one segment.
                    int idxBase = 0;
                    for (int idxPoint = 1; idxPoint < pointNum; idxPoint++) {
                        // 線分の両端の位置関係から交点を求めるかを決める
                        boolean tryInsert = false;
                        // An intersection is sought for inside to outside, edge to edge or
                        // outside, and outside to anything; inside to inside or edge, and edge to
                        // inside, are left as they are. States the tests cannot classify are only
                        // logged.
                        if (rectSheet.isInside(vecX[idxBase], vecY[idxBase])) {
                            if (rectSheet.isInside(vecX[idxPoint], vecY[idxPoint])
                                || rectSheet.isOn(vecX[idxPoint], vecY[idxPoint], 1e-05)) {
                                // 図郭内
                            } else if (rectSheet.isOutside(vecX[idxPoint], vecY[idxPoint])) {
                                // 内から外
                                tryInsert = true;
                            } else {
                                // 未確定
                                ErrorLog.println("DMSheetCheckAction::insetPointOnSheet inside-unknown");
                            }
                        } else if (rectSheet.isOn(vecX[idxBase], vecY[idxBase], 1e-05)) {
                            // An edge-to-edge segment still tries an intersection, but one landing
                            // on either end is rejected below.
                            if (rectSheet.isInside(vecX[idxPoint], vecY[idxPoint])) {
                                // 図郭上から図郭内
                            } else if (rectSheet.isOn(vecX[idxPoint], vecY[idxPoint], 1e-05)
                                || rectSheet.isOutside(vecX[idxPoint], vecY[idxPoint])) {
                                // 図郭上から図郭上または図郭外
                                tryInsert = true;
                            } else {
                                // 未確定
                                ErrorLog.println("DMSheetCheckAction::insetPointOnSheet on-unknown");
                            }
                        } else if (rectSheet.isOutside(vecX[idxBase], vecY[idxBase])) {
                            // All three outcomes set tryInsert, so any segment starting outside is
                            // tried.
                            if (rectSheet.isInside(vecX[idxPoint], vecY[idxPoint])
                                || rectSheet.isOn(vecX[idxPoint], vecY[idxPoint], 1e-05)
                                || rectSheet.isOutside(vecX[idxPoint], vecY[idxPoint])) {
                                // 図郭外から
                                tryInsert = true;
                            } else {
                                // 未確定
                                ErrorLog.println("DMSheetCheckAction::insetPointOnSheet outside-unknown");
                            }
                        } else {
                            // 未確定
                            ErrorLog.println("DMSheetCheckAction::insetPointOnSheet unknown-unknown");
                        }

                        // A point is inserted only when the intersection lies strictly between the
                        // two ends; an intersection equal to either end adds nothing.
                        if (tryInsert) {
                            // The intersection is first sought from base to point; if that fails
                            // or lands on an end, the reverse direction is tried.
                            if (rectSheet.getIntersection(vecX[idxBase], vecY[idxBase],
                                    vecX[idxPoint], vecY[idxPoint], inner)
                                && !Geom2d.isSame(inner.x, inner.y, vecX[idxBase], vecY[idxBase])
                                && !Geom2d.isSame(inner.x, inner.y, vecX[idxPoint], vecY[idxPoint])) {
                                // ステートを保存
                                polyline.storeState(blGeoStateEdit.getPreState());
                                // 点の挿入
                                double dJo = Geom3d.calcElevation(vecZ[idxBase], vecZ[idxPoint], inner.z);
                                // The new point goes at idxPoint, between the segment's ends, with
                                // an elevation from calcElevation using both end elevations and
                                // inner.z; the prior state was stored first for undo.
                                polyline.addPoint(idxPoint, inner.x, inner.y, dJo);
                                // 報告
                                boolean hide = AppOpt.hide(elementCountError++);

                                // 座標値の整形
                                StringBuffer sb = new StringBuffer(
                                    fileName + " : 図郭線上の点を挿入" 
                                    + Fmt.fmtX(inner.x, hide) + ", " + Fmt.fmtX(inner.y, hide));
                                if (polyline.is3D()) {
                                    sb.append(", " + Fmt.fmtZ(dJo, hide));
                                }
                                sb.append(") " + DMInfo.getMessage(polyline, false));

                                // リストへ登録
                                confirm.addInfo(elementCountError, sb.toString(), 
                                    (hide ? null : polyline), 
                                    (hide ? null : new Point3d(inner.x, inner.y, dJo)), 
                                    polyline.getFileName());

                                inserted = true;
                                // The count and arrays are fetched again because the insertion
                                // changed the polyline.
                                pointNum = polyline.getCount();
                                vecX = polyline.getX();
                                vecY = polyline.getY();
                                vecZ = polyline.getZ();
                                // 挿入した点までの線分を再度しらべる
                                idxBase--;
                                // Both indices step back so that, after idxBase++ and the loop's
                                // idxPoint++, the segment from the base to the new point is
                                // examined again: base 0, point 1 becomes -1 and 0, then 0 and 1.
                                // Since the new point is on the edge, no second insertion is made
                                // there.
                                idxPoint--;
                            } else if (rectSheet.getIntersection(vecX[idxPoint], vecY[idxPoint],
                                    vecX[idxBase], vecY[idxBase], inner)
                                && !Geom2d.isSame(inner.x, inner.y, vecX[idxBase], vecY[idxBase])
                                && !Geom2d.isSame(inner.x, inner.y, vecX[idxPoint], vecY[idxPoint])) {
                                // ステートを保存
                                polyline.storeState(blGeoStateEdit.getPreState());
                                // 点の挿入
                                double dJo = Geom3d.calcElevation(vecZ[idxPoint], vecZ[idxBase], inner.z);
                                // Same insertion as above, but the elevation is computed with the
                                // end elevations in reversed order to match the reversed
                                // intersection.
                                polyline.addPoint(idxPoint, inner.x, inner.y, dJo);
                                // 報告
                                boolean hide = AppOpt.hide(elementCountError++);

                                // 座標値の整形
                                StringBuffer sb = new StringBuffer(
                                    fileName + " : 図郭線上の点を挿入" 
                                    + Fmt.fmtX(inner.x, hide) + ", " + Fmt.fmtX(inner.y, hide));
                                if (polyline.is3D()) {
                                    sb.append(", " + Fmt.fmtZ(dJo, hide));
                                }
                                sb.append(") " + DMInfo.getMessage(polyline, false));

                                // リストへ登録
                                confirm.addInfo(elementCountError, sb.toString(), 
                                    (hide ? null : polyline), 
                                    (hide ? null : new Point3d(inner.x, inner.y, dJo)), 
                                    polyline.getFileName());

                                inserted = true;
                                pointNum = polyline.getCount();
                                vecX = polyline.getX();
                                vecY = polyline.getY();
                                vecZ = polyline.getZ();
                                // 挿入した点までの線分を再度しらべる
                                idxBase--;
                                idxPoint--;
                            }
                        }
                        // Moves to the next segment; after an insertion this undoes the step back
                        // above.
                        idxBase++;                        //  next segment
                    }
                    // 座標の丸め
                    if (inserted) { polyline.roundMapPlace(true); }
                }
            }
        }
    }
}
