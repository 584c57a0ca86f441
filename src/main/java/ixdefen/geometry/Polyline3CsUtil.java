/*
 * Turns a plan polyline into a cross-section line along the axis from (initX,initY) to
 * (termX,termY). Each point is projected onto the axis, and its elevation is kept as the section's
 * second coordinate.
 */
package ixdefen.geometry;

/**
 * Polyline3Cs(横断面の線)に関するユーティリティ
 */
public class Polyline3CsUtil {

	/**
	 * 平面の線を、始点(initX,initY)から終点(termX,termY)への向きを横断の軸とする断面の線にする。
	 * 断面のxは軸に投影した始点からの距離、zは元の標高で、yはすべての点で同じ値とする。
	 * @param y 断面の共通のy
	 * @return 軸の長さが0ならnull
	 */
	public static Polyline3Cs createPolyline3Cs(double initX, double initY, double termX, double termY,
			double y, Polyline3d polyline3d) {
		double vx = termX - initX;
		double vy = termY - initY;
		double length = Math.hypot(vx, vy);
		if (length == 0.0) {
			ixdefen.util.ErrorLog.println("Polyline3CsUtil::createPolyline3Cs zero length axis");
			return null;
		}
		int n = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] yy = polyline3d.getY();
		double[] station = new double[n];
		for (int i = 0; i < n; i++) {
			// This is the dot product with the unit axis. With axis (3,4), length 5, a point 3
			// east and 4 north of the start gives (9+16)/5 = 5, and a point behind the start gives
			// a negative station.
			station[i] = ((x[i] - initX) * vx + (yy[i] - initY) * vy) / length;
		}
		return new Polyline3Cs(n, station, y, polyline3d.getZ());
	}
}
