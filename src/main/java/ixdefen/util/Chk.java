/*
 * Prints debug lines prefixed with ">> " to a settable stream; nothing prints until setDestination
 * supplies one.
 */
package ixdefen.util;

import java.io.PrintStream;

/**
 * デバッグ用文字表示.
 */
public class Chk {

	/** 出力インスタンス. */
	private static PrintStream ps = null;

	private static int outputLevel = 0;

	private static final String PRE_STRING = ">> ";

	public static void setDestination(PrintStream printStream) {
		ps = printStream;
	}

	public static void setOutputLevel(int level) {
		if (level >= 0) {
			outputLevel = level;
		} else {
			ErrorLog.println("Chk::setOutputLevel negative level=" + level);
		}
	}

	/**
	 * Prints only while the threshold is 0.
	 */
	public static void wrt(String message) {
		if (outputLevel == 0 && ps != null) {
			ps.println(PRE_STRING + message);
		}
	}

	/**
	 * Prints when level is at or above the threshold; setOutputLevel rejects negative thresholds.
	 */
	public static void wrt(int level, String message) {
		if (level >= outputLevel && ps != null) {
			ps.println(PRE_STRING + message);
		}
	}

} // class Chk
