/*
 * Lets a Swing file chooser show folders and files with the extension slk in any letter case, and
 * exposes that extension without a dot through getExtension.
 */
package ixdefen.file.slk;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * SYLKファイルのファイル選択用フィルタ。フォルダと拡張子 .slk のファイルを表示する
 */
public class SLKFileFilter extends FileFilter {

	private static final String STRING_SLK = "slk";

	/**
	 * SYLKファイルの拡張子(ドットなし)
	 */
	public static String getExtension() {
		return STRING_SLK;
	}

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		// No dot, a leading dot or a trailing dot means no extension, so such files are hidden.
		if (dotIndex <= 0 || dotIndex >= name.length() - 1) {
			return false;
		}
		return STRING_SLK.equals(name.substring(dotIndex + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		return "SYLKファイル (*.slk)";
	}
}
