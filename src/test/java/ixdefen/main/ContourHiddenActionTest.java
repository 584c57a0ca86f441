/*
 * Builds a square house polygon, a contour that crosses it and a contour that passes north of it.
 * The house outline is turned into a triangle tile and a segment tile, and process3 runs on code
 * 7101. The crossing contour must be cut at the house edges, and only its inner piece may get
 * hidden kind 1, with one compare record for it.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMCompareLength;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;

/**
 * 等高線間断区分で、ポリゴンの中にある線の部分だけを分けて間断区分1にする規則を確かめる。
 */
public class ContourHiddenActionTest {

	@Test
	public void hidesOnlyThePartInsideTheHouse() {
		DMData dmData = new DMData(9, 2500, 0, "test", new Rect2d(0.0, 0.0, 100.0, 100.0));
		// The square spans 40 to 60 on both axes; the last vertex repeats the first, which closes
		// the ring.
		DMPolyline house = dmData.addPolyline(true, 3001, 0, 0, 0, 0, "", 5,
				new double[] { 40, 60, 60, 40, 40 }, new double[] { 40, 40, 60, 60, 40 }, null, false);
		// Along y = 50 this line enters the square at x 40 and leaves at x 60.
		DMPolyline contour = dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2,
				new double[] { 0, 100 }, new double[] { 50, 50 }, new double[] { 10, 10 }, true);
		// Along y = 90 this line stays wholly outside the square, so its hidden kind must stay 0.
		DMPolyline outside = dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2,
				new double[] { 0, 100 }, new double[] { 90, 90 }, new double[] { 20, 20 }, true);
		assertTrue(ContourHiddenAction.isHousePolygon(house));
		assertFalse(ContourHiddenAction.isHousePolygon(contour));

		TriPointTile tile = PolygonOutsideUtil.createTriPointTile(
				new PolygonOutside[] { new PolygonOutside(house.createPolyline3d()) });
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(new Rect2d(0.0, 0.0, 100.0, 100.0), 100, 10);
		// The polygon outline goes into the segment tile so that crossings with the contours can
		// be found there.
		ContourHiddenAction.addOutline(tile, checkSegmentTile);
		// The array is indexed directly by class code, so it must be longer than the largest code;
		// only 7101 is selected.
		boolean[] selectedCode = new boolean[10000];
		selectedCode[7101] = true;
		ArrayList dmCompareList = new ArrayList();
		ContourHiddenAction.process3(selectedCode, new TriPointTile[] { tile }, checkSegmentTile, null,
				dmCompareList, null, new DMData[] { dmData }, null);

		// 等高線は建物の辺で3本に分かれ、中の1本だけが間断区分1になる
		DMPolyline[] contours = dmData.getDmPolylineArray(7101);
		// Four lines of code 7101: the pieces 0–40, 40–60 and 60–100 of the crossing contour, plus
		// the outside line.
		assertEquals(4, contours.length);
		int hidden = 0;
		double hiddenLength = 0.0;
		for (DMPolyline dmPolyline : contours) {
			if (dmPolyline.getHiddenKind() == 1) {
				hidden++;
				hiddenLength = dmPolyline.getLength2D();
			}
		}
		assertEquals(1, hidden);
		// The inner piece runs from x 40 to 60, so its length is 20.
		assertEquals(20.0, hiddenLength, 1e-6);
		assertEquals(0, outside.getHiddenKind());
		assertEquals(1, dmCompareList.size());
		assertEquals(1, ((DMCompareLength) dmCompareList.get(0)).getDmPolyline().getHiddenKind());
	}
}
