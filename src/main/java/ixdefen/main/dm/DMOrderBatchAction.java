/*
 * Reverses the point order of the area (E1) and line (E2) polylines whose classification codes the
 * user picks. processDialog counts polylines per code across the open DM data, then shows one
 * reused modal DMOrderBatchDialog built from those counts. process00 reads the selected codes from
 * that dialog, reports them and gathers the matching polylines. reverse then flips each one,
 * records its prior state for undo and adds a change entry.
 */
package ixdefen.main.dm;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 点列の方向反転
 * 指定した分類コードの面・線の点列の順序を反転する
 * (内外を判定して向きを揃えるのは 点列の方向反転2 (DMOrderBatch2Action))
 */
public class DMOrderBatchAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "点列の方向反転";

	/** ダイアログ */
	private DMOrderBatchDialog dmOrderBatchDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMOrderBatchAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "開いて表示されているDMデータがありません", "DMOrderBatchDialog",
					appMediator.getLandFrame());
			return false;
		}
		// Indexed directly by classification code, 10000 slots; getClassCodeCountPolyline fills in
		// how many polylines each code has.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centered only once. Later calls just pass in fresh
		// counts and clear the OK flag, so the user's previous choices stay in place.
		if (dmOrderBatchDialog == null) {
			dmOrderBatchDialog = new DMOrderBatchDialog(MENU_NAME, Util.getClassName(), null, lineCount, extendDm, appMediator);
			dmOrderBatchDialog.initialize(lineCount, extendDm);
			dmOrderBatchDialog.pack();
			dmOrderBatchDialog.setLocationToCenter(landFrame);
		} else {
			dmOrderBatchDialog.initialize(lineCount, extendDm);
		}
		dmOrderBatchDialog.setVisible(true);
		return dmOrderBatchDialog.isOK();
	}

	/**
	 * Every path returns true, including the warning exits, so an empty or missing selection ends
	 * the run without failing it.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo changeInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		// getTargetCode marks the selected codes in this array and returns how many there are. A
		// result of 0 or less is treated as no selection.
		boolean[] target = new boolean[10000];
		if (dmOrderBatchDialog.getTargetCode(target) <= 0) {
			appMediator.showWarningDialog(MENU_NAME, "分類コードが指定されていません");
			return true;
		}
		landReport.report(Reportable.REPORT, "分類コード");
		for (int i = 0; i < target.length; i++) {
			if (target[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, appMediator.isExtendDm()));
			}
		}
		DMPolyline[] polylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		// A null result from gatherDmPolyline stands for no matching polylines.
		if (polylines == null) {
			landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)がありません");
			return true;
		}
		int count = reverse(polylines, changeInfo, geoStateEdit);
		landReport.report(Reportable.REPORT, "点列の順序を反転した面・線の数=" + count);
		return true;
	}

	/**
	 * 面・線の点列の順序を反転する
	 * @param polylines 面・線
	 * @param changeInfo 反転した面・線の追加先
	 * @param geoStateEdit Undo用 (null可)
	 * @return 反転した数
	 */
	static int reverse(DMPolyline[] polylines, CheckInfo changeInfo, GeoStateEdit geoStateEdit) {
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline polyline = polylines[i];
			// Deleted polylines are skipped, and so are those with fewer than two points, since
			// their order has nothing to reverse; neither kind is counted.
			if (polyline.isDeleted() || polyline.getCount() < 2) {
				continue;
			}
			if (geoStateEdit != null) {
				// 反転する前の状態を保存
				polyline.storeState(geoStateEdit.getPreState());
			}
			polyline.reversePolyline();
			Point3d referPoint = polyline.getReferPoint(true);
			// hide is computed from the count before it is incremented, so it sees 0-based indices
			// while addInfo gets 1-based numbers. The first reversed polyline gives hide(0) and
			// addInfo(1, ...). When hide is true, the entry is added without the polyline or its
			// reference point.
			boolean hide = AppOpt.hide(count++);
			changeInfo.addInfo(count, polyline.getFileName() + " 点列の順序を反転 " + DMInfo.getCodeName(polyline)
					+ " 頂点数=" + polyline.getCount(), hide ? null : polyline, hide ? null : referPoint);
		}
		return count;
	}
}
