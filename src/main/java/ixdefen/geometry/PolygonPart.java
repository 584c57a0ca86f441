/*
 * Finds which rings sit inside other rings and returns only the ones that bound separate parts.
 * For each ring it counts how many rings of larger absolute plan area contain it, using
 * Geom2d.isInsideAngle. Rings at even depth are kept, so holes (depth 1) drop out and islands
 * inside holes (depth 2) become parts of their own.
 */
package ixdefen.geometry;

import java.util.ArrayList;

/**
 * 複数の輪からなる多角形を部分（外周）ごとに分ける。<br>
 */
public class PolygonPart {

	private PolygonPart() {
	}

	/**
	 * 他の輪の内側にある輪（内周、または内周の中の島）を入れ子の深さで判定し、
	 * 深さが偶数の輪（各部分の外周）を返す。
	 * @return 部分の外周。内側にある輪が無く、分ける必要が無ければnull
	 */
	public static Polyline3d[] partPolygon(Polyline3d[] polyline3d) {
		if (polyline3d == null || polyline3d.length < 2) return null;
		int n = polyline3d.length;
		int[] depth = new int[n];
		boolean nested = false;
		for (int i = 0; i < n; i++) {
			double area = Math.abs(polyline3d[i].getArea2D());
			for (int j = 0; j < n; j++) {
				if (i == j) continue;
				// Only a strictly larger ring can contain ring i, so rings of equal area never
				// count each other.
				if (Math.abs(polyline3d[j].getArea2D()) <= area) continue;
				if (Geom2d.isInsideAngle(polyline3d[i].size(), polyline3d[i].getX(), polyline3d[i].getY(),
						polyline3d[j].size(), polyline3d[j].getX(), polyline3d[j].getY(), true, true)) {
					depth[i]++;
					nested = true;
				}
			}
		}
		if (!nested) return null;
		ArrayList list = new ArrayList(n);
		for (int i = 0; i < n; i++) {
			if (depth[i] % 2 == 0) list.add(polyline3d[i]);
		}
		return Polyline3dUtil.systemArraycopy(list);
	}
}
