/*
 * Converts each shapefile in a chosen folder into a new shapefile that keeps the original geometry
 * and attributes and adds extra text or numeric fields filled from a same-named CSV table.
 * actionPerformed shows the settings dialog and, on OK, starts a worker thread that runs process0
 * through process4 in turn. process2 checks the folders and a definition CSV, then for each
 * shapefile calls createHashMap and process3. createHashMap stores per-column byte widths in the
 * shared columnLength field, which createShpData reads next, so createHashMap must run first for
 * every file. process4 matches each record's KEY attribute to a CSV row and writes that row into
 * the added fields.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 愛媛県地籍CSV-SHP
 */
public class ForestEhimeCsvShpChisekiAction extends MeasurableAction {
	private static final String MENU_NAME = "愛媛県地籍CSV-SHP";

	/**
	 * Prefix for default names of the added fields; with a three-digit counter it gives TABLE001,
	 * TABLE002 and so on.
	 */
	private static final String PREFIX = "TABLE";

	/**
	 * Used three ways: the minimum number of definition rows, the minimum number of columns in its
	 * first row, and, minus one, the index of the marker column (column 7).
	 */
	private static final int DEF_COUNT = 8;

	/**
	 * Attribute of each input record whose value is looked up among the CSV keys, which come from
	 * the third column.
	 */
	private static final String NAME_KEY = "KEY";

	private static final String VALUE_STRING_999 = "999";
	private static final String VALUE_STRING_99 = "99";

	private AppMediator appMediator;

	/**
	 * Created on first use and kept, so later runs only re-initialize it.
	 */
	private ForestEhimeCsvShpChisekiDialog forestEhimeCsvShpChisekiDialog;

	/**
	 * Running count of problem records per shapefile, used both as the CheckInfo number and for
	 * the AppOpt.hide decision; reset in process3.
	 */
	private int consecutive;
	/**
	 * Largest byte length seen in each CSV column of the current table, indexed by column; set by
	 * createHashMap and read by createShpData.
	 */
	private int[] columnLength;
	/**
	 * Records of the current shapefile with an empty key or no matching CSV row; reset in process3
	 * and reported after the loop.
	 */
	private int count999;

	/**
	 * コンストラクター
	 * @param appMediator AppMediator
	 */
	public ForestEhimeCsvShpChisekiAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only reset its
		// contents.
		if (forestEhimeCsvShpChisekiDialog == null) {
			forestEhimeCsvShpChisekiDialog = new ForestEhimeCsvShpChisekiDialog(MENU_NAME, appMediator, landFrame);
			forestEhimeCsvShpChisekiDialog.initialize();
			forestEhimeCsvShpChisekiDialog.pack();
			forestEhimeCsvShpChisekiDialog.setLocationToCenter(landFrame);
		} else {
			forestEhimeCsvShpChisekiDialog.initialize();
		}
		forestEhimeCsvShpChisekiDialog.show();
		// The result is read as soon as show returns; on cancel nothing is started.
		if (!forestEhimeCsvShpChisekiDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		this.spawn();
	}

	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		// Work runs off the event thread so the progress monitor and the window stay responsive.
		Thread t = new Thread(runnable);
		t.start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cur = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());
		try {
			process1();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cur);
			measureProcessDone = true;
			// Cleared so a later run cannot reuse column widths from this one; createShpData
			// treats null as an error.
			columnLength = null;
		}
	}

	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo);
		// measureCanceled is checked in process2 only after each shapefile, so a cancel stops
		// between files, not inside one.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			// Check results are published only when the run finishes without cancellation; the
			// list panel opens only if at least one record was flagged.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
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

	private void process2(CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		String inputFolderName = forestEhimeCsvShpChisekiDialog.getFolderInput();
		File inputFolder = new File(inputFolderName);
		if (!inputFolder.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + inputFolderName + "がありません");
			return;
		}
		// listFiles returns null when the path is not a readable directory, which is handled the
		// same as an empty folder.
		File[] file = inputFolder.listFiles();//フォルダ内のファイルとフォルダのリスト
		if (file == null || file.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + inputFolderName + "にはファイルがありません");
			return;
		}
		ArrayList fileSHP = new ArrayList(file.length);
		for (int iFile = 0; iFile < file.length; iFile++) {
			if (StringUtil.isSameExtension(file[iFile].getName(), ".shp")) { //拡張子の判定
				fileSHP.add(file[iFile]);  //拡張子が.shpのファイルのみリストに入れる
			}
		}
		int lengthSHP = fileSHP.size();
		if (lengthSHP == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + inputFolderName + "にはシェープファイルがありません");
			return;
		}
		String outputFolderName = forestEhimeCsvShpChisekiDialog.getFolderOutput();
		File outputFolder = new File(outputFolderName);
		if (!outputFolder.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + outputFolderName + "がありません");
			return;
		}
		File fileCSVDef = new File(forestEhimeCsvShpChisekiDialog.getDefCsv());
		CSVData defCSV = new CSVData();
		// The definition file is read once and shared by every shapefile; readCsvFile reports its
		// own errors, so a failure just returns.
		if (!defCSV.readCsvFile(fileCSVDef.getAbsolutePath(), fileCSVDef.getName(), landReport)) {
			return;
		}
		if (defCSV.getRowCount() < DEF_COUNT) {
			landReport.report(Reportable.WARNING, fileCSVDef.getAbsolutePath() + "の行数が" + DEF_COUNT + "行より少なく、定義ファイルではありません");
			return;
		}
		if (defCSV.getColumnCount(0) < DEF_COUNT) {
			landReport.report(Reportable.WARNING, fileCSVDef.getAbsolutePath() + "の1行目の列数が" + DEF_COUNT + "より少なく、定義ファイルではありません");
			return;
		}
		// Example: with DEF_COUNT 8 this reads row 0, column 7; the value must start with
		// EHIME-CHISEKI-CSV-SHP, though extra text after it is accepted.
		String defCSVApp = defCSV.getString(0, DEF_COUNT - 1);
		if (defCSVApp == null || defCSVApp.indexOf("EHIME-CHISEKI-CSV-SHP") != 0) {
			landReport.report(Reportable.WARNING, fileCSVDef.getAbsolutePath() + "の1行" + DEF_COUNT + "列が[EHIME-CHISEKI-CSV-SHP]ではなく、定義ファイルではありません");
			return;
		}
		for (int iFileSHP = 0; iFileSHP < lengthSHP; iFileSHP++) {
			File fileSHP1part = (File) fileSHP.get(iFileSHP);
			// The table must sit in the input folder with the same base name as the shapefile,
			// e.g. a.shp pairs with a.csv.
			File fileCSV1part = new File(inputFolder, StringUtil.getBodyName(fileSHP1part.getName()) + ".csv");
			if (!fileCSV1part.exists()) {
				landReport.report(Reportable.REPORT, fileSHP1part.getAbsolutePath() + "に対応するCSVファイルがありません");
				continue;
			}
			// Must run before process3, because it fills columnLength, which createShpData uses to
			// size the new fields.
			HashMap hashMap = createHashMap(fileCSV1part);
			SHPData shpData = SHPReadAction.readShpFile(fileSHP1part, appMediator);
			// A shapefile whose table or geometry cannot be read is skipped without writing
			// output.
			if (shpData != null && hashMap != null) {
				process3(shpData, hashMap, fileCSV1part, defCSV, outputFolder, checkInfo);//SHP処理
			}
			if (measureCanceled) {
				return;
			}
		}
	}

	private void process3(SHPData shpData, HashMap hashMapTable, File fileCSV1part,
			CSVData defCSV, File outputFolder, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord shpRecordInput[] = shpData.getRecordArrayAlive();
		if (shpRecordInput == null) {
			return;
		}
		// The output keeps the input file name and goes in the output folder.
		File fileOutput = new File(outputFolder, shpData.getFileName());
		SHPData outputSHPData = createShpData(fileOutput, shpData, defCSV);//出力SHPDataの作成。レコードなし。
		if (outputSHPData == null) {
			return;
		}
		DBFData dbf = shpData.getDbfData();
		int dbfFieldCount = dbf.getFieldCount();
		// Both counters restart per shapefile, so check numbers begin at 1 again for each file.
		consecutive = 0;
		count999 = 0;
		for (int i = 0; i < shpRecordInput.length; i++) {
			process4(shpRecordInput[i], dbfFieldCount, hashMapTable, fileCSV1part, outputSHPData, checkInfo);
		}
		landReport.report(Reportable.REPORT, shpData.getFullName() + " 森林簿に対応する行が見つからなかったレコード数=" + count999);
		// The output is written even when every record failed to match; those records keep only
		// the copied attributes.
		SHPWriteUtil.writeShpPoly(outputSHPData.getFullName(), outputSHPData, 0, -1, false, landReport, false);
		landReport.report(Reportable.REPORT, outputSHPData.getFullName() + "を保存しました レコード数=" + outputSHPData.getRecordSize());
	}

	private void process4(SHPRecord shpRecordInput1, int dbfFieldCount,
			HashMap hashMap, File fileCSV1part, SHPData outputSHPData, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		// Every input record yields an output record, including those whose key later fails, so
		// output record counts equal alive input counts.
		SHPRecord newRecord = outputSHPData.createNewRecord();
		{
			SHPElem elems1[] = shpRecordInput1.getShpElemsAlive();
			for (int iElem = 0; iElem < elems1.length; iElem++) {
				// Each element is cast to SHPPolyline, so the input must hold polyline-type
				// elements.
				SHPPolyline polyline1 = (SHPPolyline) elems1[iElem];
				Polyline3d newPolyline = polyline1.createPolyline3d();
				SHPPolyline newElement = new SHPPolyline(newPolyline, true, true, newRecord);
				newRecord.addElement(newElement);
			}
		}
		outputSHPData.addRecord(newRecord);
		// The number is the record's 1-based position in the output after adding it.
		newRecord.setRecordNumber(outputSHPData.size());
		newRecord.copyAttribute(shpRecordInput1);
		// Added fields start right after the copied input fields, matching the field layout built
		// by createShpData.
		int iAttrib = dbfFieldCount;
		SHPElem artificialElem = shpRecordInput1.getFirstAliveElem();
		String key = shpRecordInput1.getAttributeString(NAME_KEY);
		if (key == null || key.length() == 0) {
			// hide receives the count before increment while addInfo gets it after, e.g. the first
			// problem calls hide(0) and is numbered 1.
			boolean isHideMark = AppOpt.hide(consecutive++);
			checkInfo.addInfo(consecutive, shpRecordInput1.getShpData().getFileName() +
					" 属性[" + NAME_KEY + "]の値が空白です" + SHPApplicationUtil.getInfoString(shpRecordInput1, isHideMark),
					artificialElem, artificialElem.getReferPoint());
			count999++;
			return;
		}
		String[] rowValueArray = (String[]) hashMap.get(key);
		if (rowValueArray == null) {
			boolean isHideMark = AppOpt.hide(consecutive++);
			checkInfo.addInfo(consecutive, shpRecordInput1.getShpData().getFileName() +
					" 属性[" + NAME_KEY + "]の値[" + key + "]に該当する行が" + fileCSV1part.getName() + "にありません" + SHPApplicationUtil.getInfoString(shpRecordInput1, isHideMark),
					artificialElem, artificialElem.getReferPoint());
			count999++;
			return;
		}
		// The CSV value at index i goes to field dbfFieldCount + i with surrounding spaces
		// removed; a row shorter than the widest row leaves its trailing fields unset.
		for (int i = 0; i < rowValueArray.length; i++, iAttrib++) {
			String v = rowValueArray[i];
			v = StringUtil.removeLastSpace(v);
			v = StringUtil.removeFirstSpace(v);
			newRecord.setAttributeMisc(iAttrib, v, landReport);
		}
	}

	private HashMap createHashMap(File fileCSV1part) {
		LandReport landReport = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(fileCSV1part.getAbsolutePath(), fileCSV1part.getName(), landReport)) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		if (rowCount == 0) {
			appMediator.showWarningDialog(MENU_NAME, fileCSV1part.getAbsolutePath() + "にはデータがありません");
			return null;
		}

		// Maps the third-column value of each data row to that row's full value array.
		HashMap hashMap = new HashMap(rowCount);

		//列数の大きい方に合わせる、各列の最大バイト数を求める
		int columnCountMax = 0;
		// The widest row, header included, fixes how many fields are added, so every row index
		// fits in columnLength.
		for (int iRow = 0; iRow < rowCount; iRow++) {
			int columnCount = csvData.getColumnCount(iRow);
			if (columnCount > columnCountMax) {
				columnCountMax = columnCount;
			}
		}
		columnLength = new int[columnCountMax];
		String previousLowercase = null;
		// Row 0 is treated as a header: it counts toward the column count but gives no key and no
		// widths.
		for (int iRow = 1; iRow < rowCount; iRow++) {
			int columnCount = csvData.getColumnCount(iRow);
			// Rows with fewer than 10 columns are reported and dropped, so their keys are never
			// found.
			if (columnCount >= 10) {
				String[] rowValueArray = new String[columnCount];
				for (int j = 0; j < columnCount; j++) {
					rowValueArray[j] = csvData.getString(iRow, j);
					if (rowValueArray[j] != null) {
						// Widths are measured in bytes of the platform default charset, which
						// differs from character count for non-ASCII text.
						int l = rowValueArray[j].getBytes().length;
						if (l > columnLength[j]) {
							columnLength[j] = l;
						}
					}
				}
				//先頭列が空のときは直前の行の値を引き継ぐ
				if (rowValueArray[0] == null || rowValueArray[0].length() == 0) {
					// Example: if row 3 has A in column 0 and row 4 leaves it empty, row 4 stores
					// A; this only fills column 0 and does not affect the key.
					rowValueArray[0] = previousLowercase;
				} else {
					previousLowercase = rowValueArray[0];
				}
				String key = rowValueArray[2];
				if (key != null && key.length() > 0) {
					// Rows with an empty key are not stored; with duplicate keys the later row
					// replaces the earlier one.
					hashMap.put(key, rowValueArray);
				}
			} else {
				landReport.report(Reportable.WARNING, fileCSV1part.getAbsolutePath() + "の" + (iRow + 1) + "行目の列数が" + columnCount + "です");
			}
		}
		return hashMap;
	}

	private SHPData createShpData(File fileOutput, SHPData inputSHPData, CSVData defCSV) {
		LandReport landReport = appMediator.getLandReport();
		if (columnLength == null || columnLength.length == 0) {
			ErrorLog.println("ForestEhimeCsvShpChisekiAction::createShpData null columnLength");
			return null;
		}
		DBFData dbf = inputSHPData.getDbfData();
		int dbfFieldCount = dbf.getFieldCount();
		String[] dbfFieldName = dbf.getFieldNames();
		char[] dbfFieldType = dbf.getFieldType();
		int[] dbfFieldLength = dbf.getFieldLength();
		int[] dbfFieldDecimalLength = dbf.getDecimalLength();
		int[] dbfFieldWorkAreaID = dbf.getWorkAreaID();
		int[] dbfFieldMdxField = dbf.getMdxField();
		// Each new array has one slot per input DBF field plus one per CSV column.
		String[] fieldName = new String[dbfFieldCount + columnLength.length];
		char[] fieldType = new char[dbfFieldCount + columnLength.length];
		int[] fieldLength = new int[dbfFieldCount + columnLength.length];
		int[] fieldDecimalLength = new int[dbfFieldCount + columnLength.length];
		int[] fieldWorkAreaID = new int[dbfFieldCount + columnLength.length];
		int[] fieldMdxField = new int[dbfFieldCount + columnLength.length];
		// The input fields are copied unchanged and in order, so copyAttribute in process4 lines
		// up with them.
		for (int i = 0; i < dbfFieldCount; i++) {
			fieldName[i] = dbfFieldName[i];
			fieldType[i] = dbfFieldType[i];
			fieldLength[i] = dbfFieldLength[i];
			fieldDecimalLength[i] = dbfFieldDecimalLength[i];
			fieldWorkAreaID[i] = dbfFieldWorkAreaID[i];
			fieldMdxField[i] = dbfFieldMdxField[i];
		}
		for (int iColumn = 0, iField = dbfFieldCount; iColumn < columnLength.length; iColumn++, iField++) {
			fieldName[iField] = PREFIX + Fmt.fmtZero(iColumn + 1, 3);//定義CSVに列名がないとき
			fieldType[iField] = 'C';
			// Defaults are a character field as wide as the longest value, with at least 1 byte so
			// an all-empty column still gets a valid width.
			fieldLength[iField] = columnLength[iColumn] > 1 ? columnLength[iColumn] : 1;
			fieldDecimalLength[iField] = 0;
			fieldWorkAreaID[iField] = 0;
			fieldMdxField[iField] = 0;
			// Definition row n describes CSV column n: column 0 is the name, 1 the type, 2 the
			// width, 3 the decimals; missing rows or cells keep the defaults.
			if (iColumn < defCSV.getRowCount()) {
				int defColumnCount = defCSV.getColumnCount(iColumn);
				if (defColumnCount > 0) {
					String name = defCSV.getString(iColumn, 0);
					if (name != null && name.length() > 0) {
						// Names over 10 bytes are refused with a warning and the TABLE name is
						// kept.
						if (name.getBytes().length <= 10) {
							fieldName[iField] = name;
						} else {
							landReport.report(Reportable.WARNING, "定義CSVの" + (iColumn + 1) + "行のフィールド名[" + name + "]は長すぎます");
						}
					}
				}
				if (defColumnCount > 1) {
					String type = defCSV.getString(iColumn, 1);
					if (type != null && type.length() > 0) {
						char charType = type.charAt(0);
						// Only N and F change the type; any other letter keeps C, and decimals are
						// read only for N and F.
						if (charType == 'N') {
							fieldType[iField] = 'N';
							if (defColumnCount > 3) {
								String decimal = defCSV.getString(iColumn, 3);
								if (decimal != null && decimal.length() > 0 && StringUtil.isNumber(decimal)) {
									int d = StringUtil.parseInt(decimal);
									// Decimals start at 0, so only a positive definition value
									// takes effect.
									if (d > fieldDecimalLength[iField]) {
										fieldDecimalLength[iField] = d;
									}
								}
							}
						} else if (charType == 'F') {
							fieldType[iField] = 'F';
							if (defColumnCount > 3) {
								String decimal = defCSV.getString(iColumn, 3);
								if (decimal != null && decimal.length() > 0 && StringUtil.isNumber(decimal)) {
									int d = StringUtil.parseInt(decimal);
									if (d > fieldDecimalLength[iField]) {
										fieldDecimalLength[iField] = d;
									}
								}
							}
						}
					}
				}
				if (defColumnCount > 2) {
					String length = defCSV.getString(iColumn, 2);
					if (length != null && length.length() > 0 && StringUtil.isNumber(length)) {
						int l = StringUtil.parseInt(length);
						// The definition can only widen a field, e.g. measured 4 and defined 8
						// gives 8, while defined 3 keeps 4, so no value is cut.
						if (l > fieldLength[iField]) {
							fieldLength[iField] = l;
						}
					}
				}
			}
		}
		SHPData newSHPData = new SHPData(5, fileOutput.getName(), fileOutput.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimalLength, fieldWorkAreaID, fieldMdxField, landReport);
		// Without this, process4 could not write values into the added attribute fields.
		newSHPData.setEditable();//属性編集可能にする
		return newSHPData;
	}
}
