/*
 * Opens CityGML files (.gml or .xml) picked in a file chooser and turns each one into displayable
 * map data. processDialog or processDialogForBatch must run first, because only createFileChooser
 * builds jFileChooser and cityGmlOpen0Panel, and process00 later reads both. process00 passes
 * through process01 and process02 to process03, which loops over the selected files and calls
 * process04 once per file. For each file, building, road and land-use polygons go into a DXFData
 * layer set (process10, process11), triangles become a TIN (process20, process21), and each
 * texture image becomes its own textured TIN (process30 to process32). process40 to process42
 * convert chosen XML elements into JPGIS features.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.gml.GMLFileFilter;
import ixdefen.file.gml.city.CityGmlDataSet;
import ixdefen.file.gml.city.CityGmlFeature;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlLandUse;
import ixdefen.file.gml.city.CityGmlParameterizedTexture;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.file.gml.city.CityGmlRoad;
import ixdefen.file.gml.city.CityGmlTextureCoordinates;
import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISCodeTable;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JXSData;
import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.PartTextures;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SpacialRef;
import ixdefen.util.Util;

import org.jogamp.java3d.Texture2D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.w3c.dom.Element;

/**
　* 「開く CityGML(.gml)」 を処理するメニュー Action クラスです.
　* 
　*/
public class CityGmlOpen0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 開く CityGML(.gml) */
	public  static final String MENU_NAME_0  = "開く CityGML(.gml)";

	/** メニュー名 開く CityGML(.gml) */
	public  static final String MENU_NAME_1  = "開く CityGML(.gml) 1";
	/**
	 * Each of the four menu names is mapped to its own folder ID in getLastFolderID, so each menu
	 * remembers its last folder separately.
	 */
	public  static final String MENU_NAME_2  = "開く CityGML(.gml) 2";
	public  static final String MENU_NAME_3  = "開く CityGML(.gml) 3";

	/** ファイル名拡張子 */
	private static final String FILE_EXTENSION_GML = "gml";

	/** ファイル名拡張子 */
	private static final String FILE_EXTENSION_XML = "xml";

	/** ファイルを選択するダイアログ */
	private JFileChooser jFileChooser = null;

	/** CityGML 開く 0 画面パネルクラス */
	private CityGmlOpen0Panel cityGmlOpen0Panel = null;

	/**
	　* コンストラクタです.
	　*
	　* @param menuName メニュー名
	　* @param appMediator アプリケーションのメディエータ
	　*/
	public CityGmlOpen0Action(String menuName, AppMediator appMediator) {

		// menuName and appMediator are kept by the superclass; menuName later selects the folder
		// ID and forms the dialog title.
		super(menuName, appMediator);
	}

	/**
	　* ライセンスチェック用のメソッドです. 現在は何もしません.
	　*/
	private void processCheckLicense() {

//		若しライセンスチェックを行うなら、ここにメソッドを呼び出します.
	}

	/**
	　* ダイアログを表示します.
	　*
	　* @return OKボタンが押されたとき true
	　*/
	@Override
	public boolean processDialog() {

		// Shares the drag-and-drop path, with no files preselected.
		return processDialog(null);
	}

	/**
	　* ダイアログを表示します.
　　　* <p>
	　* 初期化ファイルに値を設定して、ダイアログを表示するためのメソッドです.
	　*
	　* @param dragAndDropInfo ドラッグ＆ドロップから開く処理用
	　* @return OKボタンが押されたとき true
	　*/
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

		// createFileChooser must come before any use of jFileChooser or cityGmlOpen0Panel below,
		// because both stay null until it runs.
		processCheckLicense();

		// ファイルを選択するダイアログを生成
		createFileChooser(null);

		// ドラッグ＆ドロップ
		if (dragAndDropInfo != null) {

			// Dropped files are preselected, and the dialog opens in the folder of the first one.
			File[] selectedFiles = dragAndDropInfo.getSelectedFile();
			if (selectedFiles != null && selectedFiles.length > 0) {

				jFileChooser.setCurrentDirectory(selectedFiles[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFiles);
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// Cancelling or closing the dialog returns false, and nothing is saved to the
		// initialization file.
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {

			return false;
		}
		// Only the first selected file is checked here and used for the remembered folder;
		// process03 later reads the full multi-selection from the same chooser.
		File fileOpen = jFileChooser.getSelectedFile();
		if (fileOpen == null) {

			return false;
		}

		// Runs only after the dialog is approved, so the panel's settings are stored only for a
		// confirmed selection.
		cityGmlOpen0Panel.updateIni(false, null);

		// ファイル名、拡張子を初期化ファイルに保存
		LastFolder.setFolderName(fileOpen, getLastFolderID(), FILE_EXTENSION_GML);

		return true;
	}

	/**
	　* バッチ処理用のダイアログを準備します.
	*  <p>
	　* ダイアログは表示しません. 画面コンポーネントの状態はバッチ処理で指定される 初期化ファイルに依存しています.
	　*
	　* @param batchFileIni バッチ処理用 初期化ファイル
	　* @param landReport バッチ処理用 レポート
	　*/
	public void processDialogForBatch(File batchFileIni, Reportable landReport) {

		// In batch mode no dialog is shown; the chooser and panel are still built so that
		// process03 and process04 can read the selection and the options.
		processCheckLicense();

		// ファイルを選択するダイアログを生成
		createFileChooser(batchFileIni);

		// Brings the panel's enabled states in line with the values loaded from batchFileIni.
		cityGmlOpen0Panel.updateEnabled();
	}

	/**
	　* ファイルを選択するダイアログを生成します.
	　*
	　* @param batchFileIni バッチ処理用 初期化ファイル
	　*/
	private void createFileChooser(File batchFileIni) {

		// The chooser and panel are built once and reused on every later call, so batchFileIni
		// only has an effect on the first call.
		if (jFileChooser == null) {

			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			// Folders can be chosen as well as files; process03 passes the whole selection to
			// FileFileUtil.listupFileWithExtension0 together with both extensions.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new XMLFileFilter());
			// Two filters are set in turn; the GML filter, set last, is the active one when the
			// dialog opens.
			jFileChooser.setFileFilter(new GMLFileFilter());

			// ファイル名、拡張子を初期化ファイルから取得
			int lastFolderID = getLastFolderID();
			// Restores the starting folder from the folder stored under this menu's ID.
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);

			String className = Util.getClassName();
			cityGmlOpen0Panel = new CityGmlOpen0Panel(menuName, className, batchFileIni, jFileChooser, appMediator);
			// On a tablet the options panel is wrapped in AccessoryPanelForTablet instead of being
			// attached directly as the accessory.
			if (RunEnvironment.isTablet()) {

				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, cityGmlOpen0Panel));
			} else {
				jFileChooser.setAccessory(cityGmlOpen0Panel);
			}

			// initialize is called after the panel is attached to the chooser.
			cityGmlOpen0Panel.initialize();
		}
	}

	/**
	　* ファイル名、拡張子を初期化ファイルから取得 ID を返します.
	　*
	　* @return ファイル名、拡張子を初期化ファイルから取得 ID
	　*/
	private int getLastFolderID() {

		// compareTo returning 0 means the strings are equal, so each menu name maps to one fixed
		// ID.
		if (menuName.compareTo(MENU_NAME_0) == 0) {

			return 970;
		}
		else if (menuName.compareTo(MENU_NAME_1) == 0) {

			return 971;
		}
		else if (menuName.compareTo(MENU_NAME_2) == 0) {

			return 972;
		}
		else if (menuName.compareTo(MENU_NAME_3) == 0) {

			return 973;
		}
		// An unrecognised menu name is logged, and a fallback ID is returned instead of failing.
		ErrorLog.println("CityGmlOpen0Action::getLastFolderID unknown");
		return 910;
	}

	/**
	　* メニュー処理を行います.
	　*
	　* @param checkInfoRoot チェック情報
	　* @param checkInfoGround チェック情報
	　* @param rect3d 範囲
	　* @return 常に true
	　*/
	@Override
	public boolean process00(CheckInfo checkInfoRoot, CheckInfo checkInfoGround, Rect3d rect3d) {

// The parameters are passed on, but process01 does not use them; the result reports only that
// processing ran, not whether any file loaded.
process01(checkInfoRoot, checkInfoGround, rect3d);
		return true;
	}

	private void processTmp() {

		// Two degree pairs that differ only in their last digits are converted one after the
		// other.
		double[] y=new double[2];
		y[0] =  35.55250750403561;
		y[1] =  35.55250750403562;
		double[] x=new double[2];
		x[0] = 139.78631015384056;
		x[1] = 139.78631015384067;
		double[] sy=new double[2];
		double[] sx=new double[2];
		for (int i=0; i<2; i++) {
			// calcXYDegree leaves its result in the static fields coordinateY and coordinateX, so
			// they must be read right after each call and before the next one.
			BL2XY.calcXYDegree(x[i], y[i], 9);
			sy[i] = BL2XY.coordinateY;
			sx[i] = BL2XY.coordinateX;
		}
		// The differences between the two converted points are written to the check log.
		double distanceX = sx[1] - sx[0];
		double distanceY = sy[1] - sy[0];
		Chk.wrt("CityGmlOpen0Action::processTmp diffX = " + distanceX);
		Chk.wrt("CityGmlOpen0Action::processTmp diffY = " + distanceY);
		return;
	}

	private void process01(CheckInfo checkInfoRoot, CheckInfo checkInfoGround, Rect3d rect3d) {

		process02();
	}

	/** 表示設定をレポートして process03() を呼び出します. */
	private void process02() {

		// The option is only written to the report here; process04 and its helpers read the other
		// panel options themselves.
		boolean showAsJpgisFromDm = cityGmlOpen0Panel.isShowAsJpgisFromDm();
		landReport.report(Reportable.REPORT, "DMから変換した平面直角座標系のCityGML(.gml)を表示 = " + showAsJpgisFromDm);
		process03();
	}

	/** CityGml(*.gml | *.xml) ファイル数分 process04() */
	private void process03() {

		// The selection comes from the chooser filled in by processDialog or
		// processDialogForBatch; a null result from the file listing ends processing with no
		// report.
		File[] selectedFiles = jFileChooser.getSelectedFiles();
		File[] fileGmlAll = FileFileUtil.listupFileWithExtension0(selectedFiles, FILE_EXTENSION_GML, FILE_EXTENSION_XML);
		if (fileGmlAll == null) {

			return;
		}

		// 既存データの範囲を取得
		Rect3d rectPrevMapAll = appMediator.getTotalDataBox();  // nullの時あり、初めの時

		int meshCount = 0;
		// measureCountAll, measureCountCurrent and measureString0 are superclass progress fields;
		// measureString0 reads, for example, "2 / 5 a.gml" for the second of five files.
		measureCountAll = fileGmlAll.length;
		for (int i=0; i<fileGmlAll.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + fileGmlAll.length + " " +
							fileGmlAll[i].getName();
			// Only files that produced some display data are counted toward the final "read and
			// shown" total.
			boolean hasMesh = process04(fileGmlAll[i]);

			if (hasMesh) {

				meshCount++;
			}
			// Cancellation is checked after each file has finished, so the current file is always
			// completed; returning here also skips the redraw, the origin setup and the summary
			// report.
			if (measureCanceled) {

				return;
			}
			appMediator.showReportLastRow();
		}
		boolean rectPrevEmpty = rectPrevMapAll== null ? true:false;
		// The redraw below runs only when update2DArea returns false.
		boolean validDraw = appMediator.update2DArea(rectPrevEmpty);
		if (! validDraw) {

			appMediator.draw2D();
		}
		// 既存データが無かったときのみ、下記の点を原点とする
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {

			// The 3D scene centre becomes the reference point only on a first load; existing data
			// keeps its origin.
			if (rectPrevEmpty) {

				Point3d updateRefpoint = trunkScene.getCenter();
				if (updateRefpoint != null) {
	
					appMediator.updateRefCoord(updateRefpoint, 0, 0);
				}
			}
		}

		// 2D地図パネルと既存のDXFが有る場合、原点が未定なら DXF 範囲の中心を原点とし再描画
		int[] mapViewNo = {0, 1};
		boolean exist = false;
		// Checks map views 0 and 1 for a 2D map panel; the DXF step below runs only if at least
		// one of them exists.
		for (int i=0; i<mapViewNo.length; i++) {
			if (appMediator.hasMap2DPanel(mapViewNo[i])) {
				exist = true;
				break;
			}
		}
		if (exist) {
			DXFData[] dxfAll = appMediator.getDxfDataArray();
			if (dxfAll != null && dxfAll.length > 0) {
				// 範囲を包含する図郭を作成
				Rect2d rect2d = new Rect2d();
				// The DXF list also holds entries added earlier; a DXF without a bounding box is
				// skipped when the union is built.
				for (int i=0; i<dxfAll.length; i++) {

					Rect3d rect3d = dxfAll[i].getBoundingBox();

					if (rect3d != null) {

						rect2d.expand(rect3d);
					}
				}
				if (rect2d.isValid()) {
					for (int i=0; i<mapViewNo.length; i++) {
						if (appMediator.hasMap2DPanel(mapViewNo[i])) {
							Point3d referencePoint = appMediator.getReferencePoint(mapViewNo[i]);
							if (referencePoint == null) {
								// 原点が定まっていない場合、包含する図郭の中心を原点とする
								double x = (rect2d.minX + rect2d.maxX) / 2;
								double y = (rect2d.minY + rect2d.maxY) / 2;
								Point3d point3d = new Point3d(x,y,-999.0);
								appMediator.updateRefCoord(point3d, 0, mapViewNo[i]);
							}
						}
					}
				}
				// Runs whenever DXF data exists, even when the union rectangle is not valid.
				appMediator.updateDraw();
				appMediator.draw2D();
			}
		}
		// Reports shown files over listed files, for example "3 / 5" when two files produced
		// nothing.
		landReport.report(Reportable.REPORT, "リードし表示したファイル数 = " +
			Fmt.insertComma(meshCount) + " / " + Fmt.insertComma(fileGmlAll.length));
	}

	/**
	　* 指定の GML(.gml)ファイルを読み込み 表示用描画データを作成します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @return メッシュが有る場合 true、無い場合 false
	　*/
	private boolean process04(File fileOpenGml) {
Chk.wrt("CityGmlOpen0Action::process04 start");
		// A null result means the file could not be turned into a CityGmlFile; it is not counted
		// and nothing is added.
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(fileOpenGml, cityGmlOpen0Panel.getCoordSystemNumber(), landReport);
		if (cityGmlFile == null) {

			return false;  // CityGmlFile作成をエラーのとき
		}

		boolean showTinInsidePolygon    = cityGmlOpen0Panel.isShowTinInsidePolygon();
		boolean showTinTextureMap = cityGmlOpen0Panel.isShowTinTextureMap();

		// 処理000
		ArrayList arrayListTriPoint = null;
		// The shared triangle list is created only when one of the TIN options is on; otherwise
		// process10 passes null to the CityGmlFile getters.
		if (showTinInsidePolygon || showTinTextureMap) {

			arrayListTriPoint = new ArrayList();
		}

		boolean hasMesh = false;
		// GML(.gml)ファイルを表示するためのデータを生成

		// 処理010
		if (process10(fileOpenGml, cityGmlFile, arrayListTriPoint)) {

			hasMesh = true;
		}

		// 処理020
		if (showTinInsidePolygon) {

			if (process20(fileOpenGml, cityGmlFile, arrayListTriPoint)) {

				hasMesh = true;
			}
		}

		// 処理030
		if (showTinTextureMap) {

			// process30 returns true in every case, so with the texture option on, the file counts
			// as having a mesh even if no texture was shown.
			if (process30(fileOpenGml, cityGmlFile)) {

				hasMesh = true;
			}
		}

		return hasMesh;
	}

	/**
	　* 表示フラグ true のポリゴンを処理します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @param arrayListTriPoint ヒモづけ作業用 CityGML関連付け3Dポリゴン座標
	　* @return メッシュが有る場合 true、無い場合 false
	　*/
	private boolean process10(File fileOpenGml, CityGmlFile cityGmlFile, ArrayList arrayListTriPoint) {

		// One DXFData per GML file collects every layer; it is turned into a scene only if at
		// least one entity was added.
		DXFData dxfData = new DXFData(fileOpenGml);

		// □建物 LOD0 形状
		if (cityGmlOpen0Panel.isShowLod0()) {

			// Each tag name becomes its own layer, and the number of faces found is reported for
			// each tag, with 0 when the getter returns null.
			String[] tagNameCandidate = {
				"lod0FootPrint",
				"lod0RoofEdge"
			};
			for (int i=0; i<tagNameCandidate.length; i++) {

				PolygonOutside[] polygonAll0 = cityGmlFile.getPolygonOutsideBuilding(tagNameCandidate[i], null, arrayListTriPoint);

				if (polygonAll0 != null) {

					String inLayerName = tagNameCandidate[i];
					dxfData.addLayer(inLayerName, 1, 0);
					dxfData.addPolygon(polygonAll0, inLayerName);
				}
				int polygonCount = polygonAll0 == null ? 0: polygonAll0.length;
				landReport.report(Reportable.REPORT, " " + tagNameCandidate[i] +
								" 面数=" + Fmt.insertComma(polygonCount));
			}
		}

		// □建物 LOD1 形状
		if (cityGmlOpen0Panel.isShowLod1()) {

			String[] tagNameCandidate = {
				"lod1Solid",
				"lod1MultiSurface"
			};
			for (int i=0; i<tagNameCandidate.length; i++) {

				PolygonOutside[] polygonAll0 = cityGmlFile.getPolygonOutsideBuilding(tagNameCandidate[i], null, arrayListTriPoint);

				if (polygonAll0 != null) {

					String inLayerName = tagNameCandidate[i];
					dxfData.addLayer(inLayerName, 3, 0);
					dxfData.addPolygon(polygonAll0, inLayerName);
				}
				int polygonCount = polygonAll0 == null ? 0: polygonAll0.length;
				landReport.report(Reportable.REPORT, " " + tagNameCandidate[i] +
								" 面数=" + Fmt.insertComma(polygonCount));
			}
		}

		// □建物 LOD2 形状（地表面または屋根面の指定あり）
		if (cityGmlOpen0Panel.isShowLod2()) {

			// When both surface flags are set, GroundSurface takes precedence over RoofSurface;
			// when neither is set, surfaceType stays null.
			boolean lod2Whole = cityGmlOpen0Panel.isLod2Whole();
			boolean lod2GroundSurface = cityGmlOpen0Panel.isLod2GroundSurface();
			boolean lod2RoofSurface = cityGmlOpen0Panel.isLod2RoofSurface();

			String[] tagNameCandidate = {
				"lod2Solid",
			};
			for (int i=0; i<tagNameCandidate.length; i++) {
				String surfaceType = null;
				if (lod2GroundSurface) {
					surfaceType = "GroundSurface";
				} else if (lod2RoofSurface) {
					surfaceType = "RoofSurface";
				}

				PolygonOutside[] polygonAll0 = cityGmlFile.getPolygonOutsideBuilding(tagNameCandidate[i], surfaceType, arrayListTriPoint);

				if (polygonAll0 != null) {

					String inLayerName = tagNameCandidate[i];
					dxfData.addLayer(inLayerName, 5, 0);
					dxfData.addPolygon(polygonAll0, inLayerName);
				}
				int polygonCount = polygonAll0 == null ? 0: polygonAll0.length;
				landReport.report(Reportable.REPORT, " " + tagNameCandidate[i] +
								" 面数=" + Fmt.insertComma(polygonCount));
			}
		}
		// 処理050

		// □道路
		if (cityGmlOpen0Panel.isShowRoad()) {

			// Each road gets its own polygon lookup, but all roads share the "Road" layer, and a
			// face count is reported for every road.
			CityGmlRoad[] cityGmlRoadAll = cityGmlFile.getCityGmlRoad();
			if (cityGmlRoadAll != null) {

				for (int i=0; i<cityGmlRoadAll.length; i++) {

					PolygonOutside[] polygonAll0 = cityGmlFile.getPolygonOutsideRoad(cityGmlRoadAll[i], arrayListTriPoint);

					if (polygonAll0 != null) {

						String inLayerName = "Road";
						dxfData.addLayer(inLayerName, 6, 0);
						dxfData.addPolygon(polygonAll0, inLayerName);
					}
					int polygonCount = polygonAll0 == null ? 0: polygonAll0.length;
					landReport.report(Reportable.REPORT, " " + "Road" +
									" 面数=" + Fmt.insertComma(polygonCount));
				}
			}
		}

		// 処理060

		// □土地利用区分
		if (cityGmlOpen0Panel.isShowLandUse()) {

			// Like roads, every land-use entry is added to the single "LandUse" layer with its own
			// face count.
			CityGmlLandUse[] cityGmlLandUseAll = cityGmlFile.getCityGmlLandUse();
			if (cityGmlLandUseAll != null) {

				for (int i=0; i<cityGmlLandUseAll.length; i++) {

					PolygonOutside[] polygonAll0 = cityGmlFile.getPolygonOutsideLandUse(cityGmlLandUseAll[i], arrayListTriPoint);

					if (polygonAll0 != null) {

						String inLayerName = "LandUse";
						dxfData.addLayer(inLayerName, 2, 0);
						dxfData.addPolygon(polygonAll0, inLayerName);
					}
					int polygonCount = polygonAll0 == null ? 0: polygonAll0.length;
					landReport.report(Reportable.REPORT, " " + "LandUse" +
									" 面数=" + Fmt.insertComma(polygonCount));
				}
			}
		}

		// 処理070

		if (dxfData.hasEntity()) {

			dxfData.updateDataRect();

			// process10 returns true here even if process11 stops because memory runs out.
			process11(fileOpenGml, dxfData);

			return true;
		}
		return false;
	}

	/**
	　* 表示用描画データを作成し、マップデータのツリーノードに追加します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param dxfData 処理対象 (.dxf)データ
	　*/
	private void process11(File fileOpenGml, DXFData dxfData) {

		// The clone is adjusted, not the box held by dxfData; an invalid Z range is replaced with
		// -999.0 for both ends.
		Rect3d rectDataBox = (Rect3d) dxfData.getBoundingBox().clone();

		if (! rectDataBox.isValidZ()) {

			rectDataBox.minZ = -999.0;
			rectDataBox.maxZ = -999.0;
		}
		DXFScene dxfScene = null;

		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {

			// The data rectangle is added to the 3D scene before the geometry is loaded.
			trunkScene.addMapRectangle(rectDataBox, false);

			Vector3d offsetVector = trunkScene.getOffsetVector();
			try {
				double elevation2D = appMediator.getElevation2D();
				// Uses the scene's offset vector and the current 2D elevation; the scene is stored
				// back in dxfData so that the data and its display are linked.
				dxfScene = new DXFLoader().load(dxfData, false, offsetVector, elevation2D, true, true, true, 0.0, null);
				trunkScene.addMapGroup(dxfScene.getSceneGroup());
				dxfData.setDxfScene(dxfScene);
			}
			catch (OutOfMemoryError e) {
				// On running out of memory, the file is reported and a warning is shown, and the
				// method returns before the mediator and the tree node are created, so the file
				// does not appear in the data tree.
				System.gc();
				landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				return;
			}
		}

		// When there is no 3D scene, dxfScene is still null, and the mediator and tree node are
		// created without a scene.
		DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
		appMediator.addDxfMediator(dxfMediator);

		DataManager dataManager = appMediator.getDataManager();
		dataManager.addDxfNode(fileOpenGml.getName(), dxfMediator);
	}

	/**
	　* 表示用描画データを作成し、マップデータのツリーノードに追加します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @param arrayListTriPoint ヒモづけ作業用 CityGML関連付け3Dポリゴン座標
	　* @return メッシュが有る場合 true、無い場合 false
	　*/
	private boolean process20(File fileOpenGml, CityGmlFile cityGmlFile, ArrayList arrayListTriPoint) {

		// Needed when only the texture option built no list in process04, because the
		// inside-polygon option alone still requires a list here.
		if (arrayListTriPoint == null) {

			arrayListTriPoint = new ArrayList();
		}

		// □地形要素:ReliefFeature の三角形
		if (cityGmlOpen0Panel.isShowReleifFeature()) {

			CityGmlReliefFeature[] cityGmlReliefFeatureAll = cityGmlFile.getCityGmlReliefFeature();

			if (cityGmlReliefFeatureAll != null) {

				for (int i=0; i<cityGmlReliefFeatureAll.length; i++) {

					// Relief triangles are appended after any triangles left by the process10
					// getters, so both end up in one TIN.
					TriPoint[] triPointAll = cityGmlFile.getTriPoint(cityGmlReliefFeatureAll[i]);
					if (triPointAll != null) {

						for (int j=0; j<triPointAll.length; j++) {

							arrayListTriPoint.add(triPointAll[j]);
						}
					}
				}
			}
		}

		// 三角形を TINメッシュにして表示
		if (arrayListTriPoint.isEmpty()) {

			return false;
		}

		// The triangles are copied into an array before tiling, so later additions to the list do
		// not affect the TIN.
		TriPoint[] triPointAll = TriPointUtil.systemArraycopy(arrayListTriPoint);

		process21(fileOpenGml, triPointAll);

		return true;
	}

	/**
	　* 表示用描画データを作成し、マップデータのツリーノードに追加します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param triPointAll 処理対象 ３角形配列
	　*/
	private void process21(File fileOpenGml, TriPoint[] triPointAll) {

		// 地形要素:リリーフ TIN ポイント
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a 3D scene nothing is added, yet process20 has already returned true for this
		// file.
		if (trunkScene == null) {

			return;
		}
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPointAll);

		trunkScene.addMapRectangle((Rect3d) triPointTile.getRect3d().clone(), false);

		Vector3d offsetVector = appMediator.getOffsetVector();
		TINScene tinScene = new TINScene();

		// Tiles are visited by code 0 through 35; empty or missing tiles add nothing to the scene.
		for (int meshCode=0; meshCode<36; meshCode++) {

			ArrayList arrayListTriPoint = triPointTile.getTriPointList(meshCode);

			if (arrayListTriPoint == null || arrayListTriPoint.size() == 0) {

				continue;
			}
			tinScene.addTriPoint(arrayListTriPoint, meshCode, 0, offsetVector);
		}
		tinScene.setVisible(true);

		tinScene.setPickable(true);
		// The group is compiled after visibility and picking are set and before it is attached to
		// the scene.
		tinScene.getSceneGroup().compile();

		trunkScene.addTinGroup(tinScene.getSceneGroup());

		int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 20, fileOpenGml.getName(),
											fileOpenGml, appMediator);
		appMediator.addTinMediator(0, tinMediator);

		DataManager dataManager = appMediator.getDataManager();
		// The tree node is created with the offset code derived from the scene's elevation offset,
		// so the node matches how the scene is displayed.
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(),
								offsetCode, false));
	}

	/**
	　* テクスチャ画像ごとに表示用描画データを作成します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @return 常に true
	　*/
	private boolean process30(File fileOpenGml, CityGmlFile cityGmlFile) {

		CityGmlParameterizedTexture[] cityGmlParameterizedTextureAll = cityGmlFile.getCityGmlParameterizedTexture();

		if (cityGmlParameterizedTextureAll != null) {

			// Each parameterized texture is handled on its own; one failing in process31 does not
			// stop the others.
			for (int i=0; i<cityGmlParameterizedTextureAll.length; i++) {

				process31(fileOpenGml, cityGmlFile, cityGmlParameterizedTextureAll[i]);
			}
			return true;
		}
		return true;
	}

	/**
	　* １枚のテクスチャ画像の処理をします.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @param cityGmlParameterizedTexture １枚のテクスチャ画像 情報
	　* @return 表示した場合 true
	　*/
	private boolean process31(File fileOpenGml, CityGmlFile cityGmlFile, CityGmlParameterizedTexture cityGmlParameterizedTexture) {

		File fileOpenTif = cityGmlParameterizedTexture.getFileImage();

		// A texture without an image file, or without an id-to-coordinates map, is skipped and
		// logged.
		if (fileOpenTif == null) {

			Chk.wrt("CityGmlOpen0Action::process31 fileOpenTif is null");
			return false;
		}
		HashMap hashMapIdTextureCoordinates = cityGmlParameterizedTexture.getHashMapIdTextureCoordinates();

		if (hashMapIdTextureCoordinates == null) {

			Chk.wrt("CityGmlOpen0Action::process31 hashMapIdTextureCoordinates is null");
			return false;
		}
		ArrayList arrayListPolygonOutise = new ArrayList();
		// Only LOD2 building polygons can carry textures here; with LOD2 display off, the list
		// stays empty and the method returns false below.
		if (cityGmlOpen0Panel.isShowLod2()) {

			boolean lod2Whole = cityGmlOpen0Panel.isLod2Whole();
			boolean lod2GroundSurface = cityGmlOpen0Panel.isLod2GroundSurface();
			boolean lod2RoofSurface = cityGmlOpen0Panel.isLod2RoofSurface();

			String[] tagNameCandidate = {
				"lod2Solid",
			};
			for (int i=0; i<tagNameCandidate.length; i++) {
				String surfaceType = null;
				if (lod2GroundSurface) {
					surfaceType = "GroundSurface";
				} else if (lod2RoofSurface) {
					surfaceType = "RoofSurface";
				}

				ArrayList arrayListPolygon = new ArrayList();
				// A fresh list is passed for each tag, so the shared triangle list from process04
				// is not filled here.
				PolygonOutside[] polygonAll0 = cityGmlFile.getPolygonOutsideBuilding(tagNameCandidate[i], surfaceType, arrayListPolygon);

				if (polygonAll0 != null) {

					for (int w=0; w<polygonAll0.length; w++) {

						// 外周にテクスチャ座標が有るポリゴンのみ対象とする
						boolean createPolygonOutside = false;
						// A polygon is kept only if its outer ring's gml id has texture
						// coordinates with a polyline in this image's map; the coordinates are
						// stored on the ring's data set for the second pass below.
						CityGmlDataSet cityGmlDataSet = (CityGmlDataSet) polygonAll0[w].getTemporary();
						if (cityGmlDataSet != null) {
							String gml_id_LineRing = cityGmlDataSet.get_gml_id_LineRing();

							if (gml_id_LineRing != null && gml_id_LineRing.length() > 0) {
								CityGmlTextureCoordinates cityGmlTextureCoordinates = (CityGmlTextureCoordinates)
									hashMapIdTextureCoordinates.get(gml_id_LineRing);

								if (cityGmlTextureCoordinates != null) {
									Polyline2d polyline2dTexture = cityGmlTextureCoordinates.getPolyline2d();
									if (polyline2dTexture != null) {
										cityGmlDataSet.setPolyline2dTexture(polyline2dTexture);
										createPolygonOutside = true;
									}
								}
							}
						}
						// Inner rings get their own texture coordinates when their ids are found,
						// but a match on an inner ring alone does not keep the polygon.
						PolygonInside[] polygonInsideAll = polygonAll0[w].getPolygonInside();
						if (polygonInsideAll != null) {
							for (int k=0; k<polygonInsideAll.length; k++) {
								cityGmlDataSet = (CityGmlDataSet) polygonInsideAll[k].getTemporary();
								if (cityGmlDataSet != null) {
									String gml_id_LineRing = cityGmlDataSet.get_gml_id_LineRing();

									if (gml_id_LineRing != null && gml_id_LineRing.length() > 0) {
										CityGmlTextureCoordinates cityGmlTextureCoordinates = (CityGmlTextureCoordinates)
											hashMapIdTextureCoordinates.get(gml_id_LineRing);

										if (cityGmlTextureCoordinates != null) {
											Polyline2d polyline2dTexture = cityGmlTextureCoordinates.getPolyline2d();
											if (polyline2dTexture != null) {
												cityGmlDataSet.setPolyline2dTexture(polyline2dTexture);
											}
										}
									}
								}
							}
						}
						if (createPolygonOutside) {
							arrayListPolygonOutise.add(polygonAll0[w]);
						}
					}
				}
			}
		}
		// 処理030

		if (arrayListPolygonOutise.isEmpty()) {

			Chk.wrt("CityGmlOpen0Action::process31　arrayListPolygonOutise is empty　for fileOpenTif = " + fileOpenTif.getAbsolutePath());
			return false;
		}
		ArrayList arrayListTriPoint = new ArrayList();
		PolygonOutside[] polygonAllOutside = PolygonOutsideUtil.systemArraycopy(arrayListPolygonOutise);
		// 配列化完了
		for (int i=0; i<polygonAllOutside.length; i++) {
			ArrayList arrayListPolyline2d = new ArrayList();
			ArrayList arrayListPolyline3d = new ArrayList();

			// outerBoundaryIs
			CityGmlDataSet cityGmlDataSet = (CityGmlDataSet) polygonAllOutside[i].getTemporary();
			TriPoint[] triPointAll = cityGmlDataSet.getTriPoint();
			Polyline2d polyline2dTexture = cityGmlDataSet.getPolyline2dTexture();

			// 配列化
			arrayListPolyline2d.add(polyline2dTexture);
			// The 2D texture rings and the 3D rings are added in the same order, outer ring first
			// and then each inner ring, so that index i in one list matches index i in the other.
			arrayListPolyline3d.add(polygonAllOutside[i].createPolyline3d());

			// innerBoundaryIs
			PolygonInside[] polygonInsideAll = polygonAllOutside[i].getPolygonInside();
			if (polygonInsideAll != null) {

				for (int k=0; k<polygonInsideAll.length; k++) {

					cityGmlDataSet = (CityGmlDataSet) polygonInsideAll[k].getTemporary();
					Polyline2d polyline2dTextureInside = cityGmlDataSet != null ? cityGmlDataSet.getPolyline2dTexture() : null;
					// 配列化（内周にテクスチャ座標が無い場合は外周のものを使う）
					arrayListPolyline2d.add(polyline2dTextureInside != null ? polyline2dTextureInside : polyline2dTexture);
					arrayListPolyline3d.add(polygonInsideAll[k].createPolyline3d());
				}
			}
			// 処理040

			// 配列化
			Polyline2d[] polyline2dAll = Polyline2dUtil.systemArraycopy(arrayListPolyline2d);
			// TriPoint 各点にテクスチャ座標を設定
			if (! TriPointUtil.setTextureCoordinate(triPointAll, Polyline3dUtil.systemArraycopy(arrayListPolyline3d), polyline2dAll)) {

				ErrorLog.println("CityGmlOpen0Action::process31 setTextureCoordinate is faile");
				return false;
			}

			for (int k=0; k<triPointAll.length; k++) {

				arrayListTriPoint.add(triPointAll[k]);
			}
		}
		// 処理050

		if (arrayListTriPoint.isEmpty()) {
			ErrorLog.println("CityGmlOpen0Action::process31 arrayListTriPoint is empty");
			return false;
		}
		// Runs only when at least one triangle with texture coordinates was collected.
		process32(fileOpenGml, cityGmlFile, cityGmlParameterizedTexture, fileOpenTif, arrayListTriPoint);

		return true;
	}

	/**
	　* １枚のテクスチャ画像座標が付加されたＴＩＮを表示し、マップデータのツリーノードに追加します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @param cityGmlParameterizedTexture １枚のテクスチャ画像 情報
	　* @param fileOpenTif 読み込み画像ファイル
	　* @param arrayListTriPoint テクスチャ座標を設定した三角形
	　*/
	private void process32(File fileOpenGml, CityGmlFile cityGmlFile, CityGmlParameterizedTexture cityGmlParameterizedTexture,
						File fileOpenTif, ArrayList arrayListTriPoint) {

		TriPoint[] triPointAll = TriPointUtil.systemArraycopy(arrayListTriPoint);

		// 三角形を包含する範囲の Texture2D[]
		Rect2d rect2d = new Rect2d();

		// The rectangle covers every triangle, so the image area loaded by PartTextures covers the
		// whole mesh.
		rect2d.expand(triPointAll);
		PartTextures partTextures = new PartTextures(rect2d);

		Texture2D[] texture2DAll = partTextures.loadTexture(fileOpenTif, true, new Rect2d(rect2d.minX, rect2d.minY,
					rect2d.maxX, rect2d.maxY), appMediator.getLandFrame());

		TINScene tinScene = new TINScene(null, texture2DAll, true, true);

		tinScene.setPickable(true);

		Vector3d offsetVector = appMediator.getOffsetVector();
		// Texture coordinates are shifted to the loaded image parts before the triangles are added
		// under tile code 35.
		tinScene.addTriPoint(partTextures.shiftTexCoord(arrayListTriPoint, null), 35, offsetVector);

		tinScene.getSceneGroup().compile();
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// The scene is checked only after the texture is loaded and compiled; without a scene,
		// nothing is registered and the method returns.
		if (trunkScene == null) {

			return;
		}
		trunkScene.addTinGroup(tinScene.getSceneGroup());

		// 画像ファイルの座標指定含めビューに追加

		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPointAll);
		triPointTile.setReadFromFile();

		int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
		// The name shown in the tree combines the GML and image file names, for example "a.gml
		// b.tif"; the file given to the mediator is a path with that name in the image's folder,
		// not the image file itself.
		String tedoFileName = fileOpenGml.getName() + " " + fileOpenTif.getName();
		fileOpenTif = new File(fileOpenTif.getParent(), tedoFileName);

		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 2, tedoFileName,
											fileOpenTif, appMediator);
		appMediator.addTinMediator(0, tinMediator);

		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(),
								offsetCode, false, true));
	}

	/**
	　* 対象の地物要素を集めて、JPGIS データとして表示します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @return 地物が有る場合 true、無い場合 false
	　*/
	private boolean process40(File fileOpenGml, CityGmlFile cityGmlFile) {

Chk.wrt("CityGmlOpen0Action::process40 called");
		boolean coordLatitudeLongitude = false;
		int coordSystemNumber = 0; // 0: 指定しない

		// Coordinates are treated as latitude and longitude only when the file says so; only then
		// is the panel's coordinate system number used, otherwise 0 means none.
		if (cityGmlFile.isCoordBl()) {
			coordLatitudeLongitude = true;
			coordSystemNumber = cityGmlOpen0Panel.getCoordSystemNumber();
		}

		String[] targetLocalName = {
			"Annotation",  // 注記
			"BreaklineRelief",
			"Bridge",
			"Building",
			"CityFurniture",
			"LandUse",
			"MassPointRelief",
			"OtherConstruction",
			"Railway",
			"ReliefFeature",
			"Road",
			"Track",
			"Tunnel",
			"Vegetation",  // 植生
			"WaterBody"
		};
		ArrayList arrayListElement = new ArrayList();
		// Elements are gathered in the order of this list, so all Annotation elements come before
		// BreaklineRelief and so on.
		for (int i=0; i<targetLocalName.length; i++) {

			Element[] elementAll = cityGmlFile.getElementByLocalName(targetLocalName[i]);

			if (elementAll != null) {

				Chk.wrt("CityGmlOpen0Action::process40 localName[" + i + "] = " + targetLocalName[i] + " elementFeature length = " + elementAll.length);
				for (int j=0; j<elementAll.length; j++) {

					arrayListElement.add(elementAll[j]);
				}
			}
		}

		if (arrayListElement.isEmpty()) {

			Chk.wrt("CityGmlOpen0Action::process40 arrayListElement is empty for fileOpenGml = " + fileOpenGml.getAbsolutePath());
			return false;
		}
		// The elements are copied into an array before conversion; an empty list has already
		// returned false above.
		Element[] elementAll = XMLElementUtil.systemArraycopy(arrayListElement);
Chk.wrt("CityGmlOpen0Action::process40 elementFeature length = " + elementAll.length);

		return process41(fileOpenGml, coordLatitudeLongitude, coordSystemNumber, cityGmlFile, elementAll);
	}

	/**
	　* XML要素を JPGIS データに変換して表示します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param coordLatitudeLongitude XMLファイルの座標値は緯度経度である時 true
	　* @param coordSystemNumber coordLatitudeLongitude = true のとき、座標系番号。指定しない場合は 0
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @param elementAll 処理対象 XML要素 列挙
	　* @return 地物が有る場合 true、無い場合 false
	　*/
	private boolean process41(File fileOpenGml, boolean coordLatitudeLongitude, int coordSystemNumber,
												CityGmlFile cityGmlFile, Element[] elementAll) {

Chk.wrt("CityGmlOpen0Action::process41 elementFeature length = " + elementAll.length);
		boolean hasMesh = false;

		// The XS data, the schema map and a new code table are passed to JPGISData as they stand;
		// every feature of this file is added to that single JPGISData.
		JXSData jXSData = null;

		JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();

		HashMap hashMapXsOfKs = null;

		SpacialRef spacialRef = new SpacialRef();
		JPGISData jpgisData = new JPGISData(fileOpenGml.getAbsolutePath(), fileOpenGml.getName(), jXSData, jpgisCodeTable, hashMapXsOfKs, spacialRef);

		for (int i=0; i<elementAll.length; i++) {

			// Each element is converted on its own; the result is true if at least one element
			// produced a feature with live geometry.
			if (process42(fileOpenGml, coordLatitudeLongitude, coordSystemNumber, cityGmlFile, elementAll[i], jpgisData)) {

				hasMesh = true;
			}
		}

		if (hasMesh) {

			// The collected data is handed to the JPGIS display path only when some feature was
			// added, so an empty file adds nothing.
			JPGISReadAction.process5(jpgisData, true, true, appMediator);
		}
		return hasMesh;
	}

	/**
	　* １つの XML要素を JPGIS 地物に変換して追加します.
	　*
	　* @param fileOpenGml 処理対象 (.gml)ファイル
	　* @param coordLatitudeLongitude XMLファイルの座標値は緯度経度である時 true
	　* @param coordSystemNumber coordLatitudeLongitude = true のとき、座標系番号。指定しない場合は 0
	　* @param cityGmlFile 処理対象 (.gml)ファイル
	　* @param element 処理対象 XML要素
　　　* @param jpgisData 親データ
	　* @return ジオメトリが有る場合 true、無い場合 false
	　*/
	private boolean process42(File fileOpenGml, boolean coordLatitudeLongitude, int coordSystemNumber,
									CityGmlFile cityGmlFile, Element element, JPGISData jpgisData) {

		String nodeNameType = XMLUtil.getLocalName(element);
		String nodeNameFeatureSuffix = null;
		// With DOM, a missing attribute gives an empty string, not null, so id and uuid are never
		// null here.
		String gmlIdValue = element.getAttribute("id");
		String uuudValue = element.getAttribute("uuid");

		JPGISFeature jpgisFeature = new JPGISFeature(nodeNameType, nodeNameFeatureSuffix, gmlIdValue, uuudValue, jpgisData);

		JXSData jXsData = null;
		HashMap hashMapXSOfKS = null;
		// Element の属性と要素情報を設定
		jpgisFeature.setJpgisAttribute0(element, jXsData, hashMapXSOfKS, false);
		jpgisFeature.setElementInfo(element, jXsData, hashMapXSOfKS, null, false);

		CityGmlFeature cityGmlFeature = new CityGmlFeature(element);
		String[] candidate0 = {
			"lod0Geometry",
			"lod0MultiCurve",
			"lod0Network",
			"lod0RoofEdge",
			"lod1MultiSurface",
			"ReliefFeature"
		};
		String surfaceType = null;
		HashMap hashMapIdTextureCoordinates = null;
		ArrayList arrayListPolygonOutise = null;
		// Points, polylines and polygons are all looked up under the same candidate tags, so one
		// element can produce all three kinds of geometry.
		Point3s[] point3sAll = cityGmlFeature.getPoint3s(candidate0, coordLatitudeLongitude, coordSystemNumber);

		if (point3sAll != null) {

			int geomCount = 0;
			String label = null;
			// 注記の場合、label 要素の文字列を取得
			if (nodeNameType.indexOf("Annotation") >= 0) {

				Element labelElement = XMLUtil.searchFirstElementNest(element, "label");
				if (labelElement != null) {

					label = XMLUtil.getTextString(labelElement);
				}
			}
			if (label != null && label.length() > 0) {

				Chk.wrt("CityGmlOpen0Action::process42 Annotation");
				for (int i=0; i<point3sAll.length; i++) {

					jpgisFeature.addGeom(new JPGISAnnotation(point3sAll[i].x, point3sAll[i].y, point3sAll[i].z, 0, label, nodeNameType, null, true, false, jpgisFeature));
					geomCount++;
				}
			}
			else {
				for (int i=0; i<point3sAll.length; i++) {

					jpgisFeature.addGeom(new JPGISPoint(point3sAll[i].x, point3sAll[i].y, point3sAll[i].z, true, false, jpgisFeature));
					geomCount++;
				}
			}
			Chk.wrt("CityGmlOpen0Action::process42 point count = " + geomCount);
		}

		Polyline3s[] polyline3sAll = cityGmlFeature.getPolyline3s(candidate0, coordLatitudeLongitude, coordSystemNumber);
		if (polyline3sAll != null) {

			int geomCount = 0;

			// All polylines of the element go into one curve, so the count logged here is always
			// 1.
			jpgisFeature.addGeom(new JPGISCurve(true, polyline3sAll, true, false, jpgisFeature));
			geomCount++;
			Chk.wrt("CityGmlOpen0Action::process42 polyline count = " + geomCount);
		}

		// No surface filter, texture map or collecting list is passed, so polygons are read
		// without texture matching.
		PolygonOutside[] polygonAll = cityGmlFeature.getPolygonOutside(candidate0, surfaceType, coordLatitudeLongitude, coordSystemNumber,
				hashMapIdTextureCoordinates, arrayListPolygonOutise);

		if (polygonAll != null) {

			int geomCount = 0;
			for (int i=0; i<polygonAll.length; i++) {

				Polyline3d[] polyline3dAll = polygonAll[i].getPolyline3dAll();

				// Each polygon becomes one curve made of its ring polylines.
				jpgisFeature.addGeom(new JPGISCurve(false, polyline3dAll, true, false, jpgisFeature));
				geomCount++;
			}
			Chk.wrt("CityGmlOpen0Action::process42 polygon count = " + geomCount);
		}

		// A feature without live geometry is dropped, so the caller can count only elements that
		// show something.
		if (jpgisFeature.hasAliveGeom()) {

			jpgisData.addFeature(jpgisFeature);
			return true;
		}
Chk.wrt("CityGmlOpen0Action::process42 not geometry");
		return false;
	}
}
