/*
 * Sets attributes in one batch on boundary points the user picks from every loaded data set.
 * actionPerformed gathers each non-deleted point record that has a name, sorts them, and passes
 * the array to the dialog. After OK, a new thread runs preProcess, which puts up a wait cursor
 * around mainProcess. There each selected record stores its old state in one GeoStateEdit before
 * the dialog applies the chosen values. Confirm list entries stop at CONFIRM_LIST_COUNT, and the
 * edit is registered for undo only when it is non-empty.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class LF2BatchPntAction extends AbstractAction
{
	//--------------------------------------------------------------------
	// 確認リストに表示する項目数
	//--------------------------------------------------------------------
	private static final int CONFIRM_LIST_COUNT = 100;

	/**
		メニュー項目名
	*/
	private static final String MENU_NAME = "筆界点一括設定";

	private AppMediator appMediator;
	/**
	 * Created on the first run and reused; the worker thread later calls getSelectedPnt and
	 * updatePntRec on it.
	 */
	private LF2BatchPntDialog lf2BatchPntDialog;

	/**
		コンストラクタ
	*/
	public LF2BatchPntAction(AppMediator am)
	{
		super("筆界点一括設定...");
		appMediator = am;
	}

	/**
		コマンド実行処理
	*/
	public void actionPerformed(ActionEvent e)
	{
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int count = lf2MediatorList.size();

		// With no data loaded, the command ends before collecting points.
		if (lf2MediatorList.size() <= 0) {
			// データがない
			appMediator.showWarningDialog(MENU_NAME,"データがありません");
			return;
		}

		//---------------------------------------------------------
		// 筆界点情報の集約
		//---------------------------------------------------------
		ArrayList array = new ArrayList(10000);
		// Collects from every loaded file; the capacity of 10000 only sizes the list in advance.
		for (int i=0; i<count; i++) {
			LF2Mediator lf2Mediator = (LF2Mediator)lf2MediatorList.get(i);
			LF2Data lf2Data = lf2Mediator.getLf2Data();

			ArrayList pntList = lf2Data.getPntList();
			int size = pntList.size();
			for (int j=0; j<size; j++) {
				LF2PntRec pntRec = (LF2PntRec)pntList.get(j);
				if (pntRec.isDeleted()) {
					continue;
				}

				// 点名のない筆界点は除外
				String pointName = pntRec.getPointName();
				// Points with a null or empty name never reach the dialog.
				if (pointName == null) {
					continue;
				}
				if (pointName.length() == 0) {
					continue;
				}

				// 筆界点の追加
				array.add(pntRec);
			}
		}

		// When no named points exist, a warning is shown and no dialog opens.
		if (array.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME
				,"筆界点情報はありません");
			return;
		}

		//---------------------------------------------------------
		// 筆界点の並べ替え
		//---------------------------------------------------------
		Object[] pntRecArray = array.toArray();
		// Arrays.sort uses the records' natural ordering, so LF2PntRec must implement Comparable
		// or the sort throws ClassCastException.
		Arrays.sort(pntRecArray);

		// 処理のベース
		appMediator.popReportPanel();
		LandFrame frame = appMediator.getLandFrame();

		// Only the first run packs and centers the dialog; later runs just pass it the new array.
		if (lf2BatchPntDialog == null) {
			lf2BatchPntDialog = new LF2BatchPntDialog(MENU_NAME);
			lf2BatchPntDialog.initialize(pntRecArray,appMediator,frame);
			lf2BatchPntDialog.pack();
			lf2BatchPntDialog.setLocationToCenter(frame);
		}
		else {
			lf2BatchPntDialog.initialize(pntRecArray,appMediator,frame);
		}

		// ダイアログ処理がキャンセルのときは何もしない
		lf2BatchPntDialog.show();
		if (!lf2BatchPntDialog.isOK()) {
			return;
		}

		// 別スレッドで処理実行
		spawn();
	}

	/**
	 * The batch runs on a new thread so actionPerformed returns at once.
	 */
	private void spawn()
	{
		Runnable r = new Runnable() {
			public void run()
			{
				preProcess();
			}
		};
		Thread thread = new Thread(r);
		thread.start();
	}

	private void preProcess()
	{
		LandFrame frame = appMediator.getLandFrame();
		Cursor savedCursor = frame.getCursor();
		// The cursor is restored in finally whether mainProcess finishes or throws.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			mainProcess();
		}
		catch (OutOfMemoryError ex) {
			// On OutOfMemoryError a collection is requested, then a warning, a separator and a
			// dialog report the stop.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING
				,"メモリ不足のため筆界点一括設定が実行できませんでした");
			report.report(Reportable.SEPARATOR
				,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			// getCursor()で取り出したカーソル
			frame.setCursor(savedCursor);
		}
	}

	private void mainProcess()
	{
		LandReport report = appMediator.getLandReport();

		// 処理開始メッセージ
		report.report(Reportable.REPORT,"筆界点一括設定開始...");
		appMediator.messageToStatusbar("筆界点一括設定開始...");

		CheckInfo confirmInfo = new CheckInfo(1000);

		// 筆界点リストの一括編集
		Vector3d offset = appMediator.getOffsetVector();
		GeoStateInfo preState = new GeoStateInfo(offset);
		GeoStateEdit edit = new GeoStateEdit(preState,MENU_NAME);
		updatePntMain(confirmInfo,edit,report);
		// The confirm info is handed over even when empty.
		appMediator.setCheckInfoConfirm(confirmInfo);

		// 処理終了メッセージ
		report.report(Reportable.REPORT,"筆界点一括設定終了");
		report.report(Reportable.SEPARATOR,null);
		appMediator.messageToStatusbar("筆界点一括設定終了");

		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}

		// An undo entry is added only when some state was stored; end() closes the edit first.
		if (!edit.isEmpty()) {
			edit.end();
			appMediator.addUndoableEdit(edit,false);
		}

		// レポートの最終行を表示
		appMediator.showReportLastRow();
	}

	/**
		選択された筆界点に属性を一括設定する（主要部分）
	*/
	private void updatePntMain(
		CheckInfo confirmInfo,GeoStateEdit edit,LandReport report)
	{
		LF2PntRec[] array = lf2BatchPntDialog.getSelectedPnt();
		// A null or empty selection returns before the summary, so no count line is written.
		if (array == null) return;
		if (array.length == 0) return;

		//--------------------------------------------------------------------
		// 一時作業用変数
		//--------------------------------------------------------------------
		int nest = 0;
		int size = array.length;
		for (int i=0; i<size; i++) {
			LF2PntRec pntRec = array[i];
			// Deleted records are skipped and not counted.
			if (pntRec.isDeleted()) {
				continue;
			}

			//-----------------------------------------------
			// 筆界点の設定処理
			//-----------------------------------------------
			pntRec.storeState(edit.getPreState());
			lf2BatchPntDialog.updatePntRec(pntRec);

			//-----------------------------------------------
			// 確認リストの作成
			//-----------------------------------------------
			nest++;
			// Only the first 100 counted points get entries, and the 100th carries the omission
			// suffix. Example: 250 points give entries (1) to (100), a summary of 250, and the
			// extra line below.
			if (nest > CONFIRM_LIST_COUNT) continue;
					confirmInfo.addInfo(
					"("+nest+") 筆界点の項目変更"
					+" ["+pntRec.getPointName()+"]"
					+(nest==CONFIRM_LIST_COUNT
					?" ...点数が多いので、以下省略"
					:""),
					pntRec,
					new Point3d(pntRec.getCoordX(),pntRec.getCoordY(),
						pntRec.getCoordZ())
					);
		}

		//--------------------------------------------------------------------
		// 筆界点リストの編集が終わったことのレポート
		//--------------------------------------------------------------------
		// 筆界点の変更終了メッセージ
		report.report(Reportable.REPORT,
			nest+"個の筆界点について指定された属性を設定しました");
		// 変更項目数が多い場合の追加メッセージ
		if (nest > CONFIRM_LIST_COUNT) {
			// Written only above 100; exactly 100 gets the suffix in the list but no extra line.
			report.report(Reportable.REPORT,
			"点数が多いので、確認リストパネルには"+CONFIRM_LIST_COUNT+"個"
			+"の筆界点のみをリストリストアップしています");
		}
	}
}
