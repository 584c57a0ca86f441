/*
 * Checks that a control point with no point cloud near it is left out of the horizontal-difference
 * statistics. A SIM file with two control points and a LAS file with two points near only P1 are
 * written to a temporary folder. The action's dialog is replaced by one whose fields point at
 * those files, with a 1.0 search radius, and process00 runs the whole check. Only the last CSV
 * line, the summary, is compared.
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
 * 様式10-2 調整点検証精度管理表(水平位置): 点群のない基準点は較差の統計に入らない。
 */
public class LASGetHorizontalDifference0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointWithoutLasIsLeftOutOfTheStatistics() throws Exception {
		// SIM records: G00 header, A00 start, one A01 per control point, A99 end, all in US-ASCII.
		File sim = folder.newFile("ref.sim");
		try (PrintWriter out = new PrintWriter(sim, "US-ASCII")) {
			// A01,点番号,点名称,X(北),Y(東),標高 P2は点群の外
			out.println("G00,01,test,");
			out.println("A00,");
			// P1 lies at east 200, north 100, where both LAS points are.
			out.println("A01,1,P1,100.000,200.000,10.000,");
			// P2 at east 300 is about 100 m from either LAS point, far outside the 1.0 search
			// radius.
			out.println("A01,2,P2,100.000,300.000,11.000,");
			out.println("A99,");
		}
		File las = folder.newFile("a.las");
		// The LAS x is east and y is north, so the two points lie 0.0 and 0.2 east of P1. Their
		// midpoint is 0.100 from P1, which is the value the assertion expects.
		LASTestFile.write(las, new double[][] {{200.0, 100.0, 10.25}, {200.2, 100.0, 10.25}}, 0.01, 0.0, 0.0);
		// Not created here; the action writes this file.
		File csv = new File(folder.getRoot(), "out.csv");

		LASGetHorizontalDifference0Action action = new LASGetHorizontalDifference0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "lasGetHorizontalDifference0Dialog", ActionTestUtil.dialog(LASGetHorizontalDifference0Dialog.class,
				"jRadioButtonSearchCircle", new JRadioButton("", true), "jRadioButtonSearchCylinder", new JRadioButton(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenLas", new JTextField(las.getPath()),
				"jTextFieldOpenSim", new JTextField(sim.getPath()), "jTextFieldRadius01", new JTextField("1.0"),
				"jTextFieldSaveCsvHorizontal", new JTextField(csv.getPath()), "jCheckBoxOpenCsvByExcel", new JCheckBox(),
				"jCheckBoxIntensityMin", new JCheckBox(), "jCheckBoxIntensityMax", new JCheckBox(),
				"jTextFieldRadiusPlus", new JTextField("0"), "jTextFieldSaveCsvEvidence", new JTextField(""),
				"jTextFieldSaveDxf0", new JTextField("")));
		// The two fresh CheckInfo objects and the empty Rect3d only collect results; the test
		// never reads them.
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// 計測範囲全体のXYの差: データ数,平均値(m),最大値(m),最小値(m),最大値-最小値,標準偏差
		List<String> lines = Files.readAllLines(csv.toPath(), Charset.defaultCharset());
		// A leading empty field, then count 1 (P1 only), mean, max and min all 0.100, range 0.000
		// and standard deviation 0.000. A count of 2 would mean P2 had been counted.
		assertEquals(",1,0.100,0.100,0.100,0.000,0.000", lines.get(lines.size() - 1));
	}
}
