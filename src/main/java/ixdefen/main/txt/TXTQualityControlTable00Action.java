/*
 * Builds a per-course accuracy control table for aerial camera shots from a text list of camera
 * positions and attitudes. processOpenTxt0 reads the courses and photos into DataSetLine and
 * DataSetPoint objects. process02 loads the terrain TIN around them and then runs the stages in a
 * fixed order: process10 clips each photo's view pyramid against the terrain and a flat reference
 * surface, process20 and process30 derive forward and side lap rates, and process40 finds each
 * course's lowest and highest terrain vertex. The save methods then write shapefiles, KML and CSV,
 * and each later stage reads only what earlier stages stored on the data objects, so the order
 * cannot change. The dialog field supplies every path and parameter, and hasLicense decides
 * whether written output is altered.
 */
package ixdefen.main.txt;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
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

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

// ================================================================================
// テキスト
// ================================================================================
public class TXTQualityControlTable00Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;
	
	// メニュー名
	private static final String MENU_NAME = "デジタル航空カメラ撮影コース別精度管理表";
	
	// 四角錐の高さの拡張値
	private static final double EXPAND_ELEVATION = 1000.0;
	
	// 丸め桁
	private static final double ROUND_PLACE_1MM = 0.001;
	
	// SHPファイルに出力するフィールドの名前
	private static final String FIELD_NAME_LINE	= "LINE";
	/**
	 * Each name both declares a column in processSaveShpPoly and selects that column when each
	 * record's attributes are set, so the two uses always refer to the same text.
	 */
	private static final String FIELD_NAME_ID	= "ID";
	private static final String FIELD_NAME_EAST	= "EAST";
	private static final String FIELD_NAME_NORTH	= "NORTH";
	private static final String FIELD_NAME_HEIGHT	= "HEIGHT";
	private static final String FIELD_NAME_OMEGA	= "OMEGA";
	private static final String FIELD_NAME_PHI	= "PHI";
	private static final String FIELD_NAME_KAPPA	= "KAPPA";
	
	// 写真に写っている範囲のポリライン
	private static final String PREFIX_SAVE_POLYLINE		= "写真に写っている範囲のポリライン_";
	
	// 写真に写っている範囲の四角錐
	private static final String PREFIX_SAVE_PYRAMID		= "写真に写っている範囲の四角錐_";
	
	// 撮影位置のポイント
	private static final String PREFIX_SAVE_POINT		= "撮影位置のポイント";
	
	// コース別のポリゴン
	private static final String PREFIX_SAVE_COURSE_POLYGON	= "コース別のポリゴン";
	
	// コース内で最も高いポイント
	private static final String PREFIX_SAVE_COURSE_UPPER	= "コース内で最も高いポイント";
	
	// コース内で最も低いポイント
	private static final String PREFIX_SAVE_COURSE_LOWER	= "コース内で最も低いポイント";
	
	// 四角錐のポリゴンの透明度
	private static final float	TRANSPARENCY			= 0.5f;
	
	// 未定義のパーセント値
	private static final double PERCENT_UNDEFINED		= -1.0;
	
	// ラップ率計算時のサンプリング数
	private static final int	SAMPLING_COUNT_FOR_LAP_101	= 101;
	
	// 標高0.0
	private static final double ELEVATION_ZERO		= 0.0;

	// ======================================================================
	// 写真中心位置のZ値（写真を写した時のZ値）、幅、高さを格納した四角錐と重なるTINの範囲表示
	// ======================================================================

	// デバック用出力の1回目のみ
	private boolean flag_for_check_write = true;
	
	// ダイアログ
	private TXTQualityControlTable00Dialog txtQualityControlTable00Dialog;
	
	/**
	 * Passes the fixed menu name, the immediate-execute flag and the mediator to the superclass;
	 * the dialog is not built here but on the first processDialog or processDialogForBatch call.
	 */
	public TXTQualityControlTable00Action(
		boolean flagImmediateExecute,
		AppMediator appMediator)
	{
		super(MENU_NAME, flagImmediateExecute, appMediator);
	}
	
	// ライセンスが有効の場合はhasLicenseをtrueにする
	private void processCheckLicense()
	{
		// Each check can only raise hasLicense to true and nothing here lowers it, so once a
		// licence is found it stays in effect for this instance; both dialog entry points call
		// this before any output is produced.
		if(OptOpt.option_wesco_co_jp_20190520() == true)
		{
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK() == true)
		{
			hasLicense = true;
		}
	}
	
	// -----------------------------------------------
	// オーバーライド
	// -----------------------------------------------
	
	
	/** ダイアログを扱うサブクラスで定義する */
	@Override public boolean processDialog()
	{
		// ライセンスが有効の場合はtrue
		processCheckLicense();
		// Without a licence the user must accept that some output will be altered; declining
		// returns false before the dialog opens.
		if(!hasLicense)
		{
			if(!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部の出力情報を改変します")) return false;
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only on the first call; later runs reuse the
		// same instance and only re-initialize it.
		if(txtQualityControlTable00Dialog == null)
		{
			txtQualityControlTable00Dialog = new TXTQualityControlTable00Dialog(
				MENU_NAME, className, null, appMediator);
			txtQualityControlTable00Dialog.initialize();
			txtQualityControlTable00Dialog.pack();
			txtQualityControlTable00Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			txtQualityControlTable00Dialog.initialize();
		}
		txtQualityControlTable00Dialog.setVisible(true);
		if(txtQualityControlTable00Dialog.isOK() == false) return false;
		
		return true;
	}

	/**
	 * バッチ処理　引数でINIファイルが指定された場合に使う
	 * 
	 */
	public void processDialogForBatch(
			final File argFileINI,
			final Reportable argReportable)
	{
		// Batch path: no licence confirmation is asked and the dialog is never made visible, so
		// the settings come from argFileINI through the dialog object.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(txtQualityControlTable00Dialog == null)
		{
			txtQualityControlTable00Dialog = new TXTQualityControlTable00Dialog(
				MENU_NAME, className, argFileINI, appMediator);
			txtQualityControlTable00Dialog.initialize();
			txtQualityControlTable00Dialog.pack();
			txtQualityControlTable00Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// On reuse the INI file is handed to the existing dialog before initialize, so the
			// batch settings apply to the dialog built by an earlier run.
			txtQualityControlTable00Dialog.updateIni(true, argFileINI);
			txtQualityControlTable00Dialog.initialize();
		}
	}

	/** 処理を実行する */
	@Override public boolean process00(CheckInfo argA, CheckInfo argB, Rect3d argRec3d)
	{
		// Always reports success, even when process02 stops early on a missing file or empty TIN;
		// the rectangle argument plays no part in the run.
		process01(argA, argB);
		return true;
	}
	private void process01(CheckInfo argA, CheckInfo argB)
	{
		// Unlicensed runs still go ahead; the warning only records that output will be altered.
		if(!hasLicense)
		{
			landReport.report(Reportable.WARNING, menuName + " - " +"ライセンスが設定されていません");
		}
		
		// デバック用出力の1回目のみ
		flag_for_check_write = true;
		
		// コース別に精度管理を作成して管理表とデータを作成する
		process02(argA, argB);
	}

	// コース別に精度管理を作成して管理表とデータを作成する
	public void process02(CheckInfo argA, CheckInfo argB)
	{
		// 入力ファイルからコース別データを作成する
		DataSetLine[] dataSetLineArray = processOpenTxt0(argA, argB);
		// A null result means the input file was missing or held no '#' course row, and the
		// warning has already been reported.
		if(dataSetLineArray == null) return;
		
		// 全ポイントを含む範囲を求める
		Rect3d rect3d = new Rect3d(); // 初期化
		// Courses without photos add nothing to the rectangle.
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			dataSetLineArray[ii].expandRect3d(rect3d);
		}
		// The margin is twice the dialog offset, so the TIN read reaches beyond the outermost
		// cameras: with an offset of 500 and camera X from 10000 to 20000, TIN is read for X 9000
		// to 21000.
		double offsetLength = txtQualityControlTable00Dialog.getOffsetLength() * 2.0;
		Rect2d rect2d = new Rect2d(
			rect3d.minX - offsetLength,
			rect3d.minY - offsetLength,
			rect3d.maxX + offsetLength,
			rect3d.maxY + offsetLength);
		
		// 参照するTINの範囲を表示
		Polyline3d polyline3d = rect2d.createPolyline3d();
		Point3d point3d = rect2d.createPoint3d();
		// The requested rectangle is logged to argA as entry 1; the outlines added next are
		// numbered from 1 again.
		consecutiveChecked = 1;
		argA.addInfo(consecutiveChecked,
			"TINを参照する範囲", polyline3d, point3d, polyline3d);
		
		// 範囲内に存在するTINを取得する
		// TINのTXTファイルリスト
		String saveTinFolderStringBefore = txtQualityControlTable00Dialog.getOpenTinTxt();
		File folderBefore = new File(saveTinFolderStringBefore);
		File[] fileArrayTXT = TXTFileUtil.listupTxtFiles(folderBefore, landReport);
		// No TIN text files in the folder ends the run before any output is made.
		if(fileArrayTXT == null) return;
		
		measureString0 = "TIN(.txt) リード...";
		// 拡張前のTINを取得する
		TriPointTile triPointTileDem0 = TriPointTileUtil.readTinTxtInRectangle(
			fileArrayTXT, rect2d, appMediator.getLandFrame(), landReport);
		if(triPointTileDem0 == null) return;
		
		int count0 = triPointTileDem0.size();
		landReport.report(Reportable.REPORT, "参照するTINのポリゴン数 = " + Fmt.insertComma(count0));
		appMediator.showReportLastRow();
		
		{
			// 実際に参照したTINの範囲を追加する
			Polyline3d[] polyline3dOut0 = triPointTileDem0.createOutline();
			// Each outline of the TIN actually read goes to argA so the loaded area can be
			// compared with the requested rectangle.
			for(int ii = 0; ii < polyline3dOut0.length; ii++)
			{
				Point3d point3dFirst = polyline3dOut0[ii].getFirstPoint();
				argA.addInfo(ii + 1 ,
					"実際に参照したTINの範囲",
					polyline3dOut0[ii], point3dFirst, polyline3dOut0[ii]);
			}
		}
		
		// ======================================================================
		// 湖沼、河口、海岸の補完をする
		// ======================================================================
		
		TriPointTile triPointTileDem1;
		// When enabled, the TIN is widened by the given length at the given water elevation, so
		// pyramids over lakes, river mouths or coast still meet a surface; otherwise the TIN read
		// is used unchanged.
		if(txtQualityControlTable00Dialog.isExpandTin() == true)
		{
			double lengthExpand = txtQualityControlTable00Dialog.getExpandTinLength();
			double elevationExpand = txtQualityControlTable00Dialog.getExpandTinEelevation();
			landReport.report(Reportable.REPORT,
				"TINの範囲を広げる（湖沼、河口、海岸を補完） = ON");
			landReport.report(Reportable.REPORT, "　広げる距離 = " + lengthExpand);
			landReport.report(Reportable.REPORT, "　水面の標高値 = " + elevationExpand);
			appMediator.showReportLastRow();
			
			triPointTileDem1 = TriPointTileUtil.createExtendTin(
				triPointTileDem0, lengthExpand, elevationExpand);
			// A failed widening ends the run before any footprint is computed.
			if(triPointTileDem1 == null)
			{
				ErrorLog.println(
					"TXTQualityControlTable00Action::process02 triPointTileDem1 is null");
				return;
			}
			int count1 = triPointTileDem1.size();
			landReport.report(Reportable.REPORT, "　ポリゴン数 = " + Fmt.insertComma(count1));
			
			// 全範囲の境界線を表示
			Chk.wrt("TXTQualityControlTable00Action::process02 " +
				"triPointTileDem1.createOutline start");
			Polyline3d[] polyline3dOut1 = triPointTileDem1.createOutline();
			Chk.wrt("TXTQualityControlTable00Action::process02 " +
				"triPointTileDem1.createOutline end");
			// Outlines of the widened TIN go to argB, with its polygon count in every message.
			for(int ii = 0; ii < polyline3dOut1.length; ii++)
			{
				Point3d point3dFirst = polyline3dOut1[ii].getFirstPoint();
				argB.addInfo(ii + 1 ,
					"広げたTINの範囲" + "　ポリゴン数=" + Fmt.insertComma(count1),
					polyline3dOut1[ii], point3dFirst, polyline3dOut1[ii]);
			}
		}
		else
		{
			triPointTileDem1 = triPointTileDem0;
		}
	
		// ======================================================================
		// 取得したTINに基準面高の長方形を置き、オーバーラップやサイドラップで参照するTINに用いる
		// ======================================================================
		
		// 広げたTIN（存在しない場合は取得したTIN）のX、Yの範囲
		Rect2d rect2d1 = triPointTileDem1.getRec2d();
		
		// 基準面高
		double referencePlaneHeight = txtQualityControlTable00Dialog.getReferencePlaneHeight();
		// The reference TIN is a flat rectangle at the reference plane height over the XY extent
		// of the TIN in use, widened or not; process12 clips each pyramid against it too, and
		// those Ref results become the 主点基線長 percentages in process22.
		landReport.report(Reportable.REPORT, "基準面高 = " + referencePlaneHeight);
		TriPointTile triPointTileRef = TINUtil.createRectangleTIN(
			rect2d1.minX, rect2d1.minY, rect2d1.maxX, rect2d1.maxY,
			referencePlaneHeight);
	
		// 写真に写っている範囲のポリライン、四角錐またはポイントをKMLファイルとして保存するフォルダ
		File saveAnyFolder = null;
		String saveAnyFolderString = txtQualityControlTable00Dialog.getSaveAny();
		// An empty path or a missing folder leaves saveAnyFolder null, which switches off the
		// per-photo and per-course KML checks, the course polygon shapefile and the lowest/highest
		// point KML files, but not the SHP, KML polygon and CSV outputs chosen in the dialog.
		if(saveAnyFolderString != null && saveAnyFolderString.length() > 0)
		{
			saveAnyFolder = new File(saveAnyFolderString);
			if(saveAnyFolder.exists() == false)
			{
				landReport.report(Reportable.WARNING, "確認用の中間ファイル保存フォルダ「" +
					saveAnyFolder.getAbsolutePath() + "」がありません");
				saveAnyFolder = null;
			}
		}
		
		// ======================================================================
		// 写真に写っている範囲を求める
		// ======================================================================
	
		process10(dataSetLineArray, triPointTileDem1, triPointTileRef, saveAnyFolder, argA, argB);
		
		// ======================================================================
		// オーバーラップを計算する
		// ======================================================================
		
		measureString0 = "オーバーラップを計算";
		// Progress counters are cleared before each stage. process20, process30 and process40 all
		// read the footprint lines and polygons that process10 stored on each DataSetPoint, so
		// they must run after it.
		measureCountAll = 0;
		measureCountCurrent = 0;
		process20(dataSetLineArray, argA, argB);
		
		// ======================================================================
		// サイドラップを計算する
		// ======================================================================
		
		measureString0 = "サイドラップを計算";
		measureCountAll = 0;
		measureCountCurrent = 0;
		// process30 is the first caller of getPolygonOuside, so the course polygons it builds are
		// cached and reused by process40 and processSaveShpSidelap.
		process30(dataSetLineArray, argA, argB);
	
		// ======================================================================
		// 最大値、最小値を計算する
		// ======================================================================
		process40(dataSetLineArray, triPointTileDem1, saveAnyFolder, argA, argB);
		
		// ======================================================================
		// ファイルに保存する
		// ======================================================================
		measureString0 = "保存";
		measureCountAll = 0;
		measureCountCurrent = 0;
		// The polyline shapefile is written before the polygon shapefile; only the polygon pass
		// passes argA, so only it lists photos whose footprint lines are not closed.
		processSaveShpPoly(dataSetLineArray, false, argA);
		processSaveShpPoly(dataSetLineArray, true, argA);
		processSaveKmlPoint(dataSetLineArray, saveAnyFolder);
		processSaveKmlPolygon(dataSetLineArray);
		processSaveCsvOverlap0(dataSetLineArray);
		processSaveCsvSidelap0(dataSetLineArray);
		processSaveCsvCourse0(dataSetLineArray);
		processSaveShpSidelap(dataSetLineArray, saveAnyFolder, argA);
	}
	
	// ======================================================================
	// 写真に写っている範囲を求める
	// ======================================================================
	
	// 写真に写っている範囲のポリライン、四角錐またはポイントをKMLファイルとして保存する
	public void process10(
		DataSetLine[] dataSetLineArray,
			TriPointTile triPointTileDem,
			TriPointTile triPointTileRef,
			File saveAnyFolder,
			CheckInfo argA,
			CheckInfo argB)
	{
		// Both check counters restart at zero, so argA and argB entries made during the footprint
		// stage are numbered from 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		// The total is the number of photos over all courses; process11 advances
		// measureCountCurrent once per photo.
		measureCountAll = getCountPoint(dataSetLineArray);
		measureCountCurrent = 0;
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			measureString0 = dataSetLineArray[ii].getStringRow();
			process11(
				dataSetLineArray[ii],
				triPointTileDem, triPointTileRef,
				saveAnyFolder, argA, argB);
		}
	}
	
	// 写真に写っている範囲のポリライン、四角錐またはポイントをKMLファイルとして保存する
	// コース別
	public void process11(
		DataSetLine dataSetLine,
			TriPointTile triPointTileDem,
			TriPointTile triPointTileRef,
			File saveAnyFolder,
			CheckInfo argA,
			CheckInfo argB)
	{
		// A course with no photos (a '#' row with no point rows after it) is skipped entirely,
		// including its pyramid KML.
		DataSetPoint[] dataSetPointArray = dataSetLine.getDataSetPoint();
		if(dataSetPointArray == null) return;
		for(int kk = 0; kk < dataSetPointArray.length; kk++)
		{
			measureString1 = "ID=" + dataSetPointArray[kk].getStringID();
			process12(dataSetPointArray[kk],
				triPointTileDem, triPointTileRef,
				saveAnyFolder, argA, argB);
			measureCountCurrent++;
		}
		
		// 写真に写っている範囲の四角錐をKMLファイルとして保存する
		processSaveKmlPyramid(dataSetLine, saveAnyFolder);
	}
	
	// 写真に写っている範囲のポリライン、四角錐またはポイントをKMLファイルとして保存する
	// ポイント別　四角錐範囲内のポリゴンとポリラインを作成して格納する
	public void process12(
		DataSetPoint dataSetPoint,
			TriPointTile triPointTileDem,
			TriPointTile triPointTileRef,
			File saveAnyFolder,
			CheckInfo argA,
			CheckInfo argB)
	{
		// カメラのレンズの焦点距離
		double focalLength = txtQualityControlTable00Dialog.getFocalLength();
		
		// 表面の幅サイズ
		double sensorW = txtQualityControlTable00Dialog.getFileW();
		
		// 表面の高さサイズ
		double sensorH = txtQualityControlTable00Dialog.getFileH();
		
		// 四頂点を求める
		getFourSidePyramid1(
			focalLength,
			sensorW,
			sensorH,
			dataSetPoint.coordZ,
			dataSetPoint.matrix3dRealToPlatform,
			dataSetPoint.coordX,
			dataSetPoint.coordY,
			dataSetPoint.coordZ);
	
		// 四角錐の各ポリゴンを取得する
		TriPoint[] triPointArrayPyramid = getFourSidePyramid0(
			focalLength,
			sensorW,
			sensorH,
			dataSetPoint.coordZ + EXPAND_ELEVATION, // 拡張値を足す
			dataSetPoint.matrix3dRealToPlatform,
			dataSetPoint.coordX,
			dataSetPoint.coordY,
			dataSetPoint.coordZ);
		// The pyramid apex is the camera, and its base lies coordZ + EXPAND_ELEVATION along the
		// tilted axis, so with no tilt the base sits 1000 below elevation zero whatever the flying
		// height: camera Z 2500 gives depth 3500 and base Z -1000. The side triangles are stored
		// on the point so the course-wide pyramid KML can gather them later.
		dataSetPoint.triPointPyramid = triPointArrayPyramid;
		
		// 四角錐の各ポリゴンからTINを作成する
		TriPointTile triPointTilePyramid = TriPointTileUtil.createTriPointTile(triPointArrayPyramid);
		
		// 四角錐範囲内のDEMのTINの境界を取得する
		Polyline3d[] polyline3dDem = triPointTileDem.getTinTinBoundary(triPointTilePyramid, false);
		// When the pyramid meets no DEM triangles, the point keeps no footprint lines or polygons,
		// and every later stage then skips this photo or leaves its values undefined.
		if(polyline3dDem == null)
		{
			// 1つもない場合もある
			Chk.wrt("TXTQualityControlTable00Action::process12" +
				" polyline3dDem is null");
			return;
		}
		
		// 四角錐範囲内のRefのTINの境界を取得する
		Polyline3d[] polyline3dRef = triPointTileRef.getTinTinBoundary(triPointTilePyramid, false);
		// A missing Ref footprint also returns before anything is stored, so a DEM footprint found
		// above is discarded for this photo as well.
		if(polyline3dRef == null)
		{
			// 1つもない場合もある
			Chk.wrt("TXTQualityControlTable00Action::process12" +
				" polyline3dRef is null");
			return;
		}
		
		// 丸め桁を1ミリに設定する
		for(int ii = 0; ii < polyline3dDem.length; ii++)
		{
			// Coordinates are rounded to 0.001 and duplicates are removed afterwards, because
			// rounding can merge neighbouring vertices into one point.
			polyline3dDem[ii].roundDecimalPlace(ROUND_PLACE_1MM);
			polyline3dDem[ii].removeSamePoint();
		}
		for(int ii = 0; ii < polyline3dRef.length; ii++)
		{
			polyline3dRef[ii].roundDecimalPlace(ROUND_PLACE_1MM);
			polyline3dRef[ii].removeSamePoint();
		}
		
		// 格納する
		dataSetPoint.setPolyline3dDem(polyline3dDem);
		// Each setter builds polygons only when every line is closed; an unclosed footprint leaves
		// the polygon null for the later stages.
		dataSetPoint.setPolyline3dRef(polyline3dRef);
		
		// 写真に写っている範囲のポリラインをKMLファイルとして保存する
		if(saveAnyFolder != null)
		{
			String stringID = dataSetPoint.getStringID();
			
			// The array holds the 3-D lines at indices 0 to n-1 and the same lines in 2-D at n to
			// 2n-1, so two entries per footprint line.
			Object[] kmlPolylineArray = new Object[polyline3dDem.length * 2];
			int kk = 0;
			
			// 3次元ポリラインの設定
			for(int ii = 0; ii < polyline3dDem.length; ii++)
			{
				Polyline3d polyline3d = (Polyline3d)(polyline3dDem[ii].clone());
				kmlPolylineArray[kk] = polyline3d;
				kk++;
			}
			
			// 2次元ポリラインの設定
			for(int ii = 0; ii < polyline3dDem.length; ii++)
			{
				Polyline2d polyline2d = polyline3dDem[ii].createPolyline2d();
				kmlPolylineArray[kk] = polyline2d;
				kk++;
			}
			
			// KMLファイルとして保存する
			int coordSystemNumberPlane = txtQualityControlTable00Dialog.getCoordSystemNumber();
			
			int lineNumber = dataSetPoint.getLineNumber();
			
			// The file name joins the prefix, course number and photo ID, so course 3 and ID 105
			// give 写真に写っている範囲のポリライン_3_105.kml; hasLicense is passed on to the writer.
			KMLSaveUtil.saveKmlFile(
				stringID,
				kmlPolylineArray, coordSystemNumberPlane,
				new File(saveAnyFolder, PREFIX_SAVE_POLYLINE +
					lineNumber + "_" + stringID + ".kml"),
				landReport,
				hasLicense);
		}
	
		// 写真に写っている範囲の四角錐をKMLファイルとして保存する
		if(saveAnyFolder != null)
		{
			// A pyramid KML is written per photo here, and process11 writes another for the whole
			// course after all its photos.
			processSaveKmlPyramid(dataSetPoint, triPointArrayPyramid, saveAnyFolder);
		}
	}
	
	// オーバーラップを計算する
	// コース別　処理
	private void process20(
		DataSetLine[] dataSetLineArray,
			CheckInfo argA,
			CheckInfo argB)
	{
		// A course of n photos gives n-1 pairs and each pair advances the counter once, so the
		// counter stops short of this total by one per course.
		measureCountAll = getCountPoint(dataSetLineArray);
		measureCountCurrent = 0;
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			process21(dataSetLineArray[ii], argA, argB);
		}
	}
	
	// 隣り合う写真のオーバーラップを計算する
	private void process21(
		DataSetLine dataSetLine,
			CheckInfo argA,
			CheckInfo argB)
	{
		// Numbering restarts for each course, so argB entry numbers from different courses repeat.
		DataSetPoint[] dataSetPointArray = dataSetLine.getDataSetPoint();
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		{
			// Fewer than two photos give no pair, so every point of the course keeps
			// PERCENT_UNDEFINED.
			if(dataSetPointArray == null || dataSetPointArray.length < 2) return; 
			
			// The 101 shifted flight lines are built once per course and shared by every pair in
			// it.
			Polyline2d[] polyline2dShiftArray = dataSetLine.getPolyline2dForOverlap();
			
			int kk = 0;
			// kk trails ii by one, pairing photos 0-1, 1-2 and so on; results go onto the earlier
			// photo, so a course's last photo never gets lap values and its CSV cells stay blank.
			for(int ii = 1; ii < dataSetPointArray.length; ii++)
			{
				// 隣り合う写真のオーバーラップを計算する
				process22(dataSetLine, polyline2dShiftArray,
					dataSetPointArray[kk],
					dataSetPointArray[ii],
					argA, argB);
				kk++;
			}
		}
	}
	
	// 隣り合う写真のオーバーラップを計算する
	private void process22(
		DataSetLine dataSetLine,
			Polyline2d[] polyline2dShiftArray,
			DataSetPoint dataSetPoint0,
			DataSetPoint dataSetPoint1,
			CheckInfo argA,
			CheckInfo argB)
	{
		measureString1 = dataSetLine.getLineNumber() + " " +
				dataSetPoint0.getStringID() + " " + dataSetPoint1.getStringID();
		measureCountCurrent++;
		
		// Demのポリライン
		Polyline3d[] polyline3dArray0 = dataSetPoint0.getPolyline3dDem();
		Polyline3d[] polyline3dArray1 = dataSetPoint1.getPolyline3dDem();
		// If either photo lacks a footprint (see process12), the earlier photo's lap values stay
		// undefined.
		if(polyline3dArray0 == null || polyline3dArray1 == null)
		{
			Chk.wrt("TXTQualityControlTable00Action::process22 polyline3d0 polyline3d1 null");
			return;
		}
		
		// 閉じていないポリラインが1つでもある場合は計算不能とする
		for(int ii = 0; ii < polyline3dArray0.length; ii++)
		{
			// One unclosed footprint line in either photo makes the pair unusable, because the
			// polygons used below exist only when all lines are closed.
			if(polyline3dArray0[ii].isClosedStrict() == false)
			{
				Chk.wrt("TXTQualityControlTable00Action::process22 polyline3d0[" + ii + "]" + " not closed");
				return;
			}
		}
		for(int ii = 0; ii < polyline3dArray1.length; ii++)
		{
			if(polyline3dArray1[ii].isClosedStrict() == false)
			{
				Chk.wrt("TXTQualityControlTable00Action::process22 polyline3d1[" + ii + "]" + " not closed");
				return;
			}
		}
		
		// ======================================================================
		// 四角錐のポリゴン 計算
		// ======================================================================
		
		// 四角錐に重なる範囲のDEMのポリゴン
		PolygonOutside[] polygonOutsideDemArray0 = dataSetPoint0.getPolygonOusideDem(null);
		PolygonOutside[] polygonOutsideDemArray1 = dataSetPoint1.getPolygonOusideDem(null);
		
		
		if(polyline3dArray0 != null && polyline3dArray1 != null)
		{
			// 四角錐に重なる範囲のRefのポリゴン
			PolygonOutside[] polygonOutsideRefArray0 = dataSetPoint0.getPolygonOusideRef(null);
			PolygonOutside[] polygonOutsideRefArray1 = dataSetPoint1.getPolygonOusideRef(null);
			
			// 四角錐部分の重なり部分を求める
			Polyline3d[] polyline3dOverlap;
			// The intersection of the two photos' DEM footprints is the shared ground area; when
			// there is no intersection, nothing is stored for the pair.
			polyline3dOverlap = Area2Util.getIntersection( // 重複部分
				polygonOutsideDemArray0, polygonOutsideDemArray1);
			if(polyline3dOverlap == null)
			{
				Chk.wrt("TXTQualityControlTable00Action::process22 null polyline3d2");
				return;
			}

			// オーバーラップ率（面）を求める
			double area0 = PolygonOutsideUtil.getArea(polygonOutsideDemArray0);
			double area1 = PolygonOutsideUtil.getArea(polygonOutsideDemArray1);
			double areaOverlap = Polyline3dUtil.getArea2D(polyline3dOverlap);
			// The rate is the shared area over each footprint's own area, and the smaller one is
			// kept: footprints of 1,000,000 and 1,200,000 sharing 600,000 give 0.60 and 0.50, so
			// overlapPercentPolygon becomes 50.0.
			double rate0 = areaOverlap / area0;
			double rate1 = areaOverlap / area1;
			// オーバーラップ率の右辺と左辺の小さい方を使う
			double percent = rate0 < rate1 ? rate0 : rate1;
			dataSetPoint0.overlapPercentPolygon = percent * 100.0;
				
			// 四角錐のポリゴンからポリラインを作成して格納する
			if(polyline2dShiftArray != null && polyline2dShiftArray.length > 0)
			{
				// ======================================================================
				// 四角錐のポリラインからオーバーラップしている部分を求めて、最小値を求める
				// ======================================================================
				double percentDem = Double.MAX_VALUE;
				// Line method: each of the 101 shifted flight lines is clipped to both footprints,
				// and the smallest lap rate over all lines is kept; MAX_VALUE marks that no line
				// has produced a rate yet.
				double percentRef = Double.MAX_VALUE;
				double lengthOverlapMin = 0.0;
				Polyline2d[] polyline2dArrayMin = null;
				for(int ii = 0; ii < polyline2dShiftArray.length; ii++)
				{
					// The 2-D line is lifted to elevation zero only to fit the 3-D clipping call.
					Polyline3d polyline3d = polyline2dShiftArray[ii].createPolyline3d(ELEVATION_ZERO);
			
					// DEMのポリゴン内のポリラインを求める
					Polyline3d[] polyline3dInsideDemArray0 = PolygonOutsideUtil.getInsidePolyline(
						polygonOutsideDemArray0,
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ());
					Polyline3d[] polyline3dInsideDemArray1 = PolygonOutsideUtil.getInsidePolyline(
						polygonOutsideDemArray1,
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ());
					// A line that misses either footprint is skipped, not counted as zero lap.
					if(polyline3dInsideDemArray0 == null)
					{
						Chk.wrt("TXTQualityControlTable00Action::process22" +
							" polyline3dInsideDem0 is null for ii=" + ii);
						continue;
					}
					if(polyline3dInsideDemArray1 == null)
					{
						Chk.wrt("TXTQualityControlTable00Action::process22" +
							" polyline3dInsideDem1 is null for ii=" + ii);
						continue;
					}
					// Only the first clipped piece of each line enters this length; zero or less
					// is treated as the two pieces sharing no stretch.
					double lengthOverlap = Geom2d.getOverlapLength(
						polyline3dInsideDemArray0[0].size(),
						polyline3dInsideDemArray0[0].getX(),
						polyline3dInsideDemArray0[0].getY(),
						polyline3dInsideDemArray1[0].size(),
						polyline3dInsideDemArray1[0].getX(),
						polyline3dInsideDemArray1[0].getY(),
						false);
					if(lengthOverlap <= 0.0)
					{
						// 重複範囲がない場合
						continue;
					}
					
					// ポリライン同士の重なりを求める
					Polyline2d[] polyline2dInsideDemArray0 =
						Polyline3dUtil.createPolyline2d(polyline3dInsideDemArray0);
					Polyline2d[] polyline2dInsideDemArray1 =
						Polyline3dUtil.createPolyline2d(polyline3dInsideDemArray1);
					// The shared stretch is rebuilt as polylines, and their length is the one used
					// for the rates; the first length is only compared against it.
					Polyline2d[] polyline2dOverlapDem =
							Polyline2dUtil.getOverlapPolyline(
							polyline2dInsideDemArray0,
							polyline2dInsideDemArray1);
					if(polyline2dOverlapDem == null)
					{
						ErrorLog.println("TXTQualityControlTable00Action::process22" +
							" polyline2dDem1 is null for ii=" + ii);
						continue;
					}
					
					// 重複範囲をチェックする
					double lengthOverlapCheck = polyline2dOverlapDem[0].getLength();
					double lengthDiffCheck = Math.abs(lengthOverlap - lengthOverlapCheck);
					// A difference of more than 1 mm between the two length measures is only
					// logged, and the rebuilt length is still used.
					if(lengthDiffCheck > 0.001)
					{
						Chk.wrt("TXTQualityControlTable00Action::process22" +
							" overlap ii=" + ii + " " + "length diffDem =" + lengthDiffCheck);
					}
					
					double lengthLine0 = Polyline2dUtil.getLength(polyline2dInsideDemArray0);
					double lengthLine1 = Polyline2dUtil.getLength(polyline2dInsideDemArray1);
					
					// Rates are the shared length over each photo's clipped line length: 600
					// shared on lines of 1000 and 1200 gives per0 = 60.0 and per1 = 50.0.
					double per0 = lengthOverlapCheck * 100.0 / lengthLine0;
					double per1 = lengthOverlapCheck * 100.0 / lengthLine1;
					
					// Refのポリゴン内のポリラインを求める
					Polyline3d[] polyline3dInsideRefArray0 = PolygonOutsideUtil.getInsidePolyline(
						polygonOutsideRefArray0,
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ());
					Polyline3d[] polyline3dInsideRefArray1 = PolygonOutsideUtil.getInsidePolyline(
						polygonOutsideRefArray1,
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ());
					// The same clipping is repeated against the reference-plane footprints, and
					// any failure there skips the whole line, so a DEM rate is kept only when a
					// Ref rate exists for the same line.
					if(polyline3dInsideRefArray0 == null)
					{
						Chk.wrt("TXTQualityControlTable00Action::process22" +
							" polyline3dInsideRef0 is null for ii=" + ii);
						continue;
					}
					if(polyline3dInsideRefArray1 == null)
					{
						Chk.wrt("TXTQualityControlTable00Action::process22" +
							" polyline3dInsideRef1 is null for ii=" + ii);
						continue;
					}
					double lengthOverlapRef = Geom2d.getOverlapLength(
						polyline3dInsideRefArray0[0].size(),
						polyline3dInsideRefArray0[0].getX(),
						polyline3dInsideRefArray0[0].getY(),
						polyline3dInsideRefArray1[0].size(),
						polyline3dInsideRefArray1[0].getX(),
						polyline3dInsideRefArray1[0].getY(),
						false);
					if(lengthOverlapRef <= 0.0)
					{
						// 重複範囲がない場合
						continue;
					}
					
					Polyline2d[] polyline2dInsideRefArray0 =
						Polyline3dUtil.createPolyline2d(polyline3dInsideRefArray0);
					Polyline2d[] polyline2dInsideRefArray1 =
						Polyline3dUtil.createPolyline2d(polyline3dInsideRefArray1);
					Polyline2d[] polyline2dOverlapRef =
							Polyline2dUtil.getOverlapPolyline(
							polyline2dInsideRefArray0,
							polyline2dInsideRefArray1);
					if(polyline2dOverlapRef == null)
					{
						ErrorLog.println("TXTQualityControlTable00Action::process22" +
							" polyline2d1 is null for ii=" + ii);
						continue;
					}
					
					// 重複範囲をチェックする
					double lengthOverlapCheckRef = polyline2dOverlapRef[0].getLength();
					double lengthDiffCheckRef = Math.abs(lengthOverlapRef - lengthOverlapCheckRef);
					if(lengthDiffCheckRef > 0.001)
					{
						Chk.wrt("TXTQualityControlTable00Action::process22" +
							" overlap ii=" + ii + " " + "length diff =" + lengthDiffCheckRef);
					}
					
					double lengthLine0Ref = Polyline2dUtil.getLength(polyline2dInsideRefArray0);
					double lengthLine1Ref = Polyline2dUtil.getLength(polyline2dInsideRefArray1);
					
					double per0Ref = lengthOverlapCheckRef * 100.0 / lengthLine0Ref;
					double per1Ref = lengthOverlapCheckRef * 100.0 / lengthLine1Ref;
					{
						// per0 and per1 are tested in turn against the running minimum, so the
						// result is the smaller of both over all lines; percentRef and the overlap
						// geometry come from that same line and side. With per0 60.0 and per1
						// 50.0, percentDem becomes 50.0 and percentRef takes per1Ref.
						if(per0 < percentDem)
						{
							percentDem = per0;
							percentRef = per0Ref;
							lengthOverlapMin = lengthOverlapCheck;
							polyline2dArrayMin = polyline2dOverlapDem;
						}
						if(per1 < percentDem)
						{
							percentDem = per1;
							percentRef = per1Ref;
							lengthOverlapMin = lengthOverlapCheck;
							polyline2dArrayMin = polyline2dOverlapDem;
						}
						
						// デバック用出力の1回目のみ
						if(flag_for_check_write)
						{
						}
					}
				}
				// Values are stored only when some line produced a rate; otherwise the CSV leaves
				// the line and baseline columns of this photo empty.
				if(percentDem != Double.MAX_VALUE)
				{
					dataSetPoint0.overlapPercentPolyline = percentDem;
					dataSetPoint0.overlapLengthPolyline = lengthOverlapMin;
					
					double deltaX = dataSetPoint1.coordX - dataSetPoint0.coordX;
					double deltaY = dataSetPoint1.coordY - dataSetPoint0.coordY;
					// 主点基線長
					double lo12 = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					
					// 主点基線長率
					dataSetPoint0.主点基線長_percent = percentRef;
				}
				
				// The shared pieces of the line with the smallest rate go to argB, one entry per
				// piece, labelled with the course, both photo IDs and the rate to one decimal.
				if(polyline2dArrayMin != null)
				{
					// 最小のオーバーラップ率でポリラインを作成する
					for(int ii = 0; ii < polyline2dArrayMin.length; ii++)
					{
						String msg = "オーバーラップ率（最小のラップ率の重複部分）";
						msg += " LINE=" + dataSetLine.getLineNumber();
						msg += " ID=" + dataSetPoint0.getStringID() + "-" + dataSetPoint1.getStringID();
						msg += " ラップ率=" + Fmt.fmt(percentDem, 1);
						Polyline3d polyline3d = polyline2dArrayMin[ii].createPolyline3d(ELEVATION_ZERO);
						Point3d point3dFirst = polyline3d.getFirstPoint();
						consecutiveConfirm++;
						argB.addInfo(consecutiveConfirm, msg, polyline3d, point3dFirst, polyline3d);
					}
				}
			}
			
			// デバック用出力の1回目のみ
			flag_for_check_write = false;
		}
		else
		{
			Chk.wrt("TXTQualityControlTable00Action::process22 polygonOutside0 polygonOutside1 null");
		}
	} // 隣り合う写真のオーバーラップを計算する
	
	// サイドラップを計算する
	// コース別　処理
	private void process30(
		DataSetLine[] dataSetLineArray,
			CheckInfo argA,
			CheckInfo argB)
	{
		// Courses are paired in file order (0-1, 1-2 and so on), so side lap is measured only
		// between consecutive '#' blocks; measureCountCurrent shows the index of the first course
		// in each pair.
		measureCountAll = dataSetLineArray.length;
		int kk = 0;
		for(int ii = 1; ii < dataSetLineArray.length; ii++)
		{
			measureCountCurrent = kk;
			measureString1 = dataSetLineArray[kk].getLineNumber() + " " +
					dataSetLineArray[ii].getLineNumber();
			
			// 隣り合うコースのサイドラップを求める
			process31(
				dataSetLineArray[kk],
				dataSetLineArray[ii],
				argA, argB);
			
			kk++;
		}
	}
	
	// サイドラップを計算する
	// 隣り合うコースのサイドラップを求める
	private void process31(
		DataSetLine dataSetLine0,
			DataSetLine dataSetLine1,
			CheckInfo argA,
			CheckInfo argB)
	{
		// コース別のポリゴンを取得する
		PolygonOutside[] polygonOutsideArray0 =
				dataSetLine0.getPolygonOuside(null);
		PolygonOutside[] polygonOutsideArray1 =
				dataSetLine1.getPolygonOuside(null);
		// If either course lacks a combined polygon because none of its photos has footprint
		// polygons, both courses' side lap stays undefined.
		if(polygonOutsideArray0 == null || polygonOutsideArray1 == null)
		{
			Chk.wrt("TXTQualityControlTable00Action::process31" +
				" null polygonOutside");
			return;
		}
		
		// オーバーラップ（面）の表示
		Polyline3d[] polyline3dOverlap = PolygonAreaUtil.getIntersection(
			polygonOutsideArray0, polygonOutsideArray1);
		// Courses whose polygons do not intersect return here with no side lap stored.
		if(polyline3dOverlap == null)
		{
			Chk.wrt("TXTQualityControlTable00Action::process31" +
				" polyline3dOverlap is null");
			return;
		}
		
		// オーバーラップ（面）からPolygonOutsideを作成する
		PolygonOutside[] polygonOutsideOverlap = PolygonCheckerUtil.createPolylgonOutside(polyline3dOverlap);
	
		// オーバーラップ率（面）を求める
		double area0 = PolygonOutsideUtil.getArea(polygonOutsideArray0);
		double area1 = PolygonOutsideUtil.getArea(polygonOutsideArray1);
		double areaOverlap = Polyline3dUtil.getArea2D(polyline3dOverlap);
		double rate0 = areaOverlap / area0;
		double rate1 = areaOverlap / area1;
		double percent0 = rate0 * 100.0;
		double percent1 = rate1 * 100.0;
		// Each course stores its rate measured against its own area: the first course of the pair
		// fills its 後ろ field and the second its 先頭 field, so a course's field 0 refers to the
		// previous course and field 1 to the next.
		dataSetLine0.overlapPercentPolygon1 = percent0; // 後ろ百分率
		dataSetLine1.overlapPercentPolygon0 = percent1; // 先頭百分率
	
		// ライン同士のポリラインを取得する
		Polyline3d polyline0 = dataSetLine0.getPolyline3d();
		Polyline3d polyline1 = dataSetLine1.getPolyline3d();
		
		// This offset is the dialog value itself, unlike the doubled margin used for the TIN
		// range.
		double offsetLength = txtQualityControlTable00Dialog.getOffsetLength();
		
		// オーバーラップ率（面）を求めた範囲内のポリラインをそれぞれから求める
		
		// 101ステップでポリゴンの範囲内のポリラインの長さを算出
		
		double polygonPercentMin = Double.MAX_VALUE;
		double percent0Min = Double.MAX_VALUE;
		double percent1Min = Double.MAX_VALUE;
	
		// Samples fall at distances 0, L/100, … up to L along course 0's camera line, L being its
		// 2-D length, so both ends are included: L = 5000 gives a sample every 50.
		double fixedLength = polyline0.getLength2D();
		double step = fixedLength / 100.0;
		Polyline3d[] minDegAngleInsideLineZ1000Array = null;
		for(int ii = 0; ii < SAMPLING_COUNT_FOR_LAP_101; ii++)
		{
			double distance = step * ii;
			
			// ポリライン0上の点を作成する
			Point3d point3d0 = polyline0.getPointDistance2D(distance);
			// A distance for which no point can be produced is skipped.
			if(point3d0 == null)
			{
				// SAFETY
				Chk.wrt("TXTQualityControlTable00Action::process31" +
					" null point3d0 for ii=" + ii);
				continue;
			}
			
			// ポリライン1上の最近点を求める
			Point3d point3d1 = polyline1.getNearestPoint(point3d0.x, point3d0.y);
			
			// 2点を結ぶ線を作成する
			Polyline3d polyline3dZ1 = new Polyline3d(4);
			// Each sample joins a point on course 0 to the nearest point on course 1's camera
			// line, giving a cross line between the courses, which is then extended at both ends
			// by the offset before clipping.
			polyline3dZ1.add(point3d0.x, point3d0.y, point3d0.z);
			polyline3dZ1.add(point3d1.x, point3d1.y, point3d1.z);
			
			// 両端をオフセット値分延長する
			polyline3dZ1.extendBoth(offsetLength);
			
			// ポリラインをコース0のポリゴン内のみに切る
			Polyline3d[] insidePolylineDem0 = polygonOutsideArray0[0].getInsidePolyline(
				polyline3dZ1.size(),
				polyline3dZ1.getX(),
				polyline3dZ1.getY(),
				polyline3dZ1.getZ());
			
			// ポリラインをコース1のポリゴン内のみに切る
			Polyline3d[] insidePolylineDem1 = polygonOutsideArray1[0].getInsidePolyline(
				polyline3dZ1.size(),
				polyline3dZ1.getX(),
				polyline3dZ1.getY(),
				polyline3dZ1.getZ());
			// Only the first polygon of each course and of the overlap is used for clipping; a
			// sample that misses either course is skipped.
			if(insidePolylineDem0 == null || insidePolylineDem1 == null)
			{
				continue;
			}
			
			// 距離を求める
			double length0 = Polyline3dUtil.getLength2D(insidePolylineDem0);
			double length1 = Polyline3dUtil.getLength2D(insidePolylineDem1);
			
			// A zero clipped length would divide by zero below, so such samples are skipped.
			if(length0 == 0.0)
			{
				// 空のポリラインの場合
				continue;
			}
			
			if(length1 == 0.0)
			{
				// 空のポリラインの場合
				continue;
			}
			
			// 重複部分の範囲内のみに切る
			Polyline3d[] insidePolygonDem = polygonOutsideOverlap[0].getInsidePolyline(
					polyline3dZ1.size(),
					polyline3dZ1.getX(),
					polyline3dZ1.getY(),
					polyline3dZ1.getZ());
			double lengthInsidePolygon = Polyline3dUtil.getLength2D(insidePolygonDem);
			
			// ラップ率を求める
			
			double percentPolygon0 = lengthInsidePolygon * 100.0 / length0;
			double percentPolygon1 = lengthInsidePolygon * 100.0 / length1;
			double percentPolygonMin = percentPolygon0 < percentPolygon1 ? percentPolygon0 : percentPolygon1;
			
			if(percentPolygonMin < polygonPercentMin)
			{
				polygonPercentMin = percentPolygonMin;
				percent0Min = percentPolygon0;
				percent1Min = percentPolygon1;
				minDegAngleInsideLineZ1000Array = insidePolygonDem;
			}
		} // ii
			
			// Both fields come from the single sample with the smallest rate, so the two courses'
			// values describe the same cross line.
			if(polygonPercentMin != Double.MAX_VALUE)
			{
				dataSetLine0.overlapPercentPolyline1 = percent0Min; // 後
				dataSetLine1.overlapPercentPolyline0 = percent1Min; // 先
			}
			
			// ラップ率の最小ポリゴンライン表示
			if(minDegAngleInsideLineZ1000Array != null)
			{
				// 最小のサイドラップ率でポリラインを作成する
				for(int ii = 0; ii < minDegAngleInsideLineZ1000Array.length; ii++)
				{
					String msg = "サイドラップ率（最小のラップ率の重複部分）";
					msg += " LINE=" + dataSetLine0.getLineNumber() + "-" + dataSetLine1.getLineNumber();
					// The message lists the second course's rate before the first's.
					msg += " ラップ率=" + Fmt.fmt(percent1Min, 1) + "," + Fmt.fmt(percent0Min, 1);
					
					// 複製して渡す
					Polyline3d polyline3d = (Polyline3d)minDegAngleInsideLineZ1000Array[ii].clone();
					Point3d point3dFirst = polyline3d.getFirstPoint();
	
					consecutiveConfirm++;
					argB.addInfo(consecutiveConfirm, msg, polyline3d, point3dFirst, polyline3d);
				}
			}
	}
	
	// ======================================================================
	// 最大値、最小値を計算する
	// ======================================================================
	
	// 最大値、最小値を計算する
	private void process40(
		DataSetLine[] dataSetLineArray,
			TriPointTile triPointTileDem,
			File saveAnyFolder,
			CheckInfo argA,
			CheckInfo argB)
	{
		// 全ポリゴンの各頂点を求める
		Point3d[] point3dArray = TriPointUtil.getVertexOfTriangle(triPointTileDem.getTriPointArray());
		
		// Every vertex of every DEM triangle is gathered once for all courses, and process41 then
		// tests the vertices against each course polygon.
		measureCountAll = dataSetLineArray.length;
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			measureCountCurrent = ii;
			measureString1 = " " + dataSetLineArray[ii].getLineNumber();
			process41(dataSetLineArray[ii], point3dArray, saveAnyFolder, argA, argB);
		}
	}
	
	// 最大値、最小値を計算する
	// コース内のTINの頂点で最も低いポイントと最も高いポイントを求める
	private void process41(
		DataSetLine dataSetLine,
			Point3d[] point3dArray,
			File saveAnyFolder,
			CheckInfo argA,
			CheckInfo argB)
	{
		// The course polygon cached by process30 is reused; a course without footprint polygons
		// gets no lowest or highest point and no CSV block.
		PolygonOutside[] polygonOutsideArray =
				dataSetLine.getPolygonOuside(null);
		if(polygonOutsideArray == null)
		{
			Chk.wrt("TXTQualityControlTable00Action::process41" +
				" polygonOutside is null");
			return;
		}
			// The polygon is turned into triangles so each vertex can be tested for containment
			// with isInTriangle.
			TriPointTile triPointTilePolygon = PolygonOutsideUtil.createTriPointTile(polygonOutsideArray);
			if(triPointTilePolygon == null)
			{
				Chk.wrt("TXTQualityControlTable00Action::process41 triPointTilePolygon is null");
				return;
			}
			
			// point3dEarlier ends as the lowest and point3dLater as the highest vertex inside the
			// course, and strict comparisons keep the first vertex met when elevations tie. Both
			// are new objects, so updating them leaves the TIN vertices untouched.
			Point3d point3dLater = null;
			Point3d point3dEarlier = null;
		{
			for(int ii = 0; ii < point3dArray.length; ii++)
			{
				Point3d point3d = point3dArray[ii];
				
				// ポリゴン内に含まれている場合のみ対象とする
				if(triPointTilePolygon.isInTriangle(point3d.x, point3d.y))
				{
					if(point3dEarlier == null)
					{
						point3dEarlier = new Point3d(point3d.x, point3d.y, point3d.z);
					}
					else
					{
						// より低い場合のみ
						if(point3d.z < point3dEarlier.z)
						{
							point3dEarlier.x = point3d.x;
							point3dEarlier.y = point3d.y;
							point3dEarlier.z = point3d.z;
						}
					}
					
					if(point3dLater == null)
					{
						point3dLater = new Point3d(point3d.x, point3d.y, point3d.z);
					}
					else
					{
						// より高い場合のみ
						if(point3d.z > point3dLater.z)
						{
							point3dLater.x = point3d.x;
							point3dLater.y = point3d.y;
							point3dLater.z = point3d.z;
						}
					}
				}
			}
			
			// コース内にポイントがない
			if(point3dEarlier == null)
			{
				// With no vertex inside the course polygon, only an error is logged and the course
				// keeps null points, which the course CSV then skips.
				ErrorLog.println("TXTQualityControlTable00Action::process41" +
					" null point3dUpper " +
					dataSetLine.getLineNumber());
				return;
			}
		}
		
		// The nearest camera is found by squared 2-D distance, so no square root is needed,
		// separately for the lowest and the highest vertex; its ID and camera Z fill the last two
		// CSV columns.
		double distanceSquareMin0 = Double.MAX_VALUE;
		double distanceSquareMin1 = Double.MAX_VALUE;
		String stringIDLower = null;
		String stringIDUpper = null;
		
		double eleLower = 0.0;
		double eleUpper = 0.0;
	
		// 最も近い撮影位置を求める
		DataSetPoint[] dataSetPointArray = dataSetLine.getDataSetPoint();
		for(int ii = 0; ii < dataSetPointArray.length; ii++)
		{
			double deltaX0 = point3dEarlier.x - dataSetPointArray[ii].coordX;
			double deltaY0 = point3dEarlier.y - dataSetPointArray[ii].coordY;
			double distanceSquare0 = deltaX0 * deltaX0 + deltaY0 * deltaY0;
	
			if(distanceSquare0 < distanceSquareMin0)
			{
				stringIDLower = dataSetPointArray[ii].getStringID();
				eleLower = dataSetPointArray[ii].coordZ;
				distanceSquareMin0 = distanceSquare0;
			}
			
			double deltaX1 = point3dLater.x - dataSetPointArray[ii].coordX;
			double deltaY1 = point3dLater.y - dataSetPointArray[ii].coordY;
			double distanceSquare1 = deltaX1 * deltaX1 + deltaY1 * deltaY1;
	
			if(distanceSquare1 < distanceSquareMin1)
			{
				stringIDUpper = dataSetPointArray[ii].getStringID();
				eleUpper = dataSetPointArray[ii].coordZ;
				distanceSquareMin1 = distanceSquare1;
			}
		}
		dataSetLine.point3dLower = point3dEarlier;
		dataSetLine.point3dUpper = point3dLater;
		dataSetLine.stringIDLower = stringIDLower;
		dataSetLine.stringIDUpper = stringIDUpper;
		dataSetLine.elevationCameraLower = eleLower;
		dataSetLine.elevationCameraUpper = eleUpper;
		
		// コース内で最も低いポイントをKMLファイルとして保存する
		if(saveAnyFolder != null)
		{
			int coordSystemNumberPlane = txtQualityControlTable00Dialog.getCoordSystemNumber();			
			int lineNumber = dataSetLine.getLineNumber();
			// Each KML holds one point named with the course number, Z to three decimals and the
			// nearest photo ID.
			KMLSaveUtil.saveKmlFile(
				PREFIX_SAVE_COURSE_LOWER +
				" " + lineNumber +
				" Z=" + Fmt.fmt(point3dEarlier.z, 3) +
				"　写真番号=" + stringIDLower,
				new Point2d(point3dEarlier.x, point3dEarlier.y),
				coordSystemNumberPlane,	
				new File(saveAnyFolder, PREFIX_SAVE_COURSE_LOWER + "_" + lineNumber + ".kml"),
				landReport);
	
			// コース内で最も高いポイントをKMLファイルとして保存する
			KMLSaveUtil.saveKmlFile(
				PREFIX_SAVE_COURSE_UPPER +
				" " + lineNumber +
				" Z=" + Fmt.fmt(point3dLater.z, 3) +
				"　写真番号=" + stringIDUpper,
				new Point2d(point3dLater.x, point3dLater.y),
				coordSystemNumberPlane,
				new File(saveAnyFolder, PREFIX_SAVE_COURSE_UPPER + "_" + lineNumber + ".kml"),
				landReport);
		}
	}
	
	// ======================================================================
	// ファイルに保存する
	// ======================================================================
	
	private void processSaveShpPoly(
		DataSetLine[] dataSetLineArray, boolean flagPolygon, CheckInfo argA)
	{
		File folderShp;
		// flagPolygon picks both the output path and the geometry, footprint polygons or footprint
		// polylines; a blank path skips that shapefile, and a path without .shp gets the extension
		// added.
		if(flagPolygon == true)
		{
			String folderShpString = txtQualityControlTable00Dialog.getSaveShpPolygon();
			if(folderShpString == null || folderShpString.length() == 0) return;
			if(StringUtil.isSameExtension(folderShpString, "shp") == false)
			{
				folderShpString = folderShpString + ".shp";
			}
			folderShp = new File(folderShpString);
		}
		else
		{
			String folderShpString = txtQualityControlTable00Dialog.getSaveShpPolyline();
			if(folderShpString == null || folderShpString.length() == 0) return;
			if(StringUtil.isSameExtension(folderShpString, "shp") == false)
			{
				folderShpString = folderShpString + ".shp";
			}
			folderShp = new File(folderShpString);
		}
		
		// 属性データ
		String[] fieldNameArray = new String[8];
		// Eight attribute columns: LINE and ID as 9-character text, EAST and NORTH numeric 13 wide
		// with 3 decimals, HEIGHT with 4, and the three angles with 5; kk must advance in this
		// order.
		char[] fieldTypeArray = new char[8];
		int[] fieldLengthArray = new int[8];
		int[] fieldDecimalCount = new int[8];
		int[] fieldIntArray = new int[8];
		int[] fieldDoubleArray = new int[8];
		int kk = 0;
	
		// フィールド名　コース番号
		fieldNameArray[kk] = FIELD_NAME_LINE;
		fieldTypeArray[kk] = 'C';
		fieldLengthArray[kk] = 9;
		kk++;
	
		// フィールド名　写真ID
		fieldNameArray[kk] = FIELD_NAME_ID;
		fieldTypeArray[kk] = 'C';
		fieldLengthArray[kk] = 9;
		kk++;
	
		// フィールド名　カメラ位置のEAST
		fieldNameArray[kk] = FIELD_NAME_EAST;
		fieldTypeArray[kk] = 'N';
		fieldLengthArray[kk] = 13;
		fieldDecimalCount[kk] = 3;
		kk++;
	
		// フィールド名　カメラ位置のNORTH
		fieldNameArray[kk] = FIELD_NAME_NORTH;
		fieldTypeArray[kk] = 'N';
		fieldLengthArray[kk] = 13;
		fieldDecimalCount[kk] = 3;
		kk++;
	
		// フィールド名　カメラ位置のHEIGHT
		fieldNameArray[kk] = FIELD_NAME_HEIGHT;
		fieldTypeArray[kk] = 'N';
		fieldLengthArray[kk] = 13;
		fieldDecimalCount[kk] = 4;
		kk++;
	
		// フィールド名　Omegaの傾き角
		fieldNameArray[kk] = FIELD_NAME_OMEGA;
		fieldTypeArray[kk] = 'N';
		fieldLengthArray[kk] = 13;
		fieldDecimalCount[kk] = 5;
		kk++;
	
		// フィールド名　Phiの傾き角
		fieldNameArray[kk] = FIELD_NAME_PHI;
		fieldTypeArray[kk] = 'N';
		fieldLengthArray[kk] = 13;
		fieldDecimalCount[kk] = 5;
		kk++;
	
		// フィールド名　Kappaの傾き角
		fieldNameArray[kk] = FIELD_NAME_KAPPA;
		fieldTypeArray[kk] = 'N';
		fieldLengthArray[kk] = 13;
		fieldDecimalCount[kk] = 5;
		kk++;
		
		int shapeType;
		if(flagPolygon == true)
		{
			// In the ESRI shapefile format, type 15 is PolygonZ and 13 is PolyLineZ, so the
			// footprints keep their Z values.
			shapeType = 15;
		}
		else
		{
			shapeType = 13;
		}
		SHPData shpData = new SHPData(shapeType,
			folderShp.getName(), folderShp.getAbsolutePath(),
			fieldNameArray,
			fieldTypeArray,
			fieldLengthArray,
			fieldDecimalCount,
			fieldIntArray, fieldDoubleArray, landReport);
		shpData.setEditable();
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			DataSetPoint[] dataSetPointArray = dataSetLineArray[ii].getDataSetPoint();
			if(dataSetPointArray == null) continue;
			for(int jj = 0; jj < dataSetPointArray.length; jj++)
			{
				// 写っている範囲のポリライン
				DataSetPoint dataSetPoint = dataSetPointArray[jj];
				Polyline3d[] polyline0Array = dataSetPoint.getPolyline3dDem();
				// Photos without a DEM footprint get no record.
				if(polyline0Array == null || polyline0Array.length == 0) continue;
				
				// レコード作成
				SHPRecord shpRecord = shpData.createNewRecord();
				
				// コース番号
				shpRecord.setAttributeInt(FIELD_NAME_LINE, dataSetLineArray[ii].getLineNumber());
				
				// フィールド名　写真ID
				shpRecord.setAttributeString(FIELD_NAME_ID, dataSetPoint.stringID);
				
				// フィールド名　カメラ位置のEAST
				shpRecord.setAttributeDouble(FIELD_NAME_EAST, dataSetPoint.coordX);
				
				// フィールド名　カメラ位置のNORTH
				shpRecord.setAttributeDouble(FIELD_NAME_NORTH, dataSetPoint.coordY);
				
				// フィールド名　カメラ位置のHEIGHT
				shpRecord.setAttributeDouble(FIELD_NAME_HEIGHT, dataSetPoint.coordZ);
				
				// フィールド名　Omegaの傾き角
				shpRecord.setAttributeDouble(FIELD_NAME_OMEGA, dataSetPoint.degreeOmega);
				
				// フィールド名　Phiの傾き角
				shpRecord.setAttributeDouble(FIELD_NAME_PHI, dataSetPoint.degreePhi);
				
				// フィールド名　Kappaの傾き角
				shpRecord.setAttributeDouble(FIELD_NAME_KAPPA, dataSetPoint.degreeKappa);
	
				// Polygon mode passes argA, so each unclosed footprint line is listed there with a
				// warning, and that photo's record is not added.
				boolean flagOutput = true;
				if(flagPolygon == true)
				{
					// 格納されたポリゴンを取得する
					PolygonOutside[] polygonOutsideArray = dataSetPoint.getPolygonOusideDem(argA);
					if(polygonOutsideArray != null)
					{
						SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutsideArray);
					}
					else
					{
						Chk.wrt("TXTQualityControlTable00Action::processSaveShpPoly" +
							" not closed ii=" + ii + " jj=" + jj);
						flagOutput = false;
					}
				}
				else
				{
					SHPRecordUtil.addPolyline3d(
						shpRecord, polyline0Array);
				}
				
				// 登録する
				if(flagOutput == true)
				{
					shpData.addRecord(shpRecord);
				}
			}
		}
		int recordCount = shpData.getRecordCountAlive();
		
		// ライセンスがない場合は改変を行う
		boolean flagRewrite = !hasLicense;
		
		// Nothing is written when no record was added; the .prj file follows only a successful
		// shapefile write and uses the dialog's plane coordinate system number.
		if(recordCount > 0)
		{
			if(SHPWriteUtil.writeShpFile(
				shpData,
				folderShp,
				landReport,
				"レコード数=" + recordCount,
				flagRewrite) == true)
			{
				int coordSystemNumberPlane = txtQualityControlTable00Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(
					shpData.getFullName(),
					coordSystemNumberPlane,
					landReport);
			}
		}
	}
	
	/**
	 * Writes each course's combined footprint polygon to a fixed file name in the intermediate
	 * folder, one record per course with the course number as its only attribute.
	 */
	private void processSaveShpSidelap(
		DataSetLine[] dataSetLineArray, File saveAnyFolder, CheckInfo argA)
	{
		if(saveAnyFolder == null) return;
		File saveShpSidelapFile = new File(saveAnyFolder, "コース別のポリゴン.shp");
		
		// 属性データ
		String[] fieldNameArray = new String[1];
		char[] fieldTypeArray = new char[1];
		int[] fieldLengthArray = new int[1];
		int[] fieldDecimalCount = new int[1];
		int[] fieldIntArray = new int[1];
		int[] fieldDoubleArray = new int[1];
		int kk = 0;
	
		// フィールド名　コース番号
		fieldNameArray[kk] = FIELD_NAME_LINE;
		fieldTypeArray[kk] = 'C';
		fieldLengthArray[kk] = 9;
		kk++;
		
		// Type 5 is a plain 2-D Polygon in the shapefile format, so Z is not kept here.
		int shapeType = 5;
	
		SHPData shpData = new SHPData(shapeType,
			saveShpSidelapFile.getName(), saveShpSidelapFile.getAbsolutePath(),
			fieldNameArray,
			fieldTypeArray,
			fieldLengthArray,
			fieldDecimalCount,
			fieldIntArray, fieldDoubleArray,
			landReport);
		shpData.setEditable();
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			// The cached course polygon is read, and courses without one are left out.
			PolygonOutside[] polygonOutsideArray = dataSetLineArray[ii].getPolygonOuside(null);
			if(polygonOutsideArray == null) continue;
			
			// レコード作成
			SHPRecord shpRecord = shpData.createNewRecord();
			
			// 属性の設定
			// コース番号
			shpRecord.setAttributeInt(FIELD_NAME_LINE, dataSetLineArray[ii].getLineNumber());
			
			// ポリゴンのライン
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutsideArray);
			
			// 登録する
			shpData.addRecord(shpRecord);
		}
		int recordCount = shpData.getRecordCountAlive();
		
		// ライセンスがない場合は改変を行う
		boolean flagRewrite = !hasLicense;
		
		if(recordCount > 0)
		{
			if(SHPWriteUtil.writeShpFile(
				shpData,
				saveShpSidelapFile,
				landReport,
				"レコード数=" + recordCount,
				flagRewrite) == true)
			{
				int coordSystemNumberPlane = txtQualityControlTable00Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(
					shpData.getFullName(),
					coordSystemNumberPlane,
					landReport);
			}
		}
	}
	
	// 写真に写っている範囲のポリライン、四角錐またはポイントをKMLファイルとして保存する
	
	// 四角錐をKMLファイルとして保存する
	private void processSaveKmlPyramid(
		DataSetPoint dataSetPoint,
		TriPoint[] triPointArrayPyramid,
		File saveAnyFolder)
	{
		// Writes one KML per photo holding its four pyramid side triangles as a single placemark
		// named course_ID, drawn in blue and cyan at half transparency.
		if(saveAnyFolder == null) return;
		Kml kml = new Kml();
	
		// Folderで追加を区切る
		Folder folder = kml.createAndSetFolder();
		
		// KMLファイルにポリゴンを追加する　名前は、コース_ID
		KMLSaveUtil.addPlacemarkPolygonToFolder(
			dataSetPoint.getLineNumber() + "_" + dataSetPoint.getStringID(),
			triPointArrayPyramid,
			true,
			txtQualityControlTable00Dialog.getCoordSystemNumber(),
			false,
			Color.BLUE,
			Color.CYAN,
			TRANSPARENCY,
			folder);
		
		int lineNumber = dataSetPoint.getLineNumber();
		String stringID = dataSetPoint.getStringID();
		File fileKml = new File(saveAnyFolder, PREFIX_SAVE_PYRAMID +
			lineNumber + "_" + stringID + ".kml");
		try
		{
			
			// Marshalling errors are only printed as a stack trace, and the run continues.
			kml.marshal(fileKml);
			landReport.reportSave(fileKml);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	// コース内の四角錐各ポリゴンをまとめてKMLファイルとして保存する
	private void processSaveKmlPyramid(
		DataSetLine dataSetLine,
		File saveAnyFolder)
	{
		// The side triangles of all photos in the course go into one placemark named by the course
		// number; a course where no photo got a pyramid writes no file.
		if(saveAnyFolder == null) return;
		
		// 四角錐の各ポリゴンを取得する
		TriPoint[] triPointArray = dataSetLine.getTriPointPyramid();
		if(triPointArray == null) return;
		Kml kml = new Kml();
	
		// Folderで追加を区切る
		Folder folder = kml.createAndSetFolder();
		KMLSaveUtil.addPlacemarkPolygonToFolder(
			Integer.toString(dataSetLine.getLineNumber()),
			triPointArray,
			true,
			txtQualityControlTable00Dialog.getCoordSystemNumber(),
			false,
			Color.BLUE,
			Color.CYAN,
			TRANSPARENCY,
			folder);
		
		int lineNumber = dataSetLine.getLineNumber();
		File fileKml = new File(saveAnyFolder, PREFIX_SAVE_PYRAMID + lineNumber + ".kml");
		try
		{
			kml.marshal(fileKml);
			landReport.reportSave(fileKml);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	// カメラ位置のポイントをKMLファイルとして保存する
	private void processSaveKmlPoint(
		DataSetLine[] dataSetLineArray,
		File saveAnyFolder)
	{
		// All camera positions of all courses go into one point KML in file order, each labelled
		// course_ID.
		if(saveAnyFolder == null) return;
		
		// 作業リストを作成する
		ArrayList pointList = new ArrayList();
		ArrayList stringList = new ArrayList();
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			DataSetPoint[] dataSetPointArray =
					dataSetLineArray[ii].getDataSetPoint();
			if(dataSetPointArray == null) continue;
			
			for(int jj = 0; jj < dataSetPointArray.length; jj++)
			{
				DataSetPoint dataSetPoint = dataSetPointArray[jj];
				Point3d point3d = new Point3d(
					dataSetPoint.coordX,
					dataSetPoint.coordY,
					dataSetPoint.coordZ);
				String string = dataSetPoint.getLineNumber() +
					"_" + dataSetPoint.getStringID();
				pointList.add(point3d);
				stringList.add(string);
			}
		}
		
		// The two lists grow in step, so entry i of the label array names point i.
		Point3d[] point3dArray = Point3dUtil.systemArraycopy(pointList);
		// 1回で保存する
		KMLSaveUtil.saveKmlFile(
			StringUtil.systemArraycopy(stringList),
			point3dArray, txtQualityControlTable00Dialog.getCoordSystemNumber(),
			new File(saveAnyFolder, PREFIX_SAVE_POINT + ".kml"), landReport,
			hasLicense);
	}
	
	// 写っている範囲のポリゴンをKMLファイルとして保存する
	private void processSaveKmlPolygon(
		DataSetLine[] dataSetLineArray)
	{
		// This file is chosen in the dialog and does not depend on saveAnyFolder; a blank path
		// skips it, and a name ending in neither .kml nor .kmz gets .kml added.
		String saveAnyFileString = txtQualityControlTable00Dialog.getSaveKmlPolygon();
		if(saveAnyFileString == null || saveAnyFileString.length() == 0) return;
		if(StringUtil.isSameExtension(saveAnyFileString, "kml") == false &&
				StringUtil.isSameExtension(saveAnyFileString, "kmz") == false)
		{
			saveAnyFileString = saveAnyFileString + ".kml";
		}
		File saveAnyFile = new File(saveAnyFileString);
		
		ArrayList polygonList = new ArrayList();
		ArrayList stringList = new ArrayList();
	
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			DataSetPoint[] dataSetPointArray =
					dataSetLineArray[ii].getDataSetPoint();
			if(dataSetPointArray == null) continue;
			
			for(int jj = 0; jj < dataSetPointArray.length; jj++)
			{
				DataSetPoint dataSetPoint = dataSetPointArray[jj];
				// Every ring of each photo's DEM polygon becomes its own labelled polyline, so a
				// photo with a split footprint appears several times under the same ID.
				PolygonOutside[] polygonOutsideArray = dataSetPoint.getPolygonOusideDem(null);
				if(polygonOutsideArray == null) continue;
				
				for(int kk = 0; kk < polygonOutsideArray.length; kk++)
				{
					Polyline3d polyline3d = polygonOutsideArray[kk].createPolyline3d();
					String string = dataSetPoint.getStringID();
					polygonList.add(polyline3d);
					stringList.add(string);
				}
			}
		}
		
		Polyline3d[] polygonArray = Polyline3dUtil.systemArraycopy(polygonList);
		// 1回で保存する
		KMLSaveUtil.saveKmlFile(
			StringUtil.systemArraycopy(stringList),
			polygonArray,
			txtQualityControlTable00Dialog.getCoordSystemNumber(),
			saveAnyFile,
			landReport,
			hasLicense);
	}
	
	// オーバーラップをCSVに出力する
	private void processSaveCsvOverlap0(
		DataSetLine[] dataSetLineArray)
	{
		// A blank path skips the file and .csv is added when missing; the three CSV writers share
		// this pattern and report failures as warnings instead of stopping the run.
		String folderCsvString = txtQualityControlTable00Dialog.getSaveCsvOverlap();
		if(folderCsvString == null || folderCsvString.length() == 0) return;
		if(StringUtil.isSameExtension(folderCsvString, "csv") == false)
		{
			folderCsvString = folderCsvString + ".csv";
		}
		File fileCSV = new File(folderCsvString);
		try
		{
			FileOutputStream fos = new FileOutputStream(fileCSV);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			
			processSaveCsvOverlap1(dataSetLineArray, ps);
			
			// Closing the PrintStream also closes and flushes the buffered stream beneath it, so
			// the file is complete before it is reported as saved.
			ps.close();
			landReport.reportSave(fileCSV);
		} // 本処理
		catch(FileNotFoundException exception)
		{
			landReport.report(Reportable.WARNING,
				fileCSV.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException exception)
		{
			landReport.report(Reportable.WARNING,
				fileCSV.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
		
	// オーバーラップをCSVに出力する
	private void processSaveCsvOverlap1(
		DataSetLine[] dataSetLineArray,
		PrintStream ps)
	{
		// テーブル タイトル
		ps.println("コース,No,ラップ率(ポリゴン),ラップ率(ポリライン),主点基線長");
		
		// Loop-1 コース別ループ
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			processSaveCsvOverlap2(dataSetLineArray[ii], ps);
		}
	}
	
	// オーバーラップをCSVに出力する コース別処理
	private void processSaveCsvOverlap2(
		DataSetLine dataSetLine,
		PrintStream ps)
	{
		// データセットを取得する
		DataSetPoint[] dataSetPointArray = dataSetLine.getDataSetPoint();
		// Courses with no photos write nothing, not even their number row.
		if(dataSetPointArray == null || dataSetPointArray.length == 0) return;
	
		// コース番号の行
		ps.println(dataSetLine.getLineNumber());
		
		// Loop-2 ポイント別ループ
		for(int jj = 0; jj < dataSetPointArray.length; jj++)
		{
			// 表の始まり　詳細行
			ps.print(",");
			
			// 写真ID
			ps.print(dataSetPointArray[jj].getStringID());
			// Rows start with an empty cell so that the ID and the rates sit under No and the
			// headings after it; an undefined rate leaves its cell blank.
			ps.print(",");
			
			// オーバーラップ率（ポリゴン）
			if(dataSetPointArray[jj].overlapPercentPolygon != PERCENT_UNDEFINED)
			{
				ps.print(Fmt.fmt(dataSetPointArray[jj].overlapPercentPolygon, 1));
			}
			ps.print(",");
			
			// オーバーラップ率（ライン）
			if(dataSetPointArray[jj].overlapPercentPolyline != PERCENT_UNDEFINED)
			{
				// The baseline column is written only together with the line rate, so a photo
				// without a line rate ends after the polygon cell, as in ",105,62.4,".
				ps.print(Fmt.fmt(dataSetPointArray[jj].overlapPercentPolyline, 1));
				ps.print(",");
			
				// 主点基線長
				ps.print(Fmt.fmt(dataSetPointArray[jj].主点基線長_percent, 1));
			}
			ps.println();
		}
	}
	
	/**
	 * Same path handling as the overlap CSV, for the side lap table chosen in the dialog.
	 */
	private void processSaveCsvSidelap0(
		DataSetLine[] dataSetLineArray)
	{
		String folderCsvString = txtQualityControlTable00Dialog.getSaveCsvSidelap();
		if(folderCsvString == null || folderCsvString.length() == 0) return;
		if(StringUtil.isSameExtension(folderCsvString, "csv") == false)
		{
			folderCsvString = folderCsvString + ".csv";
		}
		File fileCSV = new File(folderCsvString);
		try
		{
			FileOutputStream fos = new FileOutputStream(fileCSV);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			
			processSaveCsvSidelap1(dataSetLineArray, ps);
			
			ps.close();
			landReport.reportSave(fileCSV);
		} // 本処理
		catch(FileNotFoundException exception)
		{
			landReport.report(Reportable.WARNING,
				fileCSV.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException exception)
		{
			landReport.report(Reportable.WARNING,
				fileCSV.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	private void processSaveCsvSidelap1(
		DataSetLine[] dataSetLineArray,
		PrintStream ps)
	{
		// テーブル タイトル
		ps.println("コース,ラップ率(ライン),,ラップ率(ポリゴン),");
		
		// Loop-1 コース別ループ
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			// ラインの番号
			int lineNumber = dataSetLineArray[ii].getLineNumber();
			// One row per course: number, line rate to the previous and next course, then polygon
			// rate to the previous and next; the first course's previous cells and the last
			// course's next cells stay blank because process30 never fills them.
			ps.print(lineNumber);
			ps.print(",");
			
			// ラップ率（ライン） 先頭
			if(dataSetLineArray[ii].overlapPercentPolyline0 != PERCENT_UNDEFINED)
			{
				ps.print(Fmt.fmt(dataSetLineArray[ii].overlapPercentPolyline0, 1));
			}
			ps.print(",");
			
			// ラップ率（ライン） 後ろ
			if(dataSetLineArray[ii].overlapPercentPolyline1 != PERCENT_UNDEFINED)
			{
				ps.print(Fmt.fmt(dataSetLineArray[ii].overlapPercentPolyline1, 1));
			}
			ps.print(",");
			
			
			// ラップ率（ポリゴン） 先頭
			if(dataSetLineArray[ii].overlapPercentPolygon0 != PERCENT_UNDEFINED)
			{
				ps.print(Fmt.fmt(dataSetLineArray[ii].overlapPercentPolygon0, 1));
			}
			ps.print(",");
			
			// ラップ率（ポリゴン） 後ろ
			if(dataSetLineArray[ii].overlapPercentPolygon1 != PERCENT_UNDEFINED)
			{
				ps.print(Fmt.fmt(dataSetLineArray[ii].overlapPercentPolygon1, 1));
			}
			
			ps.println();
		}
	}
	
	// コース別の標高をCSVの1つに保存する
	private void processSaveCsvCourse0(
		DataSetLine[] dataSetLineArray)
	{
		// Same path handling, for the course elevation table.
		String folderCsvString = txtQualityControlTable00Dialog.getSaveCsvCourse();
		if(folderCsvString == null || folderCsvString.length() == 0) return;
		if(StringUtil.isSameExtension(folderCsvString, "csv") == false)
		{
			folderCsvString = folderCsvString + ".csv";
		}
		File fileCSV = new File(folderCsvString);
		try
		{
			FileOutputStream fos = new FileOutputStream(fileCSV);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			
			processSaveCsvCourse1(dataSetLineArray, ps);
			
			ps.close();
			landReport.reportSave(fileCSV);
		} // 本処理
		catch(FileNotFoundException exception)
		{
			landReport.report(Reportable.WARNING,
				fileCSV.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException exception)
		{
			landReport.report(Reportable.WARNING,
				fileCSV.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	// コース別の標高をCSVの1つに保存する（sub）処理
	private void processSaveCsvCourse1(
		DataSetLine[] dataSetLineArray,
		PrintStream ps)
	{
		// テーブル タイトル
		ps.println("コース");
		
		// Loop-1 コース別ループ
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			// ラインの番号
			int lineNumber = dataSetLineArray[ii].getLineNumber();
			ps.print(lineNumber);
			ps.println();
			
			// Each extreme is written as a heading row and a value row; the value row starts with
			// two empty cells so X, Y, Z, photo ID and camera Z fall under the headings after
			// 低いポイント.
			if(dataSetLineArray[ii].point3dLower != null)
			{
				ps.print(",");
				ps.print("低いポイント,数学X,数学Y,標高Z,写真番号,直定Z");
				ps.println();
				ps.print(",");
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].point3dLower.x, 3));
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].point3dLower.y, 3));
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].point3dLower.z, 3));
				ps.print(",");
				ps.print(dataSetLineArray[ii].stringIDLower);
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].elevationCameraLower, 3));
				ps.println();
			}
			
			if(dataSetLineArray[ii].point3dUpper != null)
			{
				ps.print(",");
				ps.print("高いポイント,数学X,数学Y,標高Z,写真番号,直定Z");
				ps.println();
				ps.print(",");
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].point3dUpper.x, 3));
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].point3dUpper.y, 3));
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].point3dUpper.z, 3));
				ps.print(",");
				ps.print(dataSetLineArray[ii].stringIDUpper);
				ps.print(",");
				ps.print(Fmt.fmt(dataSetLineArray[ii].elevationCameraUpper, 3));
				ps.println();
			}
		}
	}
	
	// ======================================================================
	// TXTファイル
	// ======================================================================
	
	// 空行と「*」で始まる行を読み飛ばし、「#」で始まる行をLINEとして、それ以外をポイントとして読み込む
	private DataSetLine[] processOpenTxt0(
			CheckInfo argA,
			CheckInfo argB)
	{
		// The input path comes from the dialog, and a missing file ends the run with a warning.
		String fileString = txtQualityControlTable00Dialog.getOpenTxt();
		File file = new File(fileString);
		if(file.exists() == false)
		{
			landReport.report(Reportable.WARNING, "入力ファイル「" + file.getAbsolutePath() + "」がありません");
			return null;
		}
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		// 読み込む
		ArrayList arrayListLine = new ArrayList(); // コース別のArrayList
		DataSetLine dataSetLine = null;
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
		
			// 1行入力
			for(;;)
			{
				// Rows are read in order and attached to the latest '#' row, so the file order
				// sets both the course order used for side lap pairs and the photo order used for
				// forward lap pairs.
				String stringLine = br.readLine();
				if(stringLine == null) break;
				if(stringLine.length() == 0) continue;
				char chr0 = stringLine.charAt(0);
				// Blank rows and rows starting with '*' are ignored.
				if(chr0 == '*') continue;
				// Every '#' row starts a new course, even one with no photos after it; such a
				// course is kept but holds no data.
				if(chr0 == '#')
				{
					// LINEを作成する
					dataSetLine = new DataSetLine(stringLine);
					arrayListLine.add(dataSetLine);
				}
				else
				{
					// ポイントとして読み込む
					DataSetPoint dataSetPoint =
						processOpenTxt1(dataSetLine, stringLine, argA, argB);
					if(dataSetPoint != null)
					{
						if(dataSetLine != null)
						{
							dataSetLine.addDataSetPoint(dataSetPoint);
						}
						else
						{
							// Point rows before the first '#' row have no course and are dropped
							// with only an error log.
							ErrorLog.println("TXTQualityControlTable00Action::processOpenTxt0" +
								" null dataSetLine");
						}
					}
				}
			} // for
			
			br.close();
		} // 本処理
		catch(FileNotFoundException exception)
		{
			landReport.report(Reportable.WARNING,
				file.getAbsolutePath() + " 開くことができません");
			return null;
		}
		catch(IOException exception)
		{
			// A read error is warned about, but whatever was read before it is still used.
			landReport.report(Reportable.WARNING,
				file.getAbsolutePath() + " リードでエラーが発生しました");
		}
		
		// 1要素でもデータが取得できれば良しとする
		if(arrayListLine.isEmpty())
		{
			landReport.report(Reportable.WARNING, file.getAbsolutePath() +
				"からLINEの情報が取得できません");
			return null;
		}
		
		Object[] objectArray = arrayListLine.toArray();
		DataSetLine[] dataSetLineArray = new DataSetLine[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetLineArray, 0, objectArray.length);
		
		// LINE数、ライン別のポイント数をレポートする
		landReport.report(Reportable.REPORT, file.getAbsolutePath() + " LINE数 = " + dataSetLineArray.length);
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			landReport.report(Reportable.REPORT, " 「" + dataSetLineArray[ii].getStringRow() + "」 ポイント数=" + dataSetLineArray[ii].getPointCount());
		}
		
		return dataSetLineArray;
	}
	
	// ポイントとして読み込む
	private DataSetPoint processOpenTxt1(
		DataSetLine dataSetLine, String dataLine,
		CheckInfo argA, CheckInfo argB)
	{
		String[] stringArray = StringUtil.parseSpaceToStrinng(dataLine);
		// A row needs at least seven tokens, in the order ID, X, Y, Z, omega, phi, kappa; extra
		// tokens are ignored and shorter rows are dropped with an error log.
		if(stringArray == null || stringArray.length < 7)
		{
			ErrorLog.println("TXTQualityControlTable00Action::processOpenTxt1" +
				" dataLine=[" + dataLine + "]");
			return null;
		}
		String stringID = stringArray[0];
		double coordX = StringUtil.parseDouble(stringArray[1]);
		double coordY = StringUtil.parseDouble(stringArray[2]);
		double coordZ = StringUtil.parseDouble(stringArray[3]);
		double degreeOmega = StringUtil.parseDouble(stringArray[4]);
		double degreePhi = StringUtil.parseDouble(stringArray[5]);
		double degreeKappa = StringUtil.parseDouble(stringArray[6]);
		
		DataSetPoint dataSetPoint = new DataSetPoint(dataSetLine, stringID,
			coordX, coordY, coordZ, degreeOmega, degreePhi, degreeKappa);
		
		// Angles are read in degrees and converted to radians for Geom3d.getMatrix3dAirplane.
		double radianOmega = Math.toRadians(degreeOmega);
		double radianPhi = Math.toRadians(degreePhi);
		double radianKappa = Math.toRadians(degreeKappa);
		Matrix3d matrixRotation = Geom3d.getMatrix3dAirplane(radianOmega, radianPhi, radianKappa);
		
		Vector3d vector3d = new Vector3d(0.0, 0.0, -coordZ);
		vector3d = (Vector3d)(vector3d.clone());
		matrixRotation.transform(vector3d);
		
		// The rotation is stored as matrix3dRealToPlatform and its inverse as
		// matrix3dPlatformToReal; process12 turns the pyramid with the first.
		dataSetPoint.matrix3dRealToPlatform = (Matrix3d)(matrixRotation.clone());
		dataSetPoint.matrix3dPlatformToReal = (Matrix3d)(matrixRotation.clone());
		dataSetPoint.matrix3dPlatformToReal.invert();
		
		return dataSetPoint;
	}
	
	// ======================================================================
	// 四角錐を表す点を取得する
	// ======================================================================
	
	// 四角錐の側面の三角形を作成する
	private TriPoint[] getFourSidePyramid0(
		double focalLength,
		double sensorW,
		double sensorH,
		double distanceTo,
		Matrix3d matrixRotation,
		double coordX,
		double coordY,
		double coordZ)
	{
		// 各頂点を求める
		Polyline3d polyline3d = getFourSidePyramid1(
			focalLength,
			sensorW, 
			sensorH,
			distanceTo,
			matrixRotation,
			coordX,
			coordY,
			coordZ);
		
		// 線の頂点数を取得する
		int pointCount = polyline3d.size();
		// The depth must be positive, since getFourSidePyramid3 returns null otherwise. The base
		// ring has five points with the last repeating the first, so its four edges each form a
		// side triangle with the camera; the base face itself is not added.
		double[] coordXArray = polyline3d.getX();
		double[] coordYArray = polyline3d.getY();
		double[] coordZArray = polyline3d.getZ();
		
		// 底面の各辺とカメラ位置で三角形にする
		TriPoint[] triPointArray = new TriPoint[pointCount -1];
		int kk = 0;
		for(int ii = 1; ii < pointCount; ii++)
		{
			Point3d point3d1 = new Point3d(coordXArray[kk], coordYArray[kk], coordZArray[kk]);
			Point3d point3d2 = new Point3d(coordXArray[ii], coordYArray[ii], coordZArray[ii]);
			Point3d point3d3 = new Point3d(coordX, coordY, coordZ);
			// Triangle kk uses base points kk and kk+1, so triangle 0 joins corners 0 and 1 with
			// the camera.
			triPointArray[kk] = new TriPoint(point3d1, point3d2, point3d3);
			kk++;
		}
		
		return triPointArray;
	}

	// 四角錐の底面の頂点を回転してカメラ位置へ移動する
	private Polyline3d getFourSidePyramid1(
		double focalLength,
		double sensorW,
		double sensorH,
		double distanceTo,
		Matrix3d matrixRotation,
		double coordX,
		double coordY,
		double coordZ)
	{
		// 回転した四角錐の底面の頂点を取得する
		Polyline3d polyline3d3 = getFourSidePyramid2(
			focalLength,
			sensorW,
			sensorH,
			distanceTo,
			matrixRotation);
		// A null from the base step, caused by a non-positive depth, is passed on; otherwise the
		// rotated corners are moved into map coordinates by adding the camera position.
		if(polyline3d3 == null) return null;
	
		// カメラ位置へ移動する
		polyline3d3.translate(coordX, coordY, coordZ);
	
		return polyline3d3;
	}

	// 四角錐の底面の頂点を回転行列で変換する
	private Polyline3d getFourSidePyramid2(
		double focalLength,
		double sensorW,
		double sensorH,
		double coordZ,
		Matrix3d matrixRotation)
	{
		// 回転前の四角錐の底面の頂点を求める
		Polyline3d polyline3d2 = getFourSidePyramid3(
			focalLength, sensorW, sensorH,coordZ);
		if(polyline3d2 == null) return null;
		
		// 座標を取得して、回転を行う
		int pointCount = polyline3d2.size();
		double[] coordXArray = polyline3d2.getX();
		double[] coordYArray = polyline3d2.getY();
		double[] coordZArray = polyline3d2.getZ();
		Vector3d vector3d = new Vector3d();
		// Each corner is rotated about the camera origin before translation, so tilt and heading
		// swing the footprint around the point below the camera.
		Polyline3d polyline3d = new Polyline3d(pointCount);
		
		for(int ii = 0; ii < pointCount; ii++)
		{
			vector3d.x = coordXArray[ii];
			vector3d.y = coordYArray[ii];
			vector3d.z = coordZArray[ii];
			
			// 変換処理
			matrixRotation.transform(vector3d);
			
			// 追加する
			polyline3d.add(vector3d.x, vector3d.y, vector3d.z);
		}
		
		return polyline3d;
	}
	
	// 回転前の四角錐の底面の頂点を求める
	private Polyline3d getFourSidePyramid3(
		double focalLength, double sensorW, double sensorH, double distanceTo)
	{
		// Zero or negative depths are logged and give null.
		if(distanceTo <= 0.0)
		{
			ErrorLog.println("TXTQualityControlTable00Action::getFourSidePyramid3" +
				" height = " + distanceTo);
			return null;
		}
	
		// 視野角を取得する
		double fovHorizontalRadian = 2 * Math.atan2(sensorW, 2 * focalLength);
		double fovVerticalRadian = 2 * Math.atan2(sensorH, 2 * focalLength);
		double fovHorizontal = Math.toDegrees(fovHorizontalRadian);
		double fovVertical = Math.toDegrees(fovVerticalRadian);
		
		double halfW = distanceTo * Math.tan(fovHorizontalRadian / 2.0);
		double halfH = distanceTo * Math.tan(fovVerticalRadian / 2.0);
	
		// 四角錐の底面を取得
		Polyline3d polyline3d2 = new Polyline3d(5);
		// Corners sit distanceTo below the camera, with the first coordinate taken from the height
		// half-extent and the second from the width half-extent; the fifth point repeats the first
		// to close the ring.
		polyline3d2.add(-halfH, -halfW, -distanceTo);
		polyline3d2.add( halfH, -halfW, -distanceTo);
		polyline3d2.add( halfH,  halfW, -distanceTo);
		polyline3d2.add(-halfH,  halfW, -distanceTo);
		polyline3d2.add(-halfH, -halfW, -distanceTo);
		
		return polyline3d2;
	}

	// 点数を取得する
	private int getCountPoint(DataSetLine[] dataSetLineArray)
	{
		// A null array counts as zero photos; each course adds its stored photo count.
		if(dataSetLineArray == null) return 0;
		int point = 0;
		for(int ii = 0; ii < dataSetLineArray.length; ii++)
		{
			point += dataSetLineArray[ii].getPointCount();
		}
		return point;
	}
	
	/**
	 * One photo: its position and attitude from the input row, the rotation matrices derived from
	 * them, and the results each stage stores on it (footprint lines and polygons, pyramid
	 * triangles, forward lap values).
	 */
	private class DataSetPoint
	{
		final DataSetLine dataSetLine;
		final String stringID;
		final double coordX;
		final double coordY;
		final double coordZ;
		final double degreeOmega;
		final double degreePhi;
		final double degreeKappa;
		
		// カメラの回転行列
		Matrix3d matrix3dRealToPlatform;
		Matrix3d matrix3dPlatformToReal;
		
		// 四角錐範囲内のDEMのTINのライン
		private Polyline3d[] polyline3dDem;
		
		// 四角錐範囲内のRefのTINのライン
		private Polyline3d[] polyline3dRef;
		
		/**
		 * Built from the footprint lines only when all of them are closed, then cached; null means
		 * not built yet or not buildable.
		 */
		private PolygonOutside[] polygonOutsideDem = null;
		private PolygonOutside[] polygonOutsideRef = null;
		
		// 四角錐の各ポリゴン
		TriPoint[] triPointPyramid;
		
		// オーバーラップ率（ポリゴン）
		double overlapPercentPolygon = PERCENT_UNDEFINED;
		
		// オーバーラップ率（ライン）
		double overlapPercentPolyline = PERCENT_UNDEFINED;
		
		// オーバーラップ線長
		double overlapLengthPolyline = 0.0;
		
		// 主点基線長
		double 主点基線長_percent;
		
		DataSetPoint(
			DataSetLine dataSetLine, String stringID,
			double coordX, double coordY, double coordZ,
			double degreeOmega, double degreePhi, double degreeKappa)
		{
			this.dataSetLine = dataSetLine;
			this.stringID = stringID;
			this.coordX = coordX;
			this.coordY = coordY;
			this.coordZ = coordZ;
			this.degreeOmega = degreeOmega;
			this.degreePhi = degreePhi;
			this.degreeKappa = degreeKappa;
		}
		
		// LINE番号
		int getLineNumber()
		{
			if(dataSetLine != null)
			{
				return dataSetLine.getLineNumber();
			}
			Chk.wrt("TXTQualityControlTable00Action::DataSetPoint::getLineNumber" +
				" dataSetLine is null");
			return -1;
		}
	
		String getStringID()
		{
			return stringID;
		}
		
		// 四角錐範囲内のDEMのTINのラインを格納する
		void setPolyline3dDem(Polyline3d[] polyline3dArray)
		{
			// Storing new lines always reassigns the polygons, either newly built or null, so
			// lines and polygons stay in step.
			this.polyline3dDem = polyline3dArray;
			
			// 閉じたラインの場合のみPolygonOutsideを作成する
			boolean flagClosed = true;
			// The check stops at the first unclosed line; getPolygonOusideDem later lists every
			// unclosed line when it is given argA.
			for(int ii = 0; ii < polyline3dArray.length; ii++)
			{
				if(polyline3dArray[ii].isClosedStrict() == false)
				{
					Chk.wrt("TXTQualityControlTable00Action::DataSetPoint::setPolyline3dDem" +
						" polyline3dDem[" + ii + "] not closed" +
						" stringID=" + stringID);
					flagClosed = false;
					break;
				}
			}
			if(flagClosed)
			{
				// ポリゴンの参照リストを作成する
				polygonOutsideDem = PolygonCheckerUtil.createPolylgonOutside(polyline3dArray);
			}
			else
			{
				// 閉じていない
				polygonOutsideDem = null;
			}
		}
		
		// 四角錐範囲内のRefのTINのラインを格納する
		void setPolyline3dRef(Polyline3d[] polyline3dArray)
		{
			this.polyline3dRef = polyline3dArray;
			
			// 閉じたラインの場合のみPolygonOutsideを作成する
			boolean flagClosed = true;
			for(int ii = 0; ii < polyline3dArray.length; ii++)
			{
				if(polyline3dArray[ii].isClosedStrict() == false)
				{
					Chk.wrt("TXTQualityControlTable00Action::DataSetPoint::setPolyline3dRef" +
						" polyline3dRef[" + ii + "] not closed" +
						" stringID=" + stringID);
					flagClosed = false;
					break;
				}
			}
			if(flagClosed)
			{
				// ポリゴンの参照リストを作成する
				polygonOutsideRef = PolygonCheckerUtil.createPolylgonOutside(polyline3dArray);
			}
			else
			{
				// 閉じていない
				polygonOutsideRef = null;
			}
		}
		
		// DEMのライン
		Polyline3d[] getPolyline3dDem()
		{
			return polyline3dDem;
		}
		
		// DEMのポリゴン
		PolygonOutside[] getPolygonOusideDem(CheckInfo argA)
		{
			// 作成済みの場合
			if(polygonOutsideDem != null) return polygonOutsideDem;
			// Retries the build when no polygons are cached but lines exist. With argA given,
			// every unclosed line, not just the first, is added there and warned about, null is
			// returned, and each such call adds the entries again.
			if(polyline3dDem != null)
			{
				// 閉じたラインの場合のみPolygonOutsideを作成する
				boolean flagClosed = true;
				for(int ii = 0; ii < polyline3dDem.length; ii++)
				{
					if(polyline3dDem[ii].isClosedStrict() == false)
					{
						if(argA != null)
						{
							// ラインが閉じていないエラーを表示する
							String msg = "写っている範囲線が閉じていません";
							msg += " LINE=" + getLineNumber() + " ID=" + stringID;
							Polyline3d polyline3d = (Polyline3d)(polyline3dDem[ii].clone());
							Point3d point3dFirst = polyline3d.getFirstPoint();
							
							consecutiveChecked++;
							argA.addInfo(consecutiveChecked,
								msg, polyline3d, point3dFirst, polyline3d);
							landReport.report(Reportable.WARNING, msg);
							appMediator.showReportLastRow();
						}
						
						flagClosed = false;
					}
				}
				
				if(flagClosed == false) return null;
				polygonOutsideDem = PolygonCheckerUtil.createPolylgonOutside(polyline3dDem);
				
				return polygonOutsideDem;
			}
			return null;
		}
		
		// Refのポリゴン
		PolygonOutside[] getPolygonOusideRef(CheckInfo argA)
		{
			// 作成済みの場合
			if(polygonOutsideRef != null) return polygonOutsideRef;
			// Ref polygons are built only in setPolyline3dRef; this getter never builds them and
			// only logs when none exist.
			Chk.wrt("TXTQualityControlTable00Action::DataSetPoint::getPolygonOusideRef" +
				" polygonOutsideRef is null");
			return null;
		}
	}

	// ======================================================================
	// コース別に持つデータ
	// ======================================================================
	
	private class DataSetLine
	{
		// TXTファイルの行
		final String stringRow;

		// 格納された写真データ
		private ArrayList arrayListPoint = new ArrayList();
		
		// コース全体のポリゴン
		private PolygonOutside[] polygonOutside = null;
		
		// 基線別のオーバーラップ率（ポリゴン） 先頭
		double overlapPercentPolygon0 = PERCENT_UNDEFINED;
		
		// 基線別のオーバーラップ率（ポリゴン） 後ろ
		double overlapPercentPolygon1 = PERCENT_UNDEFINED;
		
		// 基線別のオーバーラップ率（ライン） 先頭
		double overlapPercentPolyline0 = PERCENT_UNDEFINED;
		
		// 基線別のオーバーラップ率（ライン） 後ろ
		double overlapPercentPolyline1 = PERCENT_UNDEFINED;
		
		/**
		 * Filled by process41 with the lowest and highest TIN vertex inside the course polygon,
		 * the photo IDs nearest to each, and those photos' camera Z; they stay null or zero when
		 * no vertex lies inside.
		 */
		Point3d point3dLower;
		Point3d point3dUpper;
		String stringIDLower;
		String stringIDUpper;
		double elevationCameraLower;
		double elevationCameraUpper;
		
		/**
		 * stringRow keeps the whole '#' row, which also serves as the course label in progress
		 * messages and reports.
		 */
		DataSetLine(String stringRow)
		{
			this.stringRow = stringRow;
		}
		
		// TXTファイルの行を取得する
		String getStringRow()
		{
			return stringRow;
		}
	
		/**
		 * Parsed anew from stringRow on each call: the course number is the element at index 2 of
		 * the split row, and -1 is returned when there are fewer than three elements or that
		 * element is not an integer.
		 */
		int getLineNumber()
		{
			// 行の3番目の要素をLINE番号とする
			String[] stringArray = StringUtil.parseSpaceToStrinng(stringRow);
			if(stringArray == null || stringArray.length < 3)
			{
				ErrorLog.println("TXTQualityControlTable00Action::DataSetLine::getLineNumber" +
					" stringRow=[" + stringRow + "]");
				return -1;
			}
			if(StringUtil.isIntegerNumber(stringArray[2]) == false)
			{
				ErrorLog.println("TXTQualityControlTable00Action::DataSetLine::getLineNumber" +
					" stringRow=[" + stringRow + "]");
				return -1;
			}
		
			int lineNumber = StringUtil.parseInt(stringArray[2]);
			return lineNumber;
		}
	
		void addDataSetPoint(DataSetPoint dataSetPoint)
		{
			arrayListPoint.add(dataSetPoint);
		}
	
		// 点数を取得する
		int getPointCount()
		{
			return arrayListPoint.size();
		}
	
		// データセットを取得する
		DataSetPoint[] getDataSetPoint()
		{
			// Returns null for a course without photos and a new array otherwise, so callers check
			// for null before looping.
			if(arrayListPoint.isEmpty()) return null;
			Object[] objectArray = arrayListPoint.toArray();
			DataSetPoint[] dataSetPointArray = new DataSetPoint[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetPointArray, 0, objectArray.length);
			return dataSetPointArray;
		}
	
		// 撮影位置を結ぶポリラインを取得する
		Polyline3d getPolyline3d()
		{
			// Camera positions in photo order, with their Z; process31 samples along this line and
			// takes nearest points on the neighbouring course's line.
			DataSetPoint[] dataSetPointArray = getDataSetPoint();
			if(dataSetPointArray == null) return null;
			
			Polyline3d polyline3d = new Polyline3d(dataSetPointArray.length);
			for(int ii = 0; ii < dataSetPointArray.length; ii++)
			{
				polyline3d.add(dataSetPointArray[ii].coordX,
					dataSetPointArray[ii].coordY, dataSetPointArray[ii].coordZ);
			}
			return polyline3d;
		}
		
		// 全ポイントを含むように範囲を広げる
		void expandRect3d(Rect3d rect3d)
		{
			DataSetPoint[] dataSetPointArray = getDataSetPoint();
			if(dataSetPointArray == null) return;
			
			for(int ii = 0; ii < dataSetPointArray.length; ii++)
			{
				rect3d.expand(dataSetPointArray[ii].coordX,
					dataSetPointArray[ii].coordY, dataSetPointArray[ii].coordZ);
			}
		}
		
		// コース内の四角錐の三角形をまとめて取得する
		TriPoint[] getTriPointPyramid()
		{
			// Photos whose pyramid was never built are skipped; the result is null when none of
			// them has one.
			DataSetPoint[] dataSetPointArray = getDataSetPoint();
			if(dataSetPointArray == null) return null;
			
			ArrayList triPointList = new ArrayList();
			for(int ii = 0; ii < dataSetPointArray.length; ii++)
			{
				TriPoint[] triPointArray = dataSetPointArray[ii].triPointPyramid;
				if(triPointArray == null) continue;
				
				// triPointArrayを対象に追加する
				for(int kk = 0; kk < triPointArray.length; kk++)
				{
					triPointList.add(triPointArray[kk]);
				}
			}
			
			if(triPointList.isEmpty()) return null;
			return TriPointUtil.systemArraycopy(triPointList);
		}
		
		// オーバーラップ計算用に撮影位置を結ぶ線を左右にずらしたポリラインを作成する
		Polyline2d[] getPolyline2dForOverlap()
		{
			// Builds the 101 lines used by process22: the 2-D camera line, extended at both ends
			// by the offset, plus copies shifted to either side.
			DataSetPoint[] dataSetPointArray = getDataSetPoint();
			if(dataSetPointArray == null) return null;
			
			Polyline2d polyline2d = new Polyline2d(dataSetPointArray.length);
			for(int ii = 0; ii < dataSetPointArray.length; ii++)
			{
				polyline2d.add(dataSetPointArray[ii].coordX, dataSetPointArray[ii].coordY);
			}
			
			// 両端をオフセット値分延長する
			double offsetLength = txtQualityControlTable00Dialog.getOffsetLength();
			polyline2d.extendBoth(offsetLength);
			
			double offsetPer100 = offsetLength / 102.0 / 2.0;
			
			// 2次元ポリライン配列に格納する
			Polyline2d[] polyline2dArray = new Polyline2d[SAMPLING_COUNT_FOR_LAP_101];
			int kk = 0;
			// kk runs from 0 to 100; negative ii shifts to one side with the true flag, ii = 0
			// stores a clone of the unshifted line at index 50, and positive ii shifts to the
			// other side.
			for(int ii = -50; ii <= 50; ii++)
			{
				if(ii < 0)
				{
					polyline2dArray[kk] = polyline2d.createOffsetPolyline(true, offsetPer100 * (-ii), true);
				}
				else if(ii == 0)
				{
					polyline2dArray[kk] = (Polyline2d)(polyline2d.clone());
				}
				else
				{
					polyline2dArray[kk] = polyline2d.createOffsetPolyline(false, offsetPer100 * ii, true);
				}
				kk++;
			}
			
			return polyline2dArray;
		}
		
		// 各写真のポリゴンを結合してコース全体のポリゴンを取得する
		PolygonOutside[] getPolygonOuside(CheckInfo argA)
		{
			// 作成済みの場合
			if(polygonOutside != null) return polygonOutside;
			
			// Unions the DEM footprint polygons of all photos one at a time with
			// PolygonAreaUtil.getAddition; a photo without polygons, or a union step that fails,
			// is skipped and the running union is kept.
			DataSetPoint[] dataSetPointArray = getDataSetPoint();
			if(dataSetPointArray == null)
			{
				ErrorLog.println("TXTQualityControlTable00Action::DataSetLine::getPolygonOuside" +
					" null dataSetPoint");
				return null;
			}
			
			PolygonOutside[] polygonOutsideSum = null;
			for(int ii = 0; ii < dataSetPointArray.length; ii++)
			{
				// ポリゴンのラインを取得する
				PolygonOutside[] polygonOutsideDem = dataSetPointArray[ii].getPolygonOusideDem(null);
				if(polygonOutsideDem == null) continue;
				
				// The first photo's polygons start the union as the very array that photo caches,
				// so a one-photo course shares that array.
				if(polygonOutsideSum == null)
				{
					polygonOutsideSum = polygonOutsideDem;
				}
				else
				{
					// ポリゴンを結合する
					Polyline3d[] polyline3d = PolygonAreaUtil.getAddition(polygonOutsideSum, polygonOutsideDem);
					if(polyline3d != null)
					{
						// 結合したポリゴンを作成する
						PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
						if(polygonOutside2 != null)
						{
							polygonOutsideSum = polygonOutside2;
						}
						else
						{
							ErrorLog.println("TXTQualityControlTable00Action::DataSetLine::getPolygonOuside" +
								" null polygonOutside2");
						}
					}
					else
					{
						ErrorLog.println("TXTQualityControlTable00Action::DataSetLine::getPolygonOuside" +
							" null polyline3d");
					}
				}
			}
			
			// Non-positive areas in the result are only logged; the polygons are still returned
			// and cached.
			if(polygonOutsideSum != null)
			{
				// 面積を確認する
				for(int ii = 0; ii < polygonOutsideSum.length; ii++)
				{
					double minus = polygonOutsideSum[ii].getArea();
					if(minus <= 0.0)
					{
						ErrorLog.println("TXTQualityControlTable00Action::DataSetLine::getPolygonOuside" +
							" negative area " + stringRow + " ii=" + ii + " area=" + minus);
					}
				}
			}
			
			if(argA != null)
			{
				for(int ii = 0; ii < polygonOutsideSum.length; ii++)
				{
					String msg = "コース別のポリゴン";
					msg += " LINE=" + getLineNumber();
					
					Polyline3d polyline3d = polygonOutsideSum[ii].createPolyline3d();
					Point3d point3dFirst = polyline3d.getFirstPoint();
					
					consecutiveChecked++;
					argA.addInfo(consecutiveChecked,
						msg, polyline3d, point3dFirst, polyline3d);
				}
			}
			
			// Only a non-null result works as a cache, so a course whose union stayed null is
			// rebuilt on every call.
			polygonOutside = polygonOutsideSum;
			return polygonOutsideSum;
		}
	}
}
