/*
 * Runs a node check over DM polylines chosen by element class code. It finds three kinds of
 * problem: vertices close to other vertices, vertices lying on other elements' segments, and
 * segment crossings whose interpolated heights agree. Each problem is either only reported or
 * fixed by moving or inserting vertices, and fixes are recorded for undo. actionPerformed shows
 * the condition dialog, then a worker thread runs process0, process1, process2 and process3.
 * process3 calls each enabled check, and each check builds a tile index from the target polylines
 * and queries it with the base polylines. Findings go to infoChecked0 and fixes to infoConfirm.
 * Both are then handed to the mediator's gallery and panels. The static counters consecutiveCheck
 * and consecutiveConfirm number the crossing entries and are reset at the start of process3 and
 * processSegmentIntersection0. The dialog field lives across runs.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.HoriChecker;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DMチェック
 * ノードチェックの実行
 */
public class DMNodeCheck0Action extends AbstractAction {

  private static final long serialVersionUID = 1L;

  /** 機能名 */
  public static final String MENU_NAME = "ノードチェック";

  /** １タイルあたりの平均点数 */
  private static final int POINT_PER_TILE = 20;

  /** 標高値有効桁 */
  private static final int ELEVATION_DIGIT = 3;

  /** 交点補正　点の連番 */
  private static int consecutiveCheck = 0;

  /** 交点補正　点の連番 */
  private static int consecutiveConfirm = 0;

  /** 中継器 */
  private AppMediator appMediator;

  /** チェック条件選択ダイアログ */
  private DMNodeCheck0Dialog dmNodeCheck0Dialog;

  /**
   * コンストラクタ
   * @param appMediator  中継器
   */
  public DMNodeCheck0Action(AppMediator appMediator) {
    // 機能名
    super(MENU_NAME + "...");

    // 中継器
    this.appMediator = appMediator;
  }

  /**
   * 機能名の取得
   * @return 機能名
   */
  String getMenuName() {
    return MENU_NAME;
  }

  /**
   * ダイアログの初期化
   */
  void initializeDialog(File file, Reportable reportable) {
    //====================
    // チェック条件選択ダイアログ
    //====================
    // DMデータリスト
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // An empty or missing layer list returns silently here, leaving the dialog unbuilt or
    // unchanged; actionPerformed instead tells the user.
    if (dmMediatorList == null || dmMediatorList.size() <= 0) {
      return;
    }

    // 要素コード出現数
    int[] polylineCountArray = new int[10000];
    // Both arrays are indexed directly by class code, so codes must lie in 0..9999; fresh zeroed
    // arrays are allocated because countClassCode feeds every layer into the same pair.
    int[] polygonCountArray = new int[10000];
    // The dialog is created, packed and centred only the first time and then kept in the field;
    // later calls only refresh its code counts and extend-edit flag and reload its settings for
    // the given file through updateIni.
    countClassCode(polylineCountArray, polygonCountArray, appMediator);

    // 拡張編集ON
    boolean extendDm = appMediator.isExtendDm();

    // 初めての起動の場合
    if (dmNodeCheck0Dialog == null) {
      // フレーム
      LandFrame landFrame = appMediator.getLandFrame();

      // インスタンス生成
      dmNodeCheck0Dialog = new DMNodeCheck0Dialog(MENU_NAME,
          polylineCountArray, polygonCountArray, extendDm,
          file, landFrame, appMediator);

      // 初期化
      dmNodeCheck0Dialog.initialize(polylineCountArray, polygonCountArray, extendDm);

      // 最適サイズ
      dmNodeCheck0Dialog.pack();

      // 画面中央
      dmNodeCheck0Dialog.setLocationToCenter(landFrame);
    }
    // ２回目以降の場合
    else {
      // 初期化
      dmNodeCheck0Dialog.initialize(polylineCountArray, polygonCountArray, extendDm);

      // 設定の更新
      dmNodeCheck0Dialog.updateIni(true, file);
    }
  }

  /**
   * ボタンを押した時
   *
   * @param e アクションイベント
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    //====================
    // DMデータリスト
    //====================
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // Unlike initializeDialog, the empty case here shows a notice dialog to the user before
    // returning.
    if (dmMediatorList == null || dmMediatorList.size() <= 0) {
      // お知らせダイアログ
      OkHelpDialog.showDialog(MENU_NAME,
          "DMデータがありません", "DMNodeCheck0Dialog", appMediator.getLandFrame());

      return;
    }

    //====================
    //レポートパネルを表示
    //====================
    appMediator.popReportPanel();

    //====================
    // チェック条件選択ダイアログ
    //====================
    // 要素コード出現数
    int[] polylineCountArray = new int[10000];
    int[] polygonCountArray = new int[10000];
    // Counts are recomputed on every press so the dialog offers only codes present in the current
    // layers. The first press builds the dialog with a null file; later presses reuse it without
    // updateIni. isOK is read right after setVisible, so this flow depends on the dialog blocking
    // until it is closed.
    countClassCode(polylineCountArray, polygonCountArray, appMediator);

    // フレーム
    LandFrame landFrame = appMediator.getLandFrame();

    // 拡張編集ON
    boolean extendDm = appMediator.isExtendDm();

    // 初めての起動の場合
    if (dmNodeCheck0Dialog == null) {
      // インスタンス生成
      dmNodeCheck0Dialog = new DMNodeCheck0Dialog(MENU_NAME,
          polylineCountArray, polygonCountArray, extendDm,
          null, landFrame, appMediator);

      // 初期化
      dmNodeCheck0Dialog.initialize(polylineCountArray, polygonCountArray, extendDm);

      // 最適サイズ
      dmNodeCheck0Dialog.pack();

      // 画面中央
      dmNodeCheck0Dialog.setLocationToCenter(landFrame);
    }
    // ２回目以降の場合
    else {
      // 初期化
      dmNodeCheck0Dialog.initialize(polylineCountArray, polygonCountArray, extendDm);
    }

    // チェック条件選択ダイアログ
    dmNodeCheck0Dialog.setVisible(true);

    // キャンセルの場合
    if (!dmNodeCheck0Dialog.isOK()) {
      // ここで終了
      return;
    }

    //==============================
    // ステータスバーの文字列をクリア
    //==============================
    // ステータスバーの文字をクリア
    appMediator.messageToStatusbar(null);

    //=============
    // チェック実行
    //=============
    // 処理を実行
    spawn();
  }

  /**
   * 処理をスレッドで実行（進行状況を表示するため）
   */
  private void spawn() {
    // actionPerformed returns as soon as this thread starts, so nothing after spawn() may assume
    // the check has finished.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        process0();
      }
    };
    new Thread(runnable).start();
  }

  /**
   * 処理
   */
  void process0() {
    //============
    // カーソル変更
    //============
    // フレーム
    LandFrame frame = appMediator.getLandFrame();

    // 現在のカーソルを保存
    Cursor cursor = frame.getCursor();

    // ウェイトカーソルを表示
    Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    // The previous cursor is captured before switching, so the finally block can restore it
    // whatever way process1 ends.
    frame.setCursor(waitCursor);

    // Only OutOfMemoryError is caught and reported as a warning, a separator and a warning dialog.
    // Polylines edited before the error keep their changes, because the undo record is registered
    // only at the end of process1.
    try {
      //====================
      // ノードチェック
      //====================
      process1();
    } catch (OutOfMemoryError oof) {
      // ガーベージコレクション
      System.gc();

      // レポート
      LandReport report = appMediator.getLandReport();
      report.report(Reportable.WARNING, "メモリ不足のためノードチェックが実行できませんでした");
      report.report(Reportable.SEPARATOR, null);

      // お知らせダイアログ
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      // カーソルを元に戻す
      frame.setCursor(cursor);
    }
  }

  /**
   * 処理
   */
  private void process1() {
    // レポートの取得
    LandReport report = appMediator.getLandReport();

    //============
    // 開始報告
    //============
    report.report(Reportable.REPORT, "ノードチェック開始...");

    // ステータスバーの文字列を設定
    appMediator.messageToStatusbar("ノードチェック開始...");

    //==========
    // チェック
    //==========
    // 原点オフセット量
    Vector3d originOffset = appMediator.getOffsetVector();

    // 状態変更情報
    GeoStateInfo geoStateInfo = new GeoStateInfo(originOffset);

    // 状態変更情報
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

    // チェック結果情報の確保
    CheckInfo infoChecked0 = new CheckInfo(1000);

    // 自動修正情報の確保
    CheckInfo infoConfirm = new CheckInfo(1000);

    //========================================================
    // ノードチェック条件選択ダイアログに入力された条件でチェック
    //========================================================
    process2(infoChecked0, infoConfirm, geoStateEdit);

    //============================
    // 除外位置　ワークテーブルに追加
    //============================
    CheckInfo infoChecked1 = new CheckInfo(1000);

    // CSVリストを読み込み、除外位置をワークテーブルに追加
    CheckedReadAction.appendStatusOK(infoChecked0, dmNodeCheck0Dialog.getOkListCsv(),
        infoChecked1, appMediator);

    //========
    // 終了報告
    //========
    // チェックポイント情報をレポート
    if (dmNodeCheck0Dialog.isReport()) {
      // 自動修正情報を出力
      infoConfirm.report(report);

      // 疑いレベルの交点情報
      infoChecked0.report(report);
    }

    // 終了
    report.report(Reportable.REPORT, "ノードチェック終了");
    // The two CheckInfo lists are written to the report only when the dialog's report option is
    // set, auto-fixes first; the end message and separator are written in every case.
    report.report(Reportable.SEPARATOR, null);

    // ステータスバーの文字列を設定
    appMediator.messageToStatusbar("ノードチェック終了");

    //==========
    // 情報更新
    //==========
    // 自動修正情報をギャラリーに追加
    appMediator.setCheckInfoConfirm(infoConfirm);

    // 除外位置　ギャラリーに追加
    appMediator.setCheckInfoChecked2(infoChecked1);

    // 疑いレベルの交点情報をギャラリーに追加
    appMediator.setCheckInfoChecked1(infoChecked0, MENU_NAME);

    //===============
    // 自動修正パネル
    //===============
    if (infoConfirm.size() > 0) {
      // 自動修正パネルを表示
      appMediator.popCoordListPanelConfirm();

      // 再描画
      appMediator.updateDraw();

      // ステータスバーを更新
      appMediator.getSelectManager().updateInfo();
    }
    // 交点パネル
    else if (infoChecked0.size() > 0) {
      // Only one panel is shown. The auto-fix list wins, with a redraw and status refresh because
      // geometry changed; the crossing list appears only when nothing was fixed but findings
      // exist. Afterwards a non-empty geoStateEdit is closed with end() and registered, so all
      // fixes of this run undo as one step.
      appMediator.popCoordListPanelChecked1();
    }

    //=======================
    // アンドゥ可能編集情報
    //=======================
    if (geoStateEdit != null && !geoStateEdit.isEmpty()) {
      // アンチェーン
      geoStateEdit.end();
      // DM地図等に追加
      appMediator.addUndoableEdit(geoStateEdit, false);
    }

    //=========
    // 進行状況
    //=========
    // 最終行を選択して表示させる
    appMediator.showReportLastRow();
  }

  /**
   * 処理２
   */
  private void process2(CheckInfo infoChecked0, CheckInfo infoConfirm,
      GeoStateEdit geoStateEdit) {
    // レポート
    LandReport report = appMediator.getLandReport();

    //==============================
    // チェック対象
    //==============================
    // 要素コード出現数
    int[] polylineCountArray = new int[10000];
    // The counts are recomputed here rather than read from the dialog, so "target all" selects
    // exactly the codes that currently have at least one line or polygon element.
    int[] polygonCountArray = new int[10000];
    countClassCode(polylineCountArray, polygonCountArray, appMediator);

    // 選択要素コードの配列
    boolean[] selectedCodeArray = new boolean[10000]; // false

    // 対象種別すべて指定の場合
    if (dmNodeCheck0Dialog.isTargetAll()) {
      // Example: a code with 3 polylines and 0 polygons becomes true; a code with none of either
      // stays false, and its elements are never selected.
      for (int c = 0; c < 10000; c++) {
        // 線要素あり、または面要素あり
        if (polylineCountArray[c] > 0 || polygonCountArray[c] > 0) {
          selectedCodeArray[c] = true;
        }
      }
    }
    // 個別指定
    else {
      // getSelectedCode fills the caller's array in place with the user's individual choices.
      dmNodeCheck0Dialog.getSelectedCode(selectedCodeArray);
    }

    //==============================
    // チェック条件
    //==============================
    // 近傍チェック
    boolean cnf = dmNodeCheck0Dialog.isNearNode();

    // 点移動
    boolean cnfMove = dmNodeCheck0Dialog.isMoveNode();

    // 線分上チェック
    boolean cseg = dmNodeCheck0Dialog.isInSegment();

    // 線分上　点挿入
    boolean cegInputPoint = dmNodeCheck0Dialog.isInsertNode();

    // 線分交点チェック
    boolean cross = dmNodeCheck0Dialog.isSegmentIntersection();

    // 線分交点　点挿入
    boolean crossInput = dmNodeCheck0Dialog.isInsertCross();

    //=======
    // チェック
    //=======
    // チェック対象の線要素を取得
    DMPolyline[] targetPolyline = getSelectedPolyline(selectedCodeArray,
        dmNodeCheck0Dialog.isIgnore2D(),
        // 標高未定公共杭は無効
        dmNodeCheck0Dialog.isIgnoreUndef(),
        // 図形種別コード99は無効
        dmNodeCheck0Dialog.isIgnoreFigure99(),
        // 隠し等高線は無効
        dmNodeCheck0Dialog.isIgnoreHiddenContour(),
        appMediator);

    // 対象線要素あり
    if (targetPolyline != null) {
      // The same array is passed as base and target, so every selected polyline is checked against
      // all selected polylines. Adding 1e-05 to the Z tolerance lets a height difference that
      // equals the entered value but carries floating-point error, such as 0.0100000001 against
      // 0.01, still count as within tolerance.
      process3(targetPolyline, targetPolyline, cnf, cnfMove, cseg, cegInputPoint,
          cross, crossInput, dmNodeCheck0Dialog.getNearDistance(),
          dmNodeCheck0Dialog.getToleranceZ() + 1e-05,
          infoChecked0, infoConfirm, geoStateEdit, appMediator);
    }
    // 線要素なし
    else {
      // getSelectedPolyline returns null both when there is no layer list and when the filters
      // leave nothing, so this warning covers both cases.
      report.report(Reportable.WARNING, "該当する面・線要素がありません");
      report.report(Reportable.SEPARATOR, null);
    }
  }

  /**
   * チェック
   * 　すべてのレイヤ間のチェック
   * @param basePolyline   基準データの線要素
   * @param targetPolyline 対象データの線要素
   */
  static void process3(DMPolyline[] basePolyline, DMPolyline[] targetPolyline,
      boolean cnf, boolean cnfMove,
      boolean cseg, boolean cegInputPoint,
      boolean cross, boolean crossInput,
      double nokorimizu,
      double toleranceZ,
      CheckInfo infoChecked0, CheckInfo infoConfirm,
      GeoStateEdit geoStateEdit,
      AppMediator appMediator) {
    // レポート
    LandReport report = appMediator.getLandReport();

    // 交点　点の連番
    consecutiveCheck = 0;

    // 交点転換　点の連番
    consecutiveConfirm = 0;

    //============================
    // レイヤ単位の領域　ベクタを取得
    //============================
    // レイヤ単位の領域
    ArrayList rectList = new ArrayList(10);

    // 全レイヤを含む領域
    Rect3d totalRect = new Rect3d();

    // 頂点点数の和
    int vertexCountTotal = 0;

    // DMデータリスト
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // Returning here writes no report line, unlike the zero-vertex case below.
    if (dmMediatorList == null) {
      return;
    }

    // ループ
    int dmMediatorCount = dmMediatorList.size();
    // All layer bounding boxes are united and their vertex counts summed from each layer's DM
    // data, not only from the selected polylines. Each check then sizes its tile index from this
    // area and count.
    for (int d = 0; d < dmMediatorCount; ++d) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(d);

      // DMデータ
      DMData dmData = dmMediator.getDmData();

      // レイヤ単位の領域
      Rect3d rect = dmData.getBoundingBox();

      // 配列に追加
      rectList.add(rect);

      // 領域の和
      totalRect.union(rect);

      // 頂点点数
      vertexCountTotal += dmData.getVertexCount(false);
    }

    // 頂点点数
    if (vertexCountTotal < 1) {
      // レポート
      report.report(Reportable.WARNING, "要素の点数が" + vertexCountTotal + "なので、" +
          "チェックすることができません");
      // A total below 1 stops every check, and the warning embeds the count found.
      report.report(Reportable.SEPARATOR, null);
      return;
    }

    // 2次元領域に変換
    Rect2d totalRect2d = new Rect2d(totalRect.minX, totalRect.minY,
        totalRect.maxX, totalRect.maxY);

    //=============
    // 近傍にある点
    //=============
    if (cnf) {
      // 点移動
      if (cnfMove) {
        // Passing a non-null geoStateEdit is what puts processNearPoint0 into move mode, and its
        // moves are recorded as auto-fixes. Passing null keeps it report-only, with findings going
        // to infoChecked0. When nothing is found processNearPoint0 returns null, and that null is
        // what merge receives.
        infoConfirm.merge(processNearPoint0(basePolyline, targetPolyline,
            nokorimizu, toleranceZ, totalRect2d, vertexCountTotal,
            geoStateEdit, report));
      }
      // 修正しない
      else {
        infoChecked0.merge(processNearPoint0(basePolyline, targetPolyline,
            nokorimizu, toleranceZ, totalRect2d, vertexCountTotal,
            null, report));
      }
    }

    //==========
    // 線分上チェック
    //==========
    if (cseg) {
      // チェックポイントと線要素との近接閾値（２乗）
      double tolerance = Geom2d.getMapTolerance101();
      // The threshold is a squared distance of 2·t²; e.g. t = 0.1 gives 0.02, the square of t·√2 ≈
      // 0.141, the diagonal of a t-by-t square.
      double toleranceSquared = 2.0 * (tolerance * tolerance);

      // 線分上　点挿入
      if (cegInputPoint) {
        // As with near points, a non-null geoStateEdit makes processInSegment0 insert vertices,
        // and null keeps it report-only.
        infoConfirm.merge(processInSegment0(basePolyline, targetPolyline,
            toleranceSquared, toleranceZ, totalRect2d, vertexCountTotal,
            geoStateEdit, report));
      }
      // 修正しない
      else {
        infoChecked0.merge(processInSegment0(basePolyline, targetPolyline,
            toleranceSquared, toleranceZ, totalRect2d, vertexCountTotal,
            null, report));
      }
    }

    //==========
    // 線分交点チェック
    //==========
    if (cross) {
      // 線分交点　点挿入
      if (crossInput) {
        // Unlike the other two checks, the crossing search writes into both CheckInfo lists itself
        // instead of returning one. The near distance is squared because
        // processSegmentIntersection2 compares it with squared distances to segment endpoints.
        processSegmentIntersection0(basePolyline, targetPolyline,
            nokorimizu * nokorimizu, toleranceZ, totalRect2d, vertexCountTotal,
            infoChecked0, infoConfirm, geoStateEdit, report);
      }
      // 修正しない
      else {
        processSegmentIntersection0(basePolyline, targetPolyline,
            nokorimizu * nokorimizu, toleranceZ, totalRect2d, vertexCountTotal,
            infoChecked0, infoConfirm, null, report);
      }
    }
  }

  //==============
  // 線分上チェック
  //==============
  /**
   * 線分上チェック
   * @param basePolyline     基準データの線要素
   * @param targetPolyline   対象データの線要素
   * @param tolerance        許容値
   * @param toleranceZ       許容値
   * @param totalRect2d      領域
   * @param vertexCountTotal 点数
   * @param geoStateEdit     アンドゥ情報
   * @param report           進行状況
   * @return 交点情報
   */
  public static CheckInfo processInSegment0(
      DMPolyline[] basePolyline, DMPolyline[] targetPolyline,
      double tolerance, double toleranceZ,
      Rect2d totalRect2d, int vertexCountTotal,
      GeoStateEdit geoStateEdit, LandReport report) {
    // タイル
    CheckSegmentTile tile = new CheckSegmentTile(totalRect2d, vertexCountTotal,
        POINT_PER_TILE);

    // タイルに線分を設定
    for (int i = 0; i < targetPolyline.length; ++i) {
      // 線要素
      DMPolyline polyline = targetPolyline[i];

      // DMデータから削除された
      if (polyline.isDeleted()) {
        // Deleted polylines are kept out of the tile, so their segments can never be matched by
        // the base-vertex queries below.
        continue;
      }

      int count = polyline.getCount();
      double[] xArray = polyline.getX();
      double[] yArray = polyline.getY();
      double[] zArray = polyline.getZ();

      // タイルに線分を設定
      tile.addPolyline(count, xArray, yArray, zArray, polyline);
    }

    // チェック結果情報
    CheckInfo infoChecked = new CheckInfo(100);

    // 線要素に属す点が線分上にある場合
    for (int k = 0; k < basePolyline.length; ++k) {
      // 線要素
      DMPolyline polyline = basePolyline[k];

      // DMデータから削除された
      if (polyline.isDeleted()) {
        // Deleted base polylines contribute no query vertices.
        continue;
      }

      // 線分上チェック
      processInSegment1(polyline, tolerance, toleranceZ, tile, geoStateEdit, infoChecked);
    }

    // なし
    if (infoChecked.size() == 0) {
      // 報告
      report.report(Reportable.GOODNEWS, "線分上にある点は見つかりませんでした");
      // An empty result is reported as good news and returned as null, not as an empty CheckInfo.
      return null;
    }

    return infoChecked;
  }

  /**
   * 線分上チェック１
   * @param polyline     対象要素
   * @param tolerance    許容値
   * @param toleranceZ   許容値
   * @param tile         線分タイル
   * @param geoStateEdit アンドゥ情報
   * @param infoChecked  チェック結果情報
   */
  private static void processInSegment1(DMPolyline polyline,
      double tolerance, double toleranceZ,
      CheckSegmentTile tile,
      GeoStateEdit geoStateEdit, CheckInfo infoChecked) {
    //============
    // 前準備
    //============
    // 配置から除外
    int count = polyline.getCount();
    // With 0 or 1 vertex the method returns without querying, so such elements never produce
    // on-segment findings.
    if (count <= 1) {
      return;
    }

    // 座標配列
    double[] xArray = polyline.getX();
    double[] yArray = polyline.getY();
    double[] zArray = polyline.getZ();

    //============
    // 線要素上チェック
    //============
    // 一時リスト
    ArrayList tempList = new ArrayList(10);

    // 該当する線分リスト
    ArrayList list = tempList;

    // 各点
    for (int i = 0; i < count; ++i) {
      // 該当する線分リスト
      int listCount = tile.getInSegment(xArray[i], yArray[i], zArray[i],
          tolerance, toleranceZ, list);

      // 線分上にある点あり
      if (listCount > 0) {
        // 点挿入
        if (geoStateEdit != null) {
          // A vertex may lie on several segments. In insert mode its coordinates are inserted into
          // each hit segment's owning polyline, and each entry is recorded under that owner. In
          // report-only mode, one entry per vertex is recorded under the base polyline, however
          // many segments were hit.
          for (int n = 0; n < listCount; ++n) {
            Segment3p segment3p = (Segment3p) list.get(n);

            // 点挿入
            if (insertNodePoint0(xArray[i], yArray[i], zArray[i], segment3p, geoStateEdit)) {
              // insertNodePoint0 returns false for a missing or non-polyline source, for an owner
              // that already has an identical vertex, or when no insertion place is found. Only
              // true results are listed, so an already-inserted point is not listed again.
              setCheckedInfo(false, true,
                  xArray[i], yArray[i], zArray[i],
                  (DMPolyline) segment3p.getSource(), 0, null,
                  infoChecked);
            }
          }
        }
        // 点挿入しない
        else {
          // チェックリスト情報に追加
          setCheckedInfo(false, false,
              xArray[i], yArray[i], zArray[i],
              polyline, 0, null,
              infoChecked);
        }
      }
    }
  }

  //==============
  // 近点
  //==============
  /**
   * 近点
   * ※　点移動機能
   * @param basePolyline     基準データの線要素
   * @param targetPolyline   対象データの線要素
   * @param tolerance        許容値
   * @param toleranceZ       許容値
   * @param totalRect2d      領域
   * @param vertexCountTotal 点数
   * @param geoStateEdit     アンドゥ情報
   * @param report           進行状況
   * @return 交点情報
   */
  private static CheckInfo processNearPoint0(DMPolyline[] basePolyline, DMPolyline[] targetPolyline,
      double tolerance, double toleranceZ,
      Rect2d totalRect2d, int vertexCountTotal,
      GeoStateEdit geoStateEdit, LandReport report) {
    // 点チェッカ
    PointChecker pointChecker = new PointChecker(totalRect2d, vertexCountTotal,
        POINT_PER_TILE);

    // Every vertex of each target polyline is indexed with its polyline as source, so a match can
    // be traced back to the owning element.
    for (int i = 0; i < targetPolyline.length; ++i) {
      DMPolyline polyline = targetPolyline[i];
      int count = polyline.getCount();
      double[] xArray = polyline.getX();
      double[] yArray = polyline.getY();
      double[] zArray = polyline.getZ();
      for (int j = 0; j < count; ++j) {
        pointChecker.addPoint(xArray[j], yArray[j], zArray[j], polyline, true);
      }
    }

    // 一次リスト
    ArrayList tempList = new ArrayList(100);

    // チェック結果情報
    CheckInfo infoChecked = new CheckInfo(100);

    // 線要素上の点が別の線要素の点と近接する場合
    for (int k = 0; k < basePolyline.length; ++k) {
      DMPolyline polyline = basePolyline[k];
      int count = polyline.getCount();
      double[] xArray = polyline.getX();
      double[] yArray = polyline.getY();
      double[] zArray = polyline.getZ();
      for (int j = 0; j < count; ++j) {
        // tempList is reused for every query and read only up to listCount. In move mode every
        // listed neighbour is moved onto this base vertex. In report-only mode a single entry
        // records the count and the first listed neighbour, e.g. three hits give one "near 3
        // points" entry with the distance to tempList's first element.
        int listCount = pointChecker.listNearPoint3D(xArray[j], yArray[j], zArray[j],
            tolerance, toleranceZ, tempList);

        //=======
        // 近接点あり
        //=======
        if (listCount > 0) {
          // 点移動
          if (geoStateEdit != null) {
            // 近接点
            for (int n = 0; n < listCount; ++n) {
              // 近接点
              Point3s point3s = (Point3s) tempList.get(n);

              // 点移動
              moveNodePoint(xArray[j], yArray[j], zArray[j], point3s, geoStateEdit,
                  infoChecked);
            }
          }
          // 点移動しない
          else {
            // 先頭の近接点
            Point3s point3s = (Point3s) tempList.get(0);

            // チェックリスト情報に追加
            setCheckedInfo(true, false,
                xArray[j], yArray[j], zArray[j],
                polyline, listCount, point3s,
                infoChecked);
          }
        }
      }
    }

    // なし
    if (infoChecked.size() == 0) {
      // 報告
      report.report(Reportable.GOODNEWS, "近傍にある点は見つかりませんでした");
      return null;
    }

    return infoChecked;
  }

  /**
   * 近点処理　点移動機能
   * @param x2Moved      移動先X座標
   * @param y2Moved      移動先Y座標
   * @param zMoved       移動先の高さ
   * @param point3s      近接点
   * @param geoStateEdit アンドゥ情報
   * @param infoChecked  チェック結果情報
   */
  private static boolean moveNodePoint(double x2Moved, double y2Moved, double zMoved,
      Point3s point3s,
      GeoStateEdit geoStateEdit,
      CheckInfo infoChecked) {
    // ソースが現在も同じ位置を指しているか
    Object sourceObj = point3s.getSource();

    // ソースなし
    if (sourceObj == null) {
      // A missing or non-polyline source is logged and returns false without changing anything;
      // the same holds for the type check below.
      ErrorLog.println("DMNodeCheck0Action::moveNodePoint null object");
      return false;
    }

    // 線要素
    if (!(sourceObj instanceof DMPolyline)) {
      ErrorLog.println("DMNodeCheck0Action::moveNodePoint not DMPolyline");
      return false;
    }

    // データインスタンス
    DMPolyline polyline = (DMPolyline) sourceObj;

    // 移動させる点の高さ
    if (polyline.isContour()) {
      // For a contour the destination height is replaced with its first vertex's Z, so the moved
      // vertex keeps the contour's height rather than taking the base vertex's.
      zMoved = polyline.getFirstZ();
    }

    // すでに同一点が完成しているか
    int index = polyline.hasSamePoint(x2Moved, y2Moved, zMoved);

    // すでに同一点が完成している
    if (index != -1) {
      // If the neighbour's polyline already has a vertex at the destination, moving another vertex
      // there would only duplicate it, so nothing is done.
      return false;
    }

    // 点移動指示された点がすでに移動済みではないか
    index = polyline.hasSamePoint(point3s.x, point3s.y, point3s.z);

    // すでに１点が移動済み
    if (index == -1) {
      // The neighbour's original position is searched again because an earlier move in the same
      // run may have shifted it; -1 means no vertex remains there.
      Chk.wrt("DMNodeCheck0Action::moveNodePoint already moved");
      return false;
    }

    // 閉じた要素か（2D）
    boolean closed = polyline.isClosed2D();

    //=======
    // 頂点移動
    //=======
    // 実体修正前に保存
    polyline.storeState(geoStateEdit.getPreState());

    // 頂点移動
    polyline.setXYZ(index, x2Moved, y2Moved, zMoved);

    // 始点を移動させようとしているか
    // →終点も移動させる
    if (index == 0 && closed) {
      // 終点インデックス
      int index2 = polyline.getCount() - 1;

      // 終点を移動させる
      polyline.setXYZ(index2, x2Moved, y2Moved, zMoved);
      // For an element closed in 2D, the first and last vertices coincide, so moving index 0 also
      // moves the last vertex to keep them identical. Afterwards removeSamePoint merges vertices
      // that the move made coincide.
      Chk.wrt("DMNodeCheck0Action::moveNodePoint update last point indexLast = " + index2);
    }

    // 同一点削除
    polyline.removeSamePoint();

    //===============
    // 自動修正情報に追加
    //===============
    setCheckedInfo(true, true,
        point3s.x, point3s.y, point3s.z,
        polyline,
        0, null,
        infoChecked);

    // true is returned only after the vertex moved and an entry was recorded. The entry stores the
    // neighbour's original coordinates, where the vertex was, not the destination.
    return true;
  }

  //================
  // 対象要素コード
  //================
  /**
   * チェック対象の線要素を取得
   * @param selectedCodeArray 選択要素コードの配列
   * @param ignore2D         true=2D要素は無視
   * @param ignoreUndef      true=標高未定の公共杭は無視
   * @param ignoreFigure99   true==図形種別コード99は無視
   * @param ignoreHiddenContour true=隠し等高線は無視
   * @param appMediator      中継器
   * @return 対象の線要素の配列
   */
  static DMPolyline[] getSelectedPolyline(boolean[] selectedCodeArray,
      boolean ignore2D, boolean ignoreUndef, boolean ignoreFigure99,
      boolean ignoreHiddenContour, AppMediator appMediator) {
    // 対象の線要素のベクタ
    ArrayList list = new ArrayList(10000);

    //=======
    // 選択した要素コードの全線要素ベクタ
    //=======
    // DMデータリスト
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // Null here and an empty result below both return null, so callers cannot tell "no layers"
    // from "nothing matched".
    if (dmMediatorList == null) {
      //「チェック対象のレイヤが選択されていない」
      return null;
    }

    int dialogCount = dmMediatorList.size();
    for (int i = 0; i < dialogCount; ++i) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
      DMData dmData = dmMediator.getDmData();
      ArrayList polylineList = dmData.getPolylineList();
      int polylineCount = polylineList.size();

      // 配列化
      Object[] polylineArray = polylineList.toArray();
      // The list is copied to an array first, and the loop walks that snapshot of each layer's
      // polylines.
      for (int j = 0; j < polylineCount; ++j) {
        DMPolyline polyline = (DMPolyline) polylineArray[j];

        // DMデータから削除された
        if (polyline.isDeleted()) {
          continue;
        }

        // 該当する要素 かつ（2D要素の無視以外　または　3Dである）
        if ((selectedCodeArray[polyline.getClassCode()]) &&
            (!ignore2D || polyline.is3D()) &&
            // 標高未定公共杭以外
            (!ignoreUndef || !polyline.is3D() || !polyline.isUndefElevation()) &&
            // 図形種別コード99以外
            (!ignoreFigure99 || polyline.getFigureKind() != 99) &&
            // 隠し等高線以外
            (!ignoreHiddenContour || !polyline.isContour() || polyline.getHiddenKind() == 0)
            ) {
          // The element passes only if its code is selected and: with ignore2D it is 3D; with
          // ignoreUndef a 3D element of undefined elevation is dropped (2D ones are not tested);
          // with ignoreFigure99 figure kind 99 is dropped; with ignoreHiddenContour only contours
          // with a non-zero hidden kind are dropped. The class code indexes selectedCodeArray
          // directly, so it must be below 10000.
          list.add(polyline);
        }
      }
    }

    // 線要素の総数
    int polylineCount = list.size();
    if (polylineCount == 0) {
      return null;
    }
    // The raw list holds Objects, so each element is cast while being copied into a typed array.
    DMPolyline[] polylineArray = new DMPolyline[polylineCount];
    for (int i = 0; i < polylineCount; ++i) {
      polylineArray[i] = (DMPolyline) list.get(i);
    }

    return polylineArray;
  }

  //=========
  // チェック結果情報
  //=========
  /**
   * チェック結果情報
   * @param flagNear       true=近接チェック、false=線分上チェック
   * @param flagMoved      true=修正された、false=修正されなかった
   * @param temp1          X座標
   * @param y2             Y座標
   * @param z              Z座標
   * @param dmObj          データ実体
   * @param neighborCount  近接点数
   * @param selectedPoint3s 近接点
   * @param infoChecked    チェック結果情報
   */
  static void setCheckedInfo(boolean flagNear, boolean flagMoved,
      double temp1, double y2, double z,
      DMPolyline dmObj,
      int neighborCount, Point3s selectedPoint3s,
      CheckInfo infoChecked) {
    dmObj.getClassCode();

    // 座標値
    Point3d point3d = new Point3d(temp1, y2, z);

    // データコードに対応する名称
    String codeName = DMInfo.getCodeName(dmObj);

    //===============
    // チェックリスト情報に追加
    //===============
    // チェックポイントの連番
    int n = infoChecked.size() + 1;

    // 座標を隠すか
    boolean flagHide = AppOpt.hide(n - 1);

    // 疑い点チェック結果
    String infoString = "(" + n + ") " + dmObj.getFileName() + " : ";
    // Entries are numbered from the current list size plus one, so the third entry reads "(3) file
    // : ...", while AppOpt.hide is asked with the zero-based 2. The near and moved flags choose
    // among four messages: moved to a near point, near points found, point inserted, or point on
    // another segment.
    if (flagNear) {
      if (flagMoved) {
        infoString += "近傍の点に移動";
      }
      else {
        infoString += "近傍に " + neighborCount +
            " 個の点";
        if (selectedPoint3s != null) {
          double x0Selected = selectedPoint3s.x;
          double y0Selected = selectedPoint3s.y;
          double dx = x0Selected - temp1;
          double dy = y0Selected - y2;
          // The reported distance is horizontal only, from X and Y; the height difference is the
          // neighbour minus this point. Example: this point (10, 20, 5.0) and neighbour (10.03,
          // 20.04, 5.12) give distance 0.05 and dz 0.12.
          double nearDistance = Math.sqrt(dx * dx + dy * dy);
          double dz = selectedPoint3s.z - z;

          // 水平距離 , 標高差
          infoString += " 水平距離 " + Fmt.fmt(nearDistance, 4) + " , 標高差 ";
          // A "+" is prepended only when dz is zero or positive, so the sign is explicit for
          // neighbours at the same height or higher.
          if (dz >= 0.) {
            infoString += "+";
          }
          infoString += Fmt.fmt(dz, 3);
        }
      }
    }
    else {
      if (flagMoved) {
        infoString += " 点を挿入";
      }
      else {
        // When AppOpt.hide says so, addInfo receives null for both the element and the point, and
        // Fmt.getCoord is told to hide the coordinate text.
        infoString += " 他の要素の線分上にある点";
      }
    }

    // チェック結果情報
    infoChecked.addInfo(infoString + " " + codeName
        + " " + Fmt.getCoord(point3d, flagHide),
        flagHide ? null : dmObj,
        flagHide ? null : point3d);
  }

  //==============
  // 線分交点
  //==============
  /**
   * 線分交点
   * @param basePolyline     基準データの線要素
   * @param targetPolyline   対象データの線要素
   * @param tolerance        許容値
   * @param toleranceZ       許容値
   * @param infoConfirm      自動修正情報
   * @param report           進行状況
   * @param geoStateEdit     アンドゥ情報
   * @param totalRect2d      領域
   * @param vertexCountTotal 点数
   * @param infoChecked      チェック結果情報
   */
  private static void processSegmentIntersection0(
      DMPolyline[] basePolyline, DMPolyline[] targetPolyline,
      double tolerance, double toleranceZ,
      Rect2d totalRect2d, int vertexCountTotal,
      CheckInfo infoChecked, CheckInfo infoConfirm,
      GeoStateEdit geoStateEdit, LandReport report) {
    // 点の連番(-1)
    consecutiveCheck = 0;

    // 点の連番(-2)
    consecutiveConfirm = 0;

    // 標高差チェッカ
    PointChecker pointChecker = new PointChecker(totalRect2d, vertexCountTotal,
        POINT_PER_TILE);

    // 線分インデックス
    HoriChecker horiChecker = new HoriChecker(totalRect2d, vertexCountTotal, true);

    // 線分インデックスに線分を設定
    for (int k = 0; k < targetPolyline.length; ++k) {
      DMPolyline polyline = targetPolyline[k];

      // DMデータから削除された
      if (polyline.isDeleted()) {
        continue;
      }

      int count = polyline.getCount();
      double[] xArray = polyline.getX();
      double[] yArray = polyline.getY();
      double[] zArray = polyline.getZ();
      // Only target segments go into the HoriChecker. The PointChecker starts empty and is filled
      // with crossings as they are accepted, serving as the record of crossings already handled.
      horiChecker.addPolyline(count, xArray, yArray, zArray, polyline);
    }

    //============
    // 交点リスト
    //============
    ArrayList tempList = new ArrayList(100);

    //======================
    // 各線要素の線分交点
    //======================
    for (int valid = 0; valid < basePolyline.length; ++valid) {
      // 線要素
      DMPolyline polyline = basePolyline[valid];

      // DMデータから削除された
      if (polyline.isDeleted()) {
        continue;
      }

      // All base polylines share one tempList and one PointChecker, so a crossing accepted for one
      // pair is already recorded when later base polylines are processed.
      processSegmentIntersection1(polyline, tolerance, toleranceZ,
          horiChecker, pointChecker, infoChecked, infoConfirm, geoStateEdit,
          tempList);
    }

    // なし
    if (consecutiveCheck == 0 && consecutiveConfirm == 0) {
      // 報告
      report.report(Reportable.GOODNEWS, "線分と線分の標高値が一致する交点は見つかりませんでした");
      // "None found" is judged from the static counters, not from the CheckInfo sizes, because
      // both lists may already hold entries from the near-point and on-segment checks.
      return;
    }
  }

  /**
   * 線分交点２
   * @param polyline     線要素
   * @param toleranceSquared 許容値
   * @param toleranceZ   許容値
   * @param horiChecker   線分インデックス
   * @param pointChecker 標高差テーブル
   * @param infoChecked  チェック結果情報
   * @param infoConfirm  自動修正指定情報
   * @param geoStateEdit アンドゥ情報
   * @param tempList     交点リスト
   */
  private static void processSegmentIntersection1(DMPolyline polyline,
      double toleranceSquared, double toleranceZ,
      HoriChecker horiChecker,
      PointChecker pointChecker,
      CheckInfo infoChecked,
      CheckInfo infoConfirm,
      GeoStateEdit geoStateEdit,
      ArrayList tempList) {
    //============
    // 前準備
    //============
    int count = polyline.getCount();
    // Fewer than two vertices means no segment to test.
    if (count < 2) {
      return;
    }

    // 座標配列
    double[] xArray = polyline.getX();
    double[] yArray = polyline.getY();
    double[] zArray = polyline.getZ();

    //=======
    // 線分インデックス利用
    //=======
    int index = 0;
    // index trails i by one, so each pass tests segment (i-1, i); with 4 vertices these are (0,1),
    // (1,2) and (2,3). tempList is reused per call and read only up to listSize.
    for (int i = 1; i < count; ++i) {
      // xi,yi から xi+1,yi+1 との交点集合
      int listSize = horiChecker.listupIntersection(xArray[index], yArray[index],
          xArray[i], yArray[i], polyline, tempList);

      // 交点あり
      if (listSize != 0) {
        // 交点数だけ繰り返す
        for (int m = 0; m < listSize; ++m) {
          // 交点
          Segment3p segment3p = (Segment3p) tempList.get(m);

          // 交差判定
          processSegmentIntersection2(
              xArray[index], yArray[index], zArray[index],
              xArray[i], yArray[i], zArray[i],
              segment3p,
              polyline,
              toleranceSquared, toleranceZ,
              pointChecker,
              infoChecked,
              infoConfirm, geoStateEdit);
        }
      }

      // 次の線分へ
      ++index;
    }
  }

  /**
   * 線分交点３
   * @param xi          第１点
   * @param yi          第１点
   * @param zi          第１点
   * @param xi1         第２点
   * @param yi1         第２点
   * @param zi1         第２点
   * @param segment3p    線分
   * @param dmObj1      データ実体
   * @param toleranceSquared 端点との２乗距離の許容値
   * @param toleranceZ    標高値の許容値
   * @param pointChecker  標高差テーブル
   * @param infoChecked   チェック結果情報
   * @param infoConfirm   自動修正指定情報
   * @param geoStateEdit  アンドゥ情報
   */
  private static void processSegmentIntersection2(
      double xi, double yi, double zi,
      double xi1, double yi1, double zi1,
      Segment3p segment3p,
      DMPolyline dmObj1,
      double toleranceSquared, double toleranceZ,
      PointChecker pointChecker,
      CheckInfo infoChecked,
      CheckInfo infoConfirm,
      GeoStateEdit geoStateEdit) {
    //========
    // 座標値
    //========
    Point3d point3s1 = segment3p.getInit();
    Point3d point3s2 = segment3p.getTerm();
    double xj = point3s1.x;
    double yj = point3s1.y;
    double zj = point3s1.z;
    double xj1 = point3s2.x;
    double yj1 = point3s2.y;
    // Segment i comes from the base polyline dmObj1; segment j is the indexed segment whose owner
    // is segment3p's source.
    double zj1 = point3s2.z;

    //===========================
    // 交点を平面座標で計算
    //===========================
    // 交点が存在しない
    if (!Geom2d.getIntersection(xi, yi, xi1, yi1, xj, yj, xj1, yj1)) {
      Chk.wrt("DMNodeCheck0::processSegmentIntersection2 no cross");
      return;
    }

    // 交点の座標値
    double x = Geom2d.intersectionX;
    // Geom2d hands back the crossing point and both segment parameters through static fields, so
    // they are read immediately after the call that set them; s belongs to segment i and t to
    // segment j.
    double y = Geom2d.intersectionY;
    double s = Geom2d.parameterS;
    double t = Geom2d.parameterT;

    //============
    // 線分データ
    //============
    // 線分の標高値
    double zs = Geom3d.calcElevation(zi, zi1, s);
    // Each segment's height at the crossing comes from its own end heights and parameter. The
    // crossing is kept only when |zs − zt| ≤ toleranceZ; e.g. zs 10.50 and zt 10.52 pass with
    // tolerance 0.05 but not with 0.01.
    double zt = Geom3d.calcElevation(zj, zj1, t);

    // 標高差が許容値内か
    if (Math.abs(zs - zt) > toleranceZ) {
      // 標高値が異なる
      return;
    }

    // 交点が各線分端点の近傍にある場合は除外
    double dx0 = xi - x;
    double dy0 = yi - y;
    double dSq0 = dx0 * dx0 + dy0 * dy0;
    // A crossing nearer than the near distance to any of the four endpoints is skipped. With near
    // distance 0.05 the squared threshold is 0.0025, so a crossing 0.03 from an endpoint (0.0009)
    // is dropped and one 0.06 away (0.0036) is kept.
    if (dSq0 < toleranceSquared) {
      return;
    }

    double dx1 = xi1 - x;
    double dy1 = yi1 - y;
    double dSq1 = dx1 * dx1 + dy1 * dy1;
    if (dSq1 < toleranceSquared) {
      return;
    }

    double dx2 = xj - x;
    double dy2 = yj - y;
    double dSq2 = dx2 * dx2 + dy2 * dy2;
    if (dSq2 < toleranceSquared) {
      return;
    }

    double dx3 = xj1 - x;
    double dy3 = yj1 - y;
    double dSq3 = dx3 * dx3 + dy3 * dy3;
    if (dSq3 < toleranceSquared) {
      return;
    }

    //==========
    // 交点の存在
    //==========
    // 相手の線要素
    DMPolyline dmObj2 = (DMPolyline) segment3p.getSource();

    // ソースなし
    if (dmObj2 == null) {
      ErrorLog.println("DMNodeCheck0::processSegmentIntersection2 null dmPolyline23");
      return;
    }

    // 交点がチェック済みの場合
    if (pointChecker.searchPointSource(x, y, zs, dmObj1) &&
        pointChecker.searchPointSource(x, y, zt, dmObj2)) {
      // A crossing is skipped only when both sides are already recorded: (x, y, zs) for dmObj1 and
      // (x, y, zt) for dmObj2. This stops the same crossing, met again from the other polyline's
      // side, from being listed or inserted twice.
      return;
    }

    // チェック済交点リストに追加
    pointChecker.addPoint(x, y, zs, dmObj1, true);

    // チェック済交点リストに追加
    pointChecker.addPoint(x, y, zt, dmObj2, true);

    //=========================
    // アンドゥ可能
    //=========================
    if (geoStateEdit != null) {
      //=======
      // 交点標高値
      //=======
      // 交点標高値
      double elevation;

      // 平均標高値を丸める
      elevation = Geom3d.roundMapPlace((zs + zt) / 2.);

      // The inserted height defaults to the rounded mean of zs and zt. It is replaced by zi when
      // segment i is level, otherwise by zj when segment j is level. Example: zi = zi1 = 100.0 and
      // zt = 100.02 gives 100.0, not 100.01.
      if (zi == zi1) {
        // 第１の線分の両端が同じ高さなら、その高さ
        elevation = zi;
      }
      else if (zj == zj1) {
        // 第２の線分の両端が同じ高さなら、その高さ
        elevation = zj;
      }

      // Each polyline then gets its own height: a contour takes its first vertex's Z. Two crossing
      // contours can therefore receive different heights at the same XY.
      double elevation2 = elevation;
      if (dmObj1.isContour()) {
        elevation = dmObj1.getFirstZ();
      }
      if (dmObj2.isContour()) {
        elevation2 = dmObj2.getFirstZ();
      }

      // 交点座標値
      double x3d = Geom2d.roundMapPlace(x);
      // XY are rounded once, so both inserted vertices and their list entries share the same
      // rounded coordinates.
      double y3d = Geom2d.roundMapPlace(y);

      // 等高線と等高線の交差の通知
      if (dmObj1.isContour() && dmObj2.isContour()) {
        // チェックリスト情報に追加
        boolean flagHide = AppOpt.hide(consecutiveCheck++);
        // consecutiveCheck is post-incremented, so the first contour crossing is labelled "(1-1)"
        // and "(1-2)" while AppOpt.hide was asked about index 0. These warnings go to infoChecked
        // even though points are still inserted below.
        infoChecked.addInfo("(" + consecutiveCheck + "-1) 等高線と等高線の交差 " +
            Fmt.getCoord(x3d, y3d, elevation, flagHide),
            flagHide ? null : dmObj1,
            flagHide ? null : new Point3d(x3d, y3d, elevation));

        // チェックリスト情報に追加
        infoChecked.addInfo("(" + consecutiveCheck + "-2) 等高線と等高線の交差 " +
            Fmt.getCoord(x3d, y3d, elevation2, flagHide),
            flagHide ? null : dmObj2,
            flagHide ? null : new Point3d(x3d, y3d, elevation2));
      }

      // 点挿入
      boolean flagHide = AppOpt.hide(consecutiveConfirm++);
      // consecutiveConfirm advances for every accepted crossing even when neither insertion
      // succeeds, so numbers in infoConfirm can skip. Each side is inserted into its own polyline
      // between its segment's endpoints, at the height chosen for that polyline.
      if (insertNodePoint1(x3d, y3d, elevation,
          dmObj1, xi, yi, zi, xi1, yi1, zi1, geoStateEdit)) {
        infoConfirm.addInfo("(" + consecutiveConfirm + "-1) 交点を挿入 " +
            DMInfo.getCodeName(dmObj1) + " " + Fmt.getCoord(x3d, y3d, elevation, flagHide),
            flagHide ? null : dmObj1,
            flagHide ? null : new Point3d(x3d, y3d, elevation));
      }
      if (insertNodePoint1(x3d, y3d, elevation2,
          dmObj2, xj, yj, zj, xj1, yj1, zj1, geoStateEdit)) {
        infoConfirm.addInfo("(" + consecutiveConfirm + "-2) 交点を挿入 " +
            DMInfo.getCodeName(dmObj2) + " " + Fmt.getCoord(x3d, y3d, elevation2, flagHide),
            flagHide ? null : dmObj2,
            flagHide ? null : new Point3d(x3d, y3d, elevation2));
      }
    }
    //===================
    // 修正しない
    //===================
    else {
      // 標高差
      double dz = Math.abs(zs - zt);

      //================
      // チェックリスト情報に追加
      //================
      // チェックポイントの連番
      int n = consecutiveCheck++;

      // 座標を隠すか
      boolean flagHide = AppOpt.hide(n);
      // Report-only mode lists the crossing twice, once per polyline with its own interpolated
      // height. Both entries share one number and the absolute height difference formatted with
      // ELEVATION_DIGIT.
      infoChecked.addInfo("(" + consecutiveCheck + "-1) 線分と線分の交点 " + "標高差=" +
          Fmt.fmt(dz, ELEVATION_DIGIT) + " " +
          DMInfo.getCodeName(dmObj1) + " " +
          Fmt.getCoord(x, y, zs, flagHide),
          flagHide ? null : dmObj1,
          flagHide ? null : new Point3d(x, y, zs));

      infoChecked.addInfo("(" + consecutiveCheck + "-2) 線分と線分の交点 " + "標高差=" +
          Fmt.fmt(dz, ELEVATION_DIGIT) + " " +
          DMInfo.getCodeName(dmObj2) + " " +
          Fmt.getCoord(x, y, zt, flagHide),
          flagHide ? null : dmObj2,
          flagHide ? null : new Point3d(x, y, zt));
    }
  }

  //=============
  // 点挿入機能
  //============
  /**
   * 近点マージ　点挿入機能
   * @param x
   * @param y
   * @param z
   * @param segment3p    線分
   * @param geoStateEdit アンドゥ情報
   */
  private static boolean insertNodePoint0(
      double x, double y, double z, Segment3p segment3p, GeoStateEdit geoStateEdit) {
    //================
    // セグメントに含まれる点
    //================
    Object sourceObj = segment3p.getSource();

    // ソースなし
    if (sourceObj == null) {
      // A missing or non-polyline source is logged and yields false without any edit; the type
      // check below behaves the same.
      ErrorLog.println("DMNodeCheck0Action::insertNodePoint null object");
      return false;
    }

    // 線要素
    if (!(sourceObj instanceof DMPolyline)) {
      ErrorLog.println("DMNodeCheck0Action::insertNodePoint not DMPolyline");
      return false;
    }

    // 線要素
    DMPolyline polyline = (DMPolyline) sourceObj;

    //==========
    // 等高線の標高値
    //==========
    if (polyline.isContour()) {
      // As in moveNodePoint, a contour overrides the incoming height with its first vertex's Z.
      z = polyline.getFirstZ();
    }

    //==========
    // 線要素上にある点
    //==========
    Point3d point3sLine0 = segment3p.getInit();
    Point3d point3sLine1 = segment3p.getTerm();

    // Passing the segment's stored endpoints lets insertNodePoint1 find which segment of the
    // polyline to split.
    return insertNodePoint1(x, y, z,
        polyline,
        point3sLine0.x, point3sLine0.y, point3sLine0.z,
        point3sLine1.x, point3sLine1.y, point3sLine1.z,
        geoStateEdit);
  }

  /**
   * 近点マージ　点挿入機能
   * @param x
   * @param y
   * @param z
   * @param polyline     線要素
   * @param x0
   * @param y0
   * @param z0
   * @param x1
   * @param y1
   * @param z1
   * @param geoStateEdit アンドゥ情報
   */
  private static boolean insertNodePoint1(
      double x, double y, double z,
      DMPolyline polyline,
      double x0, double y0, double z0, double x1, double y1, double z1,
      GeoStateEdit geoStateEdit) {
    //============
    // 既に同一点がある
    //============
    int index = polyline.hasSamePoint(x, y, z);
    // An existing identical vertex leaves nothing to insert, and false keeps the caller from
    // listing it.
    if (index != -1) {
      return false;
    }

    // 実体修正前に保存
    polyline.storeState(geoStateEdit.getPreState());

    //===============
    // 始点と終点の間に挿入
    //===============
    // 挿入先の線分の始点インデクス
    index = polyline.getIndexSegment(x0, y0, z0, x1, y1, z1);

    // 挿入開始
    if (index >= 0) {
      // 点をインサート
      polyline.addPoint(index + 1, x, y, z);

      // getIndexSegment gives the segment's start vertex, so the point goes right after it. For
      // the segment from vertex 3 to 4, the point becomes vertex 4 and the old vertex 4 shifts to
      // 5. storeState ran first, so undo holds the shape from before the insertion.
      return true;
    }

    //==========
    // 点をインサート（2D上の最近位置に）
    //==========
    if (!polyline.insertOn2D(x, y, z, true, true, false)) {
      // When the segment is no longer found, for instance because an earlier insertion in this run
      // split it, insertOn2D places the point at the nearest 2D position instead; only its failure
      // returns false.
      Chk.wrt("DMNodeCheck0Action::insertNodePoint1 partner insert 2D");
      return false;
    }

    return true;
  }

  //============
  // 要素コード別要素数
  //============
  /**
   * 要素コード別　要素の数を数える
   * @param polylineArray  線要素のカウント数
   * @param polygonArray   面要素のカウント数
   * @param appMediator    中継器
   */
  static void countClassCode(int[] polylineArray, int[] polygonArray,
      AppMediator appMediator) {
    // DMデータリスト
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();

    // レイヤなし
    if (dmMediatorList == null) {
      return;
    }

    // レイヤ別
    int dialogCount = dmMediatorList.size();
    for (int i = 0; i < dialogCount; ++i) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
      // Every layer is counted into the same two arrays, so the totals cover all layers returned
      // by getDmMediatorListForCheck.
      DMData dmData = dmMediator.getDmData();

      // データコード別の要素数を数える
      dmData.getClassCodeCountPolyline(polylineArray, polygonArray, true, true);
    }
  }

}
