/*
 * Collects elevation points, 2D arcs and 3D polylines in separate lists, which are filled through
 * the add methods. The getters return the lists themselves, so callers share and can change the
 * same lists. getRect3d combines the elevation points and the arcs into one bounding box.
 * sendPointToProcessor passes each elevation point to a PointProcessable with a null second
 * argument. clear1dData empties only the polyline list.
 */
package ixdefen.file.gsi;

import java.util.ArrayList;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

import org.jogamp.vecmath.Point3d;

/**
 * GsiData
 */
public class GsiData {
  //---[data]---
  ArrayList<Point3d>         elevationList  = new ArrayList<Point3d> ( 10 );
  ArrayList<Polyline2d>      arcList        = new ArrayList<Polyline2d>  ( 100 );
  ArrayList<Polyline3d>      polyline1dList = new ArrayList<Polyline3d> ( 10 );
  //---[end of data]---
  //---------------------------------------------------------------------------

  public GsiData() {
  }

  /**
   * Builds a Polyline2d from the given count and coordinate arrays and appends it to the arc list.
   */
  public void   addArc( int fractionCode,int coordsN,double[] coordsX,double[] coordY ) {
    Polyline2d  polyder = new Polyline2d(coordsN,coordsX,coordY);
    arcList.add(polyder );
  }

  public void addElevationPoint( double x,double y,double z ) {
    elevationList.add( new Point3d( x,y, z ) );
  }

  public void addPolylineOnTin( Polyline3d polyline1d ) {
    polyline1dList.add( polyline1d );
  }

  public void clear1dData() {
    polyline1dList.clear();
  }

  public ArrayList getArcList() {
    return arcList;
  }
  public ArrayList getElevationList() {
    return elevationList;
  }
  public ArrayList getPolyline1dList() {
    return polyline1dList;
  }


  /**
   * The z range starts at 0..1 rather than at the infinities, so the box always spans at least 0
   * to 1 in z. For example, points at z 5 and 12 give minZ 0 and maxZ 12. With both lists empty, x
   * and y stay at positive and negative infinity.
   */
  public Rect3d getRect3d() {
    Rect2d  rectangle2d = new Rect2d();
    final  double ADREADY_TRANSFORMED = 0.0;
    double minX = Double.POSITIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double minZ = ADREADY_TRANSFORMED;
    double maxX = Double.NEGATIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;
    double maxZ =  1.0;
    Point3d point3d;

    int  length = elevationList.size();
    for( int ii = 0; ii < length; ii ++ ) {
      point3d = elevationList.get( ii );
      if( point3d.x < minX ) minX = point3d.x;
      if( point3d.y < minY ) minY = point3d.y;
      if( point3d.z < minZ ) minZ = point3d.z;
      if( point3d.x > maxX ) maxX = point3d.x;
      if( point3d.y > maxY ) maxY = point3d.y;
      if( point3d.z > maxZ ) maxZ = point3d.z;
    }

    // --- arcs only extend the x,y range ---
    length = arcList.size();
    for( int ii = 0; ii < length; ii ++ ) {
      // One Rect2d is handed to every arc's getRectangle, and its min and max fields are read
      // right after each call, before the next arc uses it.
      arcList.get( ii ).
              getRectangle( rectangle2d );
      if( rectangle2d.minX < minX ) minX = rectangle2d.minX;
      if( rectangle2d.minY < minY ) minY = rectangle2d.minY;
      if( rectangle2d.maxX > maxX ) maxX = rectangle2d.maxX;
      if( rectangle2d.maxY > maxY ) maxY = rectangle2d.maxY;
    }
    return new Rect3d( minX,minY,minZ, maxX,maxY,maxZ );
  }

  public void sendPointToProcessor( PointProcessable pointVisitor ) {
    Point3d point;
    int     length = elevationList.size();
    for( int ii = 0; ii < length; ii ++ ) {
      point = elevationList.get( ii );
      pointVisitor.addPoint( point, null );
    }
  }
}
