/*
 * Restricts a Swing file chooser to folders and to files whose last extension is laz in any letter
 * case. listLasFiles gathers the matching files of one folder into an array, warning through the
 * supplied Reportable and returning null when nothing usable is found.
 */
package ixdefen.file.laz;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LAZFileFilter extends FileFilter {
	/**
	 * Package-private so LAZFileUtil can share it; accept compares it with the lowercased text
	 * after the last dot.
	 */
	static final String STRING_LAZ = "laz";

	/*
	 * Whether the given file is accepted by this filter.
	 */
	@Override
	public boolean accept(File f) {
		// Directories pass so the chooser can still browse into them.
		if (f.isDirectory()) {
			return true;
		}

		String fileName = f.getName();
		int lastIndexOfDot = fileName.lastIndexOf('.');
		// A dot at index 0 or as the last character is rejected: ".laz" gives index 0 and "a." has
		// no extension text, while "A.LAZ" yields "laz" and passes.
		if (lastIndexOfDot > 0 && lastIndexOfDot < fileName.length() - 1) {
			String extension = fileName.substring(lastIndexOfDot + 1)
					.toLowerCase();
			if (STRING_LAZ.equals(extension))
				return true;
			return false;
		}
		return false;
	}

	/*
	 * The description of this filter
	 */
	@Override
	public String getDescription() {
		return "LAZファイル (*.laz)";
	}

	/**.lazファイルの収集.
	 * フォルダファイル内の.lazファイルすべてを取得する.
	 * @param fileFolder フォルダファイル
	 * @return .lazファイルの配列  なければnull
	 */
	public static final File[] listLasFiles(File fileFolder, Reportable reportable) {
		
		// reportable is called without a null check on each failure path, so it must not be null;
		// each of the four null returns sends one WARNING first.
		if(false==fileFolder.exists()) {
			reportable.report(Reportable.WARNING, "フォルダ["+fileFolder.getAbsolutePath()+"]がありません");
			return null;
		}
		
		if(false==fileFolder.isDirectory()) {
			reportable.report(Reportable.WARNING, "["+fileFolder.getAbsolutePath()+"]はフォルダではありません");
			return null;
		}
		
		// listFiles
		File[] files = fileFolder.listFiles();
		if(null==files || files.length==0) {
			reportable.report(Reportable.WARNING, "フォルダ["+fileFolder.getAbsolutePath()+"]にファイルがありません");
			return null;
		}
		
		// 可変長配列
		ArrayList<File> alFile = new ArrayList<File>(files.length);
		for(int ii=0; ii<files.length; ++ii) {
			// 拡張子でふるいにかける
			if(StringUtil.isSameExtension(files[ii].getName(), LAZFileFilter.STRING_LAZ)){
				alFile.add(files[ii]);
			}
		}
		// サイズ
		int size_file = alFile.size();
		if(size_file == 0) {
			reportable.report(Reportable.WARNING, "フォルダ["+fileFolder.getAbsolutePath()+"]に.lazファイルがありません");
			return null;
		}
		
		// 配列に変換
		Object[] ary = alFile.toArray();
		// File配列
		File[] retFile = new File[size_file];
		// The list is copied into an exactly sized File[], so callers always get an array with no
		// empty slots.
		System.arraycopy(ary, 0, retFile, 0, size_file);

		return retFile;
	}

}
