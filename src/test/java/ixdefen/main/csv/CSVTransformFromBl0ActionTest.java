/*
 * Checks the line-by-line conversion from latitude and longitude to plane coordinates. A row whose
 * latitude cannot be parsed is left out of the output, while the rows around it are still written.
 * The dialog is set to columns B, L, X, Y in order, coordinate system 6, no header, three decimals
 * and a comma delimiter.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 緯度経度から平面直角座標(一行づつ読み書きする方法): 途中の不正な行だけを出力せず、残りは出力する。
 */
public class CSVTransformFromBl0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a combo over "1" to "4" with the given zero-based index selected.
	 */
	private static JComboBox<String> column(int index) {
		JComboBox<String> comboBox = new JComboBox<String>(new String[] {"1", "2", "3", "4"});
		comboBox.setSelectedIndex(index);
		return comboBox;
	}

	@Test
	public void fromBlLineByLineSkipsOnlyTheBadRow() throws Exception {
		File csv = folder.newFile("bl.csv");
		// Each row has empty third and fourth columns for X and Y; the second row's latitude "x"
		// is not a number.
		Files.write(csv.toPath(), Arrays.asList("36.0,136.0,,", "x,136.0,,", "36.001,136.001,,"));
		File out = new File(folder.getRoot(), "xy.csv");

		CSVTransformFromBl0Action action = new CSVTransformFromBl0Action(true, ActionTestUtil.mediator());
		JComboBox<String> system = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7"});
		// Index 5 selects system "6".
		system.setSelectedIndex(5);
		ActionTestUtil.set(action, "csvTransformFromBl0Dialog", ActionTestUtil.dialog(CSVTransformFromBl0Dialog.class,
				"jComboBoxCoordBLB", column(0), "jComboBoxCoordBLL", column(1), "jComboBoxCoordXYX", column(2),
				"jComboBoxCoordXYY", column(3), "jRadioButtonHeaderRow0", new JRadioButton("", true),
				"jComboBoxCoordSystemNumber", system, "jRadioButtonDecimalPlace03", new JRadioButton("", true),
				"jRadioButtonDelimiterComma", new JRadioButton("", true)));
		ActionTestUtil.call(action, "process20", csv, ",", out, new CheckInfo(10));

		List<String> lines = Files.readAllLines(out.toPath());
		// 系6の原点(36N, 136E)は 0,0。2行目は出力せず、3行目は出力する
		assertEquals("36.0,136.0,0.000,0.000", lines.get(0));
		assertEquals(2, lines.size());
		// The third row is checked only by its 15-character prefix, the unchanged B and L columns,
		// since its converted X and Y are not round numbers.
		assertEquals("36.001,136.001,", lines.get(1).substring(0, 15));
	}
}
