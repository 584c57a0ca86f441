/*
 * Runs a configurable set of logical-consistency checks over the shapefile data the user selects,
 * then gathers every finding for display and, optionally, CSV output. actionPerformed collects the
 * files and the options dialog on the event thread. It then starts a worker thread that goes down
 * processMain0 → processMain1 → processMain2 → processMain3. processMain3 runs each enabled check
 * in a fixed order; each check appends CSV-style lines to a per-file CheckInfo and tallies
 * counters in a CommonCheckResult. The check methods share the consecutive field and the measure*
 * progress fields with getProgress, getActivity and stopTask, which a MonitorMulti polls while the
 * worker runs. Cancellation takes effect between checks, because processMain3 and processMain2
 * test measureCanceled only after each step.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableMulti;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 論理一貫性検査
 */
public class CommonCheckAction extends AbstractAction implements
		MeasurableMulti {
	/**
	 * メニュー名前
	 */
	static public final String MENU_NAME = "論理一貫性検査";

	// 出力フォルダ名
	/**
	 * エラー詳細
	 */
	private static final String FOLDER_DETAIL = "エラー詳細";

	/**
	 * 評価結果
	 */
	private static final String FOLDER_RESULT = "評価結果";

	/**
	 * 判定結果
	 */
	private static final String FOLDER_LIST = "判定結果";

	/**
	 * Central access point used throughout for the frame, the report panel, dialogs, status bar
	 * and redrawing; every method that reports or draws goes through it.
	 */
	private AppMediator appMediator;

	/**
	 * 検査ダイアログ
	 */
	private CommonCheckDialog commonCheckDialog;

	static private final int DIGIT_PLACE = 3;

	/**
	 * 検索用タイルあたりの矩形数
	 */
	private static final int RECT_PER_TILE = 30;

	private double diffArea;

	/**
	 * Running count of findings in the check currently executing. Each check method resets it to 0
	 * and post-increments it per finding to feed AppOpt.hide, and processMain3 prints the final
	 * value as that check's result count.
	 */
	private int consecutive;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator
	 */
	public CommonCheckAction(AppMediator appMediator) {
		// The action's display name is the menu name followed by an ellipsis, because choosing it
		// opens a file chooser and a dialog.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Stays on the event thread only for the interactive steps: choosing files, configuring the
	 * dialog and resolving the selection to SHPData. It returns quietly if any step is abandoned
	 * or yields nothing, and otherwise hands all heavy work to spawn so the UI keeps responding.
	 */
	public void actionPerformed(ActionEvent e) {
		// SHPファイルを複数選択
		String[] shpFileNames = CommonUtil.getFileNames(true, true, true,
				MENU_NAME, null, appMediator);
		// A null result means the file selection was cancelled, so nothing has been shown yet and
		// nothing needs cleanup.
		if (shpFileNames == null) {
			return;
		}

		// レポートパネルを表示
		appMediator.popReportPanel();

		// ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and cached in a field; later invocations skip construction,
		// packing and centering and only call initialize again before showing it.
		if (commonCheckDialog == null) {
			commonCheckDialog = new CommonCheckDialog(MENU_NAME, shpFileNames,
					appMediator, landFrame);

			// 追加で初期化
			commonCheckDialog.initialize();

			// サイズを準備
			commonCheckDialog.pack();

			// センタリング
			commonCheckDialog.setLocationToCenter(landFrame);
		} else {
			// 再度初期化
			commonCheckDialog.initialize();
		}

		// OKされなければ終了
		commonCheckDialog.show();
		// Nothing runs unless the dialog reports OK after show returns; the dialog's getters are
		// read later by the worker thread, so its settings must stay as confirmed here.
		if (!commonCheckDialog.isOK()) {
			return;
		}

		// 対象SHPを収集
		SHPData[] shpData = CommonUtil.getSelectedShpData(commonCheckDialog
				.isFileAll(), commonCheckDialog.getSelectedFileNames(), true,
				true, true, appMediator);
		// Null means none of the chosen files matched the dialog's selection, so a warning is
		// shown instead of starting an empty run.
		if (shpData == null) {
			appMediator
					.showWarningDialog(MENU_NAME, "該当するシェープデータがありません");
			return;
		}

		// ステータスバーをクリア
		appMediator.messageToStatusbar(null);

		// 個別地物ごとの処理
		spawn(shpData);
	}

	/**
	 * スレッド開始
	 * 
	 * @param shpData
	 */
	private void spawn(final SHPData[] shpData) {
		// The checks run on a new plain thread. The fields set inside processMain0 and later are
		// read concurrently by the progress monitor through the MeasurableMulti getters.
		Runnable runnable = new Runnable() {
			public void run() {
				processMain0(shpData);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 進捗モニタを表示して検査を実行
	 * 
	 * @param shpData
	 */
	private void processMain0(SHPData[] shpData) {
		// The wait cursor is set before the monitor appears, and the finally block restores the
		// saved cursor whether the run completes, is cancelled or runs out of memory.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Progress state is reset before the monitor is spawned so that a finished or cancelled
		// flag left from an earlier run is not seen by the new monitor.
		measureProcessDone = false;

		measureString0 = null;
		measureString1 = null;

		measureCountAll = 0;
		measureCountCurrent = 0;
		measureCanceled = false;

		// 進捗モニタ表示
		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
		// The monitor is given this object as its Measurable; overlap and intersection checks
		// temporarily swap in their own measurable and swap this one back afterwards.
		monitorMulti.spawn(appMediator.getLandFrame());

		// An OutOfMemoryError during the checks is turned into a report line and a warning dialog
		// instead of killing the thread; setting measureProcessDone in finally makes getProgress
		// return 100 on every exit path.
		try {
			processMain1(shpData, monitorMulti);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport
					.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(oldCursor);
			measureProcessDone = true;
		}
	}

	/**
	 * Brackets the real work with timing from Performance, then redraws and reports. The merged
	 * CheckInfo is registered with the mediator only when the run was not cancelled, and the
	 * detail panel pops up only if there is at least one finding.
	 */
	private void processMain1(SHPData[] shpData, MonitorMulti monitorMulti) {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfo = new CheckInfo(1000);

		processMain2(shpData, checkInfo, monitorMulti);

		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance
				.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// On cancellation the partly filled CheckInfo is dropped and only a warning is written, so
		// an incomplete run never replaces the registered results.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				// 判定結果の詳細パネルをポップアップ
				appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.showReportLastRow();
	}

	/**
	 * @param shpData
	 * @param checkInfo
	 * @param monitorMulti
	 */
	private void processMain2(SHPData[] shpData, CheckInfo checkInfo,
			MonitorMulti monitorMulti) {
		// The output folder is used only when the dialog's output option is on and the path is
		// non-empty. The previous result list is read from the list subfolder before any file is
		// checked and saved after all files, so processMain3's listUpdate calls add to the list
		// that was loaded.
		LandReport landReport = appMediator.getLandReport();

		/*
		 * 前回の判定結果を読み込む
		 */
		File outputFolder = null;
		String folderPath = null;
		if (commonCheckDialog.isOutputFile()) {
			folderPath = commonCheckDialog.getOutputFolder();
		}
		if (folderPath != null && folderPath.length() > 0) {
			outputFolder = new File(folderPath);
		}
		if (outputFolder != null) {
			// listPanelを読み込む
			CommonCheckResult.listRead(new File(outputFolder, FOLDER_LIST),
					appMediator);
		}

		/*
		 * 地物種ごとの処理
		 */
		for (int i = 0; i < shpData.length; i++) {
			landReport.report(Reportable.SEPARATOR, null);
			// processMain3 returns null when the file's feature type is unknown or when the run
			// was cancelled mid-file; that value is passed to merge as is.
			CheckInfo checkInfoPerSHP = processMain3(shpData[i], outputFolder,
					monitorMulti);

			// 全体にマージ
			checkInfo.merge(checkInfoPerSHP);
			// The cancel test comes after the merge, so a cancelled file's partial return (null)
			// is merged before the loop stops and the remaining files are not processed.
			if (measureCanceled) {
				break;
			}
		}

		/*
		 * 判定結果を書き込む
		 */
		if (outputFolder != null) {
			landReport.report(Reportable.SEPARATOR, null);
			// The list is saved even after a cancellation, so entries already updated by finished
			// files are kept.
			CommonCheckResult.listSave(new File(outputFolder, FOLDER_LIST),
					appMediator);
		}
		landReport.report(Reportable.SEPARATOR, null);
	}

	/**
	 * 地物型ごとに論理一貫性を検査
	 * 
	 * @param shpData
	 * @param outputFolder
	 * @param monitorMulti
	 */
	private CheckInfo processMain3(SHPData shpData, File outputFolder,
			MonitorMulti monitorMulti) {

		LandReport landReport = appMediator.getLandReport();

		// Checks one SHPData. A feature type code of 0, or a code with no registered name, skips
		// the file with a warning and returns null; otherwise the enabled checks run in order and
		// the per-file CheckInfo is returned.
		int featureTypeCode = shpData.getFeatureTypeCode();
		if (featureTypeCode == 0) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "の地物型コードが特定できないので検査をスキップします");
			return null;
		}

		String featureType = CommonDefList.getFeatureTypeName(featureTypeCode);
		if (featureType == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "の地物型コード" + featureTypeCode + "に対応する地物型名が特定できないので検査をスキップします");
			return null;
		}
		DBFData dbfData = shpData.getDbfData();

		landReport.report(Reportable.REPORT, featureType);
		// measureString0 is what getActivity returns for phase 0, e.g. a code 1234 named "X" shows
		// as "1234 X".
		measureString0 = featureTypeCode + " " + featureType;

		// エラー詳細を格納する
		CheckInfo checkInfo = new CheckInfo(1000);

		// 評価結果を格納する
		CommonDefElem commonDefElem = CommonDefList.getCommonDefElem(
				featureTypeCode);
		// Both sizes fall back to 0 when the definition or the live record array is missing, so
		// CommonCheckResult is still built for the file.
		int commonDefSize = 0;
		if (commonDefElem != null) {
			commonDefSize = commonDefElem.size();
		}

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		int shpRecordSize = 0;
		if (shpRecords != null) {
			shpRecordSize = shpRecords.length;
		}

		// One result object per file accumulates the per-check counters that later go to the
		// evaluation CSV and the list panel.
		CommonCheckResult commonCheckResult = new CommonCheckResult(
				featureType, commonDefSize, shpRecordSize);

		/* *********************************************
		 * 「フォーマット一貫性」検査
		 *************************************************/
		/*
		 * 主題属性
		 */
		if (commonCheckDialog.isFormat()) {
			measureString1 = "[論理一貫性]-[フォーマット一貫性]-[主題属性]-[属性の有無、データ型、桁数、小数]";
			// The attribute check returns its own error count, which is reported instead of
			// consecutive; it is also not followed by a cancel test, so the first cancel test
			// comes after the polygon checks.
			int errorCount = processSubjectAttribute(shpData, checkInfo,
					commonCheckResult);
			landReport.report(Reportable.REPORT, 1, measureString1 + " = "
					+ errorCount);
		}

		/*
		 * ポリゴンの向き
		 */
		if (commonCheckDialog.isPolygonRotation() && shpData.isPolygon()) {
			measureString1 = "[論理一貫性]-[フォーマット一貫性]-[主題属性]-[ポリゴンの回転方向と面積ゼロ]";
			processPolygonRotation0(shpData, checkInfo, commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		// The check methods do not test measureCanceled inside their loops, so a stop request lets
		// the current check finish and is acted on here; returning null skips all later checks and
		// the file output.
		if (measureCanceled) {
			return null;
		}

		/*
		 * ポリゴンの始終点一致
		 */
		if (commonCheckDialog.isPolygonClosed() && shpData.isPolygon()) {
			measureString1 = "[論理一貫性]-[フォーマット一貫性]-[主題属性]-[ポリゴンの始終点不一致]";
			processPolygonClosed(shpData, featureType, checkInfo,
					commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 構成点数と長さゼロ
		 */
		if (commonCheckDialog.isPointCount() && shpData.isPoly()) {
			measureString1 = "[論理一貫性]-[フォーマット一貫性]-[主題属性]-[構成点数と長さゼロ]";
			processPointCount(shpData, featureType, checkInfo,
					commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/* *********************************************
		 * 「定義域一貫性」検査
		 *************************************************/
		/*
		 * 領域内座標
		 */
		if (commonCheckDialog.isRectArea()) {
			measureString1 = "[論理一貫性]-[定義域一貫性]-[領域内座標]";
			processRectArea0(shpData, checkInfo, commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 属性の範囲
		 */
		if (commonCheckDialog.isCodeDomain()) {
			measureString1 = "[論理一貫性]-[定義域一貫性]-[属性の範囲]";
			processCodeDomain(shpData, checkInfo, commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 座標の比較
		 */
		if (featureTypeCode == 10152)
		{
			// Coordinate comparison between SHP and DBF is offered only for feature type code
			// 10152, and then only when its dialog option is on.
			if (commonCheckDialog.isCompareCoord()) {
				measureString1 = "[論理一貫性]-[定義域一貫性]-[座標の比較]";
				processCompareCoord(shpData, featureType, checkInfo,
						commonCheckResult);
				landReport.report(Reportable.REPORT, 1, measureString1 + " = "
						+ consecutive);
			}
		}
		if (measureCanceled) {
			return null;
		}

		/* *********************************************
		 * 「位相一貫性」検査
		 *************************************************/
		/*
		 * 線のねじれ
		 */
		if (shpData.isPoly() && commonCheckDialog.isSelfIntersection()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[自己交差]";

			// Each ignore flag is enabled only when its field exists in the DBF, so the attribute
			// lookups in processSelfIntersection0 happen only on files that have that field.
			boolean alterIflag = false;
			boolean alterCd99 = false;
			if (dbfData.hasFieldName("IFLAG")) {
				alterIflag = commonCheckDialog.isSelfIntersectionIgnore99();
			}
			if (dbfData.hasFieldName("CD_HOJYO")) {
				alterCd99 = commonCheckDialog.isSelfIntersectionIgnore99();
			}

			// The clearance from the dialog is a plain distance; processSelfIntersection0 squares
			// it before comparing.
			processSelfIntersection0(shpData, alterIflag, alterCd99,
					commonCheckDialog.getSelfIntersectionClearance(),
					featureType, checkInfo, commonCheckResult);
			landReport.report(Reportable.REPORT, 1, measureString1
					+ " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 微小線分
		 */
		if (shpData.isPoly() && commonCheckDialog.isShortSegment()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[微小線分]";
			processShortSegment0(shpData, checkInfo, commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * トゲ
		 */
		if (shpData.isPoly() && commonCheckDialog.isSharp()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[トゲ]";
			processSharp0(shpData, featureType, checkInfo, commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * スイッチバック
		 */
		if (shpData.isPoly() && commonCheckDialog.isSwitchback()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[スイッチバック]";
			processSwitchback0(shpData, featureType, checkInfo,
					commonCheckResult);
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 鍵曲がり
		 */
		if (featureTypeCode == 10500)
		{
			if (commonCheckDialog.isKeyBend()) {
				measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[鍵曲がり]";
				processKeyBend0(shpData, featureType, checkInfo,
						commonCheckResult);
				landReport.report(Reportable.REPORT, 1, measureString1 + " = "
						+ consecutive);
			}
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * エリアの重なり
		 */
		if (shpData.isPolygon() && commonCheckDialog.isAreaOverlap()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[エリアの重なり]";
			// Area overlap is delegated to CommonTestOverlap. The monitor is switched to it for
			// the duration so the progress bar follows its own counters, and a false return from
			// process0 is treated as cancellation.
			CommonTestOverlap commonTestOverlap = new CommonTestOverlap(appMediator);
			monitorMulti.changeMeasureable(commonTestOverlap);
			if (!commonTestOverlap.process0(
					shpData,
					commonCheckDialog.getAreaOverlapClearance(),
					commonCheckDialog.isAreaOverlapIgnoreHidden(), checkInfo, commonCheckResult, landReport)) {
				measureCanceled = true;
			}
			// Restoring this object as the measurable is needed because later checks update the
			// progress fields of this class, not of the delegate.
			monitorMulti.changeMeasureable(this);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 線の交差 (ポリラインのみ)
		 */
		if (shpData.isPolyline() && commonCheckDialog.isSegmentIntersection()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[線交差]";
			CommonTestIntersect commonTestIntersect = new CommonTestIntersect(appMediator);
			monitorMulti.changeMeasureable(commonTestIntersect);
			if (!commonTestIntersect.process0(
					shpData,
					commonCheckDialog.getSegmentIntersectionClearance(),
					commonCheckDialog.isSegmentIntersectionIgnoreHidden(), checkInfo, commonCheckResult, landReport)) {
				measureCanceled = true;
			}
			monitorMulti.changeMeasureable(this);
		}
		if (measureCanceled) {
			return null;
		}

		/*
		 * 二重取得
		 */
		if (commonCheckDialog.isDuplicateCheck()) {
			measureString1 = "[論理一貫性]-[位相一貫性]-[二重取得]";
			// The duplicate check uses the same field-existence rule as self intersection: flags
			// tied to IFLAG or CD_HOJYO stay false when the DBF lacks that field, while the
			// attribute-difference option applies to any file.
			boolean alterIflag = false;
			boolean alterCd99 = false;
			boolean alterCd11_12 = false;
			if (dbfData.hasFieldName("IFLAG")) {
				alterIflag = commonCheckDialog.isDuplicateIgnoreHidden();
			}
			if (dbfData.hasFieldName("CD_HOJYO")) {
				alterCd99 = commonCheckDialog.isDuplicateIgnore99();
				alterCd11_12 = commonCheckDialog.isDuplicateIgnore1112();
			}
			boolean alterAlldiff = commonCheckDialog.isDuplicateIgnoreDiff();

			// Line and polygon files go through vertex-by-vertex comparison; point files go
			// through the tolerance-based point comparison; other shape kinds get no duplicate
			// check.
			if (shpData.isPoly()) {
				processDuplicatePoly0(shpData, alterIflag, alterCd99,
						alterCd11_12, alterAlldiff, checkInfo,
						commonCheckResult);
			} else if (shpData.isPoint()) {
				processDuplicatePoint0(shpData, alterIflag, alterCd99,
						alterCd11_12, alterAlldiff, checkInfo,
						commonCheckResult);
			}
			landReport
					.report(Reportable.REPORT, 1, measureString1 + " = " + consecutive);
		}

		if (measureCanceled) {
			return null;
		}

		/*
		 * ファイルに書き込む
		 */
		if (outputFolder != null) {
			// 詳細
			File detailFolder = new File(outputFolder, FOLDER_DETAIL);
			// Subfolders are created on demand with mkdir and its result is not checked; if
			// creation fails, saveToFile reports the file that could not be opened.
			if (!detailFolder.exists()) {
				detailFolder.mkdir();
			}
			// The detail CSV is named after the feature type, so two input files with the same
			// feature type write the same file name in this folder.
			saveToFile(detailFolder, featureType, checkInfo);

			// 結果
			File resultFolder = new File(outputFolder, FOLDER_RESULT);
			if (!resultFolder.exists()) {
				resultFolder.mkdir();
			}
			commonCheckResult.saveToFile(resultFolder, featureType,
					appMediator);

			// listPanelに登録
			CommonCheckResult.listUpdate(commonCheckResult, appMediator);
		}

		// Reached only when no cancellation happened during this file, so the caller receives a
		// complete per-file result.
		return checkInfo;
	}

	/**
	 * 自己交差
	 * 
	 * @param shpData
	 * @param mergeClearance
	 */
	private void processSelfIntersection0(SHPData shpData,
			boolean alterIflag, boolean alterCd99, double mergeClearance,
			String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Progress and the finding counter are reset before the null check so the monitor and the
		// report show zero for a file without polylines; the result counter is reset only when
		// there are polylines to check.
		measureCountAll = 0;
		consecutive = 0;
		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}
		commonCheckResult.countSelfIntersection = 0;

		// 距離の二乗で比較する
		mergeClearance = mergeClearance * mergeClearance;

		// mergeClearance is squared on entry, so every comparison below uses squared distances and
		// avoids square roots; e.g. a clearance of 0.1 becomes 0.01.
		int length = shpPolylines.length;
		measureCountAll = length;

		for (int i = 0; i < length; i++) {
			measureCountCurrent = i;

			// Lines whose CD_HOJYO is 99 or whose IFLAG is 1 are skipped only when the caller
			// enabled the matching flag.
			if (alterCd99 && shpPolylines[i].getAttributeInt("CD_HOJYO") == 99) {
				continue;
			}
			if (alterIflag && shpPolylines[i].getAttributeInt("IFLAG") == 1) {
				continue;
			}
			processSelfIntersection1(shpPolylines[i], mergeClearance,
					featureType, checkInfo, commonCheckResult);
		}
	}

	/**
	 * @param shpPolyline
	 * @param featureType
	 */
	private void processSelfIntersection1(SHPPolyline shpPolyline,
			double mergeClearance, String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// At least four points are needed, because two segments can be tested only if they do not
		// share a vertex: with points 0..3, segment 0-1 is tested against segment 2-3.
		int pointCount = shpPolyline.getCount();
		if (pointCount < 4) {
			return;
		}
		double[] coordX = shpPolyline.getX();
		double[] coordY = shpPolyline.getY();
		double[] coordZ = shpPolyline.getZ();
		boolean closed = shpPolyline.isClosed();

		// Every segment i0-i1 is tested against every later segment i2-i3 that starts at least one
		// vertex further on, so each pair is tested once and the directly adjacent segment
		// i1-(i1+1) is never tested. Zero-length segments are skipped on both sides.
		for (int i0 = 0, i1 = i0 + 1; i1 < pointCount; i0++, i1++) {
			// 同一点
			if (Geom2d.isSame(coordX[i0], coordY[i0], coordX[i1], coordY[i1])) {
				continue;
			}

			/*
			 * 隣接する線分を飛ばして開始
			 */
			for (int i2 = i1 + 1, i3 = i2 + 1; i3 < pointCount; i2++, i3++) {

				// 同一点
				if (Geom2d.isSame(coordX[i2], coordY[i2], coordX[i3], coordY[i3])) {
					continue;
				}

				// 隣接線分との重複
				if (i2 == i1 + 1) {
					// When point i1+1 repeats point i1, the adjacent segment has zero length, so
					// the first inner segment really touches segment i0-i1 at its end point and
					// would show a false crossing.
					if (Geom2d.isSame(coordX[i2], coordY[i2], coordX[i1],
							coordY[i1])) {
						continue;
					}
				}

				if (Geom2d.getIntersection(coordX[i0], coordY[i0], coordX[i1],
						coordY[i1], coordX[i2], coordY[i2], coordX[i3],
						coordY[i3])) {
					// The intersection parameters and point are taken from Geom2d's static fields
					// right after getIntersection returns true; parameterS runs along i0-i1 and
					// parameterT along i2-i3.
					double parameterS = Geom2d.parameterS;
					double parameterT = Geom2d.parameterT;

					// 始点と終点の接続は除外
					if (parameterS == 0 && parameterT == 1 && i0 == 0 && i3 == pointCount-1) {
						continue;
					}
					
					double coordInterX = Geom2d.intersectionX;
					double coordInterY = Geom2d.intersectionY;
					// The crossing's elevation is interpolated along the first segment only, e.g.
					// Z values 10 and 20 with s = 0.25 give 12.5 if calcElevation interpolates
					// linearly.
					double coordInterZ = Geom3d.calcElevation(coordZ[i0],
							coordZ[i1], parameterS);

					// For open lines, a crossing within the clearance of either end point is
					// ignored, so a line ending on itself is not reported; closed lines get no
					// such allowance.
					if (!closed) {
						// 端点からmergeClearanceより近ければ無視。
						double diffX = coordInterX - coordX[0];
						double diffY = coordInterY - coordY[0];
						if (diffX * diffX + diffY * diffY < mergeClearance) {
							continue;
						}
						diffX = coordInterX - coordX[pointCount - 1];
						diffY = coordInterY - coordY[pointCount - 1];
						if (diffX * diffX + diffY * diffY < mergeClearance) {
							continue;
						}
					}

					Point3d coordInter = new Point3d(coordInterX, coordInterY,
							coordInterZ);

					// The first finding of a check passes 0 to AppOpt.hide. When hide is true,
					// addInfo receives null for both the shape and the point, so the entry carries
					// only its text line.
					boolean hide = AppOpt.hide(consecutive++);

					String errorContent = "[" + shpPolyline.getRecordNumber() 
					             + "]の自己交差";
					checkInfo
							.addInfo(getLineString(featureType, "論理一貫性",
									"位相一貫性", "線のねじれ", errorContent,
									coordInter, null, hide),
									hide ? null : shpPolyline,
									hide ? null : coordInter);

					commonCheckResult.countSelfIntersection++;
				}
			}
		}
	}

	/**
	 * 微小線分
	 * 
	 * @param shpData
	 */
	private void processShortSegment0(SHPData shpData,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		appMediator.getLandReport();

		measureCountAll = 0;
		consecutive = 0;

		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}
		commonCheckResult.countShortSegment = 0;
		shpData.getFileName();
		shpData.getShapeTypeName(true);

		// わざと微妙に大きくして判定する
		double shortLength = commonCheckDialog.getShortSegmentLength() + 1.0E-5;
		// The configured length gets a small margin before squaring, so a segment exactly at the
		// limit still counts as short despite rounding; e.g. 0.01 becomes 0.01001, compared as
		// 0.0001002001.
		shortLength = shortLength * shortLength;

		boolean alter99 = commonCheckDialog.isShortSegmentIgnore99();
		int length = shpPolylines.length;
		measureCountAll = length;
		for (int i = 0; i < length; i++) {
			measureCountCurrent = i;

			// The ignore-99 option here tests the value from CommonUtil.getFigureKind, not the
			// CD_HOJYO attribute read directly as in the other checks.
			if (alter99 && CommonUtil.getFigureKind(shpPolylines[i]) == 99) {
				continue;
			}
			processShortSegment1(shpPolylines[i], shortLength, checkInfo,
					commonCheckResult);
		}
	}

	/**
	 * @param shpPolyline
	 * @param shortLength
	 */
	private void processShortSegment1(SHPPolyline shpPolyline,
			double shortLength, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Lines with no points, or one point, are left without checking, since no segment can be
		// formed.
		int count = shpPolyline.getCount();
		if (count < 1) {
			return;
		}
		double[] coordX = shpPolyline.getX();
		double[] coordY = shpPolyline.getY();
		double[] coordZ = shpPolyline.getZ();

		if (count < 2) {
			return;
		}
		shpPolyline.isClosed();

		Geom2d.getArea(count, coordX, coordY);

		for (int i0 = 0, i1 = i0 + 1; i1 < count; i0++, i1++) {

			double diffX = coordX[i1] - coordX[i0];
			double diffY = coordY[i1] - coordY[i0];
			double pairSegmentLength = diffX * diffX + diffY * diffY;
			// Squared length is compared with the squared limit; a length equal to the limit
			// counts as short.
			if (pairSegmentLength > shortLength) {
				continue;
			}
			// The finding is placed at the segment's end vertex, and the message uses i1 as is,
			// which is the zero-based index of that vertex.
			Point3d coordIntsect = new Point3d(coordX[i1], coordY[i1],
					coordZ[i1]);
			String featureType = CommonDefList
					.getFeatureTypeName(shpPolyline
							.getShpData().getFeatureTypeCode());

			boolean hide = AppOpt.hide(consecutive++);
			String errorContent = "[" + shpPolyline.getRecordNumber() + "]:[" 
			        + i1 + "]番目が微小線分";

			// The memo converts the segment length by ×100 and labels it cm, e.g. a squared length
			// of 0.000025 gives 0.005, shown as about 0.5 cm.
			checkInfo
					.addInfo(
							getLineString(featureType, "論理一貫性",
									"位相一貫性", "線のねじれ", errorContent,
									coordIntsect, "長さ"
											+ Fmt.fmt(Math.sqrt(pairSegmentLength) * 100, 3) + "cm",
									hide), hide ? null : shpPolyline,
							hide ? null : coordIntsect);

			commonCheckResult.countShortSegment++;
		}
	}

	/**
	 * トゲ
	 * 
	 *<pre>
	 * sin(sharpAngle/2)=sharpLength/2/x
	 * </pre>
	 * 
	 * @param shpData
	 */
	private void processSharp0(SHPData shpData, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		// Sets up the spike check. Two arms of length x meeting at angle a leave their far ends
		// 2·x·sin(a/2) apart, so x = sharpLength / 2 / sin(a/2) is the arm length at which a
		// vertex with the threshold angle opens to exactly sharpLength.
		measureCountAll = 0;
		consecutive = 0;

		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}

		// CD_HOJYOの有無の判定に使う
		DBFData dbfData = shpData.getDbfData();
		shpData.getFileName();
		shpData.getShapeTypeName(true);

		// 角度は正の値
		double angleRadian = commonCheckDialog.getSharpAngle();
		// The threshold must lie strictly between −π and π; anything else is logged and the whole
		// check is skipped for this file.
		if (Math.abs(angleRadian) >= Math.PI) {
			ErrorLog.println("CommonCheckAction::processSharp0 angleRadian="
					+ angleRadian);
			return;
		}

		// sin(a/2) ≤ 0 catches zero and negative thresholds, which would divide by zero or give a
		// negative length below.
		double sinValue = Math.sin(angleRadian / 2.0);
		if (sinValue <= 0) {
			ErrorLog.println("CommonCheckAction::processSharp0 sinValue="
					+ sinValue);
			return;
		}
		commonCheckResult.countSharp = 0;

		// Example: a threshold of π/3 (60°) and a sharp length of 1 give 1 / 2 / 0.5 = 1, which is
		// 1 once squared; a vertex is then skipped only if both its neighbouring segments are
		// longer than 1.
		double maxSegmentLength = commonCheckDialog.getSharpLength()
				/ 2.0 / sinValue;
		maxSegmentLength = maxSegmentLength * maxSegmentLength;
		boolean alter99 = false;
		// The ignore-99 option is honoured only when the file has a CD_HOJYO field.
		if (dbfData.hasFieldName("CD_HOJYO")) {
			alter99 = commonCheckDialog.isSharpIgnore99();
		}

		measureCountAll = shpPolylines.length;
		for (int i = 0; i < shpPolylines.length; i++) {
			measureCountCurrent = i;

			if (alter99
					&& shpPolylines[i]
							.getAttributeInt("CD_HOJYO") == 99) {
				continue;
			}
			processSharp1(shpPolylines[i], angleRadian, maxSegmentLength,
					featureType, checkInfo, commonCheckResult);
		}
	}

	/**
	 * @param shpPolyline
	 * @param featureType
	 */
	private void processSharp1(SHPPolyline shpPolyline,
			 double angleRadian, double maxSegmentLength,
			String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {

		// A spike needs a middle vertex, so lines with fewer than three points are skipped.
		int pointCount = shpPolyline.getCount();
		if (pointCount < 3) {
			return;
		}
		double[] coordX = shpPolyline.getX();
		double[] coordY = shpPolyline.getY();
		double[] coordZ = shpPolyline.getZ();
		boolean closed = shpPolyline.isClosed();

		// pairSegmentLength starts as the squared length of segment 0-1 and is carried across
		// iterations as the segment before the current vertex, so each segment length is computed
		// once.
		double diffX = coordX[0] - coordX[1];
		double diffY = coordY[0] - coordY[1];
		double pairSegmentLength = diffX * diffX + diffY * diffY;

		for (int i0 = 0, i1 = i0 + 1, i2 = i1 + 1; i1 < pointCount; i0++, i1++, i2++) {

			// 最後の点の処理
			if (i2 >= pointCount) {
				// For closed lines the last point repeats the first, so the segment after the last
				// vertex is taken as the one towards point 1; open lines stop before their end
				// vertex.
				if (closed) {
					i2 = 1;
				} else {
					break;
				}
			}

			// 前後の線分がどちらも長ければ無視
			diffX = coordX[i2] - coordX[i1];
			// parisegmentLength is the squared length of the segment after vertex i1; it becomes
			// the previous length for the next vertex on both branches below.
			diffY = coordY[i2] - coordY[i1];
			double parisegmentLength = diffX * diffX + diffY * diffY;

			// A vertex is skipped only when both adjoining segments are longer than the limit; if
			// either one is short, the angle test decides.
			if (pairSegmentLength > maxSegmentLength
					&& parisegmentLength > maxSegmentLength) {
				pairSegmentLength = parisegmentLength;
				continue;
			}
			pairSegmentLength = parisegmentLength;

			// A zero-length neighbouring segment leaves the angle undefined, so such vertices are
			// skipped after the carried length has been updated.
			if (Geom2d.isSame(coordX[i0], coordY[i0], coordX[i1], coordY[i1])) {
				continue;
			}
			if (Geom2d.isSame(coordX[i1], coordY[i1], coordX[i2], coordY[i2])) {
				continue;
			}

			// ラジアン角を比較
			double calcAngleRadian = Geom2d.getAngle(coordX[i0], coordY[i0],
					coordX[i1], coordY[i1], coordX[i2], coordY[i2]);

			// The vertex is reported when either the measured angle or its complement to 2π is
			// within the threshold, so a spike is found whichever way the line turns; e.g. with a
			// 10° threshold a measured 355° gives 5° and is reported.
			if (calcAngleRadian > angleRadian) {
				if ((Math.PI * 2 - calcAngleRadian) > angleRadian) {
					continue;
				}
			}
			Point3d coordInter = new Point3d(coordX[i1], coordY[i1], coordZ[i1]);

			boolean hide = AppOpt.hide(consecutive++);

			// i1 + 1 turns the zero-based index into a one-based vertex number for the message.
			String errorContent = "[" + shpPolyline.getRecordNumber() 
					        + "]:[" + (i1 + 1) + "]番目がトゲ";

			checkInfo.addInfo(getLineString(featureType, "論理一貫性",
					"位相一貫性", "線のねじれ", errorContent, coordInter, null,
					hide), hide ? null : shpPolyline,
					hide ? null : coordInter);

			commonCheckResult.countSharp++;
		}
	}

	/**
	 * スイッチバック
	 * 
	 * @param shpData
	 */
	private void processSwitchback0(SHPData shpData, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		// Same setup pattern as the other line checks; the switchback angle from the dialog is
		// used in radians as is, without the range checks applied to the spike angle.
		measureCountAll = 0;
		consecutive = 0;

		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}
		commonCheckResult.countSwitchBack = 0;

		// CD_HOJYOの有無の判定に使う
		DBFData dbfData = shpData.getDbfData();
		shpData.getFileName();
		shpData.getShapeTypeName(true);

		// The angle is compared directly with Geom2d.getAngle results, so it is in radians.
		double angleRadian = commonCheckDialog.getSwitchbackAngle();

		boolean alter99 = false;
		if (dbfData.hasFieldName("CD_HOJYO")) {
			alter99 = commonCheckDialog.isSwitchbackIgnore99();
		}

		measureCountAll = shpPolylines.length;
		for (int i = 0; i < shpPolylines.length; i++) {
			measureCountCurrent = i;

			if (alter99
					&& shpPolylines[i]
							.getAttributeInt("CD_HOJYO") == 99) {
				continue;
			}
			processSwitchback1(shpPolylines[i], angleRadian, featureType,
					checkInfo, commonCheckResult);
		}
	}

	/**
	 * A switchback is two sharp turns in a row that bend in opposite directions, making the line
	 * double back; three consecutive segments are needed, so fewer than four points cannot hold
	 * one.
	 */
	private void processSwitchback1(SHPPolyline shpPolyline,
			 double angleRadian, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {
		int pointCount = shpPolyline.getCount();
		if (pointCount < 4) {
			return;
		}
		double[] coordX = shpPolyline.getX();
		double[] coordY = shpPolyline.getY();
		double[] coordZ = shpPolyline.getZ();
		boolean closed = shpPolyline.isClosed();

		// angleRad12 holds the angle at the previous inner vertex and starts with the angle at
		// vertex 1; each iteration computes the angle at vertex i2 and compares the two.
		double angleRad12 = Geom2d.getAngle(coordX[0], coordY[0], coordX[1],
				coordY[1], coordX[2], coordY[2]);

		// Each iteration looks at vertices i1 and i2; the indices are incremented together and
		// reassigned near the end only for wrap-around.
		for (int i1 = 1, i0 = i1 - 1, i2 = i1 + 1, i3 = i1 + 2; i1 < pointCount; i0++, i1++, i2++, i3++) {

			// 最後の2点は閉じている場合のみ先頭に回り込む
			if (i1 == (pointCount - 2)) {
				// Open lines stop when i3 would run past the end. Closed lines wrap: point 0
				// stands in for the repeated last point, followed by point 1 (and then 1 and 2),
				// so the turns around the closing joint are checked too.
				if (closed) {
					i2 = 0;
					i3 = 1;
				} else {
					break;
				}
			}
			if (i1 == (pointCount - 1)) {
				if (closed) {
					i2 = 1;
					i3 = 2;
				} else {
					break;
				}
			}

			// ラジアン角を比較
			double calcAngleRadian = Geom2d.getAngle(coordX[i1], coordY[i1],
					coordX[i2], coordY[i2], coordX[i3], coordY[i3]);

			// When any of the three segments has zero length, no finding is made, but the new
			// angle is still carried forward so the next vertex compares against it.
			if (Geom2d.isSame(coordX[i0], coordY[i0], coordX[i1], coordY[i1])
					|| Geom2d.isSame(coordX[i1], coordY[i1], coordX[i2], coordY[i2])
					|| Geom2d.isSame(coordX[i2], coordY[i2], coordX[i3], coordY[i3])) {
				angleRad12 = calcAngleRadian;
				continue;
			}

			// One angle must be within the threshold and the other's complement to 2π must also
			// be, i.e. sharp turns to opposite sides; e.g. with 20°, angles of 10° and 345° (15°
			// the other way) are reported at i1.
			if ((angleRad12 <= angleRadian
					&& (Math.PI * 2 - calcAngleRadian) <= angleRadian)
					|| (calcAngleRadian <= angleRadian
					&& (Math.PI * 2 - angleRad12) <= angleRadian)) {
				Point3d coordInter = new Point3d(coordX[i1], coordY[i1], coordZ[i1]);
				boolean hide = AppOpt.hide(consecutive++);

				String errorContent = "[" + shpPolyline.getRecordNumber() 
						        + "]:[" + (i1+1) + "]番目がスイッチバック";
				
				checkInfo.addInfo(getLineString(featureType, "論理一貫性",
						"位相一貫性", "線のねじれ", errorContent, coordInter, null,
						hide), hide ? null : shpPolyline,
						hide ? null : coordInter);

				commonCheckResult.countSwitchBack++;
			}

			// The angle at i2 becomes the previous angle for the next vertex.
			angleRad12 = calcAngleRadian;
		}
	}

	/**
	 * 鍵曲がり
	 * 
	 * @param shpData
	 */
	private void processKeyBend0(SHPData shpData, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		// Sets up the crank-shape check, which runs only for feature type code 10500 (see
		// processMain3) and has no ignore-99 option.
		measureCountAll = 0;
		consecutive = 0;

		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}
		commonCheckResult.countKeyBend = 0;

		shpData.getFileName();
		shpData.getShapeTypeName(true);
		// Used as a tolerance in radians on the deviation from a right angle, not as an absolute
		// angle.
		double angleRadian = commonCheckDialog.getKeyBendAngle();

		measureCountAll = shpPolylines.length;
		for (int i = 0; i < shpPolylines.length; i++) {
			measureCountCurrent = i;

			processKeyBend1(shpPolylines[i], angleRadian, featureType,
					checkInfo, commonCheckResult);
		}
	}

	/**
	 * @param shpPolyline
	 * @param featureType
	 */
	private void processKeyBend1(SHPPolyline shpPolyline,
			double angleRadian2, String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Each middle vertex is checked; lines with fewer than three points have none.
		int pointCount = shpPolyline.getCount();
		if (pointCount < 3) {
			return;
		}
		double[] coordX = shpPolyline.getX();
		double[] coordY = shpPolyline.getY();
		double[] coordZ = shpPolyline.getZ();
		boolean closed = shpPolyline.isClosed();

		for (int i0 = 0, i1 = i0 + 1, i2 = i1 + 1; i1 < pointCount; i0++, i1++, i2++) {
			// As in the spike check, closed lines wrap to point 1 for the vertex that closes the
			// ring, and open lines stop at their last vertex.
			if (i2 >= pointCount) {
				if (closed) {
					i2 = 1;
				} else {
					break;
				}
			}

			if (Geom2d.isSame(coordX[i0], coordY[i0], coordX[i1], coordY[i1])) {
				continue;
			}
			if (Geom2d.isSame(coordX[i1], coordY[i1], coordX[i2], coordY[i2])) {
				continue;
			}

			// Zero-length neighbours were excluded above because the angle at such a vertex is
			// undefined.
			double calcAngleRadian = Geom2d.getAngle(coordX[i0], coordY[i0],
					coordX[i1], coordY[i1], coordX[i2], coordY[i2]);

			// 0からπの範囲に直す
			if (calcAngleRadian > Math.PI) {
				// Folding to 0..π makes the test independent of turning direction, e.g. 290°
				// becomes 70°.
				calcAngleRadian = Math.PI * 2 - calcAngleRadian;
			}

			// 直角より鋭く、その差が許容角を超える
			if (calcAngleRadian < (Math.PI / 2.0)) {
				// Only turns sharper than a right angle are considered, and only when they miss
				// 90° by more than the tolerance; e.g. with 10°, a 70° turn misses by 20° and is
				// reported with memo 20.0 degrees.
				if (((Math.PI / 2.0 - calcAngleRadian) > angleRadian2)) {

					Point3d coordInter = new Point3d(coordX[i1], coordY[i1],
							coordZ[i1]);
					boolean hide = AppOpt.hide(consecutive++);

					String errorContent = "[" 
						      + shpPolyline.getRecordNumber() 
						      + "]:[" + (i1+1) + "]番目が鍵曲がり";
					
					checkInfo
							.addInfo(
									getLineString(featureType, "論理一貫性",
											"位相一貫性", "線のねじれ", errorContent,
											coordInter, "角度 "
													+ Fmt.fmt(((Math.PI / 2.0) - calcAngleRadian) * 180.0
															/ Math.PI, 1)
													+ "度",
											hide), hide ? null : shpPolyline,
									hide ? null : coordInter);

					commonCheckResult.countKeyBend++;
				}
			}
		}
	}

	/**
	 * 二重取得
	 * 
	 *<pre>
	 * [.方法]<br> 構成点完全一致 <br>
	 * </pre>
	 * 
	 * @param shpData
	 */
	private void processDuplicatePoly0(SHPData shpData,
			boolean alterIflag, boolean alterCd99, boolean alterCd11_12,
			boolean alterAlldiff, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {

		appMediator.getLandReport();

		// Progress and the counter are reset before the geometry-type guard, so a misrouted call
		// shows zero progress and only logs.
		measureCountAll = 0;
		consecutive = 0;

		if (!shpData.isPoly()) {
			ErrorLog
					.println("CommonCheckAction::processDuplicatePoly0 not poly");
			return;
		}

		// Excluded records are set to null in this array; every later loop, including the
		// spatial-index build, skips null entries.
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}
		commonCheckResult.countDuplicate = 0;

		String featureType = CommonDefList
				.getFeatureTypeName(shpData.getFeatureTypeCode());

		/*
		 * 対象外のレコードを除外
		 */
		if (alterIflag) {
			// IFLAG exclusion runs first; the CD_HOJYO pass then needs its null check because
			// earlier entries may already be null.
			for (int i = 0; i < shpRecords.length; i++) {
				if (shpRecords[i]
						.getAttributeInt("IFLAG") == 1) {
					shpRecords[i] = null;
				}
			}
		}
		if (alterCd99) {
			for (int i = 0; i < shpRecords.length; i++) {
				if (shpRecords[i] != null && shpRecords[i]
						.getAttributeInt("CD_HOJYO") == 99) {
					shpRecords[i] = null;
				}
			}
		}

		// 同一レコード内の検査
		for (int i0 = 0; i0 < shpRecords.length; i0++) {
			// Within a record, each pair of live parts is compared once (i2 > i1), using exact
			// vertex-sequence equality through Geom2d.isSameFull.
			if (shpRecords[i0] == null
					|| shpRecords[i0].getShpElemsSizeAlive() < 2) {
				continue;
			}
			SHPElem[] shpPolylines0 = shpRecords[i0].getShpElemsAlive();
			for (int i1 = 0; i1 < shpPolylines0.length - 1; i1++) {
				SHPPolyline shpPolyline0 = (SHPPolyline) shpPolylines0[i1];

				for (int i2 = i1 + 1; i2 < shpPolylines0.length; i2++) {
					SHPPolyline shpPolyline1 = (SHPPolyline) shpPolylines0[i2];
					// Unlike the between-record comparison, this pass does not apply the polygon
					// area-sign filter.
					if (Geom2d.isSameFull(shpPolyline0.getCount(), shpPolyline0
							.getX(), shpPolyline0.getY(), shpPolyline1
							.getCount(), shpPolyline1.getX(), shpPolyline1
							.getY(), true)) {
						boolean hide = AppOpt.hide(consecutive++);

						Point3d coordInter = shpPolyline1.getReferPoint(true);

						String errorContent = "[" 
							       + shpPolyline0
							             .getRecordNumber()
							       + "]同一レコード内で二重取得";
						
						checkInfo
								.addInfo(
										getLineString(featureType, "論理一貫性",
												"位相一貫性", "二重取得",
												errorContent, coordInter,
												null, hide),
										hide ? null : shpPolyline1,
										hide ? null : coordInter);

						commonCheckResult.countDuplicate++;
					}
				}
			}
		}

		// レコード間の検査
		Rect2d rect2d = shpData.getFileRect();
		if (rect2d == null) {
			return;
		}
		// The spatial index is built on a clone of the file rectangle and divided so that roughly
		// RECT_PER_TILE boxes fall into each tile.
		rect2d = (Rect2d) rect2d.clone();
		RectChecker rectChecker = new RectChecker(rect2d, shpRecords.length,
				RECT_PER_TILE);
		// Only the live, non-excluded records enter the index, so excluded records never appear as
		// candidates either.
		for (int i = 0; i < shpRecords.length; i++) {
			if (shpRecords[i] == null) {
				continue;
			}
			Rect2d bbox = shpRecords[i].getBoundingBox();
			rectChecker.addRect(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY,
					shpRecords[i]);
		}

		// Reused across queries; only the first rectSize entries returned by each query are read.
		ArrayList<Rect2s> list = new ArrayList<Rect2s>(1000);

		measureCountAll = shpRecords.length;
		// Each unordered pair of overlapping records is examined from both sides, once as
		// shpRecords[i] and once as the candidate.
		for (int i = 0; i < shpRecords.length; i++) {
			measureCountCurrent = i;

			if (shpRecords[i] == null) {
				continue;
			}
			Rect2d bbox = shpRecords[i].getBoundingBox();
			int rectSize = rectChecker.getRectByRectangle(
					bbox.minX, bbox.minY, bbox.maxX, bbox.maxY, list);

			// A record's own box is in the index, so a query with that same box is expected to
			// return at least the record itself; zero is logged and the record skipped.
			if (rectSize == 0) {
				ErrorLog.println("CommonCheckAction::processDuplicatePoly0"
						+ " zero rectSize");
				continue;
			}

			for (int j = 0; j < rectSize; j++) {
				SHPRecord shpRecord = (SHPRecord) list.get(j).getSource();
				if (shpRecord == shpRecords[i]) {
					continue;
				}

				// A pair where one record has CD_HOJYO 11 and the other 12 is exempted only when
				// the caller asked for it.
				if (alterCd11_12) {
					if ((shpRecords[i].getAttributeInt("CD_HOJYO") == 11 && shpRecord
							.getAttributeInt("CD_HOJYO") == 12)
							|| (shpRecords[i].getAttributeInt("CD_HOJYO") == 12 && shpRecord
									.getAttributeInt("CD_HOJYO") == 11)) {
						continue;
					}
				}

				// With this option, records whose attributes differ (apart from the first one) are
				// not treated as duplicates.
				if (alterAlldiff) {
					if (!shpRecords[i].isSameAttributeWithoutFirst(shpRecord)) {
						continue;
					}
				}

				processDuplicatePoly1(shpRecords[i], shpRecord, shpData,
						checkInfo, commonCheckResult);
			}
		}
	}

	/**
	 * @param shpRecord0
	 * @param shpRecord1
	 * @param shpData
	 */
	private void processDuplicatePoly1(SHPRecord shpRecord0,
			SHPRecord shpRecord1, SHPData shpData, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Every live part of one record is compared with every live part of the other; a match on
		// any pair is a finding.
		SHPElem[] shpPolylines0 = shpRecord0.getShpElemsAlive();
		SHPElem[] shpPolylines1 = shpRecord1.getShpElemsAlive();
		for (int i0 = 0; i0 < shpPolylines0.length; i0++) {
			SHPPolyline shpPolyline0 = (SHPPolyline) shpPolylines0[i0];

			for (int i1 = 0; i1 < shpPolylines1.length; i1++) {
				SHPPolyline shpPolyline1 = (SHPPolyline) shpPolylines1[i1];
				if (Geom2d.isSameFull(shpPolyline0.getCount(),
						shpPolyline0.getX(), shpPolyline0.getY(),
						shpPolyline1.getCount(), shpPolyline1.getX(),
						shpPolyline1.getY(), true)) {

					// ポリゴンは両方とも面積が負の場合のみ対象
					if (shpData.isPolygon()) {
						// For polygons, only parts that both have strictly negative area are
						// reported. Negative area is what processPolygonRotation2 requires of
						// even-level (outer) rings, so matching holes or mixed orientations are
						// left out.
						double area0 = shpPolyline0.getArea2D();
						double area1 = shpPolyline1.getArea2D();

						// The three alternatives together exclude every case except area0 < 0 and
						// area1 < 0; a zero area on either side is also excluded.
						if ((area0 <= 0 && area1 >= 0)
								|| (area0 >= 0 && area1 <= 0)
								|| (area0 >= 0 && area1 >= 0)) {
							continue;
						}
					}

					String featureType = CommonDefList
							.getFeatureTypeName(shpData.getFeatureTypeCode());
					boolean hide = AppOpt.hide(consecutive++);

					Point3d coordInter = shpPolyline1.getReferPoint(true);

					String errorContent = "[" 
						          + shpPolyline0.getRecordNumber() 
						          + "]と[" 
						          + shpPolyline1.getRecordNumber()
							      + "]が二重取得";
					
					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"位相一貫性", "二重取得", errorContent,
							coordInter, null, hide), hide ? null : shpPolyline1,
							hide ? null : coordInter);

					commonCheckResult.countDuplicate++;
				}
			}
		}
	}

	/**
	 * 二重取得(点)
	 * 
	 * @param shpData
	 */
	private void processDuplicatePoint0(SHPData shpData,
			boolean alterIflag, boolean alterCd99, boolean alterCd11_12,
			boolean alterAlldiff, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {

		appMediator.getLandReport();
		// Sets up duplicate detection for point files; the structure mirrors
		// processDuplicatePoly0, but records are matched by position within a tolerance rather
		// than by exact vertex lists.
		measureCountAll = 0;
		consecutive = 0;

		if (!shpData.isPoint()) {
			ErrorLog
					.println("CommonCheckAction::processDuplicatePoint0 not point");
			return;
		}

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}

		commonCheckResult.countDuplicate = 0;

		CommonDefList.getFeatureTypeName(shpData.getFeatureTypeCode());

		// IFLAG and CD_HOJYO exclusions null out entries exactly as in the polygon version.
		if (alterIflag) {
			for (int i = 0; i < shpRecords.length; i++) {
				if (shpRecords[i]
						.getAttributeInt("IFLAG") == 1) {
					shpRecords[i] = null;
				}
			}
		}
		if (alterCd99) {
			for (int i = 0; i < shpRecords.length; i++) {
				if (shpRecords[i] != null && shpRecords[i]
						.getAttributeInt("CD_HOJYO") == 99) {
					shpRecords[i] = null;
				}
			}
		}

		// The map tolerance is added to every box both when indexing and when querying, so points
		// within the tolerance of each other always share a candidate tile even if their boxes do
		// not overlap.
		double mapTolerance = Geom2d.getMapTolerance049();

		Rect2d rect2d = shpData.getFileRect();
		if (rect2d == null) {
			return;
		}
		rect2d = (Rect2d) rect2d.clone();
		RectChecker rectChecker = new RectChecker(rect2d, shpRecords.length,
				RECT_PER_TILE);
		for (int i = 0; i < shpRecords.length; i++) {
			if (shpRecords[i] == null) {
				continue;
			}
			Rect2d bbox = shpRecords[i].getBoundingBox();
			// A point's bounding box is degenerate, so without this padding a point lying a hair
			// away would not be returned by the rectangle query.
			rectChecker.addRect(bbox.minX - mapTolerance, bbox.minY
					- mapTolerance, bbox.maxX + mapTolerance, bbox.maxY
					+ mapTolerance, shpRecords[i]);
		}

		ArrayList<Rect2s> list = new ArrayList<Rect2s>(1000);

		measureCountAll = shpRecords.length;
		for (int i = 0; i < shpRecords.length; i++) {
			measureCountCurrent = i;

			if (shpRecords[i] == null) {
				continue;
			}
			Rect2d bbox = shpRecords[i].getBoundingBox();
			// The query box is padded the same way as the indexed boxes; both paddings together
			// cover separations up to twice the tolerance, and the final decision is made by
			// Geom2d.isSame.
			int rectSize = rectChecker
					.getRectByRectangle(bbox.minX - mapTolerance, bbox.minY
							- mapTolerance, bbox.maxX + mapTolerance,
							bbox.maxY + mapTolerance, list);

			if (rectSize == 0) {
				ErrorLog.println("CommonCheckAction::processDuplicatePoint0"
						+ " zero rectSize");
				continue;
			}

			// As for polygons, each matching pair is found from both sides and yields two entries.
			for (int j = 0; j < rectSize; j++) {
				SHPRecord shpRecord = (SHPRecord) list.get(j).getSource();
				if (shpRecord == shpRecords[i]) {
					continue;
				}

				if (alterCd11_12) {
					if ((shpRecords[i].getAttributeInt("CD_HOJYO") == 11 && shpRecord
							.getAttributeInt("CD_HOJYO") == 12)
							|| (shpRecords[i].getAttributeInt("CD_HOJYO") == 12 && shpRecord
									.getAttributeInt("CD_HOJYO") == 11)) {
						continue;
					}
				}

				if (alterAlldiff) {
					if (!shpRecords[i].isSameAttributeWithoutFirst(shpRecord)) {
						continue;
					}
				}

				processDuplicatePoint1(shpRecords[i], shpRecord, shpData,
						checkInfo, commonCheckResult);
			}
		}
	}

	/**
	 * @param shpRecord0
	 * @param shpRecord1
	 * @param shpData
	 */
	private void processDuplicatePoint1(SHPRecord shpRecord0,
			SHPRecord shpRecord1, SHPData shpData, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Every live point of one record is compared with every live point of the other using the
		// tolerance form of isSame.
		SHPElem[] shpPoints0 = shpRecord0.getShpElemsAlive();
		SHPElem[] shpPoints1 = shpRecord1.getShpElemsAlive();
		for (int i0 = 0; i0 < shpPoints0.length; i0++) {
			SHPPoint shpPoint0 = (SHPPoint) shpPoints0[i0];

			for (int i1 = 0; i1 < shpPoints1.length; i1++) {
				SHPPoint shpPoint1 = (SHPPoint) shpPoints1[i1];

				// The location and shape attached to the entry are those of the second point of
				// the pair.
				if (Geom2d.isSame(shpPoint0.getCoordX(), shpPoint0.getCoordY(),
						shpPoint1.getCoordX(), shpPoint1.getCoordY(), true)) {

					String featureType = CommonDefList
							.getFeatureTypeName(shpData.getFeatureTypeCode());
					boolean hide = AppOpt.hide(consecutive++);

					Point3d coordInter = shpPoint1.getReferPoint();

					String errorContent = "[" 
						          + shpPoint0.getRecordNumber() 
						          + "]と[" 
						          + shpPoint1.getRecordNumber()
							      + "]が二重取得";
					
					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"位相一貫性", "二重取得", errorContent,
							coordInter, null, hide), hide ? null : shpPoint1,
							hide ? null : coordInter);

					commonCheckResult.countDuplicate++;
				}
			}
		}
	}

	/**
	 * 属性の範囲
	 * 
	 * @param shpData
	 */
	private void processCodeDomain(SHPData shpData, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Checks attribute values against per-attribute code domains and checks that required
		// attributes are filled. It returns with a warning when the feature type has no
		// definitions, and silently when neither a domain set nor a required set exists.
		LandReport landReport = appMediator.getLandReport();

		measureCountAll = 0;
		consecutive = 0;

		int featureTypeCode = shpData.getFeatureTypeCode();
		if (CommonDefList.getCommonDefElem(featureTypeCode) == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName()
					+ "のドメインコード定義が見つかりません");
			return;
		}
		CommonDefAttr[] domainCodeSet = CommonDefList
				.getDomainCodeSet(featureTypeCode);
		CommonDefAttr[] requiredSet = CommonDefList.getRequiredSet(
				featureTypeCode, domainCodeSet);
		// At least one set must be present to continue; each set is processed independently below.
		if (domainCodeSet == null && requiredSet == null) {
			return;
		}

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}
		String featureType = CommonDefList.getFeatureTypeName(featureTypeCode);
		DBFData dbfData = shpData.getDbfData();

		// numberCodeDomainUndef counts CD_ attributes examined, countCodeDomainUndef counts those
		// absent from the DBF, and countCodeDomainOut counts bad values in CD_ attributes.
		commonCheckResult.countCodeDomainOut = 0;
		commonCheckResult.countCodeDomainUndef = 0;
		commonCheckResult.numberCodeDomainUndef = 0;

		// Progress totals one step per attribute per record across both sets, e.g. 3 domain and 2
		// required attributes over 100 records give 500.
		measureCountAll = (domainCodeSet != null ? domainCodeSet.length
				* shpRecords.length : 0)
				+ (requiredSet != null ? requiredSet.length
						* shpRecords.length : 0);
		measureCountCurrent = 0;

		// ドメインコードの範囲
		if (domainCodeSet != null) {
			// Every domain attribute gets findings, but only names starting with CD_ feed the
			// counters.
			for (int i = 0; i < domainCodeSet.length; i++) {
				String attributeName = domainCodeSet[i].getAttributeName();
				boolean isCode = attributeName.startsWith("CD_");
				if (isCode) {
					commonCheckResult.numberCodeDomainUndef++;
				}
				// A missing column is reported once as a warning and counted for CD_ attributes;
				// none of its records are then checked, so measureCountCurrent does not advance
				// for it.
				int columnIndex = dbfData.getColumnIndex(attributeName);
				if (columnIndex < 0) {
					landReport.report(Reportable.WARNING, shpData.getFileName() + "には属性["
							+ attributeName + "]がありません");
					if (isCode) {
						commonCheckResult.countCodeDomainUndef++;
					}
					continue;
				}
				for (int j = 0; j < shpRecords.length; j++) {
					measureCountCurrent++;
					int value = 0;
					boolean undefined = false;
					// A present value passes only if it maps to a code name in the domain; an
					// empty value passes unless the attribute is required, and is then reported as
					// undefined instead of out of range.
					if (shpRecords[j].hasAttributeValue(columnIndex)) {
						value = shpRecords[j].getAttributeInt(columnIndex);
						if (domainCodeSet[i].getDomainCodeName(value) != null) {
							continue;
						}
					} else {
						if (!domainCodeSet[i].isRequired()) {
							continue;
						}
						undefined = true;
					}
					// Findings are located at the record's first live element.
					SHPElem shpElem = shpRecords[j].getFirstAliveElem();
					Point3d referPoint = shpElem.getReferPoint();
					boolean hide = AppOpt.hide(consecutive++);

					String errorContent = "[" + shpElem.getRecordNumber()
							+ "]の主題属性名称" + attributeName
							+ (undefined ? "の定義無し" : "の値" + value + "が範囲外");

					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"定義域一貫性", "属性の範囲", errorContent, referPoint,
							null, hide), hide ? null : shpElem,
							hide ? null : referPoint);
					// Non-CD_ attributes still get findings in checkInfo but do not raise the
					// out-of-range counter.
					if (isCode) {
						commonCheckResult.countCodeDomainOut++;
					}
				}
			}
		}

		// 必須属性の有無
		if (requiredSet != null) {
			// Required attributes are checked only for presence of a value; any record lacking one
			// is a finding.
			for (int i = 0; i < requiredSet.length; i++) {
				String attributeName = requiredSet[i].getAttributeName();
				boolean isCode = attributeName.startsWith("CD_");
				if (isCode) {
					commonCheckResult.numberCodeDomainUndef++;
				}
				int columnIndex = dbfData.getColumnIndex(attributeName);
				if (columnIndex < 0) {
					landReport.report(Reportable.WARNING, shpData.getFileName() + "には属性["
							+ attributeName + "]がありません");
					if (isCode) {
						commonCheckResult.countCodeDomainUndef++;
					}
					continue;
				}
				for (int j = 0; j < shpRecords.length; j++) {
					measureCountCurrent++;
					// Each record increments progress before its check, so the total reached
					// matches measureCountAll.
					if (shpRecords[j].hasAttributeValue(columnIndex)) {
						continue;
					}
					SHPElem shpElem = shpRecords[j].getFirstAliveElem();
					Point3d referPoint = shpElem.getReferPoint();
					boolean hide = AppOpt.hide(consecutive++);

					String errorContent = "[" + shpElem.getRecordNumber()
							+ "]の主題属性名称" + attributeName + "の定義無し";

					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"定義域一貫性", "属性の範囲", errorContent, referPoint,
							null, hide), hide ? null : shpElem,
							hide ? null : referPoint);
					if (isCode) {
						commonCheckResult.countCodeDomainOut++;
					}
				}
			}
		}
	}

	/**
	 * 座標の比較 (SHPとDBFのX,Y)
	 * 
	 * @param shpData
	 */
	private void processCompareCoord(SHPData shpData, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {
		// Compares each point's geometry with the X and Y stored in its DBF record; files lacking
		// either field, or having no points, are skipped with progress left at zero.
		appMediator.getLandReport();
		measureCountAll = 0;

		DBFData dbfData = shpData.getDbfData();
		// Both fields must exist, since each record's pair is read by name.
		if (!dbfData.hasFieldName("X") || !dbfData.hasFieldName("Y")) {
			return;
		}
		SHPPoint[] shpPoints = shpData.getPointArray();
		if (shpPoints == null) {
			return;
		}
		consecutive = 0;
		measureCountAll = shpPoints.length;
		commonCheckResult.countCoordInconsistency = 0;

		for (int i = 0; i < shpPoints.length; i++) {
			measureCountCurrent = i;

			double coordX = shpPoints[i].getCoordX();
			double coordY = shpPoints[i].getCoordY();
			String stringX = shpPoints[i].getAttributeString("X");
			String stringY = shpPoints[i].getAttributeString("Y");
			// A record with both strings empty has no DBF coordinate to compare, so it is skipped;
			// any other record is compared.
			if ((stringX == null || stringX.length() == 0)
					&& (stringY == null || stringY.length() == 0)) {
				continue;
			}

			// DBFのX,YはSHPのY,Xに対応する
			double attributeX = shpPoints[i].getAttributeDouble("X");
			// The arguments are crossed on purpose: SHP X is compared with DBF Y and SHP Y with
			// DBF X, following the axis convention noted above; comparison uses the tolerance form
			// of isSame.
			if (Geom2d.isSame(coordX, coordY, shpPoints[i]
					.getAttributeDouble("Y"), attributeX, true)) {
				continue;
			}
			Point3d referPoint = shpPoints[i].getReferPoint();
			boolean hide = AppOpt.hide(consecutive++);

			String errorContent = "[" + shpPoints[i].getRecordNumber()
					+ "]がSHP、DBFで座標値が違う";

			checkInfo.addInfo(getLineString(featureType, "論理一貫性",
					"定義域一貫性", "座標の比較", errorContent, referPoint, null,
					hide), hide ? null : shpPoints[i],
					hide ? null : referPoint);

			commonCheckResult.countCoordInconsistency++;
		}
	}

	/**
	 * 重複
	 * 
	 * @param shpData
	 */
	private void processOverlap0(SHPData shpData, boolean alterCd99,
			boolean alterCd11_12, CheckInfo checkInfo) {
		// Finds shared stretches between polylines using Polyline3d.getOverlapPolyline, within a
		// record and between records found through the spatial index; its findings go to checkInfo
		// only, with no CommonCheckResult counter.
		appMediator.getLandReport();

		measureCountAll = 0;
		consecutive = 0;

		if (!shpData.isPolyline()) {
			ErrorLog
					.println("CommonCheckAction::processOverlap0 not polyline");
			return;
		}

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}

		String featureType = CommonDefList
				.getFeatureTypeName(shpData.getFeatureTypeCode());

		// Records with CD_HOJYO 99 are nulled out so all later loops skip them.
		if (alterCd99) {
			for (int i = 0; i < shpRecords.length; i++) {
				if (shpRecords[i]
						.getAttributeInt("CD_HOJYO") == 99) {
					shpRecords[i] = null;
				}
			}
		}

		// 同一レコード内の検査
		for (int i0 = 0; i0 < shpRecords.length; i0++) {
			if (shpRecords[i0] == null
					|| shpRecords[i0].getShpElemsSizeAlive() < 2) {
				continue;
			}
			SHPElem[] shpPolylines0 = shpRecords[i0].getShpElemsAlive();
			for (int i1 = 0; i1 < shpPolylines0.length - 1; i1++) {
				SHPPolyline shpPolyline0 = (SHPPolyline) shpPolylines0[i1];

				for (int i2 = i1 + 1; i2 < shpPolylines0.length; i2++) {
					SHPPolyline shpPolyline1 = (SHPPolyline) shpPolylines0[i2];
					// A non-null result is the overlapping part; its reference point locates the
					// finding and the overlap itself is attached as the shape.
					Polyline3d overlapPolyline = Polyline3d.getOverlapPolyline(
							shpPolyline0.getCount(), shpPolyline0.getX(),
							shpPolyline0.getY(), shpPolyline1.getCount(),
							shpPolyline1.getX(), shpPolyline1.getY(), true);
					if (overlapPolyline == null) {
						continue;
					}
					boolean hide = AppOpt.hide(consecutive++);

					Point3d coordInter = overlapPolyline.getReferPoint(true);

					String errorContent = "["
							+ shpPolyline0.getRecordNumber()
							+ "]同一レコード内で重複";

					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"位相一貫性", "重複", errorContent, coordInter, null,
							hide), hide ? null : overlapPolyline,
							hide ? null : coordInter);
				}
			}
		}

		// レコード間の検査
		Rect2d rect2d = shpData.getFileRect();
		if (rect2d == null) {
			return;
		}
		// The between-record search uses the same spatial index setup as processDuplicatePoly0,
		// with unpadded boxes.
		rect2d = (Rect2d) rect2d.clone();
		RectChecker rectChecker = new RectChecker(rect2d, shpRecords.length,
				RECT_PER_TILE);
		for (int i = 0; i < shpRecords.length; i++) {
			if (shpRecords[i] == null) {
				continue;
			}
			Rect2d bbox = shpRecords[i].getBoundingBox();
			rectChecker.addRect(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY,
					shpRecords[i]);
		}

		ArrayList<Rect2s> list = new ArrayList<Rect2s>(1000);

		measureCountAll = shpRecords.length;
		for (int i = 0; i < shpRecords.length; i++) {
			measureCountCurrent = i;

			if (shpRecords[i] == null) {
				continue;
			}
			Rect2d bbox = shpRecords[i].getBoundingBox();
			int rectSize = rectChecker.getRectByRectangle(
					bbox.minX, bbox.minY, bbox.maxX, bbox.maxY, list);

			if (rectSize == 0) {
				ErrorLog.println("CommonCheckAction::processOverlap0"
						+ " zero rectSize");
				continue;
			}

			for (int j = 0; j < rectSize; j++) {
				SHPRecord shpRecord = (SHPRecord) list.get(j).getSource();
				if (shpRecord == shpRecords[i]) {
					continue;
				}

				if (alterCd11_12) {
					if ((shpRecords[i].getAttributeInt("CD_HOJYO") == 11 && shpRecord
							.getAttributeInt("CD_HOJYO") == 12)
							|| (shpRecords[i].getAttributeInt("CD_HOJYO") == 12 && shpRecord
									.getAttributeInt("CD_HOJYO") == 11)) {
						continue;
					}
				}

				// As in the duplicate check, each overlapping pair is visited from both sides.
				processOverlap1(shpRecords[i], shpRecord, shpData, checkInfo);
			}
		}
	}

	/**
	 * @param shpRecord0
	 * @param shpRecord1
	 * @param shpData
	 */
	private void processOverlap1(SHPRecord shpRecord0, SHPRecord shpRecord1,
			SHPData shpData, CheckInfo checkInfo) {
		// Each part of one record is tested against each part of the other; every non-null overlap
		// becomes one entry.
		SHPElem[] shpPolylines0 = shpRecord0.getShpElemsAlive();
		SHPElem[] shpPolylines1 = shpRecord1.getShpElemsAlive();
		for (int i0 = 0; i0 < shpPolylines0.length; i0++) {
			SHPPolyline shpPolyline0 = (SHPPolyline) shpPolylines0[i0];

			for (int i1 = 0; i1 < shpPolylines1.length; i1++) {
				SHPPolyline shpPolyline1 = (SHPPolyline) shpPolylines1[i1];
				// The final true argument is passed the same way as in the within-record pass.
				Polyline3d overlapPolyline = Polyline3d.getOverlapPolyline(
						shpPolyline0.getCount(), shpPolyline0.getX(),
						shpPolyline0.getY(), shpPolyline1.getCount(),
						shpPolyline1.getX(), shpPolyline1.getY(), true);
				if (overlapPolyline == null) {
					continue;
				}
				String featureType = CommonDefList
						.getFeatureTypeName(shpData.getFeatureTypeCode());
				boolean hide = AppOpt.hide(consecutive++);

				Point3d coordInter = overlapPolyline.getReferPoint(true);

				String errorContent = "[" + shpPolyline0.getRecordNumber()
						+ "]と[" + shpPolyline1.getRecordNumber() + "]が重複";

				checkInfo.addInfo(getLineString(featureType, "論理一貫性",
						"位相一貫性", "重複", errorContent, coordInter, null,
						hide), hide ? null : overlapPolyline,
						hide ? null : coordInter);
			}
		}
	}

	/**
	 * 領域内座標
	 * 
	 * @param shpData
	 */
	private void processRectArea0(SHPData shpData,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		appMediator.getLandReport();

		// Checks that every vertex lies inside the rectangle from the file header and, for line
		// and polygon files, also inside its record's bounding box.
		measureCountAll = 0;
		consecutive = 0;

		Rect2d rect2d = shpData.getFileRect();
		if (rect2d == null) {
			return;
		}

		int featureTypeCode = shpData.getFeatureTypeCode();
		if (featureTypeCode == 0) {
			return;
		}
		String featureType = CommonDefList.getFeatureTypeName(featureTypeCode);
		boolean isPoly = shpData.isPoly();

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}
		measureCountAll = shpRecords.length;

		// countOutsideRecord is reset only for line and polygon files, the only case in which
		// processRectArea1 updates it.
		commonCheckResult.countOutsideFile = 0;
		if (isPoly) {
			commonCheckResult.countOutsideRecord = 0;
		}

		// Each record is visited once, and progress advances by record.
		for (int i = 0; i < shpRecords.length; i++) {
			measureCountCurrent = i;

			processRectArea1(shpRecords[i], isPoly, rect2d, featureType,
					checkInfo, commonCheckResult);
		}
	}

	/**
	 * @param shpRecord
	 * @param isPoly
	 * @param rect2d
	 */
	private void processRectArea1(SHPRecord shpRecord, boolean isPoly,
			Rect2d rect2d, String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Only live parts are checked.
		SHPElem[] shpElems = shpRecord.getShpElemsAlive();

		if (isPoly) {
			int polySize = shpElems.length;
			// The record's bounding box is the second reference rectangle, so a vertex outside it
			// shows that the record's box does not enclose its own geometry.
			Rect2d bboxRecord = shpRecord.getBoundingBox();

			for (int i = 0; i < polySize; i++) {
				SHPPolyline shpPolyline = (SHPPolyline) shpElems[i];
				int count = shpPolyline.getCount();
				double[] coordX = shpPolyline.getX();
				double[] coordY = shpPolyline.getY();
				double[] coordZ = shpPolyline.getZ();

				boolean closed = shpPolyline.isClosed();
				// Closed lines skip their last point, since it repeats the first and would
				// duplicate any finding.
				int limit = closed ? count - 1 : count;

				boolean isOutFlagFile = false;
				boolean isOutFlagRecord = false;

				for (int j = 0; j < limit; j++) {
					// Bounds are inclusive, so a vertex exactly on the rectangle's edge passes.
					if (coordX[j] < rect2d.minX || coordY[j] < rect2d.minY
							|| coordX[j] > rect2d.maxX
							|| coordY[j] > rect2d.maxY) {
						boolean hide = AppOpt.hide(consecutive++);

						Point3d coordInter = new Point3d(coordX[j], coordY[j],
								coordZ[j]);

						String errorContent = "["
							       + shpPolyline.getRecordNumber() 
							       + "]の["
							       + (j + 1) 
							       + "]番目の点がファイルヘッダ上の領域外(座標)";
						
						checkInfo
								.addInfo(
										getLineString(featureType, "論理一貫性",
												"定義域一貫性", "領域内座標",
												errorContent, coordInter, null, hide),
										hide ? null : shpPolyline,
										hide ? null : coordInter);

						isOutFlagFile = true;
					}

					// This test is independent of the one above, so a vertex outside both
					// rectangles yields two entries.
					if (coordX[j] < bboxRecord.minX
							|| coordY[j] < bboxRecord.minY
							|| coordX[j] > bboxRecord.maxX
							|| coordY[j] > bboxRecord.maxY) {
						boolean hide = AppOpt.hide(consecutive++);

						Point3d coordInter = new Point3d(coordX[j], coordY[j],
								coordZ[j]);

						String errorContent = "["
							       + shpPolyline.getRecordNumber()
							       + "]の["
							       + (j + 1) 
							       + "]番目の点が単体図形上の領域外(座標)";
						
						checkInfo
								.addInfo(
										getLineString(featureType, "論理一貫性",
												"定義域一貫性", "領域内座標",
												errorContent, coordInter, null, hide),
										hide ? null : shpPolyline,
										hide ? null : coordInter);

						isOutFlagRecord = true;
					}
				}
				// The counters count parts with at least one outside vertex, not vertices; e.g.
				// three stray vertices in one part add 1.
				if (isOutFlagFile) {
					commonCheckResult.countOutsideFile++;
				}
				if (isOutFlagRecord) {
					commonCheckResult.countOutsideRecord++;
				}
			}
		} else {
			// Point files are checked only against the header rectangle; each stray point adds one
			// entry and one count.
			int polySize = shpElems.length;
			for (int i = 0; i < polySize; i++) {
				SHPPoint shpPoint = (SHPPoint) shpElems[i];
				if (shpPoint.getCoordX() < rect2d.minX
						|| shpPoint.getCoordY() < rect2d.minY
						|| shpPoint.getCoordX() > rect2d.maxX
						|| shpPoint.getCoordY() > rect2d.maxY) {
					boolean hide = AppOpt.hide(consecutive++);

					Point3d coordInter = new Point3d(shpPoint.getCoordX(),
							shpPoint.getCoordY(), shpPoint.getCoordZ());

					String errorContent = "["
						        + shpPoint.getRecordNumber() 
						        + "]がファイルヘッダ上の領域外";
					
					checkInfo
							.addInfo(
									getLineString(featureType, "論理一貫性",
											"定義域一貫性", "領域内座標",
											errorContent, coordInter, null, hide),
									hide ? null : shpPoint,
									hide ? null : coordInter);
					commonCheckResult.countOutsideFile++;
				}
			}
		}
	}

	/**
	 * ポリゴン回転方向
	 * 
	 * @param shpData
	 */
	private void processPolygonRotation0(SHPData shpData,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		// Sets measureString1 itself and resets progress before the guards, so the monitor shows
		// this label even when the file is skipped.
		measureCountAll = 0;
		measureString1 = "[論理一貫性]-[フォーマット一貫性]-[主題属性]-[ポリゴンの回転方向と面積ゼロ]";

		if (!shpData.isPolygon()) {
			return;
		}
		int featureTypeCode = shpData.getFeatureTypeCode();
		if (featureTypeCode == 0) {
			return;
		}
		String featureType = CommonDefList.getFeatureTypeName(featureTypeCode);

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}
		// The counter is reset only once there are records to check.
		commonCheckResult.countPolygonRotation = 0;

		// consecutive is reset here, after the guards, so an early return leaves it untouched.
		consecutive = 0;
		measureCountAll = shpRecords.length;
		for (int i = 0; i < shpRecords.length; i++) {
			measureCountCurrent = i;
			processPolygonRotation1(shpRecords[i], featureType, checkInfo,
					commonCheckResult);
		}
	}

	/**
	 * @param shpRecord
	 * @param featureType
	 */
	private void processPolygonRotation1(SHPRecord shpRecord,
			String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {

		// A record with one live part only needs a sign test; records with several parts need the
		// containment tree to decide which parts are holes.
		SHPElem[] polylines = shpRecord.getShpElemsAlive();
		if (polylines == null) {
			return;
		}

		// A single part must have negative area; zero is reported as zero area and a positive
		// value as turning the wrong way.
		if (polylines.length == 1) {
			SHPPolyline shpPolyline = (SHPPolyline) polylines[0];
			double area2D = shpPolyline.getArea2D();
			// Example: an area of −12.5 passes, while 0.0 and 3.0 are both reported, with
			// different wording.
			if (area2D >= 0.0) {
				boolean hide = AppOpt.hide(consecutive++);
				Point3d referPoint = shpPolyline.getFirstPoint();

				String errorContent = "[" 
					     + shpRecord.getRecordNumber() 
					     + "]のポリゴン"
					     + (area2D == 0.0 ? "の面積がゼロ" : "が左回り");
				
				checkInfo
						.addInfo(
								getLineString(featureType, "論理一貫性",
										"フォーマット一貫性", "主題属性", errorContent,
										referPoint, null, hide),
								hide ? null : shpPolyline,
								hide ? null : referPoint);

				commonCheckResult.countPolygonRotation++;
			}
			return;
		}

		// 複数ポリゴンは包含関係の木で判定
		ArrayList arrayList = shpRecord.getPolygonTree();
		// A null tree is logged and the record skipped without further checks.
		if (arrayList == null) {
			ErrorLog
					.println("CommonCheckAction::processPolygonRotation1 null arrayList");
			return;
		}
		processPolygonRotation2(arrayList, 0, featureType, checkInfo,
				commonCheckResult);
		// The recursion reads each part's children from its temporary slot, so rsetElemTemporary
		// runs only after the whole tree has been walked.
		shpRecord.rsetElemTemporary();
	}

	/**
	 * 偶数階層は右回り、奇数階層は左回りであることを検査
	 */
	private void processPolygonRotation2(ArrayList arrayList,
			int level, String featureType, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {
		// Walks the containment tree depth-first, checking children before their parent. Nesting
		// depth decides the required sign: even levels (outer rings) need negative area and odd
		// levels (holes) positive.
		int listSize = arrayList.size();
		if (listSize == 0) {
			ErrorLog.println(
					"CommonCheckAction::processPolygonRotation1 zero size" 
					        + " nestLevel=" + level);
			return;
		}

		// Example: an outer ring at level 0 with area −50 passes, a hole inside it at level 1 with
		// area +5 passes, and an island inside that hole, at level 2, must again be negative.
		for (int i = 0; i < listSize; i++) {

			SHPPolyline shpPolyline0 = (SHPPolyline) arrayList.get(i);
			// The children list of a part, if any, sits in its temporary slot, placed there by
			// getPolygonTree.
			ArrayList tempList = (ArrayList) shpPolyline0.getTemporary();
			if (tempList != null) {
				processPolygonRotation2(tempList, level + 1, featureType,
						checkInfo, commonCheckResult);
			}
			double area2D = shpPolyline0.getArea2D();

			// Negated comparisons make zero area a finding at every level; it gets its own
			// wording.
			if (level % 2 == 0) {
				if (!(area2D < 0.0)) {
					boolean hide = AppOpt.hide(consecutive++);
					Point3d referPoint = shpPolyline0.getFirstPoint();

					String errorContent = "[" 
						        + shpPolyline0.getRecordNumber()
						        + "]のポリゴン"
						        + (area2D == 0.0 ? "の面積がゼロ" : "が左回り");
					
					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"フォーマット一貫性", "主題属性", errorContent, referPoint,
							null, hide), hide ? null : shpPolyline0,
							hide ? null : referPoint);

					commonCheckResult.countPolygonRotation++;
				}
			} else {
				// Odd levels fail on zero or negative area, reported as zero area or as turning
				// the other way.
				if (!(area2D > 0.0)) {
					boolean hide = AppOpt.hide(consecutive++);
					Point3d referPoint = shpPolyline0.getFirstPoint();

					String errorContent = "[" 
						   + shpPolyline0.getRecordNumber() 
						   + "]のポリゴン"
						   + (area2D == 0.0 ? "の面積がゼロ" : "が右回り");
					
					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"フォーマット一貫性", "主題属性", errorContent, referPoint,
							null, hide), hide ? null : shpPolyline0,
							hide ? null : referPoint);
					commonCheckResult.countPolygonRotation++;
				}
			}
		}
	}

	/**
	 * ポリゴンの始終点一致
	 */
	private void processPolygonClosed(SHPData shpData, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		// Flags polygon parts whose first and last points differ, one entry per part, located at
		// its first point.
		measureCountAll = 0;
		consecutive = 0;

		if (!shpData.isPolygon()) {
			return;
		}

		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}
		commonCheckResult.countPolygonClosed = 0;

		int length = shpPolylines.length;
		measureCountAll = length;
		for (int i = 0; i < length; i++) {
			measureCountCurrent = i;

			// Closure is judged solely by SHPPolyline.isClosed.
			if (!shpPolylines[i].isClosed()) {
				boolean hide = AppOpt.hide(consecutive++);
				Point3d referPoint = shpPolylines[i].getFirstPoint();

				String errorContent = "[" 
					        + shpPolylines[i].getRecordNumber() 
					        + "]のポリゴンの始終点不一致";
				
				checkInfo.addInfo(getLineString(featureType, "論理一貫性",
						"フォーマット一貫性", "主題属性", errorContent, referPoint,
						null, hide), hide ? null : shpPolylines[i],
						hide ? null : referPoint);

				commonCheckResult.countPolygonClosed++;
			}
		}
	}

	/**
	 * 構成点数と長さゼロ
	 * 
	 * @param shpData
	 */
	private void processPointCount(SHPData shpData, String featureType,
			CheckInfo checkInfo, CommonCheckResult commonCheckResult) {

		// Each part gets at most one finding: either too few points, or, with enough points, zero
		// length.
		measureCountAll = 0;
		consecutive = 0;

		SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if (shpPolylines == null) {
			return;
		}

		commonCheckResult.countPointCount = 0;

		boolean isLine = shpData.isPolyline();

		int length = shpPolylines.length;
		measureCountAll = length;
		for (int i = 0; i < length; i++) {
			measureCountCurrent = i;

			int pointCount = shpPolylines[i].getCount();

			// Parts with no points are skipped without a finding.
			if (pointCount <= 0) {
				continue;
			}
			// Polylines need at least 2 points; polygons need at least 4, which is three corners
			// plus the repeated closing point.
			if (isLine) {
				// ポリラインは2点以上
				if (pointCount < 2) {
					boolean hide = AppOpt.hide(consecutive++);
					Point3d referPoint = shpPolylines[i].getFirstPoint();

					String errorContent = "["
									+ shpPolylines[i].getRecordNumber() 
									+ "]の"
									+ (isLine ? "ポリライン" : "ポリゴン")
									+ "の構成点数が"
									+ pointCount;
							
					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"フォーマット一貫性", "主題属性", errorContent, referPoint,
							null, hide), hide ? null : shpPolylines[i],
							hide ? null : referPoint);

					commonCheckResult.countPointCount++;
					continue;
				}
			} else {
				// ポリゴンは4点以上
				if (pointCount < 4) {
					// The message's line-or-polygon choice is repeated in both branches, so both
					// use the same wording pattern.
					boolean hide = AppOpt.hide(consecutive++);
					Point3d referPoint = shpPolylines[i].getFirstPoint();

					String errorContent = "["
									+ shpPolylines[i].getRecordNumber() + "]の" 
									+ (isLine ? "ポリライン" : "ポリゴン") 
									+ "の構成点数が"
									+ pointCount;
					
					checkInfo.addInfo(getLineString(featureType, "論理一貫性",
							"フォーマット一貫性", "主題属性", errorContent, referPoint,
							null, hide), hide ? null : shpPolylines[i],
							hide ? null : referPoint);

					commonCheckResult.countPointCount++;
					continue;
				}
			}
			// This is reached only when the part has enough points.
			double[] coordX = shpPolylines[i].getX();
			double[] coordY = shpPolylines[i].getY();

			// すべての点が先頭と一致すれば長さゼロ
			boolean sameFlag = true;
			// Exact equality is used, with no tolerance, so a part is zero length only if every
			// vertex equals the first bit for bit.
			for (int j = 1; j < pointCount; j++) {
				if (coordX[j] != coordX[0] || coordY[j] != coordY[0]) {
					sameFlag = false;
					break;
				}
			}

			// Example: three points all at (5, 5) give a zero-length polyline; moving one point by
			// any amount clears it.
			if (sameFlag) {
				boolean hide = AppOpt.hide(consecutive++);
				Point3d referPoint = shpPolylines[i].getFirstPoint();

				String errorContent = "[" 
					     + shpPolylines[i].getRecordNumber() 
					     + "]の"
					     + (isLine ? "ポリライン" : "ポリゴン") 
					     + "の長さがゼロ";
				
				checkInfo.addInfo(getLineString(featureType, "論理一貫性",
						"フォーマット一貫性", "主題属性", errorContent, referPoint,
						null, hide), hide ? null : shpPolylines[i],
						hide ? null : referPoint);

				commonCheckResult.countPointCount++;
			}
		}
	}

	/**
	 * 主題属性 (属性の有無、データ型、桁数、小数)
	 * 
	 * @param shpData
	 * @return エラー数
	 */
	public static int processSubjectAttribute(
			SHPData shpData, CheckInfo checkInfo,
			CommonCheckResult commonCheckResult) {

		// Compares the DBF's field layout with the attribute definitions for the feature type:
		// presence, data type, field length and, for reals, decimal places. It returns the number
		// of mismatches found; it is static and accepts a null commonCheckResult, in which case
		// only checkInfo and the returned count are updated.
		int errorCount = 0;

		int featureTypeCode = shpData.getFeatureTypeCode();
		if (featureTypeCode <= 0) {
			return errorCount;
		}

		String featureType = CommonDefList.getFeatureTypeName(featureTypeCode);
		if (featureType == null) {
			return errorCount;
		}

		CommonDefAttr[] commonDefAttrs = CommonDefList
				.getCommonDefAttr(featureTypeCode);
		if (commonDefAttrs == null) {
			return errorCount;
		}

		// Counters are reset only after the guards, so an early return leaves them as they were.
		if (commonCheckResult != null) {
			commonCheckResult.countAttributeDef = 0;
			commonCheckResult.countAttributeType = 0;
			commonCheckResult.countAttributeLength = 0;
			commonCheckResult.countAttributeDecimal = 0;
		}

		DBFData dbfData = shpData.getDbfData();
		String[] fieldName = dbfData.getFieldNames();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimalLength = dbfData.getDecimalLength();

		// Marks which DBF fields are matched by some definition; the unmarked ones are listed at
		// the end.
		boolean[] fieldNameMap = new boolean[fieldName.length];

		// 定義の存在チェック
		for (int i = 0; i < commonDefAttrs.length; i++) {
			String defName = commonDefAttrs[i].getAttributeName();
			int columnNumber = -1;
			// Names must match exactly, case included; the first matching DBF field is used.
			for (int j = 0; j < fieldName.length; j++) {
				if (defName.compareTo(fieldName[j]) == 0) {
					columnNumber = j;
					fieldNameMap[j] = true;
					break;
				}
			}
			// A missing attribute gets an entry with no location and no shape, and no type, length
			// or decimal test.
			if (columnNumber == -1) {
				
				checkInfo.addInfo(getLineString(featureType, "論理一貫性",
						"フォーマット一貫性", "主題属性",
						"名前の存在 主題属性名称" + defName
								+ "がDBFファイルに存在しない", null, null, false),
						null, null);
				
				errorCount++;
				if (commonCheckResult != null) {
					commonCheckResult.countAttributeDef++;
				}
			} else {
				// データ型を確認
				int dataTypeCode = commonDefAttrs[i].getDataTypeCode();
				// Type codes map to DBF field types: 1 needs N, 2 accepts N or F, 3 and 4 need C;
				// other codes skip the type test but still get the length test.
				switch (dataTypeCode) {
				case 1: // 整数
					if (fieldType[columnNumber] != 'N') {
						
						checkInfo.addInfo(getLineString(featureType,
								"論理一貫性", "フォーマット一貫性",
								" 主題属性", "データ型-データ型[" + defName
										+ "]の型[" + fieldType[columnNumber]
										+ "]がデータ型コード[1.整数]と異なる",
								null, null, false), null, null);
						
						errorCount++;
						if (commonCheckResult != null) {
							commonCheckResult.countAttributeType++;
						}

					}
					break;
				case 2: // 実数
					if (fieldType[columnNumber] != 'N'
							&& fieldType[columnNumber] != 'F') {
						
						checkInfo.addInfo(getLineString(featureType,
								"論理一貫性", "フォーマット一貫性",
								"主題属性", "データ型-データ型[" + defName
										+ "]の型[" + fieldType[columnNumber]
										+ "]がデータ型コード[2.実数]と異なる",
								null, null, false), null, null);
						
						errorCount++;
						if (commonCheckResult != null) {
							commonCheckResult.countAttributeType++;
						}

					}
					break;
				case 3: // 文字列
					if (fieldType[columnNumber] != 'C') {
						
						checkInfo.addInfo(getLineString(featureType,
								"論理一貫性", "フォーマット一貫性",
								"主題属性", "データ型-データ型[" + defName
										+ "の型[" + fieldType[columnNumber]
										+ "]がデータ型コード[3.文字列]と異なる",
								null, null, false), null, null);
						
						errorCount++;
						if (commonCheckResult != null) {
							commonCheckResult.countAttributeType++;
						}

					}
					break;
				case 4: // コード
					if (fieldType[columnNumber] != 'C') {
						
						checkInfo.addInfo(getLineString(featureType,
								"論理一貫性", "フォーマット一貫性",
								"主題属性", "データ型-データ型[" + defName
										+ "の型[" + fieldType[columnNumber]
										+ "]がデータ型コード[4.コード]と異なる",
								null, null, false), null, null);
						
						errorCount++;
						if (commonCheckResult != null) {
							commonCheckResult.countAttributeType++;
						}

					}
					break;
				default:
					break;
				}
				int deffield = commonDefAttrs[i].getFieldLength();
				// Field length must equal the definition exactly, e.g. a DBF width of 10 against a
				// definition of 8 is one finding.
				if (fieldLength[columnNumber] != deffield) {
						
					checkInfo.addInfo(getLineString(featureType,
							"論理一貫性", "フォーマット一貫性",
							"主題属性", "データ型-データ型[" + defName
									+ "]のフィールド長["
									+ fieldLength[columnNumber] + "]が定義の桁数["
									+ deffield + "]と異なる",
							null, null, false), null, null);
					
					errorCount++;
					if (commonCheckResult != null) {
						commonCheckResult.countAttributeLength++;
					}

				}
				// 小数部は実数のみ確認
				switch (dataTypeCode) {
				case 2:
					// Decimal places are compared only for type 2, and only when the definition
					// gives a non-negative value.
					int defDecimal = commonDefAttrs[i].getDecimalLength();
					if (defDecimal >= 0
							&& decimalLength[columnNumber] != defDecimal) {
						
						checkInfo.addInfo(getLineString(featureType,
								"論理一貫性", "フォーマット一貫性",
								"主題属性", "データ型-データ型[" + defName
										+ "]の小数部の長さ["
										+ decimalLength[columnNumber] 
										+ "]が定義の小数[" + defDecimal
										+ "]と異なる",
								null, null, false), null, null);
						
						errorCount++;
						if (commonCheckResult != null) {
							commonCheckResult.countAttributeDecimal++;
						}

					}
					break;
				default:
					break;
				}
			}
		}
		// 定義されていない属性をcheckInfoに追加
		for (int i = 0; i < fieldName.length; i++) {
			// Fields that no definition matched are listed as plain messages, not CSV rows, and do
			// not count toward errorCount or the result counters.
			if (!fieldNameMap[i]) {
				checkInfo.addInfo(shpData.getFileName() + "の属性[" + fieldName[i]
						+ "]はAttrDefMain.csvに定義されていません", null, null);
			}
		}

		return errorCount;
	}

	/**
	 * エラー一覧をファイルに記録
	 */
	private void saveToFile(File folder, String fileName, CheckInfo checkInfo) {
		// Writes one CSV per feature type: a header row, then the description of each CheckSet,
		// skipping null or empty descriptions.
		LandReport landReport = appMediator.getLandReport();
		File saveFile = new File(folder, fileName + ".csv");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			// PrintStream does not throw IOException while writing, so the catch below covers only
			// failure to open the file.
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			// ヘッダ
			printStream.println("地物型名,品質要素,品質副要素,検査分類,エラー内容"
					+ ",エラー位置Ｘ,エラー位置Y,メモ");

			// 書き込み
			int checkSetSize = checkInfo.size();
			// Iteration is bounded by checkInfo.size(), not by the array length, so only that many
			// leading entries are written.
			CheckSet[] checkSets = checkInfo.getCheckSet();
			for (int i = 0; i < checkSetSize; i++) {
				String lineString = checkSets[i].getDescription();
				// Entries without a description, such as those with only a plain message, are not
				// written.
				if (lineString != null && lineString.length() > 0) {
					printStream.println(lineString);
				}
			}
			printStream.close();
			landReport.report(Reportable.REPORT, saveFile.getAbsolutePath()
					+ "を保存しました");
		} catch (FileNotFoundException e) {
			// Opening fails this way when the path cannot be created or the file is locked by
			// another program; the run continues and only this file is lost.
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath()
					+ "を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
			ErrorLog.println("CommonCheckAction::saveToFile"
					+ " FileNotFoundException " + saveFile.getAbsolutePath());
		}
	}

	/**
	 * Builds one CSV row whose eight columns match the header written by saveToFile: type,
	 * element, sub-element, category, content, X, Y, memo.
	 */
	static final String getLineString(String featureType,
			String qualityElement, String qualitySubElement,
			String checkCategory, String errorContent, Point3d point3d,
			String memo, boolean hide) {
		// CSVの区切りと衝突するので引用符で囲む
		if (errorContent.indexOf(",") >= 0) {
			Chk.wrt("CommonCheckAction::getLineString errorContent has comma ["+errorContent+"]");
			// Content containing a comma is wrapped in double quotes so it stays one column.
			errorContent = "\""+errorContent+"\"";
		}
		// Without a point two empty columns are written, and without a memo the last column is
		// empty; e.g. ("A","B","C","D","x",null,null,false) gives "A,B,C,D,x,,,".
		return featureType + "," + qualityElement + ","
				+ qualitySubElement + "," + checkCategory + ","
				+ errorContent + ","
				+ (point3d != null ? Fmt.getCoordComma2D(point3d, hide) + "," : ",,")
				+ (memo != null ? memo : "");
	}

	// ------------------- Measure

	private boolean measureProcessDone;

	/**
	 * Phase-0 label shown by getActivity, set per file to "code name".
	 */
	private String measureString0;

	private String measureString1;

	/**
	 * Total steps for the running check; 0 means no progress to show, which both getters handle
	 * explicitly.
	 */
	private long measureCountAll;

	/**
	 * Steps done so far; most loops set it to the zero-based index before each item, while
	 * processCodeDomain increments it.
	 */
	private long measureCountCurrent;

	/**
	 * Set by stopTask from the monitor side and read between checks and between files.
	 */
	private boolean measureCanceled;

	/**
	 * Returns 100 only once the worker has finished, 0 while there is no total, and otherwise the
	 * integer percentage capped at 99.
	 */
	public int getProgress() {
		if (measureProcessDone) {
			return 100;
		}
		if (measureCountAll == 0) {
			return 0;
		}
		// The product is computed in long, e.g. 250 of 1000 gives 25.
		int percent = (int) (measureCountCurrent * 100 / measureCountAll);
		// Capping at 99 keeps a full count, e.g. 500 of 500 in processCodeDomain, from looking
		// like completion before measureProcessDone is set.
		if (percent >= 100) {
			return 99;
		}
		return percent;
	}

	/**
	 * Phase 0 returns the feature-type label; other phases return the current check's label
	 * followed by the uncapped percentage.
	 */
	public String getActivity(int phase) {
		if (phase == 0) {
			return measureString0;
		}

		// A single space is returned while there is no total, so the monitor gets a non-empty
		// activity line.
		if (measureCountAll == 0) {
			return " ";
		}

		// The check label may still be null before the first check starts, hence the empty-string
		// fallback.
		int percent = (int) (measureCountCurrent * 100 / measureCountAll);
		return (measureString1 != null ? measureString1 : "") + " " + percent
				+ "%";
	}

	/**
	 * Only sets the flag; the running check finishes its loop and the stop takes effect at the
	 * next cancel test in processMain3 or processMain2.
	 */
	public void stopTask() {
		measureCanceled = true;
	}
}
