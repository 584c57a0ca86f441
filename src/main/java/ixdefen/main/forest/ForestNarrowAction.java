/*
 * Menu action that lists narrow polygons. It lets the user pick polygon shapes and two thresholds
 * in ForestNarrowDialog, then on a background thread scans each chosen shape's live records and
 * adds every record that passes isNarrow to one CheckInfo coordinate list. actionPerformed runs up
 * to the modal dialog and the polygon check, process0 wraps the work with a wait cursor, a
 * MonitorMulti and out-of-memory handling, and process1 calls listupNarrow per shape and publishes
 * the result through AppMediator. The measure fields inherited from MeasurableAction carry
 * progress text and the cancel flag.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * 細長いポリゴンのチェック<br>
 * 長狭度(周長の2乗/4π面積)が下限以上で、面積が上限以下のポリゴンをリストアップする。
 */
public class ForestNarrowAction extends MeasurableAction {
	private static final String MENU_NAME = "細長いポリゴンのチェック";

	private AppMediator appMediator;

	/**
	 * Created once and then reused, so settings and screen position carry over between runs;
	 * process1 still reads its thresholds after it has been disposed.
	 */
	private ForestNarrowDialog forestNarrowDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestNarrowAction(AppMediator appMediator) {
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
		}
		// Names are built in the same order as shpDataArray, so the list indices returned by the
		// dialog map straight back at the target loop.
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first showing is packed and centered; later showings keep wherever the dialog
		// was last placed.
		if (forestNarrowDialog == null) {
			forestNarrowDialog = new ForestNarrowDialog(MENU_NAME, appMediator);
			forestNarrowDialog.initialize(fileNames);
			forestNarrowDialog.pack();
			forestNarrowDialog.setLocationToCenter(landFrame);
		} else {
			forestNarrowDialog.initialize(fileNames);
		}
		// show blocks because the dialog is modal, and returns once OK or Cancel disposes it.
		forestNarrowDialog.show();
		if (!forestNarrowDialog.isOK()) {
			return;
		}
		int[] indexShp = forestNarrowDialog.getIndexShp();
		final SHPData[] shpDataTarget = new SHPData[indexShp.length];
		for (int i = 0; i < indexShp.length; i++) {
			shpDataTarget[i] = shpDataArray[indexShp[i]];
			// A single non-polygon shape stops the whole run before any work starts, even when the
			// other selections are polygons.
			if (!shpDataTarget[i].isPolygon()) {
				appMediator.showWarningDialog(MENU_NAME, shpDataTarget[i].getFileName() + "はポリゴンではありません");
				return;
			}
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The scan runs on a new thread so that the calling thread can return while the monitor
		// and wait cursor are shown.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataTarget);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataTarget 対象のシェープデータ
	 */
	private void process0(SHPData[] shpDataTarget) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is kept so that the finally block can put it back even after an
		// out-of-memory failure.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(shpDataTarget);
		} catch (OutOfMemoryError ex) {
			// Memory is reclaimed before reporting, because building the report strings needs
			// memory too.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so the done flag is raised whether the run ended normally, was
			// canceled or ran out of memory.
			measureProcessDone = true;
		}
	}
	/**
	 * チェックして結果を座標リストに出す
	 *
	 * @param shpDataTarget 対象のシェープデータ
	 */
	private void process1(SHPData[] shpDataTarget) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		double narrowRatio = forestNarrowDialog.getNarrowRatio();
		double areaMax = forestNarrowDialog.getAreaMax();
		landReport.report(Reportable.REPORT, "長狭度の下限=" + narrowRatio + " 面積の上限=" + areaMax + "m2");
		// One list is shared by all files, so entries from every selected shape end up in a single
		// coordinate list.
		CheckInfo checkInfo = new CheckInfo(1000);
		measureString0 = "細長いポリゴンのチェック";
		// Cancel is only tested between files, so a file already being scanned is finished before
		// the loop stops.
		for (int i = 0; i < shpDataTarget.length && !measureCanceled; i++) {
			measureString1 = shpDataTarget[i].getFileName();
			int count = listupNarrow(shpDataTarget[i], narrowRatio, areaMax, checkInfo);
			landReport.report(Reportable.REPORT, shpDataTarget[i].getFileName() + "の細長いポリゴンの数=" + count);
		}
		// After a cancel the previously published check lists stay as they were.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		} else {
			// The second list is cleared and the first one replaced; the coordinate list panel is
			// raised only when something was found.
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
	}
	/**
	 * 細長いポリゴンを座標リストに加える
	 *
	 * @param shpData 対象のシェープデータ
	 * @param narrowRatio 長狭度の下限
	 * @param areaMax 面積の上限(m2)
	 * @param checkInfo 座標リスト
	 * @return 細長いポリゴンの数
	 */
	static int listupNarrow(SHPData shpData, double narrowRatio, double areaMax, CheckInfo checkInfo) {
		// Only live records are scanned; a null array counts as zero matches.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < records.length; i++) {
			if (!isNarrow(records[i], narrowRatio, areaMax)) {
				continue;
			}
			count++;
			// The entry number continues from the shared list's size. For example, three hits in
			// the first file are numbered 1 to 3, and the next file's first hit is numbered 4.
			checkInfo.addInfo(checkInfo.size() + 1,
				shpData.getFileName() + " 細長いポリゴン 長狭度=" + Fmt.fmt(records[i].getNarrowRatio(), 1)
					+ " 面積=" + Fmt.fmt(records[i].getArea2D(), 2) + "m2 レコード番号=" + records[i].getRecordNumber(),
				records[i].getFirstAliveElem(), records[i].getInsidePoint());
		}
		return count;
	}
	/**
	 * 細長いポリゴンか (面積が0より大きく上限以下で、長狭度が下限以上)
	 *
	 * @param record レコード
	 * @param narrowRatio 長狭度の下限
	 * @param areaMax 面積の上限(m2)
	 * @return 細長いポリゴンの場合true
	 */
	static boolean isNarrow(SHPRecord record, double narrowRatio, double areaMax) {
		// Example with the dialog defaults 10 and 100: area 50 with a ratio of 12 passes; area 150
		// fails whatever its ratio; area 0 fails before the ratio is read.
		double area = record.getArea2D();
		if (area <= 0.0 || area > areaMax) {
			return false;
		}
		return record.getNarrowRatio() >= narrowRatio;
	}
}
