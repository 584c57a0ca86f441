/*
 * Builds higher-level results from LEM files: elevation grids (RectGridXY), Point3s arrays for a
 * region, a colour image of one sheet's elevations, and a 3D bounding box. A grid can come from
 * one file or from the points of several files inside a region. The bounding box can span given
 * files or whole directory trees. Point extraction goes to LEMParseData, and sheet rectangles and
 * grid size come from LEMFileUtil. The image method reads the fixed-width text lines itself in the
 * same layout LEMParser uses. Stored elevation fields are tenths and are divided by 10 before use.
 */
package ixdefen.file.lem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
	LEMファイル群を読み込んで、目的に至る便利ユーティリティ
**/
public class LEMReadUtil
{
	/**
	 * Hue end points of the linear colour scale: the minimum of the range maps to hue 240 and the
	 * maximum to hue 0.
	 */
	private static final double DEGREE_MIN = 240.0;
	private static final double DEGREE_MAX = 0.0;
	/**
		LEMファイルを読み込んでRectGridXYを作る．<br>
		@param fileLem LEMファイル
		@param isWaterring 海に相当する点をノイズと判定して真値にするか否か
		@param useWatering 上記が真のとき海を補完する際、海が点でないと判定しうるか否か（より海らしさを重視するか否か）
		@param isClearing 黒く塗る点を取り除くか否か
		@param waterringAltitudeMin 上記判定最小高度
		@param waterringAltitudeMax 上記判定最大高度
		@param reportable メッセージを出す先
		@return RectGridXYクラス
	**/
	public static RectGridXY readLemFileToRectGridXY(File fileLem, boolean isWaterring, boolean useWatering, 
		boolean isClearing, double waterringAltitudeMin, double waterringAltitudeMax, Reportable reportable)
	{
		// The grid covers the whole sheet rectangle at the file's grid size and is built from
		// every point LEMParseData returns; a null at any step gives null.
		Point3s[] sets = LEMParseData.readLemFileToPoint3s(fileLem, isWaterring, useWatering, isClearing, waterringAltitudeMin, waterringAltitudeMax, reportable);
		if (sets == null) {
			Chk.wrt("LEMReadUtil::readLemFileToRectGridXY null point3s");
			return null;
		}
		//
		Rect2d rect2dSheet = LEMFileUtil.getSheetRect(fileLem, reportable);
		if (rect2dSheet == null) {
			return null;
		}
		double m = LEMFileUtil.getGridSize(fileLem);
		RectGridXY rectGridXY = RectGridXY.createRectGridXY(sets, rect2dSheet, m);
		if (rectGridXY == null) {
			Chk.wrt("LEMReadUtil::readLemFileToRectGridXY null rectGridXY");
			return null;
		}
		return rectGridXY;
	}
	/**
		readLemFileToRectGridXY（上記）の拡張．<br>
		@param rect2dRegionXY 領域指定
		@param aryFileLem LEMファイル群
		@param isWaterring 海に相当する点をノイズと判定して真値にするか否か
		@param useWatering 上記が真のとき海を補完する際、海が点でないと判定しうるか否か（より海らしさを重視するか否か）
		@param isClearPoint 黒く塗る点を取り除くか否か
		@param waterringAltitudeMin 上記判定最小高度
		@param waterringAltitudeMax 上記判定最大高度
		@param reportable メッセージを出す先
		@return RectGridXYクラス
	**/
	public static RectGridXY readLemFileToRectGridXY(Rect2d rect2dRegionXY, File[] aryFileLem, boolean isWaterring, boolean useWatering, 
		boolean isClearPoint, double waterringAltitudeMin, double waterringAltitudeMax, Reportable reportable)
	{
		// Only points inside the region are gathered, but the grid spans the rectangle derived
		// from all given files, with the grid size taken from the first file, so the files are
		// expected to share one grid size.
		Point3s[] points = readLemFileToPoint3d(rect2dRegionXY, aryFileLem, isWaterring, useWatering, isClearPoint, waterringAltitudeMin, waterringAltitudeMax, reportable);
		if (points == null) {
			Chk.wrt("LEMReadUtil::readLemFileToRectGridXY null point3s");
			// A null here also covers a region that touches none of the files; for a single file
			// the trace names it.
			if (aryFileLem.length == 1) {
				Chk.wrt("LEMReadUtil::readLemFileToRectGridXY null for " + aryFileLem[0].getAbsolutePath());
			}
			return null;
		}
		//
		Rect2d rect2dSheet = LEMFileUtil.getSheetRect(aryFileLem, reportable);
		if (rect2dSheet == null) {
			return null;
		}
		double m = LEMFileUtil.getGridSize(aryFileLem[0]);
		RectGridXY rectGridXY = RectGridXY.createRectGridXY(points, rect2dSheet, m);
		if (rectGridXY == null) {
			Chk.wrt("LEMReadUtil::readLemFileToRectGridXY null rectGridXY");
			return null;
		}
		return rectGridXY;
	}
	/**
		指定Rect2dに包含されるpointをlemファイル群から取得してPoint3s配列として返す．<br>
		@param rect2dForSelect 領域指定
		@param aryFileLem LEMファイル群
		@param isWaterring 海に相当する点をノイズと判定して真値にするか否か
		@param useWatering 上記が真のとき海を補完する際、海が点でないと判定しうるか否か（より海らしさを重視するか否か）
		@param isClearPoint 黒く塗る点を取り除くか否か
		@param waterringAltitudeMin 上記判定最小高度
		@param waterringAltitudeMax 上記判定最大高度
		@param reportable メッセージを出す先
		@return Point3s配列  点が無いときはnull
	**/
	public static Point3s[] readLemFileToPoint3d(Rect2d rect2dForSelect, File[] aryFileLem, boolean isWaterring, boolean useWatering, 
		boolean isClearPoint, double waterringAltitudeMin, double waterringAltitudeMax, Reportable reportable)
	{
		// Files whose sheet rectangle cannot be read, or does not intersect the region, are
		// skipped without being parsed.
		ArrayList<Point3s> points = new ArrayList<Point3s>(100000);
		for (int ii=0; ii<aryFileLem.length; ++ii) {
			Rect2d rect2d = LEMFileUtil.getSheetRect(aryFileLem[ii], reportable);
			if (rect2d != null) {
				if (rect2d.isIntersect(rect2dForSelect)) {
					Point3s[] array = LEMParseData.readLemFileToPoint3s(aryFileLem[ii], isWaterring, useWatering, isClearPoint, waterringAltitudeMin, waterringAltitudeMax, reportable);
					if (array != null) {
						int count = 0;
						for (int ix=0; ix<array.length; ++ix) {
							Point3s point = array[ix];
							// Bounds are inclusive on every side, so a point lying exactly on the
							// region edge is kept.
							if (rect2dForSelect.minX <= point.x && point.x <= rect2dForSelect.maxX) {
								if (rect2dForSelect.minY <= point.y && point.y <= rect2dForSelect.maxY) {
									points.add(point);
									++count;
								}
							}
						} // for ix
						// The count is per file and is reported once that file's filter pass ends.
						if (reportable != null) {
							reportable.reportOpen(aryFileLem[ii], "点数=" + Fmt.insertComma(count));
						}
					}
				}
			}
		}
		if (points.isEmpty()) {
			return null;
		}
		//
		Object[] object = points.toArray();
		Point3s[] arrayPoints = new Point3s[object.length];
		System.arraycopy(object, 0, arrayPoints, 0, object.length);
		return arrayPoints;
	}
	/**
		LEMの標高を色で表したBufferedImage<br>
		@param fileLem LEMファイル
		@param saturationValue 彩度
		@param saturationAltitudeType 色分けの種類
		@param saturationAltitudeMin 色分けのレンジ高度最小値
		@param saturationAltitudeMax 色分けのレンジ高度最大値
		@param reportable
		@return BufferedImage
	**/
	public static BufferedImage readLemFileToBufferedImage(File fileLem, double saturationValue, int saturationAltitudeType, 
		double saturationAltitudeMin, double saturationAltitudeMax, Reportable reportable)
	{
		Chk.wrt("LEMReadutil::readLemFileToBufferedImage fileLem " + fileLem.getAbsolutePath());
		Chk.wrt("LEMReadutil::readLemFileToBufferedImage saturationValue=" + saturationValue);
		Chk.wrt("LEMReadutil::readLemFileToBufferedImage saturationAltitudeType=" + saturationAltitudeType);
		Chk.wrt("LEMReadutil::readLemFileToBufferedImage saturationAltitudeMin=" + saturationAltitudeMin);
		Chk.wrt("LEMReadutil::readLemFileToBufferedImage saturationAltitudeMax=" + saturationAltitudeMax);
		// The image is countEW by countSN pixels, one pixel per grid point.
		LEMCsvReader lemCsvReader = LEMCsvReader.readCsvFile(fileLem, reportable);
		if (lemCsvReader == null) {
			return null;
		}
		int countEW = lemCsvReader.getCountEW();
		int countSN = lemCsvReader.getCountSN();
		int countRecordFlag1 = lemCsvReader.getCountRecordFlag1();
		boolean[] recordFlag = lemCsvReader.getRecordFlag();
		String nameSheet = LEMFileUtil.getSheetName(fileLem);
		Rect2d rect2dXy = lemCsvReader.getRect2dXy();
		if (nameSheet == null || rect2dXy == null) {
			Chk.wrt("LEMReadutil::readLemFileToBufferedImage null nameSheet");
			return null;
		}
		//
		double m = LEMFileUtil.getGridSize(fileLem);
		int xx = 0;
		int yy = 0;
		int maxx = countEW;
		int maxy = countSN;
		BufferedImage bImg = new BufferedImage(maxx, maxy, BufferedImage.TYPE_INT_RGB);
		BufferedReader br = null;
		Color cBack = Color.LIGHT_GRAY;
		int rgbBack = ColorUtil.calcRGB(245,245,245);
		// 背景色（欠損点が無ければそのままの色）
		for (yy=0; yy<maxy; yy++) {
			for (xx=0; xx<maxx; ++xx) {
				bImg.setRGB(xx, yy, rgbBack);
			}
		}
		//
		double saturationRange = saturationAltitudeMax - saturationAltitudeMin;
		//
		Color cNoDataColor = Color.DARK_GRAY;
		int rgbNoData = ColorUtil.calcRGB(235,235,235);
		try {
			FileReader fr = new FileReader(fileLem);
			br = new BufferedReader(fr); 
			String line;
			// 最後の一行はEOF
			for (yy=0; yy<maxy; yy++) {
				line = br.readLine();
				if (line == null) {
					break;
				}
				int lineLength = line.length();
				// The pixel row is the 1-based row number in characters 6 to 9 minus one, not the
				// loop index.
				String str = line.substring(6, 10);
				int intS = StringUtil.parseInt(str);
				int rowSN = intS-1;
				int iTerm = 10;
				for (xx=0; xx<maxx; ++xx) {
					int iH = iTerm + 5;  // 1points  5文字 Hyoukatensuu
					// A line shorter than its fields returns null and discards the partly drawn
					// image.
					if (iH > lineLength) {
						ErrorLog.println("LEMReadUtil::readLemFileToBufferedImage term=" + iH + " length=" + lineLength + " xx=" + xx);
						return null;
					}
					String str3 = line.substring(iTerm, iH);
					// -1111, -9999, -8888 は背景色のまま
					if (str3.compareTo("-1111") != 0 && str3.compareTo("-9999") != 0
						&& str3.compareTo("-8888") != 0) {
						double elev = StringUtil.parseDouble(str3) / 10.0;
						// Type 3 uses fixed elevation bands; every other type uses the linear hue
						// scale between the given minimum and maximum.
						switch (saturationAltitudeType) {
							case 3:
							{
								int color;
								// Bands are tested from the top down, so each value takes the
								// first lower bound it reaches; values above 51.0 or below -149.0
								// get the no-data grey 235.
								if (elev > 51.0) {
									color = rgbNoData;
								}
								else if (elev >= 25.0) {
									color = 0xff800000;//maroon;
								}
								else if (elev >= 20.0) {
									color = 0xffff0000;//red;
								}
								else if (elev >= 10.0) {
									color = 0xffc080ff;
								}
								else if (elev >= 3.0) {
									color = 0xffff50ff;
								}
								else if (elev >= 2.0) {
									color = 0xffff7f00;
								}
								else if (elev >= 1.0) {
									color = 0xffffd760;
								}
								else if (elev >= 0.5) {
									color = 0xffffff00;//yellow;
								}
								else if (elev >= -0.5) {
									color = 0xffffffff;//white;
								}
								else if (elev >= -1.0) {
									color = 0xffedffd0;
								}
								else if (elev >= -2.0) {
									color = 0xff70ffb7;
								}
								else if (elev >= -3.0) {
									color = 0xff50ffff;
								}
								else if (elev >= -10.0) {
									color = 0xff0095e0;
								}
								else if (elev >= -100.0) {
									color = 0xff0034bf;
								}
								else if (elev >= -149.0) {
									color = 0xff000080;//navy;
								}
								else {
									color = rgbNoData;
								}
								bImg.setRGB(xx, rowSN, color);
							}
							break;
							default:
								// Example: min 0, max 100 and elev 25 give percent 0.25 and hue
								// 240 - 240*0.25 = 180, drawn with the given saturation and full
								// value.
								if (saturationAltitudeMin <= elev && elev <= saturationAltitudeMax) {
									double percent = (elev - saturationAltitudeMin) / saturationRange;
									double degree = DEGREE_MIN - ((DEGREE_MIN - DEGREE_MAX) * (float) percent);
									int rgb = ColorUtil.hsv2rgbInt(degree, saturationValue, 1.0);
									bImg.setRGB(xx, rowSN, rgb);
								}
								else if (elev <= saturationAltitudeMin) {
									bImg.setRGB(xx, rowSN, rgbNoData);
								}
								else {
									bImg.setRGB(xx, rowSN, rgbNoData);
								}
							break;
						}
					} 
					iTerm = iH;
				} // for xx
			} // for yy
		}
		catch(IOException ioe) {
			// On a read failure the image is still returned with whatever was drawn up to that
			// point.
			ErrorLog.println("LEMReadUtil::readLemForPoint IOException");
			try {
				if (br != null) {
					br.close();
				}
			}
			catch(IOException eee){}
		}
		finally {
			try {
				if (br != null) {
					br.close();
				}
			}
			catch(IOException eee){}
		}
		return bImg;
	}
/**********************************************************************/
/*	LEMファイル群またはディレクトリツリーから、その境界矩形を返す.
*/
public static Rect3d getBoundaryBox(File[] fileLemFilesOrTreeDir, Reportable reportable)
{
	// A null array, which listFiles gives for a directory it cannot read, or an empty array yields
	// null.
	if (fileLemFilesOrTreeDir == null) {
		return null;
	}
	if (fileLemFilesOrTreeDir.length == 0) {
		return null;
	}
	Rect3d rect3dAll = new Rect3d();
	for (int ii=0; ii<fileLemFilesOrTreeDir.length; ++ii) {
		// Only regular files with a .lem extension contribute; directories are walked recursively
		// and other entries are ignored.
		if (fileLemFilesOrTreeDir[ii].isFile()) {
			if (StringUtil.isSameExtension(fileLemFilesOrTreeDir[ii].getName(), ".lem")) {
				Rect3d rect3d = LEMParseData.getBoundingBox(fileLemFilesOrTreeDir[ii], reportable);
				if (rect3d != null) {
					rect3dAll.expand(rect3d);
				}
			}
		}
		else if (fileLemFilesOrTreeDir[ii].isDirectory()) {
			Rect3d rect3d = getBoundaryBox(fileLemFilesOrTreeDir[ii].listFiles(), reportable);
			if (rect3d != null) {
				rect3dAll.expand(rect3d);
			}
		}
	}
	//
	// Rect3dのvalidを戻すに足るデータが無かったか？
	if (rect3dAll.isValid() == false) {
		Chk.wrt("LEMReadUtil::getBoundaryBox return null");
		return null;
	}
	return rect3dAll;
}
/**********************************************************************/
public static double getElevationFromString(String sElev)
{
	// Same tenths scaling as the readers: "01234" becomes 123.4.
	return StringUtil.parseDouble(sElev) / 10.0;
}
/**********************************************************************/
}
