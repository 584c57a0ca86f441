/*
 * Copies every shapefile in an input folder to an output folder, adding DBF fields filled from a
 * CSV file of the same name that sits beside each shapefile. processDialog must run first: it
 * creates the settings dialog that every later step reads. process00 then calls process01, which
 * checks the definition CSV and walks the shapefiles. For each shapefile, createHashMap indexes
 * the companion CSV rows by their key value and measures column widths. createShpData turns those
 * widths and the definition rows into the widened schema. process02 and process03 then copy each
 * live record and append its matching CSV row. columnLengthCsv is shared state: it is rebuilt for
 * each shapefile before createShpData reads it.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** 基本測量(0)のCSVデータを付加するメニューアクション
 */
public class SHPBasicSurvey0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "CSVデータを付加";
    /** DBFデータ追加の接頭語=TABLE */
    private static final String 	PREFIX = "TABLE";

    /**
     * Created on the first processDialog call and reused afterwards; process01 and later steps
     * read their settings from it, so they need it to exist.
     */
    private SHPBasicSurvey0Dialog shpBasicSurvey0Dialog;
	/** 追加するDBFフィールドの各列の長さ */
    private int[] columnLengthCsv;
    /**
     * Records of the current shapefile that received no CSV values, either because the key was
     * blank or it had no matching row; reset in process02 for each file.
     */
    private int countNotMatch;
    
    private boolean license80 = false;	// trueのときSHPのレコード数制限

	/** メニューアクション CSVデータを付加
	 * @param appMediator アプリの媒介者
     */
    public SHPBasicSurvey0Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /** 設定ダイアログを表示する
     * @return ダイアログでOKが選ばれたらtrue
     */
    public boolean processDialog() {
    	// Without a license the user may cancel, or go on with license80 set, which is passed to
    	// the shapefile writers. Nothing in this class clears it again.
    	if(!AppOpt.isLicenseOK()) {
    		if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        		return false;
    		}
    		license80 = true;
    	}

        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call builds, packs and centers the dialog; later calls just reinitialize
        // it, so it keeps where the user moved it.
        if (shpBasicSurvey0Dialog == null) {
            shpBasicSurvey0Dialog = new SHPBasicSurvey0Dialog(MENU_NAME, appMediator);
            shpBasicSurvey0Dialog.initialize();
            shpBasicSurvey0Dialog.pack();
            shpBasicSurvey0Dialog.setLocationToCenter(landFrame);
        } else {
            shpBasicSurvey0Dialog.initialize();
        }
        shpBasicSurvey0Dialog.setVisible(true);
        if (!shpBasicSurvey0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /** 基本測量(0)のDBF属性値を付加する
     * @param checkInfo チェック情報
     * @param crossCheckInfo チェック情報
     * @param executeRegion 測量の実施された範囲
     */
    public boolean process00(CheckInfo checkInfo, CheckInfo crossCheckInfo, Rect3d executeRegion) {
    	// The result is always true; problems found in process01 are reported through landReport
    	// instead.
    	process01(checkInfo, crossCheckInfo, executeRegion);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo crossCheckInfo, Rect3d executeRegion) {
    	String openShp = shpBasicSurvey0Dialog.getOpenShp();	// 入力 SHPフォルダのフルパス
        // If the folder holds no shapefiles there is nothing to do, so the method returns without
        // further messages here.
        File[] shpFileArray = SHPUtil.listupShpFiles(new File(openShp), landReport);
        if (shpFileArray == null || shpFileArray.length == 0) {
            return;
        }
        String saveShp = shpBasicSurvey0Dialog.getSaveShp();	// 出力 SHPフォルダのフルパス
        File saveDir = new File(saveShp);
        if (!saveDir.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ"+saveDir+"がありません");
            return;
        }
        File openCsv = new File(shpBasicSurvey0Dialog.getOpenCsv());	// 入力 CSVファイルのフルパス
        CSVData csvData = new CSVData();
        if (!csvData.readCsvFile(openCsv.getAbsolutePath(), openCsv.getName(), landReport)) {
        	return;
        }
        // 定義CSVファイルは少なくとも2行
        if (csvData.getRowCount() < 2) {
            landReport.report(Reportable.WARNING, openCsv.getAbsolutePath()+"の行数が2行より少なく、定義ファイルではありません");
            return;
        }
        // 定義CSV 1行目の列数は８以上
        if (csvData.getColumnCount(0) < 8) {
            landReport.report(Reportable.WARNING, openCsv.getAbsolutePath()+"の1行目の列数が8より少なく、定義ファイルではありません");
            return;
        }
        // Index 7 of row 0 is the eighth column, checked earlier to exist; startsWith lets text
        // follow the marker.
        String fileHeader = csvData.getString(0, 7);
        if (fileHeader == null || ! fileHeader.startsWith("WelraTroSystems-CSV-SHP-0")) {
            landReport.report(Reportable.WARNING, openCsv.getAbsolutePath()+"の1行8列が「WelraTroSystems-CSV-SHP-0」ではなく、定義ファイルではありません");
            return;
        }
        for (int j = 0; j < shpFileArray.length; ++j) {
            // The companion CSV is looked for in the shapefile's own folder, named from
            // StringUtil.getBodyName of the shapefile name plus ".csv".
            File placeCsv = new File(shpFileArray[j].getParent(), StringUtil.getBodyName(shpFileArray[j].getName())+".csv");
            HashMap hashMap = null;
            // A missing companion CSV is only a warning: the shapefile is still written, with its
            // original attributes plus empty added fields sized from the definition CSV.
            if (!placeCsv.exists()) {
                landReport.report(Reportable.WARNING, shpFileArray[j].getAbsolutePath()+"に対応するCSVファイルがありません");
	            // 定義CSV列幅を整理
	        	int maxRow = csvData.getRowCount();	// 定義CSVの行数
	        	// Here there is one added field per definition CSV row, row 0 included; for
	        	// example, a 5-row definition gives 5 added fields.
	        	columnLengthCsv = new int[maxRow];
            	// columnLengthCsvに定義CSV各行3列目のフィールド長（整数でない場合は254）を入れる
            	for (int i = 0; i < maxRow; ++i) {
            		String strColumnWidth = csvData.getString(i, 2);
            		if (strColumnWidth != null && strColumnWidth.length() > 0 && StringUtil.isInsideInteger(strColumnWidth)) {
            			columnLengthCsv[i]  = StringUtil.parseInt(strColumnWidth);
            		} else {
            			columnLengthCsv[i] = 254;
            		}
            	}
            } else {
            	// null means the CSV could not be read or had no rows, and this shapefile is
            	// skipped entirely.
            	hashMap = createHashMap(placeCsv);
            	if (hashMap == null) {
	                landReport.report(Reportable.WARNING, shpFileArray[j].getAbsolutePath()+"からのシェープファイルは作成しません");
	            	continue;	// 次のshpFileArrayへ
            	}	//	end if (hashMap == null)
            }	// end if (!placeCsv.exists())
            // A shapefile that cannot be read is skipped without a message from this method.
            SHPData shpData = SHPReadAction.readShpFile(shpFileArray[j], appMediator);
            if (shpData != null) {
            	process02(shpData, hashMap, placeCsv, csvData, saveDir, checkInfo);
            }
            // measureCanceled is checked only after a whole shapefile is done, so a cancel takes
            // effect between files.
            if  (measureCanceled) {
            	return;
            }
        }
    }
    
    private void process02(SHPData shpData, HashMap hashMap, 
    						File placeCsv, CSVData csvData, File saveDir, CheckInfo checkInfo) {
    	// Only records still alive are copied; deleted ones do not reach the output.
    	SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
    	if (shpRecordArray == null) {
    		return;
    	}
    	// The output keeps the input file name inside saveDir; null comes back when no column
    	// widths are known.
    	SHPData newShpData = createShpData(new File(saveDir, shpData.getFileName()), shpData, csvData);
    	if (newShpData == null) {
    		return;
    	}
    	
    	// Added CSV values are written starting at this field index, right after the original
    	// fields.
    	int originalColumn = shpData.getDbfData().getFieldCount();
    	// The inherited check counter restarts for each shapefile, so numbering of check entries
    	// restarts per file.
    	consecutiveChecked = 0;
    	countNotMatch = 0;
    	for (int i = 0; i < shpRecordArray.length; ++i) {
    		process03(shpRecordArray[i], originalColumn, hashMap, placeCsv, newShpData, checkInfo);
    	}
        landReport.report(Reportable.REPORT,
        								shpData.getFullName() + " シェープに対応するCSVの行が見つからなかったレコード数="+countNotMatch);
        if (newShpData.isPoly()) {
        	// The range 0 to -1 is passed for the whole data set; license80 is what limits how
        	// many records are written.
        	SHPWriteUtil.writeShpPoly(newShpData.getFullName(), newShpData, 0, -1, false, landReport, license80);
        } else {
        	SHPWriteUtil.writeShpPoint(newShpData.getFullName(), newShpData, 0, -1, false, landReport, license80);
        }
        landReport.report(Reportable.REPORT, newShpData.getFullName() + "を保存しました"
        										+" レコード数="+newShpData.getRecordSize());
    }
    
    private void process03(SHPRecord shpRecord, int originalColumn, HashMap hashMap, File placeCsv, SHPData newShpData, CheckInfo checkInfo) {
    	// The new record gets copies of the alive polylines and points only; any other element
    	// type is not copied.
    	SHPRecord newShpRecord =  newShpData.createNewRecord();
        SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();
        for (int k = 0; k < shpElemArray.length; ++k) {
        	boolean isAlive = true;
            if (shpElemArray[k] instanceof SHPPolyline) {
                Polyline3d polyline3d = ((SHPPolyline)shpElemArray[k]).createPolyline3d();
                newShpRecord.addElement(new SHPPolyline(polyline3d, isAlive, true, newShpRecord));
            } else if (shpElemArray[k] instanceof SHPPoint) {
                SHPPoint shpPoint = (SHPPoint)shpElemArray[k];
                newShpRecord.addElement(new SHPPoint(shpPoint.getCoordX(), shpPoint.getCoordY(), shpPoint.getCoordZ(), isAlive, true, newShpRecord));
            }
        }
        newShpData.addRecord(newShpRecord);
        // Set after addRecord, so size() equals this record's 1-based position.
        newShpRecord.setRecordNumber(newShpData.size());
        // Original attributes are copied before any CSV value is written, so the added fields can
        // follow them.
        newShpRecord.copyAttribute(shpRecord);
        String csvColumnTitle = shpBasicSurvey0Dialog.getKeyFieldName();
        SHPElem firstElem = shpRecord.getFirstAliveElem();
        String key = shpRecord.getAttributeString(csvColumnTitle);
        // A blank key still leaves the record in the output with its original attributes, but it
        // is counted and logged. hide uses the counter before the increment, while addInfo gets
        // the value after it.
        if (key == null || key.length() == 0) {
        	boolean hide = AppOpt.hide(consecutiveChecked++);
                checkInfo.addInfo(consecutiveChecked, shpRecord.getShpData().getFileName()+" 属性["+csvColumnTitle+"]の値が空白です"
                    	+ SHPApplicationUtil.getInfoString(shpRecord, hide), 
                        firstElem, firstElem.getReferPoint());
            countNotMatch++;
        	return;
        }
        // hashMap is null when the companion CSV was missing; the record then keeps only its
        // original attributes.
        if (hashMap != null) {
	        String[] stringArray = (String[])hashMap.get(key);
	        if (stringArray == null) {
	        	boolean hide = AppOpt.hide(consecutiveChecked++);
                checkInfo.addInfo(consecutiveChecked, shpRecord.getShpData().getFileName()+" 属性["+csvColumnTitle+"]の値["+key+"]に該当する行が「"+placeCsv.getName()+"」の"+shpBasicSurvey0Dialog.getCsvColumn()+"列にありません"
                    	+ SHPApplicationUtil.getInfoString(shpRecord, hide), 
                        firstElem, firstElem.getReferPoint());
	        	countNotMatch++;
	        	return;
	        }
	        // CSV column i goes to field originalColumn + i, key column included: with 4 original
	        // fields, a 3-value row fills fields 4, 5 and 6. Values are trimmed at both ends
	        // first.
	        int l = originalColumn;
	        for (int i = 0; i < stringArray.length; ++i, ++l) {
	        	String string = StringUtil.removeFirstSpace(StringUtil.removeLastSpace(stringArray[i]));
	        	newShpRecord.setAttributeMisc(l, string, landReport);
	        }
        }
    }

    private HashMap createHashMap(File placeCsv) {
	    // This local report shadows the inherited landReport field for the rest of the method.
	    LandReport landReport = appMediator.getLandReport();
	    CSVData csvData = new CSVData();
	    if (!csvData.readCsvFile(placeCsv.getAbsolutePath(), placeCsv.getName(), landReport)) {
	    	return null;
	    }

	    int rowCount = csvData.getRowCount();	// CSVの行数
	    // An empty CSV is shown in a warning dialog rather than the report, and the shapefile is
	    // skipped.
	    if (rowCount == 0) {
	    	appMediator.showWarningDialog(MENU_NAME, placeCsv.getAbsolutePath()+"にはデータがありません");
	    	return null;
	    }
	    boolean hasColumnTitle = shpBasicSurvey0Dialog.isCsvHasHeader();		// CSVデータにカラムタイトルが含まれるか
	    int keyColumn = shpBasicSurvey0Dialog.getCsvColumn();					// CSVデータのキーとなる列（1から数える）
	    int keyColumn0 = keyColumn - 1;											// CSVデータのキーとなる列（0から数える）
	    HashMap hashMap = new HashMap(rowCount);
    	// columnLengthCsvにCSVの各列の最大バイト数を入れる 各行の列数は同じとは限らない
    	// 各行の列数を調べる
    	int maxColumn = 0;	// CSV1行中の最大列数
    	for (int i = 0; i < rowCount; ++i) {
    		int column = csvData.getColumnCount(i);
    		if (column > maxColumn) {
    			maxColumn = column;
    		}
    	}
    	// The array is sized by the widest row, header row included, but widths are measured only
    	// from data rows. A column filled only in the header stays 0 here, and createShpData
    	// raises that to 1.
    	columnLengthCsv = new int[maxColumn];
    	for (int i = hasColumnTitle ? 1 : 0; i < rowCount; ++i) {
    		int column = csvData.getColumnCount(i);
    		// A row too short to hold the key column is skipped and adds nothing to the widths.
    		if (column < keyColumn) {
                landReport.report(Reportable.WARNING, placeCsv.getAbsolutePath()+"の"+(i+1)+"行目の列数が"+column+"です");
    			continue;
    		}
    		String[] stringArray = new String[column];	// 1行分の行データ
    		
	        for (int k = 0; k < column; ++k) {
	            stringArray[k] = csvData.getString(i, k);
	            if (stringArray[k] != null) {
	            	// String.getBytes 使用するデフォルトの文字集合を使用して、このストリングをバイトの新しいリストにエンコードする
	            	int strLength = stringArray[k].getBytes().length;
        			if (strLength > columnLengthCsv[k]) {
        				columnLengthCsv[k] = strLength;
        			}
	            }
	        }
	        // A row with a blank key still contributes to the widths, even though it is not
	        // indexed.
	        if (stringArray[keyColumn0] == null || stringArray[keyColumn0].length() == 0) {
    			landReport.report(Reportable.WARNING, placeCsv.getAbsolutePath()+"の"+(i+1)+"行"+keyColumn+"列のキーとなる文字列が空白です");
    		} else {
    			// With duplicate keys, the later row replaces the earlier one.
    			hashMap.put(stringArray[keyColumn0], stringArray);
    		}
    	}	//	end for (int i = 0; i < rowCount; ++i)
    	Chk.wrt("SHPBasicSurvey0Action::createHashMap columnLength.length=" + columnLengthCsv.length);

        return hashMap;
    }

    private SHPData createShpData(File shpFile, SHPData shpData, 
    									CSVData csvData) {
    	// Requires columnLengthCsv to be filled first, either by createHashMap or by the fallback
    	// in process01.
    	if (columnLengthCsv == null || columnLengthCsv.length == 0) {
    		ErrorLog.println("SHPBasicSurvey0Action::createShpData null columnLength");
    		return null;
    	}
        DBFData dbfData = shpData.getDbfData();
        int originalFieldCount = dbfData.getFieldCount();	// 元の属性値数
        String[] originalFieldName = dbfData.getFieldNames();		// 元の属性値名
        char[] originalFieldType = dbfData.getFieldType();			// 元の属性値データ型
        int[] originalFieldLength = dbfData.getFieldLength();		// 各フィールド値の文字数
        int[] originalDecimalLength = dbfData.getDecimalLength();	// 各フィールド値の小数点以下の桁数
        int[] originalWorkAreaID = dbfData.getWorkAreaID();	// 配置されたシステム
        int[] originalMdxField = dbfData.getMdxField();		// 生成されたシステム

        // The number of added fields is the widest companion CSV row, or the number of definition
        // rows when there is no companion CSV.
        int[] columnLength = new int[columnLengthCsv.length];
        // 追加する各フィールドの長さをcolumnLengthCsvから写す
        for (int i = 0; i < columnLength.length; ++i) {
        	columnLength[i] = columnLengthCsv[i];
        }
        String[] fieldName = new String[originalFieldCount + columnLength.length];
        char[] fieldType = new char[originalFieldCount + columnLength.length];
        int[] fieldLength = new int[originalFieldCount + columnLength.length];
        int[] decimalLength = new int[originalFieldCount + columnLength.length];
        int[] workAreaID = new int[originalFieldCount + columnLength.length];
        int[] mdxField = new int[originalFieldCount + columnLength.length];
        
        // 元のDBFの属性値は、そのまま追加するDBFに用いる
        for (int i = 0; i < originalFieldCount; ++i) {
            fieldName[i] = originalFieldName[i];
            fieldType[i] = originalFieldType[i];
            fieldLength[i] = originalFieldLength[i];
            decimalLength[i] = originalDecimalLength[i];
            workAreaID[i] = originalWorkAreaID[i];
            mdxField[i] = originalMdxField[i];
        }
        
        // 各列の属性値は定義CSVデータ部から読み取る
        for (int i = originalFieldCount, k = 0; k < columnLength.length; ++i, ++k) {
            // The default name is PREFIX followed by k+1 formatted by Fmt.fmtZero with 3, used
            // unless definition row k gives a usable name.
            fieldName[i] = PREFIX + Fmt.fmtZero(k + 1, 3);
            fieldType[i] = 'C';	// とりあえず文字列
            // The measured width is clamped to 1..254: 0 becomes 1, 300 becomes 254, and 12 stays
            // 12.
            fieldLength[i] = columnLength[i - originalFieldCount] > 1 ? 
                                    Math.min(columnLength[i - originalFieldCount], 254) : 1;	// 最小1
            decimalLength[i] = 0;	// とりあえず0
            workAreaID[i] = 0;	// とりあえず0
            mdxField[i] = 0;	// とりあえず0
            // Definition row k describes added field k: column 1 is the name, 2 the type, 3 the
            // length and 4 the decimals. A name over 10 bytes is rejected and the default is kept.
            if (k < csvData.getRowCount() && csvData.getColumnCount(k) > 0) {
            	String strFeildTitle = csvData.getString(k, 0);
            	if (strFeildTitle != null && strFeildTitle.length() > 0) {
	            	if (strFeildTitle.getBytes().length <= 10) {
	            		fieldName[i] = strFeildTitle;
	            	} else {
	            		landReport.report(Reportable.WARNING, "定義CSVの"+(k+1)+"行のフィールド名["+strFeildTitle+"]は長すぎます");
	            	}
            	}
            }
            if (k < csvData.getRowCount() && csvData.getColumnCount(k) > 1) {
            	String fieldTypeString = csvData.getString(k, 1);
            	if (fieldTypeString != null && fieldTypeString.length() > 0) {
	            	// 数値NならDBFの属性値は数値N 浮動小数点FならDBFの属性値は浮動小数点F
            		char firstChar = fieldTypeString.charAt(0);
            		// Only a leading N or F changes the type; anything else leaves the field as
            		// character type C.
            		if (firstChar == 'N') {
		                fieldType[i] = 'N';
		                if (k < csvData.getRowCount() && csvData.getColumnCount(k) > 3) {
		                	String dicimalLengthString = csvData.getString(k, 3);
		                	if (dicimalLengthString != null && dicimalLengthString.length() > 0
		                			&& StringUtil.isNumber(dicimalLengthString)) {
		                		int decimalLength_3 = StringUtil.parseInt(dicimalLengthString);
		                		// The decimals only ever grow from 0, so a negative value leaves
		                		// 0.
		                		if (decimalLength_3 > decimalLength[i]) {
		                			decimalLength[i] = decimalLength_3;
		                		}
		                	}
		                }
		            } else if (firstChar == 'F') {
		    			fieldType[i] = 'F';
		                if (k < csvData.getRowCount() && csvData.getColumnCount(k) > 3) {
		                	String dicimalLengthString = csvData.getString(k, 3);
		                	if (dicimalLengthString != null && dicimalLengthString.length() > 0
		                			&& StringUtil.isNumber(dicimalLengthString)) {
		                		int decimalLength_3 = StringUtil.parseInt(dicimalLengthString);
		                		if (decimalLength_3 > decimalLength[i]) {
		                			decimalLength[i] = decimalLength_3;
		                		}
		                	}
		                }
		    		}
            	}
            }
            if (k < csvData.getRowCount() && csvData.getColumnCount(k) > 2) {
	            String fieldLengthString = csvData.getString(k, 2);
	            if (fieldLengthString != null && fieldLengthString.length() > 0
	        			&& StringUtil.isNumber(fieldLengthString)) {
	            	int fieldLength_2 = StringUtil.parseInt(fieldLengthString);
	            	// A definition length can widen the measured width but never shrink it, after
	            	// being capped at 254. Measured 20 with definition 10 stays 20; measured 5
	            	// with definition 10 becomes 10.
	            	if (fieldLength_2 > 254) {
	            		landReport.report(Reportable.WARNING, "定義CSVの"+(k+1)+"行のフィールド長="+fieldLength_2+"はシェープファイルでの最大値254より長すぎます");
	            		fieldLength_2 = 254;
	            	}
	            	if (fieldLength_2 > fieldLength[i]) {
	            		fieldLength[i] = fieldLength_2;
	            	}
	            }
            }
        }
        SHPData newShpData = new SHPData(shpData.getShapeType(), shpFile.getName(), shpFile.getAbsolutePath(), fieldName, fieldType, fieldLength, decimalLength,
        					workAreaID, mdxField, landReport);
        // The data is made editable so process03 can add records to it.
        newShpData.setEditable();
        return newShpData;
    }
}
