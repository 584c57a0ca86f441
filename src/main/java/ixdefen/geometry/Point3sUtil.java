/*
 * Static helpers work on arrays of Point3s: they sort by planar or spatial distance, y or z,
 * filter by a triangle tile or rectangle, flatten polylines, merge points that share x,y, write
 * numbered text lines and build a triangulated network. The main pipeline is
 * createNetWorkHighDensity, which shifts and scales the points, merges duplicates with
 * removeSameXy, feeds a TINCreator, fills a TriPointTile and then asks the creator for a NetWork
 * with the transform undone. Bad input is reported through ErrorLog or Chk and answered with null
 * or false rather than an exception. exchangeXY, roundXyz, processNoLicense and transformToXY
 * change the given points in place, while the sort, filter and merge methods return new arrays.
 */
package ixdefen.geometry;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.net.NetWork;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LicResElev;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class Point3sUtil extends Point3d {

	private static final long serialVersionUID = 1L;

	public Point3sUtil() {}

	/**
	 * A null or empty list gives null here, whereas the array overload hands back arrays of length
	 * 0 or 1 unchanged; each element must be a Point3s or System.arraycopy throws
	 * ArrayStoreException.
	 */
	public static Point3s[] sortFromXy(ArrayList arrayList, double baseX, double baseY) {

		if (arrayList == null) return null;
		if (arrayList.isEmpty()) return null;

		Object[] objects = arrayList.toArray();
		Point3s[] point3s = new Point3s[objects.length];
		System.arraycopy(objects, 0, point3s, 0, objects.length);

		return sortFromXy(point3s, baseX, baseY);

	}

	/**
	 * The key is the squared distance from (baseX, baseY), which keeps the same order as the true
	 * distance without a square root; with base (0,0), point (3,4) gets key 25 and (1,1) gets key
	 * 2, so (1,1) comes first. Each key is paired with its point in a SortDouble, and the sorted
	 * pairs are unwrapped into a new array, so the input array is not reordered.
	 */
	public static Point3s[] sortFromXy(Point3s[] point3s, double baseX, double baseY) {

		if (point3s == null) return null;
		if (point3s.length <= 1) return point3s;

		SortDouble[] sortDoubleArray = new SortDouble[point3s.length];
		for (int i = 0; i < point3s.length; i++) {
			double dx = point3s[i].x - baseX;
			double dy = point3s[i].y - baseY;
			sortDoubleArray[i] = new SortDouble((dx * dx + dy * dy), point3s[i]);
		}
		Arrays.sort(sortDoubleArray);

		Point3s[] point3sArray = new Point3s[sortDoubleArray.length];
		for (int i = 0; i < sortDoubleArray.length; i++) {
			point3sArray[i] = (Point3s)sortDoubleArray[i].getObject();
		}

		return point3sArray;

	}

	/**
	 * Works like the planar version, but z joins the squared-distance key; with base (0,0,0),
	 * point (1,2,2) gets key 9.
	 */
	public static Point3s[] sortFromXyz(Point3s[] point3s, double baseX, double baseY, double baseZ) {

		if (point3s == null) return null;
		if (point3s.length <= 1) return point3s;

		SortDouble[] sortDoubleArray = new SortDouble[point3s.length];
		for (int i = 0; i < point3s.length; i++) {
			double dx = point3s[i].x - baseX;
			double dy = point3s[i].y - baseY;
			double dz = point3s[i].z - baseZ;
			sortDoubleArray[i] = new SortDouble((dx * dx + dy * dy + dz * dz), point3s[i]);
		}
		Arrays.sort(sortDoubleArray);

		Point3s[] point3sArray = new Point3s[sortDoubleArray.length];
		for (int i = 0; i < sortDoubleArray.length; i++) {
			point3sArray[i] = (Point3s)sortDoubleArray[i].getObject();
		}

		return point3sArray;

	}

	/**
	 * A null list is not checked and would fail on isEmpty; the callers in this class reach this
	 * only after confirming their list is non-empty.
	 */
	public static Point3s[] systemArraycopy(ArrayList arrayList) {

		if (arrayList.isEmpty()) return null;

		Object[] objects = arrayList.toArray();
		Point3s[] point3s = new Point3s[objects.length];
		System.arraycopy(objects, 0, point3s, 0, objects.length);

		return point3s;

	}

	/**
	 * Only x and y are tested against the tile, so z has no effect on the choice; the returned
	 * array holds the same point objects, and null means no point fell inside.
	 */
	public static Point3s[] selectInsideTin(Point3s[] paramPoint3s, TriPointTile triPointTile) {

		if (triPointTile == null) {
			ErrorLog.println("Point3sUtil::selectInsideTin triPointTile is null");
			return null;
		}

		if (paramPoint3s == null || paramPoint3s.length == 0) return null;

		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(paramPoint3s.length);
		for (int i = 0; i < paramPoint3s.length; i++) {
			if (triPointTile.isInTriangle(paramPoint3s[i].x, paramPoint3s[i].y)) {
				arrayList.add(paramPoint3s[i]);
			}
		} 

		if (arrayList.isEmpty()) return null;

		return systemArraycopy(arrayList);

	}

	/**
	 * The test uses rect2d.isInsideOn on x and y only; as with the triangle filter, the kept
	 * points are shared with the input and an empty result becomes null.
	 */
	public static Point3s[] selectInsideRectangle(Point3s[] paramPoint3s, Rect2d rect2d) {

		if (rect2d == null) {
			ErrorLog.println("Point3sUtil::selectInsideRectangle rect2d is null");
			return null;
		}

		if (paramPoint3s == null || paramPoint3s.length == 0) return null;

		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(paramPoint3s.length);
		for (int i = 0; i < paramPoint3s.length; i++) {
			if (rect2d.isInsideOn(paramPoint3s[i].x, paramPoint3s[i].y)) {
				arrayList.add(paramPoint3s[i]);
			}
		} 

		if (arrayList.isEmpty()) return null;

		return systemArraycopy(arrayList);

	}

	/**
	 * Null rows of the outer array are skipped; every vertex of every polyline becomes a Point3s
	 * that carries its polyline's source, and the flattened list is then merged by x,y so each
	 * position appears once.
	 */
	public static Point3s[] createPoint3sFromPolyline3s(Polyline3s[][] polyline3sList, boolean priorityDeepLevel) {

		if (polyline3sList == null || polyline3sList.length == 0) {
			ErrorLog.println("Point3sUtil::createPoint3sFromPolyline3s polyline3s is null");
			return null;
		}

		// The capacity of one million is only a sizing hint for the list and does not limit the
		// number of points.
		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(1000000);
		for (int i = 0; i < polyline3sList.length; i++) {

			Polyline3s[] polyline3s = polyline3sList[i];
			if (polyline3s == null) continue;

			for (int j = 0; j < polyline3s.length; j++) {

				Polyline3s trLine = polyline3s[j];
				int pointSize = trLine.size();
				double[] x = trLine.getX();
				double[] y = trLine.getY();
				double[] z = trLine.getZ();

				for (int k = 0; k < pointSize; k++) {
					arrayList.add(new Point3s(x[k], y[k], z[k], trLine.getSource()));
				}

			}

		}

		if (arrayList.isEmpty()) {
			ErrorLog.println("Point3sUtil::createPoint3sFromPolyline3s arrayList is empty");
			return null;
		}

		Point3s[] point3s = systemArraycopy(arrayList);

		return removeSameXy(point3s, priorityDeepLevel);

	}

	/**
	 * Each input point is copied first, so the caller's points keep their z; a PointChecker over
	 * the bounding rectangle then stores the first copy found at each x,y, and later copies at
	 * that position only adjust its z. With (5,5,10) then (5,5,7), priorityDeepLevel true yields
	 * one point (5,5,7), false yields (5,5,10).
	 */
	public static Point3s[] removeSameXy(Point3s[] point3s0, boolean priorityDeepLevel) {

		if (point3s0 == null) return null;
		if (point3s0.length == 1) return point3s0;

		Point3s[] point3s1 = new Point3s[point3s0.length];
		for (int i = 0; i < point3s0.length; i++) {
			point3s1[i] = new Point3s(point3s0[i].x, point3s0[i].y, point3s0[i].z, point3s0[i].getSource());
		} 

		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3s0);

		PointChecker pointChecker = new PointChecker(rect2d, point3s0.length);

		int countSame = 0;
		for (int i = 0; i < point3s1.length; i++) {

			// A hit returns the stored entry; a miss registers the copy as both point and source,
			// which makes the copy itself the object later returned.
			Point3s point3s2 = pointChecker.searchPoint(point3s1[i].x, point3s1[i].y, null, true);

			if (point3s2 == null) {
				pointChecker.addPoint(point3s1[i], point3s1[i]);
			} else {

				// The entry's source is the copy registered earlier, so changing its z changes the
				// point that ends up in the result.
				Point3s point3s3 = (Point3s)point3s2.getSource();
				if (priorityDeepLevel) {					//priority lowest
					if (point3s1[i].z < point3s3.z) {
						point3s3.z = point3s1[i].z;
					}
				} else {									//priority highest
					if (point3s1[i].z > point3s3.z) {
						point3s3.z = point3s1[i].z;
					}
				}

				countSame = countSame + 1;

			}

		}
		Chk.wrt("Point3sUtil::removeSameXy countSame = " + Fmt.insertComma(countSame));

		Point3s[] point3s4 = pointChecker.getPoint3sArray();

		if (point3s4 == null) {
			ErrorLog.println("Point3sUtil::removeSameXy point3s is null");
			return null;
		}

		// Unwrapping the sources gives the merged copies, whose own source is still the source of
		// the original input point.
		Point3s[] point3s2 = new Point3s[point3s4.length];
		for (int i = 0; i < point3s4.length; i++) {
			point3s2[i] = (Point3s)point3s4[i].getSource();
		} 

		return point3s2;

	}

	/**
	 * A PrintStream does not throw on write failures, so checkError after close turns a failed
	 * write into an IOException. Both failure paths send a warning to reportable and return false,
	 * so reportable must be non-null whenever the file cannot be opened or written.
	 */
	public static boolean saveTxtFile0(Point3s[] point3s, File file, int decimalXy, boolean isDecimalZ, Reportable reportable) {

		if (point3s == null || point3s.length == 0) {
			ErrorLog.println("Point3sUtil::saveTxtFile0 point3s is null");
			return false;
		}

		try {

			FileOutputStream fos = new FileOutputStream(file);
			PrintStream ps = new PrintStream(fos);

			boolean isOk = saveTxtFile1(point3s, file, decimalXy, isDecimalZ, ps, reportable);

			ps.close();

			if (ps.checkError()) throw new IOException();

			return isOk;

		} catch (FileNotFoundException e) {
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + " 保存のために開くことができません");
			return false;
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + " 保存で何らかの問題が発生しました");
			return false;
		}

	}

	/**
	 * Each line is a 1-based sequence number, x and y with decimalXy decimals, z, and optionally
	 * the source. When isDecimalZ is set, z is formatted with one decimal and a "0" is appended,
	 * so it keeps the two-digit layout of the other branch.
	 */
	private static boolean saveTxtFile1(Point3s[] point3s, File file, int decimalXy, boolean isDecimalZ, PrintStream ps, Reportable reportable) {

		for (int i = 0; i < point3s.length; i++) {

			String str = "" + Integer.toString(i + 1);

			str = str + ",";
			str = str + Fmt.fmt(point3s[i].x, decimalXy);
			str = str + ",";
			str = str + Fmt.fmt(point3s[i].y, decimalXy);

			String zStr = "";
			if (isDecimalZ) zStr = Fmt.fmt(point3s[i].z, 1) + "0";
			else zStr = Fmt.fmt(point3s[i].z, 2);

			str = str + ",";
			str = str + zStr;

			Object object = point3s[i].getSource();
			// Any non-null source adds a comma, but only an Integer source writes text after it,
			// so a source of another type leaves an empty last field.
			if (object != null) {
				str = str + ",";
				if (object instanceof Integer) {
					str = str + ((Integer)object).toString();
				}
			}

			ps.println(str);

		} 

		return true;

	}

	/**
	 * At least three points are needed both before and after merging, because a triangulation
	 * needs three distinct positions. Failure at any step gives null.
	 */
	public static NetWork createNetWorkHighDensity(Point3s[] point3s0, double scalingRatio, boolean priorityDeepLevel, String id, Component component) {

		if (point3s0 == null) {
			ErrorLog.println("Point3sUtil::createNetWorkHighDensity null point3s");
			return null;
		}
		if (point3s0.length < 3) {
			ErrorLog.println("Point3sUtil::createNetWorkHighDensity few point3s.length = " + point3s0.length);
			return null;
		}
		Chk.wrt("Point3sUtil::createNetWorkHighDensity start point3s.length = " + Fmt.insertComma(point3s0.length));
		Chk.wrt("Point3sUtil::createNetWorkHighDensity scalingRatio=" + scalingRatio);

		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3s0);

		Point3s[] point3s1 = new Point3s[point3s0.length];
		for (int i = 0; i < point3s0.length; i++) {

			// Coordinates are shifted by the minimum corner and multiplied by scalingRatio; with
			// minX 1000, x 1002.5 and ratio 100, nx is 250. Each scaled point keeps its original
			// point as source. A ratio of zero collapses every point to (0,0), which merges to one
			// point, so the method returns null before the reciprocal is taken.
			double nx = (point3s0[i].x - rect3d.minX) * scalingRatio;
			double ny = (point3s0[i].y - rect3d.minY) * scalingRatio;
			double nz = (point3s0[i].z - rect3d.minZ) * scalingRatio;

			point3s1[i] = new Point3s(nx, ny, nz, point3s0[i]);

		}

		// Merging runs on the scaled coordinates, so duplicates are judged at the scaled
		// positions.
		Point3s[] point3s2 = removeSameXy(point3s1, priorityDeepLevel);

		if (point3s2 == null) {
			Chk.wrt("Point3sUtil::createNetWorkHighDensity point3d2 is null");
			return null;
		}
		if (point3s2.length < 3) {
			Chk.wrt("TINUtil::createNetWorkHighDensity point3s2.length = " + point3s2.length);
			return null;
		}

		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);

		Rect2d rect2d = new Rect2d();
		// The rectangle for the creator and the tile is taken from the merged, scaled points, not
		// from the originals.
		rect2d.expand(point3s2);

		TINCreator tINCreator = new TINCreator(rect2d, point3s2.length, tinCreateInfo);
		for (int i = 0; i < point3s2.length; i++) {
			tINCreator.addPoint(point3s2[i].x, point3s2[i].y, point3s2[i].z, point3s2[i].getSource());
		} 

		// The creator's own count is checked again after adding, and setUp must run before
		// createTIN.
		if (tINCreator.getPointCount() < 3) return null;

		tINCreator.setUp();

		// A progress Monitor is attached only when a component is given; its label shows the id
		// and the point count before merging.
		if (component != null) {
			String str = "TIN作成 " + id + " LASの点数 = " + Fmt.insertComma(point3s0.length);
			Monitor monitor = new Monitor(tINCreator, str);
			monitor.spawn(component);
		} 

		// Tile capacity is twice the point count, because a planar triangulation of n points has
		// fewer than 2n triangles.
		TriPointTile triPointTile = new TriPointTile(rect2d, point3s2.length * 2);

		if (!tINCreator.createTIN(triPointTile)) {
			tINCreator.isCanceled();
			return null;
		}

		// endAdd closes the tile once triangulation has succeeded.
		triPointTile.endAdd();

		Chk.wrt("Point3sUtil::createNetWorkHighDensity triPointTile.size = " + Fmt.insertComma(triPointTile.size()));

		// Passing 1/scalingRatio and the minimum corner lets the network map vertices back to the
		// original coordinates.
		return tINCreator.createNetWork(1 / scalingRatio, rect3d.minX, rect3d.minY, rect3d.minZ, true);

	}

	/**
	 * Points are ordered by y ascending into a new array; inputs of length 0 or 1 are returned as
	 * is.
	 */
	public static Point3s[] sortFromNorth(Point3s[] point3s) {

		if (point3s == null) return null;
		if (point3s.length <= 1) return point3s;

		SortDouble[] sortDoubleArray = new SortDouble[point3s.length];
		for (int i = 0; i < point3s.length; i++) sortDoubleArray[i] = new SortDouble(point3s[i].y, point3s[i]);
		Arrays.sort(sortDoubleArray);

		Point3s[] point3sArray = new Point3s[sortDoubleArray.length];
		for (int i = 0; i < sortDoubleArray.length; i++) point3sArray[i] = (Point3s)sortDoubleArray[i].getObject();

		return point3sArray;

	}

	/**
	 * The swap happens in place on the given objects, so (10,20,z) becomes (20,10,z).
	 */
	public static void exchangeXY(Point3s[] point3s) {

		if (point3s == null || point3s.length == 0) return;
		for (int i = 0; i < point3s.length; i++) {
			double x = point3s[i].x;
			double y = point3s[i].y;
			point3s[i].x = y;
			point3s[i].y = x;
		}

	}

	/**
	 * The z range is measured first because LicResElev is built from the minimum and maximum z.
	 * Each z is then replaced in place by getZ, given the point's index and its old z.
	 */
	public static void processNoLicense(Point3s[] point3s) {

		if (point3s == null || point3s.length == 0) return;

		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3s);

		LicResElev licResElev = new LicResElev(rect3d.minZ, rect3d.maxZ);

		for (int i = 0; i < point3s.length; i++) {
			point3s[i].z = licResElev.getZ(i, point3s[i].z);
		}

	}

	public static void roundXyz(Point3s[] point3s, double resolution) {

		if (point3s == null) return;

		for (int i = 0; i < point3s.length; i++) {
			roundXyz(point3s[i], resolution);
		}

	}

	/**
	 * Each coordinate snaps to the nearest multiple of resolution; 12.34 with 0.1 gives
	 * round(123.4)=123, then 12.3, within floating-point error. A resolution of zero sets every
	 * coordinate to zero, since round gives 0 for NaN and Long.MAX_VALUE times 0 is 0.
	 */
	public static void roundXyz(Point3s point3, double resolution) {

		point3.x = Math.round(point3.x / resolution) * resolution;
		point3.y = Math.round(point3.y / resolution) * resolution;
		point3.z = Math.round(point3.z / resolution) * resolution;

	}

	/**
	 * The first pass finds the largest column count among sources split by
	 * StringUtil.parseAnyToString with ", ". The second pass records each column's widest byte
	 * length in the platform default charset. Sources must be String or null, or the cast throws,
	 * and null is returned when no source yields a column.
	 */
	public static int[] getMaxClumnByte(Point3s[] point3s) {

		int columnSize = 0;
		for (int i = 0; i < point3s.length; i++) {

			String str0 = (String)point3s[i].getSource();

			if (str0 == null) continue;

			String[] strs1 = StringUtil.parseAnyToString(str0, ", ");

			if (strs1 == null) continue;
			if (strs1.length <= columnSize) continue;

			columnSize = strs1.length;

		}

		if (columnSize <= 0) {
			ErrorLog.println("CSVData::getMaxClumnByte zero columnSize");
			return null;
		}

		int[] byteSize = new int[columnSize];

		for (int i = 0; i < point3s.length; i++) {

			String str0 = (String)point3s[i].getSource();

			if (str0 == null) continue;

			String[] strs1 = StringUtil.parseAnyToString(str0, ", ");

			if (strs1 == null) continue;

			for (int j = 0; j < strs1.length; j++) {

				if (strs1[j] == null) continue;

				byte[] bytes = strs1[j].getBytes();
				if (bytes.length <= byteSize[j]) continue;

				byteSize[j] = bytes.length;

			}

		}

		for (int i = 0; i < byteSize.length; i++) {
			Chk.wrt("Point3sUtil::getMaxClumnByte byteSize[" + i + "] = " + byteSize[i]);
		}

		return byteSize;

	}

	public static boolean transformToXY(Point3s[] point3s, int zone) {

		if (point3s == null || point3s.length == 0) return false;

		for (int i = 0; i < point3s.length; i++) {

			// calcXYDegree leaves its result in the static coordinateX and coordinateY fields, so
			// they must be read right after each call. A failure stops the loop with the earlier
			// points already converted.
			if (BL2XY.calcXYDegree(point3s[i].x, point3s[i].y, zone) == false) {
				ErrorLog.println("Point3sUtil::transformToXY cannot transform");
				return false;
			}

			point3s[i].x = BL2XY.coordinateX;
			point3s[i].y = BL2XY.coordinateY;

		}

		return true;

	}

	/**
	 * Every z is compared with the first point's z through Geom3d.isSameZ. Arrays with fewer than
	 * two points count as false.
	 */
	public static boolean isSameZ(Point3s[] point3ss) {

		if (point3ss == null) {
			ErrorLog.println("Point3sUtil::isSameZ null point3s");
			return false;
		}
		if (point3ss.length < 2) {
			ErrorLog.println("Point3sUtil::isSameZ point3s.length = " + point3ss.length);
			return false;
		}

		for (int i = 1; i < point3ss.length; i++) {
			if (Geom3d.isSameZ(point3ss[0].z, point3ss[i].z) == false) return false;
		}

		return true;

	}

	public static Point3s[] sortFromHighest(Point3s[] point3s) {

		if (point3s == null) return null;
		if (point3s.length <= 1) return point3s;

		SortDouble[] sortDoubleArray = new SortDouble[point3s.length];
		for (int i = 0; i < point3s.length; i++) sortDoubleArray[i] = new SortDouble(point3s[i].z, point3s[i]);
		Arrays.sort(sortDoubleArray);

		Point3s[] point3sArray = new Point3s[sortDoubleArray.length];

		// Reading the ascending sort from its end gives descending z; keys 3, 9, 5 sort to 3, 5, 9
		// and come out as 9, 5, 3.
		for (int i = 0, j = sortDoubleArray.length - 1; i < sortDoubleArray.length; i++, j--) {
			point3sArray[i] = (Point3s)sortDoubleArray[j].getObject();
		}

		return point3sArray;

	}

	public static Point3s[] reduceForLicense(Point3s[] point3s, boolean isValidated) {

		if (point3s == null || point3s.length == 0) return null;
		if (point3s.length == 1) return point3s;

		// A validated call returns the very same array; otherwise a new array is built.
		if (isValidated == true) return point3s;

		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(point3s.length);

		// keep 8 of every 10 points
		for (int i = 0; i < point3s.length; i++) {
			switch (i % 10) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					arrayList.add(point3s[i]);
					break;
			}
		}

		// For 25 points, indices 0–7, 10–17 and 20–24 survive, so 21 are kept.
		Object[] objects = arrayList.toArray();
		Point3s[] point3sArray = new Point3s[objects.length];
		System.arraycopy(objects, 0, point3sArray, 0, objects.length);

		return point3sArray;

	}

	/**
	 * Every source must be a String whose first comma-separated field is an integer. Any point
	 * that breaks this makes the whole call return null, not just that point.
	 */
	public static Point3s[] deleteMinusID(Point3s[] point3s0) {

		if (point3s0 == null) {
			ErrorLog.println("Point3sUtil::deleteMinusID point3s0 is null");
			return null;
		}

		int length = point3s0.length;
		if (length == 0) {
			ErrorLog.println("Point3sUtil::deleteMinusID length is zero");
			return null;
		}

		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(length);

		int countPositive = 0;
		int countNegative = 0;

		for (int i = 0; i < length; i++) {

			Object object = point3s0[i].getSource();
			if (object == null) {
				ErrorLog.println("Point3sUtil::deleteMinusID object is null");
				return null;
			}
			if ((object instanceof String) == false) {
				ErrorLog.println("Point3sUtil::deleteMinusID object is not String");
				return null;
			}

			String str = (String)object;
			String[] strs0 = StringUtil.parseCommaToString(str);
			if (strs0 == null) {
				ErrorLog.println("Point3sUtil::deleteMinusID string1 is null");
				return null;
			}
			if (strs0.length < 1) {
				ErrorLog.println("Point3sUtil::deleteMinusID string1.length = " + strs0.length);
				return null;
			}

			if (StringUtil.isIntegerNumber(strs0[0]) == false) {
				ErrorLog.println("Point3sUtil::deleteMinusID string1[0] is not integer " + strs0[0]);
				return null;
			}
			int id = StringUtil.parseInt(strs0[0]);

			// Zero counts as kept, so "0,..." survives while "-3,..." is dropped. If no point is
			// kept, null is returned.
			if (id >= 0) {
				arrayList.add(point3s0[i]);
				countPositive = countPositive + 1;
			} else {
				countNegative = countNegative + 1;
			}

		}

		Chk.wrt("Point3sUtil::deleteMinusID countPositive = " + Fmt.insertComma(countPositive));
		Chk.wrt("Point3sUtil::deleteMinusID countNegative = " + Fmt.insertComma(countNegative));

		if (arrayList.isEmpty() == false) {
			return systemArraycopy(arrayList);
		}

		return null;

	}

}
