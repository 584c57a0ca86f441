/*
 * Lets a Swing file chooser show folders and files whose extension is 000 in any letter case.
 * Names with no dot, or with the dot first or last, are refused. For example, "chart.000" is
 * accepted.
 */
package ixdefen.file.s57;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * フォルダと拡張子000(大文字小文字は問わない)を受け付けるファイル選択フィルタ
 */
public class S57FileFilter extends FileFilter {

	static final String EXTENSION = "000";

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String s = f.getName();
		// The last dot decides the extension, so "a.b.000" is accepted and "a.000.bak" is not.
		int i = s.lastIndexOf('.');
		// 拡張子が無い、または先頭・末尾の'.'は受け付けない
		if (i <= 0 || i >= s.length() - 1) {
			return false;
		}
		String extension = s.substring(i + 1).toLowerCase();
		return EXTENSION.equals(extension);
	}

	public String getDescription() {
		return "S-57 電子海図ファイル (*.000)";
	}
}
