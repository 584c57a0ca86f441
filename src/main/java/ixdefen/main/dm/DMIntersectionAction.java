/*
 * Runs the line-crossing check over the DM data held by the mediator, and builds a search
 * structure for vertical surfaces. processDialog only confirms that check data exists, showing a
 * message when it does not. process00 then collects every class code used by any polyline, passes
 * those codes to DMRelNetworkAction.listupNetwork, and reports the counts it returns.
 * createVerticalChecker indexes every three-dimensional segment at the mean height of its two
 * endpoints.
 */
package ixdefen.main.dm;

import ixdefen.check.VerticalChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;

/**
 * 線のクロスチェック。
 * チェック対象のDMの面・線が、節点(頂点)を共有せずに同じ標高で交差しているところと、
 * 線の端点がほかの線の線分の途中に接しているところをリストアップする (図郭線上は対象外)。
 */
public class DMIntersectionAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "線のクロスチェック";

	public DMIntersectionAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * DMデータがあれば実行する (設定の画面はない)
	 */
	public boolean processDialog() {
		// There is no settings screen; the return value only tells the caller whether there is
		// data to check.
		if (appMediator.getDmDataArrayForCheck() == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMIntersectionAction", appMediator.getLandFrame());
			return false;
		}
		return true;
	}

	/*
	 * 本処理。
	 */
	public boolean process00(CheckInfo checked1, CheckInfo confirm, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		// If the data is gone by the time this runs, nothing is checked and the method still
		// returns true.
		if (dmDataArray == null) {
			return true;
		}
		// Arrays are indexed by class code, so codes ends up as the union over all sheets of the
		// class codes that have at least one polyline.
		boolean[] codes = new boolean[10000];
		for (int i = 0; i < dmDataArray.length; i++) {
			int[] count = new int[10000];
			dmDataArray[i].getClassCodeCountPolyline(count);
			for (int code = 0; code < codes.length; code++) {
				// Example: if sheet 0 has three polylines with code 5101 and sheet 1 has none,
				// codes[5101] becomes true and stays true, because of the OR.
				codes[code] |= count[code] > 0;
			}
		}
		int[] count = DMRelNetworkAction.listupNetwork(dmDataArray, codes, new boolean[10000], true, true, checked1);
		DMRelNetworkAction.report(count, landReport);
		return true;
	}

	/**
	 * 垂直面(平面位置が重なり標高の異なる線分、崖の上端と下端など)の検索構造を作る
	 * @param appMediator アプリメディエータ
	 * @return 垂直面の検索構造 (3次元の面・線がない、または垂直面がない場合null)
	 */
	public static VerticalChecker createVerticalChecker(AppMediator appMediator) {
		return createVerticalChecker(appMediator.getDmDataArrayForCheck());
	}

	/**
	 * 垂直面の検索構造を作る
	 * @param dmDataArray DMデータ (null 可)
	 * @return 垂直面の検索構造 (3次元の面・線がない、または垂直面がない場合null)
	 */
	static VerticalChecker createVerticalChecker(DMData[] dmDataArray) {
		if (dmDataArray == null) {
			return null;
		}
		// 図郭と要素の範囲
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect2d.expand(dmDataArray[i].getSheetRect());
			rect2d.expand(dmDataArray[i].getBoundingBox());
			count += dmDataArray[i].getVertexCount(true);
		}
		if (count == 0) {
			return null;
		}
		VerticalChecker verticalChecker = new VerticalChecker(rect2d, count);
		// These two-element arrays are reused for every segment, because each addPolyline call
		// below takes exactly two points.
		double[] x = new double[2];
		double[] y = new double[2];
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			if (polylines == null) {
				continue;
			}
			for (int j = 0; j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				// Deleted polylines and polylines without heights are never indexed.
				if (polyline.isDeleted() || !polyline.is3D()) {
					continue;
				}
				// 線分ごとに、両端の標高の平均の高さの線分として登録する
				double[] px = polyline.getX();
				double[] py = polyline.getY();
				double[] pz = polyline.getZ();
				for (int k = 1; k < polyline.getCount(); k++) {
					// A segment is skipped when either endpoint has z at or below -999.0.
					if (pz[k - 1] <= -999.0 || pz[k] <= -999.0) {
						continue;
					}
					x[0] = px[k - 1];
					y[0] = py[k - 1];
					x[1] = px[k];
					y[1] = py[k];
					// The segment is registered at the mean of its two endpoint heights. For
					// example, z values 10.0 and 12.0 register it at 11.0.
					verticalChecker.addPolyline(2, x, y, (pz[k - 1] + pz[k]) / 2.0, polyline);
				}
			}
		}
		// When setUp fails, the caller gets null, the same as when there is no three-dimensional
		// data at all.
		if (!verticalChecker.setUp()) {
			return null;
		}
		return verticalChecker;
	}
}
