/*
 * Toggles a per-file display offset for every loaded shapefile from a checkbox menu item.
 * actionPerformed reads the item's check state, and spawn runs the work on a new thread. process0
 * shows a wait cursor and handles running out of memory. process1 writes start, end and timing
 * lines to the report and status bar. process2 sorts the shapefile data and sets each one's shift
 * before redrawing and refreshing the info window.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
*  ファイル別シフト表示
*/
public class SHPShiftDisplayAction extends AbstractAction {
	public static final String MENU_NAME = "ファイル別シフト表示";
	/**
	 * Offset per position in sorted order: with the item checked, index 0 gets 0.0, index 1 gets
	 * -0.01 and index 3 gets -0.03.
	 */
	private static final double SHIFT_STEP = -0.01;

//--------------------------------------------------
// インスタンス変数
	private AppMediator appMediator;

//--------------------------------------------------
// コンストラクタ
	public SHPShiftDisplayAction(AppMediator appMediator) {
		super(MENU_NAME);
		this.appMediator = appMediator;
	}

//--------------------------------------------------
// メニューから呼び出される
	public void actionPerformed(ActionEvent e) {
		// Only a checkbox item carries the on/off state, so any other source is logged and
		// ignored.
		if(e.getSource() instanceof JCheckBoxMenuItem) {
			JCheckBoxMenuItem menu = (JCheckBoxMenuItem)(e.getSource());
			spawn(menu.getState());
		} else {
			ErrorLog.println("SHPShiftDisplayAction::actionPerformed source not JCheckBoxMenuItem");
		}
	}



//--------------------------------------------------
	private void spawn(boolean status) {
		class LocalRun implements Runnable {
			boolean status;
			LocalRun(boolean status) {
				this.status = status;
			}
			public void run() {
				process0(status);
			}
		}
		Runnable r = new LocalRun(status);
		// Runs off the event thread so the menu returns at once; the check state is copied into
		// the Runnable when spawn is called.
		Thread thread = new Thread(r);
		thread.start();
	}
	private void process0(boolean status) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorSave = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1(status);
		} catch(OutOfMemoryError e) {
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のためファイル別シフト表示が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			// Restores the previous cursor on success, after the memory error and on any other
			// exception.
			landFrame.setCursor(cursorSave);
		}
	}

	private void process1(boolean status) {
		Performance per = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// ----------------------------------------
		process2(status);

		// ----------------------------------------
		per.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, per.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	private void process2(boolean status) {
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpSize = shpMediatorList.size();
		if(shpSize == 0) {
			return;
		}

		// 一旦ソート処理する
		SHPData []shpDatas = new SHPData[shpSize];
		for(int shpCount = 0; shpCount < shpSize; shpCount++) {
			SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(shpCount);
			shpDatas[shpCount] = shpMediator.getShpData();
		}
		// Needs SHPData elements that are comparable with each other; the sorted order, not the
		// mediator list order, decides which file gets which offset.
		Arrays.sort(shpDatas);

		// ソート処理後のデータに対し、ファイル別シフト表示する
		for(int shpCount = 0; shpCount < shpSize; shpCount++) {
			if(status) {
				shpDatas[shpCount].setShiftDisplay(SHIFT_STEP * shpCount);
			} else {
				// Unchecking resets every file to zero shift regardless of its index.
				shpDatas[shpCount].setShiftDisplay(0.0);
			}
		}

		// SHPを描画する
		appMediator.updateDraw();

		// 情報ウィンドウを更新する
		appMediator.getSelectManager().updateInfo();
	}
}
