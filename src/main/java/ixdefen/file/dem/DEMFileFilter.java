/*
 * Swing file-chooser filter that shows folders and files whose extension
 * StringUtil.isSameExtension matches dem; getDescription supplies the chooser's label.
 */
package ixdefen.file.dem;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * DEM(標高点列)のファイル選択用フィルタ。フォルダと拡張子 .dem のファイルを表示する
 */
public class DEMFileFilter extends FileFilter {

	private static final String EXTENSION = "dem";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "DEMファイル 標高点列 (*.dem)";
	}
}
