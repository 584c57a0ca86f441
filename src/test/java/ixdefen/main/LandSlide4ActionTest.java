/*
 * Runs LandSlide4Action's private process1 with a dialog built without its constructor, with
 * appending switched on. It passes an empty 2D DM and a 3D DM holding one road line. It checks
 * that a line is added to the 2D DM and that undoing through the mediator's undo manager leaves
 * the 2D DM empty again.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoUndoManager;

/**
 * ３次元DM-２次元DMチェックで２次元DMに加えた要素は、元に戻すで取り消せる。
 */
public class LandSlide4ActionTest {

	@Test
	public void appendedElementsCanBeUndone() throws Exception {
		AppMediator mediator = ActionTestUtil.mediator();
		mediator.setLandStatusBar(new LandStatusBar());
		// Both DMs are created empty over the same 400 × 300 extent.
		DMData dm2D = new DMData(9, 2500, 0, "2d", new Rect2d(0, 0, 400, 300));
		DMData dm3D = new DMData(9, 2500, 0, "3d", new Rect2d(0, 0, 400, 300));
		// The 3D DM holds one line of code 2101 from (10,100) to (300,100) at height 5.
		dm3D.addPolyline(false, 2101, 0, 1, 1, 0, "1801", 2, new double[] { 10, 300 }, new double[] { 100, 100 },
				new double[] { 5, 5 }, true);
		// Raw lists of DMMediator, 2D and 3D, as process1 takes them.
		ArrayList list2D = new ArrayList();
		ArrayList list3D = new ArrayList();
		list2D.add(new DMMediator(dm2D, null, new File("Map01.dm")));
		list3D.add(new DMMediator(dm3D, null, new File("Tin01.dm")));
		LandSlide4Action action = new LandSlide4Action(mediator);
		JCheckBox append = new JCheckBox();
		append.setSelected(true);
		// Only these three dialog fields are set: an unselected radio button, the append box
		// selected, and the report box unselected.
		ActionTestUtil.set(action, "landSlide4Dialog", ActionTestUtil.dialog(LandSlide4Dialog.class,
				"jRadioButton32", new JRadioButton(), "jCheckBoxAppend", append, "jCheckBoxReport", new JCheckBox()));
		// The third argument is an empty list.
		ActionTestUtil.call(action, "process1", list2D, list3D, new ArrayList());
		// The one 3D line leads to one line being added to the 2D DM.
		assertEquals(1, dm2D.getDmPolylineArray().length);

		// The undo manager is a private field of the mediator, so it is read by reflection.
		GeoUndoManager undoManager = (GeoUndoManager) getField(mediator, "geoUndoManager");
		assertTrue(undoManager.canUndo());
		// One undo step removes the whole append.
		undoManager.undo();
		// 加えた線は消えて、２次元DMは元の空に戻る
		assertNull(dm2D.getDmPolylineArray());
	}

	/**
	 * Looks only among fields declared on the target's exact runtime class.
	 */
	private static Object getField(Object target, String name) throws Exception {
		java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
