package ixdefen.util;

/**
 * 表示言語の切り替え。既定は日本語
 */
public class Lang {
	/** 日本語表示か */
	private static boolean japanese = true;

	/**
	 * 英語表示にする
	 */
	public static void setEnglish() {
		japanese = false;
	}

	/**
	 * 日本語表示か
	 */
	public static boolean isJapanese() {
		return japanese;
	}

	/**
	 * 表示言語に合う文字列を選ぶ
	 * @param japaneseString 日本語の文字列
	 * @param englishString 英語の文字列
	 * @return 選んだ文字列
	 */
	public static String select(String japaneseString, String englishString) {
		return japanese ? japaneseString : englishString;
	}
}
