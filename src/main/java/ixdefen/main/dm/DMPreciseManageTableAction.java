/*
 * Writes one CSV per DM data file (.dm or .kih) in a chosen folder: each output is a fresh copy of
 * a template CSV, with cell pairs set to "0" wherever the file contains a class code from that
 * row's code ranges. actionPerformed collects the folders and template from a reusable dialog,
 * then spawn hands the work to a background thread. On that thread, process0 wraps the job in
 * reporting and a progress monitor, process1 checks the paths, and process2 loops over the files.
 * For each file, the larger process3 fills the table and saves it, using the small process3
 * overloads to test the ranges. The inherited measure fields carry progress and cancellation
 * between the loop and the monitor.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMReader;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMPreciseManageTableAction extends MeasurableAction {

  /**
   * Used both as the action's menu label (with "..." appended) and as the prefix of every report
   * and status-bar message, so changing it changes all of them.
   */
  private static final String MENU_NAME = "精度管理表用CSV保存";
  /**
   * Value written into both cells of a row when any code in that row's ranges has a count above
   * zero; rows with no match keep whatever the template holds.
   */
  private static final String FIND_NUMBER = "0";

  private AppMediator appMediator;
  /**
   * Created lazily on the first invocation and kept afterwards, so later invocations reuse the
   * same dialog after re-initializing it.
   */
  private DMPreciseManageTableDialog dmPreciseManageTableDialog;

  public DMPreciseManageTableAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent e) {
    measureInitialize();

    LandReport landReport = appMediator.getLandReport();

    // 「報告結果画面」に切り替え
    appMediator.popReportPanel();
    LandFrame landFrame = appMediator.getLandFrame();

    boolean isExtendDm = appMediator.isExtendDm();

    // Only the first creation packs and centers the dialog over the frame; reuse just calls
    // initialize() again, so the dialog keeps the position it had before.
    if (dmPreciseManageTableDialog == null) {
      dmPreciseManageTableDialog =
          new DMPreciseManageTableDialog(MENU_NAME, appMediator);
      dmPreciseManageTableDialog.initialize();
      dmPreciseManageTableDialog.pack();
      dmPreciseManageTableDialog.setLocationToCenter(landFrame);
    } else {
      dmPreciseManageTableDialog.initialize();
    }

    dmPreciseManageTableDialog.show();
    // The code reads isOK() right after show() returns and returns here when it is false, so a
    // cancelled dialog starts no work.
    if (! dmPreciseManageTableDialog.isOK()) {
      return;
    }

    // ステーターバーを消す
    appMediator.messageToStatusbar(null);

    // The file loop runs off the event thread so the frame and the progress monitor stay
    // responsive while files are read.
    spawn();
  }

  private void spawn() {
    Runnable runnable = new Runnable() {
      public void run() {
        process0();
      }
    };
    new Thread(runnable).start();
  }

  /**
   * Frames the job for reporting: it shows a wait cursor, starts the monitor and runs process1.
   * The finally block restores the cursor, writes the end-of-run report and sets
   * measureProcessDone on every path, including the early returns in both catch blocks.
   */
  private void process0() {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR,
        performance.getMemoryInformation(false));

    landReport.report(Reportable.REPORT,
        MENU_NAME + "開始...");

    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(MENU_NAME + "開始...");

    LandFrame landFrame = appMediator.getLandFrame();
    Cursor sourceCursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // スレッドの監視を開始
      MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
      monitor.spawn(appMediator.getLandFrame());

      process1();

    } catch (OutOfMemoryError e) {
      // 強制的にＧＣを動かす
      System.gc();
      landReport.report(Reportable.WARNING,
          "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;

    } catch (Exception e) {
      e.printStackTrace();
      return;

    } finally {
      landFrame.setCursor(sourceCursor);
      performance.report(landReport);
      landReport.report(Reportable.REPORT,
          MENU_NAME + "終了");
      landReport.report(Reportable.SEPARATOR,
          performance.getMemoryInformation(true));
      landStatusBar.message(MENU_NAME + "終了");
      appMediator.showReportLastRow();
      measureProcessDone = true;
    }
  }

  /**
   * Checks the DM folder, the template file and the CSV folder in that order with File.exists().
   * The first missing path is reported and stops the run before any file is read.
   */
  private void process1() {
    LandReport landReport = appMediator.getLandReport();

    String dmFolder = dmPreciseManageTableDialog.getDmFolder();
    File dmFolderFile = new File(dmFolder);
    if (! dmFolderFile.exists()) {
      landReport.report(Reportable.WARNING,
          MENU_NAME + " " + "フォルダ" +
          "[" + dmFolder + "]" +
          "がありません");
      return;
    }

    String templateCsv = dmPreciseManageTableDialog.getTemplateCsv();
    File templateCsvFile = new File(templateCsv);
    if (! templateCsvFile.exists()) {
      landReport.report(Reportable.WARNING,
          MENU_NAME + " " + "ファイル" +
          "[" + templateCsv + "]" +
          "がありません");
      return;
    }

    String csvFolder = dmPreciseManageTableDialog.getCsvFolder();
    File csvFolderFile = new File(csvFolder);
    if (! csvFolderFile.exists()) {
      landReport.report(Reportable.WARNING,
          MENU_NAME + " " + "フォルダ" +
          "[" + csvFolder + "]" +
          "がありません");
      return;
    }

    process2(dmFolderFile, templateCsvFile, csvFolderFile);

    // Cancellation is only noticed between files in process2, so this warning comes after the
    // current file has been finished.
    if (measureCanceled) {
      landReport.report(Reportable.WARNING,
          MENU_NAME + " " + "処理が途中でキャンセルされました");
      return;
    }
  }

  private void process2(File dmFolderFile, File templateCsvFile,
      File csvFolderFile) {

    LandReport landReport = appMediator.getLandReport();

    // listFiles() returns null when the path is not a directory or cannot be listed, so an
    // existing plain file given as the DM folder ends here with the empty-folder warning.
    File[] fileArray = dmFolderFile.listFiles();
    if (fileArray == null || fileArray.length == 0) {
      landReport.report(Reportable.WARNING,
          dmFolderFile.getAbsolutePath() + "にはファイルがありません");
      return;
    }

    // DMデータファイルを得る
    ArrayList list = new ArrayList(fileArray.length);
    // Keeps only entries whose names pass StringUtil.isSameExtension for ".dm" or ".kih";
    // everything else in the folder is ignored.
    for (int i = 0; i < fileArray.length; i++) {
      if (StringUtil.isSameExtension(fileArray[i].getName(),
          ".dm") ||
          StringUtil.isSameExtension(fileArray[i].getName(),
          ".kih")) {
        list.add(fileArray[i]);
      }
    }
    if (list.size() == 0) {
      landReport.report(Reportable.WARNING,
          dmFolderFile.getAbsolutePath() + "にはDMデータファイルがありません");
      return;
    }

    Object[] dmFileArray = list.toArray();
    landReport.report(Reportable.REPORT,
        "DMデータファイルの数" + "=" + dmFileArray.length);

    // Resets the progress text and total before the loop; measureCountCurrent is zero-based while
    // measureString0 shows a one-based position, e.g. "3/10 name.dm" while measureCountCurrent is
    // 2.
    measureString0 = null;
    measureString1 = null;
    measureCountAll = dmFileArray.length;

    for (int i = 0; i < dmFileArray.length; i++) {
      if (measureCanceled) {
        break;
      }
      File dmFile = (File)dmFileArray[i];

      measureCountCurrent = i;
      measureString0 = (i + 1) + "/" + dmFileArray.length + " " +
          dmFile.getName();

      // A file that fails to read has already been reported by createDmData and is skipped, so one
      // bad file does not stop the rest.
      DMData dmData = createDmData(dmFile);
      if (dmData == null) {
        continue;
      }

      process3(dmData, templateCsvFile, csvFolderFile);
    }
  }

  /**
   * Builds and saves the table for one DM file. The template is read again for each file, so the
   * "0" marks from an earlier file never carry over into the next output.
   */
  private void process3(DMData dmData, File templateCsvFile,
      File csvFolderFile) {

    LandReport landReport = appMediator.getLandReport();

    CSVData csvData = new CSVData();
    if (! csvData.readCsvFile(templateCsvFile.getAbsolutePath(),
        templateCsvFile.getName(), landReport)) {
      return;
    }

    // 図式コードごとの個数を求める
    int[] classCodeCountArray = new int[10000];
    int[] classCodeCountArrayExtend = new int[10000];
    dmData.getClassCodeCountForTable(classCodeCountArray,
        classCodeCountArrayExtend);

    // シート番号をテンプレートに書き込む
    String surveyNumber = dmData.getSheetNumber();
    if (surveyNumber == null || surveyNumber.length() == 0) {
      // Used when the file has no sheet number. The resulting name is written into C7 and becomes
      // the output file name, so two inputs that resolve to the same name target the same CSV
      // path.
      surveyNumber = StringUtil.getBodyName(dmData.getFileName());
    }
    csvData.setStringA1('C', 7, surveyNumber);

    // Ｄ列・Ｅ列に"0"を設定
    process3(1100, 1199, 'D', 'E', 9, classCodeCountArray, csvData);
    process3(1100, 1199, 'D', 'E', 10, classCodeCountArray, csvData);
    process3(2100, 2199, 'D', 'E', 11, classCodeCountArray, csvData);
    process3(2100, 2199, 'D', 'E', 12, classCodeCountArray, csvData);
    process3(2200, 2209, 'D', 'E', 13, classCodeCountArray, csvData);
    process3(2210, 2219, 'D', 'E', 14, classCodeCountArray, csvData);
    process3(2220, 2229, 'D', 'E', 15, classCodeCountArray, csvData);
    process3(2230, 2239, 'D', 'E', 16, classCodeCountArray, csvData);
    process3(2240, 2249, 'D', 'E', 17, classCodeCountArray, csvData);
    process3(2250, 2269, 'D', 'E', 18, classCodeCountArray, csvData);
    process3(2300, 2399, 'D', 'E', 19, classCodeCountArray, csvData);
    process3(2300, 2399, 'D', 'E', 20, classCodeCountArray, csvData);
    process3(2400, 2419, 'D', 'E', 21, classCodeCountArray, csvData);
    process3(2420, 2429, 'D', 'E', 22, classCodeCountArray, csvData);
    process3(3000, 3099, 'D', 'E', 23, classCodeCountArray, csvData);
    process3(3000, 3099, 'D', 'E', 24, classCodeCountArray, csvData);
    process3(3400, 3499, 'D', 'E', 25, classCodeCountArray, csvData);
    process3(3500, 3599, 'D', 'E', 26, classCodeCountArray, csvData);
    process3(3500, 3599, 'D', 'E', 27, classCodeCountArray, csvData);
    process3(4100, 4199, 'D', 'E', 28, classCodeCountArray, csvData);

    // Ｉ列・Ｊ列に"0"を設定
    process3(4100, 4199, 'I', 'J', 9, classCodeCountArray, csvData);
    process3(4200, 4209, 'I', 'J', 10, classCodeCountArray, csvData);
    process3(4210, 4219, 'I', 'J', 11, classCodeCountArray, csvData);
    process3(4220, 4229, 'I', 'J', 12, classCodeCountArray, csvData);
    process3(4230, 4239, 'I', 'J', 13, classCodeCountArray, csvData);
    process3(4240, 4249, 'I', 'J', 14, classCodeCountArray, csvData);
    process3(4250, 4259, 'I', 'J', 15, classCodeCountArray, csvData);
    process3(4260, 4269, 'I', 'J', 16, classCodeCountArray, csvData);
    process3(5100, 5199, 'I', 'J', 17, classCodeCountArray, csvData);
    process3(5200, 5209, 'I', 'J', 18, classCodeCountArray, csvData);
    process3(5210, 5219, 'I', 'J', 19, classCodeCountArray, csvData);
    process3(5220, 5229, 'I', 'J', 20, classCodeCountArray, csvData);
    process3(5230, 5239, 'I', 'J', 21, classCodeCountArray, csvData);
    process3(5240, 5249, 'I', 'J', 22, classCodeCountArray, csvData);
    process3(5250, 5259, 'I', 'J', 23, classCodeCountArray, csvData);
    process3(6100, 6109, 'I', 'J', 24, classCodeCountArray, csvData);
    process3(6110, 6119, 'I', 'J', 25, classCodeCountArray, csvData);
    process3(6120, 6129, 'I', 'J', 26, classCodeCountArray, csvData);
    process3(6130, 6139, 'I', 'J', 27, classCodeCountArray, csvData);
    process3(6140, 6149, 'I', 'J', 28, classCodeCountArray, csvData);

    // Ｎ列・Ｏ列に"0"を設定
    process3(6210, 6219, 'N', 'O', 9, classCodeCountArray, csvData);
    process3(6210, 6219, 'N', 'O', 10, classCodeCountArray, csvData);
    process3(6220, 6239, 'N', 'O', 11, classCodeCountArray, csvData);
    process3(6220, 6239, 'N', 'O', 12, classCodeCountArray, csvData);
    process3(6300, 6399, 'N', 'O', 13, classCodeCountArray, csvData);
    process3(6300, 6399, 'N', 'O', 14, classCodeCountArray, csvData);
    process3(7100, 7199, 'N', 'O', 15, classCodeCountArray, csvData);
    process3(7100, 7199, 'N', 'O', 16, classCodeCountArray, csvData);
    process3(7200, 7299, 'N', 'O', 17, classCodeCountArray, csvData);
    process3(7200, 7299, 'N', 'O', 18, classCodeCountArray, csvData);
    process3(7300, 7399, 'N', 'O', 19, classCodeCountArray, csvData);
    process3(7300, 7399, 'N', 'O', 20, classCodeCountArray, csvData);

    // For extended DM data, rows 23, 26 and 28 also count extra code ranges. For example, with
    // counts at 2255 and 2256 both zero and a count of 2 at 8123, cells N23 and O23 still get "0".
    if (dmData.isFromExtendDm()) {
      process3(8110, 8112, 'N', 'O', 21, classCodeCountArrayExtend, csvData);
      process3(8113, 8119, 'N', 'O', 22, classCodeCountArrayExtend, csvData);
      process3(2255, 2256, 8121, 8126, 'N', 'O', 23, classCodeCountArrayExtend, csvData);
      process3(8131, 8134, 'N', 'O', 24, classCodeCountArrayExtend, csvData);
      process3(8140, 8142, 'N', 'O', 25, classCodeCountArrayExtend, csvData);
      process3(3404, 3404, 5213, 5238, 8151, 8153, 'N', 'O', 26, classCodeCountArrayExtend, csvData);
      process3(8161, 8163, 'N', 'O', 27, classCodeCountArrayExtend, csvData);
      process3(7101, 7108, 7301, 7312, 8171, 8171, 'N', 'O', 28, classCodeCountArrayExtend, csvData);
    } else {
      process3(8110, 8112, 'N', 'O', 21, classCodeCountArrayExtend, csvData);
      process3(8113, 8119, 'N', 'O', 22, classCodeCountArrayExtend, csvData);
      process3(8121, 8126, 'N', 'O', 23, classCodeCountArrayExtend, csvData);
      process3(8131, 8134, 'N', 'O', 24, classCodeCountArrayExtend, csvData);
      process3(8140, 8142, 'N', 'O', 25, classCodeCountArrayExtend, csvData);
      process3(8151, 8153, 'N', 'O', 26, classCodeCountArrayExtend, csvData);
      process3(8161, 8163, 'N', 'O', 27, classCodeCountArrayExtend, csvData);
      process3(8171, 8173, 'N', 'O', 28, classCodeCountArrayExtend, csvData);
    }

    // CSVファイルを保存する
    File csvFile = new File(csvFolderFile, surveyNumber + ".csv");
    if (csvData.saveCsvFile(csvFile, landReport)) {
      landReport.report(Reportable.REPORT, "保存" + " " +
          csvFile.getAbsolutePath());
    }
    // Scrolls the report after each file, so progress is visible while the loop is still running.
    appMediator.showReportLastRow();
  }

  /**
   * Marks a row when any code from startClassCode to endClassCode, both inclusive, has a positive
   * count. It stops at the first hit and writes the same value into both columns; when nothing is
   * found it writes nothing.
   */
  private void process3(int startClassCode, int endClassCode, char column0,
      char column1, int row, int[] classCodeCountArray, CSVData csvData) {

    boolean code = false;

    for (int i = startClassCode; i <= endClassCode; i++) {
      if (classCodeCountArray[i] > 0) {
        code = true;
        break;
      }
    }

    if (code) {
      csvData.setStringA1(column0, row, FIND_NUMBER);
      csvData.setStringA1(column1, row, FIND_NUMBER);
    }
  }

  /**
   * Same test over two inclusive ranges; the second range is scanned only when the first had no
   * positive count.
   */
  private void process3(int startClassCode, int endClassCode,
      int startClassCode2, int endClassCode2, char column0, char column1,
      int row, int[] classCodeCountArray, CSVData csvData) {

    boolean code = false;

    for (int i = startClassCode; i <= endClassCode; i++) {
      if (classCodeCountArray[i] > 0) {
        code = true;
        break;
      }
    }

    if (code == false) {
      for (int i = startClassCode2; i <= endClassCode2; i++) {
        if (classCodeCountArray[i] > 0) {
          code = true;
          break;
        }
      }
    }

    if (code) {
      csvData.setStringA1(column0, row, FIND_NUMBER);
      csvData.setStringA1(column1, row, FIND_NUMBER);
    }
  }

  /**
   * Same test over three inclusive ranges, each scanned only when all earlier ones found nothing;
   * a single code can be passed as a range whose bounds are equal, such as 3404 to 3404.
   */
  private void process3(int startClassCode, int endClassCode,
      int startClassCode2, int endClassCode2, int startClassCode3,
      int endClassCode3, char column0, char column1, int row,
      int[] classCodeCountArray, CSVData csvData) {

    boolean code = false;

    for (int i = startClassCode; i <= endClassCode; i++) {
      if (classCodeCountArray[i] > 0) {
        code = true;
        break;
      }
    }

    if (code == false) {
      for (int i = startClassCode2; i <= endClassCode2; i++) {
        if (classCodeCountArray[i] > 0) {
          code = true;
          break;
        }
      }
    }

    if (code == false) {
      for (int i = startClassCode3; i <= endClassCode3; i++) {
        if (classCodeCountArray[i] > 0) {
          code = true;
          break;
        }
      }
    }

    if (code) {
      csvData.setStringA1(column0, row, FIND_NUMBER);
      csvData.setStringA1(column1, row, FIND_NUMBER);
    }
  }

  /**
   * Reads one DM file and returns null on any failure after reporting a warning. A
   * DMFormatException gets its own message about a bad format, and any other exception gets a
   * generic read-failure message.
   */
  private DMData createDmData(File dmFile) {
    LandFrame landFrame = appMediator.getLandFrame();
    LandReport landReport = appMediator.getLandReport();

    DMReader dmReader = new DMReader();
    DMData dmData;

    try {
      // The coordinate and point lists and the side-length flags are all passed as null.
      ArrayList[][] coordinateList2d = null;
      ArrayList[][] koOriginPointList2d = null;
      ArrayList[][] gaPointList2d = null;
      boolean[] sideLength = null;

      dmData = dmReader.readDmFile0(dmFile.getAbsolutePath(), dmFile.getName(),
          true,
          coordinateList2d, koOriginPointList2d, gaPointList2d, sideLength,
          landReport, false, false, landFrame);

    } catch (DMFormatException e) {
      landReport.report(Reportable.WARNING,
          dmFile.getAbsolutePath() + "のフォーマットに問題がありリードできません");
      return null;
    } catch (Exception e) {
      landReport.report(Reportable.WARNING,
          dmFile.getAbsolutePath() + "がリードできません");
      return null;
    }

    return dmData;
  }
}
