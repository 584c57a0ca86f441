/*
 * Menu action that finds segments of DM polylines lying on top of one another. processDialog
 * fetches the DM data, builds or refreshes DMOverlapCheckDialog with the per-code polyline counts,
 * and shows it. initializeDialog does the same setup from a settings file without showing
 * anything. process00 then reads the dialog options, gathers and filters the polylines, writes an
 * option summary to the report, and calls checkOverlap, which loads every polyline into a
 * HoriChecker and counts the findings it adds to checked1. The dialog field is shared state, so
 * one of the two setup calls has to run before process00.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.HoriChecker;
import ixdefen.check.VerticalChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 線の重複チェック
 * 指定した分類コードの面・線の線分どうしが重なっている所を検出する
 */
public class DMOverlapCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "線の重複チェック";

	/** ダイアログ */
	private DMOverlapCheckDialog dmOverlapCheckDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMOverlapCheckAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// A null array means there is no DM data to check. The user is told, and the action ends
		// as not OK.
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMOverlapCheckDialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		// A null file means a new dialog reads the default settings file, while an existing one
		// keeps its current widget states.
		createDialog(null, dmDataArray);
		dmOverlapCheckDialog.setVisible(true);
		// The dialog is modal, so this line runs only after OK or Cancel has closed it.
		return dmOverlapCheckDialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		super.measureInitialize();
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return;
		}
		createDialog(file, dmDataArray);
	}

	/**
	 * ダイアログを作る(2回目以降は分類コードの要素数を更新する)
	 */
	private void createDialog(File file, DMData[] dmDataArray) {
		// Polyline count per classification code, indexed by code. It is recounted on every call
		// so the picker reflects the current data.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and then reused. Later calls only refresh the counts and clear
		// isOK, and they reload settings only when a file is given.
		if (dmOverlapCheckDialog == null) {
			dmOverlapCheckDialog = new DMOverlapCheckDialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmOverlapCheckDialog.initialize(lineCount, extendDm);
			dmOverlapCheckDialog.pack();
			dmOverlapCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmOverlapCheckDialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmOverlapCheckDialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		boolean[] target = new boolean[10000];
		// "All" means every code that has at least one polyline. For example, counts of 0, 3, 0
		// for codes 0 to 2 make only code 1 a target.
		if (dmOverlapCheckDialog.isTargetAll()) {
			int[] lineCount = new int[10000];
			DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
			for (int i = 0; i < target.length; i++) {
				target[i] = lineCount[i] > 0;
			}
		} else {
			dmOverlapCheckDialog.getTargetCode(target);
		}
		DMPolyline[] gathered = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		// 陰線・図形区分99の除外
		ArrayList list = new ArrayList(gathered == null ? 0 : gathered.length);
		// Hidden lines and figure kind 99 are removed here, before checking, so an excluded
		// polyline cannot appear in any overlap pair. A null result from gatherDmPolyline leaves
		// the list empty.
		for (int i = 0; gathered != null && i < gathered.length; i++) {
			if (dmOverlapCheckDialog.isIgnoreHidden() && gathered[i].getHiddenKind() != 0) {
				continue;
			}
			if (dmOverlapCheckDialog.isIgnoreFigure99() && gathered[i].getFigureKind() == 99) {
				continue;
			}
			list.add(gathered[i]);
		}
		if (list.isEmpty()) {
			landReport.report(Reportable.WARNING, "該当する面・線要素がありません");
			return true;
		}
		int[] skipCode = null;
		String skipCodeString = dmOverlapCheckDialog.getSkipCode();
		// Blank text leaves skipCode null, which means no same-code exemption. Otherwise the
		// trimmed text is parsed, with landReport passed along.
		if (skipCodeString != null && skipCodeString.trim().length() > 0) {
			skipCode = StringUtil.parseCommaToInt(skipCodeString.trim(), landReport);
		}
		// A vertical checker is created only when overlaps inside vertical surfaces are allowed;
		// passing null switches that exemption off in checkOverlap.
		VerticalChecker verticalChecker = dmOverlapCheckDialog.isSkipVertical()
				? DMIntersectionAction.createVerticalChecker(appMediator) : null;
		// Records which overlap combinations were allowed (■ for on, □ for off) ahead of the
		// result lines.
		landReport.report(Reportable.REPORT, "重複を許す組み合わせ");
		landReport.report(Reportable.REPORT, (dmOverlapCheckDialog.isSkip1112() ? " ■" : " □") + " 図形区分11と12の重複");
		landReport.report(Reportable.REPORT, (dmOverlapCheckDialog.isSkip1212() ? " ■" : " □") + " 図形区分12と12の重複");
		landReport.report(Reportable.REPORT, (dmOverlapCheckDialog.isSkip1200() ? " ■" : " □") + " 図形区分12と00の重複");
		landReport.report(Reportable.REPORT, (dmOverlapCheckDialog.isSkipHouse() ? " ■" : " □") + " 建物(3001～3004)どうしの重複");
		landReport.report(Reportable.REPORT, (dmOverlapCheckDialog.isSkipSameElevation() ? " ■" : " □") + " 標高も一致する重複");
		landReport.report(Reportable.REPORT, (dmOverlapCheckDialog.isSkipVertical() ? " ■" : " □") + " 垂直な面の中の重複");
		int count = checkOverlap(DMPolylineUtil.systemArraycopy(list), dmOverlapCheckDialog.isSkip1112(),
				dmOverlapCheckDialog.isSkip1212(), dmOverlapCheckDialog.isSkip1200(), dmOverlapCheckDialog.isSkipHouse(),
				skipCode, dmOverlapCheckDialog.isSkipSameElevation(), verticalChecker, checked1);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "線の重複はありません");
		} else {
			landReport.report(Reportable.WARNING, "線の重複が" + count + "個あります");
		}
		// Applies the OK list CSV to the findings in checked1, passing checked2 and appMediator as
		// well, before the optional report of checked1.
		CheckedReadAction.appendStatusOK(checked1, dmOverlapCheckDialog.getOkListCsv(), checked2, appMediator);
		if (dmOverlapCheckDialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * 面・線の線分どうしの重なりを検出する(同じ面・線の中の重なりも含む)
	 * @param polylines 対象の面・線
	 * @param skip1112 図形区分11と12の重複を許す
	 * @param skip1212 図形区分12と12の重複を許す
	 * @param skip1200 図形区分12と00の重複を許す
	 * @param skipHouse 建物(3001～3004)どうしの重複を許す
	 * @param skipCode 同じ分類コードどうしの重複を許す分類コード(null可)
	 * @param skipSameElevation 標高も一致する重複を許す
	 * @param verticalChecker 垂直な面 (null可、その中の重複を許す)
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int checkOverlap(DMPolyline[] polylines, boolean skip1112, boolean skip1212, boolean skip1200,
			boolean skipHouse, int[] skipCode, boolean skipSameElevation, VerticalChecker verticalChecker,
			CheckInfo checkInfo) {
		// The bounding rectangle and total vertex count of all polylines are computed first
		// because the HoriChecker is sized from them before any polyline is added. This first pass
		// must therefore cover the same array as the adding loop.
		Rect2d rect = new Rect2d();
		int vertexCount = 0;
		for (int i = 0; i < polylines.length; i++) {
			rect.expand(polylines[i].getCount(), polylines[i].getX(), polylines[i].getY());
			vertexCount += polylines[i].getCount();
		}
		HoriChecker checker = new HoriChecker(rect, vertexCount, true);
		for (int i = 0; i < polylines.length; i++) {
			checker.addPolyline(polylines[i].getCount(), polylines[i].getX(), polylines[i].getY(), polylines[i].getZ(),
					polylines[i]);
		}
		// checkInfo may already hold entries, so only its growth is returned. For example, 5
		// entries before and 8 after returns 3.
		int before = checkInfo.size();
		checker.doCheck(skip1112, skip1212, skip1200, skipHouse, skipCode, skipSameElevation, verticalChecker, null,
				checkInfo);
		return checkInfo.size() - before;
	}
}
