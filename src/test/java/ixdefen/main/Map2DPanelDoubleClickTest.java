/*
 * Verifies that a left double click on the 2D map sets view 0's reference point to the clicked
 * world position. The mediator is wired with a status bar, select manager, toolbar and pick
 * process before the panel is created. World (120, 80) is converted to a pixel, and two
 * MOUSE_CLICKED events with click counts 1 and 2 are handed straight to every registered listener,
 * bypassing the event queue.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.AppOpt;

/**
 * ２Ｄ表示の左ダブルクリックで、その位置が参照点になる（参照点を使う処理の前提）。
 */
public class Map2DPanelDoubleClickTest {

	@Test
	public void doubleClickSetsTheReferencePoint() throws Exception {
		// Sets global option state before the mediator is built.
		AppOpt.setOptKeyType(53);	// 共有空間シェープエディタ (SHP_C)
		AppMediator appMediator = ActionTestUtil.mediator();
		appMediator.setLandStatusBar(new LandStatusBar());
		appMediator.setSelectManager(new SelectManager(appMediator));
		GeoToolBarView geoToolBarView = new GeoToolBarView(0, appMediator);
		geoToolBarView.initialize(false, false, 0);
		appMediator.setGeoToolBarView(0, geoToolBarView);
		PickProcess pickProcess = new PickProcess(appMediator);
		appMediator.setPickProcess(pickProcess);
		Map2DPanel panel = new Map2DPanel(0, pickProcess, appMediator);
		JScrollPane scrollPane = new JScrollPane(panel);
		panel.initialize(scrollPane);
		// The scroll pane is sized and laid out before setDataRectangle, so the view matrix is
		// computed for a 400 by 300 viewport.
		scrollPane.setSize(400, 300);
		scrollPane.doLayout();
		panel.setDataRectangle(new Rect2d(0, 0, 300, 250), true);

		// 地図の (120, 80) の画素をダブルクリックする（1回目と2回目のクリック）
		double[] pixel = new double[2];
		Geom2d.transform(panel.getMatrix33ToView(), new double[] {120, 80}, 0, pixel, 0, 1);
		// Rounding to whole pixels shifts the click by up to half a pixel, which the tolerance
		// below absorbs.
		int x = (int) Math.round(pixel[0]);
		int y = (int) Math.round(pixel[1]);
		for (int count = 1; count <= 2; count++) {
			MouseEvent e = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, count,
					false, MouseEvent.BUTTON1);
			// Each listener gets the count 1 event, then the count 2 event, the order Swing
			// delivers them.
			for (MouseListener listener : panel.getMouseListeners()) listener.mouseClicked(e);
		}

		Point3d ref = appMediator.getReferencePoint(0);
		// The aperture size is compared in world units here, the same units as the expected 120
		// and 80.
		double tolerance = panel.getApertureSize();
		assertEquals(120.0, ref.x, tolerance);
		assertEquals(80.0, ref.y, tolerance);
	}
}
