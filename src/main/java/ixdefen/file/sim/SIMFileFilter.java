/*
 * Lets a Swing file chooser show folders and files whose extension is sim in any letter case,
 * under a fixed description.
 */
package ixdefen.file.sim;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * SIMA共通フォーマットのファイル選択用フィルタ。フォルダと拡張子 .sim のファイルを表示する
 */
public class SIMFileFilter extends FileFilter {

	static final String STRING_EXTENSION = "sim";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		// No dot (-1), a dot at index 0 such as ".sim", or a trailing dot leaves no extension, so
		// the file is hidden.
		if (dotIndex <= 0 || dotIndex >= name.length() - 1) {
			return false;
		}
		// 大文字・小文字は区別しない
		return STRING_EXTENSION.equals(name.substring(dotIndex + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		return "SIMA共通フォーマットファイル (*.sim)";
	}
}
