/*
 * Parses a CSV definition of features and their attribute fields into CSVShpXmlTable1 objects,
 * each built from CSVShpXmlTable2 field entries, and serves them by feature name. readFromCsv is
 * the only way to create an instance: it groups consecutive rows under the feature named in column
 * 0 and hands each group to CSVShpXmlTable1.createFromArrayList. The resulting array keeps file
 * order, which getFeatureNameArray and the name lookup both follow.
 */
package ixdefen.file.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVShpXmlTable0 {
	private CSVShpXmlTable1[] csvShpXmlTable1;

	private CSVShpXmlTable0(CSVShpXmlTable1[] csvShpXmlTable1) {
		this.csvShpXmlTable1 = csvShpXmlTable1;
	}

	public CSVShpXmlTable1[] getCsvShpXmlTable1() {
		return csvShpXmlTable1;
	}

	/**
	 * Linear search returning the first table whose feature name equals featureName; with no match
	 * it logs through Chk.wrt and returns null.
	 */
	public CSVShpXmlTable1 getCsvShpXmlTable1(String featureName) {
		int i;

		for (i=0; i<csvShpXmlTable1.length; i++) {
			if (csvShpXmlTable1[i].getFeatureName().compareTo(featureName)==0)
				return csvShpXmlTable1[i];
		}
		Chk.wrt("CSVShpXmlTable0::getCsvShpXmlTable1 not match featureName=["+featureName+"]");
		return null;
	}

	public final String[] getFeatureNameArray() {
		String[] retArray;
		int i;

		retArray = new String[csvShpXmlTable1.length];
		for (i=0; i<retArray.length; i++)
			retArray[i] = csvShpXmlTable1[i].getFeatureName();
		return retArray;
	}

	/**
	 * Columns are feature name, field ID, field name, type, length and decimal length, and a blank
	 * column 0 continues the current feature. Example: rows "A,id1,f1", ",id2,f2,N,8,2",
	 * "B,id3,f3" give feature A with two fields and B with one. Returns null when fewer than two
	 * lines are read or no feature yields a table.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static CSVShpXmlTable0 readFromCsv(final File csvFile, final Reportable reportable) {
		if (csvFile == null)
			return null;

		Vector lineVector = CSVData.read(csvFile, reportable);
		if (lineVector == null)
			return null;

		int i;
		Vector<String> stringVector;
		ArrayList csvArrayList0, csvArrayList1;
		CSVShpXmlTable1 xmlTable1;
		String featureName, fieldName;

		int lineSize;
		lineSize = lineVector.size();
		if (lineSize<2) {
			reportable.report(Reportable.WARNING, csvFile.getAbsolutePath()+"に設定データがありません");
			return null;
		}

		csvArrayList0 = new ArrayList(1000);
		csvArrayList1 = new ArrayList(1000);

		int length;
		int elementSize;
		String element;
		
		featureName = null;
		for (i=0; i<lineSize; i++) {
			stringVector = (Vector<String>)lineVector.get(i);
			length = stringVector.size();
			if (length==0)
				continue;

			// Lines starting with a quote are comments
			element = stringVector.get(0);
			if (element != null && element.length()>0 && element.charAt(0)=='\'')
				continue;
			// A new feature name closes the fields collected for the previous feature
			if (element != null && element.length()>0) {
				// No flush when there is no earlier feature, the same name repeats, or nothing was
				// collected; in the last case the earlier name is just replaced and yields no
				// table.
				if (featureName == null ||
					featureName.compareTo(element) == 0 ||
					csvArrayList1.isEmpty()) {
				} else {
					xmlTable1 = CSVShpXmlTable1.createFromArrayList(featureName, csvArrayList1);
					if (xmlTable1 != null)
						csvArrayList0.add(xmlTable1);
					csvArrayList1.clear();
				}
				featureName = element;
			}

			// A row holding only a feature name sets the feature but adds no field.
			if (length < 3 || featureName == null)
				continue;
			elementSize = stringVector.size();

			element = stringVector.get(1);
			String fieldID = element;
			element = stringVector.get(2);
			fieldName = element;
			if (fieldID == null || fieldID.length() == 0 ||
				element == null || element.length() == 0)
				continue;
			// getBytes uses the platform default charset, so the byte count of a non-ASCII name
			// depends on it; names over 10 bytes are skipped with a warning.
			if (fieldName.getBytes().length > 10) {
				reportable.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の地物["+featureName+"]のフィールド名["+fieldName+"]のバイト数が10を超えています");
				continue;
			}

			// An unrecognised type is reported, but the field is still added with type 'C'.
			int fieldType = 'C';
			if (elementSize > 3) {
				element = stringVector.get(3);
				if (element != null && element.length()>0) {
					if (element.compareTo("N") == 0)
						fieldType = 'N';
					else
					if (element.compareTo("F") == 0)
						fieldType = 'F';
					else
					if (element.compareTo("C") == 0)
						fieldType = 'C';
					else {
						reportable.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の地物["+featureName+"]のフィールド名["+fieldName+"]のフィールド型["+element+"]には対応していません");
					}
				}
			}

			// A non-integer length or decimal length is reported and the default of 1 or 0 is
			// kept.
			int fieldLength = 1;
			if (elementSize > 4) {
				element = stringVector.get(4);
				if (element != null && element.length()>0) {
					if (StringUtil.isIntegerNumber(element)) {
						fieldLength = StringUtil.parseInt(element);
					} else {
						reportable.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の地物["+featureName+"]のフィールド名["+fieldName+"]のフィールド長["+element+"]が整数ではありません");
					}
				}
			}

			int fieldDecimalLength = 0;
			if (elementSize > 5) {
				element = stringVector.get(5);
				if (element != null && element.length()>0) {
					if (StringUtil.isIntegerNumber(element)) {
						fieldDecimalLength = StringUtil.parseInt(element);
					} else {
						reportable.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の地物["+featureName+"]のフィールド名["+fieldName+"]の小数部の長さ["+element+"]が整数ではありません");
					}
				}
			}

			csvArrayList1.add(new CSVShpXmlTable2(fieldID, fieldName, (char)fieldType, fieldLength, fieldDecimalLength));
		}

		// Flushes the last feature, which no later feature name is left to close.
		if (featureName != null && !csvArrayList1.isEmpty()) {
			xmlTable1 = CSVShpXmlTable1.createFromArrayList(featureName, csvArrayList1);
			if (xmlTable1 != null)
				csvArrayList0.add(xmlTable1);
			csvArrayList1.clear();
		}

		if (csvArrayList0.isEmpty()) {
			reportable.report(Reportable.WARNING, csvFile.getAbsolutePath()+"に設定データがありません");
			return null;
		}

		CSVShpXmlTable1[] csvShpXmlTable1;
		Object[] objectArray = csvArrayList0.toArray();
		csvShpXmlTable1 = new CSVShpXmlTable1[objectArray.length];
		System.arraycopy(objectArray, 0, csvShpXmlTable1, 0, objectArray.length);

		reportable.report(Reportable.REPORT, csvFile.getAbsolutePath()+"をリードしました");

		return new CSVShpXmlTable0(csvShpXmlTable1);
	}
}
