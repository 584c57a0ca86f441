/*
 * Runs the node check between two sets of DM lines and polygons, a base set and a target set
 * chosen by classification code, reusing the selection and check routines of DMNodeCheck0Action.
 * processDialog (interactive) or initializeDialog (batch, from a settings file) creates or
 * refreshes the single DMNodeCheck1Dialog with per-code line counts. process00 then reads the
 * dialog's choices, selects both element sets, runs the check into the CheckInfo objects and
 * reports them when asked, so the dialog must exist before process00 is called.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ノードチェック(組み合わせ)
 * 基準の分類コードの面・線と対象の分類コードの面・線の間で、近傍の点、線分上の点、線分の交点をチェックする。
 * チェックの本体は ノードチェック(DMNodeCheck0Action) と同じ。
 */
public class DMNodeCheck1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "ノードチェック(組み合わせ)";

	/** ダイアログ */
	private DMNodeCheck1Dialog dmNodeCheck1Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMNodeCheck1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// Without DM data, a help dialog is shown and false is returned, so no check runs.
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMNodeCheck1Dialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		dmNodeCheck1Dialog.setVisible(true);
		return dmNodeCheck1Dialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		// measureInitialize runs even when there is no DM data, in which case the dialog is
		// neither created nor refreshed.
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
		// The counts are indexed by classification code 0 to 9999. The dialog is built, packed and
		// centered only once; later calls just refresh the counts and, when a file is given,
		// reload the settings.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmNodeCheck1Dialog == null) {
			dmNodeCheck1Dialog = new DMNodeCheck1Dialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmNodeCheck1Dialog.initialize(lineCount, extendDm);
			dmNodeCheck1Dialog.pack();
			dmNodeCheck1Dialog.setLocationToCenter(landFrame);
		} else {
			dmNodeCheck1Dialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmNodeCheck1Dialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean[] base = new boolean[10000];
		boolean[] target = new boolean[10000];
		// With "all" chosen, every code that has at least one element is marked; otherwise the
		// arrays stay false and the dialog fills in the picked codes. Example: lineCount[3]=5 and
		// lineCount[4]=0 give base[3] true and base[4] false.
		for (int i = 0; i < lineCount.length; i++) {
			base[i] = dmNodeCheck1Dialog.isBaseAll() && lineCount[i] > 0;
			target[i] = dmNodeCheck1Dialog.isTargetAll() && lineCount[i] > 0;
		}
		if (!dmNodeCheck1Dialog.isBaseAll()) {
			dmNodeCheck1Dialog.getBaseCode(base);
		}
		if (!dmNodeCheck1Dialog.isTargetAll()) {
			dmNodeCheck1Dialog.getTargetCode(target);
		}
		boolean ignore2D = dmNodeCheck1Dialog.isIgnore2D();
		boolean ignoreUndef = dmNodeCheck1Dialog.isIgnoreUndef();
		boolean ignoreFigure99 = dmNodeCheck1Dialog.isIgnoreFigure99();
		boolean ignoreHiddenContour = dmNodeCheck1Dialog.isIgnoreHiddenContour();
		DMPolyline[] basePolyline = DMNodeCheck0Action.getSelectedPolyline(base, ignore2D, ignoreUndef,
				ignoreFigure99, ignoreHiddenContour, appMediator);
		// A null result means no element passed the code and exclusion filters; a warning is
		// reported and true is returned, so the run counts as finished.
		if (basePolyline == null) {
			landReport.report(Reportable.WARNING, "基準の分類コードの面・線要素がありません");
			return true;
		}
		DMPolyline[] targetPolyline = DMNodeCheck0Action.getSelectedPolyline(target, ignore2D, ignoreUndef,
				ignoreFigure99, ignoreHiddenContour, appMediator);
		if (targetPolyline == null) {
			landReport.report(Reportable.WARNING, "対象の分類コードの面・線要素がありません");
			return true;
		}
		landReport.report(Reportable.REPORT, "基準の面・線の数 = " + basePolyline.length + " 対象の面・線の数 = " + targetPolyline.length);
		// 許容値ちょうどの標高差が丸めの誤差で外れないよう、ノードチェックと同じだけ広げる
		DMNodeCheck0Action.process3(basePolyline, targetPolyline,
				dmNodeCheck1Dialog.isNearNode(), dmNodeCheck1Dialog.isMoveNode(),
				dmNodeCheck1Dialog.isInSegment(), dmNodeCheck1Dialog.isInsertNode(),
				dmNodeCheck1Dialog.isSegmentIntersection(), dmNodeCheck1Dialog.isInsertCross(),
				dmNodeCheck1Dialog.getNearDistance(), dmNodeCheck1Dialog.getToleranceZ() + 1e-05,
				checked1, confirm, edit, appMediator);
		// Items from the OK-list CSV are merged into the checked results; confirm and checked1 go
		// to the report only when the report box is ticked.
		CheckedReadAction.appendStatusOK(checked1, dmNodeCheck1Dialog.getOkListCsv(), checked2, appMediator);
		if (dmNodeCheck1Dialog.isReport()) {
			confirm.report(landReport);
			checked1.report(landReport);
		}
		return true;
	}
}
