/*
 * Puts one text into each of two DXFData instances and passes both to the static listupText with a
 * CheckInfo and an empty Rect3d. It checks the returned count, the numbering and order of the
 * check sets, and how far the rectangle grows.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;

/**
 * 開いている全ての DXF のテキストが番号順にリストアップされ、範囲に入ることを確かめる。
 */
public class DXFQueryTextActionTest {

	@Test
	public void textsOfAllFilesAreListedInOrder() {
		DXFData data0 = new DXFData(new Rect3d(), "a.dxf", "/tmp/a.dxf");
		data0.addLayer("注記", 7, 0);
		data0.addText("山田", "STANDARD", 10, 20, 0, 2, 2, 0, false, "注記", 256);
		DXFData data1 = new DXFData(new Rect3d(), "b.dxf", "/tmp/b.dxf");
		data1.addLayer("注記", 7, 0);
		data1.addText("川口", "STANDARD", -5, 40, 0, 3, 3, 0, false, "注記", 256);

		CheckInfo checkInfo = new CheckInfo(10);
		Rect3d rect3d = new Rect3d();
		// listupText returns the number of texts over all files and adds one check set per text in
		// file order, numbered from 1. It also widens the Rect3d to take in each text.
		assertEquals(2, DXFQueryTextAction.listupText(new DXFData[] { data0, data1 }, checkInfo, rect3d));

		assertEquals(2, checkInfo.size());
		assertEquals(1, checkInfo.getCheckSet(0).getNumber());
		assertTrue(checkInfo.getCheckSet(0).getDescription().startsWith("a.dxf 注記 テキスト 「山田」"));
		assertTrue(checkInfo.getCheckSet(1).getDescription().startsWith("b.dxf 注記 テキスト 「川口」"));
		// minX -5 and maxY 40 both come from the second file's text, so the extent is gathered
		// across files and not reset per file.
		assertEquals(-5.0, rect3d.minX, 1e-9);
		assertEquals(40.0, rect3d.maxY, 1e-9);
	}
}
