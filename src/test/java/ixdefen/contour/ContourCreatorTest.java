/*
 * Builds contours at a 500 pitch, which the test's own comment reads as 0.5 m, over a single flat
 * triangle at 5 m. Since 5 is a whole multiple of 0.5, a contour level lies exactly on the plane,
 * yet createContour must still return true while the callback receives no polyline at all.
 */
package ixdefen.contour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Triangle3d;

/**
 * 1m未満の間隔での等高線作成
 */
public class ContourCreatorTest {

	@Test
	public void flatTinAtHalfMetrePitchGivesNoContour() {
		// 平らなTIN(標高5m)、間隔0.5m
		ContourCreator creator = new ContourCreator(ContourCreator.TYPE_NONE, 500, new Rect3d(0, 0, 5, 10, 10, 5), 3);
		creator.addTriangle(new Triangle3d(0, 0, 5, 10, 0, 5, 10, 10, 5));
		List<Polyline3d> contours = new ArrayList<Polyline3d>();
		assertTrue(creator.createContour(false, null, (polyline3d, obj) -> contours.add(polyline3d)));
		assertEquals(0, contours.size());
	}
}
