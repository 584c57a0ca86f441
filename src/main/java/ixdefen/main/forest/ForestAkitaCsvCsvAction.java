/*
 * Converts every .csv file in the input folder chosen in the dialog into two files in the output
 * folder: a CSV with the same file name and an SLK spreadsheet with the slk extension.
 * actionPerformed shows the dialog, and spawn runs the work on a new thread through process0,
 * process1, process2, process3 and process4 in turn. A definition CSV, read and validated once by
 * readDefCsv, gives each of the 97 output columns a source column (column 1), a cell type letter
 * (column 2) and a header title (column 3). The inherited measureCanceled flag is checked after
 * each file and each row to stop early.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 森林計画ＣＳＶ作成アクション
 */
public class ForestAkitaCsvCsvAction extends MeasurableAction {
    static final String MENU_NAME = "森林計画CSV作成";

    /** 
     * 森林計画項目定義CSVの行数（出力CSVの項目数）
     */
    private static final int COUNT_PLAN = 97;

    /** 森林マスタの列数の上限（この値未満が有効） */
    private static final int COUNT_MASTER = 106;

    /**
     * All frame, report, status bar, dialog and result access in this class goes through this
     * mediator.
     */
    private AppMediator appMediator;
    /**
     * Created on the first action and reused afterwards; process2 and readDefCsv read the folders
     * and the definition file path from it, so it must have been shown and accepted before spawn
     * runs.
     */
    private ForestAkitaCsvCsvDialog forestAkitaCsvCsvDialog;
    private int consecutive;

    /**
     * コンストラクタ
     * @param appMediator 多重調停者
     */
    public ForestAkitaCsvCsvAction(AppMediator appMediator) {
        super("森林計画CSV作成...");
        this.appMediator = appMediator;
    }

    /**
     * コマンド入力 (森林計画ＣＳＶ作成ダイアログ)
     */
    public void actionPerformed(ActionEvent evt) {
        // Called before the dialog opens, so it runs even when the user then cancels.
        super.measureInitialize();
        appMediator.popReportPanel();

        LandFrame landFrame = appMediator.getLandFrame();

        // The first use builds, packs and centers the dialog; later uses only re-initialize it, so
        // its earlier size and position are kept.
        if (forestAkitaCsvCsvDialog == null) {
            forestAkitaCsvCsvDialog = new ForestAkitaCsvCsvDialog("森林計画CSV作成", appMediator, landFrame);
            forestAkitaCsvCsvDialog.initialize();             // ダイアログの初期化
            forestAkitaCsvCsvDialog.pack();                   // ダイアログの自動トリミング
            forestAkitaCsvCsvDialog.setLocationToCenter(landFrame); // ダイアログの位置を中央に
        }
        else {
            forestAkitaCsvCsvDialog.initialize();             // ダイアログの初期化
        }
        forestAkitaCsvCsvDialog.show();       // ダイアログの表示
        // isOK is read after show returns; when it is false the action ends and no thread is
        // started.
        if (!forestAkitaCsvCsvDialog.isOK()) {
            return;
        }
        // ステータスバー用メッセージをクリアする
        appMediator.messageToStatusbar(null);

        // 実際の作成処理用のスレッドを生成して実行する
        spawn();
    }

    /**
     * スレッドを生成して作成処理を開始する
     */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() { process0(); }
        };
        // The conversion runs on its own thread, so actionPerformed returns as soon as the thread
        // starts.
        new Thread(runnable).start();
    }

    /**
     * 森林計画ＣＳＶ作成の実際の処理
     * （スレッドの開始時に呼び出される）
     */
    private void process0() {

        LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is kept so the finally block can restore it however process1 ends.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // モニタダイアログを表示
        new MonitorMulti(this, "森林計画CSV作成").spawn(appMediator.getLandFrame());

        /* ここから重いので例外処理 */
        try {
            // Only OutOfMemoryError is caught here; any other throwable leaves the thread, but the
            // finally block still restores the cursor and sets the done flag.
            process1();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            // A collection is requested before the warning text and dialog are built.
            System.gc();
            String s = "メモリ不足のため森林計画CSV作成が実行できませんでした";
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, s);
            landReport.report(Reportable.SEPARATOR, null);
            s = "メモリ不足で処理を中断しました";
            appMediator.showWarningDialog(s);
        }
        finally {
            landFrame.setCursor(cursor);
            // Set on every exit path, including errors, so the done flag is true once this thread
            // finishes.
            measureProcessDone = true;
        }
    }

    /**
     * 実際の作成処理
     */
    private void process1() {

        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();

        String s = "森林計画CSV作成開始...";
        landReport.report(Reportable.REPORT, s);
        appMediator.messageToStatusbar(s);

        /* 作成した主題判定情報のベースを作成する */
        CheckInfo checkInfo = new CheckInfo(1000);

        // process2 returns quietly after reporting a warning for a missing folder or a bad
        // definition file, so those runs still take the normal-completion branch below.
        process2(checkInfo);

        /* 処理が中断された場合 */
        if (measureCanceled) {
            s = "処理が途中でキャンセルされました";
            landReport.report(Reportable.WARNING, s);
        }
        /* 正常に処理が終了した場合 */
        else {
            // On success the second result slot is cleared and checkInfo becomes the first; the
            // coordinate list panel is shown only when checkInfo holds entries.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfo, "森林計画CSV作成");
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
        }
        // The redraw and final reports run on both the canceled and the normal path.
        appMediator.updateDraw();
        appMediator.draw2D();

        // 処理情報を出力する
        performance.report(landReport);
        landReport.report(Reportable.REPORT, "森林計画CSV作成終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        s = "森林計画CSV作成終了";
        appMediator.messageToStatusbar(s);
        appMediator.showReportLastRow();
    }

    /**
     * 作成処理2
     * @param checkInfo 作成した主題判定情報の保存先
     */
    private void process2(CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();

        String inputFolder = forestAkitaCsvCsvDialog.getInputFolder();

        /* 対象調査CSVファイルの収納フォルダのファイルオブジェクト */
        File folderSlkFile = new File(inputFolder);
        // exists accepts a plain file too; for a file path listFiles returns null, which the next
        // check reports.
        if (!folderSlkFile.exists()) {
            String msg;
            msg = "フォルダ" + inputFolder + "がありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        /* 対象調査CSVファイルの収納フォルダ内のファイルリストを読み込む */
        File[] fileArray = folderSlkFile.listFiles();

        // フォルダ内にファイルが一つもなかったとき
        if (fileArray == null || fileArray.length == 0) {
            String msg = "フォルダ" + inputFolder + "にはファイルがありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        /* 拡張子が ".csv" のファイルだけをリストに保存 */
        ArrayList<File> fileList = new ArrayList<File>(fileArray.length);
        // Only names with the .csv extension are kept, and they are processed in the order
        // listFiles returned them.
        for (int i = 0; i < fileArray.length; i++) {
            if (StringUtil.isSameExtension(fileArray[i].getName(), ".csv")) {
                fileList.add(fileArray[i]);
            } 
        }
        int size = fileList.size();
        if (size == 0) {
            String msg = "フォルダ" + inputFolder + "にはCSVファイルがありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }
        /* 作成したCSVファイルの出力フォルダ */
        String outputFolder = forestAkitaCsvCsvDialog.getOutputFolder();
        // The output folder is checked only after at least one input CSV has been found.
        File folderDbfFile = new File(outputFolder);
        if (!folderDbfFile.exists()) {
            String msg = "フォルダ" + outputFolder + "がありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        // 森林計画項目定義ＣＳＶを読み込む
        CSVData defCsv = readDefCsv();
        // readDefCsv has already reported every problem it found, so a null result just ends the
        // run.
        if (defCsv == null) {
            return;
        }

        // 対象調査ＣＳＶファイルの収納フォルダ内のファイル数分だけ繰り返す
        for (int i = 0; i < size; i++) {
            File file = fileList.get(i);
            CSVData srcCsv = new CSVData();
            // 調査ＣＳＶファイルを読み込めなかった時
            if (srcCsv.readCsvFile(file.getAbsolutePath(), file.getName(), landReport) == false) {
                return;
            }
            process3(srcCsv, defCsv, folderDbfFile, checkInfo);
            // キャンセルされた時
            if (measureCanceled) {
                return;
            }
        }
    }

    /**
     * 作成処理3
     * @param srcCsv 対象調査ファイルのファイルデータ
     * @param defCsv 変換定義ＣＳＶファイルのファイルデータ
     * @param folderDbfFile 出力フォルダのファイルデータ
     * @param checkInfo 作成した主題判定情報の保存先
     */
    private void process3(CSVData srcCsv, CSVData defCsv, File folderDbfFile, CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();
        String fileName = srcCsv.getFileName();
        // The SLK output keeps the source base name with the slk extension, while the CSV output
        // keeps the source name unchanged.
        String outputName = StringUtil.getChangedExtension(fileName, "slk");

        File outputFile0 = new File(folderDbfFile, fileName);
        File outputFile = new File(folderDbfFile, outputName);

        try {
            FileOutputStream out0 = new FileOutputStream(outputFile0);
            FileOutputStream out = new FileOutputStream(outputFile);
            BufferedOutputStream bufOut0 = new BufferedOutputStream(out0);
            BufferedOutputStream bufOut = new BufferedOutputStream(out);
            PrintStream print0 = new PrintStream(bufOut0);
            PrintStream print = new PrintStream(bufOut);

            // The SLK ID record goes first and writeEnd adds the closing record after the rows, so
            // every cell is written between the two.
            SLKWriteUtil.writeID(print, "WelraTro3D-SHP-D");

            /* 変更ＣＳＶの1行目を出力する */
            StringBuffer sb = new StringBuffer(10000);
            // The header row is built from definition column 3: 97 titles joined by 96 commas,
            // with a null title giving an empty field.
            for (int i = 0; i < COUNT_PLAN; i++) {
                String s = defCsv.getString(i, 2);
                if (s != null) {
                    sb.append(s);
                }
                if (i < COUNT_PLAN - 1) {
                    sb.append(',');
                }
            }
            print0.println(sb.toString());

            /* 調査一覧ＣＳＶの内容をＣＳＶ書式・ＳＬＫ書式ともに出力する */
            // 調査一覧ＣＳＶの行数分だけ繰り返す（1行目はヘッダ）
            int rowCount = srcCsv.getRowCount();
            // Row 0 of the source is its header and is skipped; the source row index itself is
            // passed on as the SLK row.
            for (int row = 1; row < rowCount; row++) {
                process4(row, srcCsv, defCsv, print0, print, checkInfo);
                // キャンセルされた時
                if (measureCanceled) {
                    // Breaking on cancel still writes the end record and closes both files, so
                    // partial outputs are saved and reported as saved.
                    break;
                }
            }
            SLKWriteUtil.writeEnd(print);
            print0.close();
            print.close();
            landReport.report(Reportable.REPORT, outputFile0.getAbsolutePath() + "を保存しました");
            landReport.report(Reportable.REPORT, outputFile.getAbsolutePath() + "を保存しました");
        }
        catch (FileNotFoundException fne) {
            // Open failures are reported under the CSV path, whichever of the two streams failed.
            String msg = outputFile0.getAbsolutePath() + "を開くことができません";
            landReport.report(Reportable.WARNING, msg);
        }
        catch (IOException ie) {
            String msg = outputFile0.getAbsolutePath() + "の書き出しでエラーが発生しました";
            landReport.report(Reportable.WARNING, msg);
        }
    }

    /**
     * 作成処理4：森林の各行ごとにＣＳＶとＳＬＫに同時に出力する
     * @param row 処理対象の行番号
     * @param srcCsv 調査ＣＳＶファイルのファイルデータ
     * @param defCsv 変換定義ＣＳＶファイルのファイルデータ
     * @param print0 ＣＳＶファイルの出力ストリーム
     * @param print SLKファイルの出力ストリーム
     * @param checkInfo 作成した主題判定情報の保存先
     */
    private void process4(int row, CSVData srcCsv, CSVData defCsv, PrintStream print0, PrintStream print, CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();
        // 調査ＣＳＶの1行分のデータを取り出す
        String[] srcLine = srcCsv.getString(row);

        // 出力する1行のデータ
        String[] outArray = new String[COUNT_PLAN];

        // Definition column 1 holds a 1-based source column: the value "5" copies srcLine[4] into
        // output column i. An empty entry leaves the value null, which later gives an empty field.
        // An index beyond this row's length is warned about for that row only, so a short source
        // row can repeat warnings across many rows.
        for (int i = 0; i < COUNT_PLAN; i++) {
            String s = defCsv.getString(i, 0);
            if (s != null && s.length() > 0 && StringUtil.isIntegerNumber(s)) {
                int index = StringUtil.parseInt(s);
                if (0 < index && index <= srcLine.length) {
                    outArray[i] = srcLine[index - 1];
                }
                else {
                    landReport.report(Reportable.WARNING, defCsv.getFileName() + "の" + (i + 1) + "行1列の値" + index + "で指定される値が森林マスタの" + (row + 1) + "行にはありません");
                }
            }
        }

        /* 調査（行為）結果（最大3個）を処理する */
        int index = 48;
        int count = 0;
        // Scans source indices 63 to 69 and packs the first three non-empty values into output
        // indices 48 to 50, overwriting what the mapping placed there. Example: if only indices 65
        // and 68 are filled, they land in 48 and 49, and 50 keeps its mapped value.
        for (int i = 63; i < 70 && i < srcLine.length; i++) {
            if (srcLine[i] != null && srcLine[i].length() > 0) {
                outArray[index] = srcLine[i];
                index++;
                count++;
                if (count >= 3) {
                    break;
                }
            }
        }

        /* 処理した結果の配列を出力する */
        // 出力する1行分のデータを繰り返す
        for (int i = 0; i < COUNT_PLAN; i++) {
            // A null or empty value writes no SLK cell and leaves an empty CSV field, though the
            // comma separator is still written.
            if (outArray[i] != null && outArray[i].length() > 0) {
                // readDefCsv rejects empty type entries, so charAt(0) always has a character to
                // read here.
                switch (defCsv.getString(i, 1).charAt(0)) {
                case 'C':
                    SLKWriteUtil.writeCell(print, row, i, outArray[i]);
                    break;
                case 'F':
                    // F columns are always parsed as a double and written with the extra argument
                    // 2.
                    SLKWriteUtil.writeCell(print, row, i, StringUtil.parseDouble(outArray[i]), 2);
                    break;
                case 'N':
                    // N columns pick a form from the text: "12" is written as an int, "1.5" or an
                    // exponent form as a double, and anything else such as "abc" as text.
                    if (StringUtil.isIntegerNumberWithSpace(outArray[i])) {
                        SLKWriteUtil.writeCell(print, row, i, StringUtil.parseInt(outArray[i]));
                    }
                    else if (StringUtil.isFloatNumberWithDot(outArray[i])
                            || StringUtil.isNumberExponent(outArray[i])) {
                        SLKWriteUtil.writeCell(print, row, i, StringUtil.parseDouble(outArray[i]), 2);
                    }
                    else {
                        SLKWriteUtil.writeCell(print, row, i, outArray[i]);
                    }
                    break;
                default:
                    // Logs the unexpected type letter and falls back to writing the value as text.
                    ErrorLog.println("ForestAkitaCsvCsvAction::process4 type=" + defCsv.getString(i, 1).charAt(0));
                    SLKWriteUtil.writeCell(print, row, i, outArray[i]);
                    break;
                }
                // The CSV receives the raw string, written the same way whatever the type letter.
                print0.print(outArray[i]);
            }
            if (i < COUNT_PLAN - 1) {
                print0.print(',');
            }
        }
        print0.println();
    }

    /**
     * 森林計画項目定義ＣＳＶを読み込む
     * @return 森林計画項目定義ＣＳＶ
     */
    private CSVData readDefCsv() {

        LandReport landReport = appMediator.getLandReport();

        String filename = forestAkitaCsvCsvDialog.getDefCsv();
        File file = new File(filename);

        CSVData csvData = new CSVData();
        // 定義ＣＳＶファイルを読み込めなかった時
        if (csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport) == false) {
            // Read errors are reported by readCsvFile itself through landReport.
            return null;
        }
        boolean validFlag = true;

        int rowCount = csvData.getRowCount();
        // Too few rows is shown in a warning dialog, unlike the other problems, which go only to
        // the report; rows beyond the 97th are never checked or used.
        if (rowCount < COUNT_PLAN) {
            appMediator.showWarningDialog("森林計画CSV作成", filename + "の行数が" + rowCount + "で" + COUNT_PLAN + "より少ないです");
            return null;
        }

        // All 97 rows are checked before deciding, so every problem is reported in one pass rather
        // than stopping at the first.
        for (int row = 0; row < COUNT_PLAN; row++) {
            int col = csvData.getColumnCount(row);
            // A row with fewer than three columns is marked invalid and its cell checks are
            // skipped.
            if (col < 3) {
                landReport.report(Reportable.WARNING, filename + "の" + (row + 1) + "行の列数が" + col + "しかありません");
                validFlag = false;
                continue;
            }

            String s0 = csvData.getString(row, 0);
            String s1 = csvData.getString(row, 1);
            String s2 = csvData.getString(row, 2);

            /* 行の1列目の判定 */
            if (s0 != null && s0.length() > 0) {
                // Column 1 may be empty, meaning no source column, but when present it must be an
                // integer from 1 to 105; 106 or 0 is rejected.
                if (StringUtil.isIntegerNumber(s0)) {
                    int n = StringUtil.parseInt(s0);
                    if (n <= 0 || COUNT_MASTER <= n) {
                        landReport.report(Reportable.WARNING, filename + "の" + (row + 1) + "行1列の値" + n + "は森林マスタの列数の範囲外です");
                        validFlag = false;
                    }
                }
                else {
                    landReport.report(Reportable.WARNING, filename + "の" + (row + 1)
                            + "行1列の列数が整数ではありません");
                    validFlag = false;
                }
            }

            /* 行の2列目の判定 */
            if (s1 == null || s1.length() == 0) {
                landReport.report(Reportable.WARNING, filename + "の" + (row + 1) + "行2列が空白です");
                validFlag = false;
            }
            else {
                // Only the first character is checked, so any text starting with C, F or N is
                // accepted.
                switch (s1.charAt(0)) {
                case 'C':
                case 'F':
                case 'N':
                    break;
                default:
                    landReport.report(Reportable.WARNING, filename + "の" + (row + 1)
                            + "行2列の先頭文字がC,N,F以外です");
                    validFlag = false;
                }
            }

            /* 行の3列目の判定　*/
            if (s2 == null || s2.length() == 0) {
                landReport.report(Reportable.WARNING, filename + "の" + (row + 1) + "行3列が空白です");
                validFlag = false;
            }
        }
        // A single invalid row rejects the whole definition file.
        if (validFlag == false) {
            return null;
        }
        return csvData;
    }
}
