/*
 * Builds a temporary NetWork from geometry so that link topology can be used. One helper joins
 * polylines at shared ends into chains, and another greedily chains those pieces into a single
 * line. Others outline polygons by merging them, group connected links, and list or add links
 * along a rectangle's border. Each builder first takes a bounding rectangle and a total vertex
 * count to size the network, then adds the geometry and reads the result back.
 */
package ixdefen.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Point3d;

/**
 *　NetWork を使って線をつなぐ、外形線を作るなどのユーティリティ
 */
public class NetUtil
{
    /**
     *　折線の端点どうしをつないだ折線(分岐で切れる)の配列
     */
    public static Polyline3d[] getConnectedPolyline3d(ArrayList polylineList)
    {
        Rect2d rect = new Rect2d();
        int count = 0;
        for (Object obj : polylineList)
        {
            rect.expand((Polyline3d)obj);
            count += ((Polyline3d)obj).size();
        }
        // The capacity is the total vertex count across all polylines, with a minimum of 1 for an
        // empty list.
        NetWork netWork = new NetWork(rect, Math.max(1, count));
        for (Object obj : polylineList)
        {
            Polyline3d polyline = (Polyline3d)obj;
            // Each polyline goes in as a chain of links and is itself used as the source of those
            // links.
            netWork.addLink(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), polyline);
        }
        NetPath[] netPath = netWork.getNetPath();
        if (netPath == null)
        {
            // A null path result from the network becomes an empty array, so callers never receive
            // null.
            return new Polyline3d[0];
        }
        Polyline3d[] result = new Polyline3d[netPath.length];
        for (int ii = 0; ii < netPath.length; ii++)
        {
            result[ii] = netPath[ii].createPolyline3d();
        }
        return result;
    }

    /**
     *　平面の折線の端点どうしをつないだ折線の配列
     */
    public static Polyline2d[] getConnectedPolyline2d(Polyline2d[] polyline2d)
    {
        ArrayList<Polyline3d> list = new ArrayList<Polyline3d>(polyline2d.length);
        for (Polyline2d polyline : polyline2d)
        {
            // z is filled with zeros so that the 3D path logic can join 2D lines. The z values are
            // dropped again below.
            list.add(new Polyline3d(polyline.size(), polyline.getX(), polyline.getY(), new double[polyline.size()]));
        }
        Polyline3d[] connected = getConnectedPolyline3d(list);
        Polyline2d[] result = new Polyline2d[connected.length];
        for (int ii = 0; ii < connected.length; ii++)
        {
            result[ii] = new Polyline2d(connected[ii].size(), connected[ii].getX(), connected[ii].getY());
        }
        return result;
    }

    /**
     *　折線をつないで1本にする。つながらない所は近い端どうしを結び、その位置を checkInfo に記録する
     */
    public static Polyline3d getConnectedOnePolyline(Polyline3d[] polyline3d, CheckInfo checkInfo)
    {
        Polyline3d[] pieces = getConnectedPolyline3d(new ArrayList<Polyline3d>(Arrays.asList(polyline3d)));
        if (pieces.length == 0)
        {
            return null;
        }
        // 最も長いものから始め、端の近いものを順につなぐ
        ArrayList<Polyline3d> rest = new ArrayList<Polyline3d>(Arrays.asList(pieces));
        // The longest piece by 2D length is chosen first. When lengths are equal, the piece
        // earlier in the list is kept.
        Polyline3d first = rest.get(0);
        for (Polyline3d piece : rest)
        {
            if (piece.getLength2D() > first.getLength2D())
            {
                first = piece;
            }
        }
        rest.remove(first);
        ArrayList<Point3d> points = toPoints(first);
        while (!rest.isEmpty())
        {
            // Only the tail of the growing line is extended. Pieces are never added in front of
            // the first one.
            Point3d end = points.get(points.size() - 1);
            Polyline3d nearest = null;
            boolean reverse = false;
            double min = Double.POSITIVE_INFINITY;
            for (Polyline3d piece : rest)
            {
                ArrayList<Point3d> p = toPoints(piece);
                double d0 = end.distance(p.get(0));
                double d1 = end.distance(p.get(p.size() - 1));
                // The comparison is strict, so when two pieces are equally near, the earlier one
                // wins. Example: with the end at (10,0) and a piece running from (30,0) to (11,0),
                // d0=20 and d1=1, so the piece is reversed and joined across a gap of 1.
                if (Math.min(d0, d1) < min)
                {
                    min = Math.min(d0, d1);
                    nearest = piece;
                    reverse = d1 < d0;
                }
            }
            rest.remove(nearest);
            ArrayList<Point3d> add = toPoints(nearest);
            if (reverse)
            {
                Collections.reverse(add);
            }
            if (checkInfo != null)
            {
                // Entries are numbered from 1 in the order the gaps are bridged. AppOpt decides
                // from the current count whether each entry is shown.
                boolean show = !AppOpt.hide(checkInfo.size());
                checkInfo.addInfo(checkInfo.size() + 1, "つながらない線を結んだ 間隔=" + min, null, new Point3d(end), show);
            }
            // Joining only appends the points. When two pieces share an end point, such as at a
            // branch, min is 0, that point appears twice, and an entry with a spacing of 0 is
            // still recorded.
            points.addAll(add);
        }
        Polyline3d result = new Polyline3d(points.size());
        for (Point3d p : points)
        {
            result.add(p.x, p.y, p.z);
        }
        return result;
    }

    /**
     * Copies the first size() vertices into new Point3d objects. It is called for every remaining
     * piece on each pass, so the work grows with the square of the number of pieces.
     */
    private static ArrayList<Point3d> toPoints(Polyline3d polyline)
    {
        ArrayList<Point3d> list = new ArrayList<Point3d>(polyline.size());
        double[] x = polyline.getX(), y = polyline.getY(), z = polyline.getZ();
        for (int ii = 0; ii < polyline.size(); ii++)
        {
            list.add(new Point3d(x[ii], y[ii], z[ii]));
        }
        return list;
    }

    /**
     *　閉じた折線(多角形)を合わせた外形線。共有する辺は消える
     *　@param isClosed 各折線の最後の点が始点と同じ
     */
    public static Polyline3d[] createOutline(Polyline3d[] polygon, boolean isClosed)
    {
        Rect2d rect = new Rect2d();
        int count = 0;
        for (Polyline3d polyline : polygon)
        {
            rect.expand(polyline);
            count += polyline.size();
        }
        NetWork netWork = new NetWork(rect, Math.max(1, count));
        for (Polyline3d polyline : polygon)
        {
            // Each polygon's vertices are added with the polygon as their source. isClosed tells
            // the network whether the last vertex repeats the first.
            netWork.addPolygonForOutline(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(),
                polyline, isClosed);
        }
        return netWork.createOutlinePolyline3d();
    }

    /**
     *　つながったリンクの組の配列
     */
    public static NetLink[][] listupLinkGroup0(NetWork netWork)
    {
        // Groups are found breadth first: the group list also serves as the queue, and ii moves
        // through it while new links are appended.
        NetLink[] links = netWork.getLinkArray2();
        if (links == null)
        {
            return new NetLink[0][];
        }
        IdentityHashMap<NetLink, NetLink> done = new IdentityHashMap<NetLink, NetLink>();
        ArrayList<NetLink[]> groups = new ArrayList<NetLink[]>();
        for (NetLink start : links)
        {
            if (done.containsKey(start))
            {
                continue;
            }
            ArrayList<NetLink> group = new ArrayList<NetLink>();
            group.add(start);
            done.put(start, start);
            for (int ii = 0; ii < group.size(); ii++)
            {
                NetLink link = group.get(ii);
                for (NetNode node : new NetNode[]{link.getInitNode(), link.getTermNode()})
                {
                    for (int kk = 0; kk < node.getLinkCount(); kk++)
                    {
                        NetLink next = node.getLink(kk);
                        // put returns null only the first time a link is seen, so each link joins
                        // exactly one group, including the start link when its own nodes list it
                        // again.
                        if (done.put(next, next) == null)
                        {
                            group.add(next);
                        }
                    }
                }
            }
            groups.add(group.toArray(new NetLink[group.size()]));
        }
        return groups.toArray(new NetLink[groups.size()][]);
    }

    /**
     *　矩形の境界の上にある節点。sortAlong なら左下から左回りに境界に沿って並べる。無ければ null
     */
    public static NetNode[] listupNodeOnRectange(NetWork netWork, Rect2d rect, boolean sortAlong)
    {
        NetNode[] nodes = netWork.getNetNodeArray();
        if (nodes == null)
        {
            return null;
        }
        double tol = Geom2d.getMapTolerance099();
        ArrayList<NetNode> list = new ArrayList<NetNode>();
        for (NetNode node : nodes)
        {
            // A negative perimeter value means the node is not within tolerance of any of the four
            // edges.
            if (perimeter(rect, node.x, node.y, tol) >= 0.0)
            {
                list.add(node);
            }
        }
        if (list.isEmpty())
        {
            return null;
        }
        if (sortAlong)
        {
            list.sort((a, b) -> Double.compare(perimeter(rect, a.x, a.y, tol), perimeter(rect, b.x, b.y, tol)));
        }
        return list.toArray(new NetNode[list.size()]);
    }

    /**
     *　境界上の点の、左下から左回りに測った境界上の距離。境界上に無ければ -1
     */
    private static double perimeter(Rect2d rect, double x, double y, double tol)
    {
        // Distances run along the bottom edge 0..w, the right edge w..w+h, the top edge w+h..2w+h
        // and the left edge 2w+h..2w+2h. Example: for a rectangle from (0,0) to (10,5), the point
        // (10,2) gives 12, (4,5) gives 21 and (0,3) gives 27. A corner takes the first matching
        // edge, so (10,0) gives 10.
        double w = rect.maxX - rect.minX;
        double h = rect.maxY - rect.minY;
        boolean inX = x >= rect.minX - tol && x <= rect.maxX + tol;
        boolean inY = y >= rect.minY - tol && y <= rect.maxY + tol;
        if (inX && Math.abs(y - rect.minY) <= tol)
        {
            return x - rect.minX;
        }
        if (inY && Math.abs(x - rect.maxX) <= tol)
        {
            return w + (y - rect.minY);
        }
        if (inX && Math.abs(y - rect.maxY) <= tol)
        {
            return w + h + (rect.maxX - x);
        }
        if (inY && Math.abs(x - rect.minX) <= tol)
        {
            return 2.0 * w + h + (rect.maxY - y);
        }
        return -1.0;
    }

    /**
     *　矩形の境界を、境界上の節点と四隅で区切ったリンクとして加える(既にある所は加えない)
     */
    public static void appendLinkOnRectangle(NetWork netWork, Rect2d rect)
    {
        // Each corner that has no node yet is added with z 0 and a null source.
        double[][] corner = {{rect.minX, rect.minY}, {rect.maxX, rect.minY}, {rect.maxX, rect.maxY}, {rect.minX, rect.maxY}};
        for (double[] c : corner)
        {
            if (netWork.searchNode(c[0], c[1]) == null)
            {
                netWork.addLink3D(c[0], c[1], 0.0, null);
            }
        }
        NetNode[] nodes = listupNodeOnRectange(netWork, rect, true);
        ArrayList list = new ArrayList();
        for (int ii = 0; ii < nodes.length; ii++)
        {
            NetNode a = nodes[ii];
            // The modulo joins the last node back to the first, which closes the loop around the
            // border.
            NetNode b = nodes[(ii + 1) % nodes.length];
            // pickLink appends to the list, so the list is cleared before each test.
            list.clear();
            // A pair is skipped when the nodes are already linked or when any link passes within
            // tolerance of their midpoint, which keeps existing border edges from being doubled.
            if (a.getLink(b) != null || netWork.pickLink((a.x + b.x) / 2.0, (a.y + b.y) / 2.0,
                Geom2d.getMapTolerance099(), null, list) > 0)
            {
                continue;
            }
            netWork.addLink(a.x, a.y, a.z, a.getSource(), b.x, b.y, b.z, b.getSource(), null, true);
        }
    }
}
