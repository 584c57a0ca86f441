/*
 * Converts delimited text point files (csv, txt or dat) into point shapefiles, one shapefile per
 * input file. processDialog collects settings through the dialog, then process00 runs process02,
 * which picks folder or single-file mode, checks the paths and calls processFile for each input.
 * processFile reads the points, and processRecords derives the attribute field names, types,
 * widths and decimal places from the header and the raw row text. addPointRecords then projects
 * each longitude/latitude to plane XY, converts height from feet to meters, and the result is
 * written out. The dialog field is state shared by every step, so processDialog must run before
 * process00.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Menu action whose settings all come from the dialog held in csvCsvToPointShp0Dialog; hasLicense
 * and appMediator are inherited from the parent action.
 */
public class CSVCsvToPointShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "CSVをポイントのシェープに変換";

	//DJI センター高度 フィート
	private static final double FEET_TO_METER = 0.3048; //1[ft]は0.3048[m]

	//DJI フィールド名
	private static final String[] FIELD_NAME_0 = {
			"latitude",
			"longitude",
			"altitude(feet)",
			"ascent(feet)",
			"speed(mph)",
			"distance(feet)",
			"time(millisecond)",
			"datetime(utc)",
			"satellites",
			"voltage(v)",
			"max_altitude(feet)",
			"max_ascent(feet)",
			"max_speed(mph)",
			"max_distance(feet)",
			"compass_heading(degrees)",
			"isPhoto",
			"isVideo",
			"rc_elevator",
			"rc_aileron",
			"rc_throttle",
			"rc_rudder",
			"gimbal_heading(degrees)",
			"gimbal_pitch(degrees)",
			"battery_percent",
			"voltageCell1",
			"voltageCell2",
			"voltageCell3",
			"voltageCell4",
			"voltageCell5",
			"voltageCell6",
			"flycStateRaw",
			"flycState",
			"message",
	};
	/**
	 * Parallel to FIELD_NAME_0 by index, so FIELD_NAME_0[jj] is shortened to FIELD_NAME_1[jj];
	 * both arrays must keep the same order and length.
	 */
	private static final String[] FIELD_NAME_1 = { //10文字以内の項目に省略名を設定
			"latitude",
			"longitude",
			"alti(feet)",
			"ascent(ft)",
			"speed(mph)",
			"dist(feet)",
			"time(ms)",
			"datetime",
			"satellit",
			"voltage",
			"max_alti",
			"max_asce",
			"max_speed",
			"max_dist",
			"compass",
			"isPhoto",
			"isVideo",
			"rc_elev",
			"rc_aileron",
			"rc_throttl",
			"rc_rudder",
			"gimbal_he",
			"gimbal_pi",
			"battery_p",
			"voltCell1",
			"voltCell2",
			"voltCell3",
			"voltCell4",
			"voltCell5",
			"voltCell6",
			"flycStateR",
			"flycState",
			"message",
	};

	/**
	 * Null until the first processDialog call, after which the same dialog is reused; process02
	 * and the later steps read it without a null check.
	 */
	private CSVCsvToPointShp0Dialog csvCsvToPointShp0Dialog;

	public CSVCsvToPointShp0Action(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 入力ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		// When this option check returns true, the license flag is set before the test below, so
		// the confirmation is skipped.
		if (OptOpt.option_tgt_co_jp_20170501()) {
			hasLicense = true;
		}
		// Without a license the user must accept a limited save; declining ends the action before
		// the dialog opens.
		if (!hasLicense) {
			boolean isContinue = appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!isContinue) {
				return(false);
			}
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, packs and centers the dialog; later calls just reinitialize
		// it and keep its size and position.
		if (csvCsvToPointShp0Dialog == null) {
			csvCsvToPointShp0Dialog = new CSVCsvToPointShp0Dialog(MENU_NAME, appMediator);
			csvCsvToPointShp0Dialog.initialize();
			csvCsvToPointShp0Dialog.pack();
			csvCsvToPointShp0Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCsvToPointShp0Dialog.initialize();
		}
		csvCsvToPointShp0Dialog.setVisible(true);
		if (!csvCsvToPointShp0Dialog.isOK()) { //取消
			return(false);
		}
		return(true);
	}

	/**
	 * 処理
	 */
	@Override
	public boolean process00(final CheckInfo checkInfoXY, final CheckInfo checkInfoLL, final Rect3d zaskedXY) {
		// Returns true whatever happens; problems are shown as warning dialogs or report lines
		// instead.
		runProcess(checkInfoXY, checkInfoLL, zaskedXY);
		return(true);
	}

	private void runProcess(final CheckInfo checkInfoXY, final CheckInfo checkInfoLL,
			final Rect3d zaskedXY) {
		process02(checkInfoXY, checkInfoLL, zaskedXY);
		// Frees memory once the whole run ends and refreshes the memory display.
		System.gc();
		appMediator.updateMemoryStatus();
	}

	/**
	 * 入力ファイル/フォルダのSHPファイル処理
	 */
	public void process02(final CheckInfo checkInfoXY, final CheckInfo checkInfoLL, final Rect3d zaskedXY) {

		// Folder mode: getOpenCsv holds a folder, and getSaveShp is read as an output folder
		// rather than a file.
		if (!csvCsvToPointShp0Dialog.isFileOrFolderFile()) { //入力値の参照ボタンがファイルになっていなければフォルダ処理
			final String tgtFolderName0 = csvCsvToPointShp0Dialog.getOpenCsv();
			if ((tgtFolderName0 == null) || (tgtFolderName0.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			final File tgtFolder = new File(tgtFolderName0);
			if (!tgtFolder.exists()) {
				appMediator.showWarningDialog("フォルダ["+tgtFolderName0+"]がありません");
				return;
			}
			if (!tgtFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+tgtFolderName0+"]はフォルダではありません");
				return;
			}
			final File[] tgtFiles0 = tgtFolder.listFiles();
			// listFiles returns null on an I/O error, so both null and an empty folder end here.
			if ((tgtFiles0 == null) || (tgtFiles0.length == 0)) {
				appMediator.showWarningDialog("フォルダ["+tgtFolderName0+"]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ "+tgtFolder.getAbsolutePath());
			//拡張子
			String extensionTxt = "csv";
			// The checks run in order, so a later true format overrides an earlier one; csv stays
			// when none is set.
			if (csvCsvToPointShp0Dialog.isFormatCsv()) {extensionTxt = "csv";}
			if (csvCsvToPointShp0Dialog.isFormatTxt()) {extensionTxt = "txt";}
			if (csvCsvToPointShp0Dialog.isFormatDat()) {extensionTxt = "dat";}
			//フォルダ内の拡張子が一致するファイルを抽出
			final List<File> tgtFilesList = new ArrayList<File>(tgtFiles0.length);
			for (int ii=0; ii<tgtFiles0.length; ii++) {
				if (StringUtil.isSameExtension(tgtFiles0[ii].getName(), extensionTxt)) {
					tgtFilesList.add(tgtFiles0[ii]);
				}
			}
			if (tgtFilesList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ["+tgtFolderName0+"]には拡張子"+extensionTxt+"のファイルがありません");
				return;
			}
			// Copies the filtered list into a File[] through an Object[].
			final Object[] tgtFileObjs = tgtFilesList.toArray();
			final File[] tgtFiles = new File[tgtFileObjs.length];
			System.arraycopy(tgtFileObjs, 0, tgtFiles, 0, tgtFileObjs.length);
			//出力フォルダ
			final File outFolder = new File(csvCsvToPointShp0Dialog.getSaveShp());
			if (!outFolder.exists()) {
				landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"+outFolder.getAbsolutePath()+"がありません");
				return;
			}
			//TXT→GIS SHPファイル
			for (int ii=0; ii<tgtFiles.length; ii++) {
				// Each output keeps the input's file name with its extension changed to shp,
				// placed in the output folder.
				final String outFileName = StringUtil.getChangedExtension(tgtFiles[ii].getName(), "shp");
				final File outFile = new File(outFolder, outFileName);
				processFile(tgtFiles[ii], outFile, checkInfoLL, zaskedXY);
				// Memory is freed after every file so that large batches do not accumulate.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		}
		else {
			final String tgtFileName0 = csvCsvToPointShp0Dialog.getOpenCsv();
			if ((tgtFileName0 == null) || (tgtFileName0.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			final File tgtFile = new File(tgtFileName0);
			if (!tgtFile.exists()) {
				appMediator.showWarningDialog("ファイル["+tgtFileName0+"]がありません");
				return;
			}
			if (!tgtFile.isFile()) {
				appMediator.showWarningDialog("ファイル["+tgtFileName0+"]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル "+tgtFile.getAbsolutePath());
			//シェープファイル保存
			String outShpFileName = csvCsvToPointShp0Dialog.getSaveShp();
			if ((outShpFileName == null) || (outShpFileName.length() == 0)) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			// A missing extension is appended, so "out" becomes "out.shp".
			if (!StringUtil.isSameExtension(outShpFileName, "shp")) {
				outShpFileName = outShpFileName + ".shp";
			}
			final File outShpFile = new File(outShpFileName);
			landReport.report(Reportable.REPORT, "出力ファイル "+outShpFile.getAbsolutePath());
			//ファイル読み込み
			processFile(tgtFile, outShpFile, checkInfoLL, zaskedXY);
		}
	}

	/**
	 * ファイル
	 */
	private void processFile(
			final File tgtFile,
			final File outFile,
			final CheckInfo checkInfoLL, final Rect3d zaskedXY) {

		// Inherited progress text naming the file being read.
		measureString0 = "リード " + tgtFile.getAbsolutePath();

		// Column positions for longitude, latitude and height and the header row count come from
		// the dialog; null means the file could not be read and it is skipped.
		final Point3s[] inPoints = TXTReadPointUtil.readPointFile0(
				tgtFile,
				csvCsvToPointShp0Dialog.getCoordBLL(), csvCsvToPointShp0Dialog.getCoordBLB(), csvCsvToPointShp0Dialog.getCoordBLZ(),
				true, 0.0, //hasCenter3h, centerZ,
				csvCsvToPointShp0Dialog.getHeaderRow(),
				this, landReport);

		if (inPoints == null) {return;}

		processRecords(tgtFile, inPoints, outFile, checkInfoLL);
		appMediator.showReportLastRow();
	}

	private void processRecords(
			final File tgtFile,
			final Point3s[] inPoints,
			final File outFile,
			final CheckInfo checkInfoLL) {

		String[] fieldName0 = null;
		// A header is read only when the dialog says there is a header row; its cells become the
		// field names.
		if (csvCsvToPointShp0Dialog.getHeaderRow() > 0) {
			final String headerLine = TXTFileUtil.readTxtFileHeader(tgtFile, landReport);
			fieldName0 = StringUtil.parseStandard(headerLine);
		}
		//ヘッダが無いときはフィール名を数字で埋める
		if ((fieldName0 == null) || (fieldName0.length == 0)) {
			int maxCellCount0 = 0;
			for (int ii=0; ii<inPoints.length; ii++) {
				String chk0 = (String) inPoints[ii].getSource();
				final String[] array0 = StringUtil.parseStandard(chk0);
				if ((array0 != null) && (array0.length > maxCellCount0)) {
					maxCellCount0 = array0.length;
				}
			}
			if (maxCellCount0 > 0) {
				fieldName0 = new String[maxCellCount0];
				for (int ii=0; ii<fieldName0.length; ii++) {
					fieldName0[ii] = Integer.toString(ii+1);
				}
			}
		}
		// Reached when no row could be split, so no field layout exists and no file is written.
		if ((fieldName0 == null) || (fieldName0.length == 0)) {
			landReport.report(Reportable.WARNING, tgtFile.getAbsolutePath()+"　列数が特定できません");
			return;
		}

		//フィールド名の確認
		for (int ii=0; ii<fieldName0.length; ii++) {
			Chk.wrt("CSVCsvToPointShp0Action::process04 fieldName0["+ii+"]=["+fieldName0[ii]+"]");
		}

		//フィールド名を10文字以内のものに修正
		final String[] fieldName = new String[fieldName0.length];
		// Shapefile attribute names allow at most 10 characters. A longer name is first looked up
		// in FIELD_NAME_0, so "altitude(feet)" becomes "alti(feet)". Otherwise it is cut to its
		// first 10 characters, so "temperature1" becomes "temperatur". Names of 10 or fewer
		// characters are kept as is.
		for (int ii=0; ii<fieldName0.length; ii++) {
			if (fieldName0[ii].length() > 10) {
				boolean isReplace = false;
				for (int jj=0; jj<FIELD_NAME_0.length; jj++) {
					if (fieldName0[ii].compareTo(FIELD_NAME_0[jj]) == 0) { //一致
						fieldName[ii] = FIELD_NAME_1[jj];
						isReplace = true;
						break;
					}
				}
				if (!isReplace) { //置き換えできなかったときは文字列先頭10文字
					fieldName[ii] = fieldName0[ii].substring(0, 10);
				}
			}
			else {
				fieldName[ii] = fieldName0[ii];
			}
		}

		//フィールド名の確認
		for (int ii=0; ii<fieldName.length; ii++) {
			Chk.wrt("CSVCsvToPointShp0Action::process04 fieldName1["+ii+"]=["+fieldName[ii]+"]");
		}

		final char[] fieldType = new char[fieldName0.length];
		// Every column starts numeric ('N'). A single non-numeric cell anywhere turns it to
		// character ('C') for good, so "12" then "abc" gives 'C'. Null cells and cells past the
		// field count are ignored.
		for (int ii=0; ii<fieldType.length; ii++) {fieldType[ii] = 'N';} //デフォルト数字
		for (int ii=0; ii<inPoints.length; ii++) {
			final String chk0 = (String) inPoints[ii].getSource();
			final String[] array0 = StringUtil.parseStandard(chk0);
			if (array0 == null) {continue;}
			for (int jj=0; (jj<array0.length) && (jj<fieldType.length); jj++) {
				if (array0[jj] == null) {continue;}
				if (!StringUtil.isNumber(array0[jj])) {
					fieldType[jj] = 'C';
				}
			}
		}

		// This pass needs the finished types from the loop above. Width is the longest raw cell
		// text, at least 1. Decimal places are tracked only for numeric columns, taking the
		// maximum, so "1.25" and "3.5" give 2.
		final int[] fieldLength = new int[fieldName.length];
		final int[] decimalLength = new int[fieldName0.length];
		for (int ii=0; ii<fieldLength.length; ii++) {fieldLength[ii] = 1;} //デフォルト1桁
		for (int ii=0; ii<inPoints.length; ii++) {
			final String chk0 = (String) inPoints[ii].getSource();
			final String[] array0 = StringUtil.parseStandard(chk0);
			if (array0 == null) {continue;}
			for (int jj=0; (jj<array0.length) && (jj<fieldLength.length); jj++) {
				if (array0[jj] == null) {continue;}
				if (array0[jj].length() > fieldLength[jj]) {
					fieldLength[jj] = array0[jj].length();
				}
				if (fieldType[jj] == 'N') {
					final int decimalDigit = StringUtil.getDecimalPlace(array0[jj]);
					if (decimalDigit > decimalLength[jj]) {
						decimalLength[jj] = decimalDigit;
					}
				}
			}
		}

		//フィールド名の確認
		for (int ii=0; ii<fieldName.length; ii++) {
			Chk.wrt("CSVCsvToPointShp0Action::process04 fieldName1["+ii+"]=["+fieldName[ii]+"]" +
					" fieldLength="+fieldLength[ii] + " decimalLength=" + decimalLength[ii]);
		}

		final int[] fieldIdx0 = new int[fieldName0.length];
		final int[] fieldIdx1 = new int[fieldName0.length];
		final SHPData inShps = new SHPData(
				11, outFile.getName(), outFile.getAbsolutePath(),
				fieldName, fieldType, fieldLength, decimalLength, fieldIdx0, fieldIdx1,
				appMediator.getLandReport()
		);
		inShps.setEditable();

		//ポイントレコード追加
		addPointRecords(inPoints, fieldName.length, inShps);

		// Counts live point records; when none were added no file is written.
		final int polygonCount = inShps.getRecordCountAlive(); //有効ポイント数
		if (polygonCount > 0) {
			//ライセンス
			final boolean isWriteFile = !hasLicense;
			final String existText = "ポイント数="+Fmt.insertComma(polygonCount);
			SHPWriteUtil.writeShpFile(inShps, outFile, landReport, existText, isWriteFile);
		}
	}

	/**
	 * ポイントレコード追加
	 */
	private void addPointRecords(
			final Point3s[] inPoints,
			final int fieldCount, //フィールド数
			final SHPData inShps) {
		// Plane coordinate system selected in the dialog, used for every point of this file.
		final int coordNumber = csvCsvToPointShp0Dialog.getCoordSystemNumber();

		for (int ii=0; ii<inPoints.length; ii++) {

			// The point's x holds longitude and its y holds latitude, as read by readPointFile0.
			final double longitude = inPoints[ii].x;
			final double latitude = inPoints[ii].y;

			//z [ft] -> [m]
			final double centerZ2 = FEET_TO_METER * inPoints[ii].z;

			// The first point that cannot be projected stops the loop. Records added before it
			// stay in inShps and are still written by processRecords.
			if (!BL2XY.calcXYDegree(longitude, latitude, coordNumber)) {
				landReport.report(Reportable.WARNING, "緯度="+latitude+" 経度="+longitude+"からXY座標が計算できません");
				ErrorLog.println("CSVCsvToPointShp0Action::process05 cannot get x y for ii=" + ii);
				return;
			}

			//経緯度x,y -> 平面直角座標系x,y
			final double x = BL2XY.coordinateX;
			final double y = BL2XY.coordinateY;

			//ポイント追加
			final String[] items0 = StringUtil.parseStandard((String) inPoints[ii].getSource());
			// A row that cannot be split is skipped even though it was already projected.
			if (items0 == null) {continue;}
			final SHPRecord inShp = inShps.createNewRecord();
			// Cells are stored as strings by column index. Cells beyond fieldCount are dropped,
			// and missing or null cells stay unset.
			for (int jj=0; (jj<items0.length) && (jj<fieldCount); jj++) {
				if (items0[jj] == null) {continue;}
				inShp.setAttributeString(jj, items0[jj]);
			}
			// The point takes the projected x and y and the height in meters.
			inShp.addElement(new SHPPoint(x, y, centerZ2, true, true, inShp));
			inShps.addRecord(inShp);
		}
	}

}
