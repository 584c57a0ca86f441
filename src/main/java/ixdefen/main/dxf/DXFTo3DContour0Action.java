/*
 * Gives 3D elevations to 2D contour polylines in DXF files, using elevation points, and writes the
 * files back with Z values set. The dialog supplies layer names, contour spacing and paths, and
 * process03 resolves them into input and output files for one file or a folder. process04 builds a
 * pooled point set and contour network and marks every contour's Z as unset with -999. It then
 * runs three stages: process10 seeds closed contours around elevation points, process20/21/22
 * spread elevations to lower neighbours found through a local TIN, and process30/31/32 copy those
 * elevations onto freshly read DXF polylines. The dialog field, landReport and hasLicense are
 * shared by every stage, so the dialog must be prepared before process00 runs.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Segment3pUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DXFの等高線を三次元化(標高点を参照)
 */
public class DXFTo3DContour0Action extends WelraTroAction {

	private static final long serialVersionUID = 1;

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "DXFの等高線を三次元化(標高点を参照)";

	/**
	 * TIN機能のz=0を利用 10倍に設定
	 */
	private static final double RATIO_TEN_TIMES = 10.0;
	/**
	 * Segments are flattened to this Z before the TIN is built, so the edge search and apex lookup
	 * in process22 match on x and y alone.
	 */
	private static final double ELEVATION_ZERO_FOR_TIN = 0.0;

	/**
	 * 4桁のレイヤ名にする
	 */
	private int LAYER_NEME_LENGTH_4 = 4;

	/**
	 * 作業の区切りの数値
	 */
	private static final int DIVIDE_10 = 10;
	/**
	 * Used only in process21 to choose how many vertices apart the sampled edges of a contour lie.
	 */
	private static final int DIVIDE_04 = 4;
	private static final int DIVIDE_02 = 2;

	/**
	 * ダイアログ
	 */
	private DXFTo3DContour0Dialog dxfTo3DContour0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param hasLicense
	 * @param appMediator
	 */
	public DXFTo3DContour0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// hasLicense is inherited; processCheckLicense may later turn it on but never turns it
		// off.
		this.hasLicense = hasLicense;
	}

	/**
	 * ライセンスの確認 APが起動時に確認されていない場合、再度確認
	 */
	private void processCheckLicense() {
		// Either check can grant the license; neither resets a value that is already true.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログの入力
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a license the user must confirm before continuing; declining cancels the action.
		// Each later writeToFile call receives existWhole set from !hasLicense.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		// クラス名の取得
		String className = Util.getClassName();

		LandFrame appFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so later runs only re-initialize it and keep its
		// size and position.
		if (dxfTo3DContour0Dialog == null) {
			// ダイアログを生成
			dxfTo3DContour0Dialog = new DXFTo3DContour0Dialog(MENU_NAME, className, null, appMediator);
			dxfTo3DContour0Dialog.initialize();
			dxfTo3DContour0Dialog.pack();
			dxfTo3DContour0Dialog.setLocationToCenter(appFrame);
		} else {
			dxfTo3DContour0Dialog.initialize();
		}
		dxfTo3DContour0Dialog.setVisible(true);

		// A false return stops the action before process00, whose stages read their settings from
		// this dialog.
		if (!dxfTo3DContour0Dialog.isOK()) {
			return false;
		}

		return true;

	}

	/**
	 * ダイアログの入力(バッチ用）
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {

		// The batch path shows no dialog and asks for no confirmation, so an unlicensed run goes
		// on and process01 only reports a warning.
		processCheckLicense();

		// クラス名の取得
		String className = Util.getClassName();

		LandFrame appFrame = appMediator.getLandFrame();
		if (dxfTo3DContour0Dialog == null) {
			// ダイアログを生成
			dxfTo3DContour0Dialog = new DXFTo3DContour0Dialog(MENU_NAME, className, iniFile, appMediator);
			dxfTo3DContour0Dialog.initialize();
			dxfTo3DContour0Dialog.pack();
			dxfTo3DContour0Dialog.setLocationToCenter(appFrame);
		} else {
			// The new ini file is applied before initialize so that initialize reads the batch
			// settings rather than the previous ones.
			dxfTo3DContour0Dialog.updateIni(true, iniFile);
			dxfTo3DContour0Dialog.initialize();
		}
	}

	/**
	 * TINに関する処理1
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d inputRangeRect) {
		// Always returns true; every failure below is reported through landReport rather than
		// through the return value.
		process01(checkInfo0, checkInfo1, inputRangeRect);
		return true;
	}

	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d inputRangeRect) {

		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo0, checkInfo1, inputRangeRect);
	}

	/**
	 * TINに関する処理2
	 */
	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d inputRangeRect) {

		// レイヤ名の取得
		String layerNameElevationPoint = dxfTo3DContour0Dialog.getLayerNameElevationPoint();
		landReport.report(Reportable.REPORT, "標高点のポイントのレイヤ名 = " + layerNameElevationPoint);

		// レイヤ名の取得
		String layerName0 = dxfTo3DContour0Dialog.getLayerNameDst7101();
		String layerName1 = dxfTo3DContour0Dialog.getLayerNameDst7102();

		// Blank layer names are not reported; process04 decides whether at least one contour layer
		// was given.
		if (layerName0 != null && layerName0.length() > 0) {
			landReport.report(Reportable.REPORT, "等高線のポリラインのレイヤ名 = " + layerName0);
		}
		if (layerName1 != null && layerName1.length() > 0) {
			landReport.report(Reportable.REPORT, "等高線のポリラインのレイヤ名 = " + layerName1);
		}

		// 等高線の間隔
		int conterSpacing0 = dxfTo3DContour0Dialog.getConterSpacing7101();
		// Only the 7102 spacing drives later calculations (search radius, flooring and the step
		// down); the 7101 value is only reported.
		int conterSpacing1 = dxfTo3DContour0Dialog.getConterSpacing7102();

		landReport.report(Reportable.REPORT, "計曲線の間隔 = " + conterSpacing0 + " メートル");
		landReport.report(Reportable.REPORT, "主曲線の間隔 = " + conterSpacing1 + " メートル");

		process03(checkInfo0, checkInfo1, inputRangeRect);
	}

	/**
	 * TINに関する処理3
	 */
	public void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d inputRangeRect) {

		// 標高点の出力先
		File outputFilePoint = null;
		// A blank name leaves outputFilePoint null, so process10 builds no point/contour check
		// file.
		String filenamePoint = dxfTo3DContour0Dialog.getSaveDxfElevationPoint();
		if (filenamePoint != null && filenamePoint.length() > 0) {
			// Appends the extension when it is missing, e.g. "points" becomes "points.dxf".
			if (!StringUtil.isSameExtension(filenamePoint, "dxf")) {
				filenamePoint = filenamePoint + ".dxf";
			}
			outputFilePoint = new File(filenamePoint);
		}

		// 等高線の出力先
		File outputFileContour = null;
		String filenameContour = dxfTo3DContour0Dialog.getSaveDxfContour();
		if (filenameContour != null && filenameContour.length() > 0) {
			if (!StringUtil.isSameExtension(filenameContour, "dxf")) {
				filenameContour = filenameContour + ".dxf";
			}
			outputFileContour = new File(filenameContour);
		}

		// フォルダ単位の処理を行う場合
		if (!dxfTo3DContour0Dialog.isFileOrFolderFile()) {
			// ファイルの指定
			String ejectFilename = dxfTo3DContour0Dialog.getOpenDxf();
			if (ejectFilename == null || ejectFilename.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			// フォルダの指定
			File ejectFolder = new File(ejectFilename);

			if (!ejectFolder.exists()) {
				landReport.report(Reportable.WARNING, ejectFilename + " フォルダがありません");
				return;
			}

			if (!ejectFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, ejectFilename + " フォルダではありません");
				return;
			}

			// listFiles returns null when the path cannot be listed, which this check handles with
			// the empty case.
			File[] files = ejectFolder.listFiles();
			if (files == null || files.length == 0) {
				landReport.report(Reportable.WARNING, ejectFilename + " フォルダにファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + ejectFolder.getAbsolutePath());

			// 拡張子で絞り込む
			ArrayList<File> arrayList = new ArrayList<File>(files.length);

			for (int ii = 0; ii < files.length; ii++) {
				// Only the top level of the folder is scanned, and only names with the dxf
				// extension are kept.
				if (StringUtil.isSameExtension(files[ii].getName(), "dxf")) {
					arrayList.add(files[ii]);
				}
			}

			if (arrayList.isEmpty()) {

				landReport.report(Reportable.WARNING, ejectFilename + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}

			// toArray without a typed argument yields Object[], so the elements are copied into a
			// File[] one by one.
			Object[] objects = arrayList.toArray();
			File[] inputArray = new File[objects.length];
			System.arraycopy(objects, 0, inputArray, 0, objects.length);

			// In folder mode the whole-output setting names a folder, not a file.
			String saveFilename = dxfTo3DContour0Dialog.getSaveDxfWhole();

			File saveFolder = new File(saveFilename);

			// The output folder must already exist; it is not created here.
			if (!saveFolder.exists()) {
				landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}

			File[] outputArray = new File[inputArray.length];

			for (int ii = 0; ii < inputArray.length; ii++) {
				// Each output keeps its input's file name inside the save folder, so
				// outputArray[ii] matches inputArray[ii] for process30.
				outputArray[ii] = new File(saveFolder, inputArray[ii].getName());
			}

			process04(inputArray, outputFilePoint, outputFileContour, outputArray, checkInfo0, checkInfo1, inputRangeRect);

		}
		// 一つのファイルに対して処理を行う場合
		else {

			// ファイルの指定
			String openFilename = dxfTo3DContour0Dialog.getOpenDxf();

			if (openFilename == null || openFilename.length() == 0) {
				// In single-file mode a missing name shows a warning dialog instead of writing to
				// the report.
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File inputFile0 = new File(openFilename);

			if (!inputFile0.exists()) {
				landReport.report(Reportable.WARNING, openFilename + " ファイルがありません");
				return;
			}

			if (!inputFile0.isFile()) {
				landReport.report(Reportable.WARNING, openFilename + " ファイルではありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile0.getAbsolutePath());

			File[] inputArray = new File[1];
			inputArray[0] = inputFile0;

			File outputFile0 = null;
			// outputArray stays null when no output name is given; process30 then reads and writes
			// no DXF files.
			File[] outputArray = null;

			// 出力ファイル
			String saveFilename = dxfTo3DContour0Dialog.getSaveDxfWhole();
			if (saveFilename != null && saveFilename.length() > 0) {
				if (!StringUtil.isSameExtension(saveFilename, "dxf")) {
					saveFilename = saveFilename + ".dxf";
				}
				outputFile0 = new File(saveFilename);
				outputArray = new File[1];
				outputArray[0] = outputFile0;

			}
			process04(inputArray, outputFilePoint, outputFileContour, outputArray, checkInfo0, checkInfo1, inputRangeRect);
		}
	}


	/**
	 * TINに関する処理4
	 *
	 */
	private void process04(File[] inputArray, File outputFilePoint, File outputFilePolyline,
			File[] outputArray, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d inputRangeRect) {

		// レイヤ名の取得
		String layerName0 = dxfTo3DContour0Dialog.getLayerNameElevationPoint();

		// pointChecker用 標高点と標高値の管理
		PointChecker pointChecker = DXFFileUtil.createPointChecker(inputArray, layerName0, null, landReport);
		if (pointChecker == null) {
			Chk.wrt("DXFTo3DContour0Action::process04 pointChecker is null");
			landReport.report(Reportable.WARNING, "DXF内にレイヤ " + layerName0 + " のポイントがありません");
			return;
		}

		// レイヤ名の取得
		String layerName1 = dxfTo3DContour0Dialog.getLayerNameDst7101();
		String layerName2 = dxfTo3DContour0Dialog.getLayerNameDst7102();

		// Combines the two contour layer names; a null result means neither name was given.
		String[] polylineLayers = StringUtil.systemArraycopy(layerName1, layerName2);
		if (polylineLayers == null) {
			landReport.report(Reportable.WARNING, "等高線のポリラインのレイヤ名が指定されていません");
			return;
		}

		// ネットワーク
		NetWork netWork = DXFFileUtil.createNetwork(inputArray, polylineLayers, null, landReport);
		if (netWork == null) {
			Chk.wrt("DXFTo3DContour0Action::process04 netWork is null");
			landReport.report(Reportable.WARNING, "DXF内のポリラインが特定できません");
			return;
		}

		// NetPath
		NetPath[] netPath = netWork.getNetPath();
		Chk.wrt("DXFTo3DContour0Action::process04 netPath = " + Fmt.insertComma(netPath.length));

		int countClosed = 0;
		int countOpen = 0;

		Polyline3d[] polyline3d = new Polyline3d[netPath.length];
		// Each network path becomes one Polyline3d; the closed and open counts are only logged.
		for (int ii = 0; ii < netPath.length; ii++) {
			polyline3d[ii] = netPath[ii].createPolyline3d();

			if (polyline3d[ii].isClosed()) {
				countClosed++;
			} else {
				countOpen++;
			}
		}

		Chk.wrt("DXFTo3DContour0Action::process04 countClosed = " + Fmt.insertComma(countClosed));
		Chk.wrt("DXFTo3DContour0Action::process04 countOpen = " + Fmt.insertComma(countOpen));

		// 標高値を未設定にする
		for (int ii = 0; ii < polyline3d.length; ii++) {
			// -999.0 marks an elevation as unset, and every later test treats a first Z above
			// -999.0 as already assigned.
			polyline3d[ii].setZ(-999.0);
		}

		// Shortest polylines in plan come first, which is the order process10 scans contours in
		// for each elevation point.
		polyline3d = Polyline3dUtil.sortFromShorter2D(polyline3d);

		// Zero seeded contours means there is nothing to spread elevations from, so no further
		// output is produced.
		int count = process10(pointChecker, netWork, polyline3d, outputFilePoint, checkInfo0, checkInfo1);

		if (count <= 0) {
			return;
		}

		// Highest contours first, so the seed queue built in process20 starts in descending
		// elevation order.
		polyline3d = Polyline3dUtil.sortFromHighest(polyline3d);

		DataSet[] dataSet = process20(polyline3d, outputFilePolyline, checkInfo0, checkInfo1);

		// Receives the DataSet array that wraps every polyline, assigned or not; process30 filters
		// it.
		process30(inputArray, dataSet, outputArray);
	}

	/**
	 * 標高点の周りの等高線に標高値をセットする
	 *
	 * @param pointChecker
	 * @param netWork
	 * @param polyline3d
	 * @param outputFile
	 */
	private int process10(PointChecker pointChecker, NetWork netWork, Polyline3d[] polyline3d, File outputFile, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// 等高線の間隔
		int conterSpacing1 = dxfTo3DContour0Dialog.getConterSpacing7102();

		/**
		 * 10倍を検索半径にする
		 */
		double radius = RATIO_TEN_TIMES * conterSpacing1;

		// Stays null when no check file was requested; every dxfData use below is guarded.
		DXFData dxfData = null;

		if (outputFile != null) {
			dxfData = new DXFData(null, outputFile.getName(), outputFile.getAbsolutePath());
		}

		int count = 0;
		int count2 = 0;

		Point3s[] point3s = pointChecker.getPoint3sArray();

		// Each point's elevation is floored to a multiple of the spacing, e.g. 123.4 with spacing
		// 5 gives floor(24.68) * 5 = 120, which becomes the elevation of the contour around that
		// point.
		for (int ii = 0; ii < point3s.length; ii++) {

			/**
			 * 標高値を調べる
			 */
			double elevationPoint = point3s[ii].getZ();

			// 初期の値
			if (elevationPoint <= -999.0) {
				// Points whose elevation is still the unset value are skipped.
				continue;
			}

			// 等高線の間隔で切り捨て
			double elevation = Math.floor(elevationPoint / conterSpacing1) * conterSpacing1;

			/**
			 * 近傍のセグメントを二個取得
			 */

			double[] x = new double[3];
			double[] y = new double[3];
			double[] z = new double[3];

			// The search radius is ten spacings, e.g. 50 for spacing 5; below, only the first two
			// x and y entries are compared, as the two ends of one segment.
			int count01 = netWork.getNearestSegment(point3s[ii].x, point3s[ii].y, radius, x, y, z);

			if (count01 < 2) {
				continue;
			}

			/**
			 * ポリラインを検索
			 */

			for (int jj = 0; jj < polyline3d.length; jj++) {

				// 標高値がセット済みのものは対象外
				if (polyline3d[jj].getFirstZ() > -999.0) {
					// A contour keeps the first elevation it receives; later elevation points
					// cannot overwrite it.
					continue;
				}

				// 閉じている場合
				if (polyline3d[jj].isClosed()) {

					// 同じセグメントがあるかチェック
					if (polyline3d[jj].hasSameSegmentForwardReverse(x[0], y[0], x[1], y[1])) {

						/**
						 * ポリライン
						 */
						// 標高値をセット
						polyline3d[jj].setZ(elevation);

						// Reversing a contour with positive area leaves every seeded closed
						// contour with non-positive signed area, which process21 requires before
						// it will propagate from it.
						if (polyline3d[jj].getArea2D() > 0.0) {
							polyline3d[jj].reverse();
						}

						count++;

						/*
						 * 三次元化された等高線情報を追加
						 */
						// 等高線をクローンしておく
						Polyline3d polyline0 = (Polyline3d) polyline3d[jj].clone();
						// The elevation point is recorded next to a clone of the contour taken at
						// this moment.
						Point3d point3d0 = new Point3d(point3s[ii].x, point3s[ii].y, point3s[ii].z);

						count2++;
						checkInfo1.addInfo(count2, "等高線に標高値をセット 標高点の周り　標高値=" + elevation + " 標高点=" + elevationPoint, polyline0, point3d0, polyline0);

						if (dxfData != null) {
							// Each seeded pair gets its own layer, named from the running count
							// padded to LAYER_NEME_LENGTH_4 digits.
							String layerNameAdd = Fmt.fmtZero(count, LAYER_NEME_LENGTH_4);
							dxfData.addLayer(layerNameAdd, 7, 0);
							dxfData.addPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, layerNameAdd);
							dxfData.addPolygon((Polyline3d) polyline3d[jj].clone(), layerNameAdd);
						}

					}
				}
			}
		}

		if (count > 0) {
			landReport.report(Reportable.REPORT, "標高点の囲む等高線について、三次元化できた数 = " + Fmt.insertComma(count));

			// 書き込み
			if (dxfData != null) {

				ArrayList[][] arrayDeleteLayer = null;

				dxfData.updateDataRect();
				// The existWhole flag comes from the license state, in the same way as in
				// process31.
				boolean existWhole = !hasLicense;
				if (dxfData.writeToFile(outputFile.getAbsolutePath(), arrayDeleteLayer, existWhole, landReport)) {
					landReport.reportSave(outputFile, "標高点と、それを囲む閉じた等高線の組数=" + Fmt.insertComma(count));
				}
			}

		} else {
			// A count of zero is reported as a warning, and process04 then stops.
			landReport.report(Reportable.WARNING, "標高点の囲む等高線について、三次元化できた数 = " + Fmt.insertComma(count));
		}

		Chk.wrt("DXFTo3DContour0Action::process10 count = " + count);

		// The caller uses this count only to decide whether propagation can run.
		return count;
	}

	/**
	 * @param polyline3d
	 * @param checkInfo0
	 * @param checkInfo1
	 */
	private DataSet[] process20(Polyline3d[] polyline3d, File outputFile, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// Polyline3sとDataSetとのペアを格納する配列
		Polyline3s[] polyline3s = new Polyline3s[polyline3d.length];
		// Each DataSet wraps one Polyline3s and shares its index, so process30 can reach the same
		// objects after propagation changes them.
		DataSet[] dataSet = new DataSet[polyline3d.length];

		for (int ii = 0; ii < polyline3d.length; ii++) {
			dataSet[ii] = new DataSet();

			// Built from the Polyline3d arrays after sorting, so dataSet order follows the
			// highest-first order.
			polyline3s[ii] = new Polyline3s(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY(),
					polyline3d[ii].getZ(), dataSet[ii]);

			dataSet[ii].setPolyline3sSelf(polyline3s[ii]);
		}

		// セグメントによる検索のためのクラス
		CheckSegmentTile checkTile = Polyline3sUtil.createCheckSegmentTile(polyline3s);

		// 等高線の間隔
		int conterSpacing1 = dxfTo3DContour0Dialog.getConterSpacing7102();

		// 処理の候補
		LinkedList<Polyline3s> linkedList = new LinkedList<Polyline3s>();

		// Only the contours seeded in process10 start the queue, in the highest-first order of the
		// array.
		for (int ii = 0; ii < polyline3s.length; ii++) {

			// 標高値がセット済みのものを対象
			if (polyline3s[ii].getFirstZ() > -999.0) {

				linkedList.add(polyline3s[ii]);

				if (!polyline3s[ii].isClosed()) {
					// An open seed is logged but still queued; process21 checks orientation only
					// for closed contours.
					ErrorLog.println("DXFTo3DContour0Action::process20 polyline3s0 not closed ii = " + ii);
				}
			}
		}

		// countOld holds the largest queue size seen so far and drives the progress display. For
		// example, with a peak of 12 and 5 left, the current value is 7.
		int countOld = linkedList.size();
		while (true) {

			if (linkedList.isEmpty()) {
				break;
			}

			int count = linkedList.size();

			if (count > countOld) {
				countOld = count;
			}

			measureCountAll = countOld;
			measureCountCurrent = countOld - count;
			measureString1 = "三次元化 候補の残りの数 " + Fmt.insertComma(count);

			// Takes the head, which process23's ordering keeps at the highest remaining elevation.
			Polyline3s targetPolyline = linkedList.remove();

			// 等高線からラインを追跡
			process21(targetPolyline, checkTile, linkedList, checkInfo0, checkInfo1);

		}

		// 測定の表示を除去
		measureString1 = null;

		// 処理結果の存在する等高線を抜き出す
		ArrayList<Polyline3s> polylineList = new ArrayList<Polyline3s>(polyline3s.length);

		// Collects every contour that now has an elevation, whether seeded or propagated, for the
		// optional contour file.
		for (int ii = 0; ii < polyline3s.length; ii++) {
			// 標高値がセット済みのものを対象
			if (polyline3s[ii].getFirstZ() > -999.0) {
				polylineList.add(polyline3s[ii]);
			}
		}

		Polyline3s[] polyline3sArray = Polyline3sUtil.systemArraycopy(polylineList);

		// The contour file is written only when at least one contour has an elevation and an
		// output path was given.
		if (polyline3sArray != null && outputFile != null) {
			DXFSaveUtil.saveDxfFile(polyline3sArray, outputFile, landReport);
		}

		Chk.wrt("DXFTo3DContour0Action::process20 end");

		// Includes unassigned polylines; process30 keeps only those with a set Z.
		return dataSet;
	}

	/**
	 * @param polyline3s0
	 * @param checkTile
	 * @param linkedList
	 */
	private void process21(Polyline3s polyline3s0, CheckSegmentTile checkTile,
			LinkedList<Polyline3s> linkedList, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		/**
		 * 標高値を調べる
		 */
		double elevation0 = polyline3s0.getFirstZ();
		// A queued contour should already carry an elevation; one that does not is logged and
		// skipped.
		if (elevation0 <= -999.0) {
			ErrorLog.println("DXFTo3DContour0Action::process22 elevation0 = " + elevation0);
			return;
		}

		if (polyline3s0.isClosed()) {

			double area = polyline3s0.getArea2D();
			// A closed contour with positive area does not have the orientation set during seeding
			// or propagation, so nothing is propagated from it.
			if (area > 0.0) {
				ErrorLog.println("DXFTo3DContour0Action::process21 closed contour area = " + area);
				return;
			}
		}

		int size = polyline3s0.size();
		double[] x0 = polyline3s0.getX();
		double[] y0 = polyline3s0.getY();

		if (polyline3s0.hasSamePoint(59967.967, 19472.415, true) >= 0) {
			Chk.wrt("DXFTo3DContour0Action::process21 find");
		}

		// 初回の頂点番号ステップ 多すぎる時も少なすぎる時も処理が少なくなる
		int divide;
		// The sampling step depends on vertex count: above 100 the step is 10, above 20 it is 4,
		// otherwise 2. For example, 250 vertices give 25 samples, 50 give 12 and 3 give 1.
		if (size > DIVIDE_10 * DIVIDE_10) {
			divide = DIVIDE_10;
		} else if (size > DIVIDE_02 * DIVIDE_10) {
			divide = DIVIDE_04;
		} else {
			divide = DIVIDE_02;
		}

		int count = size / divide;

		// Contours with fewer vertices than the step still get one sample.
		if (count == 0) {
			count = 1;
		}

		for (int ii = 0; ii < count; ii++) {
			/**
			 * 等高線を構成するポイント集合　配列の間引きステップごとの中間の頂点番号
			 */
			int jj = divide * ii + divide / 2;

			// Each sample is the middle of its step (divide*ii + divide/2, e.g. 2, 6, 10 for step
			// 4), clamped to 1..size-2 so jj+1 stays in range. With 2 vertices the clamps give jj
			// = 0.
			if (jj < 1) {
				jj = 1;
			}
			if (jj > size - 2) {
				jj = size - 2;
			}

			// Each sample tries to find one lower neighbour across the edge from vertex jj to
			// jj+1.
			process22(polyline3s0, checkTile, linkedList, jj, checkInfo0, checkInfo1);
		}
	}

	/**
	 * @param polyline3s0
	 * @param checkTile
	 * @param linkedList
	 */
	private void process22(Polyline3s polyline3s0, CheckSegmentTile checkTile,
			LinkedList<Polyline3s> linkedList, int jj, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		/**
		 * 標高値を調べる
		 */
		double elevation0 = polyline3s0.getFirstZ();

		// 等高線の間隔
		int conterSpacing1 = dxfTo3DContour0Dialog.getConterSpacing7102();

		/**
		 * 近傍のセグメントを取得
		 */

		/**
		 * 10倍を検索半径にする
		 */
		double radius = RATIO_TEN_TIMES * conterSpacing1;

		int size = polyline3s0.size();

		/**
		 * 間引きの間隔で、最初の頂点との抜き出し,など
		 */
		int kk = jj + 1;

		// The edge needs vertices jj and jj+1 inside the arrays; otherwise it is logged and
		// skipped.
		if (jj < 0) {
			ErrorLog.println("DXFTo3DContour0Action::process22 index0 = " + jj);
			return;
		}

		if (kk > size - 1) {
			ErrorLog.println("DXFTo3DContour0Action::process22 index1 = " + jj);
			return;
		}

		/**
		 * 抜き出した頂点を周囲に持つセグメントを抽出
		 */

		// 座標配列を取得
		double[] x = polyline3s0.getX();
		double[] y = polyline3s0.getY();
		double[] z = polyline3s0.getZ();

		// The sampled edge of the current contour whose far side is searched.
		Point3d point3dFirst = new Point3d(x[jj], y[jj], z[jj]);
		Point3d point3d2nd = new Point3d(x[kk], y[kk], z[kk]);

		ArrayList<Object> arrayList = new ArrayList<Object>(10);

		// Collects the segments of all contours within ten spacings of the edge's first vertex.
		int count = checkTile.pickSegmentByCircle(point3dFirst.x, point3dFirst.y, radius, arrayList);
		if (count <= 0) {
			ErrorLog.println("DXFTo3DContour0Action::process22 size is zero");
			return;
		}

		Segment3p[] segment3p = Segment3pUtil.systemArraycopy(arrayList);

		// 取得できなかった時は戻る
		if (segment3p == null) {
			ErrorLog.println("DXFTo3DContour0Action::process22 segment3p is null");
			return;
		}

		// TINの作成および隣接する線の存在を調べるためのセグメントの配置
		Segment3p[] segment3p0 = new Segment3p[segment3p.length];

		// セグメント取得
		for (int ii = 0; ii < segment3p.length; ii++) {
			// Clones are flattened for the TIN, while the original segments keep their links to
			// their source polylines for the lookup below.
			segment3p0[ii] = (Segment3p) segment3p[ii].clone();
			// セグメントをすべてZ=0にする
			segment3p0[ii].setZ(ELEVATION_ZERO_FOR_TIN);
		}

		// Segment3pからTriPointTileの作成
		TriPointTile triPointTile = Segment3pUtil.createTriPointTile(segment3p0, "", null);
		// Returns when no triangulation could be built from the nearby segments.
		if (triPointTile == null) {
			ErrorLog.println("DXFTo3DContour0Action::process22 triPointTile is null");
			return;
		}

		// 同じ辺を有する三角形を検索
		TriPoint triPoint = triPointTile.searchSameEdge(point3dFirst.x, point3dFirst.y, ELEVATION_ZERO_FOR_TIN,
				point3d2nd.x, point3d2nd.y, ELEVATION_ZERO_FOR_TIN);

		// Without a triangle on the sampled edge there is no neighbour on this side.
		if (triPoint == null) {
			return;
		}

		/**
		 * 三角形の頂点を取得
		 */
		// 対象のセグメントでない頂点を取得
		Point3d point3dTop = triPoint.getTopApex(point3dFirst.x, point3dFirst.y, ELEVATION_ZERO_FOR_TIN,
				point3d2nd.x, point3d2nd.y, ELEVATION_ZERO_FOR_TIN);

		// The apex is the triangle vertex that is not on the sampled edge, so it lies on a contour
		// across from it.
		if (point3dTop == null) {
			ErrorLog.println("DXFTo3DContour0Action::process22 null point3dTop");
			return;
		}

		/**
		 * 頂点を端点に持つセグメントを検索
		 */

		Polyline3s anotherPolyline = null;

		// The first nearby segment with the apex as an endpoint gives the neighbouring contour;
		// its source is expected to be a Polyline3s.
		for (int ii = 0; ii < segment3p.length; ii++) {
			// 別の線が存在するか?
			if (segment3p[ii].isSameInitOrTerm(point3dTop.x, point3dTop.y)) {
				anotherPolyline = (Polyline3s) segment3p[ii].getSource();
				break;
			}
		}

		if (anotherPolyline == null) {
			return;
		}

		// An apex on the same contour, or on one that already has an elevation, adds nothing.
		if (anotherPolyline == polyline3s0) {
			return;
		}

		// 標高値がセット済みのものは対象外
		if (anotherPolyline.getFirstZ() > -999.0) {
			return;
		}

		// Propagation only goes downward by one main spacing, e.g. 120 - 5 = 115.
		double elevation1 = elevation0 - conterSpacing1;

		// 標高値をセット
		anotherPolyline.setZ(elevation1);

		// Closed neighbours are given non-positive area. Open ones are oriented by which side of
		// them the sampled vertex lies on: 1 reverses, 2 keeps, any other value gives up after the
		// elevation has already been set.
		if (anotherPolyline.isClosed()) {
			if (anotherPolyline.getArea2D() > 0.0) {
				anotherPolyline.reverse();
			}

		} else {

			int isFirstInside = Geom2d.getSidePolyline(point3dFirst.x, point3dFirst.y,
					anotherPolyline.size(), anotherPolyline.getX(), anotherPolyline.getY(),
					true);

			if (isFirstInside == 1) {
				anotherPolyline.reverse();
			} else if (isFirstInside == 2) {
				// nothing to do
			} else {
				ErrorLog.println("DXFTo3DContour0Action::process22 cannot judge contour direction" 
						+" for elevation2 = " + elevation1);
				return;
			}
		}

		// By this point the elevation has been set, so a contour that is already queued keeps it
		// without being queued again.
		if (linkedList.contains(anotherPolyline)) {
			ErrorLog.println("DXFTo3DContour0Action::process22 linkedList already contain");
			return;
		}

		// Polyline3sと標高値のペアを整理
		process23(anotherPolyline, linkedList);

		/*
		 * 三次元化された等高線情報を追加
		 */
		// 等高線をクローンしておく
		Polyline3d polyline0 = (Polyline3d) anotherPolyline.clone();
		// The record pairs a clone of the new contour with the vertex that led to it.
		Point3d point3d0 = (Point3d) point3dFirst.clone();

		// consecutiveConfirm is an inherited counter used as the numbering for these check
		// records.
		consecutiveConfirm++;
		checkInfo1.addInfo(consecutiveConfirm, "等高線に標高値をセット 隣接関係　下側　標高値=" + elevation1, polyline0, point3d0, polyline0);

		return;
	}

	/**
	 * Polyline3sと標高値のペアを整理
	 *
	 * @param newPolyline3s
	 * @param linkedList
	 */
	private void process23(Polyline3s newPolyline3s, LinkedList<Polyline3s> linkedList) {

		// Keeps the queue in descending elevation: the new contour goes before the first entry
		// with a lower elevation, or at the end. For example, 115 into [120, 115, 110] lands at
		// index 2, after the equal value.
		int size = linkedList.size();
		if (size == 0) {
			linkedList.add(newPolyline3s);
			return;
		}

		double elevation2 = newPolyline3s.getFirstZ();

		for (int ii = 0; ii < size; ii++) {
			// 挿入
			if (elevation2 > linkedList.get(ii).getFirstZ()) {
				linkedList.add(ii, newPolyline3s);
				return;
			}
		}

		// 末尾に挿入
		linkedList.add(newPolyline3s);

		return;
	}

	/**
	 * @param inputArray
	 * @param dataSet
	 * @param outputArray
	 */
	private void process30(File[] inputArray, DataSet[] dataSet, File[] outputArray) {

		// Z値のセットされたポリラインを集める
		ArrayList<Polyline3s> arrayList = new ArrayList<Polyline3s>(dataSet.length);

		// Keeps only contours that got an elevation, whether seeded or propagated.
		for (int ii = 0; ii < dataSet.length; ii++) {

			Polyline3s polyline3s = dataSet[ii].getPolyline3sSelf();

			// 初期の値
			if (polyline3s.getFirstZ() > -999.0) {
				arrayList.add(polyline3s);
			}
		}

		Chk.wrt("DXFTo3DContour0Action::process30 dataSet.length = " + Fmt.insertComma(dataSet.length));
		Chk.wrt("DXFTo3DContour0Action::process30 arrayList.size = " + Fmt.insertComma(arrayList.size()));

		// With nothing assigned there is no surface to interpolate from, so no DXF is rewritten.
		if (arrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, "三次元化できた等高線がありません");
			return;
		}

		// 配列に変換
		Polyline3s[] polyline3s = Polyline3sUtil.systemArraycopy(arrayList);

		// セグメントによる検索のためのクラス
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3s);

		// Runs only when output paths exist; the indexes of inputArray and outputArray match.
		if (outputArray != null) {
			for (int ii = 0; ii < inputArray.length; ii++) {
				process31(inputArray[ii], checkSegmentTile, outputArray[ii]);

			}
		}
		return;
	}

	/**
	 * @param inputFile
	 * @param checkSegmentTile
	 * @param outputFile
	 */
	private void process31(File inputFile, CheckSegmentTile checkSegmentTile, File outputFile) {

		// レイヤ名の取得
		String layerName0 = dxfTo3DContour0Dialog.getLayerNameDst7101();
		String layerName1 = dxfTo3DContour0Dialog.getLayerNameDst7102();

		// Each input is read again from disk, so the elevations are applied to the file's own
		// polylines rather than to the merged network.
		DXFData dxfData = DXFReaderUtil.readDxfFile(inputFile, landReport, appMediator.getLandFrame());

		// Both contour layers go through the same interpolation; a blank name skips its layer.
		if (layerName0 != null && layerName0.length() > 0) {
			process32(dxfData, layerName0, checkSegmentTile);
		}

		if (layerName1 != null && layerName1.length() > 0) {
			process32(dxfData, layerName1, checkSegmentTile);
		}

		if (outputFile != null) {

			ArrayList[][] arrayDeleteLayer = null;

			boolean existWhole = !hasLicense;
			if (dxfData.writeToFile(outputFile.getAbsolutePath(), arrayDeleteLayer, existWhole, landReport)) {
				landReport.reportSave(outputFile);
			}
		}

		return;
	}

	/**
	 * @param dxfData
	 * @param layerName
	 * @param checkSegmentTile
	 */
	private void process32(DXFData dxfData, String layerName, CheckSegmentTile checkSegmentTile) {

		DXFLayer dxfLayer = dxfData.getDxfLayer(layerName);
		if (dxfLayer == null) {
			return;
		}

		DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		if (dxfPolyline == null) {
			return;
		}

		// One Point3d is reused for every query, and getElevation writes the interpolated Z into
		// it when it succeeds.
		Point3d centerPoint0 = new Point3d();

		int count1 = 0;
		int count2 = 0;

		// 等高線のループ
		for (int ii = 0; ii < dxfPolyline.length; ii++) {

			int size = dxfPolyline[ii].getCount();

			double[] x = dxfPolyline[ii].getX();
			double[] y = dxfPolyline[ii].getY();

			boolean zSet = false;

			int ii0 = 0;
			int ii1 = 1;

			// Segments are tried in order, and the midpoint of the first one that yields an
			// elevation sets Z for the whole polyline, e.g. vertices (0,0) and (10,0) are queried
			// at (5,0).
			while (ii1 < size) {

				// 中点を調べる Z
				centerPoint0.x = (x[ii0] + x[ii1]) / 2.0;
				centerPoint0.y = (y[ii0] + y[ii1]) / 2.0;

				// Z値を補間するメソッドを使用
				if (checkSegmentTile.getElevation(centerPoint0)) {

					double elevation = centerPoint0.z;

					// Z値をセット
					dxfPolyline[ii].setZ(elevation);
					zSet = true;
					break;
				}

				ii0++;
				ii1++;
			}

			// Polylines for which no midpoint produced an elevation keep their original Z and are
			// counted as out of scope.
			if (zSet) {
				count1++;
			} else {
				count2++;
			}
		}

		landReport.report(Reportable.REPORT, " レイヤ = " + layerName + " Z値をセット　ポリラインの数 = " + Fmt.insertComma(count1));
		landReport.report(Reportable.REPORT, " レイヤ = " + layerName + " 対象外　ポリラインの数 = " + Fmt.insertComma(count2));

		return;
	}

	/**
	 * データセット
	 */
	private class DataSet {

		// 当クラスを使っているPolyline3sを保持
		private Polyline3s polyline3sSelf;

		/**
		 * 値のセット
		 */
		void setPolyline3sSelf(Polyline3s polyline3sSelf) {
			// Gives the DataSet passed into the Polyline3s constructor a way back to that
			// Polyline3s, which process30 reads through getPolyline3sSelf.
			this.polyline3sSelf = polyline3sSelf;
		}

		/**
		 * 値の取得
		 */
		Polyline3s getPolyline3sSelf() {
			return polyline3sSelf;
		}

	}

}
