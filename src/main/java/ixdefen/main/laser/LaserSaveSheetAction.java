/*
 * Splits laser point files from one input folder into one SIM file per map sheet, with optional Z
 * correction and cloud removal. actionPerformed shows the dialog on the calling thread, checks
 * both folders, then hands the file list to a new thread that runs process0, which wraps process1
 * with cursor, monitor and error handling. process1 sends each file through process2, which parses
 * lines by extension and selected format and passes each kept point to process3; process3 finds
 * the point's sheet and appends it through that sheet's DataSet. Open DataSets live in a map keyed
 * by sheet name for the whole run, and closeFiles must run last to write the trailer, close every
 * stream and report counts.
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
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 「オリジナルデータから図郭別ファイル作成...」メニュー.
 * <p>
 * 座標とZ値を、指定のフォーマットで読み込み、図郭別のSIMに書き出す。
 */
public class LaserSaveSheetAction extends MeasurableAction {
    /**
     * Used as the dialog title, as the action label with "..." added, and in the start and end
     * report lines.
     */
    private static final String MENU_NAME = "オリジナルデータから図郭別ファイル作成";

    /**
     * Points whose Z is at or below this value are dropped in process2; sheet outline polylines
     * also use it as their Z.
     */
    private static final double UNDEF_ELEVATION = -999.0;

    /**
     * Dialog is built on the first action and reused afterwards, so its last settings stay in
     * place until initialize runs again.
     */
    private AppMediator appMediator;
    private LaserSaveSheetDialog laserSaveSheetDialog;

    /**
     * Scratch rectangle that SheetUtil.calcSheetRectFromPoint fills for every point; process3
     * clones it before a DataSet keeps it, because the next point overwrites it.
     */
    private Rect2d rect2dWork = new Rect2d();

    /** 出力する全ファイルを通した、各点の通し番号（属性なしのときの点名）.*/
    private long pointName;

    /** 雲とみなした点の数. */
    private int countCloud;

    /**
     * Only the label and mediator are set here; the dialog and all per-run counters are set up
     * when the action runs.
     */
    public LaserSaveSheetAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    //############################################################

    public void actionPerformed(ActionEvent event) {
        // Resets the inherited progress and cancel state before a new run, since the action object
        // and its fields are reused across runs.
        super.measureInitialize();

        // Whether TIN 0 exists is passed to the dialog on every call, so the dialog reflects the
        // current map even when it is reused.
        boolean hasMapTin = appMediator.hasMapTin(0);
        LandFrame landFrame = appMediator.getLandFrame();

        // First call builds, sizes and centres the dialog; later calls only re-initialize it and
        // keep its position.
        if (laserSaveSheetDialog == null) {
            laserSaveSheetDialog =
                    new LaserSaveSheetDialog(MENU_NAME, appMediator);
            laserSaveSheetDialog.initialize(hasMapTin);
            laserSaveSheetDialog.pack();
            laserSaveSheetDialog.setLocationToCenter(landFrame);
        } else {
            laserSaveSheetDialog.initialize(hasMapTin);
        }
        laserSaveSheetDialog.show();

        // isOK is read right after show returns; on any result other than OK nothing is validated
        // or started.
        if (laserSaveSheetDialog.isOK() == false) {
            return;
        }

        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        // Each folder check below warns and returns before any thread starts, so no output file is
        // created for a bad selection.
        String folderOpen = laserSaveSheetDialog.getFolderOpen();
        if (folderOpen == null || folderOpen.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File openFolder = new File(folderOpen);
        if (openFolder.exists() == false) {
            appMediator.showWarningDialog("フォルダ["
                    + folderOpen + "]がありません");
            return;
        }
        if (openFolder.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ["
                    + folderOpen + "]はフォルダではありません");
            return;
        }
        // listFiles returns null when the folder cannot be listed; null and empty arrays are both
        // treated as "no files". Subfolders stay in the array and go through process2 like files.
        File[] files = openFolder.listFiles();
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ["
                    + folderOpen + "]にファイルがありません");
            return;
        }

        // The save folder is only validated here; process1 reads the path from the dialog again
        // when the thread runs.
        String folderSave = laserSaveSheetDialog.getFolderSave();
        if (folderSave == null || folderSave.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        File saveFolder = new File(folderSave);
        if (saveFolder.exists() == false) {
            appMediator.showWarningDialog("フォルダ["
                    + folderSave + "]がありません");
            return;
        }
        if (saveFolder.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ["
                    + folderSave + "]はフォルダではありません");
            return;
        }

        // From here the work leaves the calling thread, so actionPerformed returns at once while
        // the files are processed.
        spawn(files);
    }

    //############################################################

    private void spawn(final File[] files) {
        // The file array is captured as final so the anonymous Runnable can hand it to process0 on
        // the new thread.
        Runnable o = new Runnable() {
            public void run() {
                process0(files);
            }
        };
        new Thread(o).start();
    }

    //############################################################

    /**
     * 指定のフォルダ内のファイルを、全て処理する.
     */
    private void process0(File[] files) {
        // Runs on the worker thread: sets the wait cursor, starts the progress monitor, runs
        // process1 and always restores the cursor in finally.
        LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT,
                MENU_NAME + "開始...");
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorSaved = landFrame.getCursor();
        // The previous cursor is saved first so finally can restore it after success, cancel or
        // error.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // The monitor is given this action, whose inherited measure fields process2 updates
            // with file name and progress.
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());

            process1(files);
        } catch (OutOfMemoryError outOfMemoryError) {
            // On memory exhaustion the run stops: gc is requested, a warning goes to the report
            // and a dialog; output files already open are not closed on this path.
            System.gc();
            landReport.report(Reportable.WARNING,
                    "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on every exit path, including the returns in the catch blocks, so the end line
            // is always reported and measureProcessDone is always set.
            landFrame.setCursor(cursorSaved);
            landReport.report(Reportable.REPORT,
                    MENU_NAME + "終了");
            appMediator.showReportLastRow();
            measureProcessDone = true;
        }
    }

    /**
     * 指定のフォルダ内のファイルを、全て処理する.
     */
    private void process1(File[] files) {
        LandReport landReport = appMediator.getLandReport();
        // checkInfo collects items for checking (sheet outlines, or sheets with under half
        // attribute-1 points); checkInfoConfirm collects sheets where attribute 1 reaches 50 %.
        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo checkInfoConfirm = new CheckInfo(1000);

        String folderSave = laserSaveSheetDialog.getFolderSave();
        File saveFolder = new File(folderSave);

        // revisionZ stays 0.0 when correction is off, so process2 can add it to every Z without a
        // branch.
        double revisionZ = 0.0;
        if (laserSaveSheetDialog.isRevision()) {
            revisionZ = laserSaveSheetDialog.getRevisionZ();
            landReport.report(Reportable.REPORT, "Z値の補正量="
                    + revisionZ + "m");
        } else {
            landReport.report(Reportable.REPORT, "Z値の補正なし");
        }

        // tile stays null unless cloud removal is chosen; process2 uses tile != null as the switch
        // for the cloud test, and difference is the allowed height above the TIN.
        TriPointTile tile = null;
        Point3d point3dFoot = new Point3d();
        double difference = 0.0;
        if (laserSaveSheetDialog.isCloud()) {
            tile = appMediator.getTriPointTile(0);
            difference = laserSaveSheetDialog.getDifference();
        }

        // Both counters are fields shared with process2 and DataSet.writePoint, so they must be
        // reset before the first file; pointName then runs on across all files and sheets.
        countCloud = 0;
        pointName = 0;

        /*図郭名→データセットの連想配列.*/
        HashMap dataSets = new HashMap();

        // Files are taken in listFiles order; a cancel, including one raised by process3 when an
        // output file cannot be created, stops after the current file.
        for (int i = 0; i < files.length; i++) {
            process2(files[i], dataSets, revisionZ,
                    tile, difference, saveFolder, checkInfo);
            if (measureCanceled) {
                break;
            }
        }
        // Called after the loop even when cancelled, so every opened sheet file still gets its
        // trailer and is closed.
        closeFiles(dataSets, checkInfo, checkInfoConfirm);
        appMediator.setCheckInfoChecked(checkInfo,
                "オリジナルデータから図郭別ファイル作成");
        appMediator.setCheckInfoConfirm(checkInfoConfirm);
        appMediator.popCoordListPanelChecked();

        // The cloud count is reported only when cloud removal was enabled.
        if (tile != null) {
            landReport.report(Reportable.REPORT,
                    "雲とみなした点の数=" + countCloud);
        }

        if (measureCanceled == true) {
            landReport.report(Reportable.WARNING,
                    "処理を中断したので、全てのデータがファイルに保存されていません");
        }
    }

    /**
     * 指定のフォルダ内のファイルを、１つ処理する.
     * <p>
     * 1ファイルに含まれる全点を処理する.
     */
    private void process2(File file, HashMap dataSets,
            double revisionZ,
            TriPointTile tile, double difference,
            File saveFolder, CheckInfo checkInfo) {
        appMediator.getLandFrame();
        LandReport landReport = appMediator.getLandReport();

        /*入力タイプ.*/
        String extension = StringUtil.getFileExtension(file.getName());
        boolean isSim = false;
        boolean isAsc = false;
        boolean isTxt123ESV = false;
        boolean isTxt234ESV = false;
        boolean isTxt345ESV = false;
        boolean isTxt123Space = false;
        boolean isTxtBLZP = false;
        if (extension != null) {
            // Only "sim" is compared with case; "asc", "txt" and "csv" ignore case. An extension
            // matching none of them leaves every flag false, so the file is opened, hits the final
            // else and is reported with zero points.
            if (extension.compareTo("sim") == 0) {
                isSim = true;
            } else if (extension.compareToIgnoreCase("asc") == 0) {
                isAsc = true;
            } else if (extension.compareToIgnoreCase("txt") == 0) {
                if (laserSaveSheetDialog.isTxtType123Camma()) {
                    isTxt123ESV = true;
                } else if (laserSaveSheetDialog.isTxtType234Camma()) {
                    isTxt234ESV = true;
                } else if (laserSaveSheetDialog.isTxtType345Camma()) {
                    isTxt345ESV = true;
                } else if (laserSaveSheetDialog.isTxtType123Space()) {
                    isTxt123Space = true;
                } else if (laserSaveSheetDialog.isTxtTypeBLZP()) {
                    isTxtBLZP = true;
                } else {
                    ErrorLog.println("LaserSaveSheetAction::process2 unknown txt type");
                    return;
                }
            } else if (extension.compareToIgnoreCase("csv") == 0) {
                if (laserSaveSheetDialog.isTxtType123Camma()) {
                    isTxt123ESV = true;
                } else if (laserSaveSheetDialog.isTxtType234Camma()) {
                    isTxt234ESV = true;
                } else if (laserSaveSheetDialog.isTxtType345Camma()) {
                    isTxt345ESV = true;
                } else if (laserSaveSheetDialog.isTxtType123Space()) {
                    isTxt123Space = true;
                } else if (laserSaveSheetDialog.isTxtTypeBLZP()) {
                    isTxtBLZP = true;
                } else {
                    ErrorLog.println("LaserSaveSheetAction::process2 unknown csv type");
                    return;
                }
            }
        }
        // coded is the coordinate system number, used here only to convert latitude and longitude
        // in the BLZP format.
        boolean attributed = laserSaveSheetDialog.isAttributeName();
        int coded = laserSaveSheetDialog.getCoordNumber();
        // Declared outside the loops and reassigned per line in the formats that carry an
        // attribute; in the sim and asc branches it stays null.
        String attribute = null;

        // Reused for every TIN lookup; getElevationOnTin reads x and y from it and the code then
        // reads the TIN height from its z.
        Point3d point3d = new Point3d();

        long countPoints = 0;

        // Progress uses the file size as the total and a running character count as the current
        // value; the name is shown for the file being read.
        measureString0 = file.getName();
        measureString1 = null;
        measureCountAll = file.length();
        measureCountCurrent = 0;

        BufferedReader in = null;
        try {
            FileReader fileReader = new FileReader(file);
            in = new BufferedReader(fileReader);
            String l;

            if (isSim) {
                while ((l = in.readLine()) != null) {
                    // Adds the line length plus two for the line end that readLine strips, an
                    // estimate set against file.length().
                    measureCountCurrent += l.length() + 2;

                    // Only lines starting with "A01" are points; header and other records are
                    // skipped. Columns 3, 4 and 5 hold y, x and z, the same order writePoint uses.
                    if (l.regionMatches(0, "A01", 0, 3)) {
                        ArrayList tokens = StringUtil.parseComma(l);
                        if (tokens.size() > 5) {
                            String x = (String) tokens.get(4);
                            String y = (String) tokens.get(3);
                            String z = (String) tokens.get(5);
                            double dx = StringUtil.parseDouble(x);
                            double dy = StringUtil.parseDouble(y);
                            double dz = StringUtil.parseDouble(z);

                            /*CSとの差分が指定値より大きければ、雲とみなす.*/
                            if (tile != null) {
                                point3d.x = dx;
                                point3d.y = dy;
                                if (tile.getElevationOnTin(point3d) == true) {
                                    if (dz > point3d.z + difference) {
                                        countCloud ++;
                                        continue;
                                    }
                                }
                            }

                            // Points at or below UNDEF_ELEVATION are skipped without counting;
                            // kept points get the correction, e.g. Z 11.9 with revisionZ -0.3 is
                            // written as 11.6.
                            if (dz > UNDEF_ELEVATION) {
                                process3(dx, dy, dz + revisionZ,
                                        attributed, attribute,
                                        dataSets, saveFolder, checkInfo);
                                countPoints ++;
                            }
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isAsc) {
                while ((l = in.readLine()) != null) {
                    measureCountCurrent += l.length() + 2;

                    // Space-separated lines with at least three tokens: token 0 is y, token 1 is x
                    // and token 2 is z; no attribute is read.
                    ArrayList tokens = StringUtil.parseSpace(l);
                    if (tokens.size() >= 3) {
                        String x = (String) tokens.get(1);
                        String y = (String) tokens.get(0);
                        String z = (String) tokens.get(2);
                        double dx = StringUtil.parseDouble(x);
                        double dy = StringUtil.parseDouble(y);
                        double dz = StringUtil.parseDouble(z);

                        /*CSとの差分が指定値より大きければ、雲とみなす.*/
                        if (tile != null) {
                            point3d.x = dx;
                            point3d.y = dy;
                            if (tile.getElevationOnTin(point3d) == true) {
                                if (dz > point3d.z + difference) {
                                    countCloud ++;
                                    continue;
                                }
                            }
                        }

                        if (dz > UNDEF_ELEVATION) {
                            process3(dx, dy, dz + revisionZ,
                                    attributed, attribute,
                                    dataSets, saveFolder, checkInfo);
                            countPoints ++;
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt123ESV) {
                while ((l = in.readLine()) != null) {
                    measureCountCurrent += l.length() + 2;

                    // Comma-separated x, y, z in tokens 0 to 2; a fourth token becomes the
                    // attribute when attributes are enabled.
                    ArrayList tokens = StringUtil.parseComma(l);
                    int tokenCount = tokens.size();
                    if (tokenCount >= 3) {
                        String x = (String) tokens.get(0);
                        String y = (String) tokens.get(1);
                        String z = (String) tokens.get(2);
                        double dx = StringUtil.parseDouble(x);
                        double dy = StringUtil.parseDouble(y);
                        double dz = StringUtil.parseDouble(z);

                        /*CSとの差分が指定値より大きければ、雲とみなす*/
                        if (tile != null) {
                            point3d.x = dx;
                            point3d.y = dy;
                            if (tile.getElevationOnTin(point3d) == true) {
                                if (dz > point3d.z + difference) {
                                    countCloud ++;
                                    continue;
                                }
                            }
                        }

                        if (dz > UNDEF_ELEVATION) {
                            /*最後のトークンは、属性に使う*/
                            if (attributed && tokenCount > 3) {
                                attribute = (String) tokens.get(3);
                            } else {
                                attribute = null;
                            }

                            process3(dx, dy, dz + revisionZ,
                                    attributed, attribute,
                                    dataSets, saveFolder, checkInfo);
                            countPoints ++;
                        }
                    }

                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt234ESV) {
                // Counts lines from 1 so warnings can name the line that failed the number check.
                int line = 0;
                while ((l = in.readLine()) != null) {
                    measureCountCurrent += l.length() + 2;
                    line ++;
                    ArrayList tokens = StringUtil.parseComma(l);
                    int tokenCount = tokens.size();
                    // Layout with x, y, z in tokens 1 to 3; this is the only format that checks
                    // each value is numeric before parsing.
                    if (tokenCount >= 4) {
                        String x = (String) tokens.get(1);
                        String y = (String) tokens.get(2);
                        String z = (String) tokens.get(3);

                        // A non-numeric coordinate logs to Chk, reports the file name, line number
                        // and whole line as a warning, and skips the line without counting it.
                        if (StringUtil.isNumber(x) == false) {
                            Chk.wrt("LaserSaveSheetAction::process2 strX=["
                                    + x + "] "
                                    + file.getAbsolutePath());
                            landReport.report(Reportable.WARNING,
                                    file.getName() + " " + line
                                    + "行 「" + l + "」");
                            continue;
                        }
                        if (StringUtil.isNumber(y) == false) {
                            Chk.wrt("LaserSaveSheetAction::process2 strY=["
                                    + y + "] "
                                    + file.getAbsolutePath());
                            landReport.report(Reportable.WARNING,
                                    file.getName() + " " + line
                                    + "行 「" + l + "」");
                            continue;
                        }
                        if (StringUtil.isNumber(z) == false) {
                            Chk.wrt("LaserSaveSheetAction::process2 strX=["
                                    + z + "] "
                                    + file.getAbsolutePath());
                            landReport.report(Reportable.WARNING,
                                    file.getName() + " " + line
                                    + "行 「" + l + "」");
                            continue;
                        }

                        double dx = StringUtil.parseDouble(x);
                        double dy = StringUtil.parseDouble(y);
                        double dz = StringUtil.parseDouble(z);

                        /*CSとの差分が指定値より大きければ、雲とみなす*/
                        if (tile != null) {
                            point3d.x = dx;
                            point3d.y = dy;
                            if (tile.getElevationOnTin(point3d) == true) {
                                if (dz > point3d.z + difference) {
                                    countCloud ++;
                                    continue;
                                }
                            }
                        }

                        if (dz > UNDEF_ELEVATION) {
                            /*最後のトークンは、属性に使う*/
                            if (attributed && tokenCount > 5) {
                                attribute = (String) tokens.get(5);
                            } else if (attributed && tokenCount > 4) {
                                attribute = (String) tokens.get(4);
                            } else {
                                attribute = null;
                            }

                            process3(dx, dy, dz + revisionZ,
                                    attributed, attribute,
                                    dataSets, saveFolder, checkInfo);
                            countPoints ++;
                        }
                    }

                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt345ESV) {
                while ((l = in.readLine()) != null) {
                    measureCountCurrent += l.length() + 2;

                    ArrayList tokens = StringUtil.parseComma(l);
                    int tokenCount = tokens.size();
                    // Layout with x, y, z in tokens 2 to 4; only token 5 is used as an attribute.
                    if (tokenCount >= 5) {
                        String x = (String) tokens.get(2);
                        String y = (String) tokens.get(3);
                        String z = (String) tokens.get(4);
                        double dx = StringUtil.parseDouble(x);
                        double dy = StringUtil.parseDouble(y);
                        double dz = StringUtil.parseDouble(z);

                        /*CSとの差分が指定値より大きければ、雲とみなす*/
                        if (tile != null) {
                            point3d.x = dx;
                            point3d.y = dy;
                            if (tile.getElevationOnTin(point3d) == true) {
                                if (dz > point3d.z + difference) {
                                    countCloud ++;
                                    continue;
                                }
                            }
                        }

                        if (dz > UNDEF_ELEVATION) {
                            /*最後のトークンは、属性に使う*/
                            if (attributed && tokenCount > 5) {
                                attribute = (String) tokens.get(5);
                            } else {
                                attribute = null;
                            }

                            process3(dx, dy, dz + revisionZ,
                                    attributed, attribute,
                                    dataSets, saveFolder, checkInfo);
                            countPoints ++;
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt123Space) {
                while ((l = in.readLine()) != null) {
                    measureCountCurrent += l.length() + 2;

                    // Space-separated x, y, z in tokens 0 to 2, attribute in token 3 when present.
                    ArrayList tokens = StringUtil.parseSpace(l);
                    int tokenCount = tokens.size();
                    if (tokenCount >= 3) {
                        String x = (String) tokens.get(0);
                        String y = (String) tokens.get(1);
                        String z = (String) tokens.get(2);
                        double dx = StringUtil.parseDouble(x);
                        double dy = StringUtil.parseDouble(y);
                        double dz = StringUtil.parseDouble(z);

                        /*CSとの差分が指定値より大きければ、雲とみなす.*/
                        if (tile != null) {
                            point3d.x = dx;
                            point3d.y = dy;
                            if (tile.getElevationOnTin(point3d) == true) {
                                if (dz > point3d.z + difference) {
                                    countCloud ++;
                                    continue;
                                }
                            }
                        }

                        if (dz > UNDEF_ELEVATION) {
                            /*最後のトークンは、属性に使う.*/
                            if (attributed && tokenCount > 3) {
                                attribute = (String) tokens.get(3);
                            } else {
                                attribute = null;
                            }

                            process3(dx, dy, dz + revisionZ,
                                    attributed, attribute,
                                    dataSets, saveFolder, checkInfo);
                            countPoints ++;
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxtBLZP) {
                while ((l = in.readLine()) != null) {
                    measureCountCurrent += l.length() + 2;

                    // Token 0 is decimal longitude and token 1 decimal latitude; they are turned
                    // into plane x and y before the shared cloud and Z logic.
                    ArrayList tokens = StringUtil.parseSpace(l);
                    int tokenCount = tokens.size();
                    if (tokenCount >= 3) {
                        String strL = (String) tokens.get(0);/*10進経度*/
                        String strB = (String) tokens.get(1);/*10進緯度*/
                        double dL = StringUtil.parseDouble(strL);
                        // Latitude goes first, longitude second, with the dialog's coordinate
                        // system number; a false result skips the line without counting it.
                        if (BL2XY.calcXYDegree(StringUtil.parseDouble(strB), dL, coded)
                                == false) {
                            continue;
                        }
                        // The converted coordinates are read from static fields of BL2XY, so they
                        // must be taken right after calcXYDegree succeeds.
                        double dx = BL2XY.coordinateX;
                        double dy = BL2XY.coordinateY;
                        String z = (String) tokens.get(2);
                        double dz = StringUtil.parseDouble(z);

                        /*CSとの差分が指定値より大きければ、雲とみなす*/
                        if (tile != null) {
                            point3d.x = dx;
                            point3d.y = dy;
                            if (tile.getElevationOnTin(point3d) == true) {
                                if (dz > point3d.z + difference) {
                                    countCloud ++;
                                    continue;
                                }
                            }
                        }

                        if (dz > UNDEF_ELEVATION) {
                            /*最後のトークンは、属性に使う*/
                            if (attributed && tokenCount > 3) {
                                attribute = (String) tokens.get(3);
                            } else {
                                attribute = null;
                            }

                            process3(dx, dy, dz + revisionZ,
                                    attributed, attribute,
                                    dataSets, saveFolder, checkInfo);
                            countPoints ++;
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else {
                ErrorLog.println("LaserSaveSheetAction::process2 unknown");
            }
            in.close();
        } catch (IOException e) {
        }
        // The count covers only points passed to process3; cloud points, lines below
        // UNDEF_ELEVATION and rejected lines are left out.
        landReport.report(Reportable.REPORT,
                "入力"
                + " " + file.getAbsolutePath()
                + " 点数=" + countPoints);
    }

    /**
     * 指定の座標値と属性を、図郭別ファイルに書き出す.
     * @param dx x
     * @param dy y
     * @param dz z
     * @param attributed 属性を付加するか
     * @param attribute 属性（nullも）
     * @param dataSets 図郭別データセットの連想配列
     * @param saveFolder 保存フォルダ
     * @param checkInfo チェック対象等
     */
    private void process3(double dx, double dy, double dz,
            boolean attributed, String attribute,
            HashMap dataSets, File saveFolder, CheckInfo checkInfo) {
        LandReport landReport = appMediator.getLandReport();

        /*座標系番号と図郭種類を決める.*/
        int coordNumber = laserSaveSheetDialog.getCoordNumber();
        int mapScale = 500;
        if (laserSaveSheetDialog.isMapLevel0500()) {
            mapScale = 500;
        } else if (laserSaveSheetDialog.isMapLevel1000()) {
            mapScale = 1000;
        } else if (laserSaveSheetDialog.isMapLevel2500()) {
            mapScale = 2500;
        }

        /*座標値が含まれる図郭を算出*/
        String sheetName = SheetUtil.calcSheetRectFromPoint(
                coordNumber, mapScale, // 座標系番号、図郭種類
                false, false,
                dx, dy, // 対象
                rect2dWork, // 結果
                landReport);
        // A null sheet name means SheetUtil found no sheet for the point; the point is dropped
        // after logging to Chk.
        if (sheetName == null) {
            Chk.wrt("LaserSaveSheetAction::process3 null stirng");
            return;
        }

        // A sheet name seen for the first time opens its output file; later points in the same
        // sheet reuse the stored DataSet.
        DataSet dataSet = (DataSet) dataSets.get(sheetName);
        if (dataSet == null) {
            // The clone keeps this sheet's rectangle, since rect2dWork is overwritten for the next
            // point.
            dataSet = createDataSet(sheetName,
                    (Rect2d) rect2dWork.clone(), saveFolder);
            // When the file cannot be created the whole run is cancelled through measureCanceled,
            // which the file and line loops check.
            if (dataSet == null) {
                // 図郭別ファイルが作れないので処理を中断する
                measureCanceled = true;
                return;
            }
            dataSets.put(sheetName, dataSet);

            // Without attributes, each new sheet's outline is added once as a closed five-vertex
            // ring starting and ending at the lower-left corner; with attributes, closeFiles adds
            // outlines based on attribute-1 counts instead.
            if (attributed == false) {
                /*属性なし→図郭外枠をチェック対象に加える*/
                Polyline3d polyline3d = new Polyline3d(5);
                polyline3d.add(rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION);
                polyline3d.add(rect2dWork.maxX, rect2dWork.minY, UNDEF_ELEVATION);
                polyline3d.add(rect2dWork.maxX, rect2dWork.maxY, UNDEF_ELEVATION);
                polyline3d.add(rect2dWork.minX, rect2dWork.maxY, UNDEF_ELEVATION);
                polyline3d.add(rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION);
                checkInfo.addInfo(
                        0, sheetName, polyline3d,
                        new Point3d(rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION),
                        polyline3d);
            }
        }

        /*座標点を保存*/
        dataSet.writePoint(dx, dy, dz, attributed, attribute);
    }

    /**
     * Opens saveFolder/sheetName.sim, writes the SIM header and an "A00," line, and wraps the
     * stream in a DataSet; returns null after a warning when the file cannot be opened or written.
     */
    private DataSet createDataSet(String sheetName, Rect2d rect2d,
            File saveFolder) {
        // FileOutputStream replaces any file of the same name, so a second run into the same
        // folder overwrites earlier sheets.
        File file = new File(saveFolder, sheetName + ".sim");
        Chk.wrt("LaserSaveSheetAction::createDataSet " + file.getAbsolutePath());
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(fileOutputStream);
            SIMWriteUtil.writeHeader(1, null, printStream);
            printStream.println("A00,");
            return new DataSet(printStream, file, rect2d);
        } catch (FileNotFoundException e) {
            appMediator.getLandReport().report(Reportable.WARNING,
                    "ファイル" + file.getAbsolutePath()
                    + "を開くことができません");
            return null;
        } catch (IOException e) {
            appMediator.getLandReport().report(Reportable.WARNING,
                    "ファイル" + file.getAbsolutePath()
                    + "の書き出しで何らかの問題が発生しました");
            return null;
        }
    }

    /**
     * 全点を処理したら、全ての図郭に対してA99を書き込んで、ファイルを閉じる.
     */
    private void closeFiles(HashMap dataSets, CheckInfo checkInfo,
            CheckInfo checkInfoConfirm) {
        LandReport landReport = appMediator.getLandReport();

        // With no sheet created nothing is written and no check items are added.
        if (dataSets.isEmpty()) {
            return;
        }

        boolean attributed = laserSaveSheetDialog.isAttributeName();

        // DataSet.compareTo orders sheets by their attribute-1 count, smallest first, so report
        // lines and check items follow that order.
        Object[] values = dataSets.values().toArray();
        Arrays.sort(values);
        for (int i = 0; i < values.length; i++) {

            DataSet dataSet = (DataSet) values[i];
            // Each file gets its "A99," trailer before its stream is closed; DataSets are not used
            // after this.
            dataSet.printStream.println("A99,");
            dataSet.printStream.close();
            landReport.report(Reportable.REPORT,
                    "保存"
                    + " " + dataSet.file.getAbsolutePath()
                    + " 点数=" + dataSet.countAll);
            if (attributed) {
                // Points written with attributes on but a null attribute raise countAll without
                // entering any bucket, so this sum can be below countAll; the warning below shows
                // the sum when they differ.
                long sum = dataSet.countAttr0 + dataSet.countAttr1
                        + dataSet.countAttr2 + dataSet.countAttr3
                        + dataSet.countAttrElse;
                // par is one percent of the sum, so count / par is a percentage: e.g. sum 400
                // gives par 4.0, and 250 attribute-1 points give 62.5 %.
                double par = sum / 100.0;
                landReport.report(Reportable.REPORT,
                        " 属性=0 点数=" + dataSet.countAttr0
                        + " ％=" + Fmt.fmt(dataSet.countAttr0 / par, 1) + "%");
                landReport.report(Reportable.REPORT,
                        " 属性=1 点数=" + dataSet.countAttr1
                        + " ％=" + Fmt.fmt(dataSet.countAttr1 / par, 1) + "%");
                landReport.report(Reportable.REPORT,
                        " 属性=2 点数=" + dataSet.countAttr2
                        + " ％=" + Fmt.fmt(dataSet.countAttr2 / par, 1) + "%");
                landReport.report(Reportable.REPORT,
                        " 属性=3 点数=" + dataSet.countAttr3
                        + " ％=" + Fmt.fmt(dataSet.countAttr3 / par, 1) + "%");
                landReport.report(Reportable.REPORT,
                        " 属性=? 点数=" + dataSet.countAttrElse
                        + " ％=" + Fmt.fmt(dataSet.countAttrElse / par, 1) + "%");
                if (sum != dataSet.countAll) {
                    landReport.report(Reportable.WARNING,
                            " 属性=* 合計=" + sum);
                }

                /*属性1の点数が過半か？*/
                Polyline3d polyline3d = new Polyline3d(5);
                polyline3d.add(dataSet.rect2d.minX, dataSet.rect2d.minY, UNDEF_ELEVATION);
                polyline3d.add(dataSet.rect2d.maxX, dataSet.rect2d.minY, UNDEF_ELEVATION);
                polyline3d.add(dataSet.rect2d.maxX, dataSet.rect2d.maxY, UNDEF_ELEVATION);
                polyline3d.add(dataSet.rect2d.minX, dataSet.rect2d.maxY, UNDEF_ELEVATION);
                polyline3d.add(dataSet.rect2d.minX, dataSet.rect2d.minY, UNDEF_ELEVATION);
                Point3d point3d = new Point3d(
                        dataSet.rect2d.minX, dataSet.rect2d.minY, UNDEF_ELEVATION);
                String info = dataSet.file.getName()
                        + " 属性=1 点数=" + dataSet.countAttr1
                        + " ％=" + Fmt.fmt(dataSet.countAttr1 / par, 1) + "%";
                // Sheets where attribute 1 reaches 50 % go to checkInfoConfirm; all others, e.g.
                // 150 of 400 points (37.5 %), go to checkInfo. Both use the sheet outline with its
                // lower-left corner as the point.
                if (dataSet.countAttr1 / par >= 50.0) {
                    checkInfoConfirm.addInfo(
                            0,
                            info, polyline3d, point3d, polyline3d);
                } else {
                    checkInfo.addInfo(
                            0,
                            info, polyline3d, point3d, polyline3d);
                }
            }
        }
    }

    /**
     * 出力するファイルに対する情報.
     */
    private class DataSet implements Comparable {
        /**
         * countAll numbers points within this file; the countAttr fields count attributes "0" to
         * "3" and anything else, and are filled only when attributes are enabled.
         */
        long countAll;
        long countAttr0;
        long countAttr1;
        long countAttr2;
        long countAttr3;
        long countAttrElse;
        PrintStream printStream;
        File file;
        Rect2d rect2d;

        DataSet(PrintStream printStream, File file, Rect2d rect2d) {
            this.printStream = printStream;
            this.file = file;
            this.rect2d = rect2d;
            countAll = 0;
        }

        /**
         * Each call advances both counters: e.g. with points alternating between sheets A and B, A
         * gets sequence 1 with name 1, B sequence 1 with name 2, then A sequence 2 with name 3.
         */
        void writePoint(double dx, double dy, double dz,
                boolean attributed, String attribute) {
            countAll ++;
            pointName ++;
            // Attributes are compared as exact strings, so " 1" or "01" land in countAttrElse.
            if (attributed && attribute != null) {
                if (attribute.compareTo("0") == 0) {
                    countAttr0 ++;
                } else if (attribute.compareTo("1") == 0) {
                    countAttr1 ++;
                } else if (attribute.compareTo("2") == 0) {
                    countAttr2 ++;
                } else if (attribute.compareTo("3") == 0) {
                    countAttr3 ++;
                } else {
                    countAttrElse ++;
                }
            }

            // Writes "A01,sequence,name,y,x,z," with y before x; the name is the attribute (empty
            // when null) when attributes are on, otherwise the running pointName.
            printStream.println(
                    "A01,"
                    + countAll
                    + "," + (attributed ? ((attribute != null) ? attribute : "") : Long.toString(pointName))
                    + "," + dy
                    + "," + dx
                    + "," + dz
                    + ","
                    );
        }

        /**
         * 属性1の点数 (countAttr1) ごとに、昇順となる.
         * @param other 比較相手
         */
        public int compareTo(Object other) {
            // Returns the difference of the attribute-1 counts, cast to int, giving ascending
            // order for the sort in closeFiles.
            DataSet dataSet = (DataSet) other;
            return (int) (countAttr1 - dataSet.countAttr1);
        }
    }
}
