/*
 * Limits a Swing file chooser to folders and .mpg files, and separately lists the .mpg files in
 * one folder. The two use different extension checks: accept lowercases the text after the last
 * dot itself, while listMpgFiles relies on StringUtil.isSameExtension.
 */
package ixdefen.file.image;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//---------------------------------------------------------------------------
public class MPGFileFilter extends FileFilter {
   //---------------------------------------------------------------------------
   static final String mpgExtension = "mpg" ;

   //---------------------------------------------------------------------------
   @Override
   public boolean accept(File f) {
      if(f.isDirectory()) return true; // フォルダーは常に受付る
      String s = f.getName();
      // Requiring 0 < ii rejects names that only start with a dot, such as ".mpg"; ii < length-1
      // rejects a trailing dot. "clip.MPG" becomes "mpg" and is accepted.
      int ii = s.lastIndexOf('.');
      //fileの拡張子が無い場合は不受付
      if(0 < ii && ii < s.length() - 1){
         //fileの拡張子がmpgか
         s = s.substring(ii + 1).toLowerCase();
         if(mpgExtension.equals(s))  return true;
         else                        return false;
      }
      else  {
         return false;
      }
   }
   //---------------------------------------------------------------------------
   @Override
   public String getDescription() {
      return "MPEG (Moving Picture Experts Group) (*." + mpgExtension + ")";
   }

   //---------------------------------------------------------------------------
   public static final File[] listMpgFiles(File imageDir, Reportable reportable){
      // Each failure path warns through reportable and returns null, so reportable must be
      // non-null whenever the folder is missing, is not a directory or holds no matches.
      if(imageDir.exists() == false){
         String msg = "フォルダ["+imageDir.getAbsolutePath() + "]"+"がありません" ;
         reportable.report(Reportable.WARNING, msg);
         return null;
      }
      else  {
         if(imageDir.isDirectory() == false) {
            String msg = "["+ imageDir.getAbsolutePath() + "]"+"はフォルダではありません" ;
            reportable.report(Reportable.WARNING, msg);
            return null;
         }
      }
  
      File[] files = imageDir.listFiles();
      // listFiles gives null on an I/O error; an empty folder gives length 0; both are reported
      // the same way.
      if(files == null || files.length == 0) {
         String msg = "フォルダ["+ imageDir.getAbsolutePath() + "]"+"にファイルがありません" ;
         reportable.report(Reportable.WARNING, msg);
         return null;
      }

      ArrayList  list = new ArrayList(files.length);
      for(int ii=0; ii<files.length; ++ii){
         if(StringUtil.isSameExtension(files[ii].getName(), mpgExtension))  {
            list.add(files[ii]);
         }
      }
      
      int n = list.size();
      // Never returns an empty array: no match means null.
      if(n == 0)  {
         String msg = "フォルダ["+ imageDir.getAbsolutePath() + "]"+"に." + mpgExtension + "ファイルがありません" ;
         reportable.report(Reportable.WARNING, msg);
         return null ;
      }

      Object[] obj = list.toArray();
      File[] dest = new File[n];
      System.arraycopy(obj, 0, dest, 0, n);
      return dest;
   }
}
//---------------------------------------------------------------------------
