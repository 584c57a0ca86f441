/*
 * Lists the .las files directly inside a folder, matching names with StringUtil.isSameExtension
 * against the extension constant shared with LASFileFilter. It warns through report, which must be
 * non-null, and returns null when the folder is missing, listFiles fails or nothing matches.
 */
package ixdefen.file.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LASFileUtil
{
	
	/** フォルダ内の.lasファイルを列挙する。
	 * @param folder
	 * @param report
	 * @return 見つからなければnull
	 */
	public static final File[] listupLasFiles(File folder, Reportable report)
	{
		if( !folder.exists() )
		{
			report.report(Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "]がありません");

			return null;
		}
		
		// listFiles returns null for a path that is not a directory or on an I/O error. An empty
		// folder gives an empty array and reaches the no-match warning instead.
		File[] fileAll = folder.listFiles();
		if( fileAll == null )
		{
			report.report(Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "]にファイルがありません");
			
			return null;
		}
		
		ArrayList<File> fileList = new ArrayList<File>(fileAll.length);
		
		for(int i=0; i<fileAll.length; i++)
		{
			if( StringUtil.isSameExtension(fileAll[i].getName(), LASFileFilter.STRING_LAS) )
			{
				fileList.add(fileAll[i]);
			}
		}
		
		if( fileList.isEmpty() )
		{
			report.report(Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "]に.lasファイルがありません");

			return null;
		}

		Object[] objArray = fileList.toArray();
		File[] fileArray = new File[objArray.length];
		System.arraycopy(objArray,0,fileArray,0,objArray.length);
		
		return fileArray;
	}
	
	
} // class LASFileUtil
