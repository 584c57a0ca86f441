/*
 * Collects the points and polyline segments that do not lie on a TIN held by a TriPointTile.
 * Callers feed geometry through addPoint and addPolyline. Each item inside the optional region is
 * tested by looking up the TIN elevation at its xy position. Items that fail are stored, with
 * their source, in parallel lists that the getters return as is.
 */
package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3d;
import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Point3d;

/**
 * 作成した TIN の上に乗っていない点と線分を列挙する。
 * 点はその平面位置の TIN の標高との差が許容値を超えるか TIN の外のもの、
 * 線分は両端か中点がそうなるものとする。範囲(region)があればその中のものだけを調べる。
 */
public class OnTinChecker implements PointProcessable, PolylineProcessable {

	/** 標高差の許容値 */
	private static final double TOLERANCE_Z = 0.01;

	private TriPointTile tile;
	private Rect2d region;
	/**
	 * A reused scratch point for elevation lookups. isOnTin overwrites it on every call, so calls
	 * must not overlap.
	 */
	private Point3d work = new Point3d();
	private ArrayList pointList = new ArrayList();
	private ArrayList pointSource = new ArrayList();
	private ArrayList segmentList = new ArrayList();
	private ArrayList segmentSource = new ArrayList();

	public OnTinChecker(TriPointTile tile, Rect2d region) {
		this.tile = tile;
		this.region = region;
	}

	/**
	 * (x,y,z) が TIN の上にあるか
	 */
	private boolean isOnTin(double x, double y, double z) {
		work.x = x;
		work.y = y;
		// A point outside the TIN has no elevation and counts as not on the TIN.
		if (!tile.getElevationOnTin(work)) return false;
		return Math.abs(work.z - z) <= TOLERANCE_Z;
	}

	private boolean isInRegion(double x, double y) {
		return region == null || !region.isOutside(x, y);
	}

	@Override
	public void addPoint(Point3d point, Object source) {
		if (!isInRegion(point.x, point.y)) return;
		if (isOnTin(point.x, point.y, point.z)) return;
		// A copy is stored so that later changes to the caller's point do not alter the result.
		pointList.add(new Point3d(point));
		pointSource.add(source);
	}

	@Override
	public void addPolyline(Polyline3d polyline, Object source) {
		int n = polyline.size();
		double[] x = polyline.getX(), y = polyline.getY(), z = polyline.getZ();
		for (int i = 1; i < n; i++) {
			// A segment with either end outside the region is skipped entirely and never reported.
			if (!isInRegion(x[i - 1], y[i - 1]) || !isInRegion(x[i], y[i])) continue;
			// A segment is dropped only when both ends and the midpoint all match the TIN. The
			// midpoint catches segments whose ends sit on the TIN while their middle does not.
			if (isOnTin(x[i - 1], y[i - 1], z[i - 1]) && isOnTin(x[i], y[i], z[i])
				&& isOnTin((x[i - 1] + x[i]) / 2.0, (y[i - 1] + y[i]) / 2.0, (z[i - 1] + z[i]) / 2.0)) {
				continue;
			}
			segmentList.add(new Segment3d(x[i - 1], y[i - 1], z[i - 1], x[i], y[i], z[i]));
			segmentSource.add(source);
		}
	}

	/**
	 * TIN に乗っていない点(Point3d)
	 */
	public ArrayList getPointList() {
		// Index i of this list matches index i of getPointSource. The same holds for the segment
		// list and getSegmentSource.
		return pointList;
	}

	/**
	 * getPointList() の各点の出典
	 */
	public ArrayList getPointSource() {
		return pointSource;
	}

	/**
	 * TIN に乗っていない線分(Segment3d)
	 */
	public ArrayList getSegmentList() {
		return segmentList;
	}

	/**
	 * getSegmentList() の各線分の出典
	 */
	public ArrayList getSegmentSource() {
		return segmentSource;
	}
}
