/*
 * Rewrites a delimited point file, or every file with a chosen extension in a folder, adding a
 * shift value to the numeric elevation cell of each line and writing the result to a new file.
 * Control runs from process00 through the license warning in process01, the zero-shift check in
 * process02 and the path checks and file-or-folder choice in process03, then to convertFile,
 * convertLines and convertLine. Every parameter is read from the shared dialog field, so
 * processDialog or processDialogForBatch must build that dialog before process00 runs. Progress is
 * tracked in measureCountAll and measureCountCurrent, and measureCanceled stops both the file loop
 * and the line loop.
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
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSV→CSV(標高値をシフト)処理クラス<br>
 */
public class CSVCsvToCsv1Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /**
   * Serves both as the action's menu label and as the dialog title, and prefixes the license
   * warning through menuName.
   */
  private static final String MENU_NAME = "CSVからCSV(標高値をシフト)";

  //出力する小数位数
  private static final int DECIMAL_PLACE = 3;

  /**
   * ダイアログクラス
   */
  private CSVCsvToCsv1Dialog csvCsvToCsv1Dialog;

  //----------------------------------------------------------------------
  // コンストラクタ
  //----------------------------------------------------------------------
  /**
   * コンストラクタ
   *
   * @param singleTarget 親クラスへそのまま渡すフラグ
   * @param mediator アプリケーションの処理調停オブジェクト。
   */
  public CSVCsvToCsv1Action(boolean singleTarget, AppMediator mediator) {
    super(MENU_NAME, singleTarget, mediator);
  }

  /**
   * Can only set hasLicense to true, never back to false, so once granted it stays granted for
   * this instance; either the option or a valid license file is enough.
   */
  private void processCheckLicense() {

    //オプション有効時はライセンスありとします。
    if (OptOpt.optionAerotech()) hasLicense = true;

    //ライセンスファイル有効判定を行います。
    if (AppOpt.isLicenseOK()) hasLicense = true;
  }

  @Override
  public boolean processDialog() {

    //ライセンスチェック
    this.processCheckLicense();

    // Only used when the dialog is first created, because later calls reuse the existing dialog.
    String className = Util.getClassName();

    LandFrame landFrame = appMediator.getLandFrame();

    //ダイアログオブジェクトを生成
    if (this.csvCsvToCsv1Dialog == null) {
      // On the first call the dialog is built, sized and centred once with no ini file; later
      // calls only re-run initialize on the same instance.
      this.csvCsvToCsv1Dialog =
          new CSVCsvToCsv1Dialog(MENU_NAME, className, null, appMediator);
      this.csvCsvToCsv1Dialog.initialize();
      this.csvCsvToCsv1Dialog.pack(); //サイズ決定
      this.csvCsvToCsv1Dialog.setLocationToCenter(landFrame); //センタリング
    }
    else {
      this.csvCsvToCsv1Dialog.initialize();
    }

    //ダイアログを表示
    this.csvCsvToCsv1Dialog.setVisible(true);

    //OKであれば処理を行う。それ以外は何もしない
    if (!this.csvCsvToCsv1Dialog.isOK()) {
      // Anything other than OK, such as closing the dialog, returns false, and the conversion
      // parameters are left unused.
      return false;
    }
    return true;
  }

  /**
   * Prepares the dialog from iniFile without ever showing it, so process00 afterwards reads
   * whatever values that file supplies.
   */
  public void processDialogForBatch(File iniFile, Reportable batch) {

    //ライセンスチェック
    this.processCheckLicense();

    String className = Util.getClassName();

    LandFrame landFrame = appMediator.getLandFrame();

    //ダイアログオブジェクトを生成
    if (this.csvCsvToCsv1Dialog == null) {
      this.csvCsvToCsv1Dialog =
          new CSVCsvToCsv1Dialog(MENU_NAME, className, iniFile, appMediator);
      this.csvCsvToCsv1Dialog.initialize();
      this.csvCsvToCsv1Dialog.pack(); //サイズ決定
      this.csvCsvToCsv1Dialog.setLocationToCenter(landFrame); //センタリング
    }
    else {
      // The existing dialog is pointed at the new ini file before initialize runs, so each batch
      // call can change the parameters.
      this.csvCsvToCsv1Dialog.updateIni(true, iniFile);
      this.csvCsvToCsv1Dialog.initialize();
    }
  }

  //----------------------------------------------------------------------
  // 00:処理実行
  //----------------------------------------------------------------------
  /**
   * CSV→CSV(標高値をシフト)の処理を実行します。
   */
  @Override
  public boolean process00(CheckInfo specifyinfo, CheckInfo displayinfo2,
      Rect3d specifyRange) {

    // Returns true even when a later step stopped with a warning, so callers cannot tell from this
    // result whether anything was written.
    process01(specifyinfo, displayinfo2, specifyRange);

    return true;
  }

  //----------------------------------------------------------------------
  // 01:ライセンスチェックを行って実行
  //----------------------------------------------------------------------
  /**
   * ライセンスチェックを行って実行
   */
  public void process01(CheckInfo specifyinfo,
      CheckInfo displayinfo2, Rect3d specifyRange) {

    // A missing license only produces a warning; the conversion still continues.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }
    process02(specifyinfo, displayinfo2, specifyRange);
  }

  //----------------------------------------------------------------------
  // 02:シフト値を確認して実行
  //----------------------------------------------------------------------
  /**
   * シフト値を確認して実行
   */
  public void process02(CheckInfo specifyinfo, CheckInfo displayinfo2,
      Rect3d range) {

    double shift = csvCsvToCsv1Dialog.getShiftValue();

    // Exact comparison: only a shift of exactly 0.0 stops here, since it would write an unchanged
    // copy; a value such as -0.001 proceeds.
    if (shift == 0.0) {
      landReport.report(Reportable.WARNING, "シフトする値が0.0です");
      return;
    }
    landReport.report(Reportable.REPORT, "シフト値 = " + shift);

    process03(specifyinfo, displayinfo2, range);
  }

  //----------------------------------------------------------------------
  // 03:バッチ実行または単品実行
  //----------------------------------------------------------------------
  /**
   * バッチ実行または単品実行。<br>
   * 
   * 単品実行
   * ファイル名を指定し、その標高値をシフトしたものを新たに
   * 指定された名前で保存します。
   * 
   * バッチ実行
   * フォルダ名を指定し、ラジオボタン(csv,txt,dat)の選択から処理対象ファイル名のフィルタ
   * を行います。
   */
  public void process03(CheckInfo specifyinfo, CheckInfo displayinfo2,
      Rect3d range) {

    // The same getOpenCsv and getSaveCsv values hold folder paths in batch mode and file paths in
    // single mode.
    boolean isFile = csvCsvToCsv1Dialog.isFileOrFolderFile();
    if (!isFile) {

      //フォルダ選択の場合（バッチ処理）
      String openFolder = csvCsvToCsv1Dialog.getOpenCsv();
      if (openFolder == null || openFolder.length() == 0) {
        landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
        return;
      }

      //入力フォルダ
      File openFolderFile = new File(openFolder);
      if (!openFolderFile.exists()) {
        landReport.report(Reportable.WARNING,
            openFolder + " フォルダがありません");
        return;
      }
      if (!openFolderFile.isDirectory()) {
        landReport.report(Reportable.WARNING,
            openFolder + " フォルダではありません");
        return;
      }
      //通常はここにチェック対象ファイルがある
      File[] folderFiles = openFolderFile.listFiles();
      // listFiles returns null when the folder cannot be read, and that case is treated the same
      // as an empty folder.
      if (folderFiles == null || folderFiles.length == 0) {
        landReport.report(Reportable.WARNING,
            openFolder + " フォルダにファイルがありません");
        return;
      }

      //出力フォルダ
      String saveFolder = csvCsvToCsv1Dialog.getSaveCsv();
      if (saveFolder == null || saveFolder.length() == 0) {
        landReport.report(Reportable.WARNING,
            "出力フォルダが指定されていません");
        return;
      }
      File saveFolderFile = new File(saveFolder);
      if (!saveFolderFile.exists()) {
        landReport.report(Reportable.WARNING,
            saveFolder + " フォルダがありません");
        return;
      }
      if (!saveFolderFile.isDirectory()) {
        landReport.report(Reportable.WARNING,
            saveFolder + " フォルダではありません");
        return;
      }

      //ここまで来たらフォルダ選択OKです。
      landReport.report(Reportable.REPORT, "入力フォルダ "
          + openFolderFile.getAbsolutePath());
      landReport.report(Reportable.REPORT, "出力フォルダ "
          + saveFolderFile.getAbsolutePath());

      //入力フォルダ内のフィルタ文字列を取得
      String filter = "csv";
      // The checks run in order, so if several flags were true the last one wins (dat over txt
      // over csv); with none set the default is csv.
      if (csvCsvToCsv1Dialog.isExtensionCsv()) filter = "csv";
      if (csvCsvToCsv1Dialog.isExtensionTxt()) filter = "txt";
      if (csvCsvToCsv1Dialog.isExtensionDat()) filter = "dat";

      ArrayList<File> inputCsvLst = new ArrayList<File>(folderFiles.length);
      for (int i = 0; i < folderFiles.length; i++) {
        String filename = folderFiles[i].getName();
        if (StringUtil.isSameExtension(filename, filter)) {
          //フィルタ適合
          inputCsvLst.add(folderFiles[i]);
        }
      }

      //対象ファイルが0の場合は処理なし
      if (inputCsvLst.isEmpty()) {
        landReport.report(Reportable.WARNING, openFolder
            + " フォルダには拡張子" + filter + "のファイルがありません");
        return;
      }

      // The filtered list is copied into a File array in folder-listing order.
      Object[] filesObj = inputCsvLst.toArray(); //ArrayList→Object[]

      File[] openCsvFiles = new File[filesObj.length];
      System.arraycopy(filesObj, 0, openCsvFiles, 0, filesObj.length);

      File[] saveCsvFiles = new File[filesObj.length];

      // Each output keeps the input's name inside the output folder, so existing files there are
      // overwritten; if both folders are the same, convertFile's same-file check skips every file.
      for (int i = 0; i < openCsvFiles.length; i++) {

        //中止ならここでループを抜ける
        if (measureCanceled) break;

        //出力フォルダ配下に同じファイル名で作成
        saveCsvFiles[i] = new File(saveFolderFile, openCsvFiles[i].getName());

        //CSV変換ファイルを作成
        convertFile(openCsvFiles[i], saveCsvFiles[i], specifyinfo);
      }
    }
    else {
      //入力ファイル（単品実行）
      String openCsv = csvCsvToCsv1Dialog.getOpenCsv();
      if (openCsv == null || openCsv.length() == 0) {
        landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
        return;
      }
      File openCsvFile = new File(openCsv);
      if (!openCsvFile.exists()) {
        landReport.report(Reportable.WARNING, openCsv + " ファイルがありません");
        return;
      }
      if (!openCsvFile.isFile()) {
        landReport.report(
            Reportable.WARNING,
            openCsv + " はファイルではありません");
        return;
      }
      //出力ファイル
      String saveCsv = csvCsvToCsv1Dialog.getSaveCsv();
      if (saveCsv == null || saveCsv.length() == 0) {
        landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
        return;
      }
      // The output file is not checked for existence and is replaced if it already exists.
      File saveCsvFile = new File(saveCsv);

      //CSV変換ファイルを作成
      convertFile(openCsvFile, saveCsvFile, specifyinfo);
    }
  }

  //----------------------------------------------------------------------
  // 04:CSVファイルを変換
  //----------------------------------------------------------------------
  /**
   * CSVファイルを変換
   * <pre>
   * ファイルをこれから書き込むのに十分なアクセス権が
   * 得られなかったなどの場合も例外になります
   * </pre>
   */
  private void convertFile(File openCsvFile, File saveCsvFile,
      CheckInfo checkInfo) {
    // Canonical paths catch the same file reached through different spellings, such as a relative
    // and an absolute path. The check must run before FileOutputStream is opened, because opening
    // it truncates the target and would erase the input.
    try {

      //入力と出力が同じファイルなら処理しない
      if (saveCsvFile.getCanonicalFile().equals(openCsvFile.getCanonicalFile())) {
        landReport.report(Reportable.WARNING, "ファイル"
            + saveCsvFile.getAbsolutePath() + "は入力ファイルと同じです");
        return;
      }

      FileOutputStream fileStream = new FileOutputStream(saveCsvFile);
      PrintStream outputStream = new PrintStream(fileStream);

      int count = convertLines(openCsvFile, outputStream, checkInfo);

      //PRINTストリームを閉じる
      outputStream.close();

      // No written lines means an empty or unreadable input, because convertLines swallows read
      // errors, so the empty output file is removed.
      if (count == 0) {
        //処理なし
        saveCsvFile.delete();
      }
      else {
        landReport.reportSave(saveCsvFile, "点数=" + count);
      }
    }
    catch (FileNotFoundException e) {
      // Thrown by FileOutputStream when the output cannot be created or opened for writing.
      landReport.report(Reportable.WARNING, "ファイル"
          + saveCsvFile.getAbsolutePath() + "を開くことができません");
    }
    catch (IOException e) {
      // Comes from getCanonicalFile when a path cannot be resolved.
      landReport.report(Reportable.WARNING, "ファイル"
          + saveCsvFile.getAbsolutePath() + "の保存で何らかの問題が発生しました");
    }
  }

  //----------------------------------------------------------------------
  // 05:すべての行を変換
  //----------------------------------------------------------------------
  /**
   * すべての行を変換
   * <pre>
   * 各行を変換してストリームに出力し、出力した行数を返します。
   * </pre>
   * 
   */
  private int convertLines(File openCsvFile, PrintStream outStream,
      CheckInfo specObj) {

    //引数値を取得
    String fmtSeparator = ",";
    // Any choice other than comma writes a single space between fields.
    if (!csvCsvToCsv1Dialog.isSeparatorCamma()) fmtSeparator = " ";

    // Used as a zero-based index into the split fields, so 2 selects the third field.
    int targetColumn = csvCsvToCsv1Dialog.getColumnIndex(); //標高値の列
    double shift = csvCsvToCsv1Dialog.getShiftValue(); //小数値
    boolean isHeader = csvCsvToCsv1Dialog.hasCommentRow(); //コメント行

    //バイトカウント値初期
    measureCountAll = openCsvFile.length(); //バイト数
    // Reset for every file, so in batch mode progress restarts with each file.
    measureCountCurrent = 0;

    int count = 0; //カウント数

    try {
      FileReader reader = new FileReader(openCsvFile);
      BufferedReader bufReader = new BufferedReader(reader);
      String lineStr;

      //一行目のヘッダを区別
      int lineCount = 0;
      // Progress is an estimate that counts characters rather than bytes and assumes CRLF line
      // endings; for example the line "1,2,3" adds 7.
      while ((lineStr = bufReader.readLine()) != null) {

        //バイト数を加算（改行コードCR + LFは2バイトとして数える）
        measureCountCurrent += (lineStr.length() + 2);

        //行を変換
        String str =
            convertLine(lineStr, fmtSeparator, targetColumn, shift,
                (lineCount == 0 && isHeader));

        //文字列をストリームに出力
        outStream.println(str);
        // Every written line is counted, including the header and lines left unchanged, so the
        // reported point count is really a line count.
        count++;

        //中止ならここでループを抜ける
        if (measureCanceled) break;

        // Only distinguishes the first line, so that it can be treated as a header when the dialog
        // says the file has a comment row.
        lineCount++;
      }
      //ファイルストリームを閉じる
      bufReader.close();
    }
    //ファイルがない場合
    catch (FileNotFoundException openError) {}
    //入出力関係の実行時エラー
    catch (IOException readWriteError) {}

    // After a read error the loop ends silently, and the count covers only the lines written so
    // far; convertFile keeps that partial output when the count is above zero.
    return count;
  }

  //----------------------------------------------------------------------
  // 06:パラメータから記述文字列を作成（文字列置換処理）
  //----------------------------------------------------------------------
  /**
   * パラメータから記述文字列を作成（文字列置換処理）
   * <pre>
   * 指定列の数値にシフト値を加えて置き換え、指定の区切り文字で連結します。
   * ヘッダ行では文字列置換をしません。
   * </pre>
   * 
   * @param lineStr 元の点文字列
   * @param fmtSeparator ","と" "のどちらか
   * @param targetColumn 標高値列を示すキー。
   * @param shift シフト値
   * @param isHeaderline ヘッダ行か（文字列置換をしない)
   * @return 文字列を返します。
   */
  private String convertLine(String lineStr, String fmtSeparator,
      int targetColumn, double shift, boolean isHeaderline) {

    // The split always uses the delimiter set ", " whatever output separator is chosen, so a comma
    // file can be rewritten with spaces and the other way round.
    String[] dataArray = StringUtil.parseAnyToString(lineStr, ", ");
    // A line with no parse result becomes an empty output line, which still counts as written.
    if (dataArray == null) return "";

    // Header lines skip the replacement but are still re-joined with the output separator.
    if (!isHeaderline) {
      //ヘッダ行の場合は全部そのままにします。
      //以下標準処理
      if (dataArray.length > targetColumn) {
        // Lines with too few fields, and target cells that are empty or not numeric, pass through
        // unchanged.
        String targetStr = dataArray[targetColumn];

        if (targetStr != null && targetStr.length() > 0
            && StringUtil.isNumber(targetStr)) {
          // For example, with a cell of 12.5 and a shift of 0.25 the value becomes 12.75, which is
          // then formatted with DECIMAL_PLACE decimals.
          double v = StringUtil.parseDouble(targetStr);
          v += shift;
          //小数位数を指定
          String newElevation = Fmt.fmt(v, DECIMAL_PLACE);

          dataArray[targetColumn] = newElevation; //置換
        }
      }
    }

    //nullの要素は空文字にする
    for (int i = 0; i < dataArray.length; i++) {
      // Without this step a null element would be joined as the text "null".
      if (dataArray[i] == null) {
        dataArray[i] = "";
      }
    }

    //分離文字列を代入
    String str = "" + dataArray[0];
    // The fields are re-joined in their original order, so only the target cell and the separators
    // differ from the input line.
    for (int i = 1; i < dataArray.length; i++) {
      str += (fmtSeparator + dataArray[i]);
    }
    return str;
  }

}
