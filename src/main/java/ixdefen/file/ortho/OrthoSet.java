/*
 * Pairs one image file with its world-file data, reads the image's pixel size up front and the
 * full raster only on demand, and resamples that raster into a caller's image over a given world
 * rectangle. The constructor takes a first world rectangle from the file; initialize then reads
 * width and height through an ImageReader, recomputes the rectangle from those sizes and reports
 * size and resolution. setRgbToImage loads the whole raster on first use, keeps it in
 * bufferedImagePrivate, and fills each output pixel through getRgbFromPrivate. compareTo orders
 * sets by file name for the sort in OrthoDataUtil.
 */
package ixdefen.file.ortho;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ixdefen.file.tfw.TFWData;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * オルソ画像のデータの TIF ファイル（オルソされていない）と
 * TFW ファイル（ワールドファイル）
 */
public class OrthoSet implements Comparable {
  private File fileTif;
  private TFWData tfwData;

  /**
   * These hold the pixel size of image index 0. They stay 0 if initialize returns before reading
   * them.
   */
  private int sizeW;
  private int sizeH;

  /**
   * This is the world extent of the image. It is set in the constructor and replaced in initialize
   * once the pixel size is known.
   */
  private Rect2d rect2dWorld = null;

  /**
   * 画像全体を保持する（初めて必要になったときに読み込む）
   */
  private BufferedImage bufferedImagePrivate;

  OrthoSet(File fileTif, TFWData tfwData, Reportable reportable) {
    this.fileTif = fileTif;
    this.tfwData = tfwData;
    // This rectangle is derived from the file alone. initialize overwrites it with one computed
    // from the pixel size when reading succeeds.
    rect2dWorld = tfwData.getWorldRectangle(fileTif);
    if (rect2dWorld == null) {
      ErrorLog.println("OrthoSet::OrthoSet rect2dWorld is null for " +
          fileTif.getAbsolutePath());
    }
    initialize(reportable);
  }

  private void initialize(Reportable reportable) {

    try {
      long timeBegin = System.currentTimeMillis();
      // The reader is chosen by the file extension used as a format name. If no reader exists,
      // next() throws NoSuchElementException, which the catch below logs.
      Iterator iterator = ImageIO.getImageReadersByFormatName(
          StringUtil.getFileExtension(fileTif.getName()));
      if (iterator == null) {
        Chk.wrt("OrthoSet::initialize null iterator");
        return;
      }
      ImageReader imageReader = (ImageReader) iterator.next();
      if (imageReader == null) {
        Chk.wrt("TFWData::initialize null imageReader");
        return;
      }
      ImageInputStream imageInputStream = ImageIO.createImageInputStream(
          fileTif);
      if (imageInputStream == null) {
        Chk.wrt("OrthoSet::initialize null imageInputStream");
        return;
      }
      // The second argument, true, declares forward-only seeking, which is enough for reading the
      // size of image 0.
      imageReader.setInput(imageInputStream, true);

      // 高さ，幅の計算
      try {
        sizeW = imageReader.getWidth(0);
        sizeH = imageReader.getHeight(0);
        Chk.wrt("OrthoSet::initialize rect2dWorld　sizeW = " + sizeW);
        Chk.wrt("OrthoSet::initialize rect2dWorld　sizeH = " + sizeH);
      }
      finally {
        // Reader and stream are released even when getWidth or getHeight throws. That IOException
        // then reaches the outer catch, so the rectangle and the report are skipped.
        imageReader.dispose();
        imageInputStream.close();
      }
      {
        Chk.wrt("OrthoSet::initialize time " +
            (System.currentTimeMillis() - timeBegin) + " mili-second " +
            fileTif.getName());
      }
      // rect2d の計算
      {
        rect2dWorld = tfwData.getWorldRectangle(sizeW, sizeH);
        Chk.wrt(
            "OrthoSet::initialize rect2dWorld　X = " + rect2dWorld.minX + " , " +
            rect2dWorld.maxX + " w=" + (rect2dWorld.maxX - rect2dWorld.minX));
        Chk.wrt(
            "OrthoSet::initialize rect2dWorld　Y = " + rect2dWorld.minY + " , " +
            rect2dWorld.maxY + " h=" + (rect2dWorld.maxY - rect2dWorld.minY));
      }
      // 解像度の計算
      double resolution = (rect2dWorld.maxX - rect2dWorld.minX) / sizeW;
      // The resolution above is the ground width per dot along X. For example, 1000 m across 2000
      // dots gives 0.500 m/dot.
      String strSub = "サイズ " + Fmt.insertComma(sizeW) + " x " +
          Fmt.insertComma(sizeH);
      strSub += " 解像度 " + Fmt.fmt(resolution, 3) + "m/dot";
      reportable.reportOpen(fileTif, strSub);
    }
    catch (NoSuchElementException ex) {
      ErrorLog.println(
          "OrthoSet::initialize NoSuchElementException fileTif=[" +
          fileTif.getName() + "]");
    }
    catch (IOException ex) {
      ErrorLog.println("OrthoSet::initialize IOException fileTif=[" +
          fileTif.getName() + "]");
    }
  }

  /**
   * Ordering is by case-sensitive file name. Passing anything other than an OrthoSet throws
   * ClassCastException.
   */
  public int compareTo(Object obj) {
    OrthoSet bound1 = (OrthoSet) obj;
    return (fileTif.getName()).compareTo(bound1.fileTif.getName());
  }

  public boolean isOverlap(Rect2d objectRect2d) {
    Rect2d intersection = rect2dWorld.getIntersection(objectRect2d);
    if (intersection == null) {
      return false;
    }
    // Edge-touching rectangles, or slivers with an area at or below about 1e-10, count as no
    // overlap.
    if (intersection.getArea() <= 1.0000000000000002e-10) {
      return false;
    }
    return true;
  }

  /**
   * 解像度（単位メートル毎ドット）を返す
   */
  double getMeterPerDot() {
    // This uses the same X-only formula as the resolution in initialize, so it depends on sizeW
    // having been read.
    return (rect2dWorld.maxX - rect2dWorld.minX) / sizeW;
  }

  /**
   * Returns how many output pixels were written. It returns 0 when the rectangles do not intersect
   * or the raster cannot be loaded. Output pixels outside this image's extent are left untouched,
   * so several sets can paint into one image.
   */
  public int setRgbToImage(Rect2d rect2dObject,
      BufferedImage bufferedImageObject) {
    if (!rect2dWorld.isIntersect(rect2dObject)) {
      return 0;
    }
    // ラスター自身のデータを読み込む
    {
      if (bufferedImagePrivate == null) {
        try {
          // The whole raster is kept for later calls. A failed read leaves the field null, so the
          // next call tries again.
          bufferedImagePrivate = ImageIO.read(fileTif);
        }
        catch (IOException ex) {
          ErrorLog.println("OrthoSet::setRgbToImage error");
          ex.printStackTrace();
          return 0;
        }
        if (bufferedImagePrivate == null) {
          ErrorLog.println(
              "OrthoSet::setRgbToImage bufferedImagePrivate is null");
          return 0;
        }
      }
    }
    // 出力画像の1ドットあたりの大きさを求める
    int sizeXObject = bufferedImageObject.getWidth();
    int sizeYObject = bufferedImageObject.getHeight();
    // This is the world size of one output pixel. For example, a span of 100 m over 200 pixels
    // gives 0.5 m, and the half-gaps move each sample to the pixel centre.
    double gapX = (rect2dObject.maxX - rect2dObject.minX) / sizeXObject;
    double gapY = (rect2dObject.maxY - rect2dObject.minY) / sizeYObject;
    double halfGapX = gapX / 2.0;
    double halfGapY = gapY / 2.0;
    boolean[] status = new boolean[1];
    int countColored = 0;
    for (int ii = 0; ii < sizeYObject; ++ii) {
      // Output row 0 is the top edge (maxY). With maxY 100 and gapY 1, row 0 samples at 99.5.
      double worldY = rect2dObject.maxY - gapY * ii - halfGapY;
      if (worldY < rect2dWorld.minY) {
        continue;
      }
      if (rect2dWorld.maxY < worldY) {
        continue;
      }
      for (int jj = 0; jj < sizeXObject; ++jj) {
        double worldX = rect2dObject.minX + gapX * jj + halfGapX;
        if (worldX < rect2dWorld.minX) {
          continue;
        }
        if (rect2dWorld.maxX < worldX) {
          continue;
        }
        {
          // The one-element array acts as an out-parameter. A pixel is written only when the
          // lookup succeeds.
          int rgb = getRgbFromPrivate(worldX, worldY, status);
          if (status[0]) {
            bufferedImageObject.setRGB(jj, ii, rgb);
            ++countColored;
          }
        }
      }
    }
    return countColored;
  }

  private int getRgbFromPrivate(double worldX, double worldY,
      boolean[] status) {
    status[0] = false;
    if (rect2dWorld.minX <= worldX && worldX <= rect2dWorld.maxX) {
      if (rect2dWorld.minY <= worldY && worldY <= rect2dWorld.maxY) {
        {
          // The ratios place the point within the world rectangle from 0 to 1, measured from minX
          // and minY.
          double ratioX = (worldX - rect2dWorld.minX) /
              (rect2dWorld.maxX - rect2dWorld.minX);
          double ratioY = (worldY - rect2dWorld.minY) /
              (rect2dWorld.maxY - rect2dWorld.minY);
          double xInDoubleFigure = sizeW * ratioX;
          double yInDoubleFigure = sizeH * ratioY;
          // Truncation picks the source pixel that contains the point. A point exactly on maxX or
          // maxY gives an index equal to the size, which the check below rejects, so no colour is
          // returned there.
          int ii = (int) xInDoubleFigure;
          int jj = (int) yInDoubleFigure;
          if (0 <= ii && ii < sizeW && 0 <= jj && jj < sizeH) {
            // The row is flipped because image row 0 is at the top while jj counts up from minY.
            // With sizeH 100, jj 0 reads row 99.
            int rgb = bufferedImagePrivate.getRGB(ii, sizeH - jj - 1);
            status[0] = true;
            return rgb;
          }
        }
      }
    }
    return 0;
  }

}
