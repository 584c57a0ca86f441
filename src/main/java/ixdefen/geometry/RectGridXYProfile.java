/*
 * Samples a RectGridXY along a 2D polyline and uses that profile to find where a 3D segment meets
 * the grid's surface. getProfile0 splits the polyline into segments and has getProfile1 return
 * each segment's endpoints and grid-line crossings, ordered along it and with altitudes. It then
 * joins them and drops repeated positions. getIntersectionNear3D builds such a profile under a 3D
 * segment's plan view and walks it from the start, returning the first point where the 3D segment
 * crosses a profile segment.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class RectGridXYProfile{



/**
 * 折れ線とRectGridXYとの交点列を求める 
 */
public static Polyline3d getProfile0(RectGridXY rectGridXy,Polyline2d polyline2d){

int coordN=polyline2d.size();
// With fewer than two vertices there is no segment, so the call is logged and returns null.
if(coordN<2){
    ErrorLog.println("RectGridXYProfile::getProfile0 coordN="+coordN);
    return null;
    }

double x[]=polyline2d.getX();
double y[]=polyline2d.getY(); 

ArrayList arrayList=new ArrayList();

int i,k;
int j=0; 
Point4d point4d[];

// j stays one behind i, so pass i uses vertices i-1 and i.
for(i=1;i<coordN;i++){//折れ線の線分ごとのループ

//　線分と格子との交点列を得る
point4d=getProfile1(rectGridXy,new Segment2d(x[j],y[j],x[i],y[i]));
if(point4d!=null)for(k=0;k<point4d.length;k++){

    arrayList.add(point4d[k]);

    }

j++;

}//end of for(i=1; 


if(arrayList.isEmpty()==true)return null;

// Shared vertices of consecutive segments appear twice in the joined list and are removed next by
// removeSameXy.
point4d=Point4dUtil.systemArraycopy(arrayList); 

// 同じ位置のポイントを削除
point4d=Point4dUtil.removeSameXy(point4d,true);

if(point4d==null){ 
    ErrorLog.println("RectGridXYProfile::getProfile0 null point4d1");
    return null;
    }

// Polyline3dを返す
Polyline3d polyline3d=new Polyline3d(point4d.length); 
for(k=0;k<point4d.length;k++){
polyline3d.add(point4d[k].x,point4d[k].y,point4d[k].z);
}
return polyline3d;
}//end of public static Polyline3d getProfile0(RectGridXY rectGridXy,Polyline2d polyline2d){

/**
 * ある一つの線分とRectGridXYとの交点列を求める
 */
private static Point4d[] getProfile1(RectGridXY rectGridXy,Segment2d segment2d){

double pitchX=rectGridXy.getPitchX();
double pitchY=rectGridXy.getPitchY();
//
// 作業用に使う対象線分のRect2dを定義(対象Segmentの両端のxy最大・最小をピッチで丸めたものにする)
//
Rect2d rect2d=new Rect2d();
rect2d.expand(segment2d.initX,segment2d.initY); 
rect2d.expand(segment2d.termX,segment2d.termY); 

rect2d.expandRoundXy(pitchX,pitchY); 


int i0X,i0Y,i1X,i1Y;

// 格子のインデックスに変換
double returnD=rectGridXy.getNearIndexX(rect2d.minX-pitchX/2d);//種々の補正
i0X=(int)returnD;
returnD=rectGridXy.getNearIndexY(rect2d.minY-pitchY/2d);//種々の補正
i0Y=(int)returnD;
returnD=rectGridXy.getNearIndexX(rect2d.maxX+pitchX/2d);//種々の補正
i1X=(int)returnD;
returnD=rectGridXy.getNearIndexY(rect2d.maxY+pitchY/2d);//種々の補正
i1Y=(int)returnD;

// A -1 index is clamped to index 0 for the low corner and to the last index for the high corner.
if(i0X==-1)i0X=0;//補正
if(i0Y==-1)i0Y=0;
if(i1X==-1)i1X=rectGridXy.getNumberX()-1;
if(i1Y==-1)i1Y=rectGridXy.getNumberY()-1;

 Rect2d rect2d1=new Rect2d(rectGridXy.getCoordX(i0X),rectGridXy.getCoordY(i0Y),rectGridXy.getCoordX(i1X),rectGridXy.getCoordY(i1Y));

double minX=rect2d1.minX;//＊補間点算出の準備
double maxX=rect2d1.maxX;

double minY=rect2d1.minY;
double maxY=rect2d1.maxY;


ArrayList point4List=new ArrayList();//＊証明点配列


/**
 * 線分の両端の点を追加 
 */
Point4d point41=new Point4d(segment2d.initX,segment2d.initY,-999d,0d);
// w is 0 at the segment's start and 1 at its end; crossings later take Geom2d.parameterS as w. z
// starts as -999.
Point4d point42=new Point4d(segment2d.termX,segment2d.termY,-999d,1d);
point4List.add(point41); 
point4List.add(point42); 


//////////////////////////////////////////////////////////

/*
 センサスの行ごとのループ。　
 各行の線と対象線分とのIntersectを調べる
*/

int i1;
double coordX,coordY;
i1=0;
// Tests each grid row upward from minY in steps of pitchY as a horizontal line from minX to maxX;
// the loop ends only once coordY exceeds maxY, so a row lying exactly at maxY is still tested.
while(1<2){

coordY=rect2d1.minY+pitchY*i1;
if(coordY>rect2d1.maxY)break; 

if(Geom2d.getIntersection(segment2d.initX,segment2d.initY,segment2d.termX,segment2d.termY,minX,coordY,maxX,coordY)==true){
    
    // Reads the crossing left in Geom2d's static fields by the call above.
    point4List.add(new Point4d(Geom2d.intersectionX,Geom2d.intersectionY,-999d,Geom2d.parameterS));
    }



i1++;
}//end of while(1<2){


/*
 センサスの列ごとのループ。
 各列の線と対象線分とのIntersectを調べる
*/

i1=0;
// Columns are scanned the same way, stepping x by pitchX over vertical lines from minY to maxY.
while(1<2){

coordX=rect2d1.minX+pitchX*i1;
if(coordX>rect2d1.maxX)break; 

if(Geom2d.getIntersection(segment2d.initX,segment2d.initY,segment2d.termX,segment2d.termY,coordX,minY,coordX,maxY)==true){
    point4List.add(new Point4d(Geom2d.intersectionX,Geom2d.intersectionY,-999d,Geom2d.parameterS));
    }


i1++;
}//end of while(1<2){

// After sorting by w the points run from start to end, and the removeSameXy step then drops
// repeats at one position, such as an endpoint lying on a grid line.
Point4d[] point4d1=Point4dUtil.systemArraycopy(point4List);

//intersectionParameter座標順にソート
point4d1=Point4dUtil.sortFromMinW(point4d1); 

// 同じ位置の点を削除
Point4d[] point4d2=Point4dUtil.removeSameXy(point4d1,true);

// 取得した線分各点のz座標を取得
Point3d point3d=new Point3d();
for(int ii=0;ii<point4d2.length;ii++){
    point3d.x=point4d2[ii].x;
    point3d.y=point4d2[ii].y;
    // When the lookup fails, z keeps -999, and deleteUndefElev is applied before return.
    if(rectGridXy.getAltitude(point3d)==true){
        point4d2[ii].z=point3d.z;
        }

}// end of for ii

point4d2=Point4dUtil.deleteUndefElev(point4d2);

return point4d2;

}// end of private static Point4d[] getProfile1(RectGridXY rectGridXy,Segment2d segment2d){

public static Point3d getIntersectionNear3D(RectGridXY rectGridXy,Segment3d segment3d){

//　線分を2点の折れ線にする
Polyline2d polyline2d=new Polyline2d(2);
// Only the segment's x and y shape the profile; its z enters in the 3D test below.
polyline2d.add(segment3d.initX,segment3d.initY);
polyline2d.add(segment3d.termX,segment3d.termY);

// 交点列 
Polyline3d polyline3d=getProfile0(rectGridXy,polyline2d);
if(polyline3d==null){
    return null;
    }



int coordN=polyline3d.size();
// A profile of fewer than two points has no segment to test.
if(coordN<2){
    return null;
    }

double x[]=polyline3d.getX();
double y[]=polyline3d.getY(); 
double z[]=polyline3d.getZ();

int i;
int j=0; 

// 始点側から最初に見つかった交点を返す
Point3d point3d;
// Profile points run from the segment's start, so the first hit is the one nearest the start; the
// point is read from Geom3d's static fields.
for(i=1;i<coordN;i++){//プロファイルの線分ごとのループ

//プロファイルの線分との交点
if(Geom3d.getIntersection(
  segment3d.initX,segment3d.initY,segment3d.initZ,
  segment3d.termX,segment3d.termY,segment3d.termZ,
  x[j],y[j],z[j],
  x[i],y[i],z[i],true)){

    point3d=new Point3d(Geom3d.intersectionX,Geom3d.intersectionY,Geom3d.intersectionZ);
    
    return point3d;
    }
    
j++;

}//end of for(i=1; 

// Reached when no profile segment met the 3D segment.
Chk.wrt("RectGridXYProfile:;getIntersectionNear3D return null");
return null;

}// end of public static Point3d getIntersectionNear3D(RectGridXY rectGridXy,Segment3d segment3d){


}// end of class RectGridXYProfile.
