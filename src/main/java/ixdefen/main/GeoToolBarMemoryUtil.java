/*
 * Holds the fixed LOD slider range, 1 to 6, as private constants read through static getters; the
 * class cannot be instantiated.
 */
package ixdefen.main;

/**
 * メモリ・LODツールバー(GeoToolBarMemory)の値の範囲
 */
public class GeoToolBarMemoryUtil {
	/** LOD詳細度の最小（粗） */
	private static final int LOD_MINIMUM = 1;
	/** LOD詳細度の最大（詳） */
	private static final int LOD_MAXIMUM = 6;

	/**
	 * The private constructor leaves only the static getters usable.
	 */
	private GeoToolBarMemoryUtil() {
	}

	/**
	 * LOD詳細度スライダの最小値
	 */
	public static int getLodMinimam() {
		return LOD_MINIMUM;
	}

	/**
	 * LOD詳細度スライダの最大値
	 */
	public static int getLodMaximam() {
		return LOD_MAXIMUM;
	}
}
