/*
 * Filters chooser entries to directories and .par files, and lists the .par files in a folder,
 * warning about each reason for finding none.
 */
package ixdefen.file.par;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 座標変換パラメータファイルフィルタ
 */
public class PARFileFilter extends FileFilter
{
	/** パラメータファイルの拡張子     */
	static final String STRING_PAR = "par";

/**
 * 引数で与えられたファイルが受け入れと判定された場合は true。
 * ディレクトの場合はすべて無条件に受け入れる。
 * ただし パラメータファイルの拡張子は,.par(大文字小文字を区別しない)とする。
 * @param	file	ファイル
 */
	public boolean accept(File file)
	 {
		// Directories are always accepted so the chooser can still browse into them.
		if (file.isDirectory()) {
			return true;
		}
		
		String s = file.getName();
		int i = s.lastIndexOf('.');

		// The dot must be neither first nor last: "a.PAR" gives i = 1 and, once lowercased, the
		// suffix "par", so it passes, while ".par" (i = 0) and "a." are rejected.
		if (i>0 && i<s.length()-1) {
			if (STRING_PAR.equals(s.substring(i+1).toLowerCase())) { 
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}

/**
 * このフィルタが認めるファイルの説明を返す。
 * JFileChooser のコンボボックスの表示内容となる。
 * @return	説明文字列
 */
	public String getDescription()
	{
		return "座標変換パラメータファイル (*.par)";
	}

	/**
	 * フォルダの中の*.parファイルを抽出する
	 * @param dir        フォルダ
	 * @param reportable メッセージの出力先
	 * @return *.parファイルの配列
	 */
	static public final File[] listParFiles(File dir, Reportable reportable)
	{
		// reportable is used without a null check, so callers must pass one; every failure path
		// warns and returns null.
		if (!dir.exists()) {
			reportable.report(Reportable.WARNING
							, dir.getAbsolutePath() + " フォルダがありません"
							);					
			return null;
		} if (!dir.isDirectory()) {
			reportable.report(Reportable.WARNING
							, dir.getAbsolutePath() + " フォルダではありません"
							);					
			return null;
		}
		File[] entries = dir.listFiles();
		if (entries == null || entries.length == 0) {
			reportable.report(Reportable.WARNING
							, dir.getAbsolutePath() + " フォルダにファイルがありません"
							);					
			return null;
		}

		// ファイルを選択
		ArrayList parList = new ArrayList(entries.length);
		for (int ii = 0; ii < entries.length; ii++) {
			if (StringUtil.isSameExtension( entries[ii].getName(), PARFileFilter.STRING_PAR)) {
				parList.add(entries[ii]);
			}
		}
		int parCount = parList.size();
		// ファイルを取得
		if (parCount == 0) {
			reportable.report(Reportable.WARNING
							, dir.getAbsolutePath() + " フォルダに .par ファイルがありません"
							);					
			return null;
		}
	
		// toArray yields Object[], so the matches are copied into a File[] sized by parCount.
		Object[] objects = parList.toArray();
		File[] parFiles = new File[parCount];
		System.arraycopy(objects, 0, parFiles, 0, parCount);
		return parFiles;
	}
	
}
