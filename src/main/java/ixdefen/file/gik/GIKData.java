/*
 * Holds the points of one GIK file: the reader calls addPoint for each accepted row, then
 * processAfterRead freezes the list into an array sorted by point name, which the search and draw
 * methods use. The file counts as auxiliary when its name contains HJO and as main otherwise,
 * which sets the drawing radius.
 */
package ixdefen.file.gik;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;

import org.jogamp.vecmath.Point3d;

/**
 * GIKの点データ
 * 各点は columnString という列の生データを持つので
 * 利用コードによって解釈する
 */
public class GIKData{

/**
 * Growing buffer used only while reading; pointArray stays null until processAfterRead runs with
 * at least one point.
 */
private ArrayList pointList=new ArrayList(10000);
private GIKPoint[] pointArray;
protected Rect3d boundingBox=new Rect3d();
protected String fileName; // HJOを含めば補助点のファイル
private boolean isMain; // 街区点=true/補助点=false

// 補助点の描画半径
private static final int DRAW_RADIUS_SUB=4;
// 街区点の描画半径
private static final int DRAW_RADIUS_MAIN=5;

public GIKData(String fileName){
  this.fileName=fileName;
  if(fileName.indexOf("HJO")>=0){
    // 補助点
    isMain=false;
  }else{
    // 街区点
    isMain=true;
  }
}

public boolean isMain(){
  return isMain;
}

public String getFileName(){
  return fileName;
}

void addPoint(double coordX,double coordY,double coordZ,String[] columnString){

  // Each added point, including the -999 z given to rows without a height value, is passed to the
  // box.
  boundingBox.expand(coordX,coordY,coordZ,true);

  pointList.add(new GIKPoint(coordX,coordY,coordZ,columnString,this));
}

/**
 * 全点の読込を終えた後
 */
public void processAfterRead(){
  int size=pointList.size();
  if(size>0){
    pointArray=new GIKPoint[size];
    System.arraycopy(pointList.toArray(),0,pointArray,0,size);
    // Sorting uses GIKPoint.compareTo, so points are in name order with null names first.
    Arrays.sort(pointArray);
  }
}

public GIKPoint[] getPointArray(){
  return pointArray;
}

public final Rect3d getBoundingBox(){
  return boundingBox;
}

/**
 * 三次元的に最短距離の点の検索
 * まず2次元で矩形状に範囲を絞った後
 */
public GIKInfo searchNearestPoint(Point3d searchPoint,double xMin,double yMin,
double xMax,double yMax){
  // Candidates are limited to the inclusive rectangle in x and y, then compared by full 3D squared
  // distance; one GIKInfo is created for the first hit and updated in place for closer ones, so
  // ties keep the earlier point and null means no point lies in the rectangle.
  if(pointArray==null)return null;
  int arraySize=pointArray.length;

  double minDist2=Double.POSITIVE_INFINITY;
  GIKInfo nearestPointInfo=null;
  for(int i=0;i<arraySize;i++){
    GIKPoint gikPoint=pointArray[i];
    if(gikPoint.x<xMin){
      continue;
    }
    if(gikPoint.y<yMin){
      continue;
    }
    if(gikPoint.x>xMax){
      continue;
    }
    if(gikPoint.y>yMax){
      continue;
    }
    double dx=gikPoint.x-searchPoint.x;
    double dy=gikPoint.y-searchPoint.y;
    double dz=gikPoint.z-searchPoint.z;
    double dist2=dx*dx+dy*dy+dz*dz;
    if(dist2<minDist2){
      minDist2=dist2;
      if(nearestPointInfo==null){
        // 1回目
        nearestPointInfo=new GIKInfo(gikPoint.x,gikPoint.y,gikPoint.z,gikPoint);
      }else{
        // 2回目以降
        nearestPointInfo.update(gikPoint.x,gikPoint.y,gikPoint.z,gikPoint,false);
      }
    }
  }
  return nearestPointInfo;
}

public GIKPoint serchPoint(String name){
  if(pointArray==null)return null;
  int arraySize=pointArray.length;
  for(int i=0;i<arraySize;i++){
    GIKPoint gikPoint=pointArray[i];
    String pointName=gikPoint.getName();
    // Linear scan for an exact name match; name must not be null.
    if(pointName!=null&&name.compareTo(pointName)==0){
      return gikPoint;
    }
  }
  return null;
}

public void draw2D(Rect2d viewRect2d,double[][] xformD2P,Graphics2D g){
  if(pointArray==null)return;

  int radiusIn,birthDepth;
  if(isMain){
    radiusIn=DRAW_RADIUS_MAIN;
    birthDepth=0;
  }else{
    radiusIn=DRAW_RADIUS_SUB;
    birthDepth=1;
  }

  for(int i=0;i<pointArray.length;i++){
    double coordX=pointArray[i].getCoordX();
    double coordY=pointArray[i].getCoordY();

    if(viewRect2d.minX<=coordX&&coordX<=viewRect2d.maxX&&
    viewRect2d.minY<=coordY&&coordY<=viewRect2d.maxY){
      // 2次元的に範囲内
      DrawUtil.drawPoint(coordX,coordY,birthDepth,radiusIn,xformD2P,g);
      // Main points get rings of radius 5 and 6, auxiliary points 4, 5 and 6.
      DrawUtil.drawPoint(coordX,coordY,birthDepth,radiusIn+1,xformD2P,g);
      if(!isMain){
        // 補助点は三重に描く
        DrawUtil.drawPoint(coordX,coordY,birthDepth,radiusIn+2,xformD2P,g);
      }
    }
  }
}

}
