/*
 * Menu action that lets the user pick one or more point files through a multi-select file chooser
 * with a settings panel attached, reads each file as 3D points, thins them and optionally colors
 * them, then adds each point set to the 3D scene and the data manager. processDialog (interactive)
 * or processDialogForBatch (settings from an ini file) must run first, because createFileChooser
 * builds jFileChooser and dem0ReadPanel once and every later step reads its selection and options
 * from them. process00 then goes through processMain to process02, which calls readFile for each
 * selected file, applyColorStyle for all the data sets read, which calls addDataSetToScene for
 * each, and finally adds optional bounding boxes. readFile and process02 stop early on cancel
 * (measureCanceled), on a failed read, or on an empty circle cut; addDataSetToScene stops on
 * OutOfMemoryError.
 */
package ixdefen.main.dem;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dem.DEMData;
import ixdefen.file.dem.DEMFileFilter;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.xyz.XYZFileFilter;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DEM(中規模データ)を読み込み表示する
 */
public class DEM0ReadAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor compares the given name with MENU_NAME_1 to MENU_NAME_3 to pick a
	 * last-folder record; MENU_NAME_0 and any other name keep the default 280.
	 */
	public static final String MENU_NAME_0 = "開く DEM(中規模データ)";
	public static final String MENU_NAME_1 = "開く DEM(中規模データ) 1";
	public static final String MENU_NAME_2 = "開く DEM(中規模データ) 2";
	public static final String MENU_NAME_3 = "開く DEM(中規模データ) 3";

	/** 最終更新フォルダの種類 */
	private int lastFolderType = 280;

	/** ファイル選択コントロール */
	private JFileChooser jFileChooser;

	/**
	 * Created together with jFileChooser in createFileChooser and attached as its accessory; it
	 * stays null until then, so process02, readFile and the color methods need one of the
	 * processDialog methods to have run first.
	 */
	private DEM0ReadPanel dem0ReadPanel;

	/**
	 * コンストラクタ
	 * 
	 * @param name        メニュー名
	 * @param appMediator アプリケーションメディエータ
	 */
	public DEM0ReadAction(String name, AppMediator appMediator) {
		super(name, appMediator);

		// Needs an exact string match; for example MENU_NAME_2 gives 282, so each of the four menu
		// entries remembers its own last folder.
		if (name.compareTo(MENU_NAME_1) == 0) {
			lastFolderType = 281;
		}
		if (name.compareTo(MENU_NAME_2) == 0) {
			lastFolderType = 282;
		}
		if (name.compareTo(MENU_NAME_3) == 0) {
			lastFolderType = 283;
		}
	}

	/**
	 * ライセンス関連の手続きを実行します。
	 */
	private void processCheckLicense() {
		// 制限処理は現在制限無しです。
	}

	/**
	 * ダイアログの表示
	 * 
	 * @return true の場合、後処理を実行します
	 */
	@Override
	public boolean processDialog() {
		// Same dialog as a drag-and-drop open, with no dropped files.
		return processDialog(null);
	}

	/**
	 * ダイアログの表示
	 * 
	 * @return true の場合、後処理を実行します
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

		// Currently has no effect.
		processCheckLicense();

		// The ini argument only matters when the chooser is built for the first time; later calls
		// ignore it.
		createFileChooser(null);

		// Resets the panel each time the dialog is shown, before any dropped files are applied.
		dem0ReadPanel.initialize();

		// ドロップされたファイルの情報を設定
		if (dragAndDropInfo != null) {
			File[] file = dragAndDropInfo.getSelectedFile();

			// Dropped files are preselected, and the chooser opens in the folder of the first one.
			if (file != null && file.length > 0) {
				jFileChooser.setCurrentDirectory(file[0].getParentFile());
				jFileChooser.setSelectedFiles(file);

				// DnD 時のフィルター切り替え
				dragAndDropInfo.resetExtension(jFileChooser);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Modal; any result other than approve (cancel, error) ends the action with false.
		int select = jFileChooser.showOpenDialog(landFrame);
		if (select != JFileChooser.APPROVE_OPTION)
			return false;

		dem0ReadPanel.updateIni(false, null);

		// Only the first selected file is needed here, to record the last-used folder; process02
		// later reads the full multi-selection again.
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		// 最終更新フォルダを設定します。
		appMediator.setDirectory(file, lastFolderType, null);

		return true;
	}

	/**
	 * ダイアログの表示(バッチ用)<br>
	 * ダイアログのパネルで行っていた操作をiniファイルを元に代替します。
	 */
	public void processDialogForBatch(File path, Reportable reportable) {

		// Batch path: no dialog is shown; the ini path reaches the panel only if the chooser does
		// not exist yet, and updateEnabled is used instead of initialize.
		processCheckLicense();

		this.createFileChooser(path);

		dem0ReadPanel.updateEnabled();
	}

	/**
	 * ファイル選択ダイアログを生成します。
	 */
	private void createFileChooser(File ini) {

		// 一度 ファイル選択ダイアログを作成すれば
		// 再描画不要なので、いったん作成していれば処理しない
		if (jFileChooser == null) {
			// Built only once, so the filters, the title and the panel carry over between runs.
			jFileChooser = new JFileChooser();
			// バッチ対応のタイトルの追加
			String title = menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応";
			jFileChooser.setDialogTitle(title);

			jFileChooser.setMultiSelectionEnabled(true);

			// 前回のフォルダが開くようにします。
			// 前回の拡張子に合わせてフィルターを選びます。
			String extension = LastFolder.updateCurrentDirectory(jFileChooser, lastFolderType);
			// JFileChooser adds each filter set here to its list, and the last one set becomes the
			// active filter, so the order puts the last-used extension last. For example "xyz"
			// ends on XYZFileFilter; a null, unknown or "csv" extension ends on CSVFileFilter.
			if (extension != null && extension.compareToIgnoreCase("txt") == 0) {
				jFileChooser.setFileFilter(new DEMFileFilter());
				jFileChooser.setFileFilter(new XYZFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
			} else if (extension != null && extension.compareToIgnoreCase("xyz") == 0) {
				jFileChooser.setFileFilter(new DEMFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
				jFileChooser.setFileFilter(new XYZFileFilter());
			} else if (extension != null && extension.compareToIgnoreCase("dem") == 0) {
				jFileChooser.setFileFilter(new XYZFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
				jFileChooser.setFileFilter(new DEMFileFilter());
			} else {
				jFileChooser.setFileFilter(new DEMFileFilter());
				jFileChooser.setFileFilter(new XYZFileFilter());
				jFileChooser.setFileFilter(new TXTFileFilter());
				jFileChooser.setFileFilter(new CSVFileFilter());
			}

			// DEM0ReadPanelは次のクラス名でiniファイルにアクセスします
			String group = Util.getClassName();

			// ダイアログにパネルを登録
			dem0ReadPanel = new DEM0ReadPanel(menuName, group, ini, jFileChooser, appMediator);
			jFileChooser.setAccessory(dem0ReadPanel);
		}

		// デバッグ用チェック
		File[] file = jFileChooser.getSelectedFiles();
		if (file != null) {
			Chk.wrt("DEM0ReadAction::createFileChooser file.length = " + file.length);
			for (int ii = 0; ii < file.length; ii++) {
				if (file[ii].exists()) {
					Chk.wrt("DEM0ReadAction::createFileChooser ii = " + ii + " exists " + file[ii].getAbsolutePath());
				} else {
					Chk.wrt("DEM0ReadAction::createFileChooser ii = " + ii + " not exists " + file[ii].getAbsolutePath());
				}
			}
		} else {
			Chk.wrt("DEM0ReadAction::createFileChooser file is null");
		}
	}

	/**
	 * ファイルの読み込み
	 */
	@Override
	public boolean process00(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d receiveMapRect) {

		// Always returns true, whether or not any file was read.
		processMain(checkInfo00, checkInfo01, receiveMapRect);

		return true;
	}

	/**
	 * ファイルの読み込み(本処理)
	 */
	private void processMain(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d receiveMapRect) {

		process02(checkInfo00, checkInfo01, receiveMapRect);
	}

	/**
	 * 選択されたファイルを読み込みます。<br>
	 * 
	 * @param checkInfo00    A面用チェック情報(範囲の矩形を追加します)
	 * @param checkInfo01    B面用チェック情報
	 * @param receiveMapRect バックグラウンドマップの矩形
	 */
	public void process02(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d receiveMapRect) {

		// A pitch of n keeps one point in n; it is reported as "1/n".
		int samplingPitch = dem0ReadPanel.getSamplingPitch();

		super.landReport.report(Reportable.REPORT, "サンプリングピッチ = 1/" + samplingPitch);

		// The selection comes from the chooser as left by processDialog or by the batch setup.
		File[] fileOpenLas = jFileChooser.getSelectedFiles();

		if (fileOpenLas == null) {
			ErrorLog.println("DEM0ReadAction::process02 fileOpenLas is null");
			return;
		}
		if (fileOpenLas.length == 0) {
			ErrorLog.println("DEM0ReadAction::process02 fileOpenLas length is zero");
			return;
		}

		int countReadFile = 0;
		ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(fileOpenLas.length);
		// Reading stops at the first file that fails, is cancelled or has no points in the circle;
		// files read before it are still displayed. For example with three files where the second
		// returns null, only the first is added and countReadFile is 1.
		for (int ii = 0; ii < fileOpenLas.length; ii++) {

			// プログレスバー
			measureString0 = (ii + 1) + " / " + fileOpenLas.length + " " + fileOpenLas[ii].getName();

			DataSet dataSet = readFile(fileOpenLas[ii]);
			if (dataSet == null) {
				break;
			}

			countReadFile++;
			dataSetList.add(dataSet);

			appMediator.updateMemoryStatus();
		}

		if (!dataSetList.isEmpty()) {

			DataSet[] dataSets = null;
			{
				// Copies the list into a typed array for the later loops.
				Object[] objects = dataSetList.toArray();
				dataSets = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSets, 0, objects.length);
			}

			// 色付け
			applyColorStyle(dataSets);

			// 範囲の矩形
			if (dem0ReadPanel.isShowBoundingBox()) {

				// Boxes are numbered from 1 and use the full range of each file before sampling,
				// not the range of the displayed points.
				for (int ii = 0; ii < dataSets.length; ii++) {

					// Skips any range that isValid rejects.
					if (dataSets[ii].rect3dWhole != null && dataSets[ii].rect3dWhole.isValid()) {

						Polyline3d polyline3d = dataSets[ii].rect3dWhole.createPolyline3dBox1();
						Point3d center = dataSets[ii].rect3dWhole.createPoint3d();

						checkInfo00.addInfo(ii + 1, dataSets[ii].fileOpenLas.getName(), polyline3d, center, polyline3d);
					}
				}
			}
		}

		if (countReadFile > 0) {
			super.landReport.report(Reportable.REPORT, countReadFile + "個のファイルをリードしました");
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}

	/**
	 * ファイルリード
	 */
	private DataSet readFile(File fileOpenDem0) {

		// Returns null on cancel, on a failed read or on an empty circle cut; process02 then stops
		// reading further files.
		super.landReport.report(Reportable.REPORT, fileOpenDem0.getAbsolutePath() + " リード…");
		appMediator.showReportLastRow();

		DataSet dataSet = new DataSet(fileOpenDem0);

		// 座標の列の並び
		int ixAxisColumn = 0;
		int iyAxisColumn = 1;
		int izAxisColumn = 2;
		// Column indices are zero-based. For the Y X Z layouts, x comes from column 1 and y from
		// column 0, so the line "100 200 5" gives x=200, y=100, z=5. An unknown layout keeps 0, 1,
		// 2 and only logs an error.
		if (dem0ReadPanel.isCoordSurvey() || dem0ReadPanel.isCoord_Y_X_Z_R_G_B()
				|| dem0ReadPanel.isCoord_Y_X_Z_I_R_G_B()) {

			ixAxisColumn = 1;
			iyAxisColumn = 0;
			izAxisColumn = 2;

		} else if (dem0ReadPanel.isCoordMath() || dem0ReadPanel.isCoord_X_Y_Z_R_G_B()
				|| dem0ReadPanel.isCoord_X_Y_Z_I_R_G_B()) {

			ixAxisColumn = 0;
			iyAxisColumn = 1;
			izAxisColumn = 2;

		} else if (dem0ReadPanel.isCoord_ID_Y_X_Z()) {

			// Column 0 holds an ID, so x is read from column 2, y from column 1 and z from column
			// 3.
			ixAxisColumn = 2;
			iyAxisColumn = 1;
			izAxisColumn = 3;

		} else if (dem0ReadPanel.isCoord_ID_X_Y_Z() || dem0ReadPanel.isCoord_ID_X_Y_Z_A()
				|| dem0ReadPanel.isCoord_ID_X_Y_Z_Plus()) {

			// ID X Y Z layouts: ID in column 0, then x, y, z in columns 1 to 3; the A and Plus
			// variants also read a fifth column (index 4) later, for coloring.
			ixAxisColumn = 1;
			iyAxisColumn = 2;
			izAxisColumn = 3;

		} else {
			ErrorLog.println("DEM0ReadAction::process10 unknown xyz pattern");
		}

		// 座標軸の列を指定して読み込みます
		Point3s[] point3s = TXTReadPointUtil.readPointFile0(fileOpenDem0, ixAxisColumn, iyAxisColumn, izAxisColumn,
				dem0ReadPanel.isSkipUndefinedElevation(), // 未測定の点の扱いを設定
				0.0, // 高さ補正の値
				dem0ReadPanel.getHederRow(), // ヘッダー行の指定
				this, landReport); // 処理を中断できるようにする

		// 処理を中断できるようにします
		if (measureCanceled) {
			// Checked right after reading so that a cancel during the read skips all later steps.
			return null;
		}
		if (point3s == null) {
			return null;
		}

		// Point count before any thinning, reported later as the total.
		dataSet.countWhole = point3s.length;

		// フルレンジ取得
		dataSet.rect3dWhole = new Rect3d();
		// Full range of every point read, taken before sampling; process02 uses it for the
		// bounding boxes and applyColorStyle uses it for the relative color range.
		dataSet.rect3dWhole.expand(point3s);

		int samplingPitch = dem0ReadPanel.getSamplingPitch();

		// サンプリング
		if (samplingPitch > 1) {

			// Keeps each point whose index is a multiple of the pitch, starting at 0; for example
			// a pitch of 3 over 10 points keeps indices 0, 3, 6 and 9. A pitch of 1 or less skips
			// this step.
			ArrayList<Point3s> ret = new ArrayList<Point3s>(point3s.length);
			// サンプリング範囲
			for (int ii = 0; ii < point3s.length; ii++) {

				if (ii % samplingPitch == 0) {
					ret.add(point3s[ii]);
				}
			}

			// 処理を中断できるようにします
			if (measureCanceled) {
				return null;
			}

			Object[] objects = ret.toArray();
			Point3s[] sampling = new Point3s[objects.length];
			System.arraycopy(objects, 0, sampling, 0, objects.length);

			super.landReport.report(Reportable.REPORT,
					"サンプリングの間隔=" + samplingPitch + " 残った点数=" + Fmt.insertComma(sampling.length));
			point3s = sampling;
		}

		// 円形でのサンプリング
		if (dem0ReadPanel.isSamplingCircle()) {

			// 切り取りの中心は作業座標系の基準点-0です
			Point3d refCoord0 = appMediator.getReferencePoint(0);
			// With no reference point 0 the circle cut is skipped without any report, and all
			// points are kept.
			if (null != refCoord0) {

				double r = dem0ReadPanel.getSamplingRadius();
				// Compares squared horizontal distances, so no square root is needed and z is
				// ignored. The test is strict: with r=10, a point at dx=6, dy=8 gives 100, which
				// is not below 100, so the point is dropped.
				double r2 = r * r;

				ArrayList<Point3s> ret = new ArrayList<Point3s>(point3s.length);
				// サンプリング範囲
				for (int ii = 0; ii < point3s.length; ii++) {

					double dx = point3s[ii].x - refCoord0.x;
					double dy = point3s[ii].y - refCoord0.y;

					// 半径 r の円内にある
					if (dx * dx + dy * dy < r2) {
						ret.add(point3s[ii]);
					}
				}

				// 処理を中断できるようにします
				if (measureCanceled) {
					return null;
				}
				// An empty cut returns null, which also stops process02 from reading any later
				// files.
				if (ret.isEmpty()) {

					super.landReport.report(Reportable.REPORT,
							fileOpenDem0.getName() + " 参照点を中心とする半径=" + r + "の円内にポイントはありません");

					return null;
				}

				Object[] objects = ret.toArray();
				Point3s[] sampling = new Point3s[objects.length];
				System.arraycopy(objects, 0, sampling, 0, objects.length);

				super.landReport.report(Reportable.REPORT,
						"参照点を中心とする半径=" + r + "の円内の点数=" + Fmt.insertComma(sampling.length));

				point3s = sampling;
			}
		}

		// Uncolored points are the default; the branches below replace them only when a colored
		// array is built.
		dataSet.point3s = point3s;

		// 点色:色テーブル X Y Z R G B
		// 色テーブル化処理 xyzIRGB
		if (dem0ReadPanel.isCoord_X_Y_Z_R_G_B() //
				|| dem0ReadPanel.isCoord_Y_X_Z_R_G_B() //
				|| dem0ReadPanel.isCoord_X_Y_Z_I_R_G_B() //
				|| dem0ReadPanel.isCoord_Y_X_Z_I_R_G_B()) {

			// RGB の列から点色を作成
			Point3c[] point3c = createPoint3cElevationTints(point3s, izAxisColumn);
			// The RGB columns are found relative to izAxisColumn. A null result (bad or missing
			// values) leaves point3s in place, so the file is still shown without its own colors.
			if (point3c != null) {
				// ここでメモリーを節約します
				dataSet.point3s = null;
				dataSet.point3c = point3c;
			}
		}
		// 点色:固有色処理
		else if (dem0ReadPanel.isCoord_ID_X_Y_Z_A()) {

			Point3c[] point3c = createPoint3cSpecial(point3s);
			if (point3c != null) {
				// ここでメモリーを節約します
				dataSet.point3s = null;
				dataSet.point3c = point3c;
			}
		}
		// 点色:プラス標高尺処理
		else if (dem0ReadPanel.isCoord_ID_X_Y_Z_Plus()) {
			Point3c[] point3c = createPoint3c_ID_X_Y_Z_Plus(point3s);
			if (point3c != null) {
				// ここでメモリーを節約します
				dataSet.point3s = null;
				dataSet.point3c = point3c;
			}
		}

		// Total count before thinning, followed by the count actually kept; exactly one of point3s
		// and point3c is non-null at this point.
		super.landReport.report(Reportable.REPORT, "全点数=" + Fmt.insertComma(dataSet.countWhole));

		if (dataSet.point3s != null) {
			super.landReport.report(Reportable.REPORT,
					"リードした点数=" + Fmt.insertComma(dataSet.point3s.length));
		} else {
			super.landReport.report(Reportable.REPORT,
					"リードした点数=" + Fmt.insertComma(dataSet.point3c.length));
		}

		// The reported ranges are those of all points in the file, not only the sampled ones.
		super.landReport.report(Reportable.REPORT, "全点の範囲 X=" + dataSet.rect3dWhole.minX + " ～ "
				+ dataSet.rect3dWhole.maxX + " 東西=" + (dataSet.rect3dWhole.maxX - dataSet.rect3dWhole.minX));

		super.landReport.report(Reportable.REPORT, "全点の範囲 Y=" + dataSet.rect3dWhole.minY + " ～ "
				+ dataSet.rect3dWhole.maxY + " 南北=" + (dataSet.rect3dWhole.maxY - dataSet.rect3dWhole.minY));

		super.landReport.report(Reportable.REPORT, "全点の範囲 Z=" + dataSet.rect3dWhole.minZ + " ～ "
				+ dataSet.rect3dWhole.maxZ + " 標高差=" + (dataSet.rect3dWhole.maxZ - dataSet.rect3dWhole.minZ));

		super.landReport.report(Reportable.REPORT, fileOpenDem0.getAbsolutePath() + " リード終了");
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		return dataSet;
	}

	/**
	 * 色付け
	 */
	private void applyColorStyle(DataSet[] dataSets) {

		// 標高最大値・最小値
		double minZ = Double.MAX_VALUE;
		// -Double.MAX_VALUE rather than Double.MIN_VALUE, because Double.MIN_VALUE is positive;
		// these starting values are replaced by the first data set. In single-color and order
		// styles they are passed on unchanged, because only the hue branch of addDataSetToScene
		// uses them.
		double maxZ = -Double.MAX_VALUE;

		// 標高タイ数
		int nnumberOfAltitudeTints = 1;

		// 単色以外
		if (!dem0ReadPanel.isPointColorSingle()) {

			// 相対:Z 最大最小を求める
			if (dem0ReadPanel.isPointColorHue0()) {

				// Relative style: one range over all files, so the same height gets the same color
				// in each file; for example files spanning 10..50 and 30..80 give 10..80.
				for (int ii = 0; ii < dataSets.length; ii++) {
					if (dataSets[ii].rect3dWhole.minZ < minZ) {
						minZ = dataSets[ii].rect3dWhole.minZ;
					}
					if (dataSets[ii].rect3dWhole.maxZ > maxZ) {
						maxZ = dataSets[ii].rect3dWhole.maxZ;
					}
				}
			}
			// 手動:Z
			else if (dem0ReadPanel.isPointColorHue1()) {

				// Manual style: the range and the number of tints come from the panel; elsewhere
				// the tint count stays 1.
				minZ = dem0ReadPanel.getHueMinZ();
				maxZ = dem0ReadPanel.getHueMaxZ();

				nnumberOfAltitudeTints = dem0ReadPanel.getNnumberOfAltitudeTints();

			} else if (dem0ReadPanel.isPointColorOrder0()) {
				// 順序による色付けでは標高範囲は不要です
			} else {
				ErrorLog.println("DEM0ReadAction::process21 unknown color style");
			}
		}

		// Stops at the first data set that runs out of memory; later data sets are not added.
		for (int ii = 0; ii < dataSets.length; ii++) {
			if (!addDataSetToScene(dataSets[ii], minZ, maxZ, nnumberOfAltitudeTints)) {
				break;
			}
		}
	}

	/**
	 * 点群をTrunkSceneとデータ管理に追加します。
	 * @return メモリ不足で処理を中断したとき false
	 */
	private boolean addDataSetToScene(DataSet dataSet, //
			double minZ, //
			double maxZ, //
			int nnumberOfAltitudeTints) {

		// Colored points are returned first when present.
		Point3d[] point3d = dataSet.getPoint3d();
		// An empty set is skipped but reported as success, so the next data set is still added.
		if (point3d == null || point3d.length <= 0) {
			return true;
		}

		// 矩形と中心の生成
		Rect3d rect3d = new Rect3d();
		// Uses the points actually displayed (after sampling), unlike rect3dWhole.
		rect3d.expand(point3d);

		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Read before the new points are added; a null here means no center existed yet, which is
		// checked at the end.
		Point3d center = trunkScene.getCenter();

		// 背景地図矩形
		trunkScene.addMapRectangle(rect3d, false);

		Vector3d offsetVector = trunkScene.getOffsetVector();

		// 点サイズ
		int size1px = dem0ReadPanel.getPointSize();

		DEMScene demScene = null;
		try {
			DEMLoader demLoader = new DEMLoader();

			// 固有色・プラス標高尺
			if (dem0ReadPanel.isCoord_ID_X_Y_Z_A() || dem0ReadPanel.isCoord_ID_X_Y_Z_Plus()) {
				if (point3d[0] instanceof Point3c) {
					demScene = demLoader.loadColor((Point3c[]) point3d, size1px, offsetVector);
				} else {
					ErrorLog.println("DEM0ReadAction::process21 not Point3c");
					demScene = demLoader.load(point3d, Color.GRAY, size1px, offsetVector);
				}
			}
			// 単色
			else if (dem0ReadPanel.isPointColorSingle()) {
				// In single-color mode, points that already carry colors (for example from RGB
				// columns) keep those colors; only uncolored points use the panel color.
				if (point3d[0] instanceof Point3c) {
					demScene = demLoader.loadColor((Point3c[]) point3d, size1px, offsetVector);
				} else {
					demScene = demLoader.load(point3d, dem0ReadPanel.getPointColor(), size1px, offsetVector);
				}
			}
			// 複数
			else if (dem0ReadPanel.isPointColorHue0() || dem0ReadPanel.isPointColorHue1()) {

				// loadMulti fills point3cs with the colored points; when it does, those replace
				// point3d, so the DEMData stored below keeps the colors.
				ArrayList<Point3c> point3cs = new ArrayList<Point3c>(point3d.length);
				demScene = demLoader.loadMulti(point3d, minZ, maxZ, nnumberOfAltitudeTints, size1px, offsetVector,
						point3cs);

				if (!point3cs.isEmpty()) {
					Object[] objects = point3cs.toArray();
					Point3c[] ret = new Point3c[objects.length];
					System.arraycopy(objects, 0, ret, 0, objects.length);
					point3d = ret;
				}
			} else if (dem0ReadPanel.isPointColorOrder0()) {
				// Order coloring builds colored points from point3d through
				// Point3cUtil.createPoint3cOrder before loading.
				demScene = demLoader.loadColor(Point3cUtil.createPoint3cOrder(point3d), size1px, offsetVector);
			} else {
				ErrorLog.println("DEM0ReadAction::process21 unknown color style");

				demScene = demLoader.load(point3d, dem0ReadPanel.getPointColor(), size1px, offsetVector);
			}

			trunkScene.addMapGroup(demScene.getSceneGroup());
		} catch (OutOfMemoryError thr) {

			// On running out of memory, the user is warned and false is returned, which makes
			// applyColorStyle skip the remaining data sets; nothing is added to the data manager
			// for this set.
			System.gc();
			super.landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			super.landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		// テーブルにノード追加
		File file = dataSet.fileOpenLas;
		// The stored data gets point3d, which may be the recolored array from loadMulti.
		DEMData demData = new DEMData(file.getName(), point3d);
		DEMMediator demMediator = new DEMMediator(demData, demScene);
		appMediator.addDemMediator(demMediator);
		appMediator.getDataManager().addDemNode(file.getName(), size1px, demMediator);

		// 参照点0があるなら追加処理は行いません。
		// なければ0に設定します
		if (center == null) {

			center = trunkScene.getCenter();
			appMediator.updateRefCoord(center, 0, 0);
		}
		return true;
	}

	/**
	 * 点色:RGB の列から色を作成します xyzIRGB
	 */
	private Point3c[] createPoint3cElevationTints(Point3d[] point3d, int izAxisColumn) {

		// A null result tells readFile to keep the uncolored points.
		if (point3d == null || point3d.length == 0) {
			return null;
		}

		// Each point's source is cast to String and split again to find the RGB columns, so every
		// element must be a Point3s.
		if (!(point3d[0] instanceof Point3s)) {
			return null;
		}

		// Point3d → Point3s
		Point3s[] point3s = new Point3s[point3d.length];
		for (int ii = 0; ii < point3d.length; ii++) {

			if (!(point3d[ii] instanceof Point3s)) {
				ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not point3s for ii=" + ii);
				return null;
			}
			point3s[ii] = (Point3s) point3d[ii];
		}

		// An offset of 1 skips the intensity column that sits between Z and the RGB values.
		int iColumnOffset = 0;
		if (dem0ReadPanel.isCoord_X_Y_Z_R_G_B() || dem0ReadPanel.isCoord_Y_X_Z_R_G_B()) {

			iColumnOffset = 0;

		} else if (dem0ReadPanel.isCoord_X_Y_Z_I_R_G_B() || dem0ReadPanel.isCoord_Y_X_Z_I_R_G_B()) {

			iColumnOffset = 1;
		} else {
			ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints unknown pattern");
		}

		// For example X Y Z R G B has z in column 2, so R, G and B are in columns 3, 4 and 5; X Y
		// Z I R G B moves them to 4, 5 and 6.
		int iRgbRColumn = izAxisColumn + iColumnOffset + 1;
		int iRgbGColumn = izAxisColumn + iColumnOffset + 2;
		int iRgbBColumn = izAxisColumn + iColumnOffset + 3;

		boolean isRgbValue_0_255x256 = dem0ReadPanel.isRgbValue_0_255x256();

		// RGB の値：省略された場合の色です
		Color color1px = dem0ReadPanel.getPointColor();
		int omissionR = color1px.getRed();
		int omissionG = color1px.getGreen();
		int omissionB = color1px.getBlue();

		Point3c[] point3c = new Point3c[point3s.length];
		for (int ii = 0; ii < point3s.length; ii++) {

			String dataLine = (String) point3s[ii].getSource();
			// Fields are split on space, comma or tab, as in the earlier point read.
			String[] items = StringUtil.parseAnyToString(dataLine, " ,\t");

			// If the B column is missing, the panel's point color is used; for X Y Z R G B a line
			// needs at least 6 fields to use its own RGB values.
			if (items.length <= izAxisColumn + iColumnOffset + 3) {

				// RGB の値：省略された場合です
				point3c[ii] = new Point3c( //
						point3s[ii].x, //
						point3s[ii].y, //
						point3s[ii].z, //
						omissionR, //
						omissionG, //
						omissionB //
				);

			} else {

				// R
				if (!StringUtil.isIntegerNumber(items[iRgbRColumn])) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not integer R [" + items[iRgbRColumn] + "]");
					return null;
				}
				// G
				if (!StringUtil.isIntegerNumber(items[iRgbGColumn])) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not integer G [" + items[iRgbGColumn] + "]");
					return null;
				}
				// B
				if (!StringUtil.isIntegerNumber(items[iRgbBColumn])) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints not integer B [" + items[iRgbBColumn] + "]");
					return null;
				}

				int rgbR = StringUtil.parseInt(items[iRgbRColumn]);
				int rgbG = StringUtil.parseInt(items[iRgbGColumn]);
				int rgbB = StringUtil.parseInt(items[iRgbBColumn]);

				// RGB の値のタイプ
				if (isRgbValue_0_255x256) {
					// For values on a 0..65535 scale, dividing by 256 maps them to 0..255; for
					// example 65535 becomes 255.
					rgbR /= 256;
					rgbG /= 256;
					rgbB /= 256;
				}

				// Any channel outside 0..255 after scaling rejects the coloring for the whole
				// file.
				if (rgbR < 0 || 255 < rgbR) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints rgbR=" + rgbR);
					return null;
				}
				if (rgbG < 0 || 255 < rgbG) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints rgbG=" + rgbG);
					return null;
				}
				if (rgbB < 0 || 255 < rgbB) {
					ErrorLog.println("DEM0ReadAction::createPoint3cElevationTints rgbB=" + rgbB);
					return null;
				}

				point3c[ii] = new Point3c( //
						point3s[ii].x, //
						point3s[ii].y, //
						point3s[ii].z, //
						rgbR, rgbG, rgbB);
			}
		}
		return point3c;
	}

	/**
	 * Colors each point by the integer in its fifth field (index 4): -9999 blue, 0 yellow, 1
	 * green. Other integers are only logged, and they stay gray, as do lines whose fifth field is
	 * missing or not an integer.
	 */
	private Point3c[] createPoint3cSpecial(Point3s[] point3s) {

		if (point3s == null || point3s.length == 0) {
			return null;
		}

		Point3c[] point3c = new Point3c[point3s.length];
		for (int ii = 0; ii < point3s.length; ii++) {

			Color color = Color.GRAY;

			String dataLine = (String) point3s[ii].getSource();

			// 5 列目の値で固有の色付けをします
			String[] items = StringUtil.parseAnyToString(dataLine, " ,\t");
			if (items != null && items.length > 4) {

				String type = items[4];
				if (type != null && type.length() > 0 && StringUtil.isIntegerNumber(type)) {

					int value = StringUtil.parseInt(type);
					switch (value) {
					case -9999:
						color = Color.BLUE;
						break;
					case 0:
						color = Color.YELLOW;
						break;
					case 1:
						color = Color.GREEN;
						break;
					default:
						Chk.wrt("DEM0ReadAction::createPoint3cSpecial value=" + value);
						break;
					}
				}
			}

			point3c[ii] = new Point3c( //
					point3s[ii].x, //
					point3s[ii].y, //
					point3s[ii].z, //
					color.getRed(), color.getGreen(), color.getBlue());
		}
		return point3c;
	}

	/**
	 * 点色:プラス標高尺処理<br>
	 * 5 列目の値で色付けします。
	 */
	private Point3c[] createPoint3c_ID_X_Y_Z_Plus(Point3s[] point3s) {

		// The first pass only gathers the minimum, the maximum and the counts for the debug log;
		// the colors come from the second pass.
		if (point3s == null || point3s.length == 0) {
			return null;
		}
		int minNumber = Integer.MAX_VALUE;
		int maxNumber = Integer.MIN_VALUE;
		// Counts the values 0..31; values outside that range are only logged.
		int[] counter = new int[32];
		for (int ii = 0; ii < point3s.length; ii++) {

			String dataLine = (String) point3s[ii].getSource();
			String[] items = StringUtil.parseAnyToString(dataLine, " ,\t");
			if (items != null && items.length > 4) {

				// どの範囲の数値が存在するのか調べます。
				int plusNumber = StringUtil.parseInt(items[4]);
				if (plusNumber > maxNumber) {
					maxNumber = plusNumber;
				}
				if (plusNumber < minNumber) {
					minNumber = plusNumber;
				}
				if (plusNumber >= 0 && plusNumber < counter.length)
					counter[plusNumber]++;
				else
					Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus pluseNumberTmp = " + plusNumber);
			}
		}
		Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus pluseNumberMin = " + minNumber);
		Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus pluseNumberMax = " + maxNumber);
		for (int ii = 0; ii < counter.length; ii++) {
			Chk.wrt("DEM0ReadAction::createPoint3c_ID_X_Y_Z_Plus counter[" + ii + "] = " + Fmt.insertComma(counter[ii]));
		}

		Point3c[] point3c = new Point3c[point3s.length];
		for (int ii = 0; ii < point3s.length; ii++) {

			Color color = Color.GRAY;

			String dataLine = (String) point3s[ii].getSource();

			String[] items = StringUtil.parseAnyToString(dataLine, " ,\t");
			if (items != null && items.length > 4) {

				String type = items[4];
				if (type != null && type.length() > 0 && StringUtil.isIntegerNumber(type)) {

					int value = StringUtil.parseInt(type);
					// The values 0 to 6 map to fixed colors and any other integer to dark gray; a
					// missing or non-integer fifth field leaves the point gray.
					switch (value) {
					case 0:
						color = Color.lightGray;
						break;
					case 1:
						color = Color.green;
						break;
					case 2:
						color = Color.cyan;
						break;
					case 3:
						color = Color.blue;
						break;
					case 4:
						color = Color.magenta;
						break;
					case 5:
						color = Color.red;
						break;
					case 6:
						color = Color.yellow;
						break;
					default:
						color = Color.DARK_GRAY;
						break;
					}
				}
			}

			point3c[ii] = new Point3c( //
					point3s[ii].x, //
					point3s[ii].y, //
					point3s[ii].z, //
					color.getRed(), color.getGreen(), color.getBlue());
		}
		return point3c;
	}

	/**
	 * 複数ファイルを読み込む場合に保持するデータを集めたもの
	 */
	private class DataSet {

		/** 読み込むファイル */
		File fileOpenLas;

		/** 全体の点数の合計 */
		long countWhole = 0;

		/** サンプリング間隔 */
		int samplingPitch;

		/** 全体の範囲 */
		Rect3d rect3dWhole;

		/** 読み込まれた点群 */
		Point3s[] point3s;

		/**
		 * 点色:色付きの点群
		 */
		Point3c[] point3c;

		/**
		 * 配列を初期化します。
		 */
		DataSet(File file) {

			// サンプリング間隔
			samplingPitch = dem0ReadPanel.getSamplingPitch();

			// Starts with an empty range so the field is never null; readFile replaces it with the
			// range of the points read.
			rect3dWhole = new Rect3d();
			point3s = null;

			point3c = null;

			fileOpenLas = file;
		}

		/**
		 * Point3d[] を取得します。
		 */
		Point3d[] getPoint3d() {

			// Both arrays are returned as Point3d[], so callers test the element type with
			// instanceof to learn whether the points carry colors.
			if (point3c != null) {
				return point3c;
			}

			if (point3s != null) {
				return point3s;
			}

			return null;
		}
	}
}
