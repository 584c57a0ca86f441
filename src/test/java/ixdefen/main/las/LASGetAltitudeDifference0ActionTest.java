/*
 * Runs the altitude-difference action on one folder of reference points and one two-point LAS
 * file. It sets the save extension to csv and checks the single output row. The private helper
 * builds the LAS, the output folder and the reflectively filled dialog. Each test calls it once
 * with its own input folder and a flag for the csv or txt input extension.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
 * 標高較差(csvとlas): 見出し行と最後の空行のあるCSVでも、基準点の行だけを較差に出力する。
 * 入力がtxtでも、保存の拡張子をcsvにすれば .csv に出力する。
 */
public class LASGetAltitudeDifference0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headerAndBlankLineAreNotReferencePoints() throws Exception {
		File folderCsv = folder.newFolder("csv");
		// A header row, one reference point and a trailing empty line; only the P1 row is expected
		// to produce output.
		Files.write(new File(folderCsv, "ref.csv").toPath(), Arrays.asList("点名,X,Y,Z", "P1,1000,2000,10.00", ""));
		File folderTxt = process(folderCsv, true);

		// 点名,LAS,基準の標高,LASの平均標高,較差
		assertEquals(Arrays.asList("P1,a,10.000,10.250,0.250"), Files.readAllLines(new File(folderTxt, "ref_diff.csv").toPath()));
	}

	@Test
	public void txtInputIsSavedAsCsv() throws Exception {
		File folderIn = folder.newFolder("in");
		// The same point in a .txt file with no header; the input-extension radio is switched to
		// txt by the helper.
		Files.write(new File(folderIn, "ref.txt").toPath(), Arrays.asList("P1,1000,2000,10.00"));
		File folderTxt = process(folderIn, false);

		// Even with txt input, the output has the .csv extension because the save extension is
		// csv.
		assertEquals(Arrays.asList("P1,a,10.000,10.250,0.250"), Files.readAllLines(new File(folderTxt, "ref_diff.csv").toPath()));
	}

	/** 基準点のフォルダ(拡張子 csv か txt)と1つのLASで、保存の拡張子を csv にして実行し、保存フォルダを返す */
	private File process(File folderIn, boolean inCsv) throws Exception {
		File las = folder.newFile("a.las");
		// Both points have z 10.25 and lie 0 and 0.2 m from P1 at (1000, 2000), inside the 1.0 m
		// search circle, so their mean is 10.250 and the difference from 10.00 is 0.250.
		LASTestFile.write(las, new double[][] {{1000.0, 2000.0, 10.25}, {1000.2, 2000.0, 10.25}}, 0.01, 0.0, 0.0);
		File folderTxt = folder.newFolder("txt");

		LASGetAltitudeDifference0Action action = new LASGetAltitudeDifference0Action(false, ActionTestUtil.mediator());
		// The circle search, comma separator, name-x-y-z column order and the "_diff" postfix
		// produce the file name ref_diff.csv.
		ActionTestUtil.set(action, "lasGetAltitudeDifference0Dialog", ActionTestUtil.dialog(LASGetAltitudeDifference0Dialog.class,
				"jRadioButtonSearchCircle", new JRadioButton("", true), "jRadioButtonSearchCylinder", new JRadioButton(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenLas", new JTextField(las.getPath()),
				"jCheckBoxTransformBlToXy", new JCheckBox(), "jTextFieldOpenCsv", new JTextField(folderIn.getPath()),
				"jRedioButtonExtensionCsv", new JRadioButton("", inCsv), "jRedioButtonExtensionTxt", new JRadioButton("", !inCsv),
				"jRadioButtonSeparatorComma", new JRadioButton("", true), "jRadioButtonSeparatorSpace", new JRadioButton(),
				"jTextFieldRadius01", new JTextField("1.0"),
				"jRadioButtonCsvColumn_n_x_y_z", new JRadioButton("", true), "jRadioButtonCsvColumn_n_y_x_z", new JRadioButton(),
				"jTextFieldSaveTxt", new JTextField(folderTxt.getPath()), "jTextFieldSavePostfix", new JTextField("_diff"),
				"jTextFieldStringNoLas", new JTextField("なし"),
				"jRadioButtnSaveExtensionTxt", new JRadioButton(), "jRadioButtnSaveExtensionCsv", new JRadioButton("", true),
				"jTextFieldSaveDxf0", new JTextField("")));
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());
		return folderTxt;
	}
}
