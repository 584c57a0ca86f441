/*
 * Shows a modal settings dialog, then on a separate thread gathers polyline or polygon shapefile
 * data, either read from a folder or taken from data already open. It builds a NetWork of links
 * from every live SHPPolyline, either one network for everything or one per distinct type
 * attribute value. It then runs the selected checks in a fixed order: short paths, gaps between
 * line endpoints, dangles, branch-point listing, and polylines that pass through a branch point
 * (listed or divided). Findings are collected in CheckInfo lists and handed to AppMediator for
 * display, and any divisions are gathered in a GeoStateEdit that is registered for undo.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 「シェープ ネットワークチェック」メニューアクション、
 * 「ネットワークチェック」メニューアクション、
 * 短い区間、端点間の隙間、ダングル、を検出する
 */
public class SHPNetworkCheckAction extends MeasurableAction {

    /** @serial */
	private static final long serialVersionUID = 1L;

    /** メニュー名 */
    public static final String MENU_NAME_0 = "シェープ ネットワークチェック";
    /**
     * Either name can be given to the constructor; it becomes the menu label with "..." appended
     * and is also the title used in reports, dialogs and the undo edit.
     */
    public static final String MENU_NAME_1 = "ネットワークチェック";
    /** ネットワーク生成時のタイルあたりの点数 */
    private static final int POINT_PER_TILE = 30;

    /** 属性名、[種別]を優先します
     */
    private static final String TYPE_NAME[] = {"種別", "type"};
    /**
     * Type value skipped when the dialog's ignore-garden option is on; process3 matches it exactly
     * with compareTo, so values that only contain it are not skipped.
     */
    private static final String TYPE_GARDEN = "庭園路等";

    /** メニュー名 */
    private String menuName;
    /** 本体 */
    private AppMediator appMediator;
    /** 自身のダイアログ */
    private SHPNetworkCheckDialog shpNetworkCheckDialog;

    /**
     * コンストラクタ
     *
     * @param menuName メニュー名
     * @param appMediator 本体
     */
    public SHPNetworkCheckAction(String menuName, AppMediator appMediator) {
        // The label gets "..." while the plain menuName field is kept for report lines and the
        // status bar.
        super(menuName + "...");

        this.menuName = menuName;
        this.appMediator = appMediator;
    }
    /**
     * メニューが押された
     *
     * @param evt
     */
    public void actionPerformed(ActionEvent evt) {
        // Runs on every click before anything is spawned, since process0 later sets
        // measureProcessDone and process1 reads measureCanceled from this inherited measuring
        // state.
        super.measureInitialize();          // 割り込みLandMonitor用の初期化
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on the first click; later clicks reuse it
        // and only call initialize again.
        if (shpNetworkCheckDialog == null) {
            // ダイアログを生成する
            shpNetworkCheckDialog =
                new SHPNetworkCheckDialog(menuName, appMediator);
            // 初期化
            shpNetworkCheckDialog.initialize();
            // サイズ設定
            shpNetworkCheckDialog.pack();
            // 親の中央に配置する
            shpNetworkCheckDialog.setLocationToCenter(landFrame);
        } else {
            // ダイアログを初期化
            shpNetworkCheckDialog.initialize();
        }
        // モーダル、ユーザーが操作するまで待つ
        shpNetworkCheckDialog.setVisible(true);

        // setVisible on the modal dialog blocks until it closes; when the user did not confirm,
        // nothing is spawned and no report is opened.
        if (!shpNetworkCheckDialog.isOK()) {
            return ;                    // ユーザーが実行しないことにした
        }
        // 一連の処理をする、別スレッドで実行させる
        appMediator.popReportPanel();
        // Passing null clears the status bar before the run starts.
        appMediator.messageToStatusbar(null);    // ステータスバーをクリア

        // The checks run off the event thread, so this handler returns right after starting them.
        spawn();
    }
// 並行処理の実行 -------------------------------------------------------------
    /**
     * 別スレッドで一連の処理をする
     */
    private void spawn() {
        // The runnable only forwards to process0, which owns the cursor handling and error
        // recovery.
        Runnable runner = new Runnable() {
            public void run() {
                process0();
            }
        };
        // A new thread is started for each run.
        new Thread(runner).start();
    }
    /**
     * メトリクスを計測しながら実行する
     */
    private void process0() {
        // The current cursor is saved here so the finally block can put it back whatever happens.
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The wait cursor stays on until the finally block in this method restores the saved
        // cursor.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The progress monitor is spawned first so that it is already running while process1
        // updates measureString0.
        try {
            (new MonitorMulti(this, menuName)).spawn(appMediator.getLandFrame());

            // All real work happens in process1; only OutOfMemoryError is caught here, any other
            // throwable leaves this method after the finally block.
            process1();
        } catch (OutOfMemoryError err) {
            // On memory exhaustion the trace is printed, a collection is requested and the user is
            // told in both the report and a warning dialog.
            err.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // Runs after success or failure, so the cursor and the finished flag are always set
            // back.
            landFrame.setCursor(cursor);
            // Marks the run as finished for the measuring side, also when process1 ended by an
            // error.
            super.measureProcessDone = true;
        }
    }
    /**
     * 実際の処理をする
     */
    private void process1() {
        // Timing starts here and is written to the report near the end of process1.
        Performance performance = new Performance();    // 時間計測クラス、用意
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");
// 自分の処理を実行する、ここから
        // 結果を受け取る
        CheckInfo nearInfo = new CheckInfo(1000);
        // 確認用
        CheckInfo confirmInfo = new CheckInfo(1000);
        // Undo情報を設定
        Vector3d offsetVector = appMediator.getOffsetVector();
        // The offset vector is captured at the start so the undo edit records states relative to
        // the current view offset.
        GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
        // stateEdit collects geometry changes made while dividing polylines; it only reaches the
        // undo manager if it is not empty.
        GeoStateEdit stateEdit = new GeoStateEdit(stateInfo, menuName);

        // process2 fills nearInfo, confirmInfo and stateEdit; on an early return they stay empty
        // and the rest of this method still runs.
        process2(nearInfo, confirmInfo, stateEdit);

        // A cancel only adds a report line; whatever was found before the cancel is still
        // published below.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }

        // The findings in nearInfo are combined with the dialog's OK list CSV through
        // CheckedReadAction.appendStatusOK, and the result goes into its own list.
        CheckInfo resultInfo = new CheckInfo(1000);
        // OKリストを復活
        CheckedReadAction.appendStatusOK(nearInfo, shpNetworkCheckDialog.getOkListCsv(), resultInfo, appMediator);
        // 読み込みチェック結果を更新
        appMediator.setCheckInfoChecked2(resultInfo);
// 自分の処理を実行する、ここまで
        // 読み込みチェック結果を更新
        appMediator.setCheckInfoChecked1(nearInfo, menuName);
        // 確認結果を設定
        appMediator.setCheckInfoConfirm(confirmInfo);
        // The confirm list, which holds polylines produced by division, takes precedence; the
        // check list panel opens only when no division result exists.
        if (confirmInfo.size() > 0) {
            // 確認の指摘があるか？
            appMediator.popCoordListPanelConfirm();
        } else if (nearInfo.size() > 0) {
            // チェックの指摘があるか
            appMediator.popCoordListPanelChecked1();
        }
        // UndoManagerに追加
        {
            // An empty edit means nothing was divided, so no undo step is added.
            if (!stateEdit.isEmpty()) {
                // データがあるときは
                stateEdit.end();     // Undo用データ作成完了
                // The edit is ended before it is handed over, and false keeps the manager from
                // applying it again, since the divisions are already done.
                appMediator.addUndoableEdit(stateEdit, false);   // すぐ実行しない
            }
        }
        // 画面の更新
        appMediator.updateDraw();
        // 2D redraw after updateDraw so divided polylines appear at once.
        appMediator.draw2D();

        // Elapsed time, an end line and memory information close the report section.
        performance.report(landReport);
        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");

        // Scrolls the report to its last row so the summary is visible.
        appMediator.showReportLastRow();
    }
    /**
     * 実際の処理をする
     *
     * @param nearInfo 指摘を受け取る
     * @param confirmInfo 確認用
     * @param stateEdit 状態変更を受け取る
     */
    private void process2(CheckInfo nearInfo,
        CheckInfo confirmInfo, GeoStateEdit stateEdit) {
        /** 処理するファイル名、これがメインデータ */
        String fileName[] = shpNetworkCheckDialog.getFileName();
        // Without target names nothing can be matched, so only a log line is written and no dialog
        // is shown.
        if (fileName == null || fileName.length == 0) {
            ErrorLog.println("SHPNetworkCheckAction::process2 null fileName");
            return ;    // ファイル名が無い
        }
        // Holds every SHPData that matched a selected name, from either source, before the
        // polyline filter.
        ArrayList sizeData = new ArrayList(fileName.length);
        // The dialog decides the source: files in the input folder are read afresh, otherwise the
        // already opened data is searched by name.
        if (!shpNetworkCheckDialog.isTargetOpened()) {
            // フォルダ内のファイルを読み込む
            File file = new File(shpNetworkCheckDialog.getInputFolderName());
            // Each folder problem (missing, not a folder, empty) shows its own warning and ends
            // the check with empty results.
            if (!file.exists()) {
                // フォルダが無い
                appMediator.showWarningDialog(menuName,
                    "フォルダ[" + file.getAbsolutePath() + "]がありません");
                return ;
            }
            if (!file.isDirectory()) {
                // フォルダではない
                appMediator.showWarningDialog(menuName,
                    "[" + file.getAbsolutePath() + "]はフォルダではありません");
                return ;
            }
            // listFiles can return null on an I/O error, which is treated the same as an empty
            // folder.
            File fileArray[] = file.listFiles();
            if (fileArray == null || fileArray.length == 0) {
                // ファイルが無い
                appMediator.showWarningDialog(menuName,
                    "フォルダ[" + file.getAbsolutePath() + "]にファイルがありません");
                return ;
            }
            // Files are matched by exact name; break stops after the first matching selected name,
            // so each file is added at most once and order follows listFiles, not the dialog.
            ArrayList fileList = new ArrayList(fileArray.length);
            for (int ii = 0; ii < fileArray.length; ii++) {
                for (int jj = 0; jj < fileName.length; jj++) {
                    if (fileArray[ii].getName().compareTo(fileName[jj]) == 0) {
                        // ファイルが等しい
                        fileList.add(fileArray[ii]);
                        break;
                    }
                }
            }
            // allSize counts matched files; zero means no selected name exists in the folder.
            int allSize = fileList.size();
            if (allSize == 0) {
                // ファイルが無い
                appMediator.showWarningDialog(menuName,
                    "フォルダ[" + file.getAbsolutePath() + "]にシェープファイルがありません");
                return ;
            }
            for (int ii = 0; ii < allSize; ii++) {
                // 後ろに追加する
                file = (File)fileList.get(ii);
                // Progress text for the monitor, e.g. the second of five files gives "2/5 "
                // followed by its absolute path.
                this.measureString0 = (ii + 1) + "/" + allSize + " " + file.getAbsolutePath();
                // A file that cannot be read returns null and is left out without a message here.
                SHPData data = SHPReadAction.readShpFile(file, appMediator);
                if (data != null) {
                    sizeData.add(data);
                }
            }
        } else {
            // すでに開いているのを使う
            SHPData shpDatas[] = appMediator.getShpDataArray();
            // A null array means no shapefile is open at all.
            if (shpDatas == null) {
                // ファイルが無い、シェープファイルを開いていない
                appMediator.showWarningDialog(menuName,
                    "シェープファイルがリードされていません");
                return ;
            }
            // Open data is matched by exact file name; break ensures each open SHPData is added
            // once even if names repeat in the selection.
            for (int ii = 0; ii < shpDatas.length; ii++) {
                for (int jj = 0; jj < fileName.length; jj++) {
                    if (shpDatas[ii].getFileName().compareTo(fileName[jj]) == 0) {
                        // ファイルが等しい
                        sizeData.add(shpDatas[ii]);
                        break;
                    }
                }
            }
        }
        // Zero here can happen when every read failed or no open file matched; only a log line is
        // written.
        int allSize = sizeData.size();
        if (allSize == 0) {
            // ファイルが無い、シェープファイルを開いていない
            ErrorLog.println("SHPNetworkCheckAction::process2 zero sizeData");
            return ;
        }
        // Only data reporting isPoly is kept; point data and other kinds are dropped silently.
        ArrayList polyData = new ArrayList(allSize);// ポリラインまたはポリラインとポリゴンのみ有効
        for (int ii = 0; ii < allSize; ii++) {
            SHPData data = (SHPData)sizeData.get(ii);
            if (data.isPoly()) {
                polyData.add(data);
            }
        }
        // allSize is reused for the polyline count; zero gives a warning naming polyline and
        // polygon shapes.
        allSize = polyData.size();
        if (allSize == 0) {
            // ポリラインがない、指定したファイルにポリラインが無い
            appMediator.showWarningDialog(menuName,
                "選択されたシェープデータにポリライン・ポリゴンシェープが含まれていません");
            return ;
        }
        // process3 takes an array, so the filtered list is copied into one.
        SHPData polyDatas[] = new SHPData[allSize];
        for(int ii = 0; ii < allSize; ii++) {
            polyDatas[ii] = (SHPData)polyData.get(ii);
        }
        // Each option is read once from the dialog here; process3 does not read these options from
        // the dialog again.
        boolean typeValue = shpNetworkCheckDialog.isEachType();
        boolean ignoreGarden = shpNetworkCheckDialog.isIgnoreGarden();
        boolean shortPath = shpNetworkCheckDialog.isShortPath();
        // The length stays 0.0 when the short-path check is off; process4 only uses it when
        // shortPath is true.
        double shortPathValue = 0.0;
        if (shortPath) {
            // 短い区間の値を指定するときは
            shortPathValue = shpNetworkCheckDialog.getPathLength();
        }
        boolean termSpace = shpNetworkCheckDialog.isTermSpace();
        // Likewise the gap distance is only read from the dialog when the gap check is enabled.
        double termSpaceValue = 0.0;
        if (termSpace) {
            // 端点間の隙間の値を指定するときは
            termSpaceValue = shpNetworkCheckDialog.getSpaceDist();
        }
        // dangle is fixed to false on this path, so process4 skips processDangle for this menu
        // action; the public process3 lets its callers choose.
        boolean dangle = false;
        double dangleValue = 0.0;
        boolean unusedFlag = false;     // 未使用
        // Gaps and branch-related findings go to their own lists and are merged into nearInfo
        // after process3.
        CheckInfo termInfo = new CheckInfo(1000);
        CheckInfo branchInfo = new CheckInfo(1000);
        boolean listupBranch = shpNetworkCheckDialog.isListupBranch();
        boolean listupDivide = shpNetworkCheckDialog.isListupNotDivideAtBranch();
        boolean divideAtBranch = shpNetworkCheckDialog.isDividetAtBranch();
        // baseName is null, so no base-file prefix appears in messages, and report is true so
        // progress lines are written.
        process3(menuName, null, polyDatas, typeValue, ignoreGarden, shortPath,
            shortPathValue, termSpace, termSpaceValue, dangle, dangleValue,
            unusedFlag, listupBranch, listupDivide, divideAtBranch,
            shpNetworkCheckDialog, nearInfo, termInfo,
            branchInfo, confirmInfo, stateEdit, true, appMediator);
        // Merge order puts short paths first, then gaps, then dangle and branch entries.
        nearInfo.merge(termInfo);
        nearInfo.merge(branchInfo);
    }
    /**
     * ネットワークノードを生成する
     *
     * @param title タイトル
     * @param baseName 基準点追加ファイル名
     * @param polyDatas ポリライン・ポリゴン（リング）データ
     * @param typeValue 種別で作成するか？
     * @param ignoreGarden 種別が庭園路等を無視するか？
     * @param shortPath 短い区間を指摘するか？
     * @param shortPathValue 短い区間の値
     * @param termSpace 線端点間の隙間を指摘するか？
     * @param termSpaceValue 隙間の値
     * @param dangle 孤立点を指摘するか？
     * @param dangleValue 孤立点の値
     * @param unusedFlag 未使用
     * @param listupBranch 分岐点をリストアップするか？
     * @param listupDivide 分岐をオーバーしているポリラインリストアップするか？
     * @param divideAtBranch 分岐をオーバーしているポリラインを分割するか？
     * @param dialog ダイアログ
     * @param nearInfo 短い区間を受け取る
     * @param termInfo 端点から一番近くを受け取る
     * @param branchInfo 分岐点を受け取る
     * @param confirmInfo 確認用
     * @param stateEdit 状態変更を受け取る
     * @param report レポート表示するか？マルチ処理で1回しか表示しないので
     * @param appMediator 本体
     */
    public static void process3(String title, String baseName,
        SHPData[] polyDatas, boolean typeValue, boolean ignoreGarden,
        boolean shortPath, double shortPathValue,
        boolean termSpace, double termSpaceValue,
        boolean dangle, double dangleValue, boolean unusedFlag,
        boolean listupBranch, boolean listupDivide, boolean divideAtBranch,
        SHPNetworkCheckDialog dialog, CheckInfo nearInfo, CheckInfo termInfo,
        CheckInfo branchInfo, CheckInfo confirmInfo, GeoStateEdit stateEdit,
        boolean report, AppMediator appMediator) {
        // ネットワークを生成する
        Rect2d bounding = new Rect2d();     // 範囲
        // Sum of vertex counts over all inputs; together with the combined bounds it sizes every
        // NetWork built below, including each per-type network.
        int profilePtr = 0; // 点数
        // The bounding box covers all inputs so every network shares one extent regardless of
        // type.
        for (int ii = 0; ii < polyDatas.length; ii++) {
            bounding.expand(polyDatas[ii].getBoundingBox());
            profilePtr += polyDatas[ii].getVertexCount();
        }
        // With typeValue set, one network per distinct type value is built and checked separately;
        // otherwise all polylines form one network.
        if (typeValue) {
            // 種別毎に処理する
            // 存在する種別を検索する
            HashSet hashSet = new HashSet(100);
            for (int ii = 0; ii < polyDatas.length; ii++) {
                // A null live record array means the data has nothing to add.
                SHPRecord record[] = polyDatas[ii].getRecordArrayAlive();
                if (record == null) {
                    continue ;  // データが無い
                }
                DBFData dbfData = polyDatas[ii].getDbfData();
// The first TYPE_NAME present wins, so 種別 is used over type when both exist; field stays -1 when
// neither is present and that data adds no type values.
int field = -1;
for (int jj = 0; jj < TYPE_NAME.length; jj++) {
 if (dbfData.hasFieldName(TYPE_NAME[jj])) {
  field = dbfData.getColumnIndex(TYPE_NAME[jj]);
  break;
 }
}
if (field >= 0) {
                int index = field;
                for (int jj = 0; jj < record.length; jj++) {
                    // Null or empty type values are not registered, so such records are never part
                    // of any per-type network.
                    String item = record[jj].getAttributeString(index);
                    if (item != null && item.length() > 0) {
                        hashSet.add(item);      // 登録する
                    }
                }
}
            }
            // No type value anywhere ends the whole check with a warning and no checks run.
            if (hashSet.isEmpty()) {
                // 対象属性がない
                appMediator.showWarningDialog(title,
                    "指定されたデータの中に[種別][type]がありません");
                return ;
            }
            // The set has no defined order, so the order in which types are processed and reported
            // may differ between runs.
            Object string[] = hashSet.toArray();
            for (int ii = 0; ii < string.length; ii++) {
                String key = (String)string[ii];
                // The empty branch deliberately does nothing for the garden type when ignoreGarden
                // is set; every other type builds its own network.
                if (ignoreGarden && key.compareTo(TYPE_GARDEN) == 0) {
                    // 庭園路等を除く指定なのに、比較したら庭園路等
                } else {
                    // 指定されたネットワークを生成する
                    NetWork netWork = new NetWork(bounding, profilePtr, POINT_PER_TILE);
                    // ポリラインから、ネットワーク生成する
                    for (int jj = 0; jj < polyDatas.length; jj++) {
                        // The type column is looked up again for each file because column
                        // positions can differ between files.
                        SHPRecord record[] = polyDatas[jj].getRecordArrayAlive();
                        if (record == null) {
                            continue ;  // データが無い
                        }
                        DBFData dbfData = polyDatas[jj].getDbfData();
int field = -1;
for (int kk = 0; kk < TYPE_NAME.length; kk++) {
 if (dbfData.hasFieldName(TYPE_NAME[kk])) {
  field = dbfData.getColumnIndex(TYPE_NAME[kk]);
  break;
 }
}
// Data without a type column contributes no links to any per-type network.
if (field >= 0) {
                        int index = field;
                        for (int kk = 0; kk < record.length; kk++) {
                            String item = record[kk].getAttributeString(index);
                            if (item == null || item.length() == 0) {
                                // データがない
                                continue ;
                            }
                            // Only records whose value equals the current key exactly become links
                            // of this network.
                            if (item.compareTo(key) != 0) {
                                continue ;  // 違う
                            }
                            // Elements flagged as deleted are skipped even within the live list;
                            // only SHPPolyline instances are added, with the element as link
                            // source for later lookup.
                            SHPElem shpElem[] = record[kk].getShpElemsAlive();
                            for (int mm = 0; mm < shpElem.length; mm++) {
                                if (shpElem[mm].isDeleted()) {
                                    // 削除されている
                                    continue ;
                                }
                                if (shpElem[mm] instanceof SHPPolyline) {
                                    SHPPolyline polyline = (SHPPolyline)shpElem[mm];
                                    // ポリラインを取り出す
                                    Polyline3d poly = polyline.getPolyline3d();
                                    // ネットワーク作成
                                    netWork.addLink(poly.size(), poly.getX(), poly.getY(), poly.getZ(), polyline);
                                }
                            }
}
                        }
                    }
                    // A type with no links is skipped. The remaining types are still processed.
                    if (netWork.getLinkCount() == 0) {
                        // A dialog is shown for each such type, so several empty types give
                        // several dialogs before the remaining types run.
                        appMediator.showWarningDialog(title,
                            "指定されたデータの中に[種別]=" + key + "の線あるいは面データがありません");
                        continue ;
                    }
                    // 指定されたネットワークの処理をする
                    process4(title, baseName, netWork, shortPath, shortPathValue, termSpace, termSpaceValue,
                        dangle, dangleValue, unusedFlag, listupBranch, listupDivide, divideAtBranch, key,
                        dialog, nearInfo, termInfo, branchInfo, confirmInfo, stateEdit, report, appMediator);
                }
            }
        } else {
            // 種別を考慮しない
            NetWork netWork = new NetWork(bounding, profilePtr, POINT_PER_TILE);
            // ポリラインから、ネットワーク生成
            for (int ii = 0; ii < polyDatas.length; ii++) {
                // Without types every live, non-deleted SHPPolyline goes into one network.
                SHPRecord record[] = polyDatas[ii].getRecordArrayAlive();
                if (record == null) {
                    continue ;  // データが無い
                }
                for (int jj = 0; jj < record.length; jj++) {
                    SHPElem shpElem[] = record[jj].getShpElemsAlive();
                    for (int kk = 0; kk < shpElem.length; kk++) {
                        if (shpElem[kk].isDeleted()) {
                            // 削除されている
                            continue ;
                        }
                        if (shpElem[kk] instanceof SHPPolyline) {
                            SHPPolyline polyline = (SHPPolyline)shpElem[kk];
                            // ポリラインを取り出す
                            Polyline3d poly = polyline.getPolyline3d();
                            // ネットワーク作成
                            netWork.addLink(poly.size(), poly.getX(), poly.getY(), poly.getZ(), polyline);
                        }
                    }
                }
            }
            // A network without links means nothing to check; a warning is shown and no check
            // runs.
            if (netWork.getLinkCount() == 0) {
                appMediator.showWarningDialog(title,
                    "指定されたデータの中に線あるいは面データがありません");
                return ;
            }
            // 指定されたネットワークの処理をする
            process4(title, baseName, netWork, shortPath, shortPathValue, termSpace, termSpaceValue,
                dangle, dangleValue, unusedFlag, listupBranch, listupDivide, divideAtBranch, null,
                dialog, nearInfo, termInfo, branchInfo, confirmInfo, stateEdit, report, appMediator);
        }
    }
    /**
     * 指定されたネットワークの処理をする
     *
     * @param title タイトル
     * @param baseName 基準点追加ファイル名
     * @param netWork ネットワーク
     * @param shortPath 短い区間を指摘するか？
     * @param shortPathValue 短い区間の値
     * @param termSpace 線端点間の隙間を指摘するか？
     * @param termSpaceValue 隙間の値
     * @param dangle 孤立点を指摘するか？
     * @param dangleValue 孤立点の値
     * @param unusedFlag 未使用
     * @param listupBranch 分岐点をリストアップするか？
     * @param listupDivide 分岐をオーバーしているポリラインリストアップするか？
     * @param divideAtBranch 分岐をオーバーしているポリラインを分割するか？
     * @param typeName 種別名
     * @param dialog ダイアログ
     * @param nearInfo 短い区間を受け取る
     * @param termInfo 端点から一番近くを受け取る
     * @param branchInfo 分岐点を受け取る
     * @param confirmInfo 確認用
     * @param stateEdit 状態変更を受け取る
     * @param report レポート表示するか？マルチ処理で1回しか表示しないので
     * @param appMediator 本体
     */
    private static void process4(String title, String baseName, NetWork netWork,
        boolean shortPath, double shortPathValue,
        boolean termSpace, double termSpaceValue,
        boolean dangle, double dangleValue, boolean unusedFlag,
        boolean listupBranch, boolean listupDivide, boolean divideAtBranch,
        String typeName, SHPNetworkCheckDialog dialog,
        CheckInfo nearInfo, CheckInfo termInfo, CheckInfo branchInfo,
        CheckInfo confirmInfo, GeoStateEdit stateEdit,
        boolean report, AppMediator appMediator) {
        // Checks run in a fixed order; listing overruns comes before dividing, so when both are on
        // the list reflects the lines as they were before division.
        LandReport landReport = appMediator.getLandReport();
        if (shortPath) {
            // 短い区間をチェックする
            if (report)
                landReport.report(Reportable.REPORT, "短い区間...");
            // ダイアログが無いときは除く指定にする
boolean ignoreClosed = true;
boolean ignoreBranch = true;
// Without a dialog, closed lines and paths with branch points at both ends are both excluded from
// the short-path check.
if (dialog != null) {
 ignoreClosed = dialog.isIgnoreClosed();
 ignoreBranch = dialog.isIgnoreBranch();
}
            // Short paths are added to nearInfo, typeName labels each entry when checks run per
            // type.
            processShortPath(netWork, shortPathValue, ignoreClosed, ignoreBranch,
                typeName, nearInfo, report, appMediator);
        }
        if (termSpace) {
            // 線端点間の隙間をチェックする
            if (report)
                landReport.report(Reportable.REPORT, "端点間の隙間...");
            // Gaps go to termInfo, separate from the short paths.
            processTermSpace(baseName, netWork, termSpaceValue, typeName,
                termInfo, report, appMediator);
        }
        if (dangle) {
            // ダングル
            if (report)
                landReport.report(Reportable.REPORT, "ダングル...");
            // unusedFlag is passed in the fromSegment position, so it decides whether
            // processDangle also tests distance to nearby links.
            processDangle(baseName, netWork, dangleValue, unusedFlag,
                typeName, branchInfo, report, appMediator);
        }
        if (listupBranch) {
            // 分岐点をリストアップ
            if (report)
                landReport.report(Reportable.REPORT, "分岐点をリストアップ...");
            // Branch points are appended to branchInfo, which dangles and overrun listings share.
            processListupBranch(baseName, netWork, typeName, branchInfo, report, appMediator);
        }
        if (listupDivide) {
            // 分岐をオーバーしているポリラインリストアップ
            if (report)
                landReport.report(Reportable.REPORT, "分岐点を超えているポリラインをリストアップ...");
            // false means listing only: markers are not set and no line is divided.
            processDivideAtBranch(false, title, baseName, netWork, typeName, branchInfo, confirmInfo, stateEdit, report, appMediator);
        }
        if (divideAtBranch) {
            // 分岐をオーバーしているポリラインを分割する
            if (report)
                landReport.report(Reportable.REPORT, "分岐点でポリラインを分割する...");
            // true sets vertex markers and divides, recording each division in stateEdit.
            processDivideAtBranch(true, title, baseName, netWork, typeName, branchInfo, confirmInfo, stateEdit, report, appMediator);
        }
    }
    /**
     * 短い区間をチェックする
     *
     * @param netWork ネットワーク
     * @param shortPathValue 短い区間の値
     * @param ignoreClosed 閉じたポリライン・ポリゴンを除くか
     * @param ignoreBranch 端点が分岐点の場合は除くか
     * @param typeName 種別名
     * @param nearInfo 短い区間を受け取る
     * @param report レポート表示するか？マルチ処理で1回しか表示しないので
     * @param appMediator 本体
     */
    private static void processShortPath(NetWork netWork, double shortPathValue,
        boolean ignoreClosed, boolean ignoreBranch, String typeName,
        CheckInfo nearInfo, boolean report, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();
        // 現在の管理対象の全区間を取得する
        ArrayList list = new ArrayList(10000);
        // getAllPath fills the list and returns the path count; zero ends the check with a plain
        // report line.
        int allPath = netWork.getAllPath(list);
        if (allPath == 0) {
            // 区間が無い
            if (report)
                landReport.report(Reportable.REPORT, "区間がありません");
            return ;
        }
        // The list is turned into an array once; the loop below is bounded by the returned count.
        Object path0[] = list.toArray();
        // 短い区間を検索する
        ArrayList shortList = new ArrayList(path0.length);
        for (int ii = 0; ii < allPath; ii++) {
            NetPath netPath = (NetPath)path0[ii];
            // Closed paths have their ends joined, so their length is not treated as a short
            // segment when ignoreClosed is set.
            if (ignoreClosed && netPath.isClosed()) {
                // 閉じたポリライン・ポリゴンは除く
                continue ;
            }
            // Length in 2D only; a path exactly as long as the limit is not short, e.g. limit 1.0
            // keeps 0.99 and drops 1.0.
            double value = netPath.getLength2D();
            if (value >= shortPathValue) {
                // 短くない
                continue ;
            }
            // Only paths whose both end nodes have three or more links are excluded; a path from a
            // branch to a free end is still reported.
            if (ignoreBranch) {
                // 端点が分岐点の場合は除く
                NetNode node = netPath.getFirstNode();
                NetNode node2 = netPath.getLastNode();
                // E.g. end link counts 3 and 1: the first is a branch, the second is not, so the
                // path stays in the list.
                if (node.getLinkCount() >= 3 &&
                        node2.getLinkCount() >= 3) {
                    // 両端が分岐点の区間は除く
                    continue ;
                }
            }
            // Each path is paired with its length so the sort below orders entries by that value.
            shortList.add(new SortDouble(value, netPath));
        }
        int target = shortList.size();
        // No short paths gives a good-news line with the limit, e.g. "1.0m未満...".
        if (target == 0) {
            // ありません
            if (report)
                landReport.report(Reportable.GOODNEWS,
                    shortPathValue + "m未満の短い区間はありません");
            return ;
        }
        if (report)
            landReport.report(Reportable.WARNING,
                shortPathValue + "m未満の短い区間は" + target + "本です");
        Object sortObject[] = shortList.toArray();
        // Sorting the SortDouble objects orders the findings by their length.
        Arrays.sort(sortObject);
        int index = 0;
        for (int ii = 0; ii < target; ii++) {
            SortDouble sortDouble = (SortDouble)sortObject[ii];
            double value = sortDouble.getValue();
            NetPath netPath = (NetPath)sortDouble.getObject();
            // The middle link only serves to reach the source polyline; without it the path is
            // logged and produces no entry.
            NetLink netLink = netPath.getMiddleLink();
            if (netLink == null) {
                ErrorLog.println("SHPNetworkCheckAction::processShortPath null netLink");
            } else {
                SHPPolyline polyline = (SHPPolyline)netLink.getSource();
                SHPRecord shpRecord = polyline.getShpRecord();
                // ポリラインを取り出す
                Polyline3d poly = netPath.createPolyline3d();
                // 中心点を取り出す
                Point3d middlePoint = poly.getMiddlePoint2D();
                // index is incremented after hide is asked, so the first entry uses hide(0) and is
                // numbered 1; when hidden, coordinates are masked in the text and no geometry is
                // passed.
                boolean hide = AppOpt.hide(index++);
                // 処理に対する何かの指摘をする
                nearInfo.addInfo(index, "短い区間 " +
                    ((typeName != null) ? ("種別=" + typeName) : "") +
                    " 長さ=" + Fmt.fmt(value, 5) +
                    " " + Fmt.getCoord(middlePoint, hide),
                    (hide) ? null : poly,
                    (hide) ? null : middlePoint,
                    (hide) ? null : poly);
            }
        }
    }
    /**
     * 線端点間の隙間をチェックする
     *
     * @param baseName 基準点追加ファイル名
     * @param netWork ネットワーク
     * @param termSpaceValue 隙間の値
     * @param typeName 種別名
     * @param termInfo 端点間の隙間を受け取る
     * @param report レポート表示するか？マルチ処理で1回しか表示しないので
     * @param appMediator 本体
     */
    private static void processTermSpace(String baseName,
        NetWork netWork, double termSpaceValue,
        String typeName, CheckInfo termInfo, boolean report, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();

        // headString prefixes every message with the base file name, or nothing when baseName is
        // null; headString1 also adds the type name for summaries.
        String headString = (baseName != null) ? (baseName) : "";
        String headString1 = (typeName != null) ?
            (headString + " " + typeName) : headString;

        // A null terminal array means the network has no free ends, so there are no gaps to find.
        NetNode term0[] = netWork.getTerminalNode();
        if (term0 == null) {
            if (report)
                landReport.report(Reportable.REPORT,
                    headString + " ネットワークの端点はありません");
            return ;
        }
        // 処理済みフラグ（すでに隙間扱いの端点であることを示す）
        HashSet hashSet = new HashSet(1000);
        // 隙間の中間点を入れる
        ArrayList breakList = new ArrayList(1000);
        for (int ii = 0; ii < term0.length; ii++) {
            // Nodes already paired are skipped, so once A and B are paired the loop does not
            // report the same gap again from B.
            if (hashSet.contains(term0[ii])) {
                // 格納済み
                continue ;
            }
            // Z is kept only for the midpoint; distance below uses X and Y.
            double coordX = term0[ii].getCoordX();
            double coordY = term0[ii].getCoordY();
            double coordZ = term0[ii].getCoordZ();
            // 最寄端点を検索する
            NetNode netNode = netWork.pickNearestTerm(coordX, coordY, coordZ,
                coordX - termSpaceValue, coordY - termSpaceValue,
                coordX + termSpaceValue, coordY + termSpaceValue, false, term0[ii]);
            // No other terminal inside the square window around this end means no gap.
            if (netNode == null) {
                // 見つかっていない
                continue ;
            }
            // The window is square but the test is a circle: with limit 1.0 a node 0.8 away in X
            // and Y is in the window, yet its distance of about 1.131 is rejected.
            double dx = coordX - netNode.getCoordX();
            double dy = coordY - netNode.getCoordY();
            double distance = Math.sqrt(dx * dx + dy * dy);
            // A distance equal to the limit counts as no gap.
            if (distance >= termSpaceValue) {
                // 指定値以上に離れている
                continue ;
            }
            // 同じポリラインは除く
            SHPPolyline shpPolyline = (SHPPolyline)term0[ii].getSource();
            // Only a two-point polyline whose own start and end are close is excluded; longer
            // lines whose ends nearly meet are reported.
            SHPPolyline shpPolyline2 = (SHPPolyline)netNode.getSource();
            if (shpPolyline != null && shpPolyline == shpPolyline2 &&
                shpPolyline.getCount() == 2) {
                // 同じ2点のポリラインの始点と終点
                continue ;      // 除外
            }
            // 処理済みとして登録する
            hashSet.add(term0[ii]);
            // Both nodes are marked so neither is paired again with another end.
            hashSet.add(netNode);
            // 中間の座標を設定する
            Point3d point = new Point3d(
                (coordX + netNode.getCoordX()) / 2.0,
                (coordY + netNode.getCoordY()) / 2.0,
                (coordZ + netNode.getCoordZ()) / 2.0);
            // The midpoint marks the gap, e.g. ends (0,0,0) and (0.4,0.2,0) give (0.2,0.1,0) at a
            // distance of about 0.447.
            breakList.add(new SortDouble(distance, point));
        }

        // 端点間の距離でソートする、短い順
        int breakCount = breakList.size();
        // No gap gives a good-news line with the limit.
        if (breakCount == 0) {
            // 隙間はありません
            if (report)
                landReport.report(Reportable.GOODNEWS,
                    headString1 + " " + termSpaceValue
                    + "m未満の端点間の隙間はありません");
            return ;
        }
        if (report)
            landReport.report(Reportable.WARNING,
                headString1 + " " + termSpaceValue
                + "m未満の端点間の隙間は" + breakCount + "個です");
        // Sorted by distance, so the smallest gaps get the lowest numbers.
        Object sortObject[] = breakList.toArray();
        Arrays.sort(sortObject);
        int index = 0;
        for (int ii = 0; ii < breakCount; ii++) {
            SortDouble sortDouble = (SortDouble)sortObject[ii];
            double value = sortDouble.getValue();
            Point3d point = (Point3d)sortDouble.getObject();
            // Numbering and hiding work as in processShortPath: hide(0) goes with entry 1.
            boolean hide = AppOpt.hide(index++);
            // 処理に対する何かの指摘をする
            termInfo.addInfo(index, headString + " 端点間の隙間 " +
                ((typeName != null) ? ("種別=" + typeName) : "") +
                " 距離=" + Fmt.fmt(value, 5) +
                " " + Fmt.getCoord(point, hide),
                (hide) ? null : point,
                (hide) ? null : point);
        }
    }
    /**
     * ダングルをチェックする
     *
     * @param baseName 基準点追加ファイル名
     * @param netWork ネットワーク
     * @param dangleValue 孤立点の値
     * @param fromSegment 線分からの距離も調べるか
     * @param typeName 種別名
     * @param branchInfo ダングルを受け取る
     * @param report レポート表示するか？マルチ処理で1回しか表示しないので
     * @param appMediator 本体
     */
    private static void processDangle(String baseName,
        NetWork netWork, double dangleValue, boolean fromSegment,
        String typeName, CheckInfo branchInfo, boolean report, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();

        // Message prefixes are built the same way as in processTermSpace.
        String headString = (baseName != null) ? (baseName) : "";
        String headString1 = (typeName != null) ?
            (headString + " " + typeName) : headString;

        // A network without free ends has no dangles.
        NetNode term0[] = netWork.getTerminalNode();
        if (term0 == null) {
            if (report)
                landReport.report(Reportable.REPORT,
                    headString + " ネットワークの端点はありません");
            return ;
        }
        // 四角の中にある線分を入れる
        ArrayList rectList = new ArrayList(1000);
        // 距離の2乗にしておく
        double target2 = dangleValue * dangleValue;
        // ダングル数
        int number = 0;
        // Unlike the gap check, each end is tested on its own, so two close ends are each checked
        // separately.
        for (int ii = 0; ii < term0.length; ii++) {
            double coordX = term0[ii].getCoordX();
            double coordY = term0[ii].getCoordY();
            double coordZ = term0[ii].getCoordZ();
            // 最寄端点を検索する
            NetNode netNode = netWork.pickNearestTerm(coordX, coordY, coordZ,
                coordX - dangleValue, coordY - dangleValue,
                coordX + dangleValue, coordY + dangleValue, false, term0[ii]);
            // Comparing squared distances avoids the root: with limit 2 the bound is 4, and dx=1,
            // dy=1 gives 2, so the end is not a dangle.
            if (netNode != null) {
                double dx = coordX - netNode.getCoordX();
                double dy = coordY - netNode.getCoordY();
                // Strictly below the limit counts as near; exactly at the limit stays a dangle
                // candidate.
                if (dx * dx + dy * dy < target2) {
                    // すぐ近くに他の端点がある
                    continue ;      // ダングルではない
                }
            }
            // 線分からの距離を調べる
            if (fromSegment) {
                // With fromSegment on, an end close to any nearby link is also not a dangle, even
                // without another end nearby.
                if (isNearSegment(term0[ii], dangleValue, netWork, rectList)) {
                    // 距離の近い線分がある
                    continue ;      // ダングルではない
                }
            }
            // ダングル
            SHPPolyline polyline = (SHPPolyline)term0[ii].getSource();

            // 座標を設定する
            Point3d leftBottom = new Point3d(coordX, coordY, coordZ);
            // number counts dangles found and is also the entry number, starting at 1.
            boolean hide = AppOpt.hide(number++);
            // 処理に対する何かの指摘をする
            branchInfo.addInfo(number, headString + " ダングル " +
                ((typeName != null) ? ("種別=" + typeName) : "") +
                " " + Fmt.getCoord(leftBottom, hide),
                (hide) ? null : polyline,
                (hide) ? null : leftBottom);
        }
        // The summary always uses WARNING and states the limit and count; its wording shows
        // whether links were also tested.
        if (report) {
            // The wording depends on whether distance to links was part of the test.
            if (fromSegment)
                landReport.report(Reportable.WARNING,
                    headString1 + " 他の端点と線分からの距離が"
                    + dangleValue + "m以上のダングルは" + number + "個です");
            else
                landReport.report(Reportable.WARNING,
                    headString1 + " 他の端点からの距離が"
                    + dangleValue + "m以上のダングルは" + number + "個です");
        }
    }

    /**
     * 指定されたノードが最寄線分からの距離がdangleValue未満かを判断する
     *
     * @param term0 端点ノード
     * @param dangleValue 距離の値
     * @param netWork ネットワーク
     * @param rectList 範囲内のリンクを受け取る
     * @return 近い線分があればtrue
     */
    private static boolean isNearSegment(NetNode term0,
        double dangleValue, NetWork netWork, ArrayList rectList) {
        // The node's first link is passed to pickLink, which fills rectList and returns how many
        // of its entries to read; the list is reused, so only the first target entries count.
        int target = netWork.pickLink(term0.getCoordX(), term0.getCoordY(), dangleValue,
            term0.getLink(0), rectList);
        // No link in range means the end cannot be near a segment.
        if (target == 0) {
            // 近くにリンクがない
            return false;
        }

        // 2乗の値にする
        double target2 = dangleValue * dangleValue;
        // Each candidate link is treated as the straight segment between its init and term nodes.
        for (int jj = 0; jj < target; jj++) {
            NetLink netLink = (NetLink)rectList.get(jj);
            NetNode init = netLink.getInitNode();
            NetNode term = netLink.getTermNode();
            // 点から線分までの距離を求める
            Geom2d.getNearestPoint(term0.x, term0.y, init.x, init.y, term.x, term.y);
            // getNearestPoint leaves its result in the static fields of Geom2d, so they must be
            // read right after the call before any other Geom2d call.
            double xx = Geom2d.intersectionX;
            double yy = Geom2d.intersectionY;
            double dx = xx - term0.x;
            double dy = yy - term0.y;
            // E.g. end (0,1) and segment (-1,0)-(1,0) give nearest (0,0), squared distance 1, so
            // any limit above 1 counts as near.
            if (dx * dx + dy * dy < target2) {
                return true;            // 近い線分があった
            }
        }
        // Every candidate was at or beyond the limit.
        return false;
    }
    /**
     * 分岐点をリストアップをチェックする
     *
     * @param baseName 基準点追加ファイル名
     * @param netWork ネットワーク
     * @param typeName 種別名
     * @param branchInfo 分岐点を受け取る
     * @param report レポート表示するか？
     * @param appMediator 本体
     */
    private static void processListupBranch(String baseName,
        NetWork netWork, String typeName, CheckInfo branchInfo, boolean report, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();

        String headString = (baseName != null) ? (baseName) : "";
        String headString1 = (typeName != null) ?
            (headString + " " + typeName) : headString;

        // A null array means no node has three or more links in this network.
        NetNode branch[] = netWork.getBranchNode();
        if (branch == null) {
            if (report)
                landReport.report(Reportable.REPORT,
                    headString + " ネットワークの分岐点はありません");
            return ;
        }
        // 分岐数
        int number = 0;
        // Each branch point becomes one entry tied to its source polyline; number doubles as the
        // entry number, starting at 1.
        for (int ii = 0; ii < branch.length; ii++) {
            SHPPolyline polyline = (SHPPolyline)branch[ii].getSource();

            // 座標を設定する
            Point3d leftBottom = new Point3d(branch[ii].x, branch[ii].y, branch[ii].z);
            boolean hide = AppOpt.hide(number++);
            // 処理に対する何かの指摘をする
            branchInfo.addInfo(number, headString + " 分岐点 " +
                ((typeName != null) ? ("種別=" + typeName) : "") +
                " " + Fmt.getCoord(leftBottom, hide),
                (hide) ? null : polyline,
                (hide) ? null : leftBottom);
        }
        // This summary is a plain report line with the count, not a warning.
        if (report)
            landReport.report(Reportable.REPORT,
                headString1 + " 分岐点は" + number + "個です");
    }
    /**
     * 分岐をオーバーしているポリラインリストアップ
     * 分岐をオーバーしているポリラインを分割する
     *
     * @param divide 分岐点でポリラインを分割するか？
     * @param title タイトル
     * @param baseName 基準点追加ファイル名
     * @param netWork ネットワーク
     * @param typeName 種別名
     * @param branchInfo 分岐点を受け取る
     * @param confirmInfo 分割したポリラインを受け取る
     * @param stateEdit 状態変更を受け取る
     * @param report レポート表示するか？
     * @param appMediator 本体
     */
    private static void processDivideAtBranch(boolean divide, String title, String baseName,
        NetWork netWork, String typeName, CheckInfo branchInfo,
        CheckInfo confirmInfo, GeoStateEdit stateEdit, boolean report, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();

        String headString = (baseName != null) ? (baseName) : "";
        String headString1 = (typeName != null) ?
            (headString + " " + typeName) : headString;

        // Without branch points no polyline can pass through one.
        NetNode branch[] = netWork.getBranchNode();
        if (branch == null) {
            if (report)
                landReport.report(Reportable.REPORT,
                    headString + " ネットワークの分岐点はありません");
            return ;
        }
        // 処理済み線を保存する
        HashSet hashSet = new HashSet();
        // 分岐数
        int number = 0;
        // Each branch is examined for polylines that reach it at an interior vertex rather than at
        // their start or end.
        for (int ii = 0; ii < branch.length; ii++) {
            // A branch with fewer than three links is logged and ends the whole method, so later
            // branches are not examined and no division takes place.
            int target = branch[ii].getLinkCount();
            if (target < 3) {
                // 2以下なら分岐点の定義とおかしい
                ErrorLog.println("SHPNetworkCheckAction::processDivideAtBranch linkCount=" + target + " ii=" + ii);
                return ;
            }
            // Link array and position of the branch are read once for all its links.
            NetLink netLink[] = branch[ii].getLinkArray();
            double coordX = branch[ii].x;
            double coordY = branch[ii].y;
            double coordZ = branch[ii].z;
            // この分岐点で処理済みのポリライン
            HashSet processedSet = new HashSet(target);
            for (int jj = 0; jj < target; jj++) {
                // A null link is logged and skipped; the other links of this branch are still
                // checked.
                if (netLink[jj] == null) {
                    ErrorLog.println(
                        "SHPNetworkCheckAction::processDivideAtBranch null netLink ii=" + ii + " jj=" + jj);
                    continue ;
                }
                // Branches at a polyline's first or last point are normal junctions and are not
                // overruns.
                SHPPolyline polyline = (SHPPolyline)netLink[jj].getSource();
                if (polyline.isFirstPoint(coordX, coordY) || polyline.isLastPoint(coordX, coordY)) {
                    continue ;      // 始点または終点分岐は除外
                }
                // 始点および終端点以外にて、分岐点があるか？
                int number2 = polyline.getCount();
                // Only interior vertices 1 to count-2 are searched, e.g. with 5 points indices 1,
                // 2 and 3; the first vertex matching the branch in 2D is taken.
                double x[] = polyline.getX();
                double y[] = polyline.getY();
                int index = -1;
                for (int mm = 1; mm < number2 - 1; mm++) {
                    if (Geom2d.isSame(coordX, coordY, x[mm], y[mm])) {
                        // 同じ座標の点がある
                        index = mm;
                        break;
                    }
                }
                // A polyline that touches the branch at no interior vertex is logged and skipped.
                if (index == -1) {
                    ErrorLog.println("SHPNetworkCheckAction::processDivideAtBranch unknown index ii=" + ii + " jj=" + jj);
                    continue ;      // 処理続行
                }
                // 同じ線上なら一度だけにする
                if (processedSet.contains(polyline)) {
                    // A polyline passing through a branch brings two links there, one on each
                    // side; this check makes it count once per branch.
                    continue ;      // 格納済み
                }
                // processedSet is per branch, hashSet spans all branches and lists every polyline
                // to divide.
                processedSet.add(polyline);
                hashSet.add(polyline);
                // Listing mode reports the branch position with the polyline; numbering starts at
                // 1.
                if (!divide) {
                    Point3d leftBottom = new Point3d(coordX, coordY, coordZ);
                    boolean hide = AppOpt.hide(number++);
                    // 処理に対する何かの指摘をする
                    branchInfo.addInfo(number, headString + " 分岐点を超えているポリライン " +
                        ((typeName != null) ? ("種別=" + typeName) : "") +
                        " " + Fmt.getCoord(leftBottom, hide),
                        (hide) ? null : polyline,
                        (hide) ? null : leftBottom);
                } else {
                    // 分割位置のマーカーをつける
                    Object temporary = polyline.getTemporary();
                    // The marker array has one flag per vertex and is kept on the polyline, so
                    // branches visited later add their flags to the same array.
                    boolean bb[] = null;
                    if (temporary == null) {
                        bb = new boolean[number2];
                        for (int kk = 0; kk < bb.length; kk++) {
                            bb[kk] = false;
                        }
                        polyline.setTemporary(bb);
                    } else {
                        bb = (boolean[])temporary;
                    }
                    // Marks the interior vertex where this branch lies as a split point.
                    bb[index] = true;       // マーカーをつける
                }
            }
        }
        // Division only happens in divide mode and when at least one polyline was marked.
        if (divide && !hashSet.isEmpty()) {
            // 分割する
            Object object0[] = hashSet.toArray();
// Diagnostic output with the number of polylines to divide.
Chk.wrt("SHPNetworkCheckAction::processDivideAtBranch object0.length = " + object0.length);
            int index = 0;
            for (int ii = 0; ii < object0.length; ii++) {
                SHPPolyline polyline = (SHPPolyline)object0[ii];
                Object temporary = polyline.getTemporary();
                // The instanceof check ignores a temporary that is not a marker array.
                if (temporary != null && (temporary instanceof boolean[])) {
                    boolean bb[] = (boolean[])temporary;
                    // boolean true のところで分割する
                    // 始点と最終点はマーカーをつける意味がない
                    for (int jj = bb.length - 2; jj > 0; jj--) {
                        // 後ろから前に
                        if (bb[jj]) {
// Diagnostic output per split point.
Chk.wrt("SHPNetworkCheckAction::processDivideAtBranch divide ii=" + ii + " jj=" + jj);
                            // Splits are visited from the back, so every marker still pending has
                            // a lower index than the one just split; each division is recorded in
                            // stateEdit for undo.
                            SHPPolyline shpPolyline2 = SHPEditOperation.dividePolyline(
                                polyline, jj, stateEdit, title, appMediator);
                            // A failed split is skipped and the remaining markers are still tried.
                            if (shpPolyline2 == null) {
                                // 失敗
                                continue ;
                            }
                            index++;
                            // The first point of the split-off polyline marks where it is shown in
                            // the confirm list.
                            Point3d headPoint = shpPolyline2.getFirstPoint();
                            // 処理に対する何かの指摘をする(分割したポリライン)
                            confirmInfo.addInfo(++index, shpPolyline2.getFileName() +
                                " 分割したポリライン",
                                shpPolyline2, headPoint);
                        }
                    }
                }
            }
        }

        // Only listing mode writes a count; divide mode leaves its results to the confirm list.
        if (report && !divide)
            landReport.report(Reportable.REPORT,
                headString1 + " 分岐点を超えているポリラインの箇所数 = " + number);
    }
}
