/*
 * Sorts colors into a 16x16x16 grid by dividing each 8-bit channel by 16, which gives 4096 cells
 * indexed as R + G*16 + B*256. getIndex maps a color to its cell, and getColor(int) maps a cell
 * back to the color at its low corner. classifyPoint3c groups points by cell into an array whose
 * entries for empty cells stay null.
 */
package ixdefen.geometry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * class to store Point3c with color map.
 */
public class Point3cMap {
	private static final int PART_SIZE_1 = 16;
	private static final int PART_SIZE_2 = PART_SIZE_1 * PART_SIZE_1;
	private static final int PART_SIZE_3 = PART_SIZE_2 * PART_SIZE_1;

	public static int getIndex(int colorARGB) {
		// e.g. for 0xff20ff05: R=0x20/16=2, G=255/16=15 and B=5/16=0, so the index is
		// 2+15*16+0=242.
		int idxR =  ((colorARGB & 0x00ff0000) >> 16) / PART_SIZE_1;
		int idxG =  ((colorARGB & 0x0000ff00) >> 8) / PART_SIZE_1;
		int idxB =  ((colorARGB & 0x000000ff) >> 0) / PART_SIZE_1;
		return idxR + idxG * PART_SIZE_1 + idxB * PART_SIZE_2;
	}

	public static int getIndex(int colorR, int colorG, int colorB) {
		// Takes the channels already separated; for values in 0..255 this gives the same index as
		// the packed-int overload.
		return colorR / PART_SIZE_1 + (colorG / PART_SIZE_1) * PART_SIZE_1 + (colorB / PART_SIZE_1) * PART_SIZE_2;
	}

	/**
	 * Builds the colors of all 4096 cells. The HashSet of r_g_b strings only counts distinct
	 * colors for the log and does not change the result.
	 */
	public static Color[] getColor() {
		Color[] color = new Color[PART_SIZE_3];
		for (int ii = 0; ii < color.length; ++ii) {
			color[ii] = getColor(ii);
		}

		HashSet<String> colorList = new HashSet<>();

		for (int ii = 0; ii < color.length; ++ii) {
			int r = color[ii].getRed();
			int g = color[ii].getGreen();
			int b = color[ii].getBlue();
			Chk.wrt("Point3cMap::getColor　ii=" + ii + " r g b = " + r + "  " + g + " " + b);
			String strColor = "" + r + "_" + g + "_" + b;

			if (!colorList.contains(strColor)) {
				colorList.add(strColor);
			}
		}
		Chk.wrt("Point3cMap::getColor color size = " + colorList.size());

		return color;
	}

	public static Color getColor(int idx) {
		int idx01 = idx%PART_SIZE_1;
		int idx02 = (idx/PART_SIZE_1)%PART_SIZE_1;
		int idx03 = idx/PART_SIZE_2;
		// Each cell maps to its lowest channel values, so r, g and b run from 0 to 240 in steps of
		// 16; e.g. idx 242 gives (32, 240, 0).
		int r = idx01*PART_SIZE_1;
		int g = idx02*PART_SIZE_1;
		int b = idx03*PART_SIZE_1;
		if (r > 0xff) r = 0xff;
		if (g > 0xff) g = 0xff;
		if (b > 0xff) b = 0xff;
		return new Color(r,g,b);
	}

	public static Point3c[][] classifyPoint3c(Point3c[] point3c) {
		if (point3c == null || point3c.length == 0) {
			ErrorLog.println("Point3cMap::classifyPoint3c null arg");
			return null;
		}

		@SuppressWarnings("unchecked")
		ArrayList<Point3c>[] point3cList = new ArrayList[PART_SIZE_3];
		for (int ii = 0; ii < point3cList.length; ++ii) {
			// The initial capacity is the input length divided by 256, which is 0 for fewer than
			// 256 points; the lists still grow as needed.
			point3cList[ii] = new ArrayList<>(point3c.length / PART_SIZE_2);
		}

		for (int ii = 0; ii < point3c.length; ++ii) {
			int idx = getIndex(point3c[ii].getColor());
			point3cList[idx].add(point3c[ii]);
		}

		// Cells with no points stay null, so callers must check each entry.
		Point3c[][] point3cMap = new Point3c[PART_SIZE_3][];
		for (int ii = 0; ii < point3cMap.length; ++ii) {
			if (!point3cList[ii].isEmpty()) {
				Object[] object = point3cList[ii].toArray();
				point3cMap[ii] = new Point3c[object.length];
				System.arraycopy(object, 0, point3cMap[ii], 0, object.length);
			}
		}

		return point3cMap;
	}

}
