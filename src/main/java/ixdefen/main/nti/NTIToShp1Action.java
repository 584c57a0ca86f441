/*
 * Converts a folder of tiled shapefiles (names containing "-point.shp" and "-polyline.shp") into
 * one shapefile per feature type, using a CSV code table that maps each figure code to an output
 * file name. actionPerformed checks the license and shows the dialog, and spawn then runs
 * process0, process1 and process2 on a background thread. process2 first sorts all points into
 * per-name SHPData objects and grows a bounding rectangle from them. For each target name it then
 * gathers matching polyline records from every polyline file, groups them by an attribute key, and
 * writes them either as copies or as chains joined through a NetWork, optionally sending closed
 * rings to a polygon file. The per-code count arrays are shared fields reset at the start of
 * process2 and summed at the end into an optional report CSV.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHP(30秒)からSHP(地物別)へ変換
 */
public class NTIToShp1Action extends MeasurableAction {
	/**
	 * Used as the menu label (with "..."), the dialog title and the prefix of every report and
	 * status message.
	 */
	public static final String MENU_NAME = "SHP(30秒)からSHP(地物別)へ変換";
	/**
	 * Length of every per-figure-code array; figure codes and virtual-line codes are used directly
	 * as indexes, so they are expected to lie in 0..9999. Also serves as the tile count for the
	 * segment tiling and the initial capacity of path lists.
	 */
	private static final int NTI_CODE_SIZE = 10000;
	/** DBFフィールド区分コード */
	private static final String FIELD_KUBUN_CODE = "区分コード";
	/** DBFフィールド空白02 */
	private static final String FIELD_BLANK_02 = "空白02";
	/** DBFフィールド日付 */
	private static final String FIELD_DATE = "日付";
	/** DBFフィールド空白04 */
	private static final String FIELD_BLANK_04 = "空白04";
	/** DBFフィールド空白05 */
	private static final String FIELD_BLANK_05 = "空白05";
	/** DBFフィールド空白06 */
	private static final String FIELD_BLANK_06 = "空白06";
	/** DBFフィールド空白07 */
	private static final String FIELD_BLANK_07 = "空白07";
	/** DBFフィールド空白08 */
	private static final String FIELD_BLANK_08 = "空白08";
	/** DBFフィールド空白09 */
	private static final String FIELD_BLANK_09 = "空白09";
	/** DBFフィールド空白10 */
	private static final String FIELD_BLANK_10 = "空白10";
	/** DBFフィールド精度レベル */
	private static final String FIELD_ACCURACY_LEVEL = "精度レベル";
	/** DBFフィールド描画順 */
	private static final String FIELD_DRAW_ORDER = "描画順";
	/** DBFフィールド図式コード */
	private static final String FIELD_FIGURE_CODE = "図式コード";
	/** DBFフィールドサブコード */
	private static final String FIELD_SUB_CODE = "サブコード";
	/** DBFフィールド属性01 */
	private static final String FIELD_ATTR_01 = "属性01";
	/** DBFフィールド属性02 */
	private static final String FIELD_ATTR_02 = "属性02";
	/** DBFフィールド属性03 */
	private static final String FIELD_ATTR_03 = "属性03";
	/** SHP属性名接頭辞 */
	static final char ATTR_NAME_PREFIX = '+';
	/** SHP属性名項目数 */
	private static final String ATTR_NAME_FIELD_COUNT = ATTR_NAME_PREFIX + "項目数";
	/** SHP属性名区分1 */
	private static final String ATTR_NAME_CODE_BIG = ATTR_NAME_PREFIX + "大分類";
	/** SHP属性名区分2 */
	private static final String ATTR_NAME_CODE_SMALL = ATTR_NAME_PREFIX + "分類";
	/** SHP属性名区分名称 */
	private static final String ATTR_NAME_CODE_NAME = ATTR_NAME_PREFIX + "名称";
	/** SHP属性名区分種別 */
	private static final String ATTR_NAME_CODE_TYPE = ATTR_NAME_PREFIX + "タイプ";
	/** SHP属性名修正 */
	private static final String ATTR_NAME_STD_INF = ATTR_NAME_PREFIX + "修正";
	/** SHP属性名SHPファイル名 */
	static final String ATTR_NAME_SHP_NAME = ATTR_NAME_PREFIX + "ファイル";
	/** 出力DBFのファイル名フィールド長 */
	private static final int SHP_FILE_NAME_LENGTH = 40;
	/** 点のハッシュテーブル１タイル当たりの数 */
	private static final int POINT_PER_TILE = 30;
	/** セグメントのハッシュテーブル１タイル当たりの数 */
	private static final int SEGMENT_PER_TILE = 30;
	/** 仮構線図式コード */
	private static final int CODE_VERTUAL_LINE = 1601;


////////////////////////////////////////////


	private boolean[] isVirtualLine;
	/**
	 * Number of point records written per figure code; recreated in process2 and summed per row in
	 * saveReportCsv.
	 */
	private int[] countPoint;
	/**
	 * Number of polyline records written per figure code, counted in the Simple, Connect and Poly3
	 * paths.
	 */
	private int[] countPolyline;
	/**
	 * Number of polygon records written per figure code, counted only when a closed ring goes to
	 * the polygon output.
	 */
	private int[] countPolygon;


////////////////////////////////////////////


	/** アプリケーション内の他のクラスを参照する場合に使う */
	private AppMediator appMediator;
	/** ダイアログ */
	private NTIToShp1Dialog ntiToShp1Dialog;


////////////////////////////////////////////


	private static final String ENCODING_UTF8 = "UTF8";
	private static final String CLASS_HK = "HK";
	private static final String CLASS_LA = "LA";
	private static final String CLASS_NA = "NA";
	private static final String CLASS_PT = "PT";
	/** 点情報 点X座標 */
	private static final int COLUMN_POINT_X = 13;
	/** 点情報 点Y座標 */
	private static final int COLUMN_POINT_Y = 14;
	/** 線情報 始点X座標 */
	private static final int COLUMN_INIT_X = COLUMN_POINT_X;
	/** 線情報 始点Y座標 */
	private static final int COLUMN_INIT_Y = COLUMN_POINT_Y;
	/** 線情報 終点X座標 */
	private static final int COLUMN_TERM_X = 17;
	/** 線情報 終点Y座標 */
	private static final int COLUMN_TERM_Y = 18;
	/** 仮線情報 中点X座標 */
	private static final int COLUMN_MID_X = 1;
	/** 仮線情報 中点Y座標 */
	private static final int COLUMN_MID_Y = 2;


////////////////////////////////////////////


	/**
	 * コンストラクタ。
	 */
	public NTIToShp1Action(AppMediator appMediator) {
		// The trailing "..." shows that choosing the menu item opens a dialog.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}


////////////////////////////////////////////


	/**
	 * アクションを実行する。（抽象メソッドを実装）
	 * @see ixdefen.swing.MeasurableAction
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Resets the inherited progress state before a new run.
		super.measureInitialize();

		// Without a license the user may still continue; limited is then true and is handed to
		// every SHPWriteUtil write call.
		boolean limited = false;
		if(!AppOpt.isLicenseOK()){
			if(!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません")){
				return;
			}else{
				limited = true;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred once, then reused; later runs only re-initialize
		// its contents.
		if(ntiToShp1Dialog == null){
			ntiToShp1Dialog = new NTIToShp1Dialog(MENU_NAME, appMediator);
			ntiToShp1Dialog.initialize();
			ntiToShp1Dialog.pack();
			ntiToShp1Dialog.setLocationToCenter(landFrame);
		}else{
			ntiToShp1Dialog.initialize();
		}
		ntiToShp1Dialog.show();
		// Cancelling the dialog ends the action before any report panel or status change.
		if(!ntiToShp1Dialog.isOK())	return;
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// The conversion runs off the event thread, and the dialog's settings are read from that
		// worker thread during the run.
		spawn(limited);
	}


////////////////////////////////////////////


	private void spawn(final boolean limited){
		Runnable runnable = new Runnable(){
			@Override
			public void run(){
				process0(limited);
			}
		};
		new Thread(runnable).start();
	}


////////////////////////////////////////////


	private void process0(final boolean limited){
		// The current cursor is saved so the finally block can restore it after the wait cursor.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			// The monitor is given this action and started before the work, so the measure fields
			// set during process2 have a viewer.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(limited);

		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			landFrame.setCursor(cursor);
			// Set in finally so the run is marked done after normal completion, an early return or
			// a memory failure.
			measureProcessDone = true;
		}
	}


////////////////////////////////////////////


	private void process1(boolean limited){
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// The collector is passed through process2 and afterwards published as the first checked
		// list.
		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo, limited);
		if(measureCanceled){
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// The second checked list is cleared before the first is set, and the coordinate list
		// panel opens only when checkInfo has entries.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if(checkInfo.size() > 0)	appMediator.popCoordListPanelChecked1();

		// Redraws the view after the run.
		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}


////////////////////////////////////////////


	private void process2(CheckInfo checkInfo, boolean limited) {
		// process2 runs in stages: folder and table checks, the point stage, rectangle fallback,
		// the polyline stage per target name, and finally the report CSV. Each failed check
		// reports a warning and returns, and nothing later in the run is written.
		LandReport landReport = appMediator.getLandReport();

		/////////////////////////////////////
		//点を１つのSHPＩＤ単位で集計

		isVirtualLine = new boolean[NTI_CODE_SIZE];
		countPoint = new int[NTI_CODE_SIZE];
		countPolyline = new int[NTI_CODE_SIZE];
		countPolygon = new int[NTI_CODE_SIZE];

		/////////////////////////////////////
		//	(1)SHPファイル群

		File folderInputShp = new File(ntiToShp1Dialog.getInputShp());
		if(!folderInputShp.exists()){
			landReport.report(Reportable.WARNING, "フォルダ「" + folderInputShp.getAbsolutePath() + "]がありません");
			return;
		}

		// listFiles returns null when the path is not a readable directory; an empty folder yields
		// an empty array and is caught by the .shp count below.
		File[] filesShape = folderInputShp.listFiles();
		if(filesShape == null){
			landReport.report(Reportable.WARNING, "フォルダ「" + folderInputShp.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		int countShp = 0;
		for(int i = 0; i < filesShape.length; i++){
			if(StringUtil.isSameExtension(filesShape[i].getName(), "shp"))	countShp++;
		}
		if(countShp == 0){
			landReport.report(Reportable.WARNING, "フォルダ「" + folderInputShp.getAbsolutePath() + "]に.shpファイルがありません");
			return;
		}

		/////////////////////////////////////
		//	(2)コード表csvファイル

		NTIToShpTable ntiToShpTable = NTIToShpTable.readCsvFile(ntiToShp1Dialog.getInputCsv(), landReport);
		if(ntiToShpTable == null)	return;

		/////////////////////////////////////
		//出力フォルダ

		File folderPointOut = new File(ntiToShp1Dialog.getOutputShpPoint());
		if(!folderPointOut.exists()){
			landReport.report(Reportable.WARNING, "点のシェープファイル保存フォルダ" + folderPointOut.getAbsolutePath() + "がありません");
			return;
		}

		File folderPolylineOut = new File(ntiToShp1Dialog.getOutputShpPolyline());
		if(!folderPolylineOut.exists()){
			landReport.report(Reportable.WARNING, "線のシェープファイル保存フォルダ" + folderPolylineOut.getAbsolutePath() + "がありません");
			return;
		}

		// The polygon folder is only checked when polygon output is chosen; otherwise it stays
		// null and no polygon SHPData is created later.
		File folderPolygonOut = null;
		if(ntiToShp1Dialog.isSavePolygonDo()){
			folderPolygonOut = new File(ntiToShp1Dialog.getOutputShpPolygon());
		}
		if(folderPolygonOut != null && !folderPolygonOut.exists()){
			landReport.report(Reportable.WARNING, "面のシェープファイル保存フォルダ" + folderPolygonOut.getAbsolutePath() + "がありません");
			return;
		}

		// Starts empty and is grown by every written point; it later sizes the segment tiling and
		// the virtual-line networks.
		Rect2d rect2dWhole = new Rect2d();

		// Per-column maximum DBF field lengths over all point files; null when no point file could
		// be read, which skips the whole point stage.
		int[] maxByteCountPoint = getMaxByteCount(true, filesShape);
		if(maxByteCountPoint != null){

			/////////////////////////////////////
			//点を図式コード毎のシェープファイルに振り分ける

			measureString0 = null;
			measureString1 = null;
			measureCountAll = 0;
			for(int n = 0; n < filesShape.length; n++){
				if(filesShape[n].getName().indexOf("-point.shp") > 0)	measureCountAll++;
			}

			// Keyed by output name without ".shp" and shared by all point files, so points of one
			// feature type from many tiles end up in a single output.
			HashMap hashMapShp = new HashMap();

			measureCountCurrent = 0;
			for(int l = 0; l < filesShape.length; l++){
				if(filesShape[l].getName().indexOf("-point.shp") > 0){

					measureCountCurrent++;
					measureString0 = measureCountCurrent + " / " + measureCountAll + " " + filesShape[l].getName();

					processPoint0(filesShape[l], ntiToShpTable, maxByteCountPoint, folderPointOut, hashMapShp, rect2dWhole);

					appMediator.showReportLastRow();
				}
			}
			// Outputs are written only after every point file is read; an output with no alive
			// shape is only logged. Write order follows HashMap iteration.
			if(!hashMapShp.isEmpty()){
				Object[] objHashMap = hashMapShp.values().toArray();
				for(int i = 0; i < objHashMap.length; i++){
					SHPData shpDataPT = (SHPData)objHashMap[i];
					if(shpDataPT.hasAliveShape()){
						SHPWriteUtil.writeShpPoint(shpDataPT.getFullName(), shpDataPT, 0, -1, false, landReport, limited);
						appMediator.showReportLastRow();
					}else{
						ErrorLog.println("NTIToShp1Action::process2 no elem " + shpDataPT.getFileName());
					}
				}
			}

		}
		appMediator.showReportLastRow();

		/////////////////////////////////////
		//点から範囲が取れなければ、全シェープファイルの範囲を使う

		if(!rect2dWhole.isValid()){
			for(int i = 0; i < filesShape.length; i++){
				if(filesShape[i].getName().indexOf(".shp") > 0){
					Rect2d rect2d = SHPReader.readShpRect(filesShape[i]);
					if(rect2d != null)	rect2dWhole.expand(rect2d);
				}
			}
		}
		// A still-invalid rectangle stops the run before the polyline stage and before the report
		// CSV.
		if(!rect2dWhole.isValid()){
			ErrorLog.println("NTIToShp1Action::process2 rect2dWhole is not valid");
			landReport.report(Reportable.WARNING, "データのおおよその範囲が取得できませんでした");
			return;
		}

		/////////////////////////////////////
		//作成対象のシェープファイルのリストを取得

		String[] arrayShapeFileName = ntiToShpTable.getShapeFileNames();
		if(arrayShapeFileName != null){

			// Column widths for both the polyline and the polygon outputs come from the maxima
			// over all polyline files.
			int[] maxByteCountPolyline = getMaxByteCount(false, filesShape);

			/////////////////////////////////////
			//参照用に最初に読めたポリラインのシェープデータを読み込む

			measureCountAll = 0;
			for(int n = 0; n < filesShape.length; n++){
				if(filesShape[n].getName().indexOf("-polyline.shp") > 0)	measureCountAll++;
			}

			// The first polyline file that reads successfully supplies the DBF field layout used
			// as the template for every polyline and polygon output.
			SHPData dbfData99 = null;
			for(int n = 0; n < filesShape.length; n++){
				if(filesShape[n].getName().indexOf("-polyline.shp") > 0){
					dbfData99 = SHPReadAction.readShpFile(filesShape[n], false, appMediator);
					if(dbfData99 != null)	break;
				}
			}

			if(dbfData99 == null){
				landReport.report(Reportable.WARNING, "参照するポリラインのシェープデータがありません");
				return;
			}

			/////////////////////////////////////
			//作成対象のシェープファイルの数だけ繰り返し、データを集める

			CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2dWhole, NTI_CODE_SIZE, SEGMENT_PER_TILE);
			@SuppressWarnings("unchecked")
			ArrayList[] arrayListVirtual = new ArrayList[NTI_CODE_SIZE];
			NetWork[] arrayNetWorkVirtual = null;

			appMediator.showReportLastRow();

			// Each target name rereads every polyline file, so the number of file reads is the
			// number of targets times the number of polyline files.
			for(int s = 0; s < arrayShapeFileName.length; s++){

				/////////////
				HashMap hashMapShp = new HashMap();

				String fileNameEach = arrayShapeFileName[s] + ".shp";
				// Shape type 3 is a polyline and 5 a polygon in the shapefile format; both outputs
				// use the same file name in different folders.
				SHPData shpData = createShpData(ntiToShpTable, dbfData99.getDbfData(), maxByteCountPolyline, 3, fileNameEach, folderPolylineOut);
				SHPData shpDataPolygon = null;
				if(ntiToShp1Dialog.isSavePolygonDo()){
					shpDataPolygon = createShpData(ntiToShpTable, dbfData99.getDbfData(), maxByteCountPolyline, 5, fileNameEach, folderPolygonOut);
				}

				/////////////
				//作成対象シェープファイルについて、すべてのポリラインファイルから読み込みを行う

				measureString0 = (s + 1) + " / " + arrayShapeFileName.length + " " + arrayShapeFileName[s];
				measureCountCurrent = 0;

				for(int l = 0; l < filesShape.length; l++){
					if(filesShape[l].getName().indexOf("-polyline.shp") > 0){

						measureCountCurrent++;
						measureString1 = measureCountCurrent + " / " + measureCountAll + " " + filesShape[l].getName();

						// The tile and virtual list are passed only on the first pass, so virtual
						// lines are registered once; later passes get null and skip that step.
						processPoly0(
							arrayShapeFileName[s], filesShape[l], ntiToShpTable, hashMapShp,
							s == 0 ? checkSegmentTile : null,
							s == 0 ? arrayListVirtual : null);

						appMediator.showReportLastRow();
					}
				}


				/////////////
				//最初の１回だけ、仮構線の情報からネットワークを作成する

				if(s == 0){
					arrayNetWorkVirtual = createNetWorkVritual(
						arrayListVirtual, rect2dWhole);
				}


				// A target with no matching record produces no output file.
				if(!hashMapShp.isEmpty()){
					processPoly1(hashMapShp, ntiToShpTable, checkSegmentTile, arrayNetWorkVirtual, shpData, shpDataPolygon, checkInfo);

					if(shpData.hasAliveShape()){
						SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, limited);
					}
					if(shpDataPolygon != null && shpDataPolygon.hasAliveShape()){
						SHPWriteUtil.writeShpPoly(shpDataPolygon.getFullName(), shpDataPolygon, 0, -1, false, landReport, limited);
					}
					appMediator.showReportLastRow();
				}
			}
		}

		/////////////////////////////////////

		for(int i = 0; i < countPoint.length; i++){
			if(	countPoint[i] <= 0 &&
				countPolyline[i] <= 0 &&
				countPolygon[i] <= 0
			){
				continue;
			}
		}

		/////////////////////////////////////
		//報告保存

		saveReportCsv(ntiToShpTable);
		appMediator.showReportLastRow();

	}


////////////////////////////////////////////


	private void processPoly0(String shapeFileName, File filePoly, NTIToShpTable ntiToShpTable, HashMap hashMapShp, CheckSegmentTile checkSegmentTile, ArrayList[] arrayListVirtual) {
		// Reads one polyline file and adds those records of the current target to hashMapShp,
		// grouped by key. Virtual lines (図式コード 1601) are also registered in the shared flags, the
		// tile and the segment lists whenever these are given.
		LandReport landReport = appMediator.getLandReport();
		// The whole file is read on each call, once per target name.
		SHPData shpData = SHPReadAction.readShpFile(filePoly, false, appMediator);
		if(shpData == null)	return;
		if(!shpData.isPolyline()){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "はポリラインのシェープファイルではありません");
			return;
		}

		DBFData dbfData = shpData.getDbfData();

		/////////////
		//フィールドが有るかチェック

		int columnIndexFigure = dbfData.getColumnIndex(FIELD_FIGURE_CODE);
		if(columnIndexFigure < 0){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "にはフィールド「" + FIELD_FIGURE_CODE + "」がありません");
			return;
		}

		if(dbfData.getColumnIndex(FIELD_KUBUN_CODE) < 0){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "にはフィールド「" + FIELD_KUBUN_CODE + "」がありません");
			return;
		}

		if(dbfData.getColumnIndex(FIELD_DATE) < 0){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "にはフィールド「" + FIELD_DATE + "」がありません");
			return;
		}

		if(dbfData.getColumnIndex(FIELD_DRAW_ORDER) < 0){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "にはフィールド「" + FIELD_DRAW_ORDER + "」がありません");
			return;
		}

		if(dbfData.getColumnIndex(FIELD_SUB_CODE) < 0){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "にはフィールド「" + FIELD_SUB_CODE + "」がありません");
			return;
		}

		if(dbfData.getColumnIndex(FIELD_ATTR_01) < 0){
			landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "にはフィールド「" + FIELD_ATTR_01 + "」がありません");
			return;
		}

		/////////////
		//データ抽出

		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if(shpRecordArray == null)	return;
		for(int r = 0; r < shpRecordArray.length; r++){

			String fieldFigure = shpRecordArray[r].getAttributeString(columnIndexFigure);
			// Empty and non-integer figure codes are reported with a 1-based record number and
			// skipped.
			if(fieldFigure == null || fieldFigure.length() == 0){
				landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "の" + (r + 1) + "番目のレコードのフィールド「" + FIELD_FIGURE_CODE + "」が空白です");
				continue;
			}
			if(!StringUtil.isIntegerNumber(fieldFigure)){
				landReport.report(Reportable.WARNING, filePoly.getAbsolutePath() + "の" + (r + 1) + "番目のレコードのフィールド「" + FIELD_FIGURE_CODE + "」が整数ではありません");
				continue;
			}

			int intFigureCode = StringUtil.parseInt(fieldFigure);

			/////////////
			//仮構線はすべて登録される

			if(intFigureCode == CODE_VERTUAL_LINE){
				// A two-digit 属性01 marks a block of one hundred codes: 12 gives small 1200 and
				// large 1299. A four-digit value marks only itself, and other values mark nothing.
				int code = shpRecordArray[r].getAttributeInt(FIELD_ATTR_01);
				if(10 <= code && code <= 99){
					int small = code * 100;
					int large = small + 99;
					for(int i = small; i <= large; i++){
						isVirtualLine[i] = true;
					}
				}else if(1000 <= code && code <= 9999){
					isVirtualLine[code] = true;
				}

				// 仮構線はすべてタイルに登録
				if(checkSegmentTile != null){
					// The cast relies on the file having passed the isPolyline check.
					SHPPolyline shpPolyline = (SHPPolyline)shpRecordArray[r].getFirstAliveElem();
					checkSegmentTile.addPolyline(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ(), null);
				}
				if(arrayListVirtual != null){
					SHPPolyline shpPolyline = (SHPPolyline)shpRecordArray[r].getFirstAliveElem();
					// Only codes within the array and lines with at least two vertices are kept,
					// and only the segment from vertex 0 to vertex 1 is stored. A code of 12 lands
					// in slot 12, which processPoly3Connect reaches for figure code 1201 as 1201 /
					// 100.
					if(code >= 0 && code < arrayListVirtual.length && shpPolyline.getCount() >= 2){
						double[] x = shpPolyline.getX();
						double[] y = shpPolyline.getY();
						if(arrayListVirtual[code] == null){
							arrayListVirtual[code] = new ArrayList(1000);
						}
						arrayListVirtual[code].add(new Segment2d(x[0], y[0], x[1], y[1]));
					}
				}
			}

			// A record is kept only when the table maps its figure code to the target being built;
			// unmapped codes are skipped.
			String shapeFileNameCurrent = ntiToShpTable.getShapeFileName(intFigureCode, landReport);
			if(shapeFileNameCurrent == null)	continue;
			if(shapeFileNameCurrent.compareTo(shapeFileName) != 0)	continue;

			// Records with equal values in these fields fall into one group, and lines are joined
			// only within a group. 空白08 and 空白09 are not part of the key.
			String key = shpRecordArray[r].getAttributeString(FIELD_KUBUN_CODE) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_BLANK_02) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_DATE) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_BLANK_04) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_BLANK_05) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_BLANK_06) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_BLANK_07) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_BLANK_10) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_ACCURACY_LEVEL) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_DRAW_ORDER) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_FIGURE_CODE) + "-"
				+ shpRecordArray[r].getAttributeString(FIELD_SUB_CODE);

			// For these figure codes, attribute fields are added to the key so features that
			// differ in them are kept apart.
			switch(intFigureCode){
				case 1201,
					1202:
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_02)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_03);
					break;
				case 1501:
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_02)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_03);
					break;
				case 1601: //仮構線
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01);
					break;
				case 3201,
					3202,
					3211,
					3212,
					3221,
					3222:
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_02)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_03);
					break;
				case 4201,
					4202,
					4203,
					4204:
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_02)
						+ "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_03);
					break;
				case 8201,
					8202,
					8203:
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01);
					break;
				case 9201,
					9202,
					9203:
					key += "-" + shpRecordArray[r].getAttributeString(FIELD_ATTR_01);
					break;
				default:
					break;
			}

			// The group list is created on first use of a key.
			ArrayList arrayList = (ArrayList)hashMapShp.get(key);
			if(arrayList == null){
				arrayList = new ArrayList(100);
				hashMapShp.put(key, arrayList);
			}
			// The group stores cloneData() of the record, not the record read from this file.
			arrayList.add(shpRecordArray[r].cloneData());
		}
		appMediator.showReportLastRow();
	}


////////////////////////////////////////////


	private void processPoly1(HashMap hashMapShp, NTIToShpTable ntiToShpTable, CheckSegmentTile checkSegmentTile, NetWork[] arrayNetWorkVirtual, SHPData shpData, SHPData shpDataPolygon, CheckInfo checkInfo){
		// Hands each key group of one target to the connect mode chosen in the dialog.
		if(hashMapShp.isEmpty()){
			ErrorLog.println("NTIToShp1Action::processPoly1 empty hashMap");
			return;
		}

		// Each group is converted to an SHPRecord array and handled on its own.
		Object[] objHashMap = hashMapShp.values().toArray();
		for(int i = 0; i < objHashMap.length; i++){
			Object[] objArrayList = ((ArrayList)objHashMap[i]).toArray();
			SHPRecord[] shpRecordArray = new SHPRecord[objArrayList.length];
			System.arraycopy(objArrayList, 0, shpRecordArray, 0, objArrayList.length);

			// Neither mode selected means the group is only logged and nothing is written.
			if(ntiToShp1Dialog.isConnectNo()){
				processPoly2Simple(shpRecordArray, ntiToShpTable, checkSegmentTile, arrayNetWorkVirtual, shpData, checkInfo);
			}else if(ntiToShp1Dialog.isConnectDo()){
				processPoly2Connect(shpRecordArray, ntiToShpTable, checkSegmentTile, arrayNetWorkVirtual, shpData, shpDataPolygon, checkInfo);
			}else{
				ErrorLog.println("NTIToShp1Action::processPoly1 unknown mode");
			}
		}
	}

	/////////////
	//SHPPolylineのデータだけコピー

	@SuppressWarnings({ "deprecation", "unused" })
	private void processPoly2Simple(SHPRecord[] shpRecordArrayOrg, NTIToShpTable ntiToShpTable, CheckSegmentTile checkSegmentTile, NetWork[] arrayNetWorkVirtual, SHPData shpData, CheckInfo checkInfo){
		// Copies each record of one group into the polyline output unchanged in shape, adding the
		// source file name.
		LandReport landReport = appMediator.getLandReport();

		// The figure code is read from the first record; all records in a group share it because
		// it is part of the key.
		int intFigureCode = shpRecordArrayOrg[0].getAttributeInt(FIELD_FIGURE_CODE);

		for(int i = 0; i < shpRecordArrayOrg.length; i++){
			SHPElem shpElemTmp = shpRecordArrayOrg[i].getFirstAliveElem();
			// A null or non-polyline element ends the whole group, so the records after it are not
			// written either.
			if(shpElemTmp == null){
				ErrorLog.println("NTIToShp1Action::processPoly2Simple null shpElemTmp");
				return;
			}
			if(!(shpElemTmp instanceof SHPPolyline)){
				ErrorLog.println("NTIToShp1Action::processPoly2Simple shpElemTmp not SHPPolyline");
				return;
			}
			SHPPolyline shpPolyline = (SHPPolyline)shpElemTmp;

			// The new record gets the source attributes plus the +ファイル field holding the input
			// file name.
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.copyAttribute(shpRecordArrayOrg[i]);
			shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, shpRecordArrayOrg[i].getFileName(), landReport);
			Polyline3d polyline3d = shpPolyline.createPolyline3d();
			shpRecord.addElement(
				new SHPPolyline(polyline3d, false, false, shpRecord));
			shpData.addRecord(shpRecord);

			countPolyline[intFigureCode]++;
		}
	}

	/////////////
	//１線を物理的につなげるが、ポリゴンを残す

	@SuppressWarnings({ "deprecation", "unused" })
	private void processPoly2Connect(SHPRecord[] shpRecordArrayOrg, NTIToShpTable ntiToShpTable, CheckSegmentTile checkSegmentTile, NetWork[] arrayNetWorkVirtual, SHPData shpData, SHPData shpDataPolygon, CheckInfo checkInfo){
		// Joins the open lines of one group into chains through a NetWork; closed lines are
		// written directly. Polygon codes other than virtual lines are passed on to
		// processPoly3Connect.
		LandReport landReport = appMediator.getLandReport();

		int intFigureCode = shpRecordArrayOrg[0].getAttributeInt(FIELD_FIGURE_CODE);
		// Decided from the table, so the group's code determines whether closed rings may go to
		// the polygon output.
		boolean isPolygon = ntiToShpTable.isPolygon(intFigureCode);

		/////////////
		//領域データで図形がクローズしないものを使い、ネットワークを作成

		Rect2d rect2dEach = new Rect2d();
		int countPoint = 0;
		for(int i = 0; i < shpRecordArrayOrg.length; i++){
			rect2dEach.expand(shpRecordArrayOrg[i].getBoundingBox());
			countPoint += shpRecordArrayOrg[i].getVertexCount();
		}

		boolean isCreatedSomething = false;
		NetWork netWorkEach = new NetWork(rect2dEach, countPoint, SEGMENT_PER_TILE);
		for(int i = 0; i < shpRecordArrayOrg.length; i++){
			SHPElem shpElemTmp = shpRecordArrayOrg[i].getFirstAliveElem();
			if(shpElemTmp == null){
				ErrorLog.println("NTIToShp1Action::processPoly2Connect null shpElemTmp");
				return;
			}
			if(!(shpElemTmp instanceof SHPPolyline)){
				ErrorLog.println("NTIToShp1Action::processPoly2Connect shpElemTmp not SHPPolyline");
				return;
			}
			SHPPolyline shpPolyline = (SHPPolyline)shpElemTmp;

			// Closed lines skip the network and go to the polygon output when the code is a
			// polygon and polygon output is on; otherwise they go to the polyline output.
			if(shpPolyline.isClosed()){
				Polyline3d polyline3d = shpPolyline.createPolyline3d();
				if(isPolygon && shpDataPolygon != null){
					SHPRecord shpRecord = shpDataPolygon.createNewRecord();
					shpRecord.copyAttribute(shpRecordArrayOrg[i]);
					shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, shpRecordArrayOrg[i].getFileName(), landReport);
					shpRecord.addElement(
						new SHPPolyline(polyline3d, false, false, shpRecord));
					shpDataPolygon.addRecord(shpRecord);

					countPolygon[intFigureCode]++;
				}else{
					SHPRecord shpRecord = shpData.createNewRecord();
					shpRecord.copyAttribute(shpRecordArrayOrg[i]);
					shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, shpRecordArrayOrg[i].getFileName(), landReport);
					shpRecord.addElement(
						new SHPPolyline(polyline3d, false, false, shpRecord));
					shpData.addRecord(shpRecord);

					countPolyline[intFigureCode]++;
				}
			}else{
				// Open lines become links whose source is the original polyline, so each path can
				// recover attributes later.
				netWorkEach.addLink(
					shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ(),
					shpPolyline);
				isCreatedSomething = true;
			}
		}
		// A group made only of closed lines is finished here.
		if(!isCreatedSomething)	return;

		/////////////
		//全線のパスを取得

		if(isPolygon && intFigureCode != CODE_VERTUAL_LINE){
			processPoly3Connect(intFigureCode, netWorkEach, checkSegmentTile, arrayNetWorkVirtual, shpData, shpDataPolygon, checkInfo);
			return;
		}

		// Each path from getAllPath becomes one record carrying the attributes and file name of
		// its first link's source polyline.
		ArrayList arrayListPath = new ArrayList(NTI_CODE_SIZE);
		netWorkEach.getAllPath(arrayListPath);
		Object[] objPath = arrayListPath.toArray();
		NetPath[] arrayNetPath = new NetPath[objPath.length];
		System.arraycopy(objPath, 0, arrayNetPath, 0, objPath.length);

		for(int i = 0; i < arrayNetPath.length; i++){
			NetLink netLinkFirst = arrayNetPath[i].getFirstLink();

			Polyline3d polyline3d = arrayNetPath[i].createPolyline3d();
			SHPRecord shpRecord = shpData.createNewRecord();
			SHPPolyline shpPolylineFirst = (SHPPolyline)netLinkFirst.getSource();
			shpRecord.copyAttribute(shpPolylineFirst.getShpRecord());
			shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, shpPolylineFirst.getFileName(), landReport);
			shpRecord.addElement(
				new SHPPolyline(polyline3d, false, false, shpRecord));
			shpData.addRecord(shpRecord);

			countPolyline[intFigureCode]++;
		}
	}

	/////////////
	//１ポリゴンに関しての処理

	@SuppressWarnings({ "deprecation", "unused" })
	private void processPoly3Connect(int intFigureCode, NetWork netWorkEach, CheckSegmentTile checkSegmentTile, NetWork[] arrayNetWorkVirtual, SHPData shpData, SHPData shpDataPolygon, CheckInfo checkInfo){
		// Tries to close the open ends of a polygon feature's network by adding virtual-line
		// links, then writes closed paths as polygons and the rest as polylines.
		LandReport landReport = appMediator.getLandReport();
		NetNode[] arrayNetNodeTerminal = netWorkEach.getTerminalNode();
		if(arrayNetNodeTerminal != null){

			ArrayList arrayListPoly3d = new ArrayList(100);

			for(int i = 0; i < arrayNetNodeTerminal.length; i++){
				// Only dangling ends, meaning nodes with exactly one link, are candidates for
				// bridging.
				if(arrayNetNodeTerminal[i].getLinkCount() != 1)	continue;

				double coordX = arrayNetNodeTerminal[i].getCoordX();
				double coordY = arrayNetNodeTerminal[i].getCoordY();

				NetNode netNodeMatched = null;
				// The exact code's network is tried first, then the two-digit block's network:
				// 3201 tries slot 3201, then slot 32.
				if(arrayNetWorkVirtual[intFigureCode] != null){
					netNodeMatched = arrayNetWorkVirtual[intFigureCode].searchNode(coordX, coordY);
				}
				if(netNodeMatched == null){
					if(arrayNetWorkVirtual[intFigureCode / 100] != null){
						netNodeMatched = arrayNetWorkVirtual[intFigureCode / 100].searchNode(coordX, coordY);
					}
				}

				if(netNodeMatched != null){
					// Each virtual polyline at the matched node is added as a source-less link
					// only when its last vertex falls on a different dangling end of this network.
					Polyline3d[] arrayPoly3d = netNodeMatched.getPolyline3d();
					if(arrayPoly3d != null){
						for(int p = 0; p < arrayPoly3d.length; p++){
							int size = arrayPoly3d[p].size();
							double[] x = arrayPoly3d[p].getX();
							double[] y = arrayPoly3d[p].getY();
							double[] z = arrayPoly3d[p].getZ();

							NetNode netNodeTmp = netWorkEach.searchNode(x[size - 1], y[size - 1]);
							if(netNodeTmp != null && netNodeTmp.getLinkCount() == 1 && netNodeTmp != arrayNetNodeTerminal[i]){
								netWorkEach.addLink(size, x, y, z, null);
							}
						}
					}else{
						Chk.wrt("NTIToShp1Action::processPoly3Connect null polyline3d");
					}
				}
			}
		}

		/////////////
		//全線のパスを取得

		ArrayList arrayListPath = new ArrayList(NTI_CODE_SIZE);
		// Paths are taken only after all bridges are added, so a bridged chain can come out as one
		// closed path.
		netWorkEach.getAllPath(arrayListPath);
		Object[] objPath = arrayListPath.toArray();
		NetPath[] arrayNetPath = new NetPath[objPath.length];
		System.arraycopy(objPath, 0, arrayNetPath, 0, objPath.length);

		for(int i = 0; i < arrayNetPath.length; i++){
			// Paths with no source polyline are logged and skipped.
			SHPPolyline shpPolylineOrg = (SHPPolyline)arrayNetPath[i].getNodeSource();
			if(shpPolylineOrg == null){
				ErrorLog.println("NTIToShp1Action::processPoly3Connect null shpPolylineOrg");
				continue;
			}

			Polyline3d polyline3d = arrayNetPath[i].createPolyline3d();
			// Closed paths go to the polygon output when it exists. A path with positive getArea2D
			// is reversed, so every written ring has non-positive area by that measure.
			if(shpDataPolygon != null && polyline3d.isClosed()){
				if(polyline3d.getArea2D() > 0){
					polyline3d.reverse();
				}
				SHPRecord shpRecord = shpDataPolygon.createNewRecord();
				shpRecord.copyAttribute(shpPolylineOrg.getShpRecord());
				shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, shpPolylineOrg.getFileName(), landReport);
				shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));
				shpDataPolygon.addRecord(shpRecord);

				countPolygon[intFigureCode]++;
			}else{
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.copyAttribute(shpPolylineOrg.getShpRecord());
				shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, shpPolylineOrg.getFileName(), landReport);
				shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));
				shpData.addRecord(shpRecord);

				countPolyline[intFigureCode]++;
			}
		}
	}


////////////////////////////////////////////


	private void processPoint0(File filePoint, NTIToShpTable ntiToShpTable, int[] maxByteCountPoint, File folderPointOut, HashMap hashMapShp, Rect2d rect2dWhole){
		// Reads one point file and routes each point to the SHPData of its mapped output name,
		// creating outputs on demand and growing rect2dWhole.
		LandReport landReport = appMediator.getLandReport();

		SHPData shpData = SHPReadAction.readShpFile(filePoint, false, appMediator);
		if(shpData == null)	return;
		if(!shpData.isPoint()){
			landReport.report(Reportable.WARNING, filePoint.getAbsolutePath() + "はポイントのシェープファイルではありません");
			return;
		}

		DBFData dbfData = shpData.getDbfData();
		// Without the figure code field the whole file is skipped.
		int columnFigure = dbfData.getColumnIndex(FIELD_FIGURE_CODE);
		if(columnFigure < 0){
			landReport.report(Reportable.WARNING, filePoint.getAbsolutePath() + "にはフィールド「" + FIELD_FIGURE_CODE + "」がありません");
			return;
		}
		SHPRecord[] shpRecordArrayOrg = shpData.getRecordArrayAlive();
		if(shpRecordArrayOrg == null)	return;

		for(int r = 0; r < shpRecordArrayOrg.length; r++){

			String fieldFigure = shpRecordArrayOrg[r].getAttributeString(columnFigure);
			if(fieldFigure == null || fieldFigure.length() == 0){
				landReport.report(Reportable.WARNING, filePoint.getAbsolutePath() + "の" + (r + 1) + "番目のレコードのフィールド「" + FIELD_FIGURE_CODE + "」が空白です");
				continue;
			}
			if(!StringUtil.isIntegerNumber(fieldFigure)){
				landReport.report(Reportable.WARNING, filePoint.getAbsolutePath() + "の" + (r + 1) + "番目のレコードのフィールド「" + FIELD_FIGURE_CODE + "」が整数ではありません");
				continue;
			}

			int intFigureCode = StringUtil.parseInt(fieldFigure);
			// Codes missing from the table are skipped without a record.
			String shapeFileNameCurrent = ntiToShpTable.getShapeFileName(intFigureCode, landReport);
			if(shapeFileNameCurrent == null)	continue;
			// The first input file that needs an output name supplies that output's DBF template;
			// widths come from the maxima over all point files.
			SHPData shpDataEachPoint = (SHPData)hashMapShp.get(shapeFileNameCurrent);
			if(shpDataEachPoint == null){
				shpDataEachPoint = createShpData(ntiToShpTable, dbfData, maxByteCountPoint, 1, shapeFileNameCurrent + ".shp", folderPointOut);
				hashMapShp.put(shapeFileNameCurrent, shpDataEachPoint);
			}
			SHPRecord shpRecord = shpDataEachPoint.createNewRecord();
			shpRecord.copyAttribute(shpRecordArrayOrg[r]);
			// The +ファイル field records the tile file the point came from.
			shpRecord.setAttributeMisc(ATTR_NAME_SHP_NAME, filePoint.getName(), landReport);
			// The cast relies on the isPoint check above.
			SHPPoint shpPoint = (SHPPoint)shpRecordArrayOrg[r].getFirstAliveElem();
			double x = shpPoint.getCoordX();
			double y = shpPoint.getCoordY();
			double z = shpPoint.getCoordZ();
			shpRecord.addElement(new SHPPoint(x, y, z, false, false, shpRecord));
			shpDataEachPoint.addRecord(shpRecord);

			countPoint[intFigureCode]++;
			// Only written points grow the rectangle, so skipped codes do not widen the extent.
			rect2dWhole.expand(x, y);
		}
	}


////////////////////////////////////////////


	private SHPData createShpData(NTIToShpTable ntiToShpTable, DBFData dbfData, int[] maxByteCount, int shapeType, String shpFileNameEach, File folderPointOut){
		// Builds an empty editable SHPData whose fields are the template's basic fields followed
		// by seven appended fields.
		LandReport landReport = appMediator.getLandReport();

		int countFieldOriginal;
		// Type 1 (point) uses the basic point field count; types 3 and 5 use the polyline count.
		if(shapeType == 1){
			countFieldOriginal = NTIUtil.getBasicFieldLengthPoint(dbfData);
		}else{
			countFieldOriginal = NTIUtil.getBasicFieldLengthPolyline(dbfData);
		}
		// The seven appended fields are +項目数, +大分類, +分類, +名称, +タイプ, +修正 and +ファイル.
		int fieldHeaderSize = countFieldOriginal + 7;

		String[] fieldName = dbfData.getFieldNames();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimalLength = dbfData.getDecimalLength();
		int[] workAreaID = dbfData.getWorkAreaID();
		int[] mdxField = dbfData.getMdxField();

		String[] fieldNameEach = new String[fieldHeaderSize];
		char[] fieldTypeEach = new char[fieldHeaderSize];
		int[] fieldLengthEach = new int[fieldHeaderSize];
		int[] decimalLengthEach = new int[fieldHeaderSize];
		int[] workAreaIDEach = new int[fieldHeaderSize];
		int[] mdxFieldEach = new int[fieldHeaderSize];

		for(int i = 0; i < countFieldOriginal; i++){
			fieldNameEach[i] = fieldName[i];
			fieldTypeEach[i] = fieldType[i];
			// Widths come from the maxima so values from every input fit: a field 8 wide in one
			// tile and 12 in another becomes 12. Columns beyond the maxima array keep the template
			// width.
			fieldLengthEach[i] = (i < maxByteCount.length) ? maxByteCount[i] : fieldLength[i];
			decimalLengthEach[i] = decimalLength[i];
			workAreaIDEach[i] = workAreaID[i];
			mdxFieldEach[i] = mdxField[i];
		}

		int countField = countFieldOriginal;

		// The appended fields keep workAreaID and mdxField at the array default of 0.
		fieldNameEach[countField] = ATTR_NAME_FIELD_COUNT;
		fieldTypeEach[countField] = 'N';
		fieldLengthEach[countField] = 2;
		decimalLengthEach[countField] = 0;
		countField++;

		fieldNameEach[countField] = ATTR_NAME_CODE_BIG;
		fieldTypeEach[countField] = 'C';
		// The code name widths come from the table's longest entries so no table value is cut.
		fieldLengthEach[countField] = ntiToShpTable.getMaxByteGrahicCodeBig();
		decimalLengthEach[countField] = 0;
		countField++;

		fieldNameEach[countField] = ATTR_NAME_CODE_SMALL;
		fieldTypeEach[countField] = 'C';
		fieldLengthEach[countField] = ntiToShpTable.getMaxByteGrahicCodeSmall();
		decimalLengthEach[countField] = 0;
		countField++;

		fieldNameEach[countField] = ATTR_NAME_CODE_NAME;
		fieldTypeEach[countField] = 'C';
		fieldLengthEach[countField] = ntiToShpTable.getMaxByteGrahicCodeName();
		decimalLengthEach[countField] = 0;
		countField++;

		fieldNameEach[countField] = ATTR_NAME_CODE_TYPE;
		fieldTypeEach[countField] = 'C';
		fieldLengthEach[countField] = 2;
		decimalLengthEach[countField] = 0;
		countField++;

		fieldNameEach[countField] = ATTR_NAME_STD_INF;
		fieldTypeEach[countField] = 'C';
		fieldLengthEach[countField] = 3;
		decimalLengthEach[countField] = 0;
		countField++;

		fieldNameEach[countField] = ATTR_NAME_SHP_NAME;
		fieldTypeEach[countField] = 'C';
		// The file name field is fixed at 40 characters.
		fieldLengthEach[countField] = SHP_FILE_NAME_LENGTH;
		decimalLengthEach[countField] = 0;
		countField++;

		// folderPointOut is the output folder for any shape type, not only points.
		File fileShpEach = new File(folderPointOut, shpFileNameEach);

		SHPData shpDataEach = new SHPData(shapeType, fileShpEach.getName(), fileShpEach.getAbsolutePath(),
			fieldNameEach, fieldTypeEach, fieldLengthEach, decimalLengthEach, workAreaIDEach, mdxFieldEach, landReport);
		// Made editable so records can be added before writing.
		shpDataEach.setEditable();
		return shpDataEach;

	}

	/**
	 * Reads every file whose name contains the suffix after its first character and keeps the
	 * largest length per column position, growing the array to the longest field list. For lengths
	 * [10,4] and [8,6,3] the result is [10,6,3]. Returns null when no file could be read.
	 */
	final int[] getMaxByteCount(boolean isPoint, File[] filesShape){
		String fileSearch;
		if(isPoint){
			fileSearch = "-point.shp";
		}else{
			fileSearch = "-polyline.shp";
		}

		// The counters also drive the progress display during this scan.
		measureCountAll = 0;
		for(int n = 0; n < filesShape.length; n++){
			if(filesShape[n].getName().indexOf(fileSearch) > 0)	measureCountAll++;
		}

		int[] arrayMaxByteCount = null;

		measureCountCurrent = 0;
		for(int i = 0; i < filesShape.length; i++){
			if(filesShape[i].getName().indexOf(fileSearch) > 0){

				measureCountCurrent++;
				measureString0 = measureCountCurrent + " / " + measureCountAll + " " + filesShape[i].getName();

				// The whole file is read only to get its field lengths.
				SHPData shpData = SHPReadAction.readShpFile(filesShape[i], false, appMediator);
				if(shpData != null){
					int[] byteEachFile = shpData.getDbfData().getFieldLength();

					if(arrayMaxByteCount == null){
						arrayMaxByteCount = new int[byteEachFile.length];
					}else if(arrayMaxByteCount.length < byteEachFile.length){
						int[] tmpInt = new int[byteEachFile.length];
						for(int b = 0; b < arrayMaxByteCount.length; b++){
							tmpInt[b] = arrayMaxByteCount[b];
						}
						arrayMaxByteCount = tmpInt;
					}

					for(int b = 0; b < byteEachFile.length; b++){
						if(byteEachFile[b] > arrayMaxByteCount[b]){
							arrayMaxByteCount[b] = byteEachFile[b];
						}
					}
				}
			}
		}

		return arrayMaxByteCount;
	}


////////////////////////////////////////////


	/**
	 * 仮構線の線分を利用し、コードごとにネットワークを作成する
	 */
	@SuppressWarnings("unused")
	final NetWork[] createNetWorkVritual(ArrayList[] arrayListVirtual, Rect2d rect2dWhole){
		// Builds one NetWork per virtual-line code from the first segments collected during the
		// first polyline pass.
		NetWork[] arrayNetWork;
		if(arrayListVirtual == null || arrayListVirtual.length == 0){
			ErrorLog.println("NTIToShp1Action::createNetWorkVritual null arrayList");
			return null;
		}

		arrayNetWork = new NetWork[arrayListVirtual.length];
		for(int i = 0; i < arrayListVirtual.length; i++){
			// Slots with no segments stay null, so lookups there return no network.
			if(arrayListVirtual[i] == null || arrayListVirtual[i].size() == 0)	continue;
			Object[] objArray = arrayListVirtual[i].toArray();
			// Each network is given rect2dWhole.clone() rather than the shared rectangle, with one
			// link per segment as its capacity.
			arrayNetWork[i] = new NetWork((Rect2d)rect2dWhole.clone(), objArray.length, SEGMENT_PER_TILE);
			for(int j = 0; j < objArray.length; j++){
				Segment2d segment2d = (Segment2d)objArray[j];
				// Each segment becomes a link whose two nodes and link all have the segment as
				// source, with -999.0 as z at both ends.
				arrayNetWork[i].addLink(
					segment2d.initX, segment2d.initY, -999.0, segment2d,
					segment2d.termX, segment2d.termY, -999.0, segment2d,
					segment2d,
					true);
			}
		}
		return arrayNetWork;
	}


////////////////////////////////////////////


	private void saveReportCsv(NTIToShpTable ntiToShpTable){
		// Writes a per-figure-code summary CSV from the count arrays and the table's names;
		// nothing is written when the dialog gives no file name.
		LandReport landReport = appMediator.getLandReport();

		String csvFileName = ntiToShp1Dialog.getOutputCsv();
		if(csvFileName == null || csvFileName.length() == 0)	return;

		// Totals run over all codes, including those omitted from the rows.
		int countTotalPoint = 0;
		int countTotalPolyline = 0;
		int countTotalPolygon = 0;
		for(int i = 0; i < countPoint.length; i++){
			countTotalPoint += countPoint[i];
			countTotalPolyline += countPolyline[i];
			countTotalPolygon += countPolygon[i];
		}

		try{
			File fileCsv = new File(csvFileName);
			// The PrintStream wraps the byte stream without a charset argument, so text is written
			// in the platform default charset.
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			ps.println("大分類,分類,図式コード,名称,データタイプ,シェープファイル名,ポイントの数,ポリラインの数,ポリゴンの数,備考");
			// Only codes with at least one point, polyline or polygon get a row; the index i is
			// the figure code.
			for(int i = 0; i < countPoint.length; i++){
				if(	countPoint[i] <= 0 &&
					countPolyline[i] <= 0 &&
					countPolygon[i] <= 0)	continue;
				ps.print(ntiToShpTable.getGraphicBig(i, landReport) + "," +
					ntiToShpTable.getGraphicSmall(i, landReport) + "," +
					i + "," +
					ntiToShpTable.getGraphicName(i, landReport) + "," +
					ntiToShpTable.getGraphicTypeString(i, landReport) + "," +
					ntiToShpTable.getShapeFileName(i, landReport) + ".shp," +
					countPoint[i] + "," + countPolyline[i] + "," + countPolygon[i]);
				// The remark column names the geometry kinds present when a code has more than one
				// kind.
				if(countPoint[i] > 0 && countPolyline[i] > 0 && countPolygon[i] > 0){
					ps.print(",ポイントとポリラインとポリゴンがあります");
				}else if(countPoint[i] > 0 && countPolyline[i] > 0){
					ps.print(",ポイントとポリラインがあります");
				}else if(countPoint[i] > 0 && countPolygon[i] > 0){
					ps.print(",ポイントとポリゴンがあります");
				}else if(countPolyline[i] > 0 && countPolygon[i] > 0){
					ps.print(",ポリラインとポリゴンがあります");
				}
				ps.println();
			}
			// Five leading empty columns put 合計 under the file name column and the totals under
			// the count columns.
			ps.println(",,,,,合計," + countTotalPoint + "," + countTotalPolyline + "," + countTotalPolygon);
			ps.close();
			landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "を保存しました");
		}catch(FileNotFoundException e){
			landReport.report(Reportable.WARNING, csvFileName + "の保存でエラーが発生しました");
			return;
		}
	}
}
