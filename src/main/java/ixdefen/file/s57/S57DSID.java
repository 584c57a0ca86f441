/*
 * Decodes an S-57 DSID field only to log its parts through Chk.wrt, and keeps nothing beyond the
 * raw bytes handed to the superclass. Byte 0 is the record name, bytes 1–4 the record id, and
 * bytes 5 and 6 two single-byte values. Three text subfields each ended by 31 come next, followed
 * by fixed-width parts of 8, 8, 4 and 1 bytes.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/**
 * S-57のDSID デ－タセット識別フィールドクラス
 * デ－タセットの識別情報を保持する
 */
public class S57DSID extends S57Object {

	/**
	 * コンストラクタ
	 * @param tagName フィールドタグ
	 * @param fieldRecord フィールドデータ
	 */
	public S57DSID( String tagName, byte[] fieldRecord ) {

		super( tagName, fieldRecord );

		if ( fieldRecord[0] != 10 ) {
			ErrorLog.println("S57DSID::S57DSID unknown record name " + fieldRecord[0]);
		}
		int rcid = Util.readLittleEndianInt( fieldRecord, 1 );
		byte expp = fieldRecord[5];
		byte intu = fieldRecord[6];
		Chk.wrt("S57DSID::S57DSID rcnm=" + fieldRecord[0] + " rcid=" + rcid + " expp=" + expp + " intu=" + intu );

		// 31(ユニット終端子)で区切られたフィールドを読み込む
		int number_from = 7;
		int number_count = 0;
		int field_index = 0;
		int i=7;
		for ( ; i<fieldRecord.length; i++ ) {

			if ( fieldRecord[i] == 31 ) {

				// An empty subfield logs nothing but still advances field_index.
				if ( number_count > 0 ) {
					String s = new String( fieldRecord, number_from, number_count );

					if ( field_index == 0 ) {
						Chk.wrt("S57DSID::S57DSID DSNM=[" + s + "]");
					} else if ( field_index == 1 ) {
						Chk.wrt("S57DSID::S57DSID EDTN=[" + s + "]");
					} else if ( field_index == 2 ) {
						Chk.wrt("S57DSID::S57DSID UPDN=[" + s + "]");
					}
				}

				// フィールド脱出。 次の引数へ
				field_index++;
				// After the third terminator, i moves past it; e.g. subfields "AB", "1" and "0"
				// starting at byte 7 end at 13, so UADT starts at 14, ISDT at 22, STED at 30, and
				// PRSP sits at 34.
				if ( field_index >= 3 ) {
					i++;

					// ループ脱出
					// i はfieldRecordの次のフィールド番号
					break;
				}
				number_count = 0;
				number_from = i+1;

			} else {
				number_count++;
			}
		}



		// i = フィールド終了コード分進んでいるのに気をつけて
		String s = null;

		s = new String( fieldRecord, i, 8 );
		i += 8;
		Chk.wrt("S57DSID::S57DSID UADT=[" + s + "]");

		s = new String( fieldRecord, i, 8 );
		i += 8;
		Chk.wrt("S57DSID::S57DSID ISDT=[" + s + "]");

		s = new String( fieldRecord, i, 4 );
		i += 4;
		Chk.wrt("S57DSID::S57DSID STED=[" + s + "]");

		byte prsp = fieldRecord[i];
		i++;
		Chk.wrt("S57DSID::S57DSID PRSP=" + prsp );

	}



}
