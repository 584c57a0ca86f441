/*
 * Parses an S-57 ATTF field into parallel arrays of attribute codes and values, then lets callers
 * look a value up by code or print all the pairs. The constructor makes two passes over the bytes.
 * The first pass counts the attributes so the arrays can be sized, and the second fills them. Each
 * attribute is a two-byte code followed by value bytes that end at the unit terminator 31.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/**
 * S-57のATTF 属性フィールドクラス
 * 属性コードと属性値を保持する
 */
public class S57ATTF extends S57Object {

	public static final int ATTRIBUTE_CATCOV = 18;
	public static final int ATTRIBUTE_OBJNAM = 116;
	public static final int ATTRIBUTE_SCAMIN = 133;
	public static final int ATTRIBUTE_VALDCO = 174;
	public static final int ATTRIBUTE_NOBJNM = 301;

	// ATTL ATTribute Label 属性コードの配列
	private int[] attributeCode;

	// ATVL ATtribute VaLue 属性値の配列
	private String[] attributeValue;

	/**
	 * コンストラクタ
	 * @param tagName フィールドタグ
	 * @param fieldRecord フィールドデータ
	 */
	public S57ATTF( String tagName, byte[] fieldRecord ) {

		super( tagName, fieldRecord );

		// 属性の数を数える
		int att_count = 0;
		// 属性値
		for ( int i=0; i<fieldRecord.length; ) {

			// 属性コード
			i += 2;

			// 属性値 (31 = ユニット終端子)
			while( i<fieldRecord.length ) {

				// Each 31 closes one attribute; e.g. the bytes c c A B 31 c c 31 count 2
				// attributes, the first with value "AB" and the second with an empty value.
				if ( fieldRecord[i] == 31 ) {
					att_count++;
					i++;
					break;
				} else {
					i++;
				}
			}
		}
		// When no terminator is found, the constructor returns before either array is created.
		if ( att_count == 0 ) {
			ErrorLog.println("S57ATTF::S57ATTF count=0");
			return;
		}
		attributeCode = new int[att_count];
		attributeValue = new String[att_count];



		// 属性を読み込む
		for ( int index_atffield=0,index_byte=0; index_byte<fieldRecord.length; index_atffield++ ) {

			// 属性コード
			attributeCode[index_atffield] = Util.readLittleEndianShort( fieldRecord, index_byte );
			index_byte += 2;

			// 属性値
			int attrubute_value_count = 0;
			int value_from = index_byte;
			for ( ; index_byte<fieldRecord.length; index_byte++ ) {

				if ( fieldRecord[index_byte] == 31 ) {
					if ( attrubute_value_count > 0 ) {
						// A zero-length value leaves its slot null instead of holding an empty
						// string. The bytes are decoded with the platform default charset.
						attributeValue[index_atffield] = new String( fieldRecord, value_from, attrubute_value_count );
					}
					index_byte++;
					break;
				} else {
					attrubute_value_count++;
				}
			}
		}
	}

	/**
	 * 指定された属性コードの属性の値を取得する
	 * @param attribute_code 属性コード
	 * @return 属性値 または null
	 */
	String getAttributeValue( int attribute_code ) {

		for ( int i=0; i<attributeCode.length; i++ ) {

			// If a code repeats, the first match is returned. Null comes back both when the code
			// is absent and when its value was empty.
			if ( attribute_code == attributeCode[i] ) {
				return attributeValue[i];
			}
		}
		return null;
	}

	/**
	 * チェック用文字列を生成してコンソールに表示する
	 */
	void checkWrite() {

		int attributeCount = attributeCode.length;
		Chk.wrt("S57ATTF::checkWrite length=" + attributeCount );
		for( int index_attribute=0; index_attribute<attributeCount; index_attribute++ ) {

			Chk.wrt(
				  " code=" + attributeCode[index_attribute]
				+ " value=["+ attributeValue[index_attribute]
				+ "]"
			);
		}

	}

	/**
	 * 情報表示用文字列を生成する
	 */
	void appendMessage( StringBuffer sb ) {

		sb.append( "\n" + tagName );

		int attributeCount = attributeCode.length;
		for( int index_attribute=0; index_attribute<attributeCount; index_attribute++ ) {

			String attfNmae = S57Table.getNameFeature( attributeCode[index_attribute] );
			// When S57Table gives no name for the code, only the number is printed.
			if ( attfNmae != null && attfNmae.length() > 0 ) {
				sb.append(
						  "\n ATTL=" + attributeCode[index_attribute] + "=" + attfNmae
						+ " ATVL=[" + attributeValue[index_attribute]
						+ "]"
				);
			} else {
				sb.append(
						  "\n ATTL=" + attributeCode[index_attribute]
						+ " ATVL=[" + attributeValue[index_attribute]
						+ "]"
				);
			}

		}
	}


}
