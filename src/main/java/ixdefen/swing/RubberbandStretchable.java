package ixdefen.swing;

import java.awt.Point;

/**
 * ドラッグの途中で位置を受け取る(RubberbandLineCont)。
 */
public interface RubberbandStretchable {

	/**
	 * ドラッグで位置が変わった
	 * @param anchor 押した位置
	 * @param x 今の位置X
	 * @param y 今の位置Y
	 */
	public void stretch(Point anchor, int x, int y);

}
