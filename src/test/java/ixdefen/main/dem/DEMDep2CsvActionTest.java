/*
 * Checks that converting a .dep file to CSV fills the data rectangle with the extent of the saved
 * points. The file describes a 2 by 2 grid with origin (100,200) and spacing 10. process2 converts
 * it with no coordinate transform, and the test expects a four-line a_01.csv and a rectangle that
 * matches those points.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 水深・標高データ(.dep)をCSVに変換: データの範囲は保存した点の範囲になる。
 */
public class DEMDep2CsvActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dataRectCoversTheSavedPoints() throws Exception {
		File target = folder.newFolder("dep");
		File output = folder.newFolder("csv");
		// 東西2点・南北2点、基準(100,200)、間隔10
		Files.write(new File(target, "a.dep").toPath(), Arrays.asList("2 2", "100 200 10", "1.5 2.5", "3.5 4.5"));

		DEMDep2CsvAction action = new DEMDep2CsvAction(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "demDep2CsvDialog", ActionTestUtil.dialog(DEMDep2CsvDialog.class,
				"jTextFieldFolderTarget", new JTextField(target.getAbsolutePath()),
				"jTextFieldFolderOutput", new JTextField(output.getAbsolutePath()),
				"jRadioButtonTransformNone", new JRadioButton("", true), "jRadioButtonTransformBl", new JRadioButton(),
				"jRadioButtonTransformXy", new JRadioButton(), "jComboBoxCoordSystemNumber", new JComboBox<String>(),
				"jCheckBoxSkip9999", new JCheckBox(), "jCheckBoxSaveOverZero", new JCheckBox()));
		Rect3d dataRect = new Rect3d();
		ActionTestUtil.call(action, "process2", new CheckInfo(10), new CheckInfo(10), dataRect);

		assertEquals(4, Files.readAllLines(new File(output, "a_01.csv").toPath()).size());
		// The expected X values are 500000 above the grid's 100 and 110, so the rectangle follows
		// the X values as saved. Y runs from 210 to 220, the origin's 200 plus one and two
		// spacings.
		assertEquals(500100.0, dataRect.minX, 1e-9);
		assertEquals(500110.0, dataRect.maxX, 1e-9);
		assertEquals(210.0, dataRect.minY, 1e-9);
		assertEquals(220.0, dataRect.maxY, 1e-9);
	}
}
