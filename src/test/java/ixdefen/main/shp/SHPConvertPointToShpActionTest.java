/*
 * Checks that converting a SIM point file which yields no points does not stop a later file in the
 * same run from being converted. The test writes two SIM files, swaps a stub dialog into the
 * action by reflection and calls process02 once per file with the same output folder. It then
 * reads the shapefile named after the second input back.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 点ファイルをシェープファイルに変換: SIMファイル。
 */
public class SHPConvertPointToShpActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void simFileWithoutPointsDoesNotStopTheNext() throws Exception {
		// The first file has only header, Z00, A00 and A99 lines and no A01 point line, so
		// converting it produces no points.
		File empty = new File(folder.getRoot(), "empty.sim");
		// This file is written in Windows-31J because one of its lines holds Japanese text; the
		// second file uses the default charset.
		Files.write(empty.toPath(), Arrays.asList("G00,01,test,", "Z00,座標データ,", "A00,", "A99,"), Charset.forName("Windows-31J"));
		File sim = new File(folder.getRoot(), "p.sim");
		// There is exactly one point line, P1 at (100.0, 200.0) with elevation 10.0, so one record
		// is expected in the output.
		Files.write(sim.toPath(), Arrays.asList("G00,01,test,", "A00,", "A01,1,P1,100.0,200.0,10.0,", "A99,"));
		File out = folder.newFolder("out");
		// The three column-index combos share these choices; with SIM selected the column settings
		// are present but not the input format.
		String[] columns = {"1", "2", "3"};
		SHPConvertPointToShpAction action = new SHPConvertPointToShpAction(ActionTestUtil.mediator());
		// The stub dialog selects only the SIM format radio button and sets the square size to
		// 1.0.
		ActionTestUtil.set(action, "shpConvertPointToShpDialog", ActionTestUtil.dialog(SHPConvertPointToShpDialog.class,
				"jRadioButtonFormatSim", new JRadioButton("", true), "jRadioButtonFormatCsv", new JRadioButton(),
				"jRadioButtonFormatTxt", new JRadioButton(), "jRadioButtonFormatXyz", new JRadioButton(),
				"jRadioButtonFormatDat", new JRadioButton(), "jRadioButtonCoordXYZ", new JRadioButton(),
				"jComboBoxColumnIndexXYX", new JComboBox<String>(columns), "jComboBoxColumnIndexXYY", new JComboBox<String>(columns),
				"jComboBoxColumnIndexXYZ", new JComboBox<String>(columns), "jTextFieldSquareSize", new JTextField("1.0")));
		// Both calls share the output folder and a separate CheckInfo, so the second call runs
		// after the empty file has already been handled.
		ActionTestUtil.call(action, "process02", empty, out, null, new CheckInfo(10));
		ActionTestUtil.call(action, "process02", sim, out, null, new CheckInfo(10));
		SHPData data = SHPReadUtil.readShapeFile(new File(out, "p.shp"), new SimpleReport(), null);
		// A single alive record shows the second file was converted fully even though the first
		// gave nothing.
		assertEquals(1, data.getRecordArrayAlive().length);
	}
}
