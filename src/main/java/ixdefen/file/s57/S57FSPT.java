/*
 * Holds a list of references to vector records and joins their coordinates into one point
 * sequence, reversing the pieces marked reverse. The references are parsed once in the
 * constructor. getPoints2D resolves them through S57Search on each call, so the referenced records
 * must already be registered there.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

//
// ベクター指定
//
public class S57FSPT extends S57Object {
	// オリエンテーション指定子
	private static final int ORNT_FORWARD = 1;
	private static final int ORNT_REVERSE = 2;
	// 各フィールド配列
	private int[] rcnm;
	private int[] rcid;
	private int[] ornt;
	private int[] usag;
	private int[] mask;

	
	public S57FSPT(String tagName, byte[] fieldRecord) {
		super(tagName, fieldRecord);
		// ベクター指定サブフィールド
		// 繰返し部分
		// rcnm  1 B  1
		// rcid  4 UI 4
		// ornt  1 E  1
		// usag  1 E  1
		// mask  1 E  1
		if ((fieldRecord.length % 8) != 0) {
			// A length not divisible by 8 leaves all arrays empty, so getPoints2D then returns
			// null.
			ErrorLog.println("S57FSPT::S57FSPT fieldRecord length=" + fieldRecord.length);
			rcnm = new int[0];
			rcid = new int[0];
			ornt = new int[0];
			usag = new int[0];
			mask = new int[0];
			return;
		}
		// Each reference takes 8 bytes, so 24 bytes give 3 entries.
		int length = fieldRecord.length / 8;
		rcnm = new int[length];
		rcid = new int[length];
		ornt = new int[length];
		usag = new int[length];
		mask = new int[length];
		for (int i = 0, j = 0; i < length; i++, j += 8) {
			rcnm[i] = Util.getUnsignedInt(fieldRecord[j+0]);
			rcid[i] = Util.readLittleEndianInt(fieldRecord, j+1);
			ornt[i] = Util.getUnsignedInt(fieldRecord[j+5]);
			usag[i] = Util.getUnsignedInt(fieldRecord[j+6]);
			mask[i] = Util.getUnsignedInt(fieldRecord[j+7]);
		}
	}
	//
	S57Point2d[] getPoints2D(S57Search search, long comf) {
		S57Point2d[] point2ds = null;
		int length = rcnm.length;
		for (int i = 0; i < length; i++) {
			// A missing record is only logged and skipped, so the result joins only the references
			// that resolve.
			S57Record record = search.getVectorRecord(rcnm[i], rcid[i]);
			if (record == null) {
				Chk.wrt("S57FSPT::getPoints2D null record");
			} else {
				S57Point2d[] point2ds_add = record.getPoints2D(search, comf);
				if (point2ds_add != null) {
					// Reverse orientation flips the piece's point order before it is appended.
					if (ornt[i] == ORNT_REVERSE)
						S57Point2d.reverse(point2ds_add);
					point2ds = S57Point2d.concatenateDeep(point2ds, point2ds_add);
				}
			}
		}
		// Null when no reference produced any points.
		return point2ds;
	}
	//
	@Override
	void checkWrite() {
		int length = rcnm.length;
		Chk.wrt("S57FSPT::checkWrite length=" + length);
		for (int i = 0; i < length; i++) {
			Chk.wrt("\t" + i +
				" rcnm=" + rcnm[i] +
				" rcid=" + rcid[i] +
				" ornt=" + ornt[i] +
				" usag=" + usag[i] +
				" mask=" + mask[i]);
		}
	}
}
