/*
 * Joins pairs of JPEG images, one from each of two input folders, into one taller image per pair.
 * processDialog shows the dialog, which is kept between runs, and checks both input folders.
 * process00 runs process01, which lists the .jpg files of each folder, checks the output folder
 * and hands the lists to process02. process02 walks a 1-based range of image numbers from the
 * dialog, pairing folder 0 forward with folder 1 backward. For each pair, process03 reads both
 * images, sizes the result with calcImageHeight and has process04 fill it column by column,
 * keeping only the dialog's clip rows when clipping is on.
 */
package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ImageTooli アクション 全体画像作成(上下線)
 *
 */
public class IMGT2JointWhole1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "全体画像作成(上下線)";

    /**
     * 引き出すフォルダ数
     */
    private static final int DATA_FOLDER_COUNT = 2;

    /**
     * ダイアログ
     */
    private IMGT2JointWhole1Dialog imgt2JointWhole1Dialog;

    /**
     * コンストラクタ
     *
     * @param arg 中間準備オブジェクト
     */
    public IMGT2JointWhole1Action(AppMediator arg) {
        super(MENU_NAME, arg);
    }

    /**
     * ダイアログ
     *
     * @return true:OK
     */
    @Override
    public boolean processDialog() {

        LandFrame landFrame = appMediator.getLandFrame();
        // Built, packed and centred only on the first call; later calls reinitialize the same
        // dialog.
        if (imgt2JointWhole1Dialog == null) {
            imgt2JointWhole1Dialog = new IMGT2JointWhole1Dialog(MENU_NAME, appMediator);

            imgt2JointWhole1Dialog.initialize();
            imgt2JointWhole1Dialog.pack();
            imgt2JointWhole1Dialog.setLocationToCenter(landFrame);
        } else {
            imgt2JointWhole1Dialog.initialize();
        }

        imgt2JointWhole1Dialog.setVisible(true);
        if (!imgt2JointWhole1Dialog.isOK()) {
            return false;
        }

        // Both input folders must be given and exist; the output folder is checked only in
        // process01.
        for (int dataFolderNo = 0; dataFolderNo < DATA_FOLDER_COUNT; dataFolderNo++) {
            String str = imgt2JointWhole1Dialog.getOpenJpg(dataFolderNo);

            if (str == null || str.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return false;
            }

            File folder = new File(str);

            if (!folder.exists()) {
                appMediator.showWarningDialog("フォルダ[" + str + "]がありません");
                return false;
            }
        }
        return true;
    }

    /**
     * 処理 外側用
     *
     * @return true OK
     */
    @Override
    public boolean process00(CheckInfo tkyCheckInfo, CheckInfo addCheckInfo, GeoStateEdit geoStateEditp) {
        // Problems are reported through warning dialogs inside process01, so the result is always
        // true.
        process01();

        return true;
    }

    /**
     * 処理
     *
     */
    private void process01() {

        imgt2JointWhole1Dialog.processReport(landReport);

        // 入力画像フォルダから.jpg 列を得ます
        File[][] xSeiKanjiFolderList = new File[DATA_FOLDER_COUNT][];

        for (int dataFolderNo = 0; dataFolderNo < DATA_FOLDER_COUNT; dataFolderNo++) {
            String str = imgt2JointWhole1Dialog.getOpenJpg(dataFolderNo);

            if (str == null || str.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }

            File folder = new File(str);

            if (folder.exists()) {
                // process03 takes image number n from position n-1 of this array, so the order of
                // the listing decides which files are paired; a null listing ends the run without
                // a warning dialog.
                xSeiKanjiFolderList[dataFolderNo] = ImageFileUtil.listupImageFiles("jpg", folder, landReport);

                if (xSeiKanjiFolderList[dataFolderNo] == null) {
                    return;
                }
                landReport.report(Reportable.REPORT, folder.getAbsolutePath()
                        + " JPEGファイル数=" + xSeiKanjiFolderList[dataFolderNo].length);
            } else {
                appMediator.showWarningDialog("ファイル[" + str + "]がありません");
                return;
            }
        }
        appMediator.showReportLastRow();

        File outputFolder = null;

        String str = imgt2JointWhole1Dialog.getSaveJpg();

        if (str != null && str.length() > 0) {
            outputFolder = new File(str);

            if (!outputFolder.exists()) {
                appMediator.showWarningDialog("フォルダ[" + outputFolder + "]がありません");
                return;
            }
        }

        // An empty output path leaves outputFolder null and stops here; a path that does not exist
        // stopped above.
        if (outputFolder == null) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        process02(xSeiKanjiFolderList, outputFolder);
    }

    /**
     * 処理
     *
     * @param xSeiKanjiFolderList 入力画像ファイル配列
     * @param outputFolder 出力フォルダ
     */
    private void process02(File[][] xSeiKanjiFolderList, File outputFolder) {

        // 処理する範囲 開始
        int start0 = imgt2JointWhole1Dialog.getStart0();

        // 処理する範囲 終了
        int start1 = imgt2JointWhole1Dialog.getStart1();

        int colFirst = start0;

        int colEnd = start1;

        // The range is inclusive: start0=3 and start1=7 give 5 images.
        measureCountAll = colEnd - colFirst + 1;

        int measureCount = 0;

        for (int colControl = colFirst; colControl <= colEnd; colControl++, measureCount++) {
            // フォルダ0は先頭から、フォルダ1は末尾から順に対応させる
            int imageNo0;
            int imageNo1;

            imageNo0 = colControl;
            // Mirrors the position within the range: with 3..7 the pairs are (3,7), (4,6), (5,5),
            // (6,4), (7,3).
            imageNo1 = colEnd - (colControl - colFirst);

            measureCountCurrent = measureCount;
            measureString0 = (measureCount + 1) + " / " + (colEnd - colFirst + 1);

            // Each output image is named after its folder 0 image number.
            process03(imageNo0, imageNo1, xSeiKanjiFolderList,
                    new File(outputFolder, Fmt.fmtZero(colControl, 5) + ".jpg"));
            // Cancel is checked after each pair, so the pair in progress is always finished first.
            if (measureCanceled) {
                return;
            }
        }
    }

    /**
     * 処理 内部用
     *
     * @param ranLineNo0 フォルダ0の画像番号
     * @param ranLineNo1 フォルダ1の画像番号
     * @param vidFolderList ファイル配列
     * @param outputFile 出力ファイル
     */
    private void process03(int ranLineNo0, int ranLineNo1,
            File[][] vidFolderList, File outputFile) {

        Chk.wrt("IMGT2JointWhole1Action::process03 fram0=" + ranLineNo0);
        Chk.wrt("IMGT2JointWhole1Action::process03 fram1=" + ranLineNo1);

        File file0;

        // Image numbers are 1-based; a number beyond a folder's list throws
        // ArrayIndexOutOfBoundsException.
        file0 = vidFolderList[0][ranLineNo0 - 1];

        File file1;

        file1 = vidFolderList[1][ranLineNo1 - 1];

        BufferedImage image0;
        BufferedImage image1;

        try {
            image0 = ImageIO.read(file0);
            image1 = ImageIO.read(file1);
        } catch (IOException exc) {
            exc.printStackTrace();
            return;
        }

        // If either file decodes to null, the pair is skipped and no output is written.
        if (image0 == null || image1 == null) {
            return;
        }

        landReport.report(Reportable.REPORT,
                "リード " + file0.getAbsolutePath() + " " + image0.getWidth() + "x" + image0.getHeight());

        landReport.report(Reportable.REPORT,
                "リード " + file1.getAbsolutePath() + " " + image1.getWidth() + "x" + image1.getHeight());

        // The output width follows image0, and process04 fills one column of it per call.
        int imageWidth = image0.getWidth();

        int imageHeight;

        imageHeight = calcImageHeight(image0, image1);

        BufferedImage destImage = new BufferedImage(imageWidth, imageHeight,
                BufferedImage.TYPE_INT_RGB);

        Chk.wrt("IMGT2JointWhole1Action::process03 frame0=" + ranLineNo0 + " copy begin");

        for (int x = 0; x < imageWidth; x++) {
            process04(image0, image1, x, destImage);
        }

        Chk.wrt("IMGT2JointWhole1Action::process03 frame0=" + ranLineNo0 + " copy end");

        ImageUtil.saveImageFile(destImage, outputFile, landReport);
        landReport.report(Reportable.REPORT, "保存 " + outputFile.getAbsolutePath());
        appMediator.showReportLastRow();
        if (measureCanceled) {
            return;
        }
    }

    /**
     * 処理 内部用
     *
     * @param image0 画像0
     * @param image1 画像1
     * @param x x
     * @param destImage 画像 出力
     */
    private void process04(BufferedImage image0, BufferedImage image1, int x,
            BufferedImage destImage) {
        int yPos = 0;
        int pixHeight0;
        int pixHeight1;

        int clipFirst0;
        int clipEnd0;
        int clipFirst1;
        int clipEnd1;

        pixHeight0 = image0.getHeight();
        clipFirst0 = 0;
        clipEnd0 = pixHeight0 - 1;

        // Dialog clip rows are 1-based and inclusive, hence the minus one; without clipping the
        // whole height is used.
        if (imgt2JointWhole1Dialog.isClipDo()) {
            clipFirst0 = imgt2JointWhole1Dialog.getClip0(0) - 1;
            clipEnd0 = imgt2JointWhole1Dialog.getClip1(0) - 1;
        }

        // Image0's kept rows are copied from its last kept row upward, starting at the bottom
        // output row, so image0 keeps its orientation and fills the bottom band.
        yPos = destImage.getHeight() - 1;

        for (int y = clipEnd0; y >= clipFirst0; y--) {
            destImage.setRGB(x, yPos, image0.getRGB(x, y));
            yPos--;
        }

        int pixWidth;
        pixWidth = image1.getWidth();
        pixHeight1 = image1.getHeight();
        clipFirst1 = 0;
        clipEnd1 = pixHeight1 - 1;

        if (imgt2JointWhole1Dialog.isClipDo()) {
            clipFirst1 = imgt2JointWhole1Dialog.getClip0(1) - 1;
            clipEnd1 = imgt2JointWhole1Dialog.getClip1(1) - 1;
        }

        // yPos carries on from where image0 stopped, rows run from image1's first kept row upward,
        // and column x lands at the mirrored column (column 0 of a 1920-wide image goes to column
        // 1919), so image1 sits above image0 turned 180 degrees.
        for (int y = clipFirst1; y <= clipEnd1; y++) {
            destImage.setRGB(pixWidth - x - 1, yPos, image1.getRGB(x, y));
            yPos--;
        }
    }

    /**
     * 画像高
     *
     * @param image0 画像0
     * @param image1 画像1
     * @return 画像高
     */
    private int calcImageHeight(BufferedImage image0, BufferedImage image1) {
        // With clipping, the height is the total of both kept bands: rows 101..400 and 51..350
        // give 300 + 300 = 600, and process04 then fills output rows 599..300 from image0 and
        // 299..0 from image1.
        if (imgt2JointWhole1Dialog.isClipDo()) {

            int sum = 0;
            for (int i = 0; i < 2; i++) {
                int clip0 = imgt2JointWhole1Dialog.getClip0(i);
                sum += imgt2JointWhole1Dialog.getClip1(i) - clip0 + 1;
            }
            return sum;
        }
        // Without clipping, both full heights are stacked.
        return image0.getHeight() + image1.getHeight();
    }
}
