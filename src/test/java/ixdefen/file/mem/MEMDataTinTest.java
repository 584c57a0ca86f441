/*
 * Writes a 50 m elevation mesh file with only a 3×3 block of valid cells and reads it through
 * MEMReaderUtil. It then feeds the points to a TINCreator the way the mesh TIN action does: send
 * the points, call setUp, then createTIN into a tile. A key type option is set globally for the
 * run and reset after each test.
 */
package ixdefen.file.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.BufferReport;

/**
 * DM_W の TIN作成 数値地図50mメッシュ(標高): メッシュの点を TINCreator に送って作る TIN (MEMTinCreateAction と同じ手順)。
 * 3×3 の点からは 8 つの三角形ができる。
 */
public class MEMDataTinTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void resetKey() {
		// AppOpt holds static state, so the key type set in the test is put back here and does not
		// leak into other tests.
		AppOpt.setOptKeyType(0);
	}

	@Test
	public void meshOf3x3PointsGives8Triangles() throws Exception {
		// The first line holds the mesh code. Every row line starts with the code plus a
		// three-digit row number, followed by DIVISION five-character fields.
		StringBuilder text = new StringBuilder("533946\r\n");
		for (int row = 0; row < MEMData.DIVISION; row++) {
			text.append(String.format("533946%03d", row));
			for (int column = 0; column < MEMData.DIVISION; column++) {
				// Only rows and columns 100 to 102 get values; row 100, column 101 gives 1201.
				// Every other cell is written as -9999, which leaves nine valid points.
				boolean inside = row >= 100 && row <= 102 && column >= 100 && column <= 102;
				text.append(inside ? String.format("%5d", 1000 + row + column) : "-9999");
			}
			text.append("\r\n");
		}
		File file = folder.newFile("t.mem");
		Files.write(file.toPath(), text.toString().getBytes("MS932"));
		MEMData memData = MEMReaderUtil.readMemFile(file, new BufferReport());
		// The key type is changed only after reading, so the file itself is read with the default
		// setting.
		AppOpt.setOptKeyType(13);

		Rect3d box = memData.getXYRect3d();
		Rect2d box2d = new Rect2d(box.minX, box.minY, box.maxX, box.maxY);
		TINCreateInfo info = new TINCreateInfo(16);
		info.setOption(1, true);
		TINCreator tinCreator = new TINCreator(box2d, memData.getValidCount(), info);
		memData.sendPointToProcessor(tinCreator);
		tinCreator.setUp();
		// The tile has room for validCount * 2 = 18 triangles, more than the eight expected.
		TriPointTile tile = new TriPointTile(box2d, memData.getValidCount() * 2, 1000);
		assertTrue(tinCreator.createTIN(tile));

		assertEquals(8, tile.size());
	}
}
