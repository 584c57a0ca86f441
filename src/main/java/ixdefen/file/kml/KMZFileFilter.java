/*
 * Filters .kmz files for a Swing file chooser and lists the .kmz files directly inside a folder.
 * The chooser test lower-cases the text after the last dot and compares it with kmzExtension. The
 * folder listing instead matches names with StringUtil.isSameExtension. It reports each failure
 * through an optional Reportable and returns null rather than an empty array.
 */
package ixdefen.file.kml;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class KMZFileFilter extends FileFilter
{
	
	static final String kmzExtension = "kmz";	

	@Override
	public boolean accept(File f)
	{
		// Directories are accepted so that the chooser can still navigate into them.
		if(f.isDirectory())
			return true;
		 
		String filename = f.getName();
		int dotlocation = filename.lastIndexOf('.');
		
		// A missing dot (-1), a dot at index 0 such as ".kmz", or a trailing dot such as "a."
		// leaves no usable extension, so the name is rejected.
		if( dotlocation <= 0 || dotlocation >= (filename.length()-1) )
		{
			return false;
		}

		String extension = filename.substring(dotlocation+1).toLowerCase();
		if( kmzExtension.equals(extension) )
		{
			return true;
		}
		
		return false;
	}

	@Override
	public String getDescription(){ return "Keyhole Markup Language (*.kmz)"; }
	
	
	public static final File[] listupKmzFiles(File folder, Reportable report)
	{
		// Null comes back for a missing folder, a failed listFiles call and a folder with no
		// matches, so callers must check for it; report may be null here.
		if( !folder.exists() )
		{
			if(report != null)
				report.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダがありません");

			return null;
		}
		
		File[] fileAll = folder.listFiles();
		if( fileAll == null )
		{
			if(report != null)
				report.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダにファイルがありません");

			return null;
		}
		
		ArrayList<File> fileList = new ArrayList<File>(fileAll.length);
		
		for(int i=0; i<fileAll.length; i++)
		{
			if( StringUtil.isSameExtension(fileAll[i].getName(), kmzExtension) )
			{
				fileList.add(fileAll[i]);
			}
		}
		
		if( fileList.isEmpty() )
		{
			if(report != null)
				report.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダに.kmzファイルがありません");

			return null;
		}

		// toArray() without an argument yields Object[], so the elements are copied into a typed
		// File[].
		Object[] objArray = fileList.toArray();
		File[] fileArray = new File[objArray.length];
		System.arraycopy(objArray,0,fileArray,0,objArray.length);
		
		return fileArray;
	}
	
	
} // class KMZFileFilter
