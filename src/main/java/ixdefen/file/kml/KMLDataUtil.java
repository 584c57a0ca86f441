/*
 * Collects the placemarks of every non-null KMLData into one array by letting each KMLData append
 * to a shared list. It returns null rather than an empty array when there are none.
 */
package ixdefen.file.kml;

import java.util.ArrayList;

/**
 * KMLDataの配列の処理
 */
public class KMLDataUtil {

	/**
	 * 全ファイルの配置マークをまとめる　無ければnull
	 */
	public static KMLPlacemark[] getPlacemark(KMLData[] kmlData) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < kmlData.length; i++) {
			if (kmlData[i] != null) {
				kmlData[i].getPlacemark(list);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return (KMLPlacemark[])list.toArray(new KMLPlacemark[list.size()]);
	}
}
