/*
 * Runs a batch fix, after the user confirms a dialog, that gives each field attribute record with
 * an empty land area, or one that parses to 0.0, the field's computed area, formatted to two
 * decimals. actionPerformed checks that data is loaded, builds or re-initializes the dialog, and
 * calls spawn only on OK. The worker thread runs preProcess, which shows a wait cursor and catches
 * OutOfMemoryError around mainProcess. mainProcess reads the dialog's options, collects prior
 * states into one GeoStateEdit for undo, and fills the confirm list. processAtrLandArea1 is public
 * static and works on one LF2Data; a null edit, confirmInfo or report skips undo, list entries or
 * report lines.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
	「その他の一括処理」メニュー処理
*/
public class LF2BatchMiscAction extends AbstractAction
{
	/**
		メニュー項目名
	*/
	public static final String MENU_NAME = "その他の一括処理";

	//--------------------------------------------------------------------
	// private
	//--------------------------------------------------------------------
	private AppMediator appMediator;
	/**
	 * Built on the first run and kept afterwards; mainProcess reads isAtrLandArea and isReport
	 * from it on the worker thread after it closes.
	 */
	private LF2BatchMiscDialog lf2BatchMiscDialog;

	/**
		コンストラクタ
	*/
	public LF2BatchMiscAction(AppMediator am)
	{
		super(MENU_NAME+"...");
		appMediator = am;
	}

	/**
		コマンド実行処理
	*/
	public void actionPerformed(ActionEvent e)
	{
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int count = lf2MediatorList.size();
		// With no data loaded, the command ends before any dialog is shown.
		if (lf2MediatorList.size() <= 0) {
			// データがない
			appMediator.showWarningDialog(MENU_NAME,"データがありません");
			return;
		}

		// 処理のベース
		appMediator.popReportPanel();
		LandFrame frame = appMediator.getLandFrame();

		// Only the first run packs and centers the dialog; later runs just re-initialize it, so
		// its size and position carry over.
		if (lf2BatchMiscDialog == null) {
			lf2BatchMiscDialog = new LF2BatchMiscDialog(MENU_NAME);
			lf2BatchMiscDialog.initialize(appMediator,frame);
			lf2BatchMiscDialog.pack();
			lf2BatchMiscDialog.setLocationToCenter(frame);
		}
		else {
			lf2BatchMiscDialog.initialize(appMediator,frame);
		}

		// ダイアログ表示
		lf2BatchMiscDialog.show();
		// A cancelled dialog ends the command with nothing changed and no undo entry.
		if (!lf2BatchMiscDialog.isOK()) {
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
		// The saved cursor is put back in finally, so it is restored after success,
		// OutOfMemoryError or any other throwable.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			mainProcess();
		}
		catch (OutOfMemoryError ex) {
			// Only OutOfMemoryError is handled: a collection is requested, then a warning and a
			// separator go to the report and a dialog is shown.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING,
				"メモリ不足のためその他の一括処理が実行できませんでした");
			report.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			frame.setCursor(savedCursor);
		}
	}

	private void mainProcess()
	{
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT,"その他の一括処理開始...");
		appMediator.messageToStatusbar("その他の一括処理開始...");

		//--------------------------------------------------------------------
		// チェック済みリストに含める点情報
		//--------------------------------------------------------------------
		CheckInfo checkedInfo = new CheckInfo(1000);

		//--------------------------------------------------------------------
		// 確認リストに含める点情報
		//--------------------------------------------------------------------
		CheckInfo confirmInfo = new CheckInfo(1000);

		//--------------------------------------------------------------------
		// Undo対応
		//--------------------------------------------------------------------
		Vector3d offset = appMediator.getOffsetVector();
		// Each changed record stores its old state into this object through edit.getPreState(),
		// which is what undo later restores.
		GeoStateInfo preState = new GeoStateInfo(offset);
		GeoStateEdit edit = new GeoStateEdit(preState,MENU_NAME);

		//--------------------------------------------------------------------
		// 一括編集処理
		//--------------------------------------------------------------------
		if (lf2BatchMiscDialog.isAtrLandArea()) {
			// Fills confirmInfo with one numbered entry per attribute record it changes.
			processAtrLandArea0(confirmInfo,edit);
		}

		// 点リストの更新
		appMediator.setCheckInfoChecked(checkedInfo,MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);

		// 一括処理で変更した点についてのレポート
		if (lf2BatchMiscDialog.isReport()) {
			checkedInfo.report(report);
		}

		// 終了処理
		report.report(Reportable.REPORT,"その他の一括処理終了");
		report.report(Reportable.SEPARATOR,null);
		appMediator.messageToStatusbar("その他の一括処理終了");

		// 一括処理で変更した点のリストを表示
		if (confirmInfo.size() > 0) {
			// When both lists have entries, the confirm list panel is shown rather than the
			// checked list panel.
			appMediator.popCoordListPanelConfirm();
		}
		else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}

		// An undo entry is added only when some state was stored; end() closes the edit first.
		if (!edit.isEmpty()) {
			edit.end();
			appMediator.addUndoableEdit(edit,false);
		}

		appMediator.showReportLastRow();
	}

	/**
		地積が0.0か未入力の筆属性に面積値を地積として設定する
		・複数ファイルあわせての処理
	*/
	private void processAtrLandArea0(CheckInfo confirmInfo,GeoStateEdit edit)
	{
		LandReport report = appMediator.getLandReport();

		// If the size is unchanged after every file, no record qualified and a GOODNEWS line says
		// so.
		int pre = confirmInfo.size();
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int count = lf2MediatorList.size();
		for (int i=0; i<count; i++) {
			LF2Mediator lf2Mediator = (LF2Mediator)lf2MediatorList.get(i);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			// A null report means no per-record report lines come from this path.
			processAtrLandArea1(lf2Data,confirmInfo,edit,null);
		}

		if (confirmInfo.size() == pre) {
			report.report(Reportable.GOODNEWS,
				"地積が0.0か未入力の筆属性ありません");
		}
	}

	/**
		地積が0.0か未入力の筆属性に面積値を地積として設定する
	*/
	public static void processAtrLandArea1(LF2Data lf2Data,
			CheckInfo confirmInfo,GeoStateEdit edit,Reportable report)
	{
		ArrayList fieldList = lf2Data.getFieldList();
		int size = fieldList.size();
		if (size == 0) {
			return;
		}

		Object[] array = fieldList.toArray();
		// Local to each call, so the "(n)" numbering restarts at (1) for every file.
		int nest = 0;

		for (int i=0; i<size; i++) {
			LF2Field lf2Field = (LF2Field)array[i];
			if (lf2Field.isDeleted()) {
				continue;
			}

			LF2AtrRec lf2AtrRec = lf2Field.getAtrRec();
			if (lf2AtrRec == null) {
				continue;
			}

			// A deleted attribute on a live field is logged and left unchanged.
			if (lf2AtrRec.isDeleted()) {
				ErrorLog.println("LF2BatchMiscAction::processAtrLandArea deleted atr");
				continue;
			}

			String landArea = null;
			String landAreaStr = lf2AtrRec.getLandArea();
			// Null or empty text counts as not entered, text parsing to 0.0 counts as zero, and
			// any other value leaves the record untouched.
			if (landAreaStr == null || landAreaStr.length() == 0) {
				landArea = "地積が未入力の筆属性";
			}
			else {
				if (StringUtil.parseDouble(landAreaStr) == 0.0) {
					landArea = "地積が0.0の筆属性";
				}
				else {
					// 地積が設定済み
					continue;
				}
			}

			double referPointArea = lf2Field.getArea();

			// 通常計算では特定の所在状態のみ小数点以下2桁で切り捨て
			if (LF2OptionAction.isCalcAtrAreaNormal()) {
				// In normal mode only place status 3, 5 or 6 is truncated to two decimals; other
				// statuses keep full precision until Fmt.fmt formats them. Example: 123.4567 × 100
				// = 12345.67, cast to 12345, giving 123.45. The int cast only holds for areas
				// below about 21474836.47.
				switch (lf2AtrRec.getPlaceStatus()) {
				case 3:
				case 5:
				case 6:
					referPointArea = ((int)(referPointArea*100.0))/100.0;
					break;
				}
			}
			else {
				// 小数点以下2桁で切り捨て
				referPointArea = ((int)(referPointArea*100.0))/100.0;
			}

			// The old state must be stored before setLandArea, or undo would record the new value.
			if (edit != null) {
				// Undo処理のため変更前の属性情報を保存
				lf2AtrRec.storeState(edit.getPreState());

				// 面積値を地積としてセット
				lf2AtrRec.setLandArea(Fmt.fmt(referPointArea,2));
			}
			else {
				// Without an edit, the change cannot be undone.
				lf2AtrRec.setLandArea(Fmt.fmt(referPointArea,2));
			}

			//---------------------------------------------
			// チェック情報
			//---------------------------------------------
			if (confirmInfo != null) {
				// 確認リスト用
				boolean hide = AppOpt.hide(nest);
				// hide is decided from the count before the increment; a hidden entry shows ###
				// and carries no field or point.
				nest++;
				confirmInfo.addInfo("("+nest+") "+landArea+" ⇒ "+lf2AtrRec.getLandArea()
					+" ["+(hide?"###":lf2Field.getPlaceName())+"]",
					(hide?null:lf2Field),
					(hide?null:lf2Field.getReferPoint(true))
				);
			}

			//---------------------------------------------
			// レポートの作成
			//---------------------------------------------
			if (report != null) {
				// Reads the land area back after the set, so the line shows the formatted value.
				report.report(Reportable.REPORT,
					landArea+" ["+lf2AtrRec.getPlaceName()
					+"] に地積 "+lf2AtrRec.getLandArea()+"を設定しました");
			}
		}
	}
}
