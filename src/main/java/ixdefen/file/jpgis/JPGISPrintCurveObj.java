/*
 * Writes one polyline as a JPGIS GM_Curve XML element, in either the jps-prefixed or the
 * unprefixed tag form. Each vertex is written as a direct coordinate, or as an indirect reference
 * when a JPGISPrintPointSet holds a shared point at that position. Instances carry a reference
 * count and an id: JPGISPrintCurveSet counts repeated curves, and setStringIdMie numbers them. The
 * static printGmCurve writes the outer and inner rings of polygons as separate curves, with ids
 * built from a base id, ring numbers and a feature name.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 *  JPGISで出力する曲線
 */
public class JPGISPrintCurveObj extends Polyline3d {

	/**
	 * Starts at 1 for the first occurrence and is raised by JPGISPrintCurveSet for each duplicate.
	 * Curves with a count of 2 or more are treated as shared.
	 */
	private int countRefer = 1;
	private String stringID;

/**
 * Package-private form for curves whose id is assigned later, through setStringIdMie or
 * setStringID.
 */
JPGISPrintCurveObj(int nn, double[] x, double[] y) {
	super(nn, x, y);
}

/**
 *	コンストラクタ
 */
public JPGISPrintCurveObj(int nn, double[] x, double[] y,
								String stringID) {
	super(nn, x, y);
	this.stringID = stringID;
}

public void incrementCountRefer() { countRefer++; }
public int getCountRefer() { return countRefer; }

public void setStringID(String stringID) { this.stringID = stringID; }
String getStringID() { return stringID; }

public void printGmCurve(int nTab, boolean jps, String idTag,
								JPGISPrintPointSet pObjSet, PrintWriter pw) {
	// A missing id is only logged, and output still goes ahead with whatever id is held.
	if( stringID == null || stringID.length() <= 0 )
		ErrorLog.println("JPGISPrintCurveObj::printGmPoint null stringID");

	int nn = size();
	double[] x = getX();
	double[] y = getY();

	// A non-empty idTag replaces jps:GM_Curve as the element name in both the opening and closing
	// tags. The primitive idref points back to the curve's own id.
	if( idTag != null && idTag.length() > 0 ) {
		printString(pw, nTab+0, "<" + idTag + " id=\"" + stringID + "\">");
	} else {
		printString(pw, nTab+0,
				"<jps:GM_Curve id=\"" + stringID + "\">");
	}
	if( jps ) {
		printString(pw, nTab+1, "<jps:orientation>" + "+" 
														+ "</jps:orientation>");
		printString(pw, nTab+1, "<jps:primitive idref=\"" + stringID + "\"/>");
		printString(pw, nTab+1, "<jps:segment>");
		printString(pw, nTab+2, "<jps:GM_LineString>");
		printString(pw, nTab+3, "<jps:interpolation>" + "linear" 
														+ "</jps:interpolation>");
		printString(pw, nTab+3, "<jps:controlPoint>");
	} else {
		printString(pw, nTab+1, "<orientation>" + "+" + "</orientation>");
		printString(pw, nTab+1, "<primitive idref=\"" + stringID + "\"/>");
		printString(pw, nTab+1, "<segment>");
		printString(pw, nTab+2, "<GM_LineString>");
		printString(pw, nTab+3, "<interpolation>" + "linear" + "</interpolation>");
		printString(pw, nTab+3, "<controlPoint>");
	}

	for( int i = 0; i < nn; i++ ) {
		// A vertex that the point set finds at the same position becomes an indirect reference to
		// that point's id. Otherwise its coordinate is written directly, with Y before X, each
		// passed through Fmt.fmt with 3.
		String pointID = (pObjSet != null) ?
			pObjSet.getIdString(x[i], y[i]) : null;
		String xstr = Fmt.fmt(x[i], 3);
		String ystr = Fmt.fmt(y[i], 3);
		if( jps ) {
			printString(pw, nTab+4, "<jps:column>");
			if( pointID != null ) {
				printString(pw, nTab+5, "<jps:GM_Position.indirect>");
				printString(pw, nTab+6, "<GM_PointRef.point idref=\"" +
										pointID + "\"/>");
				printString(pw, nTab+5, "</jps:GM_Position.indirect>");
			} else {
				printString(pw, nTab+5, "<jps:direct>");
				printString(pw, nTab+6, "<jps:coordinate>" + ystr + " " + xstr +
										"</jps:coordinate>");
				printString(pw, nTab+5, "</jps:direct>");
			}
			printString(pw, nTab+4, "</jps:column>");
		} else {
			printString(pw, nTab+4, "<column>");
			if( pointID != null ) {
				printString(pw, nTab+5, "<indirect>");
				printString(pw, nTab+6, "<point idref=\"" + pointID + "\"/>");
				printString(pw, nTab+5, "</indirect>");
			} else {
				printString(pw, nTab+5, "<direct>");
				printString(pw, nTab+6, "<coordinate>" + ystr + " " + xstr +
										"</coordinate>");
				printString(pw, nTab+5, "</direct>");
			}
			printString(pw, nTab+4, "</column>");
		}
	}

	if( jps ) {
		printString(pw, nTab+3, "</jps:controlPoint>");
		printString(pw, nTab+2, "</jps:GM_LineString>");
		printString(pw, nTab+1, "</jps:segment>");
	} else {
		printString(pw, nTab+3, "</controlPoint>");
		printString(pw, nTab+2, "</GM_LineString>");
		printString(pw, nTab+1, "</segment>");
	}
	if( idTag != null && idTag.length() > 0 ) {
		printString(pw, nTab+0, "</" + idTag + ">");
	} else {
		printString(pw, nTab+0, "</jps:GM_Curve>");
	}
}

/**
 * Each level is one tab, so nTab+3 sits three tabs deeper than the element's opening line.
 */
private void printString(PrintWriter pw, int nTab, String s) {
	for( int i = 0; i < nTab; i++ ) {
		pw.print("\t");
	}
	pw.println(s);
}

/**
 *	曲線にID文字列を設定する.
 *	"cv-" + m + "-" + no の形式. 
 *	m: 1～ (配列の順番)
 */
public static final void setStringIdMie(String no,
								JPGISPrintCurveObj[] pObj) {
	// Ids follow array order and overwrite any existing ones. For example, no "5" with three
	// curves gives "cv-1-5", "cv-2-5" and "cv-3-5".
	int m = 1;
	for( int i = 0; i < pObj.length; i++ ) {
		pObj[i].stringID = "cv-" + m + "-" + no;
		m++;
	}
}

/**
 *	ポリゴンの外周線と内周線をそれぞれ曲線として出力する.
 */
public static void printGmCurve(int nTab, boolean jps,
		String stringId, String fName,
		PolygonOutside[] pOut,
		JPGISPrintPointSet pObjSet, PrintWriter pw) {
	if( stringId == null || stringId.length() <= 0 )
		ErrorLog.println("JPGISPrintSurfaceObj::printGmPoint " +
				"null stringID");
	if( fName == null || fName.length() <= 0 )
		ErrorLog.println("JPGISPrintSurfaceObj::printGmPoint " +
				"null featureName");

	// idTag stays null, so every curve written here uses the default jps:GM_Curve tag.
	String idTag = null;

	for( int j = 0; j < pOut.length; j++ ) {
		// Outer ring j is written before its inner rings and gets stringId-(j+1)-fName; inner ring
		// i gets stringId-(j+1)-(i+1)-fName. For example, with stringId "S" and fName "F", the
		// first outer ring is "S-1-F" and its second inner ring is "S-1-2-F".
		String oid = stringId + "-" + (j+1) + "-" + fName;
		Polyline3d ln = pOut[j].createPolyline3d();
		int nn = ln.size();
		double[] x = ln.getX();
		double[] y = ln.getY();
		new JPGISPrintCurveObj(nn, x, y, oid).printGmCurve(
									nTab, jps, idTag, pObjSet, pw);

		int nIn = pOut[j].getInsideSize();
		for( int i = 0; i < nIn; i++ ) {
			String iid = stringId + "-" + (j+1) + "-" + (i+1) + "-" + fName;
			ln = pOut[j].createInsidePolyline3d(i);
			nn = ln.size();
			x = ln.getX();
			y = ln.getY();
			new JPGISPrintCurveObj(nn, x, y, iid).printGmCurve(
									nTab, jps, idTag, pObjSet, pw);
		}
	}
}
}
