/*
 * Reads one LAS file, or every LAS file in a folder, rounds each point's X, Y and Z to three
 * decimal places, and reports the values and extents before and after rounding. It can also write
 * the rounded points to a new LAS file. processDialog gathers the settings from a dialog. The
 * process00 to process03 chain then logs the options, validates the input and output paths, and
 * hands each file to process04. The dialog instance is the shared state read at every step, so
 * processDialog must have created it before process02 runs. Each file's unrounded extent is also
 * added to checkInfo as a box with a center point.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LASのXYZ座標値を丸める
 */
public class LASRoundCoordinate0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "LASの座標値を丸める";
    /**
     * Number of decimal digits used when formatting reported values, so that rounding differences
     * smaller than 0.001 still show up in the report.
     */
    private static final int DECIMA_PLACE_REPORT_08 = 8;
    /**
     * Scale factor for three decimal places: a value is multiplied by 1000, rounded to an integer,
     * then divided by 1000.
     */
    private static double MULTIPLE_FOR_DECIMAL_PLACE_03 = 1000.0;

    /**
     * Built on the first processDialog call and reused afterwards; initialize is called on every
     * showing.
     */
    private LASRoundCoordinate0Dialog lasRoundCoordinate0Dialog;

    public LASRoundCoordinate0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    @Override
    public boolean processDialog() {
        // The license flag can only be raised here from the global option, never cleared.
        if (AppOpt.isLicenseOK()) hasLicense = true;
        // Without a license the user must confirm before continuing; declining returns false and
        // cancels the action.
        if (!hasLicense) {// 問題がなければ何も表示しない
            // ライセンスが設定されていないので、一部のデータが保存されません
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) return false;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // On the first call the dialog is built, packed and centered on the main frame; later
        // calls only reinitialize it, so its size and position carry over.
        if (lasRoundCoordinate0Dialog == null) {
            lasRoundCoordinate0Dialog = new LASRoundCoordinate0Dialog(MENU_NAME, appMediator);
            lasRoundCoordinate0Dialog.initialize();
            lasRoundCoordinate0Dialog.pack();
            lasRoundCoordinate0Dialog.setLocationToCenter(landFrame);
        } else {
            lasRoundCoordinate0Dialog.initialize();
        }
        lasRoundCoordinate0Dialog.setVisible(true);
        // OKかキャンセルか
        if (!lasRoundCoordinate0Dialog.isOK()) return false;
        // Returns true only when the dialog reports OK.
        return true;
    }

    /**
     * Always returns true; problems are reported through landReport rather than through the return
     * value.
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo subCheckInfo, Rect3d geometryRect) {
        process01(checkInfo, subCheckInfo, geometryRect);
        return true;
    }

    public void process01(CheckInfo checkInfo, CheckInfo subCheckInfo, Rect3d geometryRect) {
        // A missing license only adds a warning here; processing continues, and hasLicense is
        // later passed to the writer.
        if (!hasLicense) {// 問題がなければ何も表示しない
            // ライセンスが設定されていません
            landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
        }
        process02(checkInfo, subCheckInfo, geometryRect);
    }

    public void process02(CheckInfo checkInfo, CheckInfo subCheckInfo, Rect3d geometryRect) {
        // These options are only logged here; process04 reads them from the dialog again.
        boolean isProcessCheckXyz = lasRoundCoordinate0Dialog.isProcessCheckXyz();
        boolean isProcessRoundXyz03 = lasRoundCoordinate0Dialog.isProcessRoundXyz03();

        // XYZ座標値を調べる
        landReport.report(Reportable.REPORT, "XYZ座標値を調べる" + " = " + isProcessCheckXyz);
        // XYZ座標を小数点以下３桁に丸める
        landReport.report(Reportable.REPORT, "XYZ座標を小数点以下３桁に丸める" + " = " + isProcessRoundXyz03);
        process03(checkInfo, subCheckInfo, geometryRect);
    }

    public void process03(CheckInfo checkInfo, CheckInfo subCheckInfo, Rect3d geometryRect) {
        // A false result from isFileOrFolderFile selects folder mode; a true result selects
        // single-file mode.
        if (!lasRoundCoordinate0Dialog.isFileOrFolderFile()) {// フォルダの場合
            String fromPath = lasRoundCoordinate0Dialog.getOpenLas();
            if (fromPath == null || fromPath.length() == 0) {
                // 入力フォルダが指定されていません
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File fromFolder = new File(fromPath);
            if (!fromFolder.exists()) {
                // フォルダ[ + fromFolder + ]がありません
                landReport.report(Reportable.WARNING, "フォルダ[" + fromFolder + "]がありません");
                return;
            }
            if (!fromFolder.isDirectory()) {
                // フォルダ[ + fromFolder +]はフォルダではありません
                landReport.report(Reportable.WARNING, "フォルダ[" + fromFolder + "]はフォルダではありません");
                return;
            }

            // LASファイルをリストアップ
            File[] files = LASFileUtil.listupLasFiles(fromFolder, landReport);
            // An empty or null listing stops the whole action with a warning, before any file is
            // read.
            if (files == null || files.length == 0) {
                // フォルダ[ + fromFolder + ]に.lasファイルがありません
                landReport.report(Reportable.WARNING, "フォルダ[" + fromFolder + "]に.lasファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + (fromFolder.getAbsolutePath()));

            // The output folder is optional; when it is blank, saveFrom stays null, and files are
            // only read, rounded in memory and reported.
            File saveFromFolder = null;
            String outputPath = lasRoundCoordinate0Dialog.getSaveLas();
            if (outputPath != null && outputPath.length() > 0) {
                saveFromFolder = new File(outputPath);
                if (!saveFromFolder.exists()) {
                    // フォルダ[ + outputPath + ]がありません
                    landReport.report(Reportable.WARNING, "フォルダ[" + outputPath + "]がありません");
                    return;
                }
                if (!saveFromFolder.isDirectory()) {
                    // フォルダ[ + outputPath +]はフォルダではありません
                    landReport.report(Reportable.WARNING, "フォルダ[" + outputPath + "]はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveFromFolder.getAbsolutePath());
            }

            // 読み込む
            for (int i = 0; i < files.length; i++) {
                // The progress fields are reset for each file so that the progress display shows
                // the file index and name, e.g. "2 / 5 tile.las".
                measureString0 = (i + 1) + " / " + (files.length) + " " + files[i].getName();
                measureString1 = null;
                measureCountAll = 0L;
                measureCountCurrent = 0L;

                String logStringHead = "" + (i + 1) + " / " + (files.length) + " " + files[i].getName() + " ";
                // Each output file keeps the input's body name with a ".las" extension inside the
                // output folder, e.g. input tile_a.las becomes <output folder>/tile_a.las.
                String bodyName = StringUtil.getBodyName(files[i].getName());
                File saveFrom = null;// 保存LASファイル
                if (saveFromFolder != null) {// 保存する場合
                    saveFrom = new File(saveFromFolder, bodyName + ".las");
                }
                // LASファイルを読み込んで座標値を丸めて出力する
                process04(logStringHead, files[i], saveFrom, checkInfo);
                // Each file's points are fully loaded in memory, so a collection is requested
                // between files; a cancel is checked here, after each file has been processed.
                System.gc();
                if (measureCanceled) return;
            }
        } else {// ファイルの場合
            String fromPath = lasRoundCoordinate0Dialog.getOpenLas();
            if (fromPath == null || fromPath.length() == 0) {
                // 入力ファイルが指定されていません
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File fromFile = new File(fromPath);
            if (!fromFile.exists()) {
                // [ + fromFile + ]がありません
                landReport.report(Reportable.WARNING, fromFile.getAbsolutePath() + "がありません");
                return;
            }
            File saveFrom = null;// 保存LASファイル
            String outputPath = lasRoundCoordinate0Dialog.getSaveLas();
            if (outputPath != null && outputPath.length() > 0) {
                // DialogSave resolves the output path; ".las" is appended when the extension
                // differs, e.g. "result" becomes "result.las".
                String save2 = DialogSave.processSaveIsFolder(fromPath, outputPath);
                if (!StringUtil.isSameExtension(save2, "las")) {
                    save2 = save2 + ".las";
                }
                saveFrom = new File(save2);
            }

            // LASファイルを読み込んで座標値を丸めて出力する
            process04(fromFile.getName() + " ", fromFile, saveFrom, checkInfo);
        }
    }

    private void process04(String logStringHead, File openLasFile, File saveLasFile, CheckInfo checkInfo) {
        // The return value is discarded; only the rounding option is used in this method.
        lasRoundCoordinate0Dialog.isProcessCheckXyz();
        boolean isProcessRoundXyz03 = lasRoundCoordinate0Dialog.isProcessRoundXyz03();

        // LASファイルを読み込む
        LASData lasData = LASReaderUtil.readLasFile(openLasFile, null, landReport, false, appMediator.getLandFrame());
        // A null file or null point array ends work on this file with only an error log entry; in
        // folder mode the loop moves on to the next file.
        if (lasData == null) {
            ErrorLog.println("LASRoundCoordinate0Action::process04 null lasData");
            return;
        }
        LASPoint[] lasPoints = lasData.getLasPoint();
        if (lasPoints == null) {
            ErrorLog.println("LASRoundCoordinate0Action::process04 null lasPoint");
            return;
        }
        landReport.report(Reportable.REPORT, "ポイント数" + "=" + (Fmt.insertComma(lasPoints.length)));
        appMediator.showReportLastRow();

        // The infinite seeds make the first difference set both the minimum and the maximum; with
        // zero points they stay infinite and are logged that way.
        double minX1 = Double.POSITIVE_INFINITY;
        double minY1 = Double.POSITIVE_INFINITY;
        double minZ1 = Double.POSITIVE_INFINITY;
        double maxX1 = Double.NEGATIVE_INFINITY;
        double maxY1 = Double.NEGATIVE_INFINITY;
        double maxZ1 = Double.NEGATIVE_INFINITY;
        Rect3d rect3d0 = new Rect3d();
        Rect3d rect3d3 = new Rect3d();
        for (int i = 0; i < lasPoints.length; i++) {
            double x0 = lasPoints[i].x;
            double y0 = lasPoints[i].y;
            double z0 = lasPoints[i].z;
            // Example: x0 = 123.45678 gives x1 = 123456.78, x2 = 123457.0 and x3 = 123.457.
            // Math.rint sends an exact .5 product to the even integer, so 2500.5 becomes 2500.
            double x1 = x0 * MULTIPLE_FOR_DECIMAL_PLACE_03;
            double y1 = y0 * MULTIPLE_FOR_DECIMAL_PLACE_03;
            double z1 = z0 * MULTIPLE_FOR_DECIMAL_PLACE_03;
            double x2 = Math.rint(x1);
            double y2 = Math.rint(y1);
            double z2 = Math.rint(z1);
            double x3 = x2 / MULTIPLE_FOR_DECIMAL_PLACE_03;
            double y3 = y2 / MULTIPLE_FOR_DECIMAL_PLACE_03;
            double z3 = z2 / MULTIPLE_FOR_DECIMAL_PLACE_03;
            // Rounded values are always computed for the report, but the points are overwritten
            // only when rounding is enabled. Because process04 writes the file from the same
            // lasPoints array, this in-place change is what gets saved.
            if (isProcessRoundXyz03) {// 丸め処理を行う場合
                lasPoints[i].x = x3;
                lasPoints[i].y = y3;
                lasPoints[i].z = z3;
            }
            // 始点の座標値
            if (i == 0) {
                processReport("始点 丸め前X", x0);
                processReport("始点 丸め後X", x3);
                processReport("始点 丸め前Y", y0);
                processReport("始点 丸め後Y", y3);
                processReport("始点 丸め前Z", z0);
                processReport("始点 丸め後Z", z3);
            }
            // 終点の座標値
            if (i == lasPoints.length - 1) {
                processReport("終点 丸め前X", x0);
                processReport("終点 丸め後X", x3);
                processReport("終点 丸め前Y", y0);
                processReport("終点 丸め後Y", y3);
                processReport("終点 丸め前Z", z0);
                processReport("終点 丸め後Z", z3);
            }

            // 差分
            double dx = x0 - x3;
            double dy = y0 - y3;
            double dz = z0 - z3;

            if (dx < minX1) minX1 = dx;
            if (dy < minY1) minY1 = dy;
            if (dz < minZ1) minZ1 = dz;

            if (dx > maxX1) maxX1 = dx;
            if (dy > maxY1) maxY1 = dy;
            if (dz > maxZ1) maxZ1 = dz;

            // rect3d0 tracks the extent before rounding and rect3d3 the extent after rounding.
            rect3d0.expand(x0, y0, z0);
            rect3d3.expand(x3, y3, z3);

        }

        // These extremes go only to the Chk debug output, not to the user report.
        Chk.wrt("LASRoundCoordinate0Action::process04 minX = " + Fmt.fmt(minX1, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 minY = " + Fmt.fmt(minY1, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 minZ = " + Fmt.fmt(minZ1, DECIMA_PLACE_REPORT_08));

        Chk.wrt("LASRoundCoordinate0Action::process04 maxX = " + Fmt.fmt(maxX1, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 maxY = " + Fmt.fmt(maxY1, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 maxZ = " + Fmt.fmt(maxZ1, DECIMA_PLACE_REPORT_08));

        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 minX = " + Fmt.fmt(rect3d0.minX, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 minY = " + Fmt.fmt(rect3d0.minY, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 minZ = " + Fmt.fmt(rect3d0.minZ, DECIMA_PLACE_REPORT_08));

        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 maxX = " + Fmt.fmt(rect3d0.maxX, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 maxY = " + Fmt.fmt(rect3d0.maxY, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 maxZ = " + Fmt.fmt(rect3d0.maxZ, DECIMA_PLACE_REPORT_08));

        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 minX = " + Fmt.fmt(rect3d3.minX, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 minY = " + Fmt.fmt(rect3d3.minY, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 minZ = " + Fmt.fmt(rect3d3.minZ, DECIMA_PLACE_REPORT_08));

        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 maxX = " + Fmt.fmt(rect3d3.maxX, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 maxY = " + Fmt.fmt(rect3d3.maxY, DECIMA_PLACE_REPORT_08));
        Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 maxZ = " + Fmt.fmt(rect3d3.maxZ, DECIMA_PLACE_REPORT_08));

        // 範囲
        processReport("範囲 丸め前　西", rect3d0.minX);
        processReport("範囲 丸め後　西", rect3d3.minX);
        processReport("範囲 丸め前　東", rect3d0.maxX);
        processReport("範囲 丸め後　東", rect3d3.maxX);
        processReport("範囲 丸め前　南", rect3d0.minY);
        processReport("範囲 丸め後　南", rect3d3.minY);
        processReport("範囲 丸め前　北", rect3d0.maxY);
        processReport("範囲 丸め後　北", rect3d3.maxY);
        processReport("範囲 丸め前　下", rect3d0.minZ);
        processReport("範囲 丸め後　下", rect3d3.minZ);
        processReport("範囲 丸め前　上", rect3d0.maxZ);
        processReport("範囲 丸め後　上", rect3d3.maxZ);
        appMediator.showReportLastRow();

        // The check entry uses the unrounded extent's box and center; consecutiveChecked numbers
        // the entries across all files processed by this action.
        Polyline3d polyline3d = rect3d0.createPolyline3dBox1();// 範囲の四角形のライン
        Point3d centerPoint3d = rect3d0.createPoint3d();
        consecutiveChecked++;
        checkInfo.addInfo(consecutiveChecked, openLasFile.getName(), polyline3d, centerPoint3d, polyline3d);

        // A file is written only when rounding is enabled and an output path exists, so an output
        // path given with rounding switched off produces no file.
        if (isProcessRoundXyz03 && saveLasFile != null) {// 丸めて出力する場合
            LASHeader lasHeader = lasData.getLasHeader();
            byte[] generationSoftware = null;
            // Generation software and variable length records are copied from the input header
            // only when the matching dialog options are set; otherwise they are passed as null and
            // a count of 0.
            if (lasRoundCoordinate0Dialog.isGenerationSoftwareOpen()) generationSoftware = lasHeader.getGenerationSoftware0();
            long numberOfVLRs = 0;
            byte[] vlrs = null;
            if (lasRoundCoordinate0Dialog.isVariableLengthRecords()) {
                numberOfVLRs = lasHeader.getNumberOfVariableLengthRecords();
                vlrs = lasHeader.getValiableLengthRecord();
            }
            final int pointDataFormatID = lasHeader.getPointDataFormatID1();
            measureString1 = "保存 " + saveLasFile.getAbsolutePath();
            LASWriter lasWriter = new LASWriter();
            // hasLicense and this action are passed to the writer; only a positive saved count
            // adds a save line to the report.
            final int saveCount = lasWriter.saveLasFile1(lasHeader, lasPoints, generationSoftware, numberOfVLRs, pointDataFormatID, vlrs, saveLasFile,
                    hasLicense, this);
            if (saveCount > 0) {
                landReport.reportSave(saveLasFile, "点数" + "=" + (Fmt.insertComma(lasPoints.length)));
            }
        }
        appMediator.showReportLastRow();
    }

    /**
     * Uses the same eight-digit formatting for every reported coordinate so that values before and
     * after rounding line up.
     */
    private void processReport(String message, double number) {
        landReport.report(Reportable.REPORT, message + " = " + Fmt.fmt(number, DECIMA_PLACE_REPORT_08));
    }

}
