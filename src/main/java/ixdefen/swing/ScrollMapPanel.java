/*
 * Shows a world-coordinate map in a panel inside a scroll pane and passes zoom, scroll and
 * coordinate queries to the ScrollViewToWorld created by initialize. The inner mouse adapter
 * forwards events to the current Rubberband, which setRubberband connects to this panel and to its
 * Rubberbandable. Each cursor push saves the cursor it replaces, so cursorPopAll can restore the
 * first one. initialize must run before any delegating method, because scrollViewToWorld is null
 * until then.
 */
package ixdefen.swing;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Reportable;

/**
 * スクロールペインの中でワールド座標の地図を表示するパネル。
 * 拡大縮小・スクロール・ラバーバンドの操作・カーソルの切り替えを受け持つ。
 */
public class ScrollMapPanel extends JPanel {

	/** 大きさを指定しないときの倍率1のパネルの幅 */
	private static final int DEFAULT_AREA_WIDTH = 1000;

	/** 画素とワールドの対応 */
	protected ScrollViewToWorld scrollViewToWorld;

	/** 操作中のラバーバンド */
	private Rubberband rubberband;

	/** 前のカーソル */
	private final ArrayList cursorStack = new ArrayList();

	/**
	 * コンストラクタ
	 */
	public ScrollMapPanel() {
		// One adapter serves as both the mouse listener and the motion listener, so presses, drags
		// and moves all reach the same forwarding code.
		MouseAdapter mouseAdapter = new RubberbandMouse();
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}

	/**
	 * 初期化。倍率1のパネルの幅は既定の画素数、高さはワールドの縦横比に合わせる。
	 */
	public void initialize(JScrollPane jScrollPane, double minX, double minY, double maxX, double maxY) {
		// The height follows the world's aspect ratio: a world 2000 wide and 500 high gives 1000 *
		// 500 / 2000 = 250 pixels. Math.max keeps the height at least 1 for a very flat world.
		int height = (int) Math.max(1, Math.round(DEFAULT_AREA_WIDTH * (maxY - minY) / (maxX - minX)));
		initialize(jScrollPane, DEFAULT_AREA_WIDTH, height, minX, minY, maxX, maxY);
	}

	/**
	 * 初期化
	 * @param width 倍率1のパネルの幅(画素)
	 * @param height 倍率1のパネルの高さ(画素)
	 */
	public void initialize(JScrollPane jScrollPane, int width, int height,
			double minX, double minY, double maxX, double maxY) {
		scrollViewToWorld = new ScrollViewToWorld(this, jScrollPane, width, height, minX, minY, maxX, maxY);
	}

	/**
	 * 倍率1のパネルの大きさとワールドの範囲を設定する
	 */
	public void setArea(int width, int height, double minX, double minY, double maxX, double maxY) {
		scrollViewToWorld.setArea(width, height, minX, minY, maxX, maxY);
	}

	public boolean centerZoom(double factor, Reportable reportable) {
		return scrollViewToWorld.centerZoom(factor, reportable);
	}

	public void scrollToCenter(double worldX, double worldY) {
		scrollViewToWorld.scrollToCenter(worldX, worldY);
	}

	public boolean scrollToCenter(double worldX, double worldY, double factor, Reportable reportable) {
		return scrollViewToWorld.scrollToCenter(worldX, worldY, factor, reportable);
	}

	public boolean rectZoom(int x, int y, int size, Reportable reportable) {
		return scrollViewToWorld.rectZoom(x, y, size, reportable);
	}

	public boolean rectZoom(double minX, double minY, double maxX, double maxY, Reportable reportable) {
		return scrollViewToWorld.rectZoom(minX, minY, maxX, maxY, reportable);
	}

	public void setPrintEnv(double ratio, Rectangle printViewRect) {
		scrollViewToWorld.setPrintEnv(ratio, printViewRect);
	}

	public double[][] getMatrix33ToView() {
		return scrollViewToWorld.getMatrix33ToView();
	}

	public double[][] getMatrix33ToWorld() {
		return scrollViewToWorld.getMatrix33ToWorld();
	}

	public Rect2d getWorldRect() {
		return scrollViewToWorld.getWorldRect();
	}

	/**
	 * 表示されている範囲(パネルの画素)
	 */
	public Rectangle getDrawRect() {
		// While printing, ScrollViewToWorld returns the print rectangle here instead of the
		// viewport.
		return scrollViewToWorld.getViewRect();
	}

	/**
	 * パネルの画素をワールド座標にする
	 */
	public void getWorldCoord(int x, int y, double[] world) {
		scrollViewToWorld.getWorldCoord(x, y, world);
	}

	//--------------------------------------------------------------------
	// ラバーバンド

	/**
	 * ラバーバンドを設定する。null で外す。
	 * @param rubberbandable 終わったときに知らせる相手
	 */
	public void setRubberband(Rubberband rubberband, Rubberbandable rubberbandable) {
		// Passing null only clears the field; the previous band keeps its component and its
		// Rubberbandable.
		if (rubberband != null) {
			rubberband.setComponent(this);
			rubberband.setRubberbandable(rubberbandable);
		}
		this.rubberband = rubberband;
	}

	/**
	 * ラバーバンドの操作中か
	 */
	public boolean isRubberbandActive() {
		return rubberband != null;
	}

	private class RubberbandMouse extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// The field is read once, so the null check and the call always use the same band.
			Rubberband r = rubberband;
			if (r != null) {
				r.mousePressed(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			Rubberband r = rubberband;
			if (r != null) {
				r.mouseReleased(e);
			}
		}

		public void mouseDragged(MouseEvent e) {
			Rubberband r = rubberband;
			if (r != null) {
				r.mouseDragged(e);
			}
		}

		public void mouseMoved(MouseEvent e) {
			Rubberband r = rubberband;
			// ボタンを押さずに動かして伸ばすのは折れ線の入力だけ
			if (r instanceof RubberbandPolyline) {
				((RubberbandPolyline) r).mouseMoved(e);
			}
		}
	}

	//--------------------------------------------------------------------
	// カーソル

	public void cursorPushCrosshair() {
		cursorPush(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void cursorPushMove() {
		cursorPush(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	public void cursorPushText() {
		cursorPush(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}

	private void cursorPush(Cursor cursor) {
		// The cursor being replaced is saved before the new one is set, so the first entry in the
		// stack is the cursor from before any push.
		cursorStack.add(getCursor());
		setCursor(cursor);
	}

	/**
	 * 積んだカーソルを全て戻し、最初のカーソルにする
	 */
	public void cursorPopAll() {
		if (cursorStack.isEmpty()) {
			return;
		}
		// Example: starting from the default cursor, pushing crosshair and then move leaves
		// [default, crosshair] on the stack, so the panel goes back to default. With no pushes,
		// nothing changes.
		setCursor((Cursor) cursorStack.get(0));
		cursorStack.clear();
	}

}
