/*
 * Holds one edge of the route network between two RouteNode ends, with the TIN triangle and source
 * object it came from. RouteLinkTile creates these and attaches each to both end nodes. The
 * package-private traced flag and inside-side value are set by the tracing and inside-side marking
 * code in the same package.
 */
package ixdefen.route;

import ixdefen.tin.TriPoly;

/**
 * 路線のネットワークのリンク。元の三角形(TriPoly)と出典を持つ
 */
public class RouteLink
{
	private RouteNode initNode;
	private RouteNode termNode;
	private TriPoly triPoly;
	private Object source;
	/**
	 * Set once RouteNodeTile path tracing has walked this link; it must be cleared before tracing
	 * again, or later traces skip the link.
	 */
	private boolean showed = false;
	/** 路線の内側の向き 0:不明 1:始点から見て左 2:右 */
	private int insideSide = 0;

	RouteLink(RouteNode initNode, RouteNode termNode, TriPoly triPoly, Object source)
	{
		this.initNode = initNode;
		this.termNode = termNode;
		this.triPoly = triPoly;
		this.source = source;
	}

	public final RouteNode getInitNode()
	{
		return initNode;
	}

	public final RouteNode getTermNode()
	{
		return termNode;
	}

	/**
	 * Any node other than initNode yields initNode's partner termNode, even a node not on this
	 * link, so callers must pass one of the two ends.
	 */
	public final RouteNode getOppositeNode(RouteNode node)
	{
		return (node == initNode) ? termNode : initNode;
	}

	public final TriPoly getTriPoly()
	{
		return triPoly;
	}

	public final Object getSource()
	{
		return source;
	}

	final boolean isShowed()
	{
		return showed;
	}

	final void setShowed(boolean showed)
	{
		this.showed = showed;
	}

	final int getInsideSide()
	{
		return insideSide;
	}

	final void setInsideSide(int insideSide)
	{
		this.insideSide = insideSide;
	}

	/**
	 * Planar length only; z is ignored, so undefined -999 elevations have no effect on it.
	 */
	final double getLength2D()
	{
		return Math.hypot(termNode.x - initNode.x, termNode.y - initNode.y);
	}
}
