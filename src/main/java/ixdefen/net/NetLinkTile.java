/*
 * Keeps every link in two places: a plain list and a Tiles2d spatial index keyed by the link's
 * segment. addLink inserts into both. removeLink takes the link out of the list and then walks the
 * tiles along the same segment so a filter can drop it. pickLink collects candidates from the
 * tiles inside a square around a point, and a filter then applies the exact point-to-segment
 * distance. The two filter objects are reused by every call, so calls on one instance must not
 * overlap.
 */
package ixdefen.net;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.TraverseFilter;

/**
 * NetLink をタイル化するクラス
 */
public class NetLinkTile
{
    private ArrayList<NetLink> linkList;
    private Tiles2d linkTile;
    /**
     * These single filter instances are reconfigured before each traversal instead of being
     * created per call.
     */
    private FilterRemove filterRemove = new FilterRemove();
    private FilterNear filterNear = new FilterNear();

    NetLinkTile(Rect2d rect2d, int initialCapacity, int linkPerTile)
    {
        linkList = new ArrayList<NetLink>(initialCapacity);
        linkTile = new Tiles2d(rect2d, initialCapacity, linkPerTile);
    }

    final void delete()
    {
        linkList.clear();
        linkTile.delete();
    }

    final void addLink(NetLink link)
    {
        NetNode n0 = link.getInitNode();
        NetNode n1 = link.getTermNode();
        linkList.add(link);
        linkTile.addSegment(n0.x, n0.y, n1.x, n1.y, link);
    }

    /**
     *　リンクをタイルと一覧から外す
     */
    public final void removeLink(NetLink link)
    {
        // A link missing from the list returns here, so no tile traversal is done for it. NetLink
        // does not override equals, so the list removes the link by identity.
        if (!linkList.remove(link))
        {
            return;
        }
        NetNode n0 = link.getInitNode();
        NetNode n1 = link.getTermNode();
        // The traversal uses the same end points as addSegment, so it reaches every tile that
        // holds the link.
        filterRemove.target = link;
        linkTile.traverse(n0.x, n0.y, n1.x, n1.y, filterRemove, false, null);
    }

    final int size()
    {
        return linkList.size();
    }

    /**
     *　一覧(内部のリストそのもの)
     */
    final ArrayList<NetLink> getLinkList()
    {
        return linkList;
    }

    /**
     *　(x,y) から distance 以内にあるリンクを ignore を除いて list に加え、加えた数を返す
     */
    final int pickLink(double x, double y, double distance, NetLink ignore, ArrayList list)
    {
        filterNear.setUp(x, y, distance, ignore);
        // The square of half-width distance is only a coarse filter. Links in it that are farther
        // away are rejected by FilterNear.
        linkTile.traverse(new Rect2d(x - distance, y - distance, x + distance, y + distance),
            filterNear, false, null);
        // setUp gave the filter a new result list, so the entries added here are not changed by
        // later queries. The return value counts only links within distance.
        list.addAll(filterNear.result);
        return filterNear.result.size();
    }

    /**
     *　点 (x,y) から線分への距離
     */
    static double distance(double x, double y, NetLink link)
    {
        NetNode a = link.getInitNode();
        NetNode b = link.getTermNode();
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double len2 = dx * dx + dy * dy;
        // For a zero-length link t is 0, which gives the distance to its start. Example: a=(0,0),
        // b=(10,0) and point (15,3) give t=1.5, clamped to 1, so the distance is hypot(-5,-3) ≈
        // 5.83.
        double t = (len2 == 0.0) ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy) / len2;
        t = Math.max(0.0, Math.min(1.0, t));
        return Math.hypot(a.x + dx * t - x, a.y + dy * t - y);
    }

    /**
     *　指定のリンクをタイルから取り除くフィルタ
     */
    private class FilterRemove implements TraverseFilter
    {
        NetLink target;

        public int acceptObject(Object object)
        {
            // The value 4 is returned only for the link being removed. Every other object gets 0.
            return (object == target) ? 4 : 0;
        }
    }

    /**
     *　点から指定距離以内のリンクを重複なく集めるフィルタ
     */
    private class FilterNear implements TraverseFilter
    {
        private double x, y, distance;
        private NetLink ignore;
        /**
         * One link can lie in several tiles, so this map records the links already tested in the
         * current query. setUp clears it.
         */
        private IdentityHashMap<NetLink, NetLink> done = new IdentityHashMap<NetLink, NetLink>();
        ArrayList<NetLink> result = new ArrayList<NetLink>();

        void setUp(double x, double y, double distance, NetLink ignore)
        {
            this.x = x;
            this.y = y;
            this.distance = distance;
            this.ignore = ignore;
            done.clear();
            result = new ArrayList<NetLink>();
        }

        public int acceptObject(Object object)
        {
            NetLink link = (NetLink)object;
            // put returns the previous value, so a non-null result means the link was already
            // seen. The ignore link is skipped before it is recorded.
            if (link == ignore || done.put(link, link) != null)
            {
                return 0;
            }
            if (distance(x, y, link) <= distance)
            {
                result.add(link);
            }
            // The filter always returns 0, whether or not the link was collected.
            return 0;
        }
    }
}
