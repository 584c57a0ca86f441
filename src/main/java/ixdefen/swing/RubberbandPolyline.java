/*
 * Collects clicked points in panel pixels and draws, in XOR, a mark at each point, the segments
 * between them and a moving line from the last point to the pointer. finish draws all of it again,
 * which erases it, then sets endPt and calls fireEnded. getPolyline2d converts the points to world
 * coordinates afterwards. lineShown records whether the moving line is on screen, because drawing
 * it a second time removes it.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import ixdefen.geometry.Polyline2d;

/**
 * クリックで点・線分・折れ線を入力するラバーバンド。
 * 種別 0 は1点、1 は2点(線分)、2 は折れ線で、右クリックか(doubleClickEnd のとき)
 * ダブルクリックで入力を終える。最後の点から今の位置までを XOR で描く。
 */
public class RubberbandPolyline extends Rubberband {

	/** 種別: 1点 */
	public static final int TYPE_POINT = 0;
	/** 種別: 2点 */
	public static final int TYPE_SEGMENT = 1;
	/** 種別: 折れ線 */
	public static final int TYPE_POLYLINE = 2;

	/** 点の印の大きさ(画素) */
	private static final int MARK_SIZE = 3;

	private final int type;
	private final boolean doubleClickEnd;
	private final ScrollMapPanel panel;

	/** 入力した点(パネルの画素) */
	private final ArrayList points = new ArrayList();
	/** 最後の点から今の位置までの線を描いているか */
	private boolean lineShown = false;

	/**
	 * コンストラクタ
	 * @param type 0:1点 1:2点 2:折れ線
	 * @param doubleClickEnd ダブルクリックで入力を終えるか
	 * @param panel 入力するパネル(画素をワールド座標にする)
	 */
	public RubberbandPolyline(int type, boolean doubleClickEnd, ScrollMapPanel panel) {
		super(panel);
		this.type = type;
		this.doubleClickEnd = doubleClickEnd;
		this.panel = panel;
	}

	/**
	 * 入力した点(ワールド座標)
	 */
	public Polyline2d getPolyline2d() {
		// Each pixel (x,y) goes through the first two rows of the pixel-to-world matrix, worldX =
		// m00*x + m01*y + m02 and worldY = m10*x + m11*y + m12, using the view as it is at the
		// time of the call.
		double[][] m = panel.getMatrix33ToWorld();
		Polyline2d polyline2d = new Polyline2d(points.size());
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			polyline2d.add(m[0][0] * p.x + m[0][1] * p.y + m[0][2], m[1][0] * p.x + m[1][1] * p.y + m[1][2]);
		}
		return polyline2d;
	}

	public void drawLast(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, lastPt.x, lastPt.y);
	}

	public void drawNext(Graphics g) {
		g.drawLine(anchorPt.x, anchorPt.y, stretchedPt.x, stretchedPt.y);
	}

	/**
	 * 押しただけでは点にしない(離したときに点にする)
	 */
	public void mousePressed(MouseEvent e) {
		// anchorPt is set only in addPoint, so a press records the position without adding a
		// point.
		stretchedPt.setLocation(e.getPoint());
	}

	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	/**
	 * 最後の点から今の位置までの線を描き直す
	 */
	public void mouseMoved(MouseEvent e) {
		// Before the first point there is nothing to stretch from, and the point type ends on its
		// first click, so no moving line is drawn in either case.
		if (points.isEmpty() || type == TYPE_POINT) {
			return;
		}
		Graphics g = getXorGraphics();
		// lastPt takes the old pointer position so that drawLast draws over, and so erases, the
		// line drawn by the previous call.
		lastPt.setLocation(stretchedPt);
		stretchedPt.setLocation(e.getPoint());
		if (g != null) {
			if (lineShown) {
				drawLast(g);
			}
			drawNext(g);
			g.dispose();
			lineShown = true;
		}
	}

	/**
	 * クリックで点を加え、終わりの条件なら入力を終える
	 */
	public void mouseReleased(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			finish(e.getPoint());
			return;
		}
		// At a double click the first click has already gone through addPoint, so the second
		// release only ends the input and does not add the same point twice.
		if (type == TYPE_POLYLINE && doubleClickEnd && e.getClickCount() >= 2) {
			// ダブルクリックの1回目で点は加えてある
			finish(e.getPoint());
			return;
		}
		addPoint(e.getPoint());
		// The point type ends after one point and the segment type after two; the polyline type
		// ends only on the right button or a double click.
		if ((type == TYPE_POINT && points.size() >= 1) || (type == TYPE_SEGMENT && points.size() >= 2)) {
			finish(e.getPoint());
		}
	}

	private void addPoint(Point p) {
		Graphics g = getXorGraphics();
		if (g != null) {
			// The moving line ends at stretchedPt, so drawing it again in XOR removes it before
			// the fixed segment and the mark are drawn.
			if (lineShown) {
				drawNext(g);
			}
			if (!points.isEmpty()) {
				g.drawLine(anchorPt.x, anchorPt.y, p.x, p.y);
			}
			drawMark(g, p);
			g.dispose();
		}
		lineShown = false;
		points.add(new Point(p));
		anchorPt.setLocation(p);
		stretchedPt.setLocation(p);
		lastPt.setLocation(p);
	}

	private static void drawMark(Graphics g, Point p) {
		g.drawRect(p.x - MARK_SIZE, p.y - MARK_SIZE, MARK_SIZE * 2, MARK_SIZE * 2);
	}

	/**
	 * XOR で描いた線と印を消して終わりを知らせる
	 */
	private void finish(Point p) {
		Graphics g = getXorGraphics();
		if (g != null) {
			if (lineShown) {
				drawNext(g);
			}
			// Each segment and mark was drawn once in XOR, so drawing them once more removes them
			// from the screen.
			for (int i = 0; i < points.size(); i++) {
				Point q = (Point) points.get(i);
				if (i > 0) {
					Point prev = (Point) points.get(i - 1);
					g.drawLine(prev.x, prev.y, q.x, q.y);
				}
				drawMark(g, q);
			}
			g.dispose();
		}
		lineShown = false;
		// endPt is the last point, or the click position when the right button ends the input
		// before any point was added.
		endPt.setLocation(points.isEmpty() ? p : (Point) points.get(points.size() - 1));
		fireEnded();
	}

}
