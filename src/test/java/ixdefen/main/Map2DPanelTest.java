/*
 * Checks that after fitting the whole data rectangle, points on its edges (corners (0,0),
 * (300,250) and (300,0)) map to pixels inside the panel's draw rectangle. A panel with null pick
 * process and mediator is enough for layout and the view transform.
 */
package ixdefen.main;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.swing.JScrollPane;

import org.junit.Test;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;

/**
 * 全体表示でデータ範囲の縁の上の点も表示範囲に入ること。
 */
public class Map2DPanelTest {

	@Test
	public void zoomWholeShowsPointsOnDataEdge() {
		Map2DPanel panel = new Map2DPanel(0, null, null);
		JScrollPane scrollPane = new JScrollPane(panel);
		panel.initialize(scrollPane);
		scrollPane.setSize(400, 300);
		scrollPane.doLayout();
		panel.setDataRectangle(new Rect2d(0, 0, 300, 250), true);

		Rectangle view = panel.getDrawRect();
		double[] world = {0, 0, 300, 250, 300, 0};
		double[] pixel = new double[6];
		Geom2d.transform(panel.getMatrix33ToView(), world, 0, pixel, 0, 3);
		for (int i = 0; i < 6; i += 2) {
			// Rounded to the integer pixel that would be drawn, so an edge point that rounds
			// outside fails.
			int x = (int) Math.round(pixel[i]);
			int y = (int) Math.round(pixel[i + 1]);
			assertTrue("(" + world[i] + ", " + world[i + 1] + ") -> " + x + "," + y + " " + view,
					view.contains(x, y));
		}
	}
}
