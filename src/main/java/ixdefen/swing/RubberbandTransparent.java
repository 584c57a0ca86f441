/*
 * Overrides getXorGraphics to return null and leaves both draw methods empty, so the band draws
 * nothing while it still receives the mouse events.
 */
package ixdefen.swing;

import java.awt.Graphics;

/**
 * 何も描かないラバーバンド。押した位置と離した位置だけを受け取る。
 */
public class RubberbandTransparent extends Rubberband {

	/**
	 * 透明なので描くグラフィックスを持たない
	 */
	protected Graphics getXorGraphics() {
		return null;
	}

	public void drawLast(Graphics g) {
		// 透明なので描かない(getXorGraphics が null のため呼ばれない)
	}

	public void drawNext(Graphics g) {
		// 透明なので描かない(getXorGraphics が null のため呼ばれない)
	}

}
