/*
 * Static one-off batch routines that each take an AppMediator, read fixed input files or embedded
 * coordinates, and write derived terrain products. The point routines triangulate control points
 * into a TIN, sample it on a 10-unit grid over a fixed extent, triangulate those samples again and
 * write the result as TIN text. Another routine compares two TIN text files on a shared grid and
 * writes shapefiles where the second surface is higher. One rescales the Z of every DXF polyline
 * and line and saves a copy, and another writes a four-corner lat/lon area as a one-record polygon
 * shapefile. The class has no fields, so the public entry points share no state, and each returns
 * early with a log message at its first missing file or null result.
 */
package jp.co.welratro.temporary;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Every member is static, so callers invoke the entry points directly with the application's
 * mediator and never create an instance.
 */
public class TemporaryCecnet00 {
//-------------------------------------------------------------------------------------------------------------------------
public static void process00(AppMediator appMediator) {
	// Reads the DXF only to confirm that it loads and to report it. dxfData0 is not passed on, so
	// process01 works only from its own embedded control points.
	LandReport landReport = appMediator.getLandReport();

	Chk.wrt("TemporaryCecnet00::process00 called");
	File file = new File("D:\\work\\2013\\201312来島ダム\\data_1_0_dxf\\03JE903.dxf");
	if (!file.exists()) {
		// A missing file ends the run with only a debug log line, and the user report gets
		// nothing.
		Chk.wrt("TemporaryCecnet00::process00 no "+file.getAbsolutePath());
		return;
	}
	DXFData dxfData0 = DXFReadUtil.readDxfFile(file, appMediator);
	if (dxfData0 == null) {
		Chk.wrt("TemporaryCecnet00::process00 null dxfData0");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process00 read"+dxfData0.getFullName());
	landReport.report(Reportable.GOODNEWS, "リード "+file.getAbsolutePath());
	// Reached only after a successful read, so a missing or unreadable DXF also prevents the TIN
	// from being built and written.
	process01(appMediator);
}
//-------------------------------------------------------------------------------------------------------------------------
private static void process01(AppMediator appMediator) {
	// Triangulates the embedded control points, samples that TIN on a grid, triangulates the
	// samples into a denser TIN, adds it to the scene and writes it as TIN text.
	LandReport landReport = appMediator.getLandReport();
	// The array length must equal the number of assignments that follow, because an unassigned
	// slot would stay null and be passed to createPointTIN.
	Point3d[] point3d = new Point3d[23];
	point3d[0] = new Point3d(-962.884, -195.673,311.600);
	point3d[1] = new Point3d(-102.790, 14.415,311.600);
	point3d[2] = new Point3d(45.498, 27.350,310.800);
	point3d[3] = new Point3d(576.054 ,-79.715,314.600);
	point3d[4] = new Point3d(762.234, -450.325,321.900);
	point3d[5] = new Point3d(1245.751, -609.105,326.600);
	point3d[6] = new Point3d(1593.010, -529.202,338.600);
	point3d[7] = new Point3d(1893.957, -274.536,340.400);
	point3d[8] = new Point3d(2490.823, -161.090,345.100);
	point3d[9] = new Point3d(2660.294, -124.173,346.900);
	point3d[10] = new Point3d(2912.805 ,-80.125 ,349.800);
	point3d[11] = new Point3d(3390.174, -6.823,354.100);
	point3d[12] = new Point3d(3739.036, -75.801,357.300);
	point3d[13] = new Point3d(4119.794, 47.117,364.600);
	point3d[14] = new Point3d(597.389, 28.745,317.000);
	point3d[15] = new Point3d(677.611, 571.271,328.200);
	point3d[16] = new Point3d(843.690, 908.546,339.400);
	point3d[17] = new Point3d(1230.227, 1021.953,345.800);
	point3d[18] = new Point3d(1029.329, 1167.585,348.900);
	point3d[19] = new Point3d(1107.061, 1455.784,350.300);
	point3d[20] = new Point3d(1266.998, 1731.031,353.200);
	point3d[21] = new Point3d(1353.995, 1824.407,353.400);
	point3d[22] = new Point3d(1760.531 ,2184.858,358.000);

	CheckInfo checkInfo = new CheckInfo(100000);
	// CheckInfo ids start at 1, so point3d[0] is registered as id 1 and point3d[22] as id 23. Each
	// point is passed as both point arguments.
	for (int ii = 0; ii < point3d.length; ii ++) {checkInfo.addInfo(ii + 1 , "基準点", point3d[ii], point3d[ii]);}

	// A null TIN ends the run before any sampling, so no file is written.
	TriPointTile triPointTile = TINUtil.createPointTIN(point3d, appMediator.getLandFrame());
	if (triPointTile == null) {
		Chk.wrt("TemporaryCecnet00::process01 null triPointTile0");
		return;
	}
	ArrayList arrayListPoint3d = new ArrayList(100000);
	int pntId = 0;

	// The grid runs x from -1100 to 4500 and y from -1600 to 2600. With a step of 10 that gives
	// 561 columns by 421 rows, or up to 236,181 elevation queries. The steps are whole numbers, so
	// the double accumulation lands exactly on both end values.
	double speedupPitch = 10.0;
	if (triPointTile != null) {
		// One Point3d is reused for every query. x and y are set before each call, and z is read
		// only when the call returns true, so a stale z from a failed query is never stored.
		Point3d point3dElevation = new Point3d();
		for (double yy = -1600.0; yy <= 2600.0; yy += speedupPitch) {
			point3dElevation.y = yy;
			for (double xx = -1100.0; xx <= 4500.0; xx += speedupPitch) {
				point3dElevation.x = xx;
				// Only cells where the query succeeds are kept, so the sample cloud can be a
				// subset of the full grid.
				boolean ok = triPointTile.getElevationOnTinNear(point3dElevation);
				if (ok) {
					Chk.wrt("TemporaryCecnet00::process01 xx="+xx+" yy="+yy+" zz="+point3dElevation.z);
					arrayListPoint3d.add(new Point3d(xx, yy, point3dElevation.z));
					pntId ++;
				}
			}
		}
	} else {
		for (double yy = -1600.0; yy <= 2600.0; yy +=speedupPitch) {
			for (double xx = -1100.0; xx <= 4500.0; xx += speedupPitch) {
				int numberNearest = -1;
				int numberSecond = -1;
				double distanceTwo = Double.POSITIVE_INFINITY;
				double distanceNear = Double.POSITIVE_INFINITY;
				for (int ii = 0; ii < point3d.length; ii ++) {
					double xD = point3d[ii].x - xx;
					double yD = point3d[ii].y - yy;
					double calcDistance = xD * xD + yD * yD;
					final double LIMIT_DISTANCE = 600.0;
					if (calcDistance > LIMIT_DISTANCE * LIMIT_DISTANCE) continue;
					if (calcDistance < distanceNear) {
						numberSecond = numberNearest;
						numberNearest = ii;
						distanceTwo = distanceNear;
						distanceNear = calcDistance;
					} else if (calcDistance < distanceTwo) {
						numberSecond = ii;
						distanceTwo = calcDistance;
					}
				}
				if (numberNearest >= 0 && numberSecond >= 0) {
					distanceNear = Math.sqrt(distanceNear);
					distanceTwo = Math.sqrt(distanceTwo);
					double coordZ = point3d[numberNearest].z * (distanceNear / (distanceNear + distanceTwo)) +
							point3d[numberSecond].z * (distanceTwo / (distanceNear + distanceTwo));
					Chk.wrt("TemporaryCecnet00::process01 xx="+xx+" yy="+yy+" coordZ="+coordZ);
					arrayListPoint3d.add(new Point3d(xx, yy, coordZ));
					pntId ++;
					if (checkInfo != null) {Point3d point3dX = new Point3d(xx, yy, coordZ);checkInfo.addInfo(pntId , "点 ", point3dX, point3dX);}
				}
			}
		}
	}
	// The list is empty when no grid cell got an elevation. In that case nothing is registered or
	// written.
	if (arrayListPoint3d.isEmpty()) {
		Chk.wrt("TemporaryCecnet00::process01 empty arrayListPoint3d");
		return;
	}
	// The control-point markers are registered under the label "TIN" only after sampling has
	// produced points.
	if (checkInfo != null) appMediator.setCheckInfoChecked1(checkInfo,"TIN");
	Chk.wrt("TemporaryCecnet00::process01 arrayListPoint3d.size="+arrayListPoint3d.size());

	// The raw ArrayList is untyped, so it is copied into a typed Point3d array with
	// System.arraycopy. That copy checks element types at runtime and would throw
	// ArrayStoreException if the list held a non-Point3d element.
	Object[] objectArray = arrayListPoint3d.toArray();
	Point3d[] point3d0 = new Point3d[objectArray.length];
	System.arraycopy(objectArray, 0, point3d0, 0, objectArray.length);

	// This second TIN is built from the grid samples, not the control points, so the saved file
	// describes the resampled surface.
	TriPointTile triPointTile0 = TINUtil.createPointTIN(point3d0, appMediator.getLandFrame());
	Chk.wrt("TemporaryCecnet00::process01 triangle count="+triPointTile0.size());
	ArrayList arrayListTriPoint = triPointTile0.getTriPointList();
	if (arrayListTriPoint == null) {
		Chk.wrt("TemporaryCecnet00::process01 null arrayListTriPoint");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process01 arrayListTriPoint size="+arrayListTriPoint.size());
	// The TIN goes into the scene before the file write, so it is displayed even if the write
	// fails.
	DXFTinCreateAction.addSceneGraph(triPointTile0, appMediator);
	File file1 = new File("D:\\work\\2013\\201312来島ダム\\data_1_1_tin\\TIN.txt");
	TINTxtWriter tinTxtWriter = new TINTxtWriter(arrayListTriPoint);
	// Success is reported only when writeTxtFile returns true. A false result produces no message
	// here.
	if (tinTxtWriter.writeTxtFile(file1.getAbsolutePath(), true, false, landReport, false)) {
		landReport.report(Reportable.GOODNEWS, "保存 : "+file1.getAbsolutePath());
	}
}
//-------------------------------------------------------------------------------------------------------------------------
public static void process10(AppMediator appMediator) {
	// Samples two TIN text files on the same 10-unit grid used by process01. A cell is kept only
	// if the first surface covers it below the cutoff and the second surface covers it and is
	// strictly higher.
	LandReport landReport = appMediator.getLandReport();

	File file0 = new File("D:\\work\\2013\\201312来島ダム\\data_0_2_tin_txt\\TIN.txt");
	File file1 = new File("D:\\work\\2013\\201312来島ダム\\data_1_1_tin\\TIN.txt");
	// Both files are checked before either is parsed, so a missing second file does not cost a
	// full read of the first.
	if (!file0.exists()) {
		Chk.wrt("TemporaryCecnet00::process10 no file 0 D:\\work\\2013\\201312来島ダム\\data_0_2_tin_txt\\TIN.txt");
		return;
	}
	if (!file1.exists()) {
		Chk.wrt("TemporaryCecnet00::process10 no file 1 D:\\work\\2013\\201312来島ダム\\data_1_1_tin\\TIN.txt");
		return;
	}
	TriPointTile triPointTile0 = TINTxtReader.createTriPointTile(file0,landReport);
	TriPointTile triPointTile1 = TINTxtReader.createTriPointTile(file1,landReport);
	Chk.wrt("TemporaryCecnet00::process10 trangle 0 size="+triPointTile0.size());
	Chk.wrt("TemporaryCecnet00::process10 trangle 1 size="+triPointTile1.size());

	// The same pitch sets the sampling step and is passed to writeShpTile, so changing it here
	// changes both together.
	final double SPEED_PITCH = 10.0;
	Chk.wrt("TemporaryCecnet00::process10 pitch="+SPEED_PITCH);
	Point3d point3dElevation = new Point3d();
	// Each grid cell increments exactly one of countOut0, countOver, countOut1 or countIn1. As a
	// result, countIn0 equals countOver plus countOut1 plus countIn1. countIn1 minus countOk is
	// the number of cells where the second surface was not higher.
	int countOut0 = 0;
	int countIn0 = 0;
	int countOver = 0;
	int countOut1 = 0;
	int countIn1 = 0;
	int countOk = 0;
	ArrayList arrayListPoint3d = new ArrayList(1000000);
	ArrayList arrayListPoint4d = new ArrayList(1000000);
	for (double yy = -1600.0; yy <= 2600.0; yy += SPEED_PITCH) {
		point3dElevation.y = yy;
		for (double xx = -1100.0; xx <= 4500.0; xx += SPEED_PITCH) {
			point3dElevation.x = xx;
			// getElevationOnTin writes into the shared point's z, so this query and the next one
			// overwrite the same field.
			boolean ok0 = triPointTile0.getElevationOnTin(point3dElevation);
			if (!ok0) {
				countOut0 ++;
				continue;
			}
			countIn0 ++;
			// The first elevation must be copied here, before the second query reuses
			// point3dElevation and replaces z.
			final double elev0 = point3dElevation.z;
			// Cells at or above 369.999 on the first surface are counted and skipped without
			// querying the second TIN.
			if (elev0 >= 369.999) {
				countOver ++;
				continue;
			}
			boolean ok1 = triPointTile1.getElevationOnTin(point3dElevation);
			if (!ok1) {
				countOut1 ++;
				continue;
			}
			countIn1 ++;
			double elev1 = point3dElevation.z;
			// Equal or lower second-surface values are dropped, so every stored difference is
			// strictly positive. For example, elev0 = 320.0 and elev1 = 323.5 store Point4d(x, y,
			// 320.0, 3.5) and Point3d(x, y, 323.5).
			if (elev1 <= elev0) continue;
			// Both lists are appended together, so index i in point4d and in point3d always refers
			// to the same grid cell.
			arrayListPoint4d.add(new Point4d(xx, yy, elev0, elev1-elev0));
			arrayListPoint3d.add(new Point3d(xx, yy, elev1));
			countOk ++;
		}
	}
	Chk.wrt("TemporaryCecnet00::process10 countOut0="+countOut0);
	Chk.wrt("TemporaryCecnet00::process10 countIn0="+countIn0);
	Chk.wrt("TemporaryCecnet00::process10 countOver="+countOver);
	Chk.wrt("TemporaryCecnet00::process10 countOut1="+countOut1);
	Chk.wrt("TemporaryCecnet00::process10 countIn1="+countIn1);
	Chk.wrt("TemporaryCecnet00::process10 countOk="+countOk);
	// Returning on an empty result skips both shapefiles. It also keeps the min/max scan below
	// from reporting infinities.
	if (arrayListPoint4d.isEmpty()) {
		return;
	}

	Object[] objectArrayPoint3d = arrayListPoint3d.toArray();
	Object[] objectArrayPoint4d = arrayListPoint4d.toArray();

	Point3d[] point3d = new Point3d[objectArrayPoint3d.length];
	Point4d[] point4d = new Point4d[objectArrayPoint4d.length];

	System.arraycopy(objectArrayPoint3d, 0, point3d, 0, objectArrayPoint3d.length);
	System.arraycopy(objectArrayPoint4d, 0, point4d, 0, objectArrayPoint4d.length);

	File fileShpSquare = new File("D:\\work\\2013\\201312来島ダム\\data_1_2_diff\\堆積面ポリゴン.shp");
	// The tile file gets the second-surface points and the pitch, while the line file gets base
	// elevations with their differences in w. A failed write only skips its log line, and the next
	// file is still attempted.
	if (SHPWriteUtil.writeShpTile(fileShpSquare, point3d, SPEED_PITCH)) {
		Chk.wrt("TemporaryCecnet00::process10 save "+fileShpSquare.getAbsolutePath());
	}
	File fileShpLine = new File("D:\\work\\2013\\201312来島ダム\\data_1_2_diff\\標高差ポリライン.shp");
	if (SHPWriteUtil.writeShpVertical(fileShpLine, point4d)) {
		Chk.wrt("TemporaryCecnet00::process10 save "+fileShpLine.getAbsolutePath());
	}
	// The scan runs over at least one point, and every w is positive, so both results end up
	// finite and greater than zero.
	double diffMin = Double.POSITIVE_INFINITY;
	double diffMax = Double.NEGATIVE_INFINITY;
	for (int ii = 0; ii < point4d.length; ii ++) {
		diffMin = (diffMin < point4d[ii].w) ? diffMin : point4d[ii].w;
		diffMax = (diffMax > point4d[ii].w) ? diffMax : point4d[ii].w;
	}
	Chk.wrt("TemporaryCecnet00::process10 diffMin="+diffMin);
	Chk.wrt("TemporaryCecnet00::process10 diffMax="+diffMax);
	Chk.wrt("TemporaryCecnet00::process10 end");
}
//-------------------------------------------------------------------------------------------------------------------------
public static void process20(AppMediator appMediator) {
	// Reads one DXF, rescales the Z of every polyline through process21 and every line through
	// process22, and writes the result to a different file, so the input is left as it was.
	LandReport landReport = appMediator.getLandReport();

	Chk.wrt("TemporaryCecnet00::process20 called");

	File file = new File("D:\\work\\2013\\201312来島ダム\\20131221From\\取水口付近変更\\131213_来島ダムver6.dxf");
	if (!file.exists()) {
		Chk.wrt("TemporaryCecnet00::process20 no "+file.getAbsolutePath());
		return;
	}
	DXFData dxfData0 = DXFReadUtil.readDxfFile(file, appMediator);
	if (dxfData0 == null) {
		Chk.wrt("TemporaryCecnet00::process20 null dxfData0");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process20 read"+dxfData0.getFullName());
	landReport.report(Reportable.GOODNEWS, "リード "+file.getAbsolutePath());

	// Every polyline is edited in place on dxfData0, so the changes are carried into the file
	// written at the end.
	DXFPolyline[] dxfPolyline = dxfData0.getPolylineArray();
	
	Chk.wrt("TemporaryCecnet00::process20 dxfPolyline.length "+dxfPolyline.length);
	for (int ii = 0; ii < dxfPolyline.length; ii ++) {
		process21(dxfPolyline[ii], appMediator);
	}
	DXFLine[] dxfLine = dxfData0.getLineArray();
	
	Chk.wrt("TemporaryCecnet00::process20 dxfLine.length "+dxfLine.length);
	for (int ii = 0; ii < dxfLine.length; ii ++) {
		process22(dxfLine[ii], appMediator);
	}
	File fileSaveDxf = new File("D:\\work\\2013\\201312来島ダム\\data_0_0_dxf\\131213_来島ダムver6_標高値修復.dxf");
	// Called only after every polyline and line has been rescaled, and immediately before writing.
	dxfData0.updateDataRect();
	boolean ok = dxfData0.writeToFile(fileSaveDxf.getAbsolutePath(), null, false, landReport);
	// Only a failed save is logged, and a successful save produces no report.
	if (!ok) {
		Chk.wrt("TemporaryCecnet00::process20 fale save");
		return;
	}
}
//-------------------------------------------------------------------------------------------------------------------------
private static void process21(DXFPolyline dxfPolyline, AppMediator appMediator) {
	// Applies z * 6.0 / 10.0 + 370.0. Java evaluates this as (z * 6.0) / 10.0, so z = 10.0 becomes
	// 376.0. Polylines with differing Z values are converted vertex by vertex.
	LandReport landReport = appMediator.getLandReport();
	int coordN = dxfPolyline.getCount();
	double[] originalZ = dxfPolyline.getZ();
	
	// When all Z values are the same, the converted value is computed once and set for the whole
	// polyline instead of for each vertex.
	boolean isSame = Geom1d.isSameValue(originalZ);
	if (!isSame) {
		for (int ii = 0; ii < coordN; ii ++) {
			dxfPolyline.setZ(ii, originalZ[ii] * 6.0/10.0 + 370.0);
		}
		return;
	}

	// For example, originalZ[0] = 12.34 gives 74.04 / 10.0 + 370.0, about 377.404, before the
	// format-and-parse step.
	double tmpZ0 = originalZ[0] * 6.0/10.0 + 370.0;
	// The value goes through Fmt.fmt with precision argument 1 and is parsed back, so the stored Z
	// is whatever that text form yields, not the raw product.
	String tmpZ1 = Fmt.fmt(tmpZ0, 1);
	double tmpZ2 = StringUtil.parseDouble(tmpZ1);
	
	Chk.wrt("TemporaryCecnet00::process21 tmpZ0="+tmpZ0+" tmpZ1="+tmpZ1+" tmpZ2="+tmpZ2+" coordN="+coordN);
	
	dxfPolyline.setZ(tmpZ2);
}
//-------------------------------------------------------------------------------------------------------------------------
private static void process22(DXFLine dxfLine, AppMediator appMediator) {
	LandReport landReport = appMediator.getLandReport();
	
	// Uses the same transform as the polylines, applied to each endpoint separately and without
	// the format-and-parse step. For example, initZ 5.0 becomes 373.0.
	double initZ = dxfLine.getInitZ() * 6.0/10.0 + 370.0;
	double termZ = dxfLine.getTermZ() * 6.0/10.0 + 370.0;
	dxfLine.setZ(initZ,termZ);
}
//-------------------------------------------------------------------------------------------------------------------------
public static void process30(AppMediator appMediator) {
	// Triangulates six embedded points, then four of them, and logs triangle counts and the apexes
	// of the second TIN. Nothing is saved or added to the scene.
	Chk.wrt("TemporaryCecnet00::process30 called");

	LandFrame landFrame = appMediator.getLandFrame();

	Point3d[] point3d0 = new Point3d[6];
	point3d0[0] = new Point3d(1020.7300849,-770.7324566,338.000);
	point3d0[1] = new Point3d(1027.7300849,-768.7199791,338.000);
	point3d0[2] = new Point3d(975.9035928,-700.4762564,336.500);
	point3d0[3] = new Point3d(1004.2711313,-691.7823964,336.500);
	point3d0[4] = new Point3d(974.7188778,-699.8360751,334.200);
	point3d0[5] = new Point3d(1004.141963,-691.7823964,334.200);

	TriPointTile triPointTile0 = TINUtil.createPointTIN(point3d0, landFrame);
	if (triPointTile0 == null) {
		Chk.wrt("TemporaryCecnet00::process30 null triPointTile0");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process30 size0="+triPointTile0.size());
	
	// These four points equal entries 0, 1, 4 and 5 of point3d0, leaving out the two points at
	// elevation 336.5.
	Point3d[] point3d1 = new Point3d[4];
	point3d1[0] = new Point3d(1020.7300849,-770.7324566,338.000);
	point3d1[1] = new Point3d(1027.7300849,-768.7199791,338.000);
	point3d1[2] = new Point3d(974.7188778,-699.8360751,334.200);
	point3d1[3] = new Point3d(1004.141963,-691.7823964,334.200);

	TriPointTile triPointTile1 = TINUtil.createPointTIN(point3d1, landFrame);
	if (triPointTile1 == null) {
		Chk.wrt("TemporaryCecnet00::process30 null triPointTile1");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process30 size1="+triPointTile1.size());
	TriPoint[] triPoint = triPointTile1.getTriPointArray();
	// Each log line lists apex0, apex1 and apex2 as x y z, nine numbers per triangle.
	for (int ii = 0; ii < triPoint.length; ii ++) {
		Chk.wrt("TemporaryCecnet00::process30 triPoint "+triPoint[ii].apex0.x+" "+triPoint[ii].apex0.y+" "+triPoint[ii].apex0.z+" "+triPoint[ii].apex1.x+" "+triPoint[ii].apex1.y+" "+triPoint[ii].apex1.z+" "+triPoint[ii].apex2.x+" "+triPoint[ii].apex2.y+" "+triPoint[ii].apex2.z);
	}
}
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
public static void process40(AppMediator appMediator) {
	// Works like process01 but first adds points derived from the polylines on layer "河川中心線" to
	// the control points. It samples a different extent, writes the denser TIN as text, and does
	// not add it to the scene.
	LandReport landReport = appMediator.getLandReport();
	landReport.report(Reportable.REPORT,"TemporaryCecnet00::process40 start");
	Chk.wrt(3,"TemporaryCecnet00::process40 start");

	Point3d[] point3d0 = new Point3d[24];
	
	point3d0[0] = new Point3d(-941.212 ,-282.332 ,311.600);
	point3d0[1] = new Point3d(0.000 ,9.716 ,311.600);
	point3d0[2] = new Point3d(45.946 ,26.691 ,310.800);
	point3d0[3] = new Point3d(583.994 ,-32.818 ,314.600);
	point3d0[4] = new Point3d(793.137 ,-373.885 ,321.900);
	point3d0[5] = new Point3d(1144.375 ,-499.729 ,336.800);
	point3d0[6] = new Point3d(1576.401 ,-438.654 ,338.600);
	point3d0[7] = new Point3d(1892.492 ,-140.471 ,340.400);
	point3d0[8] = new Point3d(2497.243 ,14.876 ,345.100);
	point3d0[9] = new Point3d(2667.404 ,113.012 ,346.900);
	point3d0[10] = new Point3d(2930.715 ,188.087 ,349.800);
	point3d0[11] = new Point3d(3391.292 ,252.430 ,354.100);
	point3d0[12] = new Point3d(3730.457 ,157.216 ,357.300);
	point3d0[13] = new Point3d(3882.343 ,419.737 ,360.000);
	point3d0[14] = new Point3d(4121.056 ,360.700 ,361.800);
	point3d0[15] = new Point3d(596.243 ,63.830 ,317.000);
	point3d0[16] = new Point3d(631.961 ,601.304 ,328.200);
	point3d0[17] = new Point3d(789.965 ,957.465 ,339.400);
	point3d0[18] = new Point3d(1199.019 ,1138.629 ,345.800);
	point3d0[19] = new Point3d(998.684 ,1320.641 ,348.900);
	point3d0[20] = new Point3d(997.544 ,1520.192 ,350.300);
	point3d0[21] = new Point3d(1128.559 ,1808.525 ,353.200);
	point3d0[22] = new Point3d(1203.769 ,1906.909 ,353.400);
	point3d0[23] = new Point3d(1273.324 ,1961.819 ,358.900);

	// Each control point is echoed to the report with three decimals so the inputs show up next to
	// the run's messages.
	for (int ii = 0; ii  < point3d0.length; ii ++) {
		landReport.report(Reportable.REPORT,"TemporaryCecnet00::process40 point3d0["+ii+"] "+Fmt.fmt(point3d0[ii].x,3)+","+Fmt.fmt(point3d0[ii].y,3)+","+Fmt.fmt(point3d0[ii].z,3));
	}

	CheckInfo checkInfo = new CheckInfo(100000);
	for (int ii = 0; ii < point3d0.length; ii ++) {checkInfo.addInfo(ii + 1 , "基準点", point3d0[ii], point3d0[ii]);}

	File fileDxfRiverCenterLine = new File("D:\\work\\2014\\201401来島(きしま)ダム\\data_1_1_本川_支川\\131226_来島ダムver7_16667_河川中心線取得用.dxf");
	if (!fileDxfRiverCenterLine.exists()) {
		Chk.wrt("TemporaryCecnet00::process40 not dxf "+fileDxfRiverCenterLine.getAbsolutePath());
		return;
	}
	Chk.wrt("TemporaryCecnet00::process40 refer "+fileDxfRiverCenterLine.getAbsolutePath());
	// The DXF is read only as a source of polylines for densifying the control points.
	DXFData dxfData0 = DXFReadUtil.readDxfFileWithoutDisplay(fileDxfRiverCenterLine, appMediator);
	if (dxfData0 == null) {
		Chk.wrt("TemporaryCecnet00::process40 nul dxfData "+fileDxfRiverCenterLine.getAbsolutePath());
		return;
	}

	// Only polylines on that layer are used. A null result ends the run, while an empty array
	// would let process41 return just the control points.
	DXFPolyline[] dxfPolyline = dxfData0.getPolylineArray("河川中心線");
	if (dxfPolyline == null) {
		Chk.wrt("TemporaryCecnet00::process40 no polyline for 河川中心線");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process40 dxfPolyline.length="+dxfPolyline.length);

	// point3d1 holds the control points first, followed by the valid vertices from each polyline
	// in array order.
	Point3d[] point3d1 = process41(point3d0, dxfPolyline);

	if (point3d1 == null) {
		Chk.wrt("TemporaryCecnet00::process40 null point3d0");
		return;
	}
	
	TriPointTile triPointTile0 = TINUtil.createPointTIN(point3d1, appMediator.getLandFrame());
	if (triPointTile0 == null) {
		Chk.wrt("TemporaryCecnet00::process40 null triPointTile0");
		return;
	}

	ArrayList arrayListPoint3d = new ArrayList(100000);
	
	Point3d point3dElevation = new Point3d();
	// The grid runs x from -1040 to 4430 and y from -1550 to 2480. With a step of 10 that gives
	// 548 columns by 404 rows, or up to 221,392 queries.
	for (double yy = -1550.0; yy <= 2480.0; yy += 10.0) {
		point3dElevation.y = yy;
		for (double xx = -1040.0; xx <= 4430.0; xx += 10.0) {
			point3dElevation.x = xx;
			boolean ok = triPointTile0.getElevationOnTinNear(point3dElevation);
			if (ok) {
				arrayListPoint3d.add(new Point3d(xx, yy, point3dElevation.z));
			}
		}
	}

	if (arrayListPoint3d.isEmpty()) {
		Chk.wrt("TemporaryCecnet00::process40 empty arrayListPoint3d");
		return;
	}
	if (checkInfo != null) appMediator.setCheckInfoChecked1(checkInfo,"TIN");
	Chk.wrt("TemporaryCecnet00::process40 arrayListPoint3d.size="+arrayListPoint3d.size());

	Object[] objectArray = arrayListPoint3d.toArray();
	Point3d[] point3d2 = new Point3d[objectArray.length];
	System.arraycopy(objectArray, 0, point3d2, 0, objectArray.length);

	// This TIN is built from the grid samples, so the written file holds the resampled surface,
	// not the densified control points.
	TriPointTile triPointTile1 = TINUtil.createPointTIN(point3d2, appMediator.getLandFrame());
	Chk.wrt("TemporaryCecnet00::process40 triangle count="+triPointTile1.size());
	ArrayList arrayListTriPoint = triPointTile1.getTriPointList();
	if (arrayListTriPoint == null) {
		Chk.wrt("TemporaryCecnet00::process40 null arrayListTriPoint");
		return;
	}
	Chk.wrt("TemporaryCecnet00::process40 arrayListTriPoint size="+arrayListTriPoint.size());
	
	File fileTxt1 = new File("D:\\work\\2014\\201401来島(きしま)ダム\\data_1_2_tin_txt_仮想面\\TIN.txt");
	TINTxtWriter tinTxtWriter = new TINTxtWriter(arrayListTriPoint);
	if (tinTxtWriter.writeTxtFile(fileTxt1.getAbsolutePath(), true, false, landReport, false)) {
		landReport.report(Reportable.GOODNEWS, "TemporaryCecnet00::process40 保存 : "+fileTxt1.getAbsolutePath());
	}

	landReport.report(Reportable.REPORT,"TemporaryCecnet00::process40 end");
	Chk.wrt(3,"TemporaryCecnet00::process40 end");
	appMediator.popReportPanel();
}
//-------------------------------------------------------------------------------------------------------------------------
private static final Point3d[] process41(Point3d[] point3d, DXFPolyline[] dxfPolyline) {
	// Builds the combined point set. Cloned control points come first so the caller's array is
	// never aliased, then process42 appends each polyline's points to the same list. The result
	// length is the control count plus the valid vertices of every polyline.
	Chk.wrt("TemporaryCecnet00::process41 point3d0.length="+point3d.length);
	Chk.wrt("TemporaryCecnet00::process41 dxfPolyline.length="+dxfPolyline.length);

	ArrayList arrayListPoint3d = new ArrayList(10000);
	for (int ii = 0; ii < point3d.length; ii ++) arrayListPoint3d.add(point3d[ii].clone());		//まず自分自身の座標を転記。
	for (int ii = 0; ii < dxfPolyline.length; ii ++) process42(point3d, dxfPolyline[ii],arrayListPoint3d);

	Object[] objectArray = arrayListPoint3d.toArray();
	Point3d[] point3d1 = new Point3d[objectArray.length];
	System.arraycopy(objectArray, 0, point3d1, 0, objectArray.length);
	return point3d1;
}
//-------------------------------------------------------------------------------------------------------------------------
private static final void process42(Point3d[] point3d, DXFPolyline dxfPolyline, ArrayList arrayListPoint3dAll) {
	// For each control point within 10 units of the polyline in plan, the nearest foot point on
	// the line takes that control point's elevation. These feet are inserted as vertices, the
	// other vertex elevations are interpolated along the line, and every vertex with a usable Z is
	// appended to the shared list.
	Chk.wrt("TemporaryCecnet00::process42 start");

	Polyline3d polyline3dSrc = dxfPolyline.createPolyline3d();
	int coordNSrc = polyline3dSrc.size();
	double[] xSrc = polyline3dSrc.getX();
	double[] ySrc = polyline3dSrc.getY();
	Chk.wrt("TemporaryCecnet00::process42 origina dxf polyline coordN="+coordNSrc);
	Polyline3d polyline3dValid = new Polyline3d(point3d.length);
	Point4d point4d1 = new Point4d();

	for (int ii = 0; ii < point3d.length; ii ++) {
		// getNearestPoint reports its result through static fields on Geom2d, so they are read
		// right after the call, before anything else can change them.
		if ((Geom2d.getNearestPoint(point3d[ii].x, point3d[ii].y, coordNSrc, xSrc, ySrc))) {
			final double intersectionX = Geom2d.intersectionX;
			final double intersectionY = Geom2d.intersectionY;
			// distance2 is square-rooted here, so it holds a squared distance. For example, 64
			// gives 8 and is accepted, while 144 gives 12 and is rejected.
			final double distance1 = Math.sqrt(Geom2d.distance2);
			if (distance1 < 10.0) {
				polyline3dValid.add(intersectionX, intersectionY, point3d[ii].z);
				Chk.wrt("TemporaryCecnet00::process42 append valid piont ii="+ii+" distance1="+distance1);
			}
		}
	}
	final int coordNValid = polyline3dValid.size();
	double[] xValid = polyline3dValid.getX();
	double[] yValid = polyline3dValid.getY();
	double[] validZ = polyline3dValid.getZ();

	for (int ii = 0; ii < coordNValid; ii ++) {
		Chk.wrt("TemporaryCecnet00::process42 polyline3dValid ii="+ii+" validZ="+validZ[ii]);
	}

	// Only the source XY arrays are passed, so the original DXF Z values are not carried over.
	// Elevations come only from the inserted foot points and the interpolation.
	Polyline3d polyline3dPnt = new Polyline3d(coordNSrc, xSrc, ySrc);		//既存の枠を流用
	// Feet are inserted in control-point index order, not in order along the line.
	for (int ii = 0; ii < coordNValid; ii ++) polyline3dPnt.insertOn2D(xValid[ii], yValid[ii], validZ[ii], true, true, true);

	Chk.wrt("TemporaryCecnet00::process42 coordN="+coordNSrc+" polyline3dPnt.size="+polyline3dPnt.size());

	final int coordN = polyline3dPnt.size();
	double[] pntX = polyline3dPnt.getX();
	double[] pntY = polyline3dPnt.getY();
	double[] pntZ = polyline3dPnt.getZ();
	double[] slope = new double[coordN];
	// interpolateElevation fills pntZ in place, and it is also given a slope array of the same
	// length.
	Geom3d.interpolateElevation(coordN, pntX, pntY, pntZ, slope);
	int valid = 0;
	for (int ii = 0; ii < coordN; ii ++) {
		Chk.wrt("TemporaryCecnet00::process42 ii="+ii+" pntZ="+pntZ[ii]);
		// Vertices at or below -999 are skipped. The negated comparison also skips NaN, because
		// any comparison with NaN is false.
		if (!(pntZ[ii] > -999.0)) continue;
		// Appends to the list owned by process41, so points accumulate across all polylines of one
		// call.
		arrayListPoint3dAll.add(new Point3d(pntX[ii],pntY[ii],pntZ[ii]));
		valid ++;
	}
	Chk.wrt("TemporaryCecnet00::process42 count="+valid);
	return;
}

//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------

public static void process50(AppMediator appMediator) {
	// Both folders must already exist, since neither is created here. A missing one is reported as
	// a warning and stops the run.
	LandReport landReport = appMediator.getLandReport();

	landReport.report(Reportable.REPORT,"TemporaryCecnet00::process50 start");
	Chk.wrt(3,"TemporaryCecnet00::process50 start");
	
	File folderOpenLem = new File("D:\\work\\2014\\201401来島(きしま)ダム\\data_3_ダム有_4_lem_5m_堆積を反映");
	File folderSaveLem = new File("D:\\work\\2014\\201401来島(きしま)ダム\\data_3_ダム有_6_lem_5m_掘削を反映");
	if (!folderOpenLem.exists()) {
		landReport.report(Reportable.WARNING,"TemporaryCecnet00::process50 not folderOpenLem");
		return;
	}
	if (!folderSaveLem.exists()) {
		landReport.report(Reportable.WARNING,"TemporaryCecnet00::process50 not folderSaveLem");
		return;
	}
	
	process51(folderOpenLem, folderSaveLem, appMediator);

	landReport.report(Reportable.REPORT,"TemporaryCecnet00::process50 end");
	Chk.wrt(3,"TemporaryCecnet00::process50 end");
}
//-------------------------------------------------------------------------------------------------------------------------
private static void process51(File folderOpenLem, File folderSaveLem, AppMediator appMediator) {
	
}

//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
public static void process60(boolean isMeasured, AppMediator appMediator) {
	// The arrays are parallel, so index i pairs a latitude with the longitude at the same index.
	// Both sets have four corners, so x and y, sized from latDegree, fit either branch.
	double[] latDegree = {31.5847784987, 31.5816305115, 31.5800069078, 31.5816305115};			//測定エリア
	double[] lonDegree = {130.6875840807, 130.6838015503, 130.6857402288, 130.6898283118};
	double[] latDegree1 = {31.5841380772, 31.5810081301, 31.5800069078, 31.5832270552};			//デモ飛行エリア
	double[] lonDegree1 = {130.6883637666, 130.6845496274, 130.6857402288, 130.6893857874};

	double[] x = new double[latDegree.length];
	double[] y = new double[latDegree.length];

	String fileSelectShp;
	// isMeasured selects both the corner set and the output shapefile path, so the two always stay
	// matched.
	if (isMeasured) {
		for (int ii = 0; ii < latDegree.length; ii ++) {
			// Takes longitude before latitude. The result comes back through the static fields
			// BL2XY.coordinateX and coordinateY, which are read immediately after the call.
			BL2XY.calcXYDegree(lonDegree[ii], latDegree[ii], 2);
			x[ii] = BL2XY.coordinateX;
			y[ii] = BL2XY.coordinateY;
			Chk.wrt("TemporaryCecnet00::process60 x="+x[ii]+" y="+y[ii]);
		}
		fileSelectShp = "D:\\work\\2014\\201412レーザー桜島\\20141203_実証実験の範囲\\実際の計測エリア.shp";
	} else {
		for (int ii = 0; ii < latDegree1.length; ii ++) {
			BL2XY.calcXYDegree(lonDegree1[ii], latDegree1[ii], 2);
			x[ii] = BL2XY.coordinateX;
			y[ii] = BL2XY.coordinateY;
			Chk.wrt("TemporaryCecnet00::process60 x="+x[ii]+" y="+y[ii]);
		}
		fileSelectShp = "D:\\work\\2014\\201412レーザー桜島\\20141203_実証実験の範囲\\デモ飛行エリア.shp";
	}

	// Five vertices are added: the four corners plus the first corner again to close the ring, all
	// at Z 300.0.
	Polyline3d polyline3dOnly = new Polyline3d(5);
	Rect2d rect2dAll = new Rect2d();
	
	for (int ii = 0; ii < x.length; ii ++) {
		polyline3dOnly.add(x[ii], y[ii], 300.0);
		rect2dAll.expand(x[ii], y[ii]);
	}
	polyline3dOnly.add(x[0], y[0], 300.0);
	// Reversing flips the direction the ring is traversed. The closing vertex still equals the
	// first, so the ring stays closed.
	polyline3dOnly.reverse();
	File file0 = new File(fileSelectShp);
	// Defines one dBase attribute named ID of type 'N', 10 characters wide with no decimals. The
	// single record stores 0.0 in it.
	final String[] itemName = {"ID"};
	final char[] itemTypeChar = {'N'};
	final int[] itemColumnLen = {10};
	final int[] itemDecimal = {0};

	SHPData shpData0 = new SHPData(15, file0.getName(), file0.getAbsolutePath(),
		itemName, itemTypeChar,  itemColumnLen,
		itemDecimal, null, null, appMediator.getLandReport());
	shpData0.setEditable();
	SHPRecord shpRecord0 = shpData0.createNewRecord();
	shpRecord0.setAttributeDouble(0, 0.0);
	shpRecord0.addElement(new SHPPolyline(polyline3dOnly, true, false, shpRecord0));
	shpData0.addRecord(shpRecord0);

	// The output path is the full name given to SHPData at construction, which is the shapefile
	// path chosen above.
	SHPWriteUtil.writeShpPoly(shpData0.getFullName(), shpData0, 0, -1, false, appMediator.getLandReport(), false);
}
//-------------------------------------------------------------------------------------------------------------------------
}
