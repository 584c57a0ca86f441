/*
 * Loads a relation CSV from a data directory into HWRelBorderLinkRow objects and answers lookups
 * by lane link ID. readCsvFile0 finds the file by name prefix and passes it to readCsvFile1, which
 * skips the header row, parses six columns per row and wraps the rows in an instance. Both return
 * null on failure. getRowFromLaneLinkID scans all rows linearly on every call.
 */
package jp.co.welratro.application.highway;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 境界線リンクとレーンリンクの関連のCSVファイル
 */
class HWRelBorderLinkCsv {
	private final static String ENCODING_UTF8="UTF-8";
	
	/**
	 * Holds the constructor's array by reference, without a copy. It is never empty when built by
	 * readCsvFile1.
	 */
	private HWRelBorderLinkRow[] hwRelBorderLinkRow;
	
	HWRelBorderLinkCsv(HWRelBorderLinkRow[] rowArray) {
		hwRelBorderLinkRow=rowArray;
	}
	
	/**
	 * @param laneLinkId レーンリンクID
	 * @return laneLinkIDに対応する複数のHWRelBorderLinkRowのオブジェクト、無ければnull
	 */
	HWRelBorderLinkRow[] getRowFromLaneLinkID(int laneLinkId) {
		ArrayList arrayList=new ArrayList();
		for (int i=0; i<hwRelBorderLinkRow.length; i++) {
			boolean pick=false;
			if (laneLinkId==hwRelBorderLinkRow[i].getLaneLinkID()) pick=true;
			if (!pick) continue;
			arrayList.add(hwRelBorderLinkRow[i]);
		}
		if (arrayList.isEmpty()) return null;
		// The raw list's toArray yields an Object[], which cannot be cast to the row type, so the
		// elements are copied into a typed array.
		Object[] objectArray=arrayList.toArray();
		HWRelBorderLinkRow[] rowArray=new HWRelBorderLinkRow[objectArray.length];
		System.arraycopy(objectArray, 0, rowArray, 0, objectArray.length);
		
		return rowArray;
	}
	
	/**
	 * CSVファイルを読み込む
	 */
	static HWRelBorderLinkCsv readCsvFile0(File dirF, String dataDir, LandReport landReport) {
		final String SFX="_rel_border_link.csv";
		
		// listFiles returns null when the path is not a readable directory. It guarantees no
		// order, so when several names match, which one gets read is not fixed.
		File[] fileArray=dirF.listFiles();
		if (fileArray==null) {
			ErrorLog.println("HWRelBorderLinkCsv：：readCsvFile0 no file at "+dirF.getAbsolutePath());
			return null;
		}
		String fileName=dataDir+SFX;
		for (int i=0; i<fileArray.length; i++) {
			// Accepts names that start with the data directory name plus the suffix. For example,
			// dataDir "abc" accepts abc_rel_border_link.csv and any longer name with that prefix.
			// The first match is read.
			if (fileArray[i].getName().indexOf(fileName)!=0) continue;
			return readCsvFile1(fileArray[i], landReport);
		}
		return null;
	}
	
	private static HWRelBorderLinkCsv readCsvFile1(File file, LandReport landReport) {
		Chk.wrt("HWRelBorderLinkCsv::readCsvFile1 called");
		
		CSVData csvData=CSVData.readCsvFile(file, ENCODING_UTF8, landReport);
		if (csvData==null) {
			ErrorLog.println("HWRelBorderLinkCsv：：readCsvFile1 null csvData for "+file.getAbsolutePath());
			return null;
		}
		int rowNum=csvData.getRowCount();
		ArrayList arrayList=new ArrayList(rowNum);
		
		// <file> -----------------------------------------------------------------------------------
		for (int i=1; i<rowNum; i++) {
			final int COL_LINK=0;
			final int COL_UPPER=1;
			final int COL_LAYNE_1=2;
			final int COL_LOWER=3;
			final int COL_LAYNE_2=4;
			final int COL_LOCATION=5;

			String[] stringArray=csvData.getString(i);

			int linkId=StringUtil.parseInt(stringArray[COL_LINK]);
			int upperId=StringUtil.parseInt(stringArray[COL_UPPER]);
			// Columns 2 and 4 may be empty or null, and then stay -1 instead of being parsed.
			int lane1Id=-1;
			if (stringArray[COL_LAYNE_1]!=null && stringArray[COL_LAYNE_1].length()>0) lane1Id=StringUtil.parseInt(stringArray[COL_LAYNE_1]);
			int lowerId=StringUtil.parseInt(stringArray[COL_LOWER]);
			int lane2Id=-1;
			if (stringArray[COL_LAYNE_2]!=null && stringArray[COL_LAYNE_2].length()>0) lane2Id=StringUtil.parseInt(stringArray[COL_LAYNE_2]);
			int location=StringUtil.parseInt(stringArray[COL_LOCATION]);
			
			HWRelBorderLinkRow hwRelLaneLinkCompartmentLinkRow=new HWRelBorderLinkRow(
					linkId, upperId, lane1Id, lowerId, lane2Id, location);
			arrayList.add(hwRelLaneLinkCompartmentLinkRow);
		}
		
		if (arrayList.isEmpty()) {
			ErrorLog.println("HWRelBorderLinkCsv：：readCsvFile1 empty arrayList for "+file.getAbsolutePath());
			return null;
		}
		Object[] objectArray=arrayList.toArray();
		HWRelBorderLinkRow[] hwRelBorderLinkRowArray=new HWRelBorderLinkRow[objectArray.length];
		System.arraycopy(objectArray, 0, hwRelBorderLinkRowArray, 0, objectArray.length);
		
		HWRelBorderLinkCsv hwRelBorderLinkCsv=new HWRelBorderLinkCsv(hwRelBorderLinkRowArray);
		// Logs the opened file together with the row count, formatted with Fmt.insertComma.
		landReport.reportOpen(file, "関連の数="+Fmt.insertComma(hwRelBorderLinkRowArray.length));
		return hwRelBorderLinkCsv;
	}
}
