/*
 * File-system helpers for world files: one collects a directory's files with a given extension,
 * and one copies the .tfw beside an image into another directory. Both return null or false on
 * failure, not throwing.
 */
package ixdefen.file.tfw;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 *	ワールドファイル関連のファイル操作。	<BR/>
 */
public class TFWFileUtil
{

	/**
	 *	指定されたディレクトリから、指定された拡張子のファイルを抽出する。
	 */
	public final static File[] listupTfwFiles(File  directory,
											  String    extension,
											  Reportable   reportable)
	{
		// Null is returned when the directory is missing, cannot be listed or holds no matching
		// file; warnings are issued only when a reporter is given.
		if(!directory.exists())
		{
			if(reportable != null)
			{
				reportable.report(Reportable.WARNING,
								  "フォルダ「" + directory.getAbsolutePath() + "]がありません");
			}

			return null;
		}

		File[]  files = directory.listFiles();

		if(files == null)
		{
			if(reportable != null)
			{
				reportable.report(Reportable.WARNING,
								  "フォルダ「" + directory.getAbsolutePath() + "]にファイルがありません");
			}

			return null;
		}
		else
		{
			ArrayList  arrayList = new ArrayList(files.length);

			for(int i1 = 0; i1 < files.length; i1++)
			{
				if(StringUtil.isSameExtension(files[i1].getName(), extension))
				{
					arrayList.add(files[i1]);
				}
			}

			if(arrayList.isEmpty() )
			{
				if(reportable != null)
				{
					reportable.report(Reportable.WARNING,
							  		  "フォルダ「" + directory.getAbsolutePath() + "]に" + extension + "ファイルがありません");
				}

				return null;
			}
			else
			{
				// The list is raw, so toArray yields Object[] and the elements are copied into a
				// File array.
				Object[]  myArray = arrayList.toArray();
				File[]  tifFile = new File[myArray.length];

				System.arraycopy(myArray, 0, tifFile, 0, myArray.length);

				return tifFile;
			}
		}
	}

	// 呼び出し元でコピー先フォルダを生成しておくこと
	public static boolean copyWorldFile(File  fileTif,
										File  destDir,
										Reportable  reportable)
	{
		String	myBodyName = StringUtil.getBodyName(fileTif.getName());
		// The name always ends in .tfw, whatever the image's extension.
		File fileTfw = new File(fileTif.getParentFile(), myBodyName + ".tfw");
		
		if(!fileTfw.exists())
		{
			return false;
		}
		else
		{
			if(!destDir.exists())
			{
				return false;
			}
			else
			{
				File	fileDest = new File(destDir, fileTfw.getName() );
				// The result is whatever the copy helper reports; false is returned earlier when
				// the source world file or the destination folder is missing.
				return Util.copyFileStream(fileTfw.getAbsolutePath(), fileDest.getAbsolutePath());
			}	
		}
	}

}
