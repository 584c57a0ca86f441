/*
 * Swing file chooser filter that shows folders and files with a dxf extension in any letter case;
 * a positive release number is named in its description.
 */
package ixdefen.file.dxf;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * フォルダと拡張子dxf(大文字小文字は問わない)を受け付けるファイル選択フィルタ
 */
public class DXFFileFilter extends FileFilter {

	static final String STRING_DXF = "dxf";

	// 書き出すDXFのリリース番号(12ならR12形式)　0は指定なし(読み込み用)
	private int release;

	public DXFFileFilter() {
		this(0);
	}

	public DXFFileFilter(int release) {
		this.release = release;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String s = f.getName();
		int i = s.lastIndexOf('.');
		// 拡張子が無い、または先頭・末尾の'.'は受け付けない
		if (i > 0 && i < s.length() - 1) {
			// Example: plan.DXF is accepted after lowercasing, while .dxf and plan. are rejected.
			return STRING_DXF.equals(s.substring(i + 1).toLowerCase());
		}
		return false;
	}

	public String getDescription() {
		if (release > 0) {
			return "DXFファイル R" + release + "形式 (*.dxf)";
		}
		return "DXFファイル (*.dxf)";
	}
}
