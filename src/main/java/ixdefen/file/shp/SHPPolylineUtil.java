/*
 * Turns shapefile records into polyline arrays and loads those polylines into checker structures.
 * getShpPolylineArray gathers the polylines from the records, and its result feeds the other three
 * methods. createPolyline2d builds plain XY geometry from them. createPolylineChecker and
 * createHoriChecker size their checker over the combined rectangle from getRect, register only
 * polylines with at least two points, and report a count.
 */
package ixdefen.file.shp;

import java.util.ArrayList;

import ixdefen.check.HoriChecker;
import ixdefen.check.PolylineChecker;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Reportable;

/**
 * SHPPolylineの配列の処理
 */
public class SHPPolylineUtil {

	/**
	 * レコードの削除されていないポリラインを集める　無ければnull
	 */
	public static SHPPolyline[] getShpPolylineArray(SHPRecord[] shpRecord) {
		// Each record appends its own polylines to this shared list, so the result keeps the order
		// of the records.
		ArrayList list = new ArrayList();
		for (int i = 0; i < shpRecord.length; i++) {
			shpRecord[i].getShpPolylineAlive(list);
		}
		// An empty result gives null, not a zero-length array, so callers must check before
		// passing it to the other methods here.
		if (list.isEmpty()) {
			return null;
		}
		return (SHPPolyline[])list.toArray(new SHPPolyline[list.size()]);
	}

	/**
	 * 各ポリラインのXYのPolyline2d
	 */
	public static Polyline2d[] createPolyline2d(SHPPolyline[] shpPolyline) {
		Polyline2d[] polyline2d = new Polyline2d[shpPolyline.length];
		for (int i = 0; i < shpPolyline.length; i++) {
			polyline2d[i] = shpPolyline[i].createPolyline2d();
		}
		return polyline2d;
	}

	/**
	 * 2点以上のポリラインを登録したPolylineChecker(元データはSHPPolyline)
	 */
	public static PolylineChecker createPolylineChecker(SHPPolyline[] shpPolyline, Reportable reportable) {
		// max(..., 1) keeps the capacity positive for an empty array. The rectangle still covers
		// every polyline, short ones included.
		PolylineChecker polylineChecker = new PolylineChecker(getRect(shpPolyline), Math.max(shpPolyline.length, 1));
		for (int i = 0; i < shpPolyline.length; i++) {
			if (shpPolyline[i].getCount() < 2) {
				continue;
			}
			polylineChecker.addPolyline(shpPolyline[i].getCount(), shpPolyline[i].getX(), shpPolyline[i].getY(),
					shpPolyline[i].getZ(), shpPolyline[i]);
		}
		reportable.report(Reportable.REPORT, "ポリラインの数=" + polylineChecker.size());
		return polylineChecker;
	}

	/**
	 * 2点以上のポリラインの線分を登録したHoriChecker(元データはSHPPolyline)
	 */
	public static HoriChecker createHoriChecker(SHPPolyline[] shpPolyline, Reportable reportable) {
		// The vertex total counts every polyline, including those with fewer than two points that
		// are skipped below, so the reported number can exceed what is registered.
		int count = 0;
		for (int i = 0; i < shpPolyline.length; i++) {
			count += shpPolyline[i].getCount();
		}
		HoriChecker horiChecker = new HoriChecker(getRect(shpPolyline), Math.max(count, 1), true);
		for (int i = 0; i < shpPolyline.length; i++) {
			if (shpPolyline[i].getCount() < 2) {
				continue;
			}
			horiChecker.addPolyline(shpPolyline[i].getCount(), shpPolyline[i].getX(), shpPolyline[i].getY(),
					shpPolyline[i].getZ(), shpPolyline[i]);
		}
		reportable.report(Reportable.REPORT, "頂点の数=" + count);
		return horiChecker;
	}

	private static Rect2d getRect(SHPPolyline[] shpPolyline) {
		Rect2d rect = new Rect2d();
		for (int i = 0; i < shpPolyline.length; i++) {
			rect.expand(shpPolyline[i].getCount(), shpPolyline[i].getX(), shpPolyline[i].getY());
		}
		return rect;
	}
}
