/*
 * Builds a triangulated surface (TIN) from every open DXF data set, limited to the layers and
 * entity kinds chosen in a dialog, and adds it to the 3D scene and the data tree. processDialog
 * must create and confirm the dialog before process00 runs, because the build reads its choices
 * from that shared field. The build totals bounds and vertex counts, optionally feeds an
 * outer-boundary layer flattened to zero height, sends the chosen entities, then triangulates
 * under a progress monitor. The finished tile is reported and then passed to addSceneGraph, which
 * registers it first in the mediator list and the tree.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * <p>Description: DXFデータからTIN作成</p>
 */

public class DXFTinCreate2Action extends WelraTroAction {
private static final long serialVersionUID = 1L;
  public static final String MENU_NAME_0 = "TIN作成(レイヤ指定)";
  public static final String MENU_NAME_1 = "TIN作成(レイヤ指定)1";
  public static final String MENU_NAME_2 = "TIN作成(レイヤ指定)2";
  public static final String MENU_NAME_3 = "TIN作成(レイヤ指定)3";
  //1つのタイルが持つ平均の三角形の数
  private static final int POLYGON_PER_TILE=1000;
  private String menuName;
  /**
   * Created on the first processDialog call and reused afterwards; process01 reads the layer and
   * entity choices from it.
   */
  private DXFTinCreate2Dialog dxfTinCreate2Dialog;

  public DXFTinCreate2Action(String menuName,AppMediator am) {
    super(menuName,am);
    this.menuName=menuName;
  }

  /**
   * ダイアログを出す
   * @return boolean ok:true
   */
  public boolean processDialog(){
    appMediator.getLandReport();
    ArrayList dxfMediatorList=appMediator.getDxfMediatorList();
    // Without any open DXF data, a dialog explains this and the action stops before the layer
    // dialog is built.
    if (dxfMediatorList==null || dxfMediatorList.size()==0){
      OkHelpDialog.showDialog(menuName,
          "開いて表示されているDXFデータがありません",
          "DXFTinCreate2Dialog",
          appMediator.getLandFrame());
      return false;
    }
    // Only the first creation packs and centers the dialog; later calls just re-initialize it, so
    // its size and position carry over.
    if (dxfTinCreate2Dialog==null){
        LandFrame landFrame=appMediator.getLandFrame();
        dxfTinCreate2Dialog=new DXFTinCreate2Dialog(menuName,appMediator);
        dxfTinCreate2Dialog.initialize();
        dxfTinCreate2Dialog.pack();
        dxfTinCreate2Dialog.setLocationToCenter(landFrame);
      }else{
        dxfTinCreate2Dialog.initialize();
      }
      dxfTinCreate2Dialog.show();
      // The result is read after show returns, so a closed or cancelled dialog yields false.
      if (!dxfTinCreate2Dialog.isOK()) {//OKボタンじゃない
        return false;
      }
      return true;
  }

  public boolean process00(CheckInfo ti0, CheckInfo ti1,
                           Rect3d boundingBoxRect) {
    this.process01();
    return true;
  }

  /**
   * Returns false with a warning when there are too few points or when triangulation fails or is
   * cancelled; otherwise it adds the new surface and returns true.
   */
  private boolean process01(){
    LandReport landReport=appMediator.getLandReport();
    TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
    tinCreateInfo.setOption(1, true);
    ArrayList dxfMediatorList=appMediator.getDxfMediatorList();
    int size=dxfMediatorList.size();
    DXFData dxfData;
    Rect3d allBBox3d=new Rect3d();
    int nestedVertexCount=0;
    // The union of the bounding boxes and the summed vertex counts cover every data set, not only
    // the chosen layers; both size the creator and the tile.
    for(int i=0;i<size;i++){
      dxfData=((DXFMediator)dxfMediatorList.get(i)).getDxfData();
      allBBox3d.union(dxfData.getBoundingBox());
      nestedVertexCount+=dxfData.getVertexCount();
    }
    // A triangle needs three points; for example, two data sets with one vertex each give 2 and
    // stop here.
    if (nestedVertexCount<3){
      landReport.report(Reportable.WARNING,
                        "3次元の点の数が"+nestedVertexCount+
                        "なので、TINを作成する事ができません");
      landReport.report(Reportable.SEPARATOR,null);
      return false;
    }
    String[] layerName=dxfTinCreate2Dialog.getLayerName();
    // Lookups by layer name go through this set, and duplicate names collapse into one entry.
    HashSet lineNameSet=new HashSet(layerName.length);
    for(int i=0;i< layerName.length;i++){
      lineNameSet.add(layerName[i]);
    }
    // Z is dropped, so the creator works on the plan extent only.
    Rect2d allBBox2d = new Rect2d(allBBox3d.minX,allBBox3d.minY,allBBox3d.maxX,allBBox3d.maxY);
    TINCreator tinCreator=new TINCreator(allBBox2d,nestedVertexCount,tinCreateInfo);
    String lineNameOutskirts=dxfTinCreate2Dialog.getOutskirts();
    // An empty or null boundary name skips this step. Each data set is searched for that layer on
    // its own.
    if (lineNameOutskirts!=null && lineNameOutskirts.length()>0){
      for(int i=0;i<size;i++){
        addlayerNameOutskirtsToTinCreator(((DXFMediator)dxfMediatorList.get(i)).getDxfData(),lineNameOutskirts,tinCreator);
      }
    }

    //タイル作成のために線分をTINCreatorへ送出
    for(int i=0;i<size;i++){
      dxfData=((DXFMediator)dxfMediatorList.get(i)).getDxfData();
      // Each entity kind is sent only when its option is set in the dialog, and only from layers
      // in lineNameSet.
      if (dxfTinCreate2Dialog.isEntityPolyline()){
        dxfData.send3DPolylineToProcessor(lineNameSet,tinCreator);
      }
      if (dxfTinCreate2Dialog.isEntityLine()){
        dxfData.send3DLineToProcessor(lineNameSet,tinCreator);
      }
      if (dxfTinCreate2Dialog.isEntityPoint()){
        dxfData.send3DPointToProcessor(lineNameSet,tinCreator);
      }
    }
    // This count can be lower than nestedVertexCount because only the chosen layers and entity
    // kinds were sent.
    if (tinCreator.getPointCount()<3){
      landReport.report(Reportable.WARNING,
                        "TINの頂点となる点の数が " + tinCreator.getPointCount() +
                        " 個なので、TINを作成する事ができません");
      landReport.report(Reportable.SEPARATOR,null);
      return false;
    }
    landReport.report(Reportable.REPORT,"頂点の数: "+ tinCreator.getPointCount());
    // The side count is reported only after setUp has run.
    tinCreator.setUp();
    landReport.report(Reportable.REPORT,"線分の数: " + tinCreator.getSideCount());
    //TIN作成
    LandFrame landFrame=appMediator.getLandFrame();
    // The monitor is attached to the creator before createTIN, and isCanceled later tells a
    // cancellation apart from a failure.
    Monitor monitor = new Monitor(tinCreator, menuName);
    monitor.spawn(landFrame);
    //三角ポリゴン数の仮定 *2
    TriPointTile tile=new TriPointTile(allBBox2d,nestedVertexCount*2,ixdefen.main.dxf.DXFTinCreate2Action.POLYGON_PER_TILE);
    if (!tinCreator.createTIN(tile)) {
      if (tinCreator.isCanceled()) {
        landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
      } else {
        landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
      }
      return false;
    }
    // Runs only after success, once the triangles are held in the tile.
    tinCreator.delete();
    landReport.report(Reportable.REPORT,"三角ポリゴンの数: " + tile.size());
    landReport.report(Reportable.REPORT," 三角ポリゴンの数(水平): " +
                      tile.getCount(0));
    landReport.report(Reportable.REPORT," 三角ポリゴンの数(斜め): " +
                      tile.getCount(35));
    landReport.report(Reportable.REPORT," 三角ポリゴンの数(垂直): " +
                      tile.getCount(34));
    // The two reduced counts are reported only when they are nonzero.
    int reductionLine = tile.getCount(36);
    if (reductionLine > 0) {
      landReport.report(Reportable.REPORT, " 三角ポリゴンの数(線に縮退): " + reductionLine);
    }
    int reductionPoint = tile.getCount(37);
    if (reductionPoint > 0) {
      landReport.report(Reportable.REPORT, " 三角ポリゴンの数(点に縮退): " + reductionPoint);
    }

    //現在のタイルのマージ／追加終了
    tile.endAdd();
    //シーングラフの作成及びシーン追加
    addSceneGraph(tile,appMediator);
    return true;
  }

  /**
   * 計算が終わった三角ポリゴンをシーンに追加
   * @param tile TriPointTile
   */
    public static void addSceneGraph(TriPointTile tile,AppMediator appMediator){
    // Scans list indexes 0 to 35 and skips null or empty lists; each non-empty list is added with
    // its index and the scene offset vector.
    Vector3d offsetVector=appMediator.getOffsetVector();
    TINScene tinScene=new TINScene();
      ArrayList al;
      for(int i=0;i<36;i++){
        al=tile.getTriPointList(i);
        if (al!=null && al.size()!=0){
          tinScene.addTriPoint(al,i,0,offsetVector);
        }
      }
    tinScene.setVisible(true);//addSceneGraph()前に表示ONにする
    // The group is compiled before it joins the trunk scene.
    tinScene.getSceneGroup().compile();
    appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());
    // This code is computed from the scene's elevation offset and is later passed to the operation
    // tree.
    int offsetMultiFigure = TINMediator.getOffsetCode(tinScene.getElevOffset());
    TINMediator tinMediator= new TINMediator(tile, tinScene,
                                             1,
                                             "地図から作成",
                                             null,
                                             appMediator);
    //追加先を先頭へ
    appMediator.addTinMediator(0,tinMediator);
    // The tree node also goes in at index 0, so the tree order matches the mediator list.
    DataManager dm = appMediator.getDataManager();
    dm.addTinNode(0,tinMediator.createOperatoinTree(
        0,
        dm.getDefaultTreeModel(),
        offsetMultiFigure,
        false));
  }



  /**
   * 外周レイヤのポリラインを追加
   * @param dxfData DXFData
   * @param layerName String
   * @param tinCreator TINCreator
   */
  private void addlayerNameOutskirtsToTinCreator(DXFData dxfData,String layerName,TINCreator tinCreator){
    // A data set without the named layer, or a layer with no polylines, adds nothing.
    DXFLayer dxfLayer=dxfData.getDxfLayer(layerName);
    if (dxfLayer==null){
      return;
    }
    DXFPolyline[] dxfPolylineArray=dxfLayer.getPolylineArray();
    if (dxfPolylineArray!=null){
      for(int i=0;i<dxfPolylineArray.length;i++){
        // Each DXF polyline is converted to a Polyline3d and flattened before its coordinates are
        // handed to the creator.
        Polyline3d polyline=dxfPolylineArray[i].createPolyline3d();
        polyline.setZ(0.0);//個々のポリラインのZに関わらず0にする
        tinCreator.addPolyline0(polyline.size(),polyline.getX(),polyline.getY(),polyline.getZ(),3,dxfPolylineArray);
      }
    }else{
      return;
    }
  }
}
