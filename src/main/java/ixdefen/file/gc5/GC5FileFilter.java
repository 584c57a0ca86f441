/*
 * Provides a file chooser filter that shows folders and files ending in .gc5, in any letter case.
 */
package ixdefen.file.gc5;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * TIN(.gc5)のファイル選択用フィルタ。フォルダと拡張子 .gc5 のファイルを表示する
 */
public class GC5FileFilter extends FileFilter {

	/** ファイル名に付ける拡張子(ドット付き) */
	public static final String EXTENSION_GC5 = ".gc5";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		// ".gc5" だけの名前は拡張子とみなさない
		return name.length() > EXTENSION_GC5.length() && name.endsWith(EXTENSION_GC5);
	}

	@Override
	public String getDescription() {
		return "TINファイル (*" + EXTENSION_GC5 + ")";
	}
}
