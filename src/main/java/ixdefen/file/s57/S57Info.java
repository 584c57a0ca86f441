/*
 * Pick result for an S-57 record: the picked coordinates and the record go to PickInfo, and the
 * message is "S-57" followed by the record's own field text.
 */
package ixdefen.file.s57;

import ixdefen.util.PickInfo;

/**
 * S-57のレコードのピック結果
 */
public class S57Info extends PickInfo {

	private static final long serialVersionUID = 1L;

	public S57Info( double x, double y, double z, S57Record s57Record ) {
		super( x, y, z, s57Record, false );
	}

	/**
	 * レコードの各フィールドの内容
	 */
	public String getMessage( double x, double y, double z ) {
		StringBuffer sb = new StringBuffer( "S-57" );
		((S57Record)source).appendMessage( sb );
		return sb.toString();
	}
}
