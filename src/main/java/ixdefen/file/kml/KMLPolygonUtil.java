/*
 * Builds one TIN from several KML polygons. Each outline is cloned, reversed when its signed 2D
 * area is negative, and triangulated on its own. The resulting per-polygon tiles are then merged
 * into one TriPointTile.
 */
package ixdefen.file.kml;

import ixdefen.geometry.Polyline3d;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.Chk;

public class KMLPolygonUtil {
	
	
	/**
	 * 複数のポリゴンからのＴＩＮの作成
	 * @param kmlPolygon ポリゴン配列
	 * @return TIN 作成されたＴＩＮ(作成できない場合はnull)
	 */
	public static TriPointTile createTriPointTile(KMLPolygon[] kmlPolygon) {
		
		// 入力チェック
		if (kmlPolygon == null || kmlPolygon.length == 0) return null;
		
		// 複数のポリゴンからのＴＩＮの作成(面積が負のポリゴンの向きを変える)
		Polyline3d[] polyline3d = new Polyline3d[kmlPolygon.length];
		for (int ii = 0; ii < polyline3d.length; ++ii) {
			polyline3d[ii] = kmlPolygon[ii].createPolyline3d();
			double area = polyline3d[ii].getArea2D();
			Chk.wrt("KMLPolygonUtil::createTriPointTile ii="+ii+" area="+area);
			// Outlines with negative signed area are reversed before triangulation. Zero or
			// positive ones are used as given.
			if (area < 0) polyline3d[ii].reverse();
		}
		
		// 複数のポリゴンの結合
		TriPointTile[] tile = new TriPointTile[polyline3d.length];
		for (int ii = 0; ii < polyline3d.length; ++ii) {
			tile[ii] = TINUtil.createPolygonTIN(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY(), polyline3d[ii].getZ(), 3);
		}
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(tile);
		// Also returns null when the merge yields no tile, so callers must check the result.
		if (triPointTile == null) return null;
		Chk.wrt("KMLPolygonUtil::createTriPointTile triangle size="+triPointTile.size());
		return triPointTile;
	}
}
