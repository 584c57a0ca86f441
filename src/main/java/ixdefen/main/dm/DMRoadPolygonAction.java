/*
 * Builds a road-surface TIN from the loaded DM data and adds it to the 3D scene and the data tree.
 * processDialog counts polyline class codes and lets the user choose which codes bound the road.
 * process00 then runs process01 and process02, which read that dialog again, and process03.
 * process03 collects the chosen edge lines into a RouteSideNet, finds seed points inside the road,
 * and triangulates the road with TINCreator. It then builds a RouteCenterNet from the triangles
 * and DM road codes. The dialog field links the two phases, so processDialog must run before
 * process00.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteSideNet;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMRoadPolygonAction extends WelraTroAction {

  private static final long serialVersionUID=1;
  public static final String MENU_NAME_0="道路ポリゴン作成";
  public static final String MENU_NAME_1="TIN表示(道路)";
  /**
   * Passed as the third argument to both the RouteSideNet and the RouteCenterNet constructors.
   */
  private static final int SEGMENT_PER_TILE=10;
  /**
   * Created lazily on the first processDialog call and reused afterwards; process02 and process03
   * read its selections and dereference it without a null check.
   */
  private DMRoadPolygonDialog dmRoadPolygonDialog;

  public DMRoadPolygonAction(String name,AppMediator appMediator){
    super(name,appMediator);
  }// end of constructor

  @Override
  public boolean processDialog(){

    ArrayList dmMediatorList=appMediator.getDmMediatorList();
    // With no DM data loaded the user gets a message and false is returned, so no processing
    // follows.
    if(dmMediatorList==null || dmMediatorList.size()<=0){
      OkHelpDialog.showDialog(menuName,
        "DMデータがありません","DMRoadPolygonDialog",
         appMediator.getLandFrame());
      return false;
    }// end of if

    // Both arrays are indexed directly by class code, so codes must lie in 0..9999; every data set
    // writes into the same pair of arrays.
    int classCount[]=new int[10000];
    int hiddenCount[]=new int[10000];
    int size=dmMediatorList.size();
    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMData dmData=dmMediator.getDmData();
      dmData.getClassCodeCountPolyline(
        classCount,hiddenCount,true,false);
    }// end of for

    boolean extendDm=appMediator.isExtendDm();
    LandFrame landFrame=appMediator.getLandFrame();

    // The first call constructs, packs and centres the dialog; later calls only re-initialize it
    // with fresh counts.
    if(dmRoadPolygonDialog==null){
      dmRoadPolygonDialog=new DMRoadPolygonDialog(
        menuName,classCount,hiddenCount,
        extendDm,landFrame,appMediator);
      dmRoadPolygonDialog.initialize(
        classCount,hiddenCount,extendDm);
      dmRoadPolygonDialog.pack();
      dmRoadPolygonDialog.setLocationToCenter(landFrame);
    }
    else{
      dmRoadPolygonDialog.initialize(
        classCount,hiddenCount,extendDm);
    }

    dmRoadPolygonDialog.setVisible(true);
    if(!dmRoadPolygonDialog.isOK())return false;

    boolean isTarget[]=new boolean[10000];
    boolean isRoad[]=new boolean[10000];

    // Three modes are possible: road only marks code 2101, road plus bridge marks 2101 and 2203,
    // and otherwise the user's checked codes are used, where an empty selection is rejected.
    if(dmRoadPolygonDialog.isRoadOnly()){
      isTarget[2101]=true;
    }
    else if(dmRoadPolygonDialog.isRoadBridge()){
      isTarget[2101]=true;
      isTarget[2203]=true;
    }
    else{
      int count=dmRoadPolygonDialog.getTargetCode(isTarget);
      if(count<=0){
        OkHelpDialog.showDialog(menuName,
          "[道路を分類コードで指定]で、ひとつ以上の要素を選択してください",
          "DMRoadPolygonDialog",
           appMediator.getLandFrame());
        return false;
      }// end of if
    }// end of if else

    // Codes 7101 through 7108 inclusive, eight in all, count as road codes.
    for(int i=7101;i<=7108;i++){isRoad[i]=true;}

    return true;

  }// end of processDialog

  /**
   * The ENVz argument is not used, and true is returned whatever process03 reports; problems reach
   * the user only through dialogs and the land report.
   */
  @Override
  public boolean process00
    (CheckInfo checkInfo,CheckInfo redoInfo,Rect3d ENVz){

    process01(checkInfo,redoInfo);

    return true;

  }// end of process00

  private void process01(CheckInfo checkInfo,CheckInfo redoInfo){

    process02(checkInfo,redoInfo);

  }// end of process01

  private void process02(CheckInfo checkInfo,CheckInfo redoInfo){

    // The target and road tables are rebuilt here from the dialog state, with the same rules as in
    // processDialog.
    boolean isTarget[]=new boolean[10000];
    boolean isRoad[]=new boolean[10000];

    if(dmRoadPolygonDialog.isRoadOnly()){
      isTarget[2101]=true;
    }
    else if(dmRoadPolygonDialog.isRoadBridge()){
      isTarget[2101]=true;
      isTarget[2203]=true;
    }
    else{
      int count=dmRoadPolygonDialog.getTargetCode(isTarget);
      if(count<=0){
        OkHelpDialog.showDialog(menuName,
          "[道路を分類コードで指定]で、ひとつ以上の要素を選択してください",
          "DMRoadPolygonDialog",
           appMediator.getLandFrame());
        return;
      }// end of if
    }// end of if else

    for(int i=7101;i<=7108;i++){isRoad[i]=true;}

    process03(isTarget,isRoad,checkInfo);

  }// end of process02

  private void process03
    (boolean isTarget[],boolean isRoad[],CheckInfo checkInfo){

    LandReport landReport=appMediator.getLandReport();

    // ENVz starts empty and grows by union to cover every data set, while vertexLimit sums their
    // vertex counts; both feed the size arguments of every tile and net below.
    Rect3d ENVz=new Rect3d();
    int vertexLimit=0;
    ArrayList dmMediatorList=appMediator.getDmMediatorList();

    int size=dmMediatorList.size();
    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMData dmData=dmMediator.getDmData();
      ENVz.union(dmData.getBoundingBox());
      vertexLimit+=dmData.getVertexCount(false);
    }// end of for

    // Fewer than three vertices cannot form a single triangle.
    if(vertexLimit<3){
      landReport.report(Reportable.WARNING,
        "DMデータの頂点数が"+vertexLimit+
        "なので処理できません");
      landReport.report(Reportable.SEPARATOR,null);
      return;
    }// end of if

    Rect2d ENV=new Rect2d
      (ENVz.minX,ENVz.minY,ENVz.maxX,ENVz.maxY);

    Point3d seedPoint[]=searchInsidePoint(
      ENV,vertexLimit,isTarget,isRoad,checkInfo);

    // If no seed is found, the user may accept the reference point of the current panel as the
    // single seed; it is cloned so the TIN settings do not share that point object.
    if(seedPoint==null || seedPoint.length==0){
      boolean ok=appMediator.showConfirmDialog(menuName,
        "道路の内側に間断区分が設定されている要素が検出できませんでした\n"+
        "参照点が道路の内側にある場合、OKで処理を続けます\n"+
        "そうでなければ、一旦キャンセルして、参照点を移動して再度実行してください");
      if(!ok)return;
      int ii=appMediator.getPanelIndex(-1);
      Point3d ref=appMediator.getReferencePoint(ii);
      seedPoint=new Point3d[1];
      seedPoint[0]=(Point3d)ref.clone();
    }// end of if

    RouteSideNet routeSideNet=new RouteSideNet(ENV,vertexLimit,SEGMENT_PER_TILE);

    // Only polylines whose class code is flagged in isTarget go into the side net.
    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMData dmData=dmMediator.getDmData();
      dmData.sendRouteToProcessor
        (routeSideNet,isTarget,true,false);
    }// end of for

    // The seven flagged codes are handed with the side net to DMRoadCheckAction.addTermLine.
    boolean barToendPoint[]=new boolean[10000];
    barToendPoint[6101]=true;
    barToendPoint[6102]=true;
    barToendPoint[6110]=true;
    barToendPoint[6201]=true;
    barToendPoint[6301]=true;
    barToendPoint[6302]=true;
    barToendPoint[7521]=true;
    DMRoadCheckAction.addTermLine(routeSideNet,barToendPoint,appMediator);

    // Lists the branches of the edge-line network under the label meaning edge line.
    routeSideNet.listupBranch("縁線",0,checkInfo,true);

    TINCreateInfo tinCreateInfo=new TINCreateInfo(49);
    tinCreateInfo.setSeedPoint(seedPoint);
    tinCreateInfo.setRouteSideNet(routeSideNet);

    TINCreator tinCreator=new TINCreator(ENV,vertexLimit,tinCreateInfo);
    // The creator is fed the same target polylines as the side net, and setUp runs only after all
    // data sets are fed.
    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMData dmData=dmMediator.getDmData();
      dmData.sendRouteToProcessor
        (tinCreator,isTarget,true,false);
    }// end of for
    tinCreator.setUp();

    LandFrame landFrame=appMediator.getLandFrame();
    Monitor monitor=new Monitor(tinCreator,menuName+" : ネットワーク作成中");
    monitor.spawn(landFrame);

    // Capacity is twice the vertex total because a planar triangulation of n points has fewer than
    // 2n triangles; for example, 1,000 vertices reserve 2,000.
    TriPointTile triPointTile=new TriPointTile(ENV,vertexLimit*2);

    boolean ok=tinCreator.createTIN(triPointTile);
    // A false result is reported as a cancel when isCanceled says so, and otherwise as a failure.
    if(!ok){
      if(tinCreator.isCanceled()){
        landReport.report(Reportable.WARNING,"道路のTIN作成がキャンセルされました");
      }
      else{
        landReport.report(Reportable.WARNING,"道路のTIN作成に失敗しました");
      }
      return;
    }

    if(triPointTile.size()==0){
      landReport.report(Reportable.WARNING,"道路のTINが作成できませんでした");
      return;
    }// end of if

    landReport.report(Reportable.REPORT,
      "道路のTINの三角ポリゴンの数="+Fmt.insertComma(triPointTile.size()));

    // The same triangle tile is passed as both of the last two arguments.
    RouteCenterNet routeCenterNet=new RouteCenterNet(
      ENV,vertexLimit,SEGMENT_PER_TILE,triPointTile,triPointTile);
    tinCreator.sendLinkToRouteCenterNet(routeCenterNet);

    DMData oneOfDmData=null;
    DMScene oneOfDmScene=null;

    // Each data set sends its road polylines and points to the centre net and then drops its 1D
    // data and 1D geometry; the first data set and its scene are kept for the optional centre-line
    // display.
    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMScene dmScene=dmMediator.getDmScene();
      DMData dmData=dmMediator.getDmData();
      dmData.send3DPolylineToProcessor(routeCenterNet,
        isRoad,true,false,false,null);
      dmData.send3DPointToProcessor(routeCenterNet,isRoad);
      if(isRoad[8173]){
        dmData.sendAnnotationToProcessor(routeCenterNet);
      }
      dmData.clear1dData();
      dmScene.remove1dGeometry();
      if(i==0){
        oneOfDmData=dmData;
        oneOfDmScene=dmScene;
      }// end of if
    }// end of for

    routeCenterNet.interpolateElevation(true,null);

    // When requested, the centre net and seeds are written into the first data set, which is then
    // redrawn so that only the centre lines show.
    if(dmRoadPolygonDialog.isShowCenter()){
      routeCenterNet.setNetForShow(oneOfDmData);
      tinCreateInfo.setSeedForShow(oneOfDmData);
      processShowCenterLine(oneOfDmData,oneOfDmScene); // 中心線だけ表示
      routeCenterNet.listupBranch("中心線",0,checkInfo,true);
    }// end of if

    processSceneGraph(triPointTile);

    routeCenterNet.dumpReport();
    routeSideNet.dumpReport();

  }// end of process03

  /**
   * Replaces the previous TIN in slot 0 with one built from the triangle tiles, then registers a
   * TINMediator for it and adds its operation-tree node.
   */
  private void processSceneGraph(TriPointTile triPointTile){

    appMediator.deleteTIN(0,null,4);

    Vector3d offsetVector=appMediator.getOffsetVector();

    TINScene tinScene=new TINScene();

    // Tile indices 0 to 35 are scanned, and null or empty lists are skipped.
    for(int i=0;i<36;i++){

      ArrayList list=triPointTile.getTriPointList(i);
      if(list==null || list.size()==0)continue;

      tinScene.addTriPoint(list,i,0,offsetVector);

    }// end of for

    tinScene.setVisible(true);
    tinScene.setPickable(true);
    // The scene group is compiled only after every tile has been added.
    tinScene.getSceneGroup().compile();

    appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

    int offsetCode=TINMediator.getOffsetCode(tinScene.getElevOffset());

    TINMediator tinMediator=new TINMediator(
      triPointTile,tinScene,4,
      "道路",null,appMediator);

    appMediator.addTinMediator(0,tinMediator);
    DataManager dataManager=appMediator.getDataManager();
    dataManager.addTinNode(0,tinMediator.createOperatoinTree(
      0,dataManager.getDefaultTreeModel(),offsetCode,false,true));

  }// end of processSceneGraph

  /**
   * Redraws all 1D polylines and points of one data set with the display offset, passing a hidden
   * flag when a polyline's hidden kind is nonzero.
   */
  private void processShowCenterLine(DMData dmData,DMScene dmScene){

    Vector3d offsetVector=appMediator.getOffsetVector();

    // The 1D branch is detached while geometry is added and reattached at the end, because Java 3D
    // restricts changes to a live scene graph.
    dmScene.attachBranch1d(false);
    DMColorTable dmColorTable=dmData.getDmColorTable();

    ArrayList polyline1dList=dmData.getPolyline1dList();
    int size=polyline1dList.size();
    for(int i=0;i<size;i++){
      DMPolyline dmPolyline=(DMPolyline)polyline1dList.get(i);
      dmScene.addPolyline(
        dmPolyline.getCount(),dmPolyline.getX(),dmPolyline.getY(),
        dmPolyline.getZ(),0.0,dmPolyline.getClassCode(),
        1,
        dmPolyline.getHiddenKind()!=0,
        dmColorTable,offsetVector);
    }// end of for

    ArrayList point1dList=dmData.getPoint1dList();
    int pointSize=point1dList.size();
    for(int i=0;i<pointSize;i++){
      DMPoint dmPoint=(DMPoint)point1dList.get(i);
      dmScene.addPoint(
        dmPoint.getCoordX(),dmPoint.getCoordY(),dmPoint.getCoordZ(),
        0.0,dmPoint.getClassCode(),
        1,
        dmColorTable,offsetVector);
    }// end of for

    dmScene.attachBranch1d(true);

  }// end of processShowCenterLine

  /**
   * Finds midpoints that lie between road edges: target polylines are loaded into a segment tile,
   * then each segment of a contour or road-coded polyline with a nonzero hidden kind is tested.
   */
  private Point3d[] searchInsidePoint(
    Rect2d ENV,int vertexLimit,boolean isTarget[],boolean isRoad[],
    CheckInfo checkInfo){

    CheckSegmentTile segmentTile=new CheckSegmentTile(ENV,vertexLimit);
    ArrayList dmMediatorList=appMediator.getDmMediatorList();

    int size=dmMediatorList.size();
    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMData dmData=dmMediator.getDmData();
      dmData.sendPolylineToProcessor(segmentTile,isTarget);
    }// end of for

    ArrayList inside=new ArrayList(100);

    for(int i=0;i<size;i++){
      DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
      DMData dmData=dmMediator.getDmData();
      Object array[]=dmData.getElementArray();
      int length=array.length;
      for(int j=0;j<length;j++){
        if(!(array[j] instanceof DMPolyline))continue;
        DMPolyline dmPolyline=(DMPolyline)array[j];
        if(dmPolyline.isDeleted())continue;
        // Contours pass whatever their class code is; other polylines must carry a road code.
        if(!dmPolyline.isContour() && !isRoad[dmPolyline.getClassCode()])continue;
        if(dmPolyline.getHiddenKind()==0)continue;

        int count=dmPolyline.getCount();
        if(count<2)continue;
        double x[]=dmPolyline.getX();
        double y[]=dmPolyline.getY();
        double z[]=dmPolyline.getZ();

        // both ends lie on target segments but the midpoint does not
        for(int m=0,n=1;n<count;m++,n++){
          // For example, endpoints (0,0) and (10,0) lying on opposite edges, with (5,0) on neither
          // edge, yield the seed (5,0) at the mean of the two end elevations.
          if(!segmentTile.isOnSegment(x[m],y[m]))continue;
          if(!segmentTile.isOnSegment(x[n],y[n]))continue;
          if(segmentTile.isOnSegment(
            0.5*(x[m]+x[n]),0.5*(y[m]+y[n])))continue;
          inside.add(new Point3d(0.5*(x[m]+x[n]),0.5*(y[m]+y[n]),0.5*(z[m]+z[n])));
        }// end of for

      }// end of for

    }// end of for

    int n=inside.size();
    Chk.wrt("DMRoadPolygonAction::searchInsidePoint size="+n);

    // A null result, not an empty array, signals no seeds, and process03 handles both.
    if(n==0)return null;

    Point3d array[]=new Point3d[n];
    for(int i=0;i<n;i++){array[i]=(Point3d)inside.get(i);}

    return array;

  }// end of searchInsidePoint

}// end of class
