/*
 * Draws a line from the pressed point anchorPt to either the previous point lastPt or the current
 * point stretchedPt.
 */
package ixdefen.swing;

import java.awt.Graphics;

/**
 * 押した位置から今の位置までの線分のラバーバンド。
 */
public class RubberbandLine extends Rubberband {

	public void drawLast(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, lastPt.x, lastPt.y);
	}

	public void drawNext(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, stretchedPt.x, stretchedPt.y);
	}

}
