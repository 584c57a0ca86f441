/*
 * Builds an encrypted forest work-area file from a polygon shapefile chosen in a dialog.
 * actionPerformed shows the dialog and, when the user confirms, runs the work on a new thread.
 * process0 wraps that work with a wait cursor, a progress monitor and out-of-memory handling, and
 * process1 reports the results and redraws. process2 checks the paths, reads the shapefile and
 * turns its polygons into DXF data through createDxfData. It writes that data to a temporary file,
 * encrypts it with a key resource into a second temporary file, and process3 puts HEADER in front
 * of the encrypted bytes to form the final file.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.CryptoUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 林小班作成エリアファイル作成のアクションクラス
 *
 */
public class ForestWorkAreaCreateAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "エリアファイル作成";
    /**
     * Classpath resource opened as the input stream that CryptoUtil.encryptoFile uses as its key;
     * if it cannot be opened, process2 stops before encrypting.
     */
    static final String KEYFILE = "/ixdefen/main/forest/ForestWorkArea.map";
    /**
     * Written by process3 in front of the encrypted bytes, so the output file is these header
     * bytes followed by the encrypted DXF.
     */
    static final String HEADER = "林小班図作成エリアファイル000000";
    private AppMediator appMediator;
    /**
     * Created on first use and kept, so later invocations reuse the same dialog and only run
     * initialize again.
     */
    private ForestWorkAreaCreateDialog forestWorkAreaCreateDialog;

    /**
     * コンストラクタ
     * @param appMediator
     */
    public ForestWorkAreaCreateAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Reads isOK after show returns, and only when the user confirmed does it clear the status bar
     * and call spawn, so a cancelled dialog starts no thread.
     */
    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        if (forestWorkAreaCreateDialog==null) {
            forestWorkAreaCreateDialog = new ForestWorkAreaCreateDialog(MENU_NAME, appMediator, landFrame);
            forestWorkAreaCreateDialog.initialize();
            // pack and centering happen only when the dialog is first built; later calls keep its
            // size and position.
            forestWorkAreaCreateDialog.pack();
            forestWorkAreaCreateDialog.setLocationToCenter(landFrame);
        } else {
            forestWorkAreaCreateDialog.initialize();
        }
        forestWorkAreaCreateDialog.show();
        if (forestWorkAreaCreateDialog.isOK()==false) {
            return;
        }
        appMediator.messageToStatusbar(null);
        spawn();
    }
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        // The work runs on a separate thread, so actionPerformed returns to the event thread while
        // the file is built.
        new Thread(runnable).start();
    }
    private void process0() {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved and restored in finally, so it comes back even after an
        // out-of-memory failure.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame()); // モニタパネル
        try {
            process1();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のためエリアファイル作成が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
            measureProcessDone = true; // モニター終止
        }
    }
    private void process1() {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        // Read before processing; if it was null, isSetCamera becomes true, so update2DArea is
        // asked to set the camera.
        Rect3d totalDataBox = appMediator.getTotalDataBox();
        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        process2(checkInfo, confirmInfo);
        if (measureCanceled==true) {
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            // The lists are published only when the run was not cancelled; when choosing which
            // list panel to pop, problems in checkInfo take precedence over confirmInfo.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.updateDraw();
        boolean isSetCamera = totalDataBox==null;
        // When update2DArea returns false, draw2D is called instead.
        if (appMediator.update2DArea(isSetCamera)==false) {
            appMediator.draw2D();
        }
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }
    private void process2(CheckInfo checkInfo, CheckInfo confirmInfo) {
        LandReport landReport = appMediator.getLandReport();
        String input = forestWorkAreaCreateDialog.getInputShp(); // 入力ファイル
        File inputFile = new File(input);
        // Each early return in this method only reports a warning; process1 still completes its
        // report and redraw.
        if (inputFile.exists()==false) { // 入力ファイルの存在チェック
            landReport.report(Reportable.WARNING, "ファイル" + input + "がありません");
            return;
        }
        String output = forestWorkAreaCreateDialog.getOutputArea(); // 出力ファイル
        // The output name goes through StringUtil.appendExtension with area, and the parent folder
        // of the resulting path must already exist, because no folder is created.
        output = StringUtil.appendExtension(output, "area", true);
        File outputFile = new File(output);
        File folder = outputFile.getParentFile();
        if (folder.exists()==false) { // 出力先フォルダの存在チェック
            landReport.report(Reportable.WARNING, "フォルダ" + output + "がありません");
            return;
        }
        SHPData shpData = SHPReadAction.readShpFile(inputFile, appMediator);
        if (shpData==null) {
            return;
        }
        // Null means the shapefile is not a polygon file, has no polygons, or has at least one
        // rejected polygon; the reasons are already reported.
        DXFData dxfData = createDxfData(shpData, checkInfo, confirmInfo);
        if (dxfData==null) {
            return;
        }
        // Counted before writing so the success message can show it as the polygon count.
        int size = dxfData.countEntity(false);
        File tmpDxf = null;
        try {
            // Temporary files are created in the output folder, not in the system temp directory.
            tmpDxf = File.createTempFile("tmp", null, folder);
        } catch (IOException ex) {
            landReport.report(Reportable.WARNING, "一時ファイルの作成に失敗しました");
            return;
        }
        if (tmpDxf==null) {
            landReport.report(Reportable.WARNING, "一時ファイルの作成に失敗しました");
            return;
        }
        File tmpEnc = null;
        try {
            // The steps run in order: plain DXF to tmpDxf, encrypted copy to tmpEnc, then the
            // header plus the tmpEnc bytes to the output. Any false result stops the chain with a
            // warning.
            if (dxfData.writeToFile(tmpDxf.getAbsolutePath(), null, false, landReport)==false) {
                landReport.report(Reportable.WARNING, "一時ファイルの保存に失敗しました");
                return;
            }
            tmpEnc = File.createTempFile("tmp", null, folder);
            InputStream inputStreamKey = ForestWorkAreaCreateAction.class.getResourceAsStream(KEYFILE);
            if (inputStreamKey==null) {
                ErrorLog.println("ForestWorkAreaCreateAction::process2 inputStreamKey is null");
                landReport.report(Reportable.WARNING, "暗号化ファイルの保存でキー取得に失敗しました");
                return;
            }
            if (CryptoUtil.encryptoFile(tmpDxf.getAbsolutePath(), tmpEnc.getAbsolutePath(), inputStreamKey)==false) {
                landReport.report(Reportable.WARNING, "暗号化ファイルの保存に失敗しました");
                return;
            }
            if (process3(tmpEnc, outputFile)==false) {
                landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "の保存に失敗しました");
                return;
            }
            landReport.report(Reportable.REPORT, outputFile.getAbsolutePath() + "を保存しました(ポリゴン数=" + size + ")");
        } catch (IOException ex) {
            landReport.report(Reportable.WARNING, "一時ファイルの作成に失敗しました");
            return;
        } finally {
            // Both temporary files are deleted on every exit from the try, including the early
            // returns; tmpEnc is still null if creating it threw.
            tmpDxf.delete();
            if (tmpEnc != null) {
                tmpEnc.delete();
            }
        }
    }
    /**
     * Copies input to output with HEADER in front and returns false after reporting any read, size
     * or write problem. The whole file is held in one array sized from input.length(), and the
     * copy is refused unless a single read call returns exactly that many bytes. For example, a
     * 5000-byte encrypted file gives a 5000-element array, and read must return 5000.
     */
    private boolean process3(File input, File output) {
        long length = input.length(); // 変換前ファイルサイズ
        byte[] byteArray = new byte[(int) length];
        int size = 0;
        LandReport landReport = appMediator.getLandReport();
        // ファイルの内容をバイト配列に読み込む
        try {
            FileInputStream fis = new FileInputStream(input);
            size = fis.read(byteArray);
            fis.close();
            if (size != length) { // サイズミスマッチ
                ErrorLog.println("ForestWorkAreaCreateAction::process2 length=" + length + " size=" + size);
                landReport.report(Reportable.WARNING, "変換でサイズのミスマッチが発生しました");
                return false;
            }
        } catch (FileNotFoundException ex) {
            ErrorLog.println("ForestWorkAreaCreateAction::process2 input FileNotFoundException");
            landReport.report(Reportable.WARNING, "変換でinputのFileNotFoundExceptionが発生しました");
            return false;
        } catch (IOException ex) {
            ErrorLog.println("ForestWorkAreaCreateAction::process2 input IOException");
            landReport.report(Reportable.WARNING, "変換でinputのFIOExceptionが発生しました");
            return false;
        }
        // ファイルの内容をファイルに書き込む
        try {
            // FileOutputStream creates the output file or overwrites an existing one.
            FileOutputStream fos = new FileOutputStream(output);
            fos.write(HEADER.getBytes());
            fos.write(byteArray);
            fos.close();
        } catch (IOException ex) {
            ErrorLog.println("ForestWorkAreaCreateAction::process2 input IOException");
            landReport.report(Reportable.WARNING, "変換でoutputのFIOExceptionが発生しました");
            return false;
        }
        return true;
    }
    /**
     * Converts each shapefile polygon into a Polyline3d and adds it to a new DXFData. An unclosed
     * or zero-area polygon sets dxfData to null, and after that no more polygons are added. The
     * loop still continues, so every faulty record is entered in checkInfo under its 1-based
     * record number.
     */
    private DXFData createDxfData(SHPData shpData, CheckInfo checkInfo, CheckInfo confirmInfo) {
        LandReport landReport = appMediator.getLandReport();
        if (shpData.isPolygon()==false) {
            landReport.report(Reportable.WARNING, shpData.getFullName() + "はポリゴンではありません");
            return null;
        }
        SHPPolyline[] spls = shpData.getPolylineArray();
        if (spls==null) {
            landReport.report(Reportable.WARNING, shpData.getFullName() + "にはポリゴンがありません");
            return null;
        }
        Rect3d ext = (Rect3d) shpData.getBoundingBox().clone();
        // The Z range is flattened to 0 so the DXF extent is two-dimensional.
        ext.minZ = 0d; // 2次元
        ext.maxZ = 0d;
        DXFData dxfData = new DXFData(ext, null, null);
        int index = 0;
        for (int i=0; i<spls.length; i++) {
            Polyline3d poly = spls[i].createPolyline3d();
            if (poly.isClosedStrict()==false) { // ポリゴンが閉じてない
                landReport.report(Reportable.WARNING, shpData.getFullName() + "の一部のポリゴンが閉じていません");
                Point3d point = poly.getFirstPoint();
                checkInfo.addInfo(i+1, "ポリゴンが閉じていません " + Fmt.getCoord(point, false), poly, point, poly);
                dxfData = null;
            }
            // The area is checked even for an unclosed polygon, so one record can produce two
            // checkInfo entries.
            double area = poly.getArea2D();
            if (area==0d) {
                landReport.report(Reportable.WARNING, shpData.getFullName() + "の一部のポリゴンがの面積がゼロです");
                Point3d point = poly.getFirstPoint();
                checkInfo.addInfo(i+1, "ポリゴンの面積がゼロ " + Fmt.getCoord(point, false), poly, point, poly);
                dxfData = null;
            } else if (area < 0d) { // 面積が時計回りならば反転させる
                poly.reverse();
            }
            if (dxfData != null) {
                dxfData.addPolyline(poly, "0", 256);
                index++;
                // confirmInfo is filled as polygons are added, so its entries stay even if a later
                // record is rejected and the method returns null; process1 still hands them to the
                // mediator.
                confirmInfo.addInfo(index, shpData.getFullName() + "のポリゴン", poly, poly.getFirstPoint(), poly);
            }
        }
        // If an earlier polygon was accepted and a later one rejected, index is above zero but
        // dxfData is null, so null is returned without the no-usable-polygon warning. For example,
        // if record 1 is good and record 2 unclosed, index is 1 and the result is null.
        if (index > 0) {
            return dxfData;
        } else {
            landReport.report(Reportable.WARNING, shpData.getFullName() + "に使えるポリゴンがありません");
            return null;
        }
    }

}
