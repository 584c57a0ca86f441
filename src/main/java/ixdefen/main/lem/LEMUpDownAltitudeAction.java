/*
 * Shifts elevations in LEM grid files by a fixed amount and writes each result as a new LEM file
 * into a chosen folder. actionPerformed shows the dialog and checks the paths, then spawn runs the
 * work on a new thread through process0, process1, process2 and process3, one LEM file at a time.
 * For each file, LEMParser calls back into processPoint, which fills the shared arrayListPoint3d;
 * process3 then turns that list into an array and builds a grid from it. Progress and cancellation
 * use the inherited measure fields, which the loops update and check.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Implements LEMParsable so LEMParser can hand each parsed point back to this action through
 * processPoint.
 */
public class LEMUpDownAltitudeAction extends MeasurableAction
        implements LEMParsable {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "標高値を補正";

    private LEMUpDownAltitudeDialog lemUpDownAltitudeDialog;

    private AppMediator appMediator;

    public LEMUpDownAltitudeAction(AppMediator appMediator0) {
        super(MENU_NAME + "...");

        appMediator = appMediator0;
    }

    /**
     * The input path may be a file or a folder, since only its existence is checked. The output
     * path must be an existing directory. Any failed check shows a warning and returns before a
     * thread is started.
     */
    public void actionPerformed(ActionEvent e) {
        if (!AppOpt.isLicenseOK()) {
            appMediator.showWarningDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを改変します");
        }

        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is created lazily and kept, so pack and centring happen only on the first
        // call. Later calls only re-initialize it.
        if (lemUpDownAltitudeDialog == null) {
            // Create the dialog.
            lemUpDownAltitudeDialog = new LEMUpDownAltitudeDialog(MENU_NAME,
                    appMediator);
            lemUpDownAltitudeDialog.initialize();
            lemUpDownAltitudeDialog.pack();
            lemUpDownAltitudeDialog.setLocationToCenter(landFrame);
        } else {
            lemUpDownAltitudeDialog.initialize();
        }

        lemUpDownAltitudeDialog.setVisible(true);
        // The result is read right after setVisible returns. If the user did not confirm, nothing
        // more happens.
        if (!lemUpDownAltitudeDialog.isOK()) {
            return;
        }

        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        String strOpenLem = lemUpDownAltitudeDialog.getOpenLem();
        if (strOpenLem == null || strOpenLem.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
        File fileOpenLem = new File(strOpenLem);
        if (!fileOpenLem.exists()) {
            appMediator.showWarningDialog("ファイル[" + strOpenLem + "]がありません");
            return;
        }

        String strSaveLem = lemUpDownAltitudeDialog.getSaveLem();
        if (strSaveLem == null || strSaveLem.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        File fileSaveLem = new File(strSaveLem);
        if (!fileSaveLem.exists()) {
            appMediator.showWarningDialog("フォルダ[" + strSaveLem + "]がありません");
            return;
        }
        if (!fileSaveLem.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + strSaveLem
                    + "]はフォルダではありません");
            return;
        }
        // The file work runs off the calling thread, so actionPerformed returns at once.
        spawn(fileOpenLem, fileSaveLem);
    }

    /**
     * The thread is started and never joined; process0 is responsible for its own cleanup and
     * reporting.
     */
    private void spawn(final File folderOpenLem, final File folderSaveLem) {
        Runnable target0 = new Runnable() {
            public void run() {
                process0(folderOpenLem, folderSaveLem);
            }
        };
        Thread process0 = new Thread(target0);
        process0.start();
    }

    /**
     * The finally block runs on success and on both catch paths, including their returns. So the
     * cursor is always restored, performance is reported, and measureProcessDone becomes true
     * however the run ends.
     */
    private void process0(File fileOpenLem, File fileSaveLem) {
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "標高値を補正開始...");

        appMediator.getLandStatusBar().message("標高値を補正開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        appMediator.updateMemoryStatus();

        try {
            MonitorMulti monitor0 = new MonitorMulti(this, MENU_NAME);
            monitor0.spawn(appMediator.getLandFrame());

            process1(fileOpenLem, fileSaveLem);

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, a collection is requested before reporting, so that the warning
            // dialog and report can still be built.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            landFrame.setCursor(oldCursor);

            performance.report(landReport);
            landReport.report(Reportable.SEPARATOR,
                    performance.getMemoryInformation(true));

            landReport.report(Reportable.REPORT, "標高値を補正終了");

            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
            measureProcessDone = true;
        }
    }

    private void process1(File fileOpenLem, File fileSaveLem) {
        LandReport landReport = appMediator.getLandReport();

        CheckInfo checkReportCaution = new CheckInfo(1000);
        process2(fileOpenLem, fileSaveLem, checkReportCaution);

        // The checked-points panel opens only when something was recorded in checkReportCaution
        // during process2.
        if (checkReportCaution.size() > 0) {
            appMediator.popCoordListPanelChecked1(); // 変化のあった点
        }

        // A cancel stops between files, so only the files processed before it have saved output.
        if (measureCanceled) {
            landReport.report(Reportable.WARNING,
                    "処理を中断したので、全てのデータがファイルに保存されていません");
        }
    }

    /**
     * A null or empty file list ends quietly here; listupLemFiles gets landReport and can report
     * there. Cancellation is checked before each file, so the file in progress always finishes.
     * measureString0 reads like "2 / 5 name" for the second of five files.
     */
    private void process2(File fileOpenLem0, File fileSaveLem0,
            CheckInfo checkReportCaution) {
        LandReport landReport = appMediator.getLandReport();

        File[] fileOpenLem;
        fileOpenLem = LEMFileUtil.listupLemFiles(fileOpenLem0, landReport);
        if (fileOpenLem == null || fileOpenLem.length == 0) {
            return;
        }

        double upDownValue = lemUpDownAltitudeDialog.getUpDownValue();
        String surveyDate = lemUpDownAltitudeDialog.getSurveyDate();
        String modifyDate = lemUpDownAltitudeDialog.getModifyDate();

        landReport.report(Reportable.REPORT, "標高値の上下量=" + upDownValue);
        landReport.report(Reportable.REPORT, "測量年="
                + (surveyDate != null ? surveyDate : ""));
        landReport.report(Reportable.REPORT, "修正年="
                + (modifyDate != null ? modifyDate : ""));

        for (int ii = 0; ii < fileOpenLem.length; ii++) {
            if (measureCanceled) {
                break;
            }
            measureString0 = "" + (ii + 1) + " / " + fileOpenLem.length + " "
                    + fileOpenLem[ii].getName();

            process3(fileOpenLem[ii], fileSaveLem0, checkReportCaution);
        }
    }

    /**
     * Valid only while process3 handles one file: it gets a new list before parsing and is set to
     * null after conversion or when empty.
     */
    private ArrayList arrayListPoint3d; // processPointに指定して受け取る

    private void process3(File fileOpenLem, File fileSaveLem0,
            CheckInfo checkReportCaution) {
        LandReport landReport = appMediator.getLandReport();

        // ここでデータを読み込み
        arrayListPoint3d = new ArrayList(3000000);
        LEMParser lemParser0 = new LEMParser();
        // Passing this as the LEMParsable makes the parser call processPoint, which appends to
        // arrayListPoint3d.
        lemParser0.readLemFile(fileOpenLem, null, this, null);

        if (arrayListPoint3d.isEmpty()) {
            arrayListPoint3d = null;
            landReport.report(Reportable.WARNING,
                    fileOpenLem.getAbsolutePath() + "に有効な点がありません");
            return;
        }

        // The list is copied into a typed array, and both temporaries are set to null to free
        // memory before the grid is built.
        Object[] objArray = arrayListPoint3d.toArray();
        Point3d[] point3dArray = new Point3d[objArray.length];
        System.arraycopy(objArray, 0, point3dArray, 0, objArray.length);
        objArray = null;
        arrayListPoint3d = null;

        double gridSpace = LEMFileUtil.getGridSize(fileOpenLem);
        Rect2d rect2D;
        rect2D = LEMFileUtil.getSheetRect(fileOpenLem, landReport);
        String strSheetName = LEMFileUtil.getSheetName(fileOpenLem);
        LEMFileUtil.getCoordSystemNumber(fileOpenLem);

        // Grid nodes sit at cell centres, half a step inside the sheet edges. For example, with
        // minX 1000 and gridSpace 5, the first centre is at 1002.5 and the last at maxX - 2.5.
        double halfGS = gridSpace / 2.0;
        RectGridXY rectGridXY = new RectGridXY(rect2D.minX + halfGS, rect2D.minY
                + halfGS, rect2D.maxX - halfGS, rect2D.maxY - halfGS,
                gridSpace, false);

        int countProcess = 0, countStay = 0;
        double upDownValue = lemUpDownAltitudeDialog.getUpDownValue();

        measureCountAll = point3dArray.length;
        for (int ii = 0; ii < point3dArray.length; ii++) {
            measureCountCurrent = ii;

            double z;
            String mesh = null;
            // Only elevations in the inclusive range -111.0 to 4000.0 are shifted. With
            // upDownValue 1.5, a z of 100.0 becomes 101.5 and a z of 4000.0 becomes 4001.5, while
            // -9999.0 stays as it is.
            if (-111.0 <= point3dArray[ii].z && point3dArray[ii].z <= 4000.0) {
                z = point3dArray[ii].z + upDownValue;
                countProcess++;
            } else {
                z = point3dArray[ii].z;
                countStay++;
            }
            // Every point is written to the grid, shifted or not, so the saved file keeps all
            // input points.
            rectGridXY.addPoint(point3dArray[ii].x, point3dArray[ii].y, z, mesh);
        }
        landReport.report(Reportable.REPORT, fileOpenLem.getName()
                + " 標高を変更した点数=" + countProcess + " (-111.0から4000.0以下)");
        landReport.report(
                Reportable.REPORT,
                fileOpenLem.getName() + " 標高を変更しなかった点数=" + countStay
                        + " (上記以外かつ-1111以外、-9999等)");

        // The new file goes into the output folder, with the survey and modify dates from the
        // dialog.
        LEMSaveUtil.saveLem0(strSheetName, rect2D
                , gridSpace, lemUpDownAltitudeDialog.getSurveyDate()
                , lemUpDownAltitudeDialog.getModifyDate()
                , null, null, null, rectGridXY, true
                , null, null, 0.0, fileSaveLem0, appMediator.getLandReport());

        appMediator.showReportLastRow();
    }

    // LEMParsable implements for LEMParser
    public void processPoint(double orgX, double orgY, String meshID) {
        double z = LEMReadUtil.getElevationFromString(meshID);
        Point3d point3d1 = new Point3d(orgX, orgY, z);
        arrayListPoint3d.add(point3d1);
    }
}
