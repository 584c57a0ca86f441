/*
 * Represents a network node: a 3D point that also holds the links meeting at it, in a growable
 * array. Each node carries a source object, a general result slot and two flags for processing and
 * TIN membership. Neighbor and path queries go through the links: getOppositeNode asks each link
 * for its other end, and getPolyline3d asks NetWork.tracePath to follow each link.
 */
package ixdefen.net;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;

/**
 * ネットワーク(NetWork)の節点。接続するリンク(NetLink)と出典(source)を持つ
 */
public class NetNode extends Point3d
{
    private static final int LINK_COUNT = 4;

    /**
     * The array starts with room for 4 links and grows by 4. Slots from linkCount onward are null.
     */
    private NetLink[] linkArray = new NetLink[LINK_COUNT];
    private int linkCount = 0;
    private Object source;
    private Object general;        // 処理結果などの汎用の値
    private boolean doneProcess = false;
    private boolean inTin = false;

    NetNode(double x, double y, double z, Object source)
    {
        super(x, y, z);
        this.source = source;
    }

    public final double getCoordX()
    {
        return x;
    }

    public final double getCoordY()
    {
        return y;
    }

    public final double getCoordZ()
    {
        return z;
    }

    public final Object getSource()
    {
        return source;
    }

    final void setSource(Object source)
    {
        this.source = source;
    }

    public final Object getGeneral()
    {
        return general;
    }

    final void setGeneral(Object general)
    {
        this.general = general;
    }

    public final boolean isDoneProcess()
    {
        return doneProcess;
    }

    public final void setDoneProcess(boolean done)
    {
        doneProcess = done;
    }

    public final boolean isInTin()
    {
        return inTin;
    }

    public final void setInTin(boolean inTin)
    {
        this.inTin = inTin;
    }

    public final Point3d createPoint3d()
    {
        return new Point3d(x, y, z);
    }

    /**
     *　リンクを追加する
     */
    final void addLink(NetLink link)
    {
        // Example: adding a fifth link to a full array of length 4 copies the links into a new
        // array of length 8. The ninth link grows it to 12.
        if (linkCount == linkArray.length)
        {
            NetLink[] newArray = new NetLink[linkCount + LINK_COUNT];
            System.arraycopy(linkArray, 0, newArray, 0, linkCount);
            linkArray = newArray;
        }
        linkArray[linkCount++] = link;
    }

    /**
     *　リンクを外す。順番は保つ
     */
    public final boolean removeLink(NetLink link)
    {
        for (int ii = 0; ii < linkCount; ii++)
        {
            if (linkArray[ii] == link)
            {
                // Later links shift left by one. Example: removing B from [A,B,C] gives [A,C], and
                // the freed last slot is set to null so no stale reference remains.
                System.arraycopy(linkArray, ii + 1, linkArray, ii, linkCount - ii - 1);
                linkCount--;
                linkArray[linkCount] = null;
                return true;
            }
        }
        return false;
    }

    public final int getLinkCount()
    {
        return linkCount;
    }

    /**
     * The index is not checked against linkCount. An index at or beyond linkCount but below the
     * array length returns null.
     */
    public final NetLink getLink(int index)
    {
        return linkArray[index];
    }

    /**
     *　内部の配列そのもの。有効なのは getLinkCount() 個まで
     */
    public final NetLink[] getLinkArray()
    {
        // Callers that loop over this array must stop at getLinkCount, because the array can be
        // longer than the number of links.
        return linkArray;
    }

    /**
     *　node と結ぶリンク。無ければ null
     */
    public final NetLink getLink(NetNode node)
    {
        for (int ii = 0; ii < linkCount; ii++)
        {
            // The first matching link is returned, so if several links join the same pair, only
            // the earliest added one is found.
            if (linkArray[ii].getOppositeNode(this) == node)
            {
                return linkArray[ii];
            }
        }
        return null;
    }

    /**
     *　リンクで結ばれた向こう側の節点の配列。リンクが無ければ null
     */
    public final NetNode[] getOppositeNode()
    {
        if (linkCount == 0)
        {
            return null;
        }
        NetNode[] result = new NetNode[linkCount];
        for (int ii = 0; ii < linkCount; ii++)
        {
            // The entries are in the same order as the links, so result[i] is the far end of
            // getLink(i).
            result[ii] = linkArray[ii].getOppositeNode(this);
        }
        return result;
    }

    /**
     *　この節点から出るリンク毎に、結線数2の節点をたどって分岐か端点までの折線を作る。
     *　リンクが無ければ null
     */
    public final Polyline3d[] getPolyline3d()
    {
        if (linkCount == 0)
        {
            return null;
        }
        Polyline3d[] result = new Polyline3d[linkCount];
        for (int ii = 0; ii < linkCount; ii++)
        {
            // Each link gives its own traced path, so one node with three links produces three
            // polylines.
            ArrayList<NetNode> list = NetWork.tracePath(this, linkArray[ii]);
            Polyline3d line = new Polyline3d(list.size());
            for (NetNode node : list)
            {
                line.add(node.x, node.y, node.z);
            }
            result[ii] = line;
        }
        return result;
    }
}
