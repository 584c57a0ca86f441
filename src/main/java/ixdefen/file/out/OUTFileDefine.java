/*
 * Constants for the .OUT reader: the two category codes, -1 for no category seen yet, and the zero
 * used for unset coordinates.
 */
package ixdefen.file.out;

/**
 * 1つの .OUT ファイルから読み込んだデータで使う定数
 */
public class OUTFileDefine {

  static final int COLLECTION_CATEGPRU_YET = -1;

  public static final int COLLECTION_CATEGPRU_HORIZONTAL = 0;
  public static final int COLLECTION_CATEGPRU_ALTITUDE = 1;

  static final double COORDINATE_ZERO = 0.0;
}
