/*
 * Gives the axis-aligned box that holds a width-by-height rectangle at the origin after an
 * AffineTransform, for either an image or a Dimension.
 */
package ixdefen.geometry;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * AffineTransform のユーティリティ。<br>
 */
public class AffineTransformUtil {

	private AffineTransformUtil() {
	}

	/** 画像の範囲(0,0)-(幅,高さ)を変換した外接矩形 */
	public static Rect2d getRect2dTransformed(BufferedImage image, AffineTransform transform) {
		return getRect2dTransformed(image.getWidth(), image.getHeight(), transform);
	}

	/** 大きさの範囲(0,0)-(幅,高さ)を変換した外接矩形 */
	public static Rect2d getRect2dTransformed(Dimension dimension, AffineTransform transform) {
		return getRect2dTransformed(dimension.width, dimension.height, transform);
	}

	private static Rect2d getRect2dTransformed(double width, double height, AffineTransform transform) {
		// The four corners are enough, because an affine map turns the rectangle into a
		// parallelogram whose extremes are its corners. For example, 100 by 50 rotated 90 degrees
		// gives a box from x -50 to 0 and y 0 to 100.
		double[] corner = { 0.0, 0.0, width, 0.0, width, height, 0.0, height };
		Rect2d rect2d = new Rect2d();
		Point2D.Double src = new Point2D.Double();
		Point2D.Double dst = new Point2D.Double();
		for (int i = 0; i < 4; i++) {
			src.setLocation(corner[2 * i], corner[2 * i + 1]);
			transform.transform(src, dst);
			rect2d.expand(dst.x, dst.y);
		}
		return rect2d;
	}
}
