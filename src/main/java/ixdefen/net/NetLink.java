/*
 * Represents one edge of a network between two NetNode objects, with an opaque source object. It
 * stores the polygons on its left and right sides and one processed flag for each side. These let
 * a traversal mark which sides of the edge it has already handled. The 2D angle and length ignore
 * z.
 */
package ixdefen.net;

import ixdefen.util.ErrorLog;

/**
 * ネットワーク(NetWork)の2節点を結ぶリンク。左右のポリゴンと処理済みの印を持つ
 */
public class NetLink
{
    private NetNode initNode;
    private NetNode termNode;
    private Object source;
    private NetPolygon polygonL;
    private NetPolygon polygonR;
    /**
     * Both side flags start false. isDoneBoth is true only once both sides have been marked.
     */
    private boolean doneL = false;
    private boolean doneR = false;

    NetLink(NetNode initNode, NetNode termNode, Object source)
    {
        this.initNode = initNode;
        this.termNode = termNode;
        this.source = source;
    }

    public final NetNode getInitNode()
    {
        return initNode;
    }

    public final NetNode getTermNode()
    {
        return termNode;
    }

    /**
     *　node の反対側の節点。node がどちらの端でもなければ null
     */
    public final NetNode getOppositeNode(NetNode node)
    {
        // The ends are compared by object identity, not by position. A different node at the same
        // coordinates is logged and gives null.
        if (node == initNode)
        {
            return termNode;
        }
        else if (node == termNode)
        {
            return initNode;
        }
        ErrorLog.println("NetLink::getOppositeNode not match");
        return null;
    }

    public final Object getSource()
    {
        return source;
    }

    public final NetPolygon getPolygonL()
    {
        return polygonL;
    }

    public final NetPolygon getPolygonR()
    {
        return polygonR;
    }

    final void setPolygonL(NetPolygon polygon)
    {
        polygonL = polygon;
    }

    final void setPolygonR(NetPolygon polygon)
    {
        polygonR = polygon;
    }

    public final boolean isDoneL()
    {
        return doneL;
    }

    public final boolean isDoneR()
    {
        return doneR;
    }

    public final boolean isDoneBoth()
    {
        return doneL && doneR;
    }

    public final void setDoneL(boolean done)
    {
        doneL = done;
    }

    public final void setDoneR(boolean done)
    {
        doneR = done;
    }

    /**
     *　始点から終点への向きの角度(ラジアン、x軸から左回り)
     */
    public final double getAngle2D()
    {
        // atan2 returns a value in (-π, π]. Example: a link from (0,0) to (0,1) gives π/2.
        return Math.atan2(termNode.y - initNode.y, termNode.x - initNode.x);
    }

    public final double getLength2D()
    {
        return Math.hypot(termNode.x - initNode.x, termNode.y - initNode.y);
    }
}
