/*
 * Lets the user choose GeoJSON files or whole folders in a file chooser that carries an options
 * panel, then turns each file into shape data and adds it to the 2D and 3D views, the data tree,
 * and optionally an annotation list and a TIN surface. processDialog, or processDialogForBatch,
 * must run before process00, because it builds the chooser and panel whose selection and options
 * are read later. process02 walks the selections, process03 searches folders recursively, and
 * process04 and process05 read, parse and convert one file. process06 registers each resulting
 * SHPData, and processShowTin0/1 build its TIN. The superclass flag measureCanceled is checked
 * between steps so a cancel stops the work early.
 */
package jp.co.welratro.application.geojson;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;

import jp.co.welratro.file.geojson.GeoJsonData;
import jp.co.welratro.file.geojson.GeoJsonFileFilter;
import jp.co.welratro.file.geojson.GeoJsonReadUtil;

import ixdefen.file.shp.SHPColor;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.loader.TINSceneUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * GeoJSONファイル 読み込み
 */
public class GeoJsonRead0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of these four names gets its own code, used both when the chooser's start folder is
	 * restored and when the chosen path is saved, so each menu entry remembers its own folder; a
	 * menu name matching none of them does neither.
	 */
	public static final String MENU_NAME_0 = "開く GeoJSON(.geojson)";
	public static final String MENU_NAME_1 = "開く GeoJSON(.geojson) 1";
	public static final String MENU_NAME_2 = "開く GeoJSON(.geojson) 2";
	public static final String MENU_NAME_3 = "開く GeoJSON(.geojson) 3";

	/**
	 * Number of decimal places passed to Fmt.fmt for the extents, width and height reported for
	 * each shape data set.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Built once by createFileChooser and then reused, so the selection and the panel's options
	 * carry over between invocations; process02 and the panel getters need both to exist before
	 * process00 runs.
	 */
	private JFileChooser jFileChooser;
	private GeoJsonRead0Panel geoJsonRead0Panel;

	// コンストラクター
	public GeoJsonRead0Action( final String menuName, final AppMediator appMediator ) {
		super( menuName, appMediator );
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
	}

	/**
	 * GeoJSONファイルダイアログ表示（アクション起動時のダイアログ起動）
	 * 
	 * @return boolean true：ファイル選択完了　false：キャンセル
	 */
	@Override
	public boolean processDialog() {
		// Passes no drop info, so the chooser opens with no files preselected.
		return processDialog( null );
	}

	/**
	 * GeoJSONファイルダイアログ表示（アクション起動時のダイアログ起動）
	 * ファイルドロップで起動された場合、ファイルを選択状態にする
	 * 
	 * @param geoJsonDragAndDropInfo ファイルドロップ情報
	 * @return boolean true：ファイル選択完了　false：キャンセル
	 */
	@Override
	public boolean processDialog( final DragAndDropInfo geoJsonDragAndDropInfo ) {
		processCheckLicense();

		// 開く GeoJSONダイアログ
		landReport.report( Reportable.REPORT, menuName );
		landReport.report( Reportable.REPORT, "GeoJSONファイルの.geojsonあるいはフォルダを選択してください" );
		landReport.report( Reportable.REPORT,
				"フォルダの選択は、フォルダ階層の全ての.geojsonファイル選択となります" );
		// The instructions go to the report panel and it is brought forward before the modal
		// chooser blocks.
		appMediator.popReportPanel();

		// null marks an interactive run; the chooser and panel are only built on the first call,
		// so a later argument would have no effect.
		createFileChooser( null );

		// The options panel is reset every time before the dialog is shown.
		geoJsonRead0Panel.initialize();

		// ファイルドロップで起動された場合、ファイルを選択状態にする
		if (geoJsonDragAndDropInfo != null) {
			File[] selectedFiles = geoJsonDragAndDropInfo.getSelectedFile();
			if (selectedFiles != null && ( selectedFiles.length > 0 )) {
				// The chooser opens in the parent folder of the first dropped item, and all
				// dropped items are preselected.
				jFileChooser.setCurrentDirectory( selectedFiles[0].getParentFile() );
				jFileChooser.setSelectedFiles( selectedFiles );
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Any result other than approve, such as cancel or an error, returns false with nothing
		// saved.
		if (jFileChooser.showOpenDialog( landFrame ) != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		//選択されたファイルの取得。ファイルが正常に選択されれば1つ目を取得する
		File selectedFile = jFileChooser.getSelectedFile();
		// With multi-selection on, getSelectedFile gives the first chosen item; null means nothing
		// was chosen.
		if (selectedFile == null) {
			return false;
		}

		// Options are checked only after the dialog closes; invalid settings abort like a cancel,
		// before the folder is remembered.
		if (!geoJsonRead0Panel.checkValid()) {
			return false;
		}

		// 選択したディレクトリを記録
		if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_0 ) == 0) {
			// 開く GeoJSON(.geojson)
			appMediator.setDirectory( selectedFile, 1040, null );
		} else if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_1 ) == 0) {
			// 開く GeoJSON(.geojson) 1
			appMediator.setDirectory( selectedFile, 1041, null );
		} else if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_2 ) == 0) {
			// 開く GeoJSON(.geojson) 2
			appMediator.setDirectory( selectedFile, 1042, null );
		} else if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_3 ) == 0) {
			// 開く GeoJSON(.geojson) 3
			appMediator.setDirectory( selectedFile, 1043, null );
		}

		// 複数ファイル選択情報を設定
		geoJsonRead0Panel.updateIni( false, null );

		// At this point files are chosen and the options are valid; process00 will read
		// jFileChooser's selected files.
		return true;
	}

	/**
	 * GeoJSONファイルダイアログ表示
	 * バッチ処理起動用
	 * @param geoJsonFile バッチ処理ファイル
	 * @param landReport BatchReport
	 */
	public void processDialogForBatch( final File geoJsonFile, final Reportable landReport ) {

		// The batch path shows no dialog; it only prepares the chooser and panel so process00 can
		// use them.
		processCheckLicense();

		createFileChooser( geoJsonFile );

		// 複数ファイル選択情報の設定
		geoJsonRead0Panel.initialize();
	}

	/**
	 * ファイル選択コンポーネント作成
	 * 
	 * @param geoJsonFile バッチ処理ファイル。非バッチ処理はnull
	 */
	private void createFileChooser( final File geoJsonFile ) {
		// ファイル選択コンポーネント作成

		if (jFileChooser == null) {
			String className = Util.getClassName();
			// This block runs only on the first call, so the title, filter, panel, batch file and
			// start folder are fixed by that call's menuName and argument.
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle( menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応" );
			jFileChooser.setMultiSelectionEnabled( true );
			// Allowing directories together with multi-selection lets whole folders be chosen;
			// process02 sends them to process03 for a recursive search.
			jFileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
			// The filter affects only what the dialog lists; process03 and process04 check the
			// .geojson extension themselves.
			jFileChooser.setFileFilter( new GeoJsonFileFilter() );

			geoJsonRead0Panel = new GeoJsonRead0Panel( menuName, className, geoJsonFile, jFileChooser, landReport );

			// On a tablet the panel is wrapped in AccessoryPanelForTablet; otherwise the panel
			// itself is the accessory.
			if (RunEnvironment.isTablet()) {
				jFileChooser.setAccessory( new AccessoryPanelForTablet( jFileChooser, geoJsonRead0Panel ) );
			} else {
				jFileChooser.setAccessory( geoJsonRead0Panel );
			}

			geoJsonRead0Panel.setJFrame( appMediator.getLandFrame() );
			geoJsonRead0Panel.setJFileChooser( jFileChooser );

			SwingUtil.increaseFileChooserHeight( jFileChooser );

			// Restores this menu's remembered start folder using the same code that processDialog
			// saves the chosen path under.
			if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_0 ) == 0) {
				// 開く GeoJSON(.geojson)
				appMediator.updateCurrentDirectory( jFileChooser, 1040 );
			} else if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_1 ) == 0) {
				// 開く GeoJSON(.geojson) 1
				appMediator.updateCurrentDirectory( jFileChooser, 1041 );
			} else if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_2 ) == 0) {
				// 開く GeoJSON(.geojson) 2
				appMediator.updateCurrentDirectory( jFileChooser, 1042 );
			} else if (menuName.compareTo( GeoJsonRead0Action.MENU_NAME_3 ) == 0) {
				// 開く GeoJSON(.geojson) 3
				appMediator.updateCurrentDirectory( jFileChooser, 1043 );
			}
		}
	}

	/**
	 * GeoJSONファイル読み込み
	 * 
	 * @return boolean 常に true
	 */
	@Override
	public boolean process00( final CheckInfo welraTroVersionNo, final CheckInfo xEast, final Rect3d huWhRect3d ) {

		// GeoJsonファイルを読み込む
		process01( welraTroVersionNo, xEast, huWhRect3d );

		// Returns true however many files were read; the outcome is written to landReport instead.
		return true;
	}

	/**
	 * GeoJSONファイルを読み込む
	 */
	private void process01( final CheckInfo welraTroVersionNo, final CheckInfo xEast, final Rect3d huWhRect3d ) {

		process02( welraTroVersionNo );
	}

	/**
	 * 選択されたファイル・フォルダ（ディレクトリ）からGeoJSONファイルを読み込む
	 */
	private void process02( final CheckInfo welraTroVersionNo ) {

		// Captured before loading; the flag given to update2DArea is true only when no data box
		// existed before this load.
		Rect3d totalDataBox = appMediator.getTotalDataBox();

		// Counts files that were read successfully, whether chosen directly or found inside chosen
		// folders. For example, one folder holding 3 readable .geojson files plus one chosen file
		// gives 4.
		int count = 0;
		File[] selectedFiles = jFileChooser.getSelectedFiles();
		for (int ii = 0; ii < selectedFiles.length; ii++) {
			if (selectedFiles[ii].isDirectory()) {
				// フォルダ
				count = count + process03( selectedFiles[ii], welraTroVersionNo );
			} else if (selectedFiles[ii].isFile()) {
				// ファイル
				if (process04( selectedFiles[ii], welraTroVersionNo )) {
					count++;
				}
			} else {
				// An entry that is neither a file nor a directory, such as one that no longer
				// exists, is logged and skipped.
				ErrorLog.println( "GeoJsonRead0Action::process1 unknown file " + selectedFiles[ii].getAbsolutePath() );
			}

			// Checked after each selection, so a cancel skips the remaining entries; data already
			// loaded stays loaded.
			if (measureCanceled) {
				break;
			}
		}

		// ２Ｄ表示範囲を更新できなかった場合は再描画
		if (!appMediator.update2DArea( totalDataBox == null )) {
			// The 2D view is redrawn only when update2DArea reports that it did not update the
			// display range.
			appMediator.draw2D();
		}

		// The shape file table is refreshed only when at least one file loaded; otherwise a
		// warning is reported.
		if (count > 0) {
			appMediator.updateShpFileTablePanel();
			landReport.report( Reportable.REPORT, count + "個のGeoJSONファイルをリードしました" );
		} else {
			landReport.report( Reportable.WARNING, "GeoJSONファイルをリードできませんでした" );
		}
	}

	/**
	 * 選択されたフォルダ（ディレクトリ）からGeoJSONファイルを検索
	 * 
	 * @param directory フォルダ（ディレクトリ）
	 * @return 読み込み数
	 */
	private int process03( final File directory, final CheckInfo welraTroVersionNo ) {

		int count = 0;
		// listFiles returns null when the path cannot be listed, for example after an I/O error.
		File[] files = directory.listFiles();

		if (files == null)
			return 0;
		int fileCount = files.length;
		if (fileCount == 0)
			return 0;

		for (int ii = 0; ii < fileCount; ii++) {
			// Depth-first: each subfolder is searched fully before the next entry at this level.
			if (files[ii].isDirectory()) {
				// フォルダ
				count = count + process03( files[ii], welraTroVersionNo );
			} else if (files[ii].isFile() && Util.isSameExtension( files[ii], "geojson" )) {
				// ファイル
				if (process04( files[ii], welraTroVersionNo )) {
					count++;
				}
			}

			// A cancel stops this level; every caller also checks the flag, so all levels of
			// recursion unwind.
			if (measureCanceled) {
				break;
			}
		}

		return count;
	}

	/**
	 * GeoJSONファイルを読み込む
	 * 
	 * @param geoJsonFile GeoJSONファイル
	 * @return boolean ファイルを読み込めたか　true：読み込めた　false：読み込めなかった
	 */
	private boolean process04( final File geoJsonFile, final CheckInfo welraTroVersionNo ) {

		// Files chosen directly in the dialog arrive here unfiltered, so the extension is checked
		// here; false counts as not read.
		if (!StringUtil.isSameExtension( geoJsonFile.getName(), "geojson" )) {
			return false;
		}

		// The blank report line below is written after every attempt, successful or not, to
		// separate the output of each file.
		boolean readOK = process05( geoJsonFile, welraTroVersionNo );

		// 空行書き込み
		appMediator.getLandReport().report( Reportable.REPORT, " " );

		return readOK;
	}

	/**
	 * GeoJSONファイルを読み込む
	 * 
	 * @param geoJsonFile GeoJSONファイル
	 * @return boolean ファイルを読み込めたか　true：読み込めた　false：読み込めなかった
	 */
	private boolean process05( final File geoJsonFile, final CheckInfo welraTroVersionNo ) {

		// A missing file is only logged through Chk.wrt and counts as not read.
		if (!geoJsonFile.exists()) {
			Chk.wrt( "GeoJsonRead0Action::process05 no file " + geoJsonFile.getAbsolutePath() );
			return false;
		}

		// ＧｅｏＪＳＯＮ読み込み
		String geoJsonString = GeoJsonReadUtil.readGeoJsonFile( geoJsonFile, this, landReport );
		Chk.wrt( "GeoJsonRead0Action::process05 after GeoJsonReadUtil.readGeoJsonFile" );
		if (measureCanceled) {
			return false;
		}

		// HashMapに変換
		Chk.wrt( "GeoJsonRead0Action::process05 before GeoJsonReadUtil.processStringToHashMap0" );
		// The parsed map is kept because processReportCoordSystem reads it again after the shape
		// data is built.
		HashMap geoJsonHashMap = GeoJsonReadUtil.processStringToHashMap0( geoJsonString, this, landReport );
		if (measureCanceled) {
			return false;
		}
		Chk.wrt( "GeoJsonRead0Action::process05 after GeoJsonReadUtil.processStringToHashMap0" );

		// GeoJSONデータ読み込み
		GeoJsonData geoJsonData = GeoJsonReadUtil.processCreateGeoJssnData( geoJsonHashMap, landReport );
		// null means the map could not be turned into GeoJSON data.
		if (geoJsonData == null) {
			return false;
		}
		if (measureCanceled) {
			return false;
		}
		Chk.wrt( "GeoJsonRead0Action::process05 after GeoJsonReadUtil.processCreateGeoJssnData" );

		File parentDir = geoJsonFile.getParentFile();
		String bodyName = StringUtil.getBodyName( geoJsonFile.getName() );

		// ＳＨＰデータ作成
		SHPData[] shpData = geoJsonData.createShpData0( new File( parentDir, bodyName + ".shp" ), landReport );
		// The shape name uses the GeoJSON file's folder and base name, so roads.geojson gives
		// roads.shp beside it. One file may yield several SHPData; none means failure.
		if (null == shpData || shpData.length == 0) {
			return false;
		}
		if (measureCanceled) {
			return false;
		}
		Chk.wrt( "GeoJsonRead0Action::process05 after geoJsonData.createShpData0" );

		int geoJsonFratreSize = geoJsonData.getGeoJsonFratreSize();
		landReport.reportOpen( geoJsonFile,
				"記録されている地物の数=" + Fmt.insertComma( geoJsonFratreSize ) );

		// 座標系を報告
		GeoJsonReadUtil.processReportCoordSystem( geoJsonHashMap, landReport );

		// ＳＨＰを画面に表示
		int recordCount = 0;
		// Each SHPData is handled on its own: an optional conversion to plane coordinates, then
		// registration through process06, then a report of its extents.
		for (int ii = 0; ii < shpData.length; ii++) {
			recordCount = shpData[ii].getRecordCountAlive();
			Chk.wrt( "GeoJsonRead0Action::process05 ii = " + ii + " recordCount = " + Fmt.insertComma( recordCount ) );

			// 平面直角座標系への変換指定の場合に変換
			if (geoJsonRead0Panel.isTransformToXy()) {
				// A clone of the bounding box is logged and tested, so the shape's own box is not
				// touched here.
				Rect3d rect3d = (Rect3d) ( shpData[ii].getBoundingBox() ).clone();
				Chk.wrt( "GeoJsonRead0Action::process05 ii = " + ii + " rect3d.minX = " + rect3d.minX );
				Chk.wrt( "GeoJsonRead0Action::process05 ii = " + ii + " rect3d.maxX = " + rect3d.maxX );
				Chk.wrt( "GeoJsonRead0Action::process05 ii = " + ii + " rect3d.minY = " + rect3d.minY );
				Chk.wrt( "GeoJsonRead0Action::process05 ii = " + ii + " rect3d.maxY = " + rect3d.maxY );
				if (rect3d != null && rect3d.isValidXY()) {
					// Converts only when the box looks like latitude and longitude according to
					// mayBeBl; data already in plane coordinates is left as it is.
					if (DecimalLatitudeAndLongitude.mayBeBl( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY )) {
						int coordSystemNumber = geoJsonRead0Panel.getCoordSystemNumber();
						boolean isJGD2000 = !geoJsonRead0Panel.isJGD20xx();

						appMediator.getLandReport().report(
								Reportable.REPORT,
								shpData[ii].getFileName() + " 平面直角座標系 " + coordSystemNumber + " に変換" );
						shpData[ii].transformBL2XY( isJGD2000, coordSystemNumber );
					}
				}
			}

			boolean showBox = geoJsonRead0Panel.isShowBox();
			// Point size 0 and a null colour keep the data's own size and colour, because
			// process06 applies only a positive size and a non-null colour.
			SHPMediator shapMediator = process06( shpData[ii], menuName, 0.0F, null, showBox, welraTroVersionNo );
			// null means 3D loading ran out of memory; that data set is then not reported, the
			// loop goes on, and process05 still returns true.
			if (null != shapMediator) {
				landReport.reportOpen( geoJsonFile, " -> " + shpData[ii].getFileName() + " レコード数="
						+ Fmt.insertComma( recordCount ) );
				// The box is read after any conversion, so the extents are reported in converted
				// units. Example: minX 100.5 and maxX 350.25 report a width of 249.750.
				Rect3d rect3d = shpData[ii].getBoundingBox();
				landReport.report( Reportable.REPORT,
						" 東西　" + Fmt.fmt( rect3d.minX, DECIMAL_PLACE_3 ) + " ～ "
								+ Fmt.fmt( rect3d.maxX, DECIMAL_PLACE_3 ) );
				landReport.report( Reportable.REPORT,
						" 南北　" + Fmt.fmt( rect3d.minY, DECIMAL_PLACE_3 ) + " ～ "
								+ Fmt.fmt( rect3d.maxY, DECIMAL_PLACE_3 ) );
				landReport.report( Reportable.REPORT,
						" 東西　" + "幅 " + Fmt.fmt( rect3d.maxX - rect3d.minX, DECIMAL_PLACE_3 ) );
				landReport.report( Reportable.REPORT,
						" 南北　" + "高" + Fmt.fmt( rect3d.maxY - rect3d.minY, DECIMAL_PLACE_3 ) );
			}
		}

		// Returns true once shape data was created, even if some data sets failed in process06.
		return true;
	}

	/**
	 * ＳＨＰトリーへ追加
	 * 
	 * @param shpData SHPDATA
	 * @param fileName メニュー名
	 * @param pointSize 点　大きさ
	 * @param color 色。nullの時は変更しない
	 * @param showBox Ｂｏｘ表示
	 * @return ＳＨＰＭｅｄｉａｔｏｒ。メモリ不足の時はnull
	 */
	private SHPMediator process06( final SHPData shpData, final String fileName, final float pointSize,
			final Color color, final boolean showBox, final CheckInfo welraTroVersionNo ) {

		// This local report object, taken from appMediator, hides the field inside this method.
		LandReport landReport = appMediator.getLandReport();

		// The colour and point size are overridden only when given; the two colour initialisations
		// below always run.
		if (null != color) {
			shpData.setColor2D( color );
		}

		if (pointSize > 0.0F) {
			shpData.setPointSize( pointSize );
		}

		shpData.initColor();
		shpData.initializeColorByColor();

		// データ表示の設定
		boolean show3D = geoJsonRead0Panel.isShowData();
		shpData.setShow3D( show3D );

		// ３Ｄ
		SHPScene shpScene = null;

		TrunkScene trunkScene = appMediator.getTrunkScene();
		// With no trunk scene no 3D scene is built; shpScene stays null and the mediator below is
		// created without one.
		if (null != trunkScene) {
			// ３Ｄ用長方形を追加
			Rect3d rect3d = shpData.getBoundingBox();
			// When Z is invalid, a clone gets both Z bounds set to -999.0, so the map rectangle is
			// flat and the shape's own box keeps its Z values.
			if (!rect3d.isValidZ()) {
				rect3d = (Rect3d) rect3d.clone();
				rect3d.minZ = -999.0;
				rect3d.maxZ = -999.0;
			}
			if (null != rect3d && rect3d.isValidXY()) {
				trunkScene.addMapRectangle( rect3d, false );
			}

			Vector3d offsetVector = trunkScene.getOffsetVector();

			// ３Ｄ TINを表示
			if (null != geoJsonRead0Panel && geoJsonRead0Panel.isTinCreate()) {
				// The TIN is built before the shape scene because processShowTin0 may set Z and
				// convert the data to 3D, which the loader below then sees.
				this.processShowTin0( shpData );
			}

			try {
				// ＳＨＰＬｏａｄｅｒ
				double elevation2D = appMediator.getElevation2D();
				// On OutOfMemoryError a warning, a separator and a dialog are shown and null is
				// returned; a map rectangle or TIN already added stays in the scene.
				shpScene = ( new SHPLoader() ).load( shpData, showBox, offsetVector, elevation2D, show3D );

				// Applies the same size and colour overrides to the 3D scene that were applied to
				// the 2D data above.
				if (pointSize > 0.0) {
					shpScene.setPointSize( pointSize );
				}

				if (null != color) {
					shpScene.setColor3f( new Color3fCompensate( color ) );
				}

				// ３Ｄへ表示
				trunkScene.addMapGroup( shpScene.getSceneGroup() );
			} catch (OutOfMemoryError e) {
				System.gc();
				// 「メモリ不足で処理を中断しました」
				landReport.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
				landReport.report( Reportable.SEPARATOR, null );
				appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
				return null;
			}
		}

		// ＳＨＰメディエーター作成
		SHPMediator shpMediator = new SHPMediator( shpData, shpScene, appMediator );
		// The mediator is registered with appMediator and the DataManager; the shape file name is
		// the tree node name and also the annotation group name below.
		appMediator.addShpMediator( shpMediator );

		// ＤａｔａＭａｎａｇｅｒへ追加
		DataManager dataManager = appMediator.getDataManager();
		String guWmFileName = shpData.getFileName();
		dataManager.addShpNode( guWmFileName, shpMediator, pointSize, showBox, false );

		// 属性をリストへ登録
		if (null != geoJsonRead0Panel && geoJsonRead0Panel.isListAttribute()) {
			// A null table name makes each entry use the record's full attribute message.
			this.processSetAttributeToList( guWmFileName, shpData, null, geoJsonRead0Panel.getListCount() );
		}

		return shpMediator;
	}

	/**
	 * 属性をリストへ登録
	 *
	 * @param guWmFileName SHPファイル名
	 * @param shpData ＳＨＰＤＡＴＡ
	 * @param tableName テーブル名
	 * @param listCount リストに追加する数
	 */
	private void processSetAttributeToList( final String guWmFileName, final SHPData shpData,
			final String tableName, final int listCount ) {

		// Nothing is listed for a shape without records.
		ArrayList list = shpData.getRecordList();
		if (null == list || list.size() == 0) {
			Chk.wrt( "GeoJsonRead0Action::processSetAttributeToList no record " + guWmFileName );
			return;
		}
		// リストの数が限界値を超えたらリスト表示をしない
		if (list.size() > listCount) {
			// The limit compares the total record count, dead records included. Example: listCount
			// 100 with 101 records lists nothing.
			return;
		}
		Object[] srcaArray = list.toArray();
		// 追加した属性の数（リストの番号に使用する）
		int addedCount = 0;

		for (int ii = 0; ii < srcaArray.length; ii++) {
			SHPRecord shpRecord = (SHPRecord) srcaArray[ii];

			// 有効なレコードのみを処理する
			if (shpRecord.hasAliveElem()) {
				// Only records with a live element are numbered, so numbers stay consecutive:
				// alive, dead, alive gives (1) and (2).
				addedCount++;
				// リストの番号
				String listNo = "(" + addedCount + ") ";
				// 属性
				String attribute = null;
				// With a table name, the attribute is appended only when it is non-null; otherwise
				// the general message is appended.
				if (null != tableName) {
					attribute = shpRecord.getAttributeString( tableName );
					if (null != attribute) {
						listNo = listNo + attribute;
					}
				} else {
					attribute = shpRecord.getAttributeMessage();
					listNo = listNo + attribute;
				}

				// 注記の位置
				Point3d floatPoint = null;
				SHPElem[] shpElems = shpRecord.getShpElems();
				// The annotation is anchored at a polyline's first point or a point's reference
				// point; any other element type passes a null position.
				if (shpElems[0] instanceof SHPPolyline) {
					floatPoint = ( (SHPPolyline) shpElems[0] ).getFirstPoint();
				} else if (shpElems[0] instanceof SHPPoint) {
					floatPoint = ( (SHPPoint) shpElems[0] ).getReferPoint();
				}

				// リストへ登録
				appMediator.addAnnotation( floatPoint, listNo, guWmFileName, 0, shpElems[0] );
			}
		}
	}

	/**
	 * ３Ｄ TINを表示
	 * 起動条件 GeoJsonRead0Panel.isTinCreate()
	 *
	 * @param shpData SHPDATA
	 */
	private void processShowTin0( final SHPData shpData ) {

		LandReport landReport = appMediator.getLandReport();

		// ポリゴン以外は処理しない
		if (!shpData.isPolygon()) {
			// Only polygon data gets a TIN; other shapes return without any message.
			return;
		}

		// ポリゴンＴＩＮの作成
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin( shpData, landReport );
		// No TIN could be built from the polygons; this is logged and nothing is shown.
		if (null == triPointTile) {
			Chk.wrt( "GeoJsonRead0Action::processShowTin null triPointTile" );
			return;
		}
		Chk.wrt( "GeoJsonRead0Action::processShowTin triPointTile.size() = " + triPointTile.size() );

		// TIN の高さをチェック
		Rect3d rect3d = triPointTile.getRect3d();
		Chk.wrt( "GeoJsonRead0Action::processShowTin　elevation min = " + rect3d.minZ + " max = " + rect3d.maxZ );
		// ＴＩＮの高さが無効な場合は、設定した高さにする
		if (rect3d.maxZ <= -999.0) {
			// GeoJSONパネルからTINの標高を取得する
			if (geoJsonRead0Panel != null) {
				// A maximum Z at or below -999.0 is treated as no height. The panel elevation is
				// then applied to both the TIN and the shape, and the shape is converted to 3D, so
				// both share one height.
				double elevation = geoJsonRead0Panel.getTinElevation();

				triPointTile.setElevation( elevation );

				shpData.setZ( elevation );
				// ＳＨＰを３Ｄへ変換
				shpData.setTo3D();
			}
		}

		// ＴＩＮ表示
		this.processShowTin1( shpData, triPointTile );
	}

	/**
	 * ３Ｄ TINを表示
	 * 
	 * @param shpData SHPDATA
	 * @param triPointTile ＴＩＮ
	 */
	private void processShowTin1( final SHPData shpData, final TriPointTile triPointTile ) {

		// オフセットベクトル
		Vector3d offsetVector = appMediator.getOffsetVector();

		// ＴＩＮの色
		Color color = TINSceneUtil.getColorDiffuseNormal();
		// ＳＨＰファイル名から色を指定する場合
		Color shpColor = SHPColor.getColorFromFileName( shpData.getFullName() );
		// Colour order: the default diffuse colour, then a colour derived from the file name, then
		// the panel colour when enabled, so the panel's choice wins.
		if (null != shpColor) {
			color = shpColor;
		}
		// GeoJSONパネルより色を設定
		if (geoJsonRead0Panel != null ? geoJsonRead0Panel.isTinColor() : false) {
			Color panelColor = geoJsonRead0Panel.getTinColor();
			color = panelColor;
		}

		// ＴＩＮの透明度
		float transparencyF = 0.0F;
		if (geoJsonRead0Panel != null ? geoJsonRead0Panel.isTinTransparency() : false) {
			// Transparency stays 0 unless the panel enables it.
			transparencyF = geoJsonRead0Panel.getTinTransparency();
		}

		// ＴＩＮシーンを作成する
		TINScene tinScene = new TINScene( color, transparencyF, true );
		// 各領域のTINを３Ｄへ追加する
		for (int ii = 0; ii < 36; ii++) {
			// Visits tile region indices 0 through 35 and skips those with no triangles.
			ArrayList triPointList = triPointTile.getTriPointList( ii );
			if (null == triPointList || triPointList.size() == 0) {
				continue;
			}

			// ＴＩＮグループへ追加する
			tinScene.addTriPoint( triPointList, ii, 0, offsetVector );
		}
		// ＴＩＮを表示
		tinScene.setVisible( true );
		// シーングラフをコンパイル
		tinScene.getSceneGroup().compile();
		// ＴＩＮトランクへ追加
		appMediator.getTrunkScene().addTinGroupTransparent( tinScene.getSceneGroup() );

		// Ｚオフセットのコード
		int triOffsetNo = TINMediator.getOffsetCode( tinScene.getElevOffset() );

		// ＴＩＮメディエーターを作成
		TINMediator tinMediator = new TINMediator( triPointTile, tinScene, 1, shpData.getFileName(), null, appMediator );
		// The same first argument 0 is used for addTinMediator, addTinNode and
		// createOperatoinTree.
		appMediator.addTinMediator( 0, tinMediator );

		// データマネージャツリーに追加
		DataManager dataManager = appMediator.getDataManager();
		// The offset code derived from the scene's elevation offset is passed to the operation
		// tree built for the DataManager.
		dataManager.addTinNode( 0,
				tinMediator.createOperatoinTree( 0, dataManager.getDefaultTreeModel(), triOffsetNo, false ) );

		// 選択可能
		tinMediator.setPicking( true );
	}
}
