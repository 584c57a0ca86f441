/*
 * Finds hachure lines (figure kind 99) that fail to touch, or that cross, the other lines of the
 * same classification code, and reports them. processDialog, or initializeDialog for batch runs,
 * creates or refreshes the options dialog with per-code line counts. process00 turns the dialog's
 * choice into a code mask, gathers the matching polylines, and hands them to checkHachures.
 * checkHachures groups the non-hachure lines by code into lazily built segment tiles, tests each
 * hachure's endpoints and shrunken segments against its code's tile, and records each finding
 * through addHachure. The dialog must exist before process00 runs, because process00 reads its
 * options without a null check.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * ケバ(表現補助データ)チェック
 * 法面・がけなどのケバ(図形区分99の線)が、同じ分類コードの上端・下端などの線(図形区分99以外)に
 * 接しているか、それらの線と交差していないかをチェックする
 */
public class DMHachuresCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "ケバ(表現補助データ)チェック";

	/** 表現補助データの図形区分 */
	private static final int FIGURE_KIND_HACHURE = 99;

	/** ダイアログ */
	private DMHachuresCheckDialog dmHachuresCheckDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMHachuresCheckAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// With no DM data a message is shown and false is returned, so the dialog is never created
		// on this path.
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMHachuresCheckDialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		dmHachuresCheckDialog.setVisible(true);
		return dmHachuresCheckDialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		// measureInitialize runs before the data check, so it is applied even when no data is
		// present.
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
		// Per-code counts of line elements, indexed by classification code. They go to the dialog
		// so it can show how many lines each code has.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centers the dialog, with the file passed to the
		// constructor. Later calls only refresh the counts and, when a file is given, re-read
		// settings from it.
		if (dmHachuresCheckDialog == null) {
			dmHachuresCheckDialog = new DMHachuresCheckDialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmHachuresCheckDialog.initialize(lineCount, extendDm);
			dmHachuresCheckDialog.pack();
			dmHachuresCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmHachuresCheckDialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmHachuresCheckDialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			// Returning true with no data means "nothing to do", not failure.
			return true;
		}
		boolean[] target = new boolean[10000];
		// With the all-targets option, every code that has at least one line is marked. Otherwise
		// the dialog fills the mask from the user's selection.
		if (dmHachuresCheckDialog.isTargetAll()) {
			int[] lineCount = new int[10000];
			DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
			for (int i = 0; i < target.length; i++) {
				target[i] = lineCount[i] > 0;
			}
		} else {
			dmHachuresCheckDialog.getTargetCode(target);
		}
		// Only polylines whose code is marked in target are gathered. A null result means none
		// matched, which is reported as a warning.
		DMPolyline[] polylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		if (polylines == null) {
			landReport.report(Reportable.WARNING, "該当する面・線要素がありません");
			return true;
		}
		// Findings go into checked1. The returned count decides between the good-news and warning
		// messages.
		int count = checkHachures(polylines, dmHachuresCheckDialog.isCheckTouch(), dmHachuresCheckDialog.isCheckCross(),
				checked1);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "ケバの誤りはありません");
		} else {
			landReport.report(Reportable.WARNING, "ケバの誤りが" + count + "個あります");
		}
		// The dialog's OK-list CSV and checked2 are passed along with the findings before the
		// optional report, which is printed only when the dialog asks for it.
		CheckedReadAction.appendStatusOK(checked1, dmHachuresCheckDialog.getOkListCsv(), checked2, appMediator);
		if (dmHachuresCheckDialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * ケバ(図形区分99の線)について、同じ分類コードの図形区分99以外の線に
	 * 両端とも接していないもの、端以外で交差するものを検出する
	 * @param polylines 面・線 (ケバとその上端・下端などの線)
	 * @param checkTouch 接していないケバを検出する
	 * @param checkCross 交差するケバを検出する
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int checkHachures(DMPolyline[] polylines, boolean checkTouch, boolean checkCross, CheckInfo checkInfo) {
		// 分類コードごとの上端・下端などの線
		HashMap<Integer, ArrayList<DMPolyline>> outlineMap = new HashMap<Integer, ArrayList<DMPolyline>>();
		// First pass: collect the reference lines, meaning those not deleted, not hachures and
		// with at least two points, grouped by code. Hachures are never reference lines, even for
		// their own code.
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline polyline = polylines[i];
			if (polyline.isDeleted() || polyline.getFigureKind() == FIGURE_KIND_HACHURE || polyline.getCount() < 2) {
				continue;
			}
			ArrayList<DMPolyline> list = outlineMap.get(polyline.getClassCode());
			if (list == null) {
				list = new ArrayList<DMPolyline>();
				outlineMap.put(polyline.getClassCode(), list);
			}
			list.add(polyline);
		}
		HashMap<Integer, CheckSegmentTile> tileMap = new HashMap<Integer, CheckSegmentTile>();
		// Both the on-segment test and the end-shrinking below rely on this tolerance.
		double tolerance = Geom2d.getMapTolerance099();
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline hachure = polylines[i];
			int n = hachure.getCount();
			// Second pass: only live hachures with at least two points are tested. Shorter ones
			// have no segment to check.
			if (hachure.isDeleted() || hachure.getFigureKind() != FIGURE_KIND_HACHURE || n < 2) {
				continue;
			}
			int code = hachure.getClassCode();
			CheckSegmentTile tile = tileMap.get(code);
			// A tile is built on first use for each code and cached. A code with no reference
			// lines keeps a null tile, which fails the touch check and skips the cross check.
			if (tile == null && outlineMap.containsKey(code)) {
				ArrayList<DMPolyline> list = outlineMap.get(code);
				tile = DMPolylineUtil.createCheckSegmentTile(list.toArray(new DMPolyline[list.size()]));
				tileMap.put(code, tile);
			}
			double[] x = hachure.getX();
			double[] y = hachure.getY();
			double[] z = hachure.getZ();
			// A hachure passes when either endpoint lies on a reference segment. It is flagged, at
			// its first vertex, when there is no tile or neither end touches.
			if (checkTouch && (tile == null || !tile.isOnSegment(x[0], y[0]) && !tile.isOnSegment(x[n - 1], y[n - 1]))) {
				count = addHachure(hachure, "同じ分類コードの上端・下端などの線に接していないケバ", new Point3d(x[0], y[0], z[0]),
						count, checkInfo);
			}
			if (checkCross && tile != null) {
				// Each segment is shrunk by tolerance at both ends, so a touch at an end does not
				// count as a crossing. Example: (0,0)-(3,4) has length 5; with a tolerance of 0.1,
				// rx=0.06 and ry=0.08, so (0.06,0.08)-(2.94,3.92) is tested. Segments of length
				// 2*tolerance or less are skipped.
				for (int k = 1; k < n; k++) {
					// 端で接するのは交差としないよう、線分の両端を許容値だけ縮めて調べる
					double dx = x[k] - x[k - 1];
					double dy = y[k] - y[k - 1];
					double length = Math.sqrt(dx * dx + dy * dy);
					if (length <= 2.0 * tolerance) {
						continue;
					}
					double rx = dx / length * tolerance;
					double ry = dy / length * tolerance;
					if (tile.isSegmentIntersect(x[k - 1] + rx, y[k - 1] + ry, x[k] - rx, y[k] - ry, false)) {
						count = addHachure(hachure, "同じ分類コードの上端・下端などの線と交差するケバ",
								new Point3d((x[k - 1] + x[k]) / 2.0, (y[k - 1] + y[k]) / 2.0, (z[k - 1] + z[k]) / 2.0),
								count, checkInfo);
						// Only the first crossing segment is reported, at its midpoint. A hachure
						// can still be counted twice, once for touch and once for crossing.
						break;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 検出結果を追加する
	 * @return 追加後の検出数
	 */
	private static int addHachure(DMPolyline hachure, String message, Point3d point, int count, CheckInfo checkInfo) {
		// hide is taken from the count before the increment, while the entry is numbered with the
		// count after it. Example: the first finding calls AppOpt.hide(0) and is added as entry 1.
		// When hide is true, the polyline and point are passed as null.
		boolean hide = AppOpt.hide(count++);
		checkInfo.addInfo(count, hachure.getFileName() + " : " + message + " " + DMInfo.getCodeName(hachure) + " "
				+ Fmt.getCoord(point, hide), hide ? null : hachure, hide ? null : point);
		return count;
	}
}
