package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import org.jogamp.vecmath.Vector3d;

/**
 * Runs the new subcompartment map check on three polygon shapefiles (new subcompartments, old
 * subcompartments, cadastre). The check runs on its own thread while a progress monitor is shown.
 * The counters are fields, so every run must reset them.
 */
public class ForestCheckShouhan43Action extends MeasurableAction{

	private static final String MENU_NAME = "新小班図検査(熊本県)";

	private static final String NAME_ZAISONFUZAISON= "在村不在村";
	private static final String NAME_SITYOUSON= "市町村";
	private static final String NAME_JYUSHO= "住所";
	private static final String NAME_RINPAN= "林班";
	private static final String NAME_SHOUHAN= "小班";
	private static final String NAME_EDABAN= "枝番";
	
	private static final String ATTR_CHIMOKU_MEISYOU= "地目名称";
	private static final String ATTR_CHIBAN= "地番";

	private static final int RECTANGLE_PER_TILE= 10;

	private static final int FIELD_LENGTH_2012= 192;
	private static final int FIELD_LENGTH_2013= 195;

	private AppMediator appMediator;
	private ForestCheckShouhan43Dialog forestCheckShouhan43Dialog;
	
	private int count01ブロック;
	private int count02計画区;
	private int count03地域;
	private int count04市町村;
	private int count05林班;
	private int count06等地;
	private int count07小班;
	private int count08枝番;
	private int count09旧市町村;
	private int count10旧林班;
	private int count11旧小班番号;
	private int count12旧枝番;
	private int count13メッシュ番;
	private int count14メッシュ_;
	private int count15大字;
	private int count16字;
	private int count17地番;
	private int count18住所;
	private int count19氏名;
	private int count20共有者数;
	private int count21所有形態Ａ;
	private int count22所有形態Ｂ;
	private int count23在村不在村;
	private int count24林地所有形;
	private int count25林地所有形;
	private int count36ポリゴン面;
	private int count40第１調査面;
	private int count40第２調査面;
	private int count40第３調査面;
	private int count40第４調査面;
	private int count40第５調査面;
	private int count40第６調査面;
	private int count40第７調査面;
	private int count40第８調査面;
	private int count混合歩合;
	private int countMisc;

	private int[] countError;

	private int columnChimoku;
	private int columnChiban;

	private boolean isProcessUpdate;

	private int consecutiveChecked;
	private int consecutiveConfirm;
	
	/**
	 * コンストラクタ
	 */
	public ForestCheckShouhan43Action(AppMediator appMediator){
		super(MENU_NAME+"...");
		this.appMediator= appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e){

		super.measureInitialize();

		//初期化
		count01ブロック= 0;
		// The same action object is reused for every menu call, so counts from the previous run
		// must be cleared here.
		count02計画区= 0;
		count03地域= 0;
		count04市町村= 0;
		count05林班= 0;
		count06等地= 0;
		count07小班= 0;
		count08枝番= 0;
		count09旧市町村= 0;
		count10旧林班= 0;
		count11旧小班番号= 0;
		count12旧枝番= 0;
		count13メッシュ番= 0;
		count14メッシュ_= 0;
		count15大字= 0;
		count16字= 0;
		count17地番= 0;
		count18住所= 0;
		count19氏名= 0;
		count20共有者数= 0;
		count21所有形態Ａ= 0;
		count22所有形態Ｂ= 0;
		count23在村不在村= 0;
		count24林地所有形= 0;
		count25林地所有形= 0;
		count36ポリゴン面= 0;
		count40第１調査面= 0;
		count40第２調査面= 0;
		count40第３調査面= 0;
		count40第４調査面= 0;
		count40第５調査面= 0;
		count40第６調査面= 0;
		count40第７調査面= 0;
		count40第８調査面= 0;
		count混合歩合= 0;
		countMisc= 0;

		SHPData[] shpDataArray= appMediator.getShpDataArray(false);
		// The check needs at least three layers. With fewer there is nothing for the dialog to
		// choose from.
		if(shpDataArray== null){
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
		}else if(shpDataArray.length< 3){
			appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(新小班と旧小班と地籍)が必要です");
		}else{

			//ダイアログ
			String[] fileNames= new String[shpDataArray.length];
			for(int i= 0; i< shpDataArray.length; i++){fileNames[i]= shpDataArray[i].getFileName();}

			LandFrame landFrame= appMediator.getLandFrame();
			// The dialog is built and centred only once. Later calls only reload the file list,
			// because the loaded shapes may have changed since the last run.
			if(forestCheckShouhan43Dialog== null){
				forestCheckShouhan43Dialog= new ForestCheckShouhan43Dialog(MENU_NAME, appMediator);
				forestCheckShouhan43Dialog.initialize(fileNames);
				forestCheckShouhan43Dialog.pack();
				forestCheckShouhan43Dialog.setLocationToCenter(landFrame);
			}else{
				forestCheckShouhan43Dialog.initialize(fileNames);
			}

			forestCheckShouhan43Dialog.show();

			// Cancelling the dialog leaves the report, the status bar and the data untouched.
			if(forestCheckShouhan43Dialog.isOK()== false){return;}
			
			//シェープデータ取出
			SHPData shpDataShouhanNew= shpDataArray[forestCheckShouhan43Dialog.getIndexShouhanNew()];
			SHPData shpDataShouhanOld= shpDataArray[forestCheckShouhan43Dialog.getIndexShouhanOld()];
			SHPData shpDataChiseki= shpDataArray[forestCheckShouhan43Dialog.getIndexChiseki()];
			
			// The layers are only known after the dialog closes. The check stops at the first
			// layer that is not a polygon file.
			if(shpDataShouhanNew.isPolygon()== false){
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhanNew.getFileName()+"はポリゴンのシェープファイルではありません");
				return;
			}
			if(shpDataShouhanOld.isPolygon()== false){
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhanOld.getFileName()+"はポリゴンのシェープファイルではありません");
				return;
			}
			if(shpDataChiseki.isPolygon()== false){
				appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName()+"はポリゴンのシェープファイルではありません");
				return;
			}

			//ステータスバーのメッセージを消去
			appMediator.messageToStatusbar(null);

			//レポートパネルポップ
			appMediator.popReportPanel();

			//別スレッドで実行
			spawn(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);

		}

	}

	/**
	 * Process処理を別スレッドとして生成
	 */
	private void spawn(final SHPData shpDataShouhanNew, final SHPData shpDataShouhanOld, final SHPData shpDataChiseki){
		
		//スレッド生成
		Runnable runnable= new Runnable(){
			@Override
			public void run(){
				process0(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
			}
		};
		// The check runs off the event thread, so the window and the stop button stay responsive.
		Thread thread= new Thread(runnable);

		thread.start();

	}

	/************************************************************************************
	 * 実行処理
	 * 「1.モニタ処理」「2.メモリーエラーの時の処理」が異なるだけのメソッド
	 ************************************************************************************/
	private void process0(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki){

		LandFrame landFrame= appMediator.getLandFrame();

		//1.モニタ処理---------------------------------------------
		Cursor c= landFrame.getCursor();
		// The old cursor is kept and put back in finally, even when the check runs out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			
			//モニタ処理の実行
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			//新小班図検査(熊本県)の実行
			process1(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);

		//2.メモリーエラーの時の処理-------------------------------
		}catch(OutOfMemoryError e){
			
			// Free memory first, so the report and the warning dialog can still be shown.
			System.gc();
			LandReport landReport= appMediator.getLandReport();
			landReport.report(4, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		}finally{
			
			landFrame.setCursor(c);
			// This flag is set in finally, so the run is marked done whether it ends normally or
			// fails.
			measureProcessDone= true;
			
		}

	}

	/************************************************************************************
	 * 実際の新小班図検査(熊本県)
	 ************************************************************************************/
	private void process1(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki){
		
		//経過時間計測
		Performance performance= new Performance();

		LandReport landReport= appMediator.getLandReport();
		landReport.report(3, MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");

		//更新処理を行うか
		isProcessUpdate= forestCheckShouhan43Dialog.isProcessUpdate();

		//検査結果を収容するCheckInfo
		CheckInfo checkInfo= new CheckInfo(10000);
		CheckInfo confirmInfo= new CheckInfo(100);

		//更新時のUndoableEdit
		Vector3d vOffset= null;
		GeoStateEdit geoStateEdit= null;
		// An undo edit is made only when updating is chosen. Otherwise geoStateEdit stays null and
		// process2 gets null.
		if(isProcessUpdate){
			vOffset= appMediator.getOffsetVector();
			GeoStateInfo geoStateInfo= new GeoStateInfo(vOffset);
			geoStateEdit= new GeoStateEdit(geoStateInfo, MENU_NAME);
		}

		//メイン処理
		process2(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki, checkInfo, confirmInfo, geoStateEdit);

		CheckInfo okInfo= new CheckInfo(1000);
		// This must run after process2, so the entries of the OK list are added to the finished
		// results.
		CheckedReadAction.appendStatusOK(checkInfo, forestCheckShouhan43Dialog.getOkListCsv(), okInfo, appMediator);

		//停止をクリック⇒キャンセル
		if(measureCanceled){landReport.report(3, "処理を途中でキャンセルしました");}

		appMediator.draw2D();
		appMediator.updateDraw();

		//経過時間計測
		performance.report(landReport);

		landReport.report(3, MENU_NAME+"終了");
		//レポートパネルに使用メモリ情報
		landReport.report(2, performance.getMemoryInformation(true));

		//ステータスバーに表示
		appMediator.messageToStatusbar(MENU_NAME+"終了");

		//キャンセルされなかった場合のみステータスを変更
		if(measureCanceled== false){
			appMediator.setCheckInfoChecked2(okInfo);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			
			// When both lists have entries, the confirm list is shown instead of the checked list.
			if(confirmInfo.size()> 0){appMediator.popCoordListPanelConfirm();}
			else if(checkInfo.size()> 0){appMediator.popCoordListPanelChecked1();}
		}
		appMediator.showReportLastRow();

		//Undoリストに編集を格納
		if(geoStateEdit!= null){
			// end() is called before isEmpty(). The edit is recorded even after a cancel, but only
			// if it holds changes.
			geoStateEdit.end();
			if(geoStateEdit.isEmpty()== false){
				appMediator.addUndoableEdit(geoStateEdit, false);
				appMediator.getSelectManager().updateInfo();
				appMediator.draw2D();
				appMediator.updateDraw();
			}
		}

	}

}
