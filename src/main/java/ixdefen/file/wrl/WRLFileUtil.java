/*
 * Finds the .wrl files directly inside one folder. It keeps regular files whose names pass
 * StringUtil.isSameExtension for "wrl". It returns null, with a warning to reportable when given,
 * if the folder is missing, cannot be listed or holds no match.
 */
package ixdefen.file.wrl;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/***
 * 3次元形状ファイル(.wrl=VRML=Virtual Reality Modeling Language)に関する静的関数群
 *
 */
public class WRLFileUtil {
	
	/***
	 * フォルダ内の.wrlファイルの一覧を取得
	 * @param folder 実ファイルのあるフォルダ
	 * @param reportable エラーログ的出力ユーザインタフェース(nullも可)
	 * @return .wrlファイルの配列(見つからなければnull)
	 */
	public static final File[] listupWrlFiles(File folder, Reportable reportable) {

		if(! folder.exists()) {
			if(reportable != null) {
				reportable.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}

		// listFiles returns null when the path is not a directory or cannot be read.
		File[] files = folder.listFiles();
		if(files == null) {
			if(reportable != null) {
				reportable.report(Reportable.WARNING, folder.getAbsolutePath() + " にファイルがありません");
			}
			return null;
		}
		ArrayList list = new ArrayList(files.length);
		for(int i=0; i<files.length; i++) {
			if(! files[i].isFile())             continue;
			if(! StringUtil.isSameExtension(files[i].getName(), "wrl"))  continue;
			list.add(files[i]);
		}
		if(list.isEmpty()) {
			if(reportable != null) {
				reportable.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダに.wrlファイルがありません");
			}
			return null;
		}
		Object[] objs = list.toArray();
		File[] fls = new File[objs.length];
		// Copies into a File array because list.toArray returns Object[].
		System.arraycopy(objs, 0, fls, 0, objs.length);
		return fls;
	}
}
