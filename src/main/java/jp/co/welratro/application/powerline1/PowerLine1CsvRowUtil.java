/*
 * Adapts PowerLine0CsvRowUtil to PowerLine1 rows. Most methods pass the PowerLine1CsvRow array
 * straight through, which works because Java arrays are covariant. Only getInvestArray needs extra
 * work: it copies the base-typed result into a PowerLine1Invest array, so callers in this package
 * never cast elements themselves.
 */
package jp.co.welratro.application.powerline1;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import jp.co.welratro.application.powerline0.PowerLine0CsvRowUtil;
import jp.co.welratro.application.powerline0.PowerLine0Invest;

/**
 * 送電線のCSVファイルの行(径間)の配列の処理 (PowerLine0CsvRowUtil と同じ)
 */
class PowerLine1CsvRowUtil {

	/**
	 * 全径間の鉄塔を含む範囲
	 * @param rows 径間の配列
	 * @param elevationZero 標高
	 * @return 範囲
	 */
	static Rect3d createRect3d(PowerLine1CsvRow[] rows, double elevationZero) {
		return PowerLine0CsvRowUtil.createRect3d(rows, elevationZero);
	}

	/**
	 * 径間の線をつないだ鉄塔の中心線
	 * @param rows 径間の配列
	 * @param elevationZero 標高
	 * @return つながった線ごとの中心線
	 */
	static Polyline3d[] createCenterWhole(PowerLine1CsvRow[] rows, double elevationZero) {
		return PowerLine0CsvRowUtil.createCenterWhole(rows, elevationZero);
	}

	/**
	 * 条線の最後の径間かどうか
	 * @param index 行の番号
	 * @param rows 径間の配列
	 * @return 最後の径間の場合true
	 */
	static boolean isLsstSegment(int index, PowerLine1CsvRow[] rows) {
		return PowerLine0CsvRowUtil.isLsstSegment(index, rows);
	}

	/**
	 * 全径間の調査範囲を行の順に並べる
	 * @param rows 径間の配列
	 * @return 調査範囲の配列
	 */
	static PowerLine1Invest[] getInvestArray(PowerLine1CsvRow[] rows) {
		// The rows are passed unchanged, so the result keeps the same order as the base utility's
		// output.
		PowerLine0Invest[] invests = PowerLine0CsvRowUtil.getInvestArray(rows);
		PowerLine1Invest[] invests1 = new PowerLine1Invest[invests.length];
		// System.arraycopy checks each element at run time and throws ArrayStoreException if one
		// is not a PowerLine1Invest. This holds as long as every row came from
		// PowerLine1CsvRow.newInvest.
		System.arraycopy(invests, 0, invests1, 0, invests.length);
		return invests1;
	}

	/**
	 * 条線ごとの調査範囲のポリゴン
	 * @param rows 径間の配列
	 * @param extendLength 両端の延長の長さ
	 * @param elevationZero 標高
	 * @return 条線ごとのポリゴン
	 */
	static Polyline3d[] createPolygonChousa0(PowerLine1CsvRow[] rows, double extendLength, double elevationZero) {
		return PowerLine0CsvRowUtil.createPolygonChousa0(rows, extendLength, elevationZero);
	}
}
