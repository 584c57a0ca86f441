/*
 * Collects the .laz files of a folder into an array, warning through reportable and returning null
 * when the folder is missing, cannot be listed or holds no match.
 */
package ixdefen.file.laz;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LAZFileUtil {

	/**LAZファイルの取得
	 * @param folderLaz フォルダ
	 * @return .lazファイルの配列  なければnull
	 */
	public static final File[] listupLazFiles(File folderLaz, Reportable reportable) {
		// フォルダの存否
		if(false==folderLaz.exists()) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLaz.getAbsolutePath() + "]がありません");
			return null;
		}
		// ファイルの収集
		File[] files = folderLaz.listFiles();
		// There is no separate directory check: listFiles returns null for an existing plain file,
		// which is reported as having no files, while an empty folder reaches the no-.laz warning
		// below.
		if(null==files) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLaz.getAbsolutePath() + "]にファイルがありません");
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
		if(alFile.isEmpty()) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLaz.getAbsolutePath() + "]に.lazファイルがありません");
			return null;
		}
		// 配列に変換
		Object[] ary = alFile.toArray();
		// File配列
		File[] retFile = new File[ary.length];
		System.arraycopy(ary, 0, retFile, 0, ary.length);
		return retFile;
	}

}
