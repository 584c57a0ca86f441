/*
 * Checks shapefile polylines and polygons for crossings and collects each hit as a numbered entry
 * in a CheckInfo list. After the user confirms the dialog, the check runs on a background thread.
 * It gathers the chosen files, either already open or read from a folder, and keeps only polyline
 * and polygon data. Each file is checked against itself and/or every pair of files is checked,
 * optionally split by the type attribute. Polygon pairs are tested by building a TIN per reference
 * polygon and finding points of one polygon inside another; other pairs are tested segment by
 * segment through a HoriChecker index. The shared counter consecutive numbers the hits and drives
 * the per-file totals that are reported.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.HoriChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * シェープの交差チェックを行います.
 *
 */

public class SHPIntersectionCheckAction extends MeasurableAction {
  
  private static final long serialVersionUID = 1L;
  
  public static final String MENU_NAME_0="シェープ 交差チェック";
  public static final String MENU_NAME_1="交差チェック";
  
  /**
   * Passed to RectChecker as its per-tile count when the neighbour-search structure for reference
   * polygons is built.
   */
  private static final int RECT_PER_TILE = 30;
  /**
   * Attribute column names tried in order when splitting by type; the first one present in the DBF
   * is used.
   */
  private static final String TYPE_NAME[] = {"種別", "type"};

  private String menuName;
  /**
   * Column whose value marks a record as invisible; records are skipped only when the column
   * exists, the record has a value and that value equals VISIBLE_ZERO.
   */
  private static final String VISIBLE_FLAG = "可視フラグ";
  private static final int VISIBLE_ZERO = 0;
  private AppMediator appMediator;
  /**
   * Running hit counter shared by the check methods; it is reset at the start of each checking
   * phase, incremented before each CheckInfo entry so ids start at 1, and printed as the hit
   * total.
   */
  private int consecutive;
  /**
   * Created on first use and kept, so later invocations reuse the same dialog and its settings
   * after initialize.
   */
  private SHPIntersectionCheckDialog shpIntersectionCheckDialog;
  
  public SHPIntersectionCheckAction(String menuName, AppMediator appMediator) {

    // The menu label gets a trailing ellipsis because the action opens a dialog; the bare name is
    // kept for reports and messages.
    super(menuName + "...");
    
    this.menuName = menuName;
    this.appMediator = appMediator;
  }
  
  public void actionPerformed(ActionEvent ev) {
    super.measureInitialize();
    LandFrame landFrame = appMediator.getLandFrame();

    // The first call also sizes, centres and loads the stored settings; later calls only
    // re-initialize the existing dialog.
    if (shpIntersectionCheckDialog == null) {
      
      shpIntersectionCheckDialog = new SHPIntersectionCheckDialog(menuName, appMediator);
      shpIntersectionCheckDialog.initialize();
      shpIntersectionCheckDialog.pack();
      shpIntersectionCheckDialog.setLocationToCenter(landFrame);
      shpIntersectionCheckDialog.updateIni(true, null);
    } else {
      shpIntersectionCheckDialog.initialize();
    }
    shpIntersectionCheckDialog.setVisible(true);

    // The result is read as soon as setVisible returns, so nothing is checked unless the user
    // confirmed.
    if (!shpIntersectionCheckDialog.isOK()) {
      // キャンセルで終了
      return;
    }

    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);
    
    // The check runs off the event thread so the UI and progress monitor stay responsive.
    spawn();
  }

  private void spawn() {
    
    Runnable doRun = new Runnable() {
      public void run() {
        runProcess();
      }
    };
    (new Thread(doRun)).start();
  }

  /**
   * Wraps the whole check with a wait cursor and a progress monitor; the finally block restores
   * the cursor and sets measureProcessDone on every exit path, including the out-of-memory path.
   */
  private void runProcess() {
    
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor beforeCursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      MonitorMulti monitor = new MonitorMulti(this, menuName);
      monitor.spawn(appMediator.getLandFrame());
      runAndReport(monitor);
    } catch (OutOfMemoryError error) {
      // ごみが出るかもしれないので gc を呼ぶ
      error.printStackTrace();
      // After an OutOfMemoryError, garbage collection is requested before reporting, so the
      // warning and dialog have memory to work with.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, 
          "メモリ不足のため" + menuName + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } finally {
      landFrame.setCursor(beforeCursor);
      measureProcessDone = true;
    }
  }

  /**
   * Times the run, performs the check, then publishes results: hits become the checked1 list, and
   * CheckedReadAction.appendStatusOK combines them with the dialog's OK-list CSV into
   * checked2Info, which is set before checked1.
   */
  private void runAndReport(MonitorMulti monitor) {
    
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, menuName + "開始...");
    appMediator.messageToStatusbar(menuName + "開始...");

    CheckInfo info = new CheckInfo(1000);
    this.checkSelected(info, monitor);

    // A cancelled run still falls through so that partial results are published and drawn.
    if (measureCanceled) {
      landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    }

    CheckInfo checked2Info = new CheckInfo(1000);
    CheckedReadAction.appendStatusOK(info,
                                     shpIntersectionCheckDialog.getOkListCsv(),
                                     checked2Info, appMediator);
    appMediator.setCheckInfoChecked2(checked2Info);
    appMediator.setCheckInfoChecked1(info, menuName);    
    // The coordinate list panel is brought forward only when at least one hit was recorded.
    if (info.size() > 0) {
      appMediator.popCoordListPanelChecked1();
    }

    appMediator.updateDraw();
    appMediator.draw2D();
    performance.report(landReport);
    landReport.report(Reportable.REPORT, menuName + "終了");
    landReport.report(Reportable.SEPARATOR, 
        performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(menuName + "終了");
    appMediator.showReportLastRow();
  }

  /**
   * Resolves the dialog's file names to SHPData, keeps only polyline/polygon data, and drives
   * process3 for single-file and/or pairwise checks; each early return shows a warning or logs why
   * nothing was checked.
   */
  private void checkSelected(CheckInfo info, MonitorMulti monitor) {
    
    LandReport landReport = appMediator.getLandReport();
    
    String[] fileName = shpIntersectionCheckDialog.getFileName();
    if (fileName == null || fileName.length == 0) {
      ErrorLog.println("SHPIntersectionCheckAction::process2 null fileName");
      return;
    }

    // 処理の対象とするデータを求める
    ArrayList zeroData = new ArrayList(fileName.length);

    // targetOpened is later passed to each hit so that a polyline reference is attached only when
    // the data came from already-open files.
    boolean targetOpened = false;
    if (shpIntersectionCheckDialog.isTargetOpened()) {
      // 読み込まれているシェープファイルを対象とする場合
      targetOpened = true;
      SHPData[] shpDataArray = appMediator.getShpDataArray();
      if (shpDataArray == null) {
        appMediator.showWarningDialog(this.menuName,
            "シェープファイルがリードされていません");
        return;
      }
      // 開いている順に処理されるように 二重のループ
      for (int i = 0; i < shpDataArray.length; i++) {
        for (int j = 0; j < fileName.length; j++) {
          if (shpDataArray[i].getFileName().compareTo(fileName[j]) == 0) {
            zeroData.add(shpDataArray[i]);
            break;
          }
        }
      }
    } else {
      targetOpened = false;
      // 名前の指定で処理をする場合
      File folder = new File(shpIntersectionCheckDialog.getInputFolderName());
      if (!folder.exists()) {
        appMediator.showWarningDialog(this.menuName, 
            "フォルダ[" + folder.getAbsolutePath() + "]がありません");
        return;
      }
      if (!folder.isDirectory()) {
        appMediator.showWarningDialog(this.menuName, 
            "[" + folder.getAbsolutePath() + "]はフォルダではありません");
        return;
      }
      // Only entries whose names exactly equal a selected name are kept, in the order listFiles
      // returns them.
      File[] file = folder.listFiles();
      if (file == null || file.length == 0) {
        appMediator.showWarningDialog(this.menuName, 
            "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
        return;
      }
      ArrayList fileList = new ArrayList(file.length);
      for (int i = 0; i < file.length; i++) {
        for (int j = 0; j < fileName.length; j++) {
          if (file[i].getName().compareTo(fileName[j]) == 0) {
            fileList.add(file[i]);
            break;
          }
        }
      }
      int nFile = fileList.size();
      if (nFile == 0) {
        appMediator.showWarningDialog(this.menuName, 
            "フォルダ[" + folder.getAbsolutePath() + 
            "]にシェープファイルがありません");
        return;
      }

      // 座標データを読み込み
      SHPData shpData;
      for (int i = 0; i < nFile; i++) {
        File shpFile = (File)fileList.get(i);
        // Progress text shows the position among matched files, e.g. "2/5 path".
        measureString0 = (i + 1) + "/" + nFile + " " + 
                         shpFile.getAbsolutePath();
        shpData = SHPReadAction.readShpFile(shpFile, appMediator);
        // Files that fail to read are dropped, so nData can be smaller than the number matched.
        if (shpData != null) {
          // 読み込み失敗で null の場合もある
          zeroData.add(shpData);
        }
      } // 座標データ読み込みのループ
    }
    
    int nData = zeroData.size();
    if (nData == 0) {
      // 読み込み失敗の場合
      ErrorLog.println("SHPIntersectionCheckAction::process2 zero sizeData");
      return;
    }

    // ポリライン・ポリゴンのデータのみを取り出す
    ArrayList onlyPolyData = new ArrayList(nData);
    for (int i = 0; i < nData; i++) {
      SHPData shpData = (SHPData)zeroData.get(i);
      if (shpData.isPoly()) {
        onlyPolyData.add(shpData);
      }
    }

    int nOnlyPoly = onlyPolyData.size();
    if (nOnlyPoly == 0) {
      appMediator.showWarningDialog(this.menuName, 
          "選択されたシェープデータにポリライン・ポリゴンシェープが含まれて" +
          "いません");
      return;
    }
    
    SHPData[] shpData = new SHPData[nOnlyPoly];
    for (int i = 0; i < nOnlyPoly; i++) {
      shpData[i] = (SHPData)onlyPolyData.get(i);
    }
    
    // ユーザオプション
    double tolerance = shpIntersectionCheckDialog.getTolerance();
    boolean eachType = shpIntersectionCheckDialog.isEachType();
    boolean ignoreVertex = shpIntersectionCheckDialog.isIgnoreVertex();
    boolean ignoreUnvisible = shpIntersectionCheckDialog.isIgnoreUnvisible();

    // Single mode checks each file against itself, so process3 receives the same object twice and
    // may split by type.
    if (shpIntersectionCheckDialog.isProcessSingle()) {
      for (int i = 0; i < shpData.length; i++) {
        String label1 = shpData[i].getFileName();
        measureString0 = (i + 1) + "/" + shpData.length + " " +
                         shpData[i].getFileName();
        process3(label1, shpData[i], shpData[i], tolerance, 
            ignoreVertex, eachType, ignoreUnvisible, 
            info, targetOpened, true, monitor);
      }
    }
    
    if (shpIntersectionCheckDialog.isProcessMulti()) {
      // Number of unordered pairs: for 4 files, 4*3/2 = 6, giving pairs
      // (0,1),(0,2),(0,3),(1,2),(1,3),(2,3) in the loops below.
      int nPair = shpData.length * (shpData.length - 1) / 2;
      int pairNumber = 0;
      // j starts at i+1 so a file is never paired with itself and each pair is visited once.
      for (int i = 0; i < shpData.length - 1; i++) {
        for (int j = i + 1; j < shpData.length; j++) {
          String label2 = shpData[i].getFileName() + " : " +
                          shpData[j].getFileName();
          pairNumber++;
          measureString0 = pairNumber + "/" + nPair + " " + label2;
          process3(
            label2, shpData[i], shpData[j], tolerance, 
            ignoreVertex, eachType, ignoreUnvisible, 
            info, targetOpened, true, monitor);
        }
      }
    }
  }
  
  /**
   * 一対のシェープファイルを対象として検査をする.
   */
  public void process3(String label, 
                         SHPData shpData1, SHPData shpData2, double tolerance,
                         boolean ignoreVertex, boolean eachType,
                         boolean ignoreUnvisible,
                         CheckInfo info, boolean targetOpened,
                         boolean displayNG, MonitorMulti monitor) {
    
    // Checks one pair of files, or one file against itself; a type split happens only for the self
    // case when eachType is set, and otherwise the whole data is checked once with typeIndex -1.
    LandReport landReport = appMediator.getLandReport();

    // 進捗表示の対象をこのアクションに切り替える
    monitor.changeMeasureable(this);
    
    // A non-positive tolerance is replaced by 0.00001 so the squared tolerances used later stay
    // positive.
    if (tolerance <= 0.) {
      tolerance = 0.00001;
    }

    // Splitting by type requires the same object on both sides; pairs of different files ignore
    // eachType.
    if (eachType && shpData1 == shpData2) {
      // 種別毎に指定がある場合
      // すべてのレコードを取得
      SHPRecord[] record = shpData1.getRecordArrayAlive();
      if (record == null) {
        return;
      }
      DBFData dbfData = shpData1.getDbfData();
      // 指定された種別のカラムを検索
      int typeIndex = -1;
      for (int i = 0; i < TYPE_NAME.length; i++) {
        if (dbfData.hasFieldName(TYPE_NAME[i])) {
          typeIndex = dbfData.getColumnIndex(TYPE_NAME[i]);
          break;
        }
      }
      if (typeIndex < 0) {
        landReport.report(Reportable.WARNING, 
            shpData1.getFileName() + 
                           "に属性[種別][type]がありません");
        return;
      }
      // このカラムの値をすべて取得
      HashSet typeSet = new HashSet(100);
      for (int i = 0; i < record.length; i++) {
        String type = record[i].getAttributeString(typeIndex);
        if (type != null && type.length() > 0) {
          typeSet.add(type);
        }
      }
      if (typeSet.isEmpty()) {
        landReport.report(Reportable.WARNING, 
            shpData1.getFileName() + 
                           "に属性[種別][type]の値がありません");
        return;
      }
      Object[] type = typeSet.toArray();
      // Each type value gets its own pass, with the value appended to the label by
      // checkPairWithType.
      for (int i = 0; i < type.length; i++) {
        checkPairWithType(label, shpData1, shpData2, tolerance, 
            ignoreVertex, ignoreUnvisible,
            typeIndex, (String)type[i],
            info, targetOpened, displayNG);
      }
    } else {
      // 種別毎の指定がない場合
      checkPairWithType(label, shpData1, shpData2, tolerance, 
          ignoreVertex, ignoreUnvisible,
          -1, null, 
          info, targetOpened, displayNG);
    }
  }
  
  // process3 からの下請け
  private final void checkPairWithType(String label0, 
                         SHPData shpData1, SHPData shpData2, double tolerance,
                         boolean ignoreVertex, boolean ignoreUnvisible,
                         int typeIndex, String type,
                         CheckInfo info, boolean targetOpened,
                         boolean displayNG) {
    // A null label becomes empty, and a non-null type is appended after a space, e.g. "a.shp" with
    // type "3" gives "a.shp 3".
    String label = (label0 != null) ? label0 : "";
    label =  (type != null) ? label + " " + type : label;

    // Two polygon files use the inside test; any other poly combination, meaning at least one
    // polyline file, uses segment crossing.
    if (shpData1.isPolygon() && shpData2.isPolygon()) {
      // ポリゴンどうしの場合
      checkPolygonPair(label, shpData1, shpData2, 
            tolerance, ignoreUnvisible, typeIndex, type, 
            info, targetOpened, displayNG); 
    } else if (shpData1.isPoly() && shpData2.isPoly()) {
      // ポリゴンもしくはポリラインの場合
      ArrayList listupIntersection = new ArrayList(1000);
      // The same file is checked once against itself; different files are checked in both
      // directions, so each side's polylines are the checked side once and the list of crossings
      // is shared between the calls.
      if (shpData1 == shpData2) {
        this.checkPolylinePair(label, 
            shpData1, shpData2, ignoreVertex, ignoreUnvisible, 
            typeIndex, type, 
            info, targetOpened, displayNG, listupIntersection);
      } else {
        this.checkPolylinePair(label, 
            shpData1, shpData2, ignoreVertex, ignoreUnvisible, 
            typeIndex, type, 
            info, targetOpened, displayNG, listupIntersection);
        this.checkPolylinePair(label, 
            shpData2, shpData1, ignoreVertex, ignoreUnvisible, 
            typeIndex, type, 
            info, targetOpened, displayNG, listupIntersection);
      }
    }
  }

  /**
   * ポリゴン対のチェックです.
   */
  private final void checkPolygonPair(String label, 
                          SHPData polygonData1, SHPData polygonData2, 
                          double tolerance, boolean ignoreUnvisible,
                          int typeIndex, String typeValue,
                          CheckInfo info, boolean targetOpened,
                          boolean displayNG) {
    
    // Checks the first data's polygons against the second data's polygons: TINs are built for the
    // reference polygons, their bounding boxes are indexed, and each target polygon's candidates
    // are tested for points lying inside them.
    LandReport landReport = appMediator.getLandReport();

    // ポリゴンレコードを種別条件でふるいにかける.
    // 1つめが対象側, 2つめが基準側のポリゴンとする
    SHPRecord[] shpRecord1 = polygonData1.getRecordArrayAlive();
    if (shpRecord1 == null) {
      return;
    }
    SHPRecord[] shpRecord2 = polygonData2.getRecordArrayAlive();
    if (shpRecord2 == null) {
      return;
    }
    // 種別を調べてふるいにかける
    int nTarget = 0;
    if (typeIndex >= 0) {
      for (int i = 0; i < shpRecord1.length; i++) {
        String type = shpRecord1[i].getAttributeString(typeIndex);
        if (type != null && type.length() > 0 &&
            type.compareTo(typeValue) == 0) {
          nTarget++;
        } else {
          shpRecord1[i] = null;
        }
      }
    } else {
      // With no type split, every live record is a target.
      nTarget = shpRecord1.length;
    }
    if (nTarget == 0) {
      return;
    }
    int nCheck = 0;
    if (typeIndex >= 0) {
      for (int i = 0; i < shpRecord2.length; i++) {
        String type = shpRecord2[i].getAttributeString(typeIndex);
        if (type != null && type.length() > 0 && 
            type.compareTo(typeValue) == 0) {
          nCheck++;
        } else {
          // 以降ふるいで捨てる
          shpRecord2[i] = null;
        }
      }
    } else {
      nCheck = shpRecord2.length;
    }
    if (nCheck == 0) {
      return;
    }
    
    // Cancellation is checked between phases and inside each loop, returning without further
    // reporting.
    if (measureCanceled) return;

    // 可視フラグ調査用
    int visibleIndex1 = -1;
    int visibleIndex2 = -1;
    // When hiding invisible records, each side looks up its own flag column; -1 means the side has
    // no such column and nothing is skipped.
    if (ignoreUnvisible) {
      if (polygonData1.getDbfData().hasFieldName(VISIBLE_FLAG)) {
        // 不可視線を無視する場合、可視フラグのカラムを調べる
        visibleIndex1 = polygonData1.getDbfData().getColumnIndex(VISIBLE_FLAG);
      }
      if (polygonData2.getDbfData().hasFieldName(VISIBLE_FLAG)) {
        visibleIndex2 = polygonData2.getDbfData().getColumnIndex(VISIBLE_FLAG);
      }
    }

    // 2つめのポリゴンに対してTINを形成.
    polygonData2.clearTemporary();
    this.measureString1 = "交差 : 内側判定用TIN作成";
    this.measureCountAll = shpRecord2.length;
    this.measureCountCurrent = 0;
    ArrayList selfIntersection = new ArrayList(10);
    // Self-intersection hits found while building TINs count toward the same total as the inside
    // hits.
    this.consecutive = 0;
    for (int i = 0; i < shpRecord2.length; i++) {
      if (shpRecord2[i] == null) continue;
      if (visibleIndex2 >= 0 &&
          shpRecord2[i].hasAttributeValue(visibleIndex2) &&
          shpRecord2[i].getAttributeInt(visibleIndex2) == VISIBLE_ZERO) {
        continue;
      }
      measureCountCurrent++;
      // A record whose rings self-intersect gets no TIN, because its inside cannot be decided; its
      // crossing points are reported instead.
      if (!hasSelfIntersection(label, shpRecord2[i], info, targetOpened, 
                               selfIntersection)) {
        // A TIN that cannot be created is only logged, leaving that record without a temporary.
        TriPointTile tileBox = SHPTinUtil.createPolygonTin(shpRecord2[i], false);
        if (tileBox != null) {
          shpRecord2[i].setTemporary(tileBox);
        } else {
          Chk.wrt("SHPIntersectionCheckAction::process3 fail create TIN");
        }
      }
      if (measureCanceled) return;
    }
      
    // ポリゴンレコード検索表による交差検出部
    // 2つめのポリゴンのBoundingBoxを検索できる矩形登録
    this.measureString1 = "交差 : 近傍ポリゴン検索構造作成";
    this.measureCountCurrent = 0;
    Rect2d rect2d2in = polygonData2.getFileRect();
    if (rect2d2in == null) {
      return;
    }
    // The file rectangle is cloned before it is given to RectChecker.
    Rect2d rect2d2 = (Rect2d)rect2d2in.clone();
    RectChecker rectchecker = new RectChecker(rect2d2, shpRecord2.length,
                                              RECT_PER_TILE);
    for (int i = 0; i < shpRecord2.length; i++) {
      if (shpRecord2[i] == null) continue;
      if (visibleIndex2 >= 0 &&
          shpRecord2[i].hasAttributeValue(visibleIndex2) &&
          shpRecord2[i].getAttributeInt(visibleIndex2) == VISIBLE_ZERO) {
        continue;
      }
      measureCountCurrent++;
      // Only records that received a TIN are indexed, which guarantees that every candidate
      // returned later has a TriPointTile temporary for checkPolygonIntersection.
      if (shpRecord2[i].getTemporary() != null) {
        Rect2d bbox = shpRecord2[i].getBoundingBox();
        rectchecker.addRect(bbox.minX, bbox.minY, 
                            bbox.maxX, bbox.maxY, shpRecord2[i]);
      }
      if (measureCanceled) return;
    }
    
    // 1つめのポリゴンの検査
    this.measureString1 = "交差 : 検出";
    this.measureCountCurrent = 0;
    this.consecutive = 0;
    ArrayList rect2s = new ArrayList(1000);
    for (int i = 0; i < shpRecord1.length; i++) {
      if (shpRecord1[i] == null) continue;
      if (visibleIndex1 >= 0 &&
          shpRecord1[i].hasAttributeValue(visibleIndex1) &&
          shpRecord1[i].getAttributeInt(visibleIndex1) == VISIBLE_ZERO) {
        continue;
      }
      // 範囲で検索し必要なレコードのみ取り出す
      measureCountCurrent++;
      Rect2d bbox1 = shpRecord1[i].getBoundingBox();
      // Returns the reference records whose boxes overlap this record's box, filling rect2s; a
      // count of zero means no overlap is possible.
      int nRect = rectchecker.getRectByRectangle(
              bbox1.minX, bbox1.minY, bbox1.maxX, bbox1.maxY, rect2s);
      if (nRect == 0) {
        // 2つめのポリゴンと重複がないのでこのポリゴンはこれ以上処理不要
        continue;
      }
      Object[] object = rect2s.toArray();
      for (int j = 0; j < object.length; j++) {
        Rect2s rect2 = (Rect2s)object[j];
        SHPRecord sourceRecord = (SHPRecord)rect2.getSource();
        // When a file is checked against itself the same record can come back as its own candidate
        // and must be skipped.
        if (sourceRecord == shpRecord1[i]) {
          // 同じレコードではチェックしない
          continue;
        }
        // 一方が他方の内側に入っていれば交差
        checkPolygonIntersection(label, shpRecord1[i], sourceRecord, 
                                     tolerance, 
                                     typeIndex, info, targetOpened); 
      }
      if (measureCanceled) return;
    }
    // The TINs are released once detection has finished.
    polygonData2.clearTemporary();

    if (displayNG) {
      if (polygonData1 == polygonData2) {
        landReport.report(Reportable.REPORT, 
            polygonData1.getFileName() + " 交差数=" + consecutive);
      } else {
        landReport.report(Reportable.REPORT, 
            polygonData1.getFileName() + " : " + polygonData2.getFileName() +
            " 交差数=" + consecutive);
      }
    }
  }

  /**
   * 1つめのポリゴンを対象に2つめのポリゴンをチェックします.
   */
  private void checkPolygonIntersection(String label,
        SHPRecord record1, SHPRecord record2, 
        double tolerance, int typeIndex, CheckInfo info, boolean targetOpened) {
            
    SHPElem[] polygon1 = record1.getShpElemsAlive();
    if (polygon1 == null) {
      return;
    }
    
    // Squared tolerances are passed to isOnOutskirts, e.g. a tolerance of 0.01 gives 0.0001.
    double tolerance2 = tolerance * tolerance;
    double toleranceFineAdj;
    // The fine tolerance is the map tolerance when the user tolerance is larger; otherwise it is
    // 0.00001, and then equals the user tolerance only when that is exactly 0.00001.
    if (tolerance > Geom2d.getMapTolerance099()) {
      toleranceFineAdj = Geom2d.getMapTolerance099();
    } else {
      toleranceFineAdj = 0.00001;
    }
    double tolerance2fineAdj = 
      toleranceFineAdj * toleranceFineAdj;

    TriPointTile tinBox = (TriPointTile)record2.getTemporary();
    for (int i = 0; i < polygon1.length; i++) {
      SHPPolyline polyline1 = (SHPPolyline)polygon1[i];
      int nVertex = polyline1.getCount();
      double[] x = polyline1.getX();
      double[] y = polyline1.getY();
      double[] z = polyline1.getZ();
      
      Point3d point = null;
      // The last vertex is not tested; in a closed shapefile ring it repeats the first.
      for (int j = 0; j < nVertex - 1; j++) {
        // 三角形に入っている点を探索
        if (tinBox.isInTriangle(x[j], y[j]) &&
            !record2.isOnOutskirts(x[j], y[j], tolerance2fineAdj)) {
          // When both tolerances are the same value, the second outline test would repeat the
          // first, so the point is accepted immediately.
          if (tolerance == toleranceFineAdj) {
            point = new Point3d(x[j], y[j], z[j]);
            break;
          }
          if (!record2.isOnOutskirts(x[j], y[j], tolerance2)) {
            point = new Point3d(x[j], y[j], z[j]);
            break;
          }
        }
      }
      // Midpoints catch rings whose vertices all sit on or outside record2's outline but whose
      // edges pass through its interior.
      if (point == null) {
        // 頂点で見つからない場合は辺の中点で判定する
        int n1 = 0;
        // n1 trails j by one, so each pass takes the midpoint of edge n1 to j; e.g. (0,0) and
        // (2,4) give (1,2).
        for (int j = 1; j < nVertex; j++) {
          double midX = 0.5 * (x[n1] + x[j]);
          double midY = 0.5 * (y[n1] + y[j]);
          double midZ = 0.5 * (z[n1] + z[j]);
          if (tinBox.isInTriangle(midX, midY) &&
              !record2.isOnOutskirts(midX, midY, tolerance2fineAdj)) {
            if (tolerance == toleranceFineAdj) {
              point = new Point3d(midX, midY, midZ);
              break;
            }
            if (!record2.isOnOutskirts(midX, midY, tolerance2)) {
              point = new Point3d(midX, midY, midZ);
              break;
            }
          }
          n1++;
        }
      }
      
      if (point != null) {
        String attribute = null;
        // With a type split, the message names the type column and record1's value read as an
        // integer.
        if (typeIndex >= 0) {
          SHPData shpData1 = polyline1.getShpData();
          DBFData dbfData1 = shpData1.getDbfData();
          shpData1.getFeatureTypeCode();
          attribute = 
              dbfData1.getFieldName(typeIndex) + 
              "=" + record1.getAttributeInt(typeIndex);
        }
        
        // The counter is incremented before addInfo, so the entry id is the new value; when alt is
        // set, neither a polyline nor a coordinate is stored, and Fmt.getCoord is given the same
        // flag.
        boolean alt = AppOpt.hide(consecutive++);
        String msg = label + " 交差チェック" +
                         " 他のポリゴンの内側に入っている点" +
                         " レコード番号=" + record1.getRecordNumber() +
                         ((attribute != null) ? " " + attribute : "") + 
                         " " + Fmt.getCoord(point, alt); 
        info.addInfo(consecutive, msg,
                     (targetOpened && !alt) ? polyline1 : null,
                     (alt) ? null : point);
      }
    }
  }
  
  /**
   * ポリゴンレコードの自己交差のチェック
   * ある場合は、交差点とレコード番号を出力して true を返す
   * @param info CheckInfo
   * @return 自己交差ありの場合true
   */
  private boolean hasSelfIntersection(String label,
                      SHPRecord polygonRecord, 
                      CheckInfo info, boolean targetOpened,
                      ArrayList intersection) {
    
    // Every ring is tested, not just the first one found; each crossing point gets its own
    // numbered entry, and the return value is true if any ring self-intersects.
    SHPElem[] polyline = polygonRecord.getShpElemsAlive();
    boolean follow = false;
    for (int i = 0; i < polyline.length; i++) {
      SHPPolyline shpPolyline = (SHPPolyline)polyline[i];
      // hasSelfIntersectionPolygon fills the shared list that is then read by index; the caller
      // reuses that list for every record.
      if (shpPolyline.hasSelfIntersectionPolygon(intersection)) {
        // 交差を発見した場合
        int nPoint = intersection.size();
        for (int j = 0; j < nPoint; j++) {
          // 複数の交差点をもつ場合もある
          Point3d point = (Point3d)intersection.get(j);
          boolean alt = AppOpt.hide(consecutive++);
          info.addInfo(consecutive, 
            label + " 交差チェック" + 
              " 自己交差がありポリゴンの内側の判定ができません" +
              " レコード番号=" + polygonRecord.getRecordNumber() +
              " " + Fmt.getCoord(point, alt),
          (targetOpened && !alt) ? shpPolyline : null,
          (alt) ? null : point);
        }
        follow = true;
      }
    }

    return follow;
  }
  
  /**
   * ポリライン対もしくは同じポリラインの交差チェックです.
   * @param polylineData 交差チェックの対象となるポリライン
   * @param polygonData 交差の相手となるポリライン
   */
  private void checkPolylinePair(String label, 
                           SHPData polylineData, SHPData polygonData,
                           boolean ignoreVertex, 
                           boolean ignoreUnvisible, 
                           int typeIndex, String typeValue, 
                           CheckInfo info, boolean targetOpened,
                           boolean displayNG,
                           ArrayList intersection) {

    // Finds crossings between segments of polylineData and the polylines indexed from polygonData,
    // applying the same type and visibility filters to both sides, then reports the total for this
    // direction.
    LandReport landReport = appMediator.getLandReport();
    
    SHPPolyline[] polyline = polylineData.getPolylineArray();
    if (polyline == null) {
      landReport.report(Reportable.WARNING, 
          polylineData.getFileName() + 
          "には図形がありません");
      return;
    }
    
    // The partner side is indexed once per call, filtered by type and visibility; a null result
    // means the partner has no shapes.
    HoriChecker hc2 = createHoriChecker(
      polygonData, typeIndex, typeValue, ignoreUnvisible);
    if (hc2 == null) {
      return;
    }
    
    int visibleIndex1 = -1;
    if (ignoreUnvisible && polylineData.getDbfData().hasFieldName(VISIBLE_FLAG)) {
      visibleIndex1 = polylineData.getDbfData().getColumnIndex(VISIBLE_FLAG);
    }

    // 交差点が同じ又は交差点と頂点が一致する場合は追加しないようにする
    ArrayList intsctn2 = new ArrayList(1000);
    // The counter is reset here, so the total reported below covers only this direction.
    this.consecutive = 0;
    this.measureString1 = "交差";
    this.measureCountAll = polyline.length;
    for (int i = 0; i < polyline.length; i++) {
      // Progress uses the polyline index, so it runs from 0 to length-1.
      this.measureCountCurrent = i;
      if (typeIndex >= 0) {
        String type = polyline[i].getAttributeString(typeIndex);
        if (type == null || type.length() == 0) {
          continue;
        }
        if (type.compareTo(typeValue) != 0) {
          continue;
        }
      }
      if (visibleIndex1 >= 0) {
        SHPRecord shpRecord = polyline[i].getShpRecord();
        if (shpRecord.hasAttributeValue(visibleIndex1)) {
          if (polyline[i].getAttributeInt(visibleIndex1) == VISIBLE_ZERO) {
            continue;
          }
        }
      }
      int polylineCount = polyline[i].getCount();
      // A single point has no segment to test.
      if (polylineCount < 2) {
        // 座標値の数が1つ以下ならば無視
        continue;
      }
      
      // 交差点を得るためのデータ
      double[] x = polyline[i].getX();
      double[] y = polyline[i].getY();
      double[] z = polyline[i].getZ();

      int n1 = 0;
      int n2 = 1;
      // n1 stays one behind n2, so each pass tests the segment from vertex n1 to n2; e.g. 4
      // vertices give segments 0-1, 1-2 and 2-3.
      for (; n2 < polylineCount; n2++) {
        // Fills intersection with candidate Segment3p entries whose source is the partner
        // polyline, and returns how many were found.
        int nIntersection = hc2.listupIntersection(
          x[n1], y[n1], x[n2], y[n2], polyline[i], intersection);
        if (nIntersection != 0) {
          addPolylineIntersections(label, 
              x[n1], y[n1], z[n1], x[n2], y[n2], z[n2],
              intersection, intsctn2, polyline[i], ignoreVertex, 
              info, targetOpened);
        }
        n1++;
      }
      if (measureCanceled) return;
    }
    
    if (displayNG) {
      if (polylineData == polygonData) {
        landReport.report(Reportable.REPORT, 
            polylineData.getFileName() + " 交差数=" + consecutive);
      } else {
        landReport.report(Reportable.REPORT, 
            polylineData.getFileName() + " : " + polygonData.getFileName() +
            " 交差数=" + consecutive);
      }
    }
  }

  /**
   * Checks each candidate segment against the checked segment and records the crossing unless it
   * is a joint at an open polyline's end, an optionally ignored vertex, a mere touch, or a point
   * already recorded.
   */
  private void addPolylineIntersections(String label, 
                                        double x1, double y1, double z1,
                                        double x2, double y2, double z2,
                                        ArrayList intersection, ArrayList intsctn2,
                                        SHPPolyline polyline1, 
                                        boolean ignoreVertex, CheckInfo info, 
                                        boolean targetOpened) {
    int n = polyline1.getCount();
    double[] polylineX = polyline1.getX();
    double[] polylineY = polyline1.getY();
    boolean closed = polyline1.isClosed();
    int nIntersection = intersection.size();
    for (int k = 0; k < nIntersection; k++) {
      Segment3p seg = (Segment3p)intersection.get(k);
      Point3d point1 = seg.getInit();
      Point3d point2 = seg.getTerm();
      // getIntersection leaves its result in Geom2d's static fields, so they must be read right
      // after this call and before any other Geom2d call can overwrite them.
      boolean intersect =
              Geom2d.getIntersection(x1, y1, x2, y2, 
                                     point1.x, point1.y, point2.x, point2.y, 
                                     true);

      // A candidate from the index that does not actually cross is only logged.
      if (!intersect) {
        Chk.wrt("SHPIntersectionCheckAction::processPolyline1 no intersection");
        continue;
      }
      double xi = Geom2d.intersectionX;
      double yi = Geom2d.intersectionY;
      double si = Geom2d.parameterS;
      double ti = Geom2d.parameterT;
      SHPPolyline polyline2 = (SHPPolyline)seg.getSource();
      boolean closed2 = polyline2.isClosed();
      // A point at the first or last vertex of an open polyline is a joint, not a crossing; closed
      // polylines have no ends, so for them the point is always kept. Both polylines must pass.
      if ((closed || 
           (!polyline1.isFirstPoint(xi, yi) && 
            !polyline1.isLastPoint(xi, yi))) &&
          (closed2 || 
           (!polyline2.isFirstPoint(xi, yi) &&
            !polyline2.isLastPoint(xi, yi)))) {
        // 端点での接続は交差点としない
        if (ignoreVertex) {
          // 頂点での交差は無視する
          boolean isVertex = false;
          // Compares against every vertex of the checked polyline, not just the segment's own end
          // points.
          for (int j = 0; j < n; j++) {
            if (Geom2d.isSame(xi, yi, polylineX[j], polylineY[j], true)) {
              isVertex = true;
            }
          }
          if (isVertex) {
            // for k
            continue;
          }
        }
        // 接しているだけの場合は交差としない
        if (Geom2d.isTouch(xi, yi, polyline1.getCount(), polyline1.getX(),
            polyline1.getY(), polyline2.getCount(), polyline2.getX(), 
            polyline2.getY(), true)) {
          // for k
          continue;
        }
        
        // 一度登録した地点は登録しない
        if (intsctn2.size() > 0) {
          boolean b = false;
          Object[] point = intsctn2.toArray();
          for (int l = 0; l < point.length; l++) {
            Point3d pt = (Point3d)point[l];
            if (Geom2d.isSame(pt.x, pt.y, xi, yi, true)) {
              // 同じ点が既に登録されているためこれを無視
              b = true;
              break;
            }
          }
          if (b) {
            // for k
            continue;
          }
        }
        
        // Elevation is derived from the checked segment's end heights using the S parameter from
        // the same getIntersection call.
        Point3d point3d = new Point3d(xi, yi, 
                                       Geom3d.calcElevation(z1, z2, si));
        intsctn2.add(point3d);
        // Numbering and the alt rule follow the polygon hits: the entry id is the new counter
        // value, and no polyline or point is stored when alt is set.
        boolean alt = AppOpt.hide(consecutive++);
        String msg = label + " 交差チェック" + 
                      " ポリラインの交差 " + "レコード番号=" +
                      polyline1.getRecordNumber() +
                      " " + Fmt.getCoord(point3d, alt); 
        info.addInfo(consecutive, msg,
                     (targetOpened && !alt) ? polyline1 : null,
                     (alt) ? null : point3d);
      }
    }
  }
  
  /**
   * ポリライン群をチェックするHoriCheckerを作成します.
   */
  private HoriChecker createHoriChecker(
               SHPData polylineData, 
               int typeIndex, String typeValue,
               boolean ignoreUnvisible) {
    
    LandReport landReport = appMediator.getLandReport();
    
    SHPPolyline[] polyline = polylineData.getPolylineArray();
    if (polyline == null) {
      landReport.report(Reportable.WARNING, 
          polylineData.getFileName() + 
          "には図形がありません");
      return null;
    }
    
    // 可視フラグ調査用
    int visibleIndex = -1;
    if (ignoreUnvisible && polylineData.getDbfData().hasFieldName(VISIBLE_FLAG)) {
      visibleIndex = polylineData.getDbfData().getColumnIndex(VISIBLE_FLAG);
    }

    Rect2d rect2dIn = polylineData.getFileRect();
    Rect2d rect2d = (Rect2d)rect2dIn.clone();
    // The index is sized by the data's total vertex count and spans a clone of the file rectangle.
    int size = polylineData.getVertexCount();
    HoriChecker hc = new HoriChecker(rect2d, size, true);
    for (int i = 0; i < polyline.length; i++) {
      if (typeIndex >= 0) {
        String type = polyline[i].getAttributeString(typeIndex);
        if (type == null || type.length() == 0) {
          continue;
        }
        if (type.compareTo(typeValue) != 0) {
          continue;
        }
      }
      if (visibleIndex >= 0) {
        SHPRecord shpRecord = polyline[i].getShpRecord();
        if (shpRecord.hasAttributeValue(visibleIndex)) {
          if (polyline[i].getAttributeInt(visibleIndex) == VISIBLE_ZERO) {
            continue;
          }
        }
      }
      // Each polyline is registered with its own object as source, which is what
      // addPolylineIntersections casts back from Segment3p.getSource.
      hc.addPolyline(polyline[i].getCount(), 
                     polyline[i].getX(), polyline[i].getY(), 
                     polyline[i].getZ(),
                     polyline[i]);
    }

    return hc;
  }
}
