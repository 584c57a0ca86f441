/*
 * Swing file-chooser filter that shows folders and files whose last extension is "xyz" in any
 * letter case, plus a static helper that collects the matching files directly inside one folder.
 * Every failure path of the helper sends a warning through the given Reportable and returns null
 * rather than an empty array, so callers must test for null.
 */
package ixdefen.file.xyz;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class XYZFileFilter extends FileFilter {
	static final String STRING_XYZ = "xyz";
	
	public boolean accept(File file) {
		// Directories are accepted so the chooser can still open them and browse inside.
		if (file.isDirectory()) {
			return true;
		}

		String filename = file.getName();
		int index = filename.lastIndexOf('.');
		// index > 0 rejects names that begin with the dot, such as ".xyz", and the upper bound
		// rejects a trailing dot; "map.XYZ" yields "xyz" after lowercasing and is accepted.
		if ((index > 0) && (index < filename.length() - 1)) {
			String extension = filename.substring(index + 1).toLowerCase();
			if (STRING_XYZ.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return "XYZファイル (*.xyz)";
	}

/**
  ファイルリストを作成 
	@param folder フォルダ
	@param report メッセージ用
	@return ファイルリスト .xyzのみ
*/
	public static final File[] listXyzFiles(File folder,Reportable report) {
		if (!folder.exists()) {
			report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]がありません");
			return null;
		}
		if (!folder.isDirectory()) {
			report.report(Reportable.WARNING,"["+folder.getAbsolutePath()+"]はフォルダではありません");
			return null;
		}
		File[] fileList = folder.listFiles();
		if ((fileList == null) || (fileList.length == 0)) {
			report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]にファイルがありません");
			return null;
		}
		// The raw List gathers matches and is later copied into a typed File[] because toArray
		// here returns Object[].
		List list = new ArrayList(fileList.length);
		for (int i=0;i<fileList.length;i++) {
			String name = fileList[i].getName();
			if (StringUtil.isSameExtension(name,STRING_XYZ)) {
				list.add(fileList[i]);
			}
		}
		int listSize = list.size();
		if (listSize == 0) {
			report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]に."+STRING_XYZ+"ファイルがありません");
			return null;
		}
		Object[] oldArray = list.toArray();
		File[] newArray = new File[listSize];
		System.arraycopy(oldArray,0,newArray,0,listSize);
		return newArray;
	}
}
