/*
 * File-chooser filter that shows folders and files whose extension matches txt under StringUtil's
 * comparison.
 */
package ixdefen.file.txt;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * テキストファイルのファイル選択用フィルタ。フォルダと拡張子 .txt のファイルを表示する
 */
public class TXTFileFilter extends FileFilter {

	private static final String EXTENSION = "txt";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "テキストファイル (*.txt)";
	}
}
