/*
 * Holds one data record's field objects in directory order and answers lookups by scanning them
 * for a field type, so the first matching field wins. After parsing, either a polyline or a point
 * with a string can be attached through addPolyline or addVectorString. Both of these set the 3D
 * flag, and isContour reports true only for a 3D polyline.
 */
package ixdefen.file.s57;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.Contourable;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class S57Record implements Contourable {
	/**
	 * Indexed by directory entry; it stays null when the constructor gets a count of zero or less.
	 */
	private S57Object[] s57Array;

	private Polyline3d vectorPolyline3d;
	private Point3d vectorPoint3d;
	private String vectorString;
	private boolean vectorIs3D;

	public S57Record(int in_number) {
		if (in_number <= 0) {
			ErrorLog.println("S57Record::S57Record recordCount="
				+ in_number);
				return;
		}

		s57Array = new S57Object[in_number];
	}

	public void addObject(int in_i, S57Object in_s57Object) {
		if (in_i < 0 || s57Array.length <= in_i) {
			ErrorLog.println("S57Record::addObject index=" + in_i);
			return;
		}
		s57Array[in_i] = in_s57Object;
	}

	final S57Object[] getS57Object() {
		return s57Array;
	}

	/**
	 * Returns 0 when the record has no FRID field.
	 */
	final int getObjectType() {
		int length = s57Array.length;
		for (int i = 0; i < length; ++i) {
			if (s57Array[i] instanceof S57FRID) {
				return ((S57FRID) s57Array[i]).getObjectType();
			}
		}
		return 0;
	}

	/**
	 * Returns 255 when the record has no FRID field.
	 */
	final int getPrimitiveType() {
		int length = s57Array.length;
		for (int i = 0; i < length; ++i) {
			if (s57Array[i] instanceof S57FRID) {
				return ((S57FRID) s57Array[i]).getPrimitiveType();
			}
		}
		return 255;
	}

	/**
	 * NATF fields are searched before ATTF, so a code present in both yields the NATF value; null
	 * when neither holds it.
	 */
	final String getAttributeValue(int in_code) {
		int length = s57Array.length;
		for (int i = 0; i < length; ++i) {
			if (s57Array[i] instanceof S57NATF) {
				String value =
					((S57NATF) s57Array[i]).getAttributeValue(in_code);
				if (value != null) {
					return value;
				}
			}
		}

		for (int i = 0; i < length; ++i) {
			if (s57Array[i] instanceof S57ATTF) {
				String value =
					((S57ATTF) s57Array[i]).getAttributeValue(in_code);
				if (value != null) {
					return value;
				}
			}
		}

		return null;
	}

	S57Point2d[] getPoints2D(S57Search in_search, long in_scale) {
		int length = s57Array.length;

		// The first FSPT, VRPT or SG2D field in array order decides the path; for VRPT, the
		// record's own SG2D points are passed along and may be null.
		for (int i = 0; i < length; ++i) {
			if (s57Array[i] instanceof S57FSPT) {
				return ((S57FSPT) s57Array[i]).getPoints2D(in_search, in_scale);
			}
			if (s57Array[i] instanceof S57VRPT) {
				S57Point2d[] points = getPoints2DSG2D(in_scale);
				return ((S57VRPT) s57Array[i]).getPoints2D(
					in_search,
					in_scale,
					points);
			}
			if (s57Array[i] instanceof S57SG2D) {
				return ((S57SG2D) s57Array[i]).getPoints2D(in_scale);
			}
		}

		Chk.wrt("S57Record::getPoints2D return null");
		return null;
	}

	private S57Point2d[] getPoints2DSG2D(long in_scale) {
		int length = s57Array.length;
		for (int i = 0; i < length; ++i) {
			if (s57Array[i] instanceof S57SG2D) {
				return ((S57SG2D) s57Array[i]).getPoints2D(in_scale);
			}
		}
		return null;
	}

	void checkWrite() {
		Chk.wrt("S57Record::checkWrite length=" + s57Array.length);
		for (int i = 0; i < s57Array.length; ++i) {
			s57Array[i].checkWrite();
		}
	}

	void appendMessage(StringBuffer in_sb) {
		for (int i = 0; i < s57Array.length; ++i) {
			s57Array[i].appendMessage(in_sb);
		}
	}

	/**
	 * Whichever of addPolyline and addVectorString runs last sets vectorIs3D.
	 */
	void addPolyline(Polyline3d in_polyline3d, boolean in_is3D) {
		vectorPolyline3d = in_polyline3d;
		vectorIs3D = in_is3D;
	}

	public final Polyline3d getVectorPolyline() {
		return vectorPolyline3d;
	}

	public final Point3d getVectorPoint() {
		return vectorPoint3d;
	}

	public final String getVectorString() {
		return vectorString;
	}

	void addVectorString(
		String in_vectorString,
		Point3d in_vectorPoint3d,
		boolean in_is3D) {
		vectorString = in_vectorString;
		vectorPoint3d = in_vectorPoint3d;
		vectorIs3D = in_is3D;
	}

	public final boolean isVector3D() {
		return vectorIs3D;
	}

	@Override
	public final boolean isContour() {
		if (vectorIs3D && vectorPolyline3d != null) {
			return true;
		}
		return false;
	}
}
