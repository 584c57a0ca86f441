/*
 * Shows validation results as a single-selection Swing list whose entries each carry a display
 * string and, optionally, a location, a source element, a popup menu, a polyline, a fill colour
 * and a triangulated fill. Each result setter clears or replaces the list model, fills it with
 * entries, then calls updateRect3d and update3DDraw. This keeps the 2D bounds and the 3D scene,
 * reached through appMediator's TrunkScene, in step with the list contents. Selecting an entry
 * updates the select manager, the status bar and the reference coordinate. The same entries are
 * also used for 2D drawing, text and CSV export, and nearest-point search. listType decides which
 * scene layer, visibility flag and colour the list uses.
 */
package ixdefen.main;

import java.awt.Color;
import ixdefen.j3d.Color3fCompensate;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Info;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.nif.NIFElem;
import ixdefen.file.nif.NIFInfo;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriApex;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Uses a raw JList whose elements are always DataSet instances, so every getElementAt and toArray
 * result below is cast to DataSet without a check.
 */
public class CoordList extends JList{
  /**
   * Routes the list to the "checked" scene layer, to updateShowCheckedPoints and to magenta in
   * draw2D, and passes 3 to updateRefCoord.
   */
  public static final int LIST_CHECKED=0;
  /**
   * Routes the list to the "confirm" scene layer, to updateShowConfirmPoints and to cyan in
   * draw2D, and passes 4 to updateRefCoord.
   */
  public static final int LIST_CONFIRM=1;
  private static final int POINT_RADIUS=3;
  /**
   * Passed to tinScene.setElevOffset for the filled TIN built in update3DDraw.
   */
  private static final double TIN_ELEV_OFFSET=-1.0;


  /**
   * Fixed at construction and not validated. A value other than the two constants is logged in
   * selectedProcess and ignored by every switch in update3DDraw.
   */
  private int listType;
  /**
   * The instance currently installed in the JList. setResultGeneral and setCheckInfo swap in a
   * freshly built model, while the other setters clear and refill this one in place.
   */
  private DefaultListModel defaultListModel;


  /**
   * Used without null checks throughout, so it must be non-null for selection, status bar and 3D
   * updates to work.
   */
  private AppMediator appMediator; //要初期化

  /**
   * Rebuilt by updateRect3d after every setter. It is null when the list is empty or when no entry
   * has a point or polyline that makes the bounds valid.
   */
  private Rect3d rect3d; //2D表示範囲
  /**
   * Set only by setCheckInfo, so appendCheckInfo can merge into it. The other setters reset it to
   * null.
   */
  private CheckInfo checkInfo; //レポート画面用情報
  /**
   * Holds the filled TIN built by the last update3DDraw, or null when no entry had a closed,
   * filled polyline. It is torn down before every rebuild.
   */
  private TINScene tinScene;

  /**
   * Screen radius passed to DrawUtil.drawPoint in draw2D. It starts at 3 and is recomputed by
   * setPointRadius.
   */
  private int pointRadius=3;


  //コンストラクタ
  public CoordList(AppMediator appMediator,int listType){
    //外部参照
    this.appMediator=appMediator;
    // Kept for the lifetime of the list. It decides every layer and colour branch below.
    this.listType=listType;

    //インスタンス生成
    defaultListModel=new DefaultListModel();

    //JList基礎設定
    setModel(defaultListModel);

    //JBuilder絵柄付け
    try{
      // Any exception from listener setup is only printed, so the constructor still returns a
      // list, possibly without its listeners.
      jbInit();
    }catch(Exception e){
      e.printStackTrace();
    }
  }


  //JBuilder絵柄付け
  private void jbInit() throws Exception{
    //単一選択に設定
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    //マウスリスナ
    //mouseReleasedのみ考慮すればよい
    addMouseListener(new java.awt.event.MouseAdapter(){
      // Forwards every release. this_mouseReleased then ignores releases that are not popup
      // triggers.
      public void mouseReleased(MouseEvent e){
        this_mouseReleased(e);
      }
    });//end addMouseListener

    //リスト選択リスナ
    addListSelectionListener(new javax.swing.event.ListSelectionListener(){
      // Forwards every selection event. this_valueChanged decides whether it is acted on.
      public void valueChanged(ListSelectionEvent e){
        this_valueChanged(e);
      }
    });//end addListSelectionListener
  }//end jbInit


  //内部クラス
  private class DataSet{
    /**
     * Location used for selection, the 3D marker, the 2D point, bounds, CSV output and
     * nearest-point search. It is null for hidden or location-less entries.
     */
    Point3d point;
    /**
     * The text shown in the list through toString and written verbatim by printItemsTxt and
     * printItemsCsv.
     */
    String string;
    /**
     * Original element. Selection needs it together with point, and the status bar message is
     * chosen by its runtime type.
     */
    Object source;
    /**
     * Menu shown on right-click. It is null for every entry from setTinResult and setCheckResult.
     */
    JPopupMenu popupMenu;
    /**
     * Drawn as a line in 2D and 3D. When it is closed and colorFill is set, it is also filled.
     */
    Polyline3d polyline3d;
    /**
     * Fill colour for a closed polyline. draw2D compares it by reference, and update3DDraw uses
     * the first non-null one for the whole merged TIN.
     */
    Color colorFill;
    /**
     * Cached triangulation of the filled polygon. It is built here for SHP polygons, or lazily in
     * update3DDraw for other sources.
     */
    TriPointTile triPointTile;

    //コンストラクタ
    DataSet(Point3d point,String string,Object source,JPopupMenu popupMenu
      ,Polyline3d polyline3d,Color colorFill){
      this.point=point;
      this.string=string;
      this.source=source;
      this.popupMenu=popupMenu;
      this.polyline3d=polyline3d;
      this.colorFill=colorFill;
      // Pre-builds a TIN only for an SHP polyline that is closed in 2D and has a fill colour; all
      // other sources are left for update3DDraw to triangulate.
      if((colorFill!=null)&&(source!=null)&&(polyline3d!=null)
        &&(polyline3d.isClosed2D())&&(source instanceof SHPPolyline)){
        SHPPolyline shpPolyline=(SHPPolyline)source;
        SHPRecord shpRecord=shpPolyline.getShpRecord();
        //生成可能なときだけ生成
        if(shpRecord.getShpElemsSizeAlive()>1){
          triPointTile=SHPTinUtil.createPolygonTin(shpRecord,true);
        }
      }
    }

    //リスト表示文字列
    public String toString(){
      // The default list renderer displays this value, so the entry text is exactly this string.
      return string;
    }
  }


//==========================================
// イベントハンドラ
//==========================================
  //リスト選択値変更イベント
  void this_valueChanged(ListSelectionEvent e){
    // Only events still flagged as adjusting go on to selectedProcess. The final non-adjusting
    // event of a change returns here, which is why this_mouseReleased calls selectedProcess
    // itself.
    if(e.getValueIsAdjusting()==false){
      return;
    }
    selectedProcess();
  }


  //リスト選択値変更イベント
  //ついでにステータスバーも変更
  void selectedProcess(){
    //選択値取得
    DataSet dataSet=(DataSet)getSelectedValue();
    // Reached when no row is selected, for example after the model was cleared or replaced.
    if(dataSet==null){
      ErrorLog.println("CoordList::this_valueChanged null dataSet");
      return;
    }

    //選択オブジェクト指定
    SelectManager selectManager=appMediator.getSelectManager();
    // Hidden entries were built with a null point and a null source, so selecting one clears the
    // current selection instead of selecting an element.
    if((dataSet.point!=null)&&(dataSet.source!=null)){
      selectManager.setSelectedObject(dataSet.source,dataSet.point,false);
    }else{
      //選択リストでからのものを選択すると選択解除
      selectManager.clearSelectAll(false);
    }

    //ステータスバー
    LandStatusBar statusBar=appMediator.getLandStatusBar();
    // The status bar text depends on the source type. The three LF2 types share LF2Info.getMessage
    // with zero coordinates, and any other or missing source blanks the bar.
    if(dataSet.source!=null){
      if(dataSet.source instanceof DMElem){
        statusBar.message(DMInfo.getMessage((DMElem)dataSet.source,true));
      }else if(dataSet.source instanceof NIFElem){
        statusBar.message(NIFInfo.getMessage((NIFElem)dataSet.source));
      }else if(dataSet.source instanceof LF2Field){
        statusBar.message(LF2Info.getMessage(dataSet.source,0.0,0.0,0.0,false));
      }else if(dataSet.source instanceof LF2Point){
        statusBar.message(LF2Info.getMessage(dataSet.source,0.0,0.0,0.0,false));
      }else if(dataSet.source instanceof LF2MapRec){
        statusBar.message(LF2Info.getMessage(dataSet.source,0.0,0.0,0.0,false));
      }else{ //SHPと新ファイル形式
        statusBar.message("");
      }
    }else{
      statusBar.message("");
    }

    //表示確認ダイアログに位置表示
    if(dataSet.point!=null){
      //どのリストか？
      switch(listType){
        case LIST_CHECKED:
          // The second and third arguments differ only by list type: 3 for the checked list, 4 for
          // the confirm list, with -1 in both cases.
          appMediator.updateRefCoord(dataSet.point,3,-1);
          break;
        case LIST_CONFIRM:
          appMediator.updateRefCoord(dataSet.point,4,-1);
          break;
        default:
          ErrorLog.println("CoordList::this_valueChanged listType="+listType);
      }//end switch
    }

    //マウス操作の後では、キャンバスへフォーカス指定
    appMediator.requestFocusToCanvas3D();
  }//end selectedProcess


  //マウスリスナ
  void this_mouseReleased(MouseEvent e){
    // Only popup-trigger releases are handled. A plain left click reaches selection through the
    // list's own selection handling.
    if(e.isPopupTrigger()==false){
      return;
    }

    //右クリックされたアイテムを選択アイテムとする
    int index=locationToIndex(e.getPoint());
    if(getSelectedIndex()!=index){
      setSelectedIndex(index);
      // setSelectedIndex fires a non-adjusting selection event, which this_valueChanged ignores,
      // so the selection side effects are run explicitly here.
      selectedProcess();
    }//end if

    //ポップアップメニュー出力
    DataSet dataSet=(DataSet)getSelectedValue();
    if(dataSet==null){
      return;
    }
    // Entries without a menu still get selected but show nothing.
    if(dataSet.popupMenu!=null){
      //ポップアップメニュー表示
      dataSet.popupMenu.show(this,e.getX(),e.getY());
    }
  }//end this_mouseReleased


//==========================================
// 検証結果を取り扱う
//==========================================
  //リセット後、結果を適用する
  void setTinResult(ArrayList pointList,ArrayList listSource
    ,ArrayList segmentList,ArrayList listSourceSgmnt){

    //旧データをクリア
    defaultListModel.clear();
    // Reset here so that an empty result leaves no stale bounds. updateRect3d recomputes them at
    // the end.
    rect3d=null;
    // Report information belongs only to setCheckInfo results, so it is dropped for TIN results.
    checkInfo=null;

    //結果がある場合のみ登録
    if(pointList!=null){
      // listSource must be indexed in parallel with pointList and be at least as long, because
      // listSource.get(cnt) is called for every index.
      int size=pointList.size();
      if(size>0){ //リストがあるはず
        defaultListModel.ensureCapacity(size);
        // The first element decides the kind of the whole list, Point3d or TriApex. Every later
        // element is cast to that same type.
        if(pointList.get(0) instanceof Point3d){
          for(int cnt=0;cnt<size;cnt++){
            //元ファイル名を取得
            Object source=listSource.get(cnt);
            String fileName="";
            if((source!=null)&&(source instanceof DMElem)){
              fileName=((DMElem)source).getFileName();
            }
            //文字列作成
            boolean dataHide=AppOpt.hide(cnt); //開放判定
            Point3d point=(Point3d)pointList.get(cnt);
            // The label x shows point.y and the label y shows point.x, matching the SURVEY column
            // order of printItemsCsv. For example, point (100, 200, 5) is shown as x=200 y=100.
            String string="("+(cnt+1)+") "+fileName
              +" : TIN上にのっていない点: x="+Fmt.fmt(point.y,dataHide)
              +" y="+Fmt.fmt(point.x,dataHide)+" , "+Fmt.fmt(point.z,dataHide);
            //リスト登録
            Point3d pointNew=null;
            if(dataHide){
              source=null;
            }else{
              // A new Point3d is stored so that the entry does not hold the caller's object.
              pointNew=new Point3d(point.x,point.y,point.z);
            }
            DataSet dataSet=new DataSet(pointNew,string,source,null,null,null);
            defaultListModel.addElement(dataSet);
          }//endfor cnt
        }else if(pointList.get(0) instanceof TriApex){
          for(int cnt=0;cnt<size;cnt++){
            //元ファイル名を取得
            Object source=listSource.get(cnt);
            String fileName="";
            if((source!=null)&&(source instanceof DMElem)){
              fileName=((DMElem)source).getFileName();
            }
            //文字列作成
            boolean dataHide=AppOpt.hide(cnt); //開放判定
            TriApex triApex=(TriApex)pointList.get(cnt);
            // Both elevations at the shared XY are shown: getZ(false) first, then getZ(true).
            String string="("+(cnt+1)+") "+fileName
              +" : 同一XY座標で標高値が異なる点: "
              +"x="+Fmt.fmt(triApex.y,dataHide)
              +" y="+Fmt.fmt(triApex.x,dataHide)
              +" z="+Fmt.fmt(triApex.getZ(false),dataHide) //前
              +" , "+Fmt.fmt(triApex.getZ(true),dataHide);  //後
            //リスト登録
            Point3d point=null;
            if(dataHide){
              source=null;
            }else{
              // The marker uses the getZ(false) elevation, so the 3D point sits at the first of
              // the two heights.
              point=new Point3d(triApex.x,triApex.y,triApex.getZ(false)); //前
            }
            DataSet dataSet=new DataSet(point,string,source,null,null,null);
            defaultListModel.addElement(dataSet);
          }//endfor cnt
        }//endif
      }//endif
    }//endif

    //結果がある場合のみ登録
    if(segmentList!=null){
      int size=segmentList.size();
      // Segment entries are appended after the point entries. Their numbering restarts at (1) and
      // their hide index restarts at 0, and listSourceSgmnt must be parallel to segmentList.
      defaultListModel.ensureCapacity(size);
      for(int cnt=0;cnt<size;cnt++){
        //元ファイル名を取得
        Object source=listSourceSgmnt.get(cnt);
        String fileName="";
        if((source!=null)&&(source instanceof DMElem)){
          fileName=((DMElem)source).getFileName();
        }
        //文字列作成
        boolean dataHide=AppOpt.hide(cnt); //開放判定
        Segment3d segment=(Segment3d)segmentList.get(cnt);
        String string="("+(cnt+1)+") "+fileName
          +" : TIN上にのっていない線分: "
          +"("+Fmt.fmt(segment.initX,dataHide)
          +", "+Fmt.fmt(segment.initY,dataHide)
          +", "+Fmt.fmt(segment.initZ,dataHide)+")"
          +"- ("+Fmt.fmt(segment.termX,dataHide)
          +", "+Fmt.fmt(segment.termY,dataHide)
          +", "+Fmt.fmt(segment.termZ,dataHide)+")";
        //リスト登録
        Point3d point=null;
        if(dataHide){
          source=null;
        }else{
          // The entry location is the segment midpoint. For example, (0,0,10)-(4,2,20) gives
          // (2,1,15).
          double x=(segment.initX+segment.termX)/2.0;
          double y=(segment.initY+segment.termY)/2.0;
          double z=(segment.initZ+segment.termZ)/2.0;
          point=new Point3d(x,y,z);
        }
        DataSet dataSet=new DataSet(point,string,source,null,null,null);
        defaultListModel.addElement(dataSet);
      }//endfor cnt
    }//endif

    // Bounds are computed before the 3D update. Both read the model that was just filled.
    updateRect3d();
    update3DDraw();
  }//end setTinResult


  //リセット後、結果を適用する
  void setCheckResult(ArrayList point3sList,ArrayList pointList3s){

    //旧データをクリア
    defaultListModel.clear();
    // The model is cleared in place here. The two helpers below only append to it.
    rect3d=null;
    checkInfo=null;

    // Point groups are listed first and crossing segments after them, each group numbered from (1)
    // on its own.
    setPoint3s(point3sList);
    setSegment3ps(pointList3s);

    updateRect3d();
    update3DDraw();
  }//end setCheckResult


  //同一点で標高が異なる点
  private void setPoint3s(ArrayList point3sList){
    // A null list adds nothing. The caller has already cleared the model and still refreshes
    // bounds and 3D.
    if(point3sList==null){
      return;
    }

    //表示
    int size=point3sList.size();
    defaultListModel.ensureCapacity(size);

    for(int cnt=0;cnt<size;cnt++){
      //元ファイル名を取得（落ちないように）
      boolean dataHide=AppOpt.hide(cnt); //開放判定
      // Each element is an array of points that share one XY position. An empty array is skipped
      // but still uses up its number, which leaves a gap in the numbering.
      Point3s[] point3sArray=(Point3s[])point3sList.get(cnt);
      int length=point3sArray.length;
      if(length==0){
        continue;
      }

      // The file name comes from the first point's source only, and stays empty unless that source
      // is a DMElem.
      Object source=point3sArray[0].getSource();
      String fileName="";
      if(source!=null){
        if(source instanceof DMElem){
          fileName=((DMElem)source).getFileName();
        }
      }

      //共通文字列
      String string="("+(cnt+1)+") "+fileName
        +" : 同一XY座標で標高値が異なる点:";

      // Each point is written as (y,x,z), matching the swapped axis order used elsewhere in this
      // list.
      for(int cntA=0;cntA<length;cntA++){
        if(cntA!=0){
          string=string+",";
        }
        //文字列作成
        string=string+"("+Fmt.fmt(point3sArray[cntA].y,dataHide)
          +","+Fmt.fmt(point3sArray[cntA].x,dataHide)
          +","+Fmt.fmt(point3sArray[cntA].z,dataHide)+")";
      }//endfor cntA
      //距離出力
      if(length==2){ //2点を前提
        // The distance is signed, first minus second. For example, elevations 12.5 and 10.0 give
        // 2.5, while 10.0 and 12.5 give -2.5. It is printed only for exactly two points.
        double distance=point3sArray[0].z-point3sArray[1].z;
        string=string+" (距離="
          +Fmt.fmt(distance,dataHide)+")";
      }
      //リスト登録
      if(dataHide){
        DataSet dataSet=new DataSet(null,string,null,null,null,null);
        defaultListModel.addElement(dataSet);
      }else{
        // The first point of the group becomes both the marker location and the selection target.
        DataSet dataSet=new DataSet(point3sArray[0],string
          ,point3sArray[0].getSource(),null,null,null);
        defaultListModel.addElement(dataSet);
      }
    }//endfor cnt
  }//end setPoint3s


  //XY平面上で交差する3次元の線分
  private void setSegment3ps(ArrayList pointList3s){
    if(pointList3s==null){
      return;
    }

    //交点を求め、３次元座標にセット
    int size=pointList3s.size();
    defaultListModel.ensureCapacity(size);

    for(int cnt=0;cnt<size;cnt++){
      // Each element must be a pair of segments. Anything else is logged and skipped.
      Segment3p[] segment3pArray=(Segment3p[])pointList3s.get(cnt);
      if(segment3pArray.length!=2){
        ErrorLog.println("CoordList::setSegment3ps length="
          +segment3pArray.length);
        continue;
      }

      //座標と元データ
      Segment3p segment3p=segment3pArray[0];
      Segment3p segment3p2=segment3pArray[1];
      Point3d pointA1=segment3p.getInit();
      Point3d pointA2=segment3p.getTerm();
      Point3d pointB1=segment3p2.getInit();
      Point3d pointB2=segment3p2.getTerm();

      //XY平面交点（直線で求まらなければ線分で求める）
      boolean checkVertical=false;
      // The infinite-line intersection is tried first. If it fails, the bounded-segment test with
      // the true flag is used, and only when both fail is the pair skipped.
      if(!Geom2d.getLineIntersection(pointA1.x,pointA1.y,pointA2.x,pointA2.y
        ,pointB1.x,pointB1.y,pointB2.x,pointB2.y)){
        if(!Geom2d.getIntersection(pointA1.x,pointA1.y,pointA2.x,pointA2.y
          ,pointB1.x,pointB1.y,pointB2.x,pointB2.y,true)){
          checkVertical=true;
        }
      }
      if(checkVertical){
        ErrorLog.println("CoordList::setSegment3ps not intersect");
        continue;
      }
      // The results are read from Geom2d's static fields, so they must be copied right after the
      // intersection call and before any other Geom2d call overwrites them.
      double x=Geom2d.intersectionX;
      double y=Geom2d.intersectionY;

      //normalized s,t(0-1)
      double normalizedS=Geom2d.parameterS;
      double normalizedT=Geom2d.parameterT;
      double pointEV1=Geom3d.calcElevation(pointA1.z,pointA2.z,normalizedS);
      double pointEV2=Geom3d.calcElevation(pointB1.z,pointB2.z,normalizedT);

      //交点の標高
      Object source=null;
      // The source is taken from the higher segment at the crossing, and the first segment wins a
      // tie.
      if(pointEV1>=pointEV2){
        source=segment3p.getSource();
      }else{
        source=segment3p2.getSource();
      }
      String fileName="";
      if(source!=null){//落ちないように
        if(source instanceof DMElem){
          fileName=((DMElem)source).getFileName();
        }
      }

      //文字列
      Object sourceA=segment3p.getSource();
      Object sourceB=segment3p2.getSource();
      boolean dataHide=AppOpt.hide(cnt); //開放判定
      StringBuffer stringBuffer=new StringBuffer();
      stringBuffer.append("("+(cnt+1)+") "+fileName+" : ");
      stringBuffer.append("XY平面上で交差する3次元の線分:");
      if((sourceA!=null)&&(sourceB!=null)){
        if((sourceA instanceof DMElem)&&(sourceB instanceof DMElem)){
          DMElem dmElemA=(DMElem)sourceA;
          DMElem dmElemB=(DMElem)sourceB;
          dmElemA.getClassCode();
          dmElemB.getClassCode();
          //文字列(4文字版)
          stringBuffer.append(" "+DMInfo.getCodeName(dmElemA)+"と"
            +DMInfo.getCodeName(dmElemB));
        }
      }
      //Point3dの文字列
      stringBuffer.append(" "+segment3p.getStringSurvey(dataHide)+" ");
      stringBuffer.append(" "+segment3p2.getStringSurvey(dataHide)+" ");
      // The crossing is printed in (y, x) order, followed by its elevation part.
      stringBuffer.append(" 交点："+"("+Fmt.fmt(y,dataHide)+", "
        +Fmt.fmt(x,dataHide)+", ");
      // Equal elevations print one value. Otherwise both are printed with their absolute
      // difference, so 15.0 and 12.0 print (15.0, 12.0) and a distance of 3.0.
      if(Geom2d.isSame(pointEV1,pointEV2)){
        stringBuffer.append(Fmt.fmt(pointEV1,dataHide)+")");
      }else{
        stringBuffer.append("("+Fmt.fmt(pointEV1,dataHide)
          +", "+Fmt.fmt(pointEV2,dataHide)+")"
          +" 距離="+Fmt.fmt(Math.abs(pointEV1-pointEV2),dataHide)+")");
      }

      //リスト登録
      Point3d pointReal=null;
      if(dataHide){
        source=null;
      }else{
        // The marker sits at the higher of the two elevations, matching the chosen source.
        pointReal=new Point3d(x,y
          ,(pointEV1>=pointEV2)?(pointEV1):(pointEV2));
      }
      DataSet dataSet=new DataSet(pointReal,stringBuffer.toString()
        ,source,null
        ,null,null);
      defaultListModel.addElement(dataSet);
    }//endfor cnt
  }//end setSegment3ps


  //汎用結果を適用する
  void setResultGeneral(ArrayList point3dList,ArrayList stringList
    ,ArrayList sourceList,ArrayList popupMenuList){

    //旧データをクリア
    defaultListModel.clear();
    // The old model is cleared in place first, so every early return below leaves an empty list.
    rect3d=null;
    checkInfo=null;

    //結果がない場合、返る
    if((point3dList==null)||(stringList==null)){
      // Even with nothing to show, the 3D layer is refreshed so that markers from the previous
      // result are removed.
      update3DDraw();
      return;
    }

    //設定データサイズ判定
    int itemSize=point3dList.size();
    if(itemSize==0){
      update3DDraw();
      return;
    }
    // The string list must match the point list one to one. On a mismatch nothing is listed.
    if(stringList.size()!=itemSize){
      ErrorLog.println("CoordList::setResultGeneral not match size");
      update3DDraw();
      return;
    }

    //リスト登録
    DefaultListModel defaultListModelTemp=new DefaultListModel();
    defaultListModelTemp.ensureCapacity(itemSize);
    for(int cnt=0;cnt<itemSize;cnt++){
      //各種データ設定
      Point3d point3d=(Point3d)point3dList.get(cnt);
      String string=(String)stringList.get(cnt);
      Object source=null;
      // When sourceList is given, it must be at least as long as point3dList, because it is read
      // at every index without a size check.
      if(sourceList!=null){ //nullが許可されているので
        source=sourceList.get(cnt);
      }
      JPopupMenu popupMenu=null;
      if(popupMenuList!=null){
        // popupMenuList may be shorter than the item list. Rows past its end simply get no menu.
        if(cnt<popupMenuList.size()){
          popupMenu=(JPopupMenu)popupMenuList.get(cnt);
        }
      }
      //リスト追加
      DataSet dataSet=new DataSet(point3d,string,source,popupMenu,null,null);
      defaultListModelTemp.addElement(dataSet);
    }//endfor cnt

    //データセット
    defaultListModel=defaultListModelTemp;
    setModel(defaultListModel);
    updateRect3d();
    update3DDraw();
  }//end setResultGeneral


  //位相エラー追加
  void appendCheckInfo(CheckInfo checkInfo){
    // When a report is already shown, the new one is merged into that same CheckInfo object in
    // place, and the whole list is rebuilt from the merged result.
    CheckInfo checkInfoMerge;
    //既存チェックがあるかどうか？
    if(this.checkInfo!=null){
      checkInfoMerge=this.checkInfo;
      checkInfoMerge.merge(checkInfo); //情報追加
    }else{
      checkInfoMerge=checkInfo;
    }
    //改めて表示
    setCheckInfo(checkInfoMerge,null);
  }


  /**
   * Rebuilds the list from a report. Each CheckSet supplies location, text, source, polyline and
   * fill, and popup menus are matched by index when a list of them is given.
   */
  void setCheckInfo(CheckInfo checkInfo,ArrayList popupMenuList){

    //旧データをクリア
    defaultListModel.clear();
    rect3d=null;
    // The report is stored before the checks below, so getCheckInfo returns it even when it is
    // null or empty and the list stays blank.
    this.checkInfo=checkInfo;

    //結果がない場合、返る
    if(checkInfo==null){
      update3DDraw();
      return;
    }
    // An empty report is treated like no report: the list stays empty and the 3D layer is cleared.
    if(checkInfo.size()<=0){
      update3DDraw();
      return;
    }

    CheckSet[] checkSet=checkInfo.getCheckSet();

    if(checkSet==null){
      update3DDraw();
      return;
    }

    //設定データサイズ判定
    int itemSize=checkSet.length;
    if(itemSize==0){
      update3DDraw();
      return;
    }

    //リスト登録
    DefaultListModel defaultListModelTemp=new DefaultListModel();
    defaultListModelTemp.ensureCapacity(itemSize);
    for(int cnt=0;cnt<itemSize;cnt++){
      JPopupMenu popupMenu=null;
      if(popupMenuList!=null){
        if(cnt<popupMenuList.size()){
          popupMenu=(JPopupMenu)popupMenuList.get(cnt);
        }
      }//endif

      //登録する文字列作成
      String string;
      // A positive number becomes a prefix. For example, number 7 with description "gap" is listed
      // as "(7) gap", while 0 or a negative number gives just "gap".
      if(checkSet[cnt].getNumber()>0){
        string="("+checkSet[cnt].getNumber()+") "
          +checkSet[cnt].getDescription();
      }else{
        string=checkSet[cnt].getDescription();
      }

      //リスト追加
      DataSet dataSet=new DataSet(checkSet[cnt].getPoint3d()
        ,string,checkSet[cnt].getSource(),popupMenu
        ,checkSet[cnt].getPolyline3d()
        ,checkSet[cnt].getColorFill());
      defaultListModelTemp.addElement(dataSet);
    }//endfor cnt

    //データセット
    defaultListModel=defaultListModelTemp;
    setModel(defaultListModel);
    updateRect3d();
    update3DDraw();
  }//end setCheckInfo


//==========================================
// インターフェイスメソッド
//==========================================
  final int getItemCount(){
    // Counts the currently installed model, which may have been replaced by a setter.
    ListModel listModel=getModel();
    if(listModel==null){
      return 0;
    }else{
      return listModel.getSize();
    }
  }


  //要素が１つでもあるかどうか？
  public boolean hasItem(){
    ListModel listModel=getModel();
    if(listModel==null){
      return false;
    }
    if(listModel.getSize()>0){
      return true;
    }else{
      return false;
    }
  }//end hasItem


  /**
   * Two passes over the model: the first counts entries with a point and sizes the array, the
   * second fills it. The result is null rather than an empty array when no entry has a point.
   */
  public Point3s[] getPoints(){
    ListModel listModel=getModel();
    if(listModel==null){
      return null;
    }
    int size=listModel.getSize();
    if(size==0){
      return null;
    }
    //最初のループ
    int num=0;
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.point!=null){num++;}
    }
    if(num==0){
      return null;
    }

    //セカンドループ
    Point3s[] point3sArray=new Point3s[num];
    num=0;
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.point!=null){
        // Each returned point is a new Point3s that carries the entry text as its label.
        point3sArray[num]=new Point3s(dataSet.point.x,dataSet.point.y,dataSet.point.z,dataSet.string);
        num++;
      }
    }
    return point3sArray;
  }//end getPoints


  /**
   * Same two-pass counting as getPoints, but the entries' own polyline objects are returned rather
   * than copies.
   */
  public Polyline3d[] getPolylines(){
    ListModel listModel=getModel();
    if(listModel==null){
      return null;
    }
    int size=listModel.getSize();
    if(size==0){
      return null;
    }
    //最初のループ
    int num=0;
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.polyline3d!=null){num++;}
    }
    if(num==0){
      return null;
    }

    //セカンドループ
    Polyline3d[] polylineArray=new Polyline3d[num];
    num=0;
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.polyline3d!=null){
        polylineArray[num]=dataSet.polyline3d;
        num++;
      }
    }
    return polylineArray;
  }//end getPolylines


//==========================================
//内部メソッド
//==========================================
  //3Dの描画データを更新します
  private void update3DDraw(){
    // Either of these may be null. Scene calls are then skipped, but the visibility flags below
    // are still updated.
    TrunkScene trunkScene=appMediator.getTrunkScene();
    Vector3d offsetVector=appMediator.getOffsetVector();

    //既存のTINを破棄
    if(tinScene!=null){
      // The previous fill TIN is discarded at the start, so every rebuild creates a new one, and
      // tinScene stays null when no entry is filled.
      tinScene.tearDown(); //安全のためのteardown
      tinScene=null;
    }

    ListModel listModel=getModel();
    // With no model, the list's points and polylines are cleared and its layer is marked as not
    // shown.
    if(listModel==null){
      //表示フラグも変更
      switch(listType){
        case LIST_CHECKED:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.clearCheckedPolylines();
            trunkScene.clearCheckedPoints(offsetVector);
          }
          appMediator.updateShowCheckedPoints(false,0);
        break;
        case LIST_CONFIRM:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.clearConfirmPolylines();
            trunkScene.clearConfirmPoints(offsetVector);
          }
          appMediator.updateShowConfirmPoints(false,0);
        break;
      }//endswitch
      return;
    }

    //数をカウント
    int size=listModel.getSize();
    // An empty model is handled the same way as a missing one.
    if(size==0){
      //表示フラグも変更
      switch(listType){
        case LIST_CHECKED:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.clearCheckedPolylines();
            trunkScene.clearCheckedPoints(offsetVector);
          }
          appMediator.updateShowCheckedPoints(false,0);
        break;
        case LIST_CONFIRM:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.clearConfirmPolylines();
            trunkScene.clearConfirmPoints(offsetVector);
          }
          appMediator.updateShowConfirmPoints(false,0);
        break;
      }//endswitch
      return;
    }

    int pointNum=0;
    int polylineNum=0;
    int tinNum=0; //TINの数
    // tinNum counts closed, filled polylines with a nonzero 2D area. The collection loop below
    // does not check the area, so zero-area polylines are filtered out there instead.
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.point!=null){
        pointNum++;
      }
      if(dataSet.polyline3d!=null){
        polylineNum++;
        //TIN判定
        if((dataSet.colorFill!=null)
          &&(dataSet.polyline3d.isClosed())
          &&(dataSet.polyline3d.getArea2D()!=0.0)){
          tinNum++;
        }//endif
      }
    }//endfor cnt

    //表示フラグも変更
    if((pointNum==0)&&(polylineNum==0)){
      switch(listType){
        case LIST_CHECKED:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.clearCheckedPolylines();
            trunkScene.clearCheckedPoints(offsetVector);
          }
          appMediator.updateShowCheckedPoints(false,0);
        break;
        case LIST_CONFIRM:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.clearConfirmPolylines();
            trunkScene.clearConfirmPoints(offsetVector);
          }
          appMediator.updateShowConfirmPoints(false,0);
        break;
      }//endswitch
      return;
    }

    //位置がないときには、ここまで来ない
    double[] xArray=new double[pointNum];
    double[] yArray=new double[pointNum];
    double[] zArray=new double[pointNum];

    //点セット
    pointNum=0;
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.point!=null){
        xArray[pointNum]=dataSet.point.x;
        yArray[pointNum]=dataSet.point.y;
        zArray[pointNum]=dataSet.point.z;
        pointNum++;
      }
    }//endFor cnt

    //追加描画
    switch(listType){
      case LIST_CHECKED:
        if((trunkScene!=null)&&(offsetVector!=null)){
          // Points are added when any exist. Otherwise the layer's points are cleared, because an
          // entry list with only polylines still reaches this point.
          if(pointNum>0){
            trunkScene.addCheckedPoints(pointNum,xArray,yArray,zArray);
          }else{
            trunkScene.clearCheckedPoints(offsetVector);
          }
        }
        // The layer is flagged as shown whenever there is at least one point or polyline.
        appMediator.updateShowCheckedPoints(true,0);
      break;
      case LIST_CONFIRM:
        if((trunkScene!=null)&&(offsetVector!=null)){
          if(pointNum>0){
            trunkScene.addConfirmPoints(pointNum,xArray,yArray,zArray);
          }else{
            trunkScene.clearConfirmPoints(offsetVector);
          }
        }
        appMediator.updateShowConfirmPoints(true,0);
      break;
    }//endswitch

    //ポリライン点セット
    //ポリラインについては、全クリアが必要
    switch(listType){
      case LIST_CHECKED:
        if((trunkScene!=null)&&(offsetVector!=null)){
          trunkScene.clearCheckedPolylines();
        }
      break;
      case LIST_CONFIRM:
        if((trunkScene!=null)&&(offsetVector!=null)){
          trunkScene.clearConfirmPolylines();
        }
      break;
    }//endswitch
    // Collects every polyline, filled or not, in list order, for the line layer.
    if(polylineNum>0){
      Polyline3d[] polyline3dArray=new Polyline3d[polylineNum];
      polylineNum=0;
      for(int cnt=0;cnt<size;cnt++){
        DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
        if(dataSet.polyline3d!=null){
          polyline3dArray[polylineNum]=dataSet.polyline3d;
          polylineNum++;
        }
      }
      //追加描画
      switch(listType){
        case LIST_CHECKED:
         if((trunkScene!=null)&&(offsetVector!=null)){
           trunkScene.addCheckedPolylines(polyline3dArray);
         }
        break;
        case LIST_CONFIRM:
          if((trunkScene!=null)&&(offsetVector!=null)){
            trunkScene.addConfirmPolylines(polyline3dArray);
          }
        break;
      }//endswitch
    }//endif

    // The fill TIN is built only when a scene exists. The offset vector is passed on even if it is
    // null.
    if((tinNum>0)&&(trunkScene!=null)){
      Polyline3d[] tinSource3dArray=new Polyline3d[tinNum]; //最大
      Color fillColor=null;
      ArrayList triPointTileList=new ArrayList(tinNum);
      for(int cnt=0;cnt<size;cnt++){
        DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
        if((dataSet.colorFill!=null)&&(dataSet.polyline3d!=null)&&(dataSet.polyline3d.isClosed())){
          //TINを作成する
          if(fillColor==null){
            fillColor=dataSet.colorFill;
          }
          //SHPはレコードからTINを作成
          if((dataSet.triPointTile==null)&&(dataSet.source!=null)
              &&(dataSet.source instanceof SHPPolyline)){
            SHPPolyline shpPolyline=(SHPPolyline)dataSet.source;
            SHPRecord shpRecord=shpPolyline.getShpRecord();
            dataSet.triPointTile=SHPTinUtil.createPolygonTin(shpRecord,true);
          }
          //NIF,DM TINを作成する
          if(dataSet.triPointTile==null){ //SHPでの作成に失敗する場合、含む
            Polyline3d polyline3d=dataSet.polyline3d;
            double area2d=polyline3d.getArea2D();
            if(area2d==0.0){
              polyline3d=null; //面積ゼロはTINを作らない
            }else if(area2d<0.0){ //右回りはTinじゃダメ
              polyline3d=(Polyline3d)polyline3d.clone(); //まず複製して
              polyline3d.reverse();
            }
            if(polyline3d!=null){
              // The resulting tile is cached on the entry, so later redraws reuse it instead of
              // triangulating again.
              dataSet.triPointTile=TINUtil.createLoopTIN(
                polyline3d.size()
                ,polyline3d.getX(),polyline3d.getY(),polyline3d.getZ()
                ,null,0.0);
            }
          }//endif
          if(dataSet.triPointTile!=null){
            triPointTileList.add(dataSet.triPointTile);
          }
        }//endif
      }//endFor

      if(triPointTileList.size()>0){
        // All entry tiles are merged into one, so a single TINScene and a single colour serve
        // every filled entry.
        TriPointTile triPointTile=TriPointTile.createMerged(triPointTileList);
        if(triPointTile!=null){
          tinScene=new TINScene();
          // Tile lists 0 to 35 are read in turn, and empty or missing ones are skipped.
          for(int cnt=0;cnt<36;cnt++){
            //リスト取り出し
            ArrayList triPointList=triPointTile.getTriPointList(cnt);
            if((triPointList==null)||(triPointList.size()==0)){
              continue;
            }
            //tin作成
            tinScene.addTriPoint(triPointList,cnt,0
              ,offsetVector);
          }//endFor
          //色を指定
          tinScene.setColorSpecial(new Color3fCompensate(fillColor));
          //浮かないためのオフセット
          tinScene.setElevOffset(TIN_ELEV_OFFSET);
          //コンパイルが必要
          tinScene.getSceneGroup().compile();
          //three dimension space
          trunkScene.addTinGroup(tinScene.getSceneGroup());
        }//endIf
      }//endIf
    }//endIf
  }//end update3DDraw


  /**
   * Writes one line per entry that has text, including hidden entries, whose numbers were already
   * formatted with the hide flag.
   */
  public void printItemsTxt(PrintStream out){
    ListModel listModel=getModel();
    if(listModel==null){
      return;
    }
    int size=listModel.getSize();
    if(size==0){
      return;
    }
    //println
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.string!=null){
        out.println(dataSet.string);
      }
    }//endFor cnt
  }//end printItemsTxt


  /**
   * Writes a header line, then one row per entry. With pointCheck the columns are X,Y,Z followed
   * by the quoted text; otherwise the quoted text comes first, followed by X,Y.
   */
  public void printItemsCsv(boolean pointCheck,boolean consider83d
    ,boolean putSpace,PrintStream out){
    ListModel listModel=getModel();
    if(listModel==null){return;}
    int size=listModel.getSize();
    if(size==0){return;}
    //println
    if(pointCheck){
      out.print("X,Y,Z,");
      out.print("CHECKLIST0");out.print(",");
      // The header's fourth field records the axis order. SURVEY means that Y is written before X
      // in the rows.
      if(consider83d){
        out.print("SURVEY");out.print(",");
      }else{
        out.print("MATH");out.print(",");
      }
      if(putSpace){
        out.println("SPACE");
      }else{
        out.println("ZERO");
      }
    }else{
      out.print("C,X,Y,");
      out.print("CHECKLIST0");out.print(",");
      if(consider83d){
        out.print("SURVEY");out.print(",");
      }else{
        out.print("MATH");out.print(",");
      }
      out.println();
    }
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      //点も文字列もないものは出力しない
      if((dataSet.point==null)&&(dataSet.string==null)){
        continue;
      }
      Point3d point=dataSet.point;
      if(pointCheck){
        if(point!=null){
          //座標
          if(consider83d){
            // With consider83d the row swaps the axes. For example, point (100.5, 200.25, 3.0)
            // becomes "200.25,100.5,3.0,".
            out.print(point.y+","+point.x+",");
          }else{
            out.print(point.x+","+point.y+",");
          }
          //標高
          if(point.z>-999.0){
            out.print(point.z+",");
          }else{
            if(putSpace){
              out.print(",");
            }else{
              out.print("0.0,");
            }//endif
          }//endif
        }else{
          // Entries without a point keep their column alignment by writing three empty fields
          // before the text.
          out.print(",,,");
        }//endif
        //文字列
        if(dataSet.string!=null){
          out.println("\""+dataSet.string+"\"");
        }else{
          out.println();
        }
      }else{
        //文字列
        if(dataSet.string!=null){
          out.print("\""+dataSet.string+"\",");
        }else{
          out.print(",");
        }
        //座標
        if(point!=null){
          if(consider83d){
            out.print(point.y+","+point.x+",");
          }else{
            out.print(point.x+","+point.y+",");
          }
        }else{
          // Without a point, two empty fields stand for X and Y.
          out.print(",,");
        }
        out.println();
      }//endif
    }//endFor cnt
  }//end printItemsCsv


//----------------------------------------------------------------------------
//座標位置によるセッター
//----------------------------------------------------------------------------
  //引数の座標に最も近い点、該当なければnull
  //対象リストが表示中のものであることが前提
  public Point3d searchNearestPoint(double xCurrent,double yCurrent
    ,double zCurrent,double xMin,double yMin,double zMin,double xMax
    ,double yMax,double zMax){
    // Searches the installed model. Only entries inside the inclusive box from min to max on all
    // three axes take part.
    ListModel listModel=getModel();
    if(listModel==null){return null;}
    int size=listModel.getSize();
    if(size==0){return null;}

    //探索
    boolean find=false;
    double x=0.0,y=0.0,z=0.0;
    double currentDistance=Double.POSITIVE_INFINITY;
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)listModel.getElementAt(cnt);
      if(dataSet.point!=null){
        Point3d point=dataSet.point;
        if((point.x>=xMin)&&(point.y>=yMin)&&(point.z>=zMin)
          &&(point.x<=xMax)&&(point.y<=yMax)&&(point.z<=zMax)){
          double dx=point.x-xCurrent;
          double dy=point.y-yCurrent;
          double dz=point.z-zCurrent;
          // Squared distance is enough for comparison. For example, offsets (3,4,0) give 25, which
          // beats another candidate at (1,1,5), which gives 27.
          double distance=(dx*dx)+(dy*dy)+(dz*dz);
          // The first point in the box is taken outright. Later ones replace it only when strictly
          // closer, so in a tie the earlier entry wins.
          if(find==false){
            x=point.x;
            y=point.y;
            z=point.z;
            currentDistance=distance;
            find=true;
          }else if(distance<currentDistance){
            x=point.x;
            y=point.y;
            z=point.z;
            currentDistance=distance;
          }//endif
        }//endif
      }//endIf
      //線は、それぞれの線の形状で最近点を持つ
      if(dataSet.polyline3d!=null){
        Polyline3d polyline3d=dataSet.polyline3d;
        // Each polyline reports the index of its own nearest vertex within the same box, or a
        // negative value when none falls inside.
        int index=polyline3d.getNearestIndex(xCurrent,yCurrent,zCurrent
          ,xMin,yMin,zMin,xMax,yMax,zMax);
        // Skipping to the next entry is enough here, because the polyline check is the last step
        // of the loop body.
        if(index<0){continue;}
        double[] xArray=polyline3d.getX();
        double[] yArray=polyline3d.getY();
        double[] zArray=polyline3d.getZ();
        double dx=xArray[index]-xCurrent;
        double dy=yArray[index]-yCurrent;
        double dz=zArray[index]-zCurrent;
        double distance=(dx*dx)+(dy*dy)+(dz*dz);
        if(find==false){
          x=xArray[index];
          y=yArray[index];
          z=zArray[index];
          currentDistance=distance;
          find=true;
        }else if(distance<currentDistance){
          x=xArray[index];
          y=yArray[index];
          z=zArray[index];
          currentDistance=distance;
        }//endif
      }//endIf
    }//endFor cnt

    //出力
    if(find){
      // A new point is returned, so the caller never holds a list entry's own object.
      return new Point3d(x,y,z);
    }else{
      return null;
    }
  }//end searchNearestPoint



//----------------------------------------------------------------------------
//2D描画情報セッター
//----------------------------------------------------------------------------
  void setPointRadius(float pointSkrn){
    // Converts a point size to a radius by adding 1.1, halving and truncating. For example, 5.0
    // gives 3, 1.0 gives 1, and 0.0 gives 0.
    pointRadius=(int)((pointSkrn+1.1)/2.0);
  }//end setPointRadius


//----------------------------------------------------------------------------
//2D描画
//----------------------------------------------------------------------------
  public void draw2D(double[][] matrixMfd,Graphics g){
    //リストモデルがない場合
    DefaultListModel defaultListModelTemp=(DefaultListModel)getModel();
    if(defaultListModelTemp==null){return;}
    int size=defaultListModelTemp.getSize();
    if(size==0){return;}

    //draw2d
    Object[] dataSetArray=defaultListModelTemp.toArray();

    //色が変わらなければ、変更しない
    Color selectColor=null;

    //塗りつぶし表示を実行
    for(int cnt=0;cnt<size;cnt++){
      // In the first pass only the fills are drawn, so the points and outlines from the second
      // pass appear on top of them.
      DataSet dataSet=(DataSet)dataSetArray[cnt];
      if((dataSet.colorFill!=null)&&(dataSet.polyline3d!=null)
        &&(dataSet.polyline3d.isClosed())){
        //色決定
        if(dataSet.colorFill!=selectColor){
          g.setColor(dataSet.colorFill);
          selectColor=dataSet.colorFill;
        }
        //描画用TINがある
        if(dataSet.triPointTile!=null){
          // Draws the entry's own cached triangles. This handles concave rings that a plain
          // polygon fill might not render as intended.
          ArrayList triPointList=dataSet.triPointTile.getTriPointList();
          if((triPointList!=null)&&(triPointList.size()>0)){
            Object[] triPointArray=triPointList.toArray();
            for(int cntB=0;cntB<triPointArray.length;cntB++){
              TriPoint triPoint=(TriPoint)triPointArray[cntB];
              //標高は無視
              DrawUtil.fillTriangle(triPoint.apex0.x,triPoint.apex0.y
              ,triPoint.apex1.x,triPoint.apex1.y
              ,triPoint.apex2.x,triPoint.apex2.y
              ,0.0,matrixMfd,g);
            }//endFor cntB
          }//endIf
        }else{
          // Without a TIN, the ring is filled directly as a polygon.
          DrawUtil.fillPolygon(dataSet.polyline3d.size()
          ,dataSet.polyline3d.getX(),dataSet.polyline3d.getY(),0.0
          ,matrixMfd,g);
        }
      }//endIf
    }//endFor cnt

    //色決定
    //リスト種類判定
    switch(listType){
      // The checked list is drawn in magenta, and the confirm list or any other list type in cyan.
      case CoordList.LIST_CHECKED:
        g.setColor(Color.magenta);
      break;
      default:
        g.setColor(Color.cyan);
    }//endSwitch

    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)dataSetArray[cnt];
      // Draws each point with the radius from setPointRadius.
      if(dataSet.point!=null){
        DrawUtil.drawPoint(dataSet.point.x,dataSet.point.y,0
          ,pointRadius,matrixMfd,g);
      }//endIf
      // Every polyline is outlined, filled or not.
      if(dataSet.polyline3d!=null){
        DrawUtil.drawPolyline(dataSet.polyline3d.size()
          ,dataSet.polyline3d.getX(),dataSet.polyline3d.getY(),matrixMfd,g);
      }//endIf
    }//endFor cnt
  }//end draw2D


//----------------------------------------------------------------------------
//範囲更新、取得
//----------------------------------------------------------------------------
  private void updateRect3d(){
    // Reset first, so every early return below leaves the bounds null.
    rect3d=null;

    //リストモデルがない場合
    DefaultListModel defaultListModelTemp=(DefaultListModel)getModel();
    if(defaultListModelTemp==null){
      return;
    }
    int size=defaultListModelTemp.getSize();
    if(size==0){
      return;
    }

    //rect3dを作成
    rect3d=new Rect3d();
    Object[] dataSetArray=defaultListModelTemp.toArray();
    for(int cnt=0;cnt<size;cnt++){
      DataSet dataSet=(DataSet)dataSetArray[cnt];
      if(dataSet.point!=null){
        // Points and polylines both expand the bounds, with Z ignored. An entry can contribute
        // both.
        rect3d.expand(dataSet.point,false); //Z無視
      }
      if(dataSet.polyline3d!=null){ //点とポリライン両方があるとして
        rect3d.expand(dataSet.polyline3d,false); //Z無視
      }
    }//endFor cnt

    //有効ではない
    if(rect3d.isValid()==false){
      rect3d=null;
    }
  }//end updateRect3d


  /**
   * Null means there is nothing to frame in the 2D view.
   */
  Rect3d getRect3d(){
    return rect3d;
  }//end getRect3d


  /**
   * Returns the report from the last setCheckInfo, or null after any other setter.
   */
  CheckInfo getCheckInfo(){
    return checkInfo;
  }//end getCheckInfo


  /**
   * Does nothing when the last update3DDraw built no fill TIN.
   */
  void setVisbleTinScene(boolean visible){
    if(tinScene==null){ //まだ作っていない or すでに解放済み
      return;
    }
    tinScene.setVisible(visible);
  }//end setVisbleTinScene

} //end of class
