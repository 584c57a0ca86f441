/*
 * Reads point files and works out which map sheets the points fall in. It then writes each sheet's
 * outline and statistics to DXF, SHP, CSV and KML files, and adds each sheet to the result
 * checker. process00 runs process01, which creates the per-run map keyed by sheet name and calls
 * process02 to check the input path. process02 then reads one file, or every file in a folder with
 * the chosen extension, through process03. The point reader calls addPoint for each point, and
 * process10 adds that point's count and 3D bounds to its sheet. process20 then sorts the sheets by
 * name and calls each saver in turn. The dialog must first be built by processDialog or
 * processDialogForBatch, because every later step reads its settings from it.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 点ファイル(csv/txt/dat)を読み込み、点を含む図郭ごとの情報をDXF/SHP/CSV/KMLに保存する。
 */
public class CSVToSheetInfo0Action extends WelraTroAction implements PointProcessable {

	private static final long serialVersionUID = 1;

	private static final String MENU_NAME = "CSVから図郭情報";

	// SHPフィールド名
	private static final String FIELD_NAME_SHEET = "図郭";
	/**
	 * Together with the sheet field name above, these are the fallback SHP attribute names, used
	 * when DBFDataUtil.checkFieldName returns null for a name entered in the dialog.
	 */
	private static final String FIELD_NAME_COUNT = "ポイント数";
	private static final String FIELD_NAME_DENSITY = "密度";

	/**
	 * The same precision is used for the SHP density field and for the density shown in the
	 * checker label.
	 */
	private static final int DECIMAL_PLACE_DENSITY = 3;

	/**
	 * Maps a sheet name to its DataSet. It exists only while process01 runs: it is created before
	 * reading and set back to null after saving, so addPoint depends on being called inside that
	 * window.
	 */
	private HashMap hashMapDataSet;

	/**
	 * Built on first use and then reused, so settings carry over between runs.
	 */
	private CSVToSheetInfo0Dialog csvToSheetInfo0Dialog;

	/**
	 * コンストラクタ
	 * @param isBatchAppli バッチアプリかどうか
	 * @param appMediator 仲介者
	 */
	public CSVToSheetInfo0Action(boolean isBatchAppli, AppMediator appMediator) {
		super(MENU_NAME, isBatchAppli, appMediator);
		return;
	}

	/**
	 * ライセンスが設定されているかチェック
	 */
	private void processCheckLicense() {

		// Either option is enough to grant the license. This method only sets the flag to true and
		// never clears it.
		if (OptOpt.optionAerotech() == true) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}

		return;
	}

	/**
	 * メニューから処理を開始する<br>
	 * ダイアログを表示して、条件を入力する
	 * @return 正常にダイアログが処理できた場合true、キャンセルされた場合false
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// ライセンス登録されていない場合
		if (hasLicense == false) {
			// Without a license the user must agree to go on with reduced output, and declining
			// ends the command before the dialog opens.
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
				return false;
			}
		}

		String menuName = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();

		// Only the first call packs and centres the dialog; later calls re-run initialize, so the
		// window keeps its position.
		if (this.csvToSheetInfo0Dialog == null) {
			this.csvToSheetInfo0Dialog = new CSVToSheetInfo0Dialog(MENU_NAME, menuName, null, appMediator);
			this.csvToSheetInfo0Dialog.initialize();
			this.csvToSheetInfo0Dialog.pack();
			this.csvToSheetInfo0Dialog.setLocationToCenter(parent);
		} else {
			this.csvToSheetInfo0Dialog.initialize();
		}

		// ダイアログ表示
		this.csvToSheetInfo0Dialog.setVisible(true);

		// A false isOK means the dialog was cancelled, and the run does not start.
		if (this.csvToSheetInfo0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理を開始する<br>
	 * ダイアログは表示せず、iniファイルの設定で初期化する<br>
	 * @param iniFile 設定ダイアログの初期値
	 * @param reportable 報告オブジェクト
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {

		// Batch mode asks nothing when the license is missing; process01 logs a warning instead.
		processCheckLicense();

		String menuName = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();

		if (this.csvToSheetInfo0Dialog == null) {
			this.csvToSheetInfo0Dialog = new CSVToSheetInfo0Dialog(MENU_NAME, menuName, iniFile, appMediator);
			this.csvToSheetInfo0Dialog.initialize();
			this.csvToSheetInfo0Dialog.pack();
			this.csvToSheetInfo0Dialog.setLocationToCenter(parent);
		} else {
			// A reused dialog receives the new ini file through updateIni before initialize runs
			// again; on first creation the file goes to the constructor instead.
			this.csvToSheetInfo0Dialog.updateIni(true, iniFile);
			this.csvToSheetInfo0Dialog.initialize();
		}

		return;
	}

	/**
	 * 測定開始<br>
	 * @param userChecker ユーザー指定のチェッカー
	 * @param resultChecker 結果を追加するチェッカー
	 * @param orgArea ユーザーが指定した検定範囲。0以下の場合は制限なし。
	 * @return 正常ならtrue
	 */
	@Override
	public boolean process00(CheckInfo userChecker, CheckInfo resultChecker, Rect3d orgArea) {

		// Always returns true; problems are shown through warning dialogs and the report instead
		// of the return value.
		process01(userChecker, resultChecker, orgArea);

		return true;
	}

	/**
	 * process00から呼び出される
	 * @param userChecker ユーザー指定のチェッカー
	 * @param resultChecker 結果を追加するチェッカー
	 * @param orgArea ユーザーが指定した検定範囲。0以下の場合は制限なし。
	 */
	private void process01(CheckInfo userChecker, CheckInfo resultChecker, Rect3d orgArea) {

		// In batch mode this warning is the only sign that the output will be reduced.
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		// 初期化
		this.hashMapDataSet = new HashMap();

		// ポイント追加
		process02(userChecker, resultChecker, orgArea);

		System.gc();
		appMediator.updateMemoryStatus();

		// 保存
		process20(resultChecker);

		// 初期化
		this.hashMapDataSet = null;

		System.gc();
		appMediator.updateMemoryStatus();

		return;
	}

	public void process02(CheckInfo userChecker, CheckInfo resultChecker, Rect3d orgArea) {

		// ログ表示
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + this.csvToSheetInfo0Dialog.getCoordSystemNumber());

		String mapLevelStr = null;
		// The 2500 four-split flag takes precedence over the map level in the log line, while
		// process10 passes both values to SheetUtil.
		if (this.csvToSheetInfo0Dialog.isMapLevel2500Four()) {
			mapLevelStr = "地図情報レベル = 2500の4分割";
		} else {
			mapLevelStr = "地図情報レベル = " + this.csvToSheetInfo0Dialog.getMapLevel();
		}
		landReport.report(Reportable.REPORT, mapLevelStr);

		// フォルダ対象の場合
		if (this.csvToSheetInfo0Dialog.isFileOrFolderFile() == false) {

			String filePathFolder = this.csvToSheetInfo0Dialog.getOpenCsv();

			// Each failed check shows a warning and returns, leaving the map empty so that nothing
			// is saved.
			if ((filePathFolder == null) || (filePathFolder.length() == 0)) {
				this.appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File folder = new File(filePathFolder);

			if (folder.exists() == false) {
				this.appMediator.showWarningDialog("フォルダ[" + filePathFolder + "]がありません");
				return;
			}
			if (folder.isDirectory() == false) {
				this.appMediator.showWarningDialog("フォルダ[" + filePathFolder + "]はフォルダではありません");
				return;
			}

			// 対象ファイルを取得する
			File[] folderFiles = folder.listFiles();
			// listFiles returns null for an I/O error as well as for a non-directory, so both
			// cases end up here.
			if ((folderFiles == null) || (folderFiles.length == 0)) {
				this.appMediator.showWarningDialog("フォルダ[" + filePathFolder + "]にファイルがありません");
				return;
			}

			// ログ表示
			landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());

			// 対象ファイル抽出
			String extension = "csv";
			// Defaults to csv. The checks below run in order and the last true flag wins, so dat
			// beats txt, and txt beats csv.
			if (this.csvToSheetInfo0Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (this.csvToSheetInfo0Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (this.csvToSheetInfo0Dialog.isFormatDat()) {
				extension = "dat";
			}

			// Only direct entries of the folder are checked, not subfolders, and a file is kept
			// only when its extension matches the chosen format.
			ArrayList alContent = new ArrayList(folderFiles.length);
			for (int ii = 0; ii < folderFiles.length; ii++) {
				if (StringUtil.isSameExtension(folderFiles[ii].getName(), extension)) {
					alContent.add(folderFiles[ii]);
				}
			}

			if (alContent.isEmpty()) {
				this.appMediator.showWarningDialog("フォルダ[" + filePathFolder + "]には拡張子" + extension + "のファイルがありません");
				return;
			}

			// 変換
			Object[] alContentObj = alContent.toArray();
			File[] altContent = new File[alContentObj.length];
			System.arraycopy(alContentObj, 0, altContent, 0, alContentObj.length);

			for (int ii = 0; ii < altContent.length; ii++) {
				// 現在処理中メッセージ更新
				this.measureString0 = (ii + 1) + " / " + altContent.length + " リード " + altContent[ii].getAbsolutePath();

				// プロセス
				process03(altContent[ii], resultChecker, orgArea);

			}

		}

		// 単体ファイル対象の場合
		else {
			// ファイル選定と読み込み
			String filePathFile = this.csvToSheetInfo0Dialog.getOpenCsv();
			if ((filePathFile == null) || (filePathFile.length() == 0)) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File file = new File(filePathFile);
			if (file.exists() == false) {
				this.appMediator.showWarningDialog("ファイル[" + filePathFile + "]がありません");
				return;
			}

			if (file.isFile() == false) {
				this.appMediator.showWarningDialog("ファイル[" + filePathFile + "]はファイルではありません");
				return;
			}

			// ログ表示
			landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());

			// プロセス
			process03(file, resultChecker, orgArea);
		}

		return;
	}

	/**
	 * 単体ファイルを処理する<br>
	 * @param file ファイル
	 * @param resultChecker ポイントデータを追加するチェッカー
	 * @param orgArea ユーザーが指定した検定範囲。0以下の場合は制限なし。
	 */
	private void process03(File file, CheckInfo resultChecker, Rect3d orgArea) {

		// Zero-based column positions of the X, Y and Z values, taken from the dialog.
		int colMathX = this.csvToSheetInfo0Dialog.getColumnIndexMathX();
		int colMathY = this.csvToSheetInfo0Dialog.getColumnIndexMathY();
		int colMathZ = this.csvToSheetInfo0Dialog.getColumnIndexMathZ();
		boolean hasZ = true;
		double numberN = 0.0;
		// When the file has a header, reading starts at row 1 so the header line is skipped.
		int startRow = (this.csvToSheetInfo0Dialog.hasHeader()) ? 1 : 0;

		// 点ファイル読み込み
		int countPoint = TXTReadPointUtil.readPointFileToPointProcessable(file, colMathX, colMathY, colMathZ, hasZ, numberN, startRow, this, this, this.landReport);

		// A file with no points is skipped without a log line.
		if (countPoint <= 0) {
			return;
		}

		Chk.wrt("CSVToSheetInfo0Action::process03=" + countPoint);

		// ログ表示
		landReport.report(Reportable.REPORT, file.getAbsolutePath() + " 点数=" + Fmt.insertComma(countPoint));

		// LastRow
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		return;
	}

	////*//////////////////////////////////////////////////////////////
	/// PointProcessable
	///////////////////////////////////////////////////////////////////

	@Override
	public void addPoint(org.jogamp.vecmath.Point3d pt_math, Object receptor) {
		// The receptor must be a String or null, or the cast throws ClassCastException.
		String stringSampleNumber = (String) receptor;
		process10(pt_math, stringSampleNumber);
		return;
	}

	////*//////////////////////////////////////////////////////////////
	/// 点データ読み込み
	///////////////////////////////////////////////////////////////////

	/**
	 * 点を読み込む<br>
	 * @param pt_math 点(数学座標系である必要がある)
	 * @param receptor 点の属性
	 */
	private void process10(org.jogamp.vecmath.Point3d pt_math, String receptor) {

		// The settings are read from the dialog again for every point.
		int rectNumber = this.csvToSheetInfo0Dialog.getCoordSystemNumber();
		int mapLevel = this.csvToSheetInfo0Dialog.getMapLevel();
		boolean isMapLevel2500Four = this.csvToSheetInfo0Dialog.isMapLevel2500Four();
		Rect2d rect2dSheet = new Rect2d();

		// sheetNameと矩形を取得
		String sheetName = SheetUtil.calcSheetRectFromPoint(rectNumber, mapLevel, isMapLevel2500Four, false, pt_math.x, pt_math.y, rect2dSheet, this.landReport);
		if (sheetName == null) {
			Chk.wrt("CSVToSheetInfo0Action::process10 null stirng");
			return;
		}

		// データ処理
		DataSet dataSet = (DataSet) this.hashMapDataSet.get(sheetName);
		// The first point of a sheet creates a DataSet with a count of 1 and a zero-size box at
		// that point. Later points enlarge the box and add one to the count, so three points in
		// one sheet give a count of 3.
		if (dataSet == null) {
			// 新規
			Rect3d rect3dPoint = new Rect3d(pt_math.x, pt_math.y, pt_math.z, pt_math.x, pt_math.y, pt_math.z);
			// Only the sheet rectangle computed for the first point is kept; later points reuse it
			// through the stored DataSet.
			DataSet ds = new DataSet(sheetName, rect2dSheet, rect3dPoint);
			this.hashMapDataSet.put(sheetName, ds);
		} else {
			// 範囲拡大
			dataSet.rect3dPoint.expand(pt_math.x, pt_math.y, pt_math.z);
			dataSet.countPoint++;
		}

		return;
	}

	/**
	 * 保存する
	 * @param resultChecker
	 */
	private void process20(CheckInfo resultChecker) {

		// DataSetがなければ、うまくいっていない
		if (this.hashMapDataSet.isEmpty()) {
			return;
		}

		// sheetNameソート
		Object[] hmObjArray = this.hashMapDataSet.values().toArray();
		DataSet[] dataSetArray = new DataSet[hmObjArray.length];
		System.arraycopy(hmObjArray, 0, dataSetArray, 0, hmObjArray.length);
		// DataSet.compareTo orders by sheet name, so every output lists sheets in ascending name
		// order.
		Arrays.sort(dataSetArray);

		for (int ii = 0; ii < dataSetArray.length; ii++) {
			Chk.wrt("CSVToSheetInfo0Action::process20 ii=" + ii + " " + dataSetArray[ii].sheetName + " " + dataSetArray[ii].countPoint);
		}

		// DXF保存
		processSaveDxf0(dataSetArray);

		// Cancellation is checked between the savers. After the KML step there is no check, so the
		// checker entries are always added once KML runs.
		if (this.measureCanceled == true) {
			return;
		}

		// SHP保存処理
		processSaveShp(dataSetArray);

		if (this.measureCanceled == true) {
			return;
		}

		// CSV保存
		processSaveCsv0(dataSetArray);

		if (this.measureCanceled == true) {
			return;
		}

		// KML保存
		processSaveKml0(dataSetArray);

		// 検定画面表示
		processConfirm0(dataSetArray, resultChecker);

		return;
	}

	/**
	 * DXF保存
	 */
	private void processSaveDxf0(DataSet[] dataSetArray) {

		// An empty path means the user wants no DXF, and the step is skipped.
		String filePath = this.csvToSheetInfo0Dialog.getSaveDxf();
		if ((filePath == null) || (filePath.length() == 0)) {
			return;
		}

		// A missing extension is appended, so "out" becomes "out.dxf".
		if (StringUtil.isSameExtension(filePath, "dxf") == false) {
			filePath = filePath + ".dxf";
		}

		File file = new File(filePath);

		// 座標拡大
		Rect3d rect3dAll = new Rect3d();
		for (int ii = 0; ii < dataSetArray.length; ii++) {
			rect3dAll.expand(dataSetArray[ii].rect3dPoint);
		}

		// DXFData設定
		DXFData dxfData = new DXFData(rect3dAll, file.getName(), file.getAbsolutePath());

		// レイヤー名を作成する(図郭名)
		for (int ii = 0; ii < dataSetArray.length; ii++) {
			String layerName = dataSetArray[ii].sheetName;
			// One layer per sheet, named after the sheet, so each outline and its label can be
			// toggled together.
			dxfData.addLayer(layerName, 7, 0);
		}

		double textHeight = this.csvToSheetInfo0Dialog.getTextHeight();
		// The label sits one tenth of its height in from the sheet's lower-left corner; a height
		// of 5.0 puts it 0.5 in on both axes.
		double textOffset = textHeight / 10.0;

		// 追加
		for (int ii = 0; ii < dataSetArray.length; ii++) {
			Rect2d sheetRect = dataSetArray[ii].rect2dSheet;
			// The outline is drawn at the highest Z found among that sheet's points.
			double z_math = dataSetArray[ii].rect3dPoint.maxZ;

			// Five vertices, with the first one repeated at the end to close the ring.
			Polyline3d polyline3d = new Polyline3d(5);
			polyline3d.add(sheetRect.minX, sheetRect.minY, z_math);
			polyline3d.add(sheetRect.maxX, sheetRect.minY, z_math);
			polyline3d.add(sheetRect.maxX, sheetRect.maxY, z_math);
			polyline3d.add(sheetRect.minX, sheetRect.maxY, z_math);
			polyline3d.add(sheetRect.minX, sheetRect.minY, z_math);

			String layerName = dataSetArray[ii].sheetName;
			dxfData.addPolyline(polyline3d, layerName);

			DXFText dxfText = new DXFText(dataSetArray[ii].sheetName,/* valueString */
					"STANDARD",/* string style name */
					sheetRect.minX + textOffset,/* left x */
					sheetRect.minY + textOffset,/* bottom y */
					z_math,/* left z */
					textHeight,/* height */
					textHeight,/* width relative */
					0.0,/* angle in revolute */
					false,/* isVertical */
					256 /* attribute */
			);

			dxfData.addText(dxfText, layerName, null);

		}

		ArrayList[][] faceMultiLayer = null;

		// ライセンス判定
		boolean isIgnoreVertexZ = false;
		// Without a license the writer is told to ignore vertex Z values.
		if (this.hasLicense == false) {
			isIgnoreVertexZ = true;
		}

		// 保存
		boolean isSuccess = dxfData.writeToFile(file.getAbsolutePath(), faceMultiLayer, isIgnoreVertexZ, this.landReport);
		// The save is reported only when writing succeeds; failures are left to the writer's own
		// report.
		if (isSuccess) {
			this.landReport.reportSave(file, "図郭の数=" + dataSetArray.length);
		}

		return;
	}

	/**
	 * SHP保存
	 */
	private void processSaveShp(DataSet[] dataSetArray) {

		String filePath = this.csvToSheetInfo0Dialog.getSaveShp();
		if ((filePath == null) || (filePath.length() == 0)) {
			return;
		}

		if (StringUtil.isSameExtension(filePath, "shp") == false) {
			filePath = filePath + ".shp";
		}

		File file = new File(filePath);

		// Three attributes: sheet name, point count and density.
		int fieldCount = 3;
		String[] fieldNames = new String[fieldCount];
		char[] fieldTypes = new char[fieldCount];
		int[] fieldSizes = new int[fieldCount];
		int[] fieldDecimals = new int[fieldCount];
		int[] fieldPositions = null;
		int[] fieldIndecies = null;

		// フィールド名取得
		String fieldName0 = this.csvToSheetInfo0Dialog.getShpFieldName0();
		String fieldName1 = this.csvToSheetInfo0Dialog.getShpFieldName1();
		String fieldName2 = this.csvToSheetInfo0Dialog.getShpFieldName2();

		// フィールド名チェック
		fieldName0 = DBFDataUtil.checkFieldName(fieldName0, this.landReport);
		fieldName1 = DBFDataUtil.checkFieldName(fieldName1, this.landReport);
		fieldName2 = DBFDataUtil.checkFieldName(fieldName2, this.landReport);

		if (fieldName0 == null) {
			fieldName0 = FIELD_NAME_SHEET;
		}
		if (fieldName1 == null) {
			fieldName1 = FIELD_NAME_COUNT;
		}
		if (fieldName2 == null) {
			fieldName2 = FIELD_NAME_DENSITY;
		}

		// フィールド名配列
		fieldNames[0] = fieldName0;
		fieldTypes[0] = 'C';
		// The width of the text field comes from the first sheet name in sorted order.
		fieldSizes[0] = dataSetArray[0].sheetName.length();

		fieldNames[1] = fieldName1;
		fieldTypes[1] = 'N';
		// Numeric fields are 10 wide, and density keeps DECIMAL_PLACE_DENSITY decimals.
		fieldSizes[1] = 10;

		fieldNames[2] = fieldName2;
		fieldTypes[2] = 'N';
		fieldSizes[2] = 10;
		fieldDecimals[2] = DECIMAL_PLACE_DENSITY;

		// SHP書き込みようデータ
		SHPData shpData = new SHPData(5, file.getName(), file.getAbsolutePath(), fieldNames, fieldTypes, fieldSizes, fieldDecimals, fieldPositions, fieldIndecies,
				this.landReport);
		shpData.setEditable();

		// レコード追加
		for (int ii = 0; ii < dataSetArray.length; ii++) {

			SHPRecord shpRecord = shpData.createNewRecord();

			// フィールド
			shpRecord.setAttributeString(0, dataSetArray[ii].sheetName);
			shpRecord.setAttributeInt(1, dataSetArray[ii].countPoint);
			shpRecord.setAttributeDouble(2, dataSetArray[ii].getDensity());

			// 要素
			Rect2d sheetRect = dataSetArray[ii].rect2dSheet;
			Polyline3d polyline3d = new Polyline3d(5);
			// The SHP outline is written flat at Z = 0, unlike the DXF outline, which uses the
			// maximum point Z.
			polyline3d.add(sheetRect.minX, sheetRect.minY, 0.0);
			polyline3d.add(sheetRect.maxX, sheetRect.minY, 0.0);
			polyline3d.add(sheetRect.maxX, sheetRect.maxY, 0.0);
			polyline3d.add(sheetRect.minX, sheetRect.maxY, 0.0);
			polyline3d.add(sheetRect.minX, sheetRect.minY, 0.0);
			// The ring is built counter-clockwise, going east along the south edge and then north,
			// so reversing it gives the clockwise order the note names for the outer ring.
			polyline3d.reverse(); // SP時計回り(外側)、OP反時計回り
			shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));

			shpData.addRecord(shpRecord);

		}

		// ライセンス
		boolean isIgnoreVertexZ = false;
		// As with the DXF output, a missing license makes the writer drop vertex Z.
		if (this.hasLicense == false) {
			isIgnoreVertexZ = true;
		}

		// 書き込み
		SHPWriteUtil.writeShpPoly(
				shpData.getFullName(),
				shpData,
				0,//dbfCharset
				-1,//srs
				false, //isSaveTimeStampe
				this.landReport, // report
				isIgnoreVertexZ);

		return;
	}

	/**
	 * CSV保存
	 */
	private void processSaveCsv0(DataSet[] dataSetArray) {

		String filePath = this.csvToSheetInfo0Dialog.getSaveCsv();
		if ((filePath == null) || (filePath.length() == 0)) {
			return;
		}

		// A .csv or .txt name is kept as it is; any other name gets .csv appended.
		if ((StringUtil.isSameExtension(filePath, "csv") == false) && (StringUtil.isSameExtension(filePath, "txt") == false)) {
			filePath = filePath + ".csv";
		}

		File file = new File(filePath);
		String lineString = null;

		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream printStream = new PrintStream(bos);

			// ヘッダ
			if (this.csvToSheetInfo0Dialog.isAddHeader()) {
				// Columns: west edge, south edge, width, height, sheet name.
				lineString = "図郭の西側,図郭の南側,図郭の幅,図郭の高さ,図郭名";
				printStream.println(lineString);
			}

			// レコード追加
			for (int ii = 0; ii < dataSetArray.length; ii++) {
				String sheetName = dataSetArray[ii].sheetName;
				Rect2d sheetRect = dataSetArray[ii].rect2dSheet;

				lineString = "" + Fmt.fmt(sheetRect.minX, 0);
				lineString = lineString + ',';
				lineString = lineString + Fmt.fmt(sheetRect.minY, 0);
				lineString = lineString + ',';
				// Width and height are max minus min, so minX -12000 and maxX -11700 give a width
				// of 300.
				lineString = lineString + Fmt.fmt(sheetRect.maxX - sheetRect.minX, 0);
				lineString = lineString + ',';
				lineString = lineString + Fmt.fmt(sheetRect.maxY - sheetRect.minY, 0);
				lineString = lineString + ',';
				lineString = lineString + sheetName;
				printStream.println(lineString);
			}

			printStream.close();

			// Reached only when every line has been written without an exception.
			this.landReport.reportSave(file, "図郭の数=" + dataSetArray.length);

		} catch (FileNotFoundException e) {
			this.landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			this.landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");

		}

		return;
	}

	/**
	 * KML保存
	 */
	private void processSaveKml0(DataSet[] dataSetArray) {

		String filePath = this.csvToSheetInfo0Dialog.getSaveKml();
		if ((filePath == null) || (filePath.length() == 0)) {
			return;
		}

		// A .kml or .kmz name is kept; otherwise .kml is appended.
		if ((StringUtil.isSameExtension(filePath, "kml") == false) && (StringUtil.isSameExtension(filePath, "kmz") == false)) {
			filePath = filePath + ".kml";
		}

		String[] tagStringArray = new String[dataSetArray.length];
		Rect3d[] folderRectArray = new Rect3d[dataSetArray.length];

		// レコード追加
		for (int ii = 0; ii < dataSetArray.length; ii++) {
			// A label such as "NAME 点数=1,234", using the comma-grouped point count.
			tagStringArray[ii] = dataSetArray[ii].sheetName + " 点数=" + Fmt.insertComma(dataSetArray[ii].countPoint);
			// The box joins the sheet's XY bounds with the Z range of its points.
			folderRectArray[ii] = new Rect3d(
					dataSetArray[ii].rect2dSheet.minX,
					dataSetArray[ii].rect2dSheet.minY,
					dataSetArray[ii].rect3dPoint.minZ,
					dataSetArray[ii].rect2dSheet.maxX,
					dataSetArray[ii].rect2dSheet.maxY,
					dataSetArray[ii].rect3dPoint.maxZ
					);
		}

		// 保存時エラーは、Report表示される
		File file = new File(filePath);
		KMLSaveUtil.saveKmlFile(
				tagStringArray, /* tagStringArray */
				folderRectArray, /* folderRectArray */
				this.csvToSheetInfo0Dialog.getCoordSystemNumber(),/* coordSystemNumber */
				file, /* file */
				this.landReport);

		return;
	}

	/**
	 * 検定に表示する
	 */
	private void processConfirm0(DataSet[] dataSetArray, CheckInfo resultChecker) {

		// Serial numbers restart at 1 for each run and go up by one for each sheet.
		this.consecutiveConfirm = 0;

		// 追加
		for (int ii = 0; ii < dataSetArray.length; ii++) {
			Rect3d rect3d = new Rect3d(
					dataSetArray[ii].rect2dSheet.minX,
					dataSetArray[ii].rect2dSheet.minY,
					dataSetArray[ii].rect3dPoint.minZ,
					dataSetArray[ii].rect2dSheet.maxX,
					dataSetArray[ii].rect2dSheet.maxY,
					dataSetArray[ii].rect3dPoint.maxZ);
			// The same box polyline serves as both the body and the bounding outline of the entry.
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();

			// The reference point is the centre of the box on all three axes.
			Point3d revBase = new Point3d(
					(rect3d.minX + rect3d.maxX) / 2,
					(rect3d.minY + rect3d.maxY) / 2,
					(rect3d.minZ + rect3d.maxZ) / 2);

			this.consecutiveConfirm++;
			resultChecker.addInfo(
					this.consecutiveConfirm,/*serial*/
					dataSetArray[ii].sheetName + " 点数=" + Fmt.insertComma(dataSetArray[ii].countPoint) + " 密度=" + Fmt.fmt(dataSetArray[ii].getDensity(), DECIMAL_PLACE_DENSITY) + "点/m2",/*pickString*/
					polyline3d,/*bodyPolyline*/
					revBase,/*revBasePoint*/
					polyline3d/*boundPolyline*/
			);

		}

		return;
	}

	//*/////////////////////////////////////////////////////////////////////////
	/// DataSet inner class
	//////////////////////////////////////////////////////////////////////////*/

	private class DataSet implements Comparable {

		String sheetName;
		Rect2d rect2dSheet;

		Rect3d rect3dPoint;
		int countPoint = 1;

		/**
		 * コンストラクタ
		 */
		DataSet(String sheetName, Rect2d rect2dSheet, Rect3d rect3dPoint) {
			super();

			this.sheetName = sheetName;
			this.rect2dSheet = rect2dSheet;
			this.rect3dPoint = rect3dPoint;

			return;
		}

		/**
		 * 密度を計算する
		 * @return 図郭面積あたりの点数
		 */
		double getDensity() {
			// Points per unit area. For example, 1,200 points in a 300 × 400 sheet (area 120,000)
			// give 0.01. The count is at least 1, so a zero area gives Infinity.
			double area = this.rect2dSheet.getArea();
			return this.countPoint / area;
		}

		@Override
		public int compareTo(Object obj) {
			// Sheet names are never null here, because process10 drops points without a name;
			// ordering is plain String order.
			DataSet other = (DataSet) obj;
			return this.sheetName.compareTo(other.sheetName);
		}

	}

}
