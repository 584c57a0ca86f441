/*
 * Converts each shapefile in an input folder into tables and a reduced shapefile, driven by a
 * definition CSV chosen in a dialog. actionPerformed shows the dialog and, once it is confirmed,
 * starts a thread that runs process0 through process4 in turn: folder and file checks, then one
 * pass per shapefile, then one pass per record. For each shapefile, four files are written to the
 * output folder: a CSV and an SLK of a fixed run of attribute fields, and a CSV and an SLK of six
 * forest-move fields. A new shapefile that keeps only the leading fields follows them. The
 * dialog's data type, 2011 or 2012, sets the field counts and which records are skipped, and the
 * definition CSV supplies per-field zero padding and lengths.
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

public class ForestYamagataShpCsvAction extends MeasurableAction {
	private static final String MENU_NAME = "山形県施業SHP-CSV";

	private ForestYamagataShpCsvDialog forestYamagataShpCsvDialog;

	/**
	 * Number of leading DBF fields kept in the new shapefile; it is also the index of the first
	 * field exported to the tables, so a 2012 file exports from field index 22 and a 2011 file
	 * from 25.
	 */
	private static final int FIELD_COUNT_2011 = 25;
	private static final int FIELD_COUNT_2012 = 22;
	/**
	 * Number of table columns written per record: in 2012 fields 22 through 142 (22 + 121 - 1), in
	 * 2011 fields 25 through 138.
	 */
	private static final int CSV_COUNT_2011 = 114;
	private static final int CSV_COUNT_2012 = 121;

	/**
	 * Column positions in each definition CSV row: the Japanese field name, its length, and a
	 * zero-padding flag that counts as set when the cell is non-empty.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_FIELD_LENGTH = 2;
	private static final int COLUMN_ZERO_PADDING = 4;

	private static final String NAME_SEGYOU_BANGOU = "施業番号";
	private static final String NAME_EDABAN = "枝番";

	private AppMediator appMediator;

	/**
	 * Lines written for the current shapefile; process3 resets it and process4 increments it only
	 * for records that pass the skip checks, so it is the count shown in the save reports.
	 */
	private int countRow;

	public ForestYamagataShpCsvAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	// ===============================================================
	// From ActionListener
	// ===============================================================
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		appMediator.popReportPanel();

		LandFrame lf = appMediator.getLandFrame();
		// The dialog is built once and reused; later calls only re-run initialize, and process2
		// and process4 read folders and data type from this same instance on the worker thread.
		if (forestYamagataShpCsvDialog == null) {
			forestYamagataShpCsvDialog = new ForestYamagataShpCsvDialog(MENU_NAME, appMediator, lf);
			forestYamagataShpCsvDialog.initialize();
			forestYamagataShpCsvDialog.pack();
			forestYamagataShpCsvDialog.setLocationToCenter(lf);

		} else {
			forestYamagataShpCsvDialog.initialize();
		}

		forestYamagataShpCsvDialog.show();

		// isOK is read as soon as show returns; when it is false nothing is started.
		if (!forestYamagataShpCsvDialog.isOK()) {
			return;
		}

		/** スレッドを開始する */
		appMediator.messageToStatusbar(null);
		spawn();
	}

	// ===============================================================
	// ForestYamagataShpCsvAction
	// ===============================================================
	/** スレッドを開始する */
	private void spawn() {
		// process0 を スレッドで動かすためのクラス
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};

		// ここがスレッドのスタート
		Thread thread = new Thread(runnable);
		// actionPerformed returns right after this start, and all file work runs on the new
		// thread.
		thread.start();
	}

	/** スレッドで動く */
	private void process0() {
		// フレームの下の方にあるステータスバーを割り込んで、モニターパネルにする
		LandFrame lf = appMediator.getLandFrame();
		Cursor original = lf.getCursor();
		lf.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
		monitorMulti.spawn(appMediator.getLandFrame());

		// Only OutOfMemoryError is caught and reported to the log and a warning dialog; other
		// errors propagate after the finally block.
		try {
			process1();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport lr = appMediator.getLandReport();
			lr.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			lr.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			// カーソルを元に戻して、処理の終了を知らせる
			lf.setCursor(original);
			// Set in finally so it becomes true whether process1 returns normally or throws.
			super.measureProcessDone = true;
		}
	}

	/** スレッドで動く */
	private void process1() {
		Performance p = new Performance();
		LandReport lr = appMediator.getLandReport();
		lr.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo);

		// The same flag is polled between shapefiles in process2; when it is set, the check state
		// is left unchanged, but the redraw and timing report still run.
		if (super.measureCanceled) {
			lr.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			// チェック状態2を一旦クリアして、チェック状態1に設定する
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}

		appMediator.updateDraw();
		appMediator.draw2D();

		// 処理時間とメモリをログする
		p.report(lr);
		lr.report(Reportable.REPORT, MENU_NAME + "終了");
		lr.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/** シェープファイルの集団処理 */
	private void process2(CheckInfo checkInfo) {
		LandReport lr = appMediator.getLandReport();
		String folderIn = forestYamagataShpCsvDialog.getFolderInput();
		File dinOrg = new File(folderIn);
		if (!dinOrg.exists()) {
			lr.report(Reportable.WARNING, "フォルダ" + folderIn + "がありません");
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// is reported the same way as an empty folder.
		File[] want = dinOrg.listFiles();
		if (want == null || want.length == 0) {
			lr.report(Reportable.WARNING, "フォルダ" + folderIn + "にはファイルがありません");
			return;
		}
		ArrayList<File> fileList = new ArrayList<File>(want.length);
		for (int i = 0; i < want.length; i++) {
			// Only files whose extension matches .shp are kept; all other entries are ignored.
			if (StringUtil.isSameExtension(want[i].getName(), ".shp")) {
				fileList.add(want[i]);
			}
		}
		int countFile = fileList.size();
		if (countFile == 0) {
			lr.report(Reportable.WARNING, "フォルダ" + folderIn + "にはシェープファイルがありません");
			return;
		}
		String folderOut = forestYamagataShpCsvDialog.getFolderOutput();
		File dout = new File(folderOut);
		if (!dout.exists()) {
			lr.report(Reportable.WARNING, "フォルダ" + folderOut + "がありません");
			return;
		}
		File fcsv = new File(forestYamagataShpCsvDialog.getDefCsv());
		CSVData csvData = new CSVData();
		// The definition CSV is read once and shared by all shapefiles; if reading fails, no
		// shapefile is processed.
		if (!csvData.readCsvFile(fcsv.getAbsolutePath(), fcsv.getName(), lr)) {
			return;
		}

		// A shapefile that readShpFile does not return is skipped; cancellation is checked only
		// after a file is done, so the file in progress is finished first.
		for (int i = 0; i < countFile; i++) {
			SHPData shpData = SHPReadAction.readShpFile(fileList.get(i), appMediator);
			if (shpData != null) {
				process3(shpData, csvData, dout, checkInfo);
			}
			if (super.measureCanceled) {
				break;
			}
		}
	}

	/** シェープファイルの個別処理 csv slk */
	private void process3(SHPData shpData, CSVData csvData, File dout, CheckInfo checkInfo) {
		LandReport lr = appMediator.getLandReport();
		DBFData dbfData = shpData.getDbfData();

		// Both numbering fields feed the skip rules in process4 and the forest-move table; a
		// shapefile lacking either is reported and gets no output.
		if (!dbfData.hasFieldName(NAME_SEGYOU_BANGOU)) {
			lr.report(Reportable.WARNING, shpData.getFullName() + "にはフィールド[" + NAME_SEGYOU_BANGOU + "]がありません");
			return;
		}
		if (!dbfData.hasFieldName(NAME_EDABAN)) {
			lr.report(Reportable.WARNING, shpData.getFullName() + "にはフィールド[" + NAME_EDABAN + "]がありません");
			return;
		}

		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return;
		}

		// The new shapefile takes the source file name inside the output folder; null means the
		// source has too few fields, and nothing is written for this file.
		SHPData shpDataNew = createShpData(new File(dout, shpData.getFileName()), shpData);
		if (shpDataNew == null) {
			return;
		}

		// Names come from the shapefile's body name; for example, a body name A gives A.csv,
		// A.slk, A_森林移動.csv and A_森林移動.slk.
		File csv = new File(dout, StringUtil.getBodyName(shpData.getFileName()) + ".csv");
		File slk = new File(dout, StringUtil.getBodyName(shpData.getFileName()) + ".slk");
		File csvM = new File(dout, StringUtil.getBodyName(shpData.getFileName()) + "_森林移動.csv");
		File slkM = new File(dout, StringUtil.getBodyName(shpData.getFileName()) + "_森林移動.slk");

		int countField = dbfData.getFieldCount();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimalLength = dbfData.getDecimalLength();

		countRow = 0;

		try {
			FileOutputStream fout = new FileOutputStream(csv);
			FileOutputStream foutS = new FileOutputStream(slk);
			FileOutputStream foutM = new FileOutputStream(csvM);
			FileOutputStream foutMS = new FileOutputStream(slkM);

			BufferedOutputStream bout = new BufferedOutputStream(fout);
			BufferedOutputStream boutS = new BufferedOutputStream(foutS);
			BufferedOutputStream boutM = new BufferedOutputStream(foutM);
			BufferedOutputStream boutMS = new BufferedOutputStream(foutMS);

			PrintStream prsOut = new PrintStream(bout);
			PrintStream prsOutS = new PrintStream(boutS);
			PrintStream prsOutM = new PrintStream(boutM);
			PrintStream prsOutMS = new PrintStream(boutMS);

			// Each SLK file is framed by writeID here and writeEnd after the record loop, with
			// every cell written between them.
			SLKWriteUtil.writeID(prsOutS, "WelraTro3D-SHP-D");
			SLKWriteUtil.writeID(prsOutMS, "WelraTro3D-SHP-D");

			// Each record is passed with its array index, which process4 uses as the SLK row, so a
			// skipped record leaves an empty SLK row while the CSV simply has no line for it.
			for (int i = 0; i < records.length; i++) {
				process4(i, records[i], countField, fieldType, fieldLength, decimalLength, csvData, prsOut, prsOutS, prsOutM, prsOutMS, shpDataNew, checkInfo);
			}
			SLKWriteUtil.writeEnd(prsOutS);
			SLKWriteUtil.writeEnd(prsOutMS);
			prsOut.close();
			prsOutS.close();
			prsOutM.close();
			prsOutMS.close();
			// PrintStream does not throw on write errors, so checkError is the only sign of a
			// failed write, and calling it after close includes flush failures. Either catch
			// returns before the new shapefile is saved, so the shapefile is written only after
			// all four tables succeed.
			if (prsOut.checkError() || prsOutS.checkError() || prsOutM.checkError() || prsOutMS.checkError()) {
				throw new IOException();
			}

			lr.report(Reportable.REPORT, csv.getAbsolutePath() + "を保存しました 行数=" + countRow);
			lr.report(Reportable.REPORT, slk.getAbsolutePath() + "を保存しました 行数=" + countRow);
			lr.report(Reportable.REPORT, csvM.getAbsolutePath() + "を保存しました 行数=" + countRow);
			lr.report(Reportable.REPORT, slkM.getAbsolutePath() + "を保存しました 行数=" + countRow);
		} catch (FileNotFoundException e) {
			lr.report(Reportable.WARNING, csv.getAbsolutePath() + "などを開くことができません");
			return;
		} catch (IOException e) {
			lr.report(Reportable.WARNING, csv.getAbsolutePath() + "などの書き出しでエラーが発生しました");
			return;
		}

		// 新しいシェープファイルを保存する
		SHPWriteUtil.writeShpPoly(shpDataNew.getFullName(), shpDataNew, 0, -1, false, lr, false);
		lr.report(Reportable.REPORT, shpDataNew.getFullName() + "を保存しました レコード数=" + shpDataNew.getRecordSize());
	}

	/** CSVとSLKを書く */
	private void process4(int row, SHPRecord recordOld, int countField, char[] fieldType, int[] fieldLength, int[] decimalLength, CSVData csvData, PrintStream prsOut, PrintStream prsOutS, PrintStream prsOutM, PrintStream prsOutMS, SHPData shpDataNew, CheckInfo checkInfo) {
		LandReport lr = appMediator.getLandReport();

		// 新しいレコードを作る
		SHPRecord recordNew = shpDataNew.createNewRecord();

		// 要素のポリラインをコピーする
		SHPElem[] elems = recordOld.getShpElemsAlive();
		// Each live element is cast to SHPPolyline, so any other element type throws
		// ClassCastException; the geometry is rebuilt as a 3D polyline owned by the new record.
		for (int i = 0; i < elems.length; i++) {
			// 3DPolylineを作る
			Polyline3d poly = ((SHPPolyline) elems[i]).createPolyline3d();
			recordNew.addElement(new SHPPolyline(poly, true, true, recordNew));
		}

		// レコードを追加する
		shpDataNew.addRecord(recordNew);

		// レコード番号を設定する
		recordNew.setRecordNumber(shpDataNew.size());

		// 属性をコピーする
		recordNew.copyAttribute(recordOld);

		// 新山形2012対応
		int segyouBangou = recordOld.getAttributeInt(NAME_SEGYOU_BANGOU);
		int edaban = recordOld.getAttributeInt(NAME_EDABAN);
		// The new record, with geometry and attributes, was already added above, so skipped
		// records stay in the new shapefile but get no table lines and are not counted. 2012 skips
		// 施業番号-枝番 pairs 999-1 and 0-0; 2011 skips those plus 888-1, 777-1, 666-1 and 555-1.
		if (forestYamagataShpCsvDialog.isDataType2012() && ((segyouBangou == 999 && edaban == 1) || (segyouBangou == 0 && edaban == 0))) {
			Chk.wrt("ForestYamagataShpCsvAction::process4 skip 2012 " + segyouBangou + "-" + edaban);
			return;
		}

		// 新山形2011対応
		if (forestYamagataShpCsvDialog.isDataType2011() && ((segyouBangou == 999 && edaban == 1) || (segyouBangou == 888 && edaban == 1) || (segyouBangou == 777 && edaban == 1) || (segyouBangou == 666 && edaban == 1) || (segyouBangou == 555 && edaban == 1)
				|| (segyouBangou == 0 && edaban == 0))) {
			Chk.wrt("ForestYamagataShpCsvAction::process4 skip 2011 " + segyouBangou + "-" + edaban);
			return;
		}

		// CSV SLKを書く
		int indexBegin = forestYamagataShpCsvDialog.isDataType2012() ? FIELD_COUNT_2012 : FIELD_COUNT_2011;
		int countOutput = forestYamagataShpCsvDialog.isDataType2012() ? CSV_COUNT_2012 : CSV_COUNT_2011;

		// i is the output column and index the source field; for example, in 2012 column 0 reads
		// field 22, and zero padding is looked up in definition row i, not by field index.
		for (int i = 0, index = indexBegin; i < countOutput; i++, index++) {
			// The warning repeats for every record that reaches this column.
			if (index >= fieldType.length) {
				lr.report(Reportable.WARNING, recordOld.getFileName() + "に" + (index + 1) + "列目のフィールドがありません");
				continue;
			}
			String value = recordOld.getAttributeString(index);
			// Null or empty values write no cell and no text but still get the comma that follows
			// the column.
			if (value != null && value.length() > 0) {
				switch (fieldType[index]) {
				case 'C':
					// Padding applies only when definition row i flags it and the text is an
					// integer; the width is the DBF field length, and the padded text is also what
					// the CSV receives.
					if (isZeroPadding(i, csvData) && StringUtil.isIntegerNumber(value)) {
						value = Fmt.fmtZero(StringUtil.parseInt(value), fieldLength[index]);
						SLKWriteUtil.writeCell(prsOutS, row, i, value);
					} else {
						SLKWriteUtil.writeCell(prsOutS, row, i, value);
					}
					break;
				case 'N':
					// Numeric text becomes an integer cell, or a decimal cell using the DBF
					// decimal length, when it parses; otherwise the raw text is kept.
					if (StringUtil.isIntegerNumberWithSpace(value)) {
						SLKWriteUtil.writeCell(prsOutS, row, i, StringUtil.parseInt(value));
					} else if (StringUtil.isFloatNumberWithDot(value)) {
						SLKWriteUtil.writeCell(prsOutS, row, i, StringUtil.parseDouble(value), decimalLength[index]);
					} else {
						SLKWriteUtil.writeCell(prsOutS, row, i, value);
					}
					break;
				case 'F':
					SLKWriteUtil.writeCell(prsOutS, row, i, StringUtil.parseDouble(value), decimalLength[index]);
					break;
				default:
					ErrorLog.println("ForestYamagataShpCsvAction::process4 fieldTypeOrg=" + fieldType[index]);
					SLKWriteUtil.writeCell(prsOutS, row, i, value);
					break;
				}
				// The CSV gets the text unchanged except for C-field padding; numeric conversion
				// affects only the SLK.
				prsOut.print(value);
			}
			// A comma follows every column, including the last, before the line break.
			prsOut.print(',');
		}
		prsOut.println();

		// CSV SLK 森林移動
		String[] fields = new String[6];
		// The six names are matched against column 0 of the definition CSV to find each column's
		// padding flag and length.
		fields[0] = "市町村";
		fields[1] = "林班";
		fields[2] = "小班";
		fields[3] = NAME_SEGYOU_BANGOU;
		fields[4] = NAME_EDABAN;
		fields[5] = "森林移動CD";
		String[] values = new String[6];
		values[0] = recordOld.getAttributeString("市町村");
		values[1] = recordOld.getAttributeString("林班");
		values[2] = recordOld.getAttributeString("小班");
		values[3] = recordOld.getAttributeString(NAME_SEGYOU_BANGOU);
		values[4] = recordOld.getAttributeString(NAME_EDABAN);
		// The forest-move code is optional; when the field is absent its column stays empty.
		values[5] = recordOld.hasFieldName("森林移動CD") ? recordOld.getAttributeString("森林移動CD") : null;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				int rowNumber = getRowNumber(fields[i], csvData);
				// A name not found in the definition CSV gives row -1 and is never padded.
				boolean zeroPadding = rowNumber >= 0 ? isZeroPadding(rowNumber, csvData) : false;
				if (zeroPadding) {
					// Here the width comes from the definition CSV's length column, not the DBF;
					// for example, value 12 with length 4 is passed to Fmt.fmtZero as (12, 4), and
					// a missing or non-integer length falls back to 1.
					int length = getFieldLength(rowNumber, csvData);
					String zero = Fmt.fmtZero(StringUtil.parseInt(values[i]), length);
					prsOutM.print(zero);
					SLKWriteUtil.writeCell(prsOutMS, row, i, zero);
				} else {
					prsOutM.print(values[i]);
					// Unpadded integer values go to the SLK as integers and other values as text;
					// the CSV gets their original text.
					if (StringUtil.isIntegerNumberWithSpace(values[i])) {
						SLKWriteUtil.writeCell(prsOutMS, row, i, StringUtil.parseInt(values[i]));
					} else {
						SLKWriteUtil.writeCell(prsOutMS, row, i, values[i]);
					}
				}
			}
			prsOutM.print(',');
		}
		prsOutM.println();

		countRow++;
	}

	/** 先頭のフィールドだけを持つシェープデータを作る */
	private SHPData createShpData(File file, SHPData shpDataOld) {
		LandReport lr = appMediator.getLandReport();

		DBFData dbfDataOld = shpDataOld.getDbfData();
		String[] fieldName = dbfDataOld.getFieldNames();
		char[] fieldType = dbfDataOld.getFieldType();
		int[] fieldLength = dbfDataOld.getFieldLength();
		int[] decimalLength = dbfDataOld.getDecimalLength();
		int[] workAreaID = dbfDataOld.getWorkAreaID();
		int[] mdxField = dbfDataOld.getMdxField();

		// The kept count equals the index where table export starts, so the new shapefile holds
		// only the fields before the exported range.
		int countField = forestYamagataShpCsvDialog.isDataType2012() ? FIELD_COUNT_2012 : FIELD_COUNT_2011;
		// A source with fewer fields yields null, which process3 treats as a reason to skip the
		// file.
		if (fieldName.length < countField) {
			lr.report(Reportable.WARNING, shpDataOld.getFileName() + "のフィールド数が" + countField + "未満です");
			return null;
		}
		String[] fieldNameNew = new String[countField];
		char[] fieldTypeNew = new char[countField];
		int[] fieldLengthNew = new int[countField];
		int[] decimalLengthNew = new int[countField];
		int[] workAreaIDNew = new int[countField];
		int[] mdxFieldNew = new int[countField];

		// The source DBF has at least countField fields, as checked above.
		for (int i = 0; i < countField; i++) {
			fieldNameNew[i] = fieldName[i];
			fieldTypeNew[i] = fieldType[i];
			fieldLengthNew[i] = fieldLength[i];
			decimalLengthNew[i] = decimalLength[i];
			workAreaIDNew[i] = workAreaID[i];
			mdxFieldNew[i] = mdxField[i];
		}

		SHPData shpDataNew = new SHPData(5, file.getName(), file.getAbsolutePath(), fieldNameNew, fieldTypeNew, fieldLengthNew, decimalLengthNew, workAreaIDNew, mdxFieldNew, lr);
		shpDataNew.setEditable();
		return shpDataNew;
	}

	/** CSVファイルの中のゼロ詰め指定 */
	private boolean isZeroPadding(int row, CSVData csvData) {
		// 行数が足りない
		if (csvData.getRowCount() <= row) {
			return false;
		}

		// 列数が足りない
		if (csvData.getColumnCount(row) <= COLUMN_ZERO_PADDING) {
			return false;
		}
		// For example, a definition row with only four cells, or an empty fifth cell, means no
		// padding; any non-empty fifth cell, even 0, turns padding on.
		String cz = csvData.getString(row, COLUMN_ZERO_PADDING);
		if (cz != null && cz.length() > 0) {
			return true;
		}
		return false;
	}

	/** CSVファイルの中のフィールド文字数 */
	private int getFieldLength(int row, CSVData csvData) {
		// Each failure case logs and returns 1 rather than throwing, so callers always get a
		// positive width.
		if (csvData.getRowCount() <= row) {
			ErrorLog.println("ForestYamagataShpCsvAction::getFieldLength index=" + row);
			return 1;
		}
		if (csvData.getColumnCount(row) <= COLUMN_FIELD_LENGTH) {
			ErrorLog.println("ForestYamagataShpCsvAction::getFieldLength short");
			return 1;
		}
		String fl = csvData.getString(row, COLUMN_FIELD_LENGTH);
		if (fl != null && fl.length() > 0 && StringUtil.isIntegerNumber(fl)) {
			return StringUtil.parseInt(fl);
		}
		ErrorLog.println("ForestYamagataShpCsvAction::getFieldLength string=[" + fl + "]");
		return 1;
	}

	/** CSVファイルの中の日本語名の行番号 */
	private int getRowNumber(String name, CSVData csvData) {
		// Linear search that returns the first row whose name cell equals the name exactly, or -1;
		// rows with no cells are skipped, and the local countRow shadows the field of the same
		// name.
		int countRow = csvData.getRowCount();
		for (int i = 0; i < countRow; i++) {
			if (csvData.getColumnCount(i) == 0) {
				continue;
			}
			String text = csvData.getString(i, COLUMN_NAME);
			if (text != null) {
				if (name.compareTo(text) == 0) {
					return i;
				}
			}
		}
		return -1;
	}
}
