/*
 * Writes a three-vertex ASCII PLY file, reads its vertices with PLYReader and asks
 * PLYCorrectCoord0Action.processSearchNearist for the vertex nearest a query point.
 */
package ixdefen.main.ply;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.util.BufferReport;

/**
 * PLYのXYZ座標を補正: 設定CSVが1行だけのときも、最も近いplyの点が見つかる。
 */
public class PLYCorrectCoord0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void singleRowFindsTheNearestVertex() throws Exception {
		File ply = folder.newFile("a.ply");
		// The vertices lie on the x axis at 0, 10 and 20, and the header declares exactly three of
		// them.
		Files.write(ply.toPath(), ("ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nproperty float y\n"
				+ "property float z\nend_header\n0 0 0\n10 0 0\n20 0 0\n").getBytes("US-ASCII"));
		PLYVertex[] vertex = new PLYReader().readPlyFile(ply, 0, true, new BufferReport(), null).getVertexArray();

		// The query point x = 19 is 1 m from vertex 2 and 9 m from vertex 1, so the expected index
		// is 2.
		assertEquals(2, PLYCorrectCoord0Action.processSearchNearist(vertex, 19.0, 0.0, 0.0, -1, -1, 0, 1, null));
	}
}
