/*
 * File-chooser filter for transform input files. Directories always pass, and other files pass
 * when StringUtil.isSameExtension matches their name against in.
 */
package ixdefen.file.in;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * 座標変換の入力ファイルのファイル選択用フィルタ。フォルダと拡張子 .in のファイルを表示する
 */
public class INFileFilter extends FileFilter {

	private static final String EXTENSION = "in";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "座標変換入力ファイル (*.in)";
	}
}
