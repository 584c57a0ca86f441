/*
 * Splits a polyline against a closed polygon that is held as copied coordinate arrays plus a
 * bounding rectangle. processClip walks each segment and asks processSetCross for its boundary
 * crossings, sorted along the segment. It routes points into inside and outside pieces using
 * per-point flags from setInside. processInsideOnOutside instead inserts every boundary contact
 * into a copy of the polyline, then classifies each vertex as inside, on or outside. Both merge
 * the first and last pieces with jointPolyline when the input is closed. The flag, crossing and
 * point scratch fields are reused across calls, so calls on one instance must not interleave.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
* 2次元多角形を利用したポリラインのクリップ。
*/
public class PolylineClip {
/**
 * Vertex classes used only by processInsideOnOutside; the boundary test runs before the inside
 * test, so a point on an edge is classed FLAG_ON.
 */
private static final int FLAG_INSIDE = 0;
private static final int FLAG_ON = 1;
private static final int FLAG_OUTSIDE = 2;

/**
 * Vertex count of the stored ring, expected to repeat the first vertex at the end, so the edges
 * run from i to i+1 for i below loopN-1.
 */
private int loopN;
private double[] loopX;
private double[] loopY;
/**
 * Bounding box of the ring, used for quick rejection in isInsideLoop, setInside and isIntersect,
 * and as the exact region when isRectangle is set.
 */
private Rect2d loopRect = new Rect2d();
private boolean isRectangle;
private Object source;

/**
 * Per-point scratch flags for the polyline given to processClip, filled by setInside; they grow
 * but never shrink, so entries past the current coordN hold values from earlier calls.
 */
private boolean[] flagInside = new boolean[10];
private boolean[] flagOn = new boolean[10];

private int crossN;
/**
 * Crossings of one polyline segment with the ring, written by processSetCross and read by
 * processClip; crossN is the valid count, and crossS is the segment parameter (0 at the start, 1
 * at the end) used for ordering.
 */
private double[] crossX = new double[2];
private double[] crossY = new double[2];
private double[] crossZ = new double[2];
private double[] crossS = new double[2];

/**
 * Scratch points reused by jointPolyline and processClip to read end points without allocating.
 */
private Point3d point3dA = new Point3d();
private Point3d point3dB = new Point3d();
private Point3d point3dL = new Point3d();

/**
* 閉じた多角形を複写して保持する。左回りでなければ反転する。
*/
public PolylineClip(int coordN, double[] coordX, double[] coordY, boolean isRectangle, Object source) {
	super();
	// Fewer than four coordinates cannot close a ring with three distinct corners; this check and
	// the closure check only log, and the ring is stored anyway.
	if (coordN < 4) {
		ErrorLog.println("PolylineClip::PolylineClip coordN=" + coordN);
	}
	if (coordN > 0 && (coordX[0] != coordX[coordN - 1] || coordY[0] != coordY[coordN - 1])) {
		ErrorLog.println("PolylineClip::PolylineClip not closed");
	}
	this.loopN = coordN;
	this.loopX = new double[this.loopN];
	this.loopY = new double[this.loopN];
	this.isRectangle = isRectangle;
	this.source = source;
	for (int i = 0; i < this.loopN; i++) {
		this.loopX[i] = coordX[i];
		this.loopY[i] = coordY[i];

		this.loopRect.expand(coordX[i], coordY[i]);
	}
	// A negative signed area means the ring runs clockwise; reversing it gives every stored ring a
	// positive area.
	if (Geom2d.getArea(this.loopN, this.loopX, this.loopY) < 0.0) {
		Geom2d.reverse(this.loopN, this.loopX, this.loopY);
	}
}
/**
* source の値を取り出す。
* source は、コンストラクタで与えた値である。
*/
public Object getSource() {
	return this.source;
}
/**
* クリップする。
* 
* @return 今回の実行中で交差が発生した場合に true を返す。
*/
public boolean processClip(int coordN, double[] coordX, double[] coordY, double[] coordZ, ArrayList inLines, ArrayList outLines) {
	// Both output lists are cleared first; coordZ is carried along and interpolated at crossings,
	// and a piece is kept only when it has at least two points.
	inLines.clear();
	outLines.clear();
	if (coordN <= 0) {
		ErrorLog.println("PolylineClip::processClip coordN=" + coordN);
		return false;
	}
	setInside(coordN, coordX, coordY);
	// A single point becomes a one-point polyline in whichever list its flag selects, and never
	// counts as a crossing.
	if (coordN == 1) {
		if (flagInside[0]) {
			Polyline3d line = new Polyline3d(1, coordX, coordY, coordZ);
			inLines.add(line);
		} else {
			Polyline3d line = new Polyline3d(1, coordX, coordY, coordZ);
			outLines.add(line);
		}
		return false;
	}
	boolean wasCrossed = false;
	Polyline3d insideLine = new Polyline3d(coordN);
	Polyline3d outsideLine = new Polyline3d(coordN);
	// The first point seeds one of the two running pieces; the other stays empty until a crossing
	// starts it.
	if (flagInside[0]) {
		insideLine.add(coordX[0], coordY[0], coordZ[0]);
	} else {
		outsideLine.add(coordX[0], coordY[0], coordZ[0]);
	}
	for (int i = 0, ii = i + 1; ii < coordN; i++, ii++) {
		processSetCross(coordX[i], coordY[i], coordZ[i], coordX[ii], coordY[ii], coordZ[ii]);
		if (crossN != 0) {
			wasCrossed = true;
			for (int j = 0; j < crossN; j++) {
				// Each crossing, in parameter order, extends the inside piece; if the midpoint
				// between the piece's last point and the crossing lies outside, the piece is
				// closed (or dropped if it is a single point) and a new one starts at the
				// crossing. Example: last point (2,0), crossing (4,0), midpoint (3,0) outside, so
				// the run ends at (2,0).
				if (insideLine.size() == 0) {
					insideLine.add(crossX[j], crossY[j], crossZ[j]);
				} else if (insideLine.isLastPoint(crossX[j], crossY[j])) {
					;
				} else {
					insideLine.getLast(point3dL);
					if (!isInsideLoop((point3dL.x+crossX[j])/2.0, (point3dL.y+crossY[j])/2.0)) {
						if (insideLine.size() >= 2) {
							inLines.add(insideLine);
							insideLine = new Polyline3d(coordN);
						} else {
							insideLine.clear();
						}
					}
					insideLine.add(crossX[j], crossY[j], crossZ[j]);
				}
			}
			// Mirror of the inside pass: here the piece breaks when the midpoint lies inside.
			for (int j = 0; j < crossN; j++) {
				if (outsideLine.size() == 0) {
					outsideLine.add(crossX[j], crossY[j], crossZ[j]);
				} else if (outsideLine.isLastPoint(crossX[j], crossY[j])) {
					;
				} else {
					outsideLine.getLast(point3dL);
					if (isInsideLoop((point3dL.x+crossX[j])/2.0, (point3dL.y+crossY[j])/2.0)) {
						if (outsideLine.size() >= 2) {
							outLines.add(outsideLine);
							outsideLine = new Polyline3d(coordN);
						} else {
							outsideLine.clear();
						}
					}
					outsideLine.add(crossX[j], crossY[j], crossZ[j]);
				}
			}
			// After the crossings, the flag of the segment's end point decides which piece
			// continues; the other piece is closed.
			if (flagInside[ii]) {
				if (insideLine.isLastPoint(coordX[ii], coordY[ii])) {
					;
				} else {
					insideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
				}
				if (outsideLine.size() >= 2) {
					outLines.add(outsideLine);
					outsideLine = new Polyline3d(coordN);
				} else {
					outsideLine.clear();
				}
			} else {
				if (outsideLine.isLastPoint(coordX[ii], coordY[ii])) {
					;
				} else {
					outsideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
				}
				if (insideLine.size() >= 2) {
					inLines.add(insideLine);
					insideLine = new Polyline3d(coordN);
				} else {
					insideLine.clear();
				}
			}
		} else if (flagInside[i]) {
			if (flagInside[ii]) {
				insideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			} else if (flagOn[ii]) {
				Chk.wrt("PolylineClip::processClip in out -> in");
				insideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			} else if (flagOn[i])  {
				Chk.wrt("PolylineClip::processClip in out -> out i="+i+" x="+coordX[i]+" y="+coordY[i]+" x="+coordX[ii]+" y="+coordY[ii]);
				outsideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			} else {
				Chk.wrt("PolylineClip::processClip in out");
				outsideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			}
		} else if (flagInside[ii]) {
			if (flagOn[ii])  {
				Chk.wrt("PolylineClip::processClip out in -> out");
				outsideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			} else if (flagOn[i]) {
				Chk.wrt("PolylineClip::processClip out in -> in");
				insideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			} else {
				Chk.wrt("PolylineClip::processClip out in i="+i+" x="+coordX[i]+" y="+coordY[i]+" x="+coordX[ii]+" y="+coordY[ii]);
				insideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
			}
		} else {
			outsideLine.add(coordX[ii], coordY[ii], coordZ[ii]);
		}
	}
	// Flush the pieces still open after the last segment.
	if (insideLine.size() >= 2) {
		inLines.add(insideLine);
	}
	if (outsideLine.size() >= 2) {
		outLines.add(outsideLine);
	}
	// For a closed input, the first and last pieces meet at the start point, so they are merged
	// into one.
	if (coordX[0] == coordX[coordN-1] && coordY[0] == coordY[coordN-1]) {
		jointPolyline(inLines);
		jointPolyline(outLines);
	}
	return wasCrossed;
}
/**
* 条件プロパティ (inside) をセットする。
*/
private void setInside(int coordN, double[] coordX, double[] coordY) {
	// The arrays grow to exactly coordN when too small.
	if (coordN > this.flagInside.length) {
		this.flagInside = new boolean[coordN];
		this.flagOn = new boolean[coordN];
	}
	for (int i = 0; i < coordN; i++) {
		this.flagInside[i] = isInsideLoop(coordX[i], coordY[i]);
	}
	// The on-boundary test runs only for points inside the bounding box, since nothing outside it
	// can lie on the ring.
	for (int i = 0; i < coordN; i++) {
		if (this.loopRect.isOutside(coordX[i], coordY[i])) {
			this.flagOn[i] = false;
		} else {
			this.flagOn[i] = Geom2d.isOnPolyline(coordX[i], coordY[i], this.loopN, this.loopX, this.loopY, false, true);
		}
	}

	// Diagnostic only: logs points that are on the boundary but not inside, without changing any
	// flag.
	for (int i = 0; i < coordN; i++) {
		if (!this.flagInside[i]) {
			if (!this.flagOn[i]) {
				;
			} else {
				Chk.wrt("PolylineClip::setInside outside but on ii=" + i);
			}
		}
	}
	
	// 端点が線上にあり隣の点が外側なら、その端点は外側とみなす
	if (coordN > 1) {
		// Example: a polyline that starts on an edge and heads outward gets its first point
		// counted as outside, so processClip opens it in the outside piece.
		if (this.flagInside[0]) {
			if (this.flagOn[0]) {
				if (!this.flagInside[1]) {
					this.flagInside[0] = false;
				}
			}
		}
		int i = coordN - 1;
		if (this.flagInside[i]) {
			if (this.flagOn[i]) {
				if (!this.flagInside[i-1]) {
					this.flagInside[i] = false;
				}
			}
		}
	}
}
/**
* この多角形が矩形であるかを判定する。
*/
public final boolean isRectangle() {
	return this.isRectangle;
}
/**
* 点が多角形の内側にあるかを判定する。
*/
public final boolean isInsideLoop(double px, double py) {
	// Points outside the bounding box are rejected first; for a rectangle the box is the polygon,
	// so a point in or on it counts as inside; otherwise the angle-based test over the ring
	// decides.
	if (this.loopRect.isOutside(px, py)) {
		return false;
	}
	if (this.isRectangle && this.loopRect.isInsideOn(px, py)) {
		return true;
	} else if (Geom2d.isInsideAngle(px, py, this.loopN, this.loopX, this.loopY, false, true)) {
		return true;
	}
	return false;
}
/**
* this矩形が引数 rect に含まれるかを判定する。
*/
public final boolean isInsideRect(Rect2d rect) {
	return this.loopRect.isInside(rect);
}
/**
* this矩形が引数 rect に重ならないかを判定する。
*/
public final boolean isOutsideRect(Rect2d rect) {
	return this.loopRect.isOutside(rect);
}
/**
* 多角形の交点の配列を作る。
*/
private void processSetCross(double x0, double y0, double z0, double x1, double y1, double z1) {
	// Crossings are gathered only when the segment properly meets at least one edge; then end
	// points on an edge and ring vertices on the segment are added, sorted by parameter and
	// deduplicated.
	this.crossN = 0;
	for (int i = 0, ii = i + 1; ii < this.loopN; i++, ii++) {
		// getIntersection leaves the point and the segment parameter in Geom2d static fields,
		// which are read right after the call.
		if (!Geom2d.getIntersection(x0, y0, x1, y1, this.loopX[i], this.loopY[i], this.loopX[ii], this.loopY[ii])) {
			continue;
		}
		increaseCrossArray();
		double s = Geom2d.parameterS;
		this.crossX[this.crossN] = Geom2d.intersectionX;
		this.crossY[this.crossN] = Geom2d.intersectionY;
		// Elevation is derived from z0, z1 and the crossing's parameter s on the polyline segment.
		this.crossZ[this.crossN] = Geom3d.calcElevation(z0, z1, s);
		this.crossS[this.crossN] = s;
		this.crossN++;
	}
	// With no proper crossing, no entries are produced, so end points touching the boundary are
	// not reported for this segment.
	if (this.crossN == 0) {
		return;
	} 
	// The start point is added with s=0 if it lies on any edge; the break prevents a second copy
	// when it touches two edges at a corner.
	for (int i = 0, ii = i + 1; ii < this.loopN; i++, ii++) {
			if (!Geom2d.getParameterOnSegment(this.loopX[i], this.loopY[i], this.loopX[ii], this.loopY[ii], x0, y0, false, false)) {
				continue;
			}
			increaseCrossArray();
			this.crossX[this.crossN] = x0;
			this.crossY[this.crossN] = y0;
			this.crossZ[this.crossN] = z0;
			this.crossS[this.crossN] = 0.0;
			this.crossN++;
			break;
	}
	for (int i = 0, ii = i + 1; ii < this.loopN; i++, ii++) {
			if (!Geom2d.getParameterOnSegment(this.loopX[i], this.loopY[i], this.loopX[ii], this.loopY[ii], x1, y1, false, false)) {
				continue;
			}
			increaseCrossArray();
			this.crossX[this.crossN] = x1;
			this.crossY[this.crossN] = y1;
			this.crossZ[this.crossN] = z1;
			this.crossS[this.crossN] = 1.0;
			this.crossN++;
			break;
	}
	// Ring vertices on the segment are added with their own parameter; the repeated closing vertex
	// can produce a duplicate, which the removal below drops.
	for (int i = 0; i < this.loopN; i++) {
		if (!Geom2d.getParameterOnSegment(x0, y0, x1, y1, this.loopX[i], this.loopY[i], false, false)) {
			continue;
		}
		increaseCrossArray();
		double s = Geom2d.parameterS;
		this.crossX[this.crossN] = this.loopX[i];
		this.crossY[this.crossN] = this.loopY[i];
		this.crossZ[this.crossN] = Geom3d.calcElevation(z0, z1, s);
		this.crossS[this.crossN] = s;
		this.crossN++;
	}
	// パラメータ順に並べ替える
	for (int i = 0; i < this.crossN - 1; i++) {
		for (int j = i + 1; j < this.crossN; j++) {
			if (this.crossS[j] < this.crossS[i]) {
				double w = this.crossX[i];
				double x = this.crossY[i];
				double y = this.crossZ[i];
				double z = this.crossS[i];
				this.crossX[i] = this.crossX[j];
				this.crossY[i] = this.crossY[j];
				this.crossZ[i] = this.crossZ[j];
				this.crossS[i] = this.crossS[j];
				this.crossX[j] = w;
				this.crossY[j] = x;
				this.crossZ[j] = y;
				this.crossS[j] = z;
			}
		}
	}
	// 同じ位置の交点を取り除く
	for (int i = 0, ii = 1; ii < this.crossN; i++, ii++) {
		// When neighbour ii matches i, the later entries shift down one and both indices step
		// back, so i is compared again with its new neighbour; runs of three or more equal points
		// collapse to one.
		if (!Geom2d.isSame(this.crossX[i], this.crossY[i], this.crossX[ii], this.crossY[ii]))
			continue;
		int k = ii;
		for (int l = k + 1; l < this.crossN; k++, l++) {
			this.crossX[k] = this.crossX[l];
			this.crossY[k] = this.crossY[l];
			this.crossZ[k] = this.crossZ[l];
			this.crossS[k] = this.crossS[l];
		}
		this.crossN--;
		i--;
		ii--;
	}
}
/**
* 内部で使う配列要素が不足したら、この配列を 2 だけ大きくする。
*/
private void increaseCrossArray() {
	// Called before every write at index crossN, so that index is valid afterwards; growth is by
	// two slots.
	if (this.crossN < this.crossX.length)
		return;
	double w[] = new double[this.crossN + 2];
	double x[] = new double[this.crossN + 2];
	double y[] = new double[this.crossN + 2];
	double z[] = new double[this.crossN + 2];
	for (int i = 0; i < this.crossN; i++) {
		w[i] = this.crossX[i];
		x[i] = this.crossY[i];
		y[i] = this.crossZ[i];
		z[i] = this.crossS[i];
	}
	this.crossX = w;
	this.crossY = x;
	this.crossZ = y;
	this.crossS = z;
}
/**
* 連結する。
*/
private void jointPolyline(ArrayList lines) {
	// Merges only the first and last pieces, and only when the first piece's start exactly equals
	// the last piece's end in x and y. Example: [A,B,C] and [X,Y,A] become [X,Y,A,B,C]; the first
	// piece's own first point is skipped because it repeats A.
	int n = lines.size();
	if (n < 2) {
		return;
	}
	Polyline3d line0 = (Polyline3d)lines.get(0);
	Polyline3d linen = (Polyline3d)lines.get(n - 1);
	line0.getFirst(point3dA);
	linen.getLast(point3dB);
	if (point3dA.x != point3dB.x || point3dA.y != point3dB.y)
		return;
	int m = line0.size();
	double w[] = line0.getX();
	double x[] = line0.getY();
	double y[] = line0.getZ();
	for (int i = 1; i < m; i++)
		linen.add(w[i], x[i], y[i]);
	lines.remove(0);
}
/**
* 線分が多角形の線上にあるかを判定する。
*/
public final boolean isOnLoop(double sx, double sy, double ex, double ey, boolean vertexBased, boolean oneWayFlag) {
	// Delegates to Geom2d.isOnPolyline over the stored ring, passing the flags through.
	return Geom2d.isOnPolyline(sx, sy, ex, ey, this.loopN, this.loopX, this.loopY, false, vertexBased, oneWayFlag);
}
/**
* @param px 判定する x 座標
* @param py 判定する y 座標
* @param point 判定値の格納先。
*/
public final boolean isAlmostOn(double px, double py, Point2d point) {
	// Snaps the point onto the ring: first to a vertex judged the same with the tolerance flag
	// set, otherwise to its position on the first edge that accepts it, rebuilt from the edge
	// parameter. point is written only when true is returned.
	int i;
	for (i = 0; i < this.loopN; i++) {
		if (Geom2d.isSame(px, py, this.loopX[i], this.loopY[i], true)) {
			point.x = this.loopX[i];
			point.y = this.loopY[i];
			return true;
		}
	}
	for (i = 0; i < this.loopN; i++) {
		// Edges are taken as (i-1, i), so i=0 is skipped.
		if (i > 0) {
			if (Geom2d.getParameterOnSegment(this.loopX[i-1], this.loopY[i-1], this.loopX[i], this.loopY[i], px, py, true, false)) {
				double r = (Geom2d.parameterS);
				point.x = this.loopX[i-1]+(this.loopX[i]-this.loopX[i-1])*r;
				point.y = this.loopY[i-1]+(this.loopY[i]-this.loopY[i-1])*r;
				return true;
			}
		}
	}
	return false;
}
/**
* isIntersect
*/
public boolean isIntersect(int coordN, double[] coordX, double[] coordY) {
	// A segment with both ends outside the box is first tested against the box and skipped if it
	// misses; otherwise every ring edge is tested, and the first hit returns true.
	for (int i = 0, ii = 1; ii < coordN; i++, ii++) {
		if (this.loopRect.isOutside(coordX[i], coordY[i]) && this.loopRect.isOutside(coordX[ii], coordY[ii])) {
			if (Geom2d.isIntersectRectangle(coordX[i], coordY[i], coordX[ii], coordY[ii],
				this.loopRect.minX, this.loopRect.minY, this.loopRect.maxX, this.loopRect.maxY, true)) {
				;
			} else {
				continue;
			}
		}
		for (int j = 0, jj = 1; jj < this.loopN; j++, jj++) {
			if (Geom2d.getIntersection(coordX[i], coordY[i], coordX[ii], coordY[ii], 
				this.loopX[j], this.loopY[j], this.loopX[jj], this.loopY[jj])) {
				return true;
			}
		}
	}
	return false;
}
/**
* 内側・線上・外側に分ける。
*/
public boolean processInsideOnOutside(int coordN, double[] coordX, double[] coordY, double[] coordZ, 
	ArrayList inLines, ArrayList onLines, ArrayList outLines, CheckInfo checkInfo) {
	
	// Works on a copy built from the input arrays; wasCrossed becomes true when any boundary point
	// is inserted into it.
	boolean wasCrossed = false;
	Polyline3d line3d = new Polyline3d(coordN, coordX, coordY, coordZ); 

	// 図形を 再構成 -> 分割する
	// 外側の交点を 分割位置に 挿入する。
	int c = 0;
	// Ring vertices lying on the polyline are inserted as polyline vertices, so the later
	// classification sees a vertex at each such corner.
	for (int i = 0; i < this.loopN; i++) {
		if (line3d.insertOn2D(this.loopX[i], this.loopY[i], true, true)) {
			c++;
			wasCrossed = true;
		}
	}
	// c is reset before each insertion stage, so only the last stage's count reaches the log
	// below.
	c = 0;
	for (int i = 0, ii = i + 1; ii < this.loopN; i++, ii++) {
		// Every proper crossing with this edge becomes a polyline vertex.
		Point4d[] points = line3d.getIntersectionAll(this.loopX[i], this.loopY[i], this.loopX[ii], this.loopY[ii]);
		if (points != null) {
			for (int j = 0; j < points.length; j++) {
				if (line3d.insertOn2D(points[j].x, points[j].y, true, true)) {
					c++;
					wasCrossed = true;
				}
			}
		}
	}
	c = 0;
	// Where an input segment overlaps a ring edge, the overlap parameters S and T that fall
	// strictly inside the segment become points along it and are inserted, so each overlap starts
	// and ends at a vertex.
	for (int i = 0, ii = i + 1; ii < coordN; i++, ii++) {
		for (int j = 0, jj = 1; jj < this.loopN; j++, jj++) {
			if (!Geom2d.getOverlap(coordX[i], coordY[i], coordX[ii], coordY[ii], 
				this.loopX[j], this.loopY[j], this.loopX[jj], this.loopY[jj], true)) {
				continue;
			}
			double ss[] = new double[2];
			ss[0] = Geom2d.parameterS;
			ss[1] = Geom2d.parameterT;
			for (int k = 0; k < ss.length; k++) {
				if (0 < ss[k] && ss[k] < 1) {
					double dx = coordX[ii]-coordX[i];
					double dy = coordY[ii]-coordY[i];
					double dz = coordZ[ii]-coordZ[i];
					double px = coordX[i]+dx*ss[k];
					double py = coordY[i]+dy*ss[k];
					double pz = coordZ[i];
					double s = ss[k];
					if (line3d.insertOn2D(px, py, true, true)) {
						c++;
						wasCrossed = true;
					}
				}
			}
		}
	}
	if (c > 0) {
		Chk.wrt("PolygonOutside::processInsideOnOutside insertOn2D C count = " + c);
	}
	// After repeated points are dropped, each vertex is classified as on the ring, inside or
	// outside, tested in that order, and consecutive classes drive the transitions below.
	line3d.removeSamePoint();
	int size = line3d.size();
	double[] x = line3d.getX();
	double[] y = line3d.getY();
	double[] z = line3d.getZ();

	// 各点のステータスを調べる
	int type0;
	if (Geom2d.isOnPolyline(x[0], y[0], this.loopN, this.loopX, this.loopY, true, false)) {
		type0 = FLAG_ON;
	} else if (Geom2d.isInsideAngle(x[0], y[0], this.loopN, this.loopX, this.loopY, true, true)) {
		type0 = FLAG_INSIDE;
	} else {
		type0 = FLAG_OUTSIDE;
	}
	Point3d p0, p1 = new Point3d(x[0], y[0], z[0]);
	Polyline3d insideLine = new Polyline3d(size);
	Polyline3d onLine = new Polyline3d(size);
	Polyline3d outsideLine = new Polyline3d(size);
	// The first vertex seeds the piece of its class.
	switch (type0) {
		case FLAG_INSIDE:  insideLine.add(p1);  break;
		case FLAG_ON:      onLine.add(p1);      break;
		case FLAG_OUTSIDE: outsideLine.add(p1); break;
	}
	for (int i = 1; i < size; i++) {
		int type1;
		if (Geom2d.isOnPolyline(x[i], y[i], this.loopN, this.loopX, this.loopY, true, false)) {
			type1 = FLAG_ON;
		} else if (Geom2d.isInsideAngle(x[i], y[i], this.loopN, this.loopX, this.loopY, true, true)) {
			type1 = FLAG_INSIDE;
		} else {
			type1 = FLAG_OUTSIDE;
		}
		p0 = p1;
		p1 = new Point3d(x[i], y[i], z[i]);
		// Each transition ends one piece and starts the next at a boundary vertex: inside to on
		// closes the inside piece at p1, on to inside starts it with p0 and p1, and on to outside
		// starts an outside piece the same way.
		switch (type0) {
		case FLAG_INSIDE:
			switch (type1) {
			case FLAG_INSIDE:
				insideLine.add(p1);					
				onLine.clear();
				outsideLine.clear();
				break;
			case FLAG_ON:
				insideLine.add(p1);					
				if (insideLine.size() >= 2) {
					inLines.add(insideLine);
				}
				insideLine = new Polyline3d(size);
				onLine.add(p1);					
				outsideLine.clear();
				break;
			case FLAG_OUTSIDE:
				// Inside to outside with no boundary vertex between them should not occur after
				// the insertions above, so it is only reported and p1 joins no piece; when
				// checkInfo is given, copies of the polyline and the ring are recorded.
				double dx = p1.x-p0.x; double dy = p1.y-p0.y;
Chk.wrt("PolygonOutside::processInsideOnOutside from inside to outside dd = " + Math.sqrt(dx*dx+dy*dy));
				if (checkInfo != null) {
					Polyline3d line = (Polyline3d)line3d.clone();
					Point3d p = (Point3d)p1.clone();
					checkInfo.addInfo(0, "PolygonOutside::processInsideOnOutside from inside to outsid", line, p, line);
				}
				if (checkInfo != null) {
					Polyline3d line = new Polyline3d(this.loopN, this.loopX, this.loopY);
					Point3d p = line.getFirstPoint();
					checkInfo.addInfo(0, "PolygonOutside::processInsideOnOutside loopN = " + this.loopN, line, p, line);
				}
				ErrorLog.println("PolygonOutside::processInsideOnOutside from inside to outside");
				break;
			}
			break;
		case FLAG_ON:
			switch (type1) {
			case FLAG_INSIDE:
				insideLine.add(p0);					
				insideLine.add(p1);					
				if (onLine.size() >= 2) {
					onLines.add(onLine);
				}
				onLine = new Polyline3d(size);
				outsideLine.clear();
				break;
			case FLAG_ON:
				// An on-to-on step extends the boundary piece, starting it with p0 when it is
				// empty.
				insideLine.clear();
				if (onLine.size() == 0)
					onLine.add(p0);
				onLine.add(p1);
				outsideLine.clear();
				break;
			case FLAG_OUTSIDE:
				insideLine.clear();
				if (onLine.size() >= 2) {
					onLines.add(onLine);
				}
				onLine = new Polyline3d(size);
				outsideLine.add(p0);
				outsideLine.add(p1);
				break;
			}
			break;
		case FLAG_OUTSIDE:
			switch (type1) {
			case FLAG_INSIDE:
				// Outside to inside is likewise only reported.
				double dx = p1.x-p0.x; double dy = p1.y-p0.y;
Chk.wrt("PolygonOutside::processInsideOnOutside from outside to inside dd = " + Math.sqrt(dx*dx+dy*dy));
				ErrorLog.println("PolygonOutside::processInsideOnOutside from outside to inside");
				break;
			case FLAG_ON:
				// Outside to on closes the outside piece at p1 and adds p1 to the boundary piece.
				insideLine.clear();					
				onLine.add(p1);					
				outsideLine.add(p1);
				if (outsideLine.size() >= 2) {
					outLines.add(outsideLine);
				}
				outsideLine = new Polyline3d(size);
				break;
			case FLAG_OUTSIDE:
				insideLine.clear();					
				onLine.clear();					
				outsideLine.add(p1);
				break;
			}
			break;
		}
		type0 = type1;
	}
	if (insideLine.size() >= 2) {
		inLines.add(insideLine);
	}
	if (onLine.size() >= 2) {
		onLines.add(onLine);
	}
	if (outsideLine.size() >= 2) {
		outLines.add(outsideLine);
	}
	// Closure is judged on the original input, not on the rebuilt polyline.
	if (coordX[0] == coordX[coordN-1] && coordY[0] == coordY[coordN-1]) {
		jointPolyline(inLines);
		jointPolyline(onLines);
		jointPolyline(outLines);
	}
	// Check only: logs when the pieces' total length differs from the polyline's length.
	processConfirmLength2D(size, x, y, inLines, onLines, outLines);
	return wasCrossed;
}
/**
* 2次元の長さを確認する。
*/
private void processConfirmLength2D(int coordN, double[] coordX, double[] coordY, ArrayList inLines, ArrayList onLines, ArrayList outLines) {
	// Sums the 2D lengths of all pieces and compares the sum with the rebuilt polyline's length; a
	// difference of 0.001 or more is logged. Example: a 10-unit line split into 4 + 3 + 3 gives 0,
	// while a dropped 1-unit step gives -1.
	double totalLength = Geom2d.getLength(coordN, coordX, coordY);
	double insideLength = 0.0;
	if (!inLines.isEmpty()) {
		Polyline3d[] linesCopy = Polyline3dUtil.systemArraycopy(inLines);
		insideLength = Polyline3dUtil.getLength2D(linesCopy);
	}
	double onLength = 0.0;
	if (!onLines.isEmpty()) {
		Polyline3d[] linesCopy = Polyline3dUtil.systemArraycopy(onLines);
		onLength = Polyline3dUtil.getLength2D(linesCopy);
	}
	double outsideLength = 0;
	if (!outLines.isEmpty()) {
		Polyline3d[] linesCopy = Polyline3dUtil.systemArraycopy(outLines);
		outsideLength = Polyline3dUtil.getLength2D(linesCopy);
	}
	double differ = insideLength + onLength + outsideLength - totalLength;
	if (Math.abs(differ) >= 0.001) {
		Chk.wrt("PolylineClip::processConfirmLength2D NG diff = " + differ);
	}
}
}
