/*
 * Models a polygon with holes: an outer ring held as a Polyline3d, a 2D bounding rectangle of that
 * ring, and an optional list of PolygonInside holes that is null whenever there are none.
 * Constructors and changeCircumference reverse the ring when its signed 2D area is negative,
 * unless keepFlag asks to keep it. Queries such as area, containment, overlap, neighbour and
 * clipping start with the rectangle or the outer ring and then walk the holes in list order.
 * Transforms apply the same change to the rectangle, the ring and then each hole. The rectangle is
 * used as a quick reject, so any change to the ring's x or y must refresh it too.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.check.TextPlacing;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * polygon with multiple inside
 */
public class PolygonOutside implements Cloneable {
	/** circumference */
	private Polyline3d circumference;
	/** boundary */
	private Rect2d boundary;
	/** inside */
	private ArrayList insideList;
	/** temporary reference */
	private Object temporary;



	/**
	 * conctructor
	 * any orientation ok
	 */
	public PolygonOutside(int coordN, double[] coordX, double[] coordY, double[] coordZ) {
		// A null coordZ selects the two-argument Polyline3d constructor; createTriPointTileSub
		// later copes with a ring whose getZ is null by supplying its own z values.
		if(coordZ != null) {
			circumference = new Polyline3d(coordN, coordX, coordY, coordZ);
		}
		else {
			circumference = new Polyline3d(coordN, coordX, coordY);
		}
		// Reversing makes the signed 2D area non-negative, e.g. a ring whose getArea2D is -1 is
		// reversed so it reports +1, so getArea starts from a non-negative outer area.
		if(circumference.getArea2D() < 0.) {
			circumference.reverse();
		}
		// The rectangle comes from the raw input arrays rather than from the possibly reversed
		// ring; reversal does not move any point, so the extent is the same either way.
		boundary = new Rect2d();
		boundary.expand(coordN, coordX, coordY);
	}

	/**
	 * constructor
	 */
	public PolygonOutside(int coordN, double[] coordX, double[] coordY, double[] coordZ, boolean keepFlag) {
		if(coordZ != null) {
			circumference = new Polyline3d(coordN, coordX, coordY, coordZ);
		}
		else {
			circumference = new Polyline3d(coordN, coordX, coordY);
		}
		// With keepFlag true the input winding is kept as given, so getArea2D may be negative
		// here; only the false case normalises the way the first constructor does.
		if(!keepFlag) {
			if(circumference.getArea2D() < 0.) {
				circumference.reverse();
			}
		}
		boundary = new Rect2d();
		boundary.expand(coordN, coordX, coordY);
	}

	/**
	 * constructor
	 */
	public PolygonOutside(Polyline3d polyline) {
		// Delegates to the first constructor, so the winding is normalised and a null z array from
		// the polyline leads to its two-dimensional branch.
		this(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ());
	}


	/**
	 * constructor
	 */
	public PolygonOutside(Rect2d boundary) {
		// init polyline
		circumference = new Polyline3d(5);
		// Builds a closed ring of five stored points, the first repeated at the end, going
		// minX/minY, maxX/minY, maxX/maxY, minX/maxY, each with z -999.; unlike the array
		// constructors no winding check is made.
		circumference.add(boundary.minX, boundary.minY, -999.);
		circumference.add(boundary.maxX, boundary.minY, -999.);
		circumference.add(boundary.maxX, boundary.maxY, -999.);
		circumference.add(boundary.minX, boundary.maxY, -999.);
		circumference.add(boundary.minX, boundary.minY, -999.);

		// Stores a clone rather than the caller's rectangle, and scaleXY and translate later
		// change this stored rectangle in place.
		this.boundary = (Rect2d)boundary.clone();
	}

	/**
	 * constructor
	 */
	public PolygonOutside(TriPoint triPoint) {
		Point3d point0 = triPoint.apex0;
		Point3d point1 = triPoint.apex1;
		Point3d point2 = triPoint.apex2;

		// init polyline
		circumference = new Polyline3d(4);
		// Three apexes plus a repeated apex0 form a closed ring of four stored points; the apex
		// order decides the winding and it is not normalised here.
		circumference.add(point0.x, point0.y, point0.z);
		circumference.add(point1.x, point1.y, point1.z);
		circumference.add(point2.x, point2.y, point2.z);
		circumference.add(point0.x, point0.y, point0.z); // close

		// extend boundary
		boundary = new Rect2d();
		// The rectangle is grown from the three apexes through the TriPoint overload of expand.
		boundary.expand(triPoint);
	}


	/**
	 * make clone deep
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies fields shallowly, so the ring, rectangle and hole list are
			// replaced below; temporary stays shared by reference between original and clone.
			PolygonOutside ret = (PolygonOutside)super.clone();
	
			ret.circumference = (Polyline3d)circumference.clone();
			ret.boundary = (Rect2d)boundary.clone();
	
			// Each hole is cloned one by one so the copy gets its own list; a null list stays null
			// instead of becoming empty, which keeps hasInside giving the same answer on both.
			if(insideList != null) {
				int size = insideList.size();
				ret.insideList = new ArrayList(size);
				for(int i = 0; i < size; i++) {
					PolygonInside in = (PolygonInside)insideList.get(i);
					ret.insideList.add(in.clone());
				}
			}
			else {
				ret.insideList = null;
			}
	
			return ret;
		}
		catch(CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; turning it into an unchecked
			// error spares clone a throws clause.
			throw new InternalError();
		}
	}

	/**
	 * get inside list
	 */
	ArrayList referInsideList() {
		// Package-private access to the live list itself, which may be null; changes made through
		// it act on this polygon's holes.
		return insideList;
	}
	public PolygonInside[] getPolygonInside() {
		// Returns null, never an empty array, when there are no holes; otherwise a new array
		// holding the same PolygonInside objects as the list.
		if(insideList == null || insideList.isEmpty()) {
			return null;
		}
		else {
			Object[] objs = insideList.toArray();
			PolygonInside[] ret = new PolygonInside[objs.length];
			// System.arraycopy checks each element's type at run time and throws
			// ArrayStoreException if an element is not a PolygonInside.
			System.arraycopy(objs, 0, ret, 0, objs.length);
			return ret;
		}
	}


	/**
	 * change circumference
	 */
	public void changeCircumference(int coordN, double[] coordX, double[] coordY, double[] coordZ) {
		if(coordZ != null) {
			circumference = new Polyline3d(coordN, coordX, coordY, coordZ);
		}
		else {
			circumference = new Polyline3d(coordN, coordX, coordY);
		}
		// Same orientation rule as the first constructor; holes are left untouched and the
		// rectangle is rebuilt from the new arrays only.
		if(circumference.getArea2D() < 0.) {
			circumference.reverse();
		}

		boundary = new Rect2d();
		boundary.expand(coordN, coordX, coordY);
	}



	/**
	 * change circumference and inside
	 */
	public void changeAll(PolygonOutside polygon) {
		// The other polygon's ring and holes are cloned so the two objects share no geometry
		// afterwards; this polygon's temporary is kept as it was.
		circumference = (Polyline3d)polygon.circumference.clone();

		if(polygon.insideList != null) {
			int size = polygon.insideList.size();
			insideList = new ArrayList(size);
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)polygon.insideList.get(i);
				insideList.add(in.clone());
			}
		}
		else {
			insideList = null;
		}

		// The rectangle is recomputed from the copied ring rather than cloned from
		// polygon.boundary.
		boundary = new Rect2d();
		boundary.expand(circumference);
	}


	/**
	 * add inside
	 */
	public void addInside(Polyline3d polyline) {
		addInside(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ());
	}

	/**
	 * add inside
	 */
	public void addInside(int size, double[] x, double[] y, double[] z) {
		// The list is created lazily with capacity one; until the first hole is added insideList
		// stays null, which hasInside and the null checks throughout depend on.
		if(insideList == null) {
			insideList = new ArrayList(1);
		}
		// Hole winding is left to the PolygonInside constructor; this class does not normalise
		// holes.
		PolygonInside addPolygon = new PolygonInside(size, x, y, z);
		insideList.add(addPolygon);
	}
	/**
	 * add inside
	 */
	public PolygonInside addInside(int coordN, double[] coordX, double[] coordY, double[] coordZ, boolean keepFlag) {
		if(insideList == null) {
			insideList = new ArrayList(1);
		}
		// Unlike the four-argument overload this returns the new hole so the caller can keep
		// working on it.
		PolygonInside addPolygon = new PolygonInside(coordN, coordX, coordY, coordZ, keepFlag);
		insideList.add(addPolygon);
		return addPolygon;
	}

	/**
	 * get bounndary
	 */
	public Rect2d getBoundary() {
		// Returns the stored rectangle itself; changing it changes the quick-reject test used by
		// the containment and clipping methods.
		return boundary;
	}


	/**
	 * count vertex on outside and inside
	 */
	public int getVertexAll() {
		// One is subtracted for the closing point stored at the end of the ring, e.g. the
		// five-point ring from the Rect2d constructor counts four vertices; each hole adds its own
		// count.
		int ret = circumference.size() - 1;

		// extend inside polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				ret += in.getVertexAll();
			}
		}
		return ret;
	}


	/**
	 * get area3
	 */
	public double getArea() {
		// Adds each hole's getArea, as PolygonInside returns it, to the outer ring's signed 2D
		// area; the sign a hole contributes is decided by PolygonInside.
		double area = circumference.getArea2D();

		// extend inside polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				area += in.getArea();
			}
			return area;
		}
		return area;
	}

	/**
	 * get area2
	 */
	public double getArea2D() {
		// Same summation as getArea but using each hole's getArea2D.
		double area = circumference.getArea2D();

		// extend inside polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				area += in.getArea2D();
			}
			return area;
		}
		return area;
	}

	/**
	 * get total length
	 */
	public double getLength(boolean isInside) {
		// The outer ring is always measured with getLength2D; hole lengths from
		// PolygonInside.getLength are added only when isInside is true.
		double length = circumference.getLength2D();

		if(isInside && insideList != null) {
			// extend inside polygon
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				length += in.getLength();
			}
			return length;
		}
		return length;
	}
	/**
	 * get narrow ratio
	 */
	public double getNarrowRatio() {
		// A zero or negative total area is logged and gives ratio 0 instead of being passed on to
		// Geom1d.
		double area = getArea();
		if(area <= 0.) {
			ErrorLog.println("PolygonOutside::getNarrowRation area=" + area);
			return 0.;
		}
		// The ratio uses only the outer perimeter while the area includes the holes.
		double length = getLength(false);
		return Geom1d.getNarrowRatio(length, area);
	}


	/**
	 * check has inside polygon
	 */
	public boolean hasInside() {
		// Tests only that the list exists; addInside creates it, and deleteInsidePolygon and
		// removeAreaSmall0 set it back to null when no holes remain.
		if(insideList == null) {
			return false;
		}
		else {
			return true;
		}
	}


	/**
	 * check there are inside outside
	 * slow calculation
	 */
	public boolean hasInsideOutside() {
		// Looks one level down: true as soon as any hole reports nested outer polygons, so the
		// cost grows with the number of holes.
		if(insideList == null) {
			return false;
		}
		else {
			// check inside
			int insideSize = insideList.size();
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.hasOutside()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * check whether polygon is inside of polygonOutside
	 * @param onBoundary: factor the on circumference
	 */
	public boolean isInsideAngle(int polygonN, double[] polygonX, double[] polygonY, boolean onBoundary) {
		// Each vertex must pass the single-point test, holes included, and the first failing
		// vertex ends the loop; only vertices are tested, not the edges between them, and polygonN
		// 0 gives true.
		for(int i = 0; i < polygonN; i++) {
			if(!isInsideAngle(polygonX[i], polygonY[i], onBoundary)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * check whether polygon is inside of polygonOutside without inside
	 * @param onBoundary: factor the on circumference
	 */
	public boolean isInsideAngleShallow(int polygonN,
		                                double[] polygonX,
		                                double[] polygonY,
		                                boolean onBoundary) {
		// Same vertex-by-vertex test as the overload above but against the outer ring only,
		// ignoring holes.
		for(int i = 0; i < polygonN; i++) {
			if(!isInsideAngleShallow(polygonX[i], polygonY[i], onBoundary)) {
				return false;
			}
		}
		return true;
	}



	/**
	 * check whether polygon is inside of polygonOutside
	 */
	public static boolean isInsideAngle(PolygonOutside[] polygonOutside, double x, double y, boolean onBoundary) {
		// A null or empty array is logged and counts as not inside; otherwise the point is inside
		// when any one polygon contains it.
		if(polygonOutside == null || polygonOutside.length == 0) {
			ErrorLog.println("PolygonOutside::isInside null polygonOutside");
			return false;
		}
		for(int i = 0; i < polygonOutside.length; i++) {
			if(polygonOutside[i].isInsideAngle(x, y, onBoundary)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * check whether point is inside or not without inside
	 */
	public boolean isInsideAngleShallow(double px, double py, boolean onBoundary) {
		// check outside boundary
		if(onBoundary) {
			// The rectangle is a cheap reject before the full ring test: isInsideOn when points on
			// the edge count, isInside otherwise; the ring test then gets the same onBoundary
			// flag.
			if(!boundary.isInsideOn(px, py)) {
				return false;
			}
		}
		else {
			if(!boundary.isInside(px, py)) {
				return false;
			}
		}

		// check outside
		if(!Geom2d.isInsideAngle(px, py, circumference.size(), circumference.getX(), circumference.getY(), false, onBoundary)) {
			return false;
		}
		return true;
	}

	/**
	 * check whether point is inside or not
	 * @param onBoundary: means true if on boundary
	 */
	public boolean isInsideAngle(double px, double py, boolean onBoundary) {
		// check outside boundary
		if(onBoundary) {
			if(!boundary.isInsideOn(px, py)) {
				return false;
			}
		}
		else {
			if(!boundary.isInside(px, py)) {
				return false;
			}
		}

		// check outside
		if(!Geom2d.isInsideAngle(px, py, circumference.size(), circumference.getX(), circumference.getY(), false, onBoundary)) {
			return false;
		}

		// A point inside the outer ring is still outside the polygon when a hole contains it; the
		// flag is negated for the holes, so when edge points count as inside the polygon they are
		// asked of the hole as not counting.
		if(insideList != null) {
			// check inside
			int insideSize = insideList.size();
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.isInsideAngle(px, py, !onBoundary)) {
					return false;
				}
			}
			return true;
		}

		return true;
	}

	/**
	 * check whether point is inside or not fast in axis x
	 */
	public boolean isInsideCross(double px, double py, boolean onBoundary) {
		// check outside boundary
		if(onBoundary) {
			// Same layout as isInsideAngle but with Geom2d.isInsideCross for the outer ring and
			// PolygonInside.isInsideCross for holes, again negating the flag for holes.
			if(!boundary.isInsideOn(px, py)) {
				return false;
			}
		}
		else {
			if(!boundary.isInside(px, py)) {
				return false;
			}
		}

		// check outside
		if(!Geom2d.isInsideCross(px, py, circumference.size(), circumference.getX(), circumference.getY(), onBoundary)) {
			return false;
		}

		if(insideList != null) {
			// check inside
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.isInsideCross(px, py, !onBoundary)) {
					return false;
				}
			}
			return true;
		}

		return true;
	}
	/**
	 * create polyline
	 */
	public Polyline2d createPolyline2d() {
		// Only the outer ring's x and y go into the new polyline; holes are not included.
		return new Polyline2d(circumference.size(), circumference.getX(), circumference.getY());
	}


	/**
	 * create polyline
	 */
	public Polyline3d createPolyline3d() {
		// The caller gets a clone, so changing it leaves this polygon's ring as it is.
		return (Polyline3d)circumference.clone();
	}


	/**
	 * generate TriPointTile
	 */
	public TriPointTile createTriPointTile() {
		// The vertex count over all rings sizes the triangulation: the tile is given count * 2 and
		// 1, the creator the count itself.
		int count = getVertexAll();

		// Tile and creator each receive a clone of the rectangle rather than the field.
		TriPointTile ret = new TriPointTile((Rect2d)boundary.clone(), count * 2, 1);

		TINCreateInfo createInfo = new TINCreateInfo(1);
		TINCreator creator = new TINCreator((Rect2d)boundary.clone(), count, createInfo);	
		// All rings must be fed to the creator before createTIN runs; the returned flag records
		// whether any ring was given substitute z values.
		boolean countUndefZ = createTriPointTileSub(creator);
		if(!creator.createTIN(ret)) {
			ErrorLog.println("PolygonOutside::createTriPointTile fail");
			return null;
		}

		// internal error
		if(ret.size() == 0) {
			// A successful createTIN that still yields no triangles is logged with vertex count
			// and area and then treated like a failure, returning null.
			ErrorLog.println("PolygonOutside::createTriPointTile zero size for count=" + count + " area=" + getArea());
			return null;
		}

		// When any ring lacked usable elevations, shiftUndefElevation is applied to the finished
		// tile.
		if(!countUndefZ) {
			ret.shiftUndefElevation();
		}

		return ret;
	}


	/**
	 * add circumference and inside to creator
	 * @return: false...some elevation is undefined
	 */
	boolean createTriPointTileSub(TINCreator creator) {
		// Starts true and turns false once any ring, outer or hole, has missing or undefined z.
		boolean countUndefZ = true;
		int size = circumference.size();
		double[] z = circumference.getZ();
		// A ring with no z array, or with an undefined elevation found by Geom3d, is fed with a
		// fresh array holding -998. at every point; the ring's own z array is not modified.
		if(z == null || Geom3d.hasUndefElevation(size, z)) {
			// create z
			z = new double[size];
			for(int j = 0; j < size; j++) {
				z[j] = -998.;
			}
			countUndefZ = false;
		}
		// The outer ring is added first with the arguments 2 and null as given; holes follow
		// through PolygonInside.createTriPointTileSub on the same creator.
		creator.addPolyline0(size, circumference.getX(), circumference.getY(), z, 2, null);

		// add inside
		if(insideList != null) {
			int insideSize = insideList.size();
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(!in.createTriPointTileSub(creator)) {
					countUndefZ = false;
				}
			}
			return countUndefZ;
		}

		return countUndefZ;
	}


	/**
	 * generate vertical TriPoint
	 */
	public final TriPoint[] createVerticalTriPoint() {
		// The outer ring is cloned into a one-element array and the holes into a parallel array
		// that stays null when there are none; a null result from TINUtil is written to Chk and
		// returned as null.
		Polyline3d[] outside = new Polyline3d[1];
		outside[0] = (Polyline3d)circumference.clone();

		// add inside
		Polyline3d[] inside = null;
		if(insideList != null) {
			int insideSize = insideList.size();
			inside = new Polyline3d[insideSize];
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				inside[i] = in.createPolyline3d();
			}
		}

		// create TriPoint
		TriPoint[] ret = TINUtil.createVerticalTriPoint(outside, inside);
		if(ret == null) {
			Chk.wrt("PolygonOutiside::createVerticalTriPoint triPoint is null");
			return null;
		}

		return ret;
	}


	/**
	 * get size of outside polyline
	 */
	public final int size() {
		// Counts the stored points of the outer ring including the closing point, unlike
		// getVertexAll.
		return circumference.size();
	}

	/**
	 * get x
	 */
	public final double[] getX() {
		return circumference.getX();
	}
	/**
	 * get y
	 */
	public final double[] getY() {
		return circumference.getY();
	}
	/**
	 * get z. * can be null
	 */
	public final double[] getZ() {
		return circumference.getZ();
	}

	/**
	 * get size of inside
	 */
	public final int getInsideSize() {
		// Zero when the list has not been created.
		if(insideList == null) {
			return 0;
		}
		return insideList.size();
	}
	/**
	 * create inside polyline
	 * @ param index: 0->
	 */
	public final Polyline2d createInsidePolyline2d(int index) {
		// check value
		if(insideList == null) {
			// Both index getters log and return null, rather than throwing, when the list is
			// missing or the index falls outside 0 to size-1, e.g. index 2 with two holes.
			ErrorLog.println("PolygonOutside::createInsidePolyline2d null insideList");
			return null;
		}
		if(index < 0 || insideList.size() <= index) {
			ErrorLog.println("PolygonOutside::createInsidePolyline2d index=" + index + " size=" + insideList.size());
			return null;
		}

		// create inside polyline
		PolygonInside in = (PolygonInside)insideList.get(index);
		// Only the hole's x and y are copied into the new polyline.
		return new Polyline2d(in.size(), in.getX(), in.getY());
	}

	/**
	 * create inside polyline
	 * @ param index: 0->
	 */
	public final Polyline3d createInsidePolyline3d(int index) {
		// check value
		if(insideList == null) {
			ErrorLog.println("PolygonOutside::createInsidePolyline3d null insideList");
			return null;
		}
		if(index < 0 || insideList.size() <= index) {
			ErrorLog.println("PolygonOutside::createInsidePolyline3d index=" + index + " size=" + insideList.size());
			return null;
		}

		// create inside polyline
		PolygonInside in = (PolygonInside)insideList.get(index);
		// Carries the hole's z as well; getInsidePoint builds its hole polylines through this
		// method.
		return new Polyline3d(in.size(), in.getX(), in.getY(), in.getZ());
	}

	/**
	 * get first point
	 */
	public final Point3d getFirstPoint() {
		return circumference.getFirstPoint();
	}


	/**
	 * add to accumulate area
	 */
	void areaAdd(Area2d area, boolean others) {
		// With others true the outer ring is added to the area; holes are always visited and each
		// is called with true, so hole rings take part whatever the flag.
		if(others) {
			area.add(circumference.size(), circumference.getX(), circumference.getY());
		}

		// add polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.areaAdd(area, true);
			}
			return;
		}
	}

	/**
	 * intersect to accumulate area
	 */
	void areaIntersect(Area2d area, boolean others) {
		// Same pattern as areaAdd but intersecting; each hole is intersected with others fixed at
		// true.
		if(others) {
			area.intersect(circumference.size(), circumference.getX(), circumference.getY());
		}

		// add polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.areaIntersect(area, true);
			}
			return;
		}
	}


	/**
	 * insert vertex on circumference and inside
	 */
	public final boolean insertOn2D(double px, double py) {
		// Every ring is offered the point instead of stopping at the first that takes it, so a
		// point lying on both the outer ring and a hole edge goes into both; the outer call passes
		// false and true as given, and the rectangle is left unchanged.
		boolean onFlag = false;

		// check outside
		if(circumference.insertOn2D(px, py, false, true)) {
			onFlag = true;
		}

		// check inside
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.insertOn2D(px, py)) {
					onFlag = true;
				}
			}
			return onFlag;
		}
		
		return onFlag;
	}


	/**
	 * get neighbor length
	 */
	public double getNeighborLength( int coordN, double[] coordX, double[] coordY, boolean sameCoordin) {
		// Returns the first positive length found, outer ring first and then holes in list order;
		// lengths are not summed across rings, and 0 means no ring gave a positive length.
		double length = Geom2d.getNeighborLength(
			coordN, coordX, coordY,
			circumference.size(), circumference.getX(), circumference.getY(),
			sameCoordin);
		if(length > 0.) {
			return length;
		}

		// compare with inside polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				length = in.getNeighborLength(coordN, coordX, coordY, sameCoordin);
				if(length > 0.) {
					return length;
				}
			}
			return 0.;
		}
		return 0.;
	}

	/**
	 * get overlap length
	 */
	public double getOverlapLength(int coordN, double[] coordX, double[] coordY, boolean sameCoordin) {
		// Same first-positive-wins order as getNeighborLength, using Geom2d.getOverlapLength and
		// the holes' getOverlapLength.
		double length = Geom2d.getOverlapLength(
			coordN, coordX, coordY,
			circumference.size(), circumference.getX(), circumference.getY(),
			sameCoordin);
		if(length > 0.) {
			return length;
		}

		// compare with inside polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				length = in.getOverlapLength(coordN, coordX, coordY, sameCoordin);
				if(length > 0.) {
					return length;
				}
			}
			return 0.;
		}
		return 0.;
	}


	/**
	 * get overlap length
	 */
	public double getOverlapLength(PolygonOutside polygon, boolean sameCoordin) {
		// The other polygon's outer ring is first measured against this polygon through the
		// coordinate overload, which already walks this polygon's holes; the first positive length
		// returns at once.
		double length = getOverlapLength(polygon.circumference.size(), polygon.circumference.getX(), polygon.circumference.getY(), sameCoordin);
		if(length > 0.) {
			return length;
		}

		// compare with inside polygon for this
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				length = in.getOverlapLength(polygon.circumference.size(), polygon.circumference.getX(), polygon.circumference.getY(), sameCoordin);
				if(length > 0.) {
					return length;
				}
			}
		}

		// compare with inside polygon for added
		if(polygon.insideList != null) {
			// Last, each of the other polygon's holes is measured against this polygon's outer
			// ring only; two holes are never compared with each other.
			int size = polygon.insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)polygon.insideList.get(i);
				length = in.getOverlapLength(circumference.size(), circumference.getX(), circumference.getY(), sameCoordin);
				if(length > 0.) {
					return length;
				}
			}
			return 0.;
		}
		return 0.;
	}
	/**
	 * get overlap length
	 */
	public double getOverlapLength(PolygonOutside[] polygon, boolean sameCoordin) {
		// Sums the results over all polygons, unlike the single-polygon overloads that stop at the
		// first positive ring; the array and its elements must not be null.
		double length = 0.;
		for(int i = 0; i < polygon.length; i++) {
			length += getOverlapLength(polygon[i], sameCoordin);
		}
		return length;
	}


	/**
	 * check whether polygon is on need neighbor
	 */
	public boolean isNeighbor(
		int coordN, double[] coordX, double[] coordY,
		boolean sameCoordin) {
		// True at the first ring, outer ring then holes, that Geom2d or PolygonInside reports as a
		// neighbour of the given coordinates.
		if(Geom2d.isNeighborPolygon(
			coordN, coordX, coordY,
			circumference.size(), circumference.getX(), circumference.getY(),
			sameCoordin)) {
			return true;
		}

		// compare with inside polygon
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.isNeighbor(coordN, coordX, coordY, sameCoordin)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * set temporary
	 */
	public void setTemporary(Object temporary) {
		// A free slot for callers; no other method here reads it, and clone shares the same
		// reference.
		this.temporary = temporary;
	}
	/**
	 * get temporary
	 */
	public Object getTemporary() {
		return temporary;
	}

	/**
	 * @param coord: polyline which aim to clip
	 * @return: null...not intersect or invalid
	 */
	public Polyline3d[] getInsidePolyline(int coordN, double[] coordX, double[] coordY, double[] coordZ) {
		// check error
		if(coordN < 2) {
			// Fewer than two points cannot form a segment, so this is logged and null returned.
			ErrorLog.println("PolygonOutside::getInsidePolyline coordN=" + coordN);
			return null;
		}

		// check boundary
		if(!boundary.isIntersectPolyline(coordN, coordX, coordY, false)) {
			// If the polyline misses the rectangle nothing can lie inside, so null is returned
			// before any clipping.
			return null;
		}

		// clip outside
		ArrayList outsideList = null;
		// When the polyline crosses the outer ring PolylineClip cuts it and only clipList, the
		// first output list, is kept; the second list is thrown away.
		if(Geom2d.getIntersection(coordN, coordX, coordY, circumference.size(), circumference.getX(), circumference.getY())) {
			PolylineClip polylineClip = new PolylineClip(circumference.size(), circumference.getX(), circumference.getY(), false, null);
			ArrayList clipList = new ArrayList(2);
			if(!polylineClip.processClip(coordN, coordX, coordY, coordZ, clipList, new ArrayList(2))) {
				ErrorLog.println("PolygonOutside::getInsidePolyline not intersection");
				return null;
			}
			// An empty clip result means nothing was kept inside and is returned as null.
			if(clipList.size() == 0) {
				// not clip completery
				return null;
			}
			outsideList = clipList;
		}
		else {
			// non intersection
			if(!Geom2d.isInsideAngle(coordN, coordX, coordY, circumference.size(), circumference.getX(), circumference.getY(), false, false)) {
				return null;
			}
			// Reached only when Geom2d.isInsideAngle, called with false and false, found the
			// non-crossing polyline inside, so it is kept whole as a single piece.
			outsideList = new ArrayList(1);
			outsideList.add(new Polyline3d(coordN, coordX, coordY, coordZ));
		}

		// clip inside
		if(insideList != null && insideList.size() > 0) {
			circumference.getFirstPoint();
			// Each hole in turn replaces the working list with what lies outside it: every current
			// piece goes to that hole's getOutsidePolyline and the returned pieces make the next
			// list, so a later hole only sees pieces left by earlier ones.
			int insideSize = insideList.size();
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				int size = outsideList.size();
				ArrayList arrayList = new ArrayList(size*2);
				for(int j = 0; j < size; j++) {
					Polyline3d outside = (Polyline3d)outsideList.get(j);
					Polyline3d[] inside = in.getOutsidePolyline(outside.size(), outside.getX(), outside.getY(), outside.getZ());
					if(inside != null) {
						for(int k = 0; k < inside.length; k++) {
							arrayList.add(inside[k]);
						}
					}
				}
				outsideList = arrayList;
			}
		}

		// convert
		int size = outsideList.size();
		// If the holes removed every piece, the empty result is written to Chk and returned as
		// null.
		if(size == 0) {
			Chk.wrt("PolygonOutside::getInsidePolyline result zero size1");
			return null;
		}
		Polyline3d[] polyline = new Polyline3d[size];
		for(int i = 0; i < size; i++) {
			polyline[i] = (Polyline3d)outsideList.get(i);
		}

		return polyline;
	}

	/**
	 * check intersection
	 */
	public boolean isIntersect(int coordN, double[] coordX, double[] coordY) {
		// check outside
		if(Geom2d.isIntersect(coordN, coordX, coordY, circumference.size(), circumference.getX(), circumference.getY())) {
			// True when the polyline intersects the outer ring or any hole; a polyline lying fully
			// inside or outside without crossing gives false.
			return true;
		}

		// check inside
		if(insideList != null) {
			// check inside
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.isIntersect(coordN, coordX, coordY)) {
					return true;
				}
			}

			return false;
		}
		return false;
	}
	/**
	 * check has same inside
	 * @param boundaryFlag: true...check all boundry
	 */
	public boolean hasSameInside(int coordN, double[] coordX, double[] coordY, boolean boundaryFlag) {
		// Only the holes are compared, through isSameFull with boundaryFlag passed along; the
		// outer ring is never matched here, and with no holes the answer is false.
		if(insideList != null) {
			// check inside
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(in.isSameFull(coordN, coordX, coordY, boundaryFlag)) {
					return true;
				}
			}

			return false;
		}
		return false;
	}

	/**
	 * get area2
	 */
	public static double getArea(PolygonOutside[] polygon) {
		// A null array totals 0; its elements must not be null.
		if(polygon == null) {
			return 0.;
		}

		double area = 0.;
		for(int i = 0; i < polygon.length; i++) {
			area += polygon[i].getArea();
		}
		return area;
	}

	/**
	 * get inside Point3d
	 */
	public Point3d getInsidePoint() {
		// Without holes TextPlacing picks the point from the outer ring alone; otherwise each hole
		// is turned into a Polyline3d and passed along with the ring.
		if(insideList == null) {
			return TextPlacing.getInsidePoint(
				circumference.size(),
				circumference.getX(), circumference.getY(), circumference.getZ());
		}
		else {
			// get inside polyline
			int inside = insideList.size();
			Polyline3d[] insidePolyline = new Polyline3d[inside];
			for(int i = 0; i < inside; i++) {
				// The index is always within 0 to size-1 of a non-null list here, so
				// createInsidePolyline3d never takes its error paths.
				insidePolyline[i] = createInsidePolyline3d(i);
			}
			return TextPlacing.getInsidePoint(
				circumference.size(),
				circumference.getX(), circumference.getY(), circumference.getZ(),
				insidePolyline);
		}
	}

	/**
	 * check whether on polyline or not
	 */
	public boolean isOnPolyline(double px, double py, boolean withEgde)
	{
		// check outside
		if(circumference.isOnPolyline(px, py, withEgde))
		{
			return true;
		}

		// check inside
		if(insideList != null)
		{
			// A point on any hole ring counts the same as one on the outer ring; withEgde is
			// passed to each ring unchanged.
			int size = insideList.size();
			for(int i = 0; i < size; i++)
			{
				PolygonInside polygon = (PolygonInside)insideList.get(i);
				if(polygon.isOnPolyline(px, py, withEgde))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * check whether on polyline or not
	 */
	public boolean isOnPolyline(double p0x, double p0y,
		                        double p1x, double p1y,
		                        boolean withEgde)
	{
		// check outside
		if(circumference.isOnPolyline(p0x, p0y, p1x, p1y, withEgde))
		{
			return true;
		}

		// check inside
		if(insideList != null)
		{
			// Same outer-then-holes order as the point version, testing the segment from p0 to p1
			// instead.
			int size = insideList.size();
			for(int i = 0; i < size; i++)
			{
				PolygonInside polygon = (PolygonInside)insideList.get(i);
				if(polygon.isOnPolyline(p0x, p0y, p1x, p1y, withEgde))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}


	/**
	 * @param coord: polyline which aim to clip
	 * @return: null...not intersect or invalid
	 */
	public Polyline3d[] getOutsidePolyline(int coordN, double[] coordX, double[] coordY, double[] coordZ) {
		// check error
		if(coordN < 2) {
			// Same two-point minimum as getInsidePolyline.
			ErrorLog.println("PolygonOutside::getOutsidePolyline coordN=" + coordN);
			return null;
		}

		// check boundary
		if(!boundary.isIntersectPolyline(coordN, coordX, coordY, true)) {
			// no intersection with outside and inside
			Polyline3d[] ret = new Polyline3d[1];
			// The polyline misses the rectangle, so the whole input comes back as one outside
			// piece; isIntersectPolyline is called with true here and with false in
			// getInsidePolyline.
			ret[0] = new Polyline3d(coordN, coordX, coordY, coordZ);
			return ret;
		}

		// clip
		ArrayList insideList = new ArrayList(2);
		// The local insideList declared just above shadows the field, so the holes are reached as
		// this.insideList below.
		ArrayList outsideList = new ArrayList(2);
		if(Geom2d.getIntersection(coordN, coordX, coordY, circumference.size(), circumference.getX(), circumference.getY())) {
			// intersection
			PolylineClip polylineClip = new PolylineClip(circumference.size(), circumference.getX(), circumference.getY(), false, null);
			// PolylineClip fills both lists; an empty outsideList makes the method return null
			// even when pieces lie inside the outer ring.
			if(!polylineClip.processClip(coordN, coordX, coordY, coordZ, insideList, outsideList)) {
				ErrorLog.println("PolygonOutside::getOutsidePolyline not intersection");
				return null;
			}
			if(outsideList.size() == 0) {
				// not clip completery
				return null;
			}
		}
		else {
			// non intersection
			if(!Geom2d.isInsideAngle(coordN, coordX, coordY, circumference.size(), circumference.getX(), circumference.getY(), false, true)) {
				// total outside
				Polyline3d[] ret = new Polyline3d[1];
				// No crossing and not inside, so the input is entirely outside and returned whole
				// without looking at holes.
				ret[0] = new Polyline3d(coordN, coordX, coordY, coordZ);
				return ret;
			}
			else {
				// total inside
				insideList.add(new Polyline3d(coordN, coordX, coordY, coordZ));
			}
		}

		// clip specify polyline with considering inside
		if(insideList.size() > 0 && this.insideList != null && this.insideList.size() > 0) {
			// For each hole, every piece inside the outer ring is given to the hole's
			// getInsidePolyline and the pieces returned are appended to outsideList, since lying
			// in a hole means lying outside this polygon; the test point is only written to Chk.
			Point3d testPoint = circumference.getFirstPoint();
			Chk.wrt("PolygonOutside::getOutsidePolyline find inside " + testPoint.x + " " + testPoint.y);
			int insideSize = this.insideList.size();
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)this.insideList.get(i);
				int size = insideList.size();
				ArrayList arrayList = new ArrayList(size*2);
				for(int j = 0; j < size; j++) {
					Polyline3d inside = (Polyline3d)insideList.get(j);
					Polyline3d[] outside = in.getInsidePolyline(inside.size(), inside.getX(), inside.getY(), inside.getZ());
					if(outside != null) {
						for(int k = 0; k < outside.length; k++) {
							outsideList.add(outside[k]);
						}
					}
				}
			}
		}

		// convert
		int size = outsideList.size();
		// An empty outside list becomes null; otherwise the pieces are copied into an array in the
		// order they were found.
		if(size == 0) {
			return null;
		}
		else {
			Polyline3d[] ret = new Polyline3d[size];
			for(int i = 0; i < size; i++) {
				ret[i] = (Polyline3d)outsideList.get(i);
			}
			return ret;
		}
	}


	/**
	 * add outside and inside polylines to list
	 */
	public void getPolyline3dAll(ArrayList polylineList) {
		// add outside
		polylineList.add(circumference.clone());

		// add inside
		if(insideList != null) {
			// The outer ring's clone is appended first and each hole then appends its own rings,
			// so the caller's list grows without being cleared.
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.getPolyline3dAll(polylineList);
			}
			return;
		}
	}

	/**
	 * get polyline
	 */
	public Polyline3d[] getPolyline3dAll() {
		// Collects through the list overload and copies the result into a Polyline3d array,
		// returning null only for an empty list.
		ArrayList polylineList = new ArrayList(10);
		getPolyline3dAll(polylineList);

		if(polylineList.isEmpty()) {
			return null;
		}
		else {
			Object[] objs = polylineList.toArray();
			Polyline3d[] ret = new Polyline3d[objs.length];
			System.arraycopy(objs, 0, ret, 0, objs.length);
			return ret;
		}
	}


	/**
	 * get polyline array with not Rotate
	 */
	public void getPolyline3dAllWithoutRotate(ArrayList polylineList) {
		// add outside
		polylineList.add(circumference.clone());

		// add inside
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.getPolyline3dAllWithoutRotate(polylineList);
			}
			return;
		}
	}
	/**
	 * get polyline array with not Rotate
	 */
	public Polyline3d[] getPolyline3dAllWithoutRotate() {
		ArrayList polylineList = new ArrayList(10);
		// Same as getPolyline3dAll except that holes add through getPolyline3dAllWithoutRotate and
		// Polyline3dUtil does the array copy.
		getPolyline3dAllWithoutRotate(polylineList);

		if(polylineList.isEmpty()) {
			return null;
		}
		else {
			return Polyline3dUtil.systemArraycopy(polylineList);
		}
	}

	/**
	 * delete inside polygon
	 */
	public void deleteInsidePolygon() {
		// Clears and drops the list so hasInside returns false afterwards.
		if(insideList != null) {
			insideList.clear();
			insideList = null;
		}
	}


	/**
	 * get Rect2d
	 */
	public Rect2d getRect2d() {
		// Builds a fresh rectangle covering the outer ring and every hole, unlike getBoundary,
		// which returns the stored rectangle of the outer ring.
		Rect2d ret = new Rect2d();
		getRect2d(ret);
		return ret;
	}


	/**
	 * remove small area polygon
	 */
	public void removeAreaSmall0(double smallArea) {
		if(insideList != null) {
			// Iterates from the end so removing index i does not shift holes not yet visited;
			// holes whose absolute 2D area is below smallArea are removed, e.g. with smallArea 1.0
			// a hole of area -0.5 goes and one of -2.0 stays.
			for(int i = insideList.size() - 1; i >= 0; i--) {
				PolygonInside polygon = (PolygonInside)insideList.get(i);
				if(Math.abs(polygon.getArea2D()) >= smallArea) {
					// large area
				}
				else {
					// small area
					insideList.remove(i);
				}
			}

			// An emptied list is set back to null to keep the null-means-no-holes rule.
			if(insideList.isEmpty()) {
				insideList = null;
			}
		}
	}

	/**
	 * get rect2d
	 */
	public void getRect2d(Rect2d boundary) {
		// Grows the caller's rectangle without resetting it, so passing one rectangle to several
		// polygons gives their combined extent.
		boundary.expand(circumference);

		// add inside
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.getRect2d(boundary);
			}
			return;
		}
	}

	/**
	 * get Rect3d
	 */
	public Rect3d getRect3d() {
		Rect3d ret = new Rect3d();
		getRect3d(ret);
		return ret;
	}
	/**
	 * get Rect3d
	 */
	public void getRect3d(Rect3d boundary) {
		// Same accumulation as getRect2d but in three dimensions, so z ranges of all rings are
		// included.
		boundary.expand(circumference);

		// add inside
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.getRect3d(boundary);
			}
			return;
		}
	}


	/**
	 * get difference of elevation
	 */
	public double getDifferenceOfElevation() {
		// Height span over the outer ring and all holes, e.g. z values from 10 to 25 give 15.
		Rect3d rect3d = new Rect3d();
		getRect3d(rect3d);
		return rect3d.maxZ - rect3d.minZ;
	}
	/**
	 * @param point: point to check inside
	 * @return: polygon which surround the point. null...point is not inside the polygon
	 */
	public Object getSurroundPolygonDeep(int pointN, double[] pointX, double[] pointY, double px, double py) {
		// check outside
		if(!isInsideAngleShallow(px, py, false)) {
			// The point must be strictly inside the outer ring and its rectangle, with holes
			// ignored.
			return null;
		}
		// check outside
		if(!isInsideAngleShallow(pointN, pointX, pointY, true)) {
			// Every vertex of the given polygon must also lie inside or on the outer ring.
			return null;
		}

		// check inside 
		if(insideList != null && insideList.size() > 0) {
			// The first hole returning a non-null result wins, and that result may be a nested
			// object rather than the hole; if no hole claims the point, this polygon is the
			// answer.
			int insideSize = insideList.size();
			for(int i = 0; i < insideSize; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				Object result = in.getSurroundPolygonDeep(pointN, pointX, pointY, px, py);
				if(result != null) {
					return result;
				}
			}

			return this;
		}

		// result is outside
		return this;
	}


	/**
	 * get nearnist point
	 */
	public Point3d getNearistPoint(double px, double py) {
		// Starts with the outer ring's nearest point and switches to a hole's point only when
		// strictly closer by squared distance; from (0,0) a ring point at (3,4) scores 25 and a
		// hole point at (1,2) scores 5, so the hole point wins, while a tie keeps the earlier one.
		Point3d ret = circumference.getNearestPoint(px, py);

		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				Point3d p1 = in.getNearistPoint(px, py);

				double diffX0 = ret.x - px;
				double diffY0 = ret.y - py;
				double retR = diffX0 * diffX0 + diffY0 * diffY0;

				double diffX1 = p1.x - px;
				double diffY1 = p1.y - py;
				double r1 = diffX1 * diffX1 + diffY1 * diffY1;

				if(r1 < retR) {
					ret = p1;
				}
			}

			return ret;
		}
		else {
			return ret;
		}
	}


	/**
	 * set Z
	 */
	public void setZ(double z) {
		// All three setZ overloads apply the same source to the outer ring and then to each hole;
		// the rectangle is 2D and is not touched.
		circumference.setZ(z);

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.setZ(z);
			}
			return;
		}
	}


	/**
	 * set Z
	 */
	public void setZ(TriPointTile triPointTile) {
		circumference.setZ(triPointTile);

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.setZ(triPointTile);
			}
			return;
		}
	}


	/** 
	 * set Z
	 */
	public void setZ(RectGridXY dem) {
		circumference.setZ(dem);

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.setZ(dem);
			}
			return;
		}
	}

	/**
	 * scale x and y
	 */
	public void scaleXY(double scale) {
		// Rectangle and ring are scaled together so the rectangle still covers the ring; scaling
		// both axes by s multiplies the area by s squared, e.g. area 3 with scale 2 gives 12, so a
		// negative area here is one the ring already had, which is logged and reversed.
		boundary.scale(scale);
		circumference.scaleXY(scale);

		double area = circumference.getArea2D();
		if(area < 0.) {
			Chk.wrt("PolygonOutside::scaleXY area = " + area);
			circumference.reverse();
		}

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.scaleXY(scale);
			}
			return;
		}
	}

	/**
	 * move origin
	 */
	public final void translate(double trnsOX, double trnsOY) {
		// Rectangle, outer ring and holes are shifted by the same offsets, keeping the rectangle
		// in step with the ring.
		boundary.translate(trnsOX, trnsOY);
		circumference.translate(trnsOX, trnsOY);

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.translate(trnsOX, trnsOY);
			}
			return;
		}
	}

	/**
	 * transform
	 */
	public boolean transformXY2BL(int zone, Reportable report) {
		// transform boundary
		boundary.transformToBL(zone);

		// transform self
		if(!circumference.transformXY2BL(zone, report)) {
			// A failure on the outer ring returns false at once, after the rectangle has already
			// been transformed; hole results are not read and the method then returns true.
			return false;
		}

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.transformXY2BL(zone, report);
			}
			return true;
		}

		return true;
	}

	/**
	 * transform
	 */
	public boolean transformBL2XY(int zone, Reportable report) {
		// transform boundary
		boundary.transformToXY(zone);

		// transform self
		circumference.transformToXY(zone, report);

		// add inside
		if(insideList != null && insideList.size() > 0) {
			// Returns true in every case; the results of the ring and hole transforms are not
			// read.
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.transformBL2XY(zone, report);
			}
			return true;
		}

		return true;
	}





	/**
	 * write information
	 */
	public void processCheckWrite(int level) {
		// write message
		String indent = "";
		// One tab per level, so each hole prints one step deeper than its parent through
		// processCheckWrite(level + 1).
		for(int j = 0; j < level; j++) {
			indent += "\t";
		}
		Chk.wrt(indent + "PolygonOutside::processCheckWrite inside=" + (insideList == null ? 0 : insideList.size()));

		// add inside
		if(insideList != null && insideList.size() > 0) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside polygon = (PolygonInside)insideList.get(i);
				polygon.processCheckWrite(level + 1);
			}
			return;
		}
	}


	/**
	 * refer outside pollygon
	 */
	public void referPolygonOutsideAll(ArrayList arrayList) {
		// Adds this object first and then lets each hole add its own nested polygons, giving a
		// depth-first list.
		arrayList.add(this);

		// get inside
		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.referPolygonOutsideAll(arrayList);
			}
			return;
		}
	}

	/**
	 * delete outside doulbly linked list 
	 */
	void deleteOutside() {
		// delete inside
		if(insideList != null) {
			// Only forwards the call to each hole; this object has nothing of its own to delete
			// here.
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				in.deleteOutside();
			}
			return;
		}
	}



	/**
	 * check undef elevation
	 */
	public boolean isUndefElevation() {
		// True only when the outer ring and every hole all report undefined elevation; the first
		// ring with a defined value gives false.
		if(!circumference.isUndefElevation()) {
			return false;
		}

		if(insideList != null) {
			int size = insideList.size();
			for(int i = 0; i < size; i++) {
				PolygonInside in = (PolygonInside)insideList.get(i);
				if(!in.isUndefElevation()) {
					return false;
				}
			}
			return true;
		}

		return true;
	}


	/**
	 * split polyline by inside or on line
	 */
	public void getInsideOnOutside(Polyline3d polyline,
		                           ArrayList insideList,
		                           ArrayList onList,
		                           ArrayList outsideList,
		                           CheckInfo info)
	{
		// check intersection boundary
		if(!polyline.createRect2d().isIntersect(boundary)) // slow
		{
			// A polyline whose rectangle misses the stored one is copied whole into outsideList
			// and no clipping runs.
			outsideList.add((Polyline3d)polyline.clone());
			return;
		}

		// get array
		Polyline3d polylineClone = (Polyline3d)polyline.clone();
		// Works on a clone of the caller's polyline, and its arrays are what PolylineClip
		// receives.
		int size = polylineClone.size();
		double[] x = polylineClone.getX();
		double[] y = polylineClone.getY();
		double[] z = polylineClone.getZ();

		// clip specify polyline with considering inside
		PolylineClip clip = new PolylineClip(circumference.size(),
			                          circumference.getX(),
			                          circumference.getY(),
			                          false,
			                          null);
		ArrayList insideArray = new ArrayList();
		ArrayList onArray = new ArrayList();
		ArrayList outsideArray = new ArrayList();
		// PolylineClip splits the clone against the outer ring into inside, on and outside pieces,
		// with info passed through.
		clip.processInsideOnOutside(size, x, y, z,
			insideArray, onArray, outsideArray, info);

		// to Polyline3d
		Polyline3d[] insidePolyline = Polyline3dUtil.systemArraycopy(insideArray);
		Polyline3d[] onPolyline = Polyline3dUtil.systemArraycopy(onArray);
		Polyline3d[] outsidePolyline = Polyline3dUtil.systemArraycopy(outsideArray);


		// process inside
		if(this.insideList != null && !this.insideList.isEmpty()) {
			Chk.wrt("PolygonOutside::getInsideOnOutside has inside");
			if(insidePolyline != null && insidePolyline.length > 0) {
				ErrorLog.println("PolygonOutside::getInsideOnOutside not yet support inside");
			}
		}

		// arrayCopy
		if(insidePolyline != null) {
			// Null arrays from Polyline3dUtil are skipped, so any of the three categories may add
			// nothing; pieces are appended to the caller's lists, which are not cleared first, so
			// repeated calls accumulate.
			int insideSize = insidePolyline.length;
			for(int i = 0; i < insideSize; i++) {
				insideList.add(insidePolyline[i]);
			}
		}
		if(onPolyline != null) {
			int onSize = onPolyline.length;
			for(int i = 0; i < onSize; i++) {
				onList.add(onPolyline[i]);
			}
		}
		if(outsidePolyline != null) {
			int outsideSize = outsidePolyline.length;
			for(int i = 0; i < outsideSize; i++) {
				outsideList.add(outsidePolyline[i]);
			}
		}
	}
}
