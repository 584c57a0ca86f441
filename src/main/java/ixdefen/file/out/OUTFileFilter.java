/*
 * Narrows Swing file chooser entries down to folders and coordinate conversion output files,
 * leaving the extension test to StringUtil.
 */
package ixdefen.file.out;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * 座標変換の出力ファイルのファイル選択用フィルタ。フォルダと拡張子 .out のファイルを表示する
 */
public class OUTFileFilter extends FileFilter {

	private static final String EXTENSION = "out";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "座標変換出力ファイル (*.out)";
	}
}
