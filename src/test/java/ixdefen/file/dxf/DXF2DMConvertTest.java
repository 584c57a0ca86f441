/*
 * Adds one DXF text, 山 followed by U+FFFD U+FF78, on layer 8121. It then converts the DXF into an
 * empty DMData with layer pattern 4 and expects exactly one annotation.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.SimpleReport;

/**
 * DXFからDM：字間の印(U+FFFD U+FF78)のほかに1文字だけのテキストも注記になる。
 */
public class DXF2DMConvertTest {

	@Test
	public void oneCharacterTextWithSpacingMarkBecomesAnnotation() {
		DXFData dxfData = new DXFData(new Rect3d(), "t.dxf", "/tmp/t.dxf");
		dxfData.addText("山\ufffd\uff78", null, 100.0, 100.0, 0.0, 2.5, 2.5, 0.0, false, "8121", 256);
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 500, false, "", new Rect2d(0, 0, 400, 300),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		DXF2DMConvert convert = new DXF2DMConvert(false, 500, DXF2DMConvert.LAYER_PATTERN_4, 1.0, 1, 1, "1801",
			false, false, false, false, false, 0.0, new SimpleReport());

		assertTrue(convert.doConvert(dxfData, null, false, false, false, true, false, false, null, false, false,
			dmData, null, false));
		// The trailing two-character mark is stripped, so the annotation holds only the single
		// character 山.
		assertEquals("山", dmData.getDmAnnotationArray()[0].getAnnotation());
	}
}
