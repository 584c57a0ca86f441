/*
 * Recomputes a numeric flag field on every live record of one user-chosen shapefile from the
 * matching records of a second one, and records each change so it can be undone. actionPerformed
 * checks that at least two data sets are loaded, lets the user pick both in a dialog, and checks
 * for the required fields. It then starts a worker thread that runs process0 through process3 in
 * turn. process0 handles the cursor, progress monitor and out-of-memory failures. process1 sets up
 * the report, the check lists and the undoable edit. process2 creates the target field if needed,
 * and process3 does the record matching and writes the values.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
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
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * 機能：新小班に長期保安Fをセット
 *  
 *
 */
public class ForestKouchiLongReserveFlagAction extends MeasurableAction {

	/*---------------------------------------------------------------- member variable */
	/** メニューの名称 */
	static final String MENU_NAME = "新小班に長期保安Fをセット";
	private static final int RECTANGLE_PER_TILE = 30;

	/**
	 * Passed in by the constructor; supplies the data sets, dialogs, report, status bar, undo
	 * support and redraw calls used by every step.
	 */
	private AppMediator appMediator;
	/**
	 * Created on first use and reused afterwards, so the user's previous choices may stay in it
	 * between runs.
	 */
	private ForestKouchiLongReserveFlagDialog forestKouchiLongReserveFlagDialog;

	/**
	 * Reset at the start of each pass in process3.
	 */
	private int consecutiveChecked;
	/**
	 * Counts the changed records in the current pass; it numbers the confirm entries and feeds
	 * AppOpt.hide.
	 */
	private int consecutiveConfirm;
	


	/*---------------------------------------------------------------- constructor */
	public ForestKouchiLongReserveFlagAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/*---------------------------------------------------------------- ActionListener */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		// Every check that can fail here returns before any thread starts, so a failed check
		// leaves the data untouched.
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		else if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "新小班と施業のシェープファイルが必要です");
			return;
		}
		
		// The names are kept in the same order as shpDataArray, so the indices the dialog returns
		// can index that array directly.
		String[] arrayTemp = new String[shpDataArray.length];
		
		for (int i = 0; i < shpDataArray.length; i++) {
			arrayTemp[i] = shpDataArray[i].getFileName();
		}
		
		appMediator.popReportPanel();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is packed and centred only when it is first built; later runs just reload the
		// current file list into it.
		if (forestKouchiLongReserveFlagDialog == null) {
			forestKouchiLongReserveFlagDialog = new ForestKouchiLongReserveFlagDialog(MENU_NAME, appMediator, landFrame);
			forestKouchiLongReserveFlagDialog.initialize(arrayTemp);
			forestKouchiLongReserveFlagDialog.pack();
			forestKouchiLongReserveFlagDialog.setLocationToCenter(landFrame);
		}
		else {
			forestKouchiLongReserveFlagDialog.initialize(arrayTemp);
		}
			
		forestKouchiLongReserveFlagDialog.show();
		// Cancelling the dialog ends the action with nothing changed.
		if (!forestKouchiLongReserveFlagDialog.isOK()) {
			return;
		}
		
		SHPData shpDataShouhan = shpDataArray[forestKouchiLongReserveFlagDialog.getIndexShouhan()];
		SHPData shpDataSegyou = shpDataArray[forestKouchiLongReserveFlagDialog.getIndexSegyou()];

		// The key fields must exist in both files because process3 reads them from every record
		// without checking again.
		String targetItem = "林班番号";
		if (!shpDataShouhan.getDbfData().hasFieldName(targetItem)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド[" + targetItem + "]がありません");
			return;
		}

		targetItem = "小班番号";
		if (!shpDataShouhan.getDbfData().hasFieldName(targetItem)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド[" + targetItem + "]がありません");
			return;
		}

		targetItem = "林班番号";
		if (!shpDataSegyou.getDbfData().hasFieldName(targetItem)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataSegyou.getFileName() + "にはフィールド[" + targetItem + "]がありません");
			return;
		}

		targetItem = "小班番号";
		if (!shpDataSegyou.getDbfData().hasFieldName(targetItem)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataSegyou.getFileName() + "にはフィールド[" + targetItem + "]がありません");
			return;
		}

		targetItem = "保安林１";
		if (!shpDataSegyou.getDbfData().hasFieldName(targetItem)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataSegyou.getFileName() + "にはフィールド[保安林1]がありません");
			return;
		}

		targetItem = "TABLE051";
		if (!shpDataSegyou.getDbfData().hasFieldName(targetItem)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataSegyou.getFileName() + "にはフィールド[" + targetItem + "]がありません");
			return;
		}

		appMediator.messageToStatusbar(null);
		spawn(shpDataShouhan, shpDataSegyou);
	}
	
	/*---------------------------------------------------------------- private method */
	private void spawn(SHPData shpDataShouhan, SHPData shpDataSegyou) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataShouhan, shpDataSegyou);
			}	
		};
		new Thread(runnable).start();
	}	
	
	/**
	 * The finally block puts back the original cursor and sets measureProcessDone whether the work
	 * ends normally or fails with OutOfMemoryError.
	 */
	private void process0(SHPData shpDataShouhan, SHPData shpDataSegyou) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
		
		try {	
			process1(shpDataShouhan, shpDataSegyou);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cursor);
			measureProcessDone = true;
		}
	}
	
	private void process1(SHPData shpDataShouhan, SHPData shpDataSegyou) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// One list for each kind of result; only checkInfoConfirm receives entries in process3.
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		
		Vector3d vector3d = appMediator.getOffsetVector();
		
		GeoStateInfo geoStateInfo = new GeoStateInfo(vector3d);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		
		process2(shpDataShouhan, shpDataSegyou, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		
		// After a cancel the lists are not published, but the edit below is still ended and
		// registered, so the records already changed can be undone.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// The Checked1 list is shown first if it has entries; otherwise the confirm list of
			// changes is shown.
			if (checkInfoChecked.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
			else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		
		// The edit is closed first; it goes to the undo history and triggers a redraw only if some
		// record stored its state into it.
		geoStateEdit.end();
		if (!geoStateEdit.isEmpty()) {
			appMediator.addUndoableEdit(geoStateEdit, false);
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
	 * Creates the target field as numeric with width 1 and no decimals when it is missing, before
	 * process3 reads or writes it; the computed values 0 to 3 fit in one digit.
	 */
	private void process2(SHPData shpDataShouhan, SHPData shpDataSegyou, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();

		String targetItem = "長期保安F";
		if (!shpDataShouhan.getDbfData().hasFieldName(targetItem)) {
			shpDataShouhan.appendAttribute(targetItem, 'N', 1, 0, null);
			landReport.report(Reportable.GOODNEWS, shpDataShouhan.getFileName() + "にフィールド「" + targetItem + "」を追加しました");
		}
		
		process3(shpDataShouhan, shpDataSegyou, checkInfoChecked, checkInfoConfirm, geoStateEdit);
	}

	private void process3(SHPData shpDataShouhan, SHPData shpDataSegyou, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		appMediator.getLandReport();

		String targetItem = "長期保安F";

		// Without live records in either file the pass returns at once, and the progress totals
		// are not set.
		SHPRecord[] shpRecordArrayShouhan = shpDataShouhan.getRecordArrayAlive();
		if (shpRecordArrayShouhan == null) {
			return;
		}

		SHPRecord[] shpRecordArraySegyou = shpDataSegyou.getRecordArrayAlive();
		if (shpRecordArraySegyou == null) {
			return;
		}

		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		measureString0 = "長期保安F";
		measureCountAll = shpRecordArrayShouhan.length;
		
		// Every record of the first file is compared with every record of the second, so the work
		// grows with the product of the two record counts; the cancel flag is polled once per
		// outer record.
		for (int i = 0; i < shpRecordArrayShouhan.length; i++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;

			int rinban1 = shpRecordArrayShouhan[i].getAttributeInt("林班番号");
			int kouhan1 = shpRecordArrayShouhan[i].getAttributeInt("小班番号");

			boolean foundTable051 = false;
			boolean foundHoanrin = false;
			for (int j = 0; j < shpRecordArraySegyou.length; j++) {
				int rinban2 = shpRecordArraySegyou[j].getAttributeInt("林班番号");
				int kouhan2 = shpRecordArraySegyou[j].getAttributeInt("小班番号");

				// Several records of the second file can share one key. Each condition counts as
				// found if any of them meets it, and the inner scan stops once both are found.
				if (rinban2 == rinban1 && kouhan2 == kouhan1) {
					if (!foundTable051) {
						int table051 = shpRecordArraySegyou[j].getAttributeInt("TABLE051");
						if (table051 == 4) {
							foundTable051 = true;
						}
					}
					
					if (!foundHoanrin) {
						int hosho = shpRecordArraySegyou[j].getAttributeInt("保安林１");
						// The range check includes both 11 and 30.
						if (11 <= hosho && hosho <= 30) {
							foundHoanrin = true;
						}
					}
					
					if (foundTable051 && foundHoanrin) {
						break;
					}
				}
			}

			// 長期保安F：TABLE051が4なら1、保安林１が11～30なら2を加算
			int chouhosho1 = 0;
			if (foundTable051) {
				chouhosho1++;
			}
			
			// Worked values: both conditions give 1+2=3, only 保安林１ gives 2, only TABLE051 gives 1,
			// neither gives 0.
			if (foundHoanrin) {
				chouhosho1 = chouhosho1 + 2;
			}
			
			String string0 = shpRecordArrayShouhan[i].getAttributeString("長期保安F");
			// A blank or missing value reads as 0, so a blank field whose computed value is 0 is
			// treated as unchanged and is not recorded.
			int chouhosho2 = (string0 == null || string0.length() <= 0) ? 0 : StringUtil.parseInt(string0);

			if (chouhosho2 != chouhosho1) {
				// The record's state is stored into the edit before the field is changed, which
				// lets undo restore the old value.
				shpRecordArrayShouhan[i].storeState(geoStateEdit.getPreState());
				// Zero is written as an empty string rather than "0", matching the blank-as-zero
				// reading above, so running the action again finds nothing to change.
				if (chouhosho1 == 0) {
					shpRecordArrayShouhan[i].setAttributeString(targetItem, "");
				}
				else {
					shpRecordArrayShouhan[i].setAttributeInt(targetItem, chouhosho1);
				}

				// hide receives the count before the increment and addInfo the count after it, so
				// the first change is hide(0) with entry number 1.
				boolean hide = AppOpt.hide(consecutiveConfirm++);
				// The message shows the old and new values, with 空白 for a blank, and the entry is
				// placed at the record's first live element and its inside point.
				checkInfoConfirm.addInfo(
					consecutiveConfirm,
					shpRecordArrayShouhan[i].getFileName() + " 「" + targetItem + "」を" +
					(string0 == null || string0.length() == 0 ? "空白" : ("「" + string0 + "」")) +
					"から" +
					(chouhosho1 == 0 ? "空白" : ("「" + chouhosho1 + "」")) +
					"にセット" +
					SHPApplicationUtil.getInfoString(shpRecordArrayShouhan[i], hide),
					shpRecordArrayShouhan[i].getFirstAliveElem(), 
					shpRecordArrayShouhan[i].getInsidePoint()
				);
			}
		}
	}
}
