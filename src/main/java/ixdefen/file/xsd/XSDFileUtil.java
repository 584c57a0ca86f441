/*
 * Lists the regular files directly inside a directory whose names StringUtil.isSameExtension
 * accepts as "xsd". It reports to an optional Reportable and returns null instead of an empty
 * array when the directory is missing, cannot be listed or has no such file.
 */
package ixdefen.file.xsd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * XSDファイル処理用ユーティリティ。
 */
public class XSDFileUtil
{

	/**
	 * .xsdのファイルをリストアップする。
	 * @param dir ディレクトリ。リストアップ対象のディレクトリ。
	 * @param reportable 報告伝達手段。null 伝達しない。
	 * @return File[] リストアップしたファイル群。null データ無し。
	 */
	public static final File[] listupXsdFiles(File dir, Reportable reportable) {
		if( dir.exists() == false ) {
			if( reportable != null ) {
				reportable.report(Reportable.WARNING
						, dir.getAbsolutePath()+" フォルダがありません");
			}
			return null;
		}

		// listFiles gives null for a path that is not a directory or on an I/O error; that case is
		// reported as having no files.
		File[] files1 = dir.listFiles();
		if( files1 == null ) {
			if( reportable != null ) {
				reportable.report(Reportable.WARNING
						, dir.getAbsolutePath()+" にファイルがありません");
			}
			return null;
		}


		ArrayList alistFiles = new ArrayList(files1.length);
		File file1;
		int ii;
		for( ii=0 ; ii < files1.length ; ++ii ) {
			file1 = files1[ii];

			// Subdirectories are skipped, and the search does not recurse.
			if( file1.isFile() && StringUtil.isSameExtension(file1.getName(), "xsd") ) {
				alistFiles.add(file1);
			}
		}

		// XSDファイル無し
		if( alistFiles.isEmpty() ) {
			if( reportable != null ) {
				reportable.report(Reportable.WARNING
						, dir.getAbsolutePath()+" フォルダに.xsdファイルがありません");
			}
			return null;
		}

		// toArray yields Object[], so the entries are copied into a File[] of the same length and
		// order.
		Object[] objects = alistFiles.toArray();
		File[] files = new File[objects.length];
		System.arraycopy(objects, 0, files, 0, objects.length);
		return files;
	}

}
