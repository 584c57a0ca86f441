/*
 * Represents a route network vertex as a Point3d whose z of -999 or less means no elevation yet,
 * together with the links attached to it. Elevation filling is built on walk: starting down one
 * attached link, it passes through degree-2 nodes that have no elevation. It stops at a node with
 * elevation, at a branch or end, or on coming back to itself. The search and fill methods each run
 * walk and then read the resulting path using planar path lengths; the done lists let callers
 * share state across calls so that each node is set once. getThrough relies on straightMap, which
 * RouteNodeTile.straightBranch fills at branches.
 */
package ixdefen.route;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.tin.TriSide;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 路線のネットワークの節点。標高 -999 以下は未設定。
 * 分岐では、まっすぐ続くリンクの組(straightBranch で決める)を持つ
 */
public class RouteNode extends Point3d
{
	private static final double UNDEF = -999.0;

	/**
	 * Links in the order they were attached; the index arguments of the search and fill methods
	 * refer to this list, so removing a link shifts later indexes.
	 */
	private ArrayList<RouteLink> linkList = new ArrayList<RouteLink>(2);
	private Object source;
	private TriSide triSide;
	/**
	 * Created on first use; each straight pair is stored both ways, so the lookup works from
	 * either link.
	 */
	private IdentityHashMap<RouteLink, RouteLink> straightMap;

	RouteNode(double x, double y, double z, Object source, TriSide triSide)
	{
		super(x, y, z);
		this.source = source;
		this.triSide = triSide;
	}

	public final double getCoordX()
	{
		return x;
	}

	public final double getCoordY()
	{
		return y;
	}

	public final Object getSource()
	{
		return source;
	}

	public final TriSide getTriSide()
	{
		return triSide;
	}

	public final boolean isValidElevation()
	{
		return z > UNDEF;
	}

	public final void setCoordZ(double z)
	{
		this.z = z;
	}

	final void addLink(RouteLink link)
	{
		linkList.add(link);
	}

	public final void removeLink(RouteLink link)
	{
		linkList.remove(link);
		if (straightMap != null)
		{
			// Also drops the partner's entry, so a removed link leaves no half pair behind.
			RouteLink pair = straightMap.remove(link);
			if (pair != null)
			{
				straightMap.remove(pair);
			}
		}
	}

	public final int getLinkCount()
	{
		return linkList.size();
	}

	public final RouteLink getLink(int index)
	{
		return linkList.get(index);
	}

	/**
	 * node へのリンク。forward なら この節点→node、そうでなければ node→この節点 の向きのもの
	 */
	public final RouteLink getSide(RouteNode node, boolean forward)
	{
		for (RouteLink link : linkList)
		{
			if (forward ? (link.getInitNode() == this && link.getTermNode() == node)
				: (link.getInitNode() == node && link.getTermNode() == this))
			{
				return link;
			}
		}
		return null;
	}

	/**
	 * 分岐で link とまっすぐ続くリンクを記録する
	 */
	final void setStraight(RouteLink link0, RouteLink link1)
	{
		if (straightMap == null)
		{
			straightMap = new IdentityHashMap<RouteLink, RouteLink>();
		}
		straightMap.put(link0, link1);
		straightMap.put(link1, link0);
	}

	/**
	 * link で来てこの節点を通り抜けるときの次のリンク。結線数2なら他方、分岐ならまっすぐ続くもの。
	 * 無ければ null
	 */
	final RouteLink getThrough(RouteLink link)
	{
		if (linkList.size() == 2)
		{
			// At degree 2 the other link is returned even if the incoming link is not attached
			// here, so callers must pass one of this node's links.
			return (linkList.get(0) == link) ? linkList.get(1) : linkList.get(0);
		}
		return (straightMap == null) ? null : straightMap.get(link);
	}

	/**
	 * リンク index から結線数2の節点をたどり、標高のある節点か分岐・端点に着くまでの節点を path に入れる
	 * (この節点は含まない)
	 */
	private void walk(int index, ArrayList path)
	{
		path.clear();
		RouteLink link = linkList.get(index);
		RouteNode node = this;
		for (int loop = 0; loop < 1000000; loop++)
		{
			node = link.getOppositeNode(node);
			path.add(node);
			// Stops at a node with elevation, at a node whose degree is not 2, or back at the
			// start on a closed loop; the stopping node is always the last entry of path.
			if (node == this || node.isValidElevation() || node.getLinkCount() != 2)
			{
				return;
			}
			link = node.getThrough(link);
		}
	}

	private static double pathLength(RouteNode start, ArrayList path, int last)
	{
		double length = 0.0;
		Point3d prev = start;
		for (int i = 0; i <= last; i++)
		{
			Point3d node = (Point3d)path.get(i);
			length += Math.hypot(node.x - prev.x, node.y - prev.y);
			prev = node;
		}
		return length;
	}

	/**
	 * リンク index の先で最初に標高のある節点を result に入れる(w はそこまでの平面の道のり)
	 * @return 分岐・端点までに見つかれば true
	 */
	public final boolean searchValidNode(int index, Point4d result)
	{
		ArrayList path = new ArrayList();
		walk(index, path);
		RouteNode last = (RouteNode)path.get(path.size() - 1);
		// Fails when walk ended at a branch or end without elevation, or looped back to this node.
		if (!last.isValidElevation() || last == this)
		{
			return false;
		}
		// w carries the walked planar distance, so callers can compare or weight the results.
		result.set(last.x, last.y, last.z, pathLength(this, path, path.size() - 1));
		return true;
	}

	/**
	 * リンク index の先で標高のある節点を、分岐を nest 段まで越えて探し、道のりの最も短いもの。
	 * 無ければ null
	 */
	public final Point4d searchValidNode(int index, ArrayList visited, int nest)
	{
		// visited is shared across the recursion, so each branch node is expanded only once and
		// loops cannot recurse endlessly.
		if (!visited.contains(this))
		{
			visited.add(this);
		}
		ArrayList path = new ArrayList();
		walk(index, path);
		RouteNode last = (RouteNode)path.get(path.size() - 1);
		double length = pathLength(this, path, path.size() - 1);
		if (last.isValidElevation() && last != this)
		{
			return new Point4d(last.x, last.y, last.z, length);
		}
		if (nest <= 0 || visited.contains(last))
		{
			return null;
		}
		visited.add(last);
		Point4d best = null;
		for (int i = 0; i < last.getLinkCount(); i++)
		{
			Point4d found = last.searchValidNode(i, visited, nest - 1);
			// Keeps the shortest total, adding this leg's length to the distance found beyond
			// last; a leg of 5 with found.w 3 gives 8.
			if (found != null && (best == null || found.w + length < best.w))
			{
				best = new Point4d(found.x, found.y, found.z, found.w + length);
			}
		}
		return best;
	}

	/**
	 * リンク index の先の標高のある節点がこの節点と同じ標高なら、間の未設定の節点のうち
	 * 道のりの中央に最も近いもの。done にある節点は除き、返す節点を done に加える。無ければ null
	 */
	public final RouteNode searchLevelMid(int index, ArrayList path, ArrayList done)
	{
		walk(index, path);
		int n = path.size();
		RouteNode last = (RouteNode)path.get(n - 1);
		// Needs at least one node between here and the stopping node, and the two z values must be
		// exactly equal, with no tolerance.
		if (n < 2 || !last.isValidElevation() || last.z != z)
		{
			return null;
		}
		double half = pathLength(this, path, n - 1) / 2.0;
		RouteNode result = null;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n - 1; i++)
		{
			// Compares the distance walked to each intermediate node with half the total; lengths
			// 2 and 5 of a total 8 differ by 2 and 1, so the second node is picked.
			double d = Math.abs(pathLength(this, path, i) - half);
			if (d < min)
			{
				min = d;
				result = (RouteNode)path.get(i);
			}
		}
		// If the node nearest the middle was already returned, null comes back rather than the
		// next best node.
		if (result == null || done.contains(result))
		{
			return null;
		}
		done.add(result);
		return result;
	}

	/**
	 * リンク index の先の標高のある節点までの未設定の節点に、道のりで比例配分した標高を設定する。
	 * 設定した節点を done に加え、done にある節点は設定し直さない
	 */
	public final void interpolateBetween(int index, ArrayList path, ArrayList done)
	{
		walk(index, path);
		int n = path.size();
		RouteNode last = (RouteNode)path.get(n - 1);
		if (n < 2 || !last.isValidElevation() || last == this)
		{
			return;
		}
		double length = pathLength(this, path, n - 1);
		if (length == 0.0)
		{
			return;
		}
		// Only intermediate nodes get a value, never last; nodes already in done keep theirs.
		for (int i = 0; i < n - 1; i++)
		{
			RouteNode node = (RouteNode)path.get(i);
			if (done.contains(node))
			{
				continue;
			}
			// Linear in walked distance: this z 10, last z 20, total 8, and a node at distance 2
			// gets 12.5.
			node.setCoordZ(z + (last.z - z) * pathLength(this, path, i) / length);
			done.add(node);
		}
	}

	/**
	 * リンク index の先が標高の無い端点で終わるとき、その間の節点にこの節点の標高を設定する
	 */
	public final void outerpolateTerm(int index, ArrayList path, ArrayList done)
	{
		walk(index, path);
		int n = path.size();
		RouteNode last = (RouteNode)path.get(n - 1);
		// Acts only when walk stopped at a dead end without elevation; reaching an elevation or a
		// branch leaves the path unchanged.
		if (last.isValidElevation() || last.getLinkCount() != 1)
		{
			return;
		}
		// Unlike interpolateBetween, the end node is included, so the whole spur takes this node's
		// z.
		for (int i = 0; i < n; i++)
		{
			RouteNode node = (RouteNode)path.get(i);
			if (done.contains(node))
			{
				continue;
			}
			node.setCoordZ(z);
			done.add(node);
		}
	}
}
