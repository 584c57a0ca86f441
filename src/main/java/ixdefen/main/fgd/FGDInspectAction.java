/*
 * Runs the base map XML inspection: it checks either the loaded JPGISData or files read type by
 * type from a chosen folder, and puts every finding into one shared CheckInfo. actionPerformed
 * shows the settings dialog and starts a worker thread. process0 wraps the run with a wait cursor
 * and an out-of-memory handler, and process1 sets up the report and the check lists. process2
 * walks the 33 type indexes, running per-file checks, the outside-administrative-area check and
 * the checks over all files of a type, then runs the checks that combine several types. The field
 * consecutive is the running error serial: each check resets it and reports it as its count, while
 * summary lines collect in lists that process2 prints at the end. Every loop writes its progress
 * into the inherited measure fields and returns as soon as measureCanceled is set.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JXSData;
import ixdefen.file.jpgis.JXSElem;
import ixdefen.file.jpgis.JXSFeature;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISIntersectionCheckAction;
import ixdefen.main.jpgis.JPGISNetworkCheckAction;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

// 基盤地図情報XMLファイルを検査する
public class FGDInspectAction extends MeasurableAction {
	/**
	 * Used as the title of every dialog and warning this action shows; the constructor appends
	 * "..." to make the menu label.
	 */
	public static final String MENU_NAME = "基盤地図情報XML検査";

	/**
	 * Each array pairs the Japanese element name with its short alternative and is handed to the
	 * array form of getAttributeByLocalName; processFeatureID spells out the same two ID names and
	 * tries them in order.
	 */
	private static final String[] ATTR_FEATURE_ID = { "地物ID", "fid" };
	private static final String[] ATTR_TYPE = { "種別", "type" };
	private static final String[] ATTR_NAME = { "名称", "name" };
	/**
	 * The work number and the edited flag are looked up by their Japanese name only, unlike the
	 * array constants around them.
	 */
	private static final String ATTR_SERVICE_WORK_NUMBER = "整備作業番号";
	private static final String[] ATTR_SOURCE_META_DATA = { "出典メタデータ", "orgMDId" };
	private static final String ATTR_EDITED_FLAG = "編集実施フラグ";
	private static final String[] ATTR_ALTITUDE = { "標高値", "alti" };
	private static final String[] ATTR_ADMIN_CODE = { "行政コード", "admCode" };

	/**
	 * Type value of community boundary lines that the second pass of processAdmCommBdry0 skips, so
	 * only other kinds of such lines must lie on administrative boundaries.
	 */
	private static final String TYPE_NAME_COMM_COMM = "大字・町・丁目界";

	/**
	 * Passed as the per-tile count to CheckSegmentTile in createCheckSegmentTile; RECT_PER_TILE
	 * goes to every RectChecker and also to the CheckSegmentTile built for the intersection
	 * checks.
	 */
	private static final int SEGMENT_PER_TILE = 30;
	private static final int RECT_PER_TILE = 30;
	/**
	 * Threshold for processAltitude3: altitude text with this many or more characters after its
	 * first dot is listed, so "12.345" (6 - 2 - 1 = 3) is listed and "12.34" (2) is not.
	 */
	private static final int DIGIT_PLACE = 3;

	/**
	 * Gives access to the loaded data, the report, dialogs and drawing. fgdInspectDialog is
	 * created on first use in actionPerformed and then reused, and the worker thread reads its
	 * settings throughout the run.
	 */
	private AppMediator appMediator;
	private FGDInspectDialog fgdInspectDialog;

	// 地物IDとUUIDの重複検出(ファイルごとのセット)
	private HashSet[] hashSetFeatureID;
	/**
	 * Slot r of this array, hashSetFeatureID and fileNameID all belong to the r-th file seen by
	 * processFeatureID in this run. incrementHashSet grows the three arrays together and process0
	 * clears them when the run ends, so duplicates are found across every file and type of one run
	 * but are never carried into the next run.
	 */
	private HashSet[] hashSetUUID;
	private String[] fileNameID;

	// 検査ごとのエラーの通し番号
	private int consecutive;

	private int countTarget;

	private int countError;

	// コンストラクタ
	public FGDInspectAction(AppMediator appMediator) {
		// Only the label and the mediator are set here; the settings dialog waits for the first
		// actionPerformed.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	// ActionListenerの機能
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Resets the inherited progress and cancel state before anything is shown, so the measure
		// fields start fresh for this run.
		super.measureInitialize();

		// Without a license, the user must confirm a note about the schema files needed beside the
		// XML and about reduced error detail; declining ends the action before the settings dialog
		// appears.
		if (AppOpt.isLicenseOK() == false) {
			boolean r = appMediator.showConfirmDialog(MENU_NAME,
					"地物のXMLファイルと同じフォルダにスキーマファイル(FGD_CDB_Schema.xsd等)が必要です\n" +
					"スキーマファイルを参照し、定義域一貫性などを検査します\n" +
					"\nライセンスが設定されていないので、検査結果のエラー地物を明示する情報は一部しか表示しない制限があります\n" +
					"[チェックリスト]で\"###\"がない項目を選択すると、該当する地物を[2D表示][3D表示]の中央に表示します");
			if (r == false) {
				return;
			}
		}

		LandFrame appFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls just reinitialize it,
		// which keeps the window and its position.
		if (fgdInspectDialog == null) {
			fgdInspectDialog = new FGDInspectDialog(MENU_NAME, appMediator);
			fgdInspectDialog.initialize();
			fgdInspectDialog.pack();
			fgdInspectDialog.setLocationToCenter(appFrame);
		} else {
			fgdInspectDialog.initialize();
		}

		// 検査の設定ダイアログを表示する
		fgdInspectDialog.show();
		// isOK is false when the user leaves the dialog without starting, and then nothing else
		// happens.
		if (fgdInspectDialog.isOK() == false) {
			return;
		}

		// Checking opened data needs data loaded through the mediator; process2 repeats this test
		// on the worker thread because it reads the data again there.
		if (fgdInspectDialog.isTargetOpened() == true &&
			appMediator.getJpgisDataArray() == null) {
			appMediator.showWarningDialog(MENU_NAME,
					"基盤地図情報XMLファイルがリードされていません");
			return;
		}

		// The report panel is brought forward and the status bar cleared on the calling thread;
		// all checking then happens in the thread started by spawn.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		spawn();
	}

	// 別スレッドで検査を開始する
	private void spawn() {
		// A plain thread runs process0, so the calling thread is free for the monitor dialog while
		// the checks run; nothing here waits for the thread to finish.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		new Thread(runnable).start();
	}

	// 基盤地図情報XML検査を処理する
	private void process0() {

		// 時計モードにする
		LandFrame appFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it however process1 ends.
		Cursor cursor = appFrame.getCursor();
		appFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// モニターダイアログを表示する
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// The monitor is built on this action, whose inherited measure fields process2 keeps
			// updating; processMulti points the monitor at another action for a while and then
			// back.
			monitorMulti.spawn(appMediator.getLandFrame());

			// 基盤地図情報XML検査を実行する
			process1(monitorMulti);
		} catch(OutOfMemoryError error) {
			// Memory exhaustion not caught further down ends up here: the stack trace is printed,
			// a collection is requested, a warning and a separator go to the report, and then the
			// user is told in a dialog. File reading and the gap and short-section check catch
			// their own out-of-memory errors, so this handler covers the rest.
			error.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
					"メモリ不足のため基盤地図情報XML検査が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			// ダイアログで警告する
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// カーソルを戻す
			appFrame.setCursor(cursor);
			// Set in every outcome, including cancel and out-of-memory, together with dropping the
			// duplicate-detection sets below.
			measureProcessDone = true;

			// 有効メモリが不足する場合に備えて変数をクリアーする
			hashSetFeatureID = null;
			// The per-file sets can hold every feature ID and UUID of the run, so they are dropped
			// here; the next processFeatureID call starts a new list of files.
			hashSetUUID = null;
			fileNameID = null;
		}
	}

	// 基盤地図情報XML検査を実行する
	private void process1(MonitorMulti monitorMulti) {
		// Created first, so its report at the end covers reading and all checks.
		Performance performance = new Performance();

		// レポートを準備する
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "基盤地図情報XML検査開始...");
		appMediator.messageToStatusbar("基盤地図情報XML検査開始...");

		// 検査実行実体
		CheckInfo checkInfo = new CheckInfo(1000);
		// All checks write into this one CheckInfo, either directly or, as in processMulti, by
		// merging a temporary one.
		process2(checkInfo, monitorMulti);
		// A canceled run still goes on to the lists and drawing below, so the findings made before
		// the cancel are shown.
		if (measureCanceled == true) {
			// ユーザーによりキャンセルされた
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// チェックリストの視覚化タイプを設定する
		CheckInfo suppressInfo = new CheckInfo(1000);
		// appendStatusOK works from the findings, the OK-list CSV named in the dialog and the
		// mediator, and fills suppressInfo, which becomes the second checked list; both lists are
		// set before updateDraw runs.
		CheckedReadAction.appendStatusOK(checkInfo,
				fgdInspectDialog.getOkListCsv(), suppressInfo,
				appMediator);
		appMediator.setCheckInfoChecked2(suppressInfo);

		// チェックエラーリストを表示する
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		// The coordinate list panel is brought up only when there is at least one finding.
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		appMediator.updateDraw();
		appMediator.draw2D();

		// レポートに所要時間を出す
		performance.report(landReport);
		// performance.report writes the elapsed time first, and the memory figures go on the
		// separator line.
		landReport.report(Reportable.REPORT, "基盤地図情報XML検査終了");
		landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("基盤地図情報XML検査終了");
		appMediator.showReportLastRow();
	}

	// 基盤地図情報を検査する
	private void process2(CheckInfo ci, MonitorMulti monitorMulti) {
		LandReport landReport = appMediator.getLandReport();

		// 検査結果のレポート行
		ArrayList oneSrcOverlap = new ArrayList(100);
		// Each list holds one group of summary lines. Checks append to the lists as they finish,
		// but the lines are printed only at the end, always in the order oneSrcOverlap, crossMain,
		// oneMultiOverlap, twoOpenJ, twoShort, ooTrfmAdmMain, crossLine, whatever order the checks
		// ran in.
		ArrayList crossMain = new ArrayList(100);
		ArrayList twoOpenJ = new ArrayList(100);
		ArrayList twoShort = new ArrayList(100);
		ArrayList oneMultiOverlap = new ArrayList(100);
		ArrayList ooTrfmAdmMain = new ArrayList(100);
		ArrayList crossLine = new ArrayList(100);

		// ダイアログで選択された検査項目
		boolean isOutMain = fgdInspectDialog.isOutMain();
		// The options are read once here; they decide which type data the switch below keeps and
		// which combined checks run after the type loop.
		boolean isPolygonAdm1 = fgdInspectDialog.isPolygonAdmArea1();
		boolean isPolygonSBArea1 = fgdInspectDialog.isPolygonSBArea1();
		boolean isPolygonWA1 = fgdInspectDialog.isPolygonWA1();
		boolean isPolygonBldA1 = fgdInspectDialog.isPolygonBldA1();
		boolean isPolygonRdArea1 = fgdInspectDialog.isPolygonRdArea1();
		boolean isPolygonAdm2 = fgdInspectDialog.isPolygonAdmArea2();
		boolean isPolygonSBArea2 = fgdInspectDialog.isPolygonSBArea2();
		boolean isPolygonWA2 = fgdInspectDialog.isPolygonWA2();
		boolean isPolygonBldA2 = fgdInspectDialog.isPolygonBldA2();
		boolean isPolygonRdArea2 = fgdInspectDialog.isPolygonRdArea2();
		boolean isIntersectionBldLRdEdg = fgdInspectDialog.isIntersectionBldLRdEdg();
		boolean isIntersectionBldARdEdg = fgdInspectDialog.isIntersectionBldARdEdg();
		boolean isIntersectionRdEdgRdCompt = fgdInspectDialog.isIntersectionRdEdgRdCompt();
		boolean isIgnoreInvisible = fgdInspectDialog.isIntersectionIgnoreVisibleFlagOne();
		boolean isMatchAdmAreaPt = fgdInspectDialog.isMatchAdmAreaPt();
		boolean isMatchCommBdry = fgdInspectDialog.isMatchAdmCommBdry();

		// 複数の種別にまたがる検査のために保持する種別ごとのデータ
		JPGISData[] jpgisDataAdmArea = null; // 種別6
		// Each holder stays null unless its type is found and a selected combined check needs it,
		// so in folder mode no other type's data is held past its own loop pass.
		JPGISData[] jpgisDataAdmBdry = null; // 種別7
		JPGISData[] jpgisDataAdmPt = null; // 種別8
		JPGISData[] jpgisDataCommBdry = null; // 種別9
		JPGISData[] jpgisDataCommPt = null; // 種別10
		JPGISData[] jpgisDataSharedBdry = null; // 種別16(行政区画と水域で参照)
		JPGISData[] jpgisDataSBArea = null; // 種別11
		JPGISData[] jpgisDataSBBdry = null; // 種別12
		JPGISData[] jpgisDataWA = null; // 種別14
		JPGISData[] jpgisDataWL = null; // 種別15
		JPGISData[] jpgisDataBldA = null; // 種別19
		JPGISData[] jpgisDataBldL = null; // 種別20
		JPGISData[] jpgisDataRdEdg = null; // 種別21
		JPGISData[] jpgisDataRdBdry = null; // 種別23
		JPGISData[] jpgisDataRdArea = null; // 種別24
		JPGISData[] jpgisDataRdCompt = null; // 種別22

		// A non-null jpgisData means the loaded data is checked; the type loop tests it to choose
		// between selecting loaded data and reading files, and inputFiles is used only in folder
		// mode.
		JPGISData[] jpgisData = null;
		File[] inputFiles = null; // ソースファイル

		// メモリ上のデータかフォルダのファイルかを選ぶ
		boolean isInputFolder;
		if (fgdInspectDialog.isTargetOpened() == true) {
			jpgisData = appMediator.getJpgisDataArray();
			// Checked again on this thread because the loaded data may have gone since
			// actionPerformed looked.
			if (jpgisData == null) {
				appMediator.showWarningDialog(MENU_NAME,
						"基盤地図情報XMLファイルがリードされていません");
				return;
			}
			isInputFolder = false;
		} else {
			// フォルダを処理する
			File targetFolder = new File(
					fgdInspectDialog.getInputFolderName());
			// A null file list ends the whole run without any check or summary.
			inputFiles = FGDSetup.listFiles(targetFolder, landReport);
			if (inputFiles == null) {
				return;
			}
			isInputFolder = true;
		}

		// 行政区画外検査のためのデータ構造
		TriPointTile[] tinTile1 = null;
		// The outside-area structures exist only when isOutMain is set and the type 6 data yields
		// at least one triangulated closed curve. ccTile1 holds the same data's lines for the
		// distance test in isInsideTin, and processOutAdm runs only when tinTile1 is non-null.
		CheckSegmentTile ccTile1 = null;
		if (isOutMain == true) {
			// In folder mode, getJpgisData reads the type 6 files on its own; the type loop reads
			// them again on its own pass.
			JPGISData[] outJPGISData = getJpgisData(6, jpgisData, inputFiles);
			if (outJPGISData != null) {
				tinTile1 = createTriPointTile(outJPGISData);
				if (tinTile1 != null) {
					ccTile1 = createCheckSegmentTile(outJPGISData, null, null);
				}
			}
		}

		// 種別ごとの地物数
		int[] countType = new int[33];

		// 種別ごとに調べる
		for (int typeIndex = 0; typeIndex < countType.length; typeIndex++) {
			// countType has 33 slots, which sets the index range 0 to 32 that every switch in this
			// class lists.
			JPGISData[] typeJPGISData;
			// In folder mode the files for this type are read one by one, and a file whose read
			// returns null is left out; if there are no files for the type, the type is skipped.
			if (jpgisData == null) {
				File[] typeFiles = FGDSetup.selectMatchXml(
						typeIndex, inputFiles);
				if (typeFiles == null) {
					continue;
				}

				// 基盤地図情報XMLファイルを読み込む
				ArrayList dataList = new ArrayList(typeFiles.length);
				try {
					for (int r = 0; r < typeFiles.length; r++) {
						// Progress shows the file being read, with the second line cleared.
						measureString0 = typeFiles[r].getAbsolutePath();
						measureString1 = null;

						// Read with the dialog's coordinate transform choice and coordinate
						// number, and with the two altitude element names that ATTR_ALTITUDE also
						// lists.
						JPGISData tempJPGISData =
								JPGISReadAction.process4(
										typeFiles[r],
										null, null,
										fgdInspectDialog.isTransform(),
										fgdInspectDialog.getCoordNumber(),
										new String[] { "標高値", "alti" },
										true, false, false,
										appMediator);

						if (tempJPGISData != null) {
							dataList.add(tempJPGISData);
						}
					}
				} catch (OutOfMemoryError error) {
					// Running out of memory while reading drops this whole type, including files
					// already read for it, shows a warning and moves on to the next type.
					System.gc();
					String reportDirection = FGDSetup
							.getTypeNameJ(typeIndex) +
							"のチェックはメモリ不足により中断します";
					appMediator.showWarningDialog(MENU_NAME, reportDirection);
					continue;
				}

				// If every read returned null, there is nothing to check for this type.
				int dataSize = dataList.size();
				if (dataSize == 0) {
					continue;
				}
				typeJPGISData = new JPGISData[dataSize];
				for (int r = 0; r < dataSize; r++) {
					typeJPGISData[r] = (JPGISData)dataList.get(r);
				}
			} else {
				// In loaded-data mode, the loaded data matching this type is taken; if there is
				// none, the type is skipped before counting.
				typeJPGISData = FGDSetup.selectMatchXml(
						typeIndex, jpgisData);
				if (typeJPGISData == null) {
					continue;
				}
			}

			// データの種別ごとにカウントする
			if (typeJPGISData != null) {
				// Alive features are summed over every file of the type for the feature count
				// table printed at the end.
				for (int n = 0; n < typeJPGISData.length; n++) {
					countType[typeIndex] +=
							typeJPGISData[n].getFeatureSizeAlive();
				}
			}

			// 複数の種別にまたがる検査のために保持する
			switch (typeIndex) {
			// These types take part in no combined check, so nothing is kept for them.
			case 0: case 1: case 2: case 3: case 4: case 5:
			case 13: case 17: case 18:
			case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32:
				break;

			case 6:
				// Each case keeps the data only if a selected combined check uses it; area data of
				// type 6, for example, serves both polygon checks and the area-point match.
				if (isPolygonAdm1 || isPolygonAdm2 || isMatchAdmAreaPt) {
					jpgisDataAdmArea = typeJPGISData;
				}
				break;

			case 7:
				if (isPolygonAdm1 || isPolygonAdm2 || isMatchCommBdry) {
					jpgisDataAdmBdry = typeJPGISData;
				}
				break;

			case 8:
				if (isMatchAdmAreaPt) {
					jpgisDataAdmPt = typeJPGISData;
				}
				break;

			case 9:
				if (isPolygonAdm1 || isPolygonAdm2 || isMatchCommBdry) {
					jpgisDataCommBdry = typeJPGISData;
				}
				break;

			case 10:
				if (isMatchAdmAreaPt) {
					jpgisDataCommPt = typeJPGISData;
				}
				break;

			case 11:
				if (isPolygonSBArea1 || isPolygonSBArea2) {
					jpgisDataSBArea = typeJPGISData;
				}
				break;

			case 12:
				if (isPolygonSBArea1 || isPolygonSBArea2) {
					jpgisDataSBBdry = typeJPGISData;
				}
				break;

			case 14:
				if (isPolygonWA1 || isPolygonWA2) {
					jpgisDataWA = typeJPGISData;
				}
				break;

			case 15:
				if (isPolygonWA1 || isPolygonWA2) {
					jpgisDataWL = typeJPGISData;
				}
				break;

			case 16:
				// Type 16 boundaries are shared: both the administrative and the water area
				// polygon checks compare against them.
				if (isPolygonAdm1 || isPolygonAdm2 || isPolygonWA1 || isPolygonWA2) {
					jpgisDataSharedBdry = typeJPGISData;
				}
				break;

			case 19:
				if (isPolygonBldA1 || isPolygonBldA2 || isIntersectionBldARdEdg) {
					jpgisDataBldA = typeJPGISData;
				}
				break;

			case 20:
				if (isPolygonBldA1 || isPolygonBldA2 || isIntersectionBldLRdEdg) {
					jpgisDataBldL = typeJPGISData;
				}
				break;

			case 21:
				// Road edges of type 21 serve three kinds of check: both building-road
				// intersections, the road area polygon checks and the edge-component intersection.
				if (isIntersectionBldLRdEdg || isIntersectionBldARdEdg ||
					isPolygonRdArea1 || isPolygonRdArea2 ||
					isIntersectionRdEdgRdCompt) {
					jpgisDataRdEdg = typeJPGISData;
				}
				break;

			case 22:
				if (isIntersectionRdEdgRdCompt) {
					jpgisDataRdCompt = typeJPGISData;
				}
				break;

			case 23:
				if (isPolygonRdArea1 || isPolygonRdArea2) {
					jpgisDataRdBdry = typeJPGISData;
				}
				break;

			case 24:
				if (isPolygonRdArea1 || isPolygonRdArea2) {
					jpgisDataRdArea = typeJPGISData;
				}
				break;

			// Not reached for indexes 0 to 32; it logs if the type range ever changes.
			default:
				ErrorLog.println(
						"FGDInspectAction::process2 unknown type=" +
						typeIndex);
				break;
			}

			// ファイルごとの検査を実行する
			for (int n = 0; n < typeJPGISData.length; n++) {
				processSingle(typeIndex, typeJPGISData[n],
						isInputFolder, ci, oneSrcOverlap);
				if (measureCanceled == true) {
					// ユーザーによりキャンセルされた
					return;
				}
				appMediator.showReportLastRow();

				// 行政区画外の地物を調べる
				if (tinTile1 != null) {
					processOutAdm(typeIndex, typeJPGISData[n],
							tinTile1, ccTile1, isInputFolder,
							ci, ooTrfmAdmMain);
					if (measureCanceled == true) {
						// ユーザーによりキャンセルされた
						return;
					}
					appMediator.showReportLastRow();
				}
			}

			// 種別内の複数ファイルにまたがる検査
			processMulti(typeIndex, typeJPGISData,
					isInputFolder, ci,
					crossMain, twoOpenJ, twoShort,
					monitorMulti);
			if (measureCanceled == true) {
				// ユーザーによりキャンセルされた
				return;
			}
			appMediator.showReportLastRow();
		}

		// Polygon checks run after the type loop because they combine the types kept above. The
		// variants ending in 1 pass isLine false and test that boundary vertices and segment
		// midpoints lie on the lines; the variants ending in 2 pass true and require each boundary
		// segment to match a line segment. If a type's data is null, processOverlap0 returns
		// without a summary.
		if (isPolygonAdm1 == true) {
			processOverlap0(false,
					FGDSetup.getTypeNameJ(6), FGDSetup.getTypeNameJ(7),
					FGDSetup.getTypeNameJ(9), FGDSetup.getTypeNameJ(16),
					jpgisDataAdmArea, jpgisDataAdmBdry,
					jpgisDataCommBdry, jpgisDataSharedBdry,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonSBArea1 == true) {
			processOverlap0(false,
					FGDSetup.getTypeNameJ(11), FGDSetup.getTypeNameJ(12),
					null, null,
					jpgisDataSBArea, jpgisDataSBBdry, null, null,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonWA1 == true) {
			processOverlap0(false,
					FGDSetup.getTypeNameJ(14), FGDSetup.getTypeNameJ(15),
					FGDSetup.getTypeNameJ(16), null,
					jpgisDataWA, jpgisDataWL, jpgisDataSharedBdry, null,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		// Only the building check passes isSameType true, so a building vertex counts as on a line
		// only when a found line has the same type value.
		if (isPolygonBldA1 == true) {
			processOverlap0(false,
					FGDSetup.getTypeNameJ(19), FGDSetup.getTypeNameJ(20),
					null, null,
					jpgisDataBldA, jpgisDataBldL, null, null,
					isInputFolder, true, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonRdArea1 == true) {
			processOverlap0(false,
					FGDSetup.getTypeNameJ(24), FGDSetup.getTypeNameJ(21),
					FGDSetup.getTypeNameJ(23), null,
					jpgisDataRdArea, jpgisDataRdEdg, jpgisDataRdBdry, null,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonAdm2 == true) {
			processOverlap0(true,
					FGDSetup.getTypeNameJ(6), FGDSetup.getTypeNameJ(7),
					FGDSetup.getTypeNameJ(9), FGDSetup.getTypeNameJ(16),
					jpgisDataAdmArea, jpgisDataAdmBdry,
					jpgisDataCommBdry, jpgisDataSharedBdry,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonSBArea2 == true) {
			processOverlap0(true,
					FGDSetup.getTypeNameJ(11), FGDSetup.getTypeNameJ(12),
					null, null,
					jpgisDataSBArea, jpgisDataSBBdry, null, null,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonWA2 == true) {
			processOverlap0(true,
					FGDSetup.getTypeNameJ(14), FGDSetup.getTypeNameJ(15),
					FGDSetup.getTypeNameJ(16), null,
					jpgisDataWA, jpgisDataWL, jpgisDataSharedBdry, null,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonBldA2 == true) {
			processOverlap0(true,
					FGDSetup.getTypeNameJ(19), FGDSetup.getTypeNameJ(20),
					null, null,
					jpgisDataBldA, jpgisDataBldL, null, null,
					isInputFolder, true, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isPolygonRdArea2 == true) {
			processOverlap0(true,
					FGDSetup.getTypeNameJ(24), FGDSetup.getTypeNameJ(21),
					FGDSetup.getTypeNameJ(23), null,
					jpgisDataRdArea, jpgisDataRdEdg, jpgisDataRdBdry, null,
					isInputFolder, false, ci, oneMultiOverlap);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		// The three intersection checks share crossLine and the invisible-feature option; the
		// first array holds the lines being tested and the second holds the lines they must not
		// cross.
		if (isIntersectionBldLRdEdg == true) {
			processBuildRoadIntersection0(
					"建築物の外周線と道路との交差",
					jpgisDataBldL, jpgisDataRdEdg,
					isIgnoreInvisible, isInputFolder,
					ci, crossLine);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isIntersectionBldARdEdg == true) {
			processBuildRoadIntersection0(
					"建築物と道路縁との交差",
					jpgisDataBldA, jpgisDataRdEdg,
					isIgnoreInvisible, isInputFolder,
					ci, crossLine);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		if (isIntersectionRdEdgRdCompt == true) {
			processBuildRoadIntersection0(
					"道路縁と道路構成線の交差",
					jpgisDataRdEdg, jpgisDataRdCompt,
					isIgnoreInvisible, isInputFolder,
					ci, crossLine);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		// Administrative areas are matched against both administrative and community
		// representative points, and the combined count goes to crossLine.
		if (isMatchAdmAreaPt == true) {
			processMatchAdmAreaPt(
					FGDSetup.getTypeNameJ(6),
					FGDSetup.getTypeNameJ(8),
					FGDSetup.getTypeNameJ(10),
					jpgisDataAdmArea, jpgisDataAdmPt, jpgisDataCommPt,
					isInputFolder, ci, crossLine);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		// Runs in both directions between administrative and community boundaries, as described in
		// processAdmCommBdry0.
		if (isMatchCommBdry == true) {
			processAdmCommBdry0(
					FGDSetup.getTypeNameJ(7),
					FGDSetup.getTypeNameJ(9),
					jpgisDataAdmBdry, jpgisDataCommBdry,
					isInputFolder, ci, crossLine);
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();
		}

		// Progress fields are cleared before the summary lines are written.
		measureString0 = null;
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		// 検査結果を表示する
		landReport.report(Reportable.REPORT, "検査結果...");

		// The groups are printed in a fixed order, whatever order the checks added their lines in.
		int countItem = oneSrcOverlap.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)oneSrcOverlap.get(r));
		}

		countItem = crossMain.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)crossMain.get(r));
		}

		countItem = oneMultiOverlap.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)oneMultiOverlap.get(r));
		}

		countItem = twoOpenJ.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)twoOpenJ.get(r));
		}

		countItem = twoShort.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)twoShort.get(r));
		}

		countItem = ooTrfmAdmMain.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)ooTrfmAdmMain.get(r));
		}

		countItem = crossLine.size();
		for (int r = 0; r < countItem; r++) {
			landReport.report(Reportable.REPORT, (String)crossLine.get(r));
		}

		// 地物の個数を出力する
		landReport.report(Reportable.REPORT, "地物の数");
		// Only types with at least one alive feature appear, named by FGDSetup.getTypeNameJ.
		for (int n = 0; n < countType.length; n++) {
			if (countType[n] > 0) {
				landReport.report(Reportable.REPORT,
						" " + FGDSetup.getTypeNameJ(n) + "," + countType[n]);
			}
		}
	}

	// ファイル単位のエラー診断
	private void processSingle(
			int typeIndex, // 種別インデックス
			JPGISData jpgisData, // 検査するファイル
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList oneSrcOverlap) { // 結果のレポート行(共有)
		// 必要な要素の欠落
		if (fgdInspectDialog.isLackAttr() == true) {
			// Each check counts from zero. For the first three checks, the count is read back here
			// for the summary line. The later checks reset consecutive and add their own lines,
			// and some return without a line when the type does not apply.
			consecutive = 0;
			processLackAttr0(jpgisData, isInputFolder, ci);
			if (measureCanceled == true) {
				return;
			}
			oneSrcOverlap.add("論理一貫性 : " + jpgisData.getFileName() +
					" 必要な要素が欠けている地物 = " + consecutive);
		}

		// 列挙型の属性値
		if (fgdInspectDialog.isElemValue() == true) {
			consecutive = 0;
			processElemValue0(jpgisData, isInputFolder, ci);
			if (measureCanceled == true) {
				return;
			}
			oneSrcOverlap.add("論理一貫性 : " + jpgisData.getFileName() +
					" 列挙型で定義されている値以外の属性値 = " + consecutive);
		}

		// 地物ID重複と地物UUID重複
		if (fgdInspectDialog.isFeatureID() == true ||
			fgdInspectDialog.isSameUUID() == true) {
			// Both ID options share one call and one count, so the summary adds ID duplicates and
			// UUID duplicates together.
			consecutive = 0;
			processFeatureID(
					fgdInspectDialog.isFeatureID(),
					fgdInspectDialog.isSameUUID(),
					jpgisData, isInputFolder, ci);
			if (measureCanceled == true) {
				return;
			}
			oneSrcOverlap.add("論理一貫性 : " + jpgisData.getFileName() +
					" 地物IDの重複と地物のUUIDの重複 = " + consecutive);
		}

		// 出典メタデータと編集実施フラグの組み合わせ
		if (fgdInspectDialog.isMetaEdit() == true) {
			// Each remaining check decides from the type index or from surface presence whether
			// the file applies, resets the count itself and adds its own summary line.
			processMatchMetaEdited(
					typeIndex, jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// 標高値の小数点以下桁数が3以上
		if (fgdInspectDialog.isAltitude3() == true) {
			processAltitude3(
					typeIndex, jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// 名称が改行を含む
		if (fgdInspectDialog.isNameHasReturn() == true) {
			processNameHasReturn(
					typeIndex, jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// 行政コードが5桁以外
		if (fgdInspectDialog.isAdminCode5() == true) {
			processAdminCode5(
					typeIndex, jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// CSVファイルとの不一致
		if (fgdInspectDialog.isMatchCodes() == true) {
			processMatchCodes(
					typeIndex, jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// 自己交差
		if (fgdInspectDialog.isSelfIntersection() == true) {
			processSelfIntersection0(
					jpgisData,
					fgdInspectDialog.getSelfIntersectionClearance(),
					isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// とげ
		if (fgdInspectDialog.isSharp() == true) {
			processSharp0(
					jpgisData,
					fgdInspectDialog.getSharpAngle(),
					fgdInspectDialog.getSharpLength(),
					isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// スイッチバック
		if (fgdInspectDialog.isSwitchback() == true) {
			processSwitchback0(
					jpgisData,
					fgdInspectDialog.getSwitchbackAngle(),
					isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// 微小線分
		if (fgdInspectDialog.isShortSegment() == true) {
			processShortSegment0(
					jpgisData,
					fgdInspectDialog.getShortSegmentLength(),
					isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// 微小ポリゴン
		if (fgdInspectDialog.isSmallPolygon() == true) {
			processSmallPolygon(
					jpgisData,
					fgdInspectDialog.getSmallPolygonArea(),
					isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// ポリゴンの始点終点が一致しない
		if (fgdInspectDialog.isPolygonInitTerm() == true) {
			processPolygonInitTerm(
					jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// ポリゴンの構成点数が3点以下
		if (fgdInspectDialog.isPolygonVertex() == true) {
			processPolygonVertex(
					jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// interiorの重なり
		if (fgdInspectDialog.isInteriorOverlap() == true) {
			processInteriorOverlap(
					jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// マルチパート
		if (fgdInspectDialog.isMultiPart() == true) {
			processMultiPart(
					jpgisData, isInputFolder, ci, oneSrcOverlap);
			if (measureCanceled == true) {
				return;
			}
		}

		// Progress is cleared so the next file starts from a blank state.
		measureString0 = null;
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
	}

	// 種別内の複数ファイルにまたがるエラー診断
	private void processMulti(
			int typeIndex, // 種別インデックス
			JPGISData[] jpgisData, // 種別に該当するファイル群
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList crossMain, // 二重取得と交差の結果(共有)
			ArrayList twoOpenJ, // 隙間の結果(共有)
			ArrayList twoShort, // 短い区間の結果(共有)
			MonitorMulti monitorMulti) { // モニターダイアログ
		// 二重取得
		if (fgdInspectDialog.isDuplicateCheck() == true) {
			// Duplicate capture compares features across all files of the type at once.
			processDuplicateMain(typeIndex, jpgisData, isInputFolder,
					ci, crossMain);
			if (measureCanceled == true) {
				return;
			}
		}

		// 交差
		if (fgdInspectDialog.isIntersectionMain() == true &&
			fgdInspectDialog.isIntersectionType(typeIndex) == true) {
			// The gap value for this type is passed through to the intersection check, and only
			// types 6 and 27 are treated as polygons there.
			double dangerGap = fgdInspectDialog.getIntersectionType(typeIndex);

			boolean isPolygon = false;
			switch(typeIndex) {
			case 0: case 1: case 2: case 3: case 4: case 5:
			case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 14:
			case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22:
			case 23: case 24: case 25: case 26:
			case 28: case 29: case 30: case 31: case 32:
				break;

			case 6:
				isPolygon = true;
				break;

			case 27:
				isPolygon = true;
				break;

			default :
				ErrorLog.println(
						"FGDInspectAction::processMulti unknown type=" +
						typeIndex);
				break;
			}
			String reportDirection = FGDSetup.getTypeNameJ(typeIndex);
			// A separate CheckInfo lets the summary state this check's own count before its
			// findings are merged into the shared one.
			CheckInfo tempCheckInfo = new CheckInfo(1000);
			(new JPGISIntersectionCheckAction(appMediator)).process3(
					reportDirection,
					jpgisData,
					dangerGap,
					true,
					isPolygon,
					true,
					tempCheckInfo,
					isInputFolder,
					false,
					monitorMulti);
			monitorMulti.changeMeasureable(this); // 自分に戻す

			crossMain.add("位相一貫性 : 交差 : " + reportDirection +
					" 合計リストアップ数= " + tempCheckInfo.size());
			ci.merge(tempCheckInfo);
		}

		// 端点間の隙間と短い区間
		boolean isOpen = fgdInspectDialog.isOpenMain();
		boolean isShort = fgdInspectDialog.isShortMain();
		// The gap and short-section checks share one pass, and isOpenType gates both, so a type
		// not enabled for gaps gets no short-section check either.
		if (isOpen == false && isShort == false) {
			return;
		}

		if (fgdInspectDialog.isOpenType(typeIndex) == false) {
			return;
		}

		if (jpgisData == null) {
			return;
		}

		String reportDirection = FGDSetup.getTypeNameJ(typeIndex);
		if (isOpen == true && isShort == true) {
			measureString0 = reportDirection + " 端点間の隙間と短い区間の検出";
		} else if (isOpen == true) {
			measureString0 = reportDirection + " 端点間の隙間の検出";
		} else if (isShort == true) {
			measureString0 = reportDirection + " 短い区間の検出";
		}
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		// Type 21 is checked as directed with dangling ends and type 27 as directed only; all
		// other types are checked with both flags false.
		boolean isDir = false;
		boolean isDangling = false;

		switch(typeIndex) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
		case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
		case 16: case 17: case 18: case 19: case 20:
		case 22: case 23: case 24: case 25: case 26:
		case 28: case 29: case 30: case 31: case 32:
			break;

		case 21:
			isDir = true;
			isDangling = true;
			break;

		case 27:
			isDir = true;
			break;

		default :
			ErrorLog.println(
					"FGDInspectAction::processMulti unknown type=" +
					typeIndex);
			break;
		}

		// A threshold is read only for a selected check; the other is passed as zero with its flag
		// false.
		double openJtype = isOpen ? fgdInspectDialog.getOpenType(typeIndex) : 0.0;
		double gapShort = isShort ? fgdInspectDialog.getShortType(typeIndex) : 0.0;

		CheckInfo shortInfo = new CheckInfo(1000);
		CheckInfo openInfo = new CheckInfo(1000);
		// Running out of memory here abandons only this type's gap and short-section check, and no
		// summary lines are added for it.
		try {
			JPGISNetworkCheckAction.process3(
					reportDirection,
					jpgisData,
					isDir,
					isDangling,
					isShort,
					gapShort,
					isOpen,
					openJtype,
					null,
					shortInfo,
					openInfo,
					false,
					appMediator);

			// 結果報告
			if (isOpen == true) {
				twoOpenJ.add("接続・接合 : " + reportDirection + " " +
						openJtype + "m未満の隙間 = " + openInfo.size());
			}
			if (isShort == true) {
				twoShort.add("短い区間 : " + reportDirection + " " +
						gapShort + "m未満の区間 = " + shortInfo.size());
			}
			// Both results are merged only after their summary lines are added, so the counts are
			// the check's own.
			ci.merge(openInfo);
			ci.merge(shortInfo);
		} catch(OutOfMemoryError error) {
			System.gc();
			appMediator.showWarningDialog(MENU_NAME, reportDirection +
					"の端点間の隙間・短い区間チェックはメモリ不足により中断しました");
		}
	}

	// 列挙型の属性値チェック
	private void processElemValue0(
			JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci) {
		LandReport landReport = appMediator.getLandReport();
		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		// With no alive features there is nothing to check and no message. A file without schema
		// data is reported, because enumeration limits come only from the schema.
		if (ft == null) {
			return;
		}

		JXSData jxsData = jpgisData.getJxsData();
		if (jxsData == null) {
			landReport.report(Reportable.REPORT, jpgisData.getFileName() +
					"にはスキーマの情報がありません");
			return;
		}

		// measureCountAll is the feature count, so progress advances per feature.
		measureString1 = "列挙型で定義されている値以外の属性値";
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureCountCurrent = n;
			processElemValue1(jpgisData, ft[n], jxsData, isInputFolder, ci);
		}
	}

	// 地物1個の列挙型の属性値チェック
	private boolean processElemValue1(
			JPGISData jpgisData, JPGISFeature ft, JXSData jxsData,
			boolean isInputFolder, CheckInfo ci) {
		// 地物名に対応するスキーマ定義を探す
		String keyName = ft.getLocalName();
		// A feature with no schema definition is logged through Chk and passes. The method returns
		// true in every case, and the caller ignores the result.
		JXSFeature jxsFeature = jxsData.getJxsElem(keyName);
		if (jxsFeature == null) {
			Chk.wrt("FGDInspectAction::processElemValue1 null jxsFeature "
					+ keyName);
			return true;
		}

		JPGISAttribute[] jtrbt = ft.getAttribute();
		if (jtrbt == null) {
			return true;
		}

		for (int r = 0; r < jtrbt.length; r++) {
			String name = jtrbt[r].getLocalName();
			JXSElem jxsElem = jxsFeature.getJxsElem(name);
			if (jxsElem == null) {
				Chk.wrt("FGDInspectAction::processElemValue1 null jxsElem "
						+ name);
				continue;
			}

			// Only elements whose schema limits the values to an enumeration are checked.
			if (jxsElem.isValueRestricted() == false) {
				// 列挙型の制限がない
				continue;
			}

			String value = jtrbt[r].getTextString();
			// An empty or missing text counts as outside the enumeration.
			if (value == null || value.length() == 0) {
				// 列挙型の制限があるが属性値が空白
				boolean isHidden = AppOpt.hide(consecutive++);
				Point3d point3d = ft.getFirstAliveGeom().createReferPoint();
				String reportString =
						jpgisData.getFileName() + " 地物[" + keyName +
						"]の属性[" + name + "]の値は空白で、" +
						jxsElem.getNameEnumeration() + "での値" +
						jxsElem.getEnumerationValue() + "以外です " +
						Fmt.getCoord(point3d, isHidden);
				// hide sees the serial before the increment and addInfo gets the value after it,
				// so the first finding is judged by serial 0 and listed as 1. The geometry is
				// attached only when the entry is not hidden and the data is the loaded set,
				// because folder input is read only for this run; a hidden entry also gets no
				// point.
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? ft.getFirstAliveGeom() : null,
						isHidden ? null : point3d);
				continue;
			}

			// A non-empty value is listed when isValueMatched rejects it, with the value shown in
			// the message.
			if (jxsElem.isValueMatched(value) == false) {
				boolean isHidden = AppOpt.hide(consecutive++);
				Point3d point3d = ft.getFirstAliveGeom().createReferPoint();
				String reportString =
						jpgisData.getFileName() + " 地物[" + keyName +
						"]の属性[" + name + "]の値[" + value + "]は" +
						jxsElem.getNameEnumeration() + "の値" +
						jxsElem.getEnumerationValue() + "以外です " +
						Fmt.getCoord(point3d, isHidden);
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? ft.getFirstAliveGeom() : null,
						isHidden ? null : point3d);
			}
		}

		return true;
	}

	// 必要な要素の欠落チェック
	private void processLackAttr0(
			JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci) {
		LandReport landReport = appMediator.getLandReport();
		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		JXSData jxsData = jpgisData.getJxsData();
		if (jxsData == null) {
			landReport.report(Reportable.REPORT, jpgisData.getFileName() +
					"にはスキーマの情報がありません");
			return;
		}

		// The schema lookup is repeated only when the feature name differs from the previous
		// feature's name, so runs of features with the same name reuse aBackref.
		String prevKeyName = null;
		String[] aBackref = null;
		measureString1 = "必要な要素が欠けている地物";
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureCountCurrent = n;
			String keyName = ft[n].getLocalName();
			if (prevKeyName == null || prevKeyName.compareTo(keyName) != 0) {
				prevKeyName = keyName;
				// 地物名が変わったときだけスキーマ定義を探す
				JXSFeature jxsFeature = jxsData.getJxsElem(prevKeyName);
				if (jxsFeature == null) {
					Chk.wrt("FGDInspectAction::processLackAttr1 null jxsFeature "
							+ prevKeyName);
					continue;
				}
				aBackref = jxsFeature.getIndispensable();
			}
			// When there is no indispensable list, nothing is required of the feature.
			if (aBackref == null) {
				continue;
			}

			processLackAttr1(jpgisData, ft[n], aBackref, isInputFolder, ci);
		}
	}

	// 地物1個の必要な要素の欠落チェック
	private boolean processLackAttr1(
			JPGISData jpgisData, JPGISFeature ft, String[] aBackref,
			boolean isInputFolder, CheckInfo ci) {
		String keyName = ft.getLocalName();
		JPGISAttribute[] jtrbt = ft.getAttribute();

		// Each required name is searched for linearly among the feature's attributes; a feature
		// without attributes lacks every required name.
		for (int r = 0; r < aBackref.length; r++) {
			// 必須要素が地物にあるか
			boolean isExist = false;
			if (jtrbt != null) {
				for (int s = 0; s < jtrbt.length; s++) {
					String attrName = jtrbt[s].getLocalName();
					if (aBackref[r].compareTo(attrName) == 0) {
						isExist = true;
						break;
					}
				}
			}

			if (isExist == false) {
				boolean isHidden = AppOpt.hide(consecutive++);
				// The feature ID is added to the message when the feature has one.
				String fid = ft.getStringID();
				Point3d point3d = ft.getFirstAliveGeom().createReferPoint();
				String reportString =
						jpgisData.getFileName() + " 地物[" + keyName + "]" +
						(fid != null ? "(ID=" + fid + ")" : "") +
						"に属性[" + aBackref[r] + "]がありません " +
						Fmt.getCoord(point3d, isHidden);
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? ft.getFirstAliveGeom() : null,
						isHidden ? null : point3d);
			}
		}

		return true;
	}

	// 同一地物IDまたは同一UUID
	private void processFeatureID(boolean isFeatureID, boolean isSameUUID,
			JPGISData jpgisData, boolean isInputFolder, CheckInfo ci) {
		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		// このファイル用のセットを追加する
		incrementHashSet(jpgisData.getFileName(), ft.length);

		// This file's new slot is the last one, and the search below includes it, so a value
		// repeated inside the same file is also found and names this file. For example, if fid A
		// is in file 1 and again in file 2, file 1 is reported; a second A later in file 2 also
		// reports file 1, because the earliest slot holding A wins.
		measureString1 = "同一地物ID";
		measureCountAll = ft.length;

		for (int n = 0; n < ft.length; n++) {
			measureCountCurrent = n;

			if (isFeatureID == true) {
				// The Japanese element is tried first, and the short one only when the Japanese
				// one is missing.
				JPGISAttribute jpgisAttribute =
						ft[n].getAttributeByLocalName("地物ID");
				if (jpgisAttribute == null) {
					jpgisAttribute =
							ft[n].getAttributeByLocalName("fid");
				}
				if (jpgisAttribute != null) {
					String fid = jpgisAttribute.getTextString();
					if (fid != null && fid.length() > 0) {
						// これまでのファイルの地物IDと重複しているか調べる
						for (int r = 0; r < hashSetFeatureID.length; r++) {
							if (hashSetFeatureID[r].contains(fid) == true) {
								String keyName = ft[n].getLocalName();

								boolean isHidden = AppOpt.hide(consecutive++);
								Point3d point3d = ft[n].getFirstAliveGeom().createReferPoint();
								String reportString =
										jpgisData.getFileName() + " 地物[" + keyName +
										"]の地物ID[" + (isHidden ? "###" : fid) +
										"]と同じ地物IDが" + fileNameID[r] +
										"にあります " +
										Fmt.getCoord(point3d, isHidden);
								ci.addInfo(
										consecutive,
										reportString,
										!isHidden && !isInputFolder ?
												ft[n].getFirstAliveGeom() : null,
										isHidden ? null : point3d);
								// Only the first file holding the value is reported, so one
								// feature gives at most one ID finding.
								break;
							}
						}

						// The value is added even when it was a duplicate, so every later
						// occurrence is listed too.
						hashSetFeatureID[hashSetFeatureID.length - 1].add(fid);
					}
				}
			}

			if (isSameUUID == true) {
				String uuid = ft[n].getStringUUID();
				if (uuid != null && uuid.length() > 0) {
					// これまでのファイルのUUIDと重複しているか調べる
					for (int r = 0; r < hashSetUUID.length; r++) {
						if (hashSetUUID[r].contains(uuid) == true) {
							String keyName = ft[n].getLocalName();

							boolean isHidden = AppOpt.hide(consecutive++);
							Point3d point3d = ft[n].getFirstAliveGeom().createReferPoint();
							String reportString =
									jpgisData.getFileName() + " 地物[" + keyName +
									"]のuuid[" + (isHidden ? "###" : uuid) +
									"]と同じuuidが" + fileNameID[r] +
									"にあります " +
									Fmt.getCoord(point3d, isHidden);
							ci.addInfo(
									consecutive,
									reportString,
									!isHidden && !isInputFolder ?
											ft[n].getFirstAliveGeom() : null,
									isHidden ? null : point3d);
							break;
						}
					}

					// The UUID sets fill the same way; both kinds of set get a slot per file even
					// when only one option is on.
					hashSetUUID[hashSetUUID.length - 1].add(uuid);
				}
			}
		}
	}

	// 出典メタデータなしのときは編集実施フラグがtrue以外
	private void processMatchMetaEdited(int typeIndex, JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		// Types 0 to 3 and 28 to 30 are not checked; any index outside 0 to 32 is logged and
		// skipped.
		switch (typeIndex) {
		case 0: case 1: case 2: case 3:
		case 28: case 29: case 30:
			return;

		case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
		case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19:
		case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27:
		case 31: case 32:
			break;

		default :
			ErrorLog.println(
					"FGDInspectAction::processMatchMetaEdited unknown type=" +
					typeIndex);
			return;
		}

		if (jpgisData == null) {
			return;
		}

		String reportDirection = jpgisData.getFileName();
		measureString0 = reportDirection +
				" 出典メタデータと編集実施フラグの組み合わせ";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		// Counting restarts here because processSingle does not reset it for this check.
		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = reportDirection + " " +
					n + "/" + ft.length;
			measureCountCurrent = n;

			// 出典メタデータが設定されているか調べる
			String metadata = null;
			JPGISAttribute jtrbtMetadata =
					ft[n].getAttributeByLocalName(ATTR_SOURCE_META_DATA);
			if (jtrbtMetadata != null) {
				metadata = jtrbtMetadata.getTextString();
			}

			// A feature with non-empty source metadata passes whatever its flag says.
			if (metadata != null && metadata.length() > 0) {
				// 出典メタデータが設定されているときはチェックしない
				continue;
			}

			// 編集実施フラグが1またはtrue以外
			String edited = null;
			JPGISAttribute jtrbtEdited =
					ft[n].getAttributeByLocalName(ATTR_EDITED_FLAG);
			if (jtrbtEdited != null) {
				edited = jtrbtEdited.getTextString();
			}
			// Without metadata, the flag must read "1" or "true" in any case: "TRUE" passes, while
			// "0", "false", empty text or a missing flag element are all listed.
			if (edited == null ||
				(edited.compareTo("1") != 0 &&
				 edited.compareToIgnoreCase("true") != 0)) {
				boolean isHidden = AppOpt.hide(consecutive++);
				JPGISGeom source = ft[n].getFirstAliveGeom();
				Point3d point3d = source.createReferPoint();
				String reportString = reportDirection +
						" 出典メタデータが設定されていないのに編集実施フラグがTrue以外 " +
						Fmt.getCoord(point3d, isHidden);
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? source : null,
						isHidden ? null : point3d);
			}
			// A cancel returns before the summary line, so a canceled file has no count.
			if (measureCanceled == true) {
				return;
			}
		}

		// 結果報告
		oneSrcOverlap.add("論理一貫性 : " + reportDirection +
				" 出典メタデータが設定されていないのに編集実施フラグがTrue以外の地物の数=" +
				consecutive);
	}

	// 標高値の小数点以下桁数が3以上
	private void processAltitude3(int typeIndex, JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		// Only types 4 and 5 are checked.
		switch (typeIndex) {
		case 4: case 5:
			break;

		case 0: case 1: case 2: case 3:
		case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
		case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21:
		case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29:
		case 30: case 31: case 32:
			return;

		default :
			ErrorLog.println(
					"FGDInspectAction::processAltitude3 unknown type=" +
					typeIndex);
			return;
		}

		if (jpgisData == null) {
			return;
		}

		String reportDirection = jpgisData.getFileName();
		measureString0 = reportDirection +
				" 標高値の小数点以下桁数が3以上";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = reportDirection + " " +
					n + "/" + ft.length;
			measureCountCurrent = n;

			// 標高値を調べる
			JPGISAttribute jtrbtAltitude =
					ft[n].getAttributeByLocalName(ATTR_ALTITUDE);
			if (jtrbtAltitude != null) {
				String strAltitude = jtrbtAltitude.getTextString();
				if (strAltitude != null && strAltitude.length() != 0) {
					// Counts the characters after the first dot, trailing zeros included: "1.230"
					// gives 3 and is listed, while text without a dot is never listed.
					int dotHead = strAltitude.indexOf('.');
					if (dotHead >= 0) {
						int digitPlace = strAltitude.length() - dotHead - 1;
						if (digitPlace >= DIGIT_PLACE) {
							boolean isHidden = AppOpt.hide(consecutive++);
							JPGISGeom source = ft[n].getFirstAliveGeom();
							Point3d point3d = source.createReferPoint();
							String reportString = reportDirection +
									" 標高値の小数点以下桁数が3以上 桁数=" +
									digitPlace + " " +
									Fmt.getCoord(point3d, isHidden);
							ci.addInfo(
									consecutive,
									reportString,
									!isHidden && !isInputFolder ? source : null,
									isHidden ? null : point3d);
						}
						if (measureCanceled == true) {
							return;
						}
					}
				}
			}
		}

		// 結果報告
		oneSrcOverlap.add("論理一貫性 : " + reportDirection +
				" 標高値の小数点以下桁数が3以上の数=" + consecutive);
	}

	// 名称が改行を含む
	private void processNameHasReturn(int typeIndex, JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		// Only the types listed here are checked for names; the others return without a summary.
		switch (typeIndex) {
		case 6: case 8: case 10: case 14: case 15: case 16: case 17: case 18:
		case 19: case 20: case 21: case 22: case 24: case 25: case 26: case 27:
		case 31: case 32:
			break;

		case 0: case 1: case 2: case 3: case 4: case 5:
		case 7: case 9: case 11: case 12: case 13: case 23:
		case 28: case 29: case 30:
			return;

		default :
			ErrorLog.println(
					"FGDInspectAction::processNameHasReturn unknown type=" +
					typeIndex);
			return;
		}

		if (jpgisData == null) {
			return;
		}

		String reportDirection = jpgisData.getFileName();
		measureString0 = reportDirection + " 名称が改行を含む";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = reportDirection + " " +
					n + "/" + ft.length;
			measureCountCurrent = n;

			// 名称を調べる
			JPGISAttribute jtrbtName =
					ft[n].getAttributeByLocalName(ATTR_NAME);
			if (jtrbtName != null) {
				String name = jtrbtName.getTextString();
				if (name != null && name.length() != 0) {
					// Only a line feed is searched for. The position is shown counting from 1, so
					// for a name of A, B, line feed, C, indexOf gives 2 and the message says
					// character 3.
					int indexOf = name.indexOf('\n');
					if (indexOf >= 0) {
						boolean isHidden = AppOpt.hide(consecutive++);
						JPGISGeom source = ft[n].getFirstAliveGeom();
						Point3d point3d = source.createReferPoint();
						String reportString = reportDirection +
								" 名称[" + name + "](全文字数=" +
								name.length() + ")の" + (indexOf + 1) +
								"文字目が改行です " +
								Fmt.getCoord(point3d, isHidden);
						ci.addInfo(
								consecutive,
								reportString,
								!isHidden && !isInputFolder ? source : null,
								isHidden ? null : point3d);
						if (measureCanceled == true) {
							return;
						}
					}
				}
			}
		}

		// 結果報告
		oneSrcOverlap.add("論理一貫性 : " + reportDirection +
				" 改行を含む名称の数=" + consecutive);
	}

	// 行政コードが5桁以外
	private void processAdminCode5(int typeIndex, JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		// Only types 2, 6, 8 and 10 are checked.
		switch (typeIndex) {
		case 2: case 6: case 8: case 10:
			break;

		case 0: case 1: case 3: case 4: case 5: case 7: case 9:
		case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18:
		case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26:
		case 27: case 28: case 29: case 30: case 31: case 32:
			return;

		default :
			ErrorLog.println(
					"FGDInspectAction::processAdminCode5 unknown type=" +
					typeIndex);
			return;
		}

		if (jpgisData == null) {
			return;
		}

		String reportDirection = jpgisData.getFileName();
		measureString0 = reportDirection + " 行政コードが5桁以外";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = reportDirection + " " +
					n + "/" + ft.length;
			measureCountCurrent = n;

			// 行政コードを調べる
			JPGISAttribute jtrbtAdminCode =
					ft[n].getAttributeByLocalName(ATTR_ADMIN_CODE);
			if (jtrbtAdminCode != null) {
				String adminCode = jtrbtAdminCode.getTextString();
				if (adminCode != null && adminCode.length() != 0) {
					// The code must be exactly 5 characters long and pass
					// StringUtil.isIntegerNumber: "1310" fails on length and "13a01" on the number
					// test, while an empty or missing code is not listed.
					if (adminCode.length() != 5 ||
							StringUtil.isIntegerNumber(adminCode) == false) {
						boolean isHidden = AppOpt.hide(consecutive++);
						JPGISGeom source = ft[n].getFirstAliveGeom();
						Point3d point3d = source.createReferPoint();
						String reportString = reportDirection +
								" 行政コード[" + adminCode +
								"]が5桁の数値ではありません " +
								Fmt.getCoord(point3d, isHidden);
						ci.addInfo(
								consecutive,
								reportString,
								!isHidden && !isInputFolder ? source : null,
								isHidden ? null : point3d);
						if (measureCanceled == true) {
							return;
						}
					}
				}
			}
		}

		// 結果報告
		oneSrcOverlap.add("論理一貫性 : " + reportDirection +
				" 行政コードが5桁以外の数=" + consecutive);
	}

	// CSVファイルと地物の識別コード・管理番号などがマッチしない
	private void processMatchCodes(int typeIndex, JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		// Every type from 0 to 32 is checked.
		switch (typeIndex) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
		case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
		case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23:
		case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31:
		case 32:
			break;

		default :
			ErrorLog.println(
					"FGDInspectAction::processMatchCodes unknown type=" +
					typeIndex);
			return;
		}

		LandReport landReport = appMediator.getLandReport();
		if (jpgisData == null) {
			return;
		}

		// チェックに必要なCSVファイルを読み込む
		File f = new File(fgdInspectDialog.getMatchCodes());
		CSVData csvData = new CSVData();
		if (csvData.readCsvFile(f.getAbsolutePath(), f.getName(),
				landReport) == false) {
			return;
		}

		int rowCount = csvData.getRowCount();
		if (rowCount <= 1) {
			landReport.report(Reportable.WARNING, f.getAbsolutePath() +
					"にデータ行がありません");
			return;
		}

		// 見出し行の後の、4列とも値がある行だけを使う
		int count = 0;
		String[] tempKeyCode = new String[rowCount - 1];
		String[] tempDivision = new String[rowCount - 1];
		String[] tempProjectNumber = new String[rowCount - 1];
		String[] tempMetadata = new String[rowCount - 1];
		// Row 0 is the header. A data row is used only if its first four columns (key code,
		// division, work number and metadata) are all non-empty, and count keeps the four temp
		// arrays aligned row by row.
		for (int n = 1; n < rowCount; n++) {
			String s0 = csvData.getString(n, 0);
			String s1 = csvData.getString(n, 1);
			String s2 = csvData.getString(n, 2);
			String s3 = csvData.getString(n, 3);
			if (s0 == null || s0.length() <= 0) {
				continue;
			}
			if (s1 == null || s1.length() <= 0) {
				continue;
			}
			if (s2 == null || s2.length() <= 0) {
				continue;
			}
			if (s3 == null || s3.length() <= 0) {
				continue;
			}
			tempKeyCode[count] = s0;
			tempDivision[count] = s1;
			tempProjectNumber[count] = s2;
			tempMetadata[count] = s3;
			count++;
		}

		// 有効データは無い
		if (count == 0) {
			landReport.report(Reportable.WARNING, f.getAbsolutePath() +
					"に有効なデータ行がありません");
			return;
		}

		// 有効データの長さの配列を作る
		String[] checkedKeyCode = Util.changeArraySize(tempKeyCode, count);
		String[] checkedDivision = Util.changeArraySize(tempDivision, count);
		String[] checkedWorkNumber =
				Util.changeArraySize(tempProjectNumber, count);
		String[] checkedMetadata = Util.changeArraySize(tempMetadata, count);

		String reportDirection = jpgisData.getFileName();
		measureString0 = reportDirection +
				" 識別コード・管理番号などの不一致";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = reportDirection + " " +
					n + "/" + ft.length;
			measureCountCurrent = n;

			// reportString collects the problems for this feature. After each stage, non-empty
			// text is listed once and the feature is left, so later stages can rely on non-null
			// values.
			String reportString = "";
			String uuid = ft[n].getStringUUID();
			String fid = null;
			String serviceWorkNumber = null;
			String meta = null;

			// 地物ID
			if (uuid == null || uuid.length() == 0) {
				reportString = reportString + " 要素[地物ID]が空白です";
				uuid = null;
			}
			JPGISAttribute jtrbtFID =
					ft[n].getAttributeByLocalName(ATTR_FEATURE_ID);
			if (jtrbtFID != null) {
				fid = jtrbtFID.getTextString();
				if (fid == null || fid.length() == 0) {
					reportString = reportString + " 要素[地物ID]が空白です";
					fid = null;
				}
			} else {
				reportString = reportString + " 要素[地物ID]がありません";
			}

			// 整備作業番号
			JPGISAttribute jtrbtSWN =
					ft[n].getAttributeByLocalName(ATTR_SERVICE_WORK_NUMBER);
			if (jtrbtSWN != null) {
				serviceWorkNumber = jtrbtSWN.getTextString();
				if (serviceWorkNumber == null || serviceWorkNumber.length() == 0) {
					reportString = reportString + " 要素[整備作業番号]が空白です";
					serviceWorkNumber = null;
				}
			} else {
				reportString = reportString + " 要素[整備作業番号]がありません";
			}

			// 出典メタデータ
			JPGISAttribute jtrbtMetadata =
					ft[n].getAttributeByLocalName(ATTR_SOURCE_META_DATA);
			String orgMeta;
			if (jtrbtMetadata != null) {
				orgMeta = jtrbtMetadata.getTextString();
				if (orgMeta != null && orgMeta.length() != 0) {
					// meta is the text from index 6 onward, as Util.substring returns it; a
					// missing metadata element sets meta to empty, which skips the metadata
					// comparisons below.
					meta = Util.substring(orgMeta, 6, orgMeta.length());
				} else {
					reportString = reportString + " 要素[出典メタデータ]が空白です";
				}
			} else {
				orgMeta = "";
				meta = "";
			}

			if (reportString.length() > 0) {
				boolean isHidden = AppOpt.hide(consecutive++);
				JPGISGeom source = ft[n].getFirstAliveGeom();
				Point3d point3d = source.createReferPoint();
				ci.addInfo(
						consecutive,
						reportDirection + reportString + " " +
						Fmt.getCoord(point3d, isHidden),
						!isHidden && !isInputFolder ? source : null,
						isHidden ? null : point3d);
				continue;
			}

			// The UUID must equal the feature ID text.
			if (uuid.compareTo(fid) != 0) {
				reportString = reportString + " uuid=[" + uuid +
						"]と地物ID=[" + fid + "]が異なります";
			}

			// 地物IDを識別コード部分と管理番号部分に分ける
			String keyCode = null;
			String division = null;
			// The ID must split on hyphens into 5 parts. The key code is part 0 from index 6
			// joined to part 1, the division is parts 2 and 3, and part 4 is not used; for
			// xxxxxxK1-K2-D1-D2-N this gives K1-K2 and D1-D2.
			ArrayList aList = StringUtil.parseAny(fid, "-");
			if (aList.size() != 5) {
				reportString = reportString + " 地物ID=[" + fid +
						"]に4個のハイフンがありません";
			} else {
				String asis0 = (String)aList.get(0);
				String asis1 = (String)aList.get(1);
				String asis2 = (String)aList.get(2);
				String asis3 = (String)aList.get(3);
				keyCode = Util.substring(asis0, 6, asis0.length()) + "-" + asis1;
				division = asis2 + "-" + asis3;
			}

			if (reportString.length() > 0) {
				boolean isHidden = AppOpt.hide(consecutive++);
				JPGISGeom source = ft[n].getFirstAliveGeom();
				Point3d point3d = source.createReferPoint();
				ci.addInfo(
						consecutive,
						reportDirection + reportString + " " +
						Fmt.getCoord(point3d, isHidden),
						!isHidden && !isInputFolder ? source : null,
						isHidden ? null : point3d);
				continue;
			}

			// 識別コード
			boolean isSame = false;
			// Each part is first matched against any CSV row on its own, so the message can say
			// which part is unknown; the four arrays have equal length, so the key code length
			// bounds every loop.
			for (int r0 = 0; r0 < checkedKeyCode.length; r0++) {
				if (keyCode.compareTo(checkedKeyCode[r0]) == 0) {
					isSame = true;
					break;
				}
			}
			if (isSame == false) {
				reportString = reportString + " 地物ID[" + fid +
						"]の識別コード部分がマッチする行がCSVにありません";
			}

			// 管理番号
			isSame = false;
			for (int r1 = 0; r1 < checkedKeyCode.length; r1++) {
				if (division.compareTo(checkedDivision[r1]) == 0) {
					isSame = true;
					break;
				}
			}
			if (isSame == false) {
				reportString = reportString + " 地物ID[" + fid +
						"]の管理番号部分がマッチする行がCSVにありません";
			}

			// 整備作業番号
			isSame = false;
			for (int r2 = 0; r2 < checkedKeyCode.length; r2++) {
				if (serviceWorkNumber.compareTo(checkedWorkNumber[r2]) == 0) {
					isSame = true;
					break;
				}
			}
			if (isSame == false) {
				reportString = reportString + " 整備作業番号=[" +
						serviceWorkNumber +
						"]がマッチする行がCSVにありません";
			}

			// 出典メタデータ
			if (meta != null && meta.length() > 0) {
				// Metadata is compared only when the feature carries it.
				isSame = false;
				for (int r3 = 0; r3 < checkedKeyCode.length; r3++) {
					if (meta.compareTo(checkedMetadata[r3]) == 0) {
						isSame = true;
						break;
					}
				}
				if (isSame == false) {
					reportString = reportString + " 出典メタデータ=[" +
							orgMeta +
							"]がマッチする行がCSVにありません";
				}
			}

			if (reportString.length() > 0) {
				boolean isHidden = AppOpt.hide(consecutive++);
				JPGISGeom source = ft[n].getFirstAliveGeom();
				Point3d point3d = source.createReferPoint();
				ci.addInfo(
						consecutive,
						reportDirection + reportString + " " +
						Fmt.getCoord(point3d, isHidden),
						!isHidden && !isInputFolder ? source : null,
						isHidden ? null : point3d);
				continue;
			}

			// 組み合わせが同じ行にあるか調べる
			isSame = false;
			// Even when each part appears somewhere in the CSV, all of them must appear together
			// on one row; empty metadata matches any row.
			for (int r = 0; r < checkedKeyCode.length; r++) {
				if (keyCode.compareTo(checkedKeyCode[r]) == 0 &&
					division.compareTo(checkedDivision[r]) == 0 &&
					serviceWorkNumber.compareTo(checkedWorkNumber[r]) == 0 &&
					(meta == null || meta.length() == 0 ||
					meta.compareTo(checkedMetadata[r]) == 0)) {
					isSame = true;
					break;
				}
			}

			if (isSame == false) {
				boolean isHidden = AppOpt.hide(consecutive++);
				JPGISGeom source = ft[n].getFirstAliveGeom();
				Point3d point3d = source.createReferPoint();
				ci.addInfo(
						consecutive,
						reportDirection +
						" 識別コード・管理番号などの組み合わせがマッチする行がCSVにありません uuid=[" +
						uuid + "] 地物ID=[" + fid +
						"] 整備作業番号=[" + serviceWorkNumber +
						"] 出典メタデータ=[" + meta + "] " +
						Fmt.getCoord(point3d, isHidden),
						!isHidden && !isInputFolder ? source : null,
						isHidden ? null : point3d);
			}
			if (measureCanceled == true) {
				return;
			}
		}

		// 結果報告
		oneSrcOverlap.add("論理一貫性 : " + reportDirection +
				" 識別コード・管理番号などの不一致の数=" + consecutive);
	}

	// ファイル1個分のHashSetを追加する
	private void incrementHashSet(String fileNameID0, int length) {
		// The first call creates one-slot arrays, and later calls copy into arrays one slot
		// longer. The feature count is the new sets' initial capacity, and the three arrays always
		// keep equal length.
		if (hashSetFeatureID == null) {
			hashSetFeatureID = new HashSet[1];
			hashSetUUID = new HashSet[1];
			fileNameID = new String[1];
			hashSetFeatureID[0] = new HashSet(length);
			hashSetUUID[0] = new HashSet(length);
			fileNameID[0] = fileNameID0;
		} else {
			HashSet[] temp0 = new HashSet[hashSetFeatureID.length + 1];
			HashSet[] temp1 = new HashSet[hashSetFeatureID.length + 1];
			String[] t = new String[hashSetFeatureID.length + 1];
			System.arraycopy(hashSetFeatureID, 0,
					temp0, 0, hashSetFeatureID.length);
			System.arraycopy(hashSetUUID, 0,
					temp1, 0, hashSetFeatureID.length);
			System.arraycopy(fileNameID, 0,
					t, 0, hashSetFeatureID.length);
			temp0[hashSetFeatureID.length] =
					new HashSet(length);
			temp1[hashSetFeatureID.length] =
					new HashSet(length);
			t[hashSetFeatureID.length] =
					fileNameID0;
			hashSetFeatureID = temp0;
			hashSetUUID = temp1;
			fileNameID = t;
		}
	}

	// 面の境界が他の種別の線の上にのっているか調べる
	private void processOverlap0(
			boolean isLine, // 真の場合は線分同士で比較する
			String source, // 面の種別名
			String target0, // 線の種別名
			String target1, // 線の種別名(null可)
			String target2, // 線の種別名(null可)
			JPGISData[] jpgisDataBase, // 面のファイル群
			JPGISData[] jpgisDataTest0, // target0のファイル群
			JPGISData[] jpgisDataTest1, // target1のファイル群
			JPGISData[] jpgisDataTest2, // target2のファイル群
			boolean isInputFolder, // ソースが別ファイルならtrue
			boolean isSameType, // 同じ種別の線だけを対象にする場合はtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList oneMultiOverlap) { // 結果のレポート行(共有)
		// Returns without a summary when there is no area data, or when neither of the first two
		// line groups exists; a third group alone is not enough.
		if (jpgisDataBase == null) {
			return;
		}

		if (jpgisDataTest0 == null &&
			jpgisDataTest1 == null) {
			return;
		}

		measureString0 = source + " ポリゴン化チェック";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		// The count starts at zero for each call and becomes the single summary line at the end.
		consecutive = 0;

		// Lines of all the given types go into one tile, so a boundary point may lie on any of
		// them.
		CheckSegmentTile plainTestTile = createCheckSegmentTile(
				jpgisDataTest0,
				jpgisDataTest1,
				jpgisDataTest2);
		if (plainTestTile == null) {
			return;
		}

		// Reused for every lookup: getOnSegment fills it with the segments found, which
		// hasSameType then reads.
		ArrayList workList = new ArrayList(100);

		for (int q = 0; q < jpgisDataBase.length; q++) {
			JPGISFeature[] jpgisFeature = jpgisDataBase[q].getFeatureArrayAlive();
			if (jpgisFeature == null) {
				continue;
			}
			String fileName = jpgisDataBase[q].getFileName();

			measureString1 = jpgisDataBase[q].getFileName();
			measureCountAll = jpgisFeature.length;

			for (int r = 0; r < jpgisFeature.length; r++) {
				measureString1 = fileName + " " + r + "/" +
						jpgisFeature.length;
				measureCountCurrent = r;

				JPGISGeom[] geom = jpgisFeature[r].getJpgisGeomsAlive();
				if (geom == null) {
					continue;
				}

				for (int s = 0; s < geom.length; s++) {
					// Only curves are tested, and processOverlap1 lists at most one finding per
					// curve.
					if (geom[s] instanceof JPGISCurve) {
						processOverlap1(
								isLine,
								source,
								target0,
								target1,
								target2,
								(JPGISCurve)geom[s],
								plainTestTile,
								isInputFolder,
								isSameType,
								ci,
								workList);
					}
				}
				if (measureCanceled == true) {
					return;
				}
			}
		}

		// 結果報告
		oneMultiOverlap.add("位相一貫性 : " + source + "について" + target0 +
				(target1 != null ? "・" + target1 : "") +
				(target2 != null ? "・" + target2 : "") +
				"上にのっていない箇所 = " + consecutive);
	}

	// 曲線1本が線の上にのっているか調べる(最初のエラーだけ報告する)
	private void processOverlap1(
			boolean isLine, // 真の場合は線分同士で比較する
			String source, // 面の種別名
			String target0, // 線の種別名
			String target1, // 線の種別名(null可)
			String target2, // 線の種別名(null可)
			JPGISCurve jpgisCurve, // 面の曲線
			CheckSegmentTile tile, // 線を登録したタイル
			boolean isInputFolder, // ソースが別ファイルならtrue
			boolean isSameType, // 同じ種別の線だけを対象にする場合はtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList workList) { // 作業用
		int vertexSize = jpgisCurve.size();
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();
		double[] z = jpgisCurve.getZ();

		String typeName = null;
		// The area's own type value is needed only when lines of the same type are required.
		if (isSameType == true) {
			JPGISAttribute typeMark =
					jpgisCurve.getJpgisFeature().getAttributeByLocalName(ATTR_TYPE);
			if (typeMark != null) {
				typeName = typeMark.getTextString();
			}
		}

		// 線分同士で一致するか調べる
		if (isLine == true) {
			// In segment mode, each consecutive vertex pair must match a registered segment. The
			// first mismatch is listed at its midpoint, whose z is kept when both ends share it
			// and averaged otherwise, and the curve is then left.
			int currentIndex = 0;
			for (int r = 1; r < vertexSize; r++) {
				if (tile.hasSameSegment(
						x[currentIndex], y[currentIndex],
						x[r], y[r], false) == false) {
					double meanX = (x[currentIndex] + x[r]) / 2.0;
					double meanY = (y[currentIndex] + y[r]) / 2.0;
					double meanZ = (z[currentIndex] == z[r] ? z[currentIndex] :
							(z[currentIndex] + z[r]) / 2.0);

					boolean isHidden = AppOpt.hide(consecutive++);
					Point3d point3d = new Point3d(meanX, meanY, meanZ);
					String reportString = source + "の線分は" +
							target0 +
							(target1 != null ? "・" + target1 : "") +
							(target2 != null ? "・" + target2 : "") +
							"の線分と一致しません " +
							Fmt.getCoord(point3d, isHidden);
					ci.addInfo(
							consecutive,
							reportString,
							!isHidden && !isInputFolder ? jpgisCurve : null,
							isHidden ? null : point3d);
					return;
				}
				currentIndex++;
			}
			return;
		}

		// 構成点が線上にのっているか調べる
		for (int r = 0; r < vertexSize; r++) {
			// In vertex mode, a vertex with no segment under it, or with only segments of another
			// type when isSameType is set, is the curve's one finding; in the second case the
			// message adds the same-type wording.
			int onSegment = tile.getOnSegment(x[r], y[r], workList);
			boolean isDifferentType = false;
			if (isSameType && onSegment > 0 &&
					hasSameType(typeName, workList) == false) {
				onSegment = 0;
				isDifferentType = true;
			}
			if (onSegment == 0) {
				boolean isHidden = AppOpt.hide(consecutive++);
				Point3d point3d = new Point3d(x[r], y[r], z[r]);
				String reportString = source + "の点は" +
						(isDifferentType ? "同じ種別の" : "") + target0 +
						(target1 != null ? "・" + target1 : "") +
						(target2 != null ? "・" + target2 : "") +
						"の線上にのっていません " +
						Fmt.getCoord(point3d, isHidden);
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? jpgisCurve : null,
						isHidden ? null : point3d);
				return;
			}
		}

		// 線分の中点が線上にのっているか調べる
		int currentIndex = 0;
		// Midpoints catch segments whose ends sit on lines but whose middle leaves them: (0,0) and
		// (10,0) may lie on two different lines, yet (5,0) must also lie on one.
		for (int r = 1; r < vertexSize; r++) {
			double meanX = (x[currentIndex] + x[r]) / 2.0;
			double meanY = (y[currentIndex] + y[r]) / 2.0;

			int onSegment = tile.getOnSegment(meanX, meanY, workList);
			boolean isDifferentType = false;
			if (isSameType && onSegment > 0 &&
					hasSameType(typeName, workList) == false) {
				onSegment = 0;
				isDifferentType = true;
			}
			if (onSegment == 0) {
				double meanZ = (z[currentIndex] == z[r] ? z[currentIndex] :
						(z[currentIndex] + z[r]) / 2.0);

				boolean isHidden = AppOpt.hide(consecutive++);
				Point3d point3d = new Point3d(meanX, meanY, meanZ);
				String reportString = source + "の線分の中点は" +
						(isDifferentType ? "同じ種別の" : "") + target0 +
						(target1 != null ? "・" + target1 : "") +
						(target2 != null ? "・" + target2 : "") +
						"の線上にのっていません " +
						Fmt.getCoord(point3d, isHidden);
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? jpgisCurve : null,
						isHidden ? null : point3d);
				return;
			}

			currentIndex++;
		}
	}

	// 検索された線分の地物に同じ種別のものがあるか
	private boolean hasSameType(String typeName, ArrayList workList) {
		// Two empty or missing type values count as the same; otherwise the texts are compared
		// ignoring case. The source of each found segment is cast to a curve.
		boolean ret = false;

		int countWork = workList.size();
		for (int s = 0; s < countWork; s++) {
			Segment3p anyItem = (Segment3p)workList.get(s);
			JPGISCurve jpgisCurve = (JPGISCurve)anyItem.getSource();
			JPGISAttribute typeNameMark =
					jpgisCurve.getJpgisFeature().getAttributeByLocalName(ATTR_TYPE);
			String aTypeName = null;
			if (typeNameMark != null) {
				aTypeName = typeNameMark.getTextString();
			}

			if (typeName == null || typeName.length() == 0) {
				if (aTypeName == null || aTypeName.length() == 0) {
					ret = true;
					break;
				}
			} else {
				if (aTypeName != null) {
					if (typeName.compareToIgnoreCase(aTypeName) == 0) {
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	// CheckSegmentTileをJPGISDataから作る
	private CheckSegmentTile createCheckSegmentTile(JPGISData[] jpgisData0,
			JPGISData[] jpgisData1, JPGISData[] jpgisData2) {
		// The extent is the union of all bounding boxes and the vertex count is the sum over all
		// files; together they size the tile.
		int jpgisDataVertexSize = 0;
		Rect3d jpgisDataExtent = new Rect3d();

		// 範囲と頂点数を計算する
		if (jpgisData0 != null) {
			for (int s = 0; s < jpgisData0.length; s++) {
				jpgisDataExtent.union(jpgisData0[s].getBoundingBox());
				jpgisDataVertexSize += jpgisData0[s].getVertexCount();
			}
		}
		if (jpgisData1 != null) {
			for (int s = 0; s < jpgisData1.length; s++) {
				jpgisDataExtent.union(jpgisData1[s].getBoundingBox());
				jpgisDataVertexSize += jpgisData1[s].getVertexCount();
			}
		}
		if (jpgisData2 != null) {
			for (int s = 0; s < jpgisData2.length; s++) {
				jpgisDataExtent.union(jpgisData2[s].getBoundingBox());
				jpgisDataVertexSize += jpgisData2[s].getVertexCount();
			}
		}
		// If no group has any vertices, no tile is made, and the callers then skip their check.
		if (jpgisDataVertexSize == 0) {
			return null;
		}

		Rect2d extent2d = new Rect2d(jpgisDataExtent.minX, jpgisDataExtent.minY,
				jpgisDataExtent.maxX, jpgisDataExtent.maxY);
		CheckSegmentTile plainTestTile = new CheckSegmentTile(
				extent2d, jpgisDataVertexSize, SEGMENT_PER_TILE);

		// 線を登録する
		if (jpgisData0 != null) {
			for (int q = 0; q < jpgisData0.length; q++) {
				// Each file sends its polylines into the tile.
				jpgisData0[q].sendPolylineToProcessor(plainTestTile);
			}
		}
		if (jpgisData1 != null) {
			for (int q = 0; q < jpgisData1.length; q++) {
				jpgisData1[q].sendPolylineToProcessor(plainTestTile);
			}
		}
		if (jpgisData2 != null) {
			for (int q = 0; q < jpgisData2.length; q++) {
				jpgisData2[q].sendPolylineToProcessor(plainTestTile);
			}
		}

		return plainTestTile;
	}

	// 行政区画界線と町字界線の線分が互いに一致するか調べる
	private void processAdmCommBdry0(
			String source, // 行政区画界線の種別名
			String target, // 町字界線の種別名
			JPGISData[] jpgisData0, // 行政区画界線のファイル群
			JPGISData[] jpgisData1, // 町字界線のファイル群
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList crossLine) { // 結果のレポート行(共有)
		// Both boundary groups are needed. Unlike processOverlap1, every mismatching segment is
		// listed, and each direction gets its own count and summary line.
		if (jpgisData0 == null || jpgisData1 == null) {
			return;
		}

		measureString0 = source + " 行政区画界線と町字界線の線分不一致";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		consecutive = 0;

		// 行政区画界線が町字界線の上にのっているか調べる
		CheckSegmentTile plainTestTile = createCheckSegmentTile(
				jpgisData1, null, null);
		// Administrative boundary segments are tested against a tile of community boundaries.
		if (plainTestTile == null) {
			return;
		}

		for (int q = 0; q < jpgisData0.length; q++) {
			JPGISFeature[] jpgisFeature = jpgisData0[q].getFeatureArrayAlive();
			if (jpgisFeature == null) {
				continue;
			}
			String fileName = jpgisData0[q].getFileName();

			measureString1 = jpgisData0[q].getFileName();
			measureCountAll = jpgisFeature.length;

			for (int r = 0; r < jpgisFeature.length; r++) {
				measureString1 = fileName + " " + r + "/" +
						jpgisFeature.length;
				measureCountCurrent = r;

				JPGISGeom[] geom = jpgisFeature[r].getJpgisGeomsAlive();
				if (geom == null) {
					continue;
				}

				for (int s = 0; s < geom.length; s++) {
					if (geom[s] instanceof JPGISCurve) {
						processAdmCommBdry1(
								source,
								target,
								(JPGISCurve)geom[s],
								null,
								plainTestTile,
								isInputFolder,
								ci);
					}
				}
				if (measureCanceled == true) {
					return;
				}
			}
		}

		// 結果報告
		crossLine.add("位相一貫性 : " + source + "について" + target +
				"上にのっていない線分の数 = " + consecutive);

		// 大字・町・丁目界以外の町字界線が行政区画界線の上にのっているか調べる
		consecutive = 0;
		// The second pass swaps the roles: community boundary segments are tested against a tile
		// of administrative boundaries.
		CheckSegmentTile plainTestTile1 = createCheckSegmentTile(
				jpgisData0, null, null);
		if (plainTestTile1 == null) {
			return;
		}

		for (int q = 0; q < jpgisData1.length; q++) {
			JPGISFeature[] jpgisFeature = jpgisData1[q].getFeatureArrayAlive();
			if (jpgisFeature == null) {
				continue;
			}
			String fileName = jpgisData1[q].getFileName();

			measureString1 = jpgisData1[q].getFileName();
			measureCountAll = jpgisFeature.length;

			for (int r = 0; r < jpgisFeature.length; r++) {
				measureString1 = fileName + " " + r + "/" +
						jpgisFeature.length;
				measureCountCurrent = r;

				// A community line without a type value, or of the kind in TYPE_NAME_COMM_COMM, is
				// not tested in this direction.
				JPGISAttribute typeMark =
						jpgisFeature[r].getAttributeByLocalName(ATTR_TYPE);
				if (typeMark == null) {
					continue;
				}
				String typeName = typeMark.getTextString();
				if (typeName == null || typeName.length() == 0) {
					continue;
				}
				if (typeName.compareTo(TYPE_NAME_COMM_COMM) == 0) {
					continue;
				}

				JPGISGeom[] geom = jpgisFeature[r].getJpgisGeomsAlive();
				if (geom == null) {
					continue;
				}

				for (int s = 0; s < geom.length; s++) {
					if (geom[s] instanceof JPGISCurve) {
						processAdmCommBdry1(
								source,
								target,
								(JPGISCurve)geom[s],
								typeName,
								plainTestTile1,
								isInputFolder,
								ci);
					}
				}
				if (measureCanceled == true) {
					return;
				}
			}
		}

		// 結果報告
		crossLine.add("位相一貫性 : " + target + "の大字・町・丁目界以外について" +
				source + "上にのっていない線分の数 = " + consecutive);
	}

	// 曲線1本の各線分が他方の線分と一致するか調べる
	private void processAdmCommBdry1(
			String source, // 行政区画界線の種別名
			String target, // 町字界線の種別名
			JPGISCurve jpgisCurve, // 調べる曲線
			String typeName, // 町字界線の種別(行政区画界線を調べるときはnull)
			CheckSegmentTile plainTestTile, // 比較相手の線を登録したタイル
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci) { // エラー診断情報(共有)
		int vertexSize = jpgisCurve.size();
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();
		double[] z = jpgisCurve.getZ();

		int currentIndex = 0;
		// Every segment that matches no segment in the other tile is listed, at its x and y
		// midpoint and with the z of its first end.
		for (int r = 1; r < vertexSize; r++) {
			if (plainTestTile.hasSameSegment(
					x[currentIndex], y[currentIndex],
					x[r], y[r], false) == false) {
				boolean isHidden = AppOpt.hide(consecutive++);
				Point3d point3d = new Point3d((x[currentIndex] + x[r]) / 2.0,
						(y[currentIndex] + y[r]) / 2.0, z[currentIndex]);
				String reportString;
				if (typeName == null) {
					reportString = source + "の線分は" + target +
							"の線分と一致していません " +
							Fmt.getCoord(point3d, isHidden);
				} else {
					reportString = target + "の" + typeName + "の線分は" +
							source + "の線分と一致していません " +
							Fmt.getCoord(point3d, isHidden);
				}
				ci.addInfo(
						consecutive,
						reportString,
						!isHidden && !isInputFolder ? jpgisCurve : null,
						isHidden ? null : point3d);
			}
			currentIndex++;
		}
	}

	// 行政区画外の地物を報告する
	private void processOutAdm(
			int typeIndex, // 種別インデックス
			JPGISData jpgisData, // 調べるファイル
			TriPointTile[] tinTile1, // 行政区画のTIN
			CheckSegmentTile ccTile1, // 行政区画の境界線
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList ooTrfmAdmMain) { // 結果のレポート行(共有)
		// Only types enabled for this check are tested, each with its own distance taken from the
		// dialog.
		if (fgdInspectDialog.isOutType(typeIndex) == false) {
			return;
		}

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		double dangerGap = fgdInspectDialog.getOutType(typeIndex);
		Point3d workPoint = new Point3d();
		// The count restarts for each file, giving one summary line per file.
		consecutive = 0;

		measureString0 = "行政区画外 " + jpgisData.getFileName();
		measureString1 = null;
		measureCountAll = ft.length;
		for (int r = 0; r < ft.length; r++) {
			measureCountCurrent = r;

			JPGISGeom[] geom = ft[r].getJpgisGeomsAlive();
			if (geom == null) {
				continue;
			}

			for (int s = 0; s < geom.length; s++) {
				if (geom[s] instanceof JPGISCurve) {
					JPGISCurve jpgisCurve = (JPGISCurve)geom[s];

					int vertexSize = jpgisCurve.size();
					double[] x = jpgisCurve.getX();
					double[] y = jpgisCurve.getY();
					double[] z = jpgisCurve.getZ();

					// 1点でも行政区画内にあればよい
					boolean isInside = false;
					// A curve counts as inside when any one vertex is inside a triangulated area
					// or within the distance of its boundary; only a curve with every vertex
					// outside is listed, at its first vertex.
					for (int k = 0; k < vertexSize; k++) {
						if (isInsideTin(x[k], y[k], tinTile1, ccTile1,
								dangerGap, workPoint) == true) {
							isInside = true;
							break;
						}
					}

					if (isInside == false) {
						boolean isHidden = AppOpt.hide(consecutive++);
						Point3d point3d = new Point3d(x[0], y[0], z[0]);
						String reportString = "行政区画外の線 " +
								jpgisData.getFileName() + " " +
								Fmt.getCoord(point3d, isHidden);
						ci.addInfo(
								consecutive,
								reportString,
								!isHidden && !isInputFolder ? jpgisCurve : null,
								isHidden ? null : point3d);
						// One finding per feature: the feature's remaining geometries are skipped.
						break;
					}
				} else if (geom[s] instanceof JPGISPoint) {
					// A point outside is listed, which also ends this feature's scan.
					JPGISPoint jpgisPoint = (JPGISPoint)geom[s];
					if (isInsideTin(jpgisPoint.getCoordX(), jpgisPoint.getCoordY(),
							tinTile1, ccTile1, dangerGap, workPoint) == false) {
						boolean isHidden = AppOpt.hide(consecutive++);
						Point3d point3d = new Point3d(
								jpgisPoint.getCoordX(),
								jpgisPoint.getCoordY(),
								jpgisPoint.getCoordZ());
						String reportString = "行政区画外の点 " +
								jpgisData.getFileName() + " " +
								Fmt.getCoord(point3d, isHidden);
						ci.addInfo(
								consecutive,
								reportString,
								!isHidden && !isInputFolder ? jpgisPoint : null,
								isHidden ? null : point3d);
						break;
					}
				}
			}
		}

		// 結果報告
		ooTrfmAdmMain.add("行政区画外 : " + jpgisData.getFileName() +
				" = " + consecutive);
	}

	// 線と相手の線の交差を調べる
	private void processBuildRoadIntersection0(String source,
			JPGISData[] jpgisData, // 調べる線のファイル群
			JPGISData[] jpgisDataEdge, // 交差する側の線のファイル群
			boolean isIgnoreInvisible, // 可視フラグが0の地物を無視する場合はtrue
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList crossLine) { // 結果のレポート行(共有)
		if (jpgisData == null || jpgisDataEdge == null) {
			return;
		}
		measureString0 = source;
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		consecutive = 0;

		// 交差する側の線をタイルに登録する
		Rect3d jpgisDataExtent = new Rect3d();

		int jpgisDataVertexSize = 0;
		// Only the lines on the crossed side go into the tile, sized by their combined extent and
		// summed vertex count; sendPolylineToProcessor also receives the invisible-feature option.
		for (int s = 0; s < jpgisDataEdge.length; s++) {
			jpgisDataExtent.union(jpgisDataEdge[s].getBoundingBox());
			jpgisDataVertexSize += jpgisDataEdge[s].getVertexCount();
		}

		Rect2d extent2d = new Rect2d(jpgisDataExtent.minX, jpgisDataExtent.minY,
				jpgisDataExtent.maxX, jpgisDataExtent.maxY);
		CheckSegmentTile plainTestTile = new CheckSegmentTile(
				extent2d, jpgisDataVertexSize, RECT_PER_TILE);

		for (int q = 0; q < jpgisDataEdge.length; q++) {
			jpgisDataEdge[q].sendPolylineToProcessor(
					plainTestTile,
					isIgnoreInvisible);
		}

		// One result object is reused for every segment query.
		Point4s intersection = new Point4s();

		for (int q = 0; q < jpgisData.length; q++) {
			JPGISFeature[] jpgisFeature = jpgisData[q].getFeatureArrayAlive();
			if (jpgisFeature == null) {
				continue;
			}
			String fileName = jpgisData[q].getFileName();

			measureString1 = fileName;
			measureCountAll = jpgisFeature.length;

			for (int r = 0; r < jpgisFeature.length; r++) {
				measureString1 = fileName + " " + r + "/" +
						jpgisFeature.length;
				measureCountCurrent = r;

				// 可視フラグが0の地物は無視する
				if (isIgnoreInvisible == true) {
					// With the option on, features whose visibility flag text is exactly "0" are
					// left out of the tested side; a feature with no flag is kept.
					JPGISAttribute vis =
							jpgisFeature[r].getAttributeByLocalName("可視フラグ");
					if (vis != null) {
						String visValue = vis.getTextString();
						if (visValue != null &&
							visValue.compareTo("0") == 0) {
							continue;
						}
					}
				}

				JPGISGeom[] geom = jpgisFeature[r].getJpgisGeomsAlive();
				if (geom == null) {
					continue;
				}

				for (int s = 0; s < geom.length; s++) {
					if (geom[s] instanceof JPGISCurve) {
						processBuildRoadIntersection1(
								source,
								(JPGISCurve)geom[s],
								plainTestTile,
								isInputFolder,
								ci,
								intersection);
					}
				}
			}
		}

		// 結果報告
		crossLine.add(source + " = " + consecutive);
	}

	// 曲線1本の交差を調べる(最初の交差だけ報告する)
	private void processBuildRoadIntersection1(
			String reportDirection, // 検査名
			JPGISCurve jpgisCurve, // 調べる曲線
			CheckSegmentTile plainTestTile, // 交差する側の線を登録したタイル
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			Point4s intersection) { // 再利用
		int vertexSize = jpgisCurve.size();
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();

		int currentIndex = 0;
		for (int r = 1; r < vertexSize; r++) {
			// Each segment asks the tile for its nearest crossing; the first real crossing ends
			// the curve, so there is one finding per curve.
			boolean isData = plainTestTile.getNearestIntersection(
					x[currentIndex], y[currentIndex],
					x[r], y[r],
					false,
					null,
					intersection);
			if (isData == true) {
				// 接しているだけなら交差としない
				JPGISCurve oldEdge = (JPGISCurve)intersection.getSource();
				// A place where the two lines only touch is not a finding; the crossed line is
				// taken from the result's source as a curve.
				boolean hasCoincide = Geom2d.isTouch(
						intersection.x, intersection.y, vertexSize, x, y,
						oldEdge.size(), oldEdge.getX(), oldEdge.getY(),
						true);

				if (hasCoincide == false) {
					boolean isHidden = AppOpt.hide(consecutive++);
					Point3d point3d = new Point3d(
							intersection.x, intersection.y, intersection.z);
					String fileA = jpgisCurve.getJpgisFeature().
							getJpgisData().getFileName();
					String reportString = reportDirection + " " +
							fileA + " " +
							Fmt.getCoord(point3d, isHidden);
					ci.addInfo(
							consecutive,
							reportString,
							!isHidden && !isInputFolder ? jpgisCurve : null,
							isHidden ? null : point3d);
					return;
				}
			}
			currentIndex++;
		}
	}

	// 閉じた曲線ごとのTINを面積の順に作る
	private TriPointTile[] createTriPointTile(JPGISData[] jpgisData) {
		if (jpgisData == null) {
			return null;
		}

		// Only closed curves with positive area are collected; curves with zero or negative area
		// get no TIN.
		ArrayList areaList = new ArrayList(1000);
		for (int q = 0; q < jpgisData.length; q++) {
			JPGISFeature[] ft = jpgisData[q].getFeatureArrayAlive();
			if (ft == null) {
				continue;
			}
			for (int r = 0; r < ft.length; r++) {
				JPGISGeom[] geom = ft[r].getJpgisGeomsAlive();
				if (geom == null) {
					continue;
				}
				for (int s = 0; s < geom.length; s++) {
					if (geom[s] instanceof JPGISCurve) {
						JPGISCurve jpgisCurve = (JPGISCurve)geom[s];
						if (jpgisCurve.isClosed()) {
							double area = jpgisCurve.getArea2D();
							if (area > 0.0) {
								areaList.add(new SortDouble(area, jpgisCurve));
							}
						}
					}
				}
			}
		}

		int countArea = areaList.size();
		if (countArea == 0) {
			return null;
		}
		Object[] sorted = areaList.toArray();
		// Sorted by SortDouble's ordering on the area, which sets the order in which isInsideTin
		// tries the tiles.
		Arrays.sort(sorted);

		ArrayList tileList = new ArrayList(countArea);
		measureString0 = "行政区画外検査のためのデータ構造作成";
		measureString1 = null;
		measureCountAll = countArea;
		for (int n = 0; n < countArea; n++) {
			measureCountCurrent = n;
			JPGISCurve jpgisCurve = (JPGISCurve)((SortDouble)sorted[n]).getObject();
			// A TIN is built from each curve's x and y; curves for which createLoopTIN returns
			// null are dropped, and if none are left the method returns null.
			TriPointTile tinTile = TINUtil.createLoopTIN(jpgisCurve.size(),
					jpgisCurve.getX(), jpgisCurve.getY(), null, null, 0.0);
			if (tinTile != null) {
				tileList.add(tinTile);
			}
		}
		if (tileList.isEmpty()) {
			return null;
		}

		Object[] tiles = tileList.toArray();
		TriPointTile[] tinTiles = new TriPointTile[tiles.length];
		System.arraycopy(tiles, 0, tinTiles, 0, tiles.length);
		return tinTiles;
	}

	// 点がTINの内側か、境界線から閾値以内にあればtrue
	private boolean isInsideTin(double x, double y, TriPointTile[] tinTiles,
			CheckSegmentTile ccTile, double dangerGap, Point3d workPoint) {
		// Each tile's rectangle is tested before its triangles, so a point far away costs only the
		// rectangle test.
		for (int n = 0; n < tinTiles.length; n++) {
			if (!tinTiles[n].getWholeRect2d().isOutside(x, y) &&
					tinTiles[n].isInTriangle(x, y)) {
				return true;
			}
		}

		// Otherwise the nearest boundary point within the square extending the distance on each
		// side is measured: with distance 1.0 and point (10,10), a nearest point at (10.6,10.8)
		// lies exactly 1.0 away and counts as inside.
		if (ccTile != null && ccTile.pickNearest(x - dangerGap, y - dangerGap,
				x + dangerGap, y + dangerGap, workPoint) != null) {
			double dx = workPoint.x - x;
			double dy = workPoint.y - y;
			if (Math.sqrt(dx * dx + dy * dy) <= dangerGap) {
				return true;
			}
		}
		return false;
	}

	// 種別に該当するデータをメモリ上またはファイルから得る
	private JPGISData[] getJpgisData(int typeIndex, JPGISData[] jpgisData,
			File[] inputFiles) {
		// Loaded data is only selected by type. Folder data is read the same way as in the
		// process2 loop, and running out of memory or finding no readable file gives null.
		if (jpgisData != null) {
			return FGDSetup.selectMatchXml(typeIndex, jpgisData);
		}

		File[] typeFiles = FGDSetup.selectMatchXml(typeIndex, inputFiles);
		if (typeFiles == null) {
			return null;
		}

		ArrayList dataList = new ArrayList(typeFiles.length);
		try {
			for (int r = 0; r < typeFiles.length; r++) {
				measureString0 = typeFiles[r].getAbsolutePath();
				JPGISData tempJPGISData = JPGISReadAction.process4(
						typeFiles[r],
						null, null,
						fgdInspectDialog.isTransform(),
						fgdInspectDialog.getCoordNumber(),
						new String[] { "標高値", "alti" },
						true, false, false,
						appMediator);
				if (tempJPGISData != null) {
					dataList.add(tempJPGISData);
				}
			}
		} catch (OutOfMemoryError error) {
			System.gc();
			appMediator.showWarningDialog(MENU_NAME,
					FGDSetup.getTypeNameJ(typeIndex) +
					"のリードはメモリ不足により中断します");
			return null;
		}

		int dataSize = dataList.size();
		if (dataSize == 0) {
			return null;
		}
		JPGISData[] typeJPGISData = new JPGISData[dataSize];
		for (int r = 0; r < dataSize; r++) {
			typeJPGISData[r] = (JPGISData)dataList.get(r);
		}
		return typeJPGISData;
	}

	// 自己交差
	private void processSelfIntersection0(JPGISData jpgisData, double clearance,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " 自己交差";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		consecutive = 0;

		JPGISCurve[] curves = jpgisData.getCurveArray();
		if (curves == null) {
			return;
		}

		ArrayList workList = new ArrayList();
		// Distances are compared squared to avoid square roots; the count restarts for each file.
		double clearance2 = clearance * clearance;
		int countCurve = curves.length;
		measureCountAll = countCurve;
		for (int n = 0; n < countCurve; n++) {
			measureCountCurrent = n;
			processSelfIntersection1(curves[n], clearance2, isInputFolder,
					fileName, ci, workList);
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName + " 自己交差の数=" + consecutive);
	}

	// 曲線1本の自己交差(開いた曲線の端点近くの交差は除く)
	private void processSelfIntersection1(JPGISCurve jpgisCurve, double clearance2,
			boolean isInputFolder, String fileName, CheckInfo ci,
			ArrayList workList) {
		// Found points are kept per curve, so the same crossing is listed once per curve.
		workList.clear();
		int vertexSize = jpgisCurve.size();
		// A curve with fewer than 4 vertices cannot hold two segments that share no vertex.
		if (vertexSize < 4) {
			return;
		}
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();
		double[] z = jpgisCurve.getZ();

		int a0 = 0;
		for (int a1 = 1; a1 < vertexSize; a1++) {
			if (!Geom2d.isSame(x[a0], y[a0], x[a1], y[a1])) {
				// Segment a0-a1 is compared with every later segment starting at a1+1, which skips
				// its direct neighbour; zero-length segments are skipped on both sides.
				int b0 = a1 + 1;
				for (int b1 = a1 + 2; b1 < vertexSize; b1++) {
					// The extra test skips the first candidate when its start repeats a1, because
					// it then touches segment a0-a1 just as a neighbour would.
					if (!Geom2d.isSame(x[b0], y[b0], x[b1], y[b1])
							&& (b0 != a1 + 1 || !Geom2d.isSame(x[b0], y[b0], x[a1], y[a1]))
							&& Geom2d.getIntersection(x[a0], y[a0], x[a1], y[a1],
									x[b0], y[b0], x[b1], y[b1])) {
						// getIntersection leaves its results in Geom2d's static fields, so they
						// are read right after the call.
						double parameterS = Geom2d.parameterS;
						double parameterT = Geom2d.parameterT;

						// 閉じた曲線の始点と終点の接続は除く
						if (parameterS != 0.0 || parameterT != 1.0 || a0 != 0 ||
								b1 != vertexSize - 1) {
							// The one crossing skipped is the start of the first segment meeting
							// the end of the last, where a closed curve joins itself.
							double intersectionX = Geom2d.intersectionX;
							double intersectionY = Geom2d.intersectionY;
							// The elevation is interpolated along segment a0-a1 using parameterS.
							double elevation = Geom3d.calcElevation(z[a0], z[a1], parameterS);

							boolean isNearEnd = false;
							// On open curves, crossings closer than the clearance to either end
							// are ignored.
							if (!jpgisCurve.isClosed()) {
								double dx0 = intersectionX - x[0];
								double dy0 = intersectionY - y[0];
								if (dx0 * dx0 + dy0 * dy0 < clearance2) {
									isNearEnd = true;
								} else {
									double dx1 = intersectionX - x[vertexSize - 1];
									double dy1 = intersectionY - y[vertexSize - 1];
									if (dx1 * dx1 + dy1 * dy1 < clearance2) {
										isNearEnd = true;
									}
								}
							}

							if (isNearEnd == false) {
								// 同じ交点は一度だけ報告する
								boolean isFound = false;
								// A linear scan over the points already listed for this curve.
								int countWork = workList.size();
								for (int k = 0; k < countWork; k++) {
									Point3d found = (Point3d)workList.get(k);
									if (Geom2d.isSame(found.x, found.y,
											intersectionX, intersectionY)) {
										isFound = true;
									}
								}
								if (isFound == false) {
									Point3d point3d = new Point3d(intersectionX,
											intersectionY, elevation);
									workList.add(point3d);
									boolean isHidden = AppOpt.hide(consecutive++);
									ci.addInfo(
											consecutive,
											fileName + " 自己交差 " +
											Fmt.getCoord(point3d, isHidden),
											!isHidden && !isInputFolder ? jpgisCurve : null,
											isHidden ? null : point3d);
								}
							}
						}
					}
					b0++;
				}
			}
			a0++;
		}
	}

	// とげ
	private void processSharp0(JPGISData jpgisData, double angle, double length,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " とげ";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		consecutive = 0;

		JPGISCurve[] curves = jpgisData.getCurveArray();
		if (curves == null) {
			return;
		}

		// The angle must be below pi and its half-angle sine positive, so an angle of 0, a
		// negative angle or an angle of pi or more is logged and nothing is checked.
		if (Math.abs(angle) >= Math.PI) {
			ErrorLog.println("FGDInspectCheckAction::processSharp0 angleRadian=" + angle);
			return;
		}
		double sinValue = Math.sin(angle / 2.0);
		if (sinValue <= 0.0) {
			ErrorLog.println("FGDInspectCheckAction::processSharp0 sinValue=" + sinValue);
			return;
		}

		// 両側の線分がこの長さより長ければとげとしない
		double limit = length / 2.0 / sinValue;
		// limit is the side length at which two sides meeting at the threshold angle have ends
		// exactly length apart. For 30 degrees and length 1, sin 15 degrees is about 0.2588, limit
		// about 1.932 and limit2 about 3.73, and 2 x 1.932 x 0.2588 is 1.0.
		double limit2 = limit * limit;
		measureCountAll = curves.length;
		for (int n = 0; n < curves.length; n++) {
			measureCountCurrent = n;
			processSharp1(curves[n], angle, limit2, isInputFolder, fileName, ci);
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName + " とげの数=" + consecutive);
	}

	// 曲線1本のとげ
	private void processSharp1(JPGISCurve jpgisCurve, double angle, double limit2,
			boolean isInputFolder, String fileName, CheckInfo ci) {
		int vertexSize = jpgisCurve.size();
		if (vertexSize < 3) {
			return;
		}
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();
		double[] z = jpgisCurve.getZ();
		boolean isClosed = jpgisCurve.isClosed();

		// prevLength2 holds the squared length of the segment before p1 and is updated at each
		// step, so each length is computed only once.
		double dx0 = x[0] - x[1];
		double dy0 = y[0] - y[1];
		double prevLength2 = dx0 * dx0 + dy0 * dy0;
		int p0 = 0;
		int p1 = 1;
		int p2 = 2;
		// On a closed curve p2 wraps to 1 after the end, so the closing vertex is tested as the
		// corner between the last and first segments; an open curve stops when p2 passes the end.
		while (p1 < vertexSize) {
			if (p2 >= vertexSize) {
				if (!isClosed) {
					return;
				}
				p2 = 1;
			}
			double dx = x[p2] - x[p1];
			double dy = y[p2] - y[p1];
			double nextLength2 = dx * dx + dy * dy;
			// A vertex is skipped when both neighbouring segments exceed the limit; otherwise its
			// angle decides.
			if (prevLength2 > limit2 && nextLength2 > limit2) {
				prevLength2 = nextLength2;
			} else {
				prevLength2 = nextLength2;
				// A repeated neighbouring point gives no angle, so the vertex is skipped.
				if (!Geom2d.isSame(x[p0], y[p0], x[p1], y[p1]) &&
						!Geom2d.isSame(x[p1], y[p1], x[p2], y[p2])) {
					double vertexAngle = Geom2d.getAngle(x[p0], y[p0],
							x[p1], y[p1], x[p2], y[p2]);
					// Listed when the angle on either side is not above the threshold: with 30
					// degrees, 20 or 340 degrees are listed and 90 is not; the negated tests also
					// list a NaN angle.
					if (!(vertexAngle > angle) || !(Math.PI * 2.0 - vertexAngle > angle)) {
						Point3d point3d = new Point3d(x[p1], y[p1], z[p1]);
						boolean isHidden = AppOpt.hide(consecutive++);
						ci.addInfo(
								consecutive,
								fileName + " トゲ " + Fmt.getCoord(point3d, isHidden),
								!isHidden && !isInputFolder ? jpgisCurve : null,
								isHidden ? null : point3d);
					}
				}
			}
			p0++;
			p1++;
			p2++;
		}
	}

	// スイッチバック
	private void processSwitchback0(JPGISData jpgisData, double angle,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " スイッチバック";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		consecutive = 0;

		JPGISCurve[] curves = jpgisData.getCurveArray();
		if (curves == null) {
			return;
		}

		measureCountAll = curves.length;
		for (int n = 0; n < curves.length; n++) {
			measureCountCurrent = n;
			processSwitchback1(curves[n], angle, isInputFolder, fileName, ci);
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName +
				" スイッチバックの数=" + consecutive);
	}

	// 曲線1本のスイッチバック(連続する2つの角が逆向きに鋭い)
	private void processSwitchback1(JPGISCurve jpgisCurve, double angle,
			boolean isInputFolder, String fileName, CheckInfo ci) {
		int vertexSize = jpgisCurve.size();
		if (vertexSize < 4) {
			return;
		}
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();
		double[] z = jpgisCurve.getZ();
		boolean isClosed = jpgisCurve.isClosed();

		// prevAngle is the angle at vertex 1; each step computes the angle at the next vertex and
		// compares the two.
		double prevAngle = Geom2d.getAngle(x[0], y[0], x[1], y[1], x[2], y[2]);
		int p0 = 0;
		int p1 = 1;
		int p2 = 2;
		int p3 = 3;
		while (p1 < vertexSize) {
			// On closed curves the indexes past the end wrap to the start; an open curve stops
			// once p3 would pass its end.
			if (p1 == vertexSize - 2) {
				if (!isClosed) {
					return;
				}
				p2 = 0;
				p3 = 1;
			}
			if (p1 == vertexSize - 1) {
				if (!isClosed) {
					return;
				}
				p2 = 1;
				p3 = 2;
			}
			double nextAngle = Geom2d.getAngle(x[p1], y[p1], x[p2], y[p2], x[p3], y[p3]);
			// Any zero-length segment among the three skips this pair, but prevAngle still
			// advances.
			if (!Geom2d.isSame(x[p0], y[p0], x[p1], y[p1]) &&
					!Geom2d.isSame(x[p1], y[p1], x[p2], y[p2]) &&
					!Geom2d.isSame(x[p2], y[p2], x[p3], y[p3])) {
				// A switchback is a sharp angle followed by a sharp angle the other way: with 30
				// degrees, 20 degrees at p1 and 345 degrees at p2 (2 pi minus 345 degrees is 15)
				// are listed at p1.
				if (prevAngle <= angle && Math.PI * 2.0 - nextAngle <= angle ||
						nextAngle <= angle && Math.PI * 2.0 - prevAngle <= angle) {
					Point3d point3d = new Point3d(x[p1], y[p1], z[p1]);
					boolean isHidden = AppOpt.hide(consecutive++);
					ci.addInfo(
							consecutive,
							fileName + " スイッチバック " + Fmt.getCoord(point3d, isHidden),
							!isHidden && !isInputFolder ? jpgisCurve : null,
							isHidden ? null : point3d);
				}
				prevAngle = nextAngle;
			} else {
				prevAngle = nextAngle;
			}
			p0++;
			p1++;
			p2++;
			p3++;
		}
	}

	// 微小線分
	private void processShortSegment0(JPGISData jpgisData, double length,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " 微小線分";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		consecutive = 0;

		JPGISCurve[] curves = jpgisData.getCurveArray();
		if (curves == null) {
			return;
		}

		// The threshold is squared so segments compare without square roots.
		double length2 = length * length;
		int countCurve = curves.length;
		measureCountAll = countCurve;
		for (int n = 0; n < countCurve; n++) {
			measureCountCurrent = n;
			processShortSegment1(curves[n], length2, isInputFolder, fileName, ci);
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName + " 微小線分の数=" + consecutive);
	}

	// 曲線1本の微小線分
	private void processShortSegment1(JPGISCurve jpgisCurve, double length2,
			boolean isInputFolder, String fileName, CheckInfo ci) {
		int vertexSize = jpgisCurve.size();
		// Curves with fewer than 2 vertices have no segment.
		if (vertexSize < 1) {
			return;
		}
		double[] x = jpgisCurve.getX();
		double[] y = jpgisCurve.getY();
		double[] z = jpgisCurve.getZ();
		if (vertexSize < 2) {
			return;
		}

		int currentIndex = 0;
		for (int r = 1; r < vertexSize; r++) {
			double dx = x[r] - x[currentIndex];
			double dy = y[r] - y[currentIndex];
			double segment2 = dx * dx + dy * dy;
			// A segment not longer than the threshold is listed at its end vertex with its length
			// in centimetres to 3 decimals, so 0.005 m prints as 0.500cm; the negated test also
			// lists NaN lengths.
			if (!(segment2 > length2)) {
				Point3d point3d = new Point3d(x[r], y[r], z[r]);
				boolean isHidden = AppOpt.hide(consecutive++);
				ci.addInfo(
						consecutive,
						fileName + " 微小線分 長さ" +
						Fmt.fmt(Math.sqrt(segment2) * 100.0, 3) + "cm" +
						Fmt.getCoord(point3d, isHidden),
						!isHidden && !isInputFolder ? jpgisCurve : null,
						isHidden ? null : point3d);
			}
			currentIndex++;
		}
	}

	// 微小ポリゴン
	private void processSmallPolygon(JPGISData jpgisData, double area,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		if (jpgisData == null) {
			return;
		}
		// Files without surfaces are skipped without a summary.
		if (!jpgisData.hasSurface()) {
			return;
		}

		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " 微小ポリゴン";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = fileName + " " + n + "/" + ft.length;
			measureCountCurrent = n;

			if (ft[n].hasSurface()) {
				double featureArea = ft[n].getArea2D();
				// A feature is listed when its 2D area is below the threshold or is not a number.
				if (!(featureArea >= area)) {
					boolean isHidden = AppOpt.hide(consecutive++);
					JPGISGeom source = ft[n].getFirstAliveGeom();
					Point3d point3d = source.createReferPoint();
					ci.addInfo(
							consecutive,
							fileName + " 微小ポリゴン 面積=" + Fmt.fmt(featureArea, 3) +
							" " + Fmt.getCoord(point3d, isHidden),
							!isHidden && !isInputFolder ? source : null,
							isHidden ? null : point3d);
					if (measureCanceled == true) {
						return;
					}
				}
			}
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName + " 微小ポリゴンの数=" + consecutive);
	}

	// 二重取得
	private void processDuplicateMain(int typeIndex, JPGISData[] jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList crossMain) {
		String typeName = FGDSetup.getTypeNameJ(typeIndex);
		measureString0 = typeName + " 二重取得";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		consecutive = 0;

		// The features of all files of the type are taken together, so duplicates across files are
		// found.
		JPGISFeature[] ft = JPGISData.getFeatureArrayAlive(jpgisData);
		if (ft == null || ft.length == 0) {
			return;
		}

		// The curve pass and the point pass each run only when that kind of geometry exists.
		boolean hasCurve = false;
		boolean hasPoint = false;
		for (int n = 0; n < ft.length; n++) {
			if (!hasCurve && ft[n].hasJpgisCurve()) {
				hasCurve = true;
			}
			if (!hasPoint && ft[n].hasJpgisPoint()) {
				hasPoint = true;
			}
		}

		// The extent covers every file's bounding box and sizes both RectCheckers.
		Rect2d extent = new Rect2d();
		for (int q = 0; q < jpgisData.length; q++) {
			extent.expand(jpgisData[q].getBoundingBox());
		}

		// 報告済みの形状
		HashSet reported = new HashSet(100);
		// reported is shared by both passes, so a geometry already listed in one pair is not
		// listed again.
		if (hasCurve) {
			processDuplicatePoly0(jpgisData, ft, extent, isInputFolder, typeName,
					ci, reported);
		}
		if (hasPoint) {
			processDuplicatePoint0(jpgisData, ft, extent, isInputFolder, typeName,
					ci, reported);
		}
		crossMain.add("二重取得 : " + typeName + " = " + consecutive);
	}

	// 曲線の二重取得
	private void processDuplicatePoly0(JPGISData[] jpgisData, JPGISFeature[] ft,
			Rect2d extent, boolean isInputFolder, String typeName,
			CheckInfo ci, HashSet reported) {
		// 同一地物内の二重取得
		for (int n = 0; n < ft.length; n++) {
			// Within one feature, each pair of curves is compared once, and every matching pair is
			// listed at the second curve.
			if (ft[n] != null && ft[n].getJpgisGeomsSizeAlive() >= 2) {
				JPGISGeom[] geom = ft[n].getJpgisGeomsAlive();
				for (int s = 0; s < geom.length - 1; s++) {
					if (geom[s] instanceof JPGISCurve) {
						JPGISCurve curve0 = (JPGISCurve)geom[s];
						for (int t = s + 1; t < geom.length; t++) {
							if (geom[t] instanceof JPGISCurve) {
								JPGISCurve curve1 = (JPGISCurve)geom[t];
								if (Geom2d.isSameFull(curve0.size(), curve0.getX(),
										curve0.getY(), curve1.size(),
										curve1.getX(), curve1.getY(), true)) {
									boolean isHidden = AppOpt.hide(consecutive++);
									Point3d point3d = curve1.createReferPoint();
									ci.addInfo(
											consecutive,
											typeName + " 同一地物内で二重取得 " +
											Fmt.getCoord(point3d, isHidden),
											!isHidden && !isInputFolder ? curve1 : null,
											isHidden ? null : point3d);
								}
							}
						}
					}
				}
			}
		}

		// 地物間の二重取得
		Rect2d extentCopy = (Rect2d)extent.clone();
		// A copy of the extent is passed. Feature bounding boxes are indexed so that only features
		// whose boxes meet are compared.
		RectChecker rectChecker = new RectChecker(extentCopy, ft.length, RECT_PER_TILE);
		for (int n = 0; n < ft.length; n++) {
			if (ft[n] != null && ft[n].hasJpgisCurve()) {
				Rect2d rect2d = ft[n].getBoundingBox();
				rectChecker.addRect(rect2d.minX, rect2d.minY,
						rect2d.maxX, rect2d.maxY, ft[n]);
			}
		}

		ArrayList workList = new ArrayList(1000);
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureCountCurrent = n;
			if (ft[n] != null && ft[n].hasJpgisCurve()) {
				Rect2d rect2d = ft[n].getBoundingBox();
				int countWork = rectChecker.getRectByRectangle(rect2d.minX,
						rect2d.minY, rect2d.maxX, rect2d.maxY, workList);
				if (countWork != 0) {
					for (int k = 0; k < countWork; k++) {
						JPGISFeature other = (JPGISFeature)((Rect2s)workList.get(k)).getSource();
						// Each pair is visited from both sides; the reported set stops the second
						// visit from listing it again.
						if (other != ft[n]) {
							processDuplicatePoly1(ft[n], other, isInputFolder,
									typeName, ci, reported);
						}
					}
					continue;
				}
				// Every such feature was added to the index, so a zero result is logged rather
				// than compared.
				ErrorLog.println("FGDInspectCheckAction::processDuplicatePoly0 zero rectSize");
			}
		}
	}

	// 地物2個の曲線の二重取得
	private void processDuplicatePoly1(JPGISFeature ft0, JPGISFeature ft1,
			boolean isInputFolder, String typeName, CheckInfo ci, HashSet reported) {
		JPGISGeom[] geom0 = ft0.getJpgisGeomsAlive();
		JPGISGeom[] geom1 = ft1.getJpgisGeomsAlive();
		for (int s = 0; s < geom0.length; s++) {
			if (geom0[s] instanceof JPGISCurve) {
				JPGISCurve curve0 = (JPGISCurve)geom0[s];
				for (int t = 0; t < geom1.length; t++) {
					if (geom1[t] instanceof JPGISCurve) {
						JPGISCurve curve1 = (JPGISCurve)geom1[t];
						if (Geom2d.isSameFull(curve0.size(), curve0.getX(), curve0.getY(),
								curve1.size(), curve1.getX(), curve1.getY(), true)) {
							// 外周と内周が接するだけの面同士は二重取得としない
							if (curve0.isSurface() && curve1.isSurface()) {
								// Two matching rings are listed only when both have positive area;
								// an outer ring matching another feature's inner ring (areas +5
								// and -5), or two inner rings, are passed over.
								double area0 = curve0.getArea2D();
								double area1 = curve1.getArea2D();
								if (area0 <= 0.0 && area1 >= 0.0 ||
										area0 >= 0.0 && area1 <= 0.0 ||
										area0 <= 0.0 && area1 <= 0.0) {
									continue;
								}
							}
							// Both curves are marked, and the finding is placed at the second.
							if (!reported.contains(curve0) && !reported.contains(curve1)) {
								reported.add(curve0);
								reported.add(curve1);
								boolean isHidden = AppOpt.hide(consecutive++);
								Point3d point3d = curve1.createReferPoint();
								ci.addInfo(
										consecutive,
										typeName + " 二重取得 " +
										Fmt.getCoord(point3d, isHidden),
										!isHidden && !isInputFolder ? curve1 : null,
										isHidden ? null : point3d);
							}
						}
					}
				}
			}
		}
	}

	// 点の二重取得
	private void processDuplicatePoint0(JPGISData[] jpgisData, JPGISFeature[] ft,
			Rect2d extent, boolean isInputFolder, String typeName,
			CheckInfo ci, HashSet reported) {
		// Point boxes are widened by the map tolerance on all sides, so nearby points fall into
		// each other's search.
		double tolerance = Geom2d.getMapTolerance049();
		Rect2d extentCopy = (Rect2d)extent.clone();
		RectChecker rectChecker = new RectChecker(extentCopy, ft.length, RECT_PER_TILE);
		for (int n = 0; n < ft.length; n++) {
			if (ft[n] != null && ft[n].hasJpgisPoint()) {
				Rect2d rect2d = ft[n].getBoundingBox();
				rectChecker.addRect(rect2d.minX - tolerance, rect2d.minY - tolerance,
						rect2d.maxX + tolerance, rect2d.maxY + tolerance, ft[n]);
			}
		}

		ArrayList workList = new ArrayList(1000);
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureCountCurrent = n;
			if (ft[n] != null && ft[n].hasJpgisPoint()) {
				Rect2d rect2d = ft[n].getBoundingBox();
				int countWork = rectChecker.getRectByRectangle(rect2d.minX - tolerance,
						rect2d.minY - tolerance, rect2d.maxX + tolerance,
						rect2d.maxY + tolerance, workList);
				if (countWork != 0) {
					for (int k = 0; k < countWork; k++) {
						JPGISFeature other = (JPGISFeature)((Rect2s)workList.get(k)).getSource();
						if (other != ft[n]) {
							processDuplicatePoint1(ft[n], other, isInputFolder,
									typeName, ci, reported);
						}
					}
					continue;
				}
				ErrorLog.println("FGDInspectCheckAction::processDuplicatePoint0 zero rectSize");
			}
		}
	}

	// 地物2個の点の二重取得
	private void processDuplicatePoint1(JPGISFeature ft0, JPGISFeature ft1,
			boolean isInputFolder, String typeName, CheckInfo ci, HashSet reported) {
		JPGISGeom[] geom0 = ft0.getJpgisGeomsAlive();
		JPGISGeom[] geom1 = ft1.getJpgisGeomsAlive();
		for (int s = 0; s < geom0.length; s++) {
			if (geom0[s] instanceof JPGISPoint) {
				JPGISPoint point0 = (JPGISPoint)geom0[s];
				for (int t = 0; t < geom1.length; t++) {
					if (geom1[t] instanceof JPGISPoint) {
						JPGISPoint point1 = (JPGISPoint)geom1[t];
						// Two points count as one when Geom2d.isSame, with its flag set, says so
						// and neither was listed before.
						if (Geom2d.isSame(point0.getCoordX(), point0.getCoordY(),
								point1.getCoordX(), point1.getCoordY(), true) &&
								!reported.contains(point0) && !reported.contains(point1)) {
							reported.add(point0);
							reported.add(point1);
							boolean isHidden = AppOpt.hide(consecutive++);
							Point3d point3d = point1.createReferPoint();
							ci.addInfo(
									consecutive,
									typeName + " 二重取得(点) " +
									Fmt.getCoord(point3d, isHidden),
									!isHidden && !isInputFolder ? point1 : null,
									isHidden ? null : point3d);
						}
					}
				}
			}
		}
	}

	// ポリゴンの始点終点不一致
	private void processPolygonInitTerm(JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		if (jpgisData == null) {
			return;
		}
		if (!jpgisData.hasSurface()) {
			return;
		}

		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " ポリゴンの始点終点不一致";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = fileName + " " + n + "/" + ft.length;
			measureCountCurrent = n;

			JPGISGeom[] geom = ft[n].getJpgisGeomsAlive();
			if (geom == null) {
				continue;
			}
			for (int s = 0; s < geom.length; s++) {
				if (geom[s] instanceof JPGISCurve) {
					JPGISCurve jpgisCurve = (JPGISCurve)geom[s];
					if (jpgisCurve.isSurface()) {
						int vertexSize = jpgisCurve.size();
						double[] x = jpgisCurve.getX();
						double[] y = jpgisCurve.getY();
						double[] z = jpgisCurve.getZ();
						// Start and end must be exactly equal in x, y and z. The message gives
						// their 3D distance, so a start of (0,0,0) and an end of (3,4,0) read 5.0.
						if (x[0] != x[vertexSize - 1] || y[0] != y[vertexSize - 1] ||
								z[0] != z[vertexSize - 1]) {
							double dx = x[vertexSize - 1] - x[0];
							double dy = y[vertexSize - 1] - y[0];
							double dz = z[vertexSize - 1] - z[0];
							double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
							boolean isHidden = AppOpt.hide(consecutive++);
							// The marked point comes from the feature's first alive geometry,
							// while the attached geometry is the ring itself.
							Point3d point3d = ft[n].getFirstAliveGeom().createReferPoint();
							ci.addInfo(
									consecutive,
									fileName +
									" ポリゴンの始点終点不一致 始点と終点の距離=" +
									distance + " " + Fmt.getCoord(point3d, isHidden),
									!isHidden && !isInputFolder ? jpgisCurve : null,
									isHidden ? null : point3d);
						}
					}
				}
			}
			if (measureCanceled == true) {
				return;
			}
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName +
				" ポリゴンの始点終点不一致の数=" + consecutive);
	}

	// ポリゴンの構成点数が3点以下
	private void processPolygonVertex(JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		if (jpgisData == null) {
			return;
		}
		if (!jpgisData.hasSurface()) {
			return;
		}

		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " ポリゴンの構成点数が3点以下";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = fileName + " " + n + "/" + ft.length;
			measureCountCurrent = n;

			JPGISGeom[] geom = ft[n].getJpgisGeomsAlive();
			if (geom == null) {
				continue;
			}
			for (int s = 0; s < geom.length; s++) {
				if (geom[s] instanceof JPGISCurve) {
					JPGISCurve jpgisCurve = (JPGISCurve)geom[s];
					if (jpgisCurve.isSurface()) {
						// 重複点を除いた点数で数える
						Polyline3d polyline3d = new Polyline3d(jpgisCurve.size(),
								jpgisCurve.getX(), jpgisCurve.getY(), jpgisCurve.getZ());
						// Points are counted after removeSamePoint, and a ring with 3 or fewer is
						// listed with its count.
						polyline3d.removeSamePoint();
						int vertexSize = polyline3d.size();
						if (vertexSize <= 3) {
							boolean isHidden = AppOpt.hide(consecutive++);
							Point3d point3d = ft[n].getFirstAliveGeom().createReferPoint();
							ci.addInfo(
									consecutive,
									fileName +
									" ポリゴンの構成点数が3点以下 点数=" +
									vertexSize + " " + Fmt.getCoord(point3d, isHidden),
									!isHidden && !isInputFolder ? jpgisCurve : null,
									isHidden ? null : point3d);
						}
					}
				}
			}
			if (measureCanceled == true) {
				return;
			}
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName +
				" ポリゴンの構成点数が3点以下の数=" + consecutive);
	}

	// 内周(interior)の重なり
	private void processInteriorOverlap(JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		if (jpgisData == null) {
			return;
		}
		if (!jpgisData.hasSurface()) {
			return;
		}

		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " 内周(interior)の重なり";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		int countSurface = 0;
		int countNoInterior = 0;
		int countOneInterior = 0;
		int countMultiInterior = 0;
		ArrayList interiorList = new ArrayList(10);
		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = fileName + " " + n + "/" + ft.length;
			measureCountCurrent = n;

			JPGISGeom[] geom = ft[n].getJpgisGeomsAlive();
			if (geom == null) {
				continue;
			}

			// 面積が負の曲線を内周として集める
			interiorList.clear();
			// Rings with negative area are taken as inner rings; features without any surface ring
			// are not counted.
			boolean hasSurface = false;
			for (int s = 0; s < geom.length; s++) {
				if (geom[s] instanceof JPGISCurve) {
					JPGISCurve jpgisCurve = (JPGISCurve)geom[s];
					if (jpgisCurve.isSurface()) {
						hasSurface = true;
						if (jpgisCurve.getArea2D() < 0.0) {
							interiorList.add(jpgisCurve);
						}
					}
				}
			}
			if (hasSurface == false) {
				continue;
			}

			// Features with no inner ring or one inner ring are only counted for the summary.
			countSurface++;
			int countInterior = interiorList.size();
			if (countInterior == 0) {
				countNoInterior++;
				continue;
			}
			if (countInterior == 1) {
				countOneInterior++;
				continue;
			}
			countMultiInterior++;
			for (int s = 0; s < countInterior - 1; s++) {
				JPGISCurve curve0 = (JPGISCurve)interiorList.get(s);
				for (int t = s + 1; t < countInterior; t++) {
					JPGISCurve curve1 = (JPGISCurve)interiorList.get(t);
					// Each pair of inner rings is tested once; a crossing is listed at its point
					// with z fixed at -999.0 and the first ring attached.
					if (Geom2d.getIntersection(curve0.size(), curve0.getX(), curve0.getY(),
							curve1.size(), curve1.getX(), curve1.getY())) {
						double intersectionX = Geom2d.intersectionX;
						double intersectionY = Geom2d.intersectionY;
						boolean isHidden = AppOpt.hide(consecutive++);
						Point3d point3d = new Point3d(intersectionX, intersectionY, -999.0);
						ci.addInfo(
								consecutive,
								fileName + " 内周(interior)の重なり " +
								Fmt.getCoord(point3d, isHidden),
								!isHidden && !isInputFolder ? curve0 : null,
								isHidden ? null : point3d);
					}
				}
			}
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName +
				" 内周(interior)の重なりの数=" + consecutive + " (地物数=" +
				countSurface + "(内周なし=" + countNoInterior + " 内周が単数=" +
				countOneInterior + " 内周が複数=" + countMultiInterior + "))");
	}

	// マルチパート
	private void processMultiPart(JPGISData jpgisData,
			boolean isInputFolder, CheckInfo ci, ArrayList oneSrcOverlap) {
		if (jpgisData == null) {
			return;
		}

		String fileName = jpgisData.getFileName();
		measureString0 = fileName + " マルチパート";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		JPGISFeature[] ft = jpgisData.getFeatureArrayAlive();
		if (ft == null) {
			return;
		}

		ArrayList pointList = new ArrayList(10);
		ArrayList curveList = new ArrayList(10);
		ArrayList exteriorList = new ArrayList(10);
		consecutive = 0;
		measureString1 = jpgisData.getFileName();
		measureCountAll = ft.length;
		for (int n = 0; n < ft.length; n++) {
			measureString1 = fileName + " " + n + "/" + ft.length;
			measureCountCurrent = n;

			JPGISGeom[] geom = ft[n].getJpgisGeomsAlive();
			// A feature with one geometry cannot be multi-part.
			if (geom == null || geom.length == 1) {
				continue;
			}

			pointList.clear();
			curveList.clear();
			exteriorList.clear();
			// Geometries are sorted into points, open curves and positive-area surface rings;
			// inner rings are ignored.
			for (int s = 0; s < geom.length; s++) {
				if (geom[s] instanceof JPGISCurve) {
					JPGISCurve jpgisCurve = (JPGISCurve)geom[s];
					if (jpgisCurve.isSurface()) {
						if (jpgisCurve.getArea2D() > 0.0) {
							exteriorList.add(jpgisCurve);
						}
					} else {
						curveList.add(jpgisCurve);
					}
				} else if (geom[s] instanceof JPGISPoint) {
					pointList.add(geom[s]);
				}
			}

			if (pointList.size() >= 2) {
				// A group of 2 or more counts as one finding, and all its members are listed under
				// the same serial: a feature with 2 points and 3 open curves adds 2 to the count
				// and 5 entries.
				boolean isHidden = AppOpt.hide(consecutive++);
				int countPoint = pointList.size();
				for (int s = 0; s < countPoint; s++) {
					JPGISPoint jpgisPoint = (JPGISPoint)pointList.get(s);
					Point3d point3d = jpgisPoint.createReferPoint();
					ci.addInfo(
							consecutive,
							fileName + " マルチパート(Point) " +
							Fmt.getCoord(point3d, isHidden),
							!isHidden && !isInputFolder ? jpgisPoint : null,
							isHidden ? null : point3d);
				}
			}
			if (curveList.size() >= 2) {
				boolean isHidden = AppOpt.hide(consecutive++);
				int countCurve = curveList.size();
				for (int s = 0; s < countCurve; s++) {
					JPGISCurve jpgisCurve = (JPGISCurve)curveList.get(s);
					Point3d point3d = jpgisCurve.createReferPoint();
					ci.addInfo(
							consecutive,
							fileName + " マルチパート(Curve) " +
							Fmt.getCoord(point3d, isHidden),
							!isHidden && !isInputFolder ? jpgisCurve : null,
							isHidden ? null : point3d);
				}
			}
			if (exteriorList.size() >= 2) {
				boolean isHidden = AppOpt.hide(consecutive++);
				int countExterior = exteriorList.size();
				for (int s = 0; s < countExterior; s++) {
					JPGISCurve jpgisCurve = (JPGISCurve)exteriorList.get(s);
					Point3d point3d = jpgisCurve.createReferPoint();
					ci.addInfo(
							consecutive,
							fileName + " マルチパート(SurfaceのExterior) " +
							Fmt.getCoord(point3d, isHidden),
							!isHidden && !isInputFolder ? jpgisCurve : null,
							isHidden ? null : point3d);
				}
			}
		}
		oneSrcOverlap.add("位相一貫性 : " + fileName + " マルチパートの数=" +
				consecutive);
	}

	// 面と点の種別・名称が対応しているか調べる
	private void processMatchAdmAreaPt(
			String sourceA, // 面の種別名
			String sourcePt0, // 点の種別名
			String sourcePt1, // 点の種別名
			JPGISData[] jpgisDataA, // 面のファイル群
			JPGISData[] jpgisDataPt0, // 点のファイル群
			JPGISData[] jpgisDataPt1, // 点のファイル群
			boolean isInputFolder, // ソースが別ファイルならtrue
			CheckInfo ci, // エラー診断情報(共有)
			ArrayList crossLine) { // 結果のレポート行(共有)
		if (jpgisDataA == null || jpgisDataA.length == 0) {
			return;
		}

		int jpgisDataPtSize = 0;
		if (jpgisDataPt0 != null) {
			jpgisDataPtSize += jpgisDataPt0.length;
		}
		if (jpgisDataPt1 != null) {
			jpgisDataPtSize += jpgisDataPt1.length;
		}
		if (jpgisDataPtSize == 0) {
			return;
		}

		// 点のファイルをまとめる
		JPGISData[] jpgisDataWork = new JPGISData[jpgisDataPtSize];
		// Both point groups are merged into one array so they are matched in a single pass.
		int countItemWork = 0;
		if (jpgisDataPt0 != null) {
			for (int q = 0; q < jpgisDataPt0.length; q++) {
				jpgisDataWork[countItemWork++] = jpgisDataPt0[q];
			}
		}
		if (jpgisDataPt1 != null) {
			for (int q = 0; q < jpgisDataPt1.length; q++) {
				jpgisDataWork[countItemWork++] = jpgisDataPt1[q];
			}
		}

		String source = sourceA + "と" + sourcePt0 + "・" + sourcePt1 + "の対応";
		measureString0 = source;
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;

		consecutive = 0;

		// Area features with an outer ring are indexed by bounding box; without an index there is
		// no check and no summary.
		RectChecker rectChecker = createRectChecker(jpgisDataA);
		if (rectChecker == null) {
			return;
		}

		// 対応相手の記録を初期化する
		for (int q = 0; q < jpgisDataA.length; q++) {
			// Each feature's temporary slot holds its matched partner during this method, and is
			// cleared before and after.
			jpgisDataA[q].clearTemporary();
		}
		for (int q = 0; q < jpgisDataWork.length; q++) {
			jpgisDataWork[q].clearTemporary();
		}

		ArrayList workList = new ArrayList(100);

		// 点ごとに種別と名称が一致して内側にある面を探す
		for (int q = 0; q < jpgisDataWork.length; q++) {
			String fileName = jpgisDataWork[q].getFileName();

			JPGISPoint[] points = jpgisDataWork[q].getPointArray();
			if (points == null) {
				continue;
			}

			measureString1 = jpgisDataWork[q].getFileName();
			measureCountAll = points.length;

			for (int r = 0; r < points.length; r++) {
				measureString1 = source + " " + fileName + " " + r + "/" +
						points.length;
				measureCountCurrent = r;

				JPGISFeature jpgisFeaturePt = points[r].getJpgisFeature();
				// A point that already has a match is skipped.
				if (jpgisFeaturePt.getTemporary() != null) {
					// 既に対応する面がある
					continue;
				}

				JPGISAttribute typeMarkPt = jpgisFeaturePt.
						getAttributeByLocalName(ATTR_TYPE);
				JPGISAttribute nameMarkPt = jpgisFeaturePt.
						getAttributeByLocalName(ATTR_NAME);
				if (typeMarkPt == null || nameMarkPt == null) {
					continue;
				}

				String typePt = typeMarkPt.getTextString();
				String namePt = nameMarkPt.getTextString();
				if (typePt == null || typePt.length() == 0 ||
					namePt == null || namePt.length() == 0) {
					continue;
				}

				// The candidates are areas whose box holds the point; an area that already has a
				// match is skipped.
				int countWork = rectChecker.getRectByPoint(
						points[r].getCoordX(), points[r].getCoordY(), workList);
				if (countWork != 0) {
					for (int k = 0; k < countWork; k++) {
						JPGISFeature jpgisFeature =
								(JPGISFeature)((Rect2s)workList.get(k)).getSource();
						if (jpgisFeature.getTemporary() != null) {
							// 既に対応する点がある
							continue;
						}

						JPGISAttribute jpgisAttributeType = jpgisFeature.
								getAttributeByLocalName(ATTR_TYPE);
						JPGISAttribute jpgisAttributeName = jpgisFeature.
								getAttributeByLocalName(ATTR_NAME);
						if (jpgisAttributeType == null ||
								jpgisAttributeName == null) {
							continue;
						}
						String type = jpgisAttributeType.getTextString();
						String name = jpgisAttributeName.getTextString();
						if (type == null || type.length() == 0 ||
								name == null || name.length() == 0) {
							continue;
						}
						// A match needs equal type and name, ignoring case, and the point must be
						// inside the area by isInsideAngle; both sides then record each other.
						if (type.compareToIgnoreCase(typePt) == 0 &&
							name.compareToIgnoreCase(namePt) == 0 &&
							jpgisFeature.isInsideAngle(
									points[r].getCoordX(), points[r].getCoordY(),
									false)) {
							// 互いに対応相手を記録する
							jpgisFeaturePt.setTemporary(jpgisFeature);
							jpgisFeature.setTemporary(jpgisFeaturePt);
						}
					}
					if (measureCanceled == true) {
						return;
					}
				}
			}
		}

		// 対応する点がない面
		consecutive = 0;
		// Areas left unmatched are listed at their largest outer ring, with the ID masked as ###
		// when the entry is hidden.
		for (int q = 0; q < jpgisDataA.length; q++) {
			JPGISFeature[] ft = jpgisDataA[q].getFeatureArrayAlive();
			if (ft == null) {
				continue;
			}

			for (int r = 0; r < ft.length; r++) {
				if (ft[r].getTemporary() == null) {
					boolean isHidden = AppOpt.hide(consecutive++);
					JPGISCurve jpgisCurve = ft[r].getOuterSurfaceMax();
					Point3d point3d = jpgisCurve.createReferPoint();
					String fid = ft[r].getStringID();
					String idString = (fid != null && fid.length() > 0 ?
							" ID=" + (isHidden ? "###" : fid) : "");
					ci.addInfo(
							consecutive,
							source + " " + sourcePt0 + "・" + sourcePt1 +
							"の点(Point)が対応していない" + sourceA +
							"の面(Surface)" + idString + " " +
							Fmt.getCoord(point3d, isHidden),
							!isHidden && !isInputFolder ? jpgisCurve : null,
							isHidden ? null : point3d);
				}
			}
		}
		// The area count is kept so the summary can add it to the count of unmatched points that
		// follows.
		int countSurface = consecutive;

		// 対応する面がない点
		consecutive = 0;
		// Unmatched points of both groups are listed at their first alive point.
		if (jpgisDataPt0 != null) {
			for (int q = 0; q < jpgisDataPt0.length; q++) {
				JPGISFeature[] ft = jpgisDataPt0[q].getFeatureArrayAlive();
				if (ft == null) {
					continue;
				}

				for (int r = 0; r < ft.length; r++) {
					if (ft[r].getTemporary() == null) {
						boolean isHidden = AppOpt.hide(consecutive++);
						JPGISPoint jpgisPoint = ft[r].getFirstAlivePoint();
						Point3d point3d = jpgisPoint.createReferPoint();
						String fid = ft[r].getStringID();
						String idString = (fid != null && fid.length() > 0 ?
								" ID=" + (isHidden ? "###" : fid) : "");
						ci.addInfo(
								consecutive,
								source + " " + sourceA +
								"の面(Surface)が対応していない" + sourcePt0 +
								"の点(point)" + idString + " " +
								Fmt.getCoord(point3d, isHidden),
								!isHidden && !isInputFolder ? jpgisPoint : null,
								isHidden ? null : point3d);
					}
				}
			}
		}
		if (jpgisDataPt1 != null) {
			for (int q = 0; q < jpgisDataPt1.length; q++) {
				JPGISFeature[] ft = jpgisDataPt1[q].getFeatureArrayAlive();
				if (ft == null) {
					continue;
				}

				for (int r = 0; r < ft.length; r++) {
					if (ft[r].getTemporary() == null) {
						boolean isHidden = AppOpt.hide(consecutive++);
						JPGISPoint jpgisPoint = ft[r].getFirstAlivePoint();
						Point3d point3d = jpgisPoint.createReferPoint();
						String fid = ft[r].getStringID();
						String idString = (fid != null && fid.length() > 0 ?
								" ID=" + (isHidden ? "###" : fid) : "");
						ci.addInfo(
								consecutive,
								source + " " + sourceA +
								"の面(Surface)が対応していない" + sourcePt1 +
								"の点(point)" + idString + " " +
								Fmt.getCoord(point3d, isHidden),
								!isHidden && !isInputFolder ? jpgisPoint : null,
								isHidden ? null : point3d);
					}
				}
			}
		}

		// 結果報告
		crossLine.add("位相一貫性 : " + source + " リストアップ数 = " +
				(countSurface + consecutive));

		// 対応相手の記録をクリアーする
		for (int q = 0; q < jpgisDataA.length; q++) {
			// Cleared so that no other code sees the partners recorded by this check.
			jpgisDataA[q].clearTemporary();
		}
		for (int q = 0; q < jpgisDataWork.length; q++) {
			jpgisDataWork[q].clearTemporary();
		}
	}

	// 外周を持つ地物の範囲を登録したRectCheckerを作る
	private RectChecker createRectChecker(JPGISData[] jpgisData) {
		// Missing area data is logged and gives no index.
		if (jpgisData == null || jpgisData.length == 0) {
			ErrorLog.println("FGDInspectAction::createRectChecker null jpgisData");
			return null;
		}

		// The feature count and file rectangles size the index; an empty count or an invalid
		// extent is logged and gives null.
		int jpgisDataSize = 0;
		Rect2d jpgisDataExtent = new Rect2d();
		for (int s = 0; s < jpgisData.length; s++) {
			jpgisDataSize += jpgisData[s].getFeatureSize();
			jpgisDataExtent.expand(jpgisData[s].getFileRect());
		}

		if (jpgisDataSize == 0 || jpgisDataExtent.isValid() == false) {
			ErrorLog.println("FGDInspectAction::createRectChecker empty polygon");
			return null;
		}

		RectChecker rectChecker = new RectChecker(
				jpgisDataExtent, jpgisDataSize, RECT_PER_TILE);

		for (int q = 0; q < jpgisData.length; q++) {
			JPGISFeature[] ft = jpgisData[q].getFeatureArrayAlive();
			if (ft == null) {
				continue;
			}

			for (int r = 0; r < ft.length; r++) {
				Rect2d rect2d = ft[r].getBoundingBox();
				// Only features with an outer ring are added, so only those can be found as
				// candidates in processMatchAdmAreaPt.
				if (ft[r].getOuterSurfaceMax() != null) {
					// 外周がある地物(面)のみ登録する
					rectChecker.addRect(
							rect2d.minX, rect2d.minY,
							rect2d.maxX, rect2d.maxY,
							ft[r]);
				}
			}
		}

		return rectChecker;
	}
}
