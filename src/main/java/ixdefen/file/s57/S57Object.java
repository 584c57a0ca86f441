/*
 * Base for parsed fields, keeping the tag name and the field's byte array itself; subclasses
 * override checkWrite for debug output and appendMessage to add their text to an object
 * description.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;

//
// オブジェクトクラス
//
public class S57Object {
	//
	// 共通サブフィールド分析
	//
	protected String tagName;
	protected byte[] fieldRecord;
	
	public S57Object(String tagName, byte[] fieldRecord) {
		this.tagName     = tagName;
		this.fieldRecord = fieldRecord;
	}
	//
	String getTagName() {
		return tagName;
	}
	
	//
	void checkWrite() {
		Chk.wrt("S57Object::checkWrite tagName=" + tagName);
	}
	// オブジェクト文中付加
	void appendMessage(StringBuffer message) {
		message.append('\n');
		message.append(tagName);
	}
}
