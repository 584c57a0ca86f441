/*
 * Collects the distinct layer codes, key codes or line types of live elements across several NIF
 * data objects, each returned in ascending order. All three gather elements through getElems, then
 * let a TreeSet sort them and drop duplicates.
 */
package ixdefen.file.nif;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * 複数のNIFデータにまたがる処理
 */
public class NIFDataUtil {

	/**
	 * 削除されていない要素のレイヤコードを重複なく昇順に並べる
	 */
	public static int[] listupLayerCode(NIFData[] nifData) {
		// For example layers 3, 1, 3 across two files give [1, 3].
		TreeSet set = new TreeSet();
		for (NIFElem elem : getElems(nifData)) {
			set.add(Integer.valueOf(elem.getLayerCode()));
		}
		return toIntArray(set);
	}

	/**
	 * 削除されていない要素のキーコードを重複なく昇順に並べる
	 */
	public static long[] listupKeyCode(NIFData[] nifData) {
		TreeSet set = new TreeSet();
		for (NIFElem elem : getElems(nifData)) {
			set.add(Long.valueOf(elem.getKeyCode()));
		}
		long[] array = new long[set.size()];
		int i = 0;
		for (Object value : set) {
			array[i++] = ((Long)value).longValue();
		}
		return array;
	}

	/**
	 * 削除されていない要素のラインタイプを重複なく昇順に並べる
	 */
	public static int[] listupLineType(NIFData[] nifData) {
		TreeSet set = new TreeSet();
		for (NIFElem elem : getElems(nifData)) {
			set.add(Integer.valueOf(elem.getLineType()));
		}
		return toIntArray(set);
	}

	/**
	 * Data with no live elements give null from getNifElem and are skipped; an empty input yields
	 * empty arrays, not null.
	 */
	private static List<NIFElem> getElems(NIFData[] nifData) {
		List<NIFElem> list = new ArrayList<NIFElem>();
		for (int i = 0; i < nifData.length; i++) {
			NIFElem[] elems = nifData[i].getNifElem();
			if (elems != null) {
				list.addAll(Arrays.asList(elems));
			}
		}
		return list;
	}

	private static int[] toIntArray(TreeSet set) {
		int[] array = new int[set.size()];
		int i = 0;
		for (Object value : set) {
			array[i++] = ((Integer)value).intValue();
		}
		return array;
	}
}
