/*
 * Builds KML documents from the program's geometry types (points, polylines, rectangles, polygons,
 * triangles and image overlays) and writes them out as .kml or .kmz files. Each saveKmlFile
 * overload creates a new Kml with one Folder, passes each object through saveKmlFileSub to the
 * matching addPlacemark… method, then picks the writer from the file extension and calls
 * report.reportSave only if writing succeeded. Coordinates are written as
 * longitude,latitude[,altitude]; with zone 0 the x and y values are taken as degrees, and
 * otherwise BL2XY.calcBL converts them. That conversion leaves its result in the static fields
 * BL2XY.radianB and radianL, so each read must come straight after its own call.
 */
package ixdefen.file.kml;

import de.micromata.opengis.kml.v_2_2_0.AltitudeMode;
import de.micromata.opengis.kml.v_2_2_0.Camera;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.GroundOverlay;
import de.micromata.opengis.kml.v_2_2_0.Icon;
import de.micromata.opengis.kml.v_2_2_0.IconStyle;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.LineStyle;
import de.micromata.opengis.kml.v_2_2_0.LinearRing;
import de.micromata.opengis.kml.v_2_2_0.MultiGeometry;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Point;
import de.micromata.opengis.kml.v_2_2_0.PolyStyle;
import de.micromata.opengis.kml.v_2_2_0.Polygon;
import de.micromata.opengis.kml.v_2_2_0.Style;
import de.micromata.opengis.kml.v_2_2_0.gx.LatLonQuad;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.DegreeUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Only static members; a Kml object never outlives one save call, so nothing is kept between calls
 * apart from BL2XY's static conversion results.
 */
public class KMLSaveUtil {

	/**
	 * Number of decimals written for latitude and longitude in degrees, both in coordinate strings
	 * and in the Camera and LatLonQuad values.
	 */
	public static final int DECIMAL_PLACE_BL = 13;
	/**
	 * Number of decimals written for altitude values (z).
	 */
	private static final int DECIMAL_PLACE_Z = 3;
	
	public static final double ELEVATION_ANGLE_TILT_45 = 45.0;	// deg
	public static final String NAME_CAMERA = "Camera";

	/** 
	 * Polyline3dを kml/kmzファイルへセーブする関数 
	 * 拡張子はkmlかkmzとする（それ以外の場合は".kml"を付加する）
	 */
	public static void saveKmlFile(Polyline3d polyline3d, String name, int zone, String saveFileName, Reportable report) {
		// A null or empty name returns at once: no file is written and nothing is reported.
		if (saveFileName == null || saveFileName.length() == 0) return;
		// Any other extension is kept and ".kml" is added after it, so "route.txt" becomes
		// "route.txt.kml" and "route" becomes "route.kml".
		if (!StringUtil.isSameExtension(saveFileName, "kml") && !StringUtil.isSameExtension(saveFileName, "kmz")) {
			saveFileName += ".kml";
		}
		File file = new File(saveFileName);
		// Delegates to the single-object overload, which handles the kml/kmz choice.
		KMLSaveUtil.saveKmlFile(name, polyline3d, zone, file, report);
	}
	
	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String name, Object object, int zone, File file, Reportable report) {

		// A fresh document with a single folder; every placemark for this call goes into that
		// folder.
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		KMLSaveUtil.saveKmlFileSub(name, true, object, zone, folder);
		// The extension is compared ignoring case, so "A.KMZ" is written as a zipped KMZ.
		String extension = StringUtil.getExtension(file.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				kml.marshal(file);
				// Reached only if marshal did not throw; on an exception the stack trace is
				// printed and nothing is reported.
				report.reportSave(file, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				kml.marshalAsKmz(file.getAbsolutePath());
				report.reportSave(file, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		    // Any extension other than kml or kmz writes no file and reports nothing; the only
		    // trace is this log line.
		    ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}

	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String name, Object[] objects, int zone, File file, Reportable report) {

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		// Every object gets the same name; an entry of an unsupported type, including null, is
		// logged by saveKmlFileSub and skipped without stopping the loop.
		for (int ii = 0; ii < objects.length; ii++) {
			KMLSaveUtil.saveKmlFileSub(name, true, objects[ii], zone, folder);
		}
		String extension = StringUtil.getExtension(file.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				kml.marshal(file);
				report.reportSave(file, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				kml.marshalAsKmz(file.getAbsolutePath());
				report.reportSave(file, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		    ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}

	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String name, Object[] objects, int zone, File file, Reportable report, boolean exampleForBlue) {
		// Passes a null message, although this overload then reports with null anyway.
		KMLSaveUtil.saveKmlFile(name, objects, zone, file, report, null, exampleForBlue);
	}
	
	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String name, Object[] objects, int zone, File file, Reportable report, String message, boolean exampleForBlue) {
		// The check below takes the opposite of the caller's flag.
		boolean bookmodeForOrange = ! exampleForBlue;

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		for (int ii = 0; ii < objects.length; ii++) {
			// The test is made on the array index, not the object, so only the indices
			// Util.isLicense80Output accepts are written and the rest are left out.
			if (Util.isLicense80Output(ii, bookmodeForOrange)) {
				KMLSaveUtil.saveKmlFileSub(name, true, objects[ii], zone, folder);
			}
		}
		String extension = StringUtil.getExtension(file.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				kml.marshal(file);
				report.reportSave(file, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				kml.marshalAsKmz(file.getAbsolutePath());
				report.reportSave(file, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		    ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}

	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String[] names, Object[] objects, int zone, File file, Reportable report) {
		// The cast makes null select the overload that takes a String message.
		KMLSaveUtil.saveKmlFile(names, objects, zone, file, report, (String)null);
	}
	
	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String[] names, Object[] objects, int zone, File file, Reportable report, boolean exampleForBlue) {
		KMLSaveUtil.saveKmlFile(names, objects, zone, file, report, null, exampleForBlue);
	}
	
	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String[] names, Object[] objects, int zone, File file, Reportable report, String message) {

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		// The loop runs over names, so objects must have at least names.length entries; surplus
		// objects are ignored.
		for (int ii = 0; ii < names.length; ii++) {
			KMLSaveUtil.saveKmlFileSub(names[ii], true, objects[ii], zone, folder);
		}

		String extension = StringUtil.getExtension(file.getName());
		try {
			// Unlike the single-name overloads, every extension other than kmz is written as KML
			// text, so "out.txt" gets KML content under that name.
			if (extension.compareToIgnoreCase("kmz") == 0) {
				kml.marshalAsKmz(file.getAbsolutePath());
			} else {
				kml.marshal(file);
			}
			// The caller's message is passed on, and only after writing succeeded.
			report.reportSave(file, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** オブジェクトを kml/kmzファイルへセーブする関数 */
	public static void saveKmlFile(String[] names, Object[] objects, int zone, File file, Reportable report, String message, boolean exampleForBlue) {
		boolean bookmodeForOrange = ! exampleForBlue;

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		for (int ii = 0; ii < names.length; ii++) {
			// The same index filter as the single-name variant; names and objects share the index.
			if (Util.isLicense80Output(ii, bookmodeForOrange)) {
				KMLSaveUtil.saveKmlFileSub(names[ii], true, objects[ii], zone, folder);
			}
		}

		String extension = StringUtil.getExtension(file.getName());
		try {
			if (extension.compareToIgnoreCase("kmz") == 0) {
				kml.marshalAsKmz(file.getAbsolutePath());
			} else {
				kml.marshal(file);
			}
			report.reportSave(file, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Kmlファイルへ追加する関数 */
	private static void saveKmlFileSub(String name, boolean visible, Object object, int zone, Folder folder) {
		// Stays true only for types that carry a real z; the 2D branches clear it, so no altitude
		// is written for them.
		boolean altitude = true;
		Point3d point = null;
		Polyline3d polyline = null;
		
		if (object instanceof Polyline3d) {
			polyline = (Polyline3d)object;
		} else if (object instanceof Polyline2d) {
			Polyline2d polyline2d = (Polyline2d)object;
			// 2D input is raised to 3D with z = -999.0; since altitude becomes false that z never
			// reaches the file.
			polyline = polyline2d.createPolyline3d(-999.0);
			altitude = false;
		} else if (object instanceof Rect3d) {
			Rect3d rect3d = (Rect3d)object;
			// A Rect3d is written as the outline polyline that createPolyline3dBox1 gives.
			polyline = rect3d.createPolyline3dBox1();
			if (name != null && name.length() > 0) {
				// A label point at the centre of the top face (maxZ) is made only when there is a
				// name to show.
				point = new Point3d((rect3d.minX + rect3d.maxX) / 2.0, (rect3d.minY + rect3d.maxY) / 2.0, rect3d.maxZ);
			}
		} else if (object instanceof Rect2d) {
			Rect2d rect2d = (Rect2d)object;
			polyline = rect2d.createPolyline3d();
			if (name != null && name.length() > 0) {
				// Same centre label for Rect2d, with z = -999.0 and no altitude.
				point = new Point3d((rect2d.minX + rect2d.maxX) / 2.0, (rect2d.minY + rect2d.maxY) / 2.0, -999.0);
			}
			altitude = false;
		} else if (object instanceof Point3d) {
			point = (Point3d)object;
		} else if (object instanceof Point2d) {
			Point2d point2d = (Point2d)object;
			point = new Point3d(point2d.x, point2d.y, -999.0);
			altitude = false;
		} else {
			// Null and every type not listed land here: the object is logged and nothing is added.
			ErrorLog.println("KMLSaveUtil::saveKmlFileSub unknown object " + object);
			return;
		}

		// When both exist, the point placemark goes into the folder before the polyline placemark.
		if (point != null) {
			KMLSaveUtil.addPlacemarkPointToFolderDefault(name, visible, point, altitude, zone, folder);
		}
		if (polyline != null) {
			KMLSaveUtil.addPlacemarkPolylineToFolder(name, visible, polyline, altitude, zone, folder);
		}
	}
	
	/** Kmlファイルへポリラインを追加する関数 */
	public static void addPlacemarkPolylineToFolder(String name, Polyline3d[] polyline3ds, boolean altitude, int zone, Folder folder) {
		
		// Null or empty input is logged and adds nothing.
		if (polyline3ds == null || polyline3ds.length == 0) {
		    ErrorLog.println("KMLSaveUtil::addPlacemarkPolylineToFolder polyline3d is null");
		    return;
		}
		
		for (int ii = 0; ii < polyline3ds.length; ii++) {
			// Each polyline becomes its own visible placemark, all with the same name.
			KMLSaveUtil.addPlacemarkPolylineToFolder(name, true, polyline3ds[ii], altitude, zone, folder);
		}
	}

	/** Kmlファイルへポリラインを追加する関数 */
	public static void addPlacemarkPolylineToFolder(String name, boolean visible, Polyline3d polyline3d, boolean altitude, int zone, Folder folder) {
		// The coordinate arrays are read before the size check, so a polyline must not be null
		// even if empty.
		int numberOfPoints = polyline3d.size();
		double[] pointsX = polyline3d.getX();
		double[] pointsY = polyline3d.getY();
		double[] pointsZ = polyline3d.getZ();
		
		// With fewer than two vertices no placemark is created at all.
		if (numberOfPoints < 2) return;

		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0) {
			placemark.setName(name);
		}
		placemark.setVisibility(visible);
		LineString lineString = placemark.createAndSetLineString();
		// ABSOLUTE makes the z values heights above sea level; without it no altitude mode is set
		// and z is not written.
		if (altitude) {
			lineString.setAltitudeMode(AltitudeMode.ABSOLUTE);
		}
		// Zone 0 means the vertices are already degrees: x is longitude and y is latitude, written
		// as-is.
		if (zone == 0) {
			for (int ll = 0; ll < numberOfPoints; ll++) {
				// KML wants longitude first, so the strings are joined as longitude,latitude[,z].
				String stringLattitude = Fmt.fmt(pointsY[ll], DECIMAL_PLACE_BL);
				String stringLongitude = Fmt.fmt(pointsX[ll], DECIMAL_PLACE_BL);
				if (altitude) {
					lineString.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(pointsZ[ll], DECIMAL_PLACE_Z));
				} else {
					lineString.addToCoordinates(stringLongitude + "," + stringLattitude);
				}
			}
			return;
		}
		for (int ll = 0; ll < numberOfPoints; ll++) {
			// A vertex whose conversion fails is dropped on its own; the remaining vertices are
			// still added in order.
			if (BL2XY.calcBL(pointsX[ll], pointsY[ll], zone)) {
				// These static fields hold the result of the calcBL call just above and must be
				// read before the next call.
				double radianB = BL2XY.radianB;
				double radianL = BL2XY.radianL;
				String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
				String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
				if (altitude) {
					lineString.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(pointsZ[ll], DECIMAL_PLACE_Z));
				} else {
					lineString.addToCoordinates(stringLongitude + "," + stringLattitude);
				}
			}
		}
	}

	/** Kmlファイルヘポイントを追加する関数 */
	public static void addPlacemarkPointToFolderDefault(String name, boolean visible, Point3d point, boolean altitude, int zone, Folder folder) {
		
		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0) {
			placemark.setName(name);
		}
		placemark.setVisibility(visible);
		Point point2 = placemark.createAndSetPoint();
		if (altitude) {
			point2.setAltitudeMode(AltitudeMode.ABSOLUTE);
		}
		// The same zone rule as for polylines: zone 0 writes x and y directly as degrees.
		if (zone == 0) {
			String stringLattitude = Fmt.fmt(point.y, DECIMAL_PLACE_BL);
			String stringLongitude = Fmt.fmt(point.x, DECIMAL_PLACE_BL);
			if (altitude) {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(point.z, DECIMAL_PLACE_Z));
			} else {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude);
			}
			
		} else if (BL2XY.calcBL(point.x, point.y, zone)) {
			// If the conversion fails, the placemark stays in the folder with a Point but no
			// coordinates.
			double radianB = BL2XY.radianB;
			double radianL = BL2XY.radianL;
			String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
			String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
			if (altitude) {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(point.z, DECIMAL_PLACE_Z));
			} else {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude);
			}
		}
	}

	/** Kmlファイルヘポイントを追加する関数（カメラの方向、傾きを表示できる形） */
	public static void addPlacemarkPointToFolderCamera(String name, boolean visible, Point3d point, double directionAzimuthDegree, double elevationAngleTilt, boolean altitude, int zone, Folder folder) {
//	Camera周り座標変換確認
Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderCamera azimuthDegree = " + directionAzimuthDegree);
// An out-of-range tilt is only logged; the value is still used for the Camera below.
if (!((0.0 <= elevationAngleTilt) && (elevationAngleTilt <= 180.0))) {
    ErrorLog.println("KMLSaveUtil::addPlacemarkPointToFolderCamera elevationAngleTilt = " + elevationAngleTilt);
}
		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0) {
			placemark.setName(name);
		}
		placemark.setVisibility(visible);

		// The style is embedded in this placemark, so each camera point carries its own icon
		// settings.
		Style style = placemark.createAndAddStyle();
		
		IconStyle iconStyle = style.createAndSetIconStyle();
		iconStyle.setScale(1.0);
		Icon icon = iconStyle.createAndSetIcon();
		
		// Example: an azimuth of 30 gives 210 before DegreeUtil brings it into range; the Camera
		// heading below keeps the plain 30.
		iconStyle.setHeading(DegreeUtil.get_from_minus_180_to_180(directionAzimuthDegree + 180.0));	// カメラアイコンが逆を向いていたので180°足す
		
		icon.setHref("http://maps.google.com/mapfiles/kml/shapes/arrow.png");
		
		Point point2 = placemark.createAndSetPoint();
		if (altitude) {
			point2.setAltitudeMode(AltitudeMode.ABSOLUTE);
		}
		// These stay null when the conversion fails, and that is what stops the Camera from being
		// added.
		String stringLattitude = null;
		String stringLongitude = null;
		if (zone == 0) {
			stringLattitude = Fmt.fmt(point.y, DECIMAL_PLACE_BL);
			stringLongitude = Fmt.fmt(point.x, DECIMAL_PLACE_BL);
			if (altitude) {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(point.z, DECIMAL_PLACE_Z));
			} else {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude);
			}
			
		} else if (BL2XY.calcBL(point.x, point.y, zone)) {
			double radianB = BL2XY.radianB;
			double radianL = BL2XY.radianL;	
			stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
			stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
			if (altitude) {
				point2.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(point.z, DECIMAL_PLACE_Z));
			} else {
Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderCamera degreeB = " + stringLattitude);
Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderCamera degreeL = " + stringLongitude);
				point2.addToCoordinates(stringLongitude + "," + stringLattitude);
			}
		}

		// A Camera is added only when coordinates were produced and z is above -999.0, so points
		// raised from 2D with z = -999.0 get none.
		if (stringLattitude != null && stringLongitude != null && -999.0 < point.z) 
		{
			Camera camera = placemark.createAndSetCamera();
			// The Camera gets its position from the formatted strings, so it matches the
			// placemark's rounded position exactly.
			camera.setLatitude(Double.parseDouble(stringLattitude));
			camera.setLongitude(Double.parseDouble(stringLongitude));
			// The Camera altitude is always point.z, even when altitude is false and no z was
			// written to the point.
			camera.setAltitude(point.z);
			
			// The unshifted azimuth is used here; only the icon heading above gets the extra 180
			// degrees.
			camera.setHeading(directionAzimuthDegree);	// カメラ方向（真北が0で真東が90°、時計周り）
			camera.setTilt(elevationAngleTilt);	// tilt: Rotation, in degrees, of the camera around the X axis
												// tilt : Cameraのx軸回転（中心は下方向） (0°-180°) 真下が0、真上が180
												// 優先順位: roll→tilt→heading
		}
	}
	
	/** Kmlファイルへポイント、ポリラインを追加する関数 */
	public static void addPlacemarkPointPolylineToFolder(String name, ArrayList points2dList, ArrayList points3dList, ArrayList polylines2dList, ArrayList polylines3dList, boolean altitude, int zone, Color color, Folder folder) {
		// Each non-empty list becomes a typed array; a null or empty list stays null, which the
		// array overload treats as absent.
		Point2d[] points2d = null;
		Point3d[] points3d = null;
		Polyline2d[] polylines2d = null;
		Polyline3d[] polylines3d = null;
		
		if (points2dList != null && !points2dList.isEmpty()) {
			Object[] objects = points2dList.toArray();
			points2d = new Point2d[objects.length];
			// The lists are raw, so an element of the wrong type makes System.arraycopy throw
			// ArrayStoreException instead of being skipped.
			System.arraycopy(objects, 0, points2d, 0, objects.length);
		}
		if (points3dList != null && !points3dList.isEmpty()) {
			Object[] objects = points3dList.toArray();
			points3d = new Point3d[objects.length];
			System.arraycopy(objects, 0, points3d, 0, objects.length);
		}
		if (polylines2dList != null && !polylines2dList.isEmpty()) {
			Object[] objects = polylines2dList.toArray();
			polylines2d = new Polyline2d[objects.length];
			System.arraycopy(objects, 0, polylines2d, 0, objects.length);
		}
		if (polylines3dList != null && !polylines3dList.isEmpty()) {
			Object[] objects = polylines3dList.toArray();
			polylines3d = new Polyline3d[objects.length];
			System.arraycopy(objects, 0, polylines3d, 0, objects.length);
		}
		
		// The list form always makes a visible placemark.
		KMLSaveUtil.addPlacemarkPointPolylineToFolder(name, true, points2d, points3d, polylines2d, polylines3d, altitude, zone, color, folder);
	}
	
	/** Kmlファイルへポイント、ポリラインを追加する関数 */
	public static void addPlacemarkPointPolylineToFolder(String name, boolean visible, Point2d[] points2dArg, Point3d[] points3dArg, Polyline2d[] polylines2dArg, Polyline3d[] polylines3dArg, boolean altitude,
		    int zone, Color color, Folder folder) {
		
		// If all four inputs are null, no placemark is made; empty but non-null arrays still make
		// an empty placemark.
		if (points2dArg == null && points3dArg == null && polylines2dArg == null && polylines3dArg == null) return;

		// 要素の作成
		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0) {
			placemark.setName(name);
		}
		placemark.setVisibility(visible);

		// The colour only reaches a LineStyle, and only when polylines are present; for points
		// alone no style is created.
		if (color != null) {
			Style style = placemark.createAndAddStyle();			
			// Always fully opaque, since the alpha is fixed at "ff".
			String argbString = toKmlColor("ff", color);
			
			if (polylines2dArg != null || polylines3dArg != null) {
				LineStyle lineStyle = style.createAndSetLineStyle();
				lineStyle.setColor(argbString);
				lineStyle.setWidth(1.0);
			}
		}			

		// All points and lines share one MultiGeometry in one placemark, so they show and hide
		// together under one name.
		MultiGeometry multiGeometry = placemark.createAndSetMultiGeometry();
		
		// 2D points never get an altitude mode or a z value.
		if (points2dArg != null) {	// 2次元の点を追加
			for (int ii = 0; ii < points2dArg.length; ii++) {
				Point point = multiGeometry.createAndAddPoint();
				if (zone == 0) {
					String stringLattitude = Fmt.fmt(points2dArg[ii].y, DECIMAL_PLACE_BL);
					String stringLongitude = Fmt.fmt(points2dArg[ii].x, DECIMAL_PLACE_BL);
					// A failed conversion leaves an empty Point in the MultiGeometry; at zone 0
					// the values go out as degrees.
					point.addToCoordinates(stringLongitude + "," + stringLattitude);
					
				} else if (BL2XY.calcBL(points2dArg[ii].x, points2dArg[ii].y, zone)) {
					double radianB = BL2XY.radianB;
					double radianL = BL2XY.radianL;
					String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
					String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
					point.addToCoordinates(stringLongitude + "," + stringLattitude);
				}
			}
		}
		if (points3dArg != null) {	// 3次元の点を追加
			for (int ii = 0; ii < points3dArg.length; ii++) {
				Point point = multiGeometry.createAndAddPoint();
				if (altitude) {
					point.setAltitudeMode(AltitudeMode.ABSOLUTE);
				}
				if (zone == 0) {
					String stringLattitude = Fmt.fmt(points3dArg[ii].y, DECIMAL_PLACE_BL);
					String stringLongitude = Fmt.fmt(points3dArg[ii].x, DECIMAL_PLACE_BL);
					if (altitude) {
						point.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(points3dArg[ii].z, DECIMAL_PLACE_Z));
					} else {
						point.addToCoordinates(stringLongitude + "," + stringLattitude);
					}
					
				} else if (BL2XY.calcBL(points3dArg[ii].x, points3dArg[ii].y, zone)) {
					double radianB = BL2XY.radianB;
					double radianL = BL2XY.radianL;
					String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
					String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
					if (altitude) {
						point.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(points3dArg[ii].z, DECIMAL_PLACE_Z));
					} else {
						point.addToCoordinates(stringLongitude + "," + stringLattitude);
					}
				}
			}
		}
		if (polylines2dArg != null) {
			for (int ii = 0; ii < polylines2dArg.length; ii++) {
				int numberOfPoints = polylines2dArg[ii].size();
				// Polylines with fewer than two vertices are skipped, but the placemark made above
				// stays.
				if (numberOfPoints < 2) continue;
				double[] pointsX = polylines2dArg[ii].getX();
				double[] pointsY = polylines2dArg[ii].getY();
				
				// ラインストリングの追加					
				LineString lineString = multiGeometry.createAndAddLineString();
				for (int ll = 0; ll < numberOfPoints; ll++) {
					if (zone == 0) {
						String stringLattitude = Fmt.fmt(pointsY[ll], DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(pointsX[ll], DECIMAL_PLACE_BL);
						lineString.addToCoordinates(stringLongitude + "," + stringLattitude);
						
					} else if (BL2XY.calcBL(pointsX[ll], pointsY[ll], zone)) {
						double radianB = BL2XY.radianB;
						double radianL = BL2XY.radianL;
						String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
						lineString.addToCoordinates(stringLongitude + "," + stringLattitude);
					}
				}
			}
		}

		if (polylines3dArg != null) {
			for (int ii = 0; ii < polylines3dArg.length; ii++) {
				int numberOfPoints = polylines3dArg[ii].size();
				if (numberOfPoints < 2) continue;
				double[] pointsX = polylines3dArg[ii].getX();
				double[] pointsY = polylines3dArg[ii].getY();
				double[] pointsZ = polylines3dArg[ii].getZ();
				
				// ラインストリングの追加					
				LineString lineString = multiGeometry.createAndAddLineString();
				// Only 3D lines get ABSOLUTE; the 2D lines above never do.
				if (altitude) {
					lineString.setAltitudeMode(AltitudeMode.ABSOLUTE);
				}
				for (int ll = 0; ll < numberOfPoints; ll++) {
					if (zone == 0) {
						String stringLattitude = Fmt.fmt(pointsY[ll], DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(pointsX[ll], DECIMAL_PLACE_BL);
						if (altitude) {
							lineString.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(pointsZ[ll], DECIMAL_PLACE_Z));
						} else {
							lineString.addToCoordinates(stringLongitude + "," + stringLattitude);
						}
						
					} else if (BL2XY.calcBL(pointsX[ll], pointsY[ll], zone)) {
						double radianB = BL2XY.radianB;
						double radianL = BL2XY.radianL;
						String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
						if (altitude) {
							lineString.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(pointsZ[ll], DECIMAL_PLACE_Z));
						} else {
							lineString.addToCoordinates(stringLongitude + "," + stringLattitude);
						}
					}
				}
			}
		}		
	}

	/**
	 * ColorをKMLの色"aabbggrr"にする。aaはalphaString、Color自身の透明度は使わない
	 */
	private static String toKmlColor(String alphaString, Color color) {
		// getRGB in hex is "aarrggbb" (forced opaque so it always has 8 digits); the colour pairs
		// are swapped to "bbggrr".
		String argbString = Integer.toHexString(color.getRGB() | 0xFF000000);
		// Example: orange Color(255,128,0) gives getRGB hex "ffff8000"; the pairs at 6–8, 4–6 and
		// 2–4 are "00","80","ff", so with alpha "ff" the result is "ff0080ff".
		return alphaString + argbString.substring(6, 8) + argbString.substring(4, 6) + argbString.substring(2, 4);
	}

	/** Kmlファイルへポリゴンを追加する関数 */
	public static void addPlacemarkPolygonToFolder(String name, Object[] objects, boolean altitude, int zone, boolean extrude, Color colorLine, Color colorFill, float transparency, Folder folder) {
		// ポリゴンの追加	polygon
		if (objects == null || objects.length == 0) return;
		// One placemark holds every polygon; it is made even if every object below ends up
		// skipped.
		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0) {
			placemark.setName(name);
		}

		// The style is always created, and the line width is always 1 whether or not a line colour
		// is given.
		Style style = placemark.createAndAddStyle();
				
		LineStyle lineStyle = style.createAndSetLineStyle();
		lineStyle.setWidth(1.0);
		
		// transparency 0 means opaque and 1 means fully clear; values outside 0..1 are clipped by
		// the branches below.
		float alpha2point0 = 1.0f - transparency;
		String alphaString = "ff";	// alphaString
		if (alpha2point0 >= 1.0) {			// = 255
			alphaString = "ff";
		} else if (alpha2point0 <= 0.0) {	// = 0
			alphaString = "00";
		} else {							// 0 - 255
			// Example: transparency 0.25 gives alpha 0.75, then (int)(0.75 × 255) = 191, formatted
			// as "bf".
			int tmp = (int)(alpha2point0 * 255.0f);
			alphaString = String.format("%02x", tmp);	// alphaString
			// Falls back to opaque "ff" if the formatted value is not exactly two hex digits.
			if (alphaString.length() != 2) {
			    ErrorLog.println("KMLSaveUtil::addPlacemarkPolygonToFolder alpha=[" + alphaString + "] for tmp=" + tmp);
			    alphaString = "ff";
			}
		}
		if (colorLine != null) {
			// The outline is always opaque; transparency applies only to the fill.
			lineStyle.setColor(toKmlColor("ff", colorLine));
		}
		
		PolyStyle polyStyle = style.createAndSetPolyStyle();
		// With no fill colour the PolyStyle is still present but has no colour set.
		if (colorFill != null) {
			polyStyle.setColor(toKmlColor(alphaString, colorFill));
		}
		
		MultiGeometry multiGeometry = placemark.createAndSetMultiGeometry();

		for (int ii = 0; ii < objects.length; ii++) {
			if (objects[ii] instanceof PolygonOutside) {
				PolygonOutside polygon = (PolygonOutside)objects[ii];
				Polyline3d outline = polygon.createPolyline3d();
				// Outlines with zero 2D area are skipped, so flat or collinear rings add no
				// polygon.
				if (outline.getArea2D() == 0.0) continue;
				int outlineCorners = outline.size();
				// More than three vertices are needed; the TriPoint branch below closes a triangle
				// with four entries, the same minimum.
				if (outlineCorners <= 3) continue;
				
				double[] corner3dsX;
				double[] corner3dsY;
				double[] corner3dsZ;
				corner3dsX = outline.getX();
				corner3dsY = outline.getY();
				corner3dsZ = outline.getZ();
				
				// ポリゴンの追加	polygon
				Polygon polygonInKml = multiGeometry.createAndAddPolygon();
    			// Extrusion is only set together with ABSOLUTE altitude; with altitude false the
    			// extrude flag is ignored.
    			if (altitude) {
    				polygonInKml.setAltitudeMode(AltitudeMode.ABSOLUTE);
    				if (extrude) {
    					// base of each extrusion maybe corrected To the ground 
    					polygonInKml.setExtrude(true);
    				}
    			}
				// Vertices are written in the order the outline gives; a vertex whose conversion
				// fails is left out of the ring.
				LinearRing linearRing = polygonInKml.createAndSetOuterBoundaryIs().createAndSetLinearRing();
				for (int jj = 0; jj < outlineCorners; jj++) {
					if (zone == 0) {
						String stringLattitude = Fmt.fmt(corner3dsY[jj], DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(corner3dsX[jj], DECIMAL_PLACE_BL);
		    			if (altitude) {
							linearRing.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(corner3dsZ[jj], DECIMAL_PLACE_Z));
		    			} else {
							linearRing.addToCoordinates(stringLongitude + "," + stringLattitude);
		    			}
						
					} else if (BL2XY.calcBL(corner3dsX[jj], corner3dsY[jj], zone)) {
						double radianB = BL2XY.radianB;
						double radianL = BL2XY.radianL;
						String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
		    			if (altitude) {
							linearRing.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(corner3dsZ[jj], DECIMAL_PLACE_Z));
		    			} else {
							linearRing.addToCoordinates(stringLongitude + "," + stringLattitude);
		    			}
					}
				}

				// 穴記述の処理
				if (polygon.hasInside()) {
					// Each hole passes the same zero-area and vertex-count checks as the outline,
					// and a hole that fails is skipped alone.
					int insideCount = polygon.getInsideSize();
					for (int mm = 0; mm < insideCount; mm++) {
						Polyline3d inside = polygon.createInsidePolyline3d(mm);
						if (inside.getArea2D() == 0.0) continue;
						int insideCorners = inside.size();
						if (insideCorners <= 3) continue;

						double[] inside3dsX = inside.getX();
						double[] inside3dsY = inside.getY();
						double[] inside3dsZ = inside.getZ();
						
						// Each hole is added as a separate inner boundary of the same polygon.
						LinearRing innerRing = polygonInKml.createAndAddInnerBoundaryIs().createAndSetLinearRing();
						for (int nn = 0; nn < insideCorners; nn++) {
							if (zone == 0) {
								String stringLattitude = Fmt.fmt(inside3dsY[nn], DECIMAL_PLACE_BL);
								String stringLongitude = Fmt.fmt(inside3dsX[nn], DECIMAL_PLACE_BL);
								if (altitude) {
									innerRing.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(inside3dsZ[nn], DECIMAL_PLACE_Z));
								} else {
									innerRing.addToCoordinates(stringLongitude + "," + stringLattitude);
								}
								
							} else if (BL2XY.calcBL(inside3dsX[nn], inside3dsY[nn], zone)) {
								double radianB = BL2XY.radianB;
								double radianL = BL2XY.radianL;
								String stringLattitude = Fmt.fmt(Math.toDegrees(radianB), DECIMAL_PLACE_BL);
								String stringLongitude = Fmt.fmt(Math.toDegrees(radianL), DECIMAL_PLACE_BL);
								if (altitude) {
									innerRing.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(inside3dsZ[nn], DECIMAL_PLACE_Z));
								} else {
									innerRing.addToCoordinates(stringLongitude + "," + stringLattitude);
								}
							}
						}
	
					}
				}

			// TriPoint
			} else if (objects[ii] instanceof TriPoint) {
				TriPoint triPoint = (TriPoint)objects[ii];
				// Four slots: the three apexes plus apex0 again, so the ring is closed as KML
				// linear rings require.
				double[] corner3dsX = new double[3 + 1];
				double[] corner3dsY = new double[3 + 1];
				double[] corner3dsZ = new double[3 + 1];

				corner3dsX[0] = triPoint.apex0.x;
				corner3dsY[0] = triPoint.apex0.y;
				corner3dsZ[0] = triPoint.apex0.z;

				corner3dsX[1] = triPoint.apex1.x;
				corner3dsY[1] = triPoint.apex1.y;
				corner3dsZ[1] = triPoint.apex1.z;
				
				corner3dsX[2] = triPoint.apex2.x;
				corner3dsY[2] = triPoint.apex2.y;
				corner3dsZ[2] = triPoint.apex2.z;
				
				// The last entry repeats apex0 to close the ring.
				corner3dsX[3] = triPoint.apex0.x;
				corner3dsY[3] = triPoint.apex0.y;
				corner3dsZ[3] = triPoint.apex0.z;
				
				// ポリゴンの追加	polygon
				Polygon polygonInKml = multiGeometry.createAndAddPolygon();
    			// Triangles never get extrude, whatever the extrude argument is.
    			if (altitude) {
    				polygonInKml.setAltitudeMode(AltitudeMode.ABSOLUTE);
    			}
				LinearRing linearRing = polygonInKml.createAndSetOuterBoundaryIs().createAndSetLinearRing();
				double[] cornerLatitudes = new double[3 + 1];
				double[] cornerLongitudes = new double[3 + 1];
				// Each corner is converted into its slot of the two arrays; a corner that fails
				// conversion is left out of the ring.
				for (int jj = 0; jj < 3 + 1; jj++) {
					// With zone 0 the corners are taken as degrees already, as in the other branches.
					if (KMLSaveUtil.toDegreeBL(corner3dsX[jj], corner3dsY[jj], zone, cornerLatitudes, cornerLongitudes, jj)) {
						String stringLattitude = Fmt.fmt(cornerLatitudes[jj], DECIMAL_PLACE_BL);
						String stringLongitude = Fmt.fmt(cornerLongitudes[jj], DECIMAL_PLACE_BL);
		    			if (altitude) {
							linearRing.addToCoordinates(stringLongitude + "," + stringLattitude + "," + Fmt.fmt(corner3dsZ[jj], DECIMAL_PLACE_Z));
		    			} else {
							linearRing.addToCoordinates(stringLongitude + "," + stringLattitude);
		    			}
					}
				}
			} else {
			    // Unsupported types are logged with their index and skipped; the remaining objects
			    // are still processed.
			    ErrorLog.println("KMLSaveUtil::addPlacemarkPolygonToFolder not yet ii=" + ii + " object=" + objects[ii]);
			}
		}
	}

	/** Stores one corner in degrees; returns false when the conversion fails */
	private static boolean toDegreeBL(double x, double y, int zone, double[] latitudes, double[] longitudes, int index) {
		// Zone 0 copies the values unchanged: y goes to latitude and x to longitude.
		if (zone == 0) {
			latitudes[index] = y;
			longitudes[index] = x;
			return true;
		}
		// On failure nothing is written at index, so the slot keeps its earlier value.
		if (!BL2XY.calcBL(x, y, zone)) return false;
		// Read right after calcBL, since those static fields hold only the latest conversion.
		latitudes[index] = Math.toDegrees(BL2XY.radianB);
		longitudes[index] = Math.toDegrees(BL2XY.radianL);
		return true;
	}

	/** 指定されたKMLファイルに対して、GroundOverlayリンクとして「rectGroundOverlay」を内部に保持するカテゴリを追加する */
	public static void saveKmlFile_GroundOverlay(String name, boolean visible, Point2d point,
												Polyline2d rectGroundOverlay, File imageFile, int zone, File kmlFile, Reportable report) {
		
		// This writes a separate file with its own folder; the visibility applies to the folder
		// and to every element in it.
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		folder.setVisibility(visible);
		// The point and the rectangle outline are added as ordinary placemarks; a null point is
		// logged as an unknown object and skipped.
		KMLSaveUtil.saveKmlFileSub(name, visible, point, zone, folder);
		KMLSaveUtil.saveKmlFileSub(name, visible, rectGroundOverlay, zone, folder);
		
		// 直矩形
		Rect2d rect2d = rectGroundOverlay.createRect2d();

		
		// The overlay is placed by the axis-aligned bounding rectangle of rectGroundOverlay, not
		// by its exact corners.
		GroundOverlay groundOverlay = folder.createAndAddGroundOverlay();
		if (name != null && name.length() > 0) {
			groundOverlay.setName(name);
		}
		groundOverlay.setVisibility(visible);

		Icon icon = groundOverlay.createAndSetIcon();
		
		// Relative path
		String stringRelativePath = FileFileUtil.getRelativePath(kmlFile, imageFile, report);
		// A relative href keeps the link valid when the KML and the image are moved together.
		if (stringRelativePath != null && stringRelativePath.length() > 0) {
			icon.setHref(stringRelativePath);
			Chk.wrt("KMLSaveUtil::saveKmlFile_GroundOverlay stringRelativePath = " + stringRelativePath);
		} else {
			// If no relative path is found, the absolute path is used and a warning goes to the
			// report.
			icon.setHref(imageFile.getAbsolutePath());
			report.report(Reportable.WARNING, kmlFile.getAbsolutePath() + " から " + imageFile + " への相対パスが取得できません");
			ErrorLog.println("KMLSaveUtil::saveKmlFile_GroundOverlay cannot get relative path");
		}
		
		// The image is draped on the terrain, so no altitude is used for the corners.
		groundOverlay.setAltitudeMode(AltitudeMode.CLAMP_TO_GROUND);	// 地面にくっつけて表示する
		
		// +x = longitude
		// +y = latitude
		// +z = altitude
		double[] latitudes = new  double[4];
		double[] longitudes = new  double[4];
		int ii = 0;

		// The corners go min/min, max/min, max/max, min/max. That is counter-clockwise from the
		// lower left, the order gx:LatLonQuad expects. With zone 0 the corners are taken as
		// degrees; if any conversion fails, no LatLonQuad is added.
		boolean converted = KMLSaveUtil.toDegreeBL(rect2d.minX, rect2d.minY, zone, latitudes, longitudes, ii);
		ii++;
		// &= is not short-circuit, so every corner is converted even after one fails; a single
		// failure is enough to drop the quad.
		converted &= KMLSaveUtil.toDegreeBL(rect2d.maxX, rect2d.minY, zone, latitudes, longitudes, ii);
		ii++;
		converted &= KMLSaveUtil.toDegreeBL(rect2d.maxX, rect2d.maxY, zone, latitudes, longitudes, ii);
		ii++;
		converted &= KMLSaveUtil.toDegreeBL(rect2d.minX, rect2d.maxY, zone, latitudes, longitudes, ii);

		if (converted) {
			// Example: a rectangle min (0,0) max (10,5) at zone 0 gives corners (0,0), (10,0),
			// (10,5), (0,5) as longitude,latitude.
			LatLonQuad latLonQuad = new LatLonQuad();
			for (int ll = 0; ll < 4; ll++) {
				// LatLonQuad takes longitude first, matching the other coordinates in this class.
				latLonQuad.addToCoordinates(longitudes[ll], latitudes[ll]);
			}
			// Without this extension the overlay has an icon but no position of its own in the
			// file.
			groundOverlay.addToGroundOverlayObjectExtension(latLonQuad);
		} else {
			ErrorLog.println("KMLSaveUtil::saveKmlFile_GroundOverlay cannot convert corners");
		}

		
		// Same extension rule as the single-name saves: only kml and kmz are written, and anything
		// else is just logged.
		String extension = StringUtil.getExtension(kmlFile.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				kml.marshal(kmlFile);
				report.reportSave(kmlFile, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				kml.marshalAsKmz(kmlFile.getAbsolutePath());
				report.reportSave(kmlFile, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		    ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}
}
