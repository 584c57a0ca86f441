/*
 * Turns a folder of elevation point files into editable polygon shapefiles: one output file per
 * input file, with each point becoming a square patch that carries its elevation. actionPerformed
 * shows a modal dialog, checks the input and output folders, then starts a background thread. On
 * that thread, process0 adds a wait cursor, progress monitor and start/end reporting around
 * process1, which walks the files. process2 parses one file into points, choosing the column
 * layout from the extension and the dialog's text option, and process3 builds and writes the
 * shapefile. The worker reads the dialog's settings after it has closed, and the inherited measure
 * fields feed progress and cancellation to the monitor.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 *<p> Title: LaserPoint2RectShpAction </p>
 *
 *<p> Description:
 *    ポイントからポリゴン（シェープ）の作成アクション
 *     編集可能な専用のshpファイルを作成する
 *     <li> asc、csv txtの一部の形式が読み込み可能
 * </p>
 *
 */
public class LaserPoint2RectShpAction extends MeasurableAction {

    /**
     * Serves as the action label, the dialog title and the prefix of report messages.
     */
    private static final String MENU_NAME = "ポイントからポリゴンのシェープ作成";
    /**
     * Name of the single numeric attribute field in every output record, holding the point's
     * elevation.
     */
    private static final String FIELD_NAME = "ALTI";
    /**
     * Points whose z is at or below this value are dropped as undefined; the same value is also
     * the z of every square vertex written to the shapefile.
     */
    private static final double UNDEF_ELEVATION = -999.0;

    /**
     * Supplies the frame, the report panel, warning dialogs and the check-info sinks used
     * throughout the run.
     */
    private AppMediator appMediator;

    /**
     * Created on first use and kept, so the worker thread can still read its settings after the
     * dialog closes.
     */
    private LaserPoint2RectShpDialog laserPoint2RectShpDialog;

    private Rect2d rect2dWork = new Rect2d();

    private long pointName;

    private int countCloud;


/** Constructor */
    public LaserPoint2RectShpAction(AppMediator appMediator) {
        super(MENU_NAME + "...");

        this.appMediator = appMediator;
    }



/** イベント */
    public void actionPerformed(ActionEvent e) {

        // Resets the inherited progress and cancel state before a new run.
        super.measureInitialize(); //for Measure

        LandFrame landFrame = appMediator.getLandFrame();
        //show dialog
        if (laserPoint2RectShpDialog == null) {
            // The first call builds, sizes and centres the dialog; later calls only re-initialize
            // the existing one.
            laserPoint2RectShpDialog  = new LaserPoint2RectShpDialog(MENU_NAME, appMediator);
            laserPoint2RectShpDialog.initialize();
            laserPoint2RectShpDialog.pack();

            //set location
            laserPoint2RectShpDialog.setLocationToCenter(landFrame);
        }
        else {
            laserPoint2RectShpDialog.initialize();
        }

        // The modal show blocks until the dialog closes, so isOK reflects the user's choice.
        laserPoint2RectShpDialog.show(); //モーダル
        if (laserPoint2RectShpDialog.isOK() == false) {
            return;
        }

        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

////check
        //in path
        String pathIn = laserPoint2RectShpDialog.getOpenTxtFolder();
        // A null or empty path is rejected before any File is made from it.
        if (pathIn == null || pathIn.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }

        File fileIn = new File(pathIn);
        if (fileIn.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + pathIn + "]がありません");
            return;
        }
        if (fileIn.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + pathIn + "]はフォルダではありません");
            return;
        }

        // listFiles returns null when the folder cannot be listed. Every entry is passed on
        // whatever its extension, and process2 decides per file how to read it.
        File[] inFiles = fileIn.listFiles();
        if (inFiles == null || inFiles.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + pathIn + "]にファイルがありません");
            return;
        }

        //out path
        String pathOut = laserPoint2RectShpDialog.getSaveShp();
        if (pathOut == null || pathOut.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        File fileOut = new File(pathOut);
        if (fileOut.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + pathOut + "]がありません");
            return;
        }

        if (fileOut.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + pathOut + "]はフォルダではありません");
            return;
        }

        // All validation happens on the event thread; only the file processing moves to a
        // background thread, so warnings appear before any work starts.
        spawn(inFiles);

    }



    //thread
    private void spawn(final File[] files) {

        Runnable r = new Runnable() {
            public void run() {
                process0(files);
            }
        };

        // A new thread is started on each confirmed dialog.
        new Thread(r).start();
    }



////////////////////////////////////////////////////////////////////////////////

    private void process0(File[] files) {

        LandReport land_report = appMediator.getLandReport();

        //report
        land_report.report(Reportable.REPORT, MENU_NAME + "開始...");

        //cursor
        LandFrame land_frame = appMediator.getLandFrame();
        // Saved so the finally block can restore it whatever way the run ends.
        Cursor stored_cursor = land_frame.getCursor();
        land_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The monitor is spawned before process1 starts updating the measure fields it displays.
        try {
            //monitor
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

            //method
            process1(files);
        }
        catch (OutOfMemoryError err) {
            // On memory exhaustion the run reports and returns; the finally block still restores
            // the cursor and marks the run done.
            System.gc();
            land_report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            land_report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
        catch (Exception ex) {
            // Other exceptions are only printed; the end-of-run report is still written in
            // finally.
            ex.printStackTrace();
        }
        finally {
            //cursor
            land_frame.setCursor(stored_cursor);

            land_report.report(Reportable.REPORT, MENU_NAME + "終了");
            //report
            appMediator.showReportLastRow();

            // Tells the monitor the run has finished so it can close.
            measureProcessDone = true;//monitor
        }
    }



    private void process1(File[] files) {

        LandReport land_report = appMediator.getLandReport();
        CheckInfo check_info = new CheckInfo(1000);
        CheckInfo confirm_info = new CheckInfo(1000);

        // The output folder is read again from the dialog; actionPerformed has already checked
        // that it exists and is a directory.
        String pathShp = laserPoint2RectShpDialog.getSaveShp();
        File parentOut = new File(pathShp);

        HashMap map = new HashMap();
        for (int i = 0; i < files.length; i++) {
            // Each file is read and written independently. When cancelled mid-file, process2 stops
            // reading, but process3 still writes the points read so far, and the loop then stops.
            process2(files[i], map, parentOut, check_info);

            if (measureCanceled) {
                break; //for
            }
        }

        //CheckInfo
        appMediator.setCheckInfoChecked(check_info, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirm_info);

        // After a cancel, only the files finished and the partial file have been written.
        if (measureCanceled) {
            land_report.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
        }
    }



    private void process2(File file, HashMap map, File dirOut, CheckInfo checkInfo) {

        LandFrame land_frame = appMediator.getLandFrame();
        LandReport land_report = appMediator.getLandReport();

        // "sim" is matched case-sensitively, while the other extensions ignore case. A null or
        // unknown extension leaves every flag false and falls through to the final branch, which
        // only logs.
        String extension = StringUtil.getFileExtension(file.getName());
        boolean simFlag = false;
        boolean ascFlag = false;
        boolean txt123CommaFlag = false;
        boolean txt234CommaFlag = false;
        boolean txt345CommaFlag = false;
        boolean txt123SpaceFlag = false;

        if (extension != null) {
            if (extension.compareTo("sim") == 0) {
                simFlag = true;
            }
            else if (extension.compareToIgnoreCase("asc") == 0) {
                ascFlag = true;
            }
            else if (
                extension.compareToIgnoreCase("txt") == 0
                ||
                extension.compareToIgnoreCase("csv") == 0
                ) {
                // For txt and csv files, the first dialog option that is set picks the column
                // layout. If none is set, the file is skipped with an error log and no shapefile
                // is written.
                if (laserPoint2RectShpDialog.isTxtType123Camma()) {
                    txt123CommaFlag = true;
                }
                else if (laserPoint2RectShpDialog.isTxtType234Camma()) {
                    txt234CommaFlag = true;
                }
                else if (laserPoint2RectShpDialog.isTxtType345Camma()) {
                    txt345CommaFlag = true;
                }
                else if (laserPoint2RectShpDialog.isTxtType123Space()) {
                    txt123SpaceFlag = true;
                }
                else {
                    ErrorLog.println("LaserPoint2RectShpAction::process2 unknown " + extension.toLowerCase() + " type");
                    return;
                }
            }
        }

////読み込み

        //結果
        ArrayList pointArray = new ArrayList(3000000);

        Point3d point = new Point3d();

////read
        //monitor
        this.measureString0 = file.getName();
        this.measureString1 = null;
        // Each line adds its length plus 2 for a CRLF ending; for example "1.0 2.0 3.0" adds 13.
        this.measureCountAll = file.length();
        this.measureCountCurrent = 0;

        //点数
        long cntPoint = 0;

        try {
            FileReader reader = new FileReader(file);
            BufferedReader in  = new BufferedReader(reader);

            // No points are read for sim files, so process3 returns without writing output.
            if (simFlag) {
                //simは読み込まない
            }
            else if (ascFlag) {
                for (;;) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }

                    //monitor
                    this.measureCountCurrent += line.length() + 2;//改行文

                    // asc lines are whitespace-separated, with the first column as Y and the
                    // second as X.
                    ArrayList list = StringUtil.parseSpace(line);

                    if (list.size() >= 3) {
                        // For example "100.5 200.25 12.3" gives x=200.25, y=100.5, z=12.3.
                        String strX = (String)list.get(1);
                        String strY = (String)list.get(0);

                        String strZ = (String)list.get(2);
                        double x = StringUtil.parseDouble(strX);
                        double y = StringUtil.parseDouble(strY);
                        double z = StringUtil.parseDouble(strZ);

                        //ポイント
                        cntPoint++;
                        // cntPoint counts every parsed line, including dropped ones. A z of -999.0
                        // is dropped, while -998.9 is kept.
                        if (z > UNDEF_ELEVATION) {
                            // The source line text is stored with the point.
                            pointArray.add(new Point3s(x, y, z, line));
                        }
                    }

                    // Cancellation is checked after every line, so a large file stops promptly.
                    if (measureCanceled) {
                        break;
                    }

                } //for
            }
            else if (txt123CommaFlag) {
                for (;;) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }

                    //monitor
                    this.measureCountCurrent += line.length() + 2;//改行文

                    // Comma layout with x, y, z in fields 0 to 2; lines with fewer than three
                    // fields, such as blank lines, are skipped and not counted.
                    ArrayList list = StringUtil.parseComma(line);

                    if (list.size() >= 3) {
                        String strX = (String)list.get(0);
                        String strY = (String)list.get(1);
                        String strZ = (String)list.get(2);

                        double x = StringUtil.parseDouble(strX);
                        double y = StringUtil.parseDouble(strY);
                        double z = StringUtil.parseDouble(strZ);

                        //ポイント
                        cntPoint++;

                        if (z > UNDEF_ELEVATION) {
                            pointArray.add(new Point3s(x, y, z, line));
                        }
                    }

                    if (measureCanceled) {
                        break;
                    }

                } //for
            }
            else if (txt234CommaFlag) {
                for (;;) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }

                    //monitor
                    this.measureCountCurrent += line.length() + 2;//改行文

                    ArrayList list = StringUtil.parseComma(line);

                    // Needs at least four fields: field 0 is ignored, and x, y, z come from fields
                    // 1 to 3.
                    if (list.size() >= 4) {
                        String strX = (String)list.get(1);
                        String strY = (String)list.get(2);
                        String strZ = (String)list.get(3);
                        // A non-numeric coordinate, as in a header row like "no,x,y,z", logs the
                        // line and skips it uncounted; the cancel check then happens on the next
                        // line.
                        if (StringUtil.isNumber(strX) == false) {
                            Chk.wrt("LaserPoint2RectShpAction::process2 strX=[" + strX + "] " + file.getAbsolutePath());
                            continue;
                        }
                        if (StringUtil.isNumber(strY) == false) {
                            Chk.wrt("LaserPoint2RectShpAction::process2 strY=[" + strY + "] " + file.getAbsolutePath());
                            continue;
                        }
                        if (StringUtil.isNumber(strZ) == false) {
                            Chk.wrt("LaserPoint2RectShpAction::process2 strX=[" + strZ + "] " + file.getAbsolutePath());
                            continue;
                        }

                        double x = StringUtil.parseDouble(strX);
                        double y = StringUtil.parseDouble(strY);
                        double z = StringUtil.parseDouble(strZ);

                        //ポイント
                        cntPoint++;
                        if (z > UNDEF_ELEVATION) {
                            pointArray.add(new Point3s(x, y, z, line));
                        }
                    }

                    if (measureCanceled) {
                        break;
                    }

                } //for
            }
            else if (txt345CommaFlag) {
                for (;;) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }

                    //monitor
                    this.measureCountCurrent += line.length() + 2;//改行文

                    ArrayList list = StringUtil.parseComma(line);

                    // Needs at least five fields: x, y, z come from fields 2 to 4, with no numeric
                    // check before parsing.
                    if (list.size() >= 5) {
                        String strX = (String)list.get(2);
                        String strY = (String)list.get(3);
                        String strZ = (String)list.get(4);

                        double x = StringUtil.parseDouble(strX);
                        double y = StringUtil.parseDouble(strY);
                        double z = StringUtil.parseDouble(strZ);

                        //ポイント
                        cntPoint++;

                        if (z > UNDEF_ELEVATION) {
                            pointArray.add(new Point3s(x, y, z, line));
                        }
                    }

                    if (measureCanceled) {
                        break;
                    }

                } //for
            }
            else if (txt123SpaceFlag) {
                for (;;) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }

                    //monitor
                    this.measureCountCurrent += line.length() + 2;//改行文

                    // Whitespace layout with x, y, z in the first three columns.
                    ArrayList list = StringUtil.parseSpace(line);

                    if (list.size() >= 3) {
                        String strX = (String)list.get(0);
                        String strY = (String)list.get(1);
                        String strZ = (String)list.get(2);

                        double x = StringUtil.parseDouble(strX);
                        double y = StringUtil.parseDouble(strY);
                        double z = StringUtil.parseDouble(strZ);

                        //ポイント
                        cntPoint++;

                        if (z > UNDEF_ELEVATION) {
                            pointArray.add(new Point3s(x, y, z, line));
                        }
                    }

                    if (measureCanceled) {
                        break;
                    }

                } //for
            }
            else {
                // Reached for a null extension or one not matched above.
                Chk.wrt("LaserPoint2RectShpAction::process2 unknown file extension [" + file.getName() + "]");
            }

            in.close();
        } //try
        catch (IOException e) {
        }

////準備
        process3(pointArray, file, dirOut);
        // The reported count includes points later dropped as undefined, so it can exceed the
        // number of records written.
        land_report.report(Reportable.REPORT, "入力 " + file.getAbsolutePath() + " 点数=" + cntPoint);
    }



    private void process3(ArrayList pointArray, File inFile, File dirOut) {

        LandReport land_report = appMediator.getLandReport();

        // With no kept points, no shapefile is created and process3 reports nothing.
        if (pointArray.isEmpty()) {
            return;
        }

        Object[] objPoint = pointArray.toArray();

        //output
        String body = StringUtil.getBodyName(inFile.getName());

        // The output takes the input's base name in the output folder, for example area1.txt
        // becomes area1.shp, so inputs sharing a base name map to the same path.
        String shpName = body + ".shp";
        File fileOut = new File(dirOut, shpName);

////field
        //Nフィールドを１つ作成
        String[] field_name = {FIELD_NAME};
        // One numeric field, 10 wide with 2 decimals, holds the elevation.
        char[] field_type = {'N'};
        int[] field_width = {10};
        int[] field_decimal = {2};

        int[] index_long = null;
        int[] index_shortlayer = null;

        // 5 is the shapefile shape type for polygons.
        SHPData data = new SHPData(5, //polygon
                                   fileOut.getName(),
                                   fileOut.getAbsolutePath(),
                                   field_name,
                                   field_type,
                                   field_width,
                                   field_decimal,
                                   index_long,
                                   index_shortlayer,
                                   land_report);
        data.setEditable();

////形状作成
        double patchSize = laserPoint2RectShpDialog.getSquareSize();
        // Half the side length; with a size of 1.0, the point (10, 20) gets corners x 9.5 to 10.5
        // and y 19.5 to 20.5.
        double patchSize_2 = patchSize / 2.0;

        for (int i = 0; i < objPoint.length; i++) {
            Point3s point = (Point3s)objPoint[i];

            //四辺形 (5点)
            Polyline3d rectPoly = new Polyline3d(5);
            // The ring starts at the lower-left corner, runs counterclockwise and repeats the
            // first vertex to close, giving 5 vertices.
            rectPoly.add(point.x - patchSize_2, point.y - patchSize_2, UNDEF_ELEVATION);
            rectPoly.add(point.x + patchSize_2, point.y - patchSize_2, UNDEF_ELEVATION);
            rectPoly.add(point.x + patchSize_2, point.y + patchSize_2, UNDEF_ELEVATION);
            rectPoly.add(point.x - patchSize_2, point.y + patchSize_2, UNDEF_ELEVATION);
            rectPoly.add(point.x - patchSize_2, point.y - patchSize_2, UNDEF_ELEVATION);
            // Reversing makes the ring clockwise, the order the shapefile format uses for outer
            // polygon rings.
            rectPoly.reverse(); //cw

            //record
            SHPRecord rec = data.createNewRecord();
            // Attribute 0 is the ALTI field, filled with the point's z formatted to two decimals
            // by Fmt.fmt.
            rec.setAttributeMisc(0, Fmt.fmt(point.z, 2), land_report);

////recにポリゴン追加
            rec.addElement(new SHPPolyline(rectPoly, false, false, rec));

////dataにrec追加
            data.addRecord(rec);
        }

        //output
        SHPWriteUtil.writeShpPoly(data.getFullName(), data,
                                  0, -1,
                                  false,
                                  land_report,
                                  false);
        // The record count equals the number of kept points, one square per point.
        land_report.report(Reportable.REPORT, data.getFullName() + "を保存しました" + " レコード数=" + data.getRecordSize());
    }



}
