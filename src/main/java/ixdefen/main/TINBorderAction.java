/*
 * Takes the outline polylines of TIN group 0, meaning outer borders and hole borders. It reports
 * their counts, the net area and the total length, then adds each outline to the confirmation
 * list. processDialog refuses to run when the group has no TIN. process00 fetches the tile again
 * and stops quietly if it is gone. getOutlineInfo classifies each outline by the sign of its 2D
 * area.
 */
package ixdefen.main;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * TINの外周線
 * 地図から作成したTINの外周線(外周と穴の境界)を求め、確認リストに表示し、
 * 外周と穴の数、面積、長さをレポートする。
 */
public class TINBorderAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "TINの外周線";

	/** 外周線を求めるTINのグループ */
	private static final int TIN_GROUP_ID = 0;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public TINBorderAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The only precondition; there is no options dialog, so a present TIN is enough to
		// proceed.
		if (appMediator.getTriPointTile(TIN_GROUP_ID) == null) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		TriPointTile tile = appMediator.getTriPointTile(TIN_GROUP_ID);
		// The tile may have vanished since processDialog; the method then ends with no report.
		if (tile == null) {
			return true;
		}
		Polyline3d[] outlines = tile.createOutline();
		// A missing or empty result is only a warning; true is still returned.
		if (outlines == null || outlines.length == 0) {
			landReport.report(Reportable.WARNING, "TINの外周線がありません");
			return true;
		}
		double[] info = getOutlineInfo(outlines);
		landReport.report(Reportable.REPORT, "外周の数 = " + (int) info[0] + " 穴の数 = " + (int) info[1]);
		landReport.report(Reportable.REPORT, "面積(穴を除く) = " + Fmt.fmt(info[2], 2) + "m2 外周線の長さ(穴を含む) = " + Fmt.fmt(info[3], 2) + "m");

		// Numbering restarts for this run: the hide check sees 0, 1, 2 and so on, while addInfo
		// receives the incremented values 1, 2, 3 and so on.
		consecutiveConfirm = 0;
		for (int i = 0; i < outlines.length; i++) {
			Polyline3d outline = outlines[i];
			double area = outline.getArea2D();
			// A hidden entry keeps its text but passes null for the shapes and the point.
			boolean isHide = AppOpt.hide(consecutiveConfirm++);
			// Zero or negative area counts as an outer border and positive as a hole; the shown
			// area is the magnitude.
			confirmInfo.addInfo(consecutiveConfirm, (area <= 0.0 ? "外周" : "穴") + " 点数=" + outline.size()
					+ " 面積=" + Fmt.fmt(Math.abs(area), 2) + "m2 長さ=" + Fmt.fmt(outline.getLength2D(), 2) + "m",
					isHide ? null : outline, isHide ? null : outline.getFirstPoint(), isHide ? null : outline);
		}
		return true;
	}

	/**
	 * 外周線の数と大きさ。外周は右回り(面積が負)、穴は左回り(面積が正)
	 * @param outlines 外周線
	 * @return {外周の数, 穴の数, 面積(外周の面積 - 穴の面積), 長さの合計}
	 */
	static double[] getOutlineInfo(Polyline3d[] outlines) {
		double[] info = new double[4];
		for (int i = 0; i < outlines.length; i++) {
			double area = outlines[i].getArea2D();
			// Example: outlines with areas -100 and +20 give counts {1, 1} and a net area of 100 -
			// 20 = 80. Zero area counts as outer.
			info[area <= 0.0 ? 0 : 1]++;
			info[2] -= area;
			info[3] += outlines[i].getLength2D();
		}
		return info;
	}
}
