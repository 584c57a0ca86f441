/*
 * Turns world coordinates into integer screen pixels and draws lines, rectangles, polylines,
 * filled polygons, point markers, text, axes and a dashed reference cross on a java.awt Graphics.
 * Every double[][] path goes through the matrix toView, which adds the shift to Y before
 * transforming and rounds the result; AffineTransform callers either use their own toView or are
 * converted to the same matrix layout by toMatrix33. Overloads without a shift pass zero, and no
 * state is kept, so the methods can be called in any order.
 */
package ixdefen.swing;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;

/**
 * ワールド座標の図形を画面に描く。変換は AffineTransform あるいは
 * 3x3 の行列(m[0][2], m[1][2] が平行移動)で与える。
 * shift (押し上げ量) を持つものはワールドのYを shift だけ上げて描く。
 */
public class DrawUtil {

	/** 点の形: 円 */
	public static final int POINT_CIRCLE = 0;
	/** 点の形: 四角 */
	public static final int POINT_SQUARE = 1;
	/** 点の形: 塗りつぶした点 */
	public static final int POINT_DOT = 2;
	/** 点の形: 十字 */
	public static final int POINT_CROSS = 3;
	/** 点の形: 四角と十字 */
	public static final int POINT_BOTH = 4;

	/** 座標軸の目盛りの数 */
	private static final int AXIS_TICK = 10;

	//--------------------------------------------------------------------
	// 座標変換

	private static int[] toView(double x, double y, double[][] m, double shift) {
		// Only the top two rows of m are read. Example: m = {{2,0,10},{0,-2,100}}, x=3, y=4,
		// shift=1 gives ys=5, screen X = 2*3+10 = 16 and Y = -2*5+100 = 90, so with a negative Y
		// scale a positive shift moves the shape up on screen.
		double ys = y + shift;
		return new int[] {
			(int) Math.round(m[0][0] * x + m[0][1] * ys + m[0][2]),
			(int) Math.round(m[1][0] * x + m[1][1] * ys + m[1][2]) };
	}

	/**
	 * Takes no shift; rounding to the nearest pixel matches the matrix path.
	 */
	private static int[] toView(double x, double y, AffineTransform at) {
		double[] dst = new double[2];
		at.transform(new double[] { x, y }, 0, dst, 0, 1);
		return new int[] { (int) Math.round(dst[0]), (int) Math.round(dst[1]) };
	}

	/**
	 * Places the six affine coefficients in the row layout toView reads: scale and shear in
	 * columns 0 and 1, translation in column 2; the last row is never read.
	 */
	private static double[][] toMatrix33(AffineTransform at) {
		return new double[][] {
			{ at.getScaleX(), at.getShearX(), at.getTranslateX() },
			{ at.getShearY(), at.getScaleY(), at.getTranslateY() },
			{ 0, 0, 1 } };
	}

	//--------------------------------------------------------------------
	// 線

	public static void drawLine(double x0, double y0, double x1, double y1, double[][] m, Graphics g) {
		drawLine(x0, y0, x1, y1, 0f, m, g);
	}

	public static void drawLine(double x0, double y0, double x1, double y1, double shift, double[][] m, Graphics g) {
		int[] p0 = toView(x0, y0, m, shift);
		int[] p1 = toView(x1, y1, m, shift);
		g.drawLine(p0[0], p0[1], p1[0], p1[1]);
	}

	public static void drawLine(double x0, double y0, double x1, double y1, AffineTransform at, Graphics g) {
		int[] p0 = toView(x0, y0, at);
		int[] p1 = toView(x1, y1, at);
		g.drawLine(p0[0], p0[1], p1[0], p1[1]);
	}

	/**
	 * 矩形の枠
	 */
	public static void drawRect(double minX, double minY, double maxX, double maxY, double shift, double[][] m, Graphics g) {
		// Five corners with the last repeating the first, so the polyline closes the outline.
		double[] x = { minX, maxX, maxX, minX, minX };
		double[] y = { minY, minY, maxY, maxY, minY };
		drawPolyline(5, x, y, shift, m, g);
	}

	//--------------------------------------------------------------------
	// 折れ線

	public static void drawPolyline(int n, double[] x, double[] y, double[][] m, Graphics g) {
		drawPolyline(n, x, y, 0, 0, 0f, m, g);
	}

	public static void drawPolyline(int n, double[] x, double[] y, double shift, double[][] m, Graphics g) {
		drawPolyline(n, x, y, 0, 0, shift, m, g);
	}

	/**
	 * 基準点 (baseX, baseY) からの相対座標の折れ線
	 */
	public static void drawPolyline(int n, double[] x, double[] y, double baseX, double baseY, double shift,
			double[][] m, Graphics g) {
		// Only the first n entries of x and y are read, so the arrays may be longer; the base is
		// added before the transform, letting callers keep coordinates relative to a nearby point.
		int[] px = new int[n];
		int[] py = new int[n];
		for (int i = 0; i < n; i++) {
			int[] p = toView(baseX + x[i], baseY + y[i], m, shift);
			px[i] = p[0];
			py[i] = p[1];
		}
		g.drawPolyline(px, py, n);
	}

	public static void drawPolyline(int n, double[] x, double[] y, AffineTransform at, Graphics g) {
		// Drawn with zero base and zero shift after converting the transform to matrix form.
		drawPolyline(n, x, y, toMatrix33(at), g);
	}

	public static void drawPolyline(Polyline2d polyline2d, AffineTransform at, Graphics g) {
		drawPolyline(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), at, g);
	}

	//--------------------------------------------------------------------
	// 塗りつぶし

	public static void fillPolygon(int n, double[] x, double[] y, double shift, double[][] m, Graphics g) {
		// Graphics.fillPolygon closes the shape itself, so the first point need not be repeated.
		int[] px = new int[n];
		int[] py = new int[n];
		for (int i = 0; i < n; i++) {
			int[] p = toView(x[i], y[i], m, shift);
			px[i] = p[0];
			py[i] = p[1];
		}
		g.fillPolygon(px, py, n);
	}

	/**
	 * 外周と穴からなる多角形を塗る(偶奇規則なので穴は塗らない)
	 */
	public static void fillPolygon(Polyline2d[] polylines, double shift, double[][] m, Graphics2D g2) {
		// Even-odd filling lets rings inside the outer ring cut holes whatever direction their
		// points run.
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		for (int i = 0; i < polylines.length; i++) {
			// Null or empty rings are skipped so they start no subpath.
			if (polylines[i] == null || polylines[i].size() == 0) {
				continue;
			}
			double[] x = polylines[i].getX();
			double[] y = polylines[i].getY();
			for (int j = 0; j < polylines[i].size(); j++) {
				int[] p = toView(x[j], y[j], m, shift);
				// Each ring starts its own subpath with moveTo and is ended by closePath, so rings
				// are not joined by a stray edge.
				if (j == 0) {
					path.moveTo(p[0], p[1]);
				} else {
					path.lineTo(p[0], p[1]);
				}
			}
			path.closePath();
		}
		g2.fill(path);
	}

	public static void fillTriangle(double x0, double y0, double x1, double y1, double x2, double y2,
			double shift, double[][] m, Graphics g) {
		fillPolygon(3, new double[] { x0, x1, x2 }, new double[] { y0, y1, y2 }, shift, m, g);
	}

	//--------------------------------------------------------------------
	// 点

	/**
	 * 折れ線の各頂点を四角の点で描く
	 * @param size 半径(画素)
	 */
	public static void drawPoints(int n, double[] x, double[] y, int size, double shift, double[][] m, Graphics g) {
		for (int i = 0; i < n; i++) {
			drawPoint(x[i], y[i], POINT_SQUARE, size, shift, m, g);
		}
	}

	/**
	 * 点の印
	 * @param type 0:円 1:四角 2:塗りつぶし 3:十字 4:四角と十字
	 * @param size 半径(画素)
	 */
	public static void drawPoint(double x, double y, int type, int size, double[][] m, Graphics g) {
		drawPoint(x, y, type, size, 0f, m, g);
	}

	public static void drawPoint(double x, double y, int type, int size, double shift, double[][] m, Graphics g) {
		int[] p = toView(x, y, m, shift);
		// d is the full side: for size=3 the square starts 3 pixels left and above with width 6,
		// which drawRect outlines over 7 pixels, and the dot fills d+1=7 pixels so both cover the
		// same area.
		int d = size * 2;
		switch (type) {
			case POINT_SQUARE:
				g.drawRect(p[0] - size, p[1] - size, d, d);
				break;
			case POINT_DOT:
				g.fillRect(p[0] - size, p[1] - size, d + 1, d + 1);
				break;
			case POINT_CROSS:
				drawCross(p, size, g);
				break;
			case POINT_BOTH:
				g.drawRect(p[0] - size, p[1] - size, d, d);
				drawCross(p, size, g);
				break;
			// Type 0 and any unknown value fall back to the circle.
			default:
				g.drawOval(p[0] - size, p[1] - size, d, d);
		}
	}

	private static void drawCross(int[] p, int size, Graphics g) {
		// Arms reach size pixels on each side, matching the square's extent.
		g.drawLine(p[0] - size, p[1], p[0] + size, p[1]);
		g.drawLine(p[0], p[1] - size, p[0], p[1] + size);
	}

	//--------------------------------------------------------------------
	// 文字

	public static void drawString(String s, double x, double y, double[][] m, Graphics g) {
		drawString(s, x, y, 0f, m, g);
	}

	public static void drawString(String s, double x, double y, double shift, double[][] m, Graphics g) {
		int[] p = toView(x, y, m, shift);
		g.drawString(s, p[0], p[1]);
	}

	public static void drawString(String s, double x, double y, AffineTransform at, Graphics g) {
		int[] p = toView(x, y, at);
		g.drawString(s, p[0], p[1]);
	}

	//--------------------------------------------------------------------
	// 座標軸・注目点

	/**
	 * 原点を通る座標軸を範囲いっぱいに描く
	 */
	public static void drawCoordinateOrigin(double minX, double minY, double maxX, double maxY,
			AffineTransform at, Graphics g) {
		// Axes cross at world (0,0) and span the given range even when the origin lies outside it.
		drawAxes(0, 0, minX, minY, maxX, maxY, at, g);
	}

	/**
	 * データ範囲の左下を原点とする座標軸を描く
	 */
	public static void drawCoordinateShift(Rect2d rect2d, AffineTransform at, Graphics g) {
		// The origin is the rectangle's minimum corner, so the axes run along its minimum-X and
		// minimum-Y edges.
		drawAxes(rect2d.minX, rect2d.minY, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, at, g);
	}

	private static void drawAxes(double originX, double originY, double minX, double minY, double maxX, double maxY,
			AffineTransform at, Graphics g) {
		drawLine(minX, originY, maxX, originY, at, g);
		drawLine(originX, minY, originX, maxY, at, g);
		// 目盛りは範囲を AXIS_TICK 等分した位置に画面で一定の長さで描く
		final int tick = 3;
		// i runs from 0 to AXIS_TICK inclusive, giving 11 ticks with both ends; for minX=0 and
		// maxX=50 the X ticks fall every 5 units. Ticks stay 3 pixels on each side of the axis in
		// screen space, whatever the zoom.
		for (int i = 0; i <= AXIS_TICK; i++) {
			int[] px = toView(minX + (maxX - minX) * i / AXIS_TICK, originY, at);
			g.drawLine(px[0], px[1] - tick, px[0], px[1] + tick);
			int[] py = toView(originX, minY + (maxY - minY) * i / AXIS_TICK, at);
			g.drawLine(py[0] - tick, py[1], py[0] + tick, py[1]);
		}
	}

	/**
	 * 注目点を通る縦横の線を表示範囲いっぱいに描く
	 */
	public static void drawReference(double x, double y, Rect2d rect2d, double[][] m, Graphics g) {
		// The current stroke is saved so the dashed 4-on, 4-off stroke applies only to these two
		// lines; a plain Graphics draws them solid.
		Stroke stroke = null;
		if (g instanceof Graphics2D) {
			stroke = ((Graphics2D) g).getStroke();
			((Graphics2D) g).setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10f, new float[] { 4f, 4f }, 0f));
		}
		drawLine(rect2d.minX, y, rect2d.maxX, y, m, g);
		drawLine(x, rect2d.minY, x, rect2d.maxY, m, g);
		if (stroke != null) {
			((Graphics2D) g).setStroke(stroke);
		}
	}

}
