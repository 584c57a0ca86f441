/*
 * Draws a vertical line at anchorPt.x from the anchor to the y of lastPt or stretchedPt, so
 * horizontal movement is ignored.
 */
package ixdefen.swing;

import java.awt.Graphics;

/**
 * 縦方向の移動量で拡大縮小するラバーバンド。押した位置から縦の移動だけを線で示す。
 */
public class RubberbandZoom extends Rubberband {

	public void drawLast(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, anchorPt.x, lastPt.y);
	}

	public void drawNext(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, anchorPt.x, stretchedPt.y);
	}

}
