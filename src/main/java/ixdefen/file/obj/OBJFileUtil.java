/*
 * Collects every file with the obj extension in a folder and, recursively, in all of its
 * subfolders. Matches are gathered depth-first in listing order into one list, which is returned
 * as a File array. A missing folder, an unlistable folder or a search with no matches reports a
 * warning and returns null, so repProgMonitor must be non-null.
 */
package ixdefen.file.obj;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * OBJファイルをいろいろマニピュレートするクラス
 */
public class OBJFileUtil
{

    /**
     * Compared through StringUtil.isSameExtension against each file name.
     */
    private static final String EXTENSION_OBJ = "obj";

    public static File[] listupObjFiles(File objFolder, Reportable repProgMonitor)
    {
        if(!objFolder.exists())
        {
            repProgMonitor.report(
                    Reportable.WARNING,
                    "フォルダ「" + objFolder.getAbsolutePath() + "]がありません");
                
            return null;
        }
        
        // listFiles returns null when the path is not a directory or cannot be read. Both cases
        // are reported with the "no files" message.
        File[] listFind = objFolder.listFiles();
        if(listFind == null)
        {
            repProgMonitor.report(
                    Reportable.WARNING,
                    "フォルダ「" + objFolder.getAbsolutePath() + "]にファイルがありません");
            return null;
        }
        // Shared with listuUpObjSub, which appends the matches from subfolders into this list.
        ArrayList al = new ArrayList(listFind.length);
        for(int i=0;i < listFind.length;i++)
        {
            if(listFind[i].isFile())
            {
                if(StringUtil.isSameExtension(listFind[i].getName(),EXTENSION_OBJ))
                {
                    al.add(listFind[i]);
                }
            }
            else if(listFind[i].isDirectory())
            {
                OBJFileUtil.listuUpObjSub(listFind[i], al);
            }
        }
        if(al.isEmpty())
        {
            repProgMonitor.report(
                    Reportable.WARNING,
                    "フォルダ「" + objFolder.getAbsolutePath() + "]に.objファイルがありません");
                
            return null;
        }
        // The element copy turns the Object array into a typed File array.
        Object[]oA = al.toArray();
        
        File[] objFileA = new File[oA.length];
        System.arraycopy(oA, 0, objFileA, 0, oA.length);
        return objFileA;
    }

    /**
     * Recurses into each subfolder and appends matches to al. A folder that cannot be listed is
     * skipped silently.
     */
    private static void listuUpObjSub(File fileParent, ArrayList al)
    {
        File[] listFind = fileParent.listFiles();
        if(listFind == null)
        {
            return;
        }
        for(int i=0;i < listFind.length;i++)
        {
            if(listFind[i].isFile())
            {
                String fileName = listFind[i].getName();
                if(StringUtil.isSameExtension(fileName,EXTENSION_OBJ))
                {
                    al.add(listFind[i]);
                }
            }
            else if(listFind[i].isDirectory())
            {
                listuUpObjSub(listFind[i], al);
            }
        }
    }
}
