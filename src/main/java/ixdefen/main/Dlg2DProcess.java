/*
 * Turns mouse presses on a Dlg2DPanel into view operations. A left or right press starts a live
 * scroll that follows the drag, and a middle press starts a zoom applied when the drag ends. Each
 * operation pushes a cursor, installs itself on the panel as the rubberband listener, and anchors
 * at the press point. When it ends it pops the cursors and clears the rubberband, so only one
 * operation is attached at a time.
 */
package ixdefen.main;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandLineCont;
import ixdefen.swing.RubberbandStretchable;
import ixdefen.swing.RubberbandZoom;
import ixdefen.swing.Rubberbandable;

/**
 * 記録票(Dlg2DPanel)のマウス操作。左・右ドラッグでスクロール、中ドラッグで拡大縮小する。
 */
class Dlg2DProcess {
	private final Dlg2DPanel dlg2DPanel;

	Dlg2DProcess(int panelIndex, Dlg2DPanel dlg2DPanel, PickProcess pickProcess,
			AppMediator appMediator) {
		// 記録票ではピック・編集はしないので表示パネルだけを使う
		this.dlg2DPanel = dlg2DPanel;
	}

	/**
	 * ボタンを押したときの処理
	 *
	 * @param e            マウスイベント
	 * @param worldX       押した位置のワールド座標X
	 * @param worldY       押した位置のワールド座標Y
	 * @param apertureSize ピック範囲（ワールド座標）
	 */
	void processMousePressed(MouseEvent e, double worldX, double worldY, double apertureSize) {
		int modifier = e.getModifiers();
		// Left and right share scrolling. If the left or right bit is set, the middle button is
		// ignored.
		if ((modifier & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK)) != 0) {
			// The scroll starts from the centre of the world rectangle currently shown.
			Rect2d rect2d = dlg2DPanel.getWorldRect();
			new OperationScroll(e.getPoint(), e.getXOnScreen(), e.getYOnScreen(),
					(rect2d.minX + rect2d.maxX) / 2., (rect2d.minY + rect2d.maxY) / 2.);
		} else if ((modifier & InputEvent.BUTTON2_MASK) != 0) {
			new OperationZoom(e.getPoint());
		}
	}

	/**
	 * 中ボタンドラッグの縦の移動量で拡大縮小する（下へ200画素で10倍）
	 */
	private class OperationZoom implements Rubberbandable {
		OperationZoom(Point p) {
			RubberbandZoom rubberbandZoom = new RubberbandZoom();
			dlg2DPanel.cursorPushText();
			dlg2DPanel.setRubberband(rubberbandZoom, this);
			rubberbandZoom.anchor(p);
		}

		@Override
		public void rubberbandEnded(Rubberband rubberband) {
			Point p0 = rubberband.getAnchor();
			Point p1 = rubberband.getEnd();
			dlg2DPanel.cursorPopAll();
			// The rubberband is detached before zooming, so the redraw caused by zoomCenter has no
			// rubberband attached.
			dlg2DPanel.setRubberband(null, null);
			// The factor is 10 raised to (vertical pixels moved / 200). A 200-pixel drag downward
			// gives 10, 200 pixels upward gives 0.1, and no movement gives 1.
			dlg2DPanel.zoomCenter(Math.pow(10., (p1.getY() - p0.getY()) / 200.));
		}
	}

	/**
	 * ドラッグに合わせて随時スクロールする。押した点がカーソルの下に来るように中心を動かす。
	 */
	private class OperationScroll implements Rubberbandable, RubberbandStretchable {
		/** 押した位置のスクリーン座標 */
		private final int x0;
		private final int y0;
		private final double centerX0;
		private final double centerY0;
		private boolean isNowRedraw = false;

		OperationScroll(Point p, int x0, int y0, double centerX0, double centerY0) {
			this.x0 = x0;
			this.y0 = y0;
			this.centerX0 = centerX0;
			this.centerY0 = centerY0;
			RubberbandLineCont rubberband = new RubberbandLineCont(this);
			dlg2DPanel.cursorPushMove();
			dlg2DPanel.setRubberband(rubberband, this);
			rubberband.anchor(p);
		}

		@Override
		public void stretch(Point anchor, int x1, int y1) {
			// scrollToCenter redraws the panel, which can deliver another stretch while this one
			// runs. The flag drops such nested calls.
			if (isNowRedraw) { // 再入防止
				return;
			}
			isNowRedraw = true;
			// 押した位置と今の位置(スクリーン座標)を同じ変換でワールドにして差だけ動かす
			double[][] matrix33 = dlg2DPanel.getMatrix33ToWorld();
			double[] src = {x0, y0, x1, y1};
			double[] dst = new double[4];
			// Both the press point and the current point pass through the same screen-to-world
			// matrix, so their difference is the drag distance in world units.
			Geom2d.transform(matrix33, src, 0, dst, 0, 2);
			// Subtracting the drag keeps the pressed world point under the cursor. For example, a
			// drag that measures +5 in world X moves the centre from centerX0 to centerX0 - 5.
			dlg2DPanel.scrollToCenter(centerX0 - (dst[2] - dst[0]), centerY0 - (dst[3] - dst[1]));
			isNowRedraw = false;
		}

		@Override
		public void rubberbandEnded(Rubberband rubberband) {
			dlg2DPanel.cursorPopAll();
			dlg2DPanel.setRubberband(null, null);
		}
	}
}
