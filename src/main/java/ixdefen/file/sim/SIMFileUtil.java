/*
 * Collects the ".sim" files in one directory for loading. Each failure, whether a missing
 * directory, an unlistable directory or no matching files, is reported as a warning and yields
 * null instead of an empty array.
 */
package ixdefen.file.sim;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SIMFileUtil{

  /**
  * 指定されたフォルダ内のSIMファイル（拡張子が".sim"のファイル）を
  * リストアップして、ファイルの配列を返す。
  *
  * @param dir ディレクトリ指定
  * @param reporter エラーの報告先
  * @return ファイル配列
  */
  public static final File[] listupSimFiles(
    File dir,
    Reportable     reporter
  ) {

    // The method returns null here, so callers must check for null before iterating.
    if (dir.exists() == false){
      reporter.report(
                  Reportable.WARNING,
                  "フォルダ「"+dir.getAbsolutePath()+"]がありません");
      return null;
    }

    File[] list0 = dir.listFiles();
    // File.listFiles returns null when the path is not a directory or cannot be read.
    if (list0 == null){
      reporter.report(
                  Reportable.WARNING,
                  "フォルダ「"+dir.getAbsolutePath()+
                  "]にファイルがありません");
      return null;
    }

    ArrayList<File> v;
    v = new ArrayList<File>(list0.length);
    for(int i=0; i< list0.length; i++){
      // Only the file name's extension is compared. Subdirectories with a matching name would also
      // be collected.
      if(StringUtil.isSameExtension( list0[i].getName(), "sim")){
        v.add(list0[i]);
      }
    }
    
    if(v.isEmpty()){
      reporter.report(
                  Reportable.WARNING,
                  "フォルダ「"+dir.getAbsolutePath()+
                  "]に.simファイルがありません");
      return null;
    }
    
    // The untyped array from toArray is copied element by element into a File array.
    Object[] list2 = v.toArray();
    File[] list = new File[list2.length];
    System.arraycopy(list2, 0, list, 0, list2.length);
    return list;
    
  }
}
