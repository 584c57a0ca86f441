/*
 * Reads the relation indicator and comment from a field's raw bytes on demand and shows them in
 * debug output and object messages.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.Util;

//
// 編集領域
//
public class S57FFPT extends S57Object {
	private int rind; // リレーション指定子 1=主,2=従,3=対等
	private String comt; // Null文字－終端文字列
	
	public S57FFPT(String tagName, byte[] fieldRecord) {
		super(tagName, fieldRecord);
	}
	//
	private int readRind() {
		// Byte 8 holds the indicator; shorter fields give 0.
		return fieldRecord.length > 8 ? Util.getUnsignedInt(fieldRecord[8]) : 0;
	}
	private String readComt() {
		// Text runs from byte 9 up to, but not including, the last byte, which is its terminator;
		// fields shorter than 10 bytes give an empty string.
		return fieldRecord.length >= 10 ? new String(fieldRecord, 9, fieldRecord.length - 9 - 1) : "";
	}
	//
	@Override
	void checkWrite() {
		Chk.wrt("S57FFPT::checkWrite" +
			" rind="     + readRind()    +
			" comt=["    + readComt() + "]");
	}
	// オブジェクト文中付加
	@Override
	void appendMessage(StringBuffer message) {
		int rind     =readRind();
		String comt  =readComt();

		message.append('\n');
		message.append(tagName);
		message.append(" RIND=" + rind );
		// Values other than 1, 2 or 3 get no label.
		switch (rind) {
		case 1: message.append("(Master)"); break;
		case 2: message.append("(Slave)"); break;
		case 3: message.append("(Peer)"); break;
		}
		message.append(" COMT=[" + comt + "]" );
	}
}
