/*
 * Builds a planar graph of nodes and links from segments, polylines, rings and polygons, and
 * derives paths, faces and outlines from it. Points within a tolerance merge into one node, found
 * through a spatial tile index. Nodes are held both in nodeList, in creation order for whole-graph
 * scans, and in nodeTile for area queries. Links are held on their two end nodes and in linkTile,
 * and faces in a polygonTile created on first use. Every insertion goes through getNode and then
 * addLink, so removeLink must undo both ends and the tile. Outline extraction reads the side marks
 * that addRing sets, and face tracing fills the left and right polygon slots of each link.
 */
package ixdefen.net;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.SegmentProcessable;
import ixdefen.geometry.Tiles2d;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 *　節点(NetNode)とリンク(NetLink)からなる平面のネットワーク。
 *　同じ位置(許容値内)の点は同じ節点になる。
 *　パス(NetPath)、面(NetPolygon)、外形線を取り出す
 */
public class NetWork implements SegmentProcessable
{
    /**
     * Tile load used by the two-argument constructor for the node, link and polygon tile indexes.
     */
    private static final int LINK_PER_TILE = 30;

    /** 全てを選ぶフィルタ */
    private static final TraverseFilter FILTER_ALL = new TraverseFilter()
    {
        // Accepts every object, so traverse returns every candidate from the touched tiles; each
        // caller then applies its own exact bounds test.
        public int acceptObject(Object object)
        {
            return 1;
        }
    };

    /**
     * Cloned extent shared by every tile index, so later changes to the caller's rectangle do not
     * move the tiles.
     */
    private Rect2d rect2d;
    /**
     * Capacity and tile load are kept so that the polygon tile, built later by getPolygonTile, is
     * sized like the node and link tiles.
     */
    private int capacity;
    private int perTile;
    /**
     * Nodes are only appended by getNode and only cleared by delete, so a node whose links are all
     * removed stays here with a link count of zero.
     */
    private ArrayList<NetNode> nodeList;
    private Tiles2d nodeTile;
    private NetLinkTile linkTile;
    /**
     * Stays null until a polygon is added or traced, and the face query methods below return null
     * or 0 while it is null.
     */
    private NetPolygonTile polygonTile;

    public NetWork(Rect2d rect2d, int capacity)
    {
        this(rect2d, capacity, LINK_PER_TILE);
    }

    public NetWork(Rect2d rect2d, int capacity, int perTile)
    {
        // Clamps the capacity to at least 1, because a negative initial capacity would make the
        // ArrayList constructor throw.
        if (capacity < 1)
        {
            capacity = 1;
        }
        // A null extent falls back to a default Rect2d rather than failing in the tile
        // constructors.
        this.rect2d = (rect2d == null) ? new Rect2d() : (Rect2d)rect2d.clone();
        this.capacity = capacity;
        this.perTile = perTile;
        nodeList = new ArrayList<NetNode>(capacity);
        nodeTile = new Tiles2d(this.rect2d, capacity, perTile);
        linkTile = new NetLinkTile(this.rect2d, capacity, perTile);
    }

    /**
     *　全てを消す
     */
    public void delete()
    {
        // Clears the nodes, links and faces together, because links point at nodes and faces point
        // at links, so clearing only one would leave references into the others.
        nodeList.clear();
        nodeTile.delete();
        linkTile.delete();
        if (polygonTile != null)
        {
            // The value returned by polygonTile.delete() replaces the field.
            polygonTile = polygonTile.delete();
        }
    }

    //=========================================================================
    // 節点

    /**
     *　(x,y) の節点(許容値内)。tolerance が負なら地図の許容値、is3D なら z も同じもの
     */
    private NetNode findNode(double x, double y, double z, boolean is3D, double tolerance)
    {
        // A negative tolerance selects the map tolerance, while addLinkBL passes a degree
        // tolerance explicitly. The query box is a square of half-width tol around (x,y).
        double tol = (tolerance < 0.0) ? Geom2d.getMapTolerance099() : tolerance;
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        nodeTile.traverse(new Rect2d(x - tol, y - tol, x + tol, y + tol), FILTER_ALL, false, list);
        for (NetNode node : list)
        {
            // The test is per axis (a square, not a circle). With tol 0.01, a node at (x+0.009,
            // y+0.009) matches even though its straight-line distance is about 0.0127.
            if (Math.abs(node.x - x) > tol || Math.abs(node.y - y) > tol)
            {
                continue;
            }
            // Elevation is compared only in 3D mode, and always against the map tolerance,
            // whatever tolerance was passed for x and y.
            if (is3D && Math.abs(node.z - z) > Geom2d.getMapTolerance099())
            {
                continue;
            }
            // Returns the first match in traversal order, not the nearest one, so with several
            // nodes inside the tolerance the choice depends on tile order.
            return node;
        }
        return null;
    }

    /**
     *　(x,y) の節点を返す。無ければ作る
     */
    private NetNode getNode(double x, double y, double z, Object source, boolean is3D, double tolerance)
    {
        // Every insertion funnels through here, which is what merges coincident points into shared
        // nodes and gives links their connectivity.
        NetNode node = findNode(x, y, z, is3D, tolerance);
        if (node == null)
        {
            node = new NetNode(x, y, z, source);
            nodeList.add(node);
            // The node is indexed at its first position, so later nearby points snap to that
            // position and are not averaged.
            nodeTile.addPoint(x, y, node);
        }
        else if (node.getSource() == null)
        {
            // Only a node with no source yet takes the new one, so the first non-null source wins.
            node.setSource(source);
        }
        return node;
    }

    /**
     *　(x,y) の節点。無ければ null
     */
    public final NetNode searchNode(double x, double y)
    {
        // A 2D lookup with the map tolerance and elevation ignored.
        return findNode(x, y, 0.0, false, -1.0);
    }

    /**
     *　矩形内で矩形の中心に最も近い節点。無ければ null
     */
    public final NetNode pickNode(double minX, double minY, double maxX, double maxY)
    {
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        nodeTile.traverse(new Rect2d(minX, minY, maxX, maxY), FILTER_ALL, false, list);
        // Distance is measured from the centre of the rectangle, not from any corner. On equal
        // distances the first node found is kept, because the comparison is strict.
        double cx = (minX + maxX) / 2.0;
        double cy = (minY + maxY) / 2.0;
        NetNode result = null;
        double min = Double.POSITIVE_INFINITY;
        for (NetNode node : list)
        {
            // Tiles can return nodes outside the query rectangle, so the exact bounds are
            // re-checked here.
            if (node.x < minX || node.x > maxX || node.y < minY || node.y > maxY)
            {
                continue;
            }
            double d = Math.hypot(node.x - cx, node.y - cy);
            if (d < min)
            {
                min = d;
                result = node;
            }
        }
        return result;
    }

    /**
     *　全節点の配列。無ければ null
     */
    public final NetNode[] getNetNodeArray()
    {
        // Returns null rather than an empty array, so callers must check for null.
        if (nodeList.isEmpty())
        {
            return null;
        }
        return nodeList.toArray(new NetNode[nodeList.size()]);
    }

    /**
     *　結線数が count の条件に合う節点の配列。無ければ null
     */
    private NetNode[] selectNode(boolean branch)
    {
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        for (NetNode node : nodeList)
        {
            int n = node.getLinkCount();
            // With branch set, the method keeps nodes of degree 3 or more; otherwise it keeps
            // degree-1 terminals. Nodes of degree 0 or 2 are never selected.
            if (branch ? (n > 2) : (n == 1))
            {
                list.add(node);
            }
        }
        if (list.isEmpty())
        {
            return null;
        }
        return list.toArray(new NetNode[list.size()]);
    }

    /**
     *　分岐(結線数3以上)の節点。無ければ null
     */
    public final NetNode[] getBranchNode()
    {
        return selectNode(true);
    }

    /**
     *　端点(結線数1)の節点。無ければ null
     */
    public final NetNode[] getTerminalNode()
    {
        return selectNode(false);
    }

    /**
     *　端点毎に、節点・そのリンクの反対側の節点・リンクの出典をそれぞれのリストに加える
     *　@return 端点の数
     */
    public final int getTerminalNode(ArrayList nodeResult, ArrayList fromResult, ArrayList sourceResult)
    {
        // The three lists are filled in step, so the same index in each refers to the same
        // terminal.
        int count = 0;
        for (NetNode node : nodeList)
        {
            if (node.getLinkCount() != 1)
            {
                continue;
            }
            // A terminal has exactly one link, so getLink(0) is that link, and its opposite node
            // is the neighbour the terminal hangs from.
            NetLink link = node.getLink(0);
            nodeResult.add(node);
            fromResult.add(link.getOppositeNode(node));
            sourceResult.add(link.getSource());
            count++;
        }
        return count;
    }

    private boolean isNodeOf(double x, double y, double z, boolean is3D, boolean branch)
    {
        // Uses the map tolerance. The 3D overloads also require the elevation to match, while the
        // 2D ones pass z 0 and ignore it.
        NetNode node = findNode(x, y, z, is3D, -1.0);
        if (node == null)
        {
            return false;
        }
        return branch ? (node.getLinkCount() > 2) : (node.getLinkCount() == 1);
    }

    public final boolean isOnBranchPoint(double x, double y)
    {
        return isNodeOf(x, y, 0.0, false, true);
    }

    public final boolean isOnBranchPoint(double x, double y, double z)
    {
        return isNodeOf(x, y, z, true, true);
    }

    public final boolean isOnTerminalPoint(double x, double y)
    {
        return isNodeOf(x, y, 0.0, false, false);
    }

    public final boolean isOnTerminalPoint(double x, double y, double z)
    {
        return isNodeOf(x, y, z, true, false);
    }

    /**
     *　(x,y) の節点の結線数。節点が無ければ 0
     */
    public final int getLinkCount(double x, double y)
    {
        NetNode node = searchNode(x, y);
        // Returns 0 both when no node is near and when a node exists with no links left after
        // removals.
        return (node == null) ? 0 : node.getLinkCount();
    }

    /**
     *　矩形内で (x,y) に最も近い端点。sameElevation なら z が同じものに限る。
     *　ignore は除く。ignore が null なら (x,y) の節点(自分の端点)を除く
     */
    public final NetNode pickNearestTerm(double x, double y, double z,
        double minX, double minY, double maxX, double maxY, boolean sameElevation, NetNode ignore)
    {
        // A null ignore defaults to the node at (x,y), so a search started from a terminal never
        // returns that terminal. If no node is there, ignore stays null and nothing is excluded.
        if (ignore == null)
        {
            ignore = searchNode(x, y);
        }
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        nodeTile.traverse(new Rect2d(minX, minY, maxX, maxY), FILTER_ALL, false, list);
        NetNode result = null;
        double min = Double.POSITIVE_INFINITY;
        for (NetNode node : list)
        {
            // Only degree-1 nodes are candidates, and the node named by ignore is skipped before
            // the bounds test.
            if (node == ignore || node.getLinkCount() != 1)
            {
                continue;
            }
            if (node.x < minX || node.x > maxX || node.y < minY || node.y > maxY)
            {
                continue;
            }
            if (sameElevation && Math.abs(node.z - z) > Geom2d.getMapTolerance099())
            {
                continue;
            }
            // Distance is measured from (x,y), which need not be the centre of the search
            // rectangle.
            double d = Math.hypot(node.x - x, node.y - y);
            if (d < min)
            {
                min = d;
                result = node;
            }
        }
        return result;
    }

    //=========================================================================
    // リンクの追加

    /**
     *　2節点を結ぶリンクを追加する。同じ節点なら追加しない。
     *　skipSame なら既に結ばれているときそのリンクを返す
     */
    private NetLink addLink(NetNode node0, NetNode node1, Object source, boolean skipSame)
    {
        // Identical nodes occur when both ends merged within tolerance. No zero-length link is
        // made, and null is returned.
        if (node0 == node1)
        {
            return null;
        }
        if (skipSame)
        {
            // With skipSame, an existing link between the two nodes is returned unchanged,
            // including its source. This lets rings and polygons that share an edge share one
            // link.
            NetLink link = node0.getLink(node1);
            if (link != null)
            {
                return link;
            }
        }
        NetLink link = new NetLink(node0, node1, source);
        // The link is registered on both end nodes and in the tile, and removeLink reverses these
        // three steps.
        node0.addLink(link);
        node1.addLink(link);
        linkTile.addLink(link);
        return link;
    }

    /**
     *　リンクを取り除く
     */
    final void removeLink(NetLink link)
    {
        // The end nodes stay in nodeList and nodeTile even when they are left with no links.
        link.getInitNode().removeLink(link);
        link.getTermNode().removeLink(link);
        linkTile.removeLink(link);
    }

    public final NetLink addLink(double x0, double y0, double z0, double x1, double y1, double z1, Object source)
    {
        // Both end nodes take the link's source as their own source when they have none yet.
        return addLink(getNode(x0, y0, z0, source, false, -1.0), getNode(x1, y1, z1, source, false, -1.0),
            source, false);
    }

    /**
     *　節点の出典を個別に与えてリンクを追加する。skipSame なら同じ2節点の間に重ねない
     */
    public final NetLink addLink(double x0, double y0, double z0, Object source0,
        double x1, double y1, double z1, Object source1, Object source, boolean skipSame)
    {
        return addLink(getNode(x0, y0, z0, source0, false, -1.0), getNode(x1, y1, z1, source1, false, -1.0),
            source, skipSame);
    }

    @Override
    public final void addSegment(double x0, double y0, double z0, double x1, double y1, double z1)
    {
        // Callback for segment producers. Every segment becomes a link with no source, and
        // coincident ends are merged in 2D.
        addLink(x0, y0, z0, x1, y1, z1, null);
    }

    /**
     *　折線を追加する
     */
    private void addPolyline(int n, double[] x, double[] y, double[] z, double zConst, Object source,
        boolean is3D, double tolerance)
    {
        // A polyline of fewer than 2 points adds nothing. When z is null, every vertex takes
        // zConst.
        if (n < 2)
        {
            return;
        }
        NetNode node0 = getNode(x[0], y[0], (z == null) ? zConst : z[0], source, is3D, tolerance);
        for (int ii = 1; ii < n; ii++)
        {
            // Consecutive vertices that merge give no link, but the chain continues from the same
            // node. Because skipSame is false, retracing an earlier segment adds a parallel link.
            NetNode node1 = getNode(x[ii], y[ii], (z == null) ? zConst : z[ii], source, is3D, tolerance);
            addLink(node0, node1, source, false);
            node0 = node1;
        }
    }

    public final void addLink(int n, double[] x, double[] y, double[] z, Object source)
    {
        addPolyline(n, x, y, z, 0.0, source, false, -1.0);
    }

    public final void addLink(int n, double[] x, double[] y, double z, Object source)
    {
        addPolyline(n, x, y, null, z, source, false, -1.0);
    }

    /**
     *　平面の折線を標高 0 で追加する
     */
    public final void addLink(int n, double[] x, double[] y, Object source)
    {
        addPolyline(n, x, y, null, 0.0, source, false, -1.0);
    }

    /**
     *　標高も同じ点だけを同じ節点とする
     */
    public final NetNode addLink3D(double x, double y, double z, Object source)
    {
        // Only finds or creates the node at this point, with elevation included in the match. No
        // link is made.
        return getNode(x, y, z, source, true, -1.0);
    }

    public final NetLink addLink3D(double x0, double y0, double z0, double x1, double y1, double z1, Object source)
    {
        return addLink(getNode(x0, y0, z0, source, true, -1.0), getNode(x1, y1, z1, source, true, -1.0),
            source, false);
    }

    public final void addLink3D(int n, double[] x, double[] y, double[] z, Object source)
    {
        addPolyline(n, x, y, z, 0.0, source, true, -1.0);
    }

    /**
     *　xyOnly でも、標高も同じ点だけを同じ節点とする。
     *　同じ平面位置で標高の違う点を結ぶ垂直な線も、両端が別の節点になってつながる
     */
    public final void addLink3D(int n, double[] x, double[] y, double[] z, Object source, boolean xyOnly)
    {
        addLink3D(n, x, y, z, source);
    }

    /**
     *　緯度経度の座標を、度の許容値 tolerance で同じ節点として追加する
     */
    public final NetLink addLinkBL(double x0, double y0, double z0, double x1, double y1, double z1,
        Object source, double tolerance)
    {
        // The degree tolerance is applied to x and y separately. Elevation is not compared,
        // because is3D is false.
        return addLink(getNode(x0, y0, z0, source, false, tolerance), getNode(x1, y1, z1, source, false, tolerance),
            source, false);
    }

    public final void addLinkBL(int n, double[] x, double[] y, double[] z, Object source, double tolerance)
    {
        addPolyline(n, x, y, z, 0.0, source, false, tolerance);
    }

    //=========================================================================
    // 外形線用の追加。閉じた輪の内側(左側)に処理済みの印を付ける

    /**
     *　輪を追加し、各リンクの輪の左側に処理済みの印を付ける
     */
    private void addRing(int n, double[] x, double[] y, double[] z, Object source, boolean is3D)
    {
        if (n < 3)
        {
            return;
        }
        // A signed area of zero or more counts as counter-clockwise, so the interior of the ring
        // is on the left of travel.
        boolean ccw = Geom2d.getArea(n, x, y) >= 0.0;
        NetNode first = getNode(x[0], y[0], z[0], source, is3D, -1.0);
        NetNode node0 = first;
        // The loop runs to ii == n so that the last step closes the ring back to the first node
        // without a repeated vertex in the arrays.
        for (int ii = 1; ii <= n; ii++)
        {
            NetNode node1 = (ii == n) ? first : getNode(x[ii], y[ii], z[ii], source, is3D, -1.0);
            // skipSame makes edges shared by adjacent rings one link marked on both sides. For
            // example, squares (0,0)-(1,1) and (1,0)-(2,1) both counter-clockwise: the first walks
            // (1,0)->(1,1) and marks L, the second walks (1,1)->(1,0) against the link's direction
            // and marks R.
            NetLink link = addLink(node0, node1, source, true);
            if (link != null)
            {
                // 輪が右回りなら内側は右
                if ((link.getInitNode() == node0) == ccw)
                {
                    // The marked side is the side of the link, in its own init-to-term direction,
                    // that faces the inside of the ring.
                    link.setDoneL(true);
                }
                else
                {
                    link.setDoneR(true);
                }
            }
            node0 = node1;
        }
    }

    public final void addTriangle(double x0, double y0, double z0, double x1, double y1, double z1,
        double x2, double y2, double z2)
    {
        // A triangle is a 3-vertex ring with no source and 2D node matching, so its edges get side
        // marks for createOutline.
        addRing(3, new double[]{x0, x1, x2}, new double[]{y0, y1, y2}, new double[]{z0, z1, z2}, null, false);
    }

    /**
     *　標高の異なる同じ平面位置の点を別の節点として三角形を追加する
     */
    public final void addTriangleUniqueZ(double x0, double y0, double z0, double x1, double y1, double z1,
        double x2, double y2, double z2)
    {
        addRing(3, new double[]{x0, x1, x2}, new double[]{y0, y1, y2}, new double[]{z0, z1, z2}, null, true);
    }

    /**
     *　三角形の辺を印を付けずに追加する。既にあれば重ねない
     */
    public final void addTriangleEdge(double x0, double y0, double z0, double x1, double y1, double z1)
    {
        addLink(getNode(x0, y0, z0, null, false, -1.0), getNode(x1, y1, z1, null, false, -1.0), null, true);
    }

    public final void addRect2d(Rect2d rect, double z)
    {
        // The corners run min/min, max/min, max/max, min/max, which is counter-clockwise when minX
        // < maxX and minY < maxY.
        addRing(4, new double[]{rect.minX, rect.maxX, rect.maxX, rect.minX},
            new double[]{rect.minY, rect.minY, rect.maxY, rect.maxY}, new double[]{z, z, z, z}, null, false);
    }

    public final void addRectangle(double x0, double y0, double z0, double x1, double y1, double z1,
        double x2, double y2, double z2, double x3, double y3, double z3)
    {
        addRing(4, new double[]{x0, x1, x2, x3}, new double[]{y0, y1, y2, y3}, new double[]{z0, z1, z2, z3},
            null, false);
    }

    /**
     *　閉じた折線を輪として追加する。isClosed なら最後の点(始点と同じ)を除く。
     *　始点と終点の違う(閉じていない)折線は輪にせず、リンクとして追加する
     */
    public final void addPolygonForOutline(int n, double[] x, double[] y, double[] z, Object source, boolean isClosed)
    {
        // An open polyline is added as plain links with no side marks, so it never contributes to
        // createOutline.
        if (n > 1 && !Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1]))
        {
            addPolyline(n, x, y, z, 0.0, source, false, -1.0);
            return;
        }
        // Drops the repeated closing vertex. If isClosed is false but the ends coincide, the last
        // vertex merges with the first node and the closing link is refused by addLink.
        if (isClosed && n > 1)
        {
            n--;
        }
        addRing(n, x, y, z, source, false);
    }

    /**
     *　処理済みの印が片側だけのリンクをつないだ外形線(閉じた折線)のリスト。
     *　印の側を右に見る向き(外周は右回りで面積が負、穴は左回りで面積が正)にする。無ければ null
     */
    public final ArrayList createOutline()
    {
        IdentityHashMap<NetNode, ArrayList<NetLink>> startMap = new IdentityHashMap<NetNode, ArrayList<NetLink>>();
        ArrayList<NetLink> outline = new ArrayList<NetLink>();
        for (NetLink link : linkTile.getLinkList())
        {
            // A link marked on both sides is interior, and an unmarked link is a loose line. Only
            // links marked on exactly one side form the boundary.
            if (link.isDoneBoth() || (!link.isDoneL() && !link.isDoneR()))
            {
                continue;
            }
            // The start node is chosen so that walking start to opposite keeps the marked side on
            // the right. A link marked L is walked term to init, and a link marked R is walked
            // init to term.
            NetNode start = link.isDoneL() ? link.getTermNode() : link.getInitNode();
            ArrayList<NetLink> list = startMap.get(start);
            if (list == null)
            {
                list = new ArrayList<NetLink>(2);
                startMap.put(start, list);
            }
            list.add(link);
            outline.add(link);
        }
        if (outline.isEmpty())
        {
            return null;
        }
        ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
        // Each boundary link seeds at most one polyline. Links already used by an earlier walk
        // were removed from startMap, so their removal here fails and they are skipped.
        for (NetLink first : outline)
        {
            NetNode firstNode = first.isDoneL() ? first.getTermNode() : first.getInitNode();
            // The list always exists, because every link in outline was filed under this same
            // start node above.
            if (!startMap.get(firstNode).remove(first))
            {
                continue;
            }
            Polyline3d line = new Polyline3d(16);
            line.add(firstNode.x, firstNode.y, firstNode.z);
            NetLink link = first;
            NetNode node = firstNode;
            for (;;)
            {
                // Steps to the far node and appends it. The walk ends on returning to the seed
                // node, giving a closed polyline, or at a node with no unused outgoing link,
                // giving an open one.
                node = link.getOppositeNode(node);
                line.add(node.x, node.y, node.z);
                if (node == firstNode)
                {
                    break;
                }
                ArrayList<NetLink> list = startMap.get(node);
                if (list == null || list.isEmpty())
                {
                    break;
                }
                // Where two boundary loops touch at one node, that node has two outgoing links and
                // the last one is taken, so loops meeting at a pinch can be joined into one
                // polyline.
                link = list.remove(list.size() - 1);
            }
            result.add(line);
        }
        return result;
    }

    public final Polyline3d[] createOutlinePolyline3d()
    {
        ArrayList list = createOutline();
        if (list == null)
        {
            return null;
        }
        // The list from createOutline holds only Polyline3d elements, so the array cast holds.
        return (Polyline3d[])list.toArray(new Polyline3d[list.size()]);
    }

    /**
     *　リンクの両側に処理済みの印がある(輪が往復した)リンクを取り除く
     *　@return 取り除いた数
     */
    public final int deleteLinkBothSide()
    {
        int count = 0;
        // Iterates over a snapshot array taken before any removal, so removeLink does not disturb
        // the iteration.
        for (NetLink link : linkTile.getLinkList().toArray(new NetLink[0]))
        {
            if (link.isDoneBoth())
            {
                removeLink(link);
                count++;
            }
        }
        return count;
    }

    //=========================================================================
    // リンクの参照

    public final int getLinkCount()
    {
        return linkTile.size();
    }

    public final boolean isEmptyLink()
    {
        return linkTile.size() == 0;
    }

    /**
     *　全リンクの配列(要素は NetLink)
     */
    public final Object[] getLinkArray()
    {
        // Returns an empty array when there are no links, where getLinkArray2 returns null.
        return linkTile.getLinkList().toArray();
    }

    /**
     *　全リンクの配列。無ければ null
     */
    public final NetLink[] getLinkArray2()
    {
        if (linkTile.size() == 0)
        {
            return null;
        }
        return linkTile.getLinkList().toArray(new NetLink[linkTile.size()]);
    }

    /**
     *　(x,y) から distance 以内のリンクを ignore を除いて list に加え、加えた数を返す
     */
    public final int pickLink(double x, double y, double distance, NetLink ignore, ArrayList list)
    {
        return linkTile.pickLink(x, y, distance, ignore, list);
    }

    /**
     *　線分と真に交わる(端の接触を除く)リンクがあるか
     */
    public final boolean hasIntersectedLink(double x0, double y0, double x1, double y1)
    {
        // Links are fetched within half the segment length of its midpoint, a circle that covers
        // the whole segment, and each is then tested exactly.
        double length = Math.hypot(x1 - x0, y1 - y0);
        ArrayList list = new ArrayList();
        pickLink((x0 + x1) / 2.0, (y0 + y1) / 2.0, length / 2.0, null, list);
        for (Object obj : list)
        {
            NetNode a = ((NetLink)obj).getInitNode();
            NetNode b = ((NetLink)obj).getTermNode();
            // d0 and d1 give the side of the line through the link on which each segment end lies,
            // and d2 and d3 give the side of the segment line for each link end. Both products are
            // negative only for a proper crossing.
            double d0 = (b.x - a.x) * (y0 - a.y) - (b.y - a.y) * (x0 - a.x);
            double d1 = (b.x - a.x) * (y1 - a.y) - (b.y - a.y) * (x1 - a.x);
            double d2 = (x1 - x0) * (a.y - y0) - (y1 - y0) * (a.x - x0);
            double d3 = (x1 - x0) * (b.y - y0) - (y1 - y0) * (b.x - x0);
            // For segment (0,0)-(2,2) and link (0,2)-(2,0), d0=-4, d1=4, d2=4 and d3=-4, so it
            // crosses. Touching or collinear cases give a zero product and are not counted.
            if (d0 * d1 < 0.0 && d2 * d3 < 0.0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     *　(x,y) が許容値内でいずれかのリンク上にあるか
     */
    public final boolean isOnLink(double x, double y)
    {
        // Only the count from pickLink matters, so the collected links are discarded.
        return pickLink(x, y, Geom2d.getMapTolerance099(), null, new ArrayList()) > 0;
    }

    /**
     *　(x,y) から radius 以内で最も近いリンクの両端を配列に入れ、入れた点の数を返す
     */
    public final int getNearestSegment(double x, double y, double radius, double[] xs, double[] ys, double[] zs)
    {
        ArrayList list = new ArrayList();
        // With no link in range the arrays are left untouched and 0 is returned. Otherwise xs, ys
        // and zs must have room for two entries.
        if (pickLink(x, y, radius, null, list) == 0)
        {
            return 0;
        }
        NetLink nearest = null;
        double min = Double.POSITIVE_INFINITY;
        for (Object obj : list)
        {
            // pickLink only filters by radius, so the nearest candidate is chosen here by
            // NetLinkTile.distance. On equal distances the first candidate is kept.
            double d = NetLinkTile.distance(x, y, (NetLink)obj);
            if (d < min)
            {
                min = d;
                nearest = (NetLink)obj;
            }
        }
        NetNode[] node = {nearest.getInitNode(), nearest.getTermNode()};
        for (int ii = 0; ii < 2; ii++)
        {
            xs[ii] = node[ii].x;
            ys[ii] = node[ii].y;
            zs[ii] = node[ii].z;
        }
        return 2;
    }

    //=========================================================================
    // パス

    /**
     *　start から first をたどり、結線数2の節点を抜けて分岐・端点・start に着くまでの節点の列
     */
    static ArrayList<NetNode> tracePath(NetNode start, NetLink first)
    {
        return tracePath(start, first, null);
    }

    /**
     *　同上。links があれば、たどったリンクを順に加える
     */
    private static ArrayList<NetNode> tracePath(NetNode start, NetLink first, ArrayList<NetLink> links)
    {
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        list.add(start);
        NetLink link = first;
        NetNode node = start;
        for (;;)
        {
            if (links != null)
            {
                links.add(link);
            }
            node = link.getOppositeNode(node);
            list.add(node);
            // Stops on reaching a node that is not of degree 2, or on returning to start, which
            // ends a pure ring.
            if (node == start || node.getLinkCount() != 2)
            {
                break;
            }
            // At a degree-2 node the walk continues on the other link. Comparing by identity also
            // handles two parallel links between the same pair of nodes.
            link = (node.getLink(0) == link) ? node.getLink(1) : node.getLink(0);
        }
        return list;
    }

    /**
     *　start から first をたどったパス。たどったリンクを done に記す
     *　(同じ2節点を結ぶリンクが複数あっても、たどったリンクそのものを記す)
     */
    private static NetPath buildPath(NetNode start, NetLink first, IdentityHashMap<NetLink, NetLink> done)
    {
        ArrayList<NetLink> links = new ArrayList<NetLink>();
        ArrayList<NetNode> nodes = tracePath(start, first, links);
        // The path takes the traced nodes in order. The links are recorded only in done, so a
        // later trace can skip them.
        NetPath path = new NetPath(nodes.size());
        for (NetNode node : nodes)
        {
            path.addNode(node);
        }
        for (NetLink link : links)
        {
            done.put(link, link);
        }
        return path;
    }

    /**
     *　node から link をたどり、結線数2の節点を抜けて分岐・端点・node に着くまでのパス
     */
    public static NetPath createPath(NetNode node, NetLink link)
    {
        return buildPath(node, link, new IdentityHashMap<NetLink, NetLink>());
    }

    /**
     *　分岐・端点の間のパスと、分岐の無い輪のパスの配列。リンクが無ければ null
     */
    public final NetPath[] getNetPath()
    {
        ArrayList list = new ArrayList();
        if (getAllPath(list) == 0)
        {
            return null;
        }
        return (NetPath[])list.toArray(new NetPath[list.size()]);
    }

    /**
     *　全パスを list に加え、加えた数を返す
     */
    public final int getAllPath(ArrayList list)
    {
        IdentityHashMap<NetLink, NetLink> done = new IdentityHashMap<NetLink, NetLink>();
        int count = 0;
        for (NetNode node : nodeList)
        {
            // Paths are started only from terminals and branches. Degree-2 nodes are interior to a
            // path, and degree-0 nodes left by removals have no path.
            if (node.getLinkCount() == 2 || node.getLinkCount() == 0)
            {
                continue;
            }
            for (int ii = 0; ii < node.getLinkCount(); ii++)
            {
                NetLink link = node.getLink(ii);
                // A path between two such nodes is traced once from one end and its links marked,
                // so the far end skips it instead of tracing it in reverse.
                if (done.containsKey(link))
                {
                    continue;
                }
                list.add(buildPath(node, link, done));
                count++;
            }
        }
        // 分岐の無い輪
        for (NetLink link : linkTile.getLinkList())
        {
            // Links still unmarked can only lie on components where every node has degree 2, that
            // is, rings. Each ring is traced once from the init node of its first unmarked link.
            if (done.containsKey(link))
            {
                continue;
            }
            list.add(buildPath(link.getInitNode(), link, done));
            count++;
        }
        return count;
    }

    /**
     *　パス毎の折線を、パスの最初のリンクの出典と共に送る
     */
    public final void createPolyline(PolylineProcessable processable)
    {
        NetPath[] path = getNetPath();
        if (path == null)
        {
            return;
        }
        for (NetPath netPath : path)
        {
            NetLink link = netPath.getFirstLink();
            // The whole path is reported with the source of its first link, even if later links
            // along it have other sources.
            processable.addPolyline(netPath.createPolyline3d(), (link == null) ? null : link.getSource());
        }
    }

    //=========================================================================
    // 面

    private NetPolygonTile getPolygonTile()
    {
        if (polygonTile == null)
        {
            // Built with the same extent, capacity and tile load as the node and link tiles.
            polygonTile = new NetPolygonTile(rect2d, capacity, perTile);
        }
        return polygonTile;
    }

    /**
     *　リンクで囲まれた面(左回りの輪)を作る。既にある面は作り直す
     *　@param doLog 面の数を記録する
     *　@param monitor 進捗の表示先(null 可)
     *　@param title 進捗・記録の見出し
     *　@return 面の数
     */
    public final int createPolygon(boolean doLog, MonitorMulti monitor, String title)
    {
        if (polygonTile != null)
        {
            // Existing faces are dropped and every link's face slots cleared, so the rebuilt faces
            // never mix with stale ones.
            polygonTile.delete();
            polygonTile = null;
        }
        for (NetLink link : linkTile.getLinkList())
        {
            link.setPolygonL(null);
            link.setPolygonR(null);
        }
        NetPolygonTile tile = getPolygonTile();
        IdentityHashMap<NetLink, NetLink> doneL = new IdentityHashMap<NetLink, NetLink>();
        IdentityHashMap<NetLink, NetLink> doneR = new IdentityHashMap<NetLink, NetLink>();
        // doneL and doneR record which sides of which links have been walked. Each side is visited
        // once across all traces, which bounds the total work by twice the link count.
        NetLink[] links = linkTile.getLinkList().toArray(new NetLink[0]);
        for (int ii = 0; ii < links.length; ii++)
        {
            if (monitor != null && ii % 1000 == 0)
            {
                // Progress is reported every 1000 links, starting with link 0.
                monitor.setNote0(((title == null) ? "" : title) + " " + ii + " / " + links.length);
            }
            for (int side = 0; side < 2; side++)
            {
                NetLink link = links[ii];
                if ((side == 0 ? doneL : doneR).containsKey(link))
                {
                    continue;
                }
                traceFace(link, side == 0, doneL, doneR, tile);
            }
        }
        if (doLog)
        {
            Chk.wrt("NetWork::createPolygon " + ((title == null) ? "" : title) + " polygon count=" + tile.size());
        }
        return tile.size();
    }

    /**
     *　リンクの左側(left)または右側の面を、節点毎に最も左に曲がるリンクを選んでたどる。
     *　左回りの輪(面積が正)なら面にする
     */
    private void traceFace(NetLink first, boolean left, IdentityHashMap<NetLink, NetLink> doneL,
        IdentityHashMap<NetLink, NetLink> doneR, NetPolygonTile tile)
    {
        ArrayList<NetLink> links = new ArrayList<NetLink>();
        ArrayList<Boolean> sides = new ArrayList<Boolean>();
        // For the left side the walk runs init to term, and for the right side term to init.
        // Either way the face being traced lies on the left of travel.
        NetNode start = left ? first.getInitNode() : first.getTermNode();
        NetLink link = first;
        boolean linkLeft = left;
        NetNode from = start;
        double area = 0.0;
        // The bound of twice the link count plus one step covers every link side once, so a walk
        // that never closes cannot loop forever.
        for (int loop = 0; loop <= linkTile.size() * 2; loop++)
        {
            (linkLeft ? doneL : doneR).put(link, link);
            // The side of the current link is marked done just before this line, so no later trace
            // starts on it.
            links.add(link);
            sides.add(linkLeft);
            NetNode to = link.getOppositeNode(from);
            // Shoelace term, so area ends as twice the signed area. The unit square
            // (0,0),(1,0),(1,1),(0,1) gives 0+1+1+0 = 2.
            area += from.x * to.y - to.x * from.y;
            NetLink next = nextLink(to, link);
            // Leaving along the next link from its init node puts the face on that link's left
            // side, otherwise on its right.
            boolean nextLeft = (next.getInitNode() == to);
            if (next == first && nextLeft == left && to == start)
            {
                break;
            }
            // Reaching a side already walked means this walk has merged into another trace. It is
            // abandoned, and its marks stay so those sides are not walked again.
            if ((nextLeft ? doneL : doneR).containsKey(next))
            {
                return;
            }
            from = to;
            link = next;
            linkLeft = nextLeft;
        }
        // A clockwise or zero-area loop is skipped, which drops the outer boundary of each
        // connected part and slivers of fewer than 3 links.
        if (area <= 0.0 || links.size() < 3)
        {
            return;
        }
        NetPolygon polygon = new NetPolygon(null);
        for (int ii = 0; ii < links.size(); ii++)
        {
            NetLink edge = links.get(ii);
            polygon.addLink(edge);
            // Each edge records the new face in the slot of the side that was walked.
            if (sides.get(ii))
            {
                edge.setPolygonL(polygon);
            }
            else
            {
                edge.setPolygonR(polygon);
            }
        }
        polygon.makePolyline();
        tile.addPolygon(polygon);
    }

    /**
     *　node に link で来たとき、左側の面をたどる次のリンク(来た向きから時計回りに最初のもの)
     */
    private static NetLink nextLink(NetNode node, NetLink link)
    {
        NetNode back = link.getOppositeNode(node);
        // Angle of the direction back along the arriving link, measured at node.
        double angleBack = Math.atan2(back.y - node.y, back.x - node.x);
        // If node has no other link (a dead end), the arriving link is returned, and the walk
        // turns back along its other side.
        NetLink result = link;
        double min = Double.POSITIVE_INFINITY;
        for (int ii = 0; ii < node.getLinkCount(); ii++)
        {
            NetLink candidate = node.getLink(ii);
            if (candidate == link)
            {
                continue;
            }
            NetNode other = candidate.getOppositeNode(node);
            // delta is the clockwise turn from the back direction, normalised into (0, 2π].
            // Arriving from the west (back angle π), north gives π/2, east π and south 3π/2, so
            // north, the sharpest left turn, wins.
            double delta = angleBack - Math.atan2(other.y - node.y, other.x - node.x);
            while (delta <= 0.0)
            {
                delta += 2.0 * Math.PI;
            }
            while (delta > 2.0 * Math.PI)
            {
                delta -= 2.0 * Math.PI;
            }
            if (delta < min)
            {
                min = delta;
                result = candidate;
            }
        }
        return result;
    }

    /**
     *　閉じた点列を面として追加する。orient なら左回りに揃える
     */
    public final void addPolygon(int n, double[] x, double[] y, double[] z, Object source, boolean orient)
    {
        addPolygon(n, x, y, z, null, source, orient);
    }

    /**
     *　nodeSource は頂点毎の節点の出典(null 可)
     */
    private void addPolygon(int n, double[] x, double[] y, double[] z, Object[] nodeSource, Object source,
        boolean orient)
    {
        // A repeated closing point is dropped. Fewer than 3 remaining vertices add nothing. z must
        // not be null.
        if (n > 1 && Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1]))
        {
            n--;
        }
        if (n < 3)
        {
            return;
        }
        // With orient, a clockwise input is read backwards, so the polygon is always walked
        // counter-clockwise with its interior on the left.
        boolean reverse = orient && Geom2d.getArea(n, x, y) < 0.0;
        NetPolygon polygon = new NetPolygon(source);
        NetNode[] node = new NetNode[n];
        for (int ii = 0; ii < n; ii++)
        {
            int k = reverse ? (n - 1 - ii) : ii;
            // k maps the walk order back to the caller's index, so each node takes the source
            // given for its own vertex.
            node[ii] = getNode(x[k], y[k], z[k], (nodeSource == null) ? null : nodeSource[k], false, -1.0);
        }
        for (int ii = 0; ii < n; ii++)
        {
            NetNode node0 = node[ii];
            NetNode node1 = node[(ii + 1) % n];
            // skipSame reuses an edge already in the network, so neighbouring polygons share a
            // link. Links created here have no source of their own; the polygon keeps the source.
            NetLink link = addLink(node0, node1, null, true);
            if (link == null)
            {
                continue;
            }
            polygon.addLink(link);
            // Walking init to term puts the polygon on the link's left, otherwise on its right.
            if (link.getInitNode() == node0)
            {
                link.setPolygonL(polygon);
            }
            else
            {
                link.setPolygonR(polygon);
            }
        }
        // When merging vertices leave fewer than 3 links, no polygon is registered, but its nodes
        // and links stay in the network.
        if (polygon.getLinkCount() < 3)
        {
            return;
        }
        polygon.makePolyline();
        getPolygonTile().addPolygon(polygon);
    }

    /**
     *　点の列を面として追加する。各点はその位置の節点の出典になる
     */
    public final void addPolygon(Point3d[] point, boolean orient, Object source)
    {
        int n = point.length;
        double[] x = new double[n];
        double[] y = new double[n];
        double[] z = new double[n];
        for (int ii = 0; ii < n; ii++)
        {
            x[ii] = point[ii].x;
            y[ii] = point[ii].y;
            z[ii] = point[ii].z;
        }
        // Each Point3d is passed as the node source of its own vertex.
        addPolygon(n, x, y, z, point, source, orient);
    }

    /**
     *　面の配列。無ければ null
     */
    public final NetPolygon[] getNetPolygon()
    {
        // These accessors only delegate to the polygon tile, and return null, 0 or nothing while
        // no face has been built or added.
        return (polygonTile == null) ? null : polygonTile.getNetPolygon();
    }

    public final Object[] getPolygonArray()
    {
        return (polygonTile == null) ? null : polygonTile.getPolygonArray();
    }

    public final void makePolygonPolyline3d()
    {
        if (polygonTile != null)
        {
            polygonTile.makePolygonPolyline3d();
        }
    }

    public final void makePolygonTIN()
    {
        if (polygonTile != null)
        {
            polygonTile.makePolygonTIN();
        }
    }

    public final int referTriPoint(ArrayList triPointList)
    {
        return (polygonTile == null) ? 0 : polygonTile.referTriPoint(triPointList);
    }

    public final void referTriPointTile(ArrayList triPointTileList)
    {
        if (polygonTile != null)
        {
            polygonTile.referTriPointTile(triPointTileList);
        }
    }

    /**
     *　(x,y) を含む最も小さい面。無ければ null
     */
    public final NetPolygon searchMinPolygon(double x, double y)
    {
        return (polygonTile == null) ? null : polygonTile.searchMinPolygon(x, y);
    }

    /**
     *　面の外形に同じ線分があるか
     */
    public final boolean hasSameSegmentPolygon(double x0, double y0, double x1, double y1, boolean useMapTolerance)
    {
        return (polygonTile != null) && polygonTile.hasSameSegment(x0, y0, x1, y1, useMapTolerance);
    }

    /**
     *　面を、折線の頂点をたどるリンクからなる面に置き換える。polyline が null なら面を無くす
     */
    public final void replaceNetPolygon(Polyline3d[] polyline, Object[] source)
    {
        // Every face slot is cleared and the tile dropped before rebuilding, so old faces do not
        // survive the replacement.
        for (NetLink link : linkTile.getLinkList())
        {
            link.setPolygonL(null);
            link.setPolygonR(null);
        }
        if (polygonTile != null)
        {
            polygonTile = null;
        }
        // A null polyline array leaves the network with no faces at all.
        if (polyline == null)
        {
            return;
        }
        NetPolygonTile tile = getPolygonTile();
        for (int ii = 0; ii < polyline.length; ii++)
        {
            // source, when given, is read in step with polyline, so it needs at least as many
            // entries.
            NetPolygon polygon = new NetPolygon((source == null) ? null : source[ii]);
            int n = polyline[ii].size();
            double[] x = polyline[ii].getX();
            double[] y = polyline[ii].getY();
            // No nodes or links are created: each vertex must match an existing node, and each
            // step must follow an existing link between consecutive nodes.
            NetNode node0 = searchNode(x[0], y[0]);
            for (int kk = 1; kk < n && node0 != null; kk++)
            {
                NetNode node1 = searchNode(x[kk], y[kk]);
                NetLink link = (node1 == null) ? null : node0.getLink(node1);
                // A missing node or link ends this polygon's walk after logging its indices. The
                // links collected so far are kept.
                if (link == null)
                {
                    ErrorLog.println("NetWork::replaceNetPolygon no link ii=" + ii + " kk=" + kk);
                    break;
                }
                polygon.addLink(link);
                if (link.getInitNode() == node0)
                {
                    link.setPolygonL(polygon);
                }
                else
                {
                    link.setPolygonR(polygon);
                }
                node0 = node1;
            }
            // Only polygons with at least 3 matched links are registered.
            if (polygon.getLinkCount() >= 3)
            {
                polygon.makePolyline();
                tile.addPolygon(polygon);
            }
        }
    }

    //=========================================================================
    // 編集

    /**
     *　他のリンクの途中に乗っている端点で、そのリンクを分けて端点とつなぐ
     *　@return 分けたリンクの数
     */
    public final int insertTerminalLink()
    {
        int count = 0;
        // The terminal list is taken once up front, before any link is split.
        NetNode[] terminal = getTerminalNode();
        if (terminal == null)
        {
            return 0;
        }
        double tol = Geom2d.getMapTolerance099();
        for (NetNode node : terminal)
        {
            ArrayList list = new ArrayList();
            // The terminal's own link is excluded from the search, and links touching the terminal
            // are skipped below.
            pickLink(node.x, node.y, tol, node.getLink(0), list);
            for (Object obj : list)
            {
                NetLink link = (NetLink)obj;
                if (link.getInitNode() == node || link.getTermNode() == node)
                {
                    continue;
                }
                // Only the first qualifying link is split, through the terminal's exact position.
                // For a terminal at (5,0.001) on link (0,0)-(10,0), this gives (0,0)-(5,0.001) and
                // (5,0.001)-(10,0), and the terminal becomes a 3-link branch.
                splitLink(link, node);
                count++;
                break;
            }
        }
        return count;
    }

    /**
     *　端点から、その端点のパス以外で最も近いリンク上の点へリンクを加えてつなぐ
     *　@param checkInfo つないだ位置の記録先(null 可)
     *　@return つないだ数
     */
    public final int insertTerminalLinkNear(CheckInfo checkInfo)
    {
        NetNode[] terminal = getTerminalNode();
        if (terminal == null)
        {
            return 0;
        }
        int count = 0;
        for (NetNode node : terminal)
        {
            // Earlier iterations may already have joined links to this node, so it is rechecked
            // for still being a terminal.
            if (node.getLinkCount() != 1)
            {
                continue;
            }
            IdentityHashMap<NetNode, NetNode> own = new IdentityHashMap<NetNode, NetNode>();
            // Collects every node on the terminal's own path, up to the first branch or terminal.
            for (NetNode pathNode : tracePath(node, node.getLink(0)))
            {
                own.put(pathNode, pathNode);
            }
            NetLink nearest = null;
            double min = Double.POSITIVE_INFINITY;
            for (NetLink link : linkTile.getLinkList())
            {
                // Skips links with both ends on the terminal's own path, so it cannot reconnect to
                // itself. A link with just one end there, such as one leaving the path's branch,
                // stays a candidate.
                if (own.containsKey(link.getInitNode()) && own.containsKey(link.getTermNode()))
                {
                    continue;
                }
                double d = NetLinkTile.distance(node.x, node.y, link);
                if (d < min)
                {
                    min = d;
                    nearest = link;
                }
            }
            if (nearest == null)
            {
                continue;
            }
            NetNode a = nearest.getInitNode();
            NetNode b = nearest.getTermNode();
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double len2 = dx * dx + dy * dy;
            // t projects the terminal onto the link and is clamped to the segment. For node (5,3)
            // and link (0,0)-(10,0), t = 50/100 = 0.5 and the foot is (5,0), with z interpolated
            // the same way.
            double t = (len2 == 0.0) ? 0.0 : ((node.x - a.x) * dx + (node.y - a.y) * dy) / len2;
            t = Math.max(0.0, Math.min(1.0, t));
            // getNode snaps the foot to an existing node within tolerance, possibly an end of the
            // link, in which case nothing is split.
            NetNode foot = getNode(a.x + dx * t, a.y + dy * t, a.z + (b.z - a.z) * t, null, false, -1.0);
            if (foot != a && foot != b)
            {
                splitLink(nearest, foot);
            }
            // The new link carries the source of the terminal's original link, and skipSame avoids
            // duplicating an existing connection.
            addLink(node, foot, node.getLink(0).getSource(), true);
            count++;
            if (checkInfo != null)
            {
                boolean show = !AppOpt.hide(checkInfo.size());
                // Entries are numbered from 1 by the current size. The message carries the
                // distance to the chosen link, and the show flag comes from AppOpt.hide for that
                // entry count.
                checkInfo.addInfo(checkInfo.size() + 1, "端点をつないだ 距離=" + min, node.getSource(),
                    new Point3d(node.x, node.y, node.z), show);
            }
        }
        return count;
    }

    /**
     *　リンクを節点 node で2本に分ける
     */
    private void splitLink(NetLink link, NetNode node)
    {
        NetNode a = link.getInitNode();
        NetNode b = link.getTermNode();
        Object source = link.getSource();
        // The old link is removed before the halves are added, and the halves keep its
        // a-to-node-to-b direction. Only its source is passed on, not its side marks or face
        // slots.
        removeLink(link);
        addLink(a, node, source, false);
        addLink(node, b, source, false);
    }

    /**
     *　両端が分岐のリンクを取り除く
     *　@return 取り除いた数
     */
    public final int deleteLinkBetweenBranch()
    {
        int count = 0;
        // Degrees are read at the moment each link is checked, so removing one link can drop a
        // neighbour to degree 2 and spare links checked later.
        for (NetLink link : linkTile.getLinkList().toArray(new NetLink[0]))
        {
            if (link.getInitNode().getLinkCount() > 2 && link.getTermNode().getLinkCount() > 2)
            {
                removeLink(link);
                count++;
            }
        }
        return count;
    }

    /**
     *　分岐から出るパスのうち短い方を取り除く。
     *　toTerminal なら分岐と端点の間のパスのうち、その分岐で最も短いものを、
     *　そうでなければ同じ2つの分岐を結ぶ複数のパスのうち短いものを取り除く
     *　@return 取り除いたパスの数
     */
    public final int deleteShorterPath(boolean toTerminal)
    {
        NetPath[] path = getNetPath();
        if (path == null)
        {
            return 0;
        }
        IdentityHashMap<NetPath, NetPath> remove = new IdentityHashMap<NetPath, NetPath>();
        for (int ii = 0; ii < path.length; ii++)
        {
            NetNode first = path[ii].getFirstNode();
            NetNode last = path[ii].getLastNode();
            double length = path[ii].getLength2D();
            for (int jj = 0; jj < path.length; jj++)
            {
                if (ii == jj || remove.containsKey(path[jj]))
                {
                    continue;
                }
                NetNode first2 = path[jj].getFirstNode();
                NetNode last2 = path[jj].getLastNode();
                double length2 = path[jj].getLength2D();
                // A tie is broken by index, so of two equal-length paths only the later one counts
                // as shorter and is removed.
                boolean longer = length2 > length || (length2 == length && jj < ii);
                if (toTerminal)
                {
                    // 同じ分岐から端点へ向かうパスがより長ければ、こちらを取り除く
                    NetNode branch = (first.getLinkCount() > 2 && last.getLinkCount() == 1) ? first
                        : (last.getLinkCount() > 2 && first.getLinkCount() == 1) ? last : null;
                    // Only paths from a branch to a terminal qualify here. A path is removed when
                    // a longer terminal path leaves the same branch, so each branch keeps only its
                    // longest spur.
                    if (branch != null && longer && (first2 == branch || last2 == branch)
                        && (first2.getLinkCount() == 1 || last2.getLinkCount() == 1))
                    {
                        remove.put(path[ii], path[ii]);
                        break;
                    }
                }
                else if (first.getLinkCount() > 2 && last.getLinkCount() > 2 && longer
                    && ((first2 == first && last2 == last) || (first2 == last && last2 == first)))
                {
                    // For a path between two branches, it is removed when another path joins the
                    // same two branches, in either direction, and is longer, so only the longest
                    // of such parallel paths remains.
                    remove.put(path[ii], path[ii]);
                    break;
                }
            }
        }
        for (NetPath netPath : remove.keySet())
        {
            // All deletions happen after the comparisons, so every degree and length above is
            // taken from the unchanged network.
            netPath.deleteLink(linkTile);
        }
        return remove.size();
    }

    /**
     *　TIN の谷線・尾根線に沿うリンクを取り除く。リンクの中点から両側に offset 離れた点の
     *　TIN の標高が共にリンクより高い(谷)か共に低い(尾根)なら取り除く
     *　@return 取り除いた数
     */
    public final int deleteValleysAndRidgelines0(TriPointTile tin, double offset)
    {
        int count = 0;
        Point3d left = new Point3d();
        Point3d right = new Point3d();
        for (NetLink link : linkTile.getLinkList().toArray(new NetLink[0]))
        {
            NetNode a = link.getInitNode();
            NetNode b = link.getTermNode();
            double length = link.getLength2D();
            // Zero-length links are skipped, because the normal below would divide by zero.
            if (length == 0.0)
            {
                continue;
            }
            double mx = (a.x + b.x) / 2.0;
            double my = (a.y + b.y) / 2.0;
            double mz = (a.z + b.z) / 2.0;
            // (ox,oy) is the unit left normal scaled by offset. For link (0,0)-(10,0) and offset
            // 1, the probes are (5,1) on the left and (5,-1) on the right.
            double ox = -(b.y - a.y) / length * offset;
            double oy = (b.x - a.x) / length * offset;
            left.x = mx + ox;
            left.y = my + oy;
            right.x = mx - ox;
            right.y = my - oy;
            // A link is kept when either probe fails getElevationOnTin, since its surroundings
            // cannot be judged.
            if (!tin.getElevationOnTin(left) || !tin.getElevationOnTin(right))
            {
                continue;
            }
            // The probe elevations are compared strictly with the average of the link's end
            // elevations. A slope, higher on one side and lower on the other, keeps the link.
            if ((left.z > mz && right.z > mz) || (left.z < mz && right.z < mz))
            {
                removeLink(link);
                count++;
            }
        }
        return count;
    }

    //=========================================================================
    // 一覧

    /**
     *　結線数2の節点で2本のリンクのなす角が angle(ラジアン)より小さいもの。
     *　その角を節点の汎用値(Double)に入れる。無ければ null
     */
    public final NetNode[] listupAngle(double angle)
    {
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        for (NetNode node : nodeList)
        {
            if (node.getLinkCount() != 2)
            {
                continue;
            }
            NetNode p0 = node.getLink(0).getOppositeNode(node);
            NetNode p1 = node.getLink(1).getOppositeNode(node);
            // Difference of the directions to the two neighbours, folded below into [0, π].
            // Neighbours at (1,0) and (0,1) from the node give π/2, a straight pass gives π, and a
            // sharp spike gives a value near 0.
            double a = Math.abs(Math.atan2(p0.y - node.y, p0.x - node.x) - Math.atan2(p1.y - node.y, p1.x - node.x));
            if (a > Math.PI)
            {
                a = 2.0 * Math.PI - a;
            }
            if (a < angle)
            {
                // Each selected node's general value is set to its angle.
                node.setGeneral(Double.valueOf(a));
                list.add(node);
            }
        }
        if (list.isEmpty())
        {
            return null;
        }
        return list.toArray(new NetNode[list.size()]);
    }

    private int addNodeInfo(NetNode[] node, String text, boolean withPoint, CheckInfo checkInfo)
    {
        // A null array adds nothing, and then checkInfo is not touched, so it may be null only in
        // that case.
        if (node == null)
        {
            return 0;
        }
        for (NetNode netNode : node)
        {
            // Entries are numbered from 1 by the current size. Without withPoint the point is
            // never shown, whatever AppOpt.hide returns.
            boolean show = withPoint && !AppOpt.hide(checkInfo.size());
            checkInfo.addInfo(checkInfo.size() + 1, text, netNode.getSource(),
                new Point3d(netNode.x, netNode.y, netNode.z), show);
        }
        return node.length;
    }

    /**
     *　分岐を label の分岐として checkInfo に加え、加えた数を返す
     */
    public final int listupBranch(String label, CheckInfo checkInfo)
    {
        // Labels each branch with the given label plus the branch suffix, showing points unless
        // AppOpt.hide suppresses them.
        return addNodeInfo(getBranchNode(), label + "の分岐", true, checkInfo);
    }

    /**
     *　分岐の一覧。withPoint なら位置と出典も記録する
     */
    public final CheckInfo listupBranch(String label, boolean withPoint)
    {
        CheckInfo checkInfo = new CheckInfo(10);
        addNodeInfo(getBranchNode(), label + "の分岐", withPoint, checkInfo);
        return checkInfo;
    }

    /**
     *　端点の一覧。withPoint なら位置と出典も記録する
     */
    public final CheckInfo listupTerminal(String label, boolean withPoint)
    {
        CheckInfo checkInfo = new CheckInfo(10);
        addNodeInfo(getTerminalNode(), label + "の端点", withPoint, checkInfo);
        return checkInfo;
    }

    /**
     *　分岐から出るパスに length より短いものがある分岐を checkInfo に加え、加えた数を返す
     */
    public final int listupBranch(double length, String text, CheckInfo checkInfo)
    {
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        for (NetNode node : nodeList)
        {
            if (node.getLinkCount() <= 2)
            {
                continue;
            }
            for (int ii = 0; ii < node.getLinkCount(); ii++)
            {
                // Each link leaving the branch is traced to its next branch, terminal or back to
                // this node, and the path's 2D length is summed.
                ArrayList<NetNode> nodes = tracePath(node, node.getLink(ii));
                double sum = 0.0;
                for (int kk = 1; kk < nodes.size(); kk++)
                {
                    sum += Math.hypot(nodes.get(kk).x - nodes.get(kk - 1).x, nodes.get(kk).y - nodes.get(kk - 1).y);
                }
                if (sum < length)
                {
                    // A branch is listed at most once, at its first short path. A short path
                    // between two branches is found from both ends, so both may be listed.
                    list.add(node);
                    break;
                }
            }
        }
        return addNodeInfo(list.isEmpty() ? null : list.toArray(new NetNode[list.size()]), text, true, checkInfo);
    }
}
