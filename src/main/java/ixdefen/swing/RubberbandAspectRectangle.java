/*
 * Rubberband variant that keeps the drawn rectangle at a fixed height-to-width ratio, anchored at
 * anchorPt. drawLast, drawNext and getEndRectangle all pass their point through getRectangle. That
 * method moves one coordinate of the point so the rectangle matches the ratio and still reaches
 * the point.
 */
package ixdefen.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import ixdefen.util.ErrorLog;

public class RubberbandAspectRectangle extends Rubberband {
	/** 高さ／幅 */
	private double aspect = 1;
	/**
	 * コンストラクタ
	 */
	public RubberbandAspectRectangle(double aspect) {
		// A non-positive ratio is logged and replaced by 1, a square, since getRectangle divides
		// by it.
		if (aspect <= 0) {
			ErrorLog.println("RubberbandAspectRectangle.RubberbandAspectRectangle aspect=" + aspect);
			aspect = 1;
		}
		this.aspect = aspect;
	}
	/**
	 * コンストラクタ
	 */
	public RubberbandAspectRectangle(double aspect, Component c) {
		super(c);
		if (aspect <= 0) {
			ErrorLog.println("RubberbandAspectRectangle.RubberbandAspectRectangle aspect=" + aspect);
			aspect = 1;
		}
		this.aspect = aspect;
	}
	/**
	 * 前のラバーバンドを描画する
	 * @param	g グラフィックス
	 */
	public void drawLast(Graphics g) {
		Rectangle rect = getRectangle(lastPt);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
	}
	/**
	 * 次のラバーバンドを描画する
	 * @param	g グラフィックス
	 */
	public void drawNext(Graphics g) {
		Rectangle rect = getRectangle(stretchedPt);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
	}
	/**
	 * 結果の四角形。
	 */
	public Rectangle getEndRectangle() {
		return getRectangle(endPt);
	}
	/**
	 * 現在の点から四角形を取得
	 */
	private Rectangle getRectangle(Point pt) {
		Point np = new Point(pt.x, pt.y);
		
		int xx = pt.x - anchorPt.x;
		int yy = pt.y - anchorPt.y;
		// A point on the anchor's row or column collapses to an empty rectangle at the anchor.
		if ((xx == 0) || (yy == 0)) {
			np.x = anchorPt.x;
			np.y = anchorPt.y;
		} else {
			// Example: aspect 0.5, anchor (0,0), point (100,80). The slope 0.8 exceeds 0.5, so x
			// becomes 80/0.5=160, giving a 160 by 80 rectangle. The shorter side grows and the
			// longer one is kept.
			double tt = Math.abs((double)yy / xx);
			if (aspect >= tt) {
				// When the offsets share a sign, the adjusted offset keeps that sign. When they
				// differ, it is negated so the rectangle still extends toward the point's
				// quadrant.
				if (((xx > 0) && (yy > 0)) || ((xx < 0) && (yy < 0))) {
					np.y = anchorPt.y + (int)(xx * aspect);
				} else {
					np.y = anchorPt.y - (int)(xx * aspect);
				}
			} else {
				if (((xx > 0) && (yy > 0)) || ((xx < 0) && (yy < 0))) {
					np.x = anchorPt.x + (int)(yy / aspect);
				} else {
					np.x = anchorPt.x - (int)(yy / aspect);
				}
			}
		}
		// The corner takes the smaller of each coordinate pair, so width and height stay
		// non-negative whichever way the drag went.
		return new Rectangle((np.x < anchorPt.x) ? np.x : anchorPt.x, (np.y < anchorPt.y) ? np.y : anchorPt.y, Math.abs(np.x - anchorPt.x), Math.abs(np.y - anchorPt.y));
	}

}
