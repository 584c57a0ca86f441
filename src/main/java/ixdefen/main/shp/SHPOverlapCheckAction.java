/*
 * Runs a duplicate-geometry check on shapefiles chosen in a dialog, counting repeated line
 * segments in polyline files and shared locations in point files, and posts each finding to the
 * application's check list. actionPerformed shows the dialog and, on OK, starts a worker thread
 * that runs a fixed chain: process0 handles the cursor, progress monitor and out-of-memory case,
 * process1 reports and publishes results, process2 gathers SHPData from a folder or from already
 * loaded data, process3 optionally splits each file by a type attribute, and process4 dispatches
 * by geometry kind. One CheckInfo created in process1 is passed down the chain and collects every
 * finding.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.HoriChecker;
import ixdefen.check.RoundChecker;
import ixdefen.check.VerticalChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPOverlapCheckAction extends MeasurableAction{


	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0="シェープ 重複チェック";
	public static final String MENU_NAME_1="重複チェック";

	// 1区画分けのポイント数
	private static final int POINT_PER_TILE = 30;

	/**
	 * Candidate type column names for the split, tried in this order; the first one present in the
	 * DBF is used.
	 */
	private static final String[] TYPE_NAME={"種別","type"};

	// メニュー名
	private String menuName;

	// データ保持
	private AppMediator appMediator;

	// 重複する点の数
	private int consecutive;

	// ダイアログ
	private SHPOverlapCheckDialog shpOverlapCheckDialog;


	public SHPOverlapCheckAction(String name,AppMediator appMediator){
		// The action label gets "..." appended, while menuName keeps the bare name used for the
		// dialog, report lines and warnings.
		super(name+"...");
		this.menuName=name;
		this.appMediator=appMediator;
	}

	// メニュー実行
	public void actionPerformed(ActionEvent ev){

		super.measureInitialize();

		LandFrame landFrame=appMediator.getLandFrame();

		//---------------------------
		// ダイアログ出す
		//------------------
		if(shpOverlapCheckDialog==null){
			// The dialog is built, packed, centered and given updateIni only on first use; later
			// runs reuse it and only call initialize, so it keeps its earlier state.
			shpOverlapCheckDialog=new SHPOverlapCheckDialog(menuName,appMediator);
			shpOverlapCheckDialog.initialize();
			shpOverlapCheckDialog.pack();
			shpOverlapCheckDialog.setLocationToCenter(landFrame);
			shpOverlapCheckDialog.updateIni(true,null);
		}else{
			shpOverlapCheckDialog.initialize();
		}
		shpOverlapCheckDialog.setVisible(true);
		// Cancelling the dialog ends here, before reports are touched or a thread is started.
		if(!shpOverlapCheckDialog.isOK()){
			return;
		}

		//---------------------------
		// レポートポップ
		//--------------------
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		//---------------------------
		// スタート
		//------------
		spawn();
	}

	//-----------------------------------------
	// 別スレッドでチェック実施
	//-------------------------
	private void spawn(){

		Runnable o = new Runnable() {
			public void run() {
				process0();
			}
		};
		// The check runs on a new thread so the menu handler returns at once; progress text and
		// cancellation travel through the measure fields this action shares with MonitorMulti.
		new Thread(o).start();
	}

	// 処理(1)
	private void process0(){

		LandFrame landFrame=appMediator.getLandFrame();

		//------------------------
		// カーソル変えておく
		//-----------------
		Cursor old_cursor = landFrame.getCursor();
		// The wait cursor is set before the try, so the finally block restores it and sets
		// measureProcessDone on every exit path, the memory-error return included.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			//------------------------
			// モニターセット
			//---------------
			MonitorMulti monitorMulti = new MonitorMulti(this,menuName);

			//------------------------
			// モニタースレッド実行
			//--------------
			monitorMulti.spawn(appMediator.getLandFrame());

			//------------------------
			// 処理実行
			//-------------
			process1(monitorMulti);
		}catch(java.lang.OutOfMemoryError e){
			// OutOfMemoryError is caught so the user gets a report warning and a dialog instead of
			// a silently dead worker thread.
			e.printStackTrace();
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
					"メモリ不足のため"+menuName+"が実行できませんでした");
			landReport.report(Reportable.SEPARATOR,null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}finally{
			//------------------------
			// カーソル戻す
			//-----------------
			landFrame.setCursor(old_cursor);

			//------------------------
			// キャンセルボタン無効
			//--------------
			measureProcessDone=true;
		}

	}

	// 処理(2)
	private void process1(MonitorMulti monitorMulti){
		Performance pf = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
				menuName+"開始...");
		appMediator.messageToStatusbar(menuName+"開始...");

		CheckInfo checkInfo=new CheckInfo(1000);

		process2(checkInfo,monitorMulti);


		// Findings made before a cancel are still published below.
		if(measureCanceled){
			landReport.report(Reportable.REPORT,
					"処理を途中でキャンセルしました");
		}

		//----------------------------
		// チェック済み情報
		//----------------------
		CheckInfo checkedInfo=new CheckInfo(1000);
		// The checked list is built from the fresh findings plus the dialog's OK-list CSV, so it
		// has to run after process2 has filled checkInfo.
		CheckedReadAction.appendStatusOK(checkInfo, shpOverlapCheckDialog.getOkListCsv(),
				checkedInfo,appMediator);
		appMediator.setCheckInfoChecked2(checkedInfo);

		//----------------------------
		// チェック情報セット
		//----------------------
		appMediator.setCheckInfoChecked1(checkInfo,menuName);


		//----------------------------
		// 位置情報ボードポップ
		//----------------------
		if(checkInfo.size()>0){
			// The coordinate list panel is only brought forward when at least one finding exists.
			appMediator.popCoordListPanelChecked1();
		}

		//----------------------------
		// 描画更新
		//----------------------
		appMediator.updateDraw();
		appMediator.draw2D();

		pf.report(landReport);
		landReport.report(Reportable.REPORT,
				menuName+"終了");
		landReport.report(Reportable.SEPARATOR,
				pf.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName+"終了");

		appMediator.showReportLastRow();




	}

	// 処理(3)-(チェック)
	private void process2(CheckInfo checkInfo,MonitorMulti monitorMulti){
		LandReport landReport = appMediator.getLandReport();

		//------------------------
		// チェックファイル取り出し(対象フォーカス済選択のみ)
		//--------------------

		//対象ファイル名
		String[] fileName  = shpOverlapCheckDialog.getFileName();
		// With no file names chosen, the problem is only logged; no dialog is shown.
		if(fileName==null ||fileName.length==0){
			ErrorLog.println("SHPOverlapCheckAction::process2 null fileName");
			return;
		}
		ArrayList sizeChecklist = new ArrayList(fileName.length);
		boolean targetopend;
		// Two sources: when the targets are not already open, files are read from the chosen
		// folder, otherwise matching entries are taken from the loaded data.
		if(!shpOverlapCheckDialog.isTargetOpened()){
			targetopend = false;
			//------------------------
			// フォルダ内ファイル一覧
			//---------------
			// フォルダオブジェクト
			File dirF = new File(shpOverlapCheckDialog.getInputFolderName());
			// 存在しない
			if(!dirF.exists()){
				// Each folder problem (missing, not a folder, empty, no matching files) shows a
				// warning and aborts the whole check.
				appMediator.showWarningDialog(menuName,"フォルダ["+
						dirF.getAbsolutePath()+"]がありません");
				return;
			}
			// フォルダでない
			if(!dirF.isDirectory()){
				appMediator.showWarningDialog(menuName,"["+
						dirF.getAbsolutePath()+"]はフォルダではありません");
				return;
			}
			// 対象ファイル一覧
			File[] fileList = dirF.listFiles();
			if(fileList==null || fileList.length==0){
				appMediator.showWarningDialog(menuName,"フォルダ["+
						dirF.getAbsolutePath()+"]にファイルがありません");
				return;
			}
			// フォルダ内の対象シェープだけリストに詰めなおす
			ArrayList chkList = new ArrayList(fileList.length);
			// Each folder entry is kept at most once, on its first exact, case-sensitive name
			// match; chosen names absent from the folder are simply not checked.
			for(int i=0;i<fileList.length;i++){
				for(int j=0 ;j<fileName.length ; j++){
					if(!(fileList[i].getName().compareTo(fileName[j])==0)){
						continue;
					}
					chkList.add(fileList[i]);
					break;
				}
			}
			int n = chkList.size();
			if(n==0){
				appMediator.showWarningDialog(menuName,"フォルダ["+
						dirF.getAbsolutePath()+"]にシェープファイルがありません");
				return;
			}

			//------------------------
			// ロード(チェック対象を読み込み)
			//------------
			for(int i = 0;i < n ; i++){
				File file = (File)chkList.get(i);

				// Progress text, e.g. "2/5 " followed by the file's absolute path.
				measureString0 = (i+1)+"/"+n+" "+file.getAbsolutePath();

				SHPData shpData = SHPReadAction.readShpFile(file, appMediator);

				// A file whose read returns null is left out without a message here.
				if(shpData!=null){
					sizeChecklist.add(shpData);
				}

			}
		}else{


			// targetopend set here later makes point findings carry the loaded SHPPoint objects;
			// folder-read data never does.
			targetopend = true;

			// オープン済情報
			SHPData shpDataArray[] = appMediator.getShpDataArray();

			if(shpDataArray==null){
				appMediator.showWarningDialog(menuName,
						"シェープファイルがリードされていません");
				return;
			}

			//---------------------------------------
			// オブジェクト取り出し
			//---------------------
			// データサイズリストにセットする
			for(int j =0 ;j<shpDataArray.length;j++){
				// Loaded data is matched to the chosen names the same way, by exact file name.
				for(int k=0;k<fileName.length;k++){
					if(shpDataArray[j].getFileName().
						compareTo(fileName[k])!=0){
							continue;
					}
					// ここまできてしまえば格納リストが必要
					sizeChecklist.add(shpDataArray[j]);
					break;
				}
			}

		}

		int n2 = sizeChecklist.size();
		// Nothing left to check after filtering: logged and skipped.
		if(n2==0){
			ErrorLog.println("SHPOverlapCheckAction::process2 zero sizeData");
			return;
		}
		SHPData[] shpData = new SHPData[n2];
		for(int x=0;x<n2;x++){
			shpData[x] = (SHPData)sizeChecklist.get(x);
		}

		// 属性区分するか
		boolean eachType = shpOverlapCheckDialog.isEachType();
		//-------------------------
		// チェック開始
		//-----------
		String fileName2;
		for(int n=0;n<shpData.length;n++){
			fileName2 = shpData[n].getFileName();

			measureString0 = (n+1)+"/"+shpData.length+" "+shpData[n].getFileName();
			// bool is always true from here, so every file reports its own count.
			process3(fileName2,shpData[n],eachType,checkInfo,targetopend,true,monitorMulti);

		}


	}

	// 処理 (4)-(属性区分)
	private void process3(String file,SHPData shpData,boolean eachType,
			CheckInfo checkInfo,boolean targetOpened,boolean bool,MonitorMulti monitorMulti){

		LandReport landReport = appMediator.getLandReport();

		monitorMulti.changeMeasureable(this);


		// In type mode, only features whose type value matches are compared with each other.
		if(eachType){

			//----------------------------------
			// 属性名 type か 種別 を探す
			//----------------------
			// 生存しているレコード
			SHPRecord[] records = shpData.getRecordArrayAlive();
			// Only alive records are scanned for type values.
			if(records==null){
				// エラー
				return;
			}
			// DBFデータ
			DBFData dbfData = shpData.getDbfData();

			int attrCode = -1; // 属性カラム
			for(int i=0;i <TYPE_NAME.length;i++){
				if(dbfData.hasFieldName(TYPE_NAME[i])){
					attrCode = dbfData.getColumnIndex(TYPE_NAME[i]);
					break;
				}
			}
			if(attrCode<0){
				landReport.report(Reportable.WARNING,
						shpData.getFileName()+"に属性[種別][type]がありません");
				return;
			}

			//----------------------------------
			// 種別ごとの値を集める
			//----------------------
			// 値の種類
			HashSet valueSet = new HashSet(100);
			// レコード配列
			for(int j = 0;j <records.length;j++){

				// 属性値取り出し
				String value = records[j].getAttributeString(attrCode);
				// おかしい
				if(value==null || value.length()==0){
					// Null or empty type values form no group, and the later filters skip such
					// features, so they are never checked in this mode.
					continue;
				}

				// 値集合追加
				valueSet.add(value);
			}

			// 重複無しセットの値がなければ、
			if(valueSet.isEmpty()){
				landReport.report(Reportable.WARNING,
						shpData.getFileName()+"に属性[種別][type]の値がありません");
				return;
			}

			// 属性値一覧
			Object[] values = valueSet.toArray();
			// 1つずつチェック
			String fileName;
			String value;
			// Each distinct value gets its own full check: values "A" and "B" give two passes,
			// labelled "file A" and "file B". HashSet order is unspecified, so the pass order may
			// vary between runs.
			for(int n=0;n<values.length;n++){
				fileName = file;
				value = (String)values[n];
				process4(fileName,shpData,attrCode,value,checkInfo,targetOpened,bool);
			}
		}else{

			//----------------------------------
			// 属性区分無しでチェック
			//----------------------
			process4(file,shpData,-1,null,checkInfo,targetOpened,bool);
		}


	}

	// 重複チェック+区画処理 (5)-(区画)
	private final void process4(String file,SHPData shpData,int attrCode,String value,
			CheckInfo checkInfo,boolean targetOpened,boolean bool){
		LandReport landReport = appMediator.getLandReport();

		// ファイル名
		if(file==null ){
			// A null label becomes empty before the type value is appended.
			file = "";
		}
		if(value!=null){
			file += " "+value;
		}

		// Files that are neither poly nor point are skipped without a report.
		if(shpData.isPoly()){
			// ポリゴンチェック

			processPoly(file,shpData,attrCode,value,checkInfo,targetOpened,bool);
		}else if(shpData.isPoint()){
			// ポイントチェック

			processPoint(file,shpData,attrCode,value,checkInfo,targetOpened,bool);
		}


	}

	// ラインチェック
	private final void processPoly(String file,SHPData shpData,int attrCode,String value,
			CheckInfo checkInfo,boolean targetOpened,boolean bool){
		LandReport landReport = appMediator.getLandReport();

		HoriChecker horiChecker = createHoriChecker(shpData,attrCode,value);
		if(horiChecker==null){
			return;
		}
		int[] rowID=null;
		VerticalChecker verticalChecker = null;
		CheckInfo checkInfo2=new CheckInfo(1000);

		// Findings go into a separate CheckInfo first, so the count reported below covers only
		// this file and type value before being merged into the shared list.
		horiChecker.doCheck(false, false, false, false,
		rowID, false, verticalChecker,file, checkInfo2);
		if(bool){
			landReport.report(Reportable.REPORT,
								shpData.getFileName()+
								" 重複する線分の数="+checkInfo2.size());
		}

		checkInfo.merge(checkInfo2);
		return;
	}

	// 水平チェッカー生成
	private HoriChecker createHoriChecker(SHPData shpData,int attrCode,String value){

		LandReport landReport = appMediator.getLandReport();

		//------------------------
		// 図形がないとリターン
		//----------------------
		SHPPolyline[] polyline = shpData.getPolylineArray();
		if(polyline==null){
			landReport.report(Reportable.WARNING,
					shpData.getFileName()+
					"には図形がありません");

			return null;
		}

		//-------------------------------------------------
		// チェッカー生成
		//----------------------------
		// ファイル矩形
		Rect2d simplifierRect = (Rect2d)shpData.getFileRect().clone();
		// 点数
		int points=shpData.getVertexCount();
		// 水平距離チェッカー生成
		HoriChecker horiChecker=new HoriChecker(simplifierRect,points,true);

		//----------------------------------------
		// 多角形ごとに線分で登録
		//----------------------------
		for(int j = 0;j <polyline.length;j++){
			// With attrCode -1 every polyline is registered; otherwise only those whose value
			// equals the current type value exactly.
			if(attrCode>=0){
				// 固定属性値との比較ができないなら次
				String value2 = polyline[j].getAttributeString(attrCode);
				if(value2==null || value2.length()==0||
						value2.compareTo(value)!=0){
					continue;
				}
			}
			// 登録
			horiChecker.addPolyline(polyline[j].getCount(),
					polyline[j].getX(),
					polyline[j].getY(),
					polyline[j].getZ(),
					polyline[j]);
		}

		// The checker may hold no polylines if nothing matched the value.
		return horiChecker;
	}


	// ポイントチェック
	private final void processPoint(String file,SHPData shpData,int attrCode,String value,
			CheckInfo checkInfo,boolean targetOpened,boolean bool){
		LandReport landReport = appMediator.getLandReport();

		SHPPoint[] point = shpData.getPointArray();

		//------------------------
		// 図形がない場合リターン
		//----------------------
		if(point==null ){
			landReport.report(Reportable.WARNING,
					shpData.getFileName()+
					"には図形がありません");

			return;
		}

		// The round checker is filled with the same filtered subset, so isSinglePoint answers
		// within that subset only.
		RoundChecker rc=createRoundChecker(shpData,attrCode,value);
		if(rc==null ){
			return;
		}

		// チェック済みのポイント
		ArrayList checked = new ArrayList(1000);

		//----------------------------------------
		// ID 順にチェック
		//-----------------
		consecutive = 0;
		// consecutive is reset on each call and counts reported duplicate locations; it serves as
		// both the final count and the index handed to addInfo.
		for(int i=0;i < point.length;i++){
			if(attrCode>=0){
				// 固定属性値との比較ができないなら次
				String value2 = point[i].getAttributeString(attrCode);
				if(value2==null || value2.length()==0||
						value2.compareTo(value)!=0){
					continue;
				}
			}

			// 1つしかない点でない場合、もう一度同じ点がないか配列に捜す
			if(!rc.isSinglePoint(point[i].getCoordX(), point[i].getCoordY())){
				// 重複なしフラグ
				boolean nosame=true;
				// Worked case: points 1, 2 and 3 share one location, in array order. Point 1 is
				// not single and checked is empty, so it is added and reported; points 2 and 3
				// match it through Geom2d.isSame and are skipped. The result is one entry per
				// shared location, not one per point.
				if(checked.size()>0){
					// The scan is linear over every point already reported, so the cost grows with
					// the number of duplicate locations.
					Object[] points = checked.toArray();
					for(int j=0;j<points.length;j++){
						SHPPoint checkedPoint = (SHPPoint)points[j];

						//-------------------------------
						// 重複と判断された場合(同一レイヤー上重複のみ)
						//---------------------------
						if(Geom2d.isSame(point[i].getCoordX(),
								point[i].getCoordY(),
								checkedPoint.getCoordX(),
								checkedPoint.getCoordY(),true)){
							nosame=false;
							break;
						}
					}

					if(!nosame){
						// 同じ点があるとき
						continue;
					}

				}

				//-------------------------------
				// 配列に今回の座標を追加
				//-------------------------------
				checked.add(point[i]);

				//-------------------------------
				// 属性
				//-----------
				String attribute = null;
				// The attribute text is the type column name and its value read as an int.
				if(attrCode>=0){
					DBFData dbfData = shpData.getDbfData();
					int featureTypeCode=shpData.getFeatureTypeCode();
					attribute =
						" "+dbfData.getFieldName(attrCode)+"="+
						point[i].getShpRecord().getAttributeInt(attrCode);
				}

				//-------------------------------
				// 情報追加
				//-----------
				boolean simulatedMode=AppOpt.hide(consecutive++);
				// AppOpt.hide gets the count before the increment and addInfo the count after.
				// When hide is true, the entry carries neither the point object nor a position,
				// and Fmt.getCoord is given the same flag.
				Point3d pos3d =  // 常に3次元
					new Point3d(point[i].getCoordX(),point[i].getCoordY(),
							point[i].getCoordZ());
				// The point object is attached only when the data came from the loaded set.
				checkInfo.addInfo(
					consecutive,
					file+" 重複する点"+
					" レコード番号="+point[i].getRecordNumber()+
					(attribute!=null?attribute:"")+
					" "+Fmt.getCoord(pos3d,simulatedMode),
					simulatedMode?null:(targetOpened?point[i]:null),
					simulatedMode?null:pos3d);

			}
		}

		// The printed count is the number of distinct duplicate locations.
		if(bool){
			landReport.report(Reportable.REPORT,
								shpData.getFileName()+
								" 重複するポイントの数="+consecutive);
		}

	}

	/**
	 * Returns null only when the file has no point array; processPoint checks for that case first.
	 */
	private RoundChecker createRoundChecker(SHPData shpData,int attrCode,String value){
		SHPPoint[] point = shpData.getPointArray();

		//------------------------
		// 図形がない場合リターン
		//----------------------
		if(point==null ){
			return null;
		}

		// ファイル矩形
		Rect2d simplifierRect = (Rect2d)shpData.getFileRect().clone();
		// 点数
		int points=shpData.getVertexCount();
		// 円形チェッカー生成
		RoundChecker roundChecker = new RoundChecker(simplifierRect,points,POINT_PER_TILE);

		for(int i=0;i<point.length;i++){
			if(attrCode>=0){
				// 固定属性値との比較ができないなら次
				String value2 = point[i].getAttributeString(attrCode);
				if(value2==null || value2.length()==0||
						value2.compareTo(value)!=0){
					continue;
				}
			}
			// 登録
			roundChecker.addPoint(point[i].getCoordX(),point[i].getCoordY(),
								point[i].getCoordZ(),0, point[i],false);
		}

		return roundChecker;
	}

}
