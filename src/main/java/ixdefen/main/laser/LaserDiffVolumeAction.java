/*
 * Computes the change in ground volume between a current and a past laser TIN, over areas outlined
 * by closed polylines in range DXF files, and reports totals and writes a per-cell SHP file.
 * actionPerformed collects settings from a modal dialog and then hands the work to a background
 * thread. That thread spawns a progress monitor and runs process3 through process7 in order. For
 * each DXF file, the outlined area becomes a merged triangle tile, which is covered with 2 m cells
 * whose centres lie inside it, and split into map sheets whose names select matching TIN text
 * files. Each sheet's TIN pair is sampled at every cell's four corners, and the averaged heights
 * are summed into volumes, while inherited progress strings, counters and the done flag are shared
 * with the monitor.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 *  レーザーTIN差分体積計算アクション
 */
public class LaserDiffVolumeAction extends MeasurableAction {
  private static final String MENU_NAME = "体積計算";

  //--- メッシュの大きさ
  private static final double MESH_SIZE = 2.0;

  /**
   * Built on the first run and reused afterwards; initialize is called every time, and the worker
   * thread later reads the folders, the scale choice and the save folder from it.
   */
  private LaserDiffVolumeDialog laserDiffVolumeDialog;
  private AppMediator appMediator;
  /**
   * Running number for each sheet outline added in process6; both counters are reset at the start
   * of every DXF file, so numbering restarts per file.
   */
  private int consecutiveChecked, consecutiveConfirm;
  
  public LaserDiffVolumeAction(AppMediator appMediator1) {
    super(MENU_NAME + "...");
    appMediator = appMediator1;
  }
  public void actionPerformed(ActionEvent ev) {
    // Resets the inherited progress state before a new run starts.
    super.measureInitialize();
    //---
    LandFrame landFrame = appMediator.getLandFrame();
    // Only the first creation packs and centres the dialog over the main window.
    if (laserDiffVolumeDialog == null) {
      laserDiffVolumeDialog = new LaserDiffVolumeDialog(MENU_NAME);
      laserDiffVolumeDialog.initialize();
      laserDiffVolumeDialog.pack();
      laserDiffVolumeDialog.setLocationToCenter(landFrame);
    } else {
      laserDiffVolumeDialog.initialize();
    }
    // The dialog is modal, so show blocks until it closes and isOK then reflects the user's
    // choice; a cancel ends the action without starting any thread.
    laserDiffVolumeDialog.show();  //--- Modalとなるのでココで表示してしまう
    if (!laserDiffVolumeDialog.isOK()) {
      return;
    }
    //--- 処理を開始する
    process1();
  }
  /**
   * Runs the calculation on a new thread, so the event thread returns at once and the window and
   * the monitor keep repainting while large TIN files are read.
   */
  private void process1() {
    //--- 処理スレッドを開始し，処理スレッドは，進捗モニタのスレッドを起動する．
    Runnable runnable = new Runnable() {
      public void run() {
        process2();
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }
  /**
   * Wraps the run with the report header, the wait cursor and timing. The finally block restores
   * the cursor, writes the elapsed time and memory use, and sets measureProcessDone so the monitor
   * spawned here closes, whether process3 ends normally, throws or runs out of memory.
   */
  private void process2() {
    //--- 処理時間統計用のオブジェクト
    Performance performance = new Performance(); 

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message("体積計算開始...");
    //--- メインウィンドウをウェイトカーソルにする
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor orgCursor = landFrame.getCursor();
    Cursor waitCursor =  new Cursor(Cursor.WAIT_CURSOR);
    landFrame.setCursor(waitCursor);
    //--- OutOfMemory例外をチェックするため try-catch 文の中に入れる
    try {
      //--- 進捗モニタ表示
      new MonitorMulti(this,"体積計算").spawn(appMediator.getLandFrame());
      //--- この中から戻った時には処理は中断されている．
      process3();
    } catch (OutOfMemoryError ex) {
      // The return below still passes through finally, so the end-of-run report lines follow the
      // memory warning.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } catch (Exception ex) {
      // Other exceptions are only printed; the finally block still reports the run as finished.
      ex.printStackTrace();
    } finally {
      //--- カーソルを戻す．
      landFrame.setCursor(orgCursor);
      //--- 経過時間を表示する．
      performance.report(landReport);
      landReport.report(Reportable.REPORT, "体積計算終了");
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      landStatusBar.message("体積計算終了");
      appMediator.showReportLastRow();
      measureProcessDone = true;  //--- 進捗モニタの処理完了通知
    }
  }
  private void process3() {
    LandReport landReport = appMediator.getLandReport();

    CheckInfo checkedInfo = new CheckInfo(1000);  //--- チェック済み位置表示情報
    CheckInfo confirmInfo = new CheckInfo(10000);//--- 要確認位置表示情報
    // Both infos are handed to the mediator even when process4 stops early on a bad folder, so an
    // empty checked list can be shown.
    process4(checkedInfo, confirmInfo);
    appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
    appMediator.setCheckInfoConfirm(confirmInfo);
    //--- サイドバーのチェック済一覧をポップアップする
    appMediator.popCoordListPanelChecked();
  }

  /**
   * Checks the three folders in order: current TIN, past TIN, then range DXF. Each must be named,
   * exist, be a directory and list at least one entry; otherwise a warning is shown and nothing is
   * computed. The two TIN listings are read once and shared by every DXF file.
   */
  private void process4(CheckInfo checkedInfo, CheckInfo confirmInfo) {
    LandReport landReport = appMediator.getLandReport();
    //------------------------------ 現在TIN
    String folder0 = laserDiffVolumeDialog.getFolder0();
    if (folder0 == null || folder0.length() == 0) {
      appMediator.showWarningDialog("TINファイル(現在)のフォルダが指定されていません");
      return;
    }
    File tinFolder0 = new File(folder0);
    if (!tinFolder0.exists()) {
      appMediator.showWarningDialog("フォルダ["+folder0+"]がありません");
      return;
    }
    if (!tinFolder0.isDirectory()) {
      appMediator.showWarningDialog("フォルダ["+folder0+"]はフォルダではありません");
      return;
    }
    File [] tinFiles0 = tinFolder0.listFiles();
    if (tinFiles0 == null || tinFiles0.length == 0) {
      appMediator.showWarningDialog("フォルダ["+folder0+"]にファイルがありません");
      return;
    }
    //------------------------------ 過去TIN
    String folder1 = laserDiffVolumeDialog.getFolder1();
    if (folder1 == null || folder1.length() == 0) {
      appMediator.showWarningDialog("TINファイル(過去)のフォルダが指定されていません");
      return;
    }
    File tinFolder1 = new File(folder1);
    if (!tinFolder1.exists()) {
      appMediator.showWarningDialog("フォルダ["+folder1+"]がありません");
      return;
    }
    if (!tinFolder1.isDirectory()) {
      appMediator.showWarningDialog("フォルダ["+folder1+"]はフォルダではありません");
      return;
    }
    File [] tinFiles1 = tinFolder1.listFiles();
    if (tinFiles1 == null || tinFiles1.length == 0) {
      appMediator.showWarningDialog("フォルダ["+folder1+"]にファイルがありません");
      return;
    }
    //------------------------------ 範囲指定DXF
    String dxfFolder2 = laserDiffVolumeDialog.getDxfOpen();
    if (dxfFolder2 == null || dxfFolder2.length() == 0) {
      appMediator.showWarningDialog("範囲指定DXFのフォルダが指定されていません");
      return;
    }
    File dxfFolder2F = new File(dxfFolder2);
    if (!dxfFolder2F.exists()) {
      appMediator.showWarningDialog("フォルダ["+dxfFolder2+"]がありません");
      return;
    }
    if (!dxfFolder2F.isDirectory()) {
      appMediator.showWarningDialog("フォルダ["+dxfFolder2+"]はフォルダではありません");
      return;
    }
    File [] dxfFiles2 = dxfFolder2F.listFiles();
    if (dxfFiles2 == null || dxfFiles2.length == 0) {
      appMediator.showWarningDialog("フォルダ["+dxfFolder2+"]にファイルがありません");
      return;
    }

    //--- DXFファイルのみ処理する，DXFファイルは複数ある場合も考えられるので
    for (int ii=0; ii<dxfFiles2.length; ii++) {
      // Entries without the .dxf extension are ignored; each DXF file produces its own totals and
      // its own SHP file.
      if (StringUtil.isSameExtension(dxfFiles2[ii].getName(), ".dxf")) {
        //--- DXFファイル処理
        process5(dxfFiles2[ii], tinFiles0, tinFiles1, checkedInfo, confirmInfo);
      }
    }
  }
  /**
   * Builds the cell grid for one range DXF, fills it sheet by sheet from matching TIN pairs, then
   * totals and saves it.
   */
  private void process5(File dxfFile, File [] tinFiles0, File [] tinFiles1,
                        CheckInfo checkedInfo, CheckInfo confirmInfo) {
    LandReport landReport = appMediator.getLandReport();

    //--- 図郭の縮尺と分割方法を設定する．
    int mapFactor = 2500;  //--- デフォルト
    // fourDivide is true only for the four-way 2500 option; if no scale option is set, the 2500
    // default stays and the case is logged.
    boolean fourDivide = false;
    if (laserDiffVolumeDialog.isScale500()) {
      mapFactor = 500;
    } else if (laserDiffVolumeDialog.isScale1000()) {
      mapFactor = 1000;
    } else if (laserDiffVolumeDialog.isScale2500Four()) {
      mapFactor = 2500;
      fourDivide = true;
    } else if (laserDiffVolumeDialog.isScale2500Whole()) {
      mapFactor = 2500;
      fourDivide = false;
    } else {
      ErrorLog.println("LaserDiffVolumeAction::process5 unknown map level");
    }
    if (!dxfFile.exists()) {
      appMediator.showWarningDialog(dxfFile.getAbsolutePath()+"がありません");
      return;
    }
    //--- 範囲指定DXFをリードする．
    DXFData dxfData = DXFReadAction.process4(dxfFile, true, 5.0, false,
        false, false, null,
        -9, true, true, 0.0, true, false, true, true,
        MENU_NAME, appMediator);  
    //--- リードしたDXFファイルの空間データを作成する．
    if (dxfData == null) {
      appMediator.showWarningDialog(dxfFile.getAbsolutePath()+"のリードに失敗しました");
      return;
    }
    // The boundary tile serves both for the bounding rectangle and as the inside test for cell
    // centres; null means no closed polyline or a failed polygon step, already reported inside.
    TriPointTile boundaryTile = createTriPointTile(dxfData);
    if (boundaryTile == null) {
      return;
    }
    //--- 範囲指定DXFのフレームを取得する
    Rect3d rect3d = new Rect3d();
    boundaryTile.getRect3d(rect3d);
    // This 2D extent drives the outline drawn below, the sheet split and the intersection with
    // each sheet.
    Rect2d rect2dBoundary = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
    //--- 全体の範囲を表示するためのポリライン
    Polyline3d outside = new Polyline3d(5);
    // The rectangle is closed by repeating its first corner as the fifth point.
    outside.add(rect2dBoundary.minX, rect2dBoundary.minY, -999.0);
    outside.add(rect2dBoundary.maxX, rect2dBoundary.minY, -999.0);
    outside.add(rect2dBoundary.maxX, rect2dBoundary.maxY, -999.0);
    outside.add(rect2dBoundary.minX, rect2dBoundary.maxY, -999.0);
    outside.add(rect2dBoundary.minX, rect2dBoundary.minY, -999.0);
    Point3d outsideText = new Point3d(rect2dBoundary.minX, rect2dBoundary.minY, -999.0);
    checkedInfo.addInfo("全体の範囲 " + dxfData.getFileName(), outside, outsideText, outside);
    //--- メッシュのデータセットを作成する
    DataSet [] dataSets = createDataSet(boundaryTile, dxfData.getFileName());
    // Null when no cell centre falls inside the boundary; the file then gets no totals and no SHP.
    if (dataSets == null) {
      return;
    }

    ArrayList nameList= new ArrayList(10);
    ArrayList rectList= new ArrayList(10);
    // nameList and rectList are filled in parallel, so in the loop below index ii names and bounds
    // the same sheet; a zero count stops this file.
    int sheetCount = SheetUtil.calcSheetRect(0, mapFactor, fourDivide, false,
        rect2dBoundary.minX, rect2dBoundary.minY, rect2dBoundary.maxX, rect2dBoundary.maxY,
        nameList, rectList, landReport);
    if (sheetCount == 0) {
      ErrorLog.println("LaserDiffVolumeAction::process5 fail nameList "+rect2dBoundary);
      return;
    }

    // Reset per DXF file, so outlines from different files share number ranges.
    consecutiveChecked = 0;
    consecutiveConfirm = 0;
    Object [] names = nameList.toArray();
    //--- 範囲指定DXFの範囲の名前に一致する TINファイルを対象とする
    for (int ii=0; ii<names.length; ii++) {
      //--- 進捗モニタ用文字列
      measureString0 = (String)names[ii]+" "+(ii+1)+"/"+names.length;
      //------------------------------ 現在TINファイル
      //--- 範囲指定DXFの範囲の名前に一致するファイルを探す
      File tinFile0 = null;
      // A TIN file matches when the end of its name without extension equals the sheet name,
      // ignoring case: for sheet "AB12", "scan_ab12.txt" has body "scan_ab12", whose last four
      // characters "ab12" match.
      int nameLen = ((String)names[ii]).length();
      for (int ff=0; ff<tinFiles0.length; ff++) {
        if (!tinFiles0[ff].isFile()) {
          continue;
        }
        String nameTin0 = tinFiles0[ff].getName();
        if (!StringUtil.isSameExtension(nameTin0, ".txt")) {
          continue;
        }
        //--- ファイル名末尾が 範囲指定の名前（拡張子除く）に一致するか調べる
        String body = StringUtil.getBodyName(nameTin0);
        int bodyLen = body.length();
        if (bodyLen < nameLen) {
          continue;
        }
        String tail = body.substring(bodyLen-nameLen, bodyLen);
        // The first match in listFiles order wins, and that order is not sorted, so with two
        // candidates the choice depends on the listing.
        if (tail.compareToIgnoreCase((String)names[ii]) == 0) {
          tinFile0 = tinFiles0[ff];
          break;
        }
      }
      // A sheet missing either TIN is skipped; its cells stay unmeasured unless another sheet's
      // TINs cover them.
      if (tinFile0 == null) {
        continue;  //--- 範囲指定DXFの範囲内に TINがない
      }
      //------------------------------ 過去TINファイル
      //--- 範囲指定DXFの範囲の名前に一致するファイルを探す．現在TINと合致するものを過去TINから探す 
      File tinFile1 = null;
      // The same tail-name rule is applied independently to the past folder.
      for (int ff=0; ff<tinFiles1.length; ff++) {
        if (!tinFiles1[ff].isFile()) {
          continue;
        }
        String nameTin1 = tinFiles1[ff].getName();
        if (!StringUtil.isSameExtension(nameTin1, ".txt")) {
          continue;
        }
        //--- ファイル名末尾が 範囲指定の名前（拡張子除く）に一致するか調べる
        String body = StringUtil.getBodyName(nameTin1);
        int bodyLen = body.length();
        if (bodyLen < nameLen) {
          continue;
        }
        String tail = body.substring(bodyLen-nameLen, bodyLen);
        if (tail.compareToIgnoreCase((String)names[ii]) == 0) {
          tinFile1 = tinFiles1[ff];
          break;
        }
      }
      if (tinFile1 == null) {
        continue;  //--- 範囲指定DXFの範囲内に TINがない
      }
      //--- TIN差分のコア処理を行う
      process6(dataSets, tinFile0, tinFile1,
          rect2dBoundary, (Rect2d)rectList.get(ii), (String)names[ii], checkedInfo);
    }
    //-- 集計
    double plusArea = 0.0, minusArea = 0.0;
    double plusAreaPlus05m = 0.0, minusAreaMinus05m = 0.0;
    int plusCount = 0, minusCount = 0;
    int plusCountPlus05m = 0, minusCountMinus05m = 0;
    // Cells whose current or past height is still the sentinel are skipped. diff is current minus
    // past, so positive means deposition and negative erosion; a zero diff is counted in neither.
    for (int ii=0; ii<dataSets.length; ii++) {
      if (dataSets[ii].elev0 <= -999.0) {
        continue;
      }
      if (dataSets[ii].elev1 <= -999.0) {
        continue;
      }
      double diff = dataSets[ii].elev0 - dataSets[ii].elev1;
      if (diff > 0.0) {
        if (diff >= 0.5) {
          plusAreaPlus05m += diff; //--- plusAreaPlus05m * 4m2
          plusCountPlus05m++;
        }
        plusArea += diff; //--- plusArea * 4m2
        plusCount++;
      } else if (diff < 0.0) {
        if (diff <= -0.5) {
          minusAreaMinus05m += -diff;
          minusCountMinus05m++;
        }
        minusArea += -diff; //--- minusArea * 4m2
        minusCount++;
      }
    }
    // Each cell is 2 m by 2 m, so 4 m², and a sum of height differences times 4 gives cubic
    // metres. For example, diffs 0.7 and 0.2 give plusArea 0.9, so 3.6 m³, with plusCountPlus05m 1
    // of plusCount 2.
    double plusAreaM  = plusArea * 4.0;
    double minusAreaM = minusArea * 4.0;
    double plusAreaPlus05mM  = plusAreaPlus05m * 4.0;
    double minusAreaMinus05mM = minusAreaMinus05m * 4.0;
    //--- 集計結果を報告する
    landReport.report(Reportable.REPORT,
        dxfFile.getName()+" 堆積(全)="+Fmt.fmt(plusAreaM,1)+"立方メートル "+
        "メッシュ数="+plusCount);
    landReport.report(Reportable.REPORT,
        dxfFile.getName()+" 侵食(全)="+Fmt.fmt(minusAreaM,1)+"立方メートル "+
        "メッシュ数="+minusCount);
    landReport.report(Reportable.REPORT,
        dxfFile.getName()+" 堆積(全)-侵食(全)="+
        Fmt.fmt((plusAreaM-minusAreaM),1)+"立方メートル");
    
    // The percentage is the share of deposition cells with at least 0.5 m of change: with 1 of 2
    // cells it prints 50.0%.
    landReport.report(Reportable.REPORT,
        dxfFile.getName()+" 堆積(50cm以上)="+Fmt.fmt(plusAreaPlus05mM,1)+"立方メートル "+
        "メッシュ数="+plusCountPlus05m+"/"+plusCount+" "+Fmt.fmt((double)(100*plusCountPlus05m)/(double)(plusCount),1)+"%");
    landReport.report(Reportable.REPORT,
        dxfFile.getName()+" 侵食(50cm以上)="+Fmt.fmt(minusAreaMinus05mM,1)+"立方メートル "+
        "メッシュ数="+minusCountMinus05m+"/"+minusCount+" "+Fmt.fmt((double)(100*minusCountMinus05m)/(double)(minusCount),1)+"%");
    landReport.report(Reportable.REPORT,
        dxfFile.getName()+" 堆積(50cm以上)-侵食(50cm以上)="+
        Fmt.fmt((plusAreaPlus05mM-minusAreaMinus05mM),1)+"立方メートル");

    //--- SHPファイルに書き出す
    saveShpFile(dxfFile, dataSets);
  }
  /**
   * Intersects the boundary with one sheet, reads both TINs, adds the outline to the info it is
   * given, then samples every cell of the whole grid, not only those inside the sheet.
   */
  private void process6(DataSet [] dataSets, File tinFile0, File tinFile1,
      Rect2d rect2dBoundary, Rect2d rect2dTin, String tinName,
      CheckInfo confirmInfo) {
    //--- 範囲指定DXFの範囲とメッシュ範囲TINと重なる交差部分を取得する．
    Rect2d rect2dInt = rect2dBoundary.getIntersection(rect2dTin);
    if (rect2dInt == null) {
      Chk.wrt("LaserDiffVolumeAction::process6 null rect2dInt "+tinName);
      return;
    }
    //--- 進捗モニタ表示用カウンタ
    measureCountAll = 1;
    measureCountCurrent = 0;
    //--- TINファイルをリードする
    measureString1 = "read "+tinFile0.getAbsolutePath();
    TriPointTile tile0 = readTinTxt(tinFile0);
    measureString1 = "read "+tinFile1.getAbsolutePath();
    TriPointTile tile1 = readTinTxt(tinFile1);
    // If either read fails, the sheet is skipped after the outline check but before any sampling.
    if (tile0 == null || tile1 == null) {
      return;
    }
    //--- TIN範囲
    Polyline3d polyline3d = new Polyline3d(5);
    polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999.0);
    polyline3d.add(rect2dInt.maxX, rect2dInt.minY, -999.0);
    polyline3d.add(rect2dInt.maxX, rect2dInt.maxY, -999.0);
    polyline3d.add(rect2dInt.minX, rect2dInt.maxY, -999.0);
    polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999.0);
    Point3d text = new Point3d(rect2dInt.minX, rect2dInt.minY, -999.0);
    // process5 passes its checked-position info here, so the sheet outlines join the checked list
    // numbered 1, 2, … within each DXF file.
    confirmInfo.addInfo(++consecutiveChecked, tinName, polyline3d, text, polyline3d);
    //--- TIN間の差を計算する．
    Point4d wk = new Point4d();
    for (int ii=0; ii<dataSets.length; ii++) {
      process7(dataSets[ii], tile0, tile1, wk);
    }
  }
  /**
   * Samples the cell corners in the order south-west, south-east, north-east, north-west, querying
   * the current tile and then the past tile at each corner. Heights come from wk.z, and the
   * largest wk.w is kept as length. Any failed query returns before anything is written, so the
   * cell keeps its earlier values, which are the sentinel if it was never measured. For centre
   * (103, 201) the corners are (102, 200), (104, 200), (104, 202) and (102, 202).
   */
  private void process7(DataSet dataSet, TriPointTile tile0, TriPointTile tile1, Point4d wk) {
    double elev0 = 0.0, elev1 = 0.0, maxLen = 0.0;
    //--- メッシュの４隅で現在TINと過去TINを計測する．どこかで計測できなければ何もしない
    wk.x = dataSet.centerX - MESH_SIZE/2.0;
    wk.y = dataSet.centerY - MESH_SIZE/2.0;
    if (!tile0.getElevationOnTin(wk)) {
      return;
    }
    elev0 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    if (!tile1.getElevationOnTin(wk)) {
      return;
    }
    elev1 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    //---
    wk.x = dataSet.centerX + MESH_SIZE/2.0;
    wk.y = dataSet.centerY - MESH_SIZE/2.0;
    if (!tile0.getElevationOnTin(wk)) {
      return;
    }
    elev0 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    if (!tile1.getElevationOnTin(wk)) {
      return;
    }
    elev1 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    //---
    wk.x = dataSet.centerX + MESH_SIZE/2.0;
    wk.y = dataSet.centerY + MESH_SIZE/2.0;
    if (!tile0.getElevationOnTin(wk)) {
      return;
    }
    elev0 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    if (!tile1.getElevationOnTin(wk)) {
      return;
    }
    elev1 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    //---
    wk.x = dataSet.centerX - MESH_SIZE/2.0;
    wk.y = dataSet.centerY + MESH_SIZE/2.0;
    if (!tile0.getElevationOnTin(wk)) {
      return;
    }
    elev0 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    if (!tile1.getElevationOnTin(wk)) {
      return;
    }
    elev1 += wk.z;
    if (wk.w > maxLen) {
      maxLen = wk.w;
    }
    //--- データセットに計測結果を書き込む．
    dataSet.elev0 = elev0/4.0;
    dataSet.elev1 = elev1/4.0;
    dataSet.length = maxLen;
  }
  /**
   * Returns null, after logging, when the text file fails to read or holds zero points.
   */
  private TriPointTile readTinTxt(File tinFile) {
    LandReport landReport = appMediator.getLandReport();

    TINTxtReader tinTxtReader = new TINTxtReader();
    if (!tinTxtReader.readTxtFile(tinFile.getAbsolutePath(), true, landReport)) {
      Chk.wrt("LaserDiffVolumeAction::readTinTxt fail "+tinFile.getAbsolutePath());
      return null;
    }
    if (tinTxtReader.getCount() <= 0) {
      Chk.wrt("LaserDiffVolumeAction::readTinTxt empty "+tinFile.getAbsolutePath());
      return null;
    }
    return tinTxtReader.createTriPointTile();
  }
  /**
   * Snaps the boundary extent to multiples of MESH_SIZE with Math.round. For example, minX 101.3
   * becomes 102 (round of 50.65 is 51) and maxX 109.8 becomes 110, so an edge can move inward by
   * up to 1 m. Cell centres are then 103, 105, 107 and 109, and 111 exceeds 110 and ends the
   * column loop.
   */
  private DataSet [] createDataSet(TriPointTile boundaryTile, String fileName) {
    LandReport landReport = appMediator.getLandReport();

    Rect3d rect3d = new Rect3d();
    boundaryTile.getRect3d(rect3d);
    //--- メッシュサイズの整数値境界に合わせる．
    rect3d.minX = Math.round(rect3d.minX/MESH_SIZE) * MESH_SIZE;
    rect3d.minY = Math.round(rect3d.minY/MESH_SIZE) * MESH_SIZE;
    rect3d.maxX = Math.round(rect3d.maxX/MESH_SIZE) * MESH_SIZE;
    rect3d.maxY = Math.round(rect3d.maxY/MESH_SIZE) * MESH_SIZE;
    //--- 範囲の報告
    landReport.report(Reportable.REPORT, fileName+" 範囲 東西 "+rect3d.minX+" : "+rect3d.maxX);
    landReport.report(Reportable.REPORT, fileName+" 範囲 南北 "+rect3d.minY+" : "+rect3d.maxY);
    //--- データセットコレクション
    ArrayList dataSets = new ArrayList(1000*1000);
    //--- データセットの作成 メッシュ中心が範囲内のものだけ生成する
    for (int ii=0; ; ii++) {
      double xx = rect3d.minX + ii*MESH_SIZE + MESH_SIZE/2.0;  //--- センター
      if (xx > rect3d.maxX) {
        break;
      }
      for (int jj=0; ; jj++) {
        double yy = rect3d.maxY - jj*MESH_SIZE - MESH_SIZE/2.0;  //--- センター
        if (yy < rect3d.minY) {
          break;
        }
        if (boundaryTile.isInTriangle(xx, yy)) {
          dataSets.add(new DataSet(xx, yy, ii, jj));
        }
      }
    }
    if (dataSets.isEmpty()) {
      ErrorLog.println("LaserDiffVolumeAction::createDataSet empty DataSet");
      return null;
    }
    //--- 配列に変換
    Object [] ohs = dataSets.toArray();
    DataSet [] ret = new DataSet[ohs.length];
    System.arraycopy(ohs, 0, ret, 0, ohs.length);
    return ret;
  }
  /**
   * Turns the closed polylines of the DXF into outside polygons through the polygon checker,
   * triangulates each one, and merges the results into one tile; any failed step returns null
   * after logging.
   */
  private TriPointTile createTriPointTile(DXFData dxfData) {
    LandReport landReport = appMediator.getLandReport();

    //--- 範囲指定DXF空間データは単純３角形の集合として創る．
    DXFPolyline [] dxfPolylines = dxfData.getPolylineArray();
    if (dxfPolylines == null) {
      landReport.report(Reportable.WARNING, dxfData.getFullName()+"にはポリラインがありません");
      return null;
    }
    ArrayList polygon3dList = new ArrayList(dxfPolylines.length);  //--- 空間ポリゴンコレクション
    for (int ii=0; ii<dxfPolylines.length; ii++) {
      // Only closed polylines become polygons; open ones are skipped.
      if (dxfPolylines[ii].isClosed()) {
        polygon3dList.add(dxfPolylines[ii].getPolyline3d().clone());
      }
    }
    int size = polygon3dList.size();
    if (size == 0) {
      landReport.report(Reportable.WARNING, dxfData.getFullName()+"には閉じたポリラインがありません");
      return null;
    }
    Chk.wrt("LaserDiffVolumeAction::createTriPointTile size="+size+"/"+dxfPolylines.length);
    PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(polygon3dList, false, true, null);
    if (polygonChecker == null) {
      ErrorLog.println("LaserDiffVolumeAction::createTriPointTile fail polygonChecker");
      return null;
    }
    PolygonOutside [] polygonOutside = polygonChecker.referPolygonOutside();
    if (polygonOutside == null) {
      ErrorLog.println("LaserDiffVolumeAction::createTriPointTile null polygonOutside");
      return null;
    }
    TriPointTile triPointTile[] = new TriPointTile[polygonOutside.length];
    for (int ii=0; ii<polygonOutside.length; ii++) {
      triPointTile[ii] = polygonOutside[ii].createTriPointTile();
      if (triPointTile[ii] == null) {
        ErrorLog.println("LaserDiffVolumeAction::createTriPointTile fail polygonOutside[ii].createTriPointTile()");
        return null;
      }
    }
    // One merged tile lets a single isInTriangle call test a point against every outlined area.
    return TriPointTile.createMerged(triPointTile);
  }
  /**
   * Writes one SHP record per measured cell into the dialog's save folder; a missing or non-folder
   * path shows a warning and nothing is written.
   */
  private void saveShpFile(File dxfInFile, DataSet [] dataSets) {
    LandReport landReport = appMediator.getLandReport();

    //--- 保存フォルダを確認する
    File saveFolder = new File(laserDiffVolumeDialog.getMiscSave());
    if (!saveFolder.exists()) {
      appMediator.showWarningDialog("フォルダ["+saveFolder.getAbsolutePath()+"]がありません");
      return;
    }
    if (!saveFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ["+saveFolder.getAbsolutePath()+"]はフォルダではありません");
      return;
    }
    //--- SHPファイルのインスタンス
    String nameBody = StringUtil.getBodyName(dxfInFile.getName());
    // The output is named after the DXF body, so area.dxf gives area.shp.
    File outShpFile = new File(saveFolder, nameBody+".shp");
    SHPData shpData = LaserTinDiffSaveAction.createShpData(outShpFile, landReport);
    if (shpData == null) {
      return;
    }
    // Uses the same sentinel filter as the totals, so only cells that have both heights are
    // written, including those with zero difference.
    for (int ii=0; ii<dataSets.length; ii++) {
      if (dataSets[ii].elev0 <= -999.0) {
        continue;
      }
      if (dataSets[ii].elev1 <= -999.0) {
        continue;
      }
      // Each record carries the cell centre, the current minus past difference, both averaged
      // heights and the largest w from sampling.
      LaserTinDiffSaveAction.addRecord(dataSets[ii].centerX, dataSets[ii].centerY, 1.0, dataSets[ii].elev0-dataSets[ii].elev1,
          dataSets[ii].elev0, dataSets[ii].elev1, dataSets[ii].length, null, 0.0, shpData, appMediator);
    }
    LaserTinDiffSaveAction.saveShpFile(shpData, landReport);
  }

  //--- 内部クラス
  private class DataSet {
    /**
     * One 2 m grid cell; indexX and indexY hold the column counted from the west and the row
     * counted from the north.
     */
    double centerX, centerY;  //--- *** ４隅の値ではなく中心値
    int indexX, indexY;
    double elev0, elev1;      //--- 現在TINと過去TINの高さ（４隅の平均）
    double length;            //--- 計測時に得た w の最大値
    DataSet(double x, double y, int ix, int iy) {
      centerX = x;
      centerY = y;
      indexX = ix;
      indexY = iy;
      // -999.0 marks a height not yet measured; both the totals and the SHP writer skip cells at
      // or below it.
      elev0 = -999.0;
      elev1 = -999.0;
      length = 0.0;
    }
  } 
}
