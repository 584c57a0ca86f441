/*
 * Turns the raw bytes of an S-57 record identifier field into a number and can write it out for
 * checking.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;

/**
 * S-57の0001 レコード識別フィールドクラス
 * ISO/IEC 8211のレコード識別子(リトルエンディアンの符号なし整数)を保持する
 */
public class S570001 extends S57Object {

	/**
	 * コンストラクタ
	 * @param tagName フィールドタグ
	 * @param fieldRecord フィールドデータ
	 */
	public S570001( String tagName, byte[] fieldRecord ) {
		super( tagName, fieldRecord );
	}

	/**
	 * レコード識別子
	 */
	final long getRecordIdentifier() {
		long value = 0;
		// Reads from the last byte down, so the first byte ends up lowest; for example bytes 0x01,
		// 0x02 give 0x0201, which is 513, and an empty field gives 0.
		for ( int i=fieldRecord.length-1; i>=0; i-- ) {
			value = ( value << 8 ) | ( fieldRecord[i] & 0xFF );
		}
		return value;
	}

	@Override
	void checkWrite() {
		Chk.wrt("S570001::checkWrite tagName=" + tagName + " id=" + getRecordIdentifier());
	}
}
