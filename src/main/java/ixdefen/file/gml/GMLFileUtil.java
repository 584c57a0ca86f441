/*
 * Collects .gml files from a folder, either from its top level only or recursively from every
 * subfolder, and returns them as a File array. Both public methods return null rather than an
 * empty array when nothing is found. They send a warning to the Reportable only when one is given.
 */
package ixdefen.file.gml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class GMLFileUtil {

	/**
	 * 指定したディレクトリ（フォルダ）の第１階層をリストアップする。
	 * 
	 * @param dir
	 * @param report
	 * @return
	 */
	public static final File[] listupGmlFiles(final File dir, Reportable report) {

		if (!dir.exists()) {
			if (report != null) {
				report.report(Reportable.WARNING, dir.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}

		File[] fileAll = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, so a plain file
		// passed in ends here.
		if (fileAll == null) {
			if (report != null) {
				report.report(Reportable.WARNING, dir.getAbsolutePath() + " フォルダにファイルがありません");
			}
			return null;
		}
		
		ArrayList listGmlFiles = new ArrayList(fileAll.length);

		for (int i = 0; i < fileAll.length; ++i) {
			// Subfolders are skipped even if their names match.
			if (fileAll[i].isFile() && StringUtil.isSameExtension(fileAll[i].getName(), "gml")) {
				listGmlFiles.add(fileAll[i]);
			}
		}

		if (listGmlFiles.isEmpty()) {
			if (report != null) {
				report.report(Reportable.WARNING, dir.getAbsolutePath() + " フォルダに.gmlファイルがありません");
			}
			return null;

		}

		Object[] gmlObjectFiles = listGmlFiles.toArray();
		File[] gmlFiles = new File[gmlObjectFiles.length];
		System.arraycopy(gmlObjectFiles, 0, gmlFiles, 0, gmlObjectFiles.length);
		return gmlFiles;
	}

	/**
	 * 指定したディレクトリ（フォルダ）以下の全階層をリストアップする。
	 * 
	 * @param dir
	 * @param report
	 * @return
	 */
	public static final File[] listupGmlFilesNest(final File dir, Reportable report) {

		if (!dir.exists()) {
			if (report != null) {
				report.report(Reportable.WARNING, dir.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}
		
		final ArrayList listGmlFiles = new ArrayList(10000);
		
		// The recursive helper fills the shared list in place; if dir is a plain file it adds
		// nothing, and the empty-list warning follows.
		listupGmlFilesNestSub(dir, listGmlFiles);

		if (listGmlFiles.isEmpty()) {
			if (report != null) {
				report.report(Reportable.WARNING, dir.getAbsolutePath() + " フォルダ以下に.gmlファイルがありません");
			}
			return null;
		}

		Object[] gmlObjectFiles = listGmlFiles.toArray();
		File[] gmlFiles = new File[gmlObjectFiles.length];
		System.arraycopy(gmlObjectFiles, 0, gmlFiles, 0, gmlObjectFiles.length);
		return gmlFiles;
	}

	
	private static void listupGmlFilesNestSub(final File dir, final ArrayList listGmlFiles){

		// Unreadable or non-directory paths contribute nothing and are passed over without a
		// report.
		final File[] fileAll = dir.listFiles();
		if (fileAll == null) {
			return;
		}

		for (int i = 0; i < fileAll.length; ++i) {
			if(fileAll[i].isDirectory()){
				// Depth-first: a subfolder's files are added at the point where it appears in its
				// parent's listing.
				listupGmlFilesNestSub(fileAll[i], listGmlFiles);
			}
			else if (fileAll[i].isFile() && StringUtil.isSameExtension(fileAll[i].getName(), "gml")) {
				listGmlFiles.add(fileAll[i]);
			}
		}
		
	}
}
