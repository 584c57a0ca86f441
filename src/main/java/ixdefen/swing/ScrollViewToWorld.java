/*
 * Maps between panel pixels and world coordinates for a panel inside a scroll pane; at zoom 1,
 * areaWidth by areaHeight pixels span the world rectangle. zoomTo checks limits, stores the zoom,
 * resizes the panel and then centers a world point; the other zoom methods only work out a zoom
 * and a center to pass to it. getPanelToView is the base transform, getMatrixToView adds print
 * scaling while printRect is set, and toWorld always uses the base transform because its inputs
 * are panel pixels.
 */
package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * スクロールするパネルの画素座標とワールド座標の対応。
 * パネルは倍率1で areaWidth x areaHeight 画素がワールドの範囲全体に当たり、
 * 倍率に応じて大きくなる。表示されるのはスクロールペインのビューポートの部分。
 * ワールドのYは上向き、画素のYは下向き。
 */
public class ScrollViewToWorld {

	/** パネルの一辺の画素数の上限 */
	private static final double MAX_PANEL_PIXEL = 1.0e7;

	private final JComponent panel;
	private final JScrollPane scrollPane;

	private int areaWidth;
	private int areaHeight;
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	/** 倍率 */
	private double zoom = 1.0;

	/** 印刷の倍率と印刷する範囲(画素)。印刷しないときは null */
	private double printRatio = 1.0;
	private Rectangle printRect = null;

	/**
	 * コンストラクタ
	 * @param panel 描画するパネル
	 * @param scrollPane パネルを表示するスクロールペイン
	 */
	public ScrollViewToWorld(JComponent panel, JScrollPane scrollPane, int width, int height,
			double minX, double minY, double maxX, double maxY) {
		this.panel = panel;
		this.scrollPane = scrollPane;
		setArea(width, height, minX, minY, maxX, maxY);
	}

	/**
	 * 倍率1のパネルの大きさとワールドの範囲を設定する
	 */
	public void setArea(int width, int height, double minX, double minY, double maxX, double maxY) {
		// Rejects a non-positive size or an empty or reversed world range, and also NaN, since
		// !(max > min) is then true. The previous values are kept.
		if (width <= 0 || height <= 0 || !(maxX > minX) || !(maxY > minY)) {
			ErrorLog.println("ScrollViewToWorld::setArea width=" + width + " height=" + height
					+ " x=" + minX + "-" + maxX + " y=" + minY + "-" + maxY);
			return;
		}
		this.areaWidth = width;
		this.areaHeight = height;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		updatePanelSize();
	}

	private double getScaleX() {
		// Pixels per world unit: areaWidth 1000, zoom 2 and a world 500 units wide give 2000 / 500
		// = 4.
		return areaWidth * zoom / (maxX - minX);
	}

	private double getScaleY() {
		return areaHeight * zoom / (maxY - minY);
	}

	private void updatePanelSize() {
		Dimension d = new Dimension((int) Math.ceil(areaWidth * zoom), (int) Math.ceil(areaHeight * zoom));
		panel.setPreferredSize(d);
		// setSize changes the size at once, before revalidate's layout pass, so scrollToCenter in
		// zoomTo clamps against the new size.
		panel.setSize(d);
		panel.revalidate();
	}

	//--------------------------------------------------------------------
	// 座標変換

	/**
	 * ワールド座標 → 画素座標 (毎回新しい変換を返す)
	 */
	public AffineTransform getMatrixToView() {
		AffineTransform at = getPanelToView();
		if (printRect != null) {
			// preConcatenate applies the print step after the panel transform. A panel pixel first
			// has printRect's origin subtracted and is then scaled by printRatio, so pixel
			// (110,220) with origin (100,200) and ratio 2 becomes (20,40).
			AffineTransform print = AffineTransform.getScaleInstance(printRatio, printRatio);
			print.translate(-printRect.x, -printRect.y);
			at.preConcatenate(print);
		}
		return at;
	}

	/**
	 * ワールド座標 → パネルの画素座標(印刷の変換を含めない)
	 */
	private AffineTransform getPanelToView() {
		double sx = getScaleX();
		double sy = getScaleY();
		// x = sx * (worldX - minX) and y = sy * (maxY - worldY), so world (minX, maxY) is pixel
		// (0,0) and pixel Y grows downward.
		return new AffineTransform(sx, 0, 0, -sy, -minX * sx, maxY * sy);
	}

	/**
	 * 画素座標 → ワールド座標
	 */
	public AffineTransform getMatrixToWorld() {
		try {
			return getMatrixToView().createInverse();
		} catch (NoninvertibleTransformException e) {
			ErrorLog.println("ScrollViewToWorld::getMatrixToWorld " + e.getMessage());
			// On failure the identity is returned after logging, so callers always get a
			// transform.
			return new AffineTransform();
		}
	}

	public double[][] getMatrix33ToView() {
		return toMatrix33(getMatrixToView());
	}

	public double[][] getMatrix33ToWorld() {
		return toMatrix33(getMatrixToWorld());
	}

	private static double[][] toMatrix33(AffineTransform at) {
		// The rows hold the affine part as x' = m00*x + m01*y + m02 and y' = m10*x + m11*y + m12,
		// which is how RubberbandPolyline and RubberbandRotate read them.
		return new double[][] {
			{ at.getScaleX(), at.getShearX(), at.getTranslateX() },
			{ at.getShearY(), at.getScaleY(), at.getTranslateY() },
			{ 0, 0, 1 } };
	}

	/**
	 * 画素座標をワールド座標にする
	 */
	public void getWorldCoord(int x, int y, double[] world) {
		// A rectangle of one point makes its minimum equal to the converted point itself.
		Rect2d r = toWorld(x, y, x, y);
		world[0] = r.minX;
		world[1] = r.minY;
	}

	/**
	 * 表示されている範囲(画素)。印刷中は印刷する範囲。
	 */
	public Rectangle getViewRect() {
		if (printRect != null) {
			return new Rectangle(printRect);
		}
		return scrollPane.getViewport().getViewRect();
	}

	/**
	 * 表示されている範囲(ワールド)
	 */
	public Rect2d getWorldRect() {
		Rectangle r = (printRect != null) ? printRect : scrollPane.getViewport().getViewRect();
		return toWorld(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	private Rect2d toWorld(double x0, double y0, double x1, double y1) {
		// パネルの画素で与えられるので印刷の変換を含めない
		AffineTransform toView = getPanelToView();
		double[] src = { x0, y0, x1, y1 };
		double[] dst = new double[4];
		try {
			toView.inverseTransform(src, 0, dst, 0, 2);
		} catch (NoninvertibleTransformException e) {
			ErrorLog.println("ScrollViewToWorld::toWorld " + e.getMessage());
		}
		// min and max are needed because the Y axis flips: the top pixel row maps to the world's
		// largest Y.
		return new Rect2d(Math.min(dst[0], dst[2]), Math.min(dst[1], dst[3]),
				Math.max(dst[0], dst[2]), Math.max(dst[1], dst[3]));
	}

	/**
	 * 画素の周りの捕捉範囲(ワールド)
	 * @param size 範囲の一辺の画素数
	 */
	public Rect2d getApature(int x, int y, int size) {
		// The rectangle is centered on the pixel: size 6 covers from x-3 to x+3 and from y-3 to
		// y+3 before conversion.
		double half = size / 2.0;
		return toWorld(x - half, y - half, x + half, y + half);
	}

	/**
	 * ワールドの矩形が当たるパネルの矩形(画素)
	 */
	public Rectangle getPanelRect(Rect2d rect2d) {
		// Because of the Y flip, the top-left pixel corner comes from world (minX, maxY). floor
		// and ceil round outward, so the rectangle covers every pixel it partly touches.
		double[] src = { rect2d.minX, rect2d.maxY, rect2d.maxX, rect2d.minY };
		double[] dst = new double[4];
		getMatrixToView().transform(src, 0, dst, 0, 2);
		int x0 = (int) Math.floor(Math.min(dst[0], dst[2]));
		int y0 = (int) Math.floor(Math.min(dst[1], dst[3]));
		int x1 = (int) Math.ceil(Math.max(dst[0], dst[2]));
		int y1 = (int) Math.ceil(Math.max(dst[1], dst[3]));
		return new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * ワールドの矩形が表示範囲にかかるか
	 */
	public boolean isInViewport(Rect2d rect2d) {
		Rect2d view = getWorldRect();
		return rect2d.minX <= view.maxX && view.minX <= rect2d.maxX
			&& rect2d.minY <= view.maxY && view.minY <= rect2d.maxY;
	}

	//--------------------------------------------------------------------
	// 画像

	/**
	 * 画像をワールドの矩形に描く
	 * @param imageToWorld 画像の画素 → ワールドの変換。null なら矩形に合わせて描く
	 */
	public void drawImage(Image image, Rect2d rect2d, AffineTransform imageToWorld, Graphics g, ImageObserver observer) {
		if (image == null) {
			return;
		}
		if (imageToWorld != null) {
			drawImageRotate(image, rect2d, imageToWorld, g, observer);
			return;
		}
		Rectangle r = getPanelRect(rect2d);
		g.drawImage(image, r.x, r.y, r.width, r.height, observer);
	}

	/**
	 * 回転などを含む変換で画像を描く
	 */
	public void drawImageRotate(Image image, Rect2d rect2d, AffineTransform imageToWorld, Graphics g, ImageObserver observer) {
		if (image == null) {
			return;
		}
		AffineTransform at = getMatrixToView();
		// concatenate makes imageToWorld act first, image pixel to world and then world to view. g
		// must be a Graphics2D for the cast below to work.
		at.concatenate(imageToWorld);
		((Graphics2D) g).drawImage(image, at, observer);
	}

	//--------------------------------------------------------------------
	// スクロールと拡大縮小

	/**
	 * パネルの画素をビューポートの中心にする
	 */
	public void scrollToCenter(int x, int y) {
		JViewport viewport = scrollPane.getViewport();
		Dimension extent = viewport.getExtentSize();
		Dimension size = panel.getSize();
		// The view position is clamped to the range 0 to panel size minus extent: extent 800,
		// panel 2000 and x 1900 give 1900 - 400 = 1500, which is clamped to 1200.
		int vx = Math.max(0, Math.min(x - extent.width / 2, size.width - extent.width));
		int vy = Math.max(0, Math.min(y - extent.height / 2, size.height - extent.height));
		viewport.setViewPosition(new Point(vx, vy));
		panel.repaint();
	}

	/**
	 * ワールドの点をビューポートの中心にする
	 */
	public void scrollToCenter(double worldX, double worldY) {
		double[] dst = new double[2];
		getPanelToView().transform(new double[] { worldX, worldY }, 0, dst, 0, 1);
		scrollToCenter((int) Math.round(dst[0]), (int) Math.round(dst[1]));
	}

	/**
	 * 倍率を変えてワールドの点を中心にする
	 * @return 倍率が上限・下限を超えるときは変えずに false
	 */
	public boolean zoomTo(double newZoom, double centerX, double centerY, Reportable reportable) {
		double w = areaWidth * newZoom;
		double h = areaHeight * newZoom;
		// NaN fails every comparison, so it is tested on its own. An infinite zoom gives an
		// infinite size and is caught by the upper limit.
		if (Double.isNaN(newZoom) || w > MAX_PANEL_PIXEL || h > MAX_PANEL_PIXEL) {
			report(reportable, "これ以上拡大できません");
			return false;
		}
		// A panel smaller than one pixel in either direction counts as zoomed out too far; with
		// areaWidth 1000, any zoom below 0.001 is rejected.
		if (w < 1 || h < 1) {
			report(reportable, "これ以上縮小できません");
			return false;
		}
		zoom = newZoom;
		updatePanelSize();
		scrollToCenter(centerX, centerY);
		return true;
	}

	private static void report(Reportable reportable, String message) {
		// Without a Reportable, the message goes to the error log.
		if (reportable != null) {
			reportable.report(Reportable.WARNING, message);
		} else {
			ErrorLog.println("ScrollViewToWorld " + message);
		}
	}

	/**
	 * 表示の中心を保って factor 倍にする
	 */
	public boolean centerZoom(double factor, Reportable reportable) {
		// The center is taken before the zoom changes, so the same world point stays in the middle
		// of the view.
		Rect2d view = getWorldRect();
		return zoomTo(zoom * factor, (view.minX + view.maxX) / 2, (view.minY + view.maxY) / 2, reportable);
	}

	/**
	 * ワールドの点を中心にして factor 倍にする
	 */
	public boolean scrollToCenter(double worldX, double worldY, double factor, Reportable reportable) {
		return zoomTo(zoom * factor, worldX, worldY, reportable);
	}

	/**
	 * 表示の幅がワールドで width になるように拡大縮小する
	 */
	public boolean widthZoom(double centerX, double centerY, double width, Reportable reportable) {
		Dimension extent = scrollPane.getViewport().getExtentSize();
		if (extent.width <= 0 || !(width > 0)) {
			return false;
		}
		// The world width shown is extent.width / scaleX = extent.width * (maxX - minX) /
		// (areaWidth * zoom); setting this equal to width and solving gives this zoom.
		double newZoom = extent.width * (maxX - minX) / (width * areaWidth);
		return zoomTo(newZoom, centerX, centerY, reportable);
	}

	/**
	 * ワールドの矩形が表示に収まるように拡大縮小する
	 */
	public boolean rectZoom(double x0, double y0, double x1, double y1, Reportable reportable) {
		Dimension extent = scrollPane.getViewport().getExtentSize();
		double w = Math.abs(x1 - x0);
		double h = Math.abs(y1 - y0);
		if (extent.width <= 0 || extent.height <= 0 || !(w > 0) || !(h > 0)) {
			return false;
		}
		// Each axis gives the zoom that fits its own span, and the smaller of the two fits both,
		// leaving spare room on the other axis.
		double zoomX = extent.width * (maxX - minX) / (w * areaWidth);
		double zoomY = extent.height * (maxY - minY) / (h * areaHeight);
		return zoomTo(Math.min(zoomX, zoomY), (x0 + x1) / 2, (y0 + y1) / 2, reportable);
	}

	/**
	 * パネルの画素 (x, y) を中心に、幅 size 画素の範囲が表示の幅になるように拡大する
	 */
	public boolean rectZoom(int x, int y, int size, Reportable reportable) {
		Dimension extent = scrollPane.getViewport().getExtentSize();
		if (size <= 0 || extent.width <= 0) {
			return false;
		}
		double[] world = new double[2];
		getWorldCoord(x, y, world);
		// The world point under (x, y) is found at the current zoom, before the change; an extent
		// of 800 and a size of 100 multiply the zoom by 8.
		return zoomTo(zoom * extent.width / size, world[0], world[1], reportable);
	}

	/**
	 * ワールドの範囲全体を表示する
	 */
	public boolean zoomWhole() {
		Dimension extent = scrollPane.getViewport().getExtentSize();
		if (extent.width <= 0 || extent.height <= 0) {
			return false;
		}
		// The smaller ratio fits the whole area in the viewport; passing null sends any limit
		// warning to the error log.
		double newZoom = Math.min((double) extent.width / areaWidth, (double) extent.height / areaHeight);
		return zoomTo(newZoom, (minX + maxX) / 2, (minY + maxY) / 2, null);
	}

	/**
	 * 印刷の設定。printViewRect が null なら表示に戻す。
	 * @param ratio 印刷の倍率
	 * @param printViewRect 印刷する範囲(パネルの画素)
	 */
	public void setPrintEnv(double ratio, Rectangle printViewRect) {
		this.printRatio = ratio;
		this.printRect = (printViewRect == null) ? null : new Rectangle(printViewRect);
	}

}
