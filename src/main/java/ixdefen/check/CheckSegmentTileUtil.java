package ixdefen.check;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * CheckSegmentTile を作るユーティリティ
 */
public class CheckSegmentTileUtil {

	/**
	 * 折線の全線分を登録した CheckSegmentTile。線分の出典はその折線
	 */
	public static CheckSegmentTile createCheckSegmentTile(Polyline3d[] polyline3d) {
		Rect2d rect = new Rect2d();
		int count = 0;
		for (Polyline3d polyline : polyline3d) {
			rect.expand(polyline);
			count += polyline.size();
		}
		CheckSegmentTile tile = new CheckSegmentTile(rect, Math.max(1, count));
		for (Polyline3d polyline : polyline3d) tile.addPolyline(polyline, polyline);
		return tile;
	}

	/**
	 * 外周と内周(穴)の全線分を登録した CheckSegmentTile。線分の出典はその多角形
	 */
	public static CheckSegmentTile createCheckSegmentTile(PolygonOutside[] polygonOutside) {
		Rect2d rect = new Rect2d();
		int count = 0;
		for (PolygonOutside polygon : polygonOutside) {
			rect.expand(polygon);
			count += polygon.size();
			for (int i = 0; i < polygon.getInsideSize(); i++) count += polygon.createInsidePolyline3d(i).size();
		}
		CheckSegmentTile tile = new CheckSegmentTile(rect, Math.max(1, count));
		for (PolygonOutside polygon : polygonOutside) {
			tile.addPolyline(polygon.size(), polygon.getX(), polygon.getY(), polygon.getZ(), polygon);
			for (int i = 0; i < polygon.getInsideSize(); i++) tile.addPolyline(polygon.createInsidePolyline3d(i), polygon);
		}
		return tile;
	}

	public static CheckSegmentTile createCheckSegmentTile(PolygonOutside polygonOutside) {
		return createCheckSegmentTile(new PolygonOutside[]{polygonOutside});
	}
}
