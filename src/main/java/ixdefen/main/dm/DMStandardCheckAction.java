/*
 * Runs the "standard check" over the DM data currently chosen for checking, and reports each
 * failing element or date field to the report panel and the check list. actionPerformed confirms
 * there is data and shows DMStandardCheckDialog. If the user accepts, spawn starts a worker
 * thread. On that thread, process0 sets the wait cursor and the progress monitor, process1 sets up
 * the CheckInfo collections and publishes them afterwards, and process2 loads the classification
 * table and optional index, then runs every enabled check in a fixed order. All element-level
 * checks append to one shared CheckInfo. The dialog field is shared state and must exist before
 * process2 reads its options.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMCodeTypeMain;
import ixdefen.file.dm.DMCodeTypeStatic;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DMファイルの標準チェックを処理する。
 * (→CheckedReadAction)
 */
public class DMStandardCheckAction extends MeasurableAction {
	
	private static final long serialVersionUID = 1L;

	//メニュー名。
	private static final String MENU_NAME = "標準チェック";
	
	/** 始点と終点が同一座標でない面(E1) */
	private static final int E1_OPENED = 0;
	/** 面(E1)の方向は右回り */
	private static final int E1_CLOCKWISE_E1 = 1;
	/** 図郭線で切れている線(E2)の方向は右回り */
	private static final int E1_CLOCKWISE_E2 = 2;

	/**
	 * Supplies the report, frame, status bar, DM data lists and the places where results are
	 * published; every step of the check goes through it.
	 */
	private AppMediator appMediator;
	/**
	 * Created lazily by initializeDialog or actionPerformed and then reused, so the option values
	 * read in process2 come from the last time the dialog was accepted.
	 */
	private DMStandardCheckDialog dmStandardCheckDialog;
	
	/**
	 * The string passed to super is the action's label; the "..." suffix is absent from MENU_NAME,
	 * which is used in report and dialog texts.
	 */
	public DMStandardCheckAction(AppMediator appMediator) {
		
		super("標準チェック...");
		this.appMediator = appMediator;
	}
	
	/**
	 * メニュー名を取得する。
	 * (→CheckedReadAction)
	 *
	 * @return メニュー名
	 */
	String getMenuName() {
		
		// Lets CheckedReadAction label its output with the same name this action uses.
		return MENU_NAME;
	}

	/**
	 * メニュー名でダイアログを生成する。
	 * (→CheckedReadAction)
	 * 
	 * @param	iniFile	設定ファイル
	 * @param	report	Reportable
	 */
	void initializeDialog(File iniFile, Reportable report) {
		
		// The first call builds, packs and centres the dialog from iniFile; later calls only
		// reload it through updateIni, so the window keeps its position.
		if (dmStandardCheckDialog == null) {
			LandFrame landFrame = appMediator.getLandFrame();
			dmStandardCheckDialog = new DMStandardCheckDialog("標準チェック", iniFile, appMediator);
			dmStandardCheckDialog.initialize();
			dmStandardCheckDialog.pack();
			dmStandardCheckDialog.setLocationToCenter(landFrame);
		}
		else {
			// The first argument is passed as true here; its meaning lies inside
			// DMStandardCheckDialog.
			dmStandardCheckDialog.updateIni(true, iniFile);
		}
	}

	/**
	 * 標準チェックのダイアログを表示し、OKなら別スレッドでチェックする。
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Resets the measuring state of MeasurableAction before a run; process0 sets
		// measureProcessDone when the run ends.
		super.measureInitialize();
		
		// With no data to check, the user gets a message dialog, and neither the option dialog nor
		// a worker thread is started.
		if (appMediator.getDmDataArrayForCheck() == null) {
			OkHelpDialog.showDialog("標準チェック", "チェック対象のDMデータがありません", "DMStandardCheckDialog",
				appMediator.getLandFrame());
			return;
		}
		
		// Brings the report panel forward once before the dialog opens and again after OK, so
		// output from the worker lands in a visible panel.
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// This path builds the dialog with a null settings file, unlike initializeDialog, which
		// passes one.
		if (dmStandardCheckDialog == null) {
			dmStandardCheckDialog = new DMStandardCheckDialog("標準チェック", null, appMediator);
			dmStandardCheckDialog.initialize();
			dmStandardCheckDialog.pack();
			dmStandardCheckDialog.setLocationToCenter(landFrame);
		}
		else {
			// An existing dialog is re-initialised instead of rebuilt, so its position and
			// component tree are kept across runs.
			dmStandardCheckDialog.initialize();
		}
		
		// isOK is read as soon as setVisible returns; when it is false the action ends without
		// touching the status bar or starting a thread.
		dmStandardCheckDialog.setVisible(true);
		if (!dmStandardCheckDialog.isOK()) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		
		// The check runs on its own thread, so actionPerformed returns right after the thread
		// starts.
		spawn();
	}
	
	/**
	 * 別スレッドで開始する。
	 */
	private void spawn() {
		
		// A plain Runnable on a new unnamed Thread; no reference to the thread is kept, so nothing
		// waits for it or cancels it.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		Thread thread = new Thread(task);
		thread.start();
	}
	
	/**
	 * 標準チェック.
	 */
	private void process0() {
		
		// The current cursor is saved so the finally block can restore it, whether process1 ends
		// normally or not.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cs = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The MonitorMulti is started before process1, so it can follow the measuring state of
			// this action while the check runs.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1();
		}
		catch(OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため標準チェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cs);
			// Set in finally, so the run is marked done on normal completion, on OutOfMemoryError
			// and on any other throwable.
			super.measureProcessDone = true;
		}
	}
	
	/**
	 * 標準チェック.
	 */
	void process1() {
		
		// Status and report lines frame the run. Everything between them comes from the checks
		// that process2 calls.
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "標準チェック開始...");
		appMediator.messageToStatusbar("標準チェック開始...");
		// Three separate result sets: checkedInfo collects every finding, okInfo is filled by
		// CheckedReadAction.appendStatusOK from the dialog's OK list, and confirmInfo is published
		// as the confirm list.
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo okInfo      = new CheckInfo(1000);//OK扱い
		CheckInfo confirmInfo = new CheckInfo(1000);
		
		// The undo edit is built from the current offset vector before any check runs. It is ended
		// and registered only when confirmInfo is non-empty.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit edit = new GeoStateEdit(geoInfo, "標準チェックによる修正");
		
		// Runs all enabled checks into checkedInfo. Only after that can appendStatusOK read the
		// findings and fill okInfo.
		process2(checkedInfo);
		// The dialog's OK list CSV is passed together with the findings, and okInfo receives the
		// result before either set is handed to appMediator.
		CheckedReadAction.appendStatusOK(checkedInfo, dmStandardCheckDialog.getOkListCsv(), okInfo, appMediator);
		appMediator.setCheckInfoChecked2(okInfo);
		appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		landReport.report(Reportable.REPORT, "標準チェック終了");	
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");	
		// When confirmInfo has entries, the confirm panel, redraw, undo registration and selection
		// refresh all happen together. Otherwise the checked-list panel is shown, but only if a
		// check reported something.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			edit.end();
			appMediator.addUndoableEdit(edit, false);
			appMediator.getSelectManager().updateInfo();
		}
		else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		// Scrolls the report so the end-of-check lines are visible.
		appMediator.showReportLastRow();
	}

	/**
	 *チェック。
	 */
	private void process2(CheckInfo info) {
		
		// Sets up the classification table (dmType0) and optional index (index0) that every
		// element check shares. A failure in either ends process2 before any check runs.
		LandReport landReport = appMediator.getLandReport();
		
		DMCodeTypeMain dmType0 = null;
		// A non-empty path from the dialog selects a custom code-type table, which is initialised
		// with the bundled DMCodeType0.csv settings file as its root. An empty or null path uses
		// the shared singleton table instead.
		String code0File = dmStandardCheckDialog.getDmCodeType1();
		if (code0File != null && code0File.length() > 0) {
			File rootDirectory = RunEnvironment.getSettingFile("DMCodeType0.csv", landReport);
			File setyDirectory = new File(code0File);
			if (!setyDirectory.exists()) {
				landReport.report(Reportable.WARNING, "DMCodeType1.csvで指定されたファイル「" + setyDirectory.getAbsolutePath() + "」がありません");
				// A missing custom table stops the whole check. Only this warning is reported, and
				// process1 still publishes the empty results.
				return;
			}
			else {
				dmType0 = new DMCodeTypeMain();
				dmType0.initialize0(rootDirectory, setyDirectory, landReport);
			}
		}
		else {
			// The singleton is used as is, so no per-run loading is done when no custom file is
			// chosen.
			dmType0 = DMCodeTypeStatic.getDmCodeTypeMainSingleton();
		}
		
		// index0 stays null when no index file is given. DMIndexRec.getStandardCode then receives
		// null as the index when it maps each class code.
		DMIndexRec index0 = null;
		String indexFile = dmStandardCheckDialog.getIndexFile();
		if (indexFile != null && indexFile.length() > 0) {
			File rootDirectory = new File(indexFile);
			if (!rootDirectory.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "インデックスファイル " + rootDirectory.getAbsolutePath() + "がありません");
				return;
			}
			else {
				try {
					// The index is read through DMReader. A null result or a DMFormatException
					// ends process2; only the exception case reports to the log and shows a
					// dialog.
					index0 = new DMReader().readIndexFile(rootDirectory.getAbsolutePath(), landReport);
					if (index0 == null) {
						return;
					}
				}
				catch(DMFormatException e) {
					landReport.report(Reportable.WARNING, e.getMessage());
					landReport.report(Reportable.WARNING, "ファイルリードを中断しました");
					landReport.report(Reportable.SEPARATOR, null);
					appMediator.showWarningDialog(e.getMessage() + "\n" + "ファイルリードを中断しました");
					return;
				}
			}
		}
		
		//取得分類基準表にない要素
		if (dmStandardCheckDialog.isCodeType()) {
			// A flag per standard code from 0 to 9999, filled by the dialog. processCodeType
			// indexes it by standardCode for elements with figure kind 99.
			boolean[] allow99 = new boolean[10000];
			dmStandardCheckDialog.getAllow99(allow99);
			// The checks below run in source order, and each appends its findings to the same
			// info, so the order of entries in the list follows this sequence.
			processCodeType(dmType0, allow99, index0, info);
		}
		//注記文字の角度が横向き
		if (dmStandardCheckDialog.isAnnotationAngleYoko()) {
			// The horizontal-angle check also takes the dialog's contour and route options. The
			// vertical check below passes false for both.
			DMAnnotationCheckAction.processAngle(true, dmStandardCheckDialog.isAnnotationAngleContour(),
				dmStandardCheckDialog.isAnnotationAngleRoute(), info, appMediator);
		}
		//注記文字の角度が縦向き
		if (dmStandardCheckDialog.isAnnotationAngleTate()) {
			DMAnnotationCheckAction.processAngle(false, false, false, info, appMediator);
		}
		//注記文字の全角・半角
		if (dmStandardCheckDialog.isAnnotationFullHalf()) {
			// Only the index is supplied to the full-width/half-width check; the two nulls are
			// arguments whose role lies inside DMAnnotationCheckAction.
			DMAnnotationCheckAction.processFullHalf(false, index0, info, null, null, appMediator);
		}
		//3次元でない等高線、基準点、数値地形モデル  7100番台、7300番台
		if (dmStandardCheckDialog.isMust3D()) {
			processMust3D(dmType0, index0, info);
		}
		//日付が整数値でない
		if (dmStandardCheckDialog.isDateInteger()) {
			// With checkRange false, the year limits are ignored and only non-integer date strings
			// are counted.
			processDateInteger0(false, 0, 0, info);
		}
		//日付が指定範囲以外である
		if (dmStandardCheckDialog.isDateMinMax()) {
			// Range mode still counts non-integer strings, but its final summary depends only on
			// values outside yearMin..yearMax.
			processDateInteger0(true, 
				dmStandardCheckDialog.getYearMin(),
				dmStandardCheckDialog.getYearMax(),
				info);
		}
		//始点と終点が同一座標でない面(E1)
		if (dmStandardCheckDialog.isE1Opened()) {
			// processPolygon is called once per enabled polygon check, so each mode walks every
			// element of every file again.
			processPolygon(dmType0, E1_OPENED, index0, info);
		}
		//右回りでない面(E1)
		if (dmStandardCheckDialog.isE1Clockwise()) {
			processPolygon(dmType0, E1_CLOCKWISE_E1, index0, info);
		}
		//図郭線で切れていて右回りでない線(E2)
		if (dmStandardCheckDialog.isE2Clockwise()) {
			processPolygon(dmType0, E1_CLOCKWISE_E2, index0, info);
		}
	}

	/**
	 * 取得分類基準表にない分類コード・図形区分・レコードタイプの要素をチェックする。
	 */
	private void processCodeType(DMCodeTypeMain dmType0, boolean[] allow99, DMIndexRec index0, CheckInfo info) {
		// For each element, the class code is mapped to a standard code and looked up in dmType0
		// by file type, map level, figure kind and record type. Only match code 1 leads to a
		// finding, and several exemptions are tested before it is reported.
		LandReport landReport = appMediator.getLandReport();
		// When this option is on, a record type 6 element is accepted if the table would accept
		// the same element as record type 5.
		boolean allowE5ToE6 = dmStandardCheckDialog.isAllowE5ToE6();
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		int mediatorSize = dmMediatorList.size();
		// Reassigned for every file, so the table name reported at the end comes from the last
		// file checked; with an empty list it keeps the initial true.
		boolean fromDm300 = true;
		int erroredCount  = 0;
		for (int dmIndex = 0; dmIndex < mediatorSize; dmIndex++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			// mapLevel and fromDm300 are taken per file, because the same code can be valid in one
			// table and not in another.
			fromDm300 = dmData.isFromExtendDm();
			int mapLevel = dmData.getMapLevel();
			String fileName = dmData.getFileName();
			Object[] dmElemArray = dmData.getElementArray();
			
			if (dmElemArray != null) {
				int errorCount = 0;
				for (int index = 0; index < dmElemArray.length; index++) {
					DMElem dmElem = (DMElem)dmElemArray[index];
					int classCode = dmElem.getClassCode();
					// Every lookup and every message uses standardCode. classCode is shown
					// separately only when the index mapped it to a different value.
					int standardCode = DMIndexRec.getStandardCode(classCode, index0, landReport);
					int figureKind = dmElem.getFigureKind();
					int recodeType = dmElem.getRecordType();
					
					// The lookup result drives the switch below: only case 1 is handled, and any
					// other value lets the element pass.
					int matchCode = dmType0.getMatch(fromDm300, mapLevel, standardCode, figureKind, recodeType);
					switch (matchCode) {
					// A type 2 line lying on the sheet rectangle is skipped when the table returns
					// 2 for the same code as type 1; record type 3 gets a parallel test with
					// isOnSheetRect on the arc.
					case 1:
						//図郭線上の線(E2)・円弧(E3)で、面(E1)・円弧(E3)として許されるものはスキップ
						if (recodeType == 2 
							&& dmType0.getMatch(fromDm300, mapLevel, standardCode, figureKind, 1) == 2 
							&& dmData.isOnSheetRect((DMPolyline)dmElem)) {
							continue;
						}
						if (recodeType == 3
							&& dmType0.getMatch(fromDm300, mapLevel, standardCode, figureKind, 3) == 2 
							&& dmData.isOnSheetRect((DMArc)dmElem)) {
							continue;
						}
						//図形区分99が許可された分類コード
						if (figureKind == 99 && allow99[standardCode]) {
							// Figure kind 99 is accepted for codes ticked in the dialog, e.g.
							// allow99[2101] true lets code 2101 with figure kind 99 pass.
							continue;
						}
						
						//E6でもE5として許されるならスキップ
						if (allowE5ToE6) {
							// Any lookup result other than 1 for type 5 counts as allowed, and the
							// type 6 element is then skipped.
							if (recodeType == 6) {
								int matchCode5 = dmType0.getMatch(
									fromDm300, mapLevel, standardCode, figureKind, 5);
								boolean allow5 = matchCode5 != 1;
								if (allow5) {
									continue;
								}
							}
						}
						
						// hide receives the count before the increment. The first finding in a
						// file calls hide(0) and is added as number 1; a hidden entry shows "###"
						// and stores no element or point.
						boolean hidden = AppOpt.hide(errorCount++);
						
						// Only polylines and tuples supply a reference point. Any other element
						// type leaves p0 null, and Fmt.getCoord then receives null.
						Point3d p0 = null;
						if (dmElem instanceof DMPolyline) {
							p0 = ((DMPolyline)dmElem).getReferPoint(false);
						}
						else if (dmElem instanceof DMTuple) {
							p0 = ((DMTuple)dmElem).getReferPoint();
						}
						// A code missing from the name table is shown as "???", so the message can
						// still be built.
						String className = dmType0.getCodeName(fromDm300, mapLevel, classCode);
						if (className == null) {
							className = "???";
						}
						info.addInfo(errorCount, "取得分類基準表にない " + fileName
							+ " 分類コード=" + (hidden? "###" : "" + classCode)
							+ (classCode != standardCode? " 標準の分類コード=" + (hidden? "###" : "" + standardCode) : "")
							+ " 名称=" + (hidden? "###" : className)
							+ " 図形区分=" + (hidden? "###" : "" + figureKind)
							+ " データタイプ=" + (hidden? "###" : DMElem.getRecordTypeName(recodeType) + " " + Fmt.getCoord(p0, hidden)),
							(hidden? null : dmElem),
							(hidden? null : p0));
						// Ends the case 1 branch; other cases fall through the switch without a
						// finding.
						break;
					}
				}
				// errorCount restarts for each file, so hide and the entry numbers are counted per
				// file, while erroredCount totals all files for the summary line.
				erroredCount += errorCount;
			}
		}
		if (erroredCount > 0) {
			landReport.report(Reportable.WARNING, "取得分類基準表にない分類コード・図形区分・レコードタイプの要素数=" + erroredCount);
		}
		else {
			landReport.report(Reportable.GOODNEWS, "取得分類基準表にない分類コード・図形区分・レコードタイプの要素はありません");
		}
		// The table note is always added after the summary, whatever the result, naming the table
		// for the last file's type.
		landReport.report(Reportable.GOODNEWS, " (取得分類基準表は" + dmType0.getFullName(fromDm300) + "を参照)");
	}

	/**
	 * チェック対象のDMデータすべてについて面(E1)、線(E2)をチェック。
	 *
	 * @param   openType	E1_OPENED, E1_CLOCKWISE_E1, E1_CLOCKWISE_E2
	 */
	private void processPolygon(DMCodeTypeMain dmType0, int openType, DMIndexRec index0, CheckInfo info) {
		// One pass per mode: E1_OPENED reports open type 1 polygons, E1_CLOCKWISE_E1 checks the
		// winding of closed type 1 polygons, and E1_CLOCKWISE_E2 checks the winding of type 2
		// lines that close along the sheet boundary.
		LandReport landReport = appMediator.getLandReport();
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		int mediatorSize = dmMediatorList.size();
		boolean fromDm300 = true;
		int erroredCount  = 0;
		for (int dmIndex = 0; dmIndex < mediatorSize; dmIndex++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			fromDm300 = dmData.isFromExtendDm();
			int mapLevel = dmData.getMapLevel();
			String fileName = dmData.getFileName();
			Object[] dmElemArray = dmData.getElementArray();
			
			if (dmElemArray != null) {
				int errorCount = 0;
				for (int index = 0; index < dmElemArray.length; index++) {
					DMElem dmElem = (DMElem)dmElemArray[index];
					int classCode = dmElem.getClassCode();
					int standardCode = DMIndexRec.getStandardCode(classCode, index0, landReport);
					int figureKind = dmElem.getFigureKind();
					int recodeType = dmElem.getRecordType();
					
					// errorText stays null unless the current mode finds a fault, and only a
					// non-null value creates an entry.
					String errorText = null;
					//面(E1)
					if (recodeType == 1) {
						// A closed polygon is never reported in E1_OPENED mode, and an open one is
						// never tested for winding.
						DMPolyline dmPolyline1 = (DMPolyline)dmElem;
						if (dmPolyline1.isClosed()) {
							// Most polygons are expected to be clockwise. Standard codes 3001 to
							// 3004 with figure kind 31, and codes 4235 and 4262 with any figure
							// kind, are expected to run the other way, as the kind labels name
							// them.
							if (openType == E1_CLOCKWISE_E1) {
								boolean clockwise = true;
								String kind = "";
								//中庭線、高塔、輸送管(空間)は左回り
								switch (standardCode) {
								// Example: code 3002 with figure kind 31 expects the reverse
								// winding, while code 3002 with figure kind 1 keeps clockwise =
								// true.
								case 3001:
								case 3002:
								case 3003:
								case 3004:
									if (figureKind == 31) {
										clockwise = false;
										kind = "中庭線";
									}
									break;
								case 4235:
									clockwise = false;
									kind = "高塔";
									break;
								case 4262:
									clockwise = false;
									kind = "輸送管(空間)";
									break;
								}
								// The sign of the 2D area gives the direction. A positive area is
								// reported as counter-clockwise ("左回り"), a negative one as
								// clockwise; an area of exactly 0 yields no finding either way.
								double area = dmPolyline1.getArea2D();
								// Example: clockwise expected and area 12.5 gives "面(E1)が左回り";
								// reverse expected with kind "高塔" and area -12.5 gives "高塔が右回り".
								if (clockwise) {
									if (area > 0.0) {
										errorText = "面(E1)が左回り";
									}
								}
								else {
									if (area < 0.0) {
										errorText = kind + "が右回り";
									}
								}
							}
						}
						else {
							if (openType == E1_OPENED) {
								errorText = "始点と終点が同一座標でない面(E1)";
							}
						}
					}
					//図郭線で切れている線(E2)
					else if (recodeType == 2) {
						// Type 2 lines are checked only in E2 mode, and only when the table
						// rejects the code as a type 2 line (1) but accepts it as a type 1 polygon
						// (2), which is the same pairing processCodeType exempts.
						if (openType == E1_CLOCKWISE_E2) {
							switch (dmType0.getMatch(fromDm300, mapLevel, standardCode, figureKind, recodeType)) {
							case 1:
								switch (dmType0.getMatch(fromDm300, mapLevel, standardCode, figureKind, 1)) {
								case 2:
									DMPolyline dmPolyline2 = (DMPolyline)dmElem;
									// Lines that do not lie on the sheet rectangle, or that cannot
									// be turned into a polygon, leave errorText null through these
									// breaks.
									if (!dmData.isOnSheetRect(dmPolyline2)) {
										break;
									}
									// The winding is measured on the polygon that
									// getPolygonOnSheet builds from the line and the sheet, not on
									// the open line itself.
									Polyline3d poly = dmData.getPolygonOnSheet(dmPolyline2);
									if (poly == null) {
										break;
									}
									// The same code-dependent expected direction and area-sign
									// rule as for type 1 polygons, but applied to the polygon
									// built along the sheet boundary.
									boolean clockwise = true;
									String kind = "";
									//中庭線、高塔、輸送管(空間)は左回り
									switch (standardCode) {
									case 3001:
									case 3002:
									case 3003:
									case 3004:
										if (figureKind == 31) {
											clockwise = false;
											kind = "中庭線";
										}
										break;
									case 4235:
										clockwise = false;
										kind = "高塔";
										break;
									case 4262:
										clockwise = false;
										kind = "輸送管(空間)";
										break;
									}
									double area = poly.getArea2D();
									if (clockwise) {
										if (area > 0.0) {
											errorText = "図郭線で切れている線(E2)が左回り";
											break;
										}
									}
									else {
										if (area < 0.0) {
											errorText = "図郭線で切れている" + kind + "が右回り";
											break;
										}
									}
									break;
								} 
								break;
							}
						}
					}
					
					// errorText is set only in the type 1 and type 2 branches, which already treat
					// the element as a DMPolyline, so the cast below follows that same assumption.
					if (errorText != null) { 
						boolean hidden = AppOpt.hide(errorCount++);
						Point3d p0 = ((DMPolyline)dmElem).getReferPoint(false);
						String className = dmType0.getCodeName(fromDm300, mapLevel, classCode);
						if (className == null) {
							className = "???";
						}
						info.addInfo(errorCount,
							fileName + " " + errorText
							+ " 分類コード=" + (hidden? "###" : "" + classCode)
							+ (classCode != standardCode? " 標準の分類コード=" + (hidden? "###" : "" + standardCode) : "")
							+ " 名称=" + (hidden? "###" : className)
							+ " 図形区分=" + (hidden? "###" : "" + figureKind)
							+ " データタイプ=" + (hidden? "###" : DMElem.getRecordTypeName(recodeType) + " " + Fmt.getCoord(p0, hidden)),
							(hidden? null : dmElem),
							(hidden? null : p0));
					}
				}
				erroredCount += errorCount;
			}
		}
		// The report level depends only on whether any finding was made in this mode, not on how
		// many.
		int level = (erroredCount == 0)? 5 : 4;
		switch (openType) {
		case E1_OPENED:
			landReport.report(level, "始点と終点が同一座標でない面(E1)の数=" + erroredCount);
			break;
		case E1_CLOCKWISE_E1:
			landReport.report(level, "右回りでない面(E1)の数=" + erroredCount);
			break;
		case E1_CLOCKWISE_E2:
			landReport.report(level, "図郭線で切れていて右回りでない線(E2)の数=" + erroredCount);
			break;
		}
	}
	
	/**
	 * 3次元でない等高線、基準点、数値地形モデル。
	 */
	private void processMust3D(DMCodeTypeMain dmType0, DMIndexRec index0, CheckInfo info) {
		// Reports elements whose standard code lies in 7101–7108 or 7301–7312, or equals 7511 or
		// 7521, when the element is not 3D. Each such element adds one entry, and one summary line
		// follows.
		LandReport landReport = appMediator.getLandReport();
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		
		int mediatorSize = dmMediatorList.size();
		boolean fromDm300 = true;
		int erroredCount  = 0;
		for (int dmIndex = 0; dmIndex < mediatorSize; dmIndex++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			fromDm300 = dmData.isFromExtendDm();
			int mapLevel = dmData.getMapLevel();
			String fileName = dmData.getFileName();
			Object[] dmElemArray = dmData.getElementArray();
			
			if (dmElemArray != null) {
				int errorCount = 0;
				for (int index = 0; index < dmElemArray.length; index++) {
					DMElem dmElem = (DMElem)dmElemArray[index];
					int classCode = dmElem.getClassCode();
					int standardCode = DMIndexRec.getStandardCode(classCode, index0, landReport);
					// Range test on the standard code, so a local class code mapped through the
					// index is judged by the code it maps to.
					if (7101 <= standardCode && standardCode <= 7108//等高線
						|| 7301 <= standardCode && standardCode <= 7312//基準点
						|| standardCode == 7511
						|| standardCode == 7521) {
						
						// 3D elements pass. Among 2D ones, only polylines, points and directions
						// are reported, and any other element class is skipped without a finding.
						if (dmElem.is3D()) {
							continue;
						}
						//指定高さを持たない（2次元）
						Point3d p0 = null;
						// Polylines are given true here, while processCodeType and processPolygon
						// pass false.
						if (dmElem instanceof DMPolyline) {
							p0 = ((DMPolyline)dmElem).getReferPoint(true);
						}
						else if (dmElem instanceof DMPoint) {
							p0 = ((DMPoint)dmElem).getReferPoint();
						}
						else if (dmElem instanceof DMDirection) {
							p0 = ((DMDirection)dmElem).getReferPoint();
						}
						else {
							continue;
						}
						String className = dmType0.getCodeName(fromDm300, mapLevel, classCode);
						if (className == null) {
							className = "???";
						}
						int recodeType = dmElem.getRecordType();
						// Same numbering as the other checks: hide gets the old count, and addInfo
						// gets the new one.
						boolean hidden = AppOpt.hide(errorCount++);
						info.addInfo(errorCount,
							fileName + " 3次元データではありません"
							+ " 分類コード=" + (hidden? "###" : "" + classCode)
							+ (classCode != standardCode? " 標準の分類コード=" + (hidden? "###" : "" + standardCode) : "")
							+ " 名称=" + (hidden? "###" : className)
							+ " データタイプ=" + (hidden? "###" : DMElem.getRecordTypeName(recodeType) + " " + Fmt.getCoord(p0, hidden)),
							(hidden? null : dmElem),
							(hidden? null : p0));
					}
				}
				erroredCount += errorCount;
			}
		}
		
		// As in processPolygon, the level depends only on whether the total is zero.
		int level = (erroredCount == 0)? 5 : 4;
		landReport.report(level, "3次元でない等高線、基準点、数値地形モデルの数=" + erroredCount);
	}

	/**
	 * 日付が整数値でない、あるいは指定範囲外。
	 * 拡張DMのデータだけが対象。
	 *
	 * @param	checkRange	true=小さい日付と大きい日付の数値範囲外をチェック
	 * @param	yearSmall	範囲の最小年
	 * @param	yearLarge	範囲の最大年
	 */
	private void processDateInteger0(boolean checkRange, int yearSmall, int yearLarge, CheckInfo info) {
		// Only files flagged as extended DM are checked; other files are passed over without any
		// report line.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) {
			return;
		}
		int mediatorSize = dmMediatorList.size();
		for (int dmIndex = 0; dmIndex < mediatorSize; dmIndex++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			// Each extended file is checked and reported on its own by processDateInteger1, which
			// writes its own per-file summary.
			if (dmData.isFromExtendDm()) {
				processDateInteger1(checkRange, yearSmall, yearLarge, dmData, info);
			}
		}
		LandReport landReport = appMediator.getLandReport();
	}

	/**
	 * 日付が整数値でない
	 * 日付が指定範囲外。
	 * 値0は範囲チェックの対象外。
	 *
	 * @param	checkRange	true=小さい日付と大きい日付の数値範囲外をチェック
	 * @param	yearSmall	範囲の最小年
	 * @param	yearLarge	範囲の最大年
	 * @param	dmData	チェックするDMデータ
	 */
	private void processDateInteger1(boolean checkRange, int yearSmall, int yearLarge, DMData dmData, CheckInfo info) {
		// Checks every year-month string of one file in order: the create and survey dates of each
		// sheet record, then the acquire, update and delete dates of each group and each element.
		// Non-integers are always counted; range mode also counts non-zero values outside the
		// limits.
		LandReport landReport = appMediator.getLandReport();
		String fileName = dmData.getFileName();
		DMSheetMain dmSheetMain = dmData.getDmSheetMain();
		// Both sheet loops use the same count and indices, so create and survey dates are paired
		// by sheet record position.
		int dmSheetSubLength = dmSheetMain.getDmSheetSubSize();
		
		// invalidCount and outRangeCount add up over every field of the file. Only one of them is
		// used for the final summary, chosen by checkRange.
		int invalidCount = 0;
		int outRangeCount = 0;
		//図郭レコードの作成年月
		now1:
		for (int index = 0; index < dmSheetSubLength; index++) {
			// Sheet record dates are warned about one by one, with a 1-based record number. Group
			// and element dates are only counted, and then summarised once per field.
			String yearMonth = dmSheetMain.getCreateDate(index);
			if (!StringUtil.isIntegerNumber(yearMonth)) {
				landReport.report(Reportable.WARNING, fileName  + "の" + (index + 1) + "番目の図郭レコード(d)の[作成年月]=[" + yearMonth + "]は整数以外が含まれています");
				invalidCount++;
			}
			else if (checkRange) {
				// A value that parses to 0 is exempt from the range test, e.g. "0000" passes,
				// while "abc" has already been counted as invalid.
				if (StringUtil.parseInt(yearMonth) == 0) {
					continue now1;
				}
				// A value must pass both StringUtil.isBetweenYear with the limits and
				// StringUtil.isLastMonth, or it counts as out of range.
				if (!StringUtil.isBetweenYear(yearMonth, yearSmall, yearLarge) || !StringUtil.isLastMonth(yearMonth)) {
					landReport.report(Reportable.WARNING, fileName  + "の" + (index + 1) + "番目の図郭レコード(d)の[作成年月]=[" + yearMonth + "]は" + yearSmall + "と" + yearLarge + "の範囲外です");
					outRangeCount++;
				}
			}
		}
		
		//図郭レコードの現地調査年月
		now1:
		for (int index = 0; index < dmSheetSubLength; index++) {
			String yearMonth = dmSheetMain.getSurveyDate(index);
			if (!StringUtil.isIntegerNumber(yearMonth)) {
				landReport.report(Reportable.WARNING, fileName + "の" + (index + 1) + "番目の図郭レコード(d)の[現地調査年月]=[" + yearMonth + "]は整数以外が含まれています");
				invalidCount++;
			}
			else if (checkRange) {
				if (StringUtil.parseInt(yearMonth) == 0) {
					continue now1;
				}
				if (!StringUtil.isBetweenYear(yearMonth, yearSmall, yearLarge) || !StringUtil.isLastMonth(yearMonth)) {
					
					landReport.report(Reportable.WARNING, fileName + "の" + (index + 1) + "番目の図郭レコード(d)の[現地調査年月]=[" + yearMonth + "]は" + yearSmall + "と" + yearLarge + "の範囲外です");
					outRangeCount++;
				}
			}
		}
		// lastString holds the most recent out-of-range value. A field's summary prints it only
		// when that field's own count is non-zero, so the example always comes from that field's
		// loop.
		String lastString = null;
		ArrayList groupList = new ArrayList(1000);
		// getGroupListDeep fills the list with groups, nested ones included, so every group header
		// is checked.
		dmData.getGroupListDeep(groupList);
		//グループヘッダレコード
		if (!groupList.isEmpty()) {
			Object[] groups = groupList.toArray();
			int dateStringCorrupted = 0;
			int dateNumberRange = 0;
			// The same pattern is repeated for the acquire, update and delete dates: count
			// non-integers, skip zero, count out-of-range values, then write at most two summary
			// lines for the field.
			for (int index = 0; index < groups.length; index++) {
				DMGroup group1 = (DMGroup)groups[index];
				String dateString = group1.getDateGet();
				if (!StringUtil.isIntegerNumber(dateString)) {
					dateStringCorrupted++;
					invalidCount++;
				}
				else if (checkRange) {
					if (StringUtil.parseInt(dateString) == 0) {
						continue;
					}
					if (!StringUtil.isBetweenYear(dateString, yearSmall, yearLarge) || !StringUtil.isLastMonth(dateString)) {
						dateNumberRange++;
						outRangeCount++;
						lastString = dateString;
					}
				}
			}
			if (dateStringCorrupted > 0) {
				landReport.report(Reportable.WARNING, fileName + "のグループヘッダレコードの[取得年月]について、整数以外が" + dateStringCorrupted + "個あります");
			}
			if (checkRange && dateNumberRange > 0) {
				landReport.report(Reportable.WARNING, fileName + "のグループヘッダレコードの[取得年月]について、" + yearSmall + "から" + yearLarge + "の範囲外(" + lastString + "など)が" + dateNumberRange + "個あります");
			}
			
			// The per-field counters are reset before each field, while the file totals keep
			// growing.
			dateStringCorrupted = 0;
			dateNumberRange = 0;
			for (int index = 0; index < groups.length; index++) {
				DMGroup group1 = (DMGroup)groups[index];
				String dateString = group1.getDateUpdate();
				if (!StringUtil.isIntegerNumber(dateString)) {
					dateStringCorrupted++;
					invalidCount++;
				}
				else if (checkRange) {
					if (StringUtil.parseInt(dateString) == 0) {
						continue;
					}
					if (!StringUtil.isBetweenYear(dateString, yearSmall, yearLarge) || !StringUtil.isLastMonth(dateString)) {
						dateNumberRange++;
						outRangeCount++;
						lastString = dateString;
					}
				}
			}
			if (dateStringCorrupted > 0) {
				landReport.report(Reportable.WARNING, fileName + "のグループヘッダレコードの[更新の取得年月]について、整数以外が" + dateStringCorrupted + "個あります");
			}
			if (checkRange && dateNumberRange > 0) {
				landReport.report(Reportable.WARNING, fileName + "のグループヘッダレコードの[更新の取得年月]について、" + yearSmall + "から" + yearLarge + "の範囲外(" + lastString + "など)が" + dateNumberRange + "個あります");
			}
			
			dateStringCorrupted = 0;
			dateNumberRange = 0;
			for (int index = 0; index < groups.length; index++) {
				DMGroup group1 = (DMGroup)groups[index];
				String dateString = group1.getDateDelete();
				if (!StringUtil.isIntegerNumber(dateString)) {
					dateStringCorrupted++;
					invalidCount++;
				}
				else if (checkRange) {
					if (StringUtil.parseInt(dateString) == 0) {
						continue;
					}
					if (!StringUtil.isBetweenYear(dateString, yearSmall, yearLarge) || !StringUtil.isLastMonth(dateString)) {
						dateNumberRange++;
						outRangeCount++;
						lastString = dateString;
					}
				}
			}
			if (dateStringCorrupted > 0) {
				landReport.report(Reportable.WARNING, fileName + "のグループヘッダレコードの[消去年月]について、整数以外が" + dateStringCorrupted + "個あります");
			}
			if (checkRange && dateNumberRange > 0) {
				landReport.report(Reportable.WARNING, fileName + "のグループヘッダレコードの[消去年月]について、" + yearSmall + "から" + yearLarge + "の範囲外(" + lastString + "など)が" + dateNumberRange + "個あります");
			}
		}
		//要素レコード
		DMElem[] dmElemArray = dmData.getDmElemArray();
		// Element dates come from getDmElemArray. A null array skips all three element checks, and
		// the final summary still runs.
		if (dmElemArray != null) {
			int dateStringCorrupted = 0;
			int dateNumberRange = 0;
			// One pass per date field, the same as for the groups, so each element's three dates
			// are tested in three separate loops.
			for (int index = 0; index < dmElemArray.length; index++) {
				DMElem dmElem1 = dmElemArray[index];
				String dateString = dmElem1.getDateGet();
				if (!StringUtil.isIntegerNumber(dateString)) {
					dateStringCorrupted++;
					invalidCount++;
				}
				else if (checkRange) {
					if (StringUtil.parseInt(dateString) == 0) {
						continue;
					}
					if (!StringUtil.isBetweenYear(dateString, yearSmall, yearLarge) || !StringUtil.isLastMonth(dateString)) {
						dateNumberRange++;
						outRangeCount++;
						lastString = dateString;
					}
				}
			}
			if (dateStringCorrupted > 0) {
				landReport.report(Reportable.WARNING, fileName + "の要素レコードの[取得年月]について、整数以外が" + dateStringCorrupted + "個あります");
			}
			if (checkRange && dateNumberRange > 0) {
				landReport.report(Reportable.WARNING, fileName + "の要素レコードの[取得年月]について、" + yearSmall + "から" + yearLarge + "の範囲外(" + lastString + "など)が" + dateNumberRange + "個あります");
			}
			
			dateStringCorrupted = 0;
			dateNumberRange = 0;
			for (int index = 0; index < dmElemArray.length; index++) {
				DMElem dmElem1 = dmElemArray[index];
				String dateString = dmElem1.getDateUpdate();
				if (!StringUtil.isIntegerNumber(dateString)) {
					dateStringCorrupted++;
					invalidCount++;
				}
				else if (checkRange) {
					if (StringUtil.parseInt(dateString) == 0) {
						continue;
					}
					if (!StringUtil.isBetweenYear(dateString, yearSmall, yearLarge) || !StringUtil.isLastMonth(dateString)) {
						dateNumberRange++;
						outRangeCount++;
						lastString = dateString;
					}
				}
			}
			if (dateStringCorrupted > 0) {
				landReport.report(Reportable.WARNING, fileName + "の要素レコードの[更新の取得年月]について、整数以外が" + dateStringCorrupted + "個あります");
			}
			if (checkRange && dateNumberRange > 0) {
				landReport.report(Reportable.WARNING, fileName + "の要素レコードの[更新の取得年月]について、" + yearSmall + "から" + yearLarge + "の範囲外(" + lastString + "など)が" + dateNumberRange + "個あります");
			}
			
			dateStringCorrupted = 0;
			dateNumberRange = 0;
			for (int index = 0; index < dmElemArray.length; index++) {
				DMElem dmElem1 = dmElemArray[index];
				String dateString = dmElem1.getDateDelete();
				if (!StringUtil.isIntegerNumber(dateString)) {
					dateStringCorrupted++;
					invalidCount++;
				}
				else if (checkRange) {
					if (StringUtil.parseInt(dateString) == 0) {
						continue;
					}
					if (!StringUtil.isBetweenYear(dateString, yearSmall, yearLarge) || !StringUtil.isLastMonth(dateString)) {
						dateNumberRange++;
						outRangeCount++;
						lastString = dateString;
					}
				}
			}
			if (dateStringCorrupted > 0) {
				landReport.report(Reportable.WARNING, fileName + "の要素レコードの[消去年月]について、整数以外が" + dateStringCorrupted + "個あります");
			}
			if (checkRange && dateNumberRange > 0) {
				landReport.report(Reportable.WARNING, fileName + "の要素レコードの[消去年月]について、" + yearSmall + "から" + yearLarge + "の範囲外(" + lastString + "など)が" + dateNumberRange + "個あります");
			}
		}
		
		// In range mode, the all-clear line depends only on outRangeCount, so a file with
		// non-integer values but nothing out of range still gets it. In integer mode, it needs
		// invalidCount to be zero.
		if (checkRange) {
			if (outRangeCount == 0) {
				landReport.report(Reportable.GOODNEWS, fileName + "の「年月」はすべて" + yearSmall + "から" + yearLarge + "の範囲内あるいは0000です");
			}
		}
		else {
			// The message text treats a half-width space in a value as non-integer, which is the
			// case StringUtil.isIntegerNumber is relied on to catch.
			if (invalidCount == 0) {
				landReport.report(Reportable.GOODNEWS, fileName + "の「年月」はすべて整数値がはいっています(半角スペースはふくまれていません)");
			}
		}
	}
}
