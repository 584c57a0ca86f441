/*
 * Holds what ZTDReader parsed from a ztd file: the bounding area in metres and raw lists of
 * Point3d spot heights and Polyline3d contours, in file order. ZTDPolygon reads the two lists to
 * feed its TIN creator, and ZTD2DEM uses the area as the extent of the DEM grid. dump prints only
 * the spot heights for inspection.
 */
package ixdefen.file.ztd;

import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
* 標高点/標高線 ztd形式ファイルから読み込んだデータ。
*
*/
public class ZTDData implements ZTDContainer {
	/**
	 * Stays null until the reader has parsed both range lines; getArea returns it as is, so it may
	 * be null.
	 */
	protected Rectangle2D.Double		area;				// read() で設定される
	protected ArrayList pointList = new ArrayList( 1000);		// read() で点登録される
	protected ArrayList polylineList = new ArrayList( 1000);


	// ---------- ZTDReader から作成されるので、想定される他のメソッドはない

	public void		setArea( Rectangle2D.Double area) {
		this.area = area;
	}

	public void		addPoint( Point3d point3d) {
		pointList.add( point3d);
	}

	public void		addPolyline( Polyline3d polyline3d) {
		polylineList.add( polyline3d);
	}

	// ---------- データ取得用メソッド

	public Rectangle2D.Double	getArea() {
		return area;
	}
	public ArrayList	getPointList() {
		return pointList;
	}
	public ArrayList	getPolylineList() {
		return polylineList;
	}

	public void dump( PrintStream out, int indent) {
		int	n = pointList.size();
		Point3d	p3d;

		for (int i = 0;  i < n;  ++i) {
			// Elements are cast back from the raw list; only spot heights are printed, not
			// contours.
			p3d = (Point3d)pointList.get( i);
			Util.printIndent( out, indent);
			out.println( "ZTDData::dump " + i + " X=" + p3d.x + " Y=" + p3d.y
			 + " Z=" + p3d.z);
		}
	}

	// ---------- テストメイン

	public static void main( String[] args) {
		String ztd = "H3.ztd";
		ZTDData ztdData = new ZTDData();
		ZTDReader reader = new ZTDReader();

		try {
			reader.read( ztd, ztdData);
			System.out.println( "ZTDData::main read end");
			ztdData.dump( System.out, 0);
		} catch (FileNotFoundException e) {
			System.out.println( "H3.ztd not found");
		}
	}
}
