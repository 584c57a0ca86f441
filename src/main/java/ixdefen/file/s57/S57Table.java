/*
 * Loads two CSV tables from the classpath into static arrays that map object codes and feature
 * codes to display names. initialize must run first, because until a table is loaded its getter
 * returns an empty string. Rows with too few columns or with codes outside the array size are
 * skipped, and slots without a row hold an empty string.
 */
package ixdefen.file.s57;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class S57Table {
	private final static String FILE_NAME_OBJECT =
		"/ixdefen/file/s57/tableObject.csv";
	private final static String FILE_NAME_FEATURE =
		"/ixdefen/file/s57/tableFeature.csv";

	/**
	 * Array sizes; a code must be below its table's size to be stored.
	 */
	private final static int SIZE_OBJECT = 505;
	private final static int SIZE_FEATURE = 403;

	private static String[] nameObject = null;
	private static String[] nameFeature = null;

	public static void initialize(Reportable in_reportable) {
		Vector tableObject = readCsvFile(FILE_NAME_OBJECT, in_reportable);
		if (tableObject != null && tableObject.size() > 0) {
			// Every slot starts empty, so getNameObject can detect unset codes by their length.
			nameObject = new String[SIZE_OBJECT];
			for (int i = 0; i < SIZE_OBJECT; ++i) {
				nameObject[i] = "";
			}

			int length = tableObject.size();
			Object array[] = tableObject.toArray();
			int vectorSize;
			int code;
			for (int i = 0; i < length; ++i) {
				Vector vecTmp = (Vector) array[i];
				vectorSize = vecTmp.size();
				if (vectorSize < 4) {
					Chk.wrt("S57Table::initialize object vector.size="
						+ vectorSize
						+ " i="
						+ i);
					continue;
				}
				code = StringUtil.parseInt((String) vecTmp.get(0));
				if (code < 0 || code >= SIZE_OBJECT) {
					Chk.wrt("S57Table::initialize out object code="
						+ code);
					continue;
				}
				String name = (String) vecTmp.get(1);
				String caption1 = (String) vecTmp.get(2);
				String caption2 = (String) vecTmp.get(3);
				// Stored as name(caption1,caption2) with null columns left empty, e.g. "A","b","c"
				// gives A(b,c).
				nameObject[code] =
					(name == null ? "" : name)
						+ "("
						+ (caption1 == null ? "" : caption1)
						+ ","
						+ (caption2 == null ? "" : caption2)
						+ ")";
			}
		}

		Vector tableFeature = readCsvFile(FILE_NAME_FEATURE, in_reportable);
		if (tableFeature != null && tableFeature.size() > 0) {
			nameFeature = new String[SIZE_FEATURE];
			for (int i = 0; i < SIZE_FEATURE; ++i) {
				nameFeature[i] = "";
			}

			int length = tableFeature.size();
			Object array[] = tableFeature.toArray();
			int vectorSize;
			int code;
			for (int i = 0; i < length; ++i) {
				Vector vecTmp = (Vector) array[i];
				vectorSize = vecTmp.size();
				if (vectorSize < 3) {
					Chk.wrt(
						"S57Table::initialize feature vector.size="
							+ vectorSize
							+ " i="
							+ i);
					continue;
				}
				code = StringUtil.parseInt((String) vecTmp.get(0));
				if (code < 0 || code >= SIZE_FEATURE) {
					Chk.wrt(
						"S57Table::initialize out feature code=" + code);
					continue;
				}
				String name = (String) vecTmp.get(1);
				String caption = (String) vecTmp.get(2);
				// A null caption drops the parentheses entirely, unlike object names.
				nameFeature[code] =
					(name == null ? "" : name)
						+ (caption == null ? "" : "(" + caption + ")");
			}
		}
	}

	private static Vector readCsvFile(String in_fileName, Reportable in_reportable) {
		Vector vec = null;
		try {
			// A missing resource yields a null stream, so the reader constructor throws
			// NullPointerException, which is caught below and reported like an I/O failure.
			InputStream stream =
				S57Table.class.getResourceAsStream(in_fileName);
			InputStreamReader streamReader = new InputStreamReader(stream);

			BufferedReader reader = new BufferedReader(streamReader);
			vec = CSVData.read(reader, in_reportable);
			reader.close();

		} catch (NullPointerException exception) {
			in_reportable.report(
				Reportable.WARNING,
				"ファイル"
					+ in_fileName
					+ "のリードで何らかの問題が発生しました");
				exception.printStackTrace();
				return null;
		} catch (IOException exception) {
			in_reportable.report(
				Reportable.WARNING,
				"ファイル"
					+ in_fileName
					+ "のリードで何らかの問題が発生しました");
			exception.printStackTrace();
			return null;
		}

		return vec;
	}

	static final String getNameObject(int in_code) {
		if (nameObject != null) {
			// Three codes above the table size are redirected to fixed slots; any other code must
			// be in range and have a non-empty name.
			switch (in_code) {
				case 30011 :
					return nameObject[43];
				case 30012 :
					return nameObject[119];
				case 30014 :
					return nameObject[73];
				default :
					if (in_code >= 0 && in_code < nameObject.length) {
						String name = nameObject[in_code];
						if (name != null && name.length() > 0) {
							return name;
						}
					}
					break;
			}
		}
		Chk.wrt("S57Table::getNameObject null code=" + in_code);
		return "";
	}

	static final String getNameFeature(int index) {
		// Returns the stored string as it is, which is empty for codes that had no row.
		if (nameFeature != null && index >= 0 && index < nameFeature.length) {
			return nameFeature[index];
		}
		Chk.wrt("S57Table::getNameFeature null code=" + index);
		return "";
	}
}
