/*
 * Rewrites the city, major-area and minor-area attributes of one or more 新小班 polygon files from
 * the CODESET field of the 地籍 polygon that contains each record's inside point. actionPerformed
 * checks the loaded files, lets the user pick the target files and the single reference file in a
 * reusable dialog, and verifies the required fields. It then hands the work to a background
 * thread, which goes through process0 to process4 in turn. Chiseki polygons are indexed in a
 * RectChecker by bounding rectangle, and the exact containment test picks the match. Changed
 * records share one undoable GeoStateEdit, and problems and changes go into two CheckInfo lists
 * numbered by counters that are reset per run.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * <p>新小班シェープファイルのCODESET属性から市町村他属性を再設定するアクション由来定義クラス</p>
 * <p>Description: 新小班シェープファイルのCODESET属性から市町村他属性を再設定するアクション由来定義クラス。</p>
 */
public class ForestAkitaRecoverCodesetAction extends MeasurableAction {
    /**
     * Used as the menu label (with "..." added in the constructor), dialog title, edit name,
     * warning title and CheckInfo owner name.
     */
    static private final String MENU_NAME = "CODESETから再設定";
    /**
     * Third argument given to the RectChecker constructor, together with the chiseki file extent
     * and its alive record count.
     */
    static private final int RECTANGLE_PER_TILE = 30;

    /**
     * Field read only from the chiseki file; its decoded value supplies all three target values.
     */
    static private final String NAME_CHISEKI_CODESET = "CODESET";
    static private final String NAME_SHOUHAN_CITY = "市町村";
    static private final String NAME_SHOUHAN_MAJOR = "所在地大字";
    static private final String NAME_SHOUHAN_MINOR = "所在地字";
    /**
     * Widths passed to Fmt.fmtZero when a new city, major or minor value is written back.
     */
    static private final int PADDING_CITY = 2;
    static private final int PADDING_MAJOR = 2;
    static private final int PADDING_MINOR = 3;

    /**
     * Positions in the array returned by decodeCodeSet; process4 rejects arrays shorter than three
     * before reading them.
     */
    static private final int INDEX_CITY = 0;
    static private final int INDEX_MAJOR = 1;
    static private final int INDEX_MINOR = 2;

    private AppMediator appMediator;
    private ForestAkitaRecoverCodesetDialog forestAkitaRecoverCodesetDialog;

    /**
     * Running numbers of entries added to checkedInfo and confirmInfo, reset once per run in
     * process2. Because of post-increment, AppOpt.hide sees the count before the entry and addInfo
     * the count after it: the first problem calls hide(0) and is numbered 1.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    /**
     * <p>コンストラクタ。</p>
     * @param appMediator シェープファイルを操作する大元のオブジェクト
     */
    public ForestAkitaRecoverCodesetAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * <p>秋田県の新小班シェープの再設定のアクションを実行する。</p>
     * @param evt 起動イベント(使わない)。
     */
    public void actionPerformed(ActionEvent evt) {
        // Resets the inherited progress and cancel state before a new run, because the worker and
        // the monitor read these fields.
        super.measureInitialize();

        // シェープファイル配列を取得する
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // Two files are the minimum, since target files and the reference file are chosen
        // separately.
        if (shpDataArray.length < 2) {
            appMediator.showWarningDialog(MENU_NAME, "新小班と地籍のシェープファイルが必要です");
            return;
        }
        // Names are kept in shpDataArray order, so the indexes the dialog returns map straight
        // back into that array.
        String[] fileNames = new String[shpDataArray.length];
        for (int i = 0; i < shpDataArray.length; ++i) {
            fileNames[i] = shpDataArray[i].getFileName();
        }
        appMediator.popReportPanel();

        // ダイアログを開く
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, sized and centred only once and then kept; later runs only
        // reinitialize it with the current file list.
        if (forestAkitaRecoverCodesetDialog == null) {
            forestAkitaRecoverCodesetDialog = new ForestAkitaRecoverCodesetDialog(MENU_NAME, appMediator, landFrame);
            forestAkitaRecoverCodesetDialog.initialize(fileNames);
            forestAkitaRecoverCodesetDialog.pack();
            forestAkitaRecoverCodesetDialog.setLocationToCenter(landFrame);
        } else {
            forestAkitaRecoverCodesetDialog.initialize(fileNames);
        }
        forestAkitaRecoverCodesetDialog.show();
        // Cancelling the dialog ends the action with nothing changed.
        if (!forestAkitaRecoverCodesetDialog.isOK()) {
            return;
        }

        // ユーザ設定を取得する
        int[] indexShouhan = forestAkitaRecoverCodesetDialog.getIndexShouhan();
        SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];
        for (int i = 0; i < indexShouhan.length; ++i) {
            shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
        }
        SHPData shpDataChiseki = shpDataArray[forestAkitaRecoverCodesetDialog.getIndexChiseki()];
        // Every required field is checked here, on the calling thread, before the worker starts.
        // The first missing field shows a warning and aborts the whole action.
        if (!shpDataChiseki.getDbfData().hasFieldName(NAME_CHISEKI_CODESET)) {
            appMediator.showWarningDialog(
                MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド[" + NAME_CHISEKI_CODESET + "]がありません");
            return;
        }
        for (int i = 0; i < shpDataShouhan.length; ++i) {
            if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_SHOUHAN_CITY)) {
                appMediator.showWarningDialog(
                    MENU_NAME, shpDataShouhan[i].getFileName() + "にはフィールド[" + NAME_SHOUHAN_CITY + "]がありません");
                return;
            }
            if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_SHOUHAN_MAJOR)) {
                appMediator.showWarningDialog(
                    MENU_NAME, shpDataShouhan[i].getFileName() + "にはフィールド[" + NAME_SHOUHAN_MAJOR + "]がありません");
                return;
            }
            if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_SHOUHAN_MINOR)) {
                appMediator.showWarningDialog(
                    MENU_NAME, shpDataShouhan[i].getFileName() + "にはフィールド[" + NAME_SHOUHAN_MINOR + "]がありません");
                return;
            }
        }
        // Clears the status bar before the background run writes its own messages.
        appMediator.messageToStatusbar(null);

        // 別スレッドで処理を実行する
        spawn(shpDataShouhan, shpDataChiseki);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // プライベート

    /**
     * 処理を別スレッドで開始する。
     * @param shpDataShouhan 対象となる新小班シェープファイル
     * @param shpDataChiseki 参照する地籍シェープファイル
     */
    private void spawn(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
        // The work runs on a new thread, so actionPerformed returns right after start; the
        // parameters are captured by the anonymous Runnable.
        Runnable runnable = new Runnable() {
            public void run() {
                process0(shpDataShouhan, shpDataChiseki);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 新小班シェープファイルのCODESET属性から市町村他属性を再設定する処理本体を呼び出す。
     * @param shpDataShouhan 対象となる新小班シェープファイル
     * @param shpDataChiseki 参照する地籍シェープファイル
     */
    private void process0(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
        // カーソルをwaitにする
        LandFrame landFrame = appMediator.getLandFrame();
        // The cursor is saved so that the finally block restores whatever it was before the wait
        // cursor.
        Cursor savedCursor =  landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // モニタを表示する
        MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
        // The monitor is started before the work and shows progress from the inherited measure
        // fields that process3 updates.
        monitorMulti.spawn(appMediator.getLandFrame());

        // Only OutOfMemoryError is caught and reported; either way the finally block restores the
        // cursor and sets measureProcessDone, so the monitor is told the run has ended.
        try {
            process1(shpDataShouhan, shpDataChiseki);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc(); // GC実行
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のためCODESETから再設定が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            // カーソルを戻す
            landFrame.setCursor(savedCursor);
            measureProcessDone = true; // モニタに完了を知らせる
        }
    }

    /**
     * 新小班シェープファイルのCODESET属性から市町村他属性を再設定する処理本体。
     * @param shpDataShouhan 対象となる新小班シェープファイル
     * @param shpDataChiseki 参照する地籍シェープファイル
     */
    private void process1(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
        // Created first so that its timing report covers the whole run.
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "CODESETから再設定開始...");
        appMediator.messageToStatusbar("CODESETから再設定開始...");

        CheckInfo checkedInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        Vector3d offsetVector = appMediator.getOffsetVector();
        // process4 stores the prior state of each changed record into this edit; it is ended after
        // processing and registered for undo only if it is non-empty.
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

        // シェープファイルを処理する
        process2(shpDataShouhan, shpDataChiseki, checkedInfo, confirmInfo, edit);
        // After a cancel the check lists are not published, but records already changed stay
        // changed and their edit is still registered below.
        if (measureCanceled) {
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            // 確認情報を保存
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            // When both lists have entries, the problem list is shown rather than the change list.
            if (checkedInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.updateShpFileTablePanel(); // シェープファイルフレームを更新
        appMediator.updateEditStatus();
        // The edit is ended before isEmpty is tested and before it is handed to the undo manager.
        edit.end();

        // 編集がある場合のみ実行する
        if (!edit.isEmpty()) {
            appMediator.addUndoableEdit(edit, false);
            // 選択情報を更新する
            appMediator.getSelectManager().updateInfo();
            appMediator.draw2D();
            appMediator.updateDraw();
        }

        performance.report(landReport);
        landReport.report(Reportable.REPORT, "CODESETから再設定終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar("CODESETから再設定終了");
        appMediator.showReportLastRow();
    }

    /**
     * 新小班シェープファイルのCODESET属性から市町村他属性を再設定する処理本体。
     * @param shpDataShouhan 対象となる新小班シェープファイル
     * @param shpDataChiseki 参照する地籍シェープファイル
     * @param checkedInfo 完了時に確認情報がある場合にそれを保存するもの。(出力)
     * @param confirmInfo 完了時に確認情報がある場合にそれを保存するもの。(出力)
     * @param edit 実行時に履歴を保存するためのもの。(出力兼入力)
     */
    private void process2(SHPData[] shpDataShouhan, SHPData shpDataChiseki, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // 地籍の矩形集合
        RectChecker rectChecker = createRectChecker(shpDataChiseki);
        // A null index means the chiseki file has no alive records; the warning has already been
        // shown, so the caller still finishes and publishes empty lists.
        if (rectChecker == null) {
            return;
        }
        // Counters reset once per run, not per file, so numbering continues across several target
        // files.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        // 新小班シェープファイルを処理する
        for (int i = 0; i < shpDataShouhan.length; ++i) {
            // Files are processed in the order the dialog returned them, all against the same
            // index.
            process3(shpDataShouhan[i], rectChecker, checkedInfo, confirmInfo, edit);
        }
    }

    /**
     * 新小班ファイル内を処理する。
     * @param shpDataShouhan 対象となる新小班シェープファイル
     * @param rectChecker 参照する地籍シェープの矩形集合
     * @param checkedInfo 完了時に確認情報がある場合にそれを保存するもの。(出力)
     * @param confirmInfo 完了時に確認情報がある場合にそれを保存するもの。(出力)
     * @param edit 実行時に履歴を保存するためのもの。(出力兼入力)
     */
    private void process3(SHPData shpDataShouhan, RectChecker rectChecker, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // シェープレコードのリストを取得する
        SHPRecord[] recordArray = shpDataShouhan.getRecordArrayAlive();
        // A file with no alive records is skipped without a report entry.
        if (recordArray == null) {
            return;
        }
        // Monitor fields are overwritten per file, so progress restarts for each file; the current
        // index is zero-based and set before its record is processed.
        measureString0 = shpDataShouhan.getFileName();
        measureCountAll = recordArray.length;

        // すべてのレコードを処理する
        for (int i = 0; i < recordArray.length; ++i) {
            measureCountCurrent = i;
            // measureCanceled is checked after each record, so the record being processed when
            // cancel is set is still finished.
            process4(recordArray[i], rectChecker, checkedInfo, confirmInfo, edit);
            if (measureCanceled) {
                break;
            }
        }
    }

    /**
     * 新小班シェープファイルの1つのポリゴンのCODESET属性から市町村他属性を再設定する処理本体。
     * @param recordShouhan 処理をする新小班シェープのレコード
     * @param rectChecker 参照する地籍シェープの矩形集合
     * @param checkedInfo 完了時に確認情報がある場合にそれを保存するもの。(出力)
     * @param confirmInfo 完了時に確認情報がある場合にそれを保存するもの。(出力)
     * @param edit 実行時に履歴を保存するためのもの。(出力兼入力)
     */
    private void process4(SHPRecord recordShouhan, RectChecker rectChecker, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // 新小班の内部点を含む地籍ポリゴンを探す
        SHPRecord recordChiseki = null;
        // The inside point serves both for the lookup and as the position stored in every check or
        // confirm entry for this record.
        Point3d pointInside = recordShouhan.getInsidePoint();
        ArrayList hitRect = new ArrayList(10);
        // The index narrows the search to chiseki polygons whose bounding rectangle holds the
        // point; isInsideAngle then tests the polygon itself. The first match in hitRect order
        // wins, so if polygons overlap, that order decides.
        int numHit = rectChecker.getRectByPoint(pointInside.x, pointInside.y, hitRect);
        for (int i = 0; i < numHit; ++i) {
            Rect2s rect2s = (Rect2s)hitRect.get(i);
            SHPRecord record = (SHPRecord)rect2s.getSource();
            if (record.isInsideAngle(pointInside.x, pointInside.y, true)) {
                recordChiseki = record;
                break;
            }
        }
        // Each of the three failure cases below adds a numbered entry to checkedInfo and returns,
        // leaving the record untouched.
        if (recordChiseki == null) {
            boolean simpleInfo = AppOpt.hide(consecutiveChecked++);
            checkedInfo.addInfo(consecutiveChecked,
                                recordShouhan.getFileName() + " 対応する地籍ポリゴンがみつかりません" + SHPApplicationUtil.getInfoString(recordShouhan, simpleInfo),
                                recordShouhan.getFirstAliveElem(), pointInside);
            return;
        }

        // CODESETから市町村、所在地大字、所在字を取り出す
        String codeset = recordChiseki.getAttributeString(NAME_CHISEKI_CODESET);
        if (codeset == null || codeset.length() == 0) {
            boolean simpleInfo = AppOpt.hide(consecutiveChecked++);
            checkedInfo.addInfo(consecutiveChecked,
                                recordShouhan.getFileName() + " 対応する地籍ポリゴンのCODESETが空白です" + SHPApplicationUtil.getInfoString(recordShouhan, simpleInfo),
                                recordShouhan.getFirstAliveElem(), pointInside);
            return;
        }
        // Decoding is shared with ForestAkitaPreMatchAction; a null result or fewer than three
        // values is treated as undecodable.
        int[] valueArray = ForestAkitaPreMatchAction.decodeCodeSet(codeset);
        if (valueArray == null || valueArray.length < 3) {
            boolean simpleInfo = AppOpt.hide(consecutiveChecked++);
            checkedInfo.addInfo(consecutiveChecked,
                                recordShouhan.getFileName() + " 対応する地籍ポリゴンのCODESETの値[" + codeset + "]から市町村、所在地大字、所在地字が取得できません" + SHPApplicationUtil.getInfoString(recordShouhan, simpleInfo),
                                recordShouhan.getFirstAliveElem(), pointInside);
            return;
        }

        // 市町村、大字、字を取り出す
        String cityStr = recordShouhan.getAttributeString(NAME_SHOUHAN_CITY);
        String majorStr = recordShouhan.getAttributeString(NAME_SHOUHAN_MAJOR);
        String minorStr = recordShouhan.getAttributeString(NAME_SHOUHAN_MINOR);

        // 変化、現在値と等しければ次の項目
        boolean needChangeCity = false;
        boolean needChangeMajor = false;
        boolean needChangeMinor = false;
        // A field counts as changed when it is null or when StringUtil.parseInt of its text
        // differs from the decoded number. The comparison is on the parsed number, not the text.
        if (cityStr == null || StringUtil.parseInt(cityStr) != valueArray[INDEX_CITY]) {
            needChangeCity = true;
        }
        if (majorStr == null || StringUtil.parseInt(majorStr) != valueArray[INDEX_MAJOR]) {
            needChangeMajor = true;
        }
        if (minorStr == null || StringUtil.parseInt(minorStr) != valueArray[INDEX_MINOR]) {
            needChangeMinor = true;
        }
        // When nothing differs the record gets no stored state and no confirm entry. Otherwise its
        // prior state is stored in the edit before any setAttributeMisc call, so undo can restore
        // all three old values.
        if (!(needChangeCity || needChangeMajor || needChangeMinor)) {
            return;
        }

        // シェープの情報を変化前により記録する
        recordShouhan.storeState(edit.getPreState());

        // シェープの記録を書き換える
        String changeInfo = "";
        // Each changed field adds " name:old->new" to the summary, with 空白 in place of an empty or
        // null old value; for example, a city of "3" decoded as 5 adds " 市町村:3->" followed by the
        // padded new value.
        if (needChangeCity) {
            String newCityStr = Fmt.fmtZero(valueArray[INDEX_CITY], PADDING_CITY);
            if (cityStr == null || cityStr.length() == 0) {
                changeInfo += " " + NAME_SHOUHAN_CITY + ":空白->" + newCityStr;
            } else {
                changeInfo += " " + NAME_SHOUHAN_CITY + ":" + cityStr + "->" + newCityStr;
            }
            // The write receives the report so that setAttributeMisc can log to it; the old text
            // is kept in cityStr for the summary above.
            recordShouhan.setAttributeMisc(NAME_SHOUHAN_CITY, newCityStr, landReport);
        }
        if (needChangeMajor) {
            String newMajorStr = Fmt.fmtZero(valueArray[INDEX_MAJOR], PADDING_MAJOR);
            if (majorStr == null || majorStr.length() == 0) {
                changeInfo += " " + NAME_SHOUHAN_MAJOR + ":空白->" + newMajorStr;
            } else {
                changeInfo += " " + NAME_SHOUHAN_MAJOR + ":" + majorStr + "->" + newMajorStr;
            }
            recordShouhan.setAttributeMisc(NAME_SHOUHAN_MAJOR, newMajorStr, landReport);
        }
        if (needChangeMinor) {
            String newMinorStr = Fmt.fmtZero(valueArray[INDEX_MINOR], PADDING_MINOR);
            if (minorStr == null || minorStr.length() == 0) {
                changeInfo += " " + NAME_SHOUHAN_MINOR + ":空白->" + newMinorStr;
            } else {
                changeInfo += " " + NAME_SHOUHAN_MINOR + ":" + minorStr + "->" + newMinorStr;
            }
            recordShouhan.setAttributeMisc(NAME_SHOUHAN_MINOR, newMinorStr, landReport);
        }

        // 変更内容を確認情報に書き出す。
        boolean simpleInfo = AppOpt.hide(consecutiveConfirm++);
        confirmInfo.addInfo(consecutiveConfirm,
                            recordShouhan.getFileName() + changeInfo + " " + SHPApplicationUtil.getInfoString(recordShouhan, simpleInfo),
                            recordShouhan.getFirstAliveElem(), pointInside);
    }

    /**
     * シェープファイルから矩形集合を作成する。
     * @param shpData シェープファイル
     * @return 矩形集合、レコードが無い場合<b>null</b>。
     */
    private RectChecker createRectChecker(SHPData shpData) {
        // With no alive records a warning is shown and null is returned, which ends process2
        // early.
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
            return null;
        }

        // The extent is cloned so the index gets a separate rectangle object from the file's own
        // extent.
        Rect2d fileRect = (Rect2d)shpData.getFileRect().clone();
        RectChecker rectChecker = new RectChecker(fileRect, recordArray.length, RECTANGLE_PER_TILE);

        // A single Rect2d is refilled by getRectangle for each record, and only its four
        // coordinates are passed on; the record itself is the rectangle's source, which process4
        // reads back through getSource.
        Rect2d rect = new Rect2d();
        for (int i = 0; i < recordArray.length; ++i) {
            recordArray[i].getRectangle(rect);
            rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, recordArray[i]);
        }
        return rectChecker;
    }
}
