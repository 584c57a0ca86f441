/*
 * Converts inspection-result CSV files into point shapefiles by looking up DEM points. For each
 * CSV, it picks the DEM TXT file whose base name contains the CSV's base name and reads that
 * file's points. It records the DEM outline in checkInfo. Each row coded LS0309 points to one DEM
 * point, which becomes a shapefile record and a checkInfo2 entry. Control runs from processDialog
 * or processDialogForBatch, which set up the shared dialog, then through process00 to process05 in
 * order. Shapefiles are written only when an output path is given.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that reads its paths from the shared dialog and reports through landReport; it
 * returns no result other than the files and check entries it produces.
 */
public class CSVCsvToPointShp3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass, used as the dialog title and used as the title of the licence
	 * confirmation.
	 */
	private static final String MENU_NAME = "CSVをポイントのシェープに変換(検査結果)";

	/**
	 * Rows whose first column equals this code, ignoring case, are the only rows converted.
	 */
	private static final String ERROR_CODE_LS0309 = "LS0309";

	/**
	 * Rows with fewer columns are skipped, which makes strings[0] to strings[4] safe to read in
	 * process05_LS0309.
	 */
	private static final int ROW_COUNT_CSV_CHECK_LIST_5 = 5;

	/**
	 * Name of the sixth attribute field, which stores the source reported by the matched DEM
	 * point.
	 */
	private static final String FIELD_NAME_DEM_TXT = "dem_txt";

	/**
	 * Created on first use and reused afterwards; process02 reads every path from it, so one of
	 * the dialog methods must run before process00.
	 */
	private CSVCsvToPointShp3Dialog csvCsvToPointShp3Dialog;

	public CSVCsvToPointShp3Action(boolean hasLicense,AppMediator appMediator) {
		super(MENU_NAME,hasLicense,appMediator);
	}

	/**
	 * Only ever raises hasLicense to true; it never clears a licence granted earlier.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}
//	******* 00 dialog *********************
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a licence the user must accept that part of the data will not be saved;
		// declining cancels the action.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータを保存しません")) {
				return false;
			}
		}

		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call packs and centres the dialog; later calls re-initialize it and keep
		// its position.
		if (csvCsvToPointShp3Dialog == null) {
			csvCsvToPointShp3Dialog =
				new CSVCsvToPointShp3Dialog(MENU_NAME,className,null,appMediator);
			csvCsvToPointShp3Dialog.initialize();
			csvCsvToPointShp3Dialog.pack();
			csvCsvToPointShp3Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCsvToPointShp3Dialog.initialize();
		}

		csvCsvToPointShp3Dialog.setVisible(true);

		if (!csvCsvToPointShp3Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * Batch variant: it shows no confirmation and does not make the dialog visible, and it reloads
	 * settings for the given folder when the dialog already exists.
	 */
	public void processDialogForBatch(File fileFromFolder,Reportable report) {
		processCheckLicense();

		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		if (csvCsvToPointShp3Dialog == null) {
			csvCsvToPointShp3Dialog =
				new CSVCsvToPointShp3Dialog(MENU_NAME,className,fileFromFolder,appMediator);
			csvCsvToPointShp3Dialog.initialize();
			csvCsvToPointShp3Dialog.pack();
			csvCsvToPointShp3Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCsvToPointShp3Dialog.updateIni(true,fileFromFolder);
			csvCsvToPointShp3Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems are only reported through landReport.
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo,final CheckInfo checkInfo2,
			final Rect3d boundingBox) {

		process01(checkInfo,checkInfo2,boundingBox);
		return true;
	}
	private void process01(final CheckInfo checkInfo,
			final CheckInfo checkInfo2,final Rect3d boundingBox) {
		// A missing licence is reported, but processing continues.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo,checkInfo2,boundingBox);
	}
	public void process02(final CheckInfo checkInfo,
			final CheckInfo checkInfo2,final Rect3d boundingBox) {
		final String fileOpenTxtDem = csvCsvToPointShp3Dialog.getOpenTxtDem();
		if (fileOpenTxtDem == null || fileOpenTxtDem.length() == 0) {
			landReport.report(Reportable.WARNING,"検査対象のDEMのTXTファイル（入力フォルダ）が指定されていません");
			return;
		}
		final File folderTxtFiles = new File(fileOpenTxtDem);
		if (!folderTxtFiles.exists()) {
			landReport.report(Reportable.WARNING,"検査対象のDEMのTXTファイルのフォルダがありません " + folderTxtFiles.getAbsolutePath());
			return;
		}
		// A null result ends the run with no further report from this method.
		final File[] filesTxt = TXTFileUtil.listupTxtFiles(folderTxtFiles,landReport);
		if (filesTxt == null) {
			return;
		}
		landReport.report(Reportable.REPORT,"検査対象のDEMのTXTファイルのファイル数 = " + filesTxt.length);
		for (int ii = 0;ii < filesTxt.length;ii++) {
			landReport.report(Reportable.REPORT," " + filesTxt[ii].getAbsolutePath());
		}

		// In folder mode, every CSV in the check-list folder is converted against the same DEM TXT
		// list; in file mode, only one CSV is converted.
		final boolean isSingleFile = csvCsvToPointShp3Dialog.isFileOrFolderFile();
		if (!isSingleFile) {
			final String openFolderCsvCheckList = csvCsvToPointShp3Dialog.getOpenCsvCheckList();
			if (openFolderCsvCheckList == null || openFolderCsvCheckList.length() == 0) {
				landReport.report(Reportable.WARNING,"入力フォルダが指定されていません");
				return;
			}
			final File folderCsvCheckList = new File(openFolderCsvCheckList);
			if (!folderCsvCheckList.exists()) {
				landReport.report(Reportable.WARNING,"フォルダ[" + openFolderCsvCheckList + "]がありません");
				return;
			}
			if (!folderCsvCheckList.isDirectory()) {
				landReport.report(Reportable.WARNING,"フォルダ[" + openFolderCsvCheckList + "]はフォルダではありません");
				return;
			}
			final File[] folderFiles = folderCsvCheckList.listFiles();
			if (folderFiles == null || folderFiles.length == 0) {
				landReport.report(Reportable.WARNING,"フォルダ[" + openFolderCsvCheckList + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT,"入力フォルダ " + folderCsvCheckList.getAbsolutePath());
			//--- csv ---
			final String agdEx1 = "csv";
			// Only names with the csv extension are kept; other files in the folder are ignored.
			final ArrayList<File> listFilesCsvList = new ArrayList<File>(folderFiles.length);
			for (int ii = 0;ii < folderFiles.length;ii++) {
				if (StringUtil.isSameExtension(folderFiles[ii].getName(), agdEx1)) {
					listFilesCsvList.add(folderFiles[ii]);
				}
			}
			if (listFilesCsvList.isEmpty()) {
				landReport.report(Reportable.WARNING,"フォルダ[" + openFolderCsvCheckList + "]には拡張子" + agdEx1 + "のファイルがありません");
				return;
			}

			final Object[] objectsCsv = listFilesCsvList.toArray();
			final File[] filesCsvCheckList = new File[objectsCsv.length];
			System.arraycopy(objectsCsv, 0, filesCsvCheckList, 0, objectsCsv.length);

			// The output folder is optional; when it is blank, fileShp stays null, no shapefile is
			// written, but check entries are still produced.
			File folderShpPointOut = null;
			final String saveFileShpPoint = csvCsvToPointShp3Dialog.getSaveShpPoint();
			if (saveFileShpPoint != null && saveFileShpPoint.length() > 0) {
				folderShpPointOut = new File(saveFileShpPoint);
				if (!folderShpPointOut.exists()) {
					landReport.report(Reportable.WARNING,"シェープファイル保存フォルダ" + folderShpPointOut.getAbsolutePath() + "がありません");
					return;
				}
			}

			// Progress fields are updated before each file so the display shows, for example, "2 /
			// 5 b.csv" while the second of five is processed.
			measureCountAll = filesCsvCheckList.length;
			for (int ii = 0;ii < filesCsvCheckList.length;ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + filesCsvCheckList.length + " " + filesCsvCheckList[ii].getName();

				final String shp_string = StringUtil.getChangedExtension(filesCsvCheckList[ii].getName(),"shp");
				final File fileShp = (folderShpPointOut != null) ? new File(folderShpPointOut,shp_string) : null;

				process03(filesCsvCheckList[ii],filesTxt,fileShp,checkInfo,checkInfo2);

				System.gc();
				appMediator.updateMemoryStatus();

				// Cancellation is checked only after a file is finished, so the current file
				// always completes.
				if (measureCanceled) {
					return;
				}
			}
		}
		else {
			final String openFileCsv = csvCsvToPointShp3Dialog.getOpenCsvCheckList();
			if (openFileCsv == null || openFileCsv.length() == 0) {
				landReport.report(Reportable.WARNING,"入力ファイルが指定されていません");
				return;
			}
			final File fileCsvCheckList = new File(openFileCsv);
			if (!fileCsvCheckList.exists()) {
				landReport.report(Reportable.WARNING,"ファイル[" + openFileCsv + "]がありません");
				return;
			}
			if (!fileCsvCheckList.isFile()) {
				landReport.report(Reportable.WARNING,"ファイル[" + openFileCsv + "]はファイルではありません");
				return;
			}

			landReport.report(Reportable.REPORT,"入力ファイル " + fileCsvCheckList.getAbsolutePath());

			File fileShpPointOut = null;
			final String saveFileShpPoint = csvCsvToPointShp3Dialog.getSaveShpPoint();
			if (saveFileShpPoint != null && saveFileShpPoint.length() > 0) {
				// Adds the extension when it is missing: "out" becomes "out.shp", while "out.shp"
				// is kept as is.
				final String string = StringUtil.isSameExtension(saveFileShpPoint,"shp") ? saveFileShpPoint : saveFileShpPoint + "." + "shp";
				fileShpPointOut = new File(string);
				landReport.report(Reportable.REPORT,"出力ファイル " + fileShpPointOut.getAbsolutePath());
			}

			process03(fileCsvCheckList,filesTxt,fileShpPointOut,checkInfo,checkInfo2);
		}
	}
	private void process03(final File fileOpenCsvCheckList,final File[] filesTxt,File fileOutShp,
		final CheckInfo checkInfo,final CheckInfo checkInfo2) {

		Chk.wrt("CSVCsvToPointShp3Action::process03 fileOpenCsvCheckList = " + fileOpenCsvCheckList.getAbsolutePath());

		// Numbering of checkInfo2 entries restarts at one for each CSV, while consecutiveChecked
		// keeps counting across files.
		this.consecutiveConfirm = 0;
		final String bodyNameCsvCheckList = StringUtil.getBodyName(fileOpenCsvCheckList.getName()).toLowerCase();
		File fileOpenTxtDem1 = null;
		// Takes the first TXT whose lowercase base name contains the CSV's lowercase base name.
		// For example, "area1.csv" matches "dem_area1.txt", but it also matches "area10.txt" if
		// that file comes first, so the order of filesTxt decides.
		for (int ii = 0;ii < filesTxt.length;ii++) {
			final String string = StringUtil.getBodyName(filesTxt[ii].getName()).toLowerCase();
			if (string.indexOf(bodyNameCsvCheckList) >= 0) {
				fileOpenTxtDem1 = filesTxt[ii];
				break;
			}
		}
		if (fileOpenTxtDem1 == null) {
			landReport.report(Reportable.WARNING,fileOpenCsvCheckList.getName() + " に対応するDEMのTXTファイルがありません");
			return;
		}
		Chk.wrt("CSVCsvToPointShp3Action::process03 fileOpenTxtDem1 = " + fileOpenTxtDem1.getAbsolutePath());

		// These column numbers and the header flag are handed to readPointFile0 for the DEM TXT.
		// Positions in the returned array are what the LS0309 point numbers refer to.
		final int column2 = 1,column3 = 2,column4 = 3;
		final boolean hasHeader = true;

		final double scaleValue = 0.;
		final Point3s[] point3s = TXTReadPointUtil.readPointFile0(fileOpenTxtDem1,column2,column3,column4,hasHeader,
				scaleValue,0,this,landReport);
		if (point3s == null) {
			return;
		}
		Chk.wrt("CSVCsvToPointShp3Action::process03 point3s.length = " + Fmt.insertComma(point3s.length));

		// The box around all DEM points gives the outline and the pick point stored as one
		// checkInfo entry per matched CSV.
		final Rect3d boundingBoxIn = new Rect3d();
		boundingBoxIn.expand(point3s);

		final Polyline3d polyline3d = boundingBoxIn.createPolyline3dBox1();

		final Point3d pointPickLeftDownPopup = boundingBoxIn.createPoint3d();

		final String fileName2 = fileOpenTxtDem1.getName() + " ポイント数=" + Fmt.insertComma(point3s.length);
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked,fileName2,polyline3d,pointPickLeftDownPopup,polyline3d);

		process04(fileOpenCsvCheckList,fileOpenTxtDem1,point3s,
				fileOutShp,
				checkInfo,checkInfo2);
	}
	private void process04(
			final File fileOpenCsv,final File fileOpenTxtDem1,final Point3s[] pointsDem1,
			File fileOutShp,
			final CheckInfo checkInfo,final CheckInfo checkInfo2) {
		// An unreadable CSV is logged and skipped, and no shapefile is created for it.
		final CSVData csvData = CSVData.readCsvFile(fileOpenCsv,landReport);
		if (csvData == null) {
			ErrorLog.println("CSVCsvToPointShp3Action::process04 null csvData " + fileOpenCsv.getAbsolutePath());
			return;
		}
		final int countRow = csvData.getRowCount();
		Chk.wrt("CSVCsvToPointShp3Action::process04 countRow = " + countRow);

		landReport.reportOpen(fileOpenCsv,"行数=" + Fmt.insertComma(countRow));

		//--- DEMのTXTファイルを記録するヘッダ項目を追加 ---
		//--- 属性名は 1～5 と dem_txt ---
		final int header_count = 6;
		final String[] strings = new String[header_count];
		final char[] types = new char[header_count];
		final int[] fieldLength = new int[header_count];
		final int[] fieldDecimalCount = new int[header_count];
		final int[] fieldId = new int[header_count];
		final int[] fieldOffset = new int[header_count];
		// All six fields are character fields 254 wide. They are named "1" to "5", and the last
		// name is then replaced by dem_txt.
		for (int ii = 0;ii < header_count;ii++) {
			strings[ii] = Integer.toString(ii + 1);
			types[ii] = 'C';
			fieldLength[ii] = 254;
		}
		strings[header_count - 1] = FIELD_NAME_DEM_TXT;

		//--- 出力ファイルが指定されていなければシェープは作成しない ---
		SHPData shpData = null;
		// With no output file, shpData stays null; process05_LS0309 then only fills checkInfo2.
		if (fileOutShp != null) {
			shpData = new SHPData(11,fileOutShp.getName(),fileOutShp.getAbsolutePath(),
					strings,types,fieldLength,fieldDecimalCount,fieldId,fieldOffset,landReport);
			shpData.setEditable();
		}
		//--------------------
		for (int ii = 0;ii < countRow;ii++) {
			// The row index ii is zero-based and is passed on so the check label can show a
			// one-based row number.
			if (csvData.getColumnCount(ii) < ROW_COUNT_CSV_CHECK_LIST_5) {
				continue;
			}
			final String string0 = csvData.getString(ii,0);
			if (string0 == null || string0.length() == 0) {
				continue;
			}
			if (string0.compareToIgnoreCase(ERROR_CODE_LS0309) != 0) {
				continue;
			}
			Chk.wrt("CSVCsvToPointShp3Action::process04 ii = " + ii + " string0 = " + string0);
			process05_LS0309(fileOpenCsv,ii,csvData.getStringWithComma(ii),csvData.getString(ii),
					pointsDem1,
					shpData,
					checkInfo,checkInfo2);
		}
		//--------------------
		if (shpData != null && shpData.hasAliveShape()) {
			final int recordCount = shpData.getRecordCountAlive();
			if (recordCount > 0) {
				SHPWriteUtil.writeShpFile(shpData,fileOutShp,landReport,"ポイント数=" + Fmt.insertComma(recordCount),!hasLicense);
			}
		}
	}
	/**
	 * Handles one LS0309 row. Column 3 must hold a one-based DEM point number between the first
	 * "[" and the next "行". For example "…[12行…" gives "12", which selects pointsDem1[11]. The
	 * caller guarantees at least five columns, so strings[3] exists.
	 */
	private void process05_LS0309(final File fileOutCsvFind,final int row,final String stringCsvData,final String[] strings,
			final Point3s[] pointsDem1,final SHPData shpDataOut,
			final CheckInfo checkInfo,final CheckInfo checkInfo2) {
		final String weatherCaution = strings[3];

		final int index0 = weatherCaution.indexOf("[");
		if (index0 < 0) {
			return;
		}
		// The search starts after "[", so a "行" before the bracket is ignored; when either marker
		// is missing, the row is skipped without a report.
		final int index1 = weatherCaution.indexOf("行",index0 + 1);
		if (index1 < 0) {
			return;
		}
		Chk.wrt("FireAndSmokeCsv::process05_LS0309 index0 = " + index0 + " index1 = " + index1);
		final String stringNumber = weatherCaution.substring(index0 + 1,index1);
		Chk.wrt("FireAndSmokeCsv::process05_LS0309 stringNumber = " + stringNumber);

		// A number outside 1 to pointsDem1.length is logged and skipped. For example, "[0行" gives
		// row1 = -1, and "[501行" with 500 points gives row1 = 500.
		final int numberDem = StringUtil.parseInt(stringNumber);
		final int row1 = numberDem - 1;

		if (row1 < 0 || pointsDem1.length <= row1) {
			ErrorLog.println("FireAndSmokeCsv::process05_LS0309 numberDem = " + numberDem);
			return;
		}

		final Point3s point3s = pointsDem1[row1];

		if (shpDataOut != null) {
			final SHPRecord shpRecord = shpDataOut.createNewRecord();

			// CSV columns 0 to 4 go into the fields named "1" to "5" in the same order.
			for (int ii = 0;ii < 5;ii++) {
				shpRecord.setAttributeString(ii,strings[ii]);
			}
			//--------------------
			final Object objectPoint3sSource = point3s.getSource();
			// The dem_txt field is filled only when the source is a String; otherwise it stays
			// unset.
			if (objectPoint3sSource != null && objectPoint3sSource instanceof String) {
				shpRecord.setAttributeString(FIELD_NAME_DEM_TXT,(String)objectPoint3sSource);
			}

			SHPRecordUtil.addPoint3d(shpRecord,point3s);

			shpDataOut.addRecord(shpRecord);
		}
		// The label uses the one-based row: row 7 of "a.csv" gives "a.csv 8行", followed by the row
		// text with commas.
		if (checkInfo2 != null) {
			final Point3d point3d = new Point3d(point3s.x,point3s.y,point3s.z);
			final String string1 = fileOutCsvFind.getName() + " " + (row + 1) + "行";
			final String string2 = string1 + " " + stringCsvData;
			consecutiveConfirm++;
			checkInfo2.addInfo(consecutiveConfirm,string2,point3d,point3d);
		}
	}
}
