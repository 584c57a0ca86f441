/*
 * Selects E-DEM files by their "edem" extension, both as a Swing file-chooser filter and through a
 * static helper that lists such files in one folder.
 */
package ixdefen.file.edem;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class EDEMFileFilter extends FileFilter {

	static final String STRING_EDEM = "edem";

	//Return false if this file is not an edem file.
	/**
	 * @see FileFilter#accept(File)
	 */
	@Override
	public boolean accept(File file) {
		// Directories pass so the chooser can still browse into folders.
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();

		int pointIndex = name.lastIndexOf('.');
		// A leading dot, as in ".edem", or a trailing dot leaves no extension, so such names are
		// rejected; the comparison ignores case, so "a.EDEM" passes.
		if (pointIndex > 0 && pointIndex < name.length() - 1) {
			String ext = name.substring(pointIndex + 1).toLowerCase();
			if (STRING_EDEM.equals(ext)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	//Return the description of this file filter.
	/**
	 * @see FileFilter#getDescription()
	 */
	@Override
	public String getDescription() {
		String description =
			"5mDEM版 管理用グリッドデータファイル(E-DEMファイル) (*.edem)";
		return description;
	}

	public static final File[] listupEdemFiles(
		File folder,
		Reportable reportable) {

		// Each failure is reported as a warning and returns null, never an empty array; reportable
		// must not be null.
		if (!folder.exists()) {
			reportable.report(
				Reportable.WARNING,
				"フォルダ["
					+ folder.getAbsolutePath()
					+ "]がありません");
			return null;
		}

		if (!folder.isDirectory()) {
			reportable.report(
				Reportable.WARNING,
				"["
					+ folder.getAbsolutePath()
					+ "]はフォルダではありません");
			return null;
		}

		File[] allFiles = folder.listFiles();

		if (allFiles == null || allFiles.length == 0) {
			reportable.report(
				Reportable.WARNING,
				"フォルダ["
					+ folder.getAbsolutePath()
					+ "]にファイルがありません");
			return null;
		}

		ArrayList list = new ArrayList(allFiles.length);

		for (int ii = 0; ii < allFiles.length; ii++) {
			// Only entries whose names carry the edem extension are kept, in listFiles order.
			if (!StringUtil
				.isSameExtension(
					allFiles[ii].getName(),
					STRING_EDEM)) {
				continue;
			}
			list.add(allFiles[ii]);
		}

		int size = list.size();
		if (size == 0) {
			reportable.report(
				Reportable.WARNING,
				"フォルダ["
					+ folder.getAbsolutePath()
					+ "]に.edemファイルがありません");

			return null;
		}
		Object[] objectArray = list.toArray();
		File[] file2dArray = new File[size];
		// The untyped list is copied into a File array holding exactly the matched count.
		System.arraycopy(objectArray, 0, file2dArray, 0, size);

		return file2dArray;
	}
}
