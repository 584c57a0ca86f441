/*
 * Builds ridge lines from a folder of elevation-model mesh data and saves them as SHP, DXF and
 * KML. processDialog must run first, because every later step reads its settings from the dialog
 * it keeps in a field. process00 hands off to process01, which checks the folder and mesh choice
 * and loads the data through a mediator that is always torn down at the end. process02 turns the
 * data into a plane-coordinate grid, runs the flowing-down pass and builds a ridge network.
 * processCreateDataSet then groups the network into summit-ordered DataSet entries, which feed the
 * check lists and each writer in turn.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetLink;
import ixdefen.net.NetLinkUtil;
import ixdefen.net.NetPath;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 数値標高モデルから尾根線Action
 */
public class FGDDem2XyMountainRidgeAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	// 固有の変数
	/** メニュー名 */
	private static final String MENU_NAME = "数値標高モデルから尾根線";
	/** ダイアログ */
	private FGDDem2XyMountainRidgeDialog fgdDem2XyMountainRidgeDialog;
	/** 1シートの範囲の拡張距離[m] */
	private static final double EXPAND_SHEET = 50.0;

	/** 属性名 ID */
	private static final String FIELD_NAME_ID = "ID";
	/** 属性名 MAX_Z */
	private static final String FIELD_NAME_MAX_Z = "MAX_Z";

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスを持っているかどうか
	 * @param appMediator アプリケーションのミディエータ
	 */
	public FGDDem2XyMountainRidgeAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログを出す
	 * @return 実行可能の場合true
	 */
	@Override
	public boolean processDialog() {
		super.measureInitialize();
		
		// ライセンスがなければ一部の情報しか保存しないことを確認する
		if( !hasLicense ) {
			String s1 = "ライセンスが設定されていないので、一部の情報しか保存しません";
			// Without a license the user must first accept that only part of the data is saved;
			// declining ends the action before any dialog is built or shown.
			if( !appMediator.showConfirmDialog(MENU_NAME, s1) ) {
				return false;
			}
		}
		// The frame is only used to center the dialog the first time it is created.
		LandFrame landFrame = appMediator.getLandFrame();
		// 2回目以降は 既存のダイアログを表示する
		if( this.fgdDem2XyMountainRidgeDialog == null ) {
			//--- ダイアログ作成
			this.fgdDem2XyMountainRidgeDialog 	
					= new FGDDem2XyMountainRidgeDialog(MENU_NAME, appMediator);
			// The dialog is created, packed and centered only once; later runs reuse the same
			// instance and only re-initialize it, so its position and object identity carry over
			// between runs.
			this.fgdDem2XyMountainRidgeDialog.initialize();
			this.fgdDem2XyMountainRidgeDialog.pack();
			this.fgdDem2XyMountainRidgeDialog.setLocationToCenter(landFrame);
		}
		else {
			fgdDem2XyMountainRidgeDialog.initialize();
		}
		// ---ダイアログを出す
		this.fgdDem2XyMountainRidgeDialog.setVisible(true);
		// ---キャンセルを押したら
		if( !this.fgdDem2XyMountainRidgeDialog.isOK() ) {
			// Any close that does not leave isOK true, such as cancel, reports the action as not
			// runnable.
			return false;
		}
		return true;
	}

	
	/**
	 * 計算開始
	 * @param checkInfo 概略チェックの情報
	 * @param checkInfo2 詳細チェックの情報
	 * @param rect3d 3次元矩形 計算面またはメイン画面
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2,
			Rect3d rect3d) {
		// The result is true even when process01 stops early on a missing folder or missing data,
		// because those cases are only reported as warnings.
		this.process01(checkInfo, checkInfo2, rect3d);
		return true;
	}

	/**
	 * 計算開始
	 * @param checkInfo 概略チェックの情報
	 * @param checkInfo2 詳細チェックの情報
	 * @param rect3d 3次元矩形 計算面またはメイン画面
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		//--- サンプリングピッチ
		int samplingPitch 	= fgdDem2XyMountainRidgeDialog.getSamplingPitch();
		// The report squares the pitch, so a pitch of 3 is shown as "1/9".
		this.landReport.report(Reportable.REPORT, "サンプリングピッチ = 1/" + (samplingPitch * samplingPitch) );
		
		//--- 座標系番号
		int coordSystemNumber = fgdDem2XyMountainRidgeDialog.getCoordSystemNumber();
		this.landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

		// フォルダ名
		File folder = new File(this.fgdDem2XyMountainRidgeDialog.getOpenXml());
		// 存在しない場合
		if( !folder.exists() ) {
			String str = "基盤地図情報の数値標高モデルのフォルダ「" + folder.getAbsolutePath()
						+ "」がありません";
			this.appMediator.showWarningDialog(MENU_NAME, str);
			return;
		}
		// メッシュサイズ
		boolean meshSize01 = fgdDem2XyMountainRidgeDialog.isMeshSize01();
		boolean meshSize05 = fgdDem2XyMountainRidgeDialog.isMeshSize05();
		boolean meshSize10 = fgdDem2XyMountainRidgeDialog.isMeshSize10();
		// 1mメッシュ
		if( meshSize01 ) {
			// The mesh flags are tested in the order 1m, 5m, 10m and the first one set wins; if
			// none is set, the run is logged as an error and ends.
			this.landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 1mメッシュ(標高)");
		}
		// 5mメッシュ
		else if( meshSize05 ) {
			this.landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 5mメッシュ(標高)");
		}
		// 10mメッシュ
		else if( meshSize10 ) {
			this.landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 10mメッシュ(標高)");
		}
		else {
			this.landReport.report(Reportable.WARNING, "入力ファイルのメッシュ ????");
			ErrorLog.println("FGDDem2XyMountainRidgeAction::process01 unknown mesh size");
			return;
		}
		
		// ＜＜＜基盤地図情報読込み＞＞＞
		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(this.appMediator);
		// 1mメッシュまたは5mメッシュでなければ10mメッシュのみ読み込み
		boolean is00Mesh10Only;
		// Because the no-mesh case already returned, this is true exactly when only the 10m option
		// is chosen; picking 5m, for example, gives false.
		if( meshSize01 || meshSize05 ) {
			is00Mesh10Only = false;
		}
		else {
			is00Mesh10Only = true;
		}
		File openRinko = null;
		Chk.wrt("FGDDem2XyMountainRidgeAction::process01 before fgdDem2Mediator.initialize");
		// A failed initialize sets the mediator to null, which the check below turns into a
		// warning that names the mesh sizes that were requested.
		boolean isInitialize 
				= fgdDem2Mediator.initialize(folder, is00Mesh10Only, false, openRinko, MENU_NAME, false, 
					this.monitorMulti);
		if( !isInitialize ) {
			fgdDem2Mediator = null;
		}
		Chk.wrt("FGDDem2XyMountainRidgeAction::process01 after fgdDem2Mediator.initialize");
		// 進行状況ダイアログを実測面より後に再表示する
		this.monitorMulti.changeMeasureable(this);
		
		// nullの場合 処理中断する
		if( fgdDem2Mediator == null ) {
			if( meshSize01 || meshSize05 ) {
				this.landReport.report(Reportable.WARNING, "1mメッシュ、5mメッシュ(標高)がありませんでした");
			}
			else {
				this.landReport.report(Reportable.WARNING, "10mメッシュ(標高)がありませんでした");
			}
			return;
		}
		
		// The try/finally calls tearDown on the loaded mediator whether process02 returns early,
		// finishes or throws.
		try {
			this.process02(fgdDem2Mediator, checkInfo, checkInfo2, rect3d);
		}
		// 必ずtearDownを実行する
		finally {
			//必ず破棄する
			if( fgdDem2Mediator != null ) {
				fgdDem2Mediator.tearDown();
				fgdDem2Mediator = null;
			}
		}
	}	// process01
	
	// ------------------------------------------------------------------------
	
	/**
	 * 計算開始
	 * @param fgdDem2Mediator 基盤地図情報ミディエータ  nullではない
	 * @param checkInfo 概略チェックの情報
	 * @param checkInfo2 詳細チェックの情報
	 * @param rect3d 空間矩形 計算面またはメイン画面
	 */
	private void process02(FGDDem2Mediator fgdDem2Mediator, 
			CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		//--- 指定の平面直角座標系における 2次元矩形 直交座標系
		int coordSystemNumber = fgdDem2XyMountainRidgeDialog.getCoordSystemNumber();
		// The sheet's extent is taken in the chosen plane rectangular system and widened by
		// EXPAND_SHEET on every side; minX 1000 becomes 950 and maxX 2000 becomes 2050, so the
		// width grows by 100 m.
		Rect2d rect2dXY = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
		//--- 矩形を外側に EXPAND_SHEET 分広げる
		Rect2d rect2dXY2 = new Rect2d(rect2dXY.minX-EXPAND_SHEET, rect2dXY.minY-EXPAND_SHEET
					, rect2dXY.maxX+EXPAND_SHEET, rect2dXY.maxY+EXPAND_SHEET);
		// The latitude/longitude grid is requested for the widened rectangle, not the bare sheet
		// extent.
		final RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, rect2dXY2);
		Chk.wrt("FGDDem2XyMountainRidgeAction::process02 minB=" 
						+ rectGridBL.getCoordB(0));
		Chk.wrt("FGDDem2XyMountainRidgeAction::process02 minL=" 
						+ rectGridBL.getCoordL(0));
		
		// ＜＜＜経緯度矩形報告＞＞＞
		this.landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル");
		rectGridBL.processReport(" ", this.landReport);
		// ＜＜＜最終行表示＞＞＞
		this.appMediator.showReportLastRow();
		
		// ＜＜＜経緯度から直交座標に変換＞＞＞
		final QuadrangleGridXy quadrangleGridXy = 
			rectGridBL.createQuadrangleGridXy(coordSystemNumber
			, fgdDem2XyMountainRidgeDialog.getSamplingPitch()
			, this.monitorMulti);
		// 進行状況ダイアログを実測面より後に再表示する
		monitorMulti.changeMeasureable(this);
		// If the grid conversion returns null, the run ends with only an error-log line and no
		// report warning.
		if( quadrangleGridXy == null ) {
			ErrorLog.println("FGDDem2XyMountainRidgeAction::process02 null quadrangleGridXy");
			return;
		}
		
		//--- Z値が-999.0より高い格子群点の数
		int count = quadrangleGridXy.getCountOverMinus999();
		this.landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル Z値が-999.0より高いポイント数 =" 
						+ Fmt.insertComma(count));
		// ＜＜＜最終行表示＞＞＞
		this.appMediator.showReportLastRow();
		
		//--- 格子群点を流下処理
		quadrangleGridXy.processFlowingDown0(false, true, false, null, null, null, 0.0, 
				true, checkInfo, this);
		Chk.wrt("FGDDem2XyMountainRidgeAction::process02 after quadrangleGridXy.processFlowingDown0");

		//--- 格子群点から尾根線を算出
		this.measureString0 = "尾根線のネットワークを作成";
		// The rectangle starts empty and is grown to the grid's bounds, giving the network its
		// extent.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(quadrangleGridXy.getRect2d());

		//--- Z値が-999.0より高い格子群点の数
		count = quadrangleGridXy.getCountOverMinus999();
		// 最大値
		int maxSize = count;
		NetWork netWork = new NetWork(rect2d, maxSize);
		
		// 流下処理のセグメントを求める
		int gridCountMin = fgdDem2XyMountainRidgeDialog.getGridCountMin();
		// The second point count sets the network's maximum size; segment extraction fills netWork
		// and returns how many it added.
		int size = quadrangleGridXy.processFlowingDownSegment(gridCountMin, 0.0, netWork);
		Chk.wrt("FGDDem2XyMountainRidgeAction::process02 size=" + size);
		// A result of zero or less means no flow reached gridCountMin cells, so a warning names
		// that minimum and no file is written.
		if( size <= 0 ) {
			this.landReport.report(Reportable.WARNING, "ダイアログで指定された尾根線のグリッドの最小数=" + gridCountMin + "以上の流下はありません");
			return;
		}
		
		// The returned groups are already ordered from the highest summit down, so number 1 in
		// every output is the highest.
		DataSet[] dataSet = this.processCreateDataSet(netWork);
		
		// チェック経緯度 標高大
		for(int ii=0; ii<dataSet.length; ii++) {
			// Each group adds one overview entry, numbered from 1 and placed at a cloned copy of
			// its summit point, so the check list does not share the DataSet's point.
			Point3d p3d = (Point3d)(dataSet[ii].point3d.clone());
			checkInfo.addInfo(ii+1, "頂上 " + "標高値=" + Fmt.fmt(p3d.z, 3)
						, p3d, p3d);
		}
		
		// 詳細チェック
		for(int ii=0; ii<dataSet.length; ii++) {
			for(int jj=0; jj<dataSet[ii].polyline3d.length; jj++) {
				// Each ridge line adds one detail entry labelled group_line, so the third line of
				// the second group is "2_3"; its first point serves as the locator.
				Polyline3d polyline3d = (Polyline3d)(dataSet[ii].polyline3d[jj].clone());
				Point3d p3d = polyline3d.getFirstPoint();
				checkInfo2.addInfo(ii+1, (ii+1) + "_" + (jj+1) + " 尾根　最も高い点のZ値=" + Fmt.fmt(polyline3d.getMaxZ(), 3)
							+ "　点数=" + Fmt.insertComma(polyline3d.size())
							, polyline3d, p3d, polyline3d);
			}
		}
		
		// ＜＜＜3次元尾根線 SHP保存＞＞＞
		this.processSaveShp(dataSet);

		// ＜＜＜3次元尾根線 DXF保存＞＞＞
		this.processSaveDxf(dataSet);

		// ＜＜＜3次元尾根線 KML保存＞＞＞
		this.processSaveKml(dataSet);
	}	// process02

	/**
	 * 山頂で2分割
	 * @param polyline3d 3次元ポリライン群
	 * @return 分割したポリライン群
	 */
	private Polyline3d[] processSeparateAtSummit(Polyline3d[] polyline3d) {
		// Capacity is twice the input size because each line yields at most two pieces.
		ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>(polyline3d.length*2);
		for(int ii=0; ii<polyline3d.length; ii++) {
			int coordN = polyline3d[ii].size();
			// 山頂はなし
			if( coordN < 5 ) {
				// A line with fewer than 5 points is copied unchanged, since it cannot be split
				// into two pieces of 3 or more points.
				Polyline3d polyline3dNew = (Polyline3d)(polyline3d[ii].clone());
				arrayList.add(polyline3dNew);
				continue;	// for (ii
			}
			double[] xx = polyline3d[ii].getX();
			double[] yy = polyline3d[ii].getY();
			double[] zz = polyline3d[ii].getZ();
			// 最高点を求める
			int maxJ = -1;
			double maxZZ = Double.NEGATIVE_INFINITY;
			for(int jj=0; jj<coordN; jj++) {
				// Because of the strict comparison, the first index wins when several points share
				// the top height.
				if( zz[jj] > maxZZ ) {
					maxZZ = zz[jj];
					maxJ = jj;
				}
			}
			// 高い点が先頭または終点
			if( (maxJ == 0) || (maxJ == coordN-1) ) {
				// A line whose top point sits at an end, or next to an end, is kept whole;
				// splitting only when 2 <= maxJ <= coordN-3 leaves each piece with at least 3
				// points.
				Polyline3d polyline3dNew = (Polyline3d)(polyline3d[ii].clone());
				arrayList.add(polyline3dNew);
				continue;	// for (ii
			}
			// 最高点が先頭または終点の隣
			if( (maxJ == 1) || (maxJ == coordN-2) ) {
				Polyline3d polyline3dNew = (Polyline3d)(polyline3d[ii].clone());
				arrayList.add(polyline3dNew);
				continue;	// for (ii
			}
			// ↓最高点でポリライン群を分割
			Chk.wrt("FGDDem2XyMountainRidgeAction::processSeparateAtSummit ii=" + ii
						+ " maxJ=" + maxJ
						+ " coordN=" + coordN);
				// The top point goes into both pieces. For 7 points with the top at index 3, poly1
				// holds indices 0–3 and poly2 holds indices 3–6, 4 points each.
				Polyline3d poly1 = new Polyline3d(maxJ+1);
				Polyline3d poly2 = new Polyline3d(coordN-maxJ);
				// 0～最高点
				for(int jj=0; jj<=maxJ; jj++) {
					poly1.add(xx[jj], yy[jj], zz[jj]);
				}
				// 最高点～終点
				for(int jj=maxJ; jj<coordN; jj++) {
					poly2.add(xx[jj], yy[jj], zz[jj]);
				}
				arrayList.add(poly1);
				arrayList.add(poly2);
		}	// for (ii
		// The untyped list array is copied into a Polyline3d[] element by element.
		Object[] objects = arrayList.toArray();
		Polyline3d[] retPolyline3d = new Polyline3d[objects.length];
		System.arraycopy(objects, 0, retPolyline3d, 0, objects.length);
		return retPolyline3d;
	}
	
	// ------------------------------------------------------------------------
	
	/**
	 * ＜＜＜ SHP保存＞＞＞
	 * @param dataSet データの配列   nullの場合何もしない
	 */
	private void processSaveShp(DataSet[] dataSet) {
		// A null or empty array returns before any file is touched.
		if( dataSet == null ) {
			return;
		}
		if( dataSet.length == 0 ) {
			return;
		}
		String saveShp = this.fgdDem2XyMountainRidgeDialog.getSaveShp();
		// An empty save name means SHP output was not requested.
		if( (saveShp == null) || (saveShp.length() == 0) ) {
			return;
		}
		// The extension is appended only when it differs, so "ridge" becomes "ridge.shp".
		if( !StringUtil.isSameExtension(saveShp, "shp") ) {
			saveShp = saveShp + ".shp";
		}
		File saveFile = new File(saveShp);
		
		String[] fieldNames 	= new String[2];
		char[] fieldTypes 		= new char[2];
		int[] fieldLengths 		= new int[2];
		int[] fieldDecimalCount	= new int[2];
		
		int[] mesh5Length = null;
		int[] fieldLength2 = null;

		// Two numeric fields are set up: ID with 10 digits and no decimals, and MAX_Z with 10
		// digits and 3 decimals.
		int ii = 0;
		// ID
		fieldNames[ii] 			= FIELD_NAME_ID;
		fieldTypes[ii]			= 'N';
		fieldLengths[ii]		= 10;
		fieldDecimalCount[ii] 	= 0;
		
		ii++;
		// MAX_Z
		fieldNames[ii] 			= FIELD_NAME_MAX_Z;
		fieldTypes[ii]			= 'N';
		fieldLengths[ii]		= 10;
		fieldDecimalCount[ii] 	= 3;

		// 2次元(3)か3次元(13)のポリライン
		int shapeType;
		boolean isShp2d = this.fgdDem2XyMountainRidgeDialog.isShp2D();
		if( isShp2d) { 
			shapeType = 3;
		}
		else {
			shapeType = 13;
		}

		SHPData shpData = new SHPData(shapeType, saveFile.getName(), 
					saveFile.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths, 
					fieldDecimalCount, mesh5Length, fieldLength2, this.landReport);
		shpData.setEditable();
		
		//--- 尾根線群単位ループ レコードに
		int id = 1;
		// The loop writes one record per ridge group, with IDs from 1 in summit order; every ridge
		// line of the group becomes an element of that record.
		for(int ii2=0; ii2<dataSet.length; ii2++, id++) {
			SHPRecord record = shpData.createNewRecord();
			// 属性
			record.setAttributeInt(FIELD_NAME_ID, id);
			// The summit height is written as text rounded to 3 decimals, matching the field's
			// decimal count.
			record.setAttributeString(FIELD_NAME_MAX_Z, Fmt.fmt(dataSet[ii2].point3d.z, 3));
			
			// 尾根線単位ループ
			for(int jj=0; jj<dataSet[ii2].polyline3d.length; jj++) {
				SHPPolyline shpPolyline = new SHPPolyline(dataSet[ii2].polyline3d[jj], 
							true, false, record);
				record.addElement(shpPolyline);
			}	// for (jj 尾根線単位
			shpData.addRecord(record);
		}	// for (ii2 尾根線群単位
		
		//--- .shpの書き込み
		boolean isRestrict = !this.hasLicense;
		boolean isWrite = SHPWriteUtil.writeShpFile(shpData, saveFile, this.landReport,
					"レコード数=" + Fmt.insertComma(dataSet.length), isRestrict);
		//--- .prjの保存
		if( isWrite ) {
			// The .prj is written only after the .shp write succeeds, using the same coordinate
			// system number as the data.
			int coordSys = this.fgdDem2XyMountainRidgeDialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpData.getFullName(), coordSys, this.landReport);
		}
	}	// processSaveShp
	
	// ------------------------------------------------------------------------
	
	/**
	 * ＜＜＜ DXF保存＞＞＞
	 * @param dataSet データの配列   nullの場合何もしない
	 */
	private void processSaveDxf(DataSet[] dataSet) {
		if( dataSet == null ) {
			return;
		}
		if( dataSet.length == 0 ) {
			return;
		}
		String saveDxf = this.fgdDem2XyMountainRidgeDialog.getSaveDxf();
		if( (saveDxf == null) || (saveDxf.length() == 0) ) {
			return;
		}
		if( !StringUtil.isSameExtension(saveDxf, "dxf") ) {
			saveDxf = saveDxf + ".dxf";
		}
		File saveFile = new File(saveDxf);
		
		//--- 尾根線群全部を含む矩形
		Rect3d rect3d = new Rect3d();
		for(int ii=0; ii<dataSet.length; ii++) {
			rect3d.expand(dataSet[ii].polyline3d);
		}
		
		// DXF色
		int dxfColor = this.fgdDem2XyMountainRidgeDialog.getDxfColorNumber();

		DXFData dxfData = new DXFData(rect3d, saveFile.getName(), 
					saveFile.getAbsolutePath());

		//--- レイヤ名=尾根線群の番号 尾根線群単位ループ 
		int poly3dCount = 0;
		for(int ii=0; ii<dataSet.length; ii++) {
			// Each group gets its own layer named by its 1-based rank ("1", "2", …), and all
			// layers use the one dialog color.
			String layerName = Integer.toString(ii+1);
			dxfData.addLayer(layerName, dxfColor, 0);
			
			// ポリラインの登録
			Polyline3d[] polyline3d = dataSet[ii].polyline3d;
			for(int jj=0; jj<polyline3d.length; jj++) {
				dxfData.addPolyline(polyline3d[jj], layerName);
				poly3dCount++;
			}	// for (jj 尾根線単位
		}	// for (ii 尾根線群単位
		
		// --- 保存
		ArrayList[][] arrayListArray = null;
		boolean isRestrict = !this.hasLicense;
		boolean isWrite = 
			dxfData.writeToFile(saveFile.getAbsolutePath(), arrayListArray
					, isRestrict, this.landReport);
		// ポリラインの数
		if( isWrite ) {
			this.landReport.reportSave(saveFile, "ポリラインの数="
					+ Fmt.insertComma(poly3dCount));
		}
	}	// processSaveDxf
	
	// ------------------------------------------------------------------------
	
	/**
	 * ＜＜＜ KML保存＞＞＞
	 * @param dataSet データの配列
	 */
	private void processSaveKml(DataSet[] dataSet) {
		// 保存ダイアログのファイル名
		String saveKml = this.fgdDem2XyMountainRidgeDialog.getSaveKml();
		if( (saveKml == null) || (saveKml.length() == 0) ) {
			return;
		}
		// A name ending in kml or kmz is kept as is; any other name gets ".kml" appended.
		if( !StringUtil.isSameExtension(saveKml, "kml")
				&& !StringUtil.isSameExtension(saveKml, "kmz") ) {
			saveKml = saveKml + ".kml";
		}
		
		//--- レコード数
		int count = dataSet.length;	// 頂上の点
		// 尾根線の数
		for(int ii=0; ii<dataSet.length; ii++) {
			count += dataSet[ii].polyline3d.length;
		}
		String[] names = new String[count];;
		Object[] objects = new Object[count];;
		
		int ii0 = 0;
		// 頂上 点群
		for(int ii=0; ii<dataSet.length; ii++) {
			// 1点の属性
			names[ii0] = Fmt.fmt(dataSet[ii].point3d.z, 3);
			// Point2d
			Point2d p2d = new Point2d(dataSet[ii].point3d.x, dataSet[ii].point3d.y);
			objects[ii0] = p2d;
			ii0++;
		}	// for (ii

		//--- 尾根線群単位ループ レコードに
		for(int ii=0; ii<dataSet.length; ii++) {
			Polyline3d[] polyline3d;
			polyline3d = dataSet[ii].polyline3d;
			// 尾根線 名前は尾根線群の最初の尾根線にのみ付ける
			names[ii0] = "尾根線";
			// 尾根単位
			for(int jj=0; jj<polyline3d.length; jj++) {
				// 1尾根線の2次元ポリライン
				objects[ii0] = polyline3d[jj].createPolyline2d();
				ii0++;
			}	// for (jj 尾根単位
		}	// for (ii 尾根線群単位

		//--- KMLの保存
		File saveFile = new File(saveKml);
		int coordSys = this.fgdDem2XyMountainRidgeDialog.getCoordSystemNumber();
		// The license flag is passed as hasLicense itself here, not inverted as the restrict flag
		// is for SHP and DXF.
		KMLSaveUtil.saveKmlFile(names, objects, coordSys, saveFile, 
					this.landReport, this.hasLicense);
	}	// processSaveKml
	
	// ------------------------------------------------------------------------

	/**
	 * データセットを作成
	 * @param netWork 尾根線のネットワーク
	 * @return データセット
	 */
	private DataSet[] processCreateDataSet(NetWork netWork) {
		
		//--- ネットワークからリンク群を抽出する
		final NetLink[][] netLink = NetUtil.listupLinkGroup0(netWork);
		// Each link group found in the full network becomes one candidate ridge group.
		Chk.wrt("FGDDem2XyMountainRidgeAction::processCreateDataSet netLink.length=" + netLink.length);
		
		ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(netLink.length);
		
		// 尾根線群単位
		for(int ii=0; ii<netLink.length; ii++) {
			// 1尾根線群を構成する リンク列よりNetWorkを作成
			NetWork netWork1 = NetLinkUtil.createNetWorkFromNetLink(netLink[ii]);
			NetPath[] netPath = netWork1.getNetPath();
			// A group with no path adds no DataSet.
			if( netPath != null ) {
				// 3次元尾根線の配列
				Polyline3d[] polyline3d = new Polyline3d[netPath.length];
				for(int jj=0; jj<netPath.length; jj++) {
					//--- NetPathからPolyline3dを作成
					polyline3d[jj] = netPath[jj].createPolyline3d();
				}
				
				// 山頂で2分割
				polyline3d = this.processSeparateAtSummit(polyline3d);

				// 始点標高が終点標高より大きい場合は順序を逆にする
				for(int jj=0; jj<polyline3d.length; jj++) {
					int coordN = polyline3d[jj].size();
					double[] zz = polyline3d[jj].getZ();
					// After this step every line runs from its lower end to its higher end; lines
					// whose end heights are equal stay as they are.
					if( zz[0] > zz[coordN-1] ) {
						polyline3d[jj].reverse();
					}
				}	// for (jj
				
				// 最も標高値が高い順にならべる
				polyline3d = Polyline3dUtil.sortFromHighest(polyline3d);
				// 尾根線の終点(高い方の端)が頂上
				Point3d point3d = polyline3d[0].getLastPoint();
				dataSetList.add(new DataSet(polyline3d, point3d));
			}
			else {
				ErrorLog.println("FGDDem2XyMountainRidgeAction::processCreateDataSet null netPath");
			}
		}	// for (ii
		DataSet[] dataSet = dataSetList.toArray(new DataSet[0]);
		// This sort uses DataSet.compareTo, which orders the groups from the highest summit down.
		Arrays.sort(dataSet);
		return dataSet;
	}	// processCreateDataSet
	
	
	
	// ------------------------------------------------------------------------
	// ◎固有のclass
	/**
	 * データセット
	 * <P>3次元尾根線(Polyline3d)の配列と頂上の3次元位置を持つclass  </P>
	 * <P>1尾根線群単位 </P> 
	 */
	private class DataSet implements Comparable {
		/** 3次元尾根線 1尾根線群の尾根線 Polyline3d */
		Polyline3d[] polyline3d;
		/** 3次元位置 1尾根線群単位の位置 */
		Point3d point3d;
		/**
		 * コンストラクタ
		 * @param polyline3d 3次元尾根線(Polyline3d)の配列
		 * 
		 * @param point3d 3次元位置  
		 */
		DataSet(Polyline3d[] polyline3d, Point3d point3d) {
			// The constructor stores the given references directly, so the DataSet shares the
			// arrays and point it was built with.
			this.polyline3d = polyline3d;
			this.point3d = point3d;
		}
		/**
		 * Comparableインタフェースの関数
		 * z値の大きい順にソートする
		 * @param obj 比較するDataSet
		 * @return 同じ:0、大きい: -1 ,小さい:+1
		 */
		public int compareTo(Object obj) {
			// The ordering is descending by summit Z. A NaN height fails both comparisons and so
			// compares as equal, and an argument that is not a DataSet makes the cast throw
			// ClassCastException.
			DataSet dataSet = (DataSet)obj;
			if( this.point3d.z > dataSet.point3d.z ){
				return -1;
			}
			else if( this.point3d.z < dataSet.point3d.z ) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}	// class DataSet
}
