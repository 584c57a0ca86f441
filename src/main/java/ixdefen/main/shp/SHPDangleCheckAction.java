/*
 * Runs a dangle check on shapefile data chosen in a dialog and shows the findings as checked
 * coordinate lists. actionPerformed shows the dialog and, once it is confirmed, starts a
 * background thread. runCheck sets a wait cursor, starts a progress monitor and calls
 * runAndReport, which writes start and end lines to the report and stores the results in the
 * mediator. collectData gathers SHPData either from files in a folder or from data already loaded,
 * keeps the polyline and polygon sets, and passes them to SHPNetworkCheckAction.process3 with only
 * the dangle test switched on.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

public class SHPDangleCheckAction extends MeasurableAction
{
    private static final long serialVersionUID = 1L;

    /**
     * The constructor's menuName is used as the action label with "..." appended, as the dialog
     * title, and as the prefix of report, status bar and warning messages.
     */
    public static final String MENU_NAME_0 = "シェープ ダングルチェック";
    public static final String MENU_NAME_1 = "ダングルチェック";

    private String menuName;
    private AppMediator appMediator;
    /**
     * Created on the first action and reused afterwards, so the dialog keeps the size and position
     * it was given on that first call.
     */
    private SHPDangleCheckDialog shpDangleCheckDialog;

    public SHPDangleCheckAction(String menuName, AppMediator appMediator)
    {
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent e)
    {
        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call packs and centres the dialog; later calls just run initialize again
        // to reset it before it is shown.
        if (shpDangleCheckDialog == null)
        {
            shpDangleCheckDialog = new SHPDangleCheckDialog(menuName, appMediator);
            shpDangleCheckDialog.initialize();
            shpDangleCheckDialog.pack();
            shpDangleCheckDialog.setLocationToCenter(landFrame);
        } else
        {
            shpDangleCheckDialog.initialize();
        }
        shpDangleCheckDialog.setVisible(true);
        // When the dialog is not confirmed, nothing runs and the report panel and status bar are
        // left untouched.
        if (shpDangleCheckDialog.isOK() == false)
        {
            return;
        }

        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        // The check runs on a new thread, so actionPerformed returns while the files are still
        // being read and checked.
        spawn();
    }

    private void spawn()
    {
        Runnable runnable = new Runnable() {
                public void run()
                {
                    runCheck();
                }
            };
        new Thread(runnable).start();
    }

    private void runCheck()
    {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor0 = landFrame.getCursor();
        // The previous cursor is kept in cursor0 and restored in the finally block, whether the
        // run ends normally, by OutOfMemoryError or by any other throwable.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            (new MonitorMulti(this, menuName)).spawn(appMediator.getLandFrame());

            runAndReport();

        } catch (OutOfMemoryError outOfMemoryError)
        {
            // Only OutOfMemoryError is handled here: the trace is printed, a collection is
            // requested, and a warning is written to the report and shown in a dialog; other
            // throwables pass through after the finally block.
            outOfMemoryError.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, (String) null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally
        {
            landFrame.setCursor(cursor0);
            // Set true whether the run succeeded or failed, so the flag marks the end of every
            // run.
            measureProcessDone = true;
        }
    }

    private void runAndReport()
    {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");

        CheckInfo checkInfo = new CheckInfo(1000);
        collectData(checkInfo);

        // Cancellation only adds a report line; whatever was collected before it is still
        // filtered, stored and drawn below.
        if (measureCanceled == true)
        {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        // appendStatusOK receives all findings plus the dialog's OK list CSV and fills
        // checkInfoChecked2, which becomes the second checked set, while the full checkInfo
        // becomes the first.
        CheckInfo checkInfoChecked2 = new CheckInfo(1000);
        CheckedReadAction.appendStatusOK(checkInfo,
                                         shpDangleCheckDialog.getOkListCsv(),
                                         checkInfoChecked2,
                                         appMediator);
        appMediator.setCheckInfoChecked2(checkInfoChecked2);

        appMediator.setCheckInfoChecked1(checkInfo, menuName);

        // The coordinate list panel is brought up only when something was found, but the drawing
        // is refreshed in either case.
        if (checkInfo.size() > 0)
        {
            appMediator.popCoordListPanelChecked1();
        }
        appMediator.updateDraw();
        appMediator.draw2D();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(Reportable.SEPARATOR,
                          performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");

        appMediator.showReportLastRow();
    }


    private void collectData(CheckInfo checkInfo)
    {
        appMediator.getLandReport();

        String[] fileName = shpDangleCheckDialog.getFileName();
        // With no file names the method just logs and returns, leaving checkInfo empty;
        // runAndReport still stores that empty result and reports the end.
        if ((fileName == null) || (fileName.length == 0))
        {
            ErrorLog.println("SHPDangleCheckAction::process2 null fileName");
            return;
        }
        ArrayList shpDataList = new ArrayList(fileName.length);

        // Data comes either from files in the input folder or from the shape data the mediator
        // already holds.
        if (shpDangleCheckDialog.isTargetOpened() == false)
        {
            File filFolderShp = new File(shpDangleCheckDialog.getInputFolderName());
            if (filFolderShp.exists() == false)
            {
                appMediator.showWarningDialog(menuName, "フォルダ[" + filFolderShp.getAbsolutePath() + "]がありません");
                return;
            }
            if (filFolderShp.isDirectory() == false)
            {
                appMediator.showWarningDialog(menuName, "[" + filFolderShp.getAbsolutePath() + "]はフォルダではありません");
                return;
            }

            File[] filShp = filFolderShp.listFiles();
            if ((filShp == null) || (filShp.length == 0))
            {
                appMediator.showWarningDialog(menuName, "フォルダ[" + filFolderShp.getAbsolutePath() + "]にファイルがありません");
                return;
            }

            ArrayList checkFileList = new ArrayList(filShp.length);
            // A file is kept only when its name equals a listed name exactly; with files a.shp,
            // a.dbf, c.shp and names {a.shp, c.shp}, the list becomes a.shp then c.shp in listing
            // order, and the break keeps a duplicated name from adding a file twice.
            for (int i = 0; i < filShp.length; i++)
            {
                for (int j = 0; j < fileName.length; j++)
                {
                    if (filShp[i].getName().compareTo(fileName[j]) == 0)
                    {
                        checkFileList.add(filShp[i]);
                        break;
                    }
                }
            }

            int checkSize = checkFileList.size();
            if (checkSize == 0)
            {
                appMediator.showWarningDialog(menuName, "フォルダ[" + filFolderShp.getAbsolutePath() + "]にシェープファイルがありません");
                return;
            }

            for (int i = 0; i < checkSize; i++)
            {
                File fileShp = (File) checkFileList.get(i);
                String message = (i + 1) + "/" + checkSize + " " + fileShp.getAbsolutePath();
                // Progress text such as "2/3 /data/c.shp" is placed in the inherited
                // measureString0 before each read.
                measureString0 = message;
                SHPData shpData0 = SHPReadAction.readShpFile(fileShp, appMediator);
                // Files that read as null are skipped, so shpDataList can be shorter than
                // checkFileList.
                if (shpData0 == null)
                {
                    continue;
                }
                shpDataList.add(shpData0);
            }
        } else
        {
            SHPData[] arrayData = appMediator.getShpDataArray();
            // A null array gives a warning, while an empty array falls through to the zero-size
            // log below.
            if (arrayData == null)
            {
                appMediator.showWarningDialog(menuName, "シェープファイルがリードされていません");
                return;
            }
            for (int i = 0; i < arrayData.length; i++)
            {
                for (int j = 0; j < fileName.length; j++)
                {
                    if (arrayData[i].getFileName().compareTo(fileName[j]) == 0)
                    {
                        shpDataList.add(arrayData[i]);
                        break;
                    }
                }
            }
        }

        int sizeData = shpDataList.size();
        // Unlike the folder checks, an empty selection here is only logged, with no dialog.
        if (sizeData == 0)
        {
            ErrorLog.println("SHPDangleCheckAction::process2 zero sizeData");
            return;
        }

        ArrayList polyList = new ArrayList(sizeData);
        for (int i = 0; i < sizeData; i++)
        {
            SHPData shpData = (SHPData) shpDataList.get(i);
            // Only data reporting isPoly is checked; if none remains the user is warned and
            // nothing is searched.
            if (shpData.isPoly() == true)
            {
                polyList.add(shpData);
            }
        }
        int sizePoly = polyList.size();
        if (sizePoly == 0)
        {
            appMediator.showWarningDialog(menuName, "選択されたシェープデータにポリライン・ポリゴンシェープが含まれていません");
            return;
        }

        SHPData[] arrayDataPoly = new SHPData[sizePoly];
        for (int i = 0; i < sizePoly; i++)
        {
            arrayDataPoly[i] = (SHPData) polyList.get(i);
        }

        // Four settings come from the dialog; the rest are fixed so that process3 runs only the
        // dangle test: no target, no value or Z checks, no multi or doubly tests, and no network
        // dialog.
        boolean each = shpDangleCheckDialog.isEachType();
        boolean ignoreGarden = shpDangleCheckDialog.isIgnoreGarden();
        double dangleDist = shpDangleCheckDialog.getDangleDist();
        boolean dangleSegment = shpDangleCheckDialog.isDangleSegment();


        String targetMCD = null;
        boolean check = false;
        double checkValue = 0;
        boolean checkZ = false;
        double checkZValue = 0;
        boolean dangle = true;
        boolean multi = false;
        boolean doubly = false;
        SHPNetworkCheckDialog shpNetCheckDialog = null;

        // process3 fills checkInfo directly and also writes into checkInfo1 and checkInfo2, while
        // checkInfo3 and infoConnectGarden are passed as null.
        CheckInfo checkInfo1 = new CheckInfo(1000);
        CheckInfo checkInfo2 = new CheckInfo(1000);
        CheckInfo checkInfo3 = null;
        GeoStateEdit infoConnectGarden = null;
        boolean measurable = true;

        SHPNetworkCheckAction.process3(menuName,
                                       targetMCD,
                                       arrayDataPoly,
                                       each,
                                       ignoreGarden,
                                       check,
                                       checkValue,
                                       checkZ,
                                       checkZValue,
                                       dangle,
                                       dangleDist,
                                       dangleSegment,
                                       multi,
                                       doubly,
                                       false,
                                       shpNetCheckDialog,
                                       checkInfo,
                                       checkInfo1,
                                       checkInfo2,
                                       checkInfo3,
                                       infoConnectGarden,
                                       measurable,
                                       appMediator);

        // The two side results are merged into checkInfo so that runAndReport sees every finding
        // in one set.
        checkInfo.merge(checkInfo1);
        checkInfo.merge(checkInfo2);
    }


}
