/*
 * Builds a field-definition CSV by scanning existing CSV files: the first file's header row names
 * the columns, and every data row of every file is checked to infer each column's type, its widest
 * byte length and its largest count of decimal places. processDialog must run first because it
 * creates the dialog that processCsvFiles later reads the input and output paths from. The results
 * go into one DataSet per column, and writeCsv then writes one output line per column, with
 * descriptive text in the eighth column of the first ten lines.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVデータ(DBF情報)を付加するためのCSV作成(形式0)
 */
public class SHPIncludeCsv0Action extends WelraTroAction{

	/**
	 * シリアルバージョンNo
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * メニュー表示名
	 */
	private static final String MENU_NAME=
	"「CSVデータを付加」用の対応CSV作成";

	/**
	 * CSVデータ識別文字列
	 */
	static final String CSV_IDENTIFY_STRING=
	"WelraTroSystems-CSV-SHP-0";

	
	/**
	 * ダイアログ表示用
	 */
	private SHPIncludeCsv0Dialog shpIncludeCsv0Dialog;


	/**
	 * コンストラクタ
	 * @param	appMediator	メディエータ
	 */
	public SHPIncludeCsv0Action(AppMediator appMediator){
		super(MENU_NAME,appMediator);
	}

	
	/*
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	public boolean processDialog(){
		
		// Without a license the user must confirm before going on; declining cancels the action
		// before any dialog appears.
		if(! AppOpt.isLicenseOK()){
			if(! appMediator.showConfirmDialog(MENU_NAME,
			"ライセンスが設定されていないので、一部のデータしか参照しません")
			){
				return false;
			}
		}
		
		LandFrame landFrame=appMediator.getLandFrame();
		// The dialog is built, sized and centred only once and then reused; later calls only reset
		// its contents with initialize.
		if(shpIncludeCsv0Dialog == null){
			shpIncludeCsv0Dialog=new SHPIncludeCsv0Dialog(MENU_NAME,appMediator);
			shpIncludeCsv0Dialog.initialize();
			shpIncludeCsv0Dialog.pack();
			shpIncludeCsv0Dialog.setLocationToCenter(landFrame);
		}
		else{
			shpIncludeCsv0Dialog.initialize();
		}

		shpIncludeCsv0Dialog.show();
		
		if(shpIncludeCsv0Dialog.isOK()){
			return true;
		}
		else{
			return false;
		}
	}


	/*
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	public boolean process00(CheckInfo targetSelectInfo,
	CheckInfo refSelectInfo,
	Rect3d scopeRect){
		
		// Any failure inside processCsvFiles is only reported through landReport, so this method
		// returns true in every case.
		processCsvFiles(targetSelectInfo,refSelectInfo,scopeRect);
		
		return true;
	}
	
	
	/**
	 * CSVファイル群の処理
	 * @param	targetSelectInfo	対象レイヤ
	 * @param	refSelectInfo	参照レイヤ
	 * @param	scopeRect	処理範囲
	 */
	private void processCsvFiles(CheckInfo targetSelectInfo,
	CheckInfo refSelectInfo,Rect3d scopeRect){
		
		String openCsvStr=shpIncludeCsv0Dialog.getOpenCsv();
		File openCsvFile=new File(openCsvStr);
		File[] csvFiles=CSVFileUtil.listupCsvFiles(openCsvFile,landReport);
		// No matching files means no output file is written at all.
		if(csvFiles == null || csvFiles.length == 0){
			return;
		}
		
		/* 抽出セット読み込み */
		DataSet[] datas=readSets(csvFiles[0]);
		if(datas == null){
			return;
		}
		
		// The first file is read again here for its data rows, so its rows also count towards the
		// inferred types.
		for(int i=0;i < csvFiles.length;i++){
			File csvFile=csvFiles[i];
			readRows(csvFile,datas);
		}
		
		/* ファイル保存 */
		String saveCsvStr=shpIncludeCsv0Dialog.getSaveCsv();
		File saveCsvFile=new File(saveCsvStr);
		writeCsv(datas,saveCsvFile);
	}
	
	
	/**
	 * CSVファイル保存
	 * @param	datas	データ
	 * @param	csvFile	CSVファイル
	 */
	private void writeCsv(DataSet[] datas,File csvFile){
		
	    try{
			FileOutputStream fileOS=new FileOutputStream(csvFile);
			BufferedOutputStream bufferOS=new BufferedOutputStream(fileOS);
			
			PrintStream printStream=new PrintStream(bufferOS);
			
			// Closing the PrintStream also closes the buffered and file streams beneath it and
			// flushes the buffer to disk.
			writeHeader(datas,printStream);
			
			printStream.close();
			
			landReport.report(Reportable.REPORT,
			csvFile.getAbsolutePath()+"保存しました");
	    }
	    catch(FileNotFoundException e){
			landReport.report(Reportable.WARNING,
			csvFile.getAbsolutePath()+"を保存のため開くことができません");
	    }
	    catch(IOException e){
			landReport.report(Reportable.WARNING,
			csvFile.getAbsolutePath()+"保存でエラーが発生しました");
	    }
	}
	
	
	/**
	 * ヘッダ書き込み
	 * @param	datas	データ
	 * @param	printStream	出力ストリーム
	 */
	private void writeHeader(DataSet[] datas,PrintStream printStream){
		
		for(int i=0;i < datas.length;i++){
			DataSet data=datas[i];

			/* 1カラム目 */
			printStream.print(data.csvName);
			/* 2カラム目 */
			if(data.fieldType == ' '){
				printStream.print(",");
			}
			else{
				printStream.print(","+data.fieldType);
			}
			/* 3カラム目 */
			printStream.print(","+data.fieldLength);
			/* 4カラム目 */
			printStream.print(","+data.decimalPlace);
			/* 5カラム目 */
			printStream.print(",");
			/* 6カラム目 */
			printStream.print(",");
			/* 7カラム目 */
			printStream.print(","+data.csvName);
			/* 8カラム目 */
			long now=System.currentTimeMillis();
			// Only the first ten lines get an eighth column; with more than ten input columns the
			// later lines end after the seventh column.
			switch(i){
			case 0:
				printStream.print(
				","+CSV_IDENTIFY_STRING);
				break;
			case 1:
				printStream.print(
				",作成 "+Util.getDateTimeSting(now,false));
				break;
			case 2:
				printStream.print(
				",1列目 フィールド名"
				+"(10バイト以下)"
				);
				break;
			case 3:
				printStream.print(
				",2列目 フィールドの型＝「C」「N」「F」"
				+"空白の場合は文字型、「C」は文字列"
				+"、「N」は数値"
				);
				break;
			case 4:
				printStream.print(
				",3列目 フィールド長"
				+"、記録できる文字のバイト数)、最小1、最大255");
				break;
			case 5:
				printStream.print(
				",4列目 実数の場合の小数点以下桁数"
				);
				break;
			case 6:
				printStream.print(
				",5列目 拡張用"
				);
				break;
			case 7:
				printStream.print(
				",6列目 拡張用"
				);
				break;
			case 8:
				printStream.print(
				",7列目 コメント"
				);
				break;
			case 9:
				printStream.print(
				",8列目 フォーマットの説明"
				);
				break;
			}
			printStream.println();
		}
	}
	
	
	/**
	 * ヘッダ読み込み
	 * @param	csvFile	CSVファイル
	 * @return	CSV情報セット
	 */
	private DataSet[] readSets(File csvFile){
    	CSVData csv=CSVFileUtil.readCsvOfCamma(csvFile,landReport);
    	if(csv == null){
    		return null;
    	}
		
    	/* ヘッダ取得 */
    	String[] labels=csv.getString(0);
    	// A missing header row aborts the whole run, because processCsvFiles stops when this
    	// returns null.
    	if(labels == null || labels.length == 0){
			landReport.report(Reportable.WARNING,
			csvFile.getAbsolutePath()+"の1行目が空白です");
			return null;
    	}
    	DataSet[] items=new DataSet[labels.length];
    	for(int i=0;i < labels.length;i++){
    		// One blank header cell rejects the whole header rather than skipping that column.
    		if(labels[i] == null || labels[i].length() <= 0){
    			landReport.report(Reportable.WARNING,
    			csvFile.getAbsolutePath()+"の1行"+(i+1)
    			+"列が空白です");
    			return null;
    		}
    		items[i]=new DataSet(labels[i]);
    	}
    	
    	return items;
	}
	
	
	/**
	 * CSVファイル読み込み
	 * @param	csvFile	対象CSV
	 * @param	datas	データ
	 */
	private void readRows(File csvFile,DataSet[] datas){
    	CSVData csv=CSVFileUtil.readCsvOfCamma(csvFile,landReport);
    	if(csv == null){
    		return;
    	}
    	
		/* 特徴判定 */
    	int rows=csv.getRowCount();
    	// Row 0 is the header in every file, so scanning starts at row 1.
    	for(int row=1;row < rows;row++){
    		String[] items=csv.getString(row);
    		if(items == null || items.length == 0){
    			continue;
    		}
    		
    		// Cells past the header's column count are ignored, and short rows leave the missing
    		// columns untouched.
    		int cols=datas.length < items.length
    		?	datas.length : items.length;
    		
    		for(int col=0;col < cols;col++){
    			String value=items[col];
    			DataSet data=datas[col];
    			classifyField(value,data);
    		}
    	}
    	
    	landReport.report(Reportable.REPORT,
    	csvFile.getAbsolutePath()+" リード");
	}
	
	
	/**
	 * 種別判定
	 * @param	value	値
	 * @param	data	データ
	 */
	private void classifyField(String value,DataSet data){
		// Empty cells change neither the type nor the length, so a column that is empty everywhere
		// keeps ' ' and length 1.
		if(value == null || value.length() == 0){
			return;
		}
		
		// The type only ever widens, from ' ' to N, F or C, from N to F or C, and from F to C; C
		// never changes again. For example, the values "3", "2.5" and "abc" move a column through
		// N, then F, then C.
		if(data.fieldType == ' '){
			if(StringUtil.isIntegerNumberWithSpace(value)){
				data.fieldType='N';
			}
			else if(StringUtil.isFloatNumberWithDot(value)){
				data.fieldType='F';
			}
			else{
				data.fieldType='C';
			}
		}
		else if(data.fieldType == 'N'){
			if(StringUtil.isIntegerNumberWithSpace(value)){
			}
			else if(StringUtil.isFloatNumberWithDot(value)){
				data.fieldType='F';
			}
			else{
				data.fieldType='C';
			}
		}
		else if(data.fieldType == 'F'){
			if(StringUtil.isFloatNumberWithDot(value) || StringUtil.isIntegerNumberWithSpace(value)){
			}
			else{
				data.fieldType='C';
			}
		}
		
		// The length is counted in bytes of the platform's default charset, so multibyte
		// characters count for more than one.
		byte[] bytes=value.getBytes();
		if(bytes.length > data.fieldLength){
			data.fieldLength=bytes.length;
		}
		
		// The decimal places are taken from any cell that passes the dot check, even when the
		// column has already become C. For "12.345" the length is 6 and the dot is at index 2,
		// giving 6-2-1=3.
		if(StringUtil.isFloatNumberWithDot(value)){
			int low=value.length();
			int dotPos=value.indexOf('.');
			if(dotPos >= 0 && dotPos < low){
				int len=low-dotPos-1;
				if(len > data.decimalPlace){
					data.decimalPlace=len;
				}
			}
		}
	}
	
	
	/**
	 * データ
	 */
	private class DataSet{
		/**
		 * CSV名
		 */
		String csvName;
		/**
		 * フィールド型
		 */
		char fieldType=' ';
		/**
		 * フィールド長
		 */
		int fieldLength=1;
		/**
		 * 小数桁長
		 */
		int decimalPlace=0;
		
		/**
		 * コンストラクタ
		 * @param	csvName	CSV名
		 */
		DataSet(String csvName){
			this.csvName=csvName;
		}
		
	}

}
