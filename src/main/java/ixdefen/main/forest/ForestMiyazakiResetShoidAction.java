/*
 * Recomputes the SHOID attribute of polygon records in user-chosen shape datasets from their CITY,
 * RINPAN, SHOKIGOU, SHONO and SHOEDA fields. actionPerformed lets a dialog pick datasets and hands
 * them to a new thread. On that thread, process0 manages the cursor and memory failure, process1
 * sets up reporting, check lists and an undo edit, process2 walks the datasets, and process3
 * validates and rewrites each record. Progress and cancel state pass through the inherited measure
 * fields, which the MonitorMulti window is given through this action.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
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
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 宮崎森林簿小班のSHOIDを再セットするアクション
 * 
 * 小班のSHOIDを再セットします
 * 
 */
public class ForestMiyazakiResetShoidAction
	extends MeasurableAction {
	/**
	 * Used as the menu label, the dialog title and the prefix of every report and status message.
	 */
	private static final String MENU_NAME = "小班のSHOIDを再セット";

	private AppMediator appMediator;
	/**
	 * Built lazily on the first invocation and reused afterwards, so later runs only refresh its
	 * dataset list.
	 */
	private ForestMiyazakiResetShoidDialog forestMiyazakiResetShoidDialog;

	public ForestMiyazakiResetShoidAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// Names are stored at the same index as their dataset, so the indices returned by
		// getIndexShouhan map straight back into shpDataArray.
		String[] s = new String[shpDataArray.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Packing and centering happen only on first creation; a reused dialog keeps its size and
		// position.
		if (forestMiyazakiResetShoidDialog == null) {
			forestMiyazakiResetShoidDialog = new ForestMiyazakiResetShoidDialog(MENU_NAME, appMediator);
			forestMiyazakiResetShoidDialog.initialize(s);
			forestMiyazakiResetShoidDialog.pack();
			forestMiyazakiResetShoidDialog.setLocationToCenter(landFrame);
		} else {
			forestMiyazakiResetShoidDialog.initialize(s);
		}
		forestMiyazakiResetShoidDialog.show();
		// When the dialog is not confirmed, the method returns before any data or report state is
		// touched.
		if (!forestMiyazakiResetShoidDialog.isOK()) {
			return;
		}
		int[] j = forestMiyazakiResetShoidDialog.getIndexShouhan();
		SHPData[] shpData = new SHPData[j.length];
		for (int i = 0; i < j.length; i++) {
			shpData[i] = shpDataArray[j[i]];
		}

		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// The work leaves the calling thread, so this method returns while processing continues.
		spawn(shpData);
	}

	private void spawn(final SHPData[] shpData) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpData);
			}
		};
		// The thread is not joined or kept; completion is signalled only through
		// measureProcessDone.
		new Thread(runnable).start();
	}

	private void process0(SHPData[] shpData) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor receives this action, whose measure counters process3 updates while it
			// runs.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(shpData);
		} catch (OutOfMemoryError err) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
					"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(oldCursor);
			// Set in finally, so completion is signalled after both normal and failed runs.
			super.measureProcessDone = true;
		}
	}

	private void process1(SHPData[] shpData) {
		Performance p = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// checkInfo collects records whose fields cannot form a SHOID; confirmInfo collects every
		// record whose SHOID was changed.
		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo preState = new GeoStateInfo(offsetVector);
		// process3 stores each record's old state into this edit's pre-state before changing it,
		// which makes the run one undoable step.
		GeoStateEdit edit = new GeoStateEdit(preState, MENU_NAME);

		process2(shpData, checkInfo, confirmInfo, edit);

		if (super.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();

		p.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// The result lists are published only on a full run; the invalid-record list takes
		// priority over the change list when both have entries.
		if (super.measureCanceled == false) {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		appMediator.showReportLastRow();

		// Registered only if at least one record changed, including changes made before a cancel.
		if (edit.isEmpty() == false) {
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
	}

	private void process2(SHPData[] shpData, CheckInfo checkInfo,
			CheckInfo confirmInfo, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		// Cancel is checked before each dataset, so datasets after the cancel are left untouched.
		for (int i = 0; i < shpData.length; i++) {
			if (super.measureCanceled) {
				break;
			}
			process3(shpData[i], checkInfo, confirmInfo, edit);
		}
	}

	private void process3(SHPData shpData, CheckInfo checkInfo,
			CheckInfo confirmInfo, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		// Each failed precondition writes a warning and skips only this dataset; the remaining
		// datasets are still processed.
		if (shpData.isPolygon() == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "はポリゴンのシェープファイルではありません");
			return;
		}
		DBFData dbfData = shpData.getDbfData();
		if (dbfData.hasFieldName("SHOID") == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはフィールド「SHOID」がありません");
			return;
		}
		if (dbfData.hasFieldName("CITY") == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはフィールド「CITY」がありません");
			return;
		}
		if (dbfData.hasFieldName("RINPAN") == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはフィールド「RINPAN」がありません");
			return;
		}
		if (dbfData.hasFieldName("SHOKIGOU") == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはフィールド「SHOKIGOU」がありません");
			return;
		}
		if (dbfData.hasFieldName("SHONO") == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはフィールド「SHONO」がありません");
			return;
		}
		if (dbfData.hasFieldName("SHOEDA") == false) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはフィールド「SHOEDA」がありません");
			return;
		}
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "にはレコードがありません");
			return;
		}
		// Both counters restart for each dataset, so entry numbers in the lists are numbered per
		// file.
		int checkInfoCount = 0;
		int changeCount = 0;
		int cityValue, rinpanValue, shokigouNumber, shonoValue, shoedaValue;
		String shokigouString, newShoidString, currentShoidString;
		// The progress total is reset to the record count of the current dataset, so progress
		// restarts for each file.
		super.measureCountAll = shpRecord.length;
		for (int i = 0; i < shpRecord.length; i++) {
			if (super.measureCanceled) {
				break;
			}
			super.measureCountCurrent = i;

			cityValue = shpRecord[i].getAttributeInt("CITY"); // 市町村コード{0,
																// 999}
			if (cityValue < 0 || 999 < cityValue) {
				// An out-of-range record is marked at an inside point of its first alive element
				// and skipped, leaving its SHOID unchanged.
				SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i]
						.getFirstAliveElem();
				Point3d insidePoint = shpPolyline.getInsidePoint();
				checkInfoCount++;
				checkInfo.addInfo(checkInfoCount, shpData.getFileName()
						+ "の「CITY」の値「" + cityValue + "」が0から999の範囲外です",
						shpPolyline, insidePoint);
				continue;
			}

			rinpanValue = shpRecord[i].getAttributeInt("RINPAN"); // 林班{0,
																	// 9999}
			if (rinpanValue < 0 || 9999 < rinpanValue) {
				SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i]
						.getFirstAliveElem();
				Point3d insidePoint = shpPolyline.getInsidePoint();
				checkInfoCount++;
				checkInfo.addInfo(checkInfoCount, shpData.getFileName()
						+ "の「RINPAN」の値「" + rinpanValue + "」が0から9999の範囲外です",
						shpPolyline, insidePoint);
				continue;
			}

			// Reset for each record, so a null or empty SHOKIGOU stays at 0 and is flagged below.
			shokigouNumber = 0;
			// 小班記号の先頭文字（全角または半角カタカナ）を数値に換算
			shokigouString = shpRecord[i].getAttributeString("SHOKIGOU");
			if (shokigouString != null && shokigouString.length() > 0) {
				shokigouNumber = StringUtil.getFullKatakanaNumber(shokigouString
						.charAt(0));
				// The full-width lookup is tried first; the half-width lookup is used only when
				// the first one gives zero or less.
				if (shokigouNumber <= 0)
					shokigouNumber = StringUtil
							.getHalfKatakanaNumber(shokigouString.charAt(0));
			}
			if (shokigouNumber <= 0) {
				SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i]
						.getFirstAliveElem();
				Point3d insidePoint = shpPolyline.getInsidePoint();
				checkInfoCount++;
				checkInfo.addInfo(checkInfoCount, shpData.getFileName()
						+ "の「SHOKIGOU」の値「" + shokigouString + "」から数値に換算できません",
						shpPolyline, insidePoint);
				continue;
			}

			shonoValue = shpRecord[i].getAttributeInt("SHONO"); // 小班{0, 999}
			if (shonoValue < 0 || 999 < shonoValue) {
				SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i]
						.getFirstAliveElem();
				Point3d insidePoint = shpPolyline.getInsidePoint();
				checkInfoCount++;
				checkInfo.addInfo(checkInfoCount, shpData.getFileName()
						+ "の「SHONO」の値「" + shonoValue + "」が0から990の範囲外です",
						shpPolyline, insidePoint);
				continue;
			}

			shoedaValue = shpRecord[i].getAttributeInt("SHOEDA"); // 枝番{0, 99}
			if (shoedaValue < 0 || 99 < shoedaValue) {
				SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i]
						.getFirstAliveElem();
				Point3d insidePoint = shpPolyline.getInsidePoint();
				checkInfoCount++;
				checkInfo.addInfo(checkInfoCount, shpData.getFileName()
						+ "の「SHOEDA」の値「" + shoedaValue + "」が0から99の範囲外です",
						shpPolyline, insidePoint);
				continue;
			}

			// Each part is padded to widths 3, 4, 2, 3 and 2. For example, CITY 201, RINPAN 35,
			// SHOKIGOU number 3, SHONO 12 and SHOEDA 0 give 201, 0035, 03, 012 and 00, so the new
			// SHOID is 20100350301200.
			newShoidString = Fmt.fmtZero(cityValue, 3) + // 市町村コード{0, 999}
					Fmt.fmtZero(rinpanValue, 4) + // 林班{0, 9999}
					Fmt.fmtZero(shokigouNumber, 2) + // 小班記号
					Fmt.fmtZero(shonoValue, 3) + // 小班{0, 999}
					Fmt.fmtZero(shoedaValue, 2); // 枝番{0, 99}

			// An exact string match means the record is already correct, so it adds no undo state
			// and no confirm entry.
			currentShoidString = shpRecord[i].getAttributeString("SHOID");
			if (currentShoidString != null
					&& currentShoidString.compareTo(newShoidString) == 0)
				continue;

			// The old state must be stored before the attribute is set; in the reverse order the
			// undo would capture the new value.
			shpRecord[i].storeState(edit.getPreState());
			shpRecord[i].setAttributeString("SHOID", newShoidString);

			SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i]
					.getFirstAliveElem();
			Point3d insidePoint = shpPolyline.getInsidePoint();
			changeCount++;
			// A null or empty old SHOID is shown as the word for blank instead of an empty pair of
			// quotes.
			confirmInfo.addInfo(changeCount, shpData.getFileName()
					+ "の「SHOID」を「"
					+ (currentShoidString == null
							|| currentShoidString.length() == 0 ? "空白"
							: currentShoidString) + "」から「" + newShoidString
					+ "」に変更", shpPolyline, insidePoint);
		}
		// Reported for each dataset that passed the field checks, even when a cancel stopped the
		// loop partway.
		landReport.report(Reportable.REPORT, shpData.getFileName()
				+ "の「SHOID」を変更した数=" + changeCount);
	}
}
