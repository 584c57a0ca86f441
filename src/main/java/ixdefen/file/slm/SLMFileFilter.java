/*
 * Lets a Swing file chooser show folders and files with the extension slm in any letter case;
 * STRING_EXTENSION has package visibility.
 */
package ixdefen.file.slm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 数値地図25000(空間データ基盤)のファイル選択用フィルタ。フォルダと拡張子 .slm のファイルを表示する
 */
public class SLMFileFilter extends FileFilter {

	static final String STRING_EXTENSION = "slm";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		// No dot, a leading dot or a trailing dot leaves no extension, so the file is hidden.
		if (dotIndex <= 0 || dotIndex >= name.length() - 1) {
			return false;
		}
		// 大文字・小文字は区別しない
		return STRING_EXTENSION.equals(name.substring(dotIndex + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		return "数値地図25000(空間データ基盤)ファイル (*.slm)";
	}
}
