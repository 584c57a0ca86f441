/*
 * Keeps one shared table of packed 0xRRGGBB values for color numbers 1 to 255, filled once by the
 * static initializer. Entries 10 to 249 are generated through hsvToRgb. getColor reads the table
 * directly. The getColorNumber methods scan the same table for the number closest to a given RGB,
 * either by squared RGB distance or by distance inside an HSV cone.
 */
package ixdefen.file.dxf;

import java.awt.Color;

/**
 * DXFの色番号(AutoCADのインデックスカラー 1～255)とRGBの対応
 */
public class DXFColor {

	// 色番号ごとのRGB　0は未使用
	private static final int[] RGB = new int[256];

	static {
		// 1～9 は基本色
		RGB[1] = 0xFF0000;
		RGB[2] = 0xFFFF00;
		RGB[3] = 0x00FF00;
		RGB[4] = 0x00FFFF;
		RGB[5] = 0x0000FF;
		RGB[6] = 0xFF00FF;
		RGB[7] = 0xFFFFFF;
		RGB[8] = 0x808080;
		RGB[9] = 0xC0C0C0;
		// 10～249 は色相15度ごとに明るさ5段階、それぞれ純色と淡色
		final double[] value = {1.0, 0.8, 0.6, 0.5, 0.3};
		// The tens digit picks the hue in 15 degree steps and the units digit picks the brightness
		// in pairs; even numbers are fully saturated. For example, 11 gives hue 0, value 1.0 and
		// saturation 0.5, which becomes 0xFF8080, and 12 gives 0xCC0000.
		for (int number = 10; number <= 249; number++) {
			double hue = ((number / 10) - 1) * 15.0;
			double v = value[(number % 10) / 2];
			double s = (number % 2 == 0) ? 1.0 : 0.5;
			RGB[number] = hsvToRgb(hue, s, v);
		}
		// 250～255 は灰色
		final int[] gray = {51, 80, 105, 130, 190, 255};
		for (int i = 0; i < gray.length; i++) {
			RGB[250 + i] = (gray[i] << 16) | (gray[i] << 8) | gray[i];
		}
	}

	/**
	 * Hue is in degrees and s, v are in 0..1. c is the chroma, x is the second component and
	 * (int)h picks the 60 degree sector, so hue 345 falls to default as sector 5.
	 */
	private static int hsvToRgb(double hue, double s, double v) {
		double c = v * s;
		double h = hue / 60.0;
		double x = c * (1.0 - Math.abs(h % 2.0 - 1.0));
		double r = 0, g = 0, b = 0;
		switch ((int)h) {
		case 0: r = c; g = x; break;
		case 1: r = x; g = c; break;
		case 2: g = c; b = x; break;
		case 3: g = x; b = c; break;
		case 4: r = x; b = c; break;
		default: r = c; b = x; break;
		}
		// Adding m = v - c raises all three channels so that the largest one equals v.
		double m = v - c;
		int ir = (int)Math.round((r + m) * 255);
		int ig = (int)Math.round((g + m) * 255);
		int ib = (int)Math.round((b + m) * 255);
		return (ir << 16) | (ig << 8) | ib;
	}

	/**
	 * 色番号の色　範囲外(0,256等)は7番(白)
	 */
	public static Color getColor(int colorNumber) {
		// Both 0 and 256 or more take entry 7.
		if (colorNumber < 1 || 255 < colorNumber) {
			return new Color(RGB[7]);
		}
		return new Color(RGB[colorNumber]);
	}

	/**
	 * RGBに最も近い色番号
	 */
	public static int getColorNumberRgb(int rgb) {
		return getColorNumberRgb((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/**
	 * RGBに最も近い色番号(RGB空間の距離)
	 */
	public static int getColorNumberRgb(int r, int g, int b) {
		return getNearestRgb(r, g, b, false);
	}

	/**
	 * RGBに最も近い色番号　灰色(7,8,9,250～255)は選ばない
	 */
	public static int getColorNumberRgbWithoutGray(int r, int g, int b) {
		return getNearestRgb(r, g, b, true);
	}

	/**
	 * Ties keep the lower number, because only a strictly smaller distance replaces best. The
	 * square root is skipped since it never changes the order.
	 */
	private static int getNearestRgb(int r, int g, int b, boolean withoutGray) {
		int best = 7;
		long bestDistance = Long.MAX_VALUE;
		for (int number = 1; number <= 255; number++) {
			if (withoutGray && isGray(number)) {
				continue;
			}
			int dr = r - ((RGB[number] >> 16) & 0xFF);
			int dg = g - ((RGB[number] >> 8) & 0xFF);
			int db = b - (RGB[number] & 0xFF);
			long distance = (long)dr * dr + (long)dg * dg + (long)db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = number;
			}
		}
		return best;
	}

	private static boolean isGray(int number) {
		return number == 7 || number == 8 || number == 9 || number >= 250;
	}

	/**
	 * RGBに最も近い色番号(HSV空間の距離)
	 */
	public static int getColorNumberHsv(int rgb) {
		return getColorNumberHsv((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/**
	 * RGBに最も近い色番号(HSV空間の距離)　色相は彩度と明度で重み付けした円周上の距離
	 */
	public static int getColorNumberHsv(int r, int g, int b) {
		float[] hsv = Color.RGBtoHSB(r, g, b, null);
		int best = 7;
		double bestDistance = Double.MAX_VALUE;
		float[] work = new float[3];
		for (int number = 1; number <= 255; number++) {
			Color.RGBtoHSB((RGB[number] >> 16) & 0xFF, (RGB[number] >> 8) & 0xFF, RGB[number] & 0xFF, work);
			// 色相・彩度を円錐の座標にして比べる
			double x0 = hsv[1] * hsv[2] * Math.cos(hsv[0] * 2 * Math.PI);
			double y0 = hsv[1] * hsv[2] * Math.sin(hsv[0] * 2 * Math.PI);
			double x1 = work[1] * work[2] * Math.cos(work[0] * 2 * Math.PI);
			double y1 = work[1] * work[2] * Math.sin(work[0] * 2 * Math.PI);
			double dv = hsv[2] - work[2];
			double distance = (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) + dv * dv;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = number;
			}
		}
		return best;
	}
}
