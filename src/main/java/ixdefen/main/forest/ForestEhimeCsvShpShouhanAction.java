/*
 * Runs a menu command that joins attribute rows from CSV files onto polyline shapefiles and writes
 * the result as new shapefiles. After the dialog is confirmed, a background thread checks a
 * definition CSV, then pairs each .shp in the input folder with the .csv of the same base name.
 * createHashMap keys that CSV's rows and records the widest byte length per column in
 * columnLength. createShpData reads columnLength to size the extra fields, so it must run after
 * createHashMap for the same file. process4 copies each record's geometry and attributes, then
 * appends the CSV row whose key equals the record's NAME attribute, or flags the record when no
 * row matches.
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
 * 愛媛県小班CSV-SHP
 * 
 */
public class ForestEhimeCsvShpShouhanAction extends MeasurableAction {
	/**
	 * Used as the menu label, the dialog title and the prefix of report and status messages.
	 */
	private static final String MENU_NAME = "愛媛県小班CSV-SHP";

	/**
	 * Default name of an appended field: the third CSV column becomes TABLE003 unless the
	 * definition CSV gives a name.
	 */
	private static final String PREFIX = "TABLE";

	/** 最少列数 */
	private static final int DEF_COUNT = 10;

	/** 属性名[NAME] */
	private static final String NAME_NAME = "NAME";

	/** 999 */
	private static final String VALUE_STRING_999 = "999";

	/** 99 */
	private static final String VALUE_STRING_99 = "99";

	/** 親機能 */
	private AppMediator appMediator;

	/** 愛媛県小班CSV-SHPダイアログ */
	private ForestEhimeCsvShpShouhanDialog forestEhimeCsvShpShouhanDialog;

	/** 通し番号 */
	private int consecutive;

	/** 各フィールドのバイト数の最大値 */
	private int[] columnLength;

	/** CSVに対応する行が見つからなかったレコード数 */
	private int count999;

	/**
	 * コンストラクタ
	 * @param appMediator 親機能
	 */
	public ForestEhimeCsvShpShouhanAction(AppMediator appMediator) {
		// The menu item text gets a trailing ellipsis because a dialog follows.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニュー選択時の処理
	 * @param e アクションイベント
	 * @see ixdefen.swing.MeasurableAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred once, then reused; later calls only re-initialize it.
		if (forestEhimeCsvShpShouhanDialog == null) {
			forestEhimeCsvShpShouhanDialog = new ForestEhimeCsvShpShouhanDialog(MENU_NAME, appMediator, landFrame);
			forestEhimeCsvShpShouhanDialog.initialize();
			forestEhimeCsvShpShouhanDialog.pack();
			forestEhimeCsvShpShouhanDialog.setLocationToCenter(landFrame);
		} else {
			forestEhimeCsvShpShouhanDialog.initialize();
		}
		forestEhimeCsvShpShouhanDialog.show();
		// A cancelled dialog stops here, so nothing is reported or processed.
		if (!forestEhimeCsvShpShouhanDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		// The work runs on a new thread so the event thread returns; the dialog's folder and file
		// values are read from that thread.
		spawn();
	}

	/**
	 * 非同期
	 */
	private void spawn() {
		Runnable runner = new Runnable() {
			public void run() {
				process0();
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * プロセス0
	 */
	private void process0() {
		// The wait cursor and progress monitor cover the whole run; the finally block restores the
		// cursor, marks the measure as done and drops columnLength even when processing fails.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor org = landFrame.getCursor();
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
			landFrame.setCursor(org);
			measureProcessDone = true;
			columnLength = null;
		}
	}

	/**
	 * プロセス1
	 */
	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo);
		// On cancel the collected check entries are not published; otherwise they replace checked
		// list 1, list 2 is cleared, and the coordinate list opens only if at least one record was
		// flagged.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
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

	/**
	 * プロセス2
	 * @param checkInfo チェック情報
	 */
	private void process2(CheckInfo checkInfo) {
		// Each failed check reports a warning and ends the run before any output is written.
		LandReport landReport = appMediator.getLandReport();
		String fileFolderInput = forestEhimeCsvShpShouhanDialog.getFolderInput();
		File fileInput = new File(fileFolderInput);
		if (!fileInput.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + fileFolderInput + "がありません");
			return;
		}
		File[] fileArrayInput = fileInput.listFiles();
		if (fileArrayInput == null || fileArrayInput.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + fileFolderInput + "にはファイルがありません");
			return;
		}
		// Only files with a .shp extension are processed; other files in the folder are ignored.
		ArrayList<File> listShp = new ArrayList<File>(fileArrayInput.length);
		for (int ii = 0; ii < fileArrayInput.length; ii++) {
			if (StringUtil.isSameExtension(fileArrayInput[ii].getName(), ".shp")) {
				listShp.add(fileArrayInput[ii]);
			}
		}
		int sizeShp = listShp.size();
		if (sizeShp == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + fileFolderInput + "にはシェープファイルがありません");
			return;
		}
		String fileFolderOutput = forestEhimeCsvShpShouhanDialog.getFolderOutput();
		File fileOutput = new File(fileFolderOutput);
		if (!fileOutput.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + fileFolderOutput + "がありません");
			return;
		}
		String fileDef = forestEhimeCsvShpShouhanDialog.getDefCsv();
		File fileInputDef = new File(fileDef);
		CSVData datum = new CSVData();
		if (!datum.readCsvFile(fileInputDef.getAbsolutePath(), fileInputDef.getName(), landReport)) {
			return;
		}
		// The definition CSV must have at least 10 rows, at least 8 columns in row 1, and a value
		// in row 1, column 8 that starts with the marker text.
		if (datum.getRowCount() < DEF_COUNT) {
			landReport.report(Reportable.WARNING, fileInputDef.getAbsolutePath() + "の行数が" + DEF_COUNT + "行より少なく、定義ファイルではありません");
			return;
		}
		if (datum.getColumnCount(0) < 8) {
			landReport.report(Reportable.WARNING, fileInputDef.getAbsolutePath() + "の1行目の列数が8より少なく、定義ファイルではありません");
			return;
		}
		String check = datum.getString(0, 7);
		// indexOf equal to 0 means the cell starts with the marker, so trailing text is allowed.
		if (check == null || check.indexOf("EHIME-SHOUHAN-CSV-SHP") != 0) {
			landReport.report(Reportable.WARNING, fileInputDef.getAbsolutePath() + "の1行8列が[EHIME-SHOUHAN-CSV-SHP]"
					+ "ではなく、定義ファイルではありません");
			return;
		}
		for (int ii = 0; ii < sizeShp; ii++) {
			File fileShp = listShp.get(ii);
			String fileNameShp = fileShp.getName();
			// The matching CSV must be in the input folder with the same base name; a missing CSV
			// is only reported and that shapefile is skipped.
			File fileCsv = new File(fileInput, StringUtil.getBodyName(fileNameShp) + ".csv");
			if (!fileCsv.exists()) {
				landReport.report(Reportable.REPORT, fileShp.getAbsolutePath() + "に対応するCSVファイルがありません");
			} else {
				// The map is built before process3 because building it also resets columnLength
				// for this CSV.
				HashMap map = createHashMap(fileCsv);
				SHPData shpDataShp = SHPReadAction.readShpFile(fileShp, appMediator);
				if (shpDataShp != null && map != null) {
					process3(shpDataShp, map, fileCsv, datum, fileOutput, checkInfo);
				}
				// Cancellation is checked after each shapefile, so a file already started is
				// finished.
				if (measureCanceled) {
					return;
				}
			}
		}
	}

	/**
	 * CSVを読み込む
	 * @param file ファイル
	 * @return キーと行のマップ
	 */
	private HashMap createHashMap(File file) {
		HashMap map = null;
		LandReport landReport = appMediator.getLandReport();
		CSVData datum = new CSVData();
		if (!datum.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
			return null;
		}
		int size = datum.getRowCount();
		if (size == 0) {
			appMediator.showWarningDialog(MENU_NAME, file.getAbsolutePath() + "にはデータがありません");
			return null;
		}
		// The column maximum is taken over all rows, header included, so columnLength can be wider
		// than any keyed data row.
		map = new HashMap(size);
		int columnSizeMax = 0;
		int columnSize;
		for (int ii = 0; ii < size; ii++) {
			columnSize = datum.getColumnCount(ii);
			if (columnSize > columnSizeMax) {
				columnSizeMax = columnSize;
			}
		}
		columnLength = new int[columnSizeMax];
		// The loop starts at 1 because row 0 is treated as a header: it is not keyed and its
		// values do not affect columnLength.
		for (int ii = 1; ii < size; ii++) {
			columnSize = datum.getColumnCount(ii);
			if (columnSize >= DEF_COUNT) {
				String[] array = new String[columnSize];
				for (int jj = 0; jj < columnSize; jj++) {
					array[jj] = datum.getString(ii, jj);
					if (array[jj] != null) {
						// Widths are byte lengths in the platform default charset, so multibyte
						// text widens a column by more than its character count.
						int length = array[jj].getBytes().length;
						if (length > columnLength[jj]) {
							columnLength[jj] = length;
						}
					}
				}
				// key = 市町村CD(3)+林班(3)+小班(3)+枝番(2)
				StringBuffer buffer = new StringBuffer(11);
				// Columns 1 to 4 give a fixed-width key of 3+3+3+2 characters, matching the
				// 11-character NAME split in process4.
				buffer.append(Fmt.fmtZero(StringUtil.parseInt(array[0]), 3));
				buffer.append(Fmt.fmtZero(StringUtil.parseInt(array[1]), 3));
				buffer.append(Fmt.fmtZero(StringUtil.parseInt(array[2]), 3));
				buffer.append(Fmt.fmtZero(StringUtil.parseInt(array[3]), 2));
				String key = buffer.toString();
				if (key != null && key.length() > 0) {
					// When two rows give the same key, the later row replaces the earlier one.
					map.put(key, array);
				}
			} else {
				// Short rows are reported with a 1-based row number and left out of the map.
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + "の" + (ii + 1) + "行目の列数が" + columnSize + "です");
			}
		}
		return map;
	}

	/**
	 * SHPD
	 * @param file 出力ファイル
	 * @param shpData 入力SHPD
	 * @param datum 定義CSVD
	 * @return SHPD 出力SHPD
	 */
	private SHPData createShpData(File file, SHPData shpData, CSVData datum) {
		LandReport landReport = appMediator.getLandReport();
		// columnLength is missing when no CSV was read for this file, and then no output shapefile
		// is created.
		if (columnLength == null || columnLength.length == 0) {
			ErrorLog.println("ForestEhimeCsvShpShouhanAction::createShpData null columnLength");
			return null;
		}
		DBFData dbfData = shpData.getDbfData();
		int fieldCount = dbfData.getFieldCount();
		String[] fieldName = dbfData.getFieldNames();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimal = dbfData.getDecimalLength();
		int[] workAreaID = dbfData.getWorkAreaID();
		int[] mdxField = dbfData.getMdxField();
		// The original fields are copied first, so appended field ii lands at fieldCount + ii, the
		// same offset process3 passes to process4 as index.
		String[] newFieldName = new String[fieldCount + columnLength.length];
		char[] newFieldType = new char[fieldCount + columnLength.length];
		int[] newFieldLength = new int[fieldCount + columnLength.length];
		int[] newDecimal = new int[fieldCount + columnLength.length];
		int[] newWorkAreaID = new int[fieldCount + columnLength.length];
		int[] newMdxField = new int[fieldCount + columnLength.length];
		for (int ii = 0; ii < fieldCount; ii++) {
			newFieldName[ii] = fieldName[ii];
			newFieldType[ii] = fieldType[ii];
			newFieldLength[ii] = fieldLength[ii];
			newDecimal[ii] = decimal[ii];
			newWorkAreaID[ii] = workAreaID[ii];
			newMdxField[ii] = mdxField[ii];
		}
		int count = fieldCount;
		// 定義CSV
		for (int ii = 0; ii < columnLength.length; ii++, count++) {
			newFieldName[count] = PREFIX + Fmt.fmtZero(ii + 1, 3);
			newFieldType[count] = 'C';
			// The default field is text, as wide as the longest value seen but at least 1 byte.
			newFieldLength[count] = columnLength[ii] > 1 ? columnLength[ii] : 1;
			newDecimal[count] = 0;
			newWorkAreaID[count] = 0;
			newMdxField[count] = 0;
			// Definition row ii describes appended field ii: column 1 is the name, column 2 the
			// type, column 3 the length and column 4 the decimals. Appended fields beyond the
			// definition's rows keep their defaults.
			if (ii < datum.getRowCount()) {
				int columnCount = datum.getColumnCount(ii);
				if (columnCount > 0) {
					String newName = datum.getString(ii, 0);
					if (newName != null && newName.length() > 0) {
						// A name longer than 10 bytes, the dBASE field-name limit, is reported and
						// the default name is kept.
						if (newName.getBytes().length <= 10) {
							newFieldName[count] = newName;
						} else {
							landReport.report(Reportable.WARNING, "定義CSVの" + (ii + 1) + "行のフィールド名[" + newName + "]は長すぎます");
						}
					}
				}
				if (columnCount > 1) {
					String newType = datum.getString(ii, 1);
					if (newType != null && newType.length() > 0) {
						char c = newType.charAt(0);
						// Only N and F change the type; any other letter leaves the field as text.
						if (c == 'N') {
							newFieldType[count] = 'N';
							if (columnCount > 3) {
								String newDecimalString = datum.getString(ii, 3);
								if (newDecimalString != null && newDecimalString.length() > 0 && StringUtil.isNumber(newDecimalString)) {
									int newDecimal2 = StringUtil.parseInt(newDecimalString);
									// The definition can only raise decimals from 0, never lower
									// them.
									if (newDecimal2 > newDecimal[count]) {
										newDecimal[count] = newDecimal2;
									}
								}
							}
						} else if (c == 'F') {
							newFieldType[count] = 'F';
							if (columnCount > 3) {
								String newDecimalString = datum.getString(ii, 3);
								if (newDecimalString != null && newDecimalString.length() > 0 && StringUtil.isNumber(newDecimalString)) {
									int newDecimal2 = StringUtil.parseInt(newDecimalString);
									if (newDecimal2 > newDecimal[count]) {
										newDecimal[count] = newDecimal2;
									}
								}
							}
						}
					}
				}
				if (columnCount > 2) {
					String newLengthString = datum.getString(ii, 2);
					if (newLengthString != null && newLengthString.length() > 0 && StringUtil.isNumber(newLengthString)) {
						int newLength2 = StringUtil.parseInt(newLengthString);
						// The defined length is used only when it exceeds the observed width. For
						// example, observed 4 with defined 8 gives 8, but defined 2 keeps 4.
						if (newLength2 > newFieldLength[count]) {
							newFieldLength[count] = newLength2;
						}
					}
				}
			}
		}
		// 5 = ポリライン
		SHPData newShpData = new SHPData(5, file.getName(), file.getAbsolutePath(), newFieldName, newFieldType,
				newFieldLength, newDecimal, newWorkAreaID, newMdxField, landReport);
		// The new data is marked editable.
		newShpData.setEditable();
		return newShpData;
	}

	private void process3(SHPData shpDataShp, HashMap map, File fileCsv, CSVData datum, File fileOutput, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		// Only live records are copied; a null array means no output is written for this file.
		SHPRecord[] shpRecordArray = shpDataShp.getRecordArrayAlive();
		if (shpRecordArray == null) {
			return;
		}
		// The output keeps the input file name but is placed in the output folder.
		SHPData shpDataOut = createShpData(new File(fileOutput, shpDataShp.getFileName()), shpDataShp, datum);
		if (shpDataOut == null) {
			return;
		}
		// index is the first appended field position, equal to the input's field count, as laid
		// out in createShpData.
		int index = shpDataShp.getDbfData().getFieldCount();
		// The counters restart for each shapefile, so numbers and the unmatched count are per
		// file.
		consecutive = 0;
		count999 = 0;
		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			process4(shpRecordArray[ii], index, map, fileCsv, shpDataOut, checkInfo);
		}
		landReport.report(Reportable.REPORT, shpDataShp.getFullName() + " 森林簿に対応する行が見つからなかったレコード数=" + count999);
		// The output is written once, after every record has been added.
		SHPWriteUtil.writeShpPoly(shpDataOut.getFullName(), shpDataOut, 0, -1, false, landReport, false);
		landReport.report(Reportable.REPORT, shpDataOut.getFullName() + "を保存しました レコード数=" + shpDataOut.getRecordSize());
	}

	private void process4(SHPRecord shpRecord, int index, HashMap map, File fileCsv, SHPData shpDataOut, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		// [Polyline]
		SHPRecord shpRecordOut = shpDataOut.createNewRecord();
		SHPElem[] shpPolylineArray = shpRecord.getShpElemsAlive();
		int size = shpPolylineArray.length;
		for (int ii = 0; ii < size; ii++) {
			SHPPolyline shpPolyline = (SHPPolyline) shpPolylineArray[ii];
			Polyline3d polyline3d = shpPolyline.createPolyline3d();
			SHPPolyline shpPolylineOut = new SHPPolyline(polyline3d, true, true, shpRecordOut);
			shpRecordOut.addElement(shpPolylineOut);
		}
		shpDataOut.addRecord(shpRecordOut);
		// The record is added before numbering, so its number is the new size and record numbers
		// start at 1.
		shpRecordOut.setRecordNumber(shpDataOut.size());
		// The original attributes are copied first; the appended CSV values go after them,
		// starting at index.
		shpRecordOut.copyAttribute(shpRecord);
		int count = index;
		SHPElem firstAliveElem = shpRecord.getFirstAliveElem();
		String stringName = shpRecord.getAttributeString(NAME_NAME);
		if (stringName == null || stringName.length() == 0) {
			// consecutive is read by hide before it is incremented, so addInfo receives 1-based
			// numbers.
			boolean isHide = AppOpt.hide(consecutive++);
			checkInfo.addInfo(consecutive, shpRecord.getShpData().getFileName() + " 属性[" + NAME_NAME + "]の値が空白です"
					+ SHPApplicationUtil.getInfoString(shpRecord, isHide), firstAliveElem, firstAliveElem.getReferPoint());
			// Without a key, the four code attributes get placeholders: 999 for the three 3-digit
			// codes and 99 for the 2-digit branch.
			shpRecordOut.setAttributeMisc("市町村CD", VALUE_STRING_999, landReport);
			shpRecordOut.setAttributeMisc("林班", VALUE_STRING_999, landReport);
			shpRecordOut.setAttributeMisc("小班", VALUE_STRING_999, landReport);
			shpRecordOut.setAttributeMisc("枝番", VALUE_STRING_99, landReport);
			count999++;
		} else {
			String[] array = (String[]) map.get(stringName);
			if (array == null) {
				boolean isHide = AppOpt.hide(consecutive++);
				checkInfo.addInfo(consecutive, shpRecord.getShpData().getFileName() + " 属性[" + NAME_NAME + "]の値[" + stringName + "]に該当する行が"
						+ fileCsv.getName() + "にありません" + SHPApplicationUtil.getInfoString(shpRecord, isHide), firstAliveElem,
						firstAliveElem.getReferPoint());
				// An 11-character NAME is split at 3, 6 and 9, matching the key layout. For
				// example, "01200500701" gives "012", "005", "007" and "01", and each part is
				// parsed as an int.
				if (stringName.length() == 11) {
					shpRecordOut.setAttributeInt("市町村CD", StringUtil.parseInt(stringName.substring(0, 3)));
					shpRecordOut.setAttributeInt("林班", StringUtil.parseInt(stringName.substring(3, 6)));
					shpRecordOut.setAttributeInt("小班", StringUtil.parseInt(stringName.substring(6, 9)));
					shpRecordOut.setAttributeInt("枝番", StringUtil.parseInt(stringName.substring(9, 11)));
				} else {
					shpRecordOut.setAttributeMisc("市町村CD", VALUE_STRING_999, landReport);
					shpRecordOut.setAttributeMisc("林班", VALUE_STRING_999, landReport);
					shpRecordOut.setAttributeMisc("小班", VALUE_STRING_999, landReport);
					shpRecordOut.setAttributeMisc("枝番", VALUE_STRING_99, landReport);
				}
				// Both the empty-name case and the no-match case add to count999.
				count999++;
			} else {
				// CSV column jj goes to field index + jj; a row wider than columnLength cannot
				// occur, because columnLength covers every row.
				for (int ii = 0; ii < array.length; ii++, count++) {
					shpRecordOut.setAttributeMisc(count, array[ii], landReport);
				}
			}
		}
	}
}
