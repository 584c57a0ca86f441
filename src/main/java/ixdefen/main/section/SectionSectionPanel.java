/*
 * Draws one section view, either the longitudinal one or the current cross one as fixed by the
 * constructor flag, in world coordinates inside a scrolling map panel. It also turns mouse
 * gestures into edits and measurements. The drawing data is read fresh from SectionMediator and
 * its caches on each call. The constructor and initialize must run before any scrolling or
 * drawing, since initialize registers the world range and zoom that the view matrices use.
 * verticalRatio is state that drawing and mouse handling share: getMatrixToViewStretched stretches
 * heights by it, and movePost and calcSlope divide converted mouse Y by it so that they work in
 * unstretched heights.
 */
package ixdefen.main.section;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JScrollPane;

import ixdefen.file.nif.NIFColor;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollMapPanel;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

class SectionSectionPanel extends ScrollMapPanel {
	/**
	 * 縦断イメージを地図クラスへ初期登録するときの X 範囲の最小値。
	 */
	private static final double INIT_VERTICAL_MIN_X = -500.0;

	/**
	 * 縦断イメージを地図クラスへ初期登録するときの X 範囲の最大値。
	 */
	private static final double INIT_VERTICAL_MAX_X = 2000.0;

	/**
	 * 縦断イメージを地図クラスへ初期登録するときの Y 範囲の最小値。
	 */
	private static final double INIT_VERTICAL_MIN_Y = -10.0;

	/**
	 * 縦断イメージを地図クラスへ初期登録するときの Y 範囲の最大値。
	 */
	private static final double INIT_VERTICAL_MAX_Y = 4000.0;

	/**
	 * 横断イメージを地図クラスへ初期登録するときの X 範囲の最小値。
	 */
	private static final double INIT_CROSS_MIN_X = -1000.0;

	/**
	 * 横断イメージを地図クラスへ初期登録するときの X 範囲の最大値。
	 */
	private static final double INIT_CROSS_MAX_X = 1000.0;

	/**
	 * 横断イメージを地図クラスへ初期登録するときの Y 範囲の最小値。
	 */
	private static final double INIT_CROSS_MIN_Y = -10.0;

	/**
	 * 横断イメージを地図クラスへ初期登録するときの Y 範囲の最大値。
	 */
	private static final double INIT_CROSS_MAX_Y = 2000.0;

	/**
	 * クリック位置から右へずらす画面上の距離
	 */
	private static final int PAINT_RADIUS = 16;

	/**
	 * post を移動するとき断面線の点を捕捉する範囲の大きさ
	 */
	private static final int APATURE_SIZE = 8;

	/**
	 * Fixed at construction. It picks the initial world range, the cache (vertical, or the current
	 * cross cache), the post list and the drawing branch.
	 */
	private boolean isVertical;

	/**
	 * Stays null until setDataRectangle is called. While it is null, paintComponent draws the axes
	 * over the initial range for the orientation.
	 */
	private Rect2d rect2dData; // データの座標範囲。最小最大のX,Y座標

	/**
	 * Set to the print DPI by setPrintEnv while printing, and reset to 1.0 when printing ends.
	 */
	private double printRatio = 1.0;

	private boolean toPrinter = false; // 印刷時に true

	/**
	 * For example, a ratio of 2 draws a height of 20 at the screen position of 40, and a mouse Y
	 * that converts to 40 is read back as a height of 20.
	 */
	private double verticalRatio = 1.0; // 縦方向の倍率

	/**
	 * The sizes given to setSize match the view sizes that initialize passes to the superclass,
	 * including the extra 10 pixels of height. Exceptions from jbInit are printed and do not stop
	 * construction.
	 */
	public SectionSectionPanel(boolean isVertical) {
		super();
		this.isVertical = isVertical;
		setLayout(null);
		if (isVertical) {
			setSize(2500, 4000 + 10);
		} else {
			setSize(2000, 2000 + 10);
		}
		addMouseListener(new SymMouse());
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		} // end try
	} // end constructor()

	private void jbInit() throws Exception {
		this.setBackground(Color.black);
	} // end jbInit

	/**
	 * The pane must be the one that holds this panel. After the world range is registered, the
	 * view is zoomed by 8 and scrolled so that the world origin is centered.
	 */
	public void initialize(JScrollPane pane) {
		if (isVertical) {
			super.initialize(pane, 2500, 4000 + 10,
					INIT_VERTICAL_MIN_X,
					INIT_VERTICAL_MIN_Y,
					INIT_VERTICAL_MAX_X,
					INIT_VERTICAL_MAX_Y);
		} else {
			super.initialize(pane, 2000, 2000 + 10,
					INIT_CROSS_MIN_X,
					INIT_CROSS_MIN_Y,
					INIT_CROSS_MAX_X,
					INIT_CROSS_MAX_Y);
		}
		super.centerZoom(8.0, null);
		super.scrollToCenter(0.0, 0.0);
	} // end initialize

	/**
	 * The argument must not be null, because its bounds are read at once. For example, X 100..300
	 * and Y 10..50 center the view on (200, 30).
	 */
	void setDataRectangle(Rect2d rect2dData) {
		this.rect2dData = rect2dData;
		super.scrollToCenter(
				(rect2dData.minX + rect2dData.maxX) / 2,
				(rect2dData.minY + rect2dData.maxY) / 2);
	} // end setDataRectangle

	/**
	 * The drag start X0 only picks which post to move, and the drag end (X1, Y1) becomes its new
	 * position. The start Y is converted but never read.
	 */
	void movePost(boolean doMovePostY, int clientX0, int clientY0, int clientX1, int clientY1, String bearing) {
		SectionData section = SectionMediator.getSectionData();
		if (section == null)
			return;
		// 点にマウスを合わせてドラッグするとき、点にマウスがくっついたようにしたいので、
		// 移動距離だけでなくマウスの下の座標も計算する

		// 画面座標をワールド座標へ変換する。ドラッグ前とドラッグ後を両方とも変換する
		AffineTransform matrixToWorld = scrollViewToWorld.getMatrixToWorld();
		double[] src = new double[4];
		double[] dst = new double[4];
		src[0] = clientX0;
		src[1] = clientY0;
		src[2] = clientX1;
		src[3] = clientY1;
		// Passing a count of 2 converts the start pair (src[0], src[1]) and the end pair (src[2],
		// src[3]) in one call.
		matrixToWorld.transform(src, 0, dst, 0, 2);
		double X0 = dst[0];
		double X1 = dst[2];
		// The end Y is divided by verticalRatio because the display stretches heights. Without
		// this, cross posts would land at stretched heights.
		double Y1 = dst[3] / verticalRatio;

		// ドラッグ後の位置の周囲の捕捉範囲
		Rect2d apatureCalc = scrollViewToWorld.getApature(clientX1, clientY1, APATURE_SIZE);

		// マウスの下の座標を計算する
		Polyline2d polyline2d = null;
		// In cross mode the current cross cache is used, so a post snaps to the cross section on
		// screen.
		if (isVertical) {
			SectionCacheVertical cacheV = SectionMediator.getCacheVertical();
			if (cacheV != null)
				polyline2d = cacheV.getPolyline2dPresent();
		} else {
			SectionCacheCross cacheC = SectionMediator.getCacheCrossCurrent();
			if (cacheC != null)
				polyline2d = cacheC.getPolyline2dPresent();
		}
		if (polyline2d != null) {
			int polylineLength = polyline2d.size();
			double[] srcX = polyline2d.getX();
			double[] srcY = polyline2d.getY();

			// X方向に最も近い断面線上の点を選ぶ
			double apatureSelectDist = Double.POSITIVE_INFINITY;
			double selectX = 0.0;
			double selectY = 0.0;
			for (int i = 0; i < polylineLength; i++) {
				double sqDist = Math.abs((srcX[i] - X1));
				if (sqDist < apatureSelectDist) {
					selectX = srcX[i];
					selectY = srcY[i];
					apatureSelectDist = sqDist;
				} // end if
			} // end for
			// A snap takes both X and Y from the polyline point. If the chosen point is outside
			// the rectangle's X range, the raw mouse position is kept.
			if (apatureCalc.minX <= selectX && selectX <= apatureCalc.maxX) {
				// 捕捉範囲内なら断面線上の点をマウスの下の点とする
				X1 = selectX;
				Y1 = selectY;
			} // end if
		} // end if

		// The post nearest to the drag start X0 is the one moved, and ties keep the lower index.
		// In the longitudinal view only X1 is passed on, so the height of the post is not set from
		// the mouse.
		if (isVertical) {
			double[] post = section.getVerticalPost();
			// 移動しようとしている位置から一番近い post を捜す
			int target = 0;
			double selectDist = Double.POSITIVE_INFINITY;
			for (int i = 0; i < post.length; i++) {
				double dist = Math.abs((post[i] - X0));
				if (dist < selectDist) {
					target = i;
					selectDist = dist;
				} // end if
			} // end for

			SectionMediator.changeVerticalPost(target, X1, bearing);
		} else {
			// The cross posts come from the mediator, not from section. Both X1 and the possibly
			// snapped Y1 are passed, together with doMovePostY.
			double[] post = SectionMediator.getCrossPostW();
			// 移動しようとしている位置から一番近い post を捜す
			int target = 0;
			double selectDist = Double.POSITIVE_INFINITY;
			for (int i = 0; i < post.length; i++) {
				double dist = Math.abs((post[i] - X0));
				if (dist < selectDist) {
					target = i;
					selectDist = dist;
				} // end if
			} // end for

			SectionMediator.changeCrossPost(target, X1, Y1,
					doMovePostY, bearing);
		} // end if
	} // end void movePost

	/**
	 * paintComponent はぜんぶ ワールド座標に対して実装する
	 */
	public void paintComponent(Graphics g) {
		// The superclass call paints the black background first, so every later drawing lies on
		// top of it.
		super.paintComponent(g);
		SectionData section = SectionMediator.getSectionData();
		// One stretched matrix is used for all drawing, so verticalRatio applies to lines, ticks
		// and text alike.
		AffineTransform matrixToView = getMatrixToViewStretched();
		g.setColor(Color.GRAY);
		// The axes are drawn before the section check, so an empty view still shows coordinates.
		if (rect2dData != null) {
			// 座標軸の描画
			DrawUtil.drawCoordinateShift(rect2dData, matrixToView, g);
		} else {
			if (isVertical) {
				DrawUtil.drawCoordinateOrigin(INIT_VERTICAL_MIN_X, INIT_VERTICAL_MIN_Y,
						INIT_VERTICAL_MAX_X, INIT_VERTICAL_MAX_Y, matrixToView, g);
			} else {
				DrawUtil.drawCoordinateOrigin(INIT_CROSS_MIN_X, INIT_CROSS_MIN_Y,
						INIT_CROSS_MAX_X, INIT_CROSS_MAX_Y, matrixToView, g);
			} // end if
		} // end if

		if (section == null)
			return;

		if (isVertical) {
			// Without a vertical cache nothing beyond the axes is drawn.
			SectionCacheVertical cacheV = SectionMediator.getCacheVertical();
			if (cacheV == null)
				return;

			// cacheV から現況の断面線を取りだして、そのまま描画する
			Polyline2d polyline2dPresent = cacheV.getPolyline2dPresent();
			g.setColor(NIFColor.getColor(2, false));
			DrawUtil.drawPolyline(polyline2dPresent.size(), polyline2dPresent.getX(), polyline2dPresent.getY(),
					matrixToView, g);

			// section から post の位置を取りだし、cacheV から post の高さを取りだして、そのまま描画する
			double[] post = section.getVerticalPost();
			// post and elevation are read by the same index, so elevation needs at least as many
			// entries as post. The two linking lines below read indices 0 to 3.
			double[] elevation = cacheV.getPostElevation();

			for (int i = 0; i < post.length; i++) {
				// Posts 1 and 2 get one color and all others another, in both orientations.
				if ((i == 1) || (i == 2)) {
					g.setColor(NIFColor.getColor(8, false));
				} else {
					g.setColor(NIFColor.getColor(9, false));
				} // end if
				// Each post is a tick one world unit high, rising from its elevation and stretched
				// like every other height.
				DrawUtil.drawLine(post[i], elevation[i], post[i], elevation[i] + 1.0, matrixToView, g);
			} // end for

			// post 0 と 1 の間を結ぶ
			DrawUtil.drawLine(post[0], elevation[0], post[1], elevation[1], matrixToView, g);

			// post 2 と 3 の間を結ぶ
			DrawUtil.drawLine(post[2], elevation[2], post[3], elevation[3], matrixToView, g);

			// 推定断面線の部分を描画する
			Polyline2d polyline2dEstimatePart = cacheV.getPolyline2dEstimatePart();
			if (polyline2dEstimatePart != null) {
				g.setColor(NIFColor.getColor(5, false));
				DrawUtil.drawPolyline(polyline2dEstimatePart.size(), polyline2dEstimatePart.getX(),
						polyline2dEstimatePart.getY(), matrixToView, g);
			} // end if

			// 中心線をそれぞれの色で描画する
			Polyline2d[] point2DCenter = cacheV.getPolyline2dCenter();
			// Indices 0 to 3 each set their own color. Any index above 3 keeps the color already
			// set, which is the color of index 3.
			if (point2DCenter != null) {
				for (int i = 0; i < point2DCenter.length; i++) {
					switch (i) {
					case 0:
						g.setColor(NIFColor.getColor(20, false));
						break;
					case 1:
						g.setColor(NIFColor.getColor(21, false));
						break;
					case 2:
						g.setColor(NIFColor.getColor(22, false));
						break;
					case 3:
						g.setColor(NIFColor.getColor(23, false));
						break;
					default:
						break;
					} // end switch
					DrawUtil.drawPolyline(point2DCenter[i], matrixToView, g);
				} // end for
			} // end if

		} else {
			SectionCacheCross cacheC = SectionMediator.getCacheCrossCurrent();
			if (cacheC == null)
				return;

			// 推定点に×印を描く
			Point3d point3d = cacheC.getPoint3dEstimate();
			// The estimate point is marked at world X 0 and height z, with arms reaching one unit
			// to each side.
			if (point3d != null) {
				g.setColor(NIFColor.getColor(5, false));
				DrawUtil.drawLine(-1.0, point3d.z - 1.0, 1.0, point3d.z + 1.0, matrixToView, g);
				DrawUtil.drawLine(-1.0, point3d.z + 1.0, 1.0, point3d.z - 1.0, matrixToView, g);
			} // end if

			Polyline2d polyline2dPresent = cacheC.getPolyline2dPresent();
			// Everything after the cross mark, including posts, the estimate and the height lines,
			// needs the present cross polyline.
			if (polyline2dPresent != null) {
				g.setColor(NIFColor.getColor(3,
						false));
				DrawUtil.drawPolyline(polyline2dPresent.size(), polyline2dPresent.getX(), polyline2dPresent.getY(),
						matrixToView, g);

				// post の位置と cacheC の post の高さを取りだして、そのまま描画する
				double[] post = SectionMediator.getCrossPostW();
				if (post != null) {
					double[] elevation = cacheC.getPostElevation();

					for (int i = 0; i < post.length; i++) {
						if ((i == 1) || (i == 2)) {
							g.setColor(NIFColor.getColor(10, false));
						} else {
							g.setColor(NIFColor.getColor(11, false));
						} // end if
						DrawUtil.drawLine(post[i], elevation[i], post[i], elevation[i] + 1.0, matrixToView, g);
					} // end for

					// The estimated part is drawn only in this case. Otherwise a white label is
					// placed two units right of and two below the estimate point, and the label
					// needs that point.
					if (SectionMediator.isInsideVerticalPost()) {

						Polyline2d polyline2dEstimatePart = cacheC.getPolyline2dEstimatePart();
						if (polyline2dEstimatePart != null) {
							g.setColor(NIFColor.getColor(6, false));
							DrawUtil.drawPolyline(polyline2dEstimatePart, matrixToView, g);
						} // end if
					} else {
						// 範囲外であることを表示する
						if (point3d != null) {
							g.setColor(Color.white);
							DrawUtil.drawString("\u63a8\u5b9a\u7e26\u65ad\u7dda\u7bc4\u56f2\u5916", 2.0,
									point3d.z - 2.0, matrixToView, g);
						} // end if
					} // end if
				} // end if

				// 高さの線をそれぞれの色で描画する
				Polyline2d[] point2DCenter = cacheC.getPolyline2dHeight();
				// Null entries are skipped in this branch, and the colors follow the same index
				// rule as the centerlines.
				if (point2DCenter != null) {
					for (int i = 0; i < point2DCenter.length; i++) {
						if (point2DCenter[i] == null) {
							continue;
						} // end if
						switch (i) {
						case 0:
							g.setColor(NIFColor.getColor(20, false));
							break;
						case 1:
							g.setColor(NIFColor.getColor(21, false));
							break;
						case 2:
							g.setColor(NIFColor.getColor(22, false));
							break;
						case 3:
							g.setColor(NIFColor.getColor(23, false));
							break;
						default:
							break;
						} // end switch
						DrawUtil.drawPolyline(point2DCenter[i], matrixToView, g);
					} // end for
				} // end if
			} // end if
		} // end if
	} // end void paintComponent

	/**
	 * A double click centers the view on the click point, and a single click does nothing. Any
	 * other count converts the click point and a point PAINT_RADIUS pixels to its right into world
	 * coordinates and measures the distance between them.
	 */
	private void clickedOnMap(int clientX, int clientY, int clickCount) {
		Chk.wrt("SectionSectionPanel::clickedOnMap posX=" + clientX + " posY=" + clientY);

		if (clickCount == 2) {
			// ダブルクリックのときは中央にする
			scrollViewToWorld.scrollToCenter(clientX, clientY);
			return;
		} else if (clickCount == 1) {
			// シングルクリックの場合、何もしない
			return;
		} // end if

		Graphics g = getGraphics();
		if (g != null)
			g.dispose();

		// 画面座標からワールド座標へ変換
		AffineTransform matrixToWorld = scrollViewToWorld.getMatrixToWorld();
		double[] src = new double[4];
		double[] dst = new double[4];
		src[0] = clientX;
		src[1] = clientY;
		src[2] = clientX + PAINT_RADIUS;
		src[3] = clientY;
		matrixToWorld.transform(src, 0, dst, 0, 2);

		double clientVector = Math.sqrt(
				(dst[2] - dst[0]) * (dst[2] - dst[0]) + (dst[3] - dst[1]) * (dst[3] - dst[1]));
	} // end clickedOnMap

	/**
	 * マウスクリックを clickedOnMap へ渡す。
	 *
	 * @param event
	 */
	void SectionSectionPanel_mouseClicked(MouseEvent event) {
		clickedOnMap(event.getX(), event.getY(), event.getClickCount());
	} // end SectionSectionPanel_mouseClicked

	/**
	 * 現在のマップの表示矩形を返す。
	 *
	 * @return currentView
	 */
	Rectangle getMapViewport() {
		// The rectangle comes from the shared scroll helper, so it follows the latest zoom and
		// scroll.
		return scrollViewToWorld.getViewRect();
	} // end getMapViewport

	/**
	 * 印刷するときにこのメソッドを呼び出す。印刷矩形が null なら表示用に戻す。
	 */
	public void setPrintEnv(double printClientDPI, Rectangle printViewRect) {
		// The superclass is updated first. A null rectangle switches back to screen mode with a
		// ratio of 1.0, and any other value stores the DPI as the ratio.
		super.setPrintEnv(printClientDPI, printViewRect);
		if (printViewRect == null) {
			printRatio = 1.0;
			toPrinter = false;
		} else {
			printRatio = printClientDPI;
			toPrinter = true;
		} // end if
	} // end setPrintEnv()

	/**
	 * 指定された2点の X 位置で推定断面線の勾配を求める。
	 *
	 * @param clientX0
	 * @param clientY0
	 * @param clientX1
	 * @param clientY1
	 * @param bearing
	 * @return 勾配 (1/n の n)。求まらないときは 0
	 */
	double calcSlope(int clientX0, int clientY0, int clientX1, int clientY1, String bearing) {
		// This always reads the vertical cache, whatever the orientation. The height of the probe
		// is the average of both converted mouse Y values, unstretched.
		SectionData section = SectionMediator.getSectionData();
		if (section == null)
			return 0.0;

		// 画面座標をワールド座標へ変換します
		AffineTransform matrixToWorld = scrollViewToWorld.getMatrixToWorld();
		double[] src = new double[4];
		double[] dst = new double[4];
		src[0] = clientX0;
		src[1] = clientY0;
		src[2] = clientX1;
		src[3] = clientY1;
		matrixToWorld.transform(src, 0, dst, 0, 2);
		double X0 = dst[0];
		double X1 = dst[2];
		double Y1 = (dst[1] + dst[3]) / 2 / verticalRatio;

		SectionCacheVertical cacheV = SectionMediator.getCacheVertical();
		if (cacheV == null)
			return 0.0;

		Polyline2d point2DCenter = cacheV.getPolyline2dEstimateFull();

		if (point2DCenter == null) {
			point2DCenter = cacheV.getPolyline2dEstimateFull();
			return 0.0;
		} // end if
		int point2DCenterSize = point2DCenter.size();
		double[] point2DCenterSrcX = point2DCenter.getX();
		double[] point2DCenterSrcY = point2DCenter.getY();

		// X0, X1 の位置で上下 100 の縦線と推定断面線の交点を求める

		if (!Geom2d.getIntersection(
				X0, Y1 - 100, X0, Y1 + 100,
				point2DCenterSize, point2DCenterSrcX, point2DCenterSrcY)) {
			return 0.0;
		} // end if
		// Geom2d keeps its result in a static field, so it must be copied before the second call
		// overwrites it.
		double intersection0 = Geom2d.intersectionY;

		if (!Geom2d.getIntersection(
				X1, Y1 - 100, X1, Y1 + 100,
				point2DCenterSize, point2DCenterSrcX, point2DCenterSrcY)) {
			return 0.0;
		} // end if
		double intersection1 = Geom2d.intersectionY;

		// Equal heights would make the division below divide by zero, so 0 is returned instead.
		if (intersection0 == intersection1)
			return 0.0;

		// 勾配を計算
		double slope = Math.abs((X1 - X0) / (intersection1 - intersection0));
		SectionMediator.reportStatus(
				"\u52fe\u914d\u8a08\u7b97 \u52fe\u914d=1/" + Fmt.fmt(slope, 3)
						+ " \u6c34\u5e73\u8ddd\u96e2=" + Fmt.fmt(Math.abs(X1 - X0), 3)
						+ " \u6a19\u9ad8\u5dee="
						+ Fmt.fmt(Math.abs(intersection1 - intersection0), 3));

		// 計測した勾配の線をペイントします
		Graphics g = getGraphics();
		// The line is drawn straight onto the component, not inside paintComponent, so the next
		// repaint removes it. getGraphics gives null when the panel is not displayable.
		if (g != null) {
			try {
				// マトリックスを取得
				AffineTransform matrixToView = getMatrixToViewStretched();

				g.setColor(Color.red);
				DrawUtil.drawLine(X0, intersection0, X1, intersection1, matrixToView, g);
				// Short ticks mark each measured point, one world unit above and below it.
				DrawUtil.drawLine(X0, intersection0 - 1, X0, intersection0 + 1, matrixToView, g);
				DrawUtil.drawLine(X1, intersection1 - 1, X1, intersection1 + 1, matrixToView, g);
			} finally {
				g.dispose();
			} // end try
		} // end if
		return slope;
	} // end calcSlope

	/**
	 * World-to-view matrix with heights stretched by verticalRatio.
	 */
	private AffineTransform getMatrixToViewStretched() {
		// Scaling after getMatrixToView means that world Y is stretched before the view transform
		// is applied. A ratio of 1.0 skips the scaling.
		AffineTransform matrixToView = scrollViewToWorld.getMatrixToView();
		if (verticalRatio != 1.0) {
			matrixToView.scale(1.0, verticalRatio);
		}
		return matrixToView;
	}

	/**
	 * The repaint redraws everything with the new stretch. Later movePost and calcSlope calls also
	 * use the new value.
	 */
	void setVerticalScaleRatio(double verticalRatio) {
		this.verticalRatio = verticalRatio;
		repaint();
	}

	/**
	 * Only clicks whose source is this panel are passed to clickedOnMap.
	 */
	class SymMouse extends java.awt.event.MouseAdapter {
		public void mouseClicked(java.awt.event.MouseEvent event) {
			Object object = event.getSource();
			if (object == SectionSectionPanel.this)
				SectionSectionPanel_mouseClicked(event);
		}
	} // end SymMouse
} // end class SectionSectionPanel
