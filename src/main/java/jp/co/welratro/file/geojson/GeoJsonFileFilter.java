/*
 * Swing file-chooser filter that lists folders so the user can browse, and files with the geojson
 * extension.
 */
package jp.co.welratro.file.geojson;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.StringUtil;

/**
 * GeoJSONファイルのファイル選択用フィルタ。フォルダと拡張子 .geojson のファイルを表示する
 */
public class GeoJsonFileFilter extends FileFilter {

	/**
	 * Kept without a leading dot because isSameExtension is given the extension alone.
	 */
	private static final String EXTENSION = "geojson";

	@Override
	public boolean accept(File file) {
		// フォルダは常に表示する。拡張子の大文字・小文字は区別しない
		return file.isDirectory() || StringUtil.isSameExtension(file.getName(), EXTENSION);
	}

	@Override
	public String getDescription() {
		return "GeoJSONファイル (*.geojson)";
	}
}
