/*
 * Converts a folder of shapefiles and CSV files into per-feature XML output through FGDWriter0.
 * actionPerformed runs on the event thread: it decides partial-save mode, shows the dialog, checks
 * the folders and sorts the input files into three arrays. spawn then runs process0 → process1 →
 * process2 on a new thread. process2 optionally builds a RectChecker of work-unit polygons and a
 * diff action for an edit-before folder, creates one FGDWriter0 and runs four stages in a fixed
 * order: survey CSV, the other shapefiles by feature index, verification and orientation CSVs,
 * then TIN polygons. Each stage opens the writer per feature and closes it when done. The stages
 * share featureCount, the consecutive counter for CheckInfo entries, and the inherited measure
 * fields, and measureCanceled is checked to stop early.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.fgd.FGDWriter0;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPCheckDiffAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * XMLをSHPから変換する
 */
public class FGDConvertAction extends MeasurableAction {
	/**
	 * Used as the dialog title, as the menu label (the constructor appends "..."), as the prefix
	 * of the start and end report lines, and as the name under which CheckInfo results are
	 * published.
	 */
	private final static String MENU_NAME = "基盤地図情報XML作成";
	/** 1個のTileに含まれる標準的な図形数 */
	private final static int RECTANGLE_PER_TILE = 2;
	/** CSVの作業番号の列位置 */
	private final static int COLUMN_SERVICE_WORK_NUMBER = 17;
	/** 系番号はＢＬ */
	private final static int SYSTEM_NUMBER_BL = -9;

	/**
	 * The 33 feature names in fixed order. Every per-feature table below (IMPLEMENTATION,
	 * WRITE_FUNDAMENTAL, WRITE_EDITED, WRITE_VISIBLE, WRITE_PROXY, SOUCE_MAP_LEVEL, THIRD_MESH,
	 * WRITE_ADMIN_CODE) and featureCount are indexed by the same position, so a new feature must
	 * go in at the same index in each. actionPerformed matches file names against these strings.
	 * The hard-coded indices 2, 28 and 29 in the CSV methods point at 整備作業用実測点, 検証点 and 標定点, and
	 * processTin0 finds 図葉調整TINポリゴン at index 30 by scanning.
	 */
	private final static String[] FEATURE_NAME = new String[]{
		"測量の基準点",
		"街区点",
		"整備作業用実測点",
		"DEM区画",

		"標高点",
		"等高線",
		"行政区画",
		"行政区画界線",

		"行政区画代表点",
		"町字界線",
		"町字の代表点",
		"街区域",

		"街区線",
		"街区の代表点",
		"水域",
		"水涯線",

		"海岸線",
		"河川堤防表法肩法線",
		"河川区域界線",
		"建築物",

		"建築物の外周線",
		"道路縁",
		"道路構成線",
		"道路域分割線",

		"道路域",
		"道路区分面",
		"道路区域界線",
		"軌道の中心線",

		"検証点",
		"標定点",
		"図葉調整TINポリゴン",

		"水部構造物線",
		"水部構造物面",
	};
	
	/** コンバートの実装ができているか */
	private final static boolean[] IMPLEMENTATION = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		true, // 整備作業用実測点
		false, // DEM区画

		true, // 標高点
		true, // 等高線
		true, // 行政区画
		true, // 行政区画界線

		true, // 行政区画代表点
		true, // 町字界線
		true, // 町字の代表点
		true, // 街区域

		true, // 街区線
		true, // 街区の代表点
		true, // 水域
		true, // 水涯線

		true, // 海岸線
		true, // 河川堤防表法肩法線
		true, // 河川区域界線
		true, // 建築物

		true, // 建築物の外周線
		true, // 道路縁
		true, // 道路構成線
		true, // 道路域分割線

		true, // 道路域
		true, // 道路区分面
		true, // 道路区域界線
		true, // 軌道の中心線

		true, // 検証点
		true, // 標定点
		true, // 図葉調整TINポリゴン
		
		true, // 水部構造物線
		true, // 水部構造物面
	};

	/** 基本項目のみ */
	private final static boolean[] WRITE_FUNDAMENTAL = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		false, // 整備作業用実測点
		false, // DEM区画

		true, // 標高点
		true, // 等高線
		true, // 行政区画
		true, // 行政区画界線

		true, // 行政区画代表点
		true, // 町字界線
		true, // 町字の代表点
		true, // 街区域

		true, // 街区線
		true, // 街区の代表点
		true, // 水域
		true, // 水涯線

		true, // 海岸線
		true, // 河川堤防表法肩法線
		true, // 河川区域界線
		true, // 建築物

		true, // 建築物の外周線
		true, // 道路縁
		true, // 道路構成線
		true, // 道路域分割線

		true, // 道路域
		true, // 道路区分面
		true, // 道路区域界線
		true, // 軌道の中心線

		false, // 検証点
		false, // 標定点
		false, // 図葉調整TINポリゴン
		
		true, // 水部構造物線
		true, // 水部構造物面
	};

	/** 編集中フラグ1 */
	private final static boolean[] WRITE_EDITED = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		true, // 整備作業用実測点
		false, // DEM区画

		true, // 標高点
		true, // 等高線
		true, // 行政区画
		true, // 行政区画界線

		true, // 行政区画代表点
		true, // 町字界線
		true, // 町字の代表点
		true, // 街区域

		true, // 街区線
		true, // 街区の代表点
		true, // 水域
		true, // 水涯線

		true, // 海岸線
		true, // 河川堤防表法肩法線
		true, // 河川区域界線
		true, // 建築物

		true, // 建築物の外周線
		true, // 道路縁
		true, // 道路構成線
		true, // 道路域分割線

		true, // 道路域
		true, // 道路区分面
		true, // 道路区域界線
		true, // 軌道の中心線

		true, // 検証点
		true, // 標定点
		true, // 図葉調整TINポリゴン
	
		true, // 水部構造物線
		true, // 水部構造物面
	};

	/** 可視フラグ1 */
	private final static boolean[] WRITE_VISIBLE = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		true, // 整備作業用実測点
		false, // DEM区画

		true, // 標高点
		true, // 等高線
		true, // 行政区画
		true, // 行政区画界線

		true, // 行政区画代表点
		true, // 町字界線
		true, // 町字の代表点
		true, // 街区域

		true, // 街区線
		true, // 街区の代表点
		true, // 水域
		true, // 水涯線

		true, // 海岸線
		true, // 河川堤防表法肩法線
		true, // 河川区域界線
		true, // 建築物

		true, // 建築物の外周線
		true, // 道路縁
		true, // 道路構成線
		true, // 道路域分割線

		true, // 道路域
		true, // 道路区分面
		true, // 道路区域界線
		true, // 軌道の中心線

		true, // 検証点
		true, // 標定点
		true, // 図葉調整TINポリゴン
		
		true, // 水部構造物線
		true, // 水部構造物面
	};

	/** 出典の代理人表示 */
	private final static boolean[] WRITE_PROXY = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		false, // 整備作業用実測点
		false, // DEM区画

		false, // 標高点
		false, // 等高線
		false, // 行政区画
		false, // 行政区画界線

		false, // 行政区画代表点
		false, // 町字界線
		false, // 町字の代表点
		false, // 街区域

		false, // 街区線
		false, // 街区の代表点
		false, // 水域
		false, // 水涯線

		false, // 海岸線
		false, // 河川堤防表法肩法線
		false, // 河川区域界線
		false, // 建築物

		false, // 建築物の外周線
		false, // 道路縁
		false, // 道路構成線
		false, // 道路域分割線

		false, // 道路域
		false, // 道路区分面
		false, // 道路区域界線
		false, // 軌道の中心線

		false, // 検証点
		false, // 標定点
		false, // 図葉調整TINポリゴン
		
		false, // 水部構造物線
		false, // 水部構造物面
	};

	/** 情報レベルのデフォルト値 */
	private final static String[] SOUCE_MAP_LEVEL = new String[] {
		null, // 測量の基準点
		null, // 街区点
		"KJ99", // 整備作業用実測点
		"2500", // DEM区画

		"KJ99", // 標高点
		"2500", // 等高線
		"2500", // 行政区画
		"2500", // 行政区画界線

		"2500", // 行政区画代表点
		"2500", // 町字界線
		"2500", // 町字の代表点
		"2500", // 街区域

		"2500", // 街区線
		"2500", // 街区の代表点
		"2500", // 水域
		"2500", // 水涯線

		"2500", // 海岸線
		"2500", // 河川堤防表法肩法線
		"2500", // 河川区域界線
		"2500", // 建築物

		"2500", // 建築物の外周線
		"2500", // 道路縁
		"2500", // 道路構成線
		"2500", // 道路域分割線

		"2500", // 道路域
		"2500", // 道路区分面
		"2500", // 道路区域界線
		"2500", // 軌道の中心線

		"2500", // 検証点
		"2500", // 標定点
		"2500", // 図葉調整TINポリゴン

		"2500", // 水部構造物線
		"2500", // 水部構造物面
	};

	/** 3次メッシュを出力する図形 */
	final static boolean[] THIRD_MESH = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		false, // 整備作業用実測点
		false, // DEM区画

		true, // 標高点
		true, // 等高線
		true, // 行政区画
		true, // 行政区画界線

		true, // 行政区画代表点
		true, // 町字界線
		true, // 町字の代表点
		true, // 街区域

		true, // 街区線
		true, // 街区の代表点
		true, // 水域
		true, // 水涯線

		true, // 海岸線
		true, // 河川堤防表法肩法線
		true, // 河川区域界線
		true, // 建築物

		true, // 建築物の外周線
		true, // 道路縁
		true, // 道路構成線
		true, // 道路域分割線

		true, // 道路域
		true, // 道路区分面
		false, // 道路区域界線
		true, // 軌道の中心線

		false, // 検証点
		false, // 標定点
		false, // 図葉調整TINポリゴン
		
		true, // 水部構造物線
		true, // 水部構造物面
	};

	/** 行政コードをつける図形 */
	private final static boolean[] WRITE_ADMIN_CODE = new boolean[] {
		false, // 測量の基準点
		false, // 街区点
		true, // 整備作業用実測点
		false, // DEM区画

		false, // 標高点
		false, // 等高線
		true, // 行政区画
		false, // 行政区画界線

		true, // 行政区画代表点
		false, // 町字界線
		true, // 町字の代表点
		false, // 街区域

		false, // 街区線
		false, // 街区の代表点
		false, // 水域
		false, // 水涯線

		false, // 海岸線
		false, // 河川堤防表法肩法線
		false, // 河川区域界線
		false, // 建築物

		false, // 建築物の外周線
		false, // 道路縁
		false, // 道路構成線
		false, // 道路域分割線

		false, // 道路域
		false, // 道路区分面
		false, // 道路区域界線
		false, // 軌道の中心線

		false, // 検証点
		false, // 標定点
		false, // 図葉調整TINポリゴン

		false, // 水部構造物線
		false, // 水部構造物面
	};

	/**
	 * Number of features written per feature index. process2 zeroes it at the start of each run;
	 * processEtc2, processTin0 and both CSV methods add to it; saveFeatureCount writes it out. Its
	 * length must stay equal to FEATURE_NAME's, because saveFeatureCount uses the same index to
	 * read IMPLEMENTATION.
	 */
	private int[] featureCount = new int[33];

	/**
	 * Gives access to the frame, report, status bar, warning dialogs and the panels that show
	 * CheckInfo results. All of these are also reached from the worker thread.
	 */
	private AppMediator appMediator;
	/** 基盤地図情報XML作成ダイアログ */
	private FGDConvertDialog fgdConvertDialog;
	/**
	 * Running serial number for CheckInfo entries. process1 resets it to 0, and every addInfo call
	 * increments it first, so the entries of one run are numbered 1, 2, 3 and so on across all
	 * stages.
	 */
	private int consecutive;
	/** 解析で使う矩形 */
	private Rect2d rect2dWork = new Rect2d();

	/**
	 * The dialog is not built here. actionPerformed creates it on first use and reuses it
	 * afterwards.
	 */
	public FGDConvertAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}

	/**
	 * Runs on the event thread. It decides partial saving, shows the dialog, checks both folders,
	 * sorts the folder's files and hands off to spawn. Every failed check shows a warning and
	 * returns before anything is written.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		super.measureInitialize();
		
		// 部分保存
		boolean partialSave = false;
		// Partial save is off only for key type 17 with a licence or key type 30 with option (30,
		// 4). Every other key type gets partial save with no warning. In partial mode the record
		// and row loops drop each index with i % 8 == 7.
		switch (AppOpt.getOptKeyType()) {
		case 17:
			if (AppOpt.isLicenseOK()) {
				partialSave = false;
			} else {
				appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータしか保存しません");
				partialSave = true;
			}
			break;
		case 30:
			if (OptOpt.hasOption(30, 4)) {
				partialSave = false;
			} else {
				appMediator.showWarningDialog(MENU_NAME, "基盤地図情報XML作成オプションが設定されていないので、一部のデータしか保存しません");
				partialSave = true;
			}
			break;
		default:
			partialSave = true;
			break;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once. Later invocations only call initialize
		// again, so the dialog keeps its size and position between runs.
		if (fgdConvertDialog == null) {
			fgdConvertDialog = new FGDConvertDialog(MENU_NAME, appMediator);
			fgdConvertDialog.initialize();
			fgdConvertDialog.pack();
			fgdConvertDialog.setLocationToCenter(landFrame);
		} else {
			fgdConvertDialog.initialize();
		}
		
		fgdConvertDialog.show();
		// isOK is read right after show returns. Cancelling the dialog ends the action with
		// nothing started.
		if (!fgdConvertDialog.isOK()) {
			return;
		}

		// The report panel is brought forward and the status bar cleared before validation, so
		// warnings and the later progress lines land in a visible report.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// 入力フォルダ
		String folderInput = fgdConvertDialog.getFolderInput();
		if (folderInput == null || folderInput.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File inputFolder = new File(folderInput);
		if (!inputFolder.exists()) {
			appMediator.showWarningDialog("フォルダ["+folderInput+"]がありません");
			return;
		} else {
			if (!inputFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+folderInput+"]はフォルダではありません");
				return;
			}
		}
		
		// ファイルを選択する
		File[] fileArray = inputFolder.listFiles();
		// listFiles returns null when the path cannot be listed. That case is treated the same as
		// an empty folder.
		if (fileArray == null || fileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ["+folderInput+"]にファイルがありません");
			return;
		}
		
		// Three buckets. etcList holds feature shapefiles other than TIN, csvList holds CSVs named
		// exactly after a feature, and tinList holds TIN shapefiles. Later stages only test
		// whether csvList was non-empty; the CSV methods reopen their files by fixed name from the
		// input folder.
		ArrayList etcList = new ArrayList(fileArray.length);
		ArrayList csvList = new ArrayList(fileArray.length);
		ArrayList tinList = new ArrayList(fileArray.length);

		// For each feature name, every file is tested. A TIN file only needs the TIN name anywhere
		// in its name plus a shp extension. Other files match "<name>.shp" or "<name>.csv"
		// exactly, ignoring case, or start with "<name>_" with a shp extension. Example: for 道路縁,
		// both 道路縁.shp and 道路縁_02.shp go to etcList.
		for (int ii = 0; ii < FEATURE_NAME.length; ++ii) {
			if (FEATURE_NAME[ii].compareTo("図葉調整TINポリゴン") == 0){
				// 図葉調整TINポリゴン
				for (int jj = 0; jj < fileArray.length; ++jj) {
					if (fileArray[jj].getName().indexOf("図葉調整TINポリゴン") >= 0
							&& StringUtil.isSameExtension(fileArray[jj].getName(), "shp")) {
						tinList.add(fileArray[jj]);
					}					
				}
			} else {
				// 完全一致
				String fullname1 = FEATURE_NAME[ii]+".shp";
				// 前方一致
				String fullname2 = FEATURE_NAME[ii]+"_";
				// 完全一致
				String fullname3 = FEATURE_NAME[ii]+".csv";

				for (int jj = 0; jj < fileArray.length; ++jj) {
					if (fullname1.compareToIgnoreCase(fileArray[jj].getName()) == 0) {
						// 完全一致
						etcList.add(fileArray[jj]);
					} else if (fullname3.compareToIgnoreCase(fileArray[jj].getName()) == 0) {
						// 完全一致
						csvList.add(fileArray[jj]);
					} else if (fileArray[jj].getName().indexOf(fullname2) == 0
							&& StringUtil.isSameExtension(fileArray[jj].getName(), ".shp")) {
						// 前方一致
						etcList.add(fileArray[jj]);
						// Prefix matches are traced because they are split parts of one feature.
						// processEtc1 later writes all parts of a feature into one output.
						Chk.wrt("FGDConvertAction::actionPerformed multi name "+fileArray[jj].getName());
					}
				}
			}
		}
		int etcSize = etcList.size();
		int csvSize = csvList.size();
		int tinSize = tinList.size();
		
		// Stops only when no bucket matched at all. A folder holding just one recognised CSV or
		// one TIN file is enough to proceed.
		if (etcSize == 0 && csvSize == 0 && tinSize == 0) {
			appMediator.showWarningDialog("フォルダ["+folderInput+"]に変換対象地物名のファイルがありません");
			return;
		}
		
		// Lists are copied into typed arrays. An empty bucket leaves its array null, and process2
		// uses null to skip that whole stage.
		File[] etcFiles = null;
		File[] csvFiles = null;
		File[] tinFiles = null;
		Object[] objectArray = null;
		if (etcSize > 0) {
			objectArray = etcList.toArray();
			etcFiles = new File[etcSize];
			System.arraycopy(objectArray, 0, etcFiles, 0, etcSize);
		}
		if (csvSize > 0) {
			objectArray = csvList.toArray();
			csvFiles = new File[csvSize];
			System.arraycopy(objectArray, 0, csvFiles, 0, csvSize);
		}
		if (tinSize > 0) {
			objectArray = tinList.toArray();
			tinFiles = new File[tinSize];
			System.arraycopy(objectArray, 0, tinFiles, 0, tinSize);
		}
		
		// 出力フォルダ
		String folderOutput = fgdConvertDialog.getFolderOutput();
		// The output folder is checked only after the input side has passed, so input problems are
		// reported first.
		if (folderOutput == null || folderOutput.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File outputFolder = new File(folderOutput);
		if (!outputFolder.exists()) {
			appMediator.showWarningDialog("フォルダ["+folderOutput+"]がありません");
			return;
		} else {
			if (!outputFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+folderOutput+"]はフォルダではありません");
				return;
			}
		}

		// Hands the validated arrays and the partial-save decision to a worker thread. The event
		// thread returns here.
		spawn(etcFiles, csvFiles, tinFiles, inputFolder, outputFolder, partialSave);
	}

	/**
	 * スレッド起動
	 * @param etcFiles　Tin以外のSHPファイル配列
	 * @param inputFolder 入力フォルダ(CSV用)
	 * @param outputFolder
	 */
	private void spawn(final File[] etcFiles, final File[] csvFiles, final File[] tinFiles,
			final File inputFolder, final File outputFolder, final boolean partialSave) {
		// The parameters are final so the anonymous Runnable can capture them. process0 runs on a
		// plain new Thread, not the event thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0(etcFiles, csvFiles, tinFiles, inputFolder, outputFolder, partialSave);
			}
		};
		new Thread(runnable).start();
	}

	/** 
	 * スレッドのentry
	 * @param etcFiles　Tin以外のSHPファイル配列
	 * @param inputFolder 入力フォルダ
	 * @param outputFolder
	 */
	private void process0(File[] etcFiles, File[] csvFiles, File[] tinFiles,
			File inputFolder, File outputFolder, boolean partialSave) {
		// Worker-thread entry. It reports the start, shows a wait cursor, starts the MonitorMulti
		// on the frame and runs process1. The finally block always restores the saved cursor,
		// reports the end, scrolls the report to its last row and sets measureProcessDone.
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, FGDConvertAction.MENU_NAME+"開始...");
		this.appMediator.getLandStatusBar().message(FGDConvertAction.MENU_NAME+"開始...");

		LandFrame landFrame = this.appMediator.getLandFrame();
		// The previous cursor is kept so the finally block can restore it whatever happens.
		Cursor cursorOld = landFrame.getCursor();
		Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursorWait);

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(this.appMediator.getLandFrame());
			process1(etcFiles, csvFiles, tinFiles, inputFolder, outputFolder, partialSave, monitorMulti);
		} catch (OutOfMemoryError ee) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			landFrame.setCursor(cursorOld);
			landReport.report(Reportable.REPORT, FGDConvertAction.MENU_NAME+"終了");
			this.appMediator.showReportLastRow();
			this.measureProcessDone = true;
		}
	}

	/**
	 * @param etcFiles
	 * @param csvFiles
	 * @param tinFiles
	 * @param inputFolder
	 * @param outputFolder
	 * @param partialSave
	 * @param monitorMulti
	 */
	private void process1(File[] etcFiles, File[] csvFiles, File[] tinFiles,
			File inputFolder, File outputFolder, boolean partialSave,
			MonitorMulti monitorMulti) {
		// Performance times the whole conversion and reports it at the end. CheckInfo gathers
		// positional problems from every stage. consecutive restarts at 0 here so entry numbers
		// begin at 1 for each run.
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		CheckInfo checkInfo = new CheckInfo(1000);
		consecutive = 0;

		process2(etcFiles, csvFiles, tinFiles, inputFolder, outputFolder, checkInfo, partialSave, monitorMulti);
		
		// After the conversion, the secondary check list is cleared and this run's CheckInfo is
		// published as the primary one. The coordinate list panel is only brought up when at least
		// one entry exists.
		this.appMediator.setCheckInfoChecked2(null);
		this.appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0 ) {
			this.appMediator.popCoordListPanelChecked1();
		}
		performance.report(landReport);
	}

	/**
	 * @param etcFiles
	 * @param csvFiles
	 * @param tinFiles
	 * @param inputFolder
	 * @param outputFolder
	 * @param checkInfo
	 * @param partialSave
	 * @param monitorMulti
	 */
	private void process2(File[] etcFiles, File[] csvFiles, File[] tinFiles,
			File inputFolder, File outputFolder, CheckInfo checkInfo,
			boolean partialSave, MonitorMulti monitorMulti) {
		// Sets up the shared state for one run, then runs the stages in order: survey CSV, other
		// shapefiles, verification and orientation CSVs, TIN. It finishes by saving the counts,
		// tearing down the diff action and reporting cancellation and the last object number.
		LandReport landReport = this.appMediator.getLandReport();

		// The action object is reused between runs, so the counts from a previous run must be
		// cleared.
		for (int ii = 0; ii < featureCount.length; ++ii) {
			featureCount[ii] = 0;
		}

		RectChecker rectChecker = null;
		String serviceWorkNumber = null; // 作業番号
		String sourceMetaData = null; // 出典メタ
		// In multi-work-unit mode, the work number and source metadata come per geometry from the
		// work-unit polygons. A null checker aborts the run, and createRectChecker has already
		// shown the reason. In single mode, the dialog's values apply to everything and
		// rectChecker stays null. Later methods test rectChecker for null to tell the two modes
		// apart.
		if (fgdConvertDialog.isMultiWorkUnit()) {
			rectChecker = createRectChecker();
			if (rectChecker == null) {
				return;
			}
		} else {
			// 単一作業単位
			serviceWorkNumber = fgdConvertDialog.getServiceWorkNumber();
			sourceMetaData = fgdConvertDialog.getSourceMetaData();
		}

		// 分割ファイルサイズ[byte]
		int sizeByte = fgdConvertDialog.getFileSize();
		sizeByte *= 1000; // kbyte
		sizeByte *= 1000; // byte

		SHPCheckDiffAction shpCheckDiffAction = null;
		// 編集前フォルダ
		File beforeFolder = null;
		
		// The edit-before folder is optional. A missing or non-folder path is only reported as a
		// warning and disables change detection. A valid folder sets up SHPCheckDiffAction with
		// the shared monitor, and the monitor is then pointed back at this action.
		String before = fgdConvertDialog.getBefore();
		if (before != null && before.length() > 0 ){
			beforeFolder = new File(before);
			if (beforeFolder.exists()) {
					if (!beforeFolder.isDirectory()) {
						landReport.report(Reportable.WARNING, "編集前フォルダ["+before+"]はフォルダではありません");
						beforeFolder = null;
					}
			} else {
				landReport.report(Reportable.WARNING, "編集前フォルダ["+before+"]がありません");
				beforeFolder = null;
			}

			if (beforeFolder != null) {
				shpCheckDiffAction = new SHPCheckDiffAction("シェープ 変更チェック", appMediator);
				// 動作変数の初期化
				shpCheckDiffAction.setUp(beforeFolder, monitorMulti);
				// Monitorのメジャーラブルを変更する
				monitorMulti.changeMeasureable(this);
			}
		}

		// Writer0の作成
		FGDWriter0 writer0 = new FGDWriter0(fgdConvertDialog.getSpecification(),
				fgdConvertDialog.getStringGI(), fgdConvertDialog.getDistingushCode(),
				fgdConvertDialog.getControlNumber(), fgdConvertDialog.getFundamentalMetaData(),
				fgdConvertDialog.getEditWorkNumber(), fgdConvertDialog.getCreateDate(),
				fgdConvertDialog.getCompleteDate(), fgdConvertDialog.getCityName(),
				fgdConvertDialog.getBeginID(), sizeByte, landReport);

		// CSV 整備作業用実測点
		if (csvFiles != null) {
			// One writer0 is shared by every stage. Each stage opens it for one feature and closes
			// it before the next, so the object numbering reported at the end continues across all
			// stages. The CSV methods' return values are not checked here; their results show up
			// in featureCount and the report.
			processCsvSurvey(inputFolder, outputFolder, fgdConvertDialog.getExistDate(), writer0, 
				serviceWorkNumber, rectChecker, checkInfo, partialSave);
		}
		
		// Tin以外のSHP FILE
		if (etcFiles != null) {
			processEtc0(etcFiles, outputFolder, rectChecker, beforeFolder, shpCheckDiffAction, writer0, 
				serviceWorkNumber, sourceMetaData, checkInfo, partialSave);
		}

		// Each call looks for its own fixed file name and returns 0 when that file is absent. A
		// folder holding only some of the three CSVs still converts the ones present.
		if (csvFiles != null) {
			String e_fundament = fgdConvertDialog.getExistDate();
			// 検証点
			processCsvPoint(true, inputFolder, outputFolder, e_fundament, 
				serviceWorkNumber, rectChecker, writer0, checkInfo, partialSave);
			// 標定点
			processCsvPoint(false, inputFolder, outputFolder, e_fundament, 
				serviceWorkNumber, rectChecker, writer0, checkInfo, partialSave);
		}

		// Tin SHAPEFILE
		if (tinFiles != null) {
			// processTin0 does not set measureString0, so the TIN label is set here for the
			// monitor.
			measureString0 = "図葉調整TINポリゴン";
			processTin0(tinFiles, outputFolder, rectChecker, writer0, checkInfo, partialSave);
		}

		// Runs even after a cancellation, so the counts of whatever was written are still saved.
		saveFeatureCount(outputFolder);
		
		// Torn down only after all stages, because setChangedFlag uses it for every shapefile
		// processed.
		if (shpCheckDiffAction != null) {
			// 動作変数の開放
			shpCheckDiffAction.tearDown();
		}
		
		// Cancellation is reported once here. Each stage only stops at its own measureCanceled
		// checks.
		if (measureCanceled) {
			this.appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		landReport.report(Reportable.REPORT, "最後の地物のオブジェクト連番="+writer0.getObjectNumber());
	}

	/**
	 * SHPから取得した情報を使って出力する
	 * @param etcFiles　Tin以外のSHPファイル配列
	 * @param outputFolder　出力ファイル用フォルダ
	 * @param rectChecker　
	 * @param folderSHFBefore　編集前フォルダ
	 * @param shpCheckDiffAction　編集前後の比較アクション
	 * @param writer0　FGDWriter0
	 * @param serviceWorkNumber　作業番号
	 * @param sourceMetaData　出典メタデータ
	 * @param checkInfo　コードチェック結果
	 * @param partialSave　部分保存
	 */
	private void processEtc0(File[] etcFiles, File outputFolder,
			RectChecker rectChecker, File folderSHFBefore,
			SHPCheckDiffAction shpCheckDiffAction, FGDWriter0 writer0,
			String serviceWorkNumber, String sourceMetaData, CheckInfo checkInfo,
			boolean partialSave) {
		// Walks all 33 feature indices in order. FGDSetup.selectMatchShp picks the files of
		// etcFiles that belong to index ii, or returns null when none do. Output therefore follows
		// feature order, not file-listing order. A cancellation after any feature stops the
		// remaining ones.
		LandReport landReport = this.appMediator.getLandReport();

		for (int ii = 0; ii < 33; ++ii) {
			File[] selectMatchShp = FGDSetup.selectMatchShp(ii, etcFiles);
			if (selectMatchShp != null) {
				processEtc1(ii, selectMatchShp, outputFolder, rectChecker, folderSHFBefore, 
						shpCheckDiffAction, writer0, serviceWorkNumber, sourceMetaData,
						checkInfo, partialSave);
				if (measureCanceled) {
					return;
				}
			}
		}
	}

	/**
	 * SHPから取得した情報を使って出力する
	 * SHPが分割されている場合
	 * @param nn　地物の種類
	 * @param selectMatchShp
	 * @param outputFolder
	 * @param rectChecker
	 * @param shpCheckDiffAction
	 * @param writer0
	 * @param serviceWorkNumber
	 * @param folderSHFBefore 編集前の比較フォルダ
	 */
	private void processEtc1(int nn, File[] selectMatchShp, File outputFolder,
			RectChecker rectChecker, File folderSHFBefore,
			SHPCheckDiffAction shpCheckDiffAction, FGDWriter0 writer0,
			String serviceWorkNumber, String sourceMetaData, CheckInfo checkInfo,
			boolean partialSave) {
		// Writes all split shapefiles of one feature into a single writer session. If open fails,
		// the feature is skipped with no further message here. A cancel breaks out of the file
		// loop, but close still runs.
		LandReport landReport = this.appMediator.getLandReport();

		if (selectMatchShp == null || selectMatchShp.length == 0) {
			return;
		}

		// 地物のタイプ
		String featureName = FGDSetup.getTypeNameJ(nn);
		if (!writer0.open(outputFolder, featureName)) {
			return;
		}

		for (int ii = 0; ii < selectMatchShp.length; ++ii) {
			// Monitor label, e.g. "2 / 3 道路縁_02.shp" for the second of three parts.
			measureString0 = (ii+1)+" / "+selectMatchShp.length+" "+selectMatchShp[ii].getName();
			processEtc2(nn, featureName, selectMatchShp[ii], outputFolder, rectChecker, folderSHFBefore,
				shpCheckDiffAction, writer0, serviceWorkNumber, sourceMetaData, checkInfo,
				partialSave);
			if (measureCanceled) {
				break;
			}
		}

		writer0.close();
	}

	/**
	 * SHPから取得した情報を使って出力する
	 * 解析部
	 * @param nn
	 * @param featureName
	 * @param selectMatchShp
	 * @param outputFolder
	 * @param rectChecker
	 * @param folderSHFBefore 編集前の比較フォルダ
	 * @param shpCheckDiffAction
	 * @param writer0
	 * @param serviceWorkNumber
	 * @param checkInfo
	 * @param partialSave
	 */
	private void processEtc2(int nn, String featureName, File selectMatchShp,
			File outputFolder,
			RectChecker rectChecker, File folderSHFBefore,
			SHPCheckDiffAction shpCheckDiffAction, FGDWriter0 writer0,
			String serviceWorkNumber, String sourceMetaData, CheckInfo checkInfo,
			boolean partialSave) {
		// A chain of gates for one shapefile, each returning early: unsupported feature
		// (IMPLEMENTATION false for indices 0, 1 and 3), unreadable or cancelled read, wrong shape
		// type, missing required attributes. Only then are changes marked and records written. A
		// count of -1 means the writer failed; it is reported and not added to featureCount.
		LandReport landReport = this.appMediator.getLandReport();

		if (!IMPLEMENTATION[nn]) {
			landReport.report(Reportable.WARNING, "地物「"+featureName+"」のコンバートは未サポートです");
			return;
		}
	
		// SHPファイルの読み込み
		SHPData shpData = readShpFile(selectMatchShp);
		if (shpData == null) {
			return;
		}

		// 図形インデックスを確認
		if (!FGDUtil.isMatchShapeType(shpData, nn, landReport)) {
			return;
		}

		// 必須属性のチェック
		if (!checkShapeField(shpData, featureName)) {
			return;
		}
		// 変化のあったものチェック
		if (folderSHFBefore != null && shpCheckDiffAction != null) {
			// Must run before processEtc3, which reads isChanged() on each element to force the
			// edited flag for that geometry.
			setChangedFlag(shpData, folderSHFBefore, shpCheckDiffAction);
		}

		// 選択した地物
		measureString1 = featureName;
		// False only for the three survey-point features. Only writePoint uses it; the curve and
		// surface writers never receive it.
		boolean pointFlag = true;
		if (featureName.compareTo("整備作業用実測点") == 0
				|| featureName.compareTo("標定点") == 0
				|| featureName.compareTo("検証点") == 0){
			pointFlag = false;
		}

		// SHPから一地物ずつ取り出して、それに属性を付加したXMLに変換
		int cnt = processEtc3(nn, featureName, shpData, rectChecker,
			writer0, pointFlag, serviceWorkNumber, sourceMetaData, checkInfo, partialSave);
		if (cnt >= 0) {
			featureCount[nn] += cnt;
			landReport.report(Reportable.REPORT, featureName+"の地物の数="+cnt);
		} else {
			landReport.report(Reportable.WARNING, featureName+"の保存でエラーが発生しました");
		}
	}

	/**
	 * SHPから取得した情報を使って出力する
	 * @param nn　地物の種類
	 * @param featureName
	 * @param shpData
	 * @param writer0　FGDWriter0
	 * @param pointFlag 整備作業用実測点・標定点・検証点以外のときtrue
	 * @param defaultServiceWorkNumber　単一作業単位の時
	 * @param defaultSourceMetaData　単一作業単位の時
	 * @param checkInfo
	 * @param partialSave 部分保存　サンプル版の時
	 * @return 正しく変換できて作成した図形の数 -1の場合は異常終了
	 */
	private int processEtc3(int nn, String featureName, SHPData shpData,
			RectChecker rectChecker,
			FGDWriter0 writer0, boolean pointFlag, String defaultServiceWorkNumber,
			String defaultSourceMetaData, CheckInfo checkInfo, boolean partialSave) {
		// Reads each live record's attributes, then writes by geometry type. Each polyline part
		// becomes its own curve. Each exterior ring of a polygon record becomes a surface carrying
		// its holes. Each point element becomes a point. Returns the number written, 0 when the
		// file has no live records, and -1 at the first writer failure, abandoning the rest of the
		// file.
		LandReport landReport = this.appMediator.getLandReport();
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if (recordArray == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName()+"にはレコードがありません");
			return 0;
		}

		int count = 0;
		// The branches below test polyline first, then polygon; every other shape type is handled
		// as points.
		boolean isShapePoint = shpData.isPoint();
		boolean isShapePolyline = shpData.isPolyline();
		boolean isShapePolygon = shpData.isPolygon();

		// 座標系
		int sn = SYSTEM_NUMBER_BL; // ＢＬ
		if (fgdConvertDialog.isShpCoordXY()) {
			sn = fgdConvertDialog.getSystemNumber();
		}
		boolean skipThirdMesh = fgdConvertDialog.isSkipThirdMesh();

		// DBFData の属性フィールドインデックス
		DBFData dbfData = shpData.getDbfData();
		// Each attribute column is looked up by its Japanese name first, then by an alternate
		// name. A result of -1 means neither exists, and every later read is guarded by a test for
		// >= 0, so a missing column just leaves that attribute at its default. 存在期間自 has no
		// alternate.
		int c_Identifier = dbfData.getColumnIndex("識別コード");
		if (c_Identifier < 0) {
			c_Identifier = dbfData.getColumnIndex("DISCODE");
		}
		int c_MapLevel = dbfData.getColumnIndex("情報レベル");
		if (c_MapLevel < 0) {
			c_MapLevel = dbfData.getColumnIndex("MAPLEVEL");
		}
		int c_Edited = dbfData.getColumnIndex("編集フラグ");
		if (c_Edited < 0) {
			c_Edited = dbfData.getColumnIndex("EDITED");
		}

		int c_Visible = dbfData.getColumnIndex("可視フラグ");
		if (c_Visible < 0) {
			c_Visible = dbfData.getColumnIndex("VISIBLE");
		}
		int c_ExistDate = dbfData.getColumnIndex("存在期間自");
		int c_ServiceWorkNumber = dbfData.getColumnIndex("作業番号");
		if (c_ServiceWorkNumber < 0) {
			c_ServiceWorkNumber = dbfData.getColumnIndex("WORKNUM");
		}
		int c_SourceMetaData = dbfData.getColumnIndex("出典メタ");
		if (c_SourceMetaData < 0) {
			c_SourceMetaData = dbfData.getColumnIndex("SOURCEMETA");
		}

		int c_SourceKey = dbfData.getColumnIndex("出典元キー");
		if (c_SourceKey < 0) {
			c_SourceKey = dbfData.getColumnIndex("KEY");
		}
		int c_ClassificationCode = dbfData.getColumnIndex("分類コード");
		if (c_ClassificationCode < 0) {
			c_ClassificationCode = dbfData.getColumnIndex("CODE");
		}
		int c_FigureSegment = dbfData.getColumnIndex("図形区分");
		if (c_FigureSegment < 0) {
			c_FigureSegment = dbfData.getColumnIndex("FIGURE");
		}
		int c_Kind = dbfData.getColumnIndex("種別");
		if (c_Kind < 0) {
			c_Kind = dbfData.getColumnIndex("KIND");
		}
		int c_AdministratorMain = dbfData.getColumnIndex("管理主体");
		if (c_AdministratorMain < 0) {
			c_AdministratorMain = dbfData.getColumnIndex("MAIN");
		}

		int c_Name = dbfData.getColumnIndex("名称");
		if (c_Name < 0) {
			c_Name = dbfData.getColumnIndex("NAME");
		}
		int c_RouteNumber = dbfData.getColumnIndex("路線番号");
		if (c_RouteNumber < 0) {
			c_RouteNumber = dbfData.getColumnIndex("ROUTENUM");
		}
		int c_RoadWidth = dbfData.getColumnIndex("幅員");
		if (c_RoadWidth < 0) {
			c_RoadWidth = dbfData.getColumnIndex("ROADWIDTH");
		}
		int c_Elevation = dbfData.getColumnIndex("標高値");
		if (c_Elevation < 0) {
			c_Elevation = dbfData.getColumnIndex("ELEV");
		}

		int c_AdministrationCode = dbfData.getColumnIndex("行政コード");
		if (c_AdministrationCode < 0) {
			c_AdministrationCode = dbfData.getColumnIndex("ADMIN");
		}
		int c_StreetNumber = dbfData.getColumnIndex("街区符号");
		if (c_StreetNumber < 0) {
			c_StreetNumber = dbfData.getColumnIndex("NUMBER");
		}
		int c_PointName = dbfData.getColumnIndex("点名");
		if (c_PointName < 0) {
			c_PointName = dbfData.getColumnIndex("P_NAME");
		}
		int c_Use = dbfData.getColumnIndex("使用フラグ");
		if (c_Use < 0) {
			c_Use = dbfData.getColumnIndex("USE");
		}

		int c_Before_X = dbfData.getColumnIndex("前残差X");
		if (c_Before_X < 0) {
			c_Before_X = dbfData.getColumnIndex("BEFORE_X");
		}
		int c_Before_Y = dbfData.getColumnIndex("前残差Y");
		if (c_Before_Y < 0) {
			c_Before_Y = dbfData.getColumnIndex("BEFORE_Y");
		}
		int c_Before_D = dbfData.getColumnIndex("前残差D");
		if (c_Before_D < 0) {
			c_Before_D = dbfData.getColumnIndex("BEFORE_D");
		}

		int c_After_X = dbfData.getColumnIndex("後残差X");
		if (c_After_X < 0) {
			c_After_X = dbfData.getColumnIndex("AFTER_X");
		}
		int c_After_Y = dbfData.getColumnIndex("後残差Y");
		if (c_After_Y < 0) {
			c_After_Y = dbfData.getColumnIndex("AFTER_Y");
		}
		int c_After_D = dbfData.getColumnIndex("後残差D");
		if (c_After_D < 0) {
			c_After_D = dbfData.getColumnIndex("AFTER_D");
		}


		// 属性フィールドの値
		String identifier = null;
		// Defaults. The map level comes from SOUCE_MAP_LEVEL and is null for indices 0 and 1. An
		// elevation of -999.0 stands for no value. figureSegment and iuse use -1 for unset.
		String mapLevel = SOUCE_MAP_LEVEL[nn];
		boolean edited = false;
		boolean visible = true;
		String existDate = null;
		String serviceWorkNumber = null; // 作業番号
		String sourceMetaData = null; // 出典メタ
		String serviceWorkNumberTmp = null;
		String sourceMetaDataTmp = null;
		String classificationCode = null;
		String sourceKey = null;
		String pointName = null;
		String kind = null;
		String administratorMain = null;
		String name = null;
		String roadNumber = null;
		String roadWidth = null;
		double elevation = -999.0; //-999[m]
		String administrationCode = null;
		String streetNumber = null;
		int figureSegment = -1;
		String before_x = null;
		String before_y = null;
		String before_d = null;
		String after_x = null;
		String after_y = null;
		String after_d = null;
		int iuse = -1;

		// 元期
		String fundamentDate = SpacialRef.getJdgXxxx(fgdConvertDialog.getJgdYearXxxx());

		measureCountAll = recordArray.length;
		for (int ii = 0; ii < recordArray.length; ++ ii) {
			measureCountCurrent = ii;
			// With partial save, records 7, 15, 23 and so on are skipped. Example: 16 records give
			// 14 processed.
			if (partialSave) {
				// 部分保存
				if (ii % 8 == 7) {
					continue;
				}
			}

			// レコードごとに初期化する
			identifier = null;
			mapLevel = SOUCE_MAP_LEVEL[nn];
			edited = false;
			visible = true;
			serviceWorkNumber = null;
			sourceMetaData = null;
			classificationCode = null;
			sourceKey = null;
			pointName = null;
			kind = null;
			administratorMain = null;
			name = null;
			roadNumber = null;
			roadWidth = null;
			elevation = -999.0;
			administrationCode = null;
			streetNumber = null;
			figureSegment = -1;
			before_x = null;
			before_y = null;
			before_d = null;
			after_x = null;
			after_y = null;
			after_d = null;
			iuse = -1;

			// 属性フィールドの値を取り出す(DBFData)
			if (c_Identifier >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_Identifier);
				if (temporary != null && temporary.length() > 0) {
					identifier = temporary;
				}
			}
			if (c_MapLevel >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_MapLevel);
				if (temporary != null && temporary.length() > 0) {
					mapLevel = temporary;
				}
			}
			// Edited only when the value is the integer 1. "1" gives true; "2" or "yes" leave it
			// false. Visible is cleared only by the integer 0.
			if (c_Edited >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_Edited);
				if (temporary != null && temporary.length()> 0) {
					if (StringUtil.isIntegerNumber(temporary) && StringUtil.parseInt(temporary) == 1) {
						edited = true;
					}
				}
			}
			if (c_Visible >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_Visible);
				if (temporary != null && temporary.length()> 0) {
					if (StringUtil.isIntegerNumber(temporary) && StringUtil.parseInt(temporary) == 0) {
						visible = false;
					}
				}
			}
			// A non-empty record value wins; otherwise, and also when the column is absent, the
			// dialog's date is used.
			if (c_ExistDate >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_ExistDate);
				if (temporary != null && temporary.length() > 0) {
					existDate = temporary;
				} else {
					// 設定値
					existDate = fgdConvertDialog.getExistDate();	
				}					
			} else {
				// 設定値
				existDate = fgdConvertDialog.getExistDate();
			}

			// A blank work number is reported and left null. Because the column exists, the
			// per-geometry fallback below is not used for this record either.
			if (c_ServiceWorkNumber >= 0) {
				serviceWorkNumberTmp = recordArray[ii].getAttributeString(c_ServiceWorkNumber);
				if (serviceWorkNumberTmp != null && serviceWorkNumberTmp.length() > 0) {
					serviceWorkNumber = serviceWorkNumberTmp;
				} else {
					landReport.report(Reportable.WARNING, shpData.getFullName()+"のレコード番号="+(ii+1)+"の作業番号は空白です");
				}
			}
			if (c_SourceMetaData >= 0) {
				sourceMetaDataTmp = recordArray[ii].getAttributeString(c_SourceMetaData);
				if (sourceMetaDataTmp != null && sourceMetaDataTmp.length() > 0) {
					sourceMetaData = sourceMetaDataTmp;
				}
			}
			if (c_ClassificationCode >= 0) {
				classificationCode = recordArray[ii].getAttributeString(c_ClassificationCode);
			}

			// Only 0 to 99 is accepted. Example: 150 is reported as out of range and figureSegment
			// stays -1.
			if (c_FigureSegment >= 0 && recordArray[ii].hasAttributeValue(c_FigureSegment)) {
				int iseg = recordArray[ii].getAttributeInt(c_FigureSegment);
				if (iseg >= 0 && iseg < 100) {
					figureSegment = iseg;
				} else {
					landReport.report(Reportable.WARNING, shpData.getFullName()+"のレコード番号="+(ii+1)+"の図形区分は"
							+iseg + "で範囲外です");
				}
			}
			if (c_SourceKey >= 0) {
				sourceKey = recordArray[ii].getAttributeString(c_SourceKey);
			}

			// 整備作業用実測点
			if (c_PointName >= 0) {
				pointName = recordArray[ii].getAttributeString(c_PointName);
			}
			if (c_Kind >= 0) {
				kind = recordArray[ii].getAttributeString(c_Kind);
			}
			if (c_AdministratorMain >= 0) {
				administratorMain = recordArray[ii].getAttributeString(c_AdministratorMain);
			}
			if (c_Name >= 0) {
				// Semicolons become commas only when the option is on and the name has at least
				// three characters. Example: "a;b;c" becomes "a,b,c", while "a;" is unchanged.
				name = recordArray[ii].getAttributeString(c_Name);
				// （セミコロンをカンマに置換）機能
				if (name != null && name.length() >= 3) {
					if (fgdConvertDialog.isNameSemicolonCamma()) {
						name = name.replace(';', ',');						
					}
				}
			}
			if (c_RouteNumber >= 0) {
				roadNumber = recordArray[ii].getAttributeString(c_RouteNumber);
			}
			if (c_RoadWidth >= 0) {
				roadWidth = recordArray[ii].getAttributeString(c_RoadWidth);
			}
			// A non-numeric elevation is reported, and -999.0 is kept.
			if (c_Elevation >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_Elevation);
				if (temporary != null && temporary.length() != 0) {
					if (!StringUtil.isNumber(temporary)) {
						landReport.report(Reportable.WARNING,
											shpData.getFullName()+"のレコード番号="+(ii+1)
												+"の標高値=["+temporary+"は実数ではありません");
					} else {
						elevation = StringUtil.parseDouble(temporary);	
					}
				}
			}
			// Only for features flagged in WRITE_ADMIN_CODE (indices 2, 6, 8 and 10). The record
			// value comes first, then the dialog's admin code. If both are empty, a warning is
			// reported but the feature is still written.
			if (WRITE_ADMIN_CODE[nn]) {
				// 行政コードの属性を使う場合
				if (c_AdministrationCode >= 0) {
					administrationCode = recordArray[ii].getAttributeString(c_AdministrationCode);
				}
				if (administrationCode == null || administrationCode.length() == 0) {
					// 設定値から
					administrationCode = fgdConvertDialog.getAdminCode();
				}
				if (administrationCode == null || administrationCode.length() == 0) {
					landReport.report(Reportable.WARNING, shpData.getFullName()+"のレコード番号="
							+(ii+1)+"の行政コードが設定できません");
				}
			}
			if (c_StreetNumber >= 0) {
				streetNumber = recordArray[ii].getAttributeString(c_StreetNumber);
			}
			// The use flag must be the integer 0 or 1. A non-integer, another value or a blank is
			// reported, and iuse stays -1.
			if (c_Use >= 0) {
				String temporary = recordArray[ii].getAttributeString(c_Use);
				if (temporary != null && temporary.length() != 0) {
					if (!StringUtil.isIntegerNumber(temporary)) {
						landReport.report(Reportable.WARNING,
											shpData.getFullName()+"のレコード番号="+(ii+1)
												+"の使用フラグ=["+temporary+"は整数ではありません");
					} else {
						int iuse2 = StringUtil.parseInt(temporary);
						if (iuse2 == 0 || iuse2 == 1) {
							iuse = iuse2;
						} else {
							landReport.report(Reportable.WARNING,
									shpData.getFullName()+"のレコード番号="+(ii+1)
										+"の使用フラグ=["+temporary+"は0,1以外です");
						}
					}
				} else {
					landReport.report(Reportable.WARNING, shpData.getFullName()+"のレコード番号="+(ii+1)+"の使用フラグは空白です");
				}
			}

			if (c_Before_X >= 0) {
				before_x = recordArray[ii].getAttributeString(c_Before_X);
			}
			if (c_Before_Y >= 0) {
				before_y = recordArray[ii].getAttributeString(c_Before_Y);
			}
			if (c_Before_D >= 0) {
				before_d = recordArray[ii].getAttributeString(c_Before_D);
			}

			if (c_After_X >= 0) {
				after_x = recordArray[ii].getAttributeString(c_After_X);
			}
			if (c_After_Y >= 0) {
				after_y = recordArray[ii].getAttributeString(c_After_Y);
			}
			if (c_After_D >= 0) {
				after_d = recordArray[ii].getAttributeString(c_After_D);
			}

			// SHAPEFILEの図形要素の配列を取り出す
			SHPElem[] shpElemArray = recordArray[ii].getShpElemsAlive();
			if (shpElemArray == null) {
				continue;
			}
			// Each part is written as a separate curve. localEdited starts from the record's flag
			// and is forced true when the element reports a change.
			if (isShapePolyline) {
				for (int jj = 0; jj < shpElemArray.length; ++jj) {
					boolean localEdited = edited;
					if (shpElemArray[jj].isChanged()) {
						localEdited = true;
						Chk.wrt("FGDConvertAction::processEtc3 polyline changed -> edited "+featureName);
					}
					SHPPolyline shapePolyline = (SHPPolyline)shpElemArray[jj];

					// If the work-number column exists, the record value is used. Otherwise single
					// mode takes the dialog value, and multi mode looks up the work unit from this
					// part's vertices. A part in no work unit gets a CheckInfo entry and is
					// skipped. The metadata lookup below follows the same rule.
					if (c_ServiceWorkNumber >= 0) {
						// 属性値を使う
					} else {
						if (rectChecker == null) {
							// 設定値
							serviceWorkNumber = defaultServiceWorkNumber;
						} else {
							DataSet dataSet = searchDataSet(shapePolyline, rectChecker);
							if (dataSet == null) {
								consecutive++;
								Point3d gisT = shapePolyline.getFirstPoint();
								checkInfo.addInfo(consecutive, featureName+
								"のポリライン"+"が作業単位ポリゴンの範囲外でコンバートできません "
								+Fmt.getCoord(gisT, false), shapePolyline, gisT);
								continue;
							}
							serviceWorkNumber = dataSet.number;
						}
					}
					if (c_SourceMetaData >= 0) {
						// 属性値を使う
					} else {
						if (rectChecker == null) {
							// 設定値
							sourceMetaData = defaultSourceMetaData;
						} else {
							DataSet dataSet = searchDataSet(shapePolyline, rectChecker);
							if (dataSet == null) {
								consecutive++;
								Point3d gisT = shapePolyline.getFirstPoint();
								checkInfo.addInfo(consecutive, featureName+
								"のポリライン"+"が作業単位ポリゴンの範囲外でコンバートできません "
								+Fmt.getCoord(gisT, false), shapePolyline, gisT);
								continue;
							}
							sourceMetaData = dataSet.metadata;
						}
					}
					// 付け加えによる図形は出典メタを外して編集扱いにする
					if (isAppend(classificationCode)) {
						sourceMetaData = null;
						localEdited = true;
					}

					int vNumber = shapePolyline.getCount();
					double[] x = shapePolyline.getX();
					double[] y = shapePolyline.getY();
					double[] va = new double[vNumber];
					double[] vo = new double[vNumber];
					// For lat/lon input, Y is latitude and X longitude. Otherwise each vertex is
					// converted. A failed conversion is only traced, and the loop goes on.
					if (sn == SYSTEM_NUMBER_BL) {
						// 入力がＢＬの場合
						for (int p = 0; p < vNumber; ++p) {
							va[p] = y[p]; // Latitude 緯度 Y
							vo[p] = x[p]; // Longitude 経度 X
						}
					} else {
						// 入力がXYの場合
						for (int p = 0; p < vNumber; ++p) {
							if (BL2XY.calcBL(x[p], y[p], sn)) {
								va[p] = Math.toDegrees(BL2XY.radianB); // Latitude 緯度 Y
								vo[p] = Math.toDegrees(BL2XY.radianL); // Longitude 経度 X
							} else {
								Chk.wrt("FGDConvertAction::processEtc3 fail get BL");
							}
						}
					}
					// A third mesh code is computed only when THIRD_MESH allows it and the dialog
					// does not skip it. getThirdMeshPolyline uses the shared rect2dWork as scratch
					// space. A failed write ends the whole file with -1.
					boolean writeResult = writer0.writeCurve(featureName, identifier, mapLevel, 
						WRITE_EDITED[nn], localEdited, 
						WRITE_VISIBLE[nn], visible, existDate, serviceWorkNumber, 
						sourceMetaData, WRITE_FUNDAMENTAL[nn], sourceKey, classificationCode, 
						figureSegment, THIRD_MESH[nn] && !skipThirdMesh ? getThirdMeshPolyline(shapePolyline, sn, rect2dWork) : null,
						fundamentDate,
						vNumber, va, vo, elevation, kind, administratorMain, 
						name, roadNumber, roadWidth, WRITE_PROXY[nn]);
					if (writeResult) {
						++count;
					} else {
						return -1;
					}
				}
			} else if (isShapePolygon) {
				// Here the parts are looped only to settle the edited flag, work number and
				// metadata; the last part's lookup wins. A part in no work unit stops the loop,
				// and the whole record is skipped below.
				int errorCount = 0; // 出力エラー件数
				boolean localEdited = edited;
				if (shpElemArray.length > 1) {
					Chk.wrt("FGDConvertAction::processEtc3 polygon shpElem.length="+shpElemArray.length);
				}

				for (int jj = 0; jj < shpElemArray.length; ++jj) {
					if (shpElemArray[jj].isChanged()) {
						localEdited = true;
						Chk.wrt("FGDConvertAction::processEtc3 polygon changed -> edited "+featureName);
					}
					
					SHPPolyline shapePolyline = (SHPPolyline)shpElemArray[jj];
					if (c_ServiceWorkNumber >= 0) {
						// 属性値を使う
					} else {
						if (rectChecker == null) {
							// 設定値
							serviceWorkNumber = defaultServiceWorkNumber;
						} else {
							DataSet dataSet = searchDataSet(shapePolyline, rectChecker);
							if (dataSet == null) {
								consecutive++;
								Point3d gisT = shapePolyline.getFirstPoint();
								checkInfo.addInfo(consecutive, featureName+
								"のポリゴン"+"が作業単位ポリゴンの範囲外でコンバートできません "
								+Fmt.getCoord(gisT, false), shapePolyline, gisT);
								++errorCount;
								break;
							}
							serviceWorkNumber = dataSet.number;
						}
					}

					if (c_SourceMetaData >= 0) {
						// 属性値を使う
					} else {
						if (rectChecker == null) {
							// 設定値
							sourceMetaData = defaultSourceMetaData;
						} else {
							DataSet dataSet = searchDataSet(shapePolyline, rectChecker);
							if (dataSet == null) {
								consecutive++;
								Point3d gisT = shapePolyline.getFirstPoint();
								checkInfo.addInfo(consecutive, featureName+
								"のポリゴン"+"が作業単位ポリゴンの範囲外でコンバートできません "
								+Fmt.getCoord(gisT, false), shapePolyline, gisT);
								++errorCount;
								break;
							}
							sourceMetaData = dataSet.metadata;
						}
					}
					// 付け加えによる図形は出典メタを外して編集扱いにする
					if (isAppend(classificationCode)) {
						sourceMetaData = null;
						localEdited = true;
					}
				}

				if (errorCount != 0) {
					continue;
				}

				// 外周と内周の木構造
				ArrayList polygonTree = recordArray[ii].getPolygonTree();
				if (polygonTree == null) {
					ErrorLog.println("FGDConvertAction::processEtc3 null polygon tree");
					continue;
				}

				int treeNumber = polygonTree.size();
				for (int jj = 0; jj < treeNumber; ++jj) {
					@SuppressWarnings("cast")
					SHPPolyline polygonTreeRoot = (SHPPolyline)polygonTree.get(jj);
					// A null result means a zero-area ring. CheckInfo already holds the entry, so
					// this ring is skipped quietly and not counted.
					Polyline2d[] vertexesArray = getPolygonPolyline2d0(polygonTreeRoot, sn, featureName, checkInfo);
					if (vertexesArray != null) {
					boolean writeResult = writer0.writeSurfaceExteriorInterior(
						featureName, identifier, mapLevel, 
						WRITE_EDITED[nn], localEdited, WRITE_VISIBLE[nn], visible, existDate,
						serviceWorkNumber, sourceMetaData, WRITE_FUNDAMENTAL[nn], sourceKey, classificationCode,
						figureSegment, THIRD_MESH[nn] && !skipThirdMesh ? getThirdMeshPolygon(polygonTreeRoot, sn, rect2dWork) : null,
						fundamentDate,
						vertexesArray, kind, administratorMain, name, roadNumber,
						roadWidth, administrationCode, streetNumber, WRITE_PROXY[nn]);
					if (writeResult) {
						++count;
					} else {
						return -1;
					}
					}
				}

			} else {
				// ポイント　レコード一つにつき、点が複数ある可能性もある
				for (int jj = 0; jj < shpElemArray.length; ++jj) {
					boolean localEdited = edited;
					if (shpElemArray[jj].isChanged()) {
						localEdited = true;
						Chk.wrt("FGDConvertAction::processEtc3 point changed -> edited "+featureName);
					}
					// Points call searchDataSet with multi set to true straight away. A point on a
					// boundary between work units still gets the unit whose barycenter x+y sum is
					// largest.
					SHPPoint shpPoint = (SHPPoint)shpElemArray[jj];
					if (c_ServiceWorkNumber >= 0) {
						// 属性値を使う
					} else {
						if (rectChecker == null) {
							// 設定値
							serviceWorkNumber = defaultServiceWorkNumber;
						} else {
							DataSet dataSet = searchDataSet(shpPoint.getCoordX(), shpPoint.getCoordY(), rectChecker, true);
							if (dataSet == null) {
								consecutive++;
								Point3d gisT = new Point3d(shpPoint.getCoordX(), shpPoint.getCoordY(), shpPoint.getCoordZ());
								checkInfo.addInfo(consecutive, featureName+"の点"+
								"が作業単位ポリゴンの範囲外でコンバートできません "
								+Fmt.getCoord(gisT, false), shpPoint, gisT);
								continue;
							}
							serviceWorkNumber = dataSet.number;
						}
					}
					if (c_SourceMetaData >= 0) {
						// 属性値を使う
					} else {
						if (rectChecker == null) {
							// 設定値
							sourceMetaData = defaultSourceMetaData;
						} else {
							DataSet dataSet = searchDataSet(shpPoint.getCoordX(), shpPoint.getCoordY(), rectChecker, true);
							if (dataSet == null) {
								consecutive++;
								Point3d gisT = new Point3d(shpPoint.getCoordX(), shpPoint.getCoordY(), shpPoint.getCoordZ());
								checkInfo.addInfo(consecutive, featureName+"の点"+
								"が作業単位ポリゴンの範囲外でコンバートできません "
								+Fmt.getCoord(gisT, false), shpPoint, gisT);
								continue;
							}
							sourceMetaData = dataSet.metadata;
						}
					}
					if (isAppend(classificationCode)) {
						sourceMetaData = null;
						localEdited = true;
					}

					// Extra attribute arrays stay null for shapefile points. Only the survey CSV
					// passes named extra attributes.
					String[] attributeNames = null; // 追加属性名
					String[] attributeValues = null; // 追加属性値
					double lat;
					double lon;
					// For lat/lon input, Y is latitude and X longitude. With plane coordinates, a
					// failed conversion skips this point.
					if (sn == SYSTEM_NUMBER_BL) {
						// 入力がＢＬの場合
						lat = shpPoint.getCoordY(); // Latitude 緯度 Y
						lon = shpPoint.getCoordX(); // Longitude 経度 X
					} else {
						// 入力がＸＹの場合
						if (BL2XY.calcBL(shpPoint.getCoordX(), shpPoint.getCoordY(), sn)) {
							lat = Math.toDegrees(BL2XY.radianB);
							lon = Math.toDegrees(BL2XY.radianL);
						} else {
							Chk.wrt("FGDConvertAction::processEtc3 fail get BL");
							continue;
						}
					}

					boolean writeResult = writer0.writePoint(featureName, identifier, mapLevel, 
						WRITE_EDITED[nn], localEdited, WRITE_VISIBLE[nn], visible, existDate, serviceWorkNumber, 
						sourceMetaData, pointFlag, WRITE_FUNDAMENTAL[nn], sourceKey, classificationCode, 
						figureSegment, THIRD_MESH[nn] && !skipThirdMesh ? getThirdMeshPoint(shpPoint, sn) : null, fundamentDate,
						lat, lon, elevation, 
						pointName, kind, name, administrationCode, streetNumber,
						iuse, before_x, before_y, before_d, after_x, after_y, after_d,
						attributeNames, attributeValues);
					if (writeResult) {
						++count;
					} else {
						return -1;
					}
				}
			}
			// ユーザの停止要求
			if (measureCanceled) {
				break;
			}
		}

		return count;
	}

	/**
	 * 図葉調整ＴＩＮポリゴンの処理
	 * @param tinFiles
	 * @param outputFolder
	 * @param rectChecker
	 * @param writer0
	 * @param checkInfo
	 * @param partialSave サンプル版部分保存
	 */
	private void processTin0(File[] tinFiles, File outputFolder, RectChecker rectChecker,
			FGDWriter0 writer0, CheckInfo checkInfo, boolean partialSave) {
		// Writes every TIN shapefile into one output session under the TIN feature name. Each file
		// adds at most one multi-part surface. size is the sum of the per-file results and is
		// added to featureCount at the end.
		LandReport landReport = this.appMediator.getLandReport();

		// 図葉調整TINポリゴンのタイプを調べる
		int nn = -1;
		// Scans FEATURE_NAME for the TIN name instead of relying on a fixed index; the last match
		// is kept.
		for (int ii = 0; ii < FEATURE_NAME.length; ++ii) {
			if ("図葉調整TINポリゴン".compareTo(FEATURE_NAME[ii]) == 0){
				nn = ii;
			}
		}
		if (nn == -1) {
			ErrorLog.println("FGDConvertAction::processTin0 not match featureName=[図葉調整TINポリゴン]");
			return;
		}

		if (!IMPLEMENTATION[nn]) {
			landReport.report(Reportable.WARNING,
					"地物「図葉調整TINポリゴン」のコンバートは未サポートです");
			return;
		}
	
		measureString1 = "図葉調整TINポリゴン";

		// ファイルの書き込みを開始する
		if (!writer0.open(outputFolder, "図葉調整TINポリゴン")) {
			return;
		}

		int size = 0;
		for (int ii = 0; ii < tinFiles.length; ++ii) {
			SHPData shpDataTin = readShpFile(tinFiles[ii]);
			if (shpDataTin == null) {
				continue;
			}

			// 図形インデックスを確認
			if (!FGDUtil.isMatchShapeType(shpDataTin, nn, landReport)) {
				continue;
			}

			if (rectChecker != null && !checkShapeField(shpDataTin, "図葉調整TINポリゴン")) {
				continue;
			}
			// 図葉調整TINポリゴンを処理する
			int cnt = processTin1("図葉調整TINポリゴン", nn, shpDataTin, rectChecker, 
					writer0, checkInfo, partialSave);
			size += cnt;
		}

		writer0.close();

		if (size >= 0) {
			featureCount[nn] += size;
			landReport.report(Reportable.REPORT, "図葉調整TINポリゴンの地物の数="+size);
		} else {
			landReport.report(Reportable.WARNING, "図葉調整TINポリゴンの保存でエラーが発生しました");
		}
	}

	/**
	 * 
	 * @param featureName
	 * @param nn
	 * @param shpDataTin
	 * @param rectChecker
	 * @param writer0
	 * @param checkInfo
	 * @param partialSave サンプル版部分保存
	 * @return 正しく変換できて作成した図形の数 -1の場合はエラー
	 */
	private int processTin1(String featureName, int nn, SHPData shpDataTin,
			RectChecker rectChecker,
			FGDWriter0 writer0, CheckInfo checkInfo, boolean partialSave) {
		// Every live part must be a 4-point ring with negative signed area. Valid triangles are
		// converted to lat/lon, reversed and collected. The whole file is then written as one
		// multi-part surface with no identifier or attribute values. Returns 1 on success, 0 when
		// there are no records, no polygon or no valid triangle, and -1 on writer failure.
		LandReport landReport = this.appMediator.getLandReport();
		SHPRecord[] recordArray = shpDataTin.getRecordArrayAlive();
		if (recordArray == null) {
			landReport.report(Reportable.WARNING, shpDataTin.getFullName()+"にはレコードがありません");
			return 0;
		}

		// ポリゴン　作業単位用ポリゴン
		if (!shpDataTin.isPolygon()) {
			landReport.report(Reportable.WARNING,
					shpDataTin.getFullName()+"はポリゴンではありません");
			return 0;
		}

		int vNumber = 0;
		int sn = SYSTEM_NUMBER_BL; // ＢＬ
		if (fgdConvertDialog.isShpCoordXY()) {
			sn = fgdConvertDialog.getSystemNumber();
		}

		// DBFData の属性フィールドインデックス
		DBFData dbfData = shpDataTin.getDbfData();
		int c_ServiceWorkNumber = -1;
		int c_SourceMetaData = -1;
		if (rectChecker != null) {
			c_ServiceWorkNumber = dbfData.getColumnIndex("作業番号");
			if (c_ServiceWorkNumber < 0) {
				c_ServiceWorkNumber = dbfData.getColumnIndex("WORK");
			}
			c_SourceMetaData = dbfData.getColumnIndex("出典メタ");
			if (c_SourceMetaData < 0) {
				c_SourceMetaData = dbfData.getColumnIndex("METADATA");
			}
		}

		String identifier = null;
		String mapLevel = null;
		boolean edited = false;
		boolean visible = true;
		String existDate = null;
		String serviceWorkNumber = null; // 作業番号
		String sourceMetaData = null; // 出典メタ
		String classificationCode = null;
		String sourceKey = null;
		String kind = null;
		String administratorMain = null;
		String name = null;
		String roadNumber = null;
		int figureSegment = -1;

		mapLevel = SOUCE_MAP_LEVEL[nn];
		// 元期
		String fundamentDate = SpacialRef.getJdgXxxx(fgdConvertDialog.getJgdYearXxxx());
		ArrayList polygonArray = new ArrayList(recordArray.length);

		measureCountAll = recordArray.length;
		for (int ii = 0; ii < recordArray.length; ++ ii) {
			measureCountCurrent = ii;
			if (partialSave) {
				// 部分保存
				if (ii % 8 == 7) {
					continue;
				}
			}
			// シェープ図形の１レコードごと
			SHPElem[] shpElemArray = recordArray[ii].getShpElemsAlive();
			if (shpElemArray == null) {
				continue;
			}
			for (int jj = 0; jj < shpElemArray.length; ++jj) {
				SHPPolyline shapePolyline = (SHPPolyline)shpElemArray[jj];
				vNumber = shapePolyline.getCount();
				// Shapefile rings repeat their first vertex, so a triangle has four points.
				// Example: a ring with five points is reported with its count and skipped.
				if (vNumber != 4) {
					consecutive++;
					Point3d gisT = shapePolyline.getFirstPoint();
					checkInfo.addInfo(consecutive, featureName+"のポリゴンの点数="
							+vNumber+"が４点ではありません"+Fmt.getCoord(gisT, false), shapePolyline, gisT);
					continue;
				}

				double[] gisDX = shapePolyline.getX();
				double[] gisDY = shapePolyline.getY();

				// 面積をチェック
				double area = Geom2d.getArea(vNumber, gisDX, gisDY);
				if (area >= 0) {
					consecutive++;
					Point3d gisT = shapePolyline.getFirstPoint();
					checkInfo.addInfo(consecutive, featureName+"のポリゴンのパート"
							+(area == 0 ? "の面積がゼロ" : "が左回りの内周")
							+"でコンバートできません"+Fmt.getCoord(gisT, false), shapePolyline, gisT);
					continue;
				}

				// ＢＬに変換
				double[] va = new double[vNumber];
				double[] vo = new double[vNumber];
				if (sn == SYSTEM_NUMBER_BL) {
					for (int p = 0; p < vNumber; ++p) {
						va[p] = gisDY[p];
						vo[p] = gisDX[p];
					}
				} else {
					for (int p = 0; p < vNumber; ++p) {
						if (BL2XY.calcBL(gisDX[p], gisDY[p], sn)) {
							va[p] = Math.toDegrees(BL2XY.radianB); // Latitude 緯度 Y
							vo[p] = Math.toDegrees(BL2XY.radianL); // Longitude 経度 X
						} else {
							Chk.wrt("FGDConvertAction::processTin1 fail get BL");
						}
					}
				}
				// Every accepted triangle is reversed before wrapping, so the writer receives the
				// orientation opposite to the accepted shapefile one.
				Geom2d.reverse(vNumber, vo, va);

				Polyline2d polyPolygon = new Polyline2d(vNumber, vo, va);
				polygonArray.add(polyPolygon);
			}
		}

		if (polygonArray.isEmpty()) {
			landReport.report(Reportable.WARNING,
					shpDataTin.getFullName()+"に出力できる三角ポリゴンはありません");
			return 0;
		}

		Object[] objectArray = polygonArray.toArray();
		Polyline2d[] vertexesArray = new Polyline2d[objectArray.length];
		System.arraycopy(objectArray, 0, vertexesArray, 0, objectArray.length);
		// Written as a single feature: identifier, work number, metadata and names are all null,
		// and figureSegment is -1.
		boolean writeResult = writer0.writeSurfaceMultiPart(featureName, identifier, mapLevel, 
			WRITE_EDITED[nn], edited, WRITE_VISIBLE[nn], visible, existDate,
			serviceWorkNumber, sourceMetaData, WRITE_FUNDAMENTAL[nn], sourceKey, classificationCode,
			figureSegment, null, fundamentDate,  // Tinでは３次メッシュを出力しない
			vertexesArray, kind, administratorMain, name, roadNumber,
			WRITE_PROXY[nn]);
		if (!writeResult) {
			return -1;
		}
		// 正しく変換できたので 1
		return 1;
	}

	/**
	 * 地物ごとに必須属性があるかを調べる
	 * @param shpData
	 * @param featureName
	 * @return すべてある場合はTRUE
	 */
	private boolean checkShapeField(SHPData shpData, String featureName) {
		// Each required attribute is a pair of alternative names, and a pair is satisfied when
		// either name is a field. Every missing pair is reported, not just the first. Example:
		// 道路区分面 needs (種別 or KIND) and (管理主体 or MAIN); a file with only KIND gets one warning and
		// returns false. Unknown feature names are logged and pass.
		LandReport landReport = this.appMediator.getLandReport();
		boolean returnValue = true;

		// 行政コードを設定で指定するとき出さない
		String adminCode = this.fgdConvertDialog.getAdminCode();

		String[] fieldNameArray = null;
		if (featureName.compareTo("測量の基準点") == 0) {
		} else if (featureName.compareTo("街区点") == 0) {
		} else if (featureName.compareTo("整備作業用実測点") == 0) {
		} else if (featureName.compareTo("DEM区画") == 0) {
		} else if (featureName.compareTo("標高点") == 0) {
			fieldNameArray = new String[] {
				"種別", "KIND"
			};
		} else if (featureName.compareTo("等高線") == 0) {
			fieldNameArray = new String[] {
				"種別", "KIND"
			};
		} else if (featureName.compareTo("行政区画") == 0) {
			// When the dialog supplies an admin code, 行政コード is no longer required, matching
			// processEtc3's fallback to the dialog value.
			if (adminCode != null && adminCode.length() != 0) {
				// 設定値
				fieldNameArray = new String[] {
						"種別", "KIND",
						"名称", "NAME",
				};
			} else {
				fieldNameArray = new String[] {
						"種別", "KIND",
						"名称", "NAME",
						"行政コード", "ADMIN",
				};
			}
		} else if (featureName.compareTo("行政区画界線") == 0) {
			fieldNameArray = new String[] {
				"KIND", "種別"
			};
		} else if (featureName.compareTo("行政区画代表点") == 0) {
			if (adminCode != null && adminCode.length() != 0) {
				// 設定値
				fieldNameArray = new String[] {
						"種別", "KIND",
						"名称", "NAME",
				};
			} else {
				fieldNameArray = new String[] {
						"種別", "KIND",
						"名称", "NAME",
						"行政コード", "ADMIN",
				};
			}
		} else if (featureName.compareTo("町字界線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("町字の代表点") == 0) {
			if (adminCode != null && adminCode.length() != 0) {
				// 設定値
				fieldNameArray = new String[] {
						"種別", "KIND",
						"名称", "NAME",
				};
			} else {
				fieldNameArray = new String[] {
						"種別", "KIND",
						"名称", "NAME",
						"行政コード", "ADMIN",
				};
			}
		} else if (featureName.compareTo("街区域") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("街区線") == 0) {
		} else if (featureName.compareTo("街区の代表点") == 0) {
		} else if (featureName.compareTo("水域") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("水涯線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("海岸線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("河川堤防表法肩法線") == 0) {
		} else if (featureName.compareTo("河川区域界線") == 0) {
		} else if (featureName.compareTo("建築物") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("建築物の外周線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("道路縁") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("道路構成線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("道路域分割線") == 0) {
		} else if (featureName.compareTo("道路域") == 0) {
			fieldNameArray = new String[] {
					"管理主体", "MAIN",
			};
		} else if (featureName.compareTo("道路区分面") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
					"管理主体", "MAIN",
			};
		} else if (featureName.compareTo("道路区域界線") == 0) {
		} else if (featureName.compareTo("軌道の中心線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("検証点") == 0) {
			fieldNameArray = new String[] {
					"点名", "P_NAME",
					"種別", "KIND",
					"使用フラグ", "USE",

					"前残差X", "BEFORE_X",
					"前残差Y", "BEFORE_Y",
					"前残差D", "BEFORE_D",
					"後残差X", "AFTER_X",
					"後残差Y", "AFTER_Y",
					"後残差D", "AFTER_D",
			};
		} else if (featureName.compareTo("標定点") == 0) {
			fieldNameArray = new String[] {
					"点名", "P_NAME",
					"種別", "KIND",
					"使用フラグ", "USE",

					"前残差X", "BEFORE_X",
					"前残差Y", "BEFORE_Y",
					"前残差D", "BEFORE_D",
			};
		} else if (featureName.compareTo("図葉調整TINポリゴン") == 0) {
		} else if (featureName.compareTo("水部構造物線") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else if (featureName.compareTo("水部構造物面") == 0) {
			fieldNameArray = new String[] {
					"種別", "KIND",
			};
		} else {
			// エラーメッセージ
			ErrorLog.println("FGDConvertAction::checkShapeField featureName=["+featureName+"]");
			return returnValue;
		}

		if (fieldNameArray != null) {
			// 属性名を持っているか
			DBFData dbfData = shpData.getDbfData();
			int length = fieldNameArray.length;
			// Steps by two because the array holds alternative-name pairs; index ii is the
			// Japanese name and ii+1 the alternate.
			for (int ii = 0; ii < length; ii += 2) {
				if (!dbfData.hasFieldName(fieldNameArray[ii])
						&& !dbfData.hasFieldName(fieldNameArray[ii+1]) ) {
					returnValue = false;
					landReport.report(Reportable.WARNING, shpData.getFullName()+"に属性["+fieldNameArray[ii]+"]あるいは["
						+fieldNameArray[ii+1]+"]がありません");
				}
			}
		}

		return returnValue;
	}

	/**
	 * Writes one fixed two-vertex curve with hard-coded identifier, classification, kind and
	 * elevation through writer0. It only adds to the session that is already open.
	 */
	private void testCurve(String featureName, FGDWriter0 writer0) {
		String identifier = "10-00200"; // 識別コード
		String mapLevel = "2500";
		boolean edited = false;
		boolean visible = true;
		String existDate = null;
		String serviceWorkNumber = null; // 作業番号
		boolean metadata = true; // 出典メタを出力するか
		String sourceMetaData = null; // 出典メタ
		String classification = "7101"; // 分類コード
		String sourceKey = null; // 出典元キー
		int figureSegment = 0; // 図形区分
		String thirdMesh = null;
		String fundamentDate = SpacialRef.getJdgXxxx(fgdConvertDialog.getJgdYearXxxx());
		int vertexExterior = 2;
		double[] vertexExteriorB = new double[2];
		double[] vertexExteriorL = new double[2];
		double heightTop = 30.0;
		String fgdKind = "計曲線";
		String managementBody = null;
		String name = null;
		String routeNumber = null;
		String roadWidth = null;
		vertexExteriorB[0] = 34.6474166674;
		vertexExteriorL[0] = 135.7768561114;
		vertexExteriorB[1] = 34.6474166675;
		vertexExteriorL[1] = 135.7768561115;
		
		writer0.writeCurve(featureName, identifier, mapLevel, 
			true, edited, true, visible, existDate,
			serviceWorkNumber, sourceMetaData, metadata, sourceKey, classification, 
			figureSegment, thirdMesh, fundamentDate,
			vertexExterior, vertexExteriorB, vertexExteriorL, heightTop, fgdKind,
			managementBody, name, routeNumber, roadWidth, false);
	}

	/**
	 * SHPファイルを読み込む
	 * @param fileShp
	 * @return SHPData
	 */
	private SHPData readShpFile(File fileShp) {
		// A cancel during reading sets measureCanceled and returns null, so every caller stops or
		// skips. Otherwise it returns whatever the reader produced.
		LandReport landReport = this.appMediator.getLandReport();
		SHPReader shpReader = new SHPReader();
		SHPData shpData = shpReader.readShpFile(fileShp.getAbsolutePath(),
				fileShp.getName() , null, null, landReport, false, 
				this.appMediator.getLandFrame());
		if (shpReader.isCanceled()) {
			measureCanceled = true;
			return null;
		} else {
			return shpData;
		}
	}

	/**
	 * 作業単位用ポリゴンを読み込んでチェッカーを作成する
	 * @return エラーの場合はnull
	 */
	private RectChecker createRectChecker() {
		// Builds the spatial index of work-unit polygons used by searchDataSet. Each failed check
		// shows a warning and returns null, which makes process2 abort the run. Every record needs
		// a non-blank work number and metadata, positive area and a buildable TIN. The alternate
		// column names here are WORK and METADATA.
		String fullName = fgdConvertDialog.getPolygonShp();
		if (fullName != null && fullName.length() != 0) {
			File fileShp = new File(fullName);
			if (!fileShp.exists()) {
				this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName+"がありません");
				return null;
			}

			SHPData shpData = readShpFile(fileShp);
			if (shpData == null) {
				this.appMediator.showWarningDialog(MENU_NAME,
					"作業単位用のポリゴンシェープファイル"+fullName+"がリードできませんでした");
				return null;
			}

			if (!shpData.isPolygon()) {
				this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName+"にポリゴンファイルではありません");
				return null;
			}

			// 図形要素を取り出す
			SHPRecord[] recordArray = shpData.getRecordArrayAlive();
			if (recordArray == null) {
				this.appMediator.showWarningDialog(MENU_NAME,
					"作業単位用のポリゴンシェープファイル"+fullName+"にレコードがありません");
				return null;
			}

			// ＤＢＦの属性フィールドインデックス
			DBFData dbfData = shpData.getDbfData();
			int c_ServiceWorkNumber = dbfData.getColumnIndex("作業番号");
			if (c_ServiceWorkNumber < 0) {
				c_ServiceWorkNumber = dbfData.getColumnIndex("WORK");
			}
			int c_SourceMetaData = dbfData.getColumnIndex("出典メタ");
			if (c_SourceMetaData < 0) {
				c_SourceMetaData = dbfData.getColumnIndex("METADATA");
			}
			// Both columns are required. The three checks only produce different messages for
			// missing both, missing the work number, and missing the metadata.
			if (c_ServiceWorkNumber == -1
					&& c_SourceMetaData == -1) {
				this.appMediator.showWarningDialog(MENU_NAME,
					"作業単位用のポリゴンシェープファイル"+fullName
					+"に属性[作業番号]と[出典メタ]がありません");
				return null;
			}
			// どちらか一方しかない場合
			if (c_ServiceWorkNumber == -1) {
				this.appMediator.showWarningDialog(MENU_NAME,
					"作業単位用のポリゴンシェープファイル"+fullName
					+"に属性[作業番号]がありません");
				return null;
			}
			if (c_SourceMetaData == -1) {
				this.appMediator.showWarningDialog(MENU_NAME,
					"作業単位用のポリゴンシェープファイル"+fullName
					+"に属性[出典メタ]がありません");
				return null;
			}

			// チェック項目を作成する
			Rect2d rect2d = (Rect2d)shpData.getFileRect().clone();
			// The file bounds are cloned so the checker does not share the shapefile's rectangle
			// object. The record count and RECTANGLE_PER_TILE (2) are passed along with them.
			RectChecker rectChecker = new RectChecker(rect2d, recordArray.length, RECTANGLE_PER_TILE);

			// すべてのレコードを取り出す 
			// 作業番号
			String serviceWorkNumberTemporary = null;
			// 出典メタ
			String sourceMetaDataTemporary = null;
			TriPointTile triPointTile = null;
			Point3d pp = null;
			DataSet dataSet = null;
			// Tileにセットする矩形
			Rect2d rect2dWork = new Rect2d();
			for (int ii = 0; ii < recordArray.length; ++ii) {
				serviceWorkNumberTemporary = recordArray[ii].getAttributeString(c_ServiceWorkNumber);
				if (serviceWorkNumberTemporary == null || serviceWorkNumberTemporary.length() == 0) {
					this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName
						+"の"+(ii+1)+"行の[作業単位]が空白です");
					return null;
				}
				sourceMetaDataTemporary = recordArray[ii].getAttributeString(c_SourceMetaData);
				if (sourceMetaDataTemporary == null || sourceMetaDataTemporary.length() == 0) {
					this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName
						+"の"+(ii+1)+"行の[出典メタ]が空白です");
					return null;
				}
				// ポリゴンのエラーチェック
				// 面積
				double area = recordArray[ii].getArea2D();
				// Work-unit polygons must have positive area. Zero is rejected, and negative is
				// reported as a left-turning polygon.
				if (area == 0) {
					this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName
						+"の"+(ii+1)+"行の面積がゼロです");
					return null;
				} else if (area < 0) {
					this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName
						+"の"+(ii+1)+"行のポリゴンが左回りです");
					return null;
				}
				// 三角ポリゴンを作成する
				triPointTile = SHPTinUtil.createPolygonTin(recordArray[ii], true);
				if (triPointTile == null) {
					this.appMediator.showWarningDialog(MENU_NAME,
						"作業単位用のポリゴンシェープファイル"+fullName
						+"の"+(ii+1)+"行レコードについてTINが作成できませんでした");
					return null;
				}

				// 重心点他を調べてデータセットクラスを作成する
				pp = recordArray[ii].getBaryCenter();
				// The area variable is reused for the barycenter x+y sum, which becomes
				// DataSet.distance. Example: barycenters (10,20) and (15,30) give 30 and 45, so
				// the second wins for a point on their shared border.
				area = pp.x+pp.y;
				dataSet = new DataSet(serviceWorkNumberTemporary, sourceMetaDataTemporary, triPointTile, area);
				// A local scratch rectangle, reused per record. addRect receives its four numbers
				// together with the record's DataSet.
				recordArray[ii].getRectangle(rect2dWork);
				rectChecker.addRect(rect2dWork.minX, rect2dWork.minY, rect2dWork.maxX, rect2dWork.maxY, dataSet);				
			}
			return rectChecker;
		}	else {
			ErrorLog.println("FGDConvertAction::createRectChecker empty full name");
			return null;
		}
	}

	/**
	 * 線の構成点から作業単位ポリゴンを取り寄せる
	 * @param shapePolyline
	 * @param rectChecker
	 * @return nullの場合はエラー
	 */
	private final DataSet searchDataSet(SHPPolyline shapePolyline,
			RectChecker rectChecker) {
		// Two passes over the vertices. The first returns the first vertex that lies in exactly
		// one work unit. Only if none does, the second returns the first vertex in any unit, with
		// ties broken by the largest barycenter sum. Example: vertex A on the border of P and Q
		// and vertex B inside Q only: the first pass picks Q through B, even though A comes first.
		int number = shapePolyline.getCount();
		double x, y;
		double[] gisX = shapePolyline.getX();
		double[] gisY = shapePolyline.getY();

		// 一つの作業単位にだけ含まれる構成点を探す
		for (int ii = 0; ii < number; ++ii) {
			x = gisX[ii];
			y = gisY[ii];
			DataSet dataSet = searchDataSet(x, y, rectChecker, false);
			if (dataSet != null) {
				return dataSet;
			}
		}
		// 複数の作業単位の境界上にある構成点も拾う
		for (int ii = 0; ii < number; ++ii) {
			x = gisX[ii];
			y = gisY[ii];
			DataSet dataSet = searchDataSet(x, y, rectChecker, true);
			if (dataSet != null) {
				return dataSet;
			}
		}

		return null;
	}

	/**
	 * 点から作業単位ポリゴンを取り寄せる
	 * 点は３角形の内点とはかぎらない
	 * @param x
	 * @param y
	 * @param rectChecker
	 * @param multi 複数の作業単位に含まれるときに一つを選ぶ場合true
	 * @return nullの場合はエラー
	 */
	private final DataSet searchDataSet(double x, double y,
			RectChecker rectChecker, boolean multi) {
		// 点から領域を探す
		ArrayList rect2sArray = new ArrayList(10);
		// Candidates come from bounding rectangles, then are narrowed by TIN containment. The loop
		// runs backwards so that removing by index does not shift entries not yet visited.
		int match = rectChecker.getRectByPoint(x, y, rect2sArray);
		if (match == 0) {
			return null;
		}

		// 三角ポリゴンに含まれているかを調べる
		for (int qq = match-1; qq >= 0; --qq) {
			DataSet dataSet = (DataSet)((Rect2s) rect2sArray.get(qq)).getSource();
			if (!dataSet.triPointTile.isInTriangle(x, y)) {
				rect2sArray.remove(qq);
			}
		}
		
		// No match gives null, and one match is returned directly. With several matches, multi
		// sorts them ascending by distance and takes the last one (largest x+y); without multi the
		// point counts as ambiguous and null is returned.
		match = rect2sArray.size();
		if (match == 0) {
			return null;
		} else if (match == 1) {
			return (DataSet)((Rect2s) rect2sArray.get(0)).getSource();
		} else {
			if (multi) {
				// 重心点を比較
				DataSet[] dataSetArray = new DataSet[match];
				for (int jj = 0; jj < match; ++ jj) {
					dataSetArray[jj] = (DataSet)((Rect2s) rect2sArray.get(jj)).getSource();
				}
				Arrays.sort(dataSetArray);
				return dataSetArray[dataSetArray.length-1];
			} else {
				return null;
			}
		}
	}

	/**
	 * 検証点あるいは標定点のCSVを出力する
	 * @param isVerification 検証点のときtrue、標定点のときfalse
	 * @param folderCSV 入力フォルダ
	 * @param outputFolder
	 * @param existDate
	 * @param defaultServiceWorkNumber 単一作業単位の時
	 * @param rectChecker
	 * @param writer0
	 * @param checkInfo
	 * @param partialSave
	 * @return 作成した図形の数 -1の場合は異常終了
	 */
	private int processCsvPoint(boolean isVerification, File folderCSV, File outputFolder,
			String existDate, String defaultServiceWorkNumber, RectChecker rectChecker,
			FGDWriter0 writer0, CheckInfo checkInfo, boolean partialSave) {
		LandReport landReport = this.appMediator.getLandReport();
		// Reads 検証点.csv or 標定点.csv from the input folder using a fixed column layout. Rows are
		// written as points with plane coordinates converted to lat/lon. Returns the number
		// written, 0 when the file is absent, unreadable or empty, and -1 on writer failure.
		String featureName = isVerification ? "検証点" : "標定点";
		int nn = isVerification ? 28 : 29;
		File csvFile = new File(folderCSV, featureName+".csv");
		if (!csvFile.exists()) {
			return 0;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), landReport)) {
			return 0;
		}

		int rows = csvData.getRowCount();
		if (rows == 0) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()+"には行がありません");
			return 0;
		}

		// The dialog's system number is used whatever the shapefile coordinate setting, so CSV
		// coordinates are always converted as plane X/Y.
		int sn = fgdConvertDialog.getSystemNumber();
		boolean skipThirdMesh = fgdConvertDialog.isSkipThirdMesh();
		String fundamentDate = SpacialRef.getJdgXxxx(fgdConvertDialog.getJgdYearXxxx());
		boolean opened = false;
		int count = 0;

		String identifier = null;
		String sourceMetaData = null;
		String sourceKey = null;
		String classificationCode = null;
		String name = null;
		String administrationCode = null;
		String streetNumber = null;

		measureString0 = csvFile.getName();
		measureCountAll = rows;
		for (int r = 0; r < rows; ++ r) {
			measureCountCurrent = r;
			if (partialSave) {
				// 部分保存
				if (r % 8 == 7) {
					continue;
				}
			}

			String afterX = null;
			String afterY = null;
			String afterD = null;
			int columns = csvData.getColumnCount(r);
			String pointName;
			String coordString1;
			String coordString2;
			String beforeD;
			String beforeX;
			String beforeY;
			String kind;
			String useString;
			// Verification rows need at least 14 columns: point name 0, coordinates 1 and 2,
			// before residuals D, X, Y at 5, 6, 7, kind 12, use flag 13. After residuals at 14 to
			// 16 are read only when there are more than 16 columns. Orientation rows need 15
			// columns: before X, Y at 7 and 8, kind 13, use flag 14.
			if (isVerification) {
				if (columns < 14) {
					continue;
				}
				pointName = csvData.getString(r, 0);
				coordString1 = csvData.getString(r, 1);
				coordString2 = csvData.getString(r, 2);
				beforeD = csvData.getString(r, 5);
				beforeX = csvData.getString(r, 6);
				beforeY = csvData.getString(r, 7);
				kind = csvData.getString(r, 12);
				useString = csvData.getString(r, 13);
				if (columns > 16) {
					afterD = csvData.getString(r, 14);
					afterX = csvData.getString(r, 15);
					afterY = csvData.getString(r, 16);
				}
			} else {
				if (columns < 15) {
					continue;
				}
				pointName = csvData.getString(r, 0);
				coordString1 = csvData.getString(r, 1);
				coordString2 = csvData.getString(r, 2);
				beforeD = csvData.getString(r, 5);
				beforeX = csvData.getString(r, 7);
				beforeY = csvData.getString(r, 8);
				kind = csvData.getString(r, 13);
				useString = csvData.getString(r, 14);
			}

			// A row with any required field blank, or a non-numeric coordinate, residual or use
			// flag, is skipped with only a trace line.
			if (pointName == null || pointName.length() == 0
					|| coordString1 == null || coordString1.length() == 0
					|| coordString2 == null || coordString2.length() == 0
					|| beforeD == null || beforeD.length() == 0
					|| beforeY == null || beforeY.length() == 0
					|| beforeX == null || beforeX.length() == 0
					|| kind == null || kind.length() == 0
					|| useString == null || useString.length() == 0) {
				Chk.wrt("FGDConvertAction::processCsvPoint skip null ii="+r);
				continue;
			}
			if (!StringUtil.isNumber(coordString1) || !StringUtil.isNumber(coordString2)
					|| !StringUtil.isNumber(beforeD) || !StringUtil.isNumber(beforeY)
					|| !StringUtil.isNumber(beforeX) || !StringUtil.isIntegerNumber(useString)) {
				Chk.wrt("FGDConvertAction::processCsvPoint skip number ii="+r);
				continue;
			}

			int iuse = StringUtil.parseInt(useString);
			if (iuse != 0 && iuse != 1) {
				landReport.report(Reportable.WARNING, csvFile.getName()+"の"+(r+1)+"行の使用フラグが"+iuse+"で0,1以外です");
				continue;
			}

			// Column 2 becomes coordX and column 1 coordY. Example: a row "P1,-12345.6,67890.1,…"
			// gives x=67890.1 and y=-12345.6 for both the work-unit lookup and calcBL.
			double coordX = StringUtil.parseDouble(coordString2);
			double coordY = StringUtil.parseDouble(coordString1);

			// 作業番号の決定
			String workNumber;
			if (rectChecker == null) {
				// 設定値
				workNumber = defaultServiceWorkNumber;
			} else {
				DataSet dataSet = searchDataSet(coordX, coordY, rectChecker, true);
				if (dataSet == null) {
					consecutive++;
					Point3d gisT = new Point3d(coordX, coordY, -999.0);
					checkInfo.addInfo(consecutive, featureName+"の点が作業単位ポリゴンの範囲外でコンバートできません "
							+Fmt.getCoord(gisT, false), null, gisT);
					continue;
				}
				workNumber = dataSet.number;
			}
			// CSVに作業番号がある場合はそれを優先する
			if (columns > COLUMN_SERVICE_WORK_NUMBER) {
				String temporary = csvData.getString(r, COLUMN_SERVICE_WORK_NUMBER);
				if (temporary != null && temporary.length() > 0) {
					Chk.wrt("FGDConvertAction::processCsvPoint serviceWorkNumber1(整備作業番号) "
							+workNumber+" -> "+temporary);
					workNumber = temporary;
				}
			}

			if (!BL2XY.calcBL(coordX, coordY, sn)) {
				continue;
			}
			double latitude = Math.toDegrees(BL2XY.radianB);
			double longitude = Math.toDegrees(BL2XY.radianL);

			// The output is opened only once a row is valid, so a CSV with no usable rows creates
			// no output. If open fails, the count so far is returned.
			if (!opened) {
				// 遅延作成
				if (!writer0.open(outputFolder, featureName)) {
					return count;
				}
				opened = true;
			}

			// Written with edited false, visible true, no metadata, pointFlag false, figure
			// segment -1 and elevation -999.0.
			boolean writeResult = writer0.writePoint(featureName, identifier, SOUCE_MAP_LEVEL[nn],
					WRITE_EDITED[nn], false, WRITE_VISIBLE[nn], true,
					existDate, workNumber, 
					sourceMetaData, false, WRITE_FUNDAMENTAL[nn], sourceKey, classificationCode, 
					-1, THIRD_MESH[nn] && !skipThirdMesh ? getThirdMeshPoint(coordX, coordY, sn) : null,
					fundamentDate, 
					latitude, longitude, -999.0, 
					pointName, kind, name, administrationCode, streetNumber,
					iuse, beforeX, beforeY, beforeD, afterX, afterY, afterD,
					null, null);
			if (!writeResult) {
				return -1;
			}
			++count;
		}

		landReport.report(Reportable.REPORT, csvFile.getAbsolutePath());
		if (opened) {
			writer0.close();
		}

		featureCount[nn] += count;
		landReport.report(Reportable.REPORT, featureName+"の数="+count);
		return count;
	}

	/**
	 * 整備作業用実測点のCSVを出力する
	 * @param folderCSV 入力フォルダ
	 * @param outputFolder
	 * @param existDate
	 * @param writer0
	 * @param serviceWorkNumber 単一作業単位の時の作業番号
	 * @param rectChecker
	 * @param checkInfo
	 * @param partialSave
	 * @return 作成した図形の数 -1の場合は異常終了
	 */
	private int processCsvSurvey(File folderCSV, 
			File outputFolder, String existDate, FGDWriter0 writer0,
			String serviceWorkNumber, RectChecker rectChecker, CheckInfo checkInfo, 
			boolean partialSave) {
		// Driven by the header row. Column 0 holds the point name, and the other header cells name
		// attributes; X, Y, B and L are required, and 整備作業番号 is optional. Each data row is written
		// as a point carrying all its attributes. Returns the number written, 0 on a missing or
		// unusable file, and -1 on writer failure.
		LandReport landReport = this.appMediator.getLandReport();
		File csvFile = new File(folderCSV, "整備作業用実測点.csv");
		if (!csvFile.exists()) {
			// 指定フォルダに整備作業用実測点.csvがない
			return 0;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), landReport)) {
			return 0;
		}

		int rows = csvData.getRowCount();
		if (rows < 2) {
			// エラーメッセージ
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()+"には２行以上必要です");
			return 0;
		}
		// Header indices are shifted by one because the attribute arrays drop column 0. Example:
		// header "点名,X,Y,B,L,整備作業番号" gives rowOfX 0 and rowOfN 4. A missing name gives -2, which
		// the checks below still treat as absent.
		int rowOfX = getRowIndex("X", csvData) -1;
		int rowOfY = getRowIndex("Y", csvData) -1;
		int rowOfB = getRowIndex("B", csvData) -1;
		int rowOfL = getRowIndex("L", csvData) -1;
		int rowOfN = getRowIndex("整備作業番号", csvData)-1;
		if (rowOfX < 0 || rowOfY < 0){
			// エラーメッセージ
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の１行目に「X」と「Y」が必要です");
			return 0;
		}
		if (rowOfB < 0 || rowOfL < 0) {
			// エラーメッセージ
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の１行目に「B」と「L」が必要です");
			return 0;
		}

		// カラム数
		int columns = csvData.getColumnCount(0);
		// 1行目の属性数
		if (columns < 5) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の１行目は"+columns+"列しかありません");
			return 0;
		}

		String[] attributeArray = new String[columns-1];
		for (int jj = 1; jj < columns; ++ jj) {
			attributeArray[jj-1] = csvData.getString(0, jj);
		}
		// 整備作業番号は属性として出力しない
		if (rowOfN >= 0) {
			attributeArray[rowOfN] = null;
		}

		String fundamentDate = SpacialRef.getJdgXxxx(fgdConvertDialog.getJgdYearXxxx());
		int sn = fgdConvertDialog.getSystemNumber();
		String identifier = null;
		String sourceMetaData = null; // 出典メタ
		String sourceKey = null;
		String classificationCode = null;
		String thirdMesh = null;
		String pointName = null;
		String kind = null;
		String administrationCode = null;
		String streetNumber = null;
		String before_x = null;
		String before_y = null;
		String before_d = null;
		String after_x = null;
		String after_y = null;
		String after_d = null;
		boolean opened = false;
		int count = 0;

		measureString0 = csvFile.getName();
		measureCountAll = rows;
		// Starts at 1 to skip the header. Partial save drops rows 7, 15 and so on.
		for (int r = 1; r < rows; ++ r) {
			measureCountCurrent = r;
			if (partialSave) {
				// 部分保存
				if (r % 8 == 7) {
					continue;
				}
			}

			int columnsRow = csvData.getColumnCount(r);
			if (columnsRow == 0) {
				continue;
			}
			String name = csvData.getString(r, 0); // CSVの点名

			// Sized to the header, not the row. A shorter row leaves trailing nulls, and extra
			// cells in a longer row are ignored. Example: a 6-column header and a 4-column row
			// fill entries 0 to 2 and leave 3 and 4 null.
			String[] attributeArrayWork = new String[columns-1];
			int bound = columns < columnsRow ? columns : columnsRow;
			for (int rr = 1; rr < bound; ++ rr) {
				attributeArrayWork[rr-1] = csvData.getString(r, rr);
			}

			double latitude;
			double longitude;
			double coordX;
			double coordY;
			// If all four coordinates are present, they are used as given. With only X and Y, B
			// and L are computed and written back into the row's attributes. With only B and L, X
			// and Y are computed and written back with three decimals. With none, the row is
			// reported and skipped. BL2XY takes the CSV's Y first and returns its coordinateY as
			// the CSV's X.
			if (attributeArrayWork[rowOfX] != null && attributeArrayWork[rowOfX].length() > 0
					&& attributeArrayWork[rowOfY] != null && attributeArrayWork[rowOfY].length() > 0
					&& attributeArrayWork[rowOfB] != null && attributeArrayWork[rowOfB].length() > 0
					&& attributeArrayWork[rowOfL] != null && attributeArrayWork[rowOfL].length() > 0) {
				latitude = StringUtil.parseDouble(attributeArrayWork[rowOfB]); // 緯度Y
				longitude = StringUtil.parseDouble(attributeArrayWork[rowOfL]); // 経度X
				coordX = StringUtil.parseDouble(attributeArrayWork[rowOfX]); // X
				coordY = StringUtil.parseDouble(attributeArrayWork[rowOfY]); // Y
			} else if (attributeArrayWork[rowOfX] != null && attributeArrayWork[rowOfX].length() > 0
					&& attributeArrayWork[rowOfY] != null && attributeArrayWork[rowOfY].length() > 0){
				coordX = StringUtil.parseDouble(attributeArrayWork[rowOfX]);
				coordY = StringUtil.parseDouble(attributeArrayWork[rowOfY]);
				// ＢＬに変換
				if (BL2XY.calcBL(coordY, coordX, sn)) {
					latitude = Math.toDegrees(BL2XY.radianB);
					longitude = Math.toDegrees(BL2XY.radianL);
					attributeArrayWork[rowOfB] = FGDWriter0.getBLString(latitude);
					attributeArrayWork[rowOfL] = FGDWriter0.getBLString(longitude);
				} else {
					landReport.report(Reportable.WARNING,
							csvFile.getAbsolutePath()+"の"+(r+1)+"行目で[X][Y]から[B][L]の計算ができません");
					continue;
				}
			} else if (attributeArrayWork[rowOfB] != null && attributeArrayWork[rowOfB].length() > 0
					&& attributeArrayWork[rowOfL] != null && attributeArrayWork[rowOfL].length() > 0) {
				latitude = StringUtil.parseDouble(attributeArrayWork[rowOfB]); // 緯度Y
				longitude = StringUtil.parseDouble(attributeArrayWork[rowOfL]); // 経度X
				if (BL2XY.calcXYDegree(longitude, latitude, sn)) {
					coordX = BL2XY.coordinateY;
					coordY = BL2XY.coordinateX;
					attributeArrayWork[rowOfX] = Fmt.fmt(coordX, 3);
					attributeArrayWork[rowOfY] = Fmt.fmt(coordY, 3);
				} else {
					landReport.report(Reportable.WARNING,
							csvFile.getAbsolutePath()+"の"+(r+1)+"行目で[B][L]から[X][Y]の計算ができません");
					continue;
				}
			} else {
				landReport.report(Reportable.WARNING,
						csvFile.getAbsolutePath()+"の"+(r+1)+"行目の[X][Y][B][L]の値がありません");
				continue;
			}

			// 作業番号の決定
			String workNumber;
			// Work number priority: the row's 整備作業番号 cell, then the work unit containing the
			// point, then the dialog value.
			if (rowOfN >= 0 && attributeArrayWork[rowOfN] != null && attributeArrayWork[rowOfN].length() > 0) {
				workNumber = attributeArrayWork[rowOfN];
			} else if (rectChecker != null) {
				// 作業単位ポリゴンの属性を使う
				DataSet dataSet = searchDataSet(coordY, coordX, rectChecker, true);
				if (dataSet == null) {
					consecutive++;
					Point3d gisT = new Point3d(coordY, coordX, -999.0);
					checkInfo.addInfo(consecutive, "整備作業用実測点の座標が作業単位ポリゴンの範囲外でコンバートできません "
							+Fmt.getCoord(gisT, false), null, gisT);
					continue;
				}
				workNumber = dataSet.number;
			} else {
				// 設定値
				workNumber = serviceWorkNumber;
			}

			if (!opened) {
				// 遅延作成
				if (!writer0.open(outputFolder, "整備作業用実測点")) {
					return count;
				}
				opened = true;
			}

			// 整備作業用実測点は地物番号2
			boolean writeResult = writer0.writePoint("整備作業用実測点", identifier, SOUCE_MAP_LEVEL[2], 
					WRITE_EDITED[2], false, WRITE_VISIBLE[2], true,
					existDate, workNumber, 
					sourceMetaData, false, WRITE_FUNDAMENTAL[2], sourceKey, classificationCode, 
					-1, thirdMesh, fundamentDate, 
					latitude, longitude, -999.0, 
					name, kind, null, administrationCode, streetNumber,
					-1, before_x, before_y, before_d, after_x, after_y, after_d,
					attributeArray, attributeArrayWork);
			if (!writeResult) {
				return -1;
			}
			++count;
		}
	
		landReport.report(Reportable.REPORT, csvFile.getAbsolutePath());
		if (opened) {
			writer0.close();
		}

		featureCount[2] += count;
		landReport.report(Reportable.REPORT, "整備作業用実測点の数="+(count));
		return count;
	}

	/**
	 * 文字配列から項目名を含む行位置を返す
	 * 一行だけ対応
	 * @param item
	 * @param csvData
	 * @return　合致した場合の位置(インデクス) 合致しない場合 -1
	 */
	private int getRowIndex(String item, CSVData csvData) {
		// Returns the column index of the first exact, case-sensitive match in the first row.
		// Empty cells are skipped, and -1 means not found.
		int columns = csvData.getColumnCount(0);
		String temporary;
		for (int jj = 0; jj < columns; ++ jj) {
			temporary = csvData.getString(0, jj);
			if (temporary == null || temporary.length() == 0) {
				continue;
			}
			if (item.compareTo(temporary) == 0) {
				return jj;
			}
		}
		return -1;
	}

	/**
	 * SHPで変更があった場合のフラグ設定
	 * @param shpData
	 * @param folderSHFBefore
	 * @param shpCheckDiffAction
	 */
	private void setChangedFlag(SHPData shpData, File folderSHFBefore,
			SHPCheckDiffAction shpCheckDiffAction) {
		LandReport landReport = this.appMediator.getLandReport();
		SHPData[] shpDataBefore = null;
		File fileBefore = null;
		// The matching shape in the before folder is read only when the diff action refers to
		// shapes; otherwise checkShapeData gets null.
		if (shpCheckDiffAction.isReferShape()) {
			shpDataBefore = shpCheckDiffAction.readCorrespondShapeFile(shpData, folderSHFBefore);
		}

		// The number of differing shapes is only reported. processEtc3 reads the isChanged flags
		// of the current shapefile's elements afterwards.
		int size = shpCheckDiffAction.checkShapeData(shpData, shpDataBefore, false, false, true, null, null);
		if (fileBefore != null) {
			landReport.report(Reportable.REPORT, shpData.getFullName()+"と"
					+fileBefore.getAbsolutePath()+"で異なる図形の数="+size);
		} else {
			landReport.report(Reportable.REPORT, shpData.getFullName()+"と"
					+folderSHFBefore.getAbsolutePath()+"のDMで異なる図形の数="+size);
		}

	}

	/**
	 * ポリゴンからポリライン２次元座標配列に変換する
	 * @param root
	 * @param sn
	 * @param featureName
	 * @param checkInfo
	 * @return Null if error, 二次元座標配列 Polyline2d[]
	 */
	final Polyline2d[] getPolygonPolyline2d0(SHPPolyline root, int sn,
			String featureName, CheckInfo checkInfo ) {
		// 内周の収集
		@SuppressWarnings("cast")
		ArrayList interiorArray = (ArrayList) root.getTemporary();
		// Returns the exterior ring followed by its holes, which are read from the root's
		// temporary list. If any ring comes back null, the whole polygon is null.
		int interiorArraySize = 0;
		if (interiorArray != null) {
			interiorArraySize = interiorArray.size();
		}

		// 確認用
		if (interiorArraySize > 0) {
			Chk.wrt("FGDConvertAction::getPolygonPolyline2d0 interior size="
					+interiorArraySize);
		}

		Polyline2d[] vertexesArray = new Polyline2d[1+interiorArraySize];
		vertexesArray[0] = getPolygonPolyline2d1(true, root, sn, featureName, checkInfo);
		if (vertexesArray[0] == null) {
			return null;
		}

		for (int jj = 0; jj < interiorArraySize; ++jj) {
			@SuppressWarnings("cast")
			SHPPolyline hole = (SHPPolyline) interiorArray.get(jj);
			vertexesArray[jj+1] = getPolygonPolyline2d1(false, hole, sn, featureName, checkInfo);
			if (vertexesArray[jj+1] == null) {
				return null;
			}
		}

		return vertexesArray;
	}

	/**
	 * ポリゴンから１ポリラインを取り出して座標配列に変換する
	 * @param isExterior 外周のときtrue
	 * @param polygon1
	 * @param sn
	 * @param featureName 「建築物」など
	 * @param checkInfo
	 * @return Null if error
	 */
	final Polyline2d getPolygonPolyline2d1(boolean isExterior, SHPPolyline polygon1, int sn, 
			String featureName, CheckInfo checkInfo) {
		// Converts one ring to lat/lon and orients it by the sign of its area on the original
		// coordinates. An exterior with negative area, or a hole with positive area, is reversed.
		// The opposite sign is kept as is and logged to CheckInfo as accepted. A zero-area ring
		// returns null after a CheckInfo entry.
		int vertexes = polygon1.getCount();
		double[] x = polygon1.getX();
		double[] y = polygon1.getY();

		//BL緯度経度の配列を取り出す
		double[] va = new double[vertexes]; // 緯度Y
		double[] vo = new double[vertexes]; // 経度X
		if (sn == SYSTEM_NUMBER_BL) {
			// 入力がＢＬの場合
			for (int p = 0; p < vertexes; ++p) {
				va[p] = y[p]; // 緯度Y
				vo[p] = x[p]; // 経度X
			}
		} else {
			for (int p = 0; p < vertexes; ++p) {
				if (BL2XY.calcBL(x[p], y[p], sn)) {
					va[p] = Math.toDegrees(BL2XY.radianB); // Latitude 緯度 Y
					vo[p] = Math.toDegrees(BL2XY.radianL); // Longitude 経度 X
				} else {
					Chk.wrt("FGDConvertAction::getPolygonPolyline2d1 fail get BL");
				}
			}
		}

		// 面積からエラーを返す場合
		double area = Geom2d.getArea(vertexes, x, y);
		if (area == 0) {
			consecutive++;
			Point3d gisT = polygon1.getFirstPoint();
			checkInfo.addInfo(consecutive, featureName+"のポリゴンのパートの面積がゼロでコンバートできません"
					+Fmt.getCoord(gisT, false), polygon1, gisT);
			return null;
		}

		// 回転方向のチェック
		if (isExterior) {
			if (area < 0) {
				// 向きを反転
				Geom2d.reverse(vertexes, va, vo);
			} else {
				consecutive++;
				Point3d gisT = polygon1.getFirstPoint();
				checkInfo.addInfo(consecutive, featureName+"のポリゴンの外周の左回りに対応しました "
						+Fmt.getCoord(gisT, false), polygon1, gisT);
			}
		} else {
			if (area > 0) {
				// 向きを反転
				Geom2d.reverse(vertexes, va, vo);
			} else {
				consecutive++;
				Point3d gisT = polygon1.getFirstPoint();
				checkInfo.addInfo(consecutive, featureName+"のポリゴンの内周の右回りに対応しました "
						+Fmt.getCoord(gisT, false), polygon1, gisT);
			}
		}

		// Built with longitude first and latitude second, the order the writers receive.
		return new Polyline2d(vertexes, vo, va);
	}

	/**
	 * 点の3次メッシュを計算
	 * @param pointX
	 * @param pointY
	 * @param systemNumber
	 * @return Null if error
	 */
	public static String getThirdMeshPoint(double pointX, double pointY, int systemNumber) {
		// BLMesh takes latitude first, so lat/lon input passes Y then X. Plane input is converted
		// first, and a failed conversion returns null. Used by processCsvPoint with CSV
		// coordinates.
		if (systemNumber == SYSTEM_NUMBER_BL) {
			return BLMesh.getThirdMeshCode(pointY, pointX, false);
		} else {
			// 入力がＸＹの場合 -> ＢＬに変換
			if (BL2XY.calcBL(pointX, pointY, systemNumber)) {
				return BLMesh.getThirdMeshCode(Math.toDegrees(BL2XY.radianB), Math.toDegrees(BL2XY.radianL), false);
			} else {
				Chk.wrt("FGDConvertAction::getThirdMeshPoint fail");
				return null;
			}
		}
	}

	/**
	 * 点の3次メッシュを計算
	 * @param pointSHP
	 * @param systemNumber
	 * @return Null if error
	 */
	static String getThirdMeshPoint(SHPPoint pointSHP, int systemNumber) {
		// Same rule as the coordinate overload, reading X and Y from the shapefile point.
		if (systemNumber == SYSTEM_NUMBER_BL) {
			return BLMesh.getThirdMeshCode(
					pointSHP.getCoordY(), pointSHP.getCoordX(), false);
		} else {
			if (BL2XY.calcBL(pointSHP.getCoordX(), pointSHP.getCoordY(), systemNumber)) {
				return BLMesh.getThirdMeshCode(Math.toDegrees(BL2XY.radianB),
						Math.toDegrees(BL2XY.radianL), false);
			} else {
				Chk.wrt("FGDConvertAction::getThirdMeshPoint fail");
				return null;
			}
		}
	}

	/**
	 * 3次メッシュ用　線については長さの中点からメッシュ計算する
	 * @param gisT
	 * @param systemNumber
	 * @param rect2d
	 * @return null if Error
	 */
	static String getThirdMeshPolyline(SHPPolyline gisT, int systemNumber, Rect2d rect2d) {
		// Closed lines are treated as areas and use their bounding-box centre. Open lines use the
		// point halfway along their length, read from Geom2d's static intersection fields.
		// Example: (0,0)-(10,0)-(10,10) has length 20, so the point at 10 is (10,0). Lengths are
		// measured in input coordinates.
		if (gisT.isClosed()) {
			// 領域扱い
			return getThirdMeshPolygon(gisT, systemNumber, rect2d);
		}

		double distance = Geom2d.getLength(gisT.getCount(), gisT.getX(), gisT.getY());
		if (Geom2d.getPointDistance(gisT.getCount(), gisT.getX(), gisT.getY(), distance/2)) {
			double pointX = Geom2d.intersectionX;
			double pointY = Geom2d.intersectionY;
			if (systemNumber == SYSTEM_NUMBER_BL) {
				return BLMesh.getThirdMeshCode(pointY, pointX, false);
			} else {
				// 入力がＸＹの場合 -> ＢＬに変換
				if (BL2XY.calcBL(pointX, pointY, systemNumber)) {
					return BLMesh.getThirdMeshCode(Math.toDegrees(BL2XY.radianB), Math.toDegrees(BL2XY.radianL), false);
				} else {
					Chk.wrt("FGDConvertAction::getThirdMeshPolyline fail polyline");
					return null;
				}
			}
		} else {
			Chk.wrt("FGDConvertAction::getThirdMesh fail getPointDistance");
			return null;
		}
	}

	/**
	 * 3次メッシュ用 -> 外接矩形の中心からメッシュ計算
	 * @param gisT
	 * @param systemNumber
	 * @param rect2d
	 * @return Null if error
	 */
	static String getThirdMeshPolygon(SHPPolyline gisT, int systemNumber, Rect2d rect2d) {
		// The caller's rectangle is overwritten as scratch space. Example: bounds x 135.0 to 135.2
		// and y 35.0 to 35.1 give the centre (135.1, 35.05), passed as latitude 35.05 and
		// longitude 135.1.
		gisT.getRectangle(rect2d);
		double gisDX = (rect2d.minX+rect2d.maxX)/2;
		double gisDY = (rect2d.minY+rect2d.maxY)/2;

		if (systemNumber == SYSTEM_NUMBER_BL) {
			return BLMesh.getThirdMeshCode(gisDY, gisDX, false);
		} else {
			// 入力がＸＹの場合　ＢＬに変換
			if (BL2XY.calcBL(gisDX, gisDY, systemNumber)) {
				return BLMesh.getThirdMeshCode(Math.toDegrees(BL2XY.radianB), Math.toDegrees(BL2XY.radianL), false);
			} else {
				Chk.wrt("FGDConvertAction::getThirdMeshPolygon fail polyline");
				return null;
			}
		}
	}

	/**
	 * 分類コードから付け加えによる図形かを見る
	 * @param classificationCode
	 * @return 付け加えによる図形の場合はtrue
	 */
	private boolean isAppend(String classificationCode) {
		// True only for the eight listed integer codes. Null, empty or non-integer codes give
		// false. Example: "1100" is true and "1101" false.
		if (classificationCode != null
				&& classificationCode.length() > 0
				&& StringUtil.isIntegerNumber(classificationCode)) {
			switch (StringUtil.parseInt(classificationCode)) {
			case 1100:
			case 1111:
			case 2100:
			case 2200:
			case 2300:
			case 3000:
			case 5100:
			case 5200:
				return true;
			default:
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 地物の数をCSVファイルに作成する
	 * @param outputFolder
	 */
	private void saveFeatureCount(File outputFolder){
		// Overwrites 地物の数.csv on each run: a header line, then one "name,count" line per
		// implemented feature, 30 of the 33. PrintStream uses the platform default encoding and
		// does not throw on write errors, so only failure to open the file is reported.
		File file = new File(outputFolder, "地物の数.csv");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			printStream.println("地物名,地物の数");
			for (int ii = 0; ii < featureCount.length; ++ii) {
				if (IMPLEMENTATION[ii]) {
					printStream.println(FGDSetup.getTypeNameJ(ii)+","+featureCount[ii]);
				}
			}
			printStream.close();
		} catch (FileNotFoundException ee) {
			this.appMediator.getLandReport().report(Reportable.WARNING, file.getAbsolutePath()+"が保存できません");
			return;
		}
	}

	/**
	 * 作業単位ポリゴンの属性とTIN
	 * 境界上の点では重心点のxとyの和が最大のものを選ぶ
	 */
	private static class DataSet implements Comparable{
		/** 作業単位ポリゴンの作業番号 */
		String number;
		/** 作業単位ポリゴンの出典メタ */
		String metadata;
		/**
		 * The work-unit polygon's TIN. searchDataSet uses it to drop bounding-rectangle candidates
		 * that do not really contain the point.
		 */
		TriPointTile triPointTile;
		/** 重心点のxとyの和 */
		double distance;

		/**
		 * コンストラクタ
		 * @param number
		 * @param metadata
		 * @param triPointTile
		 * @param distance
		 */
		DataSet(String number, String metadata, TriPointTile triPointTile,
				double distance) {
			this.number = number;
			this.metadata = metadata;
			this.triPointTile = triPointTile;
			this.distance = distance;
		}

		/**
		 * distanceの小さいほうに順序づける
		 * @param o　比較相手
		 * @return -1:this < o, 0 this == o 1:this > o
		 */
		@Override
		public int compareTo(Object o) {
			// Orders ascending by distance, so after Arrays.sort the largest sum is last.
			// Arrays.sort on objects is stable, so among equal sums the later entry of rect2sArray
			// is chosen.
			DataSet t = (DataSet)o;
			if (this.distance < t.distance) {
				return -1;
			} else if (this.distance > t.distance) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
