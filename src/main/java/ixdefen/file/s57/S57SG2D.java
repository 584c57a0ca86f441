/*
 * Decodes a field of 2D coordinates, eight bytes per point as two little-endian ints, into points
 * divided by a scale. The first getPoints2D call caches the result, and later calls return deep
 * copies of that cache, so callers may change what they receive.
 */
package ixdefen.file.s57;

import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

public class S57SG2D extends S57Object {
	private S57Point2d[] points;

	public S57SG2D(String in_tagName, byte[] in_fieldRecord) {
		super(in_tagName, in_fieldRecord);
		if (in_fieldRecord.length % 8 != 0) {
			ErrorLog.println("S57SG2D::S57SG2D fieldRecord length="
				+ in_fieldRecord.length);
		}
		else {
			int number = in_fieldRecord.length / 8;
			int index = 0;
			for (int i = 0; i < number; ++i) {
				int x = Util.readLittleEndianInt(in_fieldRecord, index);
				index += 4;
				int y = Util.readLittleEndianInt(in_fieldRecord, index);
				index += 4;
			}
		}
	}

	public S57Point2d[] getPoints2D(long in_scale) {
		// The cache ignores in_scale, so a later call with another scale gets values from the
		// first scale.
		if (points != null) {
			return S57Point2d.copyDeep(points);
		}

		// Bytes beyond a multiple of 8 are ignored; x = 1234567 with scale 10000000 gives
		// 0.1234567.
		int number = fieldRecord.length / 8;
		S57Point2d[] localPoints = new S57Point2d[number];
		int index = 0;
		for (int i = 0; i < number; ++i) {
			int x = Util.readLittleEndianInt(fieldRecord, index);
			index += 4;
			int y = Util.readLittleEndianInt(fieldRecord, index);
			index += 4;
			localPoints[i] =
				new S57Point2d((double) x / in_scale, (double) y / in_scale);
		}
		points = localPoints;
		return S57Point2d.copyDeep(localPoints);
	}
}
