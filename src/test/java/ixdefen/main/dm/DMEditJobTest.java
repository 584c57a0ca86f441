/*
 * Exercises DM editing operations on small DMs from DMTopologyCheckTest.createDm: elevation
 * shifting, subset extraction, hiding contour parts under an annotation, trimming bottom lines
 * that lie on other lines, and copying points found only in an old DM. Static operations are
 * called directly. The merge action is driven through ActionTestUtil, which fills its dialog and
 * calls its private method. Editing calls share nothing, since each one gets a fresh GeoStateEdit.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.junit.Test;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 標高値の移動、ＤＭ抽出、注記による間断区分、下端線の重複部分の削除、旧DMにのみある点の複写
 */
public class DMEditJobTest {

	/**
	 * xy holds x,y pairs. Every vertex gets z 5.0 and the given figure kind.
	 */
	private static DMPolyline line(DMData dm, int code, int figureKind, double... xy) {
		int n = xy.length / 2;
		double[] x = new double[n], y = new double[n], z = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xy[2 * i];
			y[i] = xy[2 * i + 1];
			z[i] = 5.0;
		}
		return dm.addPolyline(false, code, figureKind, 0, 0, 0, "", n, x, y, z, true);
	}

	private static GeoStateEdit edit() {
		return new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
	}

	@Test
	public void shiftElevAndExtract() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline polyline = dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 3, new double[] {0, 5, 10},
				new double[] {0, 0, 0}, new double[] {1, -999, 3}, true);
		DMPoint point2D = dm.addPoint(7311, 0, 0, 0, "", 5, 5, 0, false, null);
		DMAnnotation annotation = dm.addAnnotation(false, 8173, 0, 0, "", 50, 50, 10, 0, 20, 0, 1, 2.0, "10", false, true);
		Hashtable state = new Hashtable();
		// shiftElev returns true when the element was shifted. The same state table is passed to
		// every call.
		assertTrue(DMShiftElevAction.shiftElev(polyline, 2.0, state));
		// 標高が未定義の頂点はそのまま
		assertArrayEquals(new double[] {3, -999, 5}, Arrays.copyOf(polyline.getZ(), 3), 1e-9);
		// The point was added with the false flag and z 0, and shiftElev reports false for it.
		assertFalse(DMShiftElevAction.shiftElev(point2D, 2.0, state));
		assertTrue(DMShiftElevAction.shiftElev(annotation, -0.5, state));
		assertEquals(9.5, annotation.getCoordZ(), 1e-9);

		// 選んだ分類コードの要素だけ、あるいはそれ以外の要素を持つ新しいDM。元のDMは変わらない
		DMData sub = DMCreateSubFigureAction.createSubData(dm, DMTopologyCheckTest.codes(2101, 8173), false);
		assertEquals(2, sub.getDmElemArray().length);
		assertEquals("TEST0001", sub.getSheetNumber());
		DMElem[] other = DMCreateSubFigureAction.createSubData(dm, DMTopologyCheckTest.codes(2101, 8173), true).getDmElemArray();
		assertEquals(1, other.length);
		assertEquals(7311, other[0].getClassCode());
		assertEquals(3, dm.getDmElemArray().length);
	}

	@Test
	public void hideUnderAnnotation() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMAnnotation annotation = dm.addAnnotation(false, 8173, 0, 0, "", 40, 40, 10, 0, 20, 0, 1, 4.0, "123", false, true);
		Rect2d region = new Rect2d();
		annotation.getRegionPolyline().getRectangle(region);
		// Both lines sit at the vertical middle of the annotation's region rectangle, so they
		// cross it from side to side.
		double y = (region.minY + region.maxY) / 2.0;
		DMPolyline contour = line(dm, 7101, 0, 1, y, 99, y);
		DMPolyline road = line(dm, 2101, 0, 1, y + 0.01, 99, y + 0.01);
		// Only the contour code from To3DBatchAction is passed, so the road 0.01 m above is
		// neither split nor hidden.
		ArrayList list = DMAnnotationHideAction.hideByAnnotation(new DMData[] {dm}, To3DBatchAction.getContourCode(), null,
				null, edit(), null);
		assertNotNull(list);
		// 等高線は注記の矩形の境界で3本に分かれ、矩形の中の部分だけ間断区分1
		DMPolyline[] contours = dm.getDmPolylineArray(7101);
		assertEquals(3, contours.length);
		int hidden = 0;
		for (int i = 0; i < contours.length; i++) {
			double[] x = contours[i].getX();
			// A piece counts as inside when it starts at or after minX and ends at or before maxX,
			// with 1e-6 slack. The pieces left and right of the rectangle each fail on one side.
			boolean inside = x[0] >= region.minX - 1e-6 && x[contours[i].getCount() - 1] <= region.maxX + 1e-6;
			assertEquals(inside ? 1 : 0, contours[i].getHiddenKind());
			hidden += contours[i].getHiddenKind();
		}
		assertEquals(1, hidden);
		assertEquals(1, list.size());
		assertEquals(0, road.getHiddenKind());
		// The original contour object stays as one of the pieces, now with 2 vertices.
		assertEquals(2, contour.getCount());
	}

	@Test
	public void bottomLinePartsOnOtherLinesAreRemoved() {
		DMData dm = DMTopologyCheckTest.createDm();
		line(dm, 2101, 0, 0, 10, 100, 10);
		// The road lies along y=10. The first segment of partly lies on it, whole lies on it
		// entirely, and apart is 40 m north.
		DMPolyline partly = line(dm, 5231, 12, 50, 10, 90, 10, 90, 40);
		DMPolyline whole = line(dm, 5231, 12, 10, 10, 30, 10);
		DMPolyline apart = line(dm, 5231, 12, 10, 50, 30, 50);
		CheckInfo info = new CheckInfo(10);
		int[] count = DMBottomOverlapAction.removeOverlap(new DMData[] {dm}, null, null, true, info, edit(), null);
		assertArrayEquals(new int[] {1, 1}, count);
		assertEquals(2, info.size());
		assertTrue(whole.isDeleted());
		// Only the segment off the road is left, from (90,10) to (90,40).
		assertArrayEquals(new double[] {90, 90}, Arrays.copyOf(partly.getX(), partly.getCount()), 1e-9);
		assertArrayEquals(new double[] {10, 40}, Arrays.copyOf(partly.getY(), partly.getCount()), 1e-9);
		assertEquals(2, apart.getCount());
	}

	@Test
	public void oldPointIsCopiedIntoNewDmWithoutPoints() throws Exception {
		DMData dmNew = DMTopologyCheckTest.createDm();
		DMData dmOld = DMTopologyCheckTest.createDm();
		dmOld.addPoint(7311, 0, 0, 0, "", 50, 50, 12.5, true, null);
		DMOldNewMergeOldAction action = new DMOldNewMergeOldAction(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "dmOldNewMergeOldDialog",
				ActionTestUtil.dialog(DMOldNewMergeOldDialog.class, "jCheckBoxDiffAttribute", new JCheckBox()));
		CheckInfo info = new CheckInfo(10);
		// The point at (50,50) exists only in the old DM, so the action copies it into dmNew and
		// lists one entry.
		ActionTestUtil.call(action, "processTuple", dmNew, null, dmOld, info, null);
		assertEquals(1, info.size());
		assertEquals(1, dmNew.getDmPointArray().length);
	}
}
