/*
 * Collects CheckSet entries (a numbered or unnumbered description, optionally with a source
 * object, point, polyline, sort key or fill color) in one list, then sorts, merges, filters and
 * writes them out. Entries are added through the addInfo overloads, read back as an array by
 * getCheckSet, shown line by line through a Reportable, or written as CSV or text. The OK flag
 * stored on each CheckSet is shared state: appendStatusOK sets it from another list by matching
 * description-and-point keys, and getOkList, hasOK, hasWithoutOk and printItemsCsv read it. Lists
 * never copy entries, so the same CheckSet can sit in several lists at once.
 */
package ixdefen.util;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;

import org.jogamp.vecmath.Point3d;

/**
 * 不備項目等のリストを格納するクラス.
 */
public class CheckInfo {

	/**
	 * Header variants for the checklist column; printItemsCsv itself writes only the form without
	 * a space.
	 */
	public static final String CHECKED_CSV_ID_ZERO_0 = "CHECKLIST 0";

	public static final String CHECKED_CSV_ID_ZERO_1 = "CHECKLIST0";

	/**
	 * Marks files whose coordinate pairs are written Y before X, chosen by isSurveyInputOrder in
	 * printItemsCsv.
	 */
	public static final String CHECKED_CSV_SURVEY = "SURVEY";

	/**
	 * Marks files whose coordinate pairs are written X before Y.
	 */
	public static final String CHECKED_CSV_MATH = "MATH";

	/**
	 * Marks files where a missing height is written as an empty field instead of 0.0.
	 */
	public static final String CHECKED_CSV_SPACE = "SPACE";

	/** 高さ無座標の場合0.0と出力することを示す見出し. */
	public static final String CHECKED_CSV_ZERO = "ZERO";

	/**
	 * Written as the last field of a row whose entry carries the OK flag.
	 */
	public static final String CHECKED_CSV_OK = "OK";

	/**
	 * Holds CheckSet objects in insertion order until sort reorders them; the list is raw, so each
	 * read casts.
	 */
	private ArrayList arrayList; // CheckSet

	/**
	 * A non-positive size is logged and replaced by a capacity of 10; capacity only presizes, and
	 * the list still grows as needed.
	 */
	public CheckInfo(final int size) {
		if (size <= 0) {
			ErrorLog.println("CheckInfo::CheckInfo size=" + size);
			arrayList = new ArrayList(10); // CheckSet
			return;
		}
		arrayList = new ArrayList(size); // CheckSet
	}

	public final CheckSet addInfo(final int number, final String info,
			Object source, Point3d point3d) {
		CheckSet checkSet = new CheckSet(number, info, source, point3d, null,
				(String) null);
		arrayList.add(checkSet);
		return checkSet;
	}

	/**
	 * With saveSource false the source and point are dropped, so the entry later prints with empty
	 * coordinates and is left out of getRect3d.
	 */
	public final CheckSet addInfo(final int number, final String info,
			Object source, Point3d point3d, boolean saveSource) {
		if (!saveSource) {
			source = null;
			point3d = null;
		}
		CheckSet checkSet = new CheckSet(number, info, source, point3d, null,
				(String) null);
		arrayList.add(checkSet);
		return checkSet;
	}

	public final CheckSet addInfo(final int number, final String info,
			Object source, Point3d point3d, Polyline3d polyline3d) {
		CheckSet checkSet = new CheckSet(number, info, source, point3d,
				polyline3d, (String) null);
		arrayList.add(checkSet);
		return checkSet;
	}

	/**
	 * With saveSource false the polyline is dropped as well as the source and point.
	 */
	public final CheckSet addInfo(final int number, final String info,
			Object source, Point3d point3d, Polyline3d polyline3d,
			boolean saveSource) {
		if (!saveSource) {
			source = null;
			point3d = null;
			polyline3d = null;
		}
		CheckSet checkSet = new CheckSet(number, info, source, point3d,
				polyline3d, (String) null);
		arrayList.add(checkSet);
		return checkSet;
	}

	/**
	 * The only overload that sets a fill color; such an entry has no sort key and so sorts after
	 * keyed entries.
	 */
	public final CheckSet addInfo(final int number, final String info,
			Object source, Point3d point3d, Polyline3d polyline3d,
			Color colorFill) {
		CheckSet checkSet = new CheckSet(number, info, source, point3d,
				polyline3d, colorFill);
		arrayList.add(checkSet);
		return checkSet;
	}

	public final CheckSet addInfo(final int number, final String info,
			final Object source, final Point3d point3d, final String sortString) {
		CheckSet checkSet = new CheckSet(number, info, source, point3d, null,
				sortString);
		arrayList.add(checkSet);
		return checkSet;
	}

	public final CheckSet addInfo(final int number, final String info,
			final Object source, final Point3d point3d,
			final Polyline3d polyline3d, final String sortString) {
		CheckSet checkSet = new CheckSet(number, info, source, point3d,
				polyline3d, sortString);
		arrayList.add(checkSet);
		return checkSet;
	}

	/**
	 * Unnumbered entries keep number 0, which report and the CSV output render without a number.
	 */
	public final void addInfo(final String info, final Object source,
			final Point3d point3d) {
		arrayList.add(new CheckSet(info, source, point3d, null, null));
	}

	public final void addInfo(final String info, final Object source,
			final Point3d point3d, final Polyline3d polyline3d) {
		arrayList.add(new CheckSet(info, source, point3d, polyline3d, null));
	}

	public final void addInfo(final String info, final Object source,
			final Point3d point3d, final String sortString) {
		arrayList.add(new CheckSet(info, source, point3d, null, sortString));
	}

	/**
	 * Adds the given object as is, including null; getDescription tolerates a null slot.
	 */
	public final void addInfo(CheckSet set) {
		arrayList.add(set);
	}

	public final int size() {
		return arrayList.size();
	}

	public final void clear() {
		arrayList.clear();
	}

	public CheckSet getCheckSet(int i) {
		return (CheckSet) arrayList.get(i);
	}

	/**
	 * The index must be in range; a null entry yields null instead of an exception.
	 */
	public String getDescription(int i) {
		CheckSet checkSet = (CheckSet) arrayList.get(i);
		if (checkSet == null) {
			return null;
		}
		return checkSet.getDescription();
	}

	/**
	 * Returns null rather than an empty array for an empty list, which getOkList, hasOK,
	 * appendStatusOK and printItemsCsv test for.
	 */
	public CheckSet[] getCheckSet() {
		int size = arrayList.size();
		if (size == 0) {
			return null;
		}
		CheckSet[] checkSet = new CheckSet[size];
		for (int i = 0; i < size; i++) {
			checkSet[i] = (CheckSet) arrayList.get(i);
		}
		return checkSet;
	}

	/**
	 * Appends the other list's entries by reference, so later flag changes show through both
	 * lists; a null argument is ignored.
	 */
	public void merge(CheckInfo info) {
		if (info == null) {
			return;
		}
		int size = info.arrayList.size();
		for (int i = 0; i < size; i++) {
			arrayList.add(info.arrayList.get(i));
		}
	}

	/**
	 * ＯＫだけ取り出す.
	 *
	 * @return ＯＫが無いときはnull.
	 */
	public CheckInfo getOkList() {
		CheckSet[] checkSets = getCheckSet();
		if (checkSets == null) {
			return null;
		}
		// The result shares the OK entries with this list; it is null when none are OK.
		CheckInfo outputInfos = new CheckInfo(checkSets.length);
		for (int i = 0; i < checkSets.length; i++) {
			if (checkSets[i].isOK())
				outputInfos.arrayList.add(checkSets[i]);
		}
		if (outputInfos.arrayList.size() == 0) {
			return null;
		}
		return outputInfos;
	}

	public boolean hasOK() {
		CheckSet[] checkSets = getCheckSet();
		if (checkSets == null) {
			return false;
		}
		for (int i = 0; i < checkSets.length; i++) {
			if (checkSets[i].isOK()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when at least one entry lacks the OK flag; false for an empty list.
	 */
	public boolean hasWithoutOk() {
		CheckSet[] checkSets = getCheckSet();
		if (checkSets == null) {
			return false;
		}
		for (int i = 0; i < checkSets.length; i++) {
			if (!checkSets[i].isOK()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 画面表示用情報.
	 *
	 * @param report
	 *            コール側が設定した出力先.
	 */
	public void report(final Reportable report) {
		int size = arrayList.size();
		if (size == 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			CheckSet checkSet = (CheckSet) arrayList.get(i);
			// Number 0 marks an unnumbered entry, shown as its bare description; number 7 shows as
			// "(7) " followed by the description.
			if (checkSet.getNumber() == 0) {
				report
						.report(Reportable.REPORT, checkSet
								.getDescription());
				continue;
			}
			report.report(Reportable.REPORT, "("
					+ checkSet.getNumber() + ") " + checkSet.getDescription());
		}
	}

	/**
	 * Arrays.sort on objects is stable and uses CheckSet.compareTo, so entries with sort keys come
	 * first in key order and unkeyed entries keep their relative order at the end.
	 */
	public void sort() {
		int size = arrayList.size();
		if (size <= 1) {
			return;
		}
		Object[] objects = arrayList.toArray();
		Arrays.sort(objects);
		arrayList.clear();
		for (int i = 0; i < size; i++) {
			arrayList.add(objects[i]);
		}
	}

	/**
	 * thatでOKの項目と一致するthisの項目にOKフラグを立てる.
	 *
	 * @param sourceThat
	 * @return thatでOKだがthisのどの項目とも一致しなかった項目. 無いときはnull.
	 */
	public CheckInfo appendStatusOK(final CheckInfo sourceThat) {
		final CheckSet[] checkSetsThis = getCheckSet();
		if (checkSetsThis == null) {
			return null;
		}
		final CheckSet[] checkSetsThat = sourceThat.getCheckSet();
		if (checkSetsThat == null) {
			return null;
		}
		// Clears every match flag first so only matches from this call count when the remainder is
		// built.
		for (int i = 0; i < checkSetsThat.length; i++) {
			checkSetsThat[i].setMatch(false);
		}
		// Only OK entries of that list go into the map; with duplicate keys the last one wins, so
		// earlier duplicates stay unmatched and end up in the remainder.
		HashMap mapThat = new HashMap(checkSetsThat.length);
		for (int i = 0; i < checkSetsThat.length; i++) {
			if (checkSetsThat[i].isOK()) {
				mapThat.put(checkSetsThat[i].getStringForStatusOk(),
						checkSetsThat[i]);
			}
		}
		int countMatch = 0;
		// Each entry here whose key is found gets the OK flag; flags are only set, never cleared.
		// Example: an entry here and an OK entry there with the same description and point X, Y
		// share a key, so the entry here becomes OK and the one there is marked matched.
		for (int i = 0; i < checkSetsThis.length; i++) {
			CheckSet matchSet = (CheckSet) mapThat.get(checkSetsThis[i]
					.getStringForStatusOk());
			if (matchSet != null) {
				checkSetsThis[i].setOK(true);
				matchSet.setMatch(true);
				countMatch++;
			}
		}
		// Several entries here may match one entry there, so the count can exceed that list's
		// length; that case is only logged.
		if (countMatch > checkSetsThat.length) {
			ErrorLog.println("CheckInfo::appendStatusOK countMatch="
					+ countMatch + " > checkSetThat.length="
					+ checkSetsThat.length);
		}
		// Collects OK entries of that list that found no partner here; null is returned when every
		// one matched.
		CheckInfo infoRemainder = new CheckInfo(checkSetsThat.length);
		for (int i = 0; i < checkSetsThat.length; i++) {
			if (checkSetsThat[i].isOK() && !checkSetsThat[i].isMatch()) {
				infoRemainder.arrayList.add(checkSetsThat[i]);
			}
		}
		if (infoRemainder.size() > 0) {
			return infoRemainder;
		}
		return null;
	}

	/**
	 * メモリ上の不備項目データをcsvファイルに保存.
	 *
	 * @param file
	 *            保存先ファイル.
	 * @param report
	 * @return 不正な場合 false.
	 */
	public boolean saveCsv(File file, final Reportable report) {
		// Writes coordinates-first rows in survey order with blank missing heights and keeps OK
		// entries; an empty list still yields the header line.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream outBuff = new BufferedOutputStream(
					fileOutputStream);
			PrintStream outStream = new PrintStream(outBuff);
			printItemsCsv(getCheckSet(), true, true, true, false, outStream);
			// PrintStream hides write failures, so the stream is closed, flushing the buffer,
			// before checkError reports any error raised while writing or closing.
			outStream.close();
			if (outStream.checkError()) {
				report.report(Reportable.WARNING, file
						.getAbsolutePath()
						+ "保存で何らかの問題が発生しました");
				return false;
			}
		} catch (FileNotFoundException e) {
			// Raised when the file cannot be created or opened for writing.
			report
					.report(Reportable.WARNING, file
							.getAbsolutePath()
							+ "保存のため開くことができません");
			return false;
		} catch (IOException e) {
			report.report(Reportable.WARNING, file
					.getAbsolutePath()
					+ "保存で何らかの問題が発生しました");
			return false;
		}
		return true;
	}

	/**
	 * 出力ストリームにメモリ上の不備項目データを出力する.
	 *
	 * @param checkSets
	 *            出力する不備.
	 * @param addXYZ
	 *            座標付き.
	 * @param isSurveyInputOrder
	 *            入力順で座標が出力されてた場合.
	 * @param isSpaceOrderForH
	 *            高さ無座標の場合、空欄で出力.
	 *            addXYZがfalseの場合は無視される(高さは出力されない).
	 * @param omitOK
	 *            OKの項目を出力しない.
	 * @param printStream
	 *            出力先.
	 */
	public static void printItemsCsv(final CheckSet[] checkSets,
			final boolean addXYZ, final boolean isSurveyInputOrder,
			final boolean isSpaceOrderForH, final boolean omitOK,
			final PrintStream printStream) {
		// The header names the columns and then records, as SURVEY or MATH and SPACE or ZERO, the
		// modes used for the rows below; the height mode is written only in the coordinates-first
		// layout.
		if (addXYZ) {
			printStream.print("X,Y,Z,CHECKLIST0,");
			if (isSurveyInputOrder) {
				printStream.print(CHECKED_CSV_SURVEY + ",");
			} else {
				printStream.print(CHECKED_CSV_MATH + ",");
			}
			if (isSpaceOrderForH) {
				printStream.println(CHECKED_CSV_SPACE);
			} else {
				printStream.println(CHECKED_CSV_ZERO);
			}
		} else {
			// Without addXYZ each row starts with the quoted description, followed by X, Y and an
			// empty field.
			printStream.print("C,X,Y,CHECKLIST0,");
			if (isSurveyInputOrder) {
				printStream.print(CHECKED_CSV_SURVEY + ",");
			} else {
				printStream.print(CHECKED_CSV_MATH + ",");
			}
			printStream.println();
		}
		if (checkSets == null) {
			return;
		}
		if (checkSets.length == 0) {
			return;
		}
		for (int i = 0; i < checkSets.length; i++) { // CheckSets
			// Entries with neither point nor description produce no row.
			if (checkSets[i].getPoint3d() == null
					&& checkSets[i].getDescription() == null) {
				continue;
			}
			if (omitOK && checkSets[i].isOK()) {
				continue;
			}
			Point3d point3d = checkSets[i].getPoint3d();
			if (addXYZ) {
				double z = 0;
				if (point3d != null) {
					// Survey order swaps the pair: a point (10, 20, 5) is written as
					// "20.0,10.0,5.0,".
					if (isSurveyInputOrder) {
						printStream.print(point3d.y + "," + point3d.x + ",");
					} else {
						printStream.print(point3d.x + "," + point3d.y + ",");
					}
					z = point3d.z;
					// -999以下は高さ無し
					if (z > -999) {
						// Example: z = -999 counts as no height and prints as an empty field in
						// SPACE mode or as 0.0 in ZERO mode.
						printStream.print(z + ",");
					} else {
						if (isSpaceOrderForH) {
							printStream.print(",");
						} else {
							printStream.print("0.0,");
						}
					}
				} else {
					// Without a point the three coordinate fields are left empty so the later
					// columns stay aligned.
					printStream.print(",,,");
				}
				if (checkSets[i].getDescription() != null) {
					// Quoting keeps commas inside the description within one CSV field.
					printStream.print("\"" + checkSets[i].getDescription()
							+ "\",");
				} else {
					printStream.print(",");
				}
			} else { // !addXYZ
				if (checkSets[i].getDescription() != null) {
					printStream.print("\"" + checkSets[i].getDescription()
							+ "\",");
				} else {
					printStream.print(",");
				}
				if (point3d != null) {
					if (isSurveyInputOrder) {
						printStream.print(point3d.y + "," + point3d.x + ",");
					} else {
						printStream.print(point3d.x + "," + point3d.y + ",");
					}
					// Adds an empty fourth field so the number lands in the fifth column, as in
					// the coordinates-first layout.
					printStream.print(",");
				} else {
					printStream.print(",,,");
				}
			}
			int number = checkSets[i].getNumber();
			// Only positive numbers are written; 0 or a negative value leaves the field empty.
			if (number > 0) {
				printStream.print(number + ",");
			} else {
				printStream.print(",");
			}
			// Rows without the OK flag end right after the number field's comma.
			if (checkSets[i].isOK()) {
				printStream.print(CHECKED_CSV_OK);
			}
			printStream.println();
		} // for CheckSets
	}

	/**
	 * One line per entry from CheckSet.toString; a null or empty array prints nothing, unlike
	 * printItemsCsv, which always writes a header.
	 */
	public static void printItemsTxt(final CheckSet[] checkSets,
			final PrintStream printStream) {
		if (checkSets == null) {
			return;
		}
		if (checkSets.length == 0) {
			return;
		}
		for (int i = 0; i < checkSets.length; i++) {
			printStream.println(checkSets[i].toString());
		}
	}

	/**
	 * Grows a Rect3d over every non-null point and skips entries without one, so with no points at
	 * all the rectangle is returned as its constructor left it; null only for an empty list.
	 */
	public Rect3d getRect3d() {
		if (arrayList == null) {
			return null;
		}
		if (arrayList.size() == 0) {
			return null;
		}
		CheckSet[] checkSets = getCheckSet();
		if (checkSets == null) {
			return null;
		}
		Rect3d rect = new Rect3d();
		for (int i = 0; i < checkSets.length; i++) {
			Point3d point3d = checkSets[i].getPoint3d();
			if (point3d != null) {
				rect.expand(point3d, true);
			}
		}
		return rect;
	}

} // class CheckInfo
