/*
 * Runs a batch job over a chosen folder of .sim files and writes elevation data for each map
 * sheet. A file counts as a sheet only if its name maps to a sheet rectangle; for it the job
 * gathers laser points from every sheet overlapping that rectangle widened by an offset. It then
 * either runs the filter actions or marks every point as elevation, and writes a per-sheet .sim
 * file and optionally a TIN text file with contour DXF and shapefile outputs. actionPerformed
 * checks the dialog input on the caller's thread, then a new thread runs process0, process1 (all
 * files), process2 (one sheet) and process3 (filter chain). Cancellation travels through the
 * inherited measureCanceled flag, checked after each stage. Each sheet ends up in one of two
 * CheckInfo lists, problems or confirmed outputs.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.contour.ContourCreator;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Implements PolylineProcessable so that ContourCreator can hand each contour back through
 * addPolyline. The inherited measure fields carry the progress text and counts that MonitorMulti
 * shows.
 */
public class LaserBatchSheetAction
extends MeasurableAction
implements PolylineProcessable {

    /**
     * Used as the action label (with "..." appended), the dialog title, the prefix of status and
     * report messages and the TIN creation caption.
     */
    private static final String MENU_NAME = "図郭別DEM保存";

    /**
     * Smallest number of gathered points a sheet needs to be processed; smaller sheets are skipped
     * and logged. The same value is also passed to both CheckInfo constructors.
     */
    private static final int MIN_SIZE = 1000;

    /**
     * Any of the four filter actions may be null; process1 then skips its initialization and
     * process3 skips its stage.
     */
    private LaserFilterCurveAction laserSetCurveAction;
    private LaserFilterMeshAction laserFilterMeshAction;
    private LaserFilterRoller1Action laserFilterRoller1Action;
    private LaserFilterCancelAction laserFilterCancelAction;
    /**
     * Created on the first actionPerformed and reused afterwards; the worker thread reads its
     * settings again while processing.
     */
    private LaserBatchSheetDialog laserBatchSheetDialog; 
    private AppMediator appMediator;

    /**
     * Counts only files that produced a sheet rectangle, while countSheetAll counts every file in
     * the folder. With 10 files of which 8 are .sim sheets, the label stops at "8 / 10".
     */
    private int countSheetCurrent;

    private int countSheetAll;

    /**
     * Filled by addPolyline while ContourCreator.createContour runs inside saveContour; set to
     * null again once the contours are copied out.
     */
    private ArrayList arrayListContour;

    public LaserBatchSheetAction(LaserFilterCurveAction laserSetCurveAction, LaserFilterMeshAction laserFilterMeshAction, LaserFilterRoller1Action laserFilterRoller1Action, LaserFilterCancelAction laserFilterCancelAction, AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.laserSetCurveAction = laserSetCurveAction;
        this.laserFilterMeshAction = laserFilterMeshAction;
        this.laserFilterRoller1Action = laserFilterRoller1Action;
        this.laserFilterCancelAction = laserFilterCancelAction;
        this.appMediator = appMediator;
    }

    /**
     * Resets the measure state, shows the dialog and stops unless isOK is true after show returns.
     * It then checks the input folder and its listing, and the DEM output folder when filtering is
     * on. Any failed check shows a warning and returns before a worker thread is started.
     */
    public void actionPerformed(ActionEvent e) {

        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();

        // On reuse the dialog is only re-initialized, so it keeps the position it had last time
        // instead of being centered again.
        if (laserBatchSheetDialog == null) {
            laserBatchSheetDialog = new LaserBatchSheetDialog(MENU_NAME, appMediator);
            laserBatchSheetDialog.initialize();
            laserBatchSheetDialog.pack();
            laserBatchSheetDialog.setLocationToCenter(landFrame);
        }
        else {
            laserBatchSheetDialog.initialize();
        }
        laserBatchSheetDialog.show();
        if (!laserBatchSheetDialog.isOK()) {
            return;
        }

        // 入力フォルダの確認

        String strOpen = laserBatchSheetDialog.getOpen();
        if (strOpen == null ||
            strOpen.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File fileDirectoryOpen = new File(strOpen);
        if (!fileDirectoryOpen.exists()) {
            appMediator.showWarningDialog("フォルダ[" + strOpen +
                                            "]がありません");
            return;
        }
        if (!fileDirectoryOpen.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + strOpen +
                                            "]はフォルダではありません");
            return;
        }

        // 入力フォルダにあるファイルをリストアップ
        File files[] = fileDirectoryOpen.listFiles();
        // listFiles returns null when the path cannot be listed, so both null and an empty folder
        // end here.
        if (files == null ||
            files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + strOpen +
                                          "]にファイルがありません");
            return;
        }

        // 保存フォルダの確認
        if (laserBatchSheetDialog.isProcessFiltering()) {
            String strSaveDem = laserBatchSheetDialog.getSaveDem();
            if (strSaveDem == null ||
                strSaveDem.length() == 0) {
                appMediator.showWarningDialog("出力フォルダが指定されていません");
                return;
            }

            File fileDirectorySaveDem = new File(strSaveDem);
            if (!fileDirectorySaveDem.exists()) {
                appMediator.showWarningDialog("フォルダ[" + strSaveDem +
                                              "]がありません");
                return;
            }
            if (!fileDirectorySaveDem.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + strSaveDem +
                                              "]はフォルダではありません");
                return;
            }
        }

        // The report panel is shown before the worker starts, so its messages appear while it
        // runs.
        appMediator.popReportPanel();
        spawn();

    }

    /**
     * Runs the batch on a new thread that is never joined; the end of the run is signalled only by
     * measureProcessDone, which process0 sets.
     */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Sets the wait cursor, opens the MonitorMulti progress window and runs process1. An
     * OutOfMemoryError triggers a garbage collection and a warning; other exceptions are only
     * printed. The finally block restores the cursor, reports timing and memory, and sets
     * measureProcessDone even after an error.
     */
    private void process0() {

        Performance pm = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR,
        pm.getMemoryInformation(false));

        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorSave = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            MonitorMulti monitorMulti =
                    new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            process1(monitorMulti);
        }
        catch (OutOfMemoryError err1) {
            // ガベージコレクション
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            landFrame.setCursor(cursorSave);
        
            pm.report(landReport);
        
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR,
            pm.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");
        
            appMediator.showReportLastRow();
            // Set last, after every report has been written, so nothing polling this flag sees the
            // run end before its messages are in place.
            measureProcessDone = true;
        }
    }

    /**
     * Lists the input folder again, so the list can differ from the one actionPerformed checked.
     * Resets the filters' intermediate values and calls process2 for each file, stopping at
     * cancel. Afterwards it frees roller1's data and hands both CheckInfo lists to the mediator.
     */
    private void process1(MonitorMulti monitorMulti) {

        LandReport landReport = appMediator.getLandReport();

        CheckInfo checkInfo = new CheckInfo(MIN_SIZE);
        CheckInfo checkInfoConfirm = new CheckInfo(MIN_SIZE);

        String strOpen = laserBatchSheetDialog.getOpen();

        File fileDirectoryOpen = new File(strOpen);
        File files[] = fileDirectoryOpen.listFiles();

        // 保存フォルダの設定
        File fileDirectorySaveDem = null;
        // An empty DEM path leaves this null, and process2 then writes no .sim file.
        String strSaveDem = laserBatchSheetDialog.getSaveDem();
        if (strSaveDem != null &&
            strSaveDem.length() > 0) {
            fileDirectorySaveDem = new File(strSaveDem);
        }

        // The TIN folder is built in every case, but process2 uses it only when isSaveTin is true.
        String str = laserBatchSheetDialog.getSaveTin();
        File fileDirectorySaveTin = new File(str);

        int mapLevel = laserBatchSheetDialog.getMapLevel();

        // 中間的な値の初期化
        if (laserSetCurveAction != null) {
            laserSetCurveAction.initializeDialog(landReport);
        }
        if (laserFilterMeshAction != null) {
            laserFilterMeshAction.initializeDialog(landReport);
        }
        if (laserFilterRoller1Action != null) {
            laserFilterRoller1Action.initializeDialog(landReport);
        }
        if (laserFilterCancelAction != null) {
            laserFilterCancelAction.initializeDialog(landReport);
        }

        // Reset on each run because the action object, and so these fields, outlive one batch.
        countSheetCurrent = 0;
        countSheetAll = files.length;

        for (int i = 0; i < files.length; i++) {
            // The whole listing goes along with the current file so that process2 can pull points
            // from neighbouring sheets.
            process2(files[i], mapLevel, files,
            fileDirectorySaveDem, fileDirectorySaveTin,
            checkInfo, checkInfoConfirm, monitorMulti);
            if (measureCanceled) {
                break;
            }
        }
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        }

        // roller1用の領域を解放
        if (laserFilterRoller1Action != null) {
            laserFilterRoller1Action.clearPrivatedata();
        }

        // checkInfo holds skipped or failed sheets; checkInfoConfirm holds sheets whose outputs
        // were attempted.
        appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
        appMediator.setCheckInfoConfirm(checkInfoConfirm);
        appMediator.popCoordListPanelChecked();

    }

    /**
     * Handles one sheet. Points are gathered from a rectangle widened by the dialog offset: a
     * sheet spanning 0..2000 by 0..1500 with an offset of 50 gathers from -50..2050 by -50..1550.
     * Filtering and TIN building can therefore see points beyond the sheet edge, while saveSimFile
     * keeps only points inside the sheet and saveTinFile passes only the sheet bounds.
     */
    private void process2(File file, int mapLevel, File[] files,
    File fileDirectorySaveDem, File fileDirectorySaveTin,
    CheckInfo checkInfo, CheckInfo checkInfoConfirm,
    MonitorMulti monitorMulti) {

        LandReport landReport = appMediator.getLandReport();

        Rect2d rect2dSheet = getSheetRect(file, mapLevel, landReport);
        if (rect2dSheet == null) {
            Chk.wrt("LaserBatchSheetAction::process2 null rect2dSheet for " +
            file.getAbsolutePath());
            return;
        }

        // Incremented only after the file proved to be a sheet, which is why non-sheet files do
        // not advance the label.
        countSheetCurrent++;
        String str = countSheetCurrent + " / " +
                    countSheetAll + " " + file.getName();

        // 出力範囲を拡張
        double offset = laserBatchSheetDialog.getOffset();

        LaserData laserData = createLaserData(files, mapLevel,
        new Rect2d(rect2dSheet.minX - offset,
                   rect2dSheet.minY - offset,
                   rect2dSheet.maxX + offset,
                   rect2dSheet.maxY + offset), str);
        // Checked before the null test because createLaserData returns null both when cancelled
        // and when no point was found.
        if (measureCanceled) {
            return;
        }
        if (laserData == null) {
            Chk.wrt("LaserBatchSheetAction::process2 null laserData for " +
            file.getAbsolutePath());
            return;
        }

        Chk.wrt("LaserBatchSheetAction::process2 " + file.getName() +
        " size=" + laserData.size());

        // 結果報告用
        Polyline3d polyline3dRes = new Polyline3d(5);
        polyline3dRes.add(rect2dSheet.minX, rect2dSheet.minY, -999.0);
        polyline3dRes.add(rect2dSheet.maxX, rect2dSheet.minY, -999.0);
        polyline3dRes.add(rect2dSheet.maxX, rect2dSheet.maxY, -999.0);
        polyline3dRes.add(rect2dSheet.minX, rect2dSheet.maxY, -999.0);
        polyline3dRes.add(rect2dSheet.minX, rect2dSheet.minY, -999.0);
        Point3d point3dRes = new Point3d(rect2dSheet.minX,
        rect2dSheet.minY, -999.0);

        // For example, 999 gathered points are skipped and 1000 are processed.
        if (laserData.size() < MIN_SIZE) {
            landReport.report(Reportable.REPORT,
            file.getAbsolutePath() + "まわりのレーザ計測点の数が" + laserData.size() +
            "が" + MIN_SIZE + "より小さいので処理をスキップします");
            checkInfo.addInfo("点数が少ない " + laserData.size() + " " +
                                          file.getName(),
                                          polyline3dRes, point3dRes,
                                          polyline3dRes);
            return;
        }

        // フィルタリング処理
        if (!laserBatchSheetDialog.isProcessAllDem()) {
            process3(laserData, str, monitorMulti);
        }
        else {
            landReport.report(Reportable.REPORT, "フィルタリングなしで全点DEM点とする");
            laserData.setLayerElevation(true);
        }
        if (measureCanceled) {
            return;
        }
    
        if (laserData.hasLayerElevation()) {
            // The input file's base name is reused, so each output keeps the name of its input
            // sheet.
            String strFileName = StringUtil.getBodyName(file.getName());
            // sim保存
            if (fileDirectorySaveDem != null) {
                saveSimFile(laserData, rect2dSheet, strFileName, fileDirectorySaveDem);
            }
            // tin保存
            if (laserBatchSheetDialog.isSaveTin()) {
                saveTinFile(laserData, rect2dSheet, strFileName, fileDirectorySaveTin);
            }

            // Recorded as confirmed even when a save failed, because saveSimFile and saveTinFile
            // only write a report on failure and return nothing.
            checkInfoConfirm.addInfo(file.getName(), polyline3dRes,
                                     point3dRes, polyline3dRes);
        }

        else {
            landReport.report(Reportable.WARNING,
            file.getAbsolutePath() + "ではDEM点を抽出できませんでした");
            checkInfo.addInfo("DEM点を抽出できない " + file.getName(),
                              polyline3dRes, point3dRes, polyline3dRes);
        }

        appMediator.showReportLastRow();

    }

    /**
     * Runs up to four filters on the same laserData in a fixed order: curve, mesh, roller1,
     * cancel. Before each stage the monitor switches to that action so it shows its progress. A
     * cancelled stage sets measureCanceled, switches the monitor back to this action and returns,
     * which also stops process1's loop. The CheckInfo and report arguments passed here are null.
     */
    private void process3(LaserData laserData, String strSheet, MonitorMulti monitorMulti) {

        CheckInfo checkInfoCurve = null;
        CheckInfo checkInfoMesh = null;

        LandReport landReport = null;

        // 曲線を設定
        if (laserSetCurveAction != null) {

            monitorMulti.changeMeasureable(laserSetCurveAction);
            laserSetCurveAction.process3(laserData, checkInfoCurve, checkInfoMesh, landReport, strSheet);
            if (laserSetCurveAction.isCanceled()) {
                measureCanceled = true;
                monitorMulti.changeMeasureable(this);
                return;
            }
        }                                                                             
        // メッシュフィルタリングをする
        if (laserFilterMeshAction != null) {

            monitorMulti.changeMeasureable(laserFilterMeshAction);
            laserFilterMeshAction.process3(laserData, checkInfoCurve,
                                           checkInfoMesh, strSheet);
            if (laserFilterMeshAction.isCanceled()) {
                measureCanceled = true;
                monitorMulti.changeMeasureable(this);
                return;
            }
        }

        // ローラーフィルタリング1をする
        if (laserFilterRoller1Action != null) {
            monitorMulti.changeMeasureable(laserFilterRoller1Action);
            laserFilterRoller1Action.process3(laserData, checkInfoCurve,
                                              checkInfoMesh, landReport, strSheet);
            if (laserFilterRoller1Action.isCanceled()) {
                measureCanceled = true;
                monitorMulti.changeMeasureable(this);
                return;
            }
        }

        // ローラーフィルタリングキャンセルをする
        if (laserFilterCancelAction != null) {
            monitorMulti.changeMeasureable(laserFilterCancelAction);
            laserFilterCancelAction.process3(laserData, checkInfoCurve,
                                             checkInfoMesh, landReport, strSheet);
            if (laserFilterCancelAction.isCanceled()) {
                measureCanceled = true;
                monitorMulti.changeMeasureable(this);
                return;
            }
        }

        // Switched back so the monitor shows this action's read progress for the next sheet.
        monitorMulti.changeMeasureable(this);

    }

    /**
     * Reads every .sim file whose sheet rectangle intersects rect2d, including the sheet itself,
     * keeping only points inside rect2d. Files are re-read for each sheet that overlaps them. A
     * null report makes sheet-name failures silent here. Returns null when cancelled or when no
     * point was found; otherwise setUp runs before the data is returned.
     */
    private LaserData createLaserData(File[] files, int mapLevel,
    Rect2d rect2d, String strSheet) {
        LaserData laserData = new LaserData();

        for (int i = 0; i < files.length; i++) {
            Rect2d rect2dSheet = getSheetRect(files[i], mapLevel, null);
            if (rect2dSheet == null) {
                continue;
            }
            if (!rect2d.isIntersect(rect2dSheet)) {
                continue;
            }

            readSimFile(files[i], rect2d, laserData, strSheet);
            if (measureCanceled) {
                return null;
            }
        }
        if (laserData.size() == 0) {
            return null;
        }
        laserData.setUp();
        return laserData;
    }

    /**
     * Progress is measured in bytes: measureCountAll is the file length, and each line adds its
     * length plus 2 for a two-character line end. A 40-character line therefore advances the count
     * by 42, so the count is an estimate when lines end in a single character.
     */
    private void readSimFile(File file, Rect2d rect2dCreate, LaserData laserData,
    String strSheet) {

        LandReport landReport = appMediator.getLandReport();
        measureString0 = strSheet + " リード " + file.getAbsolutePath();
        measureString1 = null;
        measureCountAll = file.length();
        measureCountCurrent = 0;

        String str;

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            while ((str = bufferedReader.readLine()) != null) {
                // 改行文字の文を加える
                measureCountCurrent += str.length() + 2;
                // Only lines starting with "A01" carry points; header, A00 and A99 lines are
                // passed over.
                if (str.regionMatches(0, "A01", 0, 3)) {
                    ArrayList arrayListString = StringUtil.parseComma(str);
                    // Index 5 is read, so at least six fields are needed. The field order matches
                    // the layout that saveSimFile writes: tag, point number, increment, Y, X,
                    // elevation.
                    if (arrayListString.size() > 5) { 

                        String str1 = (String) arrayListString.get(4);
                        String str0 = (String) arrayListString.get(3);
                        double doubleX = StringUtil.parseDouble(str1);
                        double doubleY = StringUtil.parseDouble(str0);

                        // Points outside the rectangle are dropped before the point number and
                        // elevation are parsed.
                        if (!rect2dCreate.isInside(doubleX, doubleY)) {
                            continue;
                        }
                        // 点番号を読む
                        long lPointNumber = 0;
                        str1 = (String) arrayListString.get(1);
                        if (str1 != null &&
                            StringUtil.isIntegerNumber(str1)) {
                            lPointNumber = Long.parseLong(str1);
                        }

                        laserData.addPoint(doubleX, doubleY,
                        StringUtil.parseDouble((String)arrayListString.get(5)),
                        lPointNumber);
                    }
                }
            }
            bufferedReader.close();
        }
        catch (IOException e) {
            // An IOException ends the read quietly, and points already added stay in laserData.
            return;
        }
    }

    /**
     * Returns a rectangle only for files whose extension is exactly "sim" and whose base name
     * SheetUtil can turn into a sheet at mapLevel. compareTo is case-sensitive, so "SIM" is
     * rejected. A warning is written only when a report is given.
     */
    private Rect2d getSheetRect(File file, int mapLevel, LandReport landReport) {

        String fileName = file.getName();
        String fileExtension = StringUtil.getFileExtension(fileName);
        if (fileExtension == null) {
            return null;
        }
        if (fileExtension.compareTo("sim") != 0) {
            return null;
        }
        String strSheet = StringUtil.getBodyName(fileName);
        Rect2d rect2d = SheetUtil.getSheetRect(strSheet, mapLevel);
        if (rect2d == null) {
            if (landReport != null) {
                landReport.report(Reportable.WARNING,
            "図郭名から範囲が計算できません " + file.getAbsolutePath());
            }
            return null;
        }
        return rect2d;
    }

    /**
     * Writes the header and an A00 line, then one A01 line for each elevation point inside the
     * sheet rectangle, then A99. Points taken from the offset margin are left out here.
     */
    private void saveSimFile(LaserData laserData, Rect2d rect2d, String strFileBodyName,
    File directorySaveDem) {

        LandReport landReport = appMediator.getLandReport();

        LaserPoint[] laserPoints = laserData.getPointArray();
        if (laserPoints == null) {
            ErrorLog.println("LaserBatchSheetAction::saveSimFile null laserPoint");
            return;
        }

        File fileSim = new File(directorySaveDem, strFileBodyName + ".sim");

        FileOutputStream fileOutputStreamSave = null;
        try {
            fileOutputStreamSave = new FileOutputStream(fileSim);

            PrintStream printStreamSim = new PrintStream(fileOutputStreamSave);

            SIMWriteUtil.writeHeader(1, null, printStreamSim);
            printStreamSim.println("A00,");

            // A01,点番号,増分番号,Y,X,標高値(地図),
            int count = 0;
            for (int i = 0; i < laserPoints.length; i++) {
                if (!laserPoints[i].isLayerElevation()) {
                    continue;
                }

                if (rect2d.isOutside(laserPoints[i].getCoordX(),
                                     laserPoints[i].getCoordY())) {
                    continue;
                }
                count++;
                // Keeps the stored point number when it is positive and otherwise writes the
                // running count; the increment field stays empty and Y comes before X. The third
                // written point with number 0 becomes "A01,3,,Y,X,Z,".
                printStreamSim.println("A01," +

                                       (laserPoints[i].getPointNumber() > 0 ?
                laserPoints[i].getPointNumber() : count) + "," +

            	                       "," +
                                       laserPoints[i].getCoordY() + "," +
                                       laserPoints[i].getCoordX() + "," +
                                       laserPoints[i].getCoordZ() + ","
                                       );
            }
            printStreamSim.println("A99,");
            printStreamSim.close();
            // PrintStream does not throw on write failures, so checkError after close is how a
            // failure shows up. It is rethrown to reach the same warning as other write errors.
            if (printStreamSim.checkError()) {
                throw new IOException("write error");
            }
            // 処理結果情報にメッセージを出す
            landReport.report(Reportable.REPORT,
            fileSim.getAbsolutePath() + "を保存しました");
        }

        // file open 段階でエラー　新しいファイルが開けない
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own message.
            landReport.report(Reportable.WARNING, "ファイル" + fileSim.getAbsolutePath() +
                              "を開くことができません");
            return;
        }
        // 書き込み段階でエラー
        catch (IOException e) {
            landReport.report(Reportable.WARNING,
            "ファイル" + fileSim.getAbsolutePath() + "の保存で何らかの問題が発生しました");
            return;
        }
    }

    /**
     * Builds a TIN from the points and passes the dialog's side length to removeLongSide. It saves
     * the result to <base>.txt within the sheet bounds. If that save succeeds and contours are
     * requested, the text file is read back and contours are made from the reloaded tile. A
     * cancelled or null result at any stage returns without a report.
     */
    private void saveTinFile(LaserData laserData, Rect2d rect2d,
    String strFileBodyName, File directorySaveTin) {

        LandReport landReport = appMediator.getLandReport();

        // tin作成
        TriPointTile triPointTile = null;
        try {
            // A CanceledException leaves triPointTile null, so the null check just below ends the
            // method.
            triPointTile = LaserMediator.createTin(laserData, false, true, false,
            MENU_NAME + " DEMのTIN作成", false, 0.0, appMediator);
        }
        catch (CanceledException canceledException) {
        }
        if (triPointTile == null) {
            return;
        }

        triPointTile = TriPointTile.removeLongSide(triPointTile,
                            laserBatchSheetDialog.getSideLength());
        if (triPointTile == null) {
            return;
        }

        // 保存
        File fileSaveTinTxt = new File(directorySaveTin, strFileBodyName + ".txt");
        // The boolean result alone decides between the saved message and the warning.
        if (TINWriteAction.saveDivideArea1(0, rect2d.minX, rect2d.minY,
                                           rect2d.maxX, rect2d.maxY,
                                           triPointTile, fileSaveTinTxt.getAbsolutePath(),
                                           true, false, true, null, null,
                                           false, null, null,
                                           landReport, appMediator.getLandFrame(), false,
                                           appMediator)) {
            landReport.report(Reportable.REPORT,
                              fileSaveTinTxt.getAbsolutePath() + "を保存しました");
            // ついでに等高線作成

            if (laserBatchSheetDialog.isSaveContour()) {
                // 再読み込み
                triPointTile = readTinTxt(fileSaveTinTxt);
                if (triPointTile == null) {
                    Chk.wrt("LaserBatchSheetAction::saveContour " +
                    "null triPointTile");
                    return;
                }

                // 等高線作成
                if (laserBatchSheetDialog.isSaveContour()) {
                    saveContour(fileSaveTinTxt, triPointTile);
                }
            }
        }

        else {
            landReport.report(Reportable.WARNING,
                              fileSaveTinTxt.getAbsolutePath() + "が保存できませんでした");
        }

    }

    /**
     * Sends the tile's points into a ContourCreator built with 0, 1000, the tile's bounding box
     * and its size. createContour calls back addPolyline on this object, which fills
     * arrayListContour. The contours are then written as a DXF and a shapefile beside the .txt
     * file, with an interval of 5.
     */
    private void saveContour(File fileSaveTinTxt, TriPointTile triPointTile) {

        int size = triPointTile.size();
        if (size == 0) {
            Chk.wrt("LaserBatchSheetAction::saveContour zero triPointTile.size()");
            return;
        }
        Rect3d rect3dAll = new Rect3d();
        triPointTile.getRect3d(rect3dAll);

        //-----
        ContourCreator contourCreator = new ContourCreator(0,
                                                           1000,
                                                           rect3dAll, size);
        triPointTile.sendTriPointToProcessable(contourCreator);

        // Allocated just before createContour because addPolyline adds to it during that call;
        // cleared after toArray so the list can be collected.
        arrayListContour = new ArrayList(1000000);
        if (!contourCreator.createContour(false, triPointTile, this)) {
            ErrorLog.println("LaserBatchSheetAction::saveContour fail createContour");
            return;
        }
        Object[] objects = arrayListContour.toArray();
        arrayListContour = null;

        if (objects == null ||
            objects.length == 0) {
            return;
        }
        // Copying the Object[] into a Polyline3d[] works because addPolyline adds only Polyline3d
        // objects.
        Polyline3d[] polyline3ds = new Polyline3d[objects.length];
        System.arraycopy(objects, 0, polyline3ds, 0, objects.length);

        //-----
        // dxf保存
        saveContourDxf(StringUtil.getChangedExtension(fileSaveTinTxt.getAbsolutePath(),
                                                      "dxf"), 5, polyline3ds);

        // shape保存
        saveContourShp(StringUtil.getChangedExtension(fileSaveTinTxt.getAbsolutePath(),
                                                      "shp"), 5, polyline3ds);

    }

    /**
     * Layer "7101" gets contours whose elevation, truncated to int, is a multiple of interval, and
     * "7102" gets the rest. With interval 5: 15.0 and 15.5 go to 7101, 16.0 to 7102, -5.0 to 7101
     * and -3.0 to 7102, since Java's % keeps the sign.
     */
    private void saveContourDxf(String strFileNameDxf, int interval, Polyline3d[] polyline3ds) {
        File fileSaveDxf = new File(strFileNameDxf);

        // Starts empty; updateDataRect sets the extent after all polylines are added.
        Rect3d rect3dAll = new Rect3d();

        // DXFDataの作成
        DXFData dxfData = new DXFData(rect3dAll, fileSaveDxf.getName(),
                                      fileSaveDxf.getAbsolutePath());
        dxfData.addLayer("7101", 4, 0);
        dxfData.addLayer("7102", 3, 0);

        for (int i = 0; i < polyline3ds.length; i++) {
            if (((int) polyline3ds[i].getFirstZ()) % interval == 0) {
                dxfData.addPolyline(polyline3ds[i], "7101");
            }
            else {
                dxfData.addPolyline(polyline3ds[i], "7102");
            }
        }

        // DXFDataの処理を終える
        dxfData.updateDataRect();

        // 保存
        ArrayList vectorDxfGroup[][] = null;

        LandReport landReport = appMediator.getLandReport();
        if (dxfData.writeToFile(strFileNameDxf, vectorDxfGroup, false, landReport)) {
            landReport.report(Reportable.REPORT, strFileNameDxf + " 保存しました");
        }
    }

    /**
     * The DBF has two numeric fields: ELEV, 10 wide with 2 decimals, holding the contour's first
     * z; and KIND, 1 wide, set to 1 for multiples of interval and 2 otherwise. KIND uses the same
     * truncation rule as the DXF layers.
     */
    private void saveContourShp(String strFileNameShp, int interval, Polyline3d[] polyline3ds) {

        LandReport landReport = appMediator.getLandReport();

        File fileShp = new File(strFileNameShp);

        // DBFデータを作成する
        String[] fieldName = new String[2];
        char[] fieldType = new char[2];
        int[] fieldLength = new int[2];
        int[] fieldDec = new int[2];
        int[] attributInt = null;
        int[] attributIntValue = null;

        fieldName[0] = "ELEV";
        fieldType[0] = 'N';
        fieldLength[0] = 10;
        fieldDec[0] = 2;

        fieldName[1] = "KIND";
        fieldType[1] = 'N';
        fieldLength[1] = 1;
        fieldDec[1] = 0;

        SHPData shpData = new SHPData(3, fileShp.getName(),
        fileShp.getAbsolutePath(), fieldName,
        fieldType, fieldLength, fieldDec, attributInt,
        attributIntValue, landReport);
        shpData.setEditable();

        for (int i = 0; i < polyline3ds.length; i++) {
            SHPRecord shpRecordEach = shpData.createNewRecord();
            shpRecordEach.setAttributeDouble(0, polyline3ds[i].getFirstZ());
            if (((int) polyline3ds[i].getFirstZ()) % interval == 0) {
                shpRecordEach.setAttributeInt(1, 1);
            }
            else {
                shpRecordEach.setAttributeInt(1, 2);
            }
            shpRecordEach.addElement(new SHPPolyline(polyline3ds[i], true, false, shpRecordEach));
            shpData.addRecord(shpRecordEach);
        }
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData,
                                  0,
                                  -1,
                                  false, landReport, false);

        // Reports the file name and the number of records built.
        landReport.report(Reportable.REPORT,
                          shpData.getFullName() + "を保存しました" +
                          " レコード数=" + shpData.getRecordSize());

    }

    // Tinのデータの読み込み
    private TriPointTile readTinTxt(File fileSaveTinTxt) {

        LandReport landReport = appMediator.getLandReport();

        TINTxtReader tinTxtReader = new TINTxtReader();
        if (!tinTxtReader.readTxtFile(fileSaveTinTxt.getAbsolutePath(),
                                      true, landReport)) {
            Chk.wrt("LaserBatchSheetAction::readTinTxt fail " +
            fileSaveTinTxt.getAbsolutePath());
            return null;
        }
        if (tinTxtReader.getCount() <= 0) {
            Chk.wrt("LaserBatchSheetAction::readTinTxt empty " +
            fileSaveTinTxt.getAbsolutePath());
            return null;
        }
        return tinTxtReader.createTriPointTile();
    }

    /**
     * Called by ContourCreator while createContour runs, which is the only time arrayListContour
     * is non-null. Keeps only polylines with at least two vertices and ignores obj.
     */
    public void addPolyline(Polyline3d polyline3d, Object obj) {
        if (polyline3d.size() >= 2) {
            arrayListContour.add(polyline3d);
        }
    }

}
