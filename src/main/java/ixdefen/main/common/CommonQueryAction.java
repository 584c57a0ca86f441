/*
 * Lets the user choose shapefile layers and filter conditions in a dialog, then on a background
 * thread walks the live records and parts of each chosen layer and keeps the parts that pass the
 * attribute, part-count, vertex, area and length tests. Each kept part is either added to a
 * reference list, or stored for undo, marked deleted and added to a confirmation list.
 * actionPerformed collects the files and options, spawn starts the thread, process0 switches the
 * cursor and catches memory exhaustion, process1 prepares the reports and lists and hands the
 * results to the UI, and process2 and process3 filter each layer.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/** (共通)Queryアクション */
public class CommonQueryAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_0 = "パートリストアップ";
	public static final String MENU_NAME_1 = "SHP パートリストアップ";

	private String menuName;
	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards; process3 reads the user's options from it
	 * on the worker thread, after the dialog has been closed with OK.
	 */
	private CommonQueryDialog commonQueryDialog;
	
	/** コンストラクタ */
	public CommonQueryAction(String menuName, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}
	
	/** アクション開始*/
	@Override
	public void actionPerformed(ActionEvent e) {

		// ファイルの選択
		String[] fileNames = CommonUtil.getFileNames(false, true, true, menuName, "CommonQueryDialog", appMediator);
		// A null selection ends the action before the report panel or the dialog is touched.
		if (fileNames == null) {
			return;
		}

		// ----------
		
		appMediator.popReportPanel();
		
		// ----------
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイアログの作成(初回) OK/キャンセルで、データが取り込まれている
		if (commonQueryDialog == null) {
			// Only the first run builds, packs and centres the dialog; later runs just
			// reinitialize it with the current file names, so the same dialog object keeps its
			// window position.
			commonQueryDialog = new CommonQueryDialog(menuName, fileNames, landFrame, appMediator);
			commonQueryDialog.initialize(fileNames);
			commonQueryDialog.pack();
			commonQueryDialog.setLocationToCenter(landFrame);
		}
		//2回目以降
		else {
			commonQueryDialog.initialize(fileNames);
		}

		// ダイアログの表示
		commonQueryDialog.setVisible(true);
		
		// Cancelling the dialog stops here, before any layer is fetched or any thread is started.
		if (!commonQueryDialog.isOK()) {
			return;
		}
		
		// ----------
		// レイヤの取得

		SHPData[] shpDataTarget = CommonUtil.getSelectedShpData(commonQueryDialog.isFileAllTarget(), commonQueryDialog.getSelectedFileNamesTarget(), false, true, true, appMediator);
		if (shpDataTarget==null) {
			appMediator.showWarningDialog(menuName, "対象となるシェープデータがありません");
			return;
		}
		
		// ----------
		
		appMediator.messageToStatusbar(null); // ステータスバーのメッセージクリア
		
		// ----------
		// メイン処理
		
		spawn(shpDataTarget);
	}

	/** M runメソッド */
	private void spawn(SHPData[] shpDataTarget) {
		// The filtering runs on a new thread, so the cursor, report, status bar and panel calls in
		// process0 and process1 are made off the event dispatch thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0(shpDataTarget);
			}
		};
		(new Thread(runnable)).start();
	}
	
	/** D */
	private void process0(SHPData[] shpDataTarget) {

		// ----------
		// 例外処理
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved first so that the finally block can restore it even after
		// an OutOfMemoryError.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			process1(shpDataTarget);
		}
		catch (OutOfMemoryError error) {
			// Only OutOfMemoryError is caught here; any other throwable leaves the thread after
			// the finally block has restored the cursor.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			// ダイアログ表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cursor);
		}
	}

	/** D */
	private void process1(SHPData[] shpDataTarget) {
		
		// ----------
		
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");
		
		// ----------
		
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit stateEdit = new GeoStateEdit(geoStateInfo, menuName);

		// 参照情報・確認情報の作成
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		
		// ----------
		// メイン処理
		
		process2(shpDataTarget, checkInfoChecked, checkInfoConfirm, stateEdit);

		// --------------------
		// UIの更新
		
		appMediator.updateDraw();
		appMediator.draw2D();
		
		// ----------
		
		performance.report(landReport);
		
		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + "終了");
		
		// ----------
		// 参照情報・確認情報のUIへの転送
		
		appMediator.setCheckInfoChecked(checkInfoChecked, menuName);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		
		// ----------
		// 参照情報・確認情報のリストアップ
		
		if (checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
		else if (checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		
		// ----------
		// undo/redoグループへの追加

		if (!stateEdit.isEmpty()) {
			stateEdit.end();
			appMediator.addUndoableEdit(stateEdit, false);
		}
		
		// ----------
		
		appMediator.showReportLastRow(); // 最終行表示
	}
	
	/** D */
	private void process2(SHPData[] shpDataTarget, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
		for (int i = 0; i < shpDataTarget.length; i++) {
			process3(shpDataTarget[i], checkInfoChecked, checkInfoConfirm, stateEdit);
		}
	}

	/** D */
	private void process3(SHPData shpData, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
		
		LandReport landReport = appMediator.getLandReport();
		
		// ----------
		
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		// A layer without live records is skipped without a report line.
		if (shpRecords == null) {
			return;
		}
		
		// ----------
		
		boolean isPoly = shpData.isPoly();
		DBFData dbfData = shpData.getDbfData();

		// ----------
		// IFLAG
		
		boolean isIgnoreHiddenTarget = false;
		int iflagIndex = -1;
		// The hidden-data option applies only to layers that have an IFLAG column; for other
		// layers it is ignored.
		if (dbfData.hasFieldName("IFLAG")) {
			isIgnoreHiddenTarget = commonQueryDialog.isIgnoreHidden(); //非表示データを処理対象外とする場合
			iflagIndex = dbfData.getColumnIndex("IFLAG");
		}
		
		// ----------
		// 筆界種別
		
		boolean isCdKubunTarget = false;
		int cdKubunTarget = 0;
		int cdKubunIndex = -1;
		// The column index is looked up only when the filter is on, so the -1 default is never
		// passed to getAttributeInt.
		if (dbfData.hasFieldName("CD_KUBUN")) {
			isCdKubunTarget = commonQueryDialog.isCD_KUBUN();
			if (isCdKubunTarget) {
				cdKubunTarget = commonQueryDialog.getCD_KUBUN();
				cdKubunIndex = dbfData.getColumnIndex("CD_KUBUN");
			}
		}
		
		// ----------
		// 補助種別
		
		boolean isCdHojyoTarget = false;
		int cdHojyoTarget = 0;
		int cdHojyoIndex = -1;
		if (dbfData.hasFieldName("CD_HOJYO")) {
			isCdHojyoTarget = commonQueryDialog.isCD_HOJYO();
			if (isCdHojyoTarget) {
				cdHojyoTarget = commonQueryDialog.getCD_HOJYO();
				cdHojyoIndex = dbfData.getColumnIndex("CD_HOJYO");
			}
		}
		
		// ----------

		boolean isPluralPart = false;
		isPluralPart = commonQueryDialog.isPluralPart(); //一筆複数パートを処理対象とする場合
		
		boolean pluralOuterTarget = false;
		if (isPluralPart) {
			// 一筆複数パート かつ 外郭のみ対象 の場合は, 面以外スキップ
			if (commonQueryDialog.isPluralOuter() && !shpData.isPolygon()) {
				return;
			}
		}
		//面で一筆複数パート＝外郭のみ対象(リングが同一のものからは1要素のみ選択),の場合
		pluralOuterTarget = shpData.isPolygon()?commonQueryDialog.isPluralOuter():false;
		
		// ----------
		// 頂点数

		boolean vertexCheck = false;
		// When several flags are set, only the first true one in the order 2 only, 3 or more, 7 or
		// more takes effect.
		boolean vertexIsSelectedList[] = new boolean[3]; //対象とする2,3,7のselect状態,一つ目を参照
		
		vertexCheck = commonQueryDialog.isVertexCheck();
		vertexIsSelectedList[0] = commonQueryDialog.isVertex2Only();
		vertexIsSelectedList[1] = commonQueryDialog.isVertex3Over();
		vertexIsSelectedList[2] = commonQueryDialog.isVertex7Over();
		
		// ----------
		// 閉合状態

		boolean conditionInnerCircumference = false;
		
		conditionInnerCircumference = commonQueryDialog.isConditionInnerCircumference();
		
		// ----------
		// ＜新規＞ 外周長(最小｜最大)
		
		boolean lengthPolyMin = false; // ポリライン長が, 最小[m]以下の場合を処理対象とする
		double lengthMinMeter = 0;
		
		// 対象とする外周長条件がtrueの場合, 外周長最小値(m)の取得
		boolean flag = commonQueryDialog.isLengthPolyMin();
		lengthPolyMin = flag;
		if (lengthPolyMin==true) {
			// 値(m)を取得
			lengthMinMeter = commonQueryDialog.getLengthPolyMin();
		}

		// ----------
		
		boolean processDelete = commonQueryDialog.isProcessDelete(); // 真は削除

		// index numbers the entries and partCount counts them; both are incremented together and
		// restart at zero for each layer, so two layers with three hits each produce entries
		// numbered 1 to 3 twice.
		int index = 0;
		int partCount = 0;
		
		// このシェープ内のレコードループ ----------------------------------------------------

		RECORD_LOOP:
		for (int r = 0; r < shpRecords.length; r++) {

			// 非表示データは除く ----------
			
			if (isIgnoreHiddenTarget) {
				// A record whose IFLAG value is 1 is treated as hidden and skipped.
				int iflag = shpRecords[r].getAttributeInt(iflagIndex);
				if (iflag == 1) { // IFLAGが1の場合は対象外
					continue RECORD_LOOP;
				}
			}
			
			// ----------
			// 筆界種別
			
			if (isCdKubunTarget) {
				int cd_kubun = shpRecords[r].getAttributeInt(cdKubunIndex);
				if (cd_kubun != cdKubunTarget) {
					continue RECORD_LOOP;
				}
			}
			
			// ----------
			// 補助種別
			
			if (isCdHojyoTarget) {
				int cd_hojyo = shpRecords[r].getAttributeInt(cdHojyoIndex);
				if (cd_hojyo != cdHojyoTarget) {
					continue RECORD_LOOP;
				}
			}
			
			// ----------
			
			SHPElem[] shpElems = shpRecords[r].getShpElemsAlive();

			// Records with exactly one part are dropped; with the outer-only option, the parts are
			// narrowed to negative-area rings, and the record is dropped unless at least two
			// remain.
			if (isPluralPart) {
				if (shpElems.length == 1) {
					// 一筆複数パートを対象にしていて, 1パートの場合はスキップ
					continue RECORD_LOOP;
				}
				if (pluralOuterTarget) {
					shpElems = selectOuterPolygon(shpElems); // （ポリゴン限定）
					if (shpElems == null) {
						continue RECORD_LOOP;
					}
				}
			}

			boolean isNoAdd = true;

			// このレコード内のパートループ ----------
			
			for (int e = 0; e < shpElems.length; e++) {

				String message = "";
				
				// 頂点数 ------------------------------
				if (vertexCheck==true && isPoly==true) { //頂点数チェック対象でポリデータの場合
					// The vertex test runs only on poly layers; for example, with "3 or more"
					// selected, a part of 2 vertices is skipped while one of 5 passes.
					int count = ((SHPPolyline)shpElems[e]).getCount();
					if (vertexIsSelectedList[0] == true) {
						if (count != 2) {continue;}
					}
					else if (vertexIsSelectedList[1] == true) {
						if (count < 3) {continue;}
					}
					else if (vertexIsSelectedList[2] == true) {
						if (count < 7) {continue;}
					}
				}
				
				// ----------
				
				if (isNoAdd) {
					isNoAdd = false;
				}
	
				// 閉合状態 ------------------------------
				if (conditionInnerCircumference == true) { //閉合状態条件がtrueの場合
					// On polygon layers, parts with a 2D area of zero or less are skipped; parts
					// of other layers pass this test unchanged.
					if (shpData.isPolygon()) { //面データの場合
						double area2D = ((SHPPolyline)shpElems[e]).getArea2D();
						if (area2D <= 0) {
							continue;
						}
					}
				}
					
				// ＜新規＞ 外周長(最小｜最大) ------------------------------
				
				if (lengthPolyMin==true && isPoly==true) { //ポリライン長が最小値以下の場合
					// Only parts at or below the minimum length are kept, and their formatted
					// length is appended to the message; with a minimum of 1.0, a part of length
					// 0.85 is kept and a part of length 1.2 is skipped.
					double len = ((SHPPolyline)shpElems[e]).getLength2D();
					if (len <= lengthMinMeter) {
						String lenStr = Fmt.fmt(len, 3);
						message += " 長さ(2D)=" + lenStr;
					}
					else {
						continue;
					}
				}
				
				// ----------
				// 処理実行
				
				partCount++;
				// Record and part numbers are shown 1-based; for r=3 and e=1 in a record with 3
				// parts, the text shows レコード=4 パート=2/3.
				String text = "";
				text += shpData.getFileName();
				text += " レコード=" + (r + 1);
				text += " パート=" + (e + 1) + "/" + shpElems.length;
				text += " " + shpElems[e].getAttributeMessage();
				text += message; // メッセージの付加
				
				index++;
				// The pre-deletion state is stored before setDeleted, so the undo step can restore
				// the part.
				if (processDelete) {
					// 確認情報への登録
					checkInfoConfirm.addInfo(index, "削除 " + text, shpElems[e], shpElems[e].getReferPoint());
					// undoへの登録
					shpElems[e].storeState(stateEdit.getPreState());
					// 削除
					shpElems[e].setDeleted(true);
				}
				else {
					// 参照情報への登録
					checkInfoChecked.addInfo(index, text, shpElems[e], shpElems[e].getReferPoint());
				}
			}
		}
		// 終了メッセージ ----------------------------------------------------
		
		if (processDelete) {
			landReport.report(Reportable.REPORT, shpData.getFileName() + " " + partCount + "個のパートを削除しました");
		}
		else {
			landReport.report(Reportable.REPORT, shpData.getFileName() + " " + partCount + "個のパートをリストアップしました");
		}
	}
	
	/** 3-1 複数リングJudge */
	private SHPElem[] selectOuterPolygon(SHPElem[] shpElems) {
		
		// 外回りカウント ----------
		
		int count = 0;
		for (int i = 0; i < shpElems.length; i++) {
			if (((SHPPolyline)shpElems[i]).getArea2D() < 0) {
				count++;
			}
		}
		if (count <= 1) { //外回りが無い or 1個の場合
			return null;
		}
		
		// 外回りの記憶 ----------
		
		SHPElem[] newShpElems = new SHPElem[count];
		count = 0;
		for (int i = 0; i < shpElems.length; i++) {
			SHPPolyline shpPolyline = (SHPPolyline)shpElems[i];
			if (shpPolyline.getArea2D() < 0) {
				newShpElems[count++] = shpPolyline;
			}
		}
		
		return newShpElems;
	}
}
