/*
 * Copies a raw list into a Rect2s array. An element that is not a Rect2s throws ClassCastException
 * at the cast.
 */
package ixdefen.geometry;

import java.util.ArrayList;

/**
 * Rect2s のユーティリティ。<br>
 */
public class Rect2sUtil {

	private Rect2sUtil() {
	}

	/**
	 * Rect2s のリストを配列にする。
	 */
	public static Rect2s[] systemArraycopy(ArrayList arrayList) {
		Rect2s[] rect2s = new Rect2s[arrayList.size()];
		for (int i = 0; i < rect2s.length; i++) {
			rect2s[i] = (Rect2s) arrayList.get(i);
		}
		return rect2s;
	}
}
