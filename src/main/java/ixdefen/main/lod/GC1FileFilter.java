/*
 * File chooser filter that shows folders plus files whose last extension is gc1, in any letter
 * case.
 */
package ixdefen.main.lod;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * LOD管理情報(.gc1)のファイル選択用フィルタ。フォルダと拡張子 .gc1 のファイルを表示する
 */
public class GC1FileFilter extends FileFilter {

	static final String STRING_EXTENSION = "gc1";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		// Example: a.GC1 passes, while .gc1 (dot at index 0) and a.gc1. (trailing dot) are
		// rejected.
		if (dotIndex <= 0 || dotIndex >= name.length() - 1) {
			return false;
		}
		// 大文字・小文字は区別しない
		return STRING_EXTENSION.equals(name.substring(dotIndex + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		return "LOD管理情報ファイル (*.gc1)";
	}
}
