/*
 * Merges polyline vertices into shared points and uses them to snap, align and report vertices
 * across sources. Callers feed coordinates through addPolyline or addPoint. A vertex at an XY that
 * already holds a point adds its height and source to that point. Otherwise a new point goes into
 * both the tile index and the flat list. The setSheet methods flag edge points, which the sort in
 * movePointXY reads, so they must run before it. movePointXY pulls nearby points onto one centre,
 * movePointZ aligns close heights at one XY, and the lookups find points by position through two
 * reused filter objects.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

public
class RoundChecker {

/**
 * Spatial index over every RoundPoint, searched through the filters below.
 */
private Tiles2d pointTile;
/**
 * Same points as the tile index, in insertion order; used wherever every point must be visited.
 */
private ArrayList pointList;

/**
 * Shared by every exact-position lookup; initialize clears the previous result, so it must precede
 * each traverse.
 */
private FilterSameXY filterSameXY = new FilterSameXY();
private FilterNearXY filterNearXY = new FilterNearXY();

//=============================================================================

public
RoundChecker(Rect2d rectWorld, int cntX, int cntY) {
	pointTile = new Tiles2d(rectWorld, cntX, cntY);
	pointList = new ArrayList(cntX);
}

public
RoundChecker delete() {
	// Iterates over a copy, and each point drops its height and source lists before both
	// containers are emptied.
	Object[] array = pointList.toArray();
	for (Object o : array) {
		RoundPoint point = (RoundPoint)o;
		point.delete();
	}
	pointList.clear();
	pointTile.delete();
	return null;
}

//=============================================================================

public final
void addPolyline(int cntPoint, double[] coordX, double[] coordY, double[] coordZ, 
		Object source, boolean useZ) {
	// Vertices get link count 2 except the ends, which get 1; four points give 1, 2, 2, 1, and a
	// one-point polyline gets 1 because index 0 is also the last index.
	int lastIndex = cntPoint - 1;
	for (int i = 0; i < cntPoint; i++) {
		// 始点と終点はリンク数1、中間点はリンク数2
		int linkCount = 2;
		if (i == 0 || i == lastIndex) {
			linkCount = 1;
		}
		addPoint(coordX[i], coordY[i], coordZ[i], linkCount, source, useZ);
	}
}

public final
void addPoint(double coordX, double coordY, double coordZ, int addLinkCount, Object source, 
		boolean useZ) {
	
	// Exact equality is off here, so Geom2d tolerance decides whether a point already sits at this
	// XY.
	filterSameXY.initialize(coordX, coordY, useZ, false);
	pointTile.traverse(coordX, coordY, filterSameXY, false, null);

	// A match merges: the existing point's link count grows and the height joins a matching height
	// record or starts a new one.
	if (filterSameXY.result != null) {
		filterSameXY.result.addPoint(coordZ, addLinkCount, source);
		return;
	}

	// New positions are registered in both the tile index and the list so the two stay in step.
	RoundPoint roundPoint = new RoundPoint(coordX, coordY, coordZ, addLinkCount, source);

	pointTile.addPoint(coordX, coordY, roundPoint);
	pointList.add(roundPoint);
}

//=========================================================
/**
 * シートエッジ上の点に印を付ける
 */

public
void setSheetRect(Rect2d rect) {
	Object[] array = pointList.toArray();
	int listCount = array.length;

	for (int i = 0; i < listCount; i++) {
		RoundPoint roundPoint = (RoundPoint)array[i];
		if (rect.isOn(roundPoint.x, roundPoint.y)) {
			roundPoint.setOnSheet();
		}
	}
}

public
void setSheetX(double coordX) {
	Object[] array = pointList.toArray();
	int listCount = array.length;

	for (int i = 0; i < listCount; i++) {
		RoundPoint roundPoint = (RoundPoint)array[i];
		// Marks points whose X equals the given value within Geom2d tolerance; setSheetY does the
		// same for Y.
		if (Geom2d.isSame(roundPoint.x, coordX)) {
			roundPoint.setOnSheet();
		}
	}
}

public
void setSheetY(double coordY) {
	Object[] array = pointList.toArray();
	int listCount = array.length;

	for (int i = 0; i < listCount; i++) {
		RoundPoint roundPoint = (RoundPoint)array[i];
		if (Geom2d.isSame(roundPoint.y, coordY)) {
			roundPoint.setOnSheet();
		}
	}
}

//=========================================================
/**
 * 全角点に対してXY範囲内の点を中心点に移動
 */

public
int movePointXY(double tolerance, CheckInfo checkInfo, GeoStateEdit geoStateEdit, MonitorMulti monitorMulti, String msg) {
	if (pointList.size() == 0) {
		Chk.wrt("RoundChecker::movePoint no point");
		return 0;
	}

	Object[] pointArray = pointList.toArray();
	// Sorting puts sheet-edge points first, then more links, then lower class code, so those
	// points become the centres others are pulled onto.
	Arrays.sort(pointArray);
	
	MeasurableAdapter ma = null;
	if (monitorMulti != null) {
		ma = new MeasurableAdapter();
		monitorMulti.changeMeasureable(ma);
	}

	int cntMove = 0;
	int pointArrayNum = pointArray.length;
	if (ma != null) {
		ma.setString0(msg);
		ma.setCountAll(pointArrayNum);
	}

	for (int i = 0; i < pointArrayNum; i++) {
		if (ma != null) {
			ma.setCountCurrent(i);
		}
		RoundPoint roundPoint = (RoundPoint)pointArray[i];
		// Points already pulled onto an earlier centre, or already used as one, are skipped, so
		// each point is handled once.
		if (roundPoint.isDoneXY()) {
			continue;
		}
		// Adds the number of vertices moved in the sources, not the number of points.
		cntMove += movePointXY(roundPoint, tolerance, checkInfo, geoStateEdit);
	}
	
	return cntMove;
}

private
int movePointXY(RoundPoint roundPoint1, double tolerance, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
	// Marked first so neither the neighbour filter nor the outer loop picks this centre again.
	roundPoint1.setDoneXY();

	filterNearXY.initialize(roundPoint1, tolerance);
	// Collects unmarked points in a square of half-width tolerance, not a circle; centre (10, 20)
	// with tolerance 0.05 gives 9.95..10.05 by 19.95..20.05.
	pointTile.traverse(roundPoint1.x, roundPoint1.y, filterNearXY, false, null);
		
	int resultListNum = filterNearXY.arrayList.size();
	if (resultListNum == 0) {
		return 0;
	}
	
	int cntMove = 0;
	for (int i = 0; i < resultListNum; i++) {
		// Neighbours are marked after moving so they never become centres; their own x and y
		// fields stay unchanged.
		RoundPoint roundPoint2 = (RoundPoint)filterNearXY.arrayList.get(i);
		cntMove += roundPoint2.moveToXY(roundPoint1.x, roundPoint1.y, checkInfo, geoStateEdit);
		roundPoint2.setDoneXY();
	}

	return cntMove;
}

//=========================================================
/**
 * XY一致の全角点に対して、同一XY、Z許容範囲、等高線をチェックして移動
 */

public
int movePointZ(CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
	if (pointList.size() == 0) {
		Chk.wrt("RoundChecker::movePointZ no point");
		return 0;
	}

	int cntMove = 0;
	Object[] array = pointList.toArray();
	for (Object o : array) {
		RoundPoint roundPoint = (RoundPoint)o;
		cntMove += roundPoint.moveToZ(checkInfo, geoStateEdit);
	}
	
	return cntMove;
}

//=========================================================
/**
 * 単独の点を抽出(Z不一致の場合も)
 */

public
void listupSinglePoint(String layerName, CheckInfo checkInfo) {
	Object[] array = pointList.toArray();
	for (Object o : array) {
		RoundPoint roundPoint = (RoundPoint)o;
		roundPoint.listupSinglePoint(layerName, checkInfo);
	}
}

//=========================================================
/**
 * 単独点か否かを判定
 */

public final
boolean isSinglePoint(double x, double y) {
	// Returns true only when the point found has exactly one source over all heights; an empty
	// position is logged and gives false.
	filterSameXY.initialize(x, y, false, false);
	pointTile.traverse(x, y, filterSameXY, false, null);
	if (filterSameXY.result != null) {
		return filterSameXY.result.isSinglePoint();
	}

	Chk.wrt("RoundChecker::isSinglePoint coordX=" + x + " coordY=" + y);
	return false;
}

public final
boolean isSinglePoint(double x, double y, double z) {
	filterSameXY.initialize(x, y, false, false);
	pointTile.traverse(x, y, filterSameXY, false, null);
	if (filterSameXY.result != null) {
		return filterSameXY.result.isSinglePoint(z);
	}

	Chk.wrt("RoundChecker::isSinglePoint coordX=" + x + " coordY=" + y + " coordZ=" + z);
	return false;
}

//=========================================================
/**
 * 指定点の座標を持つソース要素数
 */

public
int getPointSource(double x, double y, Object source, boolean useZ, ArrayList sourceList) {
	// The caller's useZ becomes the map-tolerance switch here and then picks how heights compare;
	// 0 means no point at this XY.
	filterSameXY.initialize(x, y, false, useZ);
	pointTile.traverse(x, y, filterSameXY, false, null);
	if (filterSameXY.result != null) {
		return filterSameXY.result.getPointSource(source, useZ, sourceList);
	}
	return 0;
}

public
int getPointSource(double x, double y, double z, Object source, boolean useZ, ArrayList sourceList) {
	filterSameXY.initialize(x, y, false, useZ);
	pointTile.traverse(x, y, filterSameXY, false, null);
	if (filterSameXY.result != null) {
		return filterSameXY.result.getPointSource(z, source, useZ, sourceList);
	}
	return 0;
}

//=========================================================

public
class FilterSameXY implements TraverseFilter {
	private double coordX;
	private double coordY;
	private boolean useZ;
	private boolean useMapTolerance;
	private RoundPoint result;
	
	public final
	void initialize(double x, double y, boolean useZ, boolean useMapTolerance) {
		this.coordX = x;
		this.coordY = y;
		this.useZ = useZ;
		this.useMapTolerance = useMapTolerance;
		this.result = null;
	}

	public final
	int acceptObject(Object object) {
		RoundPoint roundPoint = (RoundPoint)object;
		// With useZ set, a match needs exact equality of X and Y; otherwise Geom2d.isSame decides.
		// Returns 2 on a match, 0 otherwise.
		if (useZ) {
			if (roundPoint.x == coordX && roundPoint.y == coordY) {
				this.result = roundPoint;
				return 2;
			}
		}
		else {
			if (Geom2d.isSame(roundPoint.x, roundPoint.y, coordX, coordY, useMapTolerance)) {
				this.result = roundPoint;
				return 2;
			}
		}
		return 0;
	}
}

public
class FilterNearXY implements TraverseFilter {
	private RoundPoint oneself;
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	/**
	 * Results of the latest search; initialize clears it, so they must be read before the next
	 * search.
	 */
	private ArrayList arrayList = new ArrayList(100);
	
	public final
	void initialize(RoundPoint oneself, double tolerance) {
		this.oneself = oneself;
		this.minX = oneself.x - tolerance;
		this.minY = oneself.y - tolerance;
		this.maxX = oneself.x + tolerance;
		this.maxY = oneself.y + tolerance;
		this.arrayList.clear();
	}

	public final
	int acceptObject(Object object) {
		RoundPoint roundPoint = (RoundPoint)object;
		if (roundPoint == oneself) {// 自分は除外
			return 0;
		}
		if (roundPoint.isDoneXY()) {
			return 0;
		}
		// Bounds are inclusive: a point exactly tolerance away on an axis is kept.
		if (roundPoint.x < minX) {
			return 0;
		}
		if (roundPoint.y < minY) {
			return 0;
		}
		if (roundPoint.x > maxX) {
			return 0;
		}
		if (roundPoint.y > maxY) {
			return 0;
		}
		arrayList.add(roundPoint);
		// Returns 0 for every point; matches are recorded only in arrayList.
		return 0;
	}
}

//=============================================================================
}
