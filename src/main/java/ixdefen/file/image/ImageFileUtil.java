/*
 * Static helpers that find image files in a directory: a sorted list matching any of several
 * comma-separated extensions, a count for one extension, and, for a texture image, a sibling with
 * the same base name, a different extension and a world file. Problems go to Reportable warnings
 * or the error log and show as a null or zero result.
 */
package ixdefen.file.image;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ImageFileUtil {

  /**
   * Extractions of image files.
   * Comma separated extension.
   * @param extension (ex. gif,jpg,png)
   * @param dir File
   * @param reportable Reportable
   * @return File[]
   */
  public static final File[] listupImageFiles(String extension, File dir, Reportable reportable) {
    // Null or empty extensions are only logged and give null; nothing reaches reportable.
    if (extension == null || extension.length() == 0) {
      ErrorLog.println("ImageFileUtil::listImageFiles null extension");
      return null;
    }
    String[] ext = StringUtil.parseCommaToString(extension);
    if (ext == null || ext.length == 0) {
      ErrorLog.println("ImageFileUtil::listImageFiles no extension");
      return null;
    }

    // ディレクトリを選択、そこのイメージ一覧を作る
    if (!dir.exists()) {
      reportable.report(Reportable.WARNING,
                        "フォルダ「" + dir.getAbsolutePath() + "]がありません");
      return null;
    }
    // listFiles returns null when dir is not a directory or cannot be read.
    File[] list = dir.listFiles();
    if (list == null) {
      reportable.report(Reportable.WARNING,
                        "フォルダ「" + dir.getAbsolutePath() + "]にファイルがありません");
      return null;
    }

    ArrayList al = new ArrayList(list.length);
    for (int ii = 0; ii < list.length; ii++) {
      for (int jj = 0; jj < ext.length; jj++) {
        if (StringUtil.isSameExtension(list[ii].getName(), ext[jj])) {
          al.add(list[ii]);
          // The break adds a file once even when several extensions match it.
          break;
        }
      }
    }
    // An empty result is returned as null, not as an empty array.
    if (al.isEmpty()) {
      reportable.report(Reportable.WARNING,
                        "フォルダ「" + dir.getAbsolutePath() +
                        "]に、拡張子「" + extension + "」のファイルがありません");
      return null;
    }

    Object[] obj = al.toArray();
    File[] ss = new File[obj.length];
    System.arraycopy(obj, 0, ss, 0, obj.length);
    return FileFileUtil.sortFile(ss);
  }

  /**
   * Count image files.
   * @param extension (ex. jpg)
   * @param dir File
   * @param reportable Reportable
   * @return int
   */
  public static final int countImageFiles(String extension, File dir, Reportable reportable) {
    // Takes one extension compared as given, not split on commas; each failure as well as no match
    // gives 0.
    if (extension == null || extension.length() == 0) {
      ErrorLog.println("ImageFileUtil::listImageFiles null extension");
      return 0;
    }
    // ディレクトリを選択、そこのイメージ一覧を作る
    if (!dir.exists()) {
      reportable.report(Reportable.WARNING,
                        "フォルダ「" + dir.getAbsolutePath() + "]がありません");
      return 0;
    }
    File[] list = dir.listFiles();
    if (list == null) {
      reportable.report(Reportable.WARNING,
                        "フォルダ「" + dir.getAbsolutePath() + "]にファイルがありません");
      return 0;
    }
    int count = 0;
    for (int ii = 0; ii < list.length; ii++) {
      if (StringUtil.isSameExtension(list[ii].getName(), extension)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Image file name check for TFW.
   * @param fileImage File
   * @param reportable Reportable
   * @return File
   */
  public static File searchOrthoForTexture(File fileImage, Reportable reportable) {

    File[] list = fileImage.getParentFile().listFiles();
    if (list == null) {
      return null;
    }

    // テクスチャ画像のファイル名を取得
    String bodyImage = StringUtil.getBodyName(fileImage.getName());
    String extImage = StringUtil.getExtension(fileImage.getName());

    // 同名でワールドファイルを持つ画像ファイルを検索
    for (int ii = 0; ii < list.length; ii++) {
      String bodyOrtho = StringUtil.getBodyName(list[ii].getName());
      // Base names are compared ignoring case.
      if (bodyOrtho.compareToIgnoreCase(bodyImage) != 0) {
        continue;
      }
      String extOrtho = StringUtil.getExtension(list[ii].getName());
      if (extOrtho != null) {
        // 同じ拡張子の大文字違いなら除外
        if (extOrtho.compareToIgnoreCase(extImage) != 0) {
          String extWorld = TFWDataUtil.getWorldFileExtension(list[ii].getName());
          // The first candidate, in listFiles order, for which getWorldFileExtension gives
          // non-null is returned.
          if (extWorld != null) {
            return list[ii];
          }
        }
      }
    }
    return null;
  }

}
