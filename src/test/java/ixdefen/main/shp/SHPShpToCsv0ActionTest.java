/*
 * Builds an in-memory polyline shape data set holding one record with a single vertex, runs the
 * CSV export step with the first-and-second-point layout and three decimals, and checks that the
 * data row lines up with the header columns. The action reads its options from a stub dialog, so
 * the dialog and its selected radio buttons must be in place before process04 is called. Output
 * goes to a UTF-8 stream in memory, so nothing touches disk.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * シェープからCSV作成: 始点と次点を出力するとき、1点だけのポリラインの行も見出しと同じ列数になること。
 */
public class SHPShpToCsv0ActionTest {

	@Test
	public void onePointPolylineKeepsColumnsOfFirstAndSecondPoint() throws Exception {
		// A single character field NAME of width 10, so the header ends with the record number and
		// then this one attribute column.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "l.shp", "l.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		// One vertex at (1,2) only: there is no second point to print, which is the case under
		// test.
		Polyline3d polyline3d = new Polyline3d(1);
		polyline3d.add(1, 2, 0);
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		record.setAttributeString(0, "a");
		data.addRecord(record);

		JRadioButton firstSecond = new JRadioButton();
		firstSecond.setSelected(true);
		JRadioButton decimal3 = new JRadioButton();
		decimal3.setSelected(true);
		SHPShpToCsv0Action action = new SHPShpToCsv0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpShpToCsv0Dialog", ActionTestUtil.dialog(SHPShpToCsv0Dialog.class,
				"jRadioButtonCoordPolyNot", new JRadioButton(), "jRadioButtonCoordPolyFirstOnly", new JRadioButton(),
				"jRadioButtonCoordPolyFirstSecond", firstSecond, "jRadioButtonCoordPolyFirstLast", new JRadioButton(),
				"jRadioButtonDecimalPlace03", decimal3, "jCheckBoxDoubleQuotation", new JCheckBox()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(out, true, "UTF-8");
		// Only alive records are written, and the single record is numbered 1 in the output.
		action.process04(data, data.getRecordArrayAlive(), ps);

		// Splitting on an optional carriage return keeps the check valid whichever line ending the
		// writer uses.
		String[] lines = out.toString("UTF-8").split("\r?\n");
		assertEquals("始点X,始点Y,次点X,次点Y,レコード番号,NAME", lines[0]);
		// 次点の2列は空のまま、レコード番号と属性は見出しの位置に並ぶ
		assertEquals("1.000,2.000,,,1,a", lines[1]);
	}
}
