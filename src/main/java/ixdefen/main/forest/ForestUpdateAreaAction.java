/*
 * Recomputes area attributes of the selected shape data layers from each record's polygon geometry
 * and writes back any value that differs, using rules chosen by a prefecture code picked in a
 * dialog (6, 5, 39, 43 or 45). actionPerformed collects the layers, checks that every one has the
 * fields its code needs, and hands the work to a background thread. process000 through process0004
 * then walk layers and records, while code 45 groups records by key in process45Miyazaki0/1
 * instead. Before each change the record's prior state is stored into one GeoStateEdit, which is
 * registered for undo at the end. Each change is also listed in a CheckInfo shown to the user. The
 * fields prefecture, consecutiveConfirm, columnKonkou and columnChousa hold per-run state that is
 * set before the record loops and read inside them.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * [面積の再設定...]の動作を行う。
 */
public class ForestUpdateAreaAction extends MeasurableAction {
	/**
	 * Used as the title of every warning dialog and as the prefix of report and status bar
	 * messages.
	 */
	private static final String MENU_NAME = "面積の再設定";
	/**
	 * DBF attribute names looked up by name on each record; which ones are used depends on the
	 * prefecture code.
	 */
	private static final String NAME_ZENTAI_MENSEKI = "全体面積";
	private static final String NAME_KOUSEI_MENSEKI = "更正面積";
	private static final String NAME_DAII_1_MENSEKI = "第1面積";
	private static final String NAME_DAII_2_MENSEKI = "第2面積";
	private static final String NAME_DAII_3_MENSEKI = "第3面積";
	private static final String NAME_DAII_1_KONGOU = "第1混合";
	private static final String NAME_DAII_2_KONGOU = "第2混合";
	private static final String NAME_DAII_3_KONGOU = "第3混合";
	private static final String NAME_SHAPE_AREA = "SHAPE_AREA";
	private static final String NAME_SHAPE_LEN = "SHAPE_LEN";
	private static final String NAME_POLYGON_MEN = "ポリゴン面";
	private static final String NAME_DAIICHI_CHOUSA_MEN = "第１調査面";
	private static final String NAME_DAINI_RINSYU = "第２林種";
	private static final String NAME_MENSEKI = "面積";
	/**
	 * Parallel to NAME_CHOUSA: the mixing ratio at index i (a percentage) decides the survey area
	 * at the same index in process43KumamotoChousamen.
	 */
	private static final String[] NAME_KONKOU = {
			"第１混交歩合",
			"第２混交歩合",
			"第３混交歩合",
			"第４混交歩合",
			"第５混交歩合",
			"第６混交歩合",
			"第７混交歩合",
			"第８混交歩合" };
	private static final String[] NAME_CHOUSA = {
			"第１調査面積",
			"第２調査面積",
			"第３調査面積",
			"第４調査面積",
			"第５調査面積",
			"第６調査面積",
			"第７調査面積",
			"第８調査面積" };

	/**
	 * Column indices for NAME_KONKOU and NAME_CHOUSA, resolved per layer in process0003 only for
	 * code 43; other codes do not refresh them.
	 */
	private int[] columnKonkou = new int[NAME_KONKOU.length];
	private int[] columnChousa = new int[NAME_CHOUSA.length];
	private AppMediator appMediator;
	private ForestUpdateAreaDialog forestUpdateAreaDialog;
	/**
	 * Copied from the dialog on each run; selects both the field validation in actionPerformed and
	 * the calculation branch in the process methods.
	 */
	private int prefecture;
	/**
	 * Running entry id for checkInfoConfirm, reset at the start of each layer; its final value is
	 * reported as that layer's change count.
	 */
	private int consecutiveConfirm;

	/**
	 * The label ends with "..." because the action opens a dialog before doing any work.
	 */
	public ForestUpdateAreaAction(final AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Shapeファイルの面積の再設定を行う
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Runs before any early return, so the inherited measurement state is initialised on every
		// invocation.
		super.measureInitialize();
		final SHPData[] shpData = appMediator.getShpDataArray();
		// With no shape data loaded, there is nothing to choose from, so the action stops with a
		// warning.
		if (shpData == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// The names are listed in the same order as shpData, so the indices that getIndexShouhan
		// returns can be used directly on shpData.
		final String[] fileName = new String[shpData.length];
		for (int i = 0; i < shpData.length; i++) {
			fileName[i] = shpData[i].getFileName();
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later runs reuse it and only refresh
		// its file list.
		if (forestUpdateAreaDialog == null) {
			forestUpdateAreaDialog = new ForestUpdateAreaDialog(MENU_NAME, appMediator);
			forestUpdateAreaDialog.initialize(fileName);
			forestUpdateAreaDialog.pack();
			forestUpdateAreaDialog.setLocationToCenter(landFrame);
		} else {
			forestUpdateAreaDialog.initialize(fileName);
		}
		// isOK and the dialog's other getters are read right after show returns.
		forestUpdateAreaDialog.show();
		if (!forestUpdateAreaDialog.isOK()) {
			return;
		}
		prefecture = forestUpdateAreaDialog.getPrefecture();
		final int[] indexShouhan = forestUpdateAreaDialog.getIndexShouhan();
		// A null or empty selection stops the run before anything is validated.
		if (indexShouhan == null || indexShouhan.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータが選択されていません");
			return;
		}

		// Builds the subset to process, in the order of the selected indices.
		final SHPData[] shpDataSonreiTadami = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++) {
			shpDataSonreiTadami[i] = shpData[indexShouhan[i]];
		}

		// All chosen layers are validated before any record is touched, so one missing field in
		// any layer aborts the whole run with nothing changed.
		for (int i = 0; i < shpDataSonreiTadami.length; i++) {
			final SHPData shpSonreiTadami = shpDataSonreiTadami[i];
			final DBFData dbfData = shpSonreiTadami.getDbfData();
			switch (prefecture) {
			case 6:
				// Code 6 reads 更正面積 and copies it into 第1面積 in process0004, so both fields must
				// exist.
				if (!dbfData.hasFieldName(NAME_KOUSEI_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shpSonreiTadami.getFileName()
									+ "には属性[" + NAME_KOUSEI_MENSEKI + "]がありません");
					return;
				}
				if (!dbfData.hasFieldName(NAME_DAII_1_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME, shpSonreiTadami.getFileName()
									+ "には属性[" + NAME_DAII_1_MENSEKI + "]がありません");
					return;
				}
				break;
			case 5:
				// For code 5, process0004 writes 全体面積; the four fields checked after it are not
				// read elsewhere in this class.
				if (!dbfData.hasFieldName(NAME_ZENTAI_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shpSonreiTadami.getFileName()
									+ "には属性[" + NAME_ZENTAI_MENSEKI + "]がありません");
					return;
				}
				if (!dbfData.hasFieldName("一面積")) {
					appMediator.showWarningDialog(
							MENU_NAME, shpSonreiTadami.getFileName()
									+ "には属性[一面積]がありません");
					return;
				}
				if (!dbfData.hasFieldName("二面積")) {
					appMediator.showWarningDialog(
							MENU_NAME, shpSonreiTadami.getFileName()
									+ "には属性[二面積]がありません");
					return;
				}
				if (!dbfData.hasFieldName("一歩合")) {
					appMediator.showWarningDialog(
							MENU_NAME, shpSonreiTadami.getFileName()
									+ "には属性[一歩合]がありません");
					return;
				}
				if (!dbfData.hasFieldName("二歩合")) {
					appMediator.showWarningDialog(
							MENU_NAME, shpSonreiTadami.getFileName()
									+ "には属性[二歩合]がありません");
					return;
				}
				break;
			case 39:
				// Code 39 only rewrites 面積 and has no second step.
				if (!dbfData.hasFieldName(NAME_MENSEKI)) {
					appMediator.showWarningDialog(MENU_NAME, shpSonreiTadami.getFileName() + "には属性["
							+ NAME_MENSEKI + "]がありません");
					return;
				}
				break;
			case 43:
				// Code 43 writes ポリゴン面, may copy it into 第１調査面, and tests 第２林種 to decide whether
				// to copy.
				if (!dbfData.hasFieldName(NAME_POLYGON_MEN)) {
					appMediator.showWarningDialog(MENU_NAME, shpSonreiTadami.getFileName() + "には属性["
							+ NAME_POLYGON_MEN + "]がありません");
					return;
				}
				if (!dbfData.hasFieldName(NAME_DAIICHI_CHOUSA_MEN)) {
					appMediator.showWarningDialog(MENU_NAME, shpSonreiTadami.getFileName() + "には属性["
							+ NAME_DAIICHI_CHOUSA_MEN + "]がありません");
					return;
				}
				if (!dbfData.hasFieldName(NAME_DAINI_RINSYU)) {
					appMediator.showWarningDialog(
							MENU_NAME, shpSonreiTadami.getFileName()
									+ "には属性[" + NAME_DAINI_RINSYU + "]がありません");
					return;
				}
				break;
			case 45:
				// Code 45 reads 森林簿行数 to know how many numbered area columns to write; 01面積 is the
				// first of them.
				if (!dbfData.hasFieldName("森林簿行数")) {
					appMediator.showWarningDialog(MENU_NAME, shpSonreiTadami.getFileName() + "には属性「森林簿行数」がありません");
					return;
				}
				if (!dbfData.hasFieldName("01面積")) {
					appMediator.showWarningDialog(MENU_NAME, shpSonreiTadami.getFileName() + "には属性「01面積」がありません");
					return;
				}
				break;
			default:
				// An unknown code is only logged; no worker is started.
				ErrorLog.println("ForestUpdateAreaAction::actionPerformed"
						+ " prefecture=" + prefecture);
				return;
			}
		}

		// Clears the status bar and brings the report panel forward before the worker begins
		// writing to them.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		spawn(shpDataSonreiTadami);
	}

	/** 別スレッドで指定されたシェープデータの処理を開始する */
	private void spawn(final SHPData[] shpData) {
		// The work runs on a new thread, so actionPerformed returns at once while process000
		// continues in the background.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process000(shpData);
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * Shows a wait cursor and starts the progress monitor, then runs process001; the finally block
	 * restores the cursor and sets measureProcessDone whether the run ends normally or with an
	 * error.
	 */
	private void process000(final SHPData[] shpData) {
		final LandFrame landFrame = appMediator.getLandFrame();
		final Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			(new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());
			process001(shpData);
		} catch (final OutOfMemoryError ex) {
			System.gc();
			final LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(
					Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			measureProcessDone = true;
		}
	}

	/**
	 * Holds the run-wide objects: the two CheckInfo lists and a GeoStateEdit whose pre-state
	 * collects each changed record's earlier state. After the layers are processed it reports
	 * timing and memory use, publishes the check lists, and registers the edit for undo.
	 */
	private void process001(final SHPData[] shpData) {
		final Performance performance = new Performance();
		final LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		final CheckInfo checkInfoChecked1 = new CheckInfo(10000);
		final CheckInfo checkInfoConfirm = new CheckInfo(10000);
		final Vector3d offsetVector = appMediator.getOffsetVector();
		final GeoStateInfo preState = new GeoStateInfo(offsetVector);
		final GeoStateEdit geoStateEdit = new GeoStateEdit(preState, MENU_NAME);
		process002(shpData, checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		// Cancellation is reported, but the records changed before it stay changed and are still
		// covered by the undo edit below.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// Check lists are published only for a completed run; after a cancellation the panels keep
		// their previous contents.
		if (!measureCanceled) {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// The list of changes takes priority: the Checked1 panel is popped only when nothing
			// was changed.
			if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			} else if (checkInfoChecked1.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}
		appMediator.showReportLastRow();
		// The edit is ended before it is handed to the undo manager, so it holds every state
		// stored during the run.
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
		appMediator.getSelectManager().updateInfo();
		appMediator.draw2D();
		appMediator.updateDraw();
	}

	private void process002(final SHPData[] shpData, final CheckInfo checkInfoChecked1, final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit) {
		// Cancellation is checked between layers as well as inside process0003's record loop.
		for (int i = 0; i < shpData.length && !measureCanceled; i++) {
			process0003(shpData[i], checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
	}

	/**
	 * Processes one layer: it resets the change counter, prepares the columns needed for code 43,
	 * then runs process0004 on each live record. Code 45 is sent to grouped processing instead.
	 */
	private void process0003(final SHPData shpDataSonreiTadami, final CheckInfo checkInfoChecked1,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit) {
		consecutiveConfirm = 0;
		final LandReport landReport = appMediator.getLandReport();
		final SHPRecord[] shpRecord = shpDataSonreiTadami.getRecordArrayAlive();
		// A layer with no live records is skipped with a warning, and the remaining layers are
		// still processed.
		if (shpRecord == null) {
			appMediator.showWarningDialog(MENU_NAME, shpDataSonreiTadami.getFileName() + "にはレコードがありません");
			return;
		}
		switch (prefecture) {
		case 43:
			// Any mixing-ratio or survey-area column that cannot be identified skips the whole
			// layer, because process43KumamotoChousamen indexes both arrays up to position 7.
			for (int i = 0; i < NAME_KONKOU.length; i++) {
				columnKonkou[i] = ForestUtil.getColumnIndex(
						shpDataSonreiTadami, NAME_KONKOU[i],
						landReport);
				if (columnKonkou[i] < 0) {
					appMediator
							.showWarningDialog(
									MENU_NAME, shpDataSonreiTadami.getFileName()
											+ "について[" + NAME_KONKOU[i] + "]の列が特定できません");
					return;
				}
			}
			for (int i = 0; i < NAME_CHOUSA.length; i++) {
				columnChousa[i] = ForestUtil.getColumnIndex(
						shpDataSonreiTadami, NAME_CHOUSA[i],
						landReport);
				if (columnChousa[i] < 0) {
					appMediator
							.showWarningDialog(
									MENU_NAME, shpDataSonreiTadami.getFileName()
											+ "について[" + NAME_CHOUSA[i] + "]の列が特定できません");
					return;
				}
			}
			break;
		// Returns after grouped processing, so no change-count line is reported here for code 45
		// layers.
		case 45:
			// 宮崎県は、同じ小班のレコードをまとめて面積を設定するため、個別処理を行う
			process45Miyazaki0(shpRecord, checkInfoChecked1, checkInfoConfirm,
					geoStateEdit);
			return;
		default:
			break;
		}
		// The progress counters are per layer: measureCountAll is reset to this layer's record
		// count.
		measureCountAll = shpRecord.length;
		for (int i = 0; i < shpRecord.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			process0004(shpRecord[i], shpDataSonreiTadami,
					checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}

		// The count is the last entry id, so for code 43 it also includes one id per changed
		// survey-area field.
		landReport.report(
				Reportable.REPORT, shpDataSonreiTadami.getFileName()
						+ " 変更したレコード数=" + consecutiveConfirm);
	}

	/**
	 * レコードごとの処理
	 */
	private void process0004(final SHPRecord sonreiTadamiRecord,
			final SHPData shpDataSonreiTadami,
			final CheckInfo checkInfoChecked1,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit) {
		final LandReport landReport = appMediator.getLandReport();
		final SHPElem elemAlive = sonreiTadamiRecord.getFirstAliveElem();
		// Records without a live element have no geometry to measure and are left unchanged.
		if (elemAlive == null) {
			return;
		}
		Point3d location = null;
		// The area comes from the record's 2D geometry, not from any stored attribute.
		final double area2D = sonreiTadamiRecord.getArea2D();
		ForestUtil.calcAre(area2D);
		final double hectare = ForestUtil.calcHectare(area2D);
		String attrName;
		// Code 45 never reaches this method because process0003 returns first for it.
		switch (prefecture) {
		case 6:
			attrName = NAME_KOUSEI_MENSEKI;
			break;
		case 5:
			attrName = NAME_ZENTAI_MENSEKI;
			break;
		case 39:
			attrName = NAME_MENSEKI;
			break;
		case 43:
			attrName = NAME_POLYGON_MEN;
			break;
		default:
			ErrorLog.println("ForestUpdateAreaAction::process0004 prefecture=" + prefecture);
			return;
		}
		String messageAreaNewWorth;
		// Two decimals are kept in every mode. For example, 1.2345 ha gives 1.23 when rounding
		// down and 1.24 when rounding up.
		if (forestUpdateAreaDialog.isRoundBoth()) {
			messageAreaNewWorth = Fmt.fmt(hectare, 2);
		} else {
			if (forestUpdateAreaDialog.isRoundDown()) {
				// 切り捨て
				messageAreaNewWorth = Fmt.fmtFloor(hectare, 2);
			} else {
				// 切り上げ
				messageAreaNewWorth = Fmt.fmtCeil(hectare, 2);
			}
		}
		// A hectare value of 0.003 rounded down formats as "0.00" and becomes "0.01" here.
		switch (prefecture) {
		case 5:
			// 秋田県では0.00haの場合は0.01とする
			if (StringUtil.parseDouble(messageAreaNewWorth) == 0) {
				messageAreaNewWorth = "0.01";
			}
			break;
		default:
			break;
		}
		final String attrValue = sonreiTadamiRecord.getAttributeString(attrName);
		// The comparison is on strings, so a stored "1.5" differs from a computed "1.50" and gets
		// rewritten; a missing value always counts as a change.
		if (attrValue == null || attrValue.compareTo(messageAreaNewWorth) != 0) {
			// On a record's first change, its prior state is stored once, its inside point is
			// taken for the list, and a new entry id is drawn. Later changes to the same record
			// reuse that id and location.
			if (location == null) {
				sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
				location = sonreiTadamiRecord.getInsidePoint();
				consecutiveConfirm++;
			}
			checkInfoConfirm.addInfo(consecutiveConfirm,
					sonreiTadamiRecord.getShpData().getFileName()
							+ " " + attrName + "を変更 ["
							+ (attrValue != null ? attrValue : "") + "]->["
							+ messageAreaNewWorth + "]"
							+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
					elemAlive, location);
			sonreiTadamiRecord.setAttributeMisc(attrName, messageAreaNewWorth, landReport);

		}
		switch (prefecture) {
		// Runs after the main attribute has been written, so 第1面積 receives the freshly computed
		// 更正面積. A difference up to 0.001 is treated as equal.
		case 6:
			if (Math.abs(sonreiTadamiRecord.getAttributeDouble(NAME_DAII_1_MENSEKI)
					- sonreiTadamiRecord.getAttributeDouble(NAME_KOUSEI_MENSEKI)) > 0.001) {
				if (location == null) {
					sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
					location = sonreiTadamiRecord.getInsidePoint();
					consecutiveConfirm++;
				}
				final String oldValue = sonreiTadamiRecord.getAttributeString(NAME_DAII_1_MENSEKI);
				final String newValue = sonreiTadamiRecord.getAttributeString(NAME_KOUSEI_MENSEKI);
				checkInfoConfirm.addInfo(consecutiveConfirm,
						sonreiTadamiRecord.getShpData().getFileName()
								+ " " + NAME_DAII_1_MENSEKI + "を変更 ["
								+ (oldValue != null ? oldValue : "") + "]->[" + newValue + "]"
								+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
						elemAlive, location);
				sonreiTadamiRecord.setAttributeString(NAME_DAII_1_MENSEKI, newValue);
			}
			// SHAPE_AREA is optional. When present, it is compared with the geometry area to
			// within 0.000001 and rewritten using the field's own number of decimals.
			if (sonreiTadamiRecord.getDbfData().hasFieldName(NAME_SHAPE_AREA)) {
				final double newValue = sonreiTadamiRecord.getArea2D();
				if (Math.abs(sonreiTadamiRecord.getAttributeDouble(NAME_SHAPE_AREA) - newValue) > 0.000001) {
					if (location == null) {
						sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
						location = sonreiTadamiRecord.getInsidePoint();
						consecutiveConfirm++;
					}
					final int lengthDecimal = shpDataSonreiTadami.getDbfData().getDecimalLength(NAME_SHAPE_AREA);
					final String oldValue = sonreiTadamiRecord.getAttributeString(NAME_SHAPE_AREA);
					final String newValueString = Fmt.fmt(newValue, lengthDecimal);
					checkInfoConfirm.addInfo(consecutiveConfirm,
							sonreiTadamiRecord.getShpData().getFileName()
									+ " " + NAME_SHAPE_AREA + "を変更 ["
									+ (oldValue != null ? oldValue : "") + "]->[" + newValueString + "]"
									+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
							elemAlive, location);
					sonreiTadamiRecord.setAttributeString(NAME_SHAPE_AREA, newValueString);
				}
			}
			// SHAPE_LEN is optional and is compared with the geometry length to within 0.001.
			if (sonreiTadamiRecord.getDbfData().hasFieldName(NAME_SHAPE_LEN)) {
				final double newValue = sonreiTadamiRecord.getLength2D();
				if (Math.abs(sonreiTadamiRecord.getAttributeDouble(NAME_SHAPE_LEN) - newValue) > 0.001) {
					if (location == null) {
						sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
						location = sonreiTadamiRecord.getInsidePoint();
						consecutiveConfirm++;
					}
					final int lengthDecimal = shpDataSonreiTadami.getDbfData().getDecimalLength(NAME_SHAPE_LEN);
					final String oldValue = sonreiTadamiRecord.getAttributeString(NAME_SHAPE_LEN);
					final String newValueString = Fmt.fmt(newValue, lengthDecimal);
					checkInfoConfirm.addInfo(consecutiveConfirm,
							sonreiTadamiRecord.getShpData().getFileName()
									+ " " + NAME_SHAPE_LEN + "を変更 ["
									+ (oldValue != null ? oldValue : "") + "]->[" + newValueString + "]"
									+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
							elemAlive, location);
					sonreiTadamiRecord.setAttributeString(NAME_SHAPE_LEN, newValueString);
				}
			}

			// location is passed by value, so any value process06Yamagata assigns stays inside
			// that method.
			process06Yamagata(sonreiTadamiRecord, elemAlive, location, checkInfoChecked1, checkInfoConfirm, geoStateEdit,
					appMediator);
			break;
		case 5:
			// Code 5 delegates its remaining area fields to ForestAkitaUtil.
			ForestAkitaUtil.updateAreaValue(sonreiTadamiRecord, checkInfoConfirm, geoStateEdit, landReport);
			break;
		case 43:
			// ポリゴン面 was already rewritten above, so the copy uses the new value, converted with
			// calcAreFromHectare and formatted with no decimals.
			final String attrValueDaini = sonreiTadamiRecord.getAttributeString(NAME_DAINI_RINSYU);
			// 第２林種が空の場合は、ポリゴン面をアールに換算して第１調査面に設定する
			if (attrValueDaini == null || attrValueDaini.length() == 0) {
				final String messageAreToWorth = Fmt.fmt(
						ForestUtil.calcAreFromHectare(sonreiTadamiRecord.getAttributeDouble(NAME_POLYGON_MEN)),
						0);
				{
					final String oldValue = sonreiTadamiRecord.getAttributeString(NAME_DAIICHI_CHOUSA_MEN);
					if (oldValue == null || oldValue.compareTo(messageAreToWorth) != 0) {
						if (location == null) {
							sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
							location = sonreiTadamiRecord.getInsidePoint();
							consecutiveConfirm++;
						}
						checkInfoConfirm.addInfo(consecutiveConfirm,
								sonreiTadamiRecord.getShpData().getFileName()
										+ " " + NAME_DAIICHI_CHOUSA_MEN + "を変更 ["
										+ (oldValue != null ? oldValue : "") + "]->["
										+ messageAreToWorth + "]"
										+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
								elemAlive, location);
						sonreiTadamiRecord.setAttributeMisc(
								NAME_DAIICHI_CHOUSA_MEN, messageAreToWorth, landReport);
					}
				}
			}
			// The survey-area split runs whether or not 第２林種 is empty.
			process43KumamotoChousamen(sonreiTadamiRecord, checkInfoChecked1, checkInfoConfirm,
					geoStateEdit);
		}
	}

	/**
	 * Splits 更正面積 into 第1面積, 第2面積 and 第3面積 by the three mixing ratios. It rounds each part to two
	 * decimals and makes the parts add back to the total.
	 */
	private void process06Yamagata(
			final SHPRecord sonreiTadamiRecord,
			final SHPElem elemAlive,
			Point3d location,
			final CheckInfo checkInfoChecked1,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit,
			final AppMediator appMediator) {
		final LandReport landReport = appMediator.getLandReport();
		// A missing ratio field only adds a warning to the report and ends this step for the
		// record; the changes already made to the record stand.
		if (!sonreiTadamiRecord.hasAttributeField(NAME_DAII_1_KONGOU)) {
			landReport.report(Reportable.WARNING,
					sonreiTadamiRecord.getFileName()
							+ "には属性["
							+ NAME_DAII_1_KONGOU + "が"
							+ "あ"
							+ "りません");
			return;
		}
		if (!sonreiTadamiRecord.hasAttributeField(NAME_DAII_2_KONGOU)) {
			landReport.report(Reportable.WARNING,
					sonreiTadamiRecord.getFileName()
							+ "には属性["
							+ NAME_DAII_2_KONGOU + "が"
							+ "あ"
							+ "りません");
			return;
		}
		if (!sonreiTadamiRecord.hasAttributeField(NAME_DAII_3_KONGOU)) {
			landReport.report(Reportable.WARNING,
					sonreiTadamiRecord.getFileName()
							+ "には属性["
							+ NAME_DAII_3_KONGOU + "が"
							+ "あ"
							+ "りません");
			return;
		}
		final String strRatio1 = sonreiTadamiRecord.getAttributeString(NAME_DAII_1_KONGOU);
		final String strRatio2 = sonreiTadamiRecord.getAttributeString(NAME_DAII_2_KONGOU);
		final String strRatio3 = sonreiTadamiRecord.getAttributeString(NAME_DAII_3_KONGOU);
		// A missing ratio counts as 0.
		final double ratio1 = (strRatio1 == null ? 0 : StringUtil.parseDouble(strRatio1));
		final double ratio2 = (strRatio2 == null ? 0 : StringUtil.parseDouble(strRatio2));
		final double ratio3 = (strRatio3 == null ? 0 : StringUtil.parseDouble(strRatio3));
		// ratio2とratio3が0の場合は、第1面積しか存在しないということを意味するため、
		// 面積の再計算を行う必要がない
		if (ratio2 == 0 && ratio3 == 0) {
			return;
		}
		// A ratio sum other than 1 is only logged, and the split still proceeds with the given
		// ratios.
		if (ratio1 + ratio2 + ratio3 != 1) {
			Chk
					.wrt("ForsetUpdateAreaAction::process06Yamagata"
							+ " not 1.0"
							+ " for"
							+ " ratio1=" + ratio1
							+ " ratio2=" + ratio2
							+ " ratio3=" + ratio3);
		}
		final double areaTotal = sonreiTadamiRecord.getAttributeDouble(NAME_KOUSEI_MENSEKI);
		final double area1 = areaTotal * ratio1;
		final double area2 = areaTotal * ratio2;
		final String area1String = Fmt.fmt(area1, 2);
		// With ratios 0.5, 0.3 and 0.2 on a total of 2.00, the parts are 1.00 and 0.60, and the
		// remainder gives 0.40 as the third part.
		String area2String = Fmt.fmt(area2, 2);
		if (ratio3 == 0) {
			// 第3混合がない場合は、更正面積から第1面積を引いた残りを第2面積とする
			area2String = Fmt.fmt(areaTotal - StringUtil.parseDouble(area1String), 2);
		}
		// The third part is always the remainder after the first two rounded parts, not total
		// times ratio3.
		final double area3 = areaTotal - StringUtil.parseDouble(area1String) - StringUtil.parseDouble(area2String);
		final String area3String;
		// Also catches tiny negative remainders from floating-point subtraction, which would
		// otherwise format as "-0.00".
		if (area3 < 0.01) {
			// 0.01未満は0とする
			area3String = "0";
		} else {
			area3String = Fmt.fmt(area3, 2);
		}
		final String oldArea1 = sonreiTadamiRecord.getAttributeString(NAME_DAII_1_MENSEKI);
		final String oldArea2 = sonreiTadamiRecord.getAttributeString(NAME_DAII_2_MENSEKI);
		final String oldArea3 = sonreiTadamiRecord.getAttributeString(NAME_DAII_3_MENSEKI);
		if (oldArea1 == null || oldArea1.compareTo(area1String) != 0) {
			if (location == null) {
				sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
				location = sonreiTadamiRecord.getInsidePoint();
				consecutiveConfirm++;
			}
			checkInfoConfirm.addInfo(consecutiveConfirm,
					sonreiTadamiRecord.getShpData().getFileName()
							+ " " + NAME_DAII_1_MENSEKI + "を変更 ["
							+ (oldArea1 != null ? oldArea1 : "") + "]->["
							+ area1String + "]"
							+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
					elemAlive, location);
			sonreiTadamiRecord.setAttributeString(NAME_DAII_1_MENSEKI, area1String);
		}
		if (oldArea2 == null || oldArea2.compareTo(area2String) != 0) {
			if (location == null) {
				sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
				location = sonreiTadamiRecord.getInsidePoint();
				consecutiveConfirm++;
			}
			checkInfoConfirm.addInfo(consecutiveConfirm,
					sonreiTadamiRecord.getShpData().getFileName()
							+ " " + NAME_DAII_2_MENSEKI + "を変更 ["
							+ (oldArea2 != null ? oldArea2 : "") + "]->["
							+ area2String + "]"
							+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
					elemAlive, location);
			sonreiTadamiRecord.setAttributeString(NAME_DAII_2_MENSEKI, area2String);
		}
		if (oldArea3 == null || oldArea3.compareTo(area3String) != 0) {
			if (location == null) {
				sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
				location = sonreiTadamiRecord.getInsidePoint();
				consecutiveConfirm++;
			}
			checkInfoConfirm.addInfo(consecutiveConfirm,
					sonreiTadamiRecord.getShpData().getFileName()
							+ " " + NAME_DAII_3_MENSEKI + "を変更 ["
							+ (oldArea3 != null ? oldArea3 : "") + "]->["
							+ area3String + "]"
							+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
					elemAlive, location);
			sonreiTadamiRecord.setAttributeString(NAME_DAII_3_MENSEKI, area3String);
		}
		// Re-reads the stored values to confirm the sum; a mismatch is only logged.
		final double tmp1d = sonreiTadamiRecord.getAttributeDouble(NAME_DAII_1_MENSEKI);
		final double tmp2d = sonreiTadamiRecord.getAttributeDouble(NAME_DAII_2_MENSEKI);
		final double tmp3d = sonreiTadamiRecord.getAttributeDouble(NAME_DAII_3_MENSEKI);
		if (tmp1d + tmp2d + tmp3d != areaTotal) {
			Chk.wrt("ForsetUpdateAreaAction::process06Yamagata"
					+ " not match"
					+ " tmp1=" + tmp1d
					+ " tmp2=" + tmp2d
					+ " tmp3=" + tmp3d
					+ " areaTotal=" + areaTotal);
		}
	}

	/**
	 * 熊本県の調査面積を算出する。
	 * 混交歩合とポリゴン面を基に計算を行う。上から順に調査面積を計算し、
	 * 最後にポリゴン面積-計算済みの調査面積の値を最後の調査面積の値とする。
	 */
	private void process43KumamotoChousamen(
			final SHPRecord sonreiTadamiRecord,
			final CheckInfo checkInfoChecked1,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit) {
		// 第2混交歩合の値がない場合は再計算を中止する。
		if (!sonreiTadamiRecord.hasAttributeValue(columnKonkou[1])) {
			// Without a second ratio there is nothing to split.
			return;
		}
		int[] konkouInt = new int[columnKonkou.length];
		// 値が入っている混交歩合までを読み込む。
		int i;
		int lastColumn = -1;
		// Reading stops at the first empty ratio, so later ratios after a gap are ignored.
		// lastColumn is the index of the last ratio that was read.
		for (i = 0; i < columnKonkou.length; i++) {
			if (sonreiTadamiRecord.hasAttributeValue(columnKonkou[i])) {
				konkouInt[i] = sonreiTadamiRecord.getAttributeInt(columnKonkou[i]);
				lastColumn = i;
			} else {
				break;
			}
		}
		// Reached when the first ratio is empty, which leaves lastColumn at -1.
		if (lastColumn < 1) {
			Chk.wrt("ForestUpdateAreaAction::process43KumamotoChousamen lastIndex=" + lastColumn);
			return;
		}
		// Converts ポリゴン面 to hundredths as an integer; the +0.1 keeps a stored 1.2299999 from
		// truncating to 122 instead of 123.
		final int polygonArea = (int) (sonreiTadamiRecord.getAttributeDouble(NAME_POLYGON_MEN) * 100 + 0.1);
		int areaNewTotal = 0;
		for (i = 0; i < lastColumn; i++) {
			// Rounded to the nearest whole number. With polygonArea 123 and ratios 60 and 40, the
			// first area is 73.8 + 0.5, truncated to 74.
			final int areaNew = (int) (polygonArea * konkouInt[i] / 100.0 + 0.5);
			final int areaOld = sonreiTadamiRecord.getAttributeInt(columnChousa[i]);
			if (areaNew != areaOld) {

				// Each changed field gets its own entry id here, and the prior state is stored
				// before each write.
				checkInfoConfirm.addInfo(++consecutiveConfirm,
						sonreiTadamiRecord.getShpData().getFileName()
								+ " " + NAME_CHOUSA[i] + "を"
								+ NAME_KONKOU[i] + "により変更 "
								+ areaOld + "->" + areaNew
								+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
						sonreiTadamiRecord.getFirstAliveElem(),
						sonreiTadamiRecord.getInsidePoint());
				sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
				sonreiTadamiRecord.setAttributeInt(columnChousa[i], areaNew);
			}
			areaNewTotal += areaNew;
		}
		// The last filled ratio gets the remainder, so in the example above it gets 123 - 74 = 49,
		// and the total always matches polygonArea.
		int areaNew = polygonArea - areaNewTotal;
		// 念のために0未満の場合は、0を入力する。
		if (areaNew < 0) {
			Chk.wrt("ForestUpdateAreaAction::process43KumamotoChousamen areaNew="
					+ areaNew);
			areaNew = 0;
		}
		// 次は面積(ポリゴン-第1面積…第n-1面積)が第n面積と等しいかをチェックする
		// nは値が入力されている混交歩合の要素数
		int areaOld = sonreiTadamiRecord.getAttributeInt(columnChousa[lastColumn]);
		if (areaNew != areaOld) {
			checkInfoConfirm.addInfo(++consecutiveConfirm,
					sonreiTadamiRecord.getShpData().getFileName()
							+ " " + NAME_CHOUSA[lastColumn]
							+ "を" + NAME_KONKOU[lastColumn]
							+ "により変更 "
							+ areaOld + "->" + areaNew
							+ SHPApplicationUtil.getInfoString(sonreiTadamiRecord, false),
					sonreiTadamiRecord.getFirstAliveElem(),
					sonreiTadamiRecord.getInsidePoint());
			sonreiTadamiRecord.storeState(geoStateEdit.getPreState());
			sonreiTadamiRecord.setAttributeInt(columnChousa[lastColumn], areaNew);
		}
	}

	/**
	 * RINPAN・SHOKIGOU・SHONO・SHOEDA・めがね線番が同じレコードをまとめ、
	 * キーの昇順にまとめたレコードの面積を設定する。
	 */
	private void process45Miyazaki0(final SHPRecord[] rinpan, final CheckInfo checkInfoChecked1,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit) {
		consecutiveConfirm = 0;
		// Groups records by RINPAN/SHOKIGOU/SHONO/SHOEDA/めがね線番. When めがね線番 is empty, the record's
		// index is appended to the key, so that record forms a group of its own.
		final HashMap hashmap = new HashMap();
		for (int i = 0; i < rinpan.length; i++) {
			final int rinpanNumber = rinpan[i].getAttributeInt("RINPAN");
			final String sikuchoson = rinpan[i].getAttributeString("SHOKIGOU");
			final int chiban1 = rinpan[i].getAttributeInt("SHONO");
			final int chiban2 = rinpan[i].getAttributeInt("SHOEDA");
			final String chibanrenban = rinpan[i].getAttributeString("めがね線番");
			String str;
			if (chibanrenban == null || chibanrenban.length() == 0) {
				str = rinpanNumber + "/" + sikuchoson + "/" + chiban1
						+ "/" + chiban2 + "/" + "index=" + i;
			} else {
				str = rinpanNumber + "/" + sikuchoson + "/" + chiban1
						+ "/" + chiban2 + "/" + chibanrenban;
			}
			ArrayList arraylist = (ArrayList) hashmap.get(str);
			if (arraylist == null) {
				arraylist = new ArrayList(5);
				hashmap.put(str, arraylist);
			}
			arraylist.add(rinpan[i]);
		}
		// Only an empty record array leaves the map empty.
		if (hashmap.isEmpty()) {
			return;
		}
		final Object ko[] = hashmap.keySet().toArray();
		// Keys are sorted as strings, so a group starting "10/" is processed before one starting
		// "9/".
		Arrays.sort(ko);
		// The first record's file name is set for the progress display; the counters count groups,
		// not records.
		measureString0 = rinpan[0].getFileName();
		measureCountAll = ko.length;
		for (int i = 0; i < ko.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			process45Miyazaki1((ArrayList) hashmap.get(ko[i]),
					checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
	}

	/**
	 * Gives every record in a group the group's total area in hectares. The total is written into
	 * each of the record's numbered area columns, 01面積 up to its 森林簿行数 count.
	 */
	private void process45Miyazaki1(final ArrayList arraylist, final CheckInfo checkInfoChecked1,
			final CheckInfo checkInfoConfirm,
			final GeoStateEdit geoStateEdit) {
		appMediator.getLandReport();
		final Object obj[] = arraylist.toArray();
		final SHPRecord srp[] = new SHPRecord[obj.length];
		System.arraycopy(obj, 0, srp, 0, obj.length);
		double areaTotal = 0;
		for (int j = 0; j < srp.length; j++) {
			// 各面積の合計を取るときも小数点以下2桁の丸めを行う
			areaTotal += StringUtil
					.parseDouble(Fmt.fmt(
							ForestUtil.calcHectare(srp[j].getArea2D()), 2));
		}
		final String messageArea = Fmt.fmt(areaTotal, 2);
		for (int j = 0; j < srp.length; j++) {
			final int yousuu = srp[j].getAttributeInt("森林簿行数");
			// A row count of zero or less still updates the single column 01面積.
			final int rowCount = yousuu > 0 ? yousuu : 1;
			for (int i = 1; i <= rowCount; i++) {
				final int rowNo = i;
				// fmtZero pads the row number to two digits, so row 3 writes 03面積.
				final String attrName = Fmt.fmtZero(rowNo, 2) + "面積";
				String attrValueSikuyousuu = srp[j].getAttributeString(attrName);
				// A missing value is treated as empty, so it always differs from the total and is
				// written.
				if (attrValueSikuyousuu == null) {
					attrValueSikuyousuu = "";
				}
				if (attrValueSikuyousuu.compareTo(messageArea) != 0) {
					// Unlike the other branches, each changed row column stores the prior state
					// and gets its own entry id.
					srp[j].storeState(geoStateEdit.getPreState());
					srp[j].setAttributeString(attrName, messageArea);
					++consecutiveConfirm;
					final SHPPolyline polyline = (SHPPolyline) srp[j].getFirstAliveElem();
					// A record with no live element is listed without a location.
					Point3d location = polyline != null ? polyline.getInsidePoint() : null;
					String chibanrenbanString = srp[j].getAttributeString("めがね線番");
					if (chibanrenbanString == null) {
						chibanrenbanString = "(値が空白)";
					}
					checkInfoConfirm.addInfo(consecutiveConfirm,
							srp[j].getFileName()
									+ " RINPAN=" + srp[j].getAttributeInt("RINPAN")
									+ " SHOKIGOU=" + srp[j].getAttributeString("SHOKIGOU")
									+ " SHONO=" + srp[j].getAttributeInt("SHONO")
									+ " SHOEDA=" + srp[j].getAttributeInt("SHOEDA")
									+ " めがね線番=" + chibanrenbanString
									+ " 森林簿行数=" + yousuu
									+ " 「" + attrName + "」を"
									+ (attrValueSikuyousuu.length() > 0 ? attrValueSikuyousuu : "(空白)")
									+ "から" + messageArea + "変更",
							polyline, location);
				}
			}
		}
	}
}
