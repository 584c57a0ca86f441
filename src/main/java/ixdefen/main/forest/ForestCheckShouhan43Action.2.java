package ixdefen.main.forest;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;

//====================================================================================================
public class ForestCheckShouhan43Action extends MeasurableAction{
	private int			count01ブロック;
	private int			count02計画区;
	private int			count03地域;
	
	private int			count04市町村;
	private int			count05林班;
	private int			count06等地;
	private int			count07小班;
	private int			count08枝番;
	
	private int			count09旧市町村;
	private int			count10旧林班;
	private int			count11旧小班番号;
	private int			count12旧枝番;
	
	private int			count13メッシュ番;
	private int			count14メッシュ_;
	
	private int			count15大字;
	private int			count16字;
	private int			count17地番;
	private int			count18住所;
	private int			count19氏名;
	private int			count20共有者数;
	private int			count21所有形態Ａ;
	private int			count22所有形態Ｂ;
	private int			count23在村不在村;
	
	private int			count24林地所有形;
	private int			count25林地所有形;
	
	private int			count36ポリゴン面;
	
	private int			count40第１調査面;
	
	private int			count40第２調査面;
	
	private int			count40第３調査面;
	
	private int			count40第４調査面;
	
	private int			count40第５調査面;
	
	private int			count40第６調査面;
	
	private int			count40第７調査面;
	
	private int			count40第８調査面;
	
	private int			count混合歩合;
	
	private int			countMisc;
	private int[]		countError;

	private int			columnChimoku;
	private int			columnChiban;
	private int			consecutiveChecked;
	private int			consecutiveConfirm;
//====================================================================================================

	private AppMediator			appMediator;
	private ForestCheckShouhan43Dialog	forestCheckShouhan43Dialog;

//----------------------------------------------------------------------------------------------------
	private void process2(SHPData shpDataShoubanNew, SHPData shpDataShoubanOld, SHPData shpDataChiseki, CheckInfo checkInfoShouhanOld, CheckInfo checkInfoChiseki, GeoStateEdit stateEdit){
		LandReport	landReport = appMediator.getLandReport();

		DBFData		dbfDataChiseki = shpDataChiseki.getDbfData();
		
		// Both column indexes are kept in fields so the per-record checks can read them. They are
		// validated before anything else runs.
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

		ForestCode	forestCode = new ForestCode(
			forestCheckShouhan43Dialog.getCodePref(), forestCheckShouhan43Dialog.getCodeCity(),
			forestCheckShouhan43Dialog.getCodeBig(),  forestCheckShouhan43Dialog.getCodeSmall(),
			forestCheckShouhan43Dialog.getKanjiKana(), forestCheckShouhan43Dialog.getCodeOwner(),
			null, null, null, null, null,
			landReport
		);

		RectChecker	rectCheckerShouhanOld = createRectChecker(shpDataShoubanOld, "旧小班");
		if(rectCheckerShouhanOld == null)
			return;

		RectChecker	rectCheckerChiseki = createRectChecker(shpDataChiseki, "地籍");
		if(rectCheckerChiseki == null)
			return;

		SHPRecord[]	shpRecordArrayNew = shpDataShoubanNew.getRecordArrayAlive();
		// A null array aborts the run. An empty, non-null array skips the loop but still writes
		// the CSV and a report of all-zero counts.
		if(shpRecordArrayNew == null){
			appMediator.showWarningDialog("新小班図検査(熊本県)", "新小班図シェープファイルにレコードがありません");
			return;
		}

		// error counters, sized by the shouhan layout year
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			// A new array is allocated on every run, so the error counts always start at zero.
			countError = new int[195];
		}
		else{
			countError = new int[192];
		}
		
		// This is true only when both the new and the old DBF have the field. One file alone is
		// not enough.
		boolean	hasRindouRiyou2 = shpDataShoubanNew.getDbfData().hasFieldName("林道利用?2") && shpDataShoubanOld.getDbfData().hasFieldName("林道利用?2");

		// The consecutive counters are cleared before the loop, so no run inherits state from an
		// earlier one.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		measureString0   = "検査";
		measureCountAll = shpRecordArrayNew.length;
		for(int i = 0;i < shpRecordArrayNew.length;i++){
			// The progress text is one-based while measureCountCurrent is zero-based. With 250
			// records, i = 0 shows "1/250".
			measureString1 = (i + 1) + "/" + shpRecordArrayNew.length;
			measureCountCurrent = i;
			
			process3(shpRecordArrayNew[i], rectCheckerShouhanOld, rectCheckerChiseki, forestCode, hasRindouRiyou2, checkInfoShouhanOld, checkInfoChiseki, stateEdit);
			
			// Cancelling is checked after each record. A cancelled run returns without saving the
			// CSV, reporting, or checking uniqueness.
			if(measureCanceled){
				return;
			}
		}

		saveReportCsv(shpDataShoubanNew);
		landReport.report(3, "01.属性[ブロック]が異なる新小班ポリゴン数=" + count01ブロック);
		landReport.report(3, "02.属性[計画区]が異なる新小班ポリゴン数=" + count02計画区);
		
		landReport.report(3, "03.属性[地域]が異なる新小班ポリゴン数=" + count03地域);
		
		landReport.report(3, "04.属性[市町村]が異なる新小班ポリゴン数=" + count04市町村);
		landReport.report(3, "05.属性[林班]が範囲外の新小班ポリゴン数=" + count05林班);
		landReport.report(3, "06.属性[等地]が異なる新小班ポリゴン数=" + count06等地);
		landReport.report(3, "07.属性[小班]が範囲外の新小班ポリゴン数=" + count07小班);
		landReport.report(3, "08.属性[枝番]が範囲外の新小班ポリゴン数=" + count08枝番);
		
		landReport.report(3, "09.属性[旧市町村]と[市町村]が異なる新小班ポリゴン数=" + count09旧市町村);
		landReport.report(3, "10.属性[旧林班]と[林班]が異なる新小班ポリゴン数=" + count10旧林班);
		landReport.report(3, "11.属性[旧小班番号]と[小班]が異なる新小班ポリゴン数=" + count11旧小班番号);
		landReport.report(3, "12.属性[旧枝番]と[枝番]が異なる新小班ポリゴン数=" + count12旧枝番);
		
		landReport.report(3, "13.属性[メッシュ番]が異なる新小班ポリゴン数=" + count13メッシュ番);
		landReport.report(3, "14.属性[メッシュ?1]が異なる新小班ポリゴン数=" + count14メッシュ_);

		landReport.report(3, "15.属性[大字]に問題がある新小班ポリゴン数=" + count15大字);
		landReport.report(3, "16.属性[字]に問題がある新小班ポリゴン数=" + count16字);
		landReport.report(3, "17.属性[地番]に問題がある新小班ポリゴン数=" + count17地番);
		landReport.report(3, "18.属性[住所]に問題がある新小班ポリゴン数=" + count18住所);
		landReport.report(3, "19.属性[氏名]に問題がある新小班ポリゴン数=" + count19氏名);
		landReport.report(3, "20.属性[共有者数]に問題がある新小班ポリゴン数=" + count20共有者数);
		landReport.report(3, "21.属性[所有形態Ａ]に問題がある新小班ポリゴン数=" + count21所有形態Ａ);
		landReport.report(3, "22.属性[所有形態Ｂ]に問題がある新小班ポリゴン数=" + count22所有形態Ｂ);
		landReport.report(3, "23.属性[在村不在村]に問題がある新小班ポリゴン数=" + count23在村不在村);
		
		landReport.report(3, "24.属性[林地所有形]に問題がある新小班ポリゴン数=" + count24林地所有形);
		landReport.report(3, "25.属性[林地所有形]に問題がある新小班ポリゴン数=" + count25林地所有形);
		
		landReport.report(3, "36.属性[ポリゴン面]に問題がある新小班ポリゴン数=" + count36ポリゴン面);
		
		landReport.report(3, "40.属性[第１調査面]に問題がある新小班ポリゴン数=" + count40第１調査面);

		// The report numbers for the survey faces step by 13, giving 40, 53, 66, and so on up to
		// 131, even though every field is named count40.
		landReport.report(3, "53.属性[第２調査面]に問題がある新小班ポリゴン数=" + count40第２調査面);

		landReport.report(3, "66.属性[第３調査面]に問題がある新小班ポリゴン数=" + count40第３調査面);

		landReport.report(3, "79.属性[第４調査面]に問題がある新小班ポリゴン数=" + count40第４調査面);

		landReport.report(3, "92.属性[第５調査面]に問題がある新小班ポリゴン数=" + count40第５調査面);

		landReport.report(3, "105.属性[第６調査面]に問題がある新小班ポリゴン数=" + count40第６調査面);

		landReport.report(3, "118.属性[第７調査面]に問題がある新小班ポリゴン数=" + count40第７調査面);

		landReport.report(3, "131.属性[第８調査面]に問題がある新小班ポリゴン数=" + count40第８調査面);

		landReport.report(3, "ポリゴン面x混合歩合/100=0の新小班ポリゴン数=" + count混合歩合);

		landReport.report(3, "その他の旧小班と属性が異なる新小班ポリゴン数=" + countMisc);
		
		// The uniqueness check runs last, and only after all records have been checked.
		checkUnigue(shpDataShoubanNew, checkInfoShouhanOld);
	}

}
//====================================================================================================
