/*
 * Menu action that turns every TIF image in a folder into a hue-only image and saves each result
 * under the same file name in an output folder. processDialog shows the settings dialog and checks
 * that the input folder exists, is a directory and lists at least one entry. process00 then runs
 * using the paths still held by that dialog, so processDialog must succeed first. process01 lists
 * the TIF files and updates the progress fields for each file, and process02 rewrites each pixel
 * with full saturation and value.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

/**
 * ＜概要＞フォルダ内の画像のHSVの彩度と明度を1にして保存します。
 */
public class ImageExtractGrass0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "HSVの彩度と明度を1にする"; // メニューの文字列

    /**
     * Created on the first processDialog call and reused afterwards, so earlier entries are kept;
     * process01 reads its paths from it.
     */
    private ImageExtractGrass0Dialog imageExtractGrass0Dialog;

    // コンストラクタ
    public ImageExtractGrass0Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    // ダイアログを開き、情報取得します。
    // false の時はキャンセルされました。処理をしません
    public boolean processDialog() {
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログを表示 ///////////////
        if (imageExtractGrass0Dialog == null) {
            imageExtractGrass0Dialog = new ImageExtractGrass0Dialog(MENU_NAME, appMediator);
            imageExtractGrass0Dialog.initialize();
            imageExtractGrass0Dialog.pack();
            // 画面中央あたりに配置します。
            imageExtractGrass0Dialog.setLocationToCenter(landFrame);
        } else {
            imageExtractGrass0Dialog.initialize();
        }
        imageExtractGrass0Dialog.setVisible(true);

        // 入力が正常ですか ///////////////
        if (!imageExtractGrass0Dialog.isOK()) {
            return false;
        }
        // OpenTif ////
        String stringOpen = imageExtractGrass0Dialog.getOpenTif();
        // The checks run in order: empty path, missing path, non-directory, empty folder. Any
        // entry counts toward the last check, and TIF filtering happens later in process01.
        if (stringOpen == null || stringOpen.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }
        // FileはFolderですか ////
        File fileFolderOpen = new File(stringOpen);
        if (!fileFolderOpen.exists()) {
            appMediator.showWarningDialog("フォルダ[" + stringOpen + "]がありません");
            return false;
        }
        if (!fileFolderOpen.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + stringOpen + "]はフォルダではありません");
            return false;
        }
        // FileFolderには一つ以上ファイルがあるはずです。 ///
        File[] aFileTmp = fileFolderOpen.listFiles();
        if (aFileTmp == null || aFileTmp.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + stringOpen + "]にファイルがありません");
            return false;
        }

        // 正常終了
        return true;
    }

    // ◆◇◆処理FORWARD◆◇◆ 処理0
    /* 
     * 入力データについては利用しません 
     * return 処理した。
     */
    public boolean process00(CheckInfo chkInfo, CheckInfo chkInfoTask, Rect3d box) {
        // Always reports that it processed something, even when no TIF file was found or none
        // could be read.
        process01(chkInfo, chkInfoTask, box);

        // 処理した。
        return true;
    }

    // 処理1
    private void process01(CheckInfo chkInfo, CheckInfo chkInfoTask, Rect3d box) {
        // 入力フォルダのFileArrayを取得
        File fileFolderOpen = new File(imageExtractGrass0Dialog.getOpenTif());
        // A null result stops the run without writing anything; the output folder is used as
        // given, with no check here.
        File[] aFileOpenTif = TIFFileUtil.listupTifFiles(fileFolderOpen, landReport);

        if (aFileOpenTif == null) {
            return;
        }
        // 出力フォルダ
        File fileFolderSave = new File(imageExtractGrass0Dialog.getSaveTif());

        // 処理
        measureCountAll = aFileOpenTif.length; // 途中経過表示用
        for (int i = 0; i < aFileOpenTif.length; i++) {
            measureCountCurrent = i; // 途中経過表示用
            measureString0 = (i + 1) + " / " + aFileOpenTif.length + " " + aFileOpenTif[i].getName();
            process02(aFileOpenTif[i], fileFolderSave, chkInfo, chkInfoTask, box);
        }
    }

    // 処理2 1ファイルごとに変換して保存
    private void process02(File fileOpen, File fileFolderSave, CheckInfo chkInfo, CheckInfo chkInfoTask, Rect3d box) {
        BufferedImage image = ImageUtil.readImageFile(fileOpen, landReport);
        // An unreadable image is skipped and the run moves on to the next file.
        if (image == null) {
            return;
        }

        int ww = image.getWidth();
        int hh = image.getHeight();

        // 出力画像
        BufferedImage imageSave = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_RGB);

        for (int iy = 0; iy < hh; iy++) {
            for (int ix = 0; ix < ww; ix++) {
                double[] aHsv = ColorUtil.rgb2hsv(image.getRGB(ix, iy));
                if (aHsv != null) {
                    // aHsvの色相そのままにする画像を作る
                    imageSave.setRGB(ix, iy, ColorUtil.hsv2rgbInt(aHsv[0], 1, 1));
                } else {
                    // 無彩色
                    imageSave.setRGB(ix, iy, 0);
                }
            }
        }

        // 保存します。
        File fileSave = new File(fileFolderSave, fileOpen.getName());
        ImageUtil.saveImageFile(imageSave, fileSave, landReport);
        landReport.report(Reportable.REPORT, "保存 " + fileSave.getAbsolutePath());
        appMediator.showReportLastRow();
    }

}
