/*
 * Converts a folder tree of CSV files into polygon shapefiles, one per CSV, saved under an output
 * folder tree that mirrors the input tree. Each CSV row gives a mesh code, an elevation, an
 * inundation depth, a flow rate and four longitude/latitude corner pairs. processDialog must run
 * first, because it creates the dialog that process02, process03, processCsvFile, writeShapeFile,
 * addRecordFromSet and changeFolderName all read their settings from. process00 passes through
 * processWithInfo to process02, which checks the folders and starts the recursive process03. For
 * each file, processCsvFile parses rows into DataSet objects, and writeShapeFile builds a lat/lon
 * or plane-rectangular SHPData, writes the .shp and .prj, and adds a bounding box to CheckInfo.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVファイルから浸水深シェープ作成。
 *
 */
public class CSVCsvToQuadrangleShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1;

	private static final String MENU_NAME = "CSVから浸水深シェープ作成";

	static private final String EXTENSION_CSV = "csv";

	///シェープ属性名(入力ファイルの列名と同じ)
	//フォーマット0
	static private String FIELD_NAME_SINSUI = "sinsui";

	///属性名
	//フォーマット1
	static private String FIELD_NAME_MESH_CODE = "メッシュ";
	/**
	 * These attribute names are used twice, once to declare the DBF columns in createShpDataXy and
	 * once to set values in addRecordFromSet, so the two places must stay identical.
	 */
	static private String FIELD_NAME_ELEVATION = "標高";
	static private String FIELD_NAME_DEPTH_OF_IMMERSION = "浸水深";
	static private String FIELD_NAME_FLOW_RATE = "流速";

	//ダイアログ
	private CSVCsvToQuadrangleShp0Dialog csvCsvToQuadrangleShp0Dialog;

	/**
	 * コンストラクタ
	 */
	public CSVCsvToQuadrangleShp0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログを表示
	 *
	 * @return true ダイアログの[OK]が押されていたら
	 */
	@Override
	public boolean processDialog() {
		//1.ライセンス確認
		if (!hasLicense) {
			// Without a license the user must confirm before the dialog opens; cancelling here
			// ends the action.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;	//キャンセル
			}
		}

		//2.ダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse the same
		// instance and only call initialize again.
		if (csvCsvToQuadrangleShp0Dialog == null) {
			csvCsvToQuadrangleShp0Dialog = new CSVCsvToQuadrangleShp0Dialog(MENU_NAME, appMediator);
			//ダイアログ生成
			csvCsvToQuadrangleShp0Dialog.initialize();
			//ダイアログ初期位置を中央にする。
			csvCsvToQuadrangleShp0Dialog.pack();
			csvCsvToQuadrangleShp0Dialog.setLocationToCenter(landFrame);
		} else {
			csvCsvToQuadrangleShp0Dialog.initialize();
		}
		//ダイアログ表示
		csvCsvToQuadrangleShp0Dialog.setVisible(true);
		// isOK false means the user dismissed the dialog without OK, so nothing is processed.
		if (!csvCsvToQuadrangleShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 制御。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {

		//入力フォルダを処理
		processWithInfo(checkInfo, checkInfo2, rect3d);

		// Returns true even when process02 stops early on a missing folder; those problems reach
		// the user through warning dialogs or the report.
		return true;

	}

	/**
	 * 制御。
	 *
	 * @param checkInfo
	 * @param rect3d
	 */
	private void processWithInfo(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		//入力フォルダを処理
		process02(checkInfo, checkInfo2, rect3d);
	}

	/**
	 * 入力フォルダを指定
	 *
	 * @param checkInfo
	 * @param rect3d
	 */
	public void process02(
		CheckInfo checkInfo
		, CheckInfo checkInfo2
		, Rect3d rect3d
	) {

		//指定されたフォルダ名
		String folderName = this.csvCsvToQuadrangleShp0Dialog.getOpenCsv();
		// An empty or missing input path, a path that does not exist, or a non-directory each
		// stops the run with a warning before any output is written.
		if (folderName == null || folderName.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File inputFolder = new File(folderName);
		if (!inputFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
			return;
		}
		if (!inputFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
			return;
		}

		this.landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

		//フォルダ階層構造をなぞりながら、シェープファイルを生成する。
		File saveShpFolder = new File(this.csvCsvToQuadrangleShp0Dialog.getSaveShp());
		// Only the existence of the output root is checked; subfolders below it are created on
		// demand by writeShapeFile.
		if (!saveShpFolder.exists()) {
			this.landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" 
			+ saveShpFolder.getAbsolutePath() + "がありません");
			return;
		}

		//フォルダ名を変更。
		if (this.csvCsvToQuadrangleShp0Dialog.isChangeFolderName()) {
			// The rename is only reported here; changeFolderName applies it to each subfolder name
			// during recursion.
			String src = this.csvCsvToQuadrangleShp0Dialog.getChangeFolderNameSrc();
			String dst = this.csvCsvToQuadrangleShp0Dialog.getChangeFolderNameDst();
			this.landReport.report(Reportable.REPORT
					, "フォルダ名を変更　「" + src + "」 -> 「" + dst + "」");
		}

		//入力フォルダ(inputFolder配下)のフォルダツリーの中にあるCSVをトレースする。
		int processedLineCount = process03(inputFolder, saveShpFolder, checkInfo);
		this.landReport.report(Reportable.SEPARATOR, null);

		//完了メッセージ
		String message = "保存したシェープファイルの組数 = "
			 + Fmt.insertComma(processedLineCount);
		this.landReport.report(Reportable.REPORT, message);

	}

	/**
	 * フォルダ階層構造をなぞりながら、シェープファイルを生成する。
	 *
	 * @param inputFolder 入力フォルダ
	 * @param saveShpFolder シェープファイル保存フォルダ
	 * @param checkInfo
	 * @return 保存したシェープファイルの数
	 */
	public int process03(
		File inputFolder
		, File saveShpFolder
		, CheckInfo checkInfo
	) {
		// Counts the CSV files for which writeShapeFile returned true, summed over all subfolders.
		int processedLineCount = 0;
		// listFiles returns null on an I/O error, which is treated like an empty folder.
		File[] files = inputFolder.listFiles();
		if (files == null || files.length == 0) {
			return processedLineCount;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// Non-CSV files and unreadable or empty CSVs return false and are not counted.
				if (processCsvFile(files[i], saveShpFolder, checkInfo)) {	//本体をここで実行。
					++processedLineCount;
				}
			} else if (files[i].isDirectory()) {
				// The rename affects only the output folder name. The memo exclusion is tested on
				// the renamed name, so a folder that becomes "memo" after renaming is skipped.
				String folderName = changeFolderName(files[i].getName());
				if (folderName.compareToIgnoreCase("memo") != 0) {
					//memoフォルダは除外
					File newSaveShpFolder = new File(saveShpFolder, folderName);
					processedLineCount += process03(files[i], newSaveShpFolder, checkInfo);	//再帰
				}

				// Cancellation is checked only after a subfolder returns, so the remaining files
				// in the current folder are still processed.
				if (measureCanceled) {
					//キャンセルボタンが押されたら
					return processedLineCount;
				}
			}
		}
		return processedLineCount;
	}

	/**
	 * CSVファイルの各行から四角形を生成してシェープファイルを作成する。
	 *
	 * @param file 入力ファイル
	 * @param saveShpFolder シェープファイル保存フォルダ
	 * @param checkInfo
	 */
	private boolean processCsvFile(
		File file
		, File saveShpFolder
		, CheckInfo checkInfo
	) {

		//1.ファイルがCSVファイルかどうかを確認
		String extension = StringUtil.getExtension(file.getName());
		// The extension test ignores case, so "data.CSV" is accepted.
		if (extension.compareToIgnoreCase(EXTENSION_CSV) != 0) {
			return false;
		}

		//ヘッダ行
		int headerRow = this.csvCsvToQuadrangleShp0Dialog.getHeaderRow();

		//2.ファイルを読み込む
		CSVData csvData = CSVData.readCsvFile(file, this.landReport);
		if (csvData == null) {
			return false;
		}

		//3.重複キー確認
		int rowCount = csvData.getRowCount();
		// This map only detects duplicate corner keys. A duplicate is logged through Chk.wrt but
		// still added to dataSetList, so it becomes a second identical polygon.
		HashMap<String, DataSet> dataSet2HashMap = new HashMap<String, DataSet>(rowCount);	//重複キー確認用ハッシュマップ

		//出力シェープファイルデータを準備
		List<DataSet> dataSetList = new ArrayList<DataSet>(rowCount);
		// Rows with index below headerRow are skipped; for example, headerRow 1 skips only row 0.
		// Warnings print row + 1 so row numbers are 1-based.
		for (int row = headerRow; row < rowCount; ++row) {
			String[] stringRow = csvData.getString(row);
			if (stringRow == null) {
				this.landReport.report(Reportable.WARNING, file.getAbsolutePath() + " " + (row + 1) + "行が空白です");
				continue;
			}
			// Twelve columns are needed: 0 to 3 hold the attributes and 4 to 11 hold four
			// longitude/latitude pairs.
			if (stringRow.length < 12) {
				this.landReport.report(Reportable.WARNING, file.getAbsolutePath() + " " + (row + 1) + "行が" + stringRow.length + "列しかありません");
				continue;
			}

			DataSet dataSet2 = new DataSet(stringRow);
			String key = dataSet2.createKey();

			//重複キー確認
			if (dataSet2HashMap.containsKey(key)) {
				Chk.wrt("CSVCsvToQuadrangleShp0Action::process04 same key " + key);
			} else {
				dataSet2HashMap.put(key, dataSet2);
			}

			dataSetList.add(dataSet2);
		}
		if (dataSetList.isEmpty()) {
			this.landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 該当する行がありません");
			return false;
		}
		// Copies the list into a typed DataSet array for writeShapeFile.
		Object[] os = dataSetList.toArray();
		DataSet[] dataSets = new DataSet[os.length];
		System.arraycopy(os, 0, dataSets, 0, os.length);
		landReport.reportOpen(file, "データの行数=" + Fmt.insertComma(dataSets.length));

		//シェープファイルを作成する。
		return writeShapeFile(file, dataSets, saveShpFolder, checkInfo);
	}

	/**
	 * データセットからシェープファイルを生成する。
	 *
	 * @param csvFile 入力CSVファイル
	 * @param dataSets データセット
	 * @param saveShpFolder 保存フォルダ
	 * @param checkInfo
	 */
	private boolean writeShapeFile(
		File csvFile
		, DataSet[] dataSets
		, File saveShpFolder
		, CheckInfo checkInfo
	) {
		//1.保存フォルダが作成できない場合は、出力中止。
		if (!saveShpFolder.exists() && !saveShpFolder.mkdirs()) {
			this.landReport.report(Reportable.WARNING, "フォルダ「" + saveShpFolder + "」が作成できません");
			return false;
		}

		//2.
		String header = StringUtil.getBodyName(csvFile.getName());//拡張子を除いた部分
		// The shapefile takes the CSV's base name, so "area1.csv" becomes "area1.shp" in the
		// mirrored folder.
		File shpFile = new File(saveShpFolder, header + ".shp");	//保存シェープファイル
		SHPData shpData;	//シェープファイルデータ
		boolean isFormatBl = this.csvCsvToQuadrangleShp0Dialog.isFormatBl();
		if (isFormatBl) {
			shpData = createShpDataBl(shpFile);
		} else {
			shpData = createShpDataXy(shpFile);
		}

		//3.シェープファイルを作成
		Rect3d rect3dAll = new Rect3d();
		// addRecordFromSet as shown always returns true, so this ends up equal to dataSets.length.
		int recordCount = 0;	//シェープレコード数
		this.measureString0 = csvFile.getAbsolutePath();
		// These inherited fields drive the progress display, one step per row.
		this.measureCountAll = dataSets.length;	//進捗バーを進める
		for (int i = 0; i < dataSets.length; ++i) {
			this.measureCountCurrent = i;
			//現在のデータを追加。
			if (addRecordFromSet(csvFile, dataSets[i], shpData, rect3dAll)) {
				++recordCount;
			}
		}

		//レコードが一件もない場合は、シェープファイルを作成しない。
		if (recordCount == 0) {
			return false;
		}

		//4.シェープファイルを書き出し
		String message = "レコード数=" + Fmt.insertComma(recordCount);
		// The flag is set whenever no license is held; its effect on what gets written is decided
		// inside SHPWriteUtil.
		boolean isWronglyTerritory = !this.hasLicense;
		// The .prj is written only if the .shp write succeeded: JGD2000 for lat/lon output, or the
		// dialog's EPSG code for plane-rectangular output.
		if (SHPWriteUtil.writeShpFile(shpData, shpFile, this.landReport, message, isWronglyTerritory)) {
			//5.プロジェクションファイルを作成。
			if (isFormatBl) {
				PRJWriter.writePrjFileJgd2000(shpFile.getAbsolutePath(), this.landReport);
			} else {
				int epsgCode = this.csvCsvToQuadrangleShp0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpFile.getAbsolutePath(), epsgCode, this.landReport);
			}
		}

		//6.ボックスを作成。
		if (rect3dAll.isValid()) {
			Polyline3d polyline3d = rect3dAll.createPolyline3dBox1();
			Point3d point3d = rect3dAll.createPoint3d();
			// consecutiveChecked is an inherited counter, incremented once per file that adds a
			// box.
			++consecutiveChecked;
			checkInfo.addInfo(consecutiveChecked	//連番
					, csvFile.getName() + " ポリゴン数=" + Fmt.insertComma(recordCount)	//文字列	
					, polyline3d	//ポリライン4点(ベクター)
					, point3d	//ポイント一個(×)
					, polyline3d);//ポリライン4点(メッシュ)
		}
		// True is returned whenever there was at least one record, even if writeShpFile reported
		// failure.
		return true;
	}

	/**
	 * データセットからシェープレコードを追加。
	 *
	 * @param dataSet
	 * @param shpData
	 * @param rect3dAll
	 * @return 追加できたらtrue。
	 */
	private boolean addRecordFromSet(
		File csvFile
		, DataSet dataSet
		, SHPData shpData
		, Rect3d rect3dAll
	) {
		boolean isFormatBl = this.csvCsvToQuadrangleShp0Dialog.isFormatBl();

		//5. 緯度経度ポリライン
		double[] lats = new double[5];
		double[] lons = new double[5];
		double[] elvs = new double[5];
		//ポリライン4点
		for (int i = 0; i < 4; ++i) {
			lats[i] = dataSet.getB(i);
			lons[i] = dataSet.getL(i);
			elvs[i] = dataSet.getElevationDouble();
		}
		//閉じるための１点追加。
		lats[4] = lats[0];
		lons[4] = lons[0];
		elvs[4] = elvs[0];
		// Longitude is passed as x and latitude as y.
		Polyline3d polyline3dBl = new Polyline3d(5, lons, lats, elvs);
		polyline3dBl.reverse();	//時計回り反転

		//6. 属性
		SHPRecord shpRecord = shpData.createNewRecord();
		if (isFormatBl) {
			// The lat/lon output stores only the depth attribute, with no mesh code, elevation or
			// flow rate.
			shpRecord.setAttributeString(FIELD_NAME_SINSUI, dataSet.getDepthOfImmersion());
			SHPPolyline shpPolyline = new SHPPolyline(polyline3dBl, false, false, shpRecord);//緯度経度ポリライン
			shpRecord.addElement(shpPolyline);
		} else {
			shpRecord.setAttributeString(FIELD_NAME_MESH_CODE, dataSet.getMeshCode());
			shpRecord.setAttributeString(FIELD_NAME_ELEVATION, dataSet.getElevationString());
			shpRecord.setAttributeString(FIELD_NAME_DEPTH_OF_IMMERSION, dataSet.getDepthOfImmersion());
			shpRecord.setAttributeString(FIELD_NAME_FLOW_RATE, dataSet.getFlowRate());

			//7.座標系番号
			int epsgCode = this.csvCsvToQuadrangleShp0Dialog.getCoordSystemNumber();
			// The projection runs on a clone, leaving polyline3dBl itself out of the transform.
			Polyline3d polyline3dXy = (Polyline3d) polyline3dBl.clone();
			polyline3dXy.transformBL2XY(false, epsgCode);//緯度経度→平面直角座標

			SHPPolyline shpPolyline = new SHPPolyline(polyline3dXy, true, false, shpRecord);//平面直角座標ポリライン
			shpRecord.addElement(shpPolyline);
			//全体範囲を拡張
			rect3dAll.expand(polyline3dXy);
		}
		shpData.addRecord(shpRecord);
		return true;
	}

	/**
	 * 入力フォーマットが緯度経度の場合に作成するシェープファイル。
	 *
	 * @param shpFile
	 * @return
	 */
	private SHPData createShpDataBl(File shpFile) {

		//1. 緯度経度フォーマット
		int polylineType = 5;

		//1-1.属性
		String[] nms = new String[1];
		char[] typ = new char[1];
		int[] lenS = new int[1];
		int[] decS = new int[1];
		int[] lenL = null;
		int[] decL = null;
		int element = 0;
		nms[element] = FIELD_NAME_SINSUI; typ[element] = 'N'; lenS[element] = 9; decS[element] = 3;
		// Shape type 5 is the 2D Polygon type of the shapefile format, so elevation is not stored.
		// The single numeric field of width 9 with 3 decimals holds up to 99999.999.
		SHPData shpData = new SHPData(polylineType, shpFile.getName(), shpFile.getAbsolutePath(), nms, typ, lenS, decS, lenL, decL, this.landReport);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * 入力フォーマットが平面直角座標の場合に作成するシェープファイル。
	 *
	 * @param shpFile
	 * @return
	 */
	private SHPData createShpDataXy(File shpFile) {

		//1. 平面直角座標フォーマット
		int polylineType = 15;

		//1-1.属性
		String[] nms = new String[4];
		char[] typ = new char[4];
		int[] lenS = new int[4];
		int[] decS = new int[4];
		int[] lenL = null;
		int[] decL = null;
		int element = 0;
		// Widths and decimals, in order: mesh code 15 and 0, elevation 10 and 2, depth 9 and 3,
		// flow rate 5 and 2. The flow-rate field therefore holds up to 99.99.
		nms[element] = FIELD_NAME_MESH_CODE; typ[element] = 'N'; lenS[element] = 15; decS[element] = 0; ++element;
		nms[element] = FIELD_NAME_ELEVATION; typ[element] = 'N'; lenS[element] = 10; decS[element] = 2; ++element;
		nms[element] = FIELD_NAME_DEPTH_OF_IMMERSION; typ[element] = 'N'; lenS[element] = 9; decS[element] = 3; ++element;
		nms[element] = FIELD_NAME_FLOW_RATE; typ[element] = 'N'; lenS[element] = 5; decS[element] = 2;
		// Shape type 15 is PolygonZ, which keeps the elevation as Z on every vertex.
		SHPData shpData = new SHPData(polylineType, shpFile.getName(), shpFile.getAbsolutePath(), nms, typ, lenS, decS, lenL, decL, this.landReport);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * フォルダ名の一部を置換する。
	 *
	 * @param folderName サブフォルダ名
	 * @return 変更後のフォルダ名
	 */
	private String changeFolderName(String folderName) {
		// The name comes back unchanged when renaming is off, when src is empty, when src does not
		// occur in the name, or when dst is empty.
		if (!this.csvCsvToQuadrangleShp0Dialog.isChangeFolderName()) {
			return folderName;
		}
		String src = this.csvCsvToQuadrangleShp0Dialog.getChangeFolderNameSrc();
		if (src == null || src.length() == 0) {
			return folderName;
		}
		int idx = folderName.indexOf(src);
		if (idx < 0) {
			return folderName;
		}
		String dst = this.csvCsvToQuadrangleShp0Dialog.getChangeFolderNameDst();
		if (dst == null || dst.length() == 0) {
			return folderName;
		}
		// Both the indexOf check and replace match src literally, and dst is inserted as is.
		String newFolderName = folderName.replace(src, dst);
		// Every occurrence of src is replaced; for example, with src "old" and dst "new",
		// "old_old" becomes "new_new".
		Chk.wrt("CSVCsvToQuadrangleShp0Action::changeFolderName change [" + folderName + "]->[" + newFolderName + "]");
		return newFolderName;
	}

	/**
	 * データセット。
	 *
	 */
	private class DataSet {

		/**
		 * 入力ＣＳＶ
		 */
		String[] stringRow;

		/**
		 * コンストラクタ
		 *
		 * @param stringRow 入力ＣＳＶ
		 */
		DataSet(String[] stringRow) {
			// The row array is kept as is, and each getter reads its column when called.
			this.stringRow = stringRow;
		}
		/**
		 * メッシュコード文字列
		 *
		 * @return
		 */
		String getMeshCode() {
			return StringUtil.removeFirstSpace(this.stringRow[0]);
		}
		/**
		 * 標高文字列
		 *
		 * @return
		 */
		String getElevationString() {
			return StringUtil.removeFirstSpace(this.stringRow[1]);
		}
		/**
		 * 標高数値
		 *
		 * @return
		 */
		double getElevationDouble() {
			return StringUtil.parseDouble(this.stringRow[1]);
		}
		/**
		 * 浸水深文字列
		 *
		 * @return
		 */
		String getDepthOfImmersion() {
			return StringUtil.removeFirstSpace(this.stringRow[2]);
		}
		/**
		 * 流速文字列
		 *
		 * @return
		 */
		String getFlowRate() {
			return StringUtil.removeFirstSpace(this.stringRow[3]);
		}
		/**
		 * 各座標のB(緯度)を取り出す
		 *
		 * @return
		 */
		double getB(int point) {
			// Point p takes latitude from column 5 + 2p and longitude from column 4 + 2p; for
			// example, point 2 reads longitude from column 8 and latitude from column 9.
			return StringUtil.parseDouble(this.stringRow[5 + point * 2]);
		}
		/**
		 * 各座標のL(経度)を取り出す
		 *
		 * @return
		 */
		double getL(int point) {
			return StringUtil.parseDouble(this.stringRow[4 + point * 2]);
		}
		/**
		 * 重複キーを生成する。(4点の座標列)
		 *
		 * @return
		 */
		String createKey() {
			// The key joins the raw text of columns 4 to 11 with commas, so "135.0" and "135.00"
			// give different keys even though they are the same value.
			String key = this.stringRow[4];
			for (int i = 5; i <= 11; ++i) {
				key += "," + this.stringRow[i];
			}
			return key;
		}
	}

}
