package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * Static helpers that cut polylines against outside polygons or a rectangle. The merging paths
 * return null rather than an empty array when nothing is kept.
 */
public class PolylineClipUtil {

	/**
	 * Clips with specified outside polygons, and kept polyline portions are stored.
	 * If no outside portion exists, this method returns null.
	 * @param coordN number of coordinates, must be 2 or more
	 * @param coordX X coordinates --- length must be &gt;= coordN
	 * @param coordY Y coordinates --- length must be &gt;= coordN
	 * @param coordZ Z coordinates --- length must be &gt;= coordN
	 * @param outsidePolygons polygons to specify outside area
	 * @return outside polyline, or null
	 */
	public static final Polyline3d[] getOutsidePolyline(
			int coordN,
			double[] coordX, double[] coordY, double[] coordZ,
			PolygonOutside[] outsidePolygons){

		if(outsidePolygons == null || outsidePolygons.length <= 0) {
			ErrorLog.println("polygonOutside::getOutsidePolyline null polygonOutside");
			return null;
		}

		// A single polygon is delegated directly, so its result is returned unchanged, whether
		// empty or not.
		if(outsidePolygons.length == 1)
			return outsidePolygons[0].getOutsidePolyline(coordN, coordX, coordY, coordZ);

		//
		// for first polygon
		//
		Polyline3d[] polyline3d = outsidePolygons[0].getOutsidePolyline(
			coordN,
			coordX, coordY, coordZ);

		if(polyline3d == null || polyline3d.length == 0){
			return null;
		}

		// Polygons are applied one after another, each to the pieces kept by the previous one.
		// Once nothing remains, the loop stops early with null.
		for(int i = 1; i < outsidePolygons.length; i++){
			polyline3d = getOutsidePolyline(polyline3d, outsidePolygons[i]);
			if(polyline3d == null || polyline3d.length == 0){
				return null;
			}
		}

		return polyline3d;
	}

	/**
	 * Clips polylines with specified outside polygon.
	 * @param polyline3d polylines to be clipped
	 * @param outsidePolygon polygon to specify outside area
	 * @return outside polyline array, or null
	 */
	private static final Polyline3d[] getOutsidePolyline(
			Polyline3d[] polyline3d, PolygonOutside outsidePolygon) {

		if (polyline3d == null || polyline3d.length <= 0) {
			ErrorLog.println("polygonOutside::getOutsidePolyline null polyline3d");
			return null;
		}

		if (polyline3d.length == 1) {
			return outsidePolygon.getOutsidePolyline(
				polyline3d[0].size(),
				polyline3d[0].getX(),
				polyline3d[0].getY(),
				polyline3d[0].getZ());
		}

		Polyline3d[] workPoly3d;
		ArrayList polyList = new ArrayList(polyline3d.length);
		for (int i = 0; i < polyline3d.length; i++) {
			workPoly3d = outsidePolygon.getOutsidePolyline(
				polyline3d[i].size(),
				polyline3d[i].getX(),
				polyline3d[i].getY(),
				polyline3d[i].getZ());
			// A polyline that leaves nothing is skipped; the remaining pieces are merged in input
			// order.
			if (workPoly3d == null)
				continue;

			for (int k = 0; k < workPoly3d.length; k++) {
				polyList.add(workPoly3d[k]);
			}
		}

		if(polyList.isEmpty())
			return null;

		// The raw list's toArray yields Object[], which cannot be cast to Polyline3d[]. Copying
		// the elements into a typed array gives the return type.
		Object[] objArray = polyList.toArray();
		Polyline3d[] out = new Polyline3d[objArray.length];
		System.arraycopy(objArray, 0, out, 0, objArray.length);
		return out;
	}

	/**
	 * Gets inside portion of polyline.
	 * @param polyline3d input polyline
	 * @param rect2d rect2d for clipping
	 * @return 3D polyline array included by rectangle, or null
	 */
	public static Polyline3d[] getInsidePolyline(Polyline3d polyline3d, Rect2d rect2d) {
		return getInsidePolyline(
			polyline3d.size(),
			polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(),
			rect2d);
	}

	/**
	 * Gets inside portions of polylines.
	 * @param polyline3d input polylines
	 * @param rect2d rect2d for clipping
	 * @return 3D polyline array included by rectangle, or null
	 */
	public static Polyline3d[] getInsidePolyline(
			Polyline3d[] polyline3d, Rect2d rect2d) {

		if (polyline3d == null || polyline3d.length == 0)
			return null;

		ArrayList polyList = new ArrayList(polyline3d.length);
		Polyline3d[] workPoly3d;
		for (int i = 0; i < polyline3d.length; i++) {
			workPoly3d = getInsidePolyline(
				polyline3d[i].size(),
				polyline3d[i].getX(),
				polyline3d[i].getY(),
				polyline3d[i].getZ(), rect2d);
			if (workPoly3d == null)
				continue;

			for (int k = 0; k < workPoly3d.length; k++) {
				polyList.add(workPoly3d[k]);
			}
		}

		if(polyList.isEmpty())
			return null;

		Object[] objArray = polyList.toArray();
		Polyline3d[] out = new Polyline3d[objArray.length];
		System.arraycopy(objArray, 0, out, 0, objArray.length);
		return out;
	}

	/**
	 * Returns inside portion of arrays --- the result includes it own new arrays.
	 * @param coordN number of coordinates, must be 2 or more
	 * @param coordX X coordinates --- length must be &gt;= coordN
	 * @param coordY Y coordinates --- length must be &gt;= coordN
	 * @param coordZ Z coordinates --- length must be &gt;= coordN
	 * @param rect2d rectangle for inside definition
	 * @return kept polyline array, or null
	 */
	public static Polyline3d[] getInsidePolyline(
			int coordN,
			double[] coordX, double[] coordY, double[] coordZ,
			Rect2d rect2d) {

		if (coordN < 2) {
			ErrorLog.println("PolylineClipUtil::getInsidePolyline coordN=" + coordN);
			return null;
		}

		boolean isAllInside;
		ArrayList inList, outList;

		// Polylines that never touch the rectangle are rejected before any outline is built.
		if(!rect2d.isIntersectPolyline(coordN, coordX, coordY, true)){
			return null;
		}

		//
		// create closed rectangle outline
		//
		double rectX[] = new double[5];
		double rectY[] = new double[5];
		rectX[0] = rect2d.minX;
		rectY[0] = rect2d.minY;
		rectX[1] = rect2d.maxX;
		rectY[1] = rect2d.minY;
		rectX[2] = rect2d.maxX;
		rectY[2] = rect2d.maxY;
		rectX[3] = rect2d.minX;
		rectY[3] = rect2d.maxY;
		rectX[4] = rect2d.minX;
		rectY[4] = rect2d.minY;

		//
		// quick check for intersection
		//
		if(!Geom2d.getIntersection(
				coordN, coordX, coordY,
				rectX.length, rectX, rectY)) {

			//
			// no intersection: the polyline is either all inside or all outside of the rectangle
			//
		    if(!Geom2d.isInsideAngle(
		    		coordN, coordX, coordY,
		    		rectX.length, rectX, rectY, false, true)) {
		        return null;
		    }
			// There is no edge crossing and the polyline was not rejected above, so it is returned
			// whole as one piece.
			Polyline3d[] all3d = new Polyline3d[1];
			all3d[0] = new Polyline3d(coordN, coordX, coordY, coordZ);
		    return all3d;
		}

		PolylineClip polyClip = new PolylineClip(
				rectX.length, rectX, rectY, true, null);

		//
		// get inside line segments
		//
		inList = new ArrayList(2);
		outList = new ArrayList(2);

		isAllInside = polyClip.processClip(
				coordN, coordX, coordY, coordZ,
				inList,
				outList);

		// A false result from processClip is treated as failure and yields null.
		if(!isAllInside){
			ErrorLog.println("PolylineClipUtil::getInsidePolyline not intersection");
			return null;
		}

		if (inList.size() == 0){
			Chk.wrt("PolylineClipUtil::getInsidePolyline no inside");
			return null;
		}

		int size1 = inList.size();
		if(size1 == 0){
			Chk.wrt("PolylineClipUtil::getInsidePolyline result zero size1");
			return null;
		}

		Polyline3d[] all3d = new Polyline3d[size1];
		for(int i = 0; i < size1; i++){
			all3d[i] = (Polyline3d)inList.get(i);
		}

		return all3d;
	}

	/**
	 * Get inside segment of a segment.
	 * @param x1 x of start point
	 * @param y1 y of start point
	 * @param z1 z of start point
	 * @param x2 x of target point
	 * @param y2 y of target point
	 * @param z2 z of target point
	 * @param rect2d clip rectangle
	 * @return null(outside all) or inside segment
	 */
	public static Segment3d getInsideSegment(
			double x1, double y1, double z1,
			double x2, double y2, double z2,
			Rect2d rect2d){
		// The segment is clipped as a two-point polyline, so it follows the same rectangle rules.
		double coordX[] = new double[2];
		double coordY[] = new double[2];
		double coordZ[] = new double[2];
		coordX[0] = x1;
		coordY[0] = y1;
		coordZ[0] = z1;
		coordX[1] = x2;
		coordY[1] = y2;
		coordZ[1] = z2;
		Polyline3d[] polyline3d = getInsidePolyline(2, coordX, coordY, coordZ, rect2d);

		if(polyline3d == null || polyline3d.length == 0)
			return null;

		// Only a single two-point piece with positive 3D length is accepted. Several pieces or any
		// other point count yield null.
		if(polyline3d.length == 1){
			if(polyline3d[0].size() == 2){
				Segment3d seg = new Segment3d(
					polyline3d[0].getX(0), polyline3d[0].getY(0), polyline3d[0].getZ(0),
					polyline3d[0].getX(1), polyline3d[0].getY(1), polyline3d[0].getZ(1));
				double length = seg.getLength3D();
				if(length <= 0.0){
					ErrorLog.println("PolylineClipUtil::getInsideSegment zero length");
					return null;
				}
				Chk.wrt("PolylineClipUtil::getInsideSegment length=" + length);
				return seg;
			}
			else{
				ErrorLog.println("PolylineClipUtil::getInsideSegment polyline3d[0].size() = " + polyline3d[0].size());
				return null;
			}
		}
		else{
			ErrorLog.println("PolylineClipUtil::getInsideSegment polyline3d.length = " + polyline3d.length);
			return null;
		}
	}
}
