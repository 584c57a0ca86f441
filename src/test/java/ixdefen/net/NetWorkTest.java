/*
 * Tests NetWork on small line networks. A closed ring split by a middle line, plus a dangling
 * line, checks faces, point search, branch and terminal nodes, and paths. Two adjacent rectangles
 * check the merged outline and how each face's boundary is split into paths.
 */
package ixdefen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

import org.junit.Test;

/**
 * ネットワーク(NetWork)の面・パス・端点・外形線。
 */
public class NetWorkTest {

	/**
	 * Takes flattened x,y pairs, makes all z zero, and adds them as one link.
	 */
	private static void add(NetWork net, double... xy) {
		int n = xy.length / 2;
		double[] x = new double[n], y = new double[n], z = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xy[2 * i];
			y[i] = xy[2 * i + 1];
		}
		net.addLink(n, x, y, z, null);
	}

	@Test
	public void polygonsPathsAndTerminals() {
		NetWork net = new NetWork(new Rect2d(0, 0, 20, 10), 20);
		// 辺を共有する2つの正方形と、ぶら下がった線
		add(net, 0, 0, 10, 0, 20, 0, 20, 10, 10, 10, 0, 10, 0, 0);
		// The divider joins the ring at (10,0) and (10,10) and splits it into two squares.
		add(net, 10, 0, 10, 10);
		add(net, 20, 10, 25, 15);
		assertEquals(2, net.createPolygon(false, null, null));
		// The polygon TIN is built before searchMinPolygon is called.
		net.makePolygonTIN();
		NetPolygon polygon = net.searchMinPolygon(5, 5);
		assertNotNull(polygon);
		// The left square is 10 × 10 = 100.
		assertEquals(100.0, polygon.getArea2D(), 1e-9);
		// (30,5) lies outside both faces, so no polygon is found.
		assertNull(net.searchMinPolygon(30, 5));
		// 分岐は (10,0) (10,10) (20,10)、端点は (25,15)
		assertEquals(3, net.getBranchNode().length);
		assertEquals(1, net.getTerminalNode().length);
		assertTrue(net.isOnTerminalPoint(25, 15));
		// The five paths are the right side, the top right edge, the long left run, the divider
		// and the dangling line.
		assertEquals(5, net.getNetPath().length);
	}

	@Test
	public void outlineOfAdjacentRectangles() {
		NetWork net = new NetWork(new Rect2d(0, 0, 20, 10), 20);
		net.addRect2d(new Rect2d(0, 0, 10, 10), 0.0);
		net.addRect2d(new Rect2d(10, 0, 20, 10), 0.0);
		Polyline3d[] outline = net.createOutlinePolyline3d();
		// 共有する辺は消え、右回りの外周が1つ(始点に戻る7点)
		assertEquals(1, outline.length);
		// The shared edge's endpoints stay as vertices: (0,0) (10,0) (20,0) (20,10) (10,10) (0,10)
		// and back to (0,0).
		assertEquals(7, outline[0].size());
		// The negative sign shows the clockwise direction, and 20 × 10 gives the size 200.
		assertEquals(-200.0, outline[0].getArea2D(), 1e-9);
	}

	@Test
	public void polygonPathsSplitAtBranchesOnly() {
		NetWork net = new NetWork(new Rect2d(0, 0, 20, 10), 20);
		net.addRect2d(new Rect2d(0, 0, 10, 10), 0.0);
		net.addRect2d(new Rect2d(10, 0, 20, 10), 0.0);
		assertEquals(2, net.createPolygon(false, null, null));
		// どちらの面も、共有する辺と残りの外周の2本(分岐から始まる環でも同じ)
		for (NetPolygon polygon : net.getNetPolygon()) {
			// Each square's boundary breaks only at the two branch nodes (10,0) and (10,10),
			// giving two paths.
			assertEquals(2, polygon.createNetPath().length);
		}
	}
}
