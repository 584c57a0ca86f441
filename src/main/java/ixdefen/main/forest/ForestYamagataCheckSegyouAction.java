/*
 * Lets the user pick loaded shape files in a dialog, then clears attribute values that
 * StringUtil.parseInt reads as 0 in a fixed set of fields of every alive record. actionPerformed
 * runs on the calling thread: it shows the dialog, checks that each chosen file has all twelve
 * fields, and then starts a new thread. That thread runs runProcess, processAll, processDatas,
 * processData and processRecord in turn. Each cleared value is captured in one GeoStateEdit for
 * undo and listed in a CheckInfo that is handed to the AppMediator when the run is not cancelled.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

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
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * Progress and cancel state live in the inherited measure fields. processData writes the file
 * name, the record count and the current index, and processRecord's loop stops once
 * measureCanceled is set.
 */
public class ForestYamagataCheckSegyouAction extends MeasurableAction {
	final static String MENU_NAME = "新施業チェックと修正";

	private AppMediator appMediator;
	private ForestYamagataCheckSegyouDialog forestYamagataCheckSegyouDialog;

	/**
	 * Reset at the start of each file but never advanced here.
	 */
	private int consecutiveChecked;
	/**
	 * Counts cleared field values in the current file. It is reset per file, so CheckInfo
	 * numbering restarts at 1 for each file. A record with two cleared fields adds 2.
	 */
	private int consecutiveConfirm;

	public ForestYamagataCheckSegyouAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		SHPData[] shpDataSegyou = appMediator.getShpDataArray(false);
		if (shpDataSegyou == null || shpDataSegyou.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		String[] fileNames = new String[shpDataSegyou.length];
		for (int i = 0; i < shpDataSegyou.length; i++) {
			fileNames[i] = shpDataSegyou[i].getFileName();
		}

		appMediator.popReportPanel();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only once. Later runs reuse it and only
		// reinitialize it with the current file names, so it keeps its size and position.
		if (forestYamagataCheckSegyouDialog == null) {
			forestYamagataCheckSegyouDialog = new ForestYamagataCheckSegyouDialog(MENU_NAME, appMediator, landFrame);
			forestYamagataCheckSegyouDialog.initialize(fileNames);
			forestYamagataCheckSegyouDialog.pack();
			forestYamagataCheckSegyouDialog.setLocationToCenter(landFrame);
		} else {
			forestYamagataCheckSegyouDialog.initialize(fileNames);
		}
		forestYamagataCheckSegyouDialog.show();
		// show() must block until the dialog closes, because isOK and getIndexSegyou are read
		// right after it.
		if (!forestYamagataCheckSegyouDialog.isOK()) {
			return;
		}

		// Maps the dialog's selection indices back to the full array. For example, indices {0, 2}
		// pick the first and third loaded files.
		int[] indexSegyou = forestYamagataCheckSegyouDialog.getIndexSegyou();
		SHPData[] datas = new SHPData[indexSegyou.length];
		for (int i = 0; i < indexSegyou.length; i++) {
			datas[i] = shpDataSegyou[indexSegyou[i]];
		}

		// The whole run is refused if any selected file lacks any of the twelve fields. The first
		// missing field is reported, and no record of any file is touched.
		for (int i = 0; i < datas.length; i++) {
			if (!datas[i].getDbfData().hasFieldName("第1林種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第1林種]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第2林種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第2林種]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第3林種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第3林種]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第1林齢")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第1林齢]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第2林齢")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第2林齢]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第3林齢")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第3林齢]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第1樹種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第1樹種]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第2樹種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第2樹種]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("第3樹種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[第3樹種]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("現在地位材")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[現在地位材]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("森林の種類")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[森林の種類]がありません");
				return;
			}
			if (!datas[i].getDbfData().hasFieldName("将来樹種")) {
				appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "にはフィールド[将来樹種]がありません");
				return;
			}
		}

		appMediator.messageToStatusbar(null);
		spawn(datas);
	}

	/**
	 * Runs the processing off the calling thread, so the progress monitor can update and react to
	 * cancel while records are scanned.
	 */
	private void spawn(SHPData[] shpDataSegyou) {
		Runnable runnable = new Runnable() {
			public void run() {
				runProcess(shpDataSegyou);
			}
		}; // Runnable
		new Thread(runnable).start();
	}

	/**
	 * The wait cursor and the monitor are set up before processing. The finally block restores the
	 * saved cursor and sets measureProcessDone even when memory runs out, so the run is always
	 * marked finished.
	 */
	private void runProcess(SHPData[] datas) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		final MonitorMulti mm = new MonitorMulti(this, MENU_NAME);
		mm.spawn(appMediator.getLandFrame());
		try {
			processAll(datas);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
					"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			super.measureProcessDone = true;
		}
	}

	/**
	 * Builds the report, the two CheckInfo lists and the undo edit, and processes all files. It
	 * then publishes the results and registers undo, and the GeoStateInfo is built from the
	 * mediator's offset vector.
	 */
	private void processAll(SHPData[] datas) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
				MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Only checkInfoConfirm gets entries in this class. checkInfoChecked is still installed as
		// the first checked list, so its size decides which panel is shown.
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		Vector3d vo = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(vo);
		GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		processDatas(datas, checkInfoChecked, checkInfoConfirm, edit);

		// On cancel, the lists already held by the mediator are left in place. Values cleared
		// before the cancel stay cleared, and they remain undoable through the edit registered
		// below.
		if (super.measureCanceled) {
			landReport.report(Reportable.WARNING,
					"処理が途中でキャンセルされました");
		} else {
			// Clears the second checked list and replaces the first checked list and the confirm
			// list. A panel is shown only for a non-empty list, and checked is preferred over
			// confirm.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if (checkInfoChecked.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
		// end() closes the edit before isEmpty is tested. Undo is registered, and the selection
		// and drawing refreshed, only when at least one record stored a pre-state.
		edit.end();
		if (!edit.isEmpty()) {
			appMediator.addUndoableEdit(edit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		performance.report(landReport);

		// 報告
		landReport.report(Reportable.REPORT,
				MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	private void processDatas(SHPData[] datas,
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		appMediator.getLandReport();
		for (int i = 0; i < datas.length; i++) {
			processData(datas[i], checkInfoChecked, checkInfoConfirm, edit);
		}
	}
	
	/**
	 * Scans the alive records of one file, updating the progress fields before each record. It
	 * then reports consecutiveConfirm as this file's change count. A null record array skips the
	 * file and its report line.
	 */
	private void processData(SHPData data,
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord[] records = data.getRecordArrayAlive();
		if (records == null) {
			return;
		}
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		super.measureString0 = data.getFileName();
		super.measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			super.measureCountCurrent = i;
			processRecord(records[i], 
					checkInfoChecked, checkInfoConfirm, edit);
			// Cancel is checked after each record, so the record in progress is finished before
			// stopping.
			if (super.measureCanceled) {
				break;
			}
		}
		landReport.report(Reportable.REPORT,
				data.getFileName() + " 変更したレコード数=" + consecutiveConfirm);
	}

	/**
	 * Applies nine independent blank-if-zero rules to one record. The three age fields and 現在地位材
	 * are cleared only when their paired type field is 1 or 2. The five remaining fields are
	 * cleared whatever the type fields hold.
	 */
	private void processRecord(SHPRecord record, 
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		appMediator.getLandReport();

		// Worked example: 第1林種=2, 第1林齢="0" and 現在地位材="" clears only 第1林齢. The empty 現在地位材 fails
		// the length test, and consecutiveConfirm goes from n to n+1.
		int founda1 = record.getAttributeInt("第1林種"); 
		if (founda1 == 1 || founda1 == 2) {
			String foundb1 = record.getAttributeString("第1林齢");
			// Null and empty values are skipped before parsing, so only a non-empty value whose
			// parse result is 0 is cleared.
			if (foundb1 != null && foundb1.length() > 0 && StringUtil.parseInt(foundb1) == 0) {
				// storeState must run before setAttributeString so the undo edit holds the value
				// from before the change.
				record.storeState(edit.getPreState());
				record.setAttributeString("第1林齢", null);
				this.consecutiveConfirm++;
				checkInfoConfirm.addInfo(
						this.consecutiveConfirm,
						record.getFileName() + " [第1林種]=" + founda1 + "で[第1林齢]=" + foundb1 + "なので[第1林齢]を空白に変更",
						record.getFirstAliveElem(),
						record.getFirstAliveElem().getReferPoint());
			} // if林齢
			
			// Only the first type field gates 現在地位材. The second and third type fields gate only
			// their own age fields.
			String fourth = record.getAttributeString("現在地位材");
			if (fourth != null && fourth.length() > 0 && StringUtil.parseInt(fourth) == 0) {
				record.storeState(edit.getPreState());
				record.setAttributeString("現在地位材", null);
				this.consecutiveConfirm++;
				checkInfoConfirm.addInfo(
						this.consecutiveConfirm,
						record.getFileName() + " [第1林種]=" + founda1 + "で[現在地位材]=" + fourth + "なので[現在地位材]を空白に変更",
						record.getFirstAliveElem(),
						record.getFirstAliveElem().getReferPoint());
			} // if 現在地位材
		} // if第1林種
	
		// A value other than 1 or 2, for example 3, skips this slot entirely, even when 第2林齢 is
		// "0".
		int founda2 = record.getAttributeInt("第2林種"); 
		if (founda2 == 1 || founda2 == 2) {
			String foundb2 = record.getAttributeString("第2林齢");
			if (foundb2 != null && foundb2.length() > 0 && StringUtil.parseInt(foundb2) == 0) {
				record.storeState(edit.getPreState());
				record.setAttributeString("第2林齢", null);
				this.consecutiveConfirm++;
				checkInfoConfirm.addInfo(
						this.consecutiveConfirm,
						record.getFileName() + " [第2林種]=" + founda2 + "で[第2林齢]=" + foundb2 + "なので[第2林齢]を空白に変更",
						record.getFirstAliveElem(),
						record.getFirstAliveElem().getReferPoint());
			} // if林齢
		} // if第2林種

		int founda3 = record.getAttributeInt("第3林種"); 
		if (founda3 == 1 || founda3 == 2) {
			String foundb3 = record.getAttributeString("第3林齢");
			if (foundb3 != null && foundb3.length() > 0 && StringUtil.parseInt(foundb3) == 0) {
				record.storeState(edit.getPreState());
				record.setAttributeString("第3林齢", null);
				this.consecutiveConfirm++;
				checkInfoConfirm.addInfo(
						this.consecutiveConfirm,
						record.getFileName() + " [第3林種]=" + founda3 + "で[第3林齢]=" + foundb3 + "なので[第3林齢]を空白に変更",
						record.getFirstAliveElem(),
						record.getFirstAliveElem().getReferPoint());
			} // if林齢
		} // if第3林種

		// The three 樹種 fields, 森林の種類 and 将来樹種 have no gating field. Each is cleared on its own
		// when its value parses to 0.
		String fiftha = record.getAttributeString("第1樹種");
		if (fiftha != null && fiftha.length() > 0 && StringUtil.parseInt(fiftha) == 0) {
			record.storeState(edit.getPreState());
			record.setAttributeString("第1樹種", null);
			this.consecutiveConfirm++;
			checkInfoConfirm.addInfo(
					this.consecutiveConfirm,
					record.getFileName() + " [第1樹種]=" + fiftha + "なので空白に変更",
					record.getFirstAliveElem(),
					record.getFirstAliveElem().getReferPoint());
		} // if 5th

		String sixtha = record.getAttributeString("第2樹種");
		if (sixtha != null && sixtha.length() > 0 && StringUtil.parseInt(sixtha) == 0) {
			record.storeState(edit.getPreState());
			record.setAttributeString("第2樹種", null);
			this.consecutiveConfirm++;
			checkInfoConfirm.addInfo(
					this.consecutiveConfirm,
					record.getFileName() + " [第2樹種]=" + sixtha + "なので空白に変更",
					record.getFirstAliveElem(),
					record.getFirstAliveElem().getReferPoint());
		} // if 6th

		String seventha = record.getAttributeString("第3樹種");
		if (seventha != null && seventha.length() > 0 && StringUtil.parseInt(seventha) == 0) {
			record.storeState(edit.getPreState());
			record.setAttributeString("第3樹種", null);
			this.consecutiveConfirm++;
			checkInfoConfirm.addInfo(
					this.consecutiveConfirm,
					record.getFileName() + " [第3樹種]=" + seventha + "なので空白に変更",
					record.getFirstAliveElem(),
					record.getFirstAliveElem().getReferPoint());
		} // if 7th

		String eighta = record.getAttributeString("森林の種類");
		if (eighta != null && eighta.length() > 0 && StringUtil.parseInt(eighta) == 0) {
			record.storeState(edit.getPreState());
			record.setAttributeString("森林の種類", null);
			this.consecutiveConfirm++;
			checkInfoConfirm.addInfo(
					this.consecutiveConfirm,
					record.getFileName() + " [森林の種類]=" + eighta + "なので空白に変更",
					record.getFirstAliveElem(),
					record.getFirstAliveElem().getReferPoint());
		} // if 8th

		// Each CheckInfo entry is placed at the reference point of the record's first alive
		// element, so the list panel can locate the changed record.
		String ninetha = record.getAttributeString("将来樹種");
		if (ninetha != null && ninetha.length() > 0 && StringUtil.parseInt(ninetha) == 0) {
			record.storeState(edit.getPreState());
			record.setAttributeString("将来樹種", null);
			this.consecutiveConfirm++;
			checkInfoConfirm.addInfo(
					this.consecutiveConfirm,
					record.getFileName() + " [将来樹種]=" + ninetha + "なので空白に変更",
					record.getFirstAliveElem(),
					record.getFirstAliveElem().getReferPoint());
		} // if 9th
	}

}
