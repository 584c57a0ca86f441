/*
 * Collects the 3D polylines that a TriPointTile sends back through addPolyline while this object
 * is registered as its destination. It then either returns those polylines or measures how much of
 * an input 2D line falls inside the tiles. The arrayListPolyline3d field is the shared buffer:
 * each collecting method creates it, registers this object, calls processTo3DMulti and
 * unregisters. While the field is null, incoming polylines are dropped. getInsideOutsideLength
 * projects the pieces to 2D, splits them at mutual crossings and overlaps, and drops repeated
 * segments through CheckSegmentTile. It returns the inside length and the total input length minus
 * that.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

public class TriPointTileProcess implements PolylineProcessable {

	/**
	 * Raw list filled only by addPolyline. It is null when no collection is under way, so only
	 * polylines arriving during processTo3DMulti are kept.
	 */
	private ArrayList		arrayListPolyline3d;	// {@link Polyline3d}の配列
	private int				indexPrivate;

	@Override
	public void addPolyline(final Polyline3d polyline, final Object objectDo) {
		if (arrayListPolyline3d != null) {
			arrayListPolyline3d.add(polyline);
		}
	}

	/**
	 * Returns {insideLength, outsideLength} for the first pointNumber input points, measured in XY
	 * only; null entries in arrayTriPointTile are skipped.
	 */
	public double[] getInsideOutsideLength(final int pointNumber, final double[] xArray, final double[] yArray, final TriPointTile[] arrayTriPointTile,
			final CheckInfo checkInfo) {
		// 注意！マルチスレッドには全く対応していない

		arrayListPolyline3d = new ArrayList();
		for (int i = 0; i < arrayTriPointTile.length; i++) {
			if (arrayTriPointTile[i] == null) {
				continue;
			}
			indexPrivate = i;
			// The tile is registered just around processTo3DMulti and unregistered right after, so
			// later work on the same tile cannot write into this buffer.
			arrayTriPointTile[i].set3DPolylineDestination(this);
			arrayTriPointTile[i].processTo3DMulti(pointNumber, xArray, yArray, null);
			arrayTriPointTile[i].set3DPolylineDestination(null);
		}

		// addPolyline()経由
		double lengthInsideAll = 0.0;
		double lengthOutsideAll = 0.0;
		double lengthInsideAdded = 0.0;
		double lengthBeforeMerge = 0;
		double lengthAfterMerge = 0;
		if (!arrayListPolyline3d.isEmpty()) {
			// $$$ Polyline3d[]化
			final Object[] arrayObjectPolyline3d = arrayListPolyline3d.toArray();
			final Polyline3d[] arrayPolyline3d = new Polyline3d[arrayObjectPolyline3d.length];
			System.arraycopy(arrayObjectPolyline3d, 0, arrayPolyline3d, 0, arrayObjectPolyline3d.length);

			// $$$ 3D->2D化
			final Polyline2d arrayPolyline2d[] = new Polyline2d[arrayPolyline3d.length];
			for (int i = 0; i < arrayPolyline3d.length; i++) {
				arrayPolyline2d[i] = arrayPolyline3d[i].createPolyline2d();
			}
			for (int i = 0; i < arrayPolyline2d.length; i++) {
				lengthBeforeMerge = lengthBeforeMerge + arrayPolyline2d[i].getLength();
			}
			// Each unordered pair is visited once and crossings are inserted in both directions,
			// so both polylines get a vertex at every shared point.
			for (int i = 0; i < (arrayPolyline2d.length - 1); i++) {
				for (int j = i + 1; j < arrayPolyline2d.length; j++) {
					arrayPolyline2d[i].insertIntersection(arrayPolyline2d[j]);
					arrayPolyline2d[j].insertIntersection(arrayPolyline2d[i]);
				}
			}
			// The same both-way pairing inserts vertices where one polyline lies on another. The
			// lengths before and after are kept only for the diagnostic output below.
			for (int i = 0; i < (arrayPolyline2d.length - 1); i++) {
				for (int j = i + 1; j < arrayPolyline2d.length; j++) {
					arrayPolyline2d[i].insertOn(arrayPolyline2d[j], true, true);
					arrayPolyline2d[j].insertOn(arrayPolyline2d[i], true, true);
				}
			}
			for (int i = 0; i < arrayPolyline2d.length; i++) {
				lengthAfterMerge = lengthAfterMerge + arrayPolyline2d[i].getLength();
			}
			// 2D投影では同じ平面位置が複数回存在にする可能性が有り要注意

			final Rect2d rect2dAll = new Rect2d();
			// The box spans the input points, and the total vertex count of all 2D pieces is
			// passed along with it to CheckSegmentTile.
			rect2dAll.expand(pointNumber, xArray, yArray);

			int count = 0;
			for (int i = 0; i < arrayPolyline2d.length; i++) {
				count = count + arrayPolyline2d[i].size();
			}
			final CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2dAll, count);
			// add
			for (int i = 0; i < arrayPolyline2d.length; i++) {
				final int number = arrayPolyline2d[i].size();
				// A polyline with fewer than two vertices has no segment to register.
				if (number < 2) {
					continue;
				}
				final double[] xArray2 = arrayPolyline2d[i].getX();
				final double[] yArray2 = arrayPolyline2d[i].getY();
				int j1 = 0;
				for (int j2 = 1; j2 < number; j2++) {
					// z is fixed at 0.0 so segments are compared in plan. A segment already
					// registered with the same endpoints is skipped, so a stretch produced by two
					// adjacent tiles is counted once.
					if (checkSegmentTile.hasSameSegment(xArray2[j1], yArray2[j1], 0.0, xArray2[j2], yArray2[j2], 0.0, false)) {
						Chk.wrt("TriPointTileProcess::getInsideOutsideLength has same segment");
					} else {
						checkSegmentTile.addSegment(xArray2[j1], yArray2[j1], 0.0, xArray2[j2], yArray2[j2], 0.0, arrayPolyline2d[i]);
						final double dx = xArray2[j2] - xArray2[j1];
						final double dy = yArray2[j2] - yArray2[j1];
						lengthInsideAdded = lengthInsideAdded + Math.sqrt(dx * dx + dy * dy);
					}
					// j1 trails j2 by one, so each consecutive vertex pair forms exactly one
					// segment.
					j1++;
				}
			}
			// get
			final Segment3p[] arrayInside = checkSegmentTile.referAllSegment3p();
			if (arrayInside != null) {
				for (int i = 0; i < arrayInside.length; i++) {
					lengthInsideAll = lengthInsideAll + arrayInside[i].getLength2D();
				}
			}
		}
		arrayListPolyline3d = null;

		// $$$ inside外側の長さと延長を比較し、差分が無字化確認
		double lengthAll = 0.0;
		// Plan length of the input polyline. Example: (0,0), (3,4), (3,10) gives 5 + 6 = 11; with
		// an inside length of 7, the outside length is 4.
		for (int i = 1, i1 = 0; i < pointNumber; i++, i1++) {
			final double dx = xArray[i] - xArray[i1];
			final double dy = yArray[i] - yArray[i1];
			lengthAll = lengthAll + Math.sqrt(dx * dx + dy * dy);
		}
		lengthOutsideAll = lengthAll - lengthInsideAll;
		// A small negative outside length, down to -0.001, is not logged. Either way, the values
		// computed are returned.
		if ((lengthOutsideAll < 0) && (lengthOutsideAll < -0.001)) {
			Chk.wrt("TriPointTileProcess::getInsideOutsideLength negative lengthOut=" + lengthOutsideAll);
			Chk.wrt("TriPointTileProcess::getInsideOutsideLength lengthAll=" + lengthAll);
			Chk.wrt("TriPointTileProcess::getInsideOutsideLength lengthIn0=" + lengthInsideAll);
			Chk.wrt("TriPointTileProcess::getInsideOutsideLength lengthIn1=" + lengthInsideAdded);
			Chk.wrt("TriPointTileProcess::getInsideOutsideLength lengthPolyline2d0=" + lengthBeforeMerge);
			Chk.wrt("TriPointTileProcess::getInsideOutsideLength lengthPolyline2d1=" + lengthAfterMerge);
		}

		final double[] inOutLength = new double[2];
		inOutLength[0] = lengthInsideAll;
		inOutLength[1] = lengthOutsideAll;
		return inOutLength;
	}

	/**
	 * Two-point form: it builds a segment from (x0,y0) to (x1,y1) and delegates.
	 */
	public Polyline3d[] getPolyline3dOnTin(final double x0, final double y0, final double x1, final double y1, final TriPointTile triPointTile) {
		final double[] xArray = new double[2];
		final double[] yArray = new double[2];
		xArray[0] = x0;
		yArray[0] = y0;
		xArray[1] = x1;
		yArray[1] = y1;
		return getPolyline3dOnTin(2, xArray, yArray, triPointTile);
	}

	/**
	 * Returns null when the tile is null or it produced no polyline; otherwise returns the
	 * collected pieces in arrival order.
	 */
	public Polyline3d[] getPolyline3dOnTin(final int number, final double[] xArray, final double[] yArray, final TriPointTile triPointTile) {
		// 注意！マルチスレッドには全く対応していない

		if (triPointTile == null) {
			return null;
		}
		arrayListPolyline3d = new ArrayList();
		triPointTile.set3DPolylineDestination(this);
		triPointTile.processTo3DMulti(number, xArray, yArray, null);
		triPointTile.set3DPolylineDestination(null);

		// addPolyline()経由
		if (arrayListPolyline3d.isEmpty()) {
			return null;
		}

		// $$$ Polyline3d[]化
		final Object[] arrayObjectPolyline3d = arrayListPolyline3d.toArray();
		final Polyline3d[] arrayPolyline3d = new Polyline3d[arrayObjectPolyline3d.length];
		System.arraycopy(arrayObjectPolyline3d, 0, arrayPolyline3d, 0, arrayObjectPolyline3d.length);

		arrayListPolyline3d = null;

		return arrayPolyline3d;
	}

}
