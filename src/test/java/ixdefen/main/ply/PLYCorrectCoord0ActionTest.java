/*
 * Covers two paths of the PLY coordinate correction. One test parses a three-vertex ASCII PLY and
 * checks that the nearest-vertex search returns the right index. The other builds a little-endian
 * binary PLY with extra intensity and time properties and asks processSaveCsv to save its
 * vertices. It checks that this writes a message to the land report and creates no file.
 */
package ixdefen.main.ply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.ply.PLYData;
import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.BufferReport;

/**
 * PLYのXYZ座標を補正: 設定CSVが1行だけのときも、最も近いplyの点が見つかる。
 * バイナリのPLYから読んだ点は、CSVに保存できないと報告して落ちない。
 */
public class PLYCorrectCoord0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void singleRowFindsTheNearestVertex() throws Exception {
		File ply = folder.newFile("a.ply");
		// Three vertices on the x axis at 0, 10 and 20.
		Files.write(ply.toPath(), ("ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nproperty float y\n"
				+ "property float z\nend_header\n0 0 0\n10 0 0\n20 0 0\n").getBytes("US-ASCII"));
		PLYVertex[] vertex = new PLYReader().readPlyFile(ply, 0, true, new BufferReport(), null).getVertexArray();

		// From (19, 0, 0) the distances are 19, 9 and 1, so index 2, the vertex at x 20, is
		// nearest.
		assertEquals(2, PLYCorrectCoord0Action.processSearchNearist(vertex, 19.0, 0.0, 0.0, -1, -1, 0, 1, null));
	}

	@Test
	public void csvOfBinaryVerticesIsReportedNotThrown() throws Exception {
		String header = "ply\nformat binary_little_endian 1.0\nelement vertex 2\nproperty double x\nproperty double y\n"
				+ "property double z\nproperty float intensity\nproperty double time\nend_header\n";
		byte[] head = header.getBytes("US-ASCII");
		// Each vertex is three doubles, a float and a double: 8+8+8+4+8 = 36 bytes, so two
		// vertices take 72 bytes after the header; the byte order matches binary_little_endian.
		ByteBuffer all = ByteBuffer.allocate(head.length + 2 * 36).order(ByteOrder.LITTLE_ENDIAN);
		all.put(head);
		for (int i = 0; i < 2; i++) {
			// Vertices (10, 20, 3) and (11, 20, 3), with intensity 7 and times 100 and 101.
			all.putDouble(10.0 + i).putDouble(20.0).putDouble(3.0).putFloat(7.0f).putDouble(100.0 + i);
		}
		File ply = folder.newFile("b.ply");
		Files.write(ply.toPath(), all.array());
		PLYData plyData = new PLYReader().readPlyFile(ply, 0, true, new BufferReport(), null);
		AppMediator mediator = ActionTestUtil.mediator();
		File csv = new File(folder.getRoot(), "out.csv");

		ActionTestUtil.call(new PLYCorrectCoord0Action(false, mediator), "processSaveCsv",
				plyData.getHeader(), plyData.getVertexArray(), csv);

		// The report must contain the not-supported save message, and no CSV may be left behind.
		assertTrue(mediator.getLandReport().getText().contains("への保存は未対応です"));
		assertFalse(csv.exists());
	}
}
