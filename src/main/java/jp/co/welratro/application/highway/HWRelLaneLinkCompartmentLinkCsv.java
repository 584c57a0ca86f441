/*
 * Reads the CSV that relates lane links to compartment lines into HWRelLaneLinkCompartmentLinkRow
 * objects and looks them up by lane link ID. readCsvFile0 picks the file in the given directory
 * whose name begins with the data directory name plus a fixed suffix, and readCsvFile1 parses it.
 * readCsvFile1 treats row 0 as a header and builds one row object from six columns of each later
 * row. Every failure returns null after an ErrorLog entry or a report. The structure and column
 * layout match the border link relation reader.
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
 * レーンリンクと区画線リンクの関連のCSVファイル
 */
class HWRelLaneLinkCompartmentLinkCsv {
	private final static String ENCODING_UTF8="UTF-8";
	
	/**
	 * The parsed rows in file order, stored exactly as passed to the constructor.
	 */
	private HWRelLaneLinkCompartmentLinkRow[] hwRelLaneLinkCompartmentLinkRow;
	
	HWRelLaneLinkCompartmentLinkCsv(HWRelLaneLinkCompartmentLinkRow[] rowArray) {
		hwRelLaneLinkCompartmentLinkRow=rowArray;
	}
	
	/**
	 * @param laneLinkId レーンリンクID
	 * @return laneLinkIDに対応する複数のHWRelLaneLinkCompartmentLinkRowのオブジェクト、無ければnull
	 */
	HWRelLaneLinkCompartmentLinkRow[] getRowFromLaneLinkID(int laneLinkId) {
		ArrayList arrayList=new ArrayList();
		for (int i=0; i<hwRelLaneLinkCompartmentLinkRow.length; i++) {
			boolean pick=false;
			if (laneLinkId==hwRelLaneLinkCompartmentLinkRow[i].getLaneLinkID()) pick=true;
			if (!pick) continue;
			arrayList.add(hwRelLaneLinkCompartmentLinkRow[i]);
		}
		if (arrayList.isEmpty()) return null;
		// A typed array cannot come straight from the untyped list, so the Object[] is copied
		// element by element with System.arraycopy.
		Object[] objectArray=arrayList.toArray();
		HWRelLaneLinkCompartmentLinkRow[] rowArray=new HWRelLaneLinkCompartmentLinkRow[objectArray.length];
		System.arraycopy(objectArray, 0, rowArray, 0, objectArray.length);
		
		return rowArray;
	}
	
	/**
	 * CSVファイルを読み込む
	 */
	static HWRelLaneLinkCompartmentLinkCsv readCsvFile0(File dirF, String dataDir, LandReport landReport) {
		final String SFX="_rel_lane_link_compartment_link.csv";
		
		// A missing or unreadable directory gives null here and ends the search with a log line.
		File[] fileArray=dirF.listFiles();
		if (fileArray==null) {
			ErrorLog.println("HWRelLaneLinkCompartmentLinkCsv：：readCsvFile0 no file at "+dirF.getAbsolutePath());
			return null;
		}
		String fileName=dataDir+SFX;
		for (int i=0; i<fileArray.length; i++) {
			// indexOf equal to 0 means the name starts with dataDir plus the suffix. The loop
			// returns on the first such file, in whatever order listFiles gives.
			if (fileArray[i].getName().indexOf(fileName)!=0) continue;
			return readCsvFile1(fileArray[i], landReport);
		}
		return null;
	}
	
	private static HWRelLaneLinkCompartmentLinkCsv readCsvFile1(File file, LandReport landReport) {
		Chk.wrt("HWRelLaneLinkCompartmentLinkCsv::readCsvFile1 called");
		
		CSVData csvData=CSVData.readCsvFile(file, ENCODING_UTF8, landReport);
		if (csvData==null) {
			ErrorLog.println("HWRelLaneLinkCompartmentLinkCsv：：readCsvFile1 null csvData for "+file.getAbsolutePath());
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

			// Columns 0, 1, 3 and 5 are always parsed, while the two lane columns fall back to -1
			// when blank.
			int linkId=StringUtil.parseInt(stringArray[COL_LINK]);
			int upperId=StringUtil.parseInt(stringArray[COL_UPPER]);
			int lane1Id=-1;
			if (stringArray[COL_LAYNE_1]!=null && stringArray[COL_LAYNE_1].length()>0) lane1Id=StringUtil.parseInt(stringArray[COL_LAYNE_1]);
			int lowerId=StringUtil.parseInt(stringArray[COL_LOWER]);
			int lane2Id=-1;
			if (stringArray[COL_LAYNE_2]!=null && stringArray[COL_LAYNE_2].length()>0) lane2Id=StringUtil.parseInt(stringArray[COL_LAYNE_2]);
			int location=StringUtil.parseInt(stringArray[COL_LOCATION]);
			
			HWRelLaneLinkCompartmentLinkRow hwRelLaneLinkCompartmentLinkRow=new HWRelLaneLinkCompartmentLinkRow(
					linkId, upperId, lane1Id, lowerId, lane2Id, location);
			arrayList.add(hwRelLaneLinkCompartmentLinkRow);
		}
		
		if (arrayList.isEmpty()) {
			ErrorLog.println("HWRelLaneLinkCompartmentLinkCsv：：readCsvFile1 empty arrayList for "+file.getAbsolutePath());
			return null;
		}
		Object[] objectArray=arrayList.toArray();
		HWRelLaneLinkCompartmentLinkRow[] hwRelLaneLinkCompartmentLinkRowArray=new HWRelLaneLinkCompartmentLinkRow[objectArray.length];
		System.arraycopy(objectArray, 0, hwRelLaneLinkCompartmentLinkRowArray, 0, objectArray.length);
		
		HWRelLaneLinkCompartmentLinkCsv hwRelLaneLinkCompartmentLinkCsv=new HWRelLaneLinkCompartmentLinkCsv(hwRelLaneLinkCompartmentLinkRowArray);
		// Reports the opened file with the number of relations, comma-grouped by Fmt.insertComma.
		landReport.reportOpen(file, "関連の数="+Fmt.insertComma(hwRelLaneLinkCompartmentLinkRowArray.length));
		return hwRelLaneLinkCompartmentLinkCsv;
	}
}
