/*
 * Collects triangles passed in through addTriangle and answers questions about them: the elevation
 * at a plan point, the extent and centre, and whether triangles repeat or overlap in plan. It also
 * writes them as a Wavefront mesh. A TriPointTile index is built lazily from the list on first
 * need and discarded on every addition, so adds and queries may be interleaved at the cost of a
 * rebuild. The two checks use the tile to find nearby candidates by bounding rectangle and then
 * compare each pair.
 */
package ixdefen.tin;

import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;

import org.jogamp.vecmath.Point3d;

/**
 * TINCreator から三角形を受け取る TIN。重なりの検査、標高の補間、Wavefront(.obj)への保存を行う
 */
public class TINData implements TINContainer {

	private ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>();
	/** 検索用(三角形を加えると作り直す) */
	private TriPointTile tile;

	public TINData() {
	}

	@Override
	public void addTriangle(Point3d p0, Point3d p1, Point3d p2) {
		// The points are copied, so later changes to the caller's objects do not alter the stored
		// triangle.
		triPointList.add(new TriPoint(new Point3d(p0), new Point3d(p1), new Point3d(p2)));
		tile = null;
	}

	private TriPointTile getTile() {
		if (tile == null && !triPointList.isEmpty()) {
			// The tile stays null while no triangle exists, and the query methods treat that as no
			// result.
			tile = TriPointTile.createTriPointTile(triPointList.toArray(new TriPoint[triPointList.size()]));
		}
		return tile;
	}

	/**
	 * point の (x,y) の標高を point.z に設定する
	 */
	public boolean getElevation(Point3d point) {
		TriPointTile t = getTile();
		// With no triangles the result is false and point is left unchanged.
		return t != null && t.getElevationOnTin(point);
	}

	private Rect3d getRect3d() {
		Rect3d rect = new Rect3d();
		for (TriPoint triPoint : triPointList) rect.expand(triPoint);
		return rect;
	}

	/**
	 * 平面の範囲。三角形が無ければ null
	 */
	public Rectangle2D.Double getArea() {
		if (triPointList.isEmpty()) return null;
		Rect3d rect = getRect3d();
		// Only x and y of the 3D box are used. A single triangle gives a non-null rectangle,
		// possibly with zero width or height.
		return new Rectangle2D.Double(rect.minX, rect.minY, rect.maxX - rect.minX, rect.maxY - rect.minY);
	}

	/**
	 * 範囲の中心。三角形が無ければ null
	 */
	public Point3d getCentralPoint() {
		if (triPointList.isEmpty()) return null;
		Rect3d rect = getRect3d();
		return new Point3d((rect.minX + rect.maxX) / 2.0, (rect.minY + rect.maxY) / 2.0, (rect.minZ + rect.maxZ) / 2.0);
	}

	/**
	 * 同じ3頂点の三角形が2つ以上あるか
	 */
	public boolean checkSamePolygon() {
		TriPointTile t = getTile();
		if (t == null) return false;
		// Each triangle looks up candidates near its own bounding rectangle, so a matching pair is
		// met from both sides, and the first hit returns.
		for (TriPoint triPoint : triPointList) {
			Rect3d rect = new Rect3d();
			rect.expand(triPoint);
			ArrayList list = new ArrayList();
			t.getInRectangle(rect.minX, rect.minY, rect.maxX, rect.maxY, list);
			for (Object obj : list) {
				// The identity comparison skips the triangle itself.
				if (obj != triPoint && ((TriPoint) obj).isSameCoord(triPoint)) return true;
			}
		}
		return false;
	}

	/**
	 * 平面で内部が重なる三角形の組があるか(辺や頂点を共有するだけのものは除く)
	 */
	public boolean checkSelfIntersection() {
		TriPointTile t = getTile();
		if (t == null) return false;
		for (TriPoint t0 : triPointList) {
			Rect3d rect = new Rect3d();
			rect.expand(t0);
			ArrayList list = new ArrayList();
			t.getInRectangle(rect.minX, rect.minY, rect.maxX, rect.maxY, list);
			for (Object obj : list) {
				TriPoint t1 = (TriPoint) obj;
				if (t1 != t0 && isOverlap(t0, t1)) return true;
			}
		}
		return false;
	}

	/**
	 * 辺が真に交わるか、一方の重心が他方の内部にあれば重なりとする
	 */
	private static boolean isOverlap(TriPoint t0, TriPoint t1) {
		Point3d[] a = {t0.apex0, t0.apex1, t0.apex2};
		Point3d[] b = {t1.apex0, t1.apex1, t1.apex2};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// All nine edge pairs get a strict crossing test, where touching or collinear
				// edges give a zero product and do not count.
				if (isCross(a[i], a[(i + 1) % 3], b[j], b[(j + 1) % 3])) return true;
			}
		}
		// The centroid test catches containment without any proper edge crossing, such as one
		// triangle lying inside the other.
		return t1.isInTriangle((a[0].x + a[1].x + a[2].x) / 3.0, (a[0].y + a[1].y + a[2].y) / 3.0, false)
			|| t0.isInTriangle((b[0].x + b[1].x + b[2].x) / 3.0, (b[0].y + b[1].y + b[2].y) / 3.0, false);
	}

	private static boolean isCross(Point3d p0, Point3d p1, Point3d q0, Point3d q1) {
		double d0 = side(p0, p1, q0), d1 = side(p0, p1, q1);
		double d2 = side(q0, q1, p0), d3 = side(q0, q1, p1);
		// Both products are negative only when each segment's ends lie strictly on opposite sides
		// of the other's line. For example, (0,0)-(2,2) and (0,2)-(2,0) give side values 4 and -4
		// in both directions.
		return d0 * d1 < 0.0 && d2 * d3 < 0.0;
	}

	private static double side(Point3d a, Point3d b, Point3d p) {
		// Twice the signed area of a, b, p: positive when p is left of a→b, negative when right,
		// and zero on the line.
		return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
	}

	/**
	 * Wavefront(.obj)ファイルに保存する。頂点は (xSlide,ySlide,zSlide) だけずらす
	 */
	public void saveObj(String path, double xSlide, double ySlide, double zSlide) throws FileNotFoundException {
		PrintStream out = new PrintStream(new FileOutputStream(path));
		try {
			// Vertices are keyed by coordinate equality, so a corner shared by neighbouring
			// triangles is written once.
			HashMap<Point3d, Integer> index = new HashMap<Point3d, Integer>();
			StringBuilder faces = new StringBuilder();
			for (TriPoint triPoint : triPointList) {
				faces.append('f');
				for (Point3d p : new Point3d[]{triPoint.apex0, triPoint.apex1, triPoint.apex2}) {
					Integer i = index.get(p);
					if (i == null) {
						// OBJ indices start at 1, so the n-th distinct vertex gets n. Two
						// triangles sharing an edge produce only four v lines.
						i = index.size() + 1;
						// A copy is stored as the key, so a later change to the triangle's point
						// cannot change the map.
						index.put(new Point3d(p), i);
						out.println("v " + (p.x + xSlide) + " " + (p.y + ySlide) + " " + (p.z + zSlide));
					}
					faces.append(' ').append(i);
				}
				faces.append('\n');
			}
			// Faces are buffered and printed last, so the file holds all vertex lines first and
			// then all face lines.
			out.print(faces);
		} finally {
			out.close();
		}
	}
}
