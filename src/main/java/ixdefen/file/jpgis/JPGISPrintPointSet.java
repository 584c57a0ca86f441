/*
 * Collects the points to be written. A PointChecker finds duplicates, which are merged into one
 * JPGISPrintPointObj whose reference count is raised. Points referenced twice or more are the
 * shared ones. getPointForId lists them for id numbering and printGmPoint writes them as GM_Point
 * elements. getIdString lets curve output replace a vertex with a reference to a stored point.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;

/**
 *  JPGISで出力する点データの集合
 */
public class JPGISPrintPointSet {

	private PointChecker pointChecker;

/**
 *	コンストラクタ
 */
public JPGISPrintPointSet(Rect2d initRect) {
	pointChecker = new PointChecker(initRect, 10000);
}

/**
 *	点を追加する (重複点は countRefer++ する).
 */
public void addPoint(double xx, double yy, String stringID) {
	// searchPoint decides which positions count as the same. A duplicate keeps the id given when
	// the point was first added.
	Point3s ptSame = pointChecker.searchPoint(
								xx, yy, null, false);
	if( ptSame != null ) {
		JPGISPrintPointObj pObj = (JPGISPrintPointObj) ptSame.getSource();
		pObj.incrementCountRefer();
	} else {
		JPGISPrintPointObj pObj = new JPGISPrintPointObj(xx, yy, stringID);
		pointChecker.addPoint(xx, yy, -999.0, pObj, false);
	}
}

/**
 *	2回以上参照された点の配列を取得する.
 */
public JPGISPrintPointObj[] getPointForId() {
	Point3s[] pt = pointChecker.getPoint3sArray();
	if( pt == null ) return null;
	if( pt.length == 0 ) return null;

	// Initial capacity is one tenth of all points, and the list grows as needed.
	ArrayList a = new ArrayList(pt.length / 10);
	for( int i = 0; i < pt.length; i++ ) {
		JPGISPrintPointObj pObj = (JPGISPrintPointObj) pt[i].getSource();
		if( pObj.getCountRefer() >= 2 ) a.add(pObj);
	}
	if( a.isEmpty() ) return null;
	Object[] o = a.toArray();
	JPGISPrintPointObj[] pObj = new JPGISPrintPointObj[o.length];
	System.arraycopy(o, 0, pObj, 0, o.length);
	Chk.wrt("JPGISPrintPointSet::getPointForId length=" + pObj.length);
	return pObj;
}

/**
 *	点IDを取得する.
 */
public String getIdString(double xx, double yy) {
	if( pointChecker == null ) return null;

	// Searches a square of ±1e-5 around the position, so (100.0, 200.0) looks within
	// 99.99999–100.00001 by 199.99999–200.00001. It returns the id of whatever point it finds,
	// regardless of that point's count.
	double error = 1.e-5;
	Point3s pt = pointChecker.pickPoint(
							xx - error, yy - error,
							xx + error, yy + error, false);
	if( pt == null ) return null;
	String s = ((JPGISPrintPointObj) pt.getSource()).getStringID();
	if( s == null ) {
		Chk.wrt("JPGISPrintPointSet::getIdString null string");
	}
	return s;
}

public void printGmPoint(int nTab, boolean jps, PrintWriter pw) {
	Point3s[] pt = pointChecker.getPoint3sArray();
	if( pt == null ) return;
	if( pt.length == 0 ) return;

	// Only shared points are printed, in the order the checker returns them.
	for( int i = 0; i < pt.length; i++ ) {
		JPGISPrintPointObj pObj = (JPGISPrintPointObj) pt[i].getSource();
		if( pObj.getCountRefer() >= 2 ) {
			pObj.printGmPoint(nTab, jps, pw);
		}
	}
}
}
