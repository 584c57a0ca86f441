/*
 * Pairs a LAS header with its point array and derives point counts, 3D and XY bounding boxes and
 * per-sheet selections from the points. A null point array is treated everywhere as having no
 * points.
 */
package ixdefen.file.las;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * LASデータ。LASヘッダとLASポイントの配列で構成される。
 */
public class LASData {
	/** LASヘッダ */
	private LASHeader lasHeader;
	/** LASポイントの配列 */
	private LASPoint[] lasPoint;

	/**
	 * @param lasHeader LASヘッダ
	 * @param lasPoint LASポイントの配列
	 */
	public LASData(LASHeader lasHeader, LASPoint[] lasPoint) {
		this.lasHeader = lasHeader;
		this.lasPoint = lasPoint;
	}

	public LASHeader getLasHeader() {
		return lasHeader;
	}

	public LASPoint[] getLasPoint() {
		return lasPoint;
	}

	/**
	 * ポイント数を返す
	 */
	public int getPointSize() {
		if (lasPoint == null) {
			return 0;
		}
		return lasPoint.length;
	}

	/**
	 * ポイントの3次元の範囲を返す。ポイントがない場合はnull
	 */
	public Rect3d getRect3d() {
		// Returns null rather than an empty Rect3d, so callers must check for null before using
		// the bounds.
		if (lasPoint == null || lasPoint.length == 0) {
			return null;
		}
		Rect3d rect3d = new Rect3d();
		for (int i = 0; i < lasPoint.length; i++) {
			rect3d.expand(lasPoint[i].x, lasPoint[i].y, lasPoint[i].z);
		}
		return rect3d;
	}

	/**
	 * ポイントのXYの範囲を返す。ポイントがない場合はnull
	 */
	public Rect2d getRect2d() {
		if (lasPoint == null || lasPoint.length == 0) {
			return null;
		}
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < lasPoint.length; i++) {
			rect2d.expand(lasPoint[i].x, lasPoint[i].y);
		}
		return rect2d;
	}

	/**
	 * 図郭内のポイントをリストに追加する。図郭の境界は左辺と下辺だけを含む(Rect2d#isInsideOnSpecial)
	 * @param rect2dSheet 図郭
	 * @param list 追加先
	 * @return 追加したポイント数
	 */
	public int getLasPointSheet(Rect2d rect2dSheet, ArrayList list) {
		// With a null array, nothing is added and list is left unchanged.
		if (lasPoint == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < lasPoint.length; i++) {
			// Because each boundary belongs to one side only, a point on an edge shared by two
			// adjoining sheets is added to just one of them.
			if (rect2dSheet.isInsideOnSpecial(lasPoint[i].x, lasPoint[i].y)) {
				list.add(lasPoint[i]);
				count++;
			}
		}
		return count;
	}
}
