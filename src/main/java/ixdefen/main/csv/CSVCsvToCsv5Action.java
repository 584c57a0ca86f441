/*
 * Rewrites every file with a chosen extension in an input folder into an output folder under the
 * same name, changing column values line by line. processDialog shows the settings dialog, and
 * process00 then runs process01, process02 and process03, which check the folders and pick the
 * files. Work continues through processFiles, convertFile per file, convertLines per line and
 * convertLine for the column edits. Every step after processDialog reads its options from the
 * dialog field, so processDialog must have run first. The counter field is shared between
 * convertLine, which increments it, and convertLines, which resets and reports it per file.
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

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVCsvToCsv5Action extends WelraTroAction {
    private final static long serialVersionUID = 1L;

    private static final String MENU_NAME = "CSVからCSV(列の値を変更)";

    /**
     * Number of lines whose fourth column was exactly "-9999." and got rewritten; zeroed at the
     * start of each convertLines call and again in process01's finally, so each reported value
     * covers one file only.
     */
    private int count_private_row_3_9999_decimal_place_2 = 0;

    public CSVCsvToCsv5Action(boolean canUndo, AppMediator appMediator) {
        super(MENU_NAME, canUndo, appMediator);
    }

    /**
     * Built on the first processDialog call and then kept; until then it is null, so calling
     * process02 or later first would throw a NullPointerException.
     */
    private CSVCsvToCsv5Dialog csvCsvToCsv5Dialog;
    @Override
    public boolean processDialog() {
         hasLicense = true;
        LandFrame parent = appMediator.getLandFrame();

        // The first call builds, packs and centers the dialog; later calls only re-initialize it,
        // so it keeps its size and any position the user gave it.
        if (csvCsvToCsv5Dialog == null) {
            csvCsvToCsv5Dialog = new CSVCsvToCsv5Dialog(MENU_NAME, appMediator);
            csvCsvToCsv5Dialog.initialize();
            csvCsvToCsv5Dialog.pack();
            csvCsvToCsv5Dialog.setLocationToCenter(parent);
        } else {
            csvCsvToCsv5Dialog.initialize();
        }
        csvCsvToCsv5Dialog.setVisible(true);

        if (csvCsvToCsv5Dialog.isOK()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean process00(CheckInfo checkInfo_target, CheckInfo checkInfo_reference, Rect3d clipRect) {
        // Returns true even when process03 stops early with a warning; problems reach the user
        // only through landReport or a warning dialog.
        this.process01(checkInfo_target, checkInfo_reference, clipRect);
        return true;
    }

    /**
     * 処理を実行し、終了後に変更行数のカウンタをリセットします。
     * @param checkInfo_target CheckInfo
     * @param checkInfo_reference CheckInfo
     * @param clipRect Rect3d
     */
    public void process01(CheckInfo checkInfo_target, CheckInfo checkInfo_reference, Rect3d clipRect) {

        try {
            this.process02(checkInfo_target, checkInfo_reference, clipRect);
        } finally {
            // Runs in finally so the counter is cleared even when an exception escapes the run.
            this.count_private_row_3_9999_decimal_place_2 = 0;
        }
        return;
    }

    public void process02(CheckInfo checkInfo_target, CheckInfo checkInfo_reference, Rect3d clipRect) {

        // Read here only to report the settings; convertLines reads the same options again for
        // each file.
        boolean Separator_Camma = this.csvCsvToCsv5Dialog.isSeparatorCamma();
        boolean Separator_Space = this.csvCsvToCsv5Dialog.isSeparatorSpace();
        boolean Separator_Tab = this.csvCsvToCsv5Dialog.isSeparatorTab();
        landReport.report(Reportable.REPORT, "区切り文字 カンマ = " + Separator_Camma);
        landReport.report(Reportable.REPORT, "区切り文字 スペース = " + Separator_Space);
        landReport.report(Reportable.REPORT, "区切り文字 タブ = " + Separator_Tab);

        boolean row_0_is_serial_number_from_1 = this.csvCsvToCsv5Dialog.isProcess_row_0_is_serial_number_from_1();
        landReport.report(Reportable.REPORT, "1列(A列)を 1 からの連番にする = " + row_0_is_serial_number_from_1);

        boolean row_3_9999_decimal_place_2 = this.csvCsvToCsv5Dialog.isProcess_row_3_9999_decimal_place_2();
        landReport.report(Reportable.REPORT, "4列(D列)が「-9999.」の場合、「-9999.00」に変更する = " + row_3_9999_decimal_place_2);

        this.process03(checkInfo_target, checkInfo_reference, clipRect);
        return;
    }

    public void process03(CheckInfo checkInfo_target, CheckInfo checkInfo_reference, Rect3d clipRect) {
        String openCsv = this.csvCsvToCsv5Dialog.getOpenCsv();
        if (openCsv == null || openCsv.length() == 0) {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }
        File openCsvDir = new File(openCsv);
        if (!openCsvDir.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openCsv + "]がありません");
            return;
        } else if (!openCsvDir.isDirectory()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openCsv + "]はフォルダではありません");
            return;
        }
        File[] openCsvFiles = openCsvDir.listFiles();
        if (openCsvFiles == null || openCsvFiles.length == 0) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openCsv + "]にファイルがありません");
            return;
        }

        String saveCsv = this.csvCsvToCsv5Dialog.getSaveCsv();

        if (saveCsv == null || saveCsv.length() == 0) {
            landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }
        File saveCsvFile = new File(saveCsv);
        if (!saveCsvFile.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + saveCsv + "]がありません");
            return;
        } else if (!saveCsvFile.isDirectory()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + saveCsv + "]はフォルダではありません");
            return;
        }

        landReport.report(Reportable.REPORT, "入力フォルダ " + openCsvDir.getAbsolutePath());
        landReport.report(Reportable.REPORT, "出力フォルダ " + saveCsvFile.getAbsolutePath());

        // Later checks override earlier ones, so if several extension options were true, dat wins
        // over txt and txt over csv.
        String extension = "csv";

        if (this.csvCsvToCsv5Dialog.isExtensionCsv()) {
            extension = "csv";
        }
        if (this.csvCsvToCsv5Dialog.isExtensionTxt()) {
            extension = "txt";
        }
        if (this.csvCsvToCsv5Dialog.isExtensionDat()) {
            extension = "dat";
        }

        // Only the folder's direct entries are tested, matched by StringUtil.isSameExtension
        // against the chosen extension; if none match, the user gets a warning dialog rather than
        // a report line.
        ArrayList<File> arrayList = new ArrayList<File>(openCsvFiles.length);
        for (int i = 0; i < openCsvFiles.length; i++) {
            if (StringUtil.isSameExtension(openCsvFiles[i].getName(), extension)) {
                arrayList.add(openCsvFiles[i]);
            }
        }
        if (arrayList.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + openCsv
                                          + "]には拡張子" + extension + "のファイルがありません");
            return;
        }

        // Turns the untyped Object array from toArray into the File[] that processFiles takes.
        Object[] tmp = arrayList.toArray();
        File[] files = new File[tmp.length];
        System.arraycopy(tmp, 0, files, 0, tmp.length);

        this.processFiles(files, saveCsvFile, checkInfo_target);

        return;
    }

    private void processFiles(File[] openCsvFiles, File saveCsvPath, CheckInfo checkInfo) {
        for (int i = 0; i < openCsvFiles.length; i++) {
            // Progress label such as "2 / 5 a.csv" for the second of five files.
            this.measureString0 = (i + 1) + " / " + openCsvFiles.length + " " + openCsvFiles[i].getName();
            this.convertFile(openCsvFiles[i], saveCsvPath, checkInfo);

            // Cancellation is checked only between files here; convertLines also stops within a
            // file when the flag is set.
            if (this.measureCanceled) {
                break;
            }
        }
    }

    private boolean convertFile(File openCsvPath, File saveCsvPath, CheckInfo checkInfo) {

        // The output keeps the input's name in the output folder. Canonical paths are compared so
        // that the same folder reached by a different path is still refused, since
        // FileOutputStream would empty the input before it is read.
        File saveCsv = new File(saveCsvPath, openCsvPath.getName());

        try {
            if (saveCsv.getCanonicalFile().equals(openCsvPath.getCanonicalFile())) {
                landReport.report(Reportable.WARNING, saveCsv.getAbsolutePath() + " 入力ファイルと出力ファイルが同じです");
                return false;
            }
            FileOutputStream fos = new FileOutputStream(saveCsv);
            PrintStream ps = new PrintStream(fos);
            int count = this.convertLines(openCsvPath, ps, checkInfo);
            ps.close();

            // Every line read is written, so a count of 0 means the input had no lines; the empty
            // output file is then deleted.
            if (0 == count) {
                saveCsv.delete();
                landReport.report(Reportable.ATTENTION, openCsvPath.getAbsolutePath() + " コピーする行がありません");
            } else {
                landReport.reportSave(saveCsv, "行数=" + Fmt.insertComma(count));
            }

        } catch (FileNotFoundException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + saveCsv.getAbsolutePath() + " ファイルを開くことができません");
            return false;
        } catch (IOException ex) {
            landReport.report(Reportable.WARNING, saveCsv.getAbsolutePath() + " ファイルの保存で何らかの問題が発生しました");
            return false;
        }
        return true;
    }

    /**
     *
     * @param openCsvPath File
     * @param ps PrintStream
     * @param checkInfo CheckInfo
     * @return int 書き込んだ件数
     */
    private int convertLines(File openCsvPath, PrintStream ps, CheckInfo checkInfo) {
        // Comma takes priority over space and space over tab; if none is selected the error is
        // logged and comma is used.
        boolean Separator_Camma = this.csvCsvToCsv5Dialog.isSeparatorCamma();
        boolean Separator_Space = this.csvCsvToCsv5Dialog.isSeparatorSpace();
        boolean Separator_Tab = this.csvCsvToCsv5Dialog.isSeparatorTab();

        boolean row_0_is_serial_number_from_1 = this.csvCsvToCsv5Dialog.isProcess_row_0_is_serial_number_from_1();
        boolean row_3_9999_decimal_place_2 = this.csvCsvToCsv5Dialog.isProcess_row_3_9999_decimal_place_2();

        String separator;
        if (Separator_Camma) {
            separator = ",";
        } else if (Separator_Space) {
            separator = " ";
        } else if (Separator_Tab) {
            separator = "\t";
        } else {
            ErrorLog.println("CSVCsvToCsv5Action::process06 unknown separator");
            separator = ",";
        }

        // Progress total is the file length; each line adds its character count plus 2 for a line
        // break, so progress tracks the file only roughly.
        this.measureCountAll = openCsvPath.length();
        this.measureCountCurrent = 0;
        this.count_private_row_3_9999_decimal_place_2 = 0;

        int countLines = 0;
        int countWriteLines = 0;
        String line;
        try {
            FileReader fileReader = new FileReader(openCsvPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            // Numbering starts at 1 with the file's first line, so a header line would also get
            // serial number 1.
            int lineCount = 1;
            while ((line = bufferedReader.readLine()) != null) {
                this.measureCountCurrent += line.length() + 2;
                countLines++;

                String write = this.convertLine(separator,
                                                 lineCount,
                                                 line,
                                                 row_0_is_serial_number_from_1,
                                                 row_3_9999_decimal_place_2);
                lineCount++;

                ps.println(write);
                countWriteLines++;
                // Checked after the line is written, so a cancelled file still ends with complete
                // lines.
                if (this.measureCanceled) {
                    break;
                }
            }
            bufferedReader.close();

        } catch (IOException ex) {

        }

        landReport.reportOpen(openCsvPath, "行数=" + Fmt.insertComma(countLines));
        Chk.wrt("CSVCsvToCsv5Action::process06 this.count_private_row_3_9999_decimal_place_2 = " + Fmt.insertComma(this.count_private_row_3_9999_decimal_place_2));
        // Reported once per file because the counter was reset at the start of this method.
        if (row_3_9999_decimal_place_2) {
            landReport.report(Reportable.REPORT, "4列(D列)が「-9999.」の場合、「-9999.00」に変更する、変更した行数 = "
                              + Fmt.insertComma(this.count_private_row_3_9999_decimal_place_2));
        }

        return countWriteLines;
    }

    private String convertLine(String separator,
                                int lineCount, String line,
                                boolean is_row_0_is_serial_number,
                               boolean is_the_row_3_9999_decimal_place_2) {

        // Fields come from StringUtil.parseAnyToString with the chosen separator; a null result
        // becomes a single empty field, so elements[0] below always exists and the output line is
        // empty.
        String[] elements = StringUtil.parseAnyToString(line, separator);
        if (elements == null) {
            elements = new String[1];
            elements[0] = ""; // 1要素以上の配列にします。
        }

        // Replaces the first column with the line number, e.g. the third line "x,a,b" becomes
        // "3,a,b".
        if (is_row_0_is_serial_number) {
           if (elements.length > 0)
               elements[0] = Integer.toString(lineCount);
        }

        if (is_the_row_3_9999_decimal_place_2) {
            // Needs at least four fields and an exact match, so "-9999" or " -9999." stay as they
            // are; e.g. "1,2,3,-9999.,5" becomes "1,2,3,-9999.00,5".
            if (elements.length > 3) {
                if (elements[3] != null && elements[3].compareTo("-9999.") == 0) {
                    elements[3] = "-9999.00";
                    this.count_private_row_3_9999_decimal_place_2++;
                }
            }
        }

        // Rejoins the fields with the same separator; a null field becomes empty, so the column
        // count is kept, e.g. {"a", null, "c"} gives "a,,c".
        String ret = elements[0];
        for (int i = 1; i < elements.length; i++) {
            ret += separator;
            if (elements[i] != null)
                ret += elements[i];
        }
        return ret;
    }
}
