/*
 * Restores blank zoning values in one or more new-operation shape files from one old-operation
 * shape file. actionPerformed checks that at least two shape datasets are open and lets the reused
 * modal dialog pick one old file and several new ones. It then confirms that each chosen file has
 * the zoning field and hands the work to a background thread. process0 runs recover on each new
 * file in turn, gathering records with no containing old record into one coordinate list, restored
 * records into another, and every change into one undoable edit.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * ゾーニングの復元(高知県)<br>
 * 新施業の[ゾーニング](と[TABLE065])が空白か0のものに、内部点を含む旧施業の値を入れる。
 */
public class ForestKouchiRecoverZoningAction extends MeasurableAction {
	private static final String MENU_NAME = "ゾーニングの復元";

	private static final String FIELD_ZONING = "ゾーニング";

	private static final String FIELD_TABLE065 = "TABLE065";

	private AppMediator appMediator;

	private ForestKouchiRecoverZoningDialog forestKouchiRecoverZoningDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestKouchiRecoverZoningAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	 * アクション実行
	 *
	 * @param e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		} else if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "新施業と旧施業のシェープファイルが必要です");
			return;
		}
		// The dialog's lists are filled from this array in the same order, so the indices it
		// returns later index straight into shpDataArray.
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first run; later runs reuse it and
		// only refresh its lists.
		if (forestKouchiRecoverZoningDialog == null) {
			forestKouchiRecoverZoningDialog = new ForestKouchiRecoverZoningDialog(MENU_NAME, appMediator);
			forestKouchiRecoverZoningDialog.initialize(fileNames);
			forestKouchiRecoverZoningDialog.pack();
			forestKouchiRecoverZoningDialog.setLocationToCenter(landFrame);
		} else {
			forestKouchiRecoverZoningDialog.initialize(fileNames);
		}
		// The dialog is modal, so this returns only after it is disposed by OK or Cancel or
		// closed.
		forestKouchiRecoverZoningDialog.show();
		if (!forestKouchiRecoverZoningDialog.isOK()) {
			return;
		}
		final SHPData shpDataOld = shpDataArray[forestKouchiRecoverZoningDialog.getIndexSegyouOld()];
		int[] indexNew = forestKouchiRecoverZoningDialog.getIndexSegyouNew();
		final SHPData[] shpDataNew = new SHPData[indexNew.length];
		// The loop runs one step past indexNew.length: step 0 checks the old data and steps 1..n
		// check the new data at indexNew[i - 1]. Every chosen file must have the zoning field
		// before any record is changed.
		for (int i = 0; i <= indexNew.length; i++) {
			SHPData shpData = (i == 0) ? shpDataOld : shpDataArray[indexNew[i - 1]];
			if (!shpData.getDbfData().hasFieldName(FIELD_ZONING)) {
				appMediator.showWarningDialog(MENU_NAME, shpData.getFileName() + "にはフィールド[" + FIELD_ZONING + "]がありません");
				return;
			}
			if (i > 0) {
				shpDataNew[i - 1] = shpData;
			}
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The work runs off the event thread so the window can keep repainting; the final arrays
		// are captured by the anonymous Runnable.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataNew, shpDataOld);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataNew 新施業のシェープデータ
	 * @param shpDataOld 旧施業のシェープデータ
	 */
	private void process0(SHPData[] shpDataNew, SHPData shpDataOld) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "新施業のゾーニング";
			CheckInfo checkInfo = new CheckInfo(1000);
			CheckInfo confirmInfo = new CheckInfo(1000);
			Vector3d offsetVector = appMediator.getOffsetVector();
			// One edit gathers the earlier state of every record changed in all chosen files, so
			// one undo step covers the whole run.
			GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(offsetVector), MENU_NAME);
			// measureCanceled is tested only here, between files; recover never checks it, so a
			// file already started is always finished.
			for (int i = 0; i < shpDataNew.length && !measureCanceled; i++) {
				measureString1 = shpDataNew[i].getFileName();
				int count = recover(shpDataNew[i], shpDataOld, checkInfo, confirmInfo, edit, landReport);
				landReport.report(Reportable.REPORT, shpDataNew[i].getFileName() + "のゾーニングを復元したレコードの数=" + count);
			}
			if (measureCanceled) {
				landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
			} else {
				// Records with no containing old record go to setCheckInfoChecked1 and restored
				// records to setCheckInfoConfirm. The checked list panel is shown if it has
				// entries, otherwise the confirm panel.
				appMediator.setCheckInfoChecked2(null);
				appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
				appMediator.setCheckInfoConfirm(confirmInfo);
				if (checkInfo.size() > 0) {
					appMediator.popCoordListPanelChecked1();
				} else if (confirmInfo.size() > 0) {
					appMediator.popCoordListPanelConfirm();
				}
			}
			if (!edit.isEmpty()) {
				edit.end();
				appMediator.addUndoableEdit(edit, false);
			}
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");
			appMediator.showReportLastRow();
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so it becomes true on every exit from the try block, including the
			// memory-error path.
			measureProcessDone = true;
		}
	}
	/**
	 * 新施業の空白か0のゾーニングを、内部点を含む旧施業から復元する
	 *
	 * @param shpDataNew 新施業のシェープデータ
	 * @param shpDataOld 旧施業のシェープデータ
	 * @param checkInfo 旧施業が見つからない新施業を加える座標リスト
	 * @param confirmInfo 復元した新施業を加える座標リスト
	 * @param edit 取り消し用の編集
	 * @param reportable 報告先
	 * @return 復元したレコードの数
	 */
	static int recover(SHPData shpDataNew, SHPData shpDataOld, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit edit, Reportable reportable) {
		// Only alive records take part. A null array from either side stops with a warning and 0,
		// while an empty array simply yields 0.
		SHPRecord[] recordsNew = shpDataNew.getRecordArrayAlive();
		SHPRecord[] recordsOld = shpDataOld.getRecordArrayAlive();
		if (recordsNew == null || recordsOld == null) {
			reportable.report(Reportable.WARNING, "新施業あるいは旧施業にレコードがありません");
			return 0;
		}
		// TABLE065 is read and written only when both files have it; otherwise only zoning is
		// considered.
		boolean hasTable065 = shpDataNew.getDbfData().hasFieldName(FIELD_TABLE065)
			&& shpDataOld.getDbfData().hasFieldName(FIELD_TABLE065);
		RectChecker rectChecker = ForestUtil.createRectChecker(recordsOld);
		int count = 0;
		for (int i = 0; i < recordsNew.length; i++) {
			SHPRecord recordNew = recordsNew[i];
			// A field counts as blank when its integer value is 0. Example: zoning 0 and TABLE065
			// 5 give blankZoning true and blankTable065 false, so the record is looked up.
			boolean blankZoning = recordNew.getAttributeInt(FIELD_ZONING) == 0;
			boolean blankTable065 = hasTable065 && recordNew.getAttributeInt(FIELD_TABLE065) == 0;
			if (!blankZoning && !blankTable065) {
				continue;
			}
			// The old record is found from the new record's inside point; when none contains it,
			// the record goes to checkInfo and stays unchanged.
			SHPRecord recordOld = ForestUtil.getRecordContaining(rectChecker, recordNew.getInsidePoint());
			if (recordOld == null) {
				checkInfo.addInfo(checkInfo.size() + 1, shpDataNew.getFileName() + " ゾーニングが空白で、含む旧施業がありません レコード番号="
					+ recordNew.getRecordNumber(), recordNew.getFirstAliveElem(), recordNew.getInsidePoint());
				continue;
			}
			int zoning = recordOld.getAttributeInt(FIELD_ZONING);
			int table065 = hasTable065 ? recordOld.getAttributeInt(FIELD_TABLE065) : 0;
			// Only blank fields whose old value is non-zero are copied. Continuing the example, an
			// old record with zoning 3 and TABLE065 7 sets only zoning to 3. An old zoning of 0
			// would skip the record without adding it to either list.
			boolean setZoning = blankZoning && zoning != 0;
			boolean setTable065 = blankTable065 && table065 != 0;
			if (!setZoning && !setTable065) {
				continue;
			}
			// The state is stored before the attributes change so the edit can bring back the
			// earlier values.
			recordNew.storeState(edit.getPreState());
			String message = "";
			if (setZoning) {
				recordNew.setAttributeInt(FIELD_ZONING, zoning);
				message += " [" + FIELD_ZONING + "]=" + zoning;
			}
			if (setTable065) {
				recordNew.setAttributeInt(FIELD_TABLE065, table065);
				message += " [" + FIELD_TABLE065 + "]=" + table065;
			}
			// count is the number of records changed, not fields; a record with both fields
			// restored counts once.
			count++;
			confirmInfo.addInfo(confirmInfo.size() + 1, shpDataNew.getFileName() + " 旧施業から復元" + message
				+ " レコード番号=" + recordNew.getRecordNumber(), recordNew.getFirstAliveElem(), recordNew.getInsidePoint());
		}
		return count;
	}
}
