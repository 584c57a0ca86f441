/*
 * Shifts the XYZ coordinates in delimited text files by a fixed vector and writes the rows back
 * with their other columns unchanged. processDialog must run first, because it creates the dialog
 * held in the field that process01, process02 and process03 later read for paths, columns, header
 * rows and the translation. process01 checks the paths and passes either one file or each matching
 * file in an input folder to process02. process02 reads the points, moves them and rebuilds each
 * row, then process03 copies the header lines and saves. Progress is reported through the
 * inherited measure fields, and the license flag goes through to the save.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *
 * CSV→移動CSV0アクション CSVのXYZ座標を平行移動する
 *
 *
 */
public class CSVToTranslateCsv0Action
        extends WelraTroAction {

    /**
     * シリアル番号
     */
    private static final long serialVersionUID = 1L;

    /**
     * メニュー文字列
     */
    private static final String MENU_NAME = "CSVのXYZ座標を平行移動";

    /**
     * 小数点位置
     */
    private static final int DECIMAL_PLACE = 3;

    /**
     * CSV→移動CSV0ダイアログ
     */
    private CSVToTranslateCsv0Dialog csvToTranslateCsv0Dialog;

    /**
     * コンストラクタ
     *
     * @param aLicense ライセンス
     * @param appMed AppMediator
     */
    public CSVToTranslateCsv0Action(boolean aLicense, AppMediator appMed) {
        // The menu name serves as both the action name and the dialog title, and the license flag
        // given here can still be switched on later in processDialog.
        super(MENU_NAME, appMed);
        this.hasLicense = aLicense;
    }

    /**
     * ダイアログを処理する
     *
     * @return 処理条件
     */
    @Override
    public boolean processDialog() {
        //オプションの確認
        if (OptOpt.option_tgt_co_jp_20170501()) {
            //オプションが有効のときライセンスはある
            this.hasLicense = true;
        }
        // Without a license, declining this confirmation returns false before any dialog is built
        // or shown.
        if (!this.hasLicense) {
            if (!appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを保存しません")) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is created, packed and centered only once, then reused on later calls with
        // just initialize(), so its size and position come from the first call.
        if (csvToTranslateCsv0Dialog == null) {
            csvToTranslateCsv0Dialog
                    = new CSVToTranslateCsv0Dialog(MENU_NAME, appMediator);
            csvToTranslateCsv0Dialog.initialize();
            csvToTranslateCsv0Dialog.pack();
            csvToTranslateCsv0Dialog.setLocationToCenter(landFrame);
        } else {
            csvToTranslateCsv0Dialog.initialize();
        }
        csvToTranslateCsv0Dialog.setVisible(true);
        // The result is true only when the dialog reports OK, so closing or cancelling it gives
        // false.
        if (!csvToTranslateCsv0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * ダイアログを終了した後の処理を行う。継承したクラスでオーバーライドする。
     *
     * @param checkInfo 場所の確認情報
     * @param checkInfoSub 場所情報のファイル名とライセンスのチェック結果
     * @param solid3d 矩形領域
     * @return 処理条件
     */
    @Override
    public boolean process00(
            CheckInfo checkInfo,
            CheckInfo checkInfoSub,
            Rect3d solid3d) {
        //処理する
        process01(checkInfo, checkInfoSub, solid3d);
        //処理条件
        return true;
    }

    /**
     * ファイル形式と入出力位置を確認する
     * @param checkInfo 場所の確認情報
     * @param checkInfoSub 場所情報のファイル名とライセンスのチェック結果
     * @param solid3d 矩形領域
     */
    public void process01(CheckInfo checkInfo,
            CheckInfo checkInfoSub,
            Rect3d solid3d) {
        String dir;
        File fileIn, fileOut;
        // The dialog picks the mode: folder mode handles each matching file in a directory, and
        // file mode handles a single input and output pair.
        if (!csvToTranslateCsv0Dialog.isFileOrFolderFile()) {
            //フォルダを選択
            dir = csvToTranslateCsv0Dialog.getOpenCsv();
            if (dir == null || dir.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }
            fileIn = new File(dir);
            //フォルダがあるか確認する
            if (!fileIn.exists()) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]"
                        + "がありません");
                return;
            }
            //フォルダか確認する
            if (!fileIn.isDirectory()) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]"
                        + "はフォルダではありません");
                return;
            }
            //フォルダからファイルを取得する
            File filesIn[] = fileIn.listFiles();
            if (filesIn == null || filesIn.length == 0) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]"
                        + "にファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + fileIn.getAbsolutePath());
            //出力フォルダの指定がないとき
            String saveDir = csvToTranslateCsv0Dialog.getSaveCsv();
            if (saveDir == null || saveDir.length() == 0) {
                appMediator.showWarningDialog("出力フォルダが指定されていません");
                return;
            }
            fileOut = new File(saveDir);
            //フォルダがあるか確認する
            if (!fileOut.exists()) {
                appMediator.showWarningDialog("フォルダ[" + saveDir + "]"
                        + "がありません");
                return;
            }
            //フォルダか確認する
            if (!fileOut.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + saveDir + "]"
                        + "はフォルダではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "出力フォルダ " + fileOut.getAbsolutePath());
            //拡張子を取得する
            String textFormat = "csv";
            if (csvToTranslateCsv0Dialog.isFormatCsv()) {
                textFormat = "csv";
            }
            if (csvToTranslateCsv0Dialog.isFormatTxt()) {
                textFormat = "txt";
            }
            if (csvToTranslateCsv0Dialog.isFormatDat()) {
                textFormat = "dat";
            }
            //テキストファイルだけを選択する
            ArrayList<File> filesInList = new ArrayList<>(filesIn.length);
            for (int i = 0; i < filesIn.length; ++i) {
                if (StringUtil.isSameExtension(filesIn[i].getName(), textFormat)) {
                    filesInList.add(filesIn[i]);
                }
            }
            if (filesInList.isEmpty()) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]"
                        + "には拡張子" + textFormat
                        + "のファイルがありません");
                return;
            }
            // toArray() gives Object[], so the entries are copied into a File[] before the loop.
            Object[] filesInObj = filesInList.toArray();
            File[] filesInFile = new File[filesInObj.length];
            System.arraycopy(filesInObj, 0, filesInFile, 0, filesInObj.length);
            //ファイルごとに処理する
            for (int i = 0; i < filesInFile.length; i++) {
                //ファイル名を取得する
                fileIn = filesInFile[i];
                //出力ファイル名
                File fileOutEach = new File(fileOut, fileIn.getName());
                //ファイル処理する
                process02(fileIn, fileOutEach, checkInfoSub, solid3d);
            }
        } else {
            //入力ファイルの指定がないとき
            dir = csvToTranslateCsv0Dialog.getOpenCsv();
            if (dir == null || dir.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }
            fileIn = new File(dir);
            //ファイルがあるか確認する
            if (!fileIn.exists()) {
                appMediator.showWarningDialog("ファイル[" + dir + "]"
                        + "がありません");
                return;
            }
            //ファイルか確認する
            if (!fileIn.isFile()) {
                appMediator.showWarningDialog("ファイル[" + dir + "]"
                        + "はファイルではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力ファイル " + fileIn.getAbsolutePath());
            //出力ファイルの指定がないとき
            dir = csvToTranslateCsv0Dialog.getSaveCsv();
            if (dir == null || dir.length() == 0) {
                appMediator.showWarningDialog("出力ファイルが指定されていません");
                return;
            }
            fileOut = new File(dir);
            landReport.report(Reportable.REPORT, "出力ファイル " + fileOut.getAbsolutePath());
            // checkInfoSub, not checkInfo, is passed on as the file's check information.
            process02(fileIn, fileOut, checkInfoSub, solid3d);
        }
    }

    /**
     * ファイルを処理する
     * @param fileIn 入力ファイル
     * @param fileOut 出力ファイル
     * @param checkInfo ファイルの画面位置
     * @param solid3d 矩形領域
     */
    private void process02(File fileIn,
            File fileOut,
            CheckInfo checkInfo,
            Rect3d solid3d) {
        //入力ファイルがあることを確認する
        if (!fileIn.exists()) {
            // A missing file only logs a warning and returns, so a folder run goes on with its
            // remaining files.
            landReport.report(Reportable.WARNING, fileIn.getAbsolutePath() + "がありません");
            return;
        }
        //デリミタを取得する
        String delimitor = TXTFileUtil.getDelimitorXyz(
                fileIn,
                this.landReport);
        // The delimiter is detected from the file contents, and a null result skips this file. Any
        // other value than comma, space or tab is still used for splitting and joining, and is
        // only written to the debug log.
        if (delimitor == null) {
            landReport.report(Reportable.WARNING,
                    fileIn.getAbsolutePath() + "の列の区切り文字が判定できません");
            return;
        } else if (delimitor.compareTo(",") == 0) {
            landReport.report(Reportable.REPORT, fileIn.getName() + " 列の区切り文字はカンマです");
        } else if (delimitor.compareTo(" ") == 0) {
            landReport.report(Reportable.REPORT, fileIn.getName() + " 列の区切り文字はスペースです");
        } else if (delimitor.compareTo("\t") == 0) {
            landReport.report(Reportable.REPORT, fileIn.getName() + " 列の区切り文字はタブです");
        } else {
            Chk.wrt("CSVToTranslateCsv0Action::process02"
                    + " delimitor = [" + delimitor + "]");
        }
        //xyz座標をリードする
        measureString0 = "リード "
                + fileIn.getAbsolutePath();
        // The three column indices are later used directly as indices into each row's split
        // columns, so they must lie inside every row's column count.
        int headerRow = csvToTranslateCsv0Dialog.getHeaderRow();
        int col3Math0
                = csvToTranslateCsv0Dialog.getColumnIndexMathX();
        int col3Math1
                = csvToTranslateCsv0Dialog.getColumnIndexMathY();
        int col3Math2
                = csvToTranslateCsv0Dialog.getColumnIndexMathZ();
        double parallelBuf = 0.000;
        //点を読み込む
        Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
                fileIn,
                col3Math0,
                col3Math1,
                col3Math2,
                true,
                parallelBuf,
                headerRow,
                this,//キャンセル可能
                this.landReport);
        // A null result from the reader ends this file here without a warning of its own.
        if (point3s0 == null) {
            return;
        }
        Chk.wrt("CSVToTranslateCsv0Action::process02"
                + " point3s0.length=" + point3s0.length);
        // The bounds grow with the points before translation. In folder mode the same solid3d
        // collects the points of every file.
        solid3d.expand(point3s0);
        //移動量を確定
        double fromX = csvToTranslateCsv0Dialog.getTranslateFromX();
        double fromY = csvToTranslateCsv0Dialog.getTranslateFromY();
        double fromZ = csvToTranslateCsv0Dialog.getTranslateFromZ();
        double toX = csvToTranslateCsv0Dialog.getTranslateToX();
        double toY = csvToTranslateCsv0Dialog.getTranslateToY();
        double toZ = csvToTranslateCsv0Dialog.getTranslateToZ();
        // The shift is destination minus origin. For example, from (100, 200, 0) to (110, 195, 5)
        // gives (10, -5, 5), so a point (1, 2, 3) becomes (11, -3, 8).
        double vectorX = toX - fromX;
        double vectorY = toY - fromY;
        double vectorZ = toZ - fromZ;
        Chk.wrt("CSVToTranslateCsv0Action::process02 vectorX = " + vectorX);
        Chk.wrt("CSVToTranslateCsv0Action::process02 vectorY = " + vectorY);
        Chk.wrt("CSVToTranslateCsv0Action::process02 vectorZ = " + vectorZ);
        //平行移動後の文字列を取得する
        String lines[] = new String[point3s0.length];
        //プログレス
        measureString0 = "座標の計算 " + fileIn.getName();
        // The progress total is the point count, and the current index below is set before each
        // point is handled.
        measureCountAll = point3s0.length;
        //座標点ごと
        for (int i = 0; i < point3s0.length; i++) {
            //プログレスを更新する
            measureCountCurrent = i;
            //平行移動する
            Point3s point3s = point3s0[i];
            double mappedX = point3s.x + vectorX;
            double mappedY = point3s.y + vectorY;
            double mappedZ = point3s.z + vectorZ;
            //1行の文字列
            String line;
            //列で処理する
            String columns[] = StringUtil.parseAnyToString(
                    (String) point3s.getSource(),
                    delimitor);
            //3D座標に代入する
            columns[col3Math0] = Fmt.fmt(mappedX, DECIMAL_PLACE);
            columns[col3Math1] = Fmt.fmt(mappedY, DECIMAL_PLACE);
            columns[col3Math2] = Fmt.fmt(mappedZ, DECIMAL_PLACE);
            //すべての列を1行にまとめる
            if (columns[0] != null) {
                line = columns[0];
            } else {
                line = "";
            }
            for (int j = 1; j < columns.length; ++j) {
                line += delimitor;
                if (columns[j] != null) {
                    line += columns[j];
                }
            }
            //一行を追加する
            lines[i] = line;
        }
        //データを保存する
        this.process03(fileIn, lines, fileOut, checkInfo);
    }

    /**
     * データを保存する
     * @param fileIn 入力ファイル
     * @param lines 内容のStringの文字列(ヘッダーを除く)
     * @param fileOut 出力ファイル
     * @param checkInfo ファイルの画面位置
     */
    private void process03(File fileIn,
            String[] lines,
            File fileOut,
            CheckInfo checkInfo) {
        //ヘッダー
        String[] createCsv_header = null;
        //ヘッダーの行数
        int headerRow = csvToTranslateCsv0Dialog.getHeaderRow();
        // A header is read only when the header row count is above zero, and otherwise a null
        // header goes to the save.
        if (headerRow > 0) {
            createCsv_header
                    = TXTFileUtil.readTxtFileHeader(
                            fileIn,
                            headerRow,
                            this.landReport);
            // Each header line is logged with a 1-based row number, for example the first as 1行.
            for (int i = 0; i < createCsv_header.length; ++i) {
                this.landReport.report(Reportable.REPORT,
                        fileIn.getName()
                        + " ヘッダー " + (i + 1) + "行 "
                        + "「" + createCsv_header[i] + "」");
            }
        }
        //ファイルを保存する
        measureString0 = "保存 "
                + fileOut.getAbsolutePath();
        // The license flag goes to the save, which matches the earlier warning that without a
        // license some data is not saved; the action itself is passed in as well, as it was to the
        // reader.
        TXTSavePointUtil.saveTxtFile(
                createCsv_header,
                lines,
                fileOut,
                this.hasLicense,
                this,
                this.landReport);
    }

}
