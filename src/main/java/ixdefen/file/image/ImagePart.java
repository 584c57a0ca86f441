/*
 * One tile of a larger image: a BufferedImage with its world rectangle and optional image-to-world
 * transform. paint draws it when its area is visible, and processReplaceByHue overwrites its
 * pixels from a same-size source tile, copying pixels whose hue lies in a range and writing alt
 * elsewhere.
 */
package ixdefen.file.image;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;

/**
 *
 * 分割画像
 *
 */
public class ImagePart {

  /** 画像本体 */
  private BufferedImage imageImage;

  /** グローバル座標エリア */
  private Rect2d rect2dArea;

  /** イメージからグローバルへの変換 */
  private AffineTransform affineTransform;

  /**
   * @param imageImage BufferedImage
   * @param rect2dArea Rect2d
   * @param affineTransform AffineTransform
   */
  public ImagePart(BufferedImage imageImage, Rect2d rect2dArea,
                   AffineTransform affineTransform) {
    // The image, rectangle and transform are stored as given, not copied.
    this.rect2dArea = rect2dArea;
    this.imageImage = imageImage;
    this.affineTransform = affineTransform;
    if (affineTransform != null) {
      Chk.wrt("ImagePart::ImagePart affineTransform " + affineTransform.toString());
    }
  }

  /**
   * @param g Graphics
   * @param drawName boolean
   * @param v ScrollViewToWorld
   * @param observer ImageObserver
   * @return boolean
   */
  boolean paint(Graphics g, boolean drawName, ScrollViewToWorld v, ImageObserver observer) {
    // ImageData ignores the boolean this returns.
    if (!v.isInViewport(rect2dArea)) {
      return false;
    }
    v.drawImage(imageImage,
                rect2dArea,
                affineTransform,
                g, observer);
    return true;
  }

  /**
   * 色相範囲外の画素を alt で置き換える
   * @param source ImagePart
   * @param hueMin double
   * @param hueMax double
   * @param alt int
   */
  public void processReplaceByHue(ImagePart source, double hueMin, double hueMax, int alt) {
    Chk.wrt("ImagePart::processReplaceByHue hueMin=" + hueMin + " hueMax=" + hueMax);
    boolean selected = true;
    // The fields are declared BufferedImage, so these checks reject only null images.
    if (! (imageImage instanceof BufferedImage)) {
      Chk.wrt("ImagePart::processReplaceByHue this is not BufferedImage");
      Chk.wrt("ImagePart::processReplaceByHue this " + imageImage);
      selected = false;
    }
    if (! (source.imageImage instanceof BufferedImage)) {
      Chk.wrt("ImagePart::processReplaceByHue that is not BufferedImage");
      Chk.wrt("ImagePart::processReplaceByHue that " + source.imageImage);
      selected = false;
    }
    if (!selected) {
      return;
    }
    BufferedImage thisImage = this.imageImage;
    BufferedImage thatImage = source.imageImage;
    int thisW = thisImage.getWidth();
    int thisH = thisImage.getHeight();
    int thatW = thatImage.getWidth();
    int thatH = thatImage.getHeight();
    // Sizes must match exactly, so a halved tile cannot be paired with an unhalved one.
    if (thisW != thatW || thisH != thatH) {
      Chk.wrt("ImagePart::processReplaceByHue diff size");
      return;
    }
    // Only source pixels are read and every pixel of this tile is overwritten. With hueMin <=
    // hueMax, hues in the closed range are kept.
    if (hueMin <= hueMax) {
      for (int ii = 0; ii < thisW; ii++) {
        for (int jj = 0; jj < thisH; jj++) {
          int argb = thatImage.getRGB(ii, jj);
          // Pixels for which rgb2hsv gives null get alt in both branches.
          double[] hsv = ColorUtil.rgb2hsv(argb);
          if (hsv != null) {
            double hue = hsv[0];
            if (hueMin <= hue && hue <= hueMax) {
              thisImage.setRGB(ii, jj, argb);
            }
            else {
              thisImage.setRGB(ii, jj, alt);
            }
          }
          else {
            thisImage.setRGB(ii, jj, alt);
          }
        }
      }
    }
    else {
      // A reversed range wraps around: only hues strictly between hueMax and hueMin are replaced,
      // so hueMin=330, hueMax=30 keeps 350 and 10 but replaces 200.
      for (int ii = 0; ii < thisW; ii++) {
        for (int jj = 0; jj < thisH; jj++) {
          int argb = thatImage.getRGB(ii, jj);
          double[] hsv = ColorUtil.rgb2hsv(argb);
          if (hsv != null) {
            double hue = hsv[0];
            if (hueMax < hue && hue < hueMin) {
              thisImage.setRGB(ii, jj, alt);
            }
            else {
              thisImage.setRGB(ii, jj, argb);
            }
          }
          else {
            thisImage.setRGB(ii, jj, alt);
          }
        }
      }
    }
  }
}
