/*
 * Converts every .dep file in a chosen folder into CSV point files on a background thread.
 * actionPerformed checks the two folders from the dialog and then starts a worker thread. process0
 * wraps the run with the wait cursor, report lines and a MonitorMulti. process1 updates the 3D
 * scene's reference point. process2 walks the .dep files, process3 splits each file into
 * consecutive parts, and process4 reads one part's depth grid and writes one CSV. The worker
 * updates and checks the measure fields inherited from MeasurableAction (cancel flag, progress
 * counts, status text, done flag), and this object is handed to MonitorMulti.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 水深・標高データ(.dep)をCSVに変換
 */
public class DEMDep2CsvAction extends MeasurableAction
{
    /**
     * Used as the dialog title and as the prefix of every report and status-bar message.
     */
    private static final String MENU_NAME = "水深・標高データ(.dep)をCSVに変換";

    /**
     * Only used divided by 10000, which gives 1000 as the argument of each CheckInfo built in
     * process1.
     */
    private static final int COUNT_POINT = 10000000; // 1千万
    private static final int MAP_LEVEL = 2500;

    private static final int POINT_PER_TILE = 30;

    /**
     * Created on the first action and reused afterwards. process2 and process4 read folders and
     * options from it during the background run, so the settings chosen at OK drive the whole
     * conversion.
     */
    private DEMDep2CsvDialog demDep2CsvDialog;
    private AppMediator appMediator;

    public DEMDep2CsvAction(AppMediator mediator)
    {
        super(MENU_NAME + "...");
        appMediator = mediator;
    }

    /**
     * Validates input on the event thread, so warnings appear before any work starts. Only when
     * every check passes does it hand off to spawn.
     */
    public void actionPerformed(ActionEvent e)
    {
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();
        // pack and centering happen only when the dialog is first built. initialize runs on every
        // invocation, so each run starts from the dialog's initialized state.
        if (demDep2CsvDialog == null) {
            demDep2CsvDialog = new DEMDep2CsvDialog(MENU_NAME, appMediator);
            demDep2CsvDialog.initialize();
            demDep2CsvDialog.pack();
            demDep2CsvDialog.setLocationToCenter(landFrame);
        } else {
            demDep2CsvDialog.initialize();
        }
        demDep2CsvDialog.show();
        // Closing the dialog without OK aborts the action before any folder check.
        if (!demDep2CsvDialog.isOK()) {
            return;
        }
        String folderTarget = demDep2CsvDialog.getFolderTarget();
        if (folderTarget == null || folderTarget.length() == 0) {
            appMediator.showWarningDialog("対象フォルダが指定されていません");
            return;
        }
        File folderTargetFile = new File(folderTarget);
        if (!folderTargetFile.exists()) {
            appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]がありません");
            return;
        }
        if (!folderTargetFile.isDirectory()) {
            appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]はフォルダではありません");
            return;
        }
        // listFiles returns null when the path cannot be listed. Any file at all passes this
        // check, even if none has the .dep extension.
        File[] targetFileList = folderTargetFile.listFiles();
        if (targetFileList == null || targetFileList.length == 0) {
            appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]にファイルがありません");
            return;
        }
        String folderOutput = demDep2CsvDialog.getFolderOutput();
        if (folderOutput == null || folderOutput.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        File folderOutputFile = new File(folderOutput);
        if (!folderOutputFile.exists()) {
            appMediator.showWarningDialog("出力フォルダ[" + folderOutput + "]がありません");
            return;
        }
        if (!folderOutputFile.isDirectory()) {
            appMediator.showWarningDialog("出力フォルダ[" + folderOutput + "]はフォルダではありません");
            return;
        }
        // The report panel is shown before the thread starts, so the worker's report lines are
        // visible as they are written.
        appMediator.popReportPanel();
        spawn(); // 別スレッドで変換を実行
    }

    private void spawn()
    {
        Runnable r = new Runnable() {
            public void run()
            {
                process0();
            }
        };
        // The conversion runs on its own thread, so actionPerformed returns at once and the event
        // thread stays free for the monitor and the cancel request.
        Thread t = new Thread(r);
        t.start();
    }

    private void process0()
    {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
        landReport.report(Reportable.REPORT, MENU_NAME + "開始…");
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");
        LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can restore it however process1 ends.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // 成功しても、失敗しても必ず通過する
        try {
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            process1(monitorMulti);
        } catch (OutOfMemoryError e) {
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            landFrame.setCursor(cursor);
            performance.report(landReport);
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");
            appMediator.showReportLastRow();
            measureProcessDone = true;
        }
    }

    private void process1(MonitorMulti monitorMulti)
    {
        LandReport landReport = appMediator.getLandReport();
        // Both lists get 10,000,000 / 10,000 = 1000 as their constructor argument.
        CheckInfo checkInfoChecked = new CheckInfo(COUNT_POINT / 10000);
        CheckInfo checkInfoConfirm = new CheckInfo(COUNT_POINT / 10000);
        Rect3d dataRect = new Rect3d();
        // The Z bounds are fixed at -999.0 because process4 expands the rectangle with x and y
        // only.
        dataRect.minZ = -999.0;
        dataRect.maxZ = -999.0;
        process2(checkInfoChecked, checkInfoConfirm, dataRect);
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        } else {
            // The converted extent is added to the scene only when no total data box exists yet.
            // Otherwise the existing box keeps defining the view.
            if (appMediator.getTotalDataBox() == null) {
                TrunkScene trunkScene = appMediator.getTrunkScene();
                if (trunkScene != null) {
                    trunkScene.addMapRectangle(dataRect, false);
                    Point3d refCoord = trunkScene.getCenter();
                    if (refCoord != null) {
                        appMediator.updateRefCoord(refCoord, 0, 0);
                    }
                }
            }
            appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            // The checked list takes priority. The confirm panel pops only when the checked list
            // is empty and the confirm list is not.
            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked();
            } else if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        // This runs after a cancel too. If the scene still has no center, it falls back to the
        // total data box so the reference coordinate can still be set.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene != null) {
            Point3d refCoord = trunkScene.getCenter();
            if (refCoord == null) {
                Rect3d dataBox = appMediator.getTotalDataBox();
                if (dataBox != null) {
                    trunkScene.addMapRectangle(dataBox, false);
                    refCoord = trunkScene.getCenter();
                }
            }
            if (refCoord != null) {
                appMediator.updateRefCoord(refCoord, 0, 0);
            }
        }
    }

    private void process2(CheckInfo checkInfoChecked,
                          CheckInfo checkInfoConfirm, Rect3d dataRect)
    {
        appMediator.getLandReport();
        String folderTarget = demDep2CsvDialog.getFolderTarget();
        // The folder is listed again from the dialog rather than reusing the earlier listing. An
        // empty or failed listing is only logged.
        File[] targetFileList = new File(folderTarget).listFiles();
        if (targetFileList == null || targetFileList.length == 0) {
            ErrorLog.println("DEMDep2CsvAction::process2 null fileTarget");
            return;
        }
        String folderOutput = demDep2CsvDialog.getFolderOutput();
        File folderOutputFile = new File(folderOutput);
        for (int ii = 0; ii < targetFileList.length; ii++) {
            if (measureCanceled) {
                break;
            }
            String name = targetFileList[ii].getName();
            // Files without the dep extension are skipped silently. Cancellation is checked only
            // between files and inside process3 and process4.
            if (!StringUtil.isSameExtension(name, "dep")) {
                continue;
            }
            process3(targetFileList[ii], folderOutputFile, checkInfoChecked, checkInfoConfirm, dataRect);
        }
    }

    private void process3(File depFile, File folderOutputFile,
                          CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d dataRect)
    {
        LandReport landReport = appMediator.getLandReport();
        measureString0 = "リード " + depFile.getName();
        // The file is read as space-separated columns. A null result skips this file without
        // writing any part.
        CSVData csvData = CSVData.readSpaceFile(depFile, landReport);
        if (csvData == null) {
            return;
        }
        int rowCount = csvData.getRowCount();
        Chk.wrt("DEMDep2CsvAction::process3 rowCount=" + rowCount + " " + depFile.getAbsolutePath());
        // baseRowNumber is the row index of the next part's header. The loop allows at most 100
        // parts per file.
        int baseRowNumber = 0;
        for (int ii = 0; ii < 100; ii++) {
            if (measureCanceled) {
                break;
            }
            // The output name is the file's body name, an underscore, part number 1 to 100 passed
            // to Fmt.fmtZero with width 2, and ".csv".
            String csvOutFileName = StringUtil.getBodyName(depFile.getName()) + "_" + Fmt.fmtZero(ii + 1, 2) + ".csv";
            File csvOutFile = new File(folderOutputFile, csvOutFileName);
            measureString0 = "保存 " + csvOutFile.getAbsolutePath();
            // process4 returns at least 2, the part's two header rows, so baseRowNumber always
            // advances and the loop moves forward through the file.
            baseRowNumber += process4(csvData, ii + 1, baseRowNumber, csvOutFile, checkInfoChecked, checkInfoConfirm, dataRect);
            // The loop stops once the rows consumed reach the file's row count, after the 100th
            // part, or on cancel.
            if (baseRowNumber >= rowCount) {
                break;
            }
        }
    }

    /**
     * Reads one part starting at preRowNumber and writes it to csvOutFile. It returns the number
     * of rows the part occupies, even when writing fails, so process3 can locate the next part.
     */
    private int process4(CSVData csvData, int partNumber, int preRowNumber, File csvOutFile,
                         CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d dataRect)
    {
        LandReport landReport = appMediator.getLandReport();

        Chk.wrt("DEMDep2CsvAction::process4 rowInit=" + preRowNumber);

        // The plane-XY result is not stored. XY is the branch taken when the option is neither
        // "none" nor "BL".
        boolean isTransformNone = demDep2CsvDialog.isTransformNone();
        boolean isTransformBl = demDep2CsvDialog.isTransformBl();
        demDep2CsvDialog.isTransformXy();
        int coordNumber = demDep2CsvDialog.getCoordNumber();
        boolean isSkip9999 = demDep2CsvDialog.isSkip9999();
        boolean isSaveOverZero = demDep2CsvDialog.isSaveOverZero();

        String partTitle = "パート" + partNumber;

        // First header row: column 0 is the east-west point count, column 1 the north-south count.
        String stringXCount = csvData.getString(preRowNumber, 0);
        String stringYCount = csvData.getString(preRowNumber, 1);
        int xCount = StringUtil.parseInt(stringXCount);
        int yCount = StringUtil.parseInt(stringYCount);
        Chk.wrt("DEMDep2CsvAction::process4 sizeX=" + xCount + " sizeY=" + yCount);
        landReport.report(Reportable.REPORT, partTitle + " 東西方向の点数=" + xCount + " 南北方向の点数=" + yCount);
        // These products are only logged. The grid size comes from xCount and yCount directly.
        int rowCount0 = xCount * yCount;
        int rowCount1 = rowCount0 / 10;
        // このパートで読んだ行数
        int rowNumber = 1;
        Chk.wrt("DEMDep2CsvAction::process4 sizeA=" + rowCount0 + " sizeB=" + rowCount1);

        // Second header row: the reference x, the reference y and the grid pitch.
        String stringX0 = csvData.getString(preRowNumber + 1, 0);
        String stringY0 = csvData.getString(preRowNumber + 1, 1);
        double x0 = StringUtil.parseDouble(stringX0);
        double y0 = StringUtil.parseDouble(stringY0);
        String stringPitch0 = csvData.getString(preRowNumber + 1, 2);
        double pitch0 = StringUtil.parseDouble(stringPitch0);
        rowNumber++;
        Chk.wrt("DEMDep2CsvAction::process4 pitch0=" + pitch0 + " stringPitch=" + stringPitch0);
        landReport.report(Reportable.REPORT, partTitle + " 基準の座標 x=" + x0 + " Y=" + y0);
        landReport.report(Reportable.REPORT, partTitle + " 点の間隔=" + pitch0);
        // Arrays are indexed [x][y]. A flag marks a cell that was read from the file.
        double[][] depthValues = new double[xCount][];
        boolean[][] depthFlag = new boolean[xCount][];
        for (int ii = 0; ii < xCount; ii++) {
            depthValues[ii] = new double[yCount];
            depthFlag[ii] = new boolean[yCount];
            // falseが点のデータなし
        }
        // Data rows hold up to 10 x-columns each. A block of 10 consecutive x-columns takes yCount
        // rows, row yy holding y index yy. For example, x index 13 is found in column 3 of the
        // second block, starting at preRowNumber + 2 + yCount.
        int baseIndex = preRowNumber + 2;
        int offsetY = 0;
        for (int xx = 0; xx < xCount; xx++) {
            int xIndex = xx % 10;
            for (int yy = 0; yy < yCount; yy++) {
                String stringDepth = csvData.getString(baseIndex + yy, xIndex);
                depthValues[xx][yy] = StringUtil.parseDouble(stringDepth);
                depthFlag[xx][yy] = true;
            }
            // On the last column, the current block's rows are counted and the loop ends. With
            // xCount = 25 and yCount = 4 the part uses 2 + 3 * 4 = 14 rows. With xCount = 20 it
            // uses 2 + 2 * 4 = 10.
            if (xx == xCount - 1) {
                rowNumber += yCount;
                break;
            }
            // offsetY counts the columns read in the current block. After 10 columns, the read
            // position and the row count move on by one block of yCount rows.
            offsetY++;
            if (offsetY >= 10) {
                offsetY = 0;
                baseIndex += yCount;
                rowNumber += yCount;
            }
        }
        int countSkip1 = 0;
        int countSkip2 = 0;
        int countSaved = 0;
        // yy = 0 is the northern row, and y decreases as yy grows. With y0 = 1000, pitch0 = 10 and
        // yCount = 3, ym is 1030, 1020, 1010, so y0 lies one pitch below the last row.
        double pitch1 = pitch0 * yCount;
        double yBase = y0 + pitch1;
        try {
            FileOutputStream fos = new FileOutputStream(csvOutFile);
            PrintStream ps = new PrintStream(fos);
            // Progress is tracked per y row, from 0 to yCount - 1.
            measureCountAll = yCount;
            for (int yy = 0; yy < yCount; yy++) {
                measureCountCurrent = yy;
                // offset
                double offsetTateFt = pitch0 * yy;
                for (int xx = 0; xx < xCount; xx++) {
                    if (!depthFlag[xx][yy]) {
                        Chk.wrt("DEMDep2CsvAction process4 depthFlag is false xx=" + xx + " yy=" + yy);
                        continue;
                    }
                    if (isSkip9999) {
                        // The -999.9 no-data value is compared with Geom3d.isSameZ rather than ==,
                        // and skipped points are counted for the report.
                        if (Geom3d.isSameZ(depthValues[xx][yy], -999.9)) {
                            countSkip1++;
                            continue;
                        }
                    }
                    if (isSaveOverZero) {
                        // The test is on the raw value before negation. A positive raw value would
                        // become a negative output z, which matches the report's "below 0.0"
                        // wording.
                        if (depthValues[xx][yy] > 0.0d) {
                            countSkip2++;
                            continue;
                        }
                    }
                    // offset
                    double offsetYkoFt = pitch0 * xx;
                    // The file's values are negated, so depths become elevations.
                    double depth = -depthValues[xx][yy];
                    // 500000 is the UTM false easting. Together with the zone-53 conversion below,
                    // this treats x0 as measured from that zone's central meridian.
                    double xm = x0 + offsetYkoFt + 500000.0;
                    double ym = yBase - offsetTateFt;
                    if (isTransformNone) {
                        String line = xm + "," + ym + "," + depth;
                        ps.println(line);
                        // In the untransformed case, the extent is kept in the raw
                        // easting/northing units.
                        dataRect.expand(xm, ym);
                        countSaved++;
                    } else {
                        // The result comes back through the static fields radianB and radianL, so
                        // those must be read right after this call.
                        boolean success = BL2UTMTokyoDatum.utm2BlRadian(xm, ym, 53); // UTMゾーン53
                        if (success) {
                            double radianB0 = BL2UTMTokyoDatum.radianB;
                            double radianL0 = BL2UTMTokyoDatum.radianL;
                            double degreeLat = Math.toDegrees(radianB0);
                            double degreeLon = Math.toDegrees(radianL0);
                            PointBLH pointNad = new PointBLH();
                            // The Tokyo-datum latitude and longitude in degrees are converted into
                            // pointNad. A false result drops the point.
                            success = TKY2JGD.Tokyo97toITRF94(degreeLat, degreeLon, pointNad);
                            if (success) {
                                double degreeB = pointNad.getDegreeB();
                                double degreeL = pointNad.getDegreeL();
                                if (isTransformBl) {
                                    String line = Fmt.fmt(degreeB, 9) + "," + Fmt.fmt(degreeL, 9) + "," + depth;
                                    ps.println(line);
                                    // The rectangle is expanded with longitude as x and latitude
                                    // as y, although the CSV line writes latitude first.
                                    dataRect.expand(degreeL, degreeB);
                                    countSaved++;
                                } else {
                                    // The plane coordinates use the zone chosen in the dialog and
                                    // come back through the static BL2XY.coordinateX and
                                    // coordinateY.
                                    success = BL2XY.calcXYDegree(degreeL, degreeB, coordNumber);
                                    if (success) {
                                        double xc = BL2XY.coordinateX;
                                        double yc = BL2XY.coordinateY;
                                        String line = Fmt.fmt(xc, 3) + "," + Fmt.fmt(yc, 3) + "," + depth;
                                        ps.println(line);
                                        dataRect.expand(xc, yc);
                                        countSaved++;
                                    } else {
                                        // A point that fails any conversion step is only logged.
                                        // It is not written or counted in countSaved.
                                        Chk.wrt("DEMDep2CsvAction process4 fail BL2XY.calcXYDegree BL");
                                    }
                                }
                            } else {
                                Chk.wrt("DEMDep2CsvAction process4 fail Tokyo97toITRF94 BL");
                            }
                        } else {
                            Chk.wrt("DEMDep2CsvAction process4 fail BL2UTMTokyoDatum.utm2BlRadian");
                        }
                    }
                }
            }
            // Skip counts and the saved count are reported only after the file is closed.
            ps.close();
            if (countSkip1 > 0) {
                landReport.report(Reportable.REPORT, partTitle + " 値が「-999.9」なので変換しなかった点数=" + countSkip1);
            }
            if (countSkip2 > 0) {
                landReport.report(Reportable.REPORT, partTitle + " 標高値が0.0より低いので変換しなかった点数=" + countSkip2);
            }
            landReport.report(Reportable.REPORT, partTitle + " 保存 " + csvOutFile.getAbsolutePath() + " 点数=" + countSaved);
            landReport.report(Reportable.SEPARATOR, "");
            appMediator.showReportLastRow();
            return rowNumber;
        } catch (IOException ioe) {
            // After a write failure, only a warning is reported. The part's row count is still
            // returned, so process3 continues with the next part.
            landReport.report(Reportable.WARNING, partTitle + " 保存できませんでした " + csvOutFile.getAbsolutePath() + " " + ioe.getMessage());
        }
        return rowNumber;
    }
}
