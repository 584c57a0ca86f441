/*
 * Writes CityGML geometry and attribute fragments as tab-indented XML lines to a caller-supplied
 * PrintStream. Each method prints its own start and end tags and delegates nested content to a
 * lower-level method at a deeper indent: a MultiSurface holds a Polygon, which holds LinearRings,
 * which hold a posList. Coordinates are written y first, then x, then z, with a fixed 0.0 height
 * when elevation is undefined. Geometry faults such as unclosed rings or repeated vertices are
 * logged or recorded in an optional CheckInfo, and the element is still printed.
 */
package jp.co.welratro.application.citygml;

import java.io.PrintStream;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * Holds no instance state; every method is static and writes only to the stream it is given.
 */
public class CityGmlPrintUtil
{
	final static private int DECIMAL_PLACE_1 = 1;	// 小数点以下１桁
	final static private int DECIMAL_PLACE_2 = 2;	// 小数点以下２桁
	final static private int DECIMAL_PLACE_3 = 3;	// 小数点以下３桁
	/**
	 * Height written in place of z whenever a point or polyline has no defined elevation.
	 */
	final static private double ELEVATION_ZERO = 0.0;

	/**
	 * Indents with tabn tab characters, so a tabn of zero or less writes the key with no indent.
	 */
	static public void printOneLine( PrintStream ps, int tabn, String key )
	{
		for( int ii = 0 ; ii < tabn ; ++ii )
		{
			ps.print('\t');
		}

		ps.println( key );
	}

	static public void printGmlBoundedBy( PrintStream ps, int tabn, Rect3d rect3d, int crsN )
	{
		printOneLine( ps, tabn, "<gml:boundedBy>" );
		String peps = "<gml:Envelope srsName=\"" + "http://www.opengis.net/def/crs/EPSG/0/";

		// The numeric EPSG code returned for crsN is appended to the OGC CRS URL prefix held in
		// peps.
		String jpsr = Integer.toString(Coordinate.getEpsgFromCoordSystemNumberJgd2011(crsN));
		
		printOneLine( ps, tabn + 1, peps + jpsr + "\" srsDimension=\"3\">" );
		
		// 標高が未定義（-999.0 以下）のときは 0.0 を出力する
		if( rect3d.minZ > -999.0 )
		{
			// Corner values are concatenated as raw doubles, without Fmt rounding, in y x z order
			// to match posList.
			printOneLine( ps, tabn + 2, "<gml:lowerCorner>" + rect3d.minY + " " + rect3d.minX + " " + rect3d.minZ + "</gml:lowerCorner>" );
			printOneLine( ps, tabn + 2, "<gml:upperCorner>" + rect3d.maxY + " " + rect3d.maxX + " " + rect3d.maxZ + "</gml:upperCorner>" );
		}
		else
		{
			printOneLine( ps, tabn + 2, "<gml:lowerCorner>" + rect3d.minY + " " + rect3d.minX + " 0.0</gml:lowerCorner>" );
			printOneLine( ps, tabn + 2, "<gml:upperCorner>" + rect3d.maxY + " " + rect3d.maxX + " 0.0</gml:upperCorner>" );
		}

		printOneLine( ps, tabn + 1, "</gml:Envelope>" );
		printOneLine( ps, tabn    , "</gml:boundedBy>" );
	}

	/**
	 * Wraps exactly one polygon, with its holes, in a MultiSurface holding a single surfaceMember.
	 */
	static public void printGmlMultiSurface( PrintStream ps,
		int tabn,
		CityGmlPrintId printId,
		PolygonOutside polygonOutside,
		CheckInfo checkInfo )
	{
		printOneLine( ps, tabn    , "<gml:MultiSurface>" );
		printOneLine( ps, tabn + 1, "<gml:surfaceMember>" );
		printGmlPolygon( ps, tabn + 2, printId, polygonOutside, checkInfo );
		printOneLine( ps, tabn + 1, "</gml:surfaceMember>" );
		printOneLine( ps, tabn    , "</gml:MultiSurface>" );
	}	
	
	/**
	 * Polyline variant: the single surfaceMember holds a polygon with an exterior ring only.
	 */
	static public void printGmlMultiSurface( PrintStream ps,
		int tabn,
		CityGmlPrintId printId,
		Polyline3d polyline3d,
		CheckInfo checkInfo )
	{
		printOneLine( ps, tabn    , "<gml:MultiSurface>" );
		printOneLine( ps, tabn + 1, "<gml:surfaceMember>" );
		printGmlPolygon( ps, tabn + 2, printId, polyline3d, checkInfo );
		printOneLine( ps, tabn + 1, "</gml:surfaceMember>" );
		printOneLine( ps, tabn    , "</gml:MultiSurface>" );
	}
	

	static public void printGmlPolygon( PrintStream ps,
		int tabn,
		CityGmlPrintId printId,
		PolygonOutside polygonOutside,
		CheckInfo checkInfo )
	{
		// With a null printId, no attribute text follows the tag name; otherwise printId supplies
		// it from the "pol" key.
		printOneLine( ps, tabn, "<gml:Polygon" + ((printId != null) ? printId.createSpaceAndString( "pol" ) : "") + ">" );

		Polyline3d poly = polygonOutside.createPolyline3d();

		printOneLine( ps, tabn + 1, "<gml:exterior>" );
		printGmlLinearRing( ps, tabn + 2, printId, poly, checkInfo );
		printOneLine( ps, tabn + 1, "</gml:exterior>" );

		// insideN is read once, and each index yields its own inner polyline, which is printed as
		// one interior element.
		for( int ii = 0, insideN = polygonOutside.getInsideSize() ; ii < insideN ; ++ii )
		{
			poly = polygonOutside.createInsidePolyline3d( ii );

			// 内側リングは向きを反転して出力する
			poly.reverse();


			printOneLine( ps, tabn + 1, "<gml:interior>" );
			printGmlLinearRing( ps, tabn + 2, printId, poly, checkInfo );
			printOneLine( ps, tabn + 1, "</gml:interior>" );
		}

		printOneLine( ps, tabn, "</gml:Polygon>" );
	}

	/**
	 * Treats the polyline as the exterior ring and writes no interior elements.
	 */
	static public void printGmlPolygon( PrintStream ps,
			int tabn,
			CityGmlPrintId printId,
			Polyline3d polyline3d,
			CheckInfo checkInfo )
	{
		printOneLine( ps, tabn, "<gml:Polygon" + ((printId != null) ? printId.createSpaceAndString( "pol" ) : "") + ">" );

		printOneLine( ps, tabn + 1, "<gml:exterior>" );
		printGmlLinearRing( ps, tabn + 2, printId, polyline3d, checkInfo );
		printOneLine( ps, tabn + 1, "</gml:exterior>" );

		printOneLine( ps, tabn, "</gml:Polygon>" );
	}
	
	static public void printGmlLinearRing( PrintStream ps,
		int tabn,
		CityGmlPrintId printId,
		Polyline3d polyline3d,
		CheckInfo checkInfo )
	{
		int coordN = polyline3d.size();
		// Fewer than four vertices is only logged; the ring is still printed.
		if(coordN < 4) ErrorLog.println( "CityGmlPrintUtil::printGmlLinearRing few coordN = " + coordN );

		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();

		// 最後と最初が違っているときはエラーと表示
		if( !Geom3d.isSame( x[0], y[0], z[0], x[coordN-1], y[coordN-1], z[coordN-1] ) )
		{
			ErrorLog.println( "CityGmlPrintUtil::printGmlLinearRing not closed" );

			if( checkInfo != null )
			{
				Polyline3d poly = (Polyline3d)polyline3d.clone();
				// Records the cloned ring, passed twice, and the last vertex as the point of the
				// fault.
				checkInfo.addInfo( 0, "CityGmlPrintUtil::printGmlLinearRing not closed", poly, new Point3d(x[coordN-1], y[coordN-1], z[coordN-1]), poly );
			}
		}

		printOneLine( ps, tabn, "<gml:LinearRing" + ((printId != null) ? printId.createSpaceAndString( "line" ) : "") + ">" );
		printGmlPosList( ps, tabn + 1, polyline3d, checkInfo );
		printOneLine( ps, tabn, "</gml:LinearRing>" );
	}

	static public void printGmlPosList( PrintStream ps, int tabn, Polyline3d polyline3d, CheckInfo checkInfo )
	{
		int coordN = polyline3d.size();

		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();

		// Decided once per polyline, so every vertex gets either its own z with three decimals or
		// 0.0 with one decimal, never a mix.
		boolean noExistElevation = polyline3d.isUndefElevation();

		String value = "";
		for( int ii = 0 ; ii < coordN ; ++ii )
		{
			// Each vertex adds three numbers, each followed by a space; a three-vertex line yields
			// nine numbers and a trailing space.
			value +=  Fmt.fmt( y[ii], DECIMAL_PLACE_2 ) + " ";
			value += Fmt.fmt( x[ii], DECIMAL_PLACE_2 ) + " ";

			if (!noExistElevation)
				value +=  Fmt.fmt( z[ii], DECIMAL_PLACE_3 ) + " ";
			else
				value +=  Fmt.fmt( ELEVATION_ZERO, DECIMAL_PLACE_1 ) + " ";
		}

		// The substring drops the single trailing space left by the loop.
		printOneLine( ps, tabn, "<gml:posList>" + value.substring(0,value.length()-1) + "</gml:posList>" );
	}

	static public void printGmlPoint( PrintStream ps, int tabn, CityGmlPrintId printId, Point3d point3d )
	{
		printOneLine( ps, tabn    , "<gml:Point" + ((printId != null) ? printId.createSpaceAndString( "pos" ) : "") + ">" );

		String value = "";
		value += Fmt.fmt( point3d.y, DECIMAL_PLACE_2 ) + " ";
		value += Fmt.fmt( point3d.x, DECIMAL_PLACE_2 ) + " ";
		// Unlike posList, which uses the polyline's flag, a point decides per value: z of -999.0
		// or lower prints 0.0.
		if( point3d.z > -999.0 ){
			value += Fmt.fmt( point3d.z, DECIMAL_PLACE_3 );
		} else {
			value += Fmt.fmt( ELEVATION_ZERO, DECIMAL_PLACE_1 );
		}

		printOneLine( ps, tabn + 1, "<gml:pos>" + value + "</gml:pos>" );

		printOneLine( ps, tabn    , "</gml:Point>" );
	}


	static public void printGmlMultiPoint( PrintStream ps, int tabn, CityGmlPrintId printId, Point3d point3d )
	{
		// The same printId is also passed to the inner Point, so both tags take their attribute
		// text from the "pos" key.
		printOneLine( ps, tabn, "<gml:MultiPoint" + ((printId != null) ? printId.createSpaceAndString( "pos" ) : "") + ">" );
		printOneLine( ps, tabn + 1, "<gml:pointMember>" );
		printGmlPoint( ps, tabn + 2, printId, point3d );
		printOneLine( ps, tabn + 1, "</gml:pointMember>" );
		printOneLine( ps, tabn, "</gml:MultiPoint>" );
	}	
	
	static public void printGmlMultiCurve( PrintStream ps, int tabn, Polyline3d[] polyline3d, CheckInfo checkInfo )
	{
		// A null or empty array writes nothing at all, so no empty MultiCurve element appears.
		if( polyline3d == null || polyline3d.length == 0 )
		{
			ErrorLog.println("CityGmlPrintUtil::printGmlMultiCurve polyline3d is null");
			return;
		}

		printOneLine( ps, tabn, "<gml:MultiCurve>" );

		for(int i = 0; i < polyline3d.length; i++){
			printGmlCurveMember( ps, tabn + 1, polyline3d[i], checkInfo );
		}

		printOneLine( ps, tabn, "</gml:MultiCurve>" );
	}

	/**
	 * Single-polyline variant: the MultiCurve holds exactly one curveMember.
	 */
	static public void printGmlMultiCurve( PrintStream ps, int tabn, Polyline3d polyline3d, CheckInfo checkInfo )
	{
		printOneLine( ps, tabn, "<gml:MultiCurve>" );
		printGmlCurveMember( ps, tabn + 1, polyline3d, checkInfo );
		printOneLine( ps, tabn, "</gml:MultiCurve>" );
	}	
	
	public static void printGmlCurveMember( PrintStream ps, int tabn, Polyline3d polyline3d, CheckInfo checkInfo ){
		printOneLine( ps, tabn, "<gml:curveMember>" );
		printGmlLineString( ps, tabn + 1, polyline3d, checkInfo );
		printOneLine( ps, tabn, "</gml:curveMember>" );
	}

	public static void printGmlLineString( PrintStream ps, int tabn, Polyline3d polyline3d, CheckInfo checkInfo ){
		int coordN = polyline3d.size();
		// Fewer than two vertices is only logged; output continues.
		if(coordN < 2) ErrorLog.println( "CityGmlPrintUtil::printGmlLineString few coordN = " + coordN );

		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();

		// Compares every pair of vertices once. With five vertices where vertex 0 equals vertex 4,
		// that pair is skipped as a closed line. If vertex 1 also equals vertex 3, that pair is
		// recorded with ii = 1 and jj = 3.
		for( int ii = 0; ii < (coordN - 1); ii++ ){
			for( int jj = (ii+1); jj < coordN; jj++ ){
				// 同じ座標はエラー（始点と終点の一致は除く）
				if( Geom3d.isSame(x[ii], y[ii], z[ii], x[jj], y[jj], z[jj]) ) {
					if( ii != 0 || jj != (coordN - 1) ){
						// Repeated vertices are recorded only when a CheckInfo is given; nothing
						// is logged otherwise, and the line is printed either way.
						if( checkInfo != null ){
							Polyline3d poly = (Polyline3d)polyline3d.clone();
							checkInfo.addInfo( 0, "CityGmlPrintUtil::printGmlLineString coordinate is same for ii = " + ii + " jj = " + jj, poly, new Point3d(x[jj], y[jj], z[jj]), poly );
						}
					}

				}

			}
		}

		printOneLine( ps, tabn, "<gml:LineString>" );
		printGmlPosList( ps, tabn + 1, polyline3d, checkInfo );
		printOneLine( ps, tabn, "</gml:LineString>" );
	}

	/**
	 * An empty value, or one starting with a space, is reported through Chk.wrt, but the tag is
	 * still written; a null value skips these checks.
	 */
	public static void printTagAndValue( PrintStream ps, int tabn, String tag, String value )
	{
		if(value!=null) {
			if (value.length()==0) {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue string length is zero");
			} else if (value.charAt(0)==' ') {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue first char is space for value = [" + value + "]");
			}
		}
		String str = "";

		str += "<" + tag + ">";

		str += value;

		str += "</" + tag + ">";

		CityGmlPrintUtil.printOneLine( ps, tabn, str );
	}

	public static void printTagAndValue( PrintStream ps, int tabn, String tag, String value, String option )
	{
		if(value!=null) {
			if (value.length()==0) {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue string length is zero");
			} else if (value.charAt(0)==' ') {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue first char is space for value = [" + value + "]");
			}
		}

		String str = "";

		str += "<" + tag;

		// The option text is placed after the tag name, preceded by one space, only when it is
		// non-empty; the closing tag never carries it.
		if( option != null && option.length() > 0 )
		{
			str += " " + option;
		}

		str += ">";

		str += value;

		str += "</" + tag + ">";

		CityGmlPrintUtil.printOneLine( ps, tabn, str );
	}

	/**
	 * Integer variant: the value is written through string concatenation, with no formatting or
	 * checks.
	 */
	public static void printTagAndValue( PrintStream ps, int tabn, String tag, int value )
	{
		String str = "";

		str += "<" + tag + ">";

		str += value;

		str += "</" + tag + ">";

		CityGmlPrintUtil.printOneLine( ps, tabn, str );
	}

	public static void printTagAndValue( PrintStream ps, int tabn, String tag, int value, String option )
	{
		String str = "";

		str += "<" + tag;

		if( option != null && option.length() > 0 )
		{
			str += " " + option;
		}

		str += ">";

		str += value;

		str += "</" + tag + ">";

		CityGmlPrintUtil.printOneLine( ps, tabn, str );
	}

	/**
	 * unit fills the same Fmt.fmt argument as the DECIMAL_PLACE constants, so passing 2 formats
	 * like the x and y coordinates.
	 */
	public static void printTagAndValue( PrintStream ps, int tabn, String tag, double value, int unit )
	{
		String str = "";

		str += "<" + tag + ">";

		str += Fmt.fmt( value, unit );

		str += "</" + tag + ">";

		CityGmlPrintUtil.printOneLine( ps, tabn, str );
	}

	/**
	 * Same as the plain double variant, except that the start tag always carries uom="m".
	 */
	public static void printTagAndValue_uom_m( PrintStream ps, int tabn, String tag, double value, int unit )
	{
		String str = "";

		str += "<" + tag + " uom=\"m\">";

		str += Fmt.fmt( value, unit );

		str += "</" + tag + ">";

		CityGmlPrintUtil.printOneLine( ps, tabn, str );
	}
}
