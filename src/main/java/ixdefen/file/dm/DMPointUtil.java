/*
 * Static helpers for arrays of DM points; both report an empty result as null rather than a
 * zero-length array, so callers must check for null.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

/**
 * DM点(E5)の配列の処理
 */
public class DMPointUtil {

	/**
	 * リストを配列にする。リストが空なら null
	 */
	public static DMPoint[] systemArraycopy(ArrayList list) {
		if (list.isEmpty()) {
			return null;
		}
		DMPoint[] array = new DMPoint[list.size()];
		return (DMPoint[]) list.toArray(array);
	}

	/**
	 * 分類コードが選択されている点を取り出す。無ければ null
	 * @param classCodes 分類コードを添字とする選択
	 */
	public static DMPoint[] extractDmPoint(DMPoint[] dmPoint, boolean[] classCodes) {
		ArrayList list = new ArrayList(dmPoint.length);
		for (int i = 0; i < dmPoint.length; i++) {
			int classCode = dmPoint[i].getClassCode();
			// Codes outside the selection array, whether negative or too large, are skipped rather
			// than failing; for example, with 10 entries a point with code 12 is dropped.
			if (classCode >= 0 && classCode < classCodes.length && classCodes[classCode]) {
				list.add(dmPoint[i]);
			}
		}
		return systemArraycopy(list);
	}
}
