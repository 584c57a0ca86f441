/*
 * Closes one loaded DM dataset from the menu. After a confirmation naming the file, a new thread
 * removes it through appMediator.deleteDM, with a wait cursor, status-bar messages, and report
 * entries carrying timing and memory figures around the work.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

public class DMClearAction extends AbstractAction {
	private static final String MENU_NAME = "閉じる";
	private DMMediator dmMediator;
	private AppMediator appMediator;

	public DMClearAction(DMMediator dmMediator, AppMediator appMediator) {
		super(MENU_NAME);
		this.dmMediator = dmMediator;
		this.appMediator = appMediator;
	}

	/**
	*	確認のうえ、閉じる処理を別スレッドで実行する
	*/
	public void actionPerformed(ActionEvent ev) {
		DMData dmData = dmMediator.getDmData();
		// Declining the confirmation leaves the data untouched and starts no thread.
		if (!appMediator.showConfirmDialog(MENU_NAME,
			dmData.getFileName() + "を閉じて、データをメモリ上から削除します")) return;
		spawn();
	}

	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				DMClearAction.this.processMain();
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	*	閉じるでＤＭデータをツリー、描画シーン、メモリ上から削除する
	*/
	public void processMain() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandStatusBar statusbar = appMediator.getLandStatusBar();
		// The file name is read before deletion, so the finally messages can still show it.
		String name = dmMediator.getDmData().getFileName();
		statusbar.message(MENU_NAME + " " + name + "...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		appMediator.popReportPanel();

		try {
			processSub();
			landReport.report(Reportable.REPORT, MENU_NAME + " " + name + " 終了");
		} catch (OutOfMemoryError error) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で" + MENU_NAME + "処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で" + MENU_NAME + "処理を中断しました");
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			// The cursor, status bar and report are updated in finally, whether or not the
			// deletion succeeded.
			landFrame.setCursor(cursor);
			statusbar.message(MENU_NAME + " " + name + " 終了 (" + performance.getMemoryInformation(true) + ")");
			landReport.report(Reportable.SEPARATOR, null);
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}

	/**
	 * The tree node, the scene and the data are removed as by the data tree's 閉じる, without a
	 * second confirmation.
	 */
	private void processSub() {
		appMediator.deleteDM(new DMMediator[] {dmMediator}, false);
	}
}
