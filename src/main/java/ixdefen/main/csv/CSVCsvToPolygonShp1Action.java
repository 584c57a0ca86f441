/*
 * Reads a CSV file, or every file with the chosen extension in a folder, whose rows hold an ID and
 * four longitude/latitude pairs. It turns each kept row into a closed five-point ring and writes
 * the rings as a polygon shapefile, a KML/KMZ file of outline polylines, or both. processDialog
 * must run first, because process02 reads every path and format setting from the dialog it builds.
 * process00 delegates through process01 to process02, which checks the paths and calls process03
 * once per input file. process03 parses rows into DataSet objects with processOpenCsv and hands
 * the same array to both writers, skipping any output whose path was left empty.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWorkUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *  CSVを読み込んでポリゴンのシェープファイルを作成する
 */

public class CSVCsvToPolygonShp1Action extends WelraTroAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "CSVをポリゴンのシェープに変換(4点のBL)";	

	/** 一行の要素数 */
	private static final int LENGTH_ROW_9 = 9;
	
	/** フィールド名 ID */
	private static final String FIELD_NAME_ID = "ID";
	
	/** フィールド名(緯度) */
	private static final String FIELD_NAME_B = "B";

	/** フィールド名(経度) */
	private static final String FIELD_NAME_L = "L";	
	
	/** 標高ゼロ */
	private static final double ELEVATION_ZERO = 0.0;
	
	/** 設定ダイアログ */
	private CSVCsvToPolygonShp1Dialog csvCsvToPolygonShp1Dialog = null;
	
	/** コンストラクタ */
	public CSVCsvToPolygonShp1Action(boolean licensed, AppMediator appMediator) {
		super(MENU_NAME,licensed,appMediator);
	}

	/** ダイアログ呼び出し */
	@Override
	public boolean processDialog() {

		// Without a license the user must confirm a warning that some data will not be saved;
		// declining cancels the action.
		if(!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータが保存されません")) {
			return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centered only on first use; later calls reuse the same
		// instance and only call initialize again.
		if(csvCsvToPolygonShp1Dialog == null) {
			this.csvCsvToPolygonShp1Dialog = new CSVCsvToPolygonShp1Dialog(MENU_NAME,appMediator);
			csvCsvToPolygonShp1Dialog.initialize();
			csvCsvToPolygonShp1Dialog.pack();
			csvCsvToPolygonShp1Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCsvToPolygonShp1Dialog.initialize();
		}

		// ダイアログを表示すると、閉じるまでここで処理が止まる

		csvCsvToPolygonShp1Dialog.setVisible(true);
		
		// Returning false here means the dialog was closed without OK.
		if(!csvCsvToPolygonShp1Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/** 本処理 */
	@Override
	public boolean process00(CheckInfo checkExact, 
						CheckInfo checkApproximately, 
						Rect3d area_range) {

		// Always returns true; problems are reported only through warning dialogs or landReport,
		// never through the return value.
		process01(checkExact, checkApproximately,area_range);
	
		return true;
	}

	/** 本処理  */
	private void process01(CheckInfo checkExact, 
						CheckInfo checkApproximately, 
						Rect3d area_range) {
		
		process02(checkExact,checkApproximately,area_range);
	}

	/** 本処理 */
	public void process02( CheckInfo checkExact, 
						CheckInfo checkApproximately, 
						Rect3d area_range) {
		
		// Folder mode handles every matching file in the folder and returns; the single-file code
		// below runs only when isFileOrFolderFile is true.
		if(!csvCsvToPolygonShp1Dialog.isFileOrFolderFile()) {		// フォルダが対象の時
			
			String pathCsvFolder = csvCsvToPolygonShp1Dialog.getOpenCsv();
			if(pathCsvFolder == null || pathCsvFolder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			File csvFolder = new File(pathCsvFolder);
			if(!csvFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + pathCsvFolder + "]がありません");
				return;
			}
			
			if(!csvFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + pathCsvFolder + "]はフォルダではありません");
				return;
			}
			
			File[] files = csvFolder.listFiles();
			if(files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + pathCsvFolder + "]にファイルがありません");
				return;
			}
			
			landReport.report(Reportable.REPORT,"入力フォルダ " + csvFolder.getAbsolutePath());
			
			// Defaults to csv. The later checks win, so if several format flags were set, dat
			// overrides txt and txt overrides csv.
			String ext = "csv";
			if(csvCsvToPolygonShp1Dialog.isFormatCsv()) {
				ext = "csv";
			}
			if(csvCsvToPolygonShp1Dialog.isFormatTxt()) {
				ext = "txt";
			}
			if(csvCsvToPolygonShp1Dialog.isFormatDat()) {
				ext = "dat";
			}
			
			// Only names whose extension matches ext are kept. File.listFiles gives no guaranteed
			// order, so the processing order of files is not fixed.
			ArrayList<File> list_file = new ArrayList<File>(files.length);
			for(int i=0;i<files.length;i++) {
				if(StringUtil.isSameExtension(files[i].getName(),ext)) {
					list_file.add(files[i]);
				}
			}
			if(list_file.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + pathCsvFolder + "]には拡張子" + ext + "のファイルがありません");
				return;
			}
			
			// Copies the list into a typed File array for the loop below.
			Object[] objs = list_file.toArray();
			File[] filesCSV = new File[objs.length];
			System.arraycopy(objs,0,filesCSV,0,objs.length);

			// シェープファイル保存フォルダ
			File saveShpFolder = null;
			String pathSaveShpFolder = csvCsvToPolygonShp1Dialog.getSaveShpPolygon();
			// An empty or null folder path skips that output type. A folder that does not exist
			// stops the whole run before any file is processed.
			if(pathSaveShpFolder != null && pathSaveShpFolder.length() > 0) {
				
				saveShpFolder = new File(pathSaveShpFolder);
				if(!saveShpFolder.exists()) {
					landReport.report(Reportable.WARNING,"シェープファイル保存フォルダ" + saveShpFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			
			// KML保存フォルダ
			File saveKmlFolder = null;
			String pathSaveKmlFolder = csvCsvToPolygonShp1Dialog.getSaveKml();
			if(pathSaveKmlFolder != null && pathSaveKmlFolder.length() > 0) {
				saveKmlFolder = new File(pathSaveKmlFolder);
				if(!saveKmlFolder.exists()) {
					landReport.report(Reportable.WARNING,"KML・KMZファイル保存フォルダ" + saveKmlFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			
			for(int k=0;k<filesCSV.length;k++) {
				
				// Each output reuses the input name with its extension swapped; for example, a.csv
				// gives a.shp and a.kmz. Folder mode always writes KMZ.
				String shpName = StringUtil.getChangedExtension(filesCSV[k].getName(),"shp");
				String kmlName = StringUtil.getChangedExtension(filesCSV[k].getName(),"kmz");
				
				File saveShp = null;
				if(saveShpFolder != null) {
					saveShp = new File(saveShpFolder,shpName);
				}
				
				File saveKml = null;
				if(saveKmlFolder != null) {
					saveKml = new File(saveKmlFolder,kmlName);
				}
				
				process03(filesCSV[k],saveShp,saveKml,checkExact,area_range);
				
				// After each file, garbage is collected and the memory display is refreshed,
				// because that file's DataSet array is no longer referenced.
				System.gc();
				appMediator.updateMemoryStatus();			
			}
			
			return;
		}
		
		// 入力ファイル
		
		String openCsv = csvCsvToPolygonShp1Dialog.getOpenCsv();
		if(openCsv == null || openCsv.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		
		File fileOpenCSV = new File(openCsv);
		if(!fileOpenCSV.exists()) {
			appMediator.showWarningDialog("ファイル[" + openCsv + "]がありません");
			return;
		}

		if(!fileOpenCSV.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openCsv + "]はファイルではありません");
			return;
		}
		
		landReport.report(Reportable.REPORT,"入力ファイル " + fileOpenCSV.getAbsolutePath());
		
		// シェープファイル
		
		File saveShp = null;
		String saveShpPolygon = csvCsvToPolygonShp1Dialog.getSaveShpPolygon();
		
		if(saveShpPolygon != null && saveShpPolygon.length() > 0) {
			
			// Adds the extension when the path lacks it; for example, "out" becomes "out.shp".
			if(!StringUtil.isSameExtension(saveShpPolygon,"shp")) {
				saveShpPolygon += ".shp";
			}
			
			saveShp = new File(saveShpPolygon);
			landReport.report(Reportable.REPORT,"出力ファイル " + saveShp.getAbsolutePath());
		}
		
		// KMZファイル
		
		File saveKml = null;
		String saveKmlStr = csvCsvToPolygonShp1Dialog.getSaveKml();
		
		if(saveKmlStr != null && saveKmlStr.length() > 0) {
			
			// A path ending in .kml or .kmz is kept as it is; any other path gets .kmz, so "map"
			// becomes "map.kmz".
			if(!StringUtil.isSameExtension(saveKmlStr,"kml")) {
				if(!StringUtil.isSameExtension(saveKmlStr,"kmz")) {
			
					saveKmlStr += ".kmz";
				}
			}
			
			saveKml = new File(saveKmlStr);
			landReport.report(Reportable.REPORT,"出力ファイル " + saveKml.getAbsolutePath());
		}
		
		process03(fileOpenCSV,saveShp,saveKml,checkExact,area_range);
	}
	
	private void process03(	File 		fileOpenCSV,
							File 		saveShp,
							File 		saveKml,
							CheckInfo 	checkExact, 
							Rect3d 		area_range
	) {

		Chk.wrt("CSVCsvToPolygonShp1Action::process03 called");
		DataSet[] dataSet = processOpenCsv(fileOpenCSV,checkExact);
		// A null result means the file is missing, could not be read, or has no valid rows. That
		// has already been reported, so nothing is written.
		if(dataSet == null) {
			return;
		}
		
		if(saveShp != null) {
			processSaveShpPolygon(dataSet,saveShp);
		}
		
		if(saveKml != null) {
			processSaveKml(dataSet,saveKml);
		}
	}
	
	/** シェープファイルに保存 */
	private void processSaveShpPolygon(DataSet[] dataSet, File saveShp) {

		// Type 5 is the polygon shape type in the ESRI shapefile format.
		int shpType = 5;
		
		// The nine attribute fields mirror the nine CSV columns in row order: ID, then L1, B1
		// through L4, B4.
		String[] fieldNames = new String[LENGTH_ROW_9];
		char[] fieldTypes = new char[LENGTH_ROW_9];
		int[] fieldLength = new int[LENGTH_ROW_9];
		int[] fieldDecimalPlace = new int[LENGTH_ROW_9];
		
		int[] fieldLengthApproximately = new int[LENGTH_ROW_9];
		int[] fieldOrder = new int[LENGTH_ROW_9];
		
		fieldNames[0] = FIELD_NAME_ID;
		// String concatenation, so FIELD_NAME_L + 1 is the name "L1".
		fieldNames[1] = FIELD_NAME_L + 1;
		fieldNames[2] = FIELD_NAME_B + 1;
		fieldNames[3] = FIELD_NAME_L + 2;
		fieldNames[4] = FIELD_NAME_B + 2;
		fieldNames[5] = FIELD_NAME_L + 3;
		fieldNames[6] = FIELD_NAME_B + 3;
		fieldNames[7] = FIELD_NAME_L + 4;
		fieldNames[8] = FIELD_NAME_B + 4;
	
		for(int k=0;k<fieldTypes.length;k++) {
			fieldTypes[k] = 'N';
		}
		
		// For each coordinate column, the decimal places are the largest
		// StringUtil.getDecimalPlace result over all rows, with a minimum of 1.
		for(int k=1;k<fieldLength.length;k++) {
			fieldDecimalPlace[k] = processGetMaxDecimalPlace(dataSet,k);
		}
		
		// The ID width is the longest ID string. Each coordinate width is 4 plus its decimal
		// places; for example, 6 decimals give a width of 10.
		fieldLength[0] = processGetMaxStringLength(dataSet,0);
		for(int k=1;k<fieldDecimalPlace.length;k++) {
			fieldLength[k] = 4 + fieldDecimalPlace[k];			// [4]は整数部の数値の並び分
		}

		SHPData shpData = new SHPData(shpType,
										saveShp.getName(),
										saveShp.getAbsolutePath(),
										fieldNames,
										fieldTypes,
										fieldLength,
										fieldDecimalPlace,
										fieldLengthApproximately,
										fieldOrder,
										landReport
		);

		shpData.setEditable();

		for(int k=0;k<dataSet.length;k++) {
			
			SHPRecord record = shpData.createNewRecord();
			// The ID is parsed from the trimmed first column, and each coordinate attribute is
			// parsed from its own column, 1 to 8.
			record.setAttributeInt(FIELD_NAME_ID,dataSet[k].getId());
			record.setAttributeDouble(FIELD_NAME_L + 1,dataSet[k].getDouble(1));
			record.setAttributeDouble(FIELD_NAME_B + 1,dataSet[k].getDouble(2));
			record.setAttributeDouble(FIELD_NAME_L + 2,dataSet[k].getDouble(3));
			record.setAttributeDouble(FIELD_NAME_B + 2,dataSet[k].getDouble(4));
			record.setAttributeDouble(FIELD_NAME_L + 3,dataSet[k].getDouble(5));
			record.setAttributeDouble(FIELD_NAME_B + 3,dataSet[k].getDouble(6));
			record.setAttributeDouble(FIELD_NAME_L + 4,dataSet[k].getDouble(7));
			record.setAttributeDouble(FIELD_NAME_B + 4,dataSet[k].getDouble(8));
			
			
			
			// The ring gets Z = -999.0. If its getArea2D is positive it is reversed, so every ring
			// passed to SHPPolyline has a non-positive getArea2D and they all share one
			// orientation.
			Polyline2d poly2d = dataSet[k].createPolyline2d();
			Polyline3d poly3d = poly2d.createPolyline3d(-999.0);
			double areaOfPolyline3d = poly3d.getArea2D();
			if(areaOfPolyline3d > 0) {
				poly3d.reverse();
			}
			
			SHPPolyline shpPolyline = new SHPPolyline(poly3d,false,false,record);
			record.addElement(shpPolyline);
			
			shpData.addRecord(record);
		}

		boolean isLicensed = !hasLicense;
		SHPWriteUtil.writeShpFile(shpData,saveShp,landReport,"レコード数=" + Fmt.insertComma(dataSet.length),isLicensed);
	}

	/** KMLファイルに保存 */
	private void processSaveKml(DataSet[] dataSet, File saveKML) {

		Chk.wrt("CSVCsvToPolygonShp1Action::processSaveKml dataSet.length = " + dataSet.length);
		
		// Rings are built at elevation zero and scaled by 100000 before the network step; for
		// example, 139.5 becomes 13950000. The outlines are scaled back by 1.0E-5 below.
		Polyline3d[] poly3ds = new Polyline3d[dataSet.length];
		for(int k=0;k<dataSet.length;k++) {
			
			Polyline2d poly2d = dataSet[k].createPolyline2d();
			poly3ds[k] = poly2d.createPolyline3d(ELEVATION_ZERO);
			poly3ds[k].scaleXY(100000.0);
		}
		
		// A network is built from all rings together and outline polylines are taken from it, so
		// the number of outlines need not match the number of rows. A null result is logged and no
		// KML is written.
		Polyline3d[] polyline3ds = NetWorkUtil.createNetWorkForPolygon(poly3ds).createOutlinePolyline3d();
		if(polyline3ds == null) {
			ErrorLog.println("CSVCsvToPolygonShp1Action::processSaveKml null polyline3d1");
			return;
		}
		
		Polyline2d[] topographys = new Polyline2d[polyline3ds.length];
		for(int i=0;i<polyline3ds.length;i++) {
	
			topographys[i] = polyline3ds[i].createPolyline2d();
			topographys[i].scaleXY(1.0E-5);
		}

		// The report label carries the outline count with thousands separators.
		KMLSaveUtil.saveKmlFile((String) null,topographys,0,saveKML,landReport,"輪郭線の数=" + Fmt.insertComma(topographys.length),hasLicense);
	}
	
	private DataSet[] processOpenCsv(
									File fileOpenCSV,
									CheckInfo checkExact
	) {
		// A null file yields null, which process03 treats as "write nothing".
		if(fileOpenCSV == null) {
			return null;
		}
		
		if(!fileOpenCSV.exists()) {
			landReport.report(Reportable.WARNING,fileOpenCSV.getAbsolutePath() + "がありません");
			return null;
		}
		
		CSVData csvData = CSVData.readCsvFile(fileOpenCSV,landReport);
		if(csvData == null) {
			return null;
		}
		
		int rowCount = csvData.getRowCount();

		ArrayList<DataSet> list_dataset = new ArrayList<DataSet>(rowCount);
		
		// Starts at index 1, so the first CSV row is never used as data. Rows that are null, have
		// fewer than nine fields, or have a null or empty first column are skipped. The DataSet
		// gets i + 1 as a one-based line number, so index 1 is row 2.
		for(int i=1;i<rowCount;i++) {

			String[] row = csvData.getString(i);
			
			if(row == null) {
				continue;
			}
			
			if(row.length < LENGTH_ROW_9) {
				continue;
			}
			
			if (row[0] == null) {
				continue;
			}

			if(row[0].length() == 0) {
				continue;
			}
			
			list_dataset.add(new DataSet(i + 1,row));
		}
		
		if(list_dataset.isEmpty()) {
			landReport.report(Reportable.WARNING,fileOpenCSV.getAbsolutePath() + "には有効な行がありません");
			return null;
		}

		// Copies the list into a typed DataSet array.
		Object[] objs = list_dataset.toArray();
		DataSet[] dataSet = new DataSet[objs.length];
		System.arraycopy(objs,0,dataSet,0,objs.length);

		Chk.wrt("CSVCsvToPolygonShp1Action::processOpenCsv dataSet.length = " + dataSet.length);
		
		// The file row count includes the first row and any skipped rows; the data row count
		// includes only kept rows.
		landReport.report(Reportable.REPORT,fileOpenCSV.getAbsolutePath() + " ファイルの行数=" + Fmt.insertComma(rowCount));
		landReport.report(Reportable.REPORT,fileOpenCSV.getAbsolutePath() + " データの行数=" + Fmt.insertComma(dataSet.length));
		
		return dataSet;
	}

	/** 最大の文字数を取得 */
	private int processGetMaxStringLength(DataSet[] argDataSet, int argIncides) {

		// Starting at 1 keeps the field width above zero even when every value is null or empty.
		int maxLength = 1;
		for(int i=0;i<argDataSet.length;i++) {
			String str = argDataSet[i].getString(argIncides);
			if(str != null) {
				
				int length = str.length();
				if(length > maxLength) {
					maxLength = length;
				}
			}
		}
		
		return maxLength;
	}

	/** 最大の小数点以下の桁数 */
	private int processGetMaxDecimalPlace(DataSet[] argDataSet, int argIncides) {
		
		// The minimum of 1 gives integer-only columns one decimal place.
		int max = 1;
		
		for(int i=0;i<argDataSet.length;i++) {
			String str = argDataSet[i].getString(argIncides);
			
			if(str != null) {
				
				int dp = StringUtil.getDecimalPlace(str);
				
				if(dp > max) {
					max = dp;
				}
			}
		}
		
		return max;
	}



	/**
	 * Holds one kept CSV row. It keeps the caller's array itself, and the constructor replaces
	 * column 0 in that array with the StringUtil.removeLastSpace result.
	 */
	private class DataSet {
		
		int rowNumber;
		String[] stringRow;
		
		DataSet(int argRowNumber, String[] argStringRow) {
			
			this.rowNumber = argRowNumber;
			this.stringRow = argStringRow;
			
			this.stringRow[0] = StringUtil.removeLastSpace(this.stringRow[0]);
		}
		
		String getString(int argIncides) {
			// An out-of-range index is logged and returns null; the max-length and decimal-place
			// helpers skip null values.
			if(argIncides < 0 || argIncides >= this.stringRow.length) {
				ErrorLog.println("CSVCsvToPolygonShp1Action::DataSet::getString index=" + argIncides);
				return null;
			}
			
			return this.stringRow[argIncides];
		}

		int getId() {
			int id = StringUtil.parseInt(this.stringRow[0]);
			return id;
		}
		
		double getDouble(int argIncides) {
			
			// An out-of-range index is logged and returns -1.0 instead of throwing.
			if(argIncides < 0 || argIncides >= this.stringRow.length) {
				ErrorLog.println("CSVCsvToPolygonShp1Action::DataSet::getDouble index=" + argIncides);
				return -1.0;
			}
			
			double doubleValue = StringUtil.parseDouble(this.stringRow[argIncides]);
			
			return doubleValue;
		}

		Polyline2d createPolyline2d() {
			
			// Columns 2, 4, 6 and 8 are latitudes (B) and columns 1, 3, 5 and 7 are longitudes
			// (L); X is longitude and Y is latitude. The fifth point repeats the first to close
			// the ring. Indices up to 8 are read without a check, which relies on processOpenCsv
			// keeping only rows with at least nine fields.
			double[] lat = new double[5];
			double[] lon = new double[5];
		
			lat[0] = StringUtil.parseDouble(this.stringRow[2]);
			lat[1] = StringUtil.parseDouble(this.stringRow[4]);
			lat[2] = StringUtil.parseDouble(this.stringRow[6]);
			lat[3] = StringUtil.parseDouble(this.stringRow[8]);
			lat[4] = lat[0];
			
			lon[0] = StringUtil.parseDouble(this.stringRow[1]);
			lon[1] = StringUtil.parseDouble(this.stringRow[3]);
			lon[2] = StringUtil.parseDouble(this.stringRow[5]);
			lon[3] = StringUtil.parseDouble(this.stringRow[7]);
			lon[4] = lon[0];
			
			Polyline2d polyline2d = new Polyline2d(5,lon,lat);
			// A zero area, for example four identical corners, is only logged; the ring is still
			// returned and written.
			double area = polyline2d.getArea(); 
			if(area == 0.0) {
				Chk.wrt("CSVCsvToPolygonShp1Action::DataSet::createPolyline2d area = " + area);
			}
			
			return polyline2d;
		}
	}
}
