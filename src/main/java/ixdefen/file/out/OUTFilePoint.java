/*
 * Stores one .OUT row: its source position and, depending on the category, either a horizontal
 * destination or source and destination elevations, plus whether conversion succeeded. Fields that
 * belong to the other category stay at zero, and getDiffZ returns the elevation change only for
 * converted points.
 */
package ixdefen.file.out;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * 1つの .OUT ファイルの1行を保持するクラス
 */
public class OUTFilePoint {
  private double srcX;
  private double srcY;
  private double srcZ = OUTFileDefine.COORDINATE_ZERO;
  private double dstX = OUTFileDefine.COORDINATE_ZERO;
  private double dstY = OUTFileDefine.COORDINATE_ZERO;
  private double dstZ = OUTFileDefine.COORDINATE_ZERO;
  /**
   * 計算が出来たかどうかを示す
   * true は計算が出来たことを示す
   */
  boolean status;

  OUTFilePoint(int correctionCategory, double srcX, double srcY,
      double srcZ,
      double dstX, double dstY,
      double dstZ,
      boolean status) {
    this.srcX = srcX;
    this.srcY = srcY;
    // Only the fields of the given category are copied. With an unknown category, everything
    // except srcX and srcY stays at zero.
    switch (correctionCategory) {
      case OUTFileDefine.COLLECTION_CATEGPRU_HORIZONTAL: {
        this.dstX = dstX;
        this.dstY = dstY;
        break;
      }
      case OUTFileDefine.COLLECTION_CATEGPRU_ALTITUDE: {
        this.srcZ = srcZ;
        this.dstZ = dstZ;
        break;
      }
      default: {
        ErrorLog.println("OUTFilePoint::OUTFilePoint correctionCategory = " +
            correctionCategory);
      }
    }
    this.status = status;
  }

  public final double getSrcX() {
    return srcX;
  }

  public final double getSrcY() {
    return srcY;
  }

  public final double getSrcZ() {
    return srcZ;
  }

  public final double getDstX() {
    return dstX;
  }

  public final double getDstY() {
    return dstY;
  }

  public final double getDstZ() {
    return dstZ;
  }

  /**
   * For example, srcZ 10.2 and dstZ 10.5 give 0.3. An unconverted point gives 0, and horizontal
   * points also give 0 because both elevations stay at zero.
   */
  public final double getDiffZ() {
    if (status == true) {
      return dstZ - srcZ;
    }
    Chk.wrt("OUTFilePoint::getDiffZ status is false");
    return 0.0;
  }

}
