/*
 * Builds the OK-matching key without a stored CheckSet and turns a raw list into a CheckSet array.
 */
package ixdefen.util;

import java.util.ArrayList;

import org.jogamp.vecmath.Point3d;

public class CheckSetUtil {

	public static String getStringForStatusOk(final String description, final Point3d point3d) {
		CheckSet checkSet = new CheckSet(description, null, point3d, null, null);
		return checkSet.getStringForStatusOk();
	}

	public static CheckSet[] systemArraycopy(final ArrayList arrayList) {

		// An empty list gives null, as CheckInfo.getCheckSet does.
		if (arrayList.isEmpty()) {
			return null;
		}

		CheckSet[] checkSets;
		Object[] objects = arrayList.toArray();
		checkSets = new CheckSet[objects.length];
		System.arraycopy(objects, 0, checkSets, 0, objects.length);

		return checkSets;
	}
}
