/*
 * File chooser filter for JSP/SIMA-DM sheet-unit files: accept passes every directory so the user
 * can move between folders, and passes other files only when their name matches the dmf extension.
 */
package ixdefen.file.dm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * JSP・SIMA-DM(図面単位DM)のファイル選択用フィルタ。フォルダと拡張子 .dmf のファイルを表示する
 */
public class DMFFileFilter extends FileFilter {

	private static final String EXTENSION = "dmf";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "JSP・SIMA-DM 図面単位DMファイル (*.dmf)";
	}
}
