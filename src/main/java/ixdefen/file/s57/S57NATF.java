/*
 * Parses a repeated attribute field into pairs of a numeric code and a UTF-16LE text value, then
 * answers lookups by code. The bytes are scanned twice: once to count complete entries so the
 * arrays can be sized, and again to fill them. Each entry is a 2-byte little-endian code followed
 * by text that ends at the byte pair 31, 0.
 */
package ixdefen.file.s57;

import java.io.UnsupportedEncodingException;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

//
// 物標属性
//
public class S57NATF extends S57Object {
	private int[]    attributeCode;
	private String[] attributeValue;

	public S57NATF(String tagName, byte[] fieldRecord) {
		super(tagName, fieldRecord);
		//
		// 繰返し部分
		// ATTL=2 固定US+可変NULL文字終端(UTF-16LE)
		// 終端は 31(単位区切り), 0
		//
		int length = 0;
		// 長さ計算
		{
			int pos = 0;
			// k always stays one past pos, so each test checks the byte pair starting at pos.
			int k = 1;
			while (k < fieldRecord.length) {
				pos += 2;
				k += 2;
				for (; k < fieldRecord.length; k++) {
					if (fieldRecord[pos] == 31 &&
						fieldRecord[k]   == 0 ) {
						// An entry counts only once its terminator is found; trailing bytes
						// without one are not counted.
						length++;
						// 終端飛ばし
						pos += 2;
						k += 2;
						break;
					}
					pos++;
				}
			}
		}
		// セット
		attributeCode = new int[length];
		attributeValue = new String[length];
		if (length == 0) {
			ErrorLog.println("S57NATF::S57NATF count=0");
			return;
		}
		int count = 0;
		int pos = 0;
		// For example, bytes 74 00 41 00 1F 00 give code 116 and the value "A" from the two bytes
		// in between.
		for (int k = 1; k < fieldRecord.length && count < length; count++) {
			attributeCode[count] = Util.readLittleEndianShort(fieldRecord, pos);
			pos += 2;
			k += 2;
			int l = 0;
			int pos2 = pos;
			for (; k < fieldRecord.length; k++) {
				if (fieldRecord[pos] == 31 &&
					fieldRecord[k]   == 0 ) {
					break;
				}
				l++;
				pos++;
			}
			// An empty value leaves the slot null, which getAttributeValue then returns just as
			// for a missing attribute.
			if (l > 0) {
				try {
					attributeValue[count] = new String(fieldRecord, pos2, l, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					ErrorLog.println("S57NATF::S57NATF UnsupportedEncodingException");
					attributeValue[count] = "";
				}
			}
			// 終端飛ばし
			pos += 2;
			k += 2;
		}
	}
	//
	//
	String getAttributeValue(int attributeType) {
		// Searches linearly, so with duplicate codes the first entry wins, and an unknown code
		// gives null.
		for (int i = 0; i < attributeCode.length; i++) {
			if (attributeType == attributeCode[i]) return attributeValue[i];
		}
		return null;
	}
	//
	//
	@Override
	void checkWrite() {
		int length = attributeCode.length;
		Chk.wrt("S57NATF::checkWrite length=" + length);
		for (int i = 0; i < length; i++) {
			Chk.wrt(" code=" + attributeCode[i] + " value=[" + attributeValue[i] + "]");
		}
	}
	// オブジェクト文中付加
	@Override
	void appendMessage(StringBuffer message) {
		message.append(tagName + "\n");
		int length = attributeCode.length;
		for (int i = 0; i < length; i++) {
			message.append(" ATTL=" + attributeCode[i] + " ATVL=[" + attributeValue[i] + "]\n");
		}
	}
}
