/*
 * Keeps a shapefile's DBF attribute table in memory. Column metadata sits in parallel arrays, and
 * each record is a row of strings in a row-by-column matrix owned with a parent SHPData. Most
 * accessors check bounds, log through ErrorLog or Chk.wrt, and return a neutral value such as
 * null, "", 0, -1 or false instead of throwing. Numeric getters and setters convert between those
 * strings and int or double. For undo, storeState puts a clone snapshot into a Hashtable,
 * restoreState copies it back, and both move the parent's edit count. Column add and delete resize
 * every parallel array together.
 */
package ixdefen.file.shp;

import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
DBFデータ
*/

public class DBFData implements Cloneable, StateEditable,GeoStorable{

/** DBFの C：文字列 */
public static final 	char			FIELD_TYPE_CHAR_C = 'C';
/** DBFの N：整数 */
public static final 	char			FIELD_TYPE_CHAR_N = 'N';
/** DBFの F：実数 */
public static final 	char			FIELD_TYPE_CHAR_F = 'F';
/** DBFの D：日付 */
public static final 	char			FIELD_TYPE_CHAR_D = 'D';
/** DBFの L：論理*/
public static final 	char			FIELD_TYPE_CHAR_L = 'L';

/** DBFのタイプ不明*/
public static final 	char			FIELD_TYPE_UNKNOWN = ' ';
/** フィールド名の最大バイト数 */
public static final 	int			MAX_FIELD_NAME_BYTES = 10;
/** フィールド長の最大値 */
public static final 	int			FIELD_LENGTH_MAX = 254;
/** 実数フィールドデフォルト長 */
public static final 	int			FIELD_LENGTH_MAX_FLOAT_13 = 13;
/** IDフィールドのデフォルト長 */
public static final 	int			FIELD_LENGTH_MAX_ID_9 = 9;
/** 文字列（整数）フィールドのデフォルト長 */
public static final 	int			FIELD_LENGTH_MAX_LONG_INTEGER_9 = 9;


/**
 * fieldName and the five arrays below are parallel: index i of each describes column i, and every
 * non-null row of fieldData holds one cell per column. appendAttribute and deleteAttrbute resize
 * all of them together, and any new schema edit must do the same or index-based lookups will
 * mismatch.
 */
private 			String[]		fieldName; 	//	項目名

private 			char[]			fieldType; 	//	データの種類
						// 	C     文字列
						// 	N     整数
						// 	F     実数
						// 	D     日付
						// 	L     論理
						// 	M     メモ

private 			int[]			fieldLength; 	//	各項目のデータ長 int byte数

private 			int[]			decimalLength;  	// 	小数点以下の桁数

private 			int[]			workAreaID;   	//	予備


private 			int[]			mdxField;		//	インデックス区分

/**
 * Both charsets start null and change only when setCharsetHeader or setCharsetRecord gets a
 * non-null argument. Byte counts in this class use getBytes() without them.
 */
private 			Charset			charsetHeader	= null;
private 			Charset			charsetRecord	= null;

/** 属性データ */
private 			String[][]	fieldData; 	//	属性データ

/** データファイル名 */
private 			String			fileName; // DBFファイル名

/**
 * The parent whose edit count storeState and restoreState move, and whose file name appears in
 * validation warnings, so it must be non-null before those run.
 */
private 			SHPData		shpData; 	// 親のSHPデータ

/**
コンストラクタ
*/
DBFData(String file, String[] fName, char[] fType,
			int[] flength, int[] fDecimal, int[] fWork, int[] mdx,
			int recordMax, SHPData sData,Reportable report
	) {
	// Keeps the caller's arrays as given, without new allocation, so later writes to them by the
	// caller show here. With no names, every array stays null and getFieldCount returns 0. With
	// recordMax above 0 it allocates that many rows of fName.length null cells; 0 or less leaves
	// fieldData null, so getRecordCount is 0.
	fileName = file;
	shpData = sData;
	if(fName == null || fName.length == 0) {
 		fieldName = null;
		fieldType = null;
		fieldLength = null;
		decimalLength = null;

		workAreaID = null;

		mdxField = null;
		fieldData = null;
	} else {
		fieldName = fName;
		fieldType = fType;
		fieldLength = flength;
		decimalLength = fDecimal;

		workAreaID = fWork;

		mdxField = mdx;
		if(recordMax > 0) {
			fieldData = new String[recordMax][];
			for(int i = 0 ; i < recordMax ; i++) {
				fieldData[i] = new String[fName.length];
			}
		} else {
			fieldData = null;
		}
	}
	// The duplicate check runs only with a report sink and at least two names. It compares each
	// name with every earlier one, case-sensitively, skipping null or empty names. Example: names
	// A,B,A give one warning for positions 1 and 3, counted from one. Names differing only in case
	// are not reported, while getColumnIndex ignores case and returns only the earlier one.
	if(report == null || fieldName == null || fieldName.length < 2) {
		return;
	}
	for(int i = 1 ; i < fieldName.length ; i++) {
		if(fieldName[i] == null || fieldName[i].length() == 0) {
			continue;
		}
		for(int j = 0 ; j < i ; j++) {
			if(fieldName[j] == null || fieldName[j].length() == 0) {
				continue;
			}
			if(fieldName[i].compareTo(fieldName[j]) == 0) {
				report.report(Reportable.WARNING, file + "の" + (j + 1) + "番目と" + (i + 1) + "番目のフィールド名[" + fieldName[i] + "]が同じです");
			}
		}
 	}
}
/**
別のDBF構造を利用してデータ部分は含めないで作成
*/
DBFData(DBFData dbf, String file, SHPData	sData ,Reportable report) {
	// Copies dbf's structure element by element into new arrays, so later schema edits on either
	// object leave the other alone. fieldData is always null here, giving a schema with zero
	// records. dbf must be non-null, and its five metadata arrays must be at least as long as its
	// name array.
	fileName = file;
	shpData = sData;
	if(dbf.fieldName == null || dbf.fieldName.length == 0) {
 		fieldName = null;
		fieldType = null;
		fieldLength = null;
		decimalLength = null;

		workAreaID = null;

		mdxField = null;
		fieldData = null;
	} else {
		int length = dbf.fieldName.length;
		fieldName = new String[length];
		fieldType = new char[length];
		fieldLength = new int[length];
		decimalLength = new int[length];

		workAreaID = new int[length];
		mdxField = new int[length];
		for(int i = 0 ; i < length ; i++) {
			fieldName[i] = dbf.fieldName[i];
			fieldType[i] = dbf.fieldType[i];
			fieldLength[i] = dbf.fieldLength[i];
			decimalLength[i] = dbf.decimalLength[i];

			workAreaID[i] = dbf.workAreaID[i];
			mdxField[i] = dbf.mdxField[i];
		}
		fieldData = null;
	}
	// Same duplicate-name warning as the other constructor, reported against the new file name.
	if(report == null || fieldName == null || fieldName.length < 2) {
		return;
	}
	for(int i = 1 ; i < fieldName.length ; i++) {
		if(fieldName[i] == null || fieldName[i].length() == 0) {
			continue;
		}
		for(int j = 0 ; j < i ; j++) {
			if(fieldName[j] == null || fieldName[j].length() == 0) {
				continue;
			}
			if(fieldName[i].compareTo(fieldName[j]) == 0) {
				report.report(Reportable.WARNING, file + "の" + (j + 1) + "番目と" + (i + 1) + "番目のフィールド名[" + fieldName[i] + "]が同じです");
			}
		}
 	}
}
/**
シャローコピーのクローン
*/
@Override
public Object clone() {
	// The clone's metadata arrays go through Util.clone, but fieldData is the same object, so a
	// cell changed through either instance shows in both. storeState uses this clone as its undo
	// snapshot, so restoring brings back the schema arrays together with this same row table.
	try {
		DBFData result = (DBFData)super.clone();
		result.fieldName = (String[])Util.clone(fieldName);
		result.fieldType = (char[])Util.clone(fieldType);
		result.fieldLength = (int[])Util.clone(fieldLength);
		result.decimalLength = (int[])Util.clone(decimalLength);
		result.workAreaID = (int[])Util.clone(workAreaID);
		result.mdxField = (int[])Util.clone(mdxField);
		result.fileName = fileName;
 		result.fieldData = fieldData;
		result.shpData = shpData;
		return result;
	} catch(CloneNotSupportedException e) {
		throw new InternalError();
	}

}
/**
 * Keeps only the first snapshot per table. If the key already exists, nothing is stored and the
 * edit count is untouched, so repeated calls during one edit keep the state from before it. The
 * parent's count rises only while GeoStateEdit reports an edit in progress.
 */
@Override
public	void		storeState(Hashtable table) {
	if(!table.containsKey(this)) {
		table.put(this, this.clone());
		if(GeoStateEdit.isProcessEdit()) {
			shpData.incrementEditCount();
		}
	}
}
@Override
public	void		restoreState(Hashtable table) {
	// The stored value is typed Object, so the call below goes to restoreState(Object), which does
	// the copy. A missing or wrongly typed entry is only logged.
	Object o = table.get(this);
	if(o == null) {
		ErrorLog.println("DBFData::restoreState null this object");
	} else {
		if (o instanceof DBFData) {
			restoreState(o);
		} else {
			ErrorLog.println("DBFData::restoreState not DBFData");
		}
	}
}
@Override
public	void		restoreState(Object storeState) {
	// Copies every field back from the snapshot: metadata arrays through Util.clone, fieldData by
	// reference. Then the parent's edit count goes down during an undo and up otherwise. The
	// snapshot's shpData must be non-null.
	if(storeState == null) {
		ErrorLog.println("DBFData::restoreState null this object");
		return;
	}	if (!(storeState instanceof DBFData)) {
			ErrorLog.println("DBFData::restoreState not DBFData");
			return;
		}
		DBFData edit = (DBFData) storeState;
		fieldName = (String[])Util.clone(edit.fieldName);
		fieldType = (char[])Util.clone(edit.fieldType);
		fieldLength = (int[])Util.clone(edit.fieldLength);
		decimalLength = (int[])Util.clone(edit.decimalLength);
		workAreaID = (int[])Util.clone(edit.workAreaID);
		mdxField = (int[])Util.clone(edit.mdxField);
		fileName = edit.fileName;
		fieldData = edit.fieldData;

		shpData = edit.shpData;
		if(GeoUndoManager.isProcessUndo()) {
			shpData.decrementEditCount();
		} else {
			shpData.incrementEditCount();
		}
}
/**
メモリリーク防止用の廃棄
*/
void		delete() {
	// Sets each row's cells to null and then the row slots, leaving fieldData its length, and
	// drops names, types and file name. Afterwards getFieldCount returns 0, while the length,
	// decimal, work-area and index arrays are kept.
	if(fieldData != null) {
		for(int i = 0 ; i < fieldData.length ; i++) {
			String[] s = fieldData[i];
			if(s != null) {
				int length = s.length;
				for(int ii = 0 ; ii < length ; ii++) {
					s[ii] = null;
				}
				fieldData[i] = null;
			}
		}
	}
	fieldName = null;
	fieldType = null;
	fileName = null;
}
/**
フィールド数の取得
*/
public	int		getFieldCount() {
	// Returns 0 both for a table built without names and after delete.
	if(fieldName == null) {
		return 0;
	}
	return fieldName.length;
}
/**
フィールドの名前の変更
*/
public	void	setFieldName(int index, String name) {
	// Checks the name first, then the index. fieldName must be non-null because its length bounds
	// the index. Empty names are refused, and unlike the constructors no duplicate check is made.
	if(name == null) {
		ErrorLog.println("DBFData::setFieldName null string");
		return;
	}
	if(name.length() == 0) {
		ErrorLog.println("DBFData::setFieldName zero length");
		return;
	}
	if(index < 0 || index >= fieldName.length) {
		ErrorLog.println("DBFData::setFieldName column=" + index + " string=" + name);
		return;
	}
	fieldName[index] = name;
}
/**
フィールドのタイプの変更
*/
public	void	setFieldType(int index, char value) {
	// Accepts the five type constants plus 'M'. Any other character, FIELD_TYPE_UNKNOWN included,
	// is only logged. Stored cell strings are not rechecked against the new type.
	switch(value) {
	case FIELD_TYPE_CHAR_L :
	case FIELD_TYPE_CHAR_N :
	case FIELD_TYPE_CHAR_F :
	case FIELD_TYPE_CHAR_C :
	case FIELD_TYPE_CHAR_D :
 	case 'M' : // メモ
		if(index < 0 || index >= fieldType.length ) {
			ErrorLog.println("DBFData::setFieldType column=" + index);
			return;
		}
		fieldType[index] = value;
		return;
	default :
		ErrorLog.println("DBFData::setFieldType value=" + value);
		return ;
	}
}
/**
フィールド長の変更
@param fieldName　フィールド名
@param value　配列中の値
*/
public	void		expandFieldLength(String fieldName, String value) {
	// Only ever grows a field: the value's byte count, measured with the platform default charset,
	// replaces the length only when larger. Example: length 5 and value "abcdefg" (7 bytes) set 7,
	// while a 3-byte value leaves 5. The name lookup ignores case, and a null or empty value does
	// nothing.
	if(value == null || value.length() == 0) {
		return;
	}
	int index = getColumnIndex(fieldName);
		if(index < 0) {
		ErrorLog.println("DBFData::expandFieldLength no filed [" + fieldName + "]");
		return;
	}
	byte[] b = value.getBytes();
	if(b.length <= fieldLength[index]) {
		return;
	}
	setFieldLength(index, b.length);
}
/**
フィールド長の変更
@param index	配列中のフィールド順序
@param value　配列中の値
*/
public	void		setFieldLength(int index, int value) {
	// Accepts 1 through 255. 0, negatives and 256 up are logged and ignored. Unlike
	// expandFieldLength this can also shrink a field, and cell strings are not cut to fit.
	if(value <= 0  || 255 < value) {
		ErrorLog.println("DBFData::setFieldLength value=" + value);
		return ;
	}
	if(index < 0 || index >= fieldLength.length ) {
		ErrorLog.println("DBFData::setFieldLength column=" + index);
		return;
	}
	Chk.wrt("DBFData::setFieldLength expand " + fieldLength[index] + " -> " + value);
	fieldLength[index] = value;
}
/**
小数点以下桁数の変更
@param index	配列中のフィールド順序
@param value　配列中の値
*/
public	void		setDecimalLength(int index, int value) {
	// Zero is accepted, as for integer fields with no decimals. The value range is checked before
	// the index.
	if(value < 0 || 255 < value) {
		ErrorLog.println("DBFData::setDecimalLength value=" + value);
		return;
	}
	if(index < 0 || index >= decimalLength.length) {
		ErrorLog.println("DBFData::setDecimalLength column=" + index);
		return;
	}
	decimalLength[index] = value;
}
/**
フィールドを削除する
@param index　フィールドのインデックス
*/
void		deleteAttrbute(int index) {
	// Removes column index from all six metadata arrays and from every non-null row through
	// Util.deleteIndex, so later columns shift left. Example: fields A,B,C with index 1 leave A,C,
	// and a held index 2 for C must become 1.
	if(fieldName == null) {
		ErrorLog.println("DBFData::deleteAttrbute null fieldName");
		return;
	}
	if(index < 0 || fieldName.length <= index) {
		ErrorLog.println("DBFData::deleteAttrbute column=" + index);
		return;
	}
	fieldName = Util.deleteIndex(fieldName, index);
	fieldType = Util.deleteIndex(fieldType, index);
	fieldLength = Util.deleteIndex(fieldLength, index);
	decimalLength = Util.deleteIndex(decimalLength, index);
	workAreaID = Util.deleteIndex(workAreaID, index);
	mdxField = Util.deleteIndex(mdxField, index);

	if(fieldData == null) {
		return;
	} else {
		for(int i = 0 ; i < fieldData.length ; i++) {
			if(fieldData[i] != null) {
				fieldData[i] = Util.deleteIndex(fieldData[i], index);
			}
		}
	}
}
/**
属性データを消去する（フィールド情報は残る）
*/
void		deleteFieldData() {
	// Keeps fieldData at its length with null slots, so getRecordCount still returns the old count
	// while row-based getters log and return defaults.
	if(fieldData == null) {
		return;
	} else {
		for(int i = 0 ; i < fieldData.length ; i++) {
			String[] s = fieldData[i];
			if(s != null) {
				int length = s.length;
				for(int ii = 0 ; ii < length ; ii++) {
					s[ii] = null;
				}
				fieldData[i] = null;
			}
		}
	}
}
/**
属性文字列の設定
@param rowIndex	設定対象レコード
@param columnIndex	設定対象列のインデックス
@param value　設定する値
*/
void		setData(int rowIndex, int columnIndex, String value) {
	// The row must be non-null, since its length bounds the column. Slots nulled by removeRecord
	// or deleteFieldData cannot be written here.
	if(fieldData == null) {
		ErrorLog.println("DBFData::setData null fieldData");
		return;
	}
	if(rowIndex < 0 || fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::setData rowIndex=" + rowIndex);
		return;
	}
	if(columnIndex < 0 || fieldData[rowIndex].length <= columnIndex) {
		ErrorLog.println("DBFData::setData columnIndex=" + columnIndex);
		return;
	}
	fieldData[rowIndex][columnIndex] = value;
}
/**
レコード数
*/
int			getRecordCount() {
	// Counts slots, including rows nulled by removeRecord, so indices of later records stay
	// stable.
	if(fieldData != null) {
		return fieldData.length;
	} else {
		return 0;
	}
}
/**
属性名の取得
@param index	フィールドのインデックス
@return	属性名
*/
public	String		getFieldName(int index) {
	// fieldName must be non-null. An out-of-range index returns null without logging.
	if(index < 0 || index >= fieldName.length) {
		return null;
	}
	return fieldName[index];
}
/**
属性名の配列全体
@return	属性名の配列全体
*/
public	String[]	getFieldNames() {
	// Returns the internal array itself, so a caller writing into it renames this object's fields.
	return fieldName;
}
/**
フィールドタイプの配列全体
@return	フィールドタイプの配列全体
*/
public char[]	getFieldType() {
	return fieldType;
}
/**
フィールドタイプの取得
*/
public char		getFieldType(int column) {
	// No bounds check: an out-of-range column throws ArrayIndexOutOfBoundsException.
	return fieldType[column];
}
/**
フィールドタイプの名前の取得
*/
static public String getFieldTypeName(char c) {
	// Covers the same letters setFieldType accepts. Anything else is logged and gives an empty
	// string.
	switch(c) {
	case 'C' : return "文字列";
	case 'N' : return "整数";
	case 'F' : return "実数";
	case 'D' : return "日付";
	case 'L' : return "論理";
	case 'M' : return "メモ";
	default:
		ErrorLog.println("DBFData::getFieldTypeName value=" + c);
		return "";
	}
}
/**
数値属性のフィールドか
@param columnName	列の名前
@return	数値属性である
*/
final	public	boolean	isNumberField(String columnName) {
	// The lookup ignores case. An unknown name gives false without a log, unlike a bad index.
	int columnIndex = getColumnIndex(columnName);
	if(columnIndex == -1) {
		return false;
	}
	return isNumberField(columnIndex);
}
/**
数値属性のフィールドか
@param columnIndex	列のインデックス
@return	数値属性である
*/
final	public	boolean	isNumberField(int columnIndex) {
	if(columnIndex < 0 || fieldType.length <= columnIndex) {
		ErrorLog.println("DBFData::isNumberField columnIndex=" + columnIndex);
		return false;
	}
	// D counts as numeric along with N and F, while C, L and M do not. isIntegerField and
	// isFloatField narrow this to N and F alone.
	switch(fieldType[columnIndex]) {
		case FIELD_TYPE_CHAR_N :	// 整数
		case FIELD_TYPE_CHAR_D :	// 日付
		case FIELD_TYPE_CHAR_F :	// 実数
			return true;
	}
	return false;
}
/**
整数属性のフィールドか
@param columnIndex	列のインデックス
@return	整数属性である
*/
final	public	boolean	isIntegerField(int columnIndex) {
	if(columnIndex < 0 || fieldType.length <= columnIndex) {
		ErrorLog.println("DBFData::isIntegerField columnIndex=" + columnIndex);
		return false;
	}
	switch(fieldType[columnIndex]) {
		case FIELD_TYPE_CHAR_N :	// 整数
			return true;
	}
	return false;
}
/**
実数属性のフィールドか
@param columnIndex	列のインデックス
@return	実数属性である
*/
final	public	boolean	isFloatField(int columnIndex) {
	if(columnIndex < 0 || fieldType.length <= columnIndex) {
		ErrorLog.println("DBFData::isFloatField columnIndex=" + columnIndex);
		return false;
	}
	switch(fieldType[columnIndex]) {
		case FIELD_TYPE_CHAR_F :	// 実数
			return true;
	}
	return false;
}
/**
属性のバイト長全体
*/
public	int[]		getFieldLength() {
	return fieldLength;
}
/**
属性のバイト長
@param index　インデックス番号
@return	バイト数
*/
public int			getFieldLength(int index) {
	return fieldLength[index];
}
/**
属性のバイト数の取得
@param name　フィールド名
@return	バイト数 該当なしは -1
*/
final	public	int		getFieldLength(String name) {
	// The first case-insensitive match wins. -1 means no match or no fields, and must be checked
	// before it is used as a length.
	if(name == null || name.length() == 0) {
		return -1;
	}
	if(fieldName == null) {
		return -1;
	}else {
		for(int i = 0 ; i < fieldName.length ; i++) {
			if(fieldName[i] != null) {
				if(name.compareToIgnoreCase(fieldName[i]) == 0) {
					return fieldLength[i];
				}
			}
		}
	}
	Chk.wrt("DBFData::getFieldLength not match string=[" + name + "]");
	return -1;
}
/**
属性の小数点以下桁数全体
*/
public	int[]		getDecimalLength() {
	return decimalLength;
}
/**
属性の小数点以下桁数
@param index　インデックス番号
@return	小数点以下桁数
*/
public	int			getDecimalLength(int index) {
	// An out-of-range index gives 0, the same as a field with no decimals.
	if(index < 0 || decimalLength.length <= index) {
		return 0;
	}
	return decimalLength[index];
}
/**
属性の小数点以下桁数の取得
@param name　フィールド名
@return	小数点以下桁数 該当なしは 0
*/
final	public	int		getDecimalLength(String name) {
	// An unknown name gives 0, so a missing field looks like one with zero decimals. hasFieldName
	// tells the two apart.
	if(name == null || name.length() == 0) {
		return 0;
	}
	if(fieldName == null) {
		return 0;
	}else {
		for(int i = 0 ; i < fieldName.length ; i++) {
			if(fieldName[i] != null) {
				if(name.compareToIgnoreCase(fieldName[i]) == 0) {
					return decimalLength[i];
				}
			}
		}
	}
	Chk.wrt("DBFData::getDecimalLength not match string=[" + name + "]");
	return 0;
}
/**
属性の作業属性全体
@return	フィールドの配列全体
*/
public	int[]		getWorkAreaID() {
	return workAreaID;
}
/**
属性の索引区分全体
@return	フィールドの配列全体
*/
public int[]		getMdxField() {
	return mdxField;
}
/**
一つのレコードの属性値
*/
public	String[]	getFieldValues(int index) {
	// Returns the stored row itself, so writes into it change this table. The row may be null
	// after removeRecord.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getFieldValues null fieldData");
		return null;
	}
	if(index < 0 ||  fieldData.length <= index) {
		ErrorLog.println("DBFData::getFieldValues rowIndex=" + index);
		return null;
	}
	return fieldData[index];
}
/**
フィールド文字列のコピー的に取得
*/
public	String[]		getFieldCopy(int index) {
	// Builds a new array of fieldName.length cells, so edits to the result do not reach the table.
	// The stored row must be non-null and at least that long.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getFieldCopy null fieldData");
		return null;
	}
	if(index < 0 ||  fieldData.length <= index) {
		ErrorLog.println("DBFData::getDataCopy rowIndex=" + index);
		return null;
	}
	if(fieldName == null || fieldName.length == 0) {
		return null;
	}
	String[] result = new String[fieldName.length];
	for(int i = 0 ; i < fieldName.length ; i++) {
		result[i] = fieldData[index][i];
	}
	return result;
}
/**
フィールド文字列の位置を取得
@param name 文字列
@return int
*/
public	int		getColumnIndex(String name) {
	// Scans columns in order with a case-insensitive match, skipping null or empty names, so the
	// first matching column wins.
	if(name == null || name.length() == 0) {
		return -1;
	}
	if(fieldName == null || fieldName.length == 0) {
		return -1;
	}
	for(int i = 0 ; i < fieldName.length ; i++) {
		if(fieldName[i] != null && fieldName[i].length() != 0) {
			if(name.compareToIgnoreCase(fieldName[i]) == 0) {
				return i;
			}
		}
	}
	return -1;
}
/**
フィールド文字列の位置を取得
@param names 文字列の配列　両方に存在しているか？最初に見つかったインデックスを返す
@return int
*/
public	int		getColumnIndex(String[] names) {
	// Candidates are tried in the order given, not column order. For names {"X","Y"} and fields
	// Y,X the result is 1, because X is tried first and sits at column 1. Null or empty candidates
	// are skipped, and -1 means none matched.
	if(names == null) {
		return -1;
	}
	if(fieldName == null || fieldName.length == 0) {
		return -1;
	}
	for(int i = 0 ; i < names.length ; i++) {
		if(names[i] != null && names[i].length() != 0) {
			for(int j = 0 ; j < fieldName.length ; j++) {
				if(fieldName[j] != null && fieldName[j].length() != 0) {
					if(names[i].compareToIgnoreCase(fieldName[j]) == 0) {
						return j;
					}
				}
			}
		}
	}
	return -1;
}
/**
一つのレコードを文字列表現の表示用文字列に変換して取得
@param index　レコードのインデックス
@return	文字列全体
*/
public	String		getAttributeMessage(int index) {
	// Every failure returns "", which cannot be told apart from a record whose only cell is empty.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getAttributeMessage null fieldData");
		return "";
	}
	if(index < 0 ||  fieldData.length <= index) {
		ErrorLog.println("DBFData::getAttributeMessage rowIndex=" + index);
		return "";
	}
	if(fieldName == null || fieldName.length == 0) {
		return "";
	}
	return getAttributeMessage(fieldData[index]);
}
/**
一つのレコードを文字列表現の表示用文字列に変換して取得
@param field　レコード
@return	文字列全体
*/
static		String		getAttributeMessage(String[] field) {
	// Joins cells with ", " and adds nothing after the last. A null cell shows as "null" through
	// StringBuffer.append, so {"a", null, "c"} gives "a, null, c". The array must be non-null; an
	// empty one gives "".
	int length =  field.length;
	int size = length - 1;
	StringBuffer sb = new StringBuffer();
	for(int i = 0 ; i < length ; i++) {
		sb.append(field[i]);
		if(i != size) {
			sb.append(", ");
		}
	}
	return sb.toString();
}
/**
属性文字列の取得（指定された位置）
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス。
@return	文字列
*/
public	String		getAttributeString(int rowIndex, int columnIndex) {
	// Failures here give "", but a stored null cell comes back as null from the static method, so
	// callers can still receive null.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getAttributeString null fieldData");
		return "";
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::getAttributeString rowIndex=" + rowIndex);
		return "";
	}
	if(fieldName == null || fieldName.length == 0) {
		return "";
	}
	if(fieldData[rowIndex] == null) {
		return "";
	}
	return getAttributeString(fieldData[rowIndex], columnIndex);
}
/**
属性文字列の取得（指定された位置）
@param	field 属性文字列の配列
@param	index 配列のインデックス。
@return	文字列
*/
static		String		getAttributeString(String[] field , int index) {
	// A negative or too-large index returns "" after a Chk.wrt trace rather than an ErrorLog
	// entry.
	if(field == null || field.length == 0) {
		return "";
	}
	if(index < 0 || field.length <= index) {
		Chk.wrt("DBFData::getAttributeString out index=" + index);
		return "";
	}
	return field[index];
}
/**
属性情報を取得
@param rowIndex　該当レコードのインデックス
@param codeType	属性の内部コード
@return	属性情報　AttrInfo
*/
public	AttrInfo	getAttrInfo(SHPRecord rec, int rowIndex, int codeType, SHPCode2Name	code2name) {
	// The record number passed down is rowIndex + 1, so the first record shows as 1.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getAttrInfo null fieldData");
		return null;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::getAttrInfo rowIndex=" + rowIndex);
		return null;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::getAttrInfo null rowIndex=" + rowIndex);
		return null;
	}
	return getAttrInfo(rec, fieldName, fieldData[rowIndex], rowIndex + 1 , codeType, code2name);
}
/**
属性情報を取得
@param names　属性名の配列
@param values　属性の配列
@return	属性情報　AttrInfo
*/
static	AttrInfo	getAttrInfo(SHPRecord rec, String[] names, String[] values, int no, int codeType, SHPCode2Name	code2name) {
	// For each column, a display name comes first from code2name when the value is an integer that
	// fits in int, then from SHPAttributeNote if none was found. After the columns, a blank entry
	// is added, then the record number when no is positive. values must be at least as long as
	// names. With no names, an empty AttrInfo comes back without the trailing entries.
	if(names == null || names.length == 0) {
		return new AttrInfo(4);
	}
	int length = names.length;
	AttrInfo result = new AttrInfo(length + 4);
	for(int i = 0 ; i < length ; i++ ) {
		String itemName = null;
		if(code2name != null) {
			// コード値を名称に変換
			if(values[i] != null && values[i].length() > 0 && StringUtil.isIntegerNumber(values[i])) {
				if(StringUtil.isInsideInteger(values[i])) {	//int型に入る
					int ivalue = StringUtil.parseInt(values[i]);
					itemName = code2name.getNameFromCode(codeType, names[i] , ivalue);
				}
			}
		}
		if(itemName == null) {
			itemName =  SHPAttributeNote.getAttributeNote(rec, names[i], values[i]);
		}
 		if(itemName != null && itemName.length() > 0) {
			result.addAttribute(names[i], values[i], itemName, true, true);
		} else {
			result.addAttribute(names[i], values[i], null, true, true);
  		}
	}
	result.addAttribute("", "", null, false, false);
	if(no > 0) {
		result.addAttribute("レコード番号", Integer.toString(no), null, false, false);
	}
	return result;
}
/**
有効な数値属性か。数値の科学表記も数値とする
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@return	有効な数値属性か
*/
public	boolean	isNumberExponent(int rowIndex, int columnIndex) {
	// Only the upper column bound is checked, so columnIndex must not be negative. Empty or null
	// cells count as not numeric.
	if(fieldData == null) {
		ErrorLog.println("DBFData::isNumberExponent null fieldData");
		return false;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::isNumberExponent rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::isNumberExponent null rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex].length <= columnIndex) {
		ErrorLog.println("DBFData::isNumberExponent columnIndex=" + columnIndex);
		return false;
	}
	String value = fieldData[rowIndex][columnIndex];
	if(value == null || value.length() == 0) {
		Chk.wrt("DBFData::isNumberExponent empty string");
		return false;
	}
	return StringUtil.isNumberExponent(value);
}
/**
有効な数値属性か。数値の科学表記は数値としない
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@return	有効な数値属性か
*/
public	boolean	isNumberFull(int rowIndex, int columnIndex) {
	// Same checks as isNumberExponent, with StringUtil.isNumberFull as the final test.
	if(fieldData == null) {
		ErrorLog.println("DBFData::isNumberFull null fieldData");
		return false;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::isNumberFull rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::isNumberFull null rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex].length <= columnIndex) {
		ErrorLog.println("DBFData::isNumberFull columnIndex=" + columnIndex);
		return false;
	}
	String value = fieldData[rowIndex][columnIndex] ;
	if(value == null || value.length() == 0) {
		Chk.wrt("DBFData::isNumberFull empty string");
		return false;
	}
	return StringUtil.isNumberFull(value);
}
/**
属性文字列を数値のDouble（実数）に変換して取得
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@return	数値のdouble
*/
public	double		getAttributeDouble(int rowIndex, int columnIndex) {
	// Every failure and any non-numeric text give 0.0, the same as a stored zero. Where that
	// matters, call isNumberExponent first.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getAttributeDouble null fieldData");
		return 0.0;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::getAttributeDouble rowIndex=" + rowIndex);
		return 0.0;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::getAttributeDouble null rowIndex=" + rowIndex);
		return 0.0;
	}
	return getAttributeDouble(fieldData[rowIndex], columnIndex);
}
/**
属性文字列を数値のDouble（実数）に変換して取得
@param field		レコードの配列
@param columnIndex	属性のインデックス
@return	属性のdouble
*/
static	double		getAttributeDouble(String[] field , int columnIndex) {
	// The text must pass isNumberExponent before parseDouble runs. Empty, null and non-numeric
	// cells give 0.0.
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::getAttributeDouble columnIndex=" + columnIndex);
		return 0.0;
	}
	String value = field[columnIndex];
	if(value == null || value.length() == 0) {
		Chk.wrt("DBFData::getAttributeDouble empty string");
		return 0.0;
	}
	if(!StringUtil.isNumberExponent(value)) {
		Chk.wrt("DBFData::getAttributeDouble not number");
		return 0.0;
	}
	return StringUtil.parseDouble(value);
}
/**
科学表記を含まない属性文字列を数値のDouble（実数）に変換して取得
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@return	属性のdouble
*/
public	double		getAttributeDoubleFull(int rowIndex, int columnIndex) {
	// Works like getAttributeDouble, but the text must pass isNumberFull and is parsed with
	// parseDoubleFull.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getAttributeDoubleFull null fieldData");
		return 0.0;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::getAttributeDoubleFull rowIndex=" + rowIndex);
		return 0.0;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::getAttributeDoubleFull null rowIndex=" + rowIndex);
		return 0.0;
	}
	return getAttributeDoubleFull(fieldData[rowIndex], columnIndex);
}
/**
科学表記を含まない属性文字列を数値のDouble（実数）に変換して取得
@param field		レコードの配列
@param columnIndex	属性のインデックス
@return	属性のdouble
*/
static	double		getAttributeDoubleFull(String[] field , int columnIndex) {
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::getAttributeDoubleFull columnIndex=" + columnIndex);
		return 0.0;
	}
	String value = field[columnIndex];
	if(value == null || value.length() == 0) {
		Chk.wrt("DBFData::getAttributeDoubleFull empty string");
		return 0.0;
	}
	if(!StringUtil.isNumberFull(value)) {
		Chk.wrt("DBFData::getAttributeDoubleFull not full number");
		return 0.0;
	}
	return StringUtil.parseDoubleFull(value);
}
/**
属性を数値のint（整数）に変換して取得
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@return	属性のint
*/
public	int			getAttributeInt(int rowIndex, int columnIndex) {
	// Every failure, an empty cell included, returns 0, the same as a stored 0.
	if(fieldData == null) {
		ErrorLog.println("DBFData::getAttributeInt null fieldData");
		return 0;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::getAttributeInt rowIndex=" + rowIndex);
		return 0;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::getAttributeInt null rowIndex=" + rowIndex);
		return 0;
	}
	if(fieldData[rowIndex].length <= columnIndex) {
		ErrorLog.println("DBFData::getAttributeInt columnIndex=" + columnIndex);
		return 0;
	}
	return getAttributeInt(fieldData[rowIndex], columnIndex);
}
/**
属性を数値のint（整数）に変換して取得
@param field		レコードの配列
@param columnIndex	属性のインデックス
@return	属性のint
*/
static	int			getAttributeInt(String[] field , int columnIndex) {
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::getAttributeInt columnIndex=" + columnIndex);
		return 0;
	}
	String value = field[columnIndex];
	if(value == null || value.length() == 0) {
		return 0;
	}
	// Text with e or E after its first character is parsed as a double. It is then nudged 0.00001
	// away from zero and truncated toward zero, so values just short of a whole number reach it.
	// Example: "2.999999e0" gives 2.999999 + 0.00001 = 3.000009, hence 3. "-2.999999e0" gives -3,
	// and "1.5e0" gives 1. Other text must pass isIntegerNumber, otherwise the result is 0.
	if((value.indexOf('e') > 0) || (value.indexOf('E') > 0)) {
		double v =  StringUtil.parseDoubleException(value);
		if(v >= 0.0) {
			return (int)(v + 0.00001);
		} else {
			return (int)(v - 0.00001);
		}
	}
	if(!StringUtil.isIntegerNumber(value)) {
		Chk.wrt("DBFData::getAttributeInt not number [" + value + "]");
		return 0;
	}
	return StringUtil.parseInt(value);
}
/**
属性を数値のDouble（実数）に変換して設定
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
*/
public	boolean		setAttributeDouble(int rowIndex, int columnIndex, double value) {
	// decimalLength and fieldType are indexed with columnIndex before the static method's bound
	// check, so columnIndex must lie within the metadata arrays. The formatted string is not
	// checked against fieldLength.
	if(fieldData == null) {
		ErrorLog.println("DBFData::setAttributeDouble null fieldData");
		return false;
	}
	if(rowIndex < 0 ||  fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::setAttributeDouble rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::setAttributeDouble null rowIndex=" + rowIndex);
		return false;
	}
	return setAttributeDouble(fieldData[rowIndex], columnIndex, value, decimalLength[columnIndex], fieldType[columnIndex]);
}
/**
属性を数値のDouble（実数）に変換して設定
@param field		レコードの配列
@param columnIndex	属性のインデックス
@param value		設定する値
@param decimalLength		小数点以下桁数
@param fieldType	フィールドのタイプ
@return	設定の成否 成功
*/
static	boolean		setAttributeDouble(String[] field , int columnIndex, double value, int decimalLength, char fieldType) {
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::setAttributeDouble columnIndex=" + columnIndex);
		return false;
	}
	// F fields as well as all other types are written through Fmt with the field's decimal count.
	field[columnIndex] = Fmt.fmt(value, decimalLength);
	return true;
}
/**
属性を数値のInt（整数）に変換して設定
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
*/
public	boolean		setAttributeInt(int rowIndex, int columnIndex, int value) {
	if(fieldData == null) {
		ErrorLog.println("DBFData::setAttributeInt null fieldData");
		return false;
	}
	if(rowIndex < 0 || fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::setAttributeInt rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::setAttributeInt null rowIndex=" + rowIndex);
		return false;
	}
	return setAttributeInt(fieldData[rowIndex], columnIndex, value);
}
/**
属性を数値のint（整数）に変換して設定
@param field		レコードの配列
@param columnIndex	属性のインデックス
@param value		設定する値
@return	設定の成否 成功
*/
static	boolean		setAttributeInt(String[] field , int columnIndex, int value) {
	// Stores Integer.toString(value), for example -42 as "-42". Neither type nor field length is
	// checked, so a value wider than the field is kept as is.
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::setAttributeInt columnIndex=" + columnIndex);
		return false;
	}
	String oldStr = field[columnIndex];
	field[columnIndex] = Integer.toString(value);
	return true;
}
/**
属性を文字列に変換して設定
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@param value		設定する値
@return	設定の成否 成功
*/
public	boolean	setAttributeString(int rowIndex, int columnIndex, String value) {
	// Stores value unchanged, null included, with no type or length check. setAttributeMisc is the
	// variant that reports such problems.
	if(fieldData == null) {
		ErrorLog.println("DBFData::setAttributeString null fieldData");
		return false;
	}
	if(rowIndex < 0 || fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::setAttributeString rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::setAttributeString null rowIndex=" + rowIndex);
		return false;
	}
	return setAttributeString(fieldData[rowIndex], columnIndex , value);
}
/**
属性を文字列に変換して設定
@param field		レコードの配列
@param columnIndex	属性のインデックス
@param value		設定する値
@return	設定の成否 成功
*/
static boolean	setAttributeString(String[] field, int columnIndex, String value) {
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::setAttributeString columnIndex=" + columnIndex);
		return false;
	}
	field[columnIndex] = value;
	return true;
}
/**
属性文字列を設定
@param rowIndex　該当レコードのインデックス
@param columnIndex	属性のインデックス
@param value		設定する値
@param report	バイト数が超える場合などで報告 NULL可
@return		設定の成否 成功
*/
public	boolean	setAttributeMisc(int rowIndex, int columnIndex, String value, Reportable report) {
	// The row must exist. The value is then stored whatever the validation finds, and warnings go
	// only to report when it is non-null.
	if(fieldData == null) {
		ErrorLog.println("DBFData::setAttributeMisc null fieldData");
		return false;
	}
	if(rowIndex < 0 || fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::setAttributeMisc rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::setAttributeMisc null rowIndex=" + rowIndex);
		return false;
	}
	return setAttributeMisc(fieldData[rowIndex], columnIndex , value, this, report);
}
/**
文字列を属性に変換して設定
@param	field		レコードの配列
@param	columnIndex	属性のインデックス
@param	value		設定する値
@param	dbf		属性を収納しているDBF
@param	report	バイト数が超える場合などで報告 NULL可
@return		設定の成否 成功
*/
static boolean	setAttributeMisc(String[] field, int columnIndex, String value,  DBFData dbf, Reportable report) {
	// Returns true whenever the column is in range, even when isValidValueMisc returned a message.
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::setAttributeMisc columnIndex=" + columnIndex);
		return false;
	}
	isValidValueMisc(columnIndex, value, dbf, report);	// エラー判定だけして属性値を設定する。
	field[columnIndex] = value;
	return true;
}
/**
特定の属性値を指定された値にする。
@param fieldname  属性名
@param value	属性の値
*/
public	void		initializeAttributeString(String fieldname, String value) {
	// A name matched ignoring case sets that column in every row, and every row slot must be
	// non-null because each is indexed directly. An unknown name only logs.
	int columnIndex = getColumnIndex(fieldname);
	if(columnIndex < 0) {
		ErrorLog.println("DBFData::initializeAttributeString no fieldName [" + fieldname + "]");
	} else {
		int	lengthRecord = (fieldData == null) ? 0 : fieldData.length;
		for(int i = 0 ; i < lengthRecord ; i++) {
			fieldData[i][columnIndex] = value;
		}
	}
}
/**
レコードを削除する。
@param rowIndex	レコードの順番
*/
void		removeRecord(int rowIndex) {
	// Leaves a null slot instead of shrinking, so other records keep their indices and
	// getRecordCount is unchanged. Most row getters then log and return defaults for this index.
	if(fieldData == null) {
		ErrorLog.println("DBFData::removeRecord null fieldData");
		return;
	}
	if(rowIndex < 0 || fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::removeRecord rowIndex=" + rowIndex);
		return;
	}
	fieldData[rowIndex] = null;
}
/**
全体を出力する (デバッグ用)。
*/
void		print(PrintStream printStream) {
	// Prints names, then types, each as one comma-separated line, then one line per record. Every
	// row must be non-null and hold at least as many cells as there are names, because each cell
	// is read directly.
	if(fieldName == null || fieldName.length == 0) {
	} else {
		int length = fieldName.length;	// フィールド数
		int lastIndex =  length - 1;
		for(int i = 0 ; i < length ; i++) {	// 名前
			if(i == lastIndex) {
				printStream.println(fieldName[i]);
				} else {
				printStream.print(fieldName[i] + ",");
			}
		}
		for(int i = 0 ; i < length ; i++) {	// タイプ
			if(i == lastIndex) {
				printStream.println(fieldType[i]);
				} else {
				printStream.print(fieldType[i] + ",");
			}
		}
		// データ
		if(fieldData != null) {
			int lengthRecord =  fieldData.length;	// レコード数
			for(int i = 0 ; i < lengthRecord ; i++) {
					for(int j = 0 ; j < length ; j++) {
						if(j == lastIndex) {
							printStream.println(fieldData[i][j]);
							} else {
							printStream.print(fieldData[i][j] + ",");
						}
					}
			}
		}
	}
}
/**
レコードに属性値が有るか
*/
public	boolean	hasAttributeValue(int rowIndex, int columnIndex) {
	// An empty string counts as no value, the same as null.
	if(fieldData == null) {
		ErrorLog.println("DBFData::hasAttributeValue null fieldData");
		return false;
	}
	if(rowIndex < 0 || fieldData.length <= rowIndex) {
		ErrorLog.println("DBFData::hasAttributeValue rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex] == null) {
		ErrorLog.println("DBFData::hasAttributeValue null rowIndex=" + rowIndex);
		return false;
	}
	if(fieldData[rowIndex].length <= columnIndex) {
		ErrorLog.println("DBFData::hasAttributeValue columnIndex=" + columnIndex);
		return false;
	}
	return hasAttributeValue(fieldData[rowIndex], columnIndex);
}
/**
属性文字列に値があるか
@param	field			レコードの配列
@param	columnIndex		属性のインデックス
@return	属性文字列に値があるか
*/
static boolean	hasAttributeValue(String[] field, int columnIndex) {
	if(field.length <= columnIndex) {
		ErrorLog.println("DBFData::hasAttributeValue columnIndex=" + columnIndex);
		return false;
	}
	String value = field[columnIndex];
	if(value == null || value.length() == 0) {
		return false;
	} else {
		return true;
	}
}
/**
先頭を除いて同じ属性レコードか
@param	src		抽出元
@param	dst		抽出先
@return	同じレコードか
*/
static final boolean	isSameAttributeWithoutFirst(String[] src, String[] dst) {
	// Null and empty arrays count as equal to each other, and arrays of different lengths are
	// logged and unequal. Column 0 is skipped.
	if(src == null || src.length == 0) {
		if(dst == null || dst.length == 0) {
			return true;
		} else {
			return false;
		}
	}
	if(dst == null || dst.length == 0) {
		return false;
	}
	if(src.length != dst.length) {
		ErrorLog.println("DBFData::isSameRecordWithoutFirst not same length");
		return false;
	}
	for(int i = 1 ; i < src.length ; i++) {
		if(!isSameAttribute(src[i], dst[i])) {
			return false;
		}
	}
	return true;
}
/**
指定されたインデックスを除いて同じ属性レコードか
@param	src レコードの配列
@param	dst レコードの配列
@param	one 指定されたインデックス
@return	同じレコードか
*/
static final boolean	isSameAttributeWithoutOne(String[] src, String[] dst, int one) {
	// If one lies outside 0..length-1 nothing is skipped, so the result equals isSameAttribute on
	// the same arrays.
	if(src == null || src.length == 0) {
		if(dst == null || dst.length == 0) {
			return true;
		} else {
			return false;
		}
	}
	if(dst == null || dst.length == 0) {
		return false;
	}
	if(src.length != dst.length) {
		ErrorLog.println("DBFData::isSameRecordWithoutOne not same length");
		return false;
	}
	for(int i = 0 ; i < src.length ; i++) {
		if(i == one) {
			continue;
		}
		if(!isSameAttribute(src[i], dst[i])) {
			return false;
		}
	}
	return true;
}
/**
同じ属性レコードか
@param	src レコードの配列
@param	dst レコードの配列
@return	同じレコードか
*/
static final boolean	isSameAttribute(String[] src, String[] dst) {
	// Same null and length rules as the variants above, with every cell compared by the string
	// overload below.
	if(src == null || src.length == 0) {
		if(dst == null || dst.length == 0) {
			return true;
		} else {
			return false;
		}
	}
	if(dst == null || dst.length == 0) {
		return false;
	}
	if(src.length != dst.length) {
		ErrorLog.println("DBFData::isSameRecord not same length");
		return false;
	}
	for(int i = 0 ; i < src.length ; i++) {
		if(!isSameAttribute(src[i], dst[i])) {
			return false;
		}
	}
	return true;
}
/**
同じ属性か
両方とも空の場合は同じ属性とする。
@param	src 属性文字列
@param	dst 属性文字列
@return	同じ属性か
*/
static private final boolean	isSameAttribute(String src, String dst) {
	// Null and "" are equal. Other text compares exactly and case-sensitively, unlike field-name
	// lookups.
	if(src == null || src.length() == 0) {
		if(dst == null || dst.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	if(dst == null || dst.length() == 0) {
		return false;
	}
	if(src.compareTo(dst) == 0) {
		return true;
	}
	return false;
}
/**
フィールド名がDBFにあるか
@param	name		フィールド名
@return	チェック結果
*/
final	public	boolean	hasFieldName(String name) {
	// Gives true exactly when getColumnIndex(name) would find a column.
	if(name == null || name.length() == 0) {
		return false;
	}
	if(fieldName == null) {
		return false;
	} else {
		for(int i = 0 ; i < fieldName.length ; i++) {
			if(fieldName[i] != null) {
				if(name.compareToIgnoreCase(fieldName[i]) == 0) {
					return true;
				}
			}
		}
	}
	return false;
}
/**
同じ属性か
@param	f2	同じ属性かチェック対照
@param	isStrict	フィールド長の一致まで調べる
@return	不一致を表す文字列 同じなら null
*/
public	String	isSameFieldDefinition(DBFData f2, boolean isStrict) {
	// Returns null when neither side has fields, otherwise collects one line per difference. Names
	// compare ignoring case, and a name null on one side only counts as different. Types must
	// match exactly. With isStrict lengths must be equal; otherwise only a length smaller than
	// f2's is flagged, so 10 against 12 is reported and 12 against 10 is not. f2's type and length
	// arrays must be as long as this object's.
	if(fieldName == null || f2.fieldName == null) {
		if(fieldName == null && f2.fieldName == null) {
			return null;
		}
		return "属性の数が異なる";
	}
	if(fieldName.length != f2.fieldName.length) {
		return  "属性の数が異なる";
	}
	String status = "";
	for(int i = 0 ; i < fieldName.length ; i++) {
		if((fieldName[i] != null) && (f2.fieldName[i] != null)) {
			if(fieldName[i].compareToIgnoreCase(f2.fieldName[i]) != 0) { 	// fieldName
				status +=  (i + 1) + "番目のフィールド名が異なる[" + fieldName[i] + "]-[" + f2.fieldName[i] + "]\n";
			}
		} else if((fieldName[i] == null) && (f2.fieldName[i] == null)) {
		} else {
			status +=  (i + 1) + "番目のフィールド名が異なる\n";
		}
	}
	for(int i = 0 ; i <  fieldType.length ; i++) {
 		if(fieldType[i] != f2.fieldType[i]) {
			status += (i + 1) + "番目のフィールド型が異なる[" + fieldType[i] + "]-[" + f2.fieldType[i] + "]\n";
		}
	}
	for(int i = 0 ; i < fieldLength.length ; i++) {
		if(isStrict) {
			if(fieldLength[i] != f2.fieldLength[i]) {
				status += (i + 1) + "番目のフィールド長が異なる[" + fieldLength[i] + "]-[" + f2.fieldLength[i] + "]\n";
				}
			} else {
			if(fieldLength[i] < f2.fieldLength[i]) {
				status += (i + 1) + "番目のフィールド長が小さい[" + fieldLength[i] + "]-[" + f2.fieldLength[i] + "]\n";
			}
		}
	}
	if(status == null || status.length() == 0) {
		return null;
	} else {
		return status;
	}
}
/**
同じ属性か
@param	def	同じ属性かチェック対照
@return	不一致を表す文字列 同じなら null
*/
public	String	isSubsetFieldDefinition(DBFData def) {
	// Checks that this table's columns fit into def. Every non-empty name here must exist in def,
	// ignoring case and position, with the same type; lengths are not compared. No fields here
	// gives null at once, and more fields here than in def fails before any name is checked. def's
	// names go to compareToIgnoreCase and must be non-null. null means all matched.
	if(fieldName == null || fieldName.length == 0) {
		return null;
	}
	if(def.fieldName == null || def.fieldName.length == 0) {
		return "参照側の属性がない";
	}
	if(fieldName.length > def.fieldName.length) {
		return  "属性の数が多い";
	}
	String status = null;
	for(int i = 0 ; i < fieldName.length ; i++) {
		if(fieldName[i] == null || fieldName[i].length() == 0) {
			continue;
		}
		int index = -1;
		for(int j = 0 ; j < def.fieldName.length ; j++) {
			if(fieldName[i].compareToIgnoreCase(def.fieldName[j]) == 0) {
				index = j;
				break;
			}
		}
		if(index < 0) {
			status = (status == null ? "" : status) + (i + 1) + "番目のフィールド名[" + fieldName[i] + "と同じフィールド名なし\n";
			continue;
		}
		if(fieldType[i] != def.fieldType[index]) {
			status = (status == null ? "" : status) + (i + 1) + "番目の[" + fieldName[i] + "]のフィールド型が異なる[" + fieldType[i] + "]-[" + def.fieldType[index] + "]\n";
		}
	}
	return status;
}
/**
属性の追加を行う。
@param name フィールド名
@param type フィールドタイプ
@param length フィールド長
@param decimal 小数点以下の長さ
@param defVal　設定する値
*/
void	appendAttribute(String name, char type, int length, int decimal, String defVal) {
	// Adds one column at the end of all six metadata arrays, with zero work-area and index values,
	// then extends each non-null row with defVal; null rows stay null. Example: three fields give
	// the new column index 3. The metadata arrays must be non-null, which a table built without
	// names does not satisfy.
	int originalLength = fieldName.length;
	String[] fname = new String[originalLength + 1];
	System.arraycopy(fieldName, 0, fname, 0, originalLength);
	fname[originalLength] = name;
	fieldName = fname;
	char[] ftype = new char[originalLength + 1];
	System.arraycopy(fieldType, 0, ftype, 0, originalLength);
	ftype[originalLength] = type;
	fieldType = ftype;
	int[] flength = new int[originalLength + 1];
	System.arraycopy(fieldLength, 0, flength, 0, originalLength);
	flength[originalLength] = length;
	fieldLength = flength;
	int[] fdecimal = new int[originalLength + 1];
	System.arraycopy(decimalLength, 0, fdecimal, 0, originalLength);
	fdecimal[originalLength] = decimal;
	decimalLength = fdecimal;
	int[] fworkarea = new int[originalLength + 1];
	System.arraycopy(workAreaID, 0, fworkarea, 0, originalLength);
	fworkarea[originalLength] = 0;
	workAreaID = fworkarea;
	int[] fmdx = new int[originalLength + 1];
	System.arraycopy(mdxField, 0, fmdx, 0, originalLength);
	fmdx[originalLength] = 0;
	mdxField = fmdx;
	if(fieldData == null) {
		return;
	}
	// dataの部分
	for(int i = 0 ; i < fieldData.length ; i++) {
		if(fieldData[i] != null) {
			// その行
			String[] f = new String[originalLength + 1];
			System.arraycopy(fieldData[i], 0, f, 0, originalLength);
			f[originalLength] = defVal;
			fieldData[i] = f;
		}
	}
}


/**
フィールドの値がエラーとしないか
@param	fIndex	フィールドインデックス
@param	value	値
@return	異常個所 OKはnull
*/
static private 	String	isValidValueMisc(int fIndex, String value, DBFData data, Reportable report) {
	// Checks byte length first, with the platform default charset, then numeric form via
	// isNumberExponent for N and F only. Example: length 4 and value "12345" (5 bytes) return the
	// length message without reaching the type check. A message also goes to report when it is
	// non-null, and building it needs a non-null shpData. Unknown types are logged but pass.
	if(value == null || value.length() == 0) { 	// 未設定OK
		return null;
	}
	byte[] b = value.getBytes();
	int size = b.length;
	if(size > data.fieldLength[fIndex]) {
		String msg = data.shpData.getFileName() + "の属性[" + data.fieldName[fIndex] + "]に設定する値[" + value + "]のバイト数=" + size + "はフィールド長=" + data.fieldLength[fIndex] + "を超えています";
		if(report != null) {
			report.report(Reportable.WARNING, msg);
		}
		return msg;
	}
	switch(data.fieldType[fIndex]) {
 	case FIELD_TYPE_CHAR_N :
 	case FIELD_TYPE_CHAR_F :
		if(!StringUtil.isNumberExponent(value)) {
			String msg = data.shpData.getFileName() + "の属性[" + data.fieldName[fIndex] + "]に設定する値[" + value + "]は数値ではありません";
			if(report != null) {
				report.report(Reportable.WARNING, msg);
			}
			Chk.wrt("DBFData::isValidValueMisc not number value=[" + value + "] column=" + fIndex );
			return msg;
		}
		break;
	case FIELD_TYPE_CHAR_D :	// 日付
	case FIELD_TYPE_CHAR_C :	// 文字列は長さチェックが該当
	case 'L' :	// T,F
	case 'M' :	// メモ
		break;
	default:
		ErrorLog.println("DBFData::isValidValueMisc unknown type " + data.fieldType[fIndex]);
		break;
	}
	return null;
}
void		setCharsetHeader(Charset charset) {
	// A null argument is ignored, so once set the charset cannot be cleared back to null.
	if(charset != null) {
		Chk.wrt("DBFData::setCharsetHeader charset = "  + charset);
		charsetHeader = charset;
	}
}
/**
 * Null until setCharsetHeader receives a non-null value.
 */
public	Charset	getCharsetHeader() {
	return charsetHeader;
}
void		setCharsetRecord(Charset charset) {
	// Same null rule as setCharsetHeader, applied to the record charset.
	if(charset != null) {
		Chk.wrt("DBFData::setCharsetRecord charset = "  + charset);
		charsetRecord = charset;
	}
}
/**
 * Null until setCharsetRecord receives a non-null value.
 */
public	Charset	getCharsetRecord() {
	return charsetRecord;
}

}
