/*
 * Menu action that, for the chosen shapefiles, prefixes 13-character OLDOID values with "0" and
 * blanks attribute fields whose value is exactly "0". actionPerformed checks the data and the
 * dialog selection, then spawn runs process0 through process5 on a new thread. Before each change,
 * the record's state is stored into one GeoStateEdit, so the whole run is registered as a single
 * undoable edit. Records whose OLDOID was padded go to the confirm check list, and each file's
 * report ends with a count of the "0" values left in each field.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class ForestMiyazakiRecoverZeroToBlankAction extends MeasurableAction {

	static final String MENU_NAME = "新小班の「0」を空白にする";

	private AppMediator appMediator;
	private ForestMiyazakiRecoverZeroToBlankDialog forestMiyazakiRecoverZeroToBlankDialog;

	private int consecutiveChecked;
	/**
	 * Per-file counter, reset in process3, raised once for each record whose OLDOID is padded; it
	 * also numbers the confirm-list entries.
	 */
	private int consecutiveConfirm;

	public ForestMiyazakiRecoverZeroToBlankAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//計測スタート
		super.measureInitialize();

		LandReport landReport = appMediator.getLandReport();

		//データチェック
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME,
					"シェープデータがありません"
			);
			return;
		}
		// Both checks must pass before the dialog is built, because the dialog lists every loaded
		// file's name.
		if (shpDataArray.length < 1) {
			appMediator.showWarningDialog(MENU_NAME,
					"新小班のシェープファイルが必要です"
			);
			return;
		}

		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++)
			fileNames[i] = shpDataArray[i].getFileName();

		//ダイアログ表示と選択
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later runs just refill it with the
		// current file names, so it keeps its last position.
		if (forestMiyazakiRecoverZeroToBlankDialog == null) {
			forestMiyazakiRecoverZeroToBlankDialog = new ForestMiyazakiRecoverZeroToBlankDialog(MENU_NAME, appMediator, landFrame);
			forestMiyazakiRecoverZeroToBlankDialog.initialize(fileNames);
			forestMiyazakiRecoverZeroToBlankDialog.pack();
			forestMiyazakiRecoverZeroToBlankDialog.setLocationToCenter(landFrame);
		} else {
			forestMiyazakiRecoverZeroToBlankDialog.initialize(fileNames);
		}
		forestMiyazakiRecoverZeroToBlankDialog.show();

		if (!forestMiyazakiRecoverZeroToBlankDialog.isOK()) return;

		int[] indexShouhanNew = forestMiyazakiRecoverZeroToBlankDialog.getIndexShouhanNew();
		// Cancelling or selecting nothing ends the action before any data is touched.
		if (indexShouhanNew == null || indexShouhanNew.length == 0) return;

		SHPData[] datas = new SHPData[indexShouhanNew.length];
		for (int i = 0; i < indexShouhanNew.length; i++) {
			datas[i] = shpDataArray[indexShouhanNew[i]];
		}

		//データチェック
		boolean b = true;
		// The loop does not stop at the first missing field, so every missing field in every
		// selected file is reported before the action returns.
		for (int i = 0; i < datas.length; i++) {
			DBFData dbfData = datas[i].getDbfData();
			if (!dbfData.hasFieldName("OLDOID")) {
				landReport.report(Reportable.WARNING, datas[i].getFileName() + "には[OLDOID]がありません");
				b = false;
			}
			if (!dbfData.hasFieldName("森林簿行数")) {
				landReport.report(Reportable.WARNING, datas[i].getFileName() + "には[森林簿行数]がありません");
				b = false;
			}
		}
		if (b == false) return;

		//ステータスバーをクリア
		appMediator.messageToStatusbar(null);

		//スレッドスタート
		spawn(datas);
	}

	/**
	 * Runs the work on a plain new thread, so actionPerformed returns at once.
	 */
	private void spawn(final SHPData[] datas) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				process0(datas);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	private void process0(SHPData[] datas) {
		//カーソル
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor1 = landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it, even after an
		// OutOfMemoryError.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		//プログレスバー
		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
		monitorMulti.spawn(appMediator.getLandFrame());

		try {
			//処理
			process1(datas);
		} catch (OutOfMemoryError e) {
			//メモリアウト
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			//カーソルを戻す
			landFrame.setCursor(cursor1);
			//monitor
			measureProcessDone = true;
		}
	}

	private void process1(SHPData[] datas) {
		//計測スタート
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// 処理
		CheckInfo checkInfo1 = new CheckInfo(1000);
		// checkInfo2 receives one entry per record whose OLDOID was padded; both lists are handed
		// to the mediator once processing completes without cancellation.
		CheckInfo checkInfo2 = new CheckInfo(1000);

		// UndoEdit構築
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// 処理
		process2(datas, checkInfo1, checkInfo2, geoStateEdit);

		if (measureCanceled) {
		    landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			//edit
			appMediator.setCheckInfoChecked2(null);
			// The checked2 list is cleared and checked1 is replaced, so lists left by an earlier
			// action are not shown with this one's results.
			appMediator.setCheckInfoChecked1(checkInfo1, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfo2);
			if (checkInfo1.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (checkInfo2.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();

		//undoinfo更新
		geoStateEdit.end();
		if (!geoStateEdit.isEmpty()) {
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		//終了処理
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	private void process2(SHPData[] datas, CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit geoStateEdit) {
		for (int i = 0; i < datas.length; i++) {
			process3(datas[i], checkInfo1, checkInfo2, geoStateEdit);
		}
	}

	private void process3(SHPData shpData, CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();

		// Counters restart for each file, so confirm-list numbering and the reported record count
		// are per file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) return;

		//shp
		landReport.report(Reportable.REPORT, shpData.getFileName() + "…");
		measureString0 = shpData.getFileName();
		// measureCountAll and measureCountCurrent feed the progress monitor; records are passed to
		// process4 numbered from 1.
		measureCountAll = shpRecordArray.length;
		for (int j = 0; j < shpRecordArray.length; j++) {
			measureCountCurrent = j;
			process4(j + 1, shpRecordArray[j], checkInfo1, checkInfo2, geoStateEdit);
		}
		//finish
		landReport.report(Reportable.REPORT, "フィールドを変更したレコード数=" + consecutiveConfirm);

		//フィールド名
		String[] fieldNames = shpData.getDbfData().getFieldNames();
		landReport.report(Reportable.REPORT, "フィールド名別に、値が「0」のフィールドの数…");
		measureString0 = shpData.getFileName() + " 確認";
		measureCountAll = fieldNames.length;
		// This pass runs after the replacements, so it counts "0" values still left, for example
		// in fields outside the fixed list. A field with 3 such records is reported as its 1-based
		// column with count 3.
		for (int i = 0; i < fieldNames.length; i++) {
			measureCountCurrent = i;
			int cnt2 = 0;
			for (int j = 0; j < shpRecordArray.length; j++) {
				String stringValue = shpRecordArray[j].getAttributeString(fieldNames[i]);
				if (stringValue != null && stringValue.compareTo("0") == 0) {
					cnt2++;
				}
			}
			if (cnt2 > 0) {
				landReport.report(Reportable.REPORT, "列=" + (i + 1) + " フィールド名=「" + fieldNames[i] + "」値が「0」のレコード数=" + cnt2);
			}
		}

	}

	private void process4(int recordNumber, SHPRecord shpRecord, CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();

		String comment = "";
		String comment3 = null;

		// OLDOID
		String oldOid1 = shpRecord.getAttributeString("OLDOID");
		// Only values exactly 13 characters long are padded, so "1234567890123" becomes
		// "01234567890123" (14 characters). A value that is already 14 characters is left alone,
		// so a second run does not pad it again.
		if (oldOid1 != null && oldOid1.length() == 13) {
			String oldOid2 = "0" + oldOid1;
			// The pre-state is stored before the attribute changes, so undo restores the old
			// value.
			shpRecord.storeState(geoStateEdit.getPreState());
			shpRecord.setAttributeString("OLDOID", oldOid2);
			comment = comment + " 「OLDOID」を「" + oldOid1 + "」から「" + oldOid2 + "に変更";
		}

		//'めがね線番' 森林外フラグ' 保安林フラグ'
		comment3 = process5("めがね線番", shpRecord, comment3, geoStateEdit);
		comment3 = process5("森林外フラグ", shpRecord, comment3, geoStateEdit);
		comment3 = process5("保安林フラグ", shpRecord, comment3, geoStateEdit);

		// Suffixes of the numbered field groups; each group's names are the prefix head followed
		// by one of these suffixes, and s[0] decides whether a group exists.
		String[] s = { "面積", "共有数", "混交歩合", "林齢", "疎密度", "蓄積", "成長量", "齢級", "ha当蓄積", "成長率", "植前面積", "植前樹種", "植前林齢", "植前疎密", "施面積１", "施面積２", "施面積３", "施面積４", "施面積５", "標伐期齢", "計画図番", "平均樹高", "利用伐期", "計画図番", };

		// Record numbers restart in each file, so this field list is written once at the start of
		// each file.
		if (recordNumber == 1) {
			landReport.report(Reportable.REPORT, "フィールドの内容が「0」ならば空白にするフィールド");
			landReport.report(Reportable.REPORT, " めがね線番");
			landReport.report(Reportable.REPORT, " 森林外フラグ");
			landReport.report(Reportable.REPORT, " 保安林フラグ");
			for (int i = 0; i < s.length; i++) {
				landReport.report(Reportable.REPORT, " nn" + s[i]);
			}
		}

		int cnt2 = 0;
		// Groups are scanned from i = 1 upward and the scan stops at the first head whose 面積 field
		// is missing, so a gap in the numbering hides all later groups.
		for (int i = 1; i < 99; i++) {
			String head = Fmt.fmtZero(i, 2);
			//nn面積
			String name = head + s[0];
			if (shpRecord.hasFieldName(name)) {
				//nn面積以下よすべきフィールドを確認
				for (int j = 0; j < s.length; j++) {
					if (process5(head + s[j], shpRecord, comment3, geoStateEdit) != null) {
						cnt2++;
					}
				}
			} else {
				break;
			}
		}
		if (cnt2 > 0) {
			comment3 = comment3 + " その他" + cnt2 + "個のフィールド";
		}

		//check info
		if (comment.length() > 0) {
			consecutiveConfirm++;
			//レコードの内部点
			Point3d center = shpRecord.getInsidePoint();
			SHPElem shpElem = shpRecord.getFirstAliveElem();
			String comment2 = shpRecord.getFileName();
			comment2 += " レコード番号=" + recordNumber;
			comment2 += comment;
			if (comment3 != null) {
				comment2 += "「" + comment3 + "」を「0」から空白に変更";
			}
			checkInfo2.addInfo(consecutiveConfirm, comment2, shpElem, center);
		}
	}

	/**
	 * Appends fieldName to the comma-separated comment3 only when the value is exactly "0"; values
	 * such as "00" or "0.0" are left unchanged. The comment3 passed in is returned unchanged when
	 * nothing is edited, so callers can chain calls, as in "めがね線番,保安林フラグ".
	 */
	private String process5(String fieldName, SHPRecord shpRecord, String comment3, GeoStateEdit geoStateEdit) {
		String value = shpRecord.getAttributeString(fieldName);
		if (value != null && value.compareTo("0") == 0) {
			shpRecord.storeState(geoStateEdit.getPreState());
			shpRecord.setAttributeString(fieldName, "");
			if (comment3 == null) {
				comment3 = fieldName;
			} else {
				comment3 = comment3 + "," + fieldName;
			}
		}
		return comment3;
	}

}
