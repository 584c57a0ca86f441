/*
 * Collects LAS point-cloud points around each reference point of a SIM file and reports how far
 * their mean horizontal position lies from that reference point. The dialog supplies every input.
 * process00 through process03 copy options into fields and resolve either one LAS file or a
 * folder. process04 builds one DataSetSim per SIM point, and process05 streams each LAS file
 * through LASReader, which calls processLasPoint back for every point. Those callbacks depend on
 * fields set beforehand: the DataSetSim array, the current file's range box and body name, and the
 * intensity and search settings. The collected points then feed a summary CSV, per-point evidence
 * CSVs and per-point DXF files.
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

import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3n;
import ixdefen.geometry.Point3nUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 様式10-2「調整点検証精度管理表(水平位置)」(0 LASから水平差を抽出) Intensity問題 対応
 * 
 */
public class LASGetHorizontalDifference0Action extends WelraTroAction implements LASContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass as the menu name; report lines and dialogs later prefix messages
	 * with menuName.
	 */
	public final static String MENU_NAME = "様式10-2 調整点検証精度管理表(水平位置)";

	/**
	 * LAS点群データ基準点ダイアログ
	 */
	private LASGetHorizontalDifference0Dialog lasGetHorizontalDifference0Dialog;

	/**
	 * コンストラクタ
	 */
	public LASGetHorizontalDifference0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ライセンス設定<br>
	 * ライセンスなし - LASファイルごとに10点だけ参照<br>
	 * ライセンスあり - 全点群を参照<br>
	 */
	private void processCheckLicense() {
		// This only ever switches hasLicense on. Once a run finds a license, the flag stays true
		// for every later run of this action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 表示用ダイアログを開く， OKが押されたらtrueを返す
	 */
	public boolean processDialog() {
		processCheckLicense();
		// Without a license, the user must accept the point limit applied in
		// DataSetLas.addPoint3n; otherwise the action is cancelled before the dialog opens.
		if (!hasLicense) {
			boolean bool = appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します");
			if (!bool) {
				return false;
			}
		}

		String actionClassName = Util.getClassName(); //アクションクラスを名前を取得
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and kept in a field. Later calls reuse it and only initialize
		// it again, and every process step reads its settings from this same instance.
		if (lasGetHorizontalDifference0Dialog == null) {
			lasGetHorizontalDifference0Dialog = new LASGetHorizontalDifference0Dialog(menuName, actionClassName, null, appMediator);
			lasGetHorizontalDifference0Dialog.initialize();
			lasGetHorizontalDifference0Dialog.pack();
			lasGetHorizontalDifference0Dialog.setLocationToCenter(landFrame); // 画面中心
		} else {
			lasGetHorizontalDifference0Dialog.initialize(); // 再度開くときの初期化
		}

		lasGetHorizontalDifference0Dialog.setVisible(true);
		// isOK is false when the user cancelled; the caller then should not go on to process00.
		if (!lasGetHorizontalDifference0Dialog.isOK()) {
			return false; //キャンセル
		}
		return true; //実施
	}

	/**
	 * バッチ処理用ダイアログを準備する（表示はしない）
	 * 
	 * @param batchFile
	 *            バッチ用パラメータファイル
	 */
	public void processDialogForBatch(File batchFile, Reportable reportable) {
		// No confirmation is shown on the batch path, so an unlicensed batch run goes ahead with
		// the point limit; process02 still logs a warning.
		processCheckLicense();

		String actionClassName = Util.getClassName(); //アクションクラスを名前を取得
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasGetHorizontalDifference0Dialog == null) {
			lasGetHorizontalDifference0Dialog = new LASGetHorizontalDifference0Dialog(menuName, actionClassName, batchFile, appMediator);
			lasGetHorizontalDifference0Dialog.initialize();
			lasGetHorizontalDifference0Dialog.pack();
			lasGetHorizontalDifference0Dialog.setLocationToCenter(landFrame); // 画面中心
		} else {
			// The constructor receives the batch file only when the dialog is first created. A
			// reused dialog is therefore handed the new file through updateIni before it is
			// initialized again.
			lasGetHorizontalDifference0Dialog.updateIni(true, batchFile);
			lasGetHorizontalDifference0Dialog.initialize(); // 再度開くときの初期化
		}
	}

	/**
	 * 処理の実行<br>
	 * 基準点の確認情報 --> simInfo<br>
	 * LASの範囲の確認情報 --> rangeInfo
	 */
	public boolean process00(CheckInfo simInfo, CheckInfo rangeInfo, Rect3d frRect3d) {
		// Problems inside are reported through landReport or warning dialogs rather than through
		// this return value.
		process01(simInfo, rangeInfo, frRect3d);
		return true; //常にtrue
	}

	private void process01(CheckInfo simInfo, CheckInfo rangeInfo, Rect3d frRect3d) {
		// The finally block drops the SIM array and range box whether process02 returns normally
		// or throws, so neither is held after the run.
		try {
			process02(simInfo, rangeInfo, frRect3d);
		} finally {
			dataSetSim_private = null;
			rect3d_private = null;
		}
	}

	private void process02(CheckInfo simInfo, CheckInfo rangeInfo, Rect3d frRect3d) {

		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// Intensity settings are copied into fields before any LAS file is read, because
		// processLasPoint checks them for every point. A bound that is switched off keeps its old
		// value, but that value is not consulted.
		isIntensityMin = lasGetHorizontalDifference0Dialog.isIntensityMin(); //最小値の有無
		isIntensityMax = lasGetHorizontalDifference0Dialog.isIntensityMax(); //最大値の有無
		//反射強度intensityの最小値
		if (isIntensityMin) {
			valueIntensityMin = lasGetHorizontalDifference0Dialog.getIntensityMin(); //強度の最小値
			landReport.report(Reportable.REPORT, "反射強度(intensity)の最低値 = " + valueIntensityMin);
		}
		//反射強度intensityの最大値
		if (isIntensityMax) {
			valueIntensityMax = lasGetHorizontalDifference0Dialog.getIntensityMax(); //強度の最大値
			landReport.report(Reportable.REPORT, "反射強度(intensity)の最高値 = " + valueIntensityMax);
		}

		//半径を表示
		landReport.report(Reportable.REPORT, "半径 = " + lasGetHorizontalDifference0Dialog.getRadius01());

		//点検円の半径を広げる
		landReport.report(Reportable.REPORT, "半径 を広げる距離= " + lasGetHorizontalDifference0Dialog.getRadiusPlus());

		// The search flags and cylinder height must be set before process03. DataSetSim's
		// constructor, reached through processOpenSim0, sizes its cube from
		// cylinderHeight_private, and processLasPoint tests the flags. With the cylinder off, the
		// height is forced to 0.
		isSearchCircle_private = lasGetHorizontalDifference0Dialog.isSearchCircle(); //円の有無
		isSearchCylinder_private = lasGetHorizontalDifference0Dialog.isSearchCylinder(); //円柱の有無
		if (isSearchCylinder_private) { //円柱の有効な場合
			cylinderHeight_private = lasGetHorizontalDifference0Dialog.getCylinderHeight();
		} else {
			cylinderHeight_private = 0.0;
		}
		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + isSearchCircle_private);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + isSearchCylinder_private);
		if (isSearchCylinder_private) {
			landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + cylinderHeight_private);
		}

		// This finally block also clears bodyNameLas_private, which process05 sets for each file.
		try {
			process03(simInfo, rangeInfo, frRect3d);
		} finally {
			dataSetSim_private = null;
			rect3d_private = null;
			bodyNameLas_private = null;
		}
	}

	// 入力フォルダとか、ファイル　分岐
	private void process03(CheckInfo simInfo, CheckInfo rangeInfo, Rect3d frRect3d) {

		// File mode wraps the single chosen file in a one-element array. If the path is empty, the
		// array stays null but process04 still runs: the SIM is read and the outputs are written
		// with no LAS points collected.
		if (lasGetHorizontalDifference0Dialog.isFileOrFolderFile()) {
			File[] lasFiles = null;
			String stringLasFile = lasGetHorizontalDifference0Dialog.getOpenLas(); //入力LASファイル
			if (stringLasFile != null && stringLasFile.length() > 0) {
				File fileLas = new File(stringLasFile);
				// A missing path or a directory ends the run here with a warning dialog, before
				// the SIM is read.
				if (!fileLas.exists()) {
					appMediator.showWarningDialog("ファイル[" + stringLasFile + "]がありません");
					return;
				}
				if (!fileLas.isFile()) {
					appMediator.showWarningDialog("ファイル[" + stringLasFile + "]はファイルではありません");
					return;
				}

				landReport.report(Reportable.REPORT, "入力LASファイル " + fileLas.getAbsolutePath());

				lasFiles = new File[1];
				lasFiles[0] = fileLas;
			}
			process04(lasFiles, simInfo, rangeInfo, frRect3d); //LASファイルの処理

		} else {
			File[] lasFiles = null;
			//フォルダ指定の場合
			String stringDirectoryLas = lasGetHorizontalDifference0Dialog.getOpenLas(); //入力LASフォルダ
			// Folder mode lists the LAS files through LASFileFilter, and a null list ends the run
			// before the SIM is read. An empty folder path leaves lasFiles null and carries on as
			// in file mode.
			if (stringDirectoryLas != null && stringDirectoryLas.length() > 0) {
				File directoryLas = new File(stringDirectoryLas); //入力LASフォルダ
				//LASファイルの一覧を取得
				lasFiles = LASFileFilter.listLasFiles(directoryLas, landReport);
				if (lasFiles == null) {
					return;
				}
				landReport.report(Reportable.REPORT, "入力フォルダ= " + directoryLas.getAbsolutePath());
			}

			process04(lasFiles, simInfo, rangeInfo, frRect3d); //LASファイルの処理

		}
	}

	//--------------基準点SIMを読み込み、点群処理と結果出力
	private void process04(File[] lasFiles, CheckInfo simInfo, CheckInfo rangeInfo, Rect3d frRect3d) {
		// A null array covers an empty SIM name, a missing file, an unreadable file and a file
		// with no points; nothing is written in those cases. Otherwise the three outputs are
		// written only after process05 has fed every LAS file through the callbacks.
		DataSetSim[] dataSetSim = processOpenSim0(simInfo);
		if (dataSetSim == null) {
			return;
		}

		Chk.wrt("LASGetHorizontalDifference0Action::process04 dataSetSim.length = " + dataSetSim.length);

		//点群処理
		process05(lasFiles, dataSetSim, simInfo, rangeInfo, frRect3d);

		//CSV 一覧表比較結果 出力
		processSaveCsvHorizontal(dataSetSim);

		//CSV 水平差 比較結果 出力 エビデンス
		processSaveCsvEvidence0(dataSetSim);

		//DXF点群処理
		processSaveDxf0(dataSetSim);
	}

	// 点群 LAS --------------------------------------------------------
	//点群処理開始
	private void process05(File[] lasFiles, DataSetSim[] dataSetSim, CheckInfo simInfo, CheckInfo rangeInfo, Rect3d frRect3d) {
		// The array is published to a field so that the reader callback processLasPoint can reach
		// it. It must be set before readLasFile is called, because processLasPoint indexes it
		// without a null check.
		dataSetSim_private = dataSetSim;

		if (lasFiles != null) {
			// measureCountAll, measureCountCurrent and measureString0 drive the progress gauge and
			// its text, one step per LAS file.
			measureCountAll = lasFiles.length; //全数の変更
			for (int i = 0; i < lasFiles.length; i++) { //LAS ファイル個数繰り返す
				measureString0 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getAbsolutePath(); //テキスト更新
				measureCountCurrent = i; //進捗ゲージ 更新

				//LASファイルの範囲
				rect3d_private = new Rect3d();
				// Points from this file are stored under its name without the extension. Two input
				// files with the same body name would share one DataSetLas per reference point.
				bodyNameLas_private = StringUtil.getBodyName(lasFiles[i].getName()); //拡張子を抜いたLASファイル名

				LASReader lasReader = new LASReader();
				LandFrame landFrame = appMediator.getLandFrame();
				// Passing this as the LASContainer makes the reader call processLasPoint for each
				// point of the file before readLasFile returns.
				lasReader.readLasFile(lasFiles[i], this, landReport, false, landFrame); //LASファイルの読み込み　点ごとに processLasPoint が呼ばれる

				//Rangeチェックデータを作成
				if (rect3d_private.isValid()) {
					// The box grown by processLasPoint during the read becomes a rangeInfo entry
					// numbered i + 1. A file that leaves the box invalid adds no entry.
					Polyline3d polyline3dBox1 = rect3d_private.createPolyline3dBox1(); //範囲
					Point3d point3dNode = rect3d_private.createPoint3d(); //範囲の中心点

					rangeInfo.addInfo(i + 1, "lasの範囲 " + lasFiles[i].getName(), polyline3dBox1, point3dNode, polyline3dBox1);
				}

				// Clearing these after each file stops the next file's points from growing this
				// file's box or being stored under its name.
				rect3d_private = null;
				bodyNameLas_private = null;

				// ログの最終行へスクロール
				appMediator.showReportLastRow();
			}
		}

		dataSetSim_private = null;
	}

	// LASファイルから点ごとに抜き出す　--> processLasPoint
	private DataSetSim[] dataSetSim_private;

	private Rect3d rect3d_private;
	private String bodyNameLas_private;

	/**
	 * LASReader calls this for every point of the current file, and only x, y, z and intensity are
	 * used. The range box is expanded before the intensity filters, so the LAS range in rangeInfo
	 * covers every point of the file, including points rejected below.
	 */
	public void processLasPoint(LASHeader lasHeader, double x, double y, double z, int intensity, byte returnInfo, byte returnNumber,
			byte classification, byte scanAngleRank, byte userData, short pointSourceId, int nRGBLen, double gpstime, int red, int green,
			int blue, int nir, byte[] waveInfo) {

		if (rect3d_private != null) {
			rect3d_private.expand(x, y, z); //範囲を広げる
		}

		//強度の最小値
		if (isIntensityMin) {
			// The minimum is inclusive: with a minimum of 100, intensity 100 passes and 99 is
			// dropped.
			if (intensity < valueIntensityMin) {
				return;
			}
		}

		//強度の最大値
		if (isIntensityMax) {
			// The maximum is inclusive too: with a maximum of 200, intensity 200 passes and 201 is
			// dropped.
			if (intensity > valueIntensityMax) {
				return;
			}
		}

		//基準点SIM周囲の点群
		for (int i = 0; i < dataSetSim_private.length; i++) {
			// Each reference point tests the point on its own, so one LAS point can be stored
			// under several reference points whose circles overlap.
			dataSetSim_private[i].processLasPoint(bodyNameLas_private, x, y, z, intensity);
		}
	}

	/**
	 * Filter settings copied from the dialog in process02 and read for every LAS point; the value
	 * fields matter only while their flag is true.
	 */
	private boolean isIntensityMin;
	private boolean isIntensityMax;
	private int valueIntensityMin;
	private int valueIntensityMax;

	/**
	 * Search settings: DataSetSim reads the height once when it is constructed and reads the two
	 * flags for every point.
	 */
	private boolean isSearchCircle_private;
	private boolean isSearchCylinder_private;
	private double cylinderHeight_private = 0;

	// 基準点 --------------------------------------------------------

	//基準点simを開いて　処理
	private DataSetSim[] processOpenSim0(CheckInfo simInfo) {

		// An empty SIM name returns null without a warning, unlike a missing file.
		String simFileName = lasGetHorizontalDifference0Dialog.getOpenSim();
		if (simFileName == null || simFileName.length() == 0) {
			return null;
		}

		File simFile = new File(simFileName);
		//ファイルがあるか
		if (!simFile.exists()) {
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + "がありません");
			return null;
		}

		SIMData simData = SIMReadUtil.readSimFile(simFile, appMediator.getLandFrame(), landReport);
		if (simData == null) {
			return null;
		}

		SIMPoint[] simPointArray = simData.getSimPointArray();
		// A SIM with no coordinate points is reported and treated like a missing file.
		if (simPointArray == null || simPointArray.length == 0) {
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + " 座標データがありません");
			return null;
		}

		// There is one DataSetSim per SIM point, in SIM order, and that order fixes the row order
		// of the summary CSV.
		DataSetSim[] dataSetSims = new DataSetSim[simPointArray.length];
		for (int i = 0; i < simPointArray.length; i++) {
			dataSetSims[i] = new DataSetSim(simPointArray[i]);
		}

		// For the check form, each reference point gets two circle entries: one at radius01 and
		// one at radius01 + radiusPlus, the collection radius. consecutiveChecked numbers the
		// entries across all points, so 3 points give entries 1 to 6 in point order, inner circle
		// first.
		if (simInfo != null) { //確認フォームのデータ

			//調整点を中心の円 ，半径示す
			double[] radius01181 = new double[2];
			radius01181[0] = lasGetHorizontalDifference0Dialog.getRadius01();
			radius01181[1] = radius01181[0] + lasGetHorizontalDifference0Dialog.getRadiusPlus(); //点群範囲

			String fileName = simFile.getName();
			consecutiveChecked = 0;

			for (int j = 0; j < dataSetSims.length; j++) { //点ごとに繰り返し
				for (int i = 0; i < radius01181.length; i++) {
					// The node point and the circle are both placed at the reference point's Z, so
					// each circle is drawn flat at that height.
					Point3d point3dNode = new Point3d(dataSetSims[j].getCoordX(), dataSetSims[j].getCoordY(), dataSetSims[j].getCoordZ());
					Polyline3d polyline3dCircle = new Circle2d(dataSetSims[j].getCoordX(), dataSetSims[j].getCoordY(), radius01181[i])
							.createPolyline3d(dataSetSims[j].getCoordZ());
					String checkedInfo = "点番号=" + dataSetSims[j].getPointNumber();
					checkedInfo += "　点名=" + "[" + dataSetSims[j].getPointName() + "]"; //"[" を追加

					consecutiveChecked++;
					simInfo.addInfo(consecutiveChecked, checkedInfo, polyline3dCircle, point3dNode, polyline3dCircle);
				}
			}
		}

		//基準点SIMに含まれる各ポイント数 out
		landReport.reportOpen(simFile, "ポイント数=" + Fmt.insertComma(dataSetSims.length));
		// The returned array is what process05 publishes to dataSetSim_private and what every
		// output method walks.
		return dataSetSims;
	}

	//基準点SIMごとのデータ---------
	private class DataSetSim {

		/**
		 * The string coordinates from the SIM point are written to the CSVs as they are, while the
		 * double copies in referX, referY and referZ drive all the distance arithmetic.
		 */
		private SIMPoint simPoint;
		private String stringX;
		private String stringY;
		private String stringZ;
		//点の基準点半径
		double radius1;
		/**
		 * radius1 is the collection radius, radius01 + radiusPlus, and radius2 is its square.
		 * Points are compared by squared distance, which avoids a square root per LAS point.
		 */
		double radius2;
		//参照座標
		double referX;
		double referY;
		double referZ;
		/**
		 * Bounding boxes for the two optional prefilters; their extents are fixed at construction.
		 */
		private Rect2d rect2dSquare;
		private Rect3d rect3dCube;

		/**
		 * Maps each LAS body name to the DataSetLas holding the points that file contributed
		 * around this reference point.
		 */
		private HashMap hashMap = new HashMap(); //key= bodyNameLas データの格納

		/**
		 * The radii and cylinderHeight_private are read once here, so they must already be final
		 * for the run. Example: radius01 0.5 and radiusPlus 0.1 give radius1 0.6 and radius2 0.36,
		 * a square from referX - 0.6 to referX + 0.6 and, with cylinder height 2, a cube from
		 * referZ - 1 to referZ + 1.
		 */
		DataSetSim(SIMPoint simPoint) {
			this.simPoint = simPoint;
			stringX = simPoint.getStrX();
			stringY = simPoint.getStrY();
			stringZ = simPoint.getStrZ();
			referX = simPoint.getCoordX();
			referY = simPoint.getCoordY();
			referZ = simPoint.getCoordZ();
			radius1 = lasGetHorizontalDifference0Dialog.getRadius01();
			radius1 += lasGetHorizontalDifference0Dialog.getRadiusPlus();
			radius2 = radius1 * radius1;

			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);

			rect3dCube = new Rect3d(referX - radius1, //x
					referY - radius1, //y
					referZ - (cylinderHeight_private / 2), referX + radius1, //x
					referY + radius1, //y
					referZ + (cylinderHeight_private / 2));

		}

		public final int getPointNumber() {
			return simPoint.getPointNumber();
		}

		/**
		 * A blank name falls back to the number: point 7 with no name becomes "7". That value also
		 * names its evidence CSV, its DXF file and its DXF layers.
		 */
		String getPointName() {
			String pointName = simPoint.getPointName();
			if (pointName != null && pointName.length() > 0) {
				return pointName;
			}
			return Integer.toString(simPoint.getPointNumber()); //番号を名前にする
		}

		double getCoordX() {
			return simPoint.getCoordX();
		}

		double getCoordY() {
			return simPoint.getCoordY();
		}

		double getCoordZ() {
			return simPoint.getCoordZ();
		}

		String getStringX() {
			return stringX;
		}

		String getStringY() {
			return stringY;
		}

		String getStringZ() {
			return stringZ;
		}

		//LASファイルの点ごとに呼ばれる
		void processLasPoint(String bodyNameLas, double x, double y, double z, int intensity) {
			//平面チェック
			if (isSearchCircle_private) {
				// The square encloses the circle of radius1, so it gives a cheap bounding-box
				// rejection before the exact distance test below.
				if (rect2dSquare == null) {
					return;
				}

				if (!rect2dSquare.isInsideOn(x, y)) {
					return;
				}
			}

			//立体チェック
			if (isSearchCylinder_private) {
				// With the cylinder on, z must fall within referZ ± cylinderHeight / 2, and
				// together with the radius test this gives a vertical cylinder. With it off, z is
				// never examined.
				if (rect3dCube == null) {
					return;
				}

				if (!rect3dCube.isInsideOn(x, y, z)) {
					return;
				}

			}

			// The squared horizontal distance is compared with radius2. With radius2 at 0.36, a
			// point at dx 0.3, dy 0.5 gives 0.34 and is kept, while dx 0.4, dy 0.5 gives 0.41 and
			// is dropped.
			double deltaX = x - referX;
			double deltaY = y - referY;
			double squre = deltaX * deltaX + deltaY * deltaY;
			//円の半径チェック
			if (squre > radius2) {
				return;
			}

			//点群ポイント　挿入

			///DataSetLas 作成
			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyNameLas);
			// A file's DataSetLas is created with its first accepted point, so the map only holds
			// files that contributed at least one point.
			if (dataSetLas == null) {
				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}
			// Intensity is kept as the fourth value of the Point3n. The license cap is applied
			// inside addPoint3n.
			dataSetLas.addPoint3n(new Point3n(x, y, z, intensity));
		}

		DataSetLas[] getDataSetLas() {
			// This returns null rather than an empty array when no file contributed; every caller
			// treats null as "no points around this reference point".
			if (hashMap.isEmpty()) {
				return null;
			}

			// The values are copied into a typed array and sorted by body name through
			// DataSetLas.compareTo, which fixes the file order of CSV rows and DXF layers. A new
			// array is built on every call.
			Object[] object = hashMap.values().toArray();
			DataSetLas[] dataSetLas = new DataSetLas[object.length];
			System.arraycopy(object, 0, dataSetLas, 0, object.length);
			Arrays.sort(dataSetLas); //拡張子を抜いたLASファイル名でソート

			return dataSetLas;
		}

		double getLasAverageX() {
			// The mean pools the points of all LAS files rather than averaging per-file means:
			// file A with x 1 and 3 plus file B with x 5 give 9 / 3 = 3.
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageX null dataSetLas");
				// A reference point with no LAS points nearby gets an average of 0 here.
				// processSaveCsvHorizontal leaves such a point out of the deltas and the summary
				// statistics.
				return 0;
			}

			double sumX = 0;
			double countPoints = 0;

			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3n = dataSetLas[i].createPoint3nLas();
				if (point3n != null) {
					for (int j = 0; j < point3n.length; j++) {
						sumX += point3n[j].x;
						countPoints++;
					}
				}
			}

			if (countPoints == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageX null dataSetLas");
				return 0;
			}

			return sumX / countPoints;
		}

		double getLasAverageY() {
			// Same pooling as getLasAverageX, applied to y, with 0 again returned when there are
			// no points.
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageY null dataSetLas");
				return 0;
			}

			double sumY = 0;
			double countPoints = 0;

			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3n = dataSetLas[i].createPoint3nLas();
				if (point3n != null) {

					for (int j = 0; j < point3n.length; j++) {
						sumY += point3n[j].y;
						countPoints++;
					}
				}
			}

			if (countPoints == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageY null dataSetLas");
				return 0;
			}

			return sumY / countPoints;
		}

		double getLasAverageZ() {
			// Unlike the X and Y averages, Z returns -999 when there are no points.
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				return -999;
			}

			double sumZ = 0;
			double countPoints = 0;

			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3n = dataSetLas[i].createPoint3nLas();
				if (point3n != null) {
					for (int j = 0; j < point3n.length; j++) {
						sumZ += point3n[j].z;
						countPoints++;
					}
				}
			}

			if (countPoints == 0) {
				return -999;
			}

			return sumZ / countPoints;
		}

	}

	// Point3nが入った DataSetLas --------------------------------------

	private class DataSetLas implements Comparable {
		private final String bodyNameLas;
		/**
		 * 100 is only the initial capacity; the list grows as points arrive unless the license cap
		 * stops it.
		 */
		private ArrayList arrayListPoint3n = new ArrayList(100); //DataSetLasの容量サイズ

		DataSetLas(String bodyNameLas) {
			this.bodyNameLas = bodyNameLas;
		}

		//拡張子を抜いたLASファイル名でソート
		public int compareTo(Object obj) {
			// String.compareTo orders names by character code, so a file named "10" sorts before
			// one named "9".
			DataSetLas dataSetLas = (DataSetLas) obj;
			return bodyNameLas.compareTo(dataSetLas.bodyNameLas);
		}

		String getBodyNameLas() {
			return bodyNameLas;
		}

		//ポイント追加
		void addPoint3n(Point3n point3n) {
			// Without a license, each DataSetLas stops at MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE.
			// The 11th and later points from that file for this reference point are ignored, so
			// the first 10 in read order are kept.
			if (!hasLicense) { //ライセンス無しでデモ
				if (arrayListPoint3n.size() >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE) {
					return;
				}
			}

			arrayListPoint3n.add(point3n); //ポイント追加
		}

		Point3n[] createPoint3nLas() {
			// An empty list returns null, and the averaging and output loops skip null.
			if (arrayListPoint3n.isEmpty()) {
				return null;
			}
			return Point3nUtil.systemArraycopy(arrayListPoint3n); //存在してるのだけ抜き出す
		}

	}

	// ☆ 一覧表比較結果 CSV保存処理-----------------------------------------------------------------------

	private void processSaveCsvHorizontal(DataSetSim[] dataSetSim) {
		// This writes one summary CSV: a two-line header, one row per reference point in SIM
		// order, then three blocks of statistics. An empty file name skips it, and a name without
		// a csv extension gets ".csv" appended.
		String fileNameCsv = lasGetHorizontalDifference0Dialog.getSaveCsvHorizontal(); //csv 一覧表比較結果 ファイル名
		if (fileNameCsv == null || fileNameCsv.length() == 0) {
			return;
		}

		boolean isSaved = false;
		if (!StringUtil.isSameExtension(fileNameCsv, "csv")) { //拡張子 未記入の場合
			fileNameCsv += ".csv";
		}
		File fileCsv = new File(fileNameCsv);
		String delimiter = ",";

		try {

			FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
			BufferedOutputStream bufferedOutOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printCsv = new PrintStream(bufferedOutOutputStream);

			//ヘッダ 書き込み
			String buf1;
			String buf2;
			String buf3;
			// Columns headed X carry the SIM's Y value and columns headed Y carry its X value. The
			// same Y-then-X order is kept for the averages, the deltas and the statistics blocks
			// below.
			buf1 = "番号" + delimiter + "点名" + delimiter + "調整点の水平座標" + delimiter + delimiter + "オリジナルデータの水平座標" + delimiter + delimiter
					+ "較差";
			buf2 = delimiter + delimiter + "X" + delimiter + "Y" + delimiter + "X" + delimiter + "Y" + delimiter + "ΔX" + delimiter + "ΔY"
					+ delimiter + "ΔXY";
			printCsv.println(buf1);
			printCsv.println(buf2);

			//ファイル書き込み
			int pointCount = 0;
			// pointCount counts every row written, while validCount counts only the rows whose
			// deltas enter the statistics.
			int validCount = 0; //点群のある基準点の数

			//合計・最大・最小値用
			double[] deltaX = new double[dataSetSim.length];
			double[] deltaY = new double[dataSetSim.length];
			double[] deltaXY = new double[dataSetSim.length];

			for (int i = 0; i < dataSetSim.length; i++) { //基準点SIM

				// A reference point with no collected points gets a row holding only its number,
				// name and coordinates. Example: with 5 points where the 2nd has none, rows are
				// numbered 1 to 5 and validCount ends at 4.
				if (dataSetSim[i].getDataSetLas() == null) { //点群なし 較差は空欄
					printCsv.println((pointCount + 1) + delimiter + dataSetSim[i].getPointName() + delimiter + dataSetSim[i].getStringY()
							+ delimiter + dataSetSim[i].getStringX());
					pointCount++;
					continue;
				}

				double z = dataSetSim[i].getCoordZ(); //SIM ポイント座標Z
				//sim 基準点の座標　（参照点）
				double referX = dataSetSim[i].getCoordX();
				double referY = dataSetSim[i].getCoordY();

				//LASデータの平均の座標
				double lasAverageX = dataSetSim[i].getLasAverageX();
				// The averages are rounded to 3 decimals before the deltas are taken, so each
				// delta comes from the rounded value. An average of 100.1234 against a reference
				// of 100.1 gives about 0.023.
				double lasAverageY = dataSetSim[i].getLasAverageY();
				double lasAverageZ = dataSetSim[i].getLasAverageZ();

				//三桁の小数点まで　--> ××××
				lasAverageX = Geom1d.roundDecimal(lasAverageX, DECIMAL_PLACE_3);
				lasAverageY = Geom1d.roundDecimal(lasAverageY, DECIMAL_PLACE_3);
				lasAverageZ = Geom1d.roundDecimal(lasAverageZ, DECIMAL_PLACE_3);

				//基準点とLASデータの平均の差(相対点)
				double deltaxFHeight = lasAverageX - referX; //LASデータの平均の座標　ー　基準点の座標
				double deltayFHeight = lasAverageY - referY;

				// deltaXY is the horizontal distance: deltas of 0.03 and 0.04 give 0.05.
				deltaX[validCount] = deltaxFHeight;
				deltaY[validCount] = deltayFHeight;
				deltaXY[validCount] = Math.sqrt(deltaxFHeight * deltaxFHeight + deltayFHeight * deltayFHeight);

				//CSV 行記入
				String buf4 = "";
				buf4 += (pointCount + 1); //1基準 にするため＋1
				buf4 += (delimiter) + (dataSetSim[i].getPointName());
				buf4 += (delimiter) + (dataSetSim[i].getStringY());
				buf4 += (delimiter) + (dataSetSim[i].getStringX());

				//LASデータの平均の座標 ×××× --小数点3まで
				buf4 += (delimiter) + (Fmt.fmt(lasAverageY, DECIMAL_PLACE_3));
				buf4 += (delimiter) + (Fmt.fmt(lasAverageX, DECIMAL_PLACE_3));

				//差			ΔX		ΔY			ΔXY			   
				buf4 += (delimiter) + (Fmt.fmt(deltaY[validCount], DECIMAL_PLACE_3)) + (delimiter) + (Fmt.fmt(deltaX[validCount], DECIMAL_PLACE_3))
						+ (delimiter) + (Fmt.fmt(deltaXY[validCount], DECIMAL_PLACE_3));

				printCsv.println(buf4);

				pointCount++;
				validCount++;

			} //---ループ

			// Trimming to validCount keeps the unused trailing slots out of the sums, min, max and
			// standard deviation.
			deltaX = Arrays.copyOf(deltaX, validCount);
			deltaY = Arrays.copyOf(deltaY, validCount);
			deltaXY = Arrays.copyOf(deltaXY, validCount);

			//集計用 変数（各項目：合計・平均・標準偏差など）
			double sumDeltaX = 0;
			double sumDeltaY = 0;
			double sumDeltaXY = 0;

			// The infinities are replaced whenever at least one reference point has LAS points.
			double maxDeltaX = Double.NEGATIVE_INFINITY; //最大値用
			double maxDeltaY = Double.NEGATIVE_INFINITY;
			double maxDeltaXY = Double.NEGATIVE_INFINITY;

			double minDeltaX = Double.POSITIVE_INFINITY; //最小値用
			double minDeltaY = Double.POSITIVE_INFINITY;
			double minDeltaXY = Double.POSITIVE_INFINITY;

			// When validCount is 0 this loop does not run, leaving the sums at 0 and the extremes
			// at their infinite starting values.
			for (int i = 0; i < deltaX.length; i++) {
				sumDeltaX += deltaX[i]; //平均値用　合計
				sumDeltaY += deltaY[i];
				sumDeltaXY += deltaXY[i];

				if (deltaX[i] > maxDeltaX) {
					maxDeltaX = deltaX[i]; //最大値用
				}
				if (deltaY[i] > maxDeltaY) {
					maxDeltaY = deltaY[i];
				}
				if (deltaXY[i] > maxDeltaXY) {
					maxDeltaXY = deltaXY[i];
				}

				if (deltaX[i] < minDeltaX) {
					minDeltaX = deltaX[i]; //最小値用
				}
				if (deltaY[i] < minDeltaY) {
					minDeltaY = deltaY[i];
				}
				if (deltaXY[i] < minDeltaXY) {
					minDeltaXY = deltaXY[i];
				}

			}

			// The divisor is zero only when no reference point has LAS points, and the averages
			// are then NaN.
			double averageDeltaX = sumDeltaX / deltaX.length;
			double averageDeltaY = sumDeltaY / deltaY.length;
			double averageDeltaXY = sumDeltaXY / deltaXY.length;

			// The standard deviation is computed only when at least one delta exists; otherwise
			// NaN is written, like the averages.
			double stdDeviationGosa = validCount > 0 ? Geom1d.getStandardDeviation1(deltaX) : Double.NaN;
			double stdDeviationGosaH = validCount > 0 ? Geom1d.getStandardDeviation1(deltaY) : Double.NaN;
			double stdDeviationGosaV = validCount > 0 ? Geom1d.getStandardDeviation1(deltaXY) : Double.NaN;

			//一覧表比較結果 CSV 集計結果１ 書き込み
			printCsv.println();
			buf1 = "計測範囲全体のXの差" + delimiter + "データ数" + delimiter + "平均値(m)" + delimiter + "最大値(m)" + delimiter + "最小値(m)" + delimiter
					+ "最大値-最小値" + delimiter + "標準偏差";
			printCsv.println(buf1);

			buf2 = "";
			// The leading comma leaves the first cell empty so the count lines up under the データ数
			// column.
			buf2 = ("," + validCount);
			// The X block is filled from the deltaY statistics, matching the column swap in the
			// rows above.
			buf2 += (delimiter) + (Fmt.fmt(averageDeltaY, DECIMAL_PLACE_3)); //平均値(m)
			buf2 += (delimiter) + (Fmt.fmt(maxDeltaY, DECIMAL_PLACE_3)); //最大値(m)
			buf2 += (delimiter) + (Fmt.fmt(minDeltaY, DECIMAL_PLACE_3)); //最小値(m)
			buf2 += (delimiter) + (Fmt.fmt(maxDeltaY - minDeltaY, DECIMAL_PLACE_3));
			buf2 += (delimiter) + (Fmt.fmt(stdDeviationGosaH, DECIMAL_PLACE_3)); //標準偏差

			printCsv.println(buf2); //集計結果 X

			//一覧表比較結果 CSV 集計結果2 書き込み
			printCsv.println();
			buf1 = "計測範囲全体のYの差" + delimiter + "データ数" + delimiter + "平均値(m)" + delimiter + "最大値(m)" + delimiter + "最小値(m)" + delimiter
					+ "最大値-最小値" + delimiter + "標準偏差";
			printCsv.println(buf1);

			buf2 = "";
			buf2 = ("," + validCount);
			// The Y block is likewise filled from the deltaX statistics.
			buf2 += (delimiter) + (Fmt.fmt(averageDeltaX, DECIMAL_PLACE_3)); //平均値(m)
			buf2 += (delimiter) + (Fmt.fmt(maxDeltaX, DECIMAL_PLACE_3)); //最大値(m)
			buf2 += (delimiter) + (Fmt.fmt(minDeltaX, DECIMAL_PLACE_3)); //最小値(m)
			buf2 += (delimiter) + (Fmt.fmt(maxDeltaX - minDeltaX, DECIMAL_PLACE_3));
			buf2 += (delimiter) + (Fmt.fmt(stdDeviationGosa, DECIMAL_PLACE_3)); //標準偏差

			printCsv.println(buf2); //集計結果 Y

			//一覧表比較結果 CSV 集計結果3 書き込み
			printCsv.println();
			buf1 = "計測範囲全体のXYの差" + delimiter + "データ数" + delimiter + "平均値(m)" + delimiter + "最大値(m)" + delimiter + "最小値(m)" + delimiter
					+ "最大値-最小値" + delimiter + "標準偏差";
			printCsv.println(buf1);

			buf3 = "";
			buf3 = ("," + validCount);
			buf3 += (delimiter) + (Fmt.fmt(averageDeltaXY, DECIMAL_PLACE_3)); //平均値(m)
			buf3 += (delimiter) + (Fmt.fmt(maxDeltaXY, DECIMAL_PLACE_3)); //最大値(m)
			buf3 += (delimiter) + (Fmt.fmt(minDeltaXY, DECIMAL_PLACE_3)); //最小値(m)
			buf3 += (delimiter) + (Fmt.fmt(maxDeltaXY - minDeltaXY, DECIMAL_PLACE_3));
			buf3 += (delimiter) + (Fmt.fmt(stdDeviationGosaV, DECIMAL_PLACE_3)); //標準偏差

			printCsv.println(buf3); //集計結果 XY

			// The reported count is pointCount, which covers every reference point, including
			// those without LAS points.
			printCsv.close();
			landReport.reportSave(fileCsv, "点数=" + Fmt.insertComma(pointCount));

			isSaved = true;

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");

		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}

		// The CSV is opened in Excel only after a successful save and only when the dialog option
		// asks for it.
		if (isSaved) {
			if (lasGetHorizontalDifference0Dialog.isOpenCsvByExcel()) {
				FileFileUtil.openCsvByExel(fileCsv);
			}
		}

	}

	// ☆ エビデンス ディレクトリ ↓
	private void processSaveCsvEvidence0(DataSetSim[] dataSetSim) {
		// The evidence output is one CSV per reference point inside this directory; an empty
		// directory name skips it.
		String fileNameCsvDirectory = lasGetHorizontalDifference0Dialog.getSaveCsvEvidence(); //csv 水平差 比較結果 エビデンス

		if (fileNameCsvDirectory == null || fileNameCsvDirectory.length() == 0) {
			return;
		}

		File fileCsvDirectory = new File(fileNameCsvDirectory);
		String delimiter = ",";

		//基準点ごとに繰り返す
		for (int i = 0; i < dataSetSim.length; i++) {
			// The file is named after the point name. Reference points sharing a name write to the
			// same path, so the later file replaces the earlier one.
			String pointName = dataSetSim[i].getPointName();

			String headerName = pointName + ".csv";

			// The directory is only combined with the name here; it is not created, so a missing
			// directory makes the open in processSaveCsvEvidence1 fail and report a warning.
			File fileCsv = new File(fileCsvDirectory, headerName); //結合 ファイル　「ディレクトリー」+ 「ファイル名　」
			processSaveCsvEvidence1(dataSetSim[i], delimiter, fileCsv);
		}

	}

	// 点群  エビデンス -- >
	private void processSaveCsvEvidence1(DataSetSim dataSetSim, String delimiter, File fileCsv) {
		// No file is written and nothing is reported for a reference point without collected
		// points.
		DataSetLas[] dataSetLas = dataSetSim.getDataSetLas();
		if (dataSetLas == null) {
			Chk.wrt("LASGetHorizontalDifference0Action::processSaveCsvEvidence1 dataSetLas is null");
			return; //ログナシ
		}

		try {

			// FileOutputStream replaces any existing file of the same name.
			FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
			BufferedOutputStream bufferedOutOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printCsv = new PrintStream(bufferedOutOutputStream);

			String buff1 = "点名";
			buff1 += (",") + (dataSetSim.getPointName());
			printCsv.println(buff1);
			//点名 実測値
			String buff2 = "実測値 X=";
			// The "実測値 X=" label is followed by the SIM's Y string and the Y label by its X
			// string, the same swap as in the summary CSV.
			buff2 += (",") + (dataSetSim.getStringY());
			buff2 += (",") + ("実測値 Y=");
			buff2 += (",") + (dataSetSim.getStringX());
			printCsv.println(buff2);

			//ヘッダ 書き込み
			String buf3;
			buf3 = "No." + delimiter + "測量X" + delimiter + "測量Y" + delimiter + "Z" + delimiter + "ΔX" + delimiter + "ΔY" + delimiter + "ΔXY"
					+ delimiter + "intensity" + delimiter + "las";
			printCsv.println(buf3);

			int pointCount = 0;

			double referX = dataSetSim.getCoordX(); //sim 基準点の座標
			double referY = dataSetSim.getCoordY();
			double referZ = dataSetSim.getCoordZ();

			//集計値用
			double sumX = 0;
			double sumY = 0;
			double minX = Double.POSITIVE_INFINITY; //最小値用
			double minY = Double.POSITIVE_INFINITY;
			double maxX = Double.NEGATIVE_INFINITY;
			double maxY = Double.NEGATIVE_INFINITY;

			// Rows follow the sorted file order, then the capture order within each file, and are
			// numbered continuously across files.
			for (int i = 0; i < dataSetLas.length; i++) { //LASファイル名ごとに繰り返す

				Point3n[] point3n = dataSetLas[i].createPoint3nLas();
				if (point3n != null) { //直前ガード
					for (int j = 0; j < point3n.length; j++) {
						// Each delta is measured from the reference point: a point at x 10.2, y
						// 5.1 against a reference at 10.0, 5.0 gives 0.2, 0.1 and a deltaXY of
						// about 0.224.
						double deltaX = point3n[j].x - referX;
						double deltaY = point3n[j].y - referY;
						double deltaXY = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

						String buf = "";
						buf += (pointCount + 1); //1基準 にするため＋1
						buf += (delimiter) + (Fmt.fmt(point3n[j].y, DECIMAL_PLACE_3));
						buf += (delimiter) + (Fmt.fmt(point3n[j].x, DECIMAL_PLACE_3));
						buf += (delimiter) + (Fmt.fmt(point3n[j].z, DECIMAL_PLACE_3));
						// The ΔX column gets the y delta and the ΔY column the x delta, the same
						// swap as the coordinate columns.
						buf += (delimiter) + (Fmt.fmt(deltaY, DECIMAL_PLACE_3)); //sim基準からの差 ΔX
						buf += (delimiter) + (Fmt.fmt(deltaX, DECIMAL_PLACE_3));
						buf += (delimiter) + (Fmt.fmt(deltaXY, DECIMAL_PLACE_3));
						// The number stored in the Point3n goes under the intensity header;
						// DataSetSim.processLasPoint built each Point3n with the intensity as its
						// fourth argument.
						buf += (delimiter) + (point3n[j].getNumber());
						buf += (delimiter) + (dataSetLas[i].getBodyNameLas()); //拡張子を抜いたLASファイル名

						printCsv.println(buf);
						pointCount++;

						double posium = point3n[j].z;
						// The sums and extremes are gathered over all rows of all files for this
						// reference point.
						sumX += deltaX; //合計
						sumY += deltaY;

						if (deltaX < minX) {
							minX = deltaX; //最小値用
						}

						if (deltaY < minY) {
							minY = deltaY; //最小値用
						}

						if (deltaX > maxX) {
							maxX = deltaX; //最大値用
						}

						if (deltaY > maxY) {
							maxY = deltaY; //最大値用
						}

					}
				}
			}

			//集計値 書き込み
			printCsv.println();
			buf3 = "";
			buf3 = ("点数" + delimiter + pointCount);

			printCsv.println(buf3);
			// Statistics are written only when at least one row exists, so the infinite starting
			// extremes are never printed.
			if (pointCount > 0) {

				// Each average divides by pointCount; the ΔX label takes the y-based average to
				// keep the swap.
				double averageY = sumY / pointCount;
				double averageX = sumX / pointCount;

				//平均値
				buf3 = ("ΔXの平均値" + delimiter + Fmt.fmt(averageY, DECIMAL_PLACE_3));
				printCsv.println(buf3);
				buf3 = ("ΔYの平均値" + delimiter + Fmt.fmt(averageX, DECIMAL_PLACE_3));
				printCsv.println(buf3);

				// The minimum and maximum use Fmt.fmt without the decimal argument, so they follow
				// Fmt's default format rather than 3 decimals.
				buf3 = ("ΔXの最小値" + delimiter + Fmt.fmt(minY));
				printCsv.println(buf3);
				buf3 = ("ΔYの最小値" + delimiter + Fmt.fmt(minX));
				printCsv.println(buf3);

				buf3 = ("ΔXの最大値" + delimiter + Fmt.fmt(maxY));
				printCsv.println(buf3);
				buf3 = ("ΔYの最大値" + delimiter + Fmt.fmt(maxX));
				printCsv.println(buf3);

			}

			printCsv.close();

			landReport.reportSave(fileCsv, "点数=" + Fmt.insertComma(pointCount));

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");

		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}

	}

	// dxf---------------------------------------------------------------------------------------

	private void processSaveDxf0(DataSetSim[] dataSetSim) {
		// The DXF output is one file per reference point inside this directory; an empty name
		// skips it. Names come from getPointName, as for the evidence CSVs.
		String fileNameDxfDirectory = lasGetHorizontalDifference0Dialog.getSaveDxf0(); //dxf 水平差 エビデンス

		if (fileNameDxfDirectory == null || fileNameDxfDirectory.length() == 0) {
			return;
		}

		File fileDxfDirectory = new File(fileNameDxfDirectory);

		//基準点ごとに繰り返す
		for (int i = 0; i < dataSetSim.length; i++) {
			String pointName = dataSetSim[i].getPointName();

			String headerName = pointName + ".dxf";

			File fileDxf = new File(fileDxfDirectory, headerName); //結合 ファイル　「ディレクトリー」+ 「ファイル名　」

			processSaveDxf1(dataSetSim[i], fileDxf);
		}

	}

	// 基準点ごとにDXFを作成する
	private void processSaveDxf1(DataSetSim dataSetSim, File fileDxf) {

		// The Rect3d starts empty and is handed to DXFData, and updateDataRect is called before
		// writing, once all entities have been added.
		Rect3d rect3d = new Rect3d(); //dxf用
		DXFData dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
		// writeCount counts point entities only, so circles and text are not included in the saved
		// report.
		int writeCount = 0;

		//配置点群データ
		if (lasGetHorizontalDifference0Dialog.isDxfEntityPoint()) { //点群 が含まれる
			// There is one layer per LAS file, built from the point name and the LAS body name
			// joined by "_" before replaceToUnderScore: point "A1" with file "area3" starts as
			// "A1_area3".
			String pointName = dataSetSim.getPointName();
			DataSetLas[] dataSetLas = dataSetSim.getDataSetLas();
			if (dataSetLas != null) {
				for (int iFile = 0; iFile < dataSetLas.length; iFile++) {
					//レイヤ名
					String layerName = DXFLayerUtil.replaceToUnderScore(pointName + "_" + dataSetLas[iFile].getBodyNameLas()); //_変換する
					//点群名
					Point3n[] point3n = dataSetLas[iFile].createPoint3nLas();
					if (point3n != null) {
						for (int j = 0; j < point3n.length; j++) {

							dxfData.addPoint(point3n[j], layerName); //点の書き込み
							writeCount++;
						}
					}
				}
			}

		}

		//基準点を中心とする円（半径と広げた半径）
		if (lasGetHorizontalDifference0Dialog.isDxfEntityCircle()) { //円 が含まれる

			//各値読み込み -->半径
			double[] radius01 = new double[2];
			// These are the same two circles as on the check form: the base radius and the
			// collection radius actually used for gathering points.
			radius01[0] = lasGetHorizontalDifference0Dialog.getRadius01(); //基準点を中心とする点群の半径
			radius01[1] = radius01[0] + lasGetHorizontalDifference0Dialog.getRadiusPlus(); //点群範囲

			String pointName = dataSetSim.getPointName();
			double referX = dataSetSim.getCoordX();
			double referY = dataSetSim.getCoordY();
			double referZ = dataSetSim.getCoordZ();

			// The circles and the text share one layer named from the point name alone, apart from
			// the per-file point layers.
			String layerName = DXFLayerUtil.replaceToUnderScore(pointName); //_変換する
			DXFColorTable dxfColorTable = null;

			for (int i = 0; i < radius01.length; i++) {
				dxfData.addCircle(referX, referY, referZ, radius01[i], layerName, 256, dxfColorTable);
			}
		}

		//点名 Text
		if (lasGetHorizontalDifference0Dialog.isDxfEntityText()) { //Textが含まれる
			// The same height value is passed for both height arguments of addText.
			double height = lasGetHorizontalDifference0Dialog.getDxfTextHeight();
			String pointName = dataSetSim.getPointName();
			double referX = dataSetSim.getCoordX();
			double referY = dataSetSim.getCoordY();
			double referZ = dataSetSim.getCoordZ();

			String layerName = DXFLayerUtil.replaceToUnderScore(pointName); //_変換する
			// The text drawn is the layer name after replaceToUnderScore, not the raw point name.
			String text = layerName; //文字点名
			double thickness = 0; //厚さ
			boolean isFill = false; //塗りつぶし「無し」

			dxfData.addText(layerName, "STANDARD", referX, referY, referZ, height, height, thickness, isFill, text, 256);
		}

		//結果　書き込み
		if (dxfData.hasEntity()) {
			// A file is written only if some entity was added. A point with every entity option
			// off, or with only points requested and none collected, produces no DXF.
			dxfData.updateDataRect();
			if (dxfData.writeToFile(fileDxf.getAbsolutePath(), null, false, landReport)) {
				// The save is reported only when writeToFile returns true.
				landReport.reportSave(fileDxf, "ポイント数=" + Fmt.insertComma(writeCount));
			}
		}

	}

	//============================================================================================================================
	// 固定値 Field

	private final static int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;
	/**
	 * Sets the decimal places used both for rounding the averages and for formatting most CSV
	 * numbers.
	 */
	private final static int DECIMAL_PLACE_3 = 3;
}
