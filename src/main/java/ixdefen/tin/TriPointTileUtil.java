/*
 * Works with TriPointTile triangle collections: it measures how much of a 2D polyline lies inside
 * the triangles, loads triangle text files into tiles, filters and merges triangles, pulls out the
 * outside or inside parts of a polyline, and extends a TIN outward with a fixed-elevation ring.
 * The file readers share one pattern: list or take the files, parse each through TINTxtReader,
 * keep the matching triangles in one list, copy that list to an array, and build a new
 * TriPointTile sized to the count. The polyline methods first call processTo3DSingle on the tile
 * and then test the midpoint of each resulting segment with isInTriangle. The kept segments are
 * linked in a NetWork, and getNetPath turns them into paths that are oriented and given z from the
 * input. Every method is static, and the only state written outside the result is the progress
 * fields of a MeasurableAction.
 */
package ixdefen.tin;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtilFile;

import org.jogamp.vecmath.Point3d;

/**
 * A holder of static helpers only; it declares no fields, so calls do not depend on each other's
 * order.
 */
public class TriPointTileUtil {

	// return double[0] = lengthIn double[1] = lengthOut
	public static double[] getInsideOutsideLength(int coordN, double[] x, double[] y, TriPointTile[] triPointTile, CheckInfo checkInfo) {
		// Adds up the inside length from each non-null tile through the single-tile overload; a
		// tile whose overload returns null adds nothing. The outside length is not summed per tile
		// but is taken as the input's total 2D length minus the summed inside length.
		double lengthIn = 0.0;
		for (int i=0 ; i < triPointTile.length ; i++) {
			if(triPointTile[i] == null) continue;
			double[] lengthIn2 = getInsideOutsideLength(coordN, x, y, triPointTile[i], checkInfo);
			if(lengthIn2 == null) continue;
			lengthIn += lengthIn2[0];
		}

		// 全長
		double lengthAll = 0.0;
		// Adds the 2D lengths of the coordN-1 consecutive segments; with coordN of 0 or 1 the loop
		// does not run and the total is 0. Example: (0,0),(3,4),(3,10) gives 5 + 6 = 11.
		for(int i1=0, i2=1 ; i2 < coordN ; i1++,i2++) {
			double dx = x[i2] - x[i1];
			double dy = y[i2] - y[i1];
			lengthAll += Math.sqrt(dx*dx + dy*dy);
		}

		// A sum of inside lengths above the total gives a negative outside length; it is reported
		// only below -0.001 and is then clamped to 0 in every case. Example: total 11 and inside
		// 11.0004 give -0.0004, which silently becomes 0.
		double lengthOut = lengthAll - lengthIn;
		if(lengthOut < 0.0) {
			if(lengthOut < -0.001) Chk.wrt("TriPointTileUtil::getInsideOutsideLength negative lengthOut=" + lengthOut );
			lengthOut = 0.0;
		}
		return new double[]{lengthIn, lengthOut};
	}


	/**
	 * Works on the polyline returned by processTo3DSingle rather than on the raw input; a null
	 * result or one with fewer than 2 vertices makes the method return null. In the returned pair,
	 * index 0 holds the inside length and index 1 the outside length, and together they add up to
	 * the processed polyline's length.
	 */
	public static double[] getInsideOutsideLength(int coordN, double[] x, double[] y, TriPointTile triPointTile, CheckInfo checkInfo) {
		double lengthIn = 0.0;
		double lengthOut = 0.0;
		Polyline3d polyline3d = triPointTile.processTo3DSingle(coordN, x, y, null);
		if(polyline3d == null) {
			Chk.wrt("TriPointTileUtil::getInsideOutsideLength null polyline3d");
			return null;
		}
		int nn = polyline3d.size();
		if(nn < 2) return null;

		double[] x2 = polyline3d.getX();
		double[] y2 = polyline3d.getY();
		double[] z2 = polyline3d.getZ();

		// triPointTileにすべて含まれるか？
		boolean []isInTriPointTile = new boolean[nn];
		// Flags each processed vertex that lies in a triangle of the tile; the segment loop below
		// reads these flags by index.
		for(int i = 0 ; i < nn ; i++) {
			if(triPointTile.isInTriangle(x2[i], y2[i])) isInTriPointTile[i] = true;
		}

		// 全長
		double lengthAll = 0.0;
		for(int i1=0, i2=1 ; i2 < nn ; i1++,i2++) {
			double dx = x2[i2] - x2[i1];
			double dy = y2[i2] - y2[i1];
			double length = Math.sqrt(dx*dx + dy*dy);
			// A segment counts as inside only when both of its ends and its midpoint are in
			// triangles. The midpoint test catches a segment whose ends are inside but which
			// crosses a gap or notch between them; such a segment goes to lengthOut.
			if(isInTriPointTile[i1] && isInTriPointTile[i2]) {
				// 中点が領域に含まれるか
				double x3 = (x2[i1] + x2[i2]) * 0.5;
				double y3 = (y2[i1] + y2[i2]) * 0.5;
				if(triPointTile.isInTriangle(x3, y3)) {
					lengthIn += length;

					// When a CheckInfo is given, each inside segment records its midpoint, with z
					// averaged from its two ends, under its start index i1.
					if(checkInfo != null) {
						double z3 = (z2[i1] + z2[i2]) * 0.5;
						Point3d point0 = new Point3d(x3, y3, z3);
						checkInfo.addInfo(i1, "TriPointTileUtil::getInsideOutsideLength coordN=" + coordN + " tmpN=" + nn + " ii=" + i1, point0, point0);
					}
				}else {
					lengthOut += length;
				}
			}else {
				lengthOut += length;
			}
			// lengthAll feeds only the consistency check below; it does not change the returned
			// values.
			lengthAll += length;
		}

		// 確認
		double lengthAll0 =0.0;		// original polyline
		// Measures the raw input polyline again so it can be compared with the processed one. A
		// gap above 0.001 is only reported, and the returned lengths still come from the processed
		// vertices.
		for(int i1=0, i2=1 ; i2 < coordN ; i1++,i2++) {
			double dx = x[i2] - x[i1];
			double dy = y[i2] - y[i1];
			lengthAll0 += Math.sqrt(dx*dx + dy*dy);
		}
		if(Math.abs(lengthAll0 - lengthAll) > 0.001 ) Chk.wrt("TriPointTileUtil::getInsideOutsideLength diff=" + (lengthAll - lengthAll0));

		return new double[]{lengthIn, lengthOut};
	}

	// 背景点群を読む
	public static TriPointTile readTinTxt(File fileIn, MeasurableAction measurableAction, Reportable rep) {
		// Lists the text files under fileIn, parses each into a tile, and merges the tiles that
		// parsed into one tile through createMerged. A file that yields null is skipped.
		// Cancelling returns null and discards the tiles read so far.
		File[] fileTxtArray = TXTFileUtil.listupTxtFiles(fileIn, rep);
		if(fileTxtArray == null) return null;

		ArrayList<TriPointTile> triPointTileList = new ArrayList<> (fileTxtArray.length);
		// The progress total is set once. Before each file is parsed, the current count gets its
		// zero-based index and the label its 1-based position, e.g. "3 / 10 name.txt".
		if(measurableAction != null) measurableAction.measureCountAll = fileTxtArray.length;

		for(int i=0 ; i < fileTxtArray.length ; i++) {
			if(measurableAction != null) {
				measurableAction.measureCountCurrent = i;
				measurableAction.measureString1 = (i+1) + " / " + fileTxtArray.length + " " + fileTxtArray[i].getName();
			}
			TriPointTile triPointTile = TINTxtReader.createTriPointTile(fileTxtArray[i], rep);
			if(triPointTile != null) triPointTileList.add(triPointTile);

			// Cancellation is checked only after a file has been parsed, so the file in progress
			// is always finished first.
			if(measurableAction != null && measurableAction.isCanceled()) {
				return null;
			}
		}
		// The list goes to createMerged even when no file parsed and the list is empty.
		return TriPointTile.createMerged(triPointTileList);
	}

	public static TriPointTile [] readTinTxtEach(File fileIn, MeasurableAction measurableAction, Reportable rep) {
		// Uses the same loop as readTinTxt but keeps one tile per file and tags each tile with its
		// source file through setTemporary. It returns null when nothing parsed or when the action
		// is cancelled.
		File[] fileTxtArray = TXTFileUtil.listupTxtFiles(fileIn, rep);
		if(fileTxtArray == null) return null;

		ArrayList<TriPointTile> triPointTileList = new ArrayList<> (fileTxtArray.length);
		if(measurableAction != null) measurableAction.measureCountAll = fileTxtArray.length;

		for(int i=0 ; i < fileTxtArray.length ; i++) {
			if(measurableAction != null) {
				measurableAction.measureCountCurrent = i;
				measurableAction.measureString1 = (i+1) + " / " + fileTxtArray.length + " " + fileTxtArray[i].getName();
			}
			TriPointTile triPointTile = TINTxtReader.createTriPointTile(fileTxtArray[i], rep);
			if(triPointTile != null) {
				triPointTile.setTemporary(fileTxtArray[i]);
				triPointTileList.add(triPointTile);
			}

			if(measurableAction != null && measurableAction.isCanceled()) {
				return null;
			}
		}
		// An empty result becomes null rather than a zero-length array, which matches the null
		// that systemArraycopy returns for an empty list.
		if(triPointTileList.isEmpty()) return null;

		return TriPointTileUtil.systemArraycopy(triPointTileList);
	}

	/**
	 * Converts the list into a typed array in list order; the array holds the same tile
	 * references. A null or empty list gives null.
	 */
	public static TriPointTile [] systemArraycopy(ArrayList<TriPointTile> triPointTileList) {
		if(triPointTileList == null) return null;
		if(triPointTileList.isEmpty()) return null;

		// The no-argument toArray returns Object[], so its elements are copied into a
		// TriPointTile[] with System.arraycopy.
		Object[] obj = triPointTileList.toArray();
		TriPointTile[] triPointTile = new TriPointTile[obj.length];
		System.arraycopy(obj, 0, triPointTile, 0, obj.length);
		return triPointTile;
	}

	public static TriPointTile readTinTxtInRectangle(File fileIn, boolean isSelectIn, Rect2d rectangle, MeasurableAction measurableAction, Component component, Reportable rep) {
		// With isSelectIn, SheetUtilFile.selectFileInRectangle narrows the listed files and a null
		// selection ends the call with null; otherwise every listed file is read. From each file,
		// only the triangles that getInRectangle reports for the rectangle's bounds are gathered
		// into one tile. The result is null when no file is listed, no triangle matches, or the
		// action is cancelled.
		File[] fileOpenTinTxt0 = TXTFileUtil.listupTxtFiles(fileIn, rep);
		if(fileOpenTinTxt0 == null) return null;

		File[] fileOpenTinTxt1;
		if(isSelectIn) {
			fileOpenTinTxt1 = SheetUtilFile.selectFileInRectangle(fileOpenTinTxt0, rectangle);
			if(fileOpenTinTxt1 == null) {
				Chk.wrt("TriPointTileUtil::readTinTxtInRectangle fileOpenTinTxt1 is null");
				return null;
			}
		}else {
			fileOpenTinTxt1 = fileOpenTinTxt0;
		}

		// The large initial capacity reserves room for the triangles gathered from all files.
		ArrayList<TriPoint> arrayList = new ArrayList<> (10000000);
		if(measurableAction != null) measurableAction.measureCountAll = fileOpenTinTxt1.length;

		for(int i=0 ; i < fileOpenTinTxt1.length ; i++) {
			String label1 = (i+1) + " / " + fileOpenTinTxt1.length + " " + fileOpenTinTxt1[i].getName();
			if(measurableAction != null) {
				measurableAction.measureCountCurrent = i;
				measurableAction.measureString1 = label1;
			}

			TriPointTile triPointTile = TINTxtReader.createTriPointTile(fileOpenTinTxt1[i], component, label1, rep);
			if(triPointTile != null) {
				ArrayList<TriPoint> arrayList0 = new ArrayList<> (1000000);
				// getInRectangle fills the fresh per-file list and returns its count, and only a
				// positive count appends it to the combined list. Allocating the list per file
				// keeps one file's matches from being added again for the next file.
				if(triPointTile.getInRectangle(rectangle.minX, rectangle.minY, rectangle.maxX, rectangle.maxY, arrayList0) > 0) arrayList.addAll(arrayList0);
			}

			// Requests a collection after each file so that the parsed tile, which is no longer
			// referenced, can be reclaimed before the next file is read.
			System.gc();
			if(measurableAction != null && measurableAction.isCanceled()) {
				return null;
			}
		}

		if(arrayList.isEmpty()) return null;
		Object[] triPointArrayi = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArrayi.length];
		System.arraycopy(triPointArrayi, 0, triPoint, 0, triPointArrayi.length);
		Chk.wrt("TriPointTileUtil::readTinTxtInRectangle triPoint.length = " + Fmt.insertComma(triPoint.length));

		// The tile is bounded by its own clone of the requested rectangle rather than by the
		// extent of the gathered triangles.
		TriPointTile triPointTile = new TriPointTile((Rect2d)rectangle.clone(), triPoint.length);
		for (int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPoint(triPoint[i]);
		}
		System.gc();

		return triPointTile;
	}

	/**
	 * Does the same rectangle gathering for an explicit file list, with no progress reporting or
	 * cancellation, and uses the array form of getInRectangle. The rectangle must be non-null
	 * because its bounds are read before any file is opened.
	 */
	public static TriPointTile readTinTxtInRectangle(File []fileOpenTinTxt1, Rect2d rectangle, Component component, Reportable rep) {
		if(fileOpenTinTxt1 == null) return null;
		double minX = rectangle.minX;
		double minY = rectangle.minY;
		double maxX = rectangle.maxX;
		double maxY = rectangle.maxY;

		ArrayList<TriPoint> arrayList = new ArrayList<> (10000000);
		for(int i=0 ; i < fileOpenTinTxt1.length ; i++) {
			String label1 = (i+1) + " / " + fileOpenTinTxt1.length + " " + fileOpenTinTxt1[i].getName();

			TriPointTile triPointTile = TINTxtReader.createTriPointTile(fileOpenTinTxt1[i], component, label1, rep);
			if(triPointTile != null) {
				TriPoint []triPointArray = triPointTile.getInRectangle(rectangle);
				if(triPointArray != null) {
					for(int ii=0 ; ii < triPointArray.length ; ii++) {
						arrayList.add(triPointArray[ii]);
					}
				}
			}
			System.gc();
		}

		if(arrayList.isEmpty()) return null;
		Object[] triPointArrayi = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArrayi.length];
		System.arraycopy(triPointArrayi, 0, triPoint, 0, triPointArrayi.length);

		TriPointTile triPointTile = new TriPointTile((Rect2d)rectangle.clone(), triPoint.length);
		for (int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPoint(triPoint[i]);
		}
		System.gc();

		return triPointTile;
	}

	/**
	 * Parses each file straight into a TriPoint array, passing true to createTriPointArray, and
	 * keeps the triangles that TriPointUtil.getTriPointInCircle returns. The tile is bounded by
	 * the square around the circle; for example, centre (100,50) and radius 10 give
	 * (90,40)-(110,60).
	 */
	public static TriPointTile readTinTxtInCircle(File []fileOpenTinTxt1, double xCenter, double yCenter, double radius, Component component, Reportable rep) {
		if(fileOpenTinTxt1 == null) return null;

		ArrayList<TriPoint> arrayList = new ArrayList<> (10000000);
		for(int i=0 ; i < fileOpenTinTxt1.length ; i++) {
			String label1 = (i+1) + " / " + fileOpenTinTxt1.length + " " + fileOpenTinTxt1[i].getName();

			TriPoint[] triPoint = TINTxtReader.createTriPointArray( fileOpenTinTxt1[i], component, label1, rep, true);
			if(triPoint != null) {
				TriPoint []triPointArray = TriPointUtil.getTriPointInCircle(triPoint, xCenter, yCenter, radius);
				if(triPointArray != null) {
					for(int ii=0 ; ii < triPointArray.length ; ii++) {
						arrayList.add(triPointArray[ii]);
					}
				}
			}
			System.gc();
		}

		if(arrayList.isEmpty()) return null;
		Object[] triPointArrayi = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArrayi.length];
		System.arraycopy(triPointArrayi, 0, triPoint, 0, triPointArrayi.length);

		Rect2d rect2d = new Rect2d(xCenter - radius, yCenter - radius, xCenter + radius, yCenter + radius);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for (int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPoint(triPoint[i]);
		}
		System.gc();

		return triPointTile;
	}

	/**
	 * Appends every triangle of triPointTile0 to triPointTile1 one by one, so the second tile is
	 * modified in place. If the first tile has no triangle array, the method returns without doing
	 * anything.
	 */
	public static void addTriPoint(TriPointTile triPointTile0, TriPointTile triPointTile1) {
		TriPoint[] triPointArray = triPointTile0.getTriPointArray();
		if(triPointArray == null) return ;
		for(int i=0 ; i < triPointArray.length ; i++) {
			triPointTile1.addTriPoint(triPointArray[i]);
		}
	}

	// 長い辺を持つ三角形を除く
	public static TriPointTile removeLongEdgeTriangle(TriPointTile triPointTile0, double maxLength) {
		// Keeps the triangles whose longest 2D edge is no more than maxLength; an edge exactly
		// equal to it is kept. For example, with maxLength 5, edges 3, 4, 5 survive and edges 3,
		// 4, 5.1 do not. The new tile takes the x and y bounds of the original's Rect3d. It
		// returns null for a null tile, for a maxLength of zero or less, or when no triangle
		// survives.
		if(triPointTile0 == null) {
			ErrorLog.println("TriPointTileUtil::removeLongEdgeTriangle null triPointTile0");
			return null;
		}

		if(maxLength <= 0.0) {
			ErrorLog.println("TriPointTileUtil::removeLongEdgeTriangle maxLength=" + maxLength);
			return null;
		}

		TriPoint[] triPointArray = triPointTile0.getTriPointArray();
		if(triPointArray == null) {
			ErrorLog.println("TriPointTileUtil::removeLongEdgeTriangle null triPoint");
			return null;
		}

		Rect3d rect3d = triPointTile0.getRect3d();

		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TriPointTile triPointTile1 = new TriPointTile(rect2d, triPointArray.length);
		for(int i=0 ; i < triPointArray.length ; i++) {
			if(triPointArray[i].getLengthMax2D() <= maxLength) {
				triPointTile1.addTriPoint(triPointArray[i]);
			}
		}
		if(triPointTile1.size() > 0) return triPointTile1;
		return null;
	}

	// 面積０の三角形を除く
	public static TriPointTile removeZeroArea2D(TriPointTile triPointTile0) {
		// Delegates the filtering to TriPointUtil.removeZeroArea2D. When the count is unchanged it
		// returns the same tile instance, not a copy; otherwise it builds a new tile bounded by
		// the surviving triangles.
		if(triPointTile0 == null) {
			ErrorLog.println("TriPointTileUtil::removeZeroArea2D null triPointTile0");
			return null;
		}
		TriPoint[] triPoint0 = triPointTile0.getTriPointArray();
		if(triPoint0 == null) {
			ErrorLog.println("TriPointTileUtil::removeZeroArea2D null triPoint0");
			return null;
		}
		TriPoint[] triPoint1 = TriPointUtil.removeZeroArea2D(triPoint0);
		if(triPoint1 == null || triPoint1.length == 0) return null;

		if(triPoint1.length == triPoint0.length) {
			return triPointTile0;
		}else {
			return createTriPointTile(triPoint1);
		}
	}

	/**
	 * Flattens the triangles of the non-null tiles into one array, with earlier tiles' triangles
	 * first, and builds a tile from it. It returns null for a null array or when no tile holds a
	 * triangle.
	 */
	public static TriPointTile createTriPointTile(TriPointTile[] triPointTile) {
		if(triPointTile == null) {
			ErrorLog.println("TriPointTileUtil::createTriPointTile null triPointTile");
			return null;
		}

		ArrayList<TriPoint> arrayList = new ArrayList<> (1000000);
		for(int i=0 ; i < triPointTile.length ; i++) {
			if(triPointTile[i] == null) continue;
			TriPoint []triPoint = triPointTile[i].getTriPointArray();
			if(triPoint != null) {
				for(int ii=0 ; ii < triPoint.length ; ii++) {
					arrayList.add(triPoint[ii]);
				}
			}
		}
		if(arrayList.isEmpty()) return null;

		Object[] triPointArrayi = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArrayi.length];
		System.arraycopy(triPointArrayi, 0, triPoint, 0, triPointArrayi.length);

		return createTriPointTile(triPoint);
	}

	/**
	 * Builds a one-triangle tile whose rectangle is grown from a new Rect2d by expand to cover
	 * that triangle.
	 */
	public static TriPointTile createTriPointTile(TriPoint triPoint) {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, 1);
		triPointTile.addTriPoint(triPoint);
		return triPointTile;
	}

	/**
	 * The array must be non-null. The rectangle is expanded over all of the triangles, and the
	 * tile's capacity equals the array length.
	 */
	public static TriPointTile createTriPointTile(TriPoint[] triPoint) {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for(int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPoint(triPoint[i]);
		}
		return triPointTile;
	}

	/**
	 * Same as createTriPointTile(TriPoint[]) except that each triangle is added with
	 * addTriPointShare instead of addTriPoint.
	 */
	public static TriPointTile createTriPointTileShare(TriPoint[] triPoint) {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for(int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPointShare(triPoint[i]);
		}
		return triPointTile;
	}

	/**
	 * Turns the tile's outline polylines from createOutline into PolygonOutside objects through
	 * PolygonCheckerUtil. Outlines with an absolute 2D area below 1.0 are reported but still
	 * passed on. The tile must be non-null because size() is called before any check.
	 */
	public static PolygonOutside[] createPolygonOutsie(TriPointTile triPointTile0) {
		Chk.wrt("TriPointTileUtil::createPolygonOutsie triPointTile.size = " + Fmt.insertComma(triPointTile0.size()));
		Polyline3d[] polyline3d = triPointTile0.createOutline();
		if(polyline3d == null || polyline3d.length == 0) {
			ErrorLog.println("TriPointTileUtil::createPolygonOutsie null polyline3d");
			return null;
		}
		Chk.wrt("TriPointTileUtil::createPolygonOutsie polyline3d.length = " + Fmt.insertComma(polyline3d.length));
		for(int i=0 ; i < polyline3d.length ; i++) {
			double area = polyline3d[i].getArea2D();
			if(Math.abs(area) < 1.0) {
				Chk.wrt("TriPointTileUtil::createPolygonOutsie ii=" + i + " area2D=" + area);
			}
		}

		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if(polygonOutside == null) {
			ErrorLog.println("TriPointTileUtil::createPolygonOutsie null polygonOutside");
			return null;
		}
		Chk.wrt("TriPointTileUtil::createPolygonOutsie polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));
		return polygonOutside;
	}


	/**
	 * Returns the parts of the input polyline that fall outside the tile's triangles. A processed
	 * segment is outside when its midpoint is in no triangle. If every segment is inside, the
	 * method returns null, the same value it returns on failure.
	 */
	public static Polyline3d[] getOutsidePolyline(int coordN, double[] x, double[] y, double[] z, TriPointTile triPointTile) {
		Polyline3d polyline3d0 = triPointTile.processTo3DSingle(coordN, x, y, null);
		if(polyline3d0 == null) {
			Chk.wrt("TriPointTileUtil::getOutsidePolyline null polyline3d");
			return null;
		}
		int nn = polyline3d0.size();
		if(nn < 2) return null;

		double[] x2 = polyline3d0.getX();
		double[] y2 = polyline3d0.getY();
		double[] z2 = polyline3d0.getZ();

		// triPointTileの内部かどうかの判定
		boolean []isInside = new boolean[nn - 1];
		int countInside = 0;
		for(int i1=0, i2=1 ; i2 < nn ; i1++,i2++) {
			double xMid = (x2[i1] + x2[i2])*0.5;
			double yMid = (y2[i1] + y2[i2])*0.5;
			if(triPointTile.isInTriangle(xMid, yMid)) {
				isInside[i1] = true;
				countInside++;
			}
		}
		// 全部線分が含まれるか→空返し
		if(countInside == (nn - 1)) return null;

		Rect2d rect2d = new Rect2d();
		rect2d.expand(nn, x2, y2);
		// Only the outside segments become links. Consecutive kept segments share endpoint
		// coordinates, and getNetPath returns the connected paths that are built from them.
		NetWork netWork = new NetWork(rect2d, nn);
		for(int i1=0, i2=1 ; i2 < nn ; i1++,i2++) {
			if(isInside[i1]) continue;
			netWork.addLink(x2[i1], y2[i1], z2[i1], x2[i2], y2[i2], z2[i2], null);
		}

		NetPath [] netPath =  netWork.getNetPath();
		if(netPath == null) {
			ErrorLog.println("TriPointTileUtil::getOutsidePolyline netPath is null");
			return null;
		}

		Polyline3d[] polyline3dOut = new Polyline3d[netPath.length];
		for(int i=0 ; i < netPath.length ; i++) {
			polyline3dOut[i] = netPath[i].createPolyline3d();
			// A path is reversed when isSameOrder reports that it runs against the input order, so
			// the output follows the input's direction.
			if(Polyline3dUtil.isSameOrder(polyline3dOut[i], coordN, x, y) == false) polyline3dOut[i].reverse();					// 向き
			// The z values are then set from the input x, y, z arrays through setZ, after the
			// links were built with the processed z values.
			Polyline3dUtil.setZ(polyline3dOut[i], coordN, x, y, z);
		}

		return polyline3dOut;
	}


	/**
	 * Mirrors getOutsidePolyline but keeps a segment only when its midpoint is in a triangle and
	 * checkSegmentTile does not report it as lying on a segment; checkSegmentTile must be
	 * non-null. It returns null when no segment qualifies.
	 */
	public static Polyline3d[] getInsidePolyline(int coordN, double[] x, double[] y, double[] z, TriPointTile triPointTile, CheckSegmentTile checkSegmentTile) {
		Polyline3d polyline3d0 = triPointTile.processTo3DSingle(coordN, x, y, null);
		if(polyline3d0 == null) {
			Chk.wrt("TriPointTileUtil::getInsidePolyline null polyline3d");
			return null;
		}
		int nn = polyline3d0.size();
		if(nn < 2) return null;

		double[] x2 = polyline3d0.getX();
		double[] y2 = polyline3d0.getY();
		double[] z2 = polyline3d0.getZ();

		// triPointTileの内部かどうかの判定
		boolean []isInside = new boolean[nn - 1];
		int countInside = 0;
		for(int i1=0, i2=1 ; i2 < nn ; i1++,i2++) {
			double xMid = (x2[i1] + x2[i2])*0.5;
			double yMid = (y2[i1] + y2[i2])*0.5;
			if(triPointTile.isInTriangle(xMid, yMid) && (checkSegmentTile.isOnSegment(xMid, yMid) == false)) {
				isInside[i1] = true;
				countInside++;
			}
		}

		if(countInside == 0) return null;

		Rect2d rect2d = new Rect2d();
		rect2d.expand(nn, x2, y2);
		NetWork netWork = new NetWork(rect2d, nn);

		// coord counts the links that are added.
		int coord = 0;
		for(int i1=0, i2=1 ; i2 < nn ; i1++,i2++) {
			if(isInside[i1] == false) continue;			// 内側のみ
			netWork.addLink(x2[i1], y2[i1], z2[i1], x2[i2], y2[i2], z2[i2], null);
			coord++;
		}
		if(coord == 0) {
			ErrorLog.println("TriPointTileUtil::getInsidePolyline count1 is zero");
			return null;
		}

		NetPath [] netPath =  netWork.getNetPath();
		if(netPath == null) {
			ErrorLog.println("TriPointTileUtil::getInsidePolyline netPath is null");
			return null;
		}

		Polyline3d[] polyline3dOut = new Polyline3d[netPath.length];
		for(int i=0 ; i < netPath.length ; i++) {
			polyline3dOut[i] = netPath[i].createPolyline3d();
			if(Polyline3dUtil.isSameOrder(polyline3dOut[i], coordN, x, y) == false) polyline3dOut[i].reverse();					// 向き
			Polyline3dUtil.setZ(polyline3dOut[i], coordN, x, y, z);
		}

		return polyline3dOut;
	}

	/**
	 * Parses each file into a TriPoint array and keeps the triangles that
	 * TriPointUtil.getTriPointInSegment selects for the whole segment array. Unlike the rectangle
	 * and circle readers, the tile is bounded by the extent of the kept triangles. Empty or null
	 * files or segments give null.
	 */
	public static TriPointTile readTinTxtInSegment(
			File[] fileOpenTinTxt, Segment2d [] segment2d, Component component, Reportable rep) {
		if(fileOpenTinTxt == null || fileOpenTinTxt.length == 0) {
			ErrorLog.println("TriPointTileUtil::readTinTxtInSegment null fileOpenTinTxt");
			return null;
		}
		if(segment2d == null || segment2d.length == 0) {
			ErrorLog.println("TriPointTileUtil::readTinTxtInSegment null segment2d");
			return null;
		}

		ArrayList<TriPoint> arrayList = new ArrayList<> (10000000);
		for(int i=0 ; i < fileOpenTinTxt.length ; i++) {
			String label1 = (i+1) + " / " + fileOpenTinTxt.length + " " + fileOpenTinTxt[i].getName();

			TriPoint[] triPoint = TINTxtReader.createTriPointArray( fileOpenTinTxt[i], component, label1, rep, true);
			if(triPoint != null) {
				TriPoint []triPointArray = TriPointUtil.getTriPointInSegment(triPoint, segment2d);
				if(triPointArray != null) {
					for(int ii=0 ; ii < triPointArray.length ; ii++) {
						arrayList.add(triPointArray[ii]);
					}
				}
			}
			System.gc();
		}

		if(arrayList.isEmpty()) return null;
		Object[] triPointArrayi = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArrayi.length];
		System.arraycopy(triPointArrayi, 0, triPoint, 0, triPointArrayi.length);

		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for (int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPoint(triPoint[i]);
		}
		System.gc();

		return triPointTile;
	}

	/**
	 * Accepts only a polygon for which isClosedStrict holds. The polygon is lifted to z 0.0 and
	 * triangulated by TINUtil.createPolygonTIN with 3 as the last argument, so that containment
	 * can be tested with isInTriangle on that TIN. The polygon itself must be non-null.
	 */
	public static TriPointTile readTinTxtInPolygon(
			File[] fileOpenTinTxt, Polyline2d polygon, Component component, Reportable rep) {
		if(polygon.isClosedStrict() == false) {
			ErrorLog.println("TriPointTileUtil::readTinTxtInPolygon polyline2d is not closed");
			return null;
		}
		Polyline3d polygon3d = polygon.createPolyline3d(0.0);
		TriPointTile triPointTilePolygon = TINUtil.createPolygonTIN(polygon3d.size(), polygon3d.getX(), polygon3d.getY(), polygon3d.getZ(), 3);
		if(triPointTilePolygon == null) {
			ErrorLog.println("TriPointTileUtil::readTinTxtInPolygon triPointTilePolygon is null");
			return null;
		}

		return readTinTxtInPolygon(fileOpenTinTxt, triPointTilePolygon, component, rep);
	}

	/**
	 * First keeps only triangles for which isIntersectRect with the polygon TIN's xy bounds holds.
	 * A triangle is then kept if any of its three apexes lies inside the polygon TIN, or, failing
	 * that, if its centre from getCenter lies inside. Returns null when no file is given, the
	 * polygon TIN is empty, or nothing matches.
	 */
	public static TriPointTile readTinTxtInPolygon(
			File[] fileOpenTinTxt, TriPointTile triPointTilePolygon, Component component, Reportable rep) {
		if(fileOpenTinTxt == null || fileOpenTinTxt.length == 0) {
			ErrorLog.println("TriPointTileUtil::readTinTxtInPolygon null fileOpenTinTxt");
			return null;
		}
		if(triPointTilePolygon == null || triPointTilePolygon.size() == 0) {
			ErrorLog.println("TriPointTileUtil::readTinTxtInPolygon null triPointTilePolygon");
			return null;
		}

		// create rect
		Rect3d rect3d = triPointTilePolygon.getRect3d();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// The apex array and the centre point are allocated once and reused for every triangle, so
		// the filter allocates nothing per triangle.
		Point3d []point3dArray = new Point3d[3];
		Point3d center0 = new Point3d();
		ArrayList<TriPoint> arrayList = new ArrayList<> (10000000);
		for(int i=0 ; i < fileOpenTinTxt.length ; i++) {
			String label1 = (i+1) + " / " + fileOpenTinTxt.length + " " + fileOpenTinTxt[i].getName();

			TriPoint[] triPoint = TINTxtReader.createTriPointArray( fileOpenTinTxt[i], component, label1, rep, true);
			if(triPoint != null) {
				for(int ii=0 ; ii < triPoint.length ; ii++) {
					if(triPoint[ii].isIntersectRect(rect2d, true)) {
						// どれか一つでも存在すれば足す
						boolean isIn = false;
						point3dArray[0] = triPoint[ii].apex0;
						point3dArray[1] = triPoint[ii].apex1;
						point3dArray[2] = triPoint[ii].apex2;
						// Stops at the first apex found inside, and the centre is tested only when
						// no apex is inside.
						for(int i20=0 ; i20 < point3dArray.length ; i20++) {
							if(triPointTilePolygon.isInTriangle(point3dArray[i20].x, point3dArray[i20].y)) {
								isIn = true;
								break;
							}
						}
						if(isIn == false) {
							// 中心を確認
							triPoint[ii].getCenter(center0);
							if(triPointTilePolygon.isInTriangle(center0.x, center0.y)) isIn = true;
						}
						if(isIn) {
							arrayList.add(triPoint[ii]);
						}
					}
				}
				// A collection is requested only after a file that parsed into triangles.
				System.gc();
			}
		}

		if(arrayList.isEmpty()) return null;
		Object[] triPointArrayi = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArrayi.length];
		System.arraycopy(triPointArrayi, 0, triPoint, 0, triPointArrayi.length);

		// The tile is bounded by the kept triangles, which can reach past the polygon, since a
		// triangle needs only one apex or its centre inside to be kept.
		Rect2d rect2d1 = new Rect2d();
		rect2d1.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d1, triPoint.length);
		for (int i=0 ; i < triPoint.length ; i++) {
			triPointTile.addTriPoint(triPoint[i]);
		}
		System.gc();
		return triPointTile;
	}

	/**
	 * Builds a ring TIN between a circle and the tile's outlines, at the given elevation, and
	 * merges it with the original tile. The circle is centred on the outlines' bounds and its
	 * radius is half their diagonal plus insideLength. Example: bounds 0..300 by 0..400 have a
	 * diagonal of 500, so insideLength 20 gives radius 270 about (150,200). An insideLength of
	 * zero or less gives null.
	 */
	public static TriPointTile createExtendTin(TriPointTile triPointTile0, double insideLength, double elevation) {
		double extnedLength = insideLength;
		if(extnedLength <= 0.0) {
			ErrorLog.println("TriPointTileUtil::createExtendTin extnedLength=" + extnedLength );
			return null;
		}
		PolygonOutside[] polygonOutside = createPolygonOutsie(triPointTile0);
		if(polygonOutside == null) {
			ErrorLog.println("TriPointTileUtil::createExtendTin null polygonOutside0");
			return null;
		}
		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile0 polygonOutside0.length = " + polygonOutside.length);

		// This loop only reports outlines with an area below 1.0 and outlines whose getInsideSize
		// is above zero; it removes nothing.
		for(int i=0 ; i < polygonOutside.length ; i++) {
			double area0 = polygonOutside[i].getArea();
			if(area0 < 1.0) {
				Chk.wrt("TriPointTileUtil::createExtendTin ii=" + i + " area = " + area0);
			}
			int insideSize = polygonOutside[i].getInsideSize();
			if(insideSize > 0) {
				Chk.wrt("TriPointTileUtil::createExtendTin ii=" + i + " insideSize = " + insideSize);
			}
		}

		Polyline3d[] polyline3d = PolygonOutsideUtil.getPolyline3dAll(polygonOutside);
		Rect3d rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
		double xCenter = (rect3d.minX + rect3d.maxX) * 0.5;
		double yCenter = (rect3d.minY + rect3d.maxY) * 0.5;
		double width = (rect3d.maxX - rect3d.minX);
		double height = (rect3d.maxY - rect3d.minY);
		double radius = Math.sqrt(width*width + height*height) * 0.5 + extnedLength;
		// createPolyline2d(360) gives the polygon that stands for the circle, and createPolyline3d
		// lifts it to the given elevation.
		Polyline2d polyline2d = new Circle2d(xCenter, yCenter, radius).createPolyline2d(360);
		Polyline3d point3dOutside = polyline2d.createPolyline3d(elevation);
		// The boundary array holds the circle at index 0 and each outline at index i+1. Each
		// outline is reversed on a clone, not on the polyline that getPolyline3dAll returned.
		Polyline3d[] polyline3dOut = new Polyline3d[polyline3d.length + 1];
		polyline3dOut[0] = point3dOutside;
		for(int i=0 ; i < polyline3d.length ; i++) {
			Polyline3d polyline3d2 = (Polyline3d) polyline3d[i].clone();
			polyline3d2.reverse();
			polyline3dOut[i+1] = polyline3d2;
		}

		TriPointTile triPointTile1 = TINUtil.createPolygonTIN(polyline3dOut, null);
		if(triPointTile1 == null) {
			ErrorLog.println("TriPointTileUtil::createExtendTin null polygonOutside");
			return null;
		}
		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile0 size = " + Fmt.insertComma(triPointTile0.size()));
		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile1 size = " + Fmt.insertComma(triPointTile1.size()));

		// The ring TIN comes first and the original tile second, so
		// createTriPointTile(TriPointTile[]) places the ring's triangles ahead of the original's.
		TriPointTile[] arrayList = new TriPointTile[2];
		arrayList[0] = triPointTile1;
		arrayList[1] = triPointTile0;
		TriPointTile triPointTile3 = TriPointTileUtil.createTriPointTile(arrayList);
		////////////////////////////////////////////////////////////////////////////////////
		Polyline3d[] polyline3d3 = triPointTile3.createOutline();
		Chk.wrt("TriPointTileUtil::createExtendTin polyline3d3.length = " + polyline3d3.length);
		if(polyline3d3.length != 1) {
			for(int i=0 ; i < polyline3d3.length ; i++) {
				Chk.wrt("TriPointTileUtil::createExtendTin polyline3d3 ii=" + i +" area2D=" + polyline3d3[i].getArea2D());
			}
			ErrorLog.println("TriPointTileUtil::createExtendTin polyline3d3.length = " + polyline3d3.length);
		}
		////////////////////////////////////////////////////////////////////////////////////

		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile3 size = " + Fmt.insertComma(triPointTile3.size()));

		return triPointTile3;
	}

	/**
	 * Fills the gap around the tile with grid points at elevationExpand and triangulates them
	 * inside a rectangle expanded by lengthExpand. The grid covers the outlines' bounds grown to
	 * include outRect. Both lengthExpand and pitch must be positive, or the method returns null.
	 */
	public static TriPointTile createExtendTin(TriPointTile triPointTile0, Rect2d outRect, double elevationExpand, double lengthExpand, double pitch) {
		double lengthExpand0 = lengthExpand;
		double pitch0 = pitch;
		Chk.wrt("TriPointTileUtil::createExtendTin elevationExpand = " + elevationExpand );
		Chk.wrt("TriPointTileUtil::createExtendTin lengthExpand = " + lengthExpand0 );
		Chk.wrt("TriPointTileUtil::createExtendTin samplingPitch = " + pitch0);
		if(lengthExpand0 <= 0.0) {
			ErrorLog.println("TriPointTileUtil::createExtendTin lengthExpand=" + lengthExpand0 );
			return null;
		}
		if(pitch0 <= 0.0) {
			ErrorLog.println("TriPointTileUtil::createExtendTin samplingPitch=" + pitch0);
			return null;
		}

		PolygonOutside[] polygonOutside = createPolygonOutsie(triPointTile0);
		if(polygonOutside == null) {
			ErrorLog.println("TriPointTileUtil::createExtendTin null polygonOutside0");
			return null;
		}
		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile0 polygonOutside0.length = " + polygonOutside.length);

		for(int i=0 ; i < polygonOutside.length ; i++) {
			double area0 = polygonOutside[i].getArea();
			if(area0 < 1.0) {
				Chk.wrt("TriPointTileUtil::createExtendTin ii=" + i + " area = " + area0);
			}
			int insideSize = polygonOutside[i].getInsideSize();
			if(insideSize > 0) {
				Chk.wrt("TriPointTileUtil::createExtendTin ii=" + i + " insideSize = " + insideSize);
			}
		}

		Polyline3d[] polyline3d = PolygonOutsideUtil.getPolyline3dAll(polygonOutside);
		Rect3d rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
		Rect2d rect2dOriginal = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// outRectを含むように広げる
		rect2dOriginal.expand(outRect);

		Point3d[] point3d = null;
		Rect2d rect2d = (Rect2d)rect2dOriginal.clone();
		// The cell counts are truncated, and each pitch is then stretched so that the cells fill
		// the rectangle exactly. Example: width 1000 and pitch 30 give countX 33, pitchx ≈ 30.303,
		// and the first x at minX + 15.15.
		int countX = (int)((rect2d.maxX - rect2d.minX)/pitch0);
		int countY = (int)((rect2d.maxY - rect2d.minY)/pitch0);
		Chk.wrt("TriPointTileUtil::createExtendTin countX = " + countX);
		Chk.wrt("TriPointTileUtil::createExtendTin countY = " + countY);
		double pitchx = (rect2d.maxX - rect2d.minX)/countX;
		double pitchy = (rect2d.maxY - rect2d.minY)/countY;
		Chk.wrt("TriPointTileUtil::createExtendTin pitchX = " + pitchx);
		Chk.wrt("TriPointTileUtil::createExtendTin pitchY = " + pitchy);
		double halfx = pitchx*0.5;
		double halfy = pitchy*0.5;

		// TINの外側にある格子点を集める
		ArrayList<Point3d> arrayListOutside = new ArrayList<> (countX*countY);
		for(int ii=0 ; ii < countX ; ii++) {
			double x = rect2d.minX + pitchx*ii + halfx;
			for(int ij=0 ; ij < countY ; ij++) {
				double y = rect2d.minY + pitchy*ij + halfy;
				// Grid centres inside the original triangles are skipped, so only points in the
				// area the original TIN does not cover become extra points.
				if(triPointTile0.isInTriangle(x, y)) continue;
				Point3d point0 = new Point3d(x, y, elevationExpand);
				arrayListOutside.add(point0);
			}
		}
		// point3d stays null when every grid centre is covered, and it is passed to
		// createPolygonTIN as null.
		if(arrayListOutside.isEmpty() == false) {
			point3d = Point3dUtil.systemArraycopy(arrayListOutside);
			Chk.wrt("TriPointTileUtil::createExtendTin point3d0 length = " + Fmt.insertComma(point3d.length));
		}

		Chk.wrt("TriPointTileUtil::createExtendTin lengthExpand = " + lengthExpand0 );
		Rect2d rect2dExp = (Rect2d)rect2dOriginal.clone();
		// Grows the rectangle by lengthExpand on every side; for example, 0..1000 with
		// lengthExpand 50 becomes -50..1050.
		rect2dExp.minX = rect2dExp.minX - lengthExpand0;
		rect2dExp.minY = rect2dExp.minY - lengthExpand0;
		rect2dExp.maxX = rect2dExp.maxX + lengthExpand0;
		rect2dExp.maxY = rect2dExp.maxY + lengthExpand0;
		Polyline3d polyline3dExt0 = rect2dExp.createPolyline3d();
		polyline3dExt0.setZ(elevationExpand);
		// The expanded rectangle, set to elevationExpand, is rebuilt by createShortPolyline using
		// the sampling pitch and becomes the outer boundary at index 0.
		Polyline3d polyline3dExt = Polyline3d.createShortPolyline(polyline3dExt0.size(), polyline3dExt0.getX(), polyline3dExt0.getY(), polyline3dExt0.getZ(), pitch0);
		Chk.wrt("TriPointTileUtil::createExtendTin　polyline3dExt vertex size = " + Fmt.insertComma(polyline3dExt.size()));

		Polyline3d[] polyline3dOut = new Polyline3d[polyline3d.length + 1];
		polyline3dOut[0] = polyline3dExt;

		// As in the ring variant, each outline is cloned, reversed and placed after the outer
		// boundary.
		for(int i=0 ; i < polyline3d.length ; i++) {
			Polyline3d polyline3d2 = (Polyline3d) polyline3d[i].clone();
			polyline3d2.reverse();
			polyline3dOut[i+1] = polyline3d2;
		}

		Chk.wrt("TriPointTileUtil::createExtendTin create tin start");
		TriPointTile triPointTile1 = TINUtil.createPolygonTIN(polyline3dOut, point3d);
		if(triPointTile1 == null) {
			ErrorLog.println("TriPointTileUtil::createExtendTin null polygonOutside");
			return null;
		}
		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile0 size = " + Fmt.insertComma(triPointTile0.size()));
		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile1 size = " + Fmt.insertComma(triPointTile1.size()));

		TriPointTile[] arrayList = new TriPointTile[2];
		arrayList[0] = triPointTile1;
		arrayList[1] = triPointTile0;
		// The new TIN and the original are merged, with the new TIN first, and the outline check
		// below only reports and does not block the return.
		TriPointTile triPointTile3 = TriPointTileUtil.createTriPointTile(arrayList);
		////////////////////////////////////////////////////////////////////////////////////
		Polyline3d[] polyline3d3 = triPointTile3.createOutline();
		Chk.wrt("TriPointTileUtil::createExtendTin polyline3d3.length = " + polyline3d3.length);
		if(polyline3d3.length != 1) {
			for(int i=0 ; i < polyline3d3.length ; i++) {
				Chk.wrt("TriPointTileUtil::createExtendTin polyline3d3 ii=" + i +" area2D=" + polyline3d3[i].getArea2D());
			}
			ErrorLog.println("TriPointTileUtil::createExtendTin polyline3d3.length = " + polyline3d3.length);
		}
		////////////////////////////////////////////////////////////////////////////////////

		Chk.wrt("TriPointTileUtil::createExtendTin triPointTile3 size = " + Fmt.insertComma(triPointTile3.size()));

		return triPointTile3;
	}

	// 2次元面積と3次元面積から平均傾斜角(度)を求める
	public static double getAverageSlopeDegree(double area2D, double area3D) {
		// Uses cos θ = area2D / area3D and returns acos of that ratio in degrees. Example: area2D
		// 86.6 and area3D 100 give acos(0.866) ≈ 30°. Non-positive areas return 0.0 after an error
		// message, and a ratio above 1 makes Math.acos return NaN.
		if(area2D <= 0.0) {
			ErrorLog.println("TriPointTileUtil::getAverageSlopeDegree area2D=" + area2D);
			return 0.0;
		}
		if(area3D <= 0.0) {
			ErrorLog.println("TriPointTileUtil::getAverageSlopeDegree area3D=" + area3D);
			return 0.0;
		}
		double rad = Math.acos(area2D/area3D);
		double degree = Math.toDegrees(rad);
		Chk.wrt("TriPointTileUtil::getAverageSlopeDegree degree = " + degree );
		return degree;
	}

	public static void checkWriteVertex(TriPointTile triPointTile) {
		// Writes the triangle count, then one line per triangle giving its index and the x of
		// apex0. A null tile or a null triangle array only logs an error.
		if(triPointTile == null) {
			ErrorLog.println("TriPointTileUtil::checkWriteVertex triPointTile is null");
			return;
		}
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		if(triPoint == null) {
			ErrorLog.println("TriPointTileUtil::checkWriteVertex triPoint is null");
			return;
		}
		Chk.wrt("TriPointTileUtil::checkWriteVertex triPoint.length = " + Fmt.insertComma(triPoint.length));
		for(int i=0 ; i < triPoint.length ; i++) {
			Chk.wrt("TriPointTileUtil::checkWriteVertex ii = " + i + " point3d0.x = " + triPoint[i].apex0.x);
		}
	}

}
