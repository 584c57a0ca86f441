/*
 * Helpers for Point3c arrays: copying a list to an array, reversing in place, coloring points
 * along a hue ramp by their order, sorting by z, and rasterizing points into an image file with a
 * world file. saveToImageFile builds the pixel grid from the points' XY bounds snapped to the
 * pitch and fills the background. It then writes each point's color into its cell, flipping y so
 * that larger y lands on upper rows. Finally it writes the image and, on success, the world file.
 */
package ixdefen.geometry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 3次元座標・色配列・配列クラスです.
 */
public class Point3cUtil {
	/**
	 * Returns null, not an empty array, when the list is empty.
	 */
	public static Point3c[] systemArraycopy(ArrayList<Point3c> point3cList) {
		if (point3cList.isEmpty()) {
			return null;
		} else {
			Object[] object = point3cList.toArray();
			Point3c[] point3c  = new Point3c[object.length];
			System.arraycopy(object, 0, point3c, 0, object.length);
			return point3c;
		}
	}

	public static final void reverse(Point3c[] point3c) {
		if (point3c == null) {
			return;
		}
		int length = point3c.length;
		if (length <= 1) {
			return;
		}
		// Swaps pairs from both ends toward the middle, and with an odd length the middle element
		// stays in place; e.g. length 5 swaps (0,4) and (1,3).
		int half = length / 2;
		int leftIdx = 0;
		int rightIdx = length - 1;
		for (int jj = 0; jj < half; ++jj, --rightIdx, ++leftIdx) {
			Point3c temp = point3c[leftIdx];
			point3c[leftIdx] = point3c[rightIdx];
			point3c[rightIdx] = temp;
		}
	}

	public static Point3c[] createPoint3cOrder(Point3d[] point3d) {
		if (point3d == null || point3d.length == 0) {
			ErrorLog.println("Point3cUtil::createPoint3cOrder null point3d");
			return null;
		}

		double dtlng = point3d.length - 1;

		// 色付きDataPoint3cを作成
		Point3c[] point3c = new Point3c[point3d.length];
		for (int ii = 0; ii < point3d.length; ++ii) {
			// Hue falls linearly from 225 degrees for the first point to 0 for the last; e.g. with
			// 5 points the hues are 225, 168.75, 112.5, 56.25 and 0.
			double hue = 225.0 * (1.0 - ii / dtlng);
			double saturation = 1.0;
			double value = 1.0;
			int color = ColorUtil.hsv2rgbInt(hue, saturation, value);
			point3c[ii] = new Point3c(point3d[ii].x, point3d[ii].y, point3d[ii].z, color);
			if (ii % 100000 == 0) {
				Chk.wrt("Point3cUtil::createPoint3cOrder ii=" + ii + " hue=" + hue);
			}
		}
		return point3c;
	}

	public static boolean saveToImageFile(Point3c[] point3c, double pitch_meter, boolean strTrialFlag, File imgFile, Reportable reportable) {
		Chk.wrt("Point3cUtil::saveToImageFile point3c.length = " + Fmt.insertComma(point3c.length));
		Chk.wrt("Point3cUtil::saveToImageFile pitch = " + pitch_meter);
		// rect2d0 holds the raw XY bounds of the points. rect2d is a clone snapped outward to the
		// pitch by expandRoundXy, and it is the extent later passed to the world file.
		Rect2d rect2d0 = new Rect2d();
		rect2d0.expand(point3c);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d0.minX = " + rect2d0.minX);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d0.maxX = " + rect2d0.maxX);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d0.minY = " + rect2d0.minY);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d0.maxY = " + rect2d0.maxY);
		Rect2d rect2d = (Rect2d) rect2d0.clone();
		rect2d.expandRoundXy(pitch_meter, pitch_meter);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d1.minX = " + rect2d.minX);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d1.maxX = " + rect2d.maxX);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d1.minY = " + rect2d.minY);
		Chk.wrt("Point3cUtil::saveToImageFile rect2d1.maxY = " + rect2d.maxY);

		// The snapped bounds grow by half a pitch on each side; e.g. bounds 0..10 with pitch 1
		// become -0.5..10.5.
		double offset = pitch_meter / 2.0;
		Rect2d rectImg = new Rect2d(rect2d.minX-offset, rect2d.minY-offset, rect2d.maxX+offset, rect2d.maxY+offset);

		// The 1e-5 keeps a span such as 10.999999 from truncating one pixel short; in the example
		// above (11+1e-5)/1 gives 11 pixels.
		int sizeX = (int) ((rectImg.maxX - rectImg.minX + 1.0e-5) / pitch_meter);
		int sizeY = (int) ((rectImg.maxY - rectImg.minY + 1.0e-5) / pitch_meter);
		Chk.wrt("Point3cUtil::saveToImageFile sizeX = " + sizeX);
		Chk.wrt("Point3cUtil::saveToImageFile sizeY = " + sizeY);

		// Failures to create the image from this size are reported as warnings and make the method
		// return false.
		BufferedImage bufimg = null;
		try {
			bufimg = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		} catch (NegativeArraySizeException e) {
			Chk.wrt("Point3cUtil::saveToImageFile file size is too large for " + imgFile.getAbsolutePath());
			reportable.report(Reportable.WARNING, imgFile.getAbsoluteFile() + " 保存する画像のサイズ " + sizeX + " x " + sizeY + " が大きすぎます");
			return false;
		} catch (IllegalArgumentException e) {
			reportable.report(Reportable.WARNING, "保存する画像のサイズ " + sizeX + " x " + sizeY + " が大きすぎます");
			return false;
		}
		if (bufimg == null) {
			return false;
		}

		for (int xx = 0; xx < sizeX; ++xx) {
			for (int yy = 0; yy < sizeY; ++yy) {
				// 0x00ffffff is white RGB with zero alpha, so pixels that no point covers stay
				// transparent.
				int argb = 0xffffff;
				bufimg.setRGB(xx, yy, argb);
			}
		}

		for (int ii = 0; ii < point3c.length; ++ii) {
			// The pixel column and row come from truncating the offset from rectImg's minimum
			// divided by the pitch. Points that fall outside the grid are logged and skipped.
			int xx = (int) ((point3c[ii].x - rectImg.minX) / pitch_meter);
			int yy = (int) ((point3c[ii].y - rectImg.minY) / pitch_meter);
			if (!(xx >= 0 && sizeX > xx)) {
				Chk.wrt("Point3cUtil::saveToImageFile xx = " + xx);
				continue;
			}
			// Image rows grow downward, so the row is mirrored; e.g. with sizeY 11, yy=0 becomes
			// row 10.
			yy = sizeY - yy - 1;
			if (!(yy >= 0 && sizeY > yy)) {
				Chk.wrt("Point3cUtil::saveToImageFile yy = " + yy);
				continue;
			}
			// Alpha is set to 255 whatever alpha the point's color holds.
			int alpha = 255;
			int rColor = point3c[ii].getR();
			int gColor = point3c[ii].getG();
			int bColor = point3c[ii].getB();
			int argb = ColorUtil.calcARGB(alpha, rColor, gColor, bColor);
			bufimg.setRGB(xx, yy, argb);
		}

		ImageTrial.drawStringTrial(bufimg, strTrialFlag);

		// The format comes from the file extension. The world file is written only when
		// ImageIO.write returns true. The method returns true once the image has been built,
		// whether or not writing succeeded.
		boolean writeSuccessful = false;
		String ext = StringUtil.getExtension(imgFile.getName());
		try {
			if (ImageIO.write(bufimg, ext, imgFile)) {
				reportable.reportSave(imgFile, sizeX+"×"+sizeY);
				writeSuccessful = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		bufimg.flush();

		if (writeSuccessful) {
			TFWDataUtil.writeWorldFile(imgFile, rect2d, sizeX, sizeY, reportable);
		}
		return true;
	}

	/**
	 * Orders the points through SortDouble wrappers keyed on z and returns a new array. Arrays of
	 * length 0 or 1 are returned as the same instance.
	 */
	public static Point3c[] sortFromLowest(Point3c[] point3c) {
		if (point3c == null) {
			return null;
		}
		if (point3c.length <= 1) {
			return point3c;
		}
		SortDouble[] sortDouble = new SortDouble[point3c.length];
		for (int ii = 0; ii < point3c.length; ++ii) {
			sortDouble[ii] = new SortDouble(point3c[ii].z, point3c[ii]);
		}
		Arrays.sort(sortDouble);
		Point3c[] sortPoint3c = new Point3c[sortDouble.length];
		for (int ii = 0; ii < sortDouble.length; ++ii) {
			sortPoint3c[ii] = (Point3c) sortDouble[ii].getObject();
		}
		return sortPoint3c;
	}

	/**
	 * Handles null and short arrays the same way as sortFromLowest.
	 */
	public static Point3c[] sortFromHighest(Point3c[] point3c) {
		if (point3c == null) {
			return null;
		}
		if (point3c.length <= 1) {
			return point3c;
		}
		SortDouble[] sortDouble = new SortDouble[point3c.length];
		for (int ii = 0; ii < point3c.length; ++ii) {
			sortDouble[ii] = new SortDouble(point3c[ii].z, point3c[ii]);
		}
		Arrays.sort(sortDouble);
		Point3c[] sortPoint3c = new Point3c[sortDouble.length];
		// Reads the sorted wrappers from back to front, giving the reverse of sortFromLowest's
		// order.
		for (int ii = 0, jj = sortDouble.length - 1; ii < sortDouble.length; ii++, jj--) {
			sortPoint3c[ii] = (Point3c) sortDouble[jj].getObject();
		}
		return sortPoint3c;
	}
}
