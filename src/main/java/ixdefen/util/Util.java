/*
 * Static helpers with no shared state beyond constants, grouped by concern: thinning output by
 * element index under a limited license, querying the runtime (caller class, host name, network,
 * URL reachability), copying, emptying and backing up files with results reported through
 * Reportable, formatting dates, thin wrappers over StringUtil, reflective array copying and
 * removal, and bit and little-endian byte conversion. Methods are independent and can be called in
 * any order. Most failures are written to ErrorLog or reported, then returned as false, null, 0 or
 * -1 instead of being thrown.
 */
package ixdefen.util;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * 汎用のユーティリティ
 */
public class Util {
	/** Windowsの日本語の文字コード名 */
	public static final String ENCODING_WINDOWS_31J = "Windows-31J";

	/** ライセンスなしのとき、この個数ごとに1個を出力しない(約80%を出力する) */
	private static final int LICENSE80_CYCLE = 5;
	/** バックアップの名前に付ける文字列 */
	private static final String BACKUP_SUFFIX = "_bak";
	/** ネットワークの確認のタイムアウト(ミリ秒) */
	private static final int URL_TIMEOUT = 5000;

	//--------------------------------------------------------------------------
	// ライセンス
	//--------------------------------------------------------------------------

	/**
	 * 試用版の制限で出力する要素か。要素番号を5で割った余りが4の要素(約20%)を出力しない
	 * @param index 要素番号(0起点)
	 * @param limited true なら制限する(ライセンスなし)
	 * @return 出力するなら true
	 */
	public static boolean isLicense80Output(int index, boolean limited) {
		// With a cycle of 5, indices 4, 9, 14 and so on are dropped, while index 3 gives 3 != 4
		// and is kept. A negative index has a remainder of zero or below, so it is always output.
		return !limited || index % LICENSE80_CYCLE != LICENSE80_CYCLE - 1;
	}

	/**
	 * 試用版の制限で出力する要素数(先頭から約80%)
	 * @param count 要素数
	 * @param limited true なら制限する(ライセンスなし)
	 * @return 出力する要素数、isLicense80Output で出力する要素の数と同じ
	 */
	public static int getCount80(int count, boolean limited) {
		// count / 5 equals how many of the indices 0..count-1 have remainder 4. For count 12,
		// indices 4 and 9 are dropped, 12 / 5 = 2, giving 10. For count 4 nothing is dropped.
		return limited ? count - count / LICENSE80_CYCLE : count;
	}

	/**
	 * ライセンスキーを算出する。
	 * キーの算出方式はこのソースにないので算出しない(AppLic はキーの照合に失敗したと報告する)
	 * @return 常に null
	 */
	public static String getKey(int applicationType, int optionKey, boolean isIssue, String profile) {
		return null;
	}

	/**
	 * ライセンスキーを算出する。算出方式はこのソースにないので算出しない
	 * @return 常に null
	 */
	public static String getLK(int applicationType, boolean isIssue, String addressKey) {
		return null;
	}

	/**
	 * コンピュータ名からアドレスキーを算出する。算出方式はこのソースにないので算出しない
	 * @return 常に null
	 */
	public static String getAK(int applicationType, boolean isIssue, String hostName) {
		return null;
	}

	/**
	 * 固定キーを算出する。算出方式はこのソースにないので算出しない
	 * @return 常に null
	 */
	public static String getFK(int applicationType) {
		return null;
	}

	//--------------------------------------------------------------------------
	// 実行環境
	//--------------------------------------------------------------------------

	/**
	 * 呼び出したクラスの完全なクラス名を返す
	 */
	public static String getClassName() {
		// Frame 0 of a fresh Throwable is this method itself, so frame 1 is whoever called
		// getClassName.
		return new Throwable().getStackTrace()[1].getClassName();
	}

	/**
	 * カレントディレクトリ
	 */
	public static File getCurrentDirector() {
		// user.dir is the working directory the JVM started in; the File is not resolved or
		// checked for existence.
		return new File(System.getProperty("user.dir"));
	}

	/**
	 * このコンピュータのホスト名
	 * @return 取得できなければ null
	 */
	public static String getHostName() {
		try {
			// Resolving the local host can fail when the name does not resolve; that is logged and
			// turned into null.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			ErrorLog.println("Util::getHostName UnknownHostException");
			return null;
		}
	}

	/**
	 * ループバック以外の稼働中のネットワークインターフェースがあるか
	 */
	public static boolean isConnectNetwork() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the machine has no interfaces at all.
			if (interfaces == null) {
				return false;
			}
			// Collections.list copies the Enumeration into a list so for-each can walk it. The
			// first interface that is up and not loopback ends the search with true.
			// SocketException from isUp/isLoopback is an IOException and falls through to false.
			for (NetworkInterface networkInterface : Collections.list(interfaces)) {
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (IOException e) {
			ErrorLog.println("Util::isConnectNetwork " + e.getMessage());
		}
		return false;
	}

	/**
	 * URLの資源があるか(HTTPなら応答コード200)
	 */
	public static boolean isExistURL(URL url) {
		try {
			URLConnection connection = url.openConnection();
			// Both timeouts are set so an unreachable host fails after 5000 ms with an
			// IOException, which becomes false, instead of blocking.
			connection.setConnectTimeout(URL_TIMEOUT);
			connection.setReadTimeout(URL_TIMEOUT);
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				// HEAD asks only for the status line and headers, not the body. Any code other
				// than exactly 200, such as 204 or 404, yields false.
				http.setRequestMethod("HEAD");
				int code = http.getResponseCode();
				http.disconnect();
				return code == HttpURLConnection.HTTP_OK;
			}
			// For non-HTTP URLs such as file: the resource counts as existing if a stream can be
			// opened; the stream is closed at once.
			connection.getInputStream().close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	//--------------------------------------------------------------------------
	// ファイル
	//--------------------------------------------------------------------------

	/**
	 * ファイルをコピーする(上書き)
	 * @return 成功なら true
	 */
	public static boolean copyFileStream(String source, String destination) {
		// Maps copyFileCmd's 0/-1 result to true/false.
		return copyFileCmd(new File(source), new File(destination)) == 0;
	}

	/**
	 * ファイルをコピーする(上書き)
	 * @return 成功なら 0、失敗なら -1
	 */
	public static int copyFileCmd(File source, File destination) {
		try {
			// Without REPLACE_EXISTING, Files.copy throws when the destination already exists.
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (IOException e) {
			ErrorLog.println("Util::copyFileCmd " + source.getAbsolutePath() + " " + e.getMessage());
			return -1;
		}
	}

	/**
	 * 空のファイルを作る(あれば空にする)
	 * @return 成功なら true
	 */
	public static boolean makeEmptyFile(String fileName) {
		try {
			// FileOutputStream creates the file or truncates an existing one to zero length;
			// closing it right away leaves it empty. A missing parent directory throws and gives
			// false.
			new FileOutputStream(fileName).close();
			return true;
		} catch (IOException e) {
			ErrorLog.println("Util::makeEmptyFile " + fileName);
			return false;
		}
	}

	/**
	 * 既存のファイルをバックアップの名前に変える。前のバックアップは消す
	 * @param withExtension true なら「名前_bak.拡張子」、false なら「ファイル名_bak」
	 * @param reportable 報告先(null可)
	 * @return 変えたら true
	 */
	public static boolean renameToBackup(String fileName, boolean withExtension, Reportable reportable) {
		// A missing source returns false without any report.
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		}
		String backupName;
		if (withExtension && StringUtil.hasExtension(fileName)) {
			backupName = StringUtil.getBodyName(fileName) + BACKUP_SUFFIX + "." + StringUtil.getExtension(fileName);
		} else {
			// Without the extension form, "data.csv" becomes "data.csv_bak".
			backupName = fileName + BACKUP_SUFFIX;
		}
		File backup = new File(backupName);
		// The old backup is removed first so the rename has a free target. If removal fails, the
		// original file is left untouched.
		if (backup.exists() && !backup.delete()) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "バックアップファイル[" + backupName + "]を削除できません");
			}
			return false;
		}
		// renameTo reports failure by returning false, not by throwing. By this point any previous
		// backup has already been deleted.
		if (!file.renameTo(backup)) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル[" + fileName + "]のバックアップを作れません");
			}
			return false;
		}
		if (reportable != null) {
			reportable.report(Reportable.REPORT, "ファイル[" + fileName + "]を[" + backupName + "]へバックアップしました");
		}
		return true;
	}

	/**
	 * ファイルの大きさと更新日時を報告する
	 */
	public static void reportFileInfo(File file, Reportable reportable) {
		// A null file or a null reportable makes the call do nothing.
		if (reportable == null || file == null) {
			return;
		}
		if (!file.exists()) {
			reportable.report(Reportable.WARNING, "ファイル[" + file.getAbsolutePath() + "]がありません");
			return;
		}
		// The size is in bytes with commas from Fmt.insertComma; the time omits milliseconds.
		reportable.report(Reportable.REPORT, "ファイル[" + file.getAbsolutePath() + "] サイズ=" + Fmt.insertComma(file.length())
			+ "バイト 更新日時=" + getFileInfoString0(file));
	}

	/**
	 * ファイルの更新日時の文字列
	 */
	public static String getFileInfoString0(File file) {
		// lastModified is 0 for a missing file, so the result would be the epoch in the local time
		// zone.
		return getDateTimeSting(file.lastModified(), false);
	}

	/**
	 * 拡張子が同じか(大文字小文字は区別しない)
	 */
	public static boolean isSameExtension(File file, String extension) {
		return StringUtil.isSameExtension(file.getName(), extension);
	}

	/**
	 * 拡張子(ドットを含まない)、なければ null
	 */
	public static String getFileExtension(String name) {
		return StringUtil.getFileExtension(name);
	}

	/**
	 * MapTin形式で保存するパス。ファイル名が「Map」で始まるなら「Map」を除いた名前にする
	 * @param path 元のパス
	 * @param innerName 元のファイル名
	 */
	public static String getMapTinName(String path, String innerName) {
		// Example: path "/d/MapArea.tin" with innerName "MapArea.tin" gives "/d/" + "Area.tin".
		// substring(3) drops the three letters of "Map". If path does not end with innerName, it
		// is returned unchanged.
		if (innerName == null || !innerName.startsWith("Map") || !path.endsWith(innerName)) {
			return path;
		}
		return path.substring(0, path.length() - innerName.length()) + innerName.substring(3);
	}

	//--------------------------------------------------------------------------
	// 日時
	//--------------------------------------------------------------------------

	/**
	 * 日時の文字列「yyyy/MM/dd HH:mm:ss」
	 */
	public static String getDateTimeSting(Date date) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe; sharing
		// one would need synchronization. Formatting uses the default time zone.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}

	/**
	 * 日時の文字列「yyyy/MM/dd HH:mm:ss」
	 * @param withMillisecond true ならミリ秒「.SSS」も付ける
	 */
	public static String getDateTimeSting(long time, boolean withMillisecond) {
		String pattern = withMillisecond ? "yyyy/MM/dd HH:mm:ss.SSS" : "yyyy/MM/dd HH:mm:ss";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 今日の日付「yyyy-MM-dd」
	 */
	public static String getYearMonthDayString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 今の時刻「HH:mm:ss」
	 */
	public static String getHourSecondMinuteString() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	//--------------------------------------------------------------------------
	// 文字列(StringUtil と同じ)
	//--------------------------------------------------------------------------

	/** @see StringUtil#parseInt(String) */
	public static int parseInt(String string) {
		return StringUtil.parseInt(string);
	}

	/** @see StringUtil#parseIntException(String) */
	public static int parseIntException(String string) throws NumberFormatException {
		return StringUtil.parseIntException(string);
	}

	/** @see StringUtil#parseDouble(String) */
	public static double parseDouble(String string) {
		return StringUtil.parseDouble(string);
	}

	/**
	 * 実数に変換する。変換できないときはファイル名とともにエラーログに書く
	 * @return 変換できないときは 0
	 */
	public static double parseDouble(String string, String fileName) {
		// On failure the offending text and file name are logged; the returned 0.0 cannot be told
		// apart from a real zero.
		try {
			return StringUtil.parseDoubleException(string);
		} catch (NumberFormatException e) {
			ErrorLog.println("Util::parseDouble [" + string + "] " + fileName);
			return 0.0;
		}
	}

	/** @see StringUtil#parseDoubleException(String) */
	public static double parseDoubleException(String string) throws NumberFormatException {
		return StringUtil.parseDoubleException(string);
	}

	/** @see StringUtil#parseComma(String) */
	public static java.util.ArrayList<String> parseComma(String string) {
		return StringUtil.parseComma(string);
	}

	/** @see StringUtil#isNumber(String) */
	public static boolean isNumber(String string) {
		return StringUtil.isNumber(string);
	}

	/** @see StringUtil#isNumber(String) */
	public static boolean isFloatNumber(String string) {
		return StringUtil.isNumber(string);
	}

	/** @see StringUtil#isSpaceNumber(String) */
	public static boolean isSpaceNumber(String string) {
		return StringUtil.isSpaceNumber(string);
	}

	/**
	 * 末尾の空白(半角・全角)を除く
	 */
	public static String removeLastSpace(String string) {
		if (string == null) {
			return null;
		}
		int end = string.length();
		while (end > 0 && (string.charAt(end - 1) == ' ' || string.charAt(end - 1) == '\u3000')) {
			end--;
		}
		return string.substring(0, end);
	}

	/**
	 * 印字可能なASCII文字(空白を含む)だけか
	 */
	public static boolean isPrintableAscii(String string) {
		return StringUtil.isPrintableAscii(string, true);
	}

	/**
	 * 印字可能なASCII文字(!～~)か
	 */
	public static boolean isPrintableAscii(char c) {
		// Covers 0x21 through 0x7E, so space and control characters give false.
		return c >= '!' && c <= '~';
	}

	/**
	 * 範囲を文字列の長さに収めた部分文字列
	 */
	public static String substring(String string, int beginIndex, int endIndex) {
		int length = string.length();
		// begin is clamped into [0, length] and end into [begin, length], so no index throws.
		// "abcdef" with (-2, 10) gives the whole string, and (4, 2) gives "". A null string still
		// throws.
		int begin = Math.min(Math.max(beginIndex, 0), length);
		int end = Math.min(Math.max(endIndex, begin), length);
		return string.substring(begin, end);
	}

	/**
	 * タブを n 個出力する(字下げ)
	 */
	public static void printIndent(PrintStream printStream, int n) {
		for (int i = 0; i < n; i++) {
			printStream.print('\t');
		}
	}

	//--------------------------------------------------------------------------
	// 数値
	//--------------------------------------------------------------------------

	/**
	 * 値を step の倍数に丸める(最も近い倍数)
	 */
	public static double getExpand(double value, int step) {
		// Math.round rounds halves toward positive infinity: 25 with step 10 gives round(2.5) = 3,
		// so 30, but -25 gives round(-2.5) = -2, so -20.
		return Math.round(value / step) * (double) step;
	}

	/**
	 * n 以下の最大の2のべき乗(n が1未満なら1)
	 */
	public static int getLowerPowerTwo(int n) {
		// highestOneBit keeps only the top set bit: 100 gives 64 and 64 stays 64. Zero and
		// negative inputs give 1.
		return (n < 1) ? 1 : Integer.highestOneBit(n);
	}

	/** 逆双曲線正弦 */
	public static double math_asinh(double x) {
		// Uses asinh(x) = ln(x + sqrt(x² + 1)).
		return Math.log(x + Math.sqrt(x * x + 1.0));
	}

	/** 逆双曲線正接 */
	public static double math_atanh(double x) {
		// Uses atanh(x) = ½·ln((1 + x)/(1 − x)), defined for |x| < 1. x = 1 gives Infinity, and
		// |x| > 1 gives NaN from the log of a negative number.
		return 0.5 * Math.log((1.0 + x) / (1.0 - x));
	}

	//--------------------------------------------------------------------------
	// 配列
	//--------------------------------------------------------------------------

	/**
	 * 配列の浅い複製(配列以外はそのまま返す)
	 */
	public static Object clone(Object array) {
		// Reflection lets this copy primitive arrays as well. Object elements are shared, not
		// copied.
		if (array == null || !array.getClass().isArray()) {
			return array;
		}
		int length = Array.getLength(array);
		Object copy = Array.newInstance(array.getClass().getComponentType(), length);
		System.arraycopy(array, 0, copy, 0, length);
		return copy;
	}

	/** 大きさを変えた配列(先頭から写す) */
	public static String[] changeArraySize(String[] array, int size) {
		// Arrays.copyOf truncates when size is smaller and pads with null or 0 when it is larger.
		// A negative size throws NegativeArraySizeException.
		return java.util.Arrays.copyOf(array, size);
	}

	/** 大きさを変えた配列(先頭から写す) */
	public static int[] changeArraySize(int[] array, int size) {
		return java.util.Arrays.copyOf(array, size);
	}

	/** index の要素を除いた配列 */
	public static String[] deleteIndex(String[] array, int index) {
		// The cast holds because deleteIndexArray builds its result with the same component type
		// as the input.
		return (String[]) deleteIndexArray(array, index);
	}

	/** index の要素を除いた配列 */
	public static int[] deleteIndex(int[] array, int index) {
		return (int[]) deleteIndexArray(array, index);
	}

	/** index の要素を除いた配列 */
	public static char[] deleteIndex(char[] array, int index) {
		return (char[]) deleteIndexArray(array, index);
	}

	/**
	 * Example: {a,b,c,d} with index 1. The first copy takes a, and the second moves c,d into slots
	 * 1..2, giving {a,c,d}. An out-of-range index is logged and a full copy is returned, so
	 * callers always get a new array.
	 */
	private static Object deleteIndexArray(Object array, int index) {
		int length = Array.getLength(array);
		if (index < 0 || index >= length) {
			ErrorLog.println("Util::deleteIndex index=" + index + " length=" + length);
			return clone(array);
		}
		Object result = Array.newInstance(array.getClass().getComponentType(), length - 1);
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, length - index - 1);
		return result;
	}

	/** 並びを逆にする */
	public static void reverse(List<?> list) {
		Collections.reverse(list);
	}

	/** 並びを逆にする */
	public static void reverse(Object[] array) {
		// Arrays.asList is a view backed by the array, so reversing the list reverses the array in
		// place.
		Collections.reverse(java.util.Arrays.asList(array));
	}

	/** 並びを逆にする */
	public static void reverse(int[] array) {
		// The two indices swap toward the middle; in an odd-length array the middle element stays
		// put.
		for (int i = 0, j = array.length - 1; i < j; i++, j--) {
			int tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}

	//--------------------------------------------------------------------------
	// バイトとビット
	//--------------------------------------------------------------------------

	/**
	 * バイトを8個のビットにする([0]が最下位ビット)
	 */
	public static boolean[] byteToBoolean8(byte b) {
		boolean[] bits = new boolean[8];
		for (int i = 0; i < 8; i++) {
			// Shifting a byte sign-extends it, but masking with 1 keeps only bit i, so (byte)0x81
			// sets just bits[0] and bits[7].
			bits[i] = ((b >> i) & 1) != 0;
		}
		return bits;
	}

	/**
	 * 8個のビット([0]が最下位ビット)をバイトにする
	 */
	public static byte boolean8ToByte(boolean[] bits) {
		// The cast keeps the low 8 bits, so values 128..255 become negative bytes.
		return (byte) boolean8ToInt(bits);
	}

	/**
	 * 8個のビット([0]が最下位ビット)を整数にする
	 */
	public static int boolean8ToInt(boolean[] bits) {
		return boolean8ToIntSubstring(bits, 0, 8);
	}

	/**
	 * ビット begin 以上 end 未満を整数にする(begin が最下位)
	 */
	public static int boolean8ToIntSubstring(boolean[] bits, int begin, int end) {
		int value = 0;
		// Walking from high to low and shifting left leaves bits[begin] as the lowest bit.
		// {true,false,true} over 0..3 builds 1, 10, 101 = 5. An end beyond bits.length throws.
		for (int i = end - 1; i >= begin; i--) {
			value = (value << 1) | (bits[i] ? 1 : 0);
		}
		return value;
	}

	/** 符号なしのバイトの値 */
	public static int getUnsignedInt(byte b) {
		// Masking undoes sign extension, so (byte)-1 gives 255.
		return b & 0xff;
	}

	/** 符号なしのバイトの値 */
	public static int getIntFromUnsiginedByte(byte b) {
		return b & 0xff;
	}

	/** 符号なしの int の値 */
	public static long getUnsignedLong(int i) {
		// The long mask keeps 32 bits without sign: -1 gives 4294967295.
		return i & 0xffffffffL;
	}

	//--------------------------------------------------------------------------
	// リトルエンディアンの読み書き
	//--------------------------------------------------------------------------

	/** 8バイト実数 */
	public static double readLittleEndianDouble(DataInputStream in) throws IOException {
		// DataInputStream reads big-endian, so reverseBytes turns the value into little-endian
		// order. A short stream throws EOFException.
		return Double.longBitsToDouble(Long.reverseBytes(in.readLong()));
	}

	/** 4バイト実数 */
	public static float readLittleEndianFloat(DataInputStream in) throws IOException {
		return Float.intBitsToFloat(Integer.reverseBytes(in.readInt()));
	}

	/** 4バイト整数 */
	public static int readLittleEndianInt(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	/** 4バイト整数(バイト列の offset から) */
	public static int readLittleEndianInt(byte[] bytes, int offset) {
		// bytes[offset] becomes the lowest byte: 01 02 00 00 gives 0x0201 = 513. Four bytes from
		// offset must exist.
		return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
			| (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
	}

	/** 2バイト整数 */
	public static short readLittleEndianShort(DataInputStream in) throws IOException {
		return Short.reverseBytes(in.readShort());
	}

	/** 2バイト整数(バイト列の offset から) */
	public static short readLittleEndianShort(byte[] bytes, int offset) {
		// The short cast keeps the sign, so FF FF gives -1.
		return (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8);
	}

	/** 符号なし2バイト整数 */
	public static int readLittleEndianUnsignedShort(DataInputStream in) throws IOException {
		// Masking with 0xffff turns -1 into 65535.
		return readLittleEndianShort(in) & 0xffff;
	}

	/** 符号なし4バイト整数 */
	public static long readLittleEndianUnsignedInt(DataInputStream in) throws IOException {
		return readLittleEndianInt(in) & 0xffffffffL;
	}

	/** 符号なし8バイト整数(2^63以上は負になる) */
	public static long readLittleEndianUnsignedLong(DataInputStream in) throws IOException {
		// Java has no unsigned long, so the raw 64 bits are returned as they are.
		return Long.reverseBytes(in.readLong());
	}

	/** 符号なし1バイト整数 */
	public static int readUnsignedByte(DataInputStream in) throws IOException {
		return in.readUnsignedByte();
	}

	/** 8バイト実数 */
	public static void writeLittleEndian(double value, DataOutput out) throws IOException {
		out.writeLong(Long.reverseBytes(Double.doubleToLongBits(value)));
	}

	/** 4バイト整数 */
	public static void writeLittleEndian(int value, DataOutput out) throws IOException {
		out.writeInt(Integer.reverseBytes(value));
	}

	/** 2バイト整数 */
	public static void writeLittleEndian(short value, DataOutput out) throws IOException {
		out.writeShort(Short.reverseBytes(value));
	}

	/** 符号なし2バイト整数 */
	public static void writeLittleEndianUnsignedShort(int value, DataOutput out) throws IOException {
		// The cast keeps the low 16 bits: 65535 is written as FF FF, and larger values are cut to
		// those 16 bits.
		writeLittleEndian((short) value, out);
	}

	/** 符号なし4バイト整数 */
	public static void writeLittleEndianUnsignedInt(long value, DataOutput out) throws IOException {
		// The cast keeps the low 32 bits, so 4294967295 is written as FF FF FF FF.
		writeLittleEndian((int) value, out);
	}

	/** 符号なし8バイト整数 */
	public static void writeLittleEndianUnsignedLong(long value, DataOutput out) throws IOException {
		out.writeLong(Long.reverseBytes(value));
	}
}
