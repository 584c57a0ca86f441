/*
 * Collects the polylines to be written and uses a PolylineChecker to merge curves with identical
 * vertices, so each distinct curve is stored once with a reference count. Once all curves are
 * added, getPointForId returns those referenced two or more times so they can be given ids.
 * getIdString finds a curve again by its vertices, and getPolylineFromPolygon by a starting
 * corner.
 */
package ixdefen.file.jpgis;

import java.util.ArrayList;

import ixdefen.check.PolylineChecker;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 *  JPGISで出力する曲線の集合
 */
public class JPGISPrintCurveSet {
	private PolylineChecker polylineChecker;

/**
 *	コンストラクタ
 */
public JPGISPrintCurveSet(Rect2d area) {
	// The checker covers the given area; 10000 is passed to it as is.
	polylineChecker = new PolylineChecker(area, 10000);
}

/**
 *	曲線を追加する (同じ曲線は参照数を増やす).
 */
public void addCurve(int nn, double[] x, double[] y) {
	// A curve with the same vertices as a stored one only raises that curve's count. Every stored
	// source is a JPGISPrintCurveObj, and the casts in this class rely on that.
	Polyline3s pl = polylineChecker.searchSameVertexPolyline(nn, x, y);
	if( pl != null ) {
		JPGISPrintCurveObj cObj = (JPGISPrintCurveObj) pl.getSource();
		cObj.incrementCountRefer();
	} else {
		JPGISPrintCurveObj cObj = new JPGISPrintCurveObj(nn, x, y);
		polylineChecker.addPolyline(nn, x, y, cObj);
	}
}

/**
 *	2回以上参照された曲線の配列を取得する.
 */
public JPGISPrintCurveObj[] getPointForId() {

	Polyline3s[] pl = polylineChecker.referPolyline3s();
	if( pl == null ) return null;
	if( pl.length == 0 ) return null;

	ArrayList a = new ArrayList(pl.length);
	for( int i = 0; i < pl.length; i++ ) {
		JPGISPrintCurveObj cObj =	(JPGISPrintCurveObj) pl[i].getSource();
		if( cObj.getCountRefer() >= 2 ) a.add(cObj);
	}
	// Returns null rather than an empty array when no curve is shared.
	if( a.isEmpty() ) return null;
	Object[] o = a.toArray();
	JPGISPrintCurveObj[] cObj = new JPGISPrintCurveObj[o.length];
	System.arraycopy(o, 0, cObj, 0, o.length);
	Chk.wrt("JPGISPrintCurveSet::getPointForId length=" + cObj.length);
	return cObj;
}

/**
 *	曲線IDを取得する.
 */
public String getIdString(int nn, double[] x, double[] y) {
	// Returns null when no stored curve has these vertices or when the match has not been given an
	// id.
	Polyline3s pl = polylineChecker.searchSameVertexPolyline(nn, x, y);
	if( pl == null ) {
		Chk.wrt("JPGISPrintCurveSet::getIdString null polyline3s");
		return null;
	}
	String s = ((JPGISPrintCurveObj) pl.getSource()).getStringID();
	if( s == null ) {
		Chk.wrt("JPGISPrintCurveSet::getIdString null string");
	}
	return s;
}

/**
 *	ポリゴンの頂点から始まるポリラインを取得する.
 */
public Polyline3s getPolylineFromPolygon(int nn, double[] x, double[] y) {
	// ポリゴンの最後のコーナーは最初のコーナーと同じ座標値
	Polyline3s pl = null;
	// The last corner repeats the first, so only nn-1 corners are tried. The result is the first
	// stored polyline that starts at any of them.
	for( int i = 0; i < nn-1; i++ ) {
		pl = polylineChecker.searchSameInitPolyline(x[i], y[i]);
		if( pl != null ) {
			break;
		}
	}
	if( pl == null )
		ErrorLog.println("JPGISPrintCurveSet::getPolylineFromPolygon " +
										"null polyline3s");
	return pl;
}
}
