/*
 * Draws a small compass: a gray circle with N at the top, and a red line ending in a dot that
 * points from the centre along the horizontal direction from the trunk scene's eye point to
 * reference point 0. Every paint reads both points again from the mediator, so the panel keeps no
 * state of its own and only needs a repaint to follow changes.
 */
package ixdefen.main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import ixdefen.j3d.node.TrunkScene;

import org.jogamp.vecmath.Point3d;

/**
 * 方位パネル。視点から参照点への向きを方位磁針の上に示す。
 * 視点や参照点が変わると AppMediator が描き直させる。
 */
public class AzimuthPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final AppMediator appMediator;

	public AzimuthPanel(AppMediator appMediator) {
		this.appMediator = appMediator;
		setPreferredSize(new Dimension(80, 80));
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		// The 12-pixel margin leaves room for the N label above the circle. A panel too small to
		// give a positive radius draws nothing.
		int r = Math.min(cx, cy) - 12;
		if (r <= 0) {
			return;
		}
		g.setColor(Color.gray);
		g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		g.drawString("N", cx - 4, cy - r - 2);
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			return;
		}
		Point3d eye = trunkScene.getEyePoint();
		Point3d refer = appMediator.getReferencePoint(0);
		if (eye == null || refer == null) {
			return;
		}
		double dx = refer.x - eye.x;
		double dy = refer.y - eye.y;
		// When the eye is straight above or below the reference point there is no direction. Going
		// on would divide by a zero length and give NaN.
		if (dx == 0 && dy == 0) {
			return;
		}
		// 画面の上が北（内部座標の+y）
		double length = Math.hypot(dx, dy);
		int ex = cx + (int) Math.round(r * dx / length);
		// Screen y grows downward while +y is north, so dy is subtracted. For dx=3, dy=4, r=28 the
		// tip lands at (cx+17, cy-22).
		int ey = cy - (int) Math.round(r * dy / length);
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2));
		g.drawLine(cx, cy, ex, ey);
		g.fillOval(ex - 3, ey - 3, 6, 6);
	}
}
