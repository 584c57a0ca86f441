/*
 * Builds PointChecker indexes from several kinds of point sources, then uses a filled checker to
 * set or inspect polylines. Each builder first expands a Rect2d over every input point and passes
 * it, with a point count, to the PointChecker constructor before any point is added. The query
 * helpers walk a polyline's XY arrays and ask the checker for a stored point near each vertex.
 * They then copy its elevation, report a vertex index or vote on a side. Progress goes to Chk.wrt
 * and failures to ErrorLog.
 */
package ixdefen.check;

import java.awt.Component;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class PointCheckerUtil {

	/**
	 * Every point is added with a null source object, and the count given to the constructor is
	 * the array length, duplicates included.
	 */
	public static PointChecker createPointChecker(Point3d[] point3ds){
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3ds);
		PointChecker pointChecker = new PointChecker(rect2d,point3ds.length);

		for(int ii=0;ii<point3ds.length;ii++){
			pointChecker.addPoint(point3ds[ii],null); }

		return pointChecker; }

	public static PointChecker createPointChecker(Point3s[] point3ss){
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3ss);
		PointChecker pointChecker = new PointChecker(rect2d,point3ss.length);

		for(int ii=0;ii<point3ss.length;ii++){
			// Each point carries its own getSource() value into the checker, unlike the Point3d
			// builder, which passes null.
			pointChecker.addPoint(point3ss[ii],point3ss[ii].getSource()); }

		return pointChecker; }


	public static PointChecker createPointChecker(Polyline3d polyline3d){
		// A null or empty polyline is logged and yields null rather than an empty checker.
		if(polyline3d==null||polyline3d.size()==0){
			ErrorLog.println("PointCheckerUtil::createPointChecker null polyline3d");
			return null;}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3d);

		int pointN = polyline3d.size();
		PointChecker pointChecker = new PointChecker(rect2d,pointN);

		// All vertices go in through one call with the raw X, Y and Z arrays, the polyline itself
		// as the attached object and the flag true.
		pointChecker.addPoint(polyline3d.size(),polyline3d.getX(),polyline3d.getY(),polyline3d.getZ(),polyline3d,true);
		return pointChecker; }

	public static PointChecker createPointChecker(Polyline3d[] polyline3ds){
		if(polyline3ds==null||polyline3ds.length==0){
			ErrorLog.println("PointCheckerUtil::createPointChecker null polyline3d");
			return null;}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3ds);

		// The count is the total number of vertices over all polylines; for example, polylines of
		// 4, 5 and 6 vertices give 15.
		int pointN = Polyline3dUtil.getVertexCount(polyline3ds);
		PointChecker pointChecker = new PointChecker(rect2d,pointN);

		for(int ii=0;ii<polyline3ds.length;ii++){
			pointChecker.addPoint(polyline3ds[ii].size(),polyline3ds[ii].getX(),polyline3ds[ii].getY(),polyline3ds[ii].getZ(),polyline3ds[ii],true); }
		return pointChecker; }

	public static PointChecker createPointChecker(TriPoint[] triPoint){
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		// The count passed here is the number of triangles, while each triangle can contribute up
		// to three apex points.
		PointChecker pointChecker = new PointChecker(rect2d,triPoint.length);
	// an apex whose XY is already registered is not added again
		for(int ii=0;ii<triPoint.length;ii++){
			Object objectRet=null;
	    Object object=null;
			if(pointChecker.searchPoint(triPoint[ii].apex0.x,triPoint[ii].apex0.y,objectRet,true)==null){
			  pointChecker.addPoint(triPoint[ii].apex0.x,triPoint[ii].apex0.y,triPoint[ii].apex0.z,object,false);
			}
			if(pointChecker.searchPoint(triPoint[ii].apex1.x,triPoint[ii].apex1.y,objectRet,true)==null){
			  pointChecker.addPoint(triPoint[ii].apex1.x,triPoint[ii].apex1.y,triPoint[ii].apex1.z,object,false);
			}
			if(pointChecker.searchPoint(triPoint[ii].apex2.x,triPoint[ii].apex2.y,objectRet,true)==null){
			  pointChecker.addPoint(triPoint[ii].apex2.x,triPoint[ii].apex2.y,triPoint[ii].apex2.z,object,false);
			}
		}

		return pointChecker; }

	/**
	 * Triangulates the checker's stored points through TINUtil.createPointTIN. Returns null when
	 * the checker yields no point array, and logs and passes on a null result from the
	 * triangulation.
	 */
	public static TriPointTile createTriPointTile(PointChecker pointChecker,Component instance){
    Point3s[] point3sArray=pointChecker.getPoint3sArray();
    if(point3sArray==null){
      return null; }
    TriPointTile triPointTile=TINUtil.createPointTIN(point3sArray,instance);
    if(triPointTile!=null){
      Chk.wrt("PointCheckerUtil::createTriPointTile size="+triPointTile.size());
    }else{
      Chk.wrt("PointCheckerUtil::createTriPointTile null triPointTile"); }
    return triPointTile; }

	/**
	 * Copies to each vertex the z of a stored point that searchNearPoint2D finds within dTolerance
	 * in XY; unmatched vertices keep their z. Returns how many vertices were changed, so 3 matches
	 * out of 5 vertices give 3, and an empty polyline gives 0.
	 */
	public static int setElevationNearEach(Polyline3d polyline3d,PointChecker pointChecker,double dTolerance){
		Point3s point3sFound=null;
		int pointN=polyline3d.size();
		if(pointN<=0){ErrorLog.println("PointCheckerUtil::setElevationNearEach coordN="+pointN); return 0;}
		double[] coordX=polyline3d.getX();
		double[] coordY=polyline3d.getY();
		int count=0;

		for(int ii=0;ii<pointN;ii++){
			point3sFound=pointChecker.searchNearPoint2D(coordX[ii],coordY[ii],dTolerance);
			if(point3sFound!=null){polyline3d.setZ(ii,point3sFound.z); count++; }
		}
		Chk.wrt("PointCheckerUtil::setElevationNearEach count="+count+" coordN="+pointN);
		return count; }

	/**
	 * Uses only the first vertex, in order, that has a stored point within dTolerance, hands that
	 * point's z to the one-argument setZ and returns true without searching later vertices.
	 * Returns false when the polyline is empty or no vertex matches.
	 */
	public static boolean setElevationNearLevel(Polyline3d polyline3d,PointChecker pointChecker,double dTolerance){
		Point3s point3sFound=null;
		int pointN=polyline3d.size();
		if(pointN<=0){ErrorLog.println("PointCheckerUtil::setElevationNearLevel coordN="+pointN); return false;}
		double[] coordX=polyline3d.getX();
		double[] coordY=polyline3d.getY();

		for(int ii=0;ii<pointN;ii++){
			point3sFound=pointChecker.searchNearPoint2D(coordX[ii],coordY[ii],dTolerance);
			if(point3sFound!=null){polyline3d.setZ(point3sFound.z); return true; }
		}
		Chk.wrt("PointCheckerUtil::setElevationNearLevel return false");
		return false; }

	/**
	 * Returns the index of the first vertex (oneForPiece true) or the last vertex (false) for
	 * which getElevation reports true; matches at 1 and 4 give 1 or 4. Returns -1 when none match
	 * or the polyline is empty. Only x and y of the reused Point3d are set per vertex.
	 */
	public static int getIndexOfSameXy(Polyline3d polyline3d,boolean oneForPiece,PointChecker pointChecker){
		int coordN=polyline3d.size();
		double[] coordX=polyline3d.getX();
		double[] coordY=polyline3d.getY();
		Point3d point3d=new Point3d();
		if(oneForPiece){
			for(int ii=0;ii<coordN;ii++){
			  point3d.x=coordX[ii]; point3d.y=coordY[ii];
			  if(pointChecker.getElevation(point3d)){return ii; }
			}
		}else{
		  for(int ii=coordN-1;ii>=0;ii--){
			  point3d.x=coordX[ii]; point3d.y=coordY[ii];
			  if(pointChecker.getElevation(point3d)){return ii; }
		  }
		}
		ErrorLog.println("PointCheckerUtil::getIndexOfSameXy cannot find");

		return -1; }

	/**
	 * Votes on a side. For each vertex with a near stored point, Geom2d.getSidePolyline classifies
	 * that found point against the whole polyline. Status 1 counts toward result 1 and status 2
	 * toward result 2, while 0 and -1 are ignored and other values are logged.
	 */
	public static int getSideForPoint(Polyline3d polyline3d,PointChecker pointChecker,double dTolerance){
		Point3s point3sFound=null;		int status;		final boolean BIAS_THIS=true;
		int countLeftPositive=0;
		int countRightPositive=0;
		int coordN=polyline3d.size();
		// Fewer than two vertices give no segment to test against, so -1 is returned at once.
		if(coordN<2){
			ErrorLog.println("PointCheckerUtil::getSideForPoint coordN="+coordN); return -1;}
		double[] coordX=polyline3d.getX();
		double[] coordY=polyline3d.getY();

		for(int ii=0;ii<coordN;ii++){
			point3sFound=pointChecker.searchNearPoint2D(coordX[ii],coordY[ii],dTolerance);
			if(point3sFound!=null){
				status=Geom2d.getSidePolyline(point3sFound.x,point3sFound.y,coordN,coordX,coordY,BIAS_THIS);
				switch(status){
					case 1: ++countLeftPositive;
					break;
					case 2: ++countRightPositive;
					break;
					case -1: break;
					case 0: break;
					default: ErrorLog.println("PointCheckerUtil::getSideForPoint status="+status);
				}
			}
		}
		Chk.wrt("PointCheckerUtil::getSideForPoint coordN="+coordN+" countL="+countLeftPositive+" countR="+countRightPositive);
		// The majority wins: counts 3 and 1 return 1. A tie, including no matches at all, returns
		// -1.
		if(countLeftPositive>countRightPositive) return 1;
		if(countRightPositive>countLeftPositive) return 2;
		return -1; }

}
