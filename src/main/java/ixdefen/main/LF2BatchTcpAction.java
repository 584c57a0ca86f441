/*
 * Sets attributes in one batch on control points the user picks from every loaded data set.
 * actionPerformed collects each non-deleted control point record that has a name, sorts them, and
 * initializes the dialog with them. After OK, a new thread runs preProcess, which wraps
 * mainProcess with a wait cursor and handles OutOfMemoryError. For each selected record the old
 * state goes into one GeoStateEdit before the dialog writes the chosen values. The confirm list is
 * capped at CONFIRM_LIST_COUNT entries, and undo is registered only when something changed.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class LF2BatchTcpAction extends AbstractAction
{
	//--------------------------------------------------------------------
	// 確認リストに表示する項目数
	//--------------------------------------------------------------------
	private static final int CONFIRM_LIST_COUNT = 100;

	/**
		メニュー項目名
	*/
	private static final String MENU_NAME = "図根点一括設定";

	private AppMediator appMediator;
	/**
	 * Built on the first run and kept; the worker thread calls getSelectedTcp and updateTcpRec on
	 * it after it closes.
	 */
	private LF2BatchTcpDialog lf2BatchTcpDialog;

	/**
		コンストラクタ
	*/
	public LF2BatchTcpAction(AppMediator am)
	{
		super("図根点一括設定...");
		appMediator = am;
	}

	/**
		コマンド実行処理
	*/
	public void actionPerformed(ActionEvent e)
	{
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int count = lf2MediatorList.size();

		// With no data loaded, the command stops before collecting control points.
		if (lf2MediatorList.size() <= 0) {
			// データがない
			appMediator.showWarningDialog(MENU_NAME,"データがありません");
			return;
		}

		//---------------------------------------------------------
		// 図根点情報の集約
		//---------------------------------------------------------
		ArrayList array = new ArrayList(10000);
		// Scans every loaded file; the capacity of 10000 only presizes the list.
		for (int i=0; i<count; i++) {
			LF2Mediator lf2Mediator = (LF2Mediator)lf2MediatorList.get(i);
			LF2Data lf2Data = lf2Mediator.getLf2Data();

			ArrayList tcpList = lf2Data.getTcpList();
			int size = tcpList.size();
			for (int j=0; j<size; j++) {
				LF2TcpRec tcpRec = (LF2TcpRec)tcpList.get(j);
				if (tcpRec.isDeleted()) {
					continue;
				}

				// 点名のない図根点は除外
				String pointName = tcpRec.getPointName();
				// Control points with a null or empty name are never offered in the dialog.
				if (pointName == null) {
					continue;
				}
				if (pointName.length() == 0) {
					continue;
				}

				// 図根点の追加
				array.add(tcpRec);
			}
		}

		// When no named control points exist, a warning is shown and no dialog opens.
		if (array.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME
				,"図根点情報はありません");
			return;
		}

		//---------------------------------------------------------
		// 図根点の並べ替え
		//---------------------------------------------------------
		Object[] pntRecArray = array.toArray();
		// The natural-order sort requires LF2TcpRec to be Comparable, otherwise ClassCastException
		// is thrown.
		Arrays.sort(pntRecArray);

		// 処理のベース
		appMediator.popReportPanel();
		LandFrame frame = appMediator.getLandFrame();

		// Only the first run packs and centers the dialog; later runs re-initialize it with the
		// fresh array.
		if (lf2BatchTcpDialog == null) {
			lf2BatchTcpDialog = new LF2BatchTcpDialog(MENU_NAME);
			lf2BatchTcpDialog.initialize(pntRecArray,appMediator,frame);
			lf2BatchTcpDialog.pack();
			lf2BatchTcpDialog.setLocationToCenter(frame);
		}
		else {
			lf2BatchTcpDialog.initialize(pntRecArray,appMediator,frame);
		}

		// ダイアログ処理がキャンセルのときは何もしない
		lf2BatchTcpDialog.show();
		if (!lf2BatchTcpDialog.isOK()) {
			return;
		}

		// 別スレッドで処理実行
		spawn();
	}

	/**
	 * A new thread runs the batch so the calling thread is not held.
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
		// Restored in finally after success, OutOfMemoryError or any other throwable.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			mainProcess();
		}
		catch (OutOfMemoryError ex) {
			// On OutOfMemoryError a collection is requested, then a warning and separator are
			// reported and a dialog is shown.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING
				,"メモリ不足のため図根点一括設定が実行できませんでした");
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
		report.report(Reportable.REPORT,"図根点一括設定開始...");
		appMediator.messageToStatusbar("図根点一括設定開始...");

		CheckInfo confirmInfo = new CheckInfo(1000);

		// 図根点リストの一括編集
		Vector3d offset = appMediator.getOffsetVector();
		GeoStateInfo preState = new GeoStateInfo(offset);
		GeoStateEdit edit = new GeoStateEdit(preState,MENU_NAME);
		updateTcpMain(confirmInfo,edit,report);
		// Set even when no entry was added.
		appMediator.setCheckInfoConfirm(confirmInfo);

		// 処理終了メッセージ
		report.report(Reportable.REPORT,"図根点一括設定終了");
		report.report(Reportable.SEPARATOR,null);
		appMediator.messageToStatusbar("図根点一括設定終了");

		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}

		// end() closes the edit before it is added, and an empty edit is never registered.
		if (!edit.isEmpty()) {
			edit.end();
			appMediator.addUndoableEdit(edit,false);
		}

		// レポートの最終行を表示
		appMediator.showReportLastRow();
	}

	/**
		選択された図根点に属性を一括設定する（主要部分）
	*/
	private void updateTcpMain(
		CheckInfo confirmInfo,GeoStateEdit edit,LandReport report)
	{
		LF2TcpRec[] array = lf2BatchTcpDialog.getSelectedTcp();
		// A null or empty selection returns early, so no summary line is reported.
		if (array == null) return;
		if (array.length == 0) return;

		//--------------------------------------------------------------------
		// 一時作業用変数
		//--------------------------------------------------------------------
		int nest = 0;
		int size = array.length;
		for (int i=0; i<size; i++) {
			LF2TcpRec tcpRec = array[i];
			// Deleted records are neither changed nor counted.
			if (tcpRec.isDeleted()) {
				continue;
			}

			//-----------------------------------------------
			// 図根点の設定処理
			//-----------------------------------------------
			tcpRec.storeState(edit.getPreState());
			lf2BatchTcpDialog.updateTcpRec(tcpRec);

			//-----------------------------------------------
			// 確認リストの作成
			//-----------------------------------------------
			nest++;
			// Entries stop after 100 counted points, and entry (100) carries the omission suffix.
			// Example: 150 points give 100 entries, a summary of 150, and the extra line.
			if (nest > CONFIRM_LIST_COUNT) continue;
					confirmInfo.addInfo(
					"("+nest+") 図根点の項目変更"
					+" ["+tcpRec.getPointName()+"]"
					+(nest==CONFIRM_LIST_COUNT
					?" ...点数が多いので、以下省略"
					:""),
					tcpRec,
					new Point3d(tcpRec.getCoordX(),tcpRec.getCoordY(),
						tcpRec.getCoordZ())
					);
		}

		//--------------------------------------------------------------------
		// 図根点リストの編集が終わったことのレポート
		//--------------------------------------------------------------------
		// 図根点の変更終了メッセージ
		report.report(Reportable.REPORT,
			nest+"個の図根点について指定された属性を設定しました");
		// 変更項目数が多い場合の追加メッセージ
		if (nest > CONFIRM_LIST_COUNT) {
			// Reported only when the count exceeds 100.
			report.report(Reportable.REPORT,
			"点数が多いので、確認リストパネルには"+CONFIRM_LIST_COUNT+"個"
			+"の図根点のみをリストリストアップしています");
		}
	}
}
