/*
 * Shows a plan view whose drawing is delegated to appMediator.draw2D, given the visible world
 * rectangle and the world-to-view matrix. setDataRectangle records the padded data range in
 * rect2dData, sizes the scrolled area and picks the view. Until it has run once, rect2dData is
 * null, and painting and both mouse handlers return at once. Mouse input arrives through SymMouse:
 * a click becomes a pick through PickProcess, and a press hands the drag to Map2DProcess. Key
 * releases through SymKey either clear the selection or go to the mediator.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollMapPanel;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;

/**
 * 平面図を表示するパネル。AppMediator が持つ各データを描画し、
 * クリックでピック、ドラッグで Map2DProcess によるスクロール・拡大縮小・編集を行う。
 */
public class Map2DPanel extends ScrollMapPanel {
	private static final long serialVersionUID = 1L;

	/** 倍率1のパネルの幅(画素) */
	private static final int DEFAULT_WIDTH = 6000;

	/** データがないときのワールドの範囲 */
	private static final double INIT_MIN_X = 0;
	private static final double INIT_MIN_Y = 0;
	private static final double INIT_MAX_X = 1;
	private static final double INIT_MAX_Y = 1;

	/** ピック範囲(画素) */
	private static final int APATURE_SIZE = 8;

	/** 幅・高さのないデータ範囲を広げる量(ワールド座標) */
	private static final double MIN_SPAN = 1.0;

	/** データ範囲の周りの余白(幅・高さの大きい方に対する割合)。縁の上の要素や点の印が切れないように */
	private static final double MARGIN_RATIO = 0.02;

	/** 縮尺バーの長さの候補(ワールド座標、長い順)と表示 */
	private static final double[] SCALE_LENGTH = {
			100000, 50000, 10000, 5000, 1000, 500, 100, 50, 10, 5, 1,
			0.5, 0.1, 0.05, 0.01, 0.005, 0.001, 0.0005, 0.0001, 0.00005, 0.00001};
	/**
	 * Index-for-index labels for SCALE_LENGTH, so both arrays must keep the same length and order.
	 */
	private static final String[] SCALE_LABEL = {
			"100km", "50km", "10km", "5km", "1km", "500m", "100m", "50m", "10m", "5m", "1m",
			"50cm", "10cm", "5cm", "1cm", "5mm", "1mm", "0.5mm", "0.1mm", "0.05mm", "0.01mm"};

	/** 縮尺バーを表示するか（全パネル共通） */
	private static boolean isPaintScaleBar = false;

	private final int panelIndex;
	private final PickProcess pickProcess;
	private final AppMediator appMediator;
	private final Map2DProcess map2DProcess;

	/** データの範囲（未設定なら null） */
	private Rect2d rect2dData;

	/**
	 * コンストラクタ
	 *
	 * @param panelIndex  パネル番号
	 * @param pickProcess ピック処理
	 * @param appMediator 調停者
	 */
	public Map2DPanel(int panelIndex, PickProcess pickProcess, AppMediator appMediator) {
		setLayout(null);
		this.panelIndex = panelIndex;
		this.pickProcess = pickProcess;
		this.appMediator = appMediator;
		// The process is given this panel, so it can scroll, zoom and repaint the same view that
		// forwarded the press.
		this.map2DProcess = new Map2DProcess(panelIndex, this, pickProcess, appMediator);
		addMouseListener(new SymMouse());
		addKeyListener(new SymKey());
		setBackground(Color.white);
	}

	/**
	 * スクロールペインを受け取って初期化する。データが来るまでは単位正方形を表示する。
	 *
	 * @param jScrollPane スクロールペイン
	 */
	public void initialize(JScrollPane jScrollPane) {
		super.initialize(jScrollPane, INIT_MIN_X, INIT_MIN_Y, INIT_MAX_X, INIT_MAX_Y);
	}

	/**
	 * データの範囲を設定し、表示範囲を決め直す
	 *
	 * @param rect2dIn  データ全体の範囲
	 * @param zoomWhole true なら全体を表示、false なら今の表示の中心と幅を保つ
	 * @return 表示を変えたなら true（false なら呼出し側で再描画する）
	 */
	boolean setDataRectangle(Rect2d rect2dIn, boolean zoomWhole) {
		Chk.wrt("Map2DPanel::setDataRectangle rect2d=" + rect2dIn + " zoomWhole=" + zoomWhole);
		// Captured before setArea changes the mapping, so the old centre and width can be restored
		// afterwards. It is null on the first call, which forces a whole view.
		Rect2d currRect = (rect2dData == null) ? null : scrollViewToWorld.getWorldRect();
		double minX = rect2dIn.minX;
		double minY = rect2dIn.minY;
		double maxX = rect2dIn.maxX;
		double maxY = rect2dIn.maxY;
		// 1点だけのデータなど幅・高さのない範囲は広げる
		if (!(maxX - minX > 0)) {
			minX -= MIN_SPAN / 2;
			maxX += MIN_SPAN / 2;
		}
		if (!(maxY - minY > 0)) {
			minY -= MIN_SPAN / 2;
			maxY += MIN_SPAN / 2;
		}
		// The margin comes from the larger side, so both axes get the same padding. For the single
		// point above, margin = 1 × 0.02 = 0.02, giving 9.48..10.52.
		double margin = Math.max(maxX - minX, maxY - minY) * MARGIN_RATIO;
		minX -= margin;
		minY -= margin;
		maxX += margin;
		maxY += margin;
		rect2dData = new Rect2d(minX, minY, maxX, maxY);
		// The width is fixed and the height keeps the data's aspect ratio, with at least 1 pixel.
		// Example: data 104 wide by 54 high gives round(6000 × 54 / 104) = 3115.
		int height = (int) Math.max(1, Math.round(DEFAULT_WIDTH * (maxY - minY) / (maxX - minX)));
		setArea(DEFAULT_WIDTH, height, minX, minY, maxX, maxY);
		boolean status;
		// The old centre and width are restored with widthZoom; otherwise the whole data range is
		// shown.
		if (zoomWhole || currRect == null) {
			status = scrollViewToWorld.zoomWhole();
		} else {
			status = scrollViewToWorld.widthZoom((currRect.minX + currRect.maxX) / 2,
					(currRect.minY + currRect.maxY) / 2, currRect.maxX - currRect.minX,
					appMediator.getLandReport());
		}
		repaint();
		return status;
	}

	/**
	 * データが設定されているか
	 */
	boolean isMapDataSet() {
		return rect2dData != null;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		// scrollViewToWorld is also checked, because painting can come before the view mapping
		// exists.
		if (rect2dData == null || scrollViewToWorld == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) graphics;
		double[][] matrix33ToView = scrollViewToWorld.getMatrix33ToView();
		Rect2d rect2d = scrollViewToWorld.getWorldRect();
		appMediator.draw2D(panelIndex, rect2d, 0, matrix33ToView, g2);
		if (isPaintScaleBar) {
			paintScale(rect2d, matrix33ToView, g2);
		}
	}

	/**
	 * 表示範囲の左下に縮尺バーを描く。表示幅の95%より短い最長の長さを選ぶ。
	 */
	private void paintScale(Rect2d rect2d, double[][] matrix33ToView, Graphics2D g) {
		switch (AppOpt.getOptKeyType()) {
			case 23:
			case 24:
			case 61:
			case 63:
				return;
		}
		// The loop stops at the first length strictly below 95% of the visible width. Example: a
		// visible width of 37 gives 35.15, so 100000 down to 50 are skipped and 10 ("10m") is
		// chosen. A width too small for every length, or NaN, runs past the end and nothing is
		// drawn.
		double width95 = (rect2d.maxX - rect2d.minX) * 0.95;
		int index = 0;
		while (index < SCALE_LENGTH.length && !(width95 > SCALE_LENGTH[index])) {
			index++;
		}
		if (index == SCALE_LENGTH.length) {
			return;
		}
		double scale = SCALE_LENGTH[index];
		// One percent of the visible width serves as the offset from the lower-left corner (2 ×
		// len), as the half-height of the end ticks, and as the gap before the label.
		double len = (rect2d.maxX - rect2d.minX) * 0.01;
		double baseX = rect2d.minX + len * 2;
		double baseY = rect2d.minY + len * 2;
		g.setColor(Color.gray);
		// XOR against white keeps the gray bar visible over whatever data lies under it.
		g.setXORMode(Color.WHITE);
		DrawUtil.drawLine(baseX, baseY, baseX + scale, baseY, matrix33ToView, g);
		DrawUtil.drawLine(baseX, baseY - len, baseX, baseY + len, matrix33ToView, g);
		DrawUtil.drawLine(baseX + scale, baseY - len, baseX + scale, baseY + len, matrix33ToView, g);
		DrawUtil.drawString(SCALE_LABEL[index], baseX + scale + len, baseY, matrix33ToView, g);
		// Restores normal painting so later drawing with this Graphics is not XORed.
		g.setPaintMode();
	}

	/**
	 * クリック：ピック、ダブルクリック：参照点の指定（参照点を中心へスクロールする）
	 */
	private void processMouseClicked(MouseEvent e) {
		if (isRubberbandActive() || rect2dData == null) {
			return;
		}
		double[] world = new double[2];
		getWorldCoord(e.getX(), e.getY(), world);
		// The pick box is a square of one aperture side centred on the clicked world point.
		double half = getApertureSize() / 2.0;
		Rect3d rect3d = new Rect3d(world[0] - half, world[1] - half, -999.0,
				world[0] + half, world[1] + half, -999.0);
		pickProcess.processPickPoint(e, world[0], world[1], -999.0, 0, -1,
				world[0], world[1], -999.0, rect3d, false, null, panelIndex);
		repaint();
	}

	/**
	 * ボタンを押したときはドラッグ操作を Map2DProcess に任せる
	 */
	private void processMousePressed(MouseEvent e) {
		if (isRubberbandActive() || rect2dData == null) {
			return;
		}
		double[] world = new double[2];
		getWorldCoord(e.getX(), e.getY(), world);
		// The aperture is passed in world units, so the drag process can test for nearby features
		// at the current zoom.
		map2DProcess.processMousePressed(e, world[0], world[1], getApertureSize());
	}

	/**
	 * ワールド座標をパネルの画素座標にする
	 *
	 * @param x    ワールドX
	 * @param y    ワールドY
	 * @param view 画素座標(x, y)を入れる配列
	 */
	void getViewCoord(double x, double y, int[] view) {
		double[] src = {x, y};
		double[] dst = new double[2];
		Geom2d.transform(scrollViewToWorld.getMatrix33ToView(), src, 0, dst, 0, 1);
		// Rounded to the nearest pixel rather than truncated, so negative coordinates do not shift
		// by one.
		view[0] = (int) Math.round(dst[0]);
		view[1] = (int) Math.round(dst[1]);
	}

	/**
	 * ピック範囲の画素数をワールド座標の長さにして返す
	 */
	public double getApertureSize() {
		// Two view points 8 pixels apart are mapped to world coordinates and their distance is
		// taken. Example: at 0.5 world units per pixel the result is 4.0. Measuring a vector keeps
		// this correct if the matrix rotates.
		double[] src = {0, 0, APATURE_SIZE, 0};
		double[] dst = new double[4];
		Geom2d.transform(scrollViewToWorld.getMatrix33ToWorld(), src, 0, dst, 0, 2);
		double dx = dst[2] - dst[0];
		double dy = dst[3] - dst[1];
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 表示の中心を保って拡大縮小する
	 */
	public void zoomCenter(double factor) {
		centerZoom(factor, appMediator.getLandReport());
	}

	/**
	 * 画素(x, y)を中心に幅 size 画素の範囲を拡大表示する
	 */
	public void zoomRect(int x, int y, int size) {
		rectZoom(x, y, size, appMediator.getLandReport());
	}

	/**
	 * データ全体を表示する
	 */
	public void zoomWhole() {
		scrollViewToWorld.zoomWhole();
	}

	/**
	 * 他のパネルと同じ範囲を表示する
	 */
	void sameToNextView(Map2DPanel nextPanel) {
		Rect2d next = nextPanel.getWorldRect();
		// Copies the other panel's visible world rectangle, so both panels show the same area.
		rectZoom(next.minX, next.minY, next.maxX, next.maxY, appMediator.getLandReport());
	}

	Color getBackgroundColor() {
		return getBackground();
	}

	void setBackgroundColor(Color color) {
		setBackground(color);
		repaint();
	}

	public ScrollViewToWorld getScrollViewToWorld() {
		return scrollViewToWorld;
	}

	static void setPaintScaleBar(boolean isPaintScaleBarIn) {
		isPaintScaleBar = isPaintScaleBarIn;
	}

	static boolean getPaintScaleBar() {
		return isPaintScaleBar;
	}

	class SymMouse extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			processMouseClicked(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			processMousePressed(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// キー入力を受けるためにフォーカスを取る
			requestFocus();
		}
	}

	class SymKey extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			switch (e.getKeyCode()) {
				// Esc は選択を解除して再描画、ほかは調停者へ
				case KeyEvent.VK_ESCAPE:
					// The selection is cleared, then the mediator redraws, so the selection
					// display disappears.
					appMediator.getSelectManager().clearSelectAll(false);
					appMediator.draw2D();
					break;
				default:
					appMediator.processKeyEvent2D(e, panelIndex);
			}
		}
	}
}
