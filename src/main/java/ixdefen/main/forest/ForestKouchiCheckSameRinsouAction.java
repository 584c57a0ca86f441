/*
 * Checks each live record of one or more compared shape files against a chosen base shape file. It
 * finds the base record whose geometry contains the record's inside point and compares the trimmed
 * values of a user-named attribute on both. actionPerformed runs on the event thread: it needs two
 * open files, shows the reused modal dialog, confirms that every chosen file has the field, and
 * starts a worker thread. process0 runs check once per compared file with one shared CheckInfo,
 * stops between files on cancel, and publishes the list only when not cancelled. check is static
 * and uses no instance state.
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
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * 林相一致のチェック(高知県)<br>
 * 施業ポリゴンの林相が、その内部点を含む新小班の林相と同じか調べる。林相のフィールド名はダイアログで指定する。
 */
public class ForestKouchiCheckSameRinsouAction extends MeasurableAction {
	private static final String MENU_NAME = "林相一致のチェック";

	private AppMediator appMediator;

	/**
	 * Built on first use and then reused, so its position and entries persist between runs.
	 */
	private ForestKouchiCheckSameRinsouDialog forestKouchiCheckSameRinsouDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestKouchiCheckSameRinsouAction(AppMediator appMediator) {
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
			// Fewer than two files cannot supply both a base file and a compared file.
			appMediator.showWarningDialog(MENU_NAME, "新小班と施業のシェープファイルが必要です");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first time, the dialog is filled, packed and centred; afterwards it is only
		// refilled, keeping the position the user left it at.
		if (forestKouchiCheckSameRinsouDialog == null) {
			forestKouchiCheckSameRinsouDialog = new ForestKouchiCheckSameRinsouDialog(MENU_NAME, appMediator);
			forestKouchiCheckSameRinsouDialog.initialize(fileNames);
			forestKouchiCheckSameRinsouDialog.pack();
			forestKouchiCheckSameRinsouDialog.setLocationToCenter(landFrame);
		} else {
			forestKouchiCheckSameRinsouDialog.initialize(fileNames);
		}
		// Blocks because the dialog is modal; execution continues once OK or cancel has disposed
		// it.
		forestKouchiCheckSameRinsouDialog.show();
		if (!forestKouchiCheckSameRinsouDialog.isOK()) {
			return;
		}
		// Trimmed here because the dialog returns the raw text, so surrounding spaces never reach
		// hasFieldName or the attribute reads.
		final String fieldName = forestKouchiCheckSameRinsouDialog.getFieldName().trim();
		final SHPData shpDataShouhan = shpDataArray[forestKouchiCheckSameRinsouDialog.getIndexShouhan()];
		int[] indexSegyou = forestKouchiCheckSameRinsouDialog.getIndexSegyou();
		final SHPData[] shpDataSegyou = new SHPData[indexSegyou.length];
		// Runs one step past the selection. At i equal to 0 the base file is checked, and each
		// later i maps to indexSegyou[i - 1]. With two compared files, i runs 0, 1, 2, and the
		// compared files land in positions 0 and 1.
		for (int i = 0; i <= indexSegyou.length; i++) {
			SHPData shpData = (i == 0) ? shpDataShouhan : shpDataArray[indexSegyou[i - 1]];
			// Stops at the first file without the field, before any thread starts.
			if (!shpData.getDbfData().hasFieldName(fieldName)) {
				appMediator.showWarningDialog(MENU_NAME, shpData.getFileName() + "にはフィールド[" + fieldName + "]がありません");
				return;
			}
			if (i > 0) {
				shpDataSegyou[i - 1] = shpData;
			}
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// Every input is captured in final locals first, so the worker never reads the dialog.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataShouhan, shpDataSegyou, fieldName);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataShouhan 新小班のシェープデータ
	 * @param shpDataSegyou 施業のシェープデータ
	 * @param fieldName 林相のフィールド名
	 */
	private void process0(SHPData shpDataShouhan, SHPData[] shpDataSegyou, String fieldName) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved above and restored in finally, whatever happens.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "施業の林相";
			CheckInfo checkInfo = new CheckInfo(1000);
			// Cancellation is tested only between files; a running check call always finishes its
			// file.
			for (int i = 0; i < shpDataSegyou.length && !measureCanceled; i++) {
				measureString1 = shpDataSegyou[i].getFileName();
				int count = check(shpDataShouhan, shpDataSegyou[i], fieldName, checkInfo, landReport);
				landReport.report(Reportable.REPORT, shpDataSegyou[i].getFileName() + "の林相が新小班と一致しない施業の数=" + count);
			}
			// On cancel the mismatches collected so far are not published.
			if (measureCanceled) {
				landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
			} else {
				// Clears the secondary list and publishes this run as the primary one; the
				// coordinate panel pops up only when something was found.
				appMediator.setCheckInfoChecked2(null);
				appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
				if (checkInfo.size() > 0) {
					appMediator.popCoordListPanelChecked1();
				}
			}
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
			// Set in every outcome, including memory failure.
			measureProcessDone = true;
		}
	}
	/**
	 * 施業の林相を、内部点を含む新小班の林相と照合する
	 *
	 * @param shpDataShouhan 新小班のシェープデータ
	 * @param shpDataSegyou 施業のシェープデータ
	 * @param fieldName 林相のフィールド名
	 * @param checkInfo 一致しない施業を加える座標リスト
	 * @param reportable 報告先
	 * @return 一致しない施業の数
	 */
	static int check(SHPData shpDataShouhan, SHPData shpDataSegyou, String fieldName, CheckInfo checkInfo,
			Reportable reportable) {
		SHPRecord[] recordsShouhan = shpDataShouhan.getRecordArrayAlive();
		SHPRecord[] recordsSegyou = shpDataSegyou.getRecordArrayAlive();
		// Either array being null ends this file with a warning and a count of 0.
		if (recordsShouhan == null || recordsSegyou == null) {
			reportable.report(Reportable.WARNING, "新小班あるいは施業にレコードがありません");
			return 0;
		}
		// Built once per call from all base records and reused for every lookup below.
		RectChecker rectChecker = ForestUtil.createRectChecker(recordsShouhan);
		int count = 0;
		for (int i = 0; i < recordsSegyou.length; i++) {
			SHPRecord recordSegyou = recordsSegyou[i];
			// A point inside no base record gives null, which is counted as its own kind of
			// mismatch.
			SHPRecord recordShouhan = ForestUtil.getRecordContaining(rectChecker, recordSegyou.getInsidePoint());
			// Null and blank both become empty and so match each other; "A " and "A" also match.
			String rinsou = trim(recordSegyou.getAttributeString(fieldName));
			String message;
			if (recordShouhan == null) {
				message = "施業を含む新小班がありません";
			} else {
				String rinsouShouhan = trim(recordShouhan.getAttributeString(fieldName));
				if (rinsou.equals(rinsouShouhan)) {
					continue;
				}
				message = "施業の" + fieldName + "[" + rinsou + "]と新小班の" + fieldName + "[" + rinsouShouhan + "]が違います";
			}
			count++;
			// Numbered size plus one, so numbers run 1, 2, 3 across every file that shares this
			// CheckInfo.
			checkInfo.addInfo(checkInfo.size() + 1,
				shpDataSegyou.getFileName() + " " + message + " レコード番号=" + recordSegyou.getRecordNumber(),
				recordSegyou.getFirstAliveElem(), recordSegyou.getInsidePoint());
		}
		return count;
	}
	/**
	 * 前後の空白を除いた文字列 (nullは空文字列)
	 */
	private static String trim(String string) {
		return (string == null) ? "" : string.trim();
	}
}
