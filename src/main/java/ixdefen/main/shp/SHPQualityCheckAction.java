/*
 * Runs logical-consistency checks on shapefile layers and collects every finding as a CSV-style
 * line in a CheckInfo list. actionPerformed shows the reusable options dialog, then spawn starts a
 * background thread that runs processMain0 (wait cursor, progress monitor, out-of-memory
 * handling), processMain1 (report output and hand-over of the lists) and processMain2 (choice of
 * definition list and input layers). Each layer goes through process3Main, which runs the
 * per-layer checks in process3Single and then the duplicate check in process3Multi, both writing
 * to the same CheckInfo and SHPQualityCheckResult. The instance check methods share the
 * consecutive counter and the inherited progress fields, and reset them before counting. They read
 * their thresholds from the dialog field, which must be set before they run.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Extends MeasurableAction, whose inherited fields measureCountAll, measureCountCurrent,
 * measureString0, measureString1, measureCanceled and measureProcessDone are written while the
 * checks run; measureCanceled is polled only between steps, never inside a record loop.
 */
public class SHPQualityCheckAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Also serves as the warning-dialog title and as the prefix of report and status-bar messages;
	 * the constructor appends "..." for the menu label.
	 */
	public static final String MENU_NAME = "シェープ 論理一貫性検査";
	/**
	 * Basic runs with a null SHPQualityDefList, so the attribute-definition and code-domain checks
	 * return without findings; special loads the definition files first and stamps feature type
	 * codes on the data.
	 */
	public static final int SHAPE_CHECK_TYPE_BASIC   = 0;
	public static final int SHAPE_CHECK_TYPE_SPECIAL = 1;
	/**
	 * Fixed in the constructor to one of the two constants and switched on in processMain2.
	 */
	private int shapeCheckType;

	/**
	 * Subfolder created under an output folder in process3Main; it holds one CSV of findings per
	 * layer, named after the layer.
	 */
	private static final String FOLDER_DETAIL = "エラー詳細";
	private static final String FOLDER_RESULT = "評価結果";
	/**
	 * Subfolder passed to SHPQualityCheckResult.listSave at the end of processMain2 when an output
	 * folder is set.
	 */
	private static final String FOLDER_LIST = "判定結果";

	/**
	 * Decimal places handed to Fmt.fmt for the memo values: segment length in centimetres, polygon
	 * area, and interior angle in degrees.
	 */
	private static final int DIGIT_PLACE = 3; // 小数点以下桁数

	/**
	 * Passed, together with the record count, to each RectChecker built for the duplicate and
	 * overlap searches.
	 */
	private static final int RECT_PER_TILE = 30;

	/**
	 * Number of findings made by the check that ran last. It is reset at the start of a check and
	 * bumped once per finding, or once per record in the multipart checks. Its value before the
	 * bump is fed to AppOpt.hide, and it is printed in the report line after the check returns.
	 */
	private int consecutive;

	/**
	 * Route to the report panel, status bar, dialogs, drawing and the shared check lists; every
	 * method here reaches those objects through it.
	 */
	private AppMediator staticLcdUtil;
	/**
	 * Built lazily on the first menu action and reused afterwards. process3Single and
	 * process3Multi overwrite it with the dialog they are given. The short-segment, sharp,
	 * switchback, small-polygon and interior-angle checks read their thresholds from it, so it
	 * must be non-null before they run.
	 */
	private SHPQualityCheckDialog lcdShpqcdg;

	/**
	 * An unknown type is logged and replaced by the basic type, so shapeCheckType always holds one
	 * of the two constants afterwards.
	 */
	public SHPQualityCheckAction(int shapeCheckType, AppMediator lcdutil) {
		super(MENU_NAME + "...");
		switch (shapeCheckType) {
		case SHAPE_CHECK_TYPE_BASIC:
		case SHAPE_CHECK_TYPE_SPECIAL:
			this.shapeCheckType = shapeCheckType;
			break;
		default:
			ErrorLog.println("SHPQualityCheckAction::SHPQualityCheckAction shapeCheckType=" + shapeCheckType);
			this.shapeCheckType = SHAPE_CHECK_TYPE_BASIC;
			break;
		}
		this.staticLcdUtil = lcdutil;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		// シェープの読み込み状況から処理対象を選択できる候補を列挙する
		String[] inputName = SHPQualityCheckUtil.getFileNames(true, true, true, MENU_NAME, this.staticLcdUtil);
		staticLcdUtil.popReportPanel();
		LandFrame landFrame = staticLcdUtil.getLandFrame();

		// ダイアログを作る
		if (this.lcdShpqcdg == null) {
			// The first run builds, packs and centres the dialog; later runs reuse the same object
			// and only refresh its choices through initialize.
			this.lcdShpqcdg = new SHPQualityCheckDialog(MENU_NAME, inputName, shapeCheckType, staticLcdUtil, landFrame);
			this.lcdShpqcdg.initialize(inputName);
			this.lcdShpqcdg.pack();
			this.lcdShpqcdg.setLocationToCenter(landFrame);
		} else
			this.lcdShpqcdg.initialize(inputName);
		// isOK is read right after this call, so the flow relies on this call returning only once
		// the user has closed the dialog.
		this.lcdShpqcdg.setVisible(true);

		// ダイアログ終了
		if (!this.lcdShpqcdg.isOK()) // ダイアログのＯＫボタンが押されていなければ何もせずに終了
			return;

		// 開いているシェープデータが対象なのに開いているものが無ければ終了
		if (lcdShpqcdg.isTargetOpened() && inputName == null) {
			// When the target is open data and nothing is open, the run ends here with a warning,
			// before any thread is started.
			staticLcdUtil.showWarningDialog(MENU_NAME, "開いてあるシェープファイルはありません");
			return;
		}

		// 処理を開始する
		staticLcdUtil.messageToStatusbar(null); // ステータスバーのメッセージを消す
		// The work runs off the event thread, so this handler returns at once; the status-bar
		// message is cleared first so an old message does not stay up during the run.
		spawn(); // 処理をspawnする
	}

	/**
	 * Each call starts a new thread running processMain0; nothing here waits for it or keeps a
	 * reference to it.
	 */
	private void spawn() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				SHPQualityCheckAction.this.processMain0();
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Wraps the whole run. The frame's cursor is saved and set to wait, and the progress monitor
	 * window is started. The finally block restores the cursor and sets measureProcessDone on both
	 * the normal path and the out-of-memory path.
	 */
	private void processMain0()
	{
		LandFrame landFrame = staticLcdUtil.getLandFrame();
		Cursor curSave = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// 作業中画面を表示する
		MonitorMulti mm = new MonitorMulti(this, MENU_NAME);
		mm.spawn(staticLcdUtil.getLandFrame());

		try {
			this.processMain1(mm);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On the out-of-memory path a collection is requested before the warning messages are
			// built, so the report and the dialog have a chance to be allocated.
			System.gc();
			LandReport lcdrpt = staticLcdUtil.getLandReport();
			lcdrpt.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			lcdrpt.report(Reportable.SEPARATOR, null);

			staticLcdUtil.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(curSave);
			measureProcessDone = true;
		}
	}

	/**
	 * Times the run and collects every layer's findings into one list through processMain2. It
	 * then hands the lists to the mediator, redraws, and reports timing and memory use.
	 */
	private void processMain1(MonitorMulti mm)
	{
		Performance p = new Performance();
		LandReport lcdrpt = staticLcdUtil.getLandReport();

		lcdrpt.report(Reportable.REPORT, MENU_NAME + "開始...");
		staticLcdUtil.messageToStatusbar(MENU_NAME + "開始...");

		// Receives the merged findings of all layers; it becomes the warning list shown in the
		// coordinate list panel.
		CheckInfo checkedList1 = new CheckInfo(1000);

		processMain2(checkedList1, mm);

		// 検査OKとなった要素のリスト
		CheckInfo _checkedList = new CheckInfo(1000);
		// Derives the list of elements regarded as passed from the findings and the dialog's
		// OK-list CSV setting; this list is handed over only when the run was not cancelled.
		CheckedReadAction.appendStatusOK(checkedList1, lcdShpqcdg.getOkListCsv(), _checkedList, staticLcdUtil);

		// 値を渡す
		if (measureCanceled)
			lcdrpt.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		else {
			// On cancellation neither list reaches the mediator, though the redraw and the closing
			// report below still run.
			staticLcdUtil.setCheckInfoChecked2(_checkedList); // 検査済みリストを設定する

			// 警告リストを設定する
			staticLcdUtil.setCheckInfoChecked1(checkedList1, MENU_NAME);
			// The warning list panel is popped up only when at least one finding was collected.
			if (checkedList1.size() > 0)
				staticLcdUtil.popCoordListPanelChecked1(); // 警告リストパネルを表示する
		}

		staticLcdUtil.updateDraw();
		staticLcdUtil.draw2D();

		// 以下はレポート出力を行う
		p.report(lcdrpt);
		lcdrpt.report(Reportable.REPORT, MENU_NAME + "終了");
		lcdrpt.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
		// メインステータスバーにも出力する
		staticLcdUtil.messageToStatusbar(MENU_NAME + "終了");

		staticLcdUtil.showReportLastRow();
	}

	/**
	 * Chooses the definition list by check type. It then either reads every .shp file from a
	 * folder or takes the selected open layers, and merges each layer's findings into
	 * checkedList1.
	 */
	private void processMain2(CheckInfo checkedList1, MonitorMulti mm) {
		LandReport lcdrpt = staticLcdUtil.getLandReport();
		SHPQualityDefList shpQualityDefList = null;

		switch (this.shapeCheckType) {
		case SHAPE_CHECK_TYPE_BASIC:
			break;
		case SHAPE_CHECK_TYPE_SPECIAL:
			// Special checks need the definition list. The default files are used when the dialog
			// says so (all three paths null); otherwise the three files chosen in the dialog are
			// used. A failed load shows a warning and no layer is checked.
			shpQualityDefList = new SHPQualityDefList();
			if (lcdShpqcdg.isDefFileDefault()) {
				if (!shpQualityDefList.initialize(null, null, null, lcdrpt)) {
					staticLcdUtil.showWarningDialog(MENU_NAME, "設定ファイルの初期化で問題が発生しています、レポートパネルを見てください");
					return;
				}
			} else {
				if (!shpQualityDefList.initialize(lcdShpqcdg.getDefFileMain(), lcdShpqcdg.getDefFileCodeFeature(), lcdShpqcdg.getDefFileCodeGeneral(), lcdrpt)) { // 設定ファイルの初期化
					staticLcdUtil.showWarningDialog(MENU_NAME, "設定ファイルの初期化で問題が発生しています、レポートパネルを見てください");
					return;
				}
			}
			// Stamps feature type codes on the data that is already open; files read from a folder
			// get their codes one by one in the loop below.
			staticLcdUtil.setFeatureTypeCodeToShpData(shpQualityDefList); // シェープデータに地物型コードを設定する
			break;
		default:
			ErrorLog.println("SHPQualityCheckAction::processMain2 shapeCheckType=" + this.shapeCheckType);
			return;
		}

		File outputFolder = null; // 出力先フォルダ

		if (!lcdShpqcdg.isTargetOpened()) {
			String ifoldername = lcdShpqcdg.getInputFolderName();
			// An empty or missing folder name ends the run without any report line.
			if (ifoldername == null || ifoldername.length() == 0)
				return;

			File ifolder = new File(ifoldername);
			if (!ifolder.exists()) {
				lcdrpt.report(Reportable.WARNING, "フォルダ「" + ifolder.getAbsolutePath() + "」がありません");
				return;
			}

			File[] flist;
			// Child-folder mode searches subfolders too; otherwise only the folder's own .shp
			// files are listed.
			if (lcdShpqcdg.isChildFolder()) // 下層フォルダまで処理する場合
				flist = SHPUtil.listupShpFileRecursive0(ifolder, lcdrpt);
			else
				flist = SHPUtil.listupShpFiles(ifolder, lcdrpt);
			if (flist == null) {
				lcdrpt.report(Reportable.WARNING, "フォルダ「" + ifolder.getAbsolutePath() + "」には.shpがありません");
				return;
			}
			// Each file is read and checked in turn. A file that fails to read is skipped, and
			// cancellation is tested after every file, whether it was read or not.
			for (int i = 0; i < flist.length; i++) {
				SHPData shp = SHPReadAction.readShpFile(flist[i], staticLcdUtil);

				if (shp != null) {
					if (shpQualityDefList != null) // 地物型コードを設定する
						shp.setFeatureTypeCode(shpQualityDefList.getFeatureTypeCode0(shp.getFileName()));
					// process3Main returns null for a layer that is skipped for lack of a feature
					// type name or cut short by cancellation.
					checkedList1.merge(this.process3Main(shp, shpQualityDefList, outputFolder, mm));
				}
				if (measureCanceled)
					return;
			}
		} else {
			// Takes either all open layers or only those picked in the dialog; null means no layer
			// qualifies.
			SHPData[] scshp = SHPQualityCheckUtil.getSelectedShpData(lcdShpqcdg.isFileAll(),
					lcdShpqcdg.getSelectedFileNames(), true, true, true, staticLcdUtil); // 開いているシェープデータを取得する
			if (scshp == null) {
				staticLcdUtil.showWarningDialog(MENU_NAME, "開いているシェープデータで検査対象がありません");
				return;
			}

			for (int i = 0; i < scshp.length; i++) {
				// A separator goes into the report before each layer so that each layer's check
				// lines stand apart.
				lcdrpt.report(Reportable.SEPARATOR, null);

				checkedList1.merge(this.process3Main(scshp[i], shpQualityDefList, outputFolder, mm));

				// Unlike the return in the folder branch, break still reaches the closing
				// separator below.
				if (measureCanceled)
					break;
			}
		}
		if (outputFolder != null) {
			lcdrpt.report(Reportable.SEPARATOR, null);
			SHPQualityCheckResult.listSave(new File(outputFolder, FOLDER_LIST), staticLcdUtil); // 評価集計情報をフォルダに出力する
		}
		lcdrpt.report(Reportable.SEPARATOR, null);
	}

	/**
	 * Runs all selected checks on one layer and returns that layer's findings, or null when the
	 * layer is skipped or the run is cancelled.
	 */
	private CheckInfo process3Main(SHPData shpdata, SHPQualityDefList shpQualityDefList, File ofolder, MonitorMulti mm) {
		LandReport lcdrpt = staticLcdUtil.getLandReport();
		String layerName = shpdata.getFileName();
		// Called before any check so that the fallback code 10000, when it applies, is already
		// stored on the data that the checks read.
		int code = getFeatureTypeCode(shpdata);

		// With a definition list, a non-zero code must map to a name; if it does not, the whole
		// layer is skipped with a warning.
		if (code != 0 && shpQualityDefList != null) {
			layerName = shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName());
			if (layerName == null) {
				lcdrpt.report(Reportable.WARNING, shpdata.getFileName() + "の地物型コード" + code + "に対応する地物型名が特定できないので検査をスキップします");
				return null;
			}
		}

		SHPQualityDefElem shpQualityDefElem = null;
		if (code != 0 && shpQualityDefList != null)
			shpQualityDefElem = shpQualityDefList.getSHPQualityDefElem(code); // 地物型コードに対応する要素を取得する
		// Number of definition entries for the code: 0 in basic mode or when the code has no
		// entry. It is used only to size the result summary.
		int defcount = shpQualityDefElem != null ? shpQualityDefElem.size() : 0;

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		// A null record array counts as zero records.
		int reccount = records != null ? records.length : 0;

		// Collects the per-check counts for the layer; each check zeroes its own counters before
		// counting.
		SHPQualityCheckResult result = new SHPQualityCheckResult(layerName, defcount, reccount); // 評価結果集計クラス
		CheckInfo cl = new CheckInfo(1000); // 警告リストクラス

		// The per-layer checks run first and the cross-record duplicate check second, both adding
		// to the same findings list and result.
		process3Single(shpdata, shpQualityDefList, this.lcdShpqcdg, cl, result, mm);
		if (measureCanceled)
			return null;

		// The duplicate checks take an array of layers, so the single layer is wrapped in a
		// one-element array.
		SHPData scshp[] = new SHPData[1];
		scshp[0] = shpdata;
		this.process3Multi(scshp, shpQualityDefList, this.lcdShpqcdg, cl, result, mm);
		if (measureCanceled) // 途中でキャンセルされていればエラー
			return null;

		// エラー詳細情報に出力する
		if (ofolder != null) {
			File detail = new File(ofolder, FOLDER_DETAIL);
			// The detail folder is created on demand; if mkdir fails, that shows up as the
			// file-open warning in saveToFile.
			if (!detail.exists())
				detail.mkdir();
			// The CSV is named after the layer name, which may be the feature type name rather
			// than the file name.
			this.saveToFile(detail, layerName, cl); // 警告リストを保存する
			SHPQualityCheckResult.listUpdate(result, staticLcdUtil); // 評価結果集計リストを更新する
		}

		return cl;
	}


	// --------------------------------------------------------------------------
	// (1) 単一レイヤに対する処理
	// --------------------------------------------------------------------------

	public void process3Single(SHPData shpdata,
			SHPQualityDefList shpQualityDefList,
			SHPQualityCheckDialog shpQualityCheckDialog,
			CheckInfo cl,
			SHPQualityCheckResult result,
			MonitorMulti mm) {
		// Keeps the given dialog in the field the check methods read; process3Main passes the
		// field itself, so this assignment changes nothing when called from there.
		this.lcdShpqcdg = shpQualityCheckDialog;

		mm.changeMeasureable(this);

		LandReport lcdrpt = staticLcdUtil.getLandReport();
		String layerName = shpdata.getFileName();
		// Repeats process3Main's name lookup because this method is public; here too, a code
		// without a name skips every check for the layer.
		int code = getFeatureTypeCode(shpdata);

		if (code != 0 && shpQualityDefList != null) {
			layerName = shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName());
			if (layerName == null) {
				lcdrpt.report(Reportable.WARNING, shpdata.getFileName() + "の地物型コード" + code + "に対応する地物型名が特定できないので検査をスキップします");
				return;
			}
		}

		shpdata.getDbfData();

		lcdrpt.report(Reportable.REPORT, layerName + " : " + shpdata.getFileName());
		// measureString0 labels the layer being checked, with the feature type code in front when
		// there is one; measureString1 names the current check.
		if (code != 0)
			super.measureString0 = code + " " + layerName;
		else
			super.measureString0 = layerName;

		// -------------------------------
		// (1.1) 主題属性のチェック
		// -------------------------------

			if (shpQualityCheckDialog.isFormat()) {
				// The attribute check is static and returns its own error count, which the report
				// line prints in place of consecutive.
				super.measureString1 = "[論理一貫性]-[書式一貫性]-[主題属性]-[属性の有無、データ型、桁数、小数]";
				int error = processSubjectAttribute(
						shpdata, shpQualityDefList, cl, result);
				lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + error);
			}

		// -------------------------------
		// (1.2) ポリゴンの回転方向と面積ゼロのエラーチェック
		// -------------------------------

			if (shpQualityCheckDialog.isPolygonRotation()) {
				// Polygon-only checks are passed over for line and point layers without touching
				// consecutive or the report.
				if (shpdata.isPolygon()) {
					super.measureString1 = "[論理一貫性]-[書式一貫性]-[主題属性]-[ポリゴンの回転方向と面積ゼロ]";
					this.processPolygonRotation0(shpdata, shpQualityDefList, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (1.3) ポリゴンの始終点不一致
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Cancellation is polled only between checks; a check that is already running goes
			// through all records of the layer.
			if (shpQualityCheckDialog.isPolygonClosed()) {
				if (shpdata.isPolygon()) {
					super.measureString1 = "[論理一貫性]-[書式一貫性]-[主題属性]-[ポリゴンの始終点不一致]";
					this.processPolygonClosed(shpdata, layerName, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (1.4) 構成点数と長さが無いエラーチェック
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			if (shpQualityCheckDialog.isPointCount()) {
				// isPoly covers both polylines and polygons; processPointCount itself picks 2 or 4
				// as the minimum point count.
				if (shpdata.isPoly()) {
					super.measureString1 = "[論理一貫性]-[書式一貫性]-[主題属性]-[構成点数と長さゼロ]";
					this.processPointCount(shpdata, layerName, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (2.1) 領域内座標のエラー検査
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Runs for every shape type; processRectArea0 itself returns at once for a layer with
			// feature type code 0.
			if (shpQualityCheckDialog.isRectArea()) {
				super.measureString1 = "[論理一貫性]-[定義域一貫性]-[領域内座標]";
				this.processRectArea0(shpdata, shpQualityDefList, cl, result);
				lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
			}

		// -------------------------------
		// (2.2) 属性の定義域のエラー検査
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Needs a definition list and a non-zero code; otherwise processCodeDomain warns or
			// logs and adds nothing.
			if (shpQualityCheckDialog.isCodeDomain()) {
				super.measureString1 = "[論理一貫性]-[定義域一貫性]-[属性の範囲]";
				this.processCodeDomain(shpdata, shpQualityDefList, cl, result);
				lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
			}

		// -------------------------------
		// (3.1) 線の自己交差
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Both exclusion flags are fixed to false here; the clearance from the dialog applies
			// only near the ends of open lines.
			if (shpdata.isPoly()) {
				if (shpQualityCheckDialog.isSelfIntersection()) {
					super.measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[自己交差]";
					this.processSelfIntersection0(
							shpdata, false, false, shpQualityCheckDialog.getSelfIntersectionClearance(), layerName, cl, result); // 除外項目は設定できない
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (3.2) 微小線分
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Short segments are checked on polylines and polygon rings alike, using the length
			// set in the dialog.
			if (shpdata.isPoly()) {
				if (shpQualityCheckDialog.isShortSegment()) {
					super.measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[微小線分]";
					this.processShortSegment0(
							shpdata, shpQualityDefList, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (3.3) トゲ
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Spikes use both the angle and the length threshold from the dialog; processSharp0
			// combines the two.
			if (shpdata.isPoly()) {
				if (shpQualityCheckDialog.isSharp()) {
					super.measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[トゲ]";
					this.processSharp0(
							shpdata, layerName, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (3.4) スイッチバック
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Switchbacks compare two successive vertex angles, so lines with fewer than four
			// points are passed over inside the check.
			if (shpdata.isPoly()) {
				if (shpQualityCheckDialog.isSwitchback()) {
					super.measureString1 = "[論理一貫性]-[位相一貫性]-[線のねじれ]-[スイッチバック]";
					this.processSwitchback0(
							shpdata, layerName, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (3.5) 微小ポリゴン検査
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Small polygons are judged by the record's total area, not ring by ring.
			if (shpdata.isPolygon()) {
				if (shpQualityCheckDialog.isSmallPolygon()) {
					super.measureString1 = "[論理一貫性]-[位相一貫性]-[微小ポリゴン]";
					this.processSmallPolygon(
							shpdata, shpQualityDefList, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (3.6) ポリゴンの内角
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// Interior angles are checked on every ring of every polygon record, holes included.
			if (shpdata.isPolygon()) {
				if (shpQualityCheckDialog.isInteriorAngle()) {
					super.measureString1 = "[論理一貫性]-[位相一貫性]-[ポリゴンの内角]";
					this.processInteriorAngle(
							shpdata, shpQualityDefList, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

		// -------------------------------
		// (4.0) マルチパートのエラー検査
		// -------------------------------

			if (measureCanceled) // 途中でキャンセルされていれば終わる
				return;

			// measureString1 is set even for point layers, but the check and its report line run
			// only for polylines and polygons.
			if (shpQualityCheckDialog.isMultiPart()) {
				super.measureString1 = "[論理一貫性]-[位相一貫性]-[マルチパート]";
				if (shpdata.isPoly()) {
					this.processMultiPartPoly1(shpdata, shpQualityDefList, cl, result);
					lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
				}
			}

	}


	// --------------------------------------------------------------------------
	// (2) 複数のレイヤに対する処理
	// --------------------------------------------------------------------------

	public void process3Multi(
			SHPData[] scshp,
			SHPQualityDefList shpQualityDefList,
			SHPQualityCheckDialog shpQualityCheckDialog,
			CheckInfo cl,
			SHPQualityCheckResult result,
			MonitorMulti mm)
	{
		// The array may hold several layers, and their records are merged by the duplicate checks;
		// an empty or null array adds nothing.
		LandReport lcdrpt = staticLcdUtil.getLandReport();
		if (scshp == null || scshp.length == 0) {
			return;
		}

		// Hands over the dialog in the same way as process3Single.
		this.lcdShpqcdg = shpQualityCheckDialog;

		mm.changeMeasureable(this);

		// -------------------------------
		// (3.1.1) 二重取得
		// -------------------------------

			if (shpQualityCheckDialog.isDuplicateCheck()) {
				// The three exclusions and the same-attribute filter are all fixed to false, so
				// every record takes part and attributes are not compared.
				super.measureString1 = "[論理一貫性]-[位相一貫性]-[二重取得]";
				// 除外条件は固定とする
				boolean exclude0 = false;
				// Like exclude0 and exclude2, this flag is passed to the duplicate methods and
				// leaves their exclusion branches off.
				boolean exclude1 = false;
				boolean exclude2 = false;

				// Only the first layer's type decides between the polyline/polygon version and the
				// point version.
				if (scshp[0].isPoly())
					this.processDuplicatePoly0(scshp, shpQualityDefList, exclude0, exclude1, exclude2, false, cl, result);
				else if (scshp[0].isPoint())
					this.processDuplicatePoint0(scshp, shpQualityDefList, exclude0, exclude1, exclude2, false, cl, result);
				lcdrpt.report(Reportable.REPORT, 1, super.measureString1 + " = " + this.consecutive);
			}
	}

	/**
	 * Scans every polyline for crossings with itself. One reusable point list is passed down so
	 * that each polyline reports a given crossing point only once.
	 */
	private void
	processSelfIntersection0(SHPData shpdata,
			boolean excludeIflag, boolean excludeHojyo,
			double selectedTolerance,
			String featureName, CheckInfo cl,
			SHPQualityCheckResult result)
	{
		super.measureCountAll = 0;
		this.consecutive = 0;

		SHPPolyline[] cSHPPolyline = shpdata.getPolylineArray();
		if (cSHPPolyline == null) { // internal error
			return;
		}
		if (result != null)
			result.countSelfIntersection = 0;

		ArrayList drawablePointList = new ArrayList();

		// Distances are compared squared to avoid square roots; a clearance of 0.5 gives 0.25.
		double tolerance2 = selectedTolerance * selectedTolerance;

		int length = cSHPPolyline.length;
		super.measureCountAll = length;

		for (int i = 0; i < length; i++) {

			this.measureCountCurrent = i;

			// The CD_HOJYO and IFLAG exclusions are off when this method is called from
			// process3Single.
			if (excludeHojyo && cSHPPolyline[i].getAttributeInt("CD_HOJYO") == SHPQualityCheckUtil.COMMON_VALUE_CD_HOJYO_99)
				continue;

			if (excludeIflag && cSHPPolyline[i].getAttributeInt("IFLAG") == SHPQualityCheckUtil.COMMON_VALUE_IFLAG_1)
				continue;

			this.processSelfIntersection1(
					cSHPPolyline[i],
					tolerance2, featureName, cl,
					result, drawablePointList);
		}
	}

	/**
	 * Compares each segment with every later segment that does not touch it and records the
	 * crossings as findings. Segment A runs from ai to ti1, and segment B from bi to ti2, with bi
	 * starting one past A's end. The two segments that share vertex ti1 are therefore never tested
	 * against each other.
	 */
	private void processSelfIntersection1(
			SHPPolyline cSHPPolyline,
			double tolerance2,
			String layerName, CheckInfo cl, SHPQualityCheckResult result, ArrayList drawablePointList)
	{
		drawablePointList.clear();
		int count = cSHPPolyline.getCount();
		// Fewer than four points cannot give two segments with another segment between them. With
		// five points, segment 0-1 is tested against 2-3 and 3-4, and segment 1-2 against 3-4.
		if (count < 4)
			return;

		double x[] = cSHPPolyline.getX();
		double y[] = cSHPPolyline.getY();
		double z[] = cSHPPolyline.getZ();

		for (int ai = 0, ti1 = 1; ti1 < count; ai++, ti1++) {
			// Zero-length segments are skipped on both sides so that a repeated vertex is not read
			// as a crossing.
			if (Geom2d.isSame(x[ai], y[ai], x[ti1], y[ti1])) // 長さゼロの線分は判定しない
				continue;

			for (int bi = ti1 + 1, ti2 = ti1 + 2; ti2 < count; bi++, ti2++) {
				if (Geom2d.isSame(x[bi], y[bi], x[ti2], y[ti2])) // 長さゼロの線分は判定しない
					continue;
				// When B begins right after A's end and its start repeats A's end point, the two
				// segments meet at a vertex, which is not counted as a crossing.
				if (bi == ti1 + 1)
					if (Geom2d.isSame(x[bi], y[bi], x[ti1], y[ti1])) // 隣接線分の接続点が重なる場合は判定しない
						continue;

				if (Geom2d.getIntersection(x[ai], y[ai], x[ti1], y[ti1], x[bi], y[bi], x[ti2], y[ti2])) {
					// The crossing parameters and the crossing point come from Geom2d static
					// fields set by the call just made, so they are read before any other Geom2d
					// call. s is measured along A and t along B.
					double s = Geom2d.parameterS;
					double t = Geom2d.parameterT;
					// 始点と終点が接する場合は交差としない
					if (s == 0 && t == 1 && ai == 0 && ti2 == count - 1)
						continue;

					double xi = Geom2d.intersectionX;
					double yi = Geom2d.intersectionY;
					// The crossing's elevation is taken from the end elevations of segment A at
					// parameter s.
					double zi = Geom3d.calcElevation(z[ai], z[ti1], s); // 交点の標高を求める

					// Closed lines report every crossing. On open lines, a crossing within the
					// clearance of the first or last point is dropped: with a clearance of 0.5, a
					// crossing 0.3 from the start gives 0.09 < 0.25 and is dropped.
					if (cSHPPolyline.isClosed() == false) {
						double dx0 = xi - x[0];
						double dy0 = yi - y[0];
						if (dx0 * dx0 + dy0 * dy0 < tolerance2) // 始点との距離
							continue;

						double dx1 = xi - x[count - 1];
						double dy1 = yi - y[count - 1];
						if (dx1 * dx1 + dy1 * dy1 < tolerance2) // 終点との距離
							continue;
					}

					// 同じ交点は一度だけ指摘する
					boolean exist = false;
					// Scans every point already reported for this polyline, so a crossing reached
					// through two segment pairs, such as one at a shared vertex, yields a single
					// finding.
					int size = drawablePointList.size();
					for (int i = 0; i < size; i++) {
						Point3d p = (Point3d) drawablePointList.get(i);
						if (Geom2d.isSame(p.x, p.y, xi, yi))
							exist = true;
					}
					if (exist)
						continue;
					// The point list is cleared at the start of each polyline, so the same point
					// on a different polyline is still reported.
					Point3d p = new Point3d(xi, yi, zi);
					drawablePointList.add(p);

					// AppOpt.hide decides from the count before the increment. A hidden finding
					// still gets its CSV text, but it is added with a null geometry and a null
					// point, and the hidden flag is passed on to the coordinate formatting.
					boolean hidden = AppOpt.hide(this.consecutive++);
					String line = getLineString(
							layerName,
							"論理一貫性",
							"位相一貫性",
							"線のねじれ",
							"[" + cSHPPolyline.getRecordNumber() + "]の自己交差",
							p, null, hidden);

					cl.addInfo(line,
							hidden ? null : cSHPPolyline,
							hidden ? null : p);

					if (result != null)
						result.countSelfIntersection++;
				}
			}
		}
	}

	/**
	 * Flags every segment whose length is at or under the dialog's short-segment length, one
	 * finding per segment.
	 */
	private void
	processShortSegment0(SHPData shpData,
			SHPQualityDefList shpQualityDefList,
			CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		SHPPolyline[] cSHPPolyline = shpData.getPolylineArray();
		if (cSHPPolyline == null) { // internal error
			return;
		}
		if (result != null)
			result.countShortSegment = 0;

		shpData.getFileName();
		shpData.getShapeTypeName(true);

		// 微小線分とする線分長の二乗
		double tolerance2;
		// The small addition before squaring puts a segment whose length equals the dialog value,
		// give or take rounding, on the flagged side. A limit of 0.01 becomes 0.01001, which
		// squared is about 0.0001002.
		tolerance2 = lcdShpqcdg.getShortSegmentLength() + 0.00001;
		tolerance2 = tolerance2 * tolerance2;

		int length = cSHPPolyline.length;
		super.measureCountAll = length;
		for (int i = 0; i < length; i++) {
			this.measureCountCurrent = i;

			this.processShortSegment1(
				cSHPPolyline[i],
				tolerance2,
				shpQualityDefList, cl, result
				);
		}
	}

	/**
	 * A polyline with fewer than two points has no segment and adds nothing.
	 */
	private void
	processShortSegment1(SHPPolyline cSHPPolyline,
			double tolerance2,
			SHPQualityDefList shpQualityDefList,
			CheckInfo cl, SHPQualityCheckResult result)
	{
		int count = cSHPPolyline.getCount();
		if (count < 1)
			return;

		double x[] = cSHPPolyline.getX();
		double y[] = cSHPPolyline.getY();
		double z[] = cSHPPolyline.getZ();

		if (count < 2)
			return;

		cSHPPolyline.isClosed();
		Geom2d.getArea(count, x, y);

		// Segment ai-ti is flagged when its squared length is not above the limit, so zero-length
		// segments are flagged too. The finding sits at the segment's end point and quotes ti,
		// which is 1 for the first segment 0-1.
		for (int ai = 0, ti = 1; ti < count; ai++, ti++) {
			double dx = x[ti] - x[ai];
			double dy = y[ti] - y[ai];
			double dxdy = dx * dx + dy * dy;
			if (dxdy > tolerance2)
				continue;

			Point3d elem = new Point3d(x[ti], y[ti], z[ti]);

			// The layer name is looked up from the polyline's own data for each finding, not
			// passed in by the caller.
			SHPData shpdata001 = cSHPPolyline.getShpData();
			int code001 = shpdata001.getFeatureTypeCode();
			String layerName001 = (shpQualityDefList != null) ?
					shpQualityDefList.getFeatureTypeName(code001, shpdata001.getFileName()) :
						shpdata001.getFileName();

			boolean hidden = AppOpt.hide(this.consecutive++);
			String line = getLineString(
					layerName001,
					"論理一貫性",
					"位相一貫性",
					"線のねじれ",
					"["+cSHPPolyline.getRecordNumber()+"]:[" + ti + "]番目が微小線分", elem, "長さ"
					+ Fmt.fmt( Math.sqrt(dxdy) *100.0, DIGIT_PLACE ) + "cm", hidden);

			cl.addInfo(line,
					hidden ? null : cSHPPolyline,
					hidden ? null : elem);

			if (result != null)
				result.countShortSegment++;
		}
	}

	/**
	 * Flags spike vertices: a turning angle at or below the dialog's sharp angle, where at least
	 * one neighbouring segment is short enough.
	 */
	private void
	processSharp0(
		SHPData shpdata,
		String featureName,
		CheckInfo cl, SHPQualityCheckResult result)
	{
		super.measureCountAll = 0;
		this.consecutive = 0;

		SHPPolyline[] cSHPPolyline = shpdata.getPolylineArray();
		if (cSHPPolyline == null) { // internal error
			return;
		}

		shpdata.getDbfData();
		shpdata.getFileName();
		shpdata.getShapeTypeName(true);

		double angleRadian = lcdShpqcdg.getSharpAngle();
		// The angle must lie strictly between 0 and π radians; this test and the sine test below
		// reject anything else and abandon the check with a log line.
		if (Math.abs(angleRadian) >= Math.PI) { // 内部的エラー
			ErrorLog.println("SHPQualityCheckAction::processSharp0 angleRadian=" + angleRadian);
			return;
		}
		double sinValue = Math.sin(angleRadian / 2.0);
		if (sinValue <= 0) { // 内部的エラー
			ErrorLog.println("SHPQualityCheckAction::processSharp0 sinValue=" + sinValue);
			return;
		}
		if (result != null)
			result.countSharp = 0;

		// 前後の線分長がこの値(二乗)を超えればトゲとしない
		double tolerance = lcdShpqcdg.getSharpLength() / 2.0 / sinValue;
		// length / 2 / sin(angle / 2) is the leg length of an isosceles triangle whose apex angle
		// equals the limit and whose base equals the sharp length. With 30 degrees and a length of
		// 1, sin 15° ≈ 0.2588 gives legs of about 1.932, squared about 3.732. A vertex whose two
		// segments are both longer than that is not examined.
		tolerance = tolerance * tolerance;

		// This fixed flag switches off the CD_HOJYO exclusion in the loop below.
		boolean exclude0 = false;

		int length = cSHPPolyline.length;
		super.measureCountAll = length;
		for (int i = 0; i < length; i++) {
			this.measureCountCurrent = i;

			if (exclude0 && cSHPPolyline[i].getAttributeInt("CD_HOJYO") == SHPQualityCheckUtil.COMMON_VALUE_CD_HOJYO_99)
				continue;

			this.processSharp1(cSHPPolyline[i], angleRadian, tolerance,
					featureName, cl, result);
		}
	}

	/**
	 * Walks each vertex m with neighbours s and e, reusing each segment's squared length from the
	 * previous step; closed lines wrap around so that the start/end vertex is also examined.
	 */
	private void
	processSharp1(
			SHPPolyline cSHPPolyline,
			double angleRadian, double tolerance,
			String featureName, CheckInfo cl,
			SHPQualityCheckResult result)
	{
		int count = cSHPPolyline.getCount();
		if (count < 3)
			return;

		double x[] = cSHPPolyline.getX();
		double y[] = cSHPPolyline.getY();
		double z[] = cSHPPolyline.getZ();

		// d2 starts as the squared length of the first segment and is replaced by d3 on every
		// pass, including the skipped ones, so it always holds the length of segment s-m.
		boolean closed = cSHPPolyline.isClosed();

		double dx = x[0] - x[1];
		double dy = y[0] - y[1];
		double d2 = dx * dx + dy * dy;

		for (int s = 0, m = 1, e = 2; m < count; s++, m++, e++) {
			// On an open line the loop ends when e runs past the last point, so neither end vertex
			// is examined. On a closed line e wraps to 1: the last point repeats the first, so the
			// vertex there is judged between the last segment and segment 0-1. With five points,
			// m=4 uses s=3 and e=1.
			if (e >= count) {
				if (closed == false)
					return;
				else
					e = 1; // 閉じている場合は始点の次の点に回り込む
			}

			double dx2 = x[e] - x[m];
			double dy2 = y[e] - y[m];
			double d3 = dx2 * dx2 + dy2 * dy2;

			// When both neighbouring segments are longer than the tolerance, the vertex cannot be
			// a spike of the given size.
			if (d2 > tolerance && d3 > tolerance) {
				d2 = d3;
				continue;
			}
			d2 = d3;

			if (Geom2d.isSame(x[s], y[s], x[m], y[m]))
				continue;
			if (Geom2d.isSame(x[m], y[m], x[e], y[e]))
				continue;

			double angle = Geom2d.getAngle(
					x[s], y[s],
					x[m], y[m],
					x[e], y[e]);

			// A vertex is kept when the angle, or its complement to 2π, is at or below the limit,
			// so a spike pointing to either side is found. With a 30° limit, 20° and 345° are
			// flagged and 90° is not.
			if (angle > angleRadian && (2.0 * Math.PI - angle) > angleRadian)
				continue;

			Point3d elem = new Point3d(x[m], y[m], z[m]);

			boolean hidden = AppOpt.hide(this.consecutive++);
			// The message quotes m+1, the vertex's one-based position.
			String line = getLineString(
					featureName,
					"論理一貫性",
					"位相一貫性",
					"線のねじれ",
					"["+cSHPPolyline.getRecordNumber()+"]:[" + (m + 1) + "]"+"番目がトゲ", elem, null, hidden);

			cl.addInfo(line, hidden ? null : cSHPPolyline, hidden ? null : elem);

			if (result != null)
				result.countSharp++;
		}
	}


	/**
	 * Flags switchbacks using the dialog's switchback angle; the per-polyline work is done in
	 * processSwitchback1.
	 */
	private void processSwitchback0(
			SHPData shpdata,
			String featureName, CheckInfo cl, SHPQualityCheckResult result)
	{
		super.measureCountAll = 0;
		this.consecutive = 0;

		SHPPolyline[] cSHPPolyline = shpdata.getPolylineArray();
		if (cSHPPolyline == null) { // internal error
			return;
		}
		if (result != null)
			result.countSwitchBack = 0;

		shpdata.getDbfData();
		shpdata.getFileName();
		shpdata.getShapeTypeName(true);

		double angle = lcdShpqcdg.getSwitchbackAngle();

		// This fixed flag switches off the CD_HOJYO exclusion in the loop.
		boolean exclude0 = false;

		int length = cSHPPolyline.length;
		super.measureCountAll = length;
		for (int i = 0; i < cSHPPolyline.length; i++) {
			this.measureCountCurrent = i;

			if (exclude0 && cSHPPolyline[i].getAttributeInt("CD_HOJYO") == SHPQualityCheckUtil.COMMON_VALUE_CD_HOJYO_99)
				continue;

			this.processSwitchback1(
					cSHPPolyline[i], angle,
					featureName, cl,
					result);
		}
	}

	/**
	 * Looks at the angles at two successive vertices, q and e. A switchback is one sharp turn
	 * followed immediately by a sharp turn the other way. preAngle holds the angle at q carried
	 * over from the previous pass, and thsAngle holds the angle at e.
	 */
	private void
	processSwitchback1(
			SHPPolyline cSHPPolyline,
			double angleLimit,
			String featureName, CheckInfo cl, SHPQualityCheckResult result) {

		int count = cSHPPolyline.getCount();
		// Two successive vertex angles need at least four points.
		if (count < 4)
			return;

		double x[] = cSHPPolyline.getX();
		double y[] = cSHPPolyline.getY();
		double z[] = cSHPPolyline.getZ();
		boolean closed = cSHPPolyline.isClosed();

		// preAngle starts as the angle at vertex 1, so the first pass compares vertices 1 and 2.
		double preAngle = Geom2d.getAngle(x[0], y[0], x[1], y[1], x[2], y[2]);
		for (int s = 0, q = 1, e = 2, m = 3; q < count; s++, q++, e++, m++) {
			// 閉じている場合は始点側に回り込む
			if (q == count - 2) {
				// Open lines stop here, so the last pair judged is the last two interior vertices.
				// Closed lines wrap: at q = count-2, e moves to 0 (standing for the repeated last
				// point) and m to 1; at q = count-1, the pair is the start vertex and vertex 1.
				if (closed == false)
					return;
				e = 0;
				m = 1;
			}
			if (q == count - 1) {
				if (closed == false)
					return;
				e = 1;
				m = 2;
			}

			// thsAngle is computed and carried over into preAngle even when a zero-length segment
			// causes the test to be skipped.
			double thsAngle = Geom2d.getAngle(x[q], y[q], x[e], y[e], x[m], y[m]);
			// 長さゼロの線分を含む場合は判定しない
			if (!Geom2d.isSame(x[s], y[s], x[q], y[q])
					&& !Geom2d.isSame(x[q], y[q], x[e], y[e])
					&& !Geom2d.isSame(x[e], y[e], x[m], y[m])) {

				// Flagged when one angle is at or below the limit and the other angle's complement
				// to 2π is too. With a 20° limit, a preAngle of 10° followed by a thsAngle of 352°
				// (complement 8°) is a switchback reported at q.
				if ((preAngle <= angleLimit && (2.0 * Math.PI - thsAngle) <= angleLimit) ||
						(thsAngle <= angleLimit && (2.0 * Math.PI - preAngle) <= angleLimit) ) {

					Point3d elem = new Point3d(x[q], y[q], z[q]);

					boolean hidden = AppOpt.hide(this.consecutive++);
					String line = getLineString(
							featureName,
							"論理一貫性",
							"位相一貫性",
							"線のねじれ",
							"["+cSHPPolyline.getRecordNumber()+"]:[" + (q + 1) + "]"+"番目がスイッチバック", elem, null, hidden);

					cl.addInfo(line, hidden ? null : cSHPPolyline, hidden ? null : elem);

					if (result != null)
						result.countSwitchBack++;
				}
			}

			preAngle = thsAngle;
		}
	}


	/**
	 * Finds parts with identical coordinates, first inside a single record and then between
	 * records. The records of all given layers are merged into one array for this.
	 */
	private void processDuplicatePoly0(SHPData[] scshp,
			SHPQualityDefList shpQualityDefList,
			boolean excludeIflag,
			boolean excludeHojyo,
			boolean excludeCodePair,
			boolean sameAttributeOnly, // 属性が同じものだけを二重取得とする
			CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!scshp[0].isPoly()) { // poly以外のタイプでは処理しない
			ErrorLog.println( "SHPQualityCheckAction::processDuplicatePoly0 not poly");
			return;
		}

		SHPRecord[] records = SHPData.getRecordArrayAlive(scshp);
		if (records == null) // internal error
			return;
		if (result != null)
			result.countDuplicate = 0;

		// 第0レイヤの地物型名を取得する
		int code = scshp[0].getFeatureTypeCode();
		// Name of the first layer, used for the same-record findings of every layer in the array.
		String layerName0 = (shpQualityDefList != null) ?
			shpQualityDefList.getFeatureTypeName(code, scshp[0].getFileName()) : scshp[0].getFileName();

		// Excluded records are set to null in the local array, and every later loop skips null
		// entries.
		if (excludeIflag) {
			for (int ti = 0; ti < records.length; ti++) {
				if (records[ti].getAttributeInt("IFLAG") == SHPQualityCheckUtil.COMMON_VALUE_IFLAG_1)
					records[ti] = null;
			}
		}
		if (excludeHojyo) {
			for (int ti = 0; ti < records.length; ti++) {
				if (records[ti].getAttributeInt("CD_HOJYO") == SHPQualityCheckUtil.COMMON_VALUE_CD_HOJYO_99) {
					records[ti] = null;
				}
			}
		}

		// 同一レコード内の二重取得
		for (int me = 0; me < records.length; me++) {
			// Only records with two or more alive parts can repeat a part within themselves.
			if (records[me] == null)
				continue;
			if (records[me].getShpElemsSizeAlive() < 2)
				continue;

			SHPElem aguseges[] = records[me].getShpElemsAlive();

			// Each unordered pair of parts i<j is compared once; the finding is placed at the
			// second part's reference point and carries that part.
			for (int i = 0; i < aguseges.length - 1; i++) {
				SHPPolyline p = (SHPPolyline)aguseges[i];

				for (int j = i + 1; j < aguseges.length; j++) {
					SHPPolyline q = (SHPPolyline)aguseges[j];

					if (Geom2d.isSameFull(
							p.getCount(), p.getX(), p.getY(),
							q.getCount(), q.getX(), q.getY(), true)) {
						boolean hidden = AppOpt.hide(this.consecutive++);
						Point3d elem = q.getReferPoint(true);
						String line = getLineString(
								layerName0,
								"論理一貫性",
								"位相一貫性",
								"二重取得",
								"["+p.getRecordNumber()+"]"+"同一レコード内で二重取得", elem, null, hidden);

						cl.addInfo(line,
								hidden ? null : q,
								hidden ? null : elem);

						if (result != null)
							result.countDuplicate++;
					}
				}
			}
		}

		// レコード間の二重取得は検査空間で候補を絞り込んでから検査する
		Rect2d rect = SHPData.getFileRect(scshp);
		// A null extent ends the method after the same-record findings have been added.
		if (rect == null) // internal error
			return;
		// The spatial index gets a copy of the combined extent, and each remaining record is
		// registered under its bounding box, with the record as its source.
		Rect2d rect0 = (Rect2d)rect.clone();
		RectChecker sscrl = new RectChecker(
			rect0,
			records.length, RECT_PER_TILE);
		for (int i = 0; i < records.length; i++) {
			if (records[i] == null)
				continue;

			Rect2d elem2d = records[i].getBoundingBox();
			sscrl.addRect(elem2d.minX, elem2d.minY, elem2d.maxX, elem2d.maxY, records[i]);
		}

		ArrayList rectList = new ArrayList(1000);

		super.measureCountAll = records.length;
		for (int me = 0; me < records.length; me++) {
			this.measureCountCurrent = me;

			if (records[me] == null)
				continue;

			Rect2d box = records[me].getBoundingBox();
			// Candidates are the records whose boxes meet this record's box. The record's own box
			// was added to the index, so it is expected among them, and an empty answer is logged
			// and skipped.
			int rectSize = sscrl.getRectByRectangle(box.minX, box.minY, box.maxX, box.maxY, rectList);
			if (rectSize == 0) {
				ErrorLog.println("SHPQualityCheckAction::processDuplicatePoly0 zero rectSize");
				continue;
			}

			for (int i = 0; i < rectSize; i++) {
				SHPRecord other = (SHPRecord) ((Rect2s) rectList.get(i)).getSource();
				// The record itself is skipped and every other candidate is compared, so each pair
				// of records is visited once in each order.
				if (other == records[me])
					continue;
				// CD_HOJYOが11と12の組は除外する
				if (excludeCodePair
						&& (records[me].getAttributeInt("CD_HOJYO") == 11 && other.getAttributeInt("CD_HOJYO") == 12
						|| records[me].getAttributeInt("CD_HOJYO") == 12 && other.getAttributeInt("CD_HOJYO") == 11))
					continue;
				// The 11/12 code-pair exclusion above and the same-attribute filter here are both
				// off when called from process3Multi.
				if (sameAttributeOnly && !records[me].isSameAttributeWithoutFirst(other))
					continue;

				this.processDuplicatePoly1(
						records[me],
						other,
						scshp,
						shpQualityDefList,
						cl, result);
			}
		}
	}


	/**
	 * Compares every alive part of one record with every alive part of the other, adding a finding
	 * for each pair with the same coordinates.
	 */
	private void
	processDuplicatePoly1(
			SHPRecord elmi,
			SHPRecord elmj,
			SHPData[] scshp,
			SHPQualityDefList shpQualityDefList,
			CheckInfo cl, SHPQualityCheckResult result) {

		SHPElem celmi[] = elmi.getShpElemsAlive();
		SHPElem celmj[] = elmj.getShpElemsAlive();

		for (int i = 0; i < celmi.length; i++) {
			SHPPolyline iSHPPolyline = (SHPPolyline)celmi[i];
			for (int j = 0; j < celmj.length; j++) {
				SHPPolyline jSHPPolyline = (SHPPolyline)celmj[j];

				if (Geom2d.isSameFull(
						iSHPPolyline.getCount(), iSHPPolyline.getX(), iSHPPolyline.getY(),
						jSHPPolyline.getCount(), jSHPPolyline.getX(), jSHPPolyline.getY(), true)) {

					// For polygons a pair counts only when both parts have strictly negative area.
					// Areas of -5 and -5 are reported, while any pair involving a zero or positive
					// area, such as a hole, is skipped.
					if (scshp[0].isPolygon()) {
						// ポリゴンの場合は両方が負の面積のときだけ二重取得とする
						double area0 = iSHPPolyline.getArea2D();
						double area1 = jSHPPolyline.getArea2D();
						if(area0 <= 0 && area1 >= 0 || area0 >= 0 && area1 <= 0 || area0 >= 0 && area1 >= 0)
							continue;
					}

					// The layer name comes from the first layer in the array, whichever layer
					// either record belongs to.
					int code1 = scshp[0].getFeatureTypeCode();
					String layerName1 = (shpQualityDefList != null) ?
							shpQualityDefList.getFeatureTypeName(code1, scshp[0].getFileName()) :
								scshp[0].getFileName();

					boolean hidden = AppOpt.hide(this.consecutive++);
					Point3d elem = jSHPPolyline.getReferPoint(true);
					String line = getLineString(
							layerName1,
							"論理一貫性",
							"位相一貫性",
							"二重取得",
							"["+iSHPPolyline.getRecordNumber()+"]と["+jSHPPolyline.getRecordNumber()+"]が二重取得", elem, null, hidden);

					cl.addInfo(line,
							hidden ? null : jSHPPolyline,
							hidden ? null : elem);

					if (result != null)
						result.countDuplicate++;
				}
			}
		}
	}


	/**
	 * Follows the same scheme as the polyline version, for point layers, but the search boxes are
	 * widened by the map tolerance so that nearby points become candidates.
	 */
	private void
	processDuplicatePoint0(SHPData[] scshp, SHPQualityDefList shpQualityDefList,
			boolean excludeIflag, boolean excludeHojyo, boolean excludeCodePair, boolean sameAttributeOnly,
			CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		if (scshp == null || scshp.length == 0)
			return;

		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!scshp[0].isPoint()) {
			ErrorLog.println( "SHPQualityCheckAction::processDuplicatePoint0 not point");
			return;
		}

		SHPRecord[] records = SHPData.getRecordArrayAlive(scshp);
		if (records == null) // internal error
			return;
		if (result != null)
			result.countDuplicate = 0;

		int code = scshp[0].getFeatureTypeCode();
		if (shpQualityDefList != null)
			shpQualityDefList.getFeatureTypeName(code, scshp[0].getFileName());
		else
			scshp[0].getFileName();

		if (excludeIflag) {
			for (int ti = 0; ti < records.length; ti++) {
				if (records[ti].getAttributeInt("IFLAG") == SHPQualityCheckUtil.COMMON_VALUE_IFLAG_1)
					records[ti] = null;
			}
		}
		if (excludeHojyo) {
			for (int ti = 0; ti < records.length; ti++) {
				if (records[ti].getAttributeInt("CD_HOJYO") == SHPQualityCheckUtil.COMMON_VALUE_CD_HOJYO_99) {
					records[ti] = null;
				}
			}
		}

		// Both the stored boxes and the query box are widened by this value on every side, so two
		// points up to twice the tolerance apart on each axis become candidates; the exact match
		// is left to Geom2d.isSame.
		double tolerance = Geom2d.getMapTolerance049();

		// 許容誤差だけ広げた矩形で検査空間を作成する
		Rect2d rect = SHPData.getFileRect(scshp);
		if (rect == null) // internal error
			return;
		Rect2d rect0 = (Rect2d)rect.clone();
		RectChecker sscrl = new RectChecker(
				rect0,
				records.length, RECT_PER_TILE);
		for (int i = 0; i < records.length; i++) {
			if (records[i] == null)
				continue;

			Rect2d elem2d = records[i].getBoundingBox();
			sscrl.addRect(elem2d.minX - tolerance, elem2d.minY - tolerance,
					elem2d.maxX + tolerance, elem2d.maxY + tolerance, records[i]);
		}

		ArrayList rectList = new ArrayList(1000);

		super.measureCountAll = records.length;
		for (int me = 0; me < records.length; me++) {
			this.measureCountCurrent = me;

			if (records[me] == null)
				continue;

			Rect2d box = records[me].getBoundingBox();
			int rectSize = sscrl.getRectByRectangle(box.minX - tolerance, box.minY - tolerance,
					box.maxX + tolerance, box.maxY + tolerance, rectList);
			if (rectSize == 0) {
				ErrorLog.println("SHPQualityCheckAction::processDuplicatePoint0 zero rectSize");
				continue;
			}

			for (int i = 0; i < rectSize; i++) {
				SHPRecord other = (SHPRecord) ((Rect2s) rectList.get(i)).getSource();
				if (other == records[me])
					continue;
				// CD_HOJYOが11と12の組は除外する
				if (excludeCodePair
						&& (records[me].getAttributeInt("CD_HOJYO") == 11 && other.getAttributeInt("CD_HOJYO") == 12
						|| records[me].getAttributeInt("CD_HOJYO") == 12 && other.getAttributeInt("CD_HOJYO") == 11))
					continue;
				if (sameAttributeOnly && !records[me].isSameAttributeWithoutFirst(other))
					continue;

				this.processDuplicatePoint1(records[me], other, scshp, shpQualityDefList, cl, result);
			}
		}
	}

	/**
	 * Compares every alive point of one record with every point of the other through Geom2d.isSame
	 * and adds a finding per match, placed at the second point.
	 */
	private void
	processDuplicatePoint1(
			SHPRecord elmi,
			SHPRecord elmj,
			SHPData[] scshp,
			SHPQualityDefList shpQualityDefList,
			CheckInfo cl, SHPQualityCheckResult result) {

		SHPElem celmi[] = elmi.getShpElemsAlive();
		SHPElem celmj[] = elmj.getShpElemsAlive();

		for (int i = 0; i < celmi.length; i++) {
			SHPPoint iSHPPoint = (SHPPoint)celmi[i];
			for (int j = 0; j < celmj.length; j++) {
				SHPPoint jSHPPoint = (SHPPoint)celmj[j];

				if (Geom2d.isSame(iSHPPoint.getCoordX(), iSHPPoint.getCoordY(),
						jSHPPoint.getCoordX(), jSHPPoint.getCoordY(), true)) {

					int code1 = scshp[0].getFeatureTypeCode();
					String layerName1 = (shpQualityDefList != null) ?
							shpQualityDefList.getFeatureTypeName(code1, scshp[0].getFileName()) :
								scshp[0].getFileName();

					boolean hidden = AppOpt.hide(this.consecutive++);
					Point3d elem = jSHPPoint.getReferPoint();
					String line = getLineString(
							layerName1,
							"論理一貫性",
							"位相一貫性",
							"二重取得",
							"["+iSHPPoint.getRecordNumber()+"]と["+jSHPPoint.getRecordNumber()+"]が二重取得", elem, null, hidden);

					cl.addInfo(line,
							hidden ? null : jSHPPoint,
							hidden ? null : elem);

					if (result != null)
						result.countDuplicate++;
				}
			}
		}
	}

	/**
	 * マルチパートのレコードを指摘する。ポリゴンでは外周が2つ以上のものを対象とする。
	 */
	private void
	processMultiPartPoly1(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!shpdata.isPoly()) {
			ErrorLog.println("SHPQualityCheckAction::processMultiPartPoly1 not poly");
			return;
		}

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;

		boolean polygon = shpdata.isPolygon();
		int code = shpdata.getFeatureTypeCode();
		String layerName = (shpQualityDefList != null) ?
				shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName()) : shpdata.getFileName();

		ArrayList partList = new ArrayList(10);
		for (int i = 0; i < records.length; i++) {
			if (records[i] == null || records[i].getShpElemsSizeAlive() < 2)
				continue;

			SHPElem aguseges[] = records[i].getShpElemsAlive();
			partList.clear();
			for (int j = 0; j < aguseges.length; j++) {
				SHPPolyline p = (SHPPolyline)aguseges[j];
				// Negative area marks an outer ring here, the same rule the rotation check
				// applies. A record with one outer ring and two holes keeps only one part and is
				// not flagged.
				if (polygon) {
					if (p.getArea2D() < 0) // 外周のみ
						partList.add(p);
				} else
					partList.add(p);
			}
			if (partList.size() < 2)
				continue;

			int size = partList.size();
			// hidden is decided once per record: all of a record's parts share one consecutive
			// step and one hidden flag, but each part gets its own line. The result counters are
			// not updated.
			boolean hidden = AppOpt.hide(this.consecutive++);
			for (int j = 0; j < size; j++) {
				SHPPolyline p = (SHPPolyline)partList.get(j);
				Point3d elem = p.getReferPoint(true);
				String line = getLineString(
						layerName,
						"論理一貫性",
						"位相一貫性",
						"マルチパート",
						"[" + p.getRecordNumber() + "] マルチパート", elem, null, hidden);
				cl.addInfo(line,
						hidden ? null : p,
						hidden ? null : elem);
			}
		}
	}

	/**
	 * Applies the same rule as processMultiPartPoly1 to the records of all layers in the array,
	 * using the first layer's name.
	 */
	private void
	processMultiPartPolyN(SHPData[] scshp, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!scshp[0].isPoly()) {
			ErrorLog.println("SHPQualityCheckAction::processMultiPartPolyN not poly");
			return;
		}

		SHPRecord[] records = SHPData.getRecordArrayAlive(scshp);
		if (records == null) // internal error
			return;

		boolean polygon = scshp[0].isPolygon();
		int code = scshp[0].getFeatureTypeCode();
		String layerName = (shpQualityDefList != null) ?
				shpQualityDefList.getFeatureTypeName(code, scshp[0].getFileName()) : scshp[0].getFileName();

		ArrayList partList = new ArrayList(10);
		for (int i = 0; i < records.length; i++) {
			if (records[i] == null || records[i].getShpElemsSizeAlive() < 2)
				continue;

			SHPElem aguseges[] = records[i].getShpElemsAlive();
			partList.clear();
			for (int j = 0; j < aguseges.length; j++) {
				SHPPolyline p = (SHPPolyline)aguseges[j];
				if (polygon) {
					if (p.getArea2D() < 0) // 外周のみ
						partList.add(p);
				} else
					partList.add(p);
			}
			if (partList.size() < 2)
				continue;

			int size = partList.size();
			boolean hidden = AppOpt.hide(this.consecutive++);
			for (int j = 0; j < size; j++) {
				SHPPolyline p = (SHPPolyline)partList.get(j);
				Point3d elem = p.getReferPoint(true);
				String line = getLineString(
						layerName,
						"論理一貫性",
						"位相一貫性",
						"マルチパート",
						"[" + p.getRecordNumber() + "] マルチパート", elem, null, hidden);
				cl.addInfo(line,
						hidden ? null : p,
						hidden ? null : elem);
			}
		}
	}

	/**
	 * 属性値がドメインコードの範囲内にあるかを検査する。
	 */
	private void
	processCodeDomain(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		// Checks the domain-code attributes first and then the required attributes of the
		// definition. The layer is skipped with a warning when it has no code or when its code has
		// no definition.
		LandReport lcdrpt = staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		int code = shpdata.getFeatureTypeCode();
		if (code == 0) {
			lcdrpt.report(Reportable.WARNING, super.measureString1 + " 属性の範囲が定義されていないので検査をスキップします");
			return;
		}
		if (shpQualityDefList == null) { // internal error
			ErrorLog.println("SHPQualityCheckAction::processCodeDomain null shpQualityDefList");
			return;
		}
		if (shpQualityDefList.getSHPQualityDefElem(code) == null) {
			lcdrpt.report(Reportable.WARNING, shpdata.getFileName() + "のドメインコード定義が見つかりません");
			return;
		}

		SHPQualityDefAttr[] domainCodeSet = shpQualityDefList.getDomainCodeSet(code);
		SHPQualityDefAttr[] requiredSet = shpQualityDefList.getRequiredSet(code, domainCodeSet);
		if (domainCodeSet == null && requiredSet == null)
			return;

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;

		String layerName = shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName());
		DBFData dbfData = shpdata.getDbfData();
		if (result != null) {
			result.countCodeDomainOut = 0;
			result.countCodeDomainUndef = 0;
			result.numberCodeDomainUndef = 0;
		}

		// The progress total is attributes times records over both sets: 3 domain attributes and 2
		// required ones over 100 records give 500 steps.
		super.measureCountAll = (domainCodeSet != null ? domainCodeSet.length * records.length : 0)
				+ (requiredSet != null ? requiredSet.length * records.length : 0);
		super.measureCountCurrent = 0;

		if (domainCodeSet != null) {
			for (int i = 0; i < domainCodeSet.length; i++) {
				String attributeName0 = domainCodeSet[i].getAttributeName0();
				// Attributes whose names start with CD_ feed the summary. numberCodeDomainUndef
				// counts them, countCodeDomainUndef counts those missing from the DBF, and
				// countCodeDomainOut counts their out-of-range values.
				boolean isCode = attributeName0.startsWith("CD_");
				if (isCode && result != null)
					result.numberCodeDomainUndef++;

				// The DBF column is found by the definition's DBF field name. -1 means the column
				// is missing: this is reported only for a necessary field, and all records are
				// skipped for that attribute.
				int columnIndex = dbfData.getColumnIndex(domainCodeSet[i].getAttributeName1());
				if (columnIndex < 0) {
					if (domainCodeSet[i].isNecessaryField())
						lcdrpt.report(Reportable.WARNING, shpdata.getFileName() + "には属性[" + attributeName0 + "]がありません");
					if (isCode && result != null)
						result.countCodeDomainUndef++;
					continue;
				}

				boolean integerField = dbfData.isIntegerField(columnIndex);
				for (int ti = 0; ti < records.length; ti++) {
					super.measureCountCurrent++;
					int intValue = 0;
					String strValue = null;
					boolean empty = false;
					// A present value passes when the domain knows it, by integer for integer
					// fields and by code or code name for other fields. An absent value is
					// flagged, as empty, only when a value is necessary.
					if (records[ti].hasAttributeValue(columnIndex)) {
						if (integerField) {
							intValue = records[ti].getAttributeInt(columnIndex);
							if (domainCodeSet[i].getDomainCodeName(intValue) != null)
								continue;
						} else {
							strValue = records[ti].getAttributeString(columnIndex);
							if (domainCodeSet[i].getDomainCodeName(strValue) != null
									|| domainCodeSet[i].hasDomainCodeName(strValue))
								continue;
						}
					} else {
						if (!domainCodeSet[i].isNecessaryValue())
							continue;
						empty = true;
					}

					// The finding sits on the record's first alive element. For an integer field
					// holding 5 and a domain without code 5, the message reads 値5が範囲外.
					SHPElem firstElem = records[ti].getFirstAliveElem();
					Point3d elem = firstElem.getReferPoint();
					boolean hidden = AppOpt.hide(this.consecutive++);
					String line = getLineString(
							layerName,
							"論理一貫性",
							"定義域一貫性",
							"属性の範囲",
							"[" + firstElem.getRecordNumber() + "]の主題属性名称[" + attributeName0
							+ (empty ? "]の定義無し(空白)"
							: "]の値" + (integerField ? Integer.toString(intValue) : "[" + strValue + "]") + "が範囲外"),
							elem, null, hidden);
					cl.addInfo(line,
							hidden ? null : firstElem,
							hidden ? null : elem);

					if (isCode && result != null)
						result.countCodeDomainOut++;
				}
			}
		}

		// Required attributes go through the same steps, except that a present value passes
		// outright when the attribute has no domain codes.
		if (requiredSet != null) {
			for (int i = 0; i < requiredSet.length; i++) {
				String attributeName0 = requiredSet[i].getAttributeName0();
				boolean isCode = attributeName0.startsWith("CD_");
				if (isCode && result != null)
					result.numberCodeDomainUndef++;

				int columnIndex = dbfData.getColumnIndex(requiredSet[i].getAttributeName1());
				if (columnIndex < 0) {
					if (requiredSet[i].isNecessaryField())
						lcdrpt.report(Reportable.WARNING, shpdata.getFileName() + "には属性[" + attributeName0 + "]がありません");
					if (isCode && result != null)
						result.countCodeDomainUndef++;
					continue;
				}

				boolean integerField = dbfData.isIntegerField(columnIndex);
				for (int ti = 0; ti < records.length; ti++) {
					super.measureCountCurrent++;
					int intValue = 0;
					String strValue = null;
					boolean empty = false;
					if (records[ti].hasAttributeValue(columnIndex)) {
						if (!requiredSet[i].hasDomainCode()) // 値があればよい
							continue;
						if (integerField) {
							intValue = records[ti].getAttributeInt(columnIndex);
							if (requiredSet[i].getDomainCodeName(intValue) != null)
								continue;
						} else {
							strValue = records[ti].getAttributeString(columnIndex);
							if (requiredSet[i].getDomainCodeName(strValue) != null
									|| requiredSet[i].hasDomainCodeName(strValue))
								continue;
						}
					} else {
						if (!requiredSet[i].isNecessaryValue())
							continue;
						empty = true;
					}

					SHPElem firstElem = records[ti].getFirstAliveElem();
					Point3d elem = firstElem.getReferPoint();
					boolean hidden = AppOpt.hide(this.consecutive++);
					String line = getLineString(
							layerName,
							"論理一貫性",
							"定義域一貫性",
							"属性の範囲",
							"[" + firstElem.getRecordNumber() + "]の主題属性名称[" + attributeName0
							+ (empty ? "]の定義無し(空白)"
							: "]の値" + (integerField ? Integer.toString(intValue) : "[" + strValue + "]") + "が範囲外"),
							elem, null, hidden);
					cl.addInfo(line,
							hidden ? null : firstElem,
							hidden ? null : elem);

					if (isCode && result != null)
						result.countCodeDomainOut++;
				}
			}
		}
	}

	/**
	 * ポリラインの重複区間を検査する。
	 */
	private void
	processOverlap0(SHPData shpdata, SHPQualityDefList shpQualityDefList, boolean excludeHojyo, boolean excludeCodePair, CheckInfo cl)
	{
		// Finds overlapping sections of polylines, first between parts of one record and then
		// between records found through the spatial index. Each finding carries the overlap
		// polyline itself, and no summary counter is updated.
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!shpdata.isPolyline()) {
			ErrorLog.println("SHPQualityCheckAction::processOverlap0 not polyline");
			return;
		}

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;

		int code = shpdata.getFeatureTypeCode();
		String layerName = (shpQualityDefList != null) ?
				shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName()) : shpdata.getFileName();

		if (excludeHojyo) {
			for (int ti = 0; ti < records.length; ti++) {
				if (records[ti].getAttributeInt("CD_HOJYO") == SHPQualityCheckUtil.COMMON_VALUE_CD_HOJYO_99)
					records[ti] = null;
			}
		}

		// 同一レコード内の重複
		for (int me = 0; me < records.length; me++) {
			if (records[me] == null || records[me].getShpElemsSizeAlive() < 2)
				continue;

			SHPElem aguseges[] = records[me].getShpElemsAlive();
			for (int i = 0; i < aguseges.length - 1; i++) {
				SHPPolyline p = (SHPPolyline)aguseges[i];
				for (int j = i + 1; j < aguseges.length; j++) {
					SHPPolyline q = (SHPPolyline)aguseges[j];
					// A non-null result is treated as an overlap, and its reference point places
					// the finding.
					Polyline3d overlap = Polyline3d.getOverlapPolyline(p.getCount(), p.getX(), p.getY(),
							q.getCount(), q.getX(), q.getY(), true);
					if (overlap != null) {
						boolean hidden = AppOpt.hide(this.consecutive++);
						Point3d elem = overlap.getReferPoint(true);
						String line = getLineString(
								layerName,
								"論理一貫性",
								"位相一貫性",
								"重複",
								"[" + p.getRecordNumber() + "]同一レコード内で重複", elem, null, hidden);
						cl.addInfo(line,
								hidden ? null : overlap,
								hidden ? null : elem);
					}
				}
			}
		}

		// レコード間の重複は検査空間で候補を絞り込んでから検査する
		Rect2d rect = shpdata.getFileRect();
		if (rect == null) // internal error
			return;
		Rect2d rect0 = (Rect2d)rect.clone();
		RectChecker sscrl = new RectChecker(rect0, records.length, RECT_PER_TILE);
		for (int i = 0; i < records.length; i++) {
			if (records[i] == null)
				continue;

			Rect2d elem2d = records[i].getBoundingBox();
			sscrl.addRect(elem2d.minX, elem2d.minY, elem2d.maxX, elem2d.maxY, records[i]);
		}

		ArrayList rectList = new ArrayList(1000);
		super.measureCountAll = records.length;
		for (int me = 0; me < records.length; me++) {
			this.measureCountCurrent = me;

			if (records[me] == null)
				continue;

			Rect2d box = records[me].getBoundingBox();
			int rectSize = sscrl.getRectByRectangle(box.minX, box.minY, box.maxX, box.maxY, rectList);
			if (rectSize == 0) {
				ErrorLog.println("SHPQualityCheckAction::processOverlap0 zero rectSize");
				continue;
			}

			for (int i = 0; i < rectSize; i++) {
				SHPRecord other = (SHPRecord) ((Rect2s) rectList.get(i)).getSource();
				if (other == records[me])
					continue;
				// CD_HOJYOが11と12の組は除外する
				if (excludeCodePair
						&& (records[me].getAttributeInt("CD_HOJYO") == 11 && other.getAttributeInt("CD_HOJYO") == 12
						|| records[me].getAttributeInt("CD_HOJYO") == 12 && other.getAttributeInt("CD_HOJYO") == 11))
					continue;

				// As in the duplicate search, each pair of records is examined in both orders.
				this.processOverlap1(records[me], other, shpdata, shpQualityDefList, cl);
			}
		}
	}

	/**
	 * Compares every alive part of one record with every part of the other and reports each
	 * overlap found.
	 */
	private void
	processOverlap1(SHPRecord elmi, SHPRecord elmj, SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl)
	{
		SHPElem celmi[] = elmi.getShpElemsAlive();
		SHPElem celmj[] = elmj.getShpElemsAlive();

		for (int i = 0; i < celmi.length; i++) {
			SHPPolyline iSHPPolyline = (SHPPolyline)celmi[i];
			for (int j = 0; j < celmj.length; j++) {
				SHPPolyline jSHPPolyline = (SHPPolyline)celmj[j];
				Polyline3d overlap = Polyline3d.getOverlapPolyline(iSHPPolyline.getCount(), iSHPPolyline.getX(),
						iSHPPolyline.getY(), jSHPPolyline.getCount(), jSHPPolyline.getX(), jSHPPolyline.getY(), true);
				if (overlap != null) {
					int code1 = shpdata.getFeatureTypeCode();
					String layerName1 = (shpQualityDefList != null) ?
							shpQualityDefList.getFeatureTypeName(code1, shpdata.getFileName()) :
								shpdata.getFileName();

					boolean hidden = AppOpt.hide(this.consecutive++);
					Point3d elem = overlap.getReferPoint(true);
					String line = getLineString(
							layerName1,
							"論理一貫性",
							"位相一貫性",
							"重複",
							"[" + iSHPPolyline.getRecordNumber() + "]と[" + jSHPPolyline.getRecordNumber() + "]が重複", elem, null, hidden);
					cl.addInfo(line,
							hidden ? null : overlap,
							hidden ? null : elem);
				}
			}
		}
	}

	/**
	 * 座標がファイルヘッダの領域および単体図形の領域内にあるかを検査する。
	 */
	private void
	processRectArea0(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		// Layers with feature type code 0 are skipped entirely. For polylines and polygons, each
		// vertex is tested against both the header extent and the record's bounding box; points
		// are tested only against the header extent.
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		Rect2d fileRect = shpdata.getFileRect();
		if (fileRect == null) // internal error
			return;

		int code = shpdata.getFeatureTypeCode();
		if (code == 0)
			return;

		String layerName = (shpQualityDefList != null) ?
				shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName()) : shpdata.getFileName();
		boolean poly = shpdata.isPoly();

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;

		if (result != null) {
			result.countOutsideFile = 0;
			// countOutsideRecord is reset only for poly layers, which are the only ones that add
			// to it.
			if (poly)
				result.countOutsideRecord = 0;
		}

		super.measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			super.measureCountCurrent = i;
			this.processRectArea1(records[i], poly, fileRect, layerName, cl, result);
		}
	}

	private void
	processRectArea1(SHPRecord record, boolean poly, Rect2d fileRect, String layerName, CheckInfo cl, SHPQualityCheckResult result)
	{
		SHPElem aguseges[] = record.getShpElemsAlive();
		if (poly) {
			Rect2d boundingBox = record.getBoundingBox();
			for (int i = 0; i < aguseges.length; i++) {
				SHPPolyline p = (SHPPolyline)aguseges[i];
				int count = p.getCount();
				double x[] = p.getX();
				double y[] = p.getY();
				double z[] = p.getZ();
				// A closed ring's last point repeats its first, so leaving it out keeps that
				// position from being reported twice.
				int last = p.isClosed() ? count - 1 : count; // 閉じている場合は終点を除く
				boolean outsideFile = false;
				boolean outsideRecord = false;
				for (int ti = 0; ti < last; ti++) {
					// A vertex outside both rectangles yields two findings. With a header extent
					// of x 0 to 100, a vertex at x 100.5 is reported as outside the file area.
					if (x[ti] < fileRect.minX || y[ti] < fileRect.minY || x[ti] > fileRect.maxX || y[ti] > fileRect.maxY) {
						boolean hidden = AppOpt.hide(this.consecutive++);
						Point3d elem = new Point3d(x[ti], y[ti], z[ti]);
						String line = getLineString(
								layerName,
								"論理一貫性",
								"定義域一貫性",
								"領域内座標",
								"[" + p.getRecordNumber() + "]の[" + (ti + 1) + "]番目の点がファイルヘッダ上の領域外(座標)",
								elem, null, hidden);
						cl.addInfo(line,
								hidden ? null : p,
								hidden ? null : elem);
						outsideFile = true;
					}
					if (x[ti] < boundingBox.minX || y[ti] < boundingBox.minY || x[ti] > boundingBox.maxX
							|| y[ti] > boundingBox.maxY) {
						boolean hidden = AppOpt.hide(this.consecutive++);
						Point3d elem = new Point3d(x[ti], y[ti], z[ti]);
						String line = getLineString(
								layerName,
								"論理一貫性",
								"定義域一貫性",
								"領域内座標",
								"[" + p.getRecordNumber() + "]の[" + (ti + 1) + "]番目の点が単体図形上の領域外(座標)",
								elem, null, hidden);
						cl.addInfo(line,
								hidden ? null : p,
								hidden ? null : elem);
						outsideRecord = true;
					}
				}
				// The summary counts parts, not vertices: a part with several stray vertices adds
				// one.
				if (outsideFile && result != null)
					result.countOutsideFile++;
				if (outsideRecord && result != null)
					result.countOutsideRecord++;
			}
			return;
		}

		// Point records are tested only against the header extent, and each stray point counts
		// once.
		for (int i = 0; i < aguseges.length; i++) {
			SHPPoint p = (SHPPoint)aguseges[i];
			if (p.getCoordX() < fileRect.minX || p.getCoordY() < fileRect.minY || p.getCoordX() > fileRect.maxX
					|| p.getCoordY() > fileRect.maxY) {
				boolean hidden = AppOpt.hide(this.consecutive++);
				Point3d elem = new Point3d(p.getCoordX(), p.getCoordY(), p.getCoordZ());
				String line = getLineString(
						layerName,
						"論理一貫性",
						"定義域一貫性",
						"領域内座標",
						"[" + p.getRecordNumber() + "]がファイルヘッダ上の領域外",
						elem, null, hidden);
				cl.addInfo(line,
						hidden ? null : p,
						hidden ? null : elem);
				if (result != null)
					result.countOutsideFile++;
			}
		}
	}

	/**
	 * ポリゴンの回転方向と面積ゼロチェックを行う。
	 */
	private void
	processPolygonRotation0(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		super.measureCountAll = 0;
		// Sets the progress label itself, using the same text that process3Single sets before
		// calling.
		super.measureString1 = "[論理一貫性]-[書式一貫性]-[主題属性]-[ポリゴンの回転方向と面積ゼロ]";

		if (!shpdata.isPolygon())
			return;

		int code = shpdata.getFeatureTypeCode();
		if (code == 0)
			return;

		String layerName = (shpQualityDefList != null) ? shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName()) : shpdata.getFileName();

		SHPRecord records[] = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;
		if (result != null)
			result.countPolygonRotation = 0;

		this.consecutive = 0;

		super.measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			super.measureCountCurrent = i;
			this.processPolygonRotation1(records[i], layerName, cl, result);
		}
	}

	/**
	 * A single-part record must have negative area: zero reports 面積がゼロ and positive reports 左回り.
	 * Records with several parts are checked through the nesting tree built by getPolygonTree.
	 */
	private void
	processPolygonRotation1(SHPRecord record, String layerName, CheckInfo cl, SHPQualityCheckResult result)
	{
		SHPElem aguseges[] = record.getShpElemsAlive();
		if (aguseges == null) // internal error
			return;
		if (aguseges.length == 1) {
			// 外周は右回り(負の面積)であること
			SHPPolyline p = (SHPPolyline)aguseges[0];
			double area = p.getArea2D();
			if (area >= 0) {
				boolean hidden = AppOpt.hide(this.consecutive++);
				Point3d elem = p.getFirstPoint();
				String line = getLineString(
						layerName,
						"論理一貫性", "書式一貫性", "主題属性", "["+record.getRecordNumber()+"]"+"のポリゴン" + (area == 0 ? "の面積がゼロ" : "が左回り")
						, elem, null, hidden);

				cl.addInfo(line,
						hidden ? null : p,
						hidden ? null : elem);

				if (result != null)
					result.countPolygonRotation++;
			}
		}
		else {
			ArrayList polygonList = record.getPolygonTree();
			if (polygonList == null) // internal error
				ErrorLog.println("SHPQualityCheckAction::processPolygonRotation1 null arrayList");
			else {
				processPolygonRotation2(polygonList, 0, layerName, cl, result);
				// Called once the walk is finished over the tree, which is stored in the parts'
				// temporary slots.
				record.rsetElemTemporary();
			}
		}
	}

	/**
	 * Walks the nesting tree depth-first, handling each part's children before the part itself.
	 * Even levels must have negative area and odd levels positive; zero fails at any level. An
	 * outer ring with area -100 passes, a hole inside it with area -4 is 右回り, and an island in
	 * that hole with area +1 is 左回り.
	 */
	private void
	processPolygonRotation2(ArrayList arrayList, int nestLevel, String layerName, CheckInfo cl, SHPQualityCheckResult result)
	{
		int num = arrayList.size();
		if (num == 0) { // internal error
			ErrorLog.println("SHPQualityCheckAction::processPolygonRotation1 zero size nestLevel=" + nestLevel);
			return;
		}
		for (int j = 0; j < num; j++) {
			SHPPolyline cSHPPolyline = (SHPPolyline)arrayList.get(j);
			// 内側のポリゴンを再帰的に処理する
			ArrayList arrayList2 = (ArrayList)cSHPPolyline.getTemporary();
			// Each part's temporary slot holds the list of parts directly inside it, or null when
			// there are none.
			if (arrayList2 != null)
				processPolygonRotation2(arrayList2, nestLevel + 1, layerName, cl, result);
			double area = cSHPPolyline.getArea2D();
			// 偶数階層(外周)は右回り、奇数階層(穴)は左回りであること
			boolean ng = (nestLevel % 2 == 0) ? !(area < 0) : !(area > 0);
			if (ng) {
				boolean hidden = AppOpt.hide(this.consecutive++);
				Point3d elem = cSHPPolyline.getFirstPoint();
				String line = getLineString(
						layerName,
						"論理一貫性", "書式一貫性", "主題属性", "["+cSHPPolyline.getRecordNumber()+"]"+"のポリゴン" + (area == 0 ? "の面積がゼロ" : (nestLevel % 2 == 0 ? "が左回り" : "が右回り")),
						elem, null, hidden);

				cl.addInfo(line,
						hidden ? null : cSHPPolyline,
						hidden ? null : elem);

				if (result != null)
					result.countPolygonRotation++;
			}
		}
	}

	/**
	 * ポリゴンの始終点不一致チェックを行う。
	 */
	private void
	processPolygonClosed(SHPData shpdata, String layerName, CheckInfo cl, SHPQualityCheckResult result)
	{
		// Reports each polygon part whose isClosed is false, placing the finding at its first
		// point.
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!shpdata.isPolygon())
			return;

		SHPPolyline cSHPPolyline[] = shpdata.getPolylineArray();
		if (cSHPPolyline == null) // internal error
			return;
		if (result != null)
			result.countPolygonClosed = 0;

		super.measureCountAll = cSHPPolyline.length;
		for (int i = 0; i < cSHPPolyline.length; i++) {
			super.measureCountCurrent = i;

			if (!cSHPPolyline[i].isClosed()) {

				boolean hidden = AppOpt.hide(this.consecutive++);
				Point3d elem = cSHPPolyline[i].getFirstPoint();
					String line = getLineString(
						layerName,
						"論理一貫性",
						"書式一貫性",
						"主題属性",
						"["+cSHPPolyline[i].getRecordNumber()+"]の"+"ポリゴンの始終点不一致", elem, null, hidden);
					cl.addInfo(line,
							hidden ? null : cSHPPolyline[i],
							hidden ? null : elem);

				if (result != null)
					result.countPolygonClosed++;
			}
		}
	}

	/**
	 * 構成点数と長さが無いエラーチェックを行う。
	 */
	private void
	processPointCount(SHPData shpdata, String layerName, CheckInfo cl, SHPQualityCheckResult result)
	{
		super.measureCountAll = 0;
		this.consecutive = 0;

		SHPPolyline cSHPPolyline[] = shpdata.getPolylineArray();
		if (cSHPPolyline == null) // internal error
			return;

		if (result != null)
			result.countPointCount = 0;
		boolean hasPolyline = shpdata.isPolyline();
		// A polyline needs 2 points; a polygon ring needs 4, three corners plus the repeated
		// start.
		int minimum  = hasPolyline ? 2 : 4; // 必要な最小構成点数

		super.measureCountAll = cSHPPolyline.length;
		for (int i = 0; i < cSHPPolyline.length; i++) {
			super.measureCountCurrent = i;

			int pointCount = cSHPPolyline[i].getCount();
			// Parts with no points are passed over silently; a polygon ring of 3 points reports
			// 構成点数が3.
			if (pointCount <= 0)
				continue;
			else if (pointCount < minimum) {

				boolean hidden = AppOpt.hide(this.consecutive++);
				Point3d elem = cSHPPolyline[i].getFirstPoint();
				String line = getLineString(
						layerName, "論理一貫性", "書式一貫性", "主題属性",
						"[" + cSHPPolyline[i].getRecordNumber() + "]の" + (hasPolyline ? "ポリライン" : "ポリゴン") + "の構成点数が" + pointCount,
						elem, null, hidden);

				cl.addInfo(line,
						hidden ? null : cSHPPolyline[i],
						hidden ? null : elem);

				if (result != null)
					result.countPointCount++;
			}
			// 全ての点が始点と同じ座標なら長さゼロとする
			else {
				double x[] = cSHPPolyline[i].getX(), y[] = cSHPPolyline[i].getY();
				boolean same = true;
				// Compares each point with the first one for exact equality, with no tolerance; a
				// part whose every point repeats the start is reported as having zero length.
				for (int ti = 1; ti < pointCount; ti++)
					if (x[ti] != x[0] || y[ti] != y[0]) {
						same = false;
						break;
					}
				if (same) {

					boolean hidden = AppOpt.hide(this.consecutive++);
					Point3d elem = cSHPPolyline[i].getFirstPoint();
					String line = getLineString(layerName, "論理一貫性", "書式一貫性", "主題属性",
							"["+cSHPPolyline[i].getRecordNumber()+"]の" + (hasPolyline ? "ポリライン" : "ポリゴン") +
							"の長さがゼロ",
							elem, null, hidden);
					cl.addInfo(line,
							hidden ? null : cSHPPolyline[i],
							hidden ? null : elem);

					if (result != null)
						result.countPointCount++;
				}
			}
		}
	}

	/**
	 * Compares the DBF header with the attribute definitions of the layer's feature type:
	 * presence, data type, field length and, for real numbers, decimals. Findings carry no
	 * geometry and are never hidden. The return value is the number of findings; codes of 0 or
	 * below give 0.
	 */
	public static int processSubjectAttribute(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		int errors = 0;

		int code = shpdata.getFeatureTypeCode();
		if (code <= 0) {
			return errors;
		}

		if (shpQualityDefList == null) { // internal error
			ErrorLog.println("SHPQualityCheckAction::processSubjectAttribute null shpQualityDefList");
			return errors;
		}

		String layerName = shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName());
		if (layerName == null)
			return errors;

		// Definition entries for this code; when there are none, there is nothing to check.
		SHPQualityDefAttr shpQualityDefAttr[] = shpQualityDefList.getSHPQualityDefAttr(code);
		if (shpQualityDefAttr == null)
			return errors;

		// Result counters are zeroed only once a definition exists, after the early returns above.
		if (result != null) {
			result.countAttributeDef = 0;
			result.countAttributeType = 0;
			result.countAttributeLength = 0;
			result.countAttributeDecimal = 0;
		}

		DBFData cSDBF = shpdata.getDbfData();
		String dbfName[] = cSDBF.getFieldNames(); //フィールド名
		char dbfType[] = cSDBF.getFieldType();//フィールド型
		int dbfLength[] = cSDBF.getFieldLength();//フィールド長
		int dbfDecimal[] = cSDBF.getDecimalLength();//小数点長
		int count = dbfName.length;

		for (int i = 0; i < shpQualityDefAttr.length; i++) {

			String attributeName0 = shpQualityDefAttr[i].getAttributeName0(); // 主題属性名称
			String attributeName1[] = shpQualityDefAttr[i].getAttributeName1(); // DBFのフィールド名の候補

			int index = -1; // 一致したフィールドのインデックス
			// Takes the first DBF field, in DBF order, whose name exactly equals any of the
			// candidate names; compareTo is case-sensitive.
			for (int ti = 0; ti < count; ti++) {
				for (int j = 0; j < attributeName1.length; j++) {
					if (attributeName1[j].compareTo(dbfName[ti]) == 0) {
						index = ti;
						break;
					}
				}
				if (index >= 0) {
					break;
				}
			}

			// countAttributeDef grows for every missing attribute, but a finding and an error are
			// added only for a necessary field.
			if (index == -1) {
				if (shpQualityDefAttr[i].isNecessaryField()) {
					cl.addInfo(
							getLineString(
								layerName, "論理一貫性", "書式一貫性", "主題属性", "名前の存在 主題属性名称[" + attributeName0 + "]がDBFファイルに存在しない", null, null, false),
							null, null);
					errors++;
				}

				if (result != null)
					result.countAttributeDef++;
				continue;
			}

			int dataTypeCode = shpQualityDefAttr[i].getDataTypeCode();

			// データ型判定
			switch (dataTypeCode) {
			// Integer definitions need type N, real ones N or F, and string and code ones C; other
			// data type codes skip the type check.
			case SHPQualityDefAttr.DATA_TYPE_INTEGER:// 整数型の場合
				if (dbfType[index] != 'N') {
					cl.addInfo(
							getLineString(
								layerName,
								"論理一貫性",
								"書式一貫性", " 主題属性", "データ型-データ型[" + attributeName0 + "]の型[" + dbfType[index] + "]がデータ型コード[1.整数]と異なる", null, null, false),
							null, null);
					errors++;

					if (result != null)
						result.countAttributeType++;
				}
				break;
			case SHPQualityDefAttr.DATA_TYPE_FLOAT:// 実数型の場合
				if (dbfType[index] != 'N' && dbfType[index] != 'F') {
					cl.addInfo(
							getLineString(
								layerName,
								"論理一貫性",
								"書式一貫性", "主題属性", "データ型-データ型[" + attributeName0 + "]の型[" + dbfType[index] + "]がデータ型コード[2.実数]と異なる", null, null, false),
							null, null);
					errors++;

					if (result != null)
						result.countAttributeType++;
				}
				break;
			case SHPQualityDefAttr.DATA_TYPE_STRING:// 文字列型の場合
				if (dbfType[index] != 'C') {
					cl.addInfo(
							getLineString(
								layerName,
								"論理一貫性",
								"書式一貫性",
								"主題属性",
								"データ型-データ型[" + attributeName0 + "]の型[" + dbfType[index] + "]がデータ型コード[3.文字列]と異なる", null, null, false),
							null, null);
					errors++;

					if (result != null)
						result.countAttributeType++;
				}
				break;
			case SHPQualityDefAttr.DATA_TYPE_CODE:// コード型の場合
				if (dbfType[index] != 'C') {
					cl.addInfo(
							getLineString(
								layerName,
								"論理一貫性",
								"書式一貫性",
								"主題属性",
								"データ型-データ型[" + attributeName0 + "]の型[" + dbfType[index] + "]がデータ型コード[4.コード]と異なる", null, null, false),
							null, null);
					errors++;

					if (result != null)
						result.countAttributeType++;
				}
				break;
			default:
				break;
			}


			int length = shpQualityDefAttr[i].getFieldLength();
			// A negative definition length means there is no length rule. With a definition of 10,
			// a field length of 12 passes only with isFieldOver, while 8 fails either way.
			if (length >= 0) {
				if (dbfLength[index] != length) {
					// isFieldOver()の場合はフィールド長が定義より長くてもよい
					if (shpQualityDefAttr[i].isFieldOver()) {
						if (dbfLength[index] < length) {
							cl.addInfo(
									getLineString(
										layerName,
										"論理一貫性",
										"書式一貫性",
										"主題属性",
										"データ型-データ型[" + attributeName0 + "]のフィールド長[" + dbfLength[index] + "]が定義の桁数[" + length + "]より小さい", null, null, false),
									null, null);
							errors++;

							if (result != null)
								result.countAttributeLength++;
						}
					}
					else {
						cl.addInfo(
								getLineString(
									layerName,
									"論理一貫性",
									"書式一貫性",
									"主題属性",
									"データ型-データ型[" + attributeName0 + "]のフィールド長[" + dbfLength[index] + "]が定義の桁数[" + length + "]と異なる", null, null, false),
								null, null);
						errors++;

						if (result != null)
							result.countAttributeLength++;
					}
				}
			}

			// Decimals are checked only for real-number definitions, again with a negative value
			// meaning no rule.
			switch (dataTypeCode) {
			case SHPQualityDefAttr.DATA_TYPE_FLOAT:
				int decimalLength = shpQualityDefAttr[i].getDecimalLength(); // 小数点長
				if (decimalLength >= 0) {
					if (dbfDecimal[index] != decimalLength) {
						// isDecimalOver()の場合は小数部が定義より長くてもよい
						if (shpQualityDefAttr[i].isDecimalOver()) {
							if (dbfDecimal[index] < decimalLength) {
								cl.addInfo(
										getLineString(
											layerName, "論理一貫性", "書式一貫性", "主題属性", "データ型-データ型[" + attributeName0 + "]の小数部の長さ[" + dbfDecimal[index] + "]が定義の小数[" + decimalLength + "]より小さい", null, null, false),
										null, null);
								errors++;

								if (result != null)
									result.countAttributeDecimal++;
							}
							// This break leaves the switch, so a longer decimal part allowed by
							// isDecimalOver adds nothing. With a definition of 2, 3 decimals pass
							// and 1 is reported.
							break;
						}
						cl.addInfo(
								getLineString(
									layerName, "論理一貫性", "書式一貫性", "主題属性", "データ型-データ型[" + attributeName0 + "]の小数部の長さ[" + dbfDecimal[index] + "]が定義の小数[" + decimalLength + "]と異なる", null, null, false),
								null, null);
						errors++;

						if (result != null)
							result.countAttributeDecimal++;
					}
				}
				break;
			default:
				break;
			}
		}
		// Every finding above also increments errors, so this equals the number of lines added to
		// the list for the layer.
		return errors;
	}



	/**
	 * Writes the header row and then each finding's description, one per line, to layerName.csv in
	 * the given folder, overwriting any existing file.
	 */
	private void saveToFile(
		File outputFolder, String layerName, CheckInfo cl) {
		LandReport lcdrpt = staticLcdUtil.getLandReport();
		File file = new File(outputFolder, layerName + ".csv");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos  = new BufferedOutputStream( fos );
			PrintStream ps = new PrintStream( bos );

			// Eight columns, the same layout that getLineString produces.
			ps.println("地物型名,品質要素,品質副要素,検査分類,エラー内容,エラー位置Ｘ,エラー位置Y,メモ");

			int length = cl.size();

			CheckSet clr[] = cl.getCheckSet();
			for (int i = 0; i < length; i++) {
				String line = clr[i].getDescription();
				// Entries with a null or empty description are left out of the file.
				if (line != null && line.length() > 0) {
					ps.println(line);
				}
			}
			ps.close();
			lcdrpt.report(Reportable.REPORT, file.getAbsolutePath() + "を保存しました");
		}
		catch ( FileNotFoundException e ) {
			// Only opening the file can throw here; the method reports and returns normally, so
			// the caller goes on with the next layer.
			lcdrpt.report( Reportable.WARNING, file.getAbsolutePath() + "を開くことができませんでした。他のアプリケーションで開かれているかもしれません" );
			ErrorLog.println("SHPQualityCheckAction::saveToFile FileNotFoundException " + file.getAbsolutePath());
		}
	}


	/**
	 * 警告リストのCSV1行分の文字列を作成する
	 *
	 * @param layerName 地物型名
	 * @param item1 品質要素
	 * @param item2 品質副要素
	 * @param item3 検査分類
	 * @param item4 エラー内容
	 * @param p エラー位置
	 * @param memo メモ
	 * @param hidden 非表示の指摘か否か
	 *
	 * @return CSV1行分の文字列
	 */
	final static String  getLineString(final String layerName, final String item1, final String item2, final String item3, String item4, final Point3d p, final String memo, final boolean hidden) {
		// Only the error-text column is quoted, and only when it holds a comma.
		if (item4.indexOf(",") >= 0) { // エラー内容にカンマがあればCSV用に引用符で囲む
			Chk.wrt("SHPQualityCheckAction::getLineString errorContent has comma [" + item4 + "]");
			item4 = "\"" + item4 + "\"";
		}

		// The position fills two columns through Fmt.getCoordComma2D with the hidden flag, or two
		// empty columns when there is no point. For ("L","a","b","c","x,y", null, null, false) the
		// line is L,a,b,c,"x,y",,, with eight fields.
		return layerName + "," + item1 + "," + item2 + "," + item3 + "," + item4 + "," + (p != null ? Fmt.getCoordComma2D(p, hidden) + "," : ",,") + (memo != null ? memo : "");

	}

	/**
	 * 地物型コードを取得する。<br>
	 * 地物型コードが無く、特定のオプションでファイル名に「小班」を含む場合は10000とする。
	 *
	 * @return 地物型コード
	 */
	private int getFeatureTypeCode(SHPData shpdata) {
		int code;

		// The switch has only a default branch, so the same code runs for every option key type.
		switch (AppOpt.getOptKeyType()) {
		default:
			code = shpdata.getFeatureTypeCode();
			// A non-zero code already stored on the data is returned unchanged.
			if (code != 0)
				return code;
			if ((AppOpt.getOptKeyType() == 54 ||
					OptOpt.hasOption(53, 8) ||
					OptOpt.hasOption(53, 16)) &&
					shpdata.getFileName().indexOf("小班") >= 0) {
				// The fallback code is stored on the data, so later checks that read
				// getFeatureTypeCode directly see 10000 too. When the conditions do not hold, 0 is
				// returned and nothing is stored.
				code = 10000;
				shpdata.setFeatureTypeCode(code);
			}
			return code;
		}
	}

	/**
	 * 面積が指定値より小さいポリゴンを指摘する。
	 */
	private void
	processSmallPolygon(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!shpdata.isPolygon())
			return;

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;
		if (result != null)
			result.countSmallPolygon = 0;

		shpdata.getFileName();
		double smallPolygonArea = lcdShpqcdg.getSmallPolygonArea();

		super.measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			super.measureCountCurrent = i;

			// The record's total area is compared by absolute value: with a limit of 1.0, an area
			// of -0.4 is flagged, and the signed value goes into the memo.
			double area = records[i].getArea2D();
			if (Math.abs(area) >= smallPolygonArea)
				continue;

			// The finding is placed at the reference point of the outer ring returned by
			// getOuterPolygonMax; a null ring is logged and the record is skipped.
			SHPPolyline outer = records[i].getOuterPolygonMax(false);
			if (outer == null) { // internal error
				ErrorLog.println("SHPQualityCheckAction::processSmallPolygon null shpPolyline");
				continue;
			}

			Point3d elem = outer.getReferPoint();
			int code = shpdata.getFeatureTypeCode();
			String layerName = (shpQualityDefList != null) ?
					shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName()) : shpdata.getFileName();

			boolean hidden = AppOpt.hide(this.consecutive++);
			String line = getLineString(
					layerName,
					"論理一貫性",
					"位相一貫性",
					"微小ポリゴン",
					"[" + outer.getRecordNumber() + "]が微小ポリゴン",
					elem, "面積" + Fmt.fmt(area, DIGIT_PLACE) + "\ufffd", hidden);
			cl.addInfo(line,
					hidden ? null : outer,
					hidden ? null : elem);

			if (result != null)
				result.countSmallPolygon++;
		}
	}

	/**
	 * 内角が指定値より小さいポリゴンの頂点を指摘する。
	 */
	private void
	processInteriorAngle(SHPData shpdata, SHPQualityDefList shpQualityDefList, CheckInfo cl, SHPQualityCheckResult result)
	{
		staticLcdUtil.getLandReport();
		super.measureCountAll = 0;
		this.consecutive = 0;

		if (!shpdata.isPolygon())
			return;

		SHPRecord[] records = shpdata.getRecordArrayAlive();
		if (records == null) // internal error
			return;
		if (result != null)
			result.countInteriorAngle = 0;

		shpdata.getFileName();
		double interiorAngle = lcdShpqcdg.getInteriorAngle();
		// One-element array used as an output parameter; valid[0] is read after each call to tell
		// whether the angle could be computed.
		boolean[] valid = new boolean[1]; // 内角が求められたか否か

		super.measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			super.measureCountCurrent = i;

			SHPElem aguseges[] = records[i].getShpElemsAlive();
			if (aguseges == null)
				continue;

			for (int j = 0; j < aguseges.length; j++) {
				SHPPolyline p = (SHPPolyline)aguseges[j];
				int count = p.getCount();
				double x[] = p.getX();
				double y[] = p.getY();
				double z[] = p.getZ();
				// A ring with zero area has no winding and is skipped; the sign of the area is
				// passed on so the angle routine knows the ring's winding.
				double area = Geom2d.getArea(count, x, y);
				if (area == 0)
					continue;

				boolean positive = area > 0;
				// In a closed ring the last point repeats the first, so vertices 0 to count-2
				// cover each corner once.
				for (int ti = 0; ti < count - 1; ti++) {
					double angle = Geom2d.getInteriorAnlgeOfPolygon(ti, positive, count, x, y, valid);
					// Reported only when the angle is strictly below the limit, both in radians.
					// An angle of 0.1 against a limit of 0.1745 is reported, with the memo
					// converted to degrees, about 5.73.
					if (!valid[0] || !(angle < interiorAngle))
						continue;

					Point3d elem = new Point3d(x[ti], y[ti], z[ti]);
					int code = shpdata.getFeatureTypeCode();
					String layerName = (shpQualityDefList != null) ?
							shpQualityDefList.getFeatureTypeName(code, shpdata.getFileName()) : shpdata.getFileName();

					boolean hidden = AppOpt.hide(this.consecutive++);
					String line = getLineString(
							layerName,
							"論理一貫性",
							"位相一貫性",
							"ポリゴンの内角",
							"[" + p.getRecordNumber() + "]に鋭角", elem,
							"角度" + Fmt.fmt(Math.toDegrees(angle), DIGIT_PLACE) + "度", hidden);
					cl.addInfo(line,
							hidden ? null : p,
							hidden ? null : elem);

					if (result != null)
						result.countInteriorAngle++;
				}
			}
		}
	}
}
