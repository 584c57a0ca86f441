/*
 * Serves as a Swing file-chooser filter that shows folders and .bmp files. It also lists the .bmp
 * files in a folder, warning through a Reportable and returning null on any failure.
 */
package ixdefen.file.bmp;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class BMPFileFilter extends FileFilter {
	static final String STRING_BMP = "bmp";

	//フォルダはtrue,bmpファイルはtrue
	//他はfalseを返す
	public boolean accept(File f) {
		// Folders are accepted so the user can still browse into them.
		if (f.isDirectory()) {
			return true;
		}

		String s = f.getName();
		int i = s.lastIndexOf('.');

		// i > 0 rejects a name whose only dot is its first character, and i < length-1 rejects a
		// trailing dot. For example, "a.BMP" gives i=1, and its suffix "BMP" lowercases to "bmp",
		// so it is accepted; ".bmp" gives i=0 and is rejected.
		if (i > 0 && i < s.length() - 1) {
			if (STRING_BMP.equals(s.substring(i + 1).toLowerCase()))
				return true;
			else
				return false;
		}
		return false;
	}

	public String getDescription() {
		return "BMPファイル (*.bmp)";
	}

	//ディレクトリよりbmpファイルを読み出す
	// NULLが返ればエラーとする
	public static final File[] listbmpFiles(File srcFile,Reportable frame)
	{
		// フォルダの存在チェック
		if(!srcFile.exists())
		{
			frame.report(Reportable.WARNING, srcFile.getAbsolutePath() + " フォルダがありません");
			return null;
		}
		// ディレクトリでは無い
		if(srcFile.isDirectory() == false)
		{
			frame.report(Reportable.WARNING, srcFile.getAbsolutePath() + " はフォルダではありません");
			return null;
		}
		// フォルダのファイル読み出し
		// フォルダーファイルが無い
		File[] files = srcFile.listFiles();
		// Unlike the .asc lister, an empty folder is reported here as having no files rather than
		// falling through to the no-match warning.
		if((files == null) || (files.length == 0)) {
			frame.report(Reportable.WARNING, srcFile.getAbsolutePath() + " フォルダにファイルがありません");
			return null;
		}
		
		// .bmpのファイルを取り出す
		ArrayList<File> fileList = new ArrayList<File>(files.length);
		for(int i = 0;i<files.length;i++) {
			String name = files[i].getName();
			if(StringUtil.isSameExtension(name,STRING_BMP)) 
			{
				fileList.add(files[i]);
			}
		}
		
		int BMPFileLen = fileList.size();
		// .bmpファイルが無い
		if(BMPFileLen == 0) {
			//エラー処理
			frame.report(Reportable.WARNING,  srcFile.getAbsolutePath() + " フォルダに.bmpファイルがありません");
			return null;
		}
		Object[] retobjs = fileList.toArray();
		File[]   retFiles = new File[BMPFileLen];
		System.arraycopy(retobjs, 0, retFiles, 0, BMPFileLen);
		return retFiles;
	}

}
