/*
 * Parses a whitespace-separated .OUT text file into OUTFileData and builds a grid index over the
 * points' source positions. readOutFile scans the rows in order: the first comment row that
 * mentions 水平成分 or 標高成分 fixes the category, and each later data row becomes an OUTFilePoint whose
 * columns 2 and 3 are read according to that category. Rows carrying the unconverted marker in
 * column 2 or 3 are still kept, flagged as not converted. createRectGridXy takes readOutFile's
 * result and places each point in a RectGridXY by its source X/Y with its source Z.
 */
package ixdefen.file.out;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 1つの .OUT ファイルから読み込んだデータを保持するクラスのユーティリティ
 */
public class OUTFileDataUtil {
  /**
   * The marker is compared as exact text, so a value such as "-9999.0" does not match and is
   * parsed as a number.
   */
  private static final String UN_TRANSOFORM_STRING = "-9999.";
  private static final double ELEVATION_ZERO = 0.0;

  public static OUTFileData readOutFile(File outFile, Reportable reportable) {
    CSVData csvData = TXTFileUtil.readTxtOfSpace(outFile, reportable);
    if (csvData == null) {
      return null;
    }

    // The category stays YET until a comment row names one. Data rows read before that get no
    // coordinates copied into them.
    int correctionCategory = OUTFileDefine.COLLECTION_CATEGPRU_YET;

    int size = csvData.getRowCount();
    reportable.reportOpen(outFile, " 行数 = " + Fmt.insertComma(size));

    ArrayList arrayList = new ArrayList(size);
    int countCollected = 0;
    int countNotCollected = 0;
    for (int ii = 0; ii < size; ++ii) {

      int count = csvData.getColumnCount(ii);
      if (count < 2) {
        continue;
      }
      String string0 = csvData.getString(ii, 0);
      if (string0 == null || string0.length() == 0) {
        continue;
      }
      if (string0.charAt(0) == '#') {
        // Only the first comment row that sets a category counts. Later comment rows are skipped
        // entirely.
        if (correctionCategory != OUTFileDefine.COLLECTION_CATEGPRU_YET) {
          continue;
        }
        // コメント行に水平成分か標高成分のコメントが存在するか
        for (int jj = 1; jj < count; ++jj) {
          String string1 = csvData.getString(ii, jj);
          Chk.wrt("OUTFileDataUtil::readOutFile row = " + ii + " column = " +
              jj + " string1 = " + string1);
          if (string1.indexOf("水平成分") >= 0) {
            correctionCategory = OUTFileDefine.COLLECTION_CATEGPRU_HORIZONTAL;
            Chk.wrt("OUTFileDataUtil::readOutFile set correctionCategory " +
                "to OUTFileDefine.COLLECTION_CATEGPRU_HORIZONTAL");
            break;
          }
          if (string1.indexOf("標高成分") >= 0) {
            correctionCategory = OUTFileDefine.COLLECTION_CATEGPRU_ALTITUDE;
            Chk.wrt("OUTFileDataUtil::readOutFile set correctionCategory " +
                "to OUTFileDefine.COLLECTION_CATEGPRU_ALTITUDE");
            break;
          }
        }
        continue;
      }
      // Data rows need at least five columns, although only columns 0 to 3 are read.
      if (count <= 4) {
        continue;
      }
      // Column 0 holds Y and column 1 holds X. The same Y-before-X order holds for columns 2 and 3
      // in horizontal files.
      double srcX = StringUtil.parseDouble(csvData.getString(ii, 1));
      double srcY = StringUtil.parseDouble(string0);
      double srcZ;
      double dstX;
      double dstY;
      double dstZ;
      srcZ = dstX = dstY = dstZ = OUTFileDefine.COORDINATE_ZERO;
      boolean status;
      String strColumn2 = csvData.getString(ii, 2);
      String strColumn3 = csvData.getString(ii, 3);
      // Both columns must differ from the marker for the point to count as converted.
      if (strColumn2.compareTo(UN_TRANSOFORM_STRING) != 0 &&
          strColumn3.compareTo(UN_TRANSOFORM_STRING) != 0) {
        status = true;
        switch (correctionCategory) {
          case OUTFileDefine.COLLECTION_CATEGPRU_HORIZONTAL:
          {
            // In a horizontal file, column 3 is the destination X and column 2 the destination Y.
            dstX = StringUtil.parseDouble(strColumn3);
            dstY = StringUtil.parseDouble(strColumn2);
            ++countCollected;
          }
          break;
          case OUTFileDefine.COLLECTION_CATEGPRU_ALTITUDE:
          {
            // In an altitude file, column 2 is the source elevation and column 3 the destination
            // elevation.
            srcZ = StringUtil.parseDouble(strColumn2);
            dstZ = StringUtil.parseDouble(strColumn3);
            ++countCollected;
          }
          break;
          default:
          {
            // A data row before any category comment is still added with status true but with zero
            // destinations, and it is counted in neither total.
            ErrorLog.println(
                "OUTFileDataUtil::readOutFile yet correctionCategory = " +
                correctionCategory);
          }
          break;
        }
      }
      else {
        Chk.wrt("OUTFileDataUtil::readOutFile fail point row=" + ii);
        status = false;
        switch (correctionCategory) {
          case OUTFileDefine.COLLECTION_CATEGPRU_HORIZONTAL:
          {
            // An unconverted horizontal point maps onto itself, so its displacement is zero.
            dstX = srcX;
            dstY = srcY;
            ++countNotCollected;
          }
          break;
          case OUTFileDefine.COLLECTION_CATEGPRU_ALTITUDE:
          {
            srcZ = OUTFileDefine.COORDINATE_ZERO;
            dstZ = OUTFileDefine.COORDINATE_ZERO;
            ++countNotCollected;
          }
          break;
          default:
          {
            ErrorLog.println(
                "OUTFileDataUtil::readOutFile yet correctionCategory = " +
                correctionCategory);
          }
          break;
        }
      }
      OUTFilePoint outFilePoint = new OUTFilePoint(correctionCategory,
          srcX, srcY,
          srcZ,
          dstX, dstY,
          dstZ,
          status);
      arrayList.add(outFilePoint);
    }
    if (arrayList.isEmpty()) {
      reportable.report(Reportable.WARNING,
          outFile.getAbsolutePath() + "に有効な行がありません");
      return null;
    }
    Chk.wrt("OUTFileDataUtil::readOutFile arrayList.size = " +
        arrayList.size());
    Object[] object = arrayList.toArray();
    OUTFilePoint[] outFilePointArray = new OUTFilePoint[object.length];
    System.arraycopy(object, 0, outFilePointArray, 0, object.length);
    // The pair count includes rows read before a category was set, so the converted and
    // unconverted counts below can add up to less than it.
    reportable.reportOpen(outFile,
        " 組数 = " + Fmt.insertComma(object.length));
    reportable.reportOpen(outFile,
        "  変換されている点数 = " + Fmt.insertComma(countCollected));
    reportable.reportOpen(outFile,
        "  変換されていない点数 = " + Fmt.insertComma(countNotCollected));
    return new OUTFileData(correctionCategory, outFilePointArray);
  }

  public static RectGridXY createRectGridXy(OUTFileData outFileData,
      double cellSize, Reportable reportable) {
    OUTFilePoint[] outFilePoint = outFileData.getOutFilePoint();
    if (outFilePoint == null) {
      ErrorLog.println("OUTFileDataUtil::createRectGridXy null outFilePoint");
      return null;
    }
    // This is non-null here because outFilePoint was checked above.
    Rect2d rect2d = outFileData.getRect2dSrc();
    RectGridXY rectGridXY = new RectGridXY(rect2d.minX, rect2d.minY,
        rect2d.maxX, rect2d.maxY, cellSize, false);
    rectGridXY.initializeTemporaryObject();
    for (int ii = 0; ii < outFilePoint.length; ++ii) {
      double srcX = outFilePoint[ii].getSrcX();
      double srcY = outFilePoint[ii].getSrcY();
      // Each point is stored under its source X/Y with its source Z. A single rejected point
      // discards the whole grid and returns null.
      if (rectGridXY.addPointWithObject(srcX, srcY,
          outFilePoint[ii].getSrcZ(), outFilePoint[ii]) == false) {
        ErrorLog.println(
            "OUTFileDataUtil::createRectGridXy cannot add ii=" + ii +
            " x=" + srcX + " y=" + srcY);
        return null;
      }
    }
    return rectGridXY;
  }
}
