/*
 * Checks and optionally rewrites the group header records of every loaded DM dataset, and the
 * element records under them, from one menu action. actionPerformed counts group class codes,
 * shows the options dialog, and on OK runs process0 on a new thread. process0 and process1 handle
 * the wait cursor, timing and out-of-memory reporting. process2 then reads the dialog and runs the
 * acquisition-date, digital-kind and precision low-digit checks and updates in that order,
 * followed by the layer-level check and the level-2 polyline listing. Every change goes into one
 * GeoStateEdit, and findings go into two CheckInfo lists that are handed to the mediator for
 * drawing.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** DMデータのグループヘッダレコードをチェックする。
    @see DMData
    @see DMGroup
    @see DMElem
    @see DMGroupCheckDialog
 */
public class DMGroupCheckAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, warning dialog title and the name of the undoable edit.
	 */
	private static final String MENU_NAME = "グループヘッダレコード";
	/**
	 * Created on first use and reused afterwards; process2 and the helpers read its settings on
	 * the worker thread after it closes.
	 */
	private DMGroupCheckDialog dmGroupCheckDialog;
	//processLayerLevel1()、processListupElement()で使うCheckInfoの通し番号
	private int consecutiveChecked;
	/**
	 * Numbering for entries added to confirm; like consecutiveChecked it is reset to 0 for each
	 * DMData, so numbers restart in each dataset.
	 */
	private int consecutiveConfirm;
	private AppMediator appMediator;
    /**	コンストラクタ
     	@param	appMediator	アプリケーションのメディエータ
     */
	public DMGroupCheckAction(AppMediator appMediator)
	{
		// The trailing "..." marks that choosing the item opens a dialog.
		super("グループヘッダレコード" + "...");
		this.appMediator = appMediator;
	}
    /**	メニュー名取得
     	@return String	メニュー名
     */
    String getMenuName()
    {
		return MENU_NAME;
    }
    /**	ダイアログ初期化
     	@param	ini	初期値のファイル
     	@param	editInit	未使用
     */
    void initializeDialog(File ini, Reportable editInit)
    {
    	//DM図の分類コードを調べる
		int[] classCodeCount = new int[10000];
		// countClassCode indexes the array by group class code, so codes must lie in 0..9999 or an
		// index exception is thrown.
		countClassCode(classCodeCount);
    	boolean isExtendDm = appMediator.isExtendDm();
		// The first call builds, packs and centres the dialog; later calls only reinitialize it
		// with fresh counts and reload the given ini file.
		if (dmGroupCheckDialog == null) {
			LandFrame f = appMediator.getLandFrame();
			dmGroupCheckDialog = new DMGroupCheckDialog(MENU_NAME,
				classCodeCount, isExtendDm, ini, appMediator.getLandFrame(), appMediator);
			dmGroupCheckDialog.initialize(classCodeCount, appMediator.isExtendDm());
			dmGroupCheckDialog.pack();
			dmGroupCheckDialog.setLocationToCenter(f);
		}
		else {
			dmGroupCheckDialog.initialize(classCodeCount, isExtendDm);
			dmGroupCheckDialog.updateIni(true, ini);
		}
    }
    /**	イベント処理
     	@param action	ActionEvent イベントオブジェクト
     */
    public void actionPerformed(ActionEvent action)
    {
    	//一応チェックする
    	ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
    	// A null list and an empty list both end the action with the same warning before any
    	// dialog is shown.
    	if (mediatorList == null) {
    		appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
    		return;
    	}
    	if (mediatorList.size() <= 0) {
    		appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
    		return;
    	}
    	//DM図の分類コードを調べる
		int[] classCodeCount = new int[10000];
		// Counts are recomputed on every invocation so the dialog reflects the data currently
		// loaded.
		countClassCode(classCodeCount);
    	boolean isExtendDm = appMediator.isExtendDm();
		LandFrame f = appMediator.getLandFrame();
		if (dmGroupCheckDialog == null) {
			dmGroupCheckDialog = new DMGroupCheckDialog(MENU_NAME,
				classCodeCount, isExtendDm, null, appMediator.getLandFrame(), appMediator);
			dmGroupCheckDialog.initialize(classCodeCount, isExtendDm);
			dmGroupCheckDialog.pack();
			dmGroupCheckDialog.setLocationToCenter(f);
		}
		else {
			dmGroupCheckDialog.initialize(classCodeCount, isExtendDm);
		}
		// The isOK check right after relies on setVisible returning only once the dialog has
		// closed.
		dmGroupCheckDialog.setVisible(true);
		if (dmGroupCheckDialog.isOK() == false) return;
    	appMediator.messageToStatusbar(null);
    	appMediator.popReportPanel();
		//別スレッドで実行
		Runnable r = new Runnable() {
			public void run() {process0();}
		};
		// The work runs off the event thread so the UI stays responsive; the dialog's values are
		// read later from this thread.
		new Thread(r).start();
	}
	/**
	 * Swaps in a wait cursor for the whole run; the finally block restores the saved cursor even
	 * when process1 fails.
	 */
	void process0()
	{
	   	LandFrame f = appMediator.getLandFrame();
	   	Cursor c = f.getCursor();
	   	f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	   	try {
	   		process1();
	   	}
	   	catch(OutOfMemoryError e) {
			// Requests collection first so the report and warning dialog have memory to run after
			// the failure.
			System.gc();
			LandReport lr = appMediator.getLandReport();
			lr.report(Reportable.WARNING,
				"メモリ不足のためグループヘッダレコードが実行できませんでした");
			lr.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	   	}
	   	finally {
	   		f.setCursor(c);
	   	}
	}
	private void process1()
	{
		//時間計測開始
		Performance perf = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "グループヘッダレコード開始...");
		appMediator.messageToStatusbar("グループヘッダレコード開始...");
		//チェック実行
		process2(landReport);
		//時間計測終了、メモリ使用量取得
		perf.report(landReport);
		landReport.report(Reportable.REPORT, "グループヘッダレコード終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("グループヘッダレコード終了");
		// The memory information is written after the closing separator, then the report view
		// scrolls to its last row.
		landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		appMediator.showReportLastRow();
	}
	/**
	 * Each option is handled in a fixed order: each check runs before its update, so the check
	 * reports values as they were before the change.
	 */
	private void process2(LandReport landReport)
	{
		//***************************
		//ダイアログの値を取得する
		//***************************
		boolean isLevel = dmGroupCheckDialog.isLayerLevelCheck();
		// The chosen options are echoed into the report so the log records what was run.
		landReport.report(Reportable.REPORT,
			"要素レコードの階層レベルをチェックする = " + isLevel);
		if (isLevel) {
			landReport.report(Reportable.REPORT,
				"要素レコードの階層レベルを更新する = " + dmGroupCheckDialog.isLayerLevelUpdate());
		}
		boolean isPolyline = dmGroupCheckDialog.isListupLevel2();
		landReport.report(Reportable.REPORT,
			"階層レベル2の要素を1本のポリラインとして表示する = " + isPolyline);
		//作図関係の変数
    	Vector3d vec = appMediator.getOffsetVector();
		// One GeoStateEdit gathers the prior state of every record changed by any step, so the
		// whole run is undone as a single unit.
		GeoStateInfo geoStateInfo = new GeoStateInfo(vec);
		GeoStateEdit undoableEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		// checked collects report-only findings; confirm collects findings where the record was
		// also changed.
		CheckInfo checked = new CheckInfo(100);
		CheckInfo confirm = new CheckInfo(100);
		//1-1 取得年月
		if (dmGroupCheckDialog.isDateCheck()) {
			processDateCheck(landReport);
		}
		if (dmGroupCheckDialog.isDateUpdate()) {
			String date = dmGroupCheckDialog.getDate();
			processDateUpdate(date, dmGroupCheckDialog.isDateElement(), undoableEdit,
				landReport);
		}
		//1-2 数値化区分
		if (dmGroupCheckDialog.isDigitalCheck()) {
			processDigitalCheck(landReport);
		}
		if (dmGroupCheckDialog.isDigitalUpdate()) {
			processDigitalUpdate(dmGroupCheckDialog.getDigitalKind(),
				dmGroupCheckDialog.isDigitalElement(), undoableEdit, landReport);
		}
		//1-3 精度区分の下位桁
		if (dmGroupCheckDialog.isPreciseLowCheck()) {
			processPreciseLowCheck(landReport);
		}
		if (dmGroupCheckDialog.isPreciseLowUpdate()) {
			processPreciseLowUpdate(dmGroupCheckDialog.getPreciseLow(), undoableEdit,
				landReport);
		}
		//2-1 階層レベルが親群要素と違う最下位の要素レコード。要素レコードの階層レベルを親群要素+1に更新する。
		if (isLevel) {
			// Runs only after the date, digital-kind and precision updates, so it sees any values
			// those steps changed.
			processLayerLevel0(checked, confirm, undoableEdit);
		}
		//2-2 階層レベル2の要素を1本ポリラインとして表示
		if (isPolyline) {
			processListupElement(checked, confirm, undoableEdit);
		}
		//作図
		appMediator.setCheckInfoChecked(checked, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirm);
    	// When both lists have entries, the confirm panel is shown in preference to the checked
    	// panel.
    	if (confirm.size() > 0) {
    		appMediator.popCoordListPanelConfirm();
    	}
    	else if (checked.size() > 0) {
    		appMediator.popCoordListPanelChecked();
    	}
		appMediator.updateDraw();	//checked, confirm設定の後で
		// The edit is closed and registered only if some step stored a prior state; otherwise
		// nothing is added to undo.
		if (undoableEdit.isEmpty() == false) {
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
	}
	//1-2 数値化区分(グループレコード)
	private void processDigitalCheck(LandReport landReport)
	{
		// One list is reused for every dataset and refilled by getGroupListDeep.
		ArrayList dmGroupList = new ArrayList(100);
		ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
		if (mediatorList == null) return;	//DM図が無い=DMMediator無し
		int mn = mediatorList.size();
		int i,j,mx, warningCount = 0;
		for (i = 0; i < mn; ++i) {
			DMData dmData = ((DMMediator)mediatorList.get(i)).getDmData();
			dmData.getGroupListDeep(dmGroupList);
			mx = dmGroupList.size();
			if (mx == 0) continue;
			String fileName = dmData.getFileName();
			for (j = 0; j < mx; ++j) {
				DMGroup dg = (DMGroup)(dmGroupList.get(j));
				// A kind of 1..9 is treated as valid and gives level 3, rising to 4 if any
				// element's precision upper digit differs. For example, kind 5 with 2 differing
				// elements gives level 4 and adds one warning, while kind 0 is always level 4.
				int no = dg.getDigitalKindInt();	//グループの数値化区分
				int level;
				String warnMsg;
				if (1 <= no && no <= 9) {
					level = 3;
					int difference = dg.countDiffPreciseKind(no);
					if (difference > 0) level = 4;
					warnMsg = " 精度区分の上位桁が異なる要素数=" + difference;
				}
				else {
					level = 4;
					warnMsg = "";
				}
				// Rows are numbered j+1 within each dataset and padded by Fmt.fmt to width 2.
				landReport.report(level, "("
					+ Fmt.fmt(j+1, 2) + ") " + fileName
					+ " 分類コード=" + dg.getClassCode()
					+ " 数値化区分=[" + dg.getDigitalKindString() + "]"
					+ warnMsg);
				if (level == 4) ++warningCount;
			}
		}
		// The summary counts warning rows, not elements.
		if (warningCount == 0) {
			landReport.report(Reportable.GOODNEWS, "数値化区分チェックでワーニングはありません");
		}
		else {
			landReport.report(Reportable.WARNING, "数値化区分チェックでワーニングは"
				+ warningCount + "行です");
		}
	}
	//1-2 数値化区分変更(グループレコードと要素レコード)
	//引数の数値化区分を格納する
	private void processDigitalUpdate(int digitalKind, boolean isEditDMElem,
		GeoStateEdit undoableEdit, LandReport landReport)
	{
		// The new kind is formatted to width 2 so it can be compared with the group's stored
		// string form.
		String kind = Fmt.fmt(digitalKind, 2);
		//グループ要素を処理するための変数
		ArrayList dmGroupList = new ArrayList(100);
		ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
		if (mediatorList == null) return;	//DM図が無い=DMMediator無し
		//
		boolean targetCode[] = getTargetCode();
		int mn = mediatorList.size();
		int i,j,mx, count = 0;
		for (i = 0; i < mn; ++i) {
			DMData data = ((DMMediator)mediatorList.get(i)).getDmData();
			//全てのグループ要素を取得する
			data.getGroupListDeep(dmGroupList);
			mx = dmGroupList.size();
			if (mx == 0) continue;
			String fileName = data.getFileName();
			for (j = 0; j < mx; ++j) {
				DMGroup dg = (DMGroup)(dmGroupList.get(j));
				//分類コードでフィルタリングする
				if (targetCode[dg.getClassCode()] == false) continue;
				//新しい値と異なり置換が必要な場合を確認するために文字列で比較する。
				String kind0 = dg.getDigitalKindString();
				// Only groups whose stored string differs are changed and reported.
				if (kind.compareTo(kind0) != 0) {
					//undo/Redoを実行するためなるべくここでディープコピーをする。
					//さもないとUndoManagerが確保する参照を変更してしまい
					//undo/Redoを実行できなくなる。
					dg.storeState(undoableEdit.getPreState());
					dg.setDigitalKind(kind);	//数値化区分を変更する
					landReport.report(Reportable.REPORT,
						"(" + Fmt.fmt(j+1, 2) + ") " + fileName
						+ " 分類コード=" + dg.getClassCode()
						+ " 数値化区分変更 [" + kind0 + "]⇒[" + kind + "]");
					++count;
				}
				// Element records are updated even when the group itself already matched the new
				// kind.
				if (isEditDMElem) {
					int count0 = 0;
					//インデックスが無いので要素レコードを全部見る
					Object[] dmElemA = dg.getElementArrayShallow(false);
					if (dmElemA != null) {
						int my = dmElemA.length;
						for (int k = 0; k < my; ++k) {
							DMElem elem = (DMElem)dmElemA[k];
							int pk0 = elem.getPreciseKind0();
							// Each element's precision upper digit is set to the numeric digital
							// kind, keeping the two values consistent.
							if (pk0 != digitalKind) {
								elem.storeState(undoableEdit.getPreState());
								elem.setPreciseKind0(digitalKind);	//精度区分の上位桁を変更する
								++count0;
							}
						}
					}
					else {
						Chk.wrt("DMGroupCheckAction::processDigitalUpdate null object");
					}
					// count tallies report lines, not records. A group that changed and had 3
					// elements changed adds 2.
					if (count0 > 0) {
						landReport.report(Reportable.REPORT,
							"(" + Fmt.fmt(j+1, 2) + ") " + fileName
							+ " 分類コード=" + dg.getClassCode()
							+ " 精度区分の上位桁を変更した要素数=" + count0);
						++count;
					}
				}	//isEditDMElem
			}
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "数値化区分変更で変更はありませんでした");
		}
		else {
			landReport.report(Reportable.WARNING, "数値化区分変更で"
				+ count + "項目変更しました");
		}
	}
	//1-1 取得年月(グループレコード)
	private void processDateCheck(LandReport landReport)
	{
		ArrayList dmGroupList = new ArrayList(100);
		ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
		if (mediatorList == null) return;	//DM図が無い=DMMediator無し
		int mn = mediatorList.size();
		int i,j,mx, warningCount = 0;
		for (i = 0; i < mn; ++i) {
			DMData dmData = ((DMMediator)mediatorList.get(i)).getDmData();
			dmData.getGroupListDeep(dmGroupList);
			mx = dmGroupList.size();
			if (mx == 0) continue;
			String fileName = dmData.getFileName();
			//レポート出力
			for (j = 0; j < mx; ++j) {
				DMGroup dg = (DMGroup)(dmGroupList.get(j));
				String date = dg.getDateGet();
				int level = 3;
				// Elements are compared against the group's own acquisition date.
				int no = dg.countDiffDateGet(date);	//取得年月が異なる要素数
				if (no > 0) level = 4;
				landReport.report(level, "("
					+ Fmt.fmt(j+1, 2) + ") " + fileName
					+ " 分類コード=" + dg.getClassCode()
					+ " 取得年月=[" + date + "]"
					+ " 取得年月が異なる要素数=" + no);
				if (level == 4) ++warningCount;
			}
		}
		if (warningCount == 0) {
			landReport.report(Reportable.GOODNEWS, "取得年月チェックでワーニングはありません");
		}
		else {
			landReport.report(Reportable.WARNING, "取得年月チェックでワーニングは"
				+ warningCount + "行です");
		}
	}
	//1-1 取得年月変更(グループレコード)
	//@param date 有効な年月かどうかはチェックしない
	private void processDateUpdate(String date, boolean isEditDMElem,
		GeoStateEdit undoableEdit, LandReport landReport)
	{
		//グループ要素を処理するための変数
		ArrayList dmGroupList = new ArrayList(100);
		ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
		// The date string is not validated; it is written exactly as the dialog supplied it.
		if (mediatorList == null) return;	//DM図が無い=DMMediator無し
		boolean targetCode[] = getTargetCode();
		int mn = mediatorList.size();
		int i,j,mx, count = 0;
		for (i = 0; i < mn; ++i) {
			DMData data = ((DMMediator)mediatorList.get(i)).getDmData();
			data.getGroupListDeep(dmGroupList);
			mx = dmGroupList.size();
			if (mx == 0) continue;
			String fileName = data.getFileName();
			for (j = 0; j < mx; ++j) {
				DMGroup dg = (DMGroup)(dmGroupList.get(j));
				//分類コードでフィルタリングする
				if (targetCode[dg.getClassCode()] == false) continue;
				String date0 = dg.getDateGet();
				// The comparison is exact on strings, so differently formatted equal dates still
				// count as changes.
				if (date.compareTo(date0) != 0) {
					//undo/Redoを実行するためなるべくここでディープコピーをする。
					//さもないとUndoManagerが確保する参照を変更してしまい
					//undo/Redoを実行できなくなる。
					dg.storeState(undoableEdit.getPreState());
					dg.setDateGet(date);
					landReport.report(Reportable.REPORT,
						"(" + Fmt.fmt(j+1, 2) + ") " + fileName
						+ " 分類コード=" + dg.getClassCode()
						+ " 取得年月変更 [" + date0 + "]⇒[" + date + "]");
					++count;
				}
				if (isEditDMElem) {
					int count0 = 0;
					// Every element of the group is visited because no lookup by date exists.
					Object[] dmElemA = dg.getElementArrayShallow(false);
					if (dmElemA != null) {
						int my = dmElemA.length;
						for (int k = 0; k < my; ++k) {
							DMElem elem = (DMElem)dmElemA[k];
							String date1 = elem.getDateGet();
							if (date.compareTo(date1) != 0) {
								elem.storeState(undoableEdit.getPreState());
								elem.setDateGet(date);
								++count0;
							}
						}
					}
					else {
						Chk.wrt("DMGroupCheckAction::processDateUpdate null object");
					}
					if (count0 > 0) {
						landReport.report(Reportable.REPORT,
							"(" + Fmt.fmt(j+1, 2) + ") " + fileName
							+ " 分類コード=" + dg.getClassCode()
							+ " 取得年月を変更した要素数=" + count0);
						// As in the digital-kind update, this adds one to count per group that had
						// element changes.
						++count;
					}
				}	//isEditDMElem
			}
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "取得年月変更で変更はありませんでした");
		}
		else {
			landReport.report(Reportable.WARNING, "取得年月変更で"
				+ count + "項目変更しました");
		}
	}
	//1-3 精度区分の下位桁チェック
	private void processPreciseLowCheck(LandReport landReport)
	{
		ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
		if (mediatorList == null) return;	//DM図が無い=DMMediator無し
		int mn = mediatorList.size();
		int i,j,mx;
		for (i = 0; i < mn; ++i) {
			//全要素レコードを取得
			DMData dmData = ((DMMediator)mediatorList.get(i)).getDmData();
			// Works on the full element array of the dataset rather than through the groups.
			Object[] dmElemA = dmData.getElementArray();
			if (dmElemA == null) continue;
			//精度区分の下位桁ごとの要素数
			int[] count = new int[10];
			mx = dmElemA.length;
			for (j = 0; j < mx; ++j) {
				DMElem elem = (DMElem)dmElemA[j];
				++(count[elem.getPreciseKind1()]);
			}

			//レポート出力
			String fName = dmData.getFileName();
			for (j = 1; j <= 9; ++j) {
				if (count[j] > 0)
					landReport.report(Reportable.REPORT, fName
						+ " 精度区分の下位桁=" + j
						+ "の要素数=" + count[j]);
			}
		}
	}
	//1-3 下位桁変更
	private void processPreciseLowUpdate(int precise, GeoStateEdit undoableEdit,
		LandReport landReport)
	{
		ArrayList dmGroupList = new ArrayList(100);
		ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
		if (mediatorList == null) return;	//DM図が無い=DMMediator無し
		//
		boolean targetCode[] = getTargetCode();
		int mn = mediatorList.size();
		int i,j,mx, count = 0;
		for (i = 0; i < mn; ++i) {
			DMData data = ((DMMediator)mediatorList.get(i)).getDmData();
			//データ上の要素レコード順番で処理する
			Object[] dmElemA = data.getElementArray();
			if (dmElemA != null) {
				mx = dmElemA.length;
				for (j = 0; j < mx; ++j) {
					DMElem dmElem = (DMElem)dmElemA[j];
					// Only elements whose low digit differs are candidates; the class-code filter
					// is applied after that.
					if (dmElem.getPreciseKind1() != precise) {
						int classCode = dmElem.getClassCode();
						// Rounds the element code down to its hundred, e.g. 2107 becomes 2100, so
						// selection by target code applies per hundred block.
						int key = (classCode / 100) * 100;
						if (targetCode[key]) {
							dmElem.storeState(undoableEdit.getPreState());
							dmElem.setPreciseKind1(precise);
							++count;
						}
					}
				}
			}
		}
		// Unlike the other updates, both outcomes are reported at the plain REPORT level.
		if (count == 0) {
			landReport.report(Reportable.REPORT,
				"精度区分の下位桁を変更した要素ありませんでした");
		}
		else {
			landReport.report(Reportable.REPORT,
				"精度区分の下位桁を変更した要素数=" + count);
		}
	}
	//2-1 階層レベルが親群要素と違う最下位の要素レコード。要素レコードの階層レベルを親群要素+1に更新する。
	private void processLayerLevel0(CheckInfo checked, CheckInfo confirm, GeoStateEdit undoableEdit)
	{
		// Recursion starts at each top-level group with depth 1; the depth argument is passed down
		// but the comparison uses the recorded layer levels.
		DMData[] dmDataA = appMediator.getDmDataArray();
		if (dmDataA == null) return;	//DM図が無い=DMData無し
		for (int j = 0; j < dmDataA.length; ++j) {
			//DMデータ単位で通し番号を0クリア
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			DMGroup[] dmGroupA = dmDataA[j].getDmGroupArrayShallow();
			if (dmGroupA == null) continue;
			int my = dmGroupA.length;
			for (int i = 0; i < my; ++i) {
				//再帰をスタートする
				processLayerLevel1(dmGroupA[i], 1, checked, confirm, undoableEdit);
			}
		}
	}
	//階層型グループ要素を処理するための再帰メソッド
	//@param dmGroup 処理するグループ要素
	//@param level 階層の深さ
	private void processLayerLevel1(DMGroup dmGroup, int level,	CheckInfo checked, CheckInfo confirm, GeoStateEdit undoableEdit)
	{
		// The expected element level comes from this group's recorded layer level, not from the
		// recursion depth.
		int parentLevel = dmGroup.getLayerLevelInt();
		//まずは下位のグループ要素を処理する
		DMGroup[] dmGroupA = dmGroup.getDmGroupArrayShallow();
		int my = 0;
		if (dmGroupA != null) {
			my = dmGroupA.length;
			for (int j = 0; j < my; ++j) {
				// Child groups are handled before this group's own elements, so entries are
				// numbered bottom-up.
				processLayerLevel1(dmGroupA[j], level + 1, checked, confirm, undoableEdit);
			}
		}
		//要素レコードを取得
		DMElem[] dmElemA = dmGroup.getDmElemArrayShallow();
		if (dmElemA == null) return;
		//要素レコード処理ループ
		my = dmElemA.length;
		for (int j = 0; j < my; ++j) {
			int elementLayerLevel = dmElemA[j].getLayerLevelInt();
			// Rule: an element's layer level must equal the parent's level plus 1. For example, a
			// parent at 2 with an element at 2 is flagged and, when updating, the element is set
			// to 3.
			if (elementLayerLevel != parentLevel + 1) {
				int recordType = dmElemA[j].getRecordType();
				// Stays null for element types other than tuple and polyline; the entry is still
				// added without a position.
				Point3d referP3d = null;	//警告位置
				if (dmElemA[j] instanceof DMTuple) {
					referP3d = ((DMTuple)(dmElemA[j])).getReferPoint();
				}
				else if (dmElemA[j] instanceof DMPolyline) {
					referP3d = ((DMPolyline)(dmElemA[j])).getReferPoint(false);
				}
				else {
					ErrorLog.println("DMGroupCheckAction::processLayerLevel1 unknown dmElem " + dmElemA[j].toString());
				}
				//修正する場合
				if (dmGroupCheckDialog.isLayerLevelUpdate()) {
					String msg = dmElemA[j].getFileName();
					msg += " 要素レコードの階層レベル=「" + elementLayerLevel + "」を"
						+ "グループヘッダレコードの階層レベル=「" + parentLevel + "」+1"
						+ "=" + (parentLevel+1) + "に変更";
					msg += " " + dmElemA[j].getClassCode() + " " + DMInfo.getCodeName(dmElemA[j]);
					msg += " " + DMElem.getRecordTypeName(recordType);
					++consecutiveConfirm;
					confirm.addInfo(consecutiveConfirm, msg, dmElemA[j], referP3d);
					dmElemA[j].storeState(undoableEdit.getPreState());
					dmElemA[j].setLayerLevelInt(parentLevel + 1);
				}
				else {
					String msg = dmElemA[j].getFileName();
					msg += " 要素レコードの階層レベル=「" + elementLayerLevel + "」が"
						+ "グループヘッダレコードの階層レベル=「" + parentLevel + "」+1"
						+ "になっていません";
					msg += " " + dmElemA[j].getClassCode() + " " + DMInfo.getCodeName(dmElemA[j]);
					msg += " " + DMElem.getRecordTypeName(recordType);
					++consecutiveChecked;
					checked.addInfo(consecutiveChecked, msg, dmElemA[j], referP3d);
				}
			}	//if (階層レベルが親と異なる)
		}	//for (要素レコード処理ループ)
	}
	//2-2 階層レベル2の要素を1本ポリラインとして表示
	//ポリライン要素の頂点と点要素の参照点を1本のポリラインにまとめる
	private void processListupElement(CheckInfo checked, CheckInfo confirm, GeoStateEdit undoableEdit)
	{
		DMData[] dmDataA = appMediator.getDmDataArray();
		if (dmDataA == null) return;	//DM図が無い=DMData無し
		int listupNo = 0;
		//データ列ループ
		for (int j = 0; j < dmDataA.length; ++j)
		{
			//DMデータ単位で通し番号を0クリア
			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			DMGroup[] dmGroupA = dmDataA[j].getDmGroupArrayShallow();	//非破壊的参照
			if (dmGroupA == null) continue;	//無ければ

			//拡張DMフラグ
			boolean isFromExtendDm = dmDataA[j].isFromExtendDm();

			//階層レベル1の要素グループループ
			for (int i = 0; i < dmGroupA.length; ++i) {
				//階層レベル1の要素グループ
				DMGroup dmGroup1 = dmGroupA[i];

				//階層レベル2の要素グループを取得
				DMGroup[] dmGroup2 = dmGroup1.getDmGroupArrayShallow();	//非破壊的参照
				if (dmGroup2 == null) continue;	//無ければ

				//階層レベル2の要素グループループ
				for (int ii = 0; ii < dmGroup2.length; ++ii) {
					//階層レベル2の要素グループ
					DMGroup dmGroup = dmGroup2[ii];

					//要素レコードを取得
					DMElem[] dmElemA = dmGroup.getDmElemArrayShallow();	//非破壊的参照
					if (dmElemA == null) continue;	//要素が無ければ

					//分類コード
					int classCode = dmGroup.getClassCode();
					String msg = "要素グループヘッダレコード" + " 分類コード=" + classCode
						+ " " + DMInfo.getCodeName(classCode, true, isFromExtendDm);
					msg += " 要素数=" + dmElemA.length;
					DMElem referDmElem = null;
					// Built fresh for each level-2 group; polyline vertices and tuple reference
					// points are appended in element order.
					Polyline3d polyline = new Polyline3d(dmElemA.length);
					Point3d referPoint = null;
					for (int k = 0; k < dmElemA.length; ++k) {
						if (dmElemA[k] instanceof DMPolyline) {
							DMPolyline dmPolyline = (DMPolyline)dmElemA[k];
							//頂点を追加する
							int vCount = dmPolyline.getCount();
							double x[] = dmPolyline.getX();
							double y[] = dmPolyline.getY();
							double z[] = dmPolyline.getZ();
							for (int p = 0; p < vCount; ++p) {
								polyline.add(x[p], y[p], z[p]);
							}
							if (referDmElem == null) referDmElem = (DMElem)dmPolyline;
							// The first point-bearing element fixes the reference point used to
							// place the entry.
							if (referPoint == null) referPoint = dmPolyline.getFirstPoint3d();
						}
						else if (dmElemA[k] instanceof DMTuple) {
							DMTuple dmTuple =  (DMTuple)dmElemA[k];
							Point3d referP3d = dmTuple.getReferPoint();
							polyline.add(referP3d);
							if (referDmElem == null) referDmElem =  (DMElem)dmTuple;
							// The tuple's reference point is cloned, so referPoint is a separate
							// object from the tuple's own point.
							if (referPoint == null) referPoint = (Point3d)(referP3d.clone());
						}
						else {
							Chk.wrt("DMGroupCheckAction::processListupElement not yet dmElem "
								+ dmElemA[k].toString());
						}
					}

					// A null referPoint means the group held no polyline or tuple elements, so no
					// entry is made.
					if (referPoint != null) {
						//同じ点は削除する
						polyline.removeSamePoint();
						int vCount2 = polyline.size();
						msg += " 頂点数の合計=" + vCount2;

						//CheckInfoに登録する
						++consecutiveChecked;
						// The merged polyline is registered both as the entry's object and as its
						// shape to draw.
						checked.addInfo(consecutiveChecked, msg, polyline, referPoint, polyline);
						// Unlike consecutiveChecked, this total runs across all datasets and feeds
						// the final report line.
						++listupNo;
					}
				}
			}
		}
		LandReport lr = appMediator.getLandReport();
		lr.report(Reportable.REPORT, "階層レベル2の要素を1本のポリラインとして表示する "
			+ "リストアップ数 = " + Fmt.insertComma(listupNo));
	}
	//戻り値 対象とする分類コードならtrue。全コード対象の場合は全てtrue
	private boolean[] getTargetCode()
	{
		// Size 10000 matches the class-code range used by countClassCode.
		boolean[] targetCode = new boolean[10000];
   		if (dmGroupCheckDialog.isTargetAll()) {
 			int j,mn = targetCode.length;
   			for (j = 0; j < mn; ++j) targetCode[j] = true;
   			return targetCode;
   		}
   		// The dialog sets true at the indices of the selected codes; all other entries stay false.
   		dmGroupCheckDialog.getSelectedCodes(targetCode);
   		return targetCode;
	}
	//グループ要素の分類コードごとの数を数える
	private void countClassCode(int[] countA)
	{
		// Uses the DMData array directly, unlike the check and update steps, which go through the
		// mediator list.
		DMData[] dmData = appMediator.getDmDataArray();
		if (dmData == null) return;	//DM図が無い=DMData無し
		//絞込データ取得用変数
		ArrayList dmGroupList = new ArrayList(100);
		int i,j, mx;
		for (i = 0; i < dmData.length; ++i) {
			dmData[i].getGroupListDeep(dmGroupList);
			mx = dmGroupList.size();
			if (mx == 0) continue;
			for (j = 0; j < mx; ++j) {
				DMGroup dg = (DMGroup)dmGroupList.get(j);
				// Each group adds one to the slot of its class code, which must be in 0..9999.
				++(countA[dg.getClassCode()]);
			}
		}
	}
}
