/*
 * Holds one investigation range inside a span as distances from the lower-numbered tower, plus the
 * plane coordinates of its two ends. Those coordinates stay 0.0 until initialize is called with
 * the span's tower positions. PowerLine0CsvRow creates and initializes each range, and the utility
 * classes read its coordinates and width.
 */
package jp.co.welratro.application.powerline0;

import ixdefen.geometry.Polyline3d;

/**
 * 径間の中の調査範囲 (若番鉄塔からの距離で始点と終点を持つ)
 */
public class PowerLine0Invest {
	/** 若番鉄塔から調査範囲の始点までの距離 */
	public final double distanceInit;
	/** 若番鉄塔から調査範囲の終点までの距離 */
	public final double distanceTerm;
	/** 径間の代表幅 */
	final double width;
	/** 始点の座標 */
	public double initX;
	public double initY;
	/** 終点の座標 */
	public double termX;
	public double termY;

	/**
	 * コンストラクタ
	 * @param distanceInit 若番鉄塔から調査範囲の始点までの距離
	 * @param distanceTerm 若番鉄塔から調査範囲の終点までの距離
	 * @param width 径間の代表幅
	 */
	protected PowerLine0Invest(double distanceInit, double distanceTerm, double width) {
		this.distanceInit = distanceInit;
		this.distanceTerm = distanceTerm;
		this.width = width;
	}

	/**
	 * 径間の鉄塔の座標から、調査範囲の始点と終点の座標を求める
	 * @param initX0 若番鉄塔のX
	 * @param initY0 若番鉄塔のY
	 * @param termX0 老番鉄塔のX
	 * @param termY0 老番鉄塔のY
	 */
	void initialize(double initX0, double initY0, double termX0, double termY0) {
		double diffX = termX0 - initX0;
		double diffY = termY0 - initY0;
		double length = Math.sqrt(diffX * diffX + diffY * diffY);
		// 径間の向きの単位ベクトル
		double xx = diffX / length;
		double yy = diffY / length;
		initX = distanceInit * xx + initX0;
		initY = distanceInit * yy + initY0;
		termX = distanceTerm * xx + initX0;
		termY = distanceTerm * yy + initY0;
	}

	/**
	 * 調査範囲の線
	 * @param elevationZero 標高
	 * @return 始点から終点への線
	 */
	public Polyline3d createPolyline3d(double elevationZero) {
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(initX, initY, elevationZero);
		polyline3d.add(termX, termY, elevationZero);
		return polyline3d;
	}
}
