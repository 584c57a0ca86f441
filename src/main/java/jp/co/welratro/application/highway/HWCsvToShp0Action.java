/*
 * Converts every CSV file in a chosen folder whose rows hold longitude, latitude and height into a
 * Z shapefile with a projection file, a ".blzxy" coordinate listing, and a prefixed copy of the
 * source CSV. processDialog shows and reuses the settings dialog, and process00 reads the folder
 * and coordinate-system choices from it, so the dialog must have been created first. process01
 * loops over the files, process02 checks each file's matching definition CSV, createShpData builds
 * the attribute schema from that definition, and process03 groups data rows into records that
 * process04 projects to plane X/Y.
 */
package jp.co.welratro.application.highway;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class HWCsvToShp0Action extends WelraTroAction {
	/**
	 * シリアル番号
	 */
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVをSHPに変換";
	private static final String ENCODING_UTF8 = "UTF-8";
	/**
	 * The definition file for "a.csv" is "shape_def_a.csv" in the definition folder.
	 */
	private static final String SHAPE_DEF_ = "shape_def_"; // CSVファイル定義ファイル接頭辞
	/**
	 * The definition's first row must have at least 8 columns and its 8th column must begin with
	 * this text.
	 */
	private static final String KEY_DEFINE = "WelraTroSystems-Highway";
	/**
	 * Default field names are this prefix plus a zero-padded 3-digit index, e.g. TABLE001.
	 */
	private static final String PREFIX = "TABLE";

	private HWCsvToShp0Dialog hwCsvToShp0Dialog;
	/**
	 * Counts the coordinate lines written to the current ".blzxy" file; process03 resets it for
	 * each CSV and reports it once the file is saved.
	 */
	private int countSaveBlxy;

	public HWCsvToShp0Action(boolean enabled, AppMediator mediator) {
		super(MENU_NAME, enabled, mediator);
		// ライセンス無くても変換可能にする
		hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		if (!hasLicense) {
			if (!hasLicense) {
				// When there is no license the user must confirm that only part of the data will
				// be saved; declining cancels the whole action.
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
					return false;
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once and then re-initialized on later runs.
		if (hwCsvToShp0Dialog == null) {
			hwCsvToShp0Dialog = new HWCsvToShp0Dialog(MENU_NAME, super.appMediator);
			hwCsvToShp0Dialog.initialize();
			hwCsvToShp0Dialog.pack();
			hwCsvToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			hwCsvToShp0Dialog.initialize();
		}
		hwCsvToShp0Dialog.setVisible(true);
		if (!hwCsvToShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo info, CheckInfo info2, Rect3d rect3d) {
		process01(info);
		return true;
	}

	/** CSVをSHPに変換します */
	private void process01(CheckInfo info) {
		File openCsvBLdir = new File(hwCsvToShp0Dialog.getOpenCsvBL());
		// A null result means no CSV list could be produced, and nothing is converted.
		File[] files = CSVFileUtil.listupCsvFiles(openCsvBLdir, landReport);
		if (files == null) {
			return;
		}
		// Every output name starts with the input folder name, e.g. folder "road" and "a.csv" give
		// "road_a.shp", "road_a.blzxy" and "road_a.csv".
		String csvFilesPrefix = openCsvBLdir.getName() + "_";
		File openCsvDefDir = new File(hwCsvToShp0Dialog.getOpenCsvDef());
		if (!openCsvDefDir.exists()) {
			landReport.report(Reportable.WARNING, "変換設定CSVのフォルダ「" + openCsvDefDir + "」がありません");
		}
		// シェープファイル出力フォルダの取得
		File saveShpDir = null;
		String saveShpFol = hwCsvToShp0Dialog.getSaveShp();
		// With an empty output setting saveShpDir stays null, and new File(null, name) then
		// resolves the outputs against the working directory.
		if (saveShpFol != null && saveShpFol.length() > 0) {
			saveShpDir = new File(hwCsvToShp0Dialog.getSaveShp());
			if (!saveShpDir.exists()) {
				landReport
						.report(Reportable.WARNING, "出力シェープファイル保存フォルダ" + saveShpDir.getAbsolutePath() + "がありません");
				return;
			}
		}

		/** 進捗の全体数をファイル数に設定 */
		measureCountAll = files.length;
		// Progress is counted in files; each file's report rows are shown after it is processed,
		// and a cancel stops the loop after the current file.
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();

			process02(files[i], openCsvDefDir, csvFilesPrefix, saveShpDir, info);
			if (measureCanceled) {
				// ユーザーによるキャンセル
				break;
			}
			appMediator.showReportLastRow();
		}
		// 接頭辞を付けてコピー
		for (int i = 0; i < files.length; i++) {
			File csvFileInList = files[i];

			File csvMainDir = new File(saveShpDir, csvFilesPrefix + csvFileInList.getName());
			// コピー実行
			if (Util.copyFileStream(csvFileInList.getAbsolutePath(), csvMainDir.getAbsolutePath())) {
				landReport.reportSave(csvMainDir);
			}
		}
		appMediator.showReportLastRow();
	}

	/** CSVファイルと定義ファイルを読み込んで変換する */
	private void process02(File csvFile, File csvDefFile, String csvFilesPrefix, File saveShpDir, CheckInfo info) {
		// 読み込んでいるCSVファイルの種別を判定
		String csvFileName = csvFile.getName();

		// -1 marks a file name that is not a known CSV type; such files are only logged.
		int csvDataType = HWDefine.getCsvDataTypeCsv(csvFileName);
		if (csvDataType == -1) {
			Chk.wrt("HWCsvToShp0Action::process02 not yet " + csvFileName);
			return;
		}
		// Types without longitude/latitude/height rows are skipped without a report.
		if (!HWDefine.hasRowBLH(csvDataType)) {
			return;
		}
		// 変換元csvの読み込み
		CSVData csvDataCsv = CSVData.readCsvFile(csvFile, ENCODING_UTF8, landReport);
		if (csvDataCsv == null) {
			return;
		}
		// 定義ファイルの読み込み
		File csvDefFile2 = new File(csvDefFile, SHAPE_DEF_ + csvFileName);
		if (!csvDefFile2.exists()) {
			landReport.report(Reportable.WARNING, csvDefFile2.getAbsolutePath() + "がありません");
			return;
		}
		CSVData csvDefData = CSVData.readCsvFile(csvDefFile2, landReport);
		if (csvDefData == null) {
			landReport.report(Reportable.WARNING, csvDefFile2.getAbsolutePath() + "がリードできません");
			return;
		}
		// A usable definition needs at least two rows, and its first row is checked for the key.
		if (csvDefData.getRowCount() < 2) {
			landReport.report(Reportable.WARNING,
					csvDefFile2.getAbsolutePath() + "の行数が2行より少なく、定義ファイルではありません");
			return;
		}
		if (csvDefData.getColumnCount(0) < 8) {
			landReport.report(Reportable.WARNING,
					csvDefFile2.getAbsolutePath() + "の1行目の列数が8より少なく、定義ファイルではありません");
			return;
		}

		String key = csvDefData.getString(0, 7);
		// indexOf(KEY_DEFINE) != 0 rejects any cell that does not start with the key, even when
		// the key appears later in the text.
		if (key == null || key.indexOf(KEY_DEFINE) != 0) {
			landReport.report(Reportable.WARNING,
					csvDefFile2.getAbsolutePath() + "の1行8列が「WelraTroSystems-Highway」ではなく、定義ファイルではありません");
			return;
		}
		// 定義ファイルのキーデータが該当するものを処理
		process03(csvDataType, csvFile, csvDataCsv, csvDefData, csvFilesPrefix, saveShpDir);
	}

	/** CSVをシェープファイルと座標一覧ファイルに変換する */
	private void process03(int csvDataType, File csvFile, CSVData csvDataCsv, CSVData csvDefData,
			String csvFilesPrefix, File saveShpDir) {
		// Null here means the definition yielded no fields or the CSV type has no shape type.
		SHPData shpData = createShpData(csvDataType, csvFile, csvDefData, csvFilesPrefix, saveShpDir);
		if (shpData == null) {
			ErrorLog.println("HWCsvToShp0Action::process03 shpData is null for csvDataType=" + csvDataType);
			return;
		}
		countSaveBlxy = 0;
		String bodyName = StringUtil.getBodyName(csvFile.getName());
		File saveCsv3File = new File(saveShpDir, csvFilesPrefix + bodyName + ".blzxy");
		PrintStream printStream = null;
		// If the listing cannot be opened, printStream stays null and the shapefile is still
		// built, just without the listing.
		try {
			FileOutputStream fos = new FileOutputStream(saveCsv3File);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			printStream = new PrintStream(bos);
			String colName = "経度,緯度,高さ,数学X,数学Y";
			printStream.println(colName);
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, saveCsv3File.getAbsolutePath() + "を保存のため開くことができません");
		}
		ArrayList arrayListString = new ArrayList(1000);
		int rowCount = csvDataCsv.getRowCount();
		// In polyline mode a row with 4 or more columns starts a new record and shorter rows add
		// vertices to it; e.g. rows A(6 columns), b(3), c(3), D(6) give records [A,b,c] and [D].
		// Row 0 is the header and is skipped.
		if (shpData.isPoly()) {
			for (int i = 1; i < rowCount; i++) {
				String[] rowArray = csvDataCsv.getString(i);
				if (rowArray == null || rowArray.length == 0) {
					continue;
				}
				if (rowArray.length >= 4) {
					// 4列以上の行は新しいレコードの始まり
					if (arrayListString.isEmpty()) {
						// 新規追加
					} else {
						process04(arrayListString, shpData, printStream);
						arrayListString.clear();
					}
				}
				arrayListString.add(rowArray);
			}
			// The last group has no following start row to flush it, so it is written here.
			if (!arrayListString.isEmpty()) {
				process04(arrayListString, shpData, printStream);
				arrayListString.clear();
			}
		} else {
			// In point mode each non-empty row becomes its own one-row record.
			for (int i = 1; i < rowCount; i++) {
				String[] rowArray = csvDataCsv.getString(i);
				if (rowArray == null || rowArray.length == 0) {
					continue;
				}
				arrayListString.add(rowArray);
				process04(arrayListString, shpData, printStream);
				arrayListString.clear();
			}
		}
		if (printStream != null) {
			printStream.close();
			// The listing is kept only if at least one record was added; otherwise the file is
			// deleted.
			if (shpData.hasData()) {
				landReport.reportSave(saveCsv3File, "ポイント数=" + Fmt.insertComma(countSaveBlxy));
			} else {
				saveCsv3File.delete();
			}
		}

		if (!shpData.hasData()) {
			landReport.report(Reportable.ATTENTION,
					csvFile.getAbsolutePath() + "にはデータが記録されていないので、シェープファイルが作成できません");
			return;
		}
		boolean unLicenseMode = !this.hasLicense;
		if (shpData.isPoly()) {
			// The unlicensed flag is passed to the writer, which handles the partial-save mode.
			SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, appMediator.getLandReport(),
					unLicenseMode);
		} else {
			SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, unLicenseMode);
		}
		int fixCoordinateSystem = hwCsvToShp0Dialog.getCoordSystemNumber();
		// The projection file uses the same coordinate-system number that process04 used for the
		// X/Y projection.
		PRJWriter.writePrjFile(shpData.getFullName(), fixCoordinateSystem, landReport);
	}

	/**
	 * Builds one shapefile record from a group of rows and returns false for an empty group or
	 * when a point cannot be projected; in that case the record is never passed to addRecord.
	 */
	private boolean process04(ArrayList arrayListString, SHPData shpData, PrintStream printStream3) {
		if (arrayListString.isEmpty()) {
			ErrorLog.println("HWCsvToShp0Action::process04 arrayListString empty");
			return false;
		}
		int fixCoordinateSystem = hwCsvToShp0Dialog.getCoordSystemNumber();
		Object[] objArray = arrayListString.toArray();
		Polyline3d polylineBLH = new Polyline3d(objArray.length);
		SHPRecord shpRecord = shpData.createNewRecord();
		for (int i = 0; i < objArray.length; i++) {
			String[] stringArray = (String[]) objArray[i];
			// Every column of the group's first row, including the coordinate columns, becomes the
			// attribute with the same index.
			if (i == 0) {
				// 属性値の書き込み
				for (int j = 0; j < stringArray.length; j++) {
					if (stringArray[j] != null) {
						shpRecord.setAttributeString(j, stringArray[j]);
					}
				}
			}
			double degreeL = StringUtil.parseDouble(stringArray[0]); // 経度
			double degreeB = StringUtil.parseDouble(stringArray[1]); // 緯度
			double degreeH = StringUtil.parseDouble(stringArray[2]); // 高さ
			// calcXYDegree reports success and leaves its result in the static fields coordinateX
			// and coordinateY, so those are read immediately after the call.
			if (!BL2XY.calcXYDegree(degreeL, degreeB, fixCoordinateSystem)) {
				ErrorLog.println("HWCsvToShp0Action::process04 cannot calx xy degreeL=" + degreeL + " degreeB=" + degreeB);
				return false;
			}
			double coordinateX = BL2XY.coordinateX;
			double coordinateY = BL2XY.coordinateY;
			polylineBLH.add(coordinateX, coordinateY, degreeH);
			if (printStream3 != null) {
				StringBuilder sb = new StringBuilder(200);
				// Each listing line keeps the original longitude, latitude and height text and
				// then adds the computed X and Y, matching the header written in process03.
				sb.append(stringArray[0]).append(",").append(stringArray[1]).append(",").append(stringArray[2]);
				sb.append(",").append(coordinateX).append(",").append(coordinateY);
				printStream3.println(sb.toString());
				countSaveBlxy++;
			}
			// The geometry is attached only after the last row: a polyline through every projected
			// vertex, or, in point mode, a point at the only row's coordinates.
			if (i == objArray.length - 1) {
				if (shpData.isPoly()) {
					shpRecord.addElement(new SHPPolyline(polylineBLH, true, false, shpRecord));
				} else {
					SHPPoint shpPoint = new SHPPoint(coordinateX, coordinateY, degreeH, true, false, shpRecord);
					shpRecord.addElement(shpPoint);
				}
				// レコードの追加
				shpData.addRecord(shpRecord);
			}
		}
		return true;
	}

	/**
	 * SHPDataの作成<br>
	 * 
	 * @param csvFile
	 *            変換元のCSVファイル
	 */
	private SHPData createShpData(int csvDataType, File csvFile, CSVData csvDefData, String csvFilesPrefix,
			File saveShpDir) {
		int countTenAttr = 0;
		int csvDefDataRowCount = csvDefData.getRowCount();
		// Fields are the consecutive leading rows that have at least 3 columns and a non-empty
		// first cell; the first row that fails ends the count, so later rows are ignored. Row 0,
		// which carries the key, is also a field.
		for (int i = 0; i < csvDefDataRowCount; i++) {
			String[] rowArray = csvDefData.getString(i);
			if (rowArray == null || rowArray.length < 3 || rowArray[0] == null || rowArray[0].length() <= 0) {
				break;
			}
			countTenAttr = i + 1;
		}
		if (countTenAttr == 0) {
			ErrorLog.println("HWCsvToShp0Action::createShpData rowLength=" + countTenAttr);
			return null;
		}
		String[] names = new String[countTenAttr];
		char[] types = new char[countTenAttr];
		int[] lengths = new int[countTenAttr];
		int[] decSuu = new int[countTenAttr];
		int[] faps = new int[countTenAttr];
		int[] cars = new int[countTenAttr];
		for (int i = 0, csvDefRowInfo = 0; i < countTenAttr; i++, csvDefRowInfo++) {

			// Defaults before the definition is applied: the third field becomes "TABLE003", type
			// C, length 1, 0 decimals.
			names[csvDefRowInfo] = PREFIX + Fmt.fmtZero(i + 1, 3);
			types[csvDefRowInfo] = 'C';
			lengths[csvDefRowInfo] = 1;
			decSuu[csvDefRowInfo] = 0;
			faps[csvDefRowInfo] = 0;
			cars[csvDefRowInfo] = 0;

			/*
			 * 定義CSV : [フィールド名],[型],[長さ],[小数点以下の桁数],...
			 * SHP : Attribute [フィールド名],[型],[長さ],[小数点以下の桁数]
			 */
			if (i < csvDefData.getRowCount()) {
				// フィールド名は10byteまでの縛り．特に日本語に注意
				int count = csvDefData.getColumnCount(i);
				if (count > 0) {
					String fieldName = csvDefData.getString(i, 0);
					if (fieldName != null && fieldName.length() > 0) {
						// The 10-byte limit is measured in the platform default encoding, so a
						// name that fails keeps its default with a warning.
						if (fieldName.getBytes().length <= 10) {
							names[csvDefRowInfo] = fieldName;
						} else {
							landReport.report(Reportable.WARNING,
									"定義CSVの" + (i + 1) + "行のフィールド名[" + fieldName + "]は長すぎます");
						}
					}
				}
				if (count > 1) {
					String temp = csvDefData.getString(i, 1);
					if (temp != null && temp.length() > 0) {
						char tempChar = temp.charAt(0);
						// Only N and F change the type, and both take their decimal count from the
						// 4th column; any other letter leaves the field as C.
						if (tempChar == 'N') {
							// 型が「N」であれば，SHPでもNとし，4列目を小数点以下の桁数とする
							types[csvDefRowInfo] = 'N';
							if (count > 3) {
								temp = csvDefData.getString(i, 3);
								if (temp != null && temp.length() > 0 && StringUtil.isNumber(temp)) {
									int decimalCount = StringUtil.parseInt(temp);
									if (decimalCount > decSuu[csvDefRowInfo]) {
										decSuu[csvDefRowInfo] = decimalCount;
									}
								}
							}
						} else if (tempChar == 'F') {
							// 型が「F」であれば，SHPでもFとし，4列目を小数点以下の桁数とする
							types[csvDefRowInfo] = 'F';
							if (count > 3) {
								temp = csvDefData.getString(i, 3);
								if (temp != null && temp.length() > 0 && StringUtil.isNumber(temp)) {
									int decimalCount = StringUtil.parseInt(temp);
									if (decimalCount > decSuu[csvDefRowInfo]) {
										decSuu[csvDefRowInfo] = decimalCount;
									}
								}
							}
						}
					}
				}
				if (count > 2) {
					String temp = csvDefData.getString(i, 2);
					if (temp != null && temp.length() > 0 && StringUtil.isNumber(temp)) {
						int fieldLength = StringUtil.parseInt(temp);
						// Lengths over 254 are clamped to 254, and the length only replaces the
						// default 1 when it is larger, so 0 or a negative value stays 1.
						if (fieldLength > 254) {
							landReport.report(Reportable.WARNING,
									"定義CSVの" + (i + 1) + "行のフィールド長=" + fieldLength + "はシェープファイルでの最大値254より長すぎます");
							fieldLength = 254;
						}
						if (fieldLength > lengths[csvDefRowInfo]) {
							lengths[csvDefRowInfo] = fieldLength;
						}
					}
				}
			}
		}
		// シェープタイプ 11:PointZ 13:PolyLineZ 15:PolygonZ
		int shapeType = 0;
		// Types 1, 3, 5, 6 and 7 become points (11), types 0, 2, 4 and 8 polylines (13), type 9
		// polygons (15), and any other type gives null.
		switch (csvDataType) {
		case 0:
			shapeType = 13;
			break;
		case 1:
			shapeType = 11;
			break;
		case 2:
			shapeType = 13;
			break;
		case 3:
			shapeType = 11;
			break;
		case 4:
			shapeType = 13;
			break;
		case 5:
		case 6:
		case 7:
			shapeType = 11;
			break;
		case 8:
			shapeType = 13;
			break;
		case 9:
			shapeType = 15;
			break;
		default:
			ErrorLog.println("HWCsvToShp0Action::createShpData unknown csvDataType=" + csvDataType);
			return null;
		}
		String bodyName = StringUtil.getBodyName(csvFile.getName());
		File saveShpFile = new File(saveShpDir, csvFilesPrefix + bodyName + ".shp");
		SHPData shpData = new SHPData(shapeType, saveShpFile.getName(), saveShpFile.getAbsolutePath(), names, types,
				lengths, decSuu, faps, cars, landReport);
		// The data is marked editable before process03 adds records to it.
		shpData.setEditable();
		return shpData;
	}

}
