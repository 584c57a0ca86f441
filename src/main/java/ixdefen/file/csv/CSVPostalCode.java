/*
 * Loads a postal-code table from an SLK or CSV file and looks up a formatted postal code by a
 * city-and-town key. readCsvSlkFile reads into the inherited content array, validates it and then
 * builds two maps in makeHashMap, which getPostalCode consults. Unlike the place-name loader, row
 * 0 is handled as data here.
 */
package ixdefen.file.csv;

import java.util.HashMap;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVPostalCode extends CSVData {

	private static final int COLUMN_POSTAL_CODE=2;
	private static final int COLUMN_KEN_NAME=6;
	private static final int COLUMN_CITY_NAME=7;
	private static final int COLUMN_TOWN_NAME=8;
	private static final int COLUMN_COUNT=15;

	private static final String TOWN_MISC = "以下に掲載がない場合";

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

		// On failure content is cleared and this call builds no maps.
		if (!checkFormat(csvFileName, reportable)) {
			content = null;
			reportable.report(Reportable.WARNING, csvFileName + "のリードを中断しました");
			return false;
		}
		makeHashMap();

		return true;
	}

	/**
	 * Only the first and last rows are validated, not the rows between; an empty file fails.
	 */
	private boolean checkFormat(String csvFileName, Reportable reportable) {
		if (content == null || content.length == 0) {
			reportable.report(Reportable.WARNING, csvFileName+"に郵便番号データがありません");
			return false;
		}

		if (!checkFormat(content[0] , 1, csvFileName, reportable))
			return false;
		if (!checkFormat(content[content.length-1], content.length, csvFileName, reportable))
			return false;

		return true;
	}

	/**
	 * An empty row passes; otherwise the row needs at least COLUMN_COUNT columns and a postal-code
	 * cell of exactly 7 characters that StringUtil.isIntegerNumber accepts.
	 */
	private boolean checkFormat(String[] stringArray, int rowNumber, String csvFileName, Reportable reportable) {
		if (isEmptyStrings(stringArray))
			return true;

		if (stringArray == null || stringArray.length < COLUMN_COUNT) {
			reportable.report(Reportable.WARNING, csvFileName+"の"+rowNumber+"行の列数が"+stringArray.length+"個で、足りません");
			return false;
		}
		if (stringArray[COLUMN_POSTAL_CODE] == null) {
			reportable.report(Reportable.WARNING, csvFileName+"の"+rowNumber+"行の"+(COLUMN_POSTAL_CODE+1)+"列の郵便番号が入っていません");
			return false;
		}
		if (stringArray[COLUMN_POSTAL_CODE].length() != 7) {
			reportable.report(Reportable.WARNING, csvFileName+"の"+rowNumber+"行の"+(COLUMN_POSTAL_CODE+1)+"列の郵便番号が７桁の数値ではありません");
			return false;
		}
		if (!StringUtil.isIntegerNumber(stringArray[COLUMN_POSTAL_CODE])) {
			reportable.report(Reportable.WARNING, csvFileName+"の"+rowNumber+"行の"+(COLUMN_POSTAL_CODE+1)+"列の郵便番号が整数ではありません");
			return false;
		}
		return true;
	}

	/**
	 * Both map a key to its row array; a later row with the same key replaces the earlier one.
	 */
	private HashMap hashMapCityTown, hashMapTownAfterGun;
	private void makeHashMap() {
		if (content == null)
			return;
		int contentSize = content.length;
		if (contentSize <= 1)
			return;

		hashMapCityTown = new HashMap(contentSize);
		hashMapTownAfterGun = new HashMap(contentSize);
		String[] row;
		String cityName, townName;
		String key;
		int i, gunIndex;

		for(i=0; i<contentSize; i++) {
			if (isEmptyStrings(content[i]))
				continue;

			row = content[i];
			if (row.length <= COLUMN_CITY_NAME ||
				row.length <= COLUMN_TOWN_NAME)
				continue;

			cityName = row[COLUMN_CITY_NAME];
			townName = row[COLUMN_TOWN_NAME];
			// The key joins city name, the fixed separator and town name, e.g. city "A郡B" and town
			// "C" give "A郡B大字C" here and "B大字C" in hashMapTownAfterGun.
			key = cityName+"大字"+townName;
			hashMapCityTown.put(key, row);

			// Also register the key with the part up to the district name removed
			gunIndex = cityName.indexOf("郡");
			// gunIndex > 0 also skips a city name that begins with that character.
			if (gunIndex > 0) {
				key = cityName.substring(gunIndex+1, cityName.length())+"大字"+townName;
				hashMapTownAfterGun.put(key, row);
			}
		}
	}

	/**
	 * The exact key is tried before the key with the district part removed, so an exact match wins
	 * when both exist; full is passed on to the formatter.
	 */
	public String getPostalCode(String key, boolean full) {
		if (hashMapCityTown != null) {
			String[] stringArray = (String[])hashMapCityTown.get(key);
			if (stringArray != null && stringArray.length > COLUMN_POSTAL_CODE) {
				return getPostalCodeSub(stringArray[COLUMN_POSTAL_CODE], full);
			}
		}
		if (hashMapTownAfterGun != null) {
			String[] stringArray = (String[])hashMapTownAfterGun.get(key);
			if (stringArray != null && stringArray.length > COLUMN_POSTAL_CODE) {
				return getPostalCodeSub(stringArray[COLUMN_POSTAL_CODE], full);
			}
		}
		return null;

	}

	/**
	 * Inserts a hyphen after the third character, e.g. "1234567" becomes "123-4567", then applies
	 * StringUtil.getFullString when full is true; any value not 7 characters long is logged and
	 * gives null.
	 */
	private String getPostalCodeSub(String original, boolean full) {
		if (original == null || original.length() != 7) {
			ErrorLog.println("CVSPostalCode::getPostalCodeFull original="+original);
			return null;
		}
		String retStr = original.substring(0,3) + "-" + original.substring(3,7);
		if (full)
			retStr = StringUtil.getFullString(retStr);
		return retStr;
	}
}
