/*
 * Swing file-chooser filter: accept lets folders through for navigation and keeps files whose
 * extension StringUtil.isSameExtension matches asc; getDescription gives the label shown.
 */
package ixdefen.file.asc;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * ESRI ASCIIグリッドのファイル選択用フィルタ。フォルダと拡張子 .asc のファイルを表示する
 */
public class ASCFileFilter extends FileFilter {

	private static final String EXTENSION = "asc";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "ESRI ASCIIグリッドファイル (*.asc)";
	}
}
