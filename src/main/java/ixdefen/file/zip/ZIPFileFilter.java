/*
 * Swing file-chooser filter that shows folders and files whose last extension is "zip" in any
 * letter case, plus a static helper that lists the matching files of one folder. Each failure case
 * of the helper, whether a missing path, a non-folder, an empty folder or no match, reports a
 * warning through the Reportable and returns null instead of an empty array.
 */
package ixdefen.file.zip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ZIPFileFilter extends FileFilter {
		static final String STRING_ZIP = "zip";
		
    public boolean accept(File file) {
        // Directories pass so the user can navigate into them.
        if (file.isDirectory()) {
            return true;
        }
        String filename = file.getName();
        int index = filename.lastIndexOf('.');
        // A leading dot (".zip") or a trailing dot ("a.") fails these bounds; "Data.ZIP" gives
        // "zip" and passes.
        if ((index > 0) && (index < filename.length() - 1)) {
        	String extension = filename.substring(index + 1).toLowerCase();
        	if (STRING_ZIP.equals(extension)) {
        		return true;
        	}
        }
        return false;
    }

    public String getDescription() {
        return "ZIPファイル (*.zip)";
    }
    
	public static final File[] listZipFiles(File folder,Reportable report) {
		if (!folder.exists()) {
			report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]がありません");
			return null;
		}
		if (!folder.isDirectory()) {
			report.report(Reportable.WARNING,"["+folder.getAbsolutePath()+"]はフォルダではありません");
			return null;
		}
		File[] fileList = folder.listFiles();
		if ((fileList == null) || (fileList.length == 0)) {
			report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]にファイルがありません");
			return null;
		}
		List list = new ArrayList(fileList.length);
		for (int i=0;i<fileList.length;i++) {
			String name = fileList[i].getName();
			if (StringUtil.isSameExtension(name,STRING_ZIP)) {
				list.add(fileList[i]);
			}
		}
		int listSize = list.size();
		if (listSize == 0) {
			report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]に."+STRING_ZIP+"ファイルがありません");
			return null;
		}
		// Copying into a File[] of exactly listSize gives callers a typed array with no empty
		// slots.
		Object[] oldArray = list.toArray();
		File[] newArray = new File[listSize];
		System.arraycopy(oldArray,0,newArray,0,listSize);
		return newArray;
	}
}
