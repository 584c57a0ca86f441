/*
 * Removes from airborne laser SIM point files every point that lies near a ground point, and
 * writes the remaining points to an output folder. actionPerformed shows the settings dialog,
 * checks the three folders and starts runSubtract on a new thread. runSubtract wraps the work in
 * report messages, a wait cursor and the progress flags inherited from MeasurableAction. The work
 * makes three kinds of pass: one over the ground .sim files to get their plan extent and point
 * count, a second to load those points into a PointChecker sized from both, and then one per
 * airborne .sim file to keep or drop each point. The dialog field is the worker's only source of
 * folder paths and distance, and countGround carries the point count from the first pass to the
 * second.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/*******************************************************************************
 * 航空データから地上データを削除する.
 ******************************************************************************/
public class LaserSubtractAction extends MeasurableAction
{

  /*** メニューの名前 ***/
  private static final String MENU_NAME = "航空データから地上データを削除";

  /*** 探索用ブロックの点数の目安 ***/
  private static final int POINT_PER_TILE = 30;

  /*** ダイアログインスタンス ***/
  private LaserSubtractDialog laserSubtractDialog;

  /** アプリ媒介人インスタンス */
  private AppMediator appMediator;
  
  /*** 地上データの入力点数 ***/
  private int countGround;

  /**
   * コンストラクタ.
   *
   * @param appMediator アプリ媒介人インスタンス
   */
  public LaserSubtractAction(AppMediator appMediator)
  {
    // The action's label is MENU_NAME with an ellipsis; report lines, status messages and dialog
    // titles use MENU_NAME alone.
    super(MENU_NAME + "...");
    // The mediator supplies the frame, report panel, status bar and warning dialogs used by every
    // step, including those on the worker thread.
    this.appMediator = appMediator;
  }

  /*****************************************************************************
   * アクションを起動.
   *
   * @param e アクションイベント
   ******************************************************************************/
  @Override
  public void actionPerformed(ActionEvent e)
  {
    super.measureInitialize();

    LandFrame landFrame = appMediator.getLandFrame();
    
    // ダイアログをオープン
    // ダイアログが無い場合は構築
    // 再入ならプロパティ変更のみ
    if (laserSubtractDialog == null) {
      // The dialog is built, sized and centred only on the first invocation. Later invocations
      // reuse the same instance, so the paths and distance the worker later reads come from the
      // most recent use of the dialog.
      laserSubtractDialog = new LaserSubtractDialog(MENU_NAME);
      laserSubtractDialog.initialize();
      laserSubtractDialog.pack();
      laserSubtractDialog.setLocationToCenter(landFrame);
    } else {
      // On re-entry only initialize is repeated, so the earlier size and position are kept.
      laserSubtractDialog.initialize();
    }
    // 処理条件ダイアログを表示
    laserSubtractDialog.show();
    // キャンセルの場合は中止
    if (!laserSubtractDialog.isOK()) {
      // Cancelling the dialog ends the action before any folder check is made or any thread is
      // started.
      return;
    }
    String inputGround = laserSubtractDialog.getOpenGround();
    // The checks run in order: ground folder, then airborne folder, then output folder. The first
    // failing check shows a warning and returns, so nothing runs until all three pass.
    if (inputGround == null || inputGround.length() == 0) {
      appMediator.showWarningDialog("地上データ入力フォルダが指定されていません");
      return;
    }
    File groundsFile = new File(inputGround);
    if (!groundsFile.exists()) {
      appMediator.showWarningDialog("フォルダ[" + inputGround + "]がありません");
      return;
    }
    if (!groundsFile.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + inputGround + "]はフォルダではありません");
      return;
    }
    // 入力フォルダ内のファイルの取得
    File[] groundFiles = groundsFile.listFiles();
    // listFiles returns null when the path cannot be listed, and both null and an empty listing
    // are rejected. The contents are not checked for .sim files here, so a folder holding only
    // other files passes this check.
    if (groundFiles == null || groundFiles.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + inputGround + "]にファイルがありません");
      return;
    }
    String inputAero = laserSubtractDialog.getOpenAero();
    if (inputAero == null || inputAero.length() == 0) {
      appMediator.showWarningDialog("航空データ入力フォルダが指定されていません");
      return;
    }
    File aerosFile = new File(inputAero);
    if (!aerosFile.exists()) {
      appMediator.showWarningDialog("フォルダ[" + inputAero + "]がありません");
      return;
    }
    if (!aerosFile.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + inputAero + "]はフォルダではありません");
      return;
    }
    // 入力フォルダ内のファイルの取得
    File[] aeroFiles = aerosFile.listFiles();
    if (aeroFiles == null || aeroFiles.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + inputAero + "]にファイルがありません");
      return;
    }
    String outputAero = laserSubtractDialog.getSaveAero();
    if (outputAero == null || outputAero.length() == 0) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }
    File saveAeroFile = new File(outputAero);
    // The output folder must already exist; it is never created here.
    if (!saveAeroFile.exists()) {
      appMediator.showWarningDialog("フォルダ[" + outputAero + "]がありません");
      return;
    }
    if (!saveAeroFile.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + outputAero + "]はフォルダではありません");
      return;
    }
    
    // レポートポップアップ
    appMediator.popReportPanel();

    // The file work moves off the calling thread, and actionPerformed returns as soon as that
    // thread has started.
    spawn();
  }

  /*****************************************************************************
   * runSubtract()を別スレッドで起動.
   ******************************************************************************/
  private void spawn()
  {
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        runSubtract();
      }
    };
    // Each invocation starts its own thread running runSubtract.
    Thread thread = new Thread(runnable);
    thread.start();
  }
  
  /*****************************************************************************
   * 処理全体の実行とレポート・カーソル等の後始末.
   ******************************************************************************/
  private void runSubtract()
  {
    // Performance is created first so that its timing covers the whole run; its memory information
    // goes into the separators written at the start and the end.
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

    String message = MENU_NAME + "開始...";
    landReport.report(Reportable.REPORT, message);
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(message);
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved so that the finally block can restore it however the body ends.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // The body publishes progress through the inherited measureString0, measureString1,
    // measureCountAll and measureCountCurrent fields. MonitorMulti is given this action and the
    // frame before the body starts.
    try {
      // モニター用スレッドを作業スレッドとして起動
      new MonitorMulti(this, MENU_NAME)
          .spawn(appMediator.getLandFrame());
      // 本処理
      runSubtractBody();
    } catch (OutOfMemoryError e) {
      // After memory runs out, a collection is requested before the warning report and dialog are
      // produced. The return still lets the finally block run.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } catch (Exception e) {
      // Any other exception is only printed to standard error. The finally block still writes the
      // end messages afterwards.
      e.printStackTrace();
      return;
    } finally {
      // This block runs on every exit path: it restores the cursor, writes timing and memory
      // information, and sets measureProcessDone last.
      landFrame.setCursor(cursor);
      performance.report(landReport);
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      landStatusBar.message(MENU_NAME + "終了");
      appMediator.showReportLastRow();
      measureProcessDone = true;
    }
  }
  
  /*****************************************************************************
   * 航空データから地上データを削除本体.
   ******************************************************************************/
  private void runSubtractBody()
  {
    LandReport landReport = appMediator.getLandReport();

    // All of the work happens in filterSimFiles, and a cancel is reported once here, wherever it
    // was noticed.
    filterSimFiles();
    
    if (measureCanceled) {
      landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
    }
  }

  /*****************************************************************************
   * 航空データをフィルタして保存.
   ******************************************************************************/
  private void filterSimFiles()
  {
    LandReport landReport = appMediator.getLandReport();

    // The ground index must be complete before any airborne file is read. A null result means no
    // extent was obtained or the run was cancelled, and then no output file is written.
    PointChecker pointChecker = buildPointChecker();
    if (pointChecker == null) {
      return;
    }
    
    if (measureCanceled) return;
    
    // 航空データディレクトリに行き、ファイルがあれば順に読み込む
    // 入力フォルダ内のファイルの取得
    String inputAero = laserSubtractDialog.getOpenAero();
    String outputAero = laserSubtractDialog.getSaveAero();
    File aerosFile = new File(inputAero);
    File saveAeroFile = new File(outputAero);
    File[] aeroFiles = aerosFile.listFiles();
    double distance = laserSubtractDialog.getDistance();
    // Every directory entry advances i, not only .sim files, so the "i / n" label counts all
    // entries. For example, with entries a.txt, b.sim and C.SIM, the two processed files are
    // labelled 2 / 3 and 3 / 3. The extension test ignores case, and names without an extension
    // (null) are skipped.
    for (int i = 0; i < aeroFiles.length; i++) {
      String extension = StringUtil.getFileExtension(aeroFiles[i].getName());
      if (extension != null && extension.compareToIgnoreCase("sim") == 0) {
        String message = (i + 1) + " / " + aeroFiles.length;
        filterAndSaveSimFile(aeroFiles[i], distance, pointChecker, saveAeroFile, message);
      }
      // Cancel is checked only between files, so a file that is being filtered is finished and
      // closed before the loop stops.
      if (measureCanceled) {
        return;
      }
    }
  }

  /*****************************************************************************
   * 航空データをフィルタし保存.
   * 
   * @param aeroFile 航空データファイル
   * @param distance 近傍距離
   * @param pointChecker 地上点の検索器
   * @param outputDir 出力ディレクトリ
   * @param sNumber "1 / 35"　のような番号文字列
   ******************************************************************************/
  private void filterAndSaveSimFile(File aeroFile, double distance,
      PointChecker pointChecker, File outputDir, String sNumber)
  {
    LandReport landReport = appMediator.getLandReport();
    // The output keeps the input file name in the output folder. An existing file of that name is
    // overwritten unless it is the input file.
    File saveFile = new File(outputDir, aeroFile.getName());
    // These are per-file counters. countAero counts the A01 records with at least six fields, and
    // each one adds to exactly one of countSave or countSubtracted.
    int countAero = 0;
    int countSave = 0;
    int countSubtracted = 0;
    // Progress for this file is measured as characters read against the file length in bytes.
    measureString0 = "重複チェックと保存 " + sNumber + " " + aeroFile.getName();
    measureString1 = null;
    measureCountAll = aeroFile.length();
    measureCountCurrent = 0;
    try {
      // The paths are compared in canonical form, so different spellings of the same file are
      // caught. Opening the FileOutputStream on the input would empty it before it was read.
      if (saveFile.getCanonicalFile().equals(aeroFile.getCanonicalFile())) {
        landReport.report(Reportable.WARNING, aeroFile.getAbsolutePath() + "は出力ファイルと同じため処理できません");
        return;
      }
      FileOutputStream fileOutput = new FileOutputStream(saveFile);
      PrintStream printStream = new PrintStream(fileOutput);
      // The output is framed by the header SIMWriteUtil writes, an A00 line before the points and
      // an A99 line after them.
      SIMWriteUtil.writeHeader(1, null, printStream);
      printStream.println("A00,");
      // Output points are renumbered from 1 in write order, whatever numbers the input used.
      int iPointOutput = 0;

      FileReader fileReader = new FileReader(aeroFile);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      String lineString;
      while ((lineString = bufferedReader.readLine()) != null) {
        // Each line adds 2 for the CR LF terminator that readLine strips, so the running total
        // approaches the file length for single-byte text.
        measureCountCurrent += lineString.length() + 2;
        // Only records starting with A01 are copied as points. Every other input line is dropped,
        // including the input's own header, A00 and A99 lines, because the output writes its own.
        if (lineString.regionMatches(0, "A01", 0, 3)) {
          ArrayList<String> arrayList = StringUtil.parseComma(lineString);
          // A record with five fields or fewer has no Z at index 5, so it is skipped and not
          // counted.
          if (arrayList.size() <= 5) {
            continue;
          }
          countAero++;
          // 座標値は文字列のまま出力する
          String sX = arrayList.get(4);
          String sY = arrayList.get(3);
          String sZ = arrayList.get(5);
          double x = StringUtil.parseDouble(sX);
          double y = StringUtil.parseDouble(sY);
          double z = StringUtil.parseDouble(sZ);
          // 地上点との距離が一定以上であること
          if (pointChecker.searchNearPoint2D(x, y, distance, null) == null) {
            // 地上点との距離は一定以上なので出力する
            iPointOutput++;
            // A point is kept only when the checker finds no ground point within distance of (x,
            // y) in plan; Z plays no part. The record keeps the Y, X, Z order, leaves field 2
            // empty and puts the new number in field 1, so the first kept point of the example
            // becomes "A01,1,,100.5,200.25,3.1,".
            String sOutput = "A01," + iPointOutput + ",," + sY + "," + sX + "," + sZ + ",";
            printStream.println(sOutput);
            countSave++;
          } else {
            // For example, 100 point records with 30 of them near ground give a report line with
            // 30 removed, 100 original and 70 saved.
            countSubtracted++;
          }
        }
      }
      // An IOException while reading jumps to the warning below, so neither the A99 line nor the
      // summary line is written for that file.
      bufferedReader.close();
      printStream.println("A99,");
      printStream.close();
      landReport.report(Reportable.REPORT, saveFile.getName() +
          " 除外した点数=" + countSubtracted +
          " 元の点数=" + countAero +
          " 保存した点数=" + countSave);
    } catch (FileNotFoundException e1) {
      // Only this file is abandoned; the loop in filterSimFiles goes on with the next one.
      landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() +
          "を開くことができません");
    } catch (IOException e) {
      landReport.report(Reportable.WARNING, "ファイル" + aeroFile.getAbsolutePath() + "の読み込みで何らかの問題が発生しました");
      // 処理を継続する
    }
  }

  /*****************************************************************************
   * 地上データのみ読み込んでPointCheckerを構築.
   *
   * @return 構築した検索器。範囲が取得できないかキャンセルされた場合はnull
   ******************************************************************************/
  private PointChecker buildPointChecker()
  {
    // The extent pass must come first, because it also sets countGround, which the PointChecker
    // constructor takes together with the extent and POINT_PER_TILE.
    Rect2d rect2d = buildGroundRectangle();
    if (rect2d == null) {
      return null;
    }
    if (measureCanceled) return null;

    Chk.wrt("LaserSubtractAction::createPointChecker0 rect2d " + rect2d);

    // The checker is sized from the first pass and then filled by a second read of the same files.
    // Both passes skip the same short records, so countGround equals the number of addPoint calls
    // as long as the files are unchanged between the passes.
    PointChecker pointChecker = new PointChecker(
        rect2d, countGround, POINT_PER_TILE);

    // 地上データフォルダ内のSIMファイルの点を全て登録する
    String inputGround = laserSubtractDialog.getOpenGround();
    File groundsFile = new File(inputGround);
    // 入力フォルダ内のファイルの取得
    File[] groundFiles = groundsFile.listFiles();
    // This uses the same folder listing and case-insensitive .sim test as the extent pass. A
    // cancel between files returns null, so a partly filled checker is never used.
    for (int i = 0; i < groundFiles.length; i++) {
      String extention = StringUtil.getFileExtension(groundFiles[i].getName());
      if (extention != null && extention.compareToIgnoreCase("sim") == 0) {
        addGroundPoints(groundFiles[i], pointChecker);
      }
      if (measureCanceled) {
        return null;
      }
    }

    return pointChecker;
  }

  /*****************************************************************************
   * 地上データから点を全て登録.
   *
   * @param simInputFile 入力SIMファイル
   * @param pointChecker 点の検索器
   ******************************************************************************/
  private void addGroundPoints(File simInputFile, PointChecker pointChecker)
  {
    LandReport landReport = appMediator.getLandReport();
    // The progress label for this pass names the ground file being indexed.
    measureString0 = "地上データの検索構造作成 " + simInputFile.getAbsolutePath();
    measureString1 = null;
    measureCountAll = simInputFile.length();
    measureCountCurrent = 0;
    try {
      FileReader fileReader = new FileReader(simInputFile);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      String lineString;
      while ((lineString = bufferedReader.readLine()) != null) {
        measureCountCurrent += lineString.length() + 2;
        if (lineString.regionMatches(0, "A01", 0, 3)) {
          ArrayList<String> arrayList =StringUtil.parseComma(lineString);
          if (arrayList.size() <= 5) {
            continue;
          }
          // The field layout is the same as in the airborne files (Y at 3, X at 4, Z at 5). Every
          // record with six fields or more is added, with no test against the extent, since the
          // extent was built from these same points.
          String sX = arrayList.get(4);
          String sY = arrayList.get(3);
          String sZ = arrayList.get(5);
          // 点のリストに追加
          pointChecker.addPoint(
              StringUtil.parseDouble(sX),
              StringUtil.parseDouble(sY),
              StringUtil.parseDouble(sZ), null, true);
        }
      }
      // A read error keeps the points already added, is reported as a warning, and the loop goes
      // on with the next file.
      bufferedReader.close();
    } catch (IOException e) {
      landReport.report(Reportable.WARNING, "ファイル" + simInputFile.getAbsolutePath() + "の読み込みで何らかの問題が発生しました");
      // 処理を継続する
    }
  }

  /*****************************************************************************
   * 地上データの範囲を求める.
   *
   * @return 求めた範囲
   ******************************************************************************/
  private Rect2d buildGroundRectangle()
  {
    // The ground folder is listed here and again in buildPointChecker, and both passes expect to
    // see the same files.
    String inputGround = laserSubtractDialog.getOpenGround();
    File groundsFile = new File(inputGround);
    // 入力フォルダ内のファイルの取得
    File[] groundFiles = groundsFile.listFiles();
    Rect2d rect2d = new Rect2d();
    // countGround is reset here, so each run counts afresh instead of adding to the previous run's
    // total.
    countGround = 0;
    for (int i = 0; i < groundFiles.length; i++) {
      String extention = StringUtil.getFileExtension(groundFiles[i].getName());
      if (extention != null && extention.compareToIgnoreCase("sim") == 0) {
        expandRectangle(groundFiles[i], rect2d);
      }
      if (measureCanceled) return null;
    }
    // If the extent is not valid after all files, a warning dialog is shown and null ends the run
    // before any output is written.
    if (!rect2d.isValid()) {
      appMediator.showWarningDialog(MENU_NAME, "地上データの範囲が取得できません");
      return null;
    }
    return rect2d;
  }
  
  /*****************************************************************************
   * ファイル内の点の範囲を計算して長方形に拡大する.
   *
   * @param simInputFile 入力ファイル
   * @param rect2d 範囲オブジェクト
   ******************************************************************************/
  private void expandRectangle(File simInputFile, Rect2d rect2d)
  {
    LandReport landReport = appMediator.getLandReport();
    measureString0 = "範囲取得 " + simInputFile.getAbsolutePath();
    measureString1 = null;
    measureCountAll = simInputFile.length();
    measureCountCurrent = 0;
    try {
      FileReader fileReader = new FileReader(simInputFile);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      String lineString;
      while ((lineString = bufferedReader.readLine()) != null) {
        measureCountCurrent += lineString.length() + 2;
        // Only X and Y are read here. Each record with six fields or more widens the rectangle and
        // adds one to countGround, and a read error partway keeps what was already counted.
        if (lineString.regionMatches(0, "A01", 0, 3)) {
          ArrayList<String> arrayList = StringUtil.parseComma(lineString);
          if (arrayList.size() <= 5) {
            continue;
          }
          // 点で範囲を拡大し、地上点数を数える
          String sX = arrayList.get(4);
          String sY = arrayList.get(3);
          rect2d.expand(
              StringUtil.parseDouble(sX),
              StringUtil.parseDouble(sY));
          countGround++;
        }
      }
      bufferedReader.close();
    } catch (IOException e) {
      landReport.report(Reportable.WARNING, "ファイル" + simInputFile.getAbsolutePath() + "の読み込みで何らかの問題が発生しました");
      // 処理を継続する
    }
  }

  /*****************************************************************************
   * SIMファイル読み込み.
   *
   * @param inputSimFile 入力SIMファイル
   * @param rect2d 読み込み範囲データ
   * @param laserData 読み込み先レーザーデータ
   * @param sNumber ユーザ表示用番号文字列
   ******************************************************************************/
  private void readSimFile(File inputSimFile,
      Rect2d rect2d, LaserData laserData, String sNumber)
  {
    LandReport landReport = appMediator.getLandReport();
    // The label shows the caller's number string before the file path.
    measureString0 = sNumber + " リード " + inputSimFile.getAbsolutePath();
    measureString1 = null;
    measureCountAll = inputSimFile.length();
    measureCountCurrent = 0;
    try {
      FileOutputStream fileOutput = new FileOutputStream(inputSimFile);
      PrintStream printStream = new PrintStream(fileOutput);
      SIMWriteUtil.writeHeader(1, null, printStream);
      printStream.println("A00,");

      FileReader fileReader = new FileReader(inputSimFile);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      String lineString;
      while ((lineString = bufferedReader.readLine()) != null) {
        measureCountCurrent += lineString.length() + 2;
        if (lineString.regionMatches(0, "A01", 0, 3)) {
          ArrayList<String> arrayList = StringUtil.parseComma(lineString);
          if (arrayList.size() <= 5) {
            continue;
          }
          // 座標値が範囲内である場合のみデータベースに登録する
          String sX = arrayList.get(4);
          String sY = arrayList.get(3);
          double x = StringUtil.parseDouble(sX);
          double y = StringUtil.parseDouble(sY);
          // Only A01 points whose plan position lies inside rect2d are added to laserData. The id
          // comes from field 2 when that field is an integer string and is otherwise 0, so "42"
          // gives 42 and "abc" gives 0.
          if (rect2d.isInside(x, y)) {
            // 点を追加
            long id = 0;
            String idString = arrayList.get(2);
            if (idString != null && StringUtil.isIntegerNumber(idString)) {
              id = Long.parseLong(idString);
            }
            laserData.addPoint(
                x,
                y,
                StringUtil.parseDouble(arrayList.get(5)),
                id);
          }
        }
      }
      bufferedReader.close();
    } catch (IOException e) {
      // 処理を継続する
    }
  }

  /*****************************************************************************
   * 真値SIMファイル保存.
   *
   * @param laserData 保存データ
   * @param rect2d 保存範囲
   * @param fileBodyName ファイル主体名
   * @param outputDir 出力ディレクトリ
   ******************************************************************************/
  private void saveSimFile(LaserData laserData, Rect2d rect2d, String fileBodyName, File outputDir)
  {
    LandReport landReport = appMediator.getLandReport();

    // With no point array, the method logs the fact and returns without creating a file.
    LaserPoint[] laserPoints = laserData.getPointArray();
    if (laserPoints == null) {
      ErrorLog.println("LaserSubtractAction::saveSimFile null laserPoint");
      return;
    }

    // The file name is fileBodyName plus ".sim" in outputDir, and an existing file of that name is
    // replaced.
    File saveFile = new File(outputDir, fileBodyName + ".sim");
    try {
      FileOutputStream fileOutput = new FileOutputStream(saveFile);
      PrintStream printStream = new PrintStream(fileOutput);
      SIMWriteUtil.writeHeader(1, null, printStream);
      printStream.println("A00,");
      int iPointOutput = 0;
      for (int i = 0; i < laserPoints.length; i++) {
        // 真値の点で範囲外でないもののみ保存
        if (laserPoints[i].isLayerElevation()) {
          if (!rect2d.isOutside(
              laserPoints[i].getCoordX(),
              laserPoints[i].getCoordY())) {
            iPointOutput++;
            String sOutput = "A01," +
                iPointOutput + ",," + laserPoints[i].getCoordY() + "," +
                laserPoints[i].getCoordX() + "," + laserPoints[i].getCoordZ() + ",";
            printStream.println(sOutput);
          }
        }
      }
      printStream.println("A99,");
      printStream.close();
      // PrintStream records write failures instead of throwing them. Checking checkError after
      // close turns such a failure into an IOException, so the warning below is reported instead
      // of the success line.
      if (printStream.checkError()) {
        throw new IOException("write error");
      }
      landReport.report(Reportable.REPORT, saveFile.getAbsolutePath() + "を保存しました");
    } catch (FileNotFoundException e1) {
      landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() +
          "を開くことができません");
    } catch (IOException e2) {
      landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() +
          "の保存で何らかの問題が発生しました");
    }
  }
}
