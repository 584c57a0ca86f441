/*
 * Measures where LAS point clouds leave gaps inside an area read from a polygon SHP file or a DXF
 * file with closed polylines. The area is cut into square cells, one sampling pitch wide, and each
 * cell's points are counted. Counts are kept per LAS file and for all files together. Cells with
 * no points and cells with points are each merged into polygons and saved as SHP and DXF, and a
 * CSV row of missing rates is written. KML output and check/edit entries are made only for the
 * all-files result. A run goes process00 → process01 → process02 → process10 (area tile) →
 * process20/21/22 → process30/31 → the save methods, while LASReader calls back processLasPoint
 * once per point. The maps, tile and bounding box live in fields, so they must be set up before
 * any LAS file is read.
 */
package ixdefen.main.las;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetWork;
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
 * LASファイルの読み込み機能のあるアクション
 * ※LASContainerインターフェースの実装
 */
public class LASToMissingData0Action extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	public final static String MENU_NAME = "欠測範囲抽出(.las)";
	
	/** レイヤー名 外周 */
	private final static String LAYER_NAME_OUTER = "OUTER";
	/** レイヤー名 内周 */
	private final static String LAYER_NAME_INNER = "INNER";

	/**
	 * Set in process21 from the dialog before any LAS file is read; processLasPoint checks it for
	 * every point.
	 */
	private boolean isTransformBlToXy = false; // BL座標を平面直角座標へ変換する
	private int coordSystemNumber = 0; // 平面直角座標系番号 ※isTransformBlToXy=trueの時のみ有効
	/**
	 * Holds the cells for the LAS file being read, keyed by createKey. process22 makes a new map
	 * for each file and seeds it with empty cells. process01's finally block drops it.
	 */
	private HashMap hashMapDestinationOne; // 差分格納用のHashMap
	/**
	 * Holds the cells for all files together. process02 seeds it once, before the files are read,
	 * and every file's points add to the same DataSet objects.
	 */
	private HashMap hashMapDestinationAll; // 差分格納用のHashMap
	/**
	 * Bounds of every point read, including points outside the area. process22 resets it,
	 * processCheckInfo reads it during the all-files pass, and process22 then sets it to null.
	 */
	private Rect3d rect3dWhole; // 全データの範囲
	/**
	 * Area tile built by process10. initializeDestination and processLasPoint both use it, so it
	 * must be non-null before the seeding and the reading start.
	 */
	private TriPointTile triPointTilePrivate = null; // ワークエリア

	/**
	 * Created lazily by processDialog or processDialogForBatch and kept afterwards. Every process
	 * method reads its settings, so one of those two must run first.
	 */
	private LASToMissingData0Dialog lasToMissingData0Dialog; // コンストラクター引数にthisが必要なため、フィールドとする
	
	/**
	 * コンストラクター
	 * @param hasLicense ライセンス
	 * @param appMediator メインフレーム
	 */
	public LASToMissingData0Action(boolean hasLicense,AppMediator appMediator){
		super(MENU_NAME,hasLicense,appMediator);
	}
	
	/**
	 * ライセンスの確認
	 */
	private void processCheckLicense(){
		// 特定オプションのユーザーはいつでも実行できる
		if ( OptOpt.optionAerotech() == true ) {
			// This method can only grant the license, never take it away. Once either check
			// passes, hasLicense stays true for the rest of this object's life.
			this.hasLicense = true;
		}
		// ライセンスが有効な場合
		if ( AppOpt.isLicenseOK() == true ) {
			this.hasLicense = true;
		}
	}
	
	/**
	 * 対話式の場合
	 */
	@Override
	public boolean processDialog(){
		// The license check runs first, so a user who has the option or a valid license is never
		// asked to confirm.
		processCheckLicense();
		if ( this.hasLicense == false ) {
			String methodName = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータしか保存しません";
			// If the user declines the limited-save warning, processDialog returns false and
			// nothing is processed. If the user accepts, the save methods pass isNotReg=true to
			// the writers.
			if ( appMediator.showConfirmDialog(methodName, message) == false ){
				return false;
			}
		}
		// 検測項目番号はバッチではユーザーが入力する。
		// 対話式ではユーザーは入力できないので、クラス番号名を入れておく
		String kenIsTokuKubunNumber = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is built with no parent directory, packed and centred. Later
		// calls only reinitialize it, so the size and position chosen the first time are kept.
		if ( lasToMissingData0Dialog == null ) {
			lasToMissingData0Dialog = new LASToMissingData0Dialog(MENU_NAME,kenIsTokuKubunNumber,null,appMediator);
			lasToMissingData0Dialog.initialize();
			lasToMissingData0Dialog.pack();
			lasToMissingData0Dialog.setLocationToCenter(landFrame);
		} else {
			lasToMissingData0Dialog.initialize();
		}
		lasToMissingData0Dialog.setVisible(true);
		// Only the dialog's OK result lets processing go ahead.
		if ( lasToMissingData0Dialog.isOK() == false ) { // ここが確定(密度ダイヤログのOKボタン)
			return false;
		}

		return true;

	}
	
	/**
	 * バッチの場合
	 */
	public void processDialogForBatch(File parentDirectory,Reportable batchReport){
		// The batch path shows no dialog and asks for no confirmation. It only prepares the dialog
		// so its settings can be read later.
		processCheckLicense();
		// 検測項目番号はバッチではユーザーが入力する。
		// 対話式ではユーザーは入力できないので、クラス番号名を入れておく
		String kenIsTokuKubunNumber = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if ( lasToMissingData0Dialog == null ) {
			lasToMissingData0Dialog = new LASToMissingData0Dialog(MENU_NAME,kenIsTokuKubunNumber,parentDirectory,appMediator);
			lasToMissingData0Dialog.initialize();
			lasToMissingData0Dialog.pack();
			lasToMissingData0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse, updateIni(true, parentDirectory) runs before initialize so the batch
			// folder is applied. On first creation the folder goes through the constructor
			// instead.
			lasToMissingData0Dialog.updateIni(true,parentDirectory);
			lasToMissingData0Dialog.initialize();
		}
	}
	
	/**
	 * 共通処理を呼び出す
	 * @return true
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// 共通処理
		process01(checkInfo,editInfo,rect3dSelected);
		// Returns true whether or not any output was produced; problems are reported only through
		// landReport.
		return true;
	}

	/**
	 * 共通処理
	 * @param checkInfo (NULL可)指摘事項
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 */
	public void process01(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// Missing a license does not stop the run; it only adds a warning here, and the writers
		// mark the output.
		if ( this.hasLicense == false ) {
			String methodName = menuName;
			String errorMessage = "ライセンスが設定されていません";
			landReport.report(Reportable.WARNING,methodName+" - "+errorMessage);
		}

		try {
			process02(checkInfo,editInfo,rect3dSelected);
		} finally {
			// The finally block clears the per-run maps and tile even when process02 throws, so a
			// later run cannot see stale cells or a stale area.
			this.hashMapDestinationOne = null;
			this.hashMapDestinationAll = null;
			this.triPointTilePrivate = null;
		}
	}
	
	/**
	 * 共通処理
	 * @param checkInfo (NULL可)指摘事項
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 */
	private void process02(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// パラメーター（メートル）
	    double densityPitch = lasToMissingData0Dialog.getSamplingPitch();
	    // The pitch is in metres and sets both the width and the height of every square cell.
	    landReport.report(Reportable.REPORT,"サンプリングピッチ（メートル) = "+densityPitch);
		
		// 範囲の取得
	    if ( process10(checkInfo,editInfo,rect3dSelected) == false ) {
	    	return;
	    }
		// process10 returning true always leaves a tile from the SHP path. On the DXF path,
		// createTriPointTile's result is stored without a null check, and this test catches a null
		// there.
		if ( this.triPointTilePrivate == null ) { // ここでは発生しない筈だが
			ErrorLog.println("LASToMissingData0Action::process02 this.triPointTilePrivate is null");
			return;
		}

		// 初期化 これは保存用
		this.hashMapDestinationAll = new HashMap();
		// The all-files map is seeded before any file is read. That way a cell that never gets a
		// point in any file still exists with a count of 0 and is reported as missing.
		initializeDestination(this.hashMapDestinationAll);
	    
		// 処理実体
		process20(checkInfo,editInfo,rect3dSelected);
	}

	/**
	 * 範囲選択のSHPファイルDXFファイルから読み込みTINに変換する
	 * @param checkInfo (NULL可)指摘事項
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 * @return false 読み込みエラー
	 */
	private boolean process10(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// Cleared first so that, if both readers fail, the tile stays null and no tile from an
		// earlier run is used.
		this.triPointTilePrivate = null;

		// 指定ファイルからTINを作成
		if ( process11shp(checkInfo,editInfo,rect3dSelected) == true ) {
			return true;
		}
		if ( process11dxf(checkInfo,editInfo,rect3dSelected) == true ) {
			return true;
		}
		// Reached only when neither file gives a tile; each reader has already reported its own
		// cause, except when its path is empty.
		String errorMessage = "範囲指定のシェープファイルあるいはDXFファイルから範囲が取得できません";
		landReport.report(Reportable.WARNING,errorMessage);
		return false;
	}
	
	/**
	 * 範囲指定（対象とする点群を示す）SHPファイルを読み込んでTIN(実体はTriTile)を作成する
	 * @param checkInfo (NULL可)指摘事項
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 * @return false 未指定あるいは読み込みエラー(landReportに報告済み)
	 */
	private boolean process11shp(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// ユーザーが設定した範囲指定のSHPファイル
		String filePath = lasToMissingData0Dialog.getOpenShp();
		// An unset path is not an error here and gives no warning, so process10 can quietly fall
		// back to the DXF.
		if ( filePath == null || filePath.length() == 0 ) {
			return false;
		}
		// 入力ファイルの読み込み
		File shpFile = new File(filePath);
		if ( shpFile.exists() == false ) { 
			String errorMessage = "範囲指定のシェープファイル「"+shpFile.getAbsolutePath()+"」がありません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		
		SHPData shpData = SHPReadAction.readShpFile(shpFile,appMediator);
		if ( shpData == null ) { 
			String errorMessage = "範囲指定のシェープファイル「"+shpFile.getAbsolutePath()+"」がありません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		// Only polygon shapes can enclose an area, so points and lines are refused.
		if ( shpData.isPolygon() == false ) { 
			String errorMessage = "範囲指定のシェープファイル「"+shpFile.getAbsolutePath()+"」はポリゴンではありません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		// 面積データを処理する
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
		if ( triPointTile == null ) {
			String errorMessage = "範囲指定のシェープファイル「"+shpFile.getAbsolutePath()+"」からTINが作成できません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		// The tile is stored only after every check has passed.
		this.triPointTilePrivate = triPointTile;
		return true;
	}
	
	/**
	 * 範囲指定（対象とする点群を示す）DXFファイルを読み込んでTIN(実体はTriTile)を作成する
	 * @param checkInfo (NULL可)指摘事項
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 * @return false 未指定あるいは読み込みエラー(landReportに報告済み)
	 */
	private boolean process11dxf(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// ユーザーが設定した範囲指定のDXFファイル
		String filePath = lasToMissingData0Dialog.getOpenDxf();
		// As in process11shp, an empty path is silent so that process10 alone reports when both
		// are missing.
		if ( filePath == null || filePath.length() == 0 ) {
			return false;
		}
		// 入力ファイルの読み込み
		File dxfFile = new File(filePath);
		if ( dxfFile.exists() == false ) { 
			String errorMessage = "範囲指定のDXF「"+filePath+"」がありません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile,appMediator);
		if ( dxfData == null ) {
			String errorMessage = "範囲指定のDXF「"+filePath+"」がリードできません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		// DXFは面積データ
		PolygonOutside polygonOutside[] = DXFDataUtil.createPolygonOutside(dxfData,checkInfo);
		// A null result means the DXF gave no polygons, which the message puts down to there being
		// no closed polylines.
		if ( polygonOutside == null ) {
			String errorMessage = "範囲指定DXF「"+filePath+"」に閉じたポリラインがありません";
			landReport.report(Reportable.WARNING,errorMessage);
			return false;
		}
		// 指摘用
		PolygonOutsideUtil.processToCheckInfo(polygonOutside, dxfFile.getName()+"からの外周と内周", checkInfo);
		// 面積データを処理する
		TriPointTile triPointTile = PolygonOutsideUtil.createTriPointTile(polygonOutside);
		// The outer and inner rings from the DXF were recorded into checkInfo just above, before
		// the tile is built from them.
		this.triPointTilePrivate = triPointTile;
		return true;
	}
	
	/**
	 * 範囲点数格納用のHashMapを初期化
	 * @param hashMap　範囲格納用のHashMap
	 */
	private void initializeDestination(HashMap hashMap){
		// パラメーター（メートル）
	    double densityPitch = lasToMissingData0Dialog.getSamplingPitch();
	    // Adding half a pitch places each probe at a cell centre, not on a cell edge. That keeps
	    // floating-point error at the edges from pushing the key into the next cell.
	    double half = densityPitch / 2;
	    // データの領域範囲を取得
	    Rect3d rect3dTin = this.triPointTilePrivate.getRect3d();
	    Rect2d rect2dData = new Rect2d(rect3dTin.minX,rect3dTin.minY,rect3dTin.maxX,rect3dTin.maxY);
	    // The tile's XY bounds are widened by one pitch before the loops so that the grid covers
	    // the area's edges.
	    rect2dData.expandRoundXy(densityPitch,densityPitch);
	    int countInsert = 0;
	    // The loops have no upper count. Each stops when the next centre passes the widened
	    // rectangle's maximum, so a pitch of 0 or less would never stop.
	    for (	int indexY = 0; ; indexY++ ) {
	    	// 領域の中心位置(Y)を取得（初期化用なので、半分ずらす）
			double rectY = rect2dData.minY + densityPitch * indexY + half;
			// Example: minY 10, pitch 2, maxY 15 gives centres at 11, 13 and 15. The next one, 17,
			// breaks out of the loop.
			if ( rectY > rect2dData.maxY ) {
				break;
			}
		    for (	int indexX = 0; ; indexX++ ) {
		    	// 領域の中心位置(X)を取得（初期化用なので、半分ずらす）
				double rectX = rect2dData.minX + densityPitch * indexX + half;
				if ( rectX > rect2dData.maxX ) {
					break;
				}
				// 面積データの内側か判定
				if ( this.triPointTilePrivate.isInTriangle(rectX, rectY) == false ) {
					// Only centres inside the area tile become cells. A cell whose centre falls
					// outside is left out even if part of it overlaps the area.
					continue;
				}
				// 識別用のキーを作成
				String key = createKey(rectX,rectY,densityPitch);
				// すでにデータセットが存在するかチェック
				DataSet dataSet = (DataSet)hashMap.get(key);
				// Example with pitch 2: centre (11, 13) gives key "5_6" and a cell from (10, 12)
				// to (12, 14), count 0. A key already present is left as it is.
				if ( dataSet == null ) {
					// 新規のデータセットを作成
					dataSet = createDataSet(rectX,rectY,densityPitch,key);
					hashMap.put(key, dataSet);
					countInsert++;
				} else {
					// た ぶ ん 無 い 筈
					Chk.wrt("LASToMissingData0Action::initializeDestination alredy");
				}
		    }
	    }
	    // The count is written only to the Chk debug output; it is not reported to the user.
	    Chk.wrt("LASToMissingData0Action::initializeDestination count="+countInsert);
	}
	
	/**
	 * 処理実体
	 * @param checkInfo (NULL可)指摘事項
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 */
	private void process20(CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){
		// In file mode the path names one LAS file. Otherwise it names a folder whose LAS files
		// are all read.
		if ( lasToMissingData0Dialog.isFileOrFolderFile() == true ) {
			// 入力ファイルがファイル
			String filePath = lasToMissingData0Dialog.getOpenLas();
			if ( filePath == null || filePath.length() == 0 ) {
				String message = "入力ファイルが指定されていません";
				landReport.report(Reportable.WARNING,message);
				return;
			}
			// 入力ファイルの読み込み
			File lasFile = new File(filePath);
			if ( lasFile.exists() == false ) { 
				String message = "ファイル["+filePath+"]がありません";
				landReport.report(Reportable.WARNING,message);
				return;
			}
			// A directory given in file mode is refused here and is not scanned for LAS files.
			if ( lasFile.isFile() == false ) { 
				String message = "ファイル["+filePath+"]はファイルではありません";
				landReport.report(Reportable.WARNING,message);
				return; 
			}
			String message = "入力LASファイル "+lasFile.getAbsolutePath();
			landReport.report(Reportable.REPORT,message);
			// A single file is wrapped in a one-element array so process21 handles both modes the
			// same way.
			File fileList[] = new File[1];
			fileList[0] = lasFile;
			process21(fileList,checkInfo,editInfo,rect3dSelected);
		} else {
			// 入力ファイルがフォルダー
			File openFolder = new File(lasToMissingData0Dialog.getOpenLas());
			// フォルダーからlasファイルを抽出
			File fileList[] = LASFileFilter.listLasFiles(openFolder,landReport);
			// A null list stops the run; LASFileFilter has already explained why in landReport.
			if ( fileList == null ) {
				// landReportに報告済み
				return;
			}
			String message = "入力フォルダ= "+openFolder.getAbsolutePath();
			landReport.report(Reportable.REPORT,message);
			process21(fileList,checkInfo,editInfo,rect3dSelected);
		}
	}
	
	/**
	 * 処理実体
	 * @param lasFileList 入力LASファイル（フォルダーからの抽出も含む）
	 * @param checkInfo (NULL可)指摘事項
	 * @param editInfo (NULL可)編集データ
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 */
	private void process21(File lasFileList[],CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){

		// 変換指定
		this.isTransformBlToXy = lasToMissingData0Dialog.isTransformBlToXy(); 
		// 平面直角座標系に変換
		if ( this.isTransformBlToXy == true ) {
			// The system number is kept only when conversion is on; otherwise it is reset to 0.
			this.coordSystemNumber = lasToMissingData0Dialog.getCoordSystemNumber();
		} else {
			this.coordSystemNumber = 0;
		}
		// 変換指定
		if ( this.isTransformBlToXy == true ) {
			landReport.report(Reportable.REPORT,"平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT,"平面直角座標系番号 = "+this.coordSystemNumber);
		} else {
			landReport.report(Reportable.REPORT,"平面直角座標系への変換 = OFF");
		}

		// 欠測率を合計出力
		File rateFile = null;
		PrintStream rateWriter = null;
		String rateFilePath = lasToMissingData0Dialog.getSaveCsv();
		// The CSV is optional; with no path, rateWriter stays null and process30 writes no rates.
		if ( rateFilePath != null && rateFilePath.length() > 0 ) {
			// ファイル書き込みの準備
			rateFile = new File(rateFilePath);
			try{
				FileOutputStream fos = new FileOutputStream(rateFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				// The stream is opened before any file is read, so the header comes first and each
				// row follows as process30 finishes a file.
				rateWriter = new PrintStream(bos);
				// ヘッダーを書き込み
				rateWriter.println("ファイル名,対象メッシュ数,欠測メッシュ数,欠測率(%)");
			} catch( FileNotFoundException e ) {
				String message = rateFile.getAbsolutePath()+"を保存のため開くことができません";
				landReport.report(Reportable.WARNING,message);
				// If the CSV cannot be opened, the whole run stops before any LAS file is read.
				return;
			}
		}

		// 処理実体
		process22(lasFileList,rateWriter,checkInfo,editInfo,rect3dSelected);
		
		// 欠測率ファイルを書き込み
		if ( rateWriter != null ) {
			// Closing flushes the buffered rows. This runs only when process22 returns normally,
			// including after a cancel.
			rateWriter.close();
			landReport.reportSave(rateFile);
		}
		
	}
	
	/**
	 * 処理実体
	 * @param lasFileList 入力LASファイル
	 * @param checkInfo (NULL可)指摘事項
	 * @param editInfo (NULL可)編集データ
	 * @param rect3dSelected 選択範囲 if size() < 2 : 非選択状態
	 */
	private void process22(File lasFileList[],PrintStream rateWriter,CheckInfo checkInfo,CheckInfo editInfo,Rect3d rect3dSelected){

		// Reset for each run; processLasPoint expands it with every point it reads.
		this.rect3dWhole = new Rect3d();

		// リードの実体
		for ( int index = 0; index < lasFileList.length ; index++ ){
			// Progress text in the form "2 / 5 name.las" for the measuring display.
			measureString0 = (index+1)+" / "+lasFileList.length+" "+lasFileList[index].getName();
			// 差分格納用のHashMap
			this.hashMapDestinationOne = new HashMap();
			// 初期化
			initializeDestination(this.hashMapDestinationOne);

			// 入力ファイルの読み込み
	 		LASReader lasReader = new LASReader();
	 		LandFrame landFrame = appMediator.getLandFrame();
			// Passing this as the LASContainer makes the reader call processLasPoint for each
			// point, which fills both maps as the file is read.
			boolean readResult = lasReader.readLasFile(lasFileList[index], this, landReport, true, landFrame);
			// A file that fails to read is reported and skipped. The files after it are still
			// read, and any points it did add stay in the all-files map.
			if ( readResult == false ) {
				landReport.report(Reportable.WARNING,lasFileList[index].getAbsolutePath()+" リードエラー");
			} else {
				// A cancel during reading ends the run here, before that file's results or the
				// all-files results are produced.
				if ( this.measureCanceled == true ) {
					return;
				}
				// ファイル毎の欠測状況
				if ( this.hashMapDestinationOne.isEmpty() == false ) {
					// HashMapの値を配列にする
					Object objectArray[] = this.hashMapDestinationOne.values().toArray();
					// The map's values are copied into a typed array because process30 takes
					// DataSet[].
					DataSet dataSet[] = new DataSet[objectArray.length];
					System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);
					// 欠測をエリア化
					process30(lasFileList[index],dataSet,rateWriter,checkInfo,editInfo);
				}
				// Dropping the per-file map after its output is written frees its cells before the
				// next file is seeded.
				this.hashMapDestinationOne = null;
				appMediator.showReportLastRow();
			}
		}

		// Checked again after the loop so the all-files output is not built after a cancel.
		if ( this.measureCanceled == true ) {
			return;
		}
		// データセットの集計
		if ( this.hashMapDestinationAll.isEmpty() == false ) {
			// HashMapの値を配列にする
			Object objectArray[] = this.hashMapDestinationAll.values().toArray();
			// A null lasFile marks the all-files pass in process30 and the save methods. In that
			// pass the output names come from the "All" dialog paths, and KML and check/edit
			// entries are also made.
			DataSet dataSet[] = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);
			// 欠測をエリア化
			process30(null,dataSet,rateWriter,checkInfo,editInfo);
			
			// 全点数
			long whole = 0;
			// 全面積
			double area = 0;
			// The totals cover every cell in the all-files map, empty ones included. The mean
			// density is therefore points per square metre over the whole gridded area, not only
			// over the cells that have points.
			for ( int index = 0; index < dataSet.length; index++ ) {
				whole = whole + dataSet[index].countPoint;
				area = area + dataSet[index].rect2d.getArea();
			}
			landReport.report(Reportable.REPORT,"全点数 = "+Fmt.insertComma(whole));
			landReport.report(Reportable.REPORT,"全面積 "+Fmt.fmt(area,1)+"　平方メートル");
			// Example: 50,000 points over 200 cells of 1 m² gives 250.000 points per square metre.
			landReport.report(Reportable.REPORT,"平均密度 = "+Fmt.fmt(whole/area,3)+" 点/平方メートル");
		}

		// The caller's selected range grows to cover all points read. This must happen before
		// rect3dWhole is set to null on the next line.
		rect3dSelected.expand(this.rect3dWhole);
		this.rect3dWhole = null;

	}
	
	/**
	 * LASContainerインターフェースに必要なメソッド
	 */
	@Override
	public void processLasPoint(
			LASHeader lasHeader,
			double coordX,
			double coordY,
			double coordZ,
			int intensity, 
			byte andValueReturnNumber, 
			byte andValueNumberOfReturns, 
			byte classification, 
			byte scanAngleRank, 
			byte userData,
			short originId,
			int gpsTimeIndex,
			double pointGpsTime,
			int andValue1, 
			int andValue2,
			int andValue3,
			int andValue4,
			byte extraBytes[]
			){
		if ( this.isTransformBlToXy == true ) {
			// BL2XY returns its result through the static fields coordinateX and coordinateY, so
			// they must be read at once, before any other conversion call.
			boolean boolResult = BL2XY.calcXYDegree(coordX, coordY, this.coordSystemNumber);
			if ( boolResult == false ) {
				ErrorLog.println(
						"LASToMissingData0Action::processLasPoint fail coordSystemNumber="+this.coordSystemNumber+
						" coordX="+coordX+" coordY="+coordY);
				// A point that cannot be converted is logged and dropped; it does not count toward
				// the bounds or any cell.
				return;
			}
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		}
		// The bounds are expanded before the area test, so rect3dWhole covers points outside the
		// area too.
		this.rect3dWhole.expand(coordX,coordY,coordZ);
		
		// 範囲内点群かチェック
		if ( this.triPointTilePrivate.isInTriangle(coordX,coordY) == false ) {
			// Points outside the area tile are ignored for counting.
			return;
		}
				
		// パラメーター（メートル）
	    double densityPitch = lasToMissingData0Dialog.getSamplingPitch();
	    // 識別用のキーを作成
		String key = createKey(coordX,coordY,densityPitch);
		// すでにデータセットが存在するかチェック
		DataSet dataSet0 = (DataSet)this.hashMapDestinationOne.get(key);
		// A point inside the tile can fall in a cell that initializeDestination did not seed,
		// because that cell's centre is outside the area. Such a cell is created here with the
		// point counted.
		if ( dataSet0 == null ) {
			// 新規のデータセットを作成
			dataSet0 = createDataSet(coordX,coordY,densityPitch,key);
			this.hashMapDestinationOne.put(key,dataSet0);
		}
		// 点数更新
		dataSet0.countPoint++;
		// 初期化した値
		DataSet dataSet1 = (DataSet)this.hashMapDestinationAll.get(key);
		// The same key indexes the all-files map, so one point adds one to both the per-file cell
		// and the all-files cell.
		if ( dataSet1 == null ) {
			// 新規のデータセットを作成
			dataSet1 = createDataSet(coordX,coordY,densityPitch,key);
			this.hashMapDestinationAll.put(key,dataSet1);
		}
		dataSet1.countPoint++;
	}
	
	/**
	 * キーの作成
	 * @param coordX メートル単位のX座標
	 * @param coordY メートル単位のY座標
	 * @param densityPitch 密度グリットのピッチ(メートル)
	 * @return キー Xインデックス_Yインデックス 人間がデバッグを見るためにString
	 */
	private String createKey(double coordX,double coordY,double densityPitch){
		// ゼロ点を下にシフト
		double newCoordX = shiftCoordinate(coordX,densityPitch);
		// ゼロ点を下にシフト
		double newCoordY = shiftCoordinate(coordY,densityPitch);
		// Xインデックス
	    int indexX = (int)(newCoordX / densityPitch);
	    // Yインデックス
	    int indexY = (int)(newCoordY / densityPitch);
		// The key is the X index and the Y index joined by "_". Example with pitch 1: (2.3, -0.5)
		// gives "2_-1". Without the shift, -0.5 would truncate to index 0 and share a cell with
		// 0.5.
		return Integer.toString(indexX)+"_"+Integer.toString(indexY);
	}
	
	/**
	 * 座標補正　負の値がある場合
	 * 再マイナス０の対応
	 * @param coordValue 座標値
	 * @param densityPitch 密度グリットのピッチ(メートル)
	 * @return 座標値
	 */
	private final double shiftCoordinate(double coordValue,double densityPitch){
		// Negative values are moved down by one pitch before the int cast, which truncates toward
		// zero. Example with pitch 1: -0.5 becomes -1.5, which gives index -1 rather than 0.
		if ( 0 > coordValue) {
			coordValue = coordValue - densityPitch;
		}
		return coordValue;
	}
	
	/**
	 * データセットを作成
	 * @param coordX メートル単位のX座標
	 * @param coordY メートル単位のY座標
	 * @param densityPitch 密度グリットのピッチ(メートル)
	 * @param key キー
	 * @return 点群密度データ
	 */
	private DataSet createDataSet(double coordX,double coordY,double densityPitch,String key){
		// ゼロ点を下にシフト
		double newCoordX = shiftCoordinate(coordX,densityPitch);
		// ゼロ点を下にシフト
		double newCoordY = shiftCoordinate(coordY,densityPitch);
		// Xインデックス
	    int indexX = (int)(newCoordX / densityPitch);
	    // Yインデックス
	    int indexY = (int)(newCoordY / densityPitch);
	    // 領域のサイズを算出
	    double by0 = indexX * densityPitch;
	    // The cell's corner is the index times the pitch, so the cell matches the key from
	    // createKey. Example with pitch 1: x = -0.5 gives index -1 and a cell from -1 to 0.
	    double by1 = indexY * densityPitch;
	    Rect2d rect2d = new Rect2d(by0,by1,by0+densityPitch,by1+densityPitch);
		return new DataSet(rect2d,key);
	}
	
	/**
	 * Splits the cells into those with no points (missing) and those with points (observed).
	 * process31 turns each group into polygons and saves them, and one CSV row records the missing
	 * rate. lasFile is null for the all-files pass.
	 */
	private void process30(File lasFile,DataSet dataSet[],PrintStream rateWriter,CheckInfo checkInfo,CheckInfo editInfo){
		if ( dataSet == null || dataSet.length == 0 ) {
			ErrorLog.println("LASToMissingData0Action::process30 null dataSet");
			return;
		}
		Chk.wrt("LASToMissingData0Action::process30 dataSet.length = "+dataSet.length);
		// データセットを欠測と有測で分ける
		ArrayList arrayList0 = new ArrayList(dataSet.length);
		ArrayList arrayList1 = new ArrayList(dataSet.length);
		for ( int index = 0; index < dataSet.length; index++  ) {
			// Only a count of exactly 0 counts as missing; a cell with a single point counts as
			// observed.
			if ( dataSet[index].countPoint == 0 ) {
				arrayList0.add(dataSet[index]);
			} else {
				arrayList1.add(dataSet[index]);
			}
		}
		Chk.wrt("LASToMissingData0Action::process30 arrayList0 "+arrayList0.size());
		Chk.wrt("LASToMissingData0Action::process30 arrayList1 "+arrayList1.size());
		// ここに分配で別れる(データ無し) null値の筈つまり彩色無し
		int countMissingRectangle = 0; // 欠測領域数
		if ( arrayList0.isEmpty() == false ) {
			// リストを配列にする
			Object objectArray[] = arrayList0.toArray();
			DataSet dataSet0[] = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSet0, 0, objectArray.length);
			// ファイル単位
			process31(true,lasFile,dataSet0,checkInfo,editInfo);
			// The rate is based on the number of cells, not on their area.
			countMissingRectangle = dataSet0.length;
		}
		// ここに分配で別れる(データ有り)
		int countAvailableRectangle = 0; // 有測領域数
		if ( arrayList1.isEmpty() == false ) {
			// リストを配列にする
			Object objectArray[] = arrayList1.toArray();
			DataSet dataSet1[] = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSet1, 0, objectArray.length);
			// ファイル単位
			process31(false,lasFile,dataSet1,checkInfo,editInfo);
			countAvailableRectangle = dataSet1.length;
		}
		if ( rateWriter != null ) { 
			int countWholeRectangle = countMissingRectangle + countAvailableRectangle; // 全領域数
			// Example: 40 cells, 10 of them missing, gives 0.25, written as 25.0. The
			// dataSet.length check above means the divisor is never 0.
			double rate = (double)countMissingRectangle / (double)countWholeRectangle; // 欠測率
			// The all-files row is labelled "全体" in place of a file name.
			if ( lasFile != null ) {
				rateWriter.print(lasFile.getName());
			} else {
				rateWriter.print("全体");
			}
			rateWriter.print(","+countWholeRectangle);
			rateWriter.print(","+countMissingRectangle);
			rateWriter.print(","+Fmt.fmt(100*rate, 1));
			rateWriter.println();
		}
	}
	
	/**
	 * Merges one group of square cells into polygons. It saves them as SHP and DXF, and in the
	 * all-files pass also as KML and as check/edit entries.
	 */
	private void process31(boolean isMissing,File lasFile,DataSet dataSet[],CheckInfo checkInfo,CheckInfo editInfo){
		// データの領域範囲を取得
		Rect2d rect2dData = new Rect2d();
		// The union of all cell squares sets the network's working range.
		for ( int index = 0; index < dataSet.length; index++ ) {
			rect2dData.expand(dataSet[index].rect2d);
		}
		// 全ポリゴンを登録（中身はNet）
		// まずローカルに登録
		int apoxSize = dataSet.length * 4; // 4:一つに四角の四辺を登録
		// The capacity hint allows four edges for each square cell.
		NetWork network = new NetWork(rect2dData,apoxSize);
		for ( int index = 0; index < dataSet.length; index++ ) {
			Polyline3d polyline3dEle = dataSet[index].rect2d.createPolyline3d();
			// Each cell goes in as a closed square, so the outlines come only from createOutline's
			// result below.
			network.addPolygonForOutline(
					polyline3dEle.size(), polyline3dEle.getX(), polyline3dEle.getY(), polyline3dEle.getZ(), 
					polyline3dEle, true);
		}
		// 範囲を抽出
		ArrayList arrayList = network.createOutline();
		// If no outline comes back, this group is logged and nothing is saved for it.
		if ( arrayList == null || arrayList.size() == 0 ) {
			ErrorLog.println("LASToMissingData0Action::process20 null arrayList");
			return;
		}
		// リストを配列にする
		Object objectArray[] = arrayList.toArray();
		Polyline3d polyline3dArray[] = new Polyline3d[objectArray.length];
		System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
		// 出来上がった外周線を面に変える
		boolean pointZZero = true;
		// The outline polylines are turned into PolygonOutside objects with Z set to zero.
		PolygonOutside polygonOutside[] = PolygonCheckerUtil.createPolylgonOutside(polyline3dArray, pointZZero, null);
		if ( polygonOutside == null ) {
			ErrorLog.println("LASToMissingData0Action::process20 null polygonOutside");
			return;
		}
		processSaveShp(isMissing,lasFile,polygonOutside);
		processSaveDxf(isMissing,lasFile,polygonOutside);
		// KML and check/edit entries are made only for the all-files pass, where lasFile is null.
		if ( lasFile == null ) {
			processSaveKml(isMissing,polygonOutside);
			processCheckInfo(isMissing,polygonOutside,checkInfo,editInfo);
		}
	}

	/** ESRI SHPに出力 fileEleがnullの場合は一括 */
	private void processSaveShp(boolean isMissing,File fileEle,PolygonOutside polygonOutside[]){
		// In per-file mode, the dialog path is used as a directory and the SHP is named after the
		// LAS file, so a.las becomes a.shp. In all-files mode the path is the file itself.
		Chk.wrt("LASToMissingData0Action::processSaveShp0 polygonOutside.length="+polygonOutside.length);
		File fileOut = null;
		if ( fileEle != null ) {
			// ファイル毎
			String filaPath = (isMissing==true)?lasToMissingData0Dialog.getSaveShpMissingOne():lasToMissingData0Dialog.getSaveShpOutlineOne();
			if ( filaPath == null || filaPath.isEmpty() ) {
				return;
			}
			File parentDirectory = new File(filaPath);
			String bodyName = StringUtil.getBodyName(fileEle.getName());
			fileOut = new File(parentDirectory,bodyName+".shp");
		} else {
			// 一括
			String filaPath = (isMissing==true)?lasToMissingData0Dialog.getSaveShpMissingAll():lasToMissingData0Dialog.getSaveShpOutlineAll();
			if ( filaPath == null || filaPath.isEmpty() ) {
				return;
			}
			// 拡張子の付加
			if ( StringUtil.isSameExtension(filaPath, "shp") == false ) {
				// ".shp" is added only when the path does not already have that extension.
				filaPath = filaPath + ".shp";
			}
			fileOut = new File(filaPath);
		}
		// パラメーターデータを用意　固定型
		String fieldNames[] 		= new String[1];
		// The table has one numeric field, "ID", 8 digits wide with no decimals. index stays 0 and
		// is reused below as that field's position.
		char fiedlTypes[] 			= new char[1];
		int filedLengths[] 			= new int[1];
		int decimanlPosisions[] 	= new int[1];
		int queryFieldLengths[] 	= new int[1];
		int queryDecimanlPosisions[] = new int[1];
		int index = 0;
		fieldNames[index] 					= "ID";
		fiedlTypes[index] 					= 'N'; 
		filedLengths[index] 				= 8;
		decimanlPosisions[index] 			= 0;
		queryFieldLengths[index] 			= 0;
		queryDecimanlPosisions[index]		= 0;
		// SHPデータをローカルに作成（5:ポリゴン）
		SHPData shpDataEle = new SHPData(5,fileOut.getName(),fileOut.getAbsolutePath(),
				fieldNames,fiedlTypes,filedLengths,decimanlPosisions,queryFieldLengths,queryDecimanlPosisions,landReport);
		// リードライトを可能にする
		shpDataEle.setEditable();
		// ローカルに作成したShapefileにパラメーターを設定しファイルに保存する
		int countRecord = 0; // レコード数
		int countOuter = 0; // 外周ポリゴン数
		int countInside = 0; // 内周ポリゴン数
		// One record is written per PolygonOutside, holding all of its rings.
		for ( int j = 0; j < polygonOutside.length; j++ ) {
			Polyline3d polyline3dArray[] = polygonOutside[j].getPolyline3dAll();
			if ( polyline3dArray == null ) {
				continue;
			}
			// レコードの追加
			SHPRecord record = shpDataEle.createNewRecord();
			// レコード番号
			int meshNumber = j + 1;
			// The ID is the position in the array plus 1. A polygon skipped because it has no
			// rings leaves a gap in the IDs.
			record.setAttributeInt(index, meshNumber);
			for ( int index2 = 0; index2 < polyline3dArray.length; index2++ ) {
				double area2D = polyline3dArray[index2].getArea2D();
				if ( area2D > 0 ) {
					// 外周
					polyline3dArray[index2].reverse();
					// The sign of getArea2D tells outer rings (positive) from inner rings
					// (negative). Both kinds are reversed before they are stored, and rings with
					// zero area are dropped.
					SHPPolyline shpPart = new SHPPolyline(polyline3dArray[index2],false,false,record);
					// リクエストされた場所に保存
					record.addElement(shpPart);
					countOuter++;
				} else if ( area2D < 0 ) {
					// 内周
					polyline3dArray[index2].reverse();
					SHPPolyline shpPart = new SHPPolyline(polyline3dArray[index2],false,false,record);
					// リクエストされた場所に保存
					record.addElement(shpPart);
					countInside++;
				} else {
					Chk.wrt("LASToMissingData0Action::processSaveShp area is zero");
				}
			}
			// 配列に追加
			shpDataEle.addRecord(record);
			countRecord++;
		}
		// ファイルに保存
		boolean isNotReg = ( hasLicense == true ) ? false : true;
		String reportInformation = "レコード数="+countRecord+" 外周の数="+countOuter+" 内周の数="+countInside;
		// isNotReg is true only when there is no license, so the writer can limit or mark the
		// output; the counts go into its report line.
		SHPWriteUtil.writeShpPoly(shpDataEle.getFullName(),shpDataEle,0,-1,false,landReport,reportInformation,isNotReg);
	}
	
	/**
	 * Writes the same polygons as processSaveShp to DXF, with the same per-file and all-files path
	 * rules. Outer and inner rings go on separate layers, chosen by the sign of their area and not
	 * reversed.
	 */
	private void processSaveDxf(boolean isMissing,File fileEle,PolygonOutside polygonOutside[]){
		Chk.wrt("LASToMissingData0Action::processSaveDxf0 polygonOutside.length="+polygonOutside.length);
		File fileOut = null;
		if ( fileEle != null ) {
			// ファイル毎
			String filaPath = (isMissing==true)?lasToMissingData0Dialog.getSaveDxfMissingOne():lasToMissingData0Dialog.getSaveDxfOutlineOne();
			if ( filaPath == null || filaPath.isEmpty() ) {
				return;
			}
			File parentDirectory = new File(filaPath);
			String bodyName = StringUtil.getBodyName(fileEle.getName());
			fileOut = new File(parentDirectory,bodyName+".dxf");
		} else {
			// 一括
			String filaPath = (isMissing==true)?lasToMissingData0Dialog.getSaveDxfMissingAll():lasToMissingData0Dialog.getSaveDxfOutlineAll();
			if ( filaPath == null || filaPath.isEmpty() ) {
				return;
			}
			// 拡張子の付加
			if ( StringUtil.isSameExtension(filaPath, "dxf") == false ) {
				filaPath = filaPath + ".dxf";
			}
			fileOut = new File(filaPath);
		}
		// 領域はシェープファイルと一致（一括作成の場合対応）
		Rect3d rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
		// DXFデータを用意
		DXFData dxfDataWrite = new DXFData(rect3d,fileOut.getName(),fileOut.getAbsolutePath());
		// レイヤーを追加
		dxfDataWrite.addLayer(LAYER_NAME_OUTER, 4, 0);
		// The DXF extent comes from the polygons themselves, so in the all-files pass it matches
		// the SHP.
		dxfDataWrite.addLayer(LAYER_NAME_INNER, 6, 0);
		// 閉じたポリライン数（外周も内周も含めて）
		int countPolygon = 0;
		// ファイルに保存
		for ( int j = 0; j < polygonOutside.length; j++ ) {
			Polyline3d polyline3dArray[] = polygonOutside[j].getPolyline3dAll();
			if ( polyline3dArray == null ) {
				continue;
			}
			// 面積でポリゴンの種類を判定
			for ( int index2 = 0; index2 < polyline3dArray.length; index2++ ) {
				double area2D = polyline3dArray[index2].getArea2D();
				// A positive area goes on the OUTER layer and a negative one on INNER. Zero-area
				// rings are skipped, and countPolygon counts only the rings actually written.
				if ( area2D > 0 ) {
					dxfDataWrite.addPolygon(polyline3dArray[index2], LAYER_NAME_OUTER);
					countPolygon++;
				} else if ( area2D < 0 ) {
					dxfDataWrite.addPolygon(polyline3dArray[index2], LAYER_NAME_INNER);
					countPolygon++;
				} else {
					Chk.wrt("LASToMissingData0Action::processSaveDxf area is zero");
				}
			}
		}
		// The data extent is recalculated after all polygons have been added.
		dxfDataWrite.updateDataRect();

		// ここに対応する線色指定が入る
		ArrayList linkedList[][] = null;
		boolean isNotReg = ( hasLicense == true ) ? false : true;
		// linkedList is null, so the writer gets no per-line colours; the save is reported only if
		// the write succeeds.
		boolean boolwrite = dxfDataWrite.writeToFile(fileOut.getAbsolutePath(), linkedList, isNotReg, landReport);
		if ( boolwrite == true ) {
			landReport.reportSave(fileOut,"閉じたポリラインの数="+countPolygon);
		}
	}

	/** KML(google map)に出力 */
	private void processSaveKml(boolean isMissing,PolygonOutside polygonOutside[]){
		// Missing areas and observed areas have separate KML paths; an empty path means no KML is
		// wanted.
		String kmlPath = (isMissing==true)?lasToMissingData0Dialog.getSaveKmlMissing():lasToMissingData0Dialog.getSaveKmlOutline(); 
		if ( kmlPath == null || kmlPath.length() == 0 ) {
			return;
		}
		// 拡張子の付加
		if (    StringUtil.isSameExtension(kmlPath, "kml") == false
			&&  StringUtil.isSameExtension(kmlPath, "kmz") == false ) {
			// ".kml" is added unless the path already ends in .kml or .kmz.
			kmlPath = kmlPath + ".kml";
		}
		// ポリゴン数計算
		int countPolygon = 0;
		for ( int index = 0; index < polygonOutside.length; index++ ) {
			// 外周の分
			countPolygon++;
			// 内周の分
			int insideSize = polygonOutside[index].getInsideSize();
			// The array size is one outer ring per polygon plus all its inner rings. Example: 3
			// polygons with 0, 2 and 1 inner rings give 6 polylines.
			countPolygon = countPolygon + insideSize;
		}
		// ポリライン用意
		Polyline2d kmlPolyline[] = new Polyline2d[countPolygon];
		int indexPoly = 0;
		// ポリライン変換
		for ( int index = 0; index < polygonOutside.length; index++ ) {
			// 外周
			kmlPolyline[indexPoly] = polygonOutside[index].createPolyline2d();
			indexPoly ++;
			// 内周の分
			int insideSize = polygonOutside[index].getInsideSize();
			for ( int indexEle = 0; indexEle < insideSize; indexEle++ ) {
				kmlPolyline[indexPoly] = polygonOutside[index].createInsidePolyline2d(indexEle);
				indexPoly ++;
			}
		}
		// ここからはKMLの共通処理
		File kmlFileWrite = new File(kmlPath);
		// 描画クラス
		Kml kmlWrite = new Kml();
		// Folderを作成
		kmlWrite.createAndSetFolder();
		// 対象が無い場合は「観測範囲」 有る場合は「欠測範囲」
		String sourceName = (isMissing==true)?"欠測範囲":"観測範囲";
		// KMLファイルに保存
		KMLSaveUtil.saveKmlFile(sourceName,kmlPolyline,this.lasToMissingData0Dialog.getCoordSystemNumber(),kmlFileWrite, landReport);
	}

	/** 指摘事項、編集のエレメントまで作成 */
	private void processCheckInfo(boolean isMissing,PolygonOutside polygonOutside[],CheckInfo checkInfo,CheckInfo editInfo){
		// 範囲はLASとDXFになる
		// チェック事項に全体の範囲を登録
		if ( isMissing == false && checkInfo != null ) {
			// The box around all points read is registered only once, with the observed group, so
			// it does not appear twice when this runs for both groups.
			Polyline3d polylineWhole = this.rect3dWhole.createPolyline3dBox1();
			checkInfo.addInfo(
					1,
					"LASのポイントを囲む直方体",
					polylineWhole,this.rect3dWhole.createPoint3d(),polylineWhole);
		}
		// 警告用説明
		String descriptionString = (isMissing==true)?"欠測範囲":"観測範囲";
		// 編集データに全体の範囲を登録
		if ( editInfo == null ) {
			return;
		}
		// Every ring is laid at the middle height of all points read so the edit entries sit
		// inside the point cloud's vertical range.
		double zValue = ( this.rect3dWhole.minZ + this.rect3dWhole.maxZ ) / 2;
		for ( int index = 0; index < polygonOutside.length; index++ ) {
			// Entries are numbered from 1 for each polygon, with the outer ring and its inner
			// rings sharing one number. The second call, for the other group, starts again from 1.
			this.consecutiveConfirm = index + 1;
			// 外周
			Polyline3d poly3dOuter = polygonOutside[index].createPolyline3d();
			poly3dOuter.setZ(zValue);
			Point3d pointLeftBottom = poly3dOuter.createPoint3dSouthWest();
			editInfo.addInfo(
					this.consecutiveConfirm,
					descriptionString+" 外周",
					poly3dOuter,pointLeftBottom,poly3dOuter);
			// 内周
			int insideSize = polygonOutside[index].getInsideSize();
			for ( int indexEle = 0; indexEle < insideSize; indexEle++ ) {
				// 内周
				Polyline3d poly3dInside = polygonOutside[index].createInsidePolyline3d(indexEle);
				poly3dInside.setZ(zValue);
				Point3d pointVecin = poly3dInside.createPoint3dSouthWest();
				// Inner-ring labels give their place within the polygon, for example "内周 2/3".
				editInfo.addInfo(
						this.consecutiveConfirm,
						descriptionString+" 内周 "+(indexEle+1)+"/"+insideSize,
						poly3dInside,pointVecin,poly3dInside);
			}
		}
	}
	
	/**
	 * 差分のサンプリングポイントを保持
	 */
	private class DataSet implements Comparable {
		/** 点群密度領域のキー コンソールで見やすいようにString */
		String stringKey;
		/** 領域　密度変化を報告するため */
		Rect2d rect2d;
		/** 領域内の点数 */
		int countPoint = 0;
		/**
		 * Holds one grid cell: its key, its square and the number of points counted in it.
		 */
		DataSet(Rect2d rect2dTarget,String key){
			this.rect2d = rect2dTarget;
			this.stringKey = key;
		}
		double getDensity(){
			double area = this.rect2d.getArea();
			// This is points per unit of area. A cell never gets zero area here, because every
			// rectangle is built one pitch wide.
			return (double)this.countPoint / area;
		}
		/**
		 * Comparableインターフェースに必要なメソッド
		 * キーの順に比較する
		 */
		@Override
		public int compareTo(Object object) {
			DataSet other = (DataSet)object;
			// The comparison is on the key text, not on the numbers in it, so "10_2" sorts before
			// "2_2".
			return this.stringKey.compareTo(other.stringKey);	
		}
	}
		
}
