/*
 * Decodes a field of 3D coordinates, twelve bytes per point as three little-endian ints, dividing
 * x and y by one scale and z by another. The result is cached on the first call, and that same
 * array is returned afterwards, so changes made by one caller are seen by later callers.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

public class S57SG3D extends S57Object {
	private S57Point3d[] points;

	public S57SG3D(String in_tagName, byte[] in_fieldRecord) {
		super(in_tagName, in_fieldRecord);
		if (in_fieldRecord.length % 12 != 0) {
			ErrorLog.println("S57SG3D::S57SG3D fieldRecord length="
				+ in_fieldRecord.length);
		}
		else {
			int number = in_fieldRecord.length / 12;
			Chk.wrt("S57SG3D::S57SG3D fieldRecord number=" + number);
			int index = 0;
			for (int i = 0; i < number; ++i) {
				int x = Util.readLittleEndianInt(in_fieldRecord, index);
				index += 4;
				int y = Util.readLittleEndianInt(in_fieldRecord, index);
				index += 4;
				int z = Util.readLittleEndianInt(in_fieldRecord, index);
				index += 4;
			}
		}
	}

	public S57Point3d[] getPoints(long in_horizontalScale, long in_verticalScale) {
		// Cached points keep the scales of the first call.
		if (points != null) {
			return points;
		}

		// Bytes past a multiple of 12 are ignored; z = 1500 with a vertical scale of 10 gives
		// 150.0.
		int number = fieldRecord.length / 12;
		S57Point3d[] localPoints = new S57Point3d[number];
		int index = 0;
		for (int i = 0; i < number; ++i) {
			int x = Util.readLittleEndianInt(fieldRecord, index);
			index += 4;
			int y = Util.readLittleEndianInt(fieldRecord, index);
			index += 4;
			int z = Util.readLittleEndianInt(fieldRecord, index);
			index += 4;
			localPoints[i] = new S57Point3d(
				(double) x / in_horizontalScale,
				(double) y / in_horizontalScale,
				(double) z / in_verticalScale);
		}
		points = localPoints;
		return localPoints;
	}
}
