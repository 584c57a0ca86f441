/*
 * Represents one point to be written as a JPGIS GM_Point. X and Y are stored in the Point3d
 * fields, Z is fixed at -999.0 (undefined elevation), and the point also carries a reference count
 * and an id string. JPGISPrintPointSet raises the count for each duplicate and prints only points
 * with a count of 2 or more. setStringIdMie assigns their ids in array order.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;

import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 *  JPGISで出力する点データ
 */
public class JPGISPrintPointObj extends Point3d {

	private int countRefer = 1;
	private String stringID;

JPGISPrintPointObj(double ddx, double ddy, String stringID) {
	super(ddx, ddy, -999.0);
	this.stringID = stringID;
}

JPGISPrintPointObj(double ddx, double ddy) {
	super(ddx, ddy, -999.0);
}

public void incrementCountRefer() { countRefer++; }
public int getCountRefer() { return countRefer; }

public void setStringID(String stringID) { this.stringID = stringID; }
String getStringID() { return stringID; }

void printGmPoint(int nTab, boolean jps, PrintWriter pw) {

	if( stringID == null || stringID.length() <= 0 )
		ErrorLog.println("JPGISPrintPointObj::printGmPoint null stringID");

	// x and y are the inherited Point3d fields. Each is passed through Fmt.fmt with 3, and Y is
	// written before X.
	double xd = x;
	double yd = y;
	String xstr = Fmt.fmt(xd, 3);
	String ystr = Fmt.fmt(yd, 3);

	String posTag = "position";
	String dimenTag = "dimension";
	// The GM_Point element itself always carries the jps prefix; only its child tags depend on
	// jps. The dimension is always 2 because Z is not written.
	printString(pw, nTab+0, "<jps:GM_Point id=\"" + stringID + "\">");
	if( jps ) {
		printString(pw, nTab+1, "<jps:" + posTag + ">");
	} else {
		printString(pw, nTab+1, "<" + posTag + ">");
	}
	if( jps ) {
		printString(pw, nTab+2, "<jps:" +
											"coordinate>" + ystr + " " + xstr +
											 "</jps:" +
											 "coordinate>");
		printString(pw, nTab+2, "<jps:" +
											dimenTag + ">2</jps:" +
											dimenTag + ">");
	} else {
		printString(pw, nTab+2, "<coordinate>" + ystr + " " + xstr +
											 "</coordinate>");
		printString(pw, nTab+2, "<" + dimenTag + ">2</" + dimenTag + ">");
	}
	if( jps ) {
		printString(pw, nTab+1, "</jps:" + posTag + ">");
	} else {
		printString(pw, nTab+1, "</" + posTag + ">");
	}
	printString(pw, nTab+0, "</jps:GM_Point>");
}

private void printString(PrintWriter pw, int nTab, String s) {
	for( int i = 0; i < nTab; i++ ) {
		pw.print("\t");
	}
	pw.println(s);
}

/**
 *	点にID文字列を設定する.
 *	"pt-" + m + "-" + no の形式. 
 *	m: 1～ (配列の順番)
 */
public static final void setStringIdMie(String no, JPGISPrintPointObj[] pObj) {
	int m = 1;
	for( int i = 0; i < pObj.length; i++ ) {
		// For example, no "7" with two points gives "pt-1-7" and "pt-2-7".
		pObj[i].stringID = "pt-" + m + "-" + no;
		m++;
	}
}
}
