/*
 * Builds a per-course accuracy table for digital aerial camera photography from a camera data text
 * file and a folder of TIN terrain text files. process02 reads both and then runs four steps in a
 * fixed order. First it clips each photo's view pyramid against the terrain TIN and against a flat
 * reference-plane TIN. Then it measures forward overlap between consecutive photos and sidelap
 * between adjacent courses, and finds the lowest and highest terrain vertex in each course. Each
 * step stores its results on the AerialCameraPoint and AerialCameraLine objects, and the later
 * steps and the SHP, KML and CSV writers read them back, so process10 must run first. The dialog
 * field supplies every path and parameter, and the inherited measure* and consecutive* fields
 * carry progress and check-output numbering between the methods.
 */
package ixdefen.main.txt;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import jp.co.welratro.application.aerialcamera.AerialCameraData;
import jp.co.welratro.application.aerialcamera.AerialCameraDataUtil;
import jp.co.welratro.application.aerialcamera.AerialCameraLine;
import jp.co.welratro.application.aerialcamera.AerialCameraPoint;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * デジタル航空カメラ撮影コース別精度管理表(dev)を出力します<br>
 */
public class TXTQualityControlTable01Action extends WelraTroAction {

	// ----- 定数 -----
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action title, the dialog title and the title of the license confirmation.
	 */
	private static final String MENU_NAME = "デジタル航空カメラ撮影コース別精度管理表(dev)";

	/**
	 * Added to the camera Z to get the height of the pyramid that is clipped against the TINs. For
	 * example, a camera at Z 2,500 gives a pyramid built to 3,500, while the check-only pyramid
	 * from getFourSidePyramid1 uses the camera Z itself.
	 */
	private static final double EXPAND_ELEVATION = 1.0e3;
	/**
	 * Clipped outlines are rounded to this step before removeSamePoint, so vertices that differ by
	 * less than about 1 mm collapse into one.
	 */
	private static final double	ROUND_PLACE_1MM = 0.001;		// 丸め:1mm
	
	/**
	 * Attribute names for the shapefiles: all eight are used in processSaveShpPoly, and LINE alone
	 * is used in processSaveShpSidelap.
	 */
	private static final String FIELD_NAME_LINE = "LINE";
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_EAST = "EAST";
	private static final String FIELD_NAME_NORTH = "NORTH";
	private static final String FIELD_NAME_HEIGHT = "HEIGHT";
	private static final String FIELD_NAME_OMEGA = "OMEGA";
	private static final String FIELD_NAME_PHI = "PHI";
	private static final String FIELD_NAME_KAPPA = "KAPPA";

	/**
	 * File-name prefixes for the intermediate files in the check folder; course number and photo
	 * ID are appended as in the sample names on each line.
	 */
	private static final String PREFIX_SAVE_POLYLINE = "写真に写っている範囲のポリライン_";			// 写真に写っている範囲のポリライン_35005_105-6.kml
	private static final String PREFIX_SAVE_PYRAMID = "写真に写っている範囲の四角錐_";				// 写真に写っている範囲の四角錐_35005_105-6.kml
	private static final String PREFIX_SAVE_POINT = "撮影位置のポイント";								// 撮影位置のポイント.kml
	private static final String PREFIX_SAVE_COURSE_POLYGON = "コース別のポリゴン";						// コース別のポリゴン.shp
	private static final String PREFIX_SAVE_COURSE_UPPER = "コース内で最も高いポイント";				// コース内で最も高いポイント_35005.kml
	private static final String PREFIX_SAVE_COURSE_LOWER = "コース内で最も低いポイント";				// コース内で最も低いポイント_35005.kml
	
	// KMLファイルの透過率は全てこの数値にします
	private static final float TRANSPARENCY = 0.50f ;

	// ラップ率が未設定の値です
	private static final double PERCENT_UNDEFINED = -1.0 ;

	/**
	 * 101 samples split the course centre line into 100 equal steps; for a 5,000 m line the step
	 * is 50 m, and the samples fall at 0, 50, …, 5,000.
	 */
	private static final int SAMPLING_COUNT_FOR_LAP_101 = 101;	// サイドラップ率計算用に分割
	
	/**
	 * Lifts 2D lines to 3D at Z 0 for clipping and check output; every length and area taken from
	 * them is planar, so the Z does not matter.
	 */
	private static final double ELEVATION_ZERO = 0.0;
	
	// ----- インスタンス変数 -----
	// 出力時に確認点を書くかどうか
	private boolean flag_for_check_write = true ;

	// 読み込みダイアログ
	private TXTQualityControlTable01Dialog	txtQualityControlTable01Dialog;

	/**
	 * コンストラクタ
	 * @param doKey
	 * @param appMediator
	 */
	public TXTQualityControlTable01Action(boolean doKey , AppMediator appMediator) {
		// The menu name becomes the action's name; doKey and appMediator are passed unchanged to
		// WelraTroAction.
		super(MENU_NAME , doKey, appMediator);
	}

	/*
	 * ライセンスの確認
	 */
	private void processCheckLicense() {

		// 特別オプションが有効な場合はライセンスありとします
		if (OptOpt.option_wesco_co_jp_20190520()) {
			// Either of the two checks can set hasLicense to true; nothing in this class sets it
			// back to false.
			hasLicense = true ;
		}

		// ライセンス機能を設定する
		if (AppOpt.isLicenseOK()) {
			// The license check runs again on every processDialog or processDialogForBatch call,
			// so a license enabled later takes effect on the next run.
			hasLicense = true ;
		}
	}

	/**
	 * ダイアログの表示
	 * @return OKの場合trueを返します
	 */
	@Override
	public boolean processDialog() {

		// ライセンスの確認
		processCheckLicense();
		
		// When unlicensed, the user must accept that some output will be altered; declining
		// returns false before the dialog is built, so nothing runs.
		if ( !hasLicense ) {
			boolean flag = appMediator.showConfirmDialog( MENU_NAME ,
					"ライセンスが設定されていないので、一部の出力情報を改変します" ) ;
			if ( !flag ) {
				return	false ;
			}
		}
				
		// Dialogの生成、表示
		String title = MENU_NAME ;
		// The class name is passed to the dialog as its ini prefix.
		String iniPrefix = Util.getClassName() ;
		LandFrame frame = appMediator.getLandFrame() ;
		// The dialog is built, packed and centred only once; later calls only call initialize
		// again, so size and position are kept between runs.
		if ( txtQualityControlTable01Dialog == null ) {
			txtQualityControlTable01Dialog = new TXTQualityControlTable01Dialog( title , iniPrefix , null , appMediator ) ;
			txtQualityControlTable01Dialog.initialize() ;
			txtQualityControlTable01Dialog.pack() ;
			txtQualityControlTable01Dialog.setLocationToCenter(frame) ;
		}
		else {
			txtQualityControlTable01Dialog.initialize() ;
		}
		// isOK is read right after setVisible, so the OK/cancel answer comes from this showing of
		// the dialog.
		txtQualityControlTable01Dialog.setVisible( true ) ;

		// キャンセルを確認します
		if ( !txtQualityControlTable01Dialog.isOK() ) {
			return	false ;
		}

		return	true ;				// OKの場合
	}

	/**
	 * バッチ用のダイアログを表示します
	 * @param iniFile
	 */
	public void processDialogForBatch( File iniFile , Reportable appAction ) {

		// ライセンスの確認
		processCheckLicense();

		// Dialogの生成、表示
		String title = MENU_NAME ;
		// The batch path shows no license confirmation and never makes the dialog visible; its
		// settings come from iniFile.
		String iniPrefix = Util.getClassName() ;
		LandFrame frame = appMediator.getLandFrame() ;
		// On first use, iniFile goes to the constructor; on later uses updateIni loads it before
		// initialize, so each batch call runs with its own ini.
		if ( txtQualityControlTable01Dialog == null ) {
			txtQualityControlTable01Dialog
					= new TXTQualityControlTable01Dialog( title , iniPrefix , iniFile , appMediator ) ;
			txtQualityControlTable01Dialog.initialize() ;
			txtQualityControlTable01Dialog.pack() ;
			txtQualityControlTable01Dialog.setLocationToCenter(frame) ;
		}
		else {
			txtQualityControlTable01Dialog.updateIni( true , iniFile ) ;
			txtQualityControlTable01Dialog.initialize() ;
		}
	}

	/*
	 * 処理を実行します
	 */
	@Override
	public boolean process00( CheckInfo checkInfo ,
			CheckInfo checkInfoInfra , Rect3d rect ) {

		// The rect argument is ignored and the method always reports success; failures inside are
		// only reported through landReport.
		process01( checkInfo , checkInfoInfra );

		return	true ;
	}

	/**
	 * ライセンスを確認してメイン処理を呼び出します
	 * @param checkInfo
	 * @param checkInfoInfra
	 */
	private void process01( CheckInfo checkInfo ,
			CheckInfo checkInfoInfra ) {

		// Missing license only adds a warning; processing continues, and hasLicense is passed on
		// to the KML and SHP writers, which change their output.
		if ( !hasLicense ) {
			landReport.report( Reportable.WARNING , menuName + " - ライセンスが設定されていません" ) ;
		}

		// 出力時に確認点を書くかどうか
		flag_for_check_write = true ;

		// process02 needs txtQualityControlTable01Dialog to have been built by processDialog or
		// processDialogForBatch.
		process02(	checkInfo , checkInfoInfra );
	}

	/**
	 * メイン処理
	 * @param checkInfo
	 * @param checkInfoSub
	 */
	public void process02( CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// 入力txtファイルを確認します
		String openTxt = txtQualityControlTable01Dialog.getOpenTxt() ;
		// A missing input file ends the run after a warning, before any TIN is read.
		File file = new File( openTxt ) ;
		if ( !file.exists() ) {
			landReport.report( Reportable.WARNING ,
					"入力ファイル「" + file.getAbsolutePath() + "」がありません" ) ;
			return ;
		}

		// デジタル航空カメラ撮影コース別校正数値データを処理する
		AerialCameraData aerialCameraData
				= AerialCameraDataUtil.processOpenTxt0( file , checkInfo , checkInfoSub , landReport ) ;
		// A null result means the read failed; processOpenTxt0 receives landReport and the check
		// infos for its own reporting.
		if ( aerialCameraData == null ) {
			landReport.report( Reportable.WARNING ,
					"入力ファイル「" + file.getAbsolutePath() + "」のリードでエラーが発生しました" ) ;
			return ;
		}
		
		// コースを取得します
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine() ;
		// No courses means nothing to measure, so the run ends here without a message.
		if ( aerialCameraLine == null ) {
			return ;
		}
		
		// 外接する矩形を求めます(中心投影点を使います)
		Rect3d rect3d = new Rect3d();
		// Grows rect3d to cover every course's camera (projection centre) positions; only its X
		// and Y are used below.
		for ( int ii = 0 ; ii < aerialCameraLine.length ; ii++ ) {
			aerialCameraLine[ii].expandRect3dCamera( rect3d );
		}

		// 延長する長さ(オフセット長の2倍)
		double offsetLength = txtQualityControlTable01Dialog.getOffsetLength() * 2.0 ;

		// 中心投影点を包含する四角が算出されます
		Rect2d rect2d = new Rect2d( rect3d.minX - offsetLength , rect3d.minY - offsetLength ,	// 最小側と
				rect3d.maxX + offsetLength , rect3d.maxY + offsetLength ) ;						// 最大側に offsetLength だけ延長します

		// 確認のためポリラインを出力します
		Polyline3d polyline3d = rect2d.createPolyline3d();
		// The TIN search rectangle is written to checkInfo as entry 1, so its extent can be
		// checked on screen. For example, cameras spanning X 1,000–5,000 with offset length 200
		// give a margin of 400 and an X range of 600–5,400.
		Point3d point3d = rect2d.createPoint3d();
		consecutiveChecked = 1 ;
		// consecutiveChecked was set to 1 just before, so this entry always has number 1.
		checkInfo.addInfo( consecutiveChecked , "TINを参照する範囲" , polyline3d , point3d , polyline3d );

		// 地形データを読み込みます
		String openTinTxt = txtQualityControlTable01Dialog.getOpenTinTxt() ;
		// A null file list ends the run; listupTxtFiles receives landReport for its own reporting.
		File[] fileArray = TXTFileUtil.listupTxtFiles( new File( openTinTxt ) , landReport ) ;
		if ( fileArray == null ) {
			return ;
		}

		// 矩形に包含するTIN型地形データを抽出します
		measureString0 = "TIN(.txt) リード..." ;
		// Only the TIN data inside rect2d is read, which bounds memory by the flight area instead
		// of the whole terrain folder.
		TriPointTile triPointTileDem = TriPointTileUtil.readTinTxtInRectangle( fileArray , rect2d , appMediator.getLandFrame() , landReport ) ;
		if ( triPointTileDem == null ) {
			return ;
		}

		// 報告
		int cnt = triPointTileDem.size() ;
		// The count reported is the number of triangles actually loaded.
		landReport.report( Reportable.REPORT , "参照するTINのポリゴン数 = " + Fmt.insertComma(cnt) );
		appMediator.showReportLastRow() ;

		// 確認のため、DEMのTINをCheckInfoに出力します
		Polyline3d[] polyline3dDemArray = triPointTileDem.createOutline();
		
		// Each outline of the loaded TIN goes into checkInfo, numbered from 1 and placed at its
		// first vertex.
		for ( int ii = 0 ; ii < polyline3dDemArray.length ; ii++ ) {
			point3d = polyline3dDemArray[ii].getFirstPoint();
			String refString = "実際に参照したTINの範囲" ;
			checkInfo.addInfo( ii + 1 , refString , polyline3dDemArray[ii] , point3d , polyline3dDemArray[ii] );
		}

		// DEMを膨らませます
		TriPointTile triPointTileDem1 ;
		// Optionally grows the TIN outward by extendLength, with the given water-surface
		// elevation, so footprints over lakes, estuaries or coast that lack terrain data can still
		// be clipped.
		if ( txtQualityControlTable01Dialog.isExpandTin() ) {
			
			double extendLength = txtQualityControlTable01Dialog.getExpandTinLength() ;
			double waterLevel = txtQualityControlTable01Dialog.getExpandTinEelevation() ;

			String expand = "TINの範囲を広げる（湖沼、河口、海岸を補完）" ;
			
			// 報告
			landReport.report( Reportable.REPORT , expand + " = ON" );
			landReport.report( Reportable.REPORT , "　広げる距離 = " + extendLength );
			landReport.report( Reportable.REPORT , "　水面の標高値 = " + waterLevel );
			appMediator.showReportLastRow() ;
			
			// 膨らませます
			triPointTileDem1 = TriPointTileUtil.createExtendTin( triPointTileDem , extendLength , waterLevel );
			// A null extended TIN ends the run, after only an error-log line.
			if ( triPointTileDem1 == null ) {
				ErrorLog.println("TXTQualityControlTable01Action::process02 triPointTileDem1 is null" );
				return	;
			}
			
			cnt = triPointTileDem1.size();
			landReport.report( Reportable.REPORT , "　ポリゴン数 = " + Fmt.insertComma(cnt) );
			
			// 標高データのアウトラインを取得します
			Chk.wrt("TXTQualityControlTable01Action::process02 triPointTileDem1.createOutline start");
			// Outlines of the extended TIN go to checkInfoSub rather than checkInfo, keeping them
			// apart from the unextended outlines.
			Polyline3d[] outlineDem = triPointTileDem1.createOutline();
			Chk.wrt("TXTQualityControlTable01Action::process02 triPointTileDem1.createOutline end");

			// 由来
			String derivation = "広げたTINの範囲　ポリゴン数=" + Fmt.insertComma(cnt) ;

			// CheckInfoに出力します
			for ( int ii = 0 ; ii < outlineDem.length ; ii++ ) {
				point3d = outlineDem[ii].getFirstPoint();
				checkInfoSub.addInfo( ii + 1 , derivation , outlineDem[ii] , point3d , outlineDem[ii] );
			}
		}
		else {
			
			// 標高データを参照します
			triPointTileDem1 = triPointTileDem ;
		}

		// TIN分布範囲を取得します
		Rect2d rectDem = triPointTileDem1.getRec2d() ;

		// 基準面高を取得します
		double referencePlaneHeight = txtQualityControlTable01Dialog.getReferencePlaneHeight() ;
		
		// 基準のTINを作成します
		landReport.report( Reportable.REPORT , "基準面高 = " + referencePlaneHeight );
		// A flat rectangular TIN at the reference plane height, covering the DEM extent; clipping
		// a pyramid against it gives the photo footprint on a horizontal plane, which process22
		// uses as its reference.
		TriPointTile triPointTileRef = TINUtil.createRectangleTIN( rectDem.minX , rectDem.minY , rectDem.maxX , rectDem.maxY , referencePlaneHeight ) ;

		// 確認用フォルダーを設定します
		File folderKML = null ;
		String saveAny = txtQualityControlTable01Dialog.getSaveAny() ;
		// An empty folder setting turns off all intermediate KML output; a missing folder warns
		// and does the same. Downstream methods test folderKML for null.
		if ( saveAny != null && saveAny.length() > 0 ) {
			folderKML = new File( saveAny ) ;
			if ( !folderKML.exists() ) {
				landReport.report( Reportable.WARNING ,
						"確認用の中間ファイル保存フォルダ「" + folderKML.getAbsolutePath() + "」がありません" ) ;
				folderKML = null ;
			}
		}

		// •--- 1.四角錐の範囲を地形データTINでカットします。
		process10( aerialCameraData , triPointTileDem1 , triPointTileRef , folderKML , checkInfo , checkInfoSub ) ;
		
		// •--- 2.オーバーラップを計算します
		measureString0 = "オーバーラップを計算" ;
		// Progress counters are cleared between steps so each step's bar starts from zero;
		// process20 then sets its own total.
		measureCountAll = 0L;
		measureCountCurrent = 0L ;
		// process20 and process30 read the DEM and reference polylines that process10 stored on
		// each point, so this order must be kept.
		process20( aerialCameraData , checkInfo , checkInfoSub ) ;

		// 進捗表示を初期化します------------------------------------------
		measureString0 = "サイドラップを計算" ;
		measureCountAll = 0L;
		measureCountCurrent = 0L ;
		// --------------------------------------------------------------------------------------------------

		// •--- 3.サイドラップを計算します
		process30( aerialCameraLine , checkInfo , checkInfoSub ) ;

		// •--- 4.コース内で最も低いポイント、最も高いポイントを算出します
		 process40( aerialCameraLine , triPointTileDem1 , folderKML , checkInfo , checkInfoSub ) ;
		 
		// 進捗表示を初期化します------------------------------------------
		measureString0 = "保存" ;
		measureCountAll = 0L;
		measureCountCurrent = 0L ;
		// --------------------------------------------------------------------------------------------------
		 
		// •--- 5.SHPファイルを保存します(写真に写っている範囲のポリライン、写真に写っている範囲のポリゴン)
		processSaveShpPoly( aerialCameraLine , false , checkInfo ) ;	// ラインモード(ポリライン)

		// The same writer runs twice: first in polyline mode with the raw clipped outlines, then
		// in polygon mode with polygons built from them.
		processSaveShpPoly( aerialCameraLine , true , checkInfo ) ;		// ポリゴンモード(ポリゴン包含)

		// •--- 6.KMLファイルを保存します
		// 6-1.撮影位置のポイント.kml
		processSaveKmlPoint( aerialCameraLine , folderKML ) ;
		
		// 6-2.撮影点ごとのポリゴンのKMLファイル
		processSaveKmlPolygon( aerialCameraLine ) ;
		
		// •--- 7.CSVファイルを保存します
		// 7-1.オーバーラップ率集計表.csv
		processSaveCsvOverlap0( aerialCameraLine ) ;
		
		// 7-2.サイドラップ率集計表.csv
		processSaveCsvSidelap0( aerialCameraLine ) ;

		// 7-3.コース内で最も低い、高いポイントのcsv
		processSaveCsvCourse0( aerialCameraLine ) ;

		// コース別のポリゴンをSHPファイルに保存します
		processSaveShpSidelap( aerialCameraLine , folderKML , checkInfo ) ;
	}

	/**
	 * •--- 1.四角錐の範囲を地形データTINでカットします。
	 * @param checkInfo 
	 */
	public void process10( AerialCameraData aerialCameraData , TriPointTile triPointTileDem1 , TriPointTile triPointTileRef , File folderKML , CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// コースを取得します
		AerialCameraLine[] lineArray = aerialCameraData.getAerialCameraLine();
		
		// ユーザインターフェース対応--
		consecutiveChecked = 0 ;
		consecutiveConfirm = 0 ;
		// Progress total is the number of photos; process11 adds one per photo.
		measureCountAll = aerialCameraData.getCountPoint() ;
		measureCountCurrent = 0L ;

		// コース単位に実行
		for ( int ii = 0 ; ii < lineArray.length ; ii++ ) {
			// The course's row string is shown as the progress label while its photos are
			// processed.
			measureString0 = lineArray[ii].getStringRow() ;
			process11( lineArray[ii] , triPointTileDem1 , triPointTileRef , folderKML , checkInfo , checkInfoSub ) ;
		}
	}

	/**
	 * コース単位にデータ処理します
	 * @param line
	 * @param triPointTileDem1
	 * @param triPointTileRef
	 * @param folderKML 
	 * @param checkInfo 
	 */
	public void process11( AerialCameraLine line , TriPointTile triPointTileDem1 , TriPointTile triPointTileRef , File folderKML , CheckInfo checkInfo	, CheckInfo checkInfoSub ) {
		
		// 点単位に実行します
		AerialCameraPoint[] pointArray = line.getAerialCameraPoint() ;
		// A course without photos is skipped entirely, including its course-level pyramid KML.
		if ( pointArray == null ) {
			return ;
		}
		

		for ( int ii = 0 ; ii < pointArray.length ; ii++ ) {

			// 処理に要する点です
			measureString1 = "ID=" + pointArray[ii].getStringID() ;

			// 点を処理します
			process12( pointArray[ii] , triPointTileDem1 , triPointTileRef , folderKML , checkInfo , checkInfoSub ) ;

			// After the loop, the course-level pyramid KML is written by the overload taking the
			// line.
			measureCountCurrent++ ;
		}

		// KMLを保存します
		processSaveKmlPyramid( line , folderKML ) ;
	}

	/**
	 * 点単位にデータ処理します
	 * <br> 四角錐を作成し、DEMと基準面のTINで切り出します。
	 * @param point
	 * @param triPointTileDem1
	 * @param triPointTileRef
	 * @param folderKML
	 * @param checkInfoSub
	 */
	public void process12( AerialCameraPoint point , TriPointTile triPointTileDem1 , TriPointTile triPointTileRef , File folderKML , CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// 画面サイズを取得します
		double focalLength = txtQualityControlTable01Dialog.getFocalLength() ;
		// Focal length and image width and height are read from the dialog for each photo; all
		// three feed both pyramid builders.
		double fileW = txtQualityControlTable01Dialog.getFileW() ;
		double fileH = txtQualityControlTable01Dialog.getFileH() ;

		// 撮影高さまでの四角錐のポリラインを取得します
		Polyline3d polyline3dPy0 = FourSidePyramid.getFourSidePyramid1( focalLength , fileW , fileH ,
				point.getCoordZ() , point.getMatrix3dRealToPlatform() ,
				point.getCoordX() , point.getCoordY() , point.getCoordZ() ) ;

		// 確認用KMLファイルを保存します
		if ( folderKML != null ) {
			
			// 準備---
			// ポイントのID文字列を取得します
			String nameKml = point.getStringID();
			
			// 成果物のポリラインを作成します
			Polyline2d polyline2d = polyline3dPy0.createPolyline2d();
			// The check file holds the pyramid to camera height as a 2D polyline and a cloned 3D
			// polyline, and is named "test_" plus the photo ID.
			Object polyline3d = polyline3dPy0.clone();
			Object[] geometryArray = {polyline2d , polyline3d };
			
			// 名前とファイルを設定します
			String name = nameKml ;
			// The coordinate system number from the dialog is used to place every KML and PRJ
			// output.
			int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
			File fileKML = new File( folderKML , "test_" + nameKml + ".kml" );

			// ファイル保存を実行します
			KMLSaveUtil.saveKmlFile( name , geometryArray , coordSystemNumber , fileKML , landReport );
		}
		
		// 地形データの範囲を包含するのに必要な高さを算出します
		double danteHeight = point.getCoordZ() + EXPAND_ELEVATION ;
		// This pyramid, built to camera Z plus EXPAND_ELEVATION, is the one stored on the point
		// and clipped against both TINs.
		TriPoint[] triPointPyramid = FourSidePyramid.getFourSidePyramid0( focalLength , fileW , fileH ,
				danteHeight , point.getMatrix3dRealToPlatform() ,
				point.getCoordX() , point.getCoordY() , point.getCoordZ() ) ;

		// 写真に写っている範囲の四角錐
		point.setTriPointPyramid( triPointPyramid );

		// 四角錐をTriPointTileに設定します
		TriPointTile triPointTileFourSidePyramid = TriPointTileUtil.createTriPointTile( triPointPyramid ) ;
		
		// ---TIN切り出し処理を実行します---

		// DEMで切り出します
		Polyline3d[] polyline3dDem = triPointTileDem1.getTinTinBoundary( triPointTileFourSidePyramid , false );
		// If either clip returns null, the photo keeps no DEM or reference outline, and the later
		// steps skip it or leave its cells blank.
		if ( polyline3dDem == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process12 polyline3dDem is null" );
			return ;
		}
		
		// 基準面で切り出します
		Polyline3d[] polyline3dRef = triPointTileRef.getTinTinBoundary( triPointTileFourSidePyramid , false );
		if ( polyline3dRef == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process12 polyline3dRef is null" );
			return ;
		}
		
		// 丸め・重複削除処理
		for ( int ii = 0 ; ii < polyline3dDem.length ; ii++ ) {
			// Rounding before removeSamePoint makes near-duplicates exact: for example, 100.0004
			// and 100.0001 both become 100.000, and one of them is removed.
			polyline3dDem[ii].roundDecimalPlace( ROUND_PLACE_1MM );
			polyline3dDem[ii].removeSamePoint();
		}
		for ( int ii = 0 ; ii < polyline3dRef.length ; ii++ ) {
			polyline3dRef[ii].roundDecimalPlace( ROUND_PLACE_1MM );
			polyline3dRef[ii].removeSamePoint();
		}
		
		// 結果を画面データPointに設定します
		point.setPolyline3dDem( polyline3dDem , null , null , checkInfo );
		point.setPolyline3dRef( polyline3dRef );
		
		// 写真に写っている範囲のKMLファイルを保存します
		if ( folderKML != null ) {
			
			// 準備---
			// ポイントのID文字列を取得します(「写真に写っている範囲のポリライン_35005_105-6」がファイル名になります)
			String nameKml = point.getStringID();
			
			// コース番号を取得します
			int course = point.getLineNumber();
			
			// 成果物のポリラインを並べます
			int ii = 0 ;
			// The array holds twice as many entries as outlines: indices 0..n-1 hold 3D clones and
			// n..2n-1 hold their 2D projections, because ii keeps counting across both loops. For
			// example, 2 outlines fill 0–1 with 3D and 2–3 with 2D.
			Object[] geometryArray = new Object[polyline3dDem.length*2] ;
			for ( int jj = 0 ; jj < polyline3dDem.length ; jj++ ) {
				geometryArray[ii] = polyline3dDem[jj].clone();
				ii++;
			}
			for ( int jj = 0 ; jj < polyline3dDem.length ; jj++ ) {
				geometryArray[ii] = polyline3dDem[jj].createPolyline2d();
				ii++;
			}
			
			// 名前とファイルを設定します
			String name = nameKml ;
			int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
			// The file name is the prefix, course number, "_" and photo ID, giving one file per
			// photo.
			File fileKML = new File( folderKML ,
					PREFIX_SAVE_POLYLINE + course + "_" + nameKml + ".kml" );

			// ファイル保存を実行します
			KMLSaveUtil.saveKmlFile( name , geometryArray , coordSystemNumber , fileKML , landReport , hasLicense );
		}

		// 確認用KMLファイルを保存します
		if ( folderKML != null ) {
			// The pyramid that was clipped is also written on its own as a per-photo KML.
			processSaveKmlPyramid( point , triPointPyramid , folderKML );
		}
	}

	/**
	 * オーバーラップを計算します
	 * @param aerialCameraData
	 * @param checkInfo 
	 */
	private void process20( AerialCameraData aerialCameraData , CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// コースを取得します
		AerialCameraLine[] lineArray = aerialCameraData.getAerialCameraLine();
		
		// ユーザインターフェース対応--
		measureCountAll = aerialCameraData.getCountPoint() ;
		// Progress total is the number of photos, although process22 runs one step fewer per
		// course.
		measureCountCurrent = 0L ;

		// コース単位に実行
		for ( int ii = 0 ; ii < lineArray.length ; ii++ ) {
			// Each course is handled on its own; no overlap is computed across course boundaries.
			process21( lineArray[ii] , checkInfo , checkInfoSub ) ;
		}
	}

	/**
	 * コース単位に実行
	 * @param line
	 * @param checkInfo 
	 */
	private void process21( AerialCameraLine line , CheckInfo checkInfo , CheckInfo checkInfoSub ) {
		
		// 点単位に実行
		AerialCameraPoint[] pointArray = line.getAerialCameraPoint() ;

		// Check-output numbering restarts for each course.
		consecutiveChecked = 0 ;
		consecutiveConfirm = 0 ;
		// A course with fewer than two photos has no consecutive pair.
		if ( pointArray == null || pointArray.length < 2 ) {
			return ;
		}
		
		// コースのオーバーラップ判定用ポリラインを共通で保持します
		Polyline2d[] polyline2dArray = line.getPolyline2dForOverlap() ;

		// ii trails jj by one, so n photos give pairs (0,1), (1,2), …, (n-2,n-1). Results are
		// written only to the earlier photo, so the last photo of a course gets no overlap values
		// here.
		int ii = 0 ;
		for ( int jj = 1 ; jj < pointArray.length ; jj++ ) {

			// The course's overlap sample lines are fetched once and shared by every pair in the
			// course.
			process22( line , polyline2dArray , pointArray[ii] , pointArray[jj] , checkInfo , checkInfoSub );
			
			ii++ ;
		}
	}

	/**
	 * 点と点の関係を処理します
	 * @param point0
	 * @param point1
	 * @param checkInfo 
	 */
	private void process22( AerialCameraLine line , Polyline2d[] polyline2dArray , AerialCameraPoint point0 , AerialCameraPoint point1 , CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// 処理に要する点です
		measureString1 = line.getLineNumber() + " " + point0.getStringID() + " " + point1.getStringID() ;

		// 点単位に実行します
		measureCountCurrent++ ;
		
		// 準備---
		Polyline3d[] polyline3d0 = point0.getPolyline3dDem() ;
		// Both photos need DEM outlines from process12; if either is missing the pair is skipped.
		Polyline3d[] polyline3d1 = point1.getPolyline3dDem() ;
		
		// 閉じていない状態では処理しません
		if ( polyline3d0 != null && polyline3d1 != null ) {
			// Every outline of both photos must be strictly closed; a single open ring abandons
			// the pair, and point0 gets no overlap values.
			for ( int ii = 0 ; ii < polyline3d0.length ; ii++ ) {
				if ( !polyline3d0[ii].isClosedStrict() ) {
					// 閉じていない場合
					Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3d0[" + ii + "] not closed" );
					return ;
				}
			}
			for ( int ii = 0 ; ii < polyline3d1.length ; ii++ ) {
				if ( !polyline3d1[ii].isClosedStrict() ) {
					// 閉じていない場合
					Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3d1[" + ii + "] not closed" );
					return ;
				}
			}
		}
		else {
			Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3d0 polyline3d1 null" );
			return ;
		}
		
		// 各点のポリゴンを作成します
		PolygonOutside[] polygonOutside0 = point0.getPolygonOusideDem( null );
		// Footprint polygons are built from the stored DEM outlines; null for either photo skips
		// the pair.
		PolygonOutside[] polygonOutside1 = point1.getPolygonOusideDem( null );

		if ( polygonOutside0 == null || polygonOutside1 == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process22 polygonOutside0 polygonOutside1 null" );
			return ;
		}

		// 比較用に参照用を準備します
		PolygonOutside[] polygonOutsideRef0 = point0.createPolygonOusideRef( null );
		// Footprints on the flat reference plane, used below to compute a matching ratio for the
		// chosen sample line.
		PolygonOutside[] polygonOutsideRef1 = point1.createPolygonOusideRef( null );
		
		// ポリゴンの重複部分を取得します
		Polyline3d[] polyline3d2 = Area2Util.getIntersection( polygonOutside0 , polygonOutside1 );
		// A null intersection ends the pair before any value is written.
		if ( polyline3d2 == null ) {
			// エラー--
			Chk.wrt( "TXTQualityControlTable01Action::process22 null polyline3d2" );
			return ;
		}
		
		// ポリゴンの面積を算出します
		double area0 = PolygonOutsideUtil.getArea( polygonOutside0 );
		double area1 = PolygonOutsideUtil.getArea( polygonOutside1 );
		double area2 = Polyline3dUtil.getArea2D( polyline3d2 ) ;
		
		// オーバーラップ率を算出します
		double percent0 = area2 / area0 ;
		// Overlap area is divided by each footprint's area, and the smaller ratio is stored as a
		// percentage. For example, areas of 1,000,000 and 1,200,000 with an intersection of
		// 600,000 give 0.6 and 0.5, so 50 is stored.
		double percent1 = area2 / area1 ;

		// 小さい方を採用します
		double percent = percent0 < percent1 ? percent0 : percent1 ;
		
		// overlapPercent
		point0.setOverlapPercentPolygon( percent * 100.0 );
		
		// ポリラインも処理します
		double minPercent = Double.MAX_VALUE ;
		// MAX_VALUE marks "no sample line accepted yet"; it is tested before any polyline result
		// is written.
		double minPercentOple = Double.MAX_VALUE ;
		double minPercentIntersectionLength = 0.0 ;
		Polyline2d[] polyline2d2MinLength = null ;

		// With no sample lines the loop does not run, and only the polygon overlap above is
		// stored.
		int iiCount = polyline2dArray == null ? 0 : polyline2dArray.length ;
		for ( int ii = 0 ; ii < iiCount ; ii++ ) {
	
			// ポリラインの
			Polyline3d polyline3d = polyline2dArray[ii].createPolyline3d( ELEVATION_ZERO );
			
			// ポリラインの一部をPolygonInsideにクリップします
			Polyline3d[] polyline3dInsideDem0 = PolygonOutsideUtil.getInsidePolyline( polygonOutside0 , polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() );
			// The same sample line is clipped into both DEM footprints; only the first piece ([0])
			// of each clip is used for the overlap length.
			Polyline3d[] polyline3dInsideDem1 = PolygonOutsideUtil.getInsidePolyline( polygonOutside1 , polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() );
			if ( polyline3dInsideDem0 == null ) {
				Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3dInsideDem0 is null for ii=" + ii );
				continue ;
			}
			if ( polyline3dInsideDem1 == null ) {
				Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3dInsideDem1 is null for ii=" + ii );
				continue ;
			}

			// 重複する線の長さを取得します
			double lengthDem = Geom2d.getOverlapLength( polyline3dInsideDem0[0].size() , polyline3dInsideDem0[0].getX() , polyline3dInsideDem0[0].getY() ,
					polyline3dInsideDem1[0].size() , polyline3dInsideDem1[0].getX() , polyline3dInsideDem1[0].getY() , false );
			
			// 重複長さの無い場合を省略します
			if ( lengthDem <= 0.0 ) {
				// A sample line whose clipped pieces do not overlap cannot give a ratio and is
				// skipped.
				continue ;
			}
			
			// 重複部分を取得します
			Polyline2d[] ope2dDem0 = Polyline3dUtil.createPolyline2d( polyline3dInsideDem0 );
			Polyline2d[] ope2dDem1 = Polyline3dUtil.createPolyline2d( polyline3dInsideDem1 );
			// The overlap is computed again as geometry; its first piece's length is compared with
			// lengthDem, and a difference over 1 mm is only traced.
			Polyline2d[] polyline2dOleArray = Polyline2dUtil.getOverlapPolyline( ope2dDem0 , ope2dDem1 );
			if ( polyline2dOleArray == null ) {
				ErrorLog.println( "TXTQualityControlTable01Action::process22 polyline2dDem1 is null for ii=" + ii );
				continue ;
			}

			// 重複長さの結果と比較します
			double lengthDem1 = polyline2dOleArray[0].getLength();
			double diffDem = Math.abs( lengthDem - lengthDem1 );
			// A mismatch does not reject the sample; lengthDem1 from the geometry is used from
			// here on.
			if ( diffDem > 0.001 ) {
				Chk.wrt( "TXTQualityControlTable01Action::process22 overlap ii=" +ii + " length diffDem =" + diffDem );
			}
			
			// 各ポリラインの長さを取得します
			double length0 = Polyline2dUtil.getLength( ope2dDem0 );
			// Lengths are totals over all clipped pieces, not just the first piece used for the
			// overlap.
			double length1 = Polyline2dUtil.getLength( ope2dDem1 );

			// 重複する線の長さの比率を算出します
			double ratio0 = lengthDem1 * 100.0 / length0 ;
			// Overlap length as a percentage of each photo's clipped length. For example, 600 over
			// 1,000 and 1,200 gives 60 and 50.
			double ratio1 = lengthDem1 * 100.0 / length1 ;
			
			// -------------------------------------------------------------

			// 参照TINのポリゴンをクリップして再度処理をします--
			double lengthRef = 0.0 ;
			// The same measurement is repeated with the reference-plane footprints; these ratios
			// are stored only as companions of the chosen DEM ratio.
			double ratioDem2 = 0.0 ;
			double ratioRef2 = 0.0 ;
			Polyline3d[] polyline3dInsideRef0 = PolygonOutsideUtil.getInsidePolyline
					( polygonOutsideRef0 , polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() ) ;
			Polyline3d[] polyline3dInsideRef1 = PolygonOutsideUtil.getInsidePolyline
					( polygonOutsideRef1 , polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() ) ;
			if ( polyline3dInsideRef0 == null ) {
				Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3dInsideRef0 is null for ii=" + ii );
				// A sample line that fails on the reference plane is dropped entirely, even though
				// its DEM ratios were already computed.
				continue ;
			}
			if ( polyline3dInsideRef1 == null ) {
				Chk.wrt( "TXTQualityControlTable01Action::process22 polyline3dInsideRef1 is null for ii=" + ii );
				continue ;
			}

			// 重複する線の長さを取得します
			double lengthRef0 = Geom2d.getOverlapLength( polyline3dInsideRef0[0].size() , polyline3dInsideRef0[0].getX() , polyline3dInsideRef0[0].getY() ,
					polyline3dInsideRef1[0].size() , polyline3dInsideRef1[0].getX() , polyline3dInsideRef1[0].getY() , false );
			
			// 重複長さの無い場合を省略します
			if ( lengthRef0 <= 0.0 ) {
				// No reference overlap also drops the sample line from the minimum search.
				continue ;
			}
			
			// 重複部分を取得します
			Polyline2d[] ope2dRef0 = Polyline3dUtil.createPolyline2d( polyline3dInsideRef0 );
			Polyline2d[] ope2dRef1 = Polyline3dUtil.createPolyline2d( polyline3dInsideRef1 );
			Polyline2d[] polyline2dOleRefArray = Polyline2dUtil.getOverlapPolyline( ope2dRef0 , ope2dRef1 );
			if ( polyline2dOleRefArray == null ) {
				ErrorLog.println( "TXTQualityControlTable01Action::process22 polyline2d1 is null for ii=" + ii );
				continue ;
			}

			// 重複長さの結果と比較します
			lengthRef = polyline2dOleRefArray[0].getLength();
			double diffRef = Math.abs( lengthRef0 - lengthRef );
			if ( diffRef > 0.001 ) {
				Chk.wrt( "TXTQualityControlTable01Action::process22 overlap ii=" + ii + " length diff =" + diffRef );
			}

			// 各ポリラインの長さを取得します
			length0 = Polyline2dUtil.getLength( ope2dRef0 );
			length1 = Polyline2dUtil.getLength( ope2dRef1 );
			
			// 重複する線の長さの比率を算出します
			ratioRef2 = lengthRef * 100.0 / length0 ;
			// ratioRef2 divides by the clipped length in point0's reference footprint, and
			// ratioDem2 by the length in point1's.
			ratioDem2 = lengthRef * 100.0 / length1 ;

			// -------------------------------------------------------------

			// ---
			// 重複部分が最小の場合だけ候補とします。
			if ( ratio0 < minPercent ) {
				// The smallest DEM ratio over all sample lines and both photos wins. ratio0
				// carries ratioRef2 and ratio1 carries ratioDem2. For example, ratio0 60 and
				// ratio1 50 leave 50 with ratioDem2.
				minPercent = ratio0 ;
				minPercentOple = ratioRef2 ;
				minPercentIntersectionLength = lengthDem1 ;
				polyline2d2MinLength = polyline2dOleArray ;
			}
			if ( ratio1 < minPercent ) {
				minPercent = ratio1 ;
				minPercentOple = ratioDem2 ;
				minPercentIntersectionLength = lengthDem1 ;
				polyline2d2MinLength = polyline2dOleArray ;
			}

			if ( flag_for_check_write ) {
			}
		}

		flag_for_check_write = false ;
		
		// 検索結果を書き込みます(最小のラップ率)
		if ( minPercent != Double.MAX_VALUE ) {
			point0.setOverlapPercentPolyline( minPercent );
			point0.setOverlapLengthPolyline( minPercentIntersectionLength );
			
			// 点間距離を算出します
			double diffX = point1.getCoordX() - point0.getCoordX();
			double diffY = point1.getCoordY() - point0.getCoordY();
			double distance = Math.sqrt( diffX*diffX + diffY*diffY );
			
			// The reference-plane ratio of the chosen sample is stored here and printed in the
			// 主点基線長 column of the overlap CSV.
			point0.set主点基線長_percent( minPercentOple );
		}
		
		// 検索結果を書き込みます(最小のラップ率)
		if ( polyline2d2MinLength != null ) {
			
			// The overlap pieces of the chosen sample go to checkInfoSub, labelled with course,
			// photo pair and ratio to one decimal.
			String processKindBase = "オーバーラップ率（最小のラップ率の重複部分）" + " LINE=" + line.getLineNumber() ;

			for ( int ii = 0 ; ii < polyline2d2MinLength.length ; ii++ ) {
				
				String processKind0 = processKindBase + " ID=" + point0.getStringID() + "-" + point1.getStringID()  ;
				String processKind = processKind0 + " ラップ率=" + Fmt.fmt( minPercent , 1 ) ;
				Polyline3d polyline3d = polyline2d2MinLength[ii].createPolyline3d( ELEVATION_ZERO );
				Point3d point3d = polyline3d.getFirstPoint();
				consecutiveConfirm++ ;
				// consecutiveConfirm keeps counting within the course, across the pairs of
				// process22.
				checkInfoSub.addInfo( consecutiveConfirm , processKind , polyline3d , point3d , polyline3d );
			}
		}
	}

	/**
	 * サイドラップを計算します
	 * @param aerialCameraLineArray
	 * @param checkInfo 
	 */
	private void process30( AerialCameraLine[] aerialCameraLineArray , CheckInfo checkInfo, CheckInfo checkInfoSub ) {
		
		// ユーザインターフェース対応--
		measureCountAll = aerialCameraLineArray.length ;
		// countCurrent indexes the earlier course and trails ii by one, so only neighbours in
		// array order are compared: (0,1), (1,2), …
		int countCurrent = 0 ;

		// （線に対して）線単位に実行してください
		for ( int ii = 1 ; ii < aerialCameraLineArray.length ; ii++ ) {
			
			// --------------------------------------------------------------------------
			measureCountCurrent = countCurrent ;
			// メインの処理を実行します
			measureString1 = aerialCameraLineArray[countCurrent].getLineNumber() +
					" " +aerialCameraLineArray[ii].getLineNumber() ;
			// The progress label shows both course numbers of the pair.
			process31( aerialCameraLineArray[countCurrent] , aerialCameraLineArray[ii] , checkInfo , checkInfoSub );
			// --------------------------------------------------------------------------
			
			countCurrent ++ ;
		}
	}

	/**
	 * 線に対して実行します
	 * @param cameraLine0 コース0
	 * @param cameraLine1 コース1
	 * @param checkInfo 
	 */
	private void process31( AerialCameraLine cameraLine0 , AerialCameraLine cameraLine1 , CheckInfo checkInfo , CheckInfo checkInfoSub ) {
		
		// 各コースのポリゴンを取得します
		PolygonOutside[] polygonOutside0 = cameraLine0.getPolygonOusideDem( null );
		// Course-level footprints; a null for either course skips the pair and leaves its sidelap
		// fields unset.
		PolygonOutside[] polygonOutside1 = cameraLine1.getPolygonOusideDem( null );
		
		if ( polygonOutside0 == null || polygonOutside1 == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process31 null polygonOutside" );
			return ;
		}
		
		// ポリゴンの重複部分を取得します
		Polyline3d[] polyline3dOverlap = PolygonAreaUtil.getIntersection( polygonOutside0 , polygonOutside1 );
		if ( polyline3dOverlap == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process31 polyline3dOverlap is null" );
			return ;
		}

		// ポリゴンの面積を算出します
		double area0 = PolygonOutsideUtil.getArea( polygonOutside0 ) ;
		double area1 = PolygonOutsideUtil.getArea( polygonOutside1 ) ;
		double area2 = Polyline3dUtil.getArea2D( polyline3dOverlap ) ;
		
		double percent0 = area2 / area0 ;
		// Overlap area as a fraction of each course's footprint. For example, footprints of 8 and
		// 10 km² with 2 km² in common give 0.25 and 0.2.
		double percent1 = area2 / area1 ;
		
		// オーバーラップ率を算出します
		double percentTemp0 = percent0 * 100.0 ;
		double percentTemp1 = percent1 * 100.0 ;
		
		// ポリゴンの重複率を設定します
		cameraLine0.setOverlapPercentPolygon1( percentTemp0 );
		// The earlier course stores its ratio in the "1" field (toward the next course) and the
		// later course in the "0" field (toward the previous course).
		cameraLine1.setOverlapPercentPolygon0( percentTemp1 );
		
		// 重複部分のPolygonOutsideを作成します
		PolygonOutside[] polygonOutsideForOpe = PolygonCheckerUtil.createPolylgonOutside( polyline3dOverlap );

		// 中心投影線を取得します
		Polyline3d polyline3d0 = cameraLine0.getPolyline3dCamera();
		// Camera-position lines of both courses; samples are taken along course 0's line and
		// matched to the nearest point on course 1's.
		Polyline3d polyline3d1 = cameraLine1.getPolyline3dCamera();
		
		// 延長長さをオフセット長とします
		double offsetLengthSide = txtQualityControlTable01Dialog.getOffsetLength() ;
		
		// 線上の一点と隣の線の最近接点を結ぶ線の両端を延長します。

		// 100等分します(101点)
		double lengthStep = polyline3d0.getLength2D() / ( SAMPLING_COUNT_FOR_LAP_101 - 1 ) ;
		
		// 最小のラップに近い個所を探すための記憶領域を確保します
		double closedPercent0 = Double.MAX_VALUE ;
		double closedPercent1 = Double.MAX_VALUE ;
		double closedPercentMin = Double.MAX_VALUE ;
		Polyline3d[] sidelapPolyline3dInside = null ;

		// 分割点をサンプリングします
		// 内挿点でサイドラップ率を計算します
		for ( int ii = 0 ; ii < SAMPLING_COUNT_FOR_LAP_101 ; ii++ ) {
			
			// 線弧長から点を算出します
			Point3d point3d0 = polyline3d0.getPointDistance2D( lengthStep*ii );
			// A sample that cannot be located along the line is skipped.
			if ( point3d0 == null ) {
				Chk.wrt( "TXTQualityControlTable01Action::process31 null point3d0 for ii=" + ii );
				continue ;
			}
			
			// 隣の線に近い場所を取得します
			Point3d point3d1 = polyline3d1.getNearestPoint( point3d0.x , point3d0.y );
			
			// 上記2点間を延長(延長前のサイドラップ線を作成)
			Polyline3d polyline3d = new Polyline3d( 4 );
			polyline3d.add( point3d0.x , point3d0.y , point3d0.z* 1.0 );
			polyline3d.add( point3d1.x , point3d1.y , point3d1.z* 1.0 );
			polyline3d.extendBoth( offsetLengthSide );
			
			// 線をPolygonInsideにクリップします(コース0とコース1に)
			Polyline3d[] sidelapPolyline3dInside0 = polygonOutside0[0].getInsidePolyline(
					polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() );

			// Only the first polygon ([0]) of each course's footprint is used for clipping.
			Polyline3d[] sidelapPolyline3dInside1 = polygonOutside1[0].getInsidePolyline(
					polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() );
			
			double length0 , length1 ;
			if ( sidelapPolyline3dInside0 == null || sidelapPolyline3dInside1 == null ) {
				continue ;
			}
			else {
				
				// ポリゴン内部の距離を取得します
				length0 = Polyline3dUtil.getLength2D( sidelapPolyline3dInside0 );
				// The clipped length inside each course footprint is the denominator of that
				// course's sidelap.
				length1 = Polyline3dUtil.getLength2D( sidelapPolyline3dInside1 );
				
				// 無限大になる場合
				if ( length0 == 0.0 || length1 == 0.0 ) {
					// A zero length would give an infinite ratio, so such a sample is skipped.
					continue ;
				}
			}
			
			// サイドラップ率の重複部分を取得します
			Polyline3d[] polyline3dInside = polygonOutsideForOpe[0].getInsidePolyline(
					polyline3d.size() , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() );
			
			// 重複部分の距離を取得します
			double lengthIsc = Polyline3dUtil.getLength2D( polyline3dInside );
			
			// 重複部分の長さの比率を算出します
			percent0 = lengthIsc * 100.0 / length0 ;
			// Overlap length as a percentage of each clipped length. For example, 300 over 1,000
			// and 1,200 gives 30 and 25, and 25 is kept.
			percent1 = lengthIsc * 100.0 / length1 ;
			
			// 小さい方を採用します
			double closedPercent = percent0 < percent1 ? percent0 : percent1 ;
				
			// サイドラップ率が最小の場合だけ候補とします。
			if ( closedPercent < closedPercentMin ) {
				// Only the sample with the smallest sidelap is kept, together with both of its
				// ratios and its overlap pieces.
				closedPercentMin = closedPercent ;
				closedPercent0 = percent0 ;
				closedPercent1 = percent1 ;
				
				sidelapPolyline3dInside = polyline3dInside ;
			}
		}

		// 検索結果を書き込みます
		if ( closedPercent0 != Double.MAX_VALUE ) {
			// Written only when at least one sample passed; course 0 gets its ratio toward the
			// next course, and course 1 its ratio toward the previous course.
			cameraLine0.setSidelapPercentPolyline1( closedPercent0 );
			cameraLine1.setSidelapPercentPolyline0( closedPercent1 );
		}
		
		// 検索結果を書き込みます(最小のラップ率)
		if ( sidelapPolyline3dInside != null ) {
			
			for ( int ii = 0 ; ii < sidelapPolyline3dInside.length ; ii++ ) {
				
				String processKindBase = "サイドラップ率（最小のラップ率の重複部分）" + " LINE=" +
						cameraLine0.getLineNumber() + "-" + cameraLine1.getLineNumber() ;
				// The label prints course 1's ratio first, then course 0's.
				String processKind = processKindBase + " ラップ率=" + Fmt.fmt( closedPercent1 , 1 ) +
						"," + Fmt.fmt( closedPercent0 , 1 ) ;
				
				// checkInfoに書き込みます
				Polyline3d polyline3d = (Polyline3d)sidelapPolyline3dInside[ii].clone() ;
				Point3d point3d = polyline3d.getFirstPoint();
				// Numbering continues from the last consecutiveConfirm value left by process22.
				consecutiveConfirm++;
				checkInfoSub.addInfo( consecutiveConfirm , processKind , polyline3d , point3d , polyline3d );
			}
		}
	}

	/**
	 * コース内で最も低いポイント、最も高いポイントを算出します
	 * <br> （コース単位に実行）
	 * @param aerialCameraLineArray
	 * @param triPointTileDem1
	 * @param folderKML 
	 * @param checkInfo 
	 */
	private void process40( AerialCameraLine[] aerialCameraLineArray , TriPointTile triPointTileDem1 , File folderKML , CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// TINの三角形の頂点を取得します
		Point3d[] triPointDemVertexArray = TriPointUtil.getVertexOfTriangle( triPointTileDem1.getTriPointArray() );
		
		// ----

		// ユーザインターフェース対応--
		measureCountAll = aerialCameraLineArray.length ;

		// コース単位に実行
		for ( int ii = 0 ; ii < aerialCameraLineArray.length ; ii++ ) {
			// Every course is searched against the full vertex list gathered once above, so the
			// cost grows with courses × vertices.
			measureCountCurrent = ii ;
			measureString1 =  " " + aerialCameraLineArray[ii].getLineNumber() ;
			// The progress label shows the current course number.
			process41( aerialCameraLineArray[ii] , triPointDemVertexArray , folderKML , checkInfo , checkInfoSub ) ;
		}
	}

	/**
	 * コース単位に実行
	 * @param line
	 * @param triPointDemVertexArray
	 * @param folderKML 
	 * @param checkInfo 
	 */
	private void process41( AerialCameraLine line , Point3d[] triPointDemVertexArray , File folderKML , CheckInfo checkInfo , CheckInfo checkInfoSub ) {

		// コースのポリゴンを取得します
		PolygonOutside[] polygonOutsideArray = line.getPolygonOusideDem( null );
		// A course without a footprint gets no lowest or highest point, and the CSV skips it.
		if ( polygonOutsideArray == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process41 polygonOutside is null" );
			return ;
		}
		
		// 内外判定用のTriPointTileを作成します
		TriPointTile triPointTilePolygon = PolygonOutsideUtil.createTriPointTile( polygonOutsideArray );
		// The footprint is triangulated so each vertex can be tested with isInTriangle.
		if ( triPointTilePolygon == null ) {
			Chk.wrt( "TXTQualityControlTable01Action::process41 triPointTilePolygon is null" );
			return ;
		}

		// ------------------------------------------------------
		// ポリゴンに包含される頂点のうち最低と最高の2点を算出します
		// ------------------------------------------------------
		Point3d point3dLower = null ;
		// Both start as null; the first inside vertex sets both, so either both stay null or both
		// are set.
		Point3d point3dUpper = null ;
		
		// ---
		// DEMのポイントを総当たりで回ります
		// ---
		for ( int ii = 0 ; ii < triPointDemVertexArray.length ; ii++ ) {

			// 計測用に点を取得します
			Point3d point3dWork = triPointDemVertexArray[ii] ;
			
			// ---
			// ポイントがポリゴンに含まれているかを判定します
			// ---
			boolean in = triPointTilePolygon.isInTriangle( point3dWork.x , point3dWork.y );

			// 区域に含まれるポイントを取得します
			if ( in == true ) {
				
				// 区域に含まれる点のうち最小高度の点を取得します
				if ( point3dLower == null ) {
					// A copy is made so the later set calls change this result, not the DEM vertex
					// itself.
					point3dLower = new Point3d( point3dWork.x , point3dWork.y , point3dWork.z );
				}
				else if ( point3dWork.z < point3dLower.z ) {
					// Strict comparison keeps the first vertex found when several share the lowest
					// Z.
					point3dLower.set( point3dWork.x , point3dWork.y , point3dWork.z );
				}
				
				// 区域に含まれる点のうち最大高度の点を取得します
				if ( point3dUpper == null ) {
					point3dUpper = new Point3d( point3dWork.x , point3dWork.y , point3dWork.z );
				}
				else if ( point3dWork.z > point3dUpper.z ) {
					// Strict comparison keeps the first vertex found when several share the
					// highest Z.
					point3dUpper.set( point3dWork.x , point3dWork.y , point3dWork.z );
				}
			}
		}

		// ---
		// 点が存在するか確認、無い場合error
		// ---
		if ( point3dUpper == null ) {
			// No DEM vertex inside the footprint ends this course before any line field is
			// written.
			ErrorLog.println("TXTQualityControlTable01Action::process41 null point3dUpper " + line.getLineNumber() );
			return ;
		}
		
		// ---
		// 最も低い点と高い点に近い撮影点を取得します
		// ---
		double sumLower = Double.MAX_VALUE ;
		// MAX_VALUE starts the nearest-photo search, so the first photo always becomes the first
		// candidate.
		double sumUpper = Double.MAX_VALUE ;
		String stringIDLower = null ;
		String stringIDUpper = null ;
		double zCameraLower = 0.0 ;
		double zCameraUpper = 0.0 ;
		// Each photo is checked against both the lowest and the highest point in the same pass.
		AerialCameraPoint[] aerialCameraPointArray = line.getAerialCameraPoint() ;
		
		// ---
		// コースのポイントを総当たりで回ります
		// ---
		for ( int ii = 0 ; ii < aerialCameraPointArray.length ; ii++ ) {
			
			// 最も低い点との平面距離の2乗を求めます
			double diffX = point3dLower.x - aerialCameraPointArray[ii].getCoordX() ;
			double diffY = point3dLower.y - aerialCameraPointArray[ii].getCoordY() ;
			// Squared planar distance is enough for comparison, so no square root is taken. For
			// example, offsets of 30 and 40 give 2,500.
			double sum = diffX*diffX + diffY*diffY ;
		
			// ---
			// 最も低い点に近い撮影点を集計します
			// ---
			if ( sum < sumLower ) {
				// Keeps the ID and camera Z of the photo nearest to the lowest point; on a tie the
				// earlier photo wins.
				stringIDLower = aerialCameraPointArray[ii].getStringID();
				zCameraLower = aerialCameraPointArray[ii].getCoordZ();
				sumLower = sum ;
			}

			// 最も高い点との平面距離の2乗を求めます
			diffX = point3dUpper.x - aerialCameraPointArray[ii].getCoordX() ;
			diffY = point3dUpper.y - aerialCameraPointArray[ii].getCoordY() ;
			sum = diffX*diffX + diffY*diffY ;
		
			// ---
			// 最も高い点に近い撮影点を集計します
			// ---
			if ( sum < sumUpper ) {
				// Keeps the ID and camera Z of the photo nearest to the highest point; on a tie
				// the earlier photo wins.
				stringIDUpper = aerialCameraPointArray[ii].getStringID();
				zCameraUpper = aerialCameraPointArray[ii].getCoordZ();
				sumUpper = sum ;
			}
		}

		// 結果を画面データLineに設定します
		line.setPoint3dLower( point3dLower );
		// These fields feed the course CSV; setting them only here means a course skipped above
		// leaves no rows.
		line.setPoint3dUpper( point3dUpper );
		line.setStringIDLower( stringIDLower );
		line.setStringIDUpper( stringIDUpper );
		line.setElevationCameraLower( zCameraLower );
		line.setElevationCameraUpper( zCameraUpper );
		
		// 最も標高の低い点と高い点のKMLを保存します
		if ( folderKML != null ) {
			
			// コースの文字列
			int courseNumber = line.getLineNumber();
			
			// 最も標高の低い点
			File fileLower = new File( folderKML , PREFIX_SAVE_COURSE_LOWER + "_" + courseNumber + ".kml" );
			// The placemark name carries the course, Z to three decimals and the nearest photo ID;
			// the file name carries only the course.
			String nameLower = PREFIX_SAVE_COURSE_LOWER + " " + courseNumber + " Z=" + Fmt.fmt( point3dLower.z , 3 ) + "　写真番号=" + stringIDLower ;
			Point2d point2d0 = new Point2d( point3dLower.x , point3dLower.y );
			int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
			// The highest point below reuses the same coordinate system number.
			KMLSaveUtil.saveKmlFile( nameLower , point2d0 , coordSystemNumber , fileLower , landReport );
			
			// 最も標高の高い点
			File fileUpper= new File( folderKML , PREFIX_SAVE_COURSE_UPPER + "_" + courseNumber + ".kml" );
			String nameUpper = PREFIX_SAVE_COURSE_UPPER + " " + courseNumber + " Z=" + Fmt.fmt( point3dUpper.z , 3 ) + "　写真番号=" + stringIDUpper ;
			Point2d point2d1 = new Point2d( point3dUpper.x , point3dUpper.y );
			KMLSaveUtil.saveKmlFile( nameUpper , point2d1 , coordSystemNumber , fileUpper , landReport );
		}
	}

	/**
	 * SHPファイルを保存します
	 * @param aerialCameraLineArray
	 * @param expand 
	 * @param checkInfo 
	 */
	private void processSaveShpPoly( AerialCameraLine[] aerialCameraLineArray, boolean expand, CheckInfo checkInfo ) {

		// ファイルを取得します
		String fileString ;
		if ( expand ) {
			// Polygon mode and polyline mode read their target paths from different dialog fields.
			fileString = txtQualityControlTable01Dialog.getSaveShpPolygon() ;
		}
		else {
			fileString = txtQualityControlTable01Dialog.getSaveShpPolyline() ;
		}

		// An empty path turns this output off.
		if ( fileString == null || fileString.length() == 0 ) {
			return ;
		}

		// 拡張子を取得します
		if ( !StringUtil.isSameExtension( fileString , "shp" ) ) {
			// ".shp" is appended whenever the extension is not already shp, so "out.txt" becomes
			// "out.txt.shp".
			fileString += ".shp" ;
		}
		
		// ファイルを作成します
		File file = new File( fileString ) ;
		
		// SHPオブジェクトを作成します
		String[] fieldNameArray = new String[8] ;
		// Eight attribute fields; the memo and precision arrays stay zero, as does the decimal
		// count of the two character fields.
		char[] fieldTypeArray = new char[8] ;
		int[] fieldLengthArray = new int[8] ;
		int[] fieldDecimalArray = new int[8] ;
		int[] fieldMemoIndexArray = new int[8] ;
		int[] fieldPrecisionArray = new int[8] ;
		
		int ii = 0 ;
		fieldNameArray[ii] = FIELD_NAME_LINE ;
		fieldTypeArray[ii] = 'C' ;
		// LINE is declared as a 9-character field but is filled with setAttributeInt below.
		fieldLengthArray[ii] = 9 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_ID ;
		fieldTypeArray[ii] = 'C' ;
		fieldLengthArray[ii] = 9 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_EAST ;
		fieldTypeArray[ii] = 'N' ;
		fieldLengthArray[ii] = 13 ;
		fieldDecimalArray[ii] = 3 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_NORTH ;
		fieldTypeArray[ii] = 'N' ;
		fieldLengthArray[ii] = 13 ;
		fieldDecimalArray[ii] = 3 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_HEIGHT ;
		fieldTypeArray[ii] = 'N' ;
		fieldLengthArray[ii] = 13 ;
		fieldDecimalArray[ii] = 4 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_OMEGA ;
		fieldTypeArray[ii] = 'N' ;
		fieldLengthArray[ii] = 13 ;
		fieldDecimalArray[ii] = 5 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_PHI ;
		fieldTypeArray[ii] = 'N' ;
		fieldLengthArray[ii] = 13 ;
		fieldDecimalArray[ii] = 5 ;
		ii++ ;
		fieldNameArray[ii] = FIELD_NAME_KAPPA ;
		fieldTypeArray[ii] = 'N' ;
		fieldLengthArray[ii] = 13 ;
		fieldDecimalArray[ii] = 5 ;

		// ShpTypeを取得します
		int shpTypeNo ;
		if ( expand ) {
			// The shape type follows the mode, so one file never mixes polygons and polylines.
			shpTypeNo = 15 ;		// ポリゴンZの場合
		}
		else {
			shpTypeNo = 13 ;		// ポリラインZの場合
		}

		SHPData data = new SHPData( shpTypeNo , file.getName() , file.getAbsolutePath() ,
				fieldNameArray , fieldTypeArray , fieldLengthArray , fieldDecimalArray , fieldMemoIndexArray , fieldPrecisionArray , landReport ) ;

		// The data is made editable before any record is created or added.
		data.setEditable();
		
		for ( int jj = 0 ; jj < aerialCameraLineArray.length ; jj++ ) {
			
			// コースの点を取得します
			AerialCameraPoint[] pointArray = aerialCameraLineArray[jj].getAerialCameraPoint() ;
			if ( pointArray == null ) {
				continue ;
			}
			
			for ( int kk = 0 ; kk < pointArray.length ; kk++ ) {

				// 点を取得します
				AerialCameraPoint point = pointArray[kk] ;
				
				// ファイル保存用のPolylineを取得します
				Polyline3d[] polyline3dSave = point.getPolyline3dDem() ;
				// Photos that have no DEM outline are skipped in both modes.
				if ( polyline3dSave == null || polyline3dSave.length == 0 ) {
					continue ;
				}
				
				// レコードを取得します
				SHPRecord record = data.createNewRecord();
				
				// 属性を設定します
				record.setAttributeInt( FIELD_NAME_LINE , aerialCameraLineArray[jj].getLineNumber() );
				record.setAttributeString( FIELD_NAME_ID , point.getStringID() );
				record.setAttributeDouble( FIELD_NAME_EAST , point.getCoordX() );
				record.setAttributeDouble( FIELD_NAME_NORTH , point.getCoordY() );
				record.setAttributeDouble( FIELD_NAME_HEIGHT , point.getCoordZ() );
				record.setAttributeDouble( FIELD_NAME_OMEGA , point.getDegreeOmega() );
				record.setAttributeDouble( FIELD_NAME_PHI , point.getDegreePhi() );
				record.setAttributeDouble( FIELD_NAME_KAPPA , point.getDegreeKappa() );
				
				boolean flag = true ;

				// In polygon mode a photo whose polygon cannot be built gets a record that is
				// never added, so the polygon file can hold fewer records than the polyline file.
				if ( expand ) {
					
					// DEMのポリゴンを取得します
					PolygonOutside[] polygonOutsideArray0 = point.getPolygonOusideDem( checkInfo );
					if ( polygonOutsideArray0 != null ) {
						// All footprint polygons of the photo go into one record.
						SHPRecordUtil.addPolygonOutside( record , polygonOutsideArray0 );
					}
					else {
						Chk.wrt( "TXTQualityControlTable01Action::processSaveShpPoly not closed ii=" + jj + " jj=" + kk );
						flag = false ;
					}
				}
				else {
				
					// ポリラインをshapeに設定します
					SHPRecordUtil.addPolyline3d( record , polyline3dSave );
				}
				
				// レコードを追加します
				if ( flag ) {
					// Only records marked as usable are added; getRecordCountAlive below counts
					// these.
					data.addRecord(record);
				}
			}
		}
		
		// 保存します
		int recordCountAlive = data.getRecordCountAlive();
		// With no records, no file is written and no PRJ is made.
		if ( recordCountAlive > 0 ) {
			
			// ライセンスのない場合はoptional(オプション)を条件にshpを出力します。
			boolean optional = false ;
			if ( !hasLicense ) {
				// When unlicensed, SHPWriteUtil receives optional as true, and that call decides
				// how the file is written.
				optional = true;
			}
			
			boolean flagSHPWrited = SHPWriteUtil.writeShpFile( data , file , landReport , "レコード数=" + recordCountAlive , optional );
			if ( flagSHPWrited ) {
				
				// 作成されたSHPファイルのPRJファイルを作成します
				int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
				// The PRJ file is written only after a successful SHP write and is named from the
				// data's full name.
				PRJWriter.writePrjFile( data.getFullName() , coordSystemNumber , landReport );
			}
		}
	}
	
	/**
	 * コース別のポリゴンをSHPファイルに保存します
	 * @param aerialCameraLineArray コース群
	 * @param folderKML 保存するフォルダー
	 * @param checkInfo
	 */
	private void processSaveShpSidelap( AerialCameraLine[] aerialCameraLineArray, File folderKML, CheckInfo checkInfo ) {
			
		// コース別のポリゴンのSHPファイルです
		File fileSHP = new File( folderKML , PREFIX_SAVE_COURSE_POLYGON + ".shp" ) ;

		// SHPObjectを作成します
		String[] fieldNameArray = new String[1] ;
		// A single attribute field holding the course number.
		char[] fieldTypeArray = new char[1] ;
		int[] fieldLengthArray = new int[1] ;
		int[] fieldDecimalArray = new int[1] ;
		int[] fieldMemoIndexArray = new int[1] ;
		int[] fieldPrecisionArray = new int[1] ;
		
		// SHPData is built with type 5 here, while processSaveShpPoly uses 15 for its photo
		// polygons.
		int ii = 0 ;
		fieldNameArray[ii] = FIELD_NAME_LINE ;
		fieldTypeArray[ii] = 'C' ;
		fieldLengthArray[ii] = 9 ;

		// SHPオブジェクトを作成します(ポリゴン)
		SHPData data = new SHPData( 5 , fileSHP.getName() , fileSHP.getAbsolutePath() ,
				fieldNameArray , fieldTypeArray , fieldLengthArray , fieldDecimalArray , fieldMemoIndexArray , fieldPrecisionArray , landReport ) ;

		data.setEditable();
		
		// コースに対して実行します
		for ( int jj = 0 ; jj < aerialCameraLineArray.length ; jj++ ) {
			
			// コースのポリゴンを取得します
			PolygonOutside[] polygonOutsideArray0 = aerialCameraLineArray[jj].getPolygonOusideDem( null );
			// Courses without a footprint polygon are skipped.
			if ( polygonOutsideArray0 == null ) {
				continue ;
			}

			// レコードを取得します
			SHPRecord record = data.createNewRecord();
			
			// 属性を設定します
			record.setAttributeInt( FIELD_NAME_LINE , aerialCameraLineArray[jj].getLineNumber() );

			// All polygons of the course footprint go into a single record.
			SHPRecordUtil.addPolygonOutside( record , polygonOutsideArray0 );
			
			// レコードを追加します
			data.addRecord(record);
		}
		
		// 保存します
		int recordCountAlive = data.getRecordCountAlive();
		// With no courses written, no file or PRJ is produced.
		if ( recordCountAlive > 0 ) {
			
			// ライセンスのない場合はoptional(オプション)を条件にshpを出力します。
			boolean optional = false ;
			if ( !hasLicense ) {
				optional = true;
			}
			
			// shp保存を実行します
			boolean flagSHPWrited = SHPWriteUtil.writeShpFile( data , fileSHP , landReport , "レコード数=" + recordCountAlive , optional ) ;
			// The PRJ is written only after a successful SHP write.
			if ( flagSHPWrited ) {
				
				// 作成されたSHPファイルのPRJファイルを作成します
				int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile( data.getFullName() , coordSystemNumber , landReport );
			}
		}
	}

	/**
	 * KMLファイルを保存します
	 * <br>(写真に写っている範囲の四角錐_35005_105-6.kml)
	 * @param point
	 * @param triPointPyramid
	 * @param folderKML
	 */
	private void processSaveKmlPyramid( AerialCameraPoint point, TriPoint[] triPointPyramid, File folderKML ) {
		
		// ---準備---
		if ( folderKML == null ) {
			// With no check folder, no KML is written.
			return ;
		}

		// ---
		// 四角錐のオブジェクトをPlacemarkに設定します
		// ---
		Kml kml = new Kml();
		// A fresh Kml document with one folder is built for each photo.
		Folder folder = kml.createAndSetFolder();
		
		// 必要なパラメータを指定してplacemarkを作成します
		int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
		
		// コース番号_写真番号
		String nameStyle = point.getLineNumber() + "_" + point.getStringID();
		// The pyramid triangles are added as a blue outline with cyan fill at TRANSPARENCY, named
		// course_photo ID.
		KMLSaveUtil.addPlacemarkPolygonToFolder( nameStyle , triPointPyramid , true , coordSystemNumber , false ,
				Color.BLUE , Color.CYAN , TRANSPARENCY , folder );

		// ---
		// 四角錐のオブジェクトを保存します
		// ---
		// ファイル名を設定します(ポイント番号のユニーク(唯一)で生成してください)
		int lineNumber = point.getLineNumber();
		String nameFile = point.getStringID();
		// Course plus photo ID keeps the file name unique per photo, as long as IDs are unique
		// within a course.
		File file = new File( folderKML , PREFIX_SAVE_PYRAMID + lineNumber + "_" + nameFile + ".kml" ) ;

		// A failed marshal only prints the stack trace; no warning reaches landReport, and
		// reportSave is skipped.
		try {
			// 設定済みのkmlを保存します
			kml.marshal( file );
			landReport.reportSave( file );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * KMLファイルを保存します
	 * <br>(写真に写っている範囲の四角錐_35005.kml)
	 * @param aerialCameraLine
	 * @param folderKML
	 */
	private void processSaveKmlPyramid( AerialCameraLine aerialCameraLine, File folderKML ) {

		// ---準備---
		if ( folderKML == null ) {
			return ;
		}
		
		// The course's combined pyramid triangles; if there are none, no file is written.
		TriPoint[] triPointArray = aerialCameraLine.getTriPointPyramid() ;
		if ( triPointArray == null ) {
			return ;
		}

		// ---
		// 四角錐のオブジェクトをPlacemarkに設定します
		// ---
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		
		// 必要なパラメータを指定してplacemarkを作成します
		int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
		// The placemark is named by the course number alone.
		String nameStyle = Integer.toString( aerialCameraLine.getLineNumber() );
		KMLSaveUtil.addPlacemarkPolygonToFolder( nameStyle , triPointArray , true , coordSystemNumber , false ,
				Color.BLUE , Color.CYAN , TRANSPARENCY , folder );

		// ---
		// 四角錐のオブジェクトを保存します
		// ---
		// ファイル名を設定します(コース番号で生成します)
		int lineNumber = aerialCameraLine.getLineNumber();
		// The file name carries only the course number, so it does not clash with the per-photo
		// files that add "_" and an ID.
		File file = new File( folderKML , PREFIX_SAVE_PYRAMID + lineNumber + ".kml" ) ;

		try {
			// 設定済みのkmlを保存します
			kml.marshal( file );
			landReport.reportSave( file );
		} catch (Exception ex) {
			// As in the per-photo version, a failure is only printed.
			ex.printStackTrace();
		}
	}

	/**
	 * KMLファイルを保存します
	 * <br>(撮影位置のポイント.kml)
	 * @param aerialCameraLineArray
	 * @param folderKML
	 */
	private void processSaveKmlPoint( AerialCameraLine[] aerialCameraLineArray , File folderKML ) {

		// ---準備---
		if ( folderKML == null ) {
			// This KML goes only to the check folder; with no folder, nothing is written.
			return ;
		}

		// ---
		// ポイントを収集します
		// ---
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		// The two lists grow together, so the name at each index labels the point at the same
		// index.
		ArrayList<String> stringList = new ArrayList<String>();

		// コース単位に処理します
		for ( int ii = 0 ; ii < aerialCameraLineArray.length ; ii++ ) {
			AerialCameraPoint[] aerialCameraPointArray = aerialCameraLineArray[ii].getAerialCameraPoint() ;
			if ( aerialCameraPointArray != null ) {
				for ( int jj = 0 ; jj < aerialCameraPointArray.length ; jj++ ) {
					
					// 点を取得します
					AerialCameraPoint aerialCameraPoint = aerialCameraPointArray[jj] ;
					
					// 新規に追加します
					double easting = aerialCameraPoint.getCoordX() ;
					double northing = aerialCameraPoint.getCoordY() ;
					double z = aerialCameraPoint.getCoordZ() ;
					Point3d point3d = new Point3d( easting , northing , z ) ;
					
					// stringはコースと点のIDを採用します
					String idString = aerialCameraPoint.getLineNumber() + "_" + aerialCameraPoint.getStringID() ;
					// Camera positions keep their Z; the name is course number, "_" and photo ID.
					list.add( point3d );
					stringList.add( idString );
				}
			}
		}
		
		// The lists become arrays in the same order, keeping points and names aligned.
		Point3d[] point3dArray = Point3dUtil.systemArraycopy( list );

		// ---
		// 撮影位置のポイントをKMLファイルとして保存します
		// ---
		int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();
		File file = new File( folderKML , PREFIX_SAVE_POINT + ".kml" ) ;
		
		String[] nameArray = StringUtil.systemArraycopy( stringList );
		
		// hasLicense is passed so the KML writer can change unlicensed output.
		KMLSaveUtil.saveKmlFile( nameArray , point3dArray , coordSystemNumber , file , landReport , hasLicense );
	}

	/**
	 * 撮影点ごとのポリゴンをKMLファイルに保存します
	 * @param aerialCameraLineArray コース群
	 */
	private void processSaveKmlPolygon( AerialCameraLine[] aerialCameraLineArray ) {

		// ファイルを取得します
		String fileString = txtQualityControlTable01Dialog.getSaveKmlPolygon() ;
		// An empty path turns this output off; ".kml" is appended unless the name already ends in
		// kml or kmz.
		if ( fileString == null || fileString.length() == 0 ) {
			return ;
		}

		// 拡張子を取得します
		if ( !StringUtil.isSameExtension( fileString , "kml" ) &&
				!StringUtil.isSameExtension( fileString , "kmz" ) ) {

			// kmlを標準とします
			fileString += ".kml" ;
		}

		// ファイルを作成します
		File file = new File( fileString ) ;

		// ---
		// ポリゴンを収集します
		// ---
		ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>();
		// As with the points, the outline list and name list are kept index-aligned.
		ArrayList<String> stringList = new ArrayList<String>();
		for ( int ii = 0 ; ii < aerialCameraLineArray.length ; ii++ ) {
			
			// コースの点を取得します
			AerialCameraPoint[] aerialCameraPointArray = aerialCameraLineArray[ii].getAerialCameraPoint() ;
			if ( aerialCameraPointArray == null ) {
				continue ;
			}
			
			for ( int jj = 0 ; jj < aerialCameraPointArray.length ; jj++ ) {

				// 点を取得します
				AerialCameraPoint aerialCameraPoint = aerialCameraPointArray[jj] ;
				
				// ファイル保存用のポリゴンを取得します
				PolygonOutside[] polygonOutsideArray = aerialCameraPoint.getPolygonOusideDem( null );
				// Photos without a footprint polygon are left out.
				if ( polygonOutsideArray == null ) {
					continue ;
				}
				
				// 外周のポリラインを取得します
				for ( int kk = 0 ; kk < polygonOutsideArray.length ; kk++ ) {
					// One entry per polygon ring, so a photo whose footprint splits into several
					// polygons repeats its ID.
					Polyline3d polyline3d = polygonOutsideArray[kk].createPolyline3d();
					
					// polyline3dListに追加します
					polyline3dList.add( polyline3d );
					
					// stringはIDを採用します
					String idString = aerialCameraPoint.getStringID() ;
					// The name is the photo ID only, without the course number.
					stringList.add( idString );
				}
			}
		}
		
		// polyline3dArrayを生成します
		Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy( polyline3dList );
		
		// The arrays keep the order of the lists, so each outline keeps its ID.
		String[] nameArray = StringUtil.systemArraycopy( stringList );

		// ---
		// ポリゴンをKMLファイルとして保存します
		// ---	
		int coordSystemNumber = txtQualityControlTable01Dialog.getCoordSystemNumber();

		// hasLicense is passed so the writer can change unlicensed output.
		KMLSaveUtil.saveKmlFile( nameArray , polyline3dArray , coordSystemNumber , file , landReport , hasLicense );
	}

	/**
	 * オーバーラップ率集計表.csv
	 * @param aerialCameraLineArray コース群
	 */
	private void processSaveCsvOverlap0( AerialCameraLine[] aerialCameraLineArray ) {

		// ファイルを取得します
		String fileString = txtQualityControlTable01Dialog.getSaveCsvOverlap() ;
		// An empty path turns the overlap CSV off; ".csv" is appended if the extension differs.
		if ( fileString == null || fileString.length() == 0 ) {
			return ;
		}

		// 拡張子を取得します
		if ( !StringUtil.isSameExtension( fileString , "csv" ) ) {

			// csvを適用します
			fileString += ".csv" ;
		}

		// ファイルを作成します
		File file = new File( fileString ) ;

		// An exception on opening the file is reported as a warning, and no reportSave follows.
		try{
			// ファイル保存します
			FileOutputStream fos = new FileOutputStream( file );
			// A buffered print stream is used, with the platform default encoding because none is
			// given.
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			PrintStream printStream = new PrintStream( bos ) ;
			processSaveCsvOverlap1( aerialCameraLineArray , printStream );
			// Closing flushes the buffer before the save is reported.
			printStream.close();
			landReport.reportSave( file );
		}
		catch( FileNotFoundException  exception ) {
			// FileNotFoundException covers a path that cannot be opened, such as a missing folder.
			landReport.report( Reportable.WARNING , file.getAbsolutePath() + "を保存のため開くことができません" ) ;
		} catch (IOException e) {
			landReport.report( Reportable.WARNING , file.getAbsolutePath() + "保存でエラーが発生しました" );
		}
	}

	/**
	 * オーバーラップ率集計表.csv
	 * 線(コース)に対して実行します
	 * @param aerialCameraLineArray
	 * @param printStream
	 */
	private void processSaveCsvOverlap1( AerialCameraLine[] aerialCameraLineArray , PrintStream printStream ) {
		
		// 見出しを書きこみます
		printStream.println( "コース,No,ラップ率(ポリゴン),ラップ率(ポリライン),主点基線長" ) ;
		
		// コースの順番に回ります
		for ( int ii = 0 ; ii < aerialCameraLineArray.length ; ii++ ) {
			// Courses are written in array order, each with its own header row.
			processSaveCsvOverlap2( aerialCameraLineArray[ii] , printStream );
		}
	}
	
	/**
	 * オーバーラップ率集計表.csv
	 * コース単位に実行します
	 * @param aerialCameraLine
	 * @param printStream
	 */
	private void processSaveCsvOverlap2( AerialCameraLine aerialCameraLine , PrintStream printStream ) {
		
		// 点arrayを取得します
		AerialCameraPoint[] aerialCameraPointArray = aerialCameraLine.getAerialCameraPoint() ;
		// A course without photos writes nothing, not even its number row.
		if ( aerialCameraPointArray == null || aerialCameraPointArray.length == 0 ) {
			return ;
		}
		
		// 見出しを書きこみます
		printStream.println( aerialCameraLine.getLineNumber() ) ;
		
		// 点の順番に回ります
		for ( int jj = 0 ; jj < aerialCameraPointArray.length ; jj++ ) {

			// ID
			printStream.print( "," ) ;
			// Each photo row starts with a comma, so the ID lands under the No column and the
			// course column stays empty.
			printStream.print( aerialCameraPointArray[jj].getStringID() ) ;
			
			// ラップ率(ポリゴン)
			printStream.print( "," ) ;
			// A value equal to PERCENT_UNDEFINED (-1.0) leaves the cell empty but keeps its comma,
			// so later columns stay aligned.
			if ( aerialCameraPointArray[jj].getOverlapPercentPolygon() != PERCENT_UNDEFINED ) {
				printStream.print( Fmt.fmt( aerialCameraPointArray[jj].getOverlapPercentPolygon() , 1 ) ) ;
			}

			// ラップ率(ポリライン)
			printStream.print( "," ) ;
			if ( aerialCameraPointArray[jj].getOverlapPercentPolyline() != PERCENT_UNDEFINED ) {
				// The 主点基線長 cell is written only when the polyline ratio is defined; otherwise the
				// row ends after the polyline column.
				printStream.print( Fmt.fmt( aerialCameraPointArray[jj].getOverlapPercentPolyline() , 1 ) ) ;
				
				// 主点基線長
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraPointArray[jj].get主点基線長_percent() , 1 ) ) ;
			}
			
			// 改行
			printStream.println() ;
		}
	}

	/**
	 * サイドラップ率集計表.csv
	 * @param aerialCameraLineArray
	 */
	private void processSaveCsvSidelap0( AerialCameraLine[] aerialCameraLineArray ) {

		// ファイルを取得します
		String fileString = txtQualityControlTable01Dialog.getSaveCsvSidelap() ;
		// An empty path turns the sidelap CSV off; ".csv" is appended if the extension differs.
		if ( fileString == null || fileString.length() == 0 ) {
			return ;
		}

		// 拡張子を取得します
		if ( !StringUtil.isSameExtension( fileString , "csv" ) ) {

			// csvを適用します
			fileString += ".csv" ;
		}

		// ファイルを作成します
		File file = new File( fileString ) ;

		// The stream is built the same way as for the overlap CSV.
		try{
			// ファイル保存します
			FileOutputStream fos = new FileOutputStream( file );
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			PrintStream printStream = new PrintStream( bos ) ;
			processSaveCsvSidelap1( aerialCameraLineArray , printStream );
			printStream.close();
			landReport.reportSave( file );
		}
		catch( FileNotFoundException  exception ) {
			// A failure to open is reported as a warning, and no reportSave follows.
			landReport.report( Reportable.WARNING , file.getAbsolutePath() + "を保存のため開くことができません" ) ;
		} catch (IOException e) {
			landReport.report( Reportable.WARNING , file.getAbsolutePath() + "保存でエラーが発生しました" );
		}
	}

	/**
	 * サイドラップ率集計表.csv
	 * コース単位に実行します
	 * @param aerialCameraLines
	 * @param printStream
	 */
	private void processSaveCsvSidelap1( AerialCameraLine[] aerialCameraLines , PrintStream printStream ) {

		// 見出しを書きこみます
		printStream.println( "コース,ラップ率(ライン),,ラップ率(ポリゴン),") ;
		
		// コースの順番に回ります
		for ( int ii = 0 ; ii < aerialCameraLines.length ; ii++ ) {

			// コース番号
			printStream.print( aerialCameraLines[ii].getLineNumber() ) ;
			
			// サイドラップ率(ポリライン0)
			printStream.print( "," ) ;
			// The first column is sidelap toward the previous course. process31 sets it only on
			// the later course of a pair, so the first course keeps whatever value its line
			// started with.
			if ( aerialCameraLines[ii].getSidelapPercentPolyline0() != PERCENT_UNDEFINED ) {
				printStream.print( Fmt.fmt( aerialCameraLines[ii].getSidelapPercentPolyline0() , 1 ) ) ;
			}

			// サイドラップ率(ポリライン1)
			printStream.print( "," ) ;
			// Sidelap toward the next course, set only on the earlier course of a pair, so the
			// last course keeps its starting value.
			if ( aerialCameraLines[ii].getSidelapPercentPolyline1() != PERCENT_UNDEFINED ) {
				printStream.print( Fmt.fmt( aerialCameraLines[ii].getSidelapPercentPolyline1() , 1 ) ) ;
			}

			// ラップ率(ポリゴン0)
			printStream.print( "," ) ;
			// Area ratio toward the previous course, from process31.
			if ( aerialCameraLines[ii].getOverlapPercentPolygon0() != PERCENT_UNDEFINED ) {
				printStream.print( Fmt.fmt( aerialCameraLines[ii].getOverlapPercentPolygon0() , 1 ) ) ;
			}
			
			// ラップ率(ポリゴン1)
			printStream.print( "," ) ;
			// Area ratio toward the next course, from process31.
			if ( aerialCameraLines[ii].getOverlapPercentPolygon1() != PERCENT_UNDEFINED ) {
				printStream.print( Fmt.fmt( aerialCameraLines[ii].getOverlapPercentPolygon1() , 1 ) ) ;
			}
			
			// 改行
			printStream.println() ;
		}
	}

	/**
	 * コース内で最も低いポイントと高いポイントをcsvファイルに保存します
	 * @param aerialCameraLineArray コース群
	 */
	private void processSaveCsvCourse0( AerialCameraLine[] aerialCameraLineArray ) {

		// ファイルを取得します
		String fileString = txtQualityControlTable01Dialog.getSaveCsvCourse() ;
		// An empty path turns the course CSV off; ".csv" is appended if the extension differs.
		if ( fileString == null || fileString.length() == 0 ) {
			return ;
		}

		// 拡張子を取得します
		if ( !StringUtil.isSameExtension( fileString , "csv" ) ) {

			// csvを適用します
			fileString += ".csv" ;
		}

		// ファイルを作成します
		File file = new File( fileString ) ;

		// The stream is built the same way as for the other CSV files.
		try{
			// ファイル保存します
			FileOutputStream fos = new FileOutputStream( file );
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			PrintStream printStream = new PrintStream( bos ) ;
			processSaveCsvCourse1( aerialCameraLineArray , printStream );
			printStream.close();
			landReport.reportSave( file );
		}
		catch( FileNotFoundException  exception ) {
			landReport.report( Reportable.WARNING , file.getAbsolutePath() + "を保存のため開くことができません" ) ;
		} catch (IOException e) {
			landReport.report( Reportable.WARNING , file.getAbsolutePath() + "保存でエラーが発生しました" );
		}
	}

	/**
	 * コース内で最も低いポイントと高いポイントをcsvファイルに書き込みます
	 * @param aerialCameraLineArray
	 * @param printStream
	 */
	private void processSaveCsvCourse1( AerialCameraLine[] aerialCameraLineArray , PrintStream printStream ) {
				
		// コースの順番に回ります
		printStream.println( "コース" ) ;
		// Each course gets its number row, then up to two blocks: one for the lowest point and one
		// for the highest.
		for ( int ii = 0 ; ii < aerialCameraLineArray.length ; ii++ ) {

			// 見出しを書きこみます
			printStream.print( aerialCameraLineArray[ii].getLineNumber() ) ;
			// The number row is written even for courses that have no lowest or highest point.
			printStream.println() ;
			
			// 最小を書き込みます
			if ( aerialCameraLineArray[ii].getPoint3dLower() != null ) {
				// The lower block appears only when process41 found a vertex inside the course
				// footprint.
				printStream.print( "," ) ;
				printStream.print( "低いポイント,数学X,数学Y,標高Z,写真番号,直定Z" ) ;
				printStream.println() ;
				
				// 点座標を記録します
				printStream.print( "," ) ;
				// Two leading commas place X under the 数学X heading of the row above.
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getPoint3dLower().x , 3 ) ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getPoint3dLower().y , 3 ) ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getPoint3dLower().z , 3 ) ) ;
				
				// 写真番号と撮影点のZを記録します
				printStream.print( "," ) ;
				// The ID and camera Z of the photo nearest in plan to the lowest point.
				printStream.print( aerialCameraLineArray[ii].getStringIDLower() ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getElevationCameraLower() , 3 ) ) ;
				
				// 改行
				printStream.println() ;
			}
			
			// 最大を書き込みます
			if ( aerialCameraLineArray[ii].getPoint3dUpper() != null ) {
				// The upper block has the same layout as the lower block.
				printStream.print( "," ) ;
				printStream.print( "高いポイント,数学X,数学Y,標高Z,写真番号,直定Z" ) ;
				printStream.println() ;
				
				// 点座標を記録します
				printStream.print( "," ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getPoint3dUpper().x , 3 ) ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getPoint3dUpper().y , 3 ) ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getPoint3dUpper().z , 3 ) ) ;
				
				// 写真番号と撮影点のZを記録します
				printStream.print( "," ) ;
				// The ID and camera Z of the photo nearest in plan to the highest point.
				printStream.print( aerialCameraLineArray[ii].getStringIDUpper() ) ;
				printStream.print( "," ) ;
				printStream.print( Fmt.fmt( aerialCameraLineArray[ii].getElevationCameraUpper() , 3 ) ) ;
				
				// 改行
				printStream.println() ;
			}
		}
	}

}
