/*
 * Collects the regular files with a "mem" extension in one directory. It returns null, with a
 * warning when a reportable is given, if the directory is missing, cannot be listed or holds no
 * such file.
 */
package ixdefen.file.mem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class MEMFileUtil {

	public static final File[] listupMemFiles(final File directory,
			final Reportable reportable) {

		if (directory.exists() == false) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "フォルダ「"
						+ directory.getAbsolutePath() + "]がありません");
			}
			return null;
		}

		// listFiles gives null when the path is not a directory or cannot be read. An existing
		// empty folder gives an empty array and falls through to the no-.mem warning.
		File[] files = directory.listFiles();
		if (files == null) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "フォルダ「"
						+ directory.getAbsolutePath() + "]にファイルがありません");
			}
			return null;
		}

		ArrayList<File> mefFileList = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				if (StringUtil.isSameExtension(files[i].getName(), "mem")) {
					mefFileList.add(files[i]);
				}
			}
		}

		if (mefFileList.isEmpty()) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "フォルダ「"
						+ directory.getAbsolutePath() + "]に.memファイルがありません");
			}
			return null;
		}

		Object[] array = mefFileList.toArray();
		File[] retArray = new File[array.length];
		System.arraycopy(array, 0, retArray, 0, array.length);
		return retArray;
	}
}
