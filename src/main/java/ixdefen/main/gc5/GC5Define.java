/*
 * Holds the constants and static helpers shared by the GC5 code. The helpers build entry names
 * from a 2D box. They also give per-level triangle counts and ortho image sizes, an enlargement
 * factor for each TIN level, and a tile pattern array. A name from createFileName0 is the input
 * that createFileName1 (level suffix) and createFileNameBase extend.
 */
package ixdefen.main.gc5;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class GC5Define
{
  public static final int GC5_VERSION_0 = 0;
  public static final String VERSION_FILE_NAME = "version.int";
  
  public static final int SIZE_PER_TILE = 512;
  
  public static final String ZIP_ROOT_NAME = "GC5";
  public static final String BOX_FILE_NAME = "whole.box";
  
  static final String BASE_POSTFIX_NAME = "base";
  
  /**
   * Five entries, one for each level index 0..4. Each level doubles both factors, so the count
   * quadruples, for example 16*32*4 = 2048 at index 0.
   */
  static final int[] TRIANGLE_COUNT =
    {16 * 32 * 4, 32 * 64 * 4, 64 * 128 * 4, 128 * 256 * 4, 256 * 512 * 4};
  
  static final int TRIIANGLE_LEVEL_INDEX_NOT = -1;
  static final int TRIIANGLE_LEVEL_INDEX_MIN = 0;
  /**
   * Evaluates to 4, the last index of TRIANGLE_COUNT, so it follows that array's length.
   */
  static final int TRIIANGLE_LEVEL_INDEX_MAX = TRIANGLE_COUNT.length - 1;
  
  /**
   * Stored as pixel counts (side squared). getOrthoImageSize512 recovers the side by square root,
   * from 32 at index 0 up to 512 at index 4.
   */
  static final int[] ORTOHO_IMAGE_SIZE_512 = {
      32 * 32, 
      64 * 64, 
      128 * 128, 
      256 * 256, 
      512 * 512 };
  
  static final int[] ORTOHO_IMAGE_SIZE_1024 = {
      64 * 64, 
      128 * 128, 
      256 * 256, 
      512 * 512, 
      1024 * 1024 };
  
  static final String EXTENSION_ZIP_TIN = "tin";
  static final String EXTENSION_ZIP_JPG = "jpg";
  
  static int RATIO_Z_FROM_MIN_Z = 32;
  
//--------------------------------------

  /**
   * 2次元範囲から基本名を返す。
   */
  static String createFileName0(Rect2d box2d)
  {
    // Joins the four coordinates, each formatted by Fmt.fmt with argument 3, with underscores in
    // the order minX, minY, maxX, maxY.
    String result = Fmt.fmt(box2d.minX, 3) + "_"
                  + Fmt.fmt(box2d.minY, 3) + "_"
                  + Fmt.fmt(box2d.maxX, 3) + "_"
                  + Fmt.fmt(box2d.maxY, 3);
    
    return result;
  }
  
//--------------------------------------

  /**
   * 基本名を受け取り、LODサブエントリの基本名を返す。
   */
  static String createFileName1(String fileName, int level)
  {
    // For example, base name "A" at level 2 gives "A_2".
    return fileName + "_" + level;
  }
  
//--------------------------------------

  /**
   * 基本名を受け取り、ベーステクスチャのサブエントリの基本名を返す。
   */
  static String createFileNameBase(String fileName)
  {
    // The literal equals "_" + BASE_POSTFIX_NAME, so a change to one needs a change to the other.
    return fileName + "_base";
  }
  
//--------------------------------------

  static int getOrthoImageSize512(int index)
  {
    // An out-of-range index is logged and falls back to 32, the side at index 0.
    if (index < 0 || index >= ORTOHO_IMAGE_SIZE_512.length)
    {
      ErrorLog.println("GC5Define::getOrthoImageSize256 index=" + index);
      return 32;
    }
    // Adding 0.1 before truncation keeps a square root that lands just below an integer from
    // dropping by one. For example, index 2 gives sqrt(16384) = 128.
    return (int)(Math.sqrt(ORTOHO_IMAGE_SIZE_512[index]) + 0.1);
  }

//--------------------------------------

  static int getOrthoImageSize1024(int index)
  {
    if (index < 0 || index >= ORTOHO_IMAGE_SIZE_1024.length)
    {
      ErrorLog.println("GC5Define::getOrthoImageSize1024 index=" + index);
      // The fallback of 64 is the side at index 0 of the 1024 table.
      return 64;
    }
    return (int)(Math.sqrt(ORTOHO_IMAGE_SIZE_1024[index]) + 0.1);
  }

//--------------------------------------

  /** 拡大率とTINレベルから拡大係数を返す。 */
  static double getEnlargementFactor(double expandingRatio, int tinLevelIndex)
  {
    // A ratio at or below 1, a negative level (including TRIIANGLE_LEVEL_INDEX_NOT) and the last
    // level all give no enlargement.
    if (expandingRatio <= 1.0) //考慮しない内容の場合
    {
      return 1.0;
    }
    if (tinLevelIndex < 0)
    {
      return 1.0;
    }
    if (tinLevelIndex == TRIIANGLE_LEVEL_INDEX_MAX)
    {
      return 1.0;
    }
    
    // The factor grows linearly with distance from the last level. For example, ratio 1.5 at index
    // 1 gives 1 + 0.5*(4-1) = 2.5.
    double parameterA = expandingRatio - 1.0;
    double x = (double)(TRIIANGLE_LEVEL_INDEX_MAX - tinLevelIndex);
    double y = 1.0 + parameterA * x;
    Chk.wrt("GC5Define::getEnlargementFactor expandingRatio=" + expandingRatio
                + " index=" + tinLevelIndex
                + " parameterA" + parameterA
                + " x=" + x
                + " y=" + y);
    return y;
  }

//--------------------------------------

  /**
    タイルパターンの配列を返す。
    tilePattern[0]は0、tilePattern[1]以降は1から始まる奇数で、shiftの回数だけ2ずつ加算される。
  */
  static int[] getTilePattern(int shift)
  {
    // Element 0 stays 0 from array initialisation, and only elements 1..11 are shifted. For
    // example, with shift 2, element 1 becomes 5 and element 11 becomes 25.
    int[] tilePattern = new int[12];
    tilePattern[1] = 1;
    tilePattern[2] = 3;
    tilePattern[3] = 5;
    tilePattern[4] = 7;
    tilePattern[5] = 9;
    tilePattern[6] = 11;
    tilePattern[7] = 13;
    tilePattern[8] = 15;
    tilePattern[9] = 17;
    tilePattern[10] = 19;
    tilePattern[11] = 21;
    
    for (int i = 0; i < shift; ++i)
    {
      for (int j = 1; j < tilePattern.length; ++j)
      {
        tilePattern[j] = tilePattern[j] + 2;
      }
    }
    return tilePattern;
  }

//--------------------------------------
}
