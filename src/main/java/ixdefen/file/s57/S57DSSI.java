/*
 * Holds an S-57 DSSI field and writes its contents to a Reportable on request. The constructor
 * only checks that the field is 35 bytes long and logs any other length. report then reads three
 * single-byte codes followed by eight four-byte counts.
 */
package ixdefen.file.s57;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * S-57のDSSI デ－タセット構造フィールドクラス
 * DSSI (data Structure of information)
 */
public class S57DSSI extends S57Object {

	/**
	 * コンストラクタ
	 * @param tagName フィールドタグ
	 * @param fieldRecord フィールドデータ
	 */
	public S57DSSI( String tagName, byte[] fieldRecord ) {

		super( tagName, fieldRecord );

		// 35 bytes is 3 one-byte codes plus 8 counts of 4 bytes each: 3 + 8 × 4 = 35.
		if ( fieldRecord.length != 35 ) {
 			ErrorLog.println("S57DSSI::S57DSSI fieldRecord length=" + fieldRecord.length );
			return;
		}

	}

	/**
	 * DSSIのフィールドを説明する文字列を作成する
	 * @param reportable コンソール表示用オブジェクト
	 */
	void report( Reportable reportable ) {

		byte dstr = fieldRecord[0];
		byte aall = fieldRecord[1];
		byte nall = fieldRecord[2];

		reportable.report( Reportable.REPORT, "DSSI (Data Set Structure information)" );
		// DSTR 2 gets the chain-node label, and any other value is printed bare.
		reportable.report( Reportable.REPORT, 1, "DSTR (Data structure) = " + dstr + (dstr == 2 ? " (Chain-node)" : "" ));
		reportable.report( Reportable.REPORT, 1, "AALL (ATTF lexical level) = " + aall );
		// AALL other than 0 and NALL other than 2 are reported as warnings.
		if ( aall != 0 ) {
			reportable.report( Reportable.WARNING, 1, "AALL=" + aall + " not yet");
		}
		reportable.report( Reportable.REPORT, 1, "NALL (NATF lexical level) = " + nall );
		if ( nall != 2 ) {
			reportable.report( Reportable.WARNING, 1, "NALL=" + nall + " not yet");
		}

		// 各レコード数 (4バイト整数)
		int offset = 3;
		// Counts start at offset 3 and step by 4, so the eight reads use offsets 3, 7, 11, 15, 19,
		// 23, 27 and 31, and the last ends at byte 34.
		reportable.report( Reportable.REPORT, 1, "NOMR (Number of meta records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOCR (Number of cartgraphic records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOGR (Number of geo records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOLR (Number of collection records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOIN (Number of isolated node records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOCN (Number of connected node records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOED (Number of edge records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
		offset += 4;
		reportable.report( Reportable.REPORT, 1, "NOFA (Number of face records) = " + Util.readLittleEndianInt( fieldRecord, offset ));
	}


}
