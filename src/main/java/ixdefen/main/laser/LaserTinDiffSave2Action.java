/*
 * Computes the elevation change between a current and a past TIN surface over a regular mesh and
 * saves the per-cell results to a shapefile, a point CSV, a SIM point file, an OBJ model and a
 * per-layer volume table. actionPerformed shows the dialog, and on OK the work runs on a new
 * thread through process2, process3 and process4. process4 resolves the range and the map sheets,
 * opens the outputs, and calls process5 once per sheet; process5 walks the mesh and calls process6
 * once per cell. In relative mode the past surface is not read from files; it is a cover TIN built
 * from the highest current-TIN vertex in each coarse cell. The fields countLength, consecutive and
 * simPointNumber are reset at the start of each run and updated as cells are processed, and
 * arrayListWork is a scratch list that every polygon lookup reuses.
 */
package ixdefen.main.laser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3i;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
* <P>
* 現在と過去のTINの標高差をメッシュごとに求め、シェープ、CSV、SIM、OBJに保存する
*/
public class LaserTinDiffSave2Action extends MeasurableAction {
  /**
  * メニュー名
  */
  private static final String MENU_NAME
    = "標高差シェープ保存2";
  /**
  * 最大の辺の長さの閾値 m
  */
  @SuppressWarnings("unused")
  private static final double SIDE_LENGTH_05 = 5.0;
  /**
  * これより最大の辺が長い場合は除く m
  */
  private static final double SIDE_LENGTH_32 = 32.0;
  /**
  * フィールド 差のフィールド名
  */
  private static final String NAME_DIFF = "DIFF";
  /**
  * フィールド 過去の標高
  */
  private static final String NAME_ALTI = "ALTI";
  /**
  * フィールド 最大の辺の長さ
  */
  private static final String NAME_MAX_SIDE = "SIDE";
  /**
  * フィールド 最大の辺の長さが閾値を超えたか
  */
  private static final String NAME_OVER_SIDE = "OVER5";
  /**
  * フィールド 色
  */
  private static final String NAME_COLOR = "COLOR";
  /**
  * フィールド レイヤ名
  */
  private static final String NAME_LAYER = "LAYER";
  /**
  * フィールド 勾配度
  */
  private static final String NAME_SLOPE = "SLOPE";
  /**
  * フィールド小数点以下の桁数
  */
  private static final int DECIMAL_PLACE = 3;
  /**
  * タイル内の矩形数
  */
  @SuppressWarnings("unused")
  private static final int RECT_PER_TILE = 10;
  /**
  * これより急な場合回避する勾配度
  */
  private static final double STEEP_DEGREE = 30.0;
  /**
  * ObjMaterial 差の上限
  */
  private static final double DIFF_MAX = 6.0;
  /**
  * ObjMaterial 差の下限
  */
  private static final double DIFF_MIN = -6.0;
  /**
  * ObjMaterial 色相の最小 度
  */
  private static final int HUE_MIN_DEGREE = 0;
  /**
  * ObjMaterial 色相の最大 度
  */
  private static final int HUE_MAX_DEGREE = 240;
  /**
  * 有効とする点の種別値
  */
  private static final int SURFACE_ATTRIBUTE_TRUE = 1;
  /**
  * 点を探索する範囲
  */
  private static final double SEARCH_HALF = 1.0;
  /**
  * タイル内の点数
  */
  private static final int POINT_PER_TILE = 30;
  /**
  * このクラスのダイアログ
  */
  private LaserTinDiffSave2Dialog laserTinDiffSave2Dialog;
  /**
  * アプリケーションメディエータ
  */
  private AppMediator appMediator;
  /**
  * 連番用
  */
  private int consecutive;
  /**
  * 最大の辺の長さごとの個数
  */
  private int[] countLength = new int[100];
  /**
  * 作業用
  */
  private ArrayList arrayListWork = new ArrayList(100);
  /**
  * SIM出力の点番号 1->
  */
  private int simPointNumber;
  // =========================================================
  // コンストラクタ
  // =========================================================
  /**
  * @param appMediator アプリケーションメディエータ
  */
  public LaserTinDiffSave2Action(AppMediator appMediator) {
    // The menu label gets a trailing ellipsis; the mediator is kept for dialogs, reports, panels
    // and the reference point used later.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }
  // =========================================================
  // public methods
  // =========================================================
  /**
  * アクションイベント時の処理
  * @param e アクションイベント
  */
  public void actionPerformed(ActionEvent e) {
    // Resets the progress counters before the dialog opens, so a run never starts with counts left
    // from an earlier run.
    super.measureInitialize();// 計測の初期化
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only on first use; later invocations call initialize
    // again on the same instance, so its last screen position is kept.
    if (laserTinDiffSave2Dialog == null) {
      laserTinDiffSave2Dialog = new LaserTinDiffSave2Dialog(MENU_NAME, appMediator);
      laserTinDiffSave2Dialog.initialize();
      laserTinDiffSave2Dialog.pack();
      laserTinDiffSave2Dialog.setLocationToCenter(landFrame);// 親の中央表示
    } else {
      laserTinDiffSave2Dialog.initialize();
    }
    // isOK is read right after show returns, so processing starts only when the dialog reports OK;
    // a cancel leaves all fields untouched.
    laserTinDiffSave2Dialog.show();
    if (laserTinDiffSave2Dialog.isOK()) {
      process1();
    }
  }
  // =========================================================
  // private methods
  // =========================================================
  /**
  * この後処理の開始
  */
  private void process1() {
    // 後処理は別スレッドで実行する
    Runnable runnable = new Runnable() {
      // The heavy work runs on its own thread and not on the caller's thread. Progress fields and
      // the monitor are updated from that thread.
      public void run() {
        process2();
      }
    };
    new Thread(runnable).start();
  }
  /**
  * この後処理の開始
  */
  private void process2() {
    // The Performance object is created before any work so that the report in the finally block
    // covers the whole run, including failures.
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(MENU_NAME + "開始...");
    LandFrame landFrame = appMediator.getLandFrame();
    // The current cursor is saved here so the finally block can restore it whatever happens in
    // process3.
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));// 手間取るのでカーソルを切り替え
    try {
      // The monitor reads the progress fields of this action: measureString0/1, measureCountAll,
      // measureCountCurrent and measureCanceled. These are written by the later steps.
      MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);// モニターダイアログを用意
      monitor.spawn(appMediator.getLandFrame());
      process3();
    } catch (OutOfMemoryError ex) {
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // Always runs: it restores the cursor, writes timing, memory and end messages, and sets
      // measureProcessDone to mark the action finished.
      landFrame.setCursor(cursor);
      performance.report(landReport);
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      landStatusBar.message(MENU_NAME + "終了");
      appMediator.showReportLastRow();
      measureProcessDone = true;
    }
  }
  /**
  * この後処理の開始
  */
  private void process3() {
    // The returned report is not used here.
    appMediator.getLandReport();
    // countLength is an instance field that survives between runs, so its 100 buckets are zeroed
    // before process4 adds one count per cell that reaches the edge-length step.
    for (int ii = 0; ii < countLength.length; ++ii) {
      countLength[ii] = 0;
    }
    // Outlines of the whole range and of each sheet processed are collected in this CheckInfo,
    // which is then shown in the check panel.
    CheckInfo checkInfo = new CheckInfo(1000);
    process4(checkInfo);
    // area is the total number of counted cells. Each bucket's share is divided by it.
    int area = 0;
    for (int ii = 0; ii < countLength.length; ++ii) {
      area += countLength[ii];
    }
    // Prints each bucket with its share and a running total. Example: buckets [3, 1] give 75.0%
    // with accum 3 (75.0%), then 25.0% with accum 4 (100.0%).
    int sum = 0;
    for (int ii = 0; ii < countLength.length; ++ii) {
      sum += countLength[ii];
      Chk.wrt("LaserTinDiffSave2Action::process3 countLength[" + ii + "]=" + countLength[ii] + " " + Fmt.fmt(countLength[ii] * 100. / area, 1) + "% acuum="
              + sum + " " + Fmt.fmt(sum * 100. / area, 1) + "%");
    }
    // The collected outlines are handed to the mediator only after all processing, so the panel
    // shows the complete set.
    appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
    appMediator.popCoordListPanelChecked();
  }
  /**
  * この後処理の開始
  * @param checkInfo チェック情報
  */
  private void process4(CheckInfo checkInfo) {
    // Each validation below shows a warning and returns early; nothing has been opened yet, so an
    // early return leaves no open files.
    LandReport landReport = appMediator.getLandReport();
    // 現在のTINのフォルダ
    String folderName0 = laserTinDiffSave2Dialog.getFolder0();
    if (folderName0 == null || folderName0.length() == 0) {
      appMediator.showWarningDialog("TINファイル(現在)のフォルダが指定されていません");
      return;
    }
    File folderFile0 = new File(folderName0);
    if (!folderFile0.exists()) {
      appMediator.showWarningDialog("フォルダ[" + folderName0 + "]がありません");
      return;
    }
    if (!folderFile0.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + folderName0 + "]はフォルダではありません");
      return;
    }
    // listFiles returns null when the path cannot be listed, so null and an empty folder are
    // handled the same way.
    File[] file0 = folderFile0.listFiles();
    if (file0 == null || file0.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + folderName0 + "]にファイルがありません");
      return;
    }
    // 過去のTINのフォルダ
    TriPointTile triPointTileCover = null;
    String folderName1;
    File[] file1 = null;
    // In relative mode the past surface is built once from all current files and shared by every
    // sheet. file1 stays null, and later lookups of past files are skipped.
    if (laserTinDiffSave2Dialog.isCalcRelative()) {
      triPointTileCover = createTriPointTileCover(file0);
      if (triPointTileCover == null) {
        landReport.report(Reportable.WARNING, "TINファイル(現在)を覆うTINができませんでした");
        return;
      }
    } else {
      folderName1 = laserTinDiffSave2Dialog.getFolder1();
      if (folderName1 == null || folderName1.length() == 0) {
        appMediator.showWarningDialog("TINファイル(過去)のフォルダが指定されていません");
        return;
      }
      File folderFile1 = new File(folderName1);
      if (!folderFile1.exists()) {
        appMediator.showWarningDialog("フォルダ[" + folderName1 + "]がありません");
        return;
      }
      if (!folderFile1.isDirectory()) {
        appMediator.showWarningDialog("フォルダ[" + folderName1 + "]はフォルダではありません");
        return;
      }
      file1 = folderFile1.listFiles();
      if (file1 == null || file1.length == 0) {
        appMediator.showWarningDialog("フォルダ[" + folderName1 + "]にファイルがありません");
        return;
      }
    }
    // 縮尺
    boolean isTrue = false;
    int level;
    if (laserTinDiffSave2Dialog.isScale500()) {
      level = 500;
    } else if (laserTinDiffSave2Dialog.isScale1000()) {
      level = 1000;
    } else if (laserTinDiffSave2Dialog.isScale2500Four()) {
      level = 2500;
      isTrue = true;
    } else if (laserTinDiffSave2Dialog.isScale2500Whole()) {
      level = 2500;
    } else {
      ErrorLog.println("LaserTinDiffSave2Action::process4 unknown map level");
      level = 2500;
    }
    // 範囲 数値の範囲、参照点▢の範囲、全データの範囲
    Rect2d rect2dMeasure;
    // There are three ways to choose the range: explicit bounds, a width-by-height box centred on
    // the active panel's reference point, or the bounding box of all loaded data.
    if (laserTinDiffSave2Dialog.isAreaRect()) {
      rect2dMeasure
        = new Rect2d(laserTinDiffSave2Dialog.getMinX(),
          laserTinDiffSave2Dialog.getMinY(),
          laserTinDiffSave2Dialog.getMaxX(),
          laserTinDiffSave2Dialog.getMaxY());
    } else if (laserTinDiffSave2Dialog.isAreaRefer()) {
      int activeIndex = appMediator.getPanelIndex(-1);
      Point3d reference = appMediator.getReferencePoint(activeIndex);
      if (reference == null) {
        appMediator.showWarningDialog(MENU_NAME, "参照点が設定されていません");
        return;
      }
      double width = laserTinDiffSave2Dialog.getSizeW();
      double height = laserTinDiffSave2Dialog.getSizeH();
      // Example: reference (100, 200) with width 50 and height 20 gives the box (75, 190)-(125,
      // 210).
      rect2dMeasure = new Rect2d(
        reference.x - width / 2.,
        reference.y - height / 2.,
        reference.x + width / 2.,
        reference.y + height / 2.);
    } else {
      Rect3d tempRect3d = appMediator.getTotalDataBox();
      if (tempRect3d == null) {
        appMediator.showWarningDialog(MENU_NAME, "範囲を参照するデータがありません");
        return;
      }
      rect2dMeasure
        = new Rect2d(tempRect3d.minX, tempRect3d.minY, tempRect3d.maxX, tempRect3d.maxY);
    }
    // 読込範囲の外周ポリラインを作成
    Polyline3d polyline3dRect;
    // A closed five-vertex ring (the first corner repeated) traces the whole range, so it can be
    // shown as a check item anchored at its lower-left corner.
    polyline3dRect = new Polyline3d(5);
    polyline3dRect.add(rect2dMeasure.minX, rect2dMeasure.minY, -999.);
    polyline3dRect.add(rect2dMeasure.maxX, rect2dMeasure.minY, -999.);
    polyline3dRect.add(rect2dMeasure.maxX, rect2dMeasure.maxY, -999.);
    polyline3dRect.add(rect2dMeasure.minX, rect2dMeasure.maxY, -999.);
    polyline3dRect.add(rect2dMeasure.minX, rect2dMeasure.minY, -999.);
    checkInfo.addInfo(
      "全体の範囲",
      polyline3dRect,
      new Point3d(rect2dMeasure.minX, rect2dMeasure.minY, -999.),
      polyline3dRect);
    // Survey X is reported from the y bounds and survey Y from the x bounds, because the range is
    // held in mathematical x/y.
    landReport.report(Reportable.REPORT, "全体の範囲 測量X " + rect2dMeasure.minY + " " + rect2dMeasure.maxY);
    landReport.report(Reportable.REPORT, "全体の範囲 測量Y" + rect2dMeasure.minX + " " + rect2dMeasure.maxX);
    // 範囲に入るファイル
    ArrayList nameList = new ArrayList(10);// String
    ArrayList rectList = new ArrayList(10);// Rect2d
    // calcSheetRect fills nameList with sheet names and rectList with the matching sheet
    // rectangles in the same order. It returns how many it found, and zero sheets ends the run.
    int countList = SheetUtil.calcSheetRect(0, level, isTrue, false,
                                            rect2dMeasure.minX, rect2dMeasure.minY,
                                            rect2dMeasure.maxX, rect2dMeasure.maxY,
                                            nameList, rectList, landReport);
    Chk.wrt("LaserTinDiffSave2Action::process4 countList=" + countList);
    if (countList == 0) {
      ErrorLog.println("LaserTinDiffSave2Action::process4 fail nameList " + rect2dMeasure);
      return;
    }
    // 範囲シェープファイル
    SHPData shapeFileRect = null;
    // An optional area shapefile splits the run by record. It must carry an ID field, because the
    // ID names the per-record output files and keys the volume totals.
    String fullName = laserTinDiffSave2Dialog.getOpenShpArea();
    if (fullName != null && fullName.length() > 0) {
      File fileTemp = new File(fullName);
      if (fileTemp.exists() && fileTemp.isFile()) {
        shapeFileRect = SHPReadAction.readShpFile(fileTemp, appMediator);
        if (shapeFileRect != null) {
          if (!shapeFileRect.getDbfData().hasFieldName("ID")) {
            appMediator.showWarningDialog(MENU_NAME, shapeFileRect.getFileName() + "にはフィールド「ID」がありません");
            return;
          }
          landReport.report(
            Reportable.REPORT,
            shapeFileRect.getFileName()
              + "のレコード数="
              + shapeFileRect.getRecordCountAlive());
        }
      }
    }
    // チェッカ
    PolygonChecker polygonCheckerArea = createPolygonChecker(laserTinDiffSave2Dialog.getOpenDxfArea());
    PolygonChecker polygonCheckerLack1 = createPolygonChecker(laserTinDiffSave2Dialog.getOpenDxfLack1());
    PolygonChecker polygonCheckerLack2 = createPolygonChecker(laserTinDiffSave2Dialog.getOpenDxfLack2());
    PolygonChecker polygonCheckerExclude1 = createPolygonChecker(laserTinDiffSave2Dialog.getOpenDxfExclude1());
    PolygonChecker polygonCheckerExclude2 = createPolygonChecker(laserTinDiffSave2Dialog.getOpenDxfExclude2());
    RectChecker rectCheckerAttr = createRectChecker(laserTinDiffSave2Dialog.getOpenDxfAttr());
    // 出力となるSHPデータ
    String name = laserTinDiffSave2Dialog.getSaveShp();
    SHPData shapeFileOut = null;
    if (name != null && name.length() > 0) {
      shapeFileOut = createShpData(new File(name), landReport);
    }
    // 出力CSVデータ
    String tempCsvPointName = laserTinDiffSave2Dialog.getSaveCsvPoint();
    PrintStream outputCsvPoint = null;
    // The CSV header is written once when the file opens. If opening fails, only a warning is
    // reported and CSV output is skipped for the run.
    if (tempCsvPointName != null && tempCsvPointName.length() > 0) {
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(new File(tempCsvPointName));
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        outputCsvPoint = new java.io.PrintStream(bufferedOutputStream);
        outputCsvPoint.println(
          "数学座標X,数学座標Y,標高差m(現在-過去),過去の標高値m,現在の標高値m");
      } catch (FileNotFoundException exX) {
        landReport.report(
          Reportable.WARNING,
          tempCsvPointName + "を保存のため開くことができません");
      }
    }
    // SIM point numbers start at 1 for each run and are incremented once per A01 line written in
    // process6.
    simPointNumber = 1;
    // SIMファイルに点出力
    String simName = laserTinDiffSave2Dialog.getSaveSim();
    PrintStream simFile = null;
    if (simName != null && simName.length() > 0) {
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(new File(simName));
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        simFile = new java.io.PrintStream(bufferedOutputStream);
        // The A00 line opens the point list. The A99 line is written only after all sheets, just
        // before the close.
        simFile.println("A00,");//点出力開始
      } catch (FileNotFoundException exX) {
        landReport.report(
          Reportable.WARNING,
          simName + "を保存のため開くことができません");
      }
    }
    // OBJファイル
    OBJWriter writeObj = null;
    String folderNameObj = laserTinDiffSave2Dialog.getSaveObj();
    if (folderNameObj != null && folderNameObj.length() > 0) {
      // The writer gets its own copy of the range. All 241 materials and groups are registered
      // before any face is added.
      writeObj = new OBJWriter((Rect2d)rect2dMeasure.clone(), 100000);
      addObjMaterial(writeObj);
    }
    appMediator.showReportLastRow();
    // 面積集計map
    HashMap areaMap = new HashMap();
    // consecutive numbers the sheet outlines added to checkInfo, so it restarts at zero for each
    // run.
    consecutive = 0;
    // 範囲シェープのレコードごとに処理する
    SHPRecord[] recordAlive = null;
    if (shapeFileRect != null) {
      recordAlive = shapeFileRect.getRecordArrayAlive();
    }
    PolygonOutside[] polygonOutsideRecord = null;
    String id = null;
    // Without an area shapefile countAll stays 1, so the loop body runs once over the whole-range
    // sheet lists, with no record polygon and a null id.
    int countAll = 1;
    if (recordAlive != null) {
      countAll = recordAlive.length;
    }
    for (int recordIndex = 0; recordIndex < countAll; ++recordIndex) {
      // In record mode the sheet lists are rebuilt from the record's bounding box, replacing the
      // whole-range lists. process5 still clips each sheet to rect2dMeasure.
      if (recordAlive != null) {
        // 範囲▢
        Rect2d rect2dRecord = recordAlive[recordIndex].getBoundingBox();
        nameList = new ArrayList(10);// String
        rectList = new ArrayList(10);// Rect2d
        countList = SheetUtil.calcSheetRect(0, level, isTrue, false,
                                            rect2dRecord.minX, rect2dRecord.minY,
                                            rect2dRecord.maxX, rect2dRecord.maxY,
                                            nameList, rectList, landReport);
        Chk.wrt("LaserTinDiffSave2Action::process4 countList=" + countList);
        if (countList == 0) {
          ErrorLog.println("LaserTinDiffSave2Action::process4 fail nameList " + rect2dMeasure);
          continue;
        }
        // レコードのポリゴン
        polygonOutsideRecord = recordAlive[recordIndex].createPolygonOutside();
        // SHPファイル
        id = recordAlive[recordIndex].getAttributeString("ID");
        if (name != null && name.length() > 0) {
          // Drops the last four characters of the name, such as ".shp", and appends "-" and the
          // ID. Example: "out.shp" with ID "A1" becomes "out-A1.shp".
          int index = name.length();
          String attribute = recordAlive[recordIndex].getAttributeString("ID");
          shapeFileOut
            = createShpData(
              new File(name.substring(0, index - 4) + "-" + attribute + ".shp"),
              landReport);
        }
        landReport.report(Reportable.REPORT, "範囲 ID=[" + id + "] " + (recordIndex + 1) + "/" + recordAlive.length);
        appMediator.showReportLastRow();
      }
      // objectsName and rectList share indexes, so rectList.get(ii) below is the rectangle of
      // sheet objectsName[ii].
      Object[] objectsName = nameList.toArray();
      // ============================================================
      for (int ii = 0; ii < objectsName.length; ++ii) {
        // Example progress text: the sheet name followed by "3/10" for the third of ten sheets.
        measureString0 =
          objectsName[ii] + " " + (ii + 1) + "/" + objectsName.length;
        // 地名は右寄せで比較する
        int jj;
        // A file matches when its base name ends with the sheet name, ignoring case. Example:
        // sheet "05LD12" matches "tin_05ld12.txt" but not "05ld1.txt".
        int length = ((String)objectsName[ii]).length();
        // ------------------------------------
        // 対応する現在ファイルを探す
        File file0Sim = null;
        // Scans the whole folder for each sheet. Directories and non-.txt files are skipped, and
        // the first match wins.
        for (jj = 0; jj < file0.length; ++jj) {
          // 存在するか
          if (!file0[jj].isFile()) {
            continue;
          }
          String//ファイル名取得
            fileName = file0[jj].getName();
            //拡張子が.txtか
          if (StringUtil.isSameExtension(fileName, ".txt")) {
            fileName = StringUtil.getBodyName(fileName);//本体を取得
            int fileLength = fileName.length();
            //地名は右よせで比較する
            if (fileLength >= length && fileName.substring(fileLength - length, fileLength).compareToIgnoreCase((String)objectsName[ii]) == 0) {
              file0Sim = file0[jj];
              break;
            }
          }
        }
        // 対応する過去ファイルを探す
        if (file0Sim != null) {
          File file1Sim = null;
          // The past file is matched by the same trailing-name rule. A sheet with no past file is
          // skipped; in relative mode file1Sim stays null and the cover TIN is used instead.
          if (!laserTinDiffSave2Dialog.isCalcRelative()) {
            for (jj = 0; jj < file1.length; ++jj) {
              // 存在するか
              if (!file1[jj].isFile()) {
                continue;
              }
              String//ファイル名取得
                fileName = file1[jj].getName();
                //拡張子が.txtか
              if (StringUtil.isSameExtension(fileName, ".txt")) {
                fileName = StringUtil.getBodyName(fileName);//本体を取得
                int fileLength = fileName.length();
                //地名は右よせで比較する
                if (fileLength >= length && fileName.substring(fileLength - length, fileLength).compareToIgnoreCase((String)objectsName[ii]) == 0) {
                  file1Sim = file1[jj];
                  break;
                }
              }
            }
            if (file1Sim == null) {
              continue;
            }
          }
          // All filters, outputs and accumulators are passed through, so each sheet's cells go
          // into the same files, map and check list.
          process5(file0Sim, file1Sim, triPointTileCover,
                   rect2dMeasure, (Rect2d)rectList.get(ii), polygonOutsideRecord,
                   id, polygonCheckerArea, polygonCheckerLack1, polygonCheckerLack2,
                   polygonCheckerExclude1, polygonCheckerExclude2, rectCheckerAttr,
                   (String)objectsName[ii], shapeFileOut,
                   outputCsvPoint, simFile, writeObj, areaMap, checkInfo);
        }
      }
      // レコードごとにシェープを保存
      if (recordAlive != null && shapeFileOut != null) {
        if (shapeFileOut.hasAliveShape()) {
          saveShpFile(shapeFileOut, landReport);
          shapeFileOut = null;
          appMediator.showReportLastRow();
        }
      }
    }
    // Saves the single whole-range shapefile, or a record file still held here, when it contains
    // at least one live shape.
    if (shapeFileOut != null) {
      if (shapeFileOut.hasAliveShape()) {
        saveShpFile(shapeFileOut, landReport);
      }
    }
    // Closing the PrintStream flushes the buffered rows. Until this point the CSV on disk may be
    // incomplete.
    if (outputCsvPoint != null) {
      outputCsvPoint.close();
    }
    if (simFile != null) {
      simFile.println("A99,");//点出力完了
      simFile.close();
    }
    if (writeObj != null) {
      // The OBJ file is written only after every face has been added, into the folder chosen in
      // the dialog.
      writeObj.writeObjFile(folderNameObj, landReport, null, false);
    }
    // 面積集計map
    if (!areaMap.isEmpty()) {
      // The totals are sorted by layer name through DataSetArea.compareTo, so the table rows come
      // out in name order.
      Object[] objectsArea = areaMap.values().toArray();
      Arrays.sort(objectsArea);
      // Whether to add the polygon-area columns is decided from the first sorted entry alone.
      boolean isPolygonOutsideRecord = false;
      if (((DataSetArea)objectsArea[0]).polygonOutsideRecord != null) {
        isPolygonOutsideRecord = true;
      }
      PrintStream outputCsvVolume = null;
      String csvName = laserTinDiffSave2Dialog.getSaveCsvVolume();
      if (csvName != null && csvName.length() > 0) {
        try {
          FileOutputStream fileOutputStream = new FileOutputStream(new File(csvName));
          BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
          outputCsvVolume = new java.io.PrintStream(bufferedOutputStream);
        } catch (FileNotFoundException exX) {
          landReport.report(
            Reportable.WARNING,
            csvName + "を保存のため開くことができません");
        }
      }
      // The header goes to the report, and to the CSV file when one was opened. The rows below
      // follow the same pattern.
      String buf
        = "レイヤ,堆積量(立方メートル),侵食量(立方メートル),変動量(立方メートル),面積(平方メートル),平均堆積高(メートル),平均侵食高(メートル),平均変動量(メートル)";
      if (isPolygonOutsideRecord) {
        buf = buf + ",ポリゴンの面積,面積の%";
      }
      landReport.report(Reportable.REPORT, buf);
      if (outputCsvVolume != null) {
        outputCsvVolume.println(buf);
      }
      for (int ii = 0; ii < objectsArea.length; ++ii) {
        DataSetArea dataSetArea = (DataSetArea)objectsArea[ii];
        // Volumes are rounded to whole cubic metres, and the mean heights are volume divided by
        // counted area. Example: plus 12, minus -4, area 8 gives change 8 and means 1.500, -0.500
        // and 1.000.
        buf
        =
        "\""
        + dataSetArea.layer
        + "\","
        + Fmt.fmt(dataSetArea.plus, 0)
        + ","
        + Fmt.fmt(dataSetArea.minus, 0)
        + ","
        + Fmt.fmt(dataSetArea.plus + dataSetArea.minus, 0)
        + ","
        + Fmt.fmt(dataSetArea.areaCalc, 0)
        + ","
        + Fmt.fmt(dataSetArea.plus / dataSetArea.areaCalc, DECIMAL_PLACE)
        + ","
        + Fmt.fmt(dataSetArea.minus / dataSetArea.areaCalc, DECIMAL_PLACE)
        + ","
        + Fmt.fmt((dataSetArea.plus + dataSetArea.minus) / dataSetArea.areaCalc,
                  DECIMAL_PLACE);
        if (isPolygonOutsideRecord && dataSetArea.polygonOutsideRecord != null) {
          double polygonArea = PolygonOutside.getArea(dataSetArea.polygonOutsideRecord);
          // Share of the polygon covered by counted cells. Example: 75 m² counted in a 100 m²
          // polygon gives 75.000.
          double persent = dataSetArea.areaCalc / polygonArea * 100.;
          buf = buf + "," + Fmt.fmt(polygonArea, 0) + "," + Fmt.fmt(persent, 3);
        }
        landReport.report(Reportable.REPORT, buf);
        if (outputCsvVolume != null) {
          outputCsvVolume.println(buf);
        }
      }
      if (outputCsvVolume != null) {
        outputCsvVolume.close();
      }
    }
  }
  /**
  * 1つのテキストの処理の開始
  * @param file0Text 現在のTINファイル
  * @param file1Text 過去のTINファイル
  * @param triPointTileCover 最高点からのTIN
  * @param rect2dMeasure 読込範囲▢
  * @param rect2dRead 範囲▢
  * @param polygonOutsideRecord レコードのポリゴン
  * @param id レコードのID
  * @param polygonChecker 範囲の面
  * @param polygonCheckerLack1 欠測の面1
  * @param polygonCheckerLack2 欠測の面2
  * @param polygonCheckerExclude1 除外の面1
  * @param polygonCheckerExclude2 除外の面2
  * @param rectCheckerAttr 面積をレイヤごとに分離する▢チェッカ
  * @param sheetName 地名
  * @param shapeFile 面のシェープ
  * @param outputCsvPoint 数学座標変動量点のCSV出力
  * @param outputSimA01 SIMのA01ファイル出力
  * @param writer OBJ出力
  * @param areaMap 面積集計map
  * @param checkInfo ポリライン情報
  */
  private void process5(File file0Text, File file1Text, TriPointTile triPointTileCover,
                        Rect2d rect2dMeasure, Rect2d rect2dRead, PolygonOutside[] polygonOutsideRecord,
                        String id, PolygonChecker polygonChecker, PolygonChecker polygonCheckerLack1,
                        PolygonChecker polygonCheckerLack2, PolygonChecker polygonCheckerExclude1,
                        PolygonChecker polygonCheckerExclude2, RectChecker rectCheckerAttr,
                        String sheetName, SHPData shapeFile,
                        PrintStream outputCsvPoint, PrintStream outputSimA01, OBJWriter writer,
                        HashMap areaMap, CheckInfo checkInfo) {
    // ---------------------------------------------------------
    // 読込範囲と計測範囲の交わり
    // ---------------------------------------------------------
    Rect2d rect2dInt = rect2dMeasure.getIntersection(rect2dRead);
    if (rect2dInt == null) {
      Chk.wrt("LaserTinDiffSave2Action::process5 null rect2dInt " + sheetName);
      return;
    }
    // ---------------------------------------------------------
    // SIMのA01ファイルを読込み、格子点の近くの点の種別で格子点を除く
    // ---------------------------------------------------------
    if (measureCanceled) {
      return;
    }
    PointChecker simPointCheckerPast = null;
    // Each optional SIM folder becomes a point checker over the sheet rectangle widened by 1 m.
    // Its points later veto mesh cells by their class value.
    String folderName = laserTinDiffSave2Dialog.getOpenSimaVegetationPast();

    if (folderName != null && folderName.length() > 0) {
      // rect2dReadで廻りをひとまわり広げる
      simPointCheckerPast = readSimFile0(rect2dRead, folderName, file0Text.getName());
    }
    PointChecker simPointCheckerCurrent = null;
    folderName = laserTinDiffSave2Dialog.getOpenSimaVegetationCurr();
    if (folderName != null && folderName.length() > 0) {
      // rect2dReadで廻りをひとまわり広げる
      simPointCheckerCurrent = readSimFile0(rect2dRead, folderName, file0Text.getName());
    }
    if (measureCanceled) {
      return;
    }
    // ---------------------------------------------------------
    // 囲み四角を引く
    // ---------------------------------------------------------
    Polyline3d polyline3D;
    // The clipped sheet outline is added to checkInfo under the next consecutive number, so every
    // processed sheet appears in the check list.
    polyline3D = new ixdefen.geometry.Polyline3d(5);
    polyline3D.add(rect2dInt.minX, rect2dInt.minY, -999.);
    polyline3D.add(rect2dInt.maxX, rect2dInt.minY, -999.);
    polyline3D.add(rect2dInt.maxX, rect2dInt.maxY, -999.);
    polyline3D.add(rect2dInt.minX, rect2dInt.maxY, -999.);
    polyline3D.add(rect2dInt.minX, rect2dInt.minY, -999.);
    org.jogamp.vecmath.Point3d infoPosition = new org.jogamp.vecmath.Point3d(rect2dInt.minX, rect2dInt.minY, -999.);
    checkInfo.addInfo(
      ++consecutive,
      sheetName,
      polyline3D,
      infoPosition,
      polyline3D);
    // ---------------------------------------------------------
    // TIN読込
    // ---------------------------------------------------------
    TriPointTile triPointTileCurrent, triPointTilePast;
    // Progress shows a single step, with the file name, while each TIN is read.
    measureCountAll = 1;
    measureCountCurrent = 0;
    measureString1 = "read " + file0Text.getAbsolutePath();
    // If the current TIN cannot be read or is empty, the whole sheet is skipped before any cell is
    // evaluated.
    triPointTileCurrent = readTinTxt(file0Text);
    if (triPointTileCurrent == null) {
      return;
    }
    if (laserTinDiffSave2Dialog.isCalcRelative()) {
      if (triPointTileCover == null) {
        ErrorLog.println("LaserTinDiffSave2Action::process5 null triPointTileCover");
        return;
      }
      // The cover TIN is shared. Every sheet in relative mode compares against the same past
      // surface.
      triPointTilePast = triPointTileCover;
    } else {
      measureString1 = "read " + file1Text.getAbsolutePath();
      triPointTilePast = readTinTxt(file1Text);
      if (triPointTilePast == null) {
        return;
      }
    }
    boolean skipSteep = laserTinDiffSave2Dialog.isSkipSteep();
    Point4d point4d = new Point4d();
    // Cell centres lie on a global grid (multiples of the mesh size plus half a cell), so
    // neighbouring sheets produce aligned cells. Example: minX 103.2, maxX 110, mesh 2 gives
    // startX 104 and centres 105, 107 and 109; the next centre, 111, ends the row.
    double lengthXY = laserTinDiffSave2Dialog.getMeshSize();
    double startX = Math.ceil(rect2dInt.minX / lengthXY) * lengthXY;
    double startY = Math.ceil(rect2dInt.minY / lengthXY) * lengthXY;
    double lengthHalf = lengthXY / 2.;
    int countX = (int)((rect2dInt.maxX - rect2dInt.minX) / lengthXY) + 1;
    int countY = (int)((rect2dInt.maxY - rect2dInt.minY) / lengthXY) + 1;
    measureString1 = null;
    // countX and countY over-cover by one step, and the loops run up to and including them.
    // Centres outside the clipped rectangle are skipped by the continue and break tests.
    measureCountAll = countX * countY;
    for (int jj = 0; jj <= countY; ++jj) {
      if (measureCanceled) {
        return;
      }
      double y = startY + (lengthXY * jj) + lengthHalf;
      // Only the cell centre is tested against the rectangle. A cell whose centre is inside still
      // samples corners up to half a cell outside it.
      if (y < rect2dInt.minY) {
        continue;
      }
      if (y > rect2dInt.maxY) {
        break;
      }
      for (int ii = 0; ii <= countX; ++ii) {
        double x = startX + (lengthXY * ii) + lengthHalf;
        if (x < rect2dInt.minX) {
          continue;
        }
        if (x > rect2dInt.maxX) {
          break;
        }
        measureCountCurrent += 1;
        // ---------------------------------------------------------
        // A01点群で一番近い点の種別が1でなければ格子点を除く
        // ---------------------------------------------------------
        if (simPointCheckerPast != null) {
          Point3s simPoint2S = simPointCheckerPast.searchNearPoint2D(x, y, SEARCH_HALF, null);
          if (simPoint2S != null) {
            if (((Point3i)simPoint2S.getSource()).getValue() != 1) {
              continue;
            }
          }
        }
        if (simPointCheckerCurrent != null) {
          Point3s simPoint2S = simPointCheckerCurrent.searchNearPoint2D(x, y, SEARCH_HALF, null);
          if (simPoint2S != null) {
            if (((Point3i)simPoint2S.getSource()).getValue() != 1) {
              continue;
            }
          }
        }
        // ---------------------------------------------------------
        // 現在、過去のTINで標高を読む
        // ---------------------------------------------------------
        process6(
          x, y,
          triPointTileCurrent, triPointTilePast, lengthHalf,
          polygonOutsideRecord, id, polygonChecker,
          polygonCheckerLack1, polygonCheckerLack2,
          polygonCheckerExclude1, polygonCheckerExclude2,
          rectCheckerAttr, skipSteep,
          shapeFile, outputCsvPoint, outputSimA01,
          writer, areaMap,
          point4d);
      }
    }
  }
  /**
  * 1つの四角の処理
  * @param x 中心x m
  * @param y 中心y m
  * @param triPointTileCurrent TINファイル(現在)
  * @param triPointTilePast TINファイル(過去)
  * @param lengthHalf 処理する四角形の半分 m
  * @param polygonOutsideRecord レコードのポリゴン
  * @param id レコードのID nullのときは▢チェッカのレイヤ名
  * @param polygonChecker 範囲の面
  * @param polygonCheckerLack1 欠測の面1
  * @param polygonCheckerLack2 欠測の面2
  * @param polygonCheckerExclude1 除外の面1
  * @param polygonCheckerExclude2 除外の面2
  * @param rectCheckerAttr 面積をレイヤごとに分離する▢チェッカ
  * @param skipSteep 急勾配の堆積を集計しない
  * @param shapeFile 面のシェープ
  * @param outputCsvPoint 数学座標変動量点のCSV出力
  * @param outputSimA01 SIMのA01ファイル出力
  * @param writer writer
  * @param areaMap areaMap
  * @param point4d 作業用
  */
  private void process6(
    double x,
    double y,
    TriPointTile triPointTileCurrent,
    TriPointTile triPointTilePast,
    double lengthHalf,
    PolygonOutside[] polygonOutsideRecord,
    String id,
    PolygonChecker polygonChecker,
    PolygonChecker polygonCheckerLack1,
    PolygonChecker polygonCheckerLack2,
    PolygonChecker polygonCheckerExclude1,
    PolygonChecker polygonCheckerExclude2,
    RectChecker rectCheckerAttr,
    boolean skipSteep,
    SHPData shapeFile,
    PrintStream outputCsvPoint,
    PrintStream outputSimA01,
    OBJWriter writer,
    HashMap areaMap,
    Point4d point4d) {
    // ---------------------------------------------------------
    // レコードのポリゴンの外は除く
    // ---------------------------------------------------------
    if (polygonOutsideRecord != null && polygonOutsideRecord.length > 0) {
      if (!PolygonOutside.isInsideAngle(polygonOutsideRecord, x, y, true)) {
        return;
      }
    }
    // ---------------------------------------------------------
    // 範囲ポリゴンの外は除く
    // ---------------------------------------------------------
    if (polygonChecker != null){
      if (polygonChecker.getPolygonByPoint(x, y, false, arrayListWork) == 0){
        return;
      }
    }
    // ---------------------------------------------------------
    // 欠測、除外のポリゴンに角が含まれたら除く
    // ---------------------------------------------------------
    if (polygonCheckerLack1 != null) {
      if (polygonCheckerLack1.getPolygonByPoint(x - lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerLack1.getPolygonByPoint(x + lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerLack1.getPolygonByPoint(x + lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerLack1.getPolygonByPoint(x - lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
    }
    if (polygonCheckerLack2 != null) {
      if (polygonCheckerLack2.getPolygonByPoint(x - lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerLack2.getPolygonByPoint(x + lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerLack2.getPolygonByPoint(x + lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerLack2.getPolygonByPoint(x - lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
    }
    if (polygonCheckerExclude1 != null) {
      if (polygonCheckerExclude1.getPolygonByPoint(x - lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerExclude1.getPolygonByPoint(x + lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerExclude1.getPolygonByPoint(x + lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerExclude1.getPolygonByPoint(x - lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
    }
    if (polygonCheckerExclude2 != null) {
      if (polygonCheckerExclude2.getPolygonByPoint(x - lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerExclude2.getPolygonByPoint(x + lengthHalf, y - lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerExclude2.getPolygonByPoint(x + lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
      if (polygonCheckerExclude2.getPolygonByPoint(x - lengthHalf, y + lengthHalf, false, arrayListWork) > 0){
        return;
      }
    }
    // ---------------------------------------------------------
    // 属性 IDがなければ中心を含むポリゴンのレイヤ名
    // ---------------------------------------------------------
    String attribute = id;
    if (attribute == null) {
      if (rectCheckerAttr != null) {
        ArrayList arrayList = new ArrayList(100);
        int count = rectCheckerAttr.getRectByPoint(x, y, arrayList);
        for (int ii = 0; ii < count; ++ii) {
          DXFPolyline polyline = (DXFPolyline) ((Rect2s) arrayList.get(ii)).getSource();
          if (Geom2d.isInsideAngle(x, y, polyline.getCount(), polyline.getX(), polyline.getY(), false, true)) {
            attribute = polyline.getLayerName();
            break;
          }
        }
      }
    }
    // ---------------------------------------------------------
    // 4角の標高をそれぞれ読み総和と最大の辺の長さを求める
    // ---------------------------------------------------------
    double height0 = 0.;
    double height1 = 0.;
    double maxSide = 0.;
    double[] objY1Array = new double[4];// 過去の高さ
    point4d.x = x - lengthHalf;
    point4d.y = y - lengthHalf;
    // If any corner is off either TIN, the cell is dropped and nothing is counted for it.
    if (triPointTileCurrent.getElevationOnTin(point4d) == false){
      return;
    }
    height0 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    if (triPointTilePast.getElevationOnTin(point4d) == false) {
      return;
    }
    height1 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    // Only past-surface heights are kept per corner. They become the vertex heights of the OBJ
    // face.
    objY1Array[0] = point4d.z;

    point4d.x = x + lengthHalf;
    point4d.y = y - lengthHalf;
    if (triPointTileCurrent.getElevationOnTin(point4d) == false){
      return;
    }
    height0 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    if (triPointTilePast.getElevationOnTin(point4d) == false) {
      return;
    }
    height1 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    objY1Array[1] = point4d.z;

    point4d.x = x + lengthHalf;
    point4d.y = y + lengthHalf;
    if (triPointTileCurrent.getElevationOnTin(point4d) == false){
      return;
    }
    height0 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    if (triPointTilePast.getElevationOnTin(point4d) == false) {
      return;
    }
    height1 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    objY1Array[2] = point4d.z;

    point4d.x = x - lengthHalf;
    point4d.y = y + lengthHalf;
    if (triPointTileCurrent.getElevationOnTin(point4d) == false){
      return;
    }
    height0 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    if (triPointTilePast.getElevationOnTin(point4d) == false) {
      return;
    }
    height1 += point4d.z;
    if (point4d.w > maxSide){
      maxSide = point4d.w;
    }
    objY1Array[3] = point4d.z;
    // ---------------------------------------------------------
    // 中心の勾配度を読む
    // ---------------------------------------------------------
    org.jogamp.vecmath.Point3d point3d = new Point3d();
    point3d.x = x;
    point3d.y = y;
    TriPoint triPointTemp = triPointTileCurrent.getTriangle(point3d, true);
    if (triPointTemp == null) {
      return;
    }
    double degree0 = triPointTemp.getSlopeAngle();
    degree0 = Math.toDegrees(degree0);
    triPointTemp = triPointTilePast.getTriangle(point3d, true);
    if (triPointTemp == null) {
      return;
    }
    double degree1 = triPointTemp.getSlopeAngle();
    degree1 = Math.toDegrees(degree1);
    // The steeper of the two slopes is stored in the shapefile. The steep-cell skip below tests
    // each slope separately.
    double maxSlopeDegree;
    if (degree0 > degree1){
      maxSlopeDegree = degree0;
    } else {
      maxSlopeDegree = degree1;
    }
    // ---------------------------------------------------------
    // 最大の辺の長さごとに数え、長すぎる場合は除く
    // ---------------------------------------------------------
    int index = (int) maxSide;
    if (index < 0) {
      Chk.wrt("LaserTinDiffSave2Action::process6 index=" + index + " length=" + maxSide);
      index = 0;
    } else if (index >= countLength.length) {
      index = countLength.length - 1;
    }
    ++countLength[index];
    // Cells are counted in the histogram before this cut, so the statistics include cells then
    // dropped for an edge longer than 32 m.
    if (maxSide > SIDE_LENGTH_32){
      return;
    }
    // ---------------------------------------------------------
    // 4角の標高の平均を求める
    // ---------------------------------------------------------
    double height0Mean = height0 / 4.;
    double height1Mean = height1 / 4.;
    double diff = height0Mean - height1Mean;
    // ---------------------------------------------------------
    // 集計
    // ---------------------------------------------------------
    // 単純に面積×標高差とする
    if (attribute != null) {
      // With skipSteep on, only positive changes where either slope is at least 30 degrees are
      // left out of the totals. Zero and negative changes are always counted.
      if (!skipSteep
        || !(diff > 0. && (degree0 >= STEEP_DEGREE || degree1 >= STEEP_DEGREE))) {
        DataSetArea dataSetArea = (DataSetArea) areaMap.get(attribute);
        if (dataSetArea == null) {
          dataSetArea = new DataSetArea(attribute, polygonOutsideRecord);
          areaMap.put(attribute, dataSetArea);
        }
        // The side length passed in is the full cell width, twice lengthHalf, so the volume is
        // diff times the cell area.
        dataSetArea.append(diff, lengthHalf * 2.);
      }
    }
    // ---------------------------------------------------------
    // シェープ出力
    // ---------------------------------------------------------
    if (shapeFile != null){
      // Shapefile, CSV, SIM and OBJ outputs run after the totals and do not depend on the steep
      // skip, so skipped steep cells still appear in the files.
      addRecord(
        x, y,
        lengthHalf,
        diff, height1Mean, maxSide, attribute, maxSlopeDegree,
        shapeFile, appMediator);
    }
    // ---------------------------------------------------------
    // csv出力
    // ---------------------------------------------------------
    if (outputCsvPoint != null) {
      // Each row holds the centre x and y, diff, the past mean and the current mean, all with
      // three decimals.
      outputCsvPoint.println(
          Fmt.fmt(x, DECIMAL_PLACE)
        + ","
        + Fmt.fmt(y, DECIMAL_PLACE)
        + ","
        //標高差
        + Fmt.fmt(diff, DECIMAL_PLACE)
        //過去
        + ","
        + Fmt.fmt(height1Mean, DECIMAL_PLACE)
        //現在
        + ","
        + Fmt.fmt(height0Mean, DECIMAL_PLACE));
    }
    // ---------------------------------------------------------
    // SIM 点出力
    // A01, 点番号, 現在の標高, Y座標, X座標, 標高差,
    // ---------------------------------------------------------
    if (outputSimA01 != null){
      // Field order is point number, current mean, y, x and diff, with y before x and a trailing
      // comma. The post-increment gives the first point number 1.
      outputSimA01.println(
        "A01" + "," +
        simPointNumber++ + "," +
        Fmt.fmt(height0Mean, DECIMAL_PLACE) + "," +
        Fmt.fmt(y, DECIMAL_PLACE) + "," +
        Fmt.fmt(x, DECIMAL_PLACE) + "," +
        Fmt.fmt(diff, DECIMAL_PLACE) + ","
      );
    }
    // ---------------------------------------------------------
    // obj面出力
    // ---------------------------------------------------------
    if (writer != null){
      // The face uses past corner heights and is grouped by diff, which selects its colour
      // material.
      addObjFace(
        x,
        y,
        lengthHalf,
        diff,
        objY1Array, writer);
    }
  }
  /**
  * @param x x
  * @param y y
  * @param lengthHalf lengthHalf
  * @param diff diff
  * @param height1Mean height1Mean
  * @param maxSide maxSide
  * @param layer layer
  * @param maxSlopeDegree maxSlopeDegree
  * @param shapeFile shapeFile
  * @param appMediator appMediator
  */
  static void addRecord(
    double x, double y,
    double lengthHalf,
    double diff, double height1Mean, double maxSide,
    String layer, double maxSlopeDegree,
    SHPData shapeFile,
    AppMediator appMediator) {
    // The ring runs SW, NW, NE, SE and back to SW, which is clockwise in x-right, y-up
    // coordinates, the order the shapefile format uses for outer rings.
    LandReport landReport = appMediator.getLandReport();
    Polyline3d polyline3d;
    polyline3d = new ixdefen.geometry.Polyline3d(5);
    polyline3d.add(x - lengthHalf, y - lengthHalf, -999.);
    polyline3d.add(x - lengthHalf, y + lengthHalf, -999.);
    polyline3d.add(x + lengthHalf, y + lengthHalf, -999.);
    polyline3d.add(x + lengthHalf, y - lengthHalf, -999.);
    polyline3d.add(x - lengthHalf, y - lengthHalf, -999.);

    // Attribute indexes follow the field order built in createShpData: 0 DIFF, 1 ALTI, 2 SIDE, 3
    // OVER5, 4 COLOR, 5 LAYER, 6 SLOPE.
    SHPRecord shapeRecord = shapeFile.createNewRecord();
    shapeRecord.setAttributeDouble(0, diff);
    shapeRecord.setAttributeDouble(1, height1Mean);
    shapeRecord.setAttributeDouble(2, maxSide);
    // OVER5 is 1 when the longest edge is at least 5 m, otherwise 0.
    if (maxSide >= SIDE_LENGTH_05){
      shapeRecord.setAttributeInt(3, 1);
    } else {
      shapeRecord.setAttributeInt(3, 0);
    }
    // The colour bands are: at least 2 red, [1, 2) magenta, [0.5, 1) pink, (-0.5, 0.5) gray, (-1,
    // -0.5] yellow, (-2, -1] cyan, and -2 or less blue. Example: a diff of exactly -1 fails the
    // test "> -1" and becomes cyan.
    if (diff >= 2){
      shapeRecord.setAttributeMisc(4, "red", landReport);
    } else if (diff >= 1){
      shapeRecord.setAttributeMisc(4, "magenta", landReport);
    } else if (diff >= .5){
      shapeRecord.setAttributeMisc(4, "pink", landReport);
    } else if (diff > -.5){
      shapeRecord.setAttributeMisc(4, "gray", landReport);
    } else if (diff > -1.){
      shapeRecord.setAttributeMisc(4, "yellow", landReport);
    } else if (diff > -2.){
      shapeRecord.setAttributeMisc(4, "cyan", landReport);
    } else {
      shapeRecord.setAttributeMisc(4, "blue", landReport);
    }
    // The layer may be null when there is no ID and no attribute polygon contains the centre.
    shapeRecord.setAttributeMisc(5, layer, landReport);
    shapeRecord.setAttributeDouble(6, maxSlopeDegree);
    SHPPolyline shapePolyline = new SHPPolyline(polyline3d, false, false, shapeRecord);
    shapeRecord.addElement(shapePolyline);
    shapeFile.addRecord(shapeRecord);
  }
  // ===========================================================
  // OBJ面出力
  // ===========================================================
  private void addObjMaterial(OBJWriter writer) {
    // step is 12 m over 240 hue degrees, 0.05 m per degree. Each degree 0..240 gets material
    // "degree_NNN" and the group named after the midpoint of its band. Example: degree 0 covers
    // -6.000 to -5.950. getObjGroupName repeats the same step formula, so face group names match
    // these groups.
    double step = (DIFF_MAX - DIFF_MIN) / (HUE_MAX_DEGREE - HUE_MIN_DEGREE);
    Chk.wrt("LaserTinDiffSave2Action::addObjMaterial step="+step);
    String materialName, groupName;
    double value0, value1;
    double[] rgbValue;
    for (int ii = HUE_MIN_DEGREE; ii <= HUE_MAX_DEGREE; ++ii){
      value0 = DIFF_MIN + step * ii;
      value1 = value0 + step;
      materialName = "degree_" + Fmt.fmtZero(ii, 3);//色相度 000度-240度
      groupName = getObjGroupName((value0 + value1) / 2.);
      // The colour for degree ii is computed with full saturation and value, giving one material
      // per hue degree.
      rgbValue = ColorUtil.hsv2rgbDouble(ii, 1., 1.);
      writer.addMaterial(materialName, rgbValue[0], rgbValue[1], rgbValue[2]);
      writer.addGroup(groupName, materialName);
    }
  }
  private void addObjFace(
    double x, double y,
    double lengthHalf,
    double diff,
    double[] heightArray,
    OBJWriter writer) {
    // The corner arrays are rebuilt in SW, SE, NE, NW order to match the order of the past heights
    // in heightArray.
    String groupName = getObjGroupName(diff);
    double[] objX1Array = new double[4];
    double[] objY1Array = new double[4];
    double[] objZ1Array = new double[4];
    objX1Array[0] = x - lengthHalf;
    objY1Array[0] = y - lengthHalf;
    objZ1Array[0] = heightArray[0];
    objX1Array[1] = x + lengthHalf;
    objY1Array[1] = y - lengthHalf;
    objZ1Array[1] = heightArray[1];
    objX1Array[2] = x + lengthHalf;
    objY1Array[2] = y + lengthHalf;
    objZ1Array[2] = heightArray[2];
    objX1Array[3] = x - lengthHalf;
    objY1Array[3] = y + lengthHalf;
    objZ1Array[3] = heightArray[3];

    writer.addQuadrilateral(
      groupName,
      objX1Array,objY1Array,objZ1Array);
  }
  private String getObjGroupName(double diff) {
    // Clamping to ±5.99999 keeps extreme changes inside the outermost bands. Example: diff 9 ends
    // up in the band 5.950 to 6.000.
    if (diff > 5.99999) {
      diff = 5.99999;
    } else if (diff < -5.99999) {
      diff = -5.99999;
    }
    double step = (DIFF_MAX - DIFF_MIN) / (HUE_MAX_DEGREE - HUE_MIN_DEGREE);
    double value0, value1;
    // The first band with value0 <= diff <= value1 wins, so a boundary value goes to the lower
    // band. Example: 0.52 gives ii 130 and the name "diff(0.500,0.550)".
    for (int ii = HUE_MIN_DEGREE; ii <= HUE_MAX_DEGREE; ++ii) {
      value0 = DIFF_MIN + step * ii;
      value1 = value0 + step;
      if (value0 <= diff && diff <= value1){
        return "diff("
          + Fmt.fmt(value0, DECIMAL_PLACE)
          + ","
          + Fmt.fmt(value1, DECIMAL_PLACE)
          + ")";
      }
    }
    // This is reached only when no band matched, for example a NaN diff. The plain name "diff" has
    // no material group registered for it.
    Chk.wrt("LaserTinDiffSave2Action::addObjMaterial unknown=" + diff);
    return "diff";
  }
  /**
  * TINファイルを読む
  * @param txtFile ファイル
  * @return TriPointTile
  */
  private TriPointTile readTinTxt(File txtFile) {
    // Returns null when the reader reports failure or reads zero items. Callers treat null as
    // "skip this file".
    LandReport landReport = appMediator.getLandReport();
    TINTxtReader tinOpenTxt = new TINTxtReader();
    if (tinOpenTxt.readTxtFile(txtFile.getAbsolutePath(), true, landReport)) {} else {
      Chk.wrt("LaserTinDiffSave2Action::readTinTxt fail " + txtFile.getAbsolutePath());
      return null;
    }
    if (tinOpenTxt.getCount() <= 0) {
      Chk.wrt("LaserTinDiffSave2Action::readTinTxt empty " + txtFile.getAbsolutePath());
      return null;
    }
    return tinOpenTxt.createTriPointTile();
  }
  // ===========================================================
  // SHPファイル作成 static共用
  // ===========================================================
  /**
  * SHPファイル作成
  * @param file
  * @param landReport
  * @return SHPData
  */
  static SHPData createShpData(File file, LandReport landReport) {
    // Seven dBase fields: N marks numeric and C marks character fields. Widths and decimals are
    // fixed here, so three-decimal values need to fit in 10 characters.
    String[] nameField = new String[7];
    char[] typeField = new char[7];
    int[] widthField = new int[7];
    int[] decimalField = new int[7];
    int[] byteArrayOffset = null;
    int[] endOfHeaderOffset = null;

    int length = 0;
    nameField[length] = NAME_DIFF;
    typeField[length] = 'N';
    widthField[length] = 10;
    decimalField[length] = DECIMAL_PLACE;
    ++length;
    nameField[length] = NAME_ALTI;
    typeField[length] = 'N';
    widthField[length] = 10;
    decimalField[length] = DECIMAL_PLACE;
    ++length;
    nameField[length] = NAME_MAX_SIDE;
    typeField[length] = 'N';
    widthField[length] = 10;
    decimalField[length] = DECIMAL_PLACE;
    ++length;
    nameField[length] = NAME_OVER_SIDE;
    typeField[length] = 'N';
    widthField[length] = 1;
    decimalField[length] = 0;
    ++length;
    nameField[length] = NAME_COLOR;
    typeField[length] = 'C';
    widthField[length] = 10;
    decimalField[length] = 0;
    ++length;
    nameField[length] = NAME_LAYER;
    typeField[length] = 'C';
    widthField[length] = 12;
    decimalField[length] = 0;
    ++length;
    nameField[length] = NAME_SLOPE;
    typeField[length] = 'N';
    widthField[length] = 10;
    decimalField[length] = DECIMAL_PLACE;
    ++length;

    SHPData shapeFile =
      new SHPData(
        5,
        file.getName(), // filename
        file.getAbsolutePath(), // fullname
        nameField, // nameField
        typeField, // typeField
        widthField, // widthField
        decimalField, // decimalField
        byteArrayOffset, // byteArrayOffset
        endOfHeaderOffset, // endOfHeaderOffset
        landReport);
    // The new data is made editable so that addRecord can append records to it.
    shapeFile.setEditable();
    return shapeFile;
  }
  // ===========================================================
  // PolygonChecker作成
  // ===========================================================
  /**
  * @param name name
  * @return PolygonChecker 閉じたポリラインがなければnull
  */
  private PolygonChecker createPolygonChecker(String name) {
    // Returns null when the name is empty, the file is missing, the DXF read fails, or no closed
    // polyline with area remains. Every such case except the empty name also shows a warning or a
    // report line.
    LandReport landReport = appMediator.getLandReport();
    PolygonChecker polygonChecker;
    if (name == null || name.length() == 0) {
      return null;
    }
    File file = new File(name);
    if (!file.exists()) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
      return null;
    }
    // Reads the DXF with the same fixed option set as createRectChecker and createDataSetRegion.
    DXFData dxfData = DXFReadAction.process4(
      file,
      true,
      5.,
      false,
      false,
      false,
      null,
      -9,
      true,
      true,
      0.,
      true,
      false,
      true,
      true,
      MENU_NAME,
      appMediator
      );
    if (dxfData == null) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "のリードに失敗しました");
      return null;
    }
    DXFPolyline[] polylineArray = dxfData.getPolylineArray();
    if (polylineArray == null) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "にはポリラインがありません");
      return null;
    }
    ArrayList polyline3DList = new ArrayList(polylineArray.length);
    int open = 0;
    int close = 0;
    Polyline3d polyline3d;
    for (int ii = 0; ii < polylineArray.length; ++ii) {
      int len = polylineArray[ii].getCount();
      double[] x = polylineArray[ii].getX();
      double[] y = polylineArray[ii].getY();
      // A polyline counts as closed when it has at least four vertices and its last vertex equals
      // its first. Shorter polylines are counted as neither open nor closed.
      if (len < 4){
        continue;
      }
      if (x[len - 1] == x[0] && y[len - 1] == y[0]) {
        // 面積ゼロは除く
        if (Geom2d.getArea(len, x, y) != 0.){
          ++close;
          polyline3d = new Polyline3d(len, x, y);
        } else {
          continue;
        }
      } else {
        Chk.wrt("LaserTinDiffSave2Action::createPolygonChecker polyline not closed");
        ++open;
        continue;
      }
      polyline3DList.add(polyline3d);
    }
    landReport.report(Reportable.REPORT, file.getAbsolutePath() + " 閉じたポリライン数=" + close + " 開いたポリライン数=" + open);
    int size = polyline3DList.size();
    Chk.wrt("LaserTinDiffSave2Action::createPolygonChecker size=" + size);
    if (size == 0) {
      return null;
    }
    // 同一ポリライン除去
    for (int ii = polyline3DList.size() - 1; ii > 0; --ii) {
      polyline3d = (Polyline3d) polyline3DList.get(ii);
      for (int jj = ii - 1; jj >= 0; --jj) {
        Polyline3d polyline3dResultMark = (Polyline3d) polyline3DList.get(jj);
        if (Geom2d.isSameFull(
          polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
          polyline3dResultMark.size(), polyline3dResultMark.getX(),
          polyline3dResultMark.getY(), true)){
          polyline3DList.remove(ii);
          break;
        }
      }
    }
    Chk.wrt("LaserTinDiffSave2Action::createPolygonChecker size=" + polyline3DList.size());
    // The checker is built from the remaining closed rings. process6 counts hits against it at the
    // cell centre or corners.
    polygonChecker = PolygonCheckerUtil.createPolygonChecker(polyline3DList, false, true, null);
    if (polygonChecker == null) {
      return null;
    } else {
      Chk.wrt("LaserTinDiffSave2Action::createPolygonChecker polygonChecker size=" + polygonChecker.size());
      return polygonChecker;
    }
  }
  /**
  * 属性ポリラインを▢チェッカにつめる レイヤ01,06,07,09と名前のないレイヤは除く
  * @param name name
  * @return RectChecker 該当ポリラインがなければnull
  */
  private RectChecker createRectChecker(String name) {
    // Uses the same closed, non-zero-area filter as createPolygonChecker, but keeps the original
    // DXFPolyline objects because their layer names are needed.
    RectChecker rectChecker;
    if (name == null || name.length() == 0) {
      return null;
    }
    File file = new File(name);
    if (!file.exists()) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
      return null;
    }
    DXFData dxfData = DXFReadAction.process4(
      file,
      true,
      5.,
      false,
      false,
      false,
      null,
      -9,
      true,
      true,
      0.,
      true,
      false,
      true,
      true,
      MENU_NAME,
      appMediator
      );
    if (dxfData == null) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "のリードに失敗しました");
      return null;
    }
    DXFPolyline[] polylineArray = dxfData.getPolylineArray();
    if (polylineArray == null) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "にはポリラインがありません");
      return null;
    }
    ArrayList polyline3DList = new ArrayList(polylineArray.length);
    for (int ii = 0; ii < polylineArray.length; ++ii) {
      int len = polylineArray[ii].getCount();
      double[] x = polylineArray[ii].getX();
      double[] y = polylineArray[ii].getY();
      if (len < 4){
        continue;
      }
      if (x[len - 1] == x[0] && y[len - 1] == y[0]) {
        // 面積ゼロは除く
        if (Geom2d.getArea(len, x, y) == 0.){
          continue;
        }
      } else {
        Chk.wrt("LaserTinDiffSave2Action::createRectChecker polyline not closed");
        continue;
      }
      String layerName = polylineArray[ii].getLayerName();
      // Polylines whose layer is empty or exactly "01", "06", "07" or "09" are left out, so they
      // never name a total.
      if (layerName == null || layerName.length() == 0
        || layerName.compareTo("01") == 0
        || layerName.compareTo("06") == 0
        || layerName.compareTo("07") == 0
        || layerName.compareTo("09") == 0) {
        continue;
      }
      polyline3DList.add(polylineArray[ii]);
    }
    int size = polyline3DList.size();
    Chk.wrt("LaserTinDiffSave2Action::createRectChecker size=" + size);
    if (size == 0) {
      return null;
    }
    Object[] objectArray = polyline3DList.toArray();
    // The checker's extent is the union of all kept polylines' bounds. Each polyline is then added
    // with its own bounding box as a DXFPolyline source, which process6 casts back.
    Rect2d rect2d = new Rect2d();
    DXFPolyline polyline;
    for (int ii = 0; ii < objectArray.length; ++ii) {
      polyline = (DXFPolyline)objectArray[ii];
      rect2d.expand(polyline.getCount(), polyline.getX(), polyline.getY());
    }
    rectChecker = new RectChecker(rect2d, objectArray.length, 10);
    for (int ii = 0; ii < objectArray.length; ++ii) {
      polyline = (DXFPolyline)objectArray[ii];
      rect2d = new Rect2d();
      rect2d.expand(polyline.getCount(), polyline.getX(), polyline.getY());
      rectChecker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, polyline);
    }
    return rectChecker;
  }
  // ------------------------------------------------------------
  // シェープファイル保存
  // ------------------------------------------------------------
  /**
  * @param shapeFile shapeFile
  * @param landReport landReport
  */
  static void saveShpFile(SHPData shapeFile, LandReport landReport) {
    // Writes the polygon shapefile to the path the data was created with, then reports the record
    // count.
    SHPWriteUtil.writeShpPoly(
      shapeFile.getFullName(),
      shapeFile,
      3,
      -1,
      false,
      landReport, false);
    landReport.report(
      Reportable.REPORT,
      shapeFile.getFullName()
      + "を保存しました レコード数="
      + shapeFile.getRecordSize());
  }
  /**
  * @param area 読込範囲▢
  * @param folderName フォルダ名
  * @param textName 処理TXTファイル名
  * @return PointChecker A01ファイルの点と▢チェッカー 見つからなければnull
  */
  private PointChecker readSimFile0(Rect2d area, String folderName, String textName){
    // Returns null when the folder is missing or has no .sim files, so the SIM vegetation filter
    // is off for that sheet.
    File folderFile = new File(folderName);
    if (!folderFile.exists()) {
      return null;
    }
    if (!folderFile.isDirectory()) {
      return null;
    }
    File[] file = folderFile.listFiles();
    if (file == null || file.length == 0) {
      return null;
    }
    ArrayList arrayListFile = new ArrayList(file.length);
    for (int jj = 0; jj < file.length; ++jj) {
      // 存在するか
      if (!file[jj].isFile()) {
        continue;
      }
      //ファイル名取得
      String fileName = file[jj].getName();
      //拡張子が simか
      if (StringUtil.isSameExtension(fileName, "sim")) {
        arrayListFile.add(file[jj]);
      }
    }
    if (arrayListFile.isEmpty()) {
      return null;
    }
    Object[] objectTriPointSheet = arrayListFile.toArray();
    File[] simFile = new File[objectTriPointSheet.length];
    System.arraycopy(objectTriPointSheet, 0, simFile, 0, objectTriPointSheet.length);
    // 読込範囲
    Rect2d rect2dRead = new Rect2d(area.minX - 1., area.minY - 1., area.maxX + 1., area.maxY + 1.);
    return readSimFile1(simFile, laserTinDiffSave2Dialog.getMapLevel(), rect2dRead, textName);
  }
  /**
  * @param simFile A01ファイル
  * @param mapLevel 2500,1000,500
  * @param area 四角
  * @param textName 処理TXTファイル名
  * @return PointChecker A01ファイルの点と▢チェッカ
  */
  private PointChecker readSimFile1(File[] simFile, int mapLevel, Rect2d area, String textName) {
    // Returns null when no point lies in the area. Each Point3i is stored as its own source so
    // that process5 can read its class value back.
    ArrayList arrayListPoint3dr = readSimFile2(simFile, mapLevel, area, true, textName);
    if (arrayListPoint3dr == null) {
      return null;
    }
    Object[] objectsPoint3dr = arrayListPoint3dr.toArray();
    PointChecker simPointChecker = new PointChecker(
        (Rect2d)area.clone(),
        objectsPoint3dr.length,
        POINT_PER_TILE);
    Point3i point3dr;
    for (int ii = 0; ii < objectsPoint3dr.length; ++ii) {
      point3dr = (Point3i)objectsPoint3dr[ii];
      simPointChecker.addPoint(point3dr.x, point3dr.y, point3dr.z, point3dr, true);
    }
    return simPointChecker;
  }
  /**
  * @param simFile A01ファイル
  * @param mapLevel 2500,1000,500
  * @param area 四角
  * @param isAddOnly 種別を色の欄から読む
  * @param textName 処理TXTファイル名
  * @return ArrayList Point3i 点がなければnull
  */
  private ArrayList readSimFile2(File[] simFile, int mapLevel, Rect2d area, boolean isAddOnly, String textName) {
    // The list is pre-sized for three million points. Files whose sheet rectangle, derived from
    // the file name, misses the area are not read at all.
    ArrayList arrayListPoint3 = new ArrayList(3000000);
    for (int ii = 0; ii < simFile.length; ++ii) {
      Rect2d rect2d = getSheetRect(simFile[ii], mapLevel, null);// 図郭の範囲
      if (rect2d == null) {
        continue;
      }
      if (!area.isIntersect(rect2d)) {
        continue;
      }
      readSimFile3(simFile[ii], area, isAddOnly, arrayListPoint3, textName);
      // Cancellation discards everything read so far by returning null.
      if (measureCanceled) {
        return null;
      }
    }
    if (arrayListPoint3.size() == 0) {
      return null;
    }
    return arrayListPoint3;
  }
  /**
  * @param file simFile
  * @param area 四角
  * @param isAddOnly 種別を色の欄から読む
  * @param arrayListPoint3 格納ArrayList
  * @param textName 処理TXTファイル名
  */
  private void readSimFile3(File file, Rect2d area, boolean isAddOnly, ArrayList arrayListPoint3, String textName) {
    appMediator.getLandReport();
    String buf;
    BufferedReader bufferedReader;
    try {
      FileReader fileReader = new FileReader(file);
      bufferedReader = new BufferedReader(fileReader);
      ArrayList arrayList;
      String bufferY, bufferX, bufferZ;
      double bufferDoubleY, bufferDoubleX, bufferDoubleZ;
      while ((buf = bufferedReader.readLine()) != null) {
        // Progress advances by the number of characters read per line, plus two for the line end.
        measureCountCurrent += (buf.length() + 2);//+2 は改行分
        // Only lines starting with "A01" are used, and they need at least six comma fields. Field
        // 3 is y, field 4 is x, field 5 is z and field 2 is the class.
        if (buf.regionMatches(0, "A01", 0, 3)) {
          arrayList = StringUtil.parseComma(buf);
          if (arrayList.size() <= 5) {
            continue;
          }
          bufferY = (String)arrayList.get(3);
          bufferX = (String)arrayList.get(4);
          bufferDoubleY = StringUtil.parseDouble(bufferY);
          bufferDoubleX = StringUtil.parseDouble(bufferX);
          // Points outside the area are skipped before z is parsed.
          if (!area.isInside(bufferDoubleX, bufferDoubleY)) {
            continue;
          }
          bufferZ = (String)arrayList.get(5);
          bufferDoubleZ = StringUtil.parseDouble(bufferZ);
          // The class defaults to 1. It is read from field 2 only when that field is a non-empty
          // integer. Example: "A01,1,2,100.0,200.0,5.0" gives x 200, y 100, z 5 and class 2.
          int value = 1;
          if (isAddOnly) {
            bufferZ = (String)arrayList.get(2);//色が種別
            if (bufferZ != null && bufferZ.length() > 0) {
              if (StringUtil.isIntegerNumber(bufferZ)) {
                value = StringUtil.parseInt(bufferZ);
              }
            }
          }
          arrayListPoint3.add(new Point3i(bufferDoubleX, bufferDoubleY, bufferDoubleZ, value));
        }
      }
      bufferedReader.close();
      return;
    } catch (IOException ex) {
      return;
    }
  }
  /**
   * @param file File
   * @param mapLevel 2500,1000,500
   * @param landReport landReport あればエラー出力
   * @return Rect2d 四角
   */
  private Rect2d getSheetRect(File file, int mapLevel, LandReport landReport){
    String fileName = file.getName();//ファイル名取得
    // The extension must equal "sim" exactly, case-sensitive. The base name must then be a sheet
    // name that SheetUtil can turn into a rectangle.
    String extension = StringUtil.getFileExtension(fileName);
    if (extension == null) {
      return null;
    }
    if (extension.compareTo("sim") != 0) {
      return null;
    }
    fileName = StringUtil.getBodyName(fileName);
    Rect2d rect2d = SheetUtil.getSheetRect(fileName, mapLevel);
    if (rect2d == null) {
      if (landReport != null) {
        landReport.report(Reportable.WARNING, "図郭名から範囲が計算できません " + file.getAbsolutePath());
      }
      return null;
    }
    return rect2d;
  }
  /**
  * 領域ポリゴンと中のテキストから領域を作成する
  * @param name name
  * @param checkInfo checkInfo
  * @return DataSetRegion[] テキストのない領域があればnull
  */
  private DataSetRegion[] createDataSetRegion(String name, CheckInfo checkInfo) {
    // Returns null for an empty name. Otherwise it returns regions built from the closed
    // polylines, each named by a text inside it, or null when the file is unusable or any region
    // has no text.
    LandReport landReport = appMediator.getLandReport();
    DataSetRegion[] dataSetRegion = null;
    if (name == null || name.length() == 0) {
      return dataSetRegion;
    }
    File file = new File(name);
    if (!file.exists()) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
      return null;
    }
    DXFData dxfData = DXFReadAction.process4(
      file,
      true,
      5.,
      false,
      false,
      false,
      null,
      -9,
      true,
      true,
      0.,
      true,
      false,
      true,
      true,
      MENU_NAME,
      appMediator
      );
    if (dxfData == null) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "のリードに失敗しました");
      return null;
    }
    DXFPolyline[] polylineArray = dxfData.getPolylineArray();
    if (polylineArray == null) {
      appMediator.showWarningDialog(file.getAbsolutePath() + "にはポリラインがありません");
      return null;
    }
    ArrayList polyline3DList = new ArrayList(polylineArray.length);
    int open = 0;
    int close = 0;
    for (int ii = 0; ii < polylineArray.length; ++ii) {
      int len = polylineArray[ii].getCount();
      double[] x = polylineArray[ii].getX();
      double[] y = polylineArray[ii].getY();
      if (len < 4){
        continue;
      } else if (x[len - 1] != x[0] || y[len - 1] != y[0]) {
        // ポリラインが閉じていない
        Chk.wrt("LaserTinDiffSave2Action::createDataSetRegion polyline not closed");
        ++open;
        continue;
      } else if (Geom2d.getArea(len, x, y) == 0.){
        // 面積ゼロは除く
        continue;
      }
      ++close;
      Polyline3d polyline3d = new Polyline3d(len, x, y);
      // 反時計回りに変更
      if (polyline3d.getArea2D() < 0){
        polyline3d.reverse();
      }
      polyline3DList.add(polyline3d);
    }
    landReport.report(Reportable.REPORT, file.getAbsolutePath() + " 閉じたポリライン数=" + close + " 開いたポリライン数=" + open);
    int size = polyline3DList.size();
    Chk.wrt("LaserTinDiffSave2Action::createDataSetRegion size0=" + size);
    if (size == 0) {
      return null;
    }
    // 同一ポリライン除去
    Polyline3d polyline3d;
    Polyline3d polyline3dResultMark;
    // Removes later duplicates as in createPolygonChecker, keeping the first copy of each ring.
    for (int ii = polyline3DList.size() - 1; ii > 0; --ii) {
      polyline3d = (Polyline3d) polyline3DList.get(ii);
      for (int jj = ii - 1; jj >= 0; --jj) {
        polyline3dResultMark = (Polyline3d) polyline3DList.get(jj);
        if (Geom2d.isSameFull(
          polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
          polyline3dResultMark.size(), polyline3dResultMark.getX(), polyline3dResultMark.getY(), true)){
          polyline3DList.remove(ii);
          break;
        }
      }
    }
    size = polyline3DList.size();
    Chk.wrt("LaserTinDiffSave2Action::createDataSetRegion polygonChecker size0=" + size);
    dataSetRegion = new DataSetRegion[size];
    for (int ii = 0; ii < size; ++ii) {
      dataSetRegion[ii] = new DataSetRegion((Polyline3d)polyline3DList.get(ii));
    }
    DXFText[] textArray = dxfData.getTextArray();
    if (textArray != null) {
      DXFText text;
      int countText = 0;
      double coordX, coordY, coordZ;
      String string;
      // Each non-empty text is given to the first region whose outline contains its insertion
      // point. A second text in an already named region is reported with its own counter countText
      // and does not rename the region.
      for (int ii = 0; ii < textArray.length; ++ii) {
        text = textArray[ii];
        coordX = text.getCoordX();
        coordY = text.getCoordY();
        coordZ = text.getCoordZ();
        string = text.getString();
        if (string == null || string.length() == 0) {
          continue;
        }
        for (int jj = 0; jj < dataSetRegion.length; ++jj) {
          if (dataSetRegion[jj].polyline3d.isInsideAngle(coordX, coordY, true, false)) {
            if (dataSetRegion[jj].layer == null) {
              dataSetRegion[jj].layer = text.getString();
            } else {
              ++countText;
              Point3d infoPosition = new Point3d(coordX, coordY, coordZ);
              checkInfo.addInfo(
                countText,
                "領域指定の" + file.getName() + "のポリゴンの中に複数のテキストがあります「" + dataSetRegion[jj].layer + "」 「" + string + "」",
                text,
                infoPosition);
            }
            break;
          }
        }
      }
    }
    boolean oki = true;
    // Every region left without a name is reported at an inside point, numbered with the shared
    // consecutive counter. A single unnamed region makes the whole result null.
    for (int ii = 0; ii < dataSetRegion.length; ++ii) {
      if (dataSetRegion[ii].layer == null) {
        ++consecutive;
        oki = false;
        Polyline3d polyline3DBoundary = dataSetRegion[ii].polyline3d;
        Point3d infoPosition
          = TextPlacing.getInsidePoint(
            polyline3DBoundary.size(),
            polyline3DBoundary.getX(),
            polyline3DBoundary.getY(),
            polyline3DBoundary.getZ());
        checkInfo.addInfo(
          consecutive,
          "領域指定の" + file.getName() + "のポリゴンの中にテキストがありません",
          polyline3DBoundary,
          infoPosition);
      }
    }
    if (oki) {
      return dataSetRegion;
    } else {
      return null;
    }
  }
  /**
  * @param file0Text fileCurrentArray
  * @return TriPointTile 全体を覆う
  */
  private TriPointTile createTriPointTileCover(File[] file0Text) {
    // Builds a coarse past surface from the current files alone: each .txt file is read twice,
    // once for the overall bounds and once for vertex heights.
    Chk.wrt("LaserTinDiffSave2Action::createTriPointTileCover file0.length=" + file0Text.length);
    // ---------------------------------------------------------
    // 全体の範囲
    // ---------------------------------------------------------
    Rect2d rect2dWhole = new Rect2d();
    measureString0 = "TIN全体の範囲取得";
    measureCountAll = file0Text.length;
    TriPointTile triPointTileTemp;
    for (int ii = 0; ii < file0Text.length; ++ii) {
      if (file0Text[ii].isFile()) {
        if (StringUtil.isSameExtension(file0Text[ii].getName(), ".txt")) {
          measureCountCurrent = ii;
          measureString1 = file0Text[ii].getName();
          triPointTileTemp = readTinTxt(file0Text[ii]);
          if (triPointTileTemp != null) {
            rect2dWhole.expand(triPointTileTemp.getRect3d());
          }
        }
      }
    }
    // If no file gave a surface, the bounds stay invalid, and null makes process4 stop with a
    // warning.
    if (!rect2dWhole.isValid()) {
      ErrorLog.println("LaserTinDiffSave2Action::createTriPointTileCover undef rect2dWhole");
      return null;
    }
    // ---------------------------------------------------------
    // rect2dWholeを覆う四角の範囲
    // ---------------------------------------------------------
    double lengthXY = laserTinDiffSave2Dialog.getSizeRelative();
    Rect2d rect2dCover = rect2dWhole.createCoverRect2d(lengthXY, lengthXY);
    // The 0.1 tolerance protects against truncation. Example: a cover width of 100 with cell 10
    // gives 100.1 / 10 = 10.01, so 10 cells, even if the width is stored slightly below 100.
    int sizeX = (int) ((rect2dCover.maxX - rect2dCover.minX + .1) / lengthXY);
    int sizeY = (int) ((rect2dCover.maxY - rect2dCover.minY + .1) / lengthXY);
    Chk.wrt("LaserTinDiffSave2Action::createTriPointTileCover sizeX=" + sizeX + " sizeY=" + sizeY);
    RectChecker rectChecker = new RectChecker(
      rect2dCover, sizeX * sizeY, 10);
    ArrayList arrayList = new ArrayList(sizeX * sizeY);
    DataSetCell dataSetCell;
    // One DataSetCell per grid square is registered both in the rect checker, for lookups by
    // point, and in a list, for the final pass in creation order.
    for (int ii = 0; ii < sizeX; ++ii) {
      double minX = rect2dCover.minX + (lengthXY * ii);
      double maxX = minX + lengthXY;
      for (int jj = 0; jj < sizeY; ++jj) {
        double minY = rect2dCover.minY + (lengthXY * jj);
        double maxY = minY + lengthXY;
        dataSetCell = new DataSetCell(minX, minY, maxX, maxY);
        rectChecker.addRect(minX, minY, maxX, maxY, dataSetCell);
        arrayList.add(dataSetCell);
      }
    }
    ArrayList arrayList0 = new ArrayList(10);
    ArrayList arrayList1 = new ArrayList(10);
    ArrayList arrayList2 = new ArrayList(10);
    Point3d point0, point1, point2;
    measureString0 = "各セルの最高標高値取得";
    measureCountAll = file0Text.length;
    for (int ii = 0; ii < file0Text.length; ++ii) {
      if (file0Text[ii].isFile()) {
        if (StringUtil.isSameExtension(file0Text[ii].getName(), ".txt")) {
          measureCountCurrent = ii;
          measureString1 = file0Text[ii].getName();
          triPointTileTemp = readTinTxt(file0Text[ii]);
          if (triPointTileTemp != null) {
            TriPoint[] triPoint = triPointTileTemp.getTriPointArray();
            if (triPoint != null) {
              for (int jj = 0; jj < triPoint.length; ++jj) {
                point0 = triPoint[jj].apex0;
                point1 = triPoint[jj].apex1;
                point2 = triPoint[jj].apex2;
                // Each triangle vertex raises elevMax of every cell whose rectangle contains it,
                // so a vertex on a shared border can raise two cells. Vertices shared by several
                // triangles are simply tested again.
                int count0 = rectChecker.getRectByPoint(point0.x, point0.y, arrayList0);
                int count1 = rectChecker.getRectByPoint(point1.x, point1.y, arrayList1);
                int count2 = rectChecker.getRectByPoint(point2.x, point2.y, arrayList2);
                for (int kk = 0; kk < count0; ++kk) {
                  dataSetCell
                    = (DataSetCell)((ixdefen.geometry.Rect2s)arrayList0.get(kk)).getSource();
                  if (point0.z > dataSetCell.elevMax) {
                    dataSetCell.elevMax = point0.z;
                  }
                }
                for (int kk = 0; kk < count1; ++kk) {
                  dataSetCell
                    = (DataSetCell)((ixdefen.geometry.Rect2s)arrayList1.get(kk)).getSource();
                  if (point1.z > dataSetCell.elevMax) {
                    dataSetCell.elevMax = point1.z;
                  }
                }
                for (int kk = 0; kk < count2; ++kk) {
                  dataSetCell
                    = (DataSetCell)((ixdefen.geometry.Rect2s)arrayList2.get(kk)).getSource();
                  if (point2.z > dataSetCell.elevMax) {
                    dataSetCell.elevMax = point2.z;
                  }
                }
              }
            }
          }
        }
      }
    }
    Object[] objectDataSetCell = arrayList.toArray();
    DataSetCell[] dataSetCell2 = new DataSetCell[objectDataSetCell.length];
    System.arraycopy(objectDataSetCell, 0, dataSetCell2, 0, objectDataSetCell.length);
    ArrayList arrayListPoint3d = new ArrayList(dataSetCell2.length);
    for (int ii = 0; ii < dataSetCell2.length; ++ii) {
      // Cells that no vertex reached keep negative infinity and are skipped. Each remaining cell
      // contributes its centre at the highest vertex height found.
      if (dataSetCell2[ii].elevMax > Double.NEGATIVE_INFINITY) {
        arrayListPoint3d.add(new Point3d((dataSetCell2[ii].minX + dataSetCell2[ii].maxX) / 2.,
                                         (dataSetCell2[ii].minY + dataSetCell2[ii].maxY) / 2.,
                                         dataSetCell2[ii].elevMax));
      }
    }
    if (arrayListPoint3d.isEmpty()) {
      ErrorLog.println("LaserTinDiffSave2Action::createTriPointTileCover arrayListPoint3d.isEmpty");
      return null;
    }
    Object[] objectPoint3d = arrayListPoint3d.toArray();
    Point3d[] point3d = new Point3d[objectPoint3d.length];
    System.arraycopy(objectPoint3d, 0, point3d, 0, objectPoint3d.length);

    // A new TIN is built over those centre points. It is also added to the 3D scene in cyan under
    // the name "最高点からのTIN" so the cover surface can be inspected.
    TriPointTile triPointTile = TINUtil.createPointTIN(point3d, null);// セルの最高点からTIN作成
    if (triPointTile == null) {
      ErrorLog.println("LaserTinDiffSave2Action::createTriPointTileCover null triPointTile");
      return null;
    }
    Chk.wrt("LaserTinDiffSave2Action::createTriPointTileCover triPointTile.size=" + triPointTile.size());
    TINMediator.addSceneGraph(
      0,
      triPointTile,
      20,
      Color.cyan,
      "最高点からのTIN",
      appMediator);
    return triPointTile;
  }
  private class DataSetCell {
    /**
     * elevMax starts at negative infinity, so any real height raises it and cells never reached
     * can be told apart afterwards.
     */
    double minX, minY, maxX, maxY, elevMax = Double.NEGATIVE_INFINITY;
    DataSetCell(double minX, double minY, double maxX, double maxY) {
      this.minX = minX;
      this.minY = minY;
      this.maxX = maxX;
      this.maxY = maxY;
    }
  }
  /**
  * 集計エリア
  */
  private class DataSetArea implements Comparable {
    /**
    * レイヤ名
    */
    String layer;
    /**
    * 堆積量
    */
    double plus;
    /**
    * 侵食量
    */
    double minus;
    /**
    * 面積計算値
    */
    double areaCalc;
    /**
    * レコードのポリゴン
    */
    final PolygonOutside[] polygonOutsideRecord;
    /**
    * @param layer layer
    * @param polygonOutsideRecord polygonOutsideRecord
    */
    DataSetArea(String layer, PolygonOutside[] polygonOutsideRecord) {
      // The record polygon is fixed at creation, so every total keyed by this attribute reports
      // against the polygon of the record that first created it.
      this.layer = layer;
      this.polygonOutsideRecord = polygonOutsideRecord;
    }
    /**
    * @param diff diff
    * @param lengthSide lengthSide
    */
    void append(double diff, double lengthSide) {
      // A diff of exactly zero goes to plus but adds nothing to it. Area is added for every
      // appended cell whatever the sign. Example: diff -0.3 on a 2 m cell adds -1.2 m³ to minus
      // and 4 m² to the area.
      if (diff >= 0) {
        plus += diff * lengthSide * lengthSide;
      } else {
        minus += diff * lengthSide * lengthSide;
      }
      areaCalc += lengthSide * lengthSide;
    }
    /**
    * レイヤ名でソート
    * @param o DataSetArea
    * @return (-1 0 1)
    */
    public int compareTo(Object o) {
      // Orders by layer name. Entries are only created for non-null attributes, so the layer is
      // set whenever this is used for sorting.
      return layer.compareTo(((DataSetArea)o).layer);
    }
  }
  /**
  * 領域
  */
  private class DataSetRegion implements Comparable {
    /**
    * レイヤ名
    */
    String layer;
    /**
    * ポリライン
    */
    final Polyline3d polyline3d;
    /**
    * 面積
    */
    final double area;
    /**
    * @param polyline3d ポリライン 反時計回り
    */
    DataSetRegion(Polyline3d polyline3d) {
      // The area is the signed 2D area, positive because createDataSetRegion turns every ring
      // counterclockwise first.
      this.polyline3d = polyline3d;
      this.area = polyline3d.getArea2D();
    }
    /**
    * レイヤ名でソート
    * @param o DataSetRegion
    * @return (-1 0 1)
    */
    public int compareTo(Object o) {
      // Orders regions by layer name, which createDataSetRegion assigns from the first text found
      // inside each region.
      return layer.compareTo(((DataSetRegion)o).layer);
    }
  }
}
