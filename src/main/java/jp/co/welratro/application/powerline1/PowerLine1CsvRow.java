/*
 * Specialises the inherited span row so that the survey ranges built during super construction are
 * PowerLine1Invest objects. It does this by overriding both factory methods, then exposes the same
 * array under the narrower element type.
 */
package jp.co.welratro.application.powerline1;

import jp.co.welratro.application.powerline0.PowerLine0CsvRow;
import jp.co.welratro.application.powerline0.PowerLine0Invest;

/**
 * 送電線のCSVファイルの1行 (1径間)、列は PowerLine0CsvRow と同じ
 */
public class PowerLine1CsvRow extends PowerLine0CsvRow {
	/** 調査範囲 (無い場合は長さ0) */
	public final PowerLine1Invest[] powerLine1Invest;
	/** 前の径間 (先頭はnull) */
	public PowerLine1CsvRow powerLine1CsvRowPrev = null;
	/** 次の径間 (末尾はnull) */
	public PowerLine1CsvRow powerLine1CsvRowNext = null;

	/**
	 * コンストラクタ
	 * @param stringRow CSVの1行 (9列以上)
	 */
	public PowerLine1CsvRow(String[] stringRow) {
		super(stringRow);
		// The cast holds only because the array was created by newInvestArray below. An array of
		// the base type would throw ClassCastException here.
		powerLine1Invest = (PowerLine1Invest[])powerLine0Invest;
	}

	@Override
	protected PowerLine0Invest newInvest(double begin, double end, double width) {
		// Called by the superclass for each range; its result must fit the array from
		// newInvestArray.
		return new PowerLine1Invest(begin, end, width);
	}

	@Override
	protected PowerLine0Invest[] newInvestArray(int size) {
		return new PowerLine1Invest[size];
	}
}
