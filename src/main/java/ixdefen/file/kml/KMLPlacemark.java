/*
 * One named KML placemark that keeps its points, line strings and polygons in three separate
 * lists, each in insertion order. Package code adds geometry, and other code reads it back as
 * typed arrays.
 */
package ixdefen.file.kml;

import java.util.ArrayList;

import ixdefen.util.Chk;

public class KMLPlacemark {
	
	
	// 配置マーク名
	private String placemarkName;

	// 点リスト
	private ArrayList arrayListPoint = new ArrayList();

	// 折れ線リスト
	private ArrayList arrayListLineString = new ArrayList();

	// ポリゴンリスト
	private ArrayList arrayListPolygon = new ArrayList();
	
	
	/**
	 * コンストラクタ
	 */
	KMLPlacemark(String placemarkName) {
		// The name may be null, in which case KMLOpenUtil uses layer "0" and adds no labels.
		this.placemarkName = placemarkName;
	}
	
	
	/**
	 * 配置マーク名の取得
	 */
	public String getPlacemarkName() {
		return placemarkName;
	}
	
	
	/**
	 * 点オブジェクトの追加
	 */
	void addPoint(KMLPoint kmlPoint) {
		arrayListPoint.add(kmlPoint);
	}


	/**
	 * 折れ線オブジェクトの追加
	 */
	void addLineString(KMLLineString kmlLineString) {
		arrayListLineString.add(kmlLineString);
	}


	/**
	 * ポリゴンオブジェクトの追加
	 */
	void addPolygon(KMLPolygon kmlPolygon) {
		arrayListPolygon.add(kmlPolygon);
	}


	/**
	 * 点オブジェクトの取得
	 */
	public KMLPoint[] getPoint() {
		// The lists are created with the object and never set to null in this class, so these
		// getters return an empty array rather than null when nothing was added. Callers' null
		// checks then pass through to zero-length loops.
		if (arrayListPoint == null) return null;
		Object[] obj = arrayListPoint.toArray();
		KMLPoint[] kmlPoint = new KMLPoint[obj.length];
		System.arraycopy(obj, 0, kmlPoint, 0, obj.length);
		return kmlPoint;
	}


	/**
	 * 折れ線オブジェクトの取得
	 */
	public KMLLineString[] getLineString() {
		if (arrayListLineString == null) return null;
		Object[] obj = arrayListLineString.toArray();
		KMLLineString[] kmlLineString = new KMLLineString[obj.length];
		System.arraycopy(obj, 0, kmlLineString, 0, obj.length);
		return kmlLineString;
	}


	/**
	 * 折れ線オブジェクトの取得
	 */
	void getLineString(ArrayList arrayListLineString) {
		// Appends to the caller's list, so calling this on several placemarks collects all their
		// line strings in order. Nothing happens when this placemark has none.
		if (this.arrayListLineString.isEmpty()) return;
		Object[] obj = this.arrayListLineString.toArray();
		for (int ii = 0; ii < obj.length; ++ii) {
			arrayListLineString.add(obj[ii]);
		}
	}


	/**
	 * ポリゴンオブジェクトの取得
	 */
	public KMLPolygon[] getPolygon() {
		if (arrayListPolygon == null) return null;
		Object[] obj = arrayListPolygon.toArray();
		KMLPolygon[] kmlPolygon = new KMLPolygon[obj.length];
		System.arraycopy(obj, 0, kmlPolygon, 0, obj.length);
		return kmlPolygon;
	}


	/**
	 * ポリゴンオブジェクトの取得
	 */
	void getPolygon(ArrayList arrayListPolygon) {
		if (this.arrayListPolygon.isEmpty()) return;
		Object[] obj = this.arrayListPolygon.toArray();
		for (int ii = 0; ii < obj.length; ++ii) {
			arrayListPolygon.add(obj[ii]);
		}
	}

	
	void checkWrite() {
	    // After this header line, each contained point and line string logs itself through its own
	    // checkWrite.
	    Chk.wrt("KMLPlacemark::checkWrite placemarkName=["+placemarkName+"]");
		
		KMLPoint[] kmlPoint = getPoint();
		if (kmlPoint != null) {
		    Chk.wrt("KMLData::checkWrite kmlPoint length = "+kmlPoint.length);
			for (int ii = 0; ii < kmlPoint.length; ++ii) {
				kmlPoint[ii].checkWrite();
			}
		} else {
		    Chk.wrt("KMLData::checkWrite null kmlPoint");
		}
		
		KMLLineString[] kmlLineString = getLineString();
		if (kmlLineString != null) {
		    Chk.wrt("KMLData::checkWrite kmlLineString length = "+kmlLineString.length);
			for (int ii = 0; ii < kmlLineString.length; ++ii) {
				kmlLineString[ii].checkWrite();
			}
		} else {
		    Chk.wrt("KMLData::checkWrite null kmlLineString");
		}
	}
	

	/**
	 * 幾何情報有無の取得
	 */
	boolean hasGeometry() {
		// Returns true as soon as any of the three lists has an entry, so a placemark holding only
		// a polygon still counts.
		if (! arrayListPoint.isEmpty()) return true;
		if (! arrayListLineString.isEmpty()) return true;
		if (! arrayListPolygon.isEmpty()) return true;
		return false;
	}

}
