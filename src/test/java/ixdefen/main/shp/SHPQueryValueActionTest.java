/*
 * Runs the private process3 of the feature listing action in move-to-file mode, moving a record
 * that has one live part and one deleted part. The dialog components are injected by name, with
 * only the move option selected. A private nested DataSetMatch wraps the record. The target data
 * is then checked for which parts arrived.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.Test;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 地物リストアップの「ファイル間の移動」: 削除済みのパートは移動先に現れないこと。
 */
public class SHPQueryValueActionTest {

	/**
	 * Each call makes a separate polyline data with one character NAME field, so source and target
	 * do not share state.
	 */
	private static SHPData data(String name) {
		return new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, name, name, new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
	}

	/**
	 * Adds a two-point horizontal line at height y from x=0 to x=10 to the record and returns it,
	 * so the caller can mark it deleted.
	 */
	private static SHPPolyline part(SHPRecord record, double y) {
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(0, y, 0.0);
		polyline3d.add(10, y, 0.0);
		SHPPolyline polyline = new SHPPolyline(polyline3d, false, true, record);
		record.addElement(polyline);
		return polyline;
	}

	@Test
	public void movedRecordLeavesDeletedPartBehind() throws Exception {
		SHPData source = data("a.shp");
		SHPRecord record = source.createNewRecord();
		part(record, 0);
		// The part is marked deleted before the record is added to the source.
		part(record, 5).setDeleted(true);
		source.addRecord(record);
		SHPData target = data("b.shp");

		// Only the move radio button is selected; every other option stays off.
		JRadioButton move = new JRadioButton();
		move.setSelected(true);
		SHPQueryValueAction action = new SHPQueryValueAction("シェープ 地物リストアップ", ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpQueryValueDialog", ActionTestUtil.dialog(SHPQueryValueDialog.class,
				"jRadioButtonProcessDelete", new JRadioButton(), "jRadioButtonProcessChange", new JRadioButton(),
				"jRadioButtonProcessMoveFile", move, "jCheckBoxMoveFileAsterisk", new JCheckBox(),
				"jCheckBoxShowCenter", new JCheckBox(), "jCheckBoxShowOutline", new JCheckBox(),
				"jCheckBoxFillPolygon", new JCheckBox()));
		// DataSetMatch is loaded by name because it is private. As an inner class, its constructor
		// takes the action as its first argument. After the action come the record, six false
		// flags, 0.0 and an empty string.
		Class<?> type = Class.forName(SHPQueryValueAction.class.getName() + "$DataSetMatch");
		Constructor<?> constructor = type.getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		Object match = Array.newInstance(type, 1);
		Array.set(match, 0, constructor.newInstance(action, record, false, false, false, false, false, false, 0.0, ""));
		// process3 receives the one-element match array, six -1 values, the field names, source,
		// target, two CheckInfo objects and an undo edit. The target's single record should then
		// hold only the part that was not deleted.
		ActionTestUtil.call(action, "process3", match, -1, -1, -1, -1, -1, -1, new String[] {"NAME"}, source, target,
				new CheckInfo(10), new CheckInfo(10), new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test"));

		// 移動先には生きているパートだけが写る
		assertEquals(1, target.getRecordArrayAlive()[0].getShpElemsAlive().length);
	}
}
