/*
 * Builds a terrain profile and a plan drawing from a flight-log CSV of latitude, longitude and
 * altitude rows and an optional ASCII elevation raster. processDialog must run first, since it
 * creates the shared dialog that every later step reads its settings from. process00 then chains
 * through processStart and process02 to process03, which reads the CSV, loads the raster, settles
 * the take-off elevation and runs processCalc. For each pair of consecutive rows, processCalc
 * samples the raster along the segment between them and stores the results in those rows. Only
 * after that do the profile DXF, plan DXF and SIM writers run, followed by the check info.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.txt.TXTEsriAsciiPointReaderUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point4dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLProfile;
import ixdefen.geometry.Segment2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Esri ASCII rasterから縦断作成
 * LitchiのCSVとASCファイルから縦断作成
 *
 */
public class TXTEsriAsciiRasterToSection0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー項目 */
	private static final String MENU_NAME = "LitchiのCSVとASCから縦断";

	/** 切り上げ, メートル */
	private static final double ROUND_Z_10_METER = 10.0;

	/** 注記テキストの高さ */
	private static final double DXF_TXT_HEIGHT_05 = 5.0;

	/** 水平距離ピッチ, メートル */
	private static final double DXF_HORIZONTAL_PITCH_100 = 100.0;

	/** 基準レイヤ名 */
	private static final String LAYER_NAME_0 = "0";

	/** CSVレイヤ名 */
	private static final String LAYER_NAME_CSV = "CSV";

	/** ASCレイヤ名 */
	private static final String LAYER_NAME_ASC_0 = "ASC";

	/** ASCレイヤ名 */
	private static final String LAYER_NAME_ASC_1 = "ASC_UP";

	/** GPSから      0:Feet MSL と異なることを示すレイヤ */
	private static final String LAYER_NAME_ALTITUDEMODE_0 = "ALTITUDEMODE_0";

	/** GPSが       G:1: GPS ellipsoid と同じ場合 */
	private static final String LAYER_NAME_ALTITUDEMODE_1 = "ALTITUDEMODE_1";

	/** 色 CSV */
	private static final int DXF_COLOR_CSV = 5;

	/** 色 ASC */
	private static final int DXF_COLOR_ASC_0 = 3;

	/** 色 ASC */
	private static final int DXF_COLOR_ASC_1 = 6;

	/** 小数点以下桁数 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** 「LitchiのCSVとASCから縦断」ダイアログ */
	private TXTEsriAsciiRasterToSection0Dialog txtEsriAsciiRasterToSection0Dialog;

	/**
	 * Esri ASCII rasterから縦断作成
	 * コンストラクタ
	 *
	 * @param hasLicense ライセンスが有ればtrue
	 * @param appMediator アプリケーションの調停者
	 */
	public TXTEsriAsciiRasterToSection0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログの処理
	 *
	 * @return OKが押されたらtrue
	 */
	@Override
	public boolean processDialog() {

		// Without a license the user must accept that output will be cut down; declining returns
		// false before the dialog is even created.
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and kept in the field, so later runs only re-initialize it;
		// pack and centring happen on first creation only, so a moved dialog stays where the user
		// left it.
		if (txtEsriAsciiRasterToSection0Dialog == null) {
			// 「LitchiのCSVとASCから縦断」ダイアログがnullならば
			txtEsriAsciiRasterToSection0Dialog = new TXTEsriAsciiRasterToSection0Dialog(MENU_NAME, appMediator);
			txtEsriAsciiRasterToSection0Dialog.initialize();
			txtEsriAsciiRasterToSection0Dialog.pack();
			txtEsriAsciiRasterToSection0Dialog.setLocationToCenter(landFrame);
		} else {
			// 「LitchiのCSVとASCから縦断」ダイアログがnullでなければ
			txtEsriAsciiRasterToSection0Dialog.initialize();
		}

		txtEsriAsciiRasterToSection0Dialog.setVisible(true);  // ダイアログを開く

		// Only an OK result lets the caller go on to process00; every later step reads its paths
		// and options from this same dialog instance.
		if (!txtEsriAsciiRasterToSection0Dialog.isOK()) {
			// OKが選択されなかった場合
			return false;
		}

		return true;
	}

	/**
	 * 処理の実行
	 *
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rect3dOutput) {
		// Always returns true, even when no file was written; every failure in the chain below is
		// only reported through landReport.
		processStart(checkInfo00, checkInfo01, rect3dOutput);
		return true;
	}

	/**
	 * 開始
	 */
	private void processStart(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rect3dOutput) {
		// --------------------------------
		// 測線設定
		// ダイアログの画面表示とほぼ同じ順序としてください
		// --------------------------------

		// --------------------------------
		// 座標系
		// --------------------------------
		process02(checkInfo00, checkInfo01, rect3dOutput);
	}

	/**
	 * 平面直角座標系
	 */
	public void process02(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rect3dOutput) {
		// The number is only reported here; each later step reads it again from the dialog, so all
		// conversions in one run use the same plane system.
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
		process03(checkInfo00, checkInfo01);
	}

	/**
	 * 主
	 */
	public void process03(CheckInfo checkInfo00, CheckInfo checkInfo01) {

		// --------------------------------
		// LitchiのCSV
		// --------------------------------
		DataSetRow[] dataSetRow = processOpenCsv();
		// Both null and short results end the run silently here, because processOpenCsv has
		// already reported why; one segment needs at least two rows.
		if (dataSetRow == null) {
			// データがなかった場合
			return;
		}
		if (dataSetRow.length < 2) {
			// データが1つの場合
			return;
		}

		// --------------------------------
		// Esri ASCII raster
		// --------------------------------
		RectGridBL rectGridBL = processOpenAsc(checkInfo00, checkInfo01);

		// --------------------------------
		// 離陸場所の標高
		// --------------------------------
		double elevationTakeOff;
		// When the raster is chosen as the source, a missing raster or a failed lookup ends the
		// whole run before any file is written.
		if (txtEsriAsciiRasterToSection0Dialog.isTakeOffElevationAsc()) {
			// Esri ASCII rasterから取得する場合

			if (rectGridBL == null) {
				// Esri ASCII rasterの指定がない場合
				landReport.report(Reportable.WARNING, "EsriASCIIラスターが指定されていないので、離陸位置の標高値が取得できません");
				return;
			}

			// 離陸位置の座標点
			Point3d point3dTakeOff = new Point3d();
			// The first valid CSV row is taken as the take-off point; x holds longitude and y
			// latitude, the same order processCalc uses for Segment2d.
			point3dTakeOff.x = dataSetRow[0].getLongitude();
			point3dTakeOff.y = dataSetRow[0].getLatitude();

			// 標高値を離陸位置の座標点に格納
			boolean result = rectGridBL.getAltitude(point3dTakeOff, null);

			// getAltitude writes the elevation into point3dTakeOff.z; a false result means no
			// value could be taken at that position.
			if (!result) {
				// 標高の算出に失敗した場合
				landReport.report(Reportable.WARNING, "EsriASCIIラスターから離陸位置の標高値が取得できません");
				return;
			}

			// 標高値
			elevationTakeOff = Geom1d.roundDecimal(point3dTakeOff.z, DECIMAL_PLACE_3);
			landReport.report(Reportable.REPORT, "EsriASCIIラスターから取得した、離陸位置の標高値 = " + Fmt.fmt(elevationTakeOff, DECIMAL_PLACE_3));

		} else {
			// ダイアログで指定された値を取得する場合
			elevationTakeOff = txtEsriAsciiRasterToSection0Dialog.getTakeOffElevation();
			landReport.report(Reportable.REPORT, "ダイアログで指定された、離陸位置の標高値 = " + Fmt.fmt(elevationTakeOff, DECIMAL_PLACE_3));
		}

		// --------------------------------
		// 計算
		// --------------------------------
		DataSetSegment[] dataSetSegment = processCalc(dataSetRow, rectGridBL, checkInfo00, checkInfo01);
		// processCalc must run before the save steps, because it stores raster elevations in the
		// rows, and getElevationWithRowAM reads them when the files are built.
		if (dataSetSegment == null) {
			return;
		}

		// --------------------------------
		// 保存
		// --------------------------------
		processSaveDxfJudan(dataSetRow, dataSetSegment, elevationTakeOff);
		// Each writer returns on its own when its output path is blank, so any subset of the three
		// files can be produced in one run.
		processSaveDxfHeimen(dataSetRow, dataSetSegment, elevationTakeOff);
		processSaveSim(dataSetRow, dataSetSegment, elevationTakeOff);

		// --------------------------------
		// 確認
		// --------------------------------
		processConfirm(dataSetSegment, elevationTakeOff, checkInfo01);
	}

	/**
	 * CSVファイルの読み込み
	 *
	 * @return データ行配列, 有効な行が2行未満の場合はnull
	 */
	private DataSetRow[] processOpenCsv() {

		String openCsv = txtEsriAsciiRasterToSection0Dialog.getOpenCsv();
		// A blank path returns null without a warning, which makes process03 stop quietly.
		if (openCsv == null || openCsv.length() == 0) {
			// 未指定の場合
			return null;
		}

		// LitchiのCSV
		File fileOpenCsv = new File(openCsv);
		if (!fileOpenCsv.exists()) {
			// ファイルが無い場合
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " ファイルがありません");
			return null;
		}

		// LitchiのCSV読み込み
		CSVData csvData = CSVDataUtil.readCsvFile(fileOpenCsv, 0, null, landReport);
		if (csvData == null) {
			return null;
		}

		// データ行配列の設定
		int rowCount = csvData.getRowCount();
		ArrayList<DataSetRow> arrayListDataSetRow = new ArrayList<DataSetRow>();
		// Row 0 is skipped as the header; rows with fewer than three fields (latitude, longitude,
		// altitude) are dropped. For example, a header plus five data rows, one of them with only
		// two fields, gives four DataSetRow objects.
		for (int ii = 1; ii < rowCount; ii++) {
			String[] stringRow = csvData.getString(ii);
			if (stringRow == null || stringRow.length < 3) {
				continue;
			}
			arrayListDataSetRow.add(new DataSetRow(stringRow));
		}
		if (arrayListDataSetRow.isEmpty()) {
			// データ行配列が無い場合
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " 有効な行がありません");
			return null;
		}
		// The list is copied into a typed array through Object[]; System.arraycopy checks each
		// element's type at run time.
		Object[] objects = arrayListDataSetRow.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[objects.length];
		System.arraycopy(objects, 0, dataSetRow, 0, objects.length);
		// A single row cannot form a segment, so it is rejected just like an empty file.
		if (dataSetRow.length < 2) {
			// 有効な行が1行のみの場合
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " 有効な行は1行のみです");
			return null;
		}

		landReport.reportOpen(fileOpenCsv, "座標が定義されている行数=" + dataSetRow.length);
		return dataSetRow;
	}

	/**
	 * Esri ASCII rasterの読み込み
	 *
	 * @param checkInfo00 確認用の図形が入る
	 * @param checkInfo01 確認用テキストが入る
	 * @return 長方形グリッド, 読み込めなかった場合はnull
	 */
	private RectGridBL processOpenAsc(CheckInfo checkInfo00, CheckInfo checkInfo01) {

		// The grid stays in latitude/longitude; only the copy of its extent below is converted to
		// plane coordinates.
		RectGridBL rectGridBL; // 長方形グリッド, WGS84座標

		// --------------------------------
		// Esri ASCII rasterの読み込み
		// --------------------------------
		if (!txtEsriAsciiRasterToSection0Dialog.isFileOrFolderFile()) {
			// フォルダの場合
			String openAny = txtEsriAsciiRasterToSection0Dialog.getOpenAny();
			// A blank folder path is only an ATTENTION and returns null. The raster is optional:
			// processCalc then builds segments without profiles, and only the take-off-from-raster
			// mode stops the run.
			if (openAny == null || openAny.length() == 0) {
				// Esri ASCII rasterの入力フォルダが指定されていない場合
				landReport.report(Reportable.ATTENTION, "EsriASCIIラスターの入力フォルダが指定されていません");
				return null;
			}

			// 入力フォルダ
			File fileOpenAnyFolder = new File(openAny);
			// Existence and directory type are checked separately so the warning says which of the
			// two failed.
			if (!fileOpenAnyFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openAny + "]がありません");
				return null;
			} else if (!fileOpenAnyFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openAny + "]はフォルダではありません");
				return null;
			}

			// 入力フォルダにあるファイル
			File[] fileCandidates = fileOpenAnyFolder.listFiles();
			// listFiles returns null on an I/O error and an empty array for an empty folder; both
			// end the raster load.
			if (fileCandidates == null || fileCandidates.length == 0) {
				// ファイルがない場合
				landReport.report(Reportable.WARNING, "フォルダ[" + openAny + "]にファイルがありません");
				return null;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenAnyFolder.getAbsolutePath());

			// 拡張子
			String extension = "asc";
			// The three flags are checked in order, so if more than one is set the last wins: txt
			// and dat both set gives dat. With none set, asc stays.
			if (txtEsriAsciiRasterToSection0Dialog.isExtensionAsc()) {
				extension = "asc";
			}
			if (txtEsriAsciiRasterToSection0Dialog.isExtensionTxt()) {
				extension = "txt";
			}
			if (txtEsriAsciiRasterToSection0Dialog.isExtensionDat()) {
				extension = "dat";
			}

			// ファイルを候補の配列, 拡張子が合致するものに絞り込む
			ArrayList<File> arrayListFile = new ArrayList<File>(fileCandidates.length);
			for (int ii = 0; ii < fileCandidates.length; ii++) {
				// Only files directly in the folder are considered, because listFiles does not
				// descend into subfolders.
				if (StringUtil.isSameExtension(fileCandidates[ii].getName(), extension)) {
					// 拡張子が合致する場合
					arrayListFile.add(fileCandidates[ii]);
				}
			}
			if (arrayListFile.isEmpty()) {
				// ファイルがない場合
				landReport.report(Reportable.WARNING, "フォルダ[" + openAny + "]には拡張子" + extension + "のファイルがありません");
				return null;
			}

			Object[] objects = arrayListFile.toArray();
			File[] files = new File[objects.length];
			System.arraycopy(objects, 0, files, 0, objects.length);

			// All matching files go to createRectGridBl in one call; a null result skips the check
			// entry below and is returned as-is.
			rectGridBL = TXTEsriAsciiPointReaderUtil.createRectGridBl(files, this, landReport);

		} else {
			// ファイルの場合
			String openAny = txtEsriAsciiRasterToSection0Dialog.getOpenAny();
			if (openAny == null || openAny.length() == 0) {
				// Esri ASCII rasterの入力ファイルが指定されていない場合
				landReport.report(Reportable.ATTENTION, "EsriASCIIラスターの入力ファイルが指定されていません");
				return null;
			}
			File fileOpenAny = new File(openAny);
			// As with the folder, existence and file type are checked separately so that a
			// directory given as a file gets its own warning.
			if (!fileOpenAny.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openAny + "]がありません");
				return null;
			} else if (!fileOpenAny.isFile()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openAny + "]はファイルではありません");
				return null;
			}

			landReport.report(Reportable.REPORT, "入力ファイル " + fileOpenAny.getAbsolutePath());

			rectGridBL = TXTEsriAsciiPointReaderUtil.createRectGridBl(fileOpenAny, this, landReport);
		}

		// --------------------------------
		// 平面直角座標系への変換
		// --------------------------------
		if (rectGridBL != null) {

			// 矩形
			Rect3d rect3d = (Rect3d) rectGridBL.getRect3d().clone();
			// 緯度経度平面直角座標系へ変換
			rect3d.transformToXY(txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber());

			// Polyline3dを生成
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();

			// The grid's rectangle is cloned before transformToXY so the grid keeps its
			// latitude/longitude extent; the converted box is then added as check item 1.
			checkInfo00.addInfo(
					1, // 確認no
					"EsriASCIIラスターの範囲", // 確認コード情報の項目名
					polyline3d, // 確認図形_使用
					rect3d.createPoint3d(), // 確認図形_配置
					polyline3d // 確認図形_別配置
			);
		}

		return rectGridBL;
	}

	/**
	 * 計算
	 *
	 * @param dataSetRow データ定義の行
	 * @param rectGridBL 長方形グリッド, WGS84座標
	 * @param checkInfo00 確認用の図形が入る
	 * @param checkInfo01 確認用テキストが入る
	 * @return 背線配列, 1つもなければnull
	 */
	private DataSetSegment[] processCalc(DataSetRow[] dataSetRow, RectGridBL rectGridBL, CheckInfo checkInfo00,
			CheckInfo checkInfo01) {

		// Debug trace only; it has no effect on the result.
		Chk.wrt("TXTEsriAsciiRasterToSection0Action::processCalc called"); // 確認用

		// --------------------------------
		// 平面直角座標系
		// --------------------------------
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();

		// --------------------------------
		// Esri ASCII rasterから計算
		// --------------------------------
		ArrayList<DataSetSegment> arrayListDataSetSegment = new ArrayList<DataSetSegment>();
		// ii and jj walk adjacent pairs, so n rows give n-1 segments; four rows give segments 0-1,
		// 1-2 and 2-3, in CSV order.
		for (int ii = 0, jj = 1; jj < dataSetRow.length; ii++, jj++) {

			// 開始点、終了点の座標値の取得
			double latiitude1 = dataSetRow[ii].getLatitude();
			double latiitude2 = dataSetRow[jj].getLatitude();
			double longitude1 = dataSetRow[ii].getLongitude();
			double longitude2 = dataSetRow[jj].getLongitude();

			// 線分の生成
			Segment2d segment2d = new Segment2d(longitude1, latiitude1, longitude2, latiitude2);

			// Esri ASCII rasterから点列を取得
			Point4d[] point4d = null;
			// Without a raster, point4d stays null, but the segment is still added below so its
			// CSV line is drawn and its length counts toward the profile distance.
			if (rectGridBL != null) {
				// Esri ASCII rasterの指定がある場合
				point4d = RectGridBLProfile.getProfile1(rectGridBL, segment2d);
			}

			// A null profile means the segment gave no raster points; those rows keep their stored
			// elevation, or the -999.0 marker, so they fall back to the take-off elevation.
			if (point4d != null) {
				// Esri ASCII rasterに交差した場合

				Chk.wrt(
						"TXTEsriAsciiRasterToSection0Action::processCalc ii=" + ii + " point4d.length = " + point4d.length); // 確認用

				// 平面直角座標系に座標変換
				Point4dUtil.transformToXY(point4d, coordSystemNumber);

				// 始点, 終点の標高値をセット
				dataSetRow[ii].setElevationOnEsriAsciiRaster(point4d[0].z);
				// The first and last profile points become the elevations of the two rows. A
				// middle row is written twice, first as the end of one segment and then as the
				// start of the next, so the later segment's value is the one kept when both cross
				// the raster.
				dataSetRow[jj].setElevationOnEsriAsciiRaster(point4d[point4d.length - 1].z);

				// 確認用に格納
				for (int kk = 0; kk < point4d.length; kk++) {
					// 3次元の点を生成
					Point3d point3d = new Point3d(point4d[kk].x, point4d[kk].y, point4d[kk].z);
					// consecutiveChecked comes from the base class, so crossing points are
					// numbered in one rising sequence across all segments after the range entry.
					consecutiveChecked++; // 確認番号のインクリメント
					checkInfo00.addInfo(
							consecutiveChecked,
							"EsriASCIIラスターのグリッドとの交差 Z=" + Fmt.fmt(point4d[kk].z, DECIMAL_PLACE_3),
							point3d, // 確認図形_使用
							point3d // 確認図形_配置
					);
				}
			}

			// dataSetSegmentを生成して配列に格納
			arrayListDataSetSegment.add(new DataSetSegment(dataSetRow[ii], dataSetRow[jj], point4d));
		}
		Chk.wrt("TXTEsriAsciiRasterToSection0Action::processCalc arrayListDataSetSegment.size = " + arrayListDataSetSegment.size()); // 確認用
		// With at least two rows at least one segment is added; the null return covers an empty
		// list.
		if (arrayListDataSetSegment.isEmpty()) {
			// 1つもない場合
			return null;
		}
		Object[] objects = arrayListDataSetSegment.toArray();
		DataSetSegment[] dataSetSegment = new DataSetSegment[objects.length];
		System.arraycopy(objects, 0, dataSetSegment, 0, objects.length);
		return dataSetSegment;
	}

	/**
	 * 保存
	 *
	 * @param dataSetRow データ定義の行
	 * @param dataSetSegment 背線の配列
	 * @param elevation 離陸位置の標高値
	 */
	private void processSaveDxfJudan(DataSetRow[] dataSetRow, DataSetSegment[] dataSetSegment, double elevation) {

		// 縦断図DXF
		String saveDxfJudan = txtEsriAsciiRasterToSection0Dialog.getSaveDxfJudan();
		// A blank path skips the profile DXF entirely; a path without a dxf extension gets ".dxf"
		// appended, so "out" becomes "out.dxf".
		if (saveDxfJudan == null || saveDxfJudan.length() == 0) {
			// 縦断図DXFの保存ファイルが指定されていない場合
			return;
		} else if (!StringUtil.isSameExtension(saveDxfJudan, "dxf")) {
			// 拡張子が異なる場合
			saveDxfJudan = saveDxfJudan + ".dxf";
		}
		File fileSaveDxfJudan = new File(saveDxfJudan);

		// DXFデータを生成
		DXFData dxfData = new DXFData(null, fileSaveDxfJudan.getName(), fileSaveDxfJudan.getAbsolutePath());

		// 平行ポリライン
		boolean isAddParallelPolyline = txtEsriAsciiRasterToSection0Dialog.isAddParallelPolyline();
		// The offset stays 0.0 and the ASC_UP layer is not created unless parallel polylines are
		// enabled in the dialog.
		double addParallelPolyline = 0.0;
		if (isAddParallelPolyline) {
			addParallelPolyline = txtEsriAsciiRasterToSection0Dialog.getAddParallelPolyline();
		}

		// --------------------------------
		// DXF レイヤ
		// --------------------------------
		dxfData.addLayer(LAYER_NAME_0, 7, 0);
		dxfData.addLayer(LAYER_NAME_CSV, DXF_COLOR_CSV, 0);
		dxfData.addLayer(LAYER_NAME_ASC_0, DXF_COLOR_ASC_0, 0);
		if (isAddParallelPolyline) {
			dxfData.addLayer(LAYER_NAME_ASC_1, DXF_COLOR_ASC_1, 0);
		}

		// Vertical lines for rows whose altitudeMode is not 1 go on the dashed layer; rows with
		// mode 1 go on the solid one.
		dxfData.addLayer(LAYER_NAME_ALTITUDEMODE_0, 7, 0).setLineKind("DASHED"); // 0:Feet MSLと異なることを示すレイヤ
		dxfData.addLayer(LAYER_NAME_ALTITUDEMODE_1, 7, 0); // G:1: GPS ellipsoidと同じ場合

		int countWrote = 0;
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();

		// --------------------------------
		// 矩形範囲の算出
		// --------------------------------
		Rect3d rect3d = new Rect3d();
		// The box collects CSV and raster points of every segment in plane coordinates; only its Z
		// range is used below, to fix the height of the vertical lines and the 10 m scale.
		for (int ii = 0; ii < dataSetSegment.length; ii++) {
			// 四角形の設定を追加
			Rect3d rect3dSegment = dataSetSegment[ii].getRect3d(coordSystemNumber, elevation);
			if (rect3dSegment != null) {
				rect3d.expand(rect3dSegment);
			}
		}
		// Z座標を切り上げ
		Rect3d rect3dRound = (Rect3d) rect3d.clone();
		// The cloned box is widened by expandRoundZ with the 10 m step; the unrounded rect3d is
		// not used afterwards.
		rect3dRound.expandRoundZ(ROUND_Z_10_METER);

		// --------------------------------
		// DXFエンティティの追加
		// --------------------------------
		double heimenX = 0.0; // 水平距離
		// heimenX is the distance run along the path so far. Each segment's lines start at 0 and
		// are shifted by it; with segments of 80 m and 120 m, the second one is drawn from x=80 to
		// x=200. Without a license the loop stops after ten segments, so the axis covers only
		// those.
		for (int ii = 0; ii < dataSetSegment.length; ii++) {

			// --------------------------------
			// CSV折れ線_横軸
			// --------------------------------
			if (!hasLicense && ii >= 10) {
				// ライセンスが無くての制限版の数を超えた場合
				break;
			}

			// The CSV line of a segment becomes a section: distance from its start on the
			// horizontal axis and computed height on the vertical one.
			Polyline2d csvPolyline2dJudan = dataSetSegment[ii].getCsvPolyline2dJudan(coordSystemNumber, elevation);
			if (csvPolyline2dJudan != null) {
				csvPolyline2dJudan.shiftX(heimenX);
				dxfData.addPolyline(csvPolyline2dJudan, LAYER_NAME_CSV);
				countWrote++;

				// A vertical line marks each segment's start row, running from the rounded minimum
				// to the rounded maximum height, with its layer chosen by that row's altitudeMode.
				double x = csvPolyline2dJudan.getFirstX(); // 現在の始点X

				// 端点の垂直線
				if (dataSetSegment[ii].getDataSetRow0().isAltitudeModeFromEsriAsciiRaster()) {
					// GPSとEsriASCIIファイルからの標高値でAltitudeModeが同じ場合
					dxfData.addLine(
							x, rect3dRound.minZ, 0.0,
							x, rect3dRound.maxZ, 0.0,
							LAYER_NAME_ALTITUDEMODE_1);
				} else {
					// GPSとEsriASCIIファイルからの標高値でAltitudeModeが異なる場合
					dxfData.addLine(
							x, rect3dRound.minZ, 0.0,
							x, rect3dRound.maxZ, 0.0,
							LAYER_NAME_ALTITUDEMODE_0);
				}
				countWrote++;

				// 垂直線に注記
				dxfData.addText(
						"" + (ii + 1), // 文字列
						"STANDARD", // スタイル名
						x, rect3dRound.maxZ, 0.0, // 座標値
						DXF_TXT_HEIGHT_05, // 文字等の高さ, 1.0で高さ2.5mm相当
						DXF_TXT_HEIGHT_05, // X方向に対する幅の比率
						0.0, // 回転角度(反時計回り), 角度
						false, // プラス側に鏡像反転のとき
						LAYER_NAME_0, // レイヤ
						256 // 色
				);

				// 終端
				if (ii == dataSetSegment.length - 1) {
					// Only the last segment also marks its end row, which is why that label is
					// ii+2. Three segments give labels 1, 2 and 3 at their starts and 4 at the
					// end.
					x = csvPolyline2dJudan.getLastX(); // 現在の終端X

					// 端点の垂直線
					if (dataSetSegment[ii].getDataSetRow1().isAltitudeModeFromEsriAsciiRaster()) {
						// GPSとEsriASCIIファイルからの標高値でAltitudeModeが同じ場合
						dxfData.addLine(
								x, rect3dRound.minZ, 0.0,
								x, rect3dRound.maxZ, 0.0,
								LAYER_NAME_ALTITUDEMODE_1);
					} else {
						// GPSとEsriASCIIファイルからの標高値でAltitudeModeが異なる場合
						dxfData.addLine(
								x, rect3dRound.minZ, 0.0,
								x, rect3dRound.maxZ, 0.0,
								LAYER_NAME_ALTITUDEMODE_0);
					}
					countWrote++;

					// 垂直線に注記
					dxfData.addText(
							"" + (ii + 2), // 文字列
							"STANDARD", // スタイル名
							x, rect3dRound.maxZ, 0.0, // 座標値
							DXF_TXT_HEIGHT_05, // 文字等の高さ, 1.0で高さ2.5mm相当
							DXF_TXT_HEIGHT_05, // X方向に対する幅の比率
							0.0, // 回転角度(反時計回り), 角度
							false, // プラス側に鏡像反転のとき
							LAYER_NAME_0, // レイヤ
							256 // 色
					);
				}
			}

			// --------------------------------
			// ASC折れ線_縦軸
			// --------------------------------
			Polyline2d ascPolyline2dJudan = dataSetSegment[ii].getAscPolyline2dJudan(coordSystemNumber, elevation);
			// The raster section is shifted by heimenX here. getAscPolyline2dJudan has already
			// moved it by the distance from the segment's start row to its first raster point.
			if (ascPolyline2dJudan != null) {
				ascPolyline2dJudan.shiftX(heimenX);
				dxfData.addPolyline(ascPolyline2dJudan, LAYER_NAME_ASC_0);
				countWrote++;

				if (isAddParallelPolyline) {
					// 平行ポリライン有りの場合
					Polyline2d ascPolyline2dJudan1 = (Polyline2d) ascPolyline2dJudan.clone();
					// The copy is shifted vertically by the user's offset and placed on ASC_UP;
					// the original stays on ASC.
					ascPolyline2dJudan1.shiftY(addParallelPolyline);
					dxfData.addPolyline(ascPolyline2dJudan1, LAYER_NAME_ASC_1);
					countWrote++;
				}
			}

			// X座標を加算
			heimenX += dataSetSegment[ii].getHorizontalDistance(coordSystemNumber, elevation);
			// The count grows once for every segment, including ones where no CSV or raster line
			// was added.
			countWrote++;
		}

		// --------------------------------
		// 横軸
		// --------------------------------
		Polyline2d polyline2dHorizontalAxis = new Polyline2d(2);
		// The horizontal axis runs along the rounded minimum height, from 0 to the total distance
		// of the segments drawn.
		polyline2dHorizontalAxis.add(0.0, rect3dRound.minZ);
		polyline2dHorizontalAxis.add(heimenX, rect3dRound.minZ);
		dxfData.addPolyline(polyline2dHorizontalAxis, LAYER_NAME_0);
		countWrote++;

		// Ticks are placed every 100 m while the value is below the total distance, 5 m long and
		// labelled 10 m below the axis. A total of 250 m gives ticks at 0, 100 and 200; the 10000
		// cap limits the scale to 1,000,000 m.
		for (int ii = 0; ii < 10000; ii++) {
			double value = ii * DXF_HORIZONTAL_PITCH_100;
			if (value >= heimenX) {
				break;
			}
			Polyline2d polyline2d = new Polyline2d(2);
			polyline2d.add(value, rect3dRound.minZ);
			polyline2d.add(value, rect3dRound.minZ - 5.0);

			dxfData.addPolyline(polyline2d, LAYER_NAME_0);
			countWrote++;

			// X座標の標尺注記
			dxfData.addText(
					Fmt.fmt(value, 0) + "m", // 文字列
					"STANDARD", // スタイル名
					value, rect3dRound.minZ - 10.0, 0.0, // 座標値
					DXF_TXT_HEIGHT_05, // 文字等の高さ, 1.0で高さ2.5mm相当
					DXF_TXT_HEIGHT_05, // X方向に対する幅の比率
					0.0, // 回転角度(反時計回り), 角度
					false, // プラス側に鏡像反転のとき
					LAYER_NAME_0, // レイヤ
					256 // 色
			);
		}

		// --------------------------------
		// 縦軸
		// --------------------------------
		for (int ii = 0; ii < 10000; ii++) {
			// Height ticks step 10 m up from the rounded minimum and include the maximum, labelled
			// at x=-20. A range of 120 to 190 gives eight ticks.
			double value = rect3dRound.minZ + ii * 10.0;
			if (value > rect3dRound.maxZ) {
				break;
			}
			Polyline2d polyline2d = new Polyline2d(2);
			polyline2d.add(-5.0, value);
			polyline2d.add(0.0, value);

			dxfData.addPolyline(polyline2d, LAYER_NAME_0);
			countWrote++;
			// Y座標の標尺注記
			dxfData.addText(
					Fmt.fmt(value, 0) + "m", // 文字列
					"STANDARD", // スタイル名
					-20.0, value, 0.0, // 座標値
					DXF_TXT_HEIGHT_05, // 文字等の高さ, 1.0で高さ2.5mm相当
					DXF_TXT_HEIGHT_05, // X方向に対する幅の比率
					0.0, // 回転角度(反時計回り), 角度
					false, // プラス側に鏡像反転のとき
					LAYER_NAME_0, // レイヤ
					256 // 色
			);
		}

		// --------------------------------
		// データ範囲を更新し、ファイルに保存
		// --------------------------------
		dxfData.updateDataRect();
		// A null array means the drawing is not split. Without a license, isChangeEntriesError is
		// set for writeToFile.
		ArrayList[][] arrayListRectangle2d = null; // 分割を実施しない場合
		boolean isChangeEntriesError = !hasLicense; // ライセンスがない場合にtrue
		// The save is reported only when writeToFile returns true; the count is the running
		// countWrote total.
		if (dxfData.writeToFile(fileSaveDxfJudan.getAbsolutePath(), arrayListRectangle2d, isChangeEntriesError, landReport)) {
			landReport.reportSave(fileSaveDxfJudan,
					"エンティティ数 = " + Fmt.insertComma(countWrote) //
			);
		}
	}

	/**
	 * 保存
	 *
	 * @param dataSetRow データ定義の行
	 * @param dataSetSegment 背線の配列
	 * @param elevation 離陸位置の標高値
	 */
	private void processSaveDxfHeimen(DataSetRow[] dataSetRow, DataSetSegment[] dataSetSegment, double elevation) {

		String saveDxfHeimen = txtEsriAsciiRasterToSection0Dialog.getSaveDxfHeimen();
		// As with the profile file, a blank path skips the plan DXF and a missing extension gets
		// ".dxf".
		if (saveDxfHeimen == null || saveDxfHeimen.length() == 0) {
			// 平面図DXFの保存ファイルが指定されていない場合
			return;
		} else if (!StringUtil.isSameExtension(saveDxfHeimen, "dxf")) {
			// 拡張子が異なる場合
			saveDxfHeimen = saveDxfHeimen + ".dxf";
		}
		File fileSaveDxfHeimen = new File(saveDxfHeimen);

		// --------------------------------
		// DXFデータを生成
		// --------------------------------
		DXFData dxfData = new DXFData(null, fileSaveDxfHeimen.getName(), fileSaveDxfHeimen.getAbsolutePath());

		// --------------------------------
		// DXF レイヤ
		// --------------------------------
		dxfData.addLayer(LAYER_NAME_0, 7, 0);
		dxfData.addLayer(LAYER_NAME_CSV, DXF_COLOR_CSV, 0);
		dxfData.addLayer(LAYER_NAME_ASC_0, DXF_COLOR_ASC_0, 0);

		int countWrote = 0;
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();

		// --------------------------------
		// DXFエンティティの追加, CSV
		// --------------------------------
		for (int ii = 0; ii < dataSetSegment.length; ii++) {
			// Each segment's CSV line is drawn in 3D: plane X/Y of both rows plus their computed
			// heights. Segments whose rows fail conversion are left out.
			Polyline3d polyline3d = dataSetSegment[ii].getCsvPolyline3dHeimen(coordSystemNumber, elevation);
			if (polyline3d != null) {
				dxfData.addPolyline(polyline3d, LAYER_NAME_CSV);
				countWrote++;
			}
		}

		// --------------------------------
		// DXFエンティティの追加, ASC
		// --------------------------------
		for (int ii = 0; ii < dataSetSegment.length; ii++) {
			// Raster points are already in plane coordinates, since processCalc converted them
			// before storing them in the segment.
			Polyline3d asc3dPolyline = dataSetSegment[ii].getAscPolyline3dHeimen();
			if (asc3dPolyline != null) {
				dxfData.addPolyline(asc3dPolyline, LAYER_NAME_ASC_0);
				countWrote++;
			}
		}

		// --------------------------------
		// DXFエンティティの追加, 点の注記
		// --------------------------------
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			// Each row is labelled with its 1-based number at its 3D position. Unlike the profile
			// file, this loop has no ten-segment limit; without a license, only
			// isChangeEntriesError is set.
			Point3d point3dXy = dataSetRow[ii].getPoint3dXy(coordSystemNumber, elevation);
			if (point3dXy != null) {
				dxfData.addText(
						"" + (ii + 1), // 文字列
						"STANDARD", // スタイル名
						point3dXy.x, point3dXy.y, point3dXy.z, // 座標値
						DXF_TXT_HEIGHT_05, // 文字等の高さ, 1.0で高さ2.5mm相当
						DXF_TXT_HEIGHT_05, // X方向に対する幅の比率
						0.0, // 回転角度(反時計回り), 角度
						false, // プラス側に鏡像反転のとき
						LAYER_NAME_0, // レイヤ
						256 // 色
				);
				countWrote++;
			}
		}

		// --------------------------------
		// データ範囲を更新し、ファイルに保存
		// --------------------------------
		dxfData.updateDataRect();
		ArrayList[][] arrayListRectangle2d = null; // 分割を実施しない場合
		boolean isChangeEntriesError = !hasLicense; // ライセンスがない場合にtrue
		if (dxfData.writeToFile(fileSaveDxfHeimen.getAbsolutePath(), arrayListRectangle2d, isChangeEntriesError, landReport)) {
			landReport.reportSave(fileSaveDxfHeimen,
					"エンティティ数 = " + Fmt.insertComma(countWrote) //
			);
		}
	}

	/**
	 * 保存
	 *
	 * @param dataSetRow データ定義の行
	 * @param dataSetSegment 背線の配列
	 * @param elevation 離陸位置の標高値
	 */
	private void processSaveSim(DataSetRow[] dataSetRow, DataSetSegment[] dataSetSegment, double elevation) {

		String saveSim = txtEsriAsciiRasterToSection0Dialog.getSaveSim();
		// A blank path skips the SIM file; a missing extension gets ".sim" appended.
		if (saveSim == null || saveSim.length() == 0) {
			// SIMの保存ファイルが指定されていない場合
			return;
		} else if (!StringUtil.isSameExtension(saveSim, "sim")) {
			// 拡張子が異なる場合
			saveSim = saveSim + ".sim";
		}
		File fileSaveSim = new File(saveSim);
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();

		// --------------------------------
		// CSV
		// --------------------------------
		// SIMデータを生成
		SIMData simData = new SIMData(fileSaveSim.getName(), fileSaveSim.getAbsolutePath());
		// One polyline runs through every row in plane coordinates with computed heights;
		// createPolyline2dSection turns it into a section starting at 0.
		Polyline3d poly = new Polyline3d(dataSetRow.length);
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			poly.add(dataSetRow[ii].getPoint3dXy(coordSystemNumber, elevation));
		}
		Polyline2d polyline2d = Polyline3dUtil.createPolyline2dSection(poly);
		int[] intLineKind = new int[polyline2d.size()];
		for (int ii = 0; ii < intLineKind.length; ii++) {
			// Every point of the CSV section gets line kind 1, so the two sections can be told
			// apart in the SIM file.
			intLineKind[ii] = 1; // CSVは1
		}
		simData.addVertical(new SIMVertical(
				"1", // 縦断No
				"CSV", // 縦断名
				polyline2d, // 横軸は開始点を0とする点列の折れ線
				poly, // 縦断点列
				null, // 主点の算出用の点列
				intLineKind, // 線種の配列
				simData, //
				0 //
		));

		// --------------------------------
		// ASC
		// --------------------------------
		Polyline3d ascPolylineAll = new Polyline3d(1000_000);
		// All raster points of all segments are joined in segment order into one polyline; the
		// million-point size is only the initial capacity.
		for (int ii = 0; ii < dataSetSegment.length; ii++) {
			Polyline3d asc3dPolyline = dataSetSegment[ii].getAscPolyline3dHeimen();
			if (asc3dPolyline != null) {
				int count = asc3dPolyline.size();
				double[] x = asc3dPolyline.getX();
				double[] y = asc3dPolyline.getY();
				double[] z = asc3dPolyline.getZ();
				for (int jj = 0; jj < count; jj++) {
					ascPolylineAll.add(x[jj], y[jj], z[jj]);
				}
			}
		}

		// The ASC section is added only when there are at least two points, after repeated points
		// are removed; otherwise the file holds only section "1".
		if (ascPolylineAll.size() >= 2) {
			// 2点以上が設定されている場合
			ascPolylineAll.removeSamePoint(true);
			Polyline2d polyline2d1 = Polyline3dUtil.createPolyline2dSection(ascPolylineAll);
			int[] intLineKind1 = new int[polyline2d1.size()];
			for (int ii = 0; ii < intLineKind1.length; ii++) {
				intLineKind1[ii] = 2; // ASCは2
			}
			simData.addVertical(new SIMVertical(
					"2", // 縦断No
					"ASC", // 縦断名
					polyline2d1, // 横軸は開始点を0とする点列の折れ線
					ascPolylineAll, // 縦断点列
					null, // 主点の算出用の点列
					intLineKind1, // 線種の配列
					simData, //
					0 //
			));
		}
		// 保存
		SIMWriter simWriter = new SIMWriter();
		// Without a license the writer is told to change its entries.
		boolean isChangeEntriesToError = !hasLicense; // ライセンスがない場合にtrue
		simWriter.writeSimFile(fileSaveSim.getAbsolutePath(), simData, landReport, isChangeEntriesToError);
		landReport.reportSave(fileSaveSim);
	}

	/**
	 * 確認情報の追加
	 *
	 * @param dataSetSegment 背線の配列
	 * @param elevation 離陸位置の標高値
	 * @param checkInfo01 確認用テキストが入る
	 */
	private void processConfirm(DataSetSegment[] dataSetSegment, double elevation, CheckInfo checkInfo01) {

		// Each segment's CSV line is cloned and added to checkInfo01 with a 1-based label. Segment
		// 0 becomes "1-2", and a skipped segment still uses up its number.
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		for (int ii = 0; ii < dataSetSegment.length; ii++) {
			Polyline3d polyline3d = dataSetSegment[ii].getCsvPolyline3dHeimen(coordSystemNumber, elevation);
			if (polyline3d == null) {
				continue;
			}
			polyline3d = (Polyline3d) polyline3d.clone();
			Point3d point3d = polyline3d.getFirstPoint();
			String no = "" + (ii + 1) + "-" + (ii + 2);
			checkInfo01.addInfo(
					ii + 1, // 確認コード情報のno
					no, // 概要表示に使うname
					polyline3d, // 使用図形
					point3d, // 配置図形
					polyline3d // 添付図形
			);
		}
	}

	/**
	 * 背線の点列
	 */
	@SuppressWarnings("unused")
	private class DataSetSegment {
		/**
		 * Pairs two consecutive rows with the raster points found between them, or null when there
		 * are none. Every shape is rebuilt from the rows on each call, so it reflects the
		 * elevations processCalc stored there.
		 */
		final DataSetRow dataSetRow0;
		final DataSetRow dataSetRow1;
		final Point4d[] point4d; // Esri ASCII rasterとの交差点列

		DataSetSegment(DataSetRow dataSetRow0, DataSetRow dataSetRow1, Point4d[] point4d) {
			this.dataSetRow0 = dataSetRow0;
			this.dataSetRow1 = dataSetRow1;
			this.point4d = point4d;
		}

		DataSetRow getDataSetRow0() {
			return this.dataSetRow0;
		}

		DataSetRow getDataSetRow1() {
			return this.dataSetRow1;
		}

		Point4d[] getPoint4d() {
			return this.point4d;
		}

		/**
		 * 水平距離
		 */
		double getHorizontalDistance(int coordSystemNumber, double elevation) {
			// This is plan distance in plane coordinates; elevation only changes z, so it does not
			// affect the result. A 3 m by 4 m offset gives 5 m. A failed conversion returns 0, so
			// heimenX does not advance for that segment.
			Point3d point3d0 = dataSetRow0.getPoint3dXy(coordSystemNumber, elevation);
			Point3d point3d1 = dataSetRow1.getPoint3dXy(coordSystemNumber, elevation);
			if (point3d0 == null || point3d1 == null) {
				ErrorLog.println("TXTEsriAsciiRasterToSection0Action::DataSetSegment::getHorizontalDistance fail");
				return 0.0;
			}
			double x = point3d1.x - point3d0.x;
			double y = point3d1.y - point3d0.y;
			double d = Math.sqrt(x * x + y * y);
			return d;
		}

		/**
		 * 3次元点列の折れ線
		 * 始点, 終点の平面直角座標値の位置に、GPS高度を加えたもの
		 *
		 * @return CSV平面直角座標位置の2点の線
		 */
		Polyline3d getCsvPolyline3dHeimen(int coordSystemNumber, double elevation) {
			// Both ends use getPoint3dXy, so their heights follow the rule in
			// getElevationWithRowAM; failure of either end returns null.
			Point3d point3d0 = dataSetRow0.getPoint3dXy(coordSystemNumber, elevation);
			Point3d point3d1 = dataSetRow1.getPoint3dXy(coordSystemNumber, elevation);
			if (point3d0 == null || point3d1 == null) {
				ErrorLog.println("TXTEsriAsciiRasterToSection0Action::DataSetSegment::getCsvPolyline3dHeimen fail");
				return null;
			}
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3d0);
			polyline3d.add(point3d1);
			return polyline3d;
		}

		/**
		 * CSV用の2次元点列の折れ線
		 * 始点, 終点の平面直角座標値の位置に、GPS高度を加えたもののXY座標
		 *
		 * @return CSVの座標位置の2点の線
		 */
		Polyline2d getCsvPolyline2dJudan(int coordSystemNumber, double elevation) {
			// Returns null under the same conditions as getCsvPolyline3dHeimen.
			Polyline3d polyline3d = getCsvPolyline3dHeimen(coordSystemNumber, elevation);
			if (polyline3d == null) {
				return null;
			}
			return Polyline3dUtil.createPolyline2dSection(polyline3d);
		}

		/**
		 * 3次元点列の折れ線
		 * Esri ASCII rasterのグリッドセル(四角形の中心)の線, 平面直角座標上のものと同じ
		 *
		 * @return ASC線
		 */
		Polyline3d getAscPolyline3dHeimen() {
			// The points are copied in profile order, so a null point4d returns null and an empty
			// one gives an empty polyline.
			if (point4d == null) {
				return null;
			}
			Polyline3d polyline3d = new Polyline3d(point4d.length);
			for (int ii = 0; ii < point4d.length; ii++) {
				polyline3d.add(point4d[ii].x, point4d[ii].y, point4d[ii].z);
			}
			return polyline3d;
		}

		/**
		 * ASC用の2次元点列の折れ線
		 * 横軸はCSVの始点からの水平距離
		 *
		 * @return ASCの縦断線
		 */
		Polyline2d getAscPolyline2dJudan(int coordSystemNumber, double elevation) {
			// The section starts at 0 at the first raster point. It is shifted by that point's
			// plane distance from the start row so that it lines up with the CSV section: a point
			// 3 m east and 4 m north of the row moves it 5 m to the right.
			Polyline3d polyline3d = getAscPolyline3dHeimen(); // Esri ASCII rasterのグリッドセル(四角形の中心)の線, 平面直角座標上のものと同じ
			if (polyline3d == null) {
				return null;
			}
			Polyline2d polyline2d = Polyline3dUtil.createPolyline2dSection(polyline3d);

			Point3d point3dXy = dataSetRow0.getPoint3dXy(coordSystemNumber, elevation);
			double x = polyline3d.getFirstX(); // 始点のX座標
			double y = polyline3d.getFirstY(); // 始点のY座標
			double distance2 = (x - point3dXy.x) * (x - point3dXy.x) + (y - point3dXy.y) * (y - point3dXy.y);
			if (distance2 > 0.0) {
				double distance = Math.sqrt(distance2);
				Chk.wrt("TXTEsriAsciiRasterToSection0Action::DataSetSegment::getAscPolyline2dJudan dist = " + distance); // 確認用
				polyline2d.shiftX(distance);
			}
			return polyline2d;
		}

		/**
		 * 四角形設定の取得
		 *
		 * @return DataSetRowの、EsriAsciiRasterの点と、GPSから算出されたCSV由来の点とを合わせたもの
		 */
		Rect3d getRect3d(int coordSystemNumber, double elevation) {

			// The box starts empty and grows by the CSV line and the raster points, whichever
			// exist; with neither, an empty Rect3d is returned.
			Rect3d rect3dOutput = new Rect3d();

			Polyline3d polyline3dCsv = getCsvPolyline3dHeimen(coordSystemNumber, elevation);
			if (polyline3dCsv != null) {
				rect3dOutput.expand(polyline3dCsv);
			}

			Polyline3d polyline3dAsc = getAscPolyline3dHeimen();
			if (polyline3dAsc != null) {
				rect3dOutput.expand(polyline3dAsc);
			}

			return rect3dOutput;
		}
	}

	/**
	 * LitchiのCSVの行
	 */
	@SuppressWarnings("unused")
	private class DataSetRow {
		/**
		 * The raw CSV fields: index 0 latitude, 1 longitude, 2 altitude and 38 altitudeMode. Only
		 * indexes 0 to 2 are guaranteed, because shorter rows are dropped when the file is read.
		 */
		private final String[] stringRow;
		/**
		 * This stays -999.0 until processCalc stores a raster elevation. That happens only when a
		 * segment touching this row crosses the raster, and until then altitudeMode-1 rows use
		 * the take-off elevation as their base.
		 */
		private double elevationOnEsriAsciiRaster = -999.0;

		DataSetRow(String[] stringRow) {
			this.stringRow = stringRow;
		}

		double getLatitude() {
			return StringUtil.parseDouble(stringRow[0]);
		}

		double getLongitude() {
			return StringUtil.parseDouble(stringRow[1]);
		}

		double getAltitudeRowThree() {
			return StringUtil.parseDouble(stringRow[2]);
		}

		/**
		 * EsriAsciiRasterから設定された標高値のAltitudeModeを取得する
		 *
		 * @return GPSから      0:Feet MSL と異なることを示すレイヤにする場合にはfalse, GPSが       ellipsoid alt と同じ場合にはtrue
		 */
		boolean isAltitudeModeFromEsriAsciiRaster() {
			// 39列目のaltitudeModeが
			if (stringRow.length > 38) {
				// Only an integer value equal to 1 gives true. A missing column, a blank, a
				// non-integer or any other number such as "0" gives false.
				String altitudeMode = stringRow[38];
				if (altitudeMode != null && altitudeMode.length() > 0) {
					// 有効な値の場合

					if (StringUtil.isIntegerNumber(altitudeMode)) {
						// 整数の場合
						int number = StringUtil.parseInt(altitudeMode);
						Chk.wrt("TXTEsriAsciiRasterToSection0Action::DataSetRow::isAltitudeModeFromEsriAsciiRaster number = " + number); // 確認用
						if (number == 1) {
							// AltitudeModeがGPSellipsoid alt と同じ場合
							return true;
						}
					}
				}
			}

			// それ以外の場合
			return false;
		}

		/**
		 * 3次元点の取得, 始点, 終点の平面直角座標値の位置に、GPS高度を加えたもの
		 *
		 * @return 3次元点, 座標算出に失敗した場合にはnull
		 */
		Point3d getPoint3dXy(int coordSystemNumber, double elevation) {
			double latitude = getLatitude();
			double longitude = getLongitude();
			// BL2XY returns its result in static fields, so they are read right after the call,
			// before any other conversion can overwrite them.
			boolean result = BL2XY.calcXYDegree(longitude, latitude, coordSystemNumber);
			if (result) {
				double x = BL2XY.coordinateX; // 平面直角座標のX, 緯度経度のN
				double y = BL2XY.coordinateY; // 平面直角座標のY, 緯度経度のE
				double z = getElevationWithRowAM(elevation);
				return new Point3d(x, y, z);
			} else {
				ErrorLog.println("TXTEsriAsciiRasterToSection0Action::DataSetRow::getPoint3dXy fail");
				return null;
			}
		}

		/**
		 * 標高値の取得, 始点, 終点の平面直角座標値の位置に、GPS高度を加えたもの
		 *
		 * @param elevation ダイアログから取得した平面直角座標から離陸位置の標高値
		 */
		double getElevationWithRowAM(double elevation) {
			// Raster example: altitudeMode 1, a stored raster value of 95.2 and column 3 = 50 give
			// 145.2. The marker test is an exact comparison with -999.0.
			double elevation2 = getAltitudeRowThree(); // GPSから
			double elevationOutput; // 出力すべき標高値
			// Column 3 is added as a height on top of a base. For altitudeMode 1 the base is the
			// raster elevation stored for this row, when one is stored; otherwise it is the
			// take-off elevation. For example, column 3 = 50 with take-off 120 gives 170.
			if (isAltitudeModeFromEsriAsciiRaster() && elevationOnEsriAsciiRaster != -999.0) {
				// EsriAsciiRasterから設定された標高値の場合
				elevationOutput = elevation2 + elevationOnEsriAsciiRaster;
			} else {
				// ダイアログから設定された標高値の場合
				elevationOutput = elevation2 + elevation;
			}
			return elevationOutput;
		}

		/**
		 * Esri ASCII rasterから算出した標高値を設定する
		 */
		void setElevationOnEsriAsciiRaster(double elevationOnEsriAsciiRaster) {
			// Later calls overwrite earlier ones, so the last segment processed for this row
			// decides its stored value.
			this.elevationOnEsriAsciiRaster = elevationOnEsriAsciiRaster;
		}
	}
}
