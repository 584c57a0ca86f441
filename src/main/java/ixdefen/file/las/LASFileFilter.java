/*
 * Accepts .las files in a Swing file chooser and lists the .las files directly inside a folder.
 * The chooser test lower-cases the text after the last dot and compares it with STRING_LAS, a
 * constant that LASFileUtil also uses. The listing warns about each failure and returns null
 * instead of an empty array.
 */
package ixdefen.file.las;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

// LAS関係のファイル選択用
//・File Chooser専用
public class LASFileFilter extends FileFilter
{
	
	static final String STRING_LAS = "las";

	@Override
	public boolean accept(File f)
	{
		// Directories pass so that the chooser can navigate into them.
		if(f.isDirectory()) return true;
		 
		String filename = f.getName();
		int dotlocation = filename.lastIndexOf('.');
		
		// Names like ".las" and "scan." are rejected. "scan.LAS" is lower-cased to "las" and
		// accepted.
		if( dotlocation <= 0 || dotlocation >= (filename.length()-1) )
		{
			return false;
		}

		String extension = filename.substring(dotlocation+1).toLowerCase();
		if( STRING_LAS.equals(extension) )
		{
			return true;
		}
		
		return false;
	}


	@Override
	public String getDescription(){ return "LASファイル (*.las)"; }
	
	
	/** フォルダ内の.lasファイルを列挙する。
	 * @param inFolder
	 * @param report
	 * @return 見つからなければnull
	 */
	public static final File[] listLasFiles(File inFolder, Reportable report)
	{
		// report is called without a null check, so it must be non-null. The checks run in order:
		// exists, is a directory, has entries, has matches.
		if( !inFolder.exists() )
		{
			report.report(Reportable.WARNING, "フォルダ[" + inFolder.getAbsolutePath() + "]がありません");
			
			return null;
		}
		
		if( !inFolder.isDirectory() )
		{
			report.report(Reportable.WARNING, "[" + inFolder.getAbsolutePath() + "]はフォルダではありません");
			
			return null;
		}
		
		File[] fileAllArray = inFolder.listFiles();
		// An empty folder is caught here, before any filtering.
		if( (fileAllArray==null) || (fileAllArray.length==0) )
		{
			report.report(Reportable.WARNING, "フォルダ[" + inFolder.getAbsolutePath() + "]にファイルがありません");
			
			return null;
		}
		
		ArrayList<File> fileList = new ArrayList<File>(fileAllArray.length);
		
		for(int i=0; i<fileAllArray.length; i++)
		{
			if( StringUtil.isSameExtension(fileAllArray[i].getName(), STRING_LAS) )
			{
				fileList.add(fileAllArray[i]);
			}
		}
		
		int lasFileSize = fileList.size();
		
		if( lasFileSize == 0 )
		{
			report.report(Reportable.WARNING, "フォルダ[" + inFolder.getAbsolutePath() + "]に.lasファイルがありません");

			return null;
		}

		// Copies into a typed File[], because toArray() without an argument returns Object[].
		Object[] objArray = fileList.toArray();
		File[] fileArray = new File[lasFileSize];
		System.arraycopy(objArray,0,fileArray,0,lasFileSize);
		
		return fileArray;
	}
	
	
} // class LASFileFilter
