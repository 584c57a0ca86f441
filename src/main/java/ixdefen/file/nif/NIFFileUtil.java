/*
 * Lists the .dat files directly inside a folder, warning through the Reportable and returning null
 * when none can be listed.
 */
package ixdefen.file.nif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * NIFファイルを扱う上でのユーティリティメソッド
 */
public class NIFFileUtil 
{
	// --------------------------------------------------
	//  指定フォルダ直下の.datファイルをリスト化して返却する
	//  注）サブフォルダは見ない
	// ---------------------------------------------------
	public static final File[] listupDatFiles(File folder,Reportable rp)
	{
		if(!folder.exists())
		{
			rp.report( Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		
		File[] files = folder.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read.
		if(files == null ) 
		{
			rp.report( Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}

		// datのみ対象とする
		ArrayList list = new ArrayList(files.length);
		
		// Files keep the unsorted order that listFiles gives.
		for(int i = 0;i < files.length;i++)
		{
			if(StringUtil.isSameExtension(files[i].getName(),"dat"))
			{
				list.add(files[i]);
			}
		}
		
		if(list.isEmpty()) 
		{
			rp.report( Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "]に.datファイルがありません");
			return null;
		} 
		
		// リスト→配列化
		Object[] objects = list.toArray();
		File[] items = new File[objects.length];
		System.arraycopy(objects,0,items,0,objects.length);
		
		return items;
	}
}
