/*
 * Keeps the files whose base name SheetUtil.getSheetRectMultiple turns into a rectangle that
 * intersects rect, in their input order. A name that gives null is skipped. When nothing matches,
 * the result is null rather than an empty array.
 */
package ixdefen.util;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;

public class SheetUtilFile
{

	public static File[] selectFileInRectangle(File[] files, Rect2d rect)
	{
		ArrayList fileList = new ArrayList(files.length);
		for( int i=0; i < files.length; ++i ) {
			File f = files[i];
			Rect2d r2d = SheetUtil.getSheetRectMultiple(StringUtil.getBodyName(f.getName()));
			if( r2d != null && r2d.isIntersect(rect) )
				fileList.add(f);
		}

		if( fileList.isEmpty() ) {
			return null;
		}
		
		Object[] objs = fileList.toArray();
		File files2[] = new File[objs.length];
		System.arraycopy(objs, 0, files2, 0, objs.length);
		Chk.wrt("SheetUtilFile::selectFileInRectangle count "+files.length+" -> "+files2.length);
		return files2;
	}




}
