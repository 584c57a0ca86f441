/*
 * File chooser filter for DM numeric topographic files: directories always pass so folders stay
 * navigable, and other files pass only when StringUtil reports the dm extension.
 */
package ixdefen.file.dm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * DMファイルのファイル選択用フィルタ。フォルダと拡張子 .dm のファイルを表示する
 */
public class DMFileFilter extends FileFilter {

	private static final String EXTENSION = "dm";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "DMファイル 数値地形図データファイル (*.dm)";
	}
}
