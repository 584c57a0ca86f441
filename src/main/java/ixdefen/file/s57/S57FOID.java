/*
 * Checks that an identifier field is exactly 8 bytes, logging and stopping otherwise, and reads
 * its three little-endian values.
 */
package ixdefen.file.s57;

import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

//
// 固有識別子
//
public class S57FOID extends S57Object {
	public S57FOID(String tagName, byte[] fieldRecord) {
		super(tagName, fieldRecord);
		if (fieldRecord.length != 8) {
			ErrorLog.println("S57FOID::S57FOID fieldRecord length=" + fieldRecord.length);
			return;
		}
		// 固有識別子サブフィールド
		// 固定長部分
		// agen  2 US 2
		// find  4 UI 4
		// foid  2 US 2
		Util.readLittleEndianShort(fieldRecord, 0);
		Util.readLittleEndianInt (fieldRecord, 2);
		Util.readLittleEndianShort(fieldRecord, 6);
	}
}
