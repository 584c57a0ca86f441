/*
 * Samples a RectGridBL along a 2D polyline and returns a 3D profile made of the polyline's
 * vertices and its crossings with the grid lines, each set to the grid's altitude at that spot.
 * getProfile0 splits the polyline into consecutive segments and passes each one to getProfile1. It
 * then joins the returned points and drops repeated positions before building the Polyline3d.
 * getProfile1 finds one segment's crossings with the grid rows and columns around it, orders them
 * along the segment and looks up their altitudes. L is used as the x axis and B as the y axis.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class RectGridBLProfile{

/**
 * 折れ線とRectGridBLとの交点列を求める<br>
 */
public static Polyline3d getProfile0(RectGridBL rectGridBl,Polyline2d polyline2d){

int coordN=polyline2d.size();
// With fewer than two vertices there is no segment, so the call is logged and returns null.
if(coordN<2){
    ErrorLog.println("RectGridBLProfile::getProfile0 coordN="+coordN);
    return null;
    }
double x[]=polyline2d.getX();
double y[]=polyline2d.getY(); 

ArrayList arrayList=new ArrayList();

int i,k;
int j=0; 
Point4d point4d[];

// j trails i by one, so each pass takes the segment from vertex i-1 to vertex i; three vertices
// give segments (0,1) and then (1,2).
for(i=1;i<coordN;i++){//折れ線の線分ごとのループ

//　線分と格子との交点列を得る
point4d=getProfile1(rectGridBl,new Segment2d(x[j],y[j],x[i],y[i]));
if(point4d!=null)for(k=0;k<point4d.length;k++){

    arrayList.add(point4d[k]);

    }

j++;

}//end of for(i=1; 


// Null when no segment produced any point with a usable altitude.
if(arrayList.isEmpty()==true)return null;

// Consecutive segments each include their shared vertex, so the joined list repeats it; the
// removeSameXy step below drops such repeats.
point4d=Point4dUtil.systemArraycopy(arrayList); 

// 同じ位置のポイントを削除
point4d=Point4dUtil.removeSameXy(point4d,true);

if(point4d==null){ 
    ErrorLog.println("RectGridBLProfile::getProfile0 null point4d1");
    return null;
    }

// Polyline3dを返す
Polyline3d polyline3d=new Polyline3d(point4d.length); 
for(k=0;k<point4d.length;k++){
polyline3d.add(point4d[k].x,point4d[k].y,point4d[k].z);
}
return polyline3d;
}//end of public static Polyline3d getProfile0(RectGridBL rectGridBl,Polyline2d polyline2d){

/**
 * RectGridBLプロファイル元データ作成<br>
 * ある一つの線分とRectGridBLとの交点列を求める
 */
public static Point4d[] getProfile1(RectGridBL rectGridBl,Segment2d segment2d){

double pitchL=rectGridBl.getPitchL();
double pitchB=rectGridBl.getPitchB();


//
// 作業用に使う対象線分のRect2dを定義
//
Rect2d rect2d=new Rect2d();
rect2d.expand(segment2d.initX,segment2d.initY); 
rect2d.expand(segment2d.termX,segment2d.termY); 

rect2d.expandRoundXy(pitchL,pitchB); 


// The segment's bounds, rounded to the pitches, are pushed half a pitch outward before they are
// turned into nearest grid indices, which widens the range of grid lines scanned.
double returnL=rectGridBl.getNearIndexL(rect2d.minX-pitchL/2d);//種々の補正
double returnB=rectGridBl.getNearIndexB(rect2d.minY-pitchB/2d);
int i0L=(int)returnL;
int i0B=(int)returnB;

returnL=rectGridBl.getNearIndexL(rect2d.maxX+pitchL/2d);//種々の補正
returnB=rectGridBl.getNearIndexB(rect2d.maxY+pitchB/2d);
int i1L=(int)returnL;
int i1B=(int)returnB;

// A -1 index becomes the first index for the low corner and the last index for the high corner, so
// the scan stays within the grid.
if(i0L==-1)i0L=0;//補正
if(i0B==-1)i0B=0;
if(i1L==-1)i1L=rectGridBl.getNumberL()-1;
if(i1B==-1)i1B=rectGridBl.getNumberB()-1;

 Rect2d rect2d1=new Rect2d(rectGridBl.getCoordL(i0L),rectGridBl.getCoordB(i0B),rectGridBl.getCoordL(i1L),rectGridBl.getCoordB(i1B));

double minX=rect2d1.minX;//＊補間点算出の準備
double minY=rect2d1.minY;
double maxX=rect2d1.maxX;
double maxY=rect2d1.maxY;


ArrayList point4List=new ArrayList();//＊証明点配列


/** 線分の両端の点を追加 */
Point4d point41=new Point4d(segment2d.initX,segment2d.initY,-999d,0d);
// w records position along the segment, 0 at the start and 1 at the end; crossings later take
// Geom2d.parameterS as w. z is -999 until an altitude is found.
Point4d point42=new Point4d(segment2d.termX,segment2d.termY,-999d,1d);
point4List.add(point41); 
point4List.add(point42); 


//////////////////////////////////////////////////////////

/*
 センサスの行ごとのループ。
*/

double coordX;//X座標の条件
double coordY;//Y座標

int i=0;
// Steps coordY up from the bottom row by pitchB until it passes maxY, testing each row as a
// horizontal line from minX to maxX; with minY=10, maxY=12 and pitchB=0.5 the rows tested are 10,
// 10.5, 11, 11.5 and 12.
while(1<2){

coordY=rect2d1.minY+pitchB*i;
if(coordY>rect2d1.maxY)break;

if(Geom2d.getIntersection(segment2d.initX,segment2d.initY,segment2d.termX,segment2d.termY,minX,coordY,maxX,coordY)==true){
    
    // The crossing point and its parameter are read from Geom2d's static fields, which the call
    // just made has set.
    point4List.add(new Point4d(Geom2d.intersectionX,Geom2d.intersectionY,-999d,Geom2d.parameterS));
    }

i++;
}//end of while(1<2){





/*
 センサスの列ごとのループ。
*/

i=0;
// Columns are scanned the same way, stepping x by pitchL and testing vertical lines from minY to
// maxY.
while(1<2){

coordX=rect2d1.minX+pitchL*i;
if(coordX>rect2d1.maxX)break;

if(Geom2d.getIntersection(segment2d.initX,segment2d.initY,segment2d.termX,segment2d.termY,coordX,minY,coordX,maxY)==true){
    point4List.add(new Point4d(Geom2d.intersectionX,Geom2d.intersectionY,-999d,Geom2d.parameterS));
    }

i++;
}//end of while(1<2){

// Sorting by w puts the endpoints and crossings in order from start to end, and getProfile0 joins
// segments in that order.
Point4d[] point4d1=Point4dUtil.systemArraycopy(point4List);


//intersectionParameter座標順にソート
point4d1=Point4dUtil.sortFromMinW(point4d1); 


Chk.wrt("RectGridBLProfile::getProfile1 point4d1.length = "+point4d1.length);
// Drops points at a repeated position, such as an endpoint that also lies on a grid line.
Point4d[] point4d2=Point4dUtil.removeSameBl(point4d1,true);

Chk.wrt("RectGridBLProfile::getProfile1 point4d2.length = "+point4d2.length);

// 取得した線分各点のz座標を取得
Point3d point3d=new Point3d();
String message[]=null;
for(int ii=0;ii<point4d2.length;ii++){
    point3d.x=point4d2[ii].x;
    point3d.y=point4d2[ii].y;
    // message is passed as null; when the lookup fails, z stays -999 and the point is only logged.
    if(rectGridBl.getAltitude(point3d,message)==true){
        point4d2[ii].z=point3d.z;
        }else{ 
        Chk.wrt("RectGridBLProfile::getProfile1 segment point4d2 z undef ii="+ii);
    }
}// end of for ii
// Points still lacking an altitude are passed through deleteUndefElev before the result is
// returned.
Point4d[] point4d9=Point4dUtil.deleteUndefElev(point4d2);

return point4d9;
}// end of public static Point4d[] getProfile1(RectGridBL rectGridBl,Segment2d segment2d){


}// end of class RectGridBLProfile.
