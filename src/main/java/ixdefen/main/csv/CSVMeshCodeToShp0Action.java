/*
 * Reads grid mesh codes from a CSV, TXT or DAT file, or from every such file in a folder, and
 * writes one polygon shapefile for each input. processDialog checks the license and shows the
 * dialog. process00 then passes through process01 to process02, which checks the paths and calls
 * process03 once per input file. process03 parses each row, turns its first four columns into a
 * latitude/longitude rectangle, projects the corners to plane XY, logs the shape to the check info
 * and collects row/polygon pairs. processSaveShp derives fields from the header and rows and
 * writes the records. processDialog must run first, because every later step reads its settings
 * from the dialog it creates.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.BLMeshUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * <p>メッシュコードのCSVからシェープ作成</p>
 *
 */
public class CSVMeshCodeToShp0Action extends WelraTroAction {

	private final static long serialVersionUID = 1;
	
	private final static String MENU_NAME = "メッシュコードのCSVからシェープ作成";
	
	/**
	 * Default field names are built from this prefix and a 1-based column number, so column index
	 * 0 becomes "CSV1".
	 */
	private final static String FIELD_NAME_PREFIX = "CSV";
	
	/**
	 * Built on the first processDialog call and reused afterwards; process02, process03 and
	 * processSaveShp all read their settings from it.
	 */
	private CSVMeshCodeToShp0Dialog csvMeshCodeToShp0Dialog;

	/**
	 * コンストラクタ
	 * @param boolean enabled - this componentが利用可能か true:enabled 利用可能
	 * @param appMediator - アプリケーションの動作仲介者
	 * @exception なし
	 */
	public CSVMeshCodeToShp0Action(boolean enabled, AppMediator appMediator){
		super(MENU_NAME, enabled, appMediator);
		
	}
	
	/**
	 * ダイアログの処理
	 * @param なし
	 * @return boolean true:OK
	 * @exception なし
	 */
	@Override
	public boolean processDialog() {
		
        // hasLicense is only ever set to true here and is never reset, so once a license is seen
        // it stays set for this action.
        if (AppOpt.isLicenseOK())
        	hasLicense = true;
        	
        // Without a license the user must confirm before the dialog opens; declining cancels the
        // action, and saving later runs in trial mode.
        if (!hasLicense) {
            boolean ret = appMediator.showConfirmDialog(MENU_NAME
                                    , "ライセンスが設定されていないので、一部のデータしか保存しません");
            if (!ret)
            	return false;
        }
		 
   		LandFrame landFrame = appMediator.getLandFrame();
		
  		// The first call builds, packs and centers the dialog; later calls only reinitialize it,
  		// so its position is kept.
  		if (csvMeshCodeToShp0Dialog == null) {
   			csvMeshCodeToShp0Dialog = new CSVMeshCodeToShp0Dialog(MENU_NAME, appMediator);
			csvMeshCodeToShp0Dialog.initialize();
   			csvMeshCodeToShp0Dialog.pack();
			csvMeshCodeToShp0Dialog.setLocationToCenter(
					 landFrame);
  		} else {
   			csvMeshCodeToShp0Dialog.initialize();
  		}
  		
  		csvMeshCodeToShp0Dialog.setVisible(true);

  		boolean doOK = csvMeshCodeToShp0Dialog.isOK();
  		if (!doOK) return false;
  		
  		return true;
	}

	/**
	 * 処理メソッド
	 * @param CheckInfo info - チェック情報
	 * @param CheckInfo subInfo - サブチェック情報表
	 * @param Rect3d rect3d - 範囲
	 * @return boolean true:正常
	 * @exception なし
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {

		// The result of the chain is not checked, so true is returned even when a warning stopped
		// the work.
		process01(info, subInfo, rect3d);

		return true;
	}

	/**
	 * 処理メソッド
	 * @param CheckInfo info - チェック情報
	 * @param CheckInfo subInfo - サブチェック情報表
	 * @param Rect3d rect3d - 範囲
	 * @return なし
	 * @exception なし
	 */
	private void process01(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {

		process02(info, subInfo, rect3d);
	}

	/**
	 * 処理メソッド
	 * @param CheckInfo info - チェック情報
	 * @param CheckInfo subInfo - サブチェック情報表
	 * @param Rect3d rect3d - 範囲
	 * @return なし
	 * @exception なし
	 */
public void process02(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {
	
	// When isFileOrFolderFile() is false, the input is treated as a folder and each matching file
	// gets its own shapefile in the output folder.
	if(!csvMeshCodeToShp0Dialog.isFileOrFolderFile()) {//フォルダの場合
	// 入出力フォルダ
	String inFolder = csvMeshCodeToShp0Dialog.getOpenCsv();
	if (inFolder == null || inFolder.length() == 0) {
		appMediator.showWarningDialog("入力フォルダが指定されていません");
		return;
	}

	File f100 = new File(inFolder);
	if (!f100.exists()) {
		appMediator.showWarningDialog(
			"フォルダ["
				+ inFolder
				+ "]があり"
				+ "ません");
		return;
	} else {
		if (!f100.isDirectory()) {
			appMediator.showWarningDialog(
				"フォルダ["
					+ inFolder
					+ "]はフォルダではあり"
					+ "ません");
			return;
		}
	}

	// listFiles gives only the direct entries of the folder and returns null on an I/O error; both
	// null and an empty folder stop here.
	File[] folderList = f100.listFiles();
	if(folderList == null || folderList.length == 0) {
		appMediator.showWarningDialog(
				"フォルダ["
					+ inFolder
					+ "]にファイルがあり"
					+ "ません");
			return;
	} 
	landReport.report(
		Reportable.REPORT,
		"入力フォルダ " + f100.getAbsolutePath());
	
	//拡張子に基づくフィルタ
	String extensionString = "csv";//csv or txt or dat
	// If more than one format flag is set, the last check wins; csv is the default.
	if(csvMeshCodeToShp0Dialog.isFormatCsv()) extensionString = "csv";
	if(csvMeshCodeToShp0Dialog.isFormatTxt()) extensionString = "txt";
	if(csvMeshCodeToShp0Dialog.isFormatDat()) extensionString = "dat";

	// テキストファイル名フィルタ適用
	ArrayList filteredFileList = new ArrayList(folderList.length);
	for(int ii = 0; ii < folderList.length; ii++){
		//拡張子
		if(StringUtil.isSameExtension(folderList[ii].getName() , extensionString))
			filteredFileList.add(folderList[ii]);
	}
	
	if(filteredFileList.isEmpty()) {
		appMediator.showWarningDialog(
			"フォルダ["
				+ inFolder
				+ "]には拡張子" + extensionString + "のファイルがあり"
				+ "ません");
		return;
	}
	
	Object[] oba = filteredFileList.toArray();

	File[] fileList = new File[oba.length];
	System.arraycopy(oba,0,fileList,0,oba.length);
	
	
	// 保存シェープフォルダ
	String outSHPFolder = csvMeshCodeToShp0Dialog.getSaveShp();
	// Unlike the input checks, a missing output folder is only written to the report, not shown in
	// a dialog.
	File fSHP = new File(outSHPFolder);
	if (!fSHP.exists()) {
		landReport.report(
			Reportable.WARNING,
				"シェープファイル保存フォルダ" + fSHP.getAbsolutePath() + "があり"
						+ "ません");
		return;
	}	
	
	//CSVファイルに対する処理	
	for(int ii = 0; ii < fileList.length; ii++){
		// Each output takes the input's body name plus ".shp", so a.csv in the input folder
		// becomes a.shp in the output folder.
		String bodyName = StringUtil.getBodyName(fileList[ii].getName());
		File fSHP1 = new File(fSHP, bodyName + ".shp");
		process03(fileList[ii], fSHP1, info, rect3d);
		// Garbage collection is requested between files, and the memory display is then refreshed.
		System.gc();
		appMediator.updateMemoryStatus();
	}
	
	
	
	}else{
		// 入力ファイル
	String inFile = csvMeshCodeToShp0Dialog.getOpenCsv();
	if (inFile == null || inFile.length() == 0) {
		appMediator.showWarningDialog("入力ファイルが指定されていません");
		return;
	}

	File f100 = new File(inFile);

	if (!f100.exists()) {
		appMediator.showWarningDialog(
			"ファイル["
				+ inFile
				+ "]があり"
				+ "ません");
		return;
	} else {
		if (!f100.isFile()) {
			appMediator.showWarningDialog(
				"ファイル["
					+ inFile
					+ "]はファイルではあり"
					+ "ません");
			return;
		}
	}

	landReport.report(
		Reportable.REPORT,
		"入力ファイル " + f100.getAbsolutePath());

	// 保存シェープファイル
	String outSHPFile = csvMeshCodeToShp0Dialog.getSaveShp();
	
	if (outSHPFile == null || outSHPFile.length() == 0) {
			appMediator.showWarningDialog(
				"出力ファイルが指定されていません");
			return;
	}		
	// A missing extension is appended, so "out" becomes "out.shp".
	if (!StringUtil.isSameExtension(outSHPFile, "shp"))
		outSHPFile = outSHPFile + ".shp";

	File fSHP100 = new File(outSHPFile);
	landReport.report(
			Reportable.REPORT,
			"出力ファイル " + fSHP100.getAbsolutePath());
	process03(f100,fSHP100,info,rect3d);

	
	}
		
	
    
 }


	/**
	 * 処理コア
	 * csvからwriteShpFile
	 * @param File inputCSVFile - 入力ファイル
	 * @param File outputSHPFile - 出力シェープファイル
	 * @param CheckInfo info - チェック情報
	 * @param Rect3d rect3d - 範囲
	 * @return なし
	 * @exception なし
	 */
	private void process03(File inputCSVFile
					             , File outputSHPFile
					             , CheckInfo info
					             , Rect3d rect3d) {
		
		//csvファイル読み込み
		String[] dataRow 
		  = TXTFileUtil.readTxtToStrings(inputCSVFile
		          , landReport);
		if (dataRow == null) {
			landReport.report(Reportable.WARNING,
					inputCSVFile.getAbsolutePath() + " 行がありません");
			return;
		}
		landReport.reportOpen(inputCSVFile, "行数=" + dataRow.length);
		int coordinateSystemNumber = csvMeshCodeToShp0Dialog.getCoordSystemNumber();

		// Rows before this index are skipped as header; when the value is positive, only row 0 is
		// parsed for field names.
		int readStartRow =  csvMeshCodeToShp0Dialog.getHeaderRow();
		
		//オブジェクトDataSet（stringRow,polyline）の配列
		ArrayList dataList = new ArrayList(dataRow.length);
		String[] headerRow = null;
		if(readStartRow > 0) headerRow = StringUtil.parseAnyToString(dataRow[0], ", ");
		
		// The inherited counter restarts for each file, so check entries are numbered from 1
		// within each input.
		this.consecutiveChecked = 0;
		for(int ii = readStartRow; ii < dataRow.length; ii++){	
			//strings
			String[] str1 = StringUtil.parseAnyToString(dataRow[ii], ", ");
			if(str1 == null) continue;
			// The first four columns must hold the mesh code parts, so shorter rows are dropped.
			if(str1.length < 4) continue;
			Chk.wrt("CSVMeshCodeToShp0Action::process03 ii="
							+ ii + " string1.length=" + str1.length);
			
			//str1[0]〜str1[3]がメッシュコードの場合
			int code1 = StringUtil.parseInt(str1[0]);
			int code2 = StringUtil.parseInt(str1[1]);
			int code3 = StringUtil.parseInt(str1[2]);
			int code4 = StringUtil.parseInt(str1[3]);
			
			BLMesh blMesh 
			= BLMeshUtil.creattBlMesh4(code1, code2, code3, code4);
			// メッシュコードが正しくない行(4番目が1～4以外など)は、座標にできない行と同じく使わない
			if(blMesh == null) continue;
			
			double minB = blMesh.getMinB();
			double maxB = blMesh.getMaxB();
			double minL = blMesh.getMinL();
			double maxL = blMesh.getMaxL();	
			
			
			//polyline(3d)
			Polyline3d polyline = new Polyline3d(5);
			if(BL2XY.calcXYDegree(minL,minB,coordinateSystemNumber)){
				polyline.add(BL2XY.coordinateX,BL2XY.coordinateY,-999.0);
				if(BL2XY.calcXYDegree(maxL,minB,coordinateSystemNumber)){
					polyline.add(BL2XY.coordinateX,BL2XY.coordinateY,-999.0);
					if(BL2XY.calcXYDegree(maxL,maxB,coordinateSystemNumber)){
						polyline.add(BL2XY.coordinateX,BL2XY.coordinateY,-999.0);
						if(BL2XY.calcXYDegree(minL,maxB,coordinateSystemNumber)){
							polyline.add(BL2XY.coordinateX,BL2XY.coordinateY,-999.0);
										polyline.close();
										consecutiveChecked++;
							
							Polyline3d polyline_info = (Polyline3d)polyline.clone();
							Point3d pd = polyline_info.getFirstPoint();	
							
							// The label is the file name followed by columns 4 and 5; for example,
							// row "5339,45,1,2,A,12" in f.csv gives "f.csv A , 12", and a row with
							// only four columns gives just "f.csv ".
							info.addInfo(consecutiveChecked,
										 inputCSVFile.getName() + " " + String.join(" , ", Arrays.copyOfRange(str1, 4, Math.min(str1.length, 6))),
								polyline_info, pd,
								polyline_info);
							dataList.add(new DataSet(str1,polyline));

						}else{
    						ErrorLog.println("CSVMeshCodeToShp0Action::process03 cannot get xy");
						}
					} else{
    					ErrorLog.println("CSVMeshCodeToShp0Action::process03 cannot get xy");
					}
					} else{
    					ErrorLog.println("CSVMeshCodeToShp0Action::process03 cannot get xy");
					}
			}else{
    					ErrorLog.println("CSVMeshCodeToShp0Action::process03 cannot get xy");
			}
		}
		
		// A file where no row survives produces no shapefile.
		if(dataList.isEmpty()) {
			landReport.report(Reportable.WARNING,
					inputCSVFile.getAbsolutePath()
					+ "には有効な行がありません");;
			return;
		}
		Object[] oba = dataList.toArray();
		DataSet[] dataSet = new DataSet[oba.length];
		System.arraycopy(oba, 0, dataSet, 0, oba.length);
		
		Chk.wrt("CSVMeshCodeToShp0Action::process03 dataSet.length = " +
				dataSet.length);
		// headerRow is null when the header row count is 0, so every field then keeps its default
		// name.
		processSaveShp(headerRow, dataSet, outputSHPFile);
	}
	
/**
 * Builds the attribute table and writes the polygons. The field count is the larger of the header
 * length and the longest row, so the four mesh code columns become fields too.
 */
private void processSaveShp(String[] header
		, DataSet[] dataSet
		, File fSHP) {
	
	if (fSHP == null) return;
	
	//フィールド数の最大値を求める
	// max field count
	int maxFieldCount = 0;
	
	if(header != null)	maxFieldCount = header.length;

	for(int ii = 0; ii < dataSet.length; ii++){
		if(dataSet[ii].stringRow.length>maxFieldCount)
			maxFieldCount = dataSet[ii].stringRow.length;
	}
		
	Chk.wrt("CSVMeshCodeToShp0Action::processSaveShp countRow=" 
			+ maxFieldCount);
	
	String[] fieldNames = new String[maxFieldCount];
	char[] fieldTypes = new char[maxFieldCount];
	int[] fieldLengths = new int[maxFieldCount];
	int[] fieldDecimals = new int[maxFieldCount];
	int[] fieldIOFlag = null;
	int[] keyField = null;
	
	// タイトル名
	String[] jisTitleName = csvMeshCodeToShp0Dialog.getTitleName();
	String[] shpFieldName = csvMeshCodeToShp0Dialog.getFieldName();

	
	// field names
	
	for (int ii = 0; ii < maxFieldCount; ii++) {
		// A header name is used as is when it fits in 10 bytes, the dBASE field name limit. A
		// longer non-ASCII header takes the first configured field name whose title is a prefix of
		// it, or keeps "CSVn" if none matches. A longer ASCII header is cut to 10 characters, so
		// "population_total" becomes "population". Byte counts use the platform default charset.
		fieldNames[ii] = FIELD_NAME_PREFIX + Integer.toString(ii + 1);
		// タイトル
		if (header != null && ii < header.length && header[ii] != null && header[ii].length() > 0) {
			// タイトルがJISバイトの範囲ならそのまま
			if (header[ii].getBytes().length <= 10) {
				fieldNames[ii] = header[ii];

				// 四角文字チェックしてタイトル名が合致するなら変換
			} else {
				if (!StringUtil.isPrintableAscii(header[ii], true)) {
					for (int jj = 0; jj < jisTitleName.length; jj++) {
						if (jisTitleName[jj] == null
							|| jisTitleName[jj].length() == 0) {
							continue;
						}
						if (shpFieldName[jj] == null
							|| shpFieldName[jj].length() == 0) {
							continue;
						}
						if (header[ii].indexOf(jisTitleName[jj]) == 0) {
							fieldNames[ii] = shpFieldName[jj];
							Chk.wrt("CSVMeshCodeToShp0Action::processSaveShp ii="
								+ ii
								+ " jj="
								+ jj
								+ " "
								+ shpFieldName[jj]);
							break;
						}
					}
					// jisバイトの範囲で切り取り
				} else {
					fieldNames[ii] = header[ii].substring(0, 10);
				}
			}
		}
		
		// フィールド型
		fieldTypes[ii] = 'C';
		//データフィールドに一つでも数値以外が含まれたら文字型とする
		boolean flgNumber = true;
		for(int jj = 0; jj < dataSet.length; jj++){
			String[] value = dataSet[jj].stringRow;
			if(value==null) continue;
			if(value.length<=ii) continue;
			String sValue = value[ii]; 
			if(sValue==null) continue;
			if(dataSet.length<=0) continue;
			if(!StringUtil.isNumber(sValue)){
				flgNumber = false;
				break;
			}
		}
		if(flgNumber)
			fieldTypes[ii] = 'N';
		
		// 最大文字長
		fieldLengths[ii] = 1;
		for(int jj = 0; jj < dataSet.length; jj++){
			String[] value = dataSet[jj].stringRow;
			if(value==null) continue;
			if(value.length<=ii) continue;
			String sValue = value[ii]; 
			if(sValue==null) continue;
			if(dataSet.length<=0) continue;
			byte[] asciiByte = sValue.getBytes();
			if(asciiByte.length>fieldLengths[ii])
				fieldLengths[ii] = asciiByte.length;
		}
		
	}
	
	
	// 新SHPデータ (5:ポリゴン)
	SHPData shpData 
	= new SHPData(5
					, fSHP.getName(), fSHP.getAbsolutePath()
					, fieldNames, fieldTypes
					, fieldLengths, fieldDecimals
					, fieldIOFlag,keyField
					, appMediator.getLandReport());
	shpData.setEditable();

	for (int ii = 0; ii < dataSet.length; ii++){
		String[] value = dataSet[ii].stringRow;
		//recordあわせ ここはそのまま属性項目から合わせる
		SHPRecord shpRec = shpData.createNewRecord();
		// Attributes are set by column position, so field jj holds column jj; null values leave
		// the field unset.
		for (int jj = 0; jj < value.length; jj++) {			
			if (value[jj] == null)
				continue;
			shpRec.setAttributeString(jj, value[jj]);
		}
			
		Polyline3d dsPolyline = (Polyline3d) dataSet[ii].polyline3d.clone();
		
		// The counterclockwise ring is reversed to clockwise, the order shapefile polygons use for
		// outer rings.
		dsPolyline.reverse();
		
		SHPPolyline shpPolyline
			= new SHPPolyline(dsPolyline,true,true,shpRec);
		
		// (SHPObjectCommon recに)追加
		shpRec.addElement(shpPolyline);

		// (SHPData)追加
		shpData.addRecord(shpRec);
		
	}
	
	//SHPDataのsave
	int recordCountAlive = shpData.getRecordCountAlive();

	// Nothing is written when no record is alive; without a license the file is written in trial
	// mode, which the license prompt says saves only part of the data.
	if (recordCountAlive > 0) {
		//書き込み
	    boolean isTrialUse = !hasLicense;
		SHPWriteUtil.writeShpFile(
				shpData, fSHP, landReport,
				"ポリゴン数=" + Fmt.insertComma(recordCountAlive),
				isTrialUse);
	}	
}	
	/**
	 * Pairs a parsed row with its polygon between process03 and processSaveShp.
	 */
	private class DataSet{
		
		String[] stringRow;
		Polyline3d polyline3d;
		
		DataSet(String[] stringRow
				, Polyline3d polyline3d){
			
			this.stringRow = stringRow;
			this.polyline3d = polyline3d;
		}
		
	}
}
