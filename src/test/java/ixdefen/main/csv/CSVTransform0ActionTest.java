/*
 * Checks that the CSV coordinate transform never overwrites its input when the destination is the
 * same file. The dialog combos pick column 1 as Y, column 2 as X and column 3 as Z. Private
 * process20 is called with a Matrix33PlusZ and the same File as source and destination, and the
 * file must still hold its original lines.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.jogamp.vecmath.Point3d;

import ixdefen.geometry.Matrix33PlusZ;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * CSVの座標変換: 入力と同じファイルへは出力せず、入力を失わない。
 */
public class CSVTransform0ActionTest {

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
	public void sameFileAsInputAndOutputKeepsTheInput() throws Exception {
		File csv = folder.newFile("a.csv");
		List<String> rows = Arrays.asList("1.0,2.0,3.0", "4.0,5.0,6.0");
		Files.write(csv.toPath(), rows);

		CSVTransform0Action action = new CSVTransform0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "csvTransform0Dialog", ActionTestUtil.dialog(CSVTransform0Dialog.class,
				"jComboBoxHeaderRow", column(0), "jComboBoxCoordXYY", column(0), "jComboBoxCoordXYX", column(1),
				"jComboBoxCoordXYZ", column(2)));
		// The source triple and the destination triple are the same three points.
		Matrix33PlusZ matrix = new Matrix33PlusZ(new Point3d(0, 0, 0), new Point3d(10, 0, 0), new Point3d(0, 10, 0),
				new Point3d(0, 0, 0), new Point3d(10, 0, 0), new Point3d(0, 10, 0));
		// The same File object is both the input and the output of process20.
		ActionTestUtil.call(action, "process20", matrix, csv, csv, new CheckInfo(10));

		assertEquals(rows, Files.readAllLines(csv.toPath()));
	}
}
