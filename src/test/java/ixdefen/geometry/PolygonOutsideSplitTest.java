/*
 * Builds squares as closed PolygonOutside rings with zero heights and passes them to
 * PolygonOutsideUtil. The tests split a line into inside, boundary and outside parts, pair a
 * contained square as a hole, clip a line to the ring with its hole, and overlap two squares.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

/**
 * PolygonOutsideUtil：複数の多角形による点列の分割、内周の組み立て、重なり。
 */
public class PolygonOutsideSplitTest {

	private static PolygonOutside square(double x0, double y0, double size) {
		// Corners run counterclockwise, and the first is repeated so the ring is closed.
		double[] x = { x0, x0 + size, x0 + size, x0, x0 };
		double[] y = { y0, y0, y0 + size, y0 + size, y0 };
		return new PolygonOutside(5, x, y, new double[5]);
	}

	@Test
	public void insideOnOutside() {
		// x=0 の縦線は2つの正方形の左辺に載り、間と上下は外
		PolygonOutside[] polygon = { square(0, 1, 1), square(0, 3, 1) };
		Polyline3d line = new Polyline3d(2);
		line.add(0, 0, 0);
		line.add(0, 5, 0);
		ArrayList in = new ArrayList();
		ArrayList on = new ArrayList();
		ArrayList out = new ArrayList();
		// The line x=0 runs along the left sides for y 1..2 and 3..4; the gaps at y 0..1, 2..3 and
		// 4..5 are outside.
		PolygonOutsideUtil.getInsideOnOutside0(polygon, line, in, on, out, null);
		assertEquals(0, in.size());
		assertEquals(2, on.size());
		assertEquals(3, out.size());
	}

	@Test
	public void pairAndClip() {
		// 内側の正方形は外側の内周になる
		PolygonOutside[] pair = PolygonOutsideUtil.getOutsideInsidePair(new PolygonOutside[] { square(1, 1, 1), square(0, 0, 3) });
		assertEquals(1, pair.length);
		assertEquals(1, pair[0].getInsideSize());
		// The 3 by 3 square minus the 1 by 1 hole leaves area 8.
		assertEquals(8.0, Math.abs(pair[0].getArea2D()), 1e-9);
		// 内周を横切る線の内側の部分は2つ
		double[] x = { -1, 4 };
		double[] y = { 1.5, 1.5 };
		Polyline3d[] inside = PolygonOutsideUtil.getInsidePolyline(pair, 2, x, y, new double[2]);
		assertEquals(2, inside.length);
		// y=1.5 lies inside the outer ring for x 0..3, but the hole covers 1..2, leaving two
		// pieces of length 1.
		assertEquals(2.0, inside[0].getLength2D() + inside[1].getLength2D(), 1e-9);
		// 重なり
		Polyline3d[] overlap = PolygonOutsideUtil.getIntersectionSingle0(square(0, 0, 2), square(1, 1, 2), false);
		// Squares 0..2 and 1..3 overlap in a unit square; squares far apart give null.
		assertEquals(1.0, Math.abs(Polyline3dUtil.getArea2D(overlap)), 1e-9);
		assertNull(PolygonOutsideUtil.getIntersectionRect(new PolygonOutside[] { square(0, 0, 1) },
				new PolygonOutside[] { square(5, 5, 1) }));
	}
}
