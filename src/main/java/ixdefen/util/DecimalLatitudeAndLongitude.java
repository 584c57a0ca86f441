/*
 * Static checks on pairs of decimal coordinate values: a range test that both pairs fall inside
 * fixed bounds, and a near-equality test that logs any mismatch.
 */
package ixdefen.util;

/**
 * ２つの(10進数)緯度経度が同じか判断する
 */
public class DecimalLatitudeAndLongitude {
	public static final double SCALING_RATIO_XY = 100000.0;
	public static final double SCALING_RATIO_ONE = 1.0;
	public static final double TOLERANCE_SECOND = 4.0e-5; 
	public static final double TOLERANCE_MINUTE = 4.0e-5/60.0;
	public static final double TOLERANCE_DEGREE = 4.0e-5/60.0/60.0;
	
	/**
	 * Returns true only when ido1 and ido2 both lie strictly between 110 and 170 and keido1 and
	 * keido2 both lie strictly between 10 and 60. A value equal to a bound fails.
	 */
	public static boolean mayBeBl(double ido1, double keido1, double ido2, double keido2) {
		if (110.0 < ido1 && ido1 < 170.0
		&&  110.0 < ido2 && ido2 < 170.0
		&&   10.0 < keido1 && keido1 < 60.0
		&&   10.0 < keido2 && keido2 < 60.0
		) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isSame( 
		final double ido1, final double keido1,
		final double ido2, final double keido2) {
		final double diffB = ido2-ido1;
		final double diffL = keido2-keido1;
		final boolean status;
		// 差が1.0e-8度未満なら同じとみなす
		final double v1B = diffB * SCALING_RATIO_XY * 1000.0;
		final double v1L = diffL * SCALING_RATIO_XY * 1000.0;
		if (Math.abs(v1B) < SCALING_RATIO_ONE
		&&  Math.abs(v1L) < SCALING_RATIO_ONE) {
			status = true;
		} else {
			status = false;
		}
		// Only a mismatch is logged, with each difference multiplied by 3600.
		if (!status) {
			Chk.wrt("DecimalLatitudeAndLongitude::isSame status is false"
			+ " diffSecondB=" + diffB*3600.0
			+ " diffSecondL=" + diffL*3600.0
			);
		}
		return status;
	}
}
