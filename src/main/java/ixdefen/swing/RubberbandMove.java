/*
 * Draws a fixed outline, given in screen pixels, shifted by the offset from anchorPt to lastPt or
 * stretchedPt, so the whole shape follows the drag.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Point;

/**
 * 図形の輪郭をドラッグ量だけ動かして描くラバーバンド。輪郭は画面座標。
 */
public class RubberbandMove extends Rubberband {

	private final int count;
	private final int[] px;
	private final int[] py;

	/**
	 * コンストラクタ
	 * @param count 点数
	 * @param px 輪郭のX(画面座標)
	 * @param py 輪郭のY(画面座標)
	 */
	public RubberbandMove(int count, int[] px, int[] py) {
		this.count = count;
		// Only the first count entries are copied, so later changes to the caller's arrays do not
		// move the outline; arraycopy throws if an input array is shorter than count.
		this.px = new int[count];
		this.py = new int[count];
		System.arraycopy(px, 0, this.px, 0, count);
		System.arraycopy(py, 0, this.py, 0, count);
	}

	public void drawLast(Graphics g) {
		draw(g, lastPt);
	}

	public void drawNext(Graphics g) {
		draw(g, stretchedPt);
	}

	private void draw(Graphics g, Point pt) {
		// Example: anchor (10,10) and pt (15,7) give dx 5 and dy -3, so outline point (100,200) is
		// drawn at (105,197); px and py themselves are never changed.
		int dx = pt.x - anchorPt.x;
		int dy = pt.y - anchorPt.y;
		int[] x = new int[count];
		int[] y = new int[count];
		for (int i = 0; i < count; i++) {
			x[i] = px[i] + dx;
			y[i] = py[i] + dy;
		}
		// drawPolyline does not join the last point back to the first, so the outline shows as
		// closed only if its first point is repeated at the end.
		g.drawPolyline(x, y, count);
	}

}
