/*
 * Holds an ordered list of NetNode objects that form a path through a network, and derives
 * everything else from consecutive node pairs: the link between node i-1 and node i is found by
 * asking the earlier node for its link to the later one. Nodes are appended with addNode, after
 * which callers read the links, the xy length, a Polyline3d, a side polygon, the middle link,
 * whether the path closes, or the sources stored on nodes and links. deleteLink is the one method
 * that changes the network itself, detaching each path link from both end nodes and from a tile.
 */
package ixdefen.net;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 *　NetWorkのNetNode,NetLinkのpath
 */
public class NetPath
{
    // NetNodeのリスト
    private ArrayList nodeList;

    /**
     *　コンストラクタ
     *   nodeN : int 保持するノードの数
     */
    NetPath(int nodeN)
    {
        // nodeN only sets the initial capacity; the list starts empty and grows through addNode.
        nodeList = new ArrayList(nodeN);
    }

    /**
     *　格納しているNetNodeの数を戻す
     */
    public int size()
    {
        return nodeList.size();
    }

    /**
     *　NetNodeの追加
     *   NetNode netNode
     */
    void addNode(NetNode netNode)
    {
        nodeList.add(netNode);
    }

    /**
     *　path上のNetLinkを削除する
     */
    void deleteLink(NetLinkTile tile)
    {
        int nodeN = nodeList.size();

        // With fewer than two nodes there is no link to delete.
        if (nodeN < 2)
        {
            return;
        }
        NetNode initNode = (NetNode)nodeList.get(0);

        for (int ii = 1; ii < nodeN; ii++)
        {
            NetNode termNode = (NetNode)nodeList.get(ii);
            NetLink netLink = initNode.getLink(termNode);

            // The walk stops at the first missing link, so links before the gap are already
            // removed while links after it stay in place.
            if (netLink == null)
            {
                ErrorLog.println("NetPath::deleteLink null netLink");

                break;
            }
            // Each link is removed from both end nodes and from the tile, so none of the three
            // refers to it afterward.
            initNode.removeLink(netLink);
            termNode.removeLink(netLink);

            tile.removeLink(netLink);

            initNode = termNode;
        }
    }    // end of deleteLink

    /**
     *　NetNodeを戻す
     */
    public NetNode[] getNetNode()
    {
        int nodeN = nodeList.size();

        if (nodeN == 0)
        {
            return null;
        }
        else
        {
            // toArray yields Object[], so the entries are copied into a typed NetNode[]; an empty
            // path returns null rather than an empty array.
            Object[] dbg = nodeList.toArray();
            NetNode[] netNode = new NetNode[nodeN];
            System.arraycopy(dbg, 0, netNode, 0, nodeN);

            return netNode;
        }
    }

    /**
     *　NetLinkを戻す
     */
    public NetLink[] getNetLink()
    {
        int nodeN = nodeList.size();

        if (nodeN < 2)
        {
            return null;
        }
        // A path of n nodes has n-1 links; for example 4 nodes give links 0-1, 1-2 and 2-3 at
        // indices 0 to 2.
        NetLink[] netLink = new NetLink[nodeN - 1];
        int ii = 0;
        NetNode initNode = (NetNode)nodeList.get(0);

        for (int kk = 1; kk < nodeN; kk++)
        {
            NetNode termNode = (NetNode)nodeList.get(kk);
            netLink[ii] = initNode.getLink(termNode);

            // Any missing link makes the whole result null, not a partial array.
            if (netLink[ii] == null)
            {
                ErrorLog.println("NetPath::getNetLink null netLink ii=" + ii);

                return null;
            }
            initNode = termNode;
            ii++;
        }

        return netLink;
    }    // end of getNetLink

    /**
     *　初めのNetNodeを戻す
     */
    public NetNode getFirstNode()
    {
        if (nodeList.size() == 0)
        {
            return null;
        }
        else
        {
            return (NetNode)nodeList.get(0);
        }
    }

    /**
     *　最後のNetNodeを戻す
     */
    public NetNode getLastNode()
    {
        int nodeN = nodeList.size();

        if (nodeN == 0)
        {
            return null;
        }
        else
        {
            return (NetNode)nodeList.get(nodeN - 1);
        }
    }

    /**
     *　xy平面に射影したpathの長さを戻す
     */
    public double getLength2D()
    {
        int nodeN = nodeList.size();

        // Fewer than two nodes means no segment, so the length is zero.
        if (nodeN < 2)
        {
            return 0.0;
        }
        NetNode initNode = (NetNode)nodeList.get(0);
        double initX = initNode.getCoordX();
        double initY = initNode.getCoordY();
        double sum = 0.0;

        for (int ii = 1; ii < nodeN; ii++)
        {
            NetNode termNode = (NetNode)nodeList.get(ii);
            double termX = termNode.getCoordX();
            double termY = termNode.getCoordY();
            double dx = termX - initX;
            double dy = termY - initY;
            // Only x and y are used; for example nodes (0,0), (3,4), (3,10) give 5 + 6 = 11
            // whatever their z values.
            sum += Math.sqrt((dx * dx) + (dy * dy));
            initX = termX;
            initY = termY;
        }

        return sum;
    }    // end of getLength2D

    /**
     *　pathのnodeからpolyline3dを生成する
     */
    public Polyline3d createPolyline3d()
    {
        int nodeN = nodeList.size();
        // Each node becomes one vertex in order, z included; an empty path yields an empty
        // polyline.
        Polyline3d line = new Polyline3d(nodeN);

        for (int ii = 0; ii < nodeN; ii++)
        {
            NetNode node = (NetNode)nodeList.get(ii);
            line.add(node.getCoordX(), node.getCoordY(), node.getCoordZ());
        }

        return line;
    }

    /**
     *　xy平面でのpathを側線とするポリゴンを戻す
     *   boolean left : true--左側,false--右側
     */
    public NetPolygon getPolygon(boolean left)
    {
        if (nodeList.size() < 2)
        {
            return null;
        }
        NetNode initNode = (NetNode)nodeList.get(0);
        NetNode termNode = (NetNode)nodeList.get(1);
        NetLink netLink = initNode.getLink(termNode);

        if (netLink == null)
        {
            ErrorLog.println("NetPath::getSidePolygon null netLink");

            return null;
        }

        // A link's left and right polygons are relative to the link's own direction from its init
        // node, so when the path runs against that direction the two sides swap; only the first
        // link decides which polygon is returned.
        if (netLink.getInitNode() == initNode)    // 0番－1番リンクの向きがpathの向きと合致
        {
            if (left)    // pathの左側polygon
            {
                return netLink.getPolygonL();
            }
            else    // pathの右側polygon
            {
                return netLink.getPolygonR();
            }
        }
        else    // 0番－1番リンクの向きがpathの向きと反対
        {
            if (left)    // pathの左側polygon
            {
                return netLink.getPolygonR();
            }
            else    // pathの右側polygon
            {
                return netLink.getPolygonL();
            }
        }
    }

    /**
     *　pathの初めのNetLinkを戻す
     */
    public NetLink getFirstLink()
    {
        if (nodeList.size() < 2)
        {
            return null;
        }
        NetNode initNode = (NetNode)nodeList.get(0);
        NetNode termNode = (NetNode)nodeList.get(1);

        // Can be null if the first two nodes are not linked.
        return initNode.getLink(termNode);
    }

    /**
     *　pathの中間のNetLinkを戻す
     */
    public NetLink getMiddleLink()
    {
        int nodeN = nodeList.size();

        if (nodeN < 2)
        {
            return null;
        }
        NetNode initNode = (NetNode)nodeList.get(0);
        double initX = initNode.getCoordX();
        double initY = initNode.getCoordY();
        double sum = 0.0;

        for (int ii = 1; ii < nodeN; ii++)
        {
            NetNode termNode = (NetNode)nodeList.get(ii);
            double termX = termNode.getCoordX();
            double termY = termNode.getCoordY();
            double dx = termX - initX;
            double dy = termY - initY;
            sum += Math.sqrt((dx * dx) + (dy * dy));
            initX = termX;
            initY = termY;
        }

        // The first pass summed the xy length; the second pass returns the link of the segment
        // where the running total first reaches half of it. For segment lengths 2, 3, 5 the total
        // is 10 and half is 5; running sums 2 then 5, so the second segment's link is returned.
        double halfLeng = sum / 2.0;    // pathの半分の長さ
        sum = 0.0;

        initNode = (NetNode)nodeList.get(0);
        initX = initNode.getCoordX();
        initY = initNode.getCoordY();

        for (int ii = 1; ii < nodeN; ii++)
        {
            NetNode termNode = (NetNode)nodeList.get(ii);
            double termX = termNode.getCoordX();
            double termY = termNode.getCoordY();
            double dx = termX - initX;
            double dy = termY - initY;
            sum += Math.sqrt((dx * dx) + (dy * dy));

            // Using >= means a path whose total length is zero returns its first link, since 0 >=
            // 0.
            if (sum >= halfLeng)
            {
                return initNode.getLink(termNode);
            }
            initNode = termNode;
            initX = termX;
            initY = termY;
        }

        // Reached only when no running sum compares at or above half the length.
        ErrorLog.println("NetPath::getMiddleLink return null");
        return null;
    }

    /**
     *　pathが閉じているかを判定する
     */
    public boolean isClosed()
    {
        int nodeN = nodeList.size();

        if (nodeN < 2)
        {
            return false;
        }
        NetNode initNode = (NetNode)nodeList.get(0);
        NetNode termNode = (NetNode)nodeList.get(nodeN - 1);

        // The path counts as closed when the first and last entries are the same node object or
        // when their x, y and z are exactly equal; no tolerance is applied.
        if (initNode == termNode)
        {
            return true;
        }
        else
        {
            double x0 = initNode.getCoordX();
            double y0 = initNode.getCoordY();
            double z0 = initNode.getCoordZ();

            double x1 = termNode.getCoordX();
            double y1 = termNode.getCoordY();
            double z1 = termNode.getCoordZ();

            if ((x0 == x1) && (y0 == y1) && (z0 == z1))
            {
                return true;
            }
        }

        return false;
    }

    /**
     *　nodeに記録されているsourceを戻す
     */
    public Object getNodeSource()
    {
        int nodeN = nodeList.size();

        // The first non-null source in path order wins, so sources on later nodes are ignored.
        for (int ii = 0; ii < nodeN; ii++)
        {
            NetNode node = (NetNode)nodeList.get(ii);
            Object source = node.getSource();

            if (source != null)
            {
                return source;
            }
        }

        Chk.wrt("NetPath::getNodeSource return null");

        return null;
    }

    /**
     *　path上の全NetNodeの全link保持のsourceを戻す
     */
    public Object[] getLinkSourceAll()
    {
        int nodeN = nodeList.size();
        // Gathers sources from every link attached to any path node, not only the links along the
        // path, so side links at each node are included; the set drops duplicates and the array
        // order follows the HashSet, not the path.
        HashSet sourceSet = new HashSet(nodeN);

        for (int ii = 0; ii < nodeN; ii++)
        {
            NetNode node = (NetNode)nodeList.get(ii);
            int linkN = node.getLinkCount();

            for (int kk = 0; kk < linkN; kk++)
            {
                NetLink link = node.getLink(kk);
                Object source = link.getSource();

                if (source != null)
                {
                    if (!sourceSet.contains(source))
                    {
                        sourceSet.add(source);
                    }
                }
            }
        }

        // No sources at all gives null instead of an empty array.
        if (sourceSet.isEmpty())
        {
            return null;
        }
        else
        {
            return sourceSet.toArray();
        }
    }
}
