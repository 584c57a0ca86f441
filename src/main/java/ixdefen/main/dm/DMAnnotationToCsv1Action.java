/*
 * Builds a lookup from a code-table CSV that maps class codes to a classification and a content
 * name. It then scans every DM file in a chosen folder for annotations whose code has both names,
 * and writes the matches to one CSV file, adding each row to outInfo with its coordinate.
 * processDialog must return true before process00 runs; process00 calls processAll, which runs
 * processMain and then clears the lookup arrays. processMain reads the table first
 * (processOpenCsv), collects DataSet rows file by file (processDmFile), then hands them to
 * processSaveCsv0. The two name arrays are instance state shared by these steps and indexed
 * directly by the code value.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMの注記をCSV保存 共有デジタル地図版
 *
 *
 */
public class DMAnnotationToCsv1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Used both as the action's menu name and as the dialog title, which also keys the dialog's
     * stored settings.
     */
    private static final String MENU_NAME = "DMの注記をCSV保存(共有デジタル地図)";

    /**
     * Number of decimals written for each coordinate column.
     */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * Indexed by class code and filled by processOpenCsv; null outside a run, because processAll
     * clears them.
     */
    private String[] classificationNames;
    private String[] contentNames;

    /**
     * Created on first use and reused, so entered paths and the checkbox keep their values between
     * runs.
     */
    private DMAnnotationToCsv1Dialog dmAnnotationToCsv1Dialog;

    public DMAnnotationToCsv1Action(final AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    @Override
    public boolean processDialog() {
        // hasLicense is inherited and never reset here, so once set it stays true for later calls.
        if (AppOpt.isLicenseOK()) {

            hasLicense = true;
        }
        // Without a license the user must confirm before going on; declining cancels the action.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
                return false;
            }
        }
        final LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centres the dialog; later calls only reset its OK flag,
        // keeping its position and field values.
        if (dmAnnotationToCsv1Dialog == null) {
            dmAnnotationToCsv1Dialog = new DMAnnotationToCsv1Dialog(
                    MENU_NAME, appMediator);

            dmAnnotationToCsv1Dialog.initialize();
            dmAnnotationToCsv1Dialog.pack();
            dmAnnotationToCsv1Dialog.setLocationToCenter(landFrame);
        } else {
            dmAnnotationToCsv1Dialog.initialize();
        }
        dmAnnotationToCsv1Dialog.setVisible(true);
        // isOK is true only when the OK button passed the dialog's validation, not after Cancel or
        // closing the window.
        if (!dmAnnotationToCsv1Dialog.isOK()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(final CheckInfo checkInfo,
            final CheckInfo outInfo, final Rect3d rect) {
        // Returns true whatever the outcome; problems are reported through landReport, not through
        // the return value.
        processAll(checkInfo, outInfo, rect);
        return true;
    }

    private void processAll(final CheckInfo checkInfo,
            final CheckInfo outInfo, final Rect3d rect) {
        try {
            processMain(checkInfo, outInfo, rect);
        } finally {
            classificationNames = null;
            contentNames = null;
        }
    }

    private void processMain(final CheckInfo checkInfo,
            final CheckInfo outInfo, final Rect3d rect) {
        // Read here only to log the setting; processSaveCsv0 reads the checkbox again when
        // writing.
        final boolean isLat = dmAnnotationToCsv1Dialog.doAddCoordinate();
        landReport.report(Reportable.REPORT,
                "列に「南北」「東西」を付加する = " + isLat);

        // On failure before allocation the arrays stay null, which the next check detects.
        processOpenCsv();
        // the code table could not be read; the reason has already been reported
        if (classificationNames == null || contentNames == null) {
            return;
        }

        final String openDm = dmAnnotationToCsv1Dialog.getOpenDm();
        final File dirDm = new File(openDm);
        if (!dirDm.exists()) {
            landReport.report(Reportable.WARNING, "DMファイルのフォルダ " + dirDm.getAbsolutePath()
                    + " がありません");
            return;
        }

        final File[] dms = DMFileUtil.listupDmFiles(dirDm, landReport);
        // A null file list ends the run without further reporting here.
        if (dms == null) {
            return;
        }
        String saveCsv0 = dmAnnotationToCsv1Dialog.getSaveCsv0();
        if (saveCsv0 == null || saveCsv0.length() == 0) {
            landReport.report(Reportable.WARNING, "出力のCSVファイルが指定されたいません");
            return;
        }
        // The extension is appended when missing, e.g. "out" becomes "out.csv".
        if (!StringUtil.isSameExtension(saveCsv0, "csv")) {
            saveCsv0 += ".csv";
        }
        final File saveCsvFile = new File(saveCsv0);

        // Raw list of DataSet objects gathered across all DM files, in file order and then
        // annotation order.
        final ArrayList list = new ArrayList(1000000);
        // Progress fields inherited from the base action; for the second of five files the text
        // reads "2/5 " followed by its path.
        measureCountAll = dms.length;
        for (int i = 0; i < dms.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i + 1) + "/" + dms.length + " "
                    + dms[i].getAbsolutePath();
            processDmFile(dms[i], list, checkInfo);
        }

        if (list.isEmpty()) {
            landReport.report(Reportable.ATTENTION,
                    "DMに該当する分類コードの注記はありません");
            return;
        }
        // Copies the raw list into a typed array for processSaveCsv0.
        final Object[] objs = list.toArray();
        final DataSet[] sets = new DataSet[objs.length];
        System.arraycopy(objs, 0, sets, 0, objs.length);

        processSaveCsv0(sets, saveCsvFile, checkInfo, outInfo);

    }

    private void processDmFile(final File dmFile, final ArrayList list,
            final CheckInfo checkInfo) {
        // An unreadable file is reported and skipped; the remaining files are still processed.
        final DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
        if (dmData == null) {
            landReport.report(Reportable.WARNING, dmFile.getAbsolutePath()
                    + " リードできません");
            return;
        }
        landReport.reportOpen(dmFile);
        final DMAnnotation[] dmAnnotations = dmData.getDmAnnotationArray();
        if (dmAnnotations == null || dmAnnotations.length == 0) {
            landReport.report(Reportable.ATTENTION, dmFile.getAbsolutePath()
                    + " 注記(E7)がありません");
            return;
        }
        // Counts the annotations accepted from this file only, for the per-file report.
        int c = 0;
        for (int i = 0; i < dmAnnotations.length; i++) {
            final DMAnnotation annotation = dmAnnotations[i];
            final int code = annotation.getClassCode();
            final String annotationString = annotation.getAnnotation();
            // Empty annotation text is skipped before the code lookup.
            if (annotationString == null || annotationString.length() == 0) {
                continue;
            }
            // Accepted only when the code has both a classification and a content name in the
            // table.
            boolean isAccept = true;
            if (classificationNames[code] == null
                    || classificationNames[code].length() == 0) {
                isAccept = false;
            }
            if (contentNames[code] == null
                    || contentNames[code].length() == 0) {
                isAccept = false;
            }
            if (isAccept) {
                final DataSet set = new DataSet();
                set.sheet = dmData.getSheetNumber();
                set.classification = classificationNames[code];
                set.classCode = code;
                set.content = contentNames[code];
                set.annotation = annotationString;
                set.coordX = annotation.getCoordX();
                set.coordY = annotation.getCoordY();
                set.coordZ = annotation.getCoordZ();
                list.add(set);
                c++;
            } else if (StringUtil.isFullString(annotationString)) {
                Chk.wrt("DMAnnotationToCsv1Action::process03 full string = "
                        + annotationString);
            }
        }
        landReport.report(Reportable.REPORT, dmFile.getAbsolutePath()
                + " 該当する注記の数 = " + Fmt.insertComma(c));
    }

    private void processOpenCsv() {
        final String openCsv = dmAnnotationToCsv1Dialog.getOpenCsv();
        if (openCsv == null || openCsv.length() == 0) {
            landReport.report(Reportable.WARNING, "入力のCSVが指定されていません");
            return;
        }
        final File openFile = new File(openCsv);
        if (!openFile.exists()) {
            landReport.report(Reportable.WARNING, openFile.getAbsolutePath()
                    + " がありません");
            return;
        }
        final CSVData csvData = CSVData.readCsvFile(openFile, landReport);
        if (csvData == null) {
            return;
        }

        final int rowMax = csvData.getRowCount();

        // Sized 10000 so the code itself is the index; only codes 1000 to 9999 are ever filled.
        classificationNames = new String[10000];
        contentNames = new String[10000];
        landReport.report(Reportable.REPORT, openFile.getAbsolutePath());
        // Row 0 is skipped as the header; reports use row + 1, so the first data row is reported
        // as row 2.
        for (int row = 1; row < rowMax; row++) {
            final String[] rows = csvData.getString(row);
            // Rows with fewer than three columns or an empty first column are skipped silently.
            if (rows == null || rows.length < 3) {
                continue;
            }
            if (rows[0] == null || rows[0].length() == 0) {
                continue;
            }
            if (!StringUtil.isIntegerNumber(rows[0])) {
                landReport.report(Reportable.ATTENTION,
                        " " + (row + 1) + "行1列の " + rows[0] + " は整数ではありません");
                continue;
            }
            final int code = StringUtil.parseInt(rows[0]);
            if (code < 1000 || code >= 10000) {
                landReport.report(Reportable.ATTENTION,
                        " " + (row + 1) + "行1列の " + rows[0]
                                + " はDMの分類コードの範囲外です");
                continue;
            }
            // A code listed twice keeps the names from its later row.
            classificationNames[code] = rows[1];
            contentNames[code] = rows[2];
            landReport.report(Reportable.REPORT, " " + code + " " + rows[1]
                    + " " + rows[2]);
        }
    }

    private void processSaveCsv0(final DataSet[] dataSets,
            final File saveCsvFile, final CheckInfo checkInfo,
            final CheckInfo outInfo) {
        final boolean isLat = dmAnnotationToCsv1Dialog.doAddCoordinate();
        final Rect2d rect0 = new Rect2d();

        int c = 0;
        try {
            final FileOutputStream fos = new FileOutputStream(saveCsvFile);
            final OutputStream out = new BufferedOutputStream(fos);
            final PrintStream ps = new PrintStream(out);
            // Six columns, plus south-north and east-west when the checkbox is set.
            String outString = "ID,図郭,分類,DMコード,内容,注記内容";
            if (isLat) {
                outString += ",南北,東西";
            }
            ps.println(outString);
            for (int i = 0; i < dataSets.length; i++) {
                DataSet dataSet = dataSets[i];
                // The ID is the 1-based position in the combined list, so it runs across all DM
                // files.
                String s = "" + (i + 1);
                s += "," + dataSet.sheet;
                s += "," + dataSet.classification;
                s += "," + dataSet.classCode;
                s += "," + dataSet.content;
                s += "," + dataSet.annotation;
                if (isLat) {
                    // Y is written first as the south-north column and X second as east-west, each
                    // with three decimals, e.g. 123.4 becomes "123.400".
                    s += "," + Fmt.fmt(dataSet.coordY, DECIMAL_PLACE_3);
                    s += "," + Fmt.fmt(dataSet.coordX, DECIMAL_PLACE_3);
                }

                ps.println(s);
                c++;
                final Point3d pos = new Point3d(dataSet.coordX, dataSet.coordY,
                        dataSet.coordZ);
                // Inherited counter, incremented for each row so each info entry gets its own
                // number; it is not reset here, so numbering continues across runs.
                consecutiveConfirm++;
                // The annotation point is passed as both positions of the entry.
                outInfo.addInfo(consecutiveConfirm, s, pos, pos);
            }
            // Closing flushes the buffered stream; rows not yet flushed are lost without it.
            ps.close();
            landReport.reportSave(saveCsvFile, "データの行数=" + Fmt.insertComma(c));
        } catch (final FileNotFoundException t) {
            landReport.report(
                    Reportable.WARNING,
                    saveCsvFile.getAbsolutePath()
                            + "を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
        }

    }

    /**
     * One output row: sheet number, the looked-up names, the code, the annotation text and its
     * coordinate.
     */
    private class DataSet {
        String sheet;
        String classification;
        int classCode;
        String content;
        String annotation;
        double coordX;
        double coordY;
        double coordZ;
    }

}
