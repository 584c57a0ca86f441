/*
 * Builds road centerlines from all loaded shape data and adds them as NIF data. actionPerformed
 * checks that shape data exists and starts a worker thread running processMain under a wait
 * cursor. processMain sums bounding boxes and vertex counts, loads the polylines into a side
 * network, then builds a TIN seeded at the layer's reference point. The TIN's links are turned
 * into a straightened centerline network, which is exported to NIFData, cleaned and added as NIF
 * data. Each structure is built from the one before, so the order of steps matters. If a 3D trunk
 * scene exists, the TIN is also added as a viewable layer, and check information goes to the
 * mediator at the end.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.nif.NIFData;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteSideNet;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ＳＨＰ道路中心線発生処理クラス
 */
public class SHPRoadCenterAction extends AbstractAction {

  /** メニューに表示する機能名 */
  static final String MENU_NAME = "道路中心線発生";

  // 道路網作成定数

  /** TIN四角形タイル毎の所属三角形数 */
  private final static int POLYGON_PER_TILE = 50;
  /** ルート線タイル毎の所属線分数 */
  private final static int SEGMENT_PER_TILE = 10;
  /** 分類コードの個数 */
  private final static int CLASS_CODE_COUNT = 10000;
  /** LOOPポリゴンの線分のしきい値 */
  private final static int LOOP_COUNT = 5;

  // TIN作成定数

  /** ＴＩＮタイル拡張長さしきい値 */
  private final static double EXPAND_LENGTH = 1.0;
  /** 中心線線分の近似距離 */
  private final static double APPROX_DISTANCE = 0.3;
  /** 削除する短い線分のしきい値 */
  private final static double SHORT_LENGTH = 5.0;

  /** 座標値を丸める小数点位置 */
  private final static double ROUND_PLACE = 0.001;

  // データ

  /** アプリケーションの調停者 */
  private AppMediator appMediator;

  // 作業用

  /** ルートノード連番 */
  private int consecutiveNumber = 0;

  /** 作業用ＡｒｒａｙＬｉｓｔ */
  private ArrayList workArrayList = new ArrayList(10);

  /**
   * コンストラクタ
   * 
   * @param appMediator アプリケーションの調停者
   */
  public SHPRoadCenterAction(AppMediator appMediator) {
    // The menu label is the function name plus an ellipsis.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /**
   * メインアクション
   * 
   * @param ev イベント引数
   */
  public void actionPerformed(ActionEvent ev) {
    // シェープリストを取り出す
    ArrayList shpMediatorList = appMediator.getShpMediatorList();
    // A null or empty mediator list stops the action before any thread is started.
    if (shpMediatorList == null || shpMediatorList.size() == 0) {
      appMediator.showWarningDialog(MENU_NAME, "データがありません");
      return;
    }

    // ステータスバーのメッセージを消す
    appMediator.messageToStatusbar(null);

    // レポートペインを背面に移動する
    appMediator.popReportPanel();

    // 処理のスレッドを生成・起動する
    spawn();
  }

  /**
   * 処理スレッドを生成・起動する
   */
  private void spawn() {
    // 処理スレッドを生成して起動する
    Runnable processWithCursor = new Runnable() {
      public void run() {
        processMainWithCursor();
      }
    };
    // The thread is started and actionPerformed returns without waiting for it.
    new Thread(processWithCursor).start();
  }

  /**
   * カーソルをＷＡＩＴに変更して処理を実行する
   */
  private void processMainWithCursor() {
    // 親フレームとカーソルを取得する
    LandFrame parentFrame = appMediator.getLandFrame();
    // The cursor is saved so the finally block restores it after normal completion, an early
    // return or running out of memory.
    Cursor cursor = parentFrame.getCursor();

    // カーソルをＷＡＩＴに変更して処理を実行する
    parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // 道路中心線発生処理
      processMain();
    } catch (OutOfMemoryError e) {
      // Running out of memory is reported and shown in a dialog instead of propagated.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      // カーソルを戻す
      parentFrame.setCursor(cursor);
    }
  }

  /**
   * 道路中心線発生処理
   */
  private void processMain() {
    // Performance is created first so the elapsed time covers the whole generation.
    Performance performance = new Performance();

    // レポートファイルに開始メッセージを表示する
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    // ＳＨＰ全体のＢＢＯＸと点数を求める
    Rect3d shpBBox = new Rect3d();
    // totalLineCount sums vertex counts, not lines. It sizes the side network, the TIN creator,
    // the triangle tile (doubled) and the centerline network.
    int totalLineCount = 0;
    ArrayList shpMediatorList = appMediator.getShpMediatorList();
    int mediatorCount = shpMediatorList.size();
    for (int i = 0; i < mediatorCount; i++) {
      SHPData shpData = ((SHPMediator) shpMediatorList.get(i)).getShpData();
      shpBBox.union(shpData.getBoundingBox());
      totalLineCount += shpData.getVertexCount();
    }
    // Fewer than three vertices cannot form a triangle. For example, a total of 2 writes a warning
    // and stops.
    if (totalLineCount < 3) {
      landReport.report(Reportable.WARNING, "ポリゴン・ポリライン" +
          "の点数が" + totalLineCount + "なので、TINを作成する事ができません");
      landReport.report(Reportable.SEPARATOR, null);
      return;
    }

    // 確認情報リストを生成する
    CheckInfo checkInfo =
      new CheckInfo(100);
    CheckInfo confirmInfo =
      new CheckInfo(100);

    // 参照点を取得する
    int layerID = appMediator.getPanelIndex(-1);
    // The layer ID from getPanelIndex(-1) selects whose reference point seeds the TIN; with no
    // point set, the method warns and stops.
    Point3d referencePoint = appMediator.getReferencePoint(layerID);
    if (referencePoint == null) {
      appMediator.showWarningDialog(MENU_NAME, "参照点がまだ設定されていません");
      return;
    }
    // シードポイントは参照点
    Point3d[] seedPointArray = new Point3d[1];
    // The seed is a clone, so it is a separate object from the stored reference point.
    seedPointArray[0] = (Point3d) referencePoint.clone();

    // ＳＨＰ全体ＢＢＯＸを2次元化する
    Rect2d shpBBox2D = new Rect2d(shpBBox.minX, shpBBox.minY,
      shpBBox.maxX, shpBBox.maxY);

    // 辺ネットワークテーブルを生成する
    RouteSideNet routeSideNet = new RouteSideNet(shpBBox2D, totalLineCount, SEGMENT_PER_TILE);
    // setSkipOpposite is applied before any polyline is loaded into the network.
    routeSideNet.setSkipOpposite();

    // シェープデータから路線をロードする
    for (int i = 0; i < mediatorCount; i++) {
      SHPData shpData = ((SHPMediator) shpMediatorList.get(i)).getShpData();
      // The first pass over the shapes feeds their polylines into the side network.
      shpData.sendPolylineToProcessor(routeSideNet);
    }

    // 道路辺一覧を生成・表示する
    routeSideNet.listupBranch("縁線", 0, checkInfo, false);

    // ＴＩＮ作成情報を生成する
    TINCreateInfo tinCreateInfo =
      new TINCreateInfo(49);
    tinCreateInfo.setSeedPoint(seedPointArray);
    // The TIN info carries both the seed and the side network built above, so the creator can only
    // be built after both exist.
    tinCreateInfo.setRouteSideNet(routeSideNet);

    // ＴＩＮ作成機能を生成する
    TINCreator tinCreator = new TINCreator(shpBBox2D, totalLineCount, tinCreateInfo);

    // シェープデータから路線をロードする
    for (int i = 0; i < mediatorCount; i++) {
      SHPData shpData = ((SHPMediator) shpMediatorList.get(i)).getShpData();
      // A second pass sends each shape's routes to the TIN creator, then setUp prepares it before
      // triangulation.
      shpData.sendRouteToProcessor(tinCreator);
    }

    // ＴＩＮ作成機能を初期化する
    tinCreator.setUp();

    // ＴＩＮ作成機能をネットワークデータ格納モニタとする
    LandFrame landFrame = appMediator.getLandFrame();
    // The monitor watches the creator itself during TIN creation, which is why it starts after
    // setUp and before createTIN.
    new Monitor(tinCreator, MENU_NAME + " : ネットワーク作成中").spawn(landFrame);

    // ＴＩＮ(三角ポリゴン)を作成する
    TriPointTile triPointTile = new TriPointTile(shpBBox2D, totalLineCount * 2,
      POLYGON_PER_TILE);
    // The triangle tile holds twice the vertex total, for example 2000 for 1000 vertices. A false
    // result is reported as a cancel or a failure, and the method ends with no NIF data or scene
    // added.
    if (!tinCreator.createTIN(triPointTile)) {
      if (tinCreator.isCanceled()) {
        landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
      } else {
        landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
      }
      return;
    }

    // 中心線ネットワークを生成し、中心線ツリーを生成する
    RouteCenterNet routeCenterNet = new RouteCenterNet(shpBBox2D, totalLineCount, SEGMENT_PER_TILE,
      triPointTile, triPointTile);

    // リンクをロードする
    tinCreator.sendLinkToRouteCenterNet(routeCenterNet);
    // 中心線ツリーを直線化する
    routeCenterNet.straightBranch();

    // 中心線をＮＩＦデータに出力する
    NIFData nifData = new NIFData("tmp", "tmp");
    // Centerlines are written into a temporary NIFData named "tmp", which is cleaned before it is
    // added.
    routeCenterNet.sendCenterlineToProcessor(nifData);

    // 短い線分を削除する
    nifData.deleteShort2D(SHORT_LENGTH);
    // Lines shorter than 5.0 are deleted before approximation, so they do not take part in it.
    Chk.wrt("SHPRoadCenterAction::processMain1" +
      " delete short under " +
      SHORT_LENGTH);

    // 中心線線分を近似する
    int countIntersection = nifData.approximate2D(APPROX_DISTANCE);
    // Lines are approximated at a distance of 0.3, and the returned count is logged.
    Chk.wrt("SHPRoadCenterAction::processMain1" +
      " approx distance=" + APPROX_DISTANCE +
      " count=" + countIntersection);

    //座標値を丸める
    nifData.roundDecimalPlace(ROUND_PLACE);
    // Rounding to 0.001 comes last, after all geometry edits, so the stored coordinates stay
    // rounded.
    Chk.wrt("SHPRoadCenterAction::processMain1" +
      " round place=" + " " + ROUND_PLACE);

    // ＮＩＦデータとして追加する
    NIFReadAction.process04(nifData, MENU_NAME, false, false, appMediator);

    // 道路中心線一覧を生成・表示する
    routeCenterNet.listupBranch("中心線", 0, checkInfo, false);

    // 現在のシーングループに道路網のシーングループを追加する
    if (appMediator.getTrunkScene() != null) {
      // The TIN layer is added only when a 3D trunk scene exists.
      addSceneGraph(triPointTile);
    }

    // 道路網の一覧をレポートファイルに出力する
    routeCenterNet.dumpReport();
    // Both networks are dumped to the report after the centerlines are added.
    routeSideNet.dumpReport();

    // 表示形状を更新する
    appMediator.updateDraw();

    // 経過時間を表示する
    performance.report(landReport);
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");

    // 確認・チェック・エラー情報を渡す
    appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
    appMediator.setCheckInfoConfirm(confirmInfo);

    // 確認情報画面を表示する
    if (confirmInfo.size() > 0) {
      // The confirm panel takes priority, so only one of the two panels pops up.
      appMediator.popCoordListPanelConfirm();
    }
    // チェック情報画面を表示する
    else if (checkInfo.size() > 0) {
      appMediator.popCoordListPanelChecked();
    }

    // レポートペインを最終行まで表示する
    appMediator.showReportLastRow();
  }

  /**
   * 現在のシーングループに道路網のシーングループを追加する
   * 
   * @param triPointTile 道路三角網タイル
   */
  private void addSceneGraph(TriPointTile triPointTile) {
    // 既存のＴＩＮを削除する
    appMediator.deleteTIN(0, null, 3);

    // 原点調整座標位置を取得する
    Vector3d offsetVector = appMediator.getOffsetVector();
    
    // ＴＩＮ(三角網ポリゴン)のラインシーングループを生成する
    TINScene tinScene = new TINScene();
    // The existing TIN is deleted first. Tiles 0 to 35 are then read, null or empty lists are
    // skipped, and the tile index and offset are passed to addTriPoint.
    for (int i = 0; i < 36; i++) {
      // 重心四角形タイルにある三角ポリゴン配列を取り出す
      ArrayList triPointList = triPointTile.getTriPointList(i);
      // ポリゴンがないなら次へ
      if (triPointList == null || triPointList.size() == 0) {
        continue;
      }
      // 三角ポリゴンシーングループの行を追加する
      tinScene.addTriPoint(triPointList, i, 0, offsetVector);
    }
    // ＴＩＮシーンを表示する
    tinScene.setVisible(true);
    // シーングループをコンパイルする
    tinScene.getSceneGroup().compile();
    
    // ＴＩＮシーンを幹シーンに追加する
    appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

    // 標高値のオフセットを求める
    int elevOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

    // TINMediatorを生成しリストに追加する
    TINMediator tinMediator =
      new TINMediator(triPointTile, tinScene, 3,
        "道路確認用", null, appMediator);
    // The mediator is registered with the TIN and scene, using the offset code computed from the
    // scene's elevation offset.
    appMediator.addTinMediator(0, tinMediator);

    // 木ノードを生成しツリーのルートに追加する
    DataManager dataManager = appMediator.getDataManager();
    // The operation tree is built from the new mediator and added as a TIN node in the data
    // manager's tree.
    dataManager.addTinNode(0, 
      tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), 
        elevOffsetCode, false));
 }
}
