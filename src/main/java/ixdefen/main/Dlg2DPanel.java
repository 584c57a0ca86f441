/*
 * Shows a DLG dialog as a scrollable, zoomable map view in world coordinates, on top of image
 * layers. Painting goes to Dlg2DPaint, mouse presses to Dlg2DProcess, and clicks become world
 * points passed either to the dialog or, in draw mode 1, to the subject check. rect2dData is the
 * union of every rectangle given to setDataRectangle. It sizes the scroll area and stays null
 * until the first call, so paintComponent draws only the background before then. Keys need focus,
 * which is requested when the mouse enters; Escape clears selections and other keys go to the
 * mediator with this panel's index.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JScrollPane;

import ixdefen.file.dlg.DLGData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.dm.DMCheckSubjectAction;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollMapPanel;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;


public class Dlg2DPanel extends ScrollMapPanel {
	/**
	 * Pixel width of the scroll area; its height is scaled from the data's aspect ratio in
	 * setDataRectangle.
	 */
	private static final int DEFAULT_WIDTH = 6000;

	/**
	 * Margin added on each side of incoming data rectangles; at 0.0 the rectangle is used as
	 * given.
	 */
	private static final double OFFSET_DISTANCE = 0.0;
	private static final double INIT_MIN_X = 0;
	private static final double INIT_MIN_Y = 0;
	private static final double INIT_MAX_X = 1;
	private static final double INIT_MAX_Y = 1;
	/**
	 * Pick aperture in pixels, also used as the initial centre-zoom size.
	 */
	private static final int APATURE_SIZE = 8;
	/**
	 * Static, so turning the scale bar on or off affects every panel.
	 */
	private static boolean isPaintScaleBar = false;

	private int panelIndex;

	private Dlg2DToolBarView dlg2DToolBarView;
	/**
	 * Only 0 or 1, as enforced by setDrawUtilMode; 1 sends clicks to the subject check instead of
	 * the dialog.
	 */
	private int drawUtilMode = 0;

	/**
	 * Union of all data rectangles; null means no data yet, which disables painting and makes
	 * isMapDataSet false.
	 */
	private Rect2d rect2dData;
	private PickProcess pickProcess;

	private Dlg2DProcess dgl2DProcess;
	private Dlg2DPaint dlg2DPaint;
	private DLGData dlgData;

	private AppMediator appMediator;

	public Dlg2DPanel(int panelIndex, Dlg2DToolBarView dlg2DToolBarView, PickProcess pickProcess, AppMediator appMediator) {
		setLayout(null);
		this.panelIndex = panelIndex;
		this.dlg2DToolBarView = dlg2DToolBarView;
		this.pickProcess = pickProcess;
		this.appMediator = appMediator;

		this.dgl2DProcess = new Dlg2DProcess(panelIndex, this, pickProcess, appMediator);
		this.dlg2DPaint = new Dlg2DPaint(appMediator);
		addMouseListener(new SymMouse());
		addKeyListener(new SymKey());
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBackground(Color.white);
	}

	private void jbInit() throws Exception {
	}

	/**
	 * Starts with a unit world of 0..1 on both axes, centre-zoomed and scrolled to the origin,
	 * until setDataRectangle sets real bounds.
	 */
	public void initialize(JScrollPane jScrollPane) {

		super.initialize(jScrollPane, INIT_MIN_X, INIT_MIN_Y, INIT_MAX_X, INIT_MAX_Y);
		super.centerZoom(APATURE_SIZE, null);
		super.scrollToCenter(INIT_MIN_X, INIT_MIN_Y);
	}

	/**
	 * Merges rectIn into the data bounds, resizes the scroll area and restores or resets the view;
	 * the first call ever is always treated as a data-loader call.
	 */
	boolean setDataRectangle(Rect2d rect2dIn, boolean calledFromDataLoader) {
		Chk.wrt("Dlg2DPanel::setDataRectangle called rect2d0 " + rect2dIn.toString() + " zoomWhole=" + calledFromDataLoader);
		Chk.wrt("Dlg2DPanel::setDataRectangle zoomWhole=" + calledFromDataLoader);

		// Captured before setArea changes the world so a later, non-first call can restore the
		// previous centre and width.
		Rect2d currRect = scrollViewToWorld.getWorldRect();
		Rect2d rect2dAdd = new Rect2d(rect2dIn.minX - OFFSET_DISTANCE,
		rect2dIn.minY - OFFSET_DISTANCE,
		rect2dIn.maxX + OFFSET_DISTANCE,
		rect2dIn.maxY + OFFSET_DISTANCE);

		if (rect2dData == null) {
			rect2dData = rect2dAdd;
			calledFromDataLoader = true;
		} else {
			rect2dData.expand(rect2dAdd);
		}
		Chk.wrt("Dlg2DPanel::setDataRectangle rect2dData " + rect2dData);

		// Height keeps the data's aspect ratio: data 2000 wide and 1000 tall gives 6000 * 0.5 =
		// 3000 pixels. A zero-width rectangle makes this ratio non-finite.
		setArea(DEFAULT_WIDTH,
		(int) (DEFAULT_WIDTH * ((rect2dData.maxY - rect2dData.minY) / (rect2dData.maxX - rect2dData.minX))),
		rect2dData.minX,
		rect2dData.minY,
		rect2dData.maxX,
		rect2dData.maxY);
		Chk.wrt("Dlg2DPanel::setDataRectangle zoomWhole=" + calledFromDataLoader);
		boolean status;
		if (calledFromDataLoader) {
			status = scrollViewToWorld.zoomWhole();
		} else {
			// Zooms around the old centre to width 1 first, then to the old width; the status
			// comes from the second call.
			scrollViewToWorld.widthZoom((currRect.minX + currRect.maxX) / 2, (currRect.minY + currRect.maxY) / 2, 1, appMediator.getLandReport());
			status = scrollViewToWorld.widthZoom((currRect.minX + currRect.maxX) / 2, (currRect.minY + currRect.maxY) / 2, currRect.maxX - currRect.minX, appMediator.getLandReport());
		}
		Chk.wrt("Dlg2DPanel::setDataRectangle status=" + status);

		final int OFFSET_SLIDE1 = 415;
		final int OFFSET_SLIDE2 = 635;

		Rect2d rect2d2 = scrollViewToWorld.getWorldRect();
		Chk.wrt("Dlg2DPanel::setDataRectangle rect2d2=" + rect2d2);
		double sizeX = rect2d2.maxX - rect2d2.minX;
		double sizeY = rect2d2.maxY - rect2d2.minY;
		Chk.wrt("Dlg2DPanel::setDataRectangle sizeX=" + sizeX);
		Chk.wrt("Dlg2DPanel::setDataRectangle sizeY=" + sizeY);
		if (calledFromDataLoader) {
			// The centre is offset by fixed amounts from the top-left of the data, with the
			// half-sizes truncated. For minX 0, maxY 1000, sizeX 200.6 and sizeY 100, the result
			// is (0 + 100 + 415, 1000 - 50 - 635) = (515, 315).
			super.scrollToCenter(rect2dData.minX + (int) (sizeX / 2.) + OFFSET_SLIDE1, rect2dData.maxY - (int) (sizeY / 2) - OFFSET_SLIDE2);
		}
		Rect2d rect2dLast = scrollViewToWorld.getWorldRect();
		Chk.wrt("Dlg2DPanel::setDataRectangle rect2dLast=" + rect2dLast);
		double centerX = (rect2dLast.minX + rect2dLast.maxX) / 2;
		double centerY = (rect2dLast.minY + rect2dLast.maxY) / 2;
		// The toolbar gets the centre of the view as it stands after any scrolling above.
		dlg2DToolBarView.updateRefCoord(centerX, centerY);
		return status;
	}

	public void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		super.paintComponent(graphics);
		// Until a data rectangle is set, only the background is painted.
		if (rect2dData == null) {
			return;
		}

		double[][] matrix33ToView = scrollViewToWorld.getMatrix33ToView();
		Rect2d rect2d = scrollViewToWorld.getWorldRect();

		dlg2DPaint.paint00(scrollViewToWorld, g2);

		if (isPaintScaleBar) {
			paintScale(rect2d, matrix33ToView, g2);
		}

	}

	/**
	 * Draws a scale bar in the lower-left corner using the largest preset length strictly below
	 * 95% of the visible world width. The labels treat one world unit as one metre.
	 */
	private void paintScale(Rect2d rect2d, double[][] matrix33ToView, Graphics g) {
		// Option key types 23, 24, 61 and 63 never show a scale bar.
		switch (AppOpt.getOptKeyType()) {
			case 23:
			case 24:
				return;
			case 61:
			case 63:
				return;
		}

		double saveScale;
		String saveDigitString;
		double screenWidth = rect2d.maxX - rect2d.minX;
		screenWidth = screenWidth * 0.95;
		// For example, a view 1200 wide gives 1140, which fails the 100000, 50000, 10000 and 5000
		// tests and passes 1000, so the bar is 1000 units long and labelled "1km".
		if (screenWidth > 100000) {
			saveScale = 100000;
			saveDigitString = "100km";
		} else {
			if (screenWidth > 50000) {
				saveScale = 50000;
				saveDigitString = "50km";
			} else {
				if (screenWidth > 10000) {
					saveScale = 10000;
					saveDigitString = "10km";
				} else {
					if (screenWidth > 5000) {
						saveScale = 5000;
						saveDigitString = "5km";
					} else {
						if (screenWidth > 1000) {
							saveScale = 1000;
							saveDigitString = "1km";
						} else {
							if (screenWidth > 500.) {
								saveScale = 500.;
								saveDigitString = "500m";
							} else {
								if (screenWidth > 100.) {
									saveScale = 100;
									saveDigitString = "100m";
								} else {
									if (screenWidth > 50.) {
										saveScale = 50.;
										saveDigitString = "50m";
									} else {
										if (screenWidth > 10.) {
											saveScale = 10;
											saveDigitString = "10m";
										} else {
											if (screenWidth > 5.) {
												saveScale = 5.;
												saveDigitString = "5m";
											} else {
												if (screenWidth > 1.) {
													saveScale = 1.;
													saveDigitString = "1m";
												} else {
													if (screenWidth > 0.5) {
														saveScale = 0.5;
														saveDigitString = "50cm";
													} else {
														if (screenWidth > 0.1) {
															saveScale = 0.1;
															saveDigitString = "10cm";
														} else {
															if (screenWidth > 0.05) {
																saveScale = 0.05;
																saveDigitString = "5cm";
															} else {
																if (screenWidth > 0.01) {
																	saveScale = 0.01;
																	saveDigitString = "1cm";
																} else {
																	if (screenWidth > 0.005) {
																		saveScale = 0.005;
																		saveDigitString = "5mm";
																	} else {
																		if (screenWidth > 0.001) {
																			saveScale = 0.001;
																			saveDigitString = "1mm";
																		} else {
																			if (screenWidth > 0.0005) {
																				saveScale = 0.0005;
																				saveDigitString = "0.5mm";
																			} else {
																				if (screenWidth > 0.0001) {
																					saveScale = 0.0001;
																					saveDigitString = "0.1mm";
																				} else {
																					if (screenWidth > 0.00005) {
																						saveScale = 0.00005;
																						saveDigitString = "0.05mm";
																					} else {
																						if (screenWidth > 0.00001) {
																							saveScale = 0.00001;
																							saveDigitString = "0.01mm";
																						} else {
																							// At or below 0.00001 no preset fits and no bar is
																							// drawn.
																							return;
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// tick length is based on the full view width, not the 95% width
		double len = (rect2d.maxX - rect2d.minX) * 0.01;
		// The bar starts two tick lengths in from the view's minimum corner. For a view 1000 wide,
		// ticks are 10 long and the start is at (minX + 20, minY + 20).
		double base_x = rect2d.minX + len * 2;
		double base_y = rect2d.minY + len * 2;

		g.setColor(Color.gray);
		// Lines are drawn in XOR mode against white; setPaintMode at the end puts g back into
		// normal painting.
		g.setXORMode(Color.WHITE);

		DrawUtil.drawLine(base_x, base_y, base_x + saveScale, base_y, matrix33ToView, g);
		DrawUtil.drawLine(base_x, base_y - len, base_x, base_y + len, matrix33ToView, g);
		DrawUtil.drawLine(base_x + saveScale, base_y - len, base_x + saveScale, base_y + len, matrix33ToView, g);
		DrawUtil.drawString(saveDigitString, base_x + saveScale + len, base_y, matrix33ToView, g);
		g.setPaintMode();
	}

	/**
	 * Ignored while a rubber band is active. Otherwise it converts the click to world coordinates
	 * and passes it either to the subject check or to the dialog.
	 */
	private void processMouseClicked(MouseEvent e) {
		if (isRubberbandActive()) {
			return;
		}
		int x = e.getX();
		int y = e.getY();
		int clickCount = e.getClickCount();

		AffineTransform affineTransform = scrollViewToWorld.getMatrixToWorld();

		double[] src = new double[2 * 2];
		double[] dst = new double[2 * 2];
		src[0] = x;
		src[1] = y;
		// The second point lies half the aperture (4 pixels) to the right; its world distance from
		// the click becomes the world-space aperture.
		src[2] = x + APATURE_SIZE / 2.0;
		src[3] = y;
		affineTransform.transform(src, 0, dst, 0, 2);

		// In mode 1 the dialog never sees the click.
		if (drawUtilMode == 1) {
			DMCheckSubjectAction.processClick(dst[0], dst[1], appMediator);
			return;
		}

		double dx = dst[2] - dst[0];
		double dy = dst[3] - dst[1];
		double aperture = Math.sqrt(dx * dx + dy * dy);

		Rect3d rect3d = new Rect3d(dst[0] - aperture, dst[1] - aperture, -999.0, dst[0] + aperture, dst[1] + aperture, -999.0);
		// The dialog gets the click before the double-click test, so both clicks of a double click
		// reach it.
		dlg2DPaint.processClik(dst[0], dst[1]);

		if (clickCount == 2) {
			// Takes pixel coordinates, not the world point.
			scrollViewToWorld.scrollToCenter(x, y);
			return;
		}

		Graphics graphics = this.getGraphics();
		if (graphics != null) {
			graphics.dispose();
		}
		// Repaints so any change made through the dialog is shown.
		repaint();
	}

	/**
	 * Unlike a click, a press uses the full 8-pixel aperture. It hands the raw event, the world
	 * point and the aperture to Dlg2DProcess.
	 */
	private void processMousePressed(MouseEvent e) {
		if (isRubberbandActive()) {
			return;
		}
		int x = e.getX();
		int y = e.getY();

		double[][] matrixToWorld = scrollViewToWorld.getMatrix33ToWorld();

		double[] src = new double[2 * 2];
		double[] dst = new double[2 * 2];
		src[0] = x;
		src[1] = y;
		src[2] = x + APATURE_SIZE;
		src[3] = y;
		// Geom2d applies the 3x3 matrix to both points, the same way getApertureSize converts its
		// pair.
		Geom2d.transform(matrixToWorld, src, 0, dst, 0, 2);

		double dx = dst[2] - dst[0];
		double dy = dst[3] - dst[1];
		double aperture = Math.sqrt(dx * dx + dy * dy);

		dgl2DProcess.processMousePressed(e, dst[0], dst[1], aperture);

	}

	Rectangle getMapViewport() {
		return scrollViewToWorld.getViewRect();
	}

	public void setPrintEnv(double width, Rectangle clipRect) {
		super.setPrintEnv(width, clipRect);
	}


	public void zoomCenter(double size) {
		super.centerZoom(size, appMediator.getLandReport());
	}

	public void zoomRect(int x, int y, int size) {
		rectZoom(x, y, size, appMediator.getLandReport());
	}

	public void zoomWhole() {
		scrollViewToWorld.zoomWhole();
	}

	Color getBackgroundColor() {
		return this.getBackground();
	}

	void setBackgroundColor(Color color) {
		setBackground(color);
	}


	/**
	 * Only modes 0 and 1 are accepted; any other value is logged and the current mode stays.
	 */
	public void setDrawUtilMode(int drawUtilMode) {
		switch (drawUtilMode) {
			case 0:
			case 1:
				this.drawUtilMode = drawUtilMode;
				break;
			default:
				ErrorLog.println("Dlg2DPanel::setDrawUtilMode mode=" + drawUtilMode);
		}
	}

	/**
	 * Returns the world length of APATURE_SIZE pixels. Both points share a y of 0, so translation
	 * cancels and only scale and rotation count: at 0.5 world units per pixel, 8 pixels gives 4.
	 */
	public double getApertureSize() {

		double[][] matrixToWorld = scrollViewToWorld.getMatrix33ToWorld();
		double[] src = new double[2 * 2];
		double[] dst = new double[2 * 2];


		src[0] = 0;
		src[1] = 0;
		src[2] = APATURE_SIZE;
		src[3] = 0;

		Geom2d.transform(matrixToWorld, src, 0, dst, 0, 2);

		double dx = dst[2] - dst[0];
		double dy = dst[3] - dst[1];

		double ret = Math.sqrt(dx * dx + dy * dy);

		return ret;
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


	ScrollViewToWorld getScrollViewToWorld() {
		return scrollViewToWorld;
	}
	static void setPaintScaleBar(boolean isPaintScaleBarIn){
		isPaintScaleBar = isPaintScaleBarIn;
	}
	static boolean getPaintScaleBar(){
		return isPaintScaleBar;
	}
    boolean isMapDataSet(){
	    boolean ret = true;
	    if (rect2dData == null){
	        ret = false;
        }
	    return ret;
    }
    /**
     * Zooms this panel to the visible world rectangle of nextPanel. The centre and half-size
     * arithmetic rebuilds the same bounds, so both panels end up showing the same area.
     */
    void sameToNextView(Dlg2DPanel nextPanel){
	    Rect2d nextRect2d = nextPanel.getWorldRect();
	    double centerX = (nextRect2d.minX + nextRect2d.maxX) /2.0;
	    double centerY = (nextRect2d.minY + nextRect2d.maxY) /2.0;
	    double width2d = nextRect2d.maxX - nextRect2d.minX;
	    double height2d = nextRect2d.maxY - nextRect2d.minY;
	    double saveMinX = centerX - (width2d / 2.0);
	    double saveMinY = centerY - (height2d /2.0);
	    double saveMaxX = centerX + (width2d / 2.0);
	    double saveMaxY = centerY + (height2d / 2.0);
	    rectZoom(saveMinX, saveMinY, saveMaxX,  saveMaxY, appMediator.getLandReport());
    }
    /**
     * Keeps the panel and its painter on the same DLG data.
     */
    void setDlgData(DLGData dlgDataIn){
	    dlgData = dlgDataIn;
	    dlg2DPaint.setDlgData(dlgDataIn);
    }
    /**
     * Writes the latitude and longitude into the current DLG data, which must already be set, then
     * repaints to show the change.
     */
    void setBlFromMap(double degreeB,double degreeL){
        Chk.wrt("Dlg2DPanel::setBlFromMap called degreeB=" + degreeB);
        Chk.wrt("Dlg2DPanel::setBlFromMap called degreeL=" + degreeL);
        dlgData.setBlFromMap(degreeB,degreeL);
        repaint();
    }

	/**
	 * Each handler ignores events whose source is another component.
	 */
	class SymMouse extends java.awt.event.MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() != Dlg2DPanel.this)
				return;
			processMouseClicked(e);
		}

		public void mousePressed(MouseEvent e){
			if (e.getSource() != Dlg2DPanel.this)
				return;
			processMousePressed(e);
		}

		public void mouseEntered(MouseEvent e) {
			if (e.getSource() != Dlg2DPanel.this)
				return;
			// Taking focus on mouse entry is what lets SymKey receive key releases without a prior
			// click.
			requestFocus();
		}

	}

	class SymKey extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			if (e.getSource() != Dlg2DPanel.this)
				return;
			switch (e.getKeyCode()) {
				case KeyEvent.VK_ESCAPE:
					// Escape clears every selection and then redraws the views through the
					// mediator.
					appMediator.getSelectManager().clearSelectAll(false);
					appMediator.draw2D();
					break;
				default:
					// Any other key goes to the mediator together with this panel's index.
					appMediator.processKeyEvent2D(e, panelIndex);
			}
		}
	}

}
