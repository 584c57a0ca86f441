/*
 * Samples the elevation of a TIN on a square grid spaced meshSize apart, starting at the
 * lower-left corner of its bounding box, and triangulates the samples into a new, coarser TIN.
 * process3 walks rows in y and columns in x and adds each point that lies on the TIN to a
 * RectGridXY. It then passes that grid to RectGridXYUtil.createTriPointTile.
 */
package ixdefen.main.tin;

import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 粗いTIN の作成
 * TINをメッシュの間隔でサンプリングし、格子点から粗いTINを作る
 */
public class TINRoughAction {

	/** アプリケーション調停者 */
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション調停者
	 */
	public TINRoughAction(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * TINの範囲の左下からメッシュの間隔で標高をサンプリングし、格子点のTINを作る
	 * @param tin 元のTIN
	 * @param meshSize メッシュの間隔(メートル)
	 * @param offset 標高に加える値(メートル)
	 * @param reportable 報告先 (null 可)
	 * @return 粗いTIN、格子点がTINに載らない場合などは null
	 */
	public TriPointTile process3(TriPointTile tin, double meshSize, double offset, Reportable reportable) {
		// The negated comparison also rejects a NaN mesh size, which a plain meshSize <= 0.0 test
		// would let through.
		if (tin == null || tin.size() == 0 || !(meshSize > 0.0)) {
			Chk.wrt("TINRoughAction::process3 no tin or meshSize=" + meshSize);
			return null;
		}
		Rect3d rect3d = tin.getRect3d();
		RectGridXY rectGridXY = new RectGridXY(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, meshSize, false);
		Point3d point3d = new Point3d();
		// 格子点の座標は添字から求める (足し算の誤差をためない)
		for (int iy = 0; ; iy++) {
			double y = rect3d.minY + meshSize * iy;
			if (y > rect3d.maxY) {
				break;
			}
			for (int ix = 0; ; ix++) {
				// The strict greater-than test still samples a bound that is an exact multiple;
				// with minX 0, maxX 10 and meshSize 4, x takes 0, 4 and 8, and 12 ends the row.
				double x = rect3d.minX + meshSize * ix;
				if (x > rect3d.maxX) {
					break;
				}
				point3d.x = x;
				point3d.y = y;
				// TINに載らない格子点は使わない
				if (tin.getElevationOnTin(point3d)) {
					rectGridXY.addPoint(x, y, point3d.z + offset, null);
				}
			}
		}
		TriPointTile tinRough = RectGridXYUtil.createTriPointTile(rectGridXY);
		if (reportable != null && tinRough != null) {
			reportable.report(Reportable.REPORT, "粗いTIN メッシュ間隔=" + meshSize + "m 三角ポリゴン数=" + Fmt.insertComma(tinRough.size()));
		}
		return tinRough;
	}
}
