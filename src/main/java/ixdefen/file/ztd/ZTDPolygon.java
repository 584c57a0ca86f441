/*
 * Builds a TIN from ztd spot heights and contours, plus optional DEM points, and then samples or
 * exports it. addZTD and addDEM collect input in tinCreator. createTIN converts that input into
 * tinData and prints the results of the self-intersection and duplicate-face checks. createDEM,
 * getArea and saveObj all read tinData, so they depend on createTIN having run.
 */
package ixdefen.file.ztd;

import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import ixdefen.file.dem.DEMContainer;
import ixdefen.file.dem.DEMData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINData;

import org.jogamp.vecmath.Point3d;

/**
* ZTD形式ファイルから読み込んだデータ(ixdefen.file.ztd.ZTDData)を
* TINに変換する。
*/
public class ZTDPolygon {
	protected static boolean segmentToSide = true;
	protected TINData		tinData = new TINData();

	Rect2d	rect2d = new Rect2d();			// dummy
	int count = 1;
	final TINCreateInfo tinCreateInfo = new TINCreateInfo( 16);

	TINCreator tinCreator = new TINCreator( rect2d, count, tinCreateInfo);

	public ZTDPolygon() {
	}

	/**
	* ZTDData を TINCreator に登録する
	*/
	public void		addZTD( ZTDData data) {
		// Contours are registered before spot heights, and the null second argument is passed to
		// TINCreator.addPolyline unchanged.
		setPolylineData( data, tinCreator);
		setPointData( data, tinCreator);
	}

	public void		addDEM( DEMData data) {
		Point3d[] points = data.getPoints();

		for( int i = 0;  i < points.length;  ++i) {
			// Every DEM node becomes a free point of the TIN, alongside the ztd spot heights.
			tinCreator.addPoint( points[ i].x, points[ i].y, points[ i].z);
		}
	}

	/**
	* TINを作成する
	*/
	public void	createTIN() {
		// TINを作成する。	tinCreator から TINDataに変換する
		tinCreator.createTIN( tinData);

		// TINに自己交差がないか、同一面がないかチェックする
		if (tinData.checkSelfIntersection())
			System.out.println( "ZTDPolygon::ZTDPolygon NG!!! find self cross");
		else
			System.out.println( "ZTDPolygon::ZTDPolygon OK no self cross");

		if (tinData.checkSamePolygon())
			System.out.println( "ZTDPolygon::ZTDPolygon NG!!!! same polygon");
		else
			System.out.println( "ZTDPolygon::ZTDPolygon OK no same polygon");
	}

	public Rectangle2D.Double	getArea() {
		return tinData.getArea();
	}

	protected void	setPointData( ZTDData data, TINCreator tinCreator) {
		Point3d p3d;
		ArrayList pointList = data.getPointList();

		for (int i = 0;  i < pointList.size();  ++i) {
			p3d = (Point3d)pointList.get( i);
			tinCreator.addPoint( p3d.x, p3d.y, p3d.z);
		}
	}

	protected void	setPolylineData( ZTDData data, TINCreator tincCreator) {

		ArrayList polylineList = data.getPolylineList();
		for (int i = 0;  i < polylineList.size();  ++i) {
			tincCreator.addPolyline(
			 (Polyline3d)polylineList.get( i), null);
		}
	}

	/**
	 * Walks a regular grid from the area's lower-left corner, x fastest within each row. A node is
	 * added only where tinData.getElevation succeeds and fills target.z. Returns the number of
	 * nodes added.
	 */
	public int createDEM( Rectangle2D.Double area, double xStep, double yStep, DEMContainer demContainer) {
		int n = 0;

		double	x0 = area.x;
		double	y0 = area.y;
		// The small margin keeps the far edge despite rounding: with x=0, width=100 and step 50, x
		// takes 0, 50 and 100.
		double	xDim = area.x + area.width + 0.00001;		// 終端を含めるための適当な値
		double	yDim = area.y + area.height + 0.00001;

		// One Point3d is reused for every node; demContainer receives its coordinates as plain
		// doubles.
		Point3d target = new Point3d( x0, y0, 0.);

		for (target.y = y0;  target.y < yDim;  target.y += yStep) {
			for (target.x = x0;  target.x < xDim;  target.x += xStep) {

				// Polygonに対して標高値を求める
				if (tinData.getElevation( target)) {		// tinData は TINCreator から変換済みのTINDATA
					demContainer.addPoint( target.x, target.y, target.z);
					++n;
				}
			}
		}

		return n;
	}


	/**
	* Wavefrontファイルを保存する
	* @param path	Wavefrontファイル名
	*/
	public void	saveObj( String path, double xSlide, double ySlide, double zSlide) throws FileNotFoundException {
		tinData.saveObj( path, xSlide, ySlide, zSlide);
	}


	/**
	 * Test entry: shifts the obj by the negated central point to centre it horizontally, leaves z
	 * unshifted, and puts the segmentToSide flag in the file name.
	 */
	public static void main( String[] args) {
		String path = "H3.ztd";
		ZTDData ztdData = new ZTDData();
		ZTDReader reader = new ZTDReader();

		try {
			reader.read( path, ztdData);
			System.out.println( "ZTDPolygon::main read " + path);

			ZTDPolygon ztdPolygon = new ZTDPolygon();
			ztdPolygon.addZTD( ztdData);
			ztdPolygon.createTIN();

			Point3d	c = ztdPolygon.tinData.getCentralPoint();
			String obj = "H3_" + segmentToSide + ".obj";

			ztdPolygon.saveObj( obj, -c.x, -c.y, 0);
			System.out.println( "ZTDPolygon::main save " + obj);
		} catch ( FileNotFoundException e) {
			System.out.println( "ZTDPolygon::main " + path + " not found");
		}
	}
}
