/*
 * Represents a POI record as a Point3d whose z holds the elevation and whose x and y stay 0 until
 * POIData.processAfterRead converts the stored decimal-degree latitude and longitude with
 * setCoord; the name and full source line are kept alongside.
 */
package ixdefen.file.poi;

import org.jogamp.vecmath.Point3d;

public class POIPoint extends Point3d {
	private double degreeB;//十進法
	private double degreeL;//十進法
	private String pointName;//ポイント（レコード）名
	private String lineString;//行文字列

	public POIPoint(double degreeB,double degreeL,double elev,String pointName,String lineString) {
		super(0.0,0.0,elev);//XYは後でsetCoordで設定するため0.0で初期化
		this.degreeB=degreeB;
		this.degreeL=degreeL;
		this.pointName=pointName;
		this.lineString=lineString;
	}
	
	final double getDegreeB() {return degreeB;}
	final double getDegreeL() {return degreeL;}
	public final double getCoordX() {return x;}
	public final double getCoordY() {return y;}
	public final double getCoordZ() {return z;}
	public final String getPointName() {
		if(pointName!=null) return pointName;
		return "";
	}
	final String getLineString() {return lineString;}
	final void setCoord(double x,double y) {this.x=x;this.y=y;}
}
