/*
 * Writes a five-point LAS file and sets up a file-mode dialog with bounds 50 and 200, where only
 * the centre band is chosen for saving. It then runs process00. The test checks that the centre
 * output exists and has points, so leaving the upper and lower bands unset does not stop the run.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASTestFile;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * LASを点のIntensityで分割: ファイル指定で出力しない帯は飛ばし、出力する帯だけを保存する。
 */
public class LASDivideByIntensity0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unsetBandsAreSkippedInFileMode() throws Exception {
		// Intensityは全点100なので、全点が下限値50と上限値200の間に入る
		File las = folder.newFile("a.las");
		// Points have x 1000..1004, y 2000 and z 10..14, stored with scale 0.01 and zero offsets.
		LASTestFile.write(las, new double[][] {{1000, 2000, 10}, {1001, 2000, 11}, {1002, 2000, 12}, {1003, 2000, 13}, {1004, 2000, 14}}, 0.01, 0.0, 0.0);
		// The centre output is not created in advance; it exists only if the action writes it.
		File center = new File(folder.getRoot(), "center.las");

		LASDivideByIntensity0Action action = new LASDivideByIntensity0Action(false, ActionTestUtil.mediator());
		// The upper and lower save check boxes are left unticked, and their path fields are not
		// supplied at all.
		ActionTestUtil.set(action, "lasDivideByIntensity0Dialog", ActionTestUtil.dialog(LASDivideByIntensity0Dialog.class,
				"jTextFieldValueUpper", new JTextField("200"), "jTextFieldValueLower", new JTextField("50"),
				"jRadioButtonMemoryLot", new JRadioButton("", true), "jRadioButtonMemoryFew", new JRadioButton(),
				"jCheckBoxVariableLengthRecords", new JCheckBox(), "jRadioButtonGenerationSoftwareOpen", new JRadioButton(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenLas", new JTextField(las.getPath()),
				"jCheckBoxSaveLasUpper", new JCheckBox(), "jCheckBoxSaveLasLower", new JCheckBox(),
				"jCheckBoxSaveLasCenter", new JCheckBox("", true), "jTextFieldSaveLasCenter", new JTextField(center.getPath())));
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// A positive point count in the reread file shows that the centre band, which holds every
		// point, was saved.
		assertTrue(LASReaderUtil.readLasFile(center, null, new SimpleReport(), false, null).getPointSize() > 0);
	}
}
