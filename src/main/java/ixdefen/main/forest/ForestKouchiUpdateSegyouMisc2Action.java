/*
 * Runs a batch cleanup over shapefile layers that the user picks in a dialog. The action first
 * checks that shape data is loaded and that each chosen file has the fields 地籍_字 and 氏名, then
 * hands the work to a new thread. That thread shows a wait cursor and a progress monitor, and runs
 * up to three optional kinds of passes over the alive records: half-width katakana conversion,
 * adding one to integer values in five TABLE fields, and a 甲乙丙 conversion of the lot-number
 * fields. Before each record is changed, its state is stored into one shared GeoStateEdit, and an
 * entry is added to a confirm list. Afterwards the lists go to the mediator, the edit is
 * registered for undo, and the views are redrawn.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose progress fields (measureString0, measureCountAll, measureCountCurrent) are
 * written by the worker thread and read by the MonitorMulti it starts; measureCanceled is polled
 * to stop work.
 */
public class ForestKouchiUpdateSegyouMisc2Action extends MeasurableAction {

	/**
	 * Used as the action label (with "..." appended), the dialog title and the prefix of report
	 * and status bar messages.
	 */
	static final String MENU_NAME = "新施業データ更新2";
	private static final int RECTANGLE_PER_TILE = 30;

	private AppMediator appMediator;
	/**
	 * Created on the first run and kept, so later runs reuse the same window and only
	 * re-initialize it with the current file names.
	 */
	private ForestKouchiUpdateSegyouMisc2Dialog forestKouchiUpdateSegyouMisc2Dialog;
	private int consecutiveChecked;
	/**
	 * Counts confirm-list entries within one pass over one file; it is reset to zero at the start
	 * of every file pass.
	 */
	private int consecutiveConfirm;

	public ForestKouchiUpdateSegyouMisc2Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		super.measureInitialize();

		// SHPDataが読み込まれているか
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array and an empty array get different warnings; both end the action before any
		// dialog is shown.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		if (shpDataArray.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "新施業のシェープファイルが必要です");
			return;
		}
		// fileNames is built in the same order as shpDataArray, so the indices the dialog returns
		// can be used directly against shpDataArray below.
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}

		// ダイアログ表示
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		if (forestKouchiUpdateSegyouMisc2Dialog == null) {
			forestKouchiUpdateSegyouMisc2Dialog = new ForestKouchiUpdateSegyouMisc2Dialog(MENU_NAME, appMediator, landFrame);
			forestKouchiUpdateSegyouMisc2Dialog.initialize(fileNames);
			forestKouchiUpdateSegyouMisc2Dialog.pack();
			forestKouchiUpdateSegyouMisc2Dialog.setLocationToCenter(landFrame);
		} else {
			forestKouchiUpdateSegyouMisc2Dialog.initialize(fileNames);
		}
		forestKouchiUpdateSegyouMisc2Dialog.show();
		// Returning here leaves all data untouched; no thread is started.
		if (!forestKouchiUpdateSegyouMisc2Dialog.isOK()) {
			return;
		}

		// 入力チェック
		final SHPData[] shpDataSegyouNew;
		{
			// The dialog's selected indices map back into shpDataArray in the order the user chose
			// them.
			int[] indexSegyouNew = forestKouchiUpdateSegyouMisc2Dialog.getIndexSegyouNew();
			shpDataSegyouNew = new SHPData[indexSegyouNew.length];
			for (int i = 0; i < indexSegyouNew.length; i++) {
				shpDataSegyouNew[i] = shpDataArray[indexSegyouNew[i]];
			}
			// Every selected file is validated before any work starts, so the first missing field
			// aborts the whole action and no file is partly edited.
			for (int i = 0; i < shpDataSegyouNew.length; i++) {
				if (!shpDataSegyouNew[i].getDbfData().hasFieldName("地籍_字")) {
					appMediator.showWarningDialog(MENU_NAME, shpDataSegyouNew[i].getFileName() + "にはフィールド「地籍_字」がありません");
					return;
				}
				if (!shpDataSegyouNew[i].getDbfData().hasFieldName("氏名")) {
					appMediator.showWarningDialog(MENU_NAME, shpDataSegyouNew[i].getFileName() + "にはフィールド「氏名」がありません");
					return;
				}
			}
		}

		// 次のメッセージが出ないようにする
		appMediator.messageToStatusbar(null);

		// 別スレッドで実行
		spawn(shpDataSegyouNew);
	}

	/**
	 * The array is final so the anonymous Runnable can capture it; the event thread returns at
	 * once while a plain new thread does the work.
	 */
	private void spawn(final SHPData[] shpDataSegyouNew) {
		Runnable runnable = new Runnable() {
			public void run() {
				runProcess(shpDataSegyouNew);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * The old cursor is restored and measureProcessDone is set in finally, so the monitor ends
	 * even when processAll fails. Only OutOfMemoryError is caught and reported; other throwables
	 * still pass through the finally block.
	 */
	private void runProcess(SHPData[] shpDataSegyouNew) {
		// カーソル砂時計
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The monitor is given this action so it can read the progress fields that processRecords
		// updates.
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
		try {
			processAll(shpDataSegyouNew);

		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// カーソル砂時計
			landFrame.setCursor(cursorOld);
			// モニタ終了
			measureProcessDone = true;
		}
	}

	private void processAll(SHPData[] shpDataSegyouNew) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		// 開始
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// 新施業と対象地積のチェックリスト
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		// 新施業と対象地積の確認リスト
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		// 更新時のオフセットベクトル
		Vector3d offsetVector = appMediator.getOffsetVector();
		// 情報
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// アンドゥ用の編集データ
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// メインの処理
		processRecords(shpDataSegyouNew, checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		// On cancel the lists are not handed over, but the undo edit below is still ended and
		// registered, so records changed before the cancel stay changed and can be undone.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");

		} else {
			// スレッドからCheckInfoを渡す
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);

			// リスト表示
			if (checkInfoChecked1.size() > 0) {
				appMediator.popCoordListPanelChecked1();

			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		// 終了・アンドゥ設定
		geoStateEdit.end();
		// Undo registration and the redraw happen only when at least one record state was stored.
		if (!geoStateEdit.isEmpty()) {
			appMediator.addUndoableEdit(geoStateEdit, false);
			// 再描画
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * Pass order is fixed: 地籍_字 for all files, then 氏名 for all files, then each TABLE field per
	 * file, then 地籍_親番 and 地籍_枝番 for all files. Each pass sets a new progress label and total, and
	 * a cancel returns at once, skipping all later passes.
	 */
	private void processRecords(SHPData[] shpDataSegyouNew, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();

		// 地籍_字と氏名を半角カタカナに変更
		if (forestKouchiUpdateSegyouMisc2Dialog.isToHalfKatakana()) {
			for (int s = 0; s < shpDataSegyouNew.length; s++) {
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				// A file with no alive records is skipped without a warning.
				SHPRecord[] shpRecords = shpDataSegyouNew[s].getRecordArrayAlive();
				if (shpRecords == null) {
					continue;
				}
				measureString0 = "半角カタカナへ [地籍_字] " + shpDataSegyouNew[s].getFileName();
				// The total is per file, so the progress count restarts at zero for every file and
				// field pass.
				measureCountAll = shpRecords.length;
				for (int i = 0; i < shpRecords.length; i++) {
					// The cancel flag is tested before each record and ends all files and passes.
					if (measureCanceled) {
						return;
					}
					measureCountCurrent = i;
					processToHalfKatakana("地籍_字", shpRecords[i], checkInfoChecked1, checkInfoConfirm, geoStateEdit);
				}
			}
			for (int s = 0; s < shpDataSegyouNew.length; s++) {
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				SHPRecord[] shpRecords = shpDataSegyouNew[s].getRecordArrayAlive();
				if (shpRecords == null) {
					continue;
				}
				measureString0 = "半角カタカナへ [氏名] " + shpDataSegyouNew[s].getFileName();
				measureCountAll = shpRecords.length;
				for (int i = 0; i < shpRecords.length; i++) {
					if (measureCanceled) {
						return;
					}
					measureCountCurrent = i;
					processToHalfKatakana("氏名", shpRecords[i], checkInfoChecked1, checkInfoConfirm, geoStateEdit);
				}
			}
		}

		// 齢級を+1
		if (forestKouchiUpdateSegyouMisc2Dialog.isIncrementAge()) {
			// Files are not checked for these fields up front; a missing field only adds a warning
			// to the report, and the other fields and files are still processed.
			String[] fieldNames = new String[] { "TABLE025", "TABLE035", "TABLE045", "TABLE077", "TABLE087" };
			for (int s = 0; s < shpDataSegyouNew.length; s++) {
				for (int f = 0; f < fieldNames.length; f++) {
					if (shpDataSegyouNew[s].getDbfData().hasFieldName(fieldNames[f])) {
						consecutiveChecked = 0;
						consecutiveConfirm = 0;
						SHPRecord[] shpRecords = shpDataSegyouNew[s].getRecordArrayAlive();
						if (shpRecords == null) {
							// Inside the field loop this moves on to the next field of the same
							// file, not to the next file.
							continue;
						}
						measureString0 = "[" + fieldNames[f] + "]の値を+1 " + shpDataSegyouNew[s].getFileName();
						measureCountAll = shpRecords.length;
						for (int i = 0; i < shpRecords.length; i++) {
							if (measureCanceled) {
								return;
							}
							measureCountCurrent = i;
							processIncrementAge(fieldNames[f], shpRecords[i], checkInfoChecked1, checkInfoConfirm, geoStateEdit);
						}
					} else {
						landReport.report(Reportable.WARNING, shpDataSegyouNew[s].getFileName() + "にはフィールド[" + fieldNames[f] + "]がありません");
					}
				}
			}
		}

		// 甲乙丙を半角カタカナへ
		if (forestKouchiUpdateSegyouMisc2Dialog.isKouOtsuHei()) {
			for (int s = 0; s < shpDataSegyouNew.length; s++) {
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				SHPRecord[] shpRecords = shpDataSegyouNew[s].getRecordArrayAlive();
				if (shpRecords == null) {
					continue;
				}
				measureString0 = "[地籍_親番]の甲乙丙を半角カタカナにする" + shpDataSegyouNew[s].getFileName();
				measureCountAll = shpRecords.length;
				for (int i = 0; i < shpRecords.length; i++) {
					if (measureCanceled) {
						return;
					}
					measureCountCurrent = i;
					processKouOtsuHei("地籍_親番", shpRecords[i], checkInfoChecked1, checkInfoConfirm, geoStateEdit);
				}
			}
			for (int s = 0; s < shpDataSegyouNew.length; s++) {
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				SHPRecord[] shpRecords = shpDataSegyouNew[s].getRecordArrayAlive();
				if (shpRecords == null) {
					continue;
				}
				measureString0 = "[地籍_枝番]の甲乙丙を半角カタカナにする" + shpDataSegyouNew[s].getFileName();
				measureCountAll = shpRecords.length;
				for (int i = 0; i < shpRecords.length; i++) {
					if (measureCanceled) {
						return;
					}
					measureCountCurrent = i;
					processKouOtsuHei("地籍_枝番", shpRecords[i], checkInfoChecked1, checkInfoConfirm, geoStateEdit);
				}
			}
		}
	}

	/**
	 * Leaves the record alone when the value is null or empty, or when conversion gives null or
	 * empty (that case is also logged). It writes only when the converted text differs, so a value
	 * that is already converted adds no undo state and no list entry. The state is stored before
	 * setAttributeString, so undo sees the old value.
	 */
	private void processToHalfKatakana(String fieldName, SHPRecord targetRecord, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		String stringOld = targetRecord.getAttributeString(fieldName);
		if (stringOld == null || stringOld.length() == 0) {
			return;
		}

		// 半角カタカナへ変換
		String stringNew = StringUtil.getHalfKatakana(stringOld);
		if (stringNew == null || stringNew.length() == 0) {
			Chk.wrt("ForestKouchiUpdateSegyouMisc2Action::processToHalfKatakana null stringNew");
			return;
		}
		if (stringNew.compareTo(stringOld) != 0) {
			// 文字列操作をアンドゥ可能にする
			targetRecord.storeState(geoStateEdit.getPreState());
			// 値の変更
			targetRecord.setAttributeString(fieldName, stringNew);
			// 確認リストに送る
			boolean decimate = AppOpt.hide(consecutiveConfirm++);
			// The counter is read after the increment, so the first change in a pass is entry 1,
			// the next is entry 2, and so on; the pre-increment value went to AppOpt.hide.
			checkInfoConfirm.addInfo(consecutiveConfirm, "新施業の[" + fieldName + "]を[" + stringOld + "]から[" + stringNew + "]へ変更" + SHPApplicationUtil.getInfoString(targetRecord, decimate), targetRecord
					.getFirstAliveElem(), targetRecord.getInsidePoint());
		}
	}

	/**
	 * Only values that pass isIntegerNumber and parse to a value above zero are changed: "3"
	 * becomes 4, while "0", "-2", "abc" and "" are left alone. The new value is written with
	 * setAttributeInt, and each changed record gets one confirm entry showing the old and new
	 * numbers.
	 */
	private void processIncrementAge(String fieldName, SHPRecord targetRecord, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		String valueOld = targetRecord.getAttributeString(fieldName);
		if (valueOld == null || valueOld.length() == 0) {
			return;
		}
		// 整数でない場合
		if (!StringUtil.isIntegerNumber(valueOld)) {
			return;
		}
		// 整数値で0以下の場合
		int intValue = StringUtil.parseInt(valueOld);
		if (intValue <= 0) {
			return;
		}
		// 文字列操作をアンドゥ可能にする
		targetRecord.storeState(geoStateEdit.getPreState());
		// 値の変更
		targetRecord.setAttributeInt(fieldName, intValue + 1);
		// 確認リストに送る
		boolean decimate = AppOpt.hide(consecutiveConfirm++);
		checkInfoConfirm.addInfo(consecutiveConfirm, "新施業の[" + fieldName + "]の値を[" + intValue + "]から[" + (intValue + 1) + "]へ変更" + SHPApplicationUtil.getInfoString(targetRecord, decimate),
				targetRecord.getFirstAliveElem(), targetRecord.getInsidePoint());
	}

	private SHPRecord searchChiseki(Point3d centerPoint, RectChecker recordChecker) {
		ArrayList checkedRectArrayList = new ArrayList(10);
		int checkedCount = recordChecker.getRectByPoint(centerPoint.x, centerPoint.y, checkedRectArrayList);
		for (int c = 0; c < checkedCount; c++) {
			Rect2s checkedRect = (Rect2s) checkedRectArrayList.get(c);
			SHPRecord sameReocrd = (SHPRecord) checkedRect.getSource();
			if (sameReocrd.isInsideAngle(centerPoint.x, centerPoint.y, false)) {
				return sameReocrd;
			}
		}
		return null;
	}

	private SHPRecord searchSegyouOld(Point3d centerPoint, RectChecker segyouOldRecordChecker) {
		ArrayList checkedRectArrayList = new ArrayList(10);
		int checkedCount = segyouOldRecordChecker.getRectByPoint(centerPoint.x, centerPoint.y, checkedRectArrayList);
		for (int c = 0; c < checkedCount; c++) {
			Rect2s checkedRect = (Rect2s) checkedRectArrayList.get(c);
			SHPRecord sameReocrd = (SHPRecord) checkedRect.getSource();
			if (sameReocrd.isInsideAngle(centerPoint.x, centerPoint.y, false)) {
				return sameReocrd;
			}
		}
		return null;
	}

	/**
	 * 引数のSHPDataの外接矩形で、RectCheckerを生成する
	 */
	private RectChecker createRectChecker(SHPData shpData) {
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			appMediator.showWarningDialog("新施業データ更新2", "地籍のポリゴンがありません");
			return null;
		}
		Rect2d rectTemp = (Rect2d) shpData.getFileRect().clone();
		RectChecker rectChecker = new RectChecker(rectTemp, shpRecords.length, RECTANGLE_PER_TILE);
		Rect2d rectLineString = new Rect2d();
		for (int i = 0; i < shpRecords.length; i++) {
			shpRecords[i].getRectangle(rectLineString);
			rectChecker.addRect(rectLineString.minX, rectLineString.minY, rectLineString.maxX, rectLineString.maxY, shpRecords[i]);
		}
		return rectChecker;
	}

	/**
	 * 全SHPDataを合わせた外接矩形で、RectCheckerを生成する
	 */
	private RectChecker createRectChecker(SHPData[] shpData) {
		Rect2d rectTemp = (Rect2d) shpData[0].getFileRect().clone();
		int recordCount = shpData[0].getRecordCountAlive();
		for (int s = 1; s < shpData.length; s++) {
			rectTemp.expand((Rect2d) shpData[s].getFileRect().clone());
			recordCount += shpData[s].getRecordCountAlive();
		}
		RectChecker rectChecker = new RectChecker(rectTemp, recordCount, RECTANGLE_PER_TILE);
		Rect2d rectLineString = new Rect2d();
		for (int s = 0; s < shpData.length; s++) {
			SHPRecord[] shpRecords = shpData[s].getRecordArrayAlive();
			if (shpRecords == null) {
				continue;
			}
			for (int i = 0; i < shpRecords.length; i++) {
				shpRecords[i].getRectangle(rectLineString);
				rectChecker.addRect(rectLineString.minX, rectLineString.minY, rectLineString.maxX, rectLineString.maxY, shpRecords[i]);
			}
		}
		return rectChecker;
	}

	/**
	 * Works like processToHalfKatakana but uses getHalfKataKouOtsuHei, and when the conversion
	 * gives null or empty it returns without logging.
	 */
	private void processKouOtsuHei(String fieldName, SHPRecord targetRecord, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		String stringOld = targetRecord.getAttributeString(fieldName);
		if (stringOld == null || stringOld.length() == 0) {
			return;
		}

		// 半角カタカナへ変換
		String stringNew = StringUtil.getHalfKataKouOtsuHei(stringOld);
		if (stringNew == null || stringNew.length() == 0) {
			return;
		}
		if (stringNew.compareTo(stringOld) != 0) {
			// 文字列操作をアンドゥ可能にする
			targetRecord.storeState(geoStateEdit.getPreState());
			// 値の変更
			targetRecord.setAttributeString(fieldName, stringNew);
			// 確認リストに送る
			boolean decimate = AppOpt.hide(consecutiveConfirm++);
			checkInfoConfirm.addInfo(consecutiveConfirm, "新施業の[" + fieldName + "]を[" + stringOld + "]から[" + stringNew + "]へ変更" + SHPApplicationUtil.getInfoString(targetRecord, decimate), targetRecord
					.getFirstAliveElem(), targetRecord.getInsidePoint());
		}
	}
}
