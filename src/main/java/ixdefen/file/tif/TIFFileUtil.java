/*
 * Lists the TIFF files directly inside one folder. It warns through an optional Reportable and
 * returns null whenever the list would be empty.
 */
package ixdefen.file.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * TIFFファイルの一覧
 */
public class TIFFileUtil {

	/**
	 * フォルダ直下の拡張子tif、tiff(大文字小文字は問わない)のファイル
	 * フォルダが無い、ファイルが無い、該当が無いときは報告してnull
	 * @param reportable null可
	 */
	public static final File[] listupTifFiles(File folder, Reportable reportable) {
		if (!folder.isDirectory()) {
			report(reportable, folder.getAbsolutePath() + " フォルダがありません");
			return null;
		}
		// listFiles returns null when the folder cannot be listed, and that case is handled like
		// an empty folder. Subfolders are not searched.
		File[] children = folder.listFiles();
		if (children == null || children.length == 0) {
			report(reportable, folder.getAbsolutePath() + " フォルダにファイルがありません");
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(children.length);
		for (int i = 0; i < children.length; i++) {
			String name = children[i].getName();
			// The isFile test leaves out directories whose names end in .tif.
			if (children[i].isFile()
					&& (StringUtil.isSameExtension(name, "tif") || StringUtil.isSameExtension(name, "tiff"))) {
				list.add(children[i]);
			}
		}
		if (list.isEmpty()) {
			report(reportable, folder.getAbsolutePath() + " フォルダに.tifファイルがありません");
			return null;
		}
		return list.toArray(new File[list.size()]);
	}

	private static void report(Reportable reportable, String message) {
		if (reportable != null) {
			reportable.report(Reportable.WARNING, message);
		}
	}
}
