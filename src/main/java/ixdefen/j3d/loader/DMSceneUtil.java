/*
 * Registers one DMPolyline in a DMScene. Its Polyline3d coordinates, up-shift, class code and
 * hidden flag, and the color table of its own DMData, go to DMScene.addPolyline. The returned
 * LinesProxy and the scene are then stored back on the polyline.
 */
package ixdefen.j3d.loader;

import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.LinesProxy;

import org.jogamp.vecmath.Vector3d;

/**
 * DMScene に DM の要素を登録するヘルパー
 */
public class DMSceneUtil {

	/**
	 * 線を登録し、要素に LinesProxy とシーンを設定する。
	 * 隠線（隠線区分が0以外）は破線で描く。
	 * @param dmPolyline 線
	 * @param dmScene シーン
	 * @param offset 座標原点
	 */
	public static void addPolyline(DMPolyline dmPolyline, DMScene dmScene, Vector3d offset) {
		// The dimension is 3 for 3D polylines and 2 otherwise.
		addPolyline(dmPolyline, dmScene, offset, dmPolyline.is3D() ? 3 : 2);
	}

	/**
	 * 次元を指定して線を登録する。
	 */
	static void addPolyline(DMPolyline dmPolyline, DMScene dmScene, Vector3d offset, int dimension) {
		Polyline3d polyline3d = dmPolyline.createPolyline3d();
		LinesProxy linesProxy = dmScene.addPolyline(polyline3d.size(), polyline3d.getX(),
				polyline3d.getY(), polyline3d.getZ(), dmPolyline.getUpShift(),
				dmPolyline.getClassCode(), dimension, dmPolyline.getHiddenKind() != 0,
				dmPolyline.getDmData().getDmColorTable(), offset);
		// When the scene returns no proxy, the polyline keeps whatever proxy and scene it had
		// before.
		if (linesProxy != null) {
			dmPolyline.setLinesProxy(linesProxy);
			dmPolyline.setDmScene(dmScene);
		}
	}
}
