/*
 * Removes the segments of DM lines and polygons that lie along the sheet rectangle. processDialog
 * asks the user to confirm, and process00 then runs removeOnSheet on each DM and reports how many
 * elements changed. removeOnSheet marks the segments that lie on the sheet, gathers the remaining
 * runs of segments into pieces, and hands them, with the undo edit, to DMRemoveOverlapBothAction,
 * which replaces the element and records the change.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 余分な線分を削除
 * 図郭で切った面・線にできる、図郭線の上に載っている線分を取り除く。
 * 全部が図郭線上にある要素は削除し、途中が載っている要素は分割する。図郭線(9999)は対象外。
 */
public class DMRemoveExtraSegmentAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "余分な線分を削除";

	/** 図郭線の分類コード */
	private static final int CLASS_CODE_SHEET = 9999;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMRemoveExtraSegmentAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Without DM data the action stops at the warning and changes nothing.
		if (appMediator.getDmDataArray() == null) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME, "図郭線の上に載っている面・線の線分を取り除きます");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		Vector3d offset = appMediator.getOffsetVector();
		int count = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			count += removeOnSheet(dmDataArray[i], confirmInfo, geoStateEdit, offset);
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "図郭線の上に載っている線分はありません");
		} else {
			landReport.report(Reportable.REPORT, count + "個の要素から図郭線の上に載っている線分を削除しました");
		}
		return true;
	}

	/**
	 * DMの面・線から、そのDMの図郭線の上に載っている線分(長さのあるもの)を取り除く
	 * @param dmData DM
	 * @param confirmInfo 変えた要素の追加先 (null可)
	 * @param edit Undo用 (null可)
	 * @param offset 表示の原点 (null なら表示を作らない)
	 * @return 線分を取り除いた要素の数
	 */
	static int removeOnSheet(DMData dmData, CheckInfo confirmInfo, GeoStateEdit edit, Vector3d offset) {
		Rect2d sheetRect = dmData.getSheetRect();
		DMPolyline[] polylines = dmData.getDmPolylineArray();
		// A DM with no sheet rectangle or no lines contributes 0.
		if (sheetRect == null || polylines == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline polyline = polylines[i];
			int n = polyline.getCount();
			// Sheet-line elements themselves are never cut.
			if (polyline.isDeleted() || n < 2 || polyline.getClassCode() == CLASS_CODE_SHEET) {
				continue;
			}
			double[] x = polyline.getX();
			double[] y = polyline.getY();
			double[] z = polyline.getZ();
			// 図郭線上の線分
			boolean[] isOnSheet = new boolean[n - 1];
			int first = -1;
			for (int k = 0; k + 1 < n; k++) {
				// A zero-length segment is never marked, so it stays in the surrounding piece.
				isOnSheet[k] = sheetRect.isOn(x[k], y[k], x[k + 1], y[k + 1]) && (x[k] != x[k + 1] || y[k] != y[k + 1]);
				if (isOnSheet[k] && first < 0) {
					first = k;
				}
			}
			if (first < 0) {
				continue;
			}
			// 閉じた線は取り除く線分の次から回ると、残りの部分が途切れない
			int start = polyline.isClosed2D() ? first + 1 : 0;
			ArrayList pieces = new ArrayList();
			Polyline3d current = null;
			for (int m = 0; m + 1 < n; m++) {
				// For open lines start is 0, so k equals m.
				int k = (start + m) % (n - 1);
				if (isOnSheet[k]) {
					if (current != null) {
						pieces.add(current);
						current = null;
					}
					continue;
				}
				if (current == null) {
					// A new piece starts at the first vertex of its first kept segment.
					current = new Polyline3d(n);
					current.add(x[k], y[k], z[k]);
				}
				current.add(x[k + 1], y[k + 1], z[k + 1]);
			}
			if (current != null) {
				pieces.add(current);
			}
			String message = pieces.isEmpty() ? "全部が図郭線上にあり削除 "
					: (pieces.size() == 1 ? "図郭線上の線分を削除 " : "図郭線上の線分を削除し、" + pieces.size() + " 個に分割 ");
			// pieces is empty when every segment lay on the sheet.
			DMRemoveOverlapBothAction.replaceByPieces(polyline, pieces, edit, offset);
			DMRemoveOverlapBothAction.addChanged(polyline, message, confirmInfo);
			count++;
		}
		return count;
	}
}
