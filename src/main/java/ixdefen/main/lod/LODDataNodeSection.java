/*
 * Computes the cross-section lines of a 2D polyline over the finest TIN of an LOD quadtree.
 * getSection takes the bounding box of the vertices and asks the tree for a TriPointTile covering
 * it. It then registers this object as the tile's 3D polyline destination, so each polyline the
 * tile produces comes back through addPolyline into sectionList. The list exists only during that
 * call, and synchronized keeps concurrent calls from sharing it.
 */
package ixdefen.main.lod;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;

/**
 * LOD の最も細かい TIN で折線の断面線(TIN の上にある部分ごとの3次元の折線)を求める
 */
public class LODDataNodeSection implements PolylineProcessable {

	/** LOD の四分木の根 */
	private final LODDataNode lodDataNode;

	/** 断面線の受け皿(getSection の間だけ使う) */
	private ArrayList<Polyline3d> sectionList;

	/**
	 * コンストラクタ
	 * @param lodDataNode LOD の四分木の根
	 */
	public LODDataNodeSection(LODDataNode lodDataNode) {
		this.lodDataNode = lodDataNode;
	}

	public LODDataNode getLodDataNode() {
		return lodDataNode;
	}

	/**
	 * 2点を結ぶ線分の断面線
	 * @return TIN の上にある部分ごとの断面線。なければ null
	 */
	public Polyline3d[] getSection(double x0, double y0, double x1, double y1) {
		return getSection(2, new double[] {x0, x1}, new double[] {y0, y1});
	}

	/**
	 * 折線の断面線
	 * @param count 頂点の数
	 * @return TIN の上にある部分ごとの断面線。なければ null
	 */
	public synchronized Polyline3d[] getSection(int count, double[] x, double[] y) {
		// Fewer than two vertices make no line, so null is returned before any tile is built.
		if (count < 2) {
			return null;
		}
		Rect2d rect = new Rect2d();
		rect.expand(count, x, y);
		TriPointTile tile = lodDataNode.createTriPointTile(rect);
		if (tile == null) {
			return null;
		}
		sectionList = new ArrayList<Polyline3d>();
		tile.set3DPolylineDestination(this);
		tile.processTo3DMulti(count, x, y, null);
		// Detached right away so that the tile stops feeding this object once the call ends.
		tile.set3DPolylineDestination(null);
		ArrayList<Polyline3d> list = sectionList;
		// Cleared before returning, so addPolyline calls arriving outside getSection are ignored.
		sectionList = null;
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * 断面線を受け取る
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		// Pieces with fewer than two points are dropped, so every returned polyline has at least
		// two points.
		if (sectionList != null && polyline3d.size() >= 2) {
			sectionList.add(polyline3d);
		}
	}
}
