/*
 * Estimates how many pixel rows of overlap lie between each image and its same-named counterpart
 * in the next folder, then writes the results as CSV and DXF files. processDialog gathers paths
 * and parameters through a modal dialog. process00 then validates the folders and pairs each
 * folder with the one after it. For each pair it matches files by name and searches for the
 * overlap near a starting guess, scoring each candidate by the normalized RGB difference over a
 * sampled band. The overlapInit field carries the last accepted overlap into the next file, so
 * consecutive images start near the previous answer.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2i;

/***
 * 重複ドット数推定
 */
public class ImageCalcOverlapDotAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the action's menu name and as the dialog title.
     */
    private final static String MENU_NAME = "重複ドット数推定";//

    /**
     * Built on first use and then kept, so later runs reuse the same dialog after re-initializing
     * it.
     */
    private ImageCalcOverlapDotDialog imageCalcOverlapDotDialog;

    /**
     * Cleared at the start of each pair so that calcShiftError reports the image size and sampling
     * settings once per pair.
     */
    private boolean reportSetting = false;

    /** 重複ドット数初期値 */
    private int overlapInit;

    /** 横サンプリングの単位 1画素 */
    public final static double DXF_HORIZONTAL_RATIO = 1.0;

    /**
     * Passes MENU_NAME and the shared mediator to the base action.
     */
    public ImageCalcOverlapDotAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * Shows the dialog modally and returns true only when the user confirms; any other close, such
     * as cancel, returns false so processing does not start.
     */
    @Override
    public boolean processDialog() {
        final LandFrame mainFrame = appMediator.getLandFrame();
        // Only the first call packs the dialog and centres it over the main frame; later calls
        // just re-initialize it, keeping its size and position.
        if (imageCalcOverlapDotDialog == null) {
            imageCalcOverlapDotDialog = new ImageCalcOverlapDotDialog(
                    MENU_NAME, appMediator);
            imageCalcOverlapDotDialog.initialize();
            imageCalcOverlapDotDialog.pack();
            imageCalcOverlapDotDialog.setLocationToCenter(mainFrame);
        } else {
            imageCalcOverlapDotDialog.initialize();
        }

        // モーダル処理
        imageCalcOverlapDotDialog.setVisible(true);
        if (!imageCalcOverlapDotDialog.isOK()) {
            // キャンセルなどはここで処理中断
            return false;
        }

        return true;
    }

    /**
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo,
     *      ixdefen.util.CheckInfo, ixdefen.swing.GeoStateEdit)
     */
    @Override
    public boolean process00(final CheckInfo sourceTable0,
            final CheckInfo sourceTable1, final GeoStateEdit stateEdit) {

        // Both source tables and the state edit are ignored, since all input comes from the
        // dialog, and true is returned even when processing stops on a warning.
        processInputFiles();

        return true;
    }

    /**
     * Checks that every path from the dialog is filled in and exists before any work starts,
     * stopping at the first empty or missing entry with a warning dialog; for example, an empty
     * second path reports input file 2.
     */
    private void processInputFiles() {
        final String[] fullNames = imageCalcOverlapDotDialog.getOpenJpg();
        for (int i = 0; i < fullNames.length; ++i) {
            if (fullNames[i] == null || fullNames[i].length() == 0) {
                appMediator.showWarningDialog("入力ファイル" + (i + 1) + "が指定されていません");
                return;
            }
        }

        /** 処理するフォルダ */
        final File[] inputFiles = new File[fullNames.length];

        /** 入力ファイルの存在確認 */
        for (int i = 0; i < fullNames.length; ++i) {
            inputFiles[i] = new File(fullNames[i]);
            if (!inputFiles[i].exists()) {
                appMediator.showWarningDialog("ファイル[" + fullNames[i] + "]があり"
                        + "ません");
                return;
            }
        }

        // Each validated folder is echoed to the report before any pair is processed.
        for (int i = 0; i < inputFiles.length; ++i) {
            landReport.report(Reportable.REPORT, "入力フォルダ "
                    + inputFiles[i].getAbsolutePath());
        }

        processFolders(inputFiles);

        appMediator.showReportLastRow();
    }

    /**
     * Lists the .jpg files of every folder first, so a folder with none stops the run before any
     * output is written. Each folder is then compared with the next one: folders A, B and C give
     * the pairs A:B and B:C.
     */
    private void processFolders(final File[] inputFiles) {
        File[][] pairFiles = new File[inputFiles.length][];
        int inputCount = 0;
        // Any failure returns from the method, so inputCount always equals i here and pairFiles
        // stays aligned with inputFiles.
        for (int i = 0; i < inputFiles.length; ++i) {
            pairFiles[inputCount] = ImageFileUtil.listupImageFiles("jpg",
                    inputFiles[i], landReport);
            if (pairFiles[inputCount] == null) {
                landReport.report(Reportable.WARNING,
                        inputFiles[i].getAbsolutePath() + "に.jpgがありません");
                return;
            }
            if (pairFiles[inputCount].length < 1) {
                landReport.report(Reportable.WARNING, inputFiles[i].getAbsolutePath()
                        + "に.jpgがありません");
                return;
            }
            ++inputCount;
        }

        // 出力ファイル名の基準
        final String reportFullName = imageCalcOverlapDotDialog.getSaveCsv();
        final File reportFile = new File(reportFullName);
        final File reportPath = reportFile.getParentFile();
        // The CSV chosen in the dialog supplies only the folder and base name, and each pair
        // writes its own file beside it; for example, report.csv with folders A and B gives
        // report_A_B.csv.
        final String baseName = StringUtil.getBodyName(reportFile.getName());

        int index = 0;
        File folder0;
        File folder1;
        File outputFile;

        for (int i = 1; i < inputFiles.length; ++i) {
            folder0 = inputFiles[index];
            folder1 = inputFiles[i];

            // Progress label for the pair being measured.
            measureString0 = folder0.getName() + " : " + folder1.getName();

            outputFile = new File(reportPath, baseName + "_" + folder0.getName()
                    + "_" + folder1.getName() + ".csv");
            processPair(folder0, folder1, pairFiles[index], pairFiles[i],
                    outputFile);
            // index trails i by one, so each pass pairs neighbouring folders.
            ++index;
        }
    }

    /**
     * JPGファイルのペア処理
     * @param folder0 入力フォルダ
     * @param folder1 参照フォルダ
     * @param files0 入力ファイル配列
     * @param files1 参照ファイル配列
     * @param outputFile 出力ファイル
     */
    private void processPair(final File folder0, final File folder1,
            final File[] files0, final File[] files1, final File outputFile) {
        FileOutputStream fos;
        // If the CSV cannot be opened, the pair is skipped with a warning and no DXF is made for
        // it.
        try {
            fos = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            landReport.report(Reportable.WARNING,
                    outputFile.getAbsolutePath() + "を保存のため開くことができません");
            e.printStackTrace();
            return;
        }

        BufferedOutputStream bos = new BufferedOutputStream(fos);
        PrintStream output = new PrintStream(bos);
        output.println("フォルダ,フォルダ,ファイル名,縦方向の移動のピクセル数");

        // Each pair restarts the search from the dialog's initial overlap, because calcOverlapDots
        // overwrites overlapInit with each result.
        overlapInit = imageCalcOverlapDotDialog.getOverlapInit();
        // Collects (file index, overlap) points for the DXF; the indices count within files0, so
        // gaps show files that had no match or no result.
        final ArrayList pixelRows = new ArrayList(files0.length);

        int count = 0;
        int countSum = 0;
        int projectTo;

        reportSetting = false;
        measureCountAll = files0.length;
        for (int index = 0; index < files0.length; ++index) {
            measureCountCurrent = index;

            measureString1 = (index + 1) + " / " + files0.length + " "
                    + files0[index].getName();

            // A file in the first folder with no same-named file in the second folder is skipped
            // and gets no CSV row.
            final File file1 = JPGFileUtil.selectSameFileName(files0[index],
                    files1);
            if (file1 != null) {

                projectTo = measureOverlap(files0[index], file1);
                // A cancel stops this pair, but the rows written so far are still closed into the
                // CSV and the DXF is still saved.
                if (measureCanceled) {
                    break;
                }
                // Only positive overlaps are kept; -1 marks an unreadable image or an estimate
                // outside the allowed window.
                if (projectTo > 0) {
                    pixelRows.add(new Point2i(index, projectTo));

                    /** レポートに出力 */
                    output.println(folder0.getName() + "," + folder1.getName()
                            + "," + files0[index].getName() + "," + projectTo);
                    countSum += projectTo;
                    ++count;
                }
            }
        }
        // The last row holds the mean overlap of the accepted files, formatted by Fmt.fmt; for
        // example, 180 and 190 give 185.
        output.println(",,," + Fmt.fmt(countSum / (double) count, 3));
        output.close();
        landReport
                .report(Reportable.REPORT, outputFile.getAbsolutePath() + "を保存しました");

        saveDxfFile(pixelRows, outputFile);
    }

    /**
     * @param file0 図面ファイル
     * @param file1 参照ファイル
     * @return 縦方向の移動のピクセル数
     */
    private int measureOverlap(final File file0, final File file1) {
        final int projectTo = calcOverlapDots(file0, file1);
        // Refreshes the report view so the result line for this file is shown.
        appMediator.showReportLastRow();

        // Requests a garbage collection once the two decoded images for this file are no longer
        // referenced.
        System.gc();
        return projectTo;

    }

    /**
     * @param file0 図面ファイル
     * @param file1 参照ファイル
     * @return 縦方向の移動のピクセル数
     */
    private int calcOverlapDots(final File file0, final File file1) {
        final BufferedImage image0;
        final BufferedImage image1;
        // A read failure yields -1, which processPair treats as no result.
        try {
            image0 = ImageIO.read(file0);
            image1 = ImageIO.read(file1);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        int projectTo;
        double value0;
        double value1;
        double minValue;
        int minIndex;

        final int overlapDiff = imageCalcOverlapDotDialog.getOverlapDiff();

        // The accepted window excludes both ends; for example, overlapInit 200 with overlapDiff 50
        // accepts 151 to 249.
        int shiftMin = overlapInit - overlapDiff;
        int shiftMax = overlapInit + overlapDiff;

        // When the window would reach zero or below, it becomes 1 to overlapDiff; for example,
        // overlapInit 30 with overlapDiff 50 accepts only 2 to 49.
        if (shiftMin <= 0) {
            shiftMin = 1;
            shiftMax = overlapDiff;
        }
        projectTo = -1;
        minValue = Double.POSITIVE_INFINITY;

        // Scores the initial guess first, so the search always has a baseline to beat before it
        // probes neighbours.
        minValue = calcDifference(image0, image1, overlapInit);
        minIndex = overlapInit;

        // Probes both sides of overlapInit at growing distances and stops once the best score so
        // far is no worse than both probes; a tie keeps the current best because case (1) is
        // tested first. Example: scores of 0.30 at 200, 0.25 at 199 and 0.28 at 201 move the best
        // to 199, and the loop ends if 198 and 202 both score above 0.25.
        for (int diff = 1; diff < overlapDiff; ++diff) {
            // 減方向
            value0 = calcDifference(image0, image1, overlapInit - diff);
            // 増方向
            value1 = calcDifference(image0, image1, overlapInit + diff);
            if (minValue <= value0 && minValue <= value1) {
                // (1)現在のminValue が最小のとき
                break;
            } else if (value0 <= minValue && value0 <= value1) {
                // (2)value0 が最小のとき
                minIndex = overlapInit - diff;
                minValue = value0;
            } else if (value1 <= minValue && value1 <= value0) {
                // (3)value1 が最小のとき
                minIndex = overlapInit + diff;
                minValue = value1;
            } else {
                // 比較できない値（NaN など）のとき
                Chk.wrt("ImageCalcOverlapDotAction::process05 minValue="
                        + minValue + " value0=" + value0 + " value1=" + value1);
            }
        }

        // An accepted result becomes the starting guess for the next file, while a rejected one
        // resets the guess to the dialog value.
        if (shiftMin < minIndex && minIndex < shiftMax) {
            projectTo = minIndex;

            landReport.report(Reportable.REPORT, file0.getName() + " "
                    + file1.getName() + " 縦方向の移動のピクセル数=" + projectTo);
            overlapInit = minIndex;

        } else {
            Chk.wrt("ImageCalcOverlapDotAction::process05 minIndex=" + minIndex
                    + " shiftMin=" + shiftMin + " shiftMax=" + shiftMax);
            landReport.report(Reportable.REPORT, file0.getName() + " "
                    + file1.getName() + " 縦方向の移動のピクセル数　計算できません");
            overlapInit = imageCalcOverlapDotDialog.getOverlapInit();
        }

        return projectTo;
    }

    /**
     * @param image0 画像
     * @param image1 画像
     * @param shift 横サンプリング位置の高さのシフト
     * @return 差異
     */
    private double calcDifference(final BufferedImage image0,
            final BufferedImage image1, final int shift) {
        // The shift argument is an overlap in rows. It becomes a row offset of height minus
        // overlap, so image0's bottom rows are compared with image1's top rows. Example: height
        // 1000 and overlap 200 compare image0 rows from 800 on with image1 rows from 0. An overlap
        // of zero or less, or of at least the height, scores MAX_VALUE, so it never wins.
        int shiftEffect = image0.getHeight() - shift;
        if (shift <= 0 || shiftEffect <= 0) {
            return Double.MAX_VALUE;
        }

        // The value passed on is a row offset into image0, not the overlap itself.
        return calcShiftError(image0, image1, shiftEffect);
    }

    /**
     * @param image0 画像
     * @param image1 画像
     * @param shift 横サンプリング位置の高さのシフト
     * @return 差異
     */
    private double calcShiftError(final BufferedImage image0,
            final BufferedImage image1, final int shift) {

        final double rectMinX0 = imageCalcOverlapDotDialog.getRectMinX0();
        final double rectMaxX0 = imageCalcOverlapDotDialog.getRectMaxX0();
        final double rectMinY0 = imageCalcOverlapDotDialog.getRectMinY0();
        final double rectMaxY0 = imageCalcOverlapDotDialog.getRectMaxY0();

        // image1's width and height bound the loops for both images, so image0 is read at the same
        // coordinates.
        final int width = image1.getWidth();
        final int height = image1.getHeight();

        // Sampling bounds are percentages of image1's size, truncated to pixels; for example,
        // width 2000 with 10 to 90 percent samples x from 200 to 1800.
        int sampleMinX = (int) (width * rectMinX0 / 100);
        int sampleMaxX = (int) (width * rectMaxX0 / 100);
        int sampleMinY = (int) (height * rectMinY0 / 100);
        int sampleMaxY = (int) (height * rectMaxY0 / 100);

        // Each bound is checked only on the side where it can leave the image: the minimums are
        // raised to 0 and the maximums lowered to the last pixel.
        if (sampleMinX < 0) {
            sampleMinX = 0;
        }
        if (sampleMinY < 0) {
            sampleMinY = 0;
        }
        if (sampleMaxX >= width) {
            sampleMaxX = width - 1;
        }
        if (sampleMaxY >= height) {
            sampleMaxY = height - 1;
        }

        // １回だけ レポートする
        if (!reportSetting) {
            landReport.report(Reportable.REPORT, "画像サイズ 幅 = " + width);
            landReport.report(Reportable.REPORT, "画像サイズ 高さ = " + height);

            landReport.report(Reportable.REPORT, "サンプリング範囲(%) X "
                    + rectMinX0 + " - " + rectMaxX0);
            landReport.report(Reportable.REPORT, "サンプリング範囲(%) Y "
                    + rectMinY0 + " - " + rectMaxY0);
            landReport.report(Reportable.REPORT, "サンプリング範囲(ピクセル) X "
                    + sampleMinX + " - " + sampleMaxX);
            landReport.report(Reportable.REPORT, "サンプリング範囲(ピクセル) Y "
                    + sampleMinY + " - " + sampleMaxY);
            landReport.report(Reportable.REPORT, "上下の重複の初期値（ピクセル数） = "
                    + imageCalcOverlapDotDialog.getOverlapInit());
            landReport.report(Reportable.REPORT, "重複の変化の範囲（ピクセル数） = "
                    + imageCalcOverlapDotDialog.getOverlapDiff());

            reportSetting = true;
        }

        int x1;
        int y1;
        int rgb0;
        int red0;
        int green0;
        int blue0;
        int rgb1;
        int red1;
        int green1;
        int blue1;

        long sum = 0;
        long sumMax = 0;

        long hue = 0;
        long hueMax = 0;

        double value = 0;
        double valueN = 0;

        double hueDiff;

        double[] hsv0;
        double[] hsv1;

        // Columns outside the sampled range are skipped. Each kept column pairs image1 row y0 with
        // image0 row y0 + shift, and rows that fall past the bottom are dropped, so only the
        // overlap band is compared; for example, height 1000 with shift 800 compares image1 rows 0
        // to 199 with image0 rows 800 to 999.
        for (int x0 = 0; x0 < width; ++x0) {
            if (sampleMinX <= x0 && x0 <= sampleMaxX) {
                x1 = x0;
                for (int y0 = sampleMinY; y0 <= sampleMaxY; ++y0) {
                    y1 = y0 + shift;
                    if (0 <= y1 && y1 < height) {
                        rgb0 = image0.getRGB(x1, y1);
                        // Extracts the 8-bit channels from the packed ARGB value; alpha is
                        // ignored.
                        red0 = (rgb0 >> 16) & 0x00FF;
                        green0 = (rgb0 >> 8) & 0x00FF;
                        blue0 = (rgb0 >> 0) & 0x00FF;

                        rgb1 = image1.getRGB(x0, y0);
                        red1 = (rgb1 >> 16) & 0x00FF;
                        green1 = (rgb1 >> 8) & 0x00FF;
                        blue1 = (rgb1 >> 0) & 0x00FF;

                        sum = sum + (Math.abs(red0 - red1)
                                + Math.abs(green0 - green1)
                                + Math.abs(blue0 - blue1));
                        // Each compared pixel adds the largest possible difference, 255 per
                        // channel, so the returned ratio runs from 0 for identical bands to 1.
                        sumMax += (0xff + 0xff + 0xff);

                        hsv0 = ColorUtil.rgb2hsv(rgb0);
                        hsv1 = ColorUtil.rgb2hsv(rgb1);

                        if (hsv0 != null && hsv1 != null) {
                            hueDiff = Math.abs(hsv0[0] - hsv1[0]);
                            if (hueDiff >= 180) {
                                hueDiff = 360 - hueDiff;
                            }
                            hue += (int) (hueDiff);
                            hueMax += 360;

                            value += (Math.abs(hsv0[2] - hsv1[2]));
                            ++valueN;
                        }
                    }
                }
            }
        }
        // If no row falls inside the image, sumMax stays zero and the ratio is NaN, which falls
        // through to the last branch of the search in calcOverlapDots.
        return (sum / (double) sumMax);
    }

    /**
     * Plots the accepted overlaps as a DXF chart beside the CSV, named from the CSV's body name;
     * for example, report_A_B.csv gives report_A_B.dxf. With no points, only a warning is
     * reported.
     */
    private void saveDxfFile(final ArrayList pixelRows, final File outputFile) {
        if (pixelRows.isEmpty()) {
            landReport.report(Reportable.WARNING,
                    "有効な移動ピクセル数情報がないのでDXFファイルが保存できません");
            return;
        }

        // Copies the raw list into a typed array; every element is a Point2i added by processPair.
        final Object[] objectRows = pixelRows.toArray();
        final Point2i[] point2i = new Point2i[objectRows.length];
        System.arraycopy(objectRows, 0, point2i, 0, objectRows.length);
        Chk.wrt("ImageCalcOverlapDotAction::saveDxfFile point2i.length="
                + point2i.length);

        final String baseName = StringUtil.getBodyName(outputFile.getName());
        final String dxfName = baseName + ".dxf";
        final File dxfFile = new File(outputFile.getParent(), dxfName);
        Rect3d rect = new Rect3d();
        // The bounding rectangle takes the file index as x and the overlap in pixels as y.
        for (int i = 0; i < point2i.length; ++i) {
            rect.expand(point2i[i].x * DXF_HORIZONTAL_RATIO, point2i[i].y, 0);
        }

        final DXFData dxfData = new DXFData(rect, dxfFile.getName(), dxfFile
                .getAbsolutePath());
        dxfData.addLayer("0", 7, 0);
        dxfData.addLayer("範囲", 8, 0);
        dxfData.addLayer("初期値", 1, 0);
        dxfData.addLayer("ポイント", 3, 0);
        dxfData.addLayer("ライン", 5, 0);

        // Draws a frame made of a left edge at x 0, a baseline along y 0 and a right edge at maxX
        // + 2, leaving room for points, which are plotted at index + 1.
        dxfData.addLine(0, 0, 0, 0, rect.maxY, 0, "範囲");
        dxfData
                .addLine(0, 0, 0, rect.maxX + 2, 0, 0, "範囲");
        dxfData.addLine(rect.maxX + 2, 0, 0, rect.maxX + 2, rect.maxY, 0,
                "範囲");

        // Every point goes on the 初期値 layer, while the ポイント layer starts from the second point, so
        // the first point appears only on the former.
        for (int i = 0; i < point2i.length; ++i) {
            dxfData.addPoint((point2i[i].x + DXF_HORIZONTAL_RATIO)
                    * DXF_HORIZONTAL_RATIO, point2i[i].y, 0, "初期値");
        }

        for (int i = 1; i < point2i.length; ++i) {
            dxfData.addPoint((point2i[i].x + DXF_HORIZONTAL_RATIO)
                    * DXF_HORIZONTAL_RATIO, point2i[i].y, 0, "ポイント");
        }

        // Joins neighbouring points only when their file indices differ by exactly one, so a
        // skipped or failed file breaks the line; for example, indices 0, 1 and 3 give a single
        // segment from 0 to 1.
        for (int i = 1, ix0 = 0; i < point2i.length; ++i, ++ix0) {
            if (Math.abs(point2i[i].x - point2i[ix0].x
                    - DXF_HORIZONTAL_RATIO) < 0.001) {
                dxfData.addLine((point2i[ix0].x + DXF_HORIZONTAL_RATIO)
                        * DXF_HORIZONTAL_RATIO, point2i[ix0].y, 0,
                        (point2i[i].x + DXF_HORIZONTAL_RATIO)
                                * DXF_HORIZONTAL_RATIO, point2i[i].y, 0, "ライン");
            }
        }

        // The saved message is reported only when writeToFile returns true.
        if (dxfData
                .writeToFile(dxfData.getFullName(), null, false, landReport)) {
            landReport.report(Reportable.REPORT, dxfData.getFullName() + "を保存しました"
                    + " 点数=" + point2i.length);
        }
    }

}
