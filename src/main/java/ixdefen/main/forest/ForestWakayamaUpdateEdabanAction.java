/*
 * Rewrites area attributes of the selected shapefiles' polygon records so that they match areas
 * computed from the geometry, and logs every change as a numbered confirmation entry.
 * actionPerformed shows a file-selection dialog and checks the DBF fields required by the
 * prefecture code. It then starts a worker thread that walks files, then records, then per-code
 * rules. The prefecture code, the column index arrays and the consecutiveConfirm counter are
 * fields shared by these steps. Before each write, the record's state is stored into one
 * GeoStateEdit, which is ended and registered as a single undoable edit afterwards.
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
 * 枝番のチェックと更新　和歌山 <br>
 * 
 */
public class ForestWakayamaUpdateEdabanAction extends MeasurableAction {

	/**
	 * Used as the button label (with "...") and as the title of every dialog and report line this
	 * action produces.
	 */
	private static final String MENU_NAME = "枝番のチェックと更新";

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
	 * Paired by index with NAME_CHOUSA: the i-th mixing-ratio column drives the i-th survey-area
	 * column in process43KumamotoChousamen.
	 */
	private static final String[] NAME_KONKOU = { "第１混交歩合",
		"第２混交歩合", "第３混交歩合", "第４混交歩合", "第５混交歩合", "第６混交歩合", "第７混交歩合",
		"第８混交歩合" };

	private static final String[] NAME_CHOUSA = { "第１調査面積",
		"第２調査面積", "第３調査面積", "第４調査面積", "第５調査面積", "第６調査面積", "第７調査面積",
		"第８調査面積" };

	/**
	 * Column indexes into each file's DBF, filled per file in process0003 only for code 43; the
	 * per-record Kumamoto method reads them, so they must be resolved before any record of that
	 * file is processed.
	 */
	private int[] columnKonkou = new int[NAME_KONKOU.length];
	private int[] columnChousa = new int[NAME_CHOUSA.length];

	private AppMediator appMediator;
	private ForestWakayamaUpdateEdabanDialog forestWakayamaUpdateEdabanDialog;

	/**
	 * Selects which fields are validated and which update rules run; set in actionPerformed before
	 * the worker starts and only read afterwards.
	 */
	private int prefecture;

	/**
	 * Numbers the confirmation entries; reset at the start of each file and of the grouped case-45
	 * pass, and reported per file as the changed-record count.
	 */
	private int consecutiveConfirm; // 確認情報の連番の管理

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator
	 */
	public ForestWakayamaUpdateEdabanAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;

	}

	/**
	 * Runs on the UI thread: it only gathers the selection and validates fields; all record
	 * changes happen later on the thread started by spawn.
	 */
	public void actionPerformed(ActionEvent ev) {
		super.measureInitialize();

		SHPData[] shpData = appMediator.getShpDataArray();
		if (shpData == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		// File names are listed in shpData order, so the indexes returned by the dialog map
		// straight back into shpData.
		String[] filterCondition = new String[shpData.length];
		for (int i = 0; i < shpData.length; i++) {
			filterCondition[i] = shpData[i].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later invocations reuse it and only
		// reload the file list.
		if (forestWakayamaUpdateEdabanDialog == null) {
			forestWakayamaUpdateEdabanDialog = new ForestWakayamaUpdateEdabanDialog(
					MENU_NAME, appMediator);
			forestWakayamaUpdateEdabanDialog.initialize(filterCondition);
			forestWakayamaUpdateEdabanDialog.pack();
			forestWakayamaUpdateEdabanDialog.setLocationToCenter(landFrame);
		} else {
			forestWakayamaUpdateEdabanDialog.initialize(filterCondition);
		}
		forestWakayamaUpdateEdabanDialog.show();

		if (!forestWakayamaUpdateEdabanDialog.isOK()) {
			return;
		}

		// The code is fixed here, before validation; every later switch on prefecture depends on
		// this value.
		prefecture = 30; // 和歌山用


		int[] indexShouhan = forestWakayamaUpdateEdabanDialog
				.getIndexShouhan();
		if (indexShouhan == null || indexShouhan.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータが選択されていません");
			return;
		}

		// 選択された対象の項目存在チェックを行う
		SHPData[] shpDataSelect = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++) {
			shpDataSelect[i] = shpData[indexShouhan[i]];
		}

		// =======================================================================
		// 属性フィールドの存在をチェックする
		// =======================================================================
		for (int i = 0; i < shpDataSelect.length; i++) {
			SHPData shp = shpDataSelect[i];
			DBFData dbf = shp.getDbfData();
			// Each case lists the fields its update rules read; the first missing field in any
			// selected file shows a warning and cancels the whole action before any thread starts.
			// A code with no case is only logged and the action stops.
			switch (prefecture) {
			case 5:
				// 「全体面積」「一面積」「二面積」「一歩合」「二歩合」の各フィールドをチェックする

				if (!dbf.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_ZENTAI_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_ZENTAI_MENSEKI
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName("一面積")) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ "一面積"
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName("二面積")) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ "二面積"
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName("一歩合")) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ "一歩合"
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName("二歩合")) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ "二歩合"
							+ "]がありません");
					return;
				}
				break;
			case 6: // 山形
				if (!dbf
						.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_KOUSEI_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_KOUSEI_MENSEKI
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_DAII_1_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_DAII_1_MENSEKI
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_SHAPE_AREA)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_SHAPE_AREA
							+ "]がありません");
					return;
				}
				if (!dbf.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_SHAPE_LEN)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_SHAPE_LEN
							+ "]がありません");
					return;
				}
				break;
			case 39:
				if (!dbf.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_MENSEKI)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_MENSEKI
							+ "]がありません");
					return;
				}
				break;
			case 43:
				if (!dbf
						.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_POLYGON_MEN)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_POLYGON_MEN
							+ "]がありません");
					return;
				}
				if (!dbf
						.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_DAIICHI_CHOUSA_MEN)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName()
							+ "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_DAIICHI_CHOUSA_MEN
							+ "]がありません");
					return;
				}
				if (!dbf
						.hasFieldName(ForestWakayamaUpdateEdabanAction.NAME_DAINI_RINSYU)) {
					appMediator.showWarningDialog(
							MENU_NAME,
							shp.getFileName() + "には属性["
							+ ForestWakayamaUpdateEdabanAction.NAME_DAINI_RINSYU
							+ "]がありません");
					return;
				}
				break;


			// Only the first numbered area field is checked; higher numbered fields read later by
			// process45Miyazaki1 are not checked here.
			case 45:
				if (!dbf
						.hasFieldName("森林簿行数")) {
					appMediator
					.showWarningDialog(
							MENU_NAME,
							shp.getFileName()
							+ "には属性「"
							+ "森林簿行数"
							+ "」がありません");
					return;
				}
				if (!dbf
						.hasFieldName("01面積")) {
					appMediator
					.showWarningDialog(
							MENU_NAME,
							shp.getFileName()
							+ "には属性「"
							+ "01面積"
							+ "」がありません");
					return;
				}
				break;
			default:
				ErrorLog
				.println("ForestWakayamaUpdateEdabanAction::actionPerformed prefecture="
						+ prefecture);
				return;
			}
		}

		// Clears the status bar and brings the report panel forward before work starts, so
		// progress messages appear there.
		appMediator.messageToStatusbar(null);

		appMediator.popReportPanel();

		// call execution
		spawn(shpDataSelect);
	}

	/**
	 * The work runs on a new thread so the UI stays responsive while the progress monitor is
	 * shown; the array is captured as a final local.
	 */
	private void spawn(final SHPData[] shpData) {
		Runnable process = new Runnable() {
			public void run() {
				process000(shpData);
			}
		};
		Thread thread = new Thread(process);
		thread.start();
	}

	/**
	 * Shows a wait cursor and the progress monitor around the real work. The finally block
	 * restores the previous cursor and sets the inherited completion flag however the work ends,
	 * including after the out-of-memory path.
	 */
	private void process000(SHPData[] shpData) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor preCursor = landFrame.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		try {
			// The monitor is given this action and started before processing.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());

			process001(shpData);

		} catch (OutOfMemoryError e) { // メモリ不足のときは、終了させる
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME
					+ "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(preCursor);

			measureProcessDone = true;
		}
	}

	/**
	 * デフォルトの面積値と比較し、異なっている場合に新しい面積値で入れ替えていく <br>
	 * フィールドの存在チェックはすでに呼び出し前に済んでいるものとして処理を行う <br>
	 * 
	 * @param shpData
	 */
	private void process001(SHPData[] shpData) {
		// Wraps the run with start and end report lines, timing and memory information, then
		// publishes the check lists and registers the collected undo state.
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		String commandName = MENU_NAME;
		landReport.report(Reportable.REPORT, commandName + "開始...");
		appMediator.messageToStatusbar(commandName + "開始...");

		// Both check lists are created with the same limit.
		int errMax = 10000;
		CheckInfo checked1 = new CheckInfo(errMax);
		CheckInfo confirm = new CheckInfo(errMax);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// The edit collects the pre-change state of every record written during the run; it is
		// created with the application's current offset vector.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);

		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		process002(shpData, checked1, confirm, geoStateEdit);

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		performance.report(landReport);
		landReport.report(Reportable.REPORT, commandName + "終了");
		landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(commandName + "終了");

		// Check lists are handed to the application only when the run was not cancelled; the
		// confirmation list panel is preferred when it has entries.
		if (!measureCanceled) {
			appMediator.setCheckInfoChecked2(null);

			appMediator.setCheckInfoChecked1(checked1, commandName);

			appMediator.setCheckInfoConfirm(confirm);
			if (confirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			} else if (checked1.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}
		appMediator.showReportLastRow();

		// The edit is ended and registered even after a cancel, so changes written before the
		// cancel can still be undone.
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
		appMediator.getSelectManager().updateInfo();
		appMediator.draw2D(); // 編集後のメインスクリーン表示
		appMediator.updateDraw();
	}

	/**
	 * 
	 * @param shpData
	 * @param checked1
	 * @param confirm
	 * @param geoStateEdit
	 */
	private void process002(SHPData[] shpData, CheckInfo checked1,
			CheckInfo confirm, GeoStateEdit geoStateEdit) {

		// Cancellation is checked before each file, and again before each record or group inside
		// the file.
		for (int i = 0; i < shpData.length; i++) {
			if (measureCanceled) {
				break;
			}
			process0003(shpData[i], checked1, confirm, geoStateEdit);
		}
	}

	/**
	 * 
	 * @param shpData
	 *            存在するＳＨＰファイル
	 * @param checked1
	 * @param confirm
	 * @param geoStateEdit
	 */
	private void process0003(SHPData shpData, CheckInfo checked1,
			CheckInfo confirm, GeoStateEdit geoStateEdit) {
		// Numbering restarts for each file, so the count reported at the end of this method covers
		// only this file.
		consecutiveConfirm = 0;

		LandReport landReport = appMediator.getLandReport();

		// Only records that are still alive are processed; a file without them gets a warning and
		// is skipped while the other files continue.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			appMediator.showWarningDialog(MENU_NAME, shpData.getFileName()
					+ "にはレコードがありません");
			return;
		}

		// ベースとなる面積の変数名取得
		// 取得し方は都道府県ごとに異なるので注意
		switch (prefecture) {
		case 43: // 熊本
			for (int i = 0; i < NAME_KONKOU.length; i++) {
				columnKonkou[i] = ForestUtil.getColumnIndex(shpData,
						NAME_KONKOU[i], landReport);
				if (columnKonkou[i] < 0) {
					appMediator.showWarningDialog(MENU_NAME, shpData
							.getFileName()
							+ "について[" + NAME_KONKOU[i] + "]の列が特定できません");
					return;
				}
			}
			for (int i = 0; i < NAME_CHOUSA.length; i++) {
				columnChousa[i] = ForestUtil.getColumnIndex(shpData,
						NAME_CHOUSA[i], landReport);
				if (columnChousa[i] < 0) {
					appMediator.showWarningDialog(MENU_NAME, shpData
							.getFileName()
							+ "について[" + NAME_CHOUSA[i] + "]の列が特定できません");
					return;
				}
			}
			break;

		case 45:
			process45Miyazaki0(shpRecord, checked1, confirm, geoStateEdit);
			return;

		}

		// Progress is counted per record within the current file.
		measureCountAll = shpRecord.length;
		for (int i = 0; i < shpRecord.length; i++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			process0004(shpRecord[i], shpData, checked1, confirm, geoStateEdit);
		}

		landReport.report(Reportable.REPORT, shpData.getFileName()
				+ " 変更したレコード数=" + consecutiveConfirm);
	}

	/**
	 * 
	 * @param shpRecord
	 * @param shpData
	 * @param checked1
	 * @param confirm
	 * @param geoStateEdit
	 */
	private void process0004(SHPRecord shpRecord, SHPData shpData,
			CheckInfo checked1, CheckInfo confirm, GeoStateEdit geoStateEdit) {
		// Writes the geometry-derived hectare area into the code's main area field, then applies
		// the code-specific follow-up rules to the same record.
		LandReport landReport = appMediator.getLandReport();

		// Records with no alive element have no geometry to measure and are left untouched.
		SHPElem shpElem = shpRecord.getFirstAliveElem();
		if (shpElem == null) {
			return;
		}

		// Stays null until the first change to this record. That first change stores the pre-state
		// once, takes the next confirmation number and computes the representative point; later
		// changes to the record reuse all three.
		Point3d pointCoord = null;

		double area2D = shpRecord.getArea2D();
		double areaIsLand = ForestUtil.calcAre(area2D);
		double areaIsHa = ForestUtil.calcHectare(area2D);

		String attributeName = "";
		String areaNew = null;
		// Each code picks its main area field; the new value is the hectare area as text with two
		// decimals. For code 5, a value whose text parses to zero, such as "0.00", is replaced by
		// "0.01".
		switch (prefecture) {
		case 5:
			attributeName = NAME_ZENTAI_MENSEKI;
			areaNew = Fmt.fmt(areaIsHa, 2); // 全体面積
			if (StringUtil.parseDouble(areaNew) == 0.0) { // 0.00表記でなく0.01を設定する
				areaNew = "0.01";
			}
			break;
		case 6: // 山形
			attributeName = NAME_KOUSEI_MENSEKI;
			areaNew = Fmt.fmt(areaIsHa, 2); // 更正面積
			break;
		case 39:
			attributeName = NAME_MENSEKI;
			areaNew = Fmt.fmt(areaIsHa, 2); // 面積
			break;
		case 43:
			attributeName = NAME_POLYGON_MEN;
			areaNew = Fmt.fmt(areaIsHa, 2); // ポリゴン面
			break;
		default:
			ErrorLog
			.println("ForestWakayamaUpdateEdabanAction::process0004 prefecture="
					+ prefecture);
			return;
		}

		String areaOrg = shpRecord.getAttributeString(attributeName);
		// Comparison is on the stored text, so a stored "1.5" differs from a computed "1.50" and
		// gets rewritten; a missing value always counts as a change.
		if (areaOrg == null || areaOrg.compareTo(areaNew) != 0) {

			if (pointCoord == null) {
				shpRecord.storeState(geoStateEdit.getPreState());
				consecutiveConfirm++;
				pointCoord = shpRecord.getInsidePoint(); // 代表の座標を取得
			}
			confirm.addInfo(consecutiveConfirm,
					shpRecord.getShpData().getFileName() + " " + attributeName
					+ "を変更 [" + (areaOrg != null ? (areaOrg) : "")
					+ "]->[" + areaNew + "]"
					+ SHPApplicationUtil.getInfoString(shpRecord, false),
					shpElem, pointCoord);

			shpRecord.setAttributeMisc(attributeName, areaNew, landReport);

		}

		// 秋田用の処理を呼び出す
		switch (prefecture) {
		case 5:
			ForestAkitaUtil.updateAreaValue(shpRecord, confirm, geoStateEdit,
					landReport);
			break;
		case 6: // 山形
			// The 更正面積 value read here is the one just written above, so 第1面積 is copied from the
			// new geometry area whenever the two differ by more than 0.001.
			double a1 = shpRecord.getAttributeDouble(NAME_DAII_1_MENSEKI);
			double a2 = shpRecord.getAttributeDouble(NAME_KOUSEI_MENSEKI);

			if (Math.abs(a1 - a2) > 0.001) {
				if (pointCoord == null) {
					shpRecord.storeState(geoStateEdit.getPreState());
					consecutiveConfirm++;
					pointCoord = shpRecord.getInsidePoint(); // 代表の座標を取得
				}

				String areaOrg2 = shpRecord.getAttributeString(NAME_DAII_1_MENSEKI);
				String areaNew2 = shpRecord
				.getAttributeString(NAME_KOUSEI_MENSEKI);

				confirm.addInfo(consecutiveConfirm, shpRecord.getShpData()
						.getFileName()
						+ " "
						+ NAME_DAII_1_MENSEKI
						+ "を変更 ["
						+ (areaOrg2 != null ? (areaOrg2) : "")
						+ "]->[" + areaNew2 + "]"
						+ SHPApplicationUtil.getInfoString(shpRecord, false),
						shpElem, pointCoord);

				shpRecord.setAttributeString(NAME_DAII_1_MENSEKI, areaNew2);
			}

			// SHAPE_AREA is compared with the raw planar area within 0.000001 and, when it
			// differs, is rewritten using the field's own decimal length.
			double sxf = shpRecord.getArea2D();
			double sx = shpRecord.getAttributeDouble(NAME_SHAPE_AREA);
			if (Math.abs(sx - sxf) > 0.000001) {
				if (pointCoord == null) {
					shpRecord.storeState(geoStateEdit.getPreState());
					consecutiveConfirm++;
					pointCoord = shpRecord.getInsidePoint(); // 代表の座標を取得
				}
				int decimalLength = shpData.getDbfData().getDecimalLength(
						NAME_SHAPE_AREA);
				String areaOrg2 = shpRecord.getAttributeString(NAME_SHAPE_AREA);
				String areaNew2 = Fmt.fmt(sxf, decimalLength);
				confirm.addInfo(consecutiveConfirm, shpRecord.getShpData()
						.getFileName()
						+ " "
						+ NAME_SHAPE_AREA
						+ "を変更 ["
						+ (areaOrg2 != null ? (areaOrg2) : "")
						+ "]->[" + areaNew2 + "]"
						+ SHPApplicationUtil.getInfoString(shpRecord, false),
						shpElem, pointCoord);

				shpRecord.setAttributeString(NAME_SHAPE_AREA, areaNew2);
			}

			// SHAPE_LEN is checked the same way against the planar length, but with a looser
			// tolerance of 0.001.
			double slf = shpRecord.getLength2D();
			double sl = shpRecord.getAttributeDouble(NAME_SHAPE_LEN);
			if (Math.abs(sl - slf) > 0.001) {
				if (pointCoord == null) {
					shpRecord.storeState(geoStateEdit.getPreState());
					consecutiveConfirm++;
					pointCoord = shpRecord.getInsidePoint(); // 代表の座標を取得
				}
				int decimalLength = shpData.getDbfData().getDecimalLength(
						NAME_SHAPE_LEN);
				String areaOrg2 = shpRecord.getAttributeString(NAME_SHAPE_LEN);
				String areaNew2 = Fmt.fmt(slf, decimalLength);
				confirm.addInfo(consecutiveConfirm, shpRecord.getShpData()
						.getFileName()
						+ " "
						+ NAME_SHAPE_LEN
						+ "を変更 ["
						+ (areaOrg2 != null ? (areaOrg2) : "")
						+ "]->[" + areaNew2 + "]"
						+ SHPApplicationUtil.getInfoString(shpRecord, false),
						shpElem, pointCoord);

				shpRecord.setAttributeString(NAME_SHAPE_LEN, areaNew2);
			}

			// 混合歩合処理の呼び出し
			process06Yamagata(shpRecord, shpElem, pointCoord, checked1,
					confirm, geoStateEdit, appMediator);

			break;

		case 43:
			// Only when 第２林種 is blank is 第１調査面 set from ポリゴン面, which was just rewritten from the
			// geometry, converted from hectares and formatted without decimals.
			String daiini = shpRecord.getAttributeString(NAME_DAINI_RINSYU);
			if (daiini == null || daiini.length() == 0) { // 第２林種が未入力なら処理を行う
				areaNew = Fmt.fmt(ForestUtil
						.calcAreFromHectare(shpRecord
								.getAttributeDouble(NAME_POLYGON_MEN)), 0); // ポリゴン面（ha）
				areaOrg = shpRecord.getAttributeString(NAME_DAIICHI_CHOUSA_MEN); // 第１調査面
				if (areaOrg == null || areaOrg.compareTo(areaNew) != 0) {
					if (pointCoord == null) {
						shpRecord.storeState(geoStateEdit.getPreState());
						consecutiveConfirm++;
						pointCoord = shpRecord.getInsidePoint(); // 代表の座標を取得
					}
					confirm
					.addInfo(consecutiveConfirm, shpRecord.getShpData()
							.getFileName()
							+ " "
							+ NAME_DAIICHI_CHOUSA_MEN
							+ "を変更 ["
							+ (areaOrg != null ? (areaOrg) : "")
							+ "]->["
							+ areaNew
							+ "]"
							+ SHPApplicationUtil.getInfoString(shpRecord, false),
							shpElem, pointCoord);

					shpRecord.setAttributeMisc(NAME_DAIICHI_CHOUSA_MEN,
							areaNew, landReport);
				}
			}

			// 混交歩合処理の呼び出し
			process43KumamotoChousamen(shpRecord, checked1, confirm,
					geoStateEdit);

			break;
		}

	}

	/**
	 * 字データに変更された更新項目に対応するの面積をそれぞれ算出し、更新する<br>
	 * 
	 * @param rec
	 * @param elem
	 * @param pointCoord
	 * @param checked1
	 * @param confirm
	 * @param geoStateEdit
	 * @param appMediator
	 * 
	 */
	private void process06Yamagata(SHPRecord rec, SHPElem elem,
			Point3d pointCoord, CheckInfo checked1, CheckInfo confirm,
			GeoStateEdit geoStateEdit, AppMediator appMediator) {

		LandReport landReport = appMediator.getLandReport();
		// A missing mixing field is reported and skips only this record, so the warning repeats
		// for every record of the file.
		if ( !rec.hasAttributeField( "第1混合")) {
			landReport.report(Reportable.WARNING, rec.getFileName() + ""
					+ "には属性[" + "第1混合" + "が" + "あり"
					+ "ません");
			return;
		}
		if ( !rec.hasAttributeField( "第2混合")) {
			landReport.report(Reportable.WARNING, rec.getFileName() + "" + "には属性[" + "第2混合" + "が"
					+ "あり" + "ません");

			return;
		}
		if ( !rec.hasAttributeField( "第3混合")) {
			landReport.report(Reportable.WARNING, rec.getFileName() + "" + "には属性[" + "第3混合" + "が"
					+ "あり" + "ません");
			return;
		}

		String keiteki1 = rec.getAttributeString("第1混合");
		String keiteki2 = rec.getAttributeString("第2混合");
		String keiteki3 = rec.getAttributeString("第3混合");

		// A null ratio counts as 0; values are expected as fractions of 1, such as 0.6, not as
		// percentages.
		double mix1 = keiteki1==null?0:StringUtil.parseDouble(keiteki1);
		double mix2 = keiteki2==null?0:StringUtil.parseDouble(keiteki2);
		double mix3 = keiteki3==null?0:StringUtil.parseDouble(keiteki3);

		// With only the first ratio set, nothing is split and the area fields are left as they
		// are.
		if (mix2 == 0 && mix3 == 0) {
			// 混合歩合の分割要否なので、混合歩合の処理を行わない
			return;
		}

		double sum = mix1 + mix2 + mix3;
		// A ratio sum other than 1.0 is only logged; the split still proceeds with the given
		// ratios.
		if (sum != 1.0) {
			// 足して１となっていない場合は、「1.0」とするとか、処理が不可になるとかは決めたいところ。
			// でも「sum!=1.0」だけでの判定は甘いように思える。「sum=0」も脱法的なエラーなので
			Chk.wrt("ForsetWakayamaUpdateEdabanAction::process06Yamagata not 1.0 for ratio1="
					+ mix1 + " ratio2=" + mix2 + " ratio3=" + mix3);
		}

		// The total is 更正面積, already updated from the geometry by the caller. Example: total 1.00
		// with ratios 0.6, 0.4 and 0 gives "0.60", then the remainder 1.00−0.60 = "0.40", and "0"
		// for the third part.
		double areaTotal = rec.getAttributeDouble(NAME_KOUSEI_MENSEKI);
		double tmp1 = areaTotal * mix1;
		double tmp2 = areaTotal * mix2;
		String areaNew1 = Fmt.fmt(tmp1, 2);
		String areaNew2;
		// 第3混合が0のときは、更正面積の残りを第2面積とする
		if (mix3 == 0) {
			areaNew2 = Fmt.fmt(areaTotal - StringUtil.parseDouble(areaNew1), 2);
		} else {
			areaNew2 = Fmt.fmt(tmp2, 2);
		}


		// 歩合の端数を全体面積を誤らないようにする
		double tmp3 = areaTotal - StringUtil.parseDouble(areaNew1)
		- StringUtil.parseDouble(areaNew2);
		String areaNew3;
		if (tmp3 < 0.01) {
			areaNew3 = "0"; // 第3面積=0とする
		} else {
			areaNew3 = Fmt.fmt(tmp3, 2);
		}
		String areaOrg1 = rec.getAttributeString("第1面積");
		String areaOrg2 = rec.getAttributeString("第2面積");
		String areaOrg3 = rec.getAttributeString("第3面積");

		// Each of the three fields is compared as text and written only when it differs. All
		// changes to this record share one confirmation number.
		if (areaOrg1 == null || areaOrg1.compareTo(areaNew1) != 0) {
			if (pointCoord == null) {
				rec.storeState(geoStateEdit.getPreState());
				consecutiveConfirm++;
				pointCoord = rec.getInsidePoint(); // 代表の座標を取得
			}
			confirm.addInfo(consecutiveConfirm, rec.getShpData().getFileName()
					+ " 第1面積を変更 [" + (areaOrg1 != null ? (areaOrg1) : "") + "]->["
					+ areaNew1 + "]" + SHPApplicationUtil.getInfoString(rec, false),
					elem, pointCoord);
			rec.setAttributeString("第1面積", areaNew1);
		}

		if (areaOrg2 == null || areaOrg2.compareTo(areaNew2) != 0) {
			if (pointCoord == null) {
				rec.storeState(geoStateEdit.getPreState());
				consecutiveConfirm++;
				pointCoord = rec.getInsidePoint(); // 代表の座標を取得
			}
			confirm.addInfo(consecutiveConfirm, rec.getShpData().getFileName()
					+ " 第2面積を変更 [" + (areaOrg2 != null ? (areaOrg2) : "") + "]->["
					+ areaNew2 + "]" + SHPApplicationUtil.getInfoString(rec, false),
					elem, pointCoord);
			rec.setAttributeString("第2面積", areaNew2);
		}

		if (areaOrg3 == null || areaOrg3.compareTo(areaNew3) != 0) {
			if (pointCoord == null) {
				rec.storeState(geoStateEdit.getPreState());
				consecutiveConfirm++;
				pointCoord = rec.getInsidePoint(); // 代表の座標を取得
			}
			confirm.addInfo(consecutiveConfirm, rec.getShpData().getFileName()
					+ " 第3面積を変更 [" + (areaOrg3 != null ? (areaOrg3) : "") + "]->["
					+ areaNew3 + "]" + SHPApplicationUtil.getInfoString(rec, false),
					elem, pointCoord);
			rec.setAttributeString("第3面積", areaNew3);
		}

		// 最終チェック
		double tmp1L = rec.getAttributeDouble("第1面積");
		double tmp2L = rec.getAttributeDouble("第2面積");
		double tmp3L = rec.getAttributeDouble("第3面積");
		if (tmp1L + tmp2L + tmp3L != areaTotal) {
			Chk.wrt("ForsetWakayamaUpdateEdabanAction::process06Yamagata not match tmp1="
					+ tmp1L
					+ " tmp2="
					+ tmp2L
					+ " tmp3="
					+ tmp3L
					+ " areaTotal=" + areaTotal);
		}

	}

	/**
	 * 熊本県でのポリゴン面、調査面積チェック
	 * 
	 * @param rec
	 * @param checked1
	 * @param confirm
	 * @param geoStateEdit
	 */
	private void process43KumamotoChousamen(SHPRecord rec, CheckInfo checked1,
			CheckInfo confirm, GeoStateEdit geoStateEdit) {
		// Splits the polygon area, in ares, across the survey-area columns by integer percentage
		// ratios. A record with nothing in the second ratio column has no split and is skipped.
		if (!rec.hasAttributeValue(columnKonkou[1])) {
			return;
		}

		int koukei1 = 100; // ポリゴン面（ha）をアールに換算する係数

		int[] kongous = new int[columnKonkou.length];

		int lastIndex = -1; // 最終データのインデックス
		// Ratios are read from the first column up to the first empty one; lastIndex is the last
		// filled column.
		for (int i = 0; i < columnKonkou.length; i++) {
			if (!rec.hasAttributeValue(columnKonkou[i])) { // 値が入っていなければ終わる
				break;
			}

			kongous[i] = rec.getAttributeInt(columnKonkou[i]);
			lastIndex = i; // 取得できた時のみ更新されるようにする
		}

		if (lastIndex < 1) {
			Chk.wrt("ForestWakayamaUpdateEdabanAction::process43KumamotoChousamen lastIndex="
					+ lastIndex);
			return;
		}

		// Hectares × 100 gives ares. The +0.1 before truncation keeps a product just below a whole
		// number, such as 122.9999, from dropping to 122.
		int yoCalc = (int) (rec.getAttributeDouble(NAME_POLYGON_MEN) * koukei1 + 0.1);

		int koukeiKumoNew = 0;
		// Every filled column except the last gets its rounded share, and the last gets whatever
		// remains. Example: 123 ares with ratios 60 and 40 gives (int)(73.8+0.5) = 74, and the
		// last gets 123−74 = 49.
		for (int i = 0; i < lastIndex; i++) { // 最終データは小班で計算して小班-歩合で賄うようにする
			int areaNew = (int) (yoCalc * kongous[i] / 100.0 + 0.5); // 通常丸め
			int areaOrg = rec.getAttributeInt(columnChousa[i]);
			if (areaNew != areaOrg) {
				// Each changed column takes its own confirmation number and stores the pre-state
				// again, unlike the once-per-record numbering in process0004.
				confirm.addInfo(++consecutiveConfirm, rec.getShpData()
						.getFileName()
						+ " " + NAME_CHOUSA[i]
						                    + "を" + NAME_KONKOU[i]
						                                         + "により変更 " + areaOrg + "->" + areaNew
						                                         + SHPApplicationUtil.getInfoString(rec, false), rec
						                                         .getFirstAliveElem(), rec.getInsidePoint());
				rec.storeState(geoStateEdit.getPreState());
				rec.setAttributeInt(columnChousa[i], areaNew);
			}
			koukeiKumoNew += areaNew;
		}

		// Rounded shares can exceed the total. For example, 123 ares with ratios 60, 50 and 10
		// gives 74 and 62, leaving −13, which is logged and clamped to 0.
		int areaNew = yoCalc - koukeiKumoNew;
		if (areaNew < 0) { // 引き算なのでマイナスとなる可能性はあるが、そのようなときは小班ありきなので「０」とする
			Chk.wrt("ForestWakayamaUpdateEdabanAction::process43KumamotoChousamen areaNew="
					+ areaNew);
			areaNew = 0;
		}
		int areaOrg = rec.getAttributeInt(columnChousa[lastIndex]);
		if (areaNew != areaOrg) {
			confirm.addInfo(++consecutiveConfirm, rec.getShpData().getFileName()
					+ " " + NAME_CHOUSA[lastIndex] + "を"
					+ NAME_KONKOU[lastIndex] + "により変更 " + areaOrg + "->" + areaNew
					+ SHPApplicationUtil.getInfoString(rec, false), rec.getFirstAliveElem(), rec
					.getInsidePoint());
			rec.storeState(geoStateEdit.getPreState());
			rec.setAttributeInt(columnChousa[lastIndex], areaNew);
		}

		// ここでは個々のレコードにおいて単に面積の測地的な問題を解決するようにし、区域全体などの別単位の面積の集計は外部の別集計処理で行うべき
	}

	/**
	 * 宮崎用: レコードをキーごとにまとめ、キー順に面積を更新する <br>
	 * 
	 * @param shpRecord
	 * @param checked1
	 * @param confirm
	 * @param geoStateEdit
	 */
	private void process45Miyazaki0(SHPRecord[] shpRecord, CheckInfo checked1,
			CheckInfo confirm, GeoStateEdit geoStateEdit) {
		// Groups records that describe the same stand so that each group's combined area can be
		// written into all of its members, with groups visited in sorted key order.
		consecutiveConfirm = 0;

		String key;
		HashMap hash = new HashMap();

		for (int i = 0; i < shpRecord.length; i++) {
			int rinpan = shpRecord[i].getAttributeInt("RINPAN");
			String syokigo = shpRecord[i].getAttributeString("SHOKIGOU");
			int shono = shpRecord[i].getAttributeInt("SHONO");
			int shoeda = shpRecord[i].getAttributeInt("SHOEDA");
			String meganesen = shpRecord[i].getAttributeString("めがね線番");
			// Records sharing the four id fields and a non-blank めがね線番 fall into one group. A
			// blank めがね線番 adds the record's index to the key, so such a record always forms its
			// own group.
			if (meganesen != null && meganesen.length() != 0) {
				key = rinpan + "/" + syokigo + "/" + shono + "/" + shoeda
				+ "/" + meganesen;
			} else { // めがね線番がブランクの場合、各リングごとにインデックスを付加して同一にならないようにする
				key = rinpan + "/" + syokigo + "/" + shono + "/" + shoeda
				+ "/" + "index=" + i;
			}

			ArrayList list = (ArrayList) hash.get(key);
			if (list == null) {
				list = new ArrayList(5);
				hash.put(key, list);
			}
			list.add(shpRecord[i]);
		}

		if (hash.isEmpty()) {
			return;
		}

		// The keys are Strings and sort lexically, so a key starting "10/" comes before one
		// starting "9/".
		Object[] keyArray = hash.keySet().toArray();
		Arrays.sort(keyArray);

		// The progress label is taken from the first record; progress counts groups, not records.
		measureString0 = shpRecord[0].getFileName();
		measureCountAll = keyArray.length;
		for (int i = 0; i < keyArray.length; i++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			process45Miyazaki1((ArrayList) hash.get(keyArray[i]), checked1,
					confirm, geoStateEdit);
		}
	}

	/**
	 * Sums the members' hectare areas and writes the total into the numbered area fields of every
	 * member of the group.
	 */
	private void process45Miyazaki1(ArrayList group, CheckInfo checked1,
			CheckInfo confirm, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();

		Object[] array = group.toArray();

		SHPRecord[] rec = new SHPRecord[array.length];
		System.arraycopy(array, 0, rec, 0, array.length);

		double area = 0.0;

		for (int i = 0; i < rec.length; i++) {
			double area0 = rec[i].getArea2D();
			double area1 = ForestUtil.calcHectare(area0);

			// Each member is rounded to two decimals before adding, so the total matches the sum
			// of the displayed values. Two rings of 0.114 ha give 0.11 + 0.11 = "0.22", not the
			// "0.23" a raw total would give.
			area += StringUtil.parseDouble(Fmt.fmt(area1, 2)); // 小数以下２位に丸めて合計する
		}

		String areaNew = Fmt.fmt(area, 2);

		for (int i = 0; i < rec.length; i++) {
			String fieldRinsei;

			int rinCnt = rec[i]
			              .getAttributeInt("森林簿行数");
			// 森林簿行数 sets how many numbered fields receive the total; zero or a negative value
			// still updates the first field.
			int cnt = rinCnt;
			if (cnt <= 0) {
				cnt = 1;
			}

			for (int j = 1; j <= cnt; j++) {
				// Zero-padded to two digits, so j = 1 names the 01面積 field whose presence
				// actionPerformed checked.
				fieldRinsei = Fmt.fmtZero(j, 2) + "面積";

				String rinsei = rec[i].getAttributeString(fieldRinsei);
				if (rinsei == null) {
					rinsei = "";
				}

				if (rinsei.compareTo(areaNew) != 0) {
					// Here the pre-state is stored and the counter advanced for every changed
					// field, so one record with several numbered fields produces several entries.
					rec[i].storeState(geoStateEdit.getPreState());
					rec[i].setAttributeString(fieldRinsei, areaNew);

					consecutiveConfirm++;

					// The first alive element is cast to a polyline for its inside point; when
					// there is none, the entry is logged without a point.
					SHPPolyline polyline = (SHPPolyline) rec[i]
					                                        .getFirstAliveElem();
					Point3d pointCoord = polyline != null ? polyline
							.getInsidePoint()
							: null;
					String meganesen = rec[i].getAttributeString("めがね線番");
					if (meganesen == null) {
						meganesen = "(値が空白)";
					}

					confirm.addInfo(consecutiveConfirm, rec[i].getFileName()
							+ " RINPAN=" + rec[i].getAttributeInt("RINPAN")
							+ " SHOKIGOU=" + rec[i].getAttributeString("SHOKIGOU")
							+ " SHONO=" + rec[i].getAttributeInt("SHONO")
							+ " SHOEDA=" + rec[i].getAttributeInt("SHOEDA")
							+ " めがね線番=" + meganesen + " 森林簿行数=" + rinCnt + " 「"
							+ fieldRinsei + "」を"
							+ (rinsei.length() > 0 ? rinsei : "(空白)") + "から"
							+ areaNew + "変更", polyline, pointCoord);
				}
			}
		}
	}
}
