/*
 * Converts kilometer-post CSV data into line shapefiles and KML/KMZ output. processDialog collects
 * the paths through a modal dialog. process00 then passes through process01 to process02, which
 * resolves either a pair of input folders or a single pair of files and calls process03 for each
 * pair. process03 reads the posts, builds one DataSet per row of the point CSV through process10,
 * and locates each row's start and end distances on the post line in planar and latitude/longitude
 * coordinates. process20 then groups the rows by the up/down code and writes the outputs. The
 * dialog field is state shared by every step, so processDialog must run before process02.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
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

import org.jogamp.vecmath.Point2d;

/**
 * キロポストのcsvからshapeファイル・KMLファイル(線)を作成するアクション
 */
public class CSVKirometerPostToShp2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action name, the dialog title and the title of the license confirmation.
	 */
	private final static String MENU_NAME = "キロポストのCSVから変換(線)";

	/**
	 * Name of the single attribute column written to each shapefile; its values come from column 0
	 * of the point CSV.
	 */
	private final static String FIELD_NAME_REFERENCE_NUMBER = "整理番号";

	/** ダイアログ クラス変数 */
	private CSVKirometerPostToShp2Dialog csvKirometerPostToShp2Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param licensed ライセンスの有無
	 * @param appMediator メインオブジェクト
	 */
	public CSVKirometerPostToShp2Action(boolean licensed, AppMediator appMediator) {
		// Passes the menu name to the base action together with the license flag and mediator.
		super(MENU_NAME, licensed, appMediator);
	}

	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {

		// オプション指定時は ライセンスチェックを外す
		if (OptOpt.option_tgt_co_jp_20170501()) hasLicense = true;

		// Declining the confirmation returns false. Accepting continues with hasLicense still
		// false, which is later passed to the shapefile and KML writers to limit what they save.
		if (!hasLicense) {
			// ライセンスがないときは メッセージを表示する
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created, sized and centered only once and then reused, so later calls only
		// re-initialize its fields.
		if (csvKirometerPostToShp2Dialog == null) {
			csvKirometerPostToShp2Dialog = new CSVKirometerPostToShp2Dialog(MENU_NAME, appMediator);
			csvKirometerPostToShp2Dialog.initialize();
			csvKirometerPostToShp2Dialog.pack();
			csvKirometerPostToShp2Dialog.setLocationToCenter(landFrame);
		} else {
			csvKirometerPostToShp2Dialog.initialize();
		}

		// モーダルで表示する
		csvKirometerPostToShp2Dialog.setVisible(true);

		// Returns false unless the dialog was closed with OK.
		if (!csvKirometerPostToShp2Dialog.isOK()) return false;

		return true;
	}

	/**
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo,
	 *      ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo report, CheckInfo errLogFile, Rect3d displayRect) {
		// 実質的な処理
		process01(report, errLogFile, displayRect);
		// Always returns true; problems are reported through landReport, warning dialogs and
		// ErrorLog instead of the return value.
		return true;
	}

	/**
	 * 実質的な処理のメソッド実行の直前
	 * 
	 * @param report チェック結果文書
	 * @param errLogFile エラーログ文書
	 * @param displayRect 図郭枠
	 */
	private void process01(CheckInfo report, CheckInfo errLogFile, Rect3d displayRect) {
		// Memory is released and the status bar is updated once after the whole run; folder mode
		// also does this after each file.
		process02(report, errLogFile, displayRect);
		// 不要領域を解放する
		System.gc();
		// メインフレームステータスバーの メモリ マークも更新する
		appMediator.updateMemoryStatus();
	}

	/**
	 * 実質的な処理
	 * 
	 * @param report チェック結果文書
	 * @param errLogFile エラーログ文書
	 * @param displayRect 図郭枠
	 */
	public void process02(CheckInfo report, CheckInfo errLogFile, Rect3d displayRect) {

		// 入力がフォルダのケース
		if (!csvKirometerPostToShp2Dialog.isFileOrFolderFile()) {
			// In folder mode, the post and point paths from the dialog name folders rather than
			// files.
			String openCsvPost = csvKirometerPostToShp2Dialog.getOpenCsvPost();
			if ((openCsvPost == null) || (openCsvPost.length() == 0)) {
				appMediator.showWarningDialog("キロ標の入力フォルダが指定されていません");
				return;
			}

			File inputFolder = new File(openCsvPost);
			if (!inputFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openCsvPost + "]がありません");
				return;
			}

			if (!inputFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openCsvPost + "]はフォルダではありません");
				return;
			}

			// 対象ファイルの ファイル一覧を作成する
			File[] distanceFiles = CSVFileUtil.listupCsvFiles(inputFolder, landReport);
			// A null list ends the run here; listupCsvFiles is given landReport, presumably to
			// report the reason itself.
			if (distanceFiles == null) return;

			String openCsvPoint = csvKirometerPostToShp2Dialog.getOpenCsvPoint();
			if ((openCsvPoint == null) || (openCsvPoint.length() == 0)) {
				appMediator.showWarningDialog("擁壁などの入力フォルダが指定されていません");
				return;
			}

			File pointFileFolder = new File(openCsvPoint);
			if (!pointFileFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openCsvPoint + "]がありません");
				return;
			}

			if (!pointFileFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openCsvPoint + "]はフォルダではありません");
				return;
			}

			// 保存先のシェープファイル フォルダ
			File saveShpXyFolder = null;
			// Each output folder is optional; a null folder means that kind of output is skipped
			// for every file.
			File saveShpBlFolder = null;

			String shpSaveXy = csvKirometerPostToShp2Dialog.getSaveShpXy();
			String shpSaveBl = csvKirometerPostToShp2Dialog.getSaveShpBl();

			// A missing output folder stops the run before any file is processed. It is reported
			// to landReport rather than through a dialog.
			if ((shpSaveXy != null) && (shpSaveXy.length() > 0)) {
				saveShpXyFolder = new File(shpSaveXy);
				if (!saveShpXyFolder.exists()) {
					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + saveShpXyFolder.getAbsolutePath()
							+ "がありません");
					return;
				}
			}

			if ((shpSaveBl != null) && (shpSaveBl.length() > 0)) {
				saveShpBlFolder = new File(shpSaveBl);
				if (!saveShpBlFolder.exists()) {
					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + saveShpBlFolder.getAbsolutePath()
							+ "がありません");
					return;
				}
			}

			File kmlSaveFolder = null;

			String kmlSave = csvKirometerPostToShp2Dialog.getSaveKml();

			// The KML folder is likewise optional and checked before the loop.
			if ((kmlSave != null) && (kmlSave.length() > 0)) {

				kmlSaveFolder = new File(kmlSave);

				if (!kmlSaveFolder.exists()) {
					landReport.report(Reportable.WARNING, "KML・KMZファイル保存フォルダ" + kmlSaveFolder.getAbsolutePath()
							+ "がありません");
					return;
				}
			}

			// Each post CSV is paired by name with a file in the point folder. For example, a.csv
			// in the post folder pairs with a.csv in the point folder and writes a.shp and a.kmz
			// into the chosen folders.
			for (int i = 0; i < distanceFiles.length; i++) {
				// ファイル名の 拡張子を除く部分
				String bodyName = StringUtil.getBodyName(distanceFiles[i].getName());

				File pointFile = new File(pointFileFolder, distanceFiles[i].getName());

				File saveShpXyFile = null;
				File saveShpBlFile = null;

				if (saveShpXyFolder != null) saveShpXyFile = new File(saveShpXyFolder, bodyName + ".shp");
				if (saveShpBlFolder != null) saveShpBlFile = new File(saveShpBlFolder, bodyName + ".shp");

				File kmzFile = null;
				// Folder mode always writes KMZ, whereas single-file mode defaults to .kml.
				if (kmlSaveFolder != null) kmzFile = new File(kmlSaveFolder, bodyName + ".kmz");

				// 1 個 ファイルごとの処理
				process03(distanceFiles[i], pointFile, saveShpXyFile, saveShpBlFile, kmzFile, errLogFile, displayRect);

				// 不要領域を解放する
				System.gc();

				// メインフレームステータスバーの メモリ マークも更新する
				appMediator.updateMemoryStatus();
			}

			// Ends folder mode so the single-file code below does not run.
			return;
		}

		// 入力ファイルが単一ファイルのケース
		String openCsvPost = csvKirometerPostToShp2Dialog.getOpenCsvPost();
		// Single-file mode: both dialog paths must name existing regular files.
		if ((openCsvPost == null) || (openCsvPost.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}

		File distanceFile = new File(openCsvPost);
		if (!distanceFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + openCsvPost + "]がありません");
			return;
		}

		if (!distanceFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openCsvPost + "]はファイルではありません");
			return;
		}

		// Input and output paths are logged to landReport before any processing.
		landReport.report(Reportable.REPORT, "入力ファイル " + distanceFile.getAbsolutePath());

		String openCsvPoint = csvKirometerPostToShp2Dialog.getOpenCsvPoint();
		if ((openCsvPoint == null) || (openCsvPoint.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}

		File pointFile = new File(openCsvPoint);
		if (!pointFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + openCsvPoint + "]がありません");
			return;
		}

		if (!pointFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openCsvPoint + "]はファイルではありません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力ファイル " + pointFile.getAbsolutePath());

		// 保存先のシェープファイル
		File saveShpXy = null;
		File saveShpBl = null;
		String str = null;

		String shpSaveXy = csvKirometerPostToShp2Dialog.getSaveShpXy();
		String shpSaveBl = csvKirometerPostToShp2Dialog.getSaveShpBl();

		// The output path gets .shp appended when missing, so "out" becomes "out.shp".
		// processSaveShpPoint later derives one file per up/down code from this name.
		if ((shpSaveXy != null) && (shpSaveXy.length() > 0)) {

			str = shpSaveXy;
			if (!StringUtil.isSameExtension(str, "shp")) str = str + ".shp";

			saveShpXy = new File(str);
			landReport.report(Reportable.REPORT, "出力ファイル " + saveShpXy.getAbsolutePath());
		}

		if ((shpSaveBl != null) && (shpSaveBl.length() > 0)) {

			str = shpSaveBl;
			if (!StringUtil.isSameExtension(str, "shp")) str = str + ".shp";

			saveShpBl = new File(str);
			landReport.report(Reportable.REPORT, "出力ファイル " + saveShpBl.getAbsolutePath());
		}

		File saveKmlFile = null;

		String kmlSave = csvKirometerPostToShp2Dialog.getSaveKml();

		if ((kmlSave != null) && (kmlSave.length() > 0)) {

			str = kmlSave;

			// Only .kml and .kmz are kept as given; any other name, such as "route", becomes
			// "route.kml".
			if (!StringUtil.isSameExtension(str, "kml") && !StringUtil.isSameExtension(str, "kmz")) str = str + ".kml";

			saveKmlFile = new File(str);
			landReport.report(Reportable.REPORT, "出力ファイル " + saveKmlFile.getAbsolutePath());
		}

		// 1 個 ファイルごとの処理
		process03(distanceFile, pointFile, saveShpXy, saveShpBl, saveKmlFile, errLogFile, displayRect);
	}

	/**
	 * 1 個 ファイルごとの処理
	 * 
	 * @param distanceFile キロポストのCSVファイル
	 * @param pointFile CSVファイル
	 * @param saveShpXyFile シェープファイル 平面直角座標系
	 * @param saveShpBlFile シェープファイル 経緯度
	 * @param saveKmlFile KML・KMZファイル
	 */
	private void process03(File distanceFile, File pointFile, File saveShpXyFile, File saveShpBlFile, File saveKmlFile,
			CheckInfo errLogFile, Rect3d displayRect) {

		// 座標系
		int coordinateSystemNumber = csvKirometerPostToShp2Dialog.getCoordSystemNumber();

		// Reads the kilometer posts in the chosen coordinate system; null stops this pair only.
		CSVKirometerPostToShpKirometerPost[] kirometerPostAry = CSVKirometerPostToShpKirometerPostUtil.readCsvFile(
				distanceFile, coordinateSystemNumber, landReport);
		if (kirometerPostAry == null) return;

		// キロ標を含む データセットの生成
		DataSet[] dataSetAry = process10(pointFile);

		// null means the point CSV was unreadable or had no valid rows; both cases are already
		// reported by process10.
		if (dataSetAry == null) return;

		for (int i = 0; i < dataSetAry.length; i++) {

			// 開始位置が含まれるキロポスト 配列添字
			// 終了位置が含まれるキロポスト 配列添字
			int[] indexB = new int[1];
			// One-element arrays act as out parameters: getPointOnPolyline stores the post index
			// it found, and getPolylineOnPolyline later uses it to cut the line.
			int[] indexE = new int[1];

			// 開始位置の座標を得る nullを含む
			Point2d pt_init_xy = CSVKirometerPostToShpKirometerPostUtil.getPointOnPolyline(dataSetAry[i].distanceInit,
					kirometerPostAry, indexB);

			// 終了位置の座標を得る nullを含む
			Point2d pt_term_xy = CSVKirometerPostToShpKirometerPostUtil.getPointOnPolyline(dataSetAry[i].distanceTerm,
					kirometerPostAry, indexE);

			// A row whose start or end cannot be placed keeps point2dInitXy null, which later
			// excludes it from grouping and output. The distances are logged in km, e.g. 12345 m
			// shows as 12.345km.
			if ((pt_init_xy == null) || (pt_term_xy == null)) {
				// キロ標から座標を特定できないケース
				String infoStr = pointFile.getName() + " 行=" + dataSetAry[i].rowNumber;
				infoStr += " キロ標=" + Fmt.fmt(dataSetAry[i].getDistanceInit() / 1000.0, 3) + "km";
				infoStr += " キロ標=" + Fmt.fmt(dataSetAry[i].getDistanceTerm() / 1000.0, 3) + "km";
				infoStr += " キロ標から座標が特定できません";

				landReport.report(Reportable.WARNING, infoStr);

				continue;
			}

			// Planar start and end are stored before conversion, so a later failure still leaves
			// them set.
			dataSetAry[i].point2dInitXy = pt_init_xy;
			dataSetAry[i].point2dTermXy = pt_term_xy;

			//
			// 経緯度に変換する
			//

			// 開始位置の座標を経緯度に変換する
			boolean isOK = BL2XY.calcBL(pt_init_xy.x, pt_init_xy.y, coordinateSystemNumber);
			// calcBL leaves its result in the static fields BL2XY.radianB and radianL, so they
			// must be read right after each call, before the next call overwrites them. On failure
			// process03 returns at once, so process20 writes nothing for this pair.
			if (!isOK) {
				ErrorLog.println("CSVKirometerPostToShp2Action::process03 cannot get bl ii=" + i);
				return;
			}

			// 計算した経度・緯度(度単位)
			double radiansB = Math.toDegrees(BL2XY.radianB);
			// Converts to degrees and stores x as longitude and y as latitude, matching the order
			// the Point2d is built with.
			double radiansL = Math.toDegrees(BL2XY.radianL);

			Point2d pt_init_BL = new Point2d(radiansL, radiansB);

			dataSetAry[i].point2dInitBl = pt_init_BL;

			// 終了位置の座標を経緯度に変換する
			isOK = BL2XY.calcBL(pt_term_xy.x, pt_term_xy.y, coordinateSystemNumber);
			if (!isOK) {
				ErrorLog.println("CSVKirometerPostToShp2Action::process03 cannot get bl ii=" + i);
				return;
			}

			// 計算した経度・緯度(度単位)
			radiansB = Math.toDegrees(BL2XY.radianB);
			radiansL = Math.toDegrees(BL2XY.radianL);

			Point2d pt_term_BL = new Point2d(radiansL, radiansB);

			dataSetAry[i].point2dTermBl = pt_term_BL;

			//
			// データセットの ポリライン
			//

			// 平面直角座標系ポリライン
			dataSetAry[i].polyline2dXy = CSVKirometerPostToShpKirometerPostUtil.getPolylineOnPolyline(
					dataSetAry[i].point2dInitXy, dataSetAry[i].point2dTermXy, indexB[0], indexE[0], kirometerPostAry);

			// 経度・緯度ポリライン
			Polyline2d blline = (Polyline2d) dataSetAry[i].polyline2dXy.clone();

			// 平面直角座標ポリライン→経緯度ポリライン変換
			isOK = blline.transformToBL(coordinateSystemNumber, landReport);

			// The conversion runs on a clone so polyline2dXy stays planar. On failure polyline2dBl
			// stays null, and the latitude/longitude shapefile then skips that row.
			if (isOK) {
				dataSetAry[i].polyline2dBl = blline;
			} else {
				// 経緯度に変換できなかった ケースは処理しない
				continue;
			}
		}

		// シェープファイル・KMLファイル生成
		process20(dataSetAry, saveShpXyFile, saveShpBlFile, saveKmlFile);
	}

	/**
	 * csv ファイルから データセットを作成する
	 * 
	 * @param pointFile CSVファイル
	 * @return データセット配列
	 */
	private DataSet[] process10(File pointFile) {

		// 座標系
		int coordinateSystemNumber = csvKirometerPostToShp2Dialog.getCoordSystemNumber();

		// 文字列として読み込む CSVデータ
		CSVData csvData = CSVData.readCsvFile(pointFile, landReport);
		// A null read is reported here with the full path.
		if (csvData == null) {
			landReport.report(Reportable.WARNING, pointFile.getAbsolutePath() + " リードできません");
			return null;
		}

		// CSVの行数
		int countRow = csvData.getRowCount();

		// Only the raw row count, including the header, is written to the check log.
		Chk.wrt("CSVKirometerPostToShp2Action::process10" + " countRow = " + countRow);

		// データセットの ArrayList
		ArrayList list = new ArrayList(countRow);

		// 先頭行を除いて 順次 ArrayListに登録
		for (int i = 1; i < countRow; i++) {
			// Row 0 is treated as a header and skipped; rowNumber is 1-based, so i = 1 is reported
			// as row 2.
			int rowNumber = i + 1;

			// 文字で読み込む
			String[] string = csvData.getString(i);

			// 配列 インスタンスがあるがサイズ0の場合があり スキップする
			if (string == null || string.length == 0) continue;

			// 21列未満の行はスキップする
			if (string.length < 21) {
				// DataSet reads columns 17 to 20, so any row with fewer than 21 columns is skipped
				// and reported.
				landReport.report(Reportable.WARNING, pointFile.getAbsolutePath() + " " + rowNumber + "行が21列未満です");
				continue;
			}

			// Each row keeps its full string array, which later supplies the reference number in
			// column 0 and the up/down code in column 26.
			DataSet dataSet = new DataSet(rowNumber, string, coordinateSystemNumber);
			list.add(dataSet);
		}

		// 有効な行が存在しないケース
		if (list.isEmpty()) {
			// An empty result returns null so that process03 stops for this pair.
			landReport.report(Reportable.WARNING, pointFile.getAbsolutePath() + " 有効な行がありません");
			return null;
		}

		Object[] objAry = list.toArray();

		// データセット 配列
		DataSet[] dataSetAry = new DataSet[objAry.length];
		// The raw list holds Objects, so the rows are copied into a typed DataSet array before
		// sorting.
		System.arraycopy(objAry, 0, dataSetAry, 0, objAry.length);

		// 開始位置の距離順にソートする
		Arrays.sort(dataSetAry);

		// The point count is reported after sorting, using comma-grouped digits.
		landReport.reportOpen(pointFile, "ポイントの数=" + Fmt.insertComma(dataSetAry.length));

		return dataSetAry;
	}

	/**
	 * データセット 配列からシェープファイル・KMLファイルを生成する
	 * 
	 * @param dataSetAry データセット配列
	 * @param saveShpXyFile 平面直角座標系のシェープファイル
	 * @param saveShpBlFile 経緯度系のシェープファイル
	 * @param kmzFile KML・KMZファイル
	 */
	private void process20(DataSet[] dataSetAry, File saveShpXyFile, File saveShpBlFile, File kmzFile) {

		// 「上り下り区分」を重複を除いて集める
		HashSet hashSet = new HashSet();

		// Collects each distinct up/down code among located rows; rows without a code are ignored.
		for (int i = 0; i < dataSetAry.length; i++) {

			// 座標がnullのときは処理しない
			if (dataSetAry[i].point2dInitXy == null) continue;

			String upDownCode = dataSetAry[i].getUpDownCode();

			if ((upDownCode == null) || (upDownCode.length() == 0)) continue;

			if (!hashSet.contains(upDownCode)) hashSet.add(upDownCode);
		}

		// With no codes there is nothing to group, so no shapefile or KML is written.
		if (hashSet.isEmpty()) {
			landReport.report(Reportable.WARNING, "「上り下り区分Ｃ」の設定がありません");
			return;
		}

		Object[] arrayObjects = hashSet.toArray();
		String[] codeAry = new String[arrayObjects.length];
		System.arraycopy(arrayObjects, 0, codeAry, 0, arrayObjects.length);
		// Sorting makes the report order and the write order independent of HashSet iteration.
		Arrays.sort(codeAry);

		for (int i = 0; i < codeAry.length; i++) {
			landReport.report(Reportable.REPORT, "上り下り区分Ｃ = " + codeAry[i]);
		}

		// 上り下り区分ごとにシェープファイル保存
		if (saveShpXyFile != null) {

			for (int i = 0; i < codeAry.length; i++) {
				// Writes one planar shapefile per code; the file name is derived from
				// saveShpXyFile.
				processSaveShpPoint(true, dataSetAry, codeAry[i], saveShpXyFile);
			}
		}

		if (saveShpBlFile != null) {

			for (int i = 0; i < codeAry.length; i++) {
				// Same as above, but writes the latitude/longitude polylines.
				processSaveShpPoint(false, dataSetAry, codeAry[i], saveShpBlFile);
			}
		}

		// 上り下り区分ごとにKMLファイル保存
		for (int i = 0; i < codeAry.length; i++) {
			// processSaveKml returns immediately when kmzFile is null, so no separate check is
			// needed here.
			processSaveKml(dataSetAry, codeAry[i], kmzFile);
		}
	}

	/**
	 * データセット・上り下り区分から シェープファイルを生成する
	 * 
	 * @param processXy 平面直角座標系・経緯度系の選択
	 * @param dataSetAry データセット配列
	 * @param upDownCode 「上り下り区分」
	 * @param saveShpFile 保存するシェープファイル
	 */
	private void processSaveShpPoint(boolean processXy, DataSet[] dataSetAry, String upDownCode, File saveShpFile) {

		// Returns early so that callers may pass a null output file.
		if (saveShpFile == null) return;

		// upDownCodeが一致するDataSet配列 なければnull
		DataSet[] dataSetAry2 = processSelectDataSet(dataSetAry, upDownCode);

		// null means no located row has this code.
		if (dataSetAry2 == null) return;

		/** 「上り下り区分」ごとのシェープファイル */
		File aSaveShpFile = null;

		// シェープ ファイル名の 拡張子を除く部分
		String bodyName = StringUtil.getBodyName(saveShpFile.getName());

		// Appends the code to the base name; for example, out.shp with code "1" becomes out_1.shp
		// in the same folder.
		String aSaveShpName = bodyName + "_" + upDownCode + ".shp";

		// Comparing getName back with the built name rejects codes that contain a path separator.
		// Code "a/b" gives the name "b.shp", which differs from "out_a/b.shp".
		aSaveShpFile = new File(saveShpFile.getParentFile(), aSaveShpName);

		// ファイル名は保存フォルダ内の名前だけとする
		if (!aSaveShpFile.getName().equals(aSaveShpName)) {
			landReport.report(Reportable.WARNING, "「上り下り区分Ｃ」[" + upDownCode + "]はファイル名に使用できません");
			return;
		}

		// The attribute table has exactly one column, so each per-column array has length 1.
		int infoCount = 1;

		String[] columnNameAry = new String[infoCount];
		char[] columnTypeAry = new char[infoCount];
		int[] columnByteCountAry = new int[infoCount];
		int[] decimalCountAry = new int[infoCount];
		int[] digitCountAry = null;
		int[] fixCountAry = null;

		// 列数 1 「整理番号」の列だけ使用
		int info_number = 0;
		columnNameAry[info_number] = FIELD_NAME_REFERENCE_NUMBER;
		columnTypeAry[info_number] = 'C';
		// The column width is the longest byte length of column 0 over every row passed in, for
		// all codes and not only this one. It is at least 1.
		columnByteCountAry[info_number] = getByteCount(dataSetAry, 0);
		decimalCountAry[info_number] = 0;

		// シェープファイル・データオブジェクト 全レコードのデータを保持
		SHPData shpData = new SHPData(3, // Polyline
				aSaveShpFile.getName(), aSaveShpFile.getAbsolutePath(), columnNameAry, columnTypeAry, columnByteCountAry,
				decimalCountAry, digitCountAry, fixCountAry, landReport);

		// シェープファイルデータを編集可能にする
		shpData.setEditable();

		// データを追加登録
		for (int i = 0; i < dataSetAry2.length; i++) {
			// 平面直角座標系ポリライン,経緯度ポリライン
			Polyline2d pl2d = null;
			// processXy selects which of the row's two polylines goes into this file.
			if (processXy) pl2d = dataSetAry2[i].polyline2dXy;
			else pl2d = dataSetAry2[i].polyline2dBl;

			// ポリラインが生成されているかの チェック
			if (pl2d == null) {
				// ポリラインが生成されていないケースはレコードは追加しない
				continue;
			} else {
				// ポリラインを空間オブジェクト Polyline3dに変換する
				Polyline3d pl3d = pl2d.createPolyline3d(-999.0);

				// 空の レコード インスタンスを生成する
				SHPRecord record = shpData.createNewRecord();

				// 「整理番号」に csvの「整理番号」列のデータを入れる
				record.setAttributeString(FIELD_NAME_REFERENCE_NUMBER, dataSetAry2[i].getString1A());

				// レコードにシェープデータ空間オブジェクト Polyline3d
				SHPPolyline shpPolyline = new SHPPolyline(pl3d, false, false, record);
				// Each record holds one polyline element; the two false flags are passed to
				// SHPPolyline as they stand.
				record.addElement(shpPolyline);

				// データを登録
				shpData.addRecord(record);
			}
		}

		// Unlicensed runs are flagged so the writer can report a limited record count.
		boolean reportLimitRecords = (!hasLicense);

		// シェープファイルデータ保存
		SHPWriteUtil.writeShpFile(shpData, // シェープファイルデータ
				aSaveShpFile, // 「上り下り区分」ごとの保存ファイル
				landReport, "レコード数=" + Fmt.insertComma(dataSetAry2.length), reportLimitRecords);
	}

	/**
	 * KMLファイル
	 * 
	 * @param dataSetAry データセット配列
	 * @param upDownCode 「上り下り区分」
	 * @param saveKmlFile 保存するKMLファイル
	 */
	private void processSaveKml(DataSet[] dataSetAry, String upDownCode, File saveKmlFile) {

		// KML output is optional; a null file skips it.
		if (saveKmlFile == null) return;

		// upDownCodeが一致するDataSet配列 なければnull
		DataSet[] dataSetAry2 = processSelectDataSet(dataSetAry, upDownCode);

		// null means no located row has this code.
		if (dataSetAry2 == null) return;

		// 1件につき 名前２つ
		String[] nameStringAry = new String[2 * dataSetAry2.length];

		// KML生成対象の ポイント群・ポリライン群
		Object[] geometryAry = new Object[2 * dataSetAry2.length];

		// KML用空間データ配列添字 0からカウントを始める
		int kmlSaveIndex = 0;

		// Each row fills two slots under its reference number: index 2i holds the start point and
		// 2i+1 holds the start-to-end polyline. For example, 3 rows give 6 entries.
		for (int i = 0; i < dataSetAry2.length; i++) {
			// ①「整理番号」に csvの「整理番号」列のデータを入れる
			nameStringAry[kmlSaveIndex] = dataSetAry2[i].getString1A();

			// ②その整理番号の 開始位置
			geometryAry[kmlSaveIndex] = dataSetAry2[i].polyline2dXy.getFirstPoint();

			// The shared index advances once per entry, so the names and geometries stay aligned.
			kmlSaveIndex++;

			// 「整理番号」に csvの「整理番号」列のデータを入れる
			nameStringAry[kmlSaveIndex] = dataSetAry2[i].getString1A();

			// ③開始～終了位置のポリライン

			Polyline2d pl2d = dataSetAry2[i].polyline2dXy;

			// polyline2dXyの クローン 平面直角座標系
			Polyline2d polyline2d = (Polyline2d) pl2d.clone();

			// A clone is stored so the KML writer gets its own copy, separate from the row's
			// polyline.
			geometryAry[kmlSaveIndex] = polyline2d;

			kmlSaveIndex++;
		}

		// The geometries stay in planar coordinates, and the coordinate system number is passed
		// along with them.
		KMLSaveUtil.saveKmlFile(nameStringAry, geometryAry,
				csvKirometerPostToShp2Dialog.getCoordSystemNumber(), saveKmlFile, landReport, hasLicense);
	}

	/**
	 * データセット配列から「上り下り区分」separatedが一致するデータ・セットを選択する
	 * 
	 * @param dataSetAry データセット配列
	 * @param separated 「上り下り区分」
	 * @return upDownCodeが一致するDataSet配列 なければnull
	 */
	private DataSet[] processSelectDataSet(DataSet[] dataSetAry, String separated) {

		// Capacity is sized for the case where every row matches.
		ArrayList arrayList = new ArrayList(dataSetAry.length);

		for (int i = 0; i < dataSetAry.length; i++) {

			// 座標がnullのときは処理しない
			if (dataSetAry[i].point2dInitXy == null) continue;

			// Rows that cannot be placed are already skipped above; rows with no code are skipped
			// here, as in process20.
			String upDownCode = dataSetAry[i].getUpDownCode();

			if ((upDownCode == null) || (upDownCode.length() <= 0)) continue;

			// Codes must match exactly as strings; no trimming or case folding is applied.
			if (upDownCode.compareTo(separated) == 0) arrayList.add(dataSetAry[i]);
		}

		if (arrayList.isEmpty()) {
			ErrorLog.println("CSVKirometerPostToShp2Action::processSelectDataSet empty arrayList" + " for upDownCode=["
					+ separated + "]");
			// Returns null instead of an empty array; both callers check for null.
			return null;
		}

		Object[] objAry = arrayList.toArray();

		DataSet[] dataSetAry2 = new DataSet[objAry.length];
		// Copies into a typed array for the callers.
		System.arraycopy(objAry, 0, dataSetAry2, 0, objAry.length);

		return dataSetAry2;
	}

	/**
	 * データセット配列から columnNumberIndexの列の最大バイト数を得る 空文字列は数えない
	 * 
	 * @param dataSetAry データセット配列
	 * @param columnNumberIndex 列配列添字
	 * @return 文字列最大バイト数 (最小1)
	 */
	private int getByteCount(DataSet[] dataSetAry, int columnNumberIndex) {
		// 文字列最大バイト数
		int byteStringMax = Integer.MIN_VALUE;

		// Starts from MIN_VALUE so that any non-empty string sets the maximum; if every value is
		// empty the method falls through and returns 1.
		for (int i = 0; i < dataSetAry.length; i++) {
			// 列配列添字が列範囲外のケースはない

			String stringI = dataSetAry[i].string[columnNumberIndex];

			// 空文字列は数えない
			if ((stringI == null) || (stringI.length() == 0)) continue;

			// getBytes uses the platform default charset, so the width for non-ASCII text depends
			// on that charset.
			byte[] bt = stringI.getBytes();

			if (bt.length > byteStringMax) byteStringMax = bt.length;
		}

		// A positive maximum is returned as is; otherwise 1, so the column width is never 0.
		if (byteStringMax > 0) return byteStringMax;

		// 最大文字バイトは1以上
		return 1;
	}

	/**
	 * 読み込んだcsvファイルの 1行分の データ要素
	 */
	private class DataSet implements Comparable {
		/** CSVの行番号 1から始まる */
		int rowNumber;

		/** 文字列として読み込む 行のデータ */
		String[] string;

		/** 開始位置・終了位置の距離 (m) */
		double distanceInit;
		/**
		 * Both are computed once in the constructor from km and m columns.
		 */
		double distanceTerm;

		/** 開始位置・終了位置の座標 平面直角座標系 */
		Point2d point2dInitXy;
		/**
		 * Null until process03 locates the row; null excludes the row from output.
		 */
		Point2d point2dTermXy;

		/** 開始位置・終了位置の座標 経緯度 */
		Point2d point2dInitBl;
		/**
		 * Set only when both conversions succeed.
		 */
		Point2d point2dTermBl;

		/** 開始位置から終了位置までの Polyline2d */
		Polyline2d polyline2dXy; // 平面直角座標系
		/**
		 * Null if the conversion failed; such rows are left out of the latitude/longitude
		 * shapefile.
		 */
		Polyline2d polyline2dBl; // 経度・緯度

		/**
		 * コンストラクタ
		 * 
		 * @param rowNumber CSVの行番号
		 * @param string 文字列として読み込む行のデータ
		 * @param coordinateSystemNumber 座標系を表す整数
		 */
		DataSet(int rowNumber, String[] string, int coordinateSystemNumber) {
			// The row array is kept, not copied, so later reads through getString1A and
			// getUpDownCode see the same array.
			this.rowNumber = rowNumber;
			this.string = string;

			// 開始km・開始m・終了km・終了m
			double distanceKm1 = StringUtil.parseDouble(string[17]);
			// Columns 17 to 20 hold start km, start m, end km and end m; process10 guarantees at
			// least 21 columns.
			double distanceM1 = StringUtil.parseDouble(string[18]);
			double distanceKm2 = StringUtil.parseDouble(string[19]);
			double distanceM2 = StringUtil.parseDouble(string[20]);

			// For example, 12 km and 345 m give 12 * 1000 + 345 = 12345 m.
			distanceInit = distanceKm1 * 1000 + distanceM1;
			distanceTerm = distanceKm2 * 1000 + distanceM2;

			// Traces the derived distances to the check log.
			Chk.wrt("CSVKirometerPostToShp2Action::DataSet::DataSet distanceInit = " + distanceInit);
			Chk.wrt("CSVKirometerPostToShp2Action::DataSet::DataSet distanceTerm = " + distanceTerm);
		}

		// 「整理番号」
		String getString1A() {
			// Column 0 is used as the reference number for shapefile attributes and KML names.
			return string[0];
		}

		// 開始位置
		double getDistanceInit() {
			return distanceInit;
		}

		// 終了位置
		double getDistanceTerm() {
			return distanceTerm;
		}

		// 「上り下り区分」
		String getUpDownCode() {

			// Index 26 needs at least 27 columns, more than the 21 that process10 checks. Shorter
			// rows return null and are left out of every group.
			if ((string != null) && (string.length > 26)) return string[26];

			ErrorLog.println("CSVKirometerPostToShp2Action::DataSet::getUpDownCode return null");
			return null;
		}

		/**
		 * 開始位置の距離順に比較する
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object c) {

			// Orders rows by start distance only. Since Arrays.sort on objects is stable, rows
			// with equal starts keep their CSV order.
			DataSet d2 = (DataSet) c;

			// Comparing with < and > instead of subtraction avoids rounding a small difference to
			// 0.
			if (this.distanceInit < d2.distanceInit) return -1;

			if (this.distanceInit > d2.distanceInit) return 1;

			return 0;
		}
	}
}
