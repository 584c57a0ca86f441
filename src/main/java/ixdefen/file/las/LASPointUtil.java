/*
 * Static helpers that turn other point types into LASPoint arrays, colour those points (from ortho
 * images, from height tints or from a text field of each point's source), inspect their colour,
 * intensity, return and classification values, and convert them to coloured Point3c or plain
 * Point3d arrays for display. Other helpers merge, thin, filter, reverse and sort arrays by
 * reference, so the returned arrays share the caller's point objects. The three TIN builders all
 * take the same steps: they find bounds, feed every point to a TINCreator, check that at least
 * three points were taken, call setUp, optionally show a Monitor, call createTIN into a
 * TriPointTile, then call endAdd. No state is shared between calls. A colour channel of -1 is read
 * as "no colour" by hasRgb, getRgbMaxValue and checkColor.
 */
package ixdefen.file.las;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welratro.util.AltitudeTints;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASPointを操作するクラス
 */
public class LASPointUtil {

    /**
     * Point3c配列からLASPoint配列を返す
     */
    public static LASPoint[] createLasPoint(Point3c[] point3c, int colorNum) {

        // A null input gives null, not an empty array. A null element inside the array would throw
        // when its coordinates are read.
        if (point3c == null) {
            return null;
        }

        LASPoint[] lasPoint = new LASPoint[point3c.length];

        for (int ii = 0; ii < point3c.length; ii++) {
            lasPoint[ii] = new LASPoint(point3c[ii].x, point3c[ii].y, point3c[ii].z, colorNum);
            // Each channel is multiplied by 256, so createPoint3cRgb with notDivide256 false gets
            // the value back by integer division. For example, 200 becomes 51200, and 51200 / 256
            // gives 200.
            lasPoint[ii].colorR = point3c[ii].getR() * 256;
            lasPoint[ii].colorG = point3c[ii].getG() * 256;
            lasPoint[ii].colorB = point3c[ii].getB() * 256;
        }

        return lasPoint;
    }

    /**
     * Point3d配列からLASPoint配列を返す
     */
    public static LASPoint[] createLasPoint(Point3d[] point3d, int colorNum) {

        if (point3d == null) {
            return null;
        }

        LASPoint[] lasPoint = new LASPoint[point3d.length];

        for (int ii = 0; ii < point3d.length; ii++) {
            // Only the coordinates are copied. The colour fields are left as the constructor sets
            // them for colorNum.
            lasPoint[ii] = new LASPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, colorNum);
        }

        return lasPoint;
    }

    /**
     * Point3s配列からLASPoint配列を返す
     */
    public static LASPoint[] createLasPoint(Point3s[] point3s, int colorNum) {

        if (point3s == null) {
            return null;
        }

        LASPoint[] lasPoint = new LASPoint[point3s.length];

        for (int ii = 0; ii < point3s.length; ii++) {
            // Only x, y and z are taken from each Point3s. Its source object is not carried over.
            lasPoint[ii] = new LASPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, colorNum);
        }

        return lasPoint;
    }

    /**
     * Point3s配列からLASPoint配列を返す ソース文字列の5番目の値(0, 1, -9999)によって色分けする
     */
    public static LASPoint[] createLasPointSpecial_0_1_9999(Point3s[] point3s, int colorNum) {

        if (point3s == null) {
            return null;
        }

        LASPoint[] lasPoint = new LASPoint[point3s.length];

        for (int ii = 0; ii < point3s.length; ii++) {

            // Gray is kept whenever the source is null or empty, has fewer than five fields, or
            // has a fifth field that matches none of the three values.
            Color color = Color.GRAY;

            // The source is cast to String, so a source of any other type throws
            // ClassCastException.
            String str_getSource = (String) point3s[ii].getSource();

            if (null != str_getSource) {
                String str4 = null;
                if (str_getSource.length() > 0) {

                    // The source text is split on comma, space and tab, and words[4] is the fifth
                    // field. For example, "10,20,30,5,-9999" gives "-9999", which selects blue.
                    String[] words = StringUtil.parseAnyToString(str_getSource, ", \t");
                    if (null != words && words.length > 4) {
                        if (null != words[4]) {
                            str4 = words[4];
                            // compareTo equal to 0 means an exact text match, so "0.0" or "01" do
                            // not match here and fall to the logged branch.
                            if (str4.compareTo("0") == 0) {
                                color = Color.MAGENTA;
                            } else if (str4.compareTo("1") == 0) {
                                color = Color.YELLOW;
                            } else if (str4.compareTo("-9999") == 0) {
                                color = Color.BLUE;
                            } else {
                                // An unrecognised fifth field is only logged. The point still gets
                                // gray.
                                Chk.wrt("LASPointUtil::createLasPointSpecial string2=[" + str4 + "]");
                            }
                        }
                    }
                }
            }

            lasPoint[ii] = new LASPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, colorNum);
            // The colour is set after construction, so it replaces whatever colour the constructor
            // gave for colorNum.
            lasPoint[ii].setRGB(color.getRGB());
        }

        return lasPoint;
    }

    /**
     * ライセンスがない場合、LASPoint配列を10点中8点に間引く
     */
    public static LASPoint[] reduceForLicense(LASPoint[] lasPoint, boolean originalLicense) {

        // Null or empty input gives null whatever the licence flag is.
        if (null == lasPoint || 0 == lasPoint.length) {
            return null;
        } else if (originalLicense) {
            // With a licence, the same array object is returned, not a copy.
            return lasPoint;
        } else {
            ArrayList<LASPoint> lasPointAltList = new ArrayList<LASPoint>(lasPoint.length);

            //10点ごとに0から7番目の点だけを残す
            for (int ii = 0; ii < lasPoint.length; ii++) {
                // Indices are kept by their position modulo 10: 0 to 7 are kept and 8 and 9 are
                // dropped. For example, 25 points keep indices 0-7, 10-17 and 20-24, which is 21
                // points. The result is never empty, because index 0 is always kept.
                switch (ii % 10) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        lasPointAltList.add(lasPoint[ii]);
                        break;
                    case 8:
                    case 9:
                    default:
                        break;
                }
            }

            // toArray gives an Object[], so its elements are copied into a typed LASPoint array,
            // element by element, by reference.
            Object[] pointObjectArray = lasPointAltList.toArray();
            LASPoint[] lasPointObjectArray = new LASPoint[pointObjectArray.length];
            System.arraycopy(pointObjectArray, 0, lasPointObjectArray, 0, pointObjectArray.length);

            return lasPointObjectArray;
        }
    }

    /**
     * Point3d配列からLASPoint配列を生成し、オルソ画像の色で色付けする
     */
    public static LASPoint[] setOrthoColor(Point3d point3d[], int colorNum, File[] file, MeasurableAction action1, Reportable reportable) {
        // point3d must be non-null, because its length is read with no check.
        LASPoint[] lasPoint = new LASPoint[point3d.length];

        for (int ii = 0; ii < point3d.length; ii++) {
            lasPoint[ii] = new LASPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, colorNum);
        }
        // The array built here is coloured in place and then returned.
        LASPoint[] pointsColorOrtho = setOrthoColor(lasPoint, file, action1, reportable);
        return pointsColorOrtho;
    }

    /** オルソ画像ファイルとそれに対応するTFW情報から、TerrainPointsのRGB値を取得する*/
    public static LASPoint[] setOrthoColor(LASPoint[] terrainPoints, File[] orthoFiles, MeasurableAction measure, Reportable reportable) {
        // kk counts colour assignments across all images. A point covered by several overlapping
        // images is counted and recoloured once per image, and the last image wins.
        long kk = 0;
        if (measure != null) {
            // These measure fields are written for a progress display. The current index is set
            // before each file is read, so the display shows the file now being processed.
            measure.measureCountAll = orthoFiles.length;
        }
        for (int ii = 0; ii < orthoFiles.length; ii++) {
            if (measure != null) {
                measure.measureCountCurrent = ii;
                measure.measureString1 = (ii + 1) + " / " + orthoFiles.length + " " + orthoFiles[ii].getName();
            }

            // A file with no readable world-file data is logged and skipped, and its points stay
            // as they were.
            TFWData tfw = TFWDataUtil.createTfwDataFromTif(orthoFiles[ii], reportable);
            if (tfw == null) {
                ErrorLog.println("LASPointUtil::setOrthoColor cannot read ortho file for " + orthoFiles[ii].getAbsolutePath());
                continue;
            }

            BufferedImage image = ImageUtil.readImageFile(orthoFiles[ii], reportable);
            if (image == null) {
                ErrorLog.println("LASPointUtil::setOrthoColor cannot read read image file " + orthoFiles[ii].getAbsolutePath());
                continue;
            }

            int imgX = image.getWidth();
            int imgY = image.getHeight();
            // The image's pixel width and height are mapped through the TFW data to the world
            // rectangle the image covers.
            Rect2d rect2d = tfw.getWorldRectangle(imgX, imgY);

            for (int jj = 0; jj < terrainPoints.length; jj++) {
                LASPoint terrainP = terrainPoints[jj];
                if (rect2d.isInsideOn(terrainP.x, terrainP.y)) {
                    // World coordinates are turned into a fraction of the rectangle and then into
                    // a pixel. For example, with minX 100, maxX 200, width 1000 and x 150, wdx is
                    // 0.5 and rdx is 500. Y is flipped because image rows grow downwards, so y at
                    // a quarter of the height gives row imgY*0.75.
                    double wdx = (terrainP.x - rect2d.minX) / (rect2d.maxX - rect2d.minX);
                    double wdy = (terrainP.y - rect2d.minY) / (rect2d.maxY - rect2d.minY);
                    int rdx = (int) (imgX * wdx);
                    int rdy = (int) (imgY * (1 - wdy));    //y座標は上下逆になる
                    // isInsideOn accepts the rectangle edges, so x equal to maxX gives rdx equal
                    // to imgX. This check skips such out-of-range pixels so that getRGB does not
                    // throw.
                    if ((rdx < 0) || (rdx >= imgX) || (rdy < 0) || (rdy >= imgY)) {
                        continue;
                    }
                    int rgb = image.getRGB(rdx, rdy);
                    // getRGB returns packed ARGB, which is passed straight to setRGB.
                    terrainP.setRGB(rgb);
                    kk++;
                }
            }
            // The image is flushed before the next file is loaded, which frees its pixel
            // resources.
            image.flush();
        }
        // The ratio can be above 1 when images overlap, and it is NaN for an empty point array,
        // since 0.0/0 is NaN.
        Chk.wrt("LASPointUtil::setOrthoColor count=" + kk + " ratio=" + (double) kk / terrainPoints.length);
        // The input array is returned with its points changed in place.
        return terrainPoints;
    }

    /**
     * Point3d配列からLASPoint配列を生成し、高さに応じたHue値で色付けする
     */
    public static LASPoint[] setHueColor(
            Point3d[] point3d,
            int colorNum,
            double sourceMin,
            double sourceMax,
            int style,
            MeasurableAction action1,
            Reportable reportable) {

        // One AltitudeTints covers sourceMin to sourceMax in the given style. Every point is
        // coloured from its z alone.
        AltitudeTints tints = new AltitudeTints(sourceMin, sourceMax, style);

        LASPoint[] lasPoint = new LASPoint[point3d.length];

        for (int ii = 0; ii < point3d.length; ii++) {
            lasPoint[ii] = new LASPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, colorNum);

            double value = point3d[ii].z;
            Color color = tints.getColor(value);
            int rgb = color.getRGB();
            // setRGB takes the packed int from Color.getRGB, alpha included.
            lasPoint[ii].setRGB(rgb);
        }
        return lasPoint;
    }

    /**
     * LASPoint配列にRGB値が入っているか判定する
     */
    public static boolean hasRgb(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::hasRgb null lasPoint");
            return false;
        }
        // Only the first point is checked, on the assumption that every point in the array either
        // has colour or lacks it. A -1 in any channel of that point means no colour.
        if (lasPoint[0].colorR == -1) {
            return false;
        }
        if (lasPoint[0].colorG == -1) {
            return false;
        }
        if (lasPoint[0].colorB == -1) {
            return false;
        }
        return true;
    }

    /**
     * LASPoint配列にIntensityが入っているか
     */
    public static boolean hasIntensity(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::hasIntensity null lasPoint");
            return false;
        }
        // A single point cannot show variation, so it is treated as having no intensity.
        if (lasPoint.length == 1) {
            Chk.wrt("LASPointUtil::hasIntensity lasPoint is only one");
            return false;
        }
        // The result is true as soon as any intensity differs from the first. An array whose
        // intensities are all the same, for example all 0, is treated as having no intensity data.
        int intensity0 = lasPoint[0].getIntensity();
        for (int ii = 1; ii < lasPoint.length; ii++) {
            int intensity1 = lasPoint[ii].getIntensity();
            if (intensity1 != intensity0) {
                Chk.wrt("LASPointUtil::hasIntensity intensity0 = " + intensity0);
                Chk.wrt("LASPointUtil::hasIntensity intensity1 = " + intensity1);
                return true;
            }
        }
        Chk.wrt("LASPointUtil::hasIntensity intensity0 = " + intensity0);
        return false;
    }

    /**
     * lasPointのintensityによって灰色にしたpoint3c配列を生成する
     */
    public static Point3c[] createPoint3cIntensityGray(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cIntensityGray null lasPoint");
            return null;
        }
        Point3c[] intensityGray = new Point3c[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            int value = lasPoint[ii].getIntensity();
            // The 16-bit intensity is scaled to 0..255 with integer maths. 32768 gives 128, and
            // 65535 gives 256, which the clamp below lowers to 255.
            int gray = value * 256 / 65535;
            if (gray < 0) {
                gray = 0;
            } else if (gray > 255) {
                gray = 255;
            }
            intensityGray[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, gray, gray, gray);
        }

        return intensityGray;
    }

    /**
     * lasPointのintensityによってHueにしたpoint3cを生成する
     */
    public static Point3c[] createPoint3cIntensityHue1(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cIntensityHue1 null lasPoint");
            return null;
        }
        // The tint scale spans the full unsigned 16-bit range, and each raw intensity is passed
        // straight to it.
        AltitudeTints tints = new AltitudeTints(0d, 65535d, 1);
        Point3c[] intensityHue = new Point3c[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            int value = lasPoint[ii].getIntensity();
            Color color = tints.getColor(value);
            intensityHue[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, color.getRed(), color.getGreen(), color.getBlue());
        }

        return intensityHue;
    }

    /**
     * lasPointのintensityによって「Hue均等」にしたpoint3cを生成する
     */
    public static Point3c[] createPoint3cIntensityHue2(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cIntensityHue2 null lasPoint");
            return null;
        }
        AltitudeTints tints = new AltitudeTints(0d, 65535d, 1);
        Point3c[] intensityHue = new Point3c[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            // The intensity is normalised and reshaped with 1-(1-v)^2, which stretches low
            // intensities and leaves both ends fixed. For example, 16384 gives v of about 0.25,
            // then 0.4375, then 28671. An intensity of 0 stays 0, and 65535 stays 65535.
            double value = lasPoint[ii].getIntensity() / 65535.0;
            value = 1.0d - value;
            value = value * value;
            value = 1.0d - value;
            value = 65535.0 * value;
            Color color = tints.getColor((int) value);
            intensityHue[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, color.getRed(), color.getGreen(), color.getBlue());
        }
        return intensityHue;
    }

    /**
     * lasPointのintensityの分布を確認する
     */
    public static void reportIntensity(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::reportIntensityfinal null lasPoint");
            return;
        }
        // There are 246 buckets, and the intensity is divided by that same count. For example,
        // 1000 goes to bucket 4, and every intensity from 60516 upward ends in the last bucket,
        // 245.
        int[] counter = new int[256 - 10];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            int i = lasPoint[ii].getIntensity();
            i = i / counter.length;
            if (i < 0) {
                i = 0;
            } else if (i >= counter.length) {
                i = counter.length - 1;
            }
            counter[i]++;
        }
        // Every bucket is logged, empty ones too.
        for (int ii = 0; ii < counter.length; ii++) {
            Chk.wrt("LASPointUtil::reportIntensity counter[" + ii + "] = " + counter[ii]);
        }
    }

    /**
     * LASPointのRGB値がすべて0-255か
     */
    public static boolean isRgbFrom0To255(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::isRgbFrom0To255 null lasPoint");
            return false;
        }
        boolean ret = true;
        for (int ii = 0; ii < lasPoint.length; ii++) {
            // The check stops at the first channel outside 0..255. An absent channel (-1) or a
            // 16-bit value makes the result false, and so does an empty array.
            if (lasPoint[ii].colorR < 0 || 255 < lasPoint[ii].colorR) {
                ret = false;
                return ret;
            }
            if (lasPoint[ii].colorG < 0 || 255 < lasPoint[ii].colorG) {
                ret = false;
                return ret;
            }
            if (lasPoint[ii].colorB < 0 || 255 < lasPoint[ii].colorB) {
                ret = false;
                return ret;
            }
        }
        return ret;
    }

    /**
     * Point3d配列にLasPointのインスタンスが入っている場合、RGB値が 0-255か
     */
    public static boolean isRgbFrom0To255(Point3d[] point3d) {
        if (null == point3d || 0 == point3d.length) {
            ErrorLog.println("LASPointUtil::isRgbFrom0To255 null point3d");
            return false;
        }
        boolean existLASPoint = false;
        boolean ret = true;
        for (int ii = 0; ii < point3d.length; ii++) {
            // Elements that are not LASPoint, nulls included, are skipped. Only LASPoint elements
            // are range-checked.
            if (point3d[ii] instanceof LASPoint) {
                LASPoint lasPoint = (LASPoint) point3d[ii];
                if (lasPoint.colorR < 0 || 255 < lasPoint.colorR) {
                    ret = false;
                    return ret;
                }
                if (lasPoint.colorG < 0 || 255 < lasPoint.colorG) {
                    ret = false;
                    return ret;
                }
                if (lasPoint.colorB < 0 || 255 < lasPoint.colorB) {
                    ret = false;
                    return ret;
                }
                existLASPoint = true;
            }
        }
        // If no element was a LASPoint, the result is false, even though nothing failed the range
        // check.
        if (existLASPoint) {
            return ret;
        } else {
            return false;
        }
    }

    /**
     * LASPointにRGB値が入っている場合、その(-1を除く)最大値を返す
     */
    public static int getRgbMaxValue(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::getRgbMaxValue null lasPoint");
            return -1;
        }
        // The maximum starts at -1, so -1 is returned when every channel of every point is absent.
        // The maximum is taken over all three channels of all points together.
        int max = -1;
        for (int ii = 0; ii < lasPoint.length; ii++) {
            if (lasPoint[ii].colorR > max) {
                max = lasPoint[ii].colorR;
            }
            if (lasPoint[ii].colorG > max) {
                max = lasPoint[ii].colorG;
            }
            if (lasPoint[ii].colorB > max) {
                max = lasPoint[ii].colorB;
            }
        }
        return max;
    }

    /**
     * LASPointからPoint3dを生成する
     */
    public static Point3d[] createPoint3d(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3d null lasPoint");
            return null;
        }
        Point3d[] point3d = new Point3d[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            // Only the coordinates are copied. Colour and LAS attributes are dropped.
            point3d[ii] = new Point3d(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z);
        }
        return point3d;
    }

    /**
     * LASPointのRGB値からPoint3cを生成する notDivide256がfalseの場合はRGB値を256で除す
     */
    public static Point3c[] createPoint3cRgb(LASPoint[] lasPoint, boolean notDivide256) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cRgb null lasPoint");
            return null;
        }
        Point3c[] point3c = new Point3c[lasPoint.length];
        // True passes the channels as they are, so an absent channel stays -1.
        if (notDivide256) {
            for (int ii = 0; ii < lasPoint.length; ii++) {
                point3c[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii].colorR, lasPoint[ii].colorG, lasPoint[ii].colorB);
            }
        } else {
            for (int ii = 0; ii < lasPoint.length; ii++) {
                // This is integer division, so 51200 becomes 200, and any value from -1 to 255
                // becomes 0.
                point3c[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii].colorR / 256, lasPoint[ii].colorG / 256, lasPoint[ii].colorB / 256);
            }
        }
        return point3c;
    }

    /**
     * Classificationに応じた色でPoint3cを生成する
     */
    public static Point3c[] createPoint3cClassification(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cClassification null lasPoint");
            return null;
        }
        Point3c[] point3c = new Point3c[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            // The unsigned value is always within 0 to 255, the range of the colour lookup.
            int i = Util.getUnsignedInt(lasPoint[ii].getClassification());
            // The unsigned class number, 0..255, selects the colour. The Color's packed int is
            // stored in the new point.
            Color color = LASClassificationColorUtil.getColor(i, true);
            int rgb = color.getRGB();
            point3c[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rgb);
        }
        return point3c;
    }

    /**
     * Return Numberによって色付けしたPoint3cを生成する
     */
    public static Point3c[] createPoint3cReturnNumber(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cReturnNumber null lasPoint");
            return null;
        }
        Point3c[] point3c = new Point3c[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            Color color;
            // Return numbers 0 to 6 each get their own colour. Any other value gets dark gray.
            switch (lasPoint[ii].getReturnNumber()) {
                case 0:
                    color = Color.lightGray;
                    break;
                case 1:
                    color = Color.green;
                    break;
                case 2:
                    color = Color.cyan;
                    break;
                case 3:
                    color = Color.blue;
                    break;
                case 4:
                    color = Color.magenta;
                    break;
                case 5:
                    color = Color.red;
                    break;
                case 6:
                    color = Color.yellow;
                    break;
                default:
                    color = Color.darkGray;
            }
            int rgb = color.getRGB();
            point3c[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rgb);
        }
        return point3c;
    }

    /**
     * 配列のorderに応じてHue値を設定して配列を作る
     */
    public static Point3c[] createPoint3cOrder(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPoint3cOrder null lasPoint");
            return null;
        }

        // The hue runs from 225 at the first index down to 0 at the last, so array order can be
        // seen as colour. For example, 5 points get 225, 168.75, 112.5, 56.25 and 0.
        double colorEnd = (double) (lasPoint.length - 1);
        Point3c[] point3c = new Point3c[lasPoint.length];
        for (int ii = 0; ii < lasPoint.length; ii++) {
            double hue = 225.0 * (1.0 - ii / colorEnd);
            int rgb = ColorUtil.hsv2rgbInt(hue, 1.0, 1.0);
            point3c[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rgb);
            // A log line is written only for every 100000th point, which keeps output small on
            // large clouds.
            if (ii % 100000 == 0) {
                Chk.wrt("LASPointUtil::createPoint3cOrder ii=" + ii + " hue=" + hue);
            }
        }

        return point3c;
    }

    /**
     * 色が設定されている点を最大10点まで出力して確認する
     */
    public static void checkColor(LASPoint[] lasPoint) {
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::checkColorR null lasPoint");
            return;
        }
        int find = 0;
        for (int ii = 0; ii < lasPoint.length; ii++) {
            int colorR = lasPoint[ii].colorR;
            int colorG = lasPoint[ii].colorG;
            int colorB = lasPoint[ii].colorB;
            // A point counts as coloured if any one channel is non-negative. Logging stops after
            // the tenth such point.
            if (colorR >= 0 || colorG >= 0 || colorB >= 0) {
                Chk.wrt("LASPointUtil::checkColor ii=" + ii + " colorR=" + colorR + " colorG=" + colorG + " colorB=" + colorB);
                find++;
                if (find >= 10) {
                    return;
                }
            }
        }
        if (find == 0) {
            Chk.wrt("LASPointUtil::checkColor not find");
        }
        return;
    }

    /**
     * 配列を一気にコピーしてShallowCopyのみ行う
     */
    public static LASPoint[] systemArraycopy(ArrayList<LASPoint> lasPointAltList) {
        // An empty list gives null, and a null list throws. The points in the result are the same
        // objects as in the list.
        if (lasPointAltList.isEmpty()) {
            return null;
        }
        Object[] pointObjectArray = lasPointAltList.toArray();
        LASPoint[] lasPointObjectArray = new LASPoint[pointObjectArray.length];
        System.arraycopy(pointObjectArray, 0, lasPointObjectArray, 0, pointObjectArray.length);
        return lasPointObjectArray;
    }

    /**
     * 配列を一気にコピーしてShallowCopyのみ行う
     */
    public static LASPoint[] systemArraycopy(Object[] objectArray) {
        if (null == objectArray) {
            return null;
        }
        LASPoint[] lasPoint = new LASPoint[objectArray.length];
        // arraycopy throws ArrayStoreException if any element is not a LASPoint. A null array
        // gives null.
        System.arraycopy(objectArray, 0, lasPoint, 0, objectArray.length);
        return lasPoint;
    }

    /**
     * LASPoint配列を2つ繋げる
     */
    public static LASPoint[] systemArraycopy(LASPoint[] la0, LASPoint[] la1) {
        // If either array is null or empty, the other one is returned as it is, not copied. If
        // both are null, the result is null.
        if (la1 == null || la1.length == 0) {
            return la0;
        }
        if (la0 == null || la0.length == 0) {
            return la1;
        }

        // The result holds la0's points first and then la1's, by reference.
        LASPoint[] la2 = new LASPoint[la0.length + la1.length];

        int kk = 0;
        for (int ii = 0; ii < la0.length; ii++) {
            la2[kk] = la0[ii];
            kk++;
        }

        for (int ii = 0; ii < la1.length; ii++) {
            la2[kk] = la1[ii];
            kk++;
        }

        Chk.wrt("LASPointUtil::systemArraycopy lasPoint0 length = " + Fmt.insertComma(la0.length));
        Chk.wrt("LASPointUtil::systemArraycopy lasPoint1 length = " + Fmt.insertComma(la1.length));
        Chk.wrt("LASPointUtil::systemArraycopy lasPoint2 length = " + Fmt.insertComma(la2.length));

        return la2;
    }

    /**
     * LASPoint配列からタイルを生成する
     */
    public static TriPointTile createTriPointTile(LASPoint[] lasPoint, Component parentCompo) {
        // An empty file name is used only in the progress title.
        return createTriPointTile(lasPoint, "", parentCompo);
    }

    /**
     * LASPoint配列からタイルを生成する
     */
    public static TriPointTile createTriPointTile(LASPoint[] lasPoint, String fileName, Component parentCompo) {
        if (null == lasPoint) {
            ErrorLog.println("LASPointUtil::createTriPointTile null lasPoint");
            return null;
        }
        // A triangulation needs at least three points.
        if (lasPoint.length < 3) {
            ErrorLog.println("LASPointUtil::createTriPointTile few lasPoint.length = " + lasPoint.length);
            return null;
        }

        Chk.wrt("LASPointUtil::createTriPointTile start lasPoint.length = " + Fmt.insertComma(lasPoint.length));
        TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
        tinCreateInfo.setOption(1, true);

        Rect2d gRect2d = new Rect2d();
        // The bounding rectangle of all points sets the area the TINCreator works in.
        gRect2d.expand(lasPoint);
        TINCreator tinCreator = new TINCreator(gRect2d, lasPoint.length, tinCreateInfo);

        for (int ii = 0; ii < lasPoint.length; ii++) {
            // Each LASPoint is passed as the vertex payload, so triangles keep links back to their
            // source points.
            tinCreator.addPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii]);
        }

        // The creator's own count is checked again after adding, so the build stops unless it
        // holds at least three points.
        if (tinCreator.getPointCount() < 3) {
            return null;
        }
        // setUp is called before the progress monitor starts and before createTIN.
        tinCreator.setUp();

        // A progress Monitor is attached only when a parent component is given.
        if (null != parentCompo) {
            String subTitle = "TIN作成 " + fileName + " LASの点数 = " + Fmt.insertComma(lasPoint.length);
            Monitor monitor = new Monitor(tinCreator, subTitle);
            monitor.spawn(parentCompo);
        }

        // The capacity is twice the point count, which is about the number of triangles in a
        // planar triangulation of that many points.
        TriPointTile pointTile = new TriPointTile(gRect2d, lasPoint.length * 2);

        // Cancellation and failure both give null, so the caller cannot tell them apart from the
        // result.
        if (!tinCreator.createTIN(pointTile)) {
            if (tinCreator.isCanceled()) {
                return null;
            } else {
                return null;
            }
        }

        // endAdd is called only after a successful createTIN.
        pointTile.endAdd();
        Chk.wrt("LASPointUtil::createTriPointTile triPointTile.size = " + Fmt.insertComma(pointTile.size()));

        // The network is built, but the value it returns is not used. Only the tile is returned.
        tinCreator.createNetWork(true);
        return pointTile;
    }

    /**
     * LASPoint配列からTINを生成する
     */
    public static NetWork createNetWork(LASPoint[] lasPoint, String fileName, Component parentCompo) {
        if (null == lasPoint) {
            ErrorLog.println("LASPointUtil::createNetWork null lasPoint");
            return null;
        }
        if (lasPoint.length < 3) {
            ErrorLog.println("LASPointUtil::createNetWork few lasPoint.length = " + lasPoint.length);
            return null;
        }

        Chk.wrt("LASPointUtil::createNetWork start lasPoint.length = " + Fmt.insertComma(lasPoint.length));
        TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
        tinCreateInfo.setOption(1, true);

        Rect2d gRect2d = new Rect2d();
        gRect2d.expand(lasPoint);
        // The sequence is the same as in createTriPointTile, but here the tile is only a stage on
        // the way to the network.
        TINCreator tinCreator = new TINCreator(gRect2d, lasPoint.length, tinCreateInfo);

        for (int ii = 0; ii < lasPoint.length; ii++) {
            tinCreator.addPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii]);
        }

        if (tinCreator.getPointCount() < 3) {
            return null;
        }
        tinCreator.setUp();

        if (null != parentCompo) {
            String subTitle = "TIN作成 " + fileName + " LASの点数 = " + Fmt.insertComma(lasPoint.length);
            Monitor monitor = new Monitor(tinCreator, subTitle);
            monitor.spawn(parentCompo);
        }

        TriPointTile pointTile = new TriPointTile(gRect2d, lasPoint.length * 2);

        if (!tinCreator.createTIN(pointTile)) {
            if (tinCreator.isCanceled()) {
                return null;
            } else {
                return null;
            }
        }

        pointTile.endAdd();
        Chk.wrt("LASPointUtil::createNetWork triPointTile.size = " + Fmt.insertComma(pointTile.size()));

        // The result is the network built from the triangulated creator.
        return tinCreator.createNetWork(true);
    }

    /**
     * LASPoint配列からTINを生成する
     */
    public static NetWork createNetWorkHighDensity(LASPoint[] lasPoint, double pointDensity, boolean extractPointsWithTheSameCoordinates, String fileName, Component parentCompo) {
        if (null == lasPoint) {
            ErrorLog.println("LASPointUtil::createNetWorkHighDensity null lasPoint");
            return null;
        }
        if (lasPoint.length < 3) {
            ErrorLog.println("LASPointUtil::createNetWorkHighDensity few lasPoint.length = " + lasPoint.length);
            return null;
        }

        Chk.wrt("LASPointUtil::createNetWorkHighDensity start lasPoint.length = " + Fmt.insertComma(lasPoint.length));
        Chk.wrt("LASPointUtil::createNetWorkHighDensity scalingRatio=" + pointDensity);
        Rect3d rect3d = new Rect3d();
        // 3D bounds are used, so the minimum x, y and z can be subtracted from every point.
        rect3d.expand(lasPoint);

        Point3s[] point3ss = new Point3s[lasPoint.length];

        for (int ii = 0; ii < lasPoint.length; ii++) {
            // Each point is shifted to the minimum corner and multiplied by pointDensity. For
            // example, with minX 1000, x 1000.25 and a density of 100, the new x is 25. The
            // LASPoint is kept as the Point3s source.
            point3ss[ii] = new Point3s(
                    ((lasPoint[ii].x - rect3d.minX) * pointDensity),
                    ((lasPoint[ii].y - rect3d.minY) * pointDensity),
                    ((lasPoint[ii].z - rect3d.minZ) * pointDensity),
                    lasPoint[ii]);
        }
        //XYが同じ点を取り除く
        Point3s[] point3ss2 = Point3sUtil.removeSameXy(point3ss, extractPointsWithTheSameCoordinates);
        // Null from duplicate removal stops the build.
        if (null == point3ss2) {
            Chk.wrt("LASPointUtil::createNetWorkHighDensity point3d2 is null");
            return null;
        }
        if (point3ss2.length < 3) {
            Chk.wrt("TINUtil::createNetWorkHighDensity point3s2.length = " + point3ss2.length);
            return null;
        }

        TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
        tinCreateInfo.setOption(1, true);

        Rect2d gRect2d = new Rect2d();
        // The bounds are taken from the shifted and scaled points, not from the original
        // coordinates.
        gRect2d.expand(point3ss2);
        TINCreator tinCreator = new TINCreator(gRect2d, point3ss2.length, tinCreateInfo);
        for (int ii = 0; ii < point3ss2.length; ii++) {
            // The payload is each Point3s's source, which is the original LASPoint.
            tinCreator.addPoint(point3ss2[ii].x, point3ss2[ii].y, point3ss2[ii].z, point3ss2[ii].getSource());
        }

        if (tinCreator.getPointCount() < 3) {
            return null;
        }
        tinCreator.setUp();

        if (null != parentCompo) {
            String subTitle = "TIN作成 " + fileName + " LASの点数 = " + Fmt.insertComma(lasPoint.length);
            Monitor monitor = new Monitor(tinCreator, subTitle);
            monitor.spawn(parentCompo);
        }
        // The capacity is taken from the count left after duplicates were removed.
        TriPointTile pointTile = new TriPointTile(gRect2d, point3ss2.length * 2);

        if (!tinCreator.createTIN(pointTile)) {
            if (tinCreator.isCanceled()) {
                return null;
            } else {
                return null;
            }
        }

        pointTile.endAdd();
        Chk.wrt("LASPointUtil::createNetWorkHighDensity triPointTile.size = " + Fmt.insertComma(pointTile.size()));
        // The inverse scale and the minimum corner are passed: the opposite of the shift and
        // scaling applied above. With the numbers above, 25 * 0.01 + 1000 gives 1000.25.
        return tinCreator.createNetWork(1d / pointDensity, rect3d.minX, rect3d.minY, rect3d.minZ, true);
    }

    /**
     * LASPoint配列からPointCheckerを生成する
     */
    public static PointChecker createPointChecker(LASPoint[] lasPoint) {
        // Null or empty input is logged and gives null.
        if (null == lasPoint || 0 == lasPoint.length) {
            ErrorLog.println("LASPointUtil::createPointCheckerPoint lasPoint is null");
            return null;
        }
        Rect2d gRect2d = new Rect2d();
        // The checker's area is the bounding rectangle of all points, and its capacity is the
        // point count.
        gRect2d.expand(lasPoint);
        PointChecker checker = new PointChecker(gRect2d, lasPoint.length);
        for (int ii = 0; ii < lasPoint.length; ii++) {
            checker.addPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii], true);
        }
        return checker;
    }

    /**
     * lasPoint1のうち、lasPoint0の点から半径内にない点のみ抽出する
     */
    public static LASPoint[] selectForMargeByRadius(LASPoint[] lasPoint0, LASPoint[] lasPoint1, double radius) {
        // With no reference points, lasPoint1 itself is returned as it is.
        if (null == lasPoint0 || 0 == lasPoint0.length) {
            return lasPoint1;
        }
        // An empty or null lasPoint1 gives null, not an empty array.
        if (null == lasPoint1 || 0 == lasPoint1.length) {
            return null;
        }
        ArrayList<LASPoint> alList = new ArrayList<LASPoint>(lasPoint1.length);
        PointChecker pointChecker = createPointChecker(lasPoint0);
        int count = 0;
        for (int ii = 0; ii < lasPoint1.length; ii++) {
            // Only x and y are tested. A point is kept when no lasPoint0 point lies within the
            // radius of it on the plane.
            if (!pointChecker.isInCircle(lasPoint1[ii].x, lasPoint1[ii].y, radius)) {
                alList.add(lasPoint1[ii]);
                count++;
            }
        }
        Chk.wrt("LASPointUtil::mergeByRadius add count = " + Fmt.insertComma(count));
        // The result is null if every point was within the radius of a reference point.
        LASPoint[] lasPointAltArray = LASPointUtil.systemArraycopy(alList);
        return lasPointAltArray;
    }

    /**
     * The counter is cleared first, and its length sets the range of return numbers counted. With
     * length 5, return 3 goes to index 2, and returns 0 or 6 are ignored without a log.
     */
    static void getNumberOfPointsByReturn20(LASPoint[] lasPoint, long[] returnNumberCounter) {
        for (int ii = 0; ii < returnNumberCounter.length; ii++) {
            returnNumberCounter[ii] = 0;
        }
        for (int ii = 0; ii < lasPoint.length; ii++) {
            int returnNumber = lasPoint[ii].getReturnNumber();
            if (returnNumber <= 0 || returnNumber > returnNumberCounter.length) {
            } else {
                returnNumberCounter[returnNumber - 1]++;
            }
        }
    }

    /**
     * This works like getNumberOfPointsByReturn20, but out-of-range return numbers are logged one
     * by one.
     */
    static void getNumberOfPointsByReturn37(LASPoint[] lasPoint, long[] returnNumberCounter) {
        for (int ii = 0; ii < returnNumberCounter.length; ii++) {
            returnNumberCounter[ii] = 0;
        }

        for (int ii = 0; ii < lasPoint.length; ii++) {
            int returnNumber = lasPoint[ii].getReturnNumber();
            if (returnNumber <= 0 || returnNumber > returnNumberCounter.length) {
                // 0:undef 8-15:Reserved
                Chk.wrt("LASPointUtil::getNumberOfPointsByReturn37 returnNumber = " + returnNumber);
            } else {
                returnNumberCounter[returnNumber - 1]++;
            }
        }
    }

    /**
     * The array is reversed in place by swapping from both ends up to the middle. For example,
     * with 5 points the pairs (0,4) and (1,3) are swapped and index 2 stays. Null, or fewer than
     * two points, does nothing.
     */
    public static final void reverse(LASPoint[] array) {
        final int SWAP_TIME = 2;
        if (array == null || array.length < SWAP_TIME) {
            return;
        }
        int mid = array.length / SWAP_TIME;
        int lo = 0;
        int hi = array.length - 1;
        while (lo < mid) {
            LASPoint temp = array[lo];
            array[lo] = array[hi];
            array[hi] = temp;
            lo++;
            hi--;
        }
    }

    /**
     * A return number of 0 with a return count of 0 is accepted. Otherwise the return number must
     * not exceed the number of returns. For example, return 3 of 2 fails with a warning. A null
     * point throws.
     */
    public static final boolean checkReturnNumber(LASPoint lasPoint, String fileName, Reportable reportable) {
        int returnNumber = lasPoint.getReturnNumber();
        int numberOfReturns = lasPoint.getNumberOfReturns();

        if (returnNumber == 0 && numberOfReturns == 0) {
            return true;
        }

        if (returnNumber > numberOfReturns) {
            Chk.wrt("LASPointUtil::checkReturnNumber " + fileName + " return number = " + returnNumber + " > number of return = " + numberOfReturns);
            if (reportable != null) {
                reportable.report(Reportable.WARNING, fileName + " return number = " + returnNumber + " > number of return = " + numberOfReturns);
            }
            return false;
        }
        return true;
    }

    public static void reportClassification(LASPoint[] lasPoint, Reportable reportable) {
        // counter is indexed by the full unsigned class, 0..255, and counter2 folds classes modulo
        // 32, so classes 2 and 34 share counter2[2].
        int[] counter = new int[256];
        int[] counter2 = new int[32];
        byte classificationByte = 0;

        for (int ii = 0; ii < lasPoint.length; ii++) {

            classificationByte = lasPoint[ii].getClassification();
            int classification = Util.getUnsignedInt(classificationByte);

            counter[classification]++;
            counter2[classification % counter2.length]++;
        }
        for (int ii = 0; ii < counter.length; ii++) {
            if (counter[ii] > 0) {
                // The log line shows the folded counter2 value, so for classes above 31 it can
                // include other classes with the same low five bits. The report text below uses
                // the exact counter.
                Chk.wrt("LASPointUtil::reportClassification classification = " + ii + " counter = " + Fmt.insertComma(counter2[ii % counter2.length]));

                String str = "Classification = " + ii + " 点数 = " + Fmt.insertComma(counter[ii]);
                // The label is chosen by the class modulo 32, so class 34 gets the Ground label.
                // Classes 13 to 31 and their folds get no label.
                switch (ii % 32) {
                    case 0: //0:Created, never classified
                        str += " Created, Never Classified";
                        break;
                    case 1: //1:Unclassified
                        str += " Unclassified";
                        break;
                    case 2: //2:Ground
                        str += " Ground";
                        break;
                    case 3: //3:Low Vegetation
                        str += " Low Vegetation";
                        break;
                    case 4: //4:Medium Vegetation
                        str += " Medium Vegetation";
                        break;
                    case 5: //5:High Vegetation
                        str += " High Vegetation";
                        break;
                    case 6: //6:Building
                        str += " Building";
                        break;
                    case 7: //7:Low Point (Noise)
                        str += " Low Point (Noise)";
                        break;
                    case 8: //8:Model Key-Point (Mass Point)
                        str += " Model Key-Point (Mass Point)";
                        break;
                    case 9: //9:Water
                        str += " Water";
                        break;
                    case 10: //10:Reserved for ASPRS Definition
                        str += " Reserved for ASPRS Definition";
                        break;
                    case 11: //11:Reserved for ASPRS Definition
                        str += " Reserved for ASPRS Definition";
                        break;
                    case 12: //12:Overlap Points
                        str += " Overlap Points";
                        break;
                    case 13:   //13-31:Reserved for ASPRS Definition
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    default:
                        break;
                }

                // reportable must be non-null here, and one line is reported for each class that
                // occurs.
                reportable.report(Reportable.REPORT, str);
            }
        }
    }

    /**
     * LASPoint配列を中心点からの距離順に並び替えて返す
     */
    public static LASPoint[] sortFromNear(LASPoint[] lasPoint0, double x, double y, double z) {
        if (lasPoint0 == null) {
            return null;
        }

        Chk.wrt("LASPointUtil::sortFromNear start lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));
        // Zero or one point is returned as the same array, with no sorting.
        if (lasPoint0.length <= 1) {
            return lasPoint0;
        }

        SortDouble[] sortDouble = new SortDouble[lasPoint0.length];
        for (int ii = 0; ii < lasPoint0.length; ii++) {
            LASPoint lasPoint = lasPoint0[ii];
            double dx = lasPoint.x - x;
            double dy = lasPoint.y - y;
            double dz = lasPoint.z - z;
            // The squared distance gives the same order as the true distance, without a square
            // root.
            double dd = dx * dx + dy * dy + dz * dz;
            sortDouble[ii] = new SortDouble(dd, lasPoint);
        }

        // The wrappers are ordered by SortDouble's own comparison. Arrays.sort on objects is
        // stable, so points at equal distances keep their input order.
        Arrays.sort(sortDouble);

        LASPoint[] lasPoint1 = new LASPoint[sortDouble.length];
        for (int ii = 0; ii < sortDouble.length; ii++) {
            // The points are unwrapped in sorted order into a new array. The point objects are not
            // copied.
            lasPoint1[ii] = (LASPoint) sortDouble[ii].getObject();
        }
        Chk.wrt("LASPointUtil::sortFromNear end");
        return lasPoint1;
    }

    /**
     * 高さが最小値と最大値の間にある点群を抽出する
     */
    public static LASPoint[] getBetweenMinAndMaxElevation(LASPoint[] lasPoint0, double minValue, double maxValue) {
        if (lasPoint0 == null || lasPoint0.length == 0) {
            ErrorLog.println("LASPointUtil::getBetweenMinAndMaxElevation null lasPoint0");
            return null;
        }
        ArrayList<LASPoint> lasPointAltList = new ArrayList<LASPoint>(lasPoint0.length);
        for (int ii = 0; ii < lasPoint0.length; ii++) {
            double pz = lasPoint0[ii].getZ();
            // Both bounds are inclusive. If minValue is greater than maxValue, nothing matches and
            // the result is null.
            if (minValue <= pz && pz <= maxValue) {
                lasPointAltList.add(lasPoint0[ii]);
            }
        }
        if (lasPointAltList.isEmpty()) {
            Chk.wrt("LASPointUtil::getBetweenMinAndMaxElevation empty");
            return null;
        } else {
            // The matching points are shared with the input array, not copied.
            LASPoint[] lasPoint1 = systemArraycopy(lasPointAltList);
            Chk.wrt("LASPointUtil::getBetweenMinAndMaxElevation lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));
            Chk.wrt("LASPointUtil::getBetweenMinAndMaxElevation lasPoint1.length = " + Fmt.insertComma(lasPoint1.length));
            return lasPoint1;
        }
    }

    /**
     * 平均高さを拾う
     */
    public static double getAverageZ(LASPoint[] lasPoint) {
        if (lasPoint == null || lasPoint.length == 0) {
            ErrorLog.println("LASPointUtil::getAverageZ null lasPoint");
            // An empty input returns 0.0, which cannot be told apart from a real average height of
            // 0.
            return 0.0d;
        }
        if (lasPoint.length == 1) {
            return lasPoint[0].z;
        }
        double total = 0.0;
        for (int ii = 0; ii < lasPoint.length; ii++) {
            total += lasPoint[ii].z;
        }
        // The mean is the sum of z over the point count. For example, heights 10, 20 and 30 give
        // 20.
        total = total / lasPoint.length;
        return total;
    }

}
