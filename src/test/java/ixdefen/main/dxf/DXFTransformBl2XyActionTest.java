/*
 * Writes a one-TEXT DXF in latitude and longitude and sets the transform dialog to BL-to-XY in
 * system 9 with zero decimal places for X and Z. It runs process03 into a separate folder, then
 * finds the TEXT entity in the output and checks the Y coordinate and the text height lines.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
 * DXF BL-XY,XY-BL変換：小数点以下0桁で緯度経度から平面直角座標にしても、文字高さは3桁で書かれる。
 */
public class DXFTransformBl2XyActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void textHeightKeepsThreeDecimals() throws Exception {
		// 9系の X=-36700 Y=-18000 にある高さ7.5mの文字(高さは北へ0.000067603度)
		File bl = folder.newFile("t.dxf");
		// The DXF has only an ENTITIES section with a single TEXT. The trailing empty element
		// makes the file end in a newline.
		Files.write(bl.toPath(), String.join("\n", "  0", "SECTION", "  2", "ENTITIES", "  0", "TEXT", "  8", "T",
				" 10", "139.634504029", " 20", "35.669040840", " 30", "0.0", " 40", "0.000067603", "  1", "ABC",
				"  0", "ENDSEC", "  0", "EOF", "").getBytes(StandardCharsets.US_ASCII));
		File out = folder.newFolder("xy");
		JRadioButton blXy = new JRadioButton();
		blXy.setSelected(true);
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		// Index 8 of the one-based list picks system 9.
		coord.setSelectedIndex(8);

		DXFTransformBl2XyAction action = new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換", ActionTestUtil.mediator());
		// X and Z are set to zero decimal places; the text height below still comes out with
		// three.
		ActionTestUtil.set(action, "dxfTransformBl2XyDialog", ActionTestUtil.dialog(DXFTransformBl2XyDialog.class,
				"jRadioButtonTransBlXy", blXy, "jComboBoxCoordNumber", coord,
				"jTextFieldDecimalPlaceX", new JTextField("0"), "jTextFieldDecimalPlaceZ", new JTextField("0")));
		ActionTestUtil.call(action, "process03", bl, out, new CheckInfo(10), new Rect3d());

		List<String> lines = Files.readAllLines(new File(out, "t.dxf").toPath(), StandardCharsets.US_ASCII);
		// Searching only after the TEXT marker keeps group-code lines earlier in the file from
		// matching.
		List<String> text = lines.subList(lines.indexOf("TEXT"), lines.size());
		// The value after group code 10 is -18000, the Y coordinate with no decimals as set.
		assertEquals("-18000", text.get(text.indexOf(" 10") + 1));
		assertEquals("7.500", text.get(text.indexOf(" 40") + 1));
	}
}
