/*
 * Adds up to three new attribute fields to shapefiles by looking each record's numeric key up in a
 * table of value ranges read from CSV. processDialog or processDialogForBatch prepares the shared
 * dialog, and process00 then runs a chain of steps. process02 reads the CSV and builds sorted
 * DataSet ranges, and process03 picks file mode or folder mode. process04 walks folders, and
 * process05 reads, transforms and writes each shapefile. process06, processAddField and process07
 * add the fields and fill them. The dialog holds every setting and must exist before process00
 * runs, because later steps read it without a null check.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Uses state inherited from WelraTroAction: hasLicense, landReport, menuName, appMediator and the
 * measure* progress fields that folder mode updates.
 */
public class SHPAddField12Action extends WelraTroAction
{
	public static final String MENU_NAME_0 = "シェープにフィールドを追加(対応表2)";
	public static final String MENU_NAME_1 = "シェープにフィールドを追加(対応表)";

	private static final long serialVersionUID = 1L;
	/**
	 * ダイアログ
	 */
	private SHPAddField12Dialog shpAddField12Dialog;
	/**
	 * Added fields are numbered 1 to this value, so loops start at 1 and the flag array in
	 * process06 has four slots with slot 0 unused.
	 */
	private static final int MAX_ADD_RECORD_COUNT_3 = 3;

	public SHPAddField12Action(String menuName, boolean isBatch, AppMediator appMediator)
	{
		super(menuName, isBatch, appMediator);
	}
	/**
	 * ライセンスを確認する
	 */
	private void processCheckLicense()
	{
		// Either check can grant the license, and nothing here sets hasLicense back to false, so a
		// granted license stays set for later runs of this action.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	/**
	 * ダイアログを表示する
	 * @return 正常に終了したか
	 */
	public boolean processDialog()
	{
		processCheckLicense();
		if (!hasLicense) {
			// If the user accepts, processing still goes on, but process05 then writes with
			// cropping enabled.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls only reinitialize it, so
		// the user's last window position is kept.
		if (shpAddField12Dialog == null) {
			shpAddField12Dialog = new SHPAddField12Dialog(menuName, className, null, appMediator);
			shpAddField12Dialog.initialize();
			shpAddField12Dialog.pack();
			shpAddField12Dialog.setLocationToCenter(landFrame);
		}
		else {
			shpAddField12Dialog.initialize();
		}
		shpAddField12Dialog.setVisible(true);
		// A cancelled or closed dialog returns false, so the caller should not go on to process00.
		if (!shpAddField12Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * バッチ用にダイアログを初期化する
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable)
	{
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The batch path reads its settings from iniFile but never shows the dialog.
		if (shpAddField12Dialog == null) {
			shpAddField12Dialog = new SHPAddField12Dialog(menuName, className, iniFile, appMediator);
			shpAddField12Dialog.initialize();
			shpAddField12Dialog.pack();
			shpAddField12Dialog.setLocationToCenter(landFrame);
		}
		else {
			// On reuse, the new ini file is loaded before initialize so that the dialog fields
			// come from it rather than from the previous run.
			shpAddField12Dialog.updateIni(true, iniFile);
			shpAddField12Dialog.initialize();
		}
	}
	/**
	 *
	 * @param rect3d クリッピング矩形
	 */
	public boolean process00(
			CheckInfo checkInfoIn,
			CheckInfo checkInfoOut,
			Rect3d rect3d)
	{
		// Always returns true; problems are only reported through landReport.
		process01(checkInfoIn, checkInfoOut, rect3d);
		return true;	//ok
	}
	/**
	 * ライセンスがなければ報告してから処理する
	 */
	private void process01(
			CheckInfo checkInfoIn,
			CheckInfo checkInfoOut,
			Rect3d rect3d)
	{
		// A missing license only adds a warning here, and processing still runs.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoIn, checkInfoOut, rect3d);
	}
	/**
	 * 対応表のCSVを読み込んでデータセットを作成する
	 */
	private void process02(
			CheckInfo checkInfoIn,
			CheckInfo checkInfoOut,
			Rect3d rect3d)
	{
		String openCsv = shpAddField12Dialog.getOpenCsv();
		File csvFile = new File(openCsv);
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		// Stops before touching any shapefile if the CSV can't be read or yields no valid range
		// row.
		if (csvData == null) {
			return;
		}
		DataSet[] dataSets = processCreateDataSet(csvData);
		if (dataSets == null) {
			return;
		}
		process03(csvData, dataSets, checkInfoIn, checkInfoOut, rect3d);
	}

	/**
	 * ファイルモードかフォルダーモードで処理する
	 */
	private void process03(
			CSVData csvData,
			DataSet[] dataSets,
			CheckInfo checkInfoIn,
			CheckInfo checkInfoOut,
			Rect3d rect3d)

	{
		if (shpAddField12Dialog.isFileOrFolderFile()) {
			//ファイルモードの時
			String openShp = shpAddField12Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING,"入力ファイルが指定されていません");
				return;
			}
			File inFile = new File(openShp);
			if (!inFile.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");
				return;
			}
			if (!inFile.isFile()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inFile.getAbsolutePath());
			// outFile stays null when no save path is given, and it is passed to process05 and
			// writeShpFile as is.
			File outFile = null;
			String saveShp = shpAddField12Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				// For example, "out" becomes "out.shp", while "out.shp" is left unchanged.
				if (!StringUtil.isSameExtension(saveShp, "shp")) {
					saveShp = saveShp + ".shp";
				}
				outFile = new File(saveShp);
			}
			process05(inFile, csvData, dataSets, outFile, checkInfoIn);
		}
		else {
			//フォルダーモードの時
			String openShp = shpAddField12Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File inFolder = new File(openShp);
			if (!inFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openShp + "]がありません");
				return;
			}
			String saveShp = shpAddField12Dialog.getSaveShp();
			File outFolder = null;
			if (saveShp != null && saveShp.length() > 0) {
				outFolder = new File(saveShp);
				if (!outFolder.exists()) {
					landReport.report(Reportable.WARNING, "SHP出力のフォルダ[" + outFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}
			// Non-recursive mode needs an output folder here, whereas recursive mode passes a
			// possibly null outFolder to process04, which then returns 0 without a report.
			if (!shpAddField12Dialog.isProcessChildFolder()) {
				//子以降のフォルダは処理しない
				if (outFolder == null) {
					landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
					return;
				}
				File[] files = SHPUtil.listupShpFiles(inFolder, landReport);
				if (files == null) {
					return;
				}
				// Progress counters for the caller; cancellation is checked after each file, so
				// the current file always finishes.
				measureCountAll = files.length;
				for (int i = 0; i < files.length; i++) {
					measureCountCurrent = i;
					measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
					// Each output keeps the input file's name inside outFolder, so an existing
					// file of that name is the target of the write.
					File outFile = new File(outFolder, files[i].getName());
					process05(files[i], csvData, dataSets, outFile, checkInfoIn);
					if (measureCanceled) {
						break;
					}
				}
			}
			else {
				//子以下のフォルダも処理する
				process04(inFolder, csvData, dataSets, outFolder, checkInfoIn);
			}
		}
	}
	/**
	 * フォルダを処理する(再帰処理)
	 */
	private int process04(File inFolder, CSVData csvData, DataSet[] dataSets,
			File outFolder, CheckInfo checkInfoIn)
	{
		// Returns how many shapefiles were written successfully in this folder and, when recursion
		// is on, in all of its subfolders.
		int fileCount = 0;
		if (outFolder == null) {
			return fileCount;
		}
		// listFiles gives null when the path is not a directory or can't be read, and that case
		// counts as zero files.
		File[] files = inFolder.listFiles();	//ファイルかフォルダのリスト
		if (files == null || files.length == 0) {
			return fileCount;
		}
		boolean isProcessSubFolder = shpAddField12Dialog.isProcessChildFolder();	//フォルダーモードでは、子、孫フォルダを処理するか
		for (int i = 0; i < files.length; i++) {
			if (measureCanceled) {
				break;
			}
			if (files[i].isFile()) {
				if (StringUtil.isSameExtension(files[i].getName(), "shp")) {
					// The output folder is created only once a .shp file is found, so input
					// folders without shapefiles leave no empty folders behind; if creation fails,
					// the rest of this folder is skipped.
					if (!outFolder.exists()) {
						if (!outFolder.mkdirs()) {
							landReport.report(Reportable.WARNING, "フォルダ「" + outFolder + "」が作成できません");
							break;
						}
					}
					File outFile = new File(outFolder, files[i].getName());
					if (process05(files[i], csvData, dataSets, outFile, checkInfoIn)) {
						fileCount ++;
					}
				}
			}
			else if (files[i].isDirectory() && isProcessSubFolder) {
				String childName = files[i].getName();
				// Mirrors the input subfolder under the output folder, so the tree structure is
				// kept.
				File outChild = new File(outFolder, childName);
				fileCount += process04(files[i], csvData, dataSets, outChild, checkInfoIn);
			}
		}
		return fileCount;
	}
	/**
	 * ファイルを読み込んで処理して保存する
	 */
	private boolean process05(File inFile,
			CSVData csvData,
			DataSet[] dataSets,
			File outFile,
			CheckInfo checkInfoIn)
	{
		measureString1 = "リード " + inFile.getAbsolutePath();
		// A null result means the file could not be read, and the file then counts as failed.
		SHPData shpData = SHPReadUtil.readShapeFile(inFile, landReport, appMediator.getLandFrame());
		if (shpData == null) {
			return false;
		}
		appMediator.showReportLastRow();

		measureString1 = "処理";
		if (!process06(inFile, csvData, dataSets, shpData)) {
			return false;
		}
		appMediator.showReportLastRow();

		//	保存
		measureString1 = "保存 " + inFile.getAbsolutePath();
		int aliveRecordCount = shpData.getRecordCountAlive();
		boolean crop = !hasLicense;
		// The .prj file is copied beside the output only after the shapefile has been written
		// successfully.
		if (SHPWriteUtil.writeShpFile(shpData, outFile, landReport, "レコード数=" + Fmt.insertComma(aliveRecordCount), crop)) {
			PRJWriter.copyPrjFile(inFile, outFile, landReport);
		}
		else {
			return false;
		}
		return true;
	}
	/**
	 * 読み込んだデータを処理する
	 */
	private boolean process06(File inFile, CSVData csvData, DataSet[] dataSets, SHPData shpData)
	{
		String fieldNameOpen = shpAddField12Dialog.getFieldNameOpen();		//指定フィールド名
		// Without the key field, the file is skipped and nothing is written for it.
		if (!shpData.hasFieldName(fieldNameOpen)) {
			landReport.report(Reportable.WARNING, inFile.getAbsolutePath() + "にはフィールド「" + fieldNameOpen + "」がありません");
			return false;
		}
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return false;
		}
		Chk.wrt("SHPAddField12Action::process0process06 shpRecord.length = " + shpRecords.length);
		landReport.report(Reportable.REPORT,
				inFile.getName() + " レコード数=" + Fmt.insertComma(shpRecords.length));
		// Runs in two passes: all selected fields are first added to the schema, then filled. Each
		// field's flag decides whether process07 runs for it, so a rejected field never has its
		// values touched.
		boolean[] flg = new boolean[4];
		for (int i = 1; i <= MAX_ADD_RECORD_COUNT_3; i++) {
			flg[i] = processAddField(i, csvData, shpData);
		}
		for (int i = 1; i <= MAX_ADD_RECORD_COUNT_3; i++) {
			if (flg[i]) {
				process07(inFile, dataSets, i, shpData);
			}
		}
		return true;
	}
	/**
	 * 属性を処理する
	 * @param number 番号(追加属性の番号)
	 */
	private void process07(File inFile, DataSet[] dataSets,
			int number, SHPData shpData) {
		String fieldNameOpen = shpAddField12Dialog.getFieldNameOpen();		//指定フィールド名
		String fieldName = shpAddField12Dialog.getFieldNameAdd(number);
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		for (int j = 0; j < shpRecords.length; j++) {
			// Records whose key is empty or not numeric are skipped, leaving every new field unset
			// for them.
			String stat_id = shpRecords[j].getAttributeString(fieldNameOpen);
			if (stat_id == null || stat_id.length() == 0) {
				continue;
			}
			if (!StringUtil.isNumber(stat_id)) {
				continue;
			}
			double inputDouble = StringUtil.parseDouble(stat_id);
			// Ranges are half-open, min ≤ key < max, and sorted by min, so the first hit has the
			// smallest min. For example, with [0,10) and [10,20), a key of 10 goes to the second
			// range; a range with min == max never matches.
			for (int i = 0; i < dataSets.length; i++) {
				if (dataSets[i].valueMin <= inputDouble && inputDouble < dataSets[i].valueMax) {
					String outputString = null;
					switch (number) {
					case 1: {
						outputString = dataSets[i].string01;
						break;
					}
					case 2: {
						outputString = dataSets[i].string02;
						break;
					}
					case 3: {
						outputString = dataSets[i].string03;
						break;
					}
					default:
					{
						ErrorLog.println("SHPAddField12Action::process07 number=" + number);
					}
					}
					// An empty cell leaves the attribute untouched instead of writing an empty
					// string.
					if (outputString != null && outputString.length() > 0) {
						shpRecords[j].setAttributeString(fieldName, outputString);
					}
					//最初に見つかった範囲で打ち切る
					break;
				}
			}
		}
		measureString1 = null;
	}
	/**
	 * 指定された追加列があれば、DBFデータに追加フィールドを追加する
	 */
	private boolean processAddField(int number, CSVData csvData, SHPData shpData) {
		boolean isAdd = false;
		switch (number) {
		case 1: {
			isAdd = shpAddField12Dialog.isAddField01();
			break;
		}
		case 2: {
			isAdd = shpAddField12Dialog.isAddField02();
			break;
		}
		case 3: {
			isAdd = shpAddField12Dialog.isAddField03();
			break;
		}
		default: {
			ErrorLog.println("SHPAddField12Action::processAddField unknown number=" + number);
			return false;
			}
		}
		if (!isAdd) {
			return false;
		}
		String fieldName = null;
		switch (number) {
		case 1: {
			fieldName = shpAddField12Dialog.getFieldNameAdd01();
			break;
		}
		case 2: {
			fieldName = shpAddField12Dialog.getFieldNameAdd02();
			break;
		}
		case 3: {
			fieldName = shpAddField12Dialog.getFieldNameAdd03();
			break;
		}
		default: {
			ErrorLog.println("SHPAddField12Action::processAddField unknown number=" + number);
			return false;
		}
		}
		if (fieldName == null || fieldName.length() == 0) {
			landReport.report(Reportable.WARNING, number + "番目のフィールド名が指定されていません");
			return false;
		}
		// An existing field name is never overwritten: the field is not added and process07 is not
		// run for it.
		if (shpData.hasFieldName(fieldName)) {
			landReport.report(Reportable.WARNING, number + "番目のフィールド名「" + fieldName + "」は既にあります");
			return false;
		}
		int inputIndex = 0;
		switch (number) {
		case 1: {
			inputIndex = shpAddField12Dialog.getColumnIndexAdd01();
			break;
		}
		case 2: {
			inputIndex = shpAddField12Dialog.getColumnIndexAdd02();
			break;
		}
		case 3: {
			inputIndex = shpAddField12Dialog.getColumnIndexAdd03();
			break;
		}
		default: {
			ErrorLog.println("SHPAddField12Action::processAddField unknown number=" + number);
			return false;
		}
		}
		//数値型('N')で始め、数値でない値があれば文字型('C')にする
		int type = 'N';
		// Width starts at 1, so a column whose cells are all empty still gets a field one byte
		// wide.
		int length = 1;
		int degit = 0;

		int rowCount = csvData.getRowCount();
		int rowSize = shpAddField12Dialog.getHeaderRowSize();
		// Scans the same data rows as processCreateDataSet, including rows that were rejected
		// there for a bad min or max.
		for (int i = rowSize; i < rowCount; i++) {
			String itemString = csvData.getString(i, inputIndex);
			if (itemString == null || itemString.length() == 0) {
				continue;
			}
			// Width is counted in bytes of the platform default charset, so a character that
			// encodes to several bytes widens the field by that many.
			byte[] bytes = itemString.getBytes();
			if (bytes.length > length) {
				length = bytes.length;
			}
			// Once a non-numeric value is seen, the type stays 'C' and the decimal count is
			// dropped; until then degit keeps the largest getNumberDigit result.
			if (type == 'N') {
				if (StringUtil.isNumber(itemString)) {
					int dg = StringUtil.getNumberDigit(itemString);
					if (dg > degit) {
						degit = dg;
					}
				}
				else {
					type = 'C';
					degit = 0;
				}
			}
		}
		shpData.appendAttribute(fieldName, (char)type, length, degit, null);
		landReport.report(Reportable.REPORT, "フィールドを追加　タイプ=" + (char)type
				+ "　フィールド長=" + length
				+ "　フィールド名=「" + fieldName + "」");
		return true;
	}
	/**
	 * 読み込んだCSVデータからデータセットを作成する
	 */
	private DataSet[] processCreateDataSet(CSVData csvData)
	{
		// Each data row after the header rows becomes one range. Rows with an empty or non-numeric
		// min or max, or with min greater than max, are reported with their 1-based row number and
		// skipped.
		int indexReferMin = shpAddField12Dialog.getColumnIndexReferMin();
		int indexReferMax = shpAddField12Dialog.getColumnIndexReferMax();
		boolean isAdd01 = shpAddField12Dialog.isAddField01();
		boolean isAdd02 = shpAddField12Dialog.isAddField02();
		boolean isAdd03 = shpAddField12Dialog.isAddField03();
		int rowCount = csvData.getRowCount();
		int rowSize = shpAddField12Dialog.getHeaderRowSize();
		ArrayList<DataSet> list = new ArrayList<DataSet>();
		for (int i = rowSize; i < rowCount; i++) {
			String stringMin = csvData.getString(i, indexReferMin);
			String stringMax = csvData.getString(i, indexReferMax);
			if (stringMin == null || stringMin.length() == 0) {
				landReport.report(Reportable.WARNING, csvData.getFullName() + " " + (i+1) + "行のMIN値が空白です");
				continue;
			}
			if (stringMax == null || stringMax.length() == 0) {
				landReport.report(Reportable.WARNING, csvData.getFullName() + " " + (i+1) + "行のMAX値が空白です");
				continue;
			}
			if (!StringUtil.isNumber(stringMin)) {
				landReport.report(Reportable.WARNING, csvData.getFullName() + " " + (i+1) + "行のMIN値「"
						+ stringMin + "」が数値ではありません");
				continue;
			}
			if (!StringUtil.isNumber(stringMax)) {
				landReport.report(Reportable.WARNING, csvData.getFullName() + " " + (i+1) + "行のMAX値「"
						+ stringMax + "」が数値ではありません");
				continue;
			}
			double valueMin = StringUtil.parseDouble(stringMin);
			double valueMax = StringUtil.parseDouble(stringMax);
			// Equal min and max passes this check, but because the lookup is half-open such a
			// range never matches.
			if (valueMin > valueMax) {
				landReport.report(Reportable.WARNING, csvData.getFullName() + " " + (i+1) + "行のMIN値=" + valueMin
						+ " > MAX値=" + valueMax);
				continue;
			}
			String string01 = null;
			String string02 = null;
			String string03 = null;
			// Only the columns of selected fields are stored; the other strings stay null and are
			// never read, because process07 only runs for flagged fields.
			if (isAdd01) {
				string01 = csvData.getString(i, shpAddField12Dialog.getColumnIndexAdd01());
			}
			if (isAdd02) {
				string02 = csvData.getString(i, shpAddField12Dialog.getColumnIndexAdd02());
			}
			if (isAdd03) {
				string03 = csvData.getString(i, shpAddField12Dialog.getColumnIndexAdd03());
			}
			list.add(new DataSet(valueMin, valueMax, string01, string02, string03));
		}
		if (list.isEmpty()) {
			landReport.report(Reportable.WARNING, csvData.getFullName() + " に有効な設定はありません");
			return null;
		}
		// The list is copied into a typed array and sorted so that process07's first-match scan
		// follows min order.
		Object[] objects = list.toArray();
		DataSet[] dataSets = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSets, 0, objects.length);
		Arrays.sort(dataSets);
		return dataSets;
	}
	/**
	 * DBFの1レコードに引用するCSVデータ
	 */
	private class DataSet implements Comparable
	{
		double valueMin;
		double valueMax;
		String string01;
		String string02;
		String string03;
		DataSet(double valueMin, double valueMax, String string01, String string02, String string03)
		{
			this.valueMin = valueMin;
			this.valueMax = valueMax;
			this.string01 = string01;
			this.string02 = string02;
			this.string03 = string03;
		}
		/**
		 * Orders by valueMin, then by valueMax, and returns 0 only when both are equal. For
		 * example, (0,5) comes before (0,10), which comes before (1,2).
		 */
		public int compareTo(Object object)
		{
			DataSet d = (DataSet)object;

			if (valueMin < d.valueMin) {
				return -1;
			}
			else if (valueMin > d.valueMin) {
				return +1;
			}
			//ここまで来たらvalueMin == d.valueMin (主キーが一致)
			if (valueMax < d.valueMax) {
				return -1;
			}
			else if (valueMax > d.valueMax) {
				return +1;
			}
			return 0;
		}
	}

}
