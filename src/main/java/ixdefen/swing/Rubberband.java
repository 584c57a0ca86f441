/*
 * Tracks a press-drag-release gesture and draws its shape in XOR mode straight onto the component,
 * so drawing the same shape twice erases it. anchor, stretch and end keep lastPt as the position
 * drawn before and stretchedPt as the new one, which drawLast and drawNext read, while
 * firstStretch records that nothing is on screen to erase. On release the shape is erased and the
 * flags reset before the Rubberbandable listener is told.
 */
package ixdefen.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * マウスで押した位置から今の位置までを XOR で描くラバーバンド。
 * 描画は派生クラスの drawLast(前の形を消す) と drawNext(次の形を描く) で行う。
 * マウスの出来事は ScrollMapPanel などの持ち主から mouseXxx で渡される。
 */
public abstract class Rubberband {

	/** 押した位置 */
	protected Point anchorPt = new Point(0, 0);
	/** 今の位置 */
	protected Point stretchedPt = new Point(0, 0);
	/** 前に描いた位置 */
	protected Point lastPt = new Point(0, 0);
	/** 離した位置 */
	protected Point endPt = new Point(0, 0);

	private Component component;
	private Rubberbandable rubberbandable;
	private boolean firstStretch = true;
	private boolean drawWhenPressed = false;
	private boolean anchored = false;
	private MouseEvent mouseEventRelease;

	/**
	 * コンストラクタ
	 */
	public Rubberband() {
	}

	/**
	 * コンストラクタ
	 * @param c 描くコンポーネント
	 */
	public Rubberband(Component c) {
		setComponent(c);
	}

	/**
	 * 前のラバーバンドを描画する(XOR で消す)
	 */
	public abstract void drawLast(Graphics g);

	/**
	 * 次のラバーバンドを描画する
	 */
	public abstract void drawNext(Graphics g);

	public void setComponent(Component c) {
		component = c;
	}

	/**
	 * 終わったときに知らせる相手
	 */
	public void setRubberbandable(Rubberbandable rubberbandable) {
		this.rubberbandable = rubberbandable;
	}

	/**
	 * 押したときに形を描く(大きさの決まった形)
	 */
	protected void setDrawWhenPressedTrue() {
		drawWhenPressed = true;
	}

	public Point getAnchor() {
		return anchorPt;
	}

	public Point getLast() {
		return lastPt;
	}

	public Point getEnd() {
		return endPt;
	}

	/**
	 * 離したときのマウスの出来事(ボタンの判定に使う)
	 */
	public MouseEvent getMouseEventRelease() {
		return mouseEventRelease;
	}

	/**
	 * 押した位置と最後の位置を対角とする矩形
	 */
	public Rectangle lastBounds() {
		// Example: anchor (10,20) and last (4,30) give x 4, y 20, width 6, height 10; after end,
		// lastPt is the release point.
		return new Rectangle(Math.min(anchorPt.x, lastPt.x), Math.min(anchorPt.y, lastPt.y),
				Math.abs(lastPt.x - anchorPt.x), Math.abs(lastPt.y - anchorPt.y));
	}

	/**
	 * 押した位置を決める
	 */
	public void anchor(Point p) {
		firstStretch = true;
		anchored = true;
		anchorPt.setLocation(p);
		stretchedPt.setLocation(p);
		lastPt.setLocation(p);
		// Fixed-size shapes are shown at once, and clearing firstStretch makes the first stretch
		// erase this drawing; with no graphics nothing is drawn and the flag stays set.
		if (drawWhenPressed) {
			Graphics g = getXorGraphics();
			if (g != null) {
				drawNext(g);
				g.dispose();
				firstStretch = false;
			}
		}
	}

	/**
	 * 今の位置まで伸ばす。前の形を消して次の形を描く。
	 */
	public void stretch(Point p) {
		// Moving stretchedPt into lastPt first lets drawLast erase exactly the shape drawNext drew
		// last time.
		lastPt.setLocation(stretchedPt);
		stretchedPt.setLocation(p);
		Graphics g = getXorGraphics();
		if (g != null) {
			if (firstStretch) {
				firstStretch = false;
			} else {
				drawLast(g);
			}
			drawNext(g);
			g.dispose();
		}
	}

	/**
	 * 離した位置で終える。描いた形を消す。
	 */
	public void end(Point p) {
		lastPt.setLocation(stretchedPt);
		Graphics g = getXorGraphics();
		if (g != null) {
			// Erases the last drawn shape only when one was actually drawn.
			if (!firstStretch) {
				drawLast(g);
			}
			g.dispose();
		}
		firstStretch = true;
		anchored = false;
		endPt.setLocation(p);
		lastPt.setLocation(p);
	}

	/**
	 * 押した位置が決まっていて、まだ終わっていない
	 */
	public boolean isAnchored() {
		return anchored;
	}

	//--------------------------------------------------------------------
	// 持ち主から渡されるマウスの出来事

	public void mousePressed(MouseEvent e) {
		anchor(e.getPoint());
	}

	public void mouseDragged(MouseEvent e) {
		if (anchored) {
			stretch(e.getPoint());
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!anchored) {
			return;
		}
		// Stored before end and fireEnded, so the listener can read the button and getEnd;
		// isAnchored is already false by then.
		mouseEventRelease = e;
		end(e.getPoint());
		fireEnded();
	}

	/**
	 * 終わったことを知らせる
	 */
	protected void fireEnded() {
		if (rubberbandable != null) {
			rubberbandable.rubberbandEnded(this);
		}
	}

	/**
	 * XOR で描くグラフィックス。表示されていなければ null
	 */
	protected Graphics getXorGraphics() {
		if (component == null) {
			return null;
		}
		Graphics g = component.getGraphics();
		if (g != null) {
			// XOR against the background color, so a second identical draw restores the original
			// pixels.
			g.setXORMode(component.getBackground());
		}
		return g;
	}

}
