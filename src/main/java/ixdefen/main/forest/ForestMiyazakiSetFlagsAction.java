/*
 * Runs a menu action that sets the "森林外フラ" and "保安林フラ" attributes on every alive record of one or
 * more shouhan shapefiles, using one chiseki shapefile, after a dialog picks the layers.
 * actionPerformed checks the data and required fields on the calling thread, then spawn hands the
 * work to a new thread. There process0 adds a wait cursor, progress monitor and memory-error
 * handling around process1, which builds the check lists and undo edit. process40 and process50
 * then run per file. Progress and cancellation go through the inherited measure fields, and the
 * two counters are shared by every pass.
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
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class ForestMiyazakiSetFlagsAction extends MeasurableAction {
	
	private static final String MENU_NAME = "森林外・保安林フラグをセット";
	
	private static final String FIELD_NAME_CHIBAN_ONE = "地番1";
	
	/**
	 * Passed to the RectChecker constructor, together with the record count, when
	 * createRectChecker builds the chiseki search grid.
	 */
	private static final int RECTANGLE_PER_TILE = 10;
	
	//----------------------------------------------------------------
	
	private AppMediator appMediator;
	
	/**
	 * Created and sized on the first invocation only; later invocations reuse it and just
	 * re-initialize it with the current file names.
	 */
	private ForestMiyazakiSetFlagsDialog forestMiyazakiSetFlagsDialog;
	
	/**
	 * Numbers the entries added to checkedInfo; process1, process40 and process50 each reset it,
	 * so numbering restarts with every pass.
	 */
	private int consecutiveChecked;
	
	/**
	 * Numbers the entries added to confirmInfo; each pass resets it and then reports its final
	 * value as the count of changed records.
	 */
	private int consecutiveConfirm;
	
	public ForestMiyazakiSetFlagsAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Runs the inherited measurement setup before any dialog or worker thread touches the
		// measure fields.
		super.measureInitialize();
		//----------------------------------------------------------------
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator
				.showWarningDialog(MENU_NAME + "", "シェープデータがありません");
			return;
		}
		// Both the shouhan and the chiseki layer are picked from this one list, so at least two
		// shapefiles must be loaded.
		if (shpDataArray.length < 2) {
			appMediator
				.showWarningDialog(
					MENU_NAME + "",
					"複数のシェープデータ(新小班と地籍)が必要です");
			return;
		}
		String[] shpNames = new String[shpDataArray.length];
		for (int k = 0; k < shpDataArray.length; k++) {
			shpNames[k] = shpDataArray[k].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (forestMiyazakiSetFlagsDialog == null) {
			forestMiyazakiSetFlagsDialog =
				new ForestMiyazakiSetFlagsDialog(MENU_NAME, appMediator);
			forestMiyazakiSetFlagsDialog.initialize(shpNames);
			forestMiyazakiSetFlagsDialog.pack();
			forestMiyazakiSetFlagsDialog.setLocationToCenter(landFrame);
		} else {
			forestMiyazakiSetFlagsDialog.initialize(shpNames);
		}
		forestMiyazakiSetFlagsDialog.show();
		// Cancelling the dialog leaves all data untouched.
		if (!forestMiyazakiSetFlagsDialog.isOK())
			return;
		//----------------------------------------------------------------
		int[] indexShouhan = forestMiyazakiSetFlagsDialog.getIndexShouhan();
		// The dialog may select several shouhan files; its indices point into shpDataArray.
		SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];
		for (int k = 0; k < indexShouhan.length; k++) {
			shpDataShouhan[k] = shpDataArray[indexShouhan[k]];
		}
		SHPData shpDataChiseki =
			shpDataArray[forestMiyazakiSetFlagsDialog.getIndexChiseki()];
		// Every selected shouhan file must have all three fields before any work starts; the first
		// missing field aborts the whole action, so no record is edited.
		for (int k = 0; k < shpDataShouhan.length; k++) {
			if (!shpDataShouhan[k].getDbfData().hasFieldName("森林外フラ")) {
				appMediator
					.showWarningDialog(
						MENU_NAME + "",
						shpDataShouhan[k].getFileName()
							+ " 小班のシェープデータに属性[森林外フラ]がありません");
				return;
			}
			if (!shpDataShouhan[k].getDbfData().hasFieldName("保安林フラ")) {
				appMediator
					.showWarningDialog(
						MENU_NAME + "",
						shpDataShouhan[k].getFileName()
							+ " 小班のシェープデータに属性[保安林フラ]がありません");
				return;
			}
			if (!shpDataShouhan[k].getDbfData().hasFieldName("SHONO")) {
				appMediator
					.showWarningDialog(
						MENU_NAME + "",
						shpDataShouhan[k].getFileName()
							+ " 小班のシェープデータに属性[SHONO]がありません");
				return;
			}
		}
		if (!shpDataChiseki.getDbfData().hasFieldName("地目名称")) {
			appMediator
				.showWarningDialog(
					MENU_NAME + "",
					"地籍のシェープデータに属性[地目名称]がありません");
			return;
		}
		// Status bar and report panel are prepared here, before the work moves off this thread.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		spawn(shpDataShouhan, shpDataChiseki);
	}
	
	//----------------------------------------------------------------
	
	private void spawn(final SHPData[] shpDataShouhan, final SHPData shpDataChiseki) {
		// The work runs on its own thread so this handler returns at once, while the monitor
		// follows the measure fields.
		Runnable runnableProcess = new Runnable() {
			public void run() {
				process0(shpDataShouhan, shpDataChiseki);
			}
		};
		Thread threadProcess = new Thread(runnableProcess);
		threadProcess.start();
	}
	
	private void process0(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it even after an
		// OutOfMemoryError.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti runnableMonitor =
				new MonitorMulti(this, MENU_NAME + "");
			runnableMonitor.spawn(appMediator.getLandFrame());
			process1(shpDataShouhan, shpDataChiseki);
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport
				.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator
				.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so the progress monitor learns the run ended, whether it completed,
			// was cancelled or ran out of memory.
			measureProcessDone = true;
		}
	}
	
	private void process1(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		//----------------------------------------------------------------
		boolean reference = false;
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit edit =
			new GeoStateEdit(geoStateInfo, MENU_NAME);
		// Counters are reset here and again at the start of each pass.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		//----------------------------------------------------------------
		process2(shpDataShouhan, shpDataChiseki, checkedInfo, confirmInfo, edit);
		//----------------------------------------------------------------
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();
		//----------------------------------------------------------------
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// After a cancelled run the result lists are not handed over; otherwise the checked list
		// is shown in preference to the confirm list.
		if (!measureCanceled) {
			appMediator.setCheckInfoChecked2(null);
			appMediator
				.setCheckInfoChecked1(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		appMediator.showReportLastRow();
		// The edit is ended and registered for undo only when at least one record stored its prior
		// state into it.
		if (!edit.isEmpty()) {
			edit.end();
			appMediator.addUndoableEdit(edit, reference);
		}
	}
	
	private void process2(
		SHPData[] shpDataShouhan,
		SHPData shpDataChiseki,
		CheckInfo checkedInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		// Cancellation also stops the loop between files, not just inside a pass.
		for (int k = 0; k < shpDataShouhan.length && !measureCanceled; k++)
			process3(shpDataShouhan[k], shpDataChiseki, checkedInfo, confirmInfo, edit);
	}
	
	private void process3(
		SHPData shpDataShouhan,
		SHPData shpDataChiseki,
		CheckInfo checkedInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		//----------------------------------------------------------------
		if (shpDataShouhan.getRecordArrayAlive() == null) {
			appMediator
				.showWarningDialog(MENU_NAME + "", "小班のポリゴンがありません");
			return;
		}
		if (shpDataChiseki.getRecordArrayAlive() == null) {
			appMediator
				.showWarningDialog(MENU_NAME + "", "地籍のポリゴンがありません");
			return;
		}
		//----------------------------------------------------------------
		process40(shpDataShouhan, checkedInfo, confirmInfo, edit);
		process50(shpDataShouhan, shpDataChiseki, checkedInfo, confirmInfo, edit);
	}
	
	private void process40(
		SHPData shpDataShouhan,
		CheckInfo checkedInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		//----------------------------------------------------------------
		SHPRecord[] shouhanRecords = shpDataShouhan.getRecordArrayAlive();
		if (shouhanRecords == null) {
			appMediator
				.showWarningDialog(MENU_NAME + "", "小班のポリゴンがありません");
			return;
		}
		//----------------------------------------------------------------
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureString0 = "森林外フラグ";
		measureCountAll = shouhanRecords.length;
		for (int k = 0; k < shouhanRecords.length; k++) {
			measureCountCurrent = k;
			if (measureCanceled)
				break;
			//----------------------------------------------------------------
			int shouhanShono = shouhanRecords[k].getAttributeInt("SHONO");
			// A missing or empty flag counts as 0, so a blank record outside the range is left
			// alone.
			String shouhanForestFlagString = shouhanRecords[k].getAttributeString("森林外フラ");
			if (shouhanForestFlagString == null)
				shouhanForestFlagString = "";
			int shouhanForestFlag = 0;
			if (shouhanForestFlagString.length() > 0)
				shouhanForestFlag = StringUtil.parseInt(shouhanForestFlagString);
			if (900 <= shouhanShono && shouhanShono <= 999) {
				if (shouhanForestFlag != 1) {
					// The record's state is stored into the edit before the attribute changes, so
					// undo can restore the old value.
					shouhanRecords[k].storeState(edit.getPreState());
					shouhanRecords[k].setAttributeInt("森林外フラ", 1);
					consecutiveConfirm++;
					confirmInfo
						.addInfo(
							consecutiveConfirm,
							shpDataShouhan.getFileName()
								+ " [森林外フラ]を["
								+ shouhanForestFlagString
								+ "]から[1]に変更",
							shouhanRecords[k].getFirstAliveElem(),
							shouhanRecords[k].getInsidePoint());
				}
			} else {
				if (shouhanForestFlag != 0) {
					shouhanRecords[k].storeState(edit.getPreState());
					// Zero is written as null, matching the blank-means-0 reading above.
					shouhanRecords[k].setAttributeString("森林外フラ", null);
					consecutiveConfirm++;
					confirmInfo
						.addInfo(
							consecutiveConfirm,
							shpDataShouhan.getFileName()
								+ " [森林外フラ]を["
								+ shouhanForestFlagString
								+ "]から空白に変更",
							shouhanRecords[k].getFirstAliveElem(),
							shouhanRecords[k].getInsidePoint());
				}
			}
		}
		landReport
			.report(
				Reportable.REPORT,
				"[森林外フラ]を変更したレコード数=" + consecutiveConfirm);
	}
	
	private void process50(
		SHPData shpDataShouhan,
		SHPData shpDataChiseki,
		CheckInfo checkedInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		//----------------------------------------------------------------
		SHPRecord[] shouhanRecords = shpDataShouhan.getRecordArrayAlive();
		if (shouhanRecords == null) {
			appMediator
				.showWarningDialog(MENU_NAME + "", "小班のポリゴンがありません");
			return;
		}
		SHPRecord[] chisekiRecords = shpDataChiseki.getRecordArrayAlive();
		if (chisekiRecords == null) {
			appMediator
				.showWarningDialog(MENU_NAME + "", "地籍のポリゴンがありません");
			return;
		}
		//----------------------------------------------------------------
		RectChecker checkerChiseki = createRectChecker(chisekiRecords);
		if (checkerChiseki == null)
			return;
		//----------------------------------------------------------------
		ArrayList found = new ArrayList(100);
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureString0 = "保安林フラグ";
		measureCountAll = shouhanRecords.length;
		for (int k = 0; k < shouhanRecords.length; k++) {
			measureCountCurrent = k;
			if (measureCanceled)
				break;
			//----------------------------------------------------------------
			Point3d insidePoint = shouhanRecords[k].getInsidePoint();
			if (insidePoint != null) {
				int numFound =
					checkerChiseki.getRectByPoint(insidePoint.x, insidePoint.y, found);
				boolean procesed = false;
				// Grid hits only share a bounding box with the point; isInsideAngle confirms real
				// containment. The first containing chiseki record wins, so overlapping polygons
				// resolve in the order the grid returns them.
				for (int m = 0; m < numFound; m++) {
					Rect2s r2s = (Rect2s) found.get(m);
					SHPRecord record = (SHPRecord) (r2s.getSource());
					if (record
						.isInsideAngle(insidePoint.x, insidePoint.y, false)) {
						process51(shouhanRecords[k], record, insidePoint, edit, confirmInfo);
						procesed = true;
						break;
					}
				}
				// With no containing chiseki polygon, the record goes to the checked list and its
				// flag is left as it is.
				if (!procesed) {
					consecutiveChecked++;
					checkedInfo
						.addInfo(
							consecutiveChecked,
							shpDataShouhan.getFileName()
								+ " 小班のポリゴンに対応する地籍ポリゴンがありません",
							shouhanRecords[k].getFirstAliveElem(),
							insidePoint);
				}
			} else {
				// Without an inside point there is nothing to look up, so the record's refer point
				// marks it in the checked list instead.
				consecutiveChecked++;
				checkedInfo
					.addInfo(
						consecutiveChecked,
						shpDataShouhan.getFileName()
							+ " 小班のポリゴンの内側の点が計算できません",
						shouhanRecords[k].getFirstAliveElem(),
						shouhanRecords[k].getReferPoint());
			}
		}
		landReport
			.report(
				Reportable.REPORT,
				"[保安林フラ]を変更したレコード数=" + consecutiveConfirm);
	}
	
	private void process51(
		SHPRecord shouhanRecord,
		SHPRecord chisekiRecord,
		Point3d insidePoint,
		GeoStateEdit edit,
		CheckInfo confirmInfo) {
		LandReport landReport = appMediator.getLandReport();
		//----------------------------------------------------------------
		String[] shouhanForestCodeFields = new String[] { "01制林コ１", "01制林コ２", "01制林コ３", "01制林コ４", "01制林コ５" };
		boolean shouhanForest = false;
		for (int k = 0; k < shouhanForestCodeFields.length; k++) {
			int shouhanForestCode =
				shouhanRecord.getAttributeInt(shouhanForestCodeFields[k]);
			if (shouhanForestCode >= 1) {
				shouhanForest = true;
				break;
			}
		}
		boolean chisekiHoAnRin = false;
		String chisekiChimokuMeisho = chisekiRecord.getAttributeString("地目名称");
		if (chisekiChimokuMeisho != null) {
			// Only an exact match of "保安林" counts; null or any other text leaves it false.
			if (chisekiChimokuMeisho.compareTo("保安林") == 0) {
				chisekiHoAnRin = true;
			}
		}
		//----------------------------------------------------------------
		int newValue = 0;
		if (shouhanForest) {
			if (chisekiHoAnRin) {
				newValue = 1;
			} else {
				newValue = 2;
			}
		} else {
			if (chisekiHoAnRin) {
				newValue = 3;
			}
		}
		//----------------------------------------------------------------
		String oldValueString = shouhanRecord.getAttributeString("保安林フラ");
		int oldValue = 0;
		// A null or empty old value counts as 0, so a blank record whose new value is 0 is not
		// changed or reported.
		if (oldValueString != null && oldValueString.length() != 0) {
			oldValue = StringUtil.parseInt(oldValueString);
		}
		//----------------------------------------------------------------
		if (newValue != oldValue) {
			shouhanRecord.storeState(edit.getPreState());
			// Positive values are stored as integers; 0 clears the field to null so it stays
			// blank.
			if (newValue > 0) {
				shouhanRecord.setAttributeInt("保安林フラ", newValue);
			} else {
				shouhanRecord.setAttributeString("保安林フラ", null);
			}
			consecutiveConfirm++;
			confirmInfo.addInfo(
				consecutiveConfirm,
				shouhanRecord.getFileName()
					+ " [保安林フラ]を"
					+ (oldValue == 0 ? "空白" : "[" + oldValue + "]")
					+ "から"
					+ (newValue == 0 ? "空白" : "[" + newValue + "]")
					+ "に変更",
				shouhanRecord.getFirstAliveElem(),
				insidePoint);
		}
	}
	
	/**
	 * Works in two passes. The first joins the bounding boxes of the non-null records into the
	 * grid's extent and counts them, returning null if there are none. The second inserts each box
	 * with its record as source, which process50 reads back through getSource.
	 */
	private RectChecker createRectChecker(SHPRecord[] records) {
		if (records == null) return null;
		int numRecord = 0;
		Rect2d range = new Rect2d();
		for (int k = 0; k < records.length; k++) {
			if (records[k] != null) {
				Rect2d r2d = records[k].getBoundingBox();
				range.expand(r2d);
				numRecord++;
			}
		}
		if (numRecord == 0)
			return null;
		// The capacity is records.length, which counts null slots too, while only non-null records
		// are added below.
		RectChecker checker = new RectChecker(range, records.length, RECTANGLE_PER_TILE);
		// This label shows in the progress monitor while the grid is filled.
		measureString0 = "地籍ポリゴンの検索構造作成";
		measureCountAll = records.length;
		for (int k = 0; k < records.length; k++) {
			measureCountCurrent = k;
			if (records[k] != null) {
				Rect2d r2d = records[k].getBoundingBox();
				checker.addRect(r2d.minX, r2d.minY, r2d.maxX, r2d.maxY, records[k]);
			}
		}
		return checker;
	}
}
