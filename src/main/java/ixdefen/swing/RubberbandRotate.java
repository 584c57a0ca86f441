/*
 * Shows a rotation as two lines from a center fixed in world coordinates, one to the pressed point
 * and one to the previous or current point. anchor also stores the pressed point in world
 * coordinates, which the caller reads through getInitX and getInitY.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Point;

/**
 * 回転の中心から押した位置と今の位置への2本の線で回転角を示すラバーバンド。
 * 中心はワールド座標で与え、押した位置はワールド座標でも持つ。
 */
public class RubberbandRotate extends Rubberband {

	private final double centerX;
	private final double centerY;
	private final ScrollMapPanel panel;
	private double initX;
	private double initY;

	/**
	 * コンストラクタ
	 * @param centerX 回転の中心X(ワールド)
	 * @param centerY 回転の中心Y(ワールド)
	 * @param panel 入力するパネル
	 */
	public RubberbandRotate(double centerX, double centerY, ScrollMapPanel panel) {
		super(panel);
		this.centerX = centerX;
		this.centerY = centerY;
		this.panel = panel;
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	/**
	 * 押した位置X(ワールド)
	 */
	public double getInitX() {
		return initX;
	}

	/**
	 * 押した位置Y(ワールド)
	 */
	public double getInitY() {
		return initY;
	}

	public void anchor(Point p) {
		// After the base anchor runs, the pressed pixel is converted to world coordinates once,
		// using the view as it is at the moment of the press.
		super.anchor(p);
		double[] world = new double[2];
		panel.getWorldCoord(p.x, p.y, world);
		initX = world[0];
		initY = world[1];
	}

	public void drawLast(Graphics g) {
		draw(g, lastPt);
	}

	public void drawNext(Graphics g) {
		draw(g, stretchedPt);
	}

	private void draw(Graphics g, Point pt) {
		// The center is converted to pixels on every draw with the current matrix, so the lines
		// start at the center's present pixel even after the view has changed.
		double[][] m = panel.getMatrix33ToView();
		int cx = (int) Math.round(m[0][0] * centerX + m[0][1] * centerY + m[0][2]);
		int cy = (int) Math.round(m[1][0] * centerX + m[1][1] * centerY + m[1][2]);
		g.drawLine(cx, cy, anchorPt.x, anchorPt.y);
		g.drawLine(cx, cy, pt.x, pt.y);
	}

}
