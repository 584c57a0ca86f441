/*
 * Applies the static line-editing operations to tiny DMs and compares vertex x arrays and deletion
 * flags afterwards. The lines are built with DMLineCheckTest.line on the sheet from
 * DMTopologyCheckTest.createDm. Each operation works on the DM or line array it is handed.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.util.CheckInfo;

/**
 * 面・線を変える処理(点列の方向反転、重複部分を両方とも削除、余分な線分を削除、河川からTIN、
 * 指定した分類コードの要素を削除)の結果を、小さなDMデータで確かめる。
 */
public class DMLineEditTest {

	/**
	 * Copies only the first getCount x values, so assertions see exactly the vertices in use.
	 */
	private static double[] xs(DMPolyline polyline) {
		return Arrays.copyOf(polyline.getX(), polyline.getCount());
	}

	@Test
	public void reverseTurnsThePointOrder() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline polyline = DMLineCheckTest.line(dm, 2101, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0);
		assertEquals(1, DMOrderBatchAction.reverse(new DMPolyline[] {polyline}, new CheckInfo(10), null));
		assertArrayEquals(new double[] {3, 2, 1}, xs(polyline), 1e-9);
	}

	@Test
	public void overlapIsRemovedFromBothLinesOfTheSameCode() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline first = DMLineCheckTest.line(dm, 2101, 0, 0, 0, 0, 10, 0, 0);
		DMPolyline second = DMLineCheckTest.line(dm, 2101, 0, 5, 0, 0, 15, 0, 0);
		DMPolyline inside = DMLineCheckTest.line(dm, 2102, 0, 20, 0, 0, 30, 0, 0);
		DMPolyline covering = DMLineCheckTest.line(dm, 2102, 0, 20, 0, 0, 25, 0, 0);
		DMPolyline otherCode = DMLineCheckTest.line(dm, 2103, 0, 0, 0, 0, 10, 0, 0);
		CheckInfo info = new CheckInfo(10);
		// first and second share x=5..10 and both lose it, leaving 0..5 and 10..15. covering lies
		// wholly on inside, so it is deleted and inside keeps 25..30. otherCode matches first
		// exactly but has another code, so it is untouched.
		assertEquals(4, DMRemoveOverlapBothAction.removeOverlapBoth(new DMData[] {dm}, info, null, null));
		assertArrayEquals(new double[] {0, 5}, xs(first), 1e-9);
		assertArrayEquals(new double[] {10, 15}, xs(second), 1e-9);
		assertArrayEquals(new double[] {25, 30}, xs(inside), 1e-9);
		assertTrue(covering.isDeleted());
		assertArrayEquals(new double[] {0, 10}, xs(otherCode), 1e-9);
		assertEquals(4, info.size());
	}

	@Test
	public void segmentsOnTheSheetFrameAreRemoved() {
		DMData dm = DMTopologyCheckTest.createDm();
		// 図郭の下辺で切った建物
		DMPolyline building = DMLineCheckTest.line(dm, 3001, 0, 50, 0, 0, 50, 10, 0, 60, 10, 0, 60, 0, 0, 50, 0, 0);
		DMPolyline onFrame = DMLineCheckTest.line(dm, 2101, 0, 0, 20, 0, 0, 40, 0);
		DMPolyline across = DMLineCheckTest.line(dm, 2101, 0, 10, 0, 0, 10, 50, 0);
		DMPolyline frame = DMLineCheckTest.line(dm, 9999, 0, 0, 0, 0, 100, 0, 0);
		// The sheet frame starts at 0, so the building's closing segment from (60,0) to (50,0) and
		// all of onFrame lie on it. across only touches the frame at one end, and the 9999 line
		// along y=0 is not removed.
		assertEquals(2, DMRemoveExtraSegmentAction.removeOnSheet(dm, new CheckInfo(10), null, null));
		// Dropping the edge segment leaves the building open with 4 vertices.
		assertArrayEquals(new double[] {50, 50, 60, 60}, xs(building), 1e-9);
		assertTrue(onFrame.isDeleted());
		assertFalse(across.isDeleted());
		assertEquals(2, across.getCount());
		assertFalse(frame.isDeleted());
	}

	@Test
	public void riverLoopBecomesTinAndLooseLineIsListed() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMLineCheckTest.line(dm, 5101, 0, 10, 10, 0, 20, 10, 0, 20, 20, 0);
		DMLineCheckTest.line(dm, 5101, 0, 20, 20, 0, 10, 20, 0, 10, 10, 0);
		DMLineCheckTest.line(dm, 5101, 0, 50, 50, 0, 60, 60, 0);
		CheckInfo info = new CheckInfo(10);
		// The two 5101 lines join end to end into the closed 10 m square, which becomes 2
		// triangles. The line from (50,50) to (60,60) closes nothing and is listed once.
		assertEquals(2, DMTinFromRiver0Action.createTriangles(dm.getDmPolylineArray(), info).size());
		assertEquals(1, info.size());
	}

	@Test
	public void elementsOfTheGivenCodesAreDeleted() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline road = DMLineCheckTest.line(dm, 2101, 0, 0, 0, 0, 10, 0, 0);
		DMPolyline house = DMLineCheckTest.line(dm, 3001, 0, 0, 5, 0, 10, 5, 0);
		// Codes are separated by commas. 2101 is marked, and the x entry does not mark house's
		// 3001, so only the road is deleted.
		boolean[] code = DMFromFolderToFolder10Action.getDeleteCode("2101, x", null);
		assertEquals(1, DMFromFolderToFolder10Action.deleteElement(dm, code));
		assertTrue(road.isDeleted());
		assertFalse(house.isDeleted());
		// The single value 12000 yields null instead of an array.
		assertNull(DMFromFolderToFolder10Action.getDeleteCode("12000", null));
	}
}
