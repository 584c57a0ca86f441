/*
 * Indexes route nodes in a planar tile grid and a list, merging points at the same planar position
 * within map tolerance, and then works on the network as a whole. The usual order is: add nodes
 * (RouteLinkTile adds links between them), set elevations, call straightBranch to pair links
 * through branches, then trace polylines. Tracing follows each node's getThrough pairing and marks
 * links as traced. tracePath never clears those marks, so RouteLinkTile.resetShowed must run
 * between traces. The listup methods report branches, loose ends and steep links into a CheckInfo.
 */
package ixdefen.route;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.tin.TriSide;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * 路線の節点(RouteNode)をタイルに登録する。同じ平面位置の点は同じ節点になる。
 * リンクをたどった路線の折線も作る
 */
public class RouteNodeTile
{
	private static final double UNDEF = -999.0;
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

	private Tiles2d nodeTile;
	private ArrayList<RouteNode> nodeList;

	public RouteNodeTile(Rect2d rect2d, int capacity, int nodePerTile)
	{
		nodeTile = new Tiles2d(rect2d, Math.max(1, capacity), nodePerTile);
		nodeList = new ArrayList<RouteNode>(Math.max(1, capacity));
	}

	/**
	 * 平面位置 (x,y) の節点(地図の許容値内)。is3D なら標高も同じもの。無ければ null
	 */
	private RouteNode find(double x, double y, double z, boolean is3D)
	{
		ArrayList<RouteNode> list = new ArrayList<RouteNode>();
		// Candidates come from the tile holding (x,y); the first one within tolerance wins, so
		// when several nodes are close, list order decides.
		nodeTile.traverse(x, y, FILTER_ALL, false, list);
		for (RouteNode node : list)
		{
			if (!Geom2d.isSame(node.x, node.y, x, y))
			{
				continue;
			}
			// With is3D, z must also match, within the same map tolerance used in plan.
			if (is3D && Math.abs(node.z - z) > Geom2d.getMapTolerance099())
			{
				continue;
			}
			return node;
		}
		return null;
	}

	private RouteNode create(double x, double y, double z, Object source, TriSide triSide)
	{
		RouteNode node = new RouteNode(x, y, z, source, triSide);
		nodeList.add(node);
		nodeTile.addPoint(x, y, node);
		return node;
	}

	/**
	 * 三角形の辺上の標高の未定の節点を加える。同じ位置の節点があればそれを返す
	 */
	public final RouteNode addNode(double x, double y, TriSide triSide)
	{
		// Merging ignores z; an existing node is returned unchanged, keeping its own source,
		// triSide and elevation.
		RouteNode node = find(x, y, 0.0, false);
		return (node != null) ? node : create(x, y, UNDEF, null, triSide);
	}

	/**
	 * 節点を加える。同じ位置の節点があればそれを返し、その標高が未定なら z にする
	 */
	public final RouteNode addNode(double x, double y, double z, Object source)
	{
		// The lookup ignores z, so a point above or below an existing node reuses that node; an
		// existing elevation is kept and only an undefined one is filled.
		RouteNode node = find(x, y, z, false);
		if (node == null)
		{
			return create(x, y, z, source, null);
		}
		if (!node.isValidElevation())
		{
			node.setCoordZ(z);
		}
		return node;
	}

	public final RouteNode searchNode(double x, double y)
	{
		return find(x, y, 0.0, false);
	}

	public final RouteNode searchNode(double x, double y, double z)
	{
		return find(x, y, z, true);
	}

	public final Object[] getNodes()
	{
		return nodeList.toArray();
	}

	public final int size()
	{
		return nodeList.size();
	}

	/**
	 * (x,y) の節点があればその標高を z にして true
	 */
	public final boolean setElevation(double x, double y, double z)
	{
		RouteNode node = searchNode(x, y);
		if (node == null)
		{
			return false;
		}
		node.setCoordZ(z);
		return true;
	}

	/**
	 * 線分の上にある標高の未定の節点に、線分上で補間した標高を設定する
	 * @return 設定した節点の数
	 */
	public final int setSegmentElevation(double x0, double y0, double z0, double x1, double y1, double z1)
	{
		ArrayList<RouteNode> list = new ArrayList<RouteNode>();
		// Candidates come from the tiles along the segment; each is then projected and kept only
		// if its foot is within the segment and coincides with the node within tolerance.
		nodeTile.traverse(x0, y0, x1, y1, FILTER_ALL, false, list);
		double dx = x1 - x0, dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0)
		{
			return 0;
		}
		int count = 0;
		for (RouteNode node : list)
		{
			if (node.isValidElevation())
			{
				continue;
			}
			// Segment (0,0,10)-(10,0,20) and node (4,0) give t = 0.4 and z = 14.
			double t = ((node.x - x0) * dx + (node.y - y0) * dy) / len2;
			if (t < 0.0 || t > 1.0)
			{
				continue;
			}
			if (!Geom2d.isSame(x0 + dx * t, y0 + dy * t, node.x, node.y))
			{
				continue;
			}
			node.setCoordZ(z0 + (z1 - z0) * t);
			count++;
		}
		return count;
	}

	/**
	 * 分岐で、なす角が最も180度に近いリンクの組からまっすぐ続くものとして組にする
	 */
	public final void straightBranch()
	{
		for (RouteNode node : nodeList)
		{
			int n = node.getLinkCount();
			if (n < 3)
			{
				continue;
			}
			boolean[] used = new boolean[n];
			// Greedily pairs the two unused links with the smallest cosine, the most nearly
			// opposite, and repeats until no remaining pair is wider than a right angle; with 4
			// links up to two pairs form, with 3 at most one.
			for (;;)
			{
				int best0 = -1, best1 = -1;
				// Starting at 1 lets any real pair with a cosine below 1 be chosen; pairs whose
				// cosine comes out as 1, including zero-length legs, are never paired.
				double bestCos = 1.0;
				for (int i = 0; i < n; i++)
				{
					for (int j = i + 1; j < n; j++)
					{
						if (used[i] || used[j])
						{
							continue;
						}
						double cos = cosine(node, node.getLink(i), node.getLink(j));
						if (cos < bestCos)
						{
							bestCos = cos;
							best0 = i;
							best1 = j;
						}
					}
				}
				// 直角より開いていなければ組にしない
				if (best0 < 0 || bestCos >= 0.0)
				{
					break;
				}
				used[best0] = true;
				used[best1] = true;
				node.setStraight(node.getLink(best0), node.getLink(best1));
			}
		}
	}

	private static double cosine(RouteNode node, RouteLink link0, RouteLink link1)
	{
		RouteNode p0 = link0.getOppositeNode(node);
		RouteNode p1 = link1.getOppositeNode(node);
		double ax = p0.x - node.x, ay = p0.y - node.y, bx = p1.x - node.x, by = p1.y - node.y;
		double len = Math.hypot(ax, ay) * Math.hypot(bx, by);
		// A zero-length leg gives 1, the value that never forms a straight pair.
		return (len == 0.0) ? 1.0 : (ax * bx + ay * by) / len;
	}

	/**
	 * リンクをたどった路線の折線を作る。たどったリンクには印を付ける(先に印を消しておくこと)
	 */
	private ArrayList<Polyline3d> tracePath(ArrayList<Object> sources)
	{
		ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
		// Pass 0 starts only from links that cannot be passed through at their start node (ends,
		// branches, unpaired branch links); pass 1 picks up what is left, which can only be closed
		// loops of pass-through nodes.
		for (int pass = 0; pass < 2; pass++)
		{
			for (RouteNode start : nodeList)
			{
				// 1回目は通り抜けられない節点から、2回目は残った輪から始める
				for (int i = 0; i < start.getLinkCount(); i++)
				{
					RouteLink link = start.getLink(i);
					if (link.isShowed() || (pass == 0 && start.getThrough(link) != null))
					{
						continue;
					}
					Polyline3d line = new Polyline3d(16);
					line.add(start.x, start.y, start.z);
					RouteNode node = start;
					// Follows getThrough until it returns null at an end or an unpaired branch
					// link, or until it meets a traced link, which closes a loop back at its
					// start.
					while (link != null && !link.isShowed())
					{
						link.setShowed(true);
						node = link.getOppositeNode(node);
						line.add(node.x, node.y, node.z);
						link = node.getThrough(link);
					}
					result.add(line);
					// The starting link's source stands for the whole polyline; sources stays
					// index-aligned with result.
					sources.add(start.getLink(i).getSource());
				}
			}
		}
		return result;
	}

	public final Polyline3d[] getPolyline3d()
	{
		// Returns null rather than an empty array when nothing is traced, including when every
		// link is still marked from an earlier trace.
		ArrayList<Polyline3d> list = tracePath(new ArrayList<Object>());
		if (list.isEmpty())
		{
			return null;
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	public final void sendPathToProcessor(PolylineProcessable processable)
	{
		ArrayList<Object> sources = new ArrayList<Object>();
		ArrayList<Polyline3d> list = tracePath(sources);
		for (int i = 0; i < list.size(); i++)
		{
			processable.addPolyline(list.get(i), sources.get(i));
		}
	}

	/**
	 * 路線の折線を表示用の線として dmData に加える
	 */
	public final void setNodeForShow(DMData dmData)
	{
		ArrayList<Polyline3d> list = tracePath(new ArrayList<Object>());
		for (Polyline3d polyline : list)
		{
			dmData.addPolylineOnTin(new DMPolyline(null, CODE_SHOW, polyline, true, null));
		}
	}

	private void addInfo(CheckInfo checkInfo, int number, String text, RouteNode node)
	{
		// Whether the entry is shown depends on AppOpt.hide applied to the current entry count.
		boolean show = !AppOpt.hide(checkInfo.size());
		checkInfo.addInfo(number, text, node.getSource(), new Point3d(node.x, node.y, node.z), show);
	}

	/**
	 * 分岐(isAllBranch なら端点も)を label の項目として checkInfo に加える
	 * @param startNumber 番号の始まり(この次から振る)
	 * @return 加えた数
	 */
	public final int listupBranch(String label, int startNumber, CheckInfo checkInfo, boolean isAllBranch)
	{
		int count = 0;
		for (RouteNode node : nodeList)
		{
			int n = node.getLinkCount();
			// Branches have more than 2 links; ends (1 link) are added only with isAllBranch;
			// nodes with no links are never added.
			if (n > 2 || (isAllBranch && n == 1))
			{
				count++;
				// Numbers run consecutively from startNumber + 1.
				addInfo(checkInfo, startNumber + count, label + ((n > 2) ? "の分岐 リンク数=" + n : "の端点"), node);
			}
		}
		return count;
	}

	/**
	 * 端点のうち、範囲の境界上のものと、checkSegmentTile の線分の上のものを除いて checkInfo に加える
	 * @return 加えた数
	 */
	public final int listupTerminal(CheckInfo checkInfo, Rect2d[] rects, CheckSegmentTile checkSegmentTile)
	{
		int count = 0;
		double tol = Geom2d.getMapTolerance099();
		for (RouteNode node : nodeList)
		{
			if (node.getLinkCount() != 1)
			{
				continue;
			}
			boolean skip = false;
			for (int i = 0; rects != null && i < rects.length && !skip; i++)
			{
				Rect2d r = rects[i];
				// Each coordinate is compared separately with the rectangle's edge lines, x with
				// minX and maxX, y with minY and maxY.
				skip = r != null && (Math.abs(node.x - r.minX) <= tol || Math.abs(node.x - r.maxX) <= tol
					|| Math.abs(node.y - r.minY) <= tol || Math.abs(node.y - r.maxY) <= tol);
			}
			if (skip || (checkSegmentTile != null && checkSegmentTile.isOnSegment(node.x, node.y)))
			{
				continue;
			}
			count++;
			// Numbering follows checkInfo's current size, so entries continue after whatever is
			// already there.
			addInfo(checkInfo, checkInfo.size() + 1, "縁線の端点", node);
		}
		return count;
	}

	/**
	 * 勾配の角度(ラジアン)が tolAngle を超えるリンクを持つ節点を checkInfo に加える
	 * @return 加えた数
	 */
	public final int listupVerticalAngle(double tolAngle, CheckInfo checkInfo)
	{
		int count = 0;
		for (RouteNode node : nodeList)
		{
			if (!node.isValidElevation())
			{
				continue;
			}
			for (int i = 0; i < node.getLinkCount(); i++)
			{
				RouteNode other = node.getLink(i).getOppositeNode(node);
				if (!other.isValidElevation())
				{
					continue;
				}
				// Angle from the horizontal using the absolute rise: a rise of 1 over a planar run
				// of 1 gives pi/4; zero planar length gives pi/2.
				double angle = Math.atan2(Math.abs(other.z - node.z), Math.hypot(other.x - node.x, other.y - node.y));
				if (angle > tolAngle)
				{
					count++;
					addInfo(checkInfo, checkInfo.size() + 1, "勾配の大きい縁線 角度=" + Math.toDegrees(angle), node);
					// At most one entry per node, at its first steep link; a steep link is
					// reported from both ends when both have elevation.
					break;
				}
			}
		}
		return count;
	}

	public final void dumpReport()
	{
		Chk.wrt("RouteNodeTile::dumpReport nodeCount=" + nodeList.size());
	}
}
