/*
 * Builds a false-colour map of local fractal dimension for one colour channel. test00 slides an
 * outerSize square window over the image in steps of skip, asks ImageFractale0 for each window's
 * dimension, adds it to every pixel the window covers, then averages per pixel and maps the
 * averaged range onto hues 0 to 270. Progress goes into the MeasurableAction fields, and the
 * minimum and maximum are reported.
 */
package ixdefen.file.image;

import java.awt.image.BufferedImage;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

public class ImageFractale1 {

  /**
   * 計算テスト
   * @param imageOriginal 原画像
   * @param channel int
   * @param threshold1 int
   * @param outerSize int
   * @param skip int
   * @return BufferedImage
   */
  public static BufferedImage test00(BufferedImage imageOriginal,
                                     int channel,
                                     int threshold1,
                                     int outerSize,
                                     int skip,
                                     Reportable reportable,
                                     MeasurableAction ma) {

    BufferedImage imageNew;
    double minV = Double.POSITIVE_INFINITY;
    double maxV = Double.NEGATIVE_INFINITY;
    double fractal1;
    int countZero = 0;

    int sizeX = imageOriginal.getWidth();
    int sizeY = imageOriginal.getHeight();
    // Window buffer reused for every window, indexed [column][row].
    int outz[][] = new int[outerSize][];
    for (int ii = 0; ii < outerSize; ii++) {
      outz[ii] = new int[outerSize];
    }

    // img1: フラクタル次元の累積、img2: 累積回数
    double img1[][] = new double[sizeX][];
    int img2[][] = new int[sizeX][];

    int xx, yy;
    for (xx = 0; xx < sizeX; xx++) {
      img1[xx] = new double[sizeY];
      img2[xx] = new int[sizeY];
    }

    ma.measureString1 = "fractaldimension";
    ma.measureCountAll = sizeY;
    // 処理
    for (yy = 0; yy < sizeY; yy += skip) {
      ma.measureCountCurrent = yy;
      if (yy + outerSize >= sizeY) {
        break;
      }
      for (xx = 0; xx < sizeX; xx += skip) {
        if (xx + outerSize >= sizeX) {
          break;
        }
        for (int iI = 0; iI < outerSize; iI++) {
          for (int iJ = 0; iJ < outerSize; iJ++) {
            int col24 = imageOriginal.getRGB(xx + iI, yy + iJ);
            // 0 takes red, 1 green, 2 blue; any other value leaves outz as it was.
            switch (channel) {
              case 0:
                outz[iI][iJ] = col24 >> 16 & 255;
                break;
              case 1:
                outz[iI][iJ] = col24 >> 8 & 255;
                break;
              case 2:
                outz[iI][iJ] = col24 >> 0 & 255;
                break;
            }
          }
        }
        if (threshold1 > 0) {
          fractal1 = ImageFractale0.fractaldimension(outerSize, outz, threshold1);

        }
        else {
          // Without a positive fixed threshold, each window gets its own from maximumlevel, and
          // windows where that is 0 or 255 or more are skipped.
          int threshold2 = ImageFractale0.maximumlevel(outerSize, outz);

          if (threshold2 <= 0 || threshold2 >= 255) {
            Chk.wrt("ImageFractale1::test00 fractale1 threshold1=" + threshold2 +
                             " xx=" + xx + " yy=" + yy);
            continue;
          }
          fractal1 = ImageFractale0.fractaldimension(outerSize, outz, threshold2);
        }
        if (Double.isNaN(fractal1)) {
          Chk.wrt("ImageFractale1::test00 fractale1 is NaN xx=" + xx + " yy=" + yy);
          continue;
        }
        if (fractal1 < 0.0D) {
          Chk.wrt("ImageFractale1::test00 fractale1 is negative " + fractal1 + " xx=" + xx + " yy=" +
                           yy);
          continue;
        }
        // Zero dimensions are counted but not added, so such windows leave their pixels uncovered.
        if (fractal1 == 0.0D) {
          countZero++;
        }
        else {
          for (int zoneX = 0; zoneX < outerSize; zoneX++) {
            for (int zoneY = 0; zoneY < outerSize; zoneY++) {
              img1[xx + zoneX][yy + zoneY] += fractal1;
              img2[xx + zoneX][yy + zoneY] += 1;
            }
          }
        }
      }
    }

    Chk.wrt("ImageFractale1::test00 countZero=" + countZero);

    // フラクタル次元の最大・最小値の判断・算出
    for (int ii = 0; ii < sizeY; ii++) {
      for (int jj = 0; jj < sizeX; jj++) {
        // Overlapping windows are averaged here; min and max come only from covered pixels.
        if (img2[jj][ii] > 0 && img1[jj][ii] > 0.0D) {
          img1[jj][ii] /= img2[jj][ii];
          if (img1[jj][ii] < minV) {
            minV = img1[jj][ii];
          }
          if (img1[jj][ii] > maxV) {
            maxV = img1[jj][ii];
          }
        }
      }
    }
    double diff = maxV - minV;
    Chk.wrt("ImageFractale1::test00 minV=" + minV + " maxV=" + maxV +
                     " diffV=" + diff);

    // 報告
    reportable.report(Reportable.REPORT, "フラクタル次元の最小値=" + minV);
    reportable.report(Reportable.REPORT, "フラクタル次元の最大値=" + maxV);

    // HSV変換
    imageNew = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
    for (yy = 0; yy < sizeY; yy++) {
      for (xx = 0; xx < sizeX; xx++) {
        if (img2[xx][yy] > 0 && img1[xx][yy] > 0.0D) {
          // minV maps to hue 0 and maxV to 270: with minV 1.2 and maxV 1.8, an average of 1.5
          // gives 135. Uncovered pixels keep the new image's initial black.
          double d = 270D * (img1[xx][yy] - minV) / diff;
          int newRGB = ColorUtil.hsv2rgbInt(d, 1.0D, 1.0D);
          imageNew.setRGB(xx, yy, newRGB);
        }
      }
    }
    return imageNew;
  }

}
