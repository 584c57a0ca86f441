/*
 * Starts a 3D city evacuation-training simulator. It picks a display mode from the command line,
 * loads that mode's OBJ scene data, builds walkable-area and goal polygons for the maze modes,
 * applies a gc3 settings file and then starts a timed run. The mode is stored in AppMode first,
 * and every later step reads it from there rather than from a field. The instance is handed to
 * SelectManagerSub0 as a Statusable, so it receives "goal", "time", "reset" and "collision"
 * messages. A goal turns elapsed time plus collision penalties into a ranking that is shown in the
 * report panel and saved to score.csv. longTimeInit and countCollision carry the state of the
 * current run between these callbacks and are reset by processRepeat0.
 */
package welratro.application;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jp.co.welratro.application.common.FireAndSmokeCsv;
import jp.co.welratro.application.common.JoystickInput0;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.SLMLoader;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.MatrixInfoAction;
import ixdefen.main.SLMMediator;
import ixdefen.main.SLMReadAction;
import ixdefen.main.SelectManager;
import ixdefen.main.SelectManagerSub0;
import ixdefen.main.SheetViewManager;
import ixdefen.main.TINMediator;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.tin.TINReadAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppMode;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SoundClip;
import ixdefen.util.Statusable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
   「市街地大規模災害避難訓練シミュレータ」の起動メイン
 */
public class WelraTro3D_DEM_Y implements Statusable{
	/**
	 * Used as the window title, as the title of the start, map and goal dialogs, and as the
	 * application name given to RunEnvironment.
	 */
	private static final String APP_NAME = "市街地大規模災害避難訓練シミュレータ";

	/**
	 * Folder names are relative, so new File resolves them against the process working directory;
	 * each loader shows a warning dialog instead of failing when its folder is absent.
	 */
	private static final String FOLDER_TIN_TXT_0 = "TIN_TXT_2500_0";
	private static final String FOLDER_TIN_TXT_1 = "TIN_TXT_2500_1";
	private static final String FOLDER_TIN_TXT_2 = "TIN_TXT_2500_2";
	private static final String FOLDER_DXF_2500 = "DXF_25000";
	private static final String FOLDER_DXF_CITY = "DXF_CITY";
	/**
	 * One OBJ folder per display mode 0 to 4; loadObjCity maps the current mode to exactly one of
	 * these.
	 */
	private static final String FOLDER_OBJ_0_UBE = "OBJ_0_UBE";
	private static final String FOLDER_OBJ_1_TOYOHASHI = "OBJ_1_TOYOHASHI";
	private static final String FOLDER_OBJ_2_UBE_DEMO = "OBJ_2_MAZE";
	private static final String FOLDER_OBJ_3_UBE_DEMO = "OBJ_3_MAZE";
	private static final String FOLDER_OBJ_4_TEST = "OBJ_4_TEST";
	//迷路関係
	private static final String FILE_NAME_SCORE_CSV = "score.csv";

	/**
	 * Appended to the frame title and passed to RunEnvironment together with APP_NAME.
	 */
	private static final String APP_VERSION = "version 8.1.2";
	@SuppressWarnings("unused")
	private final int releaseDate = 20160314;

	/**
	 * Kept false, so the constructor validates the frame at its preset size instead of packing it
	 * to its preferred size.
	 */
	private final boolean packFrame = false;

	private LandFrame landFrame;

	/**
	 * Wall-clock start of the current run in milliseconds, set by processRepeat0; "time" and
	 * "goal" messages measure elapsed time from it.
	 */
	private long longTimeInit;

	/**
	 * Incremented on each "collision" message and zeroed at the start of every run; processGoal
	 * adds five seconds per collision to the final time.
	 */
	private int countCollision = 0;
	/**
	 * Created lazily by the first showSpeedWindow call and reused on later runs so its placement
	 * is kept.
	 */
	private WelraTro3D_DEM_Y_SpeedDialog welraTro3D_DEM_Y_SpeedDialog = null;

	/**
	 * Construct the application
	 * @param args
	 * @param developer 開発者モード
	 */
	public WelraTro3D_DEM_Y(String[] args , boolean developer){
		// Mode 4 is the default; only a "-toyohashi" argument, matched case-insensitively,
		// switches to mode 1, and the first match ends the scan.
		int appMode = 4;//標準はTEST用

		for(int ii = 0;ii < args.length ; ii++){
			if(args[ii].compareToIgnoreCase("-toyohashi" ) == 0){
				Chk.wrt("WelraTro3D_DEM_Y::main appMode is DEM_Y_1_TOYOHASHI" );
				appMode = 1;
				break;
			}
		}
		// Stored before the frame and scene are built because loadObjCity, createWalkablePolygon,
		// createGoalPolygon and initializeByGc3 all branch on AppMode.
		AppMode.set_dem_y_mode( appMode);

		landFrame = new LandFrame( developer);
		landFrame.setTitle( APP_NAME + " " + APP_VERSION);
		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (this.packFrame) {
			landFrame.pack();
		}
		else {
			landFrame.validate();
		}
		landFrame.setVisible( true);

		AppMediator appMediator = landFrame.getAppmediator();
		Cursor cursorSave = landFrame.getCursor();
		// The original cursor is saved so the finally block can restore it even if loading throws.
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR));

		LandReport landReport = appMediator.getLandReport();
		SelectManager selectManager = appMediator.getSelectManager();
		// The select manager may be absent, so the arrow setting is applied only when one exists.
		if( selectManager != null){
			selectManager.setArrowSetting( false, 1.0, false);
		}

		TrunkScene trunkScene = appMediator.getTrunkScene();
		trunkScene.setBackgroudColor( new Color( 0xC6C5C6));
		trunkScene.setCameraEyesHorizontal( 0.0);

		try{
			// A missing joystick library shows up as NoClassDefFoundError or UnsatisfiedLinkError,
			// which are Errors rather than Exceptions; both are caught so the simulator keeps
			// running without the stick and only reports a warning.
			JoystickInput0.setUp( new SelectManagerSub0( appMediator), landReport);
		}
		catch( java.lang.NoClassDefFoundError exc){
			landReport.report( Reportable.WARNING, "USBアーケードスティックの接続できません");
			System.out.println( "USBアーケードスティックの接続できません");
			exc.printStackTrace();
		}
		catch( java.lang.UnsatisfiedLinkError exc){
			landReport.report( Reportable.WARNING, "USBアーケードスティックの接続できません");
			System.out.println( "USBアーケードスティックの接続できません");
			exc.printStackTrace();
		}

		try{
			//市街地大規模災害避難シミュレータ 表示するOBJファイルを読み込む
			switch( AppMode.get_dem_y_mode()){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				loadObjCity( appMediator);
				break;
			default:
				break;
			}

			//「市街地大規模災害避難シミュレータ」移動可能範囲をSelectManagerSub0に登録
			createWalkablePolygon( appMediator);

			//「市街地大規模災害避難シミュレータ」ゴール判定用の多角形を生成
			createGoalPolygon( appMediator);

			// Applying the gc3 settings after the geometry exists lets the stored view refer to
			// the loaded scene, and focus then goes to the 3D canvas so key input reaches it.
			initializeByGc3( appMediator);
			appMediator.requestFocusToCanvas3D();

			// The 2D area is the X/Y footprint of data box 0, with the Z extent dropped; it is
			// skipped when no data was loaded.
			Rect3d datarect3dWhole3d = appMediator.getTotalDataBox( 0);
			if( datarect3dWhole3d != null){
				Rect2d datarect2d = new Rect2d( datarect3dWhole3d.minX, datarect3dWhole3d.minY, datarect3dWhole3d.maxX, datarect3dWhole3d.maxY);
				appMediator.set2DArea( datarect2d);
			}
			switch( AppMode.get_dem_y_mode()){
			case 4:
				//火災と煙を表示する
				FireAndSmokeCsv.initialize( appMediator);
				break;
			default:
				break;
			}
		}
		finally{
			landFrame.setCursor( cursorSave);
		}

		//リトライ
		processRepeat0( 0, appMediator);
	}

	/**
	   Main method
	   @param args program command line arguments
	 */
	public static void main( String[] args){
		// Sends standard error to standard output so stack traces and log lines end up in a single
		// stream.
		System.setErr( System.out);
		RunEnvironment.initailize( APP_NAME, APP_VERSION , args );

		//キー入力のタイプを設定
		try{
			// Failure to set the key type is printed and ignored; it is caught as Error, so even
			// linkage problems do not stop startup.
			AppOpt.setOptKeyType( 8);
		}
		catch( Error exc){
			exc.printStackTrace();
		}

		//システムのルック＆フィールを設定
		try{
			// If the system look and feel cannot be applied, Swing keeps its default look and
			// startup continues.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
		}
		catch( Exception exc){
			exc.printStackTrace();
		}

		boolean developer = false;
		// Unlike "-toyohashi", "-dev" is matched case-sensitively, and all arguments are scanned.
		for(int ii = 0;ii < args.length ; ii++){
			if(args[ii].compareTo( "-dev") == 0){
				Chk.wrt("WelraTro3D_DEM_Y::main isDevelop set true");
				developer = true;
			}
		}
		if( developer){
			// Debug output from Chk is routed to standard output only in developer mode.
			Chk.setDestination( System.out);
		}
		try{
			// The constructor does all setup and starts the first run; any exception it throws is
			// printed and main returns.
			new WelraTro3D_DEM_Y( args, developer);
		}
		catch( Exception exc){
			exc.printStackTrace();
		}
	}

	/**
	 * Reads each .dxf file in DXF_CITY twice: once into the TIN scene with basic plane 1, and once
	 * into the DXF scene with lighting on. Only successful TIN reads are counted, and a warning
	 * appears when none succeed.
	 */
	private void loadDxfCity( AppMediator appMediator){
		String appTitle = "市街地大規模災害避難訓練シミュレータ";
		File folder = new File( FOLDER_DXF_CITY);
		if( ! folder.exists()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + FOLDER_DXF_CITY + "]がありません");
			return;
		}
		if( ! folder.isDirectory()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + FOLDER_DXF_CITY + "]がありません");
			return;
		}
		File[] files = folder.listFiles();
		// File.listFiles returns null when the directory cannot be read, which is reported the
		// same way as an empty folder.
		if( files == null){
			appMediator.showWarningDialog( appTitle, folder.getAbsolutePath() + "にファイルがありません");
			return;
		}
		int count = 0;
		for( int ii = 0; ii < files.length; ii++){
			if( StringUtil.isSameExtension( files[ ii].getName(), ".dxf")){
				//TINシーンに表示する
				boolean isAdVecRotate = false;
				int basicPlane = 1;
				boolean ok1 = TINReadAction.readProcess3( 0, files[ ii], "", basicPlane, appTitle,
														  null,	null,	null,	null,	null,	null, isAdVecRotate, null, false, true, null, appMediator);
				if( ok1){
					count++;
				}

				//DXFシーンに表示する
				boolean isLight = true;
				DXFReadAction.process4( files[ ii], isLight, 5.0, false,
										false, false, null, -9,
										true, true, 0.0, true,
										false, true, true, appTitle, appMediator);
			}
		}
		if( count > 0){
		}
		else{
			appMediator.showWarningDialog( appTitle, folder.getAbsolutePath() + "のTINファイル(.txt)がありません");
		}
	}

	/**
	   モードに応じたフォルダからOBJファイルを読み込んでシーングラフ化する
	 */
	private void loadObjCity( AppMediator appMediator){
		// Each mode maps to one OBJ folder; an unknown mode is only logged, and no dialog is
		// shown.
		String folderName = null;
		switch( AppMode.get_dem_y_mode()){
		case 0:
			folderName = FOLDER_OBJ_0_UBE;
			break;
		case 1:
			folderName = FOLDER_OBJ_1_TOYOHASHI;
			break;
		case 2:
			folderName = FOLDER_OBJ_2_UBE_DEMO;
			break;
		case 3:
			folderName = FOLDER_OBJ_3_UBE_DEMO;
			break;
		case 4:
			folderName = FOLDER_OBJ_4_TEST;
			break;
		default:
			ErrorLog.println( "WelraTro3D_DEM_Y::loadObjCity unknown mode "+AppMode.get_dem_y_mode());
			return;
		}
		String appTitle = "市街地大規模災害避難訓練シミュレータ";
		File folder = new File( folderName);
		if( ! folder.exists()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + folderName + "]がありません");
			return;
		}
		if( ! folder.isDirectory()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + folderName + "]がありません");
			return;
		}
		File[] files = folder.listFiles();
		if( files == null){
			appMediator.showWarningDialog( appTitle, folder.getAbsolutePath() + "にファイルがありません");
			return;
		}
		int count = 0;
		for( int ii = 0; ii < files.length; ii++){
			if( StringUtil.isSameExtension( files[ ii].getName(), ".obj")){
				Chk.wrt("WelraTro3D_DEM_Y::loadObjCity ii="+ii+" "+files[ ii].getName());
				boolean isLight = true;
				boolean isTileScene = true;
				// Every .obj file is loaded lit and as a tile scene; count tracks successful reads
				// so that a folder without any readable OBJ produces one warning.
				boolean ok1 = OBJReadAction.process3( null, 0, files[ ii], "", appTitle, isLight, isTileScene, null, appMediator);
				if( ok1){
					count++;
				}
			}
		}
		if( count > 0){
			Chk.wrt("WelraTro3D_DEM_Y::loadObjCity count="+count);
		}
		else{
			appMediator.showWarningDialog( appTitle, folder.getAbsolutePath() + "に.objがありません");
		}
	}

	/**
	   フォルダ[TIN_TXT_2500_1]からTINファイル(.txt)を読み込んでシーングラフ化する
	 */
	private void loadTinSheet( AppMediator appMediator){
		// Loads every .txt TIN file in TIN_TXT_2500_1 with basic plane 0 and with isAdVecRotate
		// set, warning when none loads.
		String appTitle = "市街地大規模災害避難訓練シミュレータ";
		File folder = new File( FOLDER_TIN_TXT_1);
		if( ! folder.exists()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + FOLDER_TIN_TXT_1 + "]がありません");
			return;
		}
		if( ! folder.isDirectory()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + FOLDER_TIN_TXT_1 + "]がありません");
			return;
		}
		File[] files = folder.listFiles();
		if( files == null){
			appMediator.showWarningDialog( appTitle, folder.getAbsolutePath() + "にファイルがありません");
			return;
		}
		int basicPlane = 0;
		int count = 0;
		for( int ii = 0; ii < files.length; ii++){
			if( StringUtil.isSameExtension( files[ ii].getName(), ".txt")){
				boolean isAdVecRotate = true;
				boolean ok1 = TINReadAction.readProcess3( 0, files[ ii], "", basicPlane, appTitle,
														  null,	null,	null,	null,	null,	null, isAdVecRotate, null, false, false, null, appMediator);
				if( ok1){
					Chk.wrt("WelraTro3D_DEM_Y::loadTinSheet "+files[ ii].getAbsolutePath());
					count++;
				}
			}
		}
		if( count > 0){
		}
		else{
			appMediator.showWarningDialog( appTitle, folder.getAbsolutePath() + "のTINファイル(.txt)がありません");
		}
	}

	/**
	   フォルダ[TIN_TXT_2500_0]からTINファイル(.wrl)を読み込んでシーングラフ化する
	 */
	private void loadTinWhole( AppMediator appMediator){
		// Unlike loadTinSheet, this reads one fixed file, whole.wrl, with basic plane 2, and warns
		// when that file is missing.
		String appTitle = "市街地大規模災害避難訓練シミュレータ";
		File folder = new File( FOLDER_TIN_TXT_0);
		if( ! folder.exists()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + FOLDER_TIN_TXT_0 + "]がありません");
			return;
		}
		if( ! folder.isDirectory()){
			appMediator.showWarningDialog( appTitle, "インストールフォルダの下にフォルダ[" + FOLDER_TIN_TXT_0 + "]がありません");
			return;
		}
		File wholeFile = new File( folder, "whole.wrl");
		if( ! wholeFile.exists()){
			appMediator.showWarningDialog( appTitle, wholeFile.getAbsolutePath() + "がありません");
			return;
		}
		//TINシーンに読み込む
		appMediator.messageToStatusbar( "Loading " + wholeFile.getAbsolutePath());
		boolean isAdVecRotate = true;
		boolean ok1 = TINReadAction.readProcess3( 0, wholeFile, "", 2, appTitle,
												  null,	null,	null,	null,	null,	null, isAdVecRotate, null, false, false, null, appMediator);
		if( ok1){
			// The TIN scene just read is reached through the most recent TIN mediator and made
			// pickable; a failed read leaves picking unchanged.
			appMediator.getTinMediatorLast().getTinScene().setPickable( true);
		}
	}

	/**
	   「市街地大規模災害避難シミュレータ」公共施設を探す
	 */
	private void listupPublicFacility( AppMediator appMediator){
		// Works in two passes: each SLMData first gets its public facilities listed, then every
		// SLM scene is updated from its data, shifted by the shared offset vector. Nothing happens
		// when no SLM data is loaded.
		SLMData[] slmDataArray = appMediator.getSlmDataArray();
		if( slmDataArray != null){
			for( int ii = 0; ii < slmDataArray.length; ii++){
				SLMReadAction.listupPublicFacility( slmDataArray[ ii], true, appMediator);
			}

			Vector3d offsetVector = appMediator.getOffsetVector();
			ArrayList<SLMMediator> slmMediatorList = appMediator.getSlmMediatorList();
			int size = slmMediatorList.size();
			for( int ii = 0; ii < size; ii++){
				SLMMediator slmMediator = slmMediatorList.get( ii);
				SLMLoader.setPublicFacility( slmMediator.getSlmData(), slmMediator.getSlmScene(), offsetVector);
			}
		}
	}

	/**
	   「市街地大規模災害避難訓練シミュレータ」移動可能範囲のTriPointTile登録処理
	 */
	private void createWalkablePolygon( AppMediator appMediator){
		LandReport landReport = appMediator.getLandReport();
		TriPointTile[] triPointTileArray = null;
		// Only maze modes 2 and 3 continue; every other mode returns here without building a
		// walkable area.
		switch( AppMode.get_dem_y_mode()){
		case 2:
			break;
		case 3:
			Chk.wrt("WelraTro3D_DEM_Y::createWalkablePolygon DEM_Y_3_MAZE for data test");
			break;
		default:
			return;
		}
		switch( AppMode.get_dem_y_mode()){
		case 2:
			{
			// In mode 2 the walls come from the node loaded from meiro-kabe.obj; without it the
			// method reports a warning and builds nothing.
			String fileNameString = "meiro-kabe.obj";

			TriPointTile triPointTileKabe = appMediator.getTriPointTileByNodeName( fileNameString);
			if( triPointTileKabe != null){
				triPointTileArray = new TriPointTile[ 1];
				triPointTileArray[ 0] = triPointTileKabe;
			}
			else{
				landReport.report( Reportable.WARNING, fileNameString +  "がないので、移動可能は範囲ポリゴンが作成できません");
				return;
			}
			break;
			}
		case 3:
			{
			// Mode 3 builds no polygon: the two route meshes are registered directly as movement
			// tiles 1 and 2, and the method returns whether or not both exist.
			TriPointTile triPointTileRoute0 = appMediator.getTriPointTileByNodeName( "route0.obj");
			TriPointTile triPointTileRoute1 = appMediator.getTriPointTileByNodeName( "route1.obj");
			if( triPointTileRoute0 != null && triPointTileRoute1 != null){
				Chk.wrt("WelraTro3D_DEM_Y::createWalkablePolygo ok node0.obj");
				SelectManagerSub0.setTriPointTileMove( 1, triPointTileRoute0);
				SelectManagerSub0.setTriPointTileMove( 2, triPointTileRoute1);
			}
			else{
				landReport.report( Reportable.WARNING, "route0.objとroute1.objがないので、移動可能は範囲ポリゴンが作成できません");
			}
			return;
			}
		default:
			triPointTileArray = appMediator.getTriPointTileEach();
			if( triPointTileArray == null){
				ErrorLog.println( "WelraTro3D_DEM_Y::createWalkablePolygon null triPointTile0");
				return;
			}
			break;
		}

		// The bounding box of all wall tiles sets the outer limit; for walls spanning x 0 to 100
		// and y 0 to 50, the rectangle below is (0,0),(100,0),(100,50),(0,50),(0,0).
		Rect3d rect3d = new Rect3d();
		for( int ii = 0; ii < triPointTileArray.length; ii++){
			Rect3d rect3dSub = new Rect3d();
			triPointTileArray[ ii].getRect3d( rect3dSub);
			rect3d.expand( rect3dSub);
		}

		// Five points are used because the ring repeats its first corner to close the loop.
		int size = 4 + 1;
		double[] xArray = new double[ size];
		double[] yArray = new double[ size];
		double[] zArray = new double[ size];
		int kk = 0;
		xArray[ kk] = rect3d.minX;
		yArray[ kk] = rect3d.minY;
		zArray[ kk++] = rect3d.minZ;
		xArray[ kk] = rect3d.maxX;
		yArray[ kk] = rect3d.minY;
		zArray[ kk++] = rect3d.minZ;
		xArray[ kk] = rect3d.maxX;
		yArray[ kk] = rect3d.maxY;
		zArray[ kk++] = rect3d.minZ;
		xArray[ kk] = rect3d.minX;
		yArray[ kk] = rect3d.maxY;
		zArray[ kk++] = rect3d.minZ;
		xArray[ kk] = rect3d.minX;
		yArray[ kk] = rect3d.minY;
		zArray[ kk++] = rect3d.minZ;
		Area2d area2d = new Area2d( size, xArray, yArray);

		//TIN格納領域を除外
		for( int ii = 0; ii < triPointTileArray.length; ii++){
			TriPoint[] triPointArray = triPointTileArray[ ii].getTriPointArray();
			if( triPointArray != null){
				for( int jj = 0; jj < triPointArray.length; jj++){
					TriPoint triPoint0 = triPointArray[ jj];
					if( ! triPoint0.isVerticalFromType()){
						double area2D = triPoint0.getArea2D();
						// Only triangles that are not vertical by type and that have a positive
						// projected area are subtracted.
						if( area2D > 0.0){//縦三角形は0.0になる
							Point3d apex0 = triPointArray[ jj].apex0;
							Point3d apex1 = triPointArray[ jj].apex1;
							Point3d apex2 = triPointArray[ jj].apex2;
							area2d.subtract( apex0.x, apex0.y, apex1.x, apex1.y, apex2.x, apex2.y);
						}
					}
				}
			}
		}

		// The remaining area is split into closed loops; each null result along the chain is
		// logged, and no movement tile is registered.
		Polyline3d[] polyline3dArray = area2d.getLoops();
		if( polyline3dArray != null){
			PolygonOutside[] polygonOutsideArray = PolygonCheckerUtil.createPolylgonOutside( polyline3dArray);
			if( polygonOutsideArray != null){
				// Of the outside polygons, only the one with the largest area is kept, so small
				// pockets cut off by walls are dropped.
				PolygonOutside polygonOutsideLargest = PolygonOutsideUtil.selectMaxArea( polygonOutsideArray);
				Polyline3d polyline3d = polygonOutsideLargest.createPolyline3d();
				boolean isClockWise = true;
				double height = 0.1;
				double currentElevation = 0.0;

				// The outline is turned into an offset polyline, clockwise, with height 0.1 at
				// elevation 0, before being triangulated.
				Polyline3d offsetPolyline = Polyline3d.createOffsetPolyline( polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), isClockWise, height, currentElevation);

				// The loop is triangulated into a tile, which becomes the surface the walker may
				// occupy.
				TriPointTile moveTriPointTile = TINUtil.createLoopTIN( offsetPolyline.size(), offsetPolyline.getX(), offsetPolyline.getY(), offsetPolyline.getZ(), null, currentElevation);
				if( moveTriPointTile != null){
					moveTriPointTile.setElevation( 0.0);

					int visibility = 4;
					Color color = Color.GREEN;
					String header = "移動可能範囲";
					// The area is shown in green with visibility 4 under the heading "移動可能範囲", and
					// it is registered as movement tile 0; mode 3 uses slots 1 and 2 instead.
					TINMediator.addSceneGraph( 0, moveTriPointTile, visibility, color, header, appMediator);
					SelectManagerSub0.setTriPointTileMove( 0, moveTriPointTile);
				}
				else{
					ErrorLog.println( "WelraTro3D_DEM_Y::createWalkablePolygon null triPointTile2");
				}
			}
			else{
				ErrorLog.println( "WelraTro3D_DEM_Y::createWalkablePolygon null polygonOutside");
			}
		}
		else{
			ErrorLog.println( "WelraTro3D_DEM_Y::createWalkablePolygon null polyline3d");
		}
	}

	/**
	   「市街地大規模災害避難シミュレータ」ゴール判定用の多角形を生成
	 */
	private void createGoalPolygon( AppMediator appMediator){
		Chk.wrt("WelraTro3D_DEM_Y::createGoalPolygon invoked");
		LandReport landReport = appMediator.getLandReport();
		String fileNameString = "";
		// The goal mesh is chosen by mode: meiro-goal.obj in mode 2 and goalMesh.obj in mode 3.
		// The method carries on after the mode 3 log line, and every other mode returns.
		switch( AppMode.get_dem_y_mode()){
		case 2:
			fileNameString = "meiro-goal.obj";
			break;
		case 3:
			Chk.wrt("WelraTro3D_DEM_Y::createGoalPolygon DEM_Y_3_MAZE return");
			fileNameString = "goalMesh.obj";
			break;
		default:
			return;
		}
		TriPointTile triPointTileGoal = appMediator.getTriPointTileByNodeName( fileNameString);
		if( triPointTileGoal == null){
			landReport.report( Reportable.WARNING, fileNameString +  "がないので、ゴール判定用のポリゴンが作成できません");
			return;
		}
		TriPointTile[] triPointTileArray = new TriPointTile[ 1];
		triPointTileArray[ 0] = triPointTileGoal;

		// Only the goal tile's bounding box is used; a goal mesh spanning x 10 to 12 and y 40 to
		// 45 becomes the rectangle (10,40),(12,40),(12,45),(10,45),(10,40).
		Rect3d rect3d = new Rect3d();
		for( int ii = 0; ii < triPointTileArray.length; ii++){
			Rect3d rect3dSub = new Rect3d();
			triPointTileArray[ ii].getRect3d( rect3dSub);
			rect3d.expand( rect3dSub);
		}
		Chk.wrt("WelraTro3D_DEM_Y::createGoalPolygon X "+rect3d.minX+" "+rect3d.maxX);
		Chk.wrt("WelraTro3D_DEM_Y::createGoalPolygon Y "+rect3d.minY+" "+rect3d.maxY);
		Chk.wrt("WelraTro3D_DEM_Y::createGoalPolygon Z "+rect3d.minZ+" "+rect3d.maxZ);

		int size = 4 + 1;
		double[] xArray = new double[ size];
		double[] yArray = new double[ size];
		double[] zArray = new double[ size];
		int kk = 0;
		xArray[ kk] = rect3d.minX;
		yArray[ kk] = rect3d.minY;
		// All goal corners are flattened to z 0, so only the X/Y position matters for the goal
		// test.
		zArray[ kk++] = 0.0;
		xArray[ kk] = rect3d.maxX;
		yArray[ kk] = rect3d.minY;
		zArray[ kk++] = 0.0;
		xArray[ kk] = rect3d.maxX;
		yArray[ kk] = rect3d.maxY;
		zArray[ kk++] = 0.0;
		xArray[ kk] = rect3d.minX;
		yArray[ kk] = rect3d.maxY;
		zArray[ kk++] = 0.0;
		xArray[ kk] = rect3d.minX;
		yArray[ kk] = rect3d.minY;
		zArray[ kk++] = 0.0;
		Polyline3d polyline3dGoal = new Polyline3d( size, xArray, yArray, zArray);

		// This instance is passed along with the goal outline, which is how the Statusable
		// messages handled by message() reach it.
		SelectManagerSub0.setpolyline3dGoal( polyline3dGoal, this);
	}

	/**
	 * インターフェイスStatusableの実装
	 * @param message String
	 */
	@Override
	public void message( String message){
		// A null or empty message is logged and ignored.
		if( message != null &&
			message.length() != 0){
		}
		else{
			ErrorLog.println( "WelraTro3D_DEM_Y::message null message");
			return;
		}
		AppMediator appMediator = landFrame.getAppmediator();
		// Commands are matched case-insensitively; unknown texts are only logged.
		if( message.compareToIgnoreCase( "goal") == 0){
			processGoal();
		}
		else if( message.compareToIgnoreCase( "time") == 0){
			long longTimeCurrent = System.currentTimeMillis();
			// Shows the time elapsed since longTimeInit in the status bar without stopping the
			// run.
			appMediator.messageToStatusbar( "経過時間 " + Performance.getMessageTime( longTimeCurrent - longTimeInit), null);
		}
		else if( message.compareToIgnoreCase( "reset") == 0){
			Chk.wrt("WelraTro3D_DEM_Y::message reset");
			// A reset starts a new run through the same path as the first run, with repeatMode 1
			// instead of 0.
			processRepeat0( 1, appMediator);
		}
		else if( message.compareToIgnoreCase( "collision") == 0){
			countCollision++;
			Chk.wrt("WelraTro3D_DEM_Y::message countCollision="+countCollision);
		}
		else{
			Chk.wrt("WelraTro3D_DEM_Y::message unknown message=["+message+"]");
		}
	}

	/**
	 * One ranking row: the penalised time in milliseconds, the player name, and a flag for the
	 * entry added by the current goal. compareTo orders by time so that sorting puts the fastest
	 * first.
	 */
	private class DataSet implements Comparable{
		long longTime;
		String gamerName;
		boolean current;
		DataSet( long longTime, String gamerName){
			this.longTime = longTime;
			this.gamerName = gamerName;
			this.current = false;
		}
		@Override
		public int compareTo(Object object) {
			DataSet dataSet = (DataSet)object;
			return (int)(this.longTime - dataSet.longTime);
		}
	}

	private void processGoal(){
		AppMediator appMediator = landFrame.getAppmediator();
		LandReport landReport = appMediator.getLandReport();
		String msg = null;
		// The goal sound depends on the mode: none in modes 0 and 1, a sound clip in mode 2 and a
		// system beep in mode 3. Any other mode ends here without scoring.
		switch( AppMode.get_dem_y_mode()){
		case 0:
		case 1:
			break;
		case 2:
			SoundClip.soundWave0( 3, 1);
			break;
		case 3:
			Toolkit.getDefaultToolkit().beep();
			break;
		default:
			return;
		}
		msg = "GOAL!";

		long longTimeCurrent = System.currentTimeMillis();
		long longTimeDiff = longTimeCurrent - longTimeInit;

		Chk.wrt("WelraTro3D_DEM_Y::processGoal longTimeDiff=["+longTimeDiff+"]");
		msg += "\n 時間="+Performance.getMessageTime( longTimeDiff);
		msg += "\n 衝突回数="+countCollision;
		if( countCollision > 0){
			msg += "\n 衝突で加算する時間="+(countCollision*5)+"秒(1回の衝突で+5秒";
			// Each collision adds 5000 ms; a raw time of 62,000 ms with 3 collisions becomes
			// 62,000 + 15,000 = 77,000 ms, which is the value ranked and saved.
			longTimeDiff += 1000*5*countCollision;
			msg += "\n 衝突を加算した時間="+Performance.getMessageTime( longTimeDiff);
		}
		// If the player declines the confirmation, the run is not recorded.
		if( ! appMediator.showConfirmDialog( APP_NAME, msg)){
			return;
		}

		DataSet[] dataSet = null;
		File csvFile = new File( FILE_NAME_SCORE_CSV);
		if( csvFile.exists()){
			CSVData csvData = new CSVData();
			csvData.readCsvFile( csvFile.getAbsolutePath(), csvFile.getName(), landReport);
			int rowCount = csvData.getRowCount();
			// One slot more than the saved rows is allocated, so the new result can go into the
			// last index; column 0 holds milliseconds and column 1 the name.
			dataSet = new DataSet[ rowCount + 1];
			for( int ii = 0; ii < rowCount; ii++){
				String longTime = csvData.getString( ii, 0);
				String gamerName = csvData.getString( ii, 1);
				dataSet[ ii] = new DataSet( StringUtil.parseLong( longTime), gamerName);
			}
			Chk.wrt("WelraTro3D_DEM_Y::processGoal dataSet.length="+dataSet.length);
		}
		else{
			dataSet = new DataSet[ 1];
			Chk.wrt("WelraTro3D_DEM_Y::processGoal new dataSet");
		}

		String msgInput = "名前を入力してください";
		String name = JOptionPane.showInputDialog( msgInput);
		// Cancelling the name prompt returns before anything is added or saved.
		if( name == null){
			return;
		}
		dataSet[ dataSet.length-1] = new DataSet( longTimeDiff, name);
		// The flag makes the new entry findable after sorting, since its position is not known in
		// advance.
		dataSet[ dataSet.length - 1].current = true;

		Arrays.sort( dataSet);
		int currentIndex = -1;
		for( int ii = 0; ii < dataSet.length; ii++){
			if( dataSet[ ii].current){
				currentIndex = ii;
				break;
			}
		}
		landReport.report( Reportable.REPORT, "順位 名前 時間");
		for( int ii = 0; ii < dataSet.length; ii++){
			// Shows the rows whose index lies strictly within 5 of the new entry, so at most nine
			// rows; with the new entry at index 7, indices 3 to 11 appear as ranks 4 to 12.
			if( currentIndex - 5 < ii &&
				currentIndex + 5 > ii){
				String message = (ii+1) + "  " + dataSet[ ii].gamerName + "  " + Performance.getMessageTime( dataSet[ ii].longTime);
				if( ii == currentIndex){
					// The new entry is reported as a WARNING so it stands apart from the other
					// rows.
					landReport.report( Reportable.WARNING, message);
				}
				else{
					landReport.report( Reportable.REPORT, message);
				}
			}
		}
		// The last row is scrolled into view both before and after the report panel is brought up.
		appMediator.showReportLastRow();
		appMediator.popReportPanel();
		appMediator.showReportLastRow();

		//csvファイルに保存
		try{
			// The whole file is rewritten with every entry, old and new, in sorted order as
			// milliseconds, the name in quotes, and the formatted time; only the first two columns
			// are read back.
			FileOutputStream fileOutputStream = new FileOutputStream( csvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( fileOutputStream);
			PrintStream printStream = new PrintStream( bufferedOutputStream);
			for( int ii = 0; ii < dataSet.length; ii++){
				String message = dataSet[ ii].longTime + ",\"" + dataSet[ ii].gamerName + "\"," + Performance.getMessageTime( dataSet[ ii].longTime);
				printStream.println( message);
			}
			printStream.close();
		}
		catch( FileNotFoundException exc){
			landReport.report( Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch( IOException exc){
			landReport.report( Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	private void showStartWindow(){
		// The start image is loaded from the working directory; the dialog waits for OK before
		// processRepeat0 goes on.
		ImageIcon imageIcon = new ImageIcon( "start_2_0.gif");
		if( imageIcon == null){
			Chk.wrt("WelraTro3D_DEM_Y::showStartWindow null imageIcon");
			ErrorLog.println( "WelraTro3D_DEM_Y::showStartWindow null imageIcon");
		}
		else{
			String message = "";
			message += "OKボタンでゲーム開始です";
			message += "\n【注意】";
			message += "\n次の画面の地図で経路を確認する時間もカウントします";
			JOptionPane.showMessageDialog( landFrame, message, APP_NAME, JOptionPane.INFORMATION_MESSAGE, imageIcon);
		}
	}

	private void showSpeedWindow( AppMediator appMediator){
		// This local frame shadows the field, and it is used only to centre the dialog when it is
		// first created.
		LandFrame landFrame = appMediator.getLandFrame();
		if( welraTro3D_DEM_Y_SpeedDialog == null){
			welraTro3D_DEM_Y_SpeedDialog = new WelraTro3D_DEM_Y_SpeedDialog( APP_NAME, appMediator);
			welraTro3D_DEM_Y_SpeedDialog.initialize();
			welraTro3D_DEM_Y_SpeedDialog.pack();
			welraTro3D_DEM_Y_SpeedDialog.setLocationToCenter( landFrame);
		}
		else{
			// On later runs the existing dialog is only re-initialised, which keeps its size and
			// position.
			welraTro3D_DEM_Y_SpeedDialog.initialize();
		}
		welraTro3D_DEM_Y_SpeedDialog.show();
		welraTro3D_DEM_Y_SpeedDialog.isOK();

		// The speeds are read after show returns; fast goes to movement slot 1 and slow to slot 2,
		// matching route0 and route1 from createWalkablePolygon.
		double speedFast = welraTro3D_DEM_Y_SpeedDialog.getSpeedFast();
		double speedSlow = welraTro3D_DEM_Y_SpeedDialog.getSpeedSlow();

		LandReport landReport = appMediator.getLandReport();
		landReport.report( Reportable.REPORT, "移動速度(km/h)速 ="+speedFast);
		landReport.report( Reportable.REPORT, "移動速度(km/h)遅 ="+speedSlow);
		SelectManagerSub0.setSpeedKmPerHour( 1, speedFast);
		SelectManagerSub0.setSpeedKmPerHour( 2, speedSlow);
	}

	private void showMaze2D(){
		String fileName = null;
		// Mode 2 uses a GIF map and mode 3 a JPEG map; other modes show no map.
		switch( AppMode.get_dem_y_mode()){
		case 2:
			fileName = "map_2_0.gif";
			break;
		case 3:
			fileName = "map_3_0.jpg";
			break;
		default:
			return;
		}
		ImageIcon imageIcon = new ImageIcon( fileName);
		if( imageIcon == null){
			Chk.wrt("WelraTro3D_DEM_Y::showMaze2D null imageIcon [map_2_0.gif]");
			ErrorLog.println( "WelraTro3D_DEM_Y::showMaze2D null imageIcon [map_2_0.gif]");
		}
		else{
			String message = "";
			message += "経路を憶えてください";
			message += "\n覚える時間もカウントします";
			message += "\nOKボタンで移動開始です!";
			JOptionPane.showMessageDialog( landFrame, message, APP_NAME, JOptionPane.INFORMATION_MESSAGE, imageIcon);
		}
	}

	private void processRepeat0( int repeatMode, AppMediator appMediator){
		// The collision count is cleared for every mode, but only the maze modes 2 and 3 restart
		// the clock and dialogs.
		countCollision = 0;
		switch( AppMode.get_dem_y_mode()){
		case 2:
			SoundClip.stopPlay();
			showStartWindow();
			// The clock starts after the start window is closed but before the map dialog, so time
			// spent studying the map counts toward the score, as the dialog text warns.
			longTimeInit = System.currentTimeMillis();
			showMaze2D();
			SoundClip.soundWave0( 0, 1);

			//gc3ファイルの設定へ戻す
			initializeByGc3( appMediator);
			break;
		case 3:
			SoundClip.stopPlay();
			showStartWindow();
			// Mode 3 also asks for walking speeds before the clock starts, so time spent in that
			// dialog is not counted.
			showSpeedWindow( appMediator);
			longTimeInit = System.currentTimeMillis();
			showMaze2D();
			SoundClip.soundWave0( 0, 1);

			//gc3ファイルの設定へ戻す
			initializeByGc3( appMediator);
			break;
		default:
			break;
		}
	}

	/**
	   gc3ファイルのSetting情報を読み込む
	   AppModeから読み込むgc3ファイルを決定する
	 */
	private void initializeByGc3( AppMediator appMediator){
		String gcFileName;
		// Modes 1 to 4 each have their own gc3 file; any other mode falls back to initial.gc3.
		switch( AppMode.get_dem_y_mode()){
		case 1:
			gcFileName = "initial_1_toyohashi.gc3";
			break;
		case 2:
			gcFileName = "initial_2_maze.gc3";
			break;
		case 3:
			gcFileName = "initial_3_maze.gc3";
			break;
		case 4:
			gcFileName = "initial_4_test.gc3";
			break;
		default:
			gcFileName = "initial.gc3";
			break;
		}
		boolean ok1 = MatrixInfoAction.processInit( gcFileName, appMediator);
		if( ok1){
		}
		else{
			// If the gc3 file cannot be applied, a fixed reference coordinate is set in both the
			// sheet view and the mediator so the view still has a defined origin.
			Point3d operateBase = new Point3d( -499.792, -493.916, 1.5);

			SheetViewManager.updateRefCoord( operateBase);
			appMediator.updateRefCoord( operateBase, 7, -1);
		}
	}
}
