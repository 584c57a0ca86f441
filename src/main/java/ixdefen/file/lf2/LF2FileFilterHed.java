/*
 * Swing file-chooser filter that shows folders and files ending in .hed, matched
 * case-insensitively, with getDescription giving the label the chooser lists for it.
 */
package ixdefen.file.lf2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 地籍フォーマット2000の地区別情報ファイルのファイル選択用フィルタ。フォルダと *.hed のファイルを表示する
 */
public class LF2FileFilterHed extends FileFilter {

	private static final String SUFFIX = ".hed";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する
		if (file.isDirectory()) {
			return true;
		}
		// Lower-casing makes the suffix test case-insensitive, so "DATA.HED" passes, while a file
		// named only ".hed" fails the length test.
		String name = file.getName().toLowerCase();
		// 拡張子だけの名前は受け付けない
		return name.length() > SUFFIX.length() && name.endsWith(SUFFIX);
	}

	@Override
	public String getDescription() {
		return "地籍フォーマット2000 地区別情報ファイル (*.hed)";
	}
}
