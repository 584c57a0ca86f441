/*
 * Typed wrappers over TXTFileRectInfoUtil for TINTxtRectInfo arrays: converting a list, getting
 * the files and combined extent of an array, and selecting entries by overlap with a 2D rectangle.
 */
package ixdefen.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileRectInfo;
import ixdefen.file.txt.TXTFileRectInfoUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * TINTxtRectInfo の配列に関するユーティリティ(TXTFileRectInfoUtil を使う)
 */
public class TINTxtRectInfoUtil {

	/**
	 * 型付きの配列にする。空なら null
	 */
	public static TINTxtRectInfo[] systemArraycopy(ArrayList list) {
		// The raw list must hold only TINTxtRectInfo elements; toArray into the typed array throws
		// ArrayStoreException otherwise.
		if (list == null || list.isEmpty()) return null;
		return (TINTxtRectInfo[]) list.toArray(new TINTxtRectInfo[list.size()]);
	}

	public static File[] getFile(TINTxtRectInfo[] info) {
		return TXTFileRectInfoUtil.getFile(info);
	}

	public static Rect3d getRect3d(TINTxtRectInfo[] info) {
		return TXTFileRectInfoUtil.getRect3d(info);
	}

	/**
	 * 範囲が rect2d と重なるものの配列。無ければ null
	 */
	public static TINTxtRectInfo[] selectTinTxtRectInfo(TINTxtRectInfo[] info, Rect2d rect2d) {
		TXTFileRectInfo[] selected = TXTFileRectInfoUtil.selectTinTxtRectInfo(info, rect2d);
		if (selected == null) return null;
		// The shared utility returns the base type, so the elements are copied into a
		// TINTxtRectInfo array for callers.
		TINTxtRectInfo[] result = new TINTxtRectInfo[selected.length];
		System.arraycopy(selected, 0, result, 0, selected.length);
		return result;
	}
}
