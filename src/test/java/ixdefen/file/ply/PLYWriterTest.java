/*
 * Writes a small binary little-endian PLY file and reads it back with PLYReader. It then checks
 * that PLYWriter.writePlyFile returns false for those vertices and creates no output file.
 */
package ixdefen.file.ply;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.BufferReport;

/**
 * PLYの保存: バイナリのPLYから読んだ点(元の行を持たない)は、落ちずに保存できないと返し、ファイルを作らない。
 */
public class PLYWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void verticesReadFromBinaryAreRefusedWithoutAFile() throws Exception {
		// The header declares two vertices, each with x, y, z and time as doubles and intensity as
		// a float.
		String header = "ply\nformat binary_little_endian 1.0\nelement vertex 2\nproperty double x\nproperty double y\n"
				+ "property double z\nproperty float intensity\nproperty double time\nend_header\n";
		byte[] head = header.getBytes("US-ASCII");
		// Each vertex takes 8+8+8+4+8 = 36 bytes, so the buffer holds the ASCII header followed by
		// 2 × 36 = 72 bytes of vertex data.
		ByteBuffer all = ByteBuffer.allocate(head.length + 2 * 36).order(ByteOrder.LITTLE_ENDIAN);
		all.put(head);
		for (int i = 0; i < 2; i++) {
			// The values are written in declared property order; x is 10 and 11 so the two
			// vertices differ.
			all.putDouble(10.0 + i).putDouble(20.0).putDouble(3.0).putFloat(7.0f).putDouble(100.0 + i);
		}
		File ply = folder.newFile("b.ply");
		Files.write(ply.toPath(), all.array());
		PLYData plyData = new PLYReader().readPlyFile(ply, 0, true, new BufferReport(), null);

		File out = new File(folder.getRoot(), "out.ply");
		assertFalse(PLYWriter.writePlyFile(plyData.getHeader(), plyData.getVertexArray(), out, null, new BufferReport()));
		// The refusal happens before anything is written, so no file exists at the target path.
		assertFalse(out.exists());
	}
}
