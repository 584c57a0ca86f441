/*
 * Runs a set of quality checks on DM point elements (and, through a static helper, on direction
 * elements) across every open DM file. actionPerformed counts points per class code, shows
 * DMPointCheckDialog and, once the user confirms, starts a worker thread that runs process0, then
 * process1, then process2. process2 reads the selected class codes and options from the dialog and
 * calls each enabled check in a fixed order. Each check appends numbered entries to shared
 * CheckInfo lists, which are then handed to AppMediator for listing, drawing and reporting.
 * Withdrawn duplicates are recorded in a GeoStateEdit so they can be undone. The static counters
 * and the consecutive number are shared by the static altitude methods, and
 * checkAltitudeForContour0 resets them at the start of each call.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RoundChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** DM点要素チェック。
 * 以下のチェックを行う。
 * １ 同一XYチェック
 * ２ 同一XYZチェック
 * ３ TINからの指定間隔以上の浮きチェック
 * ４ 標高がゼロチェック
 * ５ 標高が指定値以下あるいは以上のチェック
 * ６ 近傍の面・線、等高線との標高チェック
 * チェック結果は、CoordListPanelにリストアップする
 */
public class DMPointCheckAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  /** メニュー名 */
  private static final String MENU_NAME = "点要素チェック";

  /** チェック条件の設定ダイアログ */
  private DMPointCheckDialog dmPointCheckDialog;

  /** 1タイルあたりの平均的ポイント数 */
  private static final int POINT_PER_TILE = 30;
  /** 1タイルあたりの平均的セグメント数 */
  private static final int SEGMENT_PER_TILE = 30;

  /** 連続番号。０で初期化され、addInfoのたびごとに＋１される */
  private static int consecutive = 0;

  /** 近傍に参照地物がない点数 */
  private static int countZero = 0;
  /** 近傍に参照地物が1本あった点数 */
  private static int countOne = 0;
  /** チェックした点数 */
  private static int countTwo = 0;

  /**
   * Running entry number for results added by process91; process90 resets it to 0, so numbering
   * restarts with each contour-surround check.
   */
  private int consecutiveChecked;

  private AppMediator appMediator;

  /**
   * The menu label is MENU_NAME followed by "...", because the action opens a dialog before doing
   * any work.
   */
  public DMPointCheckAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  String getMenuName() {
    return MENU_NAME;
  }

  /**
   * Builds the dialog, or refreshes an existing one, with the current class-code counts, DM type,
   * TIN presence and settings file, without showing it. Only an existing dialog gets the ini file
   * through updateIni; a new dialog receives it in its constructor.
   */
  void initializeDialog(File iniFile, Reportable reportable) {

    // ファイルが開いていなければ、すぐ終わる
    if (appMediator.getDmMediatorListForCheck() == null)
      return;

    // A TIN is taken to exist when tile 0 of the triangle tiles is non-null; the same test gates
    // the TIN-distance check in process2.
    boolean dtmExists = (appMediator.getTriPointTile(0) != null);
    // All three arrays have 10000 slots indexed directly by class code. They are filled by passing
    // them to every file's DMData.getClassCodeCountPoint.
    int[] countClassCode0 = new int[10000];
    int[] countClassCode1 = new int[10000];
    int[] countClassCode2 = new int[10000];
    countClassCode(countClassCode0, countClassCode1, countClassCode2);
    boolean dm1base = appMediator.isExtendDm();

    if (dmPointCheckDialog == null) {
      LandFrame landFrame = appMediator.getLandFrame();
      dmPointCheckDialog = new DMPointCheckDialog(MENU_NAME, countClassCode0, countClassCode1, countClassCode2, dm1base, dtmExists,
          iniFile, landFrame, appMediator);
      dmPointCheckDialog.initialize(countClassCode0, countClassCode1, countClassCode2, dm1base, dtmExists);
      dmPointCheckDialog.pack();
      dmPointCheckDialog.setLocationToCenter(landFrame);
    } else {
      dmPointCheckDialog.initialize(countClassCode0, countClassCode1, countClassCode2, dm1base, dtmExists);
      dmPointCheckDialog.updateIni(true, iniFile);
    }

  }

  /**
   * Runs on the event thread. It validates that files are open and contain point elements, shows
   * the dialog, and starts the check on a separate thread only if the dialog reports OK.
   */
  public void actionPerformed(ActionEvent e) {

    // ファイルが開いていなければ警告を出して、すぐ終わる
    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    // Both a null list and an empty list mean no DM file is open. The user is pointed to the help
    // topic and nothing else happens.
    if (dmMediatorListForCheck == null || dmMediatorListForCheck.size() <= 0) {
      OkHelpDialog.showDialog(MENU_NAME, "DMデータファイルを開いてから、このメニューを起動してください", "DMPointCheckDialog",
          appMediator.getLandFrame());
      return;
    }

    // 以下は不要なようだ
    if (dmMediatorListForCheck.size() <= 0) {
      OkHelpDialog.showDialog(MENU_NAME, "DMデータファイルを開いてから、このメニューを起動してください", "DMPointCheckDialog",
          appMediator.getLandFrame());
      return;
    }

    // TINがあるかどうか
    boolean dmData = (appMediator.getTriPointTile(0) != null);

    // 分類コード別の点要素の数
    int[] countClassCode0 = new int[10000];
    int[] countClassCode1 = new int[10000];
    int[] countClassCode2 = new int[10000];
    countClassCode(countClassCode0, countClassCode1, countClassCode2);

    // 全部で点要素が何点あるか、0点なら警告ダイアログを出してお終い
    int countPoint = 0;
    // Adds up the three per-code count arrays, ignoring non-positive slots. For example, counts of
    // 2, 0 and 1 for one code add 3 to countPoint.
    for (int code = 0; code < countClassCode0.length; code++) {
      if (countClassCode0[code] > 0)
        countPoint += countClassCode0[code];
      if (countClassCode1[code] > 0)
        countPoint += countClassCode1[code];
      if (countClassCode2[code] > 0)
        countPoint += countClassCode2[code];
    }
    // With no point elements at all, the dialog is never shown and no thread is started.
    if (countPoint == 0) {
      OkHelpDialog.showDialog(MENU_NAME, "点要素(E5)はありません", "DMPointCheckDialog", appMediator.getLandFrame());
      return;
    }

    boolean dm1base = appMediator.isExtendDm();
    LandFrame landFrame = appMediator.getLandFrame();

    // The dialog is created once, lazily and with no ini file, and centred on the frame. Later
    // invocations reuse the same instance and only re-initialize it with fresh counts.
    if (dmPointCheckDialog == null) {
      dmPointCheckDialog = new DMPointCheckDialog(MENU_NAME, countClassCode0, countClassCode1, countClassCode2, dm1base, dmData, null,
          landFrame, appMediator);
      dmPointCheckDialog.initialize(countClassCode0, countClassCode1, countClassCode2, dm1base, dmData);
      dmPointCheckDialog.pack();
      dmPointCheckDialog.setLocationToCenter(landFrame);
    } else
      dmPointCheckDialog.initialize(countClassCode0, countClassCode1, countClassCode2, dm1base, dmData);

    // isOK is read as soon as setVisible returns; when it is false (the user cancelled), the
    // method ends without touching the status bar or the report panel.
    dmPointCheckDialog.setVisible(true);
    if (!dmPointCheckDialog.isOK())
      return;
    // Clears the status bar and brings the report panel forward before the worker starts, so
    // progress messages appear there.
    appMediator.messageToStatusbar(null);
    appMediator.popReportPanel();

    // 本処理
    Runnable process = new Runnable() {
      public void run() {
        process0();
      }
    };

    // スレッドで起動する
    Thread processThread = new Thread(process);
    // The check runs on a new thread, so actionPerformed returns immediately and the event thread
    // is not held for the length of the check.
    processThread.start();
  }

  /** 本処理の補助ルーチン。
   * メモリ不足をcatchしておく */
  void process0() {
    // The old cursor is saved so the finally block can restore it whatever way process1 ends.
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursorOld = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      process1();
    } catch (OutOfMemoryError oome) {
      // After an OutOfMemoryError, garbage collection is requested before anything is reported, so
      // the report and dialog calls have memory to work with.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため点要素チェックが実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      // Restoring the cursor in finally covers normal completion, the OutOfMemoryError branch and
      // any other throwable.
      landFrame.setCursor(cursorOld);
    }
  }

  /** 本処理の補助ルーチン2 */
  private void process1() {
    // Performance is created before process2 runs, so the elapsed time it reports covers the whole
    // check.
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, "点要素チェック開始...");
    appMediator.messageToStatusbar("点要素チェック開始...");

    // チェック本体呼び出し
    process2();

    performance.report(landReport); // 経過時間
    landReport.report(Reportable.REPORT, "点要素チェック終了");
    landReport.report(Reportable.SEPARATOR, null);

    // ステータスバーに「終了」のみ書きたい
    appMediator.messageToStatusbar("点要素チェック終了");
    // メモリ情報
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    // Scrolls the report to its last row so the end message and memory information are visible.
    appMediator.showReportLastRow();
  }

  /** 本処理の補助ルーチン3 */
  private void process2() {
    // GeoStateEdit gathers the pre-states of points that checkSame withdraws. It is registered for
    // undo only when it is non-empty at the end.
    LandReport landReport = appMediator.getLandReport();
    Vector3d offset = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

    // パラメータをセットする
    TriPointTile triPointTile = appMediator.getTriPointTile(0);

    // Selection mask indexed by class code (0..9999). "Check all" sets every slot; otherwise the
    // dialog fills it, and a count of zero stops all checks with a warning.
    boolean[] pointCodeSelected = new boolean[10000];
    if (dmPointCheckDialog.isCheckAll())
      for (int code = 0; code < 10000; code++)
        pointCodeSelected[code] = true;
    else {
      int countCode = dmPointCheckDialog.getSelectedCodes(pointCodeSelected);
      if (countCode <= 0) {
        appMediator.showWarningDialog(MENU_NAME, "ひとつ以上の要素を選択してください");
        return;
      }
    }
    // checkedInfo collects items that need checking, okCheckInfo is filled by appendStatusOK, and
    // confirmInfo receives the points withdrawn by checkSame. 1000 is only the initial capacity.
    CheckInfo checkedInfo = new CheckInfo(1000);
    CheckInfo okCheckInfo = new CheckInfo(1000);
    CheckInfo confirmInfo = new CheckInfo(1000);

    // dm用にはリストアップオプションがある
    if (dmPointCheckDialog.isListupPoint())
      listupPoint(pointCodeSelected, checkedInfo, landReport);

    // 同一XYの点要素をチェックする
    if (dmPointCheckDialog.isSameXY0())
      checkSame(false, dmPointCheckDialog.isDeleteSameXY0(), pointCodeSelected, checkedInfo, confirmInfo, geoStateEdit, landReport);

    // 同一XYZの点要素をチェックする
    if (dmPointCheckDialog.isSameXYZ())
      checkSame(true, dmPointCheckDialog.isDeleteSameXYZ(), pointCodeSelected, checkedInfo, confirmInfo, geoStateEdit, landReport);

    // TINからの高さのチェック(TINがある場合のみ)
    if (triPointTile != null && dmPointCheckDialog.isCheckDistTin()) {
      // The TIN check builds and returns its own CheckInfo, which is merged into checkedInfo.
      // Because it runs after checkSame, points withdrawn there are skipped by its isDeleted test.
      CheckInfo info = checkHeightOnTIN(pointCodeSelected, dmPointCheckDialog.getDistTin(), triPointTile, landReport);
      checkedInfo.merge(info);
    }

    // 標高がゼロの点要素のチェック
    if (dmPointCheckDialog.isCheckZeroElev())
      checkZeroElevation(pointCodeSelected, checkedInfo, landReport);

    // 標高が指定値以下あるいは以上のチェック
    if (dmPointCheckDialog.isElevationOut())
      checkOutElevation(pointCodeSelected, checkedInfo, landReport);

    // 点要素と面・線、等高線の高さチェック
    if (dmPointCheckDialog.isAltitudeDiffAll())
      checkAltitudeForContour0(true, false, dmPointCheckDialog.getAltitudeDiffAll(), pointCodeSelected, checkedInfo, appMediator);
    // The first altitude call compares against 3D surfaces and lines (isXy false); this second
    // call compares against 3D contours (isXy true). Both reset the shared static counters, so
    // each call's summary counts cover only its own run.
    if (dmPointCheckDialog.isAltitudeDiffContour())
      checkAltitudeForContour0(true, true, dmPointCheckDialog.getAltitudeDiffContour(), pointCodeSelected, checkedInfo, appMediator);
    // 点要素の周囲の等高線との標高チェック
    if (dmPointCheckDialog.isAltitudeDiffContour2())
      process90(pointCodeSelected, dmPointCheckDialog.getAltitudeDiffContour2(), checkedInfo);

    // Receives checkedInfo together with the OK-list CSV path from the dialog and fills
    // okCheckInfo; it runs after every check has added its entries.
    CheckedReadAction.appendStatusOK(checkedInfo, dmPointCheckDialog.getOkListCsv(), okCheckInfo, appMediator);

    // チェック結果を保存
    appMediator.setCheckInfoChecked2(okCheckInfo);
    appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
    appMediator.setCheckInfoConfirm(confirmInfo);
    // Only one coordinate list panel pops up: the withdrawn-points (confirm) list takes priority
    // over the needs-check list, and neither pops up when both are empty.
    if (confirmInfo.size() > 0)
      // 第一優先は要確認データの出力
      appMediator.popCoordListPanelConfirm();
    else if (checkedInfo.size() > 0)
      // 第二優先は要チェックデータの出力
      appMediator.popCoordListPanelChecked1();

    appMediator.updateDraw();

    // オプションで要チェックデータはレポート出力する
    if (dmPointCheckDialog.isReport())
      checkedInfo.report(landReport);

    // 取り下げがあれば、undo/redoのための編集を登録する
    if (!geoStateEdit.isEmpty()) {
      // end() is called on the edit before it is handed to the undo manager; the selection info is
      // then refreshed because points changed their withdrawn state.
      geoStateEdit.end();
      appMediator.addUndoableEdit(geoStateEdit, false);
      appMediator.getSelectManager().updateInfo();
    }
  }

  /** 分類コードで指定された要素をリストアップする */
  private void listupPoint(boolean[] valid, CheckInfo checkInfo, LandReport landReport) {
    // Lists every point of the selected class codes in every file, with numbering that restarts at
    // 1 for each file.
    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmMediatorListForCheck == null)
      return;
    int sizeFile = dmMediatorListForCheck.size();
    int countFound = 0; // 指定された要素がいくつあったか

    // ファイルごとにループする
    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList dmPointList = dmData.getPointList();
      int sizePoint = dmPointList.size();
      // The list is copied to an array first; sizePoint was read from the list, and the loop walks
      // the copy.
      Object[] dmPointArray = dmPointList.toArray();
      int countThisFile = 0; // この地図のチェックした点要素数

      for (int ndxPoint = 0; ndxPoint < sizePoint; ndxPoint++) {
        DMPoint dmPoint = (DMPoint) dmPointArray[ndxPoint];
        // Class codes are used directly as indexes into the 10000-slot mask, so they must lie in
        // 0..9999 here.
        if (!valid[dmPoint.getClassCode()])
          continue;
        Point3d point3d = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
        DMInfo.getCodeName(dmPoint);
        // AppOpt.hide receives the 0-based count before the increment, while addInfo receives the
        // 1-based number after it. When hide is true, the entry carries no point and no
        // coordinate, and Fmt.getCoord is told to hide the coordinate.
        boolean hide = AppOpt.hide(countThisFile++);
        checkInfo.addInfo(countThisFile, fileName + " : リストアップ " + DMInfo.getMessage(dmPoint, false) + " "
            + Fmt.getCoord(point3d, hide), (hide) ? null : dmPoint, (hide) ? null : point3d);
      } // 各点要素であるループ
      countFound += countThisFile;
    }// 各ファイルループ

    // The total is reported even when it is zero, so the user can see that the selected codes
    // matched nothing.
    if (countFound == 0)
      landReport.report(Reportable.REPORT, "分類コードで指定された点要素はありません");
    else
      landReport.report(Reportable.REPORT, "分類コードで指定された点要素は" + countFound + "個あります");

  }

  /** 同一地点の点要素をチェックする。
   * @param is3D trueは同一XYZ、falseは同一XYであることを表す
   * @param deletePoint trueは同一分類コードの重複点を取り下げる
   * @param valid 指定された分類コードのみチェックすることを表す
   * @param dupInfo 同一地点の点要素の報告先
   * @param deleteInfo 取り下げた点要素の報告先
   */
  private void checkSame(boolean is3D, boolean deletePoint, boolean[] valid, CheckInfo dupInfo, CheckInfo deleteInfo,
      GeoStateEdit geoStateEdit, LandReport landReport) {

    // Finds points of selected codes that share XY (or XYZ) with another point. Optionally it
    // withdraws same-code duplicates instead of reporting them. Files are scanned in order and
    // points in list order.
    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmMediatorListForCheck == null)
      return;
    int sizeFile = dmMediatorListForCheck.size();

    // 全ファイルの範囲(Rect3d)と全点数を求める
    Rect3d refRect = new Rect3d();
    int countPoint = 0;
    {
      // The union of all bounding boxes and the total vertex count size the tile grid. If there
      // are no vertices, the method returns without any report.
      for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
        DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
        refRect.union(dmData.getBoundingBox());
        countPoint += dmData.getVertexCount(false);
      }
      if (countPoint < 1)
        return;
    }

    // タイル生成
    Rect2d refRect2d = new Rect2d(refRect.minX, refRect.minY, refRect.maxX, refRect.maxY);
    // The grid is sized from the extent and the point count, so that tiles average about
    // POINT_PER_TILE points.
    RoundChecker roundChecker = new RoundChecker(refRect2d, countPoint, POINT_PER_TILE);

    // 指定分類コードの要素を格納する
    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
      ArrayList dmPointList = dmData.getPointList();
      int sizePoint = dmPointList.size();
      Object[] dmPointArray = dmPointList.toArray();

      for (int ndxPoint = 0; ndxPoint < sizePoint; ndxPoint++) {
        DMPoint dmPoint = (DMPoint) dmPointArray[ndxPoint];
        if (!valid[dmPoint.getClassCode()])
          continue;
        // Every selected point is added, including points already withdrawn, with the DMPoint
        // itself as the source object that getPointSource later returns.
        roundChecker.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), 0, dmPoint, false);
      }
    }

    // 全点に対して、同地点の点があるかチェックする
    ArrayList listNear = new ArrayList(10);
    // Grand total of entries made by this method, both duplicates and withdrawals, across all
    // files.
    int countSame = 0; // 結果的な同一点の数

    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList dmPointList = dmData.getPointList();
      int sizePoint = dmPointList.size();
      Object[] dmPointArray = dmPointList.toArray();
      int countThisFile = 0; // この地図での同一点の数
      for (int ndxPoint = 0; ndxPoint < sizePoint; ndxPoint++) {
        DMPoint dmPoint = (DMPoint) dmPointArray[ndxPoint];
        if (!valid[dmPoint.getClassCode()])
          continue;

        // Withdrawn points are skipped. This includes neighbours withdrawn earlier in this same
        // pass, so the point that comes first in file order is the one whose neighbours get
        // withdrawn.
        if (dmPoint.isDeleted())
          continue;

        // ここで同一地点の点要素があるかないかを判断する
        if (is3D) {
          // Points for which isSinglePoint returns true (no other point there) are skipped. Only
          // the others go on to withdrawal or reporting.
          if (roundChecker.isSinglePoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ()))
            continue;
        } else {
          // In XY mode only the plan position is compared, so points that differ only in Z still
          // count as duplicates.
          if (roundChecker.isSinglePoint(dmPoint.getCoordX(), dmPoint.getCoordY()))
            continue;
        }

        // In withdrawal mode, only neighbours with the same class code that are not yet withdrawn
        // are withdrawn. If none qualify, because every neighbour has a different code, the point
        // falls through and is reported as a plain duplicate.
        if (deletePoint) {
          if (is3D) {
            // このloopで取り下げがあったときはtrueとする
            boolean deleted = false;

            // 同一XYZ・同一分類コードの点を取り下げる
            int countNear = roundChecker.getPointSource(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), dmPoint, false,
                listNear);
            for (int inear = 0; inear < countNear; inear++) {
              DMPoint dmPointNear = (DMPoint) listNear.get(inear);
              if (dmPointNear.getClassCode() != dmPoint.getClassCode())
                continue;
              if (dmPointNear.isDeleted())
                continue;
              // The state is stored into the edit's pre-state before setDeleted, so undo can
              // restore the point as it was.
              dmPointNear.storeState(geoStateEdit.getPreState());
              dmPointNear.setDeleted(true);
              // countThisFile is shared by withdrawal entries and duplicate entries, so numbering
              // within a file runs on across both lists.
              boolean hide = AppOpt.hide(countThisFile++);
              Point3d point3d = new Point3d(dmPointNear.getCoordX(), dmPointNear.getCoordY(), dmPointNear.getCoordZ());
              deleteInfo.addInfo(countThisFile, fileName + " : 同一XYZ,同一分類コードで削除 " + DMInfo.getCodeName(dmPointNear) + " "
                  + Fmt.getCoord(point3d, hide), (hide) ? null : dmPointNear, (hide) ? null : point3d);

              deleted = true;
            }
            // 取り下げた場合は重複の報告を行わない
            if (deleted)
              continue; // for (int ndxPoint=0; ndxPoint < ... ループ
          } else {
            // 同一XY・同一分類コードの点を取り下げる
            boolean deleted = false;
            // XY variant of the same withdrawal: neighbours are looked up by X and Y only.
            int countNear = roundChecker.getPointSource(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint, false, listNear);
            for (int inear = 0; inear < countNear; inear++) {
              DMPoint dmPointNear = (DMPoint) listNear.get(inear);
              if (dmPointNear.getClassCode() != dmPoint.getClassCode())
                continue;
              if (dmPointNear.isDeleted())
                continue;
              dmPointNear.storeState(geoStateEdit.getPreState());
              dmPointNear.setDeleted(true);
              boolean hide = AppOpt.hide(countThisFile++);
              Point3d point3d = new Point3d(dmPointNear.getCoordX(), dmPointNear.getCoordY(), dmPointNear.getCoordZ());
              deleteInfo.addInfo(countThisFile, fileName + " : 同一XY,同一分類コードで削除 " + DMInfo.getCodeName(dmPointNear) + " "
                  + Fmt.getCoord(point3d, hide), (hide) ? null : dmPointNear, (hide) ? null : point3d);

              deleted = true;
            }
            // A point that caused at least one withdrawal is not itself reported as a duplicate.
            if (deleted)
              continue; // for (int ndxPoint=0; ndxPoint < ... ループ
          }
        }

        // 同一地点の点要素として報告する
        Point3d point3d = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
        boolean hide = AppOpt.hide(countThisFile++);
        dupInfo.addInfo(countThisFile, fileName + ((is3D) ? " : 同一XYZ " : " : 同一XY ") + DMInfo.getCodeName(dmPoint) + " "
            + Fmt.getCoord(point3d, hide), (hide) ? null : dmPoint, (hide) ? null : point3d);

      }// 各点要素であるループ
      // Withdrawals are counted here too, so the "no duplicates" message is skipped whenever
      // anything was withdrawn.
      countSame += countThisFile;

    }// 各ファイルループ

    if (0 < countSame)
      ; // ループ内部で報告済み
    else
      landReport.report(Reportable.GOODNEWS, ((is3D) ? "同一XYZ" : "同一XY") + "の３次元点要素はありません");

  }// private void checkSame( ... メソッド

  /** 標高がゼロの点要素に対するチェック */
  private void checkZeroElevation(boolean[] valid, CheckInfo checkInfo, LandReport landReport) {
    // Flags points of selected codes whose Z is exactly 0.0; in Java -0.0 also compares equal. It
    // walks getPoint3dList and does not test the withdrawn flag.
    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmMediatorListForCheck == null)
      return;
    int sizeFile = dmMediatorListForCheck.size();

    int countPoint = 0;
    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
      String fileName = dmData.getFileName();

      ArrayList dmPoint3dList = dmData.getPoint3dList();
      int sizePoint3d = dmPoint3dList.size();
      Object[] dmPoint3dArray = dmPoint3dList.toArray();
      int countThisFile = 0; // この図面の標高ゼロ点

      for (int ndxPoint = 0; ndxPoint < sizePoint3d; ndxPoint++) {
        DMPoint dmPoint = (DMPoint) dmPoint3dArray[ndxPoint];
        if (!valid[dmPoint.getClassCode()])
          continue;
        // The comparison is exact, so 0.001 is not reported.
        if (dmPoint.getCoordZ() != 0.0)
          continue;
        Point3d point3d = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
        String codeName = DMInfo.getCodeName(dmPoint);
        boolean hide = AppOpt.hide(countThisFile++);
        checkInfo.addInfo(countThisFile, fileName + " : 標高値が0.0 " + codeName + " " + Fmt.getCoord(point3d, hide),
            (hide) ? null : dmPoint, (hide) ? null : point3d);

      }// 各点要素であるループ
      countPoint += countThisFile;
    }

    // Only the all-clear message goes to the report; the hits are added to checkInfo.
    if (countPoint == 0)
      landReport.report(Reportable.GOODNEWS, "指定された分類コードで、標高値が0.0の３次元点要素はありません");
  }

  /** 標高が指定値以下あるいは以上の点要素に対するチェック */
  private void checkOutElevation(boolean[] valid, CheckInfo checkInfo, LandReport landReport) {
    // The bounds are read once from the dialog and appear in every message.
    double outZmin = dmPointCheckDialog.getOutMin();
    double outZmax = dmPointCheckDialog.getOutMax();
    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmMediatorListForCheck == null)
      return;
    int sizeFile = dmMediatorListForCheck.size();
    int countPoint = 0;

    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList dmPoint3dList = dmData.getPoint3dList();
      int sizePoint3d = dmPoint3dList.size();
      Object[] dmPoint3dArray = dmPoint3dList.toArray();
      int countThisFile = 0; // 範囲外の点数

      for (int ndxPoint = 0; ndxPoint < sizePoint3d; ndxPoint++) {
        DMPoint dmPoint = (DMPoint) dmPoint3dArray[ndxPoint];
        if (!valid[dmPoint.getClassCode()])
          continue;
        if (!dmPoint.is3D())
          continue;
        double coordZ = dmPoint.getCoordZ();
        // Points whose Z is exactly -999.0 are excluded from this range test.
        if (coordZ == -999.0)
          continue;
        // Both bounds are exclusive. With a minimum of 0 and a maximum of 4000, Z=0 and Z=4000 are
        // reported, and Z=12.5 is not.
        if (outZmin < coordZ && coordZ < outZmax)
          continue;
        Point3d point3d = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
        String codeName = DMInfo.getCodeName(dmPoint);
        boolean hide = AppOpt.hide(countThisFile++);
        checkInfo.addInfo(countThisFile, fileName + " : 標高値が" + outZmin + "m以下あるいは" + outZmax + "m以上 標高値=" + coordZ + " "
            + codeName + " " + Fmt.getCoord(point3d, hide), (hide) ? null : dmPoint, (hide) ? null : point3d);

      }// 各点要素であるループ
      countPoint += countThisFile;
    }

    if (countPoint == 0)
      landReport.report(Reportable.GOODNEWS, "指定された分類コードで、標高値が" + outZmin + "m以下あるいは" + outZmax + "m以上の３次元点要素はありません");
  }

  /** 3次元点要素について、TINからの高さが指定値以上離れているものをチェックする。
   * TINの範囲外の点要素も報告する */
  private CheckInfo checkHeightOnTIN(boolean[] valid, double tinDistRatio, TriPointTile triPointTile, LandReport landReport) {
    // dataList holds points whose distance from the TIN is tinDistRatio or more, and issueList
    // holds points that lie outside the TIN. Returns null when no file list exists.
    ArrayList dataList = new ArrayList(1000);
    ArrayList issueList = new ArrayList(10);
    // TIN上の標高を求めるための作業用
    Point3d point3d = new Point3d();

    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmMediatorListForCheck == null)
      return null;

    int sizeFile = dmMediatorListForCheck.size();
    int countPoint = 0;

    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();

      ArrayList pointList = dmData.getPointList();
      int sizePoint = pointList.size();
      Object[] pointArray = pointList.toArray();

      for (int ndxPoint = 0; ndxPoint < sizePoint; ndxPoint++) {
        DMPoint dmPoint = (DMPoint) pointArray[ndxPoint];
        if (!valid[dmPoint.getClassCode()])
          continue;
        if (!dmPoint.is3D())
          continue;
        if (dmPoint.isDeleted())
          continue;
        // Points at or below -999.0 are skipped, along with those not selected, not 3D or
        // withdrawn.
        if (dmPoint.getCoordZ() <= -999.0)
          continue;

        // The work point is reused for every point; getElevationOnTin fills in its z and returns
        // false when XY lies outside the TIN.
        point3d.x = dmPoint.getCoordX();
        point3d.y = dmPoint.getCoordY();

        boolean onFlatTin = false;
        if (triPointTile.getElevationOnTin(point3d)) {
          // Points closer to the TIN than the limit are dropped. With a TIN at 10.0 and a limit of
          // 0.5, a point at 10.3 is skipped, and a point at 11.0 is kept with height +1.0. The
          // sign is positive when the point is above the TIN.
          if (Math.abs(point3d.z - dmPoint.getCoordZ()) < tinDistRatio)
            continue;
          onFlatTin = triPointTile.isInFlat(point3d.x, point3d.y);
          dataList.add(new DataSet(dmPoint, dmPoint.getCoordZ() - point3d.z, onFlatTin));
        } else {
          // TINの範囲外
          issueList.add(dmPoint);
        }
        // Counts both kept and out-of-TIN points; the total is used only as the initial capacity
        // of the result.
        countPoint++;
      } // 各点要素であるループ
    }// 各ファイルループ

    if (dataList.size() == 0)
      landReport.report(Reportable.REPORT, "指定された標高差より大きい離れの点要素はありませんでした");

    // countPointはCheckInfoの初期容量
    CheckInfo result = new CheckInfo(countPoint);

    // 浮き沈み量の大きい順に並べて報告する
    int sizeArray = dataList.size();
    if (sizeArray > 0) {
      Object[] dataSet = dataList.toArray();
      // DataSet orders by absolute height, descending, so the largest float or sink is listed
      // first.
      Arrays.sort(dataSet);
      for (int ndxArray = 0; ndxArray < sizeArray; ndxArray += 1) {
        boolean hide = AppOpt.hide(ndxArray);
        DataSet data = (DataSet) dataSet[ndxArray];
        DMPoint dmPoint = data.dmPoint;
        String message = dmPoint.getFileName() + " : TINからの高さ";
        // Positive heights get an explicit plus sign; negative ones carry their own minus sign
        // from formatting.
        if (data.height > 0.0)
          message += " +" + Fmt.fmt(data.height, false);
        else
          message += " " + Fmt.fmt(data.height, false);
        message += " " + DMInfo.getCodeName(dmPoint);
        message += " " + Fmt.getCoord(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), hide);
        if (data.onFlatTin)
          message += "　水平なTIN上";

        // The marker point is put on the TIN surface: coordZ minus height equals the TIN elevation
        // found above.
        result.addInfo(ndxArray + 1, message, (hide) ? null : dmPoint, (hide) ? null : new Point3d(dmPoint.getCoordX(),
            dmPoint.getCoordY(), dmPoint.getCoordZ() - data.height));

      }// 各配列要素のループ
    }// 配列があるなら

    // 高さが判定できない点要素を報告する

    sizeArray = issueList.size();
    if (sizeArray > 0) {
      for (int ndxArray = 0; ndxArray < sizeArray; ndxArray++) {
        DMPoint dmPoint = (DMPoint) issueList.get(ndxArray);
        String message = dmPoint.getFileName() + " : TINの範囲外で判定できません";
        message += " " + DMInfo.getCodeName(dmPoint);
        message += " " + Fmt.getCoord(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), false);
        // Out-of-TIN entries are numbered again from 1 and always carry the point and its
        // coordinates.
        result.addInfo(ndxArray + 1, message, dmPoint, new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ()));
        // AppOpt.hide()は適用しない。
      }
    }

    return result;
  }

  /** 分類コード別の点要素の数を全ファイルについて数える */
  private void countClassCode(int[] countClassCode0, int[] countClassCode1, int[] countClassCode2) {
    // Passes the same three arrays to every file's DMData, so callers must supply arrays zeroed
    // beforehand, as the two callers do by allocating new ones.
    ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmMediatorListForCheck == null)
      return;
    int sizeFile = dmMediatorListForCheck.size();

    for (int ndxFile = 0; ndxFile < sizeFile; ndxFile++) {
      DMData dmData = ((DMMediator) dmMediatorListForCheck.get(ndxFile)).getDmData();
      dmData.getClassCodeCountPoint(countClassCode0, countClassCode1, countClassCode2);
    }
  }

  /** 点要素(E5)や方向要素と、近傍の3次元の面・線あるいは等高線の高さをチェックする。
   * 近傍に参照地物がないもの、1本しかないものは数えるだけで、それ以外で
   * 参照地物の高さの範囲外のものを報告する */
  static void checkAltitudeForContour0(boolean isPoint, boolean isXy, double dist, boolean[] valid, CheckInfo checkInfo,
      AppMediator appMediator) {
    // Static so that it can be called with any AppMediator. It collects entries without info,
    // sorts them by elevation difference, and then numbers them with the shared consecutive
    // counter.
    Chk.wrt("DMPointCheckAction::checkAltitudeForContour0 invoked");
    LandReport landReport = appMediator.getLandReport();
    String subPrint = (isPoint) ? "点" : "方向";
    String theTitle = subPrint + "と面・線の標高チェック";
    String targetMes = (isXy) ? "3次元の等高線" : "3次元の面・線";

    DMData[] dmDataArray = appMediator.getDmDataArray();
    if (dmDataArray == null)
      return;

    // タイルオブジェクトを生成し、すべての3次元の線を格納する
    Rect2d refRect2d = new Rect2d();
    int countContourPoint = 0;
    for (int ndx = 0; ndx < dmDataArray.length; ndx++) {
      // The tile extent is the union of all sheet rectangles, and the 3D vertex count sizes the
      // grid at about SEGMENT_PER_TILE segments per tile.
      refRect2d.expand(dmDataArray[ndx].getSheetRect());
      countContourPoint += dmDataArray[ndx].getVertexCount(true);
    }

    CheckSegmentTile checkSegmentTile = new CheckSegmentTile(refRect2d, countContourPoint, SEGMENT_PER_TILE);

    // Each file sends its 3D polylines into the tile, with isXy choosing the contour case that
    // targetMes names. An empty tile ends the check with a warning.
    for (int ndx = 0; ndx < dmDataArray.length; ndx++)
      dmDataArray[ndx].send3DPolylineToProcessor(checkSegmentTile, isXy);
    if (checkSegmentTile.isEmpty()) {
      landReport.report(Reportable.WARNING, theTitle + "…" + targetMes + "がありません");
      return;
    }

    // 点要素数の初期化
    countZero = 0;
    countOne = 0;
    countTwo = 0;
    ArrayList dataList = new ArrayList(1000);

    // consecutive is reset here too, so numbering restarts for each call, even when the two calls
    // from process2 both add to the same checkInfo.
    consecutive = 0;
    for (int ndxFile = 0; ndxFile < dmDataArray.length; ndxFile++) {
      // isPoint chooses between 3D point elements and 3D direction elements. The main contour step
      // of each file's map level is passed along for the hill and hollow case.
      ArrayList dmTupleList = (isPoint) ? dmDataArray[ndxFile].getPoint3dList() : dmDataArray[ndxFile].getDirection3dList();
      int mapLevel = DMInfo.getContourStepMain(dmDataArray[ndxFile].getMapLevel()); // 等高線間隔
      if (dmTupleList == null || dmTupleList.isEmpty())
        continue;
      Object[] dmTupleArray = dmTupleList.toArray();
      for (int ndx = 0; ndx < dmTupleArray.length; ndx++) {
        DMTuple dmTuple = (DMTuple) dmTupleArray[ndx];
        int classCode = dmTuple.getClassCode();
        // Codes outside the mask are skipped here, so a bad code cannot index past the array.
        if (classCode < 0 || classCode >= valid.length)
          continue;
        if (!valid[classCode])
          continue;
        // With info null and dataList given, checkAltitudeForContour1 only collects DataSetDiff
        // entries; nothing is numbered until after the sort.
        checkAltitudeForContour1(dmTuple, checkSegmentTile, dist, mapLevel, targetMes, null, dataList, appMediator);

      }
    }

    if (dataList == null || dataList.isEmpty())
      ;
    else {
      Object[] dataSet = dataList.toArray();
      // DataSetDiff sorts by difference, largest first, so the worst mismatches get the lowest
      // numbers.
      Arrays.sort(dataSet);
      for (int ndxArray = 0; ndxArray < dataSet.length; ndxArray += 1) {
        DataSetDiff data = (DataSetDiff) dataSet[ndxArray];
        AppOpt.hide(consecutive++);
        checkInfo.addInfo(consecutive, data.message, data.dmTuple, data.point3d, data.polyline3d);
      }
    }

    // The total is the sum of the three counters filled in by checkAltitudeForContour1 during this
    // call.
    landReport.report(Reportable.REPORT, "近傍の" + targetMes + "との標高差 対象の点数=" + (countZero + countOne + countTwo));
    landReport.report(Reportable.REPORT, "近傍の" + targetMes + "との標高差 近傍に参照地物がない点数=" + countZero);
    landReport.report(Reportable.REPORT, "近傍の" + targetMes + "との標高差 近傍に参照地物が1本の点数=" + countOne);
    landReport.report(Reportable.REPORT, "近傍の" + targetMes + "との標高差 チェックした点数=" + countTwo);
  }

  /** 点・方向要素と、距離dist以内の参照地物との標高をチェックする。
   * @param info null が渡された場合は探索結果を格納しない
   * @param list null が渡された場合は探索結果を格納しない */
  private static void checkAltitudeForContour1(DMTuple dmTuple, CheckSegmentTile tile, double dist, int mapLevel, String targetMes,
      CheckInfo info, ArrayList list, AppMediator appMediator) {
    // Classifies one tuple by its reference features: none within dist (countZero), one side only
    // (countOne), or both sides or same XY (countTwo). Only the last group can produce an entry.
    appMediator.getLandFrame();
    double coordX = dmTuple.getCoordX();
    double coordY = dmTuple.getCoordY();
    double coordZ = dmTuple.getCoordZ();
    Point3d result = new Point3d();

    // 点要素からdist離れた矩形内で最近傍点を探す
    if (tile.pickNearest(coordX - dist, coordY - dist, coordX + dist, coordY + dist, result) == null) {
      countZero++;
      return;
    }

    // 矩形内で見つかった点が距離dist以内かどうかを調べる
    double dx = result.x - coordX;
    double dy = result.y - coordY;
    double distNew = dx * dx + dy * dy;

    // The square's corners lie beyond dist, so a squared-distance test follows. With dist 10 and a
    // hit at dx=8, dy=8, 128 is greater than 100, so the point counts as having no reference.
    if (distNew > dist * dist) {
      countZero++;
      return;
    }

    // 指定点と最近傍点が同じXYの場合
    if (distNew == 0) {
      // At identical XY only the Z values are compared, via Geom3d.isSameZ. A mismatch is recorded
      // with the absolute difference; either way the point counts as checked.
      if (!Geom3d.isSameZ(coordZ, result.z)) {
        if (info != null) {
          AppOpt.hide(consecutive++);
          info.addInfo(consecutive, dmTuple.getFileName() + " Z値が要チェック(同じXYで異なるZ) Z=" + Fmt.fmt(coordZ, 3) + " ≠ "
              + result.z + "(" + targetMes + "のZ)", dmTuple, new Point3d(coordX, coordY, coordZ));
        }
        if (list != null) {
          double diff = Math.abs(coordZ - result.z);
          String message = dmTuple.getFileName() + " 標高差=" + Fmt.fmt(diff, 3) + "m Z値が要チェック(同じXYで異なるZ) Z="
              + Fmt.fmt(coordZ, 3) + " ≠ " + result.z + "(" + targetMes + "のZ)";
          list.add(new DataSetDiff(message, dmTuple, new Point3d(coordX, coordY, coordZ), null, diff));
        }
      }
      countTwo++;
      return;
    }

    // 最近傍点と反対の方向に距離dist以内で参照地物があるかを調べる
    double dSqr = Math.sqrt(dx * dx + dy * dy);
    double x1 = coordX - (dist * dx / dSqr);
    double y1 = coordY - (dist * dy / dSqr);
    Point4s resultInter = new Point4s();
    if (!tile.getIntersectionShoot(coordX, coordY, x1, y1, resultInter)) {
      countOne++;
      return;
    }

    // 両側に参照地物がある
    countTwo++;

    // 両側の参照地物の標高の間にあればOK
    double minZ = result.z;
    double maxZ = resultInter.z;
    if (result.z > resultInter.z) {
      minZ = resultInter.z;
      maxZ = result.z;
    }
    // A point whose Z lies between the two reference elevations, bounds included, passes.
    if (minZ <= coordZ && coordZ <= maxZ)
      return;

    // 両側が同じ標高(凸地,凹地)の場合は、等高線間隔の範囲内ならOK
    if (minZ == maxZ) {
      double altLower = DMUtil.getContourAltitudeLower(coordZ, mapLevel);
      double altUpper = DMUtil.getContourAltitudeUpper(coordZ, mapLevel);
      if (altLower <= coordZ && coordZ <= altUpper)
        return;
      // The drawn polyline runs from the nearest hit through the point to the opposite crossing,
      // showing both references.
      Polyline3d polyline3d = new Polyline3d(3);
      polyline3d.add(result.x, result.y, result.z);
      polyline3d.add(coordX, coordY, coordZ);
      polyline3d.add(resultInter.x, resultInter.y, resultInter.z);
      if (info != null) {
        AppOpt.hide(consecutive++);
        info.addInfo(consecutive, dmTuple.getFileName() + " Z値が要チェック(凸地,凹地) Z=" + Fmt.fmt(coordZ, 3) + ((coordZ > maxZ) ? " > "
            : " < ") + maxZ + "(" + targetMes + "のZ)", dmTuple, new Point3d(coordX, coordY, coordZ), polyline3d);
      }
      if (list != null) {
        // In the equal-elevation case the difference is taken from maxZ, which here equals minZ.
        double diff = Math.abs(coordZ - maxZ);
        list.add(new DataSetDiff(dmTuple.getFileName() + " 標高差=" + Fmt.fmt(diff, 3) + "m Z値が要チェック(凸地,凹地) Z="
            + Fmt.fmt(coordZ, 3) + ((coordZ > maxZ) ? " > " : " < ") + maxZ + "(" + targetMes + "のZ)", dmTuple, new Point3d(coordX,
            coordY, coordZ), polyline3d, diff));
      }
      return;
    }

    // 両方の参照地物の標高の範囲外
    {
      Polyline3d polyline3d = new Polyline3d(3);
      polyline3d.add(result.x, result.y, result.z);
      polyline3d.add(coordX, coordY, coordZ);
      polyline3d.add(resultInter.x, resultInter.y, resultInter.z);
      if (info != null) {
        AppOpt.hide(consecutive++);
        info.addInfo(consecutive, dmTuple.getFileName() + " Z値が要チェック(両方の" + targetMes + "の範囲外) Z=" + Fmt.fmt(coordZ, 3)
            + ((coordZ > maxZ) ? " > " : " < ") + (result.z) + "、" + (resultInter.z) + "(" + targetMes + "のZ)", dmTuple,
            new Point3d(coordX, coordY, coordZ), polyline3d);
      }
      if (list != null) {
        // The difference is the distance to the nearer bound. With references at 100 and 110,
        // Z=113 gives 3 and Z=95 gives 5.
        double diff = (coordZ > maxZ) ? (coordZ - maxZ) : (minZ - coordZ);
        list.add(new DataSetDiff(dmTuple.getFileName() + " 標高差=" + Fmt.fmt(diff, 3) + "m Z値が要チェック(両方の" + targetMes
            + "の範囲外) Z=" + Fmt.fmt(coordZ, 3) + ((coordZ > maxZ) ? " > " : " < ") + (result.z) + "、" + (resultInter.z) + "("
            + targetMes + "のZ)", dmTuple, new Point3d(coordX, coordY, coordZ), polyline3d, diff));
      }
      return;
    }
  }// private static void checkAltitudeForContour1( ... )

  /** 点要素の周囲の等高線を探索して、点要素の標高と等高線の標高をチェックする
   * @param valid 指定された分類コードのみチェックすることを表す
   * @param floatRatio 等高線を探索する半径 */
  private void process90(boolean[] valid, double floatRatio, CheckInfo info) {

    // Resets numbering for process91, whose entries go straight into info in the order points are
    // visited.
    this.consecutiveChecked = 0;

    DMData[] dmDataArray = appMediator.getDmDataArray();
    if (dmDataArray == null)
      return;

    // 取り下げられていない等高線を集める
    ArrayList contourListDyn = new ArrayList(10000);
    // Only contours that are not withdrawn are gathered, using DMInfo.isContour on the class code.
    // If none are found, the method ends without any report.
    for (int ndx = 0; ndx < dmDataArray.length; ndx++) {
      DMPolyline[] dmPolylineArray = dmDataArray[ndx].getDmPolylineArray();
      if (dmPolylineArray == null)
        continue;
      for (int ndxPolyline = 0; ndxPolyline < dmPolylineArray.length; ndxPolyline++) {
        DMPolyline dmPolyline = dmPolylineArray[ndxPolyline];
        if (dmPolyline.isDeleted())
          continue;
        if (DMInfo.isContour(dmPolyline.getClassCode()))
          contourListDyn.add(dmPolyline);
      }
    }

    // 等高線が一つもない
    int sizeContour = contourListDyn.size();
    if (sizeContour == 0)
      return;

    // タイルオブジェクトを生成し、すべての等高線を格納する

    Object[] objectArray = contourListDyn.toArray();
    // The Object array is copied into a typed DMPolyline array, because createCheckSegmentTile
    // takes DMPolyline[].
    DMPolyline[] contourArray = new DMPolyline[objectArray.length];
    System.arraycopy(objectArray, 0, contourArray, 0, objectArray.length);
    CheckSegmentTile checkSegmentTile = DMPolylineUtil.createCheckSegmentTile(contourArray);

    for (int ndx = 0; ndx < dmDataArray.length; ndx++) {
      DMPoint[] dmPointArray = dmDataArray[ndx].getDmPointArray();
      if (dmPointArray == null)
        continue;

      int mapLevel = dmDataArray[ndx].getMapLevel();
      Chk.wrt("DMPointCheckAction::process90 mapLevel=" + mapLevel);
      // 等高線間隔
      int mapLevelStep = DMInfo.getContourStepMain(mapLevel);
      Chk.wrt("DMPointCheckAction::process90 contourStepMain=" + mapLevelStep);

      for (int ndxPoint = 0; ndxPoint < dmPointArray.length; ndxPoint++) {
        if (!valid[dmPointArray[ndxPoint].getClassCode()])
          continue;
        if (!dmPointArray[ndxPoint].is3D())
          continue;
        // Unselected, non-3D and at-or-below -999.0 points are skipped; the withdrawn flag is not
        // tested here.
        if (dmPointArray[ndxPoint].getCoordZ() <= -999.0)
          continue;
        process91(dmPointArray[ndxPoint], checkSegmentTile, floatRatio, mapLevelStep, info);
      }
    }
  }

  /** 点要素から8方向に半径radiusで等高線を探索し、等高線の標高の最小・最大が
   * 点要素の標高を含む等高線間隔の範囲を外れていれば報告する
   * @param checkSegmentTile 等高線の探索に利用 */
  private void process91(DMPoint dmPoint, CheckSegmentTile checkSegmentTile, double radius, int block, CheckInfo info) {
    // Needs at least two directions that hit a contour. Above that, the lowest and the highest hit
    // are each judged on their own, so one point can produce two entries.
    double coordX = dmPoint.getCoordX();
    double coordY = dmPoint.getCoordY();
    double coordZ1 = dmPoint.getCoordZ();
    double x2, y2;

    // 各方向で見つかった等高線との交点。見つからない方向はnull
    Point4s[] resultArray = new Point4s[8];

    int countArrival = 0;
    for (int ndx = 0; ndx < resultArray.length; ndx++) {
      // The eight rays are spaced 45 degrees apart, starting along +X. For example, ndx=2 gives 90
      // degrees, ending at (x, y+radius).
      double theta = 360.0 / resultArray.length * ndx;
      theta = Math.toRadians(theta);
      double costheta = Math.cos(theta);
      double sintheta = Math.sin(theta);
      x2 = coordX + radius * costheta;
      y2 = coordY + radius * sintheta;
      resultArray[ndx] = new Point4s();
      // A direction that hits nothing is stored as null, so the min/max loop below skips it.
      if (checkSegmentTile.getIntersectionShoot(coordX, coordY, x2, y2, resultArray[ndx]))
        countArrival++;
      else
        resultArray[ndx] = null;
    } // for (int ndx=0; ndx < resultArray.length; ndx++)

    // 等高線が1方向以下でしか見つからない場合は判定しない
    if (countArrival <= 1) {
      Chk.wrt("DMPointCheckAction::process91 classCode=" + dmPoint.getClassCode() + " count=" + countArrival);
      return;
    }

    // 見つかった等高線の標高の最小と最大を求める
    int indexMin = -1;
    int indexMax = -1;
    double z3Min = Double.POSITIVE_INFINITY;
    double z3Max = Double.NEGATIVE_INFINITY;
    for (int ndx = 0; ndx < resultArray.length; ndx++) {
      if (resultArray[ndx] == null)
        continue;
      // The strict comparisons keep the first direction on ties, so indexMin and indexMax point at
      // that ray's crossing.
      if (resultArray[ndx].z < z3Min) {
        z3Min = resultArray[ndx].z;
        indexMin = ndx;
      }
      if (resultArray[ndx].z > z3Max) {
        z3Max = resultArray[ndx].z;
        indexMax = ndx;
      }
    }

    // 点要素の標高を含む等高線間隔の範囲を「Rect3d」の形で準備する
    Rect3d rect3d = new Rect3d(0.0, 0.0, coordZ1, 1.0, 1.0, coordZ1);
    rect3d.expandRoundZ(block);
    // 標高が等高線間隔の倍数のときは範囲が広がらないので
    if (rect3d.minZ == coordZ1)
      rect3d.minZ -= block;
    if (rect3d.maxZ == coordZ1)
      rect3d.maxZ += block;
    if (z3Min < rect3d.minZ) {
      Chk.wrt("DMPointCheckAction::process91 classCode=" + dmPoint.getClassCode() + " minZ=" + z3Min + " rect3d.minZ=" + rect3d.minZ);
      Point3d dangerPoint = new Point3d(coordX, coordY, coordZ1);
      Polyline3d dangerLine = new Polyline3d(2);
      dangerLine.add(coordX, coordY, coordZ1);
      dangerLine.add(resultArray[indexMin].x, resultArray[indexMin].y, resultArray[indexMin].z);
      String message = "";
      message += dmPoint.getFileName() + " " + DMInfo.getMessage(dmPoint);
      message += " 点(E5)の標高値=" + Fmt.fmt(coordZ1, 1);
      message += " 等高線の標高値=" + Fmt.fmt(resultArray[indexMin].z, 1);
      consecutiveChecked++;
      // The entry's object and its line are both the segment from the point to the lowest contour
      // crossing, not the DMPoint itself.
      info.addInfo(consecutiveChecked, message, dangerLine, dangerPoint, dangerLine);
    }
    if (z3Max > rect3d.maxZ) {
      Chk.wrt("DMPointCheckAction::process91 classCode=" + dmPoint.getClassCode() + " maxZ=" + z3Max + " rect3d.maxZ=" + rect3d.maxZ);
      Point3d dangerPoint = new Point3d(coordX, coordY, coordZ1);
      Polyline3d dangerLine = new Polyline3d(2);
      dangerLine.add(coordX, coordY, coordZ1);
      dangerLine.add(resultArray[indexMax].x, resultArray[indexMax].y, resultArray[indexMax].z);
      String message = "";
      message += dmPoint.getFileName() + " " + DMInfo.getMessage(dmPoint);
      message += " 点(E5)の標高値=" + Fmt.fmt(coordZ1, 1);
      message += " 等高線の標高値=" + Fmt.fmt(resultArray[indexMax].z, 1);
      consecutiveChecked++;
      // Same as the low case, but the segment leads to the highest contour crossing.
      info.addInfo(consecutiveChecked, message, dangerLine, dangerPoint, dangerLine);
    }
  }// private void process91( DMPoint dmPoint , CheckSegmentTile

  /**
   * Pairs a point with its signed height above the TIN and a flat-TIN flag; it is used only to
   * sort TIN results. compareTo puts larger absolute heights first and makes equal absolute
   * heights equal, so +1.0 and -1.0 tie.
   */
  private class DataSet implements Comparable {
    DMPoint dmPoint;
    double height;
    boolean onFlatTin;

    DataSet(DMPoint dmPoint, double height, boolean onFlatTin) {
      this.dmPoint = dmPoint;
      this.height = height;
      this.onFlatTin = onFlatTin;
    }

    /**
     * 高さの絶対値が大きいものから順に並べるので-1を返す
     */
    public int compareTo(Object o) {
      DataSet anotherObject = (DataSet) o;

      if (Math.abs(this.height) == Math.abs(anotherObject.height))
        return 0;

      if (Math.abs(this.height) > Math.abs(anotherObject.height))
        return -1;
      else
        return 1;

    }
  }

  /**
   * Carries a finished message, the tuple, the marker point, an optional polyline and the
   * difference used for sorting. compareTo orders by difference, largest first.
   */
  private static class DataSetDiff implements Comparable {
    String message;
    DMTuple dmTuple;
    Point3d point3d;
    Polyline3d polyline3d;
    double difference;

    DataSetDiff(String message, DMTuple dmTuple, Point3d point3d, Polyline3d polyline3d, double diff) {
      this.message = message;
      this.dmTuple = dmTuple;
      this.point3d = point3d;
      this.polyline3d = polyline3d;
      this.difference = diff;
    }

    /**
     * 差が大きいものから順に並べるので-1を返す
     */
    public int compareTo(Object o) {
      DataSetDiff anotherObject = (DataSetDiff) o;

      if (this.difference > anotherObject.difference)
        return -1;
      else if (this.difference < anotherObject.difference)
        return 1;
      else
        return 0;
    }
  }

}// public class DMPointCheckAction extends AbstractAction
