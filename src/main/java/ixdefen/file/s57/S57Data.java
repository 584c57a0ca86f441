/*
 * Collects parsed S-57 records, then in processAfterRead turns their geographic points into planar
 * 3D geometry (soundings, depth and shore polylines, and name labels) while growing one bounding
 * box. Records arrive one by one through addRecord, which also feeds the S57Search index that
 * vector lookups use. setCSCL, setCOMF and setSOMF should come before processAfterRead, because
 * the factors are read there. BLBase is initialized from the data's latitude range before any
 * coordinate conversion. Afterwards the getters and send methods hand out the results, and
 * searchNearestPoint picks the record polyline closest to a cursor inside a window.
 */
package ixdefen.file.s57;

import java.util.ArrayList;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.util.BLBase;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

//
//
//
public class S57Data {
	static final double UNDEF_SOUNDING = 0.0;
	//
	private int    valueCSCL        = 25000;	// DSPM CSCL
	/**
	 * Passed unchanged into every getPoints2D and getPoints call, so changing it after
	 * processAfterRead does not alter the geometry already stored.
	 */
	private long   valueCOMF        = 1;		// DSPM COMF
	private long   valueSOMF        = 1;		// DSPM SOMF
	/**
	 * Keeps insertion order; processAfterRead copies it into recordArray, while searchNearestPoint
	 * reads this list directly.
	 */
	private ArrayList recordList    = new ArrayList(10000);	// S57Record
	/**
	 * Stays null until processAfterRead runs with at least one record, so getPolyline2dList,
	 * getRecords and send3DPolylineToProcessor yield null or nothing before then.
	 */
	private S57Record[] recordArray = null;
	private S57Search s57Search     = new S57Search();
	// 全点列
	private ArrayList point3dList    = new ArrayList(1000); // Point3d
	/**
	 * Holds only polylines flagged as depth lines: depth contours that carry a depth value,
	 * coastlines and shoreline constructions.
	 */
	private ArrayList polyline3dList = new ArrayList(1000); // Polyline3d
	private Rect3d    boundingBox    = new Rect3d();  // 地図領域
	
	//
	public S57Data() {
	}
	//
	public void addRecord(S57Record s57Record) {
		recordList.add(s57Record);
		// Registering in the search index lets later point lookups through S57Search find this
		// record, so all records should be added before processAfterRead.
		s57Search.putRecord(s57Record);
	}
	//
	void setCSCL(int value) {
		valueCSCL = value;
		Chk.wrt("S57Data::setCSCL value=" + value);
	}
	public int getCSCL() {
		return valueCSCL;
	}
	void setCOMF(long value) {
		valueCOMF = value;
		Chk.wrt("S57Data::setCOMF value=" + value);
	}
	void setSOMF(long value) {
		valueSOMF = value;
		Chk.wrt("S57Data::setSOMF value=" + value);
	}
	//
	void processAfterRead() {
		// Empty input leaves recordArray null and BLBase untouched.
		int size = recordList.size();
		if (size <= 0) return;
		Object[] objects = recordList.toArray();
		recordArray = new S57Record[size];
		System.arraycopy(objects, 0, recordArray, 0, size);
		// 基準点オフセット検索
		double minB =  90.0;
		double maxB = -90.0;
		// Bounds start inverted so the first point sets both; with no 2D or 3D points at all, the
		// midpoint below becomes 0.0.
		for (int i = 0; i < size; i++) {
			S57Object[] s57Object = recordArray[i].getS57Object();
			for (int j = 0; j < s57Object.length; j++) {
				if (s57Object[j] instanceof S57SG2D) {
					S57Point2d[] point2ds = ((S57SG2D)s57Object[j]).getPoints2D(valueCOMF);
					for (int k = 0; k < point2ds.length; k++) {
						double degreeB = point2ds[k].getDegreeB();
						if (degreeB < minB) minB = degreeB;
						if (degreeB > maxB) maxB = degreeB;
					}
				} else if (s57Object[j] instanceof S57SG3D) {
					S57Point3d[] points = ((S57SG3D)s57Object[j]).getPoints(valueCOMF, valueSOMF);
					for (int k = 0; k < points.length; k++) {
						double degreeB = points[k].getDegreeB();
						if (degreeB < minB) minB = degreeB;
						if (degreeB > maxB) maxB = degreeB;
					}
				}
			}
		}
		// Centering on the latitude range (points between 34.0 and 35.0 give 34.5) must happen
		// before any BLBase.getCoordX or getCoordY call below.
		BLBase.initialize((minB + maxB) / 2.0); // 基準点決定
		// 座標変換・格納
		for (int i = 0; i < size; i++) {
			S57Object[] s57Object = recordArray[i].getS57Object();
			// Reset per record, so only a vector record name seen earlier in the same record
			// decides whether a later 2D geometry is logged as unknown.
			int typeVRID = 0;
			for (int j = 0; j < s57Object.length; j++) {
				if (s57Object[j] instanceof S57VRID) {
					typeVRID = ((S57VRID)s57Object[j]).getRecordName();
				} else if (s57Object[j] instanceof S57SG2D) {
					((S57SG2D)s57Object[j]).getPoints2D(valueCOMF);
					// 既知のベクターレコード名以外は記録
					switch (typeVRID) {
					case 110:
					case 120:
					case 130:
					case 140:
						break;
					default:
						ErrorLog.println("S57Data::processAfterRead nameVRID=" + typeVRID);
						break;
					}
				} else if (s57Object[j] instanceof S57SG3D) {
					S57Point3d[] point3ds = ((S57SG3D)s57Object[j]).getPoints(valueCOMF, valueSOMF);
					for (int k = 0; k < point3ds.length; k++) {
						// A sounding of 12.5 becomes z = -12.5, so depths lie below the zero level
						// used for coastlines.
						Point3d point3d =  new Point3d(
							BLBase.getCoordX(point3ds[k].getDegreeL()),
							BLBase.getCoordY(point3ds[k].getDegreeB())    ,
							- point3ds[k].getSounding()                   );
						boundingBox.expand(point3d, false);
						point3dList.add(point3d);
					}
				}
			}
		}
		// ポリライン生成
		for (int i = 0; i < size; i++) {
			S57Record s57Record = recordArray[i];
			int objectType = s57Record.getObjectType();
			// Records with no object class and sounding records are skipped, since soundings were
			// already stored as points.
			if (objectType == S57FRID.OBJECT_NONE ||
				objectType == S57FRID.OBJECT_SOUNDG ) continue;
			S57Table.getNameObject(s57Record.getObjectType());
			// Null means the record resolved to no coordinates, so nothing is built for it.
			S57Point2d[] point2ds = s57Record.getPoints2D(s57Search, valueCOMF);
			if (point2ds != null) {
				double defaultSounding = 0.0;
				boolean isDepth  = false;
				switch (objectType) {
				case S57FRID.OBJECT_DEPCNT:
				case S57FRID.OBJECT_DEPCNT_E:
				case S57FRID.OBJECT_COALNE:
				case S57FRID.OBJECT_SLCONS:
					//
					switch (objectType) {
					case S57FRID.OBJECT_DEPCNT:  //水深線
					case S57FRID.OBJECT_DEPCNT_E:  //水深線
						{
							// 属性174の水深値
							String depthValue = s57Record.getAttributeValue(174);
							if (depthValue != null) {
								// The value is negated to match the sounding convention, so "10"
								// gives z = -10; without the attribute the contour stays at z = 0
								// and isDepth stays false.
								defaultSounding = -StringUtil.parseDouble(depthValue);
								isDepth = true;
							}
						}
						break;
					case S57FRID.OBJECT_COALNE:  //海岸線
					case S57FRID.OBJECT_SLCONS:  //護岸線
						defaultSounding = 0.0;
						isDepth = true;
						break;
					}
					Polyline3d polyline = new Polyline3d(point2ds.length);
					for (int j = 0; j < point2ds.length; j++) {
						polyline.add(
							BLBase.getCoordX(point2ds[j].getDegreeL()),
							BLBase.getCoordY(point2ds[j].getDegreeB()),
							defaultSounding );
					}
					// Every such polyline is attached to its record, but only depth-flagged ones
					// join polyline3dList; all of them widen the bounding box.
					s57Record.addPolyline(polyline, isDepth);
					if (isDepth)
						polyline3dList.add(polyline);
					boundingBox.expand(polyline, false);
					break;
				// These two area classes produce no polyline.
				case S57FRID.OBJECT_DEPARE:
				case S57FRID.OBJECT_HRBARE:
					break;
				default:
					boolean makeContour = false;
					switch (s57Record.getPrimitiveType()) {
					default:
						break;
					}
					if (makeContour) {
						// エリア輪郭線
						Polyline3d contour = new Polyline3d(point2ds.length);
						for (int j = 0; j < point2ds.length; j++) {
							contour.add(
								BLBase.getCoordX(point2ds[j].getDegreeL()),
								BLBase.getCoordY(point2ds[j].getDegreeB()),
								0.0 );
						}
						s57Record.addPolyline(contour, false);
						boundingBox.expand(contour, false);
					}
				}
			}
		}
		
		// 文字列登録
		for (int i = 0; i < size; i++) {
			S57Record s57Record = recordArray[i];
			int objectType = s57Record.getObjectType();
			if (objectType == S57FRID.OBJECT_NONE ||
				objectType == S57FRID.OBJECT_SOUNDG ) continue;
			//
			switch (objectType) {
			case S57FRID.OBJECT_LNDRGN:
			case S57FRID.OBJECT_LNDRGN_E:
			case S57FRID.OBJECT_SEAARE:
			case S57FRID.OBJECT_SEAARE_E:
				S57Table.getNameObject(objectType);
				S57Point2d[] point2ds = s57Record.getPoints2D(s57Search, valueCOMF);
				// Labels are placed only for records that resolve to exactly one point, and always
				// at z = 0.
				if (point2ds == null || point2ds.length != 1) break;
				// 属性301を優先し、無ければ属性116
				String objectName = s57Record.getAttributeValue(301);
				if (objectName != null) {
					s57Record.addVectorString(
						objectName,
						new Point3d(
							BLBase.getCoordX(point2ds[0].getDegreeL()),
							BLBase.getCoordY(point2ds[0].getDegreeB()),
							0 ), false);
				} else {
					objectName = s57Record.getAttributeValue(116);
					if (objectName != null) {
						s57Record.addVectorString(
							objectName,
							new Point3d(
								BLBase.getCoordX(point2ds[0].getDegreeL()),
								BLBase.getCoordY(point2ds[0].getDegreeB()),
								0 ), false);
					}
				}
			}
		}
	}
	//
	public Rect3d getBoundingBox() {
		return boundingBox;
	}
	//
	public ArrayList getPoint3dList() {
		return point3dList;
	}
	//
	public ArrayList getPolyline2dList() {
		// Collects records whose vector polyline is not marked 3D, skipping those without a
		// polyline.
		if (recordArray == null) return null;
		int size = recordArray.length;
		ArrayList polyList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			if (recordArray[i].isVector3D()) continue;
			Polyline3d polyline = recordArray[i].getVectorPolyline();
			if (polyline != null)
				polyList.add(polyline);
		}
		return polyList;
	}
	//
	public ArrayList getPolyline3dList() {
		return polyline3dList;
	}
	//
	public S57Record[] getRecords() {
		return recordArray;
	}
	/**
	 * Counts the vertices of the depth polylines plus the sounding points, which is everything the
	 * two 3D lists hold.
	 */
	public int getPointCount() {
		int count = 0;
		int size = polyline3dList.size();
		if (size > 0) {
			Object[] objects = polyline3dList.toArray();
			Polyline3d polyline3d;
			for (int i = 0; i < size; i++) {
				polyline3d = (Polyline3d) objects[i];
				count += polyline3d.size();
			}
		}
		return count + point3dList.size();
	}
	//
	public void send3DPointToProcessor(PointProcessable processor) {
		int size = point3dList.size();
		if (size > 0) {
			Object[] objects = point3dList.toArray();
			Point3d point3d;
			for (int i = 0; i < size; i++) {
				point3d = (Point3d) objects[i];
				// The same point is passed as both arguments.
				processor.addPoint(point3d, point3d);
			}
		}
	}
	//
	public void send3DPolylineToProcessor(PolylineProcessable processor) {
		// Only records whose vector is 3D are sent, each with its record as context.
		if (recordArray == null) return;
		int size = recordArray.length;
		for (int i = 0; i < size; i++) {
			if (recordArray[i].isVector3D()) {
				Polyline3d polyline = recordArray[i].getVectorPolyline();
				if (polyline != null)
					processor.addPolyline(polyline, recordArray[i]);
			}
		}
	}
	//
	public S57Info searchNearestPoint(
		Point3d cursorPoint,
		double xMin, double yMin, double xMax, double yMax) {
			
		// Reads recordList, so it runs before processAfterRead, but records only have polylines
		// after it.
		int size = recordList.size();
		if (size <= 0) return null;
		Object[] objects = recordList.toArray();

		// Reused as the output of each getNearestPoint call; its w holds the distance value that
		// is compared.
		Point4d nearestPoint = new Point4d();
		double currentDistance2 = Double.POSITIVE_INFINITY;
		S57Info s57Info = null;			

		for (int i = 0; i < size; i++) {
			S57Record s57Record = (S57Record) objects[i];
			Polyline3d polyline = s57Record.getVectorPolyline();
			if (polyline == null) continue;
			if (polyline.getNearestPoint(cursorPoint.x, cursorPoint.y, cursorPoint.z,
				false, false, false, nearestPoint)) {
				// A candidate whose nearest point falls outside the x/y window is ignored even if
				// it is closer.
				if ( nearestPoint.x < xMin ||
					 nearestPoint.y < yMin ||
					 nearestPoint.x > xMax ||
					 nearestPoint.y > yMax) continue;
				if (s57Info == null) {
					s57Info = new S57Info(
						nearestPoint.x, nearestPoint.y, nearestPoint.z, s57Record);
					currentDistance2 = nearestPoint.w;
				} else { // 既にあり
					// The strict comparison keeps the earlier record on ties.
					if (nearestPoint.w < currentDistance2) {
						s57Info.update(
							nearestPoint.x, nearestPoint.y, nearestPoint.z, s57Record, false);
						currentDistance2 = nearestPoint.w;
					}
				}
			}
		}
		// Null when no record has a polyline with a nearest point inside the window.
		return s57Info;
	}
}
