/*
 * Writes a one-point shapefile with 20 character fields to a temporary folder and runs
 * NTSFromShp0Action.processPoint0 on it through reflection. Before the call, a dialog with the
 * needed widgets is injected. The written text is then checked for the value of the field that
 * follows the 18 fixed columns.
 */
package ixdefen.main.nts;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * シェープから電子国土基本図(地図情報)NTSに変換: 18列の後の追加の属性もポイントの行に出る。
 */
public class NTSFromShp0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointRowKeepsTheAttributeAfterTheFixedColumns() throws Exception {
		File file = new File(folder.getRoot(), "a-55-point.shp");
		// There are 20 fields. Indexes 0 to 17 are the fixed columns, index 18 carries the extra
		// value under test, and index 19 is renamed below.
		String[] names = new String[20];
		char[] types = new char[20];
		int[] lengths = new int[20];
		for (int i = 0; i < 20; i++) {
			names[i] = "F" + i;
			types[i] = 'C';
			lengths[i] = 10;
		}
		// Only the last field gets a special name. Field 18 keeps its generic name F18, so its
		// value is the one expected at the row end.
		names[19] = "+行番号";
		SHPData data = new SHPData(1, file.getName(), file.getAbsolutePath(), names, types, lengths, new int[20],
				null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.setAttributeString(0, "PT");
		record.setAttributeString(18, "EXTRA");
		record.setAttributeString(19, "1");
		record.addElement(new SHPPoint(100.0, 200.0, 0.0, false, false, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, file, new SimpleReport(), null, false);

		NTSFromShp0Action action = new NTSFromShp0Action(ActionTestUtil.mediator());
		// The coordinate combo holds the single item "1", so it is the one selected.
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1"});
		// processPoint0 reads its settings from the dialog field, so the dialog must be set before
		// the call. Here the no-transform radio button is the selected one.
		ActionTestUtil.set(action, "ntsFromShp0Dialog", ActionTestUtil.dialog(NTSFromShp0Dialog.class,
				"jRadioButtonTransNone", new JRadioButton("", true),
				"jRadioButtonTransBL", new JRadioButton(),
				"jRadioButtonTransXY", new JRadioButton(),
				"jComboBoxCoordNumber", coord));
		StringWriter text = new StringWriter();
		// The output goes to a StringWriter so the produced row can be inspected without touching
		// a file.
		ActionTestUtil.call(action, "processPoint0", file, new PrintWriter(text));

		// The whole output is passed as the message so that a failing run shows it.
		assertTrue(text.toString(), text.toString().trim().endsWith(",EXTRA"));
	}
}
