/*
 * Writes terrain data to a file as a LandXML document: optional CgPoints, then a Surfaces block
 * holding a grid surface, a TIN surface and one surface per contour group, then optional Parcels.
 * writeLandXml hands off to writeFile, which fills in a missing date or time, opens a UTF-8
 * PrintStream and calls writeDocument. writeDocument prints the header for the chosen schema
 * version and then each section in a fixed order. Each helper prints its nested elements with an
 * indent string that it passes one tab deeper. Coordinates are written northing-first, y before x.
 * Unless includeAll is set, items at indexes where i % 10 == 9 are dropped from CgPoints, from
 * each contour group and from the TIN faces, and per-section counts go to the Reportable.
 */
package ixdefen.file.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 LandXML 形式の文字列データを作成する．

 */
public class LandXmlWriter {


	/**
	 * Used only to open the PrintStream; the XML declaration in writeDocument spells the same
	 * encoding as its own literal, so the two must be changed together.
	 */
	private static final String ENCODING_UTF8 = "UTF-8";


	/**
	 LandXML 1.0
	 */
	public static final int SCHEMA_VERSION_1_0 = 0;


	/**
	 LandXML 1.1
	 */
	public static final int SCHEMA_VERSION_1_1 = 1;


	/**
	 LandXML 1.2
	 */
	public static final int SCHEMA_VERSION_1_2 = 2;


	/**
	 * Fallback name for a contour surface whose first polyline's source is not a String.
	 */
	private static final String SURFACE_NAME_0 = "0";


	/**
	 小数点の下一桁まで出力する．
	 */
	private static final int DECIMAL_PLACE_1 = 1;


	/**
	 小数点の下3桁まで出力する．
	 */
	private static final int DECIMAL_PLACE_3 = 3;


	/**
	 ファイル出力する．
	 */
	public static boolean writeLandXml(
		Point3s[]       cgPoints,
		RectGridXY      xy,
		Polyline3s[][]  contours,
		TriPoint[]      tinPoints,
		Polyline3s[]    parcels,
		int             schemaVersion,
		String          dateString,
		String          timeString,
		String          surfaceName,
		boolean         includeAll,
		File            file,
		Reportable      reportable
	) {

		// Returns false when the file cannot be opened, the schema version is unknown or the
		// stream reports a write error; true means reportSave was also called.
		return writeFile(
			cgPoints,
			xy,
			contours,
			tinPoints,
			parcels,
			schemaVersion,
			dateString,
			timeString,
			surfaceName,
			includeAll,
			file,
			reportable
		);
	}


	/**
	 ファイル出力する．
	 */
	private static boolean writeFile(
		Point3s[]       cgPoints,
		RectGridXY      xy,
		Polyline3s[][]  contours,
		TriPoint[]      tinPoints,
		Polyline3s[]    parcels,
		int             schemaVersion,
		String          dateString,
		String          timeString,
		String          surfaceName,
		boolean         includeAll,
		File            file,
		Reportable      reportable
	) {
	
		// A null or empty date is replaced by the current date from Util, so the header's date
		// attribute is never blank.
		if(
			(dateString == null) ||
			(dateString.length() == 0)
		) {
			dateString = Util.getYearMonthDayString();
		}

		if(
			(timeString == null) ||
			(timeString.length() == 0)
		) {
			// Same rule for the time attribute.
			timeString = Util.getHourSecondMinuteString();
		}

		try {
			FileOutputStream     fileStream = new FileOutputStream(file);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
			// println on a PrintStream never throws IOException, so write failures surface only
			// through checkError below; the IOException catch covers opening the file and an
			// unsupported encoding name.
			PrintStream          stream = new PrintStream(
				bufferedStream,
				true,
				ENCODING_UTF8
			);

			boolean result = writeDocument(
				cgPoints,
				xy,
				contours,
				tinPoints,
				parcels,
				schemaVersion,
				dateString,
				timeString,
				surfaceName,
				includeAll,
				stream,
				reportable
			);

			// Closing first flushes the buffer, so a failure in that last flush is still seen by
			// checkError.
			stream.close();
			// A document that was written fully but hit a stream error still counts as a failure.
			result = result && !stream.checkError();

			if( result == true ) {
				// Save is reported only after a fully successful write.
				reportable.reportSave( file, "" );
			}

			return result;

		} catch( IOException e ){
			ErrorLog.println("LandXmlWriter::process00 ioException " + e.toString());
			return false;
		}
	}


	private static boolean writeDocument(
		Point3s[]       cgPoints,
		RectGridXY      xy,
		Polyline3s[][]  contours,
		TriPoint[]      tinPoints,
		Polyline3s[]    parcels,
		int             schemaVersion,
		String          dateString,
		String          timeString,
		String          surfaceName,
		boolean         includeAll,
		PrintStream     stream,
		Reportable      reportable
	) {

		// The declared encoding matches the stream's UTF-8 encoding.
		stream.println("<?xml version=\""+"1.0"+"\" encoding=\""+"UTF-8"+"\"?>");

		// The three header branches differ only in the schema number used in xmlns, schemaLocation
		// and version.
		if(
			schemaVersion == SCHEMA_VERSION_1_0
		) {
			stream.println("<LandXML");
			stream.println("\txmlns=\""+"http://www.landxml.org/schema/LandXML-1.0"+"\"");
			stream.println("\txmlns:xsi=\""+"http://www.w3.org/2001/XMLSchema-instance"+"\"");
			stream.println("\txsi:schemaLocation=\""+"http://www.landxml.org/schema/LandXML-1.0 http://www.landxml.org/schema/LandXML-1.0/LandXML-1.0.xsd"+"\"");
			stream.println("\tversion=\""+"1.0"+"\"");
			stream.println("\tdate=\""+dateString+"\"");
			stream.println("\ttime=\""+timeString+"\"");
			stream.println("\t>");

		} else if(
			schemaVersion == SCHEMA_VERSION_1_1
		) {
			stream.println("<LandXML");
			stream.println("\txmlns=\""+"http://www.landxml.org/schema/LandXML-1.1"+"\"");
			stream.println("\txmlns:xsi=\""+"http://www.w3.org/2001/XMLSchema-instance"+"\"");
			stream.println("\txsi:schemaLocation=\""+"http://www.landxml.org/schema/LandXML-1.1 http://www.landxml.org/schema/LandXML-1.1/LandXML-1.1.xsd"+"\"");
			stream.println("\tversion=\""+"1.1"+"\"");
			stream.println("\tdate=\""+dateString+"\"");
			stream.println("\ttime=\""+timeString+"\"");
			stream.println("\t>");

		} else if(
			schemaVersion == SCHEMA_VERSION_1_2
		) {
			stream.println("<LandXML");
			stream.println("\txmlns=\""+"http://www.landxml.org/schema/LandXML-1.2"+"\"");
			stream.println("\txmlns:xsi=\""+"http://www.w3.org/2001/XMLSchema-instance"+"\"");
			stream.println("\txsi:schemaLocation=\""+"http://www.landxml.org/schema/LandXML-1.2 http://www.landxml.org/schema/LandXML-1.2/LandXML-1.2.xsd"+"\"");
			stream.println("\tversion=\""+"1.2"+"\"");
			stream.println("\tdate=\""+dateString+"\"");
			stream.println("\ttime=\""+timeString+"\"");
			stream.println("\t>");

		} else {

			// By this point only the XML declaration has been printed, so the file is left holding
			// that line and writeFile returns false without reporting a save.
			ErrorLog.println("LandXmlWriter::process01 unknown schema version");
			return false;
		}

		stream.println("\t<Units>");
		// Units are fixed to metric, so all coordinates and areas are written as meters and square
		// meters.
		stream.println("\t\t<Metric areaUnit=\""+"squareMeter"+"\" linearUnit=\""+"meter"+"\" volumeUnit=\""+"cubicMeter"+"\" temperatureUnit=\""+"celsius"+"\" pressureUnit=\""+"HPA"+"\"/>");
		stream.println("\t</Units>");

		//
		// CgPoint の定義
		//
		if( cgPoints != null ) {
			processCgPoints( cgPoints, includeAll, "\t", stream, reportable );
		}

		// The Surfaces wrapper is written when any of the three sources is non-null; a non-null
		// but empty tinPoints array with no grid and no contours still produces an empty Surfaces
		// element.
		if(
			(xy       == null) &&
			(tinPoints == null) &&
			(contours == null)
		) {

			// Surface は不要．
			
		} else {

			stream.println("\t<Surfaces>");

			if( xy != null ) {

				if(
					(surfaceName == null) ||
					(surfaceName.length() == 0)
				) {
					// A missing name is only logged; the element is still written, and a null name
					// turns into the text null through string concatenation.
					ErrorLog.println("LandXmlWriter::process01 surfaceName is null");
				}
				stream.println("\t\t<Surface name=\""+escapeXml( surfaceName )+"\">");

				writeGridSurfaceDefinition( xy, includeAll, "\t\t\t", stream, reportable );
				stream.println("\t\t</Surface>");
			}

			if(
				(tinPoints != null           ) &&
				(tinPoints.length > 0        )
			) {
				// The TIN surface always gets the fixed name TIN, not surfaceName.
				writeTinSurface( tinPoints, includeAll, "\t\t", stream, reportable );
			}

			if( contours != null ) {
				// Each inner array of contours becomes its own Surface element.
				writeContours( contours, includeAll, "\t\t", stream, reportable );
			}

			stream.println("\t</Surfaces>");
		}

		// 地図および地籍データ
		if( parcels != null ) {
			// Parcels are written after Surfaces, at the same depth as CgPoints.
			writeParcels( parcels, includeAll, "\t", stream, reportable );
		}

		stream.println("</LandXML>");

		return true;
	}


	/**
	 サーフェスの定義を行う．
	 */
	private static void writeGridSurfaceDefinition(
		RectGridXY  xy,
		boolean     includeAll,
		String      indent,
		PrintStream stream,
		Reportable  reportable
	) {
		// elevMin and elevMax come from the grid's bounding box, not from the points actually
		// written.
		Rect3d rect3d = xy.getRect3d();
		stream.println( indent + "<Definition surfType=\""+"grid"+"\" elevMin=\""+Fmt.fmt( rect3d.minZ, DECIMAL_PLACE_3 )+"\" elevMax=\""+Fmt.fmt( rect3d.maxZ, DECIMAL_PLACE_3 )+"\">" );

		writeGridPointsAndFaces( xy, includeAll, indent+"\t", stream, reportable );

		stream.println( indent + "</Definition>" );
	}


	/**
	 サーフェスのポイントとフェースの定義を行う．
	 */
	private static void writeGridPointsAndFaces(
		RectGridXY    xy,
		boolean       includeAll,
		String        indent,
		PrintStream   stream,
		Reportable    reportable
	) {
		stream.println( indent + "<Pnts>" );

		// Points must be written before faces, because writing them stores each node's id in the
		// grid's attribute layer and writeGridFaces reads those ids back.
		int countP = writeGridPoints( xy, includeAll, indent+"\t", stream );

		if( countP <= 0 ) {
			// A count of -1 means the grid has no attribute store and 0 means every node was
			// no-data; both are only logged, and the Faces block is still written.
			ErrorLog.println("LandXmlWriter::process03 countP=" + countP );
		}

		stream.println( indent + "</Pnts>" );


		stream.println( indent + "<Faces>" );

		int countF = writeGridFaces( xy, indent+"\t", stream );

		stream.println( indent + "</Faces>" );

		// The reported P count is the raw return value, so -1 can appear in the report.
		reportable.report( Reportable.REPORT, " 要素「P」の数 = " + Fmt.insertComma( countP ) );
		reportable.report( Reportable.REPORT, " 要素「F」の数 = " + Fmt.insertComma( countF ) );
	}


	/**
	 サーフェスのポイントの定義を行う．
	 */
	private static int writeGridPoints(
		RectGridXY    xy,
		boolean       includeAll,
		String        indent,
		PrintStream   stream
	) {
		// The attribute layer serves as the per-node id store; it is cleared so that ids left over
		// from an earlier write are not reused.
		if( !xy.hasAttribute() ) {
			ErrorLog.println(
				"LandXmlWriter::processGridPoint0 no attribute for rectGridXy"
			);
			return -1;
		}
		xy.clearAttribute();

		// count is always the next id to assign, starting at 1; with three valid nodes it ends at
		// 4 and the method returns 3.
		int count = 1;

		int x_n = xy.getNumberX();
		int y_n = xy.getNumberY();

		// Rows run along y in the outer loop, so ids increase along x within each row.
		for( int iy=0; iy<y_n; iy++ ) {
			for( int ix=0; ix<x_n; ix++ ) {

				double altitude = xy.getAltitude( ix, iy );
				// Altitudes at or below -999.0 count as no data: such a node gets no P element and
				// no id, so every face touching it is skipped.
				if( altitude > -999.0 ) {
					count = writeGridPoint( xy, indent, count, ix, iy, altitude, stream );
				}

			}
		}
		return count-1;
	}


	private static int writeGridPoint(
		RectGridXY  xy,
		String      indent,
		int         count,
		int         ix,
		int         iy,
		double      altitude,
		PrintStream stream
	) {
		// A node is written only if it has no id yet; after clearAttribute that holds for every
		// node, so each valid node is written exactly once.
		String p =  xy.getAttribute( ix, iy ) ;
		if( p == null ) {
			p = Integer.toString( count );
			xy.setAttribute( ix, iy, p );
			stream.println( indent + "<P id=\""+p+"\">" + createCoordinateString( xy.getCoordX( ix ), xy.getCoordY( iy ), altitude ) + "</P>" );
			count++;
		}

		return count;
	}


	private static int writeGridFaces(
		RectGridXY  xy,
		String      indent,
		PrintStream stream
	) {
		int count = 0;

		int x_n = xy.getNumberX();
		int y_n = xy.getNumberY();

		int iy0 = 0;
		// Each cell has (ix0, iy0) = (ix-1, iy-1) as its lower corner. One F element is written
		// per cell whose four corners all have ids, listed as (ix-1,iy-1), (ix,iy-1), (ix,iy),
		// (ix-1,iy) around the cell; a fully valid 3 by 2 grid gives 2 faces.
		for( int iy=1; iy<y_n; iy++ ) {

			int ix0 = 0;
			for( int ix=1; ix<x_n; ix++ ) {

				String id0 =  xy.getAttribute( ix0, iy0 ) ;
				if( id0 != null ) {
					String id1 =  xy.getAttribute( ix,  iy0 ) ;
					if( id1 != null ) {

						String id2 =  xy.getAttribute( ix, iy  ) ;
						if( id2 != null ) {

							String id3 =  xy.getAttribute( ix0, iy  ) ;
							if( id3 != null ) {

								stream.println( indent + "<F>"+id0+" "+id1+" "+id2+" "+id3+"</F>" );
								count++;
							}
						}
					}
				}
				ix0 = ix;
			}
			iy0 = iy;
		}

		return count;
	}


	/**
	 * A null value is returned unchanged. After XMLUtil.escapeText, double and single quotes are
	 * turned into entities so the result can sit inside a quoted attribute.
	 */
	private static String escapeXml( String s ) {
		if( s == null ) {
			return s;
		}
		return XMLUtil.escapeText( s ).replace( "\"", "&quot;" ).replace( "'", "&apos;" );
	}


	/**
	 * Two-value form, y then x, used for points without an elevation.
	 */
	private static String createCoordinateString( double x, double y ) {
		return Fmt.fmt( y, DECIMAL_PLACE_3 ) + " " +
		       Fmt.fmt( x, DECIMAL_PLACE_3 );
	}


	/**
	 * Three-value form, y x z. The TIN code also uses it as the point-map key, so its format must
	 * stay identical for both writing and lookup.
	 */
	private static String createCoordinateString( double x, double y, double z ) {
		return Fmt.fmt( y, DECIMAL_PLACE_3 ) + " " +
		       Fmt.fmt( x, DECIMAL_PLACE_3 ) + " " +
		       Fmt.fmt( z, DECIMAL_PLACE_3 );
	}


	private static void processCgPoints(
		Point3s[]    cgPoints,
		boolean      includeAll,
		String       indent,
		PrintStream  stream,
		Reportable   reportable
	) {
		stream.println(indent + "<CgPoints>");

		int count = 0;

		String indent1 = indent + "\t";

		// With includeAll false, indexes 9, 19, 29 and so on are skipped; 25 points give 23
		// CgPoint elements.
		for( int i=0; i<cgPoints.length; i++ ) {

			// データを抜き取る
			if(
				includeAll ||
				( ( i % 10 ) != 9 )
			) {

				// A z at or below -999.0 means no elevation, so only y and x are written.
				String coordString =
					(cgPoints[i].z > -999.0) ?
					createCoordinateString(
						cgPoints[i].x,
						cgPoints[i].y,
						cgPoints[i].z
					) :
					createCoordinateString(
						cgPoints[i].x,
						cgPoints[i].y
					);

				stream.println( indent1 + "<CgPoint>" + coordString + "</CgPoint>" );

				count++;
			}
		}

		stream.println(indent + "</CgPoints>");

		reportable.report( Reportable.REPORT, " 要素「CgPoint」の数 = " + Fmt.insertComma( count ) );
	}


	/**
	 等高線データ．
	 */
	private static void writeContours(
		Polyline3s[][]  contours,
		boolean         includeAll,
		String          indent,
		PrintStream     stream,
		Reportable      reportable
	) {
		for( int i=0; i<contours.length; i++ ) {
			writeContourSurface( contours[i], includeAll, indent, stream, reportable );
		}
	}


	/**
	 等高線のサーフェスの書き出し．
	 */
	private static void writeContourSurface(
		Polyline3s[] contours,
		boolean      includeAll,
		String       indent,
		PrintStream  stream,
		Reportable   reportable
	) {
		// The group's name comes from the first polyline's source, so each inner array needs at
		// least one element or this line throws.
		Object source = contours[0].getSource();

		String surfaceName;
		if(
			(source == null) ||
			!( source instanceof String )
		) {
			surfaceName = SURFACE_NAME_0;
		} else {
			surfaceName = (String)( source );
		}

		stream.println( indent + "<Surface name=\""+escapeXml( surfaceName )+"\">" );
		String indent1 = indent + "\t";

		stream.println( indent1 + "<SourceData>" );
		String indent2 = indent1 + "\t";

		stream.println( indent2 + "<Contours>" );

		// The same every-tenth thinning is applied within each contour group.
		for( int i=0; i<contours.length; i++ ) {

			// データを抜き取る
			if(
				includeAll ||
				( ( i % 10 ) != 9 )
			) {
				writeContour( contours[i], indent2+"\t", stream, reportable );
			}
		}

		stream.println( indent2 + "</Contours>" );
		stream.println( indent1 + "</SourceData>" );
		stream.println( indent  + "</Surface>"    );

		// The reported count is the full group size, including polylines dropped by thinning or
		// skipped as too short.
		reportable.report(
			Reportable.REPORT,
			" name = 「"+surfaceName+"」　要素「Contour」の数 = " +
			Fmt.insertComma( contours.length ) 
		);
	}


	private static void writeContour(
		Polyline3s   contour,
		String       indent,
		PrintStream  stream,
		Reportable   reportable
	) {
		// elev comes from getFirstZ, printed to one decimal, so the whole contour is treated as
		// lying at that single elevation.
		String elev = Fmt.fmt( contour.getFirstZ(), DECIMAL_PLACE_1 );

		// 点列数を求める
		int coordN = contour.size();
		// A polyline with fewer than two points gets no Contour element at all.
		if( coordN < 2 ) {
			// データが壊れている．
			ErrorLog.println("LandXmlWriter::processContour2 coordN=" + coordN);
			return;
		}

		double[] x = contour.getX();
		double[] y = contour.getY();

		// PntList2D holds y then x for each vertex, all separated by single spaces; two vertices
		// give four numbers.
		StringBuffer pntList2DStringBuffer = new StringBuffer();
		for( int j=0; j<coordN; j++ ) {
			if( j > 0 ) {
				pntList2DStringBuffer.append( " " );
			}
			pntList2DStringBuffer.append( Fmt.fmt( y[j], DECIMAL_PLACE_3 ) );
			pntList2DStringBuffer.append( " " );
			pntList2DStringBuffer.append( Fmt.fmt( x[j], DECIMAL_PLACE_3 ) );
		}
		String pntList2DString = pntList2DStringBuffer.toString();

		stream.println( indent + "<Contour elev=\""+elev+"\">" );
		String indent1 = indent + "\t";
		stream.println( indent1 + "<PntList2D>" + pntList2DString + "</PntList2D>" );
		stream.println( indent + "</Contour>" );
	}


	//
	// TIN サーフェスの書き出し
	//
	private static void writeTinSurface(
		TriPoint[]   tinPoints,
		boolean      includeAll,
		String       indent,
		PrintStream  stream,
		Reportable   reportable
	) {
		stream.println(indent + "<Surface name=\""+"TIN"+"\">");
		writeTinDefinition( tinPoints, includeAll, indent+"\t", stream, reportable );
		stream.println(indent + "</Surface>");
	}


	private static void writeTinDefinition(
		TriPoint[]  tinPoints,
		boolean     includeAll,
		String      indent,
		PrintStream stream,
		Reportable  reportable
	) {
		// The elevation range is the bounding box over all triangle vertices, including those of
		// faces dropped by thinning.
		Rect3d rect3d = new Rect3d();
		rect3d.expand( tinPoints );

		stream.println( indent + "<Definition surfType=\""+"TIN"+"\" elevMin=\""+Fmt.fmt( rect3d.minZ, DECIMAL_PLACE_3 )+"\" elevMax=\""+Fmt.fmt( rect3d.maxZ, DECIMAL_PLACE_3 )+"\">" );

		writeTinPointsAndFaces( tinPoints, includeAll, indent+"\t", stream, reportable );

		stream.println( indent + "</Definition>" );
	}


	private static void writeTinPointsAndFaces(
		TriPoint[]  points,
		boolean     includeAll,
		String      indent,
		PrintStream stream,
		Reportable  reportable
	) {
		stream.println( indent + "<Pnts>" );
		// The returned map links each point's coordinate text to its id; writeTinFaces needs it,
		// so points must be written before faces.
		HashMap pointsMap = writeTinPoints( points, indent+"\t", stream );
		stream.println( indent + "</Pnts>" );

		stream.println( indent + "<Faces>" );
		int countF = writeTinFaces( points, includeAll, indent+"\t", pointsMap, stream );
		stream.println( indent + "</Faces>" );

		// The map size equals the number of P elements written, because an entry is added only
		// when a P is printed.
		reportable.report( Reportable.REPORT, " TINの要素「P」の数 = " + Fmt.insertComma( pointsMap.size() ) );
		reportable.report( Reportable.REPORT, " TINの要素「F」の数 = " + Fmt.insertComma( countF           ) );
	}


	private static HashMap writeTinPoints(
		TriPoint[]  points,
		String      indent,
		PrintStream stream
	) {
		HashMap pointsMap = new HashMap();

		// Every triangle's vertices are written, with no thinning, so points used only by dropped
		// faces still appear in Pnts.
		for( int i=0; i<points.length; i++ ) {
			writeTinPoint( points[i].apex0, indent, stream, pointsMap );
			writeTinPoint( points[i].apex1, indent, stream, pointsMap );
			writeTinPoint( points[i].apex2, indent, stream, pointsMap );
		}

		return pointsMap;
	}


	private static void writeTinPoint(
		Point3d     p,
		String      indent,
		PrintStream stream,
		HashMap     pointsMap
	) {
		// Points are de-duplicated by their formatted text, so vertices that format to the same
		// string share one id.
		String coordString = createCoordinateString( p.x, p.y, p.z );

		if( !pointsMap.containsKey( coordString ) ) {
			// Ids run from 1 upward in the order points are first seen; for example, the third
			// distinct point gets id 3.
			String id = Integer.toString( pointsMap.size()+1 );
			stream.println( indent + "<P id=\""+id+"\">" + coordString + "</P>" );
			pointsMap.put( coordString, id );
		}
	}


	private static int writeTinFaces(
		TriPoint[]  points,
		boolean     includeAll,
		String      indent,
		HashMap     pointsMap,
		PrintStream stream
	) {
		int count = 0;

		for( int i=0; i<points.length; i++ ) {

			// データを抜き取る
			if(
				includeAll ||
				( ( i % 10 ) != 9 )
			) {

				Point3d p0 = points[i].apex0;
				Point3d p1 = points[i].apex1;
				Point3d p2 = points[i].apex2;

				// The keys are rebuilt the same way as in writeTinPoint, so every written vertex
				// is found in the map.
				String coord0 = createCoordinateString( p0.x, p0.y, p0.z );
				String coord1 = createCoordinateString( p1.x, p1.y, p1.z );
				String coord2 = createCoordinateString( p2.x, p2.y, p2.z );

				String id0 = (String)( pointsMap.get( coord0 ) );
				String id1 = (String)( pointsMap.get( coord1 ) );
				String id2 = (String)( pointsMap.get( coord2 ) );

				// A missing id is only logged and that face is skipped; the first null id found is
				// the one reported.
				if( id0 == null ) {
					ErrorLog.println("LandXmlWriter::processTin20 null id0" );
				} else if( id1 == null ) {
					ErrorLog.println("LandXmlWriter::processTin20 null id1" );
				} else if( id2 == null ) {
					ErrorLog.println("LandXmlWriter::processTin20 null id2" );
				} else {
					stream.println( indent + "<F>" + id0 + " " + id1 + " " + id2 + "</F>" );
					count++;
				}
			}
		}

		return count;
	}


	//
	// 地籍データの定義を書き出し
	//
	private static void writeParcels(
		Polyline3s[] parcels,
		boolean     includeAll,
		String      indent,
		PrintStream stream,
		Reportable  reportable
	) {
		stream.println( indent + "<Parcels>" );

		String indent1 = indent + "\t";

		for( int i=0; i<parcels.length; i++ ) {
			writeParcel( i, parcels[i], includeAll, indent1, stream, reportable );
		}

		stream.println( indent + "</Parcels>" );
	}


	private static void writeParcel(
		int          parcelIndex,
		Polyline3s   parcel,
		boolean      includeAll,
		String       indent,
		PrintStream  stream,
		Reportable   reportable
	) {
		Object source = parcel.getSource();

		// A parcel with no String source is named by its 1-based position; the third parcel
		// becomes 3.
		String parcelName = ( source instanceof String ) ? (String)( source ) : Integer.toString( parcelIndex + 1 );

		// area is the 2D area from getArea2D.
		stream.println(indent + "<Parcel name=\""+escapeXml( parcelName )+"\" area=\""+Fmt.fmt( parcel.getArea2D(), DECIMAL_PLACE_3 )+"\">" );

		boolean undefElevation = parcel.isUndefElevation();

		Rect3d rect3d = new Rect3d();
		rect3d.expand( parcel );

		// Center is the midpoint of the bounding box, not the polygon's centroid.
		double x = ( rect3d.minX + rect3d.maxX ) / 2.0;
		double y = ( rect3d.minY + rect3d.maxY ) / 2.0;

		String xString = Fmt.fmt( x, DECIMAL_PLACE_3 );
		String yString = Fmt.fmt( y, DECIMAL_PLACE_3 );

		String indent1 = indent + "\t";

		// Parcels with an undefined elevation get a two-value center and two-value line ends.
		if( undefElevation ) {
			stream.println( indent1 + "<Center>" + yString + " " + xString + "</Center>" );
		} else {

			double z = ( rect3d.minZ + rect3d.maxZ ) / 2.0;

			String zString = Fmt.fmt( z, DECIMAL_PLACE_3 );
			stream.println( indent1 + "<Center>" + yString + " " + xString + " " + zString + "</Center>" );
		}

		stream.println( indent1 + "<CoordGeom>" );

		writeParcelLines( parcel, indent1+"\t", stream, reportable );

		stream.println( indent1 + "</CoordGeom>" );

		stream.println( indent  + "</Parcel>" );

		// The reported Line count is size() - 1, the number of segments between consecutive
		// vertices.
		reportable.report( Reportable.REPORT, " Parcel name = 「"+parcelName+"」　要素「Line」の数 = " + Fmt.insertComma( parcel.size() - 1 ) );
	}


	private static void writeParcelLines(
		Polyline3s  parcel,
		String      indent,
		PrintStream stream,
		Reportable  reportable
	) {
		// 点列数を求める
		int coordN = parcel.size();
		// A parcel with fewer than two points still gets its Parcel, Center and an empty
		// CoordGeom; only the Lines are left out.
		if( coordN < 2 ) {
			// データが壊れている．
			ErrorLog.println("LandXmlWriter::processParcel2 coordN=" + coordN);
			return;
		}

		double[] x = parcel.getX();
		double[] y = parcel.getY();
		double[] z = parcel.getZ();

		boolean undefElevation = parcel.isUndefElevation();

		String indent1 = indent + "\t";

		int coordN_minus1 = coordN;
		// Each Line joins vertex j-1 to vertex j, so 4 vertices give 3 Lines. No segment is added
		// from the last vertex back to the first, so a closed outline must repeat its first point.
		for( int j=1; j<coordN_minus1; j++ ) {
			String startX = Fmt.fmt( x[j-1], DECIMAL_PLACE_3 );
			String startY = Fmt.fmt( y[j-1], DECIMAL_PLACE_3 );
			String   endX = Fmt.fmt( x[j  ], DECIMAL_PLACE_3 );
			String   endY = Fmt.fmt( y[j  ], DECIMAL_PLACE_3 );

			stream.println( indent + "<Line>" );
			if( undefElevation ) {
				stream.println( indent1 + "<Start>" + startY + " " + startX + "</Start>" );
				stream.println( indent1 + "<End>" + endY + " " + endX + "</End>" );
			} else {
				String startZ = Fmt.fmt( z[j-1], DECIMAL_PLACE_3 );
				String   endZ = Fmt.fmt( z[j  ], DECIMAL_PLACE_3 );
				stream.println( indent1 + "<Start>" + startY + " " + startX + " " + startZ + "</Start>" );
				stream.println( indent1 + "<End>" + endY + " " + endX + " " + endZ + "</End>" );
			}
			stream.println( indent + "</Line>" );
		}
	}
}
