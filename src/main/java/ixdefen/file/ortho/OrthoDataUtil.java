/*
 * Scans one folder for images that have a matching world file, builds an OrthoSet for each pair
 * and returns them as an OrthoData sorted by image file name. It also maps the resolution that an
 * OrthoData reports to a fixed scale level. createOrthoData returns null when the folder is
 * missing, is not a folder, cannot be listed, or yields no usable pair, and reports the first
 * three cases through the Reportable.
 */
package ixdefen.file.ortho;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * オルソ画像のデータの TIF ファイル（オルソされていない）と
 * TFW ファイル（ワールドファイル）
 * を保持するクラスのユーティリティ
 */
public class OrthoDataUtil {
  /**
   * A null folder is only logged, while the other failures are reported through reportable, so
   * reportable must be non-null whenever folder is.
   */
  public static OrthoData createOrthoData(File folder, Reportable reportable) {
    if (folder == null) {
      ErrorLog.println("OrthoDataUtil::createOrthoData folder is null");
      return null;
    }
    if (folder.exists() == false) {
      reportable.report(Reportable.WARNING,
          "画像のフォルダ「" + folder.getAbsolutePath() + "」がありません");
      return null;
    }
    if (folder.isDirectory() == false) {
      reportable.report(Reportable.WARNING,
          "画像のフォルダ「" + folder.getAbsolutePath() + "」はフォルダではありません");
      return null;
    }
    // listFiles returns null only when the folder cannot be listed. An empty folder gives an empty
    // array, which passes this check and then ends at the empty-list null return below.
    File[] fileSub = folder.listFiles();
    if (fileSub == null) {
      reportable.report(Reportable.WARNING,
          "画像のフォルダ「" + folder.getAbsolutePath() + "」にはファイルがありません");
      return null;
    }
    ArrayList arrayList = new ArrayList(fileSub.length);
    for (int ii = 0; ii < fileSub.length; ++ii) {
      File fileTif = fileSub[ii];
      // tfw ファイルを検索する
      String tfwNameKnown = TFWDataUtil.getWorldFileName(fileTif.getName());
      TFWData tfwData = null;
      if (tfwNameKnown != null) {
        for (int jj = 0; jj < fileSub.length; ++jj) {
          String nameCompare = (fileSub[jj]).getName();
          // The match ignores letter case. If a matching file fails to parse, the search goes on
          // to any later file with a matching name.
          if (nameCompare.compareToIgnoreCase(tfwNameKnown) == 0) {
            tfwData = TFWDataUtil.createTfwDataFromTfw(fileSub[jj], reportable);
            if (tfwData != null) {
              break;
            }
          }
        }
      }
      // Images without a parsable world file are dropped with no report.
      if (tfwData != null) {
        OrthoSet originalSetItem = new OrthoSet(fileTif, tfwData, reportable);
        arrayList.add(originalSetItem);
      }
    }
    if (arrayList.isEmpty()) {
      return null;
    }
    // The raw ArrayList is copied out through Object[], and Arrays.sort then orders the sets by
    // OrthoSet.compareTo, which compares file names.
    Object[] object = arrayList.toArray();
    OrthoSet[] bounds = new OrthoSet[object.length];
    System.arraycopy(object, 0, bounds, 0, object.length);
    Arrays.sort(bounds);
    return new OrthoData(bounds);
  }

  /**
   * 縮小画像として使うのに適切な, 整数のレベルを返す.
   */
  public static int getMapLevel(OrthoData orthoData) {
    double meterPerDot = orthoData.getMeterPerDot();
    // A non-positive resolution returns -1, so callers must check for it before using the result
    // as a level.
    if (meterPerDot <= 0.0) {
      ErrorLog.println("OrthoDataUtil::getMapLevel meterPerDot=" + meterPerDot);
      return -1;
    }
    // This is the ground width covered by 1024 dots. For example, 0.05 m/dot gives 51.2 m, which
    // falls in the band up to 80 and returns 100. Any width above 2000 m also ends at 2500.
    double meterWidth = meterPerDot * 1024.0;
    Chk.wrt("OrthoDataUtil::getMapLevel meterWidth = " + meterWidth);
    if (meterWidth <= 8) {
      return 10;
    }
    else if (meterWidth <= 20) {
      return 25;
    }
    else if (meterWidth <= 40) {
      return 50;
    }
    else if (meterWidth <= 80) {
      return 100;
    }
    else if (meterWidth <= 200) {
      return 250;
    }
    else if (meterWidth <= 400) {
      return 500;
    }
    else if (meterWidth <= 800) {
      return 1000;
    }
    else if (meterWidth <= 2000) {
      return 2500;
    }
    Chk.wrt("OrthoDataUtil::getMapLevel return " + 2500 + " for " + meterWidth);
    return 2500;
  }

}
