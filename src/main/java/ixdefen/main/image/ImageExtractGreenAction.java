/*
 * Turns each TIFF file in a chosen input folder into a black-and-white image in a chosen output
 * folder. Pixels whose hue lies within the dialog's degree range are painted black and all others
 * white. actionPerformed shows the settings dialog on the caller's thread and, once it is
 * confirmed, spawn starts a worker thread that runs process0, which wraps process1 with cursor,
 * status-bar and report handling. process1 validates both folders and walks the file list, and
 * process2 classifies and saves one image. The dialog is kept in a field and read by these steps,
 * and progress is published through the measure fields inherited from MeasurableAction.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Degree;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 画像の緑を抽出
 */

public class ImageExtractGreenAction
    extends MeasurableAction
{
    /**
     * Used as the action label (with an ellipsis appended), as the progress monitor title and as
     * the prefix of status and report messages.
     */
    private static final String MENU_NAME = "画像の緑色を抽出";
    /**
     * Created on first use and kept; process1 reads the folder paths and hue range from it on the
     * worker thread after it has been confirmed.
     */
    private ImageExtractGreenDialog imageExtractGreenDialog;
    private AppMediator appMediator;      //メディエーター

    /**
     * コンストラクタ
     *
     * @param appMediator AppMediator
     */

    public ImageExtractGreenAction(AppMediator appMediator)
    {
        super(MENU_NAME + "...");

        this.appMediator = appMediator;
    }

    /**
     * 処理
     *
     * @param ev ActionEvent
     */

    public void actionPerformed(final ActionEvent ev)
    {
        // Called before the dialog opens so the inherited measurement state is reset for this run.
        super.measureInitialize();          //測定のため

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, sizes and centres the dialog over the main frame; later calls
        // only re-initialise it, keeping its size and position.
        if (this.imageExtractGreenDialog == null)
        {
            this.imageExtractGreenDialog =
                new ImageExtractGreenDialog(MENU_NAME, this.appMediator);
            this.imageExtractGreenDialog.initialize();
            this.imageExtractGreenDialog.pack();
            this.imageExtractGreenDialog.setLocationToCenter(landFrame);
        }
        else
        {
            this.imageExtractGreenDialog.initialize();
        }

        this.imageExtractGreenDialog.show();

        // Reading isOK right after show relies on show returning only once the dialog is closed;
        // any other outcome ends the action here.
        if (!this.imageExtractGreenDialog.isOK())
            return;

        this.appMediator.popReportPanel();

        // The work runs off the calling thread so the frame can repaint and the progress monitor
        // can update while images are processed.
        spawn();
    }

    /**
     * 新しい別スレッド(Runnable)で処理開始
     */

    private void spawn()
    {
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };

        // Nothing joins this thread; the end of the run is signalled only through
        // measureProcessDone.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 処理(0)
     */

    private void process0()
    {
        // Created first so that its report in the finally block covers the whole run, a failed one
        // included.
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");

        LandFrame landFrame = appMediator.getLandFrame();

        // The previous cursor is saved here and restored in finally whatever the outcome.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try
        {
            // The monitor is started before process1 so it can show the measure fields as process1
            // updates them.
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());

            process1();
        }
        catch(OutOfMemoryError error)
        {
            // On memory exhaustion all remaining files are abandoned, a collection is requested
            // and the user is warned both in the report and with a dialog.
            System.gc();

            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        catch(Exception exception)
        {
            // Any other exception is only printed to standard error; the finally block still
            // writes the end-of-run report.
            exception.printStackTrace();
        }
        finally
        {
            landFrame.setCursor(cursor);

            performance.report(landReport);

            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");

            appMediator.showReportLastRow();

            // Set last, after all reporting, to mark the run finished for the measured action.
            super.measureProcessDone = true;            //処理完了
        }
    }

    /**
     * 処理(1)
     */

    private void process1()
    {
        LandReport landReport = appMediator.getLandReport();

        String path = this.imageExtractGreenDialog.getFolderOpen();

        // Each check below shows a warning from the worker thread and returns before any file is
        // processed; the input folder must exist, be a directory and list at least one entry.
        if (path == null || path.length() == 0)
        {
            this.appMediator.showWarningDialog("入力フォルダが指定されていません");

            return;
        }

        File fileInputFolder = new File(path);

        if (!fileInputFolder.exists())
        {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]がありません");

            return;
        }

        if (!fileInputFolder.isDirectory())
        {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");

            return;
        }

        File[] files = fileInputFolder.listFiles();

        if (files == null || files.length == 0)
        {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]にファイルがありません");

            return;
        }

        // The same variable is reused for the output path; the output folder must already exist,
        // as nothing here creates it.
        path = this.imageExtractGreenDialog.getFolderSave();

        if (path == null || path.length() == 0)
        {
            this.appMediator.showWarningDialog("出力フォルダが指定されていません");

            return;
        }

        File fileOutputFolder = new File(path);

        if (!fileOutputFolder.exists())
        {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]がありません");

            return;
        }

        if (!fileOutputFolder.isDirectory())
        {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");

            return;
        }

        ArrayList fileList = new ArrayList(files.length);

        // Keeps only regular files whose name has a .tif or .tiff extension; subfolders are
        // skipped, not searched.
        for (int i = 0; i < files.length; i++)
        {
            if (!files[i].isFile())
                continue;

            String fileName = files[i].getName();

            if (StringUtil.isSameExtension(fileName, ".tif") ||
                StringUtil.isSameExtension(fileName, ".tiff"))
            {
                fileList.add(files[i]);
            }
        }

        if (fileList.isEmpty())
        {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]にTIFFファイルがありません");

            return;
        }

        Object[] objects = fileList.toArray();
        File[] fileInputImages = new File[objects.length];
        System.arraycopy(objects, 0, fileInputImages, 0, objects.length);

        // Reports the hue ColorUtil gives for pure green as a reference for choosing the range;
        // the thresholds actually applied come from the dialog.
        int rgb = 0x00ff00;
        double[] hsv = ColorUtil.rgb2hsv(rgb);

        landReport.report(Reportable.REPORT, "緑の角度は" + hsv[0] + "度");

        // Both bounds are inclusive and the range does not wrap: if degreeMin exceeds degreeMax no
        // pixel can match and every output is all white.
        double degreeMin = this.imageExtractGreenDialog.getDegreeMin();
        double degreeMax = this.imageExtractGreenDialog.getDegreeMax();

        // measureCountAll is the total and measureCountCurrent the zero-based index of the file in
        // work, with a label such as "a.tif 3/10" for the third of ten files.
        this.measureCountAll = fileInputImages.length;

        for (int i = 0; i < fileInputImages.length; i++)
        {
            this.measureCountCurrent = i;
            this.measureString0 = fileInputImages[i].getName() + " " + (i + 1) + "/" + fileInputImages.length;

            // The output keeps the input file name inside the output folder.
            File fileOutputImage = new File(fileOutputFolder, fileInputImages[i].getName());

            process2(fileInputImages[i], fileOutputImage, degreeMin, degreeMax);
        }
    }

    /**
     * 処理(2)
     *
     * @param fileInputImage 入力画像ファイル
     * @param fileOutputImage 出力画像ファイル
     * @param degreeMin double
     * @param degreeMax double
     */

    private void process2(File fileInputImage, File fileOutputImage,
        double degreeMin, double degreeMax)
    {
        LandReport landReport = appMediator.getLandReport();

        // The image is loaded through ImageData with a unit rectangle as its position.
        Rect2d rect2dLatLonImage = new Rect2d(0.0, 0.0, 1.0, 1.0);
        ImageData imageData = new ImageData(fileInputImage.getAbsolutePath(), fileInputImage.getName(),
            rect2dLatLonImage, null, true, 0);

        // A file that fails to load, or yields no BufferedImage, is only logged and skipped
        // without a report entry; process1 moves on to the next file.
        if (!imageData.loadImage())
        {
            Chk.wrt("ImageExtractGeeenAction::process2 " +
                fileInputImage.getAbsolutePath() + " fail load");

            return;
        }

        int width = imageData.getWidth();
        int height = imageData.getHeight();

        Chk.wrt("ImageExtractGeeenAction::process2 " + fileInputImage.getName() +
            " width=" + width + " height=" + height);

        BufferedImage bufferedImageInput = imageData.getBufferedImage();

        if (bufferedImageInput == null)
        {
            Chk.wrt("ImageExtractGeeenAction::process2 null bufferedImage");

            return;
        }

        // num0 counts white (non-matching) pixels and num1 black (matching) ones; long keeps the
        // counts exact on very large images.
        long num0 = 0;          //他(白)
        long num1 = 0;          //植生(黒)

        int[] rgbs = null;          //実際の値
        byte[] brgbs = null;        //表示用の値

//---------------------------------------------------
// パレットモデルを決める
//---------------------------------------------------

        rgbs = new int[2];
        // Palette index 0 is black and index 1 white; casting each ARGB int to byte keeps its low
        // byte, so black gives 0x00 and white 0xFF in the red, green and blue tables.
        rgbs[0] = Color.black.getRGB();
        rgbs[1] = Color.white.getRGB();
        brgbs = new byte[rgbs.length];

        for (int i = 0; i < rgbs.length; i++)
            brgbs[i] = (byte)rgbs[i];

        // A 1-bit, two-entry colour model, so the TYPE_BYTE_BINARY output holds one bit per pixel
        // and setRGB stores the palette entry for the given colour.
        IndexColorModel indexColorModel =
            new IndexColorModel(1, rgbs.length, brgbs, brgbs, brgbs);

        BufferedImage bufferedImageOutput = new BufferedImage(
            width, height, BufferedImage.TYPE_BYTE_BINARY, indexColorModel);

        // The outer variable steps through columns 0..width-1 and the inner through rows
        // 0..height-1, and they are passed to getRGB and setRGB in that order, so each pixel is
        // visited once.
        for (int y = 0; y < width; y++)
        {
            for (int x = 0; x < height; x++)
            {
                double[] hsv = ColorUtil.rgb2hsv(bufferedImageInput.getRGB(y, x));

                // A null result from rgb2hsv is handled like a hue outside the range and painted
                // white.
                if (hsv != null)
                {
                    // hsv[0] is the hue in degrees; with a range of 60 to 180, for example, a hue
                    // of 120 becomes black and a hue of 200 white.
                    if (degreeMin <= hsv[0] && hsv[0] <= degreeMax)
                    {
                        bufferedImageOutput.setRGB(y, x, Color.black.getRGB()); //植生
                        num1++;
                    }
                    else
                    {
                        bufferedImageOutput.setRGB(y, x, Color.white.getRGB()); //他
                        num0++;
                    }
                }
                else
                {
                    bufferedImageOutput.setRGB(y, x, Color.white.getRGB());     //他
                    num0++;
                }
            }
        }

        // Percentage of black pixels: 250 matching out of 1000 gives 250 * 100.0 / 1000 = 25.0,
        // reported with one decimal; the 100.0 makes the division floating point.
        double value = num1 * 100.0 / (num1 + num0);

        // The writer comes from ImageUtil for the output file and is given the new stream as its
        // output before writing.
        ImageWriter imageWriter = ImageUtil.getImageWriter(fileOutputImage);

        try
        {
            ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(fileOutputImage);
            imageWriter.setOutput(imageOutputStream);
            IIOImage iioImage = new IIOImage(bufferedImageOutput, null, null);
            imageWriter.write(iioImage);

            imageOutputStream.close();

            landReport.report(Reportable.REPORT,
                fileOutputImage.getAbsolutePath() + " 保存しました 植生の割合=" + Fmt.fmt(value, 1) + "%");
        }
        catch (IOException ex)
        {
            // A write failure is reported as a warning for this file only; the loop in process1
            // continues with the next file.
            landReport.report(Reportable.WARNING, fileOutputImage.getAbsolutePath() + " 保存に失敗しました " + ex.getMessage());
        }
    }

    /**
     * 処理(Temp)
     */

    private void processTmp()
    {
        new BLPoint(31.5792646,     130.6334445);

        // Logs the degree, minute and second parts Degree derives from two single-value
        // constructions, then the decimal values of two degree-minute-second constructions, beside
        // the decimal figures written in the messages.
        Degree db = new Degree(113685.35256);
        Degree dl = new Degree(470280.40020);

        Chk.wrt("B=31.5792646 " + db.getDegree() + "度" + db.getMinute() + "分" + db.getSecond() + "秒");
        Chk.wrt("L=130.6334445 " + dl.getDegree() + "度" + dl.getMinute() + "分" + dl.getSecond() + "秒");

        Degree degree1 = new Degree(31, 34, 47.9321);
        Degree degree2 = new Degree(130, 38, 3.15405);

        Chk.wrt("value1=" + degree1.getValueDegree() + " value2=" + degree2.getValueDegree());
    }
}
