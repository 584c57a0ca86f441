/*
 * Walks a folder tree for .las files, reads each file's header and writes one CSV row per file
 * with selected header fields. processDialog, or processDialogForBatch for batch runs with a
 * configuration file, must create the dialog before process00, because the folder and CSV paths
 * come from it. process03 calls the recursive process04 twice: first to count files, which sets
 * the progress total, then to read headers through process05 into a list of DataSet records. The
 * list then goes to processSaveCsv. countLasFile is shared between the passes and is reset when
 * the run ends.
 */
package ixdefen.main.las;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASの情報を調べる(ヘッダ)
 *
 */
public class LASListupInformation0Action extends WelraTroAction {

    // シリアルID
    private static final long serialVersionUID = 1L;

    // メニュー名
    private static final String MENU_NAME = "LASの情報を調べる(Header)";

    // フォルダの中の.lasファイルの数
    private int countLasFile;

    // LASの情報を調べるのダイアログ
    private LASListupInformation0Dialog lasListupInformation0Dialog;

    /**
     * コンストラクタです
     * 
     * @param hasLicense  ライセンスがあるならtrue
     * @param appMediator アプリメディエータ
     */
    public LASListupInformation0Action(boolean hasLicense, AppMediator appMediator) {
        // Passes the menu name, the license flag and the mediator to the base action.
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * ライセンスをアプリオプションから再取得します
     */
    private void processCheckLicense() {

        // The flag can only be raised here, never cleared, so a license found once stays for later
        // runs.
        if (AppOpt.isLicenseOK())
            hasLicense = true;
    }

    /**
     * ダイアログで各種情報を取得します
     * 
     * @return ダイアログ正常終了ならtrue
     */
    @Override
    public boolean processDialog() {
        // ライセンスがあるかチェックします
        // AppOptから再取得します
        processCheckLicense();

        // クラス名を取得します
        String lasFolder = Util.getClassName();

        // アプリケーションのメインフレームを取得します
        LandFrame mainFrame = appMediator.getLandFrame();

        // ＬＡＳの情報を調べるのダイアログを作成します
        if (lasListupInformation0Dialog == null) {

            // ＬＡＳの情報を調べるのダイアログを作成します
            lasListupInformation0Dialog =
                    new LASListupInformation0Dialog(MENU_NAME, lasFolder, null, appMediator);

            // ダイアログの各種初期化を実行します
            lasListupInformation0Dialog.initialize();

            // ダイアログを再配置します
            lasListupInformation0Dialog.pack();

            // ダイアログをセンター配置にします
            lasListupInformation0Dialog.setLocationToCenter(mainFrame);
        } else {

            // ダイアログの初期化を実行します(中身は少し)
            lasListupInformation0Dialog.initialize();
        }

        // ダイアログを表示します
        lasListupInformation0Dialog.setVisible(true);

        // ダイアログでOKボタンが押されたかを判定します
        if (!lasListupInformation0Dialog.isOK())
            return false;

        // 戻ります
        return true;
    }

    /**
     * バッチ状態での事前ダイアログ操作です
     * 
     * @param masterFileBatch 1行の配置ファイル
     * @param errReport       エラーレポート
     */
    public void processDialogForBatch(File masterFileBatch, Reportable errReport) {

        // ライセンスがあるかチェックします
        // AppOptから再取得します
        processCheckLicense();

        // クラス名を取得します
        String lasFolder = Util.getClassName();

        // アプリケーションのメインフレームを取得します
        LandFrame landFrame = appMediator.getLandFrame();

        // ＬＡＳの情報を調べるのダイアログを作成します
        if (lasListupInformation0Dialog == null) {

            // ＬＡＳの情報を調べるのダイアログを作成します
            lasListupInformation0Dialog =
                    new LASListupInformation0Dialog(MENU_NAME, lasFolder, masterFileBatch, appMediator);

            // ダイアログの各種初期化を実行します
            lasListupInformation0Dialog.initialize();

            // ダイアログを再配置します
            lasListupInformation0Dialog.pack();

            // ダイアログをセンター配置にします
            lasListupInformation0Dialog.setLocationToCenter(landFrame);
        } else {

            // ダイアログのＬＡＳの情報を調べるための初期設定を行います(中身は少し)
            lasListupInformation0Dialog.updateIni(true, masterFileBatch);

            // ダイアログの初期化を実行します(中身は少し)
            lasListupInformation0Dialog.initialize();
        }
    }

    /**
     * チェックの本体です
     * 
     * @param errorMark            エラーマーク
     * @param doubtMarkAll         確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     */
    @Override
    public boolean process00(CheckInfo errorMark, CheckInfo doubtMarkAll, Rect3d outerRegion06Disable) {

        // 本体を実行します
        process01(errorMark, doubtMarkAll, outerRegion06Disable);

        // 処理正常終了なのでtrueを戻します
        return true;
    }

    // 処理の入口です
    private void process01(CheckInfo errorMark, CheckInfo doubtMarkAll, Rect3d outerRegion06Disable) {
        // ライセンスの有無を報告します
        if (!hasLicense)
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");

        // 実行し、最後にフォルダ内の.lasファイルの数を初期化します
        try {
            // All real work happens inside process02 and process03.
            process02(errorMark, doubtMarkAll, outerRegion06Disable);
        } finally {
            // The finally block clears the count even when the run throws, so the next run does
            // not start from a stale total.
            countLasFile = 0;
        }
    }

    // 入力フォルダチェックです
    private void process02(CheckInfo errorMark, CheckInfo doubtMarkAll, Rect3d outerRegion06Disable) {
        // 実行本体です
        process03(errorMark, doubtMarkAll, outerRegion06Disable);
    }

    /**
     * 実行本体です
     * 
     * @param errorMark            エラーマーク
     * @param doubtMarkAll         確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     */
    private void process03(CheckInfo errorMark, CheckInfo doubtMarkAll, Rect3d outerRegion06Disable) {

        // ダイアログでLASのフォルダが指定されているかを判定します
        String fileFolder = lasListupInformation0Dialog.getOpenLas();
        // Problems are written to the report rather than shown in a dialog, so batch runs are not
        // halted by a popup.
        if ((fileFolder == null) || (fileFolder.length() == 0)) {

            // ダイアログでLASのフォルダが指定されていないエラーを厳しく通知します
            landReport.report(Reportable.WARNING, "LASのフォルダが指定されていません");

            // 失敗なので戻ります
            return;
        }

        // LASのオープンフォルダを作成します
        File openLasFolder = new File(fileFolder);

        // LASのオープンフォルダがあるかを判定します
        if (!openLasFolder.exists()) {

            // LASのオープンフォルダがないエラーを厳しく通知します
            landReport.report(Reportable.WARNING, openLasFolder.getAbsolutePath() + " LASのフォルダありません");

            // 失敗なので戻ります
            return;
        }

        // レポートします
        landReport.report(Reportable.REPORT, "フォルダ... " + openLasFolder.getAbsolutePath());

        // フォルダの中の.lasファイルの数を初期化します
        countLasFile = 0;

        // LASファイルを参照して、LASファイルの数を取得します
        process04(openLasFolder, true, null);

        // .lasファイルの数をレポートします
        landReport.report(Reportable.REPORT, "LASファイルの総数 = " + Fmt.insertComma(countLasFile));

        // 処理をアクティブにします
        appMediator.showReportLastRow();

        // 進捗の計測値を設定します
        measureCountAll = countLasFile;
        // The counting pass has already set countLasFile, so progress runs from 0 up to that
        // total.
        measureCountCurrent = 0;

        // The inherited counter sets only the initial capacity; the list grows as headers are
        // added.
        ArrayList<DataSet> arrayList = new ArrayList<>(consecutiveChecked);

        // LASヘッダを読み込みます
        process04(openLasFolder, false, arrayList);

        // ArrayListが空でないかを確認します
        if (!arrayList.isEmpty()) {

            // テストです
            Chk.wrt("LASListupInformation0Action::process03 arrayList.size = " + arrayList.size());

            // データオブジェクトの配列を作成します
            Object[] objects = arrayList.toArray();
            // toArray() without an argument returns Object[], so the elements are copied into a
            // typed DataSet array.
            DataSet[] dataSets = new DataSet[objects.length];
            // The copy keeps folder-walk order, which becomes the CSV row order.
            System.arraycopy(objects, 0, dataSets, 0, objects.length);

            // CSVに保存します
            processSaveCsv(dataSets);
        }

    }

    /**
     * (A)フォルダを再帰的にたどる再帰処理です
     * 
     * @param openLasFolder LASオープンフォルダ
     * @param countOnly     .lasファイルの数を数えるだけならtrue
     * @param arrayList     読み込んだデータセットを追加するリスト
     */
    private void process04(File openLasFolder, boolean countOnly, ArrayList<DataSet> arrayList) {

        // 入力されたLASのフォルダのファイルを取得します
        File[] files = openLasFolder.listFiles();

        // ファイルがNULLでないかを判定します
        if (files == null)
            return;

        // 取得ファイルを参照します
        for (int i = 0; i < files.length; i++) {

            // ファイルかフォルダかを判定します
            if (files[i].isFile()) {

                // ファイルでもLASだ
                if (StringUtil.isSameExtension(files[i].getName(), "las")) {

                    // In the counting pass only the total grows; no header is read.
                    if (countOnly)
                        countLasFile++;
                    else {
                        // The progress label reads like "3 / 10 path", using the current count
                        // before it is advanced.
                        measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " "
                                + files[i].getAbsolutePath();

                        // LASヘッダを読み込みます
                        process05(files[i], arrayList);
                        // The counter advances even when process05 skips an unreadable header, so
                        // progress counts files tried, not rows.
                        measureCountCurrent += 1;
                    }
                }
            } else if (files[i].isDirectory()) {

                //(D)自分自身の再帰処理を呼び出します
                process04(files[i], countOnly, arrayList);
            }

            // 中断ボタンが押されたかを判定します
            if (measureCanceled)

                // ループを抜けます
                break;
        }
    }

    // LASヘッダを読み込んでリストに追加します
    private void process05(File fileOpenLas, ArrayList<DataSet> arrayList) {

        // Logs each file before its header is read, to help trace a file that fails.
        Chk.wrt("LASListupInformation0Action::process05 fileOpenLas = " + fileOpenLas.getAbsolutePath());

        LandFrame landFrame = appMediator.getLandFrame();

        // ファイルからLASヘッダを作成します
        LASHeader lasHeader = LASReaderUtil.readLasHeader(fileOpenLas,
                landReport);
        // An unreadable header leaves the file out of the CSV and out of the open report.
        if (lasHeader == null) {
            // The failure goes only to the error log; the walk continues with the next file.
            ErrorLog.println(
                    "LASListupInformation0Action::process05 null lasHeader for " + fileOpenLas.getAbsolutePath());
            // Returning here skips both the list entry and the open report.
            return;
        }

        // File and header are paired so each CSV row can name its source file.
        arrayList.add(new DataSet(fileOpenLas, lasHeader));

        // LASファイルを開いたことをレポートします
        landReport.reportOpen(fileOpenLas);
    }

    /**
     * LASヘッダの情報をCSVに保存します
     * 
     * @param dataSets ＣＳＶ保存ファイルのデータセット
     */
    private void processSaveCsv(DataSet[] dataSets) {
        // ダイアログでCSV保存ファイルが指定されていないときは何もしません
        String saveCsv = lasListupInformation0Dialog.getSaveCsv();
        // Without a CSV name the read headers are discarded and nothing is written.
        if ((saveCsv == null) || (saveCsv.length() == 0))
            return;

        // ファイルの拡張子を調べて、拡張子が存在しないときは付加します
        if (!StringUtil.isSameExtension(saveCsv, "csv"))
            saveCsv = saveCsv + ".csv";

        // ファイルを作成します
        File csvFile = new File(saveCsv);

        // CSVファイルへの出力ストリームです
        PrintStream printStream = null;

        // 出力する1行のテキストです
        String line;

        // Only a failure to open the file is caught and reported; the stream is closed in finally
        // either way.
        try {

            // ファイル出力ストリームを作成します
            FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
            // Closing the PrintStream also closes the FileOutputStream it wraps.
            printStream = new PrintStream(fileOutputStream);

            // The header row has seven columns in the same order as the fields written for each
            // file below.
            line = "File";
            // Second column, paired with getGlobalEncoding.
            line = line + ",Global Encoding";
            // Third column, paired with getVesionMajor0.
            line = line + ",Version Major";
            // Fourth column, paired with getVesionMinorr0.
            line = line + ",Version Minor";
            // Fifth column, paired with getNumberOfVariableLengthRecords.
            line = line + ",Number of Variable Length Records";
            // Sixth column, paired with getPointDataFormatID1.
            line = line + ",Point Data Format ID";
            // Seventh column, paired with getNumberOfPointRecords.
            line = line + ",Number of Point Records";
            // 見出し行をＣＳＶファイルに出力します
            printStream.println(line);

            // 個数分だけループします
            for (int i = 0; i < dataSets.length; i++) {

                // The absolute path fills the first column, so files with the same name in
                // different subfolders stay distinct.
                line = dataSets[i].fileOpenLas.getAbsolutePath();

                // The remaining values follow the header-row order exactly; reordering one side
                // without the other shifts the columns.
                line = line + "," + dataSets[i].lasHeader.getGlobalEncoding();
                line = line + "," + dataSets[i].lasHeader.getVesionMajor0();
                line = line + "," + dataSets[i].lasHeader.getVesionMinorr0();
                line = line + "," + dataSets[i].lasHeader.getNumberOfVariableLengthRecords();
                line = line + "," + dataSets[i].lasHeader.getPointDataFormatID1();
                line = line + "," + dataSets[i].lasHeader.getNumberOfPointRecords();

                // レコード要素をＣＳＶファイルに出力します
                printStream.println(line);
            }

            // 中断ボタンが押されたかを判定します
            if (measureCanceled)
                printStream.println("キャンセルボタンで、中断しました");

            // 出力ファイルをレポートします
            landReport.reportSave(csvFile, "データの行数=" + Fmt.insertComma(dataSets.length));
        } catch (FileNotFoundException exception) {
            // 例外処理
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + " 保存のため開くことができません");
        } finally {
            // The null check covers the case where opening the file failed before the stream was
            // built.
            if (printStream != null)
                printStream.close();
        }
    }

    /**
     * ファイル名とＬＡＳヘッダのデータセットクラスです
     * 
     *
     */
    private class DataSet {

        // CSV出力に必要なＬＡＳファイル名です
        final File fileOpenLas;

        // ＬＡＳファイル名に対応するＬＡＳヘッダです
        final LASHeader lasHeader;

        /**
         * コンストラクタです
         * 
         * @param openLasFile LASのFile
         * @param lasHeader   LASヘッダ
         */
        DataSet(File openLasFile, LASHeader lasHeader) {
            // Both fields are final, so a record is fixed once it is added to the list.
            this.fileOpenLas = openLasFile;
            // The header is stored as it came from readLasHeader, which never returns null here
            // because process05 checks for it first.
            this.lasHeader = lasHeader;
        }
    }

}
