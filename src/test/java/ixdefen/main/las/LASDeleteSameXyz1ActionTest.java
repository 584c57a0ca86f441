/*
 * Splits a five-point LAS into points that match a reference CSV and points that do not, using
 * LASDeleteSameXyz1Action.process03. The CSV columns are mapped through combo boxes; with a header
 * row, the first column is north and the second east, so each CSV row is compared with the LAS
 * point whose y and x it names.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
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
 * LASの同じXYZ点を削除(参照はCSV): 参照のCSVは X(測量座標)=北、Y(測量座標)=東 の列で読む。
 */
public class LASDeleteSameXyz1ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a combo box listing three column choices with the given zero-based index selected, so
	 * 0 means the first column.
	 */
	private static JComboBox<String> column(int index) {
		JComboBox<String> comboBox = new JComboBox<String>(new String[] {"1列目", "2列目", "3列目"});
		comboBox.setSelectedIndex(index);
		return comboBox;
	}

	@Test
	public void pointsOfTheReferenceCsvAreSplitOff() throws Exception {
		File las = folder.newFile("a.las");
		// Points are (x, y, z); the ones at (1001, 2002, 11) and (1004, 2004, 13) are the targets.
		LASTestFile.write(las, new double[][] {{1000, 2000, 10}, {1001, 2002, 11}, {1003, 2001, 12}, {1004, 2004, 13}, {1002, 2003, 14}},
				0.01, 0.0, 0.0);
		// 北、東、標高の順
		File csv = folder.newFile("ref.csv");
		// Row "2002,1001,11" means north 2002 and east 1001, which is LAS y=2002 and x=1001, so it
		// matches the second LAS point; "2004,1004,13" matches the fourth.
		Files.write(csv.toPath(), Arrays.asList("X,Y,Z", "2002,1001,11", "2004,1004,13"));
		File keep = folder.newFolder("keep");
		File same = folder.newFolder("same");

		LASDeleteSameXyz1Action action = new LASDeleteSameXyz1Action(false, ActionTestUtil.mediator());
		// The header-row-1 button is on, so the "X,Y,Z" line is skipped rather than read as a
		// point.
		JRadioButton headerRow01 = new JRadioButton("1", true);
		// The delete-same button is on instead of the sphere mode, so only identical coordinates
		// count as matches.
		ActionTestUtil.set(action, "lasDeleteSameXyz1Dialog", ActionTestUtil.dialog(LASDeleteSameXyz1Dialog.class,
				"jComboBoxCoordXYX", column(0), "jComboBoxCoordXYY", column(1), "jComboBoxCoordXYZ", column(2),
				"jRadioButtonHeaderRow00", new JRadioButton("0"), "jRadioButtonHeaderRow01", headerRow01,
				"jRadioButtonProcessDeleteSame", new JRadioButton("", true), "jRadioButtonProcessDeleteSphere", new JRadioButton(),
				"jRadioButtonGenerationSoftwareOpen", new JRadioButton()));
		// keep receives the points with no CSV match and same receives the matched ones, each
		// under the input name a.las.
		action.process03(new File[] {las}, new File[] {csv}, keep, same, new CheckInfo(10), new CheckInfo(10));

		// Five points minus two matches leaves three; if the axes were swapped, no row would match
		// and keep would get all five.
		assertEquals(3, LASReaderUtil.readLasFile(new File(keep, "a.las"), null, new SimpleReport(), false, null).getPointSize());
		assertEquals(2, LASReaderUtil.readLasFile(new File(same, "a.las"), null, new SimpleReport(), false, null).getPointSize());
	}
}
