/*
 * Builds two course LAS files over the same two SIM points and runs
 * LASGetAltitudeDifference2Action over the folder. It reads the standard deviation at the end of
 * the first data line of the course-pair CSV. The differences between courses at the two points
 * are 0.2 and 0.4, and the expected spread is taken about their mean.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 * 様式8 コース間検証精度管理表: 較差の標準偏差は較差の平均からのばらつき。
 */
public class LASGetAltitudeDifference2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void standardDeviationIsTakenAboutTheMean() throws Exception {
		File sim = folder.newFile("ref.sim");
		try (PrintWriter out = new PrintWriter(sim, "US-ASCII")) {
			// A01,点番号,点名称,X(北),Y(東),標高
			out.println("G00,01,test,");
			out.println("A00,");
			out.println("A01,1,P1,100.000,200.000,10.000,");
			// Both SIM points share height 10.000, so only the LAS heights make the differences.
			out.println("A01,2,P2,100.000,300.000,10.000,");
			out.println("A99,");
		}
		// コースaとbの較差は0.2と0.4
		File folderLas = folder.newFolder("las");
		// Course a is 10.0 at both points: P1 at x=200, y=100 and P2 at x=300, y=100.
		LASTestFile.write(new File(folderLas, "a.las"), new double[][] {{200.0, 100.0, 10.0}, {300.0, 100.0, 10.0}}, 0.01, 0.0, 0.0);
		// Course b is 9.8 at P1 and 9.6 at P2, so the differences a − b are 0.2 and 0.4.
		LASTestFile.write(new File(folderLas, "b.las"), new double[][] {{200.0, 100.0, 9.8}, {300.0, 100.0, 9.6}}, 0.01, 0.0, 0.0);
		File csv = new File(folder.getRoot(), "courses.csv");

		LASGetAltitudeDifference2Action action = new LASGetAltitudeDifference2Action("", false, ActionTestUtil.mediator());
		// The folder radio button is left off while the LAS field holds a folder, so both a.las
		// and b.las are read as courses.
		ActionTestUtil.set(action, "lasGetAltitudeDifference2Dialog", ActionTestUtil.dialog(LASGetAltitudeDifference2Dialog.class,
				"jRadioButtonSearchCircle", new JRadioButton("", true), "jRadioButtonSearchCylinder", new JRadioButton(),
				"jRadioButtonFileOrFolderFile", new JRadioButton(), "jTextFieldOpenLas", new JTextField(folderLas.getPath()),
				"jTextFieldOpenSim", new JTextField(sim.getPath()), "jTextFieldRadius01", new JTextField("1.0"),
				"jComboBoxLasPointCount", new JComboBox<String>(new String[] {"0"}), "jCheckBoxAppendPointCountRow", new JCheckBox(),
				"jTextFieldSaveCsv0", new JTextField(""), "jTextFieldSaveCsv1", new JTextField(""), "jTextFieldSaveDxf1", new JTextField(""),
				"jTextFieldSaveCsv2", new JTextField(""), "jTextFieldSaveCsv3", new JTextField(csv.getPath()),
				"jCheckBoxOpenCsvByExcel", new JCheckBox()));
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// コース番号,LASポイント数,コース番号,LASポイント数,点数(n),平均値(m),最大値(m),最小値(m),標準偏差(m)
		// コースの順はフォルダの一覧の順
		String line = Files.readAllLines(csv.toPath(), Charset.defaultCharset()).get(1);
		// Mean 0.3 gives deviations ±0.1, so √((0.01 + 0.01)/(2 − 1)) ≈ 0.1414, shown as 0.141;
		// dividing by n instead would give 0.100.
		assertEquals("0.141", line.substring(line.lastIndexOf(',') + 1));
	}
}
