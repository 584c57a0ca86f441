/*
 * Survey range of one span with the same values as PowerLine0Invest. The constructor is
 * package-private, so only code in this package, such as PowerLine1CsvRow.newInvest, creates
 * instances.
 */
package jp.co.welratro.application.powerline1;

import jp.co.welratro.application.powerline0.PowerLine0Invest;

/**
 * 径間の中の調査範囲 (PowerLine0Invest と同じ)
 */
public class PowerLine1Invest extends PowerLine0Invest {

	/**
	 * コンストラクタ
	 * @param distanceInit 若番鉄塔から調査範囲の始点までの距離
	 * @param distanceTerm 若番鉄塔から調査範囲の終点までの距離
	 * @param width 径間の代表幅
	 */
	PowerLine1Invest(double distanceInit, double distanceTerm, double width) {
		super(distanceInit, distanceTerm, width);
	}
}
