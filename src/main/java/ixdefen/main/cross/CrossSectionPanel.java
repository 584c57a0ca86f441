/*
 * Draws an elevation profile in which x is the distance along the line and y is the elevation.
 * setSection stores one polyline per surface plus a set of nearby points, pads their bounding box
 * and resets the scrollable world area to it. paintComponent then projects the same arrays into
 * view coordinates. initialize must run before setSection, because setSection stops early while
 * scrollViewToWorld is still null. A double-click recentres the view on the clicked pixel.
 */
package ixdefen.main.cross;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollMapPanel;

/**
 * 断面図パネル。横軸は取得線の始点からの距離、縦軸は標高のワールド座標で、
 * 地形の断面線と近くの点を描く。
 */
class CrossSectionPanel extends ScrollMapPanel {
	private static final long serialVersionUID = 1L;

	/** 倍率1のパネルの幅(画素) */
	private static final int AREA_WIDTH = 1000;

	/** 倍率1のパネルの高さ(画素)。距離と標高の縮尺は別々になる */
	private static final int AREA_HEIGHT = 500;

	/** 断面がないときのワールドの範囲 */
	private static final double INIT_MIN = 0.0;
	private static final double INIT_MAX = 100.0;

	/** 幅・高さのないデータ範囲を広げる量(メートル) */
	private static final double MIN_SPAN = 1.0;

	/** 断面線の色 (TINごと) */
	private static final Color[] COLOR_SECTION = {
		Color.red, new Color(0, 160, 0), new Color(0, 128, 255), Color.magenta, Color.orange};

	/** 近くの点の色 */
	private static final Color COLOR_AROUND = new Color(255, 128, 0);

	/** 近くの点の大きさ(画素) */
	private static final int POINT_SIZE = 3;

	/** 断面ごとに全体を表示するか */
	private final boolean isAll;

	/** 断面線 (距離, 標高) */
	private Polyline2d[] sectionPolyline2d;

	/** 近くの点 (距離, 標高) */
	private Polyline2d aroundPolyline2d;

	/** データの範囲 (null ならデータなし) */
	private Rect2d rect2dData;

	/**
	 * コンストラクタ
	 * @param isAll 断面を設定するたびに全体を表示する場合true、false なら表示の中心だけ合わせる
	 */
	CrossSectionPanel(boolean isAll) {
		super();
		this.isAll = isAll;
		setLayout(null);
		setBackground(Color.white);
		addMouseListener(new SymMouse());
	}

	/**
	 * スクロールペインを受け取って初期化する
	 */
	void initialize(JScrollPane jScrollPane) {
		// The same INIT_MIN and INIT_MAX serve both axes, so the world is a 0 to 100 square until
		// the first section with data arrives.
		super.initialize(jScrollPane, AREA_WIDTH, AREA_HEIGHT, INIT_MIN, INIT_MIN, INIT_MAX, INIT_MAX);
	}

	/**
	 * 断面を設定して表示し直す
	 * @param sectionPolyline2d 断面線 (距離, 標高) null 可
	 * @param aroundPolyline2d 近くの点 (距離, 標高) null 可
	 */
	void setSection(Polyline2d[] sectionPolyline2d, Polyline2d aroundPolyline2d) {
		this.sectionPolyline2d = sectionPolyline2d;
		this.aroundPolyline2d = aroundPolyline2d;
		Rect2d rect2d = new Rect2d();
		if (sectionPolyline2d != null) {
			for (int i = 0; i < sectionPolyline2d.length; i++) {
				rect2d.expand(sectionPolyline2d[i]);
			}
		}
		if (aroundPolyline2d != null) {
			rect2d.expand(aroundPolyline2d);
		}
		// When nothing widened the bounds, or initialize has not run yet, the data range is
		// cleared, and paintComponent then draws only the background.
		if (!rect2d.isValid() || scrollViewToWorld == null) {
			rect2dData = null;
			repaint();
			return;
		}
		// 1点だけなど幅・高さのない範囲は広げる。上下に1割の余白をとる
		if (!(rect2d.maxX - rect2d.minX > 0)) {
			rect2d.minX -= MIN_SPAN / 2;
			rect2d.maxX += MIN_SPAN / 2;
		}
		if (!(rect2d.maxY - rect2d.minY > 0)) {
			rect2d.minY -= MIN_SPAN / 2;
			rect2d.maxY += MIN_SPAN / 2;
		}
		// Example: elevations 10 to 30 give a margin of 2 and a range of 8 to 32. A lone point at
		// 50 is first widened to 49.5 to 50.5, then padded by 0.1 to 49.4 to 50.6.
		double margin = (rect2d.maxY - rect2d.minY) * 0.1;
		rect2d.minY -= margin;
		rect2d.maxY += margin;
		// The visible world rect must be read before setArea replaces the area. It is read only
		// when a section was already shown, so the first section always zooms to the whole range.
		Rect2d currRect = (rect2dData == null) ? null : getWorldRect();
		rect2dData = rect2d;
		setArea(AREA_WIDTH, AREA_HEIGHT, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
		if (isAll || currRect == null) {
			scrollViewToWorld.zoomWhole();
		} else {
			// Reuses the previous view centre, so with isAll false, stepping between sections
			// keeps the same distance and elevation in the middle of the view.
			scrollToCenter((currRect.minX + currRect.maxX) / 2, (currRect.minY + currRect.maxY) / 2);
		}
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (rect2dData == null || scrollViewToWorld == null) {
			return;
		}
		double[][] matrix33ToView = getMatrix33ToView();
		// 座標軸
		g.setColor(Color.gray);
		DrawUtil.drawCoordinateShift(rect2dData, scrollViewToWorld.getMatrixToView(), g);
		// 断面線
		if (sectionPolyline2d != null) {
			for (int i = 0; i < sectionPolyline2d.length; i++) {
				// The colour cycles by index, so a sixth polyline reuses the first colour.
				g.setColor(COLOR_SECTION[i % COLOR_SECTION.length]);
				DrawUtil.drawPolyline(sectionPolyline2d[i].size(), sectionPolyline2d[i].getX(),
						sectionPolyline2d[i].getY(), matrix33ToView, g);
			}
		}
		// 近くの点
		if (aroundPolyline2d != null) {
			g.setColor(COLOR_AROUND);
			double[] x = aroundPolyline2d.getX();
			double[] y = aroundPolyline2d.getY();
			for (int i = 0; i < aroundPolyline2d.size(); i++) {
				DrawUtil.drawPoint(x[i], y[i], DrawUtil.POINT_SQUARE, POINT_SIZE, matrix33ToView, g);
			}
		}
	}

	/**
	 * ダブルクリックでその位置を中心へスクロールする
	 */
	private class SymMouse extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// rect2dData is non-null only after setSection has seen a non-null scrollViewToWorld,
			// so this test also guards the call below. Clicks during a rubber-band drag are
			// ignored.
			if (isRubberbandActive() || rect2dData == null) {
				return;
			}
			if (e.getClickCount() == 2) {
				scrollViewToWorld.scrollToCenter(e.getX(), e.getY());
			}
		}
	}
}
