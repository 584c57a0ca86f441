/*
 * Copies, from every file in a chosen input folder, only the laser point lines whose plan
 * coordinates fall inside the closed polylines of a chosen DXF file, and writes them under the
 * same file name into an output folder. actionPerformed checks the dialog's folders on the calling
 * thread, then spawn starts process0 on a new thread, which sets the wait cursor, starts a
 * MonitorMulti and calls process1. process1 reads the DXF, builds one merged TriPointTile through
 * createTriPointTile and passes each input file to process2, which parses lines by extension and
 * dialog format and hands the kept raw lines to process3 for writing. Progress is kept in the
 * inherited measure fields, and measureCanceled is polled between lines and between files to stop
 * early.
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
import java.util.HashMap;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * レーザデータ編集アクション
 */
public class LaserSavePartAction extends MeasurableAction {

    /**
     * 編集メニュー名
     */
    private static final String MENU_NAME = "オリジナルデータの一部を取り出す";

    /**
     * 未定義の標高値
     */
    private static final double UNDEF_ELEVATION = -999.0;

    /**
     * AppMediator
     */
    private AppMediator appMediator;

    /**
     * ダイアログ
     */
    private LaserSavePartDialog laserSavePartDialog;

    /**
     * 作業用の2次元領域
     */
    private Rect2d rect2dWork = new Rect2d();

    private long pointName;

    private int countCloud;


    /**
     * コンストラクタ
     *
     * @param appMediator AppMediator
     */
    public LaserSavePartAction(AppMediator appMediator) {

        // The label is the menu name with an ellipsis appended, since running the action first
        // opens the setting dialog.
        super(MENU_NAME + "...");

        // AppMediatorの設定
        this.appMediator = appMediator;

    }


    /**
     * アクション実行
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {

        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログ
        if (laserSavePartDialog == null) {
            laserSavePartDialog = new LaserSavePartDialog(MENU_NAME, appMediator);
            laserSavePartDialog.initialize();
            laserSavePartDialog.pack();
            laserSavePartDialog.setLocationToCenter(landFrame);
        } else {
            laserSavePartDialog.initialize();
        }
        laserSavePartDialog.show();
        // isOK is read right after show, so the user's choice in the dialog decides whether
        // anything is done.
        if (!laserSavePartDialog.isOK()) {
            return;
        }

        // The report panel is raised and the status bar cleared before validation, so warnings
        // below appear with a fresh status.
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        String openTxtFolder = laserSavePartDialog.getOpenTxtFolder();
        // Every failed check below shows a warning and returns before any thread is started, so
        // nothing is read or written.
        if (openTxtFolder == null || openTxtFolder.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File folder = new File(openTxtFolder);
        if (!folder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]がありません");
            return;
        }
        if (!folder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]はフォルダではありません");
            return;
        }
        // listFiles gives null when the folder cannot be listed, and an empty folder is rejected
        // too; subfolders stay in the array and reach process2 like files.
        final File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]にファイルがありません");
            return;
        }

        // The output folder must already exist and is never created here.
        String saveTxt = laserSavePartDialog.getSaveTxt();
        if (saveTxt == null || saveTxt.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        File saveFolder = new File(saveTxt);
        if (!saveFolder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + saveTxt + "]がありません");
            return;
        }
        if (!saveFolder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + saveTxt + "]はフォルダではありません");
            return;
        }

        // 処理
        spawn(files);

    }

    /**
     * スレッドを作って実行
     */
    private void spawn(final File[] files) {

        // The work runs on a new plain thread so actionPerformed returns at once; files is final
        // so the anonymous Runnable can capture it.
        Runnable runner = new Runnable() {
            public void run() {
                process0(files);
            }
        };
        new Thread(runner).start();

    }

    /**
     * 処理0
     */
    private void process0(File[] files) {

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        // The frame's current cursor is saved so the finally block can restore it whatever happens
        // in process1.
        Cursor saveCursor = landFrame.getCursor();
        Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        landFrame.setCursor(waitCursor);

        try {
            // The monitor is started before process1 and is handed this action, whose measure
            // fields process2 keeps updating.
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            process1(files);
        } catch (OutOfMemoryError e) {
            // On memory exhaustion the run stops, a warning and a separator go to the report, and
            // a warning dialog is shown.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } catch (Exception e) {
            // Any other exception is only printed; the finally block still restores the cursor and
            // reports the end.
            e.printStackTrace();
        } finally {
            landFrame.setCursor(saveCursor);
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            appMediator.showReportLastRow();
            // Set in every outcome, including failures, so the end of processing is signalled the
            // same way each time.
            measureProcessDone = true;
        }

    }

    /**
     * 処理1
     */
    private void process1(File[] files) {

        LandReport landReport = appMediator.getLandReport();

        // 成果
        CheckInfo checkInfo = new CheckInfo(1000);
        // confirmInfo receives no entries in this action and is passed on empty.
        CheckInfo confirmInfo = new CheckInfo(1000);

        // The DXF path is re-read from the dialog on the worker thread; a missing file is only
        // reported, while a failed read also shows a dialog.
        String openDxfPath = laserSavePartDialog.getOpenDxfFile();
        File dxfFile = new File(openDxfPath);
        if (!dxfFile.exists()) {
            landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + "がありません");
            return;
        }
        DXFData dxfData = DXFReadAction.process4(
                dxfFile, true, 5.0, false, false, false,
                null, -9, true, true, 0.0,
                true, false, true, true,
                MENU_NAME, appMediator);
        if (dxfData == null) {
            appMediator.showWarningDialog(dxfFile.getAbsolutePath() + "のリードに失敗しました");
            return;
        }
        // createTriPointTile reports its own reason before returning null, so nothing more is said
        // here.
        TriPointTile tile = createTriPointTile(dxfData);
        if (tile == null) {
            return;
        }

        // 出力フォルダ
        String saveTxt = laserSavePartDialog.getSaveTxt();
        File saveFolder = new File(saveTxt);

        HashMap pointHash = new HashMap();

        // レーザ点群改編
        for (int ii = 0; ii < files.length; ii++) {
            process2(files[ii], pointHash, tile, saveFolder, checkInfo);
            if (measureCanceled) {
                break;
            }
        }

        // チェック
        appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirmInfo);

        // メッセージ
        if (measureCanceled) {
            landReport.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
        }

    }

    /**
     * 処理2
     */
    private void process2(
            File file,
            HashMap pointHash,
            TriPointTile tile,
            File saveFolder,
            CheckInfo checkInfo) {

        LandFrame landFrame = appMediator.getLandFrame();
        LandReport landReport = appMediator.getLandReport();

        // Only "sim" is matched case-sensitively; its branch below reads nothing, so such files
        // write no output but are still reported with zero points.
        String ext = StringUtil.getFileExtension(file.getName());
        boolean isSim = false;
        boolean isAsc = false;
        boolean isTxt123Camma = false;
        boolean isTxt234Camma = false;
        boolean isTxt345Camma = false;
        boolean isTxt123Space = false;
        if (ext != null) {
            if (ext.compareTo("sim") == 0) {
                isSim = true;
            } else if (ext.compareToIgnoreCase("asc") == 0) {
                isAsc = true;
            } else if (ext.compareToIgnoreCase("txt") == 0) {
                // txt and csv files share the dialog's format choice, tested in this fixed order;
                // when none is chosen the file is logged and skipped with no output and no report
                // line.
                if (laserSavePartDialog.isTxtType123Camma()) {
                    isTxt123Camma = true;
                } else if (laserSavePartDialog.isTxtType234Camma()) {
                    isTxt234Camma = true;
                } else if (laserSavePartDialog.isTxtType345Camma()) {
                    isTxt345Camma = true;
                } else if (laserSavePartDialog.isTxtType123Space()) {
                    isTxt123Space = true;
                } else {
                    ErrorLog.println("LaserSavePartAction::process2 unknown txt type");
                    return;
                }
            } else if (ext.compareToIgnoreCase("csv") == 0) {
                if (laserSavePartDialog.isTxtType123Camma()) {
                    isTxt123Camma = true;
                } else if (laserSavePartDialog.isTxtType234Camma()) {
                    isTxt234Camma = true;
                } else if (laserSavePartDialog.isTxtType345Camma()) {
                    isTxt345Camma = true;
                } else if (laserSavePartDialog.isTxtType123Space()) {
                    isTxt123Space = true;
                } else {
                    ErrorLog.println("LaserSavePartAction::process2 unknown csv type");
                    return;
                }
            }
        }

        ArrayList arrayPoint = new ArrayList(10000);

        BufferedReader br = null;
        Point3d point = new Point3d();
        long pointCounter = 0;

        // Progress is approximated in bytes: the total is the file length and each line adds its
        // length plus two for a CR LF terminator, so an 11-character line advances the counter by
        // 13.
        measureString0 = file.getName();
        measureString1 = null;
        measureCountAll = file.length();
        measureCountCurrent = 0;

        try {
            FileReader fr = null;
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            boolean loop = true;
            double elevation = UNDEF_ELEVATION;
            // Extensions other than sim, asc, txt and csv leave every flag false and end in the
            // final else, which only logs the name.
            if (isSim) {
            } else if (isAsc) {
                while (loop) {
                    String line = null;
                    line = br.readLine();
                    if (line == null) {
                        loop = false;
                        break;
                    }
                    // Lines with fewer than three tokens are passed over without being counted in
                    // pointCounter.
                    measureCountCurrent += (line.length() + 2);
                    ArrayList token = StringUtil.parseSpace(line);
                    if (token.size() >= 3) {
                        String elemY = (String) token.get(1);
                        String elemX = (String) token.get(0);
                        String elemZ = (String) token.get(2);
                        double y = StringUtil.parseDouble(elemY);
                        double x = StringUtil.parseDouble(elemX);
                        elevation = StringUtil.parseDouble(elemZ);
                        // pointCounter counts every parsed row whether inside or not, so the input
                        // report gives rows examined while process3 reports rows kept.
                        ++pointCounter;
                        // 2列目、1列目の順で判定する
                        if (tile.isInTriangle(y, x)) {
                            // The original text line is stored, not the parsed values, so the
                            // output repeats the input lines exactly, including any extra columns.
                            arrayPoint.add(line);
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt123Camma) {
                while (loop) {
                    String line = null;
                    line = br.readLine();
                    if (line == null) {
                        loop = false;
                        break;
                    }
                    // Columns 1, 2 and 3 are X, Y and Z, tested in that order, unlike the asc
                    // branch above.
                    measureCountCurrent += (line.length() + 2);
                    ArrayList token = StringUtil.parseComma(line);
                    if (token.size() >= 3) {
                        String elemX = (String) token.get(0);
                        String elemY = (String) token.get(1);
                        String elemZ = (String) token.get(2);
                        double x = StringUtil.parseDouble(elemX);
                        double y = StringUtil.parseDouble(elemY);
                        elevation = StringUtil.parseDouble(elemZ);
                        ++pointCounter;
                        if (tile.isInTriangle(x, y)) {
                            arrayPoint.add(line);
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt234Camma) {
                while (loop) {
                    String line = null;
                    line = br.readLine();
                    if (line == null) {
                        loop = false;
                        break;
                    }
                    measureCountCurrent += (line.length() + 2);
                    ArrayList token = StringUtil.parseComma(line);
                    // Here columns 2, 3 and 4 hold X, Y and Z, so at least four tokens are needed.
                    if (token.size() >= 4) {
                        String elemX = (String) token.get(1);
                        String elemY = (String) token.get(2);
                        String elemZ = (String) token.get(3);
                        // Only this format checks that the three columns are numeric; a row such
                        // as a text header is logged and skipped without counting, and the
                        // continue also skips the cancel check for that row.
                        if (!StringUtil.isNumber(elemX)) {
                            Chk.wrt("LaserSavePartAction::process2 strX=[" + elemX + "] " + file.getAbsolutePath());
                            continue;
                        }
                        if (!StringUtil.isNumber(elemY)) {
                            Chk.wrt("LaserSavePartAction::process2 strY=[" + elemY + "] " + file.getAbsolutePath());
                            continue;
                        }
                        if (!StringUtil.isNumber(elemZ)) {
                            Chk.wrt("LaserSavePartAction::process2 strX=[" + elemZ + "] " + file.getAbsolutePath());
                            continue;
                        }
                        double x = StringUtil.parseDouble(elemX);
                        double y = StringUtil.parseDouble(elemY);
                        elevation = StringUtil.parseDouble(elemZ);
                        ++pointCounter;
                        if (tile.isInTriangle(x, y)) {
                            arrayPoint.add(line);
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt345Camma) {
                while (loop) {
                    String line = null;
                    line = br.readLine();
                    if (line == null) {
                        loop = false;
                        break;
                    }
                    measureCountCurrent += (line.length() + 2);
                    ArrayList token = StringUtil.parseComma(line);
                    // Columns 3, 4 and 5 hold X, Y and Z, so at least five tokens are needed.
                    if (token.size() >= 5) {
                        String elemX = (String) token.get(2);
                        String elemY = (String) token.get(3);
                        String elemZ = (String) token.get(4);
                        double x = StringUtil.parseDouble(elemX);
                        double y = StringUtil.parseDouble(elemY);
                        elevation = StringUtil.parseDouble(elemZ);
						++pointCounter;
                        if (tile.isInTriangle(x, y)) {
                            arrayPoint.add(line);
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else if (isTxt123Space) {
                while (loop) {
                    String line = null;
                    line = br.readLine();
                    if (line == null) {
                        loop = false;
                        break;
                    }
                    measureCountCurrent += (line.length() + 2);
                    // Same column order as the comma format, but split on spaces.
                    ArrayList token = StringUtil.parseSpace(line);
                    if (token.size() >= 3) {
                        String elemX = (String) token.get(0);
                        String elemY = (String) token.get(1);
                        String elemZ = (String) token.get(2);
                        double x = StringUtil.parseDouble(elemX);
                        double y = StringUtil.parseDouble(elemY);
                        elevation = StringUtil.parseDouble(elemZ);
                        ++pointCounter;
                        if (tile.isInTriangle(x, y)) {
                            arrayPoint.add(line);
                        }
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            } else {
                Chk.wrt("LaserSavePartAction::process2 unknown file extension [" + file.getName() + "]");
            }

            br.close();

        } catch (IOException ex) {
            // 読み込みエラーは無視する
        }

        // process3 runs even after a read error or a cancel, writing whatever lines were gathered
        // before the loop stopped.
        process3(arrayPoint, file, saveFolder);
        landReport.report(
                Reportable.REPORT,
                "入力 " + file.getAbsolutePath() + " 点数=" + pointCounter);
    }

    /**
     * 処理3
     */
    private void process3(ArrayList arrayPoint, File sourceFile, File saveFolder) {

        LandReport landReport = appMediator.getLandReport();

        // A file with no point inside the region produces no output file and no output report
        // line.
        if (arrayPoint.isEmpty()) {
            return;
        }
        Object[] object = arrayPoint.toArray();

        String filename = sourceFile.getName();
        // The output keeps the source file name in the output folder, so an existing file of that
        // name is replaced.
        File file = new File(saveFolder, filename);
        try {
            FileOutputStream fos = null;
            PrintStream ps = null;
            fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            for (int i = 0; i < object.length; ++i) {
                // Each stored line is written back with println, so lines end with the platform's
                // line separator.
                ps.println((String) object[i]);
            }
            ps.close();
            landReport.report(
                    Reportable.REPORT,
                    "出力 " + file.getAbsolutePath() + " 点数=" + object.length);
        } catch (FileNotFoundException ex) {
            landReport.report(
                    Reportable.WARNING,
                    "ファイル" + file.getAbsolutePath() + "を開くことができません");
        } catch (IOException ex) {
            landReport.report(
                    Reportable.WARNING,
                    "ファイル" + file.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
        }

    }

    /**
     * TriPointTileを作成する。
     *
     * @param dxfData DXFData
     * @return TriPointTile
     */
    private TriPointTile createTriPointTile(DXFData dxfData) {

        LandReport landReport = appMediator.getLandReport();

        DXFPolyline[] dxfPolylines = dxfData.getPolylineArray();
        // A DXF without any polyline array is reported and no tile is built, which makes process1
        // stop before reading any laser file.
        if (dxfPolylines == null) {
            landReport.report(Reportable.WARNING,
                    dxfData.getFullName() + "にはポリラインがありません");
            return null;
        }

        ArrayList closedPolylines = new ArrayList(dxfPolylines.length);
        for (int i = 0; i < dxfPolylines.length; ++i) {
            // Only closed polylines can bound a region; open ones are dropped, and the kept ones
            // are clones of their Polyline3d.
            if (dxfPolylines[i].isClosed()) {
                closedPolylines.add(dxfPolylines[i].getPolyline3d().clone());
            }
        }
        int size = closedPolylines.size();
        if (size == 0) {
            landReport.report(Reportable.WARNING,
                    dxfData.getFullName() + "には閉じたポリラインがありません");
            return null;
        }
        // Logs kept versus total polylines, e.g. "size=3/10" when three of ten polylines are
        // closed.
        Chk.wrt("LaserSavePartAction::createTriPointTile size=" + size + "/" + dxfPolylines.length);

        // PolygonChecker
        PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(
                closedPolylines, false, true, null);
        if (polygonChecker == null) {
            ErrorLog.println("LaserSavePartAction::createTriPointTile fail polygonChecker");
            return null;
        }

        // PolygonOutside[]
        PolygonOutside[] polygonOutside = polygonChecker.referPolygonOutside();
        if (polygonOutside == null) {
            ErrorLog.println("LaserSavePartAction::createTriPointTile null polygonOutside");
            return null;
        }

        // TriPointTile
        TriPointTile[] triPointTile = new TriPointTile[polygonOutside.length];
        // One tile is built per outside polygon, and a failure for any of them aborts the whole
        // region with null.
        for (int ii = 0; ii < polygonOutside.length; ++ii) {
            triPointTile[ii] = polygonOutside[ii].createTriPointTile();
            if (triPointTile[ii] == null) {
                ErrorLog.println("LaserSavePartAction::createTriPointTile fail polygonOutside[ii].createTriPointTile()");
                return null;
            }
        }

        // The tiles are merged into one, so a single isInTriangle call in process2 tests a point
        // against all regions at once.
        return TriPointTile.createMerged(triPointTile);

    }


}
