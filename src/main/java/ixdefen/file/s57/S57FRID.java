/*
 * Parses a 12-byte record identifier field into its id, primitive type and object class, and
 * defines the class codes that S57Data compares records against. Fields with the wrong length or a
 * first byte other than 100 are logged and leave every value at 0, which equals OBJECT_NONE.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

//　レコード識別子
//
public class S57FRID extends S57Object {
	//
	static final int PRIMITIVE_POINT = 1;
	static final int PRIMITIVE_LINE = 2;
	static final int PRIMITIVE_AREA = 3;
	static final int PRIMITIVE_NONE = 255;
	//
	static final int OBJECT_NONE       = 0;
	static final int OBJECT_COALNE     = 30;
	static final int OBJECT_DEPARE     = 42;
	static final int OBJECT_DEPCNT     = 43;
	static final int OBJECT_HRBARE     = 63;
	static final int OBJECT_LNDARE     = 71;
	static final int OBJECT_LNDRGN     = 73;
	static final int OBJECT_SEAARE     = 119;
	static final int OBJECT_SLCONS     = 122;
	static final int OBJECT_SOUNDG     = 129;
	static final int OBJECT_DEPCNT_E   = 30011;
	static final int OBJECT_SEAARE_E   = 30012;
	static final int OBJECT_LNDRGN_E   = 30014;
	// レコード識別子サブフィールド
	private int    rcid;
	private int    primitiveType;
	private String primitiveString;
	private int    objectType; // OBJL
	//
	public S57FRID(String tagName, byte[] fieldRecord) {
		super(tagName, fieldRecord);
		if (fieldRecord.length != 12) {
			ErrorLog.println("S57FRID::S57FRID fieldRecord length=" + fieldRecord.length);
			return;
		}
		if (fieldRecord[0] != 100) {
			ErrorLog.println("S57FRID::S57FRID not FE{100} fieldRecord[0]=" + fieldRecord[0]);
			return;
		}
		// レコード識別子サブフィールド 100になるかはずなので固定部分のみ
		// 固定長部分
		// rcid  4 UI 4
		// prim  1 E  1  1=Point 2=Line 3=Area 255=none
		// grup  1 US 1
		// objl  2 E  2  OBJL
		// rver  2 I  2
		// ruin  1 E  1
		rcid         = Util.readLittleEndianInt(fieldRecord, 1);
		switch (Util.getUnsignedInt(fieldRecord[5])) {
		case PRIMITIVE_POINT:
			primitiveType = PRIMITIVE_POINT;
			primitiveString = "POINT";
			break;
		case PRIMITIVE_LINE:
			primitiveType = PRIMITIVE_LINE;
			primitiveString = "LINE";
			break;
		case PRIMITIVE_AREA:
			primitiveType = PRIMITIVE_AREA;
			primitiveString = "AREA";
			break;
		case PRIMITIVE_NONE:
			primitiveType = PRIMITIVE_NONE;
			primitiveString = "NONE";
			break;
		// An unknown value leaves primitiveType at 0, matching none of the constants, with the
		// text UNKNOWN.
		default:
			ErrorLog.println("S57FRID::S57FRID unknown primitive name " + Util.getUnsignedInt(fieldRecord[5]));
			primitiveString = "UNKNOWN";
			break;
		}
		Util.getUnsignedInt(fieldRecord[6]);
		// Bytes 7 and 8, read little-endian, give the object class code.
		objectType        = Util.readLittleEndianShort(fieldRecord, 7);
		Util.readLittleEndianShort(fieldRecord, 9);
	}
	//
	int getPrimitiveType() {
		return primitiveType;
	}
	int getObjectType() {
		return objectType;
	}
	//
	@Override
	void checkWrite() {
		Chk.wrt("S57FRID::checkWrite" +
			" rcid=" + rcid +
			" primitiveType=" + primitiveString +
			" objectType=" + objectType );
	}
	// オブジェクト文中付加
	@Override
	void appendMessage(StringBuffer message) {
		// Adds the class name looked up through S57Table next to the numeric code.
		message.append("\n" + tagName +
			" PRIM=" + primitiveType + "(" + primitiveString + ")" +
			" OBJL=" + objectType + "=" + S57Table.getNameObject(objectType));
	}
}
