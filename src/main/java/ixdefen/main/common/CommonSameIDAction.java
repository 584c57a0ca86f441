/*
 * Gives records in polyline shapefiles that carry a CD_HOJYO attribute a shared ID, so that closed
 * lower-end polylines (CD_HOJYO 12), the upper-end lines lying on them (11) and the auxiliary line
 * groups inside or crossing them (99) end up grouped. actionPerformed collects the candidate
 * files, shows the settings dialog and, once confirmed, hands the chosen files to a background
 * thread. There process0 to process3 handle one file at a time: reset every ID to 0, number the
 * closed code-12 polylines, copy those IDs to code-11 and code-99 records, link leftover code-99
 * groups to code-11 lines they cross through a segment tile index, then number whatever is still
 * 0. The field numberID is the counter shared by these passes and restarts at 1 for each file, so
 * the order of the passes decides which record gets which number. Progress and cancellation go
 * through the inherited measure fields, and results go to the report panel, optional check/confirm
 * lists and an optional undoable edit.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class CommonSameIDAction extends MeasurableAction {

    /**
     * Used with a trailing "..." as the action label, and as the title or prefix of every dialog,
     * report line and status message this action produces.
     */
    private static final String MENU_NAME = "上端下端補助線の同一ID化";

    /**
     * Passed to CheckSegmentTile together with the file rectangle and the file's vertex count when
     * processOver builds its tile index.
     */
    private static final int SEGMENT_PER_TILE = 30;
    /**
     * Marks a record as not yet assigned: process3 resets every alive record to it, and each later
     * pass only touches records that still hold it.
     */
    private static final int DEFAULT_ID = 0;

    private AppMediator appMediator;

    /**
     * Next ID to hand out within the current file; process3 sets it to 1, and processUnder,
     * processOver and processRest1 only ever read it with a post-increment, so the IDs assigned in
     * one file are distinct and rise from 1 in assignment order.
     */
    private int numberID;

    /**
     * Created on first use and then reused; the worker thread reads its options (undo, listing,
     * clockwise, CD_KUBUN copying) after actionPerformed returns, so those values are the ones of
     * the last confirmed dialog.
     */
    private CommonSameIDDialog commonSameIDDialog;

    public CommonSameIDAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /* (non-Javadoc)
     * @see ixdefen.swing.MeasurableAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        super.measureInitialize();
        ArrayList listMediator = appMediator.getShpMediatorList();
        // With no shapefile mediators there is nothing to offer, so the action warns and stops
        // before opening any dialog.
        if (listMediator == null || listMediator.size() <= 0) {
            appMediator.showWarningDialog(MENU_NAME, "シェープファイルがありません");
            return;
        }
        // Becomes true if any candidate file name contains 法面; it is passed to the dialog's
        // initialize.
        boolean hasSurface = false;
        // CD_HOJYO を持つポリラインを抜き出す
        int size = listMediator.size();
        // Candidates are polyline shapefiles whose DBF has a CD_HOJYO field; files of any other
        // type, or without that field, never reach the dialog.
        ArrayList list = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            SHPMediator mediator = (SHPMediator) listMediator.get(i);
            SHPData shpData = mediator.getShpData();
            DBFData dbfData = shpData.getDbfData();
            if (shpData.isPolyline() && dbfData.hasFieldName("CD_HOJYO")) {
                list.add(shpData);
                if (shpData.getFileName().indexOf("法面") >= 0) {
                    hasSurface = true;
                }
            }
        }
        if (list.size() == 0) {
            appMediator.showWarningDialog(MENU_NAME, "ポリラインシェープで属性CD_HOJYOを持つものがありません");
            return;
        }
        Object[] array = list.toArray();
        // Arrays.sort on these objects needs SHPData to be Comparable, or it throws
        // ClassCastException; the resulting order is the order of the names shown in the dialog.
        Arrays.sort(array);
        // 対象ファイルリスト
        String[] shpFileNames = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            shpFileNames[i] = ((SHPData) array[i]).getFileName();
        }
        // 処理ログパネルをつける
        appMediator.popReportPanel();
        // 処理条件の設定ダイアログを表示
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; on later runs it is just
        // re-initialized with the current file list and slope flag.
        if (commonSameIDDialog == null) {
            commonSameIDDialog = new CommonSameIDDialog(MENU_NAME, shpFileNames, landFrame);
            commonSameIDDialog.initialize(hasSurface, shpFileNames);
            commonSameIDDialog.pack();
            commonSameIDDialog.setLocationToCenter(landFrame);
        } else {
            commonSameIDDialog.initialize(hasSurface, shpFileNames);
        }
        commonSameIDDialog.show();
        // isOK is read immediately after show(), which relies on show() not returning until the
        // dialog has closed.
        if (!commonSameIDDialog.isOK()) {
            return; // ユーザーによるキャンセル
        }
        SHPData[] shpData = null;
        // In slope mode the dialog's file selection is ignored: all mediators are rescanned and
        // every CD_HOJYO polyline file whose name contains 法面 is taken, sorted as before. If none
        // match, shpData stays null and the warning below fires.
        if (commonSameIDDialog.isTargetSlope()) {
            // 法面のファイル
            list.clear();
            for (int i = 0; i < size; i++) {
                SHPMediator mediator = (SHPMediator) listMediator.get(i);
                SHPData dataTemp = mediator.getShpData();
                DBFData dbfDataTemp = dataTemp.getDbfData();
                if (dataTemp.isPolyline() && dbfDataTemp.hasFieldName("CD_HOJYO")
                    && dataTemp.getFileName().indexOf("法面") >= 0) {
                    list.add(dataTemp);
                }
            }
            if (list.size() > 0) {
                array = list.toArray();
                Arrays.sort(array);
                shpData = new SHPData[array.length];
                for (int i = 0; i < array.length; i++) {
                    shpData[i] = (SHPData) array[i];
                }
            }
        } else {
            // ダイアログで選択したファイル
            shpData =
                CommonUtil.getSelectedShpData(
                    false,
                    commonSameIDDialog.getSelectedFileNamesPolygon(),
                    false,
                    true,
                    false,
                    appMediator);
        }
        // Null here covers both an empty slope-file list and a null result from
        // CommonUtil.getSelectedShpData.
        if (shpData == null) {
            appMediator.showWarningDialog(MENU_NAME, "対象となるシェープデータがありません");
            return;
        }
        // The second confirmation only appears when the CD_KUBUN-copy option for upper-end lines
        // is on; declining returns before any record is touched.
        if (commonSameIDDialog.isSameClass11()
            && !appMediator.showConfirmDialog(
                MENU_NAME,
                "[上端線のCD_KUBUNを下端線と同じにする]により、人工斜面に接する被覆の上端線が人工斜面になることがあります\n"
                    + "同一ID化を実行しますか？")) {
            return; // ユーザーによるキャンセル
        }
        // The work runs on its own thread, so the event thread returns at once; every data change
        // then happens on that worker thread.
        spawn(shpData);
    }

    private void spawn(final SHPData[] shpData) {
        // The thread is started and never joined; completion is signalled only through
        // measureProcessDone in process0.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                process0(shpData);
            }
        };
        Thread th = new Thread(runnable);
        th.start();
    }

    /**
     * spawned from actionPerformed()
     */
    private void process0(SHPData[] shpData) {
        // 実行中は、カーソルを待機カーソルにする
        LandFrame landFrame = appMediator.getLandFrame();
        // The previous cursor is saved here and restored in the finally block, whether process1
        // finishes, runs out of memory or throws.
        Cursor csr = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // 時間を計測することと、実行中にウィンドウを表示するために別スレッドから実行
        try {
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            process1(shpData);
        } catch (OutOfMemoryError err) {
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(csr);
            // 時間計測終了、ステータスバーやウィンドウに情報を表示
            measureProcessDone = true;
        }
    }

    /**
     * Runs one whole batch: it prepares the optional undo edit and lists, lets process2 change the
     * files, then reports, shows the lists and registers the undo edit. The lists are filled only
     * during process2, so they are handed to appMediator only after it returns.
     */
    private void process1(SHPData[] shpData) {
        // メッセージ
        Performance performance = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        // Undo可能な場合のEdit
        GeoStateEdit geoStateEdit = null;
        // When undo is off, geoStateEdit stays null, so process3 and processUnder store no
        // pre-states, and processUnder and processOver call incrementEditCount on the file
        // instead.
        if (commonSameIDDialog.isUndoRedo()) {
            Vector3d offsetVector = appMediator.getOffsetVector();
            GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
            geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        }
        // リストは、結果次第できたりできなかったり
        final int MAX_LIST_SIZE = 1000;
        boolean listup = commonSameIDDialog.isListup();
        // Both lists are created together or not at all, which is what lets the display step below
        // test only checkInfoChecked and then use checkInfoConfirm without a null check.
        CheckInfo checkInfoChecked = listup ? new CheckInfo(MAX_LIST_SIZE) : null;
        CheckInfo checkInfoConfirm = listup ? new CheckInfo(MAX_LIST_SIZE) : null;
        // ファイルごとの同一ID化
        process2(shpData, checkInfoChecked, checkInfoConfirm, geoStateEdit);
        // 描画更新
        appMediator.updateDraw();
        // メッセージ
        performance.report(report);
        // Files handled before the cancellation have already been changed and nothing is rolled
        // back here, hence the advice to use undo.
        if (measureCanceled) {
            report.report(Reportable.WARNING, "処理を途中でキャンセルしました");
            report.report(
                Reportable.WARNING,
                "[編集]-[取消し]で、一部変更された状態を元に戻してください");
        }
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // リスト表示
        if (checkInfoChecked != null) {
            measureString1 = "[チェック]リスト、[確認]リストに登録中";
            appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            // The confirm list panel takes priority; the checked list panel is popped only when
            // the confirm list is empty.
            if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            } else if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
        }
        // 再描画
        appMediator.updateDraw();
        appMediator.draw2D();
        // Undo可能な場合のEndと更新
        if (geoStateEdit != null) {
            if (!geoStateEdit.isEmpty()) {
                geoStateEdit.end();
                appMediator.addUndoableEdit(geoStateEdit, false);
            }
        } else {
            appMediator.updateEditStatus();
        }
        // 最終行を表示
        appMediator.showReportLastRow();
    }

    /**
     * 対象ファイルごとに、同じIDを設定する
     */
    private void process2(
        SHPData[] shpData,
        CheckInfo checkInfoChecked,
        CheckInfo checkInfoConfirm,
        GeoStateEdit geoStateEdit) {
        // Files are handled in array order; cancellation is tested after each file, so the file in
        // progress may be partly changed and later files are left untouched.
        for (int i = 0; i < shpData.length; i++) {
            SHPData shpDataUnd = shpData[i];
            process3(shpDataUnd, checkInfoChecked, checkInfoConfirm, geoStateEdit);
            if (measureCanceled) {
                return;
            }
        }
    }

    /**
     * Processing order for one file: clear IDs, restart numbering, lower-end pass, upper-end pass,
     * leftover numbering, leftover check, then sort. Each pass relies on the IDs left by the one
     * before, because later passes only consider records still at 0.
     */
    private void process3(
        SHPData shpDataUnd,
        CheckInfo checkInfoChecked,
        CheckInfo checkInfoConfirm,
        GeoStateEdit geoStateEdit) {
        measureString0 = shpDataUnd.getFileName();
        // 生きているレコードすべて
        SHPRecord[] shpRecordAlive = shpDataUnd.getRecordArrayAlive();
        // A null alive-record array means the file is skipped entirely, with no report lines and
        // no sorting.
        if (shpRecordAlive == null) {
            return;
        }
        // ID をすべてクリア
        for (int i = 0; i < shpRecordAlive.length; i++) {
            // The pre-state is stored before the ID is cleared, so undo brings back the IDs the
            // file had before the run.
            if (geoStateEdit != null) {
                // 編集前のデータ状態を格納
                shpRecordAlive[i].storeState(geoStateEdit.getPreState());
            }
            // Every record returned as alive is reset, including ones that hold no alive element,
            // which no later pass assigns again.
            shpRecordAlive[i].setAttributeInt("ID", DEFAULT_ID);
        }
        // 新しいID開始番号
        numberID = 1;
        // 下端線ベース
        processUnder(shpDataUnd, checkInfoChecked, checkInfoConfirm, geoStateEdit);
        // When processUnder stops on cancellation, the file keeps its cleared and partly assigned
        // IDs and is not sorted.
        if (measureCanceled) {
            return;
        }
        // 上端線ベース
        processOver(shpDataUnd, checkInfoChecked, checkInfoConfirm, geoStateEdit);
        // 関連なく残った ID=0 の補助線のID設定
        processRest0(shpDataUnd);
        // 処理漏れチェック
        if (checkInfoChecked != null) {
            // After processRest0, every record with an alive element and CD_HOJYO 11, 12 or 99 has
            // a non-zero ID, so this check lists only records with an alive element and some other
            // CD_HOJYO value.
            measureString1 = "処理漏れのチェック";
            String shpFileName = shpDataUnd.getFileName();
            for (int i = 0; i < shpRecordAlive.length; i++) {
                if (shpRecordAlive[i].hasAliveElem()
                    && shpRecordAlive[i].getAttributeInt("ID") == DEFAULT_ID) {
                    SHPPolyline shpPolyline = (SHPPolyline) shpRecordAlive[i].getFirstAliveElem();
                    String str = shpFileName + " ID未設定";
                    checkInfoChecked.addInfo(str, shpPolyline, shpPolyline.getReferPoint(true));
                }
            }
        }
        // 属性順に並べ替え
        measureString1 = "レコードの並び替え";
        // Sorting comes last so that it sees the final ID and CD_KUBUN values; a cancelled file
        // returns before this point.
        shpDataUnd.sortByAttribute();
    }

    /*
     * 下端線ベース
     */
    private void processUnder(
        SHPData shpDataUnd,
        CheckInfo checkInfoChecked,
        CheckInfo checkInfoConfirm,
        GeoStateEdit geoStateEdit) {
        appMediator.getOffsetVector();
        // ログ
        LandReport report = appMediator.getLandReport();
        // 生きているレコードすべて
        SHPRecord[] shpRecordAlive = shpDataUnd.getRecordArrayAlive();
        // Returning here skips the polygon numbering, but processOver and processRest0 still run
        // for this file.
        if (shpRecordAlive == null) {
            return;
        }
        Chk.wrt("CommonSameIDAction::processUnder shpRecordAlive.length=" + shpRecordAlive.length);
        // ファイル名
        String shpFileName = shpDataUnd.getFileName();
        // 下端線ポリゴンを時計回りに変える
        boolean clockwize12 = commonSameIDDialog.isClockwize12();
        // 下端線ポリゴンだけ残し、反転させる。ID の設定も
        ArrayList list = new ArrayList(shpRecordAlive.length);
        measureString1 = "下端線ポリゴンのリストアップ";
        measureCountAll = shpRecordAlive.length;
        // Counts the polygons reversed to clockwise; it numbers the confirm-list entries and is
        // reported after the loop.
        int revered = 0;
        for (int index = 0; index < shpRecordAlive.length; index++) {
            measureCountCurrent = index;
            // First pass: only records whose first alive element is a closed code-12 polyline are
            // kept, and they are numbered in record order. If records 3, 7 and 9 qualify, they get
            // IDs 1, 2 and 3; open code-12 lines stay at 0 until processRest1.
            if (shpRecordAlive[index].hasAliveElem()
                && shpRecordAlive[index].getAttributeInt("CD_HOJYO") == 12) {
                SHPPolyline shpLine = (SHPPolyline) shpRecordAlive[index].getFirstAliveElem();
                if (shpLine != null) {
                    if (shpLine.isClosed()) {
                        list.add(shpRecordAlive[index]);
                        shpRecordAlive[index].setAttributeInt("ID", numberID++);
                        if (clockwize12) {
                            // A positive signed area from getArea2D is taken as counterclockwise;
                            // after reversePolyline the line runs clockwise. Only the first alive
                            // element of the record is tested and reversed.
                            if (shpLine.getArea2D() > 0) { // 反時計回りのとき
                                if (geoStateEdit != null) {
                                    // 編集前のデータ状態を格納
                                    shpLine.storeState(geoStateEdit.getPreState());
                                }
                                shpLine.reversePolyline();
                                revered++;
                                // 反転したので、確認リスト追加
                                if (checkInfoConfirm != null) {
                                    String info =
                                        "("
                                            + revered
                                            + ") "
                                            + "下端線ポリゴンを右回りに反転";
                                    Point3d pt = shpLine.getReferPoint(true);
                                    checkInfoConfirm.addInfo(info, shpLine, pt);
                                }
                            }
                        }
                    }
                }
            }
        }
        int size = list.size();
        // Without any lower-end polygon, no code-11 or code-99 record can be matched here, so the
        // method reports and returns, leaving them at 0 for processOver.
        if (size == 0) {
            report.report(Reportable.REPORT, shpFileName + " ポリゴンになっている下端線はありません");
            return;
        }
        if (clockwize12) {
            report.report(
                Reportable.REPORT,
                shpFileName + " 右回りに反転した下端線ポリゴンの数 = " + revered);
        }
        // 対象ポリゴンは size 個
        // CD_KUBUN を持つ配列
        int columnKubun = shpDataUnd.getDbfData().getColumnIndex("CD_KUBUN");
        // A missing CD_KUBUN column stops the matching, but the IDs already given to the polygons,
        // and any reversals, are kept.
        if (columnKubun < 0) {
            ErrorLog.println("CommonSameIDAction::processUnder columnKubun=" + columnKubun);
            return;
        }
        Object[] array = list.toArray();
        SHPRecord[] shpRecordUnder = new SHPRecord[size];
        System.arraycopy(array, 0, shpRecordUnder, 0, size);
        Chk.wrt(
            "CommonSameIDAction::processUnder shpRecordUnder.length=" + shpRecordUnder.length);
        // 下端線ポリゴンのCD_KUBUNリスト
        int[] kubun = new int[shpRecordUnder.length];
        for (int i = 0; i < shpRecordUnder.length; i++) {
            kubun[i] = shpRecordUnder[i].getAttributeInt(columnKubun);
        }
        // 人工斜面、被覆
        int cdKubun11, cdKubun99, level2;
        boolean isSameClass11 = commonSameIDDialog.isSameClass11(); // 上端線のCD_KUBUNを下端線と同じにする
        boolean isSameClass99 = commonSameIDDialog.isSameClass99();
        // リスト表示
        CheckInfo checkInfoGroup = null;
        // Group entries go into a separate list so that, when merged after the loop, they follow
        // all upper-end entries in the confirm list instead of being mixed in record order.
        if (checkInfoConfirm != null) {
            final int MAX_LIST_SIZE = 10000;
            checkInfoGroup = new CheckInfo(MAX_LIST_SIZE);
        }
        int index11 = 0;
        int indexGroup = 0;
        int replaced11 = 0;
        int replaced99 = 0;
        measureString1 = "下端線による補助線と上端線の同一ID化";
        measureCountAll = shpRecordAlive.length;
        // Second pass: each alive record takes the ID of the first polygon in list order that it
        // matches; the break after a match stops the search, so later polygons are never tested.
        for (int index = 0; index < shpRecordAlive.length; index++) {
            measureCountCurrent = index;
            if (measureCanceled) {
                return;
            }
            // 属性 CD_HOJYO で分岐
            if (shpRecordAlive[index].hasAliveElem()) {
                SHPElem[] shpElem = shpRecordAlive[index].getShpElemsAlive();
                if (shpElem != null) {
                    int id;
                    String str;
                    SHPPolyline shpLine;
                    cdKubun11 = shpRecordAlive[index].getAttributeInt(columnKubun);
                    switch (shpRecordAlive[index].getAttributeInt("CD_HOJYO")) {
                        case 11 : // 人工斜面
                            // A null result skips the record here; it keeps ID 0 and can still be
                            // indexed by processOver.
                            shpLine = (SHPPolyline) shpRecordAlive[index].getOnlyAliveElem();
                            if (shpLine == null) {
                                break;
                            }
                            for (int i = 0; i < shpRecordUnder.length; i++) {
                                // With isSameClass11 every polygon is a candidate; otherwise only
                                // polygons with the same CD_KUBUN. Example: the line has CD_KUBUN
                                // 5 and kubun is [3, 5, 5]; without the option polygons 1 and 2
                                // are tested, with it polygon 0 is tested first.
                                if (isSameClass11 || kubun[i] == cdKubun11) {
                                    if (isOnUnderline(shpLine, shpRecordUnder[i])) {
                                        id = shpRecordUnder[i].getAttributeInt("ID");
                                        shpRecordAlive[index].setAttributeInt("ID", id);
                                        index11++;
                                        // With the option on, a matched upper-end line takes the
                                        // polygon's CD_KUBUN; replaced11 counts only records whose
                                        // value actually changed.
                                        if (isSameClass11) {
                                            cdKubun99 =
                                                shpRecordUnder[i].getAttributeInt("CD_KUBUN");
                                            level2 = shpRecordAlive[index].getAttributeInt("CD_KUBUN");
                                            if (level2 != cdKubun99) {
                                                shpRecordAlive[index].setAttributeInt("CD_KUBUN", cdKubun99);
                                                replaced11++;
                                            }
                                        }
                                        if (checkInfoConfirm != null) {
                                            str =
                                                "("
                                                    + index11
                                                    + ") "
                                                    + "下端線と同じIDにした上端線 ID="
                                                    + id;
                                            checkInfoConfirm.addInfo(str, shpLine, shpLine.getReferPoint(true));
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        case 99 : // 被覆
                            // For a code-99 record all alive elements go to isInside, with the
                            // same candidate rule as above but controlled by isSameClass99.
                            for (int i = 0; i < shpRecordUnder.length; i++) {
                                if (isSameClass99 || kubun[i] == cdKubun11) {
                                    if (isInside(shpElem, shpRecordUnder[i], checkInfoChecked)) {
                                        id = shpRecordUnder[i].getAttributeInt("ID");
                                        shpRecordAlive[index].setAttributeInt("ID", id);
                                        indexGroup++;
                                        if (isSameClass99) {
                                            cdKubun99 =
                                                shpRecordUnder[i].getAttributeInt("CD_KUBUN");
                                            level2 = shpRecordAlive[index].getAttributeInt("CD_KUBUN");
                                            if (level2 != cdKubun99) {
                                                shpRecordAlive[index].setAttributeInt("CD_KUBUN", cdKubun99);
                                                replaced99++;
                                            }
                                        }
                                        if (checkInfoGroup != null) {
                                            // The first alive element serves as the list location
                                            // for the whole group.
                                            shpLine = (SHPPolyline) shpRecordAlive[index].getFirstAliveElem();
                                            str =
                                                "("
                                                    + indexGroup
                                                    + ") "
                                                    + "下端線と同じIDにした補助線グループ ID="
                                                    + id;
                                            Point3d pt = shpLine.getReferPoint(true);
                                            checkInfoGroup.addInfo(str, shpLine, pt);
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
        // メッセージ
        report.report(
            Reportable.REPORT,
            shpFileName + " IDを下端線に合わせた上端線の数 = " + index11);
        report.report(
            Reportable.REPORT,
            shpFileName + " IDを下端線に合わせた補助線グループの数 = " + indexGroup);
        if (isSameClass11) {
            report.report(
                Reportable.REPORT,
                shpFileName + " CD_KUBUNを下端線に合わせた上端線の数 = " + replaced11);
        }
        if (isSameClass99) {
            report.report(
                Reportable.REPORT,
                shpFileName + " CD_KUBUNを下端線に合わせた補助線グループの数 = " + replaced99);
        }
        // checkInfoConfirm に checkInfoGroup をmerge
        if (checkInfoConfirm != null) {
            // Runs after the loop, so every upper-end entry precedes every group entry in the
            // confirm list.
            checkInfoConfirm.merge(checkInfoGroup);
        }
        // Undoなしのときは、編集可能回数の記録
        if (geoStateEdit == null) {
            // Without undo, the file's edit count rises at most once for this pass, and only when
            // some ID or CD_KUBUN was changed by the matching loop.
            if (index11 > 0 || indexGroup > 0 || replaced11 > 0 || replaced99 > 0) {
                shpDataUnd.incrementEditCount();
            }
        }
    }

    /*
     * 関連なく残った ID=0 の補助線のID設定
     */
    private void processRest0(SHPData shpData) {
        // 属性 CD_HOJYO で取り出す
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            return;
        }
        // Order 11, 12, 99 fixes the numbering of leftovers: if numberID is 8 with two leftover
        // code-11 lines and one code-99 record, they get 8, 9 and 10. Null lists mean these
        // assignments are never listed.
        processRest1(shpRecord, 11, null);
        processRest1(shpRecord, 12, null);
        processRest1(shpRecord, 99, null);
    }

    /**
     * Gives each record with an alive element, the given CD_HOJYO and ID still 0 the next number,
     * in record order, optionally listing each one.
     */
    private void processRest1(SHPRecord[] shpRecord, int cdHojyo, CheckInfo checkInfoChecked) {
        String str;
        // Counts this call's assignments; it is used only for the numbering in list entries.
        int index = 0;
        for (int i = 0; i < shpRecord.length; i++) {
            if (shpRecord[i].hasAliveElem()) {
                if (shpRecord[i].getAttributeInt("CD_HOJYO") == cdHojyo) {
                    if (shpRecord[i].getAttributeInt("ID") == DEFAULT_ID) {
                        // 0---ID初期値 のとき
                        shpRecord[i].setAttributeInt("ID", numberID++);
                        SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i].getFirstAliveElem();
                        // 処理済みリストに登録
                        index++;
                        if (checkInfoChecked != null) {
                            str =
                                "("
                                    + index
                                    + ") "
                                    + "関連なし"
                                    + " "
                                    + "補助="
                                    + shpRecord[i].getAttributeInt("CD_HOJYO");
                            Point3d pt = shpPolyline.getReferPoint(true);
                            checkInfoChecked.addInfo(str, shpPolyline, pt);
                        }
                    }
                }
            }
        }
    }

    /*
     * 複数本のポリラインの参照点が、すべて下端線ポリゴンに含まれるか
     */
    private boolean isInside(SHPElem[] shpElem, SHPRecord shpRecord, CheckInfo checkInfoChecked) {
        // The first non-deleted element decides: if its reference point is outside the polygon,
        // the answer is false without checking the rest. If it is inside, every later non-deleted
        // element must be inside too; the first that is not goes to the checked list and the
        // answer is false. An array with no non-deleted element gives false. Example: [deleted,
        // inside, outside] gives false and lists the third element.
        SHPPolyline shpLine;
        int i;
        for (i = 0; i < shpElem.length; i++) {
            shpLine = (SHPPolyline) shpElem[i];
            if (!shpLine.isDeleted()) {
                Point3d pt = shpLine.getReferPoint(false);
                if (shpRecord.isInsideAngle(pt.x, pt.y, false)) {
                    for (int j = i + 1; j < shpElem.length; j++) {
                        shpLine = (SHPPolyline) shpElem[j];
                        if (!shpLine.isDeleted()) {
                            pt = shpLine.getReferPoint(false);
                            if (!shpRecord.isInsideAngle(pt.x, pt.y, false)) {
                                // リスト表示
                                if (checkInfoChecked != null) {
                                    String message = "２本目以降の補助線が同じ下端線ポリゴンにはいっていない";
                                    // isInside runs once per candidate polygon, so the same group
                                    // can be listed once for each polygon that contains its first
                                    // element.
                                    checkInfoChecked.addInfo(message, shpLine, pt);
                                }
                                return false;
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /*
     * ポリラインが下端線のポリゴン上に載っているか
     */
    private boolean isOnUnderline(SHPPolyline shpLine, SHPRecord shpRecord) {
        // All vertices of the line are passed to the record's isOnPolyline, with two true flags
        // whose meaning is set by that method.
        int nPoint = shpLine.getCount();
        double[] x = shpLine.getX();
        double[] y = shpLine.getY();
        return shpRecord.isOnPolyline(nPoint, x, y, true, true);
    }

    /*
     * 上端線ベース
     */
    private void processOver(
        SHPData shpDataUnd,
        CheckInfo checkInfoChecked,
        CheckInfo checkInfoConfirm,
        GeoStateEdit geoStateEdit) {
        appMediator.getOffsetVector();
        // ログ
        LandReport report = appMediator.getLandReport();
        // 生きているレコードすべて
        SHPRecord[] shpRecordAlive = shpDataUnd.getRecordArrayAlive();
        // As in processUnder, a null alive-record array leaves this file's upper-end pass undone.
        if (shpRecordAlive == null) {
            return;
        }
        // ファイル名
        String shpFileName = shpDataUnd.getFileName();
        // 被覆のとき
        boolean isSameClass99 = commonSameIDDialog.isSameClass99();
        // リスト表示
        String str;
        // ファイルの矩形
        Rect2d rectMax = shpDataUnd.getFileRect();
        // Without a file rectangle there is no extent for the tile index, so the pass is skipped
        // and processRest0 numbers the leftovers.
        if (rectMax == null) {
            return;
        }
        // The tile index receives a clone instead of the file's own Rect2d instance.
        rectMax = (Rect2d) rectMax.clone();
        // タイルによるセグメントの探索
        int nPointAll = shpDataUnd.getVertexCount();
        CheckSegmentTile checkSegmentTile =
            new CheckSegmentTile(rectMax, nPointAll, SEGMENT_PER_TILE);
        // まず、ID未設定の上端線をタイルに登録
        int count = 0;
        measureString1 = "上端線による補助線の同一ID化";
        measureCountAll = shpRecordAlive.length;
        // Only code-11 records still at ID 0, meaning they lay on no lower-end polygon, are
        // indexed; each adds only its first alive element and passes the record as source so a hit
        // can be mapped back to it.
        for (int index = 0; index < shpRecordAlive.length; index++) {
            measureCountCurrent = index;
            if (shpRecordAlive[index].hasAliveElem()) {
                // 人工斜面
                if (shpRecordAlive[index].getAttributeInt("CD_HOJYO") == 11) {
                    if (shpRecordAlive[index].getAttributeInt("ID") == DEFAULT_ID) {
                        SHPPolyline shpPolyline = (SHPPolyline) shpRecordAlive[index]
                            .getFirstAliveElem();
                        if (shpPolyline != null) {
                            checkSegmentTile.addPolyline(
                                shpPolyline.getCount(),
                                shpPolyline.getX(),
                                shpPolyline.getY(),
                                shpPolyline.getZ(),
                                shpRecordAlive[index]);
                            count++;
                        }
                    }
                }
            }
        }
        // With no unmatched upper-end line there is nothing to cross, so remaining code-99 records
        // are left for processRest1.
        if (count == 0) {
            return;
        }
        // CD_HOJYO=99 の補助線でループ
        int indexGroup = 0;
        int cdKubun99 = 0;
        int index99 = 0;
        int indexOutside = 0;
        Point4s point4s = new Point4s();
        for (int index = 0; index < shpRecordAlive.length; index++) {
            if (shpRecordAlive[index].hasAliveElem()) {
                if (shpRecordAlive[index].getAttributeInt("CD_HOJYO") == 99) {
                    // Only code-99 groups still at 0 are tried, meaning those not placed inside
                    // any lower-end polygon by processUnder.
                    if (shpRecordAlive[index].getAttributeInt("ID") == DEFAULT_ID) {
                        // 0---ID初期値 のとき
                        SHPElem[] shpElem = shpRecordAlive[index].getShpElemsAlive();
                        if (shpElem != null) {
                            SHPRecord shpRecord = null;
                            shpRecord = getIntersetOver(shpElem, checkSegmentTile, point4s);
                            if (shpRecord != null) {
                                // 線が交わり、重なっているため、IDを同じにする
                                int id = shpRecord.getAttributeInt("ID");
                                // An upper-end line gets its number the first time a group crosses
                                // it and keeps it. Example: numberID is 6; group A crosses line L
                                // (ID 0), so L and A get 6 and numberID becomes 7; group B then
                                // crosses L and also gets 6.
                                if (id == DEFAULT_ID) {
                                    // 交わる側が 0---ID初期値 のとき
                                    id = numberID++;
                                    shpRecord.setAttributeInt("ID", id);
                                }
                                shpRecordAlive[index].setAttributeInt("ID", id);
                                indexGroup++;
                                // CD_KUBUN を上端線に合わせる
                                if (isSameClass99) {
                                    cdKubun99 = shpRecord.getAttributeInt("CD_KUBUN");
                                    int cdKubun99_2 = shpRecordAlive[index].getAttributeInt("CD_KUBUN");
                                    if (cdKubun99_2 != cdKubun99) {
                                        shpRecordAlive[index].setAttributeInt("CD_KUBUN", cdKubun99);
                                        index99++;
                                    }
                                }
                                if (checkInfoConfirm != null) {
                                    SHPPolyline shpPolyline = (SHPPolyline) shpRecordAlive[index]
                                        .getFirstAliveElem();
                                    str =
                                        "("
                                            + indexGroup
                                            + ") "
                                            + "上端線と同じIDにした補助線グループ ID="
                                            + id;
                                    Point3d pt = shpPolyline.getReferPoint(true);
                                    checkInfoConfirm.addInfo(str, shpPolyline, pt);
                                }
                            } else {
                                // A group that crosses no indexed line stays at 0 here and is
                                // numbered later by processRest1.
                                indexOutside++;
                                // リスト表示
                                if (checkInfoChecked != null) {
                                    SHPPolyline shpPolyline = (SHPPolyline) shpRecordAlive[index]
                                        .getFirstAliveElem();
                                    str =
                                        "("
                                            + indexOutside
                                            + ") "
                                            + "下端線ポリゴン外で上端線と交わらない補助線";
                                    Point3d pt = shpPolyline.getReferPoint(true);
                                    checkInfoChecked.addInfo(str, shpPolyline, pt);
                                }
                            }
                        }
                    }
                }
            }
        }
        // メッセージ
        report.report(
            Reportable.REPORT,
            shpFileName + " IDを上端線に合わせた補助線グループの数 = " + indexGroup);
        if (isSameClass99) {
            report.report(
                Reportable.REPORT,
                shpFileName + " CD_KUBUNを上端線に合わせた補助線グループの数 = " + index99);
        }
        report.report(
            Reportable.REPORT,
            shpFileName + " 下端線ポリゴン外で上端線と交わらない補助線の数 = " + indexOutside);
        // Undoなしのときは、編集可能回数の記録
        if (geoStateEdit == null) {
            // Without undo, the edit count rises at most once for this pass; an ID given only to
            // an upper-end line always comes with a group assignment, which indexGroup counts.
            if (indexGroup > 0 || index99 > 0) {
                shpDataUnd.incrementEditCount();
            }
        }
    }

    /*
     * 複数本のポリラインと交わる、タイルに登録した上端線のレコード
     */
    private SHPRecord getIntersetOver(
        SHPElem[] shpElem,
        CheckSegmentTile checkSegmentTile,
        Point4s point4s) {
        // Walks each element's consecutive vertex pairs as segments (i0 always trails i1 by one),
        // so n points give n-1 segments: 4 points test 0-1, 1-2 and 2-3. The first segment
        // reported as intersecting wins; point4s is scratch storage reused across calls.
        for (int i = 0; i < shpElem.length; i++) {
            SHPPolyline shpLine = (SHPPolyline) shpElem[i];
            int nPoint = shpLine.getCount();
            double[] x = shpLine.getX();
            double[] y = shpLine.getY();
            int i0 = 0;
            for (int i1 = 1; i1 < nPoint; i1++) {
                if (checkSegmentTile
                    .getIntersectionShoot(x[i0], y[i0], x[i1], y[i1], point4s)) {
                    // The source is the SHPRecord registered in processOver's addPolyline call,
                    // which makes this cast hold.
                    return (SHPRecord) point4s.getSource();
                }
                i0++;
            }
        }
        return null;
    }
}
