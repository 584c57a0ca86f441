/*
 * Loads a place-name table from an SLK or CSV file, validates it, rewrites some columns in place
 * and indexes the rows by their column-0 place name for lookup. readCsvSlkFile is the single entry
 * point: it reads into the inherited content array, then runs checkFormat,
 * removeSpaceFromLandKind, changeFullPlaceName and makeHashMap in that order. Every row loop
 * starts at index 1, so row 0 never takes part in checks or lookups. The lookup methods read only
 * hashMapSingle and hashMapMulti, which stay null until a read succeeds, so before that they
 * return null.
 */
package ixdefen.file.csv;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.lf2.LF2Info;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVPlaceName extends CSVData {

	public static final int COLUMN_PLACE_NAME_AFTER=0;
	public static final int COLUMN_OWNER_NAME_AFTER=1;
	public static final int COLUMN_OWNER_NAME_BEFORE=2;
	public static final int COLUMN_LAND_KIND_AFTER=3;
	public static final int COLUMN_LAND_KIND_BEFORE=4;
	public static final int COLUMN_PLACE_NAME_BEFORE=5;
	public static final int COLUMN_LAND_AREA_BEFORE=6;
	public static final int COLUMN_COUNT=7;

	/**
	 * Returns false when the base reader or checkFormat fails; the extension alone picks the SLK
	 * or CSV reader. changeFullPlaceName runs before makeHashMap because the map keys are the
	 * converted column-0 values, so callers must pass place names in that same converted form.
	 */
	public boolean readCsvSlkFile(String bldDir, String csvFileName, Reportable reportable) {

		if (StringUtil.isSameExtension(csvFileName, "slk")) {
			if (!super.readSlkFile(bldDir, csvFileName, 10000, COLUMN_COUNT, true, reportable)) {
				return false;
			}
		} else {
			if (!super.readCsvFile(bldDir, csvFileName, reportable)) {
				return false;
			}
		}

		if (!checkFormat(csvFileName, reportable)) {
			content = null;
			reportable.report(Reportable.WARNING, csvFileName + "のリードを中断しました");
			return false;
		}
		removeSpaceFromLandKind();
		changeFullPlaceName();
		makeHashMap(csvFileName,reportable);

		return true;
	}

	/**
	 * Needs at least two rows because row 0 is skipped, and rows that isEmptyStrings treats as
	 * empty are passed over. Problems found by checkLandKindString only produce warnings and never
	 * make this return false.
	 */
	private boolean checkFormat(String csvFileName, Reportable reportable) {
		if (content == null || content.length <= 1) {
			reportable.report(Reportable.WARNING, csvFileName+"に有効なデータがありません");
			return false;
		}

		for(int i=1; i<content.length; i++) {
			if (!isEmptyStrings(content[i])) {
				// i+1 turns the array index into the 1-based row number used in warnings, e.g.
				// index 4 is reported as row 5.
				if (!checkFormat(content[i], i+1, csvFileName, reportable)) {
					return false;
				}
			}
		}

		checkLandKindString(csvFileName, reportable);

		return true;
	}

	/**
	 * A row needs at least four columns and a non-empty column 0; no other column is checked here.
	 */
	private boolean checkFormat(String[] stringArray, int rowNumber, String csvFileName, Reportable reportable) {
		if (stringArray == null || stringArray.length < 4) {
			reportable.report(Reportable.WARNING, csvFileName+"の"+rowNumber+"行の列数が"+stringArray.length+"個で、足りません");
			return false;
		}

		if (stringArray[COLUMN_PLACE_NAME_AFTER] == null || stringArray[COLUMN_PLACE_NAME_AFTER].length() == 0) {
			reportable.report(Reportable.WARNING, csvFileName+"の"+rowNumber+"行の1列目の地番が空白になっています");
			return false;
		}

		return true;
	}

	private void removeSpaceFromLandKind() {
		if (content == null)
			return;

		int i;
		String[] stringArray;
		String tmpValue;

		int rowNumber = content.length;
		for (i=1; i<rowNumber; i++) {
			stringArray = content[i];
			if (stringArray == null)
				continue;

			if (stringArray.length > COLUMN_LAND_KIND_AFTER) {
				tmpValue = StringUtil.removeFullSpace(stringArray[COLUMN_LAND_KIND_AFTER]);
				stringArray[COLUMN_LAND_KIND_AFTER] = tmpValue;
			}
			if (stringArray.length > COLUMN_LAND_KIND_BEFORE) {
				tmpValue = StringUtil.removeFullSpace(stringArray[COLUMN_LAND_KIND_BEFORE]);
				stringArray[COLUMN_LAND_KIND_BEFORE] = tmpValue;
			}
		}
	}

	/**
	 * Column 0 is rewritten here, so it holds the form that makeHashMap later uses as the key.
	 */
	private void changeFullPlaceName() {
		if (content == null)
			return;

		int i;
		String[] stringArray;
		String tmpValue;

		int rowNumber = content.length;
		for (i=1; i<rowNumber; i++) {
			stringArray = content[i];
			if (stringArray == null)
				continue;

			if (stringArray.length > COLUMN_PLACE_NAME_AFTER) {
				tmpValue = StringUtil.getFullString(stringArray[COLUMN_PLACE_NAME_AFTER]);
				stringArray[COLUMN_PLACE_NAME_AFTER] = tmpValue;
			}
			if (stringArray.length > COLUMN_PLACE_NAME_BEFORE) {
				tmpValue = StringUtil.getFullString(stringArray[COLUMN_PLACE_NAME_BEFORE]);
				stringArray[COLUMN_PLACE_NAME_BEFORE] = tmpValue;
			}
		}
	}

	/**
	 * Both maps are keyed by the converted column-0 place name: hashMapSingle maps a unique name
	 * to its row array, hashMapMulti maps a repeated name to an ArrayList of all its rows in file
	 * order. makeHashMap creates both together.
	 */
	private HashMap hashMapSingle, hashMapMulti;
	// Place names that occur more than once are moved from hashMapSingle to hashMapMulti.
	private void makeHashMap(String csvFileName, Reportable reportable) {
		if (content == null)
			return;
		int contentSize = content.length;
		if (contentSize <= 1)
			return;

		hashMapSingle = new HashMap(contentSize-1);
		hashMapMulti = new HashMap();
		ArrayList deleteArrayList = new ArrayList(10);
		String[] tmpStringArray;
		String placeName;
		int i;

		for(i=1; i<contentSize; i++) {
			tmpStringArray = content[i];
			if (tmpStringArray == null || tmpStringArray.length <= 0)
				continue;
			placeName = tmpStringArray[COLUMN_PLACE_NAME_AFTER];
			if (placeName == null || placeName.length() == 0)
				continue;

			// The first row with a name stays in hashMapSingle until the loop ends, so each later
			// duplicate is reported against that first row. Example: a name on rows 2, 5 and 7
			// warns for rows 2 and 5, then rows 2 and 7, and hashMapMulti holds rows 2, 5, 7.
			if (hashMapSingle.containsKey(placeName)) {
				tmpStringArray = (String[])hashMapSingle.get(placeName);
				reportable.report(Reportable.WARNING, csvFileName+"の"+getRowNumber(tmpStringArray)+"行と"+(i+1)+"行の地番名["+placeName+"]が重複しています");
				if (!deleteArrayList.contains(placeName))
					deleteArrayList.add(placeName);
				ArrayList arrayList = (ArrayList)hashMapMulti.get(placeName);
				if (arrayList == null) {
					arrayList = new ArrayList(2);
					hashMapMulti.put(placeName, arrayList);
					arrayList.add(tmpStringArray);
				}
				arrayList.add(content[i]);

			} else {
				hashMapSingle.put(placeName, content[i]);
			}
		}

		// Removal is deferred to here so duplicates still hit hashMapSingle inside the loop;
		// afterwards each indexed name is in exactly one of the two maps.
		int delSize = deleteArrayList.size();
		for (i=0; i<delSize; i++) {
			hashMapSingle.remove(deleteArrayList.get(i));
		}

	}

	/**
	 * Gives a one-element array for a unique name with a non-empty owner, or one entry per row for
	 * a repeated name, in file order, with null where that row's owner is empty. A unique name
	 * with an empty owner falls through to hashMapMulti, which never holds it, so the result is
	 * null.
	 */
	public String[] getOwnerNameFromPlaceName(String placeName) {
		if (hashMapSingle == null)
			return null;
		if (placeName == null || placeName.length()==0)
			return null;

		int placeSize = 0;
		String[] stringArray;
		String ownerName;

		stringArray = (String[])hashMapSingle.get(placeName);
		if (stringArray != null) {
			if (stringArray.length <= 0)
				return null;
			ownerName = stringArray[COLUMN_OWNER_NAME_AFTER];
			if (ownerName != null && ownerName.length()>0) {
				String[] ownerArray = new String[1];
				ownerArray[0] = ownerName;
				return ownerArray;
			}
		}

		ArrayList arrayList = (ArrayList)hashMapMulti.get(placeName);
		if (arrayList != null) {
			placeSize = arrayList.size();
			String[] ownerArray = new String[placeSize];
			for (int i=0; i<placeSize; i++) {
				stringArray = (String[])arrayList.get(i);
				if (stringArray != null && stringArray.length > 0) {
					ownerName = stringArray[COLUMN_OWNER_NAME_AFTER];
					if (ownerName != null && ownerName.length()>0)
						ownerArray[i] = ownerName;
				}
			}
			return ownerArray;
		}

		return null;
	}

	/**
	 * Only unique names are looked up, so a repeated place name yields null, as do a column index
	 * past the row's end and an empty cell.
	 */
	public String getColumnString(String placeName, int columnIndex) {
		if (hashMapSingle == null)
			return null;
		if (placeName == null || placeName.length()==0)
			return null;

		String[] stringArray;
		String retStr;

		stringArray = (String[])hashMapSingle.get(placeName);
		if (stringArray == null)
			return null;
		if (stringArray.length <= columnIndex)
			return null;

		retStr = stringArray[columnIndex];
		if (retStr == null || retStr.length() <= 0)
			return null;
		return retStr;
	}

	public String getLandKindFromPlaceName(String placeName) {
		if (hashMapSingle == null)
			return null;
		if (placeName == null || placeName.length()==0)
			return null;

		String[] stringArray;
		String retStr;

		stringArray = (String[])hashMapSingle.get(placeName);
		if (stringArray == null)
			return null;
		if (stringArray.length <= COLUMN_LAND_KIND_AFTER)
			return null;

		retStr = stringArray[COLUMN_LAND_KIND_AFTER];
		if (retStr == null || retStr.length() <= 0)
			return null;
		return retStr;
	}

	/**
	 * Runs before removeSpaceFromLandKind, so it strips spaces itself before calling
	 * LF2Info.getLandKindCode; a result of -1 only yields a warning, and the stored cells are left
	 * unchanged.
	 */
	private void checkLandKindString(String csvFileName, Reportable reportable) {
		if (content == null)
			return;

		int i;
		String[] stringArray;
		String landKind;

		int contentSize = content.length;
		for(i=1; i<contentSize; i++) {
			stringArray = content[i];
			if (stringArray == null)
				continue;

			if (stringArray.length > COLUMN_LAND_KIND_AFTER) {
				landKind = stringArray[COLUMN_LAND_KIND_AFTER];
				if (landKind != null && landKind.length() > 0) {
					landKind = StringUtil.removeFullSpace(landKind);
					if (LF2Info.getLandKindCode(landKind) == -1)
						reportable.report(Reportable.WARNING, csvFileName+"の"+(i+1)+"行の現地目["+landKind+"]は地籍フォーマット2000で定義されていません");
				}
			}

			if (stringArray.length > COLUMN_LAND_KIND_BEFORE) {
				landKind = stringArray[COLUMN_LAND_KIND_BEFORE];
				if (landKind == null || landKind.length() <= 0)
					continue;
				landKind = StringUtil.removeFullSpace(landKind);
				if (LF2Info.getLandKindCode(landKind) == -1)
					reportable.report(Reportable.WARNING, csvFileName+"の"+(i+1)+"行の登記地目["+landKind+"]は地籍フォーマット2000で定義されていません");
			}
		}
	}

	/**
	 * Matches by reference, not by content, to find which row a map entry came from; returns the
	 * 1-based row number, or 0 when none matches.
	 */
	private int getRowNumber(String[] stringArray) {
		if (content == null || content.length <= 1)
			return 0;

		int i;
		int contentCount=content.length;
		for (i=1; i<contentCount; i++) {
			if (content[i] == stringArray)
				return i+1;
		}
		return 0;
	}
}
