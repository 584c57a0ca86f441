/*
 * Converts the shapefiles in a chosen folder into fundamental geospatial XML files, one output
 * file per matching feature. actionPerformed picks the thinning mode from the license options,
 * shows the dialog, checks both folders and collects the files whose names match a feature name;
 * spawn then runs process0 → process1 → process2 → process3 → process4 on a new thread. process3
 * maps each file to a feature index, reads it and opens the writer, and process4 reads the DBF
 * attributes of every record and writes curves, surfaces or points through one shared FGDWriter1.
 * The instance fields consecutive, sequentialID and rect2dWork, and the inherited measure fields
 * (progress text, counts, measureCanceled), carry state across these calls.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.fgd.FGDWriter1;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内の shp ファイルを基盤地図情報 XML ファイルに変換するアクション
 */
public class FGDFromShpAction extends MeasurableAction {

//==============================================================
// フィールド
//==============================================================
  /** メニュー名称 */
  private static final String MENU_NAME = "XMLファイルへ変換";

  private static final int RECTANGLE_PER_TILE = 2;

  // ID
  private static final String PRE_FGOID = "fgoid:";
  /**
   * Prefixes that process4 puts before the feature ID (PRE_FGOID) and before the three metadata
   * IDs (PRE_FMDID), only when the value is non-empty and does not already start with the prefix.
   */
  private static final String PRE_FMDID = "fmdid:";

  // 実装状況 (地物のインデックスごと)
  private static final boolean [] IMPLEMENTATION = new boolean [33];
  /**
   * Both tables are indexed by position in FGDSetup.getFeatureNameJ(), so that list may hold at
   * most 33 names before an index here would be out of range. process3 skips a feature whose
   * IMPLEMENTATION entry is false. A WRITE_PROXY entry is ANDed with the dialog's output-proxy
   * option to form the last argument of writeCurve and writeSurfaceExteriorInterior; writePoint
   * does not take it.
   */
  private static final boolean [] WRITE_PROXY    = new boolean [33];
  static {
    // Entries not set here keep Java's default false, so indices 0, 1, 3, 29 and 30 are reported
    // as unsupported by process3.
    IMPLEMENTATION [ 2] = true;
    IMPLEMENTATION [ 4] = true;
    IMPLEMENTATION [ 5] = true;
    IMPLEMENTATION [ 6] = true;
    IMPLEMENTATION [ 7] = true;
    IMPLEMENTATION [ 8] = true;
    IMPLEMENTATION [ 9] = true;
    IMPLEMENTATION [10] = true;
    IMPLEMENTATION [11] = true;
    IMPLEMENTATION [12] = true;
    IMPLEMENTATION [13] = true;
    IMPLEMENTATION [14] = true;
    IMPLEMENTATION [15] = true;
    IMPLEMENTATION [16] = true;
    IMPLEMENTATION [17] = true;
    IMPLEMENTATION [18] = true;
    IMPLEMENTATION [19] = true;
    IMPLEMENTATION [20] = true;
    IMPLEMENTATION [21] = true;
    IMPLEMENTATION [22] = true;
    IMPLEMENTATION [23] = true;
    IMPLEMENTATION [24] = true;
    IMPLEMENTATION [25] = true;
    IMPLEMENTATION [26] = true;
    IMPLEMENTATION [27] = true;
    IMPLEMENTATION [28] = true;
    IMPLEMENTATION [31] = true;
    IMPLEMENTATION [32] = true;

    WRITE_PROXY    [ 6] = true;
    WRITE_PROXY    [ 7] = true;
    WRITE_PROXY    [ 9] = true;
    WRITE_PROXY    [11] = true;
    WRITE_PROXY    [12] = true;
    WRITE_PROXY    [14] = true;
    WRITE_PROXY    [15] = true;
    WRITE_PROXY    [16] = true;
    WRITE_PROXY    [19] = true;
    WRITE_PROXY    [20] = true;
    WRITE_PROXY    [24] = true;
    WRITE_PROXY    [25] = true;
    WRITE_PROXY    [30] = true;
  }

  /**
   * Source of the frame, report panel, status bar and warning dialogs that every step uses.
   */
  private AppMediator appMediator;

  /** 基盤地図情報 shp ファイル → XML ダイアログ */
  private FGDFromShpDialog fgdFromShpDialog;

  /**
   * Key counter for entries added to ciToKey1. process1 resets it to 0, and getPolygonPolyline2d1
   * increments it before each addInfo, so the keys run 1, 2, 3 … across all files of one run.
   */
  private int consecutive; // 連番
  /**
   * Scratch rectangle handed to FGDConvertAction's third-mesh helpers for curves and surfaces,
   * reused on every call instead of allocating a new one.
   */
  private Rect2d rect2dWork = new Rect2d();
  /**
   * Next object number when the dialog's sequence-ID option is on. process2 reloads it from the
   * dialog at the start of each run, and getObjectNumber post-increments it once per processed
   * record, so numbering continues across all files of that run.
   */
  private int sequentialID = 1;

//--------------------------------------------------------------
// コンストラクタ
//--------------------------------------------------------------
  public FGDFromShpAction(AppMediator appMediator) {
    // The menu label is the name followed by "..." because a dialog opens before any work starts.
    super(MENU_NAME + "...");

    this.appMediator = appMediator;
  }

//==============================================================
// メソッド
//==============================================================
//--------------------------------------------------------------
// ActionListener
//--------------------------------------------------------------
  /**
   * メニューが選択された
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    super.measureInitialize();

//--------------------------------------------------------------
// 1. 実行の前にはオプション設定を確認する
//--------------------------------------------------------------
    // true の場合、一部のデータしか保存しない
    boolean thinned;

    // Chooses between full and thinned output. Key type 17 writes everything only when the license
    // is set. Key type 30 writes everything only when option (30, 4) is present. Either case
    // without its permission shows a warning and thins. Any other key type thins without a
    // warning. Thinned output skips every record whose index i satisfies i % 8 == 7, e.g. records
    // 7, 15, 23.
    switch (AppOpt.getOptKeyType()) {
    case 17:
      if (AppOpt.isLicenseOK()) {
        thinned = false;
        break;
      }
      appMediator.showWarningDialog(MENU_NAME,
        "ライセンスが設定されていないので"
        + "一部のデータしか保存しません");
      thinned = true;
      break;
    case 30:
      if (OptOpt.hasOption(30, 4)) {
        thinned = false;
        break;
      }
      appMediator.showWarningDialog(MENU_NAME,
        "基盤地図情報XML作成オプションが設定されていないので"
        + "、一部のデータしか保存しません");
      thinned = true;
      break;
    default:
      thinned = true;
      break;
    }

//--------------------------------------------------------------
// 2. ダイアログを表示する
//--------------------------------------------------------------
    LandFrame landFrame = appMediator.getLandFrame();

    // ダイアログを作成する
    if (fgdFromShpDialog == null) {
      // The dialog is built once and then reused. Only the first call packs, centres, fills the
      // combo boxes and loads the settings file. Later calls only run initialize, so the values
      // chosen last time stay in place.
      fgdFromShpDialog = new FGDFromShpDialog(MENU_NAME, appMediator);
      fgdFromShpDialog.initialize();
      fgdFromShpDialog.pack();
      fgdFromShpDialog.setLocationToCenter(landFrame);

      // コンボボックスを初期化する
      fgdFromShpDialog.initComboBox();

      // 設定ファイルを反映する
      fgdFromShpDialog.updateIni(true, null);
    } else {
      fgdFromShpDialog.initialize();
    }

    // 「実行」が押されたときだけ続ける
    fgdFromShpDialog.show();
    // Everything after this runs only when the dialog reports OK; cancelling it leaves no side
    // effects.
    if (!fgdFromShpDialog.isOK()) { return; }
    // テーブルやダイアログを最前面に持ってくる
    appMediator.popReportPanel();
    // Clears the status bar before the new run writes its own messages.
    appMediator.messageToStatusbar(null);

//--------------------------------------------------------------
// 3. 入力フォルダから変換対象のファイルを取り出す
//--------------------------------------------------------------
    String folderInput = fgdFromShpDialog.getFolderInput();
    // Input-folder checks run in order: empty path, missing path, not a directory. Each shows a
    // warning and stops before any thread is started.
    if (folderInput == null || folderInput.length() == 0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return;
    }

    File folderInputFile = new File(folderInput);
    if (!folderInputFile.exists()) {
      appMediator.showWarningDialog("フォルダ[" + folderInput + "]がありません");
      return;
    }
    if (!folderInputFile.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + folderInput + "]はフォルダではありません");
      return;
    }

    // listFiles returns null on an I/O error, so null and an empty folder are rejected the same
    // way.
    File[] fileArray = folderInputFile.listFiles();
    if (fileArray == null || fileArray.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + folderInput + "]にファイルがありません");
      return;
    }

    // A null feature list ends the action silently, with no warning.
    String [] featureNameArray = FGDSetup.getFeatureNameJ();
    if (featureNameArray == null) { return; }
    ArrayList<File> alList = new ArrayList<File>(fileArray.length);
    // The outer loop runs over feature names, so the matched files follow the order of the feature
    // list, not directory order. The match ignores case and needs the exact name plus ".shp": for
    // a feature X, both "X.shp" and "X.SHP" match, while "X_1.shp" does not.
    for (int i = 0; i < featureNameArray.length; i++) {
      String featureName   = featureNameArray[i] + ".shp";
      for (int j = 0; j < fileArray.length; j++) {
        String fileArrayStr = fileArray[j].getName();
        if (featureName.compareToIgnoreCase(fileArrayStr) == 0) {
          alList.add(fileArray[j]);
        }
      }
    }
    // When no file name matches any feature, nothing is converted and only a warning is shown.
    int alSize = alList.size();
    if (alSize == 0) {
      appMediator.showWarningDialog("フォルダ[" + folderInput + "]に変換対象地物名のファイルがありません");
      return;
    }

    // Copies the matches into a File[] of exactly alSize elements for the worker thread.
    Object [] objArray = alList.toArray();
    File [] fileArrayToBe = new File [alSize];
    System.arraycopy(objArray, 0, fileArrayToBe, 0, alSize);

//--------------------------------------------------------------
// 4. 出力フォルダを確認する
//--------------------------------------------------------------
    String folderOutput = fgdFromShpDialog.getFolderOutput();
    // Output-folder checks mirror the input checks. They run after the input files are collected,
    // so a bad output folder still stops the action before any file is written.
    if (folderOutput == null || folderOutput.length() == 0) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }

    File folderOutputFile = new File(folderOutput);
    if (!folderOutputFile.exists()) {
      appMediator.showWarningDialog("フォルダ[" + folderOutput + "]がありません");
      return;
    }
    if (!folderOutputFile.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + folderOutput + "]はフォルダではありません");
      return;
    }

//--------------------------------------------------------------
// 5. マルチスレッドで呼び出す
//--------------------------------------------------------------
    spawn(fileArrayToBe, folderInputFile, folderOutputFile, thinned);
  }

//==============================================================
// メソッド
//==============================================================
//--------------------------------------------------------------
// 多重スレッドで呼び出す場合
//--------------------------------------------------------------
  private void spawn(
    final File[] matchedFiles, final File folderInput, final File folderOutput,
    final boolean thinned) {
    // The work runs on a separate thread so actionPerformed returns at once. The parameters are
    // final so that the anonymous Runnable can capture them.
    Runnable r = new Runnable() {
      @Override
      public void run() {
        process0(matchedFiles, folderInput, folderOutput, thinned);
      }
    };
    Thread theThread = new Thread(r);
    theThread.start();
  }

//--------------------------------------------------------------
// メイン処理
//--------------------------------------------------------------
// 1. 初期化する
  private void process0(
    File[] matchedFiles, File folderInput, File folderOutput, boolean thinned) {
    // Wraps process1 with reporting, the wait cursor and error handling. The finally block
    // restores the cursor and writes the end message on every exit path.
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.getLandStatusBar().message(MENU_NAME + "開始...");

    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved first so the finally block can put it back.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

// 2. 処理する
    try {
      // The progress monitor is started on the frame before any file is read, and process1
      // receives it as a parameter.
      MonitorMulti mm = new MonitorMulti(this, MENU_NAME);
      mm.spawn(appMediator.getLandFrame());
      process1(matchedFiles, folderInput, folderOutput, thinned, mm);

// 3. 「メモリ不足」が発生する場合がある
    } catch (OutOfMemoryError ex) {
      // Memory exhaustion is caught apart from other exceptions so the user sees a warning dialog.
      // Other exceptions are only printed to the standard error stream.
      System.gc();

      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");

// 4. その他エラー
    } catch (Exception ex) {
      ex.printStackTrace();

// 5. 変更カーソルを元に戻し終了する
    } finally {
      landFrame.setCursor(cursor);
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      appMediator.showReportLastRow();
      // Set in finally so it becomes true after a normal end, a cancel or an exception alike.
      measureProcessDone = true;
    }
  }

//--------------------------------------------------------------
// メイン処理2
//--------------------------------------------------------------
// 1. 初期化する
  private void process1(
    File[] fileArrayToBe, File folderInputFile, File folderOutputFile,
    boolean thinned, MonitorMulti mm) {

    // Created before the conversion so that its report at the end covers the whole run.
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();

    // Collects the polygon warnings that getPolygonPolyline2d1 adds for every file of the run.
    CheckInfo ciToKey1 = new CheckInfo(1000);
    // Resets the key counter so this run's check entries start again at 1.
    consecutive = 0;

    process2(fileArrayToBe, folderInputFile, folderOutputFile,
      ciToKey1, thinned, mm);

    // The run's check list replaces list 1, and list 2 is cleared. The check panel is brought
    // forward only when at least one polygon warning was recorded.
    appMediator.setCheckInfoChecked2(null);
    appMediator.setCheckInfoChecked1(ciToKey1, MENU_NAME);
    if (ciToKey1.size() > 0) {
      appMediator.popCoordListPanelChecked1();
    }

//--------------------------------------------------------------
// 終了レポート
//--------------------------------------------------------------
    performance.report(landReport);
  }

//--------------------------------------------------------------
// メイン処理3
//--------------------------------------------------------------
// 1. 初期化する
  private void process2(
    File [] fileArray, File folderInputFile, File folderOutputFile,
    CheckInfo ciToKey1, boolean thinned, MonitorMulti mm) {

    LandReport  landReport  = appMediator.getLandReport();

//--------------------------------------------------------------
// 2. 書き出しの準備をする
//--------------------------------------------------------------
    if (fgdFromShpDialog.isSequenceID()) {
      // Sequence mode restarts numbering from the dialog's value on each run. Otherwise the field
      // keeps the count left by earlier runs.
      sequentialID = fgdFromShpDialog.getSequenceID();
    }

    // The dialog value is multiplied by one million, e.g. 10 becomes 10000000. Values of 2148 or
    // more exceed the int range.
    int fileSize = fgdFromShpDialog.getFileSize() * 1000 * 1000;
    // One writer serves every file of the run; process3 opens and closes it once per feature file.
    FGDWriter1 fgdWriter1 = new FGDWriter1(
          fgdFromShpDialog.getSpecification(),
          fgdFromShpDialog.getStringGI(),
          fgdFromShpDialog.getFundamentalMetaData(),
          fgdFromShpDialog.getEditWorkNumber(),
          fgdFromShpDialog.getCreateDate(),
          fgdFromShpDialog.getCityName(),
          fileSize, landReport);

    // shp ファイルより XML を作成する
    for (int i = 0 ; i < fileArray.length; i++) {
      // Progress text such as "2 / 5 name.shp" for the file now being converted.
      measureString0 = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName();

      // Cancellation is checked after each file, so a cancel stops the run after the current file
      // finishes or aborts.
      process3(fileArray[i], folderOutputFile, fgdWriter1, ciToKey1, thinned);

      // キャンセルされた場合、for 文を中断する
      if (measureCanceled) { break; }
    }

    // Reports the cancel once, after the loop, whichever file it happened in.
    if (measureCanceled) {
      appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
      landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
    }
  }

//--------------------------------------------------------------
// メイン処理4
//--------------------------------------------------------------
// 1. 初期化する
  private void process3(
    File fileInput, File outputFolder, FGDWriter1 fgdWriter1,
    CheckInfo ciToKey1, boolean thinned) {

    LandReport landReport = appMediator.getLandReport();

    // The base name must equal a feature name exactly, with case respected. When several names
    // were equal, the last index would win. A file with no match is only logged, with no report
    // entry.
    String [] featureNameArray = FGDSetup.getFeatureNameJ();
    if (featureNameArray == null) { return; }

    // 地物名称を調べる
    String baseName = StringUtil.getBodyName(fileInput.getName());
    int indexEF = -1; // enum feature index
    for (int i = 0; i < featureNameArray.length; i++) {
      if (baseName.compareTo(featureNameArray[i]) == 0) {
        indexEF = i;
      }
    }
    if (indexEF == -1) {
      ErrorLog.println(
        "FGDFromShpAction::process3 not match featureName=[" + baseName + "]");
      return;
    }

    // Known but unsupported features get a report warning and no output file.
    if (!IMPLEMENTATION[indexEF]) {
      landReport.report(Reportable.WARNING, "地物「"
        + baseName + "」のコンバートは未サポートです");
      return;
    }

//--------------------------------------------------------------
// shape ファイルを読み込む
//--------------------------------------------------------------
    SHPData shpData = readShpFile(fileInput);
    // A null result, whether from a cancel in readShpFile or from the reader itself, skips the
    // file.
    if (shpData == null) { return; }

    // FGDUtil.isMatchShapeType decides whether the file's shape type is acceptable for this
    // feature index. A mismatch skips the file before any output file is opened.
    if (!FGDUtil.isMatchShapeType(shpData, indexEF, landReport)) { return; }

    // Sub-progress text showing the feature being written.
    measureString1 = baseName;

    // 出力ファイルを開く
    if (!fgdWriter1.open(outputFolder, baseName)) {
      // When the writer cannot open the output file, the feature is skipped silently here and
      // nothing is counted.
      return;
    }

    // process4 returns the number of elements written, or -1 after the first failed write. The
    // file is closed in both cases before the result is reported.
    int count = process4(baseName, indexEF, shpData, fgdWriter1, ciToKey1, thinned);

    fgdWriter1.close();

    // Zero is reported as a normal count, for example when the file has no live records.
    if (count >= 0) {
      landReport.report(Reportable.REPORT, baseName + "の地物の数=" + count);
    } else {
      landReport.report(Reportable.WARNING, baseName + "の保存でエラーが発生しました");
    }
  }

//--------------------------------------------------------------
// メイン処理5
//--------------------------------------------------------------
// 1. 初期化する
  private int process4(
    String featureName, int indexEF, SHPData shpData,
    FGDWriter1 fgdWriter1, CheckInfo ciToKey1, boolean thinned) {

    LandReport landReport = appMediator.getLandReport();

    // レコードの設定
    SHPRecord shpRecord[] = shpData.getRecordArrayAlive();
    // A missing record array is warned about and returned as 0, so process3 reports zero features
    // rather than an error.
    if (shpRecord == null) {
      landReport.report(Reportable.WARNING, shpData.getFullName() + "にはレコードがありません");
      return 0;
    }

    // Exactly one branch is used per file: polyline, then polygon, and any other type is handled
    // as points.
    boolean isPoint    = shpData.isPoint();
    boolean isPolyline = shpData.isPolyline();
    boolean isPolygon  = shpData.isPolygon();

    // With useXY, the shape coordinates are converted with BL2XY.calcBL using systemNumber, and
    // radians are turned into degrees. Otherwise the shape X is taken as longitude and Y as
    // latitude, and the two are swapped into the latitude and longitude arrays.
    boolean useXY      = fgdFromShpDialog.isShapeXY();
    int systemNumber = fgdFromShpDialog.getSystemNumber();
    boolean outputProxy = fgdFromShpDialog.isOutputProxy();

    // 属性の列を得る
    DBFData dbfData = shpData.getDbfData();

    // getColumnIndex gives a negative index for a missing column. Only 地物ID is required; every
    // other attribute stays null when its column is absent.
    int columnNumberId         = dbfData.getColumnIndex("id"        );
    int columnNumberFeatureId  = dbfData.getColumnIndex("地物ID"    );
    if (columnNumberFeatureId < 0) {
      landReport.report(Reportable.WARNING, shpData.getFullName() + "には属性["
        + "地物ID」がありません");
      return 0;
    }
    int columnNumberInfoLevel  = dbfData.getColumnIndex("情報レベル");
    int columnNumberEditFlg    = dbfData.getColumnIndex("編集フラグ");
    int columnNumberVisible    = dbfData.getColumnIndex("可視フラグ");
    int columnNumber3d         = dbfData.getColumnIndex("三次元"    );
    int columnNumberMetaData   = dbfData.getColumnIndex("メタデータ");
    int columnNumberDispDiv    = dbfData.getColumnIndex("公開区分"  );
    int columnNumberDbStart    = dbfData.getColumnIndex("存在期間自");
    int columnNumberDbEnd      = dbfData.getColumnIndex("存在期間至");
    int columnNumberIntegOrgan = dbfData.getColumnIndex("整備完了日");
    int columnNumberWorkNo     = dbfData.getColumnIndex("作業番号"  );
    int columnNumberSourceMId  = dbfData.getColumnIndex("出典メタ"  );
    int columnNumberCorrectMId = dbfData.getColumnIndex("基盤メタ"  );
    int columnNumberSourceId   = dbfData.getColumnIndex("出典元キー");
    int columnNumberKukakuCode = dbfData.getColumnIndex("分類コード");
    int columnNumberSecDiv     = dbfData.getColumnIndex("図形区分"  );
    int columnNumberMesh       = dbfData.getColumnIndex("メッシュ"  );
    int columnNumberKind       = dbfData.getColumnIndex("種別"      );
    int columnNumberAdminId    = dbfData.getColumnIndex("管理主体"  );
    int columnNumberName       = dbfData.getColumnIndex("名称"      );
    int columnNumberRoseNo     = dbfData.getColumnIndex("路線番号"  );
    int columnNumberWidth      = dbfData.getColumnIndex("幅員"      );
    int columnNumberStdHgt     = dbfData.getColumnIndex("標高値"    );
    int columnNumberGyoseiCode = dbfData.getColumnIndex("行政コード");
    int columnNumberKukakuSign = dbfData.getColumnIndex("街区符号"  );
    int columnNumberPointName  = dbfData.getColumnIndex("点名"      );
    int columnNumberUseSts     = dbfData.getColumnIndex("使用フラグ");

    int columnNumberResXX = dbfData.getColumnIndex("前残差X");
    int columnNumberResXY = dbfData.getColumnIndex("前残差Y");
    int columnNumberResXD = dbfData.getColumnIndex("前残差D");

    int columnNumberResYX = dbfData.getColumnIndex("後残差X");
    int columnNumberResYY = dbfData.getColumnIndex("後残差Y");
    int columnNumberResYD = dbfData.getColumnIndex("後残差D");


    // Spatial-reference string derived from the dialog's year choice and passed unchanged to every
    // write call.
    String jgdXxxx = SpacialRef.getJdgXxxx(fgdFromShpDialog.getJgdYearXxxx());

    int countOutput = 0;
    // Progress counts run over every live record, including the ones skipped by thinning.
    measureCountAll = shpRecord.length;
    for (int i = 0; i < shpRecord.length; i++) {
      measureCountCurrent = i;

      // 間引く場合は、8 件ごとに 1 件出力しない
      if (thinned) { if (i % 8 == 7) { continue; } }

      // それぞれ記入する
      String originalId    = null;
      String infLevel      = null;
      String editFlag      = null;
      String visible       = null;
      String threeD        = null;
      String fmtMetaId     = null;
      String dispDiv       = null;
      String dbStart       = null;
      String dbEnd         = null;
      String integOrgan    = null;
      String correctWorkNo = null;
      String sourceMId     = null;
      String correctMId    = null;
      String sourceId      = null;
      String kukakuCode    = null;
      String secDiv        = null;
      String meshXxxx      = null;
      String kindCode      = null;
      String adminId       = null;
      String name          = null;
      String roseNo        = null;
      String width         = null;
      String stdHgt        = null;
      String gyoseiCode    = null;
      String kukakuSign    = null;
      String pointName     = null;
      String useSts        = null;

      String resXX         = null;
      String resXY         = null;
      String resXD         = null;

      String resYX         = null;
      String resYY         = null;
      String resYD         = null;

      // Only infLevel through correctWorkNo pass through emptyToNull. The later attributes keep
      // empty strings as they are, so the writer receives "" rather than null for them.
      if (columnNumberId         >= 0) { originalId    = shpRecord[i].getAttributeString(columnNumberId        ); }
      // Read without an index check because the column was verified above. The object number is
      // taken before the prefix is added; the prefix does not change the text after the last
      // hyphen.
      String fgoid = shpRecord[i].getAttributeString(columnNumberFeatureId);
      int objectNumber = getObjectNumber(fgoid);
      if (columnNumberInfoLevel >= 0) { infLevel      = emptyToNull(shpRecord[i].getAttributeString(columnNumberInfoLevel)); }
      if (columnNumberEditFlg   >= 0) { editFlag      = emptyToNull(shpRecord[i].getAttributeString(columnNumberEditFlg  )); }
      if (columnNumberVisible   >= 0) { visible       = emptyToNull(shpRecord[i].getAttributeString(columnNumberVisible  )); }
      if (columnNumber3d        >= 0) { threeD        = emptyToNull(shpRecord[i].getAttributeString(columnNumber3d       )); }
      if (columnNumberMetaData  >= 0) { fmtMetaId     = emptyToNull(shpRecord[i].getAttributeString(columnNumberMetaData )); }
      if (columnNumberDispDiv   >= 0) { dispDiv       = emptyToNull(shpRecord[i].getAttributeString(columnNumberDispDiv  )); }
      if (columnNumberDbStart   >= 0) { dbStart       = emptyToNull(shpRecord[i].getAttributeString(columnNumberDbStart  )); }
      if (columnNumberDbEnd     >= 0) { dbEnd         = emptyToNull(shpRecord[i].getAttributeString(columnNumberDbEnd    )); }
      if (columnNumberIntegOrgan >= 0) { integOrgan   = emptyToNull(shpRecord[i].getAttributeString(columnNumberIntegOrgan)); }
      if (columnNumberWorkNo    >= 0) { correctWorkNo = emptyToNull(shpRecord[i].getAttributeString(columnNumberWorkNo   )); }
      if (columnNumberSourceMId >= 0) { sourceMId     = shpRecord[i].getAttributeString(columnNumberSourceMId); }
      if (columnNumberCorrectMId   >= 0) { correctMId    = shpRecord[i].getAttributeString(columnNumberCorrectMId   ); }
      if (columnNumberSourceId  >= 0) { sourceId      = shpRecord[i].getAttributeString(columnNumberSourceId ); }
      if (columnNumberKukakuCode>= 0) { kukakuCode    = shpRecord[i].getAttributeString(columnNumberKukakuCode); }
      if (columnNumberSecDiv    >= 0) { secDiv        = shpRecord[i].getAttributeString(columnNumberSecDiv   ); }
      if (columnNumberMesh      >= 0) { meshXxxx      = shpRecord[i].getAttributeString(columnNumberMesh     ); }
      if (columnNumberKind      >= 0) { kindCode      = shpRecord[i].getAttributeString(columnNumberKind     ); }
      if (columnNumberAdminId   >= 0) { adminId       = shpRecord[i].getAttributeString(columnNumberAdminId  ); }
      if (columnNumberName      >= 0) { name          = shpRecord[i].getAttributeString(columnNumberName     ); }
      if (columnNumberRoseNo    >= 0) { roseNo        = shpRecord[i].getAttributeString(columnNumberRoseNo   ); }
      if (columnNumberWidth     >= 0) { width         = shpRecord[i].getAttributeString(columnNumberWidth    ); }
      if (columnNumberStdHgt    >= 0) { stdHgt        = shpRecord[i].getAttributeString(columnNumberStdHgt   ); }
      // The administrative code is not read for the two point features 整備作業用実測点 and 街区点, because
      // their 行政コード goes in the manage attributes built below.
      if (columnNumberGyoseiCode >= 0 && featureName.compareTo("整備作業用実測点") != 0
          && featureName.compareTo("街区点") != 0) {
        gyoseiCode    = shpRecord[i].getAttributeString(columnNumberGyoseiCode); }
      if (columnNumberKukakuSign>= 0) { kukakuSign    = shpRecord[i].getAttributeString(columnNumberKukakuSign); }
      if (columnNumberPointName >= 0) { pointName     = shpRecord[i].getAttributeString(columnNumberPointName ); }
      if (columnNumberUseSts    >= 0) { useSts        = shpRecord[i].getAttributeString(columnNumberUseSts   ); }

      if (columnNumberResXX     >= 0) { resXX         = shpRecord[i].getAttributeString(columnNumberResXX    ); }
      if (columnNumberResXY     >= 0) { resXY         = shpRecord[i].getAttributeString(columnNumberResXY    ); }
      if (columnNumberResXD     >= 0) { resXD         = shpRecord[i].getAttributeString(columnNumberResXD    ); }

      if (columnNumberResYX     >= 0) { resYX         = shpRecord[i].getAttributeString(columnNumberResYX    ); }
      if (columnNumberResYY     >= 0) { resYY         = shpRecord[i].getAttributeString(columnNumberResYY    ); }
      if (columnNumberResYD     >= 0) { resYD         = shpRecord[i].getAttributeString(columnNumberResYD    ); }

      // 位置
      SHPElem[] shpElem = shpRecord[i].getShpElemsAlive();
      // A record with no live elements writes nothing and is not counted. Its object number has
      // already been drawn in sequence mode.
      if (shpElem == null) { continue; }

      // 地物IDとメタデータIDに接頭辞を付ける
      if (fgoid != null && fgoid.length() > 0 && fgoid.indexOf(PRE_FGOID) != 0) {
        // Example: "K-12" becomes "fgoid:K-12", while "fgoid:K-12" is left unchanged; null and ""
        // also stay as they are.
        fgoid = PRE_FGOID + fgoid;
      }
      if (sourceMId != null && sourceMId.length() > 0 && sourceMId.indexOf(PRE_FMDID) != 0) {
        sourceMId = PRE_FMDID + sourceMId;
      }
      if (correctMId != null && correctMId.length() > 0 && correctMId.indexOf(PRE_FMDID) != 0) {
        correctMId = PRE_FMDID + correctMId;
      }
      if (fmtMetaId != null && fmtMetaId.length() > 0 && fmtMetaId.indexOf(PRE_FMDID) != 0) {
        fmtMetaId = PRE_FMDID + fmtMetaId;
      }

      // id と地物IDの末尾の番号が異なる場合は記録する
      if (originalId != null && fgoid != null) {
        // Only a check log entry: with id "a12" and feature ID "fgoid:K-13", "12" differs from
        // "13" and the pair is logged, but the record is still written.
        String numberString = getLastDigitString(originalId);
        String numberStringFgoid = getLastDigitString(fgoid);

        if (numberString != null && numberStringFgoid != null) {
          if (numberString.compareTo(numberStringFgoid) != 0) {
            Chk.wrt("FGDFromShpAction::process4 diff featureName=" + featureName
              + " originalID=" + originalId + " featureID=" + fgoid);
          }
        }
      }

      // In all three branches the mesh argument is computed from the geometry with
      // FGDConvertAction when the dialog's third-mesh option is on and THIRD_MESH is true for this
      // feature index. Otherwise it is the record's メッシュ attribute.
      if (isPolyline) { // 線の場合
        // Each polyline part is written as its own curve with the same attributes and object
        // number, and each part adds one to the count.
        for (int p = 0; p < shpElem.length; p++) {
          SHPPolyline firstCurve = (SHPPolyline)shpElem[p];
          int point_count = firstCurve.getCount();
          double xArray[] = firstCurve.getX();
          double yArray[] = firstCurve.getY();

          // 座標を得る
          double x [] = new double [point_count]; // latitude  :緯度
          double y [] = new double [point_count]; // longitude :経度

          // A failed conversion is only logged, and the loop goes on with the next point.
          if (useXY) {
            for (int j = 0; j < point_count; j++) {
              if (BL2XY.calcBL(xArray[j], yArray[j], systemNumber)) {
                x[j] = Math.toDegrees(BL2XY.radianB);
                y[j] = Math.toDegrees(BL2XY.radianL);
              } else {
                Chk.wrt("FGDFromShpAction::process4 fail get BL");
              }
            }
          } else {
            for (int j = 0; j < point_count; j++) {
              // Swap: shape X (longitude) goes into y and shape Y (latitude) goes into x, matching
              // the declared meaning of the arrays.
              x[j] = yArray[j];
              y[j] = xArray[j];
            }
          }

          // XML ファイルに保存する
          boolean ok = fgdWriter1.writeCurve(
            featureName,
            originalId, objectNumber, fgoid, infLevel,
            editFlag, visible,
            threeD, fmtMetaId, dispDiv, dbStart, dbEnd, integOrgan, correctWorkNo,
            sourceMId, correctMId, sourceId, kukakuCode, secDiv,
            fgdFromShpDialog.isThirdMesh() && FGDConvertAction.THIRD_MESH[indexEF]
            ? FGDConvertAction.getThirdMeshPolyline(firstCurve, systemNumber, rect2dWork)
            : meshXxxx,
            jgdXxxx, point_count,
            x, y,
            stdHgt, kindCode, adminId, name, roseNo,
            width,
            outputProxy && WRITE_PROXY[indexEF]);

          // A failed write stops the whole file with -1; process3 then reports an error, and
          // curves already written stay in the file.
          if (!ok) { return -1; }

          countOutput++;
        }

//--------------------------------------------------------------
// 面の場合
//--------------------------------------------------------------
      } else if (isPolygon) {

        boolean incorrect = false;
        // Records with more than one part are only logged. Output is driven by the polygon tree
        // below, not by the parts.
        if (shpElem.length > 1) {
          Chk.wrt("FGDFromShpAction::process4 polygon shpElem.length=" + shpElem.length);
        }
        for (int s = 0; s < shpElem.length; s++) {
          SHPPolyline firstSurface = (SHPPolyline)shpElem[s];
        }
        if (incorrect) { continue; }

        // ツリーの面を出力する
        ArrayList<SHPElem> polygonAL = shpRecord[i].getPolygonTree();
        // The tree lists the exterior rings, with each ring's interiors kept in its temporary slot
        // for getPolygonPolyline2d0. A null tree is logged and the record is skipped.
        if (polygonAL == null) {
          ErrorLog.println("FGDFromShpAction::process4 null polygon tree");
          continue;
        }
        int size = polygonAL.size();

        // Each exterior ring becomes one surface with its interiors and adds one to the count. A
        // ring set that contains a zero-area ring returns null and is skipped without being
        // counted.
        for (int p = 0; p < size; p++) {
          SHPPolyline firstSurface = (SHPPolyline)polygonAL.get(p);

          // 座標点を得る
          Polyline2d [] fgoidPolyline = getPolygonPolyline2d0(
            firstSurface, useXY, systemNumber, featureName, ciToKey1);
          if (fgoidPolyline == null) { continue; }

          // XML のファイルに出力する
          boolean ok = fgdWriter1.writeSurfaceExteriorInterior(
            featureName,
            originalId, objectNumber, fgoid, infLevel, editFlag, visible,
            threeD, fmtMetaId, dispDiv, dbStart, dbEnd, integOrgan, correctWorkNo,
            sourceMId, correctMId, sourceId, kukakuCode, secDiv,
            fgdFromShpDialog.isThirdMesh() && FGDConvertAction.THIRD_MESH[indexEF]
            ? FGDConvertAction.getThirdMeshPolygon(firstSurface, systemNumber, rect2dWork)
            : meshXxxx,
            jgdXxxx,
            fgoidPolyline,
            kindCode, adminId, name, roseNo, width,
            gyoseiCode, kukakuSign,
            outputProxy && WRITE_PROXY[indexEF]);

            // As with curves, one failed surface write aborts the file with -1.
            if (!ok) { return -1; }

          countOutput++;
        }

      } else {
        //--------------------------------------------------------------
        // 点の場合
        //--------------------------------------------------------------
        for (int p = 0; p < shpElem.length; p++) {
          // Each point element is written separately, so a multipoint record adds one to the count
          // per point.
          SHPPoint shpPoint = (SHPPoint)shpElem[p];

          // 整備作業用実測点・街区点の管理属性
          String [] manageNameArray  = null;
          String [] manageValueArray = null;
          // Only these two features carry manage attributes. For other features both arrays stay
          // null.
          if (featureName.compareTo("整備作業用実測点") == 0
              || featureName.compareTo("街区点") == 0) {
            manageNameArray  = createManageName();
            manageValueArray = createManageValue(shpPoint.getShpRecord(), manageNameArray);
          }

          double x = 0d, y = 0d; // latitude:緯度/longitude:経度
          // Unlike curves and surfaces, a failed point conversion aborts the whole file with -1.
          if (useXY) {
            if (BL2XY.calcBL(shpPoint.getCoordX(),
                shpPoint.getCoordY(), systemNumber)) {
              x = Math.toDegrees(BL2XY.radianB);
              y = Math.toDegrees(BL2XY.radianL);
            } else {
              Chk.wrt("FGDFromShpAction::process4 fail get point BL");
              return -1;
            }
          } else {
            x = shpPoint.getCoordY();
            y = shpPoint.getCoordX();
          }

          //--------------------------------------------------------------
          // XML ファイルに保存する
          //--------------------------------------------------------------
          boolean ok = fgdWriter1.writePoint(
            featureName,
            originalId, objectNumber, fgoid, infLevel, editFlag, visible,
            threeD, fmtMetaId, dispDiv, dbStart, dbEnd, integOrgan, correctWorkNo,
            sourceMId, correctMId, sourceId, kukakuCode, secDiv,
            fgdFromShpDialog.isThirdMesh() && FGDConvertAction.THIRD_MESH[indexEF]
            ? FGDConvertAction.getThirdMeshPoint(
              shpPoint, systemNumber)
            : meshXxxx,
            jgdXxxx,
            x, y,
            stdHgt, pointName, kindCode, name, gyoseiCode, kukakuSign, useSts,
            resXX, resXY, resXD,
            resYX, resYY, resYD,
            manageNameArray, manageValueArray);

          if (!ok) { return -1; }

          countOutput++;
        }
      }

      // キャンセルされときは、ループを中断する
      if (measureCanceled) { break; }
    }

    // Counts written elements, not records. A record with three polyline parts adds 3, and thinned
    // or skipped records add nothing.
    return countOutput;
  }

//--------------------------------------------------------------
// 空文字列を null にする
//--------------------------------------------------------------
  private String emptyToNull(String str) {
    // Both null and "" return null; any other string is returned as it is.
    if (str != null && str.length() > 0) { return str; }
    return null;
  }

//==============================================================
// メソッド
//==============================================================
  /**
   * shape ファイルを読み込む
   */
  private SHPData readShpFile(File inputFile) {
    LandReport landReport = appMediator.getLandReport();

    // Reads the given file with the frame as progress parent and the report for messages.
    SHPReader shpReader = new SHPReader();
    SHPData  shpData = shpReader.readShpFile(
      inputFile.getAbsolutePath(), inputFile.getName(), null, null, landReport,
      false, appMediator.getLandFrame());
    // A cancel while reading sets measureCanceled, which also stops process2's file loop and
    // process4's record loop.
    if (shpReader.isCanceled()) { measureCanceled = true; return null; }

    return shpData;
  }

//==============================================================
// メソッド
//==============================================================
//--------------------------------------------------------------
// 面の Polyline2d を作成する
//--------------------------------------------------------------
  final Polyline2d [] getPolygonPolyline2d0(
    SHPPolyline firstSurface, boolean useXY, int systemNumber,
    String featureName, CheckInfo ciToKey1) {

    // 内周は temporary に保持されている
    ArrayList<SHPPolyline> tempAL = (ArrayList<SHPPolyline>)firstSurface.getTemporary();
    // The interior rings are taken from the exterior ring's temporary slot; no list there means
    // zero interiors.
    int alSize = (tempAL != null) ? tempAL.size() : 0;

    if (alSize > 0) {
      Chk.wrt("FGDFromShpAction::getPolygonPolyline2d0 interior size=" + alSize);
    }

    // Index 0 holds the exterior and indices 1 to alSize hold the interiors in list order; two
    // interiors give an array of length 3.
    Polyline2d [] fgoidPolyline = new Polyline2d[1 + alSize];

    // 外周を入れる
    fgoidPolyline[0] = getPolygonPolyline2d1(
      true, firstSurface, useXY, systemNumber, featureName, ciToKey1);
    // If any ring comes back null (zero area), the whole surface is dropped, even when the other
    // rings were valid.
    if (fgoidPolyline[0] == null) { return null; }

    // 内周を入れる
    for (int r = 0; r < alSize; r++) {
      fgoidPolyline[r + 1] = getPolygonPolyline2d1(
          false, tempAL.get(r),
          useXY, systemNumber, featureName, ciToKey1);

      // A zero-area interior also drops the whole surface, not just that hole.
      if (fgoidPolyline[r + 1] == null) { return null; }
    }

    return fgoidPolyline;
  }

//--------------------------------------------------------------
// 面の Polyline2d を作成する
//--------------------------------------------------------------
  /**
   * null が返ることがある
   */
  final Polyline2d getPolygonPolyline2d1(
    boolean isExterior, SHPPolyline shpPolyline, boolean useXY,
    int systemNumber, String featureName, CheckInfo ciToKey1) {

    // Converts one ring and sets its orientation. It returns null for a zero-area ring, and it
    // adds a check entry, keyed by the next consecutive value, for zero area and for each
    // orientation case left unreversed.
    int point_count = shpPolyline.getCount();
    double xArray[] = shpPolyline.getX();
    double yArray[] = shpPolyline.getY();

    // 面積がゼロのパートは変換できない
    double area = Geom2d.getArea(point_count, xArray, yArray);
    if (area == 0) {
      consecutive++;
      Point3d point3d = shpPolyline.getFirstPoint();
      ciToKey1.addInfo(consecutive,
        featureName + "のポリゴンのパートの面積がゼロでコンバートできません"
        + Fmt.getCoord(point3d, false)
        , shpPolyline, point3d);
      return null;
    }

    // 座標系を変換する
    double x [] = new double [point_count]; // latitude  :緯度
    double y [] = new double [point_count]; // longitude :経度

    // Same conversion as for curves: plane coordinates through BL2XY when useXY is set, otherwise
    // X and Y swapped into latitude and longitude.
    if (useXY) {
      for (int j = 0; j < point_count; j++) {
        if (BL2XY.calcBL(xArray[j], yArray[j], systemNumber)) {
          x[j] = Math.toDegrees(BL2XY.radianB);
          y[j] = Math.toDegrees(BL2XY.radianL);
        } else {
          Chk.wrt("FGDFromShpAction::getPolygonPolyline2d1 fail get BL");
        }
      }
    } else {
      for (int j = 0; j < point_count; j++) {
        x[j] = yArray[j];
        y[j] = xArray[j];
      }
    }

    // 左回りと右回りの判定を行う
    if (isExterior) {
      // An exterior with negative area is reversed. One with positive area keeps its order and is
      // only recorded in the check list, so exteriors come out with the positive orientation of
      // Geom2d.getArea.
      if (area < 0) {
        Geom2d.reverse(point_count, x, y);
      } else {
        consecutive++;
        Point3d point3d = shpPolyline.getFirstPoint();
        ciToKey1.addInfo(consecutive, featureName
          + "のポリゴンの外周の左回りに対応しました "
          + Fmt.getCoord(point3d, false)
          , shpPolyline, point3d);
      }
    } else {
      // Interiors follow the opposite rule: positive area is reversed, and negative area keeps its
      // order and is recorded.
      if (area > 0) {
        Geom2d.reverse(point_count, x, y);
      } else {
        consecutive++;
        Point3d point3d = shpPolyline.getFirstPoint();
        ciToKey1.addInfo(consecutive, featureName
          + "のポリゴンの内周の右回りに対応しました "
          + Fmt.getCoord(point3d, false)
          , shpPolyline, point3d);
      }
    }

    // The longitude array is passed before the latitude array.
    return new Polyline2d(point_count, y, x);
  }

//--------------------------------------------------------------
// 地物番号を取り出す
//--------------------------------------------------------------
  private int getObjectNumber(String stringFeatureID) {

    // In sequence mode every call consumes a number whatever the ID holds, e.g. 100, 101, 102 for
    // three records.
    if (fgdFromShpDialog.isSequenceID()) { return sequentialID ++; }

    // null のチェック
    if (stringFeatureID == null || stringFeatureID.length() == 0) {
      Chk.wrt("FGDFromShpAction::getFeatureNumber null stringFeatureID");
      return 0;
    }

    // Otherwise the number is the text after the last hyphen: "K-1-345" gives 345, while "K345",
    // "K-" and a tail that StringUtil.isIntegerNumber rejects each give 0 after a log entry.
    int length = stringFeatureID.length();
    int indexLastHyphen = stringFeatureID.lastIndexOf("-");

    // ハイフンがない
    if (indexLastHyphen < 0) {
      Chk.wrt("FGDFromShpAction::getFeatureNumber no hyphen");
      return 0;
    }

    if (indexLastHyphen == length - 1) {
      Chk.wrt("FGDFromShpAction::getFeatureNumber last hyphen");
      return 0;
    }

    // 最後のハイフン以降を番号とする
    String featureNumberString = stringFeatureID.substring(indexLastHyphen + 1);

    if (!StringUtil.isIntegerNumber(featureNumberString)) {
      Chk.wrt("FGDFromShpAction::getFeatureNumber not integer ["
        + featureNumberString + "]");
      return 0;
    }

    return StringUtil.parseInt(featureNumberString);
  }

//--------------------------------------------------------------
// 管理属性のフィールド名を得る
//--------------------------------------------------------------
  private String [] createManageName() {
    // XML names of the manage attributes. createManageValue pairs values[i] with names[i], so the
    // order here fixes the order of the values passed to writePoint.
    return new String [] {
      "図面系区分", "等級種別", "基準点コード", "助言番号",
      "測量年度", "計画機関種別", "計画機関名", "点名称",
      "座標系", "X", "Y", "標高",
      "標高値有効小数桁数", "地盤高", "ジオイド高", "アンテナ高",
      "測地系", "B", "L", "都道府県コード", "都道府県",
      "行政コード", "市区町村", "成果表ファイル名",
      "点の記ファイル名", "その他ファイル名1", "その他ファイル名2",
      "測量区分", "測量方式", "埋標形式", "標識種別",
      "永久標識", "成果状態", "成果状態年月日", "現況状態", "現況状態年月日",
      "成果区分", "成果年月日", "管理者", "備考", "編集中フラグ"
    };
  }

  /**
   * For each XML name, the shortened shape field name from getShpNameFromXmlName is tried first,
   * then the full XML name. A name found under neither stays null, and empty strings are turned
   * into null at the end.
   */
  private String [] createManageValue(SHPRecord shpRecord, String [] manageName) {
    DBFData  dbfData = shpRecord.getDbfData();
    String [] values = new String[manageName.length];

    for (int i = 0; i < manageName.length; i++) {
      String xName = getShpNameFromXmlName(manageName[i]);
      if (xName != null && dbfData.hasFieldName(xName)) {
        values[i] = shpRecord.getAttributeString(xName);
      } else {
        if (dbfData.hasFieldName(manageName[i])) {
          values[i] = shpRecord.getAttributeString(manageName[i]);
        }
      }
    }

    for (int i = 0; i < values.length; i++) {
      if (values[i] != null && values[i].length() == 0) { values[i] = null; }
    }

    return values;
  }

//--------------------------------------------------------------
// XML の属性名から shp のフィールド名を得る
//--------------------------------------------------------------
  private String getShpNameFromXmlName(String nameShp) {
    // Each row holds the shape field name first and the XML name second. Lookup matches the second
    // column and returns the first, e.g. 基準点コード returns 基準点CD.
    String [][] attribute = {
      { "図面系区分", "図面系区分" },
      { "等級種別"  , "等級種別"   },
      { "基準点CD"  , "基準点コード" },
      { "助言番号"  , "助言番号"  },
      { "測量年度"  , "測量年度"  },
      { "計画機関種" , "計画機関種別" },
      { "計画機関名" , "計画機関名"  },
      { "点名称"    , "点名称"    },
      { "座標系"   , "座標系"   },
      { "X"        , "X"     },
      { "Y"        , "Y"     },
      { "標高"     , "標高"    },
      { "標高値桁数"  , "標高値有効小数桁数" },
      { "地盤高"   , "地盤高"   },
      { "ジオイド高" , "ジオイド高" },
      { "アンテナ高", "アンテナ高" },
      { "測地系"   , "測地系"   },
      { "B"        , "B"     },
      { "L"        , "L"     },

      { "都道府県C"  , "都道府県コード" },
      { "都道府県"  , "都道府県"  },
      { "行政コード" , "行政コード" },
      { "市区町村"  , "市区町村"  },
      { "成果表"    , "成果表ファイル名" },
      { "点の記"    , "点の記ファイル名" },
      { "その他1", "その他ファイル名1" },
      { "その他2", "その他ファイル名2" },
      { "測量区分"  , "測量区分"  },
      { "測量方式"  , "測量方式"  },
      { "埋標形式"  , "埋標形式"  },
      { "標識種別"  , "標識種別"  },
      { "永久標識"  , "永久標識"  },

      { "成果状態"  , "成果状態" },
      { "成果状態日", "成果状態年月日" },
      { "現況状態"  , "現況状態" },
      { "現況年月日", "現況状態年月日" },

      { "成果区分"  , "成果区分" },
      { "成果年月日", "成果年月日" },
      { "管理者"   , "管理者"   },
      { "備考"     , "備考"     },
      { "編集中F"  , "編集中フラグ" },
    };

    for (int i = 0; i < attribute.length; i++) {
      if (nameShp.compareTo(attribute[i][1]) == 0) { return attribute[i][0]; }
    }

    // A name missing from the table is logged and gives null, so createManageValue falls back to
    // the full name.
    Chk.wrt("FGDFromShpAction::getXmlNameFormShpName not nameShp=[" + nameShp + "]");

    return null;
  }

//--------------------------------------------------------------
// 文字列の最後の数字を取り出す
//--------------------------------------------------------------
  private String getLastDigitString(String str) {
    // Returns the last run of digits, which must end the string: "ab12c34" gives "34", while "12a"
    // gives null because a non-digit resets the buffer. Character.isDigit also accepts non-ASCII
    // digits such as full-width ones.
    if (str == null) { return null; }

    int length = str.length();
    if (length == 0) { return null; }

    StringBuffer sb = new StringBuffer(length);
    for (int i = 0; i < length; i++) {
      char c = str.charAt(i);
      if (Character.isDigit(c)) {
        sb.append(c);
      } else {
        sb = new StringBuffer(length);
      }
    }

    if (sb.length() == 0) { return null; }

    return sb.toString();
  }
}
