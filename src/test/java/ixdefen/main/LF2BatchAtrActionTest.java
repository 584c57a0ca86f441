/*
 * Builds a one-field LF2 land record with no attribute record. It runs the private
 * createUpdateAtrItemOne of LF2BatchAtrAction inside a GeoStateEdit and checks that undo detaches
 * the attribute record the action created.
 */
package ixdefen.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import javax.swing.JCheckBox;

import org.junit.Test;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 筆属性一括設定: 筆属性の無い筆に生成した筆属性は、元に戻すと筆から外れる。
 */
public class LF2BatchAtrActionTest {

	/**
	 * The dialog is created without its constructor, so each check box the action reads gets a
	 * new, unselected JCheckBox.
	 */
	private static final String[] CHECK_BOXES = { "jCheckBoxSetLandKind", "jCheckBoxSetBigSmallName",
			"jCheckBoxSetLandArea", "jCheckBoxSetOwnerCode", "jCheckBoxSetOwnerName", "jCheckBoxSetOwnerKana",
			"jCheckBoxSetPostalCode", "jCheckBoxSetOwnerAddress", "jCheckBoxSetInvestDate", "jCheckBoxSetSurveyDate",
			"jCheckBoxSetPreciseKind", "jCheckBoxSetSurveyKind" };

	/**
	 * Builds a point record with height -999.0 and with its coordinates also given as strings, and
	 * adds it to the data.
	 */
	private static LF2PntRec point(LF2Data lf2Data, String name, double x, double y) {
		LF2PntRec pntRec = new LF2PntRec(x, y, -999.0, name, Double.toString(x), Double.toString(y), null,
				1, 1, 1, "", 1, 1, null, null, -1);
		lf2Data.addPntRec(pntRec);
		return pntRec;
	}

	@Test
	public void undoDetachesTheCreatedAttributeRecord() throws Exception {
		LF2Data lf2Data = new LF2Data("a.pol", new File("/tmp/a.pol").getAbsolutePath());
		LF2PntRec[] points = {point(lf2Data, "P1", 0, 0), point(lf2Data, "P2", 10, 0), point(lf2Data, "P3", 10, 10),
				point(lf2Data, "P4", 0, 10)};
		// The ring goes P1, P4, P3, P2 and back to P1, so it is closed with five entries and the
		// first equals the last.
		LF2PntRec[] ring = {points[0], points[3], points[2], points[1], points[0]};
		Polyline3d polyline3d = new Polyline3d(ring.length);
		for (LF2PntRec p : ring) {
			polyline3d.add(p.getCoordX(), p.getCoordY(), p.getCoordZ());
		}
		// The field is built with no attribute record; the action is what creates one.
		LF2Field field = new LF2Field(LF2Field.FIELD_TYPE_FIELD, 1, 1, "大字", "小字", "1", ring, null, 0, polyline3d,
				lf2Data);
		lf2Data.addField(field);

		LF2BatchAtrAction action = new LF2BatchAtrAction(ActionTestUtil.mediator());
		LF2BatchAtrDialog dialog = ActionTestUtil.dialog(LF2BatchAtrDialog.class);
		for (String name : CHECK_BOXES) {
			ActionTestUtil.set(dialog, name, new JCheckBox());
		}
		ActionTestUtil.set(action, "lf2BatchAtrDialog", dialog);

		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), LF2BatchAtrAction.MENU_NAME);
		// The private method is found by name and by its three arguments, and it records its
		// changes into edit.
		ActionTestUtil.call(action, "createUpdateAtrItemOne", new CheckInfo(10), edit, field);
		// The edit is ended before the assertion and the undo, so it undoes as one step.
		edit.end();
		assertNotNull(field.getAtrRec());

		edit.undo();
		assertNull(field.getAtrRec());
	}
}
