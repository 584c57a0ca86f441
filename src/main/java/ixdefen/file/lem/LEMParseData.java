/*
 * Collects LEM points as Point2s whose source is the raw elevation string, and can then convert
 * them into Point3s with elevations. LEMParser calls processPoint for every point during
 * readLemFile. The static helpers create a fresh collector per file, filter points by their -8888
 * and -9999 codes, and combine the sheet rectangle with land elevations into a bounding box.
 */
package ixdefen.file.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Reportable;

/**
 * LEMファイルの点を、標高の文字列を元データとするPoint2sとして集める
 */
public class LEMParseData implements LEMParsable {

	/** 読み込んだ点 */
	private ArrayList<Point2s> pointList = new ArrayList<Point2s>(10000);

	@Override
	public void processPoint(double x, double y, String code) {
		// The code string is kept as the point's source so that the later conversion can tell land
		// points from coded points.
		pointList.add(new Point2s(x, y, code));
	}

	/**
	 * LEMファイルを読む
	 * @return 失敗したらfalse
	 */
	public boolean readLemFile(File fileLem, Reportable reportable) {
		// Only a negative parser result counts as failure, so a read that finds zero points still
		// returns true.
		return new LEMParser().readLemFile(fileLem, this, reportable) >= 0;
	}

	/**
	 * 読み込んだ点。ない場合はnull
	 */
	public Point2s[] getPoint2s() {
		if (pointList.isEmpty()) {
			return null;
		}
		// A new array is built on every call. Calling readLemFile again on the same instance adds
		// to the existing points rather than replacing them.
		return pointList.toArray(new Point2s[pointList.size()]);
	}

	/**
	 * LEMファイルの点を標高付きの点にする。元データは標高の文字列(コード)
	 * @param fileLem LEMファイル
	 * @param doLand 標高のある点を含めるか
	 * @param do8888 -8888の点を含めるか
	 * @param do9999 -9999の点を含めるか
	 * @param z8888 -8888の点の標高
	 * @param z9999 -9999の点の標高
	 * @param reportable メッセージを出す先
	 * @return 点がない、または読めないときnull
	 */
	public static Point3s[] readLemFileToPoint3s(File fileLem, boolean doLand, boolean do8888, boolean do9999,
			double z8888, double z9999, Reportable reportable) {
		// A fresh collector per call keeps points from different files apart.
		LEMParseData parseData = new LEMParseData();
		if (parseData.readLemFile(fileLem, reportable) == false) {
			return null;
		}
		ArrayList<Point3s> list = new ArrayList<Point3s>(parseData.pointList.size());
		for (Point2s point : parseData.pointList) {
			String code = (String)point.getSource();
			// Codes are matched as exact strings against LEMFileUtil's constants, and anything
			// that does not match goes to the land branch.
			if (code.equals(LEMFileUtil.STRING_8888_FLOOD)) {
				if (do8888) {
					// Flood and water points get the caller's fixed z instead of a parsed
					// elevation, and the code stays attached as the source.
					list.add(new Point3s(point.x, point.y, z8888, code));
				}
			} else if (code.equals(LEMFileUtil.STRING_9999_WATER)) {
				if (do9999) {
					list.add(new Point3s(point.x, point.y, z9999, code));
				}
			} else if (doLand) {
				// Any other string is treated as an elevation and converted by LEMReadUtil.
				list.add(new Point3s(point.x, point.y, LEMReadUtil.getElevationFromString(code), code));
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point3s[list.size()]);
	}

	/**
	 * LEMファイルの範囲。XYは図郭、Zは標高のある点の範囲
	 * @return 図郭が分からないときnull
	 */
	public static Rect3d getBoundingBox(File fileLem, Reportable reportable) {
		Rect2d rect2d = LEMFileUtil.getSheetRect(fileLem, reportable);
		if (rect2d == null) {
			return null;
		}
		Rect3d rect3d = new Rect3d();
		// The sheet rectangle sets the XY extent even when no point has an elevation.
		rect3d.expand(rect2d);
		// Only land points are requested, so the -8888 and -9999 placeholder heights never widen
		// the Z range.
		Point3s[] points = readLemFileToPoint3s(fileLem, true, false, false, 0.0, 0.0, reportable);
		if (points != null) {
			for (int i = 0; i < points.length; i++) {
				rect3d.expand(points[i].x, points[i].y, points[i].z, true);
			}
		}
		return rect3d;
	}
}
