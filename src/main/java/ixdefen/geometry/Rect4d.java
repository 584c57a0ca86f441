/*
 * A range over X, Y, Z and a measured value M. The M limits start inverted, so the first expand
 * sets both.
 */
package ixdefen.geometry;

/**
 * X、Y、Z、M（計測値）の範囲。<br>
 * 初期状態は空で、最初の expand で最小値と最大値が決まる。
 */
public class Rect4d extends Rect3d {

	/** M の最小値 */
	public double minM = Double.POSITIVE_INFINITY;
	/** M の最大値 */
	public double maxM = Double.NEGATIVE_INFINITY;

	public Rect4d() {
		super();
	}

	/**
	 * 点で範囲を広げる。
	 * @param skipND trueなら -999 以下のZを欠測として除く
	 */
	public final void expand(double x, double y, double z, double m, boolean skipND) {
		expand(x, y, z, skipND);
		if (m < minM) minM = m;
		if (m > maxM) maxM = m;
	}

	/** X、Y、Mの範囲が決まっているか　Zは欠測だけで範囲が無くてもよい */
	@Override
	public boolean isValid() {
		// Z is not checked, so a range whose Z values were all skipped as missing is still valid.
		return isValidXY() && maxM >= minM;
	}
}
