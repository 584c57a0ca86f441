/*
 * Computes, for each LEM elevation file and the same-named point text file, the elevation
 * difference (text minus LEM) at each LEM point, and saves these as a new LEM file in the output
 * folder. actionPerformed checks the dialog's paths and hands off to spawn, whose thread runs
 * processWithMonitor → processFiles → processFolders → processPair. The field arrayListPoint3d is
 * shared: processPair fills it first through LEMParser's processPoint callbacks, then reuses it
 * for the text points. Progress and cancellation travel through the inherited measure fields,
 * which the monitor reads.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LEMDiffFromCsvAction extends MeasurableAction implements LEMParsable {

  /**
   * Used as the menu label (with "..."), the dialog and monitor titles, and the prefix of the
   * start and end report lines.
   */
  private static final String MENU_NAME = "LEMとCSVの標高差";
	// 参照
  private AppMediator appMediator ;
	// パラメータ入力ダイアログ
  private LEMDiffFromCsvDialog lemDiffFromCsvDialog ;

  /**
   * Buffer shared between processPair and the processPoint callback; it is null except while
   * processPair reads, so processPoint works only inside readLemFile.
   */
  private ArrayList arrayListPoint3d ;

  public LEMDiffFromCsvAction(AppMediator appMediator) {

    super(MENU_NAME + "...");

    this.appMediator = appMediator;

  }

  /*
   * 処理
   *  (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    // 初期化
    super.measureInitialize();

    LandFrame landFrame = appMediator.getLandFrame();

    // Dialogを表示する。
    if (lemDiffFromCsvDialog == null) {
      // The dialog is built and centered once, then reused; later calls only reinitialize it, so
      // it keeps its last position.
      lemDiffFromCsvDialog = new LEMDiffFromCsvDialog(MENU_NAME, appMediator);
      lemDiffFromCsvDialog.initialize();
      lemDiffFromCsvDialog.pack();
      lemDiffFromCsvDialog.setLocationToCenter(landFrame);
    } else {
      lemDiffFromCsvDialog.initialize();
    }
    lemDiffFromCsvDialog.show();
    // isOK is read right after show, so a cancelled dialog returns before any check, report or
    // status change.
    if (!lemDiffFromCsvDialog.isOK()) {
      return;
    }

    // レポートパネルを表示する。
    appMediator.popReportPanel();
    // ステータスバーをクリアする。
    appMediator.messageToStatusbar(null);

    // LEM入力ファイル名称が指定されていること。
    String openLem = lemDiffFromCsvDialog.getOpenLem();
    // Only existence is checked here, so the LEM path may be a single file or a folder;
    // listupLemFiles resolves which files are used.
    if ((openLem == null) || (openLem.length() == 0)) {
      String message = "入力ファイルが指定されていません";
      appMediator.showWarningDialog(message);
      return;
    } else {
      File lemFolder = new File(openLem);
      if (!lemFolder.exists()) {
        String message = "ファイル[" + openLem + "]がありません";
        appMediator.showWarningDialog(message);
        return;
      }
    }

    // CSV入力ファイル名称が指定されていること。
    String openCsv = lemDiffFromCsvDialog.getOpenCsv();
    if ((openCsv == null) || (openCsv.length() == 0)) {
      String message = "入力ファイルが指定されていません";
      appMediator.showWarningDialog(message);
      return;
    } else {
      File csvFolder = new File(openCsv);
      if (!csvFolder.exists()) {
        String message = "ファイル[" + openCsv + "]がありません";
        appMediator.showWarningDialog(message);
        return;
      }
    }

    // LEM出力フォルダが指定されていること。フォルダが存在すること。
    String saveLem = lemDiffFromCsvDialog.getSaveLem();
    // Unlike the inputs, the output path must also be a directory, because the result files are
    // written into it.
    if ((saveLem == null) || (saveLem.length() == 0)) {
      String message = "出力フォルダが指定されていません";
      appMediator.showWarningDialog(message);
      return;
    } else {
      File saveFolder = new File(saveLem);
      if (!saveFolder.exists()) {
        String message = "フォルダ[" + saveLem + "]がありません";
        appMediator.showWarningDialog(message);
        return;
      }
      if (!saveFolder.isDirectory()) {
        String message = "フォルダ[" + saveLem + "]はフォルダではありません";
        appMediator.showWarningDialog(message);
        return;
      }
    }

    // The Files are rebuilt from the checked strings because the earlier ones exist only inside
    // the else blocks.
    File lemFolder = new File(openLem);
    File csvFolder = new File(openCsv);
    File saveFolder = new File(saveLem);
    // 処理
    spawn(lemFolder, csvFolder, saveFolder);

  }

  /**
   * Starts the work on a new thread so actionPerformed returns at once; the spawning code does not
   * wait for or join it.
   */
  private void spawn(final File lemFolder, final File csvFolder, final File saveFolder) {
    Runnable doIt = new Runnable() {
      @Override
      public void run() {
        processWithMonitor(lemFolder, csvFolder, saveFolder);
      }
    };
    Thread thread = new Thread(doIt);
    thread.start();
  }

  private void processWithMonitor(File lemFolder, File csvFolder, File saveFolder) {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    String startMessage = MENU_NAME + "開始...";
    landReport.report(Reportable.REPORT, startMessage);
    appMediator.getLandStatusBar().message(startMessage);

    LandFrame landFrame = appMediator.getLandFrame();
    Cursor oldCursor = landFrame.getCursor();
    // The wait cursor is restored in finally, so errors and early returns do not leave it set.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // The monitor gets this action as its source and shows measureString0 and the count fields
      // that processFolders and processPair update.
      MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
      monitor.spawn(appMediator.getLandFrame());
      processFiles(lemFolder, csvFolder, saveFolder);
    } catch (OutOfMemoryError error) {
      System.gc();
      String message = "メモリ不足で処理を中断しました";
      landReport.report(Reportable.WARNING, message);
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog(message);
      return;
    } catch (Exception exception) {
      // Other exceptions are only printed; the report still closes normally in finally.
      exception.printStackTrace();
    } finally {
      landFrame.setCursor(oldCursor);
      performance.report(landReport);
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      appMediator.showReportLastRow();
      appMediator.updateMemoryStatus();
      // Set last so the monitor sees completion only after every final report is written.
      measureProcessDone = true;
    }
  }

  private void processFiles(File lemFolder, File csvFolder, File saveFolder) {
    LandReport landReport = appMediator.getLandReport();
    // 不整合確認情報記憶
    CheckInfo checkInfo = new CheckInfo(1000);
    // フォルダごとの処理
    processFolders(lemFolder, csvFolder, saveFolder, checkInfo);
    if (checkInfo.size() > 0) {
      appMediator.popCoordListPanelChecked1(); // 不整合確認情報を表示する。
    }
    // measureCanceled is set outside this class; it is only read here to warn that some outputs
    // were not written.
    if (measureCanceled) {
      // キャンセルされたので、全てのファイルに保存されていないメッセージを出力。
      String message = "処理を中断したので、全てのデータがファイルに保存されていません";
      landReport.report(Reportable.WARNING, message);
    }
  }

  private void processFolders(File lemFolder, File csvFolder, File saveFolder, CheckInfo checkInfo) {
    LandReport landReport = appMediator.getLandReport();
    File[] lemFiles = LEMFileUtil.listupLemFiles(lemFolder, landReport);
    // An empty or unreadable folder on either side ends processing without a further message from
    // this method.
    if ((lemFiles == null) || (lemFiles.length == 0)) {
      return;
    }
    File[] csvFiles = TXTFileUtil.listupTxtFiles(csvFolder, landReport);
    if ((csvFiles == null) || (csvFiles.length == 0)) {
      return;
    }
    for (int index = 0; index < lemFiles.length; index++) {
      // Progress text such as "2 / 5 A.lem" for the second of five LEM files.
      measureString0 = "" + (index + 1) + " / " + lemFiles.length + " " + lemFiles[index].getName();
      String lemName = StringUtil.getBodyName(lemFiles[index].getName());
      // Every text file whose name matches is processed, so two matches (for example A.csv and
      // A.txt) both write results for the same LEM file.
      for (int index2 = 0; index2 < csvFiles.length; index2++) {
        // Files are paired on the name without its extension (case-sensitive). A LEM file with no
        // point file of the same name is skipped silently.
        if (lemName.compareTo(StringUtil.getBodyName(csvFiles[index2].getName())) == 0) {
          // 同名のファイルの組を処理する。
          processPair(lemFiles[index], csvFiles[index2], saveFolder, checkInfo);
        }
      }
    }
  }

  private void processPair(File lemFile, File csvFile, File saveFolder, CheckInfo checkInfo) {
    LandReport landReport = appMediator.getLandReport();
    // 読み込み領域は制限しない。
    Rect2d rect2d = null;
    // A fresh list each pair, pre-sized to 3,000,000 elements to limit regrowth during a large
    // read.
    arrayListPoint3d = new ArrayList(3000000);
    // LEM地盤図情報読み込み
    Reportable reportable = null;
    // A null rectangle reads the whole file; each point reaches processPoint, which appends to
    // arrayListPoint3d.
    new LEMParser().readLemFile(lemFile, rect2d, this, reportable);
    if (arrayListPoint3d.isEmpty()) {
      arrayListPoint3d = null;
      String message = lemFile.getAbsolutePath() + "に有効な点がありません";
      landReport.report(Reportable.WARNING, message);
      return;
    }
    // ArrayList→配列に変換する。
    Object[] objects = arrayListPoint3d.toArray();
    Point3d[] lemPoints = new Point3d[objects.length];
    System.arraycopy(objects, 0, lemPoints, 0, objects.length);
    objects = null;
    // The list is cleared rather than set to null because the point file read below fills it.
    arrayListPoint3d.clear();
    // 点のファイル(X,Y,Zのテキスト)読み込み 数値が3つ以上並ぶ行だけを点とする
    String[] lines = TXTFileUtil.readTxtToStrings(csvFile, landReport);
    // The null check lets an unreadable text file fall through to the empty-list warning below.
    for (int i = 0; lines != null && i < lines.length; i++) {
      // Lines with no recognizable delimiter (headers, blanks) are skipped rather than failing the
      // file.
      String delimitor = StringUtil.getDelimitorXyz(lines[i]);
      if (delimitor != null) {
        ArrayList<String> xyz = StringUtil.parseAny(lines[i], delimitor);
        // Only the first three fields are used as X, Y, Z; further columns are ignored.
        arrayListPoint3d.add(new Point3d(StringUtil.parseDouble(xyz.get(0)), StringUtil.parseDouble(xyz.get(1)),
            StringUtil.parseDouble(xyz.get(2))));
      }
    }
    if (arrayListPoint3d.isEmpty()) {
      arrayListPoint3d = null;
      String message = csvFile.getAbsolutePath() + "に有効な点がありません";
      landReport.report(Reportable.WARNING, message);
      return;
    }
    objects = arrayListPoint3d.toArray();
    Point3d[] csvPoints = new Point3d[objects.length];
    System.arraycopy(objects, 0, csvPoints, 0, objects.length);
    objects = null;
    arrayListPoint3d = null;
    // システム1データ構造に変換する。
    double gridSize = LEMFileUtil.getGridSize(lemFile);
    Rect2d sheetRect = LEMFileUtil.getSheetRect(lemFile, landReport);
    String sheetName = LEMFileUtil.getSheetName(lemFile);
    LEMFileUtil.getCoordSystemNumber(lemFile);
    // Builds a lookup grid over the text points at the LEM spacing; a null result abandons this
    // pair only.
    RectGridXY system1 = RectGridXY.createRectGridXY(csvPoints, gridSize);
    if (system1 == null) {
      String message = csvFile.getAbsolutePath() + "のデータ構造が作成できません";
      landReport.report(Reportable.WARNING, message);
      return;
    }
    // 標高差出力ファイル作成
    double halfGrid = (gridSize / 2);
    RectGridXY differWriter = new RectGridXY(sheetRect.minX + halfGrid, sheetRect.minY + halfGrid,
        sheetRect.maxX - halfGrid, sheetRect.maxY - halfGrid, gridSize, false);
    // LEM標高点を走査して、system1標高を取得する。
    Point3d wrk = new Point3d();
    int count = 0;
    measureCountAll = lemPoints.length;
    for (int i = 0; i < lemPoints.length; i++) {
      // Updates the monitor's progress as a count out of lemPoints.length.
      measureCountCurrent = i;
      wrk.x = lemPoints[i].x;
      wrk.y = lemPoints[i].y;
      if (system1.getAltitude(wrk, false, null)) {
        double lemAltitude = lemPoints[i].z;
        double csvAltitude = wrk.z;
        // Positive means the text surface lies above the LEM: text 12.3, LEM 10.0 gives +2.3.
        double differ = csvAltitude - lemAltitude;
        differWriter.addPoint(wrk.x, wrk.y, differ, null);
        count++;
      }
    }

    String message = lemFile.getName() + " 標高差が取得できた点数=" + count;
    landReport.report(Reportable.REPORT, message);

    // No file is written when no LEM point had a text elevation; the report above still shows the
    // count of 0.
    if (count > 0) {
      LEMSaveUtil.saveLem0(sheetName, sheetRect, gridSize, lemDiffFromCsvDialog.getSurveyDate(), lemDiffFromCsvDialog
          .getModifyDate(), null, null, null, differWriter, false, null, null, 0.0, saveFolder, appMediator
          .getLandReport());
    }
    appMediator.showReportLastRow();

  }

  @Override
  public void processPoint(double northing, double easting, String altitudeString) {
    double altitude = LEMReadUtil.getElevationFromString(altitudeString);
    // Keeps only altitudes strictly between -111 and 4000, dropping any parsed value outside that
    // range; points are stored as (northing, easting, altitude), so x holds the northing.
    if (-111.0 < altitude && altitude < 4000) {
      arrayListPoint3d.add(new Point3d(northing, easting, altitude));
    }
  }

}
