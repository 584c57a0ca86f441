/*
 * Splits polygon shapefile records along the lines of a separately chosen polyline shapefile and
 * writes the results, with the input attributes, to a new polygon shapefile. The polylines are
 * read once in process02 and indexed twice, as a segment tile and a polyline checker. Both indexes
 * are then shared by every polygon file, whether one file or each shapefile in a folder is
 * processed. process06 handles one record at a time. It either outputs the split pieces or falls
 * back to copying the record unchanged, and reports problems to checkInfo and pieces to
 * confirmInfo. The dialog must already exist (processDialog or processDialogForBatch) before
 * process00 runs, because process02 and process03 read all their settings from it. The four
 * counters are fields shared by process04 and process06.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.PolylineChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPPolylineUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Relies on inherited state from WelraTroAction: landReport, hasLicense, appMediator, the measure
 * progress fields and the consecutiveChecked and consecutiveConfirm counters used to group info
 * entries.
 */
public class SHPDividePolygonByPolyline0Action extends WelraTroAction {
	
	/**
	 * シリアル
	 */
	private static final long serialVersionUID = 1L;
	
	/** 機能の名前 */
	private static final String MENU_NAME = "ポリゴンをポリラインで分割";
	
	/** 標高ゼロ */
	private static final double ELEVATION_ZERO = 0;
	
	/** 分割したポリゴンの面積警告する面積の閾値 */
	private double area_2d_threshold = 0.0;
	
	/**
	 * ダイアログ
	 */
	private SHPDividePolygonByPolyline0Dialog shpDividePolygonByPolyline0Dialog;
	
	/**
	 * コンストラクタ
	 * @param licensed ライセンスがあるとき true 体験版のとき false
	 * @param appMediator メインフレームなどへのアクセスを許可する
	 */
	public SHPDividePolygonByPolyline0Action(boolean licensed, AppMediator appMediator){
		super(MENU_NAME, licensed, appMediator);
	}
	
	/**
	 * ライセンスをチェックして設定する
	 */
	private void processCheckLicense(){
		// Only ever sets hasLicense to true and never back to false, so a license found once stays
		// in effect for later runs of this action.
		if(AppOpt.isLicenseOK()){
			hasLicense = true; // ライセンスあるとき
		}
	}
	
	/* (非 Javadoc)
	 *  ダイヤログを開く
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Only an unlicensed user is asked to confirm, and declining cancels the action. A
		// licensed user goes straight to the dialog, and unlicensed output is later written in
		// demo mode.
		if((!hasLicense) && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")){
			return false;
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later calls reuse it and just
		// re-initialize it, keeping its position.
		if(shpDividePolygonByPolyline0Dialog == null){
			shpDividePolygonByPolyline0Dialog = new SHPDividePolygonByPolyline0Dialog(MENU_NAME, className, null, appMediator);
			shpDividePolygonByPolyline0Dialog.initialize();
			shpDividePolygonByPolyline0Dialog.pack();
			shpDividePolygonByPolyline0Dialog.setLocationToCenter(landFrame);
		} else {
			shpDividePolygonByPolyline0Dialog.initialize();
		}
		shpDividePolygonByPolyline0Dialog.setVisible(true);
		// Returns false when the dialog was closed without OK, so processing does not start.
		if(!shpDividePolygonByPolyline0Dialog.isOK()){
			return false;
		}
		return true;
	}
	
	/* (非 Javadoc)
	 * バッチ用ダイヤログを開く
	 */
	public void processDialogForBatch(File infoEaFolderFile, Reportable reportable) {
		// Unlike processDialog, this never shows the dialog and never asks about the license; it
		// only prepares the dialog so process02 and process03 can read its settings.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(shpDividePolygonByPolyline0Dialog == null){
			shpDividePolygonByPolyline0Dialog = new SHPDividePolygonByPolyline0Dialog(MENU_NAME, className, infoEaFolderFile, appMediator);
			shpDividePolygonByPolyline0Dialog.initialize();
			shpDividePolygonByPolyline0Dialog.pack();
			shpDividePolygonByPolyline0Dialog.setLocationToCenter(landFrame);
		} else {
			// On the first call the batch folder goes to the constructor; on later calls the
			// existing dialog is pointed at the new folder through updateIni before it is
			// re-initialized.
			shpDividePolygonByPolyline0Dialog.updateIni(true, infoEaFolderFile);
			shpDividePolygonByPolyline0Dialog.initialize();
		}
	}
	
	/* (非 Javadoc)
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d progressMonitorRectangle) {
		// Always returns true; failures inside are only reported through landReport.
		process01(checkInfo, confirmInfo, progressMonitorRectangle);
		return true;
	}
	
	/** 分割したレコードの数 */
	private int countOfDevidedRecord0 = 0;
	
	/** 分割されたレコードの数 */
	private int countOfDevidedRecord1 = 0;
	
	/** ポリライン端点がポリゴンの中にある数 */
	private int countTerminalIsInPolygon = 0;
	
	/** 分割後の面積が小さいので分割をスキップしたレコードの数 */
	private int countDividedPolygonIsSmall = 0;
	
	/**
	 * ライセンスを確認して処理を実行し、終了後にカウンタをリセットする
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d progressMonitorRectangle) {
		// A missing license only produces a warning here; processing still runs in full.
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}
		try {
			process02(checkInfo, confirmInfo, progressMonitorRectangle);
		} finally {
			// Resetting in finally means the next run starts from zero even when process02 ends
			// early or throws.
			countOfDevidedRecord0 = 0;
			countOfDevidedRecord1 = 0;
			countTerminalIsInPolygon = 0;
			countDividedPolygonIsSmall = 0;
		}
	}
	
	/**
	 * 入力のポリラインのシェープファイルを読み込む
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d progressMonitorRectangle) {
		// The threshold is the smallest allowed area of a split piece; process06 compares every
		// piece against it.
		area_2d_threshold = shpDividePolygonByPolyline0Dialog.getArea2DThreshold();
		landReport.report(Reportable.REPORT, "ポリゴンを分割した後の面積の閾値 = " + area_2d_threshold);
		// The dialog value read here is used as the path of the polyline shapefile.
		String polylineInputString = shpDividePolygonByPolyline0Dialog.getFieldName();
		if((polylineInputString == null) || (polylineInputString.length() == 0)){
			landReport.report(Reportable.WARNING, "入力のポリラインのシェープファイルが指定されていません");
			return;
		}
		
		File polylineInputFile = new File(polylineInputString);
		if(!polylineInputFile.exists()){
			landReport.report(Reportable.WARNING, polylineInputFile.getAbsolutePath() + " 入力のポリラインのシェープファイルがありません");
			return;
		}
		
		// 入力のポリライン
		SHPData polylineInputData = SHPReadUtil.readShapeFile(polylineInputFile, landReport, appMediator.getLandFrame());
		if(polylineInputData == null){
			return;
		}
		SHPRecord[] polylineInputRecordArray = polylineInputData.getRecordArrayAlive();
		SHPPolyline[] polylineInputPolylineArray = polylineInputData.getPolylineArray();
		// The segment tile indexes individual polyline segments for rectangle queries, while
		// polylineChecker below returns whole polylines. process06 queries both with the same
		// polygon rectangle.
		CheckSegmentTile checkSegmentTile = SHPDataUtil.createCheckSegmentTile(polylineInputData, landReport);
		int lineCount = checkSegmentTile.size();
		landReport.report(Reportable.REPORT, polylineInputFile.getName() + " レコードの数 = " + Fmt.insertComma(polylineInputRecordArray.length));
		landReport.report(Reportable.REPORT, polylineInputFile.getName() + " ポリラインの数 = " + Fmt.insertComma(polylineInputPolylineArray.length));
		landReport.report(Reportable.REPORT, polylineInputFile.getName() + " 線分の数 = " + Fmt.insertComma(lineCount));

		PolylineChecker polylineChecker = SHPPolylineUtil.createPolylineChecker(polylineInputPolylineArray, landReport);
		Chk.wrt("SHPDividePolygonByPolyline0Action::process02"
				+ " size = " + Fmt.insertComma(polylineChecker.size()));
		appMediator.updateMemoryStatus();
		
		// Both indexes are built only once and passed on, so a folder of polygon files does not
		// re-read the polylines.
		process03(checkSegmentTile, polylineChecker,  checkInfo, confirmInfo, progressMonitorRectangle);
	}
	
	/**
	 * 対象のポリゴンのファイルまたはフォルダを処理する
	 * @param checkSegmentTile ポリライン入力の線分タイル
	 * @param polylineChecker ポリライン入力の検索用
	 */
	public void process03(
			CheckSegmentTile checkSegmentTile,
			PolylineChecker polylineChecker,
            CheckInfo checkInfo,
            CheckInfo confirmInfo,
            Rect3d progressMonitorRectangle) {
		
		// 対象をフォルダにするとき
		if(!shpDividePolygonByPolyline0Dialog.isFileOrFolderFile()){
			// Folder mode: the dialog's polygon path is treated as a folder and its shapefiles are
			// listed.
			String fileOrFolderString = shpDividePolygonByPolyline0Dialog.getOpenShpPolygon();
			if((fileOrFolderString == null) || (fileOrFolderString.length() == 0)){
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			
			File fileOrFiloderFile = new File(fileOrFolderString);
			
			String outFolderString = shpDividePolygonByPolyline0Dialog.getSaveShpPolygon();
			// 出力があるとき
			File outFolderFile = null; 
			// The output folder is optional. When it is empty, outFolderFile stays null and new
			// File(null, name) resolves to the bare file name, relative to the working directory.
			if((outFolderString != null) && (outFolderString.length() > 0)){
				outFolderFile = new File(outFolderString);
				// A missing output folder stops the run before any polygon file is read.
				if(!outFolderFile.exists()){
					landReport.report(Reportable.WARNING, "SHP出力のフォルダ[" + outFolderFile.getAbsolutePath() + "]がありません");
					return;
				}
			} // 出力あるとき
			
			// フォルダ内のShapeファイルを列挙
			File[] shpFileArray = SHPUtil.listupShpFiles(fileOrFiloderFile, landReport);
			if(shpFileArray == null){
				return;
			}
			// 各ファイルを処理する
			for(int i = 0; i < shpFileArray.length; i++){
				measureString0 = (i + 1) + " / " + shpFileArray.length + " " + shpFileArray[i].getName();
				// Each output file keeps the input file's name, placed in the output folder.
				File shpOutputFile = new File(outFolderFile, shpFileArray[i].getName());
				process04(shpFileArray[i], checkSegmentTile, polylineChecker, shpOutputFile, checkInfo, confirmInfo);
				// Cancellation is checked after each file, so the remaining files are not
				// processed.
				if(measureCanceled){
					return;
				}
				appMediator.showReportLastRow();
			}
			return;
		} // 対象をフォルダにするとき
		
		String fileOrFolderString = shpDividePolygonByPolyline0Dialog.getOpenShpPolygon();
		if((fileOrFolderString == null) || (fileOrFolderString.length() == 0)){
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		
		File inputFile = new File(fileOrFolderString);
		if(!inputFile.exists()){
			landReport.report(Reportable.WARNING, fileOrFolderString + " ファイルがありません");
			return;
		}
		if(!inputFile.isFile()){
			landReport.report(Reportable.WARNING, fileOrFolderString + " ファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());

		// 出力ファイル
		File outputFile = null; 
		String outFileString = shpDividePolygonByPolyline0Dialog.getSaveShpPolygon();
		if((outFileString != null) && (outFileString.length() > 0)){
			// Output names without a shp extension get one appended, for example "result" becomes
			// "result.shp". When no output is given, outputFile stays null.
			if(!StringUtil.isSameExtension(outFileString, "shp")){
				outFileString = outFileString + ".shp";
			}
			outputFile = new File(outFileString);
		}
		
		process04(inputFile, checkSegmentTile, polylineChecker, outputFile, checkInfo, confirmInfo);
	}
	
	/**
	 * @param inPolygonsFile ポリゴン入力ファイル
	 * @param checkSegmentTile ポリライン入力の線分タイル
	 * @param polylineChecker ポリライン入力の検索用
	 * @param outputPolygonsFile ポリゴン出力のファイル
	 */
	private void process04(
			File inPolygonsFile,
			CheckSegmentTile checkSegmentTile,
			PolylineChecker polylineChecker,
			File outputPolygonsFile,
            CheckInfo checkInfo,
            CheckInfo confirmInfo) {
		
		measureString1 = "リード " + inPolygonsFile.getAbsolutePath();
		SHPData inPolygonsData = SHPReadUtil.readShapeFile(inPolygonsFile, landReport, appMediator.getLandFrame());
		if(inPolygonsData == null){
			return;
		}
		// A non-polygon file is reported and skipped; in folder mode the loop continues with the
		// next file.
		if(!inPolygonsData.isPolygon()){
			landReport.report(Reportable.WARNING, inPolygonsFile.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
			return;
		}
		// The output data is built from the input data and the output path, so it can receive
		// records carrying the input's attributes.
		SHPData polygonOutputData = SHPDataUtil.createShpData(inPolygonsData, outputPolygonsFile, landReport);
		// The counters are reset per input file, so the totals reported below describe this file
		// only.
		countOfDevidedRecord0 = 0;
		countOfDevidedRecord1 = 0;
		countTerminalIsInPolygon = 0;
		countDividedPolygonIsSmall = 0;
		process05(inPolygonsData, checkSegmentTile, polylineChecker, polygonOutputData, checkInfo, confirmInfo);
		// A canceled file is neither reported on nor saved.
		if(measureCanceled){
			return;
		}
		
		landReport.report(Reportable.REPORT, "分割したレコードの数 = " + Fmt.insertComma(countOfDevidedRecord0));
		landReport.report(Reportable.REPORT, "分割後のレコードの数 = " + Fmt.insertComma(countOfDevidedRecord1));
		
		// A zero count is logged as a plain report; a non-zero count becomes a warning and the
		// report view scrolls to it.
		if(countTerminalIsInPolygon == 0){
			landReport.report(Reportable.REPORT, "ポリラインの端点がポリゴンの中にある、端点の数 = " + Fmt.insertComma(countTerminalIsInPolygon));
		} else {
			landReport.report(Reportable.WARNING, "ポリラインの端点がポリゴンの中にある、端点の数 = " + Fmt.insertComma(countTerminalIsInPolygon));
			appMediator.showReportLastRow(); // エラーがあるとき、レポートの最後の行を表示
		}
		
		if(countDividedPolygonIsSmall == 0){
			landReport.report(Reportable.REPORT, "対象のポリゴンを分割したポリゴンの面積が小さいので、分割処理をスキップしたレコード数 = " + Fmt.insertComma(countDividedPolygonIsSmall));
		} else {
			landReport.report(Reportable.WARNING, "対象のポリゴンを分割したポリゴンの面積が小さいので、分割処理をスキップしたレコード数 = " + Fmt.insertComma(countDividedPolygonIsSmall));
			appMediator.showReportLastRow(); // エラーがあるとき、レポートの最後の行を表示
		}
		
		// 出力データを保存する
		if(polygonOutputData.hasAliveShape()){
			measureString1 = "保存 " + inPolygonsFile.getAbsolutePath();
			int polygonOutputSize = polygonOutputData.getRecordCountAlive();
			boolean isDemo = !hasLicense;
			if(SHPWriteUtil.writeShpFile(polygonOutputData, outputPolygonsFile, landReport, "レコード数=" + Fmt.insertComma(polygonOutputSize), isDemo)){
				PRJWriter.copyPrjFile(inPolygonsFile, outputPolygonsFile, landReport);
			}
		}
	}
	

	private void process05(SHPData inPolygonsData, 
			CheckSegmentTile checkSegmentTile, 
			PolylineChecker polylineChecker, 
			SHPData polygonOutputData,
            CheckInfo checkInfo,
            CheckInfo confirmInfo) {
		// ポリゴン入力レコードを取得する
		SHPRecord[] inPolygonsArray = inPolygonsData.getRecordArrayAlive();
		// Drives the progress display; measureCountCurrent is zero-based while the text shows i +
		// 1.
		measureCountAll = inPolygonsArray.length;
		for(int i = 0; i < inPolygonsArray.length; i++){
			measureCountCurrent = i;
			measureString1 = "ポリゴンの分割処理" + " " + (i + 1) + " / " + Fmt.insertComma(inPolygonsArray.length);
			process06(i, inPolygonsArray[i], checkSegmentTile, polylineChecker, polygonOutputData, checkInfo, confirmInfo);
			if(measureCanceled){
				return;
			}
		}
	}
	
	/**
	 * ポリゴンのレコードをポリラインで分割して出力に追加する
	 * @param inPolygonsRecordIndex
	 * @param inPolygonsRecord
	 * @param checkSegmentTile
	 * @param polygonOutputData
	 */
	private void process06(
			int inPolygonsRecordIndex,
			SHPRecord inPolygonsRecord,
			CheckSegmentTile checkSegmentTile, 
			PolylineChecker polylineChecker, 
			SHPData polygonOutputData,
            CheckInfo checkInfo,
            CheckInfo confirmInfo) {
		// A record whose outlines cannot be built is logged and left out of the output entirely.
		PolygonOutside[] polygonOutsideShp = inPolygonsRecord.createPolygonOutside();
		if(polygonOutsideShp == null){
			ErrorLog.println("SHPDividePolygonByPolyline0Action::process06 polygonOutsideShp is null");
			return;
		}
		
		// Only segments and polylines touching the polygon's 2D bounding rectangle are considered
		// for this record.
		Rect2d rectPolygon = PolygonOutsideUtil.getRect2d(polygonOutsideShp);
		Segment3p[] segment3pArray = checkSegmentTile.pickSegmentByRectangle(rectPolygon.minX, rectPolygon.minY, rectPolygon.maxX, rectPolygon.maxY);
		Polyline3s[] searchShpPolylineArray = polylineChecker.searchPolylineByRectangle(rectPolygon.minX, rectPolygon.minY, rectPolygon.maxX, rectPolygon.maxY);
		
		// 交差なしのレコード
		if((segment3pArray == null) && (searchShpPolylineArray == null)){ 
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		// Segments were found but no whole polylines, so the record is logged and no output record
		// is added for it.
		if(searchShpPolylineArray == null){ 
			ErrorLog.println("SHPDividePolygonByPolyline0Action::process06 polyline3s is null");
			return;
		}
		
		// ポリゴンがポリライン端点を含むなど端点に注意
		boolean isPolylineTerminalOutside = true;
		// One two-slot array is reused for the start and end point of each polyline.
		Point3d[] terminalPoint3dArray = new Point3d[2];
		for(int i = 0; i < searchShpPolylineArray.length; i++){
			// Closed polylines have no free ends, so they cannot leave a dangling end inside the
			// polygon.
			if(searchShpPolylineArray[i].isClosed2D()){
				continue; // 閉曲線は端点なし
			}
			// ポリラインの端点（始点と終点）を調べる
			terminalPoint3dArray[0] = searchShpPolylineArray[i].getFirstPoint();
			terminalPoint3dArray[1] = searchShpPolylineArray[i].getLastPoint();
			for(int i2 = 0; i2 < 2; i2++){ // 点数は２と固定
				// 端点がポリゴンの内部にはいっているとき
				if(PolygonOutsideUtil.isInsideAngle(polygonOutsideShp, terminalPoint3dArray[i2].x, terminalPoint3dArray[i2].y, false)){
					Chk.wrt("SHPDividePolygonByPolyline0Action::process06"
							+ " polyline terminal point is inside of polygon");
					isPolylineTerminalOutside = false;
					++countTerminalIsInPolygon;
					String msg = "ポリラインの端点がポリゴンの中にあります" + " 座標 = " + Fmt.getCoord(terminalPoint3dArray[i2]);
					Point3d scopePoint3d = (Point3d)terminalPoint3dArray[i2].clone();
					Polyline3d scopePolyline3d = polygonOutsideShp[0].createPolyline3d();
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, msg, scopePolyline3d, scopePoint3d, scopePolyline3d);
				}
			}
		}
		if(!isPolylineTerminalOutside){
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		// 対象のポリゴンの境界と交差するポリラインを探す
		Polyline3d[] polygonPolyline3d = inPolygonsRecord.createPolyline3dAlive();
		ArrayList<Polyline3s> insidePolyline3sList = new ArrayList<Polyline3s>(searchShpPolylineArray.length);
		for(int i = 0; i < searchShpPolylineArray.length; i++){
			boolean isInside = false;
			for(int j = 0; j < polygonPolyline3d.length; j++){
				if(Geom2d.isIntersect(searchShpPolylineArray[i].size(), searchShpPolylineArray[i].getX(), searchShpPolylineArray[i].getY(),
						polygonPolyline3d[j].size(), polygonPolyline3d[j].getX(), polygonPolyline3d[j].getY())){
					isInside = true;
				}
			}
			if(isInside){
				insidePolyline3sList.add(searchShpPolylineArray[i]);
			}
		}
		// No polyline crosses the boundary, so there is nothing to split along.
		if(insidePolyline3sList.isEmpty()){
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		Polyline3s[] insidePolyline3sArray = Polyline3sUtil.systemArraycopy(insidePolyline3sList);

		// ポリラインとポリゴンの重複を調べる
		Polyline2d[] polygonPolyline2d = Polyline3dUtil.createPolyline2d(polygonPolyline3d);
		Polyline2d[] insidePolyline2d = Polyline3dUtil.createPolyline2d(insidePolyline3sArray);
		// Polyline parts that nearly coincide with a polygon edge would make the split unreliable,
		// so any such overlap keeps the whole record unsplit.
		Polyline2d[] polyline2dOverlap = Polyline2dUtil.getOverlapPolyline(polygonPolyline2d, insidePolyline2d, true);
		if(polyline2dOverlap != null){ // ポリラインとポリゴンの重複を調べる
			Chk.wrt("SHPDividePolygonByPolyline0Action::process06"
					+ " polyline2dOverlap.length = " + polyline2dOverlap.length);
			// インフォ画面など
			consecutiveChecked++;
			for(int i = 0; i < polyline2dOverlap.length; i++){
				// The overlap is turned into a 3D polyline with a fixed Z only so it can be shown
				// in the info entry.
				Polyline3d scopePolyline3d = polyline2dOverlap[i].createPolyline3d(-999.0);
				Point3d scopePoint3d = scopePolyline3d.getFirstPoint();
				String msg = "対象のポリゴンの線分と、参照のポリラインの線分が、ほぼ一致する部分があり、分割処理をスキップします" + " " + Fmt.getCoord(scopePoint3d);
				String outRecordMagNum = msg + " " + Fmt.getCoord(scopePoint3d);
				checkInfo.addInfo(consecutiveChecked, outRecordMagNum, scopePolyline3d, scopePoint3d, scopePolyline3d);
			} // i for
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}

		// 交差計算
		Polyline2dUtil.insertIntersection(polygonPolyline2d, insidePolyline2d);

		NetWork netWork = NetWorkUtil.createNetWork(polygonPolyline2d, insidePolyline2d, 0.0);
		// The polygons of the network are the candidate pieces; a null or single result means no
		// split.
		netWork.createPolygon(false, null, "");

		NetPolygon[] netPolygonArray = netWork.getNetPolygon();
		if(netPolygonArray == null){
			ErrorLog.println("HWTinCreate2Action::process02 netPolygon. is null");
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		// 分割されていないとき
		if(netPolygonArray.length == 1){
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		// ポリゴンを作成する
		Polyline3d[] polygonsPolyline3d = new Polyline3d[netPolygonArray.length];
		for(int i = 0; i < netPolygonArray.length; i++){
			polygonsPolyline3d[i] = netPolygonArray[i].createPolyline3d();
		}
		// Converting the pieces to outlines can also yield a single outline, which is treated as
		// no split.
		PolygonOutside[] polygonOutsideTmp = PolygonCheckerUtil.createPolylgonOutside(polygonsPolyline3d);
		if(polygonOutsideTmp.length == 1){
			Chk.wrt("SHPDividePolygonByPolyline0Action::process06"
					+ " polygonOutsideTmp is one");
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		// 分割されたポリゴンの面積が閾値以上か
		boolean polygonTmpIsLarge = true;
		for(int i = 0; i < polygonOutsideTmp.length; i++){
			double area2d = polygonOutsideTmp[i].getArea2D();
			if(area2d < area_2d_threshold){ // 小さいとき
				polygonTmpIsLarge = false;
				Polyline3d scopePolyline3d = polygonOutsideTmp[i].createPolyline3d();
				Point3d scopePoint3d = scopePolyline3d.getFirstPoint();
				// 小さいとき
				String msg = "対象のポリゴンを分割したポリゴンの面積が小さいので、分割処理をスキップします" + " 面積（平方メートル） = " + Fmt.fmt(area2d, 6);
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, msg, scopePolyline3d, scopePoint3d, scopePolyline3d);
			} // 小さいとき
		} // i for
		if(!polygonTmpIsLarge){
			++countDividedPolygonIsSmall;
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		

		// 内点が元のポリゴンの中にあることを探す
		ArrayList<PolygonOutside> polygonOutsideTmpList = new ArrayList<PolygonOutside>(polygonOutsideTmp.length);
		// Network polygons can lie outside the original shape. Only pieces whose inside point
		// falls within the original polygon are kept, and dropped pieces are reported with info
		// number 0.
		for(int i = 0; i < polygonOutsideTmp.length; i++){
			Point3d inPoint3d = polygonOutsideTmp[i].getInsidePoint();
			
			// 内点が元のポリゴンの内側にあるとき
			if(PolygonOutsideUtil.isInsideAngle(polygonOutsideShp, inPoint3d.x, inPoint3d.y, false)){ 
				polygonOutsideTmpList.add(polygonOutsideTmp[i]);
			} else { // 元のポリゴンの外にあるとき
				Chk.wrt("SHPDividePolygonByPolyline0Action::process06"
						+ " polygon is outside of original shape polygon");
				Point3d scopePoint3d = (Point3d)inPoint3d.clone();
				Polyline3d scopePolyline3d = polygonOutsideTmp[i].createPolyline3d();
				checkInfo.addInfo(0, "SHPDividePolygonByPolyline0Action::process06"
						+ " polygon is outside of original shape polygon", 
						scopePolyline3d, scopePoint3d, scopePolyline3d);
			}
		}
		// 結果がゼロのとき
		int polygonOutsideTmpListSize = polygonOutsideTmpList.size();
		// Fewer than two pieces left inside means no real split, so the original record is copied.
		if(polygonOutsideTmpListSize == 0){ 
			ErrorLog.println("SHPDividePolygonByPolyline0Action::process06 check inside size is zero" );
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		if(polygonOutsideTmpListSize == 1){ // 結果が一つのとき
			Chk.wrt("SHPDividePolygonByPolyline0Action::process06"
					+ " rezult is one");
			processAddRecord(inPolygonsRecord, polygonOutsideShp, polygonOutputData);
			return;
		}
		
		PolygonOutside[] polygonOutsideResult = PolygonOutsideUtil.systemArraycopy(polygonOutsideTmpList);
		// Shapeが3次元のときはZ値を補間
		if(inPolygonsRecord.getShpData().is3DShapeFile()){
			PolygonOutsideUtil.setZ(polygonOutsideResult, PolygonOutsideUtil.createTriPointTile(polygonOutsideShp));
		}
		
		// 分割されたポリゴンを出力に追加する
		++consecutiveConfirm;
		for(int i = 0; i < polygonOutsideResult.length; i++){
			// Each piece becomes its own output record with the original's attributes. For
			// example, the fifth record split into three gives messages numbered 5 with "分割 1 / 3"
			// to "3 / 3".
			PolygonOutside[] polygonOutsideArray = new PolygonOutside[1];
			// インフォ画面に表示
			polygonOutsideArray[0] = polygonOutsideResult[i];
			processAddRecord(inPolygonsRecord, polygonOutsideArray, polygonOutputData);
			String confirmMessage = "分割されたポリゴン" + " レコード番号 = " + (inPolygonsRecordIndex + 1);
			String confirmOutMessage = confirmMessage + " 分割 " + (i + 1) + " / " + polygonOutsideResult.length;
			Polyline3d scopePolyline3d = polygonOutsideResult[i].createPolyline3d();
			Point3d scopePoint3d = TextPlacing.getInsidePoint(scopePolyline3d);
			confirmInfo.addInfo(consecutiveConfirm, confirmOutMessage, scopePolyline3d, scopePoint3d, scopePolyline3d);
		}
		// Splitting two records into 3 and 2 pieces gives 2 and 5 for the two counters.
		++countOfDevidedRecord0;
		countOfDevidedRecord1 += polygonOutsideResult.length;
	}

	
	/**
	 * 入力レコードの属性とポリゴンで出力データに新しいレコードを追加する
	 * @param inPolygonsRecord
	 * @param polygonOutsideArray
	 * @param polygonOutputData
	 */
	private void processAddRecord(SHPRecord inPolygonsRecord, PolygonOutside[] polygonOutsideArray, SHPData polygonOutputData) {
		// Each call adds exactly one record, holding all the given outlines. Unsplit copies pass
		// the whole original outline array, so multi-part polygons stay together in one record.
		SHPRecord outputPolygonRecord = polygonOutputData.createNewRecord();
		outputPolygonRecord.copyAttribute(inPolygonsRecord);
		SHPRecordUtil.addPolygonOutside(outputPolygonRecord, polygonOutsideArray);
		polygonOutputData.addRecord(outputPolygonRecord);
	}
	
}
