/*
 * Drives contour checks from ContourCheckAction without a window. The first test joins two contour
 * lines whose end points meet, which needs one of them reversed. It then undoes the join through a
 * GeoStateEdit and checks the line's original point order. The second test sets up a road line
 * with five contour ends on it and runs the private process1 through ActionTestUtil. It checks
 * that the check list gets entries, each carrying a popup menu. The static helpers set up that
 * list and count its entries, and they are public for use elsewhere.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 等高線の端点の接続で、逆向きにつないだ線も元に戻すと元の向きに戻る。
 * 真幅道路上の端点の項目には、等高線作成のポップアップが付く。
 */
public class ContourCheckActionTest {

	@Test
	public void undoOfJoinRestoresTheReversedLineInItsOwnOrder() {
		DMData dmData = new DMData(9, 2500, 0, "test", new Rect2d(0.0, 0.0, 100.0, 100.0));
		// The first line runs from (0,0) to (10,0).
		DMPolyline first = dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2,
				new double[] { 0, 10 }, new double[] { 0, 0 }, new double[] { 5, 5 }, true);
		// 終点で first の終点に接する
		DMPolyline second = dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2,
				new double[] { 20, 10 }, new double[] { 0, 0 }, new double[] { 5, 5 }, true);
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "接続");
		// The join is recorded into edit, which is ended before undo so the whole join is undone
		// as one step.
		ContourCheckAction.checkContourTermConnect3(first, new Object[] { first, second }, dmData, null,
				edit, false, new Point3d());
		edit.end();
		// The shared point (10,0) is kept only once, so the two 2-point lines give 2 + 2 − 1 = 3
		// points.
		assertEquals(3, first.getCount());

		edit.undo();
		assertEquals(2, second.getCount());
		assertEquals(20.0, second.getX()[0], 0.0);
		// After undo, the second line is back to (20,0) then (10,0), not the reversed order used
		// for the join.
		assertEquals(10.0, second.getX()[1], 0.0);
	}

	@Test
	public void roadEndEntriesGetTheCreateContourPopup() throws Exception {
		DMData dmData = new DMData(9, 2500, 0, "test", new Rect2d(0.0, 0.0, 100.0, 100.0));
		// 真幅道路 y=50 と、その上に終点がある等高線5本
		dmData.addPolyline(false, 2101, 0, 0, 0, 0, "", 2,
				new double[] { 0, 100 }, new double[] { 50, 50 }, new double[] { 0, 0 }, true);
		for (int i = 0; i < 5; i++) {
			// Five contours of code 7101 at x = 10, 20, 30, 40 and 50, each running from y 0 up to
			// an end on the road at y 50.
			dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2, new double[] { 10 + 10 * i, 10 + 10 * i },
					new double[] { 0, 50 }, new double[] { 10, 10 }, true);
		}
		AppMediator mediator = ActionTestUtil.mediator();
		CoordList coordList = checkList(mediator, dmData);
		// The dialog is built without its constructor, so the loop below fills every check box and
		// text field process1 may read. Check boxes whose names end in OnRoad or Sort are
		// selected, the other boxes are not, and the text fields are empty.
		ContourCheckDmDialog dialog = ActionTestUtil.dialog(ContourCheckDmDialog.class);
		for (Field field : ContourCheckDmDialog.class.getDeclaredFields()) {
			if (field.getType() == JCheckBox.class || field.getType() == JTextField.class) {
				ActionTestUtil.set(dialog, field.getName(), field.getType() == JCheckBox.class
						? new JCheckBox("", field.getName().endsWith("OnRoad") || field.getName().endsWith("Sort"))
						: new JTextField(""));
			}
		}
		ContourCheckAction action = new ContourCheckAction(mediator);
		ActionTestUtil.set(action, "contourCheckDmDialog", dialog);
		int keyType = AppOpt.getOptKeyType();
		// The option key type is switched to 13 only for this call and restored in finally, so
		// other tests see the value they started with.
		AppOpt.setOptKeyType(13);
		try {
			// process1 is private and takes no arguments; it fills the check list that checkList
			// registered on the mediator.
			ActionTestUtil.call(action, "process1");
		} finally {
			AppOpt.setOptKeyType(keyType);
		}

		assertTrue(entriesWithPopup(coordList) > 0);
	}

	/** DMを開き、チェックの項目を座標のリストに出す、画面の無いアプリメディエータにする */
	public static CoordList checkList(AppMediator mediator, DMData dmData) {
		// Registers a status bar, the DM as a mediator for t.dm, and an initialised tool bar view
		// at index 0, then creates a CoordList for index 0. It sets that list as the mediator's
		// check list and returns it, so later checks can read what was listed.
		mediator.setLandStatusBar(new LandStatusBar());
		mediator.getDmMediatorList().add(new DMMediator(dmData, null, new File("t.dm")));
		GeoToolBarView geoToolBarView = new GeoToolBarView(0, mediator);
		geoToolBarView.initialize(false, false, 0);
		mediator.setGeoToolBarView(0, geoToolBarView);
		CoordList coordList = new CoordList(mediator, 0);
		mediator.setCoordListCheck(coordList);
		return coordList;
	}

	/** 伏せていない項目の数。どの項目にも、その等高線の等高線作成のポップアップがある */
	public static int entriesWithPopup(CoordList coordList) throws Exception {
		// Reads each model element's private popupMenu and source fields by reflection. It counts
		// the elements whose source is not null and asserts that each of them has a popup.
		// Elements with a null source are skipped. getDeclaredField throws if an element's class
		// lacks either field.
		int shown = 0;
		for (int i = 0; i < coordList.getModel().getSize(); i++) {
			Object dataSet = coordList.getModel().getElementAt(i);
			Field popup = dataSet.getClass().getDeclaredField("popupMenu");
			popup.setAccessible(true);
			Field source = dataSet.getClass().getDeclaredField("source");
			source.setAccessible(true);
			if (source.get(dataSet) != null) {
				assertNotNull(popup.get(dataSet));
				shown++;
			}
		}
		return shown;
	}
}
