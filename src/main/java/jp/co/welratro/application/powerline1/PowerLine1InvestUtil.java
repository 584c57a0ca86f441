/*
 * Typed front end over PowerLine0InvestUtil for the geometry built from survey ranges: orthogonal
 * lines, the connected line and tree-range polygons. Each PowerLine1Invest array is handed over as
 * is through array covariance. Results come back unchanged, including a possible null from
 * createPolyline3dTrees0.
 */
package jp.co.welratro.application.powerline1;

import ixdefen.geometry.Polyline3d;
import jp.co.welratro.application.powerline0.PowerLine0InvestUtil;

/**
 * 調査範囲の配列の処理 (PowerLine0InvestUtil と同じ)
 */
class PowerLine1InvestUtil {

	/**
	 * 調査範囲の始点と終点で、中心線に直角な線 (調査範囲ごとに始点、終点の順)
	 * @param center 鉄塔の中心線
	 * @param invests 調査範囲の配列
	 * @param elevationZero 標高
	 * @return 直角な線の配列
	 */
	static Polyline3d[] createPolyline3dOrthogonal(Polyline3d[] center, PowerLine1Invest[] invests, double elevationZero) {
		return PowerLine0InvestUtil.createPolyline3dOrthogonal(center, invests, elevationZero);
	}

	/**
	 * 調査範囲を順につないだ線
	 * @param invests 調査範囲の配列
	 * @param elevationZero 標高
	 * @return つないだ線
	 */
	static Polyline3d createConnectedPolyline(PowerLine1Invest[] invests, double elevationZero) {
		// The connected line produced here is the input that createPolyline3dTrees0 expects as its
		// connected argument.
		return PowerLine0InvestUtil.createConnectedPolyline(invests, elevationZero);
	}

	/**
	 * 樹木範囲のポリゴン
	 * @param connected つないだ線
	 * @param invests 調査範囲の配列
	 * @param offset 樹木範囲のオフセット
	 * @param elevationZero 標高
	 * @return ポリゴンの配列、無い場合null
	 */
	static Polyline3d[] createPolyline3dTrees0(Polyline3d connected, PowerLine1Invest[] invests, double offset, double elevationZero) {
		return PowerLine0InvestUtil.createPolyline3dTrees0(connected, invests, offset, elevationZero);
	}
}
