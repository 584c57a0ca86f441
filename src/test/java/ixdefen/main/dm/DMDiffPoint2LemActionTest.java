/*
 * Writes a one-row LEM file to a temporary folder and reads back only the eastern half of its
 * sheet through the private readLemForCalc1, which appends Point3s to the list.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;

/**
 * DMの標高点とLEMの標高差: 読み込む範囲の外の列も読み飛ばして、LEMの値を正しい列から取る
 */
public class DMDiffPoint2LemActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valuesLeftOfTheReadRectangleAreSkipped() throws Exception {
		// 10mグリッド(1行200点)の北端の1行。列 xx の値は xx (0.1m単位)
		StringBuilder line = new StringBuilder("0000000000");
		for (int xx = 0; xx < 200; xx++) {
			// Each value is a right-aligned five-character field after a ten-character header, so
			// column xx holds the number xx.
			line.append(String.format("%5d", xx));
		}
		File lem = new File(folder.getRoot(), "abcdefg_10g.lem");
		try (FileWriter writer = new FileWriter(lem)) {
			writer.write(line + "\n");
		}
		Rect2d sheet = new Rect2d(0.0, 0.0, 2000.0, 1500.0);
		Rect2d read = new Rect2d(1000.0, 1400.0, 2000.0, 1500.0);
		ArrayList list = new ArrayList();
		ActionTestUtil.call(new DMDiffPoint2LemAction(ActionTestUtil.mediator()), "readLemForCalc1", lem, sheet, read, read,
				list, null);
		Point3s first = (Point3s) list.get(0);
		// x=1005 は列100
		assertEquals(1005.0, first.x, 1e-9);
		// x=1005 is the centre of the 10 m cell that starts at x=1000, which is column 1000 ÷ 10 =
		// 100. Its stored 100 in 0.1 m units gives z=10.0.
		assertEquals(10.0, first.z, 1e-9);
	}
}
