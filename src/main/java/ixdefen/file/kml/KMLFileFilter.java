/*
 * Decides which files count as KML by their extension. It provides a Swing file-chooser filter and
 * a static helper that gathers the matching files in one folder, reporting why when it finds none.
 */
package ixdefen.file.kml;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class KMLFileFilter extends FileFilter {
		
	static final String kmlExtension = "kml";
	
	/**
	 * @see FileFilter#accept(java.io.File)
	 */
	public boolean accept(File file) {
		// Directories always pass, so the chooser can still browse into them.
		if (file.isDirectory()) return true;
		String name = file.getName();
		
		int periodLocation = name.lastIndexOf('.');
		// Requires a dot that is neither the first nor the last character. For example,
		// "Route.KML" yields "KML", which is lowercased to "kml" and accepted, while ".kml" (dot
		// at index 0) and "route." are rejected.
		if (periodLocation > 0 && periodLocation < name.length() - 1) {
			if (KMLFileFilter.kmlExtension.equals(name.substring(periodLocation + 1).toLowerCase())) return true;
			return false;
		}
		return false;
	}
	
	/**
	 * @see FileFilter#getDescription()
	 */

	public String getDescription() {
		return "Keyhole Markup Language (*.kml)";
	}


	/**
	 * Returns null in three cases: the folder is missing, listFiles gives null (not a directory,
	 * or an I/O error), or no entry matches the extension. In each case it warns first when
	 * reportable is non-null.
	 */
	public static final File[] listupKmlFiles(File folderFile, Reportable reportable) {
		
		// フォルダチェック
		if (! folderFile.exists()) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, folderFile.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}
		
		// フォルダ内のファイル検索
		File[] childFile = folderFile.listFiles();
		if (childFile == null) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, folderFile.getAbsolutePath() + " フォルダにファイルがありません");
			}
			return null;
		}
		
		// 拡張子kmlの抽出
		ArrayList arrayList = new ArrayList(childFile.length);
		for (int ii = 0; ii < childFile.length; ++ii) {
			if (StringUtil.isSameExtension(childFile[ii].getName(), kmlExtension)) arrayList.add(childFile[ii]);
		}
		
		// 拡張子kmlがない場合
		if (arrayList.isEmpty()) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, folderFile.getAbsolutePath() + " フォルダに."+kmlExtension+"ファイルがありません");
			}
			return null;
		}
		
		// 配列化
		Object[] object = arrayList.toArray();
		File[] file = new File[object.length];
		System.arraycopy(object, 0, file, 0, object.length);
		return file;
	}

}
