/*
 * Carries the treatment-history attribute sets of an old compartment layer over to one or more new
 * compartment layers, in proportion to how the polygons are linked. actionPerformed checks the
 * loaded layers and required fields on the calling thread, then spawn runs process0, process1,
 * process2, process3 and process4 in that order on a worker thread. Links are found either by
 * matching four key attributes (createHashMap, createKeyString) or by polygon intersection through
 * a RectChecker. Each link is one DataSetAnd shared by the temporary slot of both records;
 * process4 turns those lists into DataSetRecord objects, splits each old set into DataSetPart
 * objects, and writes them to the new records in process5, with an optional CSV and an optional
 * shapefile of uncovered old area. The records' temporary slots, countSetSet and the two
 * consecutive counters are shared state across these steps, and process2 clears the slots before
 * and after the run.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.FmtRound;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 宮崎県施業履歴面積更新
 *
 */
public class ForestMiyazakiSetAreaRecordAction extends MeasurableAction {

	/** メニュー名称 */
	static private final String MENU_NAME = "施業履歴面積更新";

	private static final String FIELD_NAME_CHIBAN_ONE = "地番1";

	/**
	 * Passed as the last constructor argument of RectChecker in createRectChecker, together with
	 * the old record count.
	 */
	private static final int RECTANGLE_PER_TILE = 10;

	/** 面積の小数点以下桁数 */
	private static final int HECTARE_DECIMAL_PLACE = 2;

	/** 面積算出時の無視面積[ha] */
	private static final double HECTARE_IGNORE = 0.0;

	/** 小面積重なり 判定面積[m2] */
	private static final double SMALL_AREA = 1.0;

	/** CSVへ出力する列名 */
	static private final String[] csvColumn0 = {
		"CITY",
		"RINPAN",
		"SHOKIGOU",
		"SHONO",
		"SHOEDA",
		"01市町村",
		"01林班",
		"01小班記号",
		"01小班番号",
		"01小班枝番",
	};
	/**
	 * Slot １ of set 01: the five fields 施年度, 事区分, 施区分, 施面積 and 更種類 with suffix １. The printRow
	 * overload that takes a set number swaps the leading "01" to reach the same slot of set 02, 03
	 * and so on.
	 */
	static private final String[] csvColumn1 = {
		"01施年度１",
		"01事区分１",
		"01施区分１",
		"01施面積１",
		"01更種類１",
	};
	static private final String[] csvColumn2 = {
		"01施年度２",
		"01事区分２",
		"01施区分２",
		"01施面積２",
		"01更種類２",
	};
	static private final String[] csvColumn3 = {
		"01施年度３",
		"01事区分３",
		"01施区分３",
		"01施面積３",
		"01更種類３",
	};
	static private final String[] csvColumn4 = {
		"01施年度４",
		"01事区分４",
		"01施区分４",
		"01施面積４",
		"01更種類４",
	};
	static private final String[] csvColumn5 = {
		"01施年度５",
		"01事区分５",
		"01施区分５",
		"01施面積５",
		"01更種類５",
	};
	/**
	 * Slots ６ to ９ are printed for an old record only when its table has the matching 01施面積N
	 * field, although the CSV header always lists them, so rows without them are shorter than the
	 * header.
	 */
	static private final String[] csvColumn6 = {
		"01施年度６",
		"01事区分６",
		"01施区分６",
		"01施面積６",
		"01更種類６",
	};
	static private final String[] csvColumn7 = {
		"01施年度７",
		"01事区分７",
		"01施区分７",
		"01施面積７",
		"01更種類７",
	};
	static private final String[] csvColumn8 = {
		"01施年度８",
		"01事区分８",
		"01施区分８",
		"01施面積８",
		"01更種類８",
	};
	static private final String[] csvColumn9 = {
		"01施年度９",
		"01事区分９",
		"01施区分９",
		"01施面積９",
		"01更種類９",
	};

	/**
	 * Number of sets 01, 02, ... present in the old layer and every new layer. process2 recomputes
	 * it before any DataSetRecord is built, and DataSetRecord sizes arrayListPart from it, so it
	 * must be set first.
	 */
	private int countSetSet = 1;

	/**
	 * Gives access to the loaded layers, dialogs, the report log, drawing and undo registration.
	 */
	private AppMediator	appMediator;

	/** ポップアップ用のダイアログ */
	private ForestMiyazakiSetAreaRecordDialog forestMiyazakiSetAreaRecordDialog;

	/** チェックエラーへ登録時の通し番号 */
	private int consecutiveChecked;

	/** 要確認へ登録時の通し番号 */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 *
	 * @param landEditApp LandEditアプリ本体
	 */
	public ForestMiyazakiSetAreaRecordAction(AppMediator landEditApp) {
		super(MENU_NAME + "...");
		appMediator = landEditApp;
	}

	/**
	 * ダイアログで新小班と旧小班を選び、処理を開始する。
	 */
	public void actionPerformed(ActionEvent e) {

		/** スレッドの初期化 */
		super.measureInitialize();

		/** SHPデータがあるかチェックする */
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array means no shape data is loaded at all.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"シェープデータがありません");
			return;
		}
		// One layer is chosen as the old layer and at least one other as new, so fewer than two
		// cannot work.
		if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"複数のシェープデータ(新小班と旧小班)が必要です");
			return;
		}
		// Index ii in spNames matches index ii in shpDataArray; the dialog returns indexes into
		// this list, which are mapped back below.
		String[] spNames = new String[shpDataArray.length];
		for (int ii = 0; ii < shpDataArray.length; ii++) {
			spNames[ii] = shpDataArray[ii].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();

		/** ダイアログ初期化 */
		if (forestMiyazakiSetAreaRecordDialog == null) {
			// The dialog is built, sized and centred only on the first run; later runs only call
			// initialize with the current layer names and reuse the same window.
			forestMiyazakiSetAreaRecordDialog = new ForestMiyazakiSetAreaRecordDialog(MENU_NAME, appMediator);
			forestMiyazakiSetAreaRecordDialog.initialize(spNames);
			forestMiyazakiSetAreaRecordDialog.pack();
			forestMiyazakiSetAreaRecordDialog.setLocationToCenter(landFrame);
		} else {
			forestMiyazakiSetAreaRecordDialog.initialize(spNames);
		}
		// isOK is read right after show returns, so the flow relies on show blocking until the
		// dialog closes.
		forestMiyazakiSetAreaRecordDialog.show();
		if (forestMiyazakiSetAreaRecordDialog.isOK() == false) {
			return;
		}

		// The selected indexes for new layers are mapped back to the SHPData objects in the order
		// the dialog returns them.
		int[] groupNo = forestMiyazakiSetAreaRecordDialog.getIndexShouhanNew();
		SHPData[] shpDataNew = new SHPData[groupNo.length];
		for (int ii = 0; ii < groupNo.length; ii++) {
			shpDataNew[ii] = shpDataArray[groupNo[ii]];
		}
		SHPData shpDataOld = shpDataArray[forestMiyazakiSetAreaRecordDialog.getIndexShouhanOld()];

		/**
		 * 新旧小班に【01面積】と【01施面積１】があるか
		 */
		String[] checkFieldNames = {
				"01面積",
				"01施面積１",
		};
		// Each of the two fields must exist in every new layer and in the old layer; the first
		// missing one stops the run with a warning, before any thread starts or any record
		// changes.
		for (int ii = 0; ii < checkFieldNames.length; ii++) {
			for (int tt = 0; tt < shpDataNew.length; tt++) {
				if (shpDataNew[tt].getDbfData().hasFieldName(checkFieldNames[ii]) == false) {
					appMediator.showWarningDialog(
						MENU_NAME,
						"新小班のシェープデータに属性" + checkFieldNames[ii] + "]がありません");
					return;
				}
			}
			if (shpDataOld.getDbfData().hasFieldName(checkFieldNames[ii]) == false) {
				appMediator.showWarningDialog(
					MENU_NAME,
					"旧小班のシェープデータに属性" + checkFieldNames[ii] + "]がありません");
				return;
			}
		}

		// Clears the status bar and brings the report panel forward before the worker thread
		// begins writing to it.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// spawn returns at once; all remaining work, including attribute edits, runs on the new
		// thread.
		spawn(shpDataNew, shpDataOld);

	} /** end of actionPerformed(ActionEvent) */

	/**
	 * メインの処理を別スレッドで開始する。
	 *  
	 * @param shpDataNew シェープデータ(新小班)
	 * @param shpDataOld シェープデータ(旧小班)
	 */
	private void spawn(final SHPData[] shpDataNew, final SHPData shpDataOld) {
		// The anonymous Runnable captures the two final parameters and hands them to process0 on
		// the new thread.
		Runnable runner = new Runnable() {
			public void run() {
				process0(shpDataNew, shpDataOld);
			}
		};
		(new Thread(runner)).start();
	} /** end of spawn() */

	/**
	 * Worker-thread entry: wraps process1 with a wait cursor, the progress monitor, memory-error
	 * handling and the done flag that the monitor waits for.
	 */
	private void process0(SHPData[] shpDataNew, SHPData shpDataOld) {

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor defaultCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); /** WAITカーソルにする */

		try {
			/** メッセージと処理を中止するボタンがあるダイアログを表示する */
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			// The monitor reads measureString0, measureCountAll and measureCountCurrent set during
			// processing and sets measureCanceled when the user stops it.
			process1(shpDataNew, shpDataOld);

		} catch (OutOfMemoryError ee) {
			// Requests collection before reporting, so the report and dialog calls that follow
			// have memory to run.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(defaultCursor); /** 元のカーソルに戻す */
			// Set in finally so the monitor closes whether process1 ends normally, is cancelled or
			// runs out of memory.
			super.measureProcessDone = true; /** スレッド終了を通知してモニタを閉じる */
		}

	} /** end of process0() */

	/**
	 * 施業履歴面積の更新処理
	 * 
	 * @param shpDataNew シェープデータ(新小班)
	 * @param shpDataOld シェープデータ(旧小班)
	 */
	private void process1(SHPData[] shpDataNew, SHPData shpDataOld) {

		// Records start time and memory so the elapsed time and memory use can be reported at the
		// end.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// checkInfo gathers the red coordinate list (construction errors, CSV pairings, merges and
		// absorbed overlaps); confirmInfo gathers the yellow list of attribute changes. Both start
		// with room for 1000 entries.
		CheckInfo checkInfo = new CheckInfo(/** capacity= */1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// Records store their pre-change state into geoStateEdit before each edit, so the whole
		// run can be undone as one step.
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// Counters number the entries in checkInfo and confirmInfo; several later steps reset
		// them, so numbering restarts per step or per layer.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		process2(shpDataNew, shpDataOld, checkInfo, confirmInfo, geoStateEdit);

		// measureCanceled is set from the monitor; process3 returns early on it, so no attributes
		// are written after a cancel.
		if (super.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		} /** endof if (measureCanceled ) */

		// Status and drawing are refreshed even after a cancel, since the 01面積 or treatment fields
		// may already have been changed.
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();

		/** 所要時間 */
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// The coordinate lists are only published for a finished run; when both have entries the
		// red list panel is shown in preference to the yellow one.
		if (super.measureCanceled == false) {
			/** 座標リスト(赤色) */
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			/** 座標リスト(黄色) */
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		/** ログ表示の最後の行の位置にスクロールする。 */
		appMediator.showReportLastRow();

		// Registered only when at least one record stored its state, so a run that changed nothing
		// adds no undo step.
		if (geoStateEdit.isEmpty() == false) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}

	} /** end of process1() */

	/**
	 * ポリゴンの有無を確認し、組数を数えてから新旧小班の重なりを処理する。
	 */
	private void process2(
		SHPData[] shpDataNew,
		SHPData shpDataOld,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();
		// Every new layer must have alive records; a null array for any of them ends the run with
		// a warning.
		for (int ii = 0; ii < shpDataNew.length; ii++) {
			SHPRecord[] spRecordArray = shpDataNew[ii].getRecordArrayAlive();
			if (spRecordArray == null) {
				appMediator.showWarningDialog(
					MENU_NAME,
					"新小班" + shpDataNew[ii].getFileName() + "のポリゴンがありません");
				return;
			}
		}
		SHPRecord[] spRecordArrayOld = shpDataOld.getRecordArrayAlive();
		if (spRecordArrayOld == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"旧小班のポリゴンがありません");
			return;
		}

		/**
		 * 旧小班と全ての新小班にある【02施面積１】、【03施面積１】...の組を数える。
		 */
		countSetSet = 1; /** 01,02,03...の組の組数 */
		// Counts sets from 02 upward by probing field NN施面積１, stopping at the first number missing
		// from the old layer or from any new layer. Example: old has sets 01 to 03 and one new
		// layer has 01 and 02, so the loop stops at 03 and countSetSet is 2.
		for (int ii = 2; ii <= 99; ii++) {
			String fieldName = Fmt.fmtZero(ii, 2);
			fieldName += "施面積１";
			/**
			 * 旧小班にない
			 */
			if (shpDataOld.getDbfData().hasFieldName(fieldName) == false) {
				break;
			}
			/**
			 * 新小班にない
			 */
			boolean hasFieldName = true;
			for (int kk = 0; kk < shpDataNew.length; kk++) {
				if (shpDataNew[kk].getDbfData().hasFieldName(fieldName) == false) {
					hasFieldName = false;
					break;
				}
			}
			if (hasFieldName == false) {
				break;
			}
			countSetSet++;
		}

		landReport.report(Reportable.REPORT,
				"「01施面積１」から「01施面積５」、「02施面積１」から「02施面積５」、"
				+ "...の組の組数=" + countSetSet);

		/**
		 * 検索用構造
		 */
		RectChecker rectCheckerOld = createRectChecker(spRecordArrayOld);
		// Null means the old array held no records, so nothing can be linked and the run ends
		// quietly.
		if (rectCheckerOld == null) {
			return;
		}

		// The slots are cleared first because addDataSetAndToTemporary appends to whatever list is
		// already there and later steps cast the slot to ArrayList or DataSetRecord; leftover
		// content would be mixed in or fail the cast.
		for (int ii = 0; ii < shpDataNew.length; ii++) {
			SHPRecord[] spRecordArray = shpDataNew[ii].getRecordArrayAlive();
			for (int jj = 0; jj < spRecordArray.length; jj++) {
				spRecordArray[jj].setTemporary(null);
			}
		}
		for (int ii = 0; ii < spRecordArrayOld.length; ii++) {
			spRecordArrayOld[ii].setTemporary(null);
		}

		process3(shpDataNew, shpDataOld, rectCheckerOld, checkInfo, confirmInfo, geoStateEdit);

		// Cleared again afterwards so DataSetRecord and DataSetAnd objects do not stay attached to
		// the records after the run.
		for (int ii = 0; ii < shpDataNew.length; ii++) {
			SHPRecord[] spRecordArray = shpDataNew[ii].getRecordArrayAlive();
			for (int jj = 0; jj < spRecordArray.length; jj++) {
				spRecordArray[jj].setTemporary(null);
			}
		}
		for (int ii = 0; ii < spRecordArrayOld.length; ii++) {
			spRecordArrayOld[ii].setTemporary(null);
		}

	} /** end of process2() */

	/**
	 * Links each new record to old records, either by equal key attributes or by polygon
	 * intersection, then adjusts the link areas and hands over to process4. The temporary slot of
	 * every linked record holds an ArrayList of DataSetAnd when this method ends.
	 */
	private void process3(
		SHPData[] shpDataNew,
		SHPData shpDataOld,
		RectChecker rectCheckerOld,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();
		// true selects matching by the four key attributes; false selects geometric intersection.
		boolean isMatchAttribute = forestMiyazakiSetAreaRecordDialog.isMatchAttribute(); 
		HashMap hashMapOld = null;

		if (isMatchAttribute == true) {
			// Built only in attribute mode; it stays null otherwise and is only read in that
			// branch.
			hashMapOld = createHashMap(shpDataOld);
		}

		for (int ss = 0; ss < shpDataNew.length; ss++) {
			SHPRecord[] spRecordArray = shpDataNew[ss].getRecordArrayAlive();
			if (spRecordArray == null) {
				appMediator.showWarningDialog(
					MENU_NAME,
					"新小班" + shpDataNew[ss].getFileName() + "のポリゴンがありません");
				return;
			}
			ArrayList arrayList = new ArrayList(100); /** 検索結果 */

			// Reset per new layer, so the numbers in checkInfo restart for each layer.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			int workSize = spRecordArray.length;
			super.measureString0 = "新小班について処理";
			super.measureCountAll = workSize;
			for (int ii = 0; ii < spRecordArray.length; ii++) {
				super.measureCountCurrent = ii;
				// Cancelling returns before process4, so the links found so far are discarded by
				// the clearing in process2 and no attributes are written.
				if (super.measureCanceled) {
					return;
				}

				if (isMatchAttribute == true) {
					String attributeKeyStrNew = createKeyString(spRecordArray[ii]);
					// A new record with any of the four key fields blank has no key and gets no
					// links.
					if (attributeKeyStrNew == null) {
						continue;
					}
					SHPRecord[] sameKeyRecordOld = (SHPRecord[])hashMapOld.get(attributeKeyStrNew);
					if (sameKeyRecordOld != null) {
						for (int jj = 0; jj < sameKeyRecordOld.length; jj++) {
							// A null outline leaves areaM2 at 0 and areaHA null;
							// processSmallOverlapAttribute assigns the area later.
							DataSetAnd dataSetAnd = new DataSetAnd(spRecordArray[ii], sameKeyRecordOld[jj], null);
							addDataSetAndToTemporary(spRecordArray[ii], dataSetAnd);
							addDataSetAndToTemporary(sameKeyRecordOld[jj], dataSetAnd);
						}
					}
				} /** end of ifの中身 */
				else {

					// A record whose polygon structure cannot be built is listed in checkInfo and
					// gets no links.
					PolygonOutside[] polygonOutsideNew = spRecordArray[ii].createPolygonOutside();
					if (polygonOutsideNew == null) {
						consecutiveChecked++;
						checkInfo.addInfo(
							consecutiveChecked,
							"新小班のポリゴンについて、計算用のデータ構造が構成できません",
							spRecordArray[ii].getFirstAliveElem(),
							spRecordArray[ii].getReferPoint());
						continue;
					}

					// Candidates are old records whose bounding boxes meet this record's box; only
					// the first foundCount entries of arrayList are read.
					int foundCount = rectCheckerOld.getRectByRectangle(spRecordArray[ii].getBoundingBox(), arrayList);
					if (foundCount == 0) {
						continue;
					}

					for (int jj = 0; jj < foundCount; jj++) {
						Rect2s rect2s = (Rect2s)arrayList.get(jj);
						// The source object is the old SHPRecord that createRectChecker passed to
						// addRect.
						SHPRecord spRecordOld = (SHPRecord) rect2s.getSource();
						PolygonOutside[] polygonOutsideOld = spRecordOld.createPolygonOutside();
						if (polygonOutsideOld == null) {
							Chk.wrt("ForestMiyazakiSetAreaRecordAction::process3 null polygonOutsideOld");
							continue;
						}

						// Boxes may overlap while the polygons do not; a null or empty result
						// means no real overlap, so no link is made.
						Polyline3d[] polyline3d = PolygonAreaUtil.getIntersection(polygonOutsideNew, polygonOutsideOld);
						if (polyline3d == null || polyline3d.length == 0) {
							continue;
						}

						// One DataSetAnd object goes into both records' lists, so a removal or
						// area change made through either side is seen from the other.
						DataSetAnd dataSetAnd = new DataSetAnd(spRecordArray[ii], spRecordOld, polyline3d);
						addDataSetAndToTemporary(spRecordArray[ii], dataSetAnd);
						addDataSetAndToTemporary(spRecordOld, dataSetAnd);
					} /** end of for (int jj = 0; jj < foundCount; jj++) */

				} /** end of elseの中身 */

			}
		}

		/** 小面積の重なりを処理する */
		if (isMatchAttribute == true) {
			// Attribute mode gives each link an area from whole polygons; polygon mode folds small
			// overlaps into larger ones and, if chosen, scales each old record's overlaps to its
			// full area.
			processSmallOverlapAttribute(shpDataOld, checkInfo, confirmInfo, geoStateEdit);
		} else {
			processSmallOverlapPolygon(shpDataOld, checkInfo, confirmInfo, geoStateEdit);
			/** 旧小班重ね合わせ率達成 */
			if (forestMiyazakiSetAreaRecordDialog.isTo100Percent() == true) {
				processTo100percent(shpDataOld, checkInfo, confirmInfo, geoStateEdit);
			} 
		} 

		/*************************************************
		 * 次のステップへ
		 *************************************************/
		process4(shpDataNew, shpDataOld, checkInfo, confirmInfo, geoStateEdit);

	} /** end of process3() */

	/**
	 * Turns each record's link list into a DataSetRecord, optionally rewrites 01面積, and optionally
	 * distributes the old treatment sets to the new records, writing the CSV and the
	 * uncovered-area shapefile.
	 */
	private void process4(SHPData[] shpDataNew, SHPData shpDataOld, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();

		/**
		 * 新小班の重なりリストをDataSetRecordへ変換する。
		 */
		for (int ss = 0; ss < shpDataNew.length; ss++) {
			SHPRecord[] spRecordArray = shpDataNew[ss].getRecordArrayAlive();
			for (int ii = 0; ii < spRecordArray.length; ii++) {
				// After this loop a new record's temporary slot is either null or a DataSetRecord;
				// every later step casts it that way.
				ArrayList arrayList = (ArrayList) spRecordArray[ii].getTemporary();
				if (arrayList == null) {
					continue;
				}
				Object[] objectArray = arrayList.toArray();
				DataSetAnd[] dataSetAnd = new DataSetAnd[objectArray.length];
				System.arraycopy(objectArray, 0, dataSetAnd, 0, objectArray.length);
				// DataSetAnd.compareTo puts the largest overlap first.
				Arrays.sort(dataSetAnd);
				spRecordArray[ii].setTemporary(new DataSetRecord(dataSetAnd));
			}
		} /** end of for (int ss = 0; ss < shpDataNew.length; ss++) */

		/** 旧小班も同様に変換する */
		SHPRecord[] spRecordArray = shpDataOld.getRecordArrayAlive();
		for (int ii = 0; ii < spRecordArray.length; ii++) {
			ArrayList arrayList = (ArrayList)spRecordArray[ii].getTemporary();
			if (arrayList == null) {
				continue;
			}
			Object[] objectArray = arrayList.toArray();
			DataSetAnd[] dataSetAnd = new DataSetAnd[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetAnd, 0, objectArray.length);
			Arrays.sort(dataSetAnd);
			// The old records get the same conversion; setDataSetToNew reads their
			// DataSetRecord.dataSetAnd.
			spRecordArray[ii].setTemporary(new DataSetRecord(dataSetAnd));
		}

		// Recomputes 01面積 in hectares from each new polygon's 2D area with HECTARE_DECIMAL_PLACE
		// decimals. The comparison is between strings, so a stored value written with a different
		// number of decimals counts as different and is rewritten.
		if (forestMiyazakiSetAreaRecordDialog.isUpdateArea0() == true) {
			/**
			 * 01面積に設定する。
			 */
			for (int ss = 0; ss < shpDataNew.length; ss++) {
				consecutiveChecked = 0;
				consecutiveConfirm = 0;

				SHPRecord[] spRecordArrayNew = shpDataNew[ss].getRecordArrayAlive();
				for (int ii = 0; ii < spRecordArrayNew.length; ii++) {

					/** 面積値ストリングを作成 */
					double area2d = spRecordArrayNew[ii].getArea2D();
					double hectare = ForestUtil.calcHectare(area2d);
					String hectareString = Fmt.fmt(hectare, HECTARE_DECIMAL_PLACE); /** 小数２位に編集,0は表示可 */

					String attributeString = spRecordArrayNew[ii].getAttributeString("01面積");
					if (attributeString != null && attributeString.compareTo(hectareString) == 0) {
						continue;
					}
					Point3d flag = spRecordArrayNew[ii].getInsidePoint();/** 内部点 */

					// State is stored before setAttributeString so undo restores the previous
					// value; unchanged records skip both.
					spRecordArrayNew[ii].storeState(geoStateEdit.getPreState());
					spRecordArrayNew[ii].setAttributeString("01面積", hectareString);
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm, spRecordArrayNew[ii].getFileName() + " [01面積]を"
							+ ((attributeString == null || attributeString.length() == 0) ? "空白" : "[" + attributeString + "]") + "から"
							+ hectareString + "に変更", spRecordArrayNew[ii].getFirstAliveElem(), flag);
				}
			} /** end of for (int ss = 0; ss < shpDataNew.length; ss++) */
		} /** end of if (isUpdateArea0 == true) */

		/**
		 * 01施面積１と【01施面積2】からの順の複数組の面積を設定する。
		 */
		if (forestMiyazakiSetAreaRecordDialog.isUpdateArea1() == true) {
			// Numbering for the CSV pairing groups and the confirm list starts from 1 here.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			/**
			 * CSV
			 */
			String csvFilePath = forestMiyazakiSetAreaRecordDialog.getCsvCheck();
			File csvFile = null;
			// An empty or missing path means no CSV; printStream stays null and each write below
			// checks for that.
			if (csvFilePath == null || csvFilePath.length() <= 0) {
				csvFile = null;
			} else {
				csvFile = new File(csvFilePath);
			}
			try {
				FileOutputStream fileOutputStream = null;
				if (csvFile != null) {
					fileOutputStream = new FileOutputStream(csvFile);
				}
				BufferedOutputStream bufferedOutputStream = null;
				if (csvFile != null) {
					bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				}
				PrintStream printStream = null;
				if (csvFile != null) {
					printStream = new PrintStream(bufferedOutputStream);
				}
				// Header row: three leading cells match the file name, pairing number and 旧/新
				// marker that setDataSetToNew writes at the start of each row, followed by all
				// column groups.
				if (printStream != null) {
					printStream.print(",,,");
					for (int ii = 0; ii < csvColumn0.length; ii++) {
						printStream.print(csvColumn0[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn1.length; ii++) {
						printStream.print(csvColumn1[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn2.length; ii++) {
						printStream.print(csvColumn2[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn3.length; ii++) {
						printStream.print(csvColumn3[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn4.length; ii++) {
						printStream.print(csvColumn4[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn5.length; ii++) {
						printStream.print(csvColumn5[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn6.length; ii++) {
						printStream.print(csvColumn6[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn7.length; ii++) {
						printStream.print(csvColumn7[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn8.length; ii++) {
						printStream.print(csvColumn8[ii] + ",");
					}
					for (int ii = 0; ii < csvColumn9.length; ii++) {
						printStream.print(csvColumn9[ii] + ",");
					}
					printStream.println();
				}

				// spRecordArray holds the old layer's alive records. Each old record distributes
				// its sets to its linked new records here, which must finish before process5 reads
				// the parts from the new records.
				for (int ii = 0; ii < spRecordArray.length; ii++) {
					setDataSetToNew(spRecordArray[ii], printStream, checkInfo, confirmInfo, geoStateEdit);
				}
				if (printStream != null) {
					printStream.close();
				}
			} /* end of try */
			catch (FileNotFoundException ee) {
				// csvFile is non-null here, since FileNotFoundException can only come from opening
				// the FileOutputStream, which happens only for a non-null file. Returning skips
				// process5 and the check shapefile.
				landReport.report(
					Reportable.WARNING,
					csvFile.getAbsolutePath() + "を保存のため開くことができません");
				return;
			} /* end of catch */

			// Every alive new record passes through process5, whether or not it has links.
			for (int ss = 0; ss < shpDataNew.length; ss++) {
				consecutiveChecked = 0;
				consecutiveConfirm = 0;

				SHPRecord[] spRecordArrayNew = shpDataNew[ss].getRecordArrayAlive();
				for (int jj = 0; jj < spRecordArrayNew.length; jj++) {
					process5(spRecordArrayNew[jj], checkInfo, confirmInfo, geoStateEdit);
				}
			} /** end of for (int ss = 0; ss < shpDataNew.length; ss++) */

			/**
			 * 小班面積が０でもなく、設定を終えていないものを出力する。
			 */
			saveCheckShape0(spRecordArray);
		} /** end of if (isUpdateArea1 == true) */

	} /** end of process4() */

	/**
	 * １つの旧小班に対し、属するDataSetAndを用いて、新旧小班の面積をdataSetPartとして設定する
	 */
	private void setDataSetToNew(SHPRecord spRecordOld, PrintStream printStream, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {

		// An old record with no links has a null slot and distributes nothing.
		DataSetRecord dataSetRecord = (DataSetRecord) spRecordOld.getTemporary();
		if (dataSetRecord == null) {
			return;
		}

		DataSetAnd[] dataSetAnd = dataSetRecord.dataSetAnd;
		if (dataSetAnd == null) {
			Chk.wrt("ForestMiyazakiSetAreaRecordAction::setDataSetToNew null dataSetAnd");
			return;
		}

		String attributeString;
		// Only old records whose 01施面積１ parses to more than HECTARE_IGNORE (0.0) are distributed;
		// blank, zero or negative values leave their linked new records without parts from this
		// record.
		attributeString = spRecordOld.getAttributeString("01施面積１"); /** 元[01施面積１]を取得 */
		if (attributeString == null || attributeString.length() == 0) {
			return;
		}
		double areaHA = StringUtil.parseDouble(attributeString);
		if (areaHA <= HECTARE_IGNORE) {
			return;
		}


		DBFData dbfData = spRecordOld.getDbfData();

		// Incremented once per distributed old record; the old CSV row, every new row and every
		// checkInfo entry below share this number, so one old record and its linked new records
		// form a group.
		consecutiveChecked++;
		if (printStream != null) {
			printStream.print(spRecordOld.getFileName() + "," + consecutiveChecked + "," + "旧,");
			printRow(spRecordOld, csvColumn0, printStream); /** 市町村->小班枝番の列 */
			printRow(spRecordOld, csvColumn1, printStream); /** 施年度１->更種類１ */
			printRow(spRecordOld, csvColumn2, printStream); /** 施年度２->更種類２ */
			printRow(spRecordOld, csvColumn3, printStream); /** 施年度３->更種類３ */
			printRow(spRecordOld, csvColumn4, printStream); /** 施年度４->更種類４ */
			printRow(spRecordOld, csvColumn5, printStream); /** 施年度５->更種類５ */
			if (dbfData.hasFieldName("01施面積６")) {
				printRow(spRecordOld, csvColumn6, printStream); /** 施年度６->更種類６ */ 
			} 
			if (dbfData.hasFieldName("01施面積７")) {
				printRow(spRecordOld, csvColumn7, printStream); /** 施年度７->更種類７ */ 
			} 
			if (dbfData.hasFieldName("01施面積８")) {
				printRow(spRecordOld, csvColumn8, printStream); /** 施年度８->更種類８ */ 
			} 
			if (dbfData.hasFieldName("01施面積９")) {
				printRow(spRecordOld, csvColumn9, printStream); /** 施年度９->更種類９ */ 
			} 
			// Later sets are printed on the same old row; the loop stops at the first set whose
			// 施面積１ is blank or not above HECTARE_IGNORE.
			for (int ii = 2; ii <= countSetSet; ii++) {
				String key = Fmt.fmtZero(ii, 2); /** 例=02 */
				attributeString = spRecordOld.getAttributeString(key + "施面積１");
				if (attributeString == null || attributeString.length() == 0) {
					break;
				}
				areaHA = StringUtil.parseDouble(attributeString);
				if (areaHA <= HECTARE_IGNORE) {
					break;
				}

				printRow(spRecordOld, csvColumn1, ii, printStream); /** 施年度１->更種類１ */
				printRow(spRecordOld, csvColumn2, ii, printStream); /** 施年度２->更種類２ */
				printRow(spRecordOld, csvColumn3, ii, printStream); /** 施年度３->更種類３ */
				printRow(spRecordOld, csvColumn4, ii, printStream); /** 施年度４->更種類４ */
				printRow(spRecordOld, csvColumn5, ii, printStream); /** 施年度５->更種類５ */
				if (dbfData.hasFieldName("01施面積６")) {
					printRow(spRecordOld, csvColumn6, ii, printStream); /** 施年度６->更種類６ */ 
				} 
				if (dbfData.hasFieldName("01施面積７")) {
					printRow(spRecordOld, csvColumn7, ii, printStream); /** 施年度７->更種類７ */ 
				} 
				if (dbfData.hasFieldName("01施面積８")) {
					printRow(spRecordOld, csvColumn8, ii, printStream); /** 施年度８->更種類８ */ 
				} 
				if (dbfData.hasFieldName("01施面積９")) {
					printRow(spRecordOld, csvColumn9, ii, printStream); /** 施年度９->更種類９ */ 
				} 
			} /** end of for (int ii = 2; ii <= countSetSet; ii++) */
			// Ends the old record's CSV row; each linked new record follows on its own row.
			printStream.println();
		}
		checkInfo.addInfo(
			consecutiveChecked,
			"旧",
			spRecordOld.getFirstAliveElem(),
			spRecordOld.getInsidePoint());

		/**
		 * 面積比率
		 */
		double areaOld = spRecordOld.getArea2D();

		/**
		 * 施面積１から９まで
		 */
		final String[] column01;
		column01 = new String[] {
				"01施面積１",
				"01施面積２",
				"01施面積３",
				"01施面積４",
				"01施面積５",
				"01施面積６",
				"01施面積７",
				"01施面積８",
				"01施面積９",
		};

		// One list per set collects every DataSetPart made from this old record across all its
		// linked new records, so their rounded areas can be balanced together afterward.
		ArrayList[] arrayListPart = new ArrayList[countSetSet];
		for (int ii = 0; ii < arrayListPart.length; ii++) {
			arrayListPart[ii] = new ArrayList(dataSetAnd.length);
		}

		for (int ii = 0; ii < dataSetAnd.length; ii++) {
			SHPRecord spRecordNew = dataSetAnd[ii].shpRecordNew;
			double areaNew = spRecordNew.getArea2D();
			// Share of the new polygon covered by this link, and share of the old polygon.
			// Example: link 2,000 m², old 8,000 m², new 5,000 m² gives ratioOld 0.25 and 0.4 for
			// the new side. In attribute mode areaM2 is the value set by
			// processSmallOverlapAttribute.
			double atmrioNew = dataSetAnd[ii].areaM2 / areaNew;	/** 新小班で属する割合 */
			double ratioOld = dataSetAnd[ii].areaM2 / areaOld;	/** 旧小班で属する割合 */

			if (printStream != null) {
				printStream.print(spRecordNew.getFileName() + "," + consecutiveChecked + "," + "新,");
				printRow(spRecordNew, csvColumn0, printStream);
			}
			String string1 = "重なり=" + Fmt.fmt(dataSetAnd[ii].areaM2, 1) + "㎡,";
			String string2 = "重なり=" + dataSetAnd[ii].areaHA + "ha,";
			String string3 = "新小班での割合=" + Fmt.fmt(atmrioNew * 100, 2) + "%,";
			String string4 = "旧小班での割合=" + Fmt.fmt(ratioOld * 100, 2) + "%,";

			if (printStream != null) {
				printStream.print(string1);
				printStream.print(string2);
				printStream.print(string3);
				printStream.print(string4);
				printStream.println();
			}

			SHPPolyline spPolyline = (SHPPolyline) spRecordNew.getFirstAliveElem();
			Point3d flag = null;
			// The flag goes at an inside point of the first link outline; links with no outline
			// (attribute mode with several new records) fall back to the new polygon's inside
			// point.
			if (dataSetAnd[ii].polyline3d != null) {
				Polyline3d polyline3d = dataSetAnd[ii].polyline3d[0];
				flag = TextPlacing.getInsidePoint(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
			} else {
				flag = spPolyline.getInsidePoint();
			}
			checkInfo.addInfo(
				consecutiveChecked,
				spRecordNew.getFileName() + " " + "新" + " " + string1 + string2 + string3 + string4,
				spPolyline,
				flag,
				(dataSetAnd[ii].polyline3d != null ? dataSetAnd[ii].polyline3d[0] : null));

			// For each set and slot of the old record a part is created; the slot loop stops at
			// the first slot whose 施面積 is blank or not above HECTARE_IGNORE, so later slots are
			// not read.
			for (int jj = 1; jj <= countSetSet; jj++) {
				String prefix = Fmt.fmtZero(jj, 2); /** 接頭詞 */
				for (int kk = 0; kk < 9; kk++) {
					String suffix = StringUtil.getFullString(String.valueOf(kk + 1), false); /** 全角の番号 １～９ */
					String column01nenkudo = prefix + "施年度" + suffix;
					String column01jikubun = prefix + "事区分" + suffix;
					String column01shikubun = prefix + "施区分" + suffix;
					String column01sheimenseki = prefix + "施面積" + suffix;
					String column01koushshurui = prefix + "更種類"+suffix;

					/**
					 * 面積から
					 */
					attributeString = spRecordOld.getAttributeString(column01sheimenseki);
					if (attributeString == null || attributeString.length() == 0) {
						break; /** -----> */
					}
					areaHA = StringUtil.parseDouble(attributeString);
					if (areaHA <= HECTARE_IGNORE) {
						break;
					}

					/** 素面積 */
					String backArea;
					// The old slot area is scaled by the old-side share. Example: slot 1.20 ha
					// with ratioOld 0.25 gives backRatio 0.30, formatted to two decimals for
					// string3.
					double backRatio = areaHA * ratioOld;
					backArea = Fmt.fmt(backRatio, 2);

					// overlapCount is the number of links of this old record; it is the first sort
					// key of DataSetPart, so parts from less-split old records sort first in the
					// new record.
					DataSetPart dataSetPart = new DataSetPart(
							spRecordOld.getAttributeString(column01nenkudo),
							spRecordOld.getAttributeString(column01jikubun),
							spRecordOld.getAttributeString(column01shikubun),
							backArea,
							spRecordOld.getAttributeString(column01koushshurui),
							backRatio,
							dataSetAnd.length);

					/** 新小班のDataSetRecordに旧小班からのDataSetPartを記憶 */
					DataSetRecord dataSetRecordNew = (DataSetRecord) spRecordNew.getTemporary();
					// A linked new record without a DataSetRecord is logged and the part is not
					// stored or balanced.
					if (dataSetRecordNew == null) {
						Chk.wrt(
							"ForestMiyazakiSetAreaRecordAction::setDataSetToNew check"
								+ " ii=" + ii
								+ " jj=" + kk
								+ " null dataSetRecordNew");
						continue;
					}
					// jj counts sets from 1, while arrayListPart indexes start at 0.
					dataSetRecordNew.addPart(jj - 1, dataSetPart);
					/** 旧小班から新小班へのDataSetPartの分配 */
					arrayListPart[jj - 1].add(dataSetPart);

				} /** end of for kk */
			} /** end of for jj の組の組ループ */

		} /** end of for ループ */

		/** 
		 * 組ごとのDataSetPart面積を調整する。
		 */
		for (int ii = 0; ii < arrayListPart.length; ii++) {
			// With fewer than two parts in a set there is nothing to balance.
			if (arrayListPart[ii].size() < 2) {
				continue; /** 同じ小班に対し全て等しく配分することから１のときは不整合は生まれない。 */
			}
			Object[] objectArray = arrayListPart[ii].toArray();
			DataSetPart[] dataSetPart = new DataSetPart[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetPart, 0, objectArray.length);

			/** 丸めた面積の合計を旧小班面積に合わせる */
			double areaRef = ForestUtil.calcHectare(spRecordOld.getArea2D());

			// areaOrg holds the unrounded hectare share; FmtRound.getString returns one rounded
			// string per part against areaRef, which is the old polygon's computed area and not
			// the slot value.
			double[] area = new double[dataSetPart.length];
			for (int jj = 0; jj < dataSetPart.length; jj++) {
				area[jj] = dataSetPart[jj].areaOrg;
			}
			String[] string = FmtRound.getString(areaRef, area, HECTARE_DECIMAL_PLACE);
			if (string == null) {
				continue;
			}
			// A null result or one of a different length leaves the parts with their first
			// rounding.
			if (string.length != dataSetPart.length) {
				continue;
			}
			for (int jj = 0; jj < dataSetPart.length; jj++) {
				// Only parts whose string differs are changed; changeArea updates string3 but
				// leaves areaRound and areaOrg as they were.
				if (dataSetPart[jj].string3 == null || dataSetPart[jj].string3.compareTo(string[jj]) != 0) {
					Chk.wrt(
						"ForestMiyazakiSetAreaRecordAction::setDataSetToNew"
							+ " change string3 [" + dataSetPart[jj].string3 + "]->[" + string[jj] + "]");
					dataSetPart[jj].changeArea(string[jj]);
				}
			}
		} /** end of for (int ii = 0; ii < arrayListPart.length; ii++) */

	} /** end of setDataSetToNew() */

	/**
	 * 新小班の施業履歴属性をクリアし、配分されたDataSetPartの値をセットする。変更前の状態をGeoStateEditに登録し、要確認へ登録する。
	 * @param spRecord 新小班の１ポリゴン
	 * @param checkInfo
	 * @param confirmInfo
	 * @param geoStateEdit
	 */
	private void process5(SHPRecord spRecord, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {

		// Clears all treatment slots of one new record and fills them from its DataSetPart lists,
		// logging each written slot in confirmInfo.
		LandReport landReport = appMediator.getLandReport();
		Point3d flag = null; /** 内部点 */
		// State is stored before anything is cleared, so undo restores all fields of this record;
		// every new record is stored and cleared even when it has no links, which leaves unlinked
		// records with blank slots.
		spRecord.storeState(geoStateEdit.getPreState());

		DBFData dbfData = spRecord.getDbfData();
		// The slot count comes from the highest 01施面積N field present in this record's table. The
		// same limit applies to every set number, when clearing and when writing below.
		int maxPart = 5;
		if (dbfData.hasFieldName("01施面積６")) {
			maxPart = 6;
		}
		if (dbfData.hasFieldName("01施面積７")) {
			maxPart = 7;
		}
		if (dbfData.hasFieldName("01施面積８")) {
			maxPart = 8;
		}
		if (dbfData.hasFieldName("01施面積９")) {
			maxPart = 9;
		}

		/**
		 * [施]の属性をクリアする。
		 */
		for (int ii = 1; ii <= countSetSet; ii++) {
			// Clears slots １ to maxPart of every set 01 to countSetSet, so values left from before
			// the run do not mix with the new parts.
			for (int jj = 0; jj < maxPart; jj++) {
				/**
				 * フィールド名セットを準備する。
				 */
				String prefix = Fmt.fmtZero(ii, 2); /** 接頭詞 */
				String suffix = StringUtil.getFullString(String.valueOf(jj + 1), false); /** 全角の番号 １～９ */
				String nenkudo = prefix + "施年度" + suffix;
				String jikubun = prefix + "事区分" + suffix;
				String shikubun = prefix + "施区分" + suffix;
				String menseki = prefix + "施面積" + suffix;
				String koushshurui = prefix + "更種類" + suffix;

				String nullString = null;
				spRecord.setAttributeString(nenkudo, nullString);
				spRecord.setAttributeString(jikubun, nullString);
				spRecord.setAttributeString(shikubun, nullString);
				spRecord.setAttributeString(menseki, nullString);
				spRecord.setAttributeString(koushshurui, nullString);
			}
		} /** end of for (int ii = 1; ii <= countSetSet; ii++) */

		DataSetRecord dataSetRecord = (DataSetRecord) spRecord.getTemporary();
		if (dataSetRecord == null) {
			return; /** -----> */
		}

		// The constructor always creates this array, though each set entry may still be null.
		if (dataSetRecord.arrayListPart == null) {
			return; /** -----> */
		}

		// Merging parts with equal year, division, class and species fields reduces how many slots
		// a set needs.
		if (forestMiyazakiSetAreaRecordDialog.isFewerDataSetPart() == true) {
			dataSetRecord.toFewerDataSetPart0(spRecord, checkInfo);
		}

		// Builds dataSetPart from arrayListPart with each set sorted by fewest links, then by
		// largest original area.
		dataSetRecord.readyDataSetPartArray(); /** 配列dataSetRecord.dataSetPartへ変換 */

		/**
		 * 準備したDataSetPart情報を小班の属性へ登録していく
		 */
		for (int ii = 1; ii <= countSetSet; ii++) {

			// Sets are filled in order and the loop stops at the first set with no parts, so later
			// sets stay cleared.
			if (dataSetRecord.arrayListPart[ii - 1] == null) {
				break; /** -----> */
			}

			int size = dataSetRecord.arrayListPart[ii - 1].size();
			if (size <= 0) {
				break;
			}
			// More parts than slots is reported; only the first maxPart parts in sorted order are
			// written. Example: 7 parts with maxPart 5 writes parts 1 to 5 and drops 6 and 7.
			if (size > maxPart) {
				landReport.report(
					Reportable.WARNING,
					Fmt.fmtZero(ii, 2) + "施面積に記録する組数が" + size
					+ "で、シェープファイルに記録できる組数" + maxPart + "を超えています");
				Chk.wrt(
					"ForestMiyazakiSetAreaRecordAction::process5"
						+ " over five size0="
						+ size);
			}

			flag = spRecord.getInsidePoint();
			SHPPolyline firstAliveElem = (SHPPolyline)spRecord.getFirstAliveElem();

			/**
			 * フィールド名にセットし実数情報をセットする。
			 */
			int sizeMin = Math.min(size, maxPart);
			// Slot jj+1 receives the jj-th part, so the sort order decides slot positions.
			for (int jj = 0; jj < sizeMin; jj++) {
				DataSetPart dataSetPart = dataSetRecord.dataSetPart[ii - 1][jj];
				if (dataSetPart == null) {
					ErrorLog.println("ForestMiyazakiSetAreaRecordAction::process5 null dataSetPart");
					continue;
				}
				/**
				 * フィールド名セットを準備する。
				 */
				String prefix = Fmt.fmtZero(ii, 2); /** 接頭詞 */
				String suffix = StringUtil.getFullString(String.valueOf(jj + 1), false); /** 全角の番号 １～９ */
				String nenkudo = prefix + "施年度" + suffix;
				String jikubun = prefix + "事区分" + suffix;
				String shikubun = prefix + "施区分" + suffix;
				String menseki = prefix + "施面積" + suffix;
				String koushshurui = prefix + "更種類" + suffix;

				/**
				 * dataSetPartの文字列を施年度、施面積などへ格納する。
				 */
				spRecord.setAttributeString(
					nenkudo,
					dataSetPart.string0);
				spRecord.setAttributeString(
					jikubun,
					dataSetPart.string1);
				spRecord.setAttributeString(
					shikubun,
					dataSetPart.string2);
				spRecord.setAttributeString(
					menseki,
					dataSetPart.string3);
				spRecord.setAttributeString(
					koushshurui,
					dataSetPart.string4);

				// Each written slot gets its own confirm entry with all five values, blank shown
				// as empty brackets.
				consecutiveConfirm++;
				confirmInfo.addInfo(
					consecutiveConfirm,
						spRecord.getFileName() + " " + 
						"設定" + " " +
						menseki + "など" + " " + 
						"[" + nenkudo + "]=[" + (dataSetPart.string0 != null ? dataSetPart.string0 : "") + "]" + " " + 
						"[" + jikubun + "]=[" + (dataSetPart.string1 != null ? dataSetPart.string1 : "") + "]" + " " + 
						"[" + shikubun + "]=[" + (dataSetPart.string2 != null ? dataSetPart.string2 : "") + "]" + " " + 
						"[" + menseki + "]=[" + (dataSetPart.string3 != null ? dataSetPart.string3 : "") + "]" + " " + 
						"[" + koushshurui + "]=[" + (dataSetPart.string4 != null ? dataSetPart.string4 : "") + "]",
					firstAliveElem,
					flag);

			} /** end of inner for */
		} /** end of for (int ii = 1; ii <= countSetSet; ii++) */
	} /** end of process5() */

	/**
	 * 指定列の属性値を','区切りで出力する。
	 * @param row
	 * @param columnName
	 * @param printStream
	 */
	private void printRow(SHPRecord row, String[] columnName, PrintStream printStream) {
		// Writes one cell per column, an empty cell for a missing value, each followed by a comma.
		for (int ii = 0; ii < columnName.length; ii++) {
			String att = row.getAttributeString(columnName[ii]);
			if (att != null) {
				printStream.print(att + ",");
			} else {
				printStream.print(",");
			}
		}
	} /** end of printRow */

	/**
	 * 列名の先頭２桁を組番号に置き換えて属性値を','区切りで出力する。
	 */
	private void printRow(SHPRecord row, String[] columnName, int grpNo, PrintStream printStream) {
		// Replaces the first two characters with the zero-padded set number. Example: "01施年度１"
		// with grpNo 3 becomes "03施年度１".
		for (int jj = 0; jj < columnName.length; jj++) {
			int length = columnName[jj].length();
			String key = Fmt.fmtZero(grpNo, 2) + columnName[jj].substring(2, length);
			String att = row.getAttributeString(key);
			if (att != null) {
				printStream.print(att + ",");
			} else {
				printStream.print(",");
			}
		}
	} /** end of printRow */

	/**
	 * 旧小班の検索用構造を構成する。
	 * @param spRecordArrayOld
	 * @return 検索用構造。ポリゴンがないときはnull
	 */
	private RectChecker createRectChecker(SHPRecord[] spRecordArrayOld) {

		// Builds a spatial index over the old records' bounding boxes, returning null when no
		// record exists.
		if (spRecordArrayOld == null) {
			return null;
		}

		// The index extent is the union of all non-null record boxes; null entries are skipped
		// both here and when adding.
		int countPolygon = 0;
		Rect2d bounding = new Rect2d();
		for (int ii = 0; ii < spRecordArrayOld.length; ii++) {
			if (spRecordArrayOld[ii] != null) {
				bounding.expand(spRecordArrayOld[ii].getBoundingBox());
				countPolygon++;
			}
		}

		if (countPolygon == 0) {
			return null;
		}

		// Capacity is the full array length, null entries included.
		RectChecker rectChecker = new RectChecker(bounding, spRecordArrayOld.length, RECTANGLE_PER_TILE);
		super.measureString0 = "旧小班ポリゴンの検索構造作成";
		super.measureCountAll = spRecordArrayOld.length;
		for (int ii = 0; ii < spRecordArrayOld.length; ii++) {
			super.measureCountCurrent = ii;
			if (spRecordArrayOld[ii] != null) {
				Rect2d rect2d = spRecordArrayOld[ii].getBoundingBox();
				rectChecker.addRect(
					rect2d.minX,
					rect2d.minY,
					rect2d.maxX,
					rect2d.maxY,
					spRecordArrayOld[ii]);
			}
		}

		return rectChecker;

	} /** end of createRectChecker */

	/**
	 * レコードのTemporaryにあるArrayListへDataSetAndを追加する。
	 */
	private void addDataSetAndToTemporary(SHPRecord spRecord, DataSetAnd dataSetAnd) {
		// Creates the list on first use; this relies on the slot being null or an ArrayList, which
		// process2 ensures by clearing first.
		ArrayList arrayList = (ArrayList) spRecord.getTemporary();
		if (arrayList == null) {
			arrayList = new ArrayList(5);
			spRecord.setTemporary(arrayList);
		}
		arrayList.add(dataSetAnd);
	} /** end of addDataSetAndToTemporary() */

	/**
	 * １つの小班に対する重なりと施業データを保持する。
	 */
	private class DataSetRecord {
		/**
		 * Links of this record, largest overlap first as sorted in process4.
		 */
		final DataSetAnd[] dataSetAnd;

		/** 組ごとのDataSetPartのリスト */
		ArrayList[] arrayListPart;

		/** arrayListPartを組ごとに並べ替えた配列 */
		DataSetPart[][] dataSetPart;

		DataSetRecord(DataSetAnd[] dataSetAnd) {
			// The array length is fixed at countSetSet when the record is built; addPart rejects
			// set indexes beyond it.
			arrayListPart = new ArrayList[ForestMiyazakiSetAreaRecordAction.this.countSetSet];
			this.dataSetAnd = dataSetAnd;
		} /** end of DataSetRecord */

		/**
		 * DataSetPartのArrayListに、情報をを１つ登録する。
		 * 
		 * @param index 組の番号
		 * @param dataSetPart arrayListPart[index]へ格納する。
		 */
		void addPart(int index, DataSetPart dataSetPart) {
			// An out-of-range set index is logged and the part is dropped.
			if (index < 0 || index >= arrayListPart.length) {
				Chk.wrt("ForestMiyazakiSetAreaRecordAction::DataSetRecord::addPart index=" + index);
				return;
			}
			if (arrayListPart[index] == null) {
				arrayListPart[index] = new ArrayList(5);
			}
			arrayListPart[index].add(dataSetPart);
		} /** end of addPart() */

		/**
		 * Applies the merge to each set list that has parts.
		 */
		void toFewerDataSetPart0(SHPRecord spRecord, CheckInfo checkInfo) {

			if (arrayListPart == null) {
				return;
			}

			if (arrayListPart != null) {
				for (int ii = 0; ii < arrayListPart.length; ii++) {
					if (arrayListPart[ii] == null) {
						continue;
					}
					toFewerDataSetPart1(arrayListPart[ii], spRecord, checkInfo);
				} /** end of for */
				return;
			}
		} /** end of toFewerDataSetPart0() */

		/**
		 * Merges parts of one set that share all fields except 施面積. Walking kj from the end keeps
		 * indexes below kj valid after remove(kj); each later part merges into the first earlier
		 * match, and the merged total and its two inputs are logged. Example: parts A, B, C where
		 * C matches A leaves A with both areas and B.
		 */
		void toFewerDataSetPart1(ArrayList arrayListPart, SHPRecord spRecord, CheckInfo checkInfo) {

			int size = arrayListPart.size();
			if (size < 2) {
				return;
			} /** end of if */

			for (int kj = size - 1; kj > 0; kj--) {

				DataSetPart dataSetPartKj = (DataSetPart) arrayListPart.get(kj);
				for (int jj = 0; jj < kj; jj++) {
					DataSetPart dataSetPartJj = (DataSetPart) arrayListPart.get(jj);
					if (dataSetPartJj.isSameMisc(dataSetPartKj) == false) {
						continue;
					}

					String a = dataSetPartJj.string3;
					String b = dataSetPartKj.string3;
					dataSetPartJj.absorbArea(dataSetPartKj);
					arrayListPart.remove(kj);
					String c = dataSetPartJj.string3;

					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked,
							"同じ「施年度」「事区分」「施区分」「更種類」の面積をまとめました " + a + "+" + b + "=" + c,
					spRecord.getFirstAliveElem(), spRecord.getInsidePoint());
					// One merge per kj; a removed part cannot match again.
					break; /** -----> */
				} /** end of inner for */
			} /** end of for for */
		} /** end of toFewerDataSetPart1() */

		/**
		 * Rebuilds the sorted per-set arrays from the lists; sets with a null list keep a null
		 * entry.
		 */
		void readyDataSetPartArray() {
			dataSetPart = null;

			if (arrayListPart == null) {
				return;
			}

			dataSetPart = new DataSetPart[arrayListPart.length][];
			for (int ii = 0; ii < arrayListPart.length; ii++) {
				if (arrayListPart[ii] == null) {
					continue;
				}
				Object[] objectArray = arrayListPart[ii].toArray();
				dataSetPart[ii] = new DataSetPart[objectArray.length];
				System.arraycopy(objectArray, 0, dataSetPart[ii], 0, objectArray.length);
				Arrays.sort(dataSetPart[ii]);
			}
		} /** end of readyDataSetPartArray() */

	} /** end of DataSetRecord{} */

	/**
	 * 旧小班の施業データ１組を新小班へ配分したもの。
	 */
	private class DataSetPart implements Comparable {
		/**
		 * string0 to string4 hold 施年度, 事区分, 施区分, 施面積 and 更種類 in the order setDataSetToNew passes
		 * them.
		 */
		final String string0;
		final String string1;
		final String string2;
		private String string3;
		final String string4;
		double areaRound;		// string3の数値
		/**
		 * Unrounded hectare share from setDataSetToNew; used for balancing and as the second sort
		 * key.
		 */
		double areaOrg;
		final int overlapCount;

		DataSetPart(
			String _string0,
			String _string1,
			String _string2,
			String _string3,
			String _string4,
			double _areaOrg,
			int _overlapCount) {
			// Null values become empty strings, so isSameMisc can call compareTo without null
			// checks.
			string0 = (_string0 != null ? _string0 : "");
			string1 = (_string1 != null ? _string1 : "");
			string2 = (_string2 != null ? _string2 : "");
			string3 = (_string3 != null ? _string3 : "");
			string4 = (_string4 != null ? _string4 : "");
			// Parsed from the raw argument, not from the defaulted field.
			areaRound = StringUtil.parseDouble(_string3);
			areaOrg = _areaOrg;
			overlapCount = _overlapCount;
		}

		void changeArea(String area) {
			Chk.wrt("ForestMiyazakiSetAreaRecordAction::DataSetPart::changeArea string3 [" + string3 + "] -> [" + area + "]");
			string3 = area;
		}

		/**
		 * Compares every field except the area string3.
		 */
		boolean isSameMisc(DataSetPart dataSetPartNext) {
			if (string0.compareTo(dataSetPartNext.string0) != 0) {
				return false;
			} /** end of if */
			if (string1.compareTo(dataSetPartNext.string1) != 0) {
				return false;
			} /** end of if */
			if (string2.compareTo(dataSetPartNext.string2) != 0) {
				return false;
			} /** end of if */
			if (string4.compareTo(dataSetPartNext.string4) != 0) {
				return false;
			} /** end of if */
			return true;
		}

		/**
		 * The new area is the sum of the two formatted areas, reformatted to two decimals; areaOrg
		 * keeps this part's own value and is not summed.
		 */
		void absorbArea(DataSetPart arg) {
			string3 = Fmt.fmt(StringUtil.parseDouble(this.string3) + StringUtil.parseDouble(arg.string3), 2);
			areaRound = StringUtil.parseDouble(string3);
			areaOrg = this.areaOrg;
		}

		/**
		 * 重なり数の少ない順、同じときは面積の大きい順に並べる。
		 * 
		 * @param arg1 Object型は、本クラスの型であるべき。
		 * @return Comparableの規約に従う。
		 */
		public int compareTo(Object arg1) {
			// Orders by fewer links first, then larger areaOrg first. Example: a part with
			// overlapCount 1 precedes one with 2; with equal counts, areaOrg 0.4 precedes 0.1.
			DataSetPart dataSetPart1 = (DataSetPart)arg1;
			if (this.overlapCount < dataSetPart1.overlapCount) {
				return -1;
			} else if (this.overlapCount > dataSetPart1.overlapCount) {
				return 1;
			} else if (this.areaOrg > dataSetPart1.areaOrg) {
				return -1;
			} else if (this.areaOrg < dataSetPart1.areaOrg) {
				return 1;
			}
			return 0;
		} /** end of compareTo() */

	} /** end of DataSetPart{} */

	/**
	 * 新旧小班の重なりをデータとして保持する。
	 */
	private class DataSetAnd implements Comparable {
		/**
		 * The new and old records this link joins.
		 */
		final SHPRecord shpRecordNew;
		final SHPRecord shpRecordOld;

		/** 輪郭はかなり１つのポリゴンとなるが飛び地も加味しておく */
		Polyline3d[] polyline3d;
		/**
		 * Link area in square metres; areaHA is the same in hectares formatted with two decimals.
		 */
		double areaM2;
		String areaHA;

		DataSetAnd(SHPRecord shpRecordNew, SHPRecord shpRecordOld, Polyline3d[] polyline3d) {
			this.shpRecordNew = shpRecordNew;
			this.shpRecordOld = shpRecordOld;
			this.polyline3d = polyline3d;

			// Without outlines the area stays 0 and areaHA null until one of the setWholeFromOld
			// methods runs.
			if (polyline3d != null) {
				double area3D = 0.0;
				for (int ii = 0; ii < polyline3d.length; ii++) {
					area3D += polyline3d[ii].getArea2D();
				}
				areaM2 = area3D;
				areaHA = Fmt.fmt(ForestUtil.calcHectare(areaM2), 2);
			}

		}

		/** @param dataSetAnd 自分自身に合併する第2のDataSetAnd */
		void absorb(DataSetAnd dataSetAnd) {

			/**
			 * 輪郭座標情報の合体
			 */
			if (dataSetAnd.polyline3d != null) {
				// Concatenates this link's outlines with the absorbed link's, in that order.
				Polyline3d[] polyline3dNew = new Polyline3d[polyline3d.length + dataSetAnd.polyline3d.length];
				int index = 0;
				for (int ii = 0; ii < polyline3d.length; ii++) {
					polyline3dNew[index] = polyline3d[ii];
					index++;
				}
				for (int ii = 0; ii < dataSetAnd.polyline3d.length; ii++) {
					polyline3dNew[index] = dataSetAnd.polyline3d[ii];
					index++;
				}
				polyline3d = polyline3dNew;
			} /** end of if */

			// The absorbed link is emptied afterwards, so it adds nothing if still referenced
			// elsewhere.
			areaM2 += dataSetAnd.areaM2;
			areaHA = Fmt.fmt(ForestUtil.calcHectare(areaM2), 2);

			dataSetAnd.polyline3d = null;
			dataSetAnd.areaM2 = 0.0;
			dataSetAnd.areaHA = null;

		} /** end of absorb() */

		/**
		 * Scales the area only; outlines keep their shape.
		 */
		void expandAreaValue(double ratio) {
			areaM2 *= ratio;
			areaHA = Fmt.fmt(ForestUtil.calcHectare(areaM2), 2);
		} /** end of expandAreaValue() */

		/**
		 * Makes the link cover the whole old polygon: its outlines become the old record's alive
		 * elements, each reversed, and the area is their summed 2D area.
		 */
		void setWholeFromOld() {
			polyline3d = null;
			areaM2 = 0.0;
			SHPElem[] shpElemArray = this.shpRecordOld.getShpElemsAlive();
			if (shpElemArray != null) {
				polyline3d = new Polyline3d[shpElemArray.length];
				for (int ii = 0; ii < shpElemArray.length; ii++) {
					polyline3d[ii] = ((SHPPolyline)shpElemArray[ii]).createPolyline3d();
					polyline3d[ii].reverse();
					areaM2 += polyline3d[ii].getArea2D();
				} /** end of for */
			} /** end of if */
			areaHA = Fmt.fmt(ForestUtil.calcHectare(areaM2), 2);
		} /** end of setWholeFromOld() */

		/**
		 * Sets an area with no outline, so later steps place flags at the new polygon's inside
		 * point and saveCheckShape1 ignores this link.
		 */
		void setWholeFromOld(double area) {
			polyline3d = null;
			areaM2 = area;
			areaHA = Fmt.fmt(ForestUtil.calcHectare(areaM2), 2);
		} /** end of setWholeFromOld() */

		/**
		 * Larger areaM2 sorts first; equal areas compare as 0.
		 */
		public int compareTo(Object arg1) {
			DataSetAnd dataSetAnd1 = (DataSetAnd)arg1;
			if (this.areaM2 == dataSetAnd1.areaM2) {
				return 0;
			} else if (this.areaM2 > dataSetAnd1.areaM2) {
				return -1;
			}
			return 1;
		} /** end of compareTo() */
	} /** end of DataSetAnd{} */

	/**
	 * 小面積重なり処理
	 */
	private void processSmallOverlapPolygon(SHPData shpDataOld, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {

		// For each old record, folds links whose share of the old area is below the dialog ratio
		// into the record's largest link. Example: old 10,000 m², links 6,000, 3,500 and 500,
		// ratio 0.1: the 500 link (0.05) is absorbed into the 6,000 link, which becomes 6,500, and
		// the 3,500 link (0.35) stops the loop.
		LandReport landReport = appMediator.getLandReport();

		SHPRecord[] spRecordArray = shpDataOld.getRecordArrayAlive();
		if (spRecordArray == null) {
			return;
		}

		/** 面積からみた重なり判定比率 */
		double ratio = forestMiyazakiSetAreaRecordDialog.getAreaRatio();
		Chk.wrt("ForestMiyazakiSetAreaRecordAction::processSmallOverlapPolygon ratioDialog=" + ratio);
		// Reset here, so the red-list numbering for absorbed overlaps starts at 1.
		consecutiveChecked = 0;

		for (int ii = 0; ii < spRecordArray.length; ii++) {

			ArrayList arrayListOld = (ArrayList)spRecordArray[ii].getTemporary();
			if (arrayListOld == null) {
				continue;
			}

			/** 面積の大きい順に並べる */
			Object[] objectArray = arrayListOld.toArray();
			DataSetAnd[] dataSetAnd = new DataSetAnd[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetAnd, 0, objectArray.length);
			// Sorted largest first, so walking from the end tests the smallest links first.
			Arrays.sort(dataSetAnd);

			/** 旧小班による比較 */
			double valueOld = spRecordArray[ii].getArea2D();

			/** 小さい順からチェック */
			for (int jj = dataSetAnd.length - 1; jj >= 0; jj--) {

				double valueNew = dataSetAnd[jj].areaM2;

				/** 小さい順から比較していく */
				double areaRatio = valueNew / valueOld;

				/** 比率が閾値に達したときに処理終了 */
				if (areaRatio >= ratio) {
					// Once one link reaches the ratio, every larger one does too, so the remaining
					// links stay.
					break;
				}

				/** 大きい方へ取り込む */
				Polyline3d polyline3d = (Polyline3d)dataSetAnd[jj].polyline3d[0].clone(); /** 複製 */
				Point3d flag = TextPlacing.getInsidePoint(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());

				consecutiveChecked++;

				/**
				 * 座標リストへ登録する。
				 */
				checkInfo.addInfo(consecutiveChecked, "旧小班と新小班の重なり面積が小さいので大きい重なりへ吸収" + " " + "面積=" + dataSetAnd[jj].areaHA + "ha" + " " + "比率=" + Fmt.fmt(areaRatio * 100, 1) + "%",
						polyline3d, flag);

				// When even the largest link is below the ratio, jj reaches 0 and that link is
				// listed and removed without being absorbed anywhere.
				if (jj > 0) {
					dataSetAnd[0].absorb(dataSetAnd[jj]);
				}

				/** 新旧両方のリストから除去する */
				boolean removeOld = arrayListOld.remove(dataSetAnd[jj]);
				if (removeOld == false) {
					Chk.wrt("ForestMiyazakiSetAreaRecordAction::processSmallOverlapPolygon fail arrayListOld.remove(dataSetAnd[jj])");
				}
				ArrayList arrayListNew = (ArrayList)dataSetAnd[jj].shpRecordNew.getTemporary();
				if (arrayListNew != null) {
					boolean removeNew = arrayListNew.remove(dataSetAnd[jj]);
					if (removeNew == false) {
						Chk.wrt("ForestMiyazakiSetAreaRecordAction::processSmallOverlapPolygon fail arrayListNew.remove(dataSetAnd[jj])");
					}
					// An emptied new list is cleared so process4 creates no DataSetRecord for it.
					if (arrayListNew.size() <= 0) {
						dataSetAnd[jj].shpRecordNew.setTemporary(null);
					}
				} else {
					Chk.wrt("ForestMiyazakiSetAreaRecordAction::processSmallOverlapPolygon null arrayListNew");
				}
			}

			/** 重なりが残らなければ旧小班のリストを外す */
			if (arrayListOld.isEmpty() == true) {
				spRecordArray[ii].setTemporary(null);
			}
		}
	} /** end of processSmallOverlapPolygon() */

	/**
	 * 旧小班を属性キーごとにまとめる。
	 * @param shpData
	 * @return キー文字列からSHPRecord配列へのHashMap
	 */
	private HashMap createHashMap(SHPData shpData) {
		// Groups old records by key string; records without a complete key are left out. Each new
		// member grows the array by one copy.
		if (shpData == null) {
			return null;
		}

		SHPRecord[] spRecordArray = shpData.getRecordArrayAlive();
		if (spRecordArray == null) {
			return null;
		}

		HashMap hashMap = new HashMap(spRecordArray.length);
		for (int ii = 0; ii < spRecordArray.length; ii++) {
			String keyString = createKeyString(spRecordArray[ii]);
			if (keyString == null) {
				continue;
			}

			SHPRecord[] sameKeyRecord = (SHPRecord[])hashMap.get(keyString); 
			if (sameKeyRecord == null) {
				sameKeyRecord = new SHPRecord[1];
				sameKeyRecord[0] = spRecordArray[ii];
				hashMap.put(keyString, sameKeyRecord);
			} else {
				SHPRecord[] sameKeyRecordAdd = new SHPRecord[sameKeyRecord.length + 1];
				System.arraycopy(sameKeyRecord, 0, sameKeyRecordAdd, 0, sameKeyRecord.length);
				sameKeyRecordAdd[sameKeyRecordAdd.length - 1] = spRecordArray[ii];
				hashMap.put(keyString, sameKeyRecordAdd);
			}
		}

		return hashMap;
	}

	/**
	 * For each old record whose links cover at least 1 m² less than its area, scales every link so
	 * they sum to the old area. Example: old 10,000 m², links 6,000 and 3,000 give ratio
	 * 10,000/9,000, so the links become about 6,666.7 and 3,333.3.
	 */
	private void processTo100percent(SHPData shpDataOld, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();

		SHPRecord[] spRecordArray = shpDataOld.getRecordArrayAlive();
		if (spRecordArray == null) {
			return;
		}

		consecutiveChecked = 0;
		for (int ii = 0; ii < spRecordArray.length; ii++) {

			ArrayList arrayListOld = (ArrayList)spRecordArray[ii].getTemporary();
			if (arrayListOld == null) {
				continue;
			}

			Object[] objectArray = arrayListOld.toArray();
			DataSetAnd[] dataSetAnd = new DataSetAnd[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetAnd, 0, objectArray.length);

			/** 旧小班による比較 */
			double valueOld = spRecordArray[ii].getArea2D();

			/** 重なり面積の集計 */
			double workValueTotal = 0.0;
			for (int jj = 0; jj < dataSetAnd.length; jj++) {
				workValueTotal += dataSetAnd[jj].areaM2;
			}

			/** すでに100%のためチェック不要 */
			double differenceAreaM2 = valueOld - workValueTotal;
			// A difference under 1 m², including links that already exceed the old area, leaves
			// the links unchanged.
			if (differenceAreaM2 < 1.0) {
				continue;
			}


			double expandRatio = valueOld / workValueTotal;
			for (int jj = 0; jj < dataSetAnd.length; jj++) {
				dataSetAnd[jj].expandAreaValue(expandRatio);
			} /** end of for jj */


			/** Debug用 */
			double newSumValue = 0.0;
			// The scaled sum is only used for a log line.
			for (int jj = 0; jj < dataSetAnd.length; jj++) {
				newSumValue += dataSetAnd[jj].areaM2;
			}
			Chk.wrt("ForestMiyazakiSetAreaRecordAction::processTo100percent diff=" + (valueOld - newSumValue)); 

		} /** end of for ii */
	} /** end of processTo100percent() */

	/**
	 * Key is the four fields joined by "+", e.g. 12, A, 3 and 0 give "12+A+3+0"; any blank field
	 * yields null so the record takes no part in attribute matching.
	 */
	private String createKeyString(SHPRecord spRecord) {
		String rinban = spRecord.getAttributeString("01林班");
		String syouhanKigou = spRecord.getAttributeString("01小班記号");
		String syouhanBan = spRecord.getAttributeString("01小班番号");
		String eda = spRecord.getAttributeString("01小班枝番");

		if (rinban == null || rinban.length() == 0) {
			return null;
		} /** end of if */

		if (syouhanKigou == null || syouhanKigou.length() == 0) {
			return null;
		} /** end of if */

		if (syouhanBan == null || syouhanBan.length() == 0) {
			return null;
		} /** end of if */

		if (eda == null || eda.length() == 0) {
			return null;
		} /** end of if */

		return rinban + "+" + syouhanKigou + "+" + syouhanBan + "+" + eda;
	} /** end of createKeyString() */

	private boolean isSameKey(SHPRecord spRecordOld, SHPRecord spRecordNew) {

		String rinban = spRecordOld.getAttributeString("01林班");
		String syouhanKigou = spRecordOld.getAttributeString("01小班記号");
		String syouhanBan = spRecordOld.getAttributeString("01小班番号");
		String eda = spRecordOld.getAttributeString("01小班枝番");

		if (rinban == null || rinban.length() == 0) {
			return false;
		}

		if (syouhanKigou == null || syouhanKigou.length() == 0) {
			return false;
		}

		if (syouhanBan == null || syouhanBan.length() == 0) {
			return false;
		}

		if (eda == null || eda.length() == 0) {
			return false;
		}

		String rinbanNew = spRecordNew.getAttributeString("01林班");
		String syouhanKigouNew = spRecordNew.getAttributeString("01小班記号");
		String syouhanBanNew = spRecordNew.getAttributeString("01小班番号");
		String edaNew = spRecordNew.getAttributeString("01小班枝番");

		if (rinbanNew == null || rinbanNew.length() == 0) {
			return false;
		}

		if (syouhanKigouNew == null || syouhanKigouNew.length() == 0) {
			return false;
		}

		if (syouhanBanNew == null || syouhanBanNew.length() == 0) {
			return false;
		}

		if (edaNew == null || edaNew.length() == 0) {
			return false;
		}

		if (rinban.compareTo(rinbanNew) != 0) {
			return false;
		}
		if (syouhanKigou.compareTo(syouhanKigouNew) != 0) {
			return false;
		}
		if (syouhanBan.compareTo(syouhanBanNew) != 0) {
			return false;
		}
		if (eda.compareTo(edaNew) != 0) {
			return false;
		}

		return true;

	} /** end of isSameKey() */

	/**
	 * 属性値で対応付けた重なりに対し、１対１なら旧小班全体を引き継ぎ、１対多なら新小班の面積比で旧小班面積を配分する。
	 * @param shpDataOld
	 * @param checkInfo
	 * @param confirmInfo
	 * @param geoStateEdit
	 */
	private void processSmallOverlapAttribute(SHPData shpDataOld, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();

		SHPRecord[] spRecordArray = shpDataOld.getRecordArrayAlive();
		if (spRecordArray == null) {
			return;
		}

		for (int ii = 0; ii < spRecordArray.length; ii++) {

			// Attribute-mode area assignment for one old record; the order of links here is
			// insertion order, not sorted.
			ArrayList arrayListOld = (ArrayList)spRecordArray[ii].getTemporary();
			if (arrayListOld == null) {
				continue;
			}

			Object[] objectArray = arrayListOld.toArray();
			DataSetAnd[] dataSetAnd = new DataSetAnd[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetAnd, 0, objectArray.length);

			/**
			 * １対１の場合、旧小班面積を引き継ぐ。
			 */
			if (dataSetAnd.length == 1) {
				// With a single link, the new record inherits the whole old polygon and its area.
				dataSetAnd[0].setWholeFromOld();
				continue;
			}

			/** 新小班で面積比率を算出 */
			double[] valueArrayNew = new double[dataSetAnd.length];
			for (int jj = 0; jj < dataSetAnd.length; jj++) {
				valueArrayNew[jj] = dataSetAnd[jj].shpRecordNew.getArea2D();
			}
			double valueTotal = 0.0;
			for (int jj = 0; jj < dataSetAnd.length; jj++) {
				valueTotal += valueArrayNew[jj];
			}

			/**
			 * 面積比率分を旧小班面積から配分する。
			 */
			for (int jj = 0; jj < dataSetAnd.length; jj++) {
				// Splits the old area by the new records' full areas, not by overlaps. Example:
				// old 9,000 m², new records 2,000 and 4,000 m² give 3,000 and 6,000.
				double ratio = valueArrayNew[jj] / valueTotal;
				double area = dataSetAnd[jj].shpRecordOld.getArea2D() * ratio;
				dataSetAnd[jj].setWholeFromOld(area);
			}

		} /** end of for loop */

	} /** end of processSmallOverlapAttribute() */

	/**
	 * Writes, for old records that had a positive 01施面積１, the parts of their polygons that no link
	 * covers, into a new layer with the old layer's fields. createShpData returns null when no
	 * output path was given, and nothing is written.
	 */
	private void saveCheckShape0(SHPRecord[] spRecordArray) {

		LandReport landReport = appMediator.getLandReport();

		SHPData shpDataWork = createShpData(spRecordArray[0].getShpData());
		if (shpDataWork == null) {
			return;
		}

		for (int ii = 0; ii < spRecordArray.length; ii++) {
			saveCheckShape1(spRecordArray[ii], shpDataWork);
		}

		// The file is written only when at least one record was added.
		if (shpDataWork.hasAliveShape() == true) {
			SHPWriteUtil.writeShpPoly(
				shpDataWork.getFullName(),
				shpDataWork,
				0,
				-1,
				false,
				landReport,
				false);
			landReport.report(
				Reportable.REPORT,
				shpDataWork.getFullName() + "を保存しました"
					+ " " 
					+ "レコード数=" + shpDataWork.getRecordSize());
		}

	} /** end of saveCheckShape0() */

	/**
	 * An old record with no links is output whole; otherwise the union of its link outlines is
	 * subtracted from its polygon and the remaining pieces are output.
	 */
	private void saveCheckShape1(SHPRecord spRecord, SHPData shpDataWork) {

		String attributeString = spRecord.getAttributeString("01施面積１");
		if (attributeString == null || attributeString.length() == 0) {
			return;
		}
		double areaHA = StringUtil.parseDouble(attributeString);
		if (areaHA <= HECTARE_IGNORE) {
			return;
		}

		DataSetRecord dataSetRecord = (DataSetRecord)spRecord.getTemporary();
		if (dataSetRecord == null) {
			/**
			 * 新旧重なり情報が皆無の場合、そのまま出力する。
			 */
			PolygonOutside[] polygonOutsideOld = spRecord.createPolygonOutside();
			if (polygonOutsideOld != null) {
				for (int ii = 0; ii < polygonOutsideOld.length; ii++) {
					saveCheckShape2(spRecord, polygonOutsideOld[ii], shpDataWork);
				}
			} /** endof if (polygonOutsideOld != null) */
			return;
		}

		DataSetAnd[] dataSetAnd = dataSetRecord.dataSetAnd;
		if (dataSetAnd == null) {
			/**
			 * 新旧重なり情報が皆無の場合、そのまま出力する。
			 */
			PolygonOutside[] polygonOutsideOld = spRecord.createPolygonOutside();
			if (polygonOutsideOld != null) {
				for (int ii = 0; ii < polygonOutsideOld.length; ii++) {
					saveCheckShape2(spRecord, polygonOutsideOld[ii], shpDataWork);
				}
			} /** endof if (polygonOutsideOld != null) */
			return;
		}

		PolygonOutside[] polygonOutsideOld = spRecord.createPolygonOutside();

		int polygonOutsideNewSize = 0;
		for (int ii = 0; ii < dataSetAnd.length; ii++) {
			// Links emptied by absorb (area 0) or without outlines (attribute mode) do not take
			// part in the subtraction.
			if (dataSetAnd[ii].areaM2 <= 0.0 || dataSetAnd[ii].polyline3d == null) {
				continue;
			}
			polygonOutsideNewSize += dataSetAnd[ii].polyline3d.length;
		}
		// When no link has an outline, nothing is output for this record, even though the links do
		// not describe its coverage.
		if (polygonOutsideNewSize == 0) {
			Chk.wrt("ForestMiyazakiSetAreaRecordAction::saveCheckShape1 zero count");
			return;
		}

		PolygonOutside[] polygonOutsideNew = new PolygonOutside[polygonOutsideNewSize];
		int index = 0;
		for (int ii = 0; ii < dataSetAnd.length; ii++) {
			if (dataSetAnd[ii].areaM2 <= 0.0 || dataSetAnd[ii].polyline3d == null) {
				continue;
			}
			for (int jj = 0; jj < dataSetAnd[ii].polyline3d.length; jj++) {
				polygonOutsideNew[index] = new PolygonOutside(dataSetAnd[ii].polyline3d[jj]);
				index++;
			}
		}

		/**
		 * 旧小班面積と重なり面積の差の面積を抽出する
		 */
		Polyline3d[] polyline3d = PolygonAreaUtil.getSubtraction(polygonOutsideOld, polygonOutsideNew);
		if (polyline3d == null || polyline3d.length == 0) {
			return;
		}

		PolygonOutside[] polygonOutsideTemp = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if (polygonOutsideTemp == null || polygonOutsideTemp.length == 0) {
			ErrorLog.println("ForestMiyazakiSetAreaRecordAction::saveCheckShape1 null polygounOutside");
			return;
		}
		for (int ii = 0; ii < polygonOutsideTemp.length; ii++) {
			double area = polygonOutsideTemp[ii].getArea();
			// Pieces under SMALL_AREA (1 m²) are dropped.
			if (area < SMALL_AREA) {
				Chk.wrt("ForestMiyazakiSetAreaRecordAction::saveCheckShape1 small area skip area2=" + area);
				continue;
			}
			saveCheckShape2(spRecord, polygonOutsideTemp[ii], shpDataWork);
		}
	} /** end of saveCheckShape1() */

	/**
	 * 
	 * @param spRecord 基本属性となる元の小班ポリゴンレコード
	 * @param polygonOutside 出力するポリゴン
	 * @param shpDataWork 出力先のシェープデータ
	 */
	private void saveCheckShape2(
		SHPRecord spRecord,
		PolygonOutside polygonOutside,
		SHPData shpDataWork) {

		// Copies the old record's attributes and adds the outer ring reversed, followed by each
		// inner ring as created.
		SHPRecord spRecordNew = shpDataWork.createNewRecord();
		spRecordNew.copyAttribute(spRecord); /** 属性を旧小班から引き継ぐ */

		Polyline3d polyline = polygonOutside.createPolyline3d(); 
		polyline.reverse();
		spRecordNew.addElement(new SHPPolyline(polyline, false, true, spRecordNew));

		/**
		 * 内側の輪郭を追加する
		 */
		for (int jj = 0; jj < polygonOutside.getInsideSize(); jj++) {
			polyline = polygonOutside.createInsidePolyline3d(jj);
			spRecordNew.addElement(new SHPPolyline(polyline, false, true, spRecordNew));
		} /** end of for jj */

		shpDataWork.addRecord(spRecordNew);
		// The record number is the layer size after adding, so the first record gets 1.
		spRecordNew.setRecordNumber(shpDataWork.size());

	} /** end of saveCheckShape2() */

	/**
	 * Builds an empty, editable polygon layer named by the dialog's output path, copying every
	 * field definition of the source layer one by one; returns null when no path was given.
	 */
	private SHPData createShpData(SHPData sourceShpData) {

		final String[] fieldNames;
		final char[] fieldTypes;
		final int[] fieldLengths;
		final int[] decimalLengths;
		final int[] workAreaIDs;
		final int[] mdxFields;

		LandReport landReport = appMediator.getLandReport();

		String fileName = forestMiyazakiSetAreaRecordDialog.getShpCheck();
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		File file = new File(fileName);

		DBFData dbfData = sourceShpData.getDbfData();
		String[] dbfFieldNames = dbfData.getFieldNames();
		char[] dbfFieldTypes = dbfData.getFieldType();
		int[] dbfFieldLengths = dbfData.getFieldLength();
		int[] dbfDecimalLengths = dbfData.getDecimalLength();
		int[] dbfWorkAreaIDs = dbfData.getWorkAreaID();
		int[] dbfMdxFields = dbfData.getMdxField();

		int fieldLength = dbfFieldNames.length;

		fieldNames = new String[fieldLength];
		fieldTypes = new char[fieldLength];
		fieldLengths = new int[fieldLength];
		decimalLengths = new int[fieldLength];
		workAreaIDs = new int[fieldLength];
		mdxFields = new int[fieldLength];

		for (int ii = 0; ii < fieldLength; ii++) {

			fieldNames[ii] = dbfFieldNames[ii];
			fieldTypes[ii] = dbfFieldTypes[ii];
			fieldLengths[ii] = dbfFieldLengths[ii];
			decimalLengths[ii] = dbfDecimalLengths[ii];
			workAreaIDs[ii] = dbfWorkAreaIDs[ii];
			mdxFields[ii] = dbfMdxFields[ii];
		}

		SHPData shpDataWork = new SHPData(
			5, /** シェープタイプ(ポリゴン) */
			file.getName(),
			file.getAbsolutePath(),
			fieldNames,
			fieldTypes,
			fieldLengths,
			decimalLengths,
			workAreaIDs,
			mdxFields,
			landReport);

		shpDataWork.setEditable(); /** 編集可能にする */
		return shpDataWork;

	} /** end of createShpData() */

} /** end of class ForestMiyazakiSetAreaRecordAction */
