/*
 * Checks that a CSV-to-LEM conversion cancelled before it starts writes nothing into the save
 * folder. Two CSV files, each named after a sheet code and holding two points inside that sheet,
 * are passed to process30 with measureCanceled already set.
 */
package ixdefen.main.lem;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SheetUtil;

/**
 * CSV→LEM変換(ランダム) 近傍の点: 中断した後の残りのファイルからはLEMを保存しない。
 */
public class LEMConvertFromCsvRandomActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cancelStopsTheRemainingFiles() throws Exception {
		File open = folder.newFolder("csv");
		// The file names carry the sheet code read below.
		File[] files = { new File(open, "09LD001.csv"), new File(open, "09LD002.csv") };
		for (File file : files) {
			// 測量X,測量Y,標高 : 図郭の中の点
			Rect2d sheet = SheetUtil.getSheetRect(file.getName().substring(2, 7), 2500);
			// The first CSV column, survey X, takes the centre of the rectangle's Y range, and the
			// second takes the centre of its X range. This swaps between the survey X/Y order and
			// the Rect2d axes.
			double x = (sheet.minY + sheet.maxY) / 2, y = (sheet.minX + sheet.maxX) / 2;
			// Two points, the centre and one metre past it on both axes, at heights 5.0 and 6.0.
			Files.write(file.toPath(), (x + "," + y + ",5.0\n" + (x + 1) + "," + (y + 1) + ",6.0\n").getBytes(StandardCharsets.US_ASCII));
		}
		File save = folder.newFolder("lem");
		LEMConvertFromCsvRandomAction action = new LEMConvertFromCsvRandomAction(ActionTestUtil.mediator());
		// The three column combos select the first, second and third columns for X, Y and Z. There
		// is no header row and the grid size is 5.
		ActionTestUtil.set(action, "lemConvertFromCsvRandomDialog", ActionTestUtil.dialog(LEMConvertFromCsvRandomDialog.class,
				"jRadioButtonFormatCsv", new JRadioButton("", true), "jRadioButtonFormatTxt", new JRadioButton(),
				"jRadioButtonFormatSim", new JRadioButton(), "jCheckBoxHeader", new JCheckBox(),
				"jComboBoxColumnXYX", combo(0), "jComboBoxColumnXYY", combo(1), "jComboBoxColumnXYZ", combo(2),
				"jTextFieldGridSize", new JTextField("5"), "jComboBoxCoordNumber", combo(0),
				"jTextFieldSurveyDate", new JTextField("2020"), "jTextFieldModifyDate", new JTextField("2020")));
		// モニターのキャンセルボタンが押された
		action.measureCanceled = true;
		ActionTestUtil.call(action, "process30", files, save, new CheckInfo(10));

		// Not even a subfolder may be created.
		assertEquals(0, save.list().length);
	}

	/**
	 * A three-item combo box whose selected index stands for a column number.
	 */
	private static JComboBox<String> combo(int index) {
		JComboBox<String> comboBox = new JComboBox<>(new String[] {"1", "2", "3"});
		comboBox.setSelectedIndex(index);
		return comboBox;
	}
}
