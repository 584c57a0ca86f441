/*
 * Computes a river overflow analysis from cross-section lines and dike lines drawn in a DXF file,
 * using PRN water-level files when flood depth is requested. It can write a composite roughness
 * CSV, a road crossing length CSV, and flood-depth TIN bands that are shown in the 3D view and
 * written to a DXF. The menu action checks the inputs through the dialog and then starts a worker
 * thread that runs process00, process01 and process02. process02 loads and matches the stations,
 * gives the dikes elevations and cuts each cross section at its dike. It then calls process10,
 * process20 and process30 according to the dialog flags. Shared state lives in fields: the dialog,
 * the two dike polylines set by matchStationName and reshaped later, and two scratch vertex arrays
 * used by the triangle-splitting recursion.
 */
package ixdefen.main.flood;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.flood.PRNData;
import ixdefen.file.flood.PRNReader;
import ixdefen.file.flood.PRNStation;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoop;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.net.NetWork;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * [流下型氾濫]の処理を行う
 */
public class FloodTinAction extends AbstractAction {
	
	/** メニュー文字列 */
	public  static final String MENU_NAME 
		= "流下型氾濫";
		
	/** 左岸堤防レイヤー名 */	
	private static final String LAYER_DIKE_L = "左岸堤防";		
		
	/** 右岸堤防レイヤー名 */	
	private static final String LAYER_DIKE_R = "右岸堤防";
	
    /** データノード名 [路面・法面] */
    private static final String DATA_NODE_NAME  = "路面・法面";

	/** 横断線の交差位置から引き戻す距離 */
	private static final double  BACK_OFFSET        = 10.0;
	
	/** 標高シフト値 */
	private static final double  SHIFT_ELEVATION    = 1.0;
	
	/** 横断線分の交点の丸め小数位 */
	private static final double  DECIMAL_PLACE_ROUND = 0.001;
	
	/** CSVファイルの小数位 */
	private static final int     DECIMAL_PLACE_CSV = 3;
	
	/** TINのレイヤーコード - 左岸 */
	private static final int LAYER_TIN_LEFT = 0;
	
	/** TINのレイヤーコード - 右岸 */
	private static final int LAYER_TIN_RIGHT = 1;
	
	/** TINのレイヤーコード - 地形 */
	private static final int LAYER_TIN_TERRAIN = 2;
	
	/** TINのレイヤーコード - 00～05 */
	private static final int LAYER_TIN_00_05 = 3;
	
	/** TINのレイヤーコード - 05～10 */
	private static final int LAYER_TIN_05_10 = 4;
	
	/** TINのレイヤーコード - 10～20 */
	private static final int LAYER_TIN_10_20 = 5;
	
	/** TINのレイヤーコード - 20～30 */
	private static final int LAYER_TIN_20_30 = 6;
	
	/** TINのレイヤーコード - 30～40 */
	private static final int LAYER_TIN_30_40 = 7;
	
	/** TINのレイヤーコード - 40～50 */
	private static final int LAYER_TIN_40_50 = 8;
	
	/** TINのレイヤーコード - 50～99 */
	private static final int LAYER_TIN_50_99 = 9;
	
	/** TINのレイヤーコード - 建物(作業用) */
	static final int LAYER_TIN_BUILD = 10;

   /** 浸水深レイヤーの数 */
	private static final int NUMBER_UNDER = 7;

	/** 色-CMYK-Y50 */
	private static final Color COLOR_CMYK_Y50 
		= new Color( Integer.parseInt("EFFF7D", 16) );
	
	/** 色-CMYK-Y30C10 */
	private static final Color COLOR_CMYK_Y30C10 
		= new Color( Integer.parseInt("E6F5B2", 16) );	

	/** 色-CMYK-C20 */
	private static final Color COLOR_CMYK_C20
		= new Color( Integer.parseInt("CBFCF3", 16) );
	
	/** 色-CMYK-C40 */
	private static final Color COLOR_CMYK_C40	
		= new Color( Integer.parseInt("96DBEA", 16) );
	
	/** 色-CMYK-C30M10 */
	private static final Color COLOR_CMYK_C30M10
		= new Color( Integer.parseInt("B3CDE4", 16) );	
		
	/** 色-CMYK-M20 */
	private static final Color COLOR_CMYK_M20
		= new Color( Integer.parseInt("FBCDE5", 16) );
		
	/** 色-CMYK-C20M20 */
	private static final Color COLOR_CMYK_C20M20
		= new Color( Integer.parseInt("CCBDDE", 16) );

	/** 三角形分割の再帰の上限 */
	private static final int MAX_NEST = 10;
	
	/** TIN作成用グリッドあたりの三角数 */
    private static final int TRIANGLE_PER_TILE = 20;		

	/** NET作成用グリッドあたりの密度 */
	private static final int POINT_PER_TILE = 30;

	/** アプリケーションのミディエータ */
	private AppMediator appMediator;
	
	/** [流下型氾濫]ダイアログ */
	private FloodTinDialog floodTinDialog;
	
	/** 左岸堤防線分 */
	private Polyline3d polyline3dDikeL;
	
	/** 右岸堤防線分 */
	private Polyline3d polyline3dDikeR;
	
	/** ファイル選択用のダイアログ(ＤＸＦ) */
	private JFileChooser fileChooser;
	
	/**
	 * Scratch vertices for createUnderTerrainTin1. A holds a triangle's own corners; B holds the
	 * same x and y with z replaced by the water-surface elevation. createUnderTerrainTin0 fills
	 * both arrays with fresh points before any classification, so it must run first. Deeper
	 * recursive calls overwrite these points, which does no harm because a caller finishes reading
	 * them before it recurses.
	 */
	private Point3d[] workPointA = new Point3d[ 3 ];
	private Point3d[] workPointB = new Point3d[ 3 ];
	
	/**
	 * コンストラクタ
	 * @param	appMediator			アプリケーションのミディエータ
	 */
	public FloodTinAction( AppMediator appMediator ) {
		
		// The action label is the menu name plus an ellipsis. The mediator kept here is the only
		// source of the report, frame, TIN tiles and DM data for every later step.
		super( MENU_NAME + "..." );
		
		this.appMediator = appMediator;
		
	}	

	/**
	 * 処理開始前の基本チェック
	 * [流下型氾濫]ダイアログを開く
	 */
	public void actionPerformed( ActionEvent ae ) {

		LandReport landReport = appMediator.getLandReport();
		LandFrame  landFrame  = appMediator.getLandFrame();
		
		// ダイアログを作成する
		if ( floodTinDialog == null ) {
			// The dialog is built, packed and centred only on first use; later invocations reuse
			// it and just call initialize again. Its OK flag is read as soon as show returns.
			// Every later step queries the same dialog for file names, flags and numeric settings.
			floodTinDialog = new FloodTinDialog( MENU_NAME, appMediator );
			floodTinDialog.initialize();	
			floodTinDialog.pack();
			floodTinDialog.setLocationToCenter( landFrame );
		} else {
			floodTinDialog.initialize();
		}
		
		// ダイアログを開く
		floodTinDialog.show();
		
		// キャンセルされたら処理終了
		if ( ! floodTinDialog.isOK() ) {
			return;
		}
		
		// 地形のTOP階層のTINをもらってきて確認する
		TriPointTile spTerrainWhole = appMediator.getTriPointTile( 0 );
		// Each requested output needs its own input: the flood-depth DXF needs the top-level
		// terrain TIN, composite roughness needs DM data, and road crossing lengths need the tile
		// fetched with (0, 4). Any missing input stops here, before a thread is started.
		if ( floodTinDialog.isProcessDxf() && spTerrainWhole == null ) {
			appMediator.showWarningDialog( MENU_NAME, "地形のTINがないので浸水想定区域が計算できません" );
			return;
		}
		
		// 合成粗度係数を処理する場合はDMを取得
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if ( floodTinDialog.isProcessCsvRatio() && dmDataArray == null ) {
			appMediator.showWarningDialog( MENU_NAME, "DMデータがないので合成粗度係数が計算できません" );
			return;
		}
		
		// 道路交差距離を処理する場合は道路側のTINを確認
		if ( floodTinDialog.isProcessCsvRoad() && appMediator.getTriPointTile( 0, 4 ) == null ) {
			appMediator.showWarningDialog( MENU_NAME, "道路ポリゴンがないため、道路交差距離が計算できません" );
			return;
		}
				
		// 警告更新とポップアップとの一時的な関係解除
		appMediator.popReportPanel();
		appMediator.messageToStatusbar( null );
		
		// 処理をスレッドで実行
		spawn( spTerrainWhole );
			
	}
	
	/**
	 * 処理をスレッドで実行
	 * @param	triPointTileTerrainWhole	地形のTIN(ツリーのルートのTIN)
	 */
	private void spawn( final TriPointTile triPointTileTerrainWhole ) {

		// Runnable作成
		Runnable r = new Runnable() {
			// Runs the whole computation on a new thread. spawn returns at once, so
			// actionPerformed ends before any result exists.
			public void run() {
				process00( triPointTileTerrainWhole );
			}
		};
		
		// スレッド処理
		new Thread( r ).start();

	}
	
	/**
	 * OutOfMemoryError Catch用の大枠処理
	 * @param	triPointTileTerrainWhole	地形のTIN(ツリーのルートのTIN)
	 */
	private void process00( TriPointTile triPointTileTerrainWhole ) {

		LandFrame  landFrame  = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it whether process01
		// returns normally, returns early, or fails with OutOfMemoryError.
		Cursor cursor = landFrame.getCursor();
		
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) ); 

		try {
			process01( triPointTileTerrainWhole );
		} catch ( OutOfMemoryError e ) {

			// Only OutOfMemoryError is caught. It prints the stack trace, requests a collection,
			// and writes the failure to the report and to a warning dialog. Any other throwable
			// leaves the thread after the finally block restores the cursor.
			e.printStackTrace();
		
			// ガベージコレクション
			System.gc();

			// メモリエラーの場合はここでメッセージをセット
			LandReport landReport = appMediator.getLandReport();
			
			landReport.report( Reportable.WARNING,
			    "メモリ不足のため流下型氾濫が実行できませんでした" );

			landReport.report( Reportable.SEPARATOR, null );
			
			// メッセージ表示
			appMediator.showWarningDialog(
			    "メモリ不足で処理を中断しました" );
			return;

		} finally {
			landFrame.setCursor( cursor );
		}
	}
	
	/**
	 * 処理の本体(例外はOutOfMemoryErrorのみcatchする)
	 * @param	triPointTileTerrainWhole	地形のTIN(ツリーのルートのTIN)
	 */
	private void process01( TriPointTile triPointTileTerrainWhole ) {
		
		// Performance is created before any work, so its report at the end covers the whole run,
		// file loading included.
		Performance performance = new Performance();
		
		LandReport landReport = appMediator.getLandReport();
		
		// 処理の開始
		landReport.report( Reportable.REPORT, "流下型氾濫開始..." );
		appMediator.messageToStatusbar( "流下型氾濫開始..." );	
		
		// 照査情報を生成
		CheckInfo checkInfoChecked = new CheckInfo( 1000 );
		CheckInfo checkInfoConfirm = new CheckInfo( 1000 );
		
		// 実際に処理を行う
		process02( triPointTileTerrainWhole, checkInfoChecked, checkInfoConfirm );
		
		// 照査結果をCoordListPanelへセットする
		appMediator.setCheckInfoChecked( checkInfoChecked, MENU_NAME );
		appMediator.setCheckInfoConfirm( checkInfoConfirm );
		
		// Only one coordinate list is popped. The checked list wins when both lists have entries.
		if ( checkInfoChecked.size() > 0 ) {
			appMediator.popCoordListPanelChecked();
		} else if ( checkInfoConfirm.size() > 0 ) {
			appMediator.popCoordListPanelConfirm();
		}
		
		// 画面の更新
		appMediator.updateDraw();
		
		// 後処理
		performance.report( landReport );
		landReport.report( Reportable.REPORT, "流下型氾濫終了" );
		landReport.report( Reportable.SEPARATOR, performance.getMemoryInformation( true ) );
		appMediator.messageToStatusbar( "流下型氾濫終了" );
		
		// エラーが報告されたら報告パネルをポップアップ( 処理終了のときに行う )
		appMediator.showReportLastRow();
		
	}
	
	/**
	 * 処理の本体(例外はOutOfMemoryErrorのみcatchする)
	 * @param	triPointTileTerrainWhole	地形のTIN(ツリーのルートのTIN)
	 * @param	checkInfoChecked	照査項目
	 * @param	checkInfoConfirm	照査項目
	 */
	private void process02( TriPointTile triPointTileTerrainWhole, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm ) {
		
		LandReport landReport = appMediator.getLandReport();
		
		// PRN files are read only when the flood-depth DXF is requested. If either read fails, its
		// variable stays null and the null check below ends the run.
		PRNData prnDataL = null;
		PRNData prnDataR = null;
		
		// prnファイルのロード
		if ( floodTinDialog.isProcessDxf() ) {
			prnDataL = createPrnData( floodTinDialog.getPrnNameL() );
			prnDataR = createPrnData( floodTinDialog.getPrnNameR() );
		}

		// DXFのロード (必須)
		DXFData dxfDataIn = createDxfData( floodTinDialog.getDxfInName() );
		if ( dxfDataIn == null ) {
			return;
		}

		// When either CSV is requested, the stations come from the DXF layers instead of PRN
		// files. Two fresh, empty PRNData objects replace whatever was loaded above, and both
		// receive the same station list, so the left and right arrays have equal length and order.
		if ( floodTinDialog.isProcessCsvRatio() || floodTinDialog.isProcessCsvRoad() ) {

			// 左岸と右岸のデータを空で用意する
			prnDataL = new PRNData( "左岸" );
			prnDataR = new PRNData( "右岸" );

			// CSVを出力する場合はDXFファイルのポリラインから測点を作成する
			double waterPitch = floodTinDialog.getPitch();

			// Builds stations from layers with a single polyline whose names pass the N-prefix or
			// K-suffix filter, sorted by the distance parsed with the dialog pitch. A false result
			// means a warning dialog has already been shown.
			boolean ok = createStationFromDxf(
				 floodTinDialog.isStationN(),	// 測点ラベルフィルタ
				 waterPitch,
				 dxfDataIn,
				 prnDataL, prnDataR
			);
			
			if ( ! ok ) {
				return;
			}

			// 内部での処理のための後処理
			prnDataL.processAfterRead( false );
			prnDataR.processAfterRead( false );

		}
		
		// PRNデータがなければ処理しない
		if ( prnDataL == null || prnDataR == null ) {
			return;
		}
		
		// PRNデータの測点名の抽出
		boolean ok = matchStationName( prnDataL, prnDataR, dxfDataIn );
		
		// 測点名が全て見つからない場合
		if ( ! ok ) {
			return;
		}
		
		// 堤防線に横断線の標高を付与する
		setElevationToDike( polyline3dDikeL, prnDataL, true );
		// The dike lines were set by matchStationName. Each dike gets elevations from the first
		// points of its bank's cross sections, is trimmed to the vertices that carry a value, and
		// is turned to run from low to high. The left-bank call is on the line above.
		setElevationToDike( polyline3dDikeR, prnDataR, false );

		// 各測点の横断線を堤防との交点までにする
		if ( ! changeCrossSection( true, prnDataL, polyline3dDikeL, triPointTileTerrainWhole ) ) {
			// Both banks are processed even when the left bank fails, so every problem station
			// appears in one report.
			ok = false;
		}
		if ( ! changeCrossSection( false, prnDataR, polyline3dDikeR, triPointTileTerrainWhole ) ) {
			ok = false;
		}
		
		// On failure, the two dikes (passed with a null side) and every cross section of both
		// banks are registered as checked items so the user can find the faulty lines. No output
		// is written.
		if ( ! ok ) {
			checkCrossSection( prnDataL, null, checkInfoChecked );
			checkCrossSection( prnDataL, "左岸", checkInfoChecked );
			checkCrossSection( prnDataR, "右岸", checkInfoChecked );			
			return;
		}
		
		// 合成粗度係数を出力する
		if ( floodTinDialog.isProcessCsvRatio() ) {
			// The outputs run in this fixed order. process10 and process20 store their crossing
			// pieces in each station's temporary object and clear them afterwards, so their
			// results do not mix. process30 runs last because it changes water levels, dike
			// elevations and cross-section lengths in place.
			process10( prnDataL, prnDataR, checkInfoChecked, checkInfoConfirm );
		}

		// 道路交差距離を出力する
		if ( floodTinDialog.isProcessCsvRoad() ) {
			process20( prnDataL, prnDataR, checkInfoChecked, checkInfoConfirm );
		}

		// 浸水深のTINとDXFを作成する
		if ( floodTinDialog.isProcessDxf() ) {
			process30( prnDataL, prnDataR,
				triPointTileTerrainWhole, checkInfoChecked, checkInfoConfirm );
		}
		
	}
	
	/**
	 * prnファイルのロード
	 * @param	prnName	prnファイル名
	 * @return	PRNData	生成されたデータ(エラー時null)
	 */
	final PRNData createPrnData( String prnName ) {
		
		// ファイル名とベース名を取得する
		File file = new File( prnName );
		
		// The PRNData is named after the file name without its directory. For example, a path
		// ending in river/left.prn gives left.prn.
		String baseName = file.getName();
		
		PRNData prnData = new PRNData( baseName );
		
		// prnファイルのロード
		PRNReader reader = new PRNReader();

		// Returns the data only when the reader reports a complete read. A partial read and a
		// missing file both give null, but only the missing file shows a dialog.
		try {
			boolean completed = reader.readPrnFile( prnName, prnData, appMediator.getLandReport() );
			
			// 読み込みが成功したらデータを戻す
			if ( completed == true ) {
				return prnData;
			} else {
				return null;
			}
		} catch ( FileNotFoundException fnfe ) {
			appMediator.showWarningDialog( MENU_NAME, prnName + "がありません" );
			return null;
		}
		
	}
	
    /**
     * TINツリーに三角形ノードを追加
     * TIN点数が 0 だったらノードを追加しない
     * @param	triPointTile	追加したいTIN
     * @param	layerCode	TINのレイヤーコード
     * @param	name	ノード名
     * @param	appMediator	アプリケーションのメディエータ
     */
    static void addSceneGraph( TriPointTile triPointTile,
		int layerCode, String name, AppMediator appMediator) {
    	
    	// 作成するTINの標高レイヤー
    	int surfaceLayer;
    	
    	// TINの色
    	Color color;
    	
    	// レイヤーコードを標高面レイヤー番号と色に変換する
    	switch ( layerCode ) {
    		
    		// Each layer code maps to a surface layer number and a display colour. The surface
    		// layer number is also the key used above to delete the previous result, so each code
    		// holds at most one TIN at a time.
    		case LAYER_TIN_LEFT:
    			surfaceLayer = 3;
    			
    			color = Color.cyan;
    			break;
    			
    		case LAYER_TIN_RIGHT:
    			surfaceLayer = 4;
    			
    			color = Color.cyan;
    			break;
    			
    		case LAYER_TIN_TERRAIN:
    			surfaceLayer = 5;
    			
    			color = Color.yellow;
    			break;
    		
    		case LAYER_TIN_00_05:
    			surfaceLayer = 6;
    			
    			color = COLOR_CMYK_Y50;
    			break;
    			
    		case LAYER_TIN_05_10:
    			surfaceLayer = 7;
    			
    			color = COLOR_CMYK_Y30C10;
    			break;

    		case LAYER_TIN_10_20:
    			surfaceLayer = 8;
    			
    			color = COLOR_CMYK_C20;
    			break;
    			
    		case LAYER_TIN_20_30:
    			surfaceLayer = 9;
    			
    			color = COLOR_CMYK_C40;
    			break;
    			
    		case LAYER_TIN_30_40:
    			surfaceLayer = 20;
    			
    			color = COLOR_CMYK_C30M10;
    			break;    			
    			
    		case LAYER_TIN_40_50:
    			surfaceLayer = 21;
    			
    			color = COLOR_CMYK_M20;
    			break;
    			
    		case LAYER_TIN_50_99:
    			surfaceLayer = 22;
    			
    			color = COLOR_CMYK_C20M20;
    			break;
    			
    		case LAYER_TIN_BUILD:
    			surfaceLayer = 23;
    			
    			color = Color.magenta;
    			break;
    			
    		// An unknown code is logged and drawn in red under surface layer 7. That is the same
    		// slot as LAYER_TIN_05_10, so it would replace that band.
    		default:
    			ErrorLog.println("FloodTinAction::addSceneGraph layerCode=" + layerCode );
    			surfaceLayer = 7;   			
    			color = Color.red;
    	}
    	
    	// 該当する標高レイヤーのTINメディエータがあれば削除する
    	appMediator.deleteTIN( 0, null, 
    		surfaceLayer );
    	    	
    	// The old TIN for this layer was already removed above. Passing null or an empty tile
    	// therefore clears the layer from the view and the tree and adds nothing.
    	if ( triPointTile == null ) {
    		return;
    	}
    	
    	// TINが0点だったら処理しない( TINは作成されているが三角形が生成されなかった場合の対処 )
    	if ( triPointTile.size() == 0 ) {
    		return;
    	}
    	
		// 作業用の表示座標を用意
		Vector3d offsetVector = appMediator.getOffsetVector();
		
		// TINを画面に表示するためのインスタンスを作成し、その幾何グループを
		// 対象のツリーに連結する
		TINScene tinScene = new TINScene( color );
		
		// Walks the tile's 36 sub-lists by index and skips null or empty ones. Each remaining list
		// is added to the scene with its index, and the scene group is compiled once after the
		// loop.
		for ( int ii = 0; ii < 36; ii ++ ) {
    	
			ArrayList triPointList = triPointTile.getTriPointList( ii );

			if ( triPointList == null || triPointList.size() == 0 ) {
				continue;
			}

			// 作成したTINを画面表示地点へ連結する
			tinScene.addTriPoint( triPointList, 
				ii, 0, offsetVector );
		}
    	
    	// 幾何構造をコンパイル
    	tinScene.getSceneGroup().compile();
    	
    	// TINの幾何グループをルートのTransformGroupに連結
    	appMediator.getTrunkScene().addTinGroup( tinScene.getSceneGroup() );
    	
		// 標高オフセットのコードを取得
		int scaleLevel = TINMediator.getOffsetCode( tinScene.getElevOffset() );
		
		// TINメディエータを作成
		TINMediator tinMediator = new TINMediator( triPointTile, tinScene,
			surfaceLayer, name, null, appMediator );
		
		// TINメディエータをツリーへ連結
		appMediator.addTinMediator( 0, tinMediator );
		
		// 連結されたTINメディエータのツリーをGUIツリーへ連結
		DataManager dataManager = appMediator.getDataManager();
			
    	// The mediator is first registered with the application. Then its operation tree is built
    	// at the elevation offset code taken from the scene and attached to the GUI tree at level
    	// 0.
    	dataManager.addTinNode( 0, tinMediator.createOperatoinTree(
			0, 
			dataManager.getDefaultTreeModel(), scaleLevel, false ) );
    	
    }
	
	/**
	 * DXFファイルのロード
	 * @param	dxfName	DXFファイル名
	 * @return	DXFData	取り込み結果
	 */
	private DXFData createDxfData( String dxfName ) {
		
		LandReport landReport = appMediator.getLandReport();
		LandFrame  landFrame  = appMediator.getLandFrame();
	
		DXFData dxfData = null;
		
		try {

			// A Monitor watches the reader, so progress can be shown while the file is read
			// synchronously on this thread.
			DXFReader dxfReader = new DXFReader();
			Monitor monitor = new Monitor( dxfReader, dxfName );
			monitor.spawn( landFrame );
			landReport.report( Reportable.REPORT, dxfName + " ..." );

			// ここでDXFを読む
			dxfData = dxfReader.readDxfFileAscii( dxfName, true,
				0.017453292519943295, null, landReport );	
			
			// A null result shows a warning and returns null, which process02 treats as the end of
			// the run.
			if ( dxfData == null ) {
				appMediator.showWarningDialog( dxfName + "のリードに失敗しました" );				
				return null;
			}
			
			// レイヤー数などを出力する
			reportDxfLayer( dxfData, dxfName );
			
			landReport.report( Reportable.REPORT, dxfName + "をリードしました" );
			
			return dxfData;
			
		} finally {
			dxfData = null;
		}

	}
	
	/** 
	 * DXFデータのレイヤー毎の内容を報告する */
	private void reportDxfLayer( DXFData dxfData, String dxfName ) {

		LandReport landReport = appMediator.getLandReport();

		// A null layer array is reported as a warning. Otherwise each layer gets one report line
		// with its polyline and line counts, which lets the user see why a layer was not used as a
		// station.
		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		if ( dxfLayerArray == null ) {
			landReport.report( Reportable.WARNING, "[" + dxfName + "]にデータがありません" );			
			return;
		}

		for ( int ii = 0; ii < dxfLayerArray.length; ii ++ ) {
			landReport.report( Reportable.REPORT,
				  "レイヤ名=[" + dxfLayerArray[ ii ].getLayerName() + "]"
				+ " ポリラインの数=" + dxfLayerArray[ ii ].getCountPolyline()
				+ " 線分の数=" + dxfLayerArray[ ii ].getCountLine() );
		}

	}

	/**
	 * PRNデータの測点名とDXFのレイヤー名を照合し、測点ごとの横断線と堤防線を取得する
	 * @param	prnDataL	左岸PRNデータ
	 * @param	prnDataR	右岸PRNデータ
	 * @param	dxfData	DXF
	 * @return	boolean	成功したらtrue
	 */
	private boolean matchStationName( PRNData prnDataL, PRNData prnDataR, DXFData dxfData ) {

		LandReport landReport = appMediator.getLandReport();

		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		if ( dxfLayerArray == null ) {
			appMediator.showWarningDialog( dxfData.getFileName() + "にデータがありません" );
			return false;
		}
		
		// ポリラインもしくは線分が一本だけの場合にだけポリラインを抽出する
		
		int size = dxfLayerArray.length;
		
		// Layers holding anything other than exactly one polyline or exactly one line are set to
		// null in the array, so the station search and both dike searches below skip them. For
		// example, a layer with 1 polyline and 1 line, or one with 2 polylines, is dropped.
		for ( int ii = 0; ii < size; ii ++ ) {
			
			int countPolyline = dxfLayerArray[ ii ].getCountPolyline();
			int countLine = dxfLayerArray[ ii ].getCountLine();

			if ( ! ( ( countPolyline == 1 && countLine == 0 ) || ( countPolyline == 0 && countLine == 1 ) ) ) {
				dxfLayerArray[ ii ] = null;
				continue;
			} 
				
		}
		
		boolean completed = true;
		String stationName;
		DXFLayer dxfLayer;
		Polyline3d polyline3d;
			
    	// 左岸側の名前を元に一致する測点のレイヤー名の線分を見つける		
    	PRNStation[] prnStationArrayL = prnDataL.getStationArray();
    	PRNStation[] prnStationArrayR = prnDataR.getStationArray();
    	
		// Stations are matched by left-bank index only. The right-bank station at the same index
		// receives a clone of the same polyline, so both banks must list the same stations in the
		// same order.
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			
			stationName = prnStationArrayL[ ii ].getStationName();			
			
			// スペースを除いた測点名でも照合する
			String stationNameWithoutSpace = StringUtil.removeSpace( stationName );
			
			// 一致するレイヤー名を全て調べる
			dxfLayer = null;
			int dxfLayerCount = dxfLayerArray.length;

			// The first eligible layer whose name equals the station name, ignoring case, is
			// taken. The name is tried both as written and with spaces removed, so station "No 5"
			// matches a layer named "no5".
			for ( int jj = 0; jj < dxfLayerCount; jj ++ ) {

				// nullの部分は無視( ＤＸＦレイヤーにポリラインが一本としてカウントされない物 )
				if ( dxfLayerArray[ jj ] == null ) {
					continue;
				}

				// スペースがあってもなくても一致する事を採用する				
				if ( stationName.compareToIgnoreCase( dxfLayerArray[ jj ].getLayerName() ) == 0 ) {
					dxfLayer = dxfLayerArray[ jj ];
					break;
				}

				if ( stationNameWithoutSpace.compareToIgnoreCase( dxfLayerArray[ jj ].getLayerName() ) == 0 ) {
					dxfLayer = dxfLayerArray[ jj ];
					break;
				}
			}
			
			// A station without a matching layer is reported and the search goes on, so all
			// missing stations appear in one report; the method still returns false.
			if ( dxfLayer == null ) {
				landReport.report( Reportable.WARNING, "測点[" + stationName + "]に該当するポリライン"
					+ "が" + dxfData.getFileName() + "のポリラインを一本だけ含むレイヤーにありません" );
				completed = false;
				continue;
			}
			
			// 閉じている場合は最終頂点を除く
			
			polyline3d = dxfLayer.createPolylineFirst();
			// A polyline of three or more points whose last point repeats the first in x and y
			// counts as closed, and its last point is dropped. The removal is done on a clone. For
			// example, a ring A, B, C, A becomes A, B, C.
			if ( polyline3d.size() >= 3 ) {
				int size3d = polyline3d.size();
				double[] dPolyX = polyline3d.getX();
				double[] dPolyY = polyline3d.getY();
				if ( dPolyX[ 0 ] == dPolyX[ size3d - 1 ]
				  && dPolyY[ 0 ] == dPolyY[ size3d - 1 ] ) {
					polyline3d = (Polyline3d)polyline3d.clone();
					polyline3d.removeLast();
				}
			}
			// Each bank gets its own clone, so later in-place edits on one bank, such as reversal,
			// trimming or Z changes, never reach the other bank.
			prnStationArrayL[ ii ].setPolyline3d( (Polyline3d)polyline3d.clone(), true );
			prnStationArrayR[ ii ].setPolyline3d( (Polyline3d)polyline3d.clone(), true );
    	}
    	
    	// 堤防線分を探す (左岸)
    	double extendDike = floodTinDialog.getExtendDike();
    	
		// The dike layers are looked up among the eligible layers by their fixed names, ignoring
		// case. When the dialog's extension length is positive, both ends of the dike polyline are
		// lengthened by that amount.
		dxfLayer = null;

		for ( int ii = 0; ii < dxfLayerArray.length; ii ++ ) {
			if ( dxfLayerArray[ ii ] == null ) {
				continue;
			}
			if ( LAYER_DIKE_L.compareToIgnoreCase( dxfLayerArray[ ii ].getLayerName() ) == 0 ) {
				dxfLayer = dxfLayerArray[ ii ];
				break;
			}
		}
		
		// A missing dike is reported but the field keeps its earlier value, which is null on the
		// first run. The false result makes process02 stop before that field is used.
		if ( dxfLayer != null ) {
			polyline3dDikeL = dxfLayer.createPolylineFirst();
			if ( extendDike > 0.0 ) {
				polyline3dDikeL.extendBoth( extendDike );
			}
		} else {
			landReport.report( Reportable.WARNING, "[" + LAYER_DIKE_L + "]に該当するポリライン"
				+ "が" + dxfData.getFileName() + "のポリラインを一本だけ含むレイヤーにありません" );
			completed = false;
		}    	

    	// 堤防線分を探す (右岸)
		dxfLayer = null;

		for ( int ii = 0; ii < dxfLayerArray.length; ii ++ ) {
			if ( dxfLayerArray[ ii ] == null ) {
				continue;
			}
			if ( LAYER_DIKE_R.compareToIgnoreCase( dxfLayerArray[ ii ].getLayerName() ) == 0 ) {
				dxfLayer = dxfLayerArray[ ii ];
				break;
			}
		}
		
		if ( dxfLayer != null ) {
			polyline3dDikeR = dxfLayer.createPolylineFirst();
			if ( extendDike > 0.0 ) {
				polyline3dDikeR.extendBoth( extendDike );
			}
		} else {
			landReport.report( Reportable.WARNING, "[" + LAYER_DIKE_R + "]に該当するポリライン"
				+ "が" + dxfData.getFileName() + "のポリラインを一本だけ含むレイヤーにありません" );
			completed = false;
		}
		
		return completed;
	}
	
    /**
     * PRNの線分を照査項目に加える
     * sideがnullなら堤防線を加える
     */
    private void checkCrossSection( PRNData prnData, String side, CheckInfo checkInfo ) {
    	
    	// With a side label, every station of that bank is added with its cross section. The
    	// reference point is the section's first point, raised to the dike elevation when one is
    	// set; NEGATIVE_INFINITY means not set. With a null side, the two dike lines are added
    	// instead, so callers pass the left data with null once.
    	if ( side != null ) {
    		PRNStation[] prnStationArray = prnData.getStationArray();
    		for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
    			Polyline3d polyline3dData = 
    				prnStationArray[ ii ].getPolyline3d();
    			Point3d referPoint = polyline3dData.getFirstPoint();
    			double dikeElevation = prnStationArray[ ii ].getDikeElevation();
    			if ( dikeElevation != Double.NEGATIVE_INFINITY ) {
    				referPoint.z = dikeElevation;
    			}
    			checkInfo.addInfo( 
    			   side 
    			   + " 測点=[" + prnStationArray[ ii ].getStationName() + "] "
    			   + "水位=" + prnStationArray[ ii ].getWaterLevel()
    			   + ( ( dikeElevation != Double.NEGATIVE_INFINITY ) ?
    			       " 堤防でのの標高値=" + Fmt.fmt( dikeElevation, 3 ) : "" ),
    			   polyline3dData, referPoint, polyline3dData );
    		}
    	} else {
    		checkInfo.addInfo( "[" + LAYER_DIKE_L + "]", polyline3dDikeL,
    			polyline3dDikeL.getFirstPoint(), polyline3dDikeL );
    		checkInfo.addInfo( "[" + LAYER_DIKE_R + "]", polyline3dDikeR,
    			polyline3dDikeR.getFirstPoint(), polyline3dDikeR );
    	}
    	
    }	
	
	/**
	 * 各測点の横断線を堤防との位置関係で向きをそろえ、堤防との交点までの線分にする
	 * @param	isLeft	trueなら左岸
	 * @param	prnData	PRNデータ(左岸右岸)
	 * @param	dike	堤防線分(左岸右岸)
	 * @param	triPointTileTerrainWhole	地形のTIN(ツリーのルートのTIN)
	 * @return	boolean	エラーがなければtrue
	 */
	private boolean changeCrossSection( boolean isLeft, PRNData prnData, 
		Polyline3d dike, TriPointTile triPointTileTerrainWhole ) {
		
		LandReport landReport = appMediator.getLandReport();
		
		// For each station the cross section is oriented, cut at its crossing with the dike, and
		// reversed so it starts on the dike. Failures are reported and the loop moves on to the
		// next station.
		PRNStation[] prnStationArray = prnData.getStationArray();
		boolean completed = true;		
		
		for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			
			// 各測点の横断線を取得
			Polyline3d polyline3dCross = prnStationArray[ ii ].getPolyline3d();
			Point3d headPoint = polyline3dCross.getFirstPoint();
			
			// 始点が堤防のどちら側かを調べ、向きが逆なら横断線を反転する
			int side = Geom2d.getSidePolyline(
				headPoint.x, headPoint.y, 
				dike.size(),
				dike.getX(), dike.getY(), false );
				
			// getSidePolyline returns 1 or 2 for the two sides of the dike. The left bank reverses
			// a section whose start is on side 1, and the right bank one whose start is on side 2.
			// Any other value cannot be decided: it is reported and marks failure, but the section
			// is still cut below.
			switch ( side ) {
			case 1:
				if ( isLeft == true ) {
					polyline3dCross.reverse();
				}				
				break;
			case 2:
				if ( isLeft == false ) {
					polyline3dCross.reverse();
				}				
				break;
			default:
				// 判定できない
				landReport.report( Reportable.WARNING, 
				   ( isLeft ? "左岸" : "右岸" ) 
				   + " 測点[" + prnStationArray[ ii ].getStationName()
				   + "]の横断線の始点について堤防の線との左右位置関係を判定できません" );

				completed = false;
				break;
			}
			
			// 横断線が堤防と交わらなければエラーにする
			if ( ! Geom2d.getIntersection(
				polyline3dCross.size(),
				polyline3dCross.getX(), polyline3dCross.getY(),
				dike.size(),
				dike.getX(), dike.getY() ) ) {
				
				landReport.report( Reportable.WARNING, 
				( isLeft ? "左岸" : "右岸" ) 
				+ " 測点[" + prnStationArray[ ii ].getStationName()
				+ "]の横断線が堤防の線と交わりません" );

				completed = false;

				continue;
			}
			
			// getIntersection leaves its result in static Geom2d fields, so the values are copied
			// at once, before any other Geom2d call can overwrite them.
			double interX = Geom2d.intersectionX;
			double interY = Geom2d.intersectionY;
			
			Point3d headPoint3d = polyline3dCross.getFirstPoint();
			// 始点から交点までの折れ線を取り出す
			double[] dPolyX = new double[ polyline3dCross.size() ];
			double[] dPolyY = new double[ polyline3dCross.size() ];

			// Takes the part of the section from its start point up to the dike crossing. The
			// output arrays are sized for the whole section, and newSize says how many entries are
			// used.
			int newSize 
				= Geom2d.getPartPolyline(
				   headPoint3d.x, headPoint3d.y,
				   interX, interY,
				   polyline3dCross.size(),
				   polyline3dCross.getX(), polyline3dCross.getY(),
				   dPolyX, dPolyY, true );
				
			Polyline3d polyline3dNew = new Polyline3d( 
				newSize, dPolyX, dPolyY, polyline3dCross.getZ() );
			
			// Reversing makes the dike crossing the first point. checkCrossSection,
			// createSurfacePolygon and createSurfaceTin rely on this: each section runs from the
			// dike outward, and its last point is the far end.
			polyline3dNew.reverse();
			prnStationArray[ ii ].setPolyline3d( polyline3dNew, true );

			// DXF出力時は堤防位置の地形標高を取得する
			if ( floodTinDialog.isProcessDxf() && triPointTileTerrainWhole != null ) {
				
				// This runs only for the flood-depth output with a terrain TIN. The terrain
				// elevation at the dike crossing becomes the station's dike elevation. When the
				// point lies outside the TIN, it is only reported and the elevation stays unset,
				// so compareWaterLevel skips that station.
				Point3d referPoint = polyline3dNew.getFirstPoint();
				boolean found = triPointTileTerrainWhole.getElevationOnTin( referPoint );
				if ( found ) {
					prnStationArray[ ii ].setDikeElevation( referPoint.z );
				} else {
					landReport.report( Reportable.REPORT,
						( isLeft ? "左岸" : "右岸" ) 
						+ " 測点[" + prnStationArray[ ii ].getStationName()
						+ "]の横断線が堤防の線との交点について、地形のTINから標高値が取得できません" );
				}
				
			}

		}

		return completed;

	}
	
	/**
	 * 左岸PRNデータと右岸PRNデータとで同じ測点において、
	 * 対岸の水位が高く堤防より高い場合は対岸の水位を使う
	 * @param	prnDataL	左岸PRNデータ
	 * @param	prnDataR	右岸PRNデータ
	 */
	private void compareWaterLevel( PRNData prnDataL, PRNData prnDataR ) {

		LandReport landReport = appMediator.getLandReport();
		
		// Only stations with a dike elevation are handled. If the other bank's water level is
		// higher than both this bank's level and this bank's dike elevation, every Z of this
		// bank's section is set to that level. Example: left level 10.0, right level 10.5 and left
		// dike elevation 10.2 give a flat left section at 10.5.
		PRNStation[] prnStationArrayL = prnDataL.getStationArray();
		PRNStation[] prnStationArrayR = prnDataR.getStationArray();		
		
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			
    		// 堤防標高がセットされていない測点は対象外
    		double dikeElevation = prnStationArrayL[ ii ].getDikeElevation();
    		if ( dikeElevation == Double.NEGATIVE_INFINITY ) {
    			continue;
    		}
			
			double waterLevelL = prnStationArrayL[ ii ].getWaterLevel();
			double waterLevelR = prnStationArrayR[ ii ].getWaterLevel();

			// 右岸の水位が左岸より高ければ改変し処理する
			if ( waterLevelR > waterLevelL
			  && waterLevelR > dikeElevation ) {
				
				// 水位を改変
				Polyline3d polyline3d = prnStationArrayL[ ii ].getPolyline3d();
				polyline3d.setZ( waterLevelR );
				
				// 改変した横断線を再セット
				prnStationArrayL[ ii ].setPolyline3d( polyline3d, false );
				
				landReport.report( Reportable.REPORT, "左岸[" 
					+ prnStationArrayL[ ii ].getStationName() 
					+ "]の左岸の堤防の高さ" 
					+ Fmt.fmt( dikeElevation, 3 )
					+ "と水位" + waterLevelL + "より右岸の水位" + waterLevelR 
					+ "が高いので、左岸に適用します" );
			}
		}
		
		// The same rule mirrored for the right bank, compared against the right bank's own dike
		// elevation.
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			
    		// 堤防標高がセットされていない測点は対象外
    		double dikeElevation = prnStationArrayR[ ii ].getDikeElevation();
    		if ( dikeElevation == Double.NEGATIVE_INFINITY ) {
    			continue;
    		}
			
			double waterLevelR = prnStationArrayR[ ii ].getWaterLevel();
			double waterLevelL = prnStationArrayL[ ii ].getWaterLevel();

			// 左岸の水位が右岸より高ければ改変し処理する
			if ( waterLevelL > waterLevelR
			  && waterLevelL > dikeElevation ) {
				
				// 水位を改変
				Polyline3d polyline3d = prnStationArrayR[ ii ].getPolyline3d();
				polyline3d.setZ( waterLevelL );
				
				// 改変した横断線を再セット
				prnStationArrayR[ ii ].setPolyline3d( polyline3d, false );
				
				landReport.report( Reportable.REPORT, "右岸[" 
					+ prnStationArrayR[ ii ].getStationName() 
					+ "]の右岸の堤防の高さ" 
					+ Fmt.fmt( dikeElevation, 3 )
					+ "と水位" + waterLevelR + "より左岸の水位" + waterLevelL 
					+ "が高いので、右岸に適用します" );
			}
		}
	}
	
    /**
     * 各測点の横断線と堤防線の交点に横断線の標高を挿入し、堤防線の標高を補間する
     * @param	polyline3dDike	堤防線分
     * @param	prnData	PRNデータ(左岸または右岸)
     * @param	isLeft	trueなら左岸
     * @return	boolean	成功したらtrue
     */
    private boolean setElevationToDike( Polyline3d polyline3dDike, PRNData prnData, boolean isLeft ) {
    	
    	// The whole dike is set to -999, which marks "no elevation yet". Each cross section's
    	// crossing with the dike is inserted as a vertex carrying the section's first Z.
    	// Interpolation then works from those values, and vertices still holding the mark at
    	// either end are removed. A section that misses the dike is reported and makes the result
    	// false.
    	boolean completed = true;		
		LandReport landReport = appMediator.getLandReport();

		// 補間のために、堤防の標高値を未設定の値にしておく
		polyline3dDike.setZ( -999.0 );
		
		PRNStation[] prnStationArray = prnData.getStationArray();
		
		for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			
			Polyline3d polyline3dCross 
				= prnStationArray[ ii ].getPolyline3d();

			// 横断線が堤防と交わらなかったらエラーにする
			if ( ! Geom2d.getIntersection(
				polyline3dCross.size(),
				polyline3dCross.getX(), polyline3dCross.getY(),
				polyline3dDike.size(),
				polyline3dDike.getX(), polyline3dDike.getY() ) ) {

				landReport.report( Reportable.WARNING, 
				( isLeft ? "左岸" : "右岸" ) 
				+ " 測点[" + prnStationArray[ ii ].getStationName()
				+ "]の横断線が堤防の線と交わりません" );

				completed = false;
				continue;
			}
	
			// 交点を堤防線に挿入する
			boolean done = polyline3dDike.insertOn2D( 
				Geom2d.intersectionX,
				Geom2d.intersectionY,
				polyline3dCross.getFirstZ(), // 横断線の始点の標高値を使う
				true, true, false
				);
			
			// A failed insertion is only logged, and that crossing then gives the dike no
			// elevation.
			if ( ! done ) {
				ErrorLog.println( "FloodTinAction::setElevationToDike fail insert ii=" + ii );
			}
	
		}
		
		// 補間する
		double[] dPolyZ = new double[ polyline3dDike.size() ];
		
		// Interpolation receives the dike's x, y and Z arrays, in which inserted crossings carry
		// real values and every other vertex carries -999, with dPolyZ as a separate array of the
		// same length.
		Geom3d.interpolateElevation(
			polyline3dDike.size(), polyline3dDike.getX(), polyline3dDike.getY(),
			polyline3dDike.getZ(), dPolyZ );

		// 標高値が付与されていない両端の点を削除する
		int xySize = polyline3dDike.size();
		
		// 終点側から
		for ( int ii = 0; ii < xySize; ii ++ ) {
			// Trailing vertices are dropped while the last point's z is not above -999, then
			// leading vertices the same way, so the dike ends at the outermost vertices that carry
			// a value. Each loop is bounded by the vertex count taken before trimming.
			if ( polyline3dDike.getLastPoint().z > -999 ) {
				break;
			} else {
				polyline3dDike.removeLast();
			}
		}

		// 始点側から
		for ( int ii = 0; ii < xySize; ii ++ ) {
			if ( polyline3dDike.getFirstPoint().z > -999 ) {
				break;
			} else {
				polyline3dDike.remove( 0 );
			}
		}
		
		// 低い方から高い方へ向ける
		if ( polyline3dDike.getFirstZ() 
		  	> polyline3dDike.getLastZ() ) {
			// After trimming, the dike is reversed if its first elevation is higher than its last,
			// so it always runs from low to high. createSurfacePolygon appends it in that
			// direction.
			Chk.wrt( "FloodTinAction::setElevationToDike reverse lower to higher isLeft=" + isLeft );
			polyline3dDike.reverse();
		}

    	return completed;
    	
    }	
	
    /**
     * 各測点の横断線を延長し、後の測点の横断線と交差する場合は手前で切る
     * @param	prnData	PRNデータ(左岸または右岸)
     */
    private void checkIntersection( PRNData prnData ) {
    	
		LandReport landReport = appMediator.getLandReport();
		PRNStation[] prnStationArray = prnData.getStationArray();
		
		// 各測点の横断線の終点側を延長する
		double extendCross = floodTinDialog.getExtendCross();
		
		// Every section except the last has its far end lengthened by the dialog's length when
		// that length is positive. The crossing test below only compares a section with later
		// stations, so the last section is never cut.
		for ( int ii = 0; ii < prnStationArray.length - 1; ii ++ ) {
			
    		Polyline3d polyline3d = prnStationArray[ ii ].getPolyline3d();
    		
    		if ( extendCross > 0.0 ) {
    			polyline3d.extendLast( extendCross );
    		}

    		prnStationArray[ ii ].setPolyline3d( polyline3d, false );
		}
		
		// 各測点の横断線の交差を判定する
		for ( int ii = 0; ii < prnStationArray.length - 1; ii ++ ) {
			
			Polyline3d polyline3d = prnStationArray[ ii ].getPolyline3d();

			// 自分の次以降の線分と交差判定する
			for ( int jj = ii + 1; jj < prnStationArray.length; jj ++ ) {
				
				Polyline3d polyline3dNext 
					= prnStationArray[ jj ].getPolyline3d();
				
				// Each section is tested against every later section. When they cross, the section
				// is cut before the crossing, and the shortened line is used for the remaining
				// comparisons.
				if ( Geom2d.getIntersection( 
					polyline3d.size(),
					polyline3d.getX(), polyline3d.getY(),
					polyline3dNext.size(),
					polyline3dNext.getX(), polyline3dNext.getY() ) ) {
					
					// 交点までの距離を取得する
					double cutDistance = Geom2d.distance1;
					
					// BACK_OFFSETだけ手前で切る。短い場合は中間で切る
					double rest;
					// distance1 holds the distance to the crossing that getIntersection found. The
					// cut is BACK_OFFSET (10.0) before that point, or at half the distance when
					// the distance is 10.0 or less. Example: a crossing at 25.0 keeps 15.0, and
					// one at 6.0 keeps 3.0.
					if ( cutDistance > BACK_OFFSET ) {
						rest = cutDistance - BACK_OFFSET;
					} else {
						rest = cutDistance / 2.0;
					}

					// 対象の線分を切断して短くする
					double[] dPolyX = new double[ polyline3d.size() ];
					double[] dPolyY = new double[ polyline3d.size() ];
					
					int newSize 
 						= Geom2d.getPartPolyline(
 							rest, polyline3d.size(),
 							polyline3d.getX(), polyline3d.getY(),
 							dPolyX, dPolyY );
						
					Polyline3d polyline3dNew = new Polyline3d( 
						newSize, dPolyX, dPolyY, polyline3d.getZ() );

					// 短くした線分を格納する
					prnStationArray[ ii ].setPolyline3d( polyline3dNew, false );
					polyline3d = prnStationArray[ ii ].getPolyline3d();
				}
			}
		}
    }
	
	/**
     * PRNデータと堤防線の座標値を丸める
     */
    private void roundMapPlace( PRNData prnDataL, PRNData prnDataR ) {

		// 左岸を丸める
    	PRNStation[] prnStationArray = prnDataL.getStationArray();
    	// Rounds each station of both banks and both dikes through their own roundMapPlace. This
    	// runs after extension and cutting, and before the polygons and TINs are built from these
    	// lines.
    	for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			prnStationArray[ ii ].roundMapPlace();
    	}
    	
		// 右岸を丸める
    	prnStationArray = prnDataR.getStationArray();
    	for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			prnStationArray[ ii ].roundMapPlace();
    	}
    	
    	// 堤防線を丸める
    	polyline3dDikeL.roundMapPlace();
    	polyline3dDikeR.roundMapPlace();
    }
    
	/**
	 * 表面のTINを作成する
	 * @param	prnData	PRNデータ(左岸または右岸)
	 * @param	dike	堤防線
	 * @param	isLeft	trueなら左岸
	 * @return	TriPointTile	表面TIN(失敗時null)
	 */
	private TriPointTile createSurfaceTin( PRNData prnData, Polyline3d dike, boolean isLeft ) {

		LandReport landReport = appMediator.getLandReport();
		PRNStation[] prnStationArray = prnData.getStationArray();

		// 点数の見積もり
		int pushCount = dike.size();

		// 範囲を求める
		Rect2d extendRect2d = new Rect2d();

		// The extent grows to cover the dike and every section. pushCount starts at the dike's
		// vertex count and adds one per station, and four times that is the capacity given to the
		// tile and the creator. Example: a 40-vertex dike with 12 stations gives 52, so the
		// capacity is 208.
		extendRect2d.expand( dike );
		
		for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			extendRect2d.expand( prnStationArray[ ii ].getPolyline3d() );
			pushCount ++;
		}

		// 最終頂点を取得する
		double[] dXStation = new double[ prnStationArray.length ];
		double[] dYStation = new double[ prnStationArray.length ];
		double[] dZStation = new double[ prnStationArray.length ];

		// The last point of each section, its far end after changeCrossSection, forms a chain that
		// is the outer edge of the water surface, opposite the dike.
		for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			Polyline3d stationPolyline3d = prnStationArray[ ii ].getPolyline3d();
			Point3d lastPoint = stationPolyline3d.getLastPoint();
			dXStation[ ii ] = lastPoint.x;
			dYStation[ ii ] = lastPoint.y;
			dZStation[ ii ] = lastPoint.z;
		}

		// TINの格納領域を用意
		TriPointTile triPointTile
			= new TriPointTile( extendRect2d, pushCount * 4, TRIANGLE_PER_TILE );

		// 点列を用いたTIN作成を準備する
		TINCreateInfo tinCreateInfo = new TINCreateInfo( 1 );		

		TINCreator tinCreator = 
			new TINCreator( extendRect2d, pushCount * 4, tinCreateInfo );
		
		// 堤防線と横断線の終点列を境界として追加する(左岸と右岸で向きが逆)
		if ( isLeft ) {

			// The dike, the far-end chain, and the first and last sections are added with
			// addPolyline0 and codes 1 or 2, and the two banks use the codes the other way round.
			// Sections between the first and last are added as ordinary lines.
			tinCreator.addPolyline0( dike.size(),
				dike.getX(), dike.getY(), dike.getZ(), 1, null );

			tinCreator.addPolyline0( dXStation.length,
				dXStation, dYStation, dZStation, 2, null );

			
			// 両端の横断線は境界として、それ以外は通常の線として追加する
			for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
				
				Polyline3d polyline3d = prnStationArray[ ii ].getPolyline3d();
				
				if ( ii == 0 ) {
					tinCreator.addPolyline0( polyline3d.size(),
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), 2, null );					
				} else if ( ii == prnStationArray.length - 1 ) {
					tinCreator.addPolyline0( polyline3d.size(),
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), 1, null );
				} else {
					tinCreator.addPolyline( polyline3d, null );					
				}

			}
		} else {

			tinCreator.addPolyline0( dike.size(),
				dike.getX(), dike.getY(), dike.getZ(), 2, null );

			tinCreator.addPolyline0( dXStation.length,
				dXStation, dYStation, dZStation, 1, null );


			// 両端の横断線は境界として、それ以外は通常の線として追加する
			for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
				
				Polyline3d polyline3d = prnStationArray[ ii ].getPolyline3d();
				
				if ( ii == 0 ) {
					tinCreator.addPolyline0( polyline3d.size(),
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), 1, null );
				} else if ( ii == prnStationArray.length - 1 ) {
					tinCreator.addPolyline0( polyline3d.size(),
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), 2, null );
				} else {
					tinCreator.addPolyline( polyline3d, null );					
				}
			}

		}

		// ここでTINを作成する
		boolean completed = tinCreator.createTIN( triPointTile );
	
		// A failed triangulation is only logged. The null result makes process30 return before
		// anything is displayed or written.
		if ( ! completed ) {
			ErrorLog.println( "FloodTinAction::createSurfaceTin fail" );
			return null;
		}
			
		return triPointTile;	}
	
	/**
	 * 表面のポリゴンを作成し、checkInfoがあれば照査項目に加える
	 * @param	prnData	PRNデータ(左岸または右岸)
	 * @param	dike	堤防線
	 * @param	checkInfo	照査項目
	 * @param	isLeft	trueなら左岸
	 * @return	Polyline3d	水面のポリゴン
	 */
	private Polyline3d createSurfacePolygon( PRNData prnData,
		Polyline3d dike, CheckInfo checkInfo, boolean isLeft ) {

		LandReport landReport = appMediator.getLandReport();
		PRNStation[] prnStationArray = prnData.getStationArray();
		
		// 最終頂点を取得する
		double[] dXStation = new double[ prnStationArray.length ];
		double[] dYStation = new double[ prnStationArray.length ];
		double[] dZStation = new double[ prnStationArray.length ];

		for ( int ii = 0; ii < prnStationArray.length; ii ++ ) {
			Polyline3d stationPolyline3d = prnStationArray[ ii ].getPolyline3d();
			Point3d lastPoint = stationPolyline3d.getLastPoint();
			dXStation[ ii ] = lastPoint.x;
			dYStation[ ii ] = lastPoint.y;
			dZStation[ ii ] = lastPoint.z;
		}

		// 横断線の終点数+堤防線の点数を初期容量とする
		Polyline3d polygon3d = new Polyline3d(
			dXStation.length + dike.size() );

		// 堤防線
		int size = dike.size();
		double[] dPolyX = dike.getX(); 
		double[] dPolyY = dike.getY();
		double[] dPolyZ = dike.getZ();
		// The ring is built in this order: the dike from its low end, then the last station's
		// section from the dike outward, then the far ends from the last station back to the
		// first, then the first station's section back to the dike. It closes only when the pieces
		// meet at their ends; otherwise it is logged as not closed.
		for ( int ii = 0; ii < size; ii ++ ) {
			polygon3d.add( dPolyX[ ii ], dPolyY[ ii ], dPolyZ[ ii ] );
		}

		// 最後の測点の横断線
		Polyline3d polyline3dLast = prnStationArray[ prnStationArray.length - 1 ].getPolyline3d();
		size = polyline3dLast.size();
		dPolyX = polyline3dLast.getX();
		dPolyY = polyline3dLast.getY();
		dPolyZ = polyline3dLast.getZ();
		for ( int ii = 0; ii < size; ii ++ ) {
			polygon3d.add( dPolyX[ ii ], dPolyY[ ii ], dPolyZ[ ii ] );
		}

		// 横断線の終点列を逆順に
		for ( int ii = dXStation.length - 1; ii >= 0; ii -- ) {
			polygon3d.add( dXStation[ ii ], dYStation[ ii ], dZStation[ ii ] );
		}

		// 最初の測点の横断線を逆順に
		Polyline3d polyline3dFirst = prnStationArray[ 0 ].getPolyline3d();
		size = polyline3dFirst.size();
		dPolyX = polyline3dFirst.getX();
		dPolyY = polyline3dFirst.getY();
		dPolyZ = polyline3dFirst.getZ();
		for ( int ii = size - 1; ii >= 0; ii -- ) {
			polygon3d.add( dPolyX[ ii ], dPolyY[ ii ], dPolyZ[ ii ] );
		}

		// 閉じてない場合は報告する
		if ( ! polygon3d.isClosed() ) {
			ErrorLog.println( "FloodTinAction::createSurfacePolygon not closed" );
		}

		// 左岸の場合は向きを反転する
		if ( isLeft ) {
			polygon3d.reverse();
		}

		if ( checkInfo != null ) {
			checkInfo.addInfo( "水面のポリゴン " + ( isLeft ? "左岸" : "右岸" ),
				polygon3d, polygon3d.getFirstPoint(), polygon3d );
		}
		
		return polygon3d;
		
	}

	/**
	 * ポリゴンの内部にある地形のTIN三角形からTINを作成する
	 * @param	polygon3d	水面のポリゴン
	 * @param	spTerrainRoad	地形のTIN
	 * @param	checkInfo	照査項目
	 * @return	TriPointTile	ポリゴン内部のTIN(三角形がなければnull)
	 */
	private TriPointTile createInsideTerrainTin( Polyline3d polygon3d,
		TriPointTile spTerrainRoad, CheckInfo checkInfo ) {
		
		// A null polygon gives null. Otherwise every terrain triangle is passed through a clip
		// loop built from the polygon, with DECIMAL_PLACE_ROUND as its rounding value, the terrain
		// triangle count as capacity, and a clone of the terrain's whole rectangle as extent.
		if ( polygon3d == null ) {
			return null;
		}

		int triSize = spTerrainRoad.size();		
		Rect2d extendRect2d = (Rect2d)spTerrainRoad.getWholeRect2d().clone();
		
		// ポリゴンで三角形を切り取る処理を作成する
		TriPointClipLoop triPointClipLoop = new TriPointClipLoop( 
			polygon3d.size(),
			polygon3d.getX(), polygon3d.getY(), polygon3d.getZ(),
			true, true, DECIMAL_PLACE_ROUND, triSize, extendRect2d );

		// 地形のTINにクリップ処理をおくる
		spTerrainRoad.sendTriPointToProcessable( triPointClipLoop );
		
		ArrayList triPointList = triPointClipLoop.getTriPointList();
				
		int size = triPointList.size();
		
		if ( size == 0 ) {
			return null;
		}
		
		Object[] arrayTriangle = triPointList.toArray();

		// 切り取った三角形でTINを作成する
		TriPointTile infectionTile
			= new TriPointTile( extendRect2d, triSize, TRIANGLE_PER_TILE );
			
		// The surviving triangles go into a new tile with that same extent. No surviving triangle
		// gives null, which process30 passes on to createMerged.
		for ( int ii = 0; ii < size; ii ++ ) {
			infectionTile.addTriPoint( (TriPoint)arrayTriangle[ ii ] );
		}

		return infectionTile;
	}
	
	/**
	 * TINの三角形を水面と比較して振り分ける
	 * @param	sourceTile	振り分ける三角形のTIN
	 * @param	terrainTile	比較に用いる水面のTIN
	 * @param	resultTile	水面より下にある三角形の格納先
	 * @param	newTile	水面より上にある三角形の格納先(nullなら格納しない)
	 * @param	checkInfo	照査項目
	 * @return	boolean	三角形が無かったらfalse
	 */
	private boolean createUnderTerrainTin0( TriPointTile sourceTile,
		TriPointTile terrainTile,
		TriPointTile resultTile, TriPointTile newTile, 
		CheckInfo checkInfo ) {

		// 全ての三角形を処理する
		ArrayList triPointList = sourceTile.getTriPointList();
		
		// An empty source returns false before the scratch arrays are touched.
		int triSize = triPointList.size();
		
		if ( triSize == 0 ) {
			Chk.wrt( "FloodTinAction::createUnderTerrainTin0 zero triSize" );
			return false;
		}
		
		// Fresh scratch points are created on every call, before any triangle is classified;
		// createUnderTerrainTin1 needs them.
		workPointA[ 0 ] = new Point3d();
		workPointA[ 1 ] = new Point3d();
		workPointA[ 2 ] = new Point3d();

		workPointB[ 0 ] = new Point3d();
		workPointB[ 1 ] = new Point3d();
		workPointB[ 2 ] = new Point3d();		
		
		Object[] arrayTriangle = triPointList.toArray();
		
		for ( int ii = 0; ii < triSize; ii ++ ) {
		
			// 面積のない三角形は判断しない
			double area2D = ((TriPoint)arrayTriangle[ ii ]).getArea2D();

			// Triangles with zero or negative plan area are skipped. All other triangles are
			// classified one by one starting at nest 0, and the method returns true even if every
			// triangle was skipped.
			if ( area2D <= 0.0 ) {
				Chk.wrt( "FloodTinAction::createUnderTerrainTin0 skip area=" + area2D );
				continue;
			}

			// 再帰的に判定
			createUnderTerrainTin1(
				(TriPoint)arrayTriangle[ ii ], terrainTile, 
				resultTile, newTile, 
				0, checkInfo );
			
		}

		return true;
	}
	
	/**
	 * 三角形の各頂点を水面と比較し、上下にまたがる場合は分割する
	 */
	private void createUnderTerrainTin1(
		TriPoint triPoint, TriPointTile terrainTile,
		TriPointTile resultTile, TriPointTile newTile,
		int nest, CheckInfo checkInfo ) {

		// 再帰の上限
		if ( nest > MAX_NEST ) {
			// Recursion depth is limited: a piece that reaches nest 11 is dropped without being
			// stored in either tile.
			Chk.wrt( "FloodTinAction::createUnderTerrainTin1 nest=" + nest );
			return;
		}

		workPointA[ 0 ].x = triPoint.apex0.x;
		workPointA[ 0 ].y = triPoint.apex0.y;
		workPointA[ 0 ].z = triPoint.apex0.z;

		workPointA[ 1 ].x = triPoint.apex1.x;
		workPointA[ 1 ].y = triPoint.apex1.y;
		workPointA[ 1 ].z = triPoint.apex1.z;

		workPointA[ 2 ].x = triPoint.apex2.x;
		workPointA[ 2 ].y = triPoint.apex2.y;
		workPointA[ 2 ].z = triPoint.apex2.z;


		workPointB[ 0 ].x = triPoint.apex0.x;
		workPointB[ 0 ].y = triPoint.apex0.y;

		workPointB[ 1 ].x = triPoint.apex1.x;
		workPointB[ 1 ].y = triPoint.apex1.y;

		workPointB[ 2 ].x = triPoint.apex2.x;
		workPointB[ 2 ].y = triPoint.apex2.y;

		int countUnder = 0;
		int countOver = 0;
		
		for ( int ii = 0; ii < 3; ii ++ ) {

			// 水面の標高を取得し、頂点の標高と上下を比較する
			if ( ! terrainTile.getElevationOnTin( workPointB[ ii ], true ) ) {
				// A vertex where the water surface has no elevation is counted neither under nor
				// over. A vertex whose z equals the surface within isSameZ is not counted either,
				// so the two counts can total less than three.
				Chk.wrt( "FloodTinAction::createUnderTerrainTin1 fail get elevation" );
				continue;
				} else {
				
				// 同じ高さとみなせる頂点は数えない
				if ( ! Geom3d.isSameZ(
					workPointA[ ii ].z, workPointB[ ii ].z, true ) ) {

					if ( workPointA[ ii ].z > workPointB[ ii ].z ) {
						countOver ++;
					} else {
						countUnder ++;
					}
				 }
			 }
		}

		// 割り振り
		switch ( countUnder ) {
		// At least one vertex under and none over keeps the triangle whole in resultTile. At least
		// one under and at least one over splits it. No vertex under sends it to newTile, or drops
		// it when newTile is null. Example: corners 4.0, 5.0 and 6.5 against a 5.5 surface give
		// two under and one over, so the triangle is split.
		case 3:
			// 全体が下
			resultTile.addTriangle( 
				triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
			    triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
			    triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z );
			return;
		case 2:
			// 二点が下 ...
			switch ( countOver ) {
			case 0:
				// 残りは同じ高さなので下とする
				resultTile.addTriangle( 
					triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
				    triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
				    triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z );
				return;
			case 1:
				// 一点が上なので分割する
				createUnderTerrainTin2(
					triPoint, terrainTile, resultTile, newTile,
					nest, checkInfo );
				return;
			default: // 分からない
				break;
			}
			break;
		case 1:
			// 一点が下 ...
			switch ( countOver ) {
			case 0:
				// 残りは同じ高さなので下とする
				resultTile.addTriangle( 
					triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
				    triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
				    triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z );
				return;
				
			case 1:
				// 一点が上なので分割する
				createUnderTerrainTin2(
					triPoint, terrainTile, resultTile, newTile,
					nest, checkInfo );
				return;

			case 2:
				// 二点が上なので分割する
				createUnderTerrainTin2(
					triPoint, terrainTile, resultTile, newTile,
					nest, checkInfo );

				return;
				
			default: // 分からない
				break;
			}
			break;
			
		case 0:
			// 下の点がない
			if ( newTile != null ) {
				newTile.addTriangle( 
					triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
				    triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
				    triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z );
			}
			return;
	
		default: // 分からない
			break;
		}
			
		Chk.wrt( "FloodTinAction::createUnderTerrainTin1 unknown countUnder=" + countUnder + " countOver=" + countOver );

	}
	
	/** 
	 * 三角ポリゴンを水面との境界線で分割し、分割した三角形を再度判定する */
	private void createUnderTerrainTin2(
		final TriPoint triPoint, TriPointTile terrainTile,
		TriPointTile resultTile, TriPointTile newTile,
		int nest, CheckInfo checkInfo ) {

		// 再帰の上限
		if ( nest > MAX_NEST ) {
			// The triangle is wrapped in a one-triangle tile so the water-surface TIN can compute
			// its crossing line with it, the same call process30 uses on whole TINs.
			Chk.wrt( "FloodTinAction::createUnderTerrainTin2 nest=" + nest );
			return;
		}

		// 三角ポリゴン一つだけのTINを作る
		Rect2d rect2d = new Rect2d();
		rect2d.expand( triPoint.apex0 );
		rect2d.expand( triPoint.apex1 );
		rect2d.expand( triPoint.apex2 );

		TriPointTile triPointTile = new TriPointTile( rect2d, 1, 1 );
		triPointTile.addTriPoint( triPoint );
		
		// 水面との境界線を取得する
		Polyline3d[] polyline3d = terrainTile.getTinTinBoundary( triPointTile, false );

		// No crossing line means the triangle cannot be split. It is added to checkInfo for the
		// user to inspect and stored in neither tile.
		if ( polyline3d == null ) {
			Chk.wrt( "FloodTinAction::createUnderTerrainTin2 null boundary" );

			// チェック箇所に追加
			Polyline3d polyline3dTriangle = triPoint.createPolyline3d();
			checkInfo.addInfo( 
				"FloodTinAction::createUnderTerrainTin2 境界線が作れなかった三角ポリゴン",
				polyline3dTriangle, polyline3dTriangle.getFirstPoint(), polyline3dTriangle );
		
			return;
		}
		
		// Only the first crossing line is used for the split; more than one line is just logged.
		if ( polyline3d.length != 1 ) {
			Chk.wrt( "FloodTinAction::createUnderTerrainTin2 polyline3d.length=" + polyline3d.length + " nest=" + nest );
		}

		// 境界線で分割する
		ArrayList triPointList = new ArrayList( 10 );
		
		boolean divided = TINUtil.divideTriPoint( 
			triPoint, polyline3d[ 0 ], triPointList, checkInfo );
			
		if ( ! divided ) {
			Chk.wrt( "FloodTinAction::createUnderTerrainTin2 fail divide" );			
			return;
		}
		
		int divideSize = triPointList.size();

		if ( divideSize < 2 ) {
			Chk.wrt( "FloodTinAction::createUnderTerrainTin2 divided size=" + divideSize );			
		}		
		
		// 分割した三角形を判定する
		for ( int ii = 0; ii < divideSize; ii ++ ) {
			// Each piece is classified again one level deeper. Pieces wholly under or over the
			// surface go to their tile, and pieces still crossing the surface are split again.
			TriPoint nestTriPoint = ( TriPoint )triPointList.get( ii );
			
			createUnderTerrainTin1(
				nestTriPoint, terrainTile, resultTile, newTile,
				nest + 1, checkInfo );
		}
		
	}
	
	/**
	 * 測点の横断線と交差する建物を検査し、合成粗度係数を出力する
	 * @param	prnDataL	左岸PRNデータ
	 * @param	prnDataR	右岸PRNデータ
	 * @param	checkInfo	照査項目
	 * @param	checkInfoConfirm	照査項目
	 */
	private void process10( PRNData prnDataL, PRNData prnDataR,
		CheckInfo checkInfo, CheckInfo checkInfoConfirm ) {

		// Registers the cross sections, builds one TIN from every building outline in the DM data,
		// then measures where each cross section passes over buildings. The pieces stay on each
		// station as temporary objects until process11 has summed them, and are cleared at the
		// end.
		LandReport landReport = appMediator.getLandReport();
		
		// 照査用に横断線を登録する
		checkCrossSection( prnDataL, null, checkInfo );
		checkCrossSection( prnDataL, "左岸", checkInfo );
		checkCrossSection( prnDataR, "右岸", checkInfo );

		// DMレイヤーの全てのポリラインを取得
		DMData[] dmDataArray = appMediator.getDmDataArray();

		// DMが無いのに合成粗度係数を処理しようとした場合は処理しない
		if ( dmDataArray == null ) {
			landReport.report( Reportable.WARNING, "DMデータがないため、合成粗度係数が計算できません" );
			appMediator.showWarningDialog( MENU_NAME, "DMデータがないため、合成粗度係数が計算できません" );
			return;
		}

		// 頂点数と範囲を求める
		int buildCount = 0;
		Rect2d sheetRect = new Rect2d();
		// Vertex counts from all DM data sets size the network and the merged house tile, and
		// their sheet rectangles together give the extent.
		for ( int ii = 0; ii < dmDataArray.length; ii ++ ) {
			buildCount += dmDataArray[ ii ].getVertexCount( false );
			sheetRect.expand( dmDataArray[ ii ].getSheetRect() );
		}
		
		// ＮＥＴを用意する
		NetWork netWork = new NetWork( sheetRect, buildCount, POINT_PER_TILE );
		
		for ( int ii = 0; ii < dmDataArray.length; ii ++ ) {
			Object[] objArray = dmDataArray[ ii ].getPolylineArray();
			if ( objArray == null ) {
				continue;
			}
			for ( int jj = 0; jj < objArray.length; jj ++ ) {
				
				DMPolyline dmPolyline = ( DMPolyline )objArray[ jj ];
				
				// Only polylines with class codes 3001 to 3004 become links; every other code is
				// ignored.
				int classCode = dmPolyline.getClassCode();
				
				// 建物の分類コードのみ対象とする
				switch ( classCode ) {
				case 3001:
				case 3002:
				case 3003:
				case 3004:
					// 建物を追加
					netWork.addLink( dmPolyline.getCount(), 
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline );
					break;
				}
			}
		}
		
		// 建物がなければ処理しない
		if ( netWork.getLinkCount() == 0 ) {                                             
			landReport.report( Reportable.WARNING, "DMデータに建物などがないため、合成粗度係数が計算できません" );      
			appMediator.showWarningDialog( MENU_NAME, "DMデータに建物などがないため、合成粗度係数が計算できません" );           
			return;                                                                    
		}
		
		// ポリゴンを作成する
		netWork.createPolygon( false, null, null );
		
		// ポリゴンのTIN化
		netWork.makePolygonTIN();                                                      
                                                                                     
		// TINタイルを取得する
		ArrayList houseTileList = new ArrayList( 10000 );

		// The network hands back its polygon TIN as a list of tiles. Their triangles are copied
		// into one tile over the sheet rectangle, so each cross section needs only one pass.
		netWork.referTriPointTile( houseTileList );
		
		int tileCount = houseTileList.size();
		
		if ( tileCount == 0 ) {
			Chk.wrt( "FloodTinAction::process10 house tile size is zero" );
			return;
		}
		
		Object[] arrayTileList = houseTileList.toArray();
		
		// 建物のTINを一つにまとめる
		TriPointTile spHouseTinWhole = new TriPointTile( sheetRect, buildCount, TRIANGLE_PER_TILE );

		for ( int ii = 0; ii < tileCount; ii ++ ) {
			
			TriPointTile spHouseTilePiece = ( TriPointTile )arrayTileList[ ii ];
			
			ArrayList triPointList = spHouseTilePiece.getTriPointList();
			int listSize = triPointList.size();
			
			if ( listSize != 0 ) {
				Object[] arrayList = triPointList.toArray();
				for ( int jj = 0; jj < listSize; jj ++ ) {
					spHouseTinWhole.addTriPoint( 
						(TriPoint)arrayList[ jj ] );
				}
			}
		}
		
		// 建物のTINを表示用に登録する
		addSceneGraph( spHouseTinWhole, LAYER_TIN_BUILD, "建物", appMediator );

		// 建物のTINを持ち上げる
		spHouseTinWhole.shiftElevation( SHIFT_ELEVATION );

		// 建物TINと測点の横断線を平面交差させる (左岸)
		PRNStation[] prnStationArrayL = prnDataL.getStationArray();		
		PRNStation[] prnStationArrayR = prnDataR.getStationArray();

		// For each station, clearTmpObject runs first so no earlier result stays behind. The
		// station is then set as the destination, and the pieces that processTo3DMulti finds along
		// the section's plan line are stored on that station.
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			
			Polyline3d linePrnLine = prnStationArrayL[ ii ].getPolyline3d();
			
			// 前回の交差結果をクリアする
			prnStationArrayL[ ii ].clearTmpObject();

			spHouseTinWhole.set3DPolylineDestination( prnStationArrayL[ ii ] );
			
			spHouseTinWhole.processTo3DMulti(
				linePrnLine.size(),
				linePrnLine.getX(), linePrnLine.getY(),
				null );
		}

		// 建物TINと測点の横断線を平面交差させる (右岸)
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			
			Polyline3d linePrnLine = prnStationArrayR[ ii ].getPolyline3d();

			// 前回の交差結果をクリアする
			prnStationArrayR[ ii ].clearTmpObject();

			spHouseTinWhole.set3DPolylineDestination( prnStationArrayR[ ii ] );
					
			spHouseTinWhole.processTo3DMulti(
				linePrnLine.size(),
				linePrnLine.getX(), linePrnLine.getY(),
				null );
		}
		
		// 交差した線分の標高を戻して照査情報に加える
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			// Each stored piece is lowered by SHIFT_ELEVATION, which undoes the 1.0 lift of the
			// building TIN. It is then listed for confirmation with its position, such as 2/3, and
			// its plan length to three decimals.
			Object[] arrayObj = prnStationArrayL[ ii ].getTmpObject();
			if ( arrayObj != null ) {
				for ( int jj = 0; jj < arrayObj.length; jj ++ ) {
					Polyline3d linePrnLine = ( Polyline3d )arrayObj[ jj ];
					linePrnLine.shiftZ( -SHIFT_ELEVATION );

					// 照査情報の生成
					checkInfoConfirm.addInfo( "左岸横断線上の建物 [" 
						+ prnStationArrayL[ ii ].getStationName() + "] " 
						+ ( jj + 1 ) + "/" + arrayObj.length + " 距離=" 
						+ Fmt.fmt( linePrnLine.getLength2D(), 3 ),
						linePrnLine, linePrnLine.getReferPoint( true ),
						linePrnLine );
				}
			}
		}
		
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			Object[] arrayObj = prnStationArrayR[ ii ].getTmpObject();
			if ( arrayObj != null ) {
				for ( int jj = 0; jj < arrayObj.length; jj ++ ) {
					Polyline3d linePrnLine = ( Polyline3d )arrayObj[ jj ];
					linePrnLine.shiftZ( -SHIFT_ELEVATION );

					// 照査情報の生成
					checkInfoConfirm.addInfo( "右岸横断線上の建物 [" 
						+ prnStationArrayR[ ii ].getStationName() + "] " 
						+ ( jj + 1 ) + "/" + arrayObj.length + " 距離=" 
						+ Fmt.fmt( linePrnLine.getLength2D(), 3 ),
						linePrnLine, linePrnLine.getReferPoint( true ),
						linePrnLine );
				}
			}
		}
    	
		// 合成粗度係数テーブルを作成する
		process11( prnDataL, prnDataR );

		// 交差結果をクリアする
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			// The temporary objects are cleared only after process11 has summed them, so later
			// steps start with empty stations.
			prnStationArrayL[ ii ].clearTmpObject();
		}
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			prnStationArrayR[ ii ].clearTmpObject();
		}
	}
	
	/**
	 * 合成粗度係数のCSVファイルを出力する
	 * @param	prnDataL	左岸PRNデータ
	 * @param	prnDataR	右岸PRNデータ
	 */
	private void process11( PRNData prnDataL, PRNData prnDataR ) {

		LandReport landReport = appMediator.getLandReport();
		
		// CSV出力ファイルを開く
		String csvName = floodTinDialog.getCsvOutNameRatio();

		File file = new File( csvName );
	
		try {

			// The buffered stream is filled by process12 and flushed when closed. Only a bad path
			// is handled: it shows a warning, and the saved report line is skipped.
			FileOutputStream fileOutputStream = new FileOutputStream( file );

			BufferedOutputStream bufferedOutputStream
			    = new BufferedOutputStream( fileOutputStream );
			
			PrintStream printStream
				= new PrintStream( bufferedOutputStream );
				
			// 合成粗度係数テーブルを作成
			process12( prnDataL, prnDataR, printStream );
			
			printStream.close();

			// 保存を報告する
			landReport.report( Reportable.GOODNEWS, csvName + "を保存しました" );

		} catch ( FileNotFoundException fnfe ) {

			appMediator.showWarningDialog( MENU_NAME, csvName + "のパスに問題があり、保存できません" );
		}
		
	}
	
	/**
	 * 合成粗度係数テーブルを出力する
	 * @param	prnDataL	左岸PRNデータ
	 * @param	prnDataR	右岸PRNデータ
	 * @param	printStream	プリントストリーム
	 */
	private void process12( PRNData prnDataL, PRNData prnDataR, PrintStream printStream ) {

		PRNStation[] prnStationArrayL = prnDataL.getStationArray();
		PRNStation[] prnStationArrayR = prnDataR.getStationArray();
		
		// Coefficient 1 weights the length over buildings and coefficient 2 the remaining length.
		// Each bank gets its own value, and both banks together get a third one.
		double coefficient1 = floodTinDialog.getCoeffcient1();
		double coefficient2 = floodTinDialog.getCoeffcient2();

		// 見出し行
		printStream.println( ",,,,,,," );
		printStream.println( "測点,左岸氾濫区域,,,右岸氾濫区域,,,両岸合成粗度" );
		printStream.println( ",市街地(m),田畑(m),合成粗度,市街地(m),田畑(m),合成粗度," );
		printStream.println( ",,,,,,," );

		// For each station index, the temporary pieces of the left and right sections are summed
		// by plan length. A station with no pieces adds nothing.
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			
			// 建物と交差する長さの合計
			Object[] arrayObjL = prnStationArrayL[ ii ].getTmpObject();
			Object[] arrayObjR = prnStationArrayR[ ii ].getTmpObject();

			double lengthL = 0.0;
			double lengthR = 0.0;
			
			if ( arrayObjL != null ) {
				for ( int jj = 0; jj < arrayObjL.length; jj ++ ) {
					lengthL += ( ( Polyline3d )arrayObjL [ jj ] ).getLength2D();
				}
			}

			if ( arrayObjR != null ) {
				for ( int jj = 0; jj < arrayObjR.length; jj ++ ) {
					lengthR += ( ( Polyline3d )arrayObjR [ jj ] ).getLength2D();
				}
			}
			
			Polyline3d polyline3dL = prnStationArrayL[ ii ].getPolyline3d();
			Polyline3d polyline3dR = prnStationArrayR[ ii ].getPolyline3d();
			
			// 建物以外の長さ
			double roadL = polyline3dL.getLength2D() - lengthL;
			double roadR = polyline3dR.getLength2D() - lengthR;

			// 各長さを小数点第三位に丸める ( 比率計算の前に )
			lengthL = StringUtil.parseDouble(Fmt.fmt( lengthL, 3 ));
			// The non-building length is the section's plan length minus the building length. All
			// four lengths are rounded to three decimals before the ratios are taken, so the CSV
			// lengths and coefficients agree.
			lengthR = StringUtil.parseDouble(Fmt.fmt( lengthR, 3 ));
			roadL = StringUtil.parseDouble(Fmt.fmt( roadL, 3 ));
			roadR = StringUtil.parseDouble(Fmt.fmt( roadR, 3 ));

			// 合成粗度係数を求める
			double coeffLeft = ( lengthL * coefficient1 + roadL * coefficient2 ) / ( lengthL + roadL );
			// Example: 30.0 over buildings and 70.0 elsewhere, with coefficients 0.08 and 0.04,
			// give (30×0.08 + 70×0.04) / 100 = 0.052. The both-banks value pools the lengths of
			// both sides before dividing, so it is not the average of the two bank values.
			double coeffRight = ( lengthR * coefficient1 + roadR * coefficient2 ) / ( lengthR + roadR );
			double coeffBoth = ( ( lengthL + lengthR ) * coefficient1 
				+ ( roadL + roadR ) * coefficient2 ) / ( lengthL + lengthR + roadL + roadR );
			
			// 左岸
			printStream.print( StringUtil.removeSpace( prnStationArrayL[ ii ].getStationName() ) + "," );
			// Station names lose their spaces in the CSV. Each row has eight columns, matching the
			// header rows above.
			printStream.print( Fmt.fmt( lengthL, DECIMAL_PLACE_CSV ) + "," );
			printStream.print( Fmt.fmt( roadL, DECIMAL_PLACE_CSV ) + "," );
			printStream.print( Fmt.fmt( coeffLeft, DECIMAL_PLACE_CSV ) + "," );
		
			// 右岸
			printStream.print( Fmt.fmt( lengthR, DECIMAL_PLACE_CSV ) + "," );
			printStream.print( Fmt.fmt( roadR, DECIMAL_PLACE_CSV ) + "," );
			printStream.print( Fmt.fmt( coeffRight, DECIMAL_PLACE_CSV ) + "," );
			
			// 両岸
			printStream.print( Fmt.fmt( coeffBoth, DECIMAL_PLACE_CSV ) );
			
			printStream.println();

		}
		
	}

	/**
	 * 測点の横断線と交差する道路を検査し、道路交差距離を出力する
	 * @param	prnDataL		左岸PRNデータ
	 * @param	prnDataR		右岸PRNデータ
	 * @param	checkInfo		照査項目
	 * @param	checkInfoConfirm	照査項目
	 */
	private void process20( PRNData prnDataL, PRNData prnDataR,
		CheckInfo checkInfo, CheckInfo checkInfoConfirm ) {

		// The road tile comes from the application itself. Its temporary lift by SHIFT_ELEVATION
		// is undone right after the intersections and before the results are listed, so the shared
		// tile ends at its original elevation.
		LandReport landReport = appMediator.getLandReport();
		
		// 道路のTINを取得する
		TriPointTile spTerrainRoad = appMediator.getTriPointTile( 0, 4 );

		// 道路ポリゴンが無いのに道路交差距離を処理しようとした場合は処理しない
		if ( spTerrainRoad == null ) {
			landReport.report( Reportable.WARNING, "道路ポリゴンがないため、道路交差距離が計算できません" );
			appMediator.showWarningDialog( MENU_NAME, "道路ポリゴンがないため、道路交差距離が計算できません" );
			return;
		}

		// 照査用に横断線を登録する
		checkCrossSection( prnDataL, null, checkInfo );
		checkCrossSection( prnDataL, "左岸", checkInfo );
		checkCrossSection( prnDataR, "右岸", checkInfo );
		
		// 道路TINを一時的に持ち上げる
		spTerrainRoad.shiftElevation( SHIFT_ELEVATION );

		PRNStation[] prnStationArrayL = prnDataL.getStationArray();
		PRNStation[] prnStationArrayR = prnDataR.getStationArray();

		// 道路TINと測点の横断線を平面交差させる (左岸)
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			
			// As for buildings, each station is cleared, set as the destination, and receives the
			// road pieces found along its cross section.
			Polyline3d linePrnLine = prnStationArrayL[ ii ].getPolyline3d();

			// 前回の交差結果をクリアする
			prnStationArrayL[ ii ].clearTmpObject();
			
			spTerrainRoad.set3DPolylineDestination( prnStationArrayL[ ii ] );
			
			spTerrainRoad.processTo3DMulti(
				linePrnLine.size(),
				linePrnLine.getX(), linePrnLine.getY(),
				null );
		}

		// 道路TINと測点の横断線を平面交差させる (右岸)
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			
			Polyline3d linePrnLine = prnStationArrayR[ ii ].getPolyline3d();

			// 前回の交差結果をクリアする
			prnStationArrayR[ ii ].clearTmpObject();
			
			spTerrainRoad.set3DPolylineDestination( prnStationArrayR[ ii ] );
			
			spTerrainRoad.processTo3DMulti(
				linePrnLine.size(),
				linePrnLine.getX(), linePrnLine.getY(),
				null );
		}
		
		// 道路TINを元の標高へ戻す
		spTerrainRoad.shiftElevation( -SHIFT_ELEVATION );

		// 交差した線分の標高を戻して照査情報に加える
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			Object[] arrayObj = prnStationArrayL[ ii ].getTmpObject();
			if ( arrayObj != null ) {
				for ( int jj = 0; jj < arrayObj.length; jj ++ ) {
					Polyline3d linePrnLine = ( Polyline3d )arrayObj[ jj ];
					// Each piece is lowered by the same SHIFT_ELEVATION and listed for
					// confirmation with its plan length to three decimals.
					linePrnLine.shiftZ( -SHIFT_ELEVATION );

					// 照査情報の生成
					checkInfoConfirm.addInfo(  "左岸横断線上の道路 [" 
						+ prnStationArrayL[ ii ].getStationName() + "] " 
						+ ( jj + 1 ) + "/" + arrayObj.length + " 距離=" 
						+ Fmt.fmt( linePrnLine.getLength2D(), 3 ),
						linePrnLine, linePrnLine.getReferPoint( true ),
						linePrnLine );
				}
			}
		}
		
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			Object[] arrayObj = prnStationArrayR[ ii ].getTmpObject();
			if ( arrayObj != null ) {
				for ( int jj = 0; jj < arrayObj.length; jj ++ ) {
					Polyline3d linePrnLine = ( Polyline3d )arrayObj[ jj ];
					linePrnLine.shiftZ( -SHIFT_ELEVATION );

					// 照査情報の生成
					checkInfoConfirm.addInfo(  "右岸横断線上の道路 [" 
						+ prnStationArrayR[ ii ].getStationName() + "] " 
						+ ( jj + 1 ) + "/" + arrayObj.length + " 距離=" 
						+ Fmt.fmt( linePrnLine.getLength2D(), 3 ),
						linePrnLine, linePrnLine.getReferPoint( true ),
						linePrnLine );
				}
			}
		}
    	
		// 道路交差距離テーブルを作成する
		process21( prnDataL, prnDataR );

		// 交差結果をクリアする
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			prnStationArrayL[ ii ].clearTmpObject();
		}

		// 交差結果をクリアする
		for ( int ii = 0; ii < prnStationArrayR.length; ii ++ ) {
			prnStationArrayR[ ii ].clearTmpObject();
		}
	}
	
	/**
	 * 道路交差距離のCSVファイルを出力する
	 * @param	prnDataL		左岸PRNデータ
	 * @param	prnDataR		右岸PRNデータ
	 */
	private void process21( PRNData prnDataL, PRNData prnDataR ) {

		LandReport landReport = appMediator.getLandReport();
		
		// CSV出力ファイルを開く
		String csvName = floodTinDialog.getCsvOutNameRoad();

		File file = new File( csvName );
	
		try {

			FileOutputStream fileOutputStream = new FileOutputStream( file );

			BufferedOutputStream bufferedOutputStream
			    = new BufferedOutputStream( fileOutputStream );
			
			PrintStream printStream
				= new PrintStream( bufferedOutputStream );
				
			// 道路交差距離テーブルを作成
			process22( prnDataL, prnDataR, printStream );
			
			printStream.close();

			// 保存を報告する
			landReport.report( Reportable.GOODNEWS, csvName + "を保存しました" );

		} catch ( FileNotFoundException fnfe ) {

			appMediator.showWarningDialog( MENU_NAME, csvName + "のパスに問題があり、保存できません" );
		}
		
	}
	
	/**
	 * 横断線道路交差距離テーブルを出力する
	 * @param	prnDataL		左岸PRNデータ
	 * @param	prnDataR		右岸PRNデータ
	 * @param	printStream	プリントストリーム
	 */
	private void process22( PRNData prnDataL, PRNData prnDataR, PrintStream printStream ) {

		PRNStation[] prnStationArrayL = prnDataL.getStationArray();
		PRNStation[] prnStationArrayR = prnDataR.getStationArray();
		
		double coeffRatio = floodTinDialog.getCoeffcient1();
		double coeffRoad  = floodTinDialog.getCoeffcient2();

		// 見出し行
		printStream.println( "測点,左岸距離,右岸距離" );

		// One row per station: the name without spaces, then the total plan length of road pieces
		// on the left and right sections to three decimals. A station with no crossing prints
		// zero.
		for ( int ii = 0; ii < prnStationArrayL.length; ii ++ ) {
			
			// 左岸
			printStream.print( StringUtil.removeSpace( prnStationArrayL[ ii ].getStationName() ) + "," );
			
			Object[] arrayObjL = prnStationArrayL[ ii ].getTmpObject();
			
			double lengthL = 0.0;
			
			if ( arrayObjL != null ) {
				for ( int jj = 0; jj < arrayObjL.length; jj ++ ) {
					lengthL += ( ( Polyline3d )arrayObjL [ jj ] ).getLength2D();
				}
			}
			
			printStream.print( Fmt.fmt( lengthL, DECIMAL_PLACE_CSV ) + "," );
			
			// 右岸
			Object[] arrayObjR = prnStationArrayR[ ii ].getTmpObject();
			
			double lengthR = 0.0;
			
			if ( arrayObjR != null ) {
				for ( int jj = 0; jj < arrayObjR.length; jj ++ ) {
					lengthR += ( ( Polyline3d )arrayObjR [ jj ] ).getLength2D();
				}
			}

			printStream.print( Fmt.fmt( lengthR, DECIMAL_PLACE_CSV ) );
			
			printStream.println();

		}
		
	}

	/**
	 * 浸水深のTINを作成し、表示とDXF出力を行う
	 * @param	prnDataL		左岸PRNデータ
	 * @param	prnDataR		右岸PRNデータ
	 * @param	terrainTinWhole	地形のTIN
	 * @param	checkInfo		照査項目
	 * @param	checkInfoConfirm	照査項目
	 */
	private void process30( PRNData prnDataL, PRNData prnDataR,
		TriPointTile terrainTinWhole, CheckInfo checkInfo, CheckInfo checkInfoConfirm ) {

		// Dike elevations are computed again here because compareWaterLevel may have raised a
		// section's Z, and the dike takes its values from the sections. Extension and crossing
		// removal come next, then rounding, so the polygons and TINs below use the final lines.
		LandReport landReport = appMediator.getLandReport();
		
		// 対岸の水位が高く堤防を越える場合は対岸の水位を使う
		compareWaterLevel( prnDataL, prnDataR );
		
		// 左岸と右岸の堤防線の標高値を付与する
		setElevationToDike( polyline3dDikeL, prnDataL, true );
		setElevationToDike( polyline3dDikeR, prnDataR, false );
		
		// 横断線同士の交差を除く
		checkIntersection( prnDataL );
		checkIntersection( prnDataR );

		// 座標値を丸める
		roundMapPlace( prnDataL, prnDataR );
		
		// 照査用に横断線を登録する
		checkCrossSection( prnDataL, null, checkInfo );
		checkCrossSection( prnDataL, "左岸", checkInfo );
		checkCrossSection( prnDataR, "右岸", checkInfo );
		
		// 水面のポリゴンを作成する
		Polyline3d polygon3dLive3DL = createSurfacePolygon( prnDataL, polyline3dDikeL, checkInfo, true );
		Polyline3d polygon3dLive3DR = createSurfacePolygon( prnDataR, polyline3dDikeR, checkInfo, false );
		
		// 水面のTINを作成する(左岸と右岸)
		TriPointTile[] triPointTileArray = new TriPointTile[ 2 ];
		// One water-surface TIN is built per bank. If either fails, the run stops before anything
		// is displayed.
		triPointTileArray[ 0 ] = createSurfaceTin( prnDataL, polyline3dDikeL, true );
		if ( triPointTileArray[ 0 ] == null ) {
			return;
		}
		
		triPointTileArray[ 1 ] = createSurfaceTin( prnDataR, polyline3dDikeR, false );
		if ( triPointTileArray[ 1 ] == null ) {
			return;
		}
		
		// 水面のTINを表示用に登録する
		addSceneGraph( triPointTileArray[ 0 ], LAYER_TIN_LEFT, "左岸", appMediator );
		addSceneGraph( triPointTileArray[ 1 ], LAYER_TIN_RIGHT, "右岸", appMediator );

		// 左岸と右岸の水面のTINを結合する
		TriPointTile spSurfaceTinWholeWork = TriPointTile.createMerged( triPointTileArray );
		
		// 水面と地形を交差させる
		Polyline3d[] polyline3dBoundary
			= terrainTinWhole.getTinTinBoundary( spSurfaceTinWholeWork, false );
		
		// The merged water surface is intersected with the whole terrain. No crossing line ends
		// the run with a warning; each line found is listed with its point count and a note when
		// it is not closed.
		if ( polyline3dBoundary == null ) {
			appMediator.showWarningDialog( MENU_NAME, "水面のTINと地形のTINが交わりません" );
			return;
		}

		// 交差線を照査項目に加える
		for ( int ii = 0; ii < polyline3dBoundary.length; ii ++ ) {
			checkInfo.addInfo( "水面と地形の交差線 点数=" + polyline3dBoundary[ ii ].size() 
				+ ( polyline3dBoundary[ ii ].isClosed() ? "" : " 閉じていない" ),
				polyline3dBoundary[ ii ], polyline3dBoundary[ ii ].getFirstPoint(),
				polyline3dBoundary[ ii ] );
		}
		
		// 水面のポリゴン内部の地形のTINを取り出す
		triPointTileArray[ 0 ] = createInsideTerrainTin( polygon3dLive3DL, terrainTinWhole, checkInfo );		
		triPointTileArray[ 1 ] = createInsideTerrainTin( polygon3dLive3DR, terrainTinWhole, checkInfo );

		// Only terrain triangles inside the two water polygons take part in the depth banding.
		TriPointTile terrainTileWHole = TriPointTile.createMerged( triPointTileArray );
		
		// 水面を段階的に下げ、水面より上に出た三角形を浸水深ごとのTINに振り分ける
		TriPointTile[] arrayTinTileWhole = new TriPointTile[ 7 ];

		int triPointCount = terrainTileWHole.size();
		// Every working tile and band tile shares this extent and uses the inside-terrain triangle
		// count as capacity.
		Rect2d extendRect2d = (Rect2d)terrainTileWHole.getWholeRect2d().clone();
		TriPointTile spNextLayerTinWork
			= new TriPointTile( extendRect2d, triPointCount, TRIANGLE_PER_TILE );
		
		// 水面より下の三角形だけを残す
		createUnderTerrainTin0( terrainTileWHole, spSurfaceTinWholeWork,
			spNextLayerTinWork, null, checkInfo );
		
		// Example with the surface at level W: the first pass keeps only the triangles under W.
		// Lowering by 0.5 puts the part between W-0.5 and W into band 0, and the next 0.5 gives
		// band 1 down to W-1.0. Steps of 1.0 then fill bands 2 to 5 down to W-5.0.
		for ( int ii = 0; ii < 6; ii ++ ) {
		
			// 最初の二段は0.5m、以降は1.0mずつ下げる
			if ( ii == 0 || ii == 1 ) {
				spSurfaceTinWholeWork.shiftElevation( -0.5 );
			} else {
				spSurfaceTinWholeWork.shiftElevation( -1.0 );
			}

			// 水面より上に出た三角形の格納先
			arrayTinTileWhole[ ii ]
				= new TriPointTile( extendRect2d, triPointCount, TRIANGLE_PER_TILE );
		
			// まだ水面より下にある三角形の格納先
			TriPointTile spUnderTinWork
				= new TriPointTile( extendRect2d, triPointCount, TRIANGLE_PER_TILE );
			
			// Each pass splits what is still under the lowered surface. The part now above goes to
			// this band's tile, and the rest goes to a new working tile that the next pass uses.
			createUnderTerrainTin0( spNextLayerTinWork, spSurfaceTinWholeWork,
				spUnderTinWork, arrayTinTileWhole[ ii ], checkInfo );
			
			spNextLayerTinWork = spUnderTinWork;
			
			// 水面より下の三角形がなくなったら終了
			if (  spNextLayerTinWork.size() == 0 ) {
				// When nothing is left under the surface, the loop stops. Band slots not reached
				// stay null, and slot 6 also ends null because the working tile is cleared here.
				spNextLayerTinWork = null;
				break;
			}
		}

		// Whatever is still under the surface after the last lowering, more than 5.0 below the
		// original level, becomes the last band.
		arrayTinTileWhole[ 6 ] = spNextLayerTinWork;
		
		// ここでそれぞれのTinTileをノードに表示する
		if ( arrayTinTileWhole[ 0 ] != null )
			addSceneGraph( arrayTinTileWhole[ 0 ], LAYER_TIN_00_05, "00_05", appMediator );
		if ( arrayTinTileWhole[ 1 ] != null )
			addSceneGraph( arrayTinTileWhole[ 1 ], LAYER_TIN_05_10, "05_10", appMediator );
		if ( arrayTinTileWhole[ 2 ] != null )
			addSceneGraph( arrayTinTileWhole[ 2 ], LAYER_TIN_10_20, "10_20", appMediator );
		if ( arrayTinTileWhole[ 3 ] != null )
			addSceneGraph( arrayTinTileWhole[ 3 ], LAYER_TIN_20_30, "20_30", appMediator );
		if ( arrayTinTileWhole[ 4 ] != null )
			addSceneGraph( arrayTinTileWhole[ 4 ], LAYER_TIN_30_40, "30_40", appMediator );
		if ( arrayTinTileWhole[ 5 ] != null )
			addSceneGraph( arrayTinTileWhole[ 5 ], LAYER_TIN_40_50, "40_50", appMediator );
		if ( arrayTinTileWhole[ 6 ] != null )
			addSceneGraph( arrayTinTileWhole[ 6 ], LAYER_TIN_50_99, "50_99", appMediator );

		// DXFファイル作成
		process31( arrayTinTileWhole );
			
    }
	
	/**
	 * 浸水深ごとのTINをDXFファイルに出力する
	 * @param	arrayTinTileWhole	浸水深ごとのTIN
	 */
	private void process31( TriPointTile[] arrayTinTileWhole ){
		LandReport landReport = appMediator.getLandReport();
	
		// 各層のTinを統合しエクステントを作る
		Rect3d rect3d = new Rect3d();
		Rect3d extendRect3d = new Rect3d();
		
		// The extent covers every non-null band and is passed to the DXF object.
		for ( int ii = 0; ii < arrayTinTileWhole.length; ii ++ ) {
			if ( arrayTinTileWhole[ ii ] == null ) {
				continue;
			}
			arrayTinTileWhole[ ii ].getRect3d( rect3d );
			extendRect3d.expand( rect3d );
			
		}
		
		// DXFオブジェクトを作る
		String dxfNameOut = StringUtil.appendExtension( floodTinDialog.getDxfOutName(), "dxf", true );

		// The output name gets the dxf extension through appendExtension. The DXF object keeps
		// both the file name and the absolute path.
		File file = new File( dxfNameOut );

		DXFData dxfData = new DXFData( extendRect3d, file.getName(), file.getAbsolutePath() );

		// 浸水深のレイヤーにソリッドを追加する
		for ( int ii = 0; ii < arrayTinTileWhole.length; ii ++ ) {
			
			if ( arrayTinTileWhole[ ii ] != null ) {
				ArrayList triPointList = arrayTinTileWhole[ ii ].getTriPointList();

				int triPointCount = triPointList.size();
				
				if ( triPointCount == 0 ) {
					continue;
				}
				
				String layerName;	
				int layerColor;
				
				// The band index picks the layer name and an integer layer colour. A layer is only
				// added for a band that has triangles.
				switch ( ii ) {
				case 0:
					layerName = "00_05";
					layerColor = 50;
					break;
				case 1:
					layerName = "05_10";
					layerColor = 70;
					break;
				case 2:
					layerName = "10_20";
					layerColor = 121;
					break;
				case 3:
					layerName = "20_30";
					layerColor = 140;
					break;
				case 4:
					layerName = "30_40";
					layerColor = 161;
					break;
				case 5:
					layerName = "40_50";
					layerColor = 211;
					break;
				case 6:
					layerName = "50_99";
					layerColor = 191;
					break;
				default:
					ErrorLog.println( "FloodTinAction::process31 over ii=" + ii );
					layerName = "0";
					layerColor = 1;
				}
				
				dxfData.addLayer( layerName, layerColor, 0 );
				
				Object[] arrayTriangle = triPointList.toArray();
				
				for ( int jj = 0; jj < triPointCount; jj ++ ) {
					TriPoint triPoint = (TriPoint)arrayTriangle[ jj ];
					
					// 面積0の三角形は出力しない
					if ( triPoint.getArea2D() == 0.0 ) {
						Chk.wrt( "FloodTinAction::process31 skip area zero triangle" );
						continue;
					}
					
					// Each triangle is written as a solid with its third corner repeated as the
					// fourth, which is how a three-cornered shape fits the four-corner DXF SOLID
					// entity.
					dxfData.addSolid(
						  triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
						  triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
						  triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
						  triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
						layerName, 256, null );
				}
				
			}

		}

		// The success report appears only when writeToFile returns true.
		boolean completed
			= dxfData.writeToFile( dxfNameOut, null, false, landReport );
	
		if ( completed ) {
			landReport.report( Reportable.GOODNEWS, dxfNameOut + "保存しました" );
		}

	}
	
	/**
	 * DXFの測点レイヤーから左岸と右岸の測点を作成する
	 * @param	stationN	trueなら先頭が'N'の測点名、falseなら末尾が'K'の測点名を使う
	 * @param	pitch		測点間隔
	 * @param	dxfData		DXFデータ
	 * @param	prnDataL	左岸PRNデータ
	 * @param	prnDataR	右岸PRNデータ
	 * @return	boolean	正常終了したらtrue
	 */
	private boolean createStationFromDxf( boolean stationN, double pitch,
		DXFData dxfData, PRNData prnDataL, PRNData prnDataR ) {

		// Collects the eligible station layers, sorts them by the distance parsed from their
		// names, and adds each one to both banks in that order.
		LandReport landReport = appMediator.getLandReport();
		
		DXFLayer[] layerArray = dxfData.getDxfLayer();
		
		if ( layerArray == null ) {
			appMediator.showWarningDialog( dxfData.getFileName() + "にデータがありません" );			
			return false;
		}
		
		int size = layerArray.length;
		
		ArrayList arrayList = new ArrayList( size );

		for ( int ii = 0; ii < size; ii ++ ) {
			
			// ポリラインもしくは線分が一本だけの場合にだけポリラインを抽出する
			int countPolyline = layerArray[ ii ].getCountPolyline();
			int countLine = layerArray[ ii ].getCountLine();

			// Same rule as in matchStationName: exactly one polyline and no line, or one line and
			// no polyline.
			if ( ! ( ( countPolyline == 1 && countLine == 0 ) || ( countPolyline == 0 && countLine == 1 ) ) ) {
				continue;
			} 
			
			String layerName = layerArray[ ii ].getLayerName();
			
			// 測点名にフィルターをかける
			if ( layerName == null || layerName.length() < 2 ) {
				// Names shorter than two characters are skipped. With stationN the first character
				// must be n or N; otherwise the last character must be k or K; in both cases the
				// name must contain a digit. Example: N12 passes only with stationN, 12K only
				// without it, and NK fails both for lacking a digit.
				continue;
			}
			
			if ( stationN ) {
				// nもしくはＮでないものはだめ
				char c = layerName.charAt( 0 );
				
				switch ( c ) {
				case 'n':
				case 'N':
					// ＯＫ
					break;
				default:
					continue;
				}
			} else {
				// kもしくはＫでないものはだめ
				char c = layerName.charAt( layerName.length() - 1 );
				
				switch ( c ) {
				case 'k':
				case 'K':
					// ＯＫ
					break;
				default:
					continue;
				}
			}
			
			if ( ! StringUtil.includeNumber( layerName ) ) {
				continue;
			}
			
			// 測点名から距離を求める
			double distance = StringUtil.parseStation( layerName, pitch );

			// レイヤーのポリラインを取得する
			Polyline3d polyline3d = layerArray[ ii ].createPolylineFirst();

			arrayList.add( new DataSet( layerName, polyline3d, distance ) );
		}
		
		// 測点が無い場合 ( 短すぎる名前とか数字なしのものとか )
		if ( arrayList.size() == 0 ) {
			appMediator.showWarningDialog( dxfData.getFileName() + "に測点レイヤ(ポリラインが一本)がありません" );				
			return false;
		}
		
		// 距離順にソートする
		Object[] arrayObj = arrayList.toArray();
		// Arrays.sort on objects is stable, so stations with equal parsed distance keep the order
		// of their layers in the DXF.
		Arrays.sort( arrayObj );
		
		// 左岸と右岸に測点を追加する
		int stationCount = arrayObj.length;
		
		for ( int ii = 0; ii < stationCount; ii ++ ) {
			DataSet dataSet = (DataSet)arrayObj[ ii ];

			// Each bank gets its own clone of the polyline in sorted order, so the two station
			// arrays line up index by index, as matchStationName and the paired loops later
			// expect.
			prnDataL.addStation( dataSet.layerName, (Polyline3d)dataSet.polyline3d.clone() );
			prnDataR.addStation( dataSet.layerName, (Polyline3d)dataSet.polyline3d.clone() );
		}
		
		return true;	
	}

	/**
	 * Pairs a station layer's name and polyline with its parsed distance, so layers can be sorted
	 * by distance in ascending order.
	 */
	private class DataSet implements Comparable {

		String layerName;
		Polyline3d polyline3d;
		double distance;

		DataSet( String layerName, Polyline3d polyline3d, double distance ) {
			this.layerName = layerName;
			this.polyline3d = polyline3d;
			this.distance = distance;
		}

		public int compareTo( Object o ) {
			DataSet toCompare = (DataSet)o;

			// The raw Comparable casts its argument to DataSet, so only DataSet objects can be
			// sorted together. Equal distances return 0.
			if ( this.distance == toCompare.distance ) {
				return 0;
			} else if ( this.distance < toCompare.distance ) {
				return -1;
			} else {
				return 1;
			}
		}
	}
}
