/*
 * Lays a square grid over a range polygon read from a file, counts LAS points from an original
 * dataset and from an inspection survey into each cell, compares their mean elevations per cell
 * and writes the results as shapefiles and CSV files. Settings come from a dialog that is set up
 * either interactively or for a batch file. process00 runs processTile, which builds the triangle
 * tile and the cell map and then reads the original files followed by the inspection files through
 * LASReader, with this object as the point callback, processLasPoint. The fields triPointTile,
 * dataSetMap, boundsRect and isOriginal are the state that callback shares with the reading loops;
 * the first three are cleared in finally blocks after the run. Once reading ends, the cells are
 * sorted by key and cells with enough points on both sides get sequential IDs, which every writer
 * then uses.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 点密度shp作成（UAVレーザ再計測）
 */
public class LASToDensityShp2Action extends WelraTroAction
		implements LASPointProcessable {

	private final static long serialVersionUID = 1L;

	/** メニュー名 */
	static public final String MENU_NAME_2 = "様式13 点検測量結果精度管理表"
			+ "(UAVレーザ再計測)";

	/**
	 * Null until processDialog or processDialogForBatch has run; processTile, processLasPoint and
	 * the writers read their settings from it without a null check, so one of those calls must
	 * come before process00.
	 */
	private LASToDensityShp2Dialog lasToDensityShp2Dialog;

	/**
	 * Same value as the initial intID of DataSet, so cells that never pass canJudge keep it and
	 * are left out of the ID field and of the per-cell files.
	 */
	private static final int UNDEFINED_ID = -1; // ID属性「未設定」

	private static final String FIELD_NAME_ID = "ID"; // 識別用

	private static final String FIELD_NAME_COUNT_ORIG = "COUNT_ORIG"; // 点群数
																		// オリジナルデータ
	private static final String FIELD_NAME_COUNT_INSP = "COUNT_INSP"; // 点群数
																		// 点検測量成果
	private static final String FIELD_NAME_ELEV_ORIG = "ELEV_ORIG"; // 平均標高値
																	// オリジナルデータ
	private static final String FIELD_NAME_ELEV_INSP = "ELEV_INSP"; // 平均標高値
																	// 点検測量成果
	private static final String FIELD_NAME_ELEV_DIFF = "ELEV_DIFF"; // 標高値の差
																	// (オリジナル
																	// -
																	// 点検測量)

	private static final String FIELD_NAME_JUDGMENT = "JUDGMENT"; // 判定 1:OK 0:NG

	private static final String FIELD_NAME_STAND_ORIG = "STAND_ORIG"; // 標準偏差
																		// オリジナルデータ
	private static final String FIELD_NAME_STAND_INSP = "STAND_INSP"; // 標準偏差
																		// 点検測量成果

	private static final String FIELD_NAME_COLOR = "COLOR"; // 文字列色名
																// green,
																// red、gray
																// （ジオコーチ独自の項目）

	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Sentinel that DataSet.getStandardDeviation returns when a side has fewer than two
	 * elevations; the writers compare against it with != and leave that field or column empty.
	 */
	static private final double STANDARD_DEVIATION_UNDEFINED = Double.MAX_VALUE;

	/** 三角ポイントタイル */
	private TriPointTile triPointTile;

	/** 格子データマップ map<String stringKey, DataSet> */
	private HashMap dataSetMap;

	/**
	 * 点群Zを含めた、全ての3次元点群を含む矩形<BR>
	 */
	private Rect3d boundsRect;

	/** true:オリジナルデータ false:点検測量成果 */
	private boolean isOriginal;

	/**
	 * コンストラクタ
	 * 
	 * @param sMenuName
	 *            メニュー名
	 * @param isHasIcon
	 *            アイコンを有するかの設定 true：有り false：なし
	 * @param appMediator
	 *            アプリケーション調停
	 */
	public LASToDensityShp2Action(String sMenuName, boolean isHasIcon,
			AppMediator appMediator) {
		super(sMenuName, isHasIcon, appMediator);
	}

	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {

		// Only ever sets the flag; nothing here resets it to false, so a licence seen once stays
		// recorded for later calls on the same action.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
	 * 対話モード時は処理状態設定ダイアログ表示
	 * 
	 * @return isOk true:ダイアログでOKを押した false:ダイアログでキャンセルを押した
	 */
	@Override
	public boolean processDialog() {

		// The licence flag is refreshed before the dialog opens, so the confirmation below and the
		// warning in runProcess both see the current state.
		processCheckLicense();

		// ライセンスがなければ、ユーザ選択
		if (!this.hasLicense) {
			// Declining the confirmation cancels the action before any dialog is built.
			if (appMediator.showConfirmDialog(this.menuName,
					"ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
				return false;
			}
		}

		final String className = Util.getClassName();

		final LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ生成
		if (this.lasToDensityShp2Dialog == null) {
			// The dialog is built, packed and centred only once; later calls reinitialise the same
			// instance, which keeps its position and window.
			this.lasToDensityShp2Dialog = new LASToDensityShp2Dialog(
					this.menuName, className, null, appMediator);
			this.lasToDensityShp2Dialog.initialize();
			this.lasToDensityShp2Dialog.pack();
			this.lasToDensityShp2Dialog.setLocationToCenter(landFrame);
		} else {
			lasToDensityShp2Dialog.initialize();
		}
		this.lasToDensityShp2Dialog.setVisible(true);

		// A false result tells the caller the settings were not confirmed.
		if (lasToDensityShp2Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * バッチモード時の処理状態設定ダイアログ表示
	 * 
	 * @param batFile
	 *            バッチファイル
	 * @param landReport
	 *            レポート
	 */
	public void processDialogForBatch(File batFile, Reportable landReport) {

		// Batch variant: the licence is checked, but no confirmation is asked and the dialog is
		// never made visible; it only loads the settings tied to the batch file.
		processCheckLicense();

		final String className = Util.getClassName();

		final LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ生成
		if (this.lasToDensityShp2Dialog == null) {
			// A new dialog receives the batch file through its constructor; an existing one gets
			// it through updateIni before it is reinitialised, so each batch run uses its own
			// file.
			this.lasToDensityShp2Dialog = new LASToDensityShp2Dialog(
					this.menuName, className, batFile, appMediator);
			this.lasToDensityShp2Dialog.initialize();
			this.lasToDensityShp2Dialog.pack();
			this.lasToDensityShp2Dialog.setLocationToCenter(landFrame);

		} else {
			// iniファイル用データを更新
			this.lasToDensityShp2Dialog.updateIni(true, batFile);
			this.lasToDensityShp2Dialog.initialize();
		}
	}

	/**
	 * 処理実行
	 * 
	 * @param preCheckInfo
	 *            事前調査情報
	 * @param resultInfo
	 *            処理結果情報
	 * @param analysisRect
	 *            解析範囲矩形
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo preCheckInfo, CheckInfo resultInfo,
			Rect3d analysisRect) {

		// 処理実行
		runProcess(preCheckInfo, resultInfo, analysisRect);
		// runProcess returns nothing; problems are reported through landReport and warning dialogs
		// instead of through this result.
		return true;
	}

	/**
	 * 処理主体
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param analysisRect
	 */
	private void runProcess(CheckInfo checkInfo, CheckInfo resultInfo,
			Rect3d analysisRect) {

		// Without a licence the run still goes on; the shapefile writer is later given a practical
		// flag instead.
		if (!hasLicense) {
			this.landReport.report(Reportable.WARNING,
					this.menuName + " - ライセンスが設定されていません");
		}

		try {
			processTile(checkInfo, resultInfo, analysisRect);

		} finally {

			// Clearing here as well as in processTile also covers its early returns and
			// exceptions, so no tile, cell map or bounds survive into the next run; isOriginal is
			// not reset.
			this.triPointTile = null;

			// 格子データマップ消去
			this.dataSetMap = null;

			this.boundsRect = null;

		}

	}

	/**
	 * 範囲ファイルから三角ポイントタイルを作成して処理する
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param analysisRect
	 */
	private void processTile(CheckInfo checkInfo, CheckInfo resultInfo,
			Rect3d analysisRect) {

		// 入力データ→ダイアログの値取得

		// 格子の間隔（Cell size）
		double samplingPitch = lasToDensityShp2Dialog.getSamplingPitch();

		// The settings are written to the report before the range file is checked, so the log
		// shows them even when the run stops early.
		landReport.report(Reportable.REPORT,
				"格子の間隔（保存する正方形ポリゴンの辺長） = " + samplingPitch);

		// true:格子の正方形がポリゴン内にある false:格子の正方形一部がポリゴンにかかっていてもOK
		boolean isIntersectionSquare = lasToDensityShp2Dialog
				.isIntersectionSquare();
		// true:保存する格子の中心座標値がポリゴン内にある
		boolean isIntersectionCenter = lasToDensityShp2Dialog
				.isIntersectionCenter();

		landReport.report(Reportable.REPORT,
				"格子の正方形がポリゴン内にある = " + isIntersectionSquare);
		landReport.report(Reportable.REPORT,
				"格子の中心がポリゴン内にある = " + isIntersectionCenter);

		// 合否判定の点数（この値以上の場合、合否判定を行う）
		int thresholdCount = lasToDensityShp2Dialog.getThresholdCount();
		// 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
		double thresholdDifference = lasToDensityShp2Dialog
				.getThresholdDifference();

		landReport.report(Reportable.REPORT,
				"合否判定の点数（この値以上の場合、合否判定を行う） = " + thresholdCount);
		landReport.report(Reportable.REPORT,
				"合否判定の差分（標高差が、この値以下の場合、合格）（メートル） = "
						+ thresholdDifference);

		// 対象範囲ファイル
		String openFile = lasToDensityShp2Dialog.getOpenFile();
		// A missing range file ends the run with a warning; no LAS file is read.
		if ((openFile == null) || (openFile.length() == 0)) {
			landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
			return;
		}

		// 座標系
		int coordSystemNumber = lasToDensityShp2Dialog.getCoordSystemNumber();

		// 三角ポイントタイルの作成
		TriPointTile closedHole = DifferentExtensions.createTriPointTile(
				2, openFile,
				coordSystemNumber, checkInfo, appMediator);

		// A null tile ends the run before any point is read.
		if (closedHole == null) {
			return;
		}

		// 格子データマップの初期構築
		HashMap hashMap = cerateHashMap(closedHole);

		// The fields are assigned only after the map is complete, because processLasPoint reads
		// both of them for every point it receives.
		this.triPointTile = closedHole;
		this.dataSetMap = hashMap;

		// The finally block releases the tile and every per-cell point list even when reading
		// fails or is cancelled.
		try {
			// 入力ファイル処理
			processOriginalFiles(checkInfo, resultInfo, analysisRect);

		} finally {

			// 三角ポイントタイル消去
			this.triPointTile = null;

			// 格子データマップ消去
			this.dataSetMap = null;
		}
	}

	/**
	 * 入力ファイル処理
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param analysisRect
	 */
	private void processOriginalFiles(CheckInfo checkInfo,
			CheckInfo resultInfo, Rect3d analysisRect) {

		// オリジナルデータ単一ファイルまたは複数ファイル
		if (lasToDensityShp2Dialog.isFileOrFolderFile0()) {
			// Single-file mode for the original data: each check below shows a warning dialog and
			// stops the run before anything is read.
			String sOpen0 = this.lasToDensityShp2Dialog.getOpenLas0();
			if (sOpen0 == null || sOpen0.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			// ファイルなければエラー処理
			File openFile = new File(sOpen0);
			if (openFile.exists() == false) {
				this.appMediator.showWarningDialog(
						"ファイル[" + sOpen0 + "]" + "がありません");
				return;
			}

			// ファイルでない場合
			if (openFile.isFile() == false) {
				this.appMediator.showWarningDialog(
						"ファイル[" + sOpen0 + "]" + "はファイルではありません");
				return;
			}

			this.landReport.report(Reportable.REPORT,
					"入力LASファイル オリジナルデータ" + openFile.getAbsolutePath());
			// 単一ファイルの場合は1つのみ
			File[] assistFiles = new File[1];
			// A one-element array lets processFiles use the same loop for file and folder modes.
			assistFiles[0] = openFile;

			// 2番目のファイル以降（点検測量成果）
			processInspectionFiles(assistFiles, checkInfo, resultInfo,
					analysisRect);

		} else {
			// Folder mode: the path goes straight to LASFileFilter.listLasFiles, and a null result
			// stops the run.
			String sOpen0 = lasToDensityShp2Dialog.getOpenLas0();

			File openFolder = new File(sOpen0);
			File[] files = LASFileFilter.listLasFiles(openFolder,
					this.landReport);

			if (files == null) {
				return;
			}

			this.landReport.report(Reportable.REPORT,
					"入力フォルダ オリジナル = " + openFolder.getAbsolutePath());

			// 2番目のフォルダ以降（点検測量成果）
			processInspectionFiles(files, checkInfo, resultInfo, analysisRect);
		}
	}

	/**
	 * 2番目の入力ファイル処理
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param analysisRect
	 */
	private void processInspectionFiles(File[] assistFiles, CheckInfo checkInfo,
			CheckInfo resultInfo, Rect3d analysisRect) {

		// 点検測量成果単一ファイルまたは複数ファイル
		if (lasToDensityShp2Dialog.isFileOrFolderFile1()) {
			// Same checks for the inspection path; a failure here still stops the whole run,
			// although the original input was already accepted.
			String sOpen1 = lasToDensityShp2Dialog.getOpenLas1();
			if (sOpen1 == null || sOpen1.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			// ファイルなければエラー処理
			File openFile = new File(sOpen1);
			if (!openFile.exists()) {
				this.appMediator.showWarningDialog(
						"ファイル[" + sOpen1 + "]" + "がありません");
				return;
			}

			// ファイルでない場合
			if (!openFile.isFile()) {
				this.appMediator.showWarningDialog(
						"ファイル[" + sOpen1 + "]" + "はファイルではありません");
				return;
			}

			this.landReport.report(Reportable.REPORT,
					"入力LASファイル " + openFile.getAbsolutePath());
			// 単一ファイルの場合は1つのみ
			File[] inspectionFiles = new File[1];
			inspectionFiles[0] = openFile;

			// オリジナルデータとの共通処理
			processFiles(assistFiles, inspectionFiles, checkInfo, resultInfo, analysisRect);

		} else {
			// Folder mode for the inspection data, mirroring the original-data branch.
			String sOpen1 = lasToDensityShp2Dialog.getOpenLas1();

			File openFolder = new File(sOpen1);
			File[] inspectionFiles = LASFileFilter.listLasFiles(openFolder,
					this.landReport);

			if (inspectionFiles == null) {
				return;
			}

			this.landReport.report(Reportable.REPORT,
					"入力フォルダ 点検測量成果 = " + openFolder.getAbsolutePath());
			// オリジナルデータとの共通処理
			processFiles(assistFiles, inspectionFiles, checkInfo, resultInfo, analysisRect);
		}

	}

	/**
	 * 
	 * @param assistFiles
	 *            オリジナルデータ
	 * @param inspectionFiles
	 *            点検測量成果
	 * @param checkInfo
	 * @param resultInfo
	 * @param analysisRect
	 */
	private void processFiles(File[] assistFiles, File[] inspectionFiles,
			CheckInfo checkInfo, CheckInfo resultInfo, Rect3d analysisRect) {

		// オリジナルデータ点群を読み込んで、各格子に点群数を集計

		this.isOriginal = true;
		// Pass one reads every original file with isOriginal true, so each point that
		// processLasPoint keeps goes to the original side of its cell.
		for (int i = 0; i < assistFiles.length; i++) {
			// A fresh Rect3d for each file makes the reported box cover only that file's points.
			this.boundsRect = new Rect3d();
			// Progress text, e.g. "2 / 5 a.las" for the second of five files.
			super.measureString0 = (i + 1) + " / " + assistFiles.length + " "
					+ assistFiles[i].getName();

			LASReader lasReader = new LASReader();
			// This object becomes the reader's point callback, so processLasPoint runs inside
			// readLasFile with the current isOriginal and boundsRect.
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();

			// A read failure is only reported; the loop moves on to the next file, and the points
			// already counted stay in the cells.
			if (lasReader.readLasFile(assistFiles[i], null, this.landReport,
					false, landFrame) == false) {
				landReport.report(Reportable.WARNING,
						assistFiles[i].getAbsolutePath() + " リードエラー");
			} else {
				// キャンセル希望受け付け
				if (this.measureCanceled) {
					// A cancel request ends processFiles before anything is written.
					return;
				}

				// Only valid bounds are added to resultInfo, numbered from 1 by the file's
				// position in the array.
				if (this.boundsRect.isValid()) {

					Polyline3d box = this.boundsRect.createPolyline3dBox1();

					Point3d point3d = this.boundsRect.createPoint3d();

					resultInfo.addInfo((i + 1),
							"範囲 オリジナルデータ " + assistFiles[i].getName(), box,
							point3d, box);

				}

				// 前記CheckInfoをレポートに反映
				this.appMediator.showReportLastRow();
			}

		}

		// キャンセル希望受け付け
		if (this.measureCanceled) {
			// Checked between the passes, so a cancel during the original pass skips the
			// inspection pass.
			return;
		}

		// 点健測量成果点群を読み込んで、各格子点に点群数を集計

		this.isOriginal = false; // 点検測量成果
		// Pass two mirrors pass one with isOriginal false and fills the inspection side of the
		// same cells.
		for (int i = 0; i < inspectionFiles.length; i++) {
			this.boundsRect = new Rect3d();
			super.measureString0 = (i + 1) + " / " + inspectionFiles.length + " "
					+ inspectionFiles[i].getName();

			LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();

			if (lasReader.readLasFile(inspectionFiles[i], null, this.landReport,
					false, landFrame) == false) {
				landReport.report(Reportable.WARNING,
						inspectionFiles[i].getAbsolutePath() + " リードエラー");
			} else {
				// キャンセル希望受け付け
				if (this.measureCanceled) {
					return;
				}

				if (this.boundsRect.isValid()) {

					Polyline3d box = this.boundsRect.createPolyline3dBox1();

					Point3d point3d = this.boundsRect.createPoint3d();

					resultInfo.addInfo((i + 1), "範囲 点検測量成果 " + inspectionFiles[i].getName(),
							box, point3d, box);
				}

				// 前記CheckInfoをレポートに反映
				this.appMediator.showReportLastRow();
			}
		}

		// キャンセル希望受け付け
		if (this.measureCanceled) {
			// A cancel during the inspection pass also skips every output.
			return;
		}

		// 最終的な合否の判定

		// 配列かする
		Object[] objects = this.dataSetMap.values().toArray();

		// The map values are copied into a typed array and sorted with DataSet.compareTo, which
		// compares the string keys, so the order is by text: "10_5" comes before "9_5".
		DataSet[] dataSet = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSet, 0, objects.length);

		// キー順に並べ替え
		Arrays.sort(dataSet);

		// 合否判定の点数（この値以上の場合、合否判定を行う）
		int thresholdCount = lasToDensityShp2Dialog.getThresholdCount();
		// 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
		double thresholdDifference = lasToDensityShp2Dialog
				.getThresholdDifference();

		// IDs start at 1 and are given only to cells where canJudge holds, in sorted order; e.g.
		// if only the first and third sorted cells qualify, they get 1 and 2. Every writer below
		// reads these IDs, so this loop must run first.
		int intID = 0;
		for (int i = 0; i < dataSet.length; i++) {
			boolean canJudge = dataSet[i].canJudge(thresholdCount);
			dataSet[i].isOk(thresholdCount, thresholdDifference);
			if (canJudge) {
				intID += 1;
				dataSet[i].setIntID(intID);
			}
		}

		// 習得CSVの出力
		processSaveCsv2(dataSet);

		// shp保存(区別なし、OKだけ、NGだけ)
		processSaveShp0(dataSet, 0); // 区別せずに、判定列で出力
		// All three shapefile passes use the same sorted array: pattern 0 writes all cells, 1 only
		// OK cells, and 2 every cell that is not OK, including cells that could not be judged.
		processSaveShp0(dataSet, 1); // 判定OKだけ
		processSaveShp0(dataSet, 2); // 判定NGだけ
		processSaveCsv0(dataSet);
		// processSaveCsv1 writes one row per judged cell; the per-ID point files follow only after
		// the report refresh.
		processSaveCsv1(dataSet);
		// CSV保存の時間がかかるので、ここでCheckInfoをレポートにする
		this.appMediator.showReportLastRow();

		// ポイントごとの結果出力
		processSaveCsv3(dataSet);

	}

	/**
	 * LAS点ごとに、該当する格子へ点数を加算する
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {

		// The bounds grow with every point read, including points outside the range, so the
		// reported box shows the file's whole extent.
		this.boundsRect.expand(lasPoint.x, lasPoint.y, lasPoint.z);

		// 範囲外は除外
		if (triPointTile.isInTriangle(lasPoint.x, lasPoint.y) == false) {
			return;
		}
		// 格子ごとの点数を加算
		double samplingPitch = lasToDensityShp2Dialog.getSamplingPitch();
		// The key comes from the point itself, so a point inside the range counts only if
		// cerateHashMap created its cell; with the square option, a partly covered edge cell is
		// absent and its points are dropped.
		String stringKey = createKey(lasPoint.x, lasPoint.y, samplingPitch);

		DataSet dataSet = (DataSet) this.dataSetMap.get(stringKey);

		// マップに登録済みの格子のみ集計
		if (dataSet != null) {
			// isOriginal, set by processFiles before each pass, decides which side of the cell
			// receives the point.
			dataSet.incrementCount(this.isOriginal, lasPoint.x, lasPoint.y,
					lasPoint.z);
		}
	}

	/**
	 * 格子データマップの初期構築
	 * 
	 * @param tile
	 * @return
	 */
	private HashMap cerateHashMap(TriPointTile tile) {

		// 格子の間隔（Cell size）
		double samplingPitch = lasToDensityShp2Dialog.getSamplingPitch();

		// Cell centres sit half a pitch in from the scan edge; e.g. a pitch of 2 gives an offset
		// of 1.
		double halfPitch = samplingPitch / 2.0;

		// true:格子の正方形がポリゴン内にある false:格子の正方形一部がポリゴンにかかっていてもOK
		boolean isIntersectionSquare = lasToDensityShp2Dialog
				.isIntersectionSquare();

		// 格子の中心の判定は常に行うため、値は使用しない
		lasToDensityShp2Dialog.isIntersectionCenter();

		Rect3d tileRect = tile.getRect3d();

		Rect2d rect = new Rect2d(tileRect.minX, tileRect.minY, tileRect.maxX,
				tileRect.maxY);
		// The tile bounds are widened by expandRoundXy before the grid is laid out, so the scan
		// starts from the adjusted minX and minY.
		rect.expandRoundXy(samplingPitch, samplingPitch);

		// 格子データマップ
		HashMap map = new HashMap();

		int count = 0;
		// Rows and columns have no fixed count; each loop stops once the next centre passes the
		// max edge. Example: minX 100, maxX 106 and pitch 2 give centres 101, 103 and 105, and 107
		// ends the row.
		for (int row = 0;; row++) {
			double y = rect.minY + (samplingPitch * row) + halfPitch;
			if (y > rect.maxY) {
				break;
			}
			double minY = y - halfPitch;
			double maxY = y + halfPitch;

			for (int col = 0;; col++) {
				double x = rect.minX + (samplingPitch * col) + halfPitch;
				if (x > rect.maxX) {
					break;
				}
				// The square around the centre is used only for the corner test below.
				double minX = x - halfPitch;
				double maxX = x + halfPitch;

				// 格子の中心が三角形の内側という条件
				if (tile.isInTriangle(x, y) == false) {
					// A cell is kept only when its centre lies inside a triangle of the tile; this
					// test runs whatever the centre option says.
					continue;

				}

				// オプション 正方形がポリゴン内に入るか
				if (isIntersectionSquare) {
					// With the square option, all four corners must also lie inside, so cells
					// crossing the range edge are dropped.
					if ((tile.isInTriangle(minX, minY) == false)
							|| (tile.isInTriangle(maxX, minY) == false)
							|| (tile.isInTriangle(maxX, maxY) == false)
							|| (tile.isInTriangle(minX, maxY) == false)) {

						continue;

					}
				}

				// The key comes from the centre through the same createKey that processLasPoint
				// uses, which ties each point to the cell whose square contains it.
				String stringKey = createKey(x, y, samplingPitch);
				DataSet dataSet = (DataSet) map.get(stringKey);
				// A repeated key keeps the first DataSet and only writes a line through Chk.wrt;
				// count grows only for new cells.
				if (dataSet == null) {
					dataSet = createDataSet(x, y, samplingPitch, stringKey);
					map.put(stringKey, dataSet);
					count++;
				} else {
					Chk.wrt("LASToDensityShp2Action::cerateHashMap alredy");
				}
			}
		}

		// 指定範囲の形状が変形の場合、正方形や円形の場合よりも、この比率は大きくなる
		Chk.wrt("LASToDensityShp2Action::cerateHashMap count="
				+ Fmt.insertComma(count));

		if (count > 0) {
			// Covered area is count times the squared pitch; e.g. 250 cells of pitch 2 cover 1000,
			// and dividing by the tile's 2D area gives the ratio reported below.
			double closedHoleArea = samplingPitch * samplingPitch * count;
			double holeArea2D = tile.getArea2D();
			double ratio = closedHoleArea / holeArea2D;
			double percent = ratio * 100.0;

			landReport.report(Reportable.REPORT,
					"格子の数 = " + Fmt.insertComma(count));
			landReport.report(Reportable.REPORT,
					"格子全体の面積 = " + Fmt.fmt(closedHoleArea, DECIMAL_PLACE_3));
			landReport.report(Reportable.REPORT,
					"指定範囲の面積 = " + Fmt.fmt(holeArea2D, DECIMAL_PLACE_3));
			landReport.report(Reportable.REPORT,
					"格子全体の面積 ÷ 指定範囲の面積 = " + Fmt.fmt(ratio, 6) + " = "
							+ Fmt.fmt(percent, DECIMAL_PLACE_3) + " %");
		}

		return map;

	}

	/**
	 * 座標値に基づき、索引用文字列作成
	 * 
	 * @param x
	 * @param y
	 * @param gridSize
	 * @return
	 */
	private String createKey(double x, double y, double gridSize) {

		// 座標値がマイナスの場合は、整数化の切り捨て方向を合わせるため格子サイズ分ずらす
		x = shiftCoordinate(x, gridSize);
		// Negative values move down one grid size before the int cast, which truncates toward
		// zero; with grid 1, x = -0.5 becomes -1.5 and lands in column -1, while x = 0.5 stays in
		// column 0.
		y = shiftCoordinate(y, gridSize);

		// 格子の列番号と行番号
		int col = (int) (x / gridSize);
		int row = (int) (y / gridSize);

		String colString = Integer.toString(col);

		// The key is the row, an underscore, then the column; e.g. grid 2 with x 101 and y 55
		// gives column 50, row 27 and key "27_50".
		String stringKey = Integer.toString(row) + "_" + colString;

		return stringKey;
	}

	/**
	 * 座標値補整
	 */
	private final double shiftCoordinate(double coordinate, double gridSize) {
		// Only negative values are shifted, by one full grid size; zero and positive values pass
		// unchanged.
		if (coordinate < 0.0) {
			coordinate -= gridSize;
		}

		return coordinate;
	}

	/**
	 * 格子データの作成
	 * 
	 * @param x
	 * @param y
	 * @param samplingPitch
	 * @param stringKey
	 *            索引用文字列
	 * @return
	 */
	private DataSet createDataSet(double x, double y, double samplingPitch,
			String stringKey) {

		// 座標値補整
		double tempX = shiftCoordinate(x, samplingPitch);
		// The centre goes through the same shift and truncation as createKey, so the stored square
		// belongs to the same row and column as the key.
		double tempY = shiftCoordinate(y, samplingPitch);

		// 格子の列番号と行番号
		int col = (int) (tempX / samplingPitch);
		int row = (int) (tempY / samplingPitch);

		// 格子の4つの座標値
		double minX = col * samplingPitch;
		// The corners are the column and row times the pitch; e.g. centre x 101 with pitch 2 gives
		// col 50, minX 100 and maxX 102.
		double minY = row * samplingPitch;
		double maxX = minX + samplingPitch;
		double maxY = minY + samplingPitch;

		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);

		return new DataSet(rect, stringKey);

	}

	/**
	 * shp保存
	 * 
	 * @param patternNumber
	 *            0:区別せずに、判定列で出力 1:判定OKだけ 2:判定NGだけ
	 */
	private void processSaveShp0(DataSet[] dataSet, int patternNumber) {

		Chk.wrt("LASToDensityShp2Action::processSaveShp0 dataSet.length="
				+ dataSet.length);

		String fileName = null;
		// patternNumber picks which dialog path to use; an unknown value is logged and nothing is
		// written.
		if (patternNumber == 0) {
			// 保存ファイル
			fileName = lasToDensityShp2Dialog.getSaveShp0();
		} else if (patternNumber == 1) {
			// 保存ファイル
			fileName = lasToDensityShp2Dialog.getSaveShp1();

		} else if (patternNumber == 2) {
			// 保存ファイル
			fileName = lasToDensityShp2Dialog.getSaveShp2();
		} else {
			ErrorLog.println(
					"LASToDensityShp2Action::processSaveShp0 unknown patternNumber="
							+ patternNumber);
			return;
		}

		// An empty path for a pattern means that shapefile is not wanted.
		if (fileName == null || fileName.isEmpty()) {
			return;
		}

		if (StringUtil.isSameExtension(fileName, "shp") == false) {
			// 拡張子付与
			fileName += ".shp";
		}

		File shpFile = new File(fileName);

		// Ten attribute columns are defined in order below; f runs from 0 to 9, which matches the
		// array size.
		String[] fieldName = new String[10];
		char[] fieldType = new char[10];
		int[] fieldLength = new int[10];
		int[] fieldDecimal = new int[10];
		int[] fieldReserved0 = new int[10];
		int[] fieldReserved1 = new int[10];

		int f = 0;

		// ID
		fieldName[f] = FIELD_NAME_ID;
		fieldType[f] = 'N'; // 数値型
		fieldLength[f] = 9; // 10億未満
		fieldDecimal[f] = 0;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 点群数 オリジナルデータ
		fieldName[f] = FIELD_NAME_COUNT_ORIG;
		fieldType[f] = 'N';
		fieldLength[f] = 9;
		fieldDecimal[f] = 0;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 点群数 点検測量成果
		fieldName[f] = FIELD_NAME_COUNT_INSP;
		fieldType[f] = 'N';
		fieldLength[f] = 9;
		fieldDecimal[f] = 0;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 平均標高値 オリジナルデータ
		// 桁数が多い場合はより注意
		fieldName[f] = FIELD_NAME_ELEV_ORIG;
		fieldType[f] = 'N';
		fieldLength[f] = 13;
		fieldDecimal[f] = 3;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 平均標高値 点検測量成果
		fieldName[f] = FIELD_NAME_ELEV_INSP;
		fieldType[f] = 'N';
		fieldLength[f] = 13;
		fieldDecimal[f] = 3;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 標高値の差 (オリジナル - 点検測量)
		fieldName[f] = FIELD_NAME_ELEV_DIFF;
		fieldType[f] = 'N';
		fieldLength[f] = 13;
		fieldDecimal[f] = 3;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 判定 1:OK 0:NG
		fieldName[f] = FIELD_NAME_JUDGMENT;
		fieldType[f] = 'N';
		// A length of 1 fits the judgment value, 0 or 1.
		fieldLength[f] = 1;
		fieldDecimal[f] = 0;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 標準偏差 オリジナルデータ
		fieldName[f] = FIELD_NAME_STAND_ORIG;
		fieldType[f] = 'N';
		fieldLength[f] = 13;
		fieldDecimal[f] = 3;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 標準偏差 点検測量成果
		fieldName[f] = FIELD_NAME_STAND_INSP;
		fieldType[f] = 'N';
		fieldLength[f] = 13;
		fieldDecimal[f] = 3;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		f += 1;
		// 文字列色名 green red gray
		fieldName[f] = FIELD_NAME_COLOR;
		fieldType[f] = 'C'; // 文字型
		// Five characters fit the longest colour name written, "green".
		fieldLength[f] = 5;
		fieldDecimal[f] = 0;
		fieldReserved0[f] = 0;
		fieldReserved1[f] = 0;

		// shp作成（シェープタイプ 5:ポリゴン）
		SHPData shpData = new SHPData(5,
				shpFile.getName(), shpFile.getAbsolutePath(), fieldName,
				fieldType, fieldLength, fieldDecimal, fieldReserved0,
				fieldReserved1, landReport);
		shpData.setEditable();

		// 合否判定の点数（この値以上の場合、合否判定を行う）
		int thresholdCount = lasToDensityShp2Dialog.getThresholdCount();
		// 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
		double thresholdDifference = lasToDensityShp2Dialog
				.getThresholdDifference();

		// 保存数
		int count = 0;
		// The thresholds are read again from the dialog and the judgment is recomputed for each
		// cell, so it matches the values used for IDs as long as the dialog is unchanged.
		for (int i = 0; i < dataSet.length; i++) {
			boolean canJudge = dataSet[i].canJudge(thresholdCount);
			boolean isOK = dataSet[i].isOk(thresholdCount, thresholdDifference);
			// && binds tighter than ||, so the last condition reads as pattern 2 and not OK; cells
			// that cannot be judged are never OK, so they land in the NG file.
			if ((patternNumber == 0) || (patternNumber == 1 && isOK)
					|| (patternNumber == 2) && (isOK == false)) {

				SHPRecord record = shpData.createNewRecord();

				// 識別用
				int intID = dataSet[i].getIntID();
				// Cells without an ID leave the ID field empty.
				if (intID != UNDEFINED_ID) {
					record.setAttributeInt(FIELD_NAME_ID, intID);
				}

				// 点群数 オリジナルデータ
				record.setAttributeInt(FIELD_NAME_COUNT_ORIG,
						dataSet[i].getCountPoint(true));
				// 点群数 点検測量成果
				record.setAttributeInt(FIELD_NAME_COUNT_INSP,
						dataSet[i].getCountPoint(false));

				// 平均標高値 オリジナルデータ
				double elevationOriginal = dataSet[i].getElevationOriginal();
				// 平均標高値 点検測量成果
				double elevationInspection = dataSet[i]
						.getElevationInspection();
				// 標高値の差 オリジナル - 点検測量
				double elevationDifference = dataSet[i]
						.getElevationDifference();

				// -999 is the no-data value from DataSet; any value not above it leaves the field
				// empty, so e.g. a cell without inspection points has neither ELEV_INSP nor
				// ELEV_DIFF.
				if (elevationOriginal > -999) {
					record.setAttributeDouble(FIELD_NAME_ELEV_ORIG,
							elevationOriginal);
				}
				if (elevationInspection > -999) {
					record.setAttributeDouble(FIELD_NAME_ELEV_INSP,
							elevationInspection);
				}
				if (elevationDifference > -999) {

					record.setAttributeDouble(FIELD_NAME_ELEV_DIFF,
							elevationDifference);
				}

				// Judged cells get 1 and green or 0 and red; the rest get no judgment and the
				// colour gray.
				if (canJudge) {
					// 判定 1:OK 0:NG
					if (isOK) {
						record.setAttributeInt(FIELD_NAME_JUDGMENT, 1);
						// ジオコーチでは文字列色名も
						record.setAttributeString(FIELD_NAME_COLOR, "green");
					} else {
						record.setAttributeInt(FIELD_NAME_JUDGMENT, 0);
						// ジオコーチでは文字列色名も
						record.setAttributeString(FIELD_NAME_COLOR, "red");
					}

				} else {
					// 文字列色名も
					record.setAttributeString(FIELD_NAME_COLOR, "gray");

				}

				// 標準偏差 オリジナルデータ
				double standardDeviationO = dataSet[i]
						.getStandardDeviation(true);
				// 標準偏差 点検測量成果
				double standardDeviationI = dataSet[i]
						.getStandardDeviation(false);
				// A side with fewer than two points leaves its deviation field empty.
				if (standardDeviationO != STANDARD_DEVIATION_UNDEFINED) {
					record.setAttributeDouble(FIELD_NAME_STAND_ORIG,
							standardDeviationO);
				}
				if (standardDeviationI != STANDARD_DEVIATION_UNDEFINED) {
					record.setAttributeDouble(FIELD_NAME_STAND_INSP,
							standardDeviationI);
				}

				// 範囲だけなので、featureは矩形のpolyline
				Polyline3d feature = dataSet[i].getRect2d().createPolyline3d();
				// 左回りを右回りへ
				if (feature.getArea2D() > 0) {
					feature.reverse();
				}
				// The cell square, after the orientation check above, is the record's only
				// geometry element.
				record.addElement(new SHPPolyline(feature, false, false, record));

				shpData.addRecord(record);
				count++;
			}
		}

		// A pattern with no matching cells, e.g. the OK file when no judged cell passed, is
		// reported and not written.
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS,
					shpFile.getAbsolutePath() + " 該当するレコードがないので、保存しません");
			return;
		}

		// ライセンス
		boolean practical = !hasLicense;

		// practical is true without a licence and is passed to writeShpFile together with the
		// record count text.
		if (SHPWriteUtil.writeShpFile(shpData, shpFile, this.landReport,
				"レコード数=" + Fmt.insertComma(count), practical)) {

			// 座標系
			int coordSystemNumber = lasToDensityShp2Dialog
					.getCoordSystemNumber();

			// prj出力
			String prjFileName = shpData.getFullName();
			// The .prj file is written only after a successful shapefile write; it is named from
			// shpData.getFullName and uses the dialog's coordinate system number.
			PRJWriter.writePrjFile(prjFileName, coordSystemNumber,
					this.landReport);
		}
	}

	/**
	 * 習得CSVの出力（判定結果）
	 */
	private void processSaveCsv0(DataSet[] dataSet) {

		Chk.wrt("LASToDensityShp2Action::processSaveCsv0 dataSet.length="
				+ dataSet.length);

		// 保存ファイル
		String sSaveCsv0 = lasToDensityShp2Dialog.getSaveCsv0();
		// Summary CSV; skipped when no path is given.
		if ((sSaveCsv0 == null) || (sSaveCsv0.isEmpty())) {
			return;
		}

		if (StringUtil.isSameExtension(sSaveCsv0, "csv") == false) {
			// 拡張子付与
			sSaveCsv0 += ".csv";

		}

		File saveCsv0File = new File(sSaveCsv0);

		// Cell size
		double samplingPitch = lasToDensityShp2Dialog.getSamplingPitch();

		int countOK = 0;
		int countNG = 0;

		int count = 0;

		double elevationDifferenceSum = 0;
		double elevationAbsDifferenceSum = 0;
		// The arrays are sized for all cells, but only the first count slots are filled, one per
		// judged cell, and count is passed with them to getStandardDeviation1.
		double[] elevationDifferences = new double[dataSet.length];
		double[] elevationAbsDifferences = new double[dataSet.length];

		double elevationAbsDifferenceMax = 0;

		// 合否判定の点数（この値以上の場合、合否判定を行う）
		int thresholdCount = lasToDensityShp2Dialog.getThresholdCount();
		// 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
		double thresholdDifference = lasToDensityShp2Dialog
				.getThresholdDifference();

		for (int i = 0; i < dataSet.length; i++) {
			boolean canJudge = dataSet[i].canJudge(thresholdCount);
			boolean isOK = dataSet[i].isOk(thresholdCount, thresholdDifference);
			if (canJudge) {

				if (isOK) {
					countOK++;
				} else {
					countNG++;
				}

				// 標高差
				double elevationDifference = dataSet[i].getElevationDifference();
				elevationDifferenceSum += elevationDifference;
				elevationAbsDifferenceSum += Math.abs(elevationDifference);

				elevationDifferences[count] = elevationDifference;

				// 標高差(絶対値)の標準偏差
				elevationAbsDifferences[count] = Math.abs(elevationDifference);

				// 標高差(絶対値)の最大
				double elevationAbsDifference = Math.abs(elevationDifference);
				if (elevationAbsDifference > elevationAbsDifferenceMax) {
					elevationAbsDifferenceMax = elevationAbsDifference;
				}

				count++;

			}

		}
		// Without any judged cell nothing is written, which also keeps the divisions by count
		// below away from zero.
		if (count == 0) {
			this.landReport.report(Reportable.WARNING, saveCsv0File.getAbsolutePath()
					+ " 合否判定できる格子がないので保存できません");
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(saveCsv0File);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// Each line is a label and a value separated by a comma.
			ps.println("ダイアログで指定さらた格子の間隔(m)," + samplingPitch);
			ps.println(
					"ダイアログで指定さらた合否判定を行うポイント数," + thresholdCount);
			ps.println(
					"ダイアログで指定さらた合否判定の標高差(m)," + thresholdDifference);
			ps.println("全格子数（標高差が計算できた格子の数）," + count);
			ps.println(
					"全格子面積（標高差が計算できた格子の数x格子の面積）," + samplingPitch * samplingPitch * count);
			ps.println("標高差がOKの格子の数," + countOK);
			ps.println("標高差がNGの子の数," + countNG);
			// The OK share in percent; e.g. 45 OK out of 60 judged gives 75.
			ps.println("標高差がOKた格子の数の割合(%),"
					+ Fmt.fmt(100.0 * countOK / count, DECIMAL_PLACE_3));

			// The signed mean lets positive and negative differences cancel and the absolute mean
			// does not; e.g. +0.1 and -0.1 give 0 and 0.1.
			double average = elevationDifferenceSum / count;
			double averageAbs = elevationAbsDifferenceSum / count;

			// 平均値 標高差
			ps.println("標高差の平均(m)," + Fmt.fmt(average, DECIMAL_PLACE_3));
			// 平均値 標高差(絶対値)
			ps.println("標高差(絶対値)の平均(m)," + Fmt.fmt(averageAbs, DECIMAL_PLACE_3));

			// 標準偏差
			if (count >= 2) {
				// Standard deviations need at least two cells; with one cell these lines are left
				// out.
				double standardDeviation1 = Geom1d
						.getStandardDeviation1(count, elevationDifferences);
				ps.println("標高差の標準偏差,"
						+ Fmt.fmt(standardDeviation1, DECIMAL_PLACE_3));
			}

			// 標準偏差(絶対値)
			if (count >= 2) {
				double standardDeviation1Abs = Geom1d
						.getStandardDeviation1(count, elevationAbsDifferences);

				ps.println("標高差の絶対値の標準偏差,"
						+ Fmt.fmt(standardDeviation1Abs, DECIMAL_PLACE_3));
			}

			// 標高差(絶対値)の最大値
			ps.println("標高差の絶対値の最大値(m),"
					+ Fmt.fmt(elevationAbsDifferenceMax, DECIMAL_PLACE_3));

			// Closing flushes the buffered stream before the save is reported.
			ps.close();

			landReport.reportSave(saveCsv0File);

		} catch (FileNotFoundException e) {
			this.landReport.report(Reportable.WARNING, saveCsv0File.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ex) {

			this.landReport.report(Reportable.WARNING,
					saveCsv0File.getAbsolutePath() + "保存でエラーが発生しました");
		}

	}

	/**
	 * 習得CSVの出力（各格子の値）
	 */
	private void processSaveCsv1(DataSet[] dataSet) {

		Chk.wrt("LASToDensityShp2Action::processSaveCsv1 dataSet.length="
				+ dataSet.length);

		// 保存ファイル
		String sSaveCsv1 = lasToDensityShp2Dialog.getSaveCsv1();
		// Per-cell CSV; skipped when no path is given.
		if ((sSaveCsv1 == null) || (sSaveCsv1.isEmpty())) {
			return;
		}

		if (StringUtil.isSameExtension(sSaveCsv1, "csv") == false) {
			// 拡張子付与
			sSaveCsv1 += ".csv";

		}

		File saveCsv1File = new File(sSaveCsv1);

		// 合否判定の点数（この値以上の場合、合否判定を行う）
		int thresholdCount = lasToDensityShp2Dialog.getThresholdCount();
		// 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
		double thresholdDifference = lasToDensityShp2Dialog
				.getThresholdDifference();

		// The dialog's decimal places control every formatted number in this file.
		int decimalPlace = lasToDensityShp2Dialog.getDecimaPlace();

		double elevationDifferenceSum = 0.0;

		// elevationDifferences keeps the raw differences and pointDifferences the differences of
		// the printed, rounded means; both fill only their first count slots.
		double[] elevationDifferences = new double[dataSet.length];
		double[] pointDifferences = new double[dataSet.length];

		int count = 0;

		try {
			FileOutputStream fos = new FileOutputStream(saveCsv1File);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// ヘッダー
			ps.println("ID,測量X,測量Y,ポイント数(点検測量成果),ポイント数(オリジナル),平均標高(点検測量成果),平均標高(オリジナル),標高差(オリジナル-点検測量成果),判定,標準偏差(点検測量成果),標準偏差(オリジナル)");

			for (int i = 0; i < dataSet.length; i++) {
				boolean canJudge = dataSet[i].canJudge(thresholdCount);

				boolean isOK = dataSet[i].isOk(thresholdCount,
						thresholdDifference);

				if (canJudge) {

					// Only judged cells are listed, so every row has an ID.
					ps.print(dataSet[i].getIntID());

					// 格子の中心座標（Y,Xの順）
					Point2d point2d = dataSet[i].getPoint2d();
					ps.print(",");
					// The 測量X column receives the centre's y and 測量Y its x, following the header
					// order.
					ps.print(Fmt.fmt(point2d.y, decimalPlace));
					ps.print(",");
					ps.print(Fmt.fmt(point2d.x, decimalPlace));

					// 以下、実測のみの結果 各格子の計算確認用

					// 点群数 点検測量成果
					ps.print(",");
					// Counts are printed inspection first, matching the header.
					ps.print(dataSet[i].getCountPoint(false));
					// 点群数 オリジナルデータ
					ps.print(",");
					ps.print(dataSet[i].getCountPoint(true));

					// 平均標高値 オリジナルデータ
					double elevationOriginal = dataSet[i]
							.getElevationOriginal();
					// 平均標高値 点検測量成果
					double elevationInspection = dataSet[i]
							.getElevationInspection();
					// 標高値の差 オリジナル - 点検測量
					double elevationDifference = dataSet[i]
							.getElevationDifference();

					// These stay 0 when a mean is missing, but a difference is used only when both
					// means exist, so the zeros never enter the sums.
					double elevationIRound = 0;
					double elevationORound = 0;

					ps.print(",");
					if (elevationInspection > -999) {
						String fms = Fmt.fmt(elevationInspection,
								decimalPlace);
						ps.print(fms);

						// The printed text is parsed back, so the summary works on exactly the
						// values shown.
						elevationIRound = StringUtil.parseDouble(fms);

					}

					ps.print(",");
					if (elevationOriginal > -999) {
						String fms = Fmt.fmt(elevationOriginal,
								decimalPlace);
						ps.print(fms);

						elevationORound = StringUtil.parseDouble(fms);

					}

					ps.print(",");
					if (elevationDifference > -999) {
						ps.print(Fmt.fmt(elevationDifference, decimalPlace));

						elevationDifferences[count] = elevationDifference;

						// 出力した丸め値同士の差
						double pointDifference = elevationORound
								- elevationIRound;
						// Example: if the means print as 10.13 and 10.00, pointDifference is 0.13
						// even when the raw difference is 0.122; the mean row below is built from
						// these rounded differences.
						pointDifferences[count] = pointDifference;

						elevationDifferenceSum += pointDifference;
						count++;

					}

					// 判定 1:OK 0:NG
					ps.print(",");
					if (canJudge) {
						String judge = null;
						if (isOK) {
							// 判定 1:OK
							judge = "1";
						} else {
							// 判定 0:NG
							judge = "0";
						}
						ps.print(judge);
					}

					// 標準偏差 オリジナルデータ
					double standardDeviation0 = dataSet[i]
							.getStandardDeviation(true);
					// 標準偏差 点検測量成果
					double standardDeviation1 = dataSet[i]
							.getStandardDeviation(false);

					ps.print(",");
					// Deviation columns come inspection first, then original; an undefined
					// deviation leaves its column empty.
					if (standardDeviation1 != STANDARD_DEVIATION_UNDEFINED) {
						ps.print(Fmt.fmt(standardDeviation1, decimalPlace));
					}

					ps.print(",");
					if (standardDeviation0 != STANDARD_DEVIATION_UNDEFINED) {
						ps.print(Fmt.fmt(standardDeviation0, decimalPlace));
					}

					ps.println();

				}
			}

			// The summary needs at least two differences; the printed mean comes from rounded
			// differences, while the printed deviation uses the raw ones.
			if (count >= 2) {
				ps.println();
				// 標高値の差 平均

				ps.println(",,,,,標高差の平均,"
						+ Fmt.fmt(elevationDifferenceSum / count,
								decimalPlace)
						+ ",(格子化による点検CSVの値)");

				// 標高差の部分の標準偏差を計算する
				double standardDeviation1 = Geom1d.getStandardDeviation1(count,
						elevationDifferences);

				ps.println(",,,,,標高差の標準偏差,"
						+ Fmt.fmt(standardDeviation1, decimalPlace)
						+ ",(格子化による点検CSVの値)");

				Chk.wrt(
						"LASToDensityShp2Action::processSaveCsv1 standardDeviation1 = "
								+ standardDeviation1);

				// A second deviation, over the rounded differences, goes only through Chk.wrt.
				Chk.wrt(
						"LASToDensityShp2Action::processSaveCsv1 standardDeviation1 = "
								+ Geom1d.getStandardDeviation1(count,
										pointDifferences));

			}

			ps.close();

			landReport.reportSave(saveCsv1File);

		} catch (FileNotFoundException e) {
			this.landReport.report(Reportable.WARNING, saveCsv1File.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ex) {

			this.landReport.report(Reportable.WARNING,
					saveCsv1File.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 習得CSVの出力
	 */
	private void processSaveCsv2(DataSet[] dataSet) {

		// 保存ファイル
		String sSaveCsv2 = lasToDensityShp2Dialog.getSaveCsv2();
		if ((sSaveCsv2 == null) || (sSaveCsv2.length() == 0)) {
			return;
		}

		if (StringUtil.isSameExtension(sSaveCsv2, "csv") == false) {
			// 拡張子付与
			sSaveCsv2 += ".csv";
		}

		File csvFile = new File(sSaveCsv2);

		// isOpen becomes true only after the file has been written and closed, so the
		// open-after-save step runs only for a completed file.
		boolean isOpen = false;
		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// ヘッダー1行目
			ps.println("番号,点検箇所名,点検測量成果の,オリジナルデータの,較差");
			// ヘッダー2行目
			ps.println(",,平均標高,平均標高,ΔH");

			// 合否判定の点数（この値以上の場合、合否判定を行う）
			int thresholdCount = lasToDensityShp2Dialog.getThresholdCount();
			// 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
			double thresholdDifference = lasToDensityShp2Dialog
					.getThresholdDifference();

			// The table follows the inspection-form layout, with two header rows and the
			// point-name column left blank.
			double elevationDifferenceSum = 0.0;
			double[] elevationDifferences = new double[dataSet.length];

			int count = 0;
			// 結果
			for (int i = 0; i < dataSet.length; i++) {
				boolean canJudge = dataSet[i].canJudge(thresholdCount);
				dataSet[i].isOk(thresholdCount, thresholdDifference);

				if (canJudge) {
					// 以下、実測のみの結果 各格子の計算確認用
					int intID = dataSet[i].getIntID();

					// 平均標高値 オリジナルデータ
					double elevationOriginal = dataSet[i]
							.getElevationOriginal();
					// 平均標高値 点検測量成果
					double elevationInspection = dataSet[i]
							.getElevationInspection();
					// 標高値の差 オリジナル - 点検測量
					double elevationDifference = dataSet[i]
							.getElevationDifference();

					// Each row holds the ID, an empty name, the inspection mean, the original mean
					// and the difference, each to three decimals.
					String line = "" + intID;
					line += ",";
					line += "";
					line += ",";
					line += Fmt.fmt(elevationInspection, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(elevationOriginal, DECIMAL_PLACE_3);
					line += ",";

					// The difference is rounded to three decimals before it is printed and summed,
					// so the mean and deviation rows match the printed column.
					double dRound = Geom1d.roundDecimal(elevationDifference,
							DECIMAL_PLACE_3);

					line += Fmt.fmt(dRound, DECIMAL_PLACE_3);

					elevationDifferenceSum += dRound;
					elevationDifferences[count] = dRound;

					count++;

					ps.println(line);

				}
			}

			// Summary rows appear only when at least one cell was written; a single cell prints a
			// deviation of zero.
			if (count > 0) {

				ps.println(",,,較差の平均," + Fmt.fmt(
						elevationDifferenceSum / count, DECIMAL_PLACE_3));

				double standardDeviation0 = 0.0;

				if (count >= 2) {
					// 標高差の部分の標準偏差を計算する
					standardDeviation0 = Geom1d
							.getStandardDeviation1(count, elevationDifferences);

				}
				Chk.wrt(
						"LASToDensityShp2Action::processSaveCsv2 standardDeviation0 = "
								+ standardDeviation0);

				ps.println(",,,較差の標準偏差,"
						+ Fmt.fmt(standardDeviation0, DECIMAL_PLACE_3));

			}

			ps.close();

			// The count shown is the number of all cells, not only the rows written.
			this.landReport.reportSave(csvFile
					, "点数=" + Fmt.insertComma(dataSet.length));
			isOpen = true;

		} catch (FileNotFoundException e) {
			this.landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ex) {

			this.landReport.report(Reportable.WARNING,
					csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}

		// Excelで自動的に開く
		if (isOpen) {

			// Opening the file afterwards also depends on the dialog option.
			if (this.lasToDensityShp2Dialog.isOpenCsvByExcel()) {
				FileFileUtil.openCsvByExel(csvFile);
			}
		}

	}

	/**
	 * 格子別の点の座標値のCSV出力
	 * 
	 * @param dataSet
	 */
	private void processSaveCsv3(DataSet[] dataSet) {

		String sSaveCsv3 = lasToDensityShp2Dialog.getSaveCsv3();
		if ((sSaveCsv3 == null) || (sSaveCsv3.length() == 0)) {
			return;
		}

		File outDir = new File(sSaveCsv3);
		// The output folder must already exist; it is not created here.
		if (outDir.exists() == false) {
			landReport.report(Reportable.WARNING,
					outDir.getAbsolutePath() + " 格子別の点の座標値のCSVの出力フォルダがありません");
			return;
		}

		// 格子の数を求めてIDの0埋めの桁数を出す
		int digit;
		// The zero-padding width comes from the number of all cells, not from the number of IDs;
		// e.g. 150 cells give 3 digits, so ID 7 is padded to three places.
		if (dataSet.length <= 99) {
			digit = 2;
		} else if (dataSet.length <= 999) {
			digit = 3;
		} else if (dataSet.length <= 9999) {
			digit = 4;
		} else if (dataSet.length <= 99999) {
			digit = 5;
		} else if (dataSet.length <= 99999) {
			digit = 5;
		} else if (dataSet.length <= 999999) {
			digit = 6;
		} else if (dataSet.length <= 9999999) {
			digit = 7;
		} else if (dataSet.length <= 99999999) {
			digit = 8;
		} else {
			digit = 9;
		}

		for (int i = 0; i < dataSet.length; i++) {

			int intID = dataSet[i].getIntID();
			// Cells without an ID get no file.
			if (intID == UNDEFINED_ID) {
				continue;
			}

			String strID = Fmt.fmtZero(intID, digit);
			File idCsvFile = new File(outDir, strID + ".csv");

			processSaveCsv3_sub(dataSet[i], idCsvFile);

		}

	}

	private void processSaveCsv3_sub(DataSet dataSet, File idCsvFile) {

		// 小数点以下の桁数
		int decimalPlace = this.lasToDensityShp2Dialog.getDecimaPlace();

		// Both point lists are taken from the cell; a null array counts as length 0 below.
		Point3d[] pointsO = dataSet.getPoint3dOriginal();
		Point3d[] pointsI = dataSet.getPoint3dInspection();

		try {
			FileOutputStream fos = new FileOutputStream(idCsvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// ID
			ps.println("ID" + "," + dataSet.getIntID());

			// 2行目にも、点検測量成果とオリジナルデータ
			ps.println(",点検測量成果,,,オリジナルデータ");

			// 次に座標項目ヘッダー
			ps.println(",測量X,測量Y,標高Z,測量X,測量Y,標高Z");

			// The sums are built from the printed, rounded text, so the average row matches the
			// listed values.
			double sumIX = 0.0;
			double sumIY = 0.0;
			double sumIZ = 0.0;
			double sumOX = 0.0;
			double sumOY = 0.0;
			double sumOZ = 0.0;

			int lenO = 0;
			if (pointsO != null) {
				lenO = pointsO.length;
			}
			int lenI = 0;
			if (pointsI != null) {
				lenI = pointsI.length;
			}

			// There is one row per index up to the longer list; e.g. 3 inspection and 5 original
			// points give 5 rows, and rows 4 and 5 have empty inspection columns.
			int len = lenO > lenI ? lenO : lenI;

			for (int j = 0; j < len; j++) {
				String line = "" + (j + 1);

				// Each block prints y, x and z, matching the 測量X, 測量Y and 標高Z header.
				if (pointsI != null && j < pointsI.length) {
					line += ",";
					String sY = Fmt.fmt(pointsI[j].y, decimalPlace);
					sumIY += StringUtil.parseDouble(sY);
					line += sY;
					line += ",";
					String sX = Fmt.fmt(pointsI[j].x, decimalPlace);
					sumIX += StringUtil.parseDouble(sX);
					line += sX;
					line += ",";
					String sZ = Fmt.fmt(pointsI[j].z, decimalPlace);
					sumIZ += StringUtil.parseDouble(sZ);
					line += sZ;
				} else {
					// Three commas keep the original block in its own columns when the inspection
					// list has run out.
					line += ",";
					line += ",";
					line += ",";
				}

				if (pointsO != null && j < pointsO.length) {
					line += ",";
					String sY = Fmt.fmt(pointsO[j].y, decimalPlace);
					sumOY += StringUtil.parseDouble(sY);
					line += sY;
					line += ",";
					String sX = Fmt.fmt(pointsO[j].x, decimalPlace);
					sumOX += StringUtil.parseDouble(sX);
					line += sX;
					line += ",";
					String sZ = Fmt.fmt(pointsO[j].z, decimalPlace);
					sumOZ += StringUtil.parseDouble(sZ);
					line += sZ;
				} else {
					line += ",";
					line += ",";
					line += ",";
				}

				ps.println(line);

			}

			ps.println();

			// 平均行
			String line = "平均";

			// An average is printed only for a side that has points; otherwise three empty columns
			// keep the layout.
			if (lenI > 0) {

				double avoOX = sumIX / lenI;
				double avoOY = sumIY / lenI;
				double avoOZ = sumIZ / lenI;

				line += ",";
				line += Fmt.fmt(avoOY, decimalPlace);
				line += ",";
				line += Fmt.fmt(avoOX, decimalPlace);
				line += ",";
				line += Fmt.fmt(avoOZ, decimalPlace);

			} else {
				line += ",";
				line += ",";
				line += ",";
			}

			if (lenO > 0) {

				double avoOX = sumOX / lenO;
				double avoOY = sumOY / lenO;
				double avoOZ = sumOZ / lenO;

				line += ",";
				line += Fmt.fmt(avoOY, decimalPlace);
				line += ",";
				line += Fmt.fmt(avoOX, decimalPlace);
				line += ",";
				line += Fmt.fmt(avoOZ, decimalPlace);

			} else {
				line += ",";
				line += ",";
				line += ",";
			}

			ps.println(line);

			ps.close();

			// 保存ログ補足のため出力
			this.landReport.reportSave(idCsvFile, "座標の行数="
					+ Fmt.insertComma(len));

		} catch (FileNotFoundException e) {
			this.landReport.report(Reportable.WARNING, idCsvFile.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ex) {
			this.landReport.report(Reportable.WARNING,
					idCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}

	}

	/**
	 * 内部クラスDataSet<BR>
	 * 格子ごとのデータを保持する
	 */
	private class DataSet implements Comparable {

		/** 点群エリア（X,Y） */
		Rect2d rect2d;
		/** 点数オリジナルデータ */
		int countOriginal = 0;
		/** 点数 点検測量成果 */
		int countInspection = 0;
		/** 標高値合計 オリジナルデータ */
		double elevationSumOriginal = 0.0;
		/** 標高値合計 点検測量成果 */
		double elevationSumInspection = 0.0;

		/** 標高値 オリジナルデータ ArrayList Double */
		private ArrayList elevationsOriginal = new ArrayList();
		/** 標高値 点検測量成果 ArrayList Double */
		private ArrayList elevationsInspection = new ArrayList();

		/** 3次元点群 オリジナルデータ ArrayList Point3d */
		private ArrayList pointsOriginal = new ArrayList();
		/** 3次元点群 点検測量成果 ArrayList Point3d */
		private ArrayList pointsInspection = new ArrayList();

		/**
		 * 識別用ID（判定可能な格子のみ設定）
		 */
		private int intID = -1;

		/**
		 * Key built by createKey, e.g. "27_50"; compareTo orders the cells by it.
		 */
		String stringKey;

		/**
		 * コンストラクタ
		 * 
		 * @param rect2d
		 *            点群エリアX,Y
		 */
		DataSet(Rect2d rect2d, String stringKey) {
			this.rect2d = rect2d;
			this.stringKey = stringKey;
		}

		/**
		 * 格子における点数カウントアップ
		 * 
		 * @param isOriginal
		 *            true：オリジナルデータ false：点検測量成果
		 * @param x
		 * @param y
		 * @param z
		 */
		void incrementCount(boolean isOriginal, double x, double y, double z) {

			// Each point updates the count, elevation sum, elevation list and point list of one
			// side, which keeps those four in step.
			Double elevationValue = new Double(z);

			Point3d point3d = new Point3d(x, y, z);

			if (isOriginal) {
				countOriginal++;
				elevationSumOriginal += z;
				elevationsOriginal.add(elevationValue);
				pointsOriginal.add(point3d);

			} else {
				countInspection++;
				elevationSumInspection += z;
				elevationsInspection.add(elevationValue);
				pointsInspection.add(point3d);
			}

		}

		/**
		 * 点数
		 * 
		 * @param isOriginal
		 *            true：オリジナルデータ false：点検測量成果
		 * @return 点数
		 */
		int getCountPoint(boolean isOriginal) {

			if (isOriginal) {
				return countOriginal;
			} else {
				return countInspection;
			}
		}

		/**
		 * 点群エリアX,Y
		 * 
		 * @return rect2d
		 */
		Rect2d getRect2d() {
			return rect2d;
		}

		/**
		 * 格子の中心座標値
		 * 
		 * @return 格子の中心座標値
		 */
		Point2d getPoint2d() {
			// Centre of the square; for minX 100 and maxX 102, x is 101.
			double x = (rect2d.minX + rect2d.maxX) / 2.0;
			double y = (rect2d.minY + rect2d.maxY) / 2.0;

			return new Point2d(x, y);
		}

		/**
		 * 判定
		 * 
		 * @return true:判定可能 false:判定不可
		 */
		boolean canJudge(int thresholdCount) {

			// この格子の点群数が、どちらも指定値以上であれば、判定を行う
			if ((countOriginal >= thresholdCount)
					&& (countInspection >= thresholdCount)) {
				// Both sides must reach the threshold; e.g. a threshold of 5 with 7 original and 4
				// inspection points is not judgeable.
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 判定
		 * 
		 * @return true:OK false:NG
		 */
		boolean isOk(int thresholdCount, double thresholdDifference) {

			// 判定可能な格子のみ判定を行う
			if (canJudge(thresholdCount)) {

				// 標高差が規定値(オプション)以内であるか判定する
				double elevationDifference = this.getElevationDifference();

				// With thresholdCount at 0 or below, a cell without points passes canJudge, gets
				// -999 here and is judged NG.
				if (elevationDifference > -999) {

					// Equality passes; with a threshold of 0.10, a difference of -0.08 passes and
					// 0.12 fails.
					if (Math.abs(elevationDifference) <= thresholdDifference) {

						Chk.wrt(
								"LASToDensityShp2Action::DataSet::isOk return true");
						return true;
					}

				}

			}
			return false;

		}

		/**
		 * 標高差
		 * 
		 * @return 標高差 オリジナル - 点検測量
		 */
		double getElevationDifference() {

			// Original minus inspection; e.g. means of 10.25 and 10.20 give 0.05.
			double elevationOriginal = getElevationOriginal();
			double elevationInspection = getElevationInspection();

			if ((elevationOriginal > -999) && (elevationInspection > -999)) {
				return elevationOriginal - elevationInspection;
			} else {
				return -999;
			}
		}

		/**
		 * 平均標高値 オリジナルデータ
		 * 
		 * @return 平均標高値
		 */
		double getElevationOriginal() {

			// With no points the mean is -999, the no-data value the writers test for.
			if (countOriginal <= 0) {
				return -999;
			}
			return elevationSumOriginal / countOriginal;

		}

		/**
		 * 平均標高値 点検測量成果
		 * 
		 * @return 平均標高値
		 */
		double getElevationInspection() {

			if (countInspection <= 0) {
				return -999;
			}
			return elevationSumInspection / countInspection;

		}

		/**
		 * 3次元点群 オリジナルデータ
		 * 
		 * @return Point3d
		 */
		Point3d[] getPoint3dOriginal() {
			// Built from the list by Point3dUtil.systemArraycopy; in this code it is read only by
			// processSaveCsv3_sub.
			return Point3dUtil.systemArraycopy(this.pointsOriginal);
		}

		/**
		 * 3次元点群 点検測量成果
		 * 
		 * @return Point3d
		 */
		Point3d[] getPoint3dInspection() {
			return Point3dUtil.systemArraycopy(this.pointsInspection);
		}

		/**
		 * 標準偏差を算定する<BR>
		 * n-1で割り算
		 * 
		 * @param isOriginal
		 *            true：オリジナルデータ false：点検測量成果
		 * @return 標準偏差、点が2未満の場合にはDouble.MAX_VALUE
		 */
		double getStandardDeviation(boolean isOriginal) {

			ArrayList elevationList;
			if (isOriginal) {
				elevationList = elevationsOriginal;
			} else {
				elevationList = elevationsInspection;

			}

			// An empty list and a single value both return the sentinel, since at least two values
			// are needed.
			if (elevationList.isEmpty()) {
				return STANDARD_DEVIATION_UNDEFINED;
			}

			if (elevationList.size() < 2) {
				return STANDARD_DEVIATION_UNDEFINED;
			}

			// The list holds Double objects, so they are unboxed into a double[] for Geom1d.
			Object[] elevationObjects = elevationList.toArray();

			Double elevationDoubles[] = new Double[elevationObjects.length];

			System.arraycopy(elevationObjects, 0, elevationDoubles, 0,
					elevationObjects.length);

			double[] values = new double[elevationDoubles.length];
			for (int i = 0; i < elevationDoubles.length; i++) {
				values[i] = elevationDoubles[i].doubleValue();
			}

			double standardDeviation0 = Geom1d.getStandardDeviation1(values);

			Chk.wrt(
					"LASToDensityShp2Action::DataSet::getPoint3dInspection n="
							+ values.length + " standardDeviation="
							+ standardDeviation0);

			return standardDeviation0;

		}

		/**
		 * 識別用ID
		 * 
		 * @param id
		 *            識別用ID
		 */
		void setIntID(int id) {
			intID = id;
		}

		/**
		 * 識別用ID
		 * 
		 * @return 識別用ID
		 */
		int getIntID() {
			return intID;
		}

		/**
		 * Comparable
		 * 
		 */
		@Override
		public int compareTo(Object object) {
			DataSet tempData = (DataSet) object;
			// Plain String ordering compares row numbers as text: "3_1" sorts after "27_50"
			// because '3' is greater than '2'.
			return this.stringKey.compareTo(tempData.stringKey);

		}
	}

}
