/*
 * Holds the points read from one .OUT file, together with the correction category taken from its
 * header comment, and computes the bounding rectangle of their source X/Y positions.
 */
package ixdefen.file.out;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

/**
 * 1つの .OUT ファイルから読み込んだデータを保持するクラス
 */
public class OUTFileData {
  /**
   * COLLECTION_CATEGPRU_HORIZONTAL または COLLECTION_CATEGPRU_ALTITUDE
   */
  private final int correctionCategory;
  private OUTFilePoint[] outFilePoint;

  OUTFileData(int correctionCategoryParam, OUTFilePoint[] outFilePointParam) {
    correctionCategory = correctionCategoryParam;
    outFilePoint = outFilePointParam;
  }

  public int getCorrectionCategory() {
    return correctionCategory;
  }

  /**
   * This returns the stored array itself, so changes made by a caller affect this object.
   */
  public OUTFilePoint[] getOutFilePoint() {
    return outFilePoint;
  }

  /**
   * The result is the box spanned by the source coordinates of every point. It is used by
   * createRectGridXy as the grid extent.
   */
  Rect2d getRect2dSrc() {
    if (outFilePoint == null) {
      ErrorLog.println("OUTFileData::getRect2dSrc null outFilePoint");
      return null;
    }
    Rect2d rect2d = new Rect2d();
    for (int ii = 0; ii < outFilePoint.length; ++ii) {
      rect2d.expand(outFilePoint[ii].getSrcX(), outFilePoint[ii].getSrcY());
    }
    return rect2d;
  }

}
