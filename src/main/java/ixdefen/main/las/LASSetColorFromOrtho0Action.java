/*
 * Colors the points of one LAS file, or of every LAS file in a folder, from a set of ortho images
 * and writes the colored points to new LAS files. A modal dialog, or for batch runs a parameter
 * file loaded into the same dialog, supplies the image folder and extension, the input and output
 * paths and the header options. processDialog or processDialogForBatch must run first, because
 * every process step reads its settings through the dialog field. process00 then chains process01
 * to process04: license warning, image folder check and listing, input and output checks, and
 * per-file read, coloring and writing. The inherited hasLicense flag is set by processCheckLicense
 * and is passed on to the writer.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASHeaderUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LAS Point Cloudにオルソ画像から色をセット
 * 
 * . processCheckLicense ライセンスのチェック
 * . processDialog ダイアログを表示
 * . processDialogForBatch ダイアログの用意
 * . process00 process01を呼び出してtrueを返す
 * . process01 ライセンスの警告
 * . process02 オルソ画像フォルダの確認
 * . process03 LASの入力と出力の確認 フォルダもファイルも扱う
 */
public class LASSetColorFromOrtho0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LASにオルソ画像の色をセット";

    private LASSetColorFromOrtho0Dialog lasSetColorFromOrtho0Dialog;

    public LASSetColorFromOrtho0Action(boolean isCheckAction, AppMediator appMediator) {
        super(MENU_NAME, isCheckAction, appMediator);
    }

    /**
     * Sets the inherited hasLicense flag to true when AppOpt reports a valid license.
     */
    private void processCheckLicense() {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアログを表示
     * 
     * @return 成功したらtrue
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();

        // Without a license the user must confirm that part of the data will be altered;
        // cancelling ends the action before any dialog is built.
        if (!hasLicense) {
            boolean ok = appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを改変します");

            if (!ok)
                return false;
        }

        final String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is created, packed and centred only on first use and is reused afterwards;
        // later calls just reinitialize it, so the settings the process steps read always live in
        // this one instance.
        if (lasSetColorFromOrtho0Dialog == null) {
            lasSetColorFromOrtho0Dialog = new LASSetColorFromOrtho0Dialog(MENU_NAME,
                    className, null, appMediator);
            lasSetColorFromOrtho0Dialog.initialize();
            lasSetColorFromOrtho0Dialog.pack();
            lasSetColorFromOrtho0Dialog.setLocationToCenter(landFrame);
        } else {
            lasSetColorFromOrtho0Dialog.initialize();
        }

        // setVisible blocks until the modal dialog closes, so isOK below reflects the user's
        // choice.
        lasSetColorFromOrtho0Dialog.setVisible(true); // modal

        if (!lasSetColorFromOrtho0Dialog.isOK())
            return false;

        return true;
    }

    /**
     * バッチ処理用にダイアログを使う準備
     * 
     * @param file パラメータファイル
     * @param landReport 書き込み用
     */
    public void processDialogForBatch(File file, Reportable landReport) {
        processCheckLicense();

        final String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // In batch mode no dialog is shown and no confirmation is asked. On first use the
        // parameter file goes to the constructor; on later calls updateIni loads the new file
        // before initialize, so the reused dialog picks up that file's settings.
        if (lasSetColorFromOrtho0Dialog == null) {
            lasSetColorFromOrtho0Dialog = new LASSetColorFromOrtho0Dialog(MENU_NAME,
                    className, file, appMediator);
            lasSetColorFromOrtho0Dialog.initialize();
            lasSetColorFromOrtho0Dialog.pack();
            lasSetColorFromOrtho0Dialog.setLocationToCenter(landFrame);
        } else {
            lasSetColorFromOrtho0Dialog.updateIni(true, file);
            lasSetColorFromOrtho0Dialog.initialize();
        }

    }

    /**
     * process01を呼び出す
     * 
     * @param checkInfo
     * @param recoverCheckInfo
     * @param lasCommonRect3d
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo recoverCheckInfo, Rect3d lasCommonRect3d) {
        // Nothing from the chain is passed back: a failed check is only reported or shown, and
        // this method still returns true.
        process01(checkInfo, recoverCheckInfo, lasCommonRect3d);
        return true;
    }

    /**
     * ライセンスがなければ警告してprocess02へ
     * 
     * @param checkInfo
     * @param recoverCheckInfo
     * @param lasCommonRect3d
     */
    public void process01(CheckInfo checkInfo, CheckInfo recoverCheckInfo, Rect3d lasCommonRect3d) {
        // menuName and landReport are inherited; the missing license is only noted in the report
        // and processing goes on.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING,
                    menuName + " - ライセンスが設定されていません");
        }
        process02(checkInfo, recoverCheckInfo, lasCommonRect3d);
    }

    /**
     * オルソ画像フォルダを確認して画像ファイルを集める
     * 
     * @param checkInfo
     * @param recoverCheckInfo
     * @param lasCommonRect3d
     */
    public void process02(CheckInfo checkInfo, CheckInfo recoverCheckInfo, Rect3d lasCommonRect3d) {

        String openImage = lasSetColorFromOrtho0Dialog.getOpenImage();
        String strImageExt = lasSetColorFromOrtho0Dialog.getOpenImageExtension();

        // Each check writes its own warning to the report and stops the chain. The cases are a
        // null or empty path, a missing path, and a path that is not a directory.
        if (openImage == null || openImage.length() == 0) {
            landReport.report(Reportable.WARNING,
                    "オルソ画像の入力フォルダが指定されていません");
            return;

        }
        File imageFolder = new File(openImage);
        if (!imageFolder.exists()) {
            landReport.report(Reportable.WARNING,
                    openImage + " オルソ画像のフォルダがありません");
            return;
        }

        if (!imageFolder.isDirectory()) {
            landReport.report(Reportable.WARNING,
                    openImage + "オルソ画像のフォルダはフォルダではありません");
            return;
        }

        // Collects the images matching the dialog's extension; a null result ends the chain here
        // without a further message.
        File[] lastOrthoImgFiles = ImageFileUtil.listupImageFiles(strImageExt, imageFolder, landReport);

        if (lastOrthoImgFiles == null)
            return;

        process03(lastOrthoImgFiles, checkInfo, recoverCheckInfo, lasCommonRect3d);
    }

    /**
     * LASの入力と出力を確認して処理
     * 
     * @param lastOrthoImgFiles オルソ画像ファイル
     */
    public void process03(File[] lastOrthoImgFiles, CheckInfo checkInfo, CheckInfo recoverCheckInfo, Rect3d lasCommonRect3d) {

        // フォルダの場合
        if (!lasSetColorFromOrtho0Dialog.isFileOrFolderFile()) {

            // Folder mode. Unlike the image folder checks, problems here are shown as warning
            // dialogs rather than written to the report, and any failed check stops before a
            // single file is read.
            String openLas = lasSetColorFromOrtho0Dialog.getOpenLas();
            if (openLas == null || openLas.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }

            File openLasFolder = new File(openLas);
            if (!openLasFolder.exists()) {
                appMediator.showWarningDialog(openLasFolder + " フォルダがありません");
                return;
            }

            if (!openLasFolder.isDirectory()) {
                appMediator.showWarningDialog(openLasFolder + " フォルダではありません");
                return;
            }

            File[] lasFiles = LASFileUtil.listupLasFiles(openLasFolder, landReport);

            // A null or empty listing both count as no LAS files, so nothing is read or written.
            if (lasFiles == null || lasFiles.length == 0) {
                appMediator.showWarningDialog(openLasFolder + " フォルダに.lasファイルがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ "
                    + openLasFolder.getAbsolutePath());

            String saveLas = lasSetColorFromOrtho0Dialog.getSaveLas();
            if (saveLas == null || saveLas.length() == 0) {
                appMediator.showWarningDialog("出力フォルダが指定されていません");
                return;
            }

            File saveLasFolder = new File(saveLas);

            if (!saveLasFolder.exists()) {
                appMediator.showWarningDialog(saveLas + " フォルダがありません");
                return;
            }

            if (!saveLasFolder.isDirectory()) {
                appMediator.showWarningDialog(saveLas + " フォルダではありません");
                return;
            }

            landReport.report(Reportable.REPORT, "出力フォルダ "
                    + saveLasFolder.getAbsolutePath());

            for (int i = 0; i < lasFiles.length; i++) {

                // Each output keeps the input's file name inside the output folder, e.g. in/b.las
                // is written as out/b.las.
                File saveLasFile = new File(saveLasFolder, lasFiles[i].getName());

                process04(lasFiles[i], lastOrthoImgFiles, saveLasFile, checkInfo);
            }

        } else {

            // las入力ファイル
            String openLas = lasSetColorFromOrtho0Dialog.getOpenLas();
            // Single-file mode: the input must exist, but the output path is only checked for
            // being non-empty; its folder is not checked here.
            if (openLas == null || openLas.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }

            File las1File = new File(openLas);
            if (!las1File.exists()) {
                appMediator.showWarningDialog(las1File.getAbsolutePath() + "がありません");
                return;
            }

            // las出力ファイル
            String saveLas = lasSetColorFromOrtho0Dialog.getSaveLas();
            if (saveLas == null || saveLas.length() == 0) {
                appMediator.showWarningDialog("出力ファイルが指定されていません");
                return;
            }
            File saveLasFile = new File(saveLas);

            process04(las1File, lastOrthoImgFiles, saveLasFile, checkInfo);
        }
    }

    /**
     * lasFileから入力
     */
    private void process04(File lasFile, File[] lastOrthoImgFiles, File saveLasFile,
            CheckInfo checkInfo) {
        // las読み込み

        LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, false,
                appMediator.getLandFrame());

        // A file that cannot be read is only logged through Chk and skipped; in folder mode the
        // loop then goes on with the next file.
        if (lasData == null) {
            Chk.wrt("LASSetColorFromOrtho0Action::process04 null lasData for "
                    + lasFile.getAbsolutePath());
            return;
        }

        // LAS範囲 checkInfo
        Rect3d lasRect3d = lasData.getRect3d();
        if (lasRect3d != null) {
            // Polygon
            Polyline3d lasPolygon = lasRect3d.createPolyline3dBox1();
            Point3d lasPoint = lasRect3d.createPoint3d();

            // Each LAS file with a bounding rect adds one entry to checkInfo under the next value
            // of the inherited counter. The entry carries the box outline, passed twice, and a
            // point taken from the rect.
            consecutiveChecked++;
            checkInfo.addInfo(consecutiveChecked, "LASの範囲 " + lasFile.getName(), lasPolygon, lasPoint,
                    lasPolygon);
        }

        LASPoint[] lasPoints = lasData.getLasPoint();

        // まず全点に白の値をセット
        int defaultRGB = Color.WHITE.getRGB();

        // Every point starts white, so any point that setOrthoColor leaves unchanged is written
        // white.
        for (int l = 0; l < lasPoints.length; l++)
            lasPoints[l].setRGB(defaultRGB);

        // All listed images, this action and the report are handed over along with the same point
        // array that is written below, so whatever colors are set there are the colors that get
        // saved.
        LASPointUtil.setOrthoColor(lasPoints, lastOrthoImgFiles, this, landReport);

        // header
        LASHeader lasHeader = lasData.getLasHeader();

        // The source format ID is mapped to a format that carries color, so the RGB values have a
        // place in each written record; both IDs are logged through Chk.
        int pointDataFormatID_0 = lasHeader.getPointDataFormatID1();

        // 色付きのpoint data format ID
        int pointDataFormatID_1 = LASHeaderUtil.getPointDataFormatIdWithColor(
                pointDataFormatID_0, landReport);

        Chk.wrt("LASSetColorFromOrtho0Action::process05 pointDataFormatID_0 = "
                + pointDataFormatID_0);
        Chk.wrt("LASSetColorFromOrtho0Action::process05 pointDataFormatID_1 = "
                + pointDataFormatID_1);

        // generationSoftwarer

        byte[] generationSoftwarer = null;

        // The generation software bytes and the variable length records are copied from the source
        // header only when the matching dialog options are on. Otherwise null and a record count
        // of 0 go to the writer.
        if (lasSetColorFromOrtho0Dialog.isGenerationSoftwareOpen()) {

            generationSoftwarer = lasHeader.getGenerationSoftware0();
        }

        long numberOfVariableLengthRecords = 0L;
        byte[] vlt_vlr = null;
        if (lasSetColorFromOrtho0Dialog.isVariableLengthRecords()) {
            numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
            vlt_vlr = lasHeader.getValiableLengthRecord();
        }

        // The inherited status text is set to the save path before writing, and the writer
        // receives this action as well.
        measureString0 = "保存 " + saveLasFile.getAbsolutePath();

        LASWriter lasWriter = new LASWriter();
        // The writer gets the license flag and returns the number of points written. Only a
        // positive count is reported as a save, with comma grouping, e.g. 1234567 appears as
        // 1,234,567.
        int pointCount = lasWriter.saveLasFile1(lasHeader, lasPoints, generationSoftwarer, numberOfVariableLengthRecords,
                pointDataFormatID_1, vlt_vlr, saveLasFile,
                hasLicense, this);

        if (pointCount > 0)
            landReport.reportSave(saveLasFile, "点数="
                    + Fmt.insertComma(pointCount));

        // Runs once per processed file, after each save, including saves whose point count was not
        // reported.
        appMediator.showReportLastRow();
    }
}
