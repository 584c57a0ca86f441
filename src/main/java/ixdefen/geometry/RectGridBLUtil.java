/*
 * Builds new RectGridBL grids from point sets in three ways: by merging the points of several
 * grids, from a bare point array with given pitches, or from the points of one grid that fall in a
 * rectangle. The merging and rectangle forms collect Point3s into a list and finish through the
 * point-array method. That method sizes the new grid to the points' bounding box and adds each
 * point to it.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * 既存の点やRectGridBLから新しいRectGridBLを作成するクラス<br>
 * 使用クラス ArrayList,Point3s<br>
 */

public class RectGridBLUtil{

/**
 * 複数のRectGridBLの点を一つにまとめたRectGridBLを作成<br>
 */
public static final RectGridBL createRectGridBl(RectGridBL rectGridBl0[]){

// A null or empty array gives null, and a single grid is returned as is rather than rebuilt.
if(rectGridBl0==null||(rectGridBl0.length==0))return null;
if(rectGridBl0.length==1){
    return rectGridBl0[0];
    }
//pitchB,pitchLは先頭のものを使う

int ii,jj;
Point3s point3s1[]=null;

//＊元になるListにデータを集める
ArrayList arrayList=new ArrayList(1000000); 

// A grid whose getPoint3s returns null adds nothing to the merged list.
for(ii=0;ii<rectGridBl0.length;ii++){

point3s1=rectGridBl0[ii].getPoint3s();
if(point3s1!=null)for(jj=0;jj<point3s1.length;jj++){
    arrayList.add(point3s1[jj]);
    }//end of for jj

}//end of  for ii

//＊Arraylistを配列に
point3s1=null;
if(arrayList.isEmpty()==false){ 
   point3s1=Point3sUtil.systemArraycopy(arrayList);
   }else{ 
   return null;
  }




// The merged grid takes its pitches from the first grid only, whatever pitches the others use.
return createRectGridBl(point3s1,rectGridBl0[0].getPitchB(),rectGridBl0[0].getPitchL());

}// end of public static final RectGridBL createRectGridBl(RectGridBL rectGridBl0[]){

/**
 * 点配列とピッチpitchB,pitchLからRectGridBLを作成<br>
 */
public static final RectGridBL createRectGridBl(Point3d[] point3ds,double pitchB,double pitchL){

// The pitches are also logged multiplied by 3600 under a "second" label.
Chk.wrt("RectGridBLUtil::createRectGridBl pitchB = "+pitchB);
Chk.wrt("RectGridBLUtil::createRectGridBl pitchL = "+pitchL);
Chk.wrt("RectGridBLUtil::createRectGridBl pitchB(second) = "+(pitchB*3600d));
Chk.wrt("RectGridBLUtil::createRectGridBl pitchL(second) = "+(pitchL*3600d));

// Empty input or a pitch that is zero or negative is logged and yields null.
if(point3ds==null||point3ds.length==0){
    ErrorLog.println("RectGridBLUtil::createRectGridBl null point3d");
    return null;
    }
if(pitchB<=0d){
    ErrorLog.println("RectGridBLUtil::createRectGridBl pitchB="+pitchB);
    return null;
    }
if(pitchL<=0d){
    ErrorLog.println("RectGridBLUtil::createRectGridBl pitchL="+pitchL);
    return null;
    }

Rect2d rect2d=new Rect2d();
rect2d.expand(point3ds); 

//＊今の所丸めていない
double dxw=rect2d.maxX-rect2d.minX;
double dyw=rect2d.maxY-rect2d.minY;
// countX and countY are the fractional number of pitches across the box and are only logged; the
// box is not rounded to the pitch.
double countX=dxw/pitchL;
double countY=dyw/pitchB;
Chk.wrt("RectGridBLUtil::createRectGridBl countX = "+countX);
Chk.wrt("RectGridBLUtil::createRectGridBl countY = "+countY);

// 範囲とピッチから新しいRectGridBLを作成
RectGridBL  rectGridBl1=new RectGridBL (rect2d.minY,rect2d.minX,rect2d.maxY,rect2d.maxX,pitchB,pitchL);

// 既存の点配列からポイントを追加
for(int ii=0;ii<point3ds.length;ii++){
    
    // Like the constructor, which takes B (y) before L (x), addPoint takes y, then x, then z; a
    // point x=139.5, y=35.2, z=10 is added as (35.2, 139.5, 10).
    rectGridBl1.addPoint(point3ds[ii].y,point3ds[ii].x,point3ds[ii].z,null);

    }//end of for    
return rectGridBl1;

}// end of public static final RectGridBL createRectGridBl(Point3d[] point3ds,double pitchB,double pitchL){

/**
 * 既存のRectGridBLから、矩形（Rect2d rect2d）内の点で新しいRectGridBLを作る<br>
 * inclusiveEdge 矩形の境界上の点も拾うかどうか
 */
public static RectGridBL createRectGridBlPart(RectGridBL rectGridBl,Rect2d rect2d,boolean inclusiveEdge){

Point3s point3s[]=rectGridBl.getPoint3s();
if(point3s==null){
    return null;
    }

ArrayList point3sList=new ArrayList(point3s.length); 

// isInsideOn also keeps points on the rectangle's border; otherwise isInside is used.
if(inclusiveEdge==true){

    for(int ii=0;ii<point3s.length;ii++){

        if(rect2d.isInsideOn(point3s[ii].x,point3s[ii].y)){ 
            point3sList.add(point3s[ii]);
            }

        }//end of for(int ii=0;ii<point3s.length;ii++){
    
    }else{


    for(int ii=0;ii<point3s.length;ii++){

    if(rect2d.isInside(point3s[ii].x,point3s[ii].y)){ 
            point3sList.add(point3s[ii]);
            }

        }//end of for(int ii=0;ii<point3s.length;ii++){

    
    }

// Null when no point falls in the rectangle.
if(point3sList.isEmpty()==true)return null;
point3s=Point3sUtil.systemArraycopy(point3sList); 
// The new grid's extent comes from the bounding box of the kept points, not from rect2d, and it
// keeps the source grid's pitches.
return createRectGridBl(point3s,rectGridBl.getPitchB(),rectGridBl.getPitchL());
}// end of public static RectGridBL createRectGridBlPart(RectGridBL rectGridBl,Rect2d rect2d,boolean inclusiveEdge){

}// end of class RectGridBLUtil.
