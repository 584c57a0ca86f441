/*
 * Draws the rectangle that has anchorPt and either lastPt or stretchedPt as opposite corners.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Point;

/**
 * 押した位置と今の位置を対角とする矩形のラバーバンド。
 */
public class RubberbandRectangle extends Rubberband {

	public void drawLast(Graphics g) {
		drawRect(g, lastPt);
	}

	public void drawNext(Graphics g) {
		drawRect(g, stretchedPt);
	}

	private void drawRect(Graphics g, Point pt) {
		// min and abs make any drag direction work: anchor (50,50) and pt (20,30) give x 20, y 30,
		// width 30 and height 20.
		g.drawRect(Math.min(anchorPt.x, pt.x), Math.min(anchorPt.y, pt.y),
				Math.abs(pt.x - anchorPt.x), Math.abs(pt.y - anchorPt.y));
	}

}
