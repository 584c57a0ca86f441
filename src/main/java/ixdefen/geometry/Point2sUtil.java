/*
 * Copies an ArrayList of Point2s into a new typed array, and returns null rather than an empty
 * array when the list is empty.
 */
package ixdefen.geometry;

import java.util.ArrayList;

public class Point2sUtil {
	public static Point2s[] systemArraycopy(ArrayList<Point2s> arylst) {
		if (arylst.isEmpty()) {
			return null;
		}
		Object[] object = arylst.toArray();
		Point2s[] pts = new Point2s[object.length];
		System.arraycopy(object, 0, pts, 0, object.length);
		return pts;
	}
}
