/*
 * Looks up DXF line type names by keys made of class code, two-digit figure kind and one-digit
 * hidden kind, read from a CSV file. Lookup falls back from the exact key to less specific keys
 * with zeroed parts. readCsvFile must fill the table before lookups can find anything.
 */
package ixdefen.file.dm;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Reportable;

public class DM2DXFLineTable {

	private static final String ZERO = "0";

	/**
	 * Keys are strings such as "1234051"; values are line type names from the CSV.
	 */
	private HashMap hashMap;

	public DM2DXFLineTable(){
		hashMap = new HashMap(1000);
	}

	/**
	 * Example: class 1234, figure 5, hidden 1 tries "1234051", "1234050", "1234001" and then
	 * "1234000", returning the first hit or null. The class code is not zero-padded here, unlike
	 * the four-character codes the CSV requires.
	 */
	public String getDxfLineType(int classCode, int figureKind, int hiddenKind){
		String figureKindStr = ( figureKind < 10 ? ("0" + figureKind) : ("" + figureKind) );

		String ret0 = classCode + figureKindStr + hiddenKind;
		String ret1 = (String)hashMap.get(ret0);
		if(ret1 != null)
			return ret1;

		ret0 = classCode + figureKindStr + ZERO;
		ret1 = (String)hashMap.get(ret0);
		if(ret1 != null)
			return ret1;

		ret0 = classCode + "00" + hiddenKind;
		ret1 = (String)hashMap.get(ret0);
		if(ret1 != null)
			return ret1;

		ret0 = classCode + "000";
		ret1 = (String)hashMap.get(ret0);
		if(ret1 != null)
			return ret1;

		return null;
	}

	public boolean isEmpty(){
		return hashMap.isEmpty();
	}

	public void readCsvFile(String csvFileName, Reportable reportable){
		// The table is cleared first, so any failed or missing read leaves it empty.
		hashMap.clear();

		if(csvFileName == null || csvFileName.length() == 0){
			if(reportable != null)
				reportable.report(
					Reportable.WARNING,
					"線の太さと線種を指定するファイル名が指定されていません");
			return;
		}

		File file = new File(csvFileName);
		if(!file.exists()){
			if(reportable != null)
				reportable.report(
					Reportable.WARNING,
					file.getAbsolutePath() + "がありません");
			return;
		}

		if(!file.canRead()){
			if(reportable != null)
				reportable.report(
					Reportable.WARNING,
					file.getAbsolutePath() + "の読み込みが禁止されています");
			return;
		}

		CSVData csvData = new CSVData();
		boolean readSuccess = csvData.readCsvFile(file.getAbsolutePath(), file.getName(), reportable);
		if(!readSuccess){
			return;
		}

		int rowCount = csvData.getRowCount();

		// Row 0 is skipped as a header; rows with fewer than four columns or a class code that is
		// not exactly four characters are dropped.
		for(int row=1; row<rowCount; row++){

			int columnCount = csvData.getColumnCount(row);
			if(columnCount < 4)
				continue;

			String classCode = csvData.getString(row, 0);
			if(classCode == null || classCode.length() != 4)
				continue;

			String figureKind = csvData.getString(row, 1);
			// Figure kind is normalised to two characters: empty gives "00", "5" gives "05" and
			// "123" gives "12"; hidden kind keeps only its first character, and an empty value
			// gives "0".
			if(figureKind == null || figureKind.length() == 0){
				figureKind = "00";
			}else{
				if(figureKind.length() == 1)
					figureKind = "0" + figureKind;
				else if(figureKind.length() > 2)
					figureKind = figureKind.substring(0, 2);
			}

			String hiddenKind = csvData.getString(row, 2);
			if(hiddenKind == null || hiddenKind.length() == 0){
				hiddenKind = ZERO;
			}else{
				if(hiddenKind.length() > 1)
					hiddenKind = hiddenKind.substring(0, 1);
			}

			String dxfLineType = csvData.getString(row, 3);
			if(dxfLineType == null || dxfLineType.length() <= 0){
				continue;
			}

			// Only these nine names are accepted. Any other name is warned with a 1-based row
			// number and not stored, while a later row with the same key overwrites an earlier
			// one.
			if(dxfLineType.compareTo("CONTINUOUS") != 0 &&
			   dxfLineType.compareTo("BORDER") != 0 &&
			   dxfLineType.compareTo("CENTER") != 0 &&
			   dxfLineType.compareTo("DASHDOT") != 0 &&
			   dxfLineType.compareTo("DASHED") != 0 &&
			   dxfLineType.compareTo("DIVIDE") != 0 &&
			   dxfLineType.compareTo("DOT") != 0 &&
			   dxfLineType.compareTo("HIDDEN") != 0 &&
			   dxfLineType.compareTo("PHANTOM") != 0 ){

				if(reportable != null)
					reportable.report(
						Reportable.WARNING,
						csvFileName + "の" + (row+1) +
						"行の線種「" + dxfLineType + "」には対応していません");

			}else{
				hashMap.put(classCode + figureKind + hiddenKind,
					    dxfLineType);
			}
		}
	}

	/**
	 * Prints "key,value" lines in sorted key order, and prints nothing when the table is empty.
	 */
	public void print(PrintStream ps){
		Set set = hashMap.keySet();
		if(set == null || set.isEmpty())
			return;
		Object[] key = set.toArray();
		Arrays.sort(key);
		int n = key.length;
		for(int i=0; i<n; i++){
			String value = (String)hashMap.get(key[i]);
			ps.println(key[i] + "," + value);
		}
	}

}
