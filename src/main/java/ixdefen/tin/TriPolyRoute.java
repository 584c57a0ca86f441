/*
 * Collects triangles built from route edge lines. markSide floods an inside region outward from
 * seed-point triangles and edge-adjacent triangles without crossing edge lines, then marks
 * everything else outside. sendLinkToRouteCenterNet only handles triangles marked inside, so it
 * needs markSide to run first. It turns each inside triangle into centre-line links between side
 * midpoints.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteSideNet;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 路線(道路・河川)の縁線から作った三角形(TriPoly)を溜め、路線の内側の三角形に印を付ける。
 * 内側は、種点を含む三角形と縁線の内側に接する三角形から、縁線(出典のある辺)を越えずに
 * たどれる三角形とする。
 */
public class TriPolyRoute {

	private ArrayList<TriPoly> polyList;
	private int insideCount = 0;
	private int linkCount = 0;

	public TriPolyRoute(int capacity) {
		polyList = new ArrayList<TriPoly>(Math.max(16, capacity));
	}

	public final void addPolygon(TriPoly poly) {
		polyList.add(poly);
	}

	public final Object[] getTriPolyArray() {
		return polyList.toArray();
	}

	/**
	 * 内側の三角形に setRouteInside、それ以外に setRouteOutside の印を付ける
	 */
	public final void markSide(TINCreateInfo info) {
		ArrayList<TriPoly> queue = new ArrayList<TriPoly>();
		Point3d[] seed = info.getSeedPoint();
		if (seed != null) {
			for (TriPoly poly : polyList) {
				for (Point3d point : seed) {
					// Null seed entries are skipped, and only triangles not yet marked can be
					// taken as seeds.
					if (point != null && poly.isRouteYet() && poly.isInTriangle(point.x, point.y)) {
						poly.setRouteInside();
						queue.add(poly);
					}
				}
			}
		}
		RouteSideNet sideNet = info.getRouteSideNet();
		if (sideNet != null) {
			for (TriPoly poly : polyList) {
				if (!poly.isRouteYet()) continue;
				TriSide[] sides = {poly.getSide01(), poly.getSide12(), poly.getSide20()};
				for (TriSide side : sides) {
					if (side.getSource() == null) continue;
					TriApex a = side.getInitApex(), b = side.getTermApex();
					// When poly lies right of the side, the ends are swapped so that getInsideLeft
					// is asked about poly's own side.
					boolean left = side.getPolygonL() == poly;
					if ((left && sideNet.getInsideLeft(a.x, a.y, b.x, b.y))
						|| (!left && sideNet.getInsideLeft(b.x, b.y, a.x, a.y))) {
						poly.setRouteInside();
						queue.add(poly);
						// One inside edge line is enough to mark the triangle.
						break;
					}
				}
			}
		}
		// 縁線を越えずに広げる
		for (int i = 0; i < queue.size(); i++) {
			TriPoly poly = queue.get(i);
			TriSide[] sides = {poly.getSide01(), poly.getSide12(), poly.getSide20()};
			for (TriSide side : sides) {
				// Sides with a source are edge lines, and the flood never crosses them.
				if (side.getSource() != null) continue;
				TriPoly next = side.getPolygonL() == poly ? side.getPolygonR() : side.getPolygonL();
				if (next != null && next.isRouteYet()) {
					next.setRouteInside();
					queue.add(next);
				}
			}
		}
		// insideCount is the queue length after the flood.
		insideCount = queue.size();
		for (TriPoly poly : polyList) {
			// Triangles the flood never reached become outside.
			if (poly.isRouteYet()) poly.setRouteOutside();
		}
	}

	/**
	 * 内側の三角形の、縁線でない辺の中点を結んで中心線のリンクにする。
	 * 縁線でない辺が3本なら重心と、1本なら向かいの頂点と結ぶ
	 */
	public final void sendLinkToRouteCenterNet(RouteCenterNet net) {
		for (TriPoly poly : polyList) {
			if (!poly.isRouteInside()) continue;
			ArrayList<TriSide> open = new ArrayList<TriSide>(3);
			TriSide[] sides = {poly.getSide01(), poly.getSide12(), poly.getSide20()};
			for (TriSide side : sides) {
				if (side.getSource() == null) open.add(side);
			}
			if (open.size() == 2) {
				// Two open sides give one link between their midpoints, passing the second side as
				// side1.
				addLink(net, open.get(0), midX(open.get(1)), midY(open.get(1)), open.get(1), poly);
			} else if (open.size() == 3) {
				TriApex a0 = poly.getApex0(), a1 = poly.getApex1(), a2 = poly.getApex2();
				double cx = (a0.x + a1.x + a2.x) / 3.0;
				double cy = (a0.y + a1.y + a2.y) / 3.0;
				// Three open sides give a link from each midpoint to the centroid, with no second
				// side.
				for (TriSide side : open) addLink(net, side, cx, cy, null, poly);
			} else if (open.size() == 1) {
				TriSide side = open.get(0);
				// Each side is paired with the vertex not on it, such as side01 with apex 2.
				TriApex apex = side == poly.getSide01() ? poly.getApex2()
					: side == poly.getSide12() ? poly.getApex0() : poly.getApex1();
				addLink(net, side, apex.x, apex.y, null, poly);
			}
			// A triangle with no open side adds no link but is still marked as sent.
			poly.setRouteSend();
		}
	}

	private void addLink(RouteCenterNet net, TriSide side0, double x1, double y1, TriSide side1, TriPoly poly) {
		// Every link starts at the midpoint of side0.
		net.addLink(midX(side0), midY(side0), side0, x1, y1, side1, poly);
		linkCount++;
	}

	private static double midX(TriSide side) {
		return (side.getInitApex().x + side.getTermApex().x) * 0.5;
	}

	private static double midY(TriSide side) {
		return (side.getInitApex().y + side.getTermApex().y) * 0.5;
	}

	public final void dumpReport() {
		Chk.wrt("TriPolyRoute::dumpReport polyCount=" + polyList.size() + " insideCount=" + insideCount
			+ " linkCount=" + linkCount);
	}
}
