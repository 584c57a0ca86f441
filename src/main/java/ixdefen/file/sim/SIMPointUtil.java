/*
 * Scrambles point coordinates for unlicensed use. The bounding box of all points gives a center,
 * and each point is mapped about that center. The result is written back through
 * SIMPoint.moveForNoLicense, which also rewrites its text coordinates.
 */
package ixdefen.file.sim;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;

/**
 * 点属性データ処理。
 *
 */
public class SIMPointUtil {

	/**
	 * 未ライセンス時の処理。点群を外接矩形の中心回りに 12.3 度回転させ、Y を反転させる。
	 */
	public static void moveForNoLicense(SIMPoint[] simPoint){
		Chk.wrt("SIMPointUtil::moveForNoLicense called");

		if(simPoint == null || simPoint.length == 0){
			return;
		}
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < simPoint.length; i++) {
			double coordX = simPoint[i].getCoordX();
			double coordY = simPoint[i].getCoordY();
			rect2d.expand(coordX,coordY);
		
		}
		double minX = rect2d.minX;
		double minY = rect2d.minY;
		double maxX = rect2d.maxX;
		double maxY = rect2d.maxY;
		double x0 = (minX+maxX)/2;
		double y0 = (minY+maxY)/2;
		double theta = Math.toRadians(12.3);
		double t = Math.cos(theta);
		double s = Math.sin(theta);
		
		for (int i = 0; i < simPoint.length; i++) {
			SIMPoint item = simPoint[i];
			double coordX = item.getCoordX();
			double coordY = item.getCoordY();
			double x = coordX - x0;
			double y = coordY - y0;
			// The matrix [[cos, sin], [sin, -cos]] turns and mirrors the points. An offset (1, 0)
			// from the center goes to about (0.977, 0.213), and (0, 1) goes to about (0.213,
			// -0.977).
			double coordX2 = x0 +  x * t + y * s;
			double coordY2 = y0 +  x * s - y * t;
			item.moveForNoLicense(coordX2, coordY2);
		}
	}
}
