/*
 * Lists the .bmp files directly inside a folder, in the order listFiles gives. It reports a
 * warning to the Reportable and returns null if the folder is missing, cannot be listed or has
 * none.
 */
package ixdefen.file.bmp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class BMPFileUtil {

	public static final File[] listupBmpFile(File srcFile,Reportable frame){
		// フォルダの存在チェック
		if(!srcFile.exists())
		{
			frame.report(Reportable.WARNING, "フォルダ「" + srcFile.getAbsolutePath() +"]がありません");
			return null;
		}
		// フォルダのファイル読み出し
		File files[] = srcFile.listFiles();
		// A path that exists but is not a folder also gets null from listFiles and is reported as
		// having no files.
		if(files == null) 
		{
			//エラー処理
			frame.report(Reportable.WARNING, "フォルダ「" + srcFile.getAbsolutePath() +"]にファイルがありません");
			return null;
		}
		
		// .bmpのファイルを取り出す
		ArrayList<File> fileList =new ArrayList<File>(files.length);
		for(int i = 0;i<files.length;i++) {
			String name = files[i].getName();
			if(StringUtil.isSameExtension(name,"bmp")) {
				fileList.add(files[i]);
			}
		}
		if(fileList.isEmpty()) {
			//エラー処理
			frame.report(Reportable.WARNING, "フォルダ「" + srcFile.getAbsolutePath() + "]に.bmpファイルがありません");
			return null;
		}
		// toArray yields an Object[], so the entries are copied into a File[] of the same length
		// for the return type.
		Object[] retFiles = fileList.toArray();
		File[]   retVal =new File[retFiles.length];
		System.arraycopy(retFiles, 0, retVal, 0, retFiles.length);
		return retVal;
	}

}
