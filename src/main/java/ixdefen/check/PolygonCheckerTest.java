/*
 * Runs a console check that builds three square polylines from a Rect2d, turns them into polygons
 * with PolygonCheckerUtil and prints how many were made.
 */
package ixdefen.check;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;

public class PolygonCheckerTest {

  public PolygonCheckerTest() { }

  public static void main(String[] args) {
	test00(); }

  private static void test00(){
	Chk.setDestination(System.out);
	System.out.println("PolygonCheckerTest::test00 start");
	Polyline3d[] polyline3ds=null;
	PolygonOutside[] polygonOutsides=null;
	polyline3ds=new Polyline3d[3];
	Rect2d rect2d=new Rect2d(-1,-1,1,1);
	for(int ii=0;ii<polyline3ds.length;ii++){
	  polyline3ds[ii]=rect2d.createPolyline3d();
	  polyline3ds[ii].setZ(0);
	  // The rectangle is scaled by 2 after each polyline is made, so the three polylines come from
	  // successively scaled rectangles starting at -1 to 1.
	  rect2d.scale(2); }
	polygonOutsides=PolygonCheckerUtil.createPolylgonOutside(polyline3ds);
	System.out.println("PolygonCheckerTest::test00 polygonOutside.length = "+polygonOutsides.length);
	System.out.println("PolygonCheckerTest::test00 end"); }
}
