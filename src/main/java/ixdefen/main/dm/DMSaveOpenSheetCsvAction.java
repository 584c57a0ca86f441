/*
 * Exports the sheet-level (図郭) fields of DM files to paired SYLK and CSV files, writes edited SYLK
 * values back into copies of those DM files, and compares original and rewritten DM files line by
 * line. actionPerformed checks the license and shows a reused dialog; if the user confirms, it
 * starts a thread that runs runProcessing, which calls the save, update and diff steps in that
 * fixed order, each only if the dialog selected it. Each step reads its folder paths from the
 * dialog, reports through the mediator's LandReport, and updates the inherited measure fields of
 * this action, which is also handed to a MonitorMulti. The save step writes each value as a row
 * keyed by I, J, category letter and name, and the update step looks up those same keys when it
 * reads the SYLK back.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMSheetSub;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.slk.SLKData;
import ixdefen.file.slk.SLKReader;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** 
 * 図郭のSYLK保存と復旧でのメインクラス<br>
 * */
public class DMSaveOpenSheetCsvAction extends MeasurableAction {

  /** メニュー項目名 */
    private final static String MENU_NAME =  "図郭のSYLK保存と復旧";

  /** 拡張DMを扱うか否か */
  private boolean doExtendDm;
  
    // 画面処理用のクラスを定義する
    private AppMediator appMediator;
    /**
     * Created on the first menu selection and kept for later ones, so the background steps read
     * the current folder paths and step flags from this same instance.
     */
    private DMSaveOpenSheetCsvDialog dmSaveOpenSheetCsvDialog;

    /** コンストラクタ */
    public DMSaveOpenSheetCsvAction(boolean doExtendDm, AppMediator appMediator) {
    super(MENU_NAME + "...");
    // When false, every step that reads a DM file flagged as extended skips that file with a
    // warning instead of processing it.
    this.doExtendDm = doExtendDm;
    this.appMediator =  appMediator;
    }

    /** メニュー選択時の処理 */
    public void actionPerformed(ActionEvent e) {
    // Resets the inherited progress and cancel state before anything else, so a monitor from an
    // earlier run does not see stale counts or flags.
    super.measureInitialize();

    //chk:
    //ライセンスが設定されていない場合はこのメニューは使えない
    if(!AppOpt.isLicenseOK()) {
      // Without a license the action stops here, before the dialog is built or shown.
      appMediator.showWarningDialog(
        MENU_NAME,
        "ライセンスが設定されていないのでこのメニューはつかえません");
      return;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    
    //dialog:
    if(dmSaveOpenSheetCsvDialog == null) {
      // The first time only, the dialog is built, packed and centred on the main frame; later
      // selections re-run initialize on the same dialog and leave its size and position as they
      // were.
      dmSaveOpenSheetCsvDialog = new DMSaveOpenSheetCsvDialog(
          MENU_NAME,
          appMediator
      );
      dmSaveOpenSheetCsvDialog.initialize();
      dmSaveOpenSheetCsvDialog.pack();
      dmSaveOpenSheetCsvDialog.setLocationToCenter(landFrame);
    } else {
      dmSaveOpenSheetCsvDialog.initialize();
    }
    // The result is read as soon as show returns, so nothing runs unless the dialog reports OK.
    dmSaveOpenSheetCsvDialog.show();
    //chk:
    if(!dmSaveOpenSheetCsvDialog.isOK()) {
      return;
    }
    
    //report:
    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);

    //処理実行開始:
    spawn();
    }

    /** 別スレッドで処理を実行 */
    private void spawn() {
    // Each confirmed menu selection starts its own thread, so the file work runs off the event
    // thread while the frame and monitor stay responsive.
    final Runnable runnable = new Runnable() {

            /** スレッド起動後の実行メソッド */
            public void run() {
        //バックグラウンド処理実行:
        runInBackground();
          }
    };
    // The thread is started and not joined; completion is signalled only through
    // measureProcessDone, which runInBackground sets in its finally block.
    Thread t = new Thread(runnable);
    t.start();
    }

    /** バックグラウンド処理実行 */
    private void runInBackground() {
    // The frame's current cursor is saved so the finally block can restore it however the
    // processing ends.
    LandFrame landFrame = appMediator.getLandFrame();

    //chk:
    //画面の再描画を行う処理はなし
    
    //カーソルを砂時計に変更する:
    Cursor defaultCursor =  landFrame.getCursor();
    // The wait cursor stays set until the finally block below, including after an
    // OutOfMemoryError.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    //処理実行:
    try {
      //モニタースレッド:
      MonitorMulti runMonitor = 
        new MonitorMulti(this, MENU_NAME);
      // The monitor is given this action, so it has access to the measure counters and strings
      // that the steps update while they loop over files.
      runMonitor.spawn(appMediator.getLandFrame());
      
      //処理開始:
      runProcessing();
    } catch (OutOfMemoryError oom) {
      // Only OutOfMemoryError is caught here; it is reported as a warning plus separator and a
      // dialog, and the cursor and done flag are still handled in finally.
      oom.printStackTrace();
      System.gc();
      //report:
      LandReport landReport =  appMediator.getLandReport();
      // The warning reaches the report so the user sees why the run stopped, even after the dialog
      // is closed.
      landReport.report(Reportable.WARNING,"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR,null);
      //dialog:
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      //chk:
      //画面の再描画を行う処理はなし
      //カーソルを元に戻す:
      landFrame.setCursor(defaultCursor);
      //終了した場合:
      // 本メソッド外で処理が終了したのを判定したい場合に使用する
      measureProcessDone = true; 
    }
    }

    /** 処理の実行 */
    private void runProcessing() {
    //計測開始：
    Performance performance = new Performance();
    
    //report:
    LandReport landReport =  appMediator.getLandReport();
    // A Performance object created just above measures the whole run, and its figures are written
    // at the end together with a memory summary.
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    //バッファ生成：
    CheckInfo checkInfo = new CheckInfo(1000);
    
    //1ステップずつ実行:
    runSteps(checkInfo);
    
    //chk:
    if(measureCanceled) {
      // Only a message is added when the cancel flag is set; the mediator updates, redraw and end
      // report below still run.
      landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    }

    //ログに追加:
    appMediator.setCheckInfoChecked2(null);
    // The second check list is cleared and this run's CheckInfo becomes the first one, so the
    // coordinate list shows only this run's entries.
    appMediator.setCheckInfoChecked1(checkInfo ,MENU_NAME);
    
    //dialog:
    if(checkInfo.size() > 0) {
      // The coordinate list panel is opened only when the run collected at least one entry.
      appMediator.popCoordListPanelChecked1();
    }
    //再描画:
    appMediator.updateDraw();
    // Both the general draw update and the 2D redraw run after every run, whichever steps were
    // chosen.
    appMediator.draw2D();

    //計測終了：
    performance.report(landReport);
    // The end message follows the performance report, and the separator line carries the memory
    // information text.
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      appMediator.messageToStatusbar(MENU_NAME + "終了");

    //chk:
    appMediator.showReportLastRow();
    }

    /** 処理を段階的に実行 */
    private void runSteps(CheckInfo checkInfo) {
    // The three steps are independent choices in the dialog but always run in this order; the diff
    // step reads the DM output folder that the update step writes, so running both shows the
    // differences of the files just written.
    LandReport landReport = appMediator.getLandReport();

    //0.DM図郭毎SYLK,CSV保存:
    if(dmSaveOpenSheetCsvDialog.isProcess0Save()) {
      // Step 0 writes one SYLK and one CSV file per DM file found in the first DM input folder.
      processSave0(checkInfo);
    }

    //1.SYLK値反映DM保存:
    if(dmSaveOpenSheetCsvDialog.isProcess1Update()) {
      // Step 1 reads the DM files of the second DM input folder, applies the matching SYLK values
      // and writes the results to the DM output folder.
      processUpdate0(checkInfo);
    }
    
    //2.DMのSYLK,CSV差分:
    if(dmSaveOpenSheetCsvDialog.isProcess2Diff()) {
      // Step 2 compares the first DM input folder with the DM output folder, file by file with
      // matching names.
      processDiff0(checkInfo);
    }
    }

    // 以下は、図郭毎のSYLK,CSV書き出しに使用されるメソッドである。
    //==============================================

    /** 処理0 */
    private void processSave0(CheckInfo checkInfo) {
    // Both folders must exist before any file is read; a missing folder ends this step with a
    // warning, and the later steps still run.
    LandReport landReport =  appMediator.getLandReport();

    //check:
    File dmFolder = new File(dmSaveOpenSheetCsvDialog.getFolderInputDm0());
    if(!dmFolder.exists()) {
      landReport.report(Reportable.WARNING,
        "DMフォルダ" + dmFolder.getAbsolutePath() + "がありません");
      return;
    }
    File sylkFolder = new File(dmSaveOpenSheetCsvDialog.getFolderOutputSlk());
    if(!sylkFolder.exists()) {
      landReport.report(Reportable.WARNING,
        "SYLKファイル出力フォルダ" + sylkFolder.getAbsolutePath() + "がありません");
      return;
    }

    //1.DMを取得する:
    File[] files = dmFolder.listFiles();
    // listFiles returns null when the path is not a readable directory, so that case and an empty
    // folder get the same warning.
    if(files == null || files.length == 0) {
      landReport.report(Reportable.WARNING,
        "DMフォルダ" + dmFolder.getAbsolutePath() + "にはファイルがありません");
      return;
    }
    // Only names that pass the extension checks below are kept, in the order listFiles returned
    // them, and that order is the processing order.
    ArrayList dmFiles = new ArrayList(files.length);
    for(int i = 0; i < files.length; i++) {
      String fileName = files[i].getName();
      if(StringUtil.isSameExtension(fileName,"dm") ||
         StringUtil.isSameExtension(fileName,".kih")) {
        dmFiles.add(files[i]);
      }
    }
    //check:
    int dmSize = dmFiles.size();
    // Files with other extensions in the folder do not count; if none pass, nothing is written.
    if(dmSize == 0) {
      landReport.report(Reportable.WARNING,
        "DMフォルダ" + dmFolder.getAbsolutePath() + "には.dmあるいは.kihファイルがありません");
      return;
    }

    //2.ファイル毎の処理:
    //計測準備:
    measureCountAll = dmSize;
    //ファイル分ループ:
    for(int i = 0; i < dmSize; i++) {
      //計測・一時的なメッセージ用:
      measureCountCurrent = i;
      //処理実行:
      File dmFile = (File)dmFiles.get(i);
      // The monitor text is 1-based, so for 3 files the second one shows as "2/3 " followed by its
      // absolute path, while measureCountCurrent holds 1.
      measureString0 = (i + 1) + "/" + dmSize + " " + dmFile.getAbsolutePath();
      // Each DM file is handled on its own; a read failure or unsupported extended file only adds
      // a warning and the loop goes on with the next file.
      processSave1(dmFile, sylkFolder, checkInfo);
      //chk:
      appMediator.showReportLastRow();
    }
  }

    /** 処理1 */
    private void processSave1(
      File dmFile, File outputSlkFolder, CheckInfo checkInfo) {
    // The file path is reported first so that any warning below appears under the file it belongs
    // to.
    LandReport landReport =  appMediator.getLandReport();
    landReport.report(Reportable.REPORT, dmFile.getAbsolutePath());

    //1.読み込み:
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    //check:
    if(dmData == null) {
      // createDmData returns null when the file cannot be read; no output file is created in that
      // case.
      landReport.report(Reportable.WARNING,
        dmFile.getAbsolutePath() + "がリードできません");
      return;
    }
    //check:
    if(dmData.isFromExtendDm()) {
      // Extended DM files pass only when the action was built with doExtendDm set.
      if(!doExtendDm) {
        landReport.report(Reportable.WARNING,
          dmFile.getAbsolutePath() + 
          "は準則のDM(拡張DM)で、このアプリケーションでは未サポートです");
        return;
      }
    }
    
    //ファイルを取得する:
    File sylkFile = new File(outputSlkFolder, 
      StringUtil.getBodyName(dmFile.getName()) + ".slk");
    // Both outputs take the DM file's body name, the same name processUpdate0 later looks for when
    // it pairs a DM file with its SYLK file.
    File csvFile = new File(outputSlkFolder, 
      StringUtil.getBodyName(dmFile.getName()) + ".csv");
    // The SYLK file is opened before the CSV file, and both must open before processSave2 writes
    // anything.
    try {
      FileOutputStream sylkFos = new FileOutputStream(sylkFile);
      BufferedOutputStream sylkBos = new BufferedOutputStream(sylkFos);
      PrintStream sylkPs = new PrintStream(sylkBos);
      
      FileOutputStream csvFos = new FileOutputStream(csvFile);
      BufferedOutputStream csvBos = new BufferedOutputStream(csvFos);
      PrintStream csvPs = new PrintStream(csvBos);
    
      //2.保存:
      processSave2(dmData, sylkPs, csvPs);
      
      //closing:
      sylkPs.close();
      // Closing the PrintStreams flushes the buffered streams beneath them, so the files are
      // complete only after these two calls.
      csvPs.close();

      //report:
      landReport.report(Reportable.REPORT,sylkFile.getAbsolutePath() + "を保存しました");
      landReport.report(Reportable.REPORT,csvFile.getAbsolutePath() + "を保存しました");
    } catch(FileNotFoundException e) {
      // Only FileNotFoundException is caught, so a file that cannot be opened for writing ends the
      // work on this DM file with this warning.
      landReport.report(Reportable.WARNING,
        csvFile.getAbsolutePath() + "を開くことができませんでした。" +
        "他のアプリケーションで開かれているかもしれません");
    }
    //chk:
    appMediator.showReportLastRow();
    }

    /** 処理2 */
    private void processSave2(
      DMData dmData, PrintStream sylkPs, PrintStream csvPs) {
    // The SYLK output is framed by the ID record written first and the end record written last;
    // processSave3 must run between them.
    LandReport landReport = appMediator.getLandReport();

    //header:
    SLKWriteUtil.writeID(sylkPs, "WelraTro3D");
    //1line:
    SLKWriteUtil.writeCell(sylkPs, 0, 0, "I");
    // Row 0 holds the six column titles, and processSave4 fills the same six columns in every
    // later row: I, J, category letter, item name, value and byte count.
    SLKWriteUtil.writeCell(sylkPs, 0, 1, "J");
    SLKWriteUtil.writeCell(sylkPs, 0, 2, "図郭");
    SLKWriteUtil.writeCell(sylkPs, 0, 3, "名称");
    SLKWriteUtil.writeCell(sylkPs, 0, 4, "内容");
    SLKWriteUtil.writeCell(sylkPs, 0, 5, "備考");
    
    //csv:
    csvPs.println("I,J,図郭,名称,内容,備考");
    
    //list:
    processSave3(dmData, sylkPs, csvPs);
    
    //footer:
    SLKWriteUtil.writeEnd(sylkPs);
    }

    /** 処理3 */
    private void processSave3(
      DMData dmData, PrintStream sylkPs, PrintStream csvPs) {
    // Rows are written in a fixed order, so the same DM structure always gives the same row
    // numbers; the update step does not depend on row numbers, only on the keys in columns 0 to 3.
    LandReport landReport = appMediator.getLandReport();

    // The extended flag adds two rows to block a, which shifts every later row down by two.
    boolean fromExtendDm = dmData.isFromExtendDm();
    DMSheetMain dmSheetMain = dmData.getDmSheetMain();
    
    //1.1←図郭層:
    int y = 1; //行位置
    //図郭総括ブロック:
    y++; //empty line
    // Each block starts with a skipped SYLK row and a blank CSV line. Tracing y: it starts at 1,
    // the skip makes it 2, the first item is written at row 2 and y becomes 3, so row 1 stays
    // blank under the header.
    csvPs.println();
    // All sheet-level rows use I=1 and J=1; processUpdate3 only applies rows with these keys and
    // category "a".
    processSave4(y++,1,1,"a","図郭識別番号",
        dmSheetMain.getSheetNumber(),sylkPs,csvPs);
    processSave4(y++,1,1,"a","図郭名称",
        dmSheetMain.getSheetName(),sylkPs,csvPs);
    processSave4(y++,1,1,"a","地図情報レベル",
        dmSheetMain.getMapLevel(),sylkPs,csvPs);
    processSave4(y++,1,1,"a","タイトル名",
        dmSheetMain.getTitleName(),sylkPs,csvPs);
    processSave4(y++,1,1,"a","修正回数",
        dmSheetMain.getModifyCount(),sylkPs,csvPs);
    //拡張DMの場合:
    if(fromExtendDm) {
      //拡張情報1 (=1)
      processSave4(y++,1,1,"a","バージョン",
          1,sylkPs,csvPs);
      // The version row always writes the constant 1, not a value read from the DM data.
      processSave4(y++,1,1,"a","空き領域区分",
          dmSheetMain.getEmptyFieldDivision(),sylkPs,csvPs);
    }
    
    //座標範囲:
    y++; //empty line
    csvPs.println();
    // The true argument selects the first set of sheet corner coordinates, and false further down
    // selects the second set; both are written under category "b".
    processSave4(y++,1,1,"b","図郭座標(1)左下図郭座標X",
        dmSheetMain.getCoordB0(true),sylkPs,csvPs);
    processSave4(y++,1,1,"b","図郭座標(1)左下図郭座標Y",
        dmSheetMain.getCoordB1(true),sylkPs,csvPs);
    processSave4(y++,1,1,"b","図郭座標(1)右上図郭座標X",
        dmSheetMain.getCoordB2(true),sylkPs,csvPs);
    processSave4(y++,1,1,"b","図郭座標(1)右上図郭座標Y",
        dmSheetMain.getCoordB3(true),sylkPs,csvPs);

    processSave4(y++,1,1,"b","要素数",
        dmSheetMain.getElementCount(),sylkPs,csvPs);
    processSave4(y++,1,1,"b","レコード数",
        dmSheetMain.getRecordCount(),sylkPs,csvPs);
    processSave4(y++,1,1,"b","座標値の単位",
        dmSheetMain.getCoordUnit(),sylkPs,csvPs);

    processSave4(y++,1,1,"b","図郭座標(2)左上図郭座標X",
        dmSheetMain.getCoordB0(false),sylkPs,csvPs);
    processSave4(y++,1,1,"b","図郭座標(2)左上図郭座標Y",
        dmSheetMain.getCoordB1(false),sylkPs,csvPs);
    processSave4(y++,1,1,"b","図郭座標(2)右下図郭座標X",
        dmSheetMain.getCoordB2(false),sylkPs,csvPs);
    processSave4(y++,1,1,"b","図郭座標(2)右下図郭座標Y",
        dmSheetMain.getCoordB3(false),sylkPs,csvPs);
    
    //隣接図郭情報:
    y++; //empty line
    csvPs.println();
    // The adjacent-sheet getter is called with 1 to 8, one row each, all with I=1 and J=1.
    processSave4(y++,1,1,"c","隣接図郭識別番号(1)",
        dmSheetMain.getNextSheet(1),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(2)",
        dmSheetMain.getNextSheet(2),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(3)",
        dmSheetMain.getNextSheet(3),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(4)",
        dmSheetMain.getNextSheet(4),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(5)",
        dmSheetMain.getNextSheet(5),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(6)",
        dmSheetMain.getNextSheet(6),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(7)",
        dmSheetMain.getNextSheet(7),sylkPs,csvPs);
    processSave4(y++,1,1,"c","隣接図郭識別番号(8)",
        dmSheetMain.getNextSheet(8),sylkPs,csvPs);
    
    //2.1←カメラ認識コード:
    int dmSheetSubSize = dmSheetMain.getDmSheetSubSize();
    // Each sub-record gets its own run of rows; with no sub-records the output ends after block c.
    for(int i = 0; i < dmSheetSubSize; i++) {
      DMSheetSub dmSheetSub = dmSheetMain.getDmSheetSub(i);
      int x = (i + 1); //X位置
      y++;
      csvPs.println();
      // Each value is taken from the current sub-record, and the same skipped row and blank CSV
      // line separate it from the block before.
      processSave4(y++,x,1,"d","作成年月",dmSheetSub.getCreateDate(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","現地調査年月",dmSheetSub.getSurveyDate(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","撮影コース数",dmSheetSub.getCourseSize(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","レコード数",dmSheetSub.getRecordSize(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","入力機器",dmSheetSub.getInputDevice(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","公共測量承認番号",dmSheetSub.getPublicSurvey(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","測地成果識別コード",dmSheetSub.getResultRecog(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","図郭識別コード",dmSheetSub.getSheetRecog(),sylkPs,csvPs);
      processSave4(y++,x,1,"d","変換手法識別コード",dmSheetSub.getTransRecog(),sylkPs,csvPs);

      //2.2←作成機関ブロック:
      y++; //empty line
      // Block e starts with its own blank row and holds the organisation name and eight local
      // sheet coordinates, read by index 0 to 7.
      csvPs.println();
      processSave4(y++,x,1,"e","作業機関名",dmSheetSub.getWorkOrganization(),sylkPs,csvPs);
      //図郭座標(現地):
      processSave4(y++,x,1,"e","左下図郭座標X",dmSheetSub.getSheetFraction(0),sylkPs,csvPs);
      processSave4(y++,x,1,"e","左下図郭座標Y",dmSheetSub.getSheetFraction(1),sylkPs,csvPs);
      processSave4(y++,x,1,"e","右上図郭座標X",dmSheetSub.getSheetFraction(2),sylkPs,csvPs);
      processSave4(y++,x,1,"e","右上図郭座標Y",dmSheetSub.getSheetFraction(3),sylkPs,csvPs);
      processSave4(y++,x,1,"e","左上図郭座標X",dmSheetSub.getSheetFraction(4),sylkPs,csvPs);
      processSave4(y++,x,1,"e","左上図郭座標Y",dmSheetSub.getSheetFraction(5),sylkPs,csvPs);
      processSave4(y++,x,1,"e","右下図郭座標X",dmSheetSub.getSheetFraction(6),sylkPs,csvPs);
      processSave4(y++,x,1,"e","右下図郭座標Y",dmSheetSub.getSheetFraction(7),sylkPs,csvPs);
      
      //コースブロック:
      int courseSize = dmSheetSub.getCourseSize();
      // The number of course rows comes from getCourseSize, the same value written in the course
      // count row of block d above.
      for(int j = 0; j < courseSize; j++) {
        // J is the 1-based course index, so course 2 of sub-record 1 is written with I=1 and J=2,
        // each course under its own blank row.
        int xj = (j + 1);
        y++; //empty line
        csvPs.println();
        processSave4(y++,x,xj,"f","コース番号",dmSheetSub.getCourseNumber(j),sylkPs,csvPs);
        processSave4(y++,x,xj,"f","年月",dmSheetSub.getCourseDate(j),sylkPs,csvPs);
        processSave4(y++,x,xj,"f","縮尺",dmSheetSub.getCourseScale(j),sylkPs,csvPs);
        processSave4(y++,x,xj,"f","枚数",dmSheetSub.getCourseCount(j),sylkPs,csvPs);
        processSave4(y++,x,xj,"f","始点",dmSheetSub.getCourseInit(j),sylkPs,csvPs);
        processSave4(y++,x,xj,"f","終点",dmSheetSub.getCourseTerm(j),sylkPs,csvPs);
      }
    }
    }

    /** 処理4 指定した項目を書き出す */
    private void processSave4(
      int y, int x, int z, String xstr, String ystr, String content, 
      PrintStream sylkPs, PrintStream csvPs) {
    
    // bytes stays 0 for null or empty content, which leaves out the value cell and the byte-count
    // cell.
    int bytes = 0;
    if(content != null && content.length() > 0) {
      // getBytes uses the platform default charset, so the count depends on it; ASCII text such as
      // "AB12" gives 4 in any ASCII-compatible default.
      bytes = content.getBytes().length;
    }
    //指定した項目を書き出す:
    SLKWriteUtil.writeCell(sylkPs, y, 0, (x));
    SLKWriteUtil.writeCell(sylkPs, y, 1, (z));
    SLKWriteUtil.writeCell(sylkPs, y, 2, xstr);
    SLKWriteUtil.writeCell(sylkPs, y, 3, ystr);
    // A null or empty value writes no value cell, so that row has only its four key cells in the
    // SYLK file.
    if(content != null && content.length() > 0) {
      SLKWriteUtil.writeCell(sylkPs, y, 4, content);
    }
    // The count is written as text with a label prefix in the sixth column.
    if(bytes > 0) {
      SLKWriteUtil.writeCell(sylkPs, y, 5, "バイト数=" + bytes);
    }
    
    //csv:
    if(content != null && content.length() != 0) {
      // With content "AB" and bytes 2 the CSV line is I,J,category,name,"AB",バイト数=2; the value is
      // wrapped in double quotes.
      csvPs.println(x + "," + z + "," + xstr + "," + ystr + "," + 
        "\"" + content + "\"" + 
        (bytes > 0 ? ",バイト数=" + bytes : ""));
    } else {
      // In this branch bytes is always 0, so the line ends with the comma after the name, giving
      // an empty value field.
      csvPs.println(x + "," + z + "," + xstr + "," + ystr + "," + 
        (bytes > 0 ? ",バイト数=" + bytes : ""));
    }
    }

    /** 処理4 指定した項目を書き出す */
    private void processSave4(
      int y, int x, int z, String xstr, String ystr, int content, 
      PrintStream sylkPs, PrintStream csvPs) {
    
    //指定した項目を書き出す:
    SLKWriteUtil.writeCell(sylkPs, y, 0, (x));
    SLKWriteUtil.writeCell(sylkPs, y, 1, (z));
    SLKWriteUtil.writeCell(sylkPs, y, 2, xstr);
    SLKWriteUtil.writeCell(sylkPs, y, 3, ystr);
    // Integer values are written as numeric cells and printed unquoted in the CSV, and no byte
    // count is added.
    SLKWriteUtil.writeCell(sylkPs, y, 4, content);
    
    //csv:
    csvPs.println(x + "," + z + "," + xstr + "," + ystr + "," + content);
    }

    
    /** 処理0 */
    private void processUpdate0(CheckInfo checkInfo) {
    // All three folders are checked before any file is read; any missing one ends this step with a
    // warning.
    LandReport landReport =  appMediator.getLandReport();

    //check:
    File inputDmFolder = new File(dmSaveOpenSheetCsvDialog.getFolderInputDm1());
    // This input folder comes from the dialog's second DM folder setting, separate from the one
    // the save step reads.
    if(!inputDmFolder.exists()) {
      landReport.report(Reportable.WARNING,
        "DMフォルダ" + inputDmFolder.getAbsolutePath() + "がありません");
      return;
    }
    //check:
    File inputSlkFolder = new File(dmSaveOpenSheetCsvDialog.getFolderInputSlk());
    if(!inputSlkFolder.exists()) {
      landReport.report(Reportable.WARNING,
        "SYLKファイル入力フォルダ" + inputSlkFolder.getAbsolutePath() + "がありません");
      return;
    }
    //check:
    File outputDmFolder = new File(dmSaveOpenSheetCsvDialog.getFolderOutputDm());
    if(!outputDmFolder.exists()) {
      landReport.report(Reportable.WARNING,
        "DMファイル出力力フォルダ" + outputDmFolder.getAbsolutePath() + "がありません");
      return;
    }

    //1.ファイルを取得する:
    File[] files = inputDmFolder.listFiles();
    //check:
    if(files == null || files.length == 0) {
      landReport.report(Reportable.WARNING,
        "入力DMフォルダ" + inputDmFolder.getAbsolutePath() + "にはファイルがありません");
      return;
    }
    // DM files are picked by the same extension checks as in the save step.
    ArrayList dmFiles = new ArrayList(files.length);
    for(int i = 0; i < files.length; i++) {
      String fileName = files[i].getName();
      if(StringUtil.isSameExtension(fileName,"dm") ||
         StringUtil.isSameExtension(fileName,".kih")) {
        dmFiles.add(files[i]);
      }
    }
    //check:
    if(dmFiles.size() == 0) {
      landReport.report(Reportable.WARNING,
        "入力DMフォルダ" + 
        inputDmFolder.getAbsolutePath() + 
        "には.dmあるいは.kihファイルがありません");
      return;
    }
    //取得したファイル:
    files = inputSlkFolder.listFiles();
    //check:
    if(files == null || files.length == 0) {
      // The array is now reused for the SYLK folder listing; a SYLK folder with no entries at all
      // ends the step before any DM file is handled.
      landReport.report(Reportable.WARNING,
        "入力SYLKフォルダ" + inputSlkFolder.getAbsolutePath() + "にはファイルがありません");
      return;
    }

    //2.ファイル毎の処理:
    int slkSize = dmFiles.size();
    // The loop and its progress count run over DM files; each one looks for its SYLK partner in
    // the listing above.
    measureCountAll = slkSize;
    for(int i = 0; i < slkSize; i++) {
      //計測・一時的なメッセージ用:
      measureCountCurrent = i;
      //処理実行:
      File dmFile = (File)dmFiles.get(i);
      measureString0 = (i + 1) + "/" + slkSize + " " + dmFile.getAbsolutePath();
      // The body name is the key matched against the SYLK file names in the inner loop.
      String dmFileBodyName = StringUtil.getBodyName(dmFile.getName());
      //対応するファイルを取得する:
      File slkFile = null;
      // The first matching entry in listing order is used, and the search stops there.
      for(int j = 0; j < files.length; j++) {
        String slkFileBodyName = StringUtil.getBodyName(files[j].getName());
        // The SYLK file is matched by name without extension using a case-sensitive compare. Only
        // files with the slk extension are considered.
        if(dmFileBodyName.compareTo(slkFileBodyName) == 0 &&
           StringUtil.isSameExtension(files[j].getName(),"slk")) {
          slkFile = files[j];
          break;
        }
      }
      // A DM file without a SYLK partner is skipped with a warning, and no output file is written
      // for it.
      if(slkFile == null) {
        landReport.report(Reportable.WARNING,
          dmFile.getName() + "と同じ名前のSYLKファイルが" + 
          inputSlkFolder.getAbsolutePath() + "にありません");
        continue;
      }
      
      // The output file is written into the output folder under the DM file's own name.
      processUpdate1(dmFile, slkFile, outputDmFolder, checkInfo);
      appMediator.showReportLastRow();
    }
    }

    /** 処理1 */
    private void processUpdate1(
      File dmFile, File slkFile, File outputDmFolder, CheckInfo checkInfo) {
    // Reading and the extended-file check follow the same rules as processSave1.
    LandReport landReport =  appMediator.getLandReport();
    landReport.report(Reportable.REPORT, dmFile.getAbsolutePath());

    //1.読み込み:
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    //check:
    if(dmData == null) {
      landReport.report(Reportable.WARNING,
        dmFile.getAbsolutePath() + "がリードできません");
      return;
    }
    //check:
    if(dmData.isFromExtendDm()) {
      if(!doExtendDm) {
        landReport.report(Reportable.WARNING,
          dmFile.getAbsolutePath() + 
          "は準則のDM(拡張DM)で、このアプリケーションでは未サポートです");
        return;
      }
    }
    // The SLKData is filled by readSlkFile; if reading fails the method returns, and any report is
    // left to the reader, which receives the LandReport.
    SLKData slkData = new SLKData(1000,5,true);
    SLKReader slkReader = new SLKReader();
    boolean slkResult = slkReader.readSlkFile(
      slkFile.getAbsolutePath(), slkData, landReport);
    // Nothing is written for this file when the SYLK file cannot be read.
    if(!slkResult) {
      return;
    }

    //2.SYLKのデータを-->dmDataにセットする:
    boolean result = processUpdate2(dmData, slkData);
    // processUpdate2 returns false only when the SYLK data has no content array, and then no DM
    // file is written.
    if(!result) {
      return;
    }
    //3.書き込み:
    File outputFile = new File(outputDmFolder, dmFile.getName());
    // These four flags are read from the loaded data and passed to the writer, so the output keeps
    // the same record options as the input.
    boolean contourIs3DRecord = dmData.getContourIs3DRecord();
    boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
    boolean typicalPointZero = dmData.getTypicalPointZero();
    boolean attributeValueSpace = dmData.getAttributeValueSpace();
    DMWriter writer = new DMWriter(
      dmData, contourIs3DRecord, pointHasCoordRecord, typicalPointZero, attributeValueSpace);
    // setUp is called before writeDmFile, so the writer is prepared before the file is written.
    writer.setUp();
    //out:
    int extend = dmData.isFromExtendDm() ? 1 : 0;
    // The extended flag is passed as 1 or 0, so an extended input is written back as extended.
    result = writer.writeDmFile(
      outputFile.getAbsolutePath(), extend, landReport, false);
    //check:
    if(!result) {
      // When writing fails, no success line is reported for this file.
      return;
    }
    //report:
    landReport.report(Reportable.GOODNEWS,
      outputFile.getAbsolutePath() + "を保存しました");
    //chk:
    appMediator.showReportLastRow();
    }

    /** 処理2 */
    private boolean processUpdate2(DMData dmData, SLKData slkData) {
    // Every content row with at least five columns is passed on in order, so when two rows carry
    // the same key the later one is applied last.
    LandReport landReport =  appMediator.getLandReport();

    //contents内容のみを処理する:
    String[][] contents = slkData.getContent();
    //check:
    if(contents == null) {
      // A missing content array stops the update; an array with no usable rows still returns true,
      // and the file is then written with no values changed.
      return false;
    }
    //単純処理:
    DMSheetMain dmSheetMain = dmData.getDmSheetMain();
    //1.SLKの各々について実行する:
    for(int i = 0; i < contents.length; i++) {
      // Rows shorter than five columns cannot hold a value, so they are skipped.
      if(contents[i] == null || contents[i].length < 5) {
        continue;
      }
      //実行:
      processUpdate3(dmData, dmSheetMain, contents[i]);
    }

    //result:
    return true;
    }

    /** 処理3 図郭層の値を反映する */
    private void processUpdate3(
      DMData dmData, DMSheetMain dmSheetMain, String[] contents) {
    // The row is expected in the column order written by processSave4: I, J, category, name,
    // value.
    LandReport landReport =  appMediator.getLandReport();

    //check:
    if(contents == null || contents.length < 5) {
      return;
    }
    //check:
    if(    
      contents[0] == null || contents[0].length() == 0 ||
      !StringUtil.isIntegerNumber(contents[0]) ||
      contents[1] == null || contents[1].length() == 0 ||
      !StringUtil.isIntegerNumber(contents[1])) {
      // Columns 0 and 1 must be integers, so the title row ("I", "J") and blank rows end here.
      return;
    }

    //x,y,xstr,ystr,value:
    int x = StringUtil.parseInt(contents[0]);
    // In the saved layout column 1 is J, so y here holds the J value, not the SYLK row number.
    int y = StringUtil.parseInt(contents[1]);
    String xstr = contents[2]; //カテゴリ
    String ystr = contents[3]; //名称
    String value = contents[4]; //内容
    
    //check:
    if(xstr == null || xstr.length() == 0 || 
       ystr == null || ystr.length() == 0 || 
       value == null || value.length() == 0) {
      return;
    }
    
    //1.1←図郭層の文字列について値を調べる:
    if(x == 1 && y == 1 && xstr.compareTo("a") == 0) {
      //1.図郭識別番号:
      if(ystr.compareTo("図郭識別番号") == 0) {
        //dm:
        String dmSheetNumber = dmSheetMain.getSheetNumber();
        //check:
        if(dmSheetNumber == null || dmSheetNumber.compareTo(value) != 0) {
          // The new value is made the same length as the old one before it is stored; for example,
          // old "ABCD" and new "XY" give "XY" followed by two spaces.
          value = getSameLengthString(dmSheetNumber, value);
          //set:
          dmSheetMain.setSheetNumber(value);
          //report:
          landReport.report(Reportable.REPORT, 
            dmData.getFileName() + " 「図郭識別番号」を" + 
            "「" + dmSheetNumber + "」から" + 
            "「" + value + "」に変更");
        }
      }
      //2.図郭名称:
      if(ystr.compareTo("図郭名称") == 0) {
        //dm:
        String dmSheetName = dmSheetMain.getSheetName();
        //check:
        if(dmSheetName == null || dmSheetName.compareTo(value) != 0) {
          // The sheet name gets the same length adjustment as the sheet number, and both old and
          // new values are reported.
          value = getSameLengthString(dmSheetName, value);
          //set:
          dmSheetMain.setSheetName(value);
          //report:
          landReport.report(Reportable.REPORT, 
            dmData.getFileName() + " 「図郭名称」を" + 
            "「" + dmSheetName + "」から" + 
            "「" + value + "」に変更");
        }
      }
      //3.地図情報レベル:
      if(ystr.compareTo("地図情報レベル") == 0) {
        // The map level is compared as an integer, so "1000" and "01000" in the SYLK file count as
        // the same value.
        int dmMapLevel = dmSheetMain.getMapLevel();
        // The new level is set through DMData rather than through DMSheetMain, unlike the two
        // string fields above.
        int mapLevel = StringUtil.parseInt(value);
        //differ:
        if(dmMapLevel != mapLevel) {
          //set:
          dmData.setMapLevel(mapLevel);
          //report:
          landReport.report(Reportable.REPORT,
            dmData.getFileName() + " 「地図情報レベル」を" + 
            "「" + dmMapLevel + "」から" + 
            "「" + mapLevel + "」に変更");
        }
      }
    }
    }

    /** 元と同じ長さの文字列を返す */
    private String getSameLengthString(String org, String set) {
    // org sets the target length and decides between full-width and half-width padding; set
    // supplies the text.
    if(org == null) {
      return null;
    }
    int orgLength = org.length();
    // An empty original always gives an empty string, whatever set holds.
    if(orgLength == 0) {
      return "";
    }
    // When the original is full-width, set is converted with getFullString before its length is
    // adjusted, and any padding uses full-width spaces.
    boolean orgIsFullString = StringUtil.isFullString(org);
    //穴埋め:
    if(set == null) {
      // With a null set the result is all padding: a four-character half-width original gives four
      // half-width spaces.
      StringBuffer sb = new StringBuffer(orgLength);
      for(int i = 0; i < orgLength; i++) {
        sb.append(orgIsFullString ? '　' : ' ');
      }
      return sb.toString();
    }
    //check:
    String setString = set;
    if(orgIsFullString) {
      setString = StringUtil.getFullString(set);
    }
    // The length compared is that of set as passed in, not of the converted setString.
    int setLength = set.length();
    if(setLength == orgLength) {
      return setString;
    } else 
    if(orgLength < setLength) {
      // Longer input is cut to the original length: original "ABC" with set "WXYZ" gives "WXY".
      return setString.substring(0, orgLength);
    } else {
      // Shorter input is padded at the end: original "ABCDE" with set "XY" gives a gap of 3 and
      // the result "XY" plus three spaces.
      int gapSize = orgLength - setLength;
      //remainder:
      if(orgIsFullString) {
        for(int i = 0; i < gapSize; i++) {
          setString += "　";
        }
      } else {
        for(int i = 0; i < gapSize; i++) {
          setString += " ";
        }
      }
      
      return setString;
    }
    }
    
    /** 処理3 全項目を書き出す */
    private void processUpdate3(
      DMData dmData,
        PrintStream sylkPs, PrintStream csvPs) {
    LandReport landReport = appMediator.getLandReport();

    boolean fromExtendDm = dmData.isFromExtendDm();
    DMSheetMain dmSheetMain = dmData.getDmSheetMain();
    
    //1.1←図郭層:
    int y = 1; //行位置
    //図郭総括ブロック:
    y++; //empty line
    csvPs.println();
    processUpdate4(y++,1,1,"a","図郭識別番号",
        dmSheetMain.getSheetNumber(),sylkPs,csvPs);
    processUpdate4(y++,1,1,"a","図郭名称",
        dmSheetMain.getSheetName(),sylkPs,csvPs);
    processUpdate4(y++,1,1,"a","地図情報レベル",
        dmSheetMain.getMapLevel(),sylkPs,csvPs);
    processUpdate4(y++,1,1,"a","タイトル名",
        dmSheetMain.getTitleName(),sylkPs,csvPs);
    processUpdate4(y++,1,1,"a","修正回数",
        dmSheetMain.getModifyCount(),sylkPs,csvPs);
    //拡張DMの場合:
    if(fromExtendDm) {
      //拡張情報1 (=1)
      processUpdate4(y++,1,1,"a","バージョン",
          1,sylkPs,csvPs);
      processUpdate4(y++,1,1,"a","空き領域区分",
          dmSheetMain.getEmptyFieldDivision(),sylkPs,csvPs);
    }
    
    //座標範囲:
    y++; //empty line
    csvPs.println();
    processUpdate4(y++,1,1,"b","図郭座標(1)左下図郭座標X",
        dmSheetMain.getCoordB0(true),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","図郭座標(1)左下図郭座標Y",
        dmSheetMain.getCoordB1(true),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","図郭座標(1)右上図郭座標X",
        dmSheetMain.getCoordB2(true),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","図郭座標(1)右上図郭座標Y",
        dmSheetMain.getCoordB3(true),sylkPs,csvPs);

    processUpdate4(y++,1,1,"b","要素数",
        dmSheetMain.getElementCount(),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","レコード数",
        dmSheetMain.getRecordCount(),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","座標値の単位",
        dmSheetMain.getCoordUnit(),sylkPs,csvPs);

    processUpdate4(y++,1,1,"b","図郭座標(2)左上図郭座標X",
        dmSheetMain.getCoordB0(false),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","図郭座標(2)左上図郭座標Y",
        dmSheetMain.getCoordB1(false),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","図郭座標(2)右下図郭座標X",
        dmSheetMain.getCoordB2(false),sylkPs,csvPs);
    processUpdate4(y++,1,1,"b","図郭座標(2)右下図郭座標Y",
        dmSheetMain.getCoordB3(false),sylkPs,csvPs);
    
    //隣接図郭情報:
    y++; //empty line
    csvPs.println();
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(1)",
        dmSheetMain.getNextSheet(1),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(2)",
        dmSheetMain.getNextSheet(2),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(3)",
        dmSheetMain.getNextSheet(3),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(4)",
        dmSheetMain.getNextSheet(4),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(5)",
        dmSheetMain.getNextSheet(5),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(6)",
        dmSheetMain.getNextSheet(6),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(7)",
        dmSheetMain.getNextSheet(7),sylkPs,csvPs);
    processUpdate4(y++,1,1,"c","隣接図郭識別番号(8)",
        dmSheetMain.getNextSheet(8),sylkPs,csvPs);
    
    //2.1←カメラ認識コード:
    int dmSheetSubSize = dmSheetMain.getDmSheetSubSize();
    for(int i = 0; i < dmSheetSubSize; i++) {
      DMSheetSub dmSheetSub = dmSheetMain.getDmSheetSub(i);
      int x = (i + 1); //X位置
      y++;
      csvPs.println();
      processUpdate4(y++,x,1,"d","作成年月",dmSheetSub.getCreateDate(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","現地調査年月",dmSheetSub.getSurveyDate(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","撮影コース数",dmSheetSub.getCourseSize(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","レコード数",dmSheetSub.getRecordSize(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","入力機器",dmSheetSub.getInputDevice(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","公共測量承認番号",dmSheetSub.getPublicSurvey(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","測地成果識別コード",dmSheetSub.getResultRecog(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","図郭識別コード",dmSheetSub.getSheetRecog(),sylkPs,csvPs);
      processUpdate4(y++,x,1,"d","変換手法識別コード",dmSheetSub.getTransRecog(),sylkPs,csvPs);

      //2.2←作成機関ブロック:
      y++; //empty line
      csvPs.println();
      processUpdate4(y++,x,1,"e","作業機関名",dmSheetSub.getWorkOrganization(),sylkPs,csvPs);
      //図郭座標(現地):
      processUpdate4(y++,x,1,"e","左下図郭座標X",dmSheetSub.getSheetFraction(0),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","左下図郭座標Y",dmSheetSub.getSheetFraction(1),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","右上図郭座標X",dmSheetSub.getSheetFraction(2),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","右上図郭座標Y",dmSheetSub.getSheetFraction(3),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","左上図郭座標X",dmSheetSub.getSheetFraction(4),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","左上図郭座標Y",dmSheetSub.getSheetFraction(5),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","右下図郭座標X",dmSheetSub.getSheetFraction(6),sylkPs,csvPs);
      processUpdate4(y++,x,1,"e","右下図郭座標Y",dmSheetSub.getSheetFraction(7),sylkPs,csvPs);
      
      //コースブロック:
      int courseSize = dmSheetSub.getCourseSize();
      for(int j = 0; j < courseSize; j++) {
        int xj = (j + 1);
        y++; //empty line
        csvPs.println();
        processUpdate4(y++,x,xj,"f","コース番号",dmSheetSub.getCourseNumber(j),sylkPs,csvPs);
        processUpdate4(y++,x,xj,"f","年月",dmSheetSub.getCourseDate(j),sylkPs,csvPs);
        processUpdate4(y++,x,xj,"f","縮尺",dmSheetSub.getCourseScale(j),sylkPs,csvPs);
        processUpdate4(y++,x,xj,"f","枚数",dmSheetSub.getCourseCount(j),sylkPs,csvPs);
        processUpdate4(y++,x,xj,"f","始点",dmSheetSub.getCourseInit(j),sylkPs,csvPs);
        processUpdate4(y++,x,xj,"f","終点",dmSheetSub.getCourseTerm(j),sylkPs,csvPs);
      }
    }
    }

    /** 処理4 指定した項目を書き出す */
    private void processUpdate4(
      int y, int x, int z, String xstr, String ystr, String content, 
      PrintStream sylkPs, PrintStream csvPs) {
    
    //指定した項目を書き出す:
    SLKWriteUtil.writeCell(sylkPs, y, 0, (x));
    SLKWriteUtil.writeCell(sylkPs, y, 1, (z));
    SLKWriteUtil.writeCell(sylkPs, y, 2, xstr);
    SLKWriteUtil.writeCell(sylkPs, y, 3, ystr);
    if(content != null && content.length() > 0) {
      SLKWriteUtil.writeCell(sylkPs, y, 4, content);
    }
    
    //csv:
    if(content != null && content.length() != 0) {
      csvPs.println(x + "," + z + "," + xstr + "," + ystr + "," + 
        "\"" + content + "\""); //ダブルコーテーション
    } else {
      csvPs.println(x + "," + z + "," + xstr + "," + ystr + "," + 
        "");
    }
    }

    /** 処理4 指定した項目を書き出す */
    private void processUpdate4(
      int y, int x, int z, String xstr, String ystr, int content, 
      PrintStream sylkPs, PrintStream csvPs) {
    
    //指定した項目を書き出す:
    SLKWriteUtil.writeCell(sylkPs, y, 0, (x));
    SLKWriteUtil.writeCell(sylkPs, y, 1, (z));
    SLKWriteUtil.writeCell(sylkPs, y, 2, xstr);
    SLKWriteUtil.writeCell(sylkPs, y, 3, ystr);
    SLKWriteUtil.writeCell(sylkPs, y, 4, content);
    
    //csv:
    csvPs.println(x + "," + z + "," + xstr + "," + ystr + "," + content);
    }

    
    
    /** 処理0 */
    private void processDiff0(CheckInfo checkInfo) {
    // Originals come from the first DM input folder and rewritten files from the DM output folder,
    // so this step compares the save step's input with the update step's output.
    LandReport landReport = appMediator.getLandReport();
    
    //chk:
    File beforeFolder = new File(dmSaveOpenSheetCsvDialog.getFolderInputDm0());
    // As in the other steps, a missing folder ends this step with a warning.
    if(!beforeFolder.exists()) {
      landReport.report(Reportable.WARNING, 
        "フォルダ「" + beforeFolder.getAbsolutePath() + "]がありません");
      return;
    }
    File[] beforeFiles = beforeFolder.listFiles();
    // Only a null listing is caught here; an empty folder is caught by the empty-list check below.
    if(beforeFiles == null) {
      landReport.report(Reportable.WARNING, 
        "フォルダ「" + beforeFolder.getAbsolutePath() + "]にファイルがありません");
      return;
    }
    //dm,kihがあるかどうか調べる:
    ArrayList beforeFileList = new ArrayList(beforeFiles.length);
    // Files are kept when isSameExtension accepts "dm" or "kih".
    for(int i = 0; i < beforeFiles.length; i++) {
      if(StringUtil.isSameExtension(beforeFiles[i].getName(),"dm") || 
        StringUtil.isSameExtension(beforeFiles[i].getName(),"kih")) {
        beforeFileList.add(beforeFiles[i]);
      }
    }
    //check:
    if(beforeFileList.isEmpty()) {
      landReport.report(Reportable.WARNING, 
        "フォルダ「" + beforeFolder.getAbsolutePath() + "]にdm,kihファイルがありません");
      return;
    }
    // The list is copied into a File array with arraycopy, which checks each element's type at run
    // time; every element is a File added above.
    Object[] beforeFileListArray = beforeFileList.toArray();
    File[] beforeDmFiles = new File[beforeFileListArray.length];
    System.arraycopy(beforeFileListArray, 0, beforeDmFiles, 0, beforeFileListArray.length);
    
    //chk:
    File afterFolder = new File(dmSaveOpenSheetCsvDialog.getFolderOutputDm());
    // The output folder is checked only after the input side has passed every check.
    if(!afterFolder.exists()) {
      landReport.report(Reportable.WARNING, 
        "フォルダ「" + afterFolder.getAbsolutePath() + "]がありません");
      return;
    }
    File[] afterFiles = afterFolder.listFiles();
    if(afterFiles == null) {
      landReport.report(Reportable.WARNING, 
        "フォルダ「" + afterFolder.getAbsolutePath() + "]にファイルがありません");
      return;
    }
    //dm,kihがあるかどうか調べる:
    ArrayList afterFileList = new ArrayList(afterFiles.length);
    for(int i = 0; i < afterFiles.length; i++) {
      if(StringUtil.isSameExtension(afterFiles[i].getName(),"dm") || 
        StringUtil.isSameExtension(afterFiles[i].getName(),"kih")) {
        afterFileList.add(afterFiles[i]);
      }
    }
    //check:
    if(afterFileList.isEmpty()) {
      landReport.report(Reportable.WARNING, 
        "フォルダ「" + afterFolder.getAbsolutePath() + "]にdm,kihファイルがありません");
      return;
    }
    Object[] afterFileListArray = afterFileList.toArray();
    File[] afterDmFiles = new File[afterFileListArray.length];
    System.arraycopy(afterFileListArray, 0, afterDmFiles, 0, afterFileListArray.length);
    
    //ファイル毎の処理:
    //計測準備:
    measureCountAll = beforeDmFiles.length;
    // The progress count runs over the original files, and the monitor text is just the file name
    // here.
    for(int i = 0; i < beforeDmFiles.length; i++) {
      //計測・一時的なメッセージ用:
      measureCountCurrent = i;
      measureString0 = beforeDmFiles[i].getName();
      //変換後の同名ファイルを探す:
      boolean dmfFound = false;
      String beforeFileName = beforeDmFiles[i].getName();
      // Files are paired by exact name with a case-sensitive compare, so a renamed or differently
      // cased output file is reported as missing.
      for(int j = 0; j < afterDmFiles.length; j++) {
        String afterFileName = afterDmFiles[j].getName();
        // Only the first file with the same name is compared, and the search stops there.
        if(beforeFileName.compareTo(afterFileName) == 0) {
          dmfFound = true;
          //処理:
          processDiff1(beforeDmFiles[i], afterDmFiles[j]);
          break;
        }
      }
      //check:
      if(!dmfFound) {
        // Output files that have no original are not reported, because the loop runs over the
        // originals only.
        landReport.report(Reportable.WARNING,beforeDmFiles[i].getAbsolutePath() + "と同じ名前のファイルが" +
          afterFolder.getAbsolutePath() + "にありません");
      }
    }
    }

    /** 処理1 */
    private void processDiff1(File file1, File file2) {
    // Both files are read only up to their first blank line or line starting with E or H, so the
    // rest of each file is not compared.
    LandReport landReport =  appMediator.getLandReport();

    //1.シート処理 (H,Eの行まで):
    String[] sheets1 = getSheetString(file1);
    String[] sheets2 = getSheetString(file2);
    //chk:
    if(sheets1 == null || sheets2 == null) {
      // A file that cannot be read or has no lines before that point ends the compare for this
      // pair; getSheetString has already reported why.
      return;
    }
    //2.差分処理(HashSetを使う):
    HashSet dmfSheets = createHashSet(sheets1);
    HashSet csvSheets = createHashSet(sheets2);
    
    //1.変換前-->変換後:
    landReport.report(Reportable.REPORT, file1.getAbsolutePath() + " 変換前 ...");
    // Line numbers in the warnings are 1-based positions in the original file.
    for(int i = 0; i < sheets1.length; i++) {
      if(!csvSheets.contains(sheets1[i])) {
        landReport.report(Reportable.WARNING, 
          " " + (i + 1) + "行が変換後にありません [" + sheets1[i] + "]");
      }
    }
    //2.変換後-->変換前:
    landReport.report(Reportable.REPORT, file2.getAbsolutePath() + " 変換後 ...");
    // The reverse pass reports output lines that no original line matches, numbered by their
    // position in the output file.
    for(int i = 0; i < sheets2.length; i++) {
      if(!dmfSheets.contains(sheets2[i])) {
        landReport.report(Reportable.WARNING, 
          " " + (i + 1) + "行が変換前にありません [" + sheets2[i] + "]");
      }
    }
    
    //chk:
    appMediator.showReportLastRow();
    }

    /** HashSetを生成する */
    private HashSet createHashSet(String[] datas) {
    // A line that appears twice is added once, and the repeat is logged through Chk.wrt, so
    // duplicate lines count as present when any copy is in the other file.
    HashSet hashSet = new HashSet(datas.length);
    for(int i = 0; i < datas.length; i++) {
      //check:
      if(hashSet.contains(datas[i])) {
        // The repeat only goes to the Chk log, not to the LandReport the user sees.
        Chk.wrt("DMSaveOpenSheetCsvAction::createHashSet same string [" + datas[i] + "]");
      } else {
        hashSet.add(datas[i]);
      }
    }
    return hashSet;
    }
    
    /** シートの文字列を取得する、H,Eの行または空行で読み込みを終える */
    private String[] getSheetString(File file) {
    // Lines are read with the platform default charset, so both files in a pair are decoded the
    // same way.
    LandReport landReport =  appMediator.getLandReport();
    // The initial capacity of 100000 only sizes the list; the list still grows if a file has more
    // lines.
    ArrayList sheets = new ArrayList(100000);
    try {
      // The reader is opened here, and both catch blocks below return null after a warning and a
      // stack trace.
      FileInputStream fis = new FileInputStream(file);
      InputStreamReader isr = new InputStreamReader(fis);
      LineNumberReader lnr = new LineNumberReader(isr);
      while(true) {
        String line = lnr.readLine();
        // Reading stops at the end of the file or at the first empty line, and that line is not
        // kept.
        if(line == null || line.length() < 1) {
          break;
        }
        //start-end:
        char sLine = line.charAt(0);
        //end:
        if(sLine == 'E' || sLine == 'H') {
          // A line starting with E or H ends the read and is itself left out, so the E and H
          // records are never compared.
          break;
        }
        //addSheet:
        sheets.add(line);
      }
      //closing:
      lnr.close();
    } catch(FileNotFoundException e) {
      landReport.report(Reportable.WARNING,
        "ファイル" + file.getAbsolutePath() + "が見つかりません");
      e.printStackTrace();
      // Returning null tells processDiff1 to skip this pair.
      return null;
    } catch(IOException e) {
      landReport.report(Reportable.WARNING,
        "ファイル" + file.getAbsolutePath() + "のリードで何らかの問題が発生しました");
      e.printStackTrace();
      return null;
    }
    //check:
    if(sheets.isEmpty()) {
      // An empty result, for example a file whose first line starts with H, is reported and
      // returned as null so the pair is skipped.
      landReport.report(Reportable.WARNING,file.getAbsolutePath() + "は空白です");
      return null;
    }
    //object-->String[]:
    Object[] sheetObjs = sheets.toArray();
    // The list is copied into a String array with arraycopy so callers can index the lines and
    // report their positions.
    String[] sheetStrs = new String[sheetObjs.length];
    System.arraycopy(sheetObjs, 0, sheetStrs, 0, sheetObjs.length);
    return sheetStrs;
    }
}
