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
import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.PolygonOutside;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import org.jogamp.vecmath.Point3d;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;
import ixdefen.util.Fmt;
import java.util.ArrayList;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import ixdefen.util.CounterString;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.Util;

/**
 * Runs the new subcompartment map check on three polygon shapefiles (new subcompartments, old
 * subcompartments, cadastre). The check runs on its own thread while a progress monitor is shown.
 * The counters are fields, so every run must reset them.
 * <p>
 * This class checks each new 小班 record field by field against the matching 旧小班 and 地籍 records. Its
 * mismatch counters accumulate across calls, and process3 never resets them.
 * <p>
 * Checks the 大字, 字 and 地番 attributes of a new subcompartment record against the overlapping
 * cadastral record. Defects go to info; in update mode they go to confirm and the attribute is
 * rewritten. Each check returns false when it finds a defect, even one it has just rewritten.
 * <p>
 *   新小班
 * <p>
 * Checks the ownership attributes of a new subcompartment. The reference value comes from the
 * cadastral owner name when an owner record is given, and from the old subcompartment otherwise.
 * In update mode, some mismatches are written back into the record and logged to confirmInfo
 * instead of checkInfo.
 * <p>
 * Per-record checks of new 小班 attributes against the old 小班 and the cadastral record. Mismatches
 * go to chkInfo. In update mode some go to chkInfoConfirm instead and the attribute is corrected.
 * The count40 fields count 調査面 mismatches by index, and countError counts checkSameValue failures
 * by the caller's index.
 * <p>
 * 新小班図の検査
 */
public class ForestCheckShouhan43Action extends MeasurableAction{

	/**
	 * Used as the action label, with "..." appended by the constructor, and as the title in report
	 * lines, status-bar text and the memory warning; process2 and the helpers repeat the same text
	 * as a literal in their warning dialogs.
	 */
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

	/**
	 * These two lengths equal the countError sizes that process2 allocates: 192 for the older
	 * attribute layout and 195 for the 2013 layout, which is the number of positions process3
	 * steps through for each layout.
	 */
	private static final int FIELD_LENGTH_2012= 192;
	private static final int FIELD_LENGTH_2013= 195;

	/**
	 * Source of the shape layers, dialogs, report panel, status bar, drawing and undo list; every
	 * phase of the run goes through it.
	 */
	private AppMediator appMediator;
	/**
	 * Created on the first invocation and reused afterwards, being only re-initialized with the
	 * current file names. The worker thread reads its options (update mode, layout year, rounding
	 * modes, range maxima, CSV path, owner sources) throughout the run, so the dialog must exist
	 * before spawn is called.
	 */
	private ForestCheckShouhan43Dialog forestCheckShouhan43Dialog;
	
	//カウンタ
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
	/**
	 * Each count field holds the failures of one check and becomes one line of the report panel
	 * and, for most, one CSV row; actionPerformed zeroes them all before each run.
	 */
	private int count36ポリゴン面;
	/**
	 * Indexed by survey slot: check40DaiichTyousaMen raises the field whose 調査面 disagrees with the
	 * figure computed from 混交歩 or ポリゴン面, so one record can raise several of these.
	 */
	private int count40第１調査面;
	private int count40第２調査面;
	private int count40第３調査面;
	private int count40第４調査面;
	private int count40第５調査面;
	private int count40第６調査面;
	private int count40第７調査面;
	private int count40第８調査面;
	/**
	 * Raised once for each 第N混交歩 whose share of ポリゴン面 comes out as zero in checkKongouBoai, so one
	 * record can add up to eight.
	 */
	private int count混合歩合;
	/**
	 * Sum of all plain old-against-new comparisons that have no dedicated counter; one record can
	 * add many mismatches here.
	 */
	private int countMisc;

	/**
	 * This array holds one entry per field slot, and process3 expects index to reach exactly its
	 * length.
	 * Error counts indexed by DBF column position, so they must line up with the field names read
	 * in saveReportCsv; the CSV uses indexes 25–34, 36–38 and 40 onward from this array.
	 */
	private int[] countError;

	/**
	 * Column positions of 地目名称 and 地番 in the cadastral DBF. process2 sets them and stops when
	 * either is missing. createRectCheckerChiseki passes them to the road and river filters, so
	 * they must be set before it runs.
	 */
	private int columnChimoku;
	private int columnChiban;

	/**
	 * Copied from the dialog at the start of process1. When true, the checks that can repair a
	 * value write it back and log to the confirm list. Every such write calls getPreState on the
	 * GeoStateEdit, which process1 creates only under this same flag.
	 */
	private boolean isProcessUpdate;

	/**
	 * This is a running number across records for the early-return error entries. Its value before
	 * the increment is what AppOpt.hide receives.
	 * Both counters are post-incremented into AppOpt.hide, and the new value numbers the entry. A
	 * counter at 0 is tested as 0 and listed as 1. When hide is true the entry gets no polyline or
	 * point.
	 * These counters are fields, so entry numbering continues across records and across the three
	 * checks. Check-mode entries and update-mode entries are numbered separately.
	 * One running number for chkInfo entries and one for chkInfoConfirm entries, both shared by
	 * every check.
	 * Running count of reports from this action. It numbers each message and drives AppOpt.hide.
	 * Each counter is post-incremented: hide() gets the old value and addInfo() the new one, so
	 * the first entry gives hide(0) and number 1.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;
	
	/**
	 * コンストラクタ
	 */
	public ForestCheckShouhan43Action(AppMediator appMediator){
		// The menu text is MENU_NAME followed by "..."; the mediator is kept for all later work.
		super(MENU_NAME+"...");
		this.appMediator= appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e){

		// Called before the counter resets and the dialog, so each invocation opens a new
		// measurement cycle that process0 later closes by setting measureProcessDone.
		super.measureInitialize();

		//初期化
		count01ブロック= 0;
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

		// The per-item counters are now zero, while countError and the two running entry numbers
		// are reset later in process2. getShpDataArray(false) may return null, and at least three
		// layers are required because the new, old and cadastral roles each take one.
		SHPData[] shpDataArray= appMediator.getShpDataArray(false);
		if(shpDataArray== null){
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
		}else if(shpDataArray.length< 3){
			appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(新小班と旧小班と地籍)が必要です");
		}else{

			//ダイアログ
			String[] fileNames= new String[shpDataArray.length];
			// The dialog lists the layers by file name in array order, so the indexes it returns
			// later address shpDataArray directly.
			for(int i= 0; i< shpDataArray.length; i++){fileNames[i]= shpDataArray[i].getFileName();}

			LandFrame landFrame= appMediator.getLandFrame();
			// The first use builds, packs and centres the dialog on the main frame; later uses
			// only refresh its file list.
			if(forestCheckShouhan43Dialog== null){
				forestCheckShouhan43Dialog= new ForestCheckShouhan43Dialog(MENU_NAME, appMediator);
				forestCheckShouhan43Dialog.initialize(fileNames);
				forestCheckShouhan43Dialog.pack();
				forestCheckShouhan43Dialog.setLocationToCenter(landFrame);
			}else{
				forestCheckShouhan43Dialog.initialize(fileNames);
			}

			forestCheckShouhan43Dialog.show();

			// A dialog closed without OK ends the action here, after the counters have already
			// been reset.
			if(forestCheckShouhan43Dialog.isOK()== false){return;}
			
			//シェープデータ取出
			SHPData shpDataShouhanNew= shpDataArray[forestCheckShouhan43Dialog.getIndexShouhanNew()];
			SHPData shpDataShouhanOld= shpDataArray[forestCheckShouhan43Dialog.getIndexShouhanOld()];
			SHPData shpDataChiseki= shpDataArray[forestCheckShouhan43Dialog.getIndexChiseki()];
			
			// All three layers must be polygon shapefiles because the checks build polygon
			// outlines and intersection areas from them; the first non-polygon layer found stops
			// the action with a warning.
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
				// The whole check runs on this new thread, which leaves the event thread free for
				// the progress monitor and for cancellation through measureCanceled.
				process0(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
			}
		};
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
		// The original cursor, saved just above, is restored in the finally block whether process1
		// finishes, is cancelled or runs out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The monitor is started before process1, so the progress fields that process1 and its
		// callees update (measureString0, measureString1, measureCountAll, measureCountCurrent)
		// are shown while the check runs.
		try{
			
			//モニタ処理の実行
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			//新小班図検査(熊本県)の実行
			process1(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);

		//2.メモリーエラーの時の処理-------------------------------
		}catch(OutOfMemoryError e){
			
			// On OutOfMemoryError the collector is asked to run first, which gives the warning
			// lines and the dialog that follow a better chance of being allocated; the results of
			// the interrupted run are not published because process1 never reaches its final
			// steps.
			System.gc();
			LandReport landReport= appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		}finally{
			
			landFrame.setCursor(c);
			// Set in finally, so the end of the measured process is signalled on success, on
			// cancellation and after a memory error alike.
			measureProcessDone= true;
			
		}

	}

	/************************************************************************************
	 * 実際の新小班図検査(熊本県)
	 ************************************************************************************/
	private void process1(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki){
		
		//経過時間計測
		Performance performance= new Performance();

		// The Performance object created just above measures the elapsed time and memory that are
		// reported at the end of this method.
		LandReport landReport= appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");

		//更新処理を行うか
		isProcessUpdate= forestCheckShouhan43Dialog.isProcessUpdate();

		//検査結果を収容するCheckInfo
		CheckInfo checkInfo= new CheckInfo(10000);
		// checkInfo collects defects and confirmInfo collects the values rewritten in update mode.
		// process2 receives them as checkInfoShouhanOld and checkInfoChiseki, and process3
		// receives them as errorTC and errorTMC.
		CheckInfo confirmInfo= new CheckInfo(100);

		//更新時のUndoableEdit
		Vector3d vOffset= null;
		GeoStateEdit geoStateEdit= null;
		// The GeoStateEdit exists only in update mode and is built on the current offset vector;
		// every repair stores its pre-state into it before changing an attribute, which makes all
		// repairs of the run one undoable edit.
		if(isProcessUpdate){
			vOffset= appMediator.getOffsetVector();
			GeoStateInfo geoStateInfo= new GeoStateInfo(vOffset);
			geoStateEdit= new GeoStateEdit(geoStateInfo, MENU_NAME);
		}

		//メイン処理
		process2(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki, checkInfo, confirmInfo, geoStateEdit);

		// okInfo is built from the defect list and the OK list CSV named in the dialog once the
		// check has ended, whether or not it was cancelled.
		CheckInfo okInfo= new CheckInfo(1000);
		CheckedReadAction.appendStatusOK(checkInfo, forestCheckShouhan43Dialog.getOkListCsv(), okInfo, appMediator);

		//停止をクリック⇒キャンセル
		if(measureCanceled){landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");}

		appMediator.draw2D();
		appMediator.updateDraw();

		//経過時間計測
		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME+"終了");
		//レポートパネルに使用メモリ情報
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		//ステータスバーに表示
		appMediator.messageToStatusbar(MENU_NAME+"終了");

		//キャンセルされなかった場合のみステータスを変更
		if(measureCanceled== false){
			// Results replace the mediator's check lists only when the run was not cancelled, so a
			// cancelled run leaves the previous lists in place, while any rewrites it made are
			// still pushed to the undo list below.
			appMediator.setCheckInfoChecked2(okInfo);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			
			// The confirm list panel takes precedence over the defect list panel when both have
			// entries.
			if(confirmInfo.size()> 0){appMediator.popCoordListPanelConfirm();}
			else if(checkInfo.size()> 0){appMediator.popCoordListPanelChecked1();}
		}
		appMediator.showReportLastRow();

		//Undoリストに編集を格納
		if(geoStateEdit!= null){
			// end() closes the edit. It is added to the undo list, and the selection info and
			// drawing are refreshed, only when some record stored state into it.
			geoStateEdit.end();
			if(geoStateEdit.isEmpty()== false){
				appMediator.addUndoableEdit(geoStateEdit, false);
				appMediator.getSelectManager().updateInfo();
				appMediator.draw2D();
				appMediator.updateDraw();
			}
		}

	}


//----------------------------------------------------------------------------------------------------
	private void process2(SHPData shpDataShoubanNew, SHPData shpDataShoubanOld, SHPData shpDataChiseki, CheckInfo checkInfoShouhanOld, CheckInfo checkInfoChiseki, GeoStateEdit stateEdit){
		// The parameter names do not match their roles: checkInfoShouhanOld receives the defect
		// list and checkInfoChiseki the confirm list from process1.
		LandReport	landReport = appMediator.getLandReport();

		DBFData		dbfDataChiseki = shpDataChiseki.getDbfData();
		
		// The two columns are looked up before the spatial indexes are built because
		// createRectCheckerChiseki needs both to skip road and river parcels. A missing column
		// stops the run with a warning, and no counts are reported.
		columnChimoku	= dbfDataChiseki.	getColumnIndex("地目名称");
		columnChiban	= dbfDataChiseki.	getColumnIndex("地番");
		if(columnChimoku < 0){
			appMediator.showWarningDialog("新小班図検査(熊本県)", shpDataChiseki.getFileName() + "に属性[地目名称]がありません");
			return;
		}

		if(columnChiban < 0){
			appMediator.showWarningDialog("新小班図検査(熊本県)", shpDataChiseki.getFileName() + "に属性[地番]がありません");
			return;
		}

		// ForestCode is built from the code sources returned by the dialog's getCodePref through
		// getCodeOwner and getKanjiKana, with five further arguments null. It turns cadastral
		// names into the codes and katakana that the checks compare.
		ForestCode	forestCode = new ForestCode(
			forestCheckShouhan43Dialog.getCodePref(), forestCheckShouhan43Dialog.getCodeCity(),
			forestCheckShouhan43Dialog.getCodeBig(),  forestCheckShouhan43Dialog.getCodeSmall(),
			forestCheckShouhan43Dialog.getKanjiKana(), forestCheckShouhan43Dialog.getCodeOwner(),
			null, null, null, null, null,
			landReport
		);

		// Each index caches every record's polygon structure on the record itself and keeps its
		// bounding box in a RectChecker. A null return means the layer had no live records, and a
		// warning has already been shown.
		RectChecker	rectCheckerShouhanOld = createRectChecker(shpDataShoubanOld, "旧小班");
		if(rectCheckerShouhanOld == null)
			return;

		RectChecker	rectCheckerChiseki = createRectCheckerChiseki(shpDataChiseki);
		if(rectCheckerChiseki == null)
			return;

		// Having no live new records stops the run before countError is allocated.
		SHPRecord[]	shpRecordArrayNew = shpDataShoubanNew.getRecordArrayAlive();
		if(shpRecordArrayNew == null){
			appMediator.showWarningDialog("新小班図検査(熊本県)", "新小班図シェープファイルにレコードがありません");
			return;
		}

		// error counters, sized by the shouhan layout year
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			// countError gets one slot per position that process3 visits: 195 for the 2013 layout
			// and 192 otherwise. Allocating it fresh here clears the previous run's counts.
			countError = new int[195];
		}
		else{
			countError = new int[192];
		}
		
		// True only when both the new and the old layer have a 林道利用?2 field. It reaches process3
		// as the parameter shouhanYear2013 and there gates only the 林道利用?2 comparison.
		boolean	hasRindouRiyou2 = shpDataShoubanNew.getDbfData().hasFieldName("林道利用?2") && shpDataShoubanOld.getDbfData().hasFieldName("林道利用?2");

		// Entry numbers restart at zero for each run and are shared by all checks and all records,
		// so within one run they keep rising from record to record.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		measureString0   = "検査";
		// measureCountAll and measureCountCurrent drive the monitor's progress; measureString1
		// shows a 1-based position such as 3/120, while measureCountCurrent stays 0-based.
		measureCountAll = shpRecordArrayNew.length;
		for(int i = 0;i < shpRecordArrayNew.length;i++){
			measureString1 = (i + 1) + "/" + shpRecordArrayNew.length;
			measureCountCurrent = i;
			
			process3(shpRecordArrayNew[i], rectCheckerShouhanOld, rectCheckerChiseki, forestCode, hasRindouRiyou2, checkInfoShouhanOld, checkInfoChiseki, stateEdit);
			
			// Cancellation is tested after each record, so the record in progress is always
			// finished; returning here skips the summary lines, the CSV file and the duplicate-key
			// listing.
			if(measureCanceled){
				return;
			}
		}

		// The CSV is written before the summary lines, and only when the dialog gave a file name.
		saveReportCsv(shpDataShoubanNew);
		landReport.report(Reportable.REPORT, "01.属性[ブロック]が異なる新小班ポリゴン数=" + count01ブロック);
		landReport.report(Reportable.REPORT, "02.属性[計画区]が異なる新小班ポリゴン数=" + count02計画区);
		
		landReport.report(Reportable.REPORT, "03.属性[地域]が異なる新小班ポリゴン数=" + count03地域);
		
		landReport.report(Reportable.REPORT, "04.属性[市町村]が異なる新小班ポリゴン数=" + count04市町村);
		landReport.report(Reportable.REPORT, "05.属性[林班]が範囲外の新小班ポリゴン数=" + count05林班);
		landReport.report(Reportable.REPORT, "06.属性[等地]が異なる新小班ポリゴン数=" + count06等地);
		landReport.report(Reportable.REPORT, "07.属性[小班]が範囲外の新小班ポリゴン数=" + count07小班);
		landReport.report(Reportable.REPORT, "08.属性[枝番]が範囲外の新小班ポリゴン数=" + count08枝番);
		
		landReport.report(Reportable.REPORT, "09.属性[旧市町村]と[市町村]が異なる新小班ポリゴン数=" + count09旧市町村);
		landReport.report(Reportable.REPORT, "10.属性[旧林班]と[林班]が異なる新小班ポリゴン数=" + count10旧林班);
		landReport.report(Reportable.REPORT, "11.属性[旧小班番号]と[小班]が異なる新小班ポリゴン数=" + count11旧小班番号);
		landReport.report(Reportable.REPORT, "12.属性[旧枝番]と[枝番]が異なる新小班ポリゴン数=" + count12旧枝番);
		
		landReport.report(Reportable.REPORT, "13.属性[メッシュ番]が異なる新小班ポリゴン数=" + count13メッシュ番);
		landReport.report(Reportable.REPORT, "14.属性[メッシュ?1]が異なる新小班ポリゴン数=" + count14メッシュ_);

		landReport.report(Reportable.REPORT, "15.属性[大字]に問題がある新小班ポリゴン数=" + count15大字);
		landReport.report(Reportable.REPORT, "16.属性[字]に問題がある新小班ポリゴン数=" + count16字);
		landReport.report(Reportable.REPORT, "17.属性[地番]に問題がある新小班ポリゴン数=" + count17地番);
		landReport.report(Reportable.REPORT, "18.属性[住所]に問題がある新小班ポリゴン数=" + count18住所);
		landReport.report(Reportable.REPORT, "19.属性[氏名]に問題がある新小班ポリゴン数=" + count19氏名);
		landReport.report(Reportable.REPORT, "20.属性[共有者数]に問題がある新小班ポリゴン数=" + count20共有者数);
		landReport.report(Reportable.REPORT, "21.属性[所有形態Ａ]に問題がある新小班ポリゴン数=" + count21所有形態Ａ);
		landReport.report(Reportable.REPORT, "22.属性[所有形態Ｂ]に問題がある新小班ポリゴン数=" + count22所有形態Ｂ);
		landReport.report(Reportable.REPORT, "23.属性[在村不在村]に問題がある新小班ポリゴン数=" + count23在村不在村);
		
		landReport.report(Reportable.REPORT, "24.属性[林地所有形]に問題がある新小班ポリゴン数=" + count24林地所有形);
		landReport.report(Reportable.REPORT, "25.属性[林地所有形]に問題がある新小班ポリゴン数=" + count25林地所有形);
		
		landReport.report(Reportable.REPORT, "36.属性[ポリゴン面]に問題がある新小班ポリゴン数=" + count36ポリゴン面);
		
		// The labels 40, 53, 66 … 131 step by 13 because each 第N block checks 13 attributes; each
		// label is the 1-based position of that block's 調査面 attribute.
		landReport.report(Reportable.REPORT, "40.属性[第１調査面]に問題がある新小班ポリゴン数=" + count40第１調査面);

		landReport.report(Reportable.REPORT, "53.属性[第２調査面]に問題がある新小班ポリゴン数=" + count40第２調査面);

		landReport.report(Reportable.REPORT, "66.属性[第３調査面]に問題がある新小班ポリゴン数=" + count40第３調査面);

		landReport.report(Reportable.REPORT, "79.属性[第４調査面]に問題がある新小班ポリゴン数=" + count40第４調査面);

		landReport.report(Reportable.REPORT, "92.属性[第５調査面]に問題がある新小班ポリゴン数=" + count40第５調査面);

		landReport.report(Reportable.REPORT, "105.属性[第６調査面]に問題がある新小班ポリゴン数=" + count40第６調査面);

		landReport.report(Reportable.REPORT, "118.属性[第７調査面]に問題がある新小班ポリゴン数=" + count40第７調査面);

		landReport.report(Reportable.REPORT, "131.属性[第８調査面]に問題がある新小班ポリゴン数=" + count40第８調査面);

		landReport.report(Reportable.REPORT, "ポリゴン面x混合歩合/100=0の新小班ポリゴン数=" + count混合歩合);

		// countMisc sums every mismatch found by the plain comparisons that have no numbered line,
		// so it can exceed the number of polygons.
		landReport.report(Reportable.REPORT, "その他の旧小班と属性が異なる新小班ポリゴン数=" + countMisc);
		
		// Duplicate 林班/小班/枝番 keys are appended to the defect list after all per-record checks.
		checkUnigue(shpDataShoubanNew, checkInfoShouhanOld);
	}

	/**
	 * 新小班レコードの各項目を旧小班・地籍のレコードと照合し、不一致の件数を数える.
	 * 外周線・内側の点・ポリゴン構造が得られない場合はエラー情報を追加して終了する.
	 */
	private void process3(
		SHPRecord resShouhanShp,
		RectChecker shpRectCheckerShouhan,
		RectChecker shpRectCheckerChiseki,
		ForestCode forestCode,
		boolean shouhanYear2013,
		CheckInfo errorTC,
		CheckInfo errorTMC,
		GeoStateEdit geoStateWK
	){

		// Any of these three geometry failures records one defect and skips every attribute check
		// for the record, so the record adds to no counter, although the CSV still counts it among
		// the checked records.
		SHPPolyline polyline=resShouhanShp.getOuterPolygonMax(false);
		if(polyline==null){
			boolean omit=AppOpt.hide(consecutiveChecked++);
			errorTC.addInfo(
				consecutiveChecked,
				"新小班ポリゴンの外周線が取得できません",
				omit ? null : resShouhanShp.getFirstAliveElem(),
				omit ? null : resShouhanShp.getReferPoint()
			);
			return;
		}
		Point3d internalPoint=resShouhanShp.getInsidePoint();
		if(internalPoint==null){
			boolean omit=AppOpt.hide(consecutiveChecked++);
			errorTC.addInfo(
				consecutiveChecked,
				"新小班ポリゴンの内側の点が取得できません",
				omit ? null : polyline,
				omit ? null : polyline.getReferPoint()
			);
			return;
		}
		PolygonOutside[] polyOutside=resShouhanShp.createPolygonOutside();
		if(polyOutside==null){
			boolean omit=AppOpt.hide(consecutiveChecked++);
			errorTC.addInfo(
				consecutiveChecked,
				"新小班ポリゴンのポリゴン構造が作成できません",
				omit ? null : polyline,
				omit ? null : internalPoint
			);
			return;
		}

		// Either record may be null when nothing in the index overlaps. The comparisons treat a
		// missing old record as a pass, and the owner checks choose between the cadastral and the
		// old source depending on which record is present.
		SHPRecord recordKyushohan=searchRecordShouhan(resShouhanShp,polyOutside,shpRectCheckerShouhan,"旧小班",errorTC);
		SHPRecord recordChiseki=searchRecordChiseki(resShouhanShp,polyOutside,shpRectCheckerChiseki,"地籍",errorTC);

		// index follows the position of each checked attribute in the new layer's DBF column order
		// and is advanced after every step, even for checks that do not take it. This keeps the
		// countError slots and the CSV rows labelled with keys[index] aligned; for example 分収林 is
		// at index 25 and appears as CSV row 26.
		int index=0;
		if(!checkSameValue(index,"ブロック",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count01ブロック++;
		}
		index++;
		if(!checkSameValue(index,"計画区",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count02計画区++;
		}
		index++;
		if(!checkSameValue(index,"地域",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count03地域++;
		}
		index++;
		if(!checkSameValue(index,"市町村",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count04市町村++;
		}
		index++;
		// Range checks use fixed bounds: 林班 and 小班 must lie between 1 and the dialog maxima, and
		// 枝番 between 0 and its maximum. They count only in their own counters and leave countError
		// untouched.
		if(!checkBetweenValue("林班",1,forestCheckShouhan43Dialog.getMaxRinpan(),resShouhanShp,polyline,internalPoint,errorTC)){
			count05林班++;
		}
		index++;
		if(!checkSameValue(index,"等地",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count06等地++;
		}
		index++;
		if(!checkBetweenValue("小班",1,forestCheckShouhan43Dialog.getMaxShouhan(),resShouhanShp,polyline,internalPoint,errorTC)){
			count07小班++;
		}
		index++;
		if(!checkBetweenValue("枝番",0,forestCheckShouhan43Dialog.getMaxEdaban(),resShouhanShp,polyline,internalPoint,errorTC)){
			count08枝番++;
		}
		index++;
		// These compare a 旧 attribute of the new record with the plain attribute of the old
		// record, for example the new 旧林班 against the old 林班.
		if(!checkSameOld("旧市町村","市町村",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count09旧市町村++;
		}
		index++;
		if(!checkSameOld("旧林班","林班",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count10旧林班++;
		}
		index++;
		if(!checkSameOld("旧小班番号","小班",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count11旧小班番号++;
		}
		index++;
		if(!checkSameOld("旧枝番","枝番",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count12旧枝番++;
		}
		index++;
		if(!checkSameValue(index,"メッシュ番",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count13メッシュ番++;
		}
		index++;
		// Two-name form: メッシュ?1 is used when a record has that field and メッシュ? otherwise, chosen
		// separately for the new and the old record.
		if(!checkSameValue(index,"メッシュ?1",	"メッシュ?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count14メッシュ_++;
		}
		index++;
		if(!check15Oaza(resShouhanShp, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count15大字++;
		}
		index++;
		if(!check16Aza(resShouhanShp, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count16字++;
		}
		index++;
		// check17Chiban receives the old subcompartment record as landRecord and the cadastral
		// record as landLastRecord.
		if(!check17Chiban(resShouhanShp, recordKyushohan,recordChiseki,forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count17地番++;
		}
		index++;
		if(!check18Jusyo(resShouhanShp, recordKyushohan,recordChiseki, forestCode,polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count18住所++;
		}
		index++;
		if(!check19Simei(resShouhanShp, recordKyushohan, recordChiseki,forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count19氏名++;
		}
		index++;
		// The expected 共有者数 may come from the cadastral record or from the old record, depending
		// on which one exists.
		if(!check20KyoushasuA(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count20共有者数++;
		}
		// check20KyoushasuB runs without its own index++, so both 共有者数 checks share index 19.
		// count20共有者数 can rise twice for one record; a value such as "x" fails both integer tests
		// and writes two defect entries.
		if(!check20KyoushasuB(resShouhanShp,polyline,internalPoint,errorTC)){
			count20共有者数++;
		}
		index++;
		if(!check21ShoyukeitaiA(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count21所有形態Ａ++;
		}
		index++;
		if(!check22ShoyukeitaiB(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count22所有形態Ｂ++;
		}
		index++;
		// This check does not look at the other layers; it tests 在村不在村 against the record's own
		// 市町村 and 住所.
		if(!check23ZaisonFuzaison(resShouhanShp, forestCode, polyline, internalPoint,errorTC)){
			count23在村不在村++;
		}
		index++;
		if(!check24RinchiShoyukeitaiA(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count24林地所有形++;
		}
		index++;
		if(!check25RinchiShoyukeitaiB(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count25林地所有形++;
		}
		index++;
		if(!checkSameValue(index,"分収林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"普制別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"公園",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"保安林Ａ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"保安林Ｂ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"その他Ａ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"その他Ｂ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"その他Ｃ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"伐採方法",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"地籍",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// The area check sits at index 35, which is why the CSV prints its own row 36 between the
		// two countError loops.
		if(!check36PolygonMen(resShouhanShp, polyline, internalPoint,errorTC)){
			count36ポリゴン面++;
		}
		index++;
		if(!checkSameValue(index,"収穫表地位",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
	    //第１～第８
		index++;
		if(!checkSameValue(index,"第１樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		// Each 第N混交歩 is checked twice: once against the old record, counted in countMisc, and once
		// by checkKongouBoai for a share that comes out as zero, counted in count混合歩合. The second
		// call takes no index of its own.
		if(!checkKongouBoai("第１混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		// Slot 39 (CSV row 40) is never used in countError. check40DaiichTyousaMen updates the
		// count40 fields itself and covers all filled 調査面 slots when 第２混交歩 has a value.
		check40DaiichTyousaMen(resShouhanShp, recordKyushohan, recordChiseki, polyline, internalPoint, errorTC);
		index++;
		if(!checkSameValue(index,"第１林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１HA当?1",	"第１HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第２樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第２混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}

		index++;
		//「第２混交歩」に値がある場合、第２～第８の調査面は照合しない
		boolean dai2hasKonkouboai=resShouhanShp.hasAttributeValue("第２混交歩");
		if(!dai2hasKonkouboai){
			if(!checkSameValue(index,"第２調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
		}
		index++;
		if(!checkSameValue(index,"第２林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２HA当?1",	"第２HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第３樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第３混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}

		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第３調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３HA当?1", "第３HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第４樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第４混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第４調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４HA当?1", "第４HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第５樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第５混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第５調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５HA当?1", "第５HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第６樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第６混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第６調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６HA当?1",	"第６HA当?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第７樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第７混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第７調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７HA当?1",	"第７HA当?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第８樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第８混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第８調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８HA当?1",	"第８HA当?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}


		index++;
		if(!checkSameValue(index,"施業方法区",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"県設定機能",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// The layout branches check different attribute sets, but each advances index by exactly
		// the number it checks (3 against 1 here, 2 against 2 and 1 against 1 below), so the final
		// totals come to 195 and 192.
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"公益的森林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"公益的森?1",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"公益的森?2",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}else{
			//旧仕様
			if(!checkSameValue(index,"市町村機能",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"公益的森?3",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"森林経営計",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}else{
			//旧仕様
			if(!checkSameValue(index,"公的機能別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"森林施業計",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"森林施業計",			"森林施業?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}else{
			//旧仕様
			if(!checkSameValue(index,"森林施業?1",	"森林施業?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(!checkSameValue(index,"要間伐",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"更新困難",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"保健機能森",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"施業特定",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"複層林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"育成天然林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"要改良",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"施業履歴",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// Only the 2013 layout has 施業履歴_?, and index advances inside the branch, so the older
		// layout reserves no slot for it.
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"施業履歴_?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(!checkSameValue(index,"森林認証",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用大",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用広",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用普",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用?1",	"林道利用?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// shouhanYear2013 here carries hasRindouRiyou2 from process2. When it is false the
		// comparison is skipped, but index still advances, so both layouts keep the slot.
		if(shouhanYear2013 && !checkSameValue(index,"林道利用?2",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道からの",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"公道林道小",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"作業道小班",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"標本番号",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"都市計画",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"農振地域",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"樹根表土",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"現在地位級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"現在地利級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"現在立地級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来地位級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来地利級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来立地級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件傾",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件標",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件土",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件地",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件時",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"地位評価",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"土壌分類",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"木材等生産",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;

		// Either layout checks one attribute at this position, under a different field name, so
		// the index advances by one either way.
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"水源涵養",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		} else {
			if(!checkSameValue(index,"水源かん養",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}

		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"山地_土壌",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"快適環境形",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"保健_文化",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		} else {
			if(!checkSameValue(index,"山地災害防",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"生活環境保",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"保健文化",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(!checkSameValue(index,"高度公益松",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"五条外",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"小班基準座",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"小班基準?1",	"小班基準?"  ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林齢対応西",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;

		//照合した項目数とエラー配列の長さが一致しない場合はログに出す
		if(index!=this.countError.length){
			// The expected totals are 195 and 192; any difference means the visited positions and
			// the countError slots no longer line up.
			ErrorLog.println("ForestCheckShouan43Action::process3 indexError="+index+" countError.length="+this.countError.length);
		}
	}//process

//		(1) 大字：空白で無く、整数でなければ不備とする。
private boolean check15Oaza(
		SHPRecord	newRecord,			//	新小班レコード
		SHPRecord	landRecord,			//	地籍レコード
		ForestCode	forestCode,
		SHPPolyline	locatePolyline,		//	位置表示するポリライン
		Point3d		locatePoint,		//	位置表示の座標点
		CheckInfo	info,				//	不備リスト
		CheckInfo	confirm,			//	確認リスト(更新時)
		GeoStateEdit Edit){				//	編集状態

	LandReport	report = appMediator.getLandReport();		//	報告リスト

	// 大字 is checked in three stages. An empty value is judged only when a cadastral record exists.
	// A non-empty value must be an integer. An integer is compared with the code ForestCode
	// derives from the cadastral 大字名称.
	String	oaza	= newRecord.getAttributeString("大字");		//	大字
	//		大字：空白で無く、整数でなければ不備とする。
	//		大字：空白の場合は、地籍レコードから採取可能かどうか確認する。
	if (oaza == null || oaza.length() == 0) {
	
		// With a cadastral record, an empty 大字 always returns false: it is repaired in update mode
		// when a code can be derived, and reported as a defect otherwise.
		if (landRecord != null) {
			//	地籍レコードがあれば情報表示･修正の対象とする。
			boolean bUpdated = false;	//	ファイル修正した
	
			if (isProcessUpdate) {
				//	更新処理時
	
				//	地籍属性[大字名称]から大字コードを求める
				String oazaName = landRecord.getAttributeString("大字名称");
				if (oazaName != null && oazaName.length() > 0) {
	
					int iCode = forestCode.getBigCodeFromName(oazaName, null);
					// A negative code means ForestCode does not know the name; the empty value
					// then falls through to the defect entry, even in update mode.
					if (iCode >= 0) {
	
						//	大字コードが求まった
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirm.addInfo(consecutiveConfirm,
							"新小班の属性[大字]の値が空白で、対応する地籍の大字名称[" + oazaName
							+ "]から取得したコード[" + iCode + "]と一致しません" + getAppendString(newRecord),
							hide ? null : locatePolyline, hide ? null : locatePoint);
			
						//	属性値を更新する
						newRecord.storeState(Edit.getPreState());
						// The record's prior state is stored into the edit just before the write,
						// which is what makes the change undoable; Edit is non-null here because
						// isProcessUpdate is true.
						newRecord.setAttributeInt("大字", iCode);
						bUpdated = true;
					}
				}
			}
			if (!bUpdated) {
				//	更新処理ではない(又は)ファイルを修正しなかった
				boolean hide = AppOpt.hide(consecutiveChecked++);
				info.addInfo(consecutiveChecked,
					"新小班の属性[大字]の値が空白です(地籍ポリゴンとの重なりあり)"+ getAppendString(newRecord),
					hide ? null : locatePolyline, hide ? null : locatePoint);
			}
			//	判定:大字に不備がある
			return false;
		} else {
			//	地籍レコードがなければ判定しない
			//	判定:大字に不備がない
			return true;
		}
	}
	// The integer test comes before any cadastral comparison, so a non-integer is reported as such
	// even when the cadastral name would yield a code, and it is never rewritten.
	if (!StringUtil.isIntegerNumber(oaza)) {
		boolean hide = AppOpt.hide(consecutiveChecked++);
		info.addInfo(consecutiveChecked,
			"新小班の属性[大字]の値[" + oaza + "]が整数ではありません" + getAppendString(newRecord),
			hide ? null : locatePolyline, hide ? null : locatePoint);
		//	判定:大字に不備がある
		return false;
	}
	// Without a cadastral record, or with an empty 大字名称 or an unknown name, an integer 大字 passes
	// unchecked; an unknown name also writes a warning to the report panel.
	if (landRecord != null) {
		//	地籍レコードがあれば情報表示の対象とする。
		String	oazaName = landRecord.getAttributeString("大字名称");
		if (oazaName != null && oazaName.length() > 0) {
			int iCode = forestCode.getBigCodeFromName(oazaName, null);
			// The values are compared after StringUtil.parseInt. For example, 大字 "12" passes when
			// the cadastral 大字名称 maps to 12; when it maps to 15 the value is rewritten to 15 in
			// update mode, or reported otherwise.
			if (iCode >= 0) {
				//	大字コードが求まった
				if (StringUtil.parseInt(oaza) == iCode) {
					//	判定:大字に不備がない
					return true;
				}
				if (isProcessUpdate) {
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirm.addInfo(consecutiveConfirm,
						"新小班の属性[大字]の値[" + oaza + "]が対応する地籍の大字名称[" + oazaName
						 + "]から取得したコード[" + iCode + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
					//	属性値を更新する
					newRecord.storeState(Edit.getPreState());
					newRecord.setAttributeInt("大字", iCode);
				} else {
					//	更新処理ではない
					boolean hide = AppOpt.hide(consecutiveChecked++);
					info.addInfo(consecutiveChecked,
						"新小班の属性[大字]の値[" + oaza + "]が対応する地籍の大字名称[" + oazaName
						 + "]から取得したコード[" + iCode + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
				}
				//	判定:大字に不備がある
				return false;
			} else {
				//	取得失敗
				report.report(Reportable.WARNING, "地籍の[大字名称]" + oazaName + "]に対応する大字コードがありません(レコード番号="+landRecord.getRecordNumber()+")");
			}
		}
	}
	//	判定:大字に不備があるがないは未確認
	return true;
}

//		(2) 字：空白で無く、全角カタカナ（長音記号含む）以外だった場合は不備とする。
private boolean check16Aza(
		SHPRecord	newRecord,			//	新小班レコード
		SHPRecord	landRecord,			//	地籍レコード
		ForestCode	forestCode,
		SHPPolyline	locatePolyline,		//	位置表示するポリライン
		Point3d		locatePoint,		//	位置表示の座標点
		CheckInfo	info,				//	不備リスト
		CheckInfo	confirm,			//	確認リスト(更新時)
		GeoStateEdit Edit){				//	編集状態

	LandReport	report = appMediator.getLandReport();		//	報告リスト

	// 字 follows the same three stages as 大字. Full-width katakana replaces the integer test, and
	// the katakana that ForestCode derives from the cadastral 大字名称 and 字名称 pair replaces the code.
	String	aza	= newRecord.getAttributeString("字");		//	字
	//		字：空白で無く、全角カタカナでなければ不備とする。
	//		字：空白の場合は、地籍レコードから採取可能かどうか確認する。
	if (aza == null || aza.length() == 0) {
	
		if (landRecord != null) {
			//	地籍レコードがあれば情報表示･修正の対象とする。
			boolean bUpdated = false;	//	ファイル修正した
	
			if (isProcessUpdate) {
				//	更新処理時
	
				//	地籍属性[字名称]から字カタカナを求める
				String bigName = landRecord.getAttributeString("大字名称");
				// 大字名称 is read as well because getSmallKatakana takes both names; only 字名称 has to
				// be non-empty here.
				String azaName = landRecord.getAttributeString("字名称");
				if (azaName != null && azaName.length() > 0) {
	
					String azaKana = forestCode.getSmallKatakana(bigName, azaName);
					if (azaKana != null && azaKana.length() > 0) {
	
						//	字カタカナが求まった
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirm.addInfo(consecutiveConfirm,
							"新小班の属性[字]の値が空白で、対応する地籍の字名称[" + azaName
							+ "]から取得したカタカナ[" + azaKana + "]と一致しません" + getAppendString(newRecord),
							hide ? null : locatePolyline, hide ? null : locatePoint);
			
						//	属性値を更新する
						newRecord.storeState(Edit.getPreState());
			
						// The text setter also receives the report, unlike the integer setter used
						// for 大字.
						newRecord.setAttributeMisc("字", azaKana, report);
						bUpdated = true;
					}
				}
			}
			if (!bUpdated) {
				//	更新処理ではない(又は)ファイルを修正しなかった
				boolean hide = AppOpt.hide(consecutiveChecked++);
				info.addInfo(consecutiveChecked,
					"新小班の属性[字]の値が空白です(地籍ポリゴンとの重なりあり)"+ getAppendString(newRecord),
					hide ? null : locatePolyline, hide ? null : locatePoint);
			}
			//	判定:字に不備がある
			return false;
		} else {
			//	地籍レコードがなければ判定しない
			//	判定:字に不備がない
			return true;
		}
	}
	// A value containing any character that fails the katakana test is reported without comparison
	// and never rewritten, even in update mode.
	if (!StringUtil.isFullKatakana(aza, true)) {
		boolean hide = AppOpt.hide(consecutiveChecked++);
		info.addInfo(consecutiveChecked,
			"新小班の属性[字]の値[" + aza + "]が全角カタカナではありません" + getAppendString(newRecord),
			hide ? null : locatePolyline, hide ? null : locatePoint);
		//	判定:字に不備がある
		return false;
	}
	if (landRecord != null) {
		//	地籍レコードがあれば情報表示の対象とする。
		String	bigName = landRecord.getAttributeString("大字名称");
		String	azaName = landRecord.getAttributeString("字名称");
		if (azaName != null && azaName.length() > 0) {
	
			String azaKana = forestCode.getSmallKatakana(bigName, azaName);
			// The comparison needs an exact match; ヤマダ against ヤマタ, for example, goes to the
			// mismatch branch.
			if (azaKana != null && azaKana.length() > 0) {
				//	字カタカナが求まった
				if (azaKana.compareTo(aza) == 0) {
					//	判定:字に不備がない
					return true;
				}
				if (isProcessUpdate) {
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirm.addInfo(consecutiveConfirm,
						"新小班の属性[字]の値[" + aza + "]が対応する地籍の字名称[" + azaName
						 + "]から取得したカタカナ[" + azaKana + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
			
					//	属性値を更新する
					newRecord.storeState(Edit.getPreState());
			
					newRecord.setAttributeMisc("字", azaKana, report);
				} else {
					//	更新処理ではない
					boolean hide = AppOpt.hide(consecutiveChecked++);
					info.addInfo(consecutiveChecked,
						"新小班の属性[字]の値[" + aza + "]が対応する地籍の字名称[" + azaName
						 + "]から取得したカタカナ[" + azaKana + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
				}
				//	判定:字に不備がある
				return false;
			} else {
				//	取得失敗
				report.report(Reportable.WARNING, "地籍の[字名称]" + azaName + "]に対応するカタカナがありません(レコード番号="+landRecord.getRecordNumber()+")");
			}
		}
	}
	//	判定:字に不備があるがないは未確認
	return true;
}

//		(3) 地番：空白で無く、全角以外だった場合は不備とする。
private boolean check17Chiban(
		SHPRecord	newRecord,			//	新小班レコード
		SHPRecord	landRecord,			//	地籍レコード
		SHPRecord	landLastRecord,		//	地籍レコード（地番の比較対象）
		ForestCode	forestCode,
		SHPPolyline	locatePolyline,		//	位置表示するポリライン
		Point3d		locatePoint,		//	位置表示の座標点
		CheckInfo	info,				//	不備リスト
		CheckInfo	confirm,			//	確認リスト(更新時)
		GeoStateEdit 	Edit){			//	編集状態

	LandReport	report = appMediator.getLandReport();		//	報告リスト

	// Unlike 大字 and 字, 地番 has two record parameters. landLastRecord is the cadastral record and is
	// used for the comparison; landRecord receives the old subcompartment record and is consulted
	// only on the last path.
	String	chiban = newRecord.getAttributeString("地番");		//	地番
	//		地番：空白で無く、全角以外だった場合は不備とする。
	if (chiban != null && chiban.length() != 0) {
		boolean	bReturn = true;		//	処理戻り値

		//	地番が全角かどうかを判断する。
		if (!StringUtil.isFullString(chiban)) {	//	全角以外の文字が含まれている
			// Non-full-width text is a defect that returns at once only in check mode. In update
			// mode the value is converted to full width and logged to confirm, and the comparison
			// below still runs with the original text.
			if (!isProcessUpdate) {
				boolean hide = AppOpt.hide(consecutiveChecked++);
				info.addInfo(consecutiveChecked,
					"新小班の属性[地番]の値[" + chiban + "]が全角ではありません" + getAppendString(newRecord),
					hide ? null : locatePolyline, hide ? null : locatePoint);
				//	判定:地番に不備がある
				return false;
			}
			//	更新処理の場合は属性値を全角に変換する
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirm.addInfo(consecutiveConfirm,
				"新小班の属性[地番]の値[" + chiban + "]が全角ではありません" + getAppendString(newRecord),
				hide ? null : locatePolyline, hide ? null : locatePoint);
			//	ファイルを更新する
			newRecord.storeState(Edit.getPreState());
			newRecord.setAttributeMisc("地番", StringUtil.getFullString(chiban), report);
			//	判定:地番に不備がある
			bReturn = false;
		}
		if (landLastRecord != null) {
			//	地籍レコードがあれば情報表示の対象とする。
			String	landChiban = landLastRecord.getAttributeString("地番");
			if (landChiban != null && landChiban.length() > 0) {
				// isSameFullHalf compares both the half-width and the full-width forms, so "１２"
				// and "12" count as equal and no rewrite is made for width alone.
				if (isSameFullHalf(chiban, landChiban)) {
					//	判定:地番に不備がない
					return true;
				}
				if (isProcessUpdate) {
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirm.addInfo(consecutiveConfirm,
						"新小班の属性[地番]の値[" + chiban + "]が対応する地籍の地番[" + landChiban
						 + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
					//	属性値を更新する
					newRecord.storeState(Edit.getPreState());
					// The replacement is the cadastral 地番 converted to full width, so the stored
					// value stays full-width.
					newRecord.setAttributeMisc("地番", StringUtil.getFullString(landChiban), report);
				} else {
					boolean hide = AppOpt.hide(consecutiveChecked++);
					info.addInfo(consecutiveChecked,
						"新小班の属性[地番]の値[" + chiban + "]が対応する地籍の地番[" + landChiban
						 + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
				}
				//	判定:地番に不備がある
				return false;
			}
			// A cadastral record with an empty 地番 only raises a report warning; the result then
			// reflects the width check alone.
			report.report(Reportable.WARNING, "地籍の[地番]が空白です(レコード番号=" + landLastRecord.getRecordNumber() + ")");
		}
		//	判定:地番に不備があるがないは未確認
		return bReturn;
	}
	//		地番：空白の場合は、地籍レコードから採取可能かどうか確認する。
	if (landLastRecord != null) {
		// For an empty 地番 with a cadastral record, a cadastral 地番 that starts with 筆界未 is accepted
		// as is; any other value, including an empty one, gives false.
		String landChiban = landLastRecord.getAttributeString("地番");
		//	対象地籍が「筆界未定」の場合は無視する
		if (landChiban != null && landChiban.indexOf("筆界未") == 0) {
			return true;
		}
		boolean bUpdated = false;	//	ファイル修正した

		// In update mode the empty value is always filled from the cadastral 地番, so the defect
		// branch below runs only in check mode.
		if (isProcessUpdate) {
			//	更新処理時
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirm.addInfo(consecutiveConfirm,
				"新小班の属性[地番]の値が空白で、対応する地籍の地番[" + landChiban
				 + "]と一致しません" + getAppendString(newRecord),
				hide ? null : locatePolyline, hide ? null : locatePoint);
	
			//	属性値を更新する
			newRecord.storeState(Edit.getPreState());
	
			newRecord.setAttributeMisc("地番", StringUtil.getFullString(landChiban), report);
			bUpdated = true;
		}
		if (!bUpdated) {
			//	更新処理ではない
			boolean hide = AppOpt.hide(consecutiveChecked++);
			info.addInfo(consecutiveChecked,
				"新小班の属性[地番]の値が空白です(地籍ポリゴンとの重なりあり)"+ getAppendString(newRecord),
				hide ? null : locatePolyline, hide ? null : locatePoint);
		}
		//	判定:地番に不備がある
		return false;
	}
	// With an empty 地番 and no cadastral record the method always returns true; the old record's 地番
	// only decides whether the trace line below is written.
	if (landRecord != null) {
		String chiban0 = landRecord.getAttributeString("地番");
		if (chiban0 == null || chiban0.length() == 0) {
			//	判定:地番に不備がない
			return true;
		}
	}
	Chk.wrt("ForestCheckShouhan43Action::check17Chiban empty - unknown");
	//	判定:地番に不備がない
	return true;
}

	//新小班の[住所]を地籍の住所名称から得たコードと照合する
	private boolean check18Jusyo(
		SHPRecord record,
		SHPRecord bunsyurinRecord,
		SHPRecord chisekiRecord,
		ForestCode forestCode,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit
	)
	{
		LandReport landReport = appMediator.getLandReport();
		// A non-empty 住所 must be an integer and, when the cadastral 住所 maps to a code through
		// getCityPrefCode, it must equal that code.
		String attributeString = record.getAttributeString("住所");
		if ( attributeString != null && attributeString.length() != 0 ){
			if ( !StringUtil.isIntegerNumber(attributeString) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[住所]の値[" + attributeString
					+ "]が整数ではありません" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			if ( chisekiRecord != null ){
				String chisekiJusyo = chisekiRecord.getAttributeString("住所");
				if ( chisekiJusyo != null && chisekiJusyo.length() > 0 ){
					int cityPrefCode = forestCode.getCityPrefCode(chisekiJusyo);
					if ( cityPrefCode >= 0 ){
						int value = StringUtil.parseInt(attributeString);
						if ( value == cityPrefCode ){
							return true;
						}
						//分収林で旧値と一致するなら許容
						int matched = 0;
						// A mismatch is tolerated when the old record is 分収林 (value 1 or 2) and
						// its 住所 equals the new value; for example, cadastral code 10 and new
						// value 25 pass when the 分収林 old record holds 25.
						if ( isBunsyurin(bunsyurinRecord) && value == bunsyurinRecord.getAttributeInt("住所") ){
							matched = 1;
						}
						if ( matched == 0 ){
							if ( isProcessUpdate ){
								boolean hide = AppOpt.hide(consecutiveConfirm++);
								confirmInfo.addInfo(
									consecutiveConfirm,
									"新小班の属性[住所]の値["
									+ attributeString
									+ "]が対応する地籍の住所名称["
									+ chisekiJusyo + "]から取得したコード["
									+ cityPrefCode + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
								record.storeState(geoStateEdit.getPreState());
								record.setAttributeInt("住所", cityPrefCode);
							}else{
								boolean hide = AppOpt.hide(consecutiveChecked++);
								checkInfo.addInfo(
									consecutiveChecked,
									"新小班の属性[住所]の値["
									+ attributeString
									+ "]が対応する地籍の住所名称["
									+ chisekiJusyo + "]から取得したコード["
									+ cityPrefCode + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
							}
							return false;
						}
					}else{
						// An unmapped cadastral address raises a report warning, and the check
						// passes.
						landReport.report(
							Reportable.WARNING,
							"地籍の[住所名称]" + chisekiJusyo
							+ "]に対応する住所コードがありません(レコード番号="
							+ chisekiRecord.getRecordNumber() + ")"
						);
					}
				}
			}
			return true;
		}
		//値が空白の場合
		if ( chisekiRecord != null ){
			// For an empty 住所, any cadastral record makes the result false. When the cadastral 住所
			// is empty or unmapped, or in check mode, a defect entry is written instead of a
			// repair.
			int corrected = 0;
			if ( isProcessUpdate ){
				String chisekiJusyo = chisekiRecord.getAttributeString("住所");
				if ( chisekiJusyo != null && chisekiJusyo.length() > 0 ){
					int cityPrefCode = forestCode.getCityPrefCode(chisekiJusyo);
					if ( cityPrefCode >= 0 ){
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(
							consecutiveConfirm,
							"新小班の属性[住所]の値が空白で、対応する地籍の住所名称["
							+ chisekiJusyo + "]から取得したコード["
							+ cityPrefCode + "]と一致しません" + getAppendString(record),
							hide ? null : polyline,
							hide ? null : labelPoint
						);
						record.storeState(geoStateEdit.getPreState());
						record.setAttributeInt("住所", cityPrefCode);
						corrected = 1;
					}
				}
			}
			if ( corrected == 0 ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[住所]の値が空白です(地籍ポリゴンとの重なりあり)"
					+ getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
			}
			return false;
		}
		return true;
	}

	//新小班の[氏名]が全角カタカナで、地籍の氏名から得たカタカナと一致するか照合する
	private boolean check19Simei(
		SHPRecord record,
		SHPRecord bunsyurinRecord,
		SHPRecord chisekiRecord,
		ForestCode forestCode,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit
	)
	{
		LandReport landReport = appMediator.getLandReport();
		// 氏名 is checked for a leading half-width asterisk, for full-width katakana, and then
		// against the katakana that ForestCode derives from the cadastral 氏名.
		String attributeString = record.getAttributeString("氏名");
		if ( attributeString != null && attributeString.length() != 0 ){
			// A leading half-width * is turned into ＊ in update mode, which makes result false. In
			// check mode it gets a defect entry but result stays true, so the record is counted
			// only if a later step fails.
			boolean result = true;
			//先頭の半角アスタリスク
			if ( attributeString.charAt(0) == '*' ){
				if ( isProcessUpdate ){
					attributeString = "＊" + attributeString.substring(1, attributeString.length());
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(
						consecutiveConfirm,
						"新小班の属性[氏名]の先頭文字の半角アスタリスクを全角にしました"
						+ getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
					record.storeState(geoStateEdit.getPreState());
					record.setAttributeMisc("氏名", attributeString, landReport);
					result = false;
				}else{
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[氏名]の先頭文字が半角アスタリスクです"
						+ getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
			}
			//先頭のアスタリスクを除いた氏名
			String name = attributeString;
			// The comparisons use the name without one leading * or ＊; ＊ヤマダ, for example, is
			// compared as ヤマダ.
			if ( name.charAt(0) == '*' || name.charAt(0) == '＊' ){
				name = name.substring(1, name.length());
			}
			if ( !StringUtil.isFullKatakana(name, true) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[氏名]の値[" + attributeString
					+ "]が全角カタカナではありません"
					+ getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			if ( chisekiRecord != null ){
				String chisekiSimei = chisekiRecord.getAttributeString("氏名");
				if ( chisekiSimei != null && chisekiSimei.length() > 0 ){
					String katakana = forestCode.getKatakana(chisekiSimei);
					if ( katakana != null && katakana.length() > 0 ){
						if ( name.compareTo(katakana) == 0 ){
							return true;
						}
						int matched = 0;
						// A name equal to the old record's 氏名 is accepted whether or not the old
						// record is 分収林, because the second test applies to any old record.
						if ( isBunsyurin(bunsyurinRecord) ){
							String bunsyurinSimei = bunsyurinRecord.getAttributeString("氏名");
							if ( bunsyurinSimei != null && bunsyurinSimei.compareTo(name) == 0 ){
								matched = 1;
							}
						}
						if ( bunsyurinRecord != null ){
							String bunsyurinSimei = bunsyurinRecord.getAttributeString("氏名");
							if ( bunsyurinSimei != null && bunsyurinSimei.compareTo(name) == 0 ){
								matched = 1;
							}
						}
						if ( matched == 0 ){
							if ( isProcessUpdate ){
								boolean hide = AppOpt.hide(consecutiveConfirm++);
								confirmInfo.addInfo(
									consecutiveConfirm,
									"新小班の属性[氏名]の値["
									+ attributeString
									+ "]が対応する地籍の氏名["
									+ chisekiSimei
									+ "]から取得した全角カタカナ["
									+ katakana + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
								record.storeState(geoStateEdit.getPreState());
								// The value written is the plain katakana from ForestCode, so a
								// leading ＊ on the previous value is not kept.
								record.setAttributeMisc("氏名", katakana, landReport);
							}else{
								boolean hide = AppOpt.hide(consecutiveChecked++);
								checkInfo.addInfo(
									consecutiveChecked,
									"新小班の属性[氏名]の値["
									+ attributeString
									+ "]が対応する地籍の氏名["
									+ chisekiSimei
									+ "]から取得した全角カタカナ["
									+ katakana + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
							}
							return false;
						}
					}else{
						landReport.report(
							Reportable.WARNING,
							"地籍の[氏名]" + chisekiSimei
							+ "]に対応する氏名コードがありません(レコード番号="
							+ chisekiRecord.getRecordNumber() + ")"
						);
					}
				}else if ( name.compareTo("フメイ") == 0 ){
					// With an empty cadastral 氏名, a name of フメイ only produces a trace line; every
					// name then passes.
					Chk.wrt("ForestCheckShouhan43Action::check19Simei find fumei");
				}
			}
			return result;
		}
		//値が空白の場合
		if ( chisekiRecord != null ){
			// An empty 氏名 gives false only when the cadastral record has a 氏名. A repair needs
			// update mode and a katakana from ForestCode; otherwise a defect entry is written.
			String chisekiSimei = chisekiRecord.getAttributeString("氏名");
			if ( chisekiSimei != null && chisekiSimei.length() > 0 ){
				int corrected = 0;
				if ( isProcessUpdate ){
					String katakana = forestCode.getKatakana(chisekiSimei);
					if ( katakana != null && katakana.length() > 0 ){
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(
							consecutiveConfirm,
							"新小班の属性[氏名]の値が空白で、対応する地籍の氏名["
							+ chisekiSimei
							+ "]から取得した全角カタカナ["
							+ katakana + "]と一致しません" + getAppendString(record),
							hide ? null : polyline,
							hide ? null : labelPoint
						);
						record.storeState(geoStateEdit.getPreState());
						record.setAttributeMisc("氏名", katakana, landReport);
						corrected = 1;
					}
				}
				if ( corrected == 0 ){
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[氏名]の値が空白です(地籍ポリゴンとの重なりあり)"
						+ getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
				return false;
			}
			return true;
		}
		return true;
	}

	//新小班の[共有者数]を地籍または分収林の共有者数と照合する
	private boolean check20KyoushasuA(
		SHPRecord record,
		SHPRecord bunsyurinRecord,
		SHPRecord chisekiRecord,
		ForestCode forestCode,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit
	)
	{
		appMediator.getLandReport();
		// expectedCount comes from the cadastral 共有者人数 field when it exists, else from the
		// co-owner count ForestCode derives from the cadastral 氏名, else from the old record's
		// 共有者数; with neither a cadastral nor an old record the check passes.
		boolean coOwnerIncrement = forestCheckShouhan43Dialog.isCoOwnerIncrement();
		//照合先の共有者数
		int expectedCount;
		if ( chisekiRecord != null && chisekiRecord.hasFieldName("共有者人数") ){
			expectedCount = chisekiRecord.getAttributeInt("共有者人数");
			// With the dialog's increment option a positive count gains one, so 共有者人数 2 becomes 3
			// while zero stays zero; a count taken from the old record is never incremented.
			if ( expectedCount > 0 && coOwnerIncrement ){
				expectedCount++;
			}
		}else if ( chisekiRecord != null ){
			String chisekiSimei = chisekiRecord.getAttributeString("氏名");
			if ( chisekiSimei != null && chisekiSimei.length() > 0 ){
				expectedCount = forestCode.getCoOwner(chisekiSimei);
				if ( expectedCount > 0 && coOwnerIncrement ){
					expectedCount++;
				}
			}else{
				expectedCount = 0;
			}
		}else{
			if ( bunsyurinRecord == null ){
				Chk.wrt("ForestCheckShouhan43Action::check20KyoushasuA unknown");
				return true;
			}
			expectedCount = bunsyurinRecord.getAttributeInt("共有者数");
		}
		String attributeString = record.getAttributeString("共有者数");
		if ( attributeString != null && attributeString.length() != 0 ){
			// A non-integer value is reported here and again by check20KyoushasuB, which gives two
			// entries for one record.
			if ( !StringUtil.isIntegerNumber(attributeString) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[共有者数]の値[" + attributeString
					+ "]が整数ではありません" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			int value = StringUtil.parseInt(attributeString);
			if ( value == expectedCount ){
				return true;
			}
			int matched = 0;
			// A 分収林 old record whose 共有者数 equals the new value makes the mismatch acceptable.
			if ( isBunsyurin(bunsyurinRecord) && value == bunsyurinRecord.getAttributeInt("共有者数") ){
				matched = 1;
			}
			if ( matched == 0 ){
				if ( isProcessUpdate ){
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(
						consecutiveConfirm,
						"新小班の属性[共有者数]の値["
						+ attributeString
						+ "]が対応する地籍の共有者数["
						+ expectedCount + "]と一致しません" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
					record.storeState(geoStateEdit.getPreState());
					// In update mode an expected count of zero or less clears the attribute
					// instead of writing 0.
					if ( expectedCount <= 0 ){
						record.setAttributeString("共有者数", null);
					}else{
						record.setAttributeInt("共有者数", expectedCount);
					}
				}else{
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[共有者数]の値["
						+ attributeString
						+ "]が対応する地籍の共有者数["
						+ expectedCount + "]と一致しません" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
				return false;
			}
			return true;
		}
		//値が空白の場合
		if ( expectedCount > 0 ){
			// An empty value fails only when expectedCount is positive and the old record is not a
			// 分収林 record with 共有者数 0.
			int matched = 0;
			if ( isBunsyurin(bunsyurinRecord) && bunsyurinRecord.getAttributeInt("共有者数") == 0 ){
				matched = 1;
			}
			if ( matched == 0 ){
				if ( isProcessUpdate ){
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(
						consecutiveConfirm,
						"新小班の属性[共有者数]の値が空白です(旧共有者数="
						+ expectedCount + ")" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
					record.storeState(geoStateEdit.getPreState());
					record.setAttributeInt("共有者数", expectedCount);
				}else{
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[共有者数]の値が空白です(旧共有者数="
						+ expectedCount + ")" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
				return false;
			}
		}
		return true;
	}

	//新小班の[共有者数]が整数で2桁以内か検査する
	private boolean check20KyoushasuB(
		SHPRecord record,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo
	)
	{
		appMediator.getLandReport();
		// This check ignores the other layers: a non-empty value must be an integer no larger than
		// 99. For example 100 fails as three digits, while an empty value passes.
		String attributeString = record.getAttributeString("共有者数");
		if ( attributeString != null && attributeString.length() != 0 ){
			if ( !StringUtil.isIntegerNumber(attributeString) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[共有者数]の値[" + attributeString
					+ "]が整数ではありません" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			if ( StringUtil.parseInt(attributeString) > 99 ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[共有者数]の値[" + attributeString
					+ "]が3桁以上です" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * [所有形態Ａ]の属性をチェックします。
	 * @param shouhan     商班の新小班を表すSHPRecord
	 * @param newShouhan  対応する旧小班
	 * @param owner       商班の新小班の地籍に対応する地籍
	 * @param parameter   森林情報用パラメータ
	 * @param editingPoly チェック結果に添えるポリゴン
	 */
	private boolean check21ShoyukeitaiA(
		SHPRecord shouhan,
		SHPRecord newShouhan,
		SHPRecord owner,
		ForestCode parameter,
		SHPPolyline editingPoly,
		Point3d editingPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit)
	{
		LandReport reporter = appMediator.getLandReport();
		// isOK starts true and is cleared by each failing branch. No branch returns early, and at
		// most one entry is written per call.
		boolean isOK = true;

		/* 新小班の〈所有形態Ａ〉を取得する。 */
		String shouhanvalue =
			shouhan.getAttributeString("所有形態Ａ");
		// An empty value is always a defect, even in update mode, and is never filled.
		if (shouhanvalue == null || shouhanvalue.length() == 0) {
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, "新小班の属性[所有形態Ａ]の値が空白です"+getAppendString(shouhan),
					hide?null:editingPoly,
							 hide?null:editingPoint);
			isOK = false;
		} else {
			// Only check mode rejects a code outside the isShoyukeitaiA set; in update mode such a
			// value goes on to the comparison and may be replaced.
			if (!isShoyukeitaiA(shouhanvalue) && !isProcessUpdate) {
				/* 定義域外の値であればエラー */
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(consecutiveChecked, "新小班の属性[所有形態Ａ]の値["+shouhanvalue+"]が定義外です"+getAppendString(shouhan),
						hide?null:editingPoly,
					hide?null:editingPoint);
				isOK = false;
			} else {
				/* 地籍があれば地籍の氏名から求めた値と、無ければ旧小班の値と比較する。 */
				if (owner != null) {
					/* 地籍の氏名を取得し、 */
					String ownerameJapanese =
						owner.getAttributeString("氏名");
					if (ownerameJapanese != null && ownerameJapanese.length() > 0) {
						/* 氏名から求めたコードと一致するかチェックする。 */
						int shouhanhenkKey = 43;
						// The cadastral 氏名 and the fixed key 43 go to getOwnerCode0; an empty
						// result only warns and leaves isOK true.
						String shouhanvalue2 = parameter.getOwnerCode0(ownerameJapanese, shouhanhenkKey);
						if(shouhanvalue2 == null || shouhanvalue2.length() <= 0) {
							reporter.report(Reportable.WARNING, "地籍の[氏名]"+ownerameJapanese+"]に対応する所有形態Ａコードがありません(レコード番号="+owner.getRecordNumber()+")");
						} else if(shouhanvalue.compareTo(shouhanvalue2) != 0) {
							/* 一致しなければ分収林の旧小班の値と比較する。 */
							SHPRecord brshouhan = null;
							/* 分収林のRecordを探索する。 */
							if(isBunsyurin(newShouhan)) {
								brshouhan = newShouhan;
							}
							
							// brshouhan is non-null only when the old record is 分収林 (value 1 or
							// 2); otherwise the cadastral code alone decides, by repair or by
							// defect.
							if (brshouhan == null) {
								/* 地籍から取得した値と新小班の属性値とが不一致 */
								if (!isProcessUpdate) {
									boolean hide = AppOpt.hide(consecutiveChecked++);
									checkInfo.addInfo(
										consecutiveChecked,
										"新小班の属性[所有形態Ａ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
											hide?null:editingPoly,
											hide?null:editingPoint);
								} else {
									boolean hide = AppOpt.hide(consecutiveConfirm++);
									confirmInfo.addInfo(
										consecutiveConfirm,
										"新小班の属性[所有形態Ａ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
										hide?null:editingPoly,
											hide?null:editingPoint);
									/* 元の状態を保存して属性値を書き換える。 */
									shouhan.storeState(edit.getPreState());
									shouhan.setAttributeMisc("所有形態Ａ", shouhanvalue2, reporter);
								}
								isOK = false;
							} else {
								/* 分収林の旧小班の値と比較する。 */
								String bunValue = brshouhan.getAttributeString("所有形態Ａ");
								// An empty 分収林 value defers to the cadastral code. A non-empty 分収林
								// value that equals the new value accepts it even though the
								// cadastral code differs.
								if(bunValue == null || bunValue.length()<= 0) {
									/* 対応する地籍に従う。*/
									if (isProcessUpdate) {
										boolean hide = AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ａ", shouhanvalue2, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
											hide?null:editingPoint);
									}
									isOK = false;
								} else if(bunValue.compareTo(shouhanvalue) != 0){
									/* 分収林の値と一致しなければ不一致とする。 */
									if (isProcessUpdate) {
										boolean hide =
											AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ａ", bunValue, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
									}
									isOK = false;
								}
							}
						}
					}
				} else if (newShouhan != null) {
					/* 地籍が無ければ旧小班の値と比較する。 */
					String oldvalue =
						newShouhan.getAttributeString("所有形態Ａ");
					// Without a cadastral record the old value is only compared and never written,
					// even in update mode; a null old value skips the check.
					if(oldvalue != null && oldvalue.compareTo(shouhanvalue) != 0) {
						boolean hide = AppOpt.hide(consecutiveChecked++);
						checkInfo.addInfo(consecutiveChecked,
								"新小班の属性[所有形態Ａ]の値["+shouhanvalue+
								"]が対応する旧小班の["+oldvalue+"]と一致しません"+getAppendString(shouhan),
								hide?null:editingPoly, hide?null:editingPoint);
						isOK = false;
					}
				}
			}
		}
		return isOK;
	}

	/**
	 * [所有形態Ｂ]の属性をチェックします。
	 * @param shouhan     商班の新小班を表すSHPRecord
	 * @param newShouhan  対応する旧小班
	 * @param owner       商班の新小班の地籍に対応する地籍
	 * @param parameter   森林情報用パラメータ
	 * @param editingPoly チェック結果に添えるポリゴン
	 */
	private boolean check22ShoyukeitaiB(
		SHPRecord shouhan,
		SHPRecord newShouhan,
		SHPRecord owner,
		ForestCode parameter,
		SHPPolyline editingPoly,
		Point3d editingPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit)
	{
		LandReport reporter = appMediator.getLandReport();
		// Same flow as check21ShoyukeitaiA, applied to 所有形態Ｂ with the codes A to E.
		boolean isOK = true;

		/* 新小班の〈所有形態Ｂ〉を取得する。 */
		String shouhanvalue =
			shouhan.getAttributeString("所有形態Ｂ");
		if (shouhanvalue == null || shouhanvalue.length() == 0) {
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, "新小班の属性[所有形態Ｂ]の値が空白です"+getAppendString(shouhan),
					hide?null:editingPoly,
					hide?null:editingPoint);
			isOK = false;
		} else {
			if (!isShoyukeitaiB(shouhanvalue) && !isProcessUpdate) {
				/* 定義域外の値であればエラー */
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[所有形態Ｂ]の値["
						+ shouhanvalue
						+ "]が定義外です"+getAppendString(shouhan),
						hide?null:editingPoly,
						hide?null:editingPoint);
				isOK = false;
			} else {
				/* 地籍があれば地籍の氏名から求めた値と、無ければ旧小班の値と比較する。 */
				if (owner != null) {
					/* 地籍の氏名を取得し、 */
					String ownerameJapanese =
						owner.getAttributeString("氏名");
					if (ownerameJapanese != null && ownerameJapanese.length() > 0) {
						/* 氏名から求めた値と一致するかチェックする。 */
						int shouhanhenkKey = 43;
						// The owner code is passed through ForestUtil.getOwner0 together with the
						// cadastral 氏名 before the comparison, unlike 所有形態Ａ, which uses
						// getOwnerCode0 directly.
						String shouhanvalue2 = ForestUtil.getOwner0(parameter.getOwnerCode0(ownerameJapanese, shouhanhenkKey),
								ownerameJapanese, reporter);
						if(shouhanvalue2 == null || shouhanvalue2.length() <= 0) {
							reporter.report(Reportable.WARNING, "地籍の[氏名]"+ownerameJapanese+"]に対応する所有形態Ｂコードがありません(レコード番号="+owner.getRecordNumber()+")");
						} else if(shouhanvalue.compareTo(shouhanvalue2) != 0) {
							/* 一致しなければ分収林の旧小班の値と比較する。 */
							SHPRecord brshouhan = null;
							/* 分収林のRecordを探索する。 */
							if(isBunsyurin(newShouhan)) {
								brshouhan = newShouhan;
							}
							
							if (brshouhan == null) {
								/* 地籍から取得した値と新小班の属性値とが不一致 */
								if (!isProcessUpdate) {
									boolean hide = AppOpt.hide(consecutiveChecked++);
									checkInfo.addInfo(
										consecutiveChecked,
										"新小班の属性[所有形態Ｂ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
											hide?null:editingPoly,
											hide?null:editingPoint);
								} else {
									boolean hide = AppOpt.hide(consecutiveConfirm++);
									confirmInfo.addInfo(
										consecutiveConfirm,
										"新小班の属性[所有形態Ｂ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
										hide?null:editingPoly,
										hide?null:editingPoint);
									/* 元の状態を保存して属性値を書き換える。 */
									shouhan.storeState(edit.getPreState());
									shouhan.setAttributeMisc("所有形態Ｂ", shouhanvalue2, reporter);
								}
								isOK = false;
							} else {
								/* 分収林の旧小班の値と比較する。 */
								String bunValue = brshouhan.getAttributeString("所有形態Ｂ");
								if(bunValue == null || bunValue.length()<= 0) {
									/* 対応する地籍に従う。*/
									if (isProcessUpdate) {
										boolean hide = AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ｂ", shouhanvalue2, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
											hide?null:editingPoint);
									}
									isOK = false;
								} else if(bunValue.compareTo(shouhanvalue) != 0){
									/* 分収林の値と一致しなければ不一致とする。 */
									if (isProcessUpdate) {
										boolean hide =
											AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ｂ", bunValue, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
									}
									isOK = false;
								}
							}
						}
					}
				} else if (newShouhan != null) {
					/* 地籍が無ければ旧小班の値と比較する。 */
					String oldvalue =
						newShouhan.getAttributeString("所有形態Ｂ");
					if(oldvalue != null && oldvalue.compareTo(shouhanvalue) != 0) {
						boolean hide = AppOpt.hide(consecutiveChecked++);
						checkInfo.addInfo(consecutiveChecked,
								"新小班の属性[所有形態Ｂ]の値["+shouhanvalue+
								"]が対応する旧小班の["+oldvalue+"]と一致しません"+getAppendString(shouhan),
								hide?null:editingPoly, hide?null:editingPoint);
						isOK = false;
					}
				}
			}
		}
		return isOK;
	}


	/**
	 * [林地所有形]の属性をチェックします。
	 * @param shouhan     商班の新小班を表すSHPRecord
	 * @param newShouhan  対応する旧小班
	 * @param owner       商班の新小班の地籍に対応する地籍
	 * @param parameter   森林情報用パラメータ
	 * @param editingPoly チェック結果に添えるポリゴン
	 */
	private boolean check24RinchiShoyukeitaiA(
		SHPRecord shouhan,
		SHPRecord newShouhan,
		SHPRecord owner,
		ForestCode parameter,
		SHPPolyline editingPoly,
		Point3d editingPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit)
	{
		LandReport reporter = appMediator.getLandReport();
		// Same flow as check21ShoyukeitaiA, applied to 林地所有形 with the codes A to K.
		boolean isOK = true;

		/* 新小班の〈林地所有形〉を取得する。 */
		String shouhanvalue =
			shouhan.getAttributeString("林地所有形");
		if (shouhanvalue == null || shouhanvalue.length() == 0) {
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, "新小班の属性[林地所有形]の値が空白です"+getAppendString(shouhan),
					hide?null:editingPoly,
					hide?null:editingPoint);
			isOK = false;
		} else {
			if (!isRinchiShoyukeitaiA(shouhanvalue) && !isProcessUpdate) {
				/* 定義域外の値であればエラー */
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[林地所有形]の値["
						+ shouhanvalue
						+ "]が定義外です"+getAppendString(shouhan),
						hide?null:editingPoly,
						hide?null:editingPoint);
				isOK = false;
			} else {
				/* 地籍があれば地籍の氏名から求めた値と、無ければ旧小班の値と比較する。 */
				if (owner != null) {
					/* 地籍の氏名を取得し、 */
					String ownerameJapanese =
						owner.getAttributeString("氏名");
					if (ownerameJapanese != null && ownerameJapanese.length() > 0) {
						/* 氏名から求めたコードと一致するかチェックする。 */
						int shouhanhenkKey = 43;
						// The expected value comes from getOwnerCode1, not getOwnerCode0, still
						// with the fixed key 43.
						String shouhanvalue2 = parameter.getOwnerCode1(ownerameJapanese, shouhanhenkKey);
						if(shouhanvalue2 == null || shouhanvalue2.length() <= 0) {
							reporter.report(Reportable.WARNING, "地籍の[氏名]"+ownerameJapanese+"]に対応する林地所有形がありません(レコード番号="+owner.getRecordNumber()+")");
						} else if(shouhanvalue.compareTo(shouhanvalue2) != 0) {
							/* 一致しなければ分収林の旧小班の値と比較する。 */
							SHPRecord brshouhan = null;
							/* 分収林のRecordを探索する。 */
							if(isBunsyurin(newShouhan)) {
								brshouhan = newShouhan;
							}
							
							if (brshouhan == null) {
								/* 地籍から取得した値と新小班の属性値とが不一致 */
								if (!isProcessUpdate) {
									boolean hide = AppOpt.hide(consecutiveChecked++);
									checkInfo.addInfo(
										consecutiveChecked,
										"新小班の属性[林地所有形]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
											hide?null:editingPoly,
											hide?null:editingPoint);
								} else {
									boolean hide = AppOpt.hide(consecutiveConfirm++);
									confirmInfo.addInfo(consecutiveConfirm,
										"新小班の属性[林地所有形]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
										hide?null:editingPoly,
											hide?null:editingPoint);
									/* 元の状態を保存して属性値を書き換える。 */
									shouhan.storeState(edit.getPreState());
									shouhan.setAttributeMisc("林地所有形", shouhanvalue2, reporter);
								}
								isOK = false;
							} else {
								/* 分収林の旧小班の値と比較する。 */
								String bunValue = brshouhan.getAttributeString("林地所有形");
								if(bunValue == null || bunValue.length()<= 0) {
									/* 対応する地籍に従う。*/
									if (isProcessUpdate) {
										boolean hide = AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("林地所有形", shouhanvalue2, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
											hide?null:editingPoint);
									}
									isOK = false;
								} else if(bunValue.compareTo(shouhanvalue) != 0){
									/* 分収林の値と一致しなければ不一致とする。 */
									if (isProcessUpdate) {
										boolean hide =
											AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(consecutiveConfirm,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("林地所有形", bunValue, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(consecutiveChecked,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
									}
									isOK = false;
								}
							}
						}
					}
				} else if (newShouhan != null) {
					/* 地籍が無ければ旧小班の値と比較する。 */
					String oldvalue =
						newShouhan.getAttributeString("林地所有形");
					if(oldvalue != null && oldvalue.compareTo(shouhanvalue) != 0) {
						boolean hide = AppOpt.hide(consecutiveChecked++);
						checkInfo.addInfo(consecutiveChecked,
								"新小班の属性[林地所有形]の値["+shouhanvalue+
								"]が対応する旧小班の["+oldvalue+"]と一致しません"+getAppendString(shouhan),
								hide?null:editingPoly, hide?null:editingPoint);
						isOK = false;
					}
				}
			}
		}
		return isOK;
	}

    private boolean check25RinchiShoyukeitaiB(SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPRecord shpRecordJiboKei, ForestCode forestCode, SHPPolyline pline, Point3d centroid,
            CheckInfo chkInfo, CheckInfo chkInfoConfirm, GeoStateEdit geoStateEdit)
    {
        LandReport report = appMediator.getLandReport();

        // 新小班の林地所有形態Bをチェック
        String owner2New;
        // The field is 林地所有?1 when the layer has it and 林地所有? otherwise; the same choice is made
        // separately for the old record and again when writing.
        if (shpRecordNew.hasFieldName("林地所有?1")) {
            owner2New = shpRecordNew.getAttributeString("林地所有?1");
        } else {
            owner2New = shpRecordNew.getAttributeString("林地所有?");
        }
        if (owner2New == null || owner2New.length() == 0) {
            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
            chkInfo.addInfo(consecutiveChecked,
                    "新小班の属性[林地所有?1]の値が空白です" + getAppendString(shpRecordNew),
                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
            return false;
        }

        // Only A, B and C pass isRinchiShoyukeitaiB. As in the other owner checks, update mode
        // lets other codes through to the comparison.
        if (!isRinchiShoyukeitaiB(owner2New) && !isProcessUpdate) {
            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
            chkInfo.addInfo(consecutiveChecked,
                    "新小班の属性[林地所有?1]の値[" + owner2New + "]が定義外です"
                            + getAppendString(shpRecordNew),
                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
            return false;
        }

        if (shpRecordJiboKei != null) {
            String name = shpRecordJiboKei.getAttributeString("氏名");
            if (name != null && name.length() > 0) {
                String prefix = forestCode.getOwnerCode1(name, 43);
                // The expected code is ForestUtil.getOwner1 applied to getOwnerCode1 with the
                // fixed key 43 and the cadastral 氏名.
                String owner2 = ForestUtil.getOwner1(prefix, name, report);
                if (owner2 != null && owner2.length() > 0) {
                    if (owner2New.compareTo(owner2) == 0) {
                        return true;
                    }

                    // This flag is never set to true, so reaching the block below always reports
                    // or repairs against the cadastral code.
                    boolean isBunsyurin = false;
                    // When the old record is 分収林 with a non-empty value, that value decides: an
                    // equal value passes, and a different one is repaired to or reported against
                    // it. An empty 分収林 value falls through to the cadastral comparison.
                    if (isBunsyurin(shpRecordOld)) {
                        // 旧小班が分収林の場合は旧小班の値と比較する
                        String owner2Old;
                        if (shpRecordOld.hasFieldName("林地所有?1")) {
                            owner2Old = shpRecordOld.getAttributeString("林地所有?1");
                        } else {
                            owner2Old = shpRecordOld.getAttributeString("林地所有?");
                        }
                        if (owner2Old != null && owner2Old.length() > 0) {
                            if (owner2Old.compareTo(owner2New) == 0) {
                                return true;
                            }
                            if (isProcessUpdate) {
                                boolean isNumberMonitor = AppOpt.hide(consecutiveConfirm++);
                                chkInfoConfirm.addInfo(consecutiveConfirm,
                                        "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する旧小班(分収林)の["
                                                + owner2Old + "と一致しません"
                                                + getAppendString(shpRecordNew),
                                        isNumberMonitor ? null : pline,
                                        isNumberMonitor ? null : centroid);
                                shpRecordNew.storeState(geoStateEdit.getPreState());
                                // 旧小班(分収林)の林地所有コードを新小班の属性にセット
                                if (shpRecordNew.hasFieldName("林地所有?1")) {
                                    // The value written is the 分収林 value owner2Old it was
                                    // compared with.
                                    shpRecordNew.setAttributeMisc("林地所有?1", owner2Old, report);
                                } else {
                                    shpRecordNew.setAttributeMisc("林地所有?", owner2Old, report);
                                }
                                return false;
                            }
                            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                            chkInfo.addInfo(consecutiveChecked,
                                    "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する旧小班(分収林)の["
                                            + owner2Old + "と一致しません"
                                            + getAppendString(shpRecordNew),
                                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                            return false;
                        }
                    }

                    if (isBunsyurin == false) {
                        if (isProcessUpdate) {
                            boolean isNumberMonitor = AppOpt.hide(consecutiveConfirm++);
                            chkInfoConfirm.addInfo(consecutiveConfirm,
                                    "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する地籍の氏名["
                                            + name + "]から取得した[" + owner2 + "]と一致しません"
                                            + getAppendString(shpRecordNew),
                                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                            shpRecordNew.storeState(geoStateEdit.getPreState());
                            // 地籍の氏名から得た林地所有コードを新小班の属性にセット
                            if (shpRecordNew.hasFieldName("林地所有?1")) {
                                shpRecordNew.setAttributeMisc("林地所有?1", owner2, report);
                            } else {
                                shpRecordNew.setAttributeMisc("林地所有?", owner2, report);
                            }
                            return false;
                        }
                        boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                        chkInfo.addInfo(consecutiveChecked,
                                "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する地籍の氏名["
                                        + name + "]から取得した[" + owner2 + "]と一致しません"
                                        + getAppendString(shpRecordNew),
                                isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                        return false;
                    }
                } else {
                    report.report(Reportable.WARNING, "地籍の[氏名]" + name + "]に対応する林地所有?1コードがありません(レコード番号=" + shpRecordJiboKei.getRecordNumber() + ")");
                }
            }
        } else {
            // 地籍レコードが無い場合は旧小班の値と同じかのみ確認
            if (shpRecordOld != null) {
                // Without a cadastral record only a non-null old value is compared, and nothing is
                // written; with no old record the check passes.
                String owner2Old;
                if (shpRecordOld.hasFieldName("林地所有?1")) {
                    owner2Old = shpRecordOld.getAttributeString("林地所有?1");
                } else {
                    owner2Old = shpRecordOld.getAttributeString("林地所有?");
                }
                if (owner2Old != null) {
                    if (owner2Old.compareTo(owner2New) == 0) {
                        return true;
                    }
                    boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                    chkInfo.addInfo(consecutiveChecked,
                            "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する旧小班の["
                                    + owner2Old + "]と一致しません"
                                    + getAppendString(shpRecordNew),
                            isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean check36PolygonMen(SHPRecord shpRecordNew, SHPPolyline pline,
            Point3d centroid, CheckInfo chkInfo)
    {
        appMediator.getLandReport();

        // 新小班の面積と[ポリゴン面]を比較
        double area2D = shpRecordNew.getArea2D();
        // The record's 2D area is converted by ForestUtil.calcHectare and formatted to two
        // decimals with the formatter the dialog's rounding choice selects. The string is parsed
        // back so the stored and computed values compare at the same precision.
        double hectare = ForestUtil.calcHectare(area2D);
        String roundUp;
        if (forestCheckShouhan43Dialog.isRoundPolygonBoth()) {
            roundUp = Fmt.fmt(hectare, 2);
        } else if (forestCheckShouhan43Dialog.isRoundPolygonDown()) {
            roundUp = Fmt.fmtFloor(hectare, 2);
        } else {
            roundUp = Fmt.fmtCeil(hectare, 2);
        }
        double hectareNew = StringUtil.parseDouble(roundUp);
        double polygonMen = shpRecordNew.getAttributeDouble("ポリゴン面");
        // The 0.00001 tolerance absorbs only binary representation error; a computed 1.24 against
        // a stored 1.25, for example, fails.
        if (Math.abs(polygonMen - hectareNew) > 0.00001) {
            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
            chkInfo.addInfo(consecutiveChecked,
                    "新小班の属性[ポリゴン面]の値[" + polygonMen + "]と実際の面積=" + hectareNew
                            + "haが異なります" + getAppendString(shpRecordNew),
                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
            return false;
        }
        return true;
    }

    private void check40DaiichTyousaMen(SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPRecord shpRecordJiboKei, SHPPolyline pline, Point3d centroid, CheckInfo chkInfo)
    {
        appMediator.getLandReport();

        // These are parallel arrays: mixedAttr[i] holds the mix share of layer i+1 and menAttr[i]
        // its survey area, both in slot order 1 to 8.
        String[] mixedAttr = {"第１混交歩", "第２混交歩", "第３混交歩", "第４混交歩", "第５混交歩", "第６混交歩", "第７混交歩", "第８混交歩"};
        String[] menAttr = {"第１調査面", "第２調査面", "第３調査面", "第４調査面", "第５調査面", "第６調査面", "第７調査面", "第８調査面"};

        // A value in 第２混交歩 switches to split mode, in which the 調査面 values are derived from ポリゴン面
        // and the shares; otherwise only 第１調査面 is checked.
        if (shpRecordNew.hasAttributeValue(mixedAttr[1])) {
            // 混交歩のある場合
            int[] mixedNew = new int[mixedAttr.length];
            int max = -1;
            // Shares are read from 第１ onward, and reading stops at the first empty one, so max is
            // the last filled slot; 60, 40 and then an empty share give max 1. An empty 第１混交歩
            // stops at i 0 and leaves max -1, which only writes a trace.
            for (int i = 0; i < mixedAttr.length; i++) {
                if (shpRecordNew.hasAttributeValue(mixedAttr[i])) {
                    mixedNew[i] = shpRecordNew.getAttributeInt(mixedAttr[i]);
                    max = i;
                } else {
                    break;
                }
            }
            if (max < 1) {
                Chk.wrt("ForestCheckShouhan43Action::check40DaiichTyousaMen lastIndex=" + max);
                return;
            }

            // 小班のポリゴン面を取得（アール単位）
            double polygonMen = shpRecordNew.getAttributeDouble("ポリゴン面");
            // ポリゴン面 times 100 is taken as whole ares. Adding 0.1 before truncating keeps a product
            // just below an integer, such as 122.9999, from becoming 122.
            int totalMen = (int) (polygonMen * 100 + 0.1);

            int sumMen = 0;
            for (int i = 0; i < max; i++) {
                // Every slot before the last gets its share rounded half up; for example, 123 ares
                // at 60 percent gives 73.8 + 0.5 = 74.3, hence 74.
                int attrMen = (int) (totalMen * mixedNew[i] / 100.0 + 0.5);
                int menNew = shpRecordNew.getAttributeInt(menAttr[i]);
                if (attrMen != menNew) {
                    boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                    chkInfo.addInfo(consecutiveChecked,
                            "新小班の属性[" + menAttr[i] + "]の値[" + menNew + "]が["
                                    + mixedAttr[i] + "]からの計算値=" + attrMen
                                    + "アールと異なります" + getAppendString(shpRecordNew),
                            isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                    switch (i) {
                        case 0: count40第１調査面++; break;
                        case 1: count40第２調査面++; break;
                        case 2: count40第３調査面++; break;
                        case 3: count40第４調査面++; break;
                        case 4: count40第５調査面++; break;
                        case 5: count40第６調査面++; break;
                        case 6: count40第７調査面++; break;
                        case 7: count40第８調査面++; break;
                    }
                }
                sumMen += attrMen;
            }
            // The last filled slot must hold the remainder so the slots add up to the whole, 123 -
            // 74 = 49 in the example; a negative remainder is traced and treated as 0.
            int areaNew = totalMen - sumMen;
            if (areaNew < 0) {
                Chk.wrt("ForestUpdateAreaAction::processKumamotoChousamen areaNew=" + areaNew);
                areaNew = 0;
            }
            int menNew = shpRecordNew.getAttributeInt(menAttr[max]);
            if (areaNew != menNew) {
                boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                chkInfo.addInfo(consecutiveChecked,
                        "新小班の属性[" + menAttr[max] + "]の値[" + menNew + "]が合計との差="
                                + areaNew + "アールと異なります" + getAppendString(shpRecordNew),
                        isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                switch (max) {
                    case 0: count40第１調査面++; break;
                    case 1: count40第２調査面++; break;
                    case 2: count40第３調査面++; break;
                    case 3: count40第４調査面++; break;
                    case 4: count40第５調査面++; break;
                    case 5: count40第６調査面++; break;
                    case 6: count40第７調査面++; break;
                    case 7: count40第８調査面++; break;
                }
            }
        } else {
            // 混交歩のない場合
            String menNewSt = shpRecordNew.getAttributeString(menAttr[0]);
            // Without 第２混交歩, an empty 第１調査面 is not checked, and a value of exactly 0 is always a
            // defect.
            if (menNewSt == null || menNewSt.length() == 0) {
                return;
            }
            double menNew = StringUtil.parseDouble(menNewSt);
            if (menNew == 0.0) {
                boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                chkInfo.addInfo(consecutiveChecked,
                        "新小班の属性[" + menAttr[0] + "]の値がゼロです"
                                + getAppendString(shpRecordNew),
                        isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                count40第１調査面++;
                return;
            }
            // 小班のポリゴン面を取得（アール単位）
            double menPoly = shpRecordNew.getAttributeDouble("ポリゴン面");
            int totalMen = (int) (menPoly * 100 + 0.1);

            String trees1 = shpRecordNew.getAttributeString("第２林種");
            // With no 第２林種, 第１調査面 must equal all of ポリゴン面 in ares; ポリゴン面 0.85, for example, needs
            // 85.
            if (trees1 == null || trees1.length() == 0) {
                // 第１調査面とポリゴン面を比較
                if (Math.abs(menNew - totalMen) > 0.00001) {
                    boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                    chkInfo.addInfo(consecutiveChecked,
                            "新小班の属性[" + menAttr[0] + "]の値[" + menNew + "]と[ポリゴン面]="
                                    + totalMen
                                    + "アールが異なります" + getAppendString(shpRecordNew),
                            isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                    count40第１調査面++;
                    return;
                }
                return;
            } else {
                // With a 第２林種, 第１調査面 is compared only when there is no cadastral record and an old
                // record exists. The old value is compared as text, so 85 and 85.0 differ.
                if (shpRecordJiboKei == null && shpRecordOld != null) {
                    // 旧小班の第１調査面と比較する
                    String menOldSt = shpRecordOld.getAttributeString(menAttr[0]);
                    if (menOldSt != null) {
                        if (menOldSt.compareTo(menNewSt) == 0) {
                            return;
                        }
                        boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                        chkInfo.addInfo(consecutiveChecked,
                                "新小班の属性[" + menAttr[0] + "]の値[" + menNew
                                        + "]と旧小班の値[" + menOldSt + "]が異なります"
                                        + getAppendString(shpRecordNew),
                                isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                        count40第１調査面++;
                        return;
                    }
                }
            }
        }
    }

    private boolean checkSameValue(int errorIndex, String fieldName, SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPPolyline pline, Point3d centroid, CheckInfo chkInfo)
    {
        LandReport report = appMediator.getLandReport();
        // The warning is written for every record checked, so a layer that lacks a field repeats
        // it for each polygon.
        if (!shpRecordNew.hasFieldName(fieldName)) {
            String msg = shpRecordNew.getFileName() + "にはフィールド「" + fieldName + "」がありません";
            report.report(Reportable.WARNING, msg);
        }
        return checkSameValue(errorIndex, fieldName, null, shpRecordNew, shpRecordOld,
                pline, centroid, chkInfo);
    }

    private boolean checkSameValue(int errorIndex, String fieldName1, String fieldName2,
            SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPPolyline pline, Point3d centroid, CheckInfo chkInfo)
    {
        // With no overlapping old record there is nothing to compare, so the check passes without
        // touching countError.
        if (shpRecordOld == null) {
            return true;
        }

        String valueNew;
        boolean isDoubleValue;
        // With two names, fieldName1 is used when the record has it and fieldName2 otherwise; the
        // choice is made separately for the new and the old record.
        if (fieldName2 == null) {
            // フィールド名が一つだけの場合
            valueNew = shpRecordNew.getAttributeString(fieldName1);
            // The field type in the new record's DBF alone decides between numeric and text
            // comparison.
            isDoubleValue = shpRecordNew.getShpData().getDbfData().isNumberField(fieldName1);
        } else {
            if (shpRecordNew.hasFieldName(fieldName1)) {
                valueNew = shpRecordNew.getAttributeString(fieldName1);
                isDoubleValue = shpRecordNew.getShpData().getDbfData().isNumberField(fieldName1);
            } else {
                valueNew = shpRecordNew.getAttributeString(fieldName2);
                isDoubleValue = shpRecordNew.getShpData().getDbfData().isNumberField(fieldName2);
            }
        }
        String valueOld;
        if (fieldName2 == null) {
            valueOld = shpRecordOld.getAttributeString(fieldName1);
        } else {
            if (shpRecordOld.hasFieldName(fieldName1)) {
                valueOld = shpRecordOld.getAttributeString(fieldName1);
            } else {
                valueOld = shpRecordOld.getAttributeString(fieldName2);
            }
        }

        // Numeric fields treat a missing value as 0 and allow a 0.00001 difference, so "12" and
        // "12.0" match, and an empty value matches 0.
        if (isDoubleValue) {
            double dblValueNew = 0;
            if (valueNew != null) {
                dblValueNew = StringUtil.parseDouble(valueNew);
            }
            double dblValueOld = 0;
            if (valueOld != null) {
                dblValueOld = StringUtil.parseDouble(valueOld);
            }
            if (Math.abs(dblValueNew - dblValueOld) < 0.00001) {
                return true;
            }
        } else {
            // Text fields treat null and "" as the same empty value and otherwise need an exact
            // match, so "ab" and "AB" differ.
            if ((valueNew == null || valueNew.length() == 0) && (valueOld == null || valueOld.length() == 0)) {
                return true;
            }
            if (valueNew != null && valueOld != null) {
                if (valueNew.compareTo(valueOld) == 0) {
                    return true;
                }
            }
        }
        String newSt;
        if (valueNew == null || valueNew.length() == 0) {
            newSt = "(空白)";
        } else {
            newSt = "[" + valueNew + "]";
        }
        String oldSt;
        if (valueOld == null || valueOld.length() == 0) {
            oldSt = "(空白)";
        } else {
            oldSt = "[" + valueOld + "]";
        }
        boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
        chkInfo.addInfo(consecutiveChecked,
                "新小班と旧小班の属性[" + fieldName1 + "]の値が異なります "
                        + newSt + "-" + oldSt + getAppendString(shpRecordNew),
                isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
        // Only a failure increments countError, at the index the caller passed; the CSV rows read
        // these slots.
        countError[errorIndex]++;
        return false;
    }
	
	private boolean checkSameOld(String shinFName, String oldFName, SHPRecord shinRec, SHPRecord oldRec, SHPPolyline polyline, Point3d point, CheckInfo checkInfo )
	{
		// Compares two differently named fields, the new record's shinFName against the old
		// record's oldFName, with the same numeric and empty rules as checkSameValue; the numeric
		// decision uses the new field, and no countError slot is updated.
		if( oldRec == null ) return true;
		
		String shinVal = shinRec.getAttributeString( shinFName );
		String oldVal  = oldRec.getAttributeString( oldFName );
		if( shinRec.getShpData().getDbfData().isNumberField(shinFName) )
		{
			double sub = Math.abs( (shinVal != null ? StringUtil.parseDouble( shinVal ) : 0.0) - (oldVal != null ? StringUtil.parseDouble( oldVal ) : 0.0) );
			if( sub < 0.00001 ) return true;
		}
		else
		{
			if( (shinVal == null || shinVal.length() == 0 ) && (oldVal == null || oldVal.length() == 0) ) return true;
			
			if( shinVal!=null && oldVal!=null )
			{
				if( shinVal.compareTo( oldVal ) == 0 ) return true;
			}
		}
		
		String shinStr = shinVal != null && shinVal.length() != 0 ? "["+shinVal+"]" : "(空白)";
		String oldStr  = oldVal  != null && oldVal.length()  != 0 ? "["+oldVal+"]"  : "(空白)";
		
		boolean hideAll = AppOpt.hide( consecutiveChecked++ );
		checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]と旧小班の属性["+oldFName+"]の値が異なります "+"["+shinStr+"]-["+oldStr+"]"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
		return false;
	}
	
	
	private boolean checkBetweenValue( String shinFName, int minVal, int maxVal, SHPRecord shinRec, SHPPolyline polyline, Point3d point, CheckInfo checkInfo )
	{
		// Only numeric DBF fields are range-checked; a text field passes untested.
		if( shinRec.getShpData().getDbfData().isNumberField(shinFName) == false ) return true;
		
		String shinVal = shinRec.getAttributeString( shinFName );
		if( shinVal == null || shinVal.length() == 0 )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]の値が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		if( StringUtil.isNumber( shinVal ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]の値["+shinVal+"]が数値ではありません"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		else
		{
			double dval = StringUtil.parseDouble( shinVal );
			// The bounds are inclusive: with min 1 and max 999, the values 1 and 999 pass while 0
			// and 1000 fail. A decimal such as 1.5 also passes, because the value is parsed as a
			// double.
			if( minVal <= dval && dval <= maxVal ) return true;
			
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]の値["+shinVal+"]は範囲("+minVal+","+maxVal+")外です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
	}
	
	
	/**
	 * 新小班と重なる旧小班のレコードを返す
	 * 旧市町村・旧林班・旧小班番号・旧枝番が一致するものがあればそれを、なければ重なる面積が最大のものを返す
	 */
	private SHPRecord searchRecordShouhan( SHPRecord shinRec, PolygonOutside shinPol[], RectChecker rectChecker, String shinFName, CheckInfo checkInfo )
	{
		// The new record's 旧 identifiers are compared with the old record's 市町村, 林班, 小班 and 枝番 as
		// strings, so numbers written differently, such as 01 and 1, do not match.
		String oldSichoson = shinRec.getAttributeString( "旧市町村" );
		String oldRinban = shinRec.getAttributeString( "旧林班" );
		String oldShoban = shinRec.getAttributeString( "旧小班番号" );
		String oldEban   = shinRec.getAttributeString( "旧枝番" );
		
		ArrayList vr = new ArrayList(10);
		Rect2d rect = shinRec.getBoundingBox();
		SHPRecord maxRec = null;
		double maxArea = Double.NEGATIVE_INFINITY;
		// The RectChecker returns candidates whose bounding boxes meet the new record's box. The
		// true overlap is then computed from the PolygonOutside structures that createRectChecker
		// stored in each record's temporary slot.
		int iLen = rectChecker.getRectByRectangle( rect.minX, rect.minY, rect.maxX, rect.maxY, vr );
		for( int i=0; i<iLen; i++ )
		{
			Rect2s rect2s = (Rect2s)vr.get( i );
			SHPRecord oldRec = (SHPRecord)rect2s.getSource();
			
			PolygonOutside oldPnt[] = (PolygonOutside[])oldRec.getTemporary();
			if( oldPnt != null )
			{
				Polyline3d polylines[] = PolygonAreaUtil.getIntersection( shinPol, oldPnt );
				if( polylines != null && polylines.length != 0 )
				{
					// An identifier match returns at once, even when another candidate overlaps
					// more. It can only happen when all four 旧 values and all four old values are
					// non-null.
					if( oldSichoson != null && oldRinban != null && oldShoban != null && oldEban != null )
					{
						String sichoson = oldRec.getAttributeString( "市町村" );
						String rinban = oldRec.getAttributeString( "林班" );
						String shoban = oldRec.getAttributeString( "小班" );
						String eban   = oldRec.getAttributeString( "枝番" );
						if( sichoson != null && rinban != null && shoban != null && eban != null )
						{
							if( oldSichoson.compareTo(sichoson) == 0 && oldRinban.compareTo(rinban) == 0 && oldShoban.compareTo(shoban) == 0 && oldEban.compareTo(eban) == 0 )
							{
								return oldRec;
							}
						}
					}
					
					// Without such a match, the candidate with the largest intersection area is
					// chosen. maxArea starts at negative infinity, so even a zero-area
					// intersection is kept; a candidate whose intersection cannot be rebuilt is
					// logged and skipped.
					PolygonOutside polPnts[] = PolygonCheckerUtil.createPolylgonOutside( polylines );
					if( polPnts == null )
					{
						ErrorLog.println( "ForestCheckShouhan43Action::searchRecordShouhan null polygonOutside1" );
					}
					else
					{
						double dArea = PolygonOutside.getArea( polPnts );
						if( dArea > maxArea )
						{
							maxRec  = oldRec;
							maxArea = dArea;
						}
					}
				}
			}
		}
		
		// Null when no candidate intersects the new polygon.
		return maxRec;
	}
	
	/**
	 * 新小班と重なる地籍のレコードを返す
	 * 地番(全角または半角)が一致するものがあればそれを、なければ重なる面積が最大のものを返す
	 */
	private SHPRecord searchRecordChiseki( SHPRecord shinRec, PolygonOutside shinPol[], RectChecker rectChecker, String shinFName, CheckInfo checkInfo )
	{
		// The new 地番 is prepared in half-width and full-width form so that a cadastral 地番 in
		// either width matches. An empty new 地番 disables this shortcut and leaves only the
		// largest-overlap rule.
		String oldChiban = shinRec.getAttributeString( "地番" );
		String oldHalfChiban = null;
		String oldFullChiban = null;
		if( oldChiban != null && oldChiban.length() > 0 )
		{
			oldHalfChiban = StringUtil.getHalfString( oldChiban );
			oldFullChiban = StringUtil.getFullString( oldChiban );
		}
		
		ArrayList vr = new ArrayList(10);
		Rect2d rect = shinRec.getBoundingBox();
		SHPRecord maxRec = null;
		double maxArea = Double.NEGATIVE_INFINITY;
		int iLen = rectChecker.getRectByRectangle( rect.minX, rect.minY, rect.maxX, rect.maxY, vr );
		for( int i=0; i<iLen; i++ )
		{
			Rect2s rect2s = (Rect2s)vr.get( i );
			SHPRecord oldRec = (SHPRecord)rect2s.getSource();
			
			PolygonOutside oldPnt[] = (PolygonOutside[])oldRec.getTemporary();
			if( oldPnt != null )
			{
				Polyline3d polylines[] = PolygonAreaUtil.getIntersection( shinPol, oldPnt );
				if( polylines != null && polylines.length != 0 )
				{
					if( oldHalfChiban != null )
					{
						String chiban = oldRec.getAttributeString( "地番" );
						if( chiban != null && chiban.length() > 0 )
						{
							String ht = StringUtil.getHalfString( chiban );
							String ft = StringUtil.getFullString( chiban );
							// For example, a new 地番 of １２ and a cadastral 12 match through their
							// half-width forms.
							if( oldHalfChiban.compareTo( ht ) == 0 || oldFullChiban.compareTo( ft ) == 0 )
							{
								return oldRec;
							}
						}
					}
					
					PolygonOutside polPnts[] = PolygonCheckerUtil.createPolylgonOutside( polylines );
					if( polPnts == null )
					{
						ErrorLog.println( "ForestCheckShouhan43Action::searchRecordChiseki null polygonOutside1" );
					}
					else
					{
						double dArea = PolygonOutside.getArea( polPnts );
						if( dArea > maxArea )
						{
							maxRec  = oldRec;
							maxArea = dArea;
						}
					}
				}
			}
		}
		
		return maxRec;
	}
	
	
	private RectChecker createRectChecker( SHPData forestSHPData, String typeStr )
	{
		SHPRecord oldForestRecords[] = forestSHPData.getRecordArrayAlive();
		if( oldForestRecords == null )
		{
			appMediator.showWarningDialog( "新小班図検査(熊本県)", typeStr+"ポリゴンがありません" );
			return null;
		}
		
		// The file extent is cloned, so the RectChecker works on its own copy of the layer's
		// rectangle.
		Rect2d rect2d = (Rect2d)forestSHPData.getFileRect().clone();
		// Built over that extent with the record count and the argument 10, the same as for the
		// cadastral index.
		RectChecker rectChecker = new RectChecker( rect2d, oldForestRecords.length, 10 );
		// Progress shows index building as a separate phase before the record loop starts.
		measureString1   = typeStr + "ポリゴンの検索構造作成";
		measureCountAll  = oldForestRecords.length;
		for( int i=0; i<oldForestRecords.length; i++ )
		{
			measureCountCurrent = i;
			// The polygon structure is cached on the record for the search methods, which read it
			// back with getTemporary; a null structure makes them skip the record.
			oldForestRecords[i].setTemporary( oldForestRecords[i].createPolygonOutside() );
			
			Rect2d rect = oldForestRecords[i].getBoundingBox();
			rectChecker.addRect( rect.minX, rect.minY, rect.maxX, rect.maxY, oldForestRecords[i] );
		}
		
		return rectChecker;
	}
	
	private RectChecker createRectCheckerChiseki( SHPData oldForestSHPData )
	{
		SHPRecord oldForestRecords[] = oldForestSHPData.getRecordArrayAlive();
		if( oldForestRecords == null )
		{
			appMediator.showWarningDialog( "新小班図検査(熊本県)", "地籍ポリゴンがありません" );
			return null;
		}
		
		Rect2d rect2d = (Rect2d)oldForestSHPData.getFileRect().clone();
		RectChecker rectChecker = new RectChecker( rect2d, oldForestRecords.length, 10 );
		measureString1   = "地籍ポリゴンの検索構造作成";
		measureCountAll  = oldForestRecords.length;
		for( int i=0; i<oldForestRecords.length; i++ )
		{
			measureCountCurrent = i;
			
			// Parcels that ForestUtil flags as road or river candidates, from the 地番 and 地目名称
			// columns, are left out of the index and so can never be matched to a new record.
			if( ForestUtil.isCandidateRoad(  oldForestRecords[i], columnChiban ) ) continue;
			if( ForestUtil.isCandidateRiver( oldForestRecords[i], columnChimoku, columnChiban ) ) continue;
			
			oldForestRecords[i].setTemporary( oldForestRecords[i].createPolygonOutside() );
			
			Rect2d rect = oldForestRecords[i].getBoundingBox();
			rectChecker.addRect( rect.minX, rect.minY, rect.maxX, rect.maxY, oldForestRecords[i] );
		}
		
		return rectChecker;
	}
	
	/**
	 * 全角半角どちらかが一致するか
	 */
	private boolean isSameFullHalf( String val1, String val2 )
	{
		// Two empty values are equal and a single empty value is unequal; otherwise equality of
		// either the half-width or the full-width forms is enough.
		if( (val1 == null || val1.length() == 0 ) && (val2 == null || val2.length() == 0 ) )
		{
			return true;
		}
		if( val1 == null || val1.length() == 0 ) return false;
		if( val2 == null || val2.length() == 0 ) return false;
		
		String val1H = StringUtil.getHalfString( val1 );
		String val1F = StringUtil.getFullString( val1 );
		
		String val2H = StringUtil.getHalfString( val2 );
		String val2F = StringUtil.getFullString( val2 );
		
		if( val1H.compareTo(val2H) == 0 || val1F.compareTo(val2F) == 0 ) return true;
		return false;
	}
	
	/**
	 * 分収林か
	 */
	private boolean isBunsyurin( SHPRecord bunsyurinRecords )
	{
		if( bunsyurinRecords == null ) return false;
		// A null record is not 分収林; otherwise the 分収林 attribute, read as an int, must be 1 or 2.
		switch( bunsyurinRecords.getAttributeInt( "分収林" ) )
		{
		case 1:
		case 2:
			return true;
		}
		return false;
	}

	
	/**
	 * 所有形態コードが=A か
	 */
	private boolean isShoyukeitaiA( String shinStrs )
	{
		// Only a single upper-case letter qualifies: A through N, plus P and Q. O, lower-case
		// letters and two-letter values fail.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'H':
		case 'I':
		case 'J':
		case 'K':
		case 'L':
		case 'M':
		case 'N':
		case 'P':
		case 'Q':
			return true;
		}
		return false;
	}
	
	/**
	 * 所有形態コードが=B か
	 */
	private boolean isShoyukeitaiB( String shinStrs )
	{
		// Only a single letter from A to E qualifies.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
			return true;
		}
		return false;
	}
	
	/**
	 * 林地所有形態コードが=A か
	 */
	private boolean isRinchiShoyukeitaiA( String shinStrs )
	{
		// Only a single letter from A to K qualifies.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'H':
		case 'I':
		case 'J':
		case 'K':
			return true;
		}
		return false;
	}
	
	/**
	 * 林地所有形態コードが=B か
	 */
	private boolean isRinchiShoyukeitaiB( String shinStrs )
	{
		// Only a single letter A, B or C qualifies.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
			return true;
		}
		return false;
	}
	
	
	/**
	 * 在村不在村の値が市町村・住所のコードと矛盾しないか
	 * 
	 * @return 問題なければtrue
	 */
	private boolean check23ZaisonFuzaison( SHPRecord shinRec, ForestCode forestCode, SHPPolyline polyline, Point3d point, CheckInfo checkInfo )
	{
		appMediator.getLandReport();
		
		// The preconditions come first: 在村不在村 must be present and from 1 to 5, and 市町村 and 住所 must
		// be present; each failure writes one entry and returns false.
		if( shinRec.hasAttributeValue( "在村不在村" ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[在村不在村]が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		int zaison = shinRec.getAttributeInt( "在村不在村" );
		switch( zaison )
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			break;
		default:
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[在村不在村]が["+zaison+"]です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		if( shinRec.hasAttributeValue( "市町村" ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[市町村]が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		int sichoson = shinRec.getAttributeInt( "市町村" );
		if( shinRec.hasAttributeValue( "住所" ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[住所]が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		// The rules are tried in order, and the first that applies sets the expected value: 住所 49
		// needs 5; 住所 1 to 48 except 43 needs 4; equal 市町村 and 住所 need 1; the same city-level name
		// needs 2; 住所 43 or a known prefecture string needs 3. For example, 市町村 201 with 住所 201
		// requires 1.
		int juusyo = shinRec.getAttributeInt( "住所" );
		
		// 住所=49 なら在村不在村=5
		if( juusyo == 49 ) 
		{
			if( zaison != 5 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=5になるべきです 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// 住所=1～48(43以外) なら在村不在村=4
		if( (1 <= juusyo && juusyo <= 48) && juusyo != 43 )
		{
			if( zaison != 4 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=4になるべきです 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// 在村＝市町村＝住所
		if( sichoson == juusyo )
		{
			if( zaison != 1 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=1になるべきです 市町村=住所="+sichoson+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// 在村＝市郡町村部レベル
		String sichoSonStr1 = forestCode.getCityDistinctName( sichoson );
		String sichoSonStr2 = forestCode.getCityDistinctName( juusyo );
		if( sichoSonStr1 != null && sichoSonStr2 != null && sichoSonStr1.compareTo( sichoSonStr2 ) == 0 )
		{
			if( zaison != 2 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=2になるべきです 市町村="+sichoson+" 住所="+juusyo+" 郡市名="+sichoSonStr1+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		String juusyoPref = forestCode.getCityPrefString( juusyo );
		if( juusyo == 43 || (juusyoPref != null && juusyoPref.length() > 0) )
		{
			if( zaison != 3 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=3になるべきです 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// When no rule applies an entry is still written, but the method returns true, so
		// count23在村不在村 does not rise.
		boolean hideAll = AppOpt.hide( consecutiveChecked++ );
		checkInfo.addInfo( consecutiveChecked, "在村不在村について判定できません"+"  市町村="+sichoson+" 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
		return true;
	}
	
	private String getAppendString( SHPRecord shinRec )
	{
		// Builds the suffix " 林班=12 小班=3 枝番=0" that identifies the record in every message;
		// missing values become empty text, as in " 林班= 小班=3 枝番=".
		String fRinban = shinRec.getAttributeString( "林班" );
		String fShoban = shinRec.getAttributeString( "小班" );
		String fEban   = shinRec.getAttributeString( "枝番" );
		
		if( fRinban == null ) fRinban = "";
		if( fShoban == null ) fShoban = "";
		if( fEban   == null )   fEban = "";
		return " 林班="+fRinban+" 小班="+fShoban+" 枝番="+fEban;
	}

	// 混合歩合内部の計算
	private boolean checkKongouBoai(String field, SHPRecord record, SHPPolyline polyline, Point3d point, CheckInfo info) {
		// An empty or zero share passes. Otherwise the share times ポリゴン面 divided by 100 is tested
		// for being effectively zero under the dialog's rounding mode.
		if (!record.hasAttributeValue(field))
			return true;
		double doub = record.getAttributeDouble(field);
		if (doub == 0)
			return true;
		double poligon = record.getAttributeDouble("ポリゴン面");
		double temp = poligon * doub / 100;
		boolean b = false;
		// The threshold follows the rounding mode: with round-down anything under 0.01 fails, and
		// with the last mode anything under 0.001 fails. For example, ポリゴン面 0.3 at 1 percent gives
		// 0.003, which fails under round-down but passes in the last mode.
		if (forestCheckShouhan43Dialog.isRoundMixBoth()) {
			if (StringUtil.parseDouble(Fmt.fmt(temp, 2)) == 0) // 小数第３位を四捨五入しても０
				b = true;
		} else if (forestCheckShouhan43Dialog.isRoundMixDown()) {
			if (temp < 0.01) // 小数第３位切り捨てして０
				b = true;
		} else {
			if (temp < 0.001)
				b = true;
		}
		if (b) {
			boolean outline = AppOpt.hide(consecutiveChecked++);
			info.addInfo(
				consecutiveChecked,
				"ポリゴン面(=" + poligon + ")×" + field + "(=" + doub + ")/100=0" + getAppendString(record),
				outline ? null : polyline, outline ? null : point);
			return false;
		} else {
			return true;
		}
	}

	private void  saveReportCsv(SHPData shpData) {
		LandReport report = appMediator.getLandReport();
		// The CSV is optional: an empty path skips it, and otherwise the csv extension is applied
		// through StringUtil.appendExtension.
		String fileName = forestCheckShouhan43Dialog.getReportCsv();
		if (fileName == null || fileName.length() == 0)
			return;
		fileName = StringUtil.appendExtension(fileName, "csv", true);
		File outFile = new File(fileName);
		try {
			FileOutputStream fw = new FileOutputStream(outFile);
			BufferedOutputStream bw = new BufferedOutputStream(fw);
			PrintStream ps = new PrintStream(bw);
			saveReportCsv(shpData, ps);
			// Closing the PrintStream flushes and closes the buffered and file streams beneath it.
			ps.close();
			report.report(Reportable.REPORT, outFile.getAbsolutePath() + "を保存しました");
		}
		catch (FileNotFoundException e) {
			appMediator.showWarningDialog(
				"新小班図検査(熊本県)",
				outFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException e) {
			appMediator.showWarningDialog(
				"新小班図検査(熊本県)",
				outFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	private void saveReportCsv(SHPData shpData, PrintStream ps) throws IOException {
		// keys holds the DBF field names in column order. The loops below label rows with keys[i],
		// relying on column i being the attribute that process3 checks at index i.
		String[] keys = shpData.getDbfData().getFieldNames();
		SHPRecord[] records = shpData.getRecordArrayAlive();
		// 市町村 and 林班 come from the first live record and are repeated on every row; records[0]
		// requires at least one live record.
		int seq = records[0].getAttributeInt("市町村");
		int lan = records[0].getAttributeInt("林班");
		int countAll = records.length;
		// comma10 carries ",市町村,林班,countAll", for example ",201,5,120", and is shared by every
		// row.
		String comma10 = "," + seq + "," + lan + "," + countAll;
		ps.println("列,チェック項目,市町村番号,林班番号,チェック件数,正常件数,エラー件数,合否");
		ps.println("1,属性[ブロック]が異なる" + comma10 + getLastString(countAll, count01ブロック));
		ps.println("2,属性[計画区]が異なる" + comma10 + getLastString(countAll, count02計画区));
		ps.println("3,属性[地域]が異なる" + comma10 + getLastString(countAll, count03地域));
		ps.println("4,属性[市町村]が異なる" + comma10 + getLastString(countAll, count04市町村));
		ps.println("5,属性[林班]が範囲外" + comma10 + getLastString(countAll, count05林班));
		ps.println("6,属性[等地]が異なる" + comma10 + getLastString(countAll, count06等地));
		ps.println("7,属性[小班]が範囲外" + comma10 + getLastString(countAll, count07小班));
		ps.println("8,属性[枝番]が範囲外" + comma10 + getLastString(countAll, count08枝番));
		ps.println("9,属性[旧市町村]と[市町村]が異なる" + comma10 + getLastString(countAll, count09旧市町村));
		ps.println("10,属性[旧林班]と[林班]が異なる" + comma10 + getLastString(countAll, count10旧林班));
		ps.println("11,属性[旧小班番号]と[小班]が異なる" + comma10 + getLastString(countAll, count11旧小班番号));
		ps.println("12,属性[旧枝番]と[枝番]が異なる" + comma10 + getLastString(countAll, count12旧枝番));
		ps.println("13,属性[メッシュ番]が異なる" + comma10 + getLastString(countAll, count13メッシュ番));
		ps.println("14,属性[メッシュ?1]が異なる" + comma10 + getLastString(countAll, count14メッシュ_));
		ps.println("15,属性[大字]に問題がある" + comma10 + getLastString(countAll, count15大字));
		ps.println("16,属性[字]に問題がある" + comma10 + getLastString(countAll, count16字));
		ps.println("17,属性[地番]に問題がある" + comma10 + getLastString(countAll, count17地番));
		ps.println("18,属性[住所]に問題がある" + comma10 + getLastString(countAll, count18住所));
		ps.println("19,属性[氏名]に問題がある" + comma10 + getLastString(countAll, count19氏名));
		ps.println("20,属性[共有者数]に問題がある" + comma10 + getLastString(countAll, count20共有者数));
		ps.println("21,属性[所有形態Ａ]に問題がある" + comma10 + getLastString(countAll, count21所有形態Ａ));
		ps.println("22,属性[所有形態Ｂ]に問題がある" + comma10 + getLastString(countAll, count22所有形態Ｂ));
		ps.println("23,属性[在村不在村]に問題がある" + comma10 + getLastString(countAll, count23在村不在村));
		ps.println("24,属性[林地所有形]に問題がある" + comma10 + getLastString(countAll, count24林地所有形));
		ps.println("25,属性[林地所有形]に問題がある" + comma10 + getLastString(countAll, count25林地所有形));
		// Rows 26 to 35 list the DBF names at indexes 25 to 34, 分収林 through 地籍 in process3's
		// order, with their countError slots.
		for (int i = 25; i < 35; i++) {
			ps.println((i+1) + ",属性[" + keys[i] + "]が異なる" + comma10 + getLastString(countAll, countError[i]));
		}
		ps.println("36,属性[ポリゴン面]に問題がある" + comma10 + getLastString(countAll, count36ポリゴン面));
		// Rows 37 to 39 are indexes 36 to 38. Index 35 is the ポリゴン面 row printed above, and index
		// 39 is the 第１調査面 row printed below.
		for (int i = 36; i < 39; i++) {
			ps.println((i+1) + ",属性[" + keys[i] + "]が異なる" + comma10 + getLastString(countAll, countError[i]));
		}
		ps.println("40,属性[第１調査面]に問題がある" + comma10 + getLastString(countAll, count40第１調査面));
		// The 第２ to 第８ 調査面 rows carry no row number.
		ps.println(",属性[第２調査面]に問題がある" + comma10 + getLastString(countAll, count40第２調査面));
		ps.println(",属性[第３調査面]に問題がある" + comma10 + getLastString(countAll, count40第３調査面));
		ps.println(",属性[第４調査面]に問題がある" + comma10 + getLastString(countAll, count40第４調査面));
		ps.println(",属性[第５調査面]に問題がある" + comma10 + getLastString(countAll, count40第５調査面));
		ps.println(",属性[第６調査面]に問題がある" + comma10 + getLastString(countAll, count40第６調査面));
		ps.println(",属性[第７調査面]に問題がある" + comma10 + getLastString(countAll, count40第７調査面));
		ps.println(",属性[第８調査面]に問題がある" + comma10 + getLastString(countAll, count40第８調査面));
		// From index 40 onward, every remaining slot becomes a numbered row, including the 第２ to
		// 第８ 調査面 slots, which checkSameValue fills only when 第２混交歩 is empty.
		for (int i = 40; i < countError.length; i++) {
			ps.println((i+1) + ",属性[" + keys[i] + "]が異なる" + comma10 + getLastString(countAll, countError[i]));
		}
		ps.println(",ポリゴン面x混合歩合/100=0" + comma10 + getLastString(countAll, count混合歩合));
	}

	/** 
	 * 合計　正常 エラー 判定の最終文字列を取得
	 * @param countAll 合計
	 * @param countError エラー件数
	 * @return 合計　正常 エラー 判定の最終文字列
	 */
	private final String getLastString(int countAll, int countError) {
		// For example, countAll 120 and countError 3 give ",117,3,不合格", and a zero count gives
		// ",120,0,合格".
		return
			"," +
			(countAll-countError) + "," +
			(countError) + "," +
			((countError > 0) ? "不合格" : "合格");
	}

	/**
	 * 同一林班・小班・枝番号を調べ、レコード、挿入点を設定する
	 */
	private void checkUnigue(SHPData shpData, CheckInfo info) {
		LandReport report = appMediator.getLandReport();
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null)
			return;
		DBFData dbfData = shpData.getDbfData();
		// Each of 林班, 小班 and 枝番 must exist, or the listing is skipped with a warning.
		int rinhanIndex = dbfData.getColumnIndex("林班");
		int shohanIndex = dbfData.getColumnIndex("小班");
		int edaIndex = dbfData.getColumnIndex("枝番");
		if (rinhanIndex < 0) {
			report.report(Reportable.WARNING, shpData.getFileName() + "に属性[" + "林班" + "]がありません");
			return;
		}
		if (shohanIndex < 0) {
			report.report(Reportable.WARNING, shpData.getFileName() + "に属性[" + "小班" + "]がありません");
			return;
		}
		if (edaIndex < 0) {
			report.report(Reportable.WARNING, shpData.getFileName() + "に属性[" + "枝番" + "]がありません");
			return;
		}
		// Records are counted by the text key "林班,小班,枝番" built from integer values, for example
		// "12,3,0".
		CounterString counterString = new CounterString(records.length);
		for (int i = 0; i < records.length; i++) {
			counterString.increment(
				records[i].getAttributeInt(rinhanIndex) + "," +
				records[i].getAttributeInt(shohanIndex) + "," +
				records[i].getAttributeInt(edaIndex)
			);
		}
		SetStringInt[] array = counterString.getStringInt();
		if (array == null)
			return;
		// Sorting orders the keys as SetStringInt defines, which fixes the order of the groups in
		// the list.
		Arrays.sort(array);

		measureString0 = "同一林班・小班・枝番をリストアップ";
		measureCountAll = array.length;

		int count = 0;
		int group = 0;
		for (int m = 0; m < array.length; m ++) {
			measureCountCurrent = m;
			// Keys seen once are skipped. For each repeated key, every record is scanned again to
			// find its members.
			if (array[m].getInt() == 1) // 1個だけのものは非対象
				continue;
			String string = array[m].getString();
			Chk.wrt("ForestCheckShouhan43Action::checkUnigue string=" + string + " count=" + array[m].getInt());
			ArrayList arrayList = Util.parseComma(string); // カンマ区切り文字列を解析して文字列リストに変換
			if (arrayList.size() != 3) {
				ErrorLog.println("ForestCheckShouhan43Action::checkUnigue arrayList.size=" + arrayList.size());
				continue;
			}
			// The key is split back into the three integers it was built from.
			int rinhan = StringUtil.parseInt((String) arrayList.get(0));
			int shohan = StringUtil.parseInt((String) arrayList.get(1));
			int eda = StringUtil.parseInt((String) arrayList.get(2));
			int counter = 0;
			for (int i = 0; i < records.length; i ++) {
				if (shohan == records[i].getAttributeInt(shohanIndex) &&
					rinhan == records[i].getAttributeInt(rinhanIndex) &&
					eda == records[i].getAttributeInt(edaIndex)) {
					// Group numbers start at 1 and rise once per repeated key, independently of
					// consecutiveChecked. Each member entry reads k/n, such as 1/2 and 2/2 for a
					// pair, and always carries its outline and inside point.
					if (counter == 0)
						group++;
					counter ++;
					SHPPolyline polyline = records[i].getOuterPolygonMax(false);
					Point3d innerPoint = records[i].getInsidePoint();
					info.addInfo(
						group,
						counter + "/" + array[m].getInt() +
						" 同一林班(" + rinhan + ")・小班(" + shohan + ")・枝番(" + eda + ") " +
						Fmt.getCoord(innerPoint, false), polyline, innerPoint);
					count++;
				}
			}
		}
		// count is the number of records that share a key; two pairs, for example, give 4.
		report.report(Reportable.REPORT, "同一林班・小班・枝番になっているレコード数=" + count);
	}
}
