/*
 * Checks the CSV-to-CSV jobs. These are column reordering and ID insertion in convertLine,
 * millimetre keys for comparing two point lists in createKey, and picking orthophoto colours in
 * colorPoints and createLine. A last test checks that a column shift run with the output path set
 * to the input file keeps the input lines. The first three tests call static methods directly. The
 * last injects dialog widgets by reflection through ActionTestUtil.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASPoint;
import ixdefen.geometry.Point3s;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.BufferReport;

/**
 * CSVからCSVの処理(列の入れ替え、比較、オルソ画像の色)の規則を確かめる。
 */
public class CSVCsvToCsvJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertLineSwapsRotatesAndNumbers() {
		// The line mixes a comma, a comma followed by a space, and a tab. Each expected result
		// below has four clean fields, so all three count as separators.
		String line = "1.5, 2.5,3.5\t4";
		assertEquals("1.5 2.5 3.5 4", CSVCsvToCsv0Action.convertLine(line, CSVCsvToCsv0Action.PROCESS_SAME_ORDER, " ", 1));
		assertEquals("2.5,1.5,3.5,4", CSVCsvToCsv0Action.convertLine(line, CSVCsvToCsv0Action.PROCESS_12_TO_21, ",", 1));
		// Only the first four columns rotate; the extra fifth column "x" stays in place after
		// them.
		assertEquals("2.5,3.5,4,1.5,x", CSVCsvToCsv0Action.convertLine(line + ",x", CSVCsvToCsv0Action.PROCESS_ABCD_BCDA, ",", 1));
		// The last argument is the ID written in front of the row, so 7 appears as the new first
		// column.
		assertEquals("7,1.5,2.5,3.5,4", CSVCsvToCsv0Action.convertLine(line, CSVCsvToCsv0Action.PROCESS_INSERT_ID_FROM_1, ",", 7));
		// 列の足りない行はそのまま、空の行は空
		assertEquals("a,b", CSVCsvToCsv0Action.convertLine("a b", CSVCsvToCsv0Action.PROCESS_ABCD_BCDA, ",", 1));
		assertEquals("", CSVCsvToCsv0Action.convertLine("", CSVCsvToCsv0Action.PROCESS_INSERT_ID_FROM_1, ",", 1));
	}

	@Test
	public void compareKeyUsesMillimetresAndCode() {
		String a = "10.0001,20,5,x,A1";
		String b = "10.0,20.0004,5.000 y A1";
		// Coordinates are compared at millimetre resolution: 10.0001 vs 10.0 and 20 vs 20.0004
		// differ by less than half a millimetre, so both rows give the same key. b also shows that
		// a space may separate the fourth column.
		assertEquals(CSVCompareToCsv0Action.createKey(a, 0, 1, 2, false), CSVCompareToCsv0Action.createKey(b, 0, 1, 2, false));
		// With the last flag true, the fifth column (A1 in both rows) becomes part of the key.
		assertEquals(CSVCompareToCsv0Action.createKey(a, 0, 1, 2, true), CSVCompareToCsv0Action.createKey(b, 0, 1, 2, true));
		assertNotEquals(CSVCompareToCsv0Action.createKey(a, 0, 1, 2, true), CSVCompareToCsv0Action.createKey("10,20,5,x,B2", 0, 1, 2, true));
		// A z of 5.002 is 2 mm away from 5, enough to change the key.
		assertNotEquals(CSVCompareToCsv0Action.createKey(a, 0, 1, 2, false), CSVCompareToCsv0Action.createKey("10,20,5.002", 0, 1, 2, false));
		// 見出しと、5列目の無い行(コードを比べる場合)はキーにならない
		assertNull(CSVCompareToCsv0Action.createKey("X,Y,Z", 0, 1, 2, false));
		// With codes compared, a row of only three columns has no fifth field and yields null.
		assertNull(CSVCompareToCsv0Action.createKey("10,20,5", 0, 1, 2, true));
	}

	@Test
	public void orthoColorOrWhite() throws Exception {
		// 2x1画素、左が赤、右が青。左上の画素の中心が(100.5, 200.5)、1画素1メートル
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		image.setRGB(1, 0, 0x0000FF);
		File png = tmp.newFile("ortho.png");
		ImageIO.write(image, "png", png);
		try (PrintStream ps = new PrintStream(new File(tmp.getRoot(), "ortho.pgw"))) {
			// The world file gives a pixel size of 1 and -1 and the centre of the upper-left pixel
			// at (100.5, 200.5). Pixel 0 therefore covers x from 100.0 to 101.0 and pixel 1 covers
			// 101.0 to 102.0.
			ps.println("1.0\n0.0\n0.0\n-1.0\n100.5\n200.5");
		}
		// 100.2 falls in the red pixel and 101.7 in the blue one; (150, 150) lies outside the
		// image.
		Point3s[] points = { new Point3s(100.2, 200.5, 1.0, null), new Point3s(101.7, 200.5, 2.0, null),
				new Point3s(150.0, 150.0, 3.0, null) };
		LASPoint[] colored = CSVAddRgbFromOrtho0Action.colorPoints(points, new File[] { png }, null, new BufferReport());
		// Coordinates are written with three decimals, followed by the colour as separate R, G, B
		// integers.
		assertEquals("100.200,200.500,1.000,255,0,0", CSVAddRgbFromOrtho0Action.createLine(colored[0], false, ","));
		// 測量X(数学Y)が先
		assertEquals("200.500 101.700 2.000 0 0 255", CSVAddRgbFromOrtho0Action.createLine(colored[1], true, " "));
		// A point outside every image gets white (255,255,255) rather than being dropped.
		assertEquals("150.000,150.000,3.000,255,255,255", CSVAddRgbFromOrtho0Action.createLine(colored[2], false, ","));
	}

	@Test
	public void shiftIntoTheInputFolderKeepsTheInput() throws Exception {
		// 出力フォルダに入力フォルダを選んだ場合、入力のファイルが出力になる
		File csv = tmp.newFile("a.csv");
		Files.write(csv.toPath(), Arrays.asList("1.0,2.0,3.0", "4.0,5.0,6.0"));
		// The combo selects column 1, and the shift value is 1.0 with no comment row.
		CSVCsvToCsv1Action action = new CSVCsvToCsv1Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "csvCsvToCsv1Dialog", ActionTestUtil.dialog(CSVCsvToCsv1Dialog.class,
				"jRadioButtonSeparatorCamma", new JRadioButton("", true),
				"jComboBoxColumnIndex", new JComboBox<String>(new String[] {"1", "2", "3"}),
				"jTextFieldShiftValue", new JTextField("1.0"), "jCheckBoxCommentRow", new JCheckBox()));
		// The destination has the same path as the source. The assertion expects the original,
		// unshifted lines to remain in the file.
		ActionTestUtil.call(action, "convertFile", csv, new File(tmp.getRoot(), "a.csv"), new CheckInfo(10));
		assertEquals(Arrays.asList("1.0,2.0,3.0", "4.0,5.0,6.0"), Files.readAllLines(csv.toPath()));
	}
}
