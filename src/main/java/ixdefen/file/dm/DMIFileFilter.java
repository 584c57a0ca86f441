/*
 * File chooser filter for DM index files, passing directories so folders stay browsable and
 * passing any other file only when its extension matches dmi.
 */
package ixdefen.file.dm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * DMのインデックスファイルのファイル選択用フィルタ。フォルダと拡張子 .dmi のファイルを表示する
 */
public class DMIFileFilter extends FileFilter {

	private static final String EXTENSION = "dmi";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "DMインデックスファイル (*.dmi)";
	}
}
