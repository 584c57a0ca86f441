/*
 * Builds a minimal LAS 1.2 file with point format 0 in memory and writes it to disk in one step.
 * The header fields are put in the order the format fixes, the bounds come from the input points,
 * and each point becomes a 20-byte record of integers scaled and offset from its coordinates.
 */
package ixdefen.file.las;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 試験用の小さなLASファイル(LAS 1.2、点の形式0)を書く。
 */
public final class LASTestFile {

	private LASTestFile() {
	}

	/**
	 * 点(X, Y, Z)を書く。XYの尺度はscale、オフセットは(offsetX, offsetY)、Zの尺度は0.001
	 */
	public static void write(File file, double[][] points, double scale, double offsetX, double offsetY) throws Exception {
		// The header is 227 bytes and each format 0 record is 20 bytes, so three points need 287
		// bytes. The size must be exact because the whole backing array is written out.
		ByteBuffer buffer = ByteBuffer.allocate(227 + 20 * points.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put("LASF".getBytes("US-ASCII"));
		buffer.putShort((short)0).putShort((short)0).putInt(0).putShort((short)0).putShort((short)0).put(new byte[8]);
		buffer.put((byte)1).put((byte)2).put(new byte[32]).put(new byte[32]);
		buffer.putShort((short)1).putShort((short)2024).putShort((short)227).putInt(227).putInt(0);
		buffer.put((byte)0).putShort((short)20).putInt(points.length);
		buffer.putInt(points.length).putInt(0).putInt(0).putInt(0).putInt(0);
		buffer.putDouble(scale).putDouble(scale).putDouble(0.001);
		buffer.putDouble(offsetX).putDouble(offsetY).putDouble(0.0);
		// With no points these start values are written unchanged as the bounds. Each point must
		// have at least three entries.
		double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		for (double[] p : points) {
			for (int i = 0; i < 3; i++) {
				max[i] = Math.max(max[i], p[i]);
				min[i] = Math.min(min[i], p[i]);
			}
		}
		buffer.putDouble(max[0]).putDouble(min[0]).putDouble(max[1]).putDouble(min[1]).putDouble(max[2]).putDouble(min[2]);
		for (double[] p : points) {
			// For scale 0.01 and offsetX 1000, x = 1000.5 is stored as round(0.5 / 0.01) = 50. Z
			// has no offset, so z = 12.345 becomes 12345.
			buffer.putInt((int)Math.round((p[0] - offsetX) / scale));
			buffer.putInt((int)Math.round((p[1] - offsetY) / scale));
			buffer.putInt((int)Math.round(p[2] / 0.001));
			buffer.putShort((short)100).put((byte)0x09).put((byte)2).put((byte)0).put((byte)0).putShort((short)1);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buffer.array());
		}
	}
}
