/*
 * Builds a colour table for tinting by elevation and maps elevations or points onto it. The
 * constructor fills the table with one colour from ColorUtil.hsv2rgbInt for each integer from 225
 * down to 0, optionally repeated. It then splits min..max into equal steps, one per colour.
 * getColor looks up a single elevation. processPoint3d groups points by z into buckets whose order
 * matches the array from processColor: index 0 is the under-range colour, and the last index is
 * the over-range colour.
 */
package jp.co.welratro.util;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class AltitudeTints {

	private static final int COLOR_DEGREE_BLUE = 225;			// ブルー
	private static final int COLOR_DEGREE_RED = 0;				// レッド
	private static final int COLOR_DEGREE_RED_MINUS_1 = 359;	// レッドマイナス１

	private Color COLOR_UPPER = Color.LIGHT_GRAY;
	private Color COLOR_UNDER = Color.LIGHT_GRAY;

	private static final int OUT_COUNT_2 = 2;	// ２色分追加

	private double elevationMin;
	private double elevationMax;

	private double elevationPitch;
	private Color[] colorPrivate;

	/**
	 * Constructor
	 * @param min 標高の最小値
	 * @param max  標高の最大値
	 * @param repeat_cycle 色の繰り返しサイクル回数
	 */
	public AltitudeTints(double min, double max, int repeat_cycle) {

		this.elevationMin = min;
		this.elevationMax = max;

		if(min <= -999.0) {
			Chk.wrt("AltitudeTints::AltitudeTints elevationMin=" + min);
		}

		ArrayList<Color> arrayList = new ArrayList<Color>(360);

		int ii,jj, info;
		Color color;

		// ブルーからレッドまでは常に含める
		for(ii = COLOR_DEGREE_BLUE; ii >= COLOR_DEGREE_RED; ii-=1) {

			info = ColorUtil.hsv2rgbInt(ii);
			color = new Color(info);
			arrayList.add(color);
		}

		// 必要に応じて繰り返す
		if(repeat_cycle > 1) {

			// Each extra cycle adds 359 down to 226 (134 colours) and then 225 down to 0 again
			// (226 colours), 360 in all, so repeat_cycle 2 gives 586 colours; a value of 1 or less
			// gives only the first 226.
			for(jj = 1; jj < repeat_cycle; jj++) {

				for(ii = COLOR_DEGREE_RED_MINUS_1; ii > COLOR_DEGREE_BLUE; ii-=1) {

					info = ColorUtil.hsv2rgbInt(ii);
					color = new Color(info);
					arrayList.add(color);
				}

				for(ii = COLOR_DEGREE_BLUE; ii >= COLOR_DEGREE_RED; ii-=1) {

					info = ColorUtil.hsv2rgbInt(ii);
					color = new Color(info);
					arrayList.add(color);
				}
			}
		}

		Object[] object0 = arrayList.toArray();

		Color[] color0 = new Color[object0.length];
		System.arraycopy(object0, 0, color0, 0, object0.length);

		colorPrivate = color0;
		// With min 0, max 226 and one cycle, the pitch is 1.0, so each colour covers one unit of
		// elevation.
		elevationPitch = (max-min)/colorPrivate.length;
	}

	public Color[] processColor()  {

		Color[] color0 = new Color[colorPrivate.length + OUT_COUNT_2];

		color0[0] = COLOR_UNDER;
		for(int ii = 0; ii < colorPrivate.length; ii++) {
			color0[ii+1] = colorPrivate[ii];
		}
		color0[color0.length-1] = COLOR_UPPER;

		return color0;
	}

	/**
	 *　入力された点の群を色ごとに分類し、点の群を返す
	 */
	public Point3d[][] processPoint3d(Point3d[] point3d0) {

		if(point3d0 == null || point3d0.length == 0) {
			ErrorLog.println("AltitudeTints::processPoint3d null point3d0");
			return null;
		}

		// 色の数だけ、
		// ArrayListの入れものをつくって、あとで使う
		ArrayList<Point3d>[] arrayList = new ArrayList[colorPrivate.length + OUT_COUNT_2];
		// ratio is only an initial capacity; it is 0 when there are fewer points than colours, and
		// the lists still grow as needed.
		int ratio = point3d0.length/colorPrivate.length;
		for(int ii = 0; ii < arrayList.length; ii++) {
			arrayList[ii] = new ArrayList<Point3d>(ratio);
		}

		Point3d point3d1;
		double elev;

		int result0;

		for(int ii = 0; ii < point3d0.length; ii++) {

			point3d1 = point3d0[ii];
			elev = point3d1.z;

			if(elev < elevationMin)  {
				arrayList[0].add(point3d1);
			} else if(elev > elevationMax) {
				arrayList[arrayList.length - 1].add(point3d1);
			} else {
				// In the example above, elev 100.5 gives index 100, which lands in bucket 101
				// after the +1 shift for the under-range slot; elev exactly at max gives 226,
				// which is clamped to 225.
				result0 = (int)((elev-elevationMin)/elevationPitch);

				if(result0 < 0) result0 = 0;
				else if(result0 >= colorPrivate.length) {
					result0 = colorPrivate.length - 1;
				}
				arrayList[result0 + 1].add(point3d1);
			}

		}

		Point3d[][] point3d2 = new Point3d[arrayList.length][];

		for(int ii = 0; ii < arrayList.length; ii++) {

			// Empty buckets are returned as null rather than as empty arrays, so callers must
			// check each entry.
			if(arrayList[ii].isEmpty()) {
				point3d2[ii] = null;
			} else {

				Object[] object0 = arrayList[ii].toArray();

				point3d2[ii] = new Point3d[object0.length];

				System.arraycopy(object0, 0, point3d2[ii], 0, object0.length);
			}
		}

		return point3d2;
	}

	/**
	 * 標高より、配色表を利用して色を返す
	 *
	 * @param elev 標高
	 * @return 色
	 *
	 */
	public Color getColor(double elev) {

		if( elev < elevationMin) {
			return COLOR_UPPER;
		} else if( elev > elevationMax) {
			return COLOR_UPPER;
		} else {
			// This uses the same index arithmetic and clamping as processPoint3d, but without the
			// +1 shift, because it indexes colorPrivate directly.
			int result0 = (int)((elev-elevationMin)/elevationPitch);
			if(result0 < 0) result0 = 0;
			else if(result0 >= colorPrivate.length) {
				result0 = colorPrivate.length - 1;
			}
			return colorPrivate[result0];
		}
	}
}
