/*
 * Checks the form 14-1 height statistics from LASGetAltitudeDifference4Action, using a SIM
 * check-point file where only P1 has LAS points nearby. The last line of the height CSV must
 * report a single difference, so P2 is kept out of the count.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASTestFile;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 様式14-1 点検測量結果精度管理表(検証点・標高): 点群のない検証点は較差の統計に入らない。
 */
public class LASGetAltitudeDifference4ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointWithoutLasIsLeftOutOfTheStatistics() throws Exception {
		File sim = folder.newFile("ref.sim");
		try (PrintWriter out = new PrintWriter(sim, "US-ASCII")) {
			// A01,点番号,点名称,X(北),Y(東),標高 P2は点群の外
			out.println("G00,01,test,");
			out.println("A00,");
			// P1 at north 100 and east 200 matches the LAS points, which store east as x and north
			// as y.
			out.println("A01,1,P1,100.000,200.000,10.000,");
			// P2 at east 300 has no LAS point within the 1.0 radius.
			out.println("A01,2,P2,100.000,300.000,11.000,");
			out.println("A99,");
		}
		File las = folder.newFile("a.las");
		// Both points are 10.25 high and within 0.2 m of P1, so the difference is 0.25.
		LASTestFile.write(las, new double[][] {{200.0, 100.0, 10.25}, {200.2, 100.0, 10.25}}, 0.01, 0.0, 0.0);
		File csv = new File(folder.getRoot(), "elev.csv");

		LASGetAltitudeDifference4Action action = new LASGetAltitudeDifference4Action("", false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "lasGetAltitudeDifference4Dialog", ActionTestUtil.dialog(LASGetAltitudeDifference4Dialog.class,
				"jRadioButtonSearchCircle", new JRadioButton("", true), "jRadioButtonSearchCylinder", new JRadioButton(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenLas", new JTextField(las.getPath()),
				"jTextFieldOpenSim", new JTextField(sim.getPath()), "jTextFieldRadius01", new JTextField("1.0"),
				"jTextFieldSaveCsvElev", new JTextField(csv.getPath()), "jCheckBoxOpenCsvByExcel", new JCheckBox(),
				"jTextFieldSaveCsvCoord", new JTextField(""), "jTextFieldSaveDxf0", new JTextField("")));
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// データ数,較差の平均値,最大値,最小値,最大値-最小値,較差の標準偏差
		List<String> lines = Files.readAllLines(csv.toPath(), Charset.defaultCharset());
		// One value gives mean 0.250, max and min 0.25, range 0.0 and deviation 0.000.
		assertEquals("1,0.250,0.25,0.25,0.0,0.000", lines.get(lines.size() - 1));
	}
}
