/*
 * Builds a network of route nodes and links from polylines and single segments, keeping nodes in a
 * RouteNodeTile and links in a RouteLinkTile that both cover the same rectangle split into numberX
 * by numberY cells. Each added point is resolved to a node through the node tile, and each step
 * between two distinct nodes becomes a link in the link tile. The skip-opposite mode is read only
 * while polylines are added, so it must be switched on before any geometry goes in. Once the net
 * is built, the query, report and listing methods hand their work to the two tiles.
 */
package ixdefen.route;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

public class RouteSideNet implements PolylineProcessable
{
	/**
	 * Holds every node created from added points and answers node lookups such as the terminal
	 * test.
	 */
	private RouteNodeTile routeNodeTile;
	/**
	 * Holds every link between nodes, including the inside-left flags and the nearest-point and
	 * on-segment queries.
	 */
	private RouteLinkTile routeLinkTile;
	/**
	 * Stays false unless setSkipOpposite is called, and there is no way to turn it off again.
	 */
	private boolean skipOpposite = false;

	//======================================================================================

	public RouteSideNet(Rect2d rect2d, int numberX, int numberY)
	{
		// Both tiles are given the same rectangle and cell counts, so nodes and links share one
		// spatial grid.
		routeLinkTile = new RouteLinkTile(rect2d, numberX, numberY);
		routeNodeTile = new RouteNodeTile(rect2d, numberX, numberY);
	}
	
	/**
	 * Affects only polylines added after this call; links added earlier and links from addSegment
	 * are never cancelled.
	 */
	public void setSkipOpposite()
	{
		skipOpposite = true;
	}

	//======================================================================================

	public final void addPolyline(Polyline3d polyline3d, Object obj)
	{
		// The coordinate arrays are passed as they are, and the polyline size is used as the point
		// count.
		addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), obj);
	}
	
    /**
     * Each point i from 1 to numPoint-1 is linked to the node of point i-1, so the arrays must
     * hold at least numPoint entries.
     */
    public final void addPolyline(int numPoint, double xxx[], double yyy[], double zzz[], Object obj)
	{
		// An empty or one-point polyline has no edge and adds neither nodes nor links.
		if (numPoint  < 2)
			return;

		// The first node is added before the loop so that each later point has a predecessor to
		// link from.
		RouteNode nodeSide0 = routeNodeTile.addNode(xxx[0], yyy[0], zzz[0], obj);
		
		for(int ii = 1; ii < numPoint; ii++)
		{
			RouteNode nodeSide1 = routeNodeTile.addNode(xxx[ii], yyy[ii], zzz[ii], obj);
			// When two consecutive points resolve to the same node object, no zero-length link is
			// created, but the walk still moves on to that node.
			if (nodeSide0 == nodeSide1)
			{
				// 同じノードの場合は何もしない。
			}
			else
			{
				boolean isAddLink = true;
				if (skipOpposite)
				{
					// 逆向きの辺が既にあれば、その辺を削除して新しい辺は追加しない。
					RouteLink routeLink = nodeSide0.getSide(nodeSide1, false);
					if (routeLink != null)
					{
						// The link is detached from both end nodes and from the tile, so none of
						// the three still refers to it; an edge traced once in each direction
						// therefore leaves no link at all.
						nodeSide0.removeLink(routeLink);
						nodeSide1.removeLink(routeLink);
						routeLinkTile.removeLink(routeLink);
						isAddLink = false;
					}
				}
				// In the default mode this is always true, so every step between distinct nodes
				// adds a link, even if an opposite link already exists.
				if (isAddLink)
				{
					routeLinkTile.addLink(nodeSide0, nodeSide1, null, obj);
				}
			}
			// Moving the predecessor forward is what chains the points, so that, for example,
			// points A,B,C give links A-B and B-C.
			nodeSide0 = nodeSide1;
		}
	}

	/**
	 * Unlike addPolyline, this never checks for an opposite link, even in skip-opposite mode.
	 */
	public final void addSegment(double sX0, double sY0, double sZ0,
							 double sX1, double sY1, double sZ1,
							 Object obj)
	{
		RouteNode nodeSide0 = routeNodeTile.addNode(sX0, sY0, sZ0, obj);
		RouteNode nodeSide1 = routeNodeTile.addNode(sX1, sY1, sZ1, obj);
		if (nodeSide0 == nodeSide1)
			return;
		routeLinkTile.addLink(nodeSide0, nodeSide1, null, obj);
	}
	
	/**
	 * Only the link tile stores this flag; the nodes are left unchanged.
	 */
	public void setInsideLeft(double sX0, double sY0, double sX1, double sY1)
	{
		routeLinkTile.setInsideLeft(sX0, sY0, sX1, sY1);
	}

    //--------------------------------------------------------------------------------------

	public boolean getInsideLeft(double sX0, double sY0, double sX1, double sY1)
	{
		// Reads the flag stored by setInsideLeft for the same segment coordinates.
		return routeLinkTile.getInsideLeft(sX0, sY0, sX1, sY1);
	}

	/**
	 * Nodes are registered before links, both into the same DMData.
	 */
	public void setNetForShow(DMData dmData)
	{
		routeNodeTile.setNodeForShow(dmData);
		routeLinkTile.setLinkForShow(dmData);
	}

	//--------------------------------------------------------------------------------------
	
	public void dumpReport()
	{
		// Prints a header, then the node report, the link report and the inside-flag report, in
		// that order.
		Chk.wrt("RouteSideNet::dumpReport...");
		routeNodeTile.dumpReport();
		routeLinkTile.dumpReport();
		routeLinkTile.reportInside();
	}
	
	//--------------------------------------------------------------------------------------

	public int listupTerminal(CheckInfo checkInfo, Rect2d arrRect2d[], CheckSegmentTile checkSegmentTile)
	{
		// The node tile does the whole search and returns the count it finds.
		return routeNodeTile.listupTerminal(checkInfo, arrRect2d, checkSegmentTile);
	}

	//--------------------------------------------------------------------------------------

	public int listupBranch(String str0, int sId0, CheckInfo checkInfo, boolean isAllBranch)
	{
		// The arguments are passed through unchanged, and the count comes from the node tile.
		return routeNodeTile.listupBranch(str0, sId0, checkInfo, isAllBranch);
	}
	
	/**
	 * The angle tolerance is passed to the node tile as it is.
	 */
	public int listupVerticalAngle(double tolAngl, CheckInfo checkInfo)
	{
		return routeNodeTile.listupVerticalAngle(tolAngl, checkInfo);
	}
	
	//======================================================================================

	/** 点P(x0, y0)に対してルートの辺の中で最も近い点を求める。
	 * @param hitPoint3d - 最近点が代入される。
	 * @return 辺が返る。見つからなかったときはnullが返る
	 */
	public final Object getNearIntersection(double x0, double y0, double z0, double z1, Point3d hitPoint3d)
	{
		return routeLinkTile.getNearIntersection(x0, y0, z0, z1, hitPoint3d);
	}

	/**
	 * A point counts as a terminal only if it resolves to an existing node with exactly one link.
	 */
	public final boolean isOnTerminalPoint(double x0, double y0, double z0)
	{
		final RouteNode routeNode = routeNodeTile.searchNode(x0, y0, z0);
		if (routeNode == null)
			return false;
		// A node with no links, or with two or more, gives false.
		if (routeNode.getLinkCount() == 1)
			return true;
		return false;
	}
	
	/**
	 * Uses only x and y, so the height of the point plays no part in this test.
	 */
	public boolean isOnSegment(double x0, double y0)
	{
		return routeLinkTile.isOnSegment(x0, y0);
	}
}
