/*
 * Builds wide strip images from numbered video frames of a tunnel wall taken by one camera.
 * processDialog shows the dialog, which is kept between runs, and checks the input folder.
 * process00 then runs process01, which checks both folders and calls process02. process02 turns
 * the dialog's speed, frame size, wall width and target width into a strip width in pixels and a
 * number of strips per output image. It then walks the frames in number order, and process03
 * copies the centre strip of each frame side by side into the current output image, until a frame
 * is missing or the run is cancelled.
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
 * ImageTooli アクション 連続画像作成(1カメラ)
 *
 */
public class IMGT2JointSingleAction extends WelraTroAction {
    /**
     * Passed to the superclass and to the dialog constructor.
     */
    private static final String MENU_NAME = "連続画像作成(1カメラ)";

    /**
     * Frame rate assumed for the input video; dividing metres per second by it gives metres per
     * frame.
     */
    private static final int FRAME_PER_SECOND = 30;

    /**
     * Width of the zero-padded number in input frame names.
     */
    private static final int FILE_NAME_PLACE = 6;

    /**
     * ダイアログ
     */
    private IMGT2JointSingleDialog imgt2JointSingleDialog;

    /**
     * コンストラクタ
     * @param arg 中間準備オブジェクト
     */
    public IMGT2JointSingleAction(AppMediator arg) {
        super(MENU_NAME, arg);
    }

    /**
     * ダイアログ
     * @return true:OK
     */
    @Override
    public boolean processDialog() {
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on the first call; later calls only
        // reinitialize the same instance.
        if (imgt2JointSingleDialog == null) {
            imgt2JointSingleDialog = new IMGT2JointSingleDialog(MENU_NAME, appMediator);

            imgt2JointSingleDialog.initialize();
            imgt2JointSingleDialog.pack();
            imgt2JointSingleDialog.setLocationToCenter(landFrame);
        } else {
            imgt2JointSingleDialog.initialize();
        }

        imgt2JointSingleDialog.show();
        if (!imgt2JointSingleDialog.isOK()) {
            return false;
        }

        {
            // Only the input folder is checked here; the output folder is checked later, in
            // process01.
            String str = imgt2JointSingleDialog.getOpenJpg();

            if ((str == null) || (str.length() == 0)) {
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
     * 処理
     *
     * @param tkyCheckInfo チェック情報 旧
     * @param addCheckInfo チェック情報 新
     * @param edit Undo 用オブジェクト
     * @return true OK
     */
    @Override
    public boolean process00(CheckInfo tkyCheckInfo, CheckInfo addCheckInfo, GeoStateEdit edit) {
        // process01 reports its own problems through warning dialogs, so this always returns true.
        process01();

        return true;
    }

    /**
     * 処理
     *
     */
    private void process01() {
        // Repeats the input checks of processDialog before any work starts, then adds the output
        // folder checks.
        String str = imgt2JointSingleDialog.getOpenJpg();

        if ((str == null) || (str.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }

        File inFolder = new File(str);

        if (!inFolder.exists()) {
            appMediator.showWarningDialog("ファイル[" + str + "]がありません");
            return;
        }

        File outFolder = null;

        str = imgt2JointSingleDialog.getSaveJpg();

        // An empty output path leaves outFolder null, which the next check catches; a path that
        // does not exist stops at once.
        if ((str != null) && (str.length() > 0)) {
            outFolder = new File(str);

            if (!outFolder.exists()) {
                appMediator.showWarningDialog("フォルダ[" + outFolder + "]がありません");
                return;
            }
        }

        if (outFolder == null) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        process02(inFolder, outFolder);
        appMediator.showReportLastRow();
    }

    /**
     * 処理
     *
     * @param inFolder 入力フォルダ
     * @param outFolder 出力フォルダ
     */
    private void process02(File inFolder, File outFolder) {
        int fileAll = 0;

        // Only the count is used, to stop on an empty folder and as the measure total; frames are
        // later opened by number, not from a listing.
        fileAll = ImageFileUtil.countImageFiles("jpg", inFolder, landReport);

        if (fileAll == 0) {
            landReport.report(Reportable.WARNING, inFolder.getAbsolutePath() + "に.jpgがありません");
            return;
        }

        int pixelW;
        int pixelH;
        double speedPerHour;
        double speedPerMinute;
        double speedPerSecond;
        double distancePerFrame;
        double wallWidth;
        double ratio;
        double imageWidthToRecord;
        int imageWidthToRecordPixel;
        int imageWidthToSavePixel;

        pixelW = imgt2JointSingleDialog.getImageWidth();
        pixelH = imgt2JointSingleDialog.getImageHeight();
        landReport.report(Reportable.REPORT, "ビデオカメラからの画像のサイズ(ピクセル数)(横)=" + pixelW);
        landReport.report(Reportable.REPORT, "ビデオカメラからの画像のサイズ(ピクセル数)(縦)=" + pixelH);

        speedPerHour = imgt2JointSingleDialog.getSpeed();
        Chk.wrt("IMGT2JointSingleAction::process02 speedPerHour=" + speedPerHour);
        landReport.report(Reportable.REPORT, "自動車の速度(km/h)=" + speedPerHour);

        // km/h to m/min: 54 km/h gives 900 m/min, and dividing by 60 below gives 15 m/s.
        speedPerMinute = speedPerHour * 1000 / 60D;
        Chk.wrt("IMGT2JointSingleAction::process02 speedPerMinute=" + speedPerMinute);

        speedPerSecond = speedPerMinute / 60D;
        Chk.wrt("IMGT2JointSingleAction::process02 speedPerSecond=" + speedPerSecond);
        landReport.report(Reportable.REPORT, "自動車の速度(m/s)=" + speedPerSecond);

        landReport.report(Reportable.REPORT, "ビデオカメラの1秒のフレーム数=" + FRAME_PER_SECOND);

        // Metres moved per frame. At 10 m/s and 30 frames per second it is about 0.333 m.
        distancePerFrame = speedPerSecond / FRAME_PER_SECOND;
        Chk.wrt("IMGT2JointSingleAction::process02 distancePerSecond=" + distancePerFrame);
        landReport.report(Reportable.REPORT, "ビデオカメラの1フレームあたりの移動距離(m)="
                + distancePerFrame);

        wallWidth = imgt2JointSingleDialog.getWidthOfWall();
        landReport.report(Reportable.REPORT, "ビデオカメラに撮影されたトンネルの壁の幅(m)="
                + wallWidth);

        // Share of the filmed wall width passed between two frames; 0.5 m per frame across a 5 m
        // wall gives 0.1.
        ratio = distancePerFrame / wallWidth;
        Chk.wrt("IMGT2JointSingleAction::process02 ratio=" + ratio);
        landReport.report(Reportable.REPORT, "画像から切り出さなければならないピクセルの比率="
                + ratio);

        imageWidthToRecord = pixelW * ratio;
        Chk.wrt("IMGT2JointSingleAction::process02 imageWidthToRecord0=" + imageWidthToRecord);
        // Truncated to whole pixels; a 1280-pixel frame with ratio 0.1 gives 128-pixel strips.
        imageWidthToRecordPixel = (int) imageWidthToRecord;
        Chk.wrt("IMGT2JointSingleAction::process02 imageWidthToRecord1=" + imageWidthToRecordPixel);
        landReport.report(Reportable.REPORT, "入力画像から参照する画像の幅(pixel)=" + imageWidthToRecordPixel);

        imageWidthToSavePixel = imgt2JointSingleDialog.getWidthOfSave();
        landReport.report(Reportable.REPORT, "作成する画像のおおよその幅(pixel)=" + imageWidthToSavePixel);

        // 出力画像1枚あたりの入力画像数と出力画像の幅
        int widthControlCount = 0;
        int destWidth = 0;

        // Adds strips until the total reaches the requested width, so the result can be a little
        // wider: with 128-pixel strips and 1000 requested, 7 strips make 896 and 8 make 1024, so
        // each image takes 8 frames and is 1024 wide.
        for (int count = 0; count < 1000000; count++) {
            widthControlCount++;
            destWidth += imageWidthToRecordPixel;

            if (destWidth >= imageWidthToSavePixel) {
                break;
            }
        }

        int line = 0;

        int widthControl = 0;

        measureCountAll = fileAll;
        // measureCountCurrent advances once for each frame actually copied, against the counted
        // total of .jpg files.
        measureCountCurrent = 0;

        // Frame numbers start at 1 and are not reset per output image, so each image continues
        // with the frame after the last one used by the image before it.
        int frame = 1;

        // One pass per output image, named from the line number; the bound only caps the loop,
        // which ends on a missing frame or on cancel.
        for (line = 1; line < 1000000; line++) {
            BufferedImage destImage;

            File outputFile = new File(outFolder,
                    Fmt.fmtZero(line, 5) + ".jpg");
            measureString0 = outputFile.getName();
            boolean err = false;

            // The height comes from the dialog, not the input. process03 writes the input rows up
            // to pixelH.
            destImage = new BufferedImage(destWidth,
                    pixelH,
                    BufferedImage.TYPE_INT_RGB);

            // The strip index is the column position inside the output image; a missing frame ends
            // this image early and flags the whole run to stop.
            for (widthControl = 0; widthControl < widthControlCount; widthControl++) {
                File imgFile = new File(inFolder,
                        Fmt.fmtZero(frame, FILE_NAME_PLACE)
                        + ".jpg");

                if (!imgFile.exists()) {
                    err = true;
                    break;
                }

                measureCountCurrent++;
                measureString1 = imgFile.getName();
                // The strip width goes into process03's widthControl parameter and the strip index
                // into countInLine.
                process03(imgFile, imageWidthToRecordPixel, widthControl, destImage);
                frame++;
            }

            // An image is saved only if at least one frame was copied; a partly filled last image
            // keeps black unfilled columns, since a new TYPE_INT_RGB image starts with all pixels
            // zero.
            if (widthControl > 0) {
                ImageUtil.saveImageFile(destImage, outputFile, landReport);
                landReport.report(Reportable.REPORT, "保存 " + outputFile.getAbsolutePath());
                appMediator.showReportLastRow();
            }

            if (err) {
                break;
            }

            // Cancel is checked only after the current image has been saved.
            if (measureCanceled) {
                break;
            }
        }
    }

    /**
     * トリミング
     *
     * @param inputFile 入力ファイル
     * @param widthControl 幅
     * @param countInLine  列
     * @param outputRaster 出力画像
     */
    private void process03(File inputFile, int widthControl, int countInLine,
            BufferedImage outputRaster) {
        BufferedImage inputRaster;
        
        // A read error or an unreadable format (null from ImageIO.read) leaves this strip black,
        // and the caller goes on with the next frame.
        try {
            inputRaster = ImageIO.read(inputFile);
        } catch (IOException exc) {
            exc.printStackTrace();
            return;
        }

        if (inputRaster == null) {
            return;
        }

        int pixCount = inputRaster.getWidth();
        int pixHeight = inputRaster.getHeight();

        int xFirst;
        int xEnd;

        // Centres the strip on the frame: width 1280 and strip 128 give xFirst 576 and xEnd 703.
        xFirst = (pixCount / 2) - (widthControl / 2);

        if (xFirst < 0) {
            xFirst = 0;
        }

        xEnd = xFirst + widthControl - 1;

        // Clamped to the frame, so a strip wider than the frame copies only the columns the frame
        // has.
        if (pixCount <= xEnd) {
            xEnd = pixCount - 1;
        }

        // Output column where this strip starts: strip 3 of 128-pixel strips starts at column 384.
        int xx = countInLine * widthControl;

        for (int x = xFirst; x <= xEnd; x++) {
            // Rows stop at the shorter of the frame and the output image, whose height comes from
            // the dialog.
            for (int y = 0; y < pixHeight && y < outputRaster.getHeight(); y++) {
                outputRaster.setRGB(xx, y, inputRaster.getRGB(x, y));
            }
            xx++;
        }
    }

}
