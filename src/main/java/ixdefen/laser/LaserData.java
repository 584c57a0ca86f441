/*
 * Collects laser points in the order they are added and grows a bounding box as they arrive. A
 * copy sorted by point number is built only when asked for. addPoint drops that sorted array, so
 * the next getPointArray call sorts again through setUp. The layer methods walk the unsorted list,
 * which holds the same point objects as the sorted array.
 */
package ixdefen.laser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixdefen.geometry.Rect3d;

/**
 * レーザ計測点の集まり。点を加えたあとsetUpで点番号(計測順)に並べる
 */
public class LaserData {

	/** 加えた点 */
	private ArrayList<LaserPoint> pointList = new ArrayList<LaserPoint>(100000);
	/** setUpで並べた点 */
	private LaserPoint[] pointArray;
	/** 範囲 */
	private Rect3d boundingBox = new Rect3d();

	public void addPoint(double x, double y, double z, long pointNumber) {
		pointList.add(new LaserPoint(x, y, z, pointNumber));
		boundingBox.expand(x, y, z);
		// Any new point makes the sorted array stale, so it is cleared here and rebuilt on the
		// next request.
		pointArray = null;
	}

	/**
	 * 点を点番号の順に並べる。スキャンラインの判定は並んだ点の番号が続くことを使う
	 */
	public void setUp() {
		pointArray = pointList.toArray(new LaserPoint[pointList.size()]);
		Arrays.sort(pointArray, Comparator.comparingLong(LaserPoint::getPointNumber));
	}

	public int size() {
		return pointList.size();
	}

	/**
	 * 点番号の順の点。ない場合はnull
	 */
	public LaserPoint[] getPointArray() {
		if (pointList.isEmpty()) {
			return null;
		}
		if (pointArray == null) {
			setUp();
		}
		return pointArray;
	}

	public Rect3d getBoundingBox() {
		return boundingBox;
	}

	/**
	 * DEMの点があるか
	 */
	public boolean hasLayerElevation() {
		for (LaserPoint point : pointList) {
			if (point.isLayerElevation()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * すべての点のDEMを設定する
	 */
	public void setLayerElevation(boolean isElevation) {
		for (LaserPoint point : pointList) {
			point.setLayerElevation(isElevation);
		}
	}
}
