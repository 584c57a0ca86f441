/*
 * Debug probe that checks a given x,y,z against one fixed point with Geom3d.isSame, logs a match,
 * and returns true on a match; change point3dCheck to watch another coordinate.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * デバッグ用に特定の3次元座標を検出するクラスです.
 */
public class Point3dDebug {

	private static Point3d point3dCheck = new Point3d(-20774.329, -140250.000, 172.464);

	public static boolean isSameXyz(double px, double py, double pz) {
		if (Geom3d.isSame(px, py, pz, point3dCheck.x, point3dCheck.y, point3dCheck.z, true)) {
			Chk.wrt("Point3dDebug::isSameXyz find same xyz zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
			return true;
		}
		return false;

	}
}
