/*
 * Reads LandXML files chosen in a file dialog or dropped on the window, and loads each one into
 * the 3D scene and the data tree as points, TIN surfaces, DXF contour lines or shapefile parcels.
 * A dialog call first builds the chooser and its option panel, then process00 walks the selected
 * files. For each file, process03 runs every reader the panel has enabled. Each reader grows the
 * shared bounding box, writes a report and registers a mediator with AppMediator and DataManager.
 * After all files are read, the 2D view range is refreshed once.
 */
package ixdefen.main.xml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.xml.LandXmlReader;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class LandXmlOpenPart0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Menu label; also reused, via menuName, as the dialog title prefix and as the name handed to
	 * shapefile loading.
	 */
	public static final String MENU_NAME = "開く LandXML(.xml)";
	/**
	 * Attribute field names for the parcel shapefile; records are filled by these names, so they
	 * must match the names put into fieldNames.
	 */
	private static final String FIELD_NAME_NAME = "name";
	private static final String FIELD_NAME_AREA = "area";

	/**
	 * Created on first use by createFileChooser and then reused, so later dialogs keep the same
	 * chooser, folder and accessory panel.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory panel inside the chooser; it holds the read options, point size and colour that
	 * the process methods query while loading.
	 */
	private LandXmlOpenPart0Panel landXmlOpenPart0Panel;

	/**
	 *
	 * @param appMediator AppMediator
	 */
	public LandXmlOpenPart0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログ処理.
	 */
	@Override
	public boolean processDialog() {
		// A null drag-and-drop info means nothing is preselected, so the user picks files in the
		// dialog.
		return processDialog(null);
	}

	/**
	 * ライセンスチェック.
	 */
	private void processCheckLicense() {
	}

	/**
	 * ドロップ用のダイアログ処理.
	 * @param info DragAndDropInfo
	 */
	@Override
	public boolean processDialog(DragAndDropInfo info) {
		processCheckLicense();
		// Measurement is initialised before the dialog, so that the timing for this action starts
		// here.
		super.measureInitialize();
		// Must run before the panel is used on the next line, because the panel only exists after
		// the chooser has been built.
		createFileChooser(null);
		landXmlOpenPart0Panel.updateEnabled();
		// ドラッグ選択されたファイル
		if (info != null) {
			final File[] selectedFile = info.getSelectedFile();
			// Dropped files are preselected and the chooser opens in the first file's folder; an
			// empty drop array leaves the chooser unchanged.
			if (selectedFile != null && selectedFile.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		// JFileChooserダイアログを表示し, readの選択を調べる
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		final File selectedFile = jFileChooser.getSelectedFile();
		if (selectedFile == null) {
			return false;
		}
		// The panel validates its own option values; if they fail, the action stops before any
		// settings are saved.
		if (!landXmlOpenPart0Panel.checkValid(menuName, appMediator)) {
			return false;
		}
		// Settings and the last folder are stored only after the choice has been accepted, so a
		// cancelled dialog leaves them unchanged.
		landXmlOpenPart0Panel.updateIni(false, null);
		LastFolder.setFolderName(selectedFile, 53, "las");
		return true;
	}

	/**
	 * バッチ処理用の初期化.
	 */
	public void processDialogForBatch(File currentFile, Reportable reportTo) {
		// Batch mode builds the chooser and panel without showing a dialog, so that process02 can
		// later read the selected files and the panel options.
		processCheckLicense();
		createFileChooser(currentFile);
		landXmlOpenPart0Panel.updateEnabled();
	}

	/**
	 * JFileChooser初期化.
	 */
	private void createFileChooser(File currentFile) {
		// Everything below runs only once per action instance; currentFile reaches the panel only
		// on this first call, and later calls ignore it.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			// ダイアログタイトル
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			// ＪＦｉｌｅＣｈｏｏｓｅｒの高さを上げる
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			// 前回終了時のフォルダを選択状態にする
			LastFolder.updateCurrentDirectory(jFileChooser, 53);
			// フィルターの設定
			jFileChooser.setFileFilter(new XMLFileFilter());
			// 複数ファイル選択可
			jFileChooser.setMultiSelectionEnabled(true);
			final String className = Util.getClassName();
			landXmlOpenPart0Panel = new LandXmlOpenPart0Panel(menuName, className, currentFile, jFileChooser,
					appMediator);
			// landXmlOpenPart0Panelを初期化する
			landXmlOpenPart0Panel.initialize();
			// Putting the panel in as the accessory makes the read options appear beside the file
			// list in the same dialog.
			jFileChooser.setAccessory(landXmlOpenPart0Panel);
		}
	}

	/**
	 * 選択されたxmlを読み込み, 画面のＸＹ範囲を再計算し再描画する
	 * @param startCheckInfo 開始時の測定情報
	 * @param endCheckInfo 終了時の測定情報
	 * @param boundingBox 全データの範囲
	 * @return 常に true を戻す.
	 */
	@Override
	public boolean process00(CheckInfo startCheckInfo, CheckInfo endCheckInfo, Rect3d boundingBox) {
		// The result of the work is not passed on; callers always receive true, even when no file
		// could be read.
		process01(startCheckInfo, endCheckInfo, boundingBox);
		return true;
	}

	/**
	 * 選択されたxmlを読み込み, 画面のＸＹ範囲を再計算し再描画する
	 * @param startCheckInfo 開始時の測定情報
	 * @param endCheckInfo 終了時の測定情報
	 * @param boundingBox 全データの範囲
	 */
	private void process01(CheckInfo startCheckInfo, CheckInfo endCheckInfo, Rect3d boundingBox) {
		// The data box is read before loading, so the null check below tells whether any data
		// existed before this action.
		final Rect3d totalDataBox = appMediator.getTotalDataBox();
		process02(startCheckInfo, endCheckInfo, boundingBox);

		// 画面２Ｄのデータ範囲を更新し画面表示範囲を再設定する
		if (!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
	}

	/**
	 * 複数のxmlを読み込む
	 * @param startCheckInfo 開始時の測定情報
	 * @param endCheckInfo 終了時の測定情報
	 * @param boundingBox 全データの範囲
	 */
	public void process02(CheckInfo startCheckInfo, CheckInfo endCheckInfo, Rect3d boundingBox) {
		// Needs jFileChooser, so processDialog or processDialogForBatch must have run first.
		final File[] selectedFile = jFileChooser.getSelectedFiles();
		int count = 0;
		for (int index = 0; index < selectedFile.length; index++) {
			// Files without the xml extension are skipped silently and are not counted.
			if (StringUtil.isSameExtension(selectedFile[index].getName(), "xml")) {
				// Progress text, for example "2 / 5 site.xml" for the second of five selected
				// files.
				measureString0 = (index + 1) + " / " + selectedFile.length + " " + selectedFile[index].getName();
				boolean done = process03(selectedFile[index], boundingBox);
				// The loop stops at the first xml file for which no enabled reader succeeded, so
				// any files after it are not read.
				if (!done) {
					break;
				}
				count++;
				appMediator.updateMemoryStatus();
			}
		}
		if (count > 0) {
			// The summary is written only when at least one file loaded; count covers only files
			// read before any stop.
			landReport.report(Reportable.REPORT, count + "個のxmlファイルをリードしました");
		}
	}

	/**
	 * 1つのxmlを読み込む
	 * @param file xmlファイル
	 * @param boundingBox 全データの範囲
	 */
	private boolean process03(File file, Rect3d boundingBox) {
		// Each reader call sits to the left of ||, so every enabled reader runs even after an
		// earlier one has succeeded; done is true if at least one of them returned true.
		boolean done = false;
		if (landXmlOpenPart0Panel.isReadTinToTin()) {
			done = processTin00(file, boundingBox) || done;
		}
		if (landXmlOpenPart0Panel.isReadGridToPoint()) {
			done = processGrid00(file, boundingBox) || done;
		}
		if (landXmlOpenPart0Panel.isReadGridToTin()) {
			done = processGrid10(file, boundingBox) || done;
		}
		if (landXmlOpenPart0Panel.isReadCgPointToPoint()) {
			done = processCgPoint00(file, boundingBox) || done;
		}
		if (landXmlOpenPart0Panel.isReadContourToDxf()) {
			done = processContour00(file, boundingBox) || done;
		}
		if (landXmlOpenPart0Panel.isReadParcelToShp()) {
			done = processParcel00(file, boundingBox) || done;
		}
		return done;
	}

	/**
	 * 1つのxmlの「Grid」を点として読み込む
	 * @param file xmlファイル
	 * @param totalBoundingBox 全データの範囲
	 */
	private boolean processGrid00(File file, Rect3d totalBoundingBox) {
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// The grid is read as a RectGridXY; a null grid or a null point array both count as "no
		// grid" and return false.
		final RectGridXY rectGridXY = LandXmlReader.readGrid00(file, landReport);
		if (rectGridXY == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「grid」を含んでいません");
			return false;
		}
		final Point3s[] point3sArray = rectGridXY.getPoint3s();
		if (point3sArray == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「grid」を含んでいません");
			return false;
		}
		// A per-file box is built first, then merged into the caller's total, so the report shows
		// this file's range only.
		final Rect3d boundingBox = new Rect3d();
		boundingBox.expand(point3sArray);
		totalBoundingBox.expand(boundingBox);

		landReport.report(Reportable.REPORT, " グリッドの点数=" + Fmt.insertComma(point3sArray.length));
		// Extent lines give min, max and their difference; for example minX 100 and maxX 250
		// report 東西=150.
		landReport.report(Reportable.REPORT,
				" グリッドの範囲 X=" + boundingBox.minX + " ～ " + boundingBox.maxX + " 東西=" + (boundingBox.maxX - boundingBox.minX));
		landReport.report(Reportable.REPORT,
				" グリッドの範囲 Y=" + boundingBox.minY + " ～ " + boundingBox.maxY + " 南北=" + (boundingBox.maxY - boundingBox.minY));
		landReport.report(Reportable.REPORT,
				" グリッドの範囲 Z=" + boundingBox.minZ + " ～ " + boundingBox.maxZ + " 標高差=" + (boundingBox.maxZ - boundingBox.minZ));
		return processGrid01(file, point3sArray, boundingBox);
	}

	/**
	 * 1つのxmlの「Grid」を点として表示する
	 * @param file xmlファイル
	 * @param point3sArray Point3s[]
	 * @param boundingBox 座標範囲
	 */
	private boolean processGrid01(File file, Point3s[] point3sArray, Rect3d boundingBox) {
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		// The scene centre is taken before the map rectangle is added; a null value here means no
		// reference coordinate has been set yet.
		final Point3d beforeCenter = trunkScene.getCenter();
		// マップ範囲長方形(矩形)表示
		trunkScene.addMapRectangle(boundingBox, false);
		final Vector3d offsetVector = trunkScene.getOffsetVector();
		final int pointSize = landXmlOpenPart0Panel.getPointSize();
		final Color pointColor = landXmlOpenPart0Panel.getPointColor();
		DEMScene demScene = null;
		// 3D表示用
		try {
			// On OutOfMemoryError a warning is reported and shown, and the code continues with
			// demScene still null.
			demScene = new DEMLoader().load(point3sArray, pointColor, pointSize, offsetVector);
			trunkScene.addMapGroup(demScene.getSceneGroup());
		} catch (java.lang.OutOfMemoryError error) {
			System.gc();
			final String msg = "メモリ不足で処理を中断しました";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(msg);
		}

		// The file name becomes the DEM data name; the tree node gets a "(grid)" suffix so that it
		// can be told apart from CgPoint nodes of the same file.
		final DEMData demData = new DEMData(file.getName(), point3sArray);
		final DEMMediator demMediator = new DEMMediator(demData, demScene);

		// 作成したdemDataのメディエータをAppMediatorに通知し, AppMediatorが管理する
		appMediator.addDemMediator(demMediator);

		// 作成したdemDataのメディエータをDataManagerに通知し, DataManagerが更新する
		appMediator.getDataManager().addDemNode(file.getName() + "(grid)", pointSize, demMediator);

		// 基準座標が未設定ならここで設定する
		if (beforeCenter == null) {
			// The centre read after the rectangle was added becomes the reference coordinate, but
			// only for the first data loaded.
			final Point3d afterCenter = trunkScene.getCenter();
			appMediator.updateRefCoord(afterCenter, 0, 0);
		}

		return true;
	}

	/**
	 * 1つのxmlの「Grid」をTINとして読み込む
	 * @param file xmlファイル
	 * @param totalBoundingBox 全データの範囲
	 */
	private boolean processGrid10(File file, Rect3d totalBoundingBox) {
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// readGrid10 returns the grid already broken into triangle vertices, so the same TIN path
		// as processTin01 can show it.
		final TriPoint[] triPoints = LandXmlReader.readGrid10(file, landReport);
		if (triPoints == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「grid」を含んでいません");
			return false;
		}
		final Rect3d boundingBox = new Rect3d();
		boundingBox.expand(triPoints);
		totalBoundingBox.expand(boundingBox);

		// The reported count is the vertex array length halved; for example 1,000 TriPoint entries
		// report 500.
		landReport.report(Reportable.REPORT, " グリッドの数=" + Fmt.insertComma(triPoints.length / 2));
		landReport.report(Reportable.REPORT,
				" グリッドの範囲 X=" + boundingBox.minX + " ～ " + boundingBox.maxX + " 東西=" + (boundingBox.maxX - boundingBox.minX));
		landReport.report(Reportable.REPORT,
				" グリッドの範囲 Y=" + boundingBox.minY + " ～ " + boundingBox.maxY + " 南北=" + (boundingBox.maxY - boundingBox.minY));
		landReport.report(Reportable.REPORT,
				" グリッドの範囲 Z=" + boundingBox.minZ + " ～ " + boundingBox.maxZ + " 標高差=" + (boundingBox.maxZ - boundingBox.minZ));
		return processGrid11(file, triPoints, boundingBox);
	}

	/**
	 * Grid(TINに展開したグリッドデータ)を処理する
	 * @param file xmlファイル
	 * @param triPoints ３角ポリゴンの頂点リスト
	 * @param boundingBox 座標範囲
	 */
	private boolean processGrid11(File file, TriPoint[] triPoints, Rect3d boundingBox) {
		// The triangles are split into tiles; the loop below takes tiles 0 to 35 and skips those
		// that are null or empty.
		final TriPointTile triPointTile = TriPointTile.createTriPointTile(triPoints);
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene the grid is not shown or registered, and the method returns false.
		if (trunkScene == null) {
			return false;
		}
		final Point3d beforeCenter = trunkScene.getCenter();
		// マップ範囲長方形(矩形)表示
		trunkScene.addMapRectangle(boundingBox, false);
		final Vector3d offsetVector = trunkScene.getOffsetVector();
		// 3D表示用
		final TINScene tinScene = new TINScene();

		// タイル数分、反復
		for (int tileIndex = 0; tileIndex < 36; tileIndex++) {
			final ArrayList<TriPoint> triPointList = triPointTile.getTriPointList(tileIndex);
			if (triPointList == null || triPointList.size() == 0) {
				continue;
			}
			// 3D表示用に3角ポリゴンを追加する
			tinScene.addTriPoint(triPointList, tileIndex, 0, offsetVector);
		}
		// The scene group is made visible and pickable before it is compiled and attached to the
		// trunk scene.
		tinScene.setVisible(true);
		tinScene.setPickable(true);
		tinScene.getSceneGroup().compile();
		trunkScene.addTinGroup(tinScene.getSceneGroup());

		// メディエータ生成を作成
		final double elevationOffset = tinScene.getElevOffset();
		// 標高オフセットをコードに変換する
		final int offsetCode = TINMediator.getOffsetCode(elevationOffset);
		final TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 2, file.getName(), null, appMediator);

		// 作成したtinDataのメディエータをappMediatorに通知する
		final int level = 0;
		// Registered at level 0 both in AppMediator and in DataManager, so that the two stay in
		// step.
		appMediator.addTinMediator(level, tinMediator);

		// 作成したtinDataのメディエータをDataManagerに通知し, DataManagerが更新する
		final DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(level, tinMediator.createOperatoinTree(level,
				dataManager.getDefaultTreeModel(), offsetCode, false, true));

		// 基準座標が未設定ならここで設定する
		if (beforeCenter == null) {
			final Point3d afterCenter = trunkScene.getCenter();
			appMediator.updateRefCoord(afterCenter, 0, 0);
		}

		return true;
	}

	/**
	 * 1つのxmlの「TIN」を読み込む
	 * @param file xmlファイル
	 * @param totalBoundingBox 全データの範囲
	 */
	private boolean processTin00(File file, Rect3d totalBoundingBox) {
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// Same flow as processGrid10, but the triangles come from the file's TIN element instead
		// of a grid.
		final TriPoint[] triPoints = LandXmlReader.readTin00(file, landReport);
		if (triPoints == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「TIN」を含んでいません");
			return false;
		}
		final Rect3d boundingBox = new Rect3d();
		boundingBox.expand(triPoints);
		totalBoundingBox.expand(boundingBox);

		// The triangle count is the vertex array length halved, as in processGrid10.
		landReport.report(Reportable.REPORT, " TINの三角ポリゴンの数=" + Fmt.insertComma(triPoints.length / 2));
		landReport.report(Reportable.REPORT,
				" TINの三角ポリゴンの範囲 X=" + boundingBox.minX + " ～ " + boundingBox.maxX + " 東西=" + (boundingBox.maxX - boundingBox.minX));
		landReport.report(Reportable.REPORT,
				" TINの三角ポリゴンの範囲 Y=" + boundingBox.minY + " ～ " + boundingBox.maxY + " 南北=" + (boundingBox.maxY - boundingBox.minY));
		landReport.report(Reportable.REPORT,
				" TINの三角ポリゴンの範囲 Z=" + boundingBox.minZ + " ～ " + boundingBox.maxZ + " 標高差=" + (boundingBox.maxZ - boundingBox.minZ));
		return processTin01(file, triPoints, boundingBox);
	}

	/**
	 * TINを処理する
	 * @param file xmlファイル
	 * @param triPoints ３角ポリゴンの頂点リスト
	 * @param boundingBox 座標範囲
	 */
	private boolean processTin01(File file, TriPoint[] triPoints, Rect3d boundingBox) {
		// Tiles the triangles, builds a TIN scene from tiles 0 to 35, and registers a level 0
		// TINMediator; a null trunk scene returns false.
		final TriPointTile triPointTile = TriPointTile.createTriPointTile(triPoints);
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			return false;
		}
		// Captured before the rectangle is added, so a null value shows that this is the first
		// data and the reference coordinate must be set below.
		final Point3d beforeCenter = trunkScene.getCenter();
		// マップ範囲長方形(矩形)表示
		trunkScene.addMapRectangle(boundingBox, false);
		final Vector3d offsetVector = trunkScene.getOffsetVector();
		// 3D表示用
		final TINScene tinScene = new TINScene();

		// タイル数分、反復
		for (int tileIndex = 0; tileIndex < 36; tileIndex++) {
			final ArrayList<TriPoint> triPointList = triPointTile.getTriPointList(tileIndex);
			if (triPointList == null || triPointList.size() == 0) {
				continue;
			}
			// 3D表示用に3角ポリゴンを追加する
			tinScene.addTriPoint(triPointList, tileIndex, 0, offsetVector);
		}
		tinScene.setVisible(true);
		tinScene.setPickable(true);
		tinScene.getSceneGroup().compile();
		trunkScene.addTinGroup(tinScene.getSceneGroup());

		// メディエータ生成を作成
		final double elevationOffset = tinScene.getElevOffset();
		// 標高オフセットをコードに変換する
		final int offsetCode = TINMediator.getOffsetCode(elevationOffset);
		final TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 2, file.getName(), null, appMediator);

		// 作成したtinDataのメディエータをappMediatorに通知する
		final int level = 0;
		appMediator.addTinMediator(level, tinMediator);

		// 作成したtinDataのメディエータをDataManagerに通知し, DataManagerが更新する
		final DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(level, tinMediator.createOperatoinTree(level,
				dataManager.getDefaultTreeModel(), offsetCode, false, true));

		// 基準座標が未設定ならここで設定する
		if (beforeCenter == null) {
			final Point3d afterCenter = trunkScene.getCenter();
			appMediator.updateRefCoord(afterCenter, 0, 0);
		}

		return true;
	}

	/**
	 * 1つのxmlの「CgPoint」を読み込む
	 * @param file xmlファイル
	 * @param totalBoundingBox 全データの範囲
	 */
	private boolean processCgPoint00(File file, Rect3d totalBoundingBox) {
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// CgPoint elements are read as single points; a null result means the file has none, and
		// returns false.
		final Point3s[] point3sArray = LandXmlReader.readCgPoint00(file, landReport);
		if (point3sArray == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「CgPoint」を含んでいません");
			return false;
		}
		final Rect3d boundingBox = new Rect3d();
		boundingBox.expand(point3sArray);
		totalBoundingBox.expand(boundingBox);

		// Reports the point count and the X, Y, Z extents of this file only.
		landReport.report(Reportable.REPORT,
				" CgPointの点数=" + Fmt.insertComma(point3sArray.length));
		landReport.report(Reportable.REPORT,
				" CgPointの範囲 X=" + boundingBox.minX + " ～ " + boundingBox.maxX + " 東西=" + (boundingBox.maxX - boundingBox.minX));
		landReport.report(Reportable.REPORT,
				" CgPointの範囲 Y=" + boundingBox.minY + " ～ " + boundingBox.maxY + " 南北=" + (boundingBox.maxY - boundingBox.minY));
		landReport.report(Reportable.REPORT,
				" CgPointの範囲 Z=" + boundingBox.minZ + " ～ " + boundingBox.maxZ + " 標高差=" + (boundingBox.maxZ - boundingBox.minZ));
		return processCgPoint01(file, point3sArray, boundingBox);
	}

	/**
	 * 1つのxmlの「CgPoint」を点として表示する
	 * @param file xmlファイル
	 * @param point3sArray Point3s[]
	 * @param boundingBox 座標範囲
	 */
	private boolean processCgPoint01(File file, Point3s[] point3sArray, Rect3d boundingBox) {
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		// The same display path as processGrid01: DEM point scene, mediator, tree node with a
		// "(CgPoint)" suffix, and the reference centre set on first load.
		final Point3d beforeCenter = trunkScene.getCenter();
		// マップ範囲長方形(矩形)表示
		trunkScene.addMapRectangle(boundingBox, false);
		final Vector3d offsetVector = trunkScene.getOffsetVector();
		final int pointSize = landXmlOpenPart0Panel.getPointSize();
		final Color pointColor = landXmlOpenPart0Panel.getPointColor();
		DEMScene demScene = null;
		// 3D表示用
		try {
			// If memory runs out, a warning is shown and the method still goes on to register the
			// data.
			demScene = new DEMLoader().load(point3sArray, pointColor, pointSize, offsetVector);
			trunkScene.addMapGroup(demScene.getSceneGroup());
		} catch (java.lang.OutOfMemoryError error) {
			System.gc();
			final String msg = "メモリ不足で処理を中断しました";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(msg);
		}

		final DEMData demData = new DEMData(file.getName(), point3sArray);
		final DEMMediator demMediator = new DEMMediator(demData, demScene);

		// 作成したdemDataのメディエータをAppMediatorに通知し, AppMediatorが管理する
		appMediator.addDemMediator(demMediator);

		// 作成したdemDataのメディエータをDataManagerに通知し, DataManagerが更新する
		appMediator.getDataManager().addDemNode(file.getName() + "(CgPoint)", pointSize, demMediator);

		// 基準座標が未設定ならここで設定する
		if (beforeCenter == null) {
			final Point3d afterCenter = trunkScene.getCenter();
			appMediator.updateRefCoord(afterCenter, 0, 0);
		}

		return true;
	}

	/**
	 * 1つのxmlの「Contour」を処理する
	 * @param file xmlファイル
	 * @param totalBoundingBox 全データの範囲
	 */
	private boolean processContour00(File file, Rect3d totalBoundingBox) {
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// Each contour polyline carries its source object; when that is a String, it is used as
		// the contour name below.
		final Polyline3s[] polyline3sArray = LandXmlReader.readContour00(file, landReport);
		if (polyline3sArray == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「Contour」を含んでいません");
			return false;
		}
		final Rect3d boundingBox = new Rect3d();
		boundingBox.expand(polyline3sArray);
		totalBoundingBox.expand(boundingBox);

		// The reported line count is the array length halved.
		landReport.report(Reportable.REPORT, " 等高線の本数=" + Fmt.insertComma(polyline3sArray.length / 2));
		landReport.report(Reportable.REPORT,
				" 等高線の範囲 X=" + boundingBox.minX + " ～ " + boundingBox.maxX + " 東西=" + (boundingBox.maxX - boundingBox.minX));
		landReport.report(Reportable.REPORT,
				" 等高線の範囲 Y=" + boundingBox.minY + " ～ " + boundingBox.maxY + " 南北=" + (boundingBox.maxY - boundingBox.minY));
		landReport.report(Reportable.REPORT,
				" 等高線の範囲 Z=" + boundingBox.minZ + " ～ " + boundingBox.maxZ + " 標高差=" + (boundingBox.maxZ - boundingBox.minZ));

		// 名称で集計する
		final CounterString nameCounter = new CounterString();
		int totalCount = 0;
		for (int index = 0; index < polyline3sArray.length; index++) {
			final Object object = polyline3sArray[index].getSource();
			// Null sources, non-String sources and empty names are left out of the tally.
			if (object != null && object instanceof String) {
				final String name = (String) object;
				if (name.length() > 0) {
					nameCounter.increment(name);
					totalCount++;
				}
			}
		}
		if (totalCount > 0) {
			final SetStringInt[] setStringIntArray = nameCounter.getStringInt();
			if (setStringIntArray != null) {
				// Sorted by the natural order of SetStringInt; each name is then reported with a
				// 1-based index and its count.
				Arrays.sort(setStringIntArray);
				for (int index = 0; index < setStringIntArray.length; index++) {
					final String name = setStringIntArray[index].getString();
					final int count = setStringIntArray[index].getInt();
					landReport.report(Reportable.REPORT,
							" 等高線の名称 " + (index + 1) + " name=[" + name + "] 本数=" + Fmt.insertComma(count));
				}
			}
		}
		return processContour01(file, polyline3sArray, boundingBox);
	}

	/**
	 * 1つのxmlの「Contour」をdxfに変換して表示する
	 * @param file xmlファイル
	 * @param polyline3sArray 等高線座標の配列
	 * @param boundingBox 座標範囲
	 */
	private boolean processContour01(File file, Polyline3s[] polyline3sArray, Rect3d boundingBox) {
		// polyline3sArrayをDXFに変換する
		final String onlyFileName = StringUtil.getBodyName(file.getName());
		// The DXF path reuses the xml base name in the same folder; for example site.xml gives
		// site.dxf.
		final File dxfFile = new File(file.getParent(), onlyFileName + ".dxf");
		final DXFData dxfData = DXFDataUtil.createDxfData(dxfFile, polyline3sArray);
		// If conversion gives no data, an error is logged and false returned, so nothing is
		// registered.
		if (dxfData == null) {
			ErrorLog.println("LandXmlOpenPart0Action::processContour01 dxfData is null");
			return false;
		}
		DXFScene dxfScene = null;
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene no scene graph is built, and the mediator below is created with a
		// null scene.
		if (trunkScene != null) {
			// マップ範囲長方形(矩形)表示
			trunkScene.addMapRectangle(boundingBox, false);

			final Vector3d offsetVector = trunkScene.getOffsetVector();
			// DXFをシーングラフを作成する
			try {
				// 基準となる標高を取得する
				final double demOfs = appMediator.getElevation2D();
				dxfScene = new DXFLoader().load(dxfData, false, offsetVector, demOfs, true, true, true, 0, null);

				// 作成したdxfSceneのシーングラフをTrunkSceneに追加する
				trunkScene.addMapGroup(dxfScene.getSceneGroup());
				// The scene is attached to the DXF data only after it has been added to the trunk
				// scene.
				dxfData.setDxfScene(dxfScene);
			} catch (java.lang.OutOfMemoryError error) {
				System.gc();
				final String msg = "メモリ不足でDXF表示処理を中断しました";
				landReport.report(Reportable.WARNING, msg);
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog(msg);
				// On OutOfMemoryError the contours are not registered with AppMediator or
				// DataManager.
				return false;
			}
		}
		// The DXF tree node is named after the derived .dxf file, not after the xml.
		final DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);

		// 作成したdxfDataのメディエータをAppMediatorに通知し, AppMediatorが管理する
		appMediator.addDxfMediator(dxfMediator);

		// 作成したdxfDataのメディエータをDataManagerに通知し, DataManagerが更新する
		appMediator.getDataManager().addDxfNode(dxfFile.getName(), dxfMediator);

		return true;
	}

	/**
	 * 1つのxmlの「Parcel」をshpに変換して表示する
	 * @param file xmlファイル
	 * @param totalBoundingBox 全データの範囲
	 */
	private boolean processParcel00(File file, Rect3d totalBoundingBox) {
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// Each parcel polyline carries a LandXmlReader.AttributeParcel as its source, which
		// supplies the name and area below.
		final Polyline3s[] polyline3sArray = LandXmlReader.readParcel00(file, landReport);
		if (polyline3sArray == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 「Parcel」を含んでいません");
			return false;
		}
		final Rect3d boundingBox = new Rect3d();
		boundingBox.expand(polyline3sArray);
		totalBoundingBox.expand(boundingBox);

		landReport.report(Reportable.REPORT, " Parcelの本数=" + Fmt.insertComma(polyline3sArray.length / 2));
		landReport.report(Reportable.REPORT,
				" Parcelの範囲 X=" + boundingBox.minX + " ～ " + boundingBox.maxX + " 東西=" + (boundingBox.maxX - boundingBox.minX));
		landReport.report(Reportable.REPORT,
				" Parcelの範囲 Y=" + boundingBox.minY + " ～ " + boundingBox.maxY + " 南北=" + (boundingBox.maxY - boundingBox.minY));
		// The Z extent is reported only when the box holds valid elevations, since parcels may be
		// flat outlines.
		if (boundingBox.isValidZ()) {
			landReport.report(Reportable.REPORT,
					" Parcelの範囲 Z=" + boundingBox.minZ + " ～ " + boundingBox.maxZ + " 標高差=" + (boundingBox.maxZ - boundingBox.minZ));
		}

		// polyline3sArrayをSHPに変換する
		final String onlyFileName = StringUtil.getBodyName(file.getName());
		// The shapefile path reuses the xml base name in the same folder; for example site.xml
		// gives site.shp.
		final File shpFile = new File(file.getParent(), onlyFileName + ".shp");

		// Two attribute fields: name is character data of width 254, and area is numeric of width
		// 13 with 3 decimals; the name field's decimal count stays 0.
		final String[] fieldNames = new String[2];
		final char[] fieldTypes = new char[2];
		final int[] fieldByteLengths = new int[2];
		final int[] fieldByteDecimals = new int[2];
		int index = 0;
		fieldNames[index] = FIELD_NAME_NAME;
		fieldTypes[index] = 'C';
		fieldByteLengths[index] = 254;
		index++;

		fieldNames[index] = FIELD_NAME_AREA;
		fieldTypes[index] = 'N';
		fieldByteLengths[index] = 13;
		fieldByteDecimals[index] = 3;
		index++;
		// 標高の有無でshpの形状タイプを切り替える
		final int shpType;
		// Only the first parcel decides the shape type: 5 when it has no elevation, otherwise 15,
		// and this type applies to every record.
		if (polyline3sArray[0].isUndefElevation()) {
			shpType = 5;
		} else {
			shpType = 15;
		}
		final int[] precisions = null;
		final int[] scales = null;
		final SHPData shpData = new SHPData(shpType, shpFile.getName(), shpFile.getAbsolutePath(),
				fieldNames, fieldTypes, fieldByteLengths, fieldByteDecimals, precisions, scales, landReport);
		shpData.setEditable();

		for (int part = 0; part < polyline3sArray.length; part++) {
			final SHPRecord rec = shpData.createNewRecord();
			final LandXmlReader.AttributeParcel attributeParcel = (LandXmlReader.AttributeParcel) polyline3sArray[part]
					.getSource();

			// A missing attribute or a null name or area leaves that field unset on the record.
			if (attributeParcel != null) {
				final String name = attributeParcel.getStringName();
				final String strArea = attributeParcel.getStringArea();
				if (name != null) {
					rec.setAttributeString(FIELD_NAME_NAME, name);
				}
				if (strArea != null) {
					rec.setAttributeString(FIELD_NAME_AREA, strArea);
				}
			}
			// The polyline is copied from its X, Y, Z arrays and its vertex order reversed before
			// it becomes the record's geometry.
			final Polyline3d polyline3d = new Polyline3d(polyline3sArray[part].size(), polyline3sArray[part].getX(),
					polyline3sArray[part].getY(), polyline3sArray[part].getZ());
			polyline3d.reverse();
			SHPRecordUtil.addPolyline3d(rec, polyline3d);
			shpData.addRecord(rec);
		}
		// The SHP data is loaded into the view and the shapefile table refreshed only when at
		// least one record was made; the method returns true either way.
		if (shpData.getRecordSize() > 0) {
			SHPReadAction.process5(shpData, 8, shpData.getFileName(), menuName, 0,
					null, false, null, null, appMediator, false);
			appMediator.updateShpFileTablePanel();
		}
		return true;
	}
}
