/*
 * Converts groups of shapefiles in a chosen folder into UTF-8 NTS text files, one output per base
 * name. actionPerformed asks for confirmation when no license is set, then shows a reusable dialog
 * for folders and coordinate options. On success it starts a worker thread that runs process0,
 * then process1, then process2; process2 picks each file whose name contains "-21-polyline.shp"
 * and hands it to process3. process3 finds the matching "-55-point.shp" and "-55-polygon.shp"
 * files and writes polylines first, then points and polygons. Each record becomes one
 * comma-separated line in which converted coordinates replace fixed columns, and each intermediate
 * vertex gets its own HK line. Progress and cancellation pass through the inherited measure
 * fields, which a MonitorMulti started in process0 watches.
 */
package ixdefen.main.nts;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * Holds the mediator and a dialog that is built once and reused. Its options are read on the
 * worker thread while records are written.
 */
public class NTSFromShp0Action extends MeasurableAction {
    public static final String MENU_NAME = "SHPからNTSへ変換(道路中心線)";
    private static final String ENCODING_UTF8 = "UTF8";
    /**
     * Number of fixed columns written for each polyline record, indices 0 to 29, before any extra
     * columns.
     */
    private static final int MIN_LENGTH_POLYLINE = 30;
    private static final int MAX_LENGTH_POLYLINE = 38;
    /**
     * Number of fixed columns for a polygon record, indices 0 to 21. It is larger than
     * COLUMN_TERM_Y, so polygon lines carry both start and end coordinates.
     */
    private static final int MIN_LENGTH_POLYGON = 22;
    /**
     * Number of fixed columns for a point record, indices 0 to 17. Extra columns start at index
     * 18.
     */
    private static final int MIN_LENGTH_POINT = 18;
    /**
     * Class codes for NTS lines; HK starts each intermediate-vertex line.
     */
    private static final String CLASS_DA = "DA";
    private static final String CLASS_HK = "HK";
    private static final String CLASS_LA = "LA";
    private static final String CLASS_NA = "NA";
    private static final String CLASS_PD = "PD";
    private static final String CLASS_PT = "PT";
    /**
     * A point's converted X and Y replace the DBF values in columns 13 and 14, so those attribute
     * values are never printed.
     */
    private static final int COLUMN_POINT_X = 13; // Ｘ座標
    private static final int COLUMN_POINT_Y = 14; // Ｙ座標
    /**
     * Polyline and polygon lines put the first vertex in columns 13/14 and the last vertex in
     * columns 17/18 in place of the DBF values there.
     */
    private static final int COLUMN_INIT_X = 13; // 始点Ｘ座標
    private static final int COLUMN_INIT_Y = 14; // 始点Ｙ座標
    private static final int COLUMN_TERM_X = 17; // 終点Ｘ座標
    private static final int COLUMN_TERM_Y = 18; // 終点Ｙ座標
    private static final int COLUMN_MID_X = 1; // 中間点Ｘ座標
    private static final int COLUMN_MID_Y = 2; // 中間点Ｙ座標
    /**
     * Source of the frame, report panel, status bar and dialogs used throughout the conversion.
     */
    private AppMediator appMediator;
    /**
     * Null until the first action. It is then kept so later runs reuse the same window.
     */
    private NTSFromShp0Dialog ntsFromShp0Dialog;
    //
    // コンストラクタ
    //
    public NTSFromShp0Action(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }
    //
    // ActionListener
    //
    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs first, before any early return, so the inherited measure state is prepared for this
        // run.
        measureInitialize();
        boolean partialSave = false;
        // Declining the confirmation ends the action before the dialog appears. Accepting sets
        // partialSave, which is then passed down to the worker.
        if(!AppOpt.isLicenseOK()) {
            if(!appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return;
            }
            partialSave = true; // 一部保存する
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, initializes, packs and centres the dialog on the frame. Later
        // calls only reinitialize it and keep its size and position.
        if(ntsFromShp0Dialog == null) {
            ntsFromShp0Dialog =  new NTSFromShp0Dialog(MENU_NAME, appMediator);
            ntsFromShp0Dialog.initialize();
            ntsFromShp0Dialog.pack();
            ntsFromShp0Dialog.setLocationToCenter(landFrame);
        } else {
            ntsFromShp0Dialog.initialize();
        }
        ntsFromShp0Dialog.show();
        // isOK is read after show returns; anything other than OK ends the action without starting
        // a thread.
        if(!ntsFromShp0Dialog.isOK()) {
            return;
        }
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);
        // The conversion runs on its own thread, so actionPerformed returns at once and the frame
        // stays usable.
        spawn(partialSave);
    }
    //
    // spawn thread
    //
    private void spawn(final boolean partialSave) {
        Runnable runnable = new Runnable() {
            public void run() {
                process0(partialSave); // separate thread
            }
        };
         new Thread(runnable).start();
    }
    /**
     * Shows a wait cursor, starts the progress monitor and runs process1. The finally block
     * restores the cursor and sets measureProcessDone on normal exit, after an OutOfMemoryError,
     * and on any other throwable.
     */
    private void process0(boolean partialSave) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // モニター
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            process1(partialSave);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            // Requests collection of the partly built data before the warning is reported and the
            // dialog is shown.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(
                    Reportable.WARNING,
                    "メモリ不足のためSHPからNTSへ変換(道路中心線)が実行できませんでした");
            landReport.report(
                    Reportable.SEPARATOR,
                    null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            landFrame.setCursor(oldCursor);
            measureProcessDone = true;
        }
    }
    /**
     * Brackets process2 with start and end report lines, a timing report and a memory summary. It
     * then redraws and scrolls the report to its last row.
     */
    private void process1(boolean partialSave) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(
                Reportable.REPORT,
                "SHPからNTSへ変換(道路中心線)開始...");
        appMediator.messageToStatusbar("SHPからNTSへ変換(道路中心線)開始...");
        process2(new CheckInfo(1000), partialSave);
        // Cancellation only adds a report line; the redraw and final reports still run.
        if(measureCanceled) {
            landReport.report(
                    Reportable.REPORT,
                    "処理を途中でキャンセルしました");
        }
        appMediator.updateDraw();
        appMediator.draw2D();
        performance.report(landReport);
        landReport.report(Reportable.REPORT, "SHPからNTSへ変換(道路中心線)終了");
        landReport.report(
                Reportable.SEPARATOR,
                performance.getMemoryInformation(true));
        appMediator.messageToStatusbar("SHPからNTSへ変換(道路中心線)終了");
        appMediator.showReportLastRow();
    }
    // InputSHPのフォルダを探索
    private void process2(CheckInfo checkInfo, boolean partialSave) {
        LandReport landReport = appMediator.getLandReport();
        File inputFolder = new File(ntsFromShp0Dialog.getInputShp());
        if(!inputFolder.exists()) {
            landReport.report(
                    Reportable.WARNING,
                    "フォルダ「" + inputFolder.getAbsolutePath() + "]がありません");
            return;
        }
        File childFiles[] = inputFolder.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read. An empty
        // directory gives an empty array and ends at the no-match warning below.
        if(childFiles == null) {
            landReport.report(
                    Reportable.WARNING,
                    "フォルダ「" + inputFolder.getAbsolutePath() + "]にファイルがありません");
            return;
        }
        ArrayList<File> inputFiles1 = new ArrayList<File>(childFiles.length);
        for(int jj = 0; jj < childFiles.length; jj++) {
            String fileName = childFiles[jj].getName();
            // 「-21-polyline.shp」を含むファイルを探して
            if(fileName.indexOf("-21-polyline.shp") > 0) {
                inputFiles1.add(childFiles[jj]);
            }
        }
        if(inputFiles1.isEmpty()) {
            landReport.report(
                    Reportable.WARNING,
                    "フォルダ「" + inputFolder.getAbsolutePath() +
                    "]に「-21-polyline.shp」で終わるファイルがありません");
            return;
        }
        File outputFolder = new File(ntsFromShp0Dialog.getOutputNts());
        if(!outputFolder.exists()) {
            landReport.report(
                    Reportable.WARNING,
                    "NTSファイル保存フォルダ" + outputFolder.getAbsolutePath() + "がありません");
            return;
        }
        // 処理経過を示す
        int fileCount1 = inputFiles1.size();
        // The total is the number of matching files. Cancellation is checked before each file, so
        // it takes effect between files, not inside one.
        measureCountAll = fileCount1;
        for(int jj = 0; jj < fileCount1; jj++) {
            if(measureCanceled) {
                break;
            }
            File inputFile1 = inputFiles1.get(jj);
            measureCountCurrent = jj;
            measureString0 = measureCountCurrent + " / " + (jj + 1) + " " +
                    inputFile1.getName();
            process3(inputFile1, outputFolder);
        }
    }
    /**
     * Derives the base name from the text before the last "-21-polyline.shp". For example,
     * "road-21-polyline.shp" gives "road", whose siblings are "road-55-point.shp" and
     * "road-55-polygon.shp" and whose output is "road.nts" in the output folder.
     */
    private void process3(File inputFile1, File outputFolder) {
        LandReport landReport = appMediator.getLandReport();
        // 21-polyline
        String fileName1 = inputFile1.getName();
        int index1 = fileName1.lastIndexOf("-21-polyline.shp");
        // Names from process2 always contain the marker, so this branch only logs and returns if
        // called with another file.
        if(index1 < 0) {
            ErrorLog.println("NTSFromShp0Action::process3 fileName1=[" + fileName1 + "]");
            return;
        }
        String outputName = fileName1.substring(0, index1);
        // 55-point
        File inputFile2 = new File(inputFile1.getParent(), outputName + "-55-point.shp");
        // 55-polygon
        File inputFile3 = new File(inputFile1.getParent(), outputName + "-55-polygon.shp");
        // Both siblings are checked before returning, so each missing one gets its own warning,
        // and no NTS file is created for this base name.
        boolean isOK = true;
        if(!inputFile2.exists()) {
            landReport.report(
                    Reportable.WARNING,
                    "「" + inputFile1.getName() + "」に対応する「" +
                    inputFile2.getName() + "」がありません");
            isOK = false;
        }
        if(!inputFile3.exists()) {
            landReport.report(
                    Reportable.WARNING,
                    "「" + inputFile1.getName() + "」に対応する「" +
                    inputFile3.getName() + "」がありません");
            isOK = false;
        }
        if(!isOK) {
            return;
        }
        // FileOutputStream replaces any existing file of the same name in the output folder.
        File outputFile = new File(outputFolder, outputName + ".nts");
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            OutputStreamWriter osw = new OutputStreamWriter(
                    fos, ENCODING_UTF8);
            PrintWriter pw = new PrintWriter(osw);
            // Polyline lines are written before any point or polygon lines.
            if(inputFile1.exists()) {
                processPolyline0(inputFile1, pw);
            }
            // Both sibling files were checked earlier, so this branch is normally taken. The else
            // branch runs only if a file disappeared in between.
            if(inputFile2.exists() && inputFile3.exists()) {
                // processTile returns false only before it prints anything, so the fallback does
                // not duplicate lines. The fallback writes all points and then all polygons
                // instead of alternating them.
                if(processTile(inputFile2, inputFile3, pw)) {
                    ;
                } else { // 失敗
                    if(inputFile2.exists()) {
                        processPoint0(inputFile2, pw);
                    }
                    if(inputFile3.exists()) {
                        processPolygon0(inputFile3, pw);
                    }
                }
            } else {
                if(inputFile2.exists()) {
                    processPoint0(inputFile2, pw);
                }
                if(inputFile3.exists()) {
                    processPolygon0(inputFile3, pw);
                }
            }
            // Closing the PrintWriter flushes and closes the OutputStreamWriter and the file
            // stream underneath it. The success report follows.
            pw.close();
            landReport.report(Reportable.GOODNEWS, outputFile.getAbsolutePath() + "を保存しました");
        } catch(FileNotFoundException fnfe) {
            landReport.report(
                    Reportable.WARNING,
                    "ファイル" + outputFile.getAbsolutePath() +
                    "を開くことができません");
            return;
        } catch(IOException ioe) {
            landReport.report(
                    Reportable.WARNING,
                    "ファイル" + outputFile.getAbsolutePath() +
                    "の書き出しで何らかの問題が発生しました");
            return;
        }
    }
    /**
     * Reads the point shapefile, rejects other shape types, and works out how far extra columns
     * may go. It then writes one line per alive record through processPoint1.
     */
    private void processPoint0(File inputFile, PrintWriter pw) {
        LandReport landReport = appMediator.getLandReport();
        // SHPファイルを読む
        SHPData shpData = SHPReadAction.readShpFile(inputFile, false, appMediator);
        if(shpData == null) {
            return;
        }
        if(!shpData.isPoint()) {
            landReport.report(
                    Reportable.WARNING,
                    inputFile.getName() + "はポイントのシェープファイルではありません");
            return;
        }
        SHPRecord records[] = shpData.getRecordArrayAlive();
        if(records == null) {
            return;
        }
        String[] names = shpData.getDbfData().getFieldNames();
        // The extra-column limit starts at 17 and grows to each field index from 18 onward,
        // stopping before the first field name that starts with '+'. For example, 21 fields with
        // field 20 named "+x" give 19; 21 fields without '+' give 20.
        int rightColumn = 17;
        for(int ii = 18; ii < names.length; ii++) {
            char ch = names[ii].charAt(0);
            if(ch == '+') {
                break;
            }
            rightColumn = ii;
        }
        boolean transNone = ntsFromShp0Dialog.isTransNone();
        boolean transBL = ntsFromShp0Dialog.isTransBL();
        boolean transXY = ntsFromShp0Dialog.isTransXY();
        int coordN = ntsFromShp0Dialog.getCoordNumber();
        // 1ポイントずつ
        int recordCount = records.length;
        for(int jj = 0; jj < recordCount; jj++) {
            processPoint1(records[jj], rightColumn, pw);
        }
    }
    /**
     * Converts the first alive element of the record and writes one line. A missing element or a
     * failed conversion is logged, and no line is printed for that record.
     */
    private void processPoint1(
            SHPRecord record,
            int rightColumn,
            PrintWriter pw) {
        LandReport landReport = appMediator.getLandReport();
        boolean transNone = ntsFromShp0Dialog.isTransNone();
        boolean transBL = ntsFromShp0Dialog.isTransBL();
        boolean transXY = ntsFromShp0Dialog.isTransXY();
        int coordN = ntsFromShp0Dialog.getCoordNumber();
        // 始点
        SHPPoint shpPoint = (SHPPoint)record.getFirstAliveElem();
        if(shpPoint == null) {
            ErrorLog.println("NTSFromShp0Action::processPoint1 null shpPoint");
            return;
        }
        String coords[] = NTSUtil.getCoorinateString(
                shpPoint.getCoordX(),
                shpPoint.getCoordY(),
                transNone,
                transBL,
                transXY,
                coordN);
        if(coords != null) {
            ;
        } else {
            ErrorLog.println("NTSFromShp0Action::processPoint1 null coord");
            return;
        }
        // 属性
        String s = null;
        // A comma is printed before every column but the first, even for null values. The fixed
        // part therefore always has exactly MIN_LENGTH_POINT columns, which is 17 commas.
        for(int mm = 0; mm < MIN_LENGTH_POINT; mm++) {
            // Only the two coordinate columns come from the conversion; every other fixed column
            // is the record's attribute string.
            if(mm == COLUMN_POINT_X) {
                s = coords[0];
            } else if(mm == COLUMN_POINT_Y) {
                s = coords[1];
            } else {
                s = record.getAttributeString(mm);
            }
            if(mm > 0) {
                pw.print(',');
            }
            // A null value leaves its column empty between commas, so column positions stay fixed.
            if(s == null || s.length() < 0) {
                continue;
            }
            pw.print(s);
        }
        // 追加属性
        int localRightColumn = MIN_LENGTH_POINT - 1;
        for(int mm = rightColumn; mm >= MIN_LENGTH_POINT; mm--) {
            s = record.getAttributeString(mm);
            if(s != null && s.length() > 0) {
                localRightColumn = mm;
                break;
            }
        }
        for(int mm = MIN_LENGTH_POINT; mm <= localRightColumn; mm++) {
            s = record.getAttributeString(mm);
            if(s != null && s.length() > 0) {
                pw.print("," + s);
            } else {
                pw.print(',');
            }
        }
        pw.println();
    }
    /**
     * Writes one main line per polyline record, with the first and last vertices placed in the
     * fixed columns. Each vertex in between follows as its own HK line; for example, 5 vertices
     * give one main line and three HK lines for vertices 1 to 3.
     */
    private void processPolyline0(File inputFile, PrintWriter pw) {
        LandReport landReport = appMediator.getLandReport();
        // SHPファイルを読む
        SHPData shpData = SHPReadAction.readShpFile(inputFile, false, appMediator);
        if(shpData == null) {
            return;
        }
        if(!shpData.isPolyline()) {
            landReport.report(
                    Reportable.WARNING,
                    inputFile.getName() + "はポリラインのシェープファイルではありません");
            return;
        }
        SHPRecord records[] = shpData.getRecordArrayAlive();
        if(records == null) {
            return;
        }
        String[] names = shpData.getDbfData().getFieldNames();
        int rightColumn = 17;
        for(int ii = 18; ii < names.length; ii++) {
            char ch = names[ii].charAt(0);
            if(ch == '+') {
                break;
            }
            rightColumn = ii;
        }
        boolean transNone = ntsFromShp0Dialog.isTransNone();
        boolean transBL = ntsFromShp0Dialog.isTransBL();
        boolean transXY = ntsFromShp0Dialog.isTransXY();
        int coordN = ntsFromShp0Dialog.getCoordNumber();
        // 1ポリラインずつ
        int recordCount = records.length;
        for(int j = 0; j < recordCount; j++) {
            SHPPolyline shpPolyline = (SHPPolyline)records[j].getFirstAliveElem();
            if(shpPolyline == null) {
                ErrorLog.println("NTSFromShp0Action::processPolyline0 null shpPolyline");
                continue;
            }
            int vertexCount = shpPolyline.getCount();
            // A polyline needs a start and an end vertex; records with fewer than 2 are reported
            // with their 1-based index and skipped.
            if(vertexCount < 2) {
                landReport.report(
                        Reportable.WARNING,
                        inputFile.getName() + "の" + (j + 1) + "番目のレコードの" +
                        "ポリラインの頂点数が" + vertexCount + "です");
                continue;
            }
            double vertexX[] = shpPolyline.getX();
            double vertexY[] = shpPolyline.getY();
            String orgCoords[] = NTSUtil.getCoorinateString(
                    vertexX[0],
                    vertexY[0],
                    transNone,
                    transBL,
                    transXY,
                    coordN);
            String termCoords[] = NTSUtil.getCoorinateString(
                    vertexX[vertexCount - 1],
                    vertexY[vertexCount - 1],
                    transNone,
                    transBL,
                    transXY,
                    coordN);
            // If either end fails to convert, the whole record, including its intermediate
            // vertices, is left out.
            if(orgCoords != null && termCoords != null) {
                ;
            } else {
                ErrorLog.println("NTSFromShp0Action::processPolyline0 null coord");
                continue;
            }
            // 属性
            String s = null;
            for(int mm = 0; mm < MIN_LENGTH_POLYLINE; mm++) {
                if(mm == COLUMN_INIT_X) {
                    s = orgCoords[0];
                } else if(mm == COLUMN_INIT_Y) {
                    s = orgCoords[1];
                } else if(mm == COLUMN_TERM_X) {
                    s = termCoords[0];
                } else if(mm == COLUMN_TERM_Y) {
                    s = termCoords[1];
                } else {
                    s = records[j].getAttributeString(mm);
                }
                if(mm > 0) {
                    pw.print(',');
                }
                if(s == null || s.length() < 0) {
                    continue;
                }
                pw.print(s);
            }
            // 追加属性
            int localRightColumn = MIN_LENGTH_POLYLINE - 1;
            // The search runs from column 37 down to 22. Because the next loop starts at 30, a hit
            // below 30 adds no columns; with no hit the limit stays 29, and nothing is added
            // either.
            for(int mm = 37   ; mm >= MIN_LENGTH_POLYGON; mm--) {
                s = records[j].getAttributeString(mm);
                if(s != null && s.length() > 0) {
                    localRightColumn = mm;
                    break;
                }
            }
            for(int mm = MIN_LENGTH_POLYLINE; mm <= localRightColumn; mm++) {
                s = records[j].getAttributeString(mm);
                if(s != null && s.length() > 0) {
                    pw.print("," + s);
                } else {
                    pw.print(',');
                }
            }
            pw.println();
            // 中間点
            for(int jj = 1; jj < vertexCount - 1; jj++) {
                String coords[] = NTSUtil.getCoorinateString(
                        vertexX[jj],
                        vertexY[jj],
                        transNone,
                        transBL,
                        transXY,
                        coordN);
                if(coords != null) {
                    // Intermediate lines carry only the class code and the two coordinates. A
                    // vertex that fails to convert is logged and left out, and the others are
                    // still printed.
                    pw.println(CLASS_HK + "," + coords[0] + "," + coords[1]);
                } else {
                    ErrorLog.println(
                            "NTSFromShp0Action::processPolyline0 null mid coord jj=" + jj);
                    continue;
                }
            } // jj
        } // j
    }
    /**
     * Reads the polygon shapefile, rejects other shape types, and writes one main line plus HK
     * lines per alive record through processPolygon1.
     */
    private void processPolygon0(File inputFile, PrintWriter pw) {
        LandReport landReport = appMediator.getLandReport();
        // SHPファイルを読む
        SHPData shpData = SHPReadAction.readShpFile(inputFile, false, appMediator);
        if(shpData == null) {
            return;
        }
        if(!shpData.isPolygon()) {
            landReport.report(
                    Reportable.WARNING,
                    inputFile.getName() + "はポリゴンのシェープファイルではありません");
            return;
        }
        SHPRecord records[] = shpData.getRecordArrayAlive();
        if(records == null) {
            return;
        }
        String[] names = shpData.getDbfData().getFieldNames();
        // The default 21 is used only when the DBF has 18 or fewer fields. Otherwise the loop
        // replaces it with the last index before a '+' name; for example, 25 fields without '+'
        // give 24.
        int rightColumn = MIN_LENGTH_POLYGON - 1;
        for(int ii = 18; ii < names.length; ii++) {
            char ch = names[ii].charAt(0);
            if(ch == '+') {
                break;
            }
            rightColumn = ii;
        }
        boolean transNone = ntsFromShp0Dialog.isTransNone();
        boolean transBL = ntsFromShp0Dialog.isTransBL();
        boolean transXY = ntsFromShp0Dialog.isTransXY();
        int coordN = ntsFromShp0Dialog.getCoordNumber();
        // 1ポリゴンずつ
        int polygonCount = records.length;
        for(int j = 0; j < polygonCount; j++) {
            processPolygon1(records[j], j, rightColumn, pw);
        }
    }
    /**
     * Writes a polygon record the same way as a polyline, but with 22 fixed columns. shapeIndex is
     * used only to give a 1-based record number in the warning.
     */
    private void processPolygon1(
            SHPRecord record,
            int shapeIndex,
            int rightColumn,
            PrintWriter pw) {
        LandReport landReport = appMediator.getLandReport();
        boolean transNone = ntsFromShp0Dialog.isTransNone();
        boolean transBL = ntsFromShp0Dialog.isTransBL();
        boolean transXY = ntsFromShp0Dialog.isTransXY();
        int coordN = ntsFromShp0Dialog.getCoordNumber();
        // ポリゴンのポリライン
        SHPPolyline shpPolyline = (SHPPolyline)record.getFirstAliveElem();
        if(shpPolyline == null) {
            ErrorLog.println("NTSFromShp0Action::processPolygon1 null shpPolyline");
            return;
        }
        int nodeCount = shpPolyline.getCount();
        // At least 4 vertices are required. That is the smallest closed ring: three corners plus
        // the closing point that repeats the first.
        if(nodeCount < 4) {
            landReport.report(
                    Reportable.WARNING,
                    record.getFileName() + "の" + (shapeIndex + 1) +
                    "番目のレコードのポリラインの頂点数が" +
                    nodeCount + "です");
            return;
        }
        // 始点と終点
        double vertexX[] = shpPolyline.getX();
        double vertexY[] = shpPolyline.getY();
        String orgCoords[] = NTSUtil.getCoorinateString(
                vertexX[0],
                vertexY[0],
                transNone,
                transBL,
                transXY,
                coordN);
        String termCoords[] = NTSUtil.getCoorinateString(
                vertexX[nodeCount - 1],
                vertexY[nodeCount - 1],
                transNone,
                transBL,
                transXY,
                coordN);
        if(orgCoords != null && termCoords != null) {
            ;
        } else {
            ErrorLog.println("NTSFromShp0Action::processPolygon1 null coord");
            return;
        }
        // 属性
        String s = null;
        for(int mm = 0; mm < MIN_LENGTH_POLYGON; mm++) {
            if(mm == COLUMN_INIT_X) {
                s = orgCoords[0];
            } else if(mm == COLUMN_INIT_Y) {
                s = orgCoords[1];
            } else if(mm == COLUMN_TERM_X) {
                s = termCoords[0];
            } else if(mm == COLUMN_TERM_Y) {
                s = termCoords[1];
            } else {
                s = record.getAttributeString(mm);
            }
            if(mm > 0) {
                pw.print(',');
            }
            if(s == null || s.length() < 0) {
                continue;
            }
            pw.print(s);
        }
        // 追加属性
        int localRightColumn = MIN_LENGTH_POLYGON - 1;
        // As with points, extra columns run from 22 up to the rightmost non-empty value at or
        // below rightColumn. A rightColumn below 22 adds nothing.
        for(int mm = rightColumn; mm >= MIN_LENGTH_POLYGON; mm--) {
            s = record.getAttributeString(mm);
            if(s != null && s.length() > 0) {
                localRightColumn = mm;
                break;
            }
        }
        for(int mm = MIN_LENGTH_POLYGON; mm <= localRightColumn; mm++) {
            s = record.getAttributeString(mm);
            if(s != null && s.length() > 0) {
                pw.print("," + s);
            } else {
                pw.print(',');
            }
        }
        pw.println();
        // 中間点
        for(int jj = 1; jj < nodeCount - 1; jj++) {
            String coords[] = NTSUtil.getCoorinateString(
                    vertexX[jj],
                    vertexY[jj],
                    transNone,
                    transBL,
                    transXY,
                    coordN);
            if(coords != null) {
                pw.println(CLASS_HK + "," + coords[0] + "," + coords[1]);
            } else {
                ErrorLog.println(
                        "NTSFromShp0Action::processPolygon1 null mid coord jj=" + jj);
                continue;
            }
        }
        // 終点の座標は出力しない
    }
    /**
     * Writes point and polygon records alternately, pairing index i in one file with index i in
     * the other. It returns false, before printing anything, if either file is unreadable, has the
     * wrong shape type, has no alive records, or has a different record count; process3 then falls
     * back to writing each file separately.
     */
    private boolean processTile(
            File inputFile2,
            File inputFile3,
            PrintWriter pw) {
        LandReport landReport = appMediator.getLandReport();
        SHPData shpData2 = SHPReadAction.readShpFile(inputFile2, false, appMediator);
        if(shpData2 == null) {
            return false;
        }
        SHPData shpData3 = SHPReadAction.readShpFile(inputFile3, false, appMediator);
        if(shpData3 == null) {
            return false;
        }
        if(!shpData2.isPoint()) {
            landReport.report(
                    Reportable.WARNING,
                    inputFile2.getName() + "はポイントのシェープファイルではありません");
            return false;
        }
        if(!shpData3.isPolygon()) {
            landReport.report(
                    Reportable.WARNING,
                    inputFile3.getName() + "はポリゴンのシェープファイルではありません");
            return false;
        }
        SHPRecord records2[] = shpData2.getRecordArrayAlive();
        if(records2 == null) {
            return false;
        }
        SHPRecord records3[] = shpData3.getRecordArrayAlive();
        if(records3 == null) {
            return false;
        }
        int recordCount2 = records2.length;
        int recordCount3 = records3.length;
        // Pairing by index only makes sense when both files have the same number of alive records;
        // for example, 12 points against 11 polygons is rejected.
        if(recordCount2 != recordCount3) {
            landReport.report(
                    Reportable.WARNING,
                    inputFile2.getName() + "と" + inputFile3.getName() + "の" +
                    "レコード数が" + recordCount2 + "と" + recordCount3 + "で異なります");
            return false;
        }
        String[] names = shpData2.getDbfData().getFieldNames();
        // Each file gets its own extra-column limit, found with the same '+' rule as
        // processPoint0.
        int rightColumn2 = 17;
        for(int ii = 18; ii < names.length; ii++) {
            char ch = names[ii].charAt(0);
            if(ch == '+') {
                break;
            }
            rightColumn2 = ii;
        }
        int rightColumn3 = 17;
        names = shpData3.getDbfData().getFieldNames();
        for(int ii = 18; ii < names.length; ii++) {
            char ch = names[ii].charAt(0);
            if(ch == '+') {
                break;
            }
            rightColumn3 = ii;
        }
        // レコード数が正しく、インデクスが対応しているという条件で、
        // クロスして出力する
        for(int ii = 0; ii < records2.length; ii++) {
            processPoint1(records2[ii], rightColumn2, pw);
            processPolygon1(records3[ii], ii, rightColumn3, pw);
        }
        return true;
    }
    /**
     * Sort key for a record. polygon is set when the 区分コード attribute equals "NA", ignoring case.
     * drawOrder comes from 描画順, and graphicCode from 図式コード.
     */
    private class DataSet implements Comparable {
        SHPRecord shpRecord;
        int drawOrder;
        boolean polygon;
        int graphicCode;
        DataSet(SHPRecord shpRecord) {
            this.shpRecord = shpRecord;
            String attribute = shpRecord.getAttributeString("区分コード");
            // attribute="NA"はポリゴン
            if(attribute != null && attribute.compareToIgnoreCase("NA") == 0) {
                polygon = true;
            } else {
                polygon = false; // ポリライン、またはポイント
            }
            // 描画順
            drawOrder = shpRecord.getAttributeInt("描画順");
            graphicCode = shpRecord.getAttributeInt("図式コード");
            // Graphic code 1601 is replaced using 属性01: a two-digit value is multiplied by 100
            // (for example, 16 becomes 1600), and a four-digit value is used as is. Any other
            // value is logged, and 1601 is kept.
            if(graphicCode == 1601) {
                int attribute01 = shpRecord.getAttributeInt("属性01");
                if(10 <= attribute01 && attribute01 <= 99) { // 2ケタ図式コード
                    graphicCode = attribute01 * 100;
                } else if(1000 <= attribute01 && attribute01 <= 9999) {
                    graphicCode = attribute01; // 4ケタ図式コード
                } else {
                    Chk.wrt("NTSFromShp0Action::DataSet::DataSet attribute01=" +
                            attribute01);
                }
            }
        }
        /**
         * Orders records with graphic code 1501 first, then by ascending draw order, then polygons
         * before other records, then by ascending graphic code. For example, two records with draw
         * order 2 put the polygon before the polyline.
         */
        public int compareTo(Object obj) {
            DataSet other = (DataSet)obj;
            // 1. 最初は1501
            if(graphicCode == 1501) {
                return -1; // 先頭へ
            }
            if(other.graphicCode == 1501) {
                return 1;
            }
            // 2. 次は描画順
            if(drawOrder < other.drawOrder) {
                return -1;
            }
            if(drawOrder > other.drawOrder) {
                return 1;
            }
            // 3. 次は、ポリゴンを先に
            if(polygon && !other.polygon) {
                return -1; // otherのほうを後に出す
            }
            if(!polygon && other.polygon) {
                return 1;
            }
            // 4. その次は、図式コード
            if(graphicCode < other.graphicCode) {
                return -1;
            }
            if(graphicCode > other.graphicCode) {
                return 1;
            }
            return 0;
        }
    }
}
