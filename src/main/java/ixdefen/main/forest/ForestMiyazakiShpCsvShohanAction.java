/*
 * Converts every shapefile in an input folder into three outputs in an output folder: a CSV, an
 * SLK spreadsheet and a shapefile that keeps a trimmed set of fields. The definition CSV, the
 * input folder and the output folder are all chosen in a dialog. actionPerformed shows the dialog
 * and, on OK, starts a worker thread that runs process0, then process1, then process2. process2
 * lists the .shp files, reads the definition CSV and calls process3 once per file. process3 builds
 * the destination SHPData through createShpData, opens the text outputs and calls process4 for
 * each live record. countRow and the one-element row array carry per-file counters across process4
 * calls, and the inherited cancel flag is checked between files.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 宮崎県小班SHP-CSV
 */
public class ForestMiyazakiShpCsvShohanAction extends MeasurableAction {

	private static final String MENU_NAME = "宮崎県小班SHP-CSV";

	private static final boolean IS_NEW_TYPE = true;
	private static final int FIELD_COUNT_OLD = 20; //フィールド数
	private static final int FIELD_COUNT_NEW = 20; //フィールド数
	/**
	 * Default number of leading DBF fields copied into the output shapefile; createShpData
	 * replaces it when a Shape_Area field exists.
	 */
	private static final int FIELD_COUNT_TMP = 20; //フィールド数

	private static final int CSV_COUNT_OLD = 150; //定義ファイル行数
	private static final int CSV_COUNT_NEW = 134; //定義ファイル行数
	/**
	 * Number of consecutive DBF columns written per CSV/SLK row, counted from each NN市町村 column.
	 */
	private static final int CSV_COUNT_TMP = 134; //定義ファイル行数

	/**
	 * Column positions inside each definition CSV row; definition row N describes output column N.
	 */
	private static final int COLUMN_NAME = 0; //定義ファイル列番号 フィールド名
	private static final int COLUMN_FIELD_LENGTH = 2; //定義ファイル列番号 フィールド長
	private static final int COLUMN_ZERO_PADDING = 4; //定義ファイル列番号 ゼロパディング

	private AppMediator appMediator;
	private ForestMiyazakiShpCsvShohanDialog forestMiyazakiShpCsvShohanDialog;
	/**
	 * Rows written for the current shapefile; reset in process3 and incremented once per
	 * municipality block in process4, then used in the save report.
	 */
	private int countRow;
	
	/**
	 * コンストラクタ
	 */
	public ForestMiyazakiShpCsvShohanAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション実行
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		appMediator.popReportPanel();

		//ダイアログ設定
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs reuse it and only
		// re-initialize its fields.
		if (forestMiyazakiShpCsvShohanDialog == null) {
			this.forestMiyazakiShpCsvShohanDialog = new ForestMiyazakiShpCsvShohanDialog(MENU_NAME, appMediator, landFrame);
			this.forestMiyazakiShpCsvShohanDialog.initialize();
			this.forestMiyazakiShpCsvShohanDialog.pack();
			this.forestMiyazakiShpCsvShohanDialog.setLocationToCenter(landFrame);
		} else {
			this.forestMiyazakiShpCsvShohanDialog.initialize();
		}
		this.forestMiyazakiShpCsvShohanDialog.show();

		// A dialog closed without OK ends the action before any status or file change.
		if (!forestMiyazakiShpCsvShohanDialog.isOK()) {
			return;
		}
		//処理開始
		appMediator.messageToStatusbar(null);
		// The work runs on a separate thread so the event thread stays free for the monitor and
		// repaints.
		spawn();
	}

	/**
	 * 処理スレッド生成
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 処理0
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The old cursor is saved so the finally block can restore it whether process1 finishes,
		// is cancelled or runs out of memory.
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		//モニタ表示
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());
		try {
			process1();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursorOld);
			measureProcessDone = true;
		}
	}

	/**
	 * 処理1
	 */
	private void process1() {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo);
		// On cancel the check lists are left as they were; otherwise checked1 is replaced and its
		// panel pops up only when it holds entries.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) { //不正データがある場合
				appMediator.popCoordListPanelChecked1();
			}
		}
		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * 処理2
	 */
	private void process2(CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		String folderInput = forestMiyazakiShpCsvShohanDialog.getFolderInput();
		File folder = new File(folderInput);
		
		//フォルダの存在確認
		if (!folder.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + folderInput + "がありません");
			return;
		}
		
		//入力フォルダのシェープファイルリスト取得
		File[] shpFiles = folder.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so null is
		// treated like an empty folder.
		if (shpFiles == null || shpFiles.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + folderInput + "にはファイルがありません");
			return;
		}
		ArrayList<File> shpFileArray = new ArrayList<File>(shpFiles.length);
		for (int i = 0; i < shpFiles.length; i++) {
			// Only entries with a .shp extension are kept; the order is whatever listFiles
			// returned.
			if (StringUtil.isSameExtension(shpFiles[i].getName(), ".shp")) {
				shpFileArray.add(shpFiles[i]);
			}
		}
		int size = shpFileArray.size();
		if (size == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + folderInput + "にはシェープファイルがありません");
			return;
		}

		//フォルダの存在確認
		String folderOutput = forestMiyazakiShpCsvShohanDialog.getFolderOutput();
		File outputFolder = new File(folderOutput);
		if (!outputFolder.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + folderOutput + "がありません");
			return;
		}
		
	    //定義ファイル読み込み
		File defCsvFile = new File(forestMiyazakiShpCsvShohanDialog.getDefCsv());
		CSVData csvData = new CSVData();
		// A failed read of the definition CSV ends the run before any output is written.
		boolean result = csvData.readCsvFile(defCsvFile.getAbsolutePath(), defCsvFile.getName(), landReport);
		if (!result) {
			return;
		}

		//全シェープファイルを処理
		for (int i = 0; i < size; i++) {
			// A shapefile that fails to load is skipped, and cancellation is checked after every
			// file, including skipped ones.
			SHPData shpDataSrc = SHPReadAction.readShpFile(shpFileArray.get(i), appMediator);
			if (shpDataSrc != null) {
				process3(shpDataSrc, csvData, outputFolder, checkInfo);
			}
			if (measureCanceled) {
				return;
			}
		}
	}

	/**
	 * 処理3
	 */
	private void process3(SHPData shpDataSrc, CSVData csvData, File outFolder, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		DBFData dbfDataSrc = shpDataSrc.getDbfData();
		
	    //有効な多角形レコードの配列収集
	    SHPRecord[] recordArray = shpDataSrc.getRecordArrayAlive();
	    // A file with no live records produces no CSV, SLK or SHP output.
	    if (recordArray == null) {
	    	return;
	    }

	    //SHPDataを生成
	    SHPData shpDataDest = createShpData(new File(outFolder, shpDataSrc.getFileName()), shpDataSrc);
	    if (shpDataDest == null) {
	    	return;
	    }
	    
	    // Checked after the destination is built, but nothing is written for a file that lacks
	    // this field.
	    if (!dbfDataSrc.hasFieldName("01市町村")) {
	    	landReport.report(Reportable.WARNING, shpDataSrc.getFileName() + "にはフィールド「01市町村」がありません");
	    	return;
	    }
	    
	    //CSVファイルとSLKファイルの作成
	    File outCsvFile = new File(outFolder, StringUtil.getBodyName(shpDataSrc.getFileName()) + ".csv");
	    File outSlkFile = new File(outFolder, StringUtil.getBodyName(shpDataSrc.getFileName()) + ".slk");
	    
		int fieldCount = dbfDataSrc.getFieldCount(); // フィールドの数
		char[] fieldType = dbfDataSrc.getFieldType(); // フィールドのタイプ
		int[] fieldLength = dbfDataSrc.getFieldLength(); // フィールドの長さ
		int[] fieldDecimal = dbfDataSrc.getDecimalLength(); // 小数点以下の桁数
		countRow = 0;
		try {
		    FileOutputStream outCsvFileStream = new FileOutputStream(outCsvFile);
		    FileOutputStream outSlkFileStream = new FileOutputStream(outSlkFile);
		    BufferedOutputStream outCsvBufferedStream = new BufferedOutputStream(outCsvFileStream);
		    BufferedOutputStream outSlkBufferedStream = new BufferedOutputStream(outSlkFileStream);
		    PrintStream csvOut = new PrintStream(outCsvBufferedStream);
		    PrintStream slkOut = new PrintStream(outSlkBufferedStream);
	        // The SLK ID record must come before any cell written by process4.
	        SLKWriteUtil.writeID(slkOut, "WelraTro3D-SHP-D");

			// The array lets process4 advance the SLK row index across calls; it starts at 0 for
			// each file.
			int row[] = new int[1]; // 現在の行
			for (int i = 0; i < recordArray.length; i++) {
				process4(row,recordArray[i], fieldCount, fieldType, fieldLength, fieldDecimal, csvData, csvOut, slkOut, shpDataDest, checkInfo);
			}
			
			// The SLK end record is written before closing; close flushes the buffers, and
			// checkError also catches earlier write failures, which are turned into IOException so
			// they share the warning path.
			SLKWriteUtil.writeEnd(slkOut);
			csvOut.close();
			slkOut.close();
			if (csvOut.checkError() || slkOut.checkError()) {
				throw new IOException();
			}
			
			landReport.report(Reportable.REPORT, outCsvFile.getAbsolutePath() + "を保存しました 行数=" + countRow);
			landReport.report(Reportable.REPORT, outSlkFile.getAbsolutePath() + "を保存しました 行数=" + countRow);

		} catch (FileNotFoundException e) {
			// Either FileOutputStream constructor can throw here, so the message names the CSV
			// path with "など" covering the SLK file.
			landReport.report(Reportable.WARNING, outCsvFile.getAbsolutePath() + "などを開くことができません");
			return;
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, outCsvFile.getAbsolutePath() + "などの書き出しでエラーが発生しました");
			return;
		}

		//SHP出力
		SHPWriteUtil.writeShpPoly(shpDataDest.getFullName(), shpDataDest, 0, -1, false, landReport, false);
		landReport.report(Reportable.REPORT, shpDataDest.getFullName() + "を保存しました レコード数=" + shpDataDest.getRecordSize());
	}

	/**
	 * Copies one record into the destination shapefile, then may write CSV/SLK rows for it. The
	 * copy happens before the filters, so the output SHP holds every live record, including those
	 * skipped for the text files. A record gets no rows if SHOID is empty, SHONO equals 999 or
	 * 01市町村 is empty. Otherwise one row is written for each i from 1 to 森林簿行数, read from field
	 * NN市町村 (for example, i=3 reads 03市町村). The loop stops early at a missing field, or at an
	 * empty value when i is greater than 1.
	 */
	private void process4(int[] row,SHPRecord shpRecordSrc, int fieldCount, char[] fieldType,
			int[] fieldLength, int[] fieldDecimal, CSVData csvData, PrintStream csvOut, PrintStream slkOut, SHPData shpDataDest, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		//新しいレコードの作成
		SHPRecord shpRecordDest = shpDataDest.createNewRecord();

		//ジオメトリ付属データコピー
		SHPElem[] elemArray = shpRecordSrc.getShpElemsAlive();
		for (int i = 0; i < elemArray.length; i++) {
			// Every live element is cast to SHPPolyline, so a file holding other element types
			// would throw here.
			SHPPolyline shpElem = (SHPPolyline)elemArray[i];
			Polyline3d polyline3d = shpElem.createPolyline3d();
			shpRecordDest.addElement(new SHPPolyline(polyline3d, true, true, shpRecordDest));
		}
		//レコードを追加
		shpDataDest.addRecord(shpRecordDest);
		// The record number is the size after adding, so numbering is 1-based in insertion order.
		shpRecordDest.setRecordNumber(shpDataDest.size());
		//属性コピー
		shpRecordDest.copyAttribute(shpRecordSrc);

		String shoid = shpRecordSrc.getAttributeString("SHOID");
		if (shoid == null || shoid.length() == 0) {
			Chk.wrt("ForestMiyazakiShpCsvShohanAction::process4 skip shoid=" + shoid);
			return;
		}
		if (shpRecordSrc.getAttributeInt("SHONO") == 999) {
			return;
		}
		
		String c1name = "01市町村";
		String c1value = shpRecordSrc.getAttributeString(c1name);
		if (c1value == null || c1value.length() == 0) {
			return;
		}
		if (shpRecordSrc.hasFieldName(c1name)) {
			shpRecordSrc.getDbfData().getColumnIndex(c1name);
		}
		
		//レコード数取得
		DBFData dbfDataSrc = shpRecordSrc.getDbfData();
		
		String val = shpRecordSrc.getAttributeString("森林簿行数");
		// An empty 森林簿行数 gives 0, so no CSV/SLK row is written even though the record was copied.
		int mriCnt = (val != null && val.length() > 0) ? StringUtil.parseInt(val) : 0;

		String name;
		for (int i = 1; i <= mriCnt; i++) {
			name = Fmt.fmtZero(i, 2) + "市町村";
			if (dbfDataSrc.hasFieldName(name) == false) {
				break;
			}
			if (i > 1) {
				val = shpRecordSrc.getAttributeString(name);
				if (val == null || val.length() == 0) {
					break;
				}
			}
			int columnIndexSrc = dbfDataSrc.getColumnIndex(name);
			int columnIndexDest = columnIndexSrc;

			// Walks CSV_COUNT_TMP DBF columns from the block's start; for example, if 02市町村 sits
			// at column 150, columns 150 to 283 fill output columns 0 to 133.
			for (int csvIndex = 0; csvIndex < CSV_COUNT_TMP; csvIndex++, columnIndexSrc++, columnIndexDest++) {
				// A column past the last DBF field is reported, then left as an empty CSV cell;
				// the comma at the end of the loop still runs through continue.
				if (columnIndexSrc >= fieldType.length) {
					landReport.report(Reportable.WARNING, shpRecordSrc.getFileName() + "に" + (columnIndexSrc + 1) + "列目のフィールドがありません");
					continue;
				}
				//属性取得
				String value = shpRecordSrc.getAttributeString(columnIndexSrc);

				//1レコード目の補正:CSV形式の属性が存在しなければRINPAN等の属性より取得
				if (i == 1 && (value == null || value.length() == 0)) { //1レコード目のCSV処理
					String fieldName = shpRecordSrc.getDbfData().getFieldName(columnIndexSrc);
					if (fieldName.compareTo("01林班") == 0) {
						value = shpRecordSrc.getAttributeString("RINPAN");
					} else if (fieldName.compareTo("01小班記号") == 0) {
						value = StringUtil.getHalfKatakana(shpRecordSrc.getAttributeString("SHOKIGOU"));
					} else if (fieldName.compareTo("01小班番号") == 0) {
						value = shpRecordSrc.getAttributeString("SHONO");
					} else if (fieldName.compareTo("01小班枝番") == 0) {
						value = shpRecordSrc.getAttributeString("SHOEDA");
					}
				}

				if (value != null && value.length() > 0) {
					char fieldTypeOrg = fieldType[columnIndexSrc];
					switch (fieldTypeOrg) {
					// Numeric fields become SLK integers, then decimals using the DBF decimal
					// count, then text; the CSV always receives the original string.
					case 'N':
						if (StringUtil.isIntegerNumberWithSpace(value)) {
							SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, StringUtil.parseInt(value));
						} else if (StringUtil.isFloatNumberWithDot(value)) {
							SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, StringUtil.parseDouble(value), fieldDecimal[columnIndexSrc]);
						} else {
							SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, value);
						}
						break;
					case 'C':
						// Padding applies when definition row csvIndex has a non-empty column 4
						// and the value is an integer; it pads to the DBF field length, so "7" in
						// a length-3 field becomes "007", and the padded text also goes to the
						// CSV.
						if (isZeroPadding(csvIndex, csvData) && StringUtil.isIntegerNumber(value)) {
							value = Fmt.fmtZero(StringUtil.parseInt(value),fieldLength[columnIndexSrc]);
							SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, value);
						} else {
							SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, value);
						}
						break;
					case 'F':
						SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, StringUtil.parseDouble(value), fieldDecimal[columnIndexSrc]);
						break;
					default:
						// An unknown DBF type is logged and written as text, so the row stays
						// complete.
						ErrorLog.println("ForestMiyazakiShpCsvShohanAction::process4 fieldTypeOrg=" + fieldTypeOrg);
						SLKWriteUtil.writeCell(slkOut, row[0], csvIndex, value);
						break;
					}
					csvOut.print(value);
				}
				// A comma follows every column, including the last, so each CSV line ends with a
				// trailing comma.
				csvOut.print(',');
			}

			csvOut.println();
			// Both counters advance once per municipality block, so one record can add several
			// rows.
			row[0]++; // slkの行を進める
			// csvの行を進める
			countRow++;
		} //end of 市町村

	}

	/**
	 * Builds an empty, editable shapefile whose field definitions are the first fcLenOut fields of
	 * the source. When Shape_Area exists, fcLenOut becomes its index plus one; for example,
	 * Shape_Area at index 24 keeps 25 fields. The method returns null and reports a warning when
	 * the source has fewer fields than that.
	 */
	private SHPData createShpData(File shpFile, SHPData shpDataSrc) {
		LandReport landReport = appMediator.getLandReport();

		DBFData dbfDataSrc = shpDataSrc.getDbfData();
	    String nameArray[] = dbfDataSrc.getFieldNames();
	    char typeArray[] = dbfDataSrc.getFieldType();
	    int lengthArray[] = dbfDataSrc.getFieldLength();
	    int decimalArray[] = dbfDataSrc.getDecimalLength();
	    int workAreaIDArray[] = dbfDataSrc.getWorkAreaID();
	    int mdxFileArray[] = dbfDataSrc.getMdxField();

		int fcLenOut = FIELD_COUNT_TMP;
		if (dbfDataSrc.hasFieldName("Shape_Area")) {
			int fieldCountNew = dbfDataSrc.getColumnIndex("Shape_Area") + 1; //Shape_Areaフィールドまで
			if (fieldCountNew != fcLenOut) {
				Chk.wrt("ForestMiyazakiShpCsv::createShpData fieldCount = " + fcLenOut + " -> " + fieldCountNew);
				fcLenOut = fieldCountNew;
			}
		}
		if (nameArray.length < fcLenOut) {
			landReport.report(Reportable.WARNING, shpFile.getName() + "のフィールド数が" + fcLenOut + "未満です");
			return null;
		}

		String[] nameArrayOut = new String[fcLenOut];
	    char[] typeArrayOut = new char[fcLenOut];
	    int[] lengthArrayOut = new int[fcLenOut];
	    int[] decimalArrayOut = new int[fcLenOut];
	    int[] workAreaIDArrayOut = new int[fcLenOut];
	    int[] mdxFileArrayOut = new int[fcLenOut];

	    for (int i = 0; i < fcLenOut; i++) {
	    	nameArrayOut[i] = nameArray[i];
	    	typeArrayOut[i] = typeArray[i];
	    	lengthArrayOut[i] = lengthArray[i];
	    	decimalArrayOut[i] = decimalArray[i];
	    	workAreaIDArrayOut[i] = workAreaIDArray[i];
	    	mdxFileArrayOut[i] = mdxFileArray[i];
	    }

	    SHPData shpDataOut = new SHPData(5, shpFile.getName(), shpFile.getAbsolutePath(),
	    		nameArrayOut, typeArrayOut, lengthArrayOut, decimalArrayOut, workAreaIDArrayOut, mdxFileArrayOut, landReport);
	    // Set as editable so process4 can add records to it.
	    shpDataOut.setEditable();
	    return shpDataOut;
	}

	/**
	 * Reports whether definition row index has a non-empty column 4. It returns false when the row
	 * does not exist or has too few columns.
	 */
	private boolean isZeroPadding(int index, CSVData csvData) {
		if (csvData.getRowCount() <= index) {
			return false;
		}
		if (csvData.getColumnCount(index) <= COLUMN_ZERO_PADDING) {
			return false;
		}
		String str = csvData.getString(index, COLUMN_ZERO_PADDING);
		return (str != null && str.length() > 0);
	}

	/**
	 * Reads the field length from column 2 of definition row index; a missing row, a short row or
	 * a non-integer value is logged and gives 1.
	 */
	private int getFieldLength(int index, CSVData csvData) {

		if (csvData.getRowCount() <= index) {
			ErrorLog.println("ForestMiyazakiShpCsvShohanAction::getFieldLength index=" + index);
			return 1;
		}
		if (csvData.getColumnCount(index) <= COLUMN_FIELD_LENGTH) {
			ErrorLog.println("ForestMiyazakiShpCsvShohanAction::getFieldLength short");
			return 1;
		}
		String str = csvData.getString(index, COLUMN_FIELD_LENGTH);
		if (str != null && str.length() > 0 && StringUtil.isIntegerNumber(str)) {
			return StringUtil.parseInt(str);
		}
		ErrorLog.println("ForestMiyazakiShpCsvShohanAction::getFieldLength string=[" + str + "]");
		return 1;
	}

	/**
	 * Linear search for the first definition row whose column 0 equals name, skipping rows with no
	 * columns; returns -1 when no row matches.
	 */
	private int getRowNumber(String name, CSVData csvData) {
		int rows = csvData.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (csvData.getColumnCount(i) == 0) {
				continue;
			}
			String csvName = csvData.getString(i, COLUMN_NAME);
			if (csvName != null && name.compareTo(csvName) == 0) {
				return i;
			}
		}
		return -1;
	}

}
