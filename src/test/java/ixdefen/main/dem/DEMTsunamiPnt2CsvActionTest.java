/*
 * Checks that a tsunami output-position (.pnt) file converts to CSV coordinates taken from its
 * grid-index columns, with no datum transform. readPntFile parses the header and data lines into
 * CSVData. The private processBlock then maps each row through a DEMTsunamiDep2CsvInfo that gives
 * the area's origin and 50 m spacing.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.csv.CSVData;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * 津波の出力位置(.pnt)をCSVに: データ行の東西・南北の格子番号から座標を出す(変換なし)。
 */
public class DEMTsunamiPnt2CsvActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void coordinatesComeFromTheGridIndexColumns() throws Exception {
		AppMediator mediator = ActionTestUtil.mediator();
		DEMTsunamiPnt2CsvAction action = new DEMTsunamiPnt2CsvAction(mediator);
		ActionTestUtil.set(action, "demTsunamiPnt2CsvDialog", ActionTestUtil.dialog(DEMTsunamiPnt2CsvDialog.class,
				"jRadioButtonTransformNone", new JRadioButton("", true),
				"jRadioButtonTransformBl", new JRadioButton(),
				"jRadioButtonTransformXy", new JRadioButton(),
				"jComboBoxCoordSystemNumber", new JComboBox<String>()));

		// 見出し: 点数=1 東西3点 南北2点 間隔50、データ: 東西2 南北1 水深10 値1.25
		File pnt = folder.newFile("a.pnt");
		Files.write(pnt.toPath(), ("         1         3         2      50.0\n"
				+ "  2    1   10 1.25\n").getBytes("US-ASCII"));
		CSVData csv = action.readPntFile(pnt);

		// The area is 3 by 2 cells; setInfo sets the origin to (-10000, 3800000) and the spacing
		// to 50.
		DEMTsunamiDep2CsvInfo area = new DEMTsunamiDep2CsvInfo(3, 2);
		area.setInfo(-10000.0, 3800000.0, 50.0, mediator.getLandReport());
		File out = new File(folder.getRoot(), "a.csv");
		ActionTestUtil.call(action, "processBlock", csv, 1, 0, new DEMTsunamiDep2CsvInfo[] { area }, out,
				new CheckInfo(10), new CheckInfo(10));

		// 南北 = 3800000 + 50*1 + 50、東西 = -10000 + 50*2 + 500000
		List<String> lines = Files.readAllLines(out.toPath());
		// The east-west index 2 and north-south index 1 give 3800100.0 and 490100.0, written north
		// first, then the value 1.25.
		assertEquals("3800100.0,490100.0,1.25", lines.get(0));
	}
}
