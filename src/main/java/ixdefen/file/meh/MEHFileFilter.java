/*
 * Filters a file chooser down to directories and files ending in ".meh", ignoring case.
 * listCsvFiles separately collects the .meh entries of one folder into an array. It reports a
 * warning and returns null when the folder is missing, is not a directory, is empty or has no
 * match.
 */
package ixdefen.file.meh;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class MEHFileFilter extends FileFilter {

	static final String mehExtension = "meh";

	/**
	 * Directories pass so the chooser can still navigate. For files the last dot decides: "a.MEH"
	 * yields "meh" and passes, while ".meh" (dot at 0) and "a." (dot at the end) are rejected
	 * before substring can run.
	 */
	@Override
	public boolean accept(final File f) {
		if (f.isDirectory())
			return true;

		String fName = f.getName();

		int dotPos = fName.lastIndexOf('.');

		if ((dotPos <= 0) || (dotPos >= (fName.length() - 1)))
			return false;

		// 拡張子が期待と異なる場合
		String extension = fName.substring(dotPos + 1).toLowerCase();
		if (extension.equals(mehExtension) == false)
			return false;

		// 拡張子が期待と一致する場合
		return true;
	}

	@Override
	public String getDescription() {
		return "メッシュ(mesh)ファイル (*." + mehExtension + ")";
	}

	public final static File[] listCsvFiles(final File fileDirectory,
			final Reportable reportable) {

		if (fileDirectory.exists() == false) {

			reportable.report(Reportable.WARNING, "フォルダ["
					+ fileDirectory.getAbsolutePath() + "]がありません");
			return null;
		}

		if (fileDirectory.isDirectory() == false) {

			reportable.report(Reportable.WARNING, "["
					+ fileDirectory.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}

		final File[] allFiles = fileDirectory.listFiles();
		if ((allFiles == null) || (allFiles.length == 0)) {

			reportable.report(Reportable.WARNING, "フォルダ["
					+ fileDirectory.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		
		// Matching here uses StringUtil.isSameExtension, not accept(), and directory entries are
		// not filtered out. A null result, not an empty array, signals that nothing matched.
		ArrayList<File> fileList = new ArrayList<File>(allFiles.length);

		for (int i = 0; i < allFiles.length; i++) {
			if (StringUtil.isSameExtension(allFiles[i].getName(),
					MEHFileFilter.mehExtension) == true) {
				fileList.add(allFiles[i]);
			}
		}
		final int count = fileList.size();

		if (count == 0) {

			reportable.report(Reportable.WARNING, "フォルダ["
					+ fileDirectory.getAbsolutePath()
					+ "]に.mehファイルがありません");
			return null;
		}

		Object[] objArrayList = fileList.toArray();

		File[] csvFiles = new File[count];
		System.arraycopy(objArrayList, 0, csvFiles, 0, count);

		return csvFiles;
	}
}
