/*
 * Wraps an S-57 DSPM field and reads its values straight from the raw bytes at fixed offsets each
 * time they are asked for. Byte 0 is the record name and bytes 1–4 the record id. Bytes 5, 6 and 7
 * are the horizontal, vertical and sounding datum codes, and bytes 8–11 the compilation scale.
 * Bytes 12–15 are the depth, height, accuracy and coordinate unit codes, 16–19 COMF, 20–23 SOMF,
 * and a comment runs from byte 24. The getters give the scale and the multiplication factors to
 * other code, while report writes a labelled listing of every part.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * S-57のDSPM デ－タセットパラメータフィールドクラス
 */
public class S57DSPM extends S57Object {

	public S57DSPM( String tagName, byte[] fieldRecord ) {

		super( tagName, fieldRecord );

		// A record name other than 20 is only logged, and construction carries on.
		if ( fieldRecord[0] != 20 ) {
			Chk.wrt("S57DSPM::S57DSPM unknown record name " + fieldRecord[0]);
		}
		int rcid = Util.readLittleEndianInt( fieldRecord, 1 );
		int cscl = Util.readLittleEndianInt( fieldRecord, 8 );
		int comf = Util.readLittleEndianInt( fieldRecord, 16 );
		int somf = Util.readLittleEndianInt( fieldRecord, 20 );
		String comt = null;
		if ( fieldRecord.length > 24 ) {
			comt = new String( fieldRecord, 24, fieldRecord.length - 24 -1 );
		}
	}

	/**
	 * CSCL （compilation scale denominator)を取得する
	 * @return CSCL （compilation scale denominator)
	 */
	public final int getCSCL() {
		// Reads the same four bytes as the constructor's cscl, as a signed int.
		return Util.readLittleEndianInt( fieldRecord, 8 );
	}


	/**
	 * COMF (coordinate multiplication factor)を取得する
	 * @return COMF ((coordinate multiplication factor)
	 */
	public final long getCOMF() {
		// The raw int is passed through Util.getUnsignedLong and returned as a long, and getSOMF
		// handles offset 20 the same way.
		return Util.getUnsignedLong( Util.readLittleEndianInt( fieldRecord, 16 ) );
	}

	/**
	 * SOMF (sounding multiplication factor)を取得する
	 * @return SOMF (sounding multiplication factor)
	 */
	public final long getSOMF() {
		return Util.getUnsignedLong( Util.readLittleEndianInt( fieldRecord, 20 ) );
	}


	/**
	 * DSPMのフィールドを説明する文字列を作成する
	 * @param reportable コンソール表示用オブジェクト
	 */
	void report( Reportable reportable ) {

		byte rcnm = fieldRecord[0];
		int rcid  = Util.readLittleEndianInt( fieldRecord, 1 );
		byte hdat = fieldRecord[5];
		byte vdat = fieldRecord[6];
		byte sdat = fieldRecord[7];
		int cscl  = Util.readLittleEndianInt( fieldRecord, 8 );
		byte duni = fieldRecord[12];
		byte huni = fieldRecord[13];
		byte puni = fieldRecord[14];
		byte coun = fieldRecord[15];
		int comf = Util.readLittleEndianInt( fieldRecord, 16 );
		int somf = Util.readLittleEndianInt( fieldRecord, 20 );
		// The comment stops one byte short of the end; e.g. a 30-byte field gives bytes 24–28 and
		// leaves out byte 29. A field of 24 bytes or fewer gives an empty string.
		String comt = (fieldRecord.length <= 24 ) ?
				"" : new String( fieldRecord, 24, fieldRecord.length - 24 -1 );

		reportable.report( Reportable.REPORT, "DSPM (Data Set parameter field structure)" );
		reportable.report( Reportable.REPORT, 1, "HDAT (Horizontal geodetic datum) = " + hdat + (hdat == 2 ? " (WGS84)" : "" ));
		reportable.report( Reportable.REPORT, 1, "VDAT (Vertical datum) = " + vdat + (vdat == 3 ? " (Mean sea level)" : "" ));
		reportable.report( Reportable.REPORT, 1, "SDAT (Sounding datum) = " + sdat + (sdat == 11 ? " (Nearly lowest low water)" : "" ));
		reportable.report( Reportable.REPORT, 1, "CSCL (Compilation scale of data) = " + cscl);
		reportable.report( Reportable.REPORT, 1, "DUNI (Units of depth measurement) = " + duni + (duni == 1 ? " (meters)" : "" ));
		// Depth unit 1 adds only the meters label. Codes 2–4 and any other value each add a
		// warning naming the unit as not yet handled.
		switch ( duni ) {
			case 1: break;
			case 2: reportable.report( Reportable.WARNING, 1, "DUNI=" + duni + " (fathoms and feet) not yet");break;
			case 3: reportable.report( Reportable.WARNING, 1, "DUNI=" + duni + " (feet) not yet"); break;
			case 4: reportable.report( Reportable.WARNING, 1, "DUNI=" + duni + " (fathoms and fractions) not yet");break;
			default : reportable.report( Reportable.WARNING, 1, "DUNI=" + duni + " (unknown) not yet"); break;
		}
		reportable.report( Reportable.REPORT, 1, "HUNI (Units of height measurement) = " + huni + (huni == 1 ? " (meters)" : "" ));
		// Height unit 1 passes, while 2 (feet) and any other code produce a warning.
		switch ( huni ) {
			case 1: break;
			case 2: reportable.report( Reportable.WARNING, 1, "HUNI=" + huni + " (feet) not yet");break;
			default : reportable.report( Reportable.WARNING, 1, "HUNI=" + huni + " (unknown) not yet"); break;
		}
		reportable.report( Reportable.REPORT, 1, "PUNI (Units of positional accuracy) = " + puni + (puni == 1 ? " (meters)" : "" ));
		// Accuracy unit 1 passes, while codes 2 to 5 and unknown codes each warn.
		switch ( puni ) {
			case 1: break;
			case 2: reportable.report( Reportable.WARNING, 1, "PUNI=" + puni + " (degees of arc) not yet");break;
			case 3: reportable.report( Reportable.WARNING, 1, "PUNI=" + puni + " (millimeters) not yet");break;
			case 4: reportable.report( Reportable.WARNING, 1, "PUNI=" + puni + " (feet) not yet");break;
			case 5: reportable.report( Reportable.WARNING, 1, "PUNI=" + puni + " (cables) not yet");break;
			default : reportable.report( Reportable.WARNING, 1, "PUNI=" + puni + " (unknown) not yet"); break;
		}
		reportable.report( Reportable.REPORT, 1, "COUN (Coordinate units) = " + coun + (coun == 1 ? " (Latitude/Longitude)" : "" ));
		// Coordinate unit 1 (latitude/longitude) passes, while 2, 3 and any other value warn.
		switch ( coun ) {
			case 1: break;
			case 2: reportable.report( Reportable.WARNING, 1, "COUN=" + coun + " (Easting/Northing) not yet");break;
			case 3: reportable.report( Reportable.WARNING, 1, "COUN=" + coun + " (Units on tha char/map) not yet");break;
			default : reportable.report( Reportable.WARNING, 1, "COUN=" + coun + " (unknown) not yet"); break;
		}
		// COMF and SOMF are printed here as signed ints, whereas the getters widen them through
		// getUnsignedLong.
		reportable.report( Reportable.REPORT, 1, "COMF (Coordinate multiplication factor) = " + comf);
		reportable.report( Reportable.REPORT, 1, "SOMF (3-D(sounding) multiplication factor) = " + somf);
		reportable.report( Reportable.REPORT, 1, "COMT (comment) = " + comt);

	}







}
