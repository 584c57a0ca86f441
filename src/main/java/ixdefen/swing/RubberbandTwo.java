/*
 * Draws two lines that join a vertex, which follows lastPt or stretchedPt, to fixed previous and
 * next points given in screen pixels.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Point;

/**
 * 動かす頂点を両隣の2点と結ぶラバーバンド。両隣の点は画面座標で固定。
 */
public class RubberbandTwo extends Rubberband {

	private final int x0;
	private final int y0;
	private final int x1;
	private final int y1;

	/**
	 * コンストラクタ
	 * @param x0 前の点X
	 * @param y0 前の点Y
	 * @param x1 次の点X
	 * @param y1 次の点Y
	 */
	public RubberbandTwo(int x0, int y0, int x1, int y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	public void drawLast(Graphics g) {
		draw(g, lastPt);
	}

	public void drawNext(Graphics g) {
		draw(g, stretchedPt);
	}

	private void draw(Graphics g, Point pt) {
		// The fixed points are stored as pixels at construction, so they do not follow any later
		// scroll or zoom.
		g.drawLine(x0, y0, pt.x, pt.y);
		g.drawLine(pt.x, pt.y, x1, y1);
	}

}
