/*
 * Indexes route links both in a planar tile grid and in a flat list, so spatial queries (nearest
 * foot, segment crossings, on-link tests, end-point lookup) scan only candidates from the tiles
 * they touch. Every tile query goes through collect, which removes the duplicates produced when a
 * link spans several tiles. addLink is where links are made, and it also attaches each link to
 * both nodes; removeLink takes the link out of the list and tiles but leaves the nodes to the
 * caller. getNearIntersection and the show and report methods walk the whole list instead.
 */
package ixdefen.route;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPoly;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * 路線のリンク(RouteLink)をタイルに登録し、交点・垂線の足などを求める
 */
public class RouteLinkTile
{
	/** 表示用の要素の分類コード */
	private static final int CODE_SHOW = 9999;

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter()
	{
		public int acceptObject(Object object)
		{
			return 1;
		}
	};

	private Tiles2d linkTile;
	private ArrayList<RouteLink> linkList;

	public RouteLinkTile(Rect2d rect2d, int capacity, int linkPerTile)
	{
		// Capacity is floored at 1, so a zero or negative estimate still builds a usable grid and
		// list.
		linkTile = new Tiles2d(rect2d, Math.max(1, capacity), linkPerTile);
		linkList = new ArrayList<RouteLink>(Math.max(1, capacity));
	}

	public final RouteLink addLink(RouteNode node0, RouteNode node1, TriPoly triPoly, Object source)
	{
		// Direction follows argument order: node0 becomes the init node, which setInsideLeft later
		// uses to choose side 1 or 2.
		RouteLink link = new RouteLink(node0, node1, triPoly, source);
		node0.addLink(link);
		node1.addLink(link);
		linkList.add(link);
		linkTile.addSegment(node0.x, node0.y, node1.x, node1.y, link);
		return link;
	}

	/**
	 * リンクをタイルと一覧から外す(節点からは呼ぶ側で外す)
	 */
	public final void removeLink(final RouteLink link)
	{
		// Checking the list first means an unknown or already removed link returns at once and no
		// tile traversal happens.
		if (!linkList.remove(link))
		{
			return;
		}
		RouteNode a = link.getInitNode();
		RouteNode b = link.getTermNode();
		// Traverses the tiles along the link's own segment, the same path it was added on, with a
		// filter that answers 4 only for this exact instance.
		linkTile.traverse(a.x, a.y, b.x, b.y, new TraverseFilter()
		{
			public int acceptObject(Object object)
			{
				return (object == link) ? 4 : 0;
			}
		}, false, null);
	}

	/**
	 * 矩形にかかるリンクを重複なく集める
	 */
	private ArrayList<RouteLink> collect(double minX, double minY, double maxX, double maxY)
	{
		ArrayList<RouteLink> list = new ArrayList<RouteLink>();
		// A link is listed once for each tile it touches, so the identity map below keeps only its
		// first occurrence; identity is used because RouteLink does not override equals.
		linkTile.traverse(new Rect2d(minX, minY, maxX, maxY), FILTER_ALL, false, list);
		IdentityHashMap<RouteLink, RouteLink> done = new IdentityHashMap<RouteLink, RouteLink>();
		ArrayList<RouteLink> result = new ArrayList<RouteLink>(list.size());
		for (RouteLink link : list)
		{
			if (done.put(link, link) == null)
			{
				result.add(link);
			}
		}
		return result;
	}

	/**
	 * 点からリンクへの垂線の足(線分の範囲に限る)の位置のパラメータ。範囲外なら -1
	 */
	private static double footParameter(double x, double y, RouteLink link)
	{
		RouteNode a = link.getInitNode();
		RouteNode b = link.getTermNode();
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		// A zero-length link gives -1 instead of dividing by zero, so such links never yield a
		// foot.
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0)
		{
			return -1.0;
		}
		// Projection measured from the init node: link (0,0)-(10,0) and point (3,4) give t =
		// 30/100 = 0.3, foot (3,0).
		double t = ((x - a.x) * dx + (y - a.y) * dy) / len2;
		return (t < 0.0 || t > 1.0) ? -1.0 : t;
	}

	private static void setPoint(RouteLink link, double t, Point3d result)
	{
		RouteNode a = link.getInitNode();
		RouteNode b = link.getTermNode();
		result.x = a.x + (b.x - a.x) * t;
		result.y = a.y + (b.y - a.y) * t;
		// Elevation is interpolated only when both ends have one; otherwise -999 marks it
		// undefined, the same sentinel RouteNode uses.
		result.z = (a.isValidElevation() && b.isValidElevation()) ? a.z + (b.z - a.z) * t : -999.0;
	}

	/**
	 * 点 (x,y) から最も近いリンクへの垂線の足を result に入れる。
	 * clip があれば、点と足を結ぶ線分の中点が clip の TIN の中にあるものに限る。無ければ null
	 */
	public final RouteLink getFoot(double x, double y, TriPointTile clip, Point3d result)
	{
		// The search square starts at 1 map unit and doubles up to 40 times, so near links are
		// found with small tile scans; an empty list skips the loop.
		double range = 1.0;
		for (int loop = 0; loop < 40 && !linkList.isEmpty(); loop++, range *= 2.0)
		{
			RouteLink best = null;
			double bestT = 0.0;
			double min = Double.POSITIVE_INFINITY;
			for (RouteLink link : collect(x - range, y - range, x + range, y + range))
			{
				double t = footParameter(x, y, link);
				if (t < 0.0)
				{
					continue;
				}
				RouteNode a = link.getInitNode();
				RouteNode b = link.getTermNode();
				double fx = a.x + (b.x - a.x) * t;
				double fy = a.y + (b.y - a.y) * t;
				double d = Math.hypot(fx - x, fy - y);
				// Feet farther than the half-width are set aside because a nearer link could lie
				// just outside the square; a foot at distance 1.3 is ignored at range 1 and taken
				// at range 2.
				if (d >= min || d > range)
				{
					continue;
				}
				// The midpoint of point and foot must lie in one of clip's triangles.
				if (clip != null && !clip.isInTriangle((fx + x) / 2.0, (fy + y) / 2.0))
				{
					continue;
				}
				min = d;
				best = link;
				bestT = t;
			}
			// The first square with any candidate decides; a link that has no perpendicular foot
			// is never returned, even if its end point is closer.
			if (best != null)
			{
				setPoint(best, bestT, result);
				return best;
			}
		}
		return null;
	}

	/**
	 * 線分と交わるリンクとその交点(標高は線分上で補間)を両リストに入れる
	 * @return 交わるリンクの数
	 */
	public final int getIntersectedLink(double x0, double y0, double z0, double x1, double y1, double z1,
		ArrayList links, ArrayList points)
	{
		links.clear();
		points.clear();
		for (RouteLink link : collect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)))
		{
			RouteNode a = link.getInitNode();
			RouteNode b = link.getTermNode();
			double ex = x1 - x0, ey = y1 - y0, fx = b.x - a.x, fy = b.y - a.y;
			// Cross product of the two directions; zero means parallel or collinear, and such
			// links are skipped even where they overlap the segment.
			double den = ex * fy - ey * fx;
			if (den == 0.0)
			{
				continue;
			}
			// s is the position along the query segment and t along the link, both within 0..1
			// when they cross; segment (0,0)-(2,0) and link (1,-1)-(1,1) give s = 0.5, t = 0.5.
			double s = ((a.x - x0) * fy - (a.y - y0) * fx) / den;
			double t = ((a.x - x0) * ey - (a.y - y0) * ex) / den;
			if (s < 0.0 || s > 1.0 || t < 0.0 || t > 1.0)
			{
				continue;
			}
			links.add(link);
			// Elevation is taken from the query segment's z0..z1, not from the link's nodes.
			points.add(new Point3d(x0 + ex * s, y0 + ey * s, z0 + (z1 - z0) * s));
		}
		return links.size();
	}

	/**
	 * 平面位置が (x0,y0)-(x1,y1) のリンク。無ければ null
	 */
	private RouteLink searchLink(double x0, double y0, double x1, double y1)
	{
		for (RouteLink link : collect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)))
		{
			RouteNode a = link.getInitNode();
			RouteNode b = link.getTermNode();
			// Matches either direction within map tolerance; if several links share those ends,
			// the first one collected is returned.
			if ((Geom2d.isSame(a.x, a.y, x0, y0) && Geom2d.isSame(b.x, b.y, x1, y1))
				|| (Geom2d.isSame(a.x, a.y, x1, y1) && Geom2d.isSame(b.x, b.y, x0, y0)))
			{
				return link;
			}
		}
		return null;
	}

	/**
	 * (x0,y0)→(x1,y1) の向きで見て左側を路線の内側とする
	 */
	public final void setInsideLeft(double x0, double y0, double x1, double y1)
	{
		RouteLink link = searchLink(x0, y0, x1, y1);
		if (link != null)
		{
			// 1 when the query runs from init to term (left of that direction); otherwise 2, since
			// left of the reversed direction is right of the link.
			link.setInsideSide(Geom2d.isSame(link.getInitNode().x, link.getInitNode().y, x0, y0) ? 1 : 2);
		}
	}

	/**
	 * (x0,y0)→(x1,y1) の向きで見て左側が路線の内側と決まっているか
	 */
	public final boolean getInsideLeft(double x0, double y0, double x1, double y1)
	{
		RouteLink link = searchLink(x0, y0, x1, y1);
		if (link == null || link.getInsideSide() == 0)
		{
			return false;
		}
		boolean forward = Geom2d.isSame(link.getInitNode().x, link.getInitNode().y, x0, y0);
		// True when the stored side agrees with the query direction: side 1 going forward, or side
		// 2 going backward.
		return (link.getInsideSide() == 1) == forward;
	}

	/**
	 * 点 (x0,y0) に最も近いリンク上の点のうち、標高が z0 と z1 の間のものを hit に入れる。
	 * その点のリンクを返す。無ければ null
	 */
	public final Object getNearIntersection(double x0, double y0, double z0, double z1, Point3d hit)
	{
		double zMin = Math.min(z0, z1);
		double zMax = Math.max(z0, z1);
		RouteLink best = null;
		double min = Double.POSITIVE_INFINITY;
		Point3d point = new Point3d();
		// Scans every link instead of the tiles, because there is no distance bound to limit the
		// search.
		for (RouteLink link : linkList)
		{
			double t = footParameter(x0, y0, link);
			if (t < 0.0)
			{
				RouteNode a = link.getInitNode();
				RouteNode b = link.getTermNode();
				// Without a perpendicular foot the nearer end is used, so every link offers a
				// candidate point.
				t = (Math.hypot(a.x - x0, a.y - y0) <= Math.hypot(b.x - x0, b.y - y0)) ? 0.0 : 1.0;
			}
			setPoint(link, t, point);
			// Points with undefined elevation (-999) drop out unless the z range reaches that low.
			if (point.z < zMin || point.z > zMax)
			{
				continue;
			}
			double d = Math.hypot(point.x - x0, point.y - y0);
			if (d < min)
			{
				min = d;
				best = link;
				hit.set(point);
			}
		}
		return best;
	}

	/**
	 * (x,y) がいずれかのリンクの上にあるか
	 */
	public final boolean isOnSegment(double x, double y)
	{
		// Only perpendicular feet are tested, so a point just beyond a link's end counts only if
		// some other link's foot lies within tolerance.
		double tol = Geom2d.getMapTolerance099();
		for (RouteLink link : collect(x - tol, y - tol, x + tol, y + tol))
		{
			double t = footParameter(x, y, link);
			if (t < 0.0)
			{
				continue;
			}
			Point3d point = new Point3d();
			setPoint(link, t, point);
			if (Math.hypot(point.x - x, point.y - y) <= tol)
			{
				return true;
			}
		}
		return false;
	}

	public final void resetShowed()
	{
		// Clears the traced flags that RouteNodeTile.tracePath sets and checks; call this before
		// each new trace.
		for (RouteLink link : linkList)
		{
			link.setShowed(false);
		}
	}

	/**
	 * リンクを表示用の線として dmData に加える
	 */
	public final void setLinkForShow(DMData dmData)
	{
		for (RouteLink link : linkList)
		{
			// Each link becomes its own two-point line, with z passed through as stored, -999
			// included.
			Polyline3d polyline = new Polyline3d(2);
			polyline.add(link.getInitNode().x, link.getInitNode().y, link.getInitNode().z);
			polyline.add(link.getTermNode().x, link.getTermNode().y, link.getTermNode().z);
			dmData.addPolylineOnTin(new DMPolyline(null, CODE_SHOW, polyline, true, null));
		}
	}

	public final void reportInside()
	{
		int count = 0;
		for (RouteLink link : linkList)
		{
			if (link.getInsideSide() != 0)
			{
				count++;
			}
		}
		// Counts links whose inside side has been set through setInsideLeft.
		Chk.wrt("RouteLinkTile::reportInside count=" + count + " / " + linkList.size());
	}

	public final void dumpReport()
	{
		Chk.wrt("RouteLinkTile::dumpReport linkCount=" + linkList.size());
	}
}
