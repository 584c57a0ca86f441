/*
 * Rewrites the ゾーニング and TABLE065 attributes of records in one loaded shapefile so they agree with
 * the ゾーニング of the records in a second shapefile that share the same 林班番号 and 小班番号.
 * actionPerformed checks the loaded data, the user's dialog choice and the required fields on the
 * calling thread, then hands the two layers to a new thread. On that thread execute runs under a
 * progress monitor, matchRecords pairs the records, and updateRecord computes and writes the new
 * values. Before each write the record's prior state goes into one shared GeoStateEdit, so the
 * whole run can be undone as a single edit. Each change is also listed in a CheckInfo that is
 * handed to the mediator.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

public class ForestKouchiUpdateZooningAction extends MeasurableAction {
	/**
	 * メニューの名前
	 */
	final static String MENU_NAME ="新施業のゾーニングを更新";
	/**
	 * 1区画あたり矩形の数の目安
	 */
	private final static int RECTANGLE_PER_TILE =30;
	/**
	 * アプリケーションとの中継
	 */
	private AppMediator appMediator;
	/**
	 * ダイアログ
	 */
	private ForestKouchiUpdateZooningDialog forestKouchiUpdateZooningDialog;
	/**
	 * 連続する番号
	 */
	private int consecutiveChecked;
	/**
	 * 連続する番号
	 */
	private int consecutiveConfirm;
	/**
	 * コンストラクタ
	 */
	public ForestKouchiUpdateZooningAction(AppMediator appMediator) {
		super(MENU_NAME +"...");
		this.appMediator =appMediator;
	}
	/**
	 * 実行
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		//データ読込
		super.measureInitialize();
		final SHPData[] shpDataArray =appMediator.getShpDataArray(false);
		if( shpDataArray ==null ){
			appMediator.showWarningDialog(MENU_NAME ,"シェープデータがありません");
			return;
		}
		// With fewer than two layers there is nothing to pair, so the action stops here before any
		// dialog opens.
		if( shpDataArray.length <2 ){
			appMediator.showWarningDialog(MENU_NAME ,"新小班と施業のシェープファイルが必要です");
			return;
		}
		final String[] fileNames =new String[shpDataArray.length];
		for( int i=0  ; i<shpDataArray.length ; i++ ){
			fileNames[i] =shpDataArray[i].getFileName();
		}
		appMediator.popReportPanel();
		LandFrame landFrame =appMediator.getLandFrame();
		//ダイアログ
		if( forestKouchiUpdateZooningDialog ==null ){
			// The dialog is built, sized and centred only on first use. Later runs reuse it and
			// only refresh its file list, because the set of loaded layers may have changed.
			forestKouchiUpdateZooningDialog =new ForestKouchiUpdateZooningDialog(MENU_NAME,appMediator,landFrame);
			forestKouchiUpdateZooningDialog.initialize(fileNames);
			forestKouchiUpdateZooningDialog.pack();
			forestKouchiUpdateZooningDialog.setLocationToCenter(landFrame);
		}
		else{
			forestKouchiUpdateZooningDialog.initialize(fileNames);
		}
		forestKouchiUpdateZooningDialog.show();
		// If the user cancels the dialog, no data is touched.
		if( !forestKouchiUpdateZooningDialog.isOK() ) return;
		//選択されたデータ
		SHPData shpDataShouhan =shpDataArray[forestKouchiUpdateZooningDialog.getIndexShouhan()];
		SHPData shpDataSegyou =shpDataArray[forestKouchiUpdateZooningDialog.getIndexSegyou()];
		//条件
		if( !shpDataShouhan.getDbfData().hasFieldName("林班番号") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataShouhan.getFileName()+"にはフィールド[林班番号]がありません");
			return;
		}
		if( !shpDataShouhan.getDbfData().hasFieldName("小班番号") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataShouhan.getFileName()+"にはフィールド[小班番号]がありません");
			return;
		}
		if( !shpDataShouhan.getDbfData().hasFieldName("ゾーニング") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataShouhan.getFileName()+"にはフィールド[ゾーニング]がありません");
			return;
		}
		if( !shpDataShouhan.getDbfData().hasFieldName("長期保安F") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataShouhan.getFileName()+"にはフィールド[長期保安F]がありません");
			return;
		}
		if( !shpDataSegyou.getDbfData().hasFieldName("林班番号") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataSegyou.getFileName()+"にはフィールド[林班番号]がありません");
			return;
		}
		if( !shpDataSegyou.getDbfData().hasFieldName("小班番号") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataSegyou.getFileName()+"にはフィールド[小班番号]がありません");
			return;
		}
		if( !shpDataSegyou.getDbfData().hasFieldName("ゾーニング") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataSegyou.getFileName()+"にはフィールド[ゾーニング]がありません");
			return;
		}
		if( !shpDataSegyou.getDbfData().hasFieldName("TABLE065") ){
			appMediator.showWarningDialog(MENU_NAME ,shpDataSegyou.getFileName()+"にはフィールド[TABLE065]がありません");
			return;
		}
		//実行
		appMediator.messageToStatusbar(null);
		// The matching runs on its own thread, so actionPerformed returns at once.
		spawn(shpDataShouhan ,shpDataSegyou);
	}
	/**
	 * 別スレッドで動作
	 */
	private void spawn(final SHPData shpDataShouhan ,final SHPData shpDataSegyou){
		//動作
		final Runnable runnable =new Runnable(){
			public void run(){
				runWithMonitor(shpDataShouhan ,shpDataSegyou);
			}
		};
		new Thread(runnable).start();
	}
	/**
	 * 動作
	 */
	private void runWithMonitor(SHPData shpDataShouhan ,SHPData shpDataSegyou){
		//変数
		LandFrame landFrame =appMediator.getLandFrame();
		// The cursor is saved so the finally block can restore it however execute ends.
		final Cursor defaultCursor =landFrame.getCursor();
		//開始
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		MonitorMulti monitor =new MonitorMulti(this,MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());
		try{
			execute(shpDataShouhan ,shpDataSegyou);
		}
		catch( OutOfMemoryError e ){
			// After an out-of-memory error, any records already changed are not added to the undo
			// history, because execute never reached that step.
			e.printStackTrace();
			System.gc();
			//報告
			LandReport landReport =appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            //報告
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            //終了
			return;
        }
        //終了
	    finally{
        	// This block also runs after the return in the catch, so the cursor is reset and
        	// measureProcessDone is set on every exit.
        	landFrame.setCursor(defaultCursor);
        	measureProcessDone =true;//終了
        }
	}
	/**
	 * 動作
	 * フィールド「林班番号」と「小班番号」があるシェープファイルに対して処理ができる
	 * 書き込むのは、フィールド「ゾーニング」と「TABLE065」
	 */
	private void execute(SHPData shpDataShouhan ,SHPData shpDataSegyou){
		//計測
		Performance performance =new Performance();
		//変数
		LandReport landReport =appMediator.getLandReport();
		//報告
		landReport.report(Reportable.REPORT ,MENU_NAME +"開始...");
		appMediator.messageToStatusbar(MENU_NAME +"開始...");
		//結果が出力されるCheckInfo
		CheckInfo checkInfoChecked1 =new CheckInfo(1000);
		CheckInfo checkInfoConfirm =new CheckInfo(1000);
		//位置情報
		Vector3d offset =appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo =new GeoStateInfo(offset);
		//マッチ
		GeoStateEdit geoStateEdit =new GeoStateEdit(geoStateInfo ,MENU_NAME);
		matchRecords(shpDataShouhan ,shpDataSegyou ,checkInfoChecked1 ,checkInfoConfirm,geoStateEdit);
		//中断
		if( measureCanceled ){
			// A cancelled run still goes on to register the GeoStateEdit, because records changed
			// before the cancel have already been written. Only publishing the CheckInfo lists is
			// skipped.
			landReport.report(Reportable.WARNING ,"処理が途中でキャンセルされました");
			//変更済みのデータがあるためreturnしない
		}
		else{
			//データ
			appMediator.setCheckInfoChecked2(null);
			// The second list is cleared, and the other two are replaced with this run's results.
			appMediator.setCheckInfoChecked1(checkInfoChecked1,MENU_NAME );
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			//ダイアログ
			if( checkInfoChecked1.size() >0 ){
				// matchRecords and updateRecord add entries only to checkInfoConfirm. So when any
				// record changed, it is the Confirm panel that opens.
				appMediator.popCoordListPanelChecked1();
			}
			else if( checkInfoConfirm.size() >0 ){
				appMediator.popCoordListPanelConfirm();
			}
		}
		//終了
		geoStateEdit.end();
		// An empty edit means no record called storeState, so nothing is added to the undo history
		// and no redraw is needed.
		if( !geoStateEdit.isEmpty() ){
			appMediator.addUndoableEdit(geoStateEdit,false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		//計測
		performance.report(landReport);
		//報告
		landReport.report(Reportable.REPORT ,MENU_NAME +"終了");
		landReport.report(Reportable.SEPARATOR ,performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME +"終了");
		appMediator.showReportLastRow();
	}
	/**
	 * 林班番号と小班番号でマッチング
	 */
	private void matchRecords(SHPData shpDataShouhan ,SHPData shpDataSegyou ,
			CheckInfo checkInfoChecked1 ,CheckInfo checkInfoConfirm ,GeoStateEdit geoStateEdit){
		//変数
		LandReport landReport =appMediator.getLandReport();
		//エラー
		SHPRecord[] shpRecordsShouhan =shpDataShouhan.getRecordArrayAlive();
		// If either layer returns a null alive-record array, matching ends with no changes, and
		// execute then publishes empty lists.
		if( shpRecordsShouhan ==null ) return;
		SHPRecord[] shpRecordsSegyou =shpDataSegyou.getRecordArrayAlive();
		if( shpRecordsSegyou ==null ) return;
		//連続する番号
		consecutiveChecked =0;
		// The counters are reset on every run, because the action object is reused and
		// consecutiveConfirm keeps counting across updateRecord calls.
		consecutiveConfirm =0;
		//中断の用意
		measureString0 ="施業のゾーニング";
		// Progress counts records of the second layer, and cancellation is checked once per such
		// record. The inner scan over the first layer therefore always finishes.
		measureCountAll =shpRecordsSegyou.length;
		//マッチング開始
		for( int i=0 ; i<shpRecordsSegyou.length ; i++ ){
			//中断
			measureCountCurrent =i;
			if( measureCanceled ) break;
			//小班番号
			int shiShoRinban =shpRecordsSegyou[i].getAttributeInt("林班番号");
			int shiShoSyouhan =shpRecordsSegyou[i].getAttributeInt("小班番号");
			// Every first-layer record is compared with each second-layer record, giving m × n
			// comparisons. If two first-layer records share the same pair of numbers, updateRecord
			// runs for both, and the later call reads the values the earlier one wrote.
			for( int k=0 ; k<shpRecordsShouhan.length ; k++ ){
				//小班番号
				int shoRinban =shpRecordsShouhan[k].getAttributeInt("林班番号");
				int hShoSyouhan =shpRecordsShouhan[k].getAttributeInt("小班番号");
				//データ
				if( shiShoRinban ==shoRinban && shiShoSyouhan ==hShoSyouhan ){
					//フィールド-ゾーニング
					updateRecord(shpRecordsShouhan[k] ,shpRecordsSegyou[i] ,checkInfoChecked1 ,checkInfoConfirm,geoStateEdit);
				}
			}//for( int k=0
		}//for( int i=0
	}
	/**
	 * フィールド-ゾーニングとTABLE065を修正
	 */
	private void updateRecord(SHPRecord shpRecordShouhan ,SHPRecord shpRecordSegyou ,
			CheckInfo checkInfoChecked1 ,CheckInfo checkInfoConfirm ,GeoStateEdit geoStateEdit){
		//変数
		LandReport landReport =appMediator.getLandReport();
		//フィールド-長期保安F
		String nagaHoS =shpRecordShouhan.getAttributeString("長期保安F");
		// A null or empty 長期保安F counts as 0, and any other text is parsed with
		// StringUtil.parseInt. Only 0 and 2 go on; for example, a value of 1 or 3 leaves the
		// record untouched.
		int nagaHoI =nagaHoS==null ||nagaHoS.length()==0 ? 0 : StringUtil.parseInt(nagaHoS);
		//長期保安Fが空白か2のときのみ
		if( nagaHoI !=0 && nagaHoI !=2 ) return;
		//フィールド-ゾーニング
		int shoZone =shpRecordShouhan.getAttributeInt("ゾーニング");
		int shiZone =shpRecordSegyou.getAttributeInt("ゾーニング");
		int shiTaBLE65 =shpRecordSegyou.getAttributeInt("TABLE065");
		//計算
		int zoning =0;
		int tABLE065 =0;
		// For a reference zone z, each target value is kept if it is in z's allowed set and is
		// otherwise replaced by z. The allowed sets are: z=1 allows {1,4}, z=2 allows {1,2,4}, z=3
		// allows {3,4}, and z=4 allows {4}. The rule is applied separately to ゾーニング and to
		// TABLE065. Example: z=3 with ゾーニング 2 and TABLE065 4 gives ゾーニング 3 and TABLE065 4. Any
		// other reference value skips the record.
		if( shoZone ==1 ){
			//フィールド-ゾーニング
			if( shiZone ==1 || shiZone ==4 ){
				zoning =shiZone;
			}
			else{
				zoning =1;
			}
			//フィールド-TABLE065
			if( shiTaBLE65 ==1 || shiTaBLE65 ==4 ){
				tABLE065 =shiTaBLE65;
			}
			else{
				tABLE065 =1;
			}
		}
		else if( shoZone ==2 ){
			//フィールド-ゾーニング
			if( shiZone ==1 || shiZone ==2 || shiZone ==4 ){
				zoning =shiZone;
			}
			else{
				zoning =2;
			}
			//フィールド-TABLE065
			if( shiTaBLE65 ==1 || shiTaBLE65 ==2 || shiTaBLE65 ==4 ){
				tABLE065 =shiTaBLE65;
			}
			else{
				tABLE065 =2;
			}
		}
		else if( shoZone ==3 ){
			//フィールド-ゾーニング
			if( shiZone ==3 || shiZone ==4 ){
				zoning =shiZone;
			}
			else{
				zoning =3;
			}
			//フィールド-TABLE065
			if( shiTaBLE65 ==3 || shiTaBLE65 ==4 ){
				tABLE065 =shiTaBLE65;
			}
			else{
				tABLE065 =3;
			}
		}
		else if( shoZone ==4 ){
			//フィールド-ゾーニング
			if( shiZone ==4 ){
				// Both branches yield 4, so when z=4 the result is always 4.
				zoning =shiZone;
			}
			else{
				zoning =4;
			}
			//フィールド-TABLE065
			if( shiTaBLE65 ==4 ){
				tABLE065 =shiTaBLE65;
			}
			else{
				tABLE065 =4;
			}
		}
		else return;
		//データ
		if( shiZone !=zoning || tABLE065 !=shiTaBLE65 ){
			// The prior state must be stored before either setAttributeInt so the GeoStateEdit can
			// undo the change. Records with nothing to change are never stored.
			shpRecordSegyou.storeState(geoStateEdit.getPreState());
			String mes ="";
			//フィールド-ゾーニング
			if( shiZone !=zoning ){
				shpRecordSegyou.setAttributeInt("ゾーニング" ,zoning);
				// The message records each change; for example, 2 replaced by 3 reads
				// 「ゾーニング」を「2」から「3」に変更.
				mes +=" 「ゾーニング」を「"+shiZone+"」から「"+zoning+"」に変更";
			}
			//フィールド-TABLE065
			if( tABLE065 !=shiTaBLE65 ){
				shpRecordSegyou.setAttributeInt("TABLE065" ,tABLE065);
				mes +=" 「TABLE065」を「"+shiTaBLE65+"」から「"+tABLE065+"」に変更";
			}
			//CheckInfo
			boolean addInfo =AppOpt.hide(consecutiveConfirm);
			// AppOpt.hide receives consecutiveConfirm before the pre-increment. Entries are
			// therefore numbered from 1, while hide sees 0 for the first entry.
			checkInfoConfirm.addInfo(
				++consecutiveConfirm,
				shpRecordShouhan.getFileName()+mes+" 新小班の長期保安F="+(nagaHoI ==0 ? "空白" : nagaHoI+"")+SHPApplicationUtil.getInfoString(shpRecordShouhan ,addInfo),
				shpRecordSegyou.getFirstAliveElem(),
				shpRecordSegyou.getInsidePoint()
			);
		}
	}
}
