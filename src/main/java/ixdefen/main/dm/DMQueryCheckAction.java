/*
 * Selects elements across all loaded DM data by combining filters chosen in a dialog, then either
 * lists the matches or applies one bulk edit to each of them. The filters cover class code, figure
 * kind, real data kind, hidden kind, dimension and elevation, record types E1 to E8, precision,
 * dates, vertex count, length, area and annotation text. actionPerformed totals class-code counts,
 * shows the reused dialog and, on OK, starts a worker thread that calls process0, process1,
 * process2 and process3 in turn. process3 filters element by element and carries out the chosen
 * process; processE5E6, processE6E5 and processE3E5 convert record types, and processSurvive
 * deletes the unmatched elements of a file. Listings go to a checked CheckInfo and edits to a
 * confirm CheckInfo, and each edit stores the element's prior state in one GeoStateEdit, which
 * becomes a single undo step. The consecutiveNumber field is shared by process3 and the conversion
 * helpers to number report lines.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.WarningException;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DM要素指定チェック
 */
public class DMQueryCheckAction extends AbstractAction {
	/**
	 * Fixed serial version, since AbstractAction is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	public static final String MENU_NAME_0 = "要素リストアップ";
	/** メニュー名 DM要素リストアップ */
	public static final String MENU_NAME_1 = "DM 要素リストアップ";

	/** メニュー名 */
	private String menuName;
	/** アプリケーション medoator  */
	private AppMediator appMediator;
	/** 問い合わせダイアログ */
	private DMQueryCheckDialog dmQueryCheckDialog;
	
	/** 出力順序番号 */
	private int consecutiveNumber;
	
	/** 長さ表示桁数 */
	private static final int DIGIT_LENGTH = 3;
	/** 標高調整桁数 */
	private static final int DIGIT_ELEV = 3;
	/** 面積調整桁数 */
	private static final int DIGIT_AREA = 3;
	
	/** 次元区分 すべて */
	private static final int DIMENSION_ALL = 0;
	/** 次元区分 3D */
	private static final int DIMENSION_3D_ALL = 1;
	/** 次元区分 3D 標高値0m */
	private static final int DIMENSION_3D_ZERO = 2;
	/** 次元区分 3D 有効値 */
	private static final int DIMENSION_3D_VALID = 3;
	/** 次元区分 3D 標高値-999を超え0m未満 */
	private static final int DIMENSION_3D_999_ZERO = 4;
	/** 次元区分 3D 999 値-999以下  */
	private static final int DIMENSION_3D_999_UNDER = 5;
	/** 次元区分 3D フラット 同一標高値 */
	private static final int DIMENSION_3D_FLAT = 6;
	/** 次元区分 3D 非フラット 標高値1つ以上異なる */
	private static final int DIMENSION_3D_NON_FLAT = 7;
	/** 次元区分 2D */
	private static final int DIMENSION_2D = 8;
	/** 次元区分 3D 標高値範囲 */
	private static final int DIMENSION_3D_MIN_MAX = 9;
	
	/** 図形区分 すべて */
	private static final int FIGURE_ALL = 0;
	/** 図形区分 00 */
	private static final int FIGURE_00 = 1;
	/** 図形区分 11 */
	private static final int FIGURE_11 = 2;
	/** 図形区分 12 */
	private static final int FIGURE_12 = 3;
	/** 図形区分 99 */
	private static final int FIGURE_99 = 4;
	/** 図形区分 99以外 */
	private static final int FIGURE_NOT_99 = 5;
	/** 図形区分 マイナー 00、11、12、99以外 */
	private static final int FIGURE_MINIOR = 6;
	/** 図形区分 未定義 対応する名称文字列なし */
	private static final int FIGURE_UNDEF = 7;
	/** 図形区分 指定 */
	private static final int FIGURE_SPECIFY = 8;
	
	/** データ種別 すべて */
	private static final int DATA_KIND_ALL = 0;
	/** データ種別 0 */
	private static final int DATA_KIND_0 = 1;
	/** データ種別 1 */
	private static final int DATA_KIND_1 = 2;
	/** データ種別 2 */
	private static final int DATA_KIND_2 = 3;
	/** データ種別 3 */
	private static final int DATA_KIND_3 = 4;
	/** データ種別 4 */
	private static final int DATA_KIND_4 = 5;
	/** データ種別 5 */
	private static final int DATA_KIND_5 = 6;
	/** データ種別 6 */
	private static final int DATA_KIND_6 = 7;

	/** 間断区分 すべて */
	private static final int HIDDEN_ALL = 0;
	/** 間断区分 0 */
	private static final int HIDDEN_0 = 1;
	/** 間断区分 1 */
	private static final int HIDDEN_1 = 2;
	/** 間断区分 その他 0、1以外 */
	private static final int HIDDEN_ELSE = 3;
	
	/** 頂点数 すべて */
	private static final int VERTEX_ALL = 0;
	/** 頂点数 2 */
	private static final int VERTEX_EQUAL_2 = 1;
	/** 頂点数 3以上 */
	private static final int VERTEX_OVER_3 = 2;
	
	/** 長さ すべて */
	private static final int LENGTH_ALL = 0;
	/** 長さ 2D */
	private static final int LENGTH_2D = 1;
	/** 長さ 3D */
	private static final int LENGTH_3D = 2;
	
	/** 面積 すべて */
	private static final int AREA_ALL = 0;
	/** 面積 2D */
	private static final int AREA_2D = 1;
	
	/** 処理 リストアップ 出現順 */
	private static final int PROCESS_LISTUP_SEQUENTIAL = 0;
	/** 処理 リストアップ 長さ順 */
	private static final int PROCESS_LISTUP_LONGER = 1;
	/** 処理 リストアップ 高さ順 */
	private static final int PROCESS_LISTUP_HIGHER = 2;
	/** 処理 削除 */
	private static final int PROCESS_DELETE = 3;
	/** 処理 分類コード変更 */
	private static final int PROCESS_CHANGE_CODE = 4;
	/** 処理 注記の字隔変更 */
	private static final int PROCESS_CHANGE_TEXT_SPACE = 5;
	/** 処理 注記の線号変更 */
	private static final int PROCESS_CHANGE_LINE_SIZE = 6;
	/** 処理 注記変更 変更後注記文字列の角度 正の角度に */
	private static final int PROCESS_ANNOTATION_ANGLE_POSITIVE = 7;
	/** 処理 間断区分を0にする */
	private static final int PROCESS_HIDDEN_0 = 8;
	/** 処理 間断区分を1にする */
	private static final int PROCESS_HIDDEN_1 = 9;
	/** 処理 間断区分を2にする */
	private static final int PROCESS_HIDDEN_2 = 10;
	/** 処理 間断区分を9にする */
	private static final int PROCESS_HIDDEN_9 = 11;
	/** 処理 図形区分変更 */
	private static final int PROCESS_CHANGE_FIGURE = 12;
	/** 処理 実データ区分変更 */
	private static final int PROCESS_CHANGE_REAL_DATA_KIND = 13;
	/** 処理 レコードタイプ E1->E2 */
	private static final int PROCESS_E1_E2 = 14;
	/** 処理 E5->E6 方向要素 */
	private static final int PROCESS_E5_E6 = 15;
	/** 処理 E6->E5 点要素 */
	private static final int PROCESS_E6_E5 = 16;
	/** 処理 E3->E5 点要素 */
	private static final int PROCESS_E3_E5 = 17;
	/** 処理 反転 */
	private static final int PROCESS_REVERSE = 18;
	/** 処理 標高値を10分の1に */
	private static final int PROCESS_ELEVATION01 = 19;
	/** 処理 標高値を10倍に */
	private static final int PROCESS_ELEVATION10 = 20;
	/** 処理 標高注記 3次元化 */
	private static final int PROCESS_ANNOTATION_TO_3D = 21;
	/** 処理 3次元化 -999 */
	private static final int PROCESS_TO_3D_999 = 22;
	/** 処理 2次元化 */
	private static final int PROCESS_TO_2D = 23;
	/** 処理 精度区分(上位桁) */
	private static final int PROCESS_CHANGE_PRECISE_KIND_0 = 24;
	/** 処理 精度区分(下位桁) */
	private static final int PROCESS_CHANGE_PRECISE_KIND_1 = 25;
	/** 処理 取得年月変更 */
	private static final int PROCESS_CHANGE_DATE_GET = 26;
	/** 処理 更新の取得年月変更 */
	private static final int PROCESS_CHANGE_DATE_UPDATE = 27;
	/** 処理 消去の取得年月変更 */
	private static final int PROCESS_CHANGE_DATE_DELETE = 28;
	
	/** 処理 標高値指定 3次元化 */
	private static final int PROCESS_TO_3D_ELEV = 29;
	
	/** 処理 該当要素以外を削除 */
	private static final int PROCESS_SURVIVE = 30;
	
	/**
	 * 構築子
	 * @param menuName メニュー名
	 * @param appMediator アプリケーションmediator
	 */
	public DMQueryCheckAction(String menuName, AppMediator appMediator) {
		// The displayed action name is the menu name followed by an ellipsis, while menuName keeps
		// the bare text used as the title of dialogs, warnings and report lines.
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * Runs on the event thread. It refuses with a help dialog when no DM data is loaded, totals
	 * class-code counts over all DM data, and shows the query dialog. If the user confirms, it
	 * hands all filtering and editing to a new thread so the frame stays responsive while process3
	 * walks every element.
	 */
	public void actionPerformed(ActionEvent e) {
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() <= 0) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMQueryCheckDialog", appMediator.getLandFrame());
			return;
		}
		int size = dmMediatorList.size();
		if (size <= 0) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMQueryCheckDialog", appMediator.getLandFrame());
			return;
		}
		// The three count arrays are indexed directly by class code, so codes are expected to lie
		// in 0..9999. Each DM data set adds its counts into the same arrays through
		// getClassCodeCountElem, which gives totals across all loaded files.
		int[] classCodeCount = new int[10000];
		int[] classCodeCount1 = new int[10000];
		int[] classCodeCount2 = new int[10000];
		int mapLevel = 2500;
		for (int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();
			dmData.getClassCodeCountElem(classCodeCount, classCodeCount1, classCodeCount2);
			// Only the first DM data set's map level reaches the dialog. The initial 2500 is
			// always overwritten on the first pass, because the list is known to be non-empty
			// here.
			if (i == 0) {
				mapLevel = dmData.getMapLevel();
			}
		}
		boolean isDmExtend = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then kept in the field. Later
		// invocations only call initialize with the fresh counts, extension flag and map level
		// before showing it again.
		if (dmQueryCheckDialog == null) {
			dmQueryCheckDialog = new DMQueryCheckDialog(menuName, classCodeCount, classCodeCount1, classCodeCount2,
					isDmExtend, mapLevel, landFrame, appMediator);
			dmQueryCheckDialog.initialize(classCodeCount, classCodeCount1, classCodeCount2, isDmExtend, mapLevel);
			dmQueryCheckDialog.pack();
			dmQueryCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmQueryCheckDialog.initialize(classCodeCount, classCodeCount1, classCodeCount2, isDmExtend, mapLevel);
		}
		// isOK is read right after setVisible(true), so the code expects this call to return only
		// once the user has closed the dialog.
		dmQueryCheckDialog.setVisible(true);
		if (!dmQueryCheckDialog.isOK()) {
			return;
		}
		// Clears the status bar and raises the report panel before the worker thread starts
		// writing start, result and end messages to the report.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// スレッドの開始
		Runnable r = new Runnable() {
			public void run() {
				process0();
			}
		};
		// A plain unnamed thread runs the work. Every dialog value is read from dmQueryCheckDialog
		// inside that thread, after the dialog has been closed.
		Thread th = new Thread(r);
		th.start();
	}
	
	/**
	 * 処理 スレッド
	 */
	private void process0() {
		// Shows the wait cursor for the length of process1 and restores the saved cursor in
		// finally. The finally block also runs when the OutOfMemoryError branch returns early.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1();
		} catch (OutOfMemoryError e) {
			// On memory exhaustion a garbage collection is requested before the warning and
			// separator are reported and the warning dialog is shown, so those calls have memory
			// to work with.
			System.gc();
	    	LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(cursor);
		}
	}
	
	/**
	 * 処理
	 */
	private void process1() {
		// Performance is created before any work, so its report covers process2 as a whole. Start
		// and end messages bracket the run in both the report and the status bar.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");
		// 主処理
		process2();
		performance.report(landReport);
		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(menuName + "終了");
		// The memory summary is written as a separator entry, and then the report view is moved to
		// its last row so the newest output is visible.
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.showReportLastRow();
	}
	
	/**
	 * 主処理
	 */
	private void process2() {
		// One flag per possible class code. The branch for the dialog's class-code mode fills the
		// flags, and process3 keeps an element only if the flag at its class code is true.
		boolean[] inputClassCode = new boolean[10000];
		if (dmQueryCheckDialog.isClassCodeSelect1()) {
			// getSelectedCodes1 marks the chosen codes in the array and returns how many were
			// chosen. With zero selections the run stops with a warning before any element is
			// touched, and the same holds for modes 2 and 3.
			int n = dmQueryCheckDialog.getSelectedCodes1(inputClassCode);
			if (n <= 0) {
				appMediator.showWarningDialog(menuName, "ひとつ以上の分類コード(1)を選択してください");
				return;
			}
		} else if (dmQueryCheckDialog.isClassCodeSelect2()) {
			int n = dmQueryCheckDialog.getSelectedCodes2(inputClassCode);
			if (n <= 0) {
				appMediator.showWarningDialog(menuName, "ひとつ以上の分類コード(2)を選択してください");
				return;
			}
		} else if (dmQueryCheckDialog.isClassCodeSelect3()) {
			int n = dmQueryCheckDialog.getSelectedCodes3(inputClassCode);
			if (n <= 0) {
				appMediator.showWarningDialog(menuName, "ひとつ以上の分類コード(3)を選択してください");
				return;
			}
		} else if (dmQueryCheckDialog.isClassCodeSelect4()) {
			// The fourth mode reads codes from a CSV file. When readCsvFile returns false it has
			// already written a warning or error, so the run simply ends.
			if (!readCsvFile(inputClassCode)) {
				return;
			}
		} else if (dmQueryCheckDialog.isClassCode3D()) {
			// 3次元対象の分類コード
			inputClassCode[2101] = true;
			inputClassCode[5101] = true;
			inputClassCode[5212] = true;
			inputClassCode[5225] = true;
			inputClassCode[5226] = true;
			inputClassCode[5227] = true;
			inputClassCode[6101] = true;
			inputClassCode[6102] = true;
			inputClassCode[6103] = true;
			inputClassCode[6114] = true;
			inputClassCode[7101] = true;
			inputClassCode[7102] = true;
			inputClassCode[7103] = true;
			inputClassCode[7104] = true;
			inputClassCode[7105] = true;
			inputClassCode[7106] = true;
			inputClassCode[7107] = true;
			inputClassCode[7108] = true;
			inputClassCode[7201] = true;
			inputClassCode[7211] = true;
			inputClassCode[7301] = true;
			inputClassCode[7302] = true;
			inputClassCode[7303] = true;
			inputClassCode[7304] = true;
			inputClassCode[7305] = true;
			inputClassCode[7308] = true;
			inputClassCode[7311] = true;
			inputClassCode[7312] = true;
			inputClassCode[7511] = true;
			inputClassCode[7521] = true;
		} else {
			// With no class-code mode selected, all 10000 flags are set, so the class-code filter
			// in process3 lets every element through.
			for (int i = 0; i < 10000; i++) {
				inputClassCode[i] = true;
			}
		}

		// 変更座標リスト
		Vector3d offsetVector = appMediator.getOffsetVector();
		// GeoStateInfo is built with the current offset vector, and GeoStateEdit collects the
		// pre-edit states that process3 and its helpers store; it is created under the menu name.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit stateEdit = new GeoStateEdit(geoStateInfo, menuName);
		// 処理済リスト
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		// checkInfoChecked receives plain and sorted listings, and checkInfoConfirm receives one
		// entry per edited, converted or deleted element. Both are filled only by process3 and the
		// helpers it calls.
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		process3(inputClassCode, checkInfoChecked, checkInfoConfirm, stateEdit);
		
		// When reporting is enabled, the confirm entries are written before the checked ones.
		if (dmQueryCheckDialog.isReport()) {
			LandReport landReport = appMediator.getLandReport();
			checkInfoConfirm.report(landReport);
			checkInfoChecked.report(landReport);
		}
		// Both lists are handed to the application even when they are empty. The confirm panel
		// takes precedence over the checked panel when both have entries, and a redraw is
		// requested only when confirm entries exist, that is when something was changed.
		appMediator.setCheckInfoChecked(checkInfoChecked, menuName);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		if (checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		
		if (checkInfoConfirm.size() > 0) {
			appMediator.updateDraw();
		}
		// undo
		if (!stateEdit.isEmpty()) {
			// The edit is closed and registered as one undoable step only if at least one element
			// stored its state into it. Runs that only list elements leave it empty and add
			// nothing to the undo history.
			stateEdit.end();
			appMediator.addUndoableEdit(stateEdit, false);
		}
	}
	
	/**
	 * 主処理
	 * @param inputClassCode 対象分類コード
	 * @param checkInfoChecked 処理済リスト
	 * @param checkInfoConfirm 処理要確認Info
	 * @param stateEdit 作業編集
	 */
	private void process3(boolean[] inputClassCode, 
		CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm,
		GeoStateEdit stateEdit) {

		// 次元区分 すべて DIMENSION_ALL
		Vector3d offsetVector = appMediator.getOffsetVector();
		// Turns the dialog's one-of-many choices into int codes once, before the loop, so the
		// per-element loop only compares ints. In each group the first check that answers true
		// wins, and with none true the ALL value leaves that group unfiltered. Only the MIN_MAX
		// mode reads the altitude bounds; otherwise they stay 0.0 and are never used.
		int dimensionKind = DIMENSION_ALL;
		double altMin = 0.0;
		double altMax = 0.0;
		if (dmQueryCheckDialog.isDimension3DAll()) {
			dimensionKind = DIMENSION_3D_ALL;
		} else if (dmQueryCheckDialog.isDimension3DZero()) {
			dimensionKind = DIMENSION_3D_ZERO;
		} else if (dmQueryCheckDialog.isDimension3DValid()) {
			dimensionKind = DIMENSION_3D_VALID;
		} else if (dmQueryCheckDialog.isDimension3D999Zero()) {
			dimensionKind = DIMENSION_3D_999_ZERO;
		} else if (dmQueryCheckDialog.isDimension3D999Under()) {
			dimensionKind = DIMENSION_3D_999_UNDER;
		} else if (dmQueryCheckDialog.isDimension3DFlat()) {
			dimensionKind = DIMENSION_3D_FLAT;
		} else if (dmQueryCheckDialog.isDimension3DNonFlat()) {
			dimensionKind = DIMENSION_3D_NON_FLAT;
		} else if (dmQueryCheckDialog.isDimension2D()) {
			dimensionKind = DIMENSION_2D;
		} else if (dmQueryCheckDialog.isDimension3DMinMax()) {
			dimensionKind = DIMENSION_3D_MIN_MAX;
			altMin = dmQueryCheckDialog.getAltitudeMin();
			altMax = dmQueryCheckDialog.getAltitudeMax();
		}
		// 図形区分 すべて FIGURE_ALL
		int figureKind = FIGURE_ALL;
		// figureKindSpecify holds the exact figure kind for FIGURE_SPECIFY. The other FIGURE_
		// codes are selector numbers, not figure values: FIGURE_11 is 2 but tests figure == 11.
		int figureKindSpecify = 0;
		if (dmQueryCheckDialog.isFigure00()) {
			figureKind = FIGURE_00;
		} else if (dmQueryCheckDialog.isFigure11()) {
			figureKind = FIGURE_11;
		} else if (dmQueryCheckDialog.isFigure12()) {
			figureKind = FIGURE_12;
		} else if (dmQueryCheckDialog.isFigure99()) {
			figureKind = FIGURE_99;
		} else if (dmQueryCheckDialog.isFigureNot99()) {
			figureKind = FIGURE_NOT_99;
		} else if (dmQueryCheckDialog.isFigureMinior()) {
			figureKind = FIGURE_MINIOR;
		} else if (dmQueryCheckDialog.isFigureUndef()) {
			figureKind = FIGURE_UNDEF;
		} else if (dmQueryCheckDialog.isFigureSpecify()) {
			figureKind = FIGURE_SPECIFY;
			figureKindSpecify = dmQueryCheckDialog.getFigureSpecify();
		}
		// データ種別 すべて DATA_KIND_ALL
		int dataKind = DATA_KIND_ALL;
		// Each DATA_KIND_n constant is n + 1, so 0 can mean all. The loop maps it back, so
		// DATA_KIND_3, whose value is 4, keeps the elements whose real data kind is 3.
		if (dmQueryCheckDialog.isDataKind0()) {
			dataKind = DATA_KIND_0;
		} else if (dmQueryCheckDialog.isDataKind1()) {
			dataKind = DATA_KIND_1;
		} else if (dmQueryCheckDialog.isDataKind2()) {
			dataKind = DATA_KIND_2;
		} else if (dmQueryCheckDialog.isDataKind3()) {
			dataKind = DATA_KIND_3;
		} else if (dmQueryCheckDialog.isDataKind4()) {
			dataKind = DATA_KIND_4;
		} else if (dmQueryCheckDialog.isDataKind5()) {
			dataKind = DATA_KIND_5;
		} else if (dmQueryCheckDialog.isDataKind6()) {
			dataKind = DATA_KIND_6;
		}
		// 間断区分  すべて HIDDEN_ALL
		int hiddenKind = HIDDEN_ALL;
		// HIDDEN_ELSE keeps every element whose hidden kind is neither 0 nor 1, such as 2 or 9.
		if (dmQueryCheckDialog.isHidden0()) {
			hiddenKind = HIDDEN_0;
		} else if (dmQueryCheckDialog.isHidden1()) {
			hiddenKind = HIDDEN_1;
		} else if (dmQueryCheckDialog.isHiddenElse()) {
			hiddenKind = HIDDEN_ELSE;
		}

		// 頂点数 VERTEX_ALL;
		int vertexKind = VERTEX_ALL;
		// Vertex-count filters only affect polylines; elements of other types pass them unchanged.
		if (dmQueryCheckDialog.isVertexEqual2()) {
			vertexKind = VERTEX_EQUAL_2;
		} else if (dmQueryCheckDialog.isVertexOver3()) {
			vertexKind = VERTEX_OVER_3;
		}

		// 長さ LENGTH_ALL;
		double lengthMin = 0.0;
		// The bounds are read only when a length mode is selected, and the loop tests them
		// inclusively at both ends.
		double lengthMax = 0.0;
		int lengthKind = LENGTH_ALL;
		if (dmQueryCheckDialog.isLength2D()) {
			lengthKind = LENGTH_2D;
			lengthMin = dmQueryCheckDialog.getLengthMin();
			lengthMax = dmQueryCheckDialog.getLengthMax();
		} else if (dmQueryCheckDialog.isLength3D()) {
			lengthKind = LENGTH_3D;
			lengthMin = dmQueryCheckDialog.getLengthMin();
			lengthMax = dmQueryCheckDialog.getLengthMax();
		}

		// 面積 AREA_ALL;
		double areaMax = 0.0;
		// Area has only an upper bound, and the loop tests it strictly, so an area exactly equal
		// to areaMax is rejected.
		int areaKind = AREA_ALL;
		if (dmQueryCheckDialog.isArea2D()) {
			areaKind = AREA_2D;
			areaMax = dmQueryCheckDialog.getAreaMax();
		}
		
		// The eight record-type flags are independent checkboxes, unlike the groups above. An
		// element of type n is kept only if the En flag is set, so clearing all eight matches
		// nothing.
		boolean isInitTermSame = dmQueryCheckDialog.isInitTermSame();
		boolean isDataTypeE1 = dmQueryCheckDialog.isDataTypeE1();
		boolean isDataTypeE2 = dmQueryCheckDialog.isDataTypeE2();
		boolean isDataTypeE3 = dmQueryCheckDialog.isDataTypeE3();
		boolean isDataTypeE4 = dmQueryCheckDialog.isDataTypeE4();
		boolean isDataTypeE5 = dmQueryCheckDialog.isDataTypeE5();
		boolean isDataTypeE6 = dmQueryCheckDialog.isDataTypeE6();
		boolean isDataTypeE7 = dmQueryCheckDialog.isDataTypeE7();
		boolean isDataTypeE8 = dmQueryCheckDialog.isDataTypeE8();
		boolean isPreciseKind0 = dmQueryCheckDialog.isPreciseKind0();
		// Precision and date criteria are read only when their filter is enabled. Otherwise they
		// stay 0 or empty and the loop never compares them.
		int preciseKind0 = (isPreciseKind0) ? dmQueryCheckDialog.getPreciseKind0() : 0;
		boolean isPreciseKind1 = dmQueryCheckDialog.isPreciseKind1();
		int preciseKind1 = (isPreciseKind1) ? dmQueryCheckDialog.getPreciseKind1() : 0;
		boolean isDateGet = dmQueryCheckDialog.isDateGet();
		String dateGet = (isDateGet) ? dmQueryCheckDialog.getDateGet() : "";
		// Spaces are stripped from the requested dates so that they can be compared with element
		// dates stripped the same way inside the loop.
		dateGet = StringUtil.removeSpace(dateGet);
		boolean isDateUpdate = dmQueryCheckDialog.isDateUpdate();
		String dateUpdate = (isDateUpdate) ? dmQueryCheckDialog.getDateUpdate() : "";
		dateUpdate = StringUtil.removeSpace(dateUpdate);
		boolean isDateDelete = dmQueryCheckDialog.isDateDelete();
		String dateDelete = (isDateDelete) ? dmQueryCheckDialog.getDateDelete() : "";
		dateDelete = StringUtil.removeSpace(dateDelete);

		boolean isAnnotationDecimal = dmQueryCheckDialog.isAnnotationDecimalOne(); // 注記少数点以下桁数チェック
		boolean isDateDeleteDefined = dmQueryCheckDialog.isDateDeleteDefined(); // 消去の年月が定義されている
		boolean isGetMonthMinMax = dmQueryCheckDialog.isGetMonthMinMax(); // 取得月範囲
		// getYearMonth turns both month bounds into comparable numbers. The same conversion is
		// applied later to each element's acquisition date.
		int monthMin = (isGetMonthMinMax) ? 
			StringUtil.getYearMonth(dmQueryCheckDialog.getGetMonthMin()) : 0;
		int monthMax = (isGetMonthMinMax) ?
			StringUtil.getYearMonth(dmQueryCheckDialog.getGetMonthMax()) : 0;
		boolean isRecogNumber = dmQueryCheckDialog.isRecogNumber(); // 要素識別番号
		boolean isHasDiffElev = dmQueryCheckDialog.isHasDiffElev(); // 線要素に異なるZ値をもつ点が存在
		boolean isSameElevation = dmQueryCheckDialog.isSameElevation(); // ポリラインが3Dで同一標高値だけで構成
		// The identification number is read only when that filter is enabled and is compared with
		// the element's number after StringUtil.parseInt.
		int recogNumber = (isRecogNumber) ? dmQueryCheckDialog.getRecogNumber() : 0;

		boolean isAnnotationVirtical = dmQueryCheckDialog.isAnnotationVirtical(); // 注記縦書き(E7)
		boolean isAnnotationString0 = dmQueryCheckDialog.isAnnotationString0(); // 注記文字列完全一致
		// The annotation strings and the text height are always read, but the loop uses them only
		// when their own flag is set.
		String annotationString0 = dmQueryCheckDialog.getAnnotationString0();
		boolean isAnnotationString1 = dmQueryCheckDialog.isAnnotationString1(); // 注記文字列部分一致
		String annotationString1 = dmQueryCheckDialog.getAnnotationString1();
		boolean isAnnotationHeight = dmQueryCheckDialog.isAnnotationHeight(); // 注記文字高
		int annotationHeight = dmQueryCheckDialog.getAnnotationHeight();
		
		// The process defaults to listing in scan order. Each edit's parameter is read only for
		// the chosen process, and exactly one process is active per run.
		int process = PROCESS_LISTUP_SEQUENTIAL;
		int changeCode = 0;
		int changeFigureKind = 0;
		int changeRealDataKind = 0;
		int changePreciseKind0 = 0;
		int changePreciseKind1 = 0;
		int changeTextSpace = 0;
		int changeLineSize = 0;
		String changeDateGet = "";
		String changeDateUpdate = "";
		String changeDateDelete = "";
		double to3DElev = 0.0;
		if (dmQueryCheckDialog.isProcessListupLonger()) {
			process = PROCESS_LISTUP_LONGER;
		} else if (dmQueryCheckDialog.isProcessListupHigh()) {
			process = PROCESS_LISTUP_HIGHER;
		} else if (dmQueryCheckDialog.isProcessChangeCode()) {
			process = PROCESS_CHANGE_CODE;
			changeCode = dmQueryCheckDialog.getChangeCode();
		} else if (dmQueryCheckDialog.isProcessChangeTextSpace()) {
			process = PROCESS_CHANGE_TEXT_SPACE;
			changeTextSpace = dmQueryCheckDialog.getChangeTextSpace();
		} else if (dmQueryCheckDialog.isProcessChangeLineSize()) {
			process = PROCESS_CHANGE_LINE_SIZE;
			changeLineSize = dmQueryCheckDialog.getChangeLineSize();
		} else if (dmQueryCheckDialog.isProcessAnnotationAnglePositive()) {
			process = PROCESS_ANNOTATION_ANGLE_POSITIVE;
		} else if (dmQueryCheckDialog.isProcessHidden0()) {
			process = PROCESS_HIDDEN_0;
		} else if (dmQueryCheckDialog.isProcessHidden1()) {
			process = PROCESS_HIDDEN_1;
		} else if (dmQueryCheckDialog.isProcessHidden2()) {
			process = PROCESS_HIDDEN_2;
		} else if (dmQueryCheckDialog.isProcessHidden9()) {
			process = PROCESS_HIDDEN_9;
		} else if (dmQueryCheckDialog.isProcessChangeFigure()) {
			process = PROCESS_CHANGE_FIGURE;
			changeFigureKind = dmQueryCheckDialog.getChangeFigure();
		} else if (dmQueryCheckDialog.isProcessChangeRealDataKind()) {
			process = PROCESS_CHANGE_REAL_DATA_KIND;
			changeRealDataKind = dmQueryCheckDialog.getChangeRealDataKind();
		} else if (dmQueryCheckDialog.isProcessPreciseKind0()) {
			process = PROCESS_CHANGE_PRECISE_KIND_0;
			changePreciseKind0 = dmQueryCheckDialog.getChangePreciseKind0();
		} else if (dmQueryCheckDialog.isProcessPreciseKind1()) {
			process = PROCESS_CHANGE_PRECISE_KIND_1;
			changePreciseKind1 = dmQueryCheckDialog.getChangePreciseKind1();
		} else if (dmQueryCheckDialog.isProcessDateGet()) {
			process = PROCESS_CHANGE_DATE_GET;
			changeDateGet = dmQueryCheckDialog.getChangeDateGet();
		} else if (dmQueryCheckDialog.isProcessDateUpdate()) {
			process = PROCESS_CHANGE_DATE_UPDATE;
			changeDateUpdate = dmQueryCheckDialog.getChangeDateUpdate();
		} else if (dmQueryCheckDialog.isProcessDateDelete()) {
			process = PROCESS_CHANGE_DATE_DELETE;
			changeDateDelete = dmQueryCheckDialog.getChangeDateDelete();
		} else if (dmQueryCheckDialog.isProcessE1E2()) {
			process = PROCESS_E1_E2;
		} else if (dmQueryCheckDialog.isProcessE5E6()) {
			process = PROCESS_E5_E6;
		} else if (dmQueryCheckDialog.isProcessE6E5()) {
			process = PROCESS_E6_E5;
		} else if (dmQueryCheckDialog.isProcessE3E5()) {
			process = PROCESS_E3_E5;
		} else if (dmQueryCheckDialog.isProcessReverse()) {
			process = PROCESS_REVERSE;
		} else if (dmQueryCheckDialog.isProcessElevation01()) {
			process = PROCESS_ELEVATION01;
		} else if (dmQueryCheckDialog.isProcessElevation10()) {
			process = PROCESS_ELEVATION10;
		} else if (dmQueryCheckDialog.isProcessAnnotationTo3D()) {
			process = PROCESS_ANNOTATION_TO_3D;
		} else if (dmQueryCheckDialog.isProcessTo3D999()) {
			process = PROCESS_TO_3D_999;
		} else if (dmQueryCheckDialog.isProcessTo2D()) {
			process = PROCESS_TO_2D;
		} else if (dmQueryCheckDialog.isProcessTo3DElev()) {
			process = PROCESS_TO_3D_ELEV;
			to3DElev = dmQueryCheckDialog.getTo3DElev();
		} else if (dmQueryCheckDialog.isProcessDelete()) {
			process = PROCESS_DELETE;
		} else if (dmQueryCheckDialog.isProcessSurvive()) {
			process = PROCESS_SURVIVE;
		}
		
		// Matches for the two sorted listing modes are buffered here. Their numbering and report
		// lines are produced only after every DM data set has been scanned.
		ArrayList dataSetListLong = new ArrayList(1000);
		ArrayList dataSetListHigh = new ArrayList(1000);
		double elevation = 0.0;
		// DM Loop
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int mediatorSize = dmMediatorList.size();
		int allElementerSize = 0;
		// consecutiveNumber is reset once per run, not per file, so numbering continues across DM
		// data sets. It advances only for elements that pass every filter and have a reference
		// point.
		consecutiveNumber = 0;
		for (int i = 0; i < mediatorSize; i++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();
			// Elements are visited in the order of the array returned by getElementArray, and
			// sequential listing keeps that order.
			String fileName = dmData.getFileName();
			Object[] objs = dmData.getElementArray();

			// 要素 Loop
			for (int j = 0; j < objs.length; j++) {
				DMElem dmElem = (DMElem) objs[j];
				
				// 該当要素以外を削除
				if (process == PROCESS_SURVIVE) {
					// For the survive process, each element's flag is cleared before any filter
					// runs. Elements rejected by a filter therefore stay unflagged and are deleted
					// by processSurvive once this file's loop ends.
					dmElem.setFlagSurvive(false);
				}
				
				// The class code indexes the flag table built in process2. This is the first
				// filter, so elements outside the selection are dropped before any other test
				// runs.
				boolean isClassCode = inputClassCode[dmElem.getClassCode()];
				if (!isClassCode) continue;
				// 図形区分
				int figure = dmElem.getFigureKind();
				// FIGURE_UNDEF keeps the elements whose figure kind has no label in DMInfo,
				// meaning a null or empty name. FIGURE_MINIOR keeps every kind other than 0, 11,
				// 12 and 99.
				switch (figureKind) {
				case FIGURE_00: if (figure != 0) continue; break;
				case FIGURE_11: if (figure != 11) continue; break;
				case FIGURE_12: if (figure != 12) continue; break;
				case FIGURE_99: if (figure != 99) continue; break;
				case FIGURE_NOT_99: if (figure == 99) continue; break;
				case FIGURE_MINIOR:
					if (figure == 0 || figure == 11 || figure == 12 || figure == 99) continue;
					break;
				case FIGURE_UNDEF:
					String figureLabel = DMInfo.getFigureName(figure);
					if (figureLabel != null && figureLabel.length() > 0) continue;
					break;
				case FIGURE_SPECIFY:
					if (figure != figureKindSpecify) continue;
					break;
				default: break;
				}
				// データ種別
				int realDataKind = dmElem.getRealDataKindInt();
				// With DATA_KIND_0 selected (value 1), an element whose real data kind is 0 passes
				// and one whose kind is 2 is skipped.
				switch (dataKind) {
				case DATA_KIND_0: if (realDataKind != 0) continue; break;
				case DATA_KIND_1: if (realDataKind != 1) continue; break;
				case DATA_KIND_2: if (realDataKind != 2) continue; break;
				case DATA_KIND_3: if (realDataKind != 3) continue; break;
				case DATA_KIND_4: if (realDataKind != 4) continue; break;
				case DATA_KIND_5: if (realDataKind != 5) continue; break;
				case DATA_KIND_6: if (realDataKind != 6) continue; break;
				default: break;
				}
				int hiddenKindObj = dmElem.getHiddenKind();
				switch (hiddenKind) {
				case HIDDEN_0: if (hiddenKindObj != 0) continue; break;
				case HIDDEN_1: if (hiddenKindObj != 1) continue; break;
				case HIDDEN_ELSE:
					if (hiddenKindObj == 0 || hiddenKindObj == 1) continue;
					break;
				default: break;
				}
				// 次元
				switch (dimensionKind) {
				// 2D keeps non-3D elements and 3D_ALL keeps 3D ones. Every other dimension mode
				// first requires is3D and then tests elevation values.
				case DIMENSION_2D:
					if (dmElem.is3D()) continue;
					break;
				case DIMENSION_3D_ALL:
					if (!dmElem.is3D()) continue;
					break;
				case DIMENSION_3D_ZERO:
					// 0m の3Dポリライン、0m の3Dタプル
					if (!dmElem.is3D()) continue;
					// Zero mode accepts only polylines that report zero elevation and tuples whose
					// Z is exactly 0.0. Any other 3D element type is skipped.
					if (dmElem instanceof DMPolyline) {
						if (!((DMPolyline)dmElem).isZeroElevation()) continue;
					} else if (dmElem instanceof DMTuple) {
						double z = ((DMTuple)dmElem).getCoordZ();
						if (z != 0.0) continue;
					} else {
						continue;
					}
					break;
				case DIMENSION_3D_VALID:
				case DIMENSION_3D_999_UNDER:
					if (!dmElem.is3D()) continue;
					// elevation defaults to -999.0, so a 3D element that is neither a polyline nor
					// a tuple fails VALID and passes 999_UNDER. A polyline is judged only by its
					// first Z: [12.0, -999.0] counts as valid, while [-999.0, 12.0] counts as
					// under.
					elevation = -999.0;
					if (dmElem instanceof DMPolyline) {
						elevation = ((DMPolyline)dmElem).getFirstZ();
					} else if (dmElem instanceof DMTuple) {
						elevation = ((DMTuple)dmElem).getCoordZ();
					}
					if ((dimensionKind == DIMENSION_3D_VALID && elevation <= -999.0)
						|| (dimensionKind == DIMENSION_3D_999_UNDER && elevation > -999.0)) {
						continue;
					}
					break;
				case DIMENSION_3D_999_ZERO:
					// 標高値がすべて-999を超え0m未満の3Dポリライン、3Dタプル
					if (!dmElem.is3D()) continue;
					// Every vertex must lie strictly between -999 and 0. [-5.0, -0.5] passes,
					// while [-5.0, 0.0] fails at the second vertex; 3D elements of other types
					// pass this mode.
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int n = dmPolyline.getCount();
						double[] zArray = dmPolyline.getZ();
						boolean all999_0 = true;
						for (int k = 0; k < n; k++) {
							if (-999.0 < zArray[k] && 0.0 > zArray[k]) {
							} else {
								all999_0 = false;
								break;
							}
						}
						if (!all999_0) continue;
					} else if (dmElem instanceof DMTuple) {
						double z = ((DMTuple)dmElem).getCoordZ();
						if (!(-999.0 < z && 0.0 > z)) continue;
					}
					break;
				case DIMENSION_3D_MIN_MAX:
					if (!dmElem.is3D()) continue;
					// The range is inclusive and every vertex must lie in it. With altMin 10 and
					// altMax 20, [10.0, 15.0, 20.0] passes and [10.0, 25.0] fails; a 3D element
					// that is neither a polyline nor a tuple passes.
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int n = dmPolyline.getCount();
						double[] zArray = dmPolyline.getZ();
						boolean equalMinMax = true;
						for (int k = 0; k < n; k++) {
							if (altMin <= zArray[k] && zArray[k] <= altMax) {
							} else {
								equalMinMax = false;
								break;
							}
						}
						if (!equalMinMax) continue;
					} else if (dmElem instanceof DMTuple) {
						double z = ((DMTuple)dmElem).getCoordZ();
						if (!(altMin <= z && z <= altMax)) continue;
					}
					break;
				case DIMENSION_3D_FLAT:
				case DIMENSION_3D_NON_FLAT:
					if (!dmElem.is3D()) continue;
					// Flat and non-flat apply only to 3D polylines with defined elevation, and
					// isSameZ decides flatness. Every other element type is skipped in both modes.
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						if (dmPolyline.isUndefElevation()) continue;
						boolean flat = dmPolyline.isSameZ();
						if ((flat && dimensionKind == DIMENSION_3D_NON_FLAT) ||
								(!flat && dimensionKind == DIMENSION_3D_FLAT)) {
							continue;
						}
					} else {
						continue;
					}
					break;
				default: break;
				}
				// Record type n maps to checkbox En. Type 7 elements are cast to DMAnnotation and
				// must also pass up to four annotation tests. Any type outside 1..8 is logged
				// through Chk and skipped.
				switch (dmElem.getRecordType()) {
				case 1: if (!isDataTypeE1) continue; break;
				case 2: if (!isDataTypeE2) continue; break;
				case 3: if (!isDataTypeE3) continue; break;
				case 4: if (!isDataTypeE4) continue; break;
				case 5: if (!isDataTypeE5) continue; break;
				case 6: if (!isDataTypeE6) continue; break;
				case 7:
					if (!isDataTypeE7) continue;
					// Keeps only annotation text that StringUtil.isFloatNumberWithDot accepts and
					// whose decimal place count from getDecimalPlace is exactly 1.
					if (isAnnotationDecimal) {
						String anno = ((DMAnnotation) dmElem).getAnnotation();
						if (!StringUtil.isFloatNumberWithDot(anno) || StringUtil.getDecimalPlace(anno) != 1) {
							continue;
						}
					}
					if (isAnnotationVirtical && !((DMAnnotation) dmElem).isTategaki()) {
						continue;
					}
					// When both the annotation and the search text are non-empty they must be
					// equal. Otherwise the element passes only if both are null or empty, so an
					// empty search text selects annotations with no text.
					if (isAnnotationString0) {
						String anno = ((DMAnnotation) dmElem).getAnnotation();
						if (anno != null && anno.length() > 0 && annotationString0 != null && annotationString0.length() > 0) {
							if (anno.compareTo(annotationString0) != 0) continue;
						} else {
							if ((anno != null && anno.length() != 0) || (annotationString0 != null && annotationString0.length() != 0)) {
								continue;
							}
						}
					}
					// Needs both strings non-empty and the annotation to contain
					// annotationString1, so an empty search text matches nothing. Short-circuit
					// evaluation keeps indexOf from running on a null annotation.
					if (isAnnotationString1) {
						String anno = ((DMAnnotation) dmElem).getAnnotation();
						if (!(anno != null && anno.length() > 0 && annotationString1 != null && annotationString1.length() > 0)
							|| anno.indexOf(annotationString1) < 0) { 
							continue;
						}
					}
					// The text height must equal the requested value exactly.
					if (isAnnotationHeight) {
						if (((DMAnnotation) dmElem).getTextHeight() != annotationHeight) {
							continue;
						}
					}
				break;
				case 8: if (!isDataTypeE8) continue; break;
				default:
					Chk.wrt("DMQueryCheckAction::process3 record type=" + dmElem.getRecordType());
					continue;
				}
				// Each precision digit is compared only when its own checkbox is set, and a
				// mismatch in either digit skips the element.
				if ((isPreciseKind0 && dmElem.getPreciseKind0() != preciseKind0) ||
					(isPreciseKind1 && dmElem.getPreciseKind1() != preciseKind1)) {
					continue;
				}
				// Dates are compared as space-stripped strings. A non-empty element date must
				// equal the requested date, and an empty element date passes only when the
				// requested date is empty too. The update and delete blocks below follow the same
				// rule.
				if (isDateGet) {
					String date = StringUtil.removeSpace(dmElem.getDateGet());
					if (date != null && date.length() != 0) {
						if (dateGet == null || dateGet.length() == 0 || date.compareTo(dateGet) != 0) continue;
					} else if ((dateGet != null && dateGet.length() != 0)) {
						continue;
					}
				}
				if (isDateUpdate) {
					String date = StringUtil.removeSpace(dmElem.getDateUpdate());
					if (date != null && date.length() != 0) {
						if (dateUpdate == null || dateUpdate.length() == 0 || date.compareTo(dateUpdate) != 0) continue;
					} else if ((dateUpdate != null && dateUpdate.length() != 0)) {
						continue;
					}
				}
				if (isDateDelete) {
					String date = StringUtil.removeSpace(dmElem.getDateDelete());
					if (date != null && date.length() != 0) {
						if (dateDelete == null || dateDelete.length() == 0 || date.compareTo(dateDelete) != 0) continue;
					} else if ((dateDelete != null && dateDelete.length() != 0)) {
						continue;
					}
				}
				// 消去の年月が定義されている
				if (isDateDeleteDefined) {
					// A delete date made only of spaces and '0' characters, such as "  00", counts
					// as undefined and the element is skipped. A null date is not rejected by this
					// test.
					String date = dmElem.getDateDelete();
					if (date != null) {
						int n = date.length();
						boolean undefined = true;
						for (int k = 0; k < n; k++) {
							char c = date.charAt(k);
							if (c != ' ' && c != '0') {
								undefined = false;
								break;
							}
						}
						if (undefined) continue;
					}
				}
				// 取得月範囲
				if (isGetMonthMinMax) {
					// Elements with no acquisition date, meaning null, all zeros or all spaces,
					// are skipped, and the month range is inclusive.
					String getDate = dmElem.getDateGet();
					if (getDate == null || StringUtil.isAllZero(getDate) || StringUtil.isAllSpace(getDate)) {
						continue;
					}
					// The catch is empty, so if the format check or the conversion throws
					// WarningException, the element skips the range test and stays selected.
					try {
						// 年月の書式チェック
						StringUtil.isYearMonth(getDate);
						int monthNumber = StringUtil.getYearMonth(getDate);
						if (monthNumber < monthMin || monthMax < monthNumber) {
							continue;
						}
					} catch (WarningException e) {
					}
				}
				// 頂点数
				switch (vertexKind) {
				case VERTEX_EQUAL_2:
					if ((dmElem instanceof DMPolyline) && (((DMPolyline) dmElem).getCount() != 2)) {
						continue;
					}
					break;
				case VERTEX_OVER_3:
					if ((dmElem instanceof DMPolyline) && (((DMPolyline) dmElem).getCount() < 3)) {
						continue;
					}
					break;
				default:
					break;
				}
				// length, area and the message fragments are reset for each element. The fragments
				// are appended to every report line written for that element.
				double length = 0.0;
				double area = 0.0;
				String messageLength = "";
				// 長さ
				switch (lengthKind) {
				// With bounds 10 to 20, a polyline whose 2D length is 15.0 passes and gets a
				// length suffix formatted with DIGIT_LENGTH, while 25.0 is skipped. Non-polylines
				// pass with no suffix, and the 3D case works the same way with getLength3D.
				case LENGTH_2D:
					if (dmElem instanceof DMPolyline) {
						length = ((DMPolyline)dmElem).getLength2D();
						if (lengthMin <= length && length <= lengthMax) {
						} else { 
							continue;
						}
						messageLength = " 長さ(2D)=" + Fmt.fmt(length, DIGIT_LENGTH);
					}
					break;
				case LENGTH_3D:
					if (dmElem instanceof DMPolyline) {
						length = ((DMPolyline) dmElem).getLength3D();
						if (lengthMin <= length && length <= lengthMax) {
						} else {
							continue;
						}
						messageLength = " 長さ(3D)=" + Fmt.fmt(length, DIGIT_LENGTH);
					}
					break;
				default: break;
				}
				String messageArea = "";
				// 面積
				switch (areaKind) {
				// Area is taken only for polylines that are closed in 2D or have at most three
				// vertices; other polylines are skipped and non-polylines pass. Math.abs discards
				// any sign getArea2D returns before the strict comparison with areaMax.
				case AREA_2D:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline)dmElem;
						if (dmPolyline.isClosed2D() || dmPolyline.getCount() <= 3) {
							area = Math.abs(((DMPolyline)dmElem).getArea2D());
							if (area < areaMax) {
							} else {
								Chk.wrt("DMQueryCheckAction::process3 area2D=" + area);
								continue;
							}
							messageArea = " 面積(2D)=" + Fmt.fmt(area, DIGIT_AREA);
						} else {
							continue;
						}
					}
					break;
				default: break;
				}
				// Non-polylines pass, and polylines must report isClosed.
				if (isInitTermSame && (dmElem instanceof DMPolyline)) {
					DMPolyline dmPolyline = (DMPolyline) dmElem; 
					if (!dmPolyline.isClosed()) continue;
				}
				String messageRecogNumber = "";
				if (isRecogNumber) {
					// The element's identification string is parsed with StringUtil.parseInt and
					// must equal the requested number, which is then shown in the report suffix.
					int tempRecogNumber = StringUtil.parseInt(dmElem.getRecogNumber());
					if (tempRecogNumber != recogNumber) {
						continue;
					}
					messageRecogNumber = " 要素識別番号=" + recogNumber;
				}
				String messageDiffElev = "";
				if (isHasDiffElev) {
					// Keeps only polylines with at least two vertices where some Z differs from
					// the first; everything else, including non-polylines, is skipped. The message
					// names the first differing vertex by 1-based index, so Z values [10, 10, 12]
					// name vertex 1 and vertex 3.
					boolean hasSameDiffElev = true;
					if (dmElem instanceof DMPolyline) {
						DMPolyline polyline = (DMPolyline) dmElem;
						int n = polyline.getCount();
						if (n >= 2) {
							double[] zArray = polyline.getZ();
							for (int k = 1; k < n; k++) {
								if (zArray[k] != zArray[0]) {
									hasSameDiffElev = false;
									messageDiffElev = " 異なるZ値 例 1点目=" + Fmt.fmt(zArray[0], DIGIT_ELEV) + " " 
										+ (k + 1) + "点目=" + Fmt.fmt(zArray[k], DIGIT_ELEV);
									break;
								}
							}
						}
					}
					if (hasSameDiffElev) continue;
				}
				if (isSameElevation) {
					// Polylines must be 3D with identical Z values, and other element types pass.
					if (dmElem instanceof DMPolyline) {
						DMPolyline polyline = (DMPolyline) dmElem;
						if (polyline.is3D() && polyline.isSameZ()) {
						} else { 
							continue;
						}
					}
				}
				// A second check on the chosen process. Elements already in the target state are
				// skipped, so they are neither counted nor reported, and conversions keep only
				// their source element type. For example, changing the class code to 1234 skips
				// elements that already have 1234.
				switch (process) {
				case PROCESS_CHANGE_CODE:
					if (dmElem.getClassCode() == changeCode) continue;
					break;
				case PROCESS_CHANGE_TEXT_SPACE:
					if (dmElem instanceof DMAnnotation) {
						if (((DMAnnotation)dmElem).getTextSpace() == changeTextSpace) continue;
					}
					break;
				case PROCESS_CHANGE_LINE_SIZE:
					if (dmElem instanceof DMAnnotation) {
						if (((DMAnnotation)dmElem).getLineSize() == changeLineSize) continue;
					}
					break;
				case PROCESS_ANNOTATION_ANGLE_POSITIVE:
					if (dmElem instanceof DMAnnotation) {
						if (((DMAnnotation)dmElem).getDirectionDegree() >= 0) continue;
					}
					break;
				case PROCESS_HIDDEN_0:
					if (dmElem.getHiddenKind() == 0) continue;
					break;
				case PROCESS_HIDDEN_1:
					if (dmElem.getHiddenKind() == 1) continue;
					break;
				case PROCESS_HIDDEN_2:
					if (dmElem.getHiddenKind() == 2) continue;
					break;
				case PROCESS_HIDDEN_9:
					if (dmElem.getHiddenKind() == 9) continue;
					break;
				case PROCESS_CHANGE_FIGURE:
					if (dmElem.getFigureKind() == changeFigureKind) continue;
					break;
				case PROCESS_CHANGE_REAL_DATA_KIND:
					if (dmElem.getRealDataKindInt() == changeRealDataKind) continue;
					break;
				case PROCESS_E1_E2:
					if (!(dmElem instanceof DMPolyline) || dmElem.getRecordType() != 1) {
						continue;
					}
					break;
				case PROCESS_E5_E6: if (!(dmElem instanceof DMPoint)) continue; break;
				case PROCESS_E6_E5: if (!(dmElem instanceof DMDirection)) continue; break;
				case PROCESS_E3_E5: if (!(dmElem instanceof DMArc)) continue; break;
				case PROCESS_REVERSE: if (!(dmElem instanceof DMPolyline)) continue; break;
				case PROCESS_ANNOTATION_TO_3D: if (!(dmElem instanceof DMAnnotation)) continue; break;
				case PROCESS_CHANGE_PRECISE_KIND_0:
					if (dmElem.getPreciseKind0() == changePreciseKind0) continue;
					break;
				case PROCESS_CHANGE_PRECISE_KIND_1:
					if (dmElem.getPreciseKind1() ==  changePreciseKind1) continue;
					break;
				case PROCESS_CHANGE_DATE_GET:
					if (dmElem.getDateGet().compareTo(changeDateGet) == 0) continue;
					break;
				case PROCESS_CHANGE_DATE_UPDATE:
					if (dmElem.getDateUpdate().compareTo(changeDateUpdate) == 0) continue;
					break;
				case PROCESS_CHANGE_DATE_DELETE:
					if (dmElem.getDateDelete().compareTo(changeDateDelete) == 0) continue;
					break;
				default: break;
				}
				// The reference point locates the element in report entries. Polylines use
				// getReferPoint(true) and tuples their own coordinates; any other element type is
				// logged and skipped before it is numbered.
				Point3d point3d = null;
				if (dmElem instanceof DMPolyline) {
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					point3d = dmPolyline.getReferPoint(true);
				} else if (dmElem instanceof DMTuple) {
					DMTuple dmTuple = (DMTuple)dmElem;
					point3d = new Point3d(
						dmTuple.getCoordX(),
						dmTuple.getCoordY(),
						dmTuple.getCoordZ());
				} else {
					Chk.wrt("DMQueryCheckAction::process3 not yet element");
					continue;
				}
				// Numbered only after every filter has passed. The conversion helpers read this
				// field, and processE6E5 and processE3E5 advance it again.
				consecutiveNumber++;
				// Each editing branch stores the element's prior state into stateEdit before
				// changing it, so the undo step can restore it. The sorted listing modes only
				// buffer the element here.
				switch (process) {
				case PROCESS_LISTUP_LONGER:
					dataSetListLong.add(
						new DataSetLong(dmElem, point3d, messageLength, messageArea, messageRecogNumber, messageDiffElev));
					break;
				case PROCESS_LISTUP_HIGHER:
					dataSetListHigh.add(
						new DataSetHigh(dmElem, point3d, messageLength, messageArea, messageRecogNumber, messageDiffElev));
					break;
				// Deletion only marks the element. The confirm entry is built before the mark, so
				// its message describes the element as it was.
				case PROCESS_DELETE:
					checkInfoConfirm.addInfo(
						"(" + consecutiveNumber + ") " + fileName
						+ " 削除 " + DMInfo.getMessage(dmElem, false)
						+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
						+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
						dmElem, point3d);
					dmElem.storeState(stateEdit.getPreState());
					dmElem.setDeleted(true);
					break;
				case PROCESS_CHANGE_CODE:
					checkInfoConfirm.addInfo(
						"(" + consecutiveNumber + ") " + fileName
						+ " 分類コード変更 " + changeCode
						+ " " + DMInfo.getMessage(dmElem, false)
						+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
						+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
						dmElem, point3d);
					// Points and directions need their symbol shapes re-fetched for the new code
					// from the symbol list of their file's map level, while the other types change
					// the code directly. Every changeClassCode call here passes true.
					dmElem.storeState(stateEdit.getPreState());
					if (dmElem instanceof DMPoint) {
						DMPoint dmPoint = (DMPoint) dmElem;
						int mapLevel = dmData.getMapLevel();
						ArrayList[][] symbolListArray = appMediator.getSymbolList(mapLevel);
						Polyline2d[] pline2dArray = DMInfo.getPointSymbol(
							changeCode, dmPoint.getFigureKind(), mapLevel, symbolListArray);
						dmPoint.changeClassCode(changeCode, pline2dArray, true);
					} else if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						dmPolyline.changeClassCode(changeCode, true);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						dmArc.changeClassCode(changeCode, true);
					} else if (dmElem instanceof DMDirection) {
						DMDirection dmDirection = (DMDirection) dmElem;
						int mapLevel = dmData.getMapLevel();
						ArrayList[][] symbolListArray = appMediator.getSymbolList(mapLevel);
						Polyline2d[] pline2dArray = DMInfo.getPointSymbol(
							changeCode, dmDirection.getFigureKind(), mapLevel, symbolListArray);
						dmDirection.changeClassCode(changeCode, pline2dArray, true);
					} else if (dmElem instanceof DMAnnotation) {
						DMAnnotation dmAnno = (DMAnnotation) dmElem;
						dmAnno.changeClassCode(changeCode, true);
					} else if (dmElem instanceof DMTuple) {
						// Tuples are changed too, but each such change is also logged to ErrorLog.
						ErrorLog.println("DMQueryCheckAction::changeClassCode DMTuple");
						DMTuple dmTuple = (DMTuple) dmElem;
						dmTuple.changeClassCode(changeCode, true);
					} else {
						ErrorLog.println("DMQueryCheckAction change class code unknown type");
					}
					break;
				// The old value is captured before the change so the confirm entry can show
				// old->new. Elements that are not annotations are counted but receive no change
				// and no entry.
				case PROCESS_CHANGE_TEXT_SPACE:
					if (dmElem instanceof DMAnnotation) {
						DMAnnotation dmAnno = (DMAnnotation)dmElem;
						int oldValue = dmAnno.getTextSpace();
						dmAnno.storeState(stateEdit.getPreState());
						dmAnno.changeTextSpace(changeTextSpace);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 注記の字隔変更 " + oldValue + "->" + changeTextSpace
							+ " " + DMInfo.getMessage(dmAnno, false)
							+ " " + Fmt.getCoord(point3d, dmAnno.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmAnno, point3d);
					}
					break;
				case PROCESS_CHANGE_LINE_SIZE:
					if (dmElem instanceof DMAnnotation) {
						DMAnnotation dmAnno = (DMAnnotation)dmElem;
						int oldValue = dmAnno.getLineSize();
						dmAnno.storeState(stateEdit.getPreState());
						dmAnno.changeLineSize(changeLineSize);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 注記の線号変更 " + oldValue + "->" + changeLineSize
							+ " " + DMInfo.getMessage(dmAnno, false)
							+ " " + Fmt.getCoord(point3d, dmAnno.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmAnno, point3d);
					}
					break;
				// A negative angle is shifted by 360, so -30 becomes 330. Non-negative angles were
				// already skipped by the earlier check, and the test is repeated here before
				// anything is stored.
				case PROCESS_ANNOTATION_ANGLE_POSITIVE:
					if (dmElem instanceof DMAnnotation) {
						DMAnnotation dmAnno = (DMAnnotation)dmElem;
						int oldDegree = dmAnno.getDirectionDegree();
						if (oldDegree < 0) {
							int newDegree = oldDegree + 360;
							dmAnno.storeState(stateEdit.getPreState());
							dmAnno.changeAngle(newDegree, offsetVector);
							checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 注記の文字列の角度 " + oldDegree + "->" + newDegree
								+ " " + DMInfo.getMessage(dmAnno, false)
								+ " " + Fmt.getCoord(point3d, dmAnno.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmAnno, point3d);
						}
					}
					break;
				// Hidden-kind changes apply only to polylines and tuples. An element of another
				// type that reaches here is counted but gets no change and no entry.
				case PROCESS_HIDDEN_0:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getHiddenKind();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setHiddenKind(0, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から0にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getHiddenKind();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setHiddenKind(0, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から0にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_HIDDEN_1:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getHiddenKind();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setHiddenKind(1, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から1にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getHiddenKind();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setHiddenKind(1, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から1にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_HIDDEN_2:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getHiddenKind();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setHiddenKind(2, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から2にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getHiddenKind();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setHiddenKind(2, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から2にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_HIDDEN_9:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getHiddenKind();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setHiddenKind(9, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から9にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getHiddenKind();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setHiddenKind(9, true);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 間断区分を" + oldValue + "から9にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				// Figure, real-data-kind, precision and date changes share one pattern: polylines,
				// arcs and tuples each capture the old value, store their state, set the new value
				// and add an old->new confirm entry.
				case PROCESS_CHANGE_FIGURE:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getFigureKind();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setFigureKind(changeFigureKind);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 図形区分を" + oldValue + "から" + changeFigureKind + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						int oldValue = dmArc.getFigureKind();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setFigureKind(changeFigureKind);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 図形区分を" + oldValue + "から" + changeFigureKind + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getFigureKind();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setFigureKind(changeFigureKind);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 図形区分を" + oldValue + "から" + changeFigureKind + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_CHANGE_REAL_DATA_KIND:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getRealDataKindInt();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setRealDataKind(changeRealDataKind);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 実データ区分を" + oldValue + "から" + changeRealDataKind + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						int oldValue = dmArc.getRealDataKindInt();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setRealDataKind(changeRealDataKind);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 実データ区分を" + oldValue + "から" + changeRealDataKind + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getRealDataKindInt();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setRealDataKind(changeRealDataKind);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 実データ区分を" + oldValue + "から" + changeRealDataKind + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_CHANGE_PRECISE_KIND_0:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getPreciseKind0();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setPreciseKind0(changePreciseKind0);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 精度区分(上位桁)を" + oldValue + "から" + changePreciseKind0 + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						int oldValue = dmArc.getPreciseKind0();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setPreciseKind0(changePreciseKind0);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 精度区分(上位桁)を" + oldValue + "から" + changePreciseKind0 + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getPreciseKind0();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setPreciseKind0(changePreciseKind0);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 精度区分(上位桁)を" + oldValue + "から" + changePreciseKind0 + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_CHANGE_PRECISE_KIND_1:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						int oldValue = dmPolyline.getPreciseKind1();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setPreciseKind1(changePreciseKind1);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 精度区分(下位桁)を" + oldValue + "から" + changePreciseKind1 + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						int oldValue = dmArc.getPreciseKind1();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setPreciseKind1(changePreciseKind1);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 精度区分(下位桁)を" + oldValue + "から" + changePreciseKind1 + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						int oldValue = dmTuple.getPreciseKind1();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setPreciseKind1(changePreciseKind1);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 精度区分(下位桁)を" + oldValue + "から" + changePreciseKind1 + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_CHANGE_DATE_GET:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						String oldValue = dmPolyline.getDateGet();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setDateGet(changeDateGet);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 取得年月を" + oldValue + "から" + changeDateGet + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						String oldValue = dmArc.getDateGet();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setDateGet(changeDateGet);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 取得年月を" + oldValue + "から" + changeDateGet + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						String oldValue = dmTuple.getDateGet();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setDateGet(changeDateGet);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 取得年月を" + oldValue + "から" + changeDateGet + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_CHANGE_DATE_UPDATE:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						String oldValue = dmPolyline.getDateUpdate();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setDateUpdate(changeDateUpdate);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 更新の取得年月を" + oldValue + "から" + changeDateUpdate + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						String oldValue = dmArc.getDateUpdate();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setDateUpdate(changeDateUpdate);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 更新の取得年月を" + oldValue + "から" + changeDateUpdate + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						String oldValue = dmTuple.getDateUpdate();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setDateUpdate(changeDateUpdate);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 更新の取得年月を" + oldValue + "から" + changeDateUpdate + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				case PROCESS_CHANGE_DATE_DELETE:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						String oldValue = dmPolyline.getDateDelete();
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.setDateDelete(changeDateDelete);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 消去年月を" + oldValue + "から" + changeDateDelete + "にする " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					} else if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						String oldValue = dmArc.getDateDelete();
						dmArc.storeState(stateEdit.getPreState());
						dmArc.setDateDelete(changeDateDelete);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 消去年月を" + oldValue + "から" + changeDateDelete + "にする " + DMInfo.getMessage(dmArc, false)
							+ " " + Fmt.getCoord(point3d, dmArc.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmArc, point3d);
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						String oldValue = dmTuple.getDateDelete();
						dmTuple.storeState(stateEdit.getPreState());
						dmTuple.setDateDelete(changeDateDelete);
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 消去年月を" + oldValue + "から" + changeDateDelete + "にする " + DMInfo.getMessage(dmTuple, false)
							+ " " + Fmt.getCoord(point3d, dmTuple.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmTuple, point3d);
					}
					break;
				// Only record type 1 polylines become type 2, which the earlier process check
				// already ensured.
				case PROCESS_E1_E2:
					if (dmElem instanceof DMPolyline) {
						if (dmElem.getRecordType() == 1) {
							DMPolyline dmPolyline = (DMPolyline) dmElem;
							dmPolyline.storeState(stateEdit.getPreState());
							dmPolyline.setRecordType(2);
							checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " レコードタイプを面(E1)から線(E2)にする " + DMInfo.getMessage(dmPolyline, false)
								+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmPolyline, point3d);
						}
					}
					break;
				// Each conversion builds a replacement element in a helper, which also writes the
				// confirm entry and records undo state.
				case PROCESS_E5_E6:
					if (dmElem instanceof DMPoint) {
						DMPoint dmPoint = (DMPoint) dmElem;
						processE5E6(dmPoint, checkInfoConfirm, stateEdit);
					}
					break;
				case PROCESS_E6_E5:
					if (dmElem instanceof DMDirection) {
						DMDirection dmDirection = (DMDirection) dmElem;
						processE6E5(dmDirection, checkInfoConfirm, stateEdit);
					}
					break;
				case PROCESS_E3_E5:
					if (dmElem instanceof DMArc) {
						DMArc dmArc = (DMArc) dmElem;
						processE3E5(dmArc, checkInfoConfirm, stateEdit);
					}
					break;
				// Reversal keeps the vertices but inverts their order. The report point is the one
				// taken before the reversal.
				case PROCESS_REVERSE:
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						dmPolyline.storeState(stateEdit.getPreState());
						dmPolyline.reversePolyline();
						checkInfoConfirm.addInfo(
							"(" + consecutiveNumber + ") " + fileName
							+ " 点列の順序を反転 " + DMInfo.getMessage(dmPolyline, false)
							+ " " + Fmt.getCoord(point3d, dmPolyline.is3D(), false)
							+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
							dmPolyline, point3d);
					}
					break;
				// Z values at or below -999.0 are left unchanged and others are divided by ten, so
				// 123.4 becomes 12.34. The report point's Z is divided as well so the entry shows
				// the new elevation.
				case PROCESS_ELEVATION01:
					if (dmElem.is3D()) {
						dmElem.storeState(stateEdit.getPreState());
						if (dmElem instanceof DMPolyline) {
							DMPolyline dmPolyline = (DMPolyline) dmElem;
							int n = dmPolyline.getCount();
							double[] zArray = dmPolyline.getZ();
							for (int k = 0; k < n; k++) {
								if (zArray[k] > -999.0) {
									dmPolyline.setZ(k, zArray[k] / 10);
								}
							}
						} else if (dmElem instanceof DMTuple) {
							DMTuple dmTuple = (DMTuple) dmElem;
							double z = dmTuple.getCoordZ();
							if (z > -999.0) {
								dmTuple.setZ(z / 10);
							}
						} else {
							ErrorLog.println("DMQueryCheckAction::process3 PROCESS_ELEVATION01 not yet " + dmElem);
						}
						point3d.z /= 10;
						checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 標高値を10分の1にする " + DMInfo.getMessage(dmElem, false)
								+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmElem, point3d);
					}
					break;
				// Mirror of the tenth case: Z values above -999.0 are multiplied by ten, so 12.34
				// becomes 123.4, and the report point's Z is scaled the same way.
				case PROCESS_ELEVATION10:
					if (dmElem.is3D()) {
						dmElem.storeState(stateEdit.getPreState());
						if (dmElem instanceof DMPolyline) {
							DMPolyline dmPolyline = (DMPolyline) dmElem;
							int n = dmPolyline.getCount();
							double[] zArray = dmPolyline.getZ();
							for (int k = 0; k < n; k++) {
								if (zArray[k] > -999.0) {
									dmPolyline.setZ(k, zArray[k] * 10);
								}
							}
						} else if (dmElem instanceof DMTuple) {
							DMTuple dmTuple = (DMTuple) dmElem;
							double z = dmTuple.getCoordZ();
							if (z > -999.0) {
								dmTuple.setZ(z * 10);
							}
						} else {
							ErrorLog.println("DMQueryCheckAction::process3 PROCESS_ELEVATION10 not yet " + dmElem);
						}
						point3d.z *= 10;	// coordinate
						checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 標高値を10倍にする " + DMInfo.getMessage(dmElem, false)
								+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmElem, point3d);
					}
					break;
				// Annotation text that parses as a dotted number becomes the element's Z, so
				// "45.6" makes the annotation 3D at 45.6. An annotation already 3D at that Z
				// according to Geom3d.isSameZ is skipped, and the report uses the reference point
				// re-read after setZ.
				case PROCESS_ANNOTATION_TO_3D:
					if (dmElem instanceof DMAnnotation) {
						DMAnnotation dmAnno = (DMAnnotation) dmElem;
						String s = dmAnno.getAnnotation();
						if (s != null && s.length() > 0 && StringUtil.isFloatNumberWithDot(s)) {
							double elev = StringUtil.parseDouble(s);
							if (dmAnno.is3D()) {
								if (Geom3d.isSameZ(dmAnno.getCoordZ(), elev)) continue;
							}
							dmAnno.storeState(stateEdit.getPreState());
							dmAnno.setTo3D();
							dmAnno.setZ(elev, true, offsetVector);
							Point3d point3dReposed = dmAnno.getReferPoint();
							checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 標高注記(E7)を3次元化する " + DMInfo.getMessage(dmAnno, false)
								+ " " + Fmt.getCoord(point3dReposed, dmAnno.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmAnno, point3dReposed);
						}
					}
					break;
				// Both modes set a single elevation: -999.0 for TO_3D_999 or the dialog value for
				// TO_3D_ELEV. A tuple already 3D at that Z is skipped. Under TO_3D_ELEV a 3D
				// annotation still goes through setTo3D again before setZ.
				case PROCESS_TO_3D_ELEV:
				case PROCESS_TO_3D_999:
					if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						if (dmTuple.is3D()) {
							double oldZ = dmTuple.getCoordZ();
							if (process == PROCESS_TO_3D_999 && oldZ == -999.0) {
								continue;
							} else if (process == PROCESS_TO_3D_ELEV && oldZ == to3DElev) {
								continue;
							}
						}
						double newElev = (process == PROCESS_TO_3D_999) ? -999.0 : to3DElev;
						String newElevText = (process == PROCESS_TO_3D_999) ? "-999" : "" + to3DElev;
						dmTuple.storeState(stateEdit.getPreState());
						if (dmTuple instanceof DMAnnotation) {
							DMAnnotation dmAnno = (DMAnnotation) dmTuple;
							// 標高値指定では3次元の注記も3次元化し直す
							if (process == PROCESS_TO_3D_ELEV || !dmAnno.is3D()) {
								dmAnno.setTo3D();
							}
							dmAnno.setZ(newElev, true, offsetVector);
						} else {
							if (!dmTuple.is3D()) {
								dmTuple.setTo3D();
							}
							dmTuple.setZ(newElev);
						}
						Point3d point3dReposed = dmTuple.getReferPoint();
						checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 標高値=" + newElevText + "mで3次元化する " + DMInfo.getMessage(dmTuple, false)
								+ " " + Fmt.getCoord(point3dReposed, dmTuple.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmTuple, point3dReposed);
					} else if (dmElem instanceof DMPolyline) {
						// A polyline is skipped only when it is 3D, flat and its first Z already
						// equals the target; otherwise setZ gives every vertex the target
						// elevation.
						DMPolyline polyline = (DMPolyline) dmElem;
						double newElev = (process == PROCESS_TO_3D_999) ? -999.0 : to3DElev;
						String newElevText = (process == PROCESS_TO_3D_999) ? "-999" : "" + to3DElev;
						if (polyline.is3D() && polyline.isSameZ() && polyline.getFirstZ() == newElev) {
							continue;
						}
						polyline.storeState(stateEdit.getPreState());
						if (!polyline.is3D()) {
							polyline.setTo3D();
						}
						polyline.setZ(newElev);
						Point3d point3dReposed = polyline.getReferPoint(true);
						checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 標高値=" + newElevText + "mで3次元化する " + DMInfo.getMessage(polyline, false)
								+ " " + Fmt.getCoord(point3dReposed, polyline.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								polyline, point3dReposed);
					}
					break;
				// Only 3D elements are changed. Annotations use the setTo2D overload that takes
				// the offset vector, and the entry shows the reference point re-read afterwards.
				case PROCESS_TO_2D:
					if (dmElem instanceof DMPolyline) {
						DMPolyline polyline = (DMPolyline) dmElem;
						if (polyline.is3D()) {
							polyline.storeState(stateEdit.getPreState());
							polyline.setTo2D();
							Point3d point3dReposed = polyline.getReferPoint(true);
							checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 2次元化する " + DMInfo.getMessage(polyline, false)
								+ " " + Fmt.getCoord(point3dReposed, polyline.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								polyline, point3dReposed);
						}
					} else if (dmElem instanceof DMTuple) {
						DMTuple dmTuple = (DMTuple) dmElem;
						if (dmTuple.is3D()) {
							dmTuple.storeState(stateEdit.getPreState());
							if (dmTuple instanceof DMAnnotation) {
								((DMAnnotation)dmTuple).setTo2D(offsetVector);
							} else {
								dmTuple.setTo2D();
							}
							Point3d point3dReposed = dmTuple.getReferPoint();
							checkInfoConfirm.addInfo(
								"(" + consecutiveNumber + ") " + fileName
								+ " 2次元化する " + DMInfo.getMessage(dmTuple, false)
								+ " " + Fmt.getCoord(point3dReposed, dmTuple.is3D(), false)
								+ messageLength + messageArea + messageRecogNumber + messageDiffElev,
								dmTuple, point3dReposed);
						}
					}
					break;
				// Matched elements are only flagged here. The rest of the file is deleted after
				// the whole file has been scanned.
				case PROCESS_SURVIVE:
					dmElem.setFlagSurvive(true);
					break;
				default:
					// Sequential listing line: the number, file name, element description and
					// coordinates, followed by the filter suffixes. Polylines also pass a
					// Polyline3d built by createPolyline3d.
					String s = "(" + consecutiveNumber + ") " + fileName + " "
						+ DMInfo.getMessage(dmElem, false)
						+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
						+ messageLength + messageArea + messageRecogNumber + messageDiffElev;
					if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						Polyline3d pline3dTemp = dmPolyline.createPolyline3d();
						checkInfoChecked.addInfo(s, dmPolyline, point3d, pline3dTemp);
					} else {
						checkInfoChecked.addInfo(s, dmElem, point3d);
					}
					break;
				}
				
			} // end for DM element array.
			
			// 該当要素以外を削除
			if (process == PROCESS_SURVIVE) {
				// Runs once per file after its loop, so every element of the file has had its
				// survive flag decided.
				processSurvive(objs, checkInfoConfirm, stateEdit);
			}
			
			// allElementerSize stays zero only when no element in any file passed the filters,
			// which triggers the no-match message at the end.
			allElementerSize += consecutiveNumber;
		} // end for DM data.

		// Arrays.sort on objects is stable, so elements of equal length keep their scan order.
		// Numbering restarts at 1 for the sorted list.
		int dataSetLongSize = dataSetListLong.size();
		if (dataSetLongSize > 0) {
			consecutiveNumber = 0;
			Object[] dataSetLongArray = dataSetListLong.toArray();
			Arrays.sort(dataSetLongArray);
			for (int i = 0; i < dataSetLongSize; i++) {
				consecutiveNumber++;
				DataSetLong dataSetLong = (DataSetLong) dataSetLongArray[i];
				DMElem dmElem = dataSetLong.dmElem;
				Point3d point3d = dataSetLong.point3d;
				Polyline3d polyline3d = (dmElem instanceof DMPolyline) ?
					((DMPolyline)dmElem).createPolyline3d() : null;
				// The line always shows the 3D length computed in DataSetLong, whichever length
				// mode filtered the element.
				checkInfoChecked.addInfo(
					"(" + consecutiveNumber + ") 長さ(3D)="
					+ Fmt.fmt(dataSetLong.length, DIGIT_LENGTH)
					+ " "
					+ dmElem.getFileName() + " " + DMInfo.getMessage(dmElem, false)
					+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
					+ dataSetLong.messageLength + dataSetLong.messageArea + dataSetLong.messageRecogNumber
					+ dataSetLong.messageDiffElev,
					dmElem, point3d, polyline3d);
			}
		}
		// Same procedure for the elevation order, sorted by the key computed in DataSetHigh and
		// renumbered from 1.
		int dataSetHighSize = dataSetListHigh.size();
		if (dataSetHighSize > 0) {
			consecutiveNumber = 0;
			Object[] dataSetHighArray = dataSetListHigh.toArray();
			Arrays.sort(dataSetHighArray);
			for (int i = 0; i < dataSetHighSize; i++) {
				consecutiveNumber++;
				DataSetHigh dataSetHigh = (DataSetHigh) dataSetHighArray[i];
				DMElem dmElem = dataSetHigh.dmElem;
				Point3d point3d = dataSetHigh.point3d;
				Polyline3d polyline3d = (dmElem instanceof DMPolyline) ?
					((DMPolyline)dmElem).createPolyline3d() : null;
				checkInfoChecked.addInfo(
					"(" + consecutiveNumber + ") Z="
					+ Fmt.fmt(dataSetHigh.elevation, DIGIT_ELEV)
					+ " "
					+ dmElem.getFileName() + " " + DMInfo.getMessage(dmElem, false)
					+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false)
					+ dataSetHigh.messageLength + dataSetHigh.messageArea + dataSetHigh.messageRecogNumber
					+ dataSetHigh.messageDiffElev,
					dmElem, point3d, polyline3d);
			}
		}
		// Reported as good news because the query found nothing to list or change.
		if (allElementerSize == 0) {
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.GOODNEWS, "該当する要素はありませんでした");
		}
	}

	/**
	 * 長さ順リストアップ用データセット
	 */
	private class DataSetLong implements Comparable {
		/** データセット */
		DMElem dmElem;
		/** データセット 座標値 */
		Point3d point3d;
		/** メッセージ */
		String messageLength, messageArea, messageRecogNumber, messageDiffElev;
		/** 長さ */
		double length;
		/**
		 * Keeps the element, its report point and its message fragments, and precomputes the sort
		 * key: getLength3D for polylines and 0.0 for anything else, so non-polylines sort last.
		 */
		DataSetLong(DMElem dmElem, Point3d point3d,
			String messageLength, String strArea, String messageRecogNumber,
			String messageDiffElev) {
			this.dmElem = dmElem;
			this.point3d = point3d;
			this.messageLength = messageLength;
			this.messageArea = strArea;
			this.messageRecogNumber = messageRecogNumber;
			this.messageDiffElev = messageDiffElev;
			if (dmElem instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem;
				this.length = dmPolyline.getLength3D();
			} else {
				this.length = 0.0;
			}
		}
		/**
		 * Descending order: a longer element compares as smaller, so lengths 30, 10, 20 sort to
		 * 30, 20, 10. Equal lengths compare as 0 and keep their order under the stable sort.
		 */
		public int compareTo(Object obj) {
			DataSetLong dataSetLong = (DataSetLong)obj;
			if (this.length > dataSetLong.length) {
				return -1;
			} else if (length < dataSetLong.length) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * 高さ順リストアップ用データセット
	 */
	private class DataSetHigh implements Comparable {
		/** データセット */
		DMElem dmElem;
		/** データセット 座標値 */
		Point3d point3d;
		/** メッセージ */
		String messageLength, messageArea, messageRecogNumber, messageDiffElev;
		/** 標高値 */
		double elevation;
		/**
		 * The sort key is getMaxZ for polylines, the Z coordinate for tuples and -999.0 for any
		 * other type. For example, a polyline with Z values 5, 9, 7 sorts by 9.
		 */
		DataSetHigh(DMElem dmElem, Point3d point3d,
			String messageLength, String strArea, String messageRecogNumber,
			String messageDiffElev) {
			this.dmElem = dmElem;
			this.point3d = point3d;
			this.messageLength = messageLength;
			this.messageArea = strArea;
			this.messageRecogNumber = messageRecogNumber;
			this.messageDiffElev = messageDiffElev;
			if (dmElem instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem;
				this.elevation = dmPolyline.getMaxZ();
			} else if (dmElem instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem;
				this.elevation = dmTuple.getCoordZ();
			} else {
				this.elevation = -999.0;
			}
		}
		/**
		 * Descending order by the key, so the highest element gets number 1.
		 */
		public int compareTo(Object obj) {
			DataSetHigh dataSetHigh = (DataSetHigh)obj;
			if (this.elevation > dataSetHigh.elevation) {
				return -1;
			} else if (elevation < dataSetHigh.elevation) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * 点(E5)を方向(E6)に変更
	 * @param dmPoint データモデル点要素
	 * @param checkInfoConfirm 要確認点
	 * @param stateEdit 変更座標リスト
	 */
	private void processE5E6(DMPoint dmPoint, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
		// Replaces a point (E5) with a direction element (E6). The new element copies the point's
		// class code, figure, precision, hidden kind, acquisition date, coordinates and dimension,
		// and is added to the same DM data with the point passed as the second argument to
		// addElement.
		int classCode = dmPoint.getClassCode(); // 同一分類コード
		DMData dmData = dmPoint.getDmData(); // 同一ＤＭデータ
		int mapLevel = dmData.getMapLevel(); // 同一縮尺レベル
		ArrayList[][] symbolListArray = appMediator.getSymbolList(mapLevel);
		
		// 分類コード、大きさPtなどが点要素に準ずる
		Polyline2d[] symbolPolyline2D = DMInfo.getPointSymbol(
			classCode, dmPoint.getFigureKind(), mapLevel, symbolListArray);

		// The tip coordinates are the point shifted by 5.0 in x and 0.0 in y with the same z, so a
		// point at (100, 200) gets a tip at (105, 200).
		DMDirection dmDirection = new DMDirection(
			classCode, 					// 分類コード
			dmPoint.getFigureKind(), 	// 図形区分
			dmPoint.getPreciseKind0(), 	// 精度区分(上位桁)
			dmPoint.getPreciseKind1(), 	// 精度区分(下位桁)
			dmPoint.getHiddenKind(), 	// 間断区分
			dmPoint.getDateGet(), 		// 取得年月
			dmPoint.getCoordX(), 		// x
			dmPoint.getCoordY(), 		// y
			dmPoint.getCoordZ(), 		// z
			dmPoint.getCoordX() + 5.0, 	// px
			dmPoint.getCoordY() + 0.0, 	// py
			dmPoint.getCoordZ(), 		// pz
			dmPoint.is3D(), 			// is3D
			symbolPolyline2D, 			// symbolArray
			dmData);
		dmData.addElement(dmDirection, dmPoint);

		Vector3d offsetVector = appMediator.getOffsetVector();
		int dimension = dmDirection.is3D() ? 3 : 2;
		// Scene objects for lines and symbol are created only when the point has a scene; without
		// one, the new element exists only in the data.
		DMScene dmScene = dmPoint.getDmScene();
		if (dmScene != null) {
			DMColorTable dmColorTable = dmData.getDmColorTable();

			dmDirection.setLinesProxy(dmScene.addPoint(
				dmDirection.getCoordX(), dmDirection.getCoordY(), dmDirection.getCoordZ(),
				dmDirection.getUpShift(), classCode,
				dimension, dmColorTable, offsetVector));
			
			Polyline3d[] pline3dArray = dmDirection.getSymbolPolylines(true);
			if (pline3dArray != null) {
				dmDirection.setSymbolProxy(dmScene.addSymbol(
					pline3dArray, classCode,
					dimension, dmColorTable));
			}
			
			dmDirection.setDmScene(dmScene);
		}

		// 編集
		dmPoint.storeState(stateEdit.getPreState());
		// The point's live state was stored before it was deleted. The new direction is marked
		// deleted before its state is stored and is then revived, so undo brings the point back
		// and leaves the direction deleted.
		dmPoint.setDeleted(true);
		dmDirection.setDeleted(true);
		dmDirection.storeState(stateEdit.getPreState());
		dmDirection.setDeleted(false);
		// Receives the current number without advancing it, and its result is not used here.
		AppOpt.hide(consecutiveNumber);

		// 報告
		checkInfoConfirm.addInfo(
			"(" + consecutiveNumber + ") " + dmData.getFileName()
			+ " 点(E5)を方向(E6)に変更 " + DMInfo.getMessage(dmDirection, false),
			dmDirection, dmDirection.getReferPoint());
	}

	/**
	 * 方向(E6)を点(E5)に変更
	 * @param dmDirection データモデル方向要素
	 * @param checkInfoConfirm 要確認点
	 * @param stateEdit 編集
	 */
	private void processE6E5(DMDirection dmDirection, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
		// Builds the point's raw record from the direction's record. Index 1 becomes '5', and the
		// fields at indexes 27 to 30 and 31 to 34 each become three spaces followed by '0'. Every
		// other character, including the coordinates, is kept.
		StringBuffer buf = new StringBuffer(dmDirection.getElementRecord());
		buf.setCharAt(1, '5');
		// 経度、緯度は元のまま
		buf.setCharAt(27, ' '); // 先端方向角-x
		buf.setCharAt(28, ' ');
		buf.setCharAt(29, ' ');
		buf.setCharAt(30, '0');
		buf.setCharAt(31, ' '); // 先端方向角-y
		buf.setCharAt(32, ' ');
		buf.setCharAt(33, ' ');
		buf.setCharAt(34, '0');
		DMData dmData = dmDirection.getDmData(); // ＤＭデータ
		int classCode = dmDirection.getClassCode(); // 分類コード
		String fileName = dmData.getFileName();
		int mapLevel = dmData.getMapLevel(); // 縮尺レベル
		ArrayList[][] symbolListArray = appMediator.getSymbolList(mapLevel);
		Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, 
			dmDirection.getFigureKind(), mapLevel, symbolListArray);
		// The new point takes the direction's class code, coordinates and dimension, with the
		// symbol looked up for that code, figure kind and map level.
		DMPoint dmPoint = new DMPoint(
			buf.toString(), 	// 元レコード
			classCode,			// 分類コード
			dmDirection.getCoordX(),				// x
			dmDirection.getCoordY(),				// y
			dmDirection.getCoordZ(),				// z
			dmDirection.is3D(),					// is3D 元のまま
			symbol,							// symbolArray
			dmData);
		// Added to the same DM data with the direction passed as the second argument, as in
		// processE5E6.
		dmData.addElement(dmPoint, dmDirection);
		DMScene dmScene = dmDirection.getDmScene(); // シーン
		Vector3d offsetVector = appMediator.getOffsetVector();
		int dimension = dmPoint.is3D() ? 3 : 2;
		// Scene objects for lines and symbol are created only when the direction had a scene.
		if (dmScene != null) {
			DMColorTable dmColorTable = dmData.getDmColorTable(); // 色番号Table
			dmPoint.setLinesProxy(dmScene.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(),
				dmPoint.getUpShift(), classCode, dimension, dmColorTable, offsetVector));
			
			Polyline3d[] pline3dArray = dmPoint.getSymbolPolyline3D();
			if (pline3dArray != null) {
				dmPoint.setSymbolProxy(dmScene.addSymbol(
					pline3dArray, classCode,
					dimension, dmColorTable));
			}

			dmPoint.setDmScene(dmScene);
		}
		// 報告
		Point3d point3d = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
		String strCode = DMInfo.getCodeName(dmPoint);
		// hide gets the current number and the counter then advances, so the entry shows the
		// advanced value. When hide returns true, the entry is added without an element or a
		// point.
		boolean isValidCode = AppOpt.hide(consecutiveNumber++);
		checkInfoConfirm.addInfo(
			"(" + consecutiveNumber + ") " + fileName + " : 方向要素(E6)を点要素(E5)に変換 "
			+ strCode + " " + Fmt.getCoord(point3d, isValidCode),
			isValidCode ? null : dmPoint,
			isValidCode ? null : point3d);
		// 編集
		dmDirection.storeState(stateEdit.getPreState());
		// Same undo ordering as processE5E6: the direction's stored state predates its deletion,
		// and the point is stored while marked deleted and then revived.
		dmDirection.setDeleted(true);
		dmPoint.setDeleted(true);
		dmPoint.storeState(stateEdit.getPreState());
		dmPoint.setDeleted(false);
	}
	
	/**
	 * 円(E3)を点(E5)に変更
	 * @param dmArc DM円
	 * @param checkInfoConfirm 要確認点
	 * @param stateEdit 編集
	 */
	private void processE3E5(DMArc dmArc, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
		// Only arcs that report isCircle are converted; any other arc returns with nothing changed
		// or reported. The record edit, point creation, scene setup and undo ordering mirror
		// processE6E5, with the circle's coordinates used for the point.
		if (!dmArc.isCircle()) return;
		StringBuffer buf = new StringBuffer(dmArc.getElementRecord());
		buf.setCharAt(1, '5');
		// 経度、緯度は元のまま
		buf.setCharAt(27, ' '); // 先端方向角-x
		buf.setCharAt(28, ' ');
		buf.setCharAt(29, ' ');
		buf.setCharAt(30, '0');
		buf.setCharAt(31, ' '); // 先端方向角-y
		buf.setCharAt(32, ' ');
		buf.setCharAt(33, ' ');
		buf.setCharAt(34, '0');
		DMData dmData = dmArc.getDmData(); // ＤＭデータ
		int classCode = dmArc.getClassCode(); // 分類コード
		String fileName = dmData.getFileName();
		int mapLevel = dmData.getMapLevel(); // 縮尺レベル
		ArrayList[][] symbolListArray = appMediator.getSymbolList(mapLevel);
		Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, 
			dmArc.getFigureKind(), mapLevel, symbolListArray);
		DMPoint dmPoint = new DMPoint(
			buf.toString(), 	// 元レコード
			classCode,			// 分類コード
			dmArc.getCoordX(),	// x
			dmArc.getCoordY(),	// y
			dmArc.getCoordZ(),	// z
			dmArc.is3D(),		// is3D 元のまま
			symbol,				// symbolArray
			dmData);
		dmData.addElement(dmPoint, dmArc);
		DMScene dmScene = dmArc.getDmScene(); // シーン
		Vector3d offsetVector = appMediator.getOffsetVector();
		int dimension = dmPoint.is3D() ? 3 : 2;
		if (dmScene != null) {
			DMColorTable dmColorTable = dmData.getDmColorTable(); // 色番号Table
			dmPoint.setLinesProxy(dmScene.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(),
				dmPoint.getUpShift(), classCode, dimension, dmColorTable, offsetVector));
			
			Polyline3d[] pline3dArray = dmPoint.getSymbolPolyline3D();
			if (pline3dArray != null) {
				dmPoint.setSymbolProxy(dmScene.addSymbol(
					pline3dArray, classCode,
					dimension, dmColorTable));
			}
			
			dmPoint.setDmScene(dmScene);
		}
		// 報告
		Point3d point3d = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
		String strCode = DMInfo.getCodeName(dmPoint);
		boolean isValidCode = AppOpt.hide(consecutiveNumber++);
		checkInfoConfirm.addInfo(
			"(" + consecutiveNumber + ") " + fileName + " : 円要素(E3)を点要素(E5)に変換 "
			+ strCode + " " + Fmt.getCoord(point3d, isValidCode),
			isValidCode ? null : dmPoint,
			isValidCode ? null : point3d);
		// 編集
		dmArc.storeState(stateEdit.getPreState());
		dmArc.setDeleted(true);
		dmPoint.setDeleted(true);
		dmPoint.storeState(stateEdit.getPreState());
		dmPoint.setDeleted(false);
	}
	
	/**
	 * 該当要素以外を削除
	 * @param objs DM要素リスト
	 * @param checkInfoConfirm 要確認点
	 * @param stateEdit 編集
	 */
	private void processSurvive(Object[] objs, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
		// The local counter shadows the field, so deletion entries are numbered from 1 in each
		// file, independently of the listing numbers. Each unflagged element is reported, its
		// state stored, then it is deleted and its flag cleared; flagged elements keep their flag
		// set.
		int consecutiveNumber = 0;
		for (int j = 0; j < objs.length; j++) {
			DMElem dmElem = (DMElem) objs[j];
			
			boolean isSurvive = dmElem.isFlagSurvive();
			if (!isSurvive) {
				Point3d point3d = null;
				if (dmElem instanceof DMPolyline) {
					point3d = ((DMPolyline)dmElem).getReferPoint(true);
				} else if (dmElem instanceof DMTuple) {
					point3d = new Point3d(
						((DMTuple)dmElem).getCoordX(),
						((DMTuple)dmElem).getCoordY(),
						((DMTuple)dmElem).getCoordZ());
				} else {
					// An element that is neither a polyline nor a tuple is still reported and
					// deleted, with a null point.
					Chk.wrt("DMQueryCheckAction::processSurvive null point3d");
				}

				consecutiveNumber++;
				String head = "(" + consecutiveNumber + ") " + dmElem.getDmData().getFileName();

				// 報告
				checkInfoConfirm.addInfo(
					head + " 該当要素以外を削除 " + DMInfo.getMessage(dmElem, false)
					+ " " + Fmt.getCoord(point3d, dmElem.is3D(), false),
					dmElem, point3d);
				// 実行
				dmElem.storeState(stateEdit.getPreState());
				dmElem.setDeleted(true);
				dmElem.setFlagSurvive(false);
			}
		}
	}

	/**
	 * 分類コードを指定するCSVファイルの読み込み
	 * 1列目が空でない行の2列目を分類コードとして読む
	 * @param inputClassCode 対象分類コード
	 * @return 有効な分類コードを読み込めたらtrue
	 */
	private boolean readCsvFile(boolean[] inputClassCode) {
		// Reads class codes from the CSV file named in the dialog. Each row with at least two
		// columns and a non-empty first column marks its integer second column if it lies in
		// 0..9999: "x,1234" selects 1234, while "x,12345" or ",1234" are ignored. A missing name,
		// missing file, unreadable file or no valid code all return false, which ends process2.
		LandReport landReport = appMediator.getLandReport();
		String fileName = dmQueryCheckDialog.getClassCodeSelect4();
		if (fileName == null || fileName.length() == 0) {
			landReport.report(Reportable.WARNING, "分類コードを指定するCSVファイルが指定されていません");
			return false;
		}
		
		File file = new File(fileName);
		
		if (!file.exists()) {
			landReport.report(Reportable.WARNING, "分類コードを指定するCSVファイル「" +
				file.getAbsolutePath() + "」がありません");
			return false;
		}
		// The land report is passed to CSVData.readCsvFile. A null result is written only to
		// ErrorLog here before returning false.
		CSVData csvData = CSVData.readCsvFile(file, appMediator.getLandReport());
		if (csvData == null) {
			ErrorLog.println("DMQueryCheckAction::readCsvFile null csvData " + file.getAbsolutePath());
			return false;
		}
		int n = csvData.getRowCount();
		boolean validCode = false;
		for (int i = 0; i < n; i++) {
			String[] sArray = csvData.getString(i);
			if (sArray != null && sArray.length >= 2) {
				String s = sArray[0];
				if (s != null && s.length() != 0) {
					String code = sArray[1];
					if (code != null && code.length() != 0 && StringUtil.isIntegerNumber(code)) {
						int classCode = StringUtil.parseInt(code);
						if (0 <= classCode && classCode < 10000) {
							inputClassCode[classCode] = true;
							validCode = true;
						}
					}
				}
			}
		}
		if (!validCode) {
			landReport.report(Reportable.WARNING, "分類コードを指定するCSVファイル「" +
				file.getAbsolutePath() + "」に有効な分類コードが指定されていません");
			return false;
		}
		// Duplicate codes set the same flag, so the count is the number of distinct codes. Each
		// selected code is then listed with its name from DMInfo.
		int codeCount = 0;
		for (int i = 0; i < inputClassCode.length; i++) {
			if (inputClassCode[i]) codeCount++;
		}
		landReport.report(Reportable.REPORT, "対象の分類コード コード数=" + codeCount);
		for (int i = 0; i < inputClassCode.length; i++) {
			if (inputClassCode[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, true));
			}
		}
		return true;
	}
}
