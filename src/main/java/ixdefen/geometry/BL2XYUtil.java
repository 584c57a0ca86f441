/*
 * Maps a rectangle between latitude/longitude degrees and plane metres by converting its four
 * corners one at a time through BL2XY and collecting each result with Rect2d.expand. Results are
 * read from BL2XY's static fields right after each call, before the next one overwrites them. Any
 * corner that fails to convert makes the whole method return null.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class BL2XYUtil {

	/**
	 * mRectLL holds longitude in X and latitude in Y, in degrees; corners go in order (minX,minY),
	 * (maxX,minY), (maxX,maxY), (minX,maxY), and the returned box takes min/max over the four
	 * projected points.
	 */
	public static Rect2d calcXYDegree(Rect2d mRectLL, int coordSystem) {
		Rect2d rect = new Rect2d();
		if(!BL2XY.calcXYDegree(mRectLL.minX, mRectLL.minY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcXYDegree minX=" + mRectLL.minX + " minY=" + mRectLL.minY);
			return null;
		}
		rect.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		if(!BL2XY.calcXYDegree(mRectLL.maxX, mRectLL.minY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcXYDegree maxX=" + mRectLL.maxX + " minY=" + mRectLL.minY);
			return null;
		}
		rect.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		if(!BL2XY.calcXYDegree(mRectLL.maxX, mRectLL.maxY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcXYDegree maxX=" + mRectLL.maxX + " maxY=" + mRectLL.maxY);
			return null;
		}
		rect.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		if(!BL2XY.calcXYDegree(mRectLL.minX, mRectLL.maxY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcXYDegree minX=" + mRectLL.minX + " maxY=" + mRectLL.maxY);
			return null;
		}
		rect.expand(BL2XY.coordinateX, BL2XY.coordinateY);

		Chk.wrt("BL2XY::caleCYDegree minX=" + rect.minX + " maxX=" + rect.maxX);
		Chk.wrt("BL2XY::caleCYDegree minY=" + rect.minY + " maxY=" + rect.maxY);

		return rect;
	}

	/**
	 * mRectXY is in plane metres; each corner's longitude goes into X and latitude into Y, and all
	 * are collected in radians.
	 */
	public static Rect2d calcBLDegree(Rect2d mRectXY, int coordSystem) {
		Rect2d r = new Rect2d();

		if(!BL2XY.calcBL(mRectXY.minX, mRectXY.minY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcBLDegree minX=" + mRectXY.minX + " minY=" + mRectXY.minY);
			return null;
		}
		r.expand(BL2XY.radianL, BL2XY.radianB);
		if(!BL2XY.calcBL(mRectXY.maxX, mRectXY.minY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcBLDegree maxX=" + mRectXY.maxX + " minY=" + mRectXY.minY);
			return null;
		}
		r.expand(BL2XY.radianL, BL2XY.radianB);
		if(!BL2XY.calcBL(mRectXY.maxX, mRectXY.maxY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcBLDegree maxX=" + mRectXY.maxX + " maxY=" + mRectXY.maxY);
			return null;
		}
		r.expand(BL2XY.radianL, BL2XY.radianB);
		if(!BL2XY.calcBL(mRectXY.minX, mRectXY.maxY, coordSystem)){
			ErrorLog.println("BL2XYUtil::calcBLDegree minX=" + mRectXY.minX + " maxY=" + mRectXY.maxY);
			return null;
		}
		r.expand(BL2XY.radianL, BL2XY.radianB);

		// Bounds are turned into degrees only after all four corners are in, which gives the same
		// box as converting each point, since toDegrees keeps order.
		r.minX = Math.toDegrees(r.minX);
		r.minY = Math.toDegrees(r.minY);
		r.maxX = Math.toDegrees(r.maxX);
		r.maxY = Math.toDegrees(r.maxY);

		Chk.wrt("BL2XY::calcBLDegree minX=" + r.minX + " maxX=" + r.maxX);
		Chk.wrt("BL2XY::calcBLDegree minY=" + r.minY + " maxY=" + r.maxY);

		return r;
	}
}
