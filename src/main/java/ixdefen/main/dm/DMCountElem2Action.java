/*
 * Counts DM file elements by classification code and record type, and writes the counts to CSV.
 * processDialog collects paths through a reused modal dialog. process00 then passes through to
 * process02, which loads the code-and-name table, walks the DM files in the chosen folder and adds
 * each file's counts into run totals. Class codes index fixed 10000-slot arrays that these steps
 * share: isDefine and classNames from the table, and DataSet arrays for counts. Each file can get
 * its own CSV, and the totals go to one overall CSV when a path is given.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMCountElem2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "要素数CSV保存2";

	private static final boolean OUTPUT_ZERO = false;

	private DMCountElem2Dialog dmCountElem2Dialog;

	public DMCountElem2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// A valid license sets the inherited hasLicense flag; otherwise the user must agree to a
		// reduced count, and declining cancels the whole action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしかカウントしません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and positioned only on first use and reused after that;
		// initialize clears the OK flag left from the previous run.
		if (dmCountElem2Dialog == null) {
			dmCountElem2Dialog = new DMCountElem2Dialog(MENU_NAME, appMediator);
			dmCountElem2Dialog.initialize();
			dmCountElem2Dialog.pack();
			dmCountElem2Dialog.setLocationToCenter(landFrame);
		} else {
			dmCountElem2Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or cancel disposes it.
		dmCountElem2Dialog.setVisible(true);
		if (!dmCountElem2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * DMファイルの処理を実行します。
	 * 
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo selectedFile, CheckInfo otherFile,
			Rect3d boundBox) {
		process01(selectedFile, otherFile, boundBox);
		return true;
	}

	private void process01(CheckInfo selectedFile, CheckInfo otherFile,
			Rect3d boundBox) {
		process02(selectedFile, otherFile, boundBox);
	}

	private void process02(CheckInfo selectedFile, CheckInfo otherFile,
			Rect3d boundBox) {
		String openDm = dmCountElem2Dialog.getOpenDm();
		File openDmFile = new File(openDm);
		// Every early exit before the file loop only reports a warning; nothing is written.
		if (!openDmFile.exists()) {
			landReport.report(Reportable.WARNING, "DMファイルのフォルダ"
					+ openDmFile.getAbsolutePath() + "がありません");
			return;
		}
		File[] fileArray = DMFileUtil.listupDmFiles(openDmFile, landReport);
		if (fileArray == null) {
			return;
		}
		// Arrays are indexed directly by class code, so usable codes are 0 to 9999; processOpenCsv
		// and process03 keep the same bound.
		boolean[] isDefine = new boolean[10000];
		String[] classNames = new String[isDefine.length];
		// A table with no accepted row stops the run before any DM file is read.
		if (!processOpenCsv(isDefine, classNames)) {
			return;
		}
		// A blank per-file folder leaves saveCsv0Folder null, which turns off per-file CSVs in
		// process03; a non-blank one must already exist.
		File saveCsv0Folder = null;
		String saveCsv0 = dmCountElem2Dialog.getSaveCsv0();
		if (saveCsv0 != null && saveCsv0.length() > 0) {
			saveCsv0Folder = new File(saveCsv0);
			if (!saveCsv0Folder.exists()) {
				landReport.report(Reportable.WARNING, "CSVファイル出力フォルダ"
						+ saveCsv0Folder.getAbsolutePath() + "がありません");
				return;
			}
		}
		DataSet[] classElemArray = new DataSet[isDefine.length];
		for (int i = 0; i < classElemArray.length; i++) {
			classElemArray[i] = new DataSet();
		}
		// The measure fields feed the inherited progress display; for example, the third of 12
		// files shows "3/12 " followed by its path.
		measureCountAll = fileArray.length;
		for (int i = 0; i < fileArray.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + "/" + fileArray.length + " "
					+ fileArray[i].getAbsolutePath();
			process03(fileArray[i], isDefine, classNames, saveCsv0Folder,
					classElemArray, selectedFile);
		}
		// The overall CSV is written only after every file is merged; a blank path skips it, and
		// the name goes through appendExtension with "csv" first.
		String saveCsv1 = dmCountElem2Dialog.getSaveCsv1();
		if (saveCsv1 != null && saveCsv1.length() > 0) {
			saveCsv1 = StringUtil.appendExtension(saveCsv1, "csv", true);
			processSaveCsv(isDefine, classNames, classElemArray, new File(
					saveCsv1));
		}
	}

	private void process03(File dmFile, boolean[] isDefine,
			String[] classNames, File saveCsv0Folder, DataSet[] classElemArray,
			CheckInfo selectedFile) {
		// A file that cannot be read, or that has no element array, is reported and skipped, and
		// the loop in process02 goes on with the next file.
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null) {
			landReport.report(Reportable.WARNING, dmFile.getAbsolutePath()
					+ "がリードできません");
			return;
		}
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if (dmElemArray == null) {
			landReport.report(Reportable.WARNING, dmFile.getAbsolutePath()
					+ "には要素がありません");
			return;
		}
		landReport.reportOpen(dmFile, "要素数=" + Fmt.insertComma(dmElemArray.length));
		// Counts for this file are kept apart from the totals so that the per-file CSV and the
		// warnings cover only this file.
		DataSet[] fileElemArray = new DataSet[classElemArray.length];
		for (int i = 0; i < fileElemArray.length; i++) {
			fileElemArray[i] = new DataSet();
		}
		for (int i = 0; i < dmElemArray.length; i++) {
			// ライセンスが無い場合は10要素ごとに1つを数えない
			if (!hasLicense && i % 10 == 0) {
				continue;
			}
			int classCode = dmElemArray[i].getClassCode();
			// Codes outside 0 to 9999 would overrun the arrays and are dropped without a warning.
			if (!(classCode >= 0 && fileElemArray.length > classCode)) {
				continue;
			}
			// A code missing from the table is still counted; the flag makes it appear in the CSV
			// and in the warnings below.
			if (!isDefine[classCode]) {
				fileElemArray[classCode].noDefInTable = true;
			}
			// The record type indexes the 11-slot countElem directly; type 3, for example, adds
			// one to countElem[3], which is written as column E3.
			int type = dmElemArray[i].getRecordType();
			fileElemArray[classCode].countElem[type]++;
		}
		// The per-file CSV is named from the DM file's body name plus ".csv" inside the chosen
		// folder.
		if (saveCsv0Folder != null) {
			processSaveCsv(isDefine, classNames, fileElemArray, new File(
					saveCsv0Folder, StringUtil.getBodyName(dmFile.getName())
							+ ".csv"));
		}
		for (int i = 0; i < fileElemArray.length; i++) {
			if (fileElemArray[i].noDefInTable) {
				landReport.report(Reportable.WARNING, dmFile.getName()
						+ "の分類コード=" + i + "は「分類コードと名称」表で指定されていません");
			}
		}
		// Merging only after the per-file save and warnings keeps those limited to this file.
		for (int i = 0; i < fileElemArray.length; i++) {
			classElemArray[i].sumCount(fileElemArray[i]);
		}
	}

	/**
	 * Writes one row for each class code that is in the table or was seen without a table entry.
	 * Header columns E1 to E8, G and T hold countElem slots 1 to 10, while slot 0 only adds to the
	 * total.
	 */
	private void processSaveCsv(boolean[] showClassCode, String[] classNames,
			DataSet[] classElemArray, File csvFile) {
		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			ps.print("NO,名称,分類コード,要素数");
			for (int i = 1; i <= 8; i++) {
				ps.print(",E" + i);
			}
			ps.print(",G");
			ps.print(",T");
			ps.println();
			int outCount = 0;
			for (int i = 0; i < showClassCode.length; i++) {
				// NO counts output rows 1, 2, 3 and so on, not class codes.
				if (showClassCode[i] || classElemArray[i].noDefInTable) {
					String name = classNames[i];
					// A code that has no name from the table is labelled with its own number.
					if (name == null || name.length() == 0) {
						name = Integer.toString(i);
					}
					outCount++;
					ps.print(outCount + "," + name + "," + i + ",");
					// Zero counts are left as empty cells. For code 2 with three type-1 elements
					// and one type-9 element, the row reads 1,name,2,4,3,,,,,,,,1, with eight
					// commas between the 3 and the 1.
					if (classElemArray[i].getTotalCount() > 0) {
						ps.print(classElemArray[i].getTotalCount());
					}
					for (int j = 1; j < classElemArray[i].countElem.length; j++) {
						ps.print(",");
						if (classElemArray[i].countElem[j] > 0) {
							ps.print(classElemArray[i].countElem[j]);
						}
					}
					ps.println();
				}
			}
			// Closing flushes the buffered stream; the report then gives the number of data rows,
			// header excluded.
			ps.close();
			landReport.reportSave(csvFile, "データの行数=" + Fmt.insertComma(outCount));
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
					+ "を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
		}
		// The report view is asked to show its last row whether the save worked or not.
		appMediator.showReportLastRow();
	}

	/**
	 * Fills isDefine and classNames from the code-and-name CSV and returns true only when at least
	 * one row was accepted.
	 */
	private boolean processOpenCsv(boolean[] isDefine, String[] classNames) {
		String openCsv = dmCountElem2Dialog.getOpenCsv();
		if (openCsv == null || openCsv.length() == 0) {
			landReport.report(Reportable.WARNING, "入力CSVファイルが空白です");
			return false;
		}
		File csvFile = new File(openCsv);
		if (!csvFile.exists()) {
			landReport.report(Reportable.WARNING, "入力CSVファイル「"
					+ csvFile.getAbsolutePath() + "」がありません");
			return false;
		}
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(),
				landReport)) {
			return false;
		}
		int rowCount = csvData.getRowCount();
		// A file holding only a header, or nothing, stops the run with no warning of its own.
		if (rowCount <= 1) {
			return false;
		}
		landReport.reportOpen(csvFile, "行数=" + Fmt.insertComma(rowCount));
		// ヘッダーは読み飛ばす
		landReport.report(Reportable.REPORT, "分類コード,名称");
		int countData = 0;
		for (int i = 1; i < rowCount; i++) {
			// Rows with fewer than two columns, and rows with both cells blank, are skipped
			// silently; other rejected rows get a warning with the 1-based row number.
			if (csvData.getColumnCount(i) < 2) {
				continue;
			}
			String classCode = csvData.getString(i, 0);
			String name = csvData.getString(i, 1);
			if ((classCode == null || classCode.length() == 0)
					&& (name == null || name.length() == 0)) {
				continue;
			}
			if (classCode == null || classCode.length() == 0) {
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
						+ "の" + (i + 1) + "行1列が空白です");
				continue;
			}
			if (!StringUtil.isIntegerNumber(classCode)) {
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
						+ "の" + (i + 1) + "行1列が「" + classCode + "」で、数字ではありません");
				continue;
			}
			int codeNum = StringUtil.parseInt(classCode);
			// The accepted range matches the 10000-slot arrays in process02.
			if (!(codeNum >= 0 && 10000 > codeNum)) {
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
						+ "の" + (i + 1) + "行1列の" + codeNum + "は分類コードでありません");
				continue;
			}
			if (name == null || name.length() == 0) {
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
						+ "の" + (i + 1) + "行2列が空白です");
				continue;
			}
			// When a code appears on two rows, the later name replaces the earlier one and both
			// rows add to countData.
			isDefine[codeNum] = true;
			classNames[codeNum] = name;
			landReport.report(Reportable.REPORT, codeNum + "," + name);
			countData++;
		}
		landReport.report(Reportable.REPORT,
				"定義されている行数=" + Fmt.insertComma(countData));
		if (countData == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Element counts for one class code, either within one file or summed over the run.
	 */
	private class DataSet {
		/**
		 * One slot for each record type, 0 to 10.
		 */
		int[] countElem = new int[11];
		/**
		 * Set when elements with this code were found but the table does not define the code.
		 */
		boolean noDefInTable = false;

		/**
		 * Sums all 11 slots, including slot 0, which has no CSV column of its own.
		 */
		int getTotalCount() {
			int total = 0;
			for (int i = 0; i < countElem.length; i++) {
				total += countElem[i];
			}
			return total;
		}

		/**
		 * Adds another set slot by slot and carries over its undefined flag, so a code undefined
		 * in any one file stays flagged in the totals.
		 */
		void sumCount(DataSet other) {
			for (int i = 0; i < countElem.length; i++) {
				countElem[i] += other.countElem[i];
			}
			if (other.noDefInTable) {
				noDefInTable = true;
			}
		}
	}

}
