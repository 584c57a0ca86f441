/*
 * Collects the .asc files directly inside a folder. When the folder is missing, cannot be listed
 * or holds no match, it reports a warning to the given Reportable and returns null.
 */
package ixdefen.file.asc;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ASCFileUtil {
	

	public static final File[] listupAcsFile(File srcFile,Reportable frame)
	{
		// フォルダの存在チェック
		if(!srcFile.exists())
		{
			// frame is dereferenced on every failure path, so it must not be null when one is
			// taken.
			frame.report(Reportable.WARNING, srcFile.getAbsolutePath() + " フォルダがありません");
			return null;
		}
		// フォルダのファイル読み出し
		// フォルダーファイルが無い
		File[] files = srcFile.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so a plain
		// file passed here ends in this warning.
		if(files == null) {
			frame.report(Reportable.WARNING, srcFile.getAbsolutePath() + " フォルダにファイルがありません");
			return null;
		}
		
		// .ascを取り出す
		ArrayList<File> fileList = new ArrayList<File>(files.length);
		for(int i = 0;i<files.length;i++) {
			String name = files[i].getName();
			if(StringUtil.isSameExtension(name, "asc")) {
				fileList.add(files[i]);
			}
		}
		if(fileList.isEmpty()) {
			//エラー処理
			frame.report(Reportable.WARNING, srcFile.getAbsolutePath() + " フォルダに.ascファイルがありません");
			return null;
		}
		Object[] retobjs = fileList.toArray();
		File[] retFiles = new File[retobjs.length];
		System.arraycopy(retobjs, 0, retFiles, 0, retobjs.length);
		return retFiles;
	}

}
