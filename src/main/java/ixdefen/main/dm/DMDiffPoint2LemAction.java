/*
 * Compares the elevations of DM elevation points with a LEM elevation grid, writes one CSV per DM
 * file, fills the check lists and, when the option is set, shows the LEM cells near each point as
 * symbols. actionPerformed checks the three dialog folders on the calling thread, and spawn hands
 * the work to a new thread. There, process0 sets up the monitor and cursor, process1 publishes the
 * results, process2 loops over the DM files, and process3 reads the LEM cells around each sheet
 * and calls process4 for every selected point. process4 interpolates the LEM elevation and puts
 * each point into a checked list or an out list of DataSet entries. Within process3 the CSV must
 * be written before the confirm list is built, because saveCsvFile1 fills each DataSet's
 * confirmString.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Compass;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 「DMの標高点とLEMの標高差」
 */
public class DMDiffPoint2LemAction extends MeasurableAction {
//  定数
    private static final String MENU_NAME = "DMの標高点とLEMの標高差";

    /**
     * LEM標高値：範囲外
     */
    private static final String ALTITUDE_OUT = "-1111";

    /**
     * LEM標高値：湛水域
     */
    private static final String ALTITUDE_INUNDATE = "-8888";

    /**
     * LEM標高値：水域
     */
    private static final String ALTITUDE_WATER = "-9999";

    /**
     * グリッドサイズ比
     */
    private static final double GRID_RATIO = 3.1;

    /**
     * シート幅
     */
    private static final int SHEET_WIDTH = 2000;

    /**
     * シート高さ
     */
    private static final int SHEET_HEIGHT = 1500;

    /**
     * タイル辺り点密度
     */
    private static final int POINT_PER_TILE = 30;

    /**
     * ダイアログ
     */
    private DMDiffPoint2LemDialog dmDiffPoint2LemDialog;

    /**
     * ＡｐｐＭｅｄ
     */
    private AppMediator appMediator;

    /**
     * 確認事項（標高値無）の連番
     */
    private int consecutiveChecked;

    /**
     * 確認事項（標高値有）の連番
     */
    private int consecutiveConfirm;

    /**
     * コンストラクタ
     * @param appMediator AppMediator
     */
    public DMDiffPoint2LemAction(AppMediator appMediator) {
        // The label given to MeasurableAction ends with an ellipsis, while MENU_NAME, without it,
        // is the title used in dialogs, reports and the status bar.
        super("DMの標高点とLEMの標高差...");
        this.appMediator = appMediator;
    }

    /**
     * アクションイベント
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        super.measureInitialize(); // 処理時間測定

//  ライセンス検査
        boolean license80 = false;
        // Without a license the run still goes ahead, but license80 is passed all the way down,
        // and rows for which Util.isLicense80Output returns false are left out of both the CSV and
        // the confirm list.
        if (AppOpt.isLicenseOK() == false) {
            appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータを保存しません");
            license80 = true;
        }

        LandFrame landFrame = appMediator.getLandFrame();

//  ダイアログを開く
        if (dmDiffPoint2LemDialog == null) {
            // The dialog is built once and kept in the field, so pack and centring on the frame
            // happen only on the first run; later runs only call initialize again on the same
            // instance.
            dmDiffPoint2LemDialog = new DMDiffPoint2LemDialog(MENU_NAME, appMediator);
            dmDiffPoint2LemDialog.initialize();
            dmDiffPoint2LemDialog.pack();
            dmDiffPoint2LemDialog.setLocationToCenter(landFrame);
        } else {
            dmDiffPoint2LemDialog.initialize();
        }
        dmDiffPoint2LemDialog.show();

//  OKボタンでないときは何もすることはない
        if (dmDiffPoint2LemDialog.isOK() == false) {
            // isOK is read right after show returns, so closing the dialog any other way ends the
            // action before any folder is checked.
            return;
        }

        String folderString;

//  DM入力フォルダ
        folderString = dmDiffPoint2LemDialog.getFolderDm();
        // The three folders are checked in the order DM, LEM, CSV, and the first problem shows a
        // warning and returns, so no thread is started unless all three are valid.
        if ((folderString == null) || (folderString.length() == 0)) {
            appMediator.showWarningDialog("DMの入力フォルダが指定されていません");
            return;
        }
        File folderDm = new File(folderString);
        if (!folderDm.exists()) {
            appMediator.showWarningDialog("DMのフォルダ[" + folderString + "]がありません");
            return;
        }
        if (!folderDm.isDirectory()) {
            appMediator.showWarningDialog("DMのフォルダ[" + folderString + "]はフォルダではありません");
            return;
        }
        // File.listFiles returns null when the path cannot be listed, which is handled here the
        // same way as an empty folder.
        File[] fileallDm = folderDm.listFiles();
        if ((fileallDm == null) || (fileallDm.length == 0)) {
            appMediator.showWarningDialog("DMのフォルダ[" + folderString + "]にファイルがありません");
            return;
        }

//  .dm, .kihファイルだけ
        ArrayList arrayList = new ArrayList(fileallDm.length);
        // Only names with a dm or kih extension, as judged by StringUtil.isSameExtension, are
        // kept; every other file in the folder is skipped without a message.
        for (int i = 0; i < fileallDm.length; i++) {
            if (StringUtil.isSameExtension(fileallDm[i].getName(), "dm")
                    || StringUtil.isSameExtension(fileallDm[i].getName(), "kih")) {
                arrayList.add(fileallDm[i]);
            }
        }
        if (arrayList.isEmpty()) {
            appMediator.showWarningDialog("DMのフォルダ[" + folderString + "]に.dmあるいは.kihファイルがありません");
            return;
        }
        // The raw ArrayList is copied into a typed File array so the later stages can index the
        // files directly.
        Object[] array = arrayList.toArray();
        File[] fileDM = new File[array.length]; // 有効なDMファイル(*.dm, *.kih)
        System.arraycopy(array, 0, fileDM, 0, array.length);

//  LEM入力フォルダ
        folderString = dmDiffPoint2LemDialog.getFolderLem();
        if ((folderString == null) || (folderString.length() == 0)) {
            appMediator.showWarningDialog(".lemの入力フォルダが指定されていません");
            return;
        }
        File folderLem = new File(folderString);
        if (!folderLem.exists()) {
            appMediator.showWarningDialog(".lemのフォルダ[" + folderString + "]がありません");
            return;
        }
        if (!folderLem.isDirectory()) {
            appMediator.showWarningDialog(".lemのフォルダ[" + folderString + "]はフォルダではありません");
            return;
        }
        File[] fallLem = folderLem.listFiles();
        if ((fallLem == null) || (fallLem.length == 0)) {
            appMediator.showWarningDialog(".lemのフォルダ[" + folderString + "]にファイルがありません");
            return;
        }

//  .lemのみ
        ArrayList arrayLem = new ArrayList(fallLem.length);
        // Only .lem files are kept; other files in the LEM folder are ignored.
        for (int i = 0; i < fallLem.length; i++) {
            if (StringUtil.isSameExtension(fallLem[i].getName(), "lem")) {
                arrayLem.add(fallLem[i]);
            }
        }
        if (arrayLem.isEmpty()) {
            appMediator.showWarningDialog(".lemのフォルダ[" + folderString + "]に.lemファイルがありません");
            return;
        }
        Object[] arrayLem2 = arrayLem.toArray();
        File[] fileLem = new File[arrayLem2.length]; // 有効なLEMファイル(*.lem)
        System.arraycopy(arrayLem2, 0, fileLem, 0, arrayLem2.length);

//  CSV出力フォルダ
        folderString = dmDiffPoint2LemDialog.getFolderCsv();
        if ((folderString == null) || (folderString.length() == 0)) {
            appMediator.showWarningDialog("CSVの出力フォルダが指定されていません");
            return;
        }
        File folderCsv = new File(folderString);
        // The CSV folder must already exist; it is never created, and output files inside it are
        // opened for writing later, in saveCsvFile0.
        if (!folderCsv.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderString + "]がありません");
            return;
        }
        if (!folderCsv.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderString + "]はフォルダではありません");
            return;
        }

//  レポートパネルを表示
        appMediator.popReportPanel();

//  スレッドで起動
        spawn(fileDM, fileLem, folderCsv, license80);
    }

    // 非同期処理

    /**
     * 非同期処理起動
     * @param fileDm File[]
     * @param fileLem File[]
     * @param folderCsv File
     * @param license80 boolean
     */
    private void spawn(final File[] fileDm, final File[] fileLem, final File folderCsv, final boolean license80) {
        // The Runnable only forwards the four final parameters to process0, so the event thread
        // returns from actionPerformed while the files are processed.
        Runnable runnable = new Runnable() {
            public void run() {
                process0(fileDm, fileLem, folderCsv, license80);
            }
        };
        // A new thread is started for each confirmed run of the action.
        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * 処理
     * @param fileDm File[]
     * @param fileLem File[]
     * @param folderCsv File
     * @param license80 boolean
     */
    private void process0(File[] fileDm, File[] fileLem, File folderCsv, boolean license80) {
//  ストップウォッチ
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        // Memory use is reported once here and again in the finally block of this method, so the
        // two figures bracket the whole run.
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false)); // メモリ量

        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved first so the finally block can put it back whether the work
        // ends normally, by exception or after running out of memory.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // "砂時計"
        try {
            // The monitor is created and started before process1, so it is already shown while
            // process2 and the LEM readers update the inherited measureCount and measureString
            // fields.
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());

            process1(fileDm, fileLem, folderCsv, monitor, license80);

        } catch (OutOfMemoryError e) {
            // 処理中断　メモリ不足
            System.gc();
            // After an OutOfMemoryError the run is abandoned with a report line and a warning
            // dialog; results gathered so far are not published, because process1 never reaches
            // that step.
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch (Exception e) {
            // Any other exception is only printed; the finally block below still restores the
            // cursor and writes the closing report.
            e.printStackTrace();
            return;
        } finally {
            landFrame.setCursor(cursor);

            //   処理時間
            performance.report(landReport);
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true)); // メモリ量

            //   処理終了メッセージ
            landStatusBar.message(MENU_NAME + "終了");

            appMediator.showReportLastRow();

            // measureProcessDone is set on every exit path, including both catch branches, because
            // it sits in the finally block.
            measureProcessDone = true;
        }
    }

    /**
     * 処理1
     * @param fileDm File[]
     * @param fileLem File[]
     * @param folderCsv File
     * @param monitor MonitorMulti
     * @param license80 boolean
     */
    private void process1(File[] fileDm, File[] fileLem, File folderCsv, MonitorMulti monitor, boolean license80) {
        LandReport landReport = appMediator.getLandReport();

//  結果リスト
        CheckInfo checkInfoChecked = new CheckInfo(1000); // 表示用 確認事項 標高値無
        CheckInfo checkInfoConfirm = new CheckInfo(1000); // 表示用 確認事項 標高値有

//  オール図郭
        Rect3d allSheet = new Rect3d();
        // A z range of -999 serves as the starting value of the overall bounding box, which each
        // DM file's bounding box then widens through expand.
        allSheet.minZ = -999d; // これは初期値として使用
        allSheet.maxZ = -999d;

//  処理2
        process2(fileDm, fileLem, folderCsv, checkInfoChecked, checkInfoConfirm, allSheet, license80);

        // measureCanceled is read only once, after every DM file has been processed; when it is
        // set, the check lists are not replaced and no panel is opened.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        } else {
//  図郭を追加
//     全体データ範囲がなければ、DMの範囲から
            if (appMediator.getTotalDataBox() == null) {
                // The DM bounding box is drawn as the map rectangle only when no total data box
                // exists yet, and the reference coordinate then moves to the scene centre.
                TrunkScene trunkScene = appMediator.getTrunkScene();
                if (trunkScene != null) {
                    trunkScene.addMapRectangle(allSheet, false);

                    Point3d pp = trunkScene.getCenter();
                    if (pp != null) {
                        appMediator.updateRefCoord(pp, 0, 0);
                    }
                }
            }

            // The second checked list is cleared so that only the lists from this run are shown
            // next to each other.
            appMediator.setCheckInfoChecked2(null); // クリア
            appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME); // 表示用 確認事項 標高値無
            appMediator.setCheckInfoConfirm(checkInfoConfirm); // 表示用 確認事項 標高値有

            // The panel for points with no LEM elevation takes priority; the confirm panel opens
            // only when every point got an elevation.
            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

//  図郭追加
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // This block also runs after a cancel: if the scene has no centre yet, the total data box
        // is drawn instead so the reference coordinate can still be updated.
        if (trunkScene != null) {
            Point3d pp = trunkScene.getCenter();
            if (pp == null) {
                Rect3d bb = appMediator.getTotalDataBox();
                if (bb != null) {
                    trunkScene.addMapRectangle(bb, false);
                    pp = trunkScene.getCenter();
                }
            }
            if (pp != null) {
                appMediator.updateRefCoord(pp, 0, 0);
            }
        }
    }

    /**
     * 処理2
     * @param fileDm File[]
     * @param fileLem File[]
     * @param folderCsv File
     * @param checkInfoChecked CheckInfo
     * @param checkInfoConfirm CheckInfo
     * @param allSheet Rect3d
     * @param license80 boolean
     */
    private void process2(File[] fileDm, File[] fileLem, File folderCsv, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm,
            Rect3d allSheet, boolean license80) {
        LandReport landReport = appMediator.getLandReport();

//  lem所定点
        ArrayList arrayListPoint3sLem = new ArrayList(10000);

        // The progress fields inherited from MeasurableAction are set per DM file: the total
        // count, the index of the current file and its name.
        measureCountAll = fileDm.length;
        for (int ii = 0; ii < fileDm.length; ii++) {
            measureCountCurrent = ii;
            measureString0 = fileDm[ii].getName();

//  処理3
            process3(fileDm[ii], fileLem, folderCsv, arrayListPoint3sLem, checkInfoChecked, checkInfoConfirm, allSheet, license80);
        }
        // The number of collected LEM points goes to the debug output once, after all DM files are
        // done.
        Chk.wrt("DMDiffPoint2LemAction::process2 arrayListPoint3sLem.size=" + arrayListPoint3sLem.size());

//  lem参照点のshowing
        if (!arrayListPoint3sLem.isEmpty()) {
            // LEM points near the DM points from every DM file are gathered into one list and
            // shown together in a single call.
            showReferLemPoint(arrayListPoint3sLem);
        }
    }

    /**
     * 処理3
     * @param fileDm File
     * @param fileLem File[]
     * @param folderCsv File
     * @param arrayListPoint3sLem ArrayList
     * @param checkInfoChecked CheckInfo
     * @param checkInfoConfirm CheckInfo
     * @param allSheet Rect3d
     * @param license80 boolean
     */
    private void process3(File fileDm, File[] fileLem, File folderCsv, ArrayList arrayListPoint3sLem, CheckInfo checkInfoChecked,
            CheckInfo checkInfoConfirm, Rect3d allSheet, boolean license80) {

        LandReport landReport = appMediator.getLandReport();

        // Both counters restart for each DM file, so the entry numbers in the two check lists
        // begin again at 1 for every file.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

//  処理ファイル
        landReport.report(Reportable.REPORT, fileDm.getAbsolutePath());

//  DMデータ
        DMData dmData = DMReadAction.createDmData(fileDm, appMediator);
        // A DM file that DMReadAction.createDmData cannot turn into data is skipped without a
        // report line from this method.
        if (dmData == null) {
            return;
        }

//  全体図郭
        allSheet.expand(dmData.getBoundingBox());

//  DMシート矩形
        Rect2d rect2d = dmData.getSheetRect();

//  LEMグリッドサイズ
        double gridAllLem = LEMFileUtil.getGridSize(fileLem[0]);

//  計算用LEM読み込み
        Point3s[] arrayCalc = readLemForCalc0(rect2d, fileLem, gridAllLem, null);
        // The read uses the grid size of the first LEM file (gridAllLem), and a null result means
        // no real elevation cell was found near this sheet, so the file is reported and skipped.
        if (arrayCalc == null) {
            landReport.report(Reportable.WARNING, fileDm.getName() + "の図郭内のLEM点がありません");
            return;
        }
//  グリッドXY
        RectGridXY rectGridXY = RectGridXY.createRectGridXY(arrayCalc, gridAllLem);
        // The RectGridXY built from the cells is what process4 queries for every point; if it
        // cannot be built, only the error log records it.
        if (rectGridXY == null) {
            ErrorLog.println("DMDiffPoint2LemAction::process3 fail RectGridXY.createRectGridXY");
            return;
        }

//  表示用LEM読み込み
        PointChecker pointChecker = null;
        // The LEM cells for display are read a second time, into a PointChecker and including
        // special-code cells, only when the show option is set; an empty result skips the whole DM
        // file.
        if (dmDiffPoint2LemDialog.isOptionShowLem()) {
            pointChecker = readLemForShow0(rect2d, fileLem, gridAllLem, null);
            if (pointChecker == null) {
                landReport.report(Reportable.WARNING, fileDm.getName() + "の図郭内のLEM点がありません");
                return;
            }
        }

        // This list is reused as the output buffer for each listInRectangle call, and the returned
        // count tells how many of its first entries belong to the current query.
        ArrayList arrayListPointer = new ArrayList(100);

        Object[] arrayAll = dmData.getPointArray();
        // A DM file with no points produces no CSV and no list entries.
        if ((arrayAll == null) || (arrayAll.length == 0)) {
            landReport.report(Reportable.WARNING, fileDm.getName() + "には点(E5)がありません");
            return;
        }

//  対象点かどうか
        boolean[] isTarget = new boolean[10000]; // false
        // Class codes index a 10000-slot table; either only 7312 is marked, or every code from
        // 7301 to 7399 is.
        if (dmDiffPoint2LemDialog.isTargetCode7312()) { // 標高値   7312のみ
            isTarget[7312] = true;
        } else { // 標高値   7301-7399 全部
            for (int attCode = 7301; attCode <= 7399; attCode++) {
                isTarget[attCode] = true;
            }
        }

//  最大制約標高
        double maxAltitude = dmDiffPoint2LemDialog.getMaxElevatoin();

//  対象標高点
        ArrayList listChecked = new ArrayList(1000);

//  範囲外
        ArrayList listOut = new ArrayList(1000);

        for (int jj = 0; jj < arrayAll.length; jj++) {
            DMPoint dmPoint = (DMPoint) arrayAll[jj];
            int classCode = dmPoint.getClassCode();
            // Negative codes and codes of 10000 or more are skipped before indexing, so the table
            // lookup cannot go out of range.
            if (classCode < 0) {
                continue;
            }
            if (isTarget.length <= classCode) {
                continue;
            }
            if (!isTarget[classCode]) {
                continue;
            }
            // Only 3D points are compared, since a 2D point has no elevation to set against the
            // LEM.
            if (!dmPoint.is3D()) {
                continue; // 2次元ならスキップ
            }
            // Points above the dialog's maximum elevation are skipped; a point exactly equal to it
            // is still compared.
            if (dmPoint.getCoordZ() > maxAltitude) {
                continue; // 最大値より上ならスキップ
            }

//  処理4
            process4(dmPoint, rectGridXY, listChecked, listOut, checkInfoChecked, checkInfoConfirm);

//  lem参照点のshowing
            if (pointChecker != null) {
                // The search square around each point has a half-width of GRID_RATIO grid steps;
                // with a 5 m grid it reaches 15.5 m each way, a 31 m square.
                double longSheet = gridAllLem * GRID_RATIO;
                double xx = dmPoint.getCoordX();
                double yy = dmPoint.getCoordY();
                int cnt = pointChecker.listInRectangle(xx - longSheet, yy - longSheet, xx + longSheet, yy + longSheet, arrayListPointer);
                for (int kk = 0; kk < cnt; kk++) {
                    Point3s point3s = (Point3s) arrayListPointer.get(kk);
                    // Each found point is copied into a new Point3s before being added, so the
                    // shared list does not hold the PointChecker's own objects.
                    arrayListPoint3sLem.add(new Point3s(point3s.x, point3s.y, point3s.z, point3s.getSource()));
                }
            }
        }

        DataSet[] arrayDataSetChecked = null;
        DataSet[] arrayDataSetOut = null;

        // Checked points are sorted by DataSet.compareTo, that is by ascending elevationDiff, so
        // the largest negative difference (DM below LEM) comes first in the CSV and the confirm
        // list.
        if (!listChecked.isEmpty()) {
            Object[] arrayInner = listChecked.toArray();
            arrayDataSetChecked = new DataSet[arrayInner.length]; // 有効なDM点
            System.arraycopy(arrayInner, 0, arrayDataSetChecked, 0, arrayInner.length);

//  標高差順にソート
            Arrays.sort(arrayDataSetChecked);
        }

        // Points with no LEM elevation keep the order in which the DM points were read.
        if (!listOut.isEmpty()) {
            Object[] arrayOutPoint = listOut.toArray();
            arrayDataSetOut = new DataSet[arrayOutPoint.length]; // 標高値が取得できなかったDM点
            System.arraycopy(arrayOutPoint, 0, arrayDataSetOut, 0, arrayOutPoint.length);
        }

//  CSVへの保存
        String dmTitle = StringUtil.getBodyName(fileDm.getName());
        File csvFile = new File(folderCsv, dmTitle + ".csv");
        // The CSV is written even when no point got an elevation, so such a file still gets its
        // header lines; this call also fills confirmString for the rows it writes, which the loop
        // below needs.
        saveCsvFile0(gridAllLem, arrayDataSetChecked, arrayDataSetOut, csvFile, license80);
        if (listChecked.isEmpty()) {
            landReport.report(Reportable.WARNING, fileDm.getName() + "については標高差が取得できた標高点がありません");
            return;
        }

//  対象標高点
        for (int ii = 0; ii < arrayDataSetChecked.length; ii++) {
//  80点制限
            if (Util.isLicense80Output(ii, license80) == false) {
                continue;
            }

            // The counter goes up only for entries that are kept, so the numbers stay continuous
            // even when the license limit skips rows.
            consecutiveConfirm++;
            Point3d point3d = arrayDataSetChecked[ii].point3d; // コピーではない
            Polyline3d polyline3d = new Polyline3d(2);
            polyline3d.add(point3d.x, point3d.y, point3d.z);
            // The second vertex drops by the difference and lands on the LEM elevation: a DM
            // elevation of 102.35 with a difference of 0.55 gives an end point at 101.80.
            polyline3d.add(point3d.x, point3d.y, point3d.z - arrayDataSetChecked[ii].elevationDiff);

            checkInfoConfirm.addInfo(consecutiveConfirm, (dmTitle + " " + arrayDataSetChecked[ii].confirmString),
                    polyline3d, point3d, polyline3d);
        }
    }

    /**
     * 処理4
     * DM点の標高値とLEMの計算標高値
     * @param dmPoint DMPoint
     * @param rectGridXY RectGridXY
     * @param listChecked ArrayList
     * @param listOut ArrayList
     * @param checkInfoChecked CheckInfo
     * @param checkInfoConfirm CheckInfo
     */
    private void process4(DMPoint dmPoint, RectGridXY rectGridXY, ArrayList listChecked, ArrayList listOut,
            CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {

        LandReport landReport = appMediator.getLandReport();

        // Set when the point got a LEM elevation by either interpolation or the nearby-cell
        // fallback; when it stays false, the point goes to the out list.
        boolean isSymmetoric = false; // 対象標高点あり

//  LEMから補間できないときに近傍のLEM点のみ参照するかどうか
        boolean optionReferCorner = dmDiffPoint2LemDialog.isOptionReferCorner();

//  DM位置座標
        double xxDm = dmPoint.getCoordX();
        double yyDm = dmPoint.getCoordY();
        double zDm = dmPoint.getCoordZ();
        // point3d starts with z of -999 and is the object passed to the grid queries; its z is
        // read as the LEM elevation only after a query succeeds. point3dRemark keeps the DM
        // elevation for the lists.
        Point3d point3d = new Point3d(xxDm, yyDm, -999d);
        Point3d point3dRemark = new Point3d(xxDm, yyDm, zDm);

//  参照バイリニア補間
        boolean isRefer = rectGridXY.getAltitude(point3d, false, null);
        // When interpolation succeeds, the DataSet stores zDm and the LEM z, and its constructor
        // works out the difference from them.
        if (isRefer) {
            listChecked.add(new DataSet(dmPoint.getClassCode(), dmPoint.getRecogNumber(), dmPoint.getAttributeString(), zDm,
                    point3d.z, null, point3dRemark));
            isSymmetoric = true;
        } else if (optionReferCorner) { // LEMの参照に失敗したら
            // The fallback runs only with the option set, and a return value of -1 means no nearby
            // LEM cell could be used.
            int korner = rectGridXY.getAltitudeNear(point3d, 0d, null);
            if (korner != -1) {
                String remark = "のLEM点のみ参照";
                // The returned value is turned into a direction word by Compass.getCompasString
                // and put in front of the remark, so the CSV shows which nearby cell was used.
                remark = Compass.getCompasString(korner) + remark;
                listChecked.add(new DataSet(dmPoint.getClassCode(), dmPoint.getRecogNumber(), dmPoint.getAttributeString(), zDm,
                        point3d.z, remark, point3dRemark));
                isSymmetoric = true;
            }
        }
        if (!isSymmetoric) {
            // Out entries store -999 as the LEM elevation; their CSV rows leave the LEM and
            // difference columns empty, so that value never appears in the file.
            listOut.add(new DataSet(dmPoint.getClassCode(), dmPoint.getRecogNumber(), dmPoint.getAttributeString(), zDm, -999d, null,
                    point3dRemark));

            consecutiveChecked++;
            // Every point with no elevation is also added to the checked list, named by DM file
            // and described by DMInfo.getMessage.
            checkInfoChecked.addInfo(consecutiveChecked,
                    (dmPoint.getFileName() + " LEMデータから標高値が取得できません " + DMInfo.getMessage(dmPoint)),
                    point3dRemark, point3dRemark);
        }
    }

    /**
     * CSVへの保存
     * dmTitleは csvFileと同じだが拡張子なし
     * @param gridAllDem double
     * @param arrayDataSetChecked DataSet[]
     * @param arrayDataSetOut DataSet[]
     * @param csvFile File
     * @param license80 boolean
     */
    private void saveCsvFile0(double gridAllDem, DataSet[] arrayDataSetChecked, DataSet[] arrayDataSetOut, File csvFile,
            boolean license80) {
        LandReport landReport = appMediator.getLandReport();
        // The title is recovered from the CSV file name, so it matches the DM file name without
        // its extension.
        String dmTitle = StringUtil.getBodyName(csvFile.getName()); // 拡張子なし
        try {
            FileOutputStream fos = new FileOutputStream(csvFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream os = new PrintStream(bos);
            saveCsvFile1(dmTitle, gridAllDem, arrayDataSetChecked, arrayDataSetOut, os, license80);
            os.close();
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, a warning is reported and the run continues with the
            // confirm list for this DM file.
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException e) {
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }

    /**
     * CSVへの保存1
     * dmTitleは csvFileと同じだが拡張子なし
     * @param dmTitle String
     * @param gridAllDem double
     * @param arrayDataSetChecked DataSet[]
     * @param arrayDataSetOut DataSet[]
     * @param os PrintStream
     * @param license80 boolean
     */
    private void saveCsvFile1(String dmTitle, double gridAllDem, DataSet[] arrayDataSetChecked, DataSet[] arrayDataSetOut,
            PrintStream os, boolean license80) {
//  地区名
        String line = dmDiffPoint2LemDialog.getAreaName();
        // A missing area name gives an empty second column instead of the text null.
        if (line == null) {
            line = "";
        }
        os.println("地区名," + line);
//  図葉
        os.println("図葉," + dmTitle);
//  使用DEM
        String remark = null;
        // The grid size is printed as a whole number when it is within 0.00001 of one: 5.0 becomes
        // 5mDEM, while 0.5 gives inteDem 0, fails the test and is printed as 0.5mDEM.
        int inteDem = (int) (gridAllDem + 0.00001d);
        if (Math.abs(inteDem - gridAllDem) < 0.00001d) {
            remark = "使用DEM," + inteDem + "mDEM";
        } else {
            remark = "使用DEM," + gridAllDem + "mDEM";
        }
        os.println(remark);

        os.println();

        // The dialog string becomes the heading of the LEM elevation column, and an empty heading
        // is used when it is null.
        String line55 = dmDiffPoint2LemDialog.getString55();
        boolean isOptionAddXy = dmDiffPoint2LemDialog.isOptionAddXy();

//  見出し
        os.println("分類コード,要素識別番号,属性(Z),図化機標高点(m),"
                + (line55 == null ? "" : line55)
                + ",差分D(図化-LP)(m),備考"
                + (isOptionAddXy ? ",測量X,測量Y" : ""));

        if (arrayDataSetChecked != null) {
            for (int ii = 0; ii < arrayDataSetChecked.length; ii++) {
//  80点制限
                if (Util.isLicense80Output(ii, license80) == false) {
                    continue;
                }
                // Each checked row has seven columns (class code, element number, attribute, DM
                // elevation, LEM elevation, difference, remark), each elevation with two decimals,
                // plus the two survey coordinates when that option is set.
                os.print(arrayDataSetChecked[ii].classCode + "," + arrayDataSetChecked[ii].recogNumber + ","
                        + arrayDataSetChecked[ii].attibuteString + "," + Fmt.fmt(arrayDataSetChecked[ii].elevationDm, 2) + ","
                        + Fmt.fmt(arrayDataSetChecked[ii].elevationLem, 2) + ","
                        + Fmt.fmt(arrayDataSetChecked[ii].elevationDiff, 2) + ","
                        + (arrayDataSetChecked[ii].remark != null ? arrayDataSetChecked[ii].remark : ""));
                if (isOptionAddXy) {
                    os.print("," + Fmt.fmt(arrayDataSetChecked[ii].point3d.y, 3) + "," // 測量X
                            + Fmt.fmt(arrayDataSetChecked[ii].point3d.x, 3)); // 測量Y
                }
                os.println();

                // confirmString is set only in this loop and only for rows that are written;
                // process3 then uses it as the text of each confirm list entry.
                arrayDataSetChecked[ii].confirmString =
                        "分類コード=" + arrayDataSetChecked[ii].classCode
                        + " 要素識別番号=" + arrayDataSetChecked[ii].recogNumber
                        + " 属性(Z)=" + arrayDataSetChecked[ii].attibuteString
                        + " 図化機標高点(m)=" + Fmt.fmt(arrayDataSetChecked[ii].elevationDm, 2)
                        + " LPからのバイリニア補間Z値(m)=" + Fmt.fmt(arrayDataSetChecked[ii].elevationLem, 2)
                        + " 差分D(図化-LP)(m)=" + Fmt.fmt(arrayDataSetChecked[ii].elevationDiff, 2)
                        + " 備考=" + (arrayDataSetChecked[ii].remark != null ? arrayDataSetChecked[ii].remark : "");
                if (isOptionAddXy) {
                    arrayDataSetChecked[ii].confirmString += (" 測量X=" + Fmt.fmt(arrayDataSetChecked[ii].point3d.y, 3)) +
                            (" 測量Y=" + Fmt.fmt(arrayDataSetChecked[ii].point3d.x, 3));
                }
            }
        }

        if (arrayDataSetOut != null) {
            // Points without a LEM elevation are written after a blank line and only when that
            // option is set; the same license index test applies to them, counted separately from
            // the checked rows.
            if (dmDiffPoint2LemDialog.isOptionAddOut()) {
                os.println();
                for (int ii = 0; ii < arrayDataSetOut.length; ii++) {
//  80点制限
                    if (Util.isLicense80Output(ii, license80) == false) {
                        continue;
                    }
                    os.print(arrayDataSetOut[ii].classCode + "," + arrayDataSetOut[ii].recogNumber + ","
                            + arrayDataSetOut[ii].attibuteString + "," + Fmt.fmt(arrayDataSetOut[ii].elevationDm, 2)
                            + ",,");
                    if (isOptionAddXy) {
                        os.print(",," + Fmt.fmt(arrayDataSetOut[ii].point3d.y, 3) + "," // 測量X
                                + Fmt.fmt(arrayDataSetOut[ii].point3d.x, 3)); // 測量Y
                    }
                    os.println();
                }
            }
        }
    }

    /**
     * LEM読み込み0 表示用読み込み
     * @param rect2d Rect2d
     * @param fileListLem File[]
     * @param gridAllLem double
     * @param arrayDoubleLimit double[]
     * @return PointChecker
     */
    private PointChecker readLemForShow0(Rect2d rect2d, File[] fileListLem, double gridAllLem, double[] arrayDoubleLimit) {
        LandReport landReport = appMediator.getLandReport();
        // The read rectangle extends the DM sheet by one grid step on each side, so cells from
        // neighbouring LEM sheets near the edge are included.
        double longSheet = gridAllLem;
        Rect2d rectRead = new Rect2d(rect2d.minX - longSheet, rect2d.minY - longSheet, rect2d.maxX + longSheet, rect2d.maxY
                + longSheet);
        // The second argument comes from the sheet size plus two cells in each direction: with a 5
        // m grid it is (400 + 2) * (300 + 2) = 121404.
        PointChecker pointChecker = new PointChecker(rectRead,
                ((int) (SHEET_WIDTH / gridAllLem + 0.00001d + 2d) * (int) (SHEET_HEIGHT / gridAllLem + 0.00001d + 2d)),
                POINT_PER_TILE);

        // Only LEM files whose sheet rectangle can be found and overlaps the read rectangle are
        // opened; the rest are skipped.
        for (int ii = 0; ii < fileListLem.length; ii++) {
            Rect2d rectSheet = LEMFileUtil.getSheetRect(fileListLem[ii], landReport);
            if (rectSheet == null) {
                continue;
            }
            if (rectSheet.isIntersect(rectRead) == false) {
                continue;
            }
            readLemForShow1(fileListLem[ii], rectSheet, rect2d, rectRead, pointChecker, arrayDoubleLimit);
        }
        // A null return tells process3 that no LEM point fell in range.
        if (pointChecker.getPointCount() == 0) {
            return null;
        }
        return pointChecker;
    }

    /**
     * LEM読み込み1 表示用読み込み
     *  lem1ファイルから　範囲内のLEM点を読み込む
     * @param fileLem File
     * @param rectSheet Rect2d
     * @param rect2d Rect2d
     * @param rectRead Rect2d
     * @param pointChecker PointChecker
     * @param arrayDoubleLimit double[]
     */
    private void readLemForShow1(File fileLem, Rect2d rectSheet, Rect2d rect2d, Rect2d rectRead, PointChecker pointChecker,
            double[] arrayDoubleLimit) {
        LandReport landReport = appMediator.getLandReport();
//  グリッド間隔
        double gridDem = LEMFileUtil.getGridSize(fileLem);
        // Each file's own grid size sets the rows and columns to parse; 0.00001 is added before
        // truncating so that a quotient such as 399.9999 still becomes 400. With a 5 m grid that
        // is 400 columns and 300 rows.
        int xNumber = (int) (SHEET_WIDTH / gridDem + 0.00001d);
        int yNumber = (int) (SHEET_HEIGHT / gridDem + 0.00001d);
        // Cells are placed at their centres, half a grid step in from the sheet edge.
        double offset = gridDem / 2d;
        String errstring = null;

        // The inherited progress text names the LEM file being read.
        measureString1 = "リード " + fileLem.getAbsolutePath();

        BufferedReader reader = null;

        try {
            FileReader filereader = new FileReader(fileLem);
            reader = new BufferedReader(filereader);

            // Rows run from north to south: the first line is the top row, at maxY minus half a
            // step, and each later line is one step lower.
            for (int yy = 0; yy < yNumber; yy++) {
                double yyPoint = rectSheet.maxY - offset - (gridDem * yy);
                // Each line starts with 10 characters that hold no values. Values are then taken 5
                // characters at a time, and titer moves forward for every cell, read or skipped.
                int titer = 10;
                String lineString = reader.readLine();
                // A file with fewer lines than expected stops the read for that file, but points
                // added from earlier lines stay in the checker.
                if (lineString == null) {
                    ErrorLog.println("DMDiffPoint2LemAction::readLemForShow1 null lineString yy=" + yy);
                    return;
                }
                int count = lineString.length();

                for (int xx = 0; xx < xNumber; xx++) {
                    double xxPoint = rectSheet.minX + offset + (gridDem * xx);
                    // Cells outside the read rectangle are not parsed, but the column position
                    // still moves on by five characters so later cells stay aligned.
                    if (rectRead.isInsideOn(xxPoint, yyPoint) == false) {
                        titer += 5;
                        continue;
                    }
                    int term = titer + 5; // 1点あたり5桁
                    // A line too short for the next cell ends the read for the whole file, not
                    // just that line.
                    if (term > count) {
                        ErrorLog.println("DMDiffPoint2LemAction::readLemForShow1 term=" + term + " length=" + count
                                + " xx=" + xx);
                        return;
                    }

                    String string = lineString.substring(titer, term);
                    titer = term;

//  0.1m単位
                    double dValue = StringUtil.parseDouble(string) / 10d;

                    // Every cell in range is added, special codes included, with z set to the code
                    // divided by ten, so -9999 becomes -999.9 and -1111 becomes -111.1; the raw
                    // five characters are kept as the point's source.
                    pointChecker.addPoint(xxPoint, yyPoint, dValue, string, true);

//  最小値・最大値
                    if (arrayDoubleLimit != null) {
                        // This block runs only when a limit array is passed: it widens index 0
                        // (minimum) and index 1 (maximum) with cells inside the DM sheet that are
                        // neither out of range nor water.
                        if (rect2d.isInside(xxPoint, yyPoint) == false) {
                            continue;
                        }
                        if ((string.compareTo(ALTITUDE_OUT) == 0) || (string.compareTo(ALTITUDE_WATER) == 0)) {
                            continue;
                        }
                        if (dValue < arrayDoubleLimit[0]) { // 最小値
                            arrayDoubleLimit[0] = dValue;
                        }
                        if (dValue > arrayDoubleLimit[1]) { // 最大値
                            arrayDoubleLimit[1] = dValue;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error is only logged, and any points already added stay in the checker.
            errstring = "DMDiffPoint2LemAction::readLemForShow IOException";
            ErrorLog.println(errstring);
            return;
        } finally {
            // The reader is closed here on every path, including the early returns inside the
            // loop.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e2) {
            }
        }
    }

    /**
     * LEM読み込み0　計算用読み込み
     * @param rect2d Rect2d
     * @param fileLem File[]
     * @param gridAllLem double
     * @param arrayDoubleLimit double[]
     * @return Point3s[]
     */
    private Point3s[] readLemForCalc0(Rect2d rect2d, File[] fileLem, double gridAllLem, double[] arrayDoubleLimit) {
        LandReport landReport = appMediator.getLandReport();
        double longSheet = gridAllLem;
        // The same read rectangle as for display, the DM sheet widened by one grid step, so
        // interpolation near the sheet edge can use cells from neighbouring files.
        Rect2d rectRead = new Rect2d(rect2d.minX - longSheet, rect2d.minY - longSheet, rect2d.maxX + longSheet, rect2d.maxY
                + longSheet);
        ArrayList arrayList = new ArrayList(100000);

        for (int ii = 0; ii < fileLem.length; ii++) {
            Rect2d rectSheet = LEMFileUtil.getSheetRect(fileLem[ii], landReport);
            if (rectSheet == null) {
                continue;
            }
            if (rectSheet.isIntersect(rectRead) == false) {
                continue;
            }
            // All files feed one shared list, so cells from several LEM sheets end up in a single
            // point array.
            readLemForCalc1(fileLem[ii], rectSheet, rect2d, rectRead, arrayList, arrayDoubleLimit);
        }
        // A null return tells process3 to skip the DM file.
        if (arrayList.isEmpty()) {
            return null;
        }
        Object[] array = arrayList.toArray();
        Point3s[] arrayPoint = new Point3s[array.length]; // 有効なlem点
        System.arraycopy(array, 0, arrayPoint, 0, array.length);
        return arrayPoint;
    }

    /**
     * LEM読み込み1　計算用読み込み
     *  lem1ファイルから　範囲内のLEM点を読み込む
     *
     * @param fileLem File
     * @param rectSheet Rect2d
     * @param rect2d Rect2d
     * @param rectRead Rect2d
     * @param arrayList ArrayList
     * @param arrayDoubleLimit double[]
     */
    private void readLemForCalc1(File fileLem, Rect2d rectSheet, Rect2d rect2d, Rect2d rectRead, ArrayList arrayList,
            double[] arrayDoubleLimit) {
        LandReport landReport = appMediator.getLandReport();
//  グリッド間隔
        double gridDem = LEMFileUtil.getGridSize(fileLem);
        // The row and column counts come from the sheet size and this file's grid, rounded down
        // after adding 0.00001, exactly as in readLemForShow1.
        int xNumber = (int) (SHEET_WIDTH / gridDem + 0.00001d);
        int yNumber = (int) (SHEET_HEIGHT / gridDem + 0.00001d);
        double offset = gridDem / 2d;
        int mizuCount = 0;
        int outCount = 0;
        int modosiCount = 0;
        int sinsuiCount = 0;

        measureString1 = "リード " + fileLem.getAbsolutePath();
        BufferedReader reader = null;
        String errstring = null;
        try {
            FileReader filereader = new FileReader(fileLem);
            reader = new BufferedReader(filereader);

            for (int yy = 0; yy < yNumber; yy++) {
                double yyPoint = rectSheet.maxY - offset - (gridDem * yy);
                // Each line starts with 10 characters that hold no values, as in readLemForShow1.
                int titer = 10;
                String lineString = reader.readLine();
                if (lineString == null) {
                    ErrorLog.println("DMDiffPoint2LemAction::readLemForCalc1 null lineString yy=" + yy);
                    return;
                }
                int count = lineString.length();

                for (int xx = 0; xx < xNumber; xx++) {
                    double xxPoint = rectSheet.minX + offset + (gridDem * xx);
                    // Cells outside the read rectangle are skipped, but the column position still
                    // moves on by five characters.
                    if (rectRead.isInsideOn(xxPoint, yyPoint) == false) {
                        titer += 5;
                        continue;
                    }
                    int term = titer + 5; // 1点あたり5桁
                    // A line too short for the next cell ends the read for this file, and no
                    // counts are reported for it.
                    if (term > count) {
                        ErrorLog.println(
                                "DMDiffPoint2LemAction::readLemForCalc1 term=" + term
                                        + " length=" + count
                                        + " xx=" + xx);
                        return;
                    }
                    String string = lineString.substring(titer, term);
                    titer = term;

                    // The three special codes are only counted and never added, so the
                    // interpolation grid is built from real elevations alone.
                    if (string.compareTo(ALTITUDE_OUT) == 0) {
                        outCount++;
                    } else if (string.compareTo(ALTITUDE_WATER) == 0) { // 水域
                        mizuCount++;
                    } else if (string.compareTo(ALTITUDE_INUNDATE) == 0) {
                        sinsuiCount++;
                    } else {
                        // The field is stored in tenths of a metre: a field holding 1234 becomes
                        // 123.4 m.
                        double dValue = StringUtil.parseDouble(string) / 10d; // 0.1m単位
                        arrayList.add(new Point3s(xxPoint, yyPoint, dValue, string));

                        modosiCount++;

//  最小値・最大値
                        if (arrayDoubleLimit != null) {
                            // This block runs only when a limit array is passed, and only cells
                            // inside the DM sheet widen index 0 (minimum) and index 1 (maximum).
                            if (rect2d.isInside(xxPoint, yyPoint) == false) {
                                continue;
                            }
                            if ((string.compareTo(ALTITUDE_OUT) == 0) || (string.compareTo(ALTITUDE_WATER) == 0)
                                    || (string.compareTo(ALTITUDE_INUNDATE) == 0)) {
                                continue;
                            }
                            if (dValue < arrayDoubleLimit[0]) { // 最小値
                                arrayDoubleLimit[0] = dValue;
                            }
                            if (dValue > arrayDoubleLimit[1]) { // 最大値
                                arrayDoubleLimit[1] = dValue;
                            }
                        }
                    }
                }
            }

            // The total counts every cell inside the read rectangle, special codes included; the
            // lines below split it by code, and only the last figure counts cells that were kept.
            landReport.report(Reportable.REPORT, "  " + fileLem.getName() + "から参照した点数="
                    + (modosiCount + outCount + sinsuiCount + mizuCount));
            landReport.report(Reportable.REPORT, "    コード=-1111 点数=" + outCount + " 範囲外");
            landReport.report(Reportable.REPORT, "    コード=-8888 点数=" + sinsuiCount + " 湛水域");
            landReport.report(Reportable.REPORT, "    コード=-9999 点数=" + mizuCount + " 水域");
            landReport.report(Reportable.REPORT, "    上記以外の点数=" + modosiCount);
        } catch (IOException e) {
            errstring = "DMDiffPoint2LemAction::readLemForCalc IOException";
            ErrorLog.println(errstring);
            return;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e2) {
            }
        }
    }

    /**
     *  lem参照点のshowing
     * @param arrayListPoint3sLem ArrayList
     */
    private void showReferLemPoint(ArrayList arrayListPoint3sLem) {
        // The list may contain the same LEM cell many times, once for each DM point whose search
        // square covered it.
        Object[] arrayPoint3s = arrayListPoint3sLem.toArray();

        NIFData nifData = new NIFData(MENU_NAME, MENU_NAME);

        for (int jj = 0; jj < arrayPoint3s.length; jj++) {
            Point3s point3s = (Point3s) arrayPoint3s[jj];
            // Cells at or below -999 are skipped, which drops water cells (-999.9) but keeps
            // out-of-range (-111.1) and inundated (-888.8) cells.
            if (point3s.z <= -999d) { // 無視
                continue;
            }

//  メッシュコード（負値なら種別0）
            long meshCode = 0L;
            // Symbol kind 1 is the default; it becomes 0 only when the source text is a negative
            // integer.
            int symbolKind = 1;
            // The source is the raw five-character field from the LEM line, so it may hold leading
            // spaces, which are removed before parsing.
            String meshString = (String) point3s.getSource();
            if (meshString != null) {
                meshString = StringUtil.removeSpace(meshString); // 空白除去
                if ((meshString != null) && (meshString.length() > 0)) {
                    // Non-numeric sources leave the mesh code at 0; for example " -1111" is
                    // stripped to "-1111", and its sign is moved into the kind, giving code 1111
                    // with kind 0.
                    if (StringUtil.isIntegerNumber(meshString)) {
                        meshCode = StringUtil.parseInt(meshString);
                        if (meshCode < 0L) {
                            meshCode = -meshCode;
                            symbolKind = 0;
                        }
                    }
                }
            }

            // Each remaining point becomes one symbol at its own x, y and z, with the third
            // argument fixed at 0.
            nifData.addSymbol(
                    symbolKind, // 種別
                    meshCode,
                    0,
                    point3s.x, // xxSymbol
                    point3s.y, // yySymbol
                    point3s.z, // zzSymbol
                    true);
        }

        // The collected data is handed to NIFReadAction.process04 only for display, with both
        // boolean flags false.
        NIFReadAction.process04(nifData, MENU_NAME, false, false, appMediator); // showingのみ
    }

    /**
     * DataSet
     * ソートのためのデータ
     */
    private class DataSet implements Comparable {
        /**
         * 分類コード
         */
        final int classCode;
        /**
         * 要素識別番号
         */
        final String recogNumber;
        /**
         * 属性(Z)
         */
        final String attibuteString;
        /**
         * 図化標高点
         */
        final double elevationDm;
        /**
         * LEM標高値
         */
        final double elevationLem;
        /**
         * 図化機と計算値の差
         */
        final double elevationDiff;
        /**
         * 備考
         */
        final String remark;
        /**
         * DM点の座標
         */
        Point3d point3d;
        /**
         * 「確認事項」用文字列
         */
        String confirmString;

        /**
         * コンストラクタ
         * @param classCode int
         * @param recogNumber String
         * @param attibuteString String
         * @param elevationDm double
         * @param elevationLem double
         * @param remark String
         * @param point3d Point3d
         */
        DataSet(int classCode, String recogNumber, String attibuteString,
                double elevationDm, double elevationLem, String remark,
                Point3d point3d) {
            this.classCode = classCode;
            this.recogNumber = recogNumber;
            this.attibuteString = attibuteString;
            this.elevationDm = elevationDm;
            this.elevationLem = elevationLem;
            // The difference is worked out once, here, as DM minus LEM, so a DM elevation of
            // 102.35 over a LEM value of 101.80 gives 0.55; later code only reads it.
            this.elevationDiff = elevationDm - elevationLem;
            this.remark = remark;
            this.point3d = point3d;
        }

        /**
         * 比較
         * @param o Object
         * @return int
         */
        public int compareTo(Object o) {
            // Ordering uses only elevationDiff, so entries with equal differences compare as
            // equal, and Arrays.sort, being stable for objects, keeps them in the order the points
            // were read.
            DataSet dDataSet = (DataSet) o;
            if (this.elevationDiff == dDataSet.elevationDiff) {
                return 0;
            }
            if (this.elevationDiff < dDataSet.elevationDiff) {
                return -1;
            }
            return 1;
        } // compareTo(Object o)
    }
}
