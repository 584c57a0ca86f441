/*
 * Holds the original 3D segments for TIN vertical processing and uses them to choose, per triangle
 * corner, one of the two elevations of a vertex that has several. For each corner whose apex has
 * multiple elevations, processCheckOverlap looks for original segments that leave that apex into
 * the triangle's angle and takes the elevation at the apex. Otherwise it falls back to the stored
 * elevation nearer the other two corners' mean and records the apex as undetermined. Segments must
 * be added before processCheckOverlap is called.
 */
package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.tin.TriApex;
import ixdefen.tin.TriVertTile;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * TIN作成の垂直処理で使う元の線分の入れ物。
 * 同一XYに複数の標高を持つ頂点について、三角形毎にどの標高を使うかを
 * その頂点から三角形の内側(角の範囲)に伸びる元の線分の標高で決める。
 */
public class VertSegTile {

	/** 頂点に接する線分を探す半径 */
	private static final double TOLERANCE = 1.0e-6;

	private CheckSegmentTile segmentTile;
	/**
	 * Raw list that receives the segments picked around each apex. It is shared by all calls, so
	 * this object is not for concurrent use.
	 */
	private ArrayList workList = new ArrayList();

	public VertSegTile(Rect2d rect, int segmentCount, int segmentPerTile) {
		segmentTile = new CheckSegmentTile(rect, segmentCount, segmentPerTile);
	}

	public final void addPolyline(int size, double[] x, double[] y, double[] z) {
		segmentTile.addPolyline(size, x, y, z, null);
	}

	public final void addSegment(double x0, double y0, double z0, double x1, double y1, double z1) {
		segmentTile.addSegment(x0, y0, z0, x1, y1, z1, null);
	}

	/**
	 * 保留した三角形の複数標高の頂点それぞれについて標高を決める。
	 * 三角形の角の範囲に元の線分が無ければ、その頂点の2つの標高のうち三角形の他の2頂点の
	 * 標高の平均に近い方とし、その頂点を標高未定として triVertTile に記録する
	 */
	public final void processCheckOverlap(TriVertTile triVertTile) {
		int undef = 0;
		for (int i = 0, n = triVertTile.size(); i < n; i++) {
			for (int k = 0; k < 3; k++) {
				TriApex apex = triVertTile.getApex(i, k);
				if (!apex.hasMultiElevation()) continue;
				// The other two corners are taken in cyclic order k+1 and k+2, which fixes which
				// edge bounds each side of the angle.
				double z = getElevationInAngle(apex,
					triVertTile.getApex(i, (k + 1) % 3), triVertTile.getApex(i, (k + 2) % 3));
				if (Double.isNaN(z)) {
					double mean = (triVertTile.getApex(i, (k + 1) % 3).z + triVertTile.getApex(i, (k + 2) % 3).z) * 0.5;
					// Fallback choice. Example: other corners at z 10 and 14 give a mean of 12,
					// and stored elevations 11 and 15 give 11.
					z = (Math.abs(apex.getZ(true) - mean) < Math.abs(apex.getZ(false) - mean)) ? apex.getZ(true) : apex.getZ(false);
					triVertTile.addUndefApex(apex);
					undef++;
				}
				triVertTile.setElevation(i, k, z);
			}
		}
		Chk.wrt("VertSegTile::processCheckOverlap undef=" + undef);
	}

	/**
	 * apex から apex1 と apex2 の間の角(両端を含む)に伸びる元の線分の、apex での標高。
	 * 複数あれば apex1 と apex2 の標高の平均に近いもの。無ければ NaN
	 */
	private double getElevationInAngle(TriApex apex, TriApex apex1, TriApex apex2) {
		// Only segments within TOLERANCE of the apex are candidates. Of those, only segments with
		// an end point at the apex are used below.
		segmentTile.pickSegmentByCircle(apex.x, apex.y, TOLERANCE, workList);
		double x1 = apex1.x - apex.x, y1 = apex1.y - apex.y;
		double x2 = apex2.x - apex.x, y2 = apex2.y - apex.y;
		// The sign normalizes the triangle's orientation, so positive cross products below always
		// mean "inside the angle" for both windings.
		double sign = (x1 * y2 - y1 * x2) >= 0 ? 1.0 : -1.0;
		double mean = (apex1.z + apex2.z) * 0.5;
		double result = Double.NaN;
		for (Object obj : workList) {
			Segment3p segment = (Segment3p) obj;
			Point3d near, far;
			if (isSame(segment.getInit(), apex)) {
				near = segment.getInit();
				far = segment.getTerm();
			} else if (isSame(segment.getTerm(), apex)) {
				near = segment.getTerm();
				far = segment.getInit();
			} else {
				continue;
			}
			double dx = far.x - apex.x, dy = far.y - apex.y;
			// apex1 側から見て左回りに apex2 側までの範囲にあるか
			double c1 = sign * (x1 * dy - y1 * dx);
			double c2 = sign * (dx * y2 - dy * x2);
			double dot1 = x1 * dx + y1 * dy;
			double dot2 = x2 * dx + y2 * dy;
			// Both cross products non-negative puts the direction between the two edges. A zero
			// cross product is accepted only with a positive dot product, which excludes
			// directions pointing opposite an edge. Example: with edges to (1,0) and (0,1),
			// direction (1,1) passes and (-1,0) fails.
			if (c1 >= 0 && c2 >= 0 && (c1 > 0 || dot1 > 0) && (c2 > 0 || dot2 > 0)) {
				// Among several qualifying segments, the one whose apex elevation is nearest the
				// other corners' mean wins.
				if (Double.isNaN(result) || Math.abs(near.z - mean) < Math.abs(result - mean)) {
					result = near.z;
				}
			}
		}
		return result;
	}

	private static boolean isSame(Point3d point, TriApex apex) {
		double dx = point.x - apex.x, dy = point.y - apex.y;
		return dx * dx + dy * dy <= TOLERANCE * TOLERANCE;
	}
}
