/*
 * Converts every NIF .dat file found at the folder or file chosen in a dialog into up to three
 * shapefiles per input (points, polylines, polygons), optionally adding attribute columns taken
 * from a CSV file. processDialog must run first, because process01 reads every path and the prefix
 * from the dialog it leaves behind. For each run, createHashMap reads the CSV before any shapefile
 * layout is built, since it fills fieldNameAdd and fieldLengthAdd, which createShpData turns into
 * extra fields. process03 then turns each NIF element into a record, and process04 copies the
 * matching CSV values into it using a layer, key code and line type key. Output files with no live
 * shapes are not written.
 */
package ixdefen.main.nif;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFElem;
import ixdefen.file.nif.NIFFileUtil;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * hasLicense, appMediator, landReport and the measure progress fields are not declared here, so
 * they come from WelraTroAction.
 */
public class  NIFToShp0Action extends WelraTroAction  {
	private static final long serialVersionUID = 1L;

	private final static String MENU_NAME = "NIF2(.dat)をシェープに変換";

    
	/**
	 * Built on first use and kept, so later runs reuse the same dialog and only reinitialize it.
	 */
	private NIFToShp0Dialog  nifToShp0Dialog;

	
	/**
	 * Number of leading CSV columns that form the lookup key (layer, key code, line type);
	 * additional field values start at column index 3.
	 */
	private final static int FIX_COUNT_3 = 3;
	private final static String FIELD_NAME_LAYER      = "LayerType";
	private final static String FIELD_NAME_KEY_CODE   = "KeyCode";
	private final static String FIELD_NAME_LINE_TYPE  = "LineType";
	private final static String FIELD_NAME_ANNOTATION = "Annotation";
	
	/**
	 * Filled by createHashMap from the CSV header row and kept in step by index. Both stay null
	 * when there is no CSV or the header has three or fewer columns.
	 */
	private String[] fieldNameAdd;
	private int[]    fieldLengthAdd;

	
	
	public NIFToShp0Action(boolean hasLicense, AppMediator appMedi) {
		super(MENU_NAME, appMedi);
		this.hasLicense = hasLicense;
	}


	@Override
	public boolean processDialog() {


		
		// An option check can grant the license; otherwise the user must confirm saving only part
		// of the data, and declining cancels the action.
		if (!hasLicense) {
			
			if(OptOpt.option_ibaraki_prefecture_20151013()){
				hasLicense = true;
			}

			if (!hasLicense) {
				boolean b = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
				if (!b) {
					return false;
				}
			}
		}

		

		LandFrame landFrame = appMediator.getLandFrame();

		
		// Only the first display packs and centers the dialog on the main frame; later displays
		// only reinitialize it.
		if(nifToShp0Dialog == null){
			nifToShp0Dialog = new NIFToShp0Dialog(MENU_NAME, appMediator);
			nifToShp0Dialog.initialize();
			

			
			nifToShp0Dialog.pack();
			nifToShp0Dialog.setLocationToCenter(landFrame);
		}else{
			nifToShp0Dialog.initialize();
		}

		


		
		nifToShp0Dialog.setVisible(true);


		

		
		// Returns false unless the dialog was closed with OK.
		if (!nifToShp0Dialog.isOK()) {				
			return false;
		}


			
		return true;
	}
	
	
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, GeoStateEdit geoStateEdit) {
		// Only the first CheckInfo is used, and the result is true whatever process01 reports.
		process01(checkInfo);
		return true;
	}

	
	
	
	private void process01(CheckInfo checkInfo) {


		
		File[] datFile = NIFFileUtil.listupDatFiles(new File(nifToShp0Dialog.getOpenNif()), landReport);
		if (datFile == null) {
			return;
		}


		
		File csvFile = null;

		
		String csvName = nifToShp0Dialog.getOpenCsv();
		// An empty CSV name means no extra attributes, but a named CSV that does not exist stops
		// the whole run before any file is converted.
		if (csvName != null && csvName.length() > 0) {
			csvFile = new File(csvName);
			if (!csvFile.exists()) {
				landReport.report(Reportable.WARNING, "追加情報の設定CSVファイル「" + csvFile.getAbsolutePath() + "」がありません");
				return;
			}
		}



		
		File saveShp0Folder = null;

		
		String shpSaveFolderName = nifToShp0Dialog.getSaveShp0();
	
		
		// When no folder is given, saveShp0Folder stays null, and new File(null, name) then
		// resolves the output names against the working directory.
		if (shpSaveFolderName != null && shpSaveFolderName.length() > 0) {
			saveShp0Folder = new File(nifToShp0Dialog.getSaveShp0());
			if (!saveShp0Folder.exists()) {
				landReport.report(Reportable.WARNING, "出力シェープファイル保存フォルダ" + saveShp0Folder.getAbsolutePath() + "がありません");
				return;
			}
		}



		

		// Cleared so that extra fields from an earlier run's CSV do not enter this run's shapefile
		// layouts.
		fieldNameAdd   = null;
		fieldLengthAdd = null;
			
		

		HashMap hashMap = null;
		
		
		
		if (csvFile != null) {

			
			// Must happen before the loop, because createShpData in process02 reads the field
			// arrays this call sets.
			hashMap = createHashMap(csvFile);
		}



		
		
		// Progress counters are updated before each file, and cancellation is checked only after a
		// file has been converted, so the current file always finishes.
		measureCountAll = datFile.length;
		
		for (int ii = 0; ii < datFile.length; ii++) {
			
			measureCountCurrent = ii;
			measureString0 = "" + (ii + 1) + " / " + datFile.length + " " + datFile[ii].getName();
			
			process02(datFile[ii], hashMap, saveShp0Folder, ii, datFile.length, checkInfo);
			
			if (measureCanceled) {
				break;
			}

			appMediator.showReportLastRow();
		}
		
		
		
	}
	
	
	
	
	private void process02(File nifFile, HashMap hashMap, File saveShp0Folder, int index, int indexAll, CheckInfo checkInfo) {


		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, nifFile.getAbsolutePath());
		

	
		
		NIFData nifData = NIFReader.readNifFile(nifFile, landReport);
		if (nifData == null) {
			return;
		}

		
		
		String fileNameCommon = null;

		
		// An empty prefix uses the input body name alone; for example, prefix A_ with body name
		// map01 gives A_map01_ポイント.shp and its polyline and polygon siblings.
		String fileNamePrefix = nifToShp0Dialog.getPrefix();


		
		String nifFileBody = StringUtil.getBodyName(nifFile.getName());
		if (fileNamePrefix == null || fileNamePrefix.length() <= 0) {
			fileNameCommon = nifFileBody;
		} else {
			fileNameCommon = fileNamePrefix + nifFileBody;
		}

	
		
		File pointShp = new File(saveShp0Folder, fileNameCommon + "_" + "ポイント" + ".shp");
		File polylineShp = new File(saveShp0Folder, fileNameCommon + "_" + "ポリライン" + ".shp");
		File polygonShp = new File(saveShp0Folder, fileNameCommon + "_" + "ポリゴン" + ".shp");

		
		// shape types: 1 = point, 3 = polyline, 5 = polygon
		SHPData pointSHPData = createShpData(pointShp, 1);
		SHPData lineSHPData = createShpData(polylineShp, 3);
		SHPData polygonSHPData = createShpData(polygonShp, 5);
		
		
		
		process03( nifData, hashMap,  pointSHPData,  lineSHPData, polygonSHPData);
		
		
		
		// The writer is asked for its backup-copy behaviour only when no license is set.
		boolean saveBackupCopy = !hasLicense;

		
		// Each layer is written only if it holds a live shape, so an input without symbols or
		// annotations produces no point file.
		if(pointSHPData.hasAliveShape()){
			SHPWriteUtil.writeShpPoint(
					pointSHPData.getFullName(), pointSHPData, 0, -1,   false, landReport, saveBackupCopy);
		}

		if(lineSHPData.hasAliveShape()){
			SHPWriteUtil.writeShpPoly(
					lineSHPData.getFullName(), lineSHPData, 0, -1,   false, landReport, saveBackupCopy);
		}
		
		if(polygonSHPData.hasAliveShape()){
			SHPWriteUtil.writeShpPoly(
					polygonSHPData.getFullName(), polygonSHPData, 0, -1,   false, landReport, saveBackupCopy);
		}




	}

	
	private void process03(
			NIFData nifData, HashMap hashMap, 
			SHPData pointSHPData, 
			SHPData lineSHPData,
			SHPData shpDataPolygon
			) {


		

		NIFPolyline[] nifPolyline = nifData.getNifPolyline();
		if (nifPolyline != null) {
			Chk.wrt("NIFToShp0Action::process03 nifPolyline.length = " + nifPolyline.length);
		}
		
		for (int ii = 0; nifPolyline != null && ii < nifPolyline.length; ii++) {
			// Each polyline goes to the polygon layer or the polyline layer according to
			// isPolygon. Its record is created from that same SHPData so that it matches that
			// layer's field layout.
			Polyline3d polyline3d = nifPolyline[ii].createPolyline3d();

			
			SHPRecord  shpRecord = null;
			if (nifPolyline[ii].isPolygon()) {
				shpRecord = shpDataPolygon.createNewRecord();
			} else {
				shpRecord = lineSHPData.createNewRecord();
			}
		
			
			
			
			
			// Integer codes are stored as doubles into the numeric 'N' fields defined by
			// createShpData.
			shpRecord.setAttributeDouble(FIELD_NAME_LAYER,      ((double)(nifPolyline[ii].getLayerCode())));
			shpRecord.setAttributeDouble(FIELD_NAME_KEY_CODE,   ((double)(nifPolyline[ii].getKeyCode())));
			shpRecord.setAttributeDouble(FIELD_NAME_LINE_TYPE,  ((double)(nifPolyline[ii].getLineType())));

			process04(nifPolyline[ii], hashMap, shpRecord);

			
			SHPPolyline shpPolyline3 = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline3);
		

			
			if (nifPolyline[ii].isPolygon()) {
				shpDataPolygon.addRecord(shpRecord);
				// The record number is the layer size after adding, so numbers are 1-based: the
				// third polygon added gets 3.
				shpRecord.setRecordNumber(shpDataPolygon.size());
			} else {
				lineSHPData.addRecord(shpRecord);
				shpRecord.setRecordNumber(lineSHPData.size());
			}
			
		}
		



		

		// Symbols and annotations both go to the point layer. Only annotations fill the text
		// field, so symbol records leave it unset.
		NIFSymbol[] nifSymbol = nifData.getNifSymbol();
		
		if (nifSymbol != null) {
			Chk.wrt("NIFToShp0Action::process03 nifSymbol.length = " + nifSymbol.length);
		}
		
		for (int ii = 0; nifSymbol != null && ii < nifSymbol.length; ii++) {

			
			SHPRecord  shpRecord  = pointSHPData.createNewRecord();
		
			
			shpRecord.setAttributeDouble(FIELD_NAME_LAYER,      ((double)(nifSymbol[ii].getLayerCode())));
			shpRecord.setAttributeDouble(FIELD_NAME_KEY_CODE,   ((double)(nifSymbol[ii].getKeyCode())));
			shpRecord.setAttributeDouble(FIELD_NAME_LINE_TYPE,  ((double)(nifSymbol[ii].getLineType())));

			process04(nifSymbol[ii], hashMap, shpRecord);

			
			SHPPoint shpPoint = new SHPPoint(
					nifSymbol[ii].getCoordX(), nifSymbol[ii].getCoordY(), nifSymbol[ii].getCoordZ(), false, true, shpRecord);
			shpRecord.addElement(shpPoint);
			
			pointSHPData.addRecord(shpRecord);
			shpRecord.setRecordNumber(pointSHPData.size());
			
		}

		
		
		
		NIFAnnotation[] nifAnnotation = nifData.getNifAnnotation();
		if (nifAnnotation != null) {
			Chk.wrt("NIFToShp0Action::process03 nifAnnotation.length = " + nifAnnotation.length);
		}
		
		for (int ii = 0; nifAnnotation != null && ii < nifAnnotation.length; ii++) {
			Chk.wrt("NIFToShp0Action::process03 nifAnnotation ii=" + ii + " [" + nifAnnotation[ii].getAnnotation() + "]");
			
			
			
			SHPRecord  shpRecord = pointSHPData.createNewRecord();
		
			
			
			shpRecord.setAttributeDouble(FIELD_NAME_LAYER,      ((double)(nifAnnotation[ii].getLayerCode())));
			shpRecord.setAttributeDouble(FIELD_NAME_KEY_CODE,   ((double)(nifAnnotation[ii].getKeyCode())));
			shpRecord.setAttributeDouble(FIELD_NAME_LINE_TYPE,  ((double)(nifAnnotation[ii].getLineType())));
			// Only the point layout defines this field, and annotations always use the point
			// layer.
			shpRecord.setAttributeString(FIELD_NAME_ANNOTATION, (nifAnnotation[ii].getAnnotation()));

			process04(nifAnnotation[ii], hashMap, shpRecord);

			
			SHPPoint shpPoint = new SHPPoint(
					nifAnnotation[ii].getCoordX(), nifAnnotation[ii].getCoordY(), nifAnnotation[ii].getCoordZ(), false, true, shpRecord);
			shpRecord.addElement(shpPoint);
			
			pointSHPData.addRecord(shpRecord);
			shpRecord.setRecordNumber(pointSHPData.size());
		}
		


	}
	
	
	

	
	/**
	 * Does nothing without a CSV map; an element whose key has no CSV row keeps its extra fields
	 * unset.
	 */
	private void process04(NIFElem nifElem, HashMap hashMap, SHPRecord shpRecord) {

		if (hashMap == null) {
			return;
		}
		
		
    	
		DataSet dataSet = (DataSet)(hashMap.get(createKey(nifElem.getLayerCode(), nifElem.getKeyCode(), nifElem.getLineType())));
		
    	if (dataSet != null) {
    		// Copies CSV columns from index 3 onward, bounded by both the header field count and
    		// the row length. For example, a header with 5 columns gives 2 extra fields, and a row
    		// with 4 columns sets only the first.
    		for (int nn = FIX_COUNT_3; fieldNameAdd != null && nn - FIX_COUNT_3 < fieldNameAdd.length && nn < dataSet.string.length; nn++) {
    			shpRecord.setAttributeString(fieldNameAdd[nn - FIX_COUNT_3], dataSet.string[nn]);
    		}
    	}
	}
	
	
	
	
	
    /**
     * Field order is fixed: LayerType (N,4), KeyCode (N,10), LineType (N,4), then Annotation
     * (C,254) for points only, then the CSV fields. A point layer with two CSV fields therefore
     * has 6 fields.
     */
    private SHPData createShpData(File shpFile, int shpType) {
    	
    	
    	int fieldCount = FIX_COUNT_3;

    	// point shapes also carry the annotation field
    	if (shpType == 1) {
    		fieldCount += 1;
    	}
    	
    	if (fieldNameAdd != null) {
    		fieldCount += fieldNameAdd.length;
    	}

    	
    	String[] fieldNames = new String[fieldCount];
    	char[] fieldTypes = new char[fieldCount];
    	int[] fieldLengths = new int[fieldCount];
    	int[] fieldDecimals = new int[fieldCount];

    	
    	int[] fieldValueMin = null;
    	int[] fieldValueMax = null;
    	

		
		int iiFix = 0;

		
		fieldNames[iiFix]    = FIELD_NAME_LAYER;		
		fieldTypes[iiFix]    = 'N';
		fieldLengths[iiFix]  =  4;
		fieldDecimals[iiFix] =  0;
		iiFix = iiFix + 1;

		
		fieldNames[iiFix]    = FIELD_NAME_KEY_CODE;		
		fieldTypes[iiFix]    = 'N';
		fieldLengths[iiFix]  = 10;
		fieldDecimals[iiFix] =  0;
		iiFix = iiFix + 1;

		
		fieldNames[iiFix]    = FIELD_NAME_LINE_TYPE;
		fieldTypes[iiFix]    = 'N';
		fieldLengths[iiFix]  =  4;
		fieldDecimals[iiFix] =  0;



		

		if (shpType == 1) {
			// iiFix still points at LineType, so it is advanced before each further field is
			// placed.
			iiFix = iiFix + 1;

		
			fieldNames[iiFix]    = FIELD_NAME_ANNOTATION;		
			fieldTypes[iiFix]    = 'C';
			fieldLengths[iiFix]  = 254;
			fieldDecimals[iiFix] =   0;

		}
		




		if (fieldNameAdd != null) {
			
			for (int ii = 0; ii < fieldNameAdd.length; ii++) {
				iiFix = iiFix + 1;

				
				fieldNames[iiFix]    = fieldNameAdd[ii];		
				// CSV values are written as strings into these character fields.
				fieldTypes[iiFix]    = 'C';
				fieldLengths[iiFix]  = fieldLengthAdd[ii];
				fieldDecimals[iiFix] =  0;
			}
		}
		


    	
		// Null minimum and maximum arrays are passed for every field.
		SHPData shpData = new SHPData(
						shpType,
						shpFile.getName(), shpFile.getAbsolutePath(),
					    fieldNames, fieldTypes, fieldLengths, fieldDecimals, fieldValueMin, fieldValueMax,
					    landReport);
		
		shpData.setEditable();
	    
		return shpData;
	}
	

	
	

	
	/**
	 * Holds the whole CSV row, including the three key columns, which is why process04 indexes it
	 * from FIX_COUNT_3.
	 */
	private class DataSet {
		String[] string;
		
		DataSet(String[] string) {
			this.string = string;
			for (int ii = 0; ii < string.length; ii++) {
				Chk.wrt("NIFToShp0Action::NIFToShp0Action::NIFToShp0Action string[" + ii + "]=[" + string[ii] + "]");
			}
		}
	}
	
	
	/**
	 * Example: layer 12, key 3001, line type 2 gives "12_3001_2". createHashMap and process04 must
	 * build keys the same way for lookups to match.
	 */
	private String createKey(int layerCode, long keyCode, int lineType) {
		return layerCode + "_" + keyCode + "_" + lineType;
	}

	

	/**
	 * The first row that is neither null nor a '#' comment is the header; every later row with
	 * more than three columns becomes an entry.
	 */
	private HashMap createHashMap(File csvFile) {

		
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		if (csvData == null) {
			return null;
		}
		landReport.report(Reportable.REPORT, csvFile.getAbsolutePath());

		

		HashMap hashMap = null;
		
		
		
		int rowCount = csvData.getRowCount();
		hashMap = new HashMap(rowCount);

		
		
		boolean is1stLine = true;
		
		
		for (int ii = 0; ii < rowCount; ii++) {
			String[] string = csvData.getString(ii);
			
			// skip missing rows and comment rows starting with '#'
			if (string == null) {
				continue;
			} else if (string.length > 0 && string[0].length() > 0 && string[0].charAt(0) == '#') {
				continue;
			}

			
			// the first row holds the names of the additional fields
			if (is1stLine) {

				
				// A header with three or fewer columns leaves the field arrays null, so no extra
				// columns are added even though data rows are still stored.
				int countAdd = string.length - FIX_COUNT_3;
				if (countAdd > 0) {
					
					fieldNameAdd   = new String[countAdd];
					fieldLengthAdd = new int[countAdd];
					
					for (int nn = FIX_COUNT_3; nn < string.length; nn++) {
						fieldNameAdd[nn - FIX_COUNT_3] = string[nn];
						// Each width starts at 1 and is widened by the data rows, so a field whose
						// values are all empty still has length 1.
						fieldLengthAdd[nn - FIX_COUNT_3] = 1;
						
						landReport.report(Reportable.REPORT, csvFile.getName() + " " + "追加フィールド名=「" + fieldNameAdd[nn - FIX_COUNT_3] + "」");
					}
				}


				
				is1stLine = false;

				
				continue;
			}

	

			
			// Rows with three or fewer columns carry no extra values and are skipped.
			if (string.length > FIX_COUNT_3) {
				
				int layerCode = StringUtil.parseInt(string[0]);
				long keyCode  = StringUtil.parseLong(string[1]);
				int lineType  = StringUtil.parseInt(string[2]);
				
				// widen each additional field to its longest value in bytes
				for (int nn = FIX_COUNT_3; fieldLengthAdd != null && nn - FIX_COUNT_3 < fieldLengthAdd.length && nn < string.length; nn++) {
					int lengthAdd;

					if (string[nn] != null) {
						// Width counts bytes in the platform default charset, not characters, so
						// multibyte text needs more width than its character count.
						lengthAdd = string[nn].getBytes().length;
					} else {
						lengthAdd = 0;
					}
					
					if (lengthAdd > fieldLengthAdd[nn - FIX_COUNT_3]) {
						fieldLengthAdd[nn - FIX_COUNT_3] = lengthAdd;
					}
				}


				
				// A later row with the same key replaces the earlier one.
				hashMap.put(createKey(layerCode, keyCode, lineType), new DataSet(string));
			}
		}
		
		
		
		// An empty map becomes null so that process04 returns at once.
		if (hashMap.isEmpty()) {
			hashMap = null;
		}
		
		
		
		return hashMap;
	}
	
	
	
	
}
