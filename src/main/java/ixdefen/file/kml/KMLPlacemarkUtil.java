/*
 * Flattens the line strings or the polygons of all given placemarks into one typed array by
 * letting each placemark append to a shared list. An empty result is returned as null, not as a
 * zero-length array.
 */
package ixdefen.file.kml;

import java.util.ArrayList;

/**
 * KMLPlacemarkの配列の処理
 */
public class KMLPlacemarkUtil {

	/**
	 * 全配置マークの折れ線をまとめる　無ければnull
	 */
	public static KMLLineString[] getLineString(KMLPlacemark[] kmlPlacemark) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < kmlPlacemark.length; i++) {
			// Unlike KMLDataUtil, these loops do not skip null entries, so every array element
			// must be non-null.
			kmlPlacemark[i].getLineString(list);
		}
		if (list.isEmpty()) {
			return null;
		}
		return (KMLLineString[])list.toArray(new KMLLineString[list.size()]);
	}

	/**
	 * 全配置マークのポリゴンをまとめる　無ければnull
	 */
	public static KMLPolygon[] getPolygon(KMLPlacemark[] kmlPlacemark) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < kmlPlacemark.length; i++) {
			kmlPlacemark[i].getPolygon(list);
		}
		if (list.isEmpty()) {
			return null;
		}
		return (KMLPolygon[])list.toArray(new KMLPolygon[list.size()]);
	}
}
