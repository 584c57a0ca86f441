/*
 * Rubberband variant that always draws a rectangle of one preset size, whatever the drag distance.
 * The current point fixes the rectangle's lower-left corner. drawLast, drawNext and
 * getEndRectangle each apply this to their own point through getRectangle.
 */
package ixdefen.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import ixdefen.util.ErrorLog;

public class RubberbandFixRectangle extends Rubberband {
	
	private int sizeW = 1;
	private int sizeH = 1;
	
	/**
	 * コンストラクタ
	 */
	public RubberbandFixRectangle(int width, int height) {
		// Negative sizes are logged and replaced by 1; zero is accepted as given.
		if (width < 0) {
			ErrorLog.println("RubberbandFixRectangle.RubberbandFixRectangle width=" + width);
			width = 1;
		}
		if (height < 0) {
			ErrorLog.println("RubberbandFixRectangle.RubberbandFixRectangle height=" + height);
			height = 1;
		}
		sizeW = width;
		sizeH = height;
		setDrawWhenPressedTrue();
	}
	/**
	 * コンストラクタ
	 */
	public RubberbandFixRectangle(int width, int height, Component c) {
		super(c);
		if (width < 0) {
			ErrorLog.println("RubberbandFixRectangle.RubberbandFixRectangle width=" + width);
			width = 1;
		}
		if (height < 0) {
			ErrorLog.println("RubberbandFixRectangle.RubberbandFixRectangle height=" + height);
			height = 1;
		}
		sizeW = width;
		sizeH = height;
		setDrawWhenPressedTrue();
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
		// Example: size 40 by 30 at point (100,200) gives x 100 and y 170, so the point is the
		// lower-left corner, since y grows downward.
		return new Rectangle(pt.x, pt.y - sizeH, sizeW, sizeH);
	}

}
