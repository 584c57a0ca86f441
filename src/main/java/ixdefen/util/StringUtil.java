/*
 * Collects static string helpers for number parsing and checking, splitting, year-month strings,
 * file names, space removal, full/half-width conversion, and character-set checks. The parsers go
 * through trimSpace, which strips half-width spaces, full-width spaces and tabs, and the
 * non-throwing ones return 0 on any failure. The isXxx checks match the whole raw string against
 * the PATTERN_ constants without trimming. Full/half-width conversion shifts ASCII by
 * FULL_HALF_OFFSET, while katakana conversion uses KATAKANA_FULL_FOR_HALF indexed from U+FF61
 * together with the parallel dakuten and handakuten tables. Every field is static final, so
 * nothing here keeps state between calls.
 */
package ixdefen.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列のユーティリティ
 * <PRE>
 * 数値の変換(parseXxx)は前後の空白を除いて変換し、変換できないときは 0 を返す。
 * 数値の判定(isXxx)は空白を含まない文字列だけを数値とする。
 * </PRE>
 */
public class StringUtil {
	/** 全角スペース */
	private static final char FULL_SPACE = '\u3000';
	/** 全角英数記号(！～～)と半角(!～~)の差 */
	private static final int FULL_HALF_OFFSET = 0xFEE0;
	/** JISの文字コード名。全角の記号をWindows-31Jと同じ文字(－は U+FF0D など)に対応させる */
	private static final String ENCODING_JIS = "x-windows-iso2022jp";

	/** 小数(符号、整数部、小数部、少なくとも1桁) */
	private static final Pattern PATTERN_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
	/** 指数表記も含む数値 */
	private static final Pattern PATTERN_NUMBER_EXPONENT = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	/** 文字列の中の数値部分 */
	private static final Pattern PATTERN_NUMBER_PART = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	/** 整数 */
	private static final Pattern PATTERN_INTEGER = Pattern.compile("[+-]?\\d+");

	/** 全角カタカナ(濁点・半濁点なし)。半角カタカナ(U+FF61～U+FF9F)と同じ並び */
	private static final String KATAKANA_FULL_FOR_HALF =
		"。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";
	/** 濁点が付く全角カタカナ(清音) */
	private static final String KATAKANA_DAKUTEN_BASE = "カキクケコサシスセソタチツテトハヒフヘホウ";
	/** 濁点付きの全角カタカナ(上と同じ並び) */
	private static final String KATAKANA_DAKUTEN = "ガギグゲゴザジズゼゾダヂヅデドバビブベボヴ";
	/** 半濁点が付く全角カタカナ(清音) */
	private static final String KATAKANA_HANDAKUTEN_BASE = "ハヒフヘホ";
	/** 半濁点付きの全角カタカナ(上と同じ並び) */
	private static final String KATAKANA_HANDAKUTEN = "パピプペポ";
	/** 小班記号などで使う、いろは順の全角カタカナ */
	private static final String KATAKANA_IROHA = "イロハニホヘトチリヌルヲワカヨタレソツネナラムウヰノオクヤマケフコエテアサキユメミシヱヒモセス";
	/** 十干(甲乙丙…)。いろは順の先頭から対応する */
	private static final String KOU_OTSU_HEI = "甲乙丙丁戊己庚辛壬癸";
	/** ファイル名に使えない文字 */
	private static final String CHARS_NOT_FOR_FILE_NAME = "\\/:*?\"<>|";
	/** getTableString の1行の要素数 */
	private static final int TABLE_COLUMN_COUNT = 4;

	//--------------------------------------------------------------------------
	// 数値への変換
	//--------------------------------------------------------------------------

	/**
	 * 整数に変換する。前後の空白は除く
	 * @return 変換できないときは 0
	 */
	public static int parseInt(String string) {
		// Any failure, including null, non-numeric text or a value beyond int such as
		// "3000000000", yields 0, so a 0 result cannot be told apart from a real "0".
		try {
			return parseIntException(string);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 整数に変換する。前後の空白は除く
	 * @throws NumberFormatException 変換できないとき
	 */
	public static int parseIntException(String string) throws NumberFormatException {
		// Null is rejected here because trimSpace would otherwise throw NullPointerException.
		if (string == null) {
			throw new NumberFormatException("null");
		}
		return Integer.parseInt(trimSpace(string));
	}

	/**
	 * 長整数に変換する。前後の空白は除く
	 * @return 変換できないときは 0
	 */
	public static long parseLong(String string) {
		// Null and overflow both give 0, as in parseInt.
		if (string == null) {
			return 0;
		}
		try {
			return Long.parseLong(trimSpace(string));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 実数に変換する。前後の空白は除く
	 * @return 変換できないときは 0
	 */
	public static float parseFloat(String string) {
		// Goes through double and then narrows, so a value beyond the float range becomes
		// infinity.
		return (float) parseDouble(string);
	}

	/**
	 * 実数に変換する。前後の空白は除く
	 * @return 変換できないときは 0
	 */
	public static double parseDouble(String string) {
		try {
			return parseDoubleException(string);
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/**
	 * 実数に変換する。変換できないときは報告する
	 * @return 変換できないときは 0
	 */
	public static double parseDouble(String string, Reportable reportable) {
		try {
			return parseDoubleException(string);
		} catch (NumberFormatException e) {
			if (reportable != null) {
				// A warning is issued only when a reporter is given; the return value is 0 either
				// way.
				reportable.report(Reportable.WARNING, "[" + string + "]は数値に変換できません");
			}
			return 0.0;
		}
	}

	/**
	 * 実数に変換する。前後の空白は除く
	 * @throws NumberFormatException 変換できないとき
	 */
	public static double parseDoubleException(String string) throws NumberFormatException {
		if (string == null) {
			throw new NumberFormatException("null");
		}
		// Double.parseDouble is looser than isNumber: it also accepts exponents, "NaN", "Infinity"
		// and a trailing 'd' or 'f'.
		return Double.parseDouble(trimSpace(string));
	}

	/**
	 * 全角の数字・記号を含む文字列を実数に変換する
	 * @return 変換できないときは 0
	 */
	public static double parseDoubleFull(String string) {
		// Full-width digits and signs are shifted to ASCII first, so "１２．５" parses as 12.5.
		return parseDouble(getHalfString(string));
	}

	/**
	 * 測点の文字列を距離に変換する。
	 * 「No.2+10」は 2×pitch+10、「No.1-12.34」は pitch-12.34、「N3」は 3×pitch、「0.1K」は 100m。
	 * @param station 測点の文字列
	 * @param pitch 測点の間隔(メートル)
	 * @return 距離、解釈できないときは NaN
	 */
	public static double parseStation(String station, double pitch) {
		if (station == null) {
			return Double.NaN;
		}
		// Converts to half-width, removes half-width spaces and upper-cases the text, so "no. 2 +
		// 10" is read like "NO.2+10".
		String s = removeSpace(getHalfString(station)).toUpperCase();
		// A trailing K means kilometres: with pitch 20, "0.1K" gives 0.1 × 1000 = 100, and the
		// pitch is not used.
		if (s.endsWith("K")) {
			String km = s.substring(0, s.length() - 1);
			return isNumber(km) ? parseDouble(km) * 1000.0 : Double.NaN;
		}
		// The longest prefix is tried first so that "NO." does not leave a stray '.' behind, and a
		// bare "N" is tried last.
		if (s.startsWith("NO.")) {
			s = s.substring(3);
		} else if (s.startsWith("NO")) {
			s = s.substring(2);
		} else if (s.startsWith("N")) {
			s = s.substring(1);
		}
		// 先頭の符号は測点番号のもの、2文字目以降の+か-が追加距離の区切り
		int separator = -1;
		// The search starts at index 1 so that a leading sign stays part of the station number:
		// "-1+5" splits into "-1" and "+5".
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+' || c == '-') {
				separator = i;
				break;
			}
		}
		String number = (separator < 0) ? s : s.substring(0, separator);
		String plus = (separator < 0) ? "0" : s.substring(separator);
		// The station part must be an integer and the added distance a plain decimal; anything
		// else, including an empty string left after the prefix, gives NaN.
		if (!isIntegerNumber(number) || !isNumber(plus)) {
			return Double.NaN;
		}
		// With pitch 20, "No.2+10" gives 2 × 20 + 10 = 50 and "No.1-12.34" gives 20 − 12.34 =
		// 7.66.
		return parseInt(number) * pitch + parseDouble(plus);
	}

	/**
	 * カンマ区切りの整数の並びを配列にする。整数でない項目は報告して除く
	 * @return 整数の配列
	 */
	public static int[] parseCommaToInt(String string, Reportable reportable) {
		String[] tokens = parseCommaToString(string);
		int[] values = new int[tokens.length];
		int count = 0;
		for (int i = 0; i < tokens.length; i++) {
			// Tokens are trimmed before the check, so " 3 " is accepted, while "x" is reported and
			// skipped.
			String token = trimSpace(tokens[i]);
			if (!isIntegerNumber(token)) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "[" + tokens[i] + "]は整数ではありません");
				}
				continue;
			}
			values[count++] = parseInt(token);
		}
		// Trims the array to the accepted count: "1,x,3" gives {1,3}, and null or "" gives an
		// empty array.
		return Arrays.copyOf(values, count);
	}

	//--------------------------------------------------------------------------
	// 区切り
	//--------------------------------------------------------------------------

	/**
	 * カンマで区切る。空の項目は null にして位置を保って残す
	 * @return 項目のリスト、空文字列なら空のリスト
	 */
	public static ArrayList<String> parseComma(String string) {
		ArrayList<String> list = new ArrayList<String>();
		for (String token : parseCommaToString(string)) {
			// An empty field becomes null at its position: "a,,b" gives ["a", null, "b"].
			list.add(token.length() == 0 ? null : token);
		}
		return list;
	}

	/**
	 * カンマで区切る。空の項目も空文字列として位置を保って残す
	 */
	public static String[] parseCommaToString(String string) {
		if (string == null || string.length() == 0) {
			return new String[0];
		}
		// The -1 limit keeps trailing empty fields: "a,b," gives three items and "," gives two
		// empty items.
		return string.split(",", -1);
	}

	/**
	 * コロンで区切る。空の項目も位置を保って残す
	 */
	public static String[] parseColonToString(String string) {
		if (string == null || string.length() == 0) {
			return new String[0];
		}
		// Same rule as parseCommaToString: "a::" gives ["a", "", ""].
		return string.split(":", -1);
	}

	/**
	 * 空白・タブの連続で区切る
	 */
	public static ArrayList<String> parseSpace(String string) {
		// Full-width spaces are not delimiters here, and leading or trailing blanks produce no
		// empty tokens.
		return parseAny(string, " \t");
	}

	/**
	 * 空白・タブの連続で区切る
	 */
	public static String[] parseSpaceToStrinng(String string) {
		return systemArraycopy(parseSpace(string));
	}

	/**
	 * 指定した区切り文字のどれかで区切る。区切り文字の連続は1つとみなす
	 * @param delimiters 区切り文字の並び
	 */
	public static ArrayList<String> parseAny(String string, String delimiters) {
		ArrayList<String> list = new ArrayList<String>();
		if (string == null) {
			return list;
		}
		// StringTokenizer never returns empty tokens, so ",,a,,b" with "," gives ["a","b"].
		StringTokenizer tokenizer = new StringTokenizer(string, delimiters);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list;
	}

	/**
	 * 指定した区切り文字のどれかで区切る。区切り文字の連続は1つとみなす
	 */
	public static String[] parseAnyToString(String string, String delimiters) {
		return systemArraycopy(parseAny(string, delimiters));
	}

	/**
	 * CSVの1行を区切る。ダブルクォートで囲んだ項目はカンマを含められ、""は"を表す
	 * @return 項目の配列、null なら null
	 */
	public static String[] parseStandard(String line) {
		// A small state machine: a quote outside quoting turns quoting on anywhere in an item,
		// inside quoting "" appends one quote, and a lone quote turns quoting off.
		if (line == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder item = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"') {
					// Example: a,"b,c","d""e" gives ["a", "b,c", "d\"e"]; an unclosed quote takes
					// the rest of the line into the last item.
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						item.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					item.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				list.add(item.toString());
				item.setLength(0);
			} else {
				item.append(c);
			}
		}
		// The last item is always added, so "" gives one empty item and a trailing comma gives an
		// empty last item.
		list.add(item.toString());
		return systemArraycopy(list);
	}

	/**
	 * 区切り文字の前の部分を返す
	 * @return 区切り文字がなければ文字列全体
	 */
	public static String getFirstToken(String string, String separator) {
		if (string == null) {
			return null;
		}
		int index = string.indexOf(separator);
		// Example: "a-b-c" with "-" gives "a".
		return (index < 0) ? string : string.substring(0, index);
	}

	/**
	 * 角括弧[]の中の文字列を順に返す
	 * @return 括弧の中身の配列、null なら null
	 */
	public static String[] getInsideSquareBracket(String string) {
		if (string == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		int start = string.indexOf('[');
		while (start >= 0) {
			// Each item runs to the first ']' after its '['. "[A]x[B]" gives {"A","B"}, "[a[b]]"
			// gives {"a[b"}, and a '[' without a closing ']' ends the search.
			int end = string.indexOf(']', start + 1);
			if (end < 0) {
				break;
			}
			list.add(string.substring(start + 1, end));
			start = string.indexOf('[', end + 1);
		}
		return systemArraycopy(list);
	}

	/**
	 * XYZの1行の区切り文字を判定する。カンマ、タブ、空白の順に、3つ以上の数値に区切れるものを選ぶ
	 * @return 区切り文字、判定できなければ null
	 */
	public static String getDelimitorXyz(String line) {
		if (line == null) {
			return null;
		}
		// Delimiters are tried in this fixed order, so a line containing both commas and spaces is
		// judged on the comma first.
		String[] delimiters = { ",", "\t", " " };
		for (int i = 0; i < delimiters.length; i++) {
			if (line.indexOf(delimiters[i]) < 0) {
				continue;
			}
			// Only a delimiter that actually occurs is tried, and at least three tokens are
			// needed.
			ArrayList<String> tokens = parseAny(line, delimiters[i]);
			if (tokens.size() < 3) {
				continue;
			}
			boolean allNumber = true;
			// Only the first three tokens must be numbers (exponents allowed): "1.0 2.0 3.0 abc"
			// gives " ", while "x,1,2,3" fails on the comma and ends with null.
			for (int j = 0; j < 3; j++) {
				if (!isNumberExponent(trimSpace(tokens.get(j)))) {
					allNumber = false;
					break;
				}
			}
			if (allNumber) {
				return delimiters[i];
			}
		}
		return null;
	}

	/**
	 * 文字列を区切り文字でつなぎ、1行に4つずつの表にする
	 * @return 行の配列
	 */
	public static String[] getTableString(String[] strings, String separator) {
		ArrayList<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			// A separator goes before every item except the first of each row.
			if (i % TABLE_COLUMN_COUNT != 0) {
				line.append(separator);
			}
			line.append(strings[i]);
			// A row closes after every fourth item or at the last item: six items "a".."f" with
			// "," give "a,b,c,d" and "e,f", and no items give an empty array.
			if (i % TABLE_COLUMN_COUNT == TABLE_COLUMN_COUNT - 1 || i == strings.length - 1) {
				lines.add(line.toString());
				line.setLength(0);
			}
		}
		return systemArraycopy(lines);
	}

	//--------------------------------------------------------------------------
	// 数値の判定
	//--------------------------------------------------------------------------

	/**
	 * 整数か(符号可、空白不可)
	 */
	public static boolean isIntegerNumber(String string) {
		// matches() needs the whole string, so "+12" and "-0" pass while " 12", "1.0" and "" fail;
		// the length is not limited.
		return string != null && PATTERN_INTEGER.matcher(string).matches();
	}

	/**
	 * 前後の空白を除くと整数か
	 */
	public static boolean isIntegerNumberWithSpace(String string) {
		return string != null && isIntegerNumber(trimSpace(string));
	}

	/**
	 * int の範囲に収まる整数か
	 */
	public static boolean isInsideInteger(String string) {
		if (!isIntegerNumber(string)) {
			return false;
		}
		try {
			// The pattern allows any length, so the parse is what rejects values outside int, such
			// as "2147483648".
			parseIntException(string);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 先頭に0を詰めた整数(例「007」)か
	 */
	public static boolean isZeroPaddingInteger(String string) {
		// Needs at least two digits with a leading '0': "007" passes, while "0", "-07" and "7"
		// fail.
		return string != null && string.length() > 1 && string.charAt(0) == '0' && isAllDigit(string);
	}

	/**
	 * 小数を含む数値か(符号可、指数表記・空白不可)
	 */
	public static boolean isNumber(String string) {
		// "1.", ".5" and "+3" pass, while ".", "1e3", "" and " 1" fail.
		return string != null && PATTERN_NUMBER.matcher(string).matches();
	}

	/**
	 * 指数表記も含む数値か
	 */
	public static boolean isNumberExponent(String string) {
		// Adds an optional exponent, so "1.5E-3" passes, but a lone "e3" does not.
		return string != null && PATTERN_NUMBER_EXPONENT.matcher(string).matches();
	}

	/**
	 * 全角の数字・記号を半角にすると数値か(指数表記不可)
	 */
	public static boolean isNumberFull(String string) {
		// Full-width characters become ASCII first, so "－１．５" passes.
		return string != null && isNumber(getHalfString(string));
	}

	/**
	 * 小数点を含む数値か
	 */
	public static boolean isFloatNumberWithDot(String string) {
		// "3." passes and "3" fails.
		return isNumber(string) && string.indexOf('.') >= 0;
	}

	/**
	 * 半角の数値(数字, 符号, 小数点)と半角空白だけからなるか
	 */
	public static boolean isSpaceNumber(String string) {
		if (string == null) {
			return false;
		}
		// Only the characters are checked, not their order, so "1 - -" and "" both pass.
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c != ' ' && c != '.' && c != '-' && c != '+' && (c < '0' || c > '9')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * すべて '0' か
	 */
	public static boolean isAllZero(String string) {
		// Null and "" return false, so at least one '0' is needed.
		if (string == null || string.length() == 0) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 半角または全角の数字を含むか
	 */
	public static boolean includeNumber(String string) {
		if (string == null) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if ((c >= '0' && c <= '9') || isFullDigit(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 小数点以下の桁数を返す
	 * @return 小数点がなければ 0
	 */
	public static int getDecimalPlace(String string) {
		if (string == null) {
			return 0;
		}
		// Trims the string and drops any exponent first, then counts every character after the
		// dot, trailing zeros included: "1.250" gives 3, "1.5e3" gives 1, and "12" gives 0.
		String s = trimSpace(string);
		int exponent = Math.max(s.indexOf('e'), s.indexOf('E'));
		if (exponent >= 0) {
			s = s.substring(0, exponent);
		}
		int dot = s.indexOf('.');
		return (dot < 0) ? 0 : s.length() - dot - 1;
	}

	/**
	 * 数値の文字列の小数点以下の桁数を返す
	 */
	public static int getNumberDigit(String string) {
		return getDecimalPlace(string);
	}

	/**
	 * 文字列の中の最初の数値の部分を返す(例「(56435.416」→「56435.416」)
	 * @return 数値の部分、なければ空文字列
	 */
	public static String getNumberPart(String string) {
		if (string == null) {
			return null;
		}
		// find() takes the first match anywhere, including a sign directly before the digits:
		// "(56435.416" gives "56435.416" and "ab-3x" gives "-3".
		Matcher matcher = PATTERN_NUMBER_PART.matcher(string);
		return matcher.find() ? matcher.group() : "";
	}

	/**
	 * 最初の数字(半角・全角)の前までを返す(住所から番地以下を除く)
	 */
	public static String getBeforeNumber(String string) {
		if (string == null) {
			return null;
		}
		// Stops at the first half-width or full-width digit, so text that starts with a digit
		// returns "" and text with no digit comes back whole.
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if ((c >= '0' && c <= '9') || isFullDigit(c)) {
				return string.substring(0, i);
			}
		}
		return string;
	}

	//--------------------------------------------------------------------------
	// 年月(YYMM または YYYYMM)
	//--------------------------------------------------------------------------

	/**
	 * 年月の書式(4桁 YYMM、6桁 YYYYMM、月は1～12)か確かめる
	 * @throws WarningException 書式が違うとき
	 */
	public static boolean isYearMonth(String string) throws WarningException {
		// Never returns false: the result is true or a WarningException, first for length or
		// non-digits, then for a month outside 1–12.
		if (string == null || (string.length() != 4 && string.length() != 6) || !isAllDigit(string)) {
			throw new WarningException("年月[" + string + "]の書式が違います");
		}
		if (!isLastMonth(string)) {
			throw new WarningException("年月[" + string + "]の月が1～12ではありません");
		}
		return true;
	}

	/**
	 * 年月を月数(年×12+月)にする。2桁の年は50以上を1900年代、それ以外を2000年代とする
	 * @return 月数、年月でなければ 0
	 */
	public static int getYearMonth(String string) {
		// Needs at least three digits. The last two are the month and are not range-checked here,
		// and getYear widens two-digit years, so consecutive months always differ by 1.
		if (string == null || string.length() < 3 || !isAllDigit(string)) {
			return 0;
		}
		int year = getYear(string);
		int month = parseInt(string.substring(string.length() - 2));
		return year * 12 + month;
	}

	/**
	 * 年月の年が範囲内か
	 * @param yearSmall 範囲の最小年(4桁なら2桁の年を4桁にして比べる)
	 * @param yearLarge 範囲の最大年
	 */
	public static boolean isBetweenYear(String string, int yearSmall, int yearLarge) {
		if (string == null || string.length() < 3 || !isAllDigit(string)) {
			return false;
		}
		int year = getYear(string);
		// A short year-month is compared as two digits only when the upper bound is also a
		// two-digit number; otherwise the widened four-digit year is compared.
		if (string.length() <= 4 && yearLarge < 100) {
			year %= 100;
		}
		return yearSmall <= year && year <= yearLarge;
	}

	/**
	 * 年月の末尾2桁の月が1～12か
	 */
	public static boolean isLastMonth(String string) {
		if (string == null || string.length() < 2) {
			return false;
		}
		// Only the last two characters are read, so "0013" and "201212" are judged on "13" and
		// "12".
		String month = string.substring(string.length() - 2);
		if (!isAllDigit(month)) {
			return false;
		}
		int m = parseInt(month);
		return 1 <= m && m <= 12;
	}

	/**
	 * 取得年月の文字列を4桁の年月(YYMM)にする
	 * @return 年月にできなければ null
	 */
	public static String getGetDate(String string) {
		if (string == null) {
			return null;
		}
		// Converts to half-width, trims, then removes '-', '/' and '.', so separators in any of
		// these styles are ignored.
		String s = removeAny(removeAny(removeAny(trimSpace(getHalfString(string)), '-'), '/'), '.');
		if (!isAllDigit(s)) {
			return null;
		}
		String yearMonth;
		if (s.length() == 4) {
			yearMonth = s;
		} else if (s.length() == 6 || s.length() == 8) {
			// Six and eight digits both take characters 2 to 5, reading the first two as the
			// century and the next four as YYMM.
			yearMonth = s.substring(2, 6);
		} else {
			return null;
		}
		return isLastMonth(yearMonth) ? yearMonth : null;
	}

	/**
	 * 年月の年(4桁)
	 */
	private static int getYear(String yearMonth) {
		// Everything before the last two characters is the year; callers ensure at least three
		// characters. Two-digit years of 50 or more get 1900 added, smaller ones 2000.
		int year = parseInt(yearMonth.substring(0, yearMonth.length() - 2));
		if (yearMonth.length() <= 4) {
			year += (year >= 50) ? 1900 : 2000;
		}
		return year;
	}

	//--------------------------------------------------------------------------
	// ファイル名・拡張子
	//--------------------------------------------------------------------------

	/**
	 * 拡張子(ドットを含まない)を返す
	 * @return 拡張子がなければ空文字列
	 */
	public static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		// A dot before the last path separator belongs to a directory, not the file: "dir.v1/file"
		// gives "", "a.tar.gz" gives "gz", "file." gives "" and ".hidden" gives "hidden".
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot < getSeparatorIndex(name)) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * 拡張子(ドットを含まない)を返す
	 * @return 拡張子がなければ null
	 */
	public static String getFileExtension(String name) {
		String extension = getExtension(name);
		// Turns the "" of getExtension into null for callers that test for null.
		return (extension.length() == 0) ? null : extension;
	}

	/**
	 * ファイル名に拡張子があるか
	 */
	public static boolean hasExtension(String name) {
		return getExtension(name).length() > 0;
	}

	/**
	 * 拡張子が同じか(大文字小文字は区別しない)
	 * @param extension 拡張子(先頭のドットは有っても無くてもよい)
	 */
	public static boolean isSameExtension(String name, String extension) {
		if (name == null || extension == null) {
			return false;
		}
		// Drops one leading dot and ignores case, so "a.DXF" matches both ".dxf" and "dxf".
		String ext = extension.startsWith(".") ? extension.substring(1) : extension;
		return getExtension(name).equalsIgnoreCase(ext);
	}

	/**
	 * 拡張子を除いた名前を返す(パスは残す)
	 */
	public static String getBodyName(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		// Uses the same dot rule as getExtension, so "dir.v1/file" stays whole and "a.tar.gz"
		// gives "a.tar".
		if (dot < 0 || dot < getSeparatorIndex(name)) {
			return name;
		}
		return name.substring(0, dot);
	}

	/**
	 * 拡張子を除いた名前の最初のアンダーバーの前までを返す
	 */
	public static String getBodyNameBeforeUnderBar(String name) {
		String body = getBodyName(name);
		if (body == null) {
			return null;
		}
		// The search starts after the last separator, so underscores in directory names are
		// ignored: "d_x/ab_cd.txt" gives "d_x/ab".
		int underBar = body.indexOf('_', getSeparatorIndex(body) + 1);
		return (underBar < 0) ? body : body.substring(0, underBar);
	}

	/**
	 * パスの最後のファイル名を返す
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// With no separator the index is -1, so the whole string is returned.
		return path.substring(getSeparatorIndex(path) + 1);
	}

	/**
	 * 拡張子を付け替える。拡張子がなければ付ける
	 */
	public static String getChangedExtension(String name, String extension) {
		// Replaces only the last extension: "a.tar.gz" with "zip" gives "a.tar.zip".
		return getBodyName(name) + "." + extension;
	}

	/**
	 * 拡張子を補う。すでにその拡張子なら何もしない
	 * @param force true なら他の拡張子があっても付ける。false なら拡張子がないときだけ付ける
	 */
	public static String appendExtension(String name, String extension, boolean force) {
		// Example: "a" with "csv" gives "a.csv"; "a.txt" gives "a.txt" when force is false and
		// "a.txt.csv" when force is true.
		if (isSameExtension(name, extension)) {
			return name;
		}
		if (!force && hasExtension(name)) {
			return name;
		}
		return name + "." + extension;
	}

	/**
	 * ファイル名に使えない文字を除く
	 * @return 除いた結果が空なら null
	 */
	public static String deleteCharForFileName(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Control characters below the space are dropped as well as the listed characters.
			if (CHARS_NOT_FOR_FILE_NAME.indexOf(c) < 0 && c >= ' ') {
				sb.append(c);
			}
		}
		return (sb.length() == 0) ? null : sb.toString();
	}

	/**
	 * 最後のパス区切り('/'または'\')の位置
	 */
	private static int getSeparatorIndex(String path) {
		// Checks '/', '\' and the platform separator and takes the furthest; -1 means there is
		// none.
		return Math.max(path.lastIndexOf('/'), Math.max(path.lastIndexOf('\\'), path.lastIndexOf(File.separatorChar)));
	}

	//--------------------------------------------------------------------------
	// 空白などの除去
	//--------------------------------------------------------------------------

	/**
	 * 先頭の半角空白を除く
	 */
	public static String removeFirstSpace(String string) {
		if (string == null) {
			return null;
		}
		int i = 0;
		// Only half-width spaces are removed; full-width spaces and tabs stay.
		while (i < string.length() && string.charAt(i) == ' ') {
			i++;
		}
		return string.substring(i);
	}

	/**
	 * 末尾の半角空白を除く
	 */
	public static String removeLastSpace(String string) {
		return removeLastCharacters(string, ' ');
	}

	/**
	 * 末尾の全角空白を除く
	 */
	public static String removeLastFullSpace(String string) {
		return removeLastCharacters(string, FULL_SPACE);
	}

	/**
	 * 半角空白をすべて除く
	 */
	public static String removeSpace(String string) {
		return removeAny(string, ' ');
	}

	/**
	 * 全角空白をすべて除く
	 */
	public static String removeFullSpace(String string) {
		return removeAny(string, FULL_SPACE);
	}

	/**
	 * 全角空白を半角空白にする
	 */
	public static String replaceFullSapceToHalfSpace(String string) {
		return (string == null) ? null : string.replace(FULL_SPACE, ' ');
	}

	/**
	 * 指定した文字をすべて除く
	 */
	public static String removeAny(String string, char c) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			// Removes every occurrence, not only those at the ends: "1 2 3" with ' ' gives "123".
			if (string.charAt(i) != c) {
				sb.append(string.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * カンマをすべて除く
	 */
	public static String removeComma(String string) {
		return removeAny(string, ',');
	}

	/**
	 * 各文字列のカンマをすべて除く
	 */
	public static String[] removeComma(String[] strings) {
		if (strings == null) {
			return null;
		}
		String[] result = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			result[i] = removeComma(strings[i]);
		}
		return result;
	}

	/**
	 * 末尾が指定した文字なら1文字除く
	 */
	public static String removeLastCharacter(String string, char c) {
		// Removes at most one character: "ab,," with ',' gives "ab,".
		if (string == null || string.length() == 0 || string.charAt(string.length() - 1) != c) {
			return string;
		}
		return string.substring(0, string.length() - 1);
	}

	/**
	 * 先頭の'0'を除く。すべて'0'なら"0"を残す
	 */
	public static String removeFirstZero(String string) {
		if (string == null) {
			return null;
		}
		int i = 0;
		// Stops one short of the end so that an all-zero string keeps one '0': "007" gives "7",
		// "000" gives "0", and "" stays "".
		while (i < string.length() - 1 && string.charAt(i) == '0') {
			i++;
		}
		return string.substring(i);
	}

	/**
	 * 末尾の英数字以外の文字を除く
	 */
	public static String removeLastNotLetterOrDigit(String string) {
		if (string == null) {
			return null;
		}
		int end = string.length();
		// Character.isLetterOrDigit also accepts kana, kanji and full-width letters, so only
		// punctuation, symbols and spaces are removed.
		while (end > 0 && !Character.isLetterOrDigit(string.charAt(end - 1))) {
			end--;
		}
		return string.substring(0, end);
	}

	/**
	 * 末尾の括弧書き「(…)」「（…）」と、その前の空白を除く
	 */
	public static String removeLastParentheses(String string) {
		if (string == null) {
			return null;
		}
		String s = removeLastSpace(string);
		// Either kind of closing bracket pairs with the last opening bracket of either kind. "名前
		// (注)" gives "名前", and the spaces before it are removed too.
		if (s.endsWith(")") || s.endsWith("）")) {
			int open = Math.max(s.lastIndexOf('('), s.lastIndexOf('（'));
			if (open >= 0) {
				return removeLastFullSpace(removeLastSpace(s.substring(0, open)));
			}
		}
		// When nothing is removed the original string comes back, including any trailing spaces.
		return string;
	}

	/**
	 * 前後のダブルクォートを除く
	 */
	public static String removeQuotationQuotation(String string) {
		if (string == null || string.length() < 2) {
			return string;
		}
		// Both ends must be quotes, and only one pair is removed: "\"\"a\"\"" gives "\"a\"".
		if (string.charAt(0) == '"' && string.charAt(string.length() - 1) == '"') {
			return string.substring(1, string.length() - 1);
		}
		return string;
	}

	/**
	 * 末尾の指定した文字をすべて除く
	 */
	private static String removeLastCharacters(String string, char c) {
		if (string == null) {
			return null;
		}
		int end = string.length();
		while (end > 0 && string.charAt(end - 1) == c) {
			end--;
		}
		return string.substring(0, end);
	}

	/**
	 * 前後の空白(半角・全角・タブ)を除く
	 */
	private static String trimSpace(String string) {
		// Callers check for null first. Newlines are not treated as space, so "12\n" is left as it
		// is.
		int start = 0;
		int end = string.length();
		while (start < end && isSpaceChar(string.charAt(start))) {
			start++;
		}
		while (end > start && isSpaceChar(string.charAt(end - 1))) {
			end--;
		}
		return string.substring(start, end);
	}

	private static boolean isSpaceChar(char c) {
		return c == ' ' || c == '\t' || c == FULL_SPACE;
	}

	//--------------------------------------------------------------------------
	// 空白の判定と作成
	//--------------------------------------------------------------------------

	/**
	 * すべて空白(半角・全角)か。null と空文字列も空白とみなす
	 */
	public static boolean isSpaceAll(String string) {
		if (string == null) {
			return true;
		}
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Tabs and other whitespace count as non-space here, while null and "" count as all
			// space.
			if (c != ' ' && c != FULL_SPACE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * すべて空白(半角・全角)か。null と空文字列も空白とみなす
	 */
	public static boolean isAllSpace(String string) {
		return isSpaceAll(string);
	}

	/**
	 * null または空文字列か
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * 半角空白を n 個並べる
	 */
	public static String getSpaceStringHalf(int n) {
		return repeat(' ', n);
	}

	/**
	 * 全角空白を n 個並べる
	 */
	public static String getSpaceStringFull(int n) {
		return repeat(FULL_SPACE, n);
	}

	/**
	 * 半角空白で n 文字にする。長ければ n 文字で切る
	 */
	public static String appendSpaceHalf(String string, int n) {
		return fitLength(string, n, ' ');
	}

	/**
	 * 全角空白で n 文字にする。長ければ n 文字で切る
	 */
	public static String appendSpaceFull(String string, int n) {
		return fitLength(string, n, FULL_SPACE);
	}

	private static String fitLength(String string, int n, char space) {
		// Length counts characters, not bytes or display width: "abc" with 5 gives "abc" plus two
		// spaces, and with 2 gives "ab".
		String s = (string == null) ? "" : string;
		if (s.length() >= n) {
			return s.substring(0, n);
		}
		return s + repeat(space, n - s.length());
	}

	private static String repeat(char c, int n) {
		// n of 0 or below gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	//--------------------------------------------------------------------------
	// 全角・半角
	//--------------------------------------------------------------------------

	/**
	 * 半角英数記号・空白・半角カタカナを全角にする
	 */
	public static String getFullString(String string) {
		return getFullString(string, true);
	}

	/**
	 * 半角英数記号・空白を全角にする
	 * @param withKatakana true なら半角カタカナも全角にする
	 */
	public static String getFullString(String string, boolean withKatakana) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c == ' ') {
				sb.append(FULL_SPACE);
			} else if (c > ' ' && c < 0x7f) {
				sb.append((char) (c + FULL_HALF_OFFSET));
			} else {
				sb.append(c);
			}
		}
		// Katakana conversion runs after the ASCII pass, so it sees the same text with only ASCII
		// changed.
		return withKatakana ? getFullKatakana(sb.toString()) : sb.toString();
	}

	/**
	 * 全角英数記号・全角空白を半角にする
	 */
	public static String getHalfString(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c == FULL_SPACE) {
				sb.append(' ');
			} else if (c >= '\uff01' && c <= '\uff5e') {
				sb.append((char) (c - FULL_HALF_OFFSET));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 半角カタカナを全角カタカナにする(濁点・半濁点はまとめる)
	 */
	public static String getFullKatakana(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (!isHalfKatakana(c)) {
				sb.append(c);
				continue;
			}
			// Half-width katakana start at U+FF61, so ｶ (U+FF76) is index 21 in the table, which
			// is カ.
			char full = KATAKANA_FULL_FOR_HALF.charAt(c - '\uff61');
			char next = (i + 1 < string.length()) ? string.charAt(i + 1) : 0;
			int dakuten = KATAKANA_DAKUTEN_BASE.indexOf(full);
			int handakuten = KATAKANA_HANDAKUTEN_BASE.indexOf(full);
			// A following voiced mark is merged only when the base character has a voiced form:
			// "ｶﾞ" gives ガ and "ｳﾞ" gives ヴ, while "ｱﾞ" gives ア followed by a separate full-width
			// ゛.
			if (next == '\uff9e' && dakuten >= 0) {
				full = KATAKANA_DAKUTEN.charAt(dakuten);
				i++;
			} else if (next == '\uff9f' && handakuten >= 0) {
				full = KATAKANA_HANDAKUTEN.charAt(handakuten);
				i++;
			}
			sb.append(full);
		}
		return sb.toString();
	}

	/**
	 * 全角カタカナを半角カタカナにする(濁点・半濁点は分ける)
	 */
	public static String getHalfKatakana(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Voiced and semi-voiced characters split into base plus mark: ガ gives ｶﾞ and パ gives
			// ﾊﾟ; hiragana, kanji and other characters pass through.
			int dakuten = KATAKANA_DAKUTEN.indexOf(c);
			int handakuten = KATAKANA_HANDAKUTEN.indexOf(c);
			if (dakuten >= 0) {
				sb.append(toHalfKatakana(KATAKANA_DAKUTEN_BASE.charAt(dakuten))).append('\uff9e');
			} else if (handakuten >= 0) {
				sb.append(toHalfKatakana(KATAKANA_HANDAKUTEN_BASE.charAt(handakuten))).append('\uff9f');
			} else {
				sb.append(toHalfKatakana(c));
			}
		}
		return sb.toString();
	}

	/**
	 * 甲乙丙…をいろは順の半角カタカナ(ｲﾛﾊ…)にし、全角カタカナも半角にする
	 */
	public static String getHalfKataKouOtsuHei(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// KOU_OTSU_HEI is aligned with the start of KATAKANA_IROHA, so 甲 becomes イ and then ｲ,
			// and 丁 becomes ニ and then ﾆ.
			int index = KOU_OTSU_HEI.indexOf(c);
			sb.append((index >= 0) ? KATAKANA_IROHA.charAt(index) : c);
		}
		return getHalfKatakana(sb.toString());
	}

	/**
	 * 全角カタカナ1文字を半角にする。対応がなければそのまま
	 */
	private static char toHalfKatakana(char c) {
		// ヰ and ヱ have no half-width form, so they fall back to ｲ and ｴ.
		if (c == 'ヰ') {
			c = 'イ';
		} else if (c == 'ヱ') {
			c = 'エ';
		}
		int index = KATAKANA_FULL_FOR_HALF.indexOf(c);
		// Characters missing from the table come back unchanged.
		return (index >= 0) ? (char) ('\uff61' + index) : c;
	}

	/**
	 * 全角カタカナの、いろは順の番号(1起点)
	 * @return 番号、いろはの文字でなければ 0
	 */
	public static int getFullKatakanaNumber(char c) {
		// indexOf returns -1 for a character not in the table, so the +1 makes that 0; イ gives 1
		// and ロ gives 2.
		return KATAKANA_IROHA.indexOf(c) + 1;
	}

	/**
	 * いろは順の番号(1起点)の全角カタカナ
	 * @return 全角カタカナ、範囲外なら全角空白
	 */
	public static char getFullKatakanaNumber(int number) {
		// The table holds 47 characters, so valid numbers run from 1 to 47.
		if (number < 1 || number > KATAKANA_IROHA.length()) {
			return FULL_SPACE;
		}
		return KATAKANA_IROHA.charAt(number - 1);
	}

	/**
	 * 半角カタカナの、いろは順の番号(1起点)
	 * @return 番号、いろはの文字でなければ 0
	 */
	public static int getHalfKatakanaNumber(char c) {
		if (!isHalfKatakana(c)) {
			return 0;
		}
		// Maps to full-width and then looks up the iroha number: ｲ gives 1, and marks such as ﾞ
		// give 0.
		return getFullKatakanaNumber(KATAKANA_FULL_FOR_HALF.charAt(c - '\uff61'));
	}

	/**
	 * いろは順の番号(1起点)の半角カタカナ
	 * @return 半角カタカナ、範囲外なら空文字列
	 */
	public static String getHalfKatakanaIroha(int number) {
		if (number < 1 || number > KATAKANA_IROHA.length()) {
			return "";
		}
		// Number 25 is ヰ, which comes out as ｲ, so it cannot be told apart from number 1.
		return String.valueOf(toHalfKatakana(KATAKANA_IROHA.charAt(number - 1)));
	}

	/**
	 * 半角カタカナ(記号を含む U+FF61～U+FF9F)か
	 */
	public static boolean isHalfKatakana(char c) {
		return c >= '\uff61' && c <= '\uff9f';
	}

	/**
	 * すべて全角カタカナ(長音・中黒を含む)か
	 * @param allowSpace true なら空白(半角・全角)も許す
	 */
	public static boolean isFullKatakana(String string, boolean allowSpace) {
		if (string == null || string.length() == 0) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// The range U+30A0–U+30FF covers the katakana block, including ー and ・; "" returns
			// false.
			if (c >= '\u30a0' && c <= '\u30ff') {
				continue;
			}
			if (allowSpace && (c == ' ' || c == FULL_SPACE)) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * 全角英字か
	 */
	public static boolean isFullAlpha(char c) {
		return (c >= '\uff21' && c <= '\uff3a') || (c >= '\uff41' && c <= '\uff5a');
	}

	/**
	 * 全角数字か
	 */
	public static boolean isFullDigit(char c) {
		return c >= '\uff10' && c <= '\uff19';
	}

	/**
	 * すべて全角数字か
	 */
	public static boolean isFullDigit(String string) {
		if (string == null || string.length() == 0) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			if (!isFullDigit(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * すべて全角文字(ASCIIと半角カタカナ以外)か
	 */
	public static boolean isFullString(String string) {
		if (string == null) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Any ASCII character, including the half-width space, or any half-width katakana
			// fails the check; "" passes because nothing is checked.
			if (c < 0x80 || isHalfKatakana(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 印字可能なASCII文字(!～~)だけからなるか
	 * @param allowSpace true なら半角空白も許す
	 */
	public static boolean isPrintableAscii(String string, boolean allowSpace) {
		if (string == null) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// With allowSpace false a space fails; other characters must lie between '!' and '~'.
			// "" passes.
			if (c == ' ' ? !allowSpace : (c < '!' || c > '~')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 同じ文字列か(どちらも null なら同じ)
	 */
	public static boolean isSameString(String string0, String string1) {
		if (string0 == null || string1 == null) {
			return string0 == string1;
		}
		return string0.equals(string1);
	}

	/**
	 * 大文字小文字を区別せずに探す
	 * @return 位置、なければ -1
	 */
	public static int indexOfIgnoreCase(String string, String target) {
		if (string == null || target == null) {
			return -1;
		}
		// Both strings are lowercased with the default locale before searching.
		return string.toLowerCase().indexOf(target.toLowerCase());
	}

	/**
	 * 印字可能なASCII文字なら1文字の文字列にする
	 * @return 文字列、それ以外の文字は null
	 */
	public static String getStringFr0mChar(char c) {
		return (c >= '!' && c <= '~') ? String.valueOf(c) : null;
	}

	//--------------------------------------------------------------------------
	// 文字コード
	//--------------------------------------------------------------------------

	/**
	 * Windows-31J でのバイト数
	 */
	public static int getByteCount(String string) {
		if (string == null) {
			return 0;
		}
		// Measures the Windows-31J encoding, where ASCII and half-width katakana take 1 byte and
		// full-width characters take 2.
		return string.getBytes(Charset.forName(Util.ENCODING_WINDOWS_31J)).length;
	}

	/**
	 * JIS(ISO-2022-JP)のバイト列にする。全角だけの文字列は先頭と末尾のエスケープ3バイトずつを含む
	 */
	public static byte[] getJisBytes(String string) {
		return string.getBytes(Charset.forName(ENCODING_JIS));
	}

	/**
	 * JIS(ISO-2022-JP)のバイト列から文字列を作る
	 */
	public static String newFromJisBytes(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, ENCODING_JIS);
	}

	/**
	 * 指定した文字コードですべての文字を表せるか
	 */
	public static boolean isSpcesifiedCharacterCode(String string, String charsetName) {
		if (string == null) {
			return false;
		}
		// canEncode checks every character against the named charset without producing any bytes.
		return Charset.forName(charsetName).newEncoder().canEncode(string);
	}

	//--------------------------------------------------------------------------
	// 配列・集合
	//--------------------------------------------------------------------------

	/**
	 * 文字列の集まりを配列にする
	 */
	public static String[] systemArraycopy(Collection<?> collection) {
		String[] strings = new String[collection.size()];
		int i = 0;
		for (Object object : collection) {
			// Each element is cast, so a non-String element throws ClassCastException; null
			// elements are kept.
			strings[i++] = (String) object;
		}
		return strings;
	}

	/**
	 * 文字列を並べた配列を作る
	 */
	public static String[] systemArraycopy(String... strings) {
		// clone makes a new array but shares the same strings.
		return strings.clone();
	}

	/**
	 * null でも空でもない文字列だけの配列を返す
	 */
	public static String[] getNotNullZeroString(String[] strings) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] != null && strings[i].length() > 0) {
				list.add(strings[i]);
			}
		}
		return systemArraycopy(list);
	}

	/**
	 * 配列の文字列(null を除く)の集合を作る
	 */
	public static HashSet<String> createHashSet(String[] strings) {
		// Duplicates and nulls are dropped; a null array gives an empty set.
		HashSet<String> hashSet = new HashSet<String>();
		if (strings == null) {
			return hashSet;
		}
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] != null) {
				hashSet.add(strings[i]);
			}
		}
		return hashSet;
	}

	/**
	 * 辞書順に並べた新しい配列を返す。null は末尾
	 */
	public static String[] sortWithNull(String[] strings) {
		String[] sorted = strings.clone();
		// Nulls go to the end, the opposite of SortString: {"b", null, "a"} gives {"a", "b",
		// null}.
		Arrays.sort(sorted, (a, b) -> (a == null) ? ((b == null) ? 0 : 1) : ((b == null) ? -1 : a.compareTo(b)));
		return sorted;
	}

	/**
	 * 半角数字だけからなるか(空文字列は除く)
	 */
	private static boolean isAllDigit(String string) {
		// Only ASCII digits count, so full-width digits fail; callers check for null first.
		if (string.length() == 0) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
