/*
 * Runs noise ("needle") removal on four flat points at 1 m spacing, too few for any division cell
 * to be judged, and checks that all of them reach the normal output file.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASTestFile;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * LASから針を除去: 判定されなかった点（分割の範囲の点が少ない）も、針でない点の出力に残る。
 */
public class LASFilteringNoise1ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointsNotJudgedStayInTheNormalOutput() throws Exception {
		File las = folder.newFile("a.las");
		// All four points share height 10, so none could look like a spike even if judged.
		LASTestFile.write(las, new double[][] {{1000, 2000, 10}, {1001, 2000, 10}, {1000, 2001, 10}, {1001, 2001, 10}}, 0.01, 0.0, 0.0);
		File normal = new File(folder.getRoot(), "normal.las");

		LASFilteringNoise1Action action = new LASFilteringNoise1Action(false, ActionTestUtil.mediator());
		// Neither polygon-inside nor polygon-outside is selected, so no polygon limits the area,
		// and one repetition is chosen.
		ActionTestUtil.set(action, "lasFilteringNoise1Dialog", ActionTestUtil.dialog(LASFilteringNoise1Dialog.class,
				"jRadioButtonPolygonInside", new JRadioButton(), "jRadioButtonPolygonOutside", new JRadioButton(),
				"jRadioButtonRepeat001", new JRadioButton("", true), "jRadioButtonGenerationSoftwareOpen", new JRadioButton()));
		// Only the input and the normal-output file are given; the other output slots are null, so
		// the test checks the normal file alone.
		ActionTestUtil.call(action, "process03", "", null, las, normal, null, null, new CheckInfo(10), new CheckInfo(10));

		// All four input points are expected, because points that were never judged are written as
		// normal points.
		assertEquals(4, LASReaderUtil.readLasFile(normal, null, new SimpleReport(), false, null).getPointSize());
	}
}
