/*
 * Builds a triangulated irregular network (TIN) from the points of every loaded DEM and adds it to
 * the 3D scene as a new TIN entry. actionPerformed runs on the Swing thread: it checks that DEM
 * data exists, shows the options dialog, validates the reference point when the region is
 * restricted, clears the current TIN and starts a worker thread. On that thread, process0 handles
 * the cursor and out-of-memory errors, process1 writes the start and end report lines, and
 * process2 filters and counts points, triangulates them, filters the triangles and calls
 * addSceneGraph. The dialog field is set on the Swing thread and read later by the worker, so its
 * settings must remain unchanged until process2 has read them.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dem.DEMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
  DEMからTINを作成する
*/

public class DEMTinCreateAction extends AbstractAction {

        /** serialVersionUID  */
    private static final long serialVersionUID=1L;
    
        /** menuName0  */
    public static final String MENU_NAME_0="TIN作成";

        /** menuName1  */
    public static final String MENU_NAME_1="TIN作成 LEM,LAS";

        /** メインウインドウ  */
    private AppMediator appMediator;

        /** ダイアログ  */
    private DEMTinCreateDialog demTinCreateDialog;

        /** メニュー名  */
    private String menuName;


        /**
          コンストラクタ
          
          @param menuItem メニュー項目
          @param appMediator メインウインドウ
        */

    public DEMTinCreateAction (String menuItem,AppMediator appMediator){
       // The action label gets "..." appended, while menuName keeps the bare name used as the
       // dialog title, report prefix and status text.
       super(menuItem+ "...");
       this.menuName=menuItem;
       this.appMediator=appMediator;
    }


        /**
          アクションが実行されたときの処理
          
          @param event イベント
        */

    public void actionPerformed(ActionEvent event){

           //親のウインドウ
        LandFrame landFrame=appMediator.getLandFrame();

           //レポートパネル
        appMediator.getLandReport();

           //DEMのリスト
        ArrayList demMediatorList=appMediator.getDemMediatorList();
        // A null or empty list ends the action with a message before the dialog is ever created.
        if(demMediatorList==null || demMediatorList.size()==0){
           OkHelpDialog.showDialog(menuName,"DEMデータがありません","DEMTinCreateDialog",landFrame);
           return;
        }
        if(demMediatorList.size()==0){
           OkHelpDialog.showDialog(menuName,"DEMデータがありません","DEMTinCreateDialog",landFrame);
           return;
        }

           //ダイアログが無ければ作成
        if(demTinCreateDialog==null){
           // The dialog is built, packed and centred only on the first invocation; later
           // invocations reuse it, and initialize() resets it each time.
           demTinCreateDialog=new DEMTinCreateDialog(menuName,appMediator);
           demTinCreateDialog.pack();
           demTinCreateDialog.setLocationToCenter(landFrame);
        }

           //ダイアログを初期化し、表示する
        demTinCreateDialog.initialize();
        demTinCreateDialog.setVisible(true);
        // isOK is read as soon as setVisible returns; if it is false, nothing has been cleared or
        // started yet.
        if(demTinCreateDialog.isOK()==false) return;

           //矩形範囲

        if(demTinCreateDialog.isRestrictRegion()==true){
           // The reference point is checked here on the Swing thread because process2 looks it up
           // again and dereferences it without a null check.
           int panelIndex=appMediator.getPanelIndex(-1);
           Point3d referencePoint=appMediator.getReferencePoint(panelIndex);
           if(referencePoint==null){
              appMediator.showWarningDialog(menuName,"矩形範囲の中心となる参照点が設定されていません");
              return;
           }
        }

           //現在のTINを削除
           //ステータス
        appMediator.messageToStatusbar(null);

           //リポートウインドウを表示
        appMediator.popReportPanel();

           //TINを削除
        appMediator.deleteTIN(0,null,1);

           //処理実行
        final Runnable task=new Runnable(){
           public void run(){
              // The boolean result of the work is ignored here; process1 handles reporting
              // whatever the outcome.
              process0();
           }
        };
        // A plain new thread keeps the event dispatch thread free, so all later report, status and
        // cursor calls come from this worker.
        new Thread(task).start();
    }


        /**
          アクション処理０
        */

    private void process0(){
        LandFrame landFrame=appMediator.getLandFrame();
        // The previous cursor is saved so the finally block restores it after success, an
        // out-of-memory error or any other throwable.
        Cursor cursor=landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

           //メモリチェック
        appMediator.updateMemoryStatus();

           //処理を実行
        try{
           process1();
        }catch(OutOfMemoryError e){
           // Only OutOfMemoryError is caught; other errors and runtime exceptions leave run()
           // after the finally block has executed.
           System.gc();
           LandReport landReport=appMediator.getLandReport();
           landReport.report(Reportable.WARNING,"メモリ不足のため"+menuName+"が実行できませんでした");
           landReport.report(Reportable.SEPARATOR,null);
           appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }finally{
           landFrame.setCursor(cursor);
           appMediator.updateMemoryStatus();
        }
    }


        /**
          アクション処理１
        */

    private void process1(){
        Performance performance=new Performance();

           //リポートウインドウ
        LandReport landReport=appMediator.getLandReport();
        // The closing report and status lines below are written even when process2 returns false
        // after a warning or cancellation.
        landReport.report(Reportable.REPORT,menuName+"開始...");

           //ステータス
        appMediator.messageToStatusbar(menuName+" 開始...");

           //処理
        process2();

           //終了
        performance.report(landReport);
        landReport.report(Reportable.REPORT,menuName+"終了");
        landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));

           //ステータス
        appMediator.messageToStatusbar(menuName+" 終了");

           //リポートウインドウ最終行
        appMediator.showReportLastRow();
    }


        /**
          アクション処理２

          @return 成否
        */

    private boolean process2(){
           //リポートウインドウ
        LandReport landReport=appMediator.getLandReport();

           //DEMのリスト
        ArrayList demMediatorList=appMediator.getDemMediatorList();
        // The list is fetched again on the worker rather than reusing the one checked in
        // actionPerformed.
        int demListSize=demMediatorList.size();

           //矩形範囲
        Rect2d restrictRegion=null;

           //矩形範囲の指定

        if(demTinCreateDialog.isRestrictRegion()==true){
           int panelIndex=appMediator.getPanelIndex(-1);
           Point3d referencePoint=appMediator.getReferencePoint(panelIndex);
           // The dialog value is the full side length, so halving it gives a square around the
           // reference point; for example, point (1000, 2000) and side 200 give X 900 to 1100 and
           // Y 1900 to 2100.
           double range=demTinCreateDialog.getRestrictRegion()/2.0;
           restrictRegion=new Rect2d(
              referencePoint.x-range,referencePoint.y-range,referencePoint.x+range,referencePoint.y+range);
           // Minimums are formatted with three decimals, while maximums use Fmt.fmt's default
           // form.
           landReport.report(Reportable.REPORT,
              "参照点を中心とする範囲　東西 "+
              Fmt.fmt(restrictRegion.minX,3)+" ～ "+Fmt.fmt(restrictRegion.maxX));
           landReport.report(Reportable.REPORT,
              "参照点を中心とする範囲　南北 "+
              Fmt.fmt(restrictRegion.minY,3)+" ～ "+Fmt.fmt(restrictRegion.maxY));
        }

           //点数を調べる
        Rect3d rect3d=new Rect3d();
        // The first pass only counts and measures the points that pass the same filter as the
        // second pass; the total sizes both TINCreator and TriPointTile.
        int inPointCount=0;
        for(int demIndex=0;demIndex<demListSize;demIndex++){
           DEMMediator demMediator=(DEMMediator)demMediatorList.get(demIndex);
           DEMData demData=demMediator.getDemData();
           Point3d[] point=demData.getPoints();
           // A DEM without points is skipped in both passes, so the two passes stay consistent.
           if(point==null) continue;
           int count=0;
           for(int i=0;i<point.length;i++){
              if(restrictRegion!=null && !restrictRegion.isInside(point[i].x,point[i].y)) continue;
              // Only accepted points expand the bounds, so tinRegion covers the filtered set
              // rather than the whole DEM.
              rect3d.expand(point[i]);
              count++;
           }
           inPointCount=inPointCount+count;
           landReport.report(Reportable.REPORT,
              demData.getFileName()+" 点数="+Fmt.insertComma(point.length)+
              " TIN作成で参照する点数="+Fmt.insertComma(count));
        }
        // Fewer than three points cannot form a triangle, so the method reports a warning and
        // stops before any creator is built.
        if(inPointCount<3){
           landReport.report(Reportable.WARNING,
              "TIN作成で参照する点数が"+inPointCount+"なので、TINを作成できません");
           landReport.report(Reportable.SEPARATOR,null);
           return false;
        }

           //矩形範囲
        landReport.report(Reportable.REPORT,
           "TIN作成のポイントの範囲　東西 "+Fmt.fmt(rect3d.minX,3)+" ～ "+Fmt.fmt(rect3d.maxX));
        landReport.report(Reportable.REPORT,
           "TIN作成のポイントの範囲　南北 "+Fmt.fmt(rect3d.minY,3)+" ～ "+Fmt.fmt(rect3d.maxY));
        landReport.report(Reportable.REPORT,
           "TIN作成のポイントの範囲　標高 "+Fmt.fmt(rect3d.minZ,3)+" ～ "+Fmt.fmt(rect3d.maxZ));
        // The elevation range is reported but dropped; the creator and the tile receive only the
        // horizontal extent.
        Rect2d tinRegion=new Rect2d(rect3d.minX,rect3d.minY,rect3d.maxX,rect3d.maxY);

           //オプション
        TINCreateInfo triangulationInfo=new TINCreateInfo(16);
        triangulationInfo.setOption(1,true);

           //TIN作成のサブルーチンを作成
        TINCreator tinCreator=new TINCreator(tinRegion,inPointCount,triangulationInfo);

           //追加

        for(int demIndex=0;demIndex<demListSize;demIndex++){
           DEMMediator demMediator=(DEMMediator)demMediatorList.get(demIndex);
           DEMData demData=demMediator.getDemData();
           Point3d[] point=demData.getPoints();
           if(point==null) continue;
           for(int i=0;i<point.length;i++){
              if(restrictRegion!=null && !restrictRegion.isInside(point[i].x,point[i].y)) continue;
              // Coordinates are passed separately, together with the Point3d itself as a fourth
              // argument.
              tinCreator.addPoint(point[i].x,point[i].y,point[i].z,point[i]);
           }
        }
        // This check uses the count TINCreator reports after adding the points, not inPointCount
        // from the first pass.
        if(tinCreator.getPointCount()<3){
           landReport.report(Reportable.WARNING,"TINの頂点となる点の数が "+tinCreator.getPointCount()+" 個なので、TINを作成する事ができません");
           landReport.report(Reportable.SEPARATOR,null);
           return false;
        }
        // showReportLastRow scrolls the report so the vertex count is visible before the slow
        // steps begin.
        landReport.report(Reportable.REPORT,"頂点の数: "+Fmt.insertComma(tinCreator.getPointCount()));
        appMediator.showReportLastRow();

           //前処理

        tinCreator.setUp();

           //モニター
        new Monitor(tinCreator,menuName).spawn(appMediator.getLandFrame());

           //実行
        TriPointTile triPointTile=new TriPointTile(tinRegion,inPointCount*2);
        // When createTIN returns false, isCanceled separates a user cancel from a failure, and the
        // TIN result is cleared with nulls in either case.
        if(tinCreator.createTIN(triPointTile)==false){
           if(tinCreator.isCanceled()==true)
              landReport.report(Reportable.WARNING,"TIN作成がキャンセルされました");
           else
              landReport.report(Reportable.WARNING,"TIN作成に失敗しました");
           appMediator.setTinResult(null,null,null,null);
           return false;
        }
        // delete() is reached only on success, after the tile has been filled.
        tinCreator.delete();

           //長いポリゴンの取り除き
        if(demTinCreateDialog.isEdgeLength()==true)
           triPointTile=TriPointTile.removeLongSide(triPointTile,demTinCreateDialog.getEdgeLength());

           //個数のレポート
        landReport.report(Reportable.REPORT,"三角ポリゴンの数: "+Fmt.insertComma(triPointTile.size()));
        int count;
        // The first three categories are always reported; the two below are reported only when
        // their count is non-zero, reusing count.
        landReport.report(Reportable.REPORT," 三角ポリゴンの数(水平): "+Fmt.insertComma(triPointTile.getCount(0)));
        landReport.report(Reportable.REPORT," 三角ポリゴンの数(斜め): "+Fmt.insertComma(triPointTile.getCount(35)));
        landReport.report(Reportable.REPORT," 三角ポリゴンの数(垂直): "+Fmt.insertComma(triPointTile.getCount(34)));

        count=triPointTile.getCount(36);
        if(count>0)
           landReport.report(Reportable.REPORT," 三角ポリゴンの数(線に縮退): "+Fmt.insertComma(count));

        count=triPointTile.getCount(37);
        if(count>0)
           landReport.report(Reportable.REPORT," 三角ポリゴンの数(点に縮退): "+Fmt.insertComma(count));
        // endAdd is called after all counts are read and before the tile is turned into scene
        // geometry.
        triPointTile.endAdd();

           //シーン
        addSceneGraph(triPointTile,AppOpt.getOptKeyType(),appMediator);
        return true;
    }


        /**
          シーングラフの追加

          @param triPointTile ポイントタイル
          @param optKeyType キーの種類
          @param appMediator メインウインドウ
        */

    public static void addSceneGraph(TriPointTile triPointTile,int optKeyType,AppMediator appMediator){

           //原点変換ベクトル
        Vector3d originVector=appMediator.getOffsetVector();

           //シーン
        TINScene tinScene=new TINScene();
        // Only grid indices 0 through 35 become scene geometry, and a grid with a null or empty
        // list is skipped.
        for(int grid=0;grid<36;grid++){
           ArrayList tinPointList=triPointTile.getTriPointList(grid);
           if(tinPointList==null || tinPointList.size()==0) continue;
           tinScene.addTriPoint(tinPointList,grid,0,originVector);
        }
        // The group is made visible and compiled before it is attached to the trunk scene.
        tinScene.setVisible(true);
        tinScene.getSceneGroup().compile();

           //追加
        appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

           //メジエータを作って、リストに追加
        int optionCode=TINMediator.getOffsetCode(tinScene.getElevOffset());
        // The option code comes from the elevation offset of the scene just built, so the scene
        // must exist before the tree node is made.
        TINMediator tinMediator=new TINMediator(
           triPointTile,tinScene,1,"地図から作成",null,appMediator);
        // The mediator is inserted at index 0, the same index used for the data manager node
        // below.
        appMediator.addTinMediator(0,tinMediator);

           //データマネージャのノードツリーに追加
        DataManager dataManager=appMediator.getDataManager();
        dataManager.addTinNode(0,
           tinMediator.createOperatoinTree(0,dataManager.getDefaultTreeModel(),optionCode,false));
    }
}
