/*
 * Gives each drag position, along with the pressed point, to the RubberbandStretchable passed to
 * the constructor, and draws a line from anchorPt in the same way as RubberbandLine.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * ドラッグの途中で画面を動かし続けるラバーバンド。線は描かず、
 * ドラッグのたびにスクリーン座標を RubberbandStretchable に渡す
 * (画面が動いてもずれないようにスクリーン座標を使う)。
 */
public class RubberbandLineCont extends Rubberband {

	private RubberbandStretchable stretchable;

	/**
	 * コンストラクタ
	 * @param stretchable ドラッグの位置を受け取る
	 */
	public RubberbandLineCont(RubberbandStretchable stretchable) {
		this.stretchable = stretchable;
	}

	public void mouseDragged(MouseEvent e) {
		// A drag is ignored while isAnchored is false. stretchedPt keeps panel pixels, but the
		// callback gets screen pixels, which do not shift when the panel scrolls under the
		// pointer.
		if (!isAnchored()) {
			return;
		}
		stretchedPt.setLocation(e.getPoint());
		stretchable.stretch(anchorPt, e.getXOnScreen(), e.getYOnScreen());
	}

	public void drawLast(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, lastPt.x, lastPt.y);
	}

	public void drawNext(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, stretchedPt.x, stretchedPt.y);
	}

}
