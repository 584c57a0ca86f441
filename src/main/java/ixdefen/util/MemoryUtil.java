/*
 * Estimates used heap as total minus free memory and compares it with 80% of the maximum heap the
 * JVM may grow to.
 */
package ixdefen.util;

/**
 * メモリのユーティリティ
 */
public class MemoryUtil {
	/** 使用中のメモリが最大メモリのこの割合を超えると残りが少ないとする(メモリ表示の警告色と同じ80%) */
	private static final double USED_RATIO_LIMIT = 0.8;

	/**
	 * 利用可能なメモリが十分に残っているか
	 * @return 使用中のメモリが最大メモリの80%未満なら true
	 */
	public static boolean hasEnoughMemory() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return used < runtime.maxMemory() * USED_RATIO_LIMIT;
	}
}
