/*
 * Merges point files from two input folders into an output folder, pairing files by
 * case-insensitive name. processDialog or processDialogForBatch must run first, because they
 * create the shared dialog field that process01 and its helpers read for folders, extension,
 * column indexes and options. For each pair, processFilePair reads both point sets, and
 * saveAppendedFile and appendRows write the first file's lines followed by those rows of the
 * second file that have no first-file point within SEARCH_RADIUS in XY. Files without a partner
 * are copied unchanged. Added points that land on exactly one base point are collected across all
 * pairs, sorted by Z difference, and optionally listed in checkInfo0.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Provide "CSVとCSVをマージ" function.
 */
public class CSVCsvToCsv2Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "CSVとCSVをマージ";

    /* 座標の一致を調べる時の平面上の検索距離 */
    private static final double SEARCH_RADIUS = 0.01;

    /* 「CSVとCSVをマージ」用の入力ダイアログ */
    private CSVCsvToCsv2Dialog csvCsvToCsv2Dialog;

    public CSVCsvToCsv2Action(boolean registerKey, AppMediator appMediator) {
        super(MENU_NAME, registerKey, appMediator);
    }

    /**
     * Only ever sets hasLicense to true, never back to false, so a license found by any of the
     * three option checks stays in effect for later runs of this action.
     */
    private void processCheckLicense() {
        if (OptOpt.optionAerotech()) {
            hasLicense = true;
        }
        if (OptOpt.option_fukken_co_jp_20161212()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * Process to show input dialog.
     *
     * @return true if "OK" button pushed.
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        // Without a license the user must confirm before going on; declining cancels the whole
        // action before the dialog is shown.
        if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
            return false;
        }

        String lastIniName = Util.getClassName();
        LandFrame parent = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once and then reused, so later calls just
        // reinitialize it and keep its window position.
        if (csvCsvToCsv2Dialog == null) {
            csvCsvToCsv2Dialog = new CSVCsvToCsv2Dialog(MENU_NAME, lastIniName, null, appMediator);
            csvCsvToCsv2Dialog.initialize();
            csvCsvToCsv2Dialog.pack();
            csvCsvToCsv2Dialog.setLocationToCenter(parent);
        } else {
            csvCsvToCsv2Dialog.initialize();
        }
        csvCsvToCsv2Dialog.setVisible(true);
        
        if (!csvCsvToCsv2Dialog.isOK()) {
            return false;
        }
        return true;
	}

	/**
	 * Batch setup builds or refreshes the same dialog without showing it and without the license
	 * prompt. The batch base folder goes to the constructor on first use, or through updateIni
	 * when the dialog already exists.
	 */
	public void processDialogForBatch(File batchBaseDir, Reportable reportable) {
        processCheckLicense();
		String lastIniName = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();
        if (csvCsvToCsv2Dialog == null) {
            csvCsvToCsv2Dialog = new CSVCsvToCsv2Dialog(MENU_NAME, lastIniName, batchBaseDir, appMediator);
            csvCsvToCsv2Dialog.initialize();
            csvCsvToCsv2Dialog.pack();
            csvCsvToCsv2Dialog.setLocationToCenter(parent);
        } else {
			csvCsvToCsv2Dialog.updateIni(true, batchBaseDir);
            csvCsvToCsv2Dialog.initialize();
        }
    }

    /**
     * Execute CSVとCSVをマージ
     */
    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d exactRect0) {
        // Returns true even when process01 stopped early on a bad folder or on cancellation.
        process01(checkInfo0, checkInfo1, exactRect0);
        return true;
    }

    /**
     * Process "CSVとCSVをマージ"
     */
    public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d exactRect0) {
        // A missing license only adds a warning to the report; the merge still runs.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        String csvPath0 = csvCsvToCsv2Dialog.getOpenCsv0();
        if (csvPath0 == null || csvPath0.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File csvDir0 = new File(csvPath0);
        if (!csvDir0.exists()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath0 + "]がありません");
            return;
        }
        if (!csvDir0.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath0 + "]はフォルダではありません");
            return;
        }
        // listFiles yields null on an I/O error or a non-directory, so null and empty are both
        // treated as an empty folder.
        File allCsvFiles0[] = csvDir0.listFiles();
        if (allCsvFiles0 == null || allCsvFiles0.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + csvPath0 + "]にファイルがありません");
            return;
        }

        String csvPath1 = csvCsvToCsv2Dialog.getOpenCsv1();
        if (csvPath1 == null || csvPath1.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File csvDir1 = new File(csvPath1);
        if (!csvDir1.exists()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath1 + "]がありません");
            return;
        }
        if (!csvDir1.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath1 + "]はフォルダではありません");
            return;
        }
        File allCsvFiles1[] = csvDir1.listFiles();
        if (allCsvFiles1 == null || allCsvFiles1.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + csvPath1 + "]にファイルがありません");
            return;
        }

        String csvPath2 = csvCsvToCsv2Dialog.getSaveCsv();
        if (csvPath2 == null || csvPath2.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        File csvDir2 = new File(csvPath2);
        if (!csvDir2.exists()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath2 + "]がありません");
            return;
        }
        if (!csvDir2.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath2 + "]はフォルダではありません");
            return;
        }
        landReport.report(Reportable.REPORT, "入力フォルダ " + csvDir0.getAbsolutePath());
        landReport.report(Reportable.REPORT, "入力フォルダ " + csvDir1.getAbsolutePath());
        landReport.report(Reportable.REPORT, "出力フォルダ " + csvDir2.getAbsolutePath());

        // The flags are tested in order and each true flag overrides the one before, so if several
        // are set, dat wins over txt and txt over csv.
        String extension = "csv";
        if (csvCsvToCsv2Dialog.isExtensionCsv()) {
            extension = "csv";
        }
        if (csvCsvToCsv2Dialog.isExtensionTxt()) {
            extension = "txt";
        }
        if (csvCsvToCsv2Dialog.isExtensionDat()) {
            extension = "dat";
        }

        // Only files whose extension matches the chosen one take part; other files in the folder
        // are neither merged nor copied.
        ArrayList<File> files0 = new ArrayList<File>(allCsvFiles0.length);
        for (int i = 0; i < allCsvFiles0.length; i++) {
            if (StringUtil.isSameExtension(allCsvFiles0[i].getName(), extension)) {
                files0.add(allCsvFiles0[i]);
            }
        }
        if (files0.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath0 + "]には拡張子" + extension + "のファイルがありません");
            return;
        }
        Object objArray0[] = files0.toArray();
        File fileArray0[] = new File[objArray0.length];
        System.arraycopy(objArray0, 0, fileArray0, 0, objArray0.length);

        ArrayList<File> files1 = new ArrayList<File>(allCsvFiles1.length);
        for (int i = 0; i < allCsvFiles1.length; i++) {
            if (StringUtil.isSameExtension(allCsvFiles1[i].getName(), extension)) {
                files1.add(allCsvFiles1[i]);
            }
        }
        if (files1.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + csvPath1 + "]には拡張子" + extension + "のファイルがありません");
            return;
        }
        Object objArray1[] = files1.toArray();
        File fileArray1[] = new File[objArray1.length];
        System.arraycopy(objArray1, 0, fileArray1, 0, objArray1.length);

        // The first folder is the base side of every pair, and the second folder only supplies
        // rows to append.
        processFileList(fileArray0, fileArray1, csvDir2, checkInfo0, checkInfo1, exactRect0);
    }

    private void processFileList(File[] fileArray0, File[] fileArray1, File csvDir2, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d exactRect0) {
        // Shared across all file pairs, so the final difference listing covers every merged file
        // together.
        ArrayList<DataSet> dataList = new ArrayList<DataSet>(10000);
        for (int i = 0; i < fileArray0.length; i++) {
            boolean found = false;
            String fileName = fileArray0[i].getName();
            for (int j = 0; j < fileArray1.length; j++) {
                // Null entries are second-folder files already paired with an earlier first-folder
                // file.
                if (fileArray1[j] == null) {
                    continue;
                }
                String fileName1 = fileArray1[j].getName();
                // Takes the first name match, ignoring case, and nulls it out, so each
                // second-folder file is merged at most once.
                if (fileName.compareToIgnoreCase(fileName1) == 0) {
                    processFilePair(fileArray0[i], fileArray1[j], csvDir2, dataList, checkInfo0, checkInfo1, exactRect0);
                    fileArray1[j] = null;
                    found = true;
                    break;
                }
            }
            // A first-folder file with no partner is copied to the output folder under its own
            // name.
            if (!found) {
                File outCsvFile = new File(csvDir2, fileArray0[i].getName());
                Util.copyFileStream(fileArray0[i].getAbsolutePath(), outCsvFile.getAbsolutePath());
                landReport.report(Reportable.REPORT, outCsvFile.getAbsolutePath() + " 元のファイルをそのままコピー");
            }
            appMediator.showReportLastRow();
            // Cancellation is checked after each file, so a cancelled run leaves a partly filled
            // output folder and skips the difference listing.
            if (measureCanceled) {
                return;
            }
        }

        // Whatever is still non-null in the second folder had no partner and is copied unchanged.
        for (int i = 0; i < fileArray1.length; i++) {
            if (fileArray1[i] == null) {
                continue;
            }
            File outCsvFile = new File(csvDir2, fileArray1[i].getName());
            Util.copyFileStream(fileArray1[i].getAbsolutePath(), outCsvFile.getAbsolutePath());
            landReport.report(Reportable.REPORT, outCsvFile.getAbsolutePath() + " 元のファイルをそのままコピー");

            appMediator.showReportLastRow();
            if (measureCanceled) {
                return;
            }
        }

        // The Z threshold is read from the dialog only when difference listing is enabled.
        boolean exportAdd = csvCsvToCsv2Dialog.isListupDiffercence();
        double maxZDiff = 0.0;
        if (exportAdd) {
            maxZDiff = csvCsvToCsv2Dialog.getElevationDiff();
        }
        if (!exportAdd || dataList.isEmpty()) {
            return;
        }
        Object objArray[] = dataList.toArray();
        DataSet dataArray[] = new DataSet[objArray.length];
        System.arraycopy(objArray, 0, dataArray, 0, objArray.length);
        // Sorts by DataSet.compareTo, so the largest Z differences come first in the listing.
        Arrays.sort(dataArray);

        // Numbering of checkInfo0 entries restarts at 1 for this listing.
        consecutiveChecked = 0;
        for (int i = 0; i < dataArray.length; i++) {
            // Example: with maxZDiff 0.5, a difference of 0.7 is listed and 0.3 is not. A
            // threshold of 0 lists every entry.
            if (Math.abs(dataArray[i].difference) >= maxZDiff) {
                DataSet dataSet = dataArray[i];
                // The marker sits at the added point's XY at the base Z. The vertical segment then
                // runs from the base Z to the Z of the added point that was left out.
                Point3d point0 = new Point3d(dataSet.newPoint.x, dataSet.newPoint.y, dataSet.basePoint.z);

                Polyline3d line3d = new Polyline3d(2);
                line3d.add(dataSet.newPoint.x, dataSet.newPoint.y, dataSet.basePoint.z);
                line3d.add(dataSet.newPoint.x, dataSet.newPoint.y, dataSet.newPoint.z);
                consecutiveChecked++;
                checkInfo0.addInfo(consecutiveChecked, dataSet.fileName + " 追加しなかった点のZ値の差=" + Fmt.fmt(dataSet.difference, 3), line3d, point0, line3d);
            }
        }
    }

    /**
     * Records an added point that was skipped because exactly one base point lies within
     * SEARCH_RADIUS of it, together with the base file name used in the listing. compareTo orders
     * by descending difference: 0.8 sorts before 0.2, and equal differences compare as 0.
     */
    private class DataSet implements Comparable {

        Point3s basePoint;
        Point3s newPoint;
        double difference;
        String fileName;

        DataSet(Point3s basePoint, Point3s newPoint, String fileName) {
            this.basePoint = basePoint;
            this.newPoint = newPoint;
            // Stored as an absolute value, so difference is never negative.
            this.difference = Math.abs(newPoint.z - basePoint.z);
            this.fileName = fileName;
        }

        @Override
        public int compareTo(Object o) {
            DataSet diffPoint = (DataSet) o;
            if (this.difference > diffPoint.difference) {
                return -1;
            }
            if (this.difference < diffPoint.difference) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Reads both files with the same X, Y and Z column indexes from the dialog, skipping one
     * leading row when the dialog says there is a comment row. If either read returns null, the
     * pair yields no output file at all, and the partner is not copied either, since it was
     * already consumed.
     */
    private boolean processFilePair(File baseFile, File addFile, File csvDir2, ArrayList<DataSet> dataList, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d exactRect0) {
        measureString0 = "リード " + baseFile.getAbsolutePath();

        int colIndexX = csvCsvToCsv2Dialog.getColumnIndexX();
        int colIndexY = csvCsvToCsv2Dialog.getColumnIndexY();
        int colIndexZ = csvCsvToCsv2Dialog.getColumnIndexZ();
        int skipFirstRows = 0;
        if (csvCsvToCsv2Dialog.hasCommentRow()) {
            skipFirstRows = 1;
        }
        Point3s basePoints[] = TXTReadPointUtil.readPointFile0(baseFile, colIndexX, colIndexY, colIndexZ, true, 0.0, skipFirstRows, this, landReport);
        if (basePoints == null) {
            return false;
        }
        // Grows the caller's extent rectangle to cover the points of both files.
        exactRect0.expand(basePoints);

        Point3s addPoints[] = TXTReadPointUtil.readPointFile0(addFile, colIndexX, colIndexY, colIndexZ, true, 0.0, skipFirstRows, this, landReport);
        if (addPoints == null) {
            return false;
        }
        exactRect0.expand(addPoints);

        // The spatial index is built over the base points only, so appendRows searches for base
        // neighbours of each added point.
        PointChecker pointChecker = PointCheckerUtil.createPointChecker(basePoints);
        return saveAppendedFile(baseFile, addFile, pointChecker, addPoints, csvDir2, dataList, checkInfo0, checkInfo1);
    }

    /**
     * Writes to the output folder under the base file's name, replacing any existing file, and
     * reports how many rows were added. Open or write failures are only reported, and the method
     * returns true in every case.
     */
    private boolean saveAppendedFile(File baseFile, File addFile, PointChecker pointChecker, Point3s addPoints[], File csvDir2, ArrayList<DataSet> dataList, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        File outTxtFile = new File(csvDir2, baseFile.getName());
        try {
            FileOutputStream fos = new FileOutputStream(outTxtFile);
            PrintStream ps = new PrintStream(fos);
            int count = appendRows(baseFile, addFile, pointChecker, addPoints, ps, dataList, checkInfo0, checkInfo1);
            ps.close();
            landReport.reportSave(outTxtFile, "追加した点数 = " + count);
        } catch (FileNotFoundException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + outTxtFile.getAbsolutePath() + "を開くことができません");
        } catch (IOException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + outTxtFile.getAbsolutePath() + "の保存で何らかの問題が発生しました");
        }
        return true;
    }

    /**
     * First copies the base file line by line as it is, then appends qualifying rows from the
     * added file. Returns the number of rows appended.
     */
    private int appendRows(File baseFile, File addFile, PointChecker pointChecker, Point3s addPoints[], PrintStream ps, ArrayList<DataSet> dataList, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        measureCountAll = baseFile.length();
        measureCountCurrent = 0;

        FileReader fileReader;
        try {
            fileReader = new FileReader(baseFile);
            BufferedReader bufReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                ps.println(line);
                measureCountCurrent++;
                if (measureCanceled) {
                    break;
                }
            }
            bufReader.close();
        } catch (IOException ex) {
        }
        // A cancel during the copy appends nothing and returns 0, so the output holds only part of
        // the base file.
        if (measureCanceled) {
            return 0;
        }

        // When enabled, each appended point is also listed in checkInfo1 so the user can review
        // additions.
        boolean exportAdd = csvCsvToCsv2Dialog.isListupAppend();
        String baseFileName = baseFile.getName();
        int countAppended = 0;
        int countIgnored = 0;
        // Both entry counters restart for each file pair, so numbering in the check lists starts
        // again at 1 for every file.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        ArrayList<Point3s> list = new ArrayList<Point3s>(100);
        for (int i = 0; i < addPoints.length; i++) {
            // Counts base points within SEARCH_RADIUS (0.01) of the added point in the XY plane
            // only; Z is ignored in this match.
            int n = pointChecker.listInCircle(addPoints[i].x, addPoints[i].y, SEARCH_RADIUS, list);
            // No base point nearby, so the added row is new. Its original text line from the
            // source is written, keeping all of that row's columns.
            if (n == 0) {
                ps.println((String) addPoints[i].getSource());
                countAppended++;

                if (exportAdd && checkInfo1 != null) {
                    Point3d point0 = new Point3d(addPoints[i].x, addPoints[i].y, addPoints[i].z);
                    consecutiveConfirm++;
                    checkInfo1.addInfo(consecutiveConfirm, addFile.getName() + "行を追加", point0, point0);
                }
            } else if (n == 1) {
                Point3s point0 = list.get(0);
                DataSet diffPoint = new DataSet(point0, addPoints[i], baseFileName);
                dataList.add(diffPoint);
            }
        }

        // The summary row count is reported only when something was appended, given as appended
        // rows over all rows read from the added file.
        if (countAppended > 0) {
            landReport.report(Reportable.REPORT, addFile.getAbsolutePath() + " コピーした行数 " + countAppended + " / " + addPoints.length);
        }
        if (countIgnored > 0) {
            landReport.report(Reportable.WARNING, addFile.getAbsolutePath() + " 標高値が異なる行数 " + countIgnored + " / " + addPoints.length);
        }

        return countAppended;
    }
}
