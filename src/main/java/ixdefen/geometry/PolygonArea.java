/*
 * Builds a planar region from a sequence of closed outlines combined by union, difference or
 * intersection, and returns its boundary rings as Polyline3d objects. Each add, subtract or
 * intersect call queues a DataSet, and nothing is computed until getPolyline3d. A build first
 * cleans and mutually splits every queued outline, including nested holes and their islands, and
 * registers all their vertices in a PointChecker. It then folds the sets through
 * java.awt.geom.Area in queue order and walks the Area outline, snapping each vertex back onto an
 * input point within tolerance so original coordinates and heights survive. baseX and baseY are
 * shared by the build and DataSet.createArea and must be set before any Area is made.
 */
package ixdefen.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class PolygonArea {
	private final static int OPERATION_ADD       = 0;
	private final static int OPERATION_SUBTRACT  = 1;
	private final static int OPERATION_INTERSECT = 2;
	private final static int POINT_PER_TILE = 10;
	/**
	 * Distance within which an output vertex is replaced by a registered input point, in the same
	 * units as the coordinates.
	 */
	private final static double SEARCH_TOLERANCE = 1.0d;
	/**
	 * Upper bound on the initial capacity of each output Polyline3d; smaller inputs use their
	 * total vertex count instead.
	 */
	private final static int POINT_COUNT_DEFAULT = 10000;
	/**
	 * Local origin subtracted before coordinates go into float-based Area paths and added back
	 * afterwards; set by buildPolyline3d and read by DataSet.createArea.
	 */
	private double baseX;
	private double baseY;
	/**
	 * Rebuilt on every build step from all input vertices and used to snap output vertices back
	 * onto input points.
	 */
	private PointChecker pointChecker;
	private CheckInfo checkInfo;
	/**
	 * Queued DataSet entries in call order; the first one's area is the starting region and each
	 * later one is combined by its own operation.
	 */
	private ArrayList dataSets = new ArrayList(10);

	public PolygonArea() {
	}

	/**
	 * Expects coordN points forming a closed ring whose last point repeats the first; DataSet only
	 * logs when that, at least four points, or a positive area does not hold.
	 */
	public void add(int coordN,double coordX[],double coordY[]) {
		dataSets.add(new DataSet(OPERATION_ADD,coordN,coordX,coordY));
	}

	/**
	 * Holes of the outside polygon are subtracted within this one set, so they remove nothing from
	 * other queued sets.
	 */
	public void add(PolygonOutside polygonOutside) {
		dataSets.add(new DataSet(OPERATION_ADD,polygonOutside));
	}

	public void add(PolygonOutside polygonOutsideList[]) {
		for(int ii=0;ii<polygonOutsideList.length;ii++) {
			dataSets.add(new DataSet(OPERATION_ADD,polygonOutsideList[ii]));
		}
	}

	/**
	 * Queued as the closed four-point ring apex0, apex1, apex2, apex0.
	 */
	public void add(TriPoint triPoint) {
		dataSets.add(new DataSet(OPERATION_ADD,triPoint));
	}

	/**
	 * Removes area only from what was built by sets queued before it, since sets are folded in
	 * call order.
	 */
	public void subtract(int coordN,double coordX[],double coordY[]) {
		dataSets.add(new DataSet(OPERATION_SUBTRACT,coordN,coordX,coordY));
	}

	public void subtract(PolygonOutside polygonOutside) {
		dataSets.add(new DataSet(OPERATION_SUBTRACT,polygonOutside));
	}

	public void subtract(PolygonOutside polygonOutsideList[]) {
		for(int ii=0;ii<polygonOutsideList.length;ii++) {
			dataSets.add(new DataSet(OPERATION_SUBTRACT,polygonOutsideList[ii]));
		}
	}

	/**
	 * Clips only the region built from earlier sets; sets queued later are combined after the
	 * clip.
	 */
	public void intersect(int coordN,double coordX[],double coordY[]) {
		dataSets.add(new DataSet(OPERATION_INTERSECT,coordN,coordX,coordY));
	}

	//intersect with the closed rectangle (minX,minY)-(maxX,maxY)
	public void intersect(double minX,double minY,double maxX,double maxY) {
		// Five points, so the ring is closed by repeating (minX,minY), as DataSet expects.
		double coordX[] = new double[5];
		double coordY[] = new double[5];
		coordX[0] = minX;
		coordY[0] = minY;
		coordX[1] = maxX;
		coordY[1] = minY;
		coordX[2] = maxX;
		coordY[2] = maxY;
		coordX[3] = minX;
		coordY[3] = maxY;
		coordX[4] = minX;
		coordY[4] = minY;
		dataSets.add(new DataSet(OPERATION_INTERSECT,5,coordX,coordY));
	}

	public void intersect(PolygonOutside polygonOutside) {
		DataSet dataSetNew = new DataSet(OPERATION_INTERSECT,polygonOutside);
		dataSets.add(dataSetNew);
	}

	/**
	 * Returns null when no sets are queued, when the result is empty or when every ring was
	 * dropped as degenerate; otherwise the found rings go through
	 * Polyline3d.createSeparatePolygon.
	 */
	public Polyline3d[] getPolyline3d() {
		Polyline3d polyline3d[] = searchPolyline3d();
		if(polyline3d != null) {
			return Polyline3d.createSeparatePolygon(polyline3d);
		}
		return polyline3d;
	}

	//retry with a shifted base while the result is two neighboring polygons
	private Polyline3d[] searchPolyline3d() {
		Polyline3d polyline3d[] = null;
		// Each step moves the local origin one unit further down and left, e.g. minX 12.7 gives
		// baseX 11 at step 0 and 10 at step 1, which changes the float rounding inside Area.
		for(int ii=0;ii<10;ii++) {
			polyline3d = buildPolyline3d(ii);
			// Null, one ring, or three or more rings are accepted at once; only exactly two rings
			// are tested for being neighbors.
			if(polyline3d == null || polyline3d.length != 2) {
				return polyline3d;
			}
			if(!Geom2d.isNeighborPolygon(
				polyline3d[0].size(),polyline3d[0].getX(),polyline3d[0].getY(),
				polyline3d[1].size(),polyline3d[1].getX(),polyline3d[1].getY(),false)) {
				return polyline3d;
			}
			Chk.wrt("PolygonArea::getPolyline3d1 fail neighbor step="+ii);
		}
		// After ten steps the last result, still two neighboring rings, is returned.
		Chk.wrt("PolygonArea::getPolyline3d1 over step");
		return polyline3d;
	}

	private Polyline3d[] buildPolyline3d(int step) {
		Object objectData[] = dataSets.toArray();
		if(objectData == null || objectData.length == 0) {
			ErrorLog.println("PolygonArea::getPolyline3d2 null objectData");
			return null;
		}
		DataSet dataSet[] = new DataSet[objectData.length];
		System.arraycopy(objectData,0,dataSet,0,objectData.length);
		ArrayList polyline2dList = new ArrayList(100);
		for(int ii=0;ii<dataSet.length;ii++) {
			// Collects each set's outline and, depth first, the outlines of its subsets, as the
			// same objects the sets later turn into Areas, so the edits below also change the Area
			// input.
			dataSet[ii].referPolyline(polyline2dList);
		}
		Object objectPolyline[] = polyline2dList.toArray();
		if(objectPolyline == null || objectPolyline.length == 0) {
			ErrorLog.println("PolygonArea::getPolyline3d2 null objectPolyline");
			return null;
		}
		Polyline2d polyline2d[] = new Polyline2d[objectPolyline.length];
		System.arraycopy(objectPolyline,0,polyline2d,0,objectPolyline.length);
		for(int ii=0;ii<polyline2d.length;ii++) {
			polyline2d[ii].removeSamePoint();
		}
		// Over every unordered pair, preciseCoordinate aligns later outlines to earlier ones;
		// duplicate points are removed after each pass.
		for(int ii=0;ii<polyline2d.length-1;ii++) {
			for(int jj=ii+1;jj<polyline2d.length;jj++) {
				polyline2d[jj].preciseCoordinate(polyline2d[ii]);
			}
		}
		for(int ii=0;ii<polyline2d.length;ii++) {
			polyline2d[ii].removeSamePoint();
		}
		// insertIntersection runs both ways so each of two crossing outlines receives the crossing
		// vertex.
		for(int ii=0;ii<polyline2d.length-1;ii++) {
			for(int jj=ii+1;jj<polyline2d.length;jj++) {
				polyline2d[ii].insertIntersection(polyline2d[jj]);
				polyline2d[jj].insertIntersection(polyline2d[ii]);
			}
		}
		for(int ii=0;ii<polyline2d.length;ii++) {
			polyline2d[ii].removeSamePoint();
		}
		for(int ii=0;ii<polyline2d.length-1;ii++) {
			for(int jj=ii+1;jj<polyline2d.length;jj++) {
				polyline2d[jj].preciseCoordinate(polyline2d[ii]);
			}
		}
		for(int ii=0;ii<polyline2d.length;ii++) {
			polyline2d[ii].removeSamePoint();
		}
		// The bounds and total vertex count size both the PointChecker and the output capacity.
		Rect2d rect2d = new Rect2d();
		int pointN = 0;
		for(int ii=0;ii<polyline2d.length;ii++) {
			rect2d.expand(polyline2d[ii]);
			pointN += polyline2d[ii].size();
		}
		//local origin for the float coordinates of Area, shifted per retry step
		baseX = (int)(rect2d.minX) - 1 - step;
		// The int cast truncates toward zero, so minY -3.2 gives -3 - 1 = -4 at step 0, still
		// below every point.
		baseY = (int)(rect2d.minY) - 1 - step;
		pointChecker = new PointChecker(rect2d,pointN,POINT_PER_TILE);
		for(int ii=0;ii<polyline2d.length;ii++) {
			int size = polyline2d[ii].size();
			double coordX[] = polyline2d[ii].getX();
			double coordY[] = polyline2d[ii].getY();
			for(int jj=0;jj<size;jj++) {
				// Every input vertex is registered with height -999.0 so output vertices can later
				// be snapped onto it.
				pointChecker.addPoint(coordX[jj],coordY[jj],-999.0d,null,true);
			}
		}
		// The first set's own operation is never applied; its area is the start, and each later
		// set is unioned, subtracted or intersected in order.
		Area area0 = dataSet[0].createArea();
		for(int ii=1;ii<dataSet.length;ii++) {
			Area areaB = dataSet[ii].createArea();
			switch(dataSet[ii].operation) {
			case OPERATION_ADD:
				area0.add(areaB);
				break;
			case OPERATION_SUBTRACT:
				area0.subtract(areaB);
				break;
			case OPERATION_INTERSECT:
				area0.intersect(areaB);
				break;
			}
		}
		// An empty region returns null, which the retry loop passes on without another step.
		if(area0.isEmpty()) {
			return null;
		}
		AffineTransform transform = new AffineTransform();
		double seg[] = new double[6];
		// Identity transform, so segment coordinates stay relative to baseX and baseY and are
		// shifted back below.
		PathIterator pathIterator = area0.getPathIterator(transform);
		ArrayList polyline3dList = new ArrayList(10);
		Polyline3d polyline3dTmp = null;
		double polyline3dTmpStartX = 0.0d;
		double polyline3dTmpStartY = 0.0d;
		while(pathIterator.isDone() == false) {
			int type = pathIterator.currentSegment(seg);
			switch(type) {
			case PathIterator.SEG_MOVETO:
				if(polyline3dTmp != null) {
					Chk.wrt("PolygonArea::getPolyline3d2 MOVETO not null polyline3dTmp");
				}
				// Capacity is the total input vertex count capped at POINT_COUNT_DEFAULT, e.g. 250
				// input points give 250 and 50000 give 10000.
				polyline3dTmp = new Polyline3d(pointN < POINT_COUNT_DEFAULT ? pointN : POINT_COUNT_DEFAULT);
				// The start is kept so SEG_CLOSE can repeat it as the last point.
				polyline3dTmpStartX = seg[0] + baseX;
				polyline3dTmpStartY = seg[1] + baseY;
				addPointToPolyline(polyline3dTmpStartX,polyline3dTmpStartY,polyline3dTmp);
				break;
			case PathIterator.SEG_LINETO:
				// A line segment with no preceding MOVETO is logged and still collected in a new
				// polyline.
				if(polyline3dTmp == null) {
					Chk.wrt("PolygonArea::getPolyline3d2 LINETO null polyline3d");
					polyline3dTmp = new Polyline3d(pointN < POINT_COUNT_DEFAULT ? pointN : POINT_COUNT_DEFAULT);
				}
				addPointToPolyline(seg[0] + baseX,seg[1] + baseY,polyline3dTmp);
				break;
			case PathIterator.SEG_CLOSE:
				// Each ring is closed explicitly, reversed, and kept only if addPolylineToList
				// accepts it.
				addPointToPolyline(polyline3dTmpStartX,polyline3dTmpStartY,polyline3dTmp);
				polyline3dTmp.reverse();
				addPolylineToList(polyline3dTmp,polyline3dList);
				polyline3dTmp = null;
				break;
			// Any segment type other than move, line or close makes the whole build return null.
			default:
				ErrorLog.println("PolygonArea::getPolyline3d2 unknown seg");
				return null;
			}
			pathIterator.next();
		}
		int polyline3dN = polyline3dList.size();
		if(polyline3dN == 0) {
			return null;
		}
		Polyline3d polyline3d[] = new Polyline3d[polyline3dN];
		for(int ii=0;ii<polyline3dN;ii++) {
			polyline3d[ii] = (Polyline3d)polyline3dList.get(ii);
		}
		//make sure every polyline is closed
		for(int ii=0;ii<polyline3dN;ii++) {
			int size = polyline3d[ii].size();
			if(size < 2) {
				continue;
			}
			double coordX[] = polyline3d[ii].getX();
			double coordY[] = polyline3d[ii].getY();
			// Exact comparison, because snapping may put the end on a different input point than
			// the start.
			if(coordX[0] != coordX[size-1] || coordY[0] != coordY[size-1]) {
				Chk.wrt("PolygonArea::getPolyline3d2 not closed"
					+"  X=("+coordX[0]+")-("+coordX[size-1]+")"
					+" Y=("+coordY[0]+")-("+coordY[size-1]+")");
				// When the ends are nearly equal, the end that equals the input point found near
				// the first point is copied onto the other end; otherwise the last point is
				// overwritten with the first.
				if(Geom2d.isSame(coordX[0],coordY[0],coordX[size-1],coordY[size-1])) {
					Point3s point3s = pointChecker.searchNearPoint2D(
						coordX[0],coordY[0],SEARCH_TOLERANCE,null);
					if(point3s != null) {
						if(point3s.x == coordX[0] && point3s.y == coordY[0]) {
							polyline3d[ii].setXY(size-1,coordX[0],coordY[0]);
						} else if(point3s.x == coordX[size-1] && point3s.y == coordY[size-1]) {
							polyline3d[ii].setXY(0,coordX[size-1],coordY[size-1]);
						} else {
							Chk.wrt("PolygonArea::getPolyline3d2 not closed, not same point3s");
							polyline3d[ii].setXY(size-1,coordX[0],coordY[0]);
						}
					} else {
						Chk.wrt("PolygonArea::getPolyline3d2 not closed, no point3s");
						polyline3d[ii].setXY(size-1,coordX[0],coordY[0]);
					}
				} else {
					// Ends far apart are closed by appending a copy of the first point with its
					// height.
					double coordZ[] = polyline3d[ii].getZ();
					polyline3d[ii].add(coordX[0],coordY[0],coordZ[0]);
				}
			}
		}
		return polyline3d;
	}
	
	//snap to a known input point if one is near, otherwise add a new point
	private void addPointToPolyline(double x,double y,Polyline3d polyline3d) {
		// A found input point is added with its exact x, y and height and flag false; otherwise
		// the Area coordinate is kept with height -999.0 and flag true.
		Point3s point3s = pointChecker.searchNearPoint2D(x,y,SEARCH_TOLERANCE,null);
		if(point3s != null) {
			polyline3d.add(point3s.x,point3s.y,point3s.z,false);
		} else {
			polyline3d.add(x,y,-999.0d,true);
		}
	}

	//skip degenerate polylines
	private void addPolylineToList(Polyline3d polyline3d,ArrayList polyline3dList) {
		// Rings are dropped for near-zero area, near-zero length, not being strictly closed, or
		// fewer than four points, which a closed triangle with its repeated start already needs.
		if(Geom2d.isSame(polyline3d.getArea2D(),0.0d)) {
			return;
		}
		double length = polyline3d.getLength2D();
		if(Geom2d.isSame(length,0.0d)) {
			Chk.wrt("PolygonArea::addPolylineToList zero length="+length);
			return;
		}
		if(polyline3d.isClosedStrict() == false) {
			Chk.wrt("PolygonArea::addPolylineToList not closed");
			return;
		}
		int size = polyline3d.size();
		if(size < 4) {
			Chk.wrt("PolygonArea::addPolylineToList size="+size);
			return;
		}
		polyline3dList.add(polyline3d);
	}

	/**
	 * Read by debugCheckInfo(String,Polyline2d), which dereferences it without a null check.
	 */
	public void setCheckInfo(CheckInfo aCheckInfo) {
		checkInfo = aCheckInfo;
	}

	private void debugCheckInfo() {
	}

	private void debugCheckInfo(String msg,Polyline2d polyline2d) {
		Point3d point3s;
		Polyline3d polyline3dTracking;
		polyline3dTracking = new Polyline3d(
				polyline2d.size(),
				polyline2d.getX(),
				polyline2d.getY());
		point3s = polyline3dTracking.getFirstPoint();
		checkInfo.addInfo(
			0,
			"PolygonArea::debugCheckInfo "+msg,
			polyline3dTracking,
			point3s,
			polyline3dTracking);
	}

	/**
	 * One queued outline with its operation; subSets holds nested sets that are applied to this
	 * set's own area before it is combined with the other queued sets.
	 */
	private class DataSet {
		private int operation;  //add,subtract,intersect
		private Polyline2d polyline2d;
		private ArrayList subSets;
		
		//coord
		DataSet(int operation,int coordN,double coordX[],double coordY[]) {
			this.operation = operation;
			polyline2d = new Polyline2d(coordN,coordX,coordY);
			//debug
			if(coordN < 4) {
				ErrorLog.println("PolygonArea::DataSet coordN="+coordN);
			}
			if(coordX[0] != coordX[coordN-1]) {
				ErrorLog.println("PolygonArea::DataSet not same coordX");
			}
			if(coordY[0] != coordY[coordN-1]) {
				ErrorLog.println("PolygonArea::DataSet not same coordY");
			}
			double area = Geom2d.getArea(coordN,coordX,coordY);
			if(area <= 0.0d) {
				ErrorLog.println("PolygonArea::DataSet area="+area);
			}
		}
		
		//TriPoint
		DataSet(int operation,TriPoint triPoint) {
			this.operation = operation;
			// Four slots for the three apexes plus the repeated first apex that closes the ring.
			polyline2d = new Polyline2d(4);
			polyline2d.add(triPoint.apex0.x,triPoint.apex0.y);
			polyline2d.add(triPoint.apex1.x,triPoint.apex1.y);
			polyline2d.add(triPoint.apex2.x,triPoint.apex2.y);
			polyline2d.add(triPoint.apex0.x,triPoint.apex0.y);
			//debug
			double area = triPoint.getArea2D();
			if(area <= 0.0d) {
				ErrorLog.println("PolygonArea::DataSet triPoint area="+area);
			}
		}
		
		//PolygonOutside, its insides are subtracted
		DataSet(int operation,PolygonOutside polygonOutside) {
			this(operation,polygonOutside.size(),
				polygonOutside.getX(),polygonOutside.getY());
			// Each hole becomes a subtract subset, and through the PolygonInside constructor each
			// outside inside that hole becomes an add subset of the hole's set, recursively.
			ArrayList polygonInsideList = polygonOutside.referInsideList();
			if(polygonInsideList != null) {
				int size = polygonInsideList.size();
				subSets = new ArrayList(size);
				for(int ii=0;ii<size;ii++) {
					PolygonInside polygonInside = (PolygonInside)polygonInsideList.get(ii);
					DataSet dataSet = new DataSet(
						OPERATION_SUBTRACT,polygonInside);
					subSets.add(dataSet);
				}
			}
		}

		//PolygonInside, its outsides are added
		DataSet(int operation,PolygonInside polygonInside) {
			this(operation,polygonInside.size(),
				polygonInside.getX(),polygonInside.getY());
			ArrayList polygonOutsideList = polygonInside.referOutsideList();
			if(polygonOutsideList != null) {
				int size = polygonOutsideList.size();
				subSets = new ArrayList(size);
				for(int ii=0;ii<size;ii++) {
					PolygonOutside polygonOutside = (PolygonOutside)polygonOutsideList.get(ii);
					DataSet dataSet = new DataSet(
						OPERATION_ADD,polygonOutside);
					subSets.add(dataSet);
				}
			}
		}

		//Area
		Area createArea() {
			// Starts at the last point and walks back down to index 1, skipping index 0 because it
			// repeats the last point of a closed ring; the ring is traversed in reverse and closed
			// with closePath.
			int size = polyline2d.size();
			double coordX[] = polyline2d.getX();
			double coordY[] = polyline2d.getY();
			GeneralPath generalPath = new GeneralPath();
			// Coordinates are shifted by baseX and baseY before the float cast so they stay small
			// and keep more precision; buildPolyline3d must set the base first.
			generalPath.moveTo(
				(float)(coordX[size-1] - baseX),
				(float)(coordY[size-1] - baseY));
			for(int ii=size-2;ii>0;ii--) {
				generalPath.lineTo(
					(float)(coordX[ii] - baseX),
					(float)(coordY[ii] - baseY));
			}
			generalPath.closePath();
			Area area0 = new Area(generalPath);
			// Subsets are applied in order to this set's area only.
			if(subSets == null) {
				return area0;
			}
			int size2 = subSets.size();
			for(int jj=0;jj<size2;jj++) {
				DataSet dataSet = (DataSet)subSets.get(jj);
				Area areaB = dataSet.createArea();
				switch(dataSet.operation) {
				case OPERATION_ADD:
					area0.add(areaB);
					break;
				case OPERATION_SUBTRACT:
					area0.subtract(areaB);
					break;
				case OPERATION_INTERSECT:
					area0.intersect(areaB);
					break;
				}
			}
			return area0;
		}
		
		/**
		 * Adds this set's own outline object first, then its subsets' outlines depth first.
		 */
		void referPolyline(ArrayList polyline2dList) {
			polyline2dList.add(polyline2d);
			if(subSets == null) {
				return;
			}
			int size2 = subSets.size();
			for(int jj=0;jj<size2;jj++) {
				DataSet dataSet = (DataSet)subSets.get(jj);
				dataSet.referPolyline(polyline2dList);
			}
		}
	}
}
