/*
 * Reads CSV rows that each hold a span name and three points (start, middle and end, each as
 * north-south, east-west and elevation), fits a catenary through each triple with Catenary3dUtil,
 * and writes the results to optional CSV, DXF and one-point-per-line TXT files. processDialog or
 * processDialogForBatch must first prepare the shared dialog, because every later step reads its
 * settings from it. process00 then runs process01, process02 (reports the settings) and process03
 * (chooses single-file or folder mode and resolves output paths). process04 runs once per input
 * file: parse, fit, save each format, and register input points and fitted curves with the two
 * CheckInfo collections. The hasLicense flag decides whether a warning is reported and is handed
 * to the DXF writer.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.geometry.Catenary3d;
import ixdefen.geometry.Catenary3dUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * CSV3点のxyzから懸垂曲線
 * 
 */
public class CSVCatenaryToVariousFormats0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * Passed to the superclass and used as the title of the license confirmation and of the input
   * dialog.
   */
  private static final String MENU_NAME = "CSV(3点のXYZ)から懸垂曲線";

  /**
   * Number of decimals for every coordinate and catenary parameter written to the CSV and TXT
   * outputs.
   */
  private static final int DECIMAL_PLACE_3 = 3;

  // 処理の対象データ
  private class DataSet {
    /**
     * Taken from column 0 of the CSV row, so it is never null or empty: processOpenCsv skips rows
     * without a name. It also serves as the DXF layer name unless a fixed layer name is enabled.
     */
    private String spanName;

    // 3点のxyzの配列
    private Point3d[] point3dSpan;

    /**
     * Stays null when Catenary3dUtil.createCatenary00 returns null. Every reader (CSV, DXF and TXT
     * output, and check info) tests for null and then omits or skips the curve for this span.
     */
    private Catenary3d catenary3d = null;

    /**
     * Keeps the given array itself rather than a copy; the points are in start, middle, end order.
     */
    DataSet(String spanName, Point3d[] point3dSpan) {
      this.spanName = spanName;
      this.point3dSpan = point3dSpan;
    }

    void setCatenary3d(Catenary3d catenary3d) {
      this.catenary3d = catenary3d;
    }

    String getSpanName() {
      return spanName;
    }
    
    /**
     * Builds a new polyline through the three stored points in start, middle, end order. It is
     * used as the optional 3-point DXF polyline and as the check geometry for the input points.
     */
    Polyline3d getPolyline3d() {
      Polyline3d pl3 = new Polyline3d(3);
      for (int i = 0; i < point3dSpan.length; i++) {
        pl3.add(point3dSpan[i].x, point3dSpan[i].y, point3dSpan[i].z);
      }
      return pl3;
    }

    /**
     * Returns the internal array itself, so a caller that changes an element changes this DataSet.
     */
    Point3d[] getPoint3d() {
      return this.point3dSpan;
    }

    /**
     * Returns a copy of one point, or logs and returns null for an index outside 0 to length-1.
     * processCheckInfo asks for index 1, the middle point.
     */
    Point3d getPoint3d(int index) {
      if (index < 0 || index >= this.point3dSpan.length) {
        ErrorLog.println("CSVCatenaryToVariousFormats0Action::DataSet::getPoint3d index=" + index);
        return null;
      }
      return new Point3d(this.point3dSpan[index].x, this.point3dSpan[index].y,
          this.point3dSpan[index].z);
    }
  }

  /**
   * Created on first use and reused afterwards. All processing steps reread their settings from
   * it, so a dialog method must run before process00.
   */
  private CSVCatenaryToVariousFormats0Dialog csvCatenaryToVariousFormats0Dialog;

  /**
   * コンストラクタ
   */
  public CSVCatenaryToVariousFormats0Action(boolean hasBatchMethod0, AppMediator appMediator0) {
    super(MENU_NAME, hasBatchMethod0, appMediator0);
  }

  /**
   * Only ever sets hasLicense to true and never clears it, so a license found once stays in effect
   * for later runs of this action.
   */
  private void processCheckLicense() {
    if (OptOpt.optionAerotech()) {
      this.hasLicense = true; // 他社用オプションの場合は常にライセンスOKとする
    }
    if (AppOpt.isLicenseOK()) {
      this.hasLicense = true; // ライセンスが設定されている
    }
  }

  // /////////////////////////////////////////////////////////////////
  // オーバーライドメソッド
  // /////////////////////////////////////////////////////////////////

  /**
   * メニューが選択されたら最初に実行される。
   */
  @Override
  public boolean processDialog() {
    // ライセンスチェック
    processCheckLicense();
    // Without a license the user may still continue after agreeing that some information will be
    // altered. Declining ends the action before the input dialog is shown.
    if (!hasLicense) {
      if (appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部の情報を改変します") == false) {
        return false;
      }
    }
    String iniDir = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The first call builds, packs and centers the dialog. Later calls only re-initialize it, so
    // its size and position are kept.
    if (this.csvCatenaryToVariousFormats0Dialog == null) {
      this.csvCatenaryToVariousFormats0Dialog = new CSVCatenaryToVariousFormats0Dialog(MENU_NAME,
          iniDir, null, appMediator);
      this.csvCatenaryToVariousFormats0Dialog.initialize();
      this.csvCatenaryToVariousFormats0Dialog.pack(); // 以後、寸法が変化する要素が追加できなくなる
      this.csvCatenaryToVariousFormats0Dialog.setLocationToCenter(landFrame);
    } else {
      this.csvCatenaryToVariousFormats0Dialog.initialize();
    }

    // 入力ダイアログ表示
    this.csvCatenaryToVariousFormats0Dialog.setVisible(true); // モーダルダイアログ

    // Read after the modal dialog has closed; a cancel ends the action without any processing.
    if (this.csvCatenaryToVariousFormats0Dialog.isOK() == false) {
      return false; // キャンセルされた場合
    }
    return true;
  }

  /**
   * IniFileアイテムを設定してからダイアログを処理する。 個々の処理では、このメソッドを使用する。 ここではbatchメソッド実行前と最初に実行される。
   * ＜このクラスでオーバーライドする＞
   * 
   * @param inputFile
   *          入力ファイル
   * @param landReport0
   *          出力レポート
   */
  public void processDialogForBatch(File inputFile, Reportable landReport0) {
    // ライセンスチェック
    processCheckLicense();
    String iniDir = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // Unlike processDialog, this never shows the dialog or asks the user about the license. The
    // input file is passed at creation, or through updateIni when the dialog already exists.
    if (this.csvCatenaryToVariousFormats0Dialog == null) {
      this.csvCatenaryToVariousFormats0Dialog = new CSVCatenaryToVariousFormats0Dialog(MENU_NAME,
          iniDir, inputFile, appMediator);
      this.csvCatenaryToVariousFormats0Dialog.initialize();
      this.csvCatenaryToVariousFormats0Dialog.pack(); // 以後、寸法が変化する要素が追加できなくなる
      this.csvCatenaryToVariousFormats0Dialog.setLocationToCenter(landFrame);
    } else {
      this.csvCatenaryToVariousFormats0Dialog.updateIni(true, inputFile);
      this.csvCatenaryToVariousFormats0Dialog.initialize();
    }
  }

  /**
   * ダイアログ処理後に表示するもので、ここから処理を始める。 ＜このクラスでオーバーライドする＞
   */
  @Override
  public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rectLimit) {
    // 処理の呼び出し
    process01(checkInfo0, checkInfo2, rectLimit);

    // Always returns true; problems are reported to landReport and do not change the result.
    return true;
  }

  public void process01(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rectLimit) {
    // An unlicensed run still proceeds; this only adds a warning to the report.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }

    process02(checkInfo0, checkInfo2, rectLimit);
  }

  /**
   * Only writes the current settings to the report. The save methods reread these values from the
   * dialog later rather than receiving them from here.
   */
  public void process02(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rectLimit) {
    // ＜サンプリングの共通設定＞
    double samplingPitch = this.csvCatenaryToVariousFormats0Dialog.getSamplingPitch();
    this.landReport.report(Reportable.REPORT, "サンプリング点の間隔（おおよその値）（メートル） = "
        + samplingPitch);

    // ＜保存するDXFの設定＞
    int saveDxfColorNumber = this.csvCatenaryToVariousFormats0Dialog
        .getSaveDxfColorNumber(this.landReport);
    this.landReport.report(Reportable.REPORT, "保存するDXFの色番号 = " + saveDxfColorNumber);
    // "３点ポリラインを出力"
    boolean saveDxfAddThreePointPolyline = this.csvCatenaryToVariousFormats0Dialog
        .isSaveDxfAddThreePointPolyline();
    this.landReport.report(Reportable.REPORT, "３点のポリラインを出力 = "
        + saveDxfAddThreePointPolyline);
    // "懸垂曲線のレイヤ名"
    boolean saveDxfLayerName = this.csvCatenaryToVariousFormats0Dialog.isSaveDxfLayerName();
    this.landReport.report(Reportable.REPORT, "懸垂曲線のレイヤ名 = " + saveDxfLayerName);
    // The fixed layer name is reported only when that option is enabled, matching processSaveDxf,
    // which uses it only in that case.
    if (saveDxfLayerName == true) {
      String saveDxfLayerName0 = this.csvCatenaryToVariousFormats0Dialog.getSaveDxfLayerName();
      this.landReport.report(Reportable.REPORT, "懸垂曲線のレイヤ名 = " + saveDxfLayerName0);
    }

    // ＜保存するCSVの設定＞
    // XYZYXZの選択
    boolean isVertexOrder_XYZ = this.csvCatenaryToVariousFormats0Dialog.isVertexOrder_XYZ();
    boolean isVertexOrder_YXZ = this.csvCatenaryToVariousFormats0Dialog.isVertexOrder_YXZ();
    this.landReport.report(Reportable.REPORT, "頂点座標の順序 数学X(東西),数学Y(南北),標高 = "
        + isVertexOrder_XYZ);
    this.landReport.report(Reportable.REPORT, "頂点座標の順序 測量X(南北),測量Y(東西),標高 = "
        + isVertexOrder_YXZ);

    process03(checkInfo0, checkInfo2, rectLimit);
  }

  /**
   * isFileOrFolderFile picks the mode. False treats the dialog path as a folder and processes each
   * of its files that has the chosen extension. True processes a single file and takes the output
   * settings as file names. In folder mode, a missing input folder or an invalid output folder
   * stops the run with a warning before any file is processed.
   */
  public void process03(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rectLimit) {
    // ＜入力＞
    if (!this.csvCatenaryToVariousFormats0Dialog.isFileOrFolderFile()) {
      String inputFolder = this.csvCatenaryToVariousFormats0Dialog.getOpenAny();
      if (inputFolder == null || inputFolder.length() == 0) {
        this.landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
        return;
      }
      File input0 = new File(inputFolder);
      // フォルダが存在するか？
      if (!input0.exists()) {
        this.landReport.report(Reportable.WARNING, input0 + " フォルダがありません");
        return;
      }
      if (!input0.isDirectory()) {
        this.landReport.report(Reportable.WARNING, input0 + " フォルダではありません");
        return;
      }
      File[] inputFileAll = input0.listFiles();
      if (inputFileAll == null || inputFileAll.length == 0) {
        this.landReport.report(Reportable.WARNING, input0 + " フォルダにファイルがありません");
        return;
      }
      this.landReport.report(Reportable.REPORT, "入力フォルダ " + input0.getAbsolutePath());

      // 拡張子を取得(csv,txt)
      String extension = "csv";
      if (this.csvCatenaryToVariousFormats0Dialog.isExtensionCsv() == true) {
        extension = "csv"; // CSV形式
      }
      if (this.csvCatenaryToVariousFormats0Dialog.isExtensionTxt() == true) {
        extension = "txt"; // TXT形式
      }
      ArrayList list0 = new ArrayList(inputFileAll.length);
      for (int i = 0; i < inputFileAll.length; i++) {
        // Only plain name-extension matching is applied here; the files are not inspected further.
        if (StringUtil.isSameExtension(inputFileAll[i].getName(), extension)) {
          list0.add(inputFileAll[i]);
        }
      }
      if (list0.isEmpty()) {
        this.landReport.report(Reportable.WARNING, input0.getName() + " フォルダには拡張子" + extension
            + "のファイルがありません");
        return;
      }
      // Converts the raw list to File[] by copying the elements one by one, which works because
      // list0 holds only File objects.
      Object[] obj0 = list0.toArray();
      File[] inputFile = new File[obj0.length];
      System.arraycopy(obj0, 0, inputFile, 0, obj0.length);

      // ＜出力＞
      // CSVフォルダの存在確認
      File outputCsvFolder = null;
      // Each output folder is optional. An empty or null setting leaves the folder null, the
      // matching output file is then null, and that save method returns at once.
      String outputCsvFolder0 = this.csvCatenaryToVariousFormats0Dialog.getSaveCsv();
      if (outputCsvFolder0 != null && outputCsvFolder0.length() > 0) {
        outputCsvFolder = new File(outputCsvFolder0);
        if (!outputCsvFolder.exists()) {
          this.landReport.report(Reportable.WARNING, outputCsvFolder0 + " フォルダがありません");
          return;
        }
        if (!outputCsvFolder.isDirectory()) {
          this.landReport.report(Reportable.WARNING, outputCsvFolder0 + " フォルダではありません");
          return;
        }
        this.landReport.report(Reportable.REPORT, "CSVファイル出力フォルダ "
            + outputCsvFolder.getAbsolutePath());
      }

      // DXFフォルダの存在確認
      File outputDxfFolder = null;
      String outputDxfFolder0 = this.csvCatenaryToVariousFormats0Dialog.getSaveDxf();
      if (outputDxfFolder0 != null && outputDxfFolder0.length() > 0) {
        outputDxfFolder = new File(outputDxfFolder0);
        if (!outputDxfFolder.exists()) {
          this.landReport.report(Reportable.WARNING, outputDxfFolder0 + " フォルダがありません");
          return;
        }
        if (!outputDxfFolder.isDirectory()) {
          this.landReport.report(Reportable.WARNING, outputDxfFolder0 + " フォルダではありません");
          return;
        }
        this.landReport.report(Reportable.REPORT, "DXFファイル出力フォルダ "
            + outputDxfFolder.getAbsolutePath());
      }

      // TXTフォルダの存在確認
      File outputTxtFolder = null;
      String outputTxtFolder0 = this.csvCatenaryToVariousFormats0Dialog.getSaveTxtVertex();
      if (outputTxtFolder0 != null && outputTxtFolder0.length() > 0) {
        outputTxtFolder = new File(outputTxtFolder0);
        if (!outputTxtFolder.exists()) {
          this.landReport.report(Reportable.WARNING, outputTxtFolder0 + " フォルダがありません");
          return;
        }
        if (!outputTxtFolder.isDirectory()) {
          this.landReport.report(Reportable.WARNING, outputTxtFolder0 + " フォルダではありません");
          return;
        }
        this.landReport.report(Reportable.REPORT, "TXTファイル出力フォルダ "
            + outputTxtFolder.getAbsolutePath());
      }

      // "頂点座標の順序 数学X(東西),数学Y(南北),標高"が選択されているか？
      boolean isVertexOrder_XYZ = this.csvCatenaryToVariousFormats0Dialog.isVertexOrder_XYZ();
      // "頂点座標の順序 測量X(南北),測量Y(東西),標高"が選択されているか？
      this.csvCatenaryToVariousFormats0Dialog.isVertexOrder_YXZ();

      // ////////////// loop 0
      this.measureCountAll = inputFile.length;
      // The progress fields are set before each file, so while the second of five files a.csv is
      // processed the display reads "2 / 5 a.csv".
      for (int i = 0; i < inputFile.length; i++) {
        this.measureCountCurrent = i; // 進捗状況
        this.measureString0 = (i + 1) + " / " + inputFile.length + " " + inputFile[i].getName();
        String messageString = (i + 1) + " / " + inputFile.length + " " + inputFile[i].getName()
            + " ";

        // ＜出力＞
        String outputNameBody = StringUtil.getBodyName(inputFile[i].getName());
        // Output names reuse the body name B from StringUtil.getBodyName: B.csv, B.dxf and, for
        // TXT, B_ENZ.txt when the XYZ order is chosen, otherwise B_XYZ.txt.
        File outputCsvFile = null;
        if (outputCsvFolder != null) {
          outputCsvFile = new File(outputCsvFolder, outputNameBody + ".csv");
        }
        File outputDxfFile = null;
        if (outputDxfFolder != null) {
          outputDxfFile = new File(outputDxfFolder, outputNameBody + ".dxf");
        }
        File outputTxtFile = null;
        if (outputTxtFolder != null) {
          String fileName0 = outputNameBody + "_";
          String fileName1;
          if (isVertexOrder_XYZ) {
            fileName1 = fileName0 + "ENZ";
          } else {
            fileName1 = fileName0 + "XYZ";
          }
          String fileName2 = fileName1 + ".txt";
          outputTxtFile = new File(outputTxtFolder, fileName2);
        }

        // process04 receives null for each output that has no folder.
        process04(messageString, inputFile[i], outputCsvFile, outputDxfFile, outputTxtFile,
            checkInfo0, checkInfo2, rectLimit);

        // ガベージコレクションを実行する
        System.gc();

        // Cancellation is checked only between files, so a file that has started is always
        // finished first.
        if (this.measureCanceled == true) {
          return;
        }

        // Scrolls the report to its last row after each file so the newest messages stay visible.
        this.appMediator.showReportLastRow();
      }

    } else {

      // 指定ファイルを処理
      String inputFileName = this.csvCatenaryToVariousFormats0Dialog.getOpenAny();
      // Single-file mode: only the existence of the input is checked, and the output paths are
      // used as given, with no folder check.
      if (inputFileName == null || inputFileName.length() == 0) {
        this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
        return;
      }
      File inputFile = new File(inputFileName);
      if (!inputFile.exists()) {
        this.landReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "がありません");
        return;
      }

      // CSV
      File outputCsv = null;
      String outputCsvFile = this.csvCatenaryToVariousFormats0Dialog.getSaveCsv();
      // A missing extension is appended, for example "out" becomes "out.csv"; the same rule is
      // applied to the DXF and TXT paths below.
      if (outputCsvFile != null && outputCsvFile.length() > 0) {
        if (!StringUtil.isSameExtension(outputCsvFile, "csv")) {
          outputCsvFile += ".csv"; // 拡張子が.csvで無い場合は、付ける
        }
        outputCsv = new File(outputCsvFile);
      }
      // DXF
      File outputDxf = null;
      String outputDxfFile = this.csvCatenaryToVariousFormats0Dialog.getSaveDxf();
      if (outputDxfFile != null && outputDxfFile.length() > 0) {
        if (!StringUtil.isSameExtension(outputDxfFile, "dxf")) {
          outputDxfFile += ".dxf"; // 拡張子が.dxfで無い場合は、付ける
        }
        outputDxf = new File(outputDxfFile);
      }
      // TXT
      File outputTxt = null;
      String outputTxtFile = this.csvCatenaryToVariousFormats0Dialog.getSaveTxtVertex();
      if (outputTxtFile != null && outputTxtFile.length() > 0) {
        if (!StringUtil.isSameExtension(outputTxtFile, "txt")) {
          outputTxtFile += ".txt"; // 拡張子が.txtで無い場合は、付ける
        }
        outputTxt = new File(outputTxtFile);
      }

      // 処理メソッドを呼び出す
      String messageString = inputFile.getName() + " ";

      // The message prefix here is just the file name, without the "i / n" counter used in folder
      // mode.
      process04(messageString, inputFile, outputCsv, outputDxf, outputTxt, checkInfo0, checkInfo2,
          rectLimit);

    }
  }

  /**
   * Order matters: fitting fills each DataSet's catenary3d before the three save steps and the
   * check-info step read it. A null result from parsing (missing file, unreadable CSV or no valid
   * rows) skips every output for this input. checkInfo0 is also passed on to the catenary fitting.
   */
  private void process04(String messageString, File inputCsvFile, File outputCsvFile,
      File outputDxfFile, File outputTxtFile, CheckInfo checkInfo0, CheckInfo checkInfo2,
      Rect3d rectLimit) {

    // 入力CSVファイルを開く
    DataSet[] dataSet = processOpenCsv(inputCsvFile, checkInfo0);
    if (dataSet == null) {
      return;
    }

    // 3点のxyzのからサンプリングし、頂点配列を取得
    for (int i = 0; i < dataSet.length; i++) {
      processCatenary0(dataSet[i], checkInfo0);
    }

    // 頂点配列をCSVファイルに出力
    processSaveCsv(dataSet, outputCsvFile);

    // 頂点配列をDXFファイルに出力
    processSaveDxf(dataSet, outputDxfFile);

    // 頂点配列を1点1行のTXTファイルに出力
    processSaveTxtVertex(dataSet, outputTxtFile);

    // 範囲チェック（入力したxyz）
    processCheckInfo(inputCsvFile, dataSet, checkInfo0, checkInfo2);
  }

  // ///////////////////////////////////////////////////////////
  // 以下、privateメソッド
  // ///////////////////////////////////////////////////////////
  private DataSet[] processOpenCsv(File inputCsvFile, CheckInfo checkInfoPL) {
    // Returns null on every failure, so the caller needs only one test.
    if (inputCsvFile == null) {
      return null;
    }
    if (inputCsvFile.exists() == false) {
      this.landReport.report(Reportable.WARNING, inputCsvFile.getAbsolutePath() + "がありません");
      return null;
    }

    // CSV入力
    CSVData csvData = CSVData.readCsvFile(inputCsvFile, this.landReport);
    if (csvData == null) {
      return null;
    }

    // ヘッダー行のレコード番号　1始まり
    int headerRow = this.csvCatenaryToVariousFormats0Dialog.getHeaderRow();

    // The loop starts at index headerRow, so rows before it are never read as data; with headerRow
    // 0 every row is read.
    int csvDataRowCount = csvData.getRowCount();
    ArrayList list0 = new ArrayList(csvDataRowCount);

    // CSVファイルは、スパン名と3点のxyzのデータを含む。
    // ＜データ項目の順序＞
    // 0・・・スパン名（または名称。以下同じ。）
    // 1・・・始点の南北座標
    // 2・・・始点の東西座標
    // 3・・・始点の標高
    // 4・・・中点の南北座標
    // 5・・・中点の東西座標
    // 6・・・中点の標高
    // 7・・・終点の南北座標
    // 8・・・終点の東西座標
    // 9・・・終点の標高
    for (int i = headerRow; i < csvDataRowCount; i++) {
      // Rows that are null, have fewer than 10 columns or have an empty name are skipped without a
      // report; columns after index 9 are ignored.
      String[] stringArray0 = csvData.getString(i);
      if (stringArray0 == null) {
        continue;
      }

      // データ項目の数は10以上必要
      if (stringArray0.length < 10) {
        continue;
      }

      // スパン名（または名称。以下同じ。）
      if (stringArray0[0] == null || stringArray0[0].length() == 0) {
        continue;
      }

      // 南北座標と東西座標（世界座標系でのX座標とY座標は違うので修正）
      double ns1 = StringUtil.parseDouble(stringArray0[1]); // 始点の南北座標
      double ew1 = StringUtil.parseDouble(stringArray0[2]);
      double z1 = StringUtil.parseDouble(stringArray0[3]);
      double ns2 = StringUtil.parseDouble(stringArray0[4]); // 中点の南北座標
      double ew2 = StringUtil.parseDouble(stringArray0[5]);
      double z2 = StringUtil.parseDouble(stringArray0[6]);
      double ns3 = StringUtil.parseDouble(stringArray0[7]); // 終点の南北座標
      double ew3 = StringUtil.parseDouble(stringArray0[8]);
      double z3 = StringUtil.parseDouble(stringArray0[9]);

      // ３点のxyz
      Point3d[] point3dSpan = new Point3d[3];
      // Points are built as (east-west, north-south, elevation), so x is east and y is north. For
      // example, a row "A,100,200,50,..." gives a start point of (200, 100, 50).
      point3dSpan[0] = new Point3d(ew1, ns1, z1);
      point3dSpan[1] = new Point3d(ew2, ns2, z2);
      point3dSpan[2] = new Point3d(ew3, ns3, z3);

      // データを新規作成
      DataSet dataSet0 = new DataSet(stringArray0[0], point3dSpan);
      list0.add(dataSet0);
    }

    // No accepted rows is reported and turned into null, which process04 treats as nothing to do.
    if (list0.isEmpty()) {
      this.landReport.report(Reportable.WARNING, inputCsvFile.getAbsolutePath()
          + "には有効な行がありません");
      return null;
    }

    // ArrayListをターゲットのオブジェクト配列に変換する。
    Object[] obj0 = list0.toArray();
    DataSet[] dataSet = new DataSet[obj0.length];
    System.arraycopy(obj0, 0, dataSet, 0, obj0.length);
    
    Chk.wrt("CSVCsvToPolygonShp1Action::processOpenCsv dataSet.length = " + dataSet.length);

    // The file row count includes the header and skipped rows, while the data row count covers
    // only accepted rows, so the difference shows how many rows were dropped.
    this.landReport.report(Reportable.REPORT, inputCsvFile.getAbsolutePath()
        + " ファイルの行数=" + Fmt.insertComma(csvDataRowCount));
    this.landReport.report(Reportable.REPORT, inputCsvFile.getAbsolutePath()
        + " データの行数=" + Fmt.insertComma(dataSet.length));

    return dataSet;
  }

  // 入力した3点と懸垂曲線をチェック情報に追加する。
  private void processCheckInfo(File inputFile, DataSet[] dataSet, CheckInfo checkInfo0,
      CheckInfo checkInfo2) {
    // checkInfo0
    for (int i = 0; i < dataSet.length; i++) {
      Point3d pTmp = dataSet[i].getPoint3d(1);
      Polyline3d pl3 = dataSet[i].getPolyline3d();
      String spanName = dataSet[i].getSpanName();
      checkInfo0.addInfo(i + 1, inputFile.getName() + " " + spanName, pl3, pTmp, pl3);
    }

    // checkInfo2
    for (int i = 0; i < dataSet.length; i++) {
      // Spans without a curve are skipped but keep their index, so checkInfo2 numbers can have
      // gaps, for example 1 and 3 when the second fit failed.
      Catenary3d catenary3d = dataSet[i].catenary3d;
      if (catenary3d == null) {
        ErrorLog.println("CSVCatenaryToVariousFormats0Action::processCheckInfo catenary3d is null");
        continue; // 何もしない
      }
      Polyline3d pl3 = catenary3d.createPolyline3dApprox();
      if (pl3 == null) {
        ErrorLog.println("CSVCatenaryToVariousFormats0Action::processCheckInfo polyline3d is null");
        continue; // 何もしない
      }
      String spanName = dataSet[i].getSpanName();
      Point3d pTmp = pl3.createPoint3dLowest();
      checkInfo2.addInfo(i + 1, inputFile.getName() + " " + spanName, pl3, pTmp, pl3);
    }
  }

  /**
   * Passes start (index 0), then end (index 2), then middle (index 1) to createCatenary00, so the
   * argument order differs from the array order. The sampling pitch is reread from the dialog for
   * each span.
   */
  private void processCatenary0(DataSet dataSet, CheckInfo checkInfo2) {
    Point3d[] point3d0 = dataSet.getPoint3d();// 3点のxyz

    double samplingPitch = this.csvCatenaryToVariousFormats0Dialog.getSamplingPitch();
    // 懸垂曲線を作成する。
    Catenary3d catenary3d = Catenary3dUtil.createCatenary00(point3d0[0].x, point3d0[0].y,
        point3d0[0].z, point3d0[2].x, point3d0[2].y, point3d0[2].z, point3d0[1].x, point3d0[1].y,
        point3d0[1].z, samplingPitch, checkInfo2);
    if (catenary3d != null) {
      dataSet.setCatenary3d(catenary3d);
    } else {
      ErrorLog.println("CSVCatenaryToVariousFormats0Action::processCatenary0 catenary3d is null");
    }
  }

  /**
   * Writes a header and one line per span with the name and the start and end coordinates in x
   * (east), y (north), z order; the middle point is not written. When fitting failed, the
   * parameter column is left off, so that line has seven fields instead of the header's eight.
   */
  private void processSaveCsv(DataSet[] dataSet, File outputFile) {
    if (outputFile == null) {
      return; // ファイル指定が無いので何もしない
    }
    // The streams are opened in try-with-resources, which closes them even when writing stops
    // early.
    try (FileOutputStream fos = new FileOutputStream(outputFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        PrintStream ps = new PrintStream(bos);) {
      // 以後の出力はps.printlnなど

      // ヘッダー
      ps.println("名称,始点(数学X),始点(数学Y),始点(標高),終点(数学X),終点(数学Y),終点(標高),カテナリ―係数");
      int cnt0 = 0;
      for (int i = 0; i < dataSet.length; i++) {
        Point3d[] tmpPntAry = dataSet[i].getPoint3d();
        String csvString0 = "" + dataSet[i].getSpanName();
        csvString0 = csvString0 + ",";
        csvString0 = csvString0 + Fmt.fmt(tmpPntAry[0].x, DECIMAL_PLACE_3);
        csvString0 = csvString0 + ",";
        csvString0 = csvString0 + Fmt.fmt(tmpPntAry[0].y, DECIMAL_PLACE_3);
        csvString0 = csvString0 + ",";
        csvString0 = csvString0 + Fmt.fmt(tmpPntAry[0].z, DECIMAL_PLACE_3);
        csvString0 = csvString0 + ",";
        csvString0 = csvString0 + Fmt.fmt(tmpPntAry[2].x, DECIMAL_PLACE_3);
        csvString0 = csvString0 + ",";
        csvString0 = csvString0 + Fmt.fmt(tmpPntAry[2].y, DECIMAL_PLACE_3);
        csvString0 = csvString0 + ",";
        csvString0 = csvString0 + Fmt.fmt(tmpPntAry[2].z, DECIMAL_PLACE_3);

        if (dataSet[i].catenary3d != null) {
          double paramA = dataSet[i].catenary3d.getParameterA();
          csvString0 = csvString0 + ",";
          csvString0 = csvString0 + Fmt.fmt(paramA, DECIMAL_PLACE_3);
        }
        ps.println(csvString0);
        cnt0++;
      }
      // Closed before reportSave so the file is complete when it is reported; try-with-resources
      // then closes the already closed streams again.
      ps.close();
      this.landReport.reportSave(outputFile, "データ数=" + Fmt.insertComma(cnt0));
    } catch (FileNotFoundException ex) {
      // 例外が発生した時の処理
      this.landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "を保存のため開くことができません");
    } catch (IOException ex1) {
      this.landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "保存でエラーが発生しました");
    }
  }

  /**
   * Each span goes on a layer named after it, unless a fixed layer name is enabled, in which case
   * every polyline goes on that one layer. An empty name falls back to layer "0".
   */
  private void processSaveDxf(DataSet[] dataSet, File outputFile) {
    if (outputFile == null) {
      return; // ファイル指定が無いので何もしない
    }

    int colorNumber = this.csvCatenaryToVariousFormats0Dialog.getSaveDxfColorNumber(this.landReport);
    // "３点ポリラインを出力"
    boolean isCheckedSaveDxfAddThreePointPolyline = this.csvCatenaryToVariousFormats0Dialog
        .isSaveDxfAddThreePointPolyline();
    // "懸垂曲線のレイヤ名"
    boolean isSaveDxfLayerName = this.csvCatenaryToVariousFormats0Dialog.isSaveDxfLayerName();
    String layerName = null;
    if (isSaveDxfLayerName == true) {
      layerName = this.csvCatenaryToVariousFormats0Dialog.getSaveDxfLayerName();
    }

    DXFData dxfData = new DXFData(null, outputFile.getName(), outputFile.getAbsolutePath());

    // Counts the curve and, when enabled, the 3-point polyline, so a single span adds 0, 1 or 2.
    int polylineCnt = 0; // ポリラインの総数。レイヤは省略して考える。
    for (int i = 0; i < dataSet.length; i++) {
      String fileBodyName0 = dataSet[i].getSpanName();
      if (isSaveDxfLayerName == true) {
        fileBodyName0 = layerName;
      }
      if (fileBodyName0 == null || fileBodyName0.length() == 0) {
        fileBodyName0 = "0";
      }
      // Names pass through DXFLayerUtil.replaceToUnderScore before the layer lookup, and a layer
      // is added only once, so spans that share a cleaned name share one layer and one color.
      String fileBodyName = DXFLayerUtil.replaceToUnderScore(fileBodyName0);
      if (!dxfData.hasDxfLayer(fileBodyName)) {
        dxfData.addLayer(fileBodyName, colorNumber, 0); // ACI番号, ダッシュパターン
      }

      Catenary3d catenary3d = dataSet[i].catenary3d;
      if (catenary3d != null) {
        Polyline3d pl3 = catenary3d.createPolyline3dApprox();
        if (pl3 != null) {
          dxfData.addPolygon(pl3, fileBodyName);
          polylineCnt++;
        }
      }
      if (isCheckedSaveDxfAddThreePointPolyline == true) {
        // "３点ポリラインを出力"
        Polyline3d pl3 = dataSet[i].getPolyline3d();
        if (pl3 != null) {
          dxfData.addPolygon(pl3, fileBodyName);
          polylineCnt++;
        }
      }
    }
    // When no polyline was added, no DXF is written and any existing file at that path is left
    // untouched.
    if (polylineCnt > 0) {
      dxfData.updateDataRect(); // 標準のデータ範囲を更新
      ArrayList[][] outputBlockAttributeAll = null;
      // ライセンスが無い場合は情報を改変して出力する
      boolean isUnlicensed = !this.hasLicense;
      LandReport landReport = this.appMediator.getLandReport();
      boolean tf = dxfData.writeToFile(outputFile.getAbsolutePath(), outputBlockAttributeAll,
          isUnlicensed, landReport);
      // The save is reported only when writeToFile returns true.
      if (tf) {
        landReport.reportSave(outputFile, "ポリラインの数=" + Fmt.insertComma(polylineCnt));
      }
    }
  }

  /**
   * Collects the sampled points of every fitted span into one list, passes them through
   * Point3dUtil.removeSamePoint, and writes the result one point per line; the count in the report
   * is the count after that step.
   */
  private void processSaveTxtVertex(DataSet[] dataSet, File outputFile) {
    if (outputFile == null) {
      return; // ファイル指定が無いので何もしない
    }

    // "頂点座標の順序 数学X(東西),数学Y(南北),標高"が選択されているか？
    boolean isVertexOrder_XYZ = this.csvCatenaryToVariousFormats0Dialog.isVertexOrder_XYZ();
    // "頂点座標の順序 測量X(南北),測量Y(東西),標高"が選択されているか？
    this.csvCatenaryToVariousFormats0Dialog.isVertexOrder_YXZ();

    // The capacity is only a starting size; the list grows beyond it when more points arrive.
    ArrayList point3dListTmp = new ArrayList(1000000);
    for (int i = 0; i < dataSet.length; i++) {
      Catenary3d catenary3d = dataSet[i].catenary3d;
      if (catenary3d != null) {
        Polyline3d pl3 = catenary3d.createPolyline3dApprox();
        if (pl3 != null) {
          int pointCnt = pl3.size();
          double[] x = pl3.getX();
          double[] y = pl3.getY();
          double[] z = pl3.getZ();
          for (int j = 0; j < pointCnt; j++) {
            Point3d pTmp = new Point3d(x[j], y[j], z[j]);
            point3dListTmp.add(pTmp);
          }
        }
      }
    }

    // With no sampled points, no file is created, so an existing file at that path is left
    // untouched.
    if (point3dListTmp.isEmpty()) {
      return; // 出力する点が無いので何もしない
    }

    // ArrayList → Point3d[]
    Point3d[] point3d0 = Point3dUtil.systemArraycopy(point3dListTmp);

    // 重複除去
    Point3d[] point3d1 = Point3dUtil.removeSamePoint(point3d0);

    Chk.wrt("CSVCatenaryToVariousFormats0Action::processSaveTxtVertex point3d0.length = " + Fmt.insertComma(point3d0.length));
    Chk.wrt("CSVCatenaryToVariousFormats0Action::processSaveTxtVertex point3d1.length = " + Fmt.insertComma(point3d1.length));

    // 1点1行のTXTファイルに出力
    try {
      FileOutputStream fos = new FileOutputStream(outputFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos);
      for (int j = 0; j < point3d1.length; j++) {
        double dVal_X = point3d1[j].x;
        double dVal_Y = point3d1[j].y;
        double dVal_Z = point3d1[j].z;
        String txtLineString = "";

        // For a point (200, 100, 50), XYZ order writes 200, 100, 50 and the other order writes
        // 100, 200, 50, each value formatted by Fmt.fmt with three decimals; elevation always
        // comes last.
        if (isVertexOrder_XYZ) {
          txtLineString = txtLineString + Fmt.fmt(dVal_X, DECIMAL_PLACE_3); // 数学X(東西)
          txtLineString = txtLineString + ",";
          txtLineString = txtLineString + Fmt.fmt(dVal_Y, DECIMAL_PLACE_3); // 数学Y(南北)
        } else {
          txtLineString = txtLineString + Fmt.fmt(dVal_Y, DECIMAL_PLACE_3); // 測量X(南北)
          txtLineString = txtLineString + ",";
          txtLineString = txtLineString + Fmt.fmt(dVal_X, DECIMAL_PLACE_3); // 測量Y(東西)
        }
        txtLineString = txtLineString + ",";
        txtLineString = txtLineString + Fmt.fmt(dVal_Z, DECIMAL_PLACE_3); // 標高
        ps.println(txtLineString);
      }
      // Closing the PrintStream flushes the buffered output before the save is reported.
      ps.close();
      this.landReport.reportSave(outputFile, "点数=" + Fmt.insertComma(point3d1.length));
    } catch (FileNotFoundException ex) {
      this.landReport.report(Reportable.WARNING, "保存のため開くことができません "
          + outputFile.getAbsolutePath());
    } catch (IOException ex1) {
      this.landReport.report(Reportable.WARNING, "保存でエラーが発生しました "
          + outputFile.getAbsolutePath());
    }
  }
}
