/*
 * Updates the compartment (rinpan) numbering attributes of sub-compartment (shouhan) shapefile
 * records from the polygon of another shapefile that contains each record. actionPerformed checks
 * the loaded data, shows the dialog and checks the per-prefecture required fields on the Swing
 * thread, then spawn hands off to a worker thread. There, process0 through process4 walk the files
 * and their live records, and one prefecture method edits each record. Every change is logged into
 * one GeoStateEdit for undo and listed in a confirm CheckInfo, and unmatched or invalid cases go
 * to a separate checked CheckInfo. The counters consecutiveChecked and consecutiveConfirm are
 * instance state shared by these methods and reset for each file.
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose inherited measure fields (measureCanceled, measureCountAll,
 * measureCountCurrent, measureString0, measureProcessDone) are written by the worker thread and
 * handed, through this object, to the MonitorMulti started in process0.
 */
public class ForestResetRinpanAction extends MeasurableAction {

	/** メニュー名 */
	final static String MENU_NAME = "林班番号設定";

	/**
	 * Passed as the third argument of the RectChecker constructor in createRectChecker, alongside
	 * the file bounds and the polygon count.
	 */
	private final static int RECTANGLE_PER_TILE = 30;

	/**
	 * Field names shared by the case 5 field check and processPrecture05Akita; NAME_RINPAN is also
	 * used by the case 43 path, while processPrecture45Miyazaki declares its own local NAME_RINPAN
	 * that shadows this one.
	 */
	private final static String NAME_UGROUP1 = "uGroup1";
	private final static String NAME_RINPAN = "林班";

	/** メディエータ */
	private AppMediator appMediator;

	/** 林班番号設定ダイアログ */
	private ForestResetRinpanDialog forestResetRinpanDialog;

	/** チェック情報に登録した数 */
	private int consecutiveChecked;

	/** 変更したレコード数 */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 */
	public ForestResetRinpanAction(final AppMediator appMediator) {
		// The trailing "..." on the menu label marks that the action opens a dialog before doing
		// any work.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションイベント
	 * 
	 * @param event アクションイベント
	 */
	public void actionPerformed(final ActionEvent event) {
		// Resets the inherited progress and cancel state so a previous run's cancel flag or counts
		// do not leak into this one.
		super.measureInitialize();

		// At least two shapefiles are needed because the dialog picks one or more sub-compartment
		// files plus a separate file whose polygons supply the values.
		final SHPData shpDataArray[] = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			String title = "林班番号設定";
			String message = "シェープデータがありません";
			appMediator.showWarningDialog(title, message);
			return;
		} else if (shpDataArray.length < 2) {
			String title = "林班番号設定";
			String message = "小班と林班のシェープファイルが必要です";
			appMediator.showWarningDialog(title, message);
			return;
		}

		// File names are passed to the dialog so its selections come back as indexes into
		// shpDataArray, which are resolved below.
		final String namesShp[] = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			namesShp[i] = shpDataArray[i].getFileName();
		}

		// Called before the dialog opens, so this happens even if the user then cancels.
		appMediator.popReportPanel();

		// ダイアログ
		LandFrame parent = appMediator.getLandFrame();
		// The dialog is created, packed and centred only on first use; later runs reuse the same
		// instance and only re-initialize it with the current file list, so the names stay in step
		// with shpDataArray.
		if (forestResetRinpanDialog == null) {
			forestResetRinpanDialog = new ForestResetRinpanDialog(
					MENU_NAME, appMediator, parent);
			forestResetRinpanDialog.initialize(namesShp);
			forestResetRinpanDialog.pack();
			forestResetRinpanDialog.setLocationToCenter(parent);
		} else {
			forestResetRinpanDialog.initialize(namesShp);
		}
		// The code reads isOK right after show returns, so it relies on show blocking until the
		// dialog is closed.
		forestResetRinpanDialog.show();
		if (forestResetRinpanDialog.isOK() == false) {
			// キャンセルのときはすぐに戻る
			return;
		}

		// getIndexShouhan may return several indexes, and each selected file is processed in turn
		// by process2; getIndexRinpan gives the single source file.
		final int indexShouhan[] = forestResetRinpanDialog.getIndexShouhan();
		final SHPData shpDataShouhan[] = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++) {
			shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
		}
		final SHPData shpDataRinpan =
			shpDataArray[forestResetRinpanDialog.getIndexRinpan()];
		// The chosen prefecture selects both the required-field checks here and the per-record
		// method in process4, which rereads it from the dialog on the worker thread.
		int prefecture = forestResetRinpanDialog.getPrefecture();

		// Each case stops at the first missing field with a warning naming the file and field, so
		// no records change unless every selected file has all fields its prefecture method reads
		// or writes.
		switch (prefecture) {
		// Case 5 (labelled Akita) needs uGroup1 and 林班 on every sub-compartment file, and uGroup1
		// on the source file.
		case 5:
			// 秋田の場合
			for (int i = 0; i < shpDataShouhan.length; i++) {
				// 小班
				if (shpDataShouhan[i].getDbfData().hasFieldName(NAME_UGROUP1) == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + NAME_UGROUP1 + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName(NAME_RINPAN) == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + NAME_RINPAN + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
			}
			// 林班
			if (shpDataRinpan.getDbfData().hasFieldName(NAME_UGROUP1) == false) {
				String title = "林班番号設定";
				String message = shpDataRinpan.getFileName() +
					"にはフィールド[" + NAME_UGROUP1 + "]があり" +
					"ません";
				appMediator.showWarningDialog(title, message);
				return;
			}
			break;
		// Case 39 (labelled Kochi) needs the three number fields on the sub-compartment files, and
		// Lkey on the source file, whose value those three fields are split from.
		case 39:
			// 高知の場合
			for (int i = 0; i < shpDataShouhan.length; i++) {
				// 小班
				if (shpDataShouhan[i].getDbfData().hasFieldName("市町村番号") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "市町村番号" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName("林班番号") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "林班番号" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName("小班番号") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "小班番号" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
			}
			// 林班
			if (shpDataRinpan.getDbfData().hasFieldName("Lkey") == false) {
				String title = "林班番号設定";
				String message = shpDataRinpan.getFileName() +
					"にはフィールド[" + "Lkey" + "]があり" +
					"ません";
				appMediator.showWarningDialog(title, message);
				return;
			}
			break;
		// Case 43 (labelled Kumamoto) needs 林班 and 旧林班 on both sides, though
		// processPrecture43Kumamoto only writes 林班.
		case 43:
			// 熊本の場合
			for (int i = 0; i < shpDataShouhan.length; i++) {
				// 小班
				if (shpDataShouhan[i].getDbfData().hasFieldName(NAME_RINPAN) == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + NAME_RINPAN + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName("旧林班") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "旧林班" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
			}
			// 林班
			if (shpDataRinpan.getDbfData().hasFieldName(NAME_RINPAN) == false) {
				String title = "林班番号設定";
				String message = shpDataRinpan.getFileName() +
					"にはフィールド[" + NAME_RINPAN + "]があり" +
					"ません";
				appMediator.showWarningDialog(title, message);
				return;
			}
			if (shpDataRinpan.getDbfData().hasFieldName("旧林班") == false) {
				String title = "林班番号設定";
				String message = shpDataRinpan.getFileName() +
					"にはフィールド[" + "旧林班" + "]があり" +
					"ません";
				appMediator.showWarningDialog(title, message);
				return;
			}
			break;
		// Case 45 (labelled Miyazaki) checks SHOID, RINPAN, SHOKIGOU, 01林班 and 01小班記号 on
		// sub-compartment files and RINPAN and SHOKIGOU on the source; 森林簿行数, which
		// processPrecture45Miyazaki also reads, is not checked here.
		case 45:
			// 宮崎の場合
			for (int i = 0; i < shpDataShouhan.length; i++) {
				// 小班
				if (shpDataShouhan[i].getDbfData().hasFieldName(
						"SHOID") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "SHOID" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName(
						"RINPAN") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "RINPAN" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName(
						"SHOKIGOU") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "SHOKIGOU" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName(
						"01林班") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "01林班" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
				if (shpDataShouhan[i].getDbfData().hasFieldName(
						"01小班記号") == false) {
					String title = "林班番号設定";
					String message = shpDataShouhan[i].getFileName() +
						"にはフィールド[" + "01小班記号" + "]があり" +
						"ません";
					appMediator.showWarningDialog(title, message);
					return;
				}
			}
			// 小班記号界
			if (shpDataRinpan.getDbfData().hasFieldName(
					"RINPAN") == false) {
				String title = "林班番号設定";
				String message = shpDataRinpan.getFileName() +
					"にはフィールド[" + "RINPAN" + "]があり" +
					"ません";
				appMediator.showWarningDialog(title, message);
				return;
			}
			if (shpDataRinpan.getDbfData().hasFieldName(
					"SHOKIGOU") == false) {
				String title = "林班番号設定";
				String message = shpDataRinpan.getFileName() +
					"にはフィールド[" + "SHOKIGOU" + "]があり" +
					"ません";
				appMediator.showWarningDialog(title, message);
				return;
			}
			break;
		// Any other prefecture code is only written to the error log; the user gets no dialog, and
		// nothing is processed.
		default:
			ErrorLog.println(
					"ForestResetRinpanAction::actionPerformed" +
					" prefecture=" + prefecture);
			return;
		}

		// Clears the status bar before the worker thread writes its start message.
		appMediator.messageToStatusbar(null);
		
		// Everything after this point runs off the event thread, so actionPerformed returns while
		// records are still being edited.
		spawn(shpDataShouhan, shpDataRinpan);
	}

	/**
	 * 新しいスレッドを起動して処理
	 */
	private void spawn(
			final SHPData shpDataShouhan[],
			final SHPData shpDataRinpan) {
		// Wraps process0 in a plain Thread; spawn starts it and does not join, so the caller never
		// waits for the result.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataShouhan, shpDataRinpan);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 処理
	 */
	private void process0(
			final SHPData shpDataShouhan[],
			final SHPData shpDataRinpan) {
		// 砂時計アイコンにする
		LandFrame parent = appMediator.getLandFrame();
		// The previous cursor is saved so the finally block can restore it whatever process1 does.
		Cursor oldCursor = parent.getCursor();
		parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The monitor is started before processing and is given this action, whose measure fields
		// process3 keeps updating; measureProcessDone is set in the finally block below.
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
		
		// Only OutOfMemoryError is caught here; other throwables still run the finally block and
		// then propagate out of the thread's run method.
		try {
			process1(shpDataShouhan, shpDataRinpan);
		} catch (OutOfMemoryError e) {
			// After an out-of-memory failure the run is reported as interrupted, but records
			// already changed keep their new values and no undo edit is registered, because
			// process1 never reached that step.
			e.printStackTrace();
			System.gc();

			LandReport report = appMediator.getLandReport();
			String message = "メモリ不足のため" + MENU_NAME + "が実行できませんでした";
			report.report(Reportable.WARNING, message);
			report.report(Reportable.SEPARATOR, null);
			message = "メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(message);
		} finally {
			// アイコンをもとに戻す
			parent.setCursor(oldCursor);
			
			// Set in finally so it is true on normal end, cancel, out-of-memory and any other
			// exception alike.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理
	 */
	private void process1(
			final SHPData shpDataShouhan[],
			final SHPData shpDataRinpan) {
		LandReport report;

		// Created first so the timing and memory figures reported at the end cover the whole run,
		// including grid building.
		Performance performance = new Performance();
		
		report = appMediator.getLandReport();
		String message = MENU_NAME + "開始...";
		report.report(Reportable.REPORT, message);
		appMediator.messageToStatusbar(message);

		// Two lists are kept: checkInfoChecked collects records that could not be matched or had
		// invalid source values, and checkInfoConfirm collects records that were actually changed.
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		Vector3d offset = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offset);
		// One undo edit spans every file and record in the run, so a single undo reverts the whole
		// operation.
		GeoStateEdit undoableEdit = new GeoStateEdit(stateInfo, MENU_NAME);

		process2(
			shpDataShouhan, shpDataRinpan,
			checkInfoChecked, checkInfoConfirm,
			undoableEdit);
		// On cancel the check lists are not installed in the mediator, but the undo registration
		// below still runs, so records edited before the cancel stay changed and can be undone.
		if (measureCanceled == true) {
			// キャンセルの場合
			message = "処理が途中でキャンセルされました";
			report.report(Reportable.WARNING, message);
		} else {
			// ここにはnullを設定
			appMediator.setCheckInfoChecked2(null);
			// Problems are shown in preference to changes: the checked list panel pops up if it
			// has entries, and the confirm list panel only when there are no problems.
			appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// 確認：ここでのチェック情報の一覧表示
			if (checkInfoChecked.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		// 変更された数を表示などの更新
		appMediator.updateShpFileTablePanel();
		// The panel and edit status are refreshed even when nothing changed or the run was
		// cancelled.
		appMediator.updateEditStatus();

		// アンドゥ・リドゥへ登録
		undoableEdit.end();
		// end is called before isEmpty; an empty edit, meaning no storeState call happened, is not
		// put on the undo stack and skips redrawing.
		if (undoableEdit.isEmpty() == false) {
			appMediator.addUndoableEdit(undoableEdit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		// Report order is timing, end message, then a separator carrying memory information.
		performance.report(report);
		
		message = MENU_NAME + "終了";
		report.report(Reportable.REPORT, message);
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(message);

		appMediator.showReportLastRow();
	}

	/**
	 * 各ファイルごとの処理
	 */
	private void process2(
			final SHPData shpDataShouhan[],
			final SHPData shpDataRinpan,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		// The report returned here is not used in this method.
		appMediator.getLandReport();

		// The grid is built once from the source file and shared by every sub-compartment file; if
		// the source has no live records, a warning is shown and no file is processed, but
		// process1 still finishes and reports.
		RectChecker rectChecker = createRectChecker(shpDataRinpan);
		if (rectChecker == null) {
			return;
		}

		// Files are processed in dialog order; the cancel flag only stops the record loop in
		// process3, so after a cancel each remaining file still starts, processes its first record
		// and writes its report line.
		for (int i = 0; i < shpDataShouhan.length; i++) {
			process3(shpDataShouhan[i], rectChecker,
					checkInfoChecked, checkInfoConfirm, undoableEdit);
		}
	}

	/**
	 * 各ファイルのレコードごとの処理
	 */
	private void process3(
			final SHPData shpDataShouhan,
			final RectChecker rectChecker,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		LandReport report = appMediator.getLandReport();
		
		// Only live records are processed, and a null array ends this file with no report line.
		SHPRecord records[] = shpDataShouhan.getRecordArrayAlive();
		if (records == null) {
			// 生きているレコードがないときは終わり
			return;
		}

		// Reread from the dialog on the worker thread, so this depends on the dialog still holding
		// the value chosen in actionPerformed.
		final int prefecture = forestResetRinpanDialog.getPrefecture();

		// Both counters restart at zero for each file, so entry numbers in the check lists and the
		// count in the report line below are per file, while the CheckInfo lists themselves
		// accumulate across files.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		// File name and totals feed the progress monitor; measureCountCurrent is the zero-based
		// index of the record in progress, so it reaches records.length - 1 at the last record.
		measureString0 = shpDataShouhan.getFileName();
		measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			measureCountCurrent = i;
			process4(prefecture, records[i], rectChecker,
					checkInfoChecked,checkInfoConfirm, undoableEdit);

			// Cancel is checked after each record, so the record in progress is always finished
			// before the loop stops.
			if (measureCanceled == true) {
				// キャンセルのときは繰り返しを終える
				break;
			}
		}
		// consecutiveConfirm counts changed records, not changed fields: one record with two
		// edited fields counts once.
		report.report(Reportable.REPORT,
				shpDataShouhan.getFileName() +
				" 変更したレコード数=" + consecutiveConfirm);
	}

	/**
	 * 各ファイルのレコードごとの処理
	 */
	private void process4(
			final int prefecture,
			final SHPRecord recordShouhan,
			final RectChecker rectChecker,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		// Dispatches on the same four codes checked in actionPerformed; an unknown code only logs,
		// once per record.
		switch (prefecture) {
		case 5:
			// 秋田の場合
			processPrecture05Akita(
				recordShouhan, rectChecker, checkInfoChecked, checkInfoConfirm,
				undoableEdit);
			break;
		case 39:
			// 高知の場合
			processPrecture39Kouchi(
				recordShouhan, rectChecker, checkInfoChecked, checkInfoConfirm,
				undoableEdit);
			break;
		case 43:
			// 熊本の場合
			processPrecture43Kumamoto(
				recordShouhan, rectChecker, checkInfoChecked, checkInfoConfirm,
				undoableEdit);
			break;
		case 45:
			// 宮崎の場合
			processPrecture45Miyazaki(
				recordShouhan, rectChecker, checkInfoChecked, checkInfoConfirm,
				undoableEdit);
			break;
		default:
			ErrorLog.println(
					"ForestResetRinpanAction::process4" +
					" prefecture=" + prefecture);
		}
	}

	/**
	 * 秋田の場合の処理
	 */
	private void processPrecture05Akita(
			final SHPRecord recordShouhan,
			final RectChecker rectChecker,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		// The report is needed here because setAttributeMisc takes it as an argument.
		LandReport report = appMediator.getLandReport();

		final String UGROUP1 = NAME_UGROUP1;
		final String RINPAN = NAME_RINPAN;

		// Old values are read as strings so a blank field can be told apart from a numeric one
		// before deciding to overwrite.
		String preUGroup1 = recordShouhan.getAttributeString(UGROUP1);
		String preRinpan = recordShouhan.getAttributeString(RINPAN);

		// found and recordRinpan are always set together, so the null test on recordRinpan below
		// is a second guard on the same condition.
		boolean found = false;
		SHPRecord recordRinpan = null;

		// 小班ポリゴンの内部の点
		Point3d insidePoint = recordShouhan.getInsidePoint();

		// 含まれている可能性のあるグリッドを取得
		ArrayList gridList = new ArrayList(10);
		// getInsidePoint gives one point inside the sub-compartment polygon; the grid narrows
		// candidates to source records whose rectangles cover that point, and gridList receives
		// Rect2s entries whose source is the SHPRecord added in createRectChecker.
		int countGrid = rectChecker.getRectByPoint(
				insidePoint.x, insidePoint.y, gridList);
		// 各グリッドで重なりをチェック
		for (int j = 0; j < countGrid; j++) {
			Rect2s rs = (Rect2s)gridList.get(j);
			SHPRecord shpRecord = (SHPRecord)rs.getSource();
			// ポリゴン内部に入っているかどうかをチェック
			if (shpRecord.isInsideAngle(insidePoint.x, insidePoint.y, true)) {
				// The first candidate whose polygon contains the point wins, so with overlapping
				// source polygons the grid's return order decides the match.
				recordRinpan = shpRecord;
				found = true;
				break;
			}
		}

		// Three outcomes: no containing polygon (reported against the sub-compartment record at
		// its inside point), a containing polygon with blank uGroup1 (reported against the source
		// record at its own inside point), or the update branch.
		if (found == false || recordRinpan == null) {
			// 林班のポリゴンが見つからないときはチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordShouhan.getFileName() + " " +
				"対応する林班ポリゴンがみつかりません" +
				SHPApplicationUtil.getInfoString(recordShouhan, highLightOn);
			// Because consecutiveChecked is post-incremented, AppOpt.hide receives the count
			// before the increment and addInfo the count after it, so the first entry in a file
			// gets hide(0) and number 1.
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordShouhan.getFirstAliveElem(), insidePoint);
		} else if (recordRinpan.hasAttributeValue(UGROUP1) == false) {
			// 林班のuGroup1の値が存在しないときは
			// チェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordRinpan.getFileName() + " " +
				UGROUP1 + "が空白です" +
				SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordRinpan.getFirstAliveElem(),
					recordRinpan.getInsidePoint());
		} else {
			// 変更
			int postUGroup1 = recordRinpan.getAttributeInt(UGROUP1);
			// postRinpan stays null unless the 林班 field is rewritten below.
			String postRinpan = null;

			String messageUGroup1 = null;
			String messageRinpan = null;

			// 変更する判定

			// uGroup1
			if (preUGroup1 == null ||
				preUGroup1.length() == 0 ||
				StringUtil.parseInt(preUGroup1) != postUGroup1) {

				// storeState is called before each write so the record's prior attributes are
				// captured in the undo edit; when both fields change, it is called twice for the
				// same record.
				recordShouhan.storeState(
						undoableEdit.getPreState());
				// A blank or non-matching old uGroup1 is overwritten with the source's integer,
				// and the message records the old text or the word for blank.
				recordShouhan.setAttributeInt(UGROUP1, postUGroup1);
				messageUGroup1 = " [" + UGROUP1 + "]を";
				// The message is built only in the changed case, so messageUGroup1 remaining null
				// means uGroup1 was left unchanged.
				if (preUGroup1 != null &&
					preUGroup1.length() != 0) {
					messageUGroup1 += preUGroup1;
				} else {
					messageUGroup1 += "空白";
				}
				messageUGroup1 += "から" + postUGroup1 + "に変更";
			}

			// 林班
			if (preRinpan == null ||
				preRinpan.length() == 0 ||
				StringUtil.parseInt(preRinpan) != postUGroup1) {
				// The comparison is numeric while the stored value is formatted text, so an old
				// value "7" against a source uGroup1 of 7 is left alone even though it differs in
				// text from the value that would be written.
				recordShouhan.storeState(
						undoableEdit.getPreState());
				// 林班 is derived from the source's uGroup1, not from any 林班 field on the source
				// file.
				postRinpan = Fmt.fmtZero(postUGroup1, 3);
				// setAttributeMisc is used here rather than setAttributeInt, and takes the report.
				recordShouhan.setAttributeMisc(RINPAN, postRinpan, report);
				messageRinpan = " [" + RINPAN + "]を";
				if (preRinpan != null &&
					preRinpan.length() != 0) {
					messageRinpan += preRinpan;
				} else {
					messageRinpan += "空白";
				}
				messageRinpan += "から" + postRinpan + "に変更";
			}

			// A confirm entry is added only if at least one field changed, and it lists both
			// changes in one line.
			if (messageUGroup1 != null || messageRinpan != null) {
				// Same post-increment pattern as the checked list: the first changed record gets
				// hide(0) and number 1.
				boolean highLightOn =
					AppOpt.hide(consecutiveConfirm++);
				String info =
					recordShouhan.getFileName() +
					(messageUGroup1 != null ? messageUGroup1 : "") +
					(messageRinpan != null ? messageRinpan : "") +
					SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
				// The entry points at the sub-compartment record, while the info string describes
				// the matched source record.
				checkInfoConfirm.addInfo(
					consecutiveConfirm,
					info,
					recordShouhan.getFirstAliveElem(),
					insidePoint);
			}
		}
	}

	/**
	 * 高知の場合の処理
	 */
	private void processPrecture39Kouchi(
			final SHPRecord recordShouhan,
			final RectChecker rectChecker,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		// The report returned here is not used in this method.
		appMediator.getLandReport();

		// The source field holds an 8-character key that is sliced below into the three
		// sub-compartment number fields.
		final String LKEY = "Lkey";

		boolean found = false;
		SHPRecord recordKochi = null;

		// 小班ポリゴンの内部の点
		Point3d insidePoint = recordShouhan.getInsidePoint();

		// 含まれている可能性のあるグリッドを取得
		ArrayList gridList = new ArrayList(10);
		// Same grid lookup and first-containing-polygon match as in processPrecture05Akita.
		int countGrid = rectChecker.getRectByPoint(
				insidePoint.x, insidePoint.y, gridList);
		// 各グリッドで重なりをチェック
		for (int j = 0; j < countGrid; j++) {
			Rect2s rs = (Rect2s)gridList.get(j);
			SHPRecord shpRecord = (SHPRecord)rs.getSource();
			// ポリゴン内部に入っているかどうかをチェック
			if (shpRecord.isInsideAngle(insidePoint.x, insidePoint.y, true)) {
				recordKochi = shpRecord;
				found = true;
				break;
			}
		}

		// The message here speaks of a sub-compartment polygon because this prefecture's source
		// file is matched by key fields rather than by 林班.
		if (found == false || recordKochi == null) {
			// 対応するポリゴンが見つからないときはチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordShouhan.getFileName() + " " +
				"対応する小班ポリゴンがみつかりません" +
				SHPApplicationUtil.getInfoString(recordShouhan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordShouhan.getFirstAliveElem(), insidePoint);
		} else if (recordKochi.hasAttributeValue(LKEY) == false) {
			// Lkeyの値が存在しないときは
			// チェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordKochi.getFileName() + " " +
				"[" + LKEY + "]が空白です" +
				SHPApplicationUtil.getInfoString(recordKochi, highLightOn);
			// Both this branch and the null branch below add the same blank-Lkey entry, one
			// through hasAttributeValue and one through a null string.
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordKochi.getFirstAliveElem(),
					recordKochi.getInsidePoint());
		} else {
			// チェックして変更
			String keyString = recordKochi.getAttributeString(LKEY);

			// チェック
			
			if (keyString == null) {
				// 空白
				boolean highLightOn = AppOpt.hide(consecutiveChecked++);
				// Each invalid-key case reports against the source record at its own inside point
				// and returns without touching the sub-compartment record.
				String info =
					recordKochi.getFileName() + " " +
					"[" + LKEY + "]が空白です" +
					SHPApplicationUtil.getInfoString(recordKochi, highLightOn);
				checkInfoChecked.addInfo(
						consecutiveChecked, info,
						recordKochi.getFirstAliveElem(),
						recordKochi.getInsidePoint());
				// The checks run in order: null, then length exactly 8, then
				// StringUtil.isIntegerNumber; only a key passing all three is split.
				return;
			} else if (keyString.length() != 8) {
				// 8文字でない
				boolean highLightOn = AppOpt.hide(consecutiveChecked++);
				// The length check comes before the substrings below, which need at least 8
				// characters.
				String info =
					recordKochi.getFileName() + " " +
					"[" + LKEY + "]" +
					"の値[" + keyString + "]が8文字ではありませんです" +
					SHPApplicationUtil.getInfoString(recordKochi, highLightOn);
				checkInfoChecked.addInfo(
						consecutiveChecked, info,
						recordKochi.getFirstAliveElem(),
						recordKochi.getInsidePoint());
				return;
			} else if (StringUtil.isIntegerNumber(keyString) == false) {
				// A key of 8 characters that is not an integer is rejected here, so the parseInt
				// calls below only see slices of a key that passed StringUtil.isIntegerNumber.
				boolean highLightOn = AppOpt.hide(consecutiveChecked++);
				String info =
					recordKochi.getFileName() + " " +
					"[" + LKEY + "]" +
					"の値[" + keyString + "]が整数ではありませんです" +
					SHPApplicationUtil.getInfoString(recordKochi, highLightOn);
				checkInfoChecked.addInfo(
						consecutiveChecked, info,
						recordKochi.getFirstAliveElem(),
						recordKochi.getInsidePoint());
				return;
			} else {
				// 数値計算
				String shityousonString = keyString.substring(0, 3);
				String rinbanString = keyString.substring(3, 6);
				String shohanString = keyString.substring(6, 8);
				
				// Slices are compared as integers against the current fields, so leading zeros
				// never cause a change by themselves: a key slice "045" matches a field value 45.
				int shityouson = StringUtil.parseInt(shityousonString);
				int rinban = StringUtil.parseInt(rinbanString);
				int shohan = StringUtil.parseInt(shohanString);
				
				// 各フィールドの値を取得
				int fieldShityouson =
					recordShouhan.getAttributeInt("市町村番号");
				int fieldRinban =
					recordShouhan.getAttributeInt("林班番号");
				int fieldShohan =
					recordShouhan.getAttributeInt("小班番号");

				// 変更
				String message = "";
				// Each field is tested and written on its own; the written value is the slice
				// text, so zero padding from the key is kept, and storeState runs before each
				// write.
				if (shityouson != fieldShityouson) {
					// 変更
					recordShouhan.storeState(
							undoableEdit.getPreState());
					// The text slice is stored rather than the parsed int, so a slice such as
					// "007" keeps its leading zeros in the field.
					recordShouhan.setAttributeString(
							"市町村番号", shityousonString);
					message += " " +
					"市町村番号" + "を" +
					fieldShityouson + "から" + shityousonString + "に変更";
				}
				// Same test and write as the field above, for the middle 3-character slice.
				if (rinban != fieldRinban) {
					// 変更
					recordShouhan.storeState(
							undoableEdit.getPreState());
					recordShouhan.setAttributeString(
							"林班番号", rinbanString);
					message += " " +
					"林班番号" + "を" +
					fieldRinban + "から" + rinbanString + "に変更";
				}
				// Same test and write, for the last 2-character slice.
				if (shohan != fieldShohan) {
					// 変更
					recordShouhan.storeState(
							undoableEdit.getPreState());
					recordShouhan.setAttributeString(
							"小班番号", shohanString);
					message += " " +
					"小班番号" + "を" +
					fieldShohan + "から" + shohanString + "に変更";
				}
				// message starts empty and only grows when a field changes, so its length alone
				// decides whether a confirm entry is added.
				if (message != null && message.length() > 0) {
					boolean highLightOn = AppOpt.hide(consecutiveConfirm++);
					String info =
						recordShouhan.getFileName() +
						message +
						SHPApplicationUtil.getInfoString(recordKochi, highLightOn);
					checkInfoConfirm.addInfo(
							consecutiveConfirm, info,
							recordShouhan.getFirstAliveElem(),
							insidePoint);
				}
			}
		}
	}

	/**
	 * 熊本の場合の処理
	 */
	private void processPrecture43Kumamoto(
			final SHPRecord recordShouhan,
			final RectChecker rectChecker,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		appMediator.getLandReport();

		// Only RINPAN is compared and written in this method.
		final String RINPAN = NAME_RINPAN;
		// The value read for this field below is discarded.
		final String KYU_RINPAN = "旧林班";

		boolean found = false;
		SHPRecord recordRinpan = null;

		// 小班ポリゴンの内部の点
		Point3d insidePoint = recordShouhan.getInsidePoint();

		// 含まれている可能性のあるグリッドを取得
		ArrayList gridList = new ArrayList(10);
		// Same grid lookup and first-containing-polygon match as the other prefecture methods.
		int countGrid = rectChecker.getRectByPoint(
				insidePoint.x, insidePoint.y, gridList);
		// 各グリッドで重なりをチェック
		for (int j = 0; j < countGrid; j++) {
			Rect2s rs = (Rect2s)gridList.get(j);
			SHPRecord shpRecord = (SHPRecord)rs.getSource();
			// ポリゴン内部に入っているかどうかをチェック
			if (shpRecord.isInsideAngle(insidePoint.x, insidePoint.y, true)) {
				recordRinpan = shpRecord;
				found = true;
				break;
			}
		}

		// A missing match is reported against the sub-compartment record, and a blank 林班 on the
		// source against the source record.
		if (found == false || recordRinpan == null) {
			// 林班のポリゴンが見つからないときはチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordShouhan.getFileName() + " " +
				"対応する林班ポリゴンがみつかりません" +
				SHPApplicationUtil.getInfoString(recordShouhan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordShouhan.getFirstAliveElem(), insidePoint);
		} else if (recordRinpan.hasAttributeValue(RINPAN) == false) {
			// 林班の値が存在しないとき
			// はチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordRinpan.getFileName() + " " +
				"[" + RINPAN + "]が空白です" +
				SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordRinpan.getFirstAliveElem(),
					recordRinpan.getInsidePoint());
		} else {
			// 変更
			int postRinpan = recordRinpan.getAttributeInt(RINPAN);
			// The result of this call is not stored.
			recordRinpan.getAttributeInt(KYU_RINPAN);

			// 変更する判定

			String message = "";
			
			// 林班
			int preRinpan = recordShouhan.getAttributeInt(RINPAN);
			// The comparison is numeric on both sides, so differences in text such as leading
			// zeros never trigger a change.
			if (preRinpan != postRinpan) {
				// 変更
				recordShouhan.storeState(
						undoableEdit.getPreState());
				// Written as an int, unlike the Akita path, which writes formatted text.
				recordShouhan.setAttributeInt(RINPAN, postRinpan);
				message += " " +
				"「" + RINPAN + "」を" +
				preRinpan + "から" + postRinpan + "に変更";
			}
			
			// The info string here is built from the sub-compartment record, whereas the Akita,
			// Kochi and Miyazaki paths use the matched source record.
			if (message != null && message.length() > 0) {
				boolean highLightOn =
					AppOpt.hide(consecutiveConfirm++);
				String info =
					recordShouhan.getFileName() +
					message +
					SHPApplicationUtil.getInfoString(recordShouhan, highLightOn);
				checkInfoConfirm.addInfo(
					consecutiveConfirm,
					info,
					recordShouhan.getFirstAliveElem(),
					insidePoint);
			}
		}
	}

	/**
	 * 宮崎の場合の処理
	 */
	private void processPrecture45Miyazaki(
			final SHPRecord recordShouhan,
			final RectChecker rectChecker,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit undoableEdit) {
		appMediator.getLandReport();

		// These locals shadow the class constant NAME_RINPAN inside this method, so RINPAN here
		// means the ASCII field name, not 林班.
		final String NAME_RINPAN = "RINPAN";
		final String NAME_SHOKIGOU = "SHOKIGOU";

		boolean found = false;
		SHPRecord recordRinpan = null;

		// 小班ポリゴンの内部の点
		Point3d insidePoint = recordShouhan.getInsidePoint();

		// 含まれている可能性のあるグリッドを取得
		ArrayList gridList = new ArrayList(10);
		int countGrid = rectChecker.getRectByPoint(
				insidePoint.x, insidePoint.y, gridList);
		// 各グリッドで重なりをチェック
		for (int j = 0; j < countGrid; j++) {
			Rect2s rs = (Rect2s)gridList.get(j);
			SHPRecord shpRecord = (SHPRecord)rs.getSource();
			// ポリゴン内部に入っているかどうかをチェック
			if (shpRecord.isInsideAngle(insidePoint.x, insidePoint.y, true)) {
				recordRinpan = shpRecord;
				found = true;
				break;
			}
		}

		// The source file for this prefecture is labelled the sub-compartment symbol boundary; a
		// missing match, a blank RINPAN or a blank SHOKIGOU each add a checked entry and leave the
		// record unchanged.
		if (found == false || recordRinpan == null) {
			// 小班記号界のポリゴンが見つからないときはチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordShouhan.getFileName() + " " +
				"対応する小班記号界ポリゴンがみつかりません" +
				SHPApplicationUtil.getInfoString(recordShouhan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordShouhan.getFirstAliveElem(), insidePoint);
		} else if (recordRinpan.hasAttributeValue(
				"RINPAN") == false) {
			// 林班の値が存在しないとき
			// はチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordRinpan.getFileName() + " " +
				"[" + "RINPAN" + "]が空白です" +
				SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordRinpan.getFirstAliveElem(),
					recordRinpan.getInsidePoint());
		} else if (recordRinpan.hasAttributeValue(
				"SHOKIGOU") == false) {
			// 小班記号の値が存在しないとき
			// はチェック情報に登録
			boolean highLightOn = AppOpt.hide(consecutiveChecked++);
			String info =
				recordRinpan.getFileName() + " " +
				"[" + "SHOKIGOU" + "]が空白です" +
				SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
			checkInfoChecked.addInfo(
					consecutiveChecked, info,
					recordRinpan.getFirstAliveElem(),
					recordRinpan.getInsidePoint());
		} else {
			// 林班の値を取得
			String rinpanString = recordRinpan.getAttributeString(NAME_RINPAN);
			// After the hasAttributeValue tests above, RINPAN is still checked for null and for
			// StringUtil.isIntegerNumber before it is parsed, and either failure returns without
			// any write.
			if (rinpanString == null) {
				// 林班の値が存在しないときはチェック情報に登録
				boolean highLightOn = AppOpt.hide(consecutiveChecked++);
				String info =
					recordRinpan.getFileName() + " " +
					"[" + "RINPAN" + "]が空白です" +
					SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
				checkInfoChecked.addInfo(
						consecutiveChecked, info,
						recordRinpan.getFirstAliveElem(),
						recordRinpan.getInsidePoint());
				return;
			} else if (StringUtil.isIntegerNumber(rinpanString) == false) {
				// 林班の値が数値ではないときはチェック情報に登録
				boolean highLightOn = AppOpt.hide(consecutiveChecked++);
				String info =
					recordRinpan.getFileName() + " " +
					"[" + "RINPAN" + "]" +
					"の値[" + rinpanString + "]が整数ではありませんです" +
					SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
				checkInfoChecked.addInfo(
						consecutiveChecked, info,
						recordRinpan.getFirstAliveElem(),
						recordRinpan.getInsidePoint());
				return;
			}

			// rinpanInt drives the SHOID slice, the RINPAN field and the 01林班 text below.
			int rinpanInt = StringUtil.parseInt(rinpanString);

			// 小班記号の値を取得
			String shokigouStringOrig =
				recordRinpan.getAttributeString(NAME_SHOKIGOU);
			// The symbol is kept in two forms: the full-width katakana form is written to SHOKIGOU
			// and the half-width form to 01小班記号, and it also feeds the SHOID rebuild.
			String shokigouStringFull =
				StringUtil.getFullKatakana(shokigouStringOrig);
			String shokigouStringHalf =
				StringUtil.getHalfKatakana(shokigouStringOrig);
			
			String message = "";

			// SHOIDの修正
			String preShoid =
				recordShouhan.getAttributeString(
					"SHOID");
			// SHOID is rewritten only when longer than 9 characters; a blank or shorter value,
			// including one exactly 9 long, skips this block with no checked entry.
			if (preShoid != null && preShoid.length() > 9) {
				// 計算
				String preRinpanString = preShoid.substring(3, 7);
				// Characters 3 to 6 hold the compartment number; for example "1230012055" gives
				// prefix "123", compartment "0012" (12), symbol digits "05" (5) and tail "5".
				int postRinpan = StringUtil.parseInt(preRinpanString);
				// Characters 7 and 8 hold the two-digit symbol number, which is compared with the
				// number derived from the first half-width katakana character of the source
				// symbol.
				String preShokiString = preShoid.substring(7, 9);
				int preShoki = StringUtil.parseInt(preShokiString);
				// Only the first character of the half-width symbol is used to get the number
				// compared and written into SHOID.
				int postShoki =
					StringUtil.getHalfKatakanaNumber(shokigouStringHalf.charAt(0));

				// 変更判定
				if (postRinpan != rinpanInt ||
					preShoki != postShoki) {
					// The rebuilt SHOID keeps the first 3 characters and the tail after index 9
					// and replaces only the two middle slices; the width arguments 4 and 2 match
					// the widths of the slices they replace.
					String postShoid =
						preShoid.substring(0, 3) +
						Fmt.fmtZero(rinpanInt, 4) +
						Fmt.fmtZero(postShoki, 2) +
						preShoid.substring(9, preShoid.length());
					// 変更
					recordShouhan.storeState(undoableEdit.getPreState());
					recordShouhan.setAttributeString(
							"SHOID",
							postShoid);
					message += " " +
					"SHOID" + "を" +
					preShoid + "から" + postShoid + "に変更";
				}
			}

			// RINPAN is compared as an int, so a stored "0012" and a source value of 12 do not
			// trigger a write.
			int preRinpan =
				recordShouhan.getAttributeInt(
					"RINPAN");
			// RINPAN is updated independently of SHOID, so a short SHOID does not block this
			// change.
			if (preRinpan != rinpanInt) {
				// 変更
				int postRinpan = rinpanInt;
				recordShouhan.storeState(
						undoableEdit.getPreState());
				recordShouhan.setAttributeInt(
						"RINPAN",
						rinpanInt);
				message += " " +
				"RINPAN" + "を" +
				preRinpan + "から" + postRinpan + "に変更";
			}
			
			String preShokigou =
				recordShouhan.getAttributeString(
						"SHOKIGOU");
			// compareTo is exact, so any difference in katakana width, such as a half-width stored
			// value against the full-width source form, causes a rewrite; a null old value is
			// written as the word null in the message.
			if (preShokigou == null ||
				(preShokigou.compareTo(shokigouStringFull) != 0)) {
				// 変更
				recordShouhan.storeState(
						undoableEdit.getPreState());
				recordShouhan.setAttributeString(
						"SHOKIGOU",
						shokigouStringFull);
				message += " " +
				"SHOKIGOU" +
				"を" + preShokigou + "から" + shokigouStringFull + "に変更";
			}

			// The 01-prefixed fields are updated only when this count is positive; a zero or
			// missing count leaves them as they are.
			int postShiyouSuu = recordShouhan.getAttributeInt(
					"森林簿行数");
			// Both 01 fields hold text, so they are compared by exact string equality against
			// their formatted targets.
			if (postShiyouSuu > 0) {
				// 01林班
				String pre01Rinpan = recordShouhan.getAttributeString(
						"01林班");
				// Formatted with width 3 here, unlike the width 4 used inside SHOID, so the same
				// number appears in both fields with different widths.
				String post01Rinpan = Fmt.fmtZero(rinpanInt, 3);
				// A null old value always counts as different and is overwritten.
				if (pre01Rinpan == null ||
					pre01Rinpan.compareTo(post01Rinpan) != 0) {
					// 変更
					recordShouhan.storeState(
							undoableEdit.getPreState());
					recordShouhan.setAttributeString(
							"01林班",
							post01Rinpan);
					message += " " +
					"01林班" +
					"を" + pre01Rinpan + "から" + post01Rinpan + "に変更";
				}

				// 01小班記号
				String pre01Shokigou = recordShouhan.getAttributeString(
						"01小班記号");
				// Compared with the half-width form, while SHOKIGOU above is compared with the
				// full-width form of the same source value.
				if (pre01Shokigou == null ||
					pre01Shokigou.compareTo(shokigouStringHalf) != 0) {
					// 変更
					recordShouhan.storeState(
							undoableEdit.getPreState());
					recordShouhan.setAttributeString(
							"01小班記号",
							shokigouStringHalf);
					message += " " +
					"01小班記号" +
					"を" + pre01Shokigou + "から" + shokigouStringHalf + "に変更";
				}
			}

			// A single confirm entry lists every field changed on this record, whichever of the up
			// to five fields above were rewritten.
			if ((message != null && message.length() > 0)) {
				boolean highLightOn =
					AppOpt.hide(consecutiveConfirm++);
				String info =
					recordShouhan.getFileName() +
					message +
					SHPApplicationUtil.getInfoString(recordRinpan, highLightOn);
				checkInfoConfirm.addInfo(
					consecutiveConfirm,
					info,
					recordShouhan.getFirstAliveElem(),
					insidePoint);
			}
		}
	}

	/**
	 * グリッドの作成
	 * 林班ポリゴンを使用
	 */
	private RectChecker createRectChecker(SHPData shpDataRinpan) {
		RectChecker rectChecker;

		// Only live source records are indexed, so polygons that are not alive are never matched.
		SHPRecord recordsRinpan[] = shpDataRinpan.getRecordArrayAlive();
		if (recordsRinpan == null) {
			// 林班のポリゴンがないときはチェックしない
			final String message = "林班のポリゴンがありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return null;
		}
		// The grid covers the source file's bounds, and the record count is passed with the
		// per-tile constant to the RectChecker constructor.
		Rect2d rect = (Rect2d)shpDataRinpan.getFileRect().clone();
		rectChecker = new RectChecker(rect, recordsRinpan.length,
				RECTANGLE_PER_TILE);

		// 各ポリゴンの矩形の登録
		Rect2d r = new Rect2d();
		// One Rect2d is reused for every record; it is safe because addRect receives its corners
		// as separate values and keeps the record itself as the source.
		for (int i = 0; i < recordsRinpan.length; i++) {
			recordsRinpan[i].getRectangle(r);
			// Each entry carries its SHPRecord as the source object, which is how getRectByPoint
			// results in the prefecture methods are cast back to records.
			rectChecker.addRect(
					r.minX, r.minY, r.maxX, r.maxY, recordsRinpan[i]);
		}

		// A non-null result always holds every live source record, so process2 only has to test
		// for null.
		return rectChecker;
	}
}
