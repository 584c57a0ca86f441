/*
 * Opens one or more SL2 files as point clouds: each point's longitude, latitude and water depth
 * becomes a 3D point in the scene. processDialog, or processDialogForBatch in batch runs, builds
 * one file chooser with an options panel as its accessory, and must run before process00 because
 * later steps read both. process00 goes through process01 to process02, which reads each selected
 * file with process10 into a DataSet. The DataSet thins the points, can convert them to plane
 * coordinates, and can clip them to a rectangle. process20 then picks one hue range for all sets,
 * and process21 loads each set into the scene and registers it as DEM data. process02 sets
 * isTransformToXy and coordSystemNumber on the action, and each DataSet reads them while it
 * collects points.
 */
package ixdefen.main.sl2;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.sl2.SL2Point;
import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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
 * SL2 をファイルから開くアクション
 */
public class SL2Open0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * 表示メニュー名
	 */
	public static final String MENU_NAME_0 = "開く SL2(.sl2)";
	/**
	 * Each menu name selects its own saved-folder kind, 2030 to 2033, so each menu entry remembers
	 * its own last folder; only an exact name match counts.
	 */
	public static final String MENU_NAME_1 = "開く SL2(.sl2) 1";
	public static final String MENU_NAME_2 = "開く SL2(.sl2) 2";
	public static final String MENU_NAME_3 = "開く SL2(.sl2) 3";

	// ファイルチューザ
	private JFileChooser jFileChooser;

	/**
	 * Set by process02 before any file is read, and read by DataSet.processXyz for every point.
	 */
	private boolean isTransformToXy = false;

	/**
	 * Passed to BL2XY only while isTransformToXy is true; otherwise it keeps whatever value it had
	 * before and is unused.
	 */
	private int coordSystemNumber = 0;

	// 詳細
	private SL2Open0Panel sl2Open0Panel;

	public SL2Open0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
		// ライセンス無し
	}

	/**
	 * ライセンス取得 ライセンス無しバージョン
	 */
	private void processCheckLicense() {
	}

	/**
	 * 
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		// Passing null means no file is preselected by drag and drop.
		return processDialog(null);
	}

	/**
	 * ファイル選択ダイアログを表示し、オプションを確定する
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

		// 内部処理クラスの初期化
		processCheckLicense();

		super.measureInitialize();

		// 最終使用フォルダーの種別
		int folderKind = 580;

		// If the menu name matches none of the four constants, the folder kind saved at the end
		// stays 580.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderKind = 2030;
		}

		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderKind = 2031;
		}

		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderKind = 2032;
		}

		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderKind = 2033;
		}

		// The chooser and panel are built on the first call only, so later calls reuse them, and
		// the panel's options carry over between dialogs.
		createFileChooser(null);

		// 詳細画面の使用可否
		sl2Open0Panel.updateEnabled();

		// ドラッグ＆ドロップでファイルが選択されていたらチューザーの初期位置を対応
		if (dragAndDropInfo != null) {
			// Only the first dropped file decides the starting directory, but all dropped files
			// are preselected.
			File[] selectedFiles = dragAndDropInfo.getSelectedFile();

			if (selectedFiles != null && selectedFiles.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFiles[0]
						.getParentFile());

				// ファイルを選択済みにする
				jFileChooser.setSelectedFiles(selectedFiles);
			}
		}

		// ファイルチューザーを表示
		LandFrame mainFrame = appMediator.getLandFrame();

		// JFileChooserを使用
		int returnJFileChooser = jFileChooser.showOpenDialog(mainFrame);

		// 開くボタンが押されたかを確認
		if (returnJFileChooser != JFileChooser.APPROVE_OPTION)
			return false;

		// ファイルが選択されているかを確認
		File fileSelected = jFileChooser.getSelectedFile();
		// The options are only checked once a file is approved. Cancelling leaves the saved
		// options and last folder unchanged.
		if (fileSelected == null)
			return false;

		// ----------------------------------
		// オプションメニューを確定
		// ----------------------------------

		// オプションの妥当性を検証
		if (!sl2Open0Panel.checkValid(menuName, appMediator))
			return false;

		// 入力値の検証が成功したらIniに現在値を記録
		sl2Open0Panel.updateIni(false, null);

		// 最終使用フォルダーをステータスとして保存
		LastFolder.setFolderName(fileSelected, folderKind,
				StringUtil.getExtension(fileSelected.getName()));

		// The chosen files are not copied here; process02 later reads them back from the same
		// chooser, so the chooser must not be rebuilt in between.
		return true;
	}

	/**
	 * SL2 をファイルから開く(バッチ処理用)ための初期化
	 */
	public void processDialogForBatch(File selectedFile, Reportable landReport) {

		// 内部処理クラスの初期化
		processCheckLicense();

		// The file is handed to the panel only if this call creates the chooser; if a chooser
		// already exists, the argument has no effect.
		createFileChooser(selectedFile);

		// 詳細画面の使用可否
		sl2Open0Panel.updateEnabled();

	}

	/**
	 * ファイルチューザーの生成
	 * 
	 * @param selectedFile
	 *            バッチ処理ダイアログの場合、選択状態のファイル
	 */
	private void createFileChooser(File selectedFile) {

		// 開くフォルダーの種別
		int folderKind = 2030;

		// The default here is 2030, unlike the 580 that processDialog uses when saving, so an
		// unmatched menu name reads one folder kind and writes another.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderKind = 2030;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderKind = 2031;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderKind = 2032;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderKind = 2033;
		}

		// ファイルチューザーの定義
		if (jFileChooser == null) {
			// The last-used folder is applied only when the chooser is created; on later dialogs
			// the chooser keeps its own current directory.
			jFileChooser = new JFileChooser();
			// JFileChooser用のダイアログにタイトル設定
			jFileChooser.setDialogTitle(menuName
					+ " --- 「開く バッチ処理(複数メニュー指定)」対応");
			// JFileChooserに設定するフィルター
			jFileChooser.setFileFilter(new SL2FileFilter());
			// 複数選択可能にする
			jFileChooser.setMultiSelectionEnabled(true);

			// 開くフォルダーを前回値に
			LastFolder.updateCurrentDirectory(jFileChooser, folderKind);

			// 呼び出し側のクラス名
			String callerOfMethodName = Util.getClassName();

			// チューザー画面のアクセサリを追加
			sl2Open0Panel = new SL2Open0Panel(this.menuName, callerOfMethodName,
					selectedFile, jFileChooser, appMediator);
			// The panel holds every option that process02, process10, process20, process21 and
			// DataSet read later.
			jFileChooser.setAccessory(sl2Open0Panel);

			// 保存されたファイル状態で初期化
			sl2Open0Panel.initialize();
		}
	}

	/**
	 * Returns true even when process02 stops on cancellation or process21 stops for lack of
	 * memory.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoBoxMesh,
			CheckInfo checkInfoBoxDem, Rect3d boundingBox) {
		process01(checkInfoBoxMesh, checkInfoBoxDem, boundingBox);
		return true;
	}

	/**
	 * SL2 の処理を呼び出す
	 * 
	 * @param boxCheckInfoMesh
	 * @param boxCheckInfoDEM
	 * @param totalBoundaryBox
	 */
	private void process01(CheckInfo boxCheckInfoMesh,
			CheckInfo boxCheckInfoDEM, Rect3d totalBoundaryBox) {

		// SL2 をメインの処理に追加する
		process02(boxCheckInfoMesh, boxCheckInfoDEM, totalBoundaryBox);
	}

	/**
	 * 選択された SL2 ファイルを読み込んで表示
	 * 
	 * @param boxCheckInfoMesh
	 *            各ファイルの AABB を追加する情報
	 * @param boxCheckInfodEM
	 * @param totalBoundaryBox
	 */
	public void process02(CheckInfo boxCheckInfoMesh,
			CheckInfo boxCheckInfodEM, Rect3d totalBoundaryBox) {

		// Must be read before the files are read, because DataSet.processXyz uses these fields for
		// every point.
		isTransformToXy = sl2Open0Panel.isTransformToXy();
		if (isTransformToXy) {
			coordSystemNumber = sl2Open0Panel.getCoordSystemNumber();

			landReport.report(Reportable.REPORT, "平面直角座標系 = "
					+ coordSystemNumber);
		}

		// The ignore and water-surface options are read here only to report them; process10 reads
		// them again for each file.
		boolean ig000 = sl2Open0Panel.isIgnore000();
		landReport.report(Reportable.REPORT, "除外するZ値 0.0 = " + ig000);

		// サンプリング間隔
		int samplingPitch = sl2Open0Panel.getSamplingPitch();
		landReport.report(Reportable.REPORT, "サンプリング = 1 / "
				+ Fmt.insertComma(samplingPitch));

		// 深度を標高として表示
		boolean isWaterDepthToElevaion = sl2Open0Panel
				.isWaterDepthToElevaion();

		// 水面の標高値から水深(depth)を引いて標高に変換
		boolean isWaterDepthIsDepth = sl2Open0Panel.isWaterDepthIsDepth();
		double currentWaterSurfaceElevation = 0.0;
		if (isWaterDepthIsDepth)
			currentWaterSurfaceElevation = sl2Open0Panel
					.getElevationOfWaterSurface();

		if (isWaterDepthToElevaion) {
			landReport.report(Reportable.REPORT, "水深を標高として表示 = true");
		}

		if (isWaterDepthIsDepth) {
			landReport.report(Reportable.REPORT, "水面の標高値を指定 = true 基準の標高値 = "
					+ currentWaterSurfaceElevation);
		}

		// 選択されたファイル
		File[] fileOpenSl2 = jFileChooser.getSelectedFiles();

		Chk.wrt("SL2Open0Action::process02 fileOpenSl2.length = "
				+ fileOpenSl2.length);

		// (DataSet : データの集合)
		ArrayList arrayList = new ArrayList(fileOpenSl2.length);
		// Counts only files that produced a non-null DataSet, that is, files that could be read
		// and kept at least one point.
		int openFileCount = 0;
		{
			for (int ii = 0; ii < fileOpenSl2.length; ii++) {

				// Progress text for the current file, for example "2 / 5 name.sl2" for the second
				// of five files.
				measureString0 = (ii + 1) + " / " + fileOpenSl2.length + " "
						+ fileOpenSl2[ii].getName();

				// ファイルオープン ---------------------------
				DataSet dataSet = process10(fileOpenSl2[ii]);

				Chk.wrt("SL2Open0Action::process01 ii=" + ii + " dataSet "
						+ dataSet);

				// 集合に残す
				if (dataSet != null) {
					openFileCount++;

					arrayList.add(dataSet);

					// メモリーの残量表示
					appMediator.updateMemoryStatus();
				}

				// Checked after each file, so a file already being read is finished before the
				// loop stops.
				if (measureCanceled)
					break;
			}
			Chk.wrt("SL2Open0Action::process02 pass 1");
			// On cancellation nothing read so far is displayed or counted, and the summary report
			// and memory update are skipped.
			if (measureCanceled)
				return;

			Chk.wrt("SL2Open0Action::process02 arrayList.size = "
					+ arrayList.size());

			if (!arrayList.isEmpty()) {

				// 全体の色付けの色相の最大・最小
				Object[] entity02 = arrayList.toArray();
				DataSet[] shareEntry02List = new DataSet[entity02.length];
				// 配列に変換
				System.arraycopy(entity02, 0, shareEntry02List, 0,
						entity02.length);
				// Displays every set before the bounding boxes are added, so a set skipped after a
				// memory failure in process21 still gets its box below.
				process20(shareEntry02List);

				// 各ファイルの AABB を情報に追加する
				for (int ii = 0; ii < shareEntry02List.length; ii++) {

					if (shareEntry02List[ii].rect3dVetex != null
							&& shareEntry02List[ii].rect3dVetex.isValid()) {

						Polyline3d vertex = shareEntry02List[ii].rect3dVetex
								.createPolyline3dBox1();
						Point3d vertCenter = shareEntry02List[ii].rect3dVetex
								.createPoint3d();

						// Boxes are numbered by their place in the list of sets that were kept,
						// not by their place among the chosen files. For example, if the first
						// file fails, the second file's box gets number 1.
						boxCheckInfoMesh.addInfo(ii + 1,
								shareEntry02List[ii].fileOpenSl2.getName(),
								vertex, vertCenter, vertex);

					}
				} // for(int ii=0

			}

		}

		if (openFileCount > 0)
			landReport.report(Reportable.REPORT, openFileCount
					+ "個のファイルをリードしました");

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}

	/**
	 * 個別ファイルの読み込み
	 * 
	 * @param fileOpenSl2
	 *            個別に開くファイル
	 * @return 読み込んだ点群、読み込めなかった場合は null
	 * */
	private DataSet process10(File fileOpenSl2) {
		// レポートの最終行を表示
		appMediator.showReportLastRow();

		// - ファイルの読み込み ---------------------------------------
		SL2Point[] slwPoint = SL2ReadUtil.readSl2File0(fileOpenSl2, this,
				landReport);

		// 読み込めなかった場合
		if (slwPoint == null) {
			// ログに出力
			ErrorLog.println("SL2Open0Action::process10 slwPoint is null for "
					+ fileOpenSl2.getAbsolutePath());

			// 処理を継続(次のファイルを処理)
			return null;
		}
		// A file that could not be read returns null above and is left out without stopping the
		// other files.
		appMediator.showReportLastRow();

		// ---------------------------------------------------------------------------

		// - 点群表示処理(内部設定、パラメーターの設定)
		DataSet dataSet = new DataSet(fileOpenSl2, slwPoint);

		// Options are read again for each file, straight from the panel.
		boolean ig000 = sl2Open0Panel.isIgnore000();
		int numberOfRemoved = 0;

		boolean isWaterDepthToElevaion = sl2Open0Panel
				.isWaterDepthToElevaion();

		boolean isWaterDepthIsDepth = sl2Open0Panel.isWaterDepthIsDepth();
		double currentWaterSurfaceElevation = 0.0;
		if (isWaterDepthIsDepth)
			currentWaterSurfaceElevation = sl2Open0Panel
					.getElevationOfWaterSurface();

		// Points dropped for zero depth never reach processXyz, so the sampling pitch counts only
		// the points that remain.
		for (int ii = 0; ii < slwPoint.length; ii++) {

			double depth = slwPoint[ii].getWaterDepth();

			if (ig000 && depth == 0.0) {
				numberOfRemoved++;
				continue;
			}

			double currentWaterDepth = depth;

			// 水面の標高値から水深を引いて標高に変換
			if (isWaterDepthIsDepth) {
				// For example, with a water surface at 100.0 and a depth of 3.5, z becomes 96.5.
				// Without this option, z is the raw depth.
				currentWaterDepth = currentWaterSurfaceElevation - depth;
			}

			dataSet.processXyz(slwPoint[ii].getDegreeL(), // x 経度・東西方向
					slwPoint[ii].getDegreeB(), // y 緯度・南北方向
					currentWaterDepth); // z 標高・鉛直方向
		}

		if (ig000)
			landReport.report(Reportable.REPORT, "SL2の水深(depth)が0.0で、除外した点数 = "
					+ Fmt.insertComma(numberOfRemoved));

		// A file whose points were all removed by the zero-depth, sampling or rectangle filters is
		// treated like a read failure and is not counted.
		if (dataSet.arrayListPoint3d.isEmpty()) {
			landReport.report(Reportable.WARNING, fileOpenSl2.getAbsolutePath()
					+ " 表示する点が残りません");
			return null;
		}

		return dataSet;
	}

	/**
	 * 色付けの調整
	 * */
	private void process20(DataSet[] shareEntry02List) {

		// The starting values are the widest possible, so the first set's values replace them. In
		// single-color mode they stay at these values and the loader that uses them is not called.
		double hueMinZ = Double.MAX_VALUE;
		double hueMaxZ = -Double.MAX_VALUE;
		// 標高帯によって点群に色を付ける場合の標高帯の数
		int nnumberOfAltitudeTintBands = 1;

		// Z はすべてのオブジェクトで同一色相とするため最大・最小を取得
		if (!sl2Open0Panel.isPointColorSingle()) {
			if (sl2Open0Panel.isPointColorHue0()) {

				// One range covers all the sets, so the same z gets the same hue in every file.
				// For example, files spanning 10..20 and 5..15 share the range 5..20. Every set
				// here has a box, because process10 drops empty sets.
				for (int ii = 0; ii < shareEntry02List.length; ii++) {
					if (shareEntry02List[ii].rect3dVetex.minZ < hueMinZ) {
						hueMinZ = shareEntry02List[ii].rect3dVetex.minZ;
					}
					if (shareEntry02List[ii].rect3dVetex.maxZ > hueMaxZ) {
						hueMaxZ = shareEntry02List[ii].rect3dVetex.maxZ;
					}
				}

			} else if (sl2Open0Panel.isPointColorHue1()) {
				// A range and band count set by the user replace the computed range, and a bad
				// value is not adjusted here.
				hueMinZ = sl2Open0Panel.getHueMinZ();
				hueMaxZ = sl2Open0Panel.getHueMaxZ();
				nnumberOfAltitudeTintBands = sl2Open0Panel
						.getNnumberOfAltitudeTints();
			} else {
				ErrorLog.println("SL2Open0Action::process21 unknown color style");
			}
		}

		for (int ii = 0; ii < shareEntry02List.length; ii++) {
			// メモリ不足なら中断
			if (!process21(shareEntry02List[ii], hueMinZ, hueMaxZ,
					nnumberOfAltitudeTintBands)) {
				// After the first memory failure, none of the later sets are displayed.
				break;
			}
		}

	} // private void process20

	/**
	 * 点群を表示
	 * 
	 * @param dataSet
	 *            SL2のデータ
	 * @param hueMinZ
	 *            色相の最小 Z
	 * @param hueMaxZ
	 *            色相の最大 Z
	 * @param nnumberOfAltitudeTintBands
	 *            標高帯の数
	 * @return メモリ不足で処理を中断したとき false
	 */
	private boolean process21(DataSet dataSet, double hueMinZ, double hueMaxZ,
			int nnumberOfAltitudeTintBands) {

		// AABB の複製
		Rect3d rect3dMesh = (Rect3d) dataSet.rect3dVetex.clone();

		// The center is read before the rectangle is added, so the end of this method can tell
		// whether a reference point existed before this file.
		TrunkScene trunkScene = appMediator.getTrunkScene();

		// 事前の基準点
		Point3d preRefPoint = trunkScene.getCenter();

		// A copy of the set's box is passed to the scene, so the box itself is not handed over.
		trunkScene.addMapRectangle(rect3dMesh, false);

		// 移動ベクトルを取得
		Vector3d offsetVector = trunkScene.getOffsetVector();

		// 点の大きさの確定
		int pointSize = sl2Open0Panel.getPointSize();

		// 点のリスト
		Point3d[] point3dList = dataSet.getPoint3d();

		// processXyz already stored only the points strictly inside the reference point's
		// rectangle, so no point is dropped here; the count is still reported.
		Point3d[] point3dList2 = point3dList;

		// 参照点の矩形で処理する場合
		if (dataSet.rect2dRectangleRegion != null) {
			landReport.report(Reportable.REPORT, "参照点を中心とする矩形内の点数 = "
					+ Fmt.insertComma(point3dList2.length));
		}
		landReport.report(Reportable.REPORT, dataSet.fileOpenSl2.getName()
				+ " 3D表示する点数 = " + Fmt.insertComma(point3dList2.length));

		// Every branch inside the try assigns this value; if memory runs out, the method returns
		// before it is used.
		DEMScene demDemScene = null;

		// メモリー不足のエラーを処理(多重読み込みで多くの点群を読み込んだ場合にも発生)
		try {

			DEMLoader demLoader = new DEMLoader();

			if (sl2Open0Panel.isPointColorSingle()) {

				demDemScene = demLoader.load(point3dList2
						, sl2Open0Panel.getPointColor() // 1色指定
						, pointSize // ジオメトリーのサイズ
						, offsetVector // 平行移動ベクター
				);

			} else if (sl2Open0Panel.isPointColorHue0()
					|| sl2Open0Panel.isPointColorHue1()) {

				// 色相で色分けした点を受け取るリスト
				ArrayList intAndSingleList = new ArrayList(
						point3dList2.length);

				// loadMulti also fills intAndSingleList with the colored points it built.
				demDemScene = demLoader.loadMulti(point3dList2
						, hueMinZ //
						, hueMaxZ //
						, nnumberOfAltitudeTintBands //
						, pointSize // ジオメトリーのサイズ
						, offsetVector // 平行移動ベクター
						, intAndSingleList
				);
				// When colored points come back, they replace the plain points, so the DEM data
				// registered below keeps the colors.
				if (!intAndSingleList.isEmpty()) {
					// 処理点群の更新
					Object[] entity = intAndSingleList.toArray();
					Point3c[] point3cs = new Point3c[entity.length];
					// 配列に変換
					System.arraycopy(entity, 0, point3cs, 0, entity.length);
					point3dList2 = point3cs;
				}
			} else {
				// An unknown color style falls back to drawing in a single color.
				ErrorLog.println("SL2Open0Action::process21 unknown color style");
				demDemScene = demLoader.load(point3dList2,
						sl2Open0Panel.getPointColor(), // 1色指定
						pointSize, // ジオメトリーのサイズ
						offsetVector // 平行移動ベクター
				);
			}

			trunkScene.addMapGroup(demDemScene.getSceneGroup());

		}
		catch (OutOfMemoryError e) {
			// GC を要求
			System.gc();

			// Returning false makes process20 stop, so no later set is loaded.
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);

			// 処理を中断していることを提示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		// DEMを追加
		File fOpenC = dataSet.fileOpenSl2;

		// The DEM data and its node are named by the file name alone.
		DEMData demData = new DEMData(fOpenC.getName(), point3dList2);

		DEMMediator demMediator = new DEMMediator(demData, demDemScene);
		appMediator.addDemMediator(demMediator);

		appMediator.getDataManager().addDemNode(fOpenC.getName(), pointSize,
				demMediator);

		// 読み込み前に基準点が無かった場合は基準点を更新
		if (preRefPoint == null) {
			Point3d ref = trunkScene.getCenter();
			// Only the first load into an empty scene sets the reference coordinates; later files
			// leave them as they are.
			appMediator.updateRefCoord(ref, 0, 0);
		}
		return true;
	}

	/**
	 * Holds one file's kept points and their bounding box. As an inner class it reads the action's
	 * panel, isTransformToXy and coordSystemNumber, so it must be created after process02 has set
	 * them.
	 */
	private class DataSet implements PointProcessor {

		final File fileOpenSl2;
		final SL2Point[] sl2Point;
		// サンプリング用カウンタ
		int samplingPitch;
		/**
		 * Counts every point passed in, including points the rectangle rejects. The sampling pitch
		 * must not be zero, because the remainder operation would throw ArithmeticException.
		 */
		long countAll = 0;

		// 参照点を中心とする矩形
		Rect2d rect2dRectangleRegion = null;

		// 点の座標
		private ArrayList arrayListPoint3d = new ArrayList(1000000);

		// 点群の AABB
		Rect3d rect3dVetex;

		/**
		 * @param filedSl2
		 *            読み込んだファイル
		 * @param sl2PointParam
		 *            読み込んだ点
		 */
		DataSet(File filedSl2, SL2Point[] sl2PointParam) {
			this.fileOpenSl2 = filedSl2;
			this.sl2Point = sl2PointParam;

			// プロセス設定
			rect3dVetex = new Rect3d();
			samplingPitch = sl2Open0Panel.getSamplingPitch();

			// 矩形範囲指定の場合の矩形を生成
			if (sl2Open0Panel.isRectangleRegion()) {
				// 参照点
				Point3d refPoint = appMediator.getReferencePoint(0);
				// 範囲処理する場合の処理
				if (refPoint != null) {
					// The rectangle exists only when a reference point is set and the size is
					// positive; otherwise it stays null and no point is clipped. For example, a
					// reference point (1000, 2000) and size 200 give py 100 and the rectangle
					// 900..1100 by 1900..2100.
					double dimension = sl2Open0Panel.getRectangleRegion();
					if (dimension > 0) {
						double py = dimension / 2;
						rect2dRectangleRegion = new Rect2d(//
								refPoint.x - py, refPoint.y - py, // left-lower
								refPoint.x + py, refPoint.y + py // right-upper
						);
					} // 範囲処理
				} // refPoint != null
			}

		}

		/**
		 * サンプリングと矩形範囲で点を選別し、必要なら平面直角座標に変換して追加する
		 * 
		 * @param coordX
		 *            経度
		 * @param coordY
		 *            緯度
		 * @param coordZ
		 *            高さ方向
		 */
		@Override
		public void processXyz(double coordX, double coordY, double coordZ) {

			// With pitch 3, countAll takes the values 0, 3, 6 for the 1st, 4th and 7th points, so
			// only those are kept; a pitch of 1 keeps every point.
			boolean pointvis = true;

			// サンプリング間隔で間引く
			if (countAll % samplingPitch != 0)
				pointvis = false;
			countAll++;

			if (pointvis == false)
				return; // 次の点へ

			// 平面直角座標系に変換
			if (isTransformToXy) {

				// Conversion happens only when longitude is strictly between 0 and 360 and
				// latitude strictly between 0 and 90. Points outside that range, or points BL2XY
				// rejects, stay in degrees.
				if (0.0 < coordX && coordX < 360.0 && 0.0 < coordY
						&& coordY < 90.0) {
					if (BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber)) {
						// The result comes back through static fields of BL2XY, so it is read
						// right after the call.
						coordX = BL2XY.coordinateX;
						coordY = BL2XY.coordinateY;
					}
				} else {
					Chk.wrt("SL2Open0Action::DataSet::processXyz coordX="
							+ coordX + " coordY=" + coordY);
				}

			}

			// 矩形範囲外の点は除外
			if (rect2dRectangleRegion != null) {
				// This test uses the coordinates as stored, after any plane conversion. Points on
				// the boundary are excluded.
				if (!rect2dRectangleRegion.isInside(coordX, coordY))
					return; // 次の点へ
			}

			// The box grows only with points that are stored, so it matches the stored list
			// exactly.
			rect3dVetex.expand(coordX, coordY, coordZ);
			Point3d point = new Point3d(coordX, coordY, coordZ);
			arrayListPoint3d.add(point);

		}

		/**
		 * Returns null when no point was stored; process10 rejects empty sets, so process21 always
		 * receives an array.
		 */
		Point3d[] getPoint3d() {
			if (arrayListPoint3d.isEmpty())
				return null;

			// 配列に変換
			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}

	} // class DataSet

}
