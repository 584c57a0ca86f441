/*
 * Keeps one raster image placed on a world rectangle, optionally with an image-to-world affine
 * transform, and reads its file from fullName only when needed. loadImage fills imageImage and
 * dimensionImage, may halve the image when keepFull is false, and when partNumber is 2 or more
 * cuts it into a partNumber by partNumber grid of ImagePart tiles, usually dropping the whole
 * image afterwards. paint uses the rotated path when a transform and an image are both in memory,
 * else the tiles when they exist, else the whole image or a labelled outline, loading on demand.
 * getCoordinageOnImage and processReplaceByHue both depend on what loadImage has left in memory.
 */
package ixdefen.file.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.AffineTransformUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2i;

/**
 *
 * 画像データ
 *
 */
public class ImageData {

  /** filepath 画像の絶対アドレス */
  private String fullName;

  /** filename 画像のファイル名 */
  private String fileName;

  /** affineTransform image local to global */
  private AffineTransform affineTransformI2W;

  /** rect2dArea 画像エリア（ワールド座標系） */
  private Rect2d rect2dArea;

  /** dimensionImage 画像のピクセル数 */
  private Dimension dimensionImage;

  /** image 画像本体 */
  private Image imageImage = null;

  /** 報告器 */
  private Reportable reportable = null;

  /** フルサイズで使用する */
  private boolean keepFull = true;

  /** 分割画像 */
  private ImagePart[] imagePart;

  /** 分割数 */
  private int partNumber;

  /**
   * @param fullName
   * @param fileName
   * @param rect2dArea
   * @param affineTransformI2W
   * @param keepFull
   * @param partNumber
   */
  public ImageData(String fullName, String fileName,
                   Rect2d rect2dArea,
                   AffineTransform affineTransformI2W,
                   boolean keepFull,
                   int partNumber) {
    // The image is not read here: imageImage and dimensionImage stay null until loadImage or the
    // first paint, so getWidth and getHeight return 0 until then.
    this.fullName = fullName;
    this.fileName = fileName;
    this.rect2dArea = (Rect2d) rect2dArea.clone();
    this.affineTransformI2W =
        affineTransformI2W != null ? (AffineTransform) affineTransformI2W.clone() : null;
    this.keepFull = keepFull;
    this.partNumber = partNumber;
    Chk.wrt("ImageData::ImageData fileName " + fileName);
    Chk.wrt("ImageData::ImageData partNumber " + partNumber);
  }

  /**
   * 読み込み済みの画像から作成する。
   * @param file File
   * @param rect2dArea Rect2d
   * @param imageImage BufferedImage
   */
  public ImageData(File file, Rect2d rect2dArea, BufferedImage imageImage) {
    // Wraps an image already in memory: the size comes from it, keepFull is true and partNumber is
    // 0, so loadImage would never halve or tile it.
    this.fullName = file.getAbsolutePath();
    this.fileName = file.getName();
    this.rect2dArea = (Rect2d) rect2dArea.clone();
    this.imageImage = imageImage;
    this.dimensionImage = new Dimension(imageImage.getWidth(), imageImage.getHeight());
    this.keepFull = true;
    this.partNumber = 0;
  }

  /** GCとかで画像メモリを開放する。 */
  public void freeImageMemory() {
    // Only the whole image is dropped; imagePart is kept, so tiled drawing goes on, while an
    // untiled image is read again by the next paint.
    if (imageImage != null) {
      imageImage = null;
    }
  }

  /**
   * @param g Graphics
   * @param drawName boolean
   * @param v ScrollViewToWorld
   * @param observer ImageObserver
   */
  public void paint(Graphics g, boolean drawName, ScrollViewToWorld v, ImageObserver observer) {
    // The rotated path needs both a transform and the whole image in memory; if the transformed
    // bounds come back null it falls through to the rectangle-based paths below.
    if (affineTransformI2W != null && imageImage != null) {
      Rect2d rect2dTransformed = null;
      rect2dTransformed = AffineTransformUtil.
          getRect2dTransformed( (BufferedImage) imageImage, affineTransformI2W);
      if (rect2dTransformed != null) {
        if (v.isInViewport(rect2dTransformed)) {
          Chk.wrt("ImageData::paint fileName=" + fileName + " draw on");
          v.drawImageRotate(imageImage,
                            rect2dArea,
                            affineTransformI2W,
                            g, observer);
        }
        else {
          Chk.wrt("ImageData::paint fileName=" + fileName + " draw off");
        }
        // Once bounds exist this ends the call whether or not the image was visible, so tiles and
        // the name label are never used for a transformed image held in memory.
        return;
      }
    }

    // 矩形単位に描写判断
    if (!v.isInViewport(rect2dArea)) {
      return;
    }

    // 分割イメージをさらに構成する場合
    if (imagePart != null) {
      for (int i = 0; i < imagePart.length; i++) {
        // Each tile culls itself against the viewport; its boolean result is not used here.
        if (imagePart[i].paint(g, drawName, v, observer)) {
        }
      }
      return;
    }

    if (imageImage == null) {
      // Passing false lets a tiled load drop the whole image, so later paints take the tile branch
      // above.
      loadImage(false);
    }

    // サイズが未定ならそのまま描画
    if (dimensionImage == null || dimensionImage.width == 0 || dimensionImage.height == 0) {
      v.drawImage(imageImage,
                  rect2dArea,
                  affineTransformI2W,
                  g, observer);
    }
    else {
      Rectangle rect = v.getPanelRect(rect2dArea);
      int widthPixel = rect.width;
      int widthImage = dimensionImage.width;
      // 名前をつけるか否か
      if (drawName) {
        g.setColor(Color.black);
        g.drawRect(rect.x + 1, rect.y + 1,
                   rect.width - 2, rect.height - 2);
        // lastIndexOf gives -1 when there is no separator, so fSta becomes 0; with '/' as
        // separator, "/maps/tile01.jpg" is labelled "tile01".
        int fSta = fullName.lastIndexOf(File.separator) + 1;
        if (fSta < 0) {
          fSta = 0;
        }
        int fEnd = fullName.lastIndexOf(".");
        if (fEnd < 0) {
          fEnd = fullName.length();
        }
        g.drawString(fullName.substring(fSta, fEnd),
                     rect.x + 4, rect.y + rect.height - 4);
      }
      else {
        v.drawImage(imageImage,
                    rect2dArea,
                    affineTransformI2W,
                    g, observer);
      }
    }
  }

  /**
   * @return boolean
   */
  public boolean loadImage() {
    // A transformed image keeps its whole raster after tiling because the rotated paint path draws
    // imageImage, not the tiles.
    boolean keepImage = false;
    if (affineTransformI2W != null) {
      keepImage = true;
    }
    return loadImage(keepImage);
  }

  /**
   * @param keepImage boolean
   * @return boolean
   */
  public boolean loadImage(boolean keepImage) {
    BufferedImage readImage;
    Chk.wrt("ImageData::loadImage fileName " + fileName);
    Chk.wrt("ImageData::loadImage fullName " + fullName);
    File f = new File(fullName);
    // ImageIO.read returns null when no reader accepts the file; that and an IOException are
    // logged and give false, leaving imageImage and any tiles as they were.
    try {
      readImage = ImageIO.read(f);
    }
    catch (IOException ex) {
      ErrorLog.println("ImageData::loadImage IOException file=[" + f.getName() + "]");
      return false;
    }
    if (readImage != null) {
      imageImage = readImage;
    }
    else {
      ErrorLog.println("ImageData::loadImage ImageIO.read fail file=[" + f.getName() + "]");
      return false;
    }

    // フルサイズを保持しない場合は半分に縮小
    int widthImage = readImage.getWidth();
    int heightImage = readImage.getHeight();
    // Halving applies only to untiled images; tiles are halved one by one below. For example
    // 1000x800 becomes 500x400 through getScaledInstance, whose result may not be a BufferedImage,
    // and then getBufferedImage and getCoordinageOnImage return null.
    if (!keepFull && partNumber < 2) {
      widthImage /= 2;
      heightImage /= 2;
      imageImage = imageImage.getScaledInstance(widthImage, heightImage,
                                                Image.SCALE_FAST);
      Chk.wrt("ImageData::loadImage(no arg) half for " + fullName);
    }

    // サイズのチェックと更新
    if (dimensionImage != null) {
      if (dimensionImage.width != widthImage) {
        ErrorLog.println("ImageData::loadImage " + fullName + " width " +
                         dimensionImage.width + " -> " + widthImage);
        dimensionImage.width = widthImage;
      }
      if (dimensionImage.height != heightImage) {
        ErrorLog.println("ImageData::loadImage " + fullName + " height " +
                         dimensionImage.height + " -> " + heightImage);
        dimensionImage.height = heightImage;
      }
    }
    else {
      dimensionImage = new Dimension(widthImage, heightImage);
    }

    // 分割数が指定されている場合にはイメージ分割を行なう
    if (partNumber >= 2) {
      // Integer division drops remainders: 1001 pixels across with partNumber 2 gives 500-pixel
      // tiles and the last pixel column lands in no tile, while the world rectangle is split
      // exactly.
      double partWorldW = (rect2dArea.maxX - rect2dArea.minX) / partNumber;
      double partWorldH = (rect2dArea.maxY - rect2dArea.minY) / partNumber;
      int partImageW = readImage.getWidth() / partNumber;
      int partImageH = readImage.getHeight() / partNumber;
      imagePart = new ImagePart[partNumber * partNumber];
      int kk = 0;
      for (int ii = 0; ii < partNumber; ii++) {
        for (int jj = 0; jj < partNumber; jj++) {
          // ii steps columns left to right and jj rows top to bottom; since image rows grow
          // downward and world y upward, row jj spans maxY-h*(jj+1) to maxY-h*jj. With area 0..100
          // by 0..50 and partNumber 2, tile (0,0) covers x 0..50, y 25..50 and the top-left
          // pixels.
          Rect2d rect2d = new Rect2d(rect2dArea.minX + partWorldW * ii,
                          rect2dArea.maxY - partWorldH * (jj + 1), rect2dArea.minX +
                          partWorldW * (ii + 1),
                          rect2dArea.maxY - partWorldH * jj);
          // getSubimage shares its raster with readImage, so an unhalved tile and a kept whole
          // image show the same pixels.
          BufferedImage subImage = readImage.
              getSubimage(partImageW * ii, partImageH * jj, partImageW, partImageH);
          if (!keepFull) {
            subImage = ImageUtil.createHalfSizeBufferedImage(subImage);
          }
          AffineTransform affineTransform = null;
          if (affineTransformI2W != null) {
            affineTransform = TFWDataUtil.
                getAffineTransformTile(affineTransformI2W, partWorldW * ii, partWorldH * jj);
          }
          // Tiles are stored column by column, kk = ii * partNumber + jj; processReplaceByHue
          // pairs tiles of two ImageData objects by this index.
          imagePart[kk] = new ImagePart(subImage, rect2d, affineTransform);
          kk++;
        }
      }

      // The tiles hold the pixels, so the whole image survives only on request.
      if (!keepImage) {
        imageImage = null;
      }
    }
    return true;
  }

  /**
   * @return String
   */
  public String getFullName() {
    return fullName;
  }

  /**
   * @return String
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @return int
   */
  public int getWidth() {
    if (dimensionImage != null) {
      return dimensionImage.width;
    }
    return 0;
  }

  /**
   * @return int
   */
  public int getHeight() {
    if (dimensionImage != null) {
      return dimensionImage.height;
    }
    return 0;
  }

  /**
   * @return Rect2d
   */
  public Rect2d getRect2dArea() {
    return rect2dArea;
  }

  /**
   * @return BufferedImage
   */
  public BufferedImage getBufferedImage() {
    if (imageImage == null) {
      Chk.wrt("ImageData::getBufferedImage null imageImage");
      return null;
    }
    // Null both before loading and after a halved load whose scaled image is not a BufferedImage.
    if (imageImage instanceof BufferedImage) {
      return (BufferedImage) imageImage;
    }
    Chk.wrt("ImageData::getBufferedImage imageImage not BufferedImage");
    return null;
  }

  /**
   * @param posX double
   * @param posY double
   * @return Point2i
   */
  public Point2i getCoordinageOnImage(double posX, double posY) {
    // 要求座標が範囲外
    if (!rect2dArea.isInsideOn(posX, posY)) {
      return null;
    }

    // 読み込み要求
    if (imageImage == null) {
      // Passing true keeps the whole image after tiling, because this lookup uses the whole image,
      // not the tiles. Tiles already built are kept, so their contents are not replaced.
      ImagePart[] keptPart = imagePart;
      if (!loadImage(true)) {
        return null;
      }
      if (keptPart != null) {
        imagePart = keptPart;
      }
    }

    // 割合を算出
    double ratioX = (posX - rect2dArea.minX) / (rect2dArea.maxX - rect2dArea.minX);
    double ratioY = (rect2dArea.maxY - posY) / (rect2dArea.maxY - rect2dArea.minY);

    // サイズを割合から算出
    Chk.wrt("ImageData::getCoordinageOnImage imageImage " + imageImage.toString());
    if (! (imageImage instanceof BufferedImage)) {
      ErrorLog.println("ImageData::getCoordinageOnImage imageImage not BufferedImage");
      return null;
    }
    Chk.wrt("ImageData::getCoordinageOnImage ratioX=" + ratioX + " ratioY=" + ratioY);

    BufferedImage bImage = (BufferedImage) imageImage;
    int sizeX = bImage.getWidth();
    int sizeY = bImage.getHeight();
    int xx = (int) (sizeX * ratioX);
    int yy = (int) (sizeY * ratioY);
    Chk.wrt("ImageData::getCoordinageOnImage posX=" + xx + " posY=" + yy);
    // A point on the max edge gives ratio 1 and so index sizeX, which is outside the image and
    // returns null.
    if (xx < 0 || sizeX <= xx) {
      Chk.wrt("ImageData::getCoordinageOnImage posX=" + xx + " sizeX=" + sizeX);
      return null;
    }
    if (yy < 0 || sizeY <= yy) {
      Chk.wrt("ImageData::getCoordinageOnImage posY=" + yy + " sizeY=" + sizeY);
      return null;
    }
    return new Point2i(xx, yy);
  }

  /**
   * Both this object and source must already be tiled into the same number of parts, otherwise it
   * logs and returns unchanged; tile ii of this is rewritten from tile ii of source.
   */
  public void processReplaceByHue(ImageData source,
                                  double hueMin, double hueMax, int alt) {
    Chk.wrt("ImageData::processReplaceByHue hueMin=" + hueMin + " hueMax=" + hueMax);
    if (imagePart == null || source.imagePart == null ||
        imagePart.length != source.imagePart.length) {
      Chk.wrt("ImageData::processReplaceByHue not yet setting");
      return;
    }
    for (int ii = 0; ii < imagePart.length; ii++) {
      imagePart[ii].processReplaceByHue(source.imagePart[ii], hueMin, hueMax, alt);
    }
  }
}
