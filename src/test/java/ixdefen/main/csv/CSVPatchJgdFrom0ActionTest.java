/*
 * Checks that reflecting a PatchJGD .out file into a CSV still writes rows whose point has no
 * match in the .out file. The column combos are injected into the dialog, and process04 reads
 * a.csv together with out/a.out and writes b.csv. The matched row takes the corrected coordinates
 * and the unmatched row is copied unchanged.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * CSVにPatchJGDからのoutファイルを反映: .outに無い点の行も出力から落とさない。
 */
public class CSVPatchJgdFrom0ActionTest {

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
	public void pointMissingFromOutIsStillWritten() throws Exception {
		File csv = folder.newFile("a.csv");
		Files.write(csv.toPath(), Arrays.asList("100.0,200.0,5.0", "300.0,400.0,6.0"));
		// .outは 緯度方向(Y) 経度方向(X) の順。(100, 200) だけが補正される
		File outFolder = folder.newFolder("out");
		// The first line's first two values, 200.0 and 100.0, match the CSV row (100, 200); its
		// next two give the corrected 200.5 and 100.5. The second line matches no CSV row.
		Files.write(new File(outFolder, "a.out").toPath(),
				Arrays.asList("200.0 100.0 200.5 100.5 0", "210.0 110.0 210.5 110.5 0"));
		File save = new File(folder.getRoot(), "b.csv");

		CSVPatchJgdFrom0Action action = new CSVPatchJgdFrom0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "csvPatchJgdFrom0Dialog", ActionTestUtil.dialog(CSVPatchJgdFrom0Dialog.class,
				"jComboBoxCoordXYY", column(0), "jComboBoxCoordXYX", column(1), "jComboBoxCoordXYZ", column(2),
				"jComboBoxHeaderRow", column(0)));
		// The leading empty string and the null fill the first and third parameters of process04;
		// the two CheckInfo objects and the empty Rect3d are passed as well.
		ActionTestUtil.call(action, "process04", "", csv, null, outFolder, save, new CheckInfo(10), new CheckInfo(10),
				new Rect3d());

		// The second row, absent from the .out file, keeps its original text.
		assertEquals(Arrays.asList("100.5,200.5,5.0", "300.0,400.0,6.0"), Files.readAllLines(save.toPath()));
	}
}
