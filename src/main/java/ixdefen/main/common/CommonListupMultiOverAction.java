/*
 * Menu action that, after the user confirms, runs on a separate thread and scans every loaded
 * shape file that has both ID and CD_HOJYO fields. It lists the records that share one ID when two
 * or more of them have CD_HOJYO equal to 11. actionPerformed hands off to runInBackground, which
 * wraps runCheck with a wait cursor and an out-of-memory report. checkFile walks the ID-sorted
 * records and gathers each ID's code-11 records, and reportGroup turns every alive element of a
 * gathered group into a numbered check item. The results go into the checked list, which is popped
 * up only when non-empty.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * 同一IDの上端線を検出する
 * 範囲：全ファイル
 */

public class CommonListupMultiOverAction extends AbstractAction {

	static final String MENU_NAME="修復　同一IDの上端線検出";

	// 親クラス
	private AppMediator appMediator;

	//----------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------
	/**
	 * ボタンを作成する
	 */
	public CommonListupMultiOverAction(AppMediator appMediator){
		super(MENU_NAME+"...");
		this.appMediator=appMediator;
	}

	//---------------------------------------------------
	// イベントの処理
	//---------------------------------------------------
	public void actionPerformed(ActionEvent ev) {
		if(! appMediator.showConfirmDialog(MENU_NAME,
			"属性CD_HOJYOを持つファイルについて、同一IDの上端線をリストアップします"))
				return;
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// 別スレッドで実行する
		spawn();
	}

	/**
	 * 別スレッドで実行する
	 */
	private void spawn() {
		Runnable runner=new Runnable(){
			public void run(){
				runInBackground();
			}
		};
		// The scan runs off the event thread, so the frame stays responsive and the wait cursor is
		// visible while files are scanned.
		new Thread(runner).start();
	}

	/**
	 * 別スレッドの実体
	 */
	private void runInBackground() {
		// カーソルの変更
		LandFrame landFrame=appMediator.getLandFrame();
		Cursor cur=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			runCheck();
		}catch(OutOfMemoryError err){
			System.gc();
			LandReport landReport=appMediator.getLandReport();
			String msg="メモリ不足のため修復　同一IDの上端線検出が実行できませんでした";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}finally{
			// Runs on normal completion, on the memory-error return and on any other exception, so
			// the original cursor always comes back.
			landFrame.setCursor(cur);
		}
	}

	/**
	 * 同一IDの上端線を検出する
	 */
	private void runCheck() {
		Performance p=new Performance();
		LandReport landReport=appMediator.getLandReport();
		// メッセージを出力する
		String msg="修復　同一IDの上端線検出開始...";
		landReport.report(Reportable.REPORT, msg);
		appMediator.messageToStatusbar(msg); // ステータスバー
		// 同一IDの上端線を検出する
		CheckInfo info=new CheckInfo(100);
		checkFiles(info);// 選択の有無にかかわらず全ファイル
		// 画面を更新する
		appMediator.updateDraw();
		appMediator.draw2D();
		// 処理時間を調べる
		p.report(landReport);
		// メッセージを出力する
		msg="修復　同一IDの上端線検出終了";
		landReport.report(Reportable.REPORT, msg);
		landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
		appMediator.messageToStatusbar(msg); // ステータスバー
		// チェック情報
		appMediator.setCheckInfoChecked(info,MENU_NAME);

		// 図形を表示する
		if(info.size()>0){
			appMediator.popCoordListPanelChecked();
		}
		// 表の最終行を表示する
		appMediator.showReportLastRow();
	}

	//---------------------------------------------------
	// 対象データファイルのループ
	//---------------------------------------------------

	/**
	 * 全ファイルでループしてチェックする
	 */
	private void checkFiles(CheckInfo info) {
		// 全ファイルを対象にする。IDとCD_HOJYOを持っていないものは除外
		SHPData[] shpDataArray=appMediator.getShpDataArray();
		for(int i=0;i<shpDataArray.length;i++){
			DBFData dbfData=shpDataArray[i].getDbfData();
			if(dbfData.hasFieldName("ID") && dbfData.hasFieldName("CD_HOJYO"))
				checkFile(shpDataArray[i], info);
		}
	}

	/**
	 * 1つのファイルに対してチェックする
	 */
	private int consecutive=0;// 指摘一連番号
	private void checkFile(SHPData shpData, CheckInfo info){
		LandReport landReport=appMediator.getLandReport();
		DBFData dbfData=shpData.getDbfData();
		// IDの列を調べる
		int column=dbfData.getColumnIndex("ID");
		int columnHojyo=dbfData.getColumnIndex("CD_HOJYO");
		// Grouping below relies on records with equal IDs being adjacent in this sorted array; a
		// null result skips the file without writing its summary line.
		SHPRecord[] records=shpData.getSortedAttribute(column);
		if(records==null)return;
		String shpFileName=shpData.getFileName();
		int id;
		// Numbering restarts for each file, so the count in the summary line is per file.
		consecutive=0;// 指摘一連番号を初期化
		ArrayList list=new ArrayList(10);
		int oldId=-1;
		for(int i=0;i<records.length;i++){
			id=records[i].getAttributeInt("ID");
			// The group boundary is decided before the CD_HOJYO filter, so a record with another
			// code still closes the previous ID. Example: IDs 5,5,5 with codes 11,3,11 gather two
			// records and are reported; IDs 5 and 6, each with code 11, gather one record each and
			// are not reported.
			if(id != oldId){
				// 前回のIDの分を報告する
				if(list.size()>=2)
					reportGroup(oldId,list,shpFileName,info);
				// 今回のIDで始める
				list.clear();
				oldId=id;
			}

			// CD_HOJYOが11のものだけを対象にする
			if(records[i].getAttributeInt("CD_HOJYO")!=11)continue;

			list.add(records[i]);
		}
		// 終わりのIDの分を報告する
		if(list.size()>=2)
			reportGroup(oldId,list,shpFileName,info);
		landReport.report(Reportable.REPORT,
			shpData.getFileName()+" "+consecutive+"個の上端線をリストアップしました");
	}

	// 指摘の作成
	private void reportGroup(int id, ArrayList list, String shpFileName, CheckInfo info) {
		int n=list.size();
		SHPElem[] elem;
		for(int i=0;i<n;i++){
			elem=((SHPRecord)list.get(i)).getShpElemsAlive();
			for(int j=0;j<elem.length;j++){
				// Counts elements, not records, so one record with three alive elements adds three
				// check items and three to the summary count.
				consecutive++;
				info.addInfo("("+consecutive+") "+shpFileName+" ID="+id,
					elem[j], elem[j].getReferPoint());
			}
		}
	}
}
