/*
 * Removes spike-shaped noise ("needles") from LAS point clouds and can write the kept points, the
 * removed points and a fan of lines per removed point to separate files. The dialog methods
 * prepare a reusable dialog. process00 then walks down through process01 and process02 to
 * process03 for one file or for each file of a folder. process03 reads the points through the
 * processLasPoint callback into the shared arrayListLasPoint field. process04 then judges them
 * tile by tile over one or more passes, using process05 to build a network and process06 to test
 * each node. A DataSet attached to every point carries its verdict, and the save methods sort
 * points by that status.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.DialogSave;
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
 * メニュー用=[LASのノイズを除去(針)]
 */
public class LASFilteringNoise1Action extends WelraTroAction 
									implements LASContainer
{
	private static final long serialVersionUID = 1L;

/** メニューの項目名 */
	private static final String MENU_NAME = "LASのノイズを除去(針)" ;

/** ポイントの間隔1cm前後のときの倍率 */
	private static final double SCALINE_RATIO_100 = 100.0 ;

/** ポイントの間隔10cm前後のときの倍率 */
	private static final double SCALINE_RATIO_010 = 10.0 ;

/** ポイントの間隔1m前後以上のときの倍率 */
	private static final double SCALINE_RATIO_001 = 1.0 ;

/** 1タイル当たりの点数 */
	private static final int POINT_NUMBER_PER_TILE = 100000 ;

/** タイル外の比率 */
	private static final double RATIO_REFER_NEXT = 0.1 ;

/** 状態：未設定 */
	private static final int STATUS_YET = 0 ;

/** 状態：針ではない */
	private static final int STATUS_NOT_NEEDLE = 1 ;

/** 状態：針である */
	private static final int STATUS_IS_NEEDLE = 2 ;

/** 針の属性：点数 */
	private static final String SHAPE_FILED_POINT_COUNT = "点数" ;

// LASの読込のための変数
/** いったんこのリストにLASPointを登録する */
	private ArrayList arrayListLasPoint = null ;

/** 平面直角座標系に変換する */
	private boolean isTransformBlToXy = false ;

/** 平面直角座標系の系番号 0:変換しない */
	private int coordSystemNumber = 0 ;
// LASの読込のための変数

/** ダイアログ */
	private LASFilteringNoise1Dialog lasFilteringNoise1Dialog = null ;

/**
 * コンストラクタ
 * 
 * @param isMainApp true:メインアプリ用(表示対象)
 * 
 * @param appMediator アプリの司令
 */
	public LASFilteringNoise1Action(boolean isMainApp, AppMediator appMediator)
	{
		// Only the menu name and flags go to the superclass. The dialog is not built here but on
		// the first processDialog or processDialogForBatch call.
		super(MENU_NAME, isMainApp, appMediator) ;
	}

/**
 * ライセンスをチェックする
 */
	private void processCheckLicense()
	{
		// Either check alone grants the license. This method only ever sets hasLicense to true and
		// never clears it.
		if (OptOpt.optionAerotech()) { hasLicense = true ; }
		
		if (AppOpt.isLicenseOK()) { hasLicense = true ; } 
	}

/**
 * ダイアログを処理する
 * 
 * @return true:OKボタン false:キャンセルボタン
 */
	@Override
	public boolean processDialog()
	{

// ライセンスをチェックする
		processCheckLicense() ;
		// Declining the confirmation aborts the run. Accepting continues with hasLicense still
		// false, and that flag is later handed to the LAS and SHP writers.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false ;
			}
		}

		String className = Util.getClassName() ;
		LandFrame frame = appMediator.getLandFrame() ;
		// The dialog is built, packed and centred only once. Later calls only re-initialize it, so
		// it keeps its size and position between runs.
		if (lasFilteringNoise1Dialog == null) {
			lasFilteringNoise1Dialog = new LASFilteringNoise1Dialog(MENU_NAME,
																className,
																null,
																appMediator) ;
			lasFilteringNoise1Dialog.initialize() ;
			lasFilteringNoise1Dialog.pack() ;
			lasFilteringNoise1Dialog.setLocationToCenter(frame) ;
		} else {
			lasFilteringNoise1Dialog.initialize() ;
		}
		lasFilteringNoise1Dialog.setVisible(true) ;

		// The OK state is read as soon as setVisible returns, and a cancel stops the run before
		// process00 is reached.
		if (!lasFilteringNoise1Dialog.isOK()) { return false ; }
		return true ;
	}

/**
 * バッチ処理用のダイアログを処理する
 * 
 * @param folder iniファイルのフォルダ
 * 
 * @param reportable レポーター
 */
	public void processDialogForBatch(File folder, Reportable reportable)
	{
// ライセンスをチェックする
		processCheckLicense() ;

		// Unlike processDialog, this asks for no license confirmation and never shows the dialog.
		// The settings come from the ini folder instead.
		String className = Util.getClassName() ;
		LandFrame frame = appMediator.getLandFrame() ;
		if (lasFilteringNoise1Dialog == null) {
			lasFilteringNoise1Dialog = new LASFilteringNoise1Dialog(MENU_NAME,
																className,
																folder,
																appMediator) ;
			lasFilteringNoise1Dialog.initialize() ;
			lasFilteringNoise1Dialog.pack() ;
			lasFilteringNoise1Dialog.setLocationToCenter(frame) ;
		} else {
			// On reuse, updateIni receives the batch folder before initialize. The existing dialog
			// thus reads the same folder that a new one gets through its constructor.
			lasFilteringNoise1Dialog.updateIni(true, folder) ;
			lasFilteringNoise1Dialog.initialize() ;
		}
		
	}

/**
 * 処理00
 * 
 * @param checkInfo 出力用
 * 
 * @param info 確認用
 * 
 * @param extent001 範囲
 * 
 * @return 常にtrue
 */
	@Override
	public boolean process00(CheckInfo checkInfo,
							CheckInfo info,
							Rect3d extent001)
	{

		// The return value is always true, whether process01 finished, returned early or found
		// nothing.
		process01(checkInfo, info, extent001) ;
		return true ;
	}

/**
 * 処理01
 * 
 * @param checkInfo 出力用
 * 
 * @param info 確認用
 * 
 * @param extent001 範囲
 */
	public void process01(CheckInfo checkInfo,
							CheckInfo info,
							Rect3d extent001)
	{
		// A missing license only produces a warning here; processing still goes on.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, 
					menuName + " - ライセンスが設定されていません") ;
		}

// The finally block clears the point list even when process02 throws, so a failed run does not
// keep millions of points referenced.
try {
		process02(checkInfo, info, extent001) ;
} finally {
// エラーがあろうがなかろうが
		arrayListLasPoint = null ;
}
	}

/**
 * 処理02
 * 
 * @param checkInfo 出力用
 * 
 * @param info 確認用
 *
 * @param extent001 範囲
 */
	public void process02(CheckInfo checkInfo,
							CheckInfo info,
							Rect3d extent001)
	{

// 平面直角座標系への変換
		isTransformBlToXy = lasFilteringNoise1Dialog.isTransformBlToXy() ;
// 平面直角座標系番号
		if (isTransformBlToXy) { 
			// Both fields are read by processLasPoint during reading. A number of 0 together with
			// the flag off means coordinates pass through untouched.
			coordSystemNumber = lasFilteringNoise1Dialog.getCoordSystemNumber() ;
		} else {
			coordSystemNumber = 0 ;
		}



// ターミナルへの出力
		if (isTransformBlToXy) {
			// 座標変換を実施する
			landReport.report(Reportable.REPORT, 
							"平面直角座標系への変換 = ON" ) ;
			landReport.report(Reportable.REPORT, 
							"平面直角座標系番号" 
									+ " = " + coordSystemNumber ) ;
		} else {
			// 座標変換を実施しない
			landReport.report(Reportable.REPORT, 
					"平面直角座標系への変換 = OFF" ) ;
		}

		// The same three-way choice is made again in process05, where it selects the scale factor
		// 100, 10 or 1 for the network.
		if (lasFilteringNoise1Dialog.isPointInterval00010()) {
			landReport.report(Reportable.REPORT, "ポイントのおおよその間隔 = 1cm前後（地上レーザスキャナ、MMS）") ;
		} else if (lasFilteringNoise1Dialog.isPointInterval00100()) {
			landReport.report(Reportable.REPORT, "ポイントのおおよその間隔 = 10cm前後（ドローンの画像）") ;
		} else {
			landReport.report(Reportable.REPORT, "ポイントのおおよその間隔 = 1m前後か、それ以上") ;
		}

		boolean holdLower = lasFilteringNoise1Dialog.isHoldLower() ;
		landReport.report(Reportable.REPORT, "同一XY座標でのZ値の採り方 = " 
									+ (holdLower ? "低い方" : "高い方")) ;
		double angleDegree = lasFilteringNoise1Dialog.getAngleDegree() ;
		landReport.report(Reportable.REPORT, "傾斜角（度） = " + angleDegree) ;
		// If no judging mode is selected, the run stops here before any file is opened. process06
		// tests the same three modes in the same order.
		if (lasFilteringNoise1Dialog.isJudgeAll()) {
			landReport.report(Reportable.REPORT, "針の判定　全点") ;
		} else if (lasFilteringNoise1Dialog.isJudgeMinusOne()) {
			landReport.report(Reportable.REPORT, "針の判定　全点-1") ;
		} else if (lasFilteringNoise1Dialog.isJudgeMinusTwo()) {
			landReport.report(Reportable.REPORT, "針の判定　全点-2") ;
		} else {
			ErrorLog.println("LASFilteringNoise1Action::process02 unknown needle") ;
			return ;
		}

		// The repeat number is fetched here only for the report. process04 calls getRepeatNumber
		// again to drive its loop.
		landReport.report(Reportable.REPORT, 
				"繰り返しの回数 = " 
				+ lasFilteringNoise1Dialog.getRepeatNumber(landReport)) ;

		landReport.report(Reportable.REPORT, 
					"確認リストへ針の多角錐を表示 = " 
							+ lasFilteringNoise1Dialog.isOptionShowConfirm()) ;


// ターミナルへの出力

// ポリゴン
		TriPointTile triPointTile = null ;
		// The polygon is optional. When a path is given but the tile cannot be built, the whole
		// run ends instead of continuing without the polygon.
		if (lasFilteringNoise1Dialog.isOpenFile()) {
			String strOpenFile = lasFilteringNoise1Dialog.getOpenFile() ;
			if (strOpenFile != null && strOpenFile.length() > 0) {

// ポリゴンを生成する
				triPointTile = DifferentExtensions.createTriPointTile(2,
																strOpenFile,
																lasFilteringNoise1Dialog
																.getCoordSystemNumber(), 
																checkInfo,
																appMediator) ;
				if (triPointTile == null) { return ; }
			}
		}


// 処理対象
// true:ファイル指定 false:フォルダ指定
		boolean isFileOrFolderFile = lasFilteringNoise1Dialog.isFileOrFolderFile() ;
		// True means one LAS file with output paths given as files. False means a folder of LAS
		// files with output paths given as existing folders.
		if (isFileOrFolderFile) {

// 入力ファイルを取得する
// 単体処理
			String strInputFile = lasFilteringNoise1Dialog.getOpenLas() ;
			// An empty or missing input path stops the run with a warning dialog; nothing is read.
			if (strInputFile == null || strInputFile.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません") ;
				return ;
			}
// 入力ファイル
			File inputFile = new File(strInputFile) ;
			if (!inputFile.exists()) {
				appMediator.showWarningDialog(inputFile.getAbsolutePath() 
												+ "がありません") ;
				return ;
			}


// 処理対象のLAS
			File saveLasNormal = null ;
			// Each of the three outputs is optional. A null File makes processSaveLas or
			// processSaveShp skip that output. Names without the .las extension get it appended,
			// e.g. "result" becomes "result.las".
			String saveLasNormalString = lasFilteringNoise1Dialog.getSaveLasNormal() ;
			if (saveLasNormalString != null && saveLasNormalString.length() > 0) {
				String saveFileString = DialogSave
										.processSaveIsFolder(strInputFile,
															saveLasNormalString) ;

// 保存するファイルの拡張子を確認する
				if (!StringUtil.isSameExtension(saveFileString, "las")) {
					saveFileString = saveFileString + ".las" ;
				}
				saveLasNormal = new File(saveFileString) ;
			}

// 針のLAS
			File needleLas = null ;
			// The needle LAS is resolved against the input file in the same way as the normal LAS.
			String needleLasString = lasFilteringNoise1Dialog.getSaveLasNeedle() ;
			if (needleLasString != null && needleLasString.length() > 0) {
				String saveFileString = DialogSave
										.processSaveIsFolder(strInputFile,
															needleLasString) ;

// 保存するファイルの拡張子を確認する
				if (!StringUtil.isSameExtension(saveFileString, "las")) {
					saveFileString = saveFileString + ".las" ;
				}
				needleLas = new File(saveFileString) ;
			}

// 針のSHP
			File needleShp = null ;
			// The shapefile output follows the same pattern, but with the .shp extension.
			String needleShpString = lasFilteringNoise1Dialog.getSaveShpPyramid() ;
			if (needleShpString != null && needleShpString.length() > 0) {
				String saveFileString = DialogSave
										.processSaveIsFolder(strInputFile,
															needleShpString) ;

// 保存するファイルの拡張子を確認する
				if (!StringUtil.isSameExtension(saveFileString, "shp")) {
					saveFileString = saveFileString + ".shp" ;
				}
				needleShp = new File(saveFileString) ;
			}

			// This prefix starts every progress text for this file, e.g. "area.las リード" while
			// reading.
			String strReport00 = inputFile.getName() + " " ;

			process03(strReport00,
						triPointTile,
						inputFile,
						saveLasNormal,
						needleLas,
						needleShp,
						checkInfo,
						info) ;
		} else {

// 複数処理

// 入力フォルダ
			String strInputFolder = lasFilteringNoise1Dialog.getOpenLas() ;
			if (strInputFolder == null || strInputFolder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません") ;
				return ;
			}
// 入力フォルダ
			File inputFolder = new File(strInputFolder) ;
			if (!inputFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]が"
													+ "ありません") ;
				return ;
			}
			if (!inputFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]は"
													+ "フォルダではありません") ;
				return ;
			}

// 入力フォルダ内の.las ファイルを取得する
			File[] files = LASFileUtil
							.listupLasFiles(inputFolder, landReport) ;
			// A folder without LAS files ends the run before any output folder is checked.
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + inputFolder + "]に"
								+ ".lasファイルがありません") ;
				return ;
			}

			landReport.report(Reportable.REPORT, 
					"入力フォルダ " + inputFolder.getAbsolutePath()) ;

// 出力フォルダ シェープファイル
			File saveShpFolder = null ;
			// Every given output folder must already exist and be a directory. Nothing is created,
			// and any failure stops the whole batch before the first file.
			String strSaveShp = lasFilteringNoise1Dialog.getSaveShpPyramid() ;
			if (strSaveShp != null && strSaveShp.length() > 0) {
				saveShpFolder = new File(strSaveShp) ;
				if (!saveShpFolder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + strSaveShp + "]が"
															+ "ありません") ;
					return ;
				}
				if (!saveShpFolder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + strSaveShp + "]"
										+ "はフォルダではありません") ;
					return ;
				}
				landReport.report(Reportable.REPORT, 
						"シェープファイル出力フォルダ " 
							+ saveShpFolder.getAbsolutePath()) ;
			}

// 出力フォルダ LASの基本
			File saveLasFolderBasic = null ;
			String strSaveLasFolderBasic = lasFilteringNoise1Dialog
											.getSaveLasNormal() ;
			if (strSaveLasFolderBasic != null 
						&& strSaveLasFolderBasic.length() > 0) {
				saveLasFolderBasic = new File(strSaveLasFolderBasic) ;
				if (!saveLasFolderBasic.exists()) {
					appMediator.showWarningDialog("フォルダ[" 
										+ strSaveLasFolderBasic + "]が"
										+ "ありません") ;
					return ;
				}
				if (!saveLasFolderBasic.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" 
										+ strSaveLasFolderBasic + "]"
										+ "はフォルダではありません") ;
					return ;
				}
				landReport.report(Reportable.REPORT, 
						"LAS出力フォルダ " + saveLasFolderBasic.getAbsolutePath()) ;
			}

// 出力フォルダ 針のLAS
			File saveLasFolderNeedle = null ;
			String strSaveLasFolderNeedle = lasFilteringNoise1Dialog
											.getSaveLasNeedle() ;
			if (strSaveLasFolderNeedle != null 
						&& strSaveLasFolderNeedle.length() > 0) {
				saveLasFolderNeedle = new File(strSaveLasFolderNeedle) ;
				if (!saveLasFolderNeedle.exists()) {
					appMediator.showWarningDialog("フォルダ[" 
										+ strSaveLasFolderNeedle + "]が"
										+ "ありません") ;
					return ;
				}
				if (!saveLasFolderNeedle.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" 
										+ strSaveLasFolderNeedle + "]"
										+ "はフォルダではありません") ;
					return ;
				}
				landReport.report(Reportable.REPORT, 
						"LAS出力フォルダ " 
								+ saveLasFolderNeedle.getAbsolutePath()) ;
			}

// 入力ファイルを処理する
			for (int ii = 0 ; ii < files.length ; ii++) {
				// For the third of ten files the prefix reads e.g. "3 / 10 area.las ".
				String strReport00 = (ii + 1) + " / " + files.length 
										+ " " + files[ii].getName() + " " ;

				// Every output in folder mode reuses the input's body name, with .las or .shp
				// attached in the matching output folder.
				String bodyName = StringUtil.getBodyName(files[ii].getName()) ;

// 処理対象のLAS
				File saveLasNormal = null ;
				if (saveLasFolderBasic != null) {
					saveLasNormal = new File(saveLasFolderBasic, bodyName
														+ ".las") ;
				}

// 針のLAS
				File needleLas = null ;
				if (saveLasFolderNeedle != null) {
					needleLas = new File(saveLasFolderNeedle, bodyName
														+ ".las") ;
				}
// 針のSHP
				File needleShp = null ;
				if (saveShpFolder != null) {
					needleShp = new File(saveShpFolder, bodyName + ".shp") ;
				}

				// Each file goes through process03 on its own, with a freshly allocated point
				// list.
				process03(strReport00,
							triPointTile,
							files[ii],
							saveLasNormal,
							needleLas,
							needleShp,
							checkInfo,
							info) ;

// ガーベージコレクション
				System.gc() ;
				// Cancellation is checked between files. A cancel during process03 already skips
				// that file's saving there, and this check then stops the remaining files.
				if (measureCanceled) { return ; }

			}
		} 

	}

/*
 * 処理03
 */
	private void process03(String strReport00,
							TriPointTile triPointTile,
							File infLas, 
							File outLasNormal,
							File outLasNeedle,
							File outShpFile,
							CheckInfo checkInfo,
							CheckInfo info)
	{
		// The list is preallocated for ten million points and filled only by processLasPoint while
		// readLasFile below runs. The finally block drops it once this file is done.
		arrayListLasPoint = new ArrayList(10000000) ;
		try {

// LASを読み込む
			measureString0 = strReport00 + "リード" ;
			LASReader lasReader = new LASReader() ;
			LandFrame parentFrame = appMediator.getLandFrame() ;
			// Passing this as the LASContainer makes the reader deliver each point to
			// processLasPoint instead of returning them.
			lasReader.readLasFile(infLas,
								this,
								landReport,
								false,
								parentFrame) ;
// 対象範囲内にLASがあるかないか
			if (arrayListLasPoint.isEmpty()) {
				// The list is also empty when every point failed the coordinate transformation in
				// processLasPoint, because those points are never added.
				landReport.report(Reportable.WARNING, 
									infLas.getAbsolutePath() 
									+ " 指定された範囲内にポイントがありません") ;
				return ;
			}

// いったんLASPoint[]に変換する
			Object[] objectTemp = arrayListLasPoint.toArray() ;
			LASPoint[] lasPoint0 = new LASPoint[objectTemp.length] ;
			System.arraycopy(objectTemp, 0, lasPoint0, 0, objectTemp.length) ;

// レポートの最終行を表示する
			appMediator.showReportLastRow() ;

// LASから針を排除する
			if (measureCanceled) { return ; }
			// process04 leaves each point's DataSet status as needle, not needle or unjudged. The
			// following saves depend on that status.
			process04(strReport00,
						triPointTile, 
						infLas,
						lasPoint0,
						checkInfo,
						info) ;

// LASを保存する
			if (measureCanceled) { return ; }
			// A cancel before this point writes no file at all. The normal LAS is written first,
			// then the needle LAS, then the shapefile.
			processSaveLas(lasReader, lasPoint0, 
							STATUS_NOT_NEEDLE,
							outLasNormal) ;

// LASを保存する
			processSaveLas(lasReader, lasPoint0, 
							STATUS_IS_NEEDLE,
							outLasNeedle) ;

// SHPを保存する
			processSaveShp(lasPoint0, outShpFile) ;

			appMediator.showReportLastRow() ;
		} finally {
			// Clearing the field here as well as in process01 releases the list after each file of
			// a folder batch, not only at the end.
			arrayListLasPoint = null ;
		}
	}

/**
 * 処理04 LASから針を排除する
 * 
 * @param strReport00 報告書
 * 
 * @param triPointTile ポリゴン
 * 
 * @param infLas 処理対象のLASファイル
 * 
 * @param lasPoint0 LASPoint[]
 * 
 * @param checkInfo 出力用
 * 
 * @param info 確認用
 */
	private void process04(String strReport00,
							TriPointTile triPointTile,
							File infLas,
							LASPoint[] lasPoint0,
							CheckInfo checkInfo,
							CheckInfo info)
	{
		Chk.wrt("LASFilteringNoise1Action::process04 "
				+ "lasPoint0.length = " + Fmt.insertComma(lasPoint0.length)) ;

// 内側は有効、外側は無効
		boolean isPolygonInside = lasFilteringNoise1Dialog.isPolygonInside() ;

// 内側は無効、外側は有効
		boolean isPolygonOutside = lasFilteringNoise1Dialog.isPolygonOutside() ;

// 繰り返し回数
		int repeatNumber = lasFilteringNoise1Dialog.getRepeatNumber(landReport) ;

// temporaryをセットする
		for (int ii = 0 ; ii < lasPoint0.length ; ii++) {
			// A new DataSet starts at STATUS_YET with isTarget true and replaces whatever
			// temporary object the point carried. Each file therefore starts with no verdicts.
			DataSet dataSet = new DataSet() ;
			lasPoint0[ii].setTemporary(dataSet) ;
		}

// LASの範囲を取得する
		Rect3d extent00 = new Rect3d() ;
		// The grid below covers this XY extent of all points, including points later excluded by
		// the polygon.
		extent00.expand(lasPoint0) ;

// 何回に分けて処理するか count0
		int count0 = lasPoint0.length / POINT_NUMBER_PER_TILE ;
		Chk.wrt("LASFilteringNoise1Action::process04 " + "count0 = " + count0) ;

// 外側の範囲を広げる
		int count3 = (int)(Math.sqrt(count0 + 1) + 1) ;
		Chk.wrt("LASFilteringNoise1Action::process04 " + "count3 = " + count3) ;

// 内側の範囲
		double deltaX00 = (extent00.maxX - extent00.minX) / count3 ;
		double deltaY00 = (extent00.maxY - extent00.minY) / count3 ;

// ポインタ
		int pointer = 0 ;

// 進行状況表示
		measureCountAll = count3 * count3 ;
		measureCountCurrent = 0 ;

// 繰り返し回数の分だけループを回す
for (int ii = 0 ; ii < repeatNumber ; ii++) {

// 2度目以降のループに入ったらDataSet.statusをSTATUS_NOT_NEEDLEから戻す
		for (int jj = 0 ; jj < lasPoint0.length ; jj++) {
			// Points judged not-needle in the previous pass go back to STATUS_YET, so they are
			// judged again against networks that no longer contain the needles just removed.
			// Needles stay needles, and an unknown status aborts process04.
			DataSet dataSet = (DataSet)lasPoint0[jj].getTemporary() ;
			switch (dataSet.status) {
				case STATUS_YET :
				case STATUS_IS_NEEDLE :
					// 何もしない
					break ;

				case STATUS_NOT_NEEDLE :
					// STATUS_NOT_NEEDLEを戻す
					dataSet.status = STATUS_YET ;
					break ;

				default :
					ErrorLog.println("LASFilteringNoise1Action"
							+ "::process04 unknown dataSet.status = " 
							+ dataSet.status) ;
					return ;
			}
		}

// カウント数
		int countSet0 = 0 ;

		// Tiles are visited row by row from the minimum corner. Within a pass, a point decided in
		// an earlier tile is skipped by later tiles through its status.
		for (int yy = 0 ; yy < count3 ; yy++) {
			for (int xx = 0 ; xx < count3 ; xx++) {
				pointer++ ;
				measureString0 = infLas.getName() 
									+ " 分割処理　" 
									+ pointer + " / " + count3 * count3 ;
				measureCountCurrent++ ;

// 内側の範囲
				Rect2d rect010 = new Rect2d(extent00.minX + deltaX00 * xx,
										extent00.minY + deltaY00 * yy,
										extent00.minX + deltaX00 * (xx + 1),
										extent00.minY + deltaY00 * (yy + 1)) ;
// 範囲を多角形に変換する
				if (ii == 0) {
					Polyline3d polyline3d = rect010.createPolyline3d() ;
					// The tile outlines are added to checkInfo only in the first pass, because the
					// grid is the same in every pass.
					checkInfo.addInfo(pointer, "分割の範囲", 
									polyline3d, rect010.createPoint3d(), polyline3d) ;
				}

// 外側の範囲
				Rect2d rect020 = new Rect2d(rect010.minX - deltaX00 * RATIO_REFER_NEXT,
										rect010.minY - deltaY00 * RATIO_REFER_NEXT,
										rect010.maxX + deltaX00 * RATIO_REFER_NEXT,
										rect010.maxY + deltaY00 * RATIO_REFER_NEXT) ;

// 内と外を合わせて範囲から外れたLASPointを排除する
				ArrayList<LASPoint> arrayListLasPoint1 = new ArrayList(lasPoint0.length) ;
				// Every tile scans the whole point array, so one pass costs about tiles times
				// points containment checks.
				for (int kk = 0 ; kk < lasPoint0.length ; kk++) {

// DataSet.status
					DataSet dataSet = (DataSet)lasPoint0[kk].getTemporary() ;
					// Needles from earlier tiles or passes are left out of the network, so their
					// neighbours can themselves be judged as spikes once the taller point is gone.
					if (dataSet.status == STATUS_IS_NEEDLE) { continue ; }

// 外側の範囲に入っているのならば収集し、処理する
					if (!rect020.isInside(lasPoint0[kk].getX(), lasPoint0[kk].getY())) { 
						continue ; 
					}

// ポリゴンがセットされているとき
					if (triPointTile != null) {
						
						// With a polygon set, points on the excluded side are flagged with
						// setTargetFalse and never enter a network. They therefore keep STATUS_YET
						// through every pass. If neither side option is on, every point passes.
						if (triPointTile.isInTriangle(lasPoint0[kk].getX(),
													lasPoint0[kk].getY())) {
// ポリゴンの内側の場合

// ポリゴンの内側は対象にしない
							if (isPolygonOutside) {
								dataSet.setTargetFalse() ;

// ここから先に進めない
								continue ;
							}
						} else {
// ポリゴンの外側の場合

// ポリゴンの外側は対象にしない
							if (isPolygonInside) {
								dataSet.setTargetFalse() ;

// ここから先に進めない
								continue ;
							}
						}
					} 

// 外側の範囲
					arrayListLasPoint1.add(lasPoint0[kk]) ;
				}

// 内と外に点群があるのならば処理する
				if (arrayListLasPoint1.isEmpty()) { continue ; }

// いったんLASPoint[]に変換する
				LASPoint[] lasPoint1 = LASPointUtil
										.systemArraycopy(arrayListLasPoint1) ;

				// lasPoint1 holds the tile's points plus its margin, minus needles and
				// polygon-excluded points.
				Chk.wrt("LASFilteringNoise1Action::process04 " 
						+ "xx=" + xx + " yy=" + yy + " "
						+ "lanPoint1.length=" 
						+ Fmt.insertComma(lasPoint1.length)) ;

// 範囲内の針の点数
				int countDelete = process05(rect010, lasPoint1, info) ;
				// countSet0 sums the new needles over all tiles of this pass and decides whether
				// another pass runs.
				if (countDelete > 0) { countSet0 += countDelete ; }
			}
		}

		Chk.wrt("LASFilteringNoise1Action::process04 " 
										+ "ii=" + ii + " "
										+ "countSet0 = " 
										+ Fmt.insertComma(countSet0)) ;

// 繰り返し回数を表示する
		if (repeatNumber > 1) {
			// A pass that finds no new needles ends the repetition early, because the next pass
			// would rebuild the same point sets and networks.
			landReport.report(Reportable.REPORT, 
								" 繰り返し " + (ii + 1) + " / " + repeatNumber
								+ "  "
								+ "針のポイント数 = "
								+ Fmt.insertComma(countSet0)) ;
			appMediator.showReportLastRow() ;
		}

// ゼロのときは終了する
		if (countSet0 <= 0) { break ; }
	}
	}

/**
 * 処理05 範囲内の針を排除する
 *
 * @param rect1 内側の範囲
 *
 * @param lasPoint LASPoint[]
 * 
 * @param info 確認用
 *
 * @return 針と判定した点数
 */
	private int process05(Rect2d rect1, LASPoint[] lasPoint,
							CheckInfo info)
	{
		// Sets of four or fewer points are skipped without building a network. Their points stay
		// STATUS_YET in this pass and end up in the normal output unless a later pass judges them.
		Chk.wrt("LASFilteringNoise1Action::process05 "
				+ "lasPoint.length=" + Fmt.insertComma(lasPoint.length)) ;

// 小さなグループは排除する
		if (lasPoint.length <= 4) { return 0 ; }

// ネットワークを作成する
		double scaleLine ;
		// The factor follows the expected point spacing: 100 for about 1 cm, 10 for about 10 cm,
		// and 1 for about 1 m or more.
		if (lasFilteringNoise1Dialog.isPointInterval00010()) {
			scaleLine = SCALINE_RATIO_100 ;	// 1cm前後
		} else if (lasFilteringNoise1Dialog.isPointInterval00100()) {
			scaleLine = SCALINE_RATIO_010 ;	// 10cm前後
		} else {
			scaleLine = SCALINE_RATIO_001 ;	// 1m前後か、それ以上
		}

		// The network is built from the tile and margin points together. The holdLower flag is the
		// option that process02 reports as which Z to keep for equal XY.
		NetWork netWork = LASPointUtil.createNetWorkHighDensity(
				lasPoint,
				scaleLine,
				lasFilteringNoise1Dialog.isHoldLower(),
				"",
				appMediator.getLandFrame()) ;
		// A failed network counts as zero needles for this tile. Its points stay unjudged in this
		// pass.
		if (netWork == null) {
			ErrorLog.println("LASFilteringNoise1Action::process05 "
									+ "null netWork") ;
			return 0 ;
		}

// 右肩上り又は右肩下がり
		boolean isUpwardDownwardUpward 
					= lasFilteringNoise1Dialog.isUpwardDownwardUpward() ;

// 角度
		double angle = lasFilteringNoise1Dialog.getAngleDegree() ;

// ネットノードを取得する
		NetNode[] netNode00 = netWork.getNetNodeArray() ;
// 点ごとの設定
		int pointer = 0 ;
		// process06 returns true only for a node newly marked as a needle, so the count excludes
		// margin nodes and points already decided.
		for (int mm = 0 ; mm < netNode00.length ; mm++) {
			if (process06(rect1, netNode00[mm],
							isUpwardDownwardUpward,
							angle,
							info)) {
				pointer++ ;
			}
		}

// 針の数
		return pointer ;
	}

/**
 * 処理06 針であるならば対地角などを設定する
 * 
 * @param rect1 拡張なしの範囲
 * 
 * @param netNode0 ネットノード
 * 
 * @param isUpwardDownwardUpward true:右肩上り又は右肩下がり
 * 
 * @param angle 角度
 * 
 * @param info 確認用
 * 
 * @return true:針である false:針ではない
 */
	private boolean process06(Rect2d rect1, 
								NetNode netNode0, 
								boolean isUpwardDownwardUpward,
								double angle	,
								CheckInfo info)
	{
// 拡張なしの範囲に入っていない場合は処理しない
		double xx = netNode0.getCoordX() ;
		// Bounds are inclusive, so a node on a line shared by two tiles is judged by whichever
		// tile comes first. The status check below keeps the other tile from judging it again.
		double yy = netNode0.getCoordY() ;
		if (rect1.minX > xx || xx > rect1.maxX 
				|| rect1.minY > yy || yy > rect1.maxY) {
// 含まれていない場合
			return false ;
		}

// 対応するLASPointを取得する
		Object objectTemp = netNode0.getSource() ;
		// The node's source must be the LASPoint it was built from, because the verdict is stored
		// in that point's DataSet.
		if (objectTemp == null) {
			ErrorLog.println("LASFilteringNoise1Action::process06 "
									+ "null object") ;
			return false ;
		}
		if (!(objectTemp instanceof LASPoint)) {
			ErrorLog.println("LASFilteringNoise1Action::process06 "
									+ "object is not LASPoint") ;
			return false ;
		}
		LASPoint lasPoint = (LASPoint)objectTemp ;

		DataSet dataSet = (DataSet)lasPoint.getTemporary() ;
		// Only unjudged points are tested. This also stops a point from being judged twice in one
		// pass.
		if (dataSet.status != STATUS_YET) { return false ; }

// 反対側の頂点
		NetNode[] netNode10 = netNode0.getOppositeNode() ;
		// The opposite nodes are the neighbours the slope test runs against. Their total count is
		// the reference for the judging modes below.
		if (netNode10 == null || netNode10.length == 0) {
			ErrorLog.println("LASFilteringNoise1Action::process06 "
									+ "null netNode1") ;
			return false ;
		}

// 条件を満たす反対側の頂点の数
		int countSet10 = 0 ;
		// A neighbour counts only when the slope from it to the node passes the test. In rising
		// mode, a node 2.0 m above a neighbour 1.0 m away horizontally gives atan2(2, 1) of about
		// 63.4 degrees. That counts with an angle of 60 but not with 70. Falling mode applies the
		// same test to the negated angle when the node lies below the neighbour.
		for (int ll = 0 ; ll < netNode10.length ; ll++) {
			// A node that lists itself is skipped and does not add to the count.
			if (netNode10[ll] == netNode0) { 
				Chk.wrt("LASFilteringNoise1Action::process06 "
									+ "netNode1 same netNode0") ;
				continue ; 
			}

// 高さ
			double deltaZ = netNode0.getCoordZ() - netNode10[ll].getCoordZ() ;

// 右肩上り又は右肩下がりの場合
			if (isUpwardDownwardUpward) {
// 右肩上りの場合
				if (deltaZ <= 0.0) { continue ; }
			} else {
// 右肩下がりの場合
				if (deltaZ >= 0.0) { continue ; }
			}

// 傾き角を計算する
			double deltaX = netNode0.getCoordX() - netNode10[ll].getCoordX();
			double deltaY = netNode0.getCoordY() - netNode10[ll].getCoordY();
			double deltaDistance 
					= Math.sqrt(deltaX * deltaX + deltaY * deltaY) ;
// 点と点とが重なっている場合
			if (deltaDistance == 0.0) { 
				Chk.wrt("LASFilteringNoise1Action::process06 "
														+ "dd is zero") ;
				continue ; 
			}

			double degreeThis = Math
					.toDegrees(Math.atan2(deltaZ, deltaDistance)) ;
// 右肩上り又は右肩下がりの場合
			if (isUpwardDownwardUpward) {
// 右肩上りの場合
				if (degreeThis <= angle) { continue ; }
			} else {
// 右肩下がりの場合
				if (-degreeThis <= angle) { continue ; }
			}

// 無視しない
			countSet10++ ;
		}

// 判定
		if (lasFilteringNoise1Dialog.isJudgeAll()){ 
			// For "all", every neighbour must count. "Minus one" needs at least n - 1 counted and
			// more than n / 2 (integer division). For n = 6 that is 5, and for n = 3 it is 2.
			// "Minus two" for n = 6 needs 4, but for n = 3 the half rule raises it to 2. A failing
			// node becomes STATUS_NOT_NEEDLE only until the next pass resets it.
			if (countSet10 < netNode10.length) {
// 処理しない
				dataSet.status = STATUS_NOT_NEEDLE ;
				return false ;
			}
		} else if (lasFilteringNoise1Dialog.isJudgeMinusOne()) {
			if (countSet10 < netNode10.length - 1 
								|| countSet10 <= netNode10.length / 2) {
// 処理しない
				dataSet.status = STATUS_NOT_NEEDLE ;
				return false ;
			}
		} else if (lasFilteringNoise1Dialog.isJudgeMinusTwo()) {
			if (countSet10 < netNode10.length - 2 
								|| countSet10 <= netNode10.length / 2) {
// 処理しない
				dataSet.status = STATUS_NOT_NEEDLE ;
				return false ;
			}
		} else {
			// An unknown mode leaves the node at STATUS_YET and counts no needle.
			ErrorLog.println("LASFilteringNoise1Action::process06 "
									+ "unknown") ;
			return false ;
		}

// 以降の処理の対象外とする
		dataSet.status = STATUS_IS_NEEDLE ;

// ポイントの配列
		Point3d[] point3d = new Point3d[netNode10.length] ;
		// After the node is marked as a needle, its neighbours' coordinates are kept in the
		// DataSet. processSaveShp draws one line to each of them, and a non-null point3d is what
		// marks a needle there.
		for (int ll = 0 ; ll < netNode10.length ; ll++) {
			point3d[ll] = new Point3d(netNode10[ll].getCoordX(),
										netNode10[ll].getCoordY(),
										netNode10[ll].getCoordZ()) ;
		}
		dataSet.point3d = point3d ;

// 多角形を表示する
		if (lasFilteringNoise1Dialog.isOptionShowConfirm()) {
// ポイント
			Point3d point00 = new Point3d(netNode0.getX(),
										netNode0.getY(),
										netNode0.getZ()) ;

			// consecutiveConfirm advances once per needle, so all of that needle's lines share one
			// confirmation entry id.
			consecutiveConfirm++ ;

// 表示したいものを追加する
			for (int ii = 0 ; ii < point3d.length ; ii++) {

// 度
				double degree ;
				{
// 傾き角を計算する
					double deltaX = netNode0.getCoordX() - netNode10[ii]
													.getCoordX() ;
					double deltaY = netNode0.getCoordY() - netNode10[ii]
													.getCoordY() ;
					double deltaDistance 
							= Math.sqrt(deltaX * deltaX
											+ deltaY * deltaY) ;
					double deltaZ 
					= netNode0.getCoordZ() - netNode10[ii].getCoordZ() ;
					// The angle is recomputed here for every neighbour, including those that
					// failed the test, so the label shows each neighbour's actual slope.
					degree = Math.toDegrees(Math.atan2(deltaZ,deltaDistance)) ;
				}

				Polyline3d polyline3d = new Polyline3d(2) ;
				polyline3d.add(netNode0.getX(), netNode0.getY(), netNode0.getZ()) ;
				polyline3d.add(netNode10[ii].getX(), 
								netNode10[ii].getY(), 
								netNode10[ii].getZ()) ;
				// Each entry names the neighbour's position in the list and its slope to one
				// decimal, e.g. "針のポイント 2/5 63.4度".
				info.addInfo(consecutiveConfirm, 
						"針のポイント " + (ii + 1) + "/" + netNode10.length
						+ " " + Fmt.fmt(degree, 1) + "度", 
							polyline3d, point00, polyline3d) ;
			}
		}

		return true ;
	}

/*
 * 以下はLASContainer実装のためのメソッド
 */
/**
 * LASPointを作成してリストに登録する
 * 
 * @param header LASのヘッダ
 * 
 * @param xx X座標
 * @param yy Y座標
 * @param z Z座標
 * 
 * @param intensity 反射強度
 * @param returnFlags リターンのフラグ
 *
 * @param classification クラス
 * @param scanAngle スキャンアングル
 * @param userData ユーザデータ
 * @param edgeFlags エッジのフラグ
 *
 * @param pointSourceId ソースID
 * @param sequence 順番
 *
 * @param gpsTime GPSタイム
 * @param red レッド
 * @param green グリーン
 * @param blue ブルー
 * @param nir NIR
 * @param waveInfo ウェーブインフォ
 */
	@Override
	public void processLasPoint(LASHeader header,
								double xx, double yy, double z, 
								int intensity,
								byte returnFlags,
								byte classification,
								byte scanAngle,
								byte userData,
								byte edgeFlags,
								short pointSourceId,
								int sequence,
								double gpsTime, 
						
								int red, int green, int blue, int nir,
								byte[] waveInfo)
	{

// 平面直角座標系に変換する
		if (isTransformBlToXy) {

// 緯経度から座標値に変換する
			if (!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {
				// A point whose transformation fails is logged and dropped, so it appears in none
				// of the outputs.
				ErrorLog.println("LASFilteringNoise1Action::processLasPoint "
									+ "fail coordSystemNumber=" 
									+ coordSystemNumber + " "
									+ "xx=" + xx + " yy=" + yy) ;
				return ;
			}
// X座標
			xx = BL2XY.coordinateX ;
// Y座標
			yy = BL2XY.coordinateY ;
		}

		LASPoint lasPoint 
					= new LASPoint(header,
									xx, yy, z, 
									intensity, 
									returnFlags, classification, scanAngle, userData, edgeFlags,
									pointSourceId, sequence,
									gpsTime,
									red, green, blue, nir, waveInfo) ;
		// The list exists only while process03 runs, so this callback depends on being invoked
		// from the readLasFile call there.
		arrayListLasPoint.add(lasPoint) ;
	}

/**
 * LASファイルをセーブする
 * 
 * @param lasReader LASReader
 * 
 * @param lasPoint0 LASPoint配列
 *
 * @param status STATUS_NOT_NEEDLE:針ではない
 * STATUS_IS_NEEDLE:針である
 * 
 * @param outLas 出力LASファイル
 */
	private void processSaveLas(LASReader lasReader,
								LASPoint[] lasPoint0,
								int status,
								File outLas)
	{
		// A null file means this output was not requested.
		if (outLas == null) { return ; }

// 確認
if (status == STATUS_NOT_NEEDLE) {
// This count of polygon-excluded points is only written to the debug log and does not affect what
// is saved.
int countFlae = 0 ;
for (int nn = 0 ; nn < lasPoint0.length ; nn++) {
	DataSet dataSet = (DataSet)lasPoint0[nn].getTemporary() ;
	if (dataSet.isTargetFalse()) { countFlae++ ; }
}
Chk.wrt("LASFilteringNoise1Action::processSaveLas "
		+ "countFlae = " + Fmt.insertComma(countFlae)) ;
}

// ArrayListに変換する
		ArrayList<LASPoint> arrayListLasPoint0 
							= new ArrayList(lasPoint0.length) ;
		for (int ii = 0 ; ii < lasPoint0.length ; ii++) {
			DataSet dataSet = (DataSet)lasPoint0[ii].getTemporary() ;
			// The normal output also takes points that were left out by the polygon
			// (isTargetFalse). They never enter a network and keep STATUS_YET. Points still at
			// STATUS_YET with isTarget true were never judged and also go to the normal file.
			if (dataSet.status == status) {
				// For the needle output, only points with STATUS_IS_NEEDLE are collected.
				arrayListLasPoint0.add(lasPoint0[ii]) ;
			} else if (status == STATUS_NOT_NEEDLE) {
				if (dataSet.isTargetFalse() || dataSet.status == STATUS_YET) {
					arrayListLasPoint0.add(lasPoint0[ii]) ;
				}
			}
		}
		// No file is written when no point matches, e.g. a needle LAS for a cloud without needles.
		if (arrayListLasPoint0.isEmpty()) { return ; }

// いったんLASPoint[]に変換する
		LASPoint[] lasPoint1 = LASPointUtil
							.systemArraycopy(arrayListLasPoint0) ;

// LASのヘッダを取得する
		LASHeader srcHeader = lasReader.getLasHeader() ;

// Generation Software の情報を元のファイルから引き継ぐ
		byte[] generationSoft = null ;
		// Without the option, null is passed instead of the source header's generation-software
		// bytes.
		if (lasFilteringNoise1Dialog.isGenerationSoftwareOpen()) { 
			generationSoft = srcHeader.getGenerationSoftware0() ;
		}

// 使う情報
		long nVlrs = srcHeader.getNumberOfVariableLengthRecords() ;	// VLRの数
		// The VLR count and bytes are taken over unchanged from the source header.
		byte[] nullVlr = srcHeader.getValiableLengthRecord() ;	// VLR
// 使う情報

		int recordLength = srcHeader.getPointDataFormatID1() ;

		measureString0 = "保存 "  + outLas.getAbsolutePath() ;

// 本体
		LASWriter writer = new LASWriter() ;
		// The writer receives the filtered points with the source header settings. The returned
		// count is reported only when it is positive.
		int count00 = writer.saveLasFile1(srcHeader,
										lasPoint1,
										generationSoft,
										nVlrs,
										recordLength,
										nullVlr,
										outLas,
										hasLicense,
										this) ;
		if (count00 > 0) {
			landReport.reportSave(outLas, 
					"点数=" + Fmt.insertComma(count00)) ;
		}

		appMediator.showReportLastRow() ;
	}

/**
 * SHPファイルを保存する
 * 
 * @param lasPoint0 LASデータ
 * 
 * @param outShp 出力SHPファイル
 */
	private void processSaveShp(LASPoint[] lasPoint0, File outShp)
	{
		// A null file means no shapefile was requested.
		if (outShp == null) { return ; }

// 作成データ
		String[] fieldnames = new String[1] ;
		char[] fieldtypes = new char[1] ;
		int[] fieldlengths = new int[1] ;
		int[] fieldDecimals = null ;
		int[] tileCode = null ;
		int[] standardElevation = null ;
		fieldnames[0] = SHAPE_FILED_POINT_COUNT ;
		fieldtypes[0] = 'N' ;
		// The single numeric attribute holds each needle's neighbour count. A width of 3 digits
		// allows values up to 999.
		fieldlengths[0] = 3 ;

// SHPファイルに保存する
		SHPData data00 = new SHPData(13,
									outShp.getName(),
									outShp.getAbsolutePath(),
									fieldnames, 
									fieldtypes,
									fieldlengths, 
									tileCode,
									fieldDecimals, 
									standardElevation, 
									landReport) ;
		// The data must be made editable before records are added in the loop below.
		data00.setEditable() ;

// データ
		int pointer = 0 ;
		for (int ii = 0 ; ii < lasPoint0.length ; ii++) {
			DataSet dataSet = (DataSet)lasPoint0[ii].getTemporary() ;
			// Only points that process06 marked as needles have point3d set; all other points are
			// skipped.
			if (dataSet.point3d == null) { continue ; }

// ポイント
			Point3d[] point3d = dataSet.point3d ;

// 属性
			SHPRecord record00 = data00.createNewRecord() ;
			// One record per needle carries its neighbour count and one two-point line from the
			// needle to each neighbour.
			record00.setAttributeInt(SHAPE_FILED_POINT_COUNT, point3d.length) ;

			for (int jj = 0 ; jj < point3d.length ; jj++) {
				Polyline3d polyline3d = new Polyline3d(2) ;
				polyline3d.add(lasPoint0[ii].getX(), lasPoint0[ii].getY(), 
												lasPoint0[ii].getZ()) ;
				polyline3d.add(point3d[jj].x, point3d[jj].y, point3d[jj].z) ;

// ラインデータ
				SHPPolyline shpPolyline 
						= new SHPPolyline(polyline3d,
										true, 
										false, 
										record00) ;
// 追加する
				record00.addElement(shpPolyline) ;
			}
			data00.addRecord(record00) ;
			pointer++ ;
		}

// SHPファイルを保存する
		boolean isNonLic = !hasLicense ;
		// The shapefile is written only when at least one needle was found, and the
		// missing-license flag goes along to the writer.
		if (pointer > 0) {
			SHPWriteUtil.writeShpFile(data00,
										outShp,
										landReport,
										"レコード数=" + Fmt.insertComma(pointer),
										isNonLic) ;
		}


	}

/**
 * 座標値の確認済みデータ
 */
	private class DataSet
	{
/** true:対象 */
		private boolean isTarget = true ;
/**
 * 状態 STATUS_YET STATUS_NOT_NEEDLE STATUS_IS_NEEDLE
 */
		int status = STATUS_YET ;

/**
 * 針のポイント
 */
		Point3d[] point3d = null ;

/**
 * コンストラクタ
 */
		DataSet()
		{
		}

/**
 * 対象外としてセットする
 */
		void setTargetFalse()
		{
			// No method sets isTarget back to true, and the flag is not reset between passes. Only
			// the new DataSet that process04 creates for each file starts it over.
			isTarget = false ;
		}

/**
 * 対象外か
 * 
 * @return true:対象外
 */
		boolean isTargetFalse()
		{
			// Returns the inverse of isTarget, so it is true only after setTargetFalse has been
			// called.
			if (isTarget) { return false ; }
			return true ;
		}

	}
}
