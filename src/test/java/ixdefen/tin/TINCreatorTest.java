/*
 * Builds TINs with TINCreator from points and an optional polyline, using the same steps as a
 * shared helper. It then checks the triangles against known geometry: a square with an inner
 * point, the Delaunay property for random points, and a polyline that must become triangle edges.
 * It also checks elevation interpolation, outlines and duplicate-triangle detection.
 */
package ixdefen.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.AppOpt;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 点と線から TINCreator で作った TIN(TriPointTile)の三角形と検索。
 */
public class TINCreatorTest {

	/** TINUtil.createPointTIN と同じ手順で TIN を作る。polyline があれば線分を辺にする */
	private static TriPointTile create(Point3d[] points, Polyline3d polyline) {
		AppOpt.setOptKeyType(3);	// Point3d を元の点とするキー種別
		TINCreateInfo info = new TINCreateInfo(16);
		info.setOption(1, true);
		Rect2d rect = new Rect2d();
		// The bounds cover every point and the polyline, so nothing added lies outside the
		// creator's area.
		for (Point3d p : points) rect.expand(p.x, p.y);
		if (polyline != null) rect.expand(polyline);
		// The capacity is the number of points plus the polyline's vertices.
		TINCreator creator = new TINCreator(rect, points.length + ((polyline == null) ? 0 : polyline.size()), info);
		for (Point3d p : points) creator.addPoint(p.x, p.y, p.z, p);
		if (polyline != null) creator.addPolyline(polyline, new Point3d());
		// setUp runs after every point and line is added and before createTIN.
		creator.setUp();
		TriPointTile tile = new TriPointTile(rect, points.length * 2, 10);
		assertTrue(creator.createTIN(tile));
		// endAdd closes the tile before it is searched.
		tile.endAdd();
		return tile;
	}

	@Test
	public void squareWithInnerPoint() {
		Point3d[] p = {new Point3d(0, 0, 1), new Point3d(10, 0, 2), new Point3d(10, 10, 3),
			new Point3d(0, 10, 4), new Point3d(4, 6, 5)};
		TriPointTile tile = create(p, null);
		// 凸な四角形の内部の点は4隅全てと結ばれる
		assertEquals(4, tile.size());
		for (TriPoint t : tile.getTriPointArray()) {
			assertTrue(t.apex0.equals(p[4]) || t.apex1.equals(p[4]) || t.apex2.equals(p[4]));
		}
		// The triangles exactly cover the 10 × 10 square.
		assertEquals(100.0, tile.getArea2D(), 1e-9);
		// 標高の補間と範囲の外
		Point3d q = new Point3d(4, 6, 0);
		assertTrue(tile.getElevationOnTin(q));
		// At a vertex, the interpolated z is that vertex's own value.
		assertEquals(5.0, q.z, 1e-9);
		q.set(5, 0, 0);
		assertTrue(tile.getElevationOnTin(q));
		// (5,0) is halfway along the edge from z 1 to z 2, so z = 1.5.
		assertEquals(1.5, q.z, 1e-9);
		assertTrue(!tile.isInTriangle(11, 5));
		assertEquals(1, tile.createOutline().length);
		// TINチェックの「3点が同じ座標の三角ポリゴン」：三角形自身は数えない
		for (TriPoint t : tile.getTriPointArray()) {
			// A triangle is never matched with itself.
			assertFalse(tile.hasSameTriangle(t));
		}
		TriPoint t0 = tile.getTriPointArray()[0];
		TriPointTile twice = new TriPointTile(new Rect2d(0, 0, 10, 10), 2, 10);
		twice.addTriPoint(t0);
		// Copies of the same vertices in rotated order still count as the same triangle.
		twice.addTriPoint(new TriPoint(new Point3d(t0.apex1), new Point3d(t0.apex2), new Point3d(t0.apex0)));
		twice.endAdd();
		assertTrue(twice.hasSameTriangle(t0));
	}

	@Test
	public void delaunayOfScatteredPoints() {
		// A fixed seed keeps the point set and the result the same on every run.
		Random random = new Random(7);
		int n = 60;
		Point3d[] p = new Point3d[n];
		for (int i = 0; i < n; i++) p[i] = new Point3d(random.nextDouble() * 100, random.nextDouble() * 50, random.nextDouble() * 10);
		TriPointTile tile = create(p, null);
		// 三角形の数 = 2n - 2 - 凸包の頂点数
		int hull = tile.createOutline()[0].size() - 1;
		// For example, 60 points with 8 on the hull would give 120 − 2 − 8 = 110 triangles.
		assertEquals(2 * n - 2 - hull, tile.size());
		// どの三角形の外接円にも他の点が入らない
		for (TriPoint t : tile.getTriPointArray()) {
			for (Point3d q : p) {
				// The small tolerance lets a triangle's own vertices, which lie on its circle, and
				// rounding near the circle pass.
				assertTrue(inCircle(t.apex0, t.apex1, t.apex2, q) < 1e-6);
			}
		}
	}

	/** 外接円の内側なら正(三角形の向きによらない) */
	private static double inCircle(Point3d a, Point3d b, Point3d c, Point3d d) {
		// Moving everything so that d is the origin turns the in-circle test into a 3 × 3
		// determinant.
		double ax = a.x - d.x, ay = a.y - d.y, bx = b.x - d.x, by = b.y - d.y, cx = c.x - d.x, cy = c.y - d.y;
		double det = (ax * ax + ay * ay) * (bx * cy - cx * by) - (bx * bx + by * by) * (ax * cy - cx * ay)
			+ (cx * cx + cy * cy) * (ax * by - bx * ay);
		// Twice the signed area of abc; it is positive when a, b, c run counter-clockwise.
		double orient = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
		// Flipping the sign for clockwise triangles makes a positive result mean inside for either
		// orientation.
		return orient > 0 ? det : -det;
	}

	@Test
	public void segmentBecomesSide() {
		// 線 (0,0)-(20,0) の両側に近い点。Delaunay なら線をまたぐ辺ができる所を線で分ける
		Point3d[] p = {new Point3d(10, 1, 5), new Point3d(10, -1, 5), new Point3d(5, 0.5, 4),
			new Point3d(5, -0.5, 4), new Point3d(15, 0.5, 6), new Point3d(15, -0.5, 6)};
		Polyline3d line = new Polyline3d(2);
		line.add(0, 0, 1);
		line.add(20, 0, 3);
		TriPointTile tile = create(p, line);
		// An edge from (0,0,1) to (20,0,3) must exist, so the line became one side of a triangle.
		assertNotNull(tile.searchSameEdge(0, 0, 1, 20, 0, 3));
		for (TriPoint t : tile.getTriPointArray()) {
			Point3d[] a = {t.apex0, t.apex1, t.apex2};
			for (int k = 0; k < 3; k++) {
				// 辺が線をまたがない(y=0 と交わる X が 0..20 の外)
				Point3d b = a[k], c = a[(k + 1) % 3];
				// The X where the edge meets y = 0. It is only used when the endpoints lie on
				// opposite sides, so the division is never by zero when it matters.
				double cross = (b.y * c.x - c.y * b.x) / (b.y - c.y);
				assertFalse(b.y * c.y < 0 && cross > 0 && cross < 20);
			}
		}
		Point3d q = new Point3d(10, 0, 0);
		assertTrue(tile.getElevationOnTin(q));
		// (10,0) is halfway along the line from z 1 to z 3, so z = 2.
		assertEquals(2.0, q.z, 1e-9);
	}
}
