/*
 * Builds a CheckSegmentTile from polylines, from polygons with holes, or from flat polylines
 * lifted to one elevation. Each builder makes two passes over its input. The first pass grows a
 * bounding Rect2d and counts the points, which sizes the tile. The second pass adds every segment
 * and tags it with the object it came from, so later checks can trace a segment back to its
 * source.
 */
package ixdefen.check;

import java.util.Arrays;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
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
		// The point count is clamped to at least 1, so an empty input array still yields a valid,
		// empty tile over an unexpanded rectangle.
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
			// Hole rings are counted here and rebuilt again at the add step, so the capacity
			// covers both the outer and the inner boundaries.
			for (int i = 0; i < polygon.getInsideSize(); i++) count += polygon.createInsidePolyline3d(i).size();
		}
		CheckSegmentTile tile = new CheckSegmentTile(rect, Math.max(1, count));
		for (PolygonOutside polygon : polygonOutside) {
			// The outer ring is passed as raw arrays. The holes are passed as Polyline3d. Both
			// carry the polygon itself as their source, so a hit on a hole edge reports the owning
			// polygon.
			tile.addPolyline(polygon.size(), polygon.getX(), polygon.getY(), polygon.getZ(), polygon);
			for (int i = 0; i < polygon.getInsideSize(); i++) tile.addPolyline(polygon.createInsidePolyline3d(i), polygon);
		}
		return tile;
	}

	/**
	 * 平面の折線の全線分を標高 z で登録した CheckSegmentTile。線分の出典はその折線
	 */
	public static CheckSegmentTile createCheckSegmentTile(Polyline2d[] polyline2d, double z) {
		Polyline3d[] polyline3d = new Polyline3d[polyline2d.length];
		for (int i = 0; i < polyline2d.length; i++) {
			int n = polyline2d[i].size();
			double[] zArray = new double[n];
			Arrays.fill(zArray, z);
			// The x and y arrays of the 2D polyline are passed straight into the new 3D polyline.
			// Only z is a fresh array, filled with the given elevation.
			polyline3d[i] = new Polyline3d(n, polyline2d[i].getX(), polyline2d[i].getY(), zArray);
		}
		Rect2d rect = new Rect2d();
		int count = 0;
		for (Polyline3d polyline : polyline3d) {
			rect.expand(polyline);
			count += polyline.size();
		}
		CheckSegmentTile tile = new CheckSegmentTile(rect, Math.max(1, count));
		// The source is the original Polyline2d, not the temporary 3D copy, so callers get back
		// the object they passed in.
		for (int i = 0; i < polyline3d.length; i++) tile.addPolyline(polyline3d[i], polyline2d[i]);
		return tile;
	}

	public static CheckSegmentTile createCheckSegmentTile(PolygonOutside polygonOutside) {
		return createCheckSegmentTile(new PolygonOutside[]{polygonOutside});
	}
}
