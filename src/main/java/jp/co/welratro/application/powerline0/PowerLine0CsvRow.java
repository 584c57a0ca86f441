/*
 * Parses one CSV row describing a single span between two towers and turns its length columns into
 * investigation ranges measured from the lower-numbered tower. The constructor reads the four
 * tower coordinates first and only then calls createInvest. createInvest needs those coordinates
 * twice: to get the coordinate-based span length and to place each range's end points. Other
 * columns are read on demand through getters that log bad text and fall back to -1, 0.0 or an
 * empty string. The prev/next links are plain public fields left null here; nothing in this class
 * sets them.
 */
package jp.co.welratro.application.powerline0;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 送電線のCSVファイルの1行 (1径間)
 * <pre>
 * 0:条線番号 1:支持物番号(若番) 2:支持物番号(老番) 3:若番のX 4:若番のY 5:老番のX 6:老番のY 7:径間長 8:代表幅
 * 9以降:若番から調査範囲と範囲外の長さを交互に (空欄か9999以上で終わり)
 * </pre>
 */
public class PowerLine0CsvRow {
	/** 長さの列の終わりを示す値 */
	private static final double LENGTH_END = 9999.0;
	/** 長さの最初の列 */
	private static final int COLUMN_LENGTH = 9;

	/** CSVの1行 */
	private final String[] stringRow;
	/** 若番鉄塔の座標 */
	public final double initX;
	public final double initY;
	/** 老番鉄塔の座標 */
	public final double termX;
	public final double termY;
	/** 調査範囲 (無い場合は長さ0) */
	public PowerLine0Invest[] powerLine0Invest;
	/** 前の径間 (先頭はnull) */
	public PowerLine0CsvRow powerLine0CsvRowPrev = null;
	/** 次の径間 (末尾はnull) */
	public PowerLine0CsvRow powerLine0CsvRowNext = null;

	/**
	 * コンストラクタ
	 * @param stringRow CSVの1行 (9列以上)
	 */
	public PowerLine0CsvRow(String[] stringRow) {
		this.stringRow = stringRow;
		initX = StringUtil.parseDouble(stringRow[3]);
		initY = StringUtil.parseDouble(stringRow[4]);
		termX = StringUtil.parseDouble(stringRow[5]);
		termY = StringUtil.parseDouble(stringRow[6]);
		// Must stay after the four coordinate assignments, because createInvest and
		// PowerLine0Invest.initialize read initX to termY, which are still 0.0 before them.
		powerLine0Invest = createInvest();
	}

	/**
	 * 9列以降の長さから調査範囲を求める
	 * 最後の範囲外の長さを径間長と計算値の差で補正し、長さが1個なら計算値の全長を調査範囲とする
	 * 例 10,22,30 は 0から10 と 32から62
	 * @return 調査範囲の配列
	 */
	private PowerLine0Invest[] createInvest() {
		ArrayList<Double> lengthList = new ArrayList<Double>();
		// Reading stops at the first null or empty cell or at a value of 9999 or more, so lengths
		// after a gap are ignored, and a row with only nine columns yields no lengths.
		for (int ii = COLUMN_LENGTH; ii < stringRow.length; ii++) {
			if (stringRow[ii] == null || stringRow[ii].length() == 0) {
				break;
			}
			double length = StringUtil.parseDouble(stringRow[ii]);
			if (length >= LENGTH_END) {
				break;
			}
			lengthList.add(length);
		}
		// With no lengths the row gets an empty array rather than null, so callers can loop over
		// powerLine0Invest without a null check.
		if (lengthList.isEmpty()) {
			ErrorLog.println("PowerLine0CsvRow::createInvest no length for " + getTowerNumberInit());
			return newInvestArray(0);
		}
		double[] lengthOnOff = new double[lengthList.size()];
		for (int ii = 0; ii < lengthOnOff.length; ii++) {
			lengthOnOff[ii] = lengthList.get(ii);
		}
		// A single length means the whole span is one range, so its value is replaced by the
		// coordinate distance; e.g. a cell of 60 on a span whose towers are 64 apart gives one
		// range from 0 to 64.
		if (lengthOnOff.length == 1) {
			lengthOnOff[0] = getLengthReal();
		} else {
			// 最後の範囲外の長さで、径間長と座標からの計算値の差を吸収する
			double diff = getLengthReal() - getLengthColumn7();
			for (int jj = lengthOnOff.length - 1; jj >= 0; jj--) {
				if (jj % 2 == 1) {
					lengthOnOff[jj] += diff;
					break;
				}
			}
		}

		ArrayList<PowerLine0Invest> list = new ArrayList<PowerLine0Invest>();
		double end = 0.0;
		double width = getWidth();
		for (int jj = 0; jj < lengthOnOff.length; jj++) {
			double begin = end;
			end += lengthOnOff[jj];
			// 偶数番目が調査範囲、奇数番目は範囲外
			if (jj % 2 != 0 || !(end > begin)) {
				continue;
			}
			PowerLine0Invest invest = newInvest(begin, end, width);
			invest.initialize(initX, initY, termX, termY);
			list.add(invest);
		}
		// The array comes from newInvestArray, so an override of that method decides its runtime
		// element type.
		return list.toArray(newInvestArray(list.size()));
	}

	/**
	 * 調査範囲を作成する
	 * @param begin 若番鉄塔から始点までの距離
	 * @param end 若番鉄塔から終点までの距離
	 * @param width 代表幅
	 * @return 調査範囲
	 */
	protected PowerLine0Invest newInvest(double begin, double end, double width) {
		return new PowerLine0Invest(begin, end, width);
	}

	/**
	 * 調査範囲の配列を作成する
	 * @param size 配列の長さ
	 * @return 調査範囲の配列
	 */
	protected PowerLine0Invest[] newInvestArray(int size) {
		return new PowerLine0Invest[size];
	}

	/**
	 * 条線番号 (0列)
	 * @return 条線番号、整数でない場合 -1
	 */
	int getSegment() {
		String string = stringRow[0];
		if (string == null || !StringUtil.isIntegerNumber(string)) {
			ErrorLog.println("PowerLine0CsvRow::getSegment string=[" + string + "]");
			return -1;
		}
		return StringUtil.parseInt(string);
	}

	/**
	 * 条線番号の文字列 (0列)
	 * @return 条線番号の文字列
	 */
	String getSegmentString() {
		return stringRow[0];
	}

	/**
	 * 支持物番号 若番 (1列)
	 * @return 若番鉄塔の番号
	 */
	public String getTowerNumberInit() {
		return (stringRow[1] != null) ? stringRow[1] : "";
	}

	/**
	 * 支持物番号 老番 (2列)
	 * @return 老番鉄塔の番号
	 */
	public String getTowerNumberTerm() {
		return (stringRow[2] != null) ? stringRow[2] : "";
	}

	/**
	 * 径間長 (7列)
	 * @return 径間長、数値でない場合 0.0
	 */
	public double getLengthColumn7() {
		return getDouble(7);
	}

	/**
	 * 代表幅 (8列)
	 * @return 代表幅、数値でない場合 0.0
	 */
	double getWidth() {
		return getDouble(8);
	}

	/**
	 * 数値の列
	 * @param column 列
	 * @return 値、数値でない場合 0.0
	 */
	private double getDouble(int column) {
		String string = stringRow[column];
		if (string == null || !StringUtil.isNumber(string)) {
			ErrorLog.println("PowerLine0CsvRow::getDouble column=" + column + " string=[" + string + "]");
			return 0.0;
		}
		return StringUtil.parseDouble(string);
	}

	/**
	 * 座標から求めた径間の水平距離
	 * @return 若番鉄塔から老番鉄塔までの水平距離
	 */
	public double getLengthReal() {
		double diffX = termX - initX;
		double diffY = termY - initY;
		return Math.sqrt(diffX * diffX + diffY * diffY);
	}

	/**
	 * 若番鉄塔から老番鉄塔への線
	 * @param elevationZero 標高
	 * @return 線
	 */
	public Polyline3d createPolyline3dWhole(double elevationZero) {
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(initX, initY, elevationZero);
		polyline3d.add(termX, termY, elevationZero);
		return polyline3d;
	}

	/**
	 * 若番鉄塔から老番鉄塔の向きに径間長(7列)だけ進んだ線 (座標との差を見るため)
	 * 例 (0,0)から(30,40)で径間長45の場合 (0,0)から(27,36)
	 * @param elevationZero 標高
	 * @return 線、鉄塔が同じ位置の場合 null
	 */
	public Polyline3d createPolyline3dDef(double elevationZero) {
		double length = getLengthReal();
		// Coincident towers give length 0; returning null here avoids dividing by it below.
		if (!(length > 0.0)) {
			return null;
		}
		double length0 = getLengthColumn7();
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(initX, initY, elevationZero);
		// Scales the tower-to-tower direction by length0/length, so the end point lies where the
		// column 7 length would put the far tower on the same bearing.
		polyline3d.add(initX + length0 * (termX - initX) / length, initY + length0 * (termY - initY) / length, elevationZero);
		return polyline3d;
	}
}
