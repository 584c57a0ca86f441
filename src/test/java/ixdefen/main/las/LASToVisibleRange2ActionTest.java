/*
 * Checks that the CCTV visible-range action, given only a camera CSV and a DXF path, writes the
 * camera and its near and far search circles to the DXF and records entries in the check list. The
 * LAS input and every other output field are left empty, so only this part of process00 has data
 * to work on. The output file name is given without an extension, to check that one is added.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * LASから可視範囲(CCTV)2: CSVのCCTVの位置と検索範囲の円を、DXFと対象のリストに出す。
 */
public class LASToVisibleRange2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesDxfAndCheckList() throws Exception {
		File csv = folder.newFile("cctv.csv");
		// A header row, then one camera, cam1, at X 100, Y 200, Z 10.
		Files.write(csv.toPath(), "番号,名称,X,Y,Z\n1,cam1,100.0,200.0,10.0\n".getBytes(StandardCharsets.US_ASCII));
		// No extension; the assertions read vr2.dxf.
		File dxf = new File(folder.getRoot(), "vr2");

		LASToVisibleRange2Action action = new LASToVisibleRange2Action(false, ActionTestUtil.mediator());
		// 検索範囲5～50m、入力のLASも他の出力も指定しない
		ActionTestUtil.set(action, "lasToVisibleRange2Dialog", ActionTestUtil.dialog(LASToVisibleRange2Dialog.class,
				"jTextFieldOpenCsv", new JTextField(csv.getPath()), "jTextFieldSaveDxf", new JTextField(dxf.getPath()),
				"jTextFieldSearchRangeNear", new JTextField("5"), "jTextFieldSearchRangeFar", new JTextField("50"),
				"jRadioButtonNumberOfCircleDivision000360", new JRadioButton("", true), "jCheckBoxInserHorizontalLine", new JCheckBox(),
				"jTextFieldOpenLas", new JTextField(), "jTextFieldSaveLasVisbleAll", new JTextField(),
				"jTextFieldSaveLasVisbleHor", new JTextField(), "jTextFieldSaveShpPolygonNearlyHorizontal", new JTextField(),
				"jCheckBoxSaveLasVisbleHor", new JCheckBox(), "jCheckBoxSaveShpPolygonNearlyHorizontal", new JCheckBox(),
				"jTextFieldSaveShpPolygonSquare", new JTextField(), "jTextFieldSavePng", new JTextField()));
		CheckInfo checked = new CheckInfo(10);
		// Only the first CheckInfo is examined; the Rect3d starts empty.
		action.process00(checked, new CheckInfo(10), new Rect3d());

		// 拡張子の無い名前には.dxfが付く。点1つと円2つ
		String text = new String(Files.readAllBytes(new File(folder.getRoot(), "vr2.dxf").toPath()), StandardCharsets.US_ASCII);
		// The limit -1 keeps trailing empty pieces, so the number of pieces minus one is exactly
		// the number of CIRCLE lines, whether lines end in LF or CRLF. The two circles are at 5 m
		// and 50 m.
		assertEquals(2, text.split("\nCIRCLE\r?\n", -1).length - 1);
		// The camera's name must reach the DXF text.
		assertTrue(text.contains("cam1"));
		// Three entries are expected, one for the camera and one for each circle.
		assertEquals(3, checked.size());
	}
}
