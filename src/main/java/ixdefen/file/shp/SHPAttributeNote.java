/*
 * Holds descriptions of a shapefile's DBF field values, loaded from a CSV setting file into static
 * state and looked up per record. initialize must run first. It checks a header row and builds a
 * tree in fileNotes: file-name fragments, each holding fields, each holding values with their
 * texts. getAttributeNote then matches the record's shapefile name against the fragments. It
 * returns the field's text, the field and value texts combined, or null when nothing is
 * configured.
 */
package ixdefen.file.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
*	SHPファイルのDBF部分の属性値を説明する文字列を保持するクラス
**/
public class SHPAttributeNote
{
	/**	設定ファイル名 **/
	private static final String FILE_NAME = "SHPAttributeNote.csv";
	/**	コメント行の文字 **/
	private static final char COMMENT_CHAR = '#';

	/**
	*	ファイル設定値
	**/
	private static FileNote[] fileNotes = null;

	/**
	*	フィールド名と値に対応する説明文字列を返す
	**/
	public static String getAttributeNote(SHPRecord shpRecord,
									String fieldName, String fieldValue)
	{
		// Null until initialize stores at least one file entry, so a lookup before that, or after
		// a failed load, finds nothing.
		if (fileNotes == null) {
			return null;
		} else if (fieldName == null || fieldName.length() == 0) {
			ErrorLog.println("SHPAttributeNote::getAttributeNote null fieldName");
			return null;
		}
		// A fragment matches when it occurs anywhere in this name; the comparison is
		// case-sensitive, and several entries can match one file.
		String shpFileName = shpRecord.getShpData().getFileName();
		//	ファイル名が一致する全ての設定からフィールドを探す
		for (int n = 0; n < fileNotes.length; n++) {
			if (shpFileName.indexOf(fileNotes[n].fileName) < 0) {
				continue;
			}
			FileNote fileNote = fileNotes[n];
			if (fileNote.fieldNotes == null) {
				continue;
			}
			int m;
			// Field names compare ignoring case, and the first matching field wins.
			for (m = 0; m < fileNote.fieldNotes.length; m++) {
				if (fileNote.fieldNotes[m].fieldName.compareToIgnoreCase(fieldName) == 0) {
					break;
				}
			}
			// A matching file entry that lacks the field does not end the search; the next
			// matching entry is tried. Once a field is found, the method returns from that entry
			// without trying any others.
			if (m >= fileNote.fieldNotes.length) {
				continue;
			}
			FieldNote fieldNote = fileNote.fieldNotes[m];
			// With no value given, or no values listed for the field, only the field's text is
			// returned, which may be null.
			if (fieldValue == null || fieldValue.length() == 0) {
				return fieldNote.fieldNote;
			} else if (fieldNote.valueNotes == null) {
				return fieldNote.fieldNote;
			}
			int k;
			// Values also compare ignoring case. An unlisted value falls back to the field's text
			// alone.
			for (k = 0; k < fieldNote.valueNotes.length; k++) {
				if (fieldNote.valueNotes[k].fieldValue.compareToIgnoreCase(fieldValue)
																							==0) {
					break;
				}
			}
			if (k >= fieldNote.valueNotes.length) {
				return fieldNote.fieldNote;
			}
			ValueNote valueNote = fieldNote.valueNotes[k];
			// The two texts join with " = ", so field text Use and value text Housing give "Use =
			// Housing". When only one text is present, that one is returned.
			if (fieldNote.fieldNote != null) {
				if (valueNote.valueNote != null) {
					return fieldNote.fieldNote + " = " + valueNote.valueNote;
				} else {
					return fieldNote.fieldNote;
				}
			} else if (valueNote.valueNote != null) {
				return valueNote.valueNote;
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	*	設定ファイルの読み込み
	**/
	public static final void initialize(Reportable reportable)
	{
		File config = RunEnvironment.getSettingFile(FILE_NAME, reportable);
		if (config == null) {
			return;
		}
		CSVData csvData = CSVData.readCsvFile(config, reportable);
		if (csvData == null) {
			return;
		}
		FileNote fileNote = null;
		FieldNote fieldNote = null;
		ValueNote valueNote = null;
		ArrayList fileNoteArrayList = new ArrayList();
		int rowN = csvData.getRowCount();
		// Fewer than two rows means a header at most, so nothing is loaded and fileNotes keeps its
		// earlier value.
		if (rowN < 2) {
			return;
		}
		/**
		*	最初のIDの行
		**/
		{
			// The first row must hold SHPAttributeNote in its first cell and version 0 in its
			// second, both compared ignoring case. Any other header aborts the load.
			String[] wString = csvData.getString(0);
			if (wString == null || wString.length < 2) {
				ErrorLog.println("SHPAttributeNote::initialize" + 
													" id string is null");
				return;
			} else if (wString[0] == null || wString[0].length() == 0) {
				ErrorLog.println("SHPAttributeNote::initialize" + 
													" id string is null");
				return;
			} else if (wString[0].compareToIgnoreCase("SHPAttributeNote") != 0) {
				ErrorLog.println("SHPAttributeNote::initialize" + 
									" id string is [" + wString[0] + "]");
				return;
			} else if (wString[1] == null || wString[1].length() == 0) {
				ErrorLog.println("SHPAttributeNote::initialize" + 
													" version string is null");
				return;
			} else if (wString[1].compareToIgnoreCase("0") != 0) {
				ErrorLog.println("SHPAttributeNote::initialize" + 
									" version string is [" + wString[1] + "]");
				return;
			}
		}
		/**
		*	設定値読み込み
		**/
		int setN = 0;
		// Each data row holds the file fragment, field name, field text, value and value text in
		// columns 0 to 4. A blank cell in column 0 or 1 keeps the current file or field, so
		// several rows can list values under one field.
		for (int rn = 1; rn < rowN; rn++) {
			String[] wString = csvData.getString(rn);
			//	一行読み込み
			if (wString == null || wString.length == 0) {
				continue;
			} else if (wString[0] != null && wString[0].length() > 0) {
				//	最初の文字がコメント記号ならば読み飛ばし
				if (wString[0].charAt(0) == COMMENT_CHAR) {
					continue;
				}
				String string = wString[0];
				// A new file entry starts only when the name changes from the row before. A name
				// that reappears after other names becomes a second entry, which getAttributeNote
				// also consults.
				if (fileNote==null || fileNote.fileName.compareToIgnoreCase(string)!=0)	{
					fileNote = new FileNote(string);
					fileNoteArrayList.add(fileNote);
					fieldNote = null;
				}
			}
			if (wString.length > 1 && wString[1].length() > 0) {
				String string = wString[1];
				if (fieldNote==null || fieldNote.fieldName.compareToIgnoreCase(string)
																							!=0) {
					// The field text is taken only from the row that creates the field; later rows
					// for the same field leave it unchanged.
					fieldNote = fileNote.addFieldNote(string);
					if (wString.length > 2 && wString[2].length() > 0) {
						fieldNote.fieldNote = wString[2];
					}
				}
			}
			if (wString.length > 3 && wString[3].length() > 0) {
				// Each row with a value adds a new entry, even a duplicate; lookups use the first
				// match.
				valueNote = fieldNote.addValueNote(wString[3]);
				if (wString.length > 4 && wString[4].length() > 0) {
					valueNote.valueNote = wString[4];
				}
			}
			//	設定数更新
			setN++;
		}
		//	読み込み結果報告
		reportable.reportOpen(config, "設定数=" + setN);
		//	ArrayList を配列に変形
		if (! fileNoteArrayList.isEmpty()) {
			// fileNotes is replaced only when something was read. The typed array is built by
			// copying out of the untyped list.
			Object[] objects = fileNoteArrayList.toArray();
			fileNotes = new FileNote[objects.length];
			System.arraycopy(objects, 0, fileNotes, 0, objects.length);
		}
	}
	
	/**
	 * Writes the loaded tree through Chk.wrt, indenting each level one tab deeper.
	 */
	private static void checkWrite(FileNote[] fileNotes)
	{
		Chk.wrt("SHPAttributeNote::checkWrite");
		for (int n = 0; n < fileNotes.length; n++) {
			fileNotes[n].checkWrite("\t");
		}
	}

	/**
	*	ファイルの説明
	**/
	private static class FileNote
	{
		String	fileName;	//	SHPファイルのファイル名の一部
		FieldNote[]	fieldNotes;	//	フィールドの説明

		FileNote(String fileName)
		{
			this.fileName = fileName;
		}

		/**
		 * Grows the array by one per call while keeping insertion order. It returns the new last
		 * entry so the caller can set its text.
		 */
		FieldNote addFieldNote(String fieldName)
		{
			if (fieldNotes != null) {
				FieldNote[] sFieldNote = new FieldNote[fieldNotes.length + 1];
				for (int n = 0; n < fieldNotes.length; n++) {
					sFieldNote[n] = fieldNotes[n];
				}
				fieldNotes = sFieldNote;
			} else {
				fieldNotes = new FieldNote[1];
			}
			fieldNotes[fieldNotes.length - 1] = new FieldNote(fieldName);
			return fieldNotes[fieldNotes.length - 1];
		}

		void checkWrite(String prefix)
		{
			Chk.wrt(prefix + "SHPAttributeNote::DataSet0 fileName=" + fileName);
			if (fieldNotes != null) {
				for (int n = 0; n < fieldNotes.length; n++) {
					fieldNotes[n].checkWrite(prefix + "\t");
				}
				return;
			}
		}
	}

	/**
	*	フィールドの説明
	**/
	private static class FieldNote
	{
		String	fieldName;	//	フィールド名
		String	fieldNote;	//	フィールドの説明
		ValueNote[]	valueNotes = null;	//	フィールド値の説明

		FieldNote(String fieldName)
		{
			this.fieldName = fieldName;
		}

		ValueNote addValueNote(String value)
		{
			if (valueNotes != null) {
				ValueNote[] sValueNote = new ValueNote[valueNotes.length+1];
				for (int n = 0; n < valueNotes.length; n++) {
					sValueNote[n] = valueNotes[n];
				}
				valueNotes = sValueNote;
			} else {
				valueNotes = new ValueNote[1];
			}
			valueNotes[valueNotes.length - 1] = new ValueNote(value);
			return valueNotes[valueNotes.length - 1];
		}

		void checkWrite(String prefix)
		{
			Chk.wrt(prefix + "SHPAttributeNote::DataSet1" + 
								" fieldName=" + fieldName + " fieldNote=" + fieldNote);
			if (valueNotes != null) {
				for (int n = 0; n < valueNotes.length; n++) {
					valueNotes[n].checkWrite(prefix + "\t");
				}
				return;
			}
		}
	}

	/**
	*	フィールド値の説明
	**/
	private static class ValueNote
	{
		String fieldValue;	//	フィールドの値
		String valueNote;	//	フィールドの値の説明
		
		ValueNote(String value)
		{
			this.fieldValue = value;
		}

		void checkWrite(String prefix)
		{
			Chk.wrt(prefix + "SHPAttributeNote::DataSet2" + 
							" fieldValue=" + fieldValue + " valueNote=" + valueNote);
		}
	}
}
