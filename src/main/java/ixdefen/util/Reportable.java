/*
 * Declares the sink that other code writes report lines to, with a color mode chosen from the
 * constants below and an optional font size. It also adds entries that open a file or URL or save
 * a file, and a call to show the last row.
 */
package ixdefen.util;

import java.io.File;
import java.net.URL;

/*
 * レポートへの書き込みを行うためのインターフェースです
 */
public interface Reportable
{
	public static final int NONE = 0; // 非表示
	public static final int DEBUG = 1; // デバッグ
	public static final int SEPARATOR = 2; // セパレータ
	public static final int REPORT = 3; // レポート
	public static final int WARNING = 4; // ワーニング
	public static final int GOODNEWS = 5; // よい知らせ
	public static final int ATTENTION = 6; // 注意
	/**
	 * This is the count of color modes: NONE through ATTENTION are 0 to 6, so 7 slots can index
	 * every mode.
	 */
	public static final int SIZE = 7;
	/**
	 * These aliases share their values with REPORT and WARNING, so a level and its color mode
	 * compare equal.
	 */
	public static final int LVL_3_INFO = REPORT; // レポート(情報)
	public static final int LVL_4_ERROR = WARNING; // ワーニング(エラー)
	
	public void report(final String message); // レポートに書き込み追加
	public void report(final int colorMode, final String message); // レポートに書き込み追加
	public void report(final int colorMode, final int fontSize, final String message); // レポートに書き込み追加
	public void reportOpen(final File sourceFile, final String rowBuffer); // ファイルを開くコマンドを追加
	public void reportOpen(final URL urlPath, final String rowBuffer); // URLを開くコマンドを追加
	public void reportSave(final File outputFile, final String rowBuffer); // ファイル保存コマンドを追加
	public void showLastRow(); // 最終行を表示
}
