/*
 * Traces contour lines of a RectGridXY at each multiple of a fixed interval within the grid's
 * elevation range and orients them so that higher ground lies to the right. process00 walks the
 * levels from highest to lowest and calls process01 for each one. process01 gets that level's
 * segments from the grid, links them in a NetWork and joins them into polylines added to a list
 * shared across levels. process00 then reverses lines as needed and can clip them to a rectangle.
 * Unclear orientations and branching nodes go to CheckInfo objects, numbered by two counters that
 * reset at each process00 call.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

public class RectGridXYContour{

/** 等高線を作成する対象の格子 */
private RectGridXY rectGridXy;

/**
 * Vertical spacing between contour levels; the levels are its integer multiples.
 */
private double contourInterval;

/**
 * Sequence numbers for the entries added to checkInfoIntersect and checkInfoConfirm.
 */
private int consecutiveChecked;
private int consecutiveConfirm;


public RectGridXYContour(RectGridXY rectGridXy,double contourInterval){

this.rectGridXy=rectGridXy;
this.contourInterval=contourInterval; 
// An interval that is zero or negative is only logged and is still stored.
if(contourInterval<=0d){
    ErrorLog.println("RectGridXYContour::RectGridXYContour contourInterval = "+contourInterval); 
    }
}// end of public RectGridXYContour(RectGridXY rectGridXy,double contourInterval){

public Polyline3d[] process00(Rect2d rect2d,CheckInfo checkInfoIntersect,CheckInfo checkInfoConfirm,MeasurableAction measurableAction){

Rect3d rect3d=this.rectGridXy.getRect3d();

/**
 * 標高範囲を等高線間隔で割った商に余裕を持たせて、作成する倍数の範囲を求める<br> 
 */
int frequencyMin,frequencyMax; 
// Worked case: minZ=12.3, maxZ=47.8 and interval 10 give frequencyMin=(int)(2.3/10)-1=-1 and
// frequencyMax=(int)(57.8/10)+1=6, so the loop runs ii=6 down to 0 and keeps only 40, 30 and 20,
// which lie inside the range.
frequencyMin=(int)((rect3d.minZ-this.contourInterval)/this.contourInterval)-1;
frequencyMax=(int)((rect3d.maxZ+this.contourInterval)/this.contourInterval)+1;


ArrayList arrayListPolyline3d=new ArrayList(1000000);


if(measurableAction!=null){
    // The progress total equals the number of loop passes, including levels that are later
    // skipped.
    measurableAction.measureCountAll=(long)(frequencyMax-frequencyMin);
    measurableAction.measureCountCurrent=0;
    }

this.consecutiveChecked=0;
this.consecutiveConfirm=0;

double itf; 
int ii;

//　------------------------------------------------

for(ii=frequencyMax;ii>frequencyMin;ii--){//標高の高い方から作成


if(measurableAction!=null)measurableAction.measureCountCurrent++;

itf=this.contourInterval*ii;

// Multiples outside the grid's elevation range are skipped but still counted as progress.
if(itf>rect3d.maxZ)continue;
if(itf<rect3d.minZ)continue;

if(measurableAction!=null)measurableAction.measureString1="等高線作成 標高値 = "+Fmt.fmt(itf,1);

process01(itf,rect2d,arrayListPolyline3d,checkInfoIntersect,checkInfoConfirm);

}//end of for ii--

if(arrayListPolyline3d.isEmpty()==true){ 
    Chk.wrt("RectGridXYContour::process00 empty arrayListPolyline3d");
    return null;
    }

Object[] object0=arrayListPolyline3d.toArray(); 

Polyline3d[] polyline3d0=new Polyline3d[object0.length]; 
System.arraycopy(object0,0,polyline3d0,0,object0.length); 

/**
 * 等高線の向きを、点列の右側が山側になるようにそろえる<br>
 */
confirm:
for(ii=0;ii<polyline3d0.length;ii++){

    // A result of -1 means the higher side is on the left and 1 means it is on the right; any
    // other value is treated as undecided.
    int topology=this.rectGridXy.whichIsMountainSide(polyline3d0[ii].size(),polyline3d0[ii].getX(),polyline3d0[ii].getY());

    // 左側が山側の場合は反転
    if(topology==-1){
	polyline3d0[ii].reverse();
	continue confirm;
	}

    // 右側が山側の場合はそのまま
	if(topology==1){
        continue confirm;
	}

    // 判定が明確でない場合は面積の符号でそろえる
	if (polyline3d0[ii].getArea2D()>0) { // 面積が正の時は反転
		// Undecided lines fall back on the sign of the 2D area: only a line with positive area is
		// reversed, and others keep their order.
		polyline3d0[ii].reverse();
	}

    // The clone is taken after any reversal, so the recorded copy has the final direction.
    Polyline3d polyline3d00=(Polyline3d)polyline3d0[ii].clone();


    // 矩形内の部分についてだけ判定不明確として記録する
	if(rect2d!=null){

        // With a rectangle, each inside piece of the undecided line gives one entry, placed at the
        // piece's first point, with the whole line attached.
        Polyline3d[] polyline3d100=PolylineClipUtil.getInsidePolyline(polyline3d00,rect2d); 
        if(polyline3d100!=null){
            if(checkInfoIntersect!=null)for(int jj=0;jj<polyline3d100.length;jj++){
                Point3d point3d=polyline3d100[jj].getFirstPoint();
                this.consecutiveChecked++;
                checkInfoIntersect.addInfo(this.consecutiveChecked,"等高線の点列の右側が山側の判定が明確ではない"+" Z="+point3d.z,polyline3d100[jj],point3d,polyline3d00);
                }

            }// end of if(polyline3d100!=null)

    }else{

        if(checkInfoIntersect!=null){

            Point3d point3d=polyline3d00.getFirstPoint();
            this.consecutiveChecked++;
            checkInfoIntersect.addInfo(this.consecutiveChecked,"等高線の点列の右側が山側の判定が明確ではない"+" Z="+point3d.z,polyline3d00,point3d,polyline3d00);
            }
    }// end of if(rect2d!=null) else
}//end of for(ii=0;ii<polyline3d0.length;ii++)){


Polyline3d[] polyline3d1;

if(rect2d!=null){//矩形内の部分だけ切り出す
    
        // Only the parts inside rect2d are kept; the counts are logged only when clipping returned
        // a result, and a null result is returned as is.
        polyline3d1=PolylineClipUtil.getInsidePolyline(polyline3d0,rect2d);
        
        if(polyline3d1!=null){
            Chk.wrt("RectGridXYContour::process00 polyline3d0.length = "+Fmt.insertComma(polyline3d0.length));
            Chk.wrt("RectGridXYContour::process00 polyline3d1.length = "+Fmt.insertComma(polyline3d1.length));
            }
    
}else{
    // Without a rectangle the oriented lines are returned whole.
    polyline3d1=polyline3d0;
    }

return polyline3d1;
}//end of public Polyline3d[] process00(Rect2d rect2d,CheckInfo checkInfoIntersect,CheckInfo checkInfoConfirm,MeasurableAction measurableAction){


/**
 * ある標高で格子の等高線線分を作成し、それを結合<br>
 * @param arrayListPolyline3d 結合してできたPolyline3dを入れるリスト
 */
private void process01(double itf,Rect2d rect2d,ArrayList arrayListPolyline3d,CheckInfo checkInfoIntersect,CheckInfo checkInfoConfirm){


//　各線分をつなげて等高線連続データを作る

Segment3d[] segment3d1=this.rectGridXy.createContourSegment0(itf,checkInfoIntersect);
// No segments at this level means no polylines for it; checkInfoIntersect is also handed to
// createContourSegment0.
if(segment3d1==null)return;


this.rectGridXy.getDiagonalLength1();

Rect2d rect2d1=new Rect2d();
rect2d1.expand(segment3d1); 


// The network is sized from the segments' bounding box and their count, and both ends of each link
// are placed at height itf.
NetWork netWork=new NetWork(rect2d1,segment3d1.length); 

for(int ii=0;ii<segment3d1.length;ii++){
    netWork.addLink(segment3d1[ii].initX,segment3d1[ii].initY,itf,segment3d1[ii].termX,segment3d1[ii].termY,itf,null);
    }

// 分岐している節点を等高線の接触として記録
NetNode[] netNode=netWork.getBranchNode();
// Branch nodes are reported as contour contacts when they lie inside or on rect2d, or at any
// position when rect2d is null.
if(netNode!=null)for(int ii=0;ii<netNode.length;ii++){
    if(rect2d==null||rect2d.isInsideOn(netNode[ii].x,netNode[ii].y)){
        if(checkInfoConfirm!=null){
            Point3d point3d=new Point3d(netNode[ii].x,netNode[ii].y,netNode[ii].z);
            this.consecutiveConfirm++;
            checkInfoConfirm.addInfo(this.consecutiveConfirm,"等高線の接触 標高="+Fmt.fmt(itf,1),point3d,point3d);
            }   

        }
    }



/**
 * nullが返ることもある
 */
 Polyline3d[] polyline3d1=NetWorkUtil.getConnectPolyline3d0(netWork,true,0d); 
 // A null result leaves the shared list unchanged for this level.
 if(polyline3d1==null){
     return;
     }


for(int ii=0;ii<polyline3d1.length;ii++){
    // Each joined line has its points set to the level height itf before it goes into the list
    // shared across levels.
    polyline3d1[ii].setZ(itf);  

    arrayListPolyline3d.add(polyline3d1[ii]);//　配列に納める
    }
}// end of private void process01(){




}// end of class RectGridXYContour.
