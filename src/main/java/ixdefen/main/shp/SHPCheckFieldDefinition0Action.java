/*
 * Checks shapefile attribute (DBF) field definitions against a definition CSV, and can also write
 * such a CSV from existing shapefiles. After processDialog returns true, process00 passes control
 * to process01, which lists the .shp files in the chosen folder and runs the save step and then
 * the check step, depending on the dialog's checkboxes. The check parses the CSV into DataSetCsv
 * entries keyed by file name, compares each shapefile field by field in processCheckShp1, and
 * optionally writes one report CSV per shapefile through processSaveCsvReport. Every method reads
 * its options from the single dialog instance created in processDialog, so processDialog must run
 * first.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPCheckFieldDefinition0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "フィールド定義をチェック";
	private SHPCheckFieldDefinition0Dialog shpCheckFieldDefinition0Dialog;

	public SHPCheckFieldDefinition0Action(boolean hasLicense, AppMediator actionInfo) {
		super(MENU_NAME, hasLicense, actionInfo);
		// hasLicense is set to true after the superclass constructor, whatever value was passed
		// in.
		this.hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		LandFrame mainFrame = appMediator.getLandFrame();
		//ダイアログの表示
		if (shpCheckFieldDefinition0Dialog == null) {
			shpCheckFieldDefinition0Dialog = new SHPCheckFieldDefinition0Dialog(super.menuName, appMediator);
			shpCheckFieldDefinition0Dialog.initialize();
			shpCheckFieldDefinition0Dialog.pack();
			shpCheckFieldDefinition0Dialog.setLocationToCenter(mainFrame);
		} else {
			shpCheckFieldDefinition0Dialog.initialize();
		}
		shpCheckFieldDefinition0Dialog.setVisible(true);
		if (!shpCheckFieldDefinition0Dialog.isOK()) {
			// キャンセルボタンが押された
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo shp_param, CheckInfo shpset, Rect3d rect) {
		// The first argument is not forwarded; shpset is passed in both positions.
		process01(shpset, shpset, rect);
		return true;
	}

	public void process01(CheckInfo shp_param, CheckInfo shpset, Rect3d rect) {
		String openShp = shpCheckFieldDefinition0Dialog.getOpenShp();
		// An empty path ends the action silently, with no warning, unlike a missing or non-folder
		// path.
		if (openShp == null || openShp.length() == 0) {
			return;
		}
		File f = new File(openShp);
		if (f.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
			return;
		}
		if (f.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
			return;
		}
		File[] files;
		if (shpCheckFieldDefinition0Dialog.isListupChildFolder()) {
			files = SHPUtil.listupShpFileRecursive0(f, landReport);
		} else {
			files = SHPUtil.listupShpFiles(f, landReport);
		}
		// A null list stops both the save step and the check step.
		if (files == null) {
			return;
		}
		// Saving runs before checking, so if the check CSV path names the file just saved, the
		// check reads the definitions written a moment earlier.
		if (shpCheckFieldDefinition0Dialog.isProcessSaveCsv()) {
			processSaveCsvDef(files);
		}
		if (shpCheckFieldDefinition0Dialog.isProcessCheck()) {
			processCheckShp0(files);
		}
	}

	private void processSaveCsvDef(File[] files) {
		String saveCsv = shpCheckFieldDefinition0Dialog.getSaveCsv();
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		// A name without the .csv extension gets it appended, so "defs" is saved as "defs.csv".
		if (!StringUtil.isSameExtension(saveCsv, ".csv")) {
			saveCsv += ".csv";
		}
		File file = new File(saveCsv);
		try {
			FileOutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// The definition CSV is written in Windows-31J.
			PrintStream ps = new PrintStream(bos, false, "Windows-31J");
			// Layout: a header pair, then for each shapefile one row "name,fieldCount" followed by
			// fieldCount rows whose first column is empty. This is the layout processCheckShp0
			// parses back.
			ps.println("ファイル名,フィールド数");
			ps.println(",フィールド名,フィールド型,フィールド長,小数部の長さ");
			int cnt = 0;
			for (int i = 0; i < files.length; ++i) {
				SHPData shpData = SHPReadAction.readShpFile(files[i], false, appMediator);
				// Unreadable shapefiles are skipped, so they get no block in the CSV and are not
				// counted in cnt.
				if (shpData == null) {
					continue;
				}
				DBFData dbfData = shpData.getDbfData();
				//csvに出力する
				String fileName = StringUtil.getBodyName(files[i].getName());
				int fList = dbfData.getFieldCount();
				ps.print(fileName);
				ps.print(",");
				ps.print(fList);
				ps.println();
				cnt++;
				for (int j = 0; j < fList; ++j) {
					ps.print(",");
					ps.print(dbfData.getFieldName(j));
					ps.print(",");
					ps.print(dbfData.getFieldType(j));
					ps.print(",");
					ps.print(dbfData.getFieldLength(j));
					ps.print(",");
					ps.print(dbfData.getDecimalLength(j));
					ps.println();
				}
			}
			ps.close();
			landReport.reportSave(file, "シェープファイル数=" + cnt);
		} catch (FileNotFoundException fe) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "の保存でFileNotFoundExceptionが発生しました");
		} catch (Exception e1) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "の保存で何らかのエラーが発生しました");
		}
	}

	private void processCheckShp0(File[] files) {
		String openCsv = shpCheckFieldDefinition0Dialog.getOpenCsv();
		if (openCsv == null || openCsv.length() == 0) {
			return;
		}
		File csvFile = new File(openCsv);
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		if (csvData == null) {
			return;
		}
		HashMap<String, DataSetCsv> hash = new HashMap<String, DataSetCsv>();
		int nRow = csvData.getRowCount();
		// Row 0 is the header. A row with a file name and an integer count starts a block. The
		// inner loop advances indexRow past its field rows, so the outer loop resumes after the
		// block. Example: rows 1 "roads,2", 2 ",ID,N,10,0", 3 ",NAME,C,20,0" are read as one
		// entry, and the outer loop continues at row 4.
		for (int indexRow = 1; indexRow < nRow; ++indexRow) {
			String fileName = csvData.getString(indexRow, 0);
			// Stray field rows outside a block have an empty first column and are skipped here.
			if (fileName == null || fileName.length() == 0) {
				continue;
			}
			fileName += ".shp";
			String tmpStr = csvData.getString(indexRow, 1);
			if (tmpStr == null || tmpStr.length() == 0) {
				continue;
			}
			if (StringUtil.isIntegerNumber(tmpStr) == false) {
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + " " + (indexRow + 1) + "行のフィールド数が数値ではありません");
				continue;
			}
			int fCount = StringUtil.parseInt(tmpStr);
			DataSetCsv data = new DataSetCsv(fileName, fCount);
			// A later block with the same file name replaces the earlier one.
			hash.put(fileName, data);
			Chk.wrt("SHPCheckFieldDefinition0Action::processCheckShp0"
					+ " indexRow=" + indexRow
					+ " fileName=[" + fileName + "]");
			for (int i = 0; i < fCount; ++i) {
				// If the block runs past the last row, the partly filled entry is dropped, so that
				// shapefile is later reported as not defined.
				if (indexRow + 1 >= nRow) {
					landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + " " + fileName + "のフィールド定義の行がフィールド数より少ないです");
					hash.remove(fileName);
					break;
				}
				++indexRow; // フィールド定義の行をここで読み進める
				String fieldName = csvData.getString(indexRow, 1);
				tmpStr = csvData.getString(indexRow, 2);
				// Field rows hold name, type, length and decimal length in columns 1 to 4, the
				// layout processSaveCsvDef writes.
				String fieldLengthS = csvData.getString(indexRow, 3);
				String decimalLengthS = csvData.getString(indexRow, 4);
				// Only the first character of the type cell is kept; an empty cell becomes a
				// space, which will not equal a real DBF type.
				char fieldType = (tmpStr == null || tmpStr.length() == 0) ? ' ' : tmpStr.charAt(0);
				int fieldLength = StringUtil.parseInt(fieldLengthS);
				int decimalLength = StringUtil.parseInt(decimalLengthS);
				data.fieldName[i] = fieldName;
				data.fieldType[i] = fieldType;
				data.fieldLength[i] = fieldLength;
				data.decimalLength[i] = decimalLength;
			}
		}
		//--- レポートファイル -----------------------
		File reportSaveFolder = null;
		String fReport = shpCheckFieldDefinition0Dialog.getSaveCsvReport();
		if (fReport != null && fReport.length() > 0) {
			reportSaveFolder = new File(fReport);
			// A missing report folder only disables the per-file report CSVs; the comparison and
			// its log messages still run.
			if (reportSaveFolder.exists() == false) {
				landReport.report(Reportable.WARNING, "チェック結果のCSV保存フォルダ「" + reportSaveFolder.getAbsolutePath() + "」がありません");
				reportSaveFolder = null;
			}
		}
		for (int i = 0; i < files.length; ++i) {
			SHPData shpData = SHPReadAction.readShpFile(files[i], false, appMediator);
			if (shpData == null) {
				continue;
			}
			String swShapeType;
			String shpFileName = files[i].getName();
			swShapeType = SHPInfo.getShapeTypeName(shpData.getShapeType());
			Chk.wrt("SHPCheckFieldDefinition0Action::processCheckShp0"
					+ " ii=" + i
					+ " fileName=[" + shpFileName + "]");
			// The lookup uses HashMap string equality, so the name must match the CSV's name plus
			// ".shp" exactly, including case.
			DataSetCsv data = hash.get(shpFileName);
			if (data == null) {
				landReport.report(Reportable.WARNING, shpFileName + " 該当するファイル名が「" + csvFile.getName() + "」で定義されていません");
			} else {
				int ret = processCheckShp1(shpData, data, reportSaveFolder);
				// ret is the mismatch count from processCheckShp1, so 0 means a full match.
				if (ret == 0) {
					landReport.report(Reportable.GOODNEWS, shpFileName + " フィールド定義が「" + csvFile.getName() + "」と一致しています");
				} else {
					landReport.report(Reportable.WARNING, shpFileName + " フィールド定義が「" + csvFile.getName() + "」と一致していない項目が " + ret + " 個あります");
				}
			}
		}
	}

	/**
	 * Collects one report row per CSV field: the expected name and length, the shapefile's field
	 * name at the same position, and the messages joined with commas.
	 */
	private class DataSetReport {
		String filedNameCsv = null;
		int fieldLengthCsv = 0;
		String fieldNameShp = null;
		String message = null;

		void appendMessage(String s) {
			if (message == null) {
				message = s;
			} else {
				message += "," + s;
			}
		}
	}

	/**
	 * Returns the total number of mismatches and writes the report CSV when a folder is given.
	 * Example: one extra shapefile field plus one CSV field absent from the shapefile gives err=2
	 * before any type or length checks.
	 */
	private int processCheckShp1(SHPData shpData, DataSetCsv data, File reportSaveFolder) {
		int err = 0;
		DBFData dbfData = shpData.getDbfData();
		int fShp = dbfData.getFieldCount();
		ArrayList<String> errMessage = new ArrayList<String>();
		//------------------------------------------------------------------------------
		// 項目定義に定義されていない項目がある場合
		//------------------------------------------------------------------------------
		String[] fieldNamesShp = dbfData.getFieldNames();
		// The first pass finds shapefile fields missing from the CSV, matching names
		// case-insensitively. Their messages go to errMessage, not to a per-field row.
		for (int ii = 0; ii < fieldNamesShp.length; ++ii) {
			String fs = fieldNamesShp[ii];
			boolean bFound = false;
			for (int iii = 0; iii < data.fieldName.length; ++iii) {
				if (data.fieldName[iii].compareToIgnoreCase(fs) == 0) {
					bFound = true;
				}
			}
			if (!bFound) {
				String message = shpData.getFileName() + "のフィールド「" + fs + "」の定義が一覧のCSVにありません";
				landReport.report(Reportable.WARNING, message);
				errMessage.add(message);
				err++;
			}
		}
		DataSetReport[] report = new DataSetReport[data.fieldName.length];
		for (int i = 0; i < report.length; ++i) {
			report[i] = new DataSetReport();
		}
		for (int i = 0; i < data.fieldName.length; ++i) {
			report[i].filedNameCsv = data.fieldName[i];
			report[i].fieldLengthCsv = data.fieldLength[i];
			// fieldNameShp takes the shapefile field at the same position, when one exists, so the
			// report shows the two names side by side even when their order differs.
			if (i < fShp) {
				report[i].fieldNameShp = dbfData.getFieldName(i);
			}
			String fieldNameCsv = data.fieldName[i];
			if (dbfData.hasFieldName(data.fieldName[i]) == false) {
				landReport.report(Reportable.WARNING, shpData.getFullName() + "にはフィールド「" + fieldNameCsv + "」がありません");
				report[i].appendMessage(shpData.getFileName() + "にはフィールド「" + fieldNameCsv + "」がありません");
				err++;
				// A missing field counts as one error, and its order, type and length checks are
				// skipped.
				continue;
			}
			int columnIndex = dbfData.getColumnIndex(fieldNameCsv);
			// A field that exists but sits at another position counts as an order error. Its
			// attributes are still compared at its real column, so a moved field can add more
			// errors.
			if (columnIndex != i) {
				landReport.report(Reportable.WARNING, shpData.getFullName() + "のフィールド「" + fieldNameCsv + "」の順番が定義CSVと異なります");
				report[i].appendMessage(shpData.getFileName() + "のフィールド「" + fieldNameCsv + "」の順番が定義CSVと異なります");
				err++;
			}
			char csvFieldType = data.fieldType[i];
			char shpFieldType = dbfData.getFieldType(columnIndex);
			if (shpFieldType != csvFieldType) {
				landReport.report(Reportable.WARNING, shpData.getFullName() + "のフィールド「" + fieldNameCsv
						+ "」の型=" + shpFieldType + "が定義=" + csvFieldType + "と異なります");
				report[i].appendMessage("型=" + shpFieldType + "が定義=" + csvFieldType + "と異なります");
				err++;
			}
			int fieldLengthCsv = data.fieldLength[i];
			int fieldLengthShp = dbfData.getFieldLength(columnIndex);
			if (fieldLengthShp != fieldLengthCsv) {
				landReport.report(Reportable.WARNING, shpData.getFullName() + "のフィールド「" + fieldNameCsv
						+ "」のフィールド長=" + fieldLengthShp + "が定義=" + fieldLengthCsv + "と異なります");
				report[i].appendMessage("フィールド長=" + fieldLengthShp + "が定義=" + fieldLengthCsv + "と異なります");
				err++;
			}
			int decimalLengthCsv = data.decimalLength[i];
			int decimalLengthShp = dbfData.getDecimalLength(columnIndex);
			if (decimalLengthShp != decimalLengthCsv) {
				landReport.report(Reportable.WARNING, shpData.getFullName() + "のフィールド「" + fieldNameCsv
						+ "」の小数部の桁数=" + decimalLengthShp + "が定義=" + decimalLengthCsv + "と異なります");
				report[i].appendMessage("小数部の桁数=" + decimalLengthShp + "が定義=" + decimalLengthCsv + "と異なります");
				err++;
			}
		}
		// The report file takes the shapefile's base name plus ".csv", so shapefiles with the same
		// base name in different subfolders overwrite each other's report.
		if (reportSaveFolder != null) {
			String name = StringUtil.getBodyName(shpData.getFileName());
			File csvFile = new File(reportSaveFolder, name + ".csv");
			processSaveCsvReport(csvFile, report, errMessage);
		}
		return err;
	}

	private void processSaveCsvReport(File csvFile, DataSetReport[] report, ArrayList<String> errMessage) {
		try {
			FileOutputStream os = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// This report uses the platform default charset, unlike the definition CSV.
			PrintStream ps = new PrintStream(bos);
			ps.println("順番,定義ファイルのフィールド名,定義ファイルのフィールド長,シェープのフィールド名,エラー内容");
			int cnt = 0;
			for (int i = 0; i < report.length; ++i) {
				// Rows are numbered from 1 in CSV field order; cnt then continues the numbering
				// for the extra-field messages appended below. Example: 3 CSV fields and 1 extra
				// field give rows 1 to 4, and "項目数=4".
				ps.print(i + 1);
				ps.print(",");
				if (report[i].filedNameCsv != null) {
					ps.print(report[i].filedNameCsv);
				}
				ps.print(",");
				// A length of 0 or less leaves the cell blank, which also covers lengths that
				// failed to parse.
				if (report[i].fieldLengthCsv > 0) {
					ps.print(report[i].fieldLengthCsv);
				}
				ps.print(",");
				if (report[i].fieldNameShp != null) {
					ps.print(report[i].fieldNameShp);
				}
				ps.print(",");
				if (report[i].message != null) {
					ps.print(report[i].message);
				}
				ps.println();
				cnt++;
			}
			if (!errMessage.isEmpty()) {
				int nMsg = errMessage.size();
				for (int i = 0; i < nMsg; ++i) {
					// Extra-field rows leave the four data columns empty and put the message in
					// the last column.
					ps.println((cnt + 1) + ",,,,"
							+ errMessage.get(i));
					cnt++;
				}
			}
			ps.close();
			landReport.reportSave(csvFile, "項目数=" + cnt);
		} catch (FileNotFoundException fe) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "の保存でFileNotFoundExceptionが発生しました");
		} catch (Exception e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "の保存で何らかのエラーが発生しました");
		}
	}

	/**
	 * Holds one file's expected field definitions, parsed from the CSV. The four arrays are
	 * indexed by CSV field order and sized once from the count in the block's first row.
	 */
	private class DataSetCsv {
		String fileName;
		int fieldCount;
		String[] fieldName;
		char[] fieldType;
		int[] fieldLength;
		int[] decimalLength;

		DataSetCsv(String fileName, int fieldCount) {
			this.fileName = fileName;
			this.fieldCount = fieldCount;
			this.fieldName = new String[fieldCount];
			this.fieldType = new char[fieldCount];
			this.fieldLength = new int[fieldCount];
			this.decimalLength = new int[fieldCount];
		}
	}
}
