/*
 * Maps a DSM-minus-DEM height difference to an opaque ARGB colour.
 */
package ixdefen.file.lem;

import ixdefen.util.ColorUtil;

/**
 * 標高差などを色にする
 */
public class LEMColorUtil {

	/** 色を飽和させる標高差[m] */
	private static final double CEC_MAX = 2.55;

	/**
	 * 標高差(DSM-DEM)の色。0m以下は黒、2.55m以上は白、その間は青から赤への色相
	 * @param diff 標高差[m]
	 * @return RGB
	 */
	public static int getRgbCEC(double diff) {
		// The two limits are handled first. In between, the hue runs linearly from 240 down to 0,
		// so diff 1.275 gives hue 120.
		if (diff <= 0.0) {
			return 0xff000000;
		}
		if (diff >= CEC_MAX) {
			return 0xffffffff;
		}
		// 低いほど青(240度)、高いほど赤(0度)
		return ColorUtil.hsv2rgbInt(240.0 * (1.0 - diff / CEC_MAX), 1.0, 1.0);
	}
}
