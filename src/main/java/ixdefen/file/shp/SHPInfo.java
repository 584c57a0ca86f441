/*
 * Turns a picked shapefile element into a display message, converts between shapefile shape type
 * codes and their English names, and maps multipatch part codes to Japanese labels. The name and
 * code lookups are inverses of each other for the fourteen listed types.
 */
package ixdefen.file.shp;

import ixdefen.util.ErrorLog;
import ixdefen.util.PickInfo;

public class SHPInfo extends PickInfo
{
	private static final long serialVersionUID = 1L;

	public static final String NAME_RUNTIMEEXEC		= "RUNTIMEEXEC";
	public static final String NAME_ELEVATION1		= "ELEVATION1";
	public static final String NAME_ELEVATION2		= "ELEVATION2";
	public static final String NAME_ELEVATION3		= "ELEVATION3";
	public static final String NAME_ELEVATION_CONTOUR	= "ELE";

	public SHPInfo( double x, double y, double z, SHPElem _shpElem, boolean f )
	{
		super( x, y, z, _shpElem, f );
	}

	public String getMessage( double x, double y, double z )
	{
		// The source set by the constructor is the picked SHPElem; the coordinates are unused, so
		// the message is the owning record's attribute text.
		SHPElem _shpElem = ( SHPElem )source;
		StringBuffer sb = new StringBuffer();
		sb.append( _shpElem.getAttributeMessage() );
		return sb.toString();
	}

	public static String getMessage( SHPPolyline _poly )
	{
		return ( _poly.getAttributeMessage() );
	}

	public static String getShapeTypeName( int shapeType )
	{
		switch( shapeType )
		{
			case 0:			return "NullShape"	;
			case 1:			return "Point"		;
			case 3:			return "Polyline"	;
			case 5:			return "Polygon"	;
			case 8:			return "MultiPoint"	;
			case 11:		return "PointZ"		;
			case 13:		return "PolylineZ"	;
			case 15:		return "PolygonZ"	;
			case 18:		return "MultiPointZ";
			case 21:		return "PointM"		;
			case 23:		return "PolylineM"	;
			case 25:		return "PolygonM"	;
			case 28:		return "MultiPointM";
			case 31:		return "MultiPatch"	;
			// Unknown codes give an empty string without logging, unlike getShapeType and
			// getMultiPatchTypeName.
			default		:	return ""			;
		}
	}

	// 大文字小文字は無視する
	public static int getShapeType( String str )
	{
		// Matching ignores case, so "polygonz" gives 15; null, empty or unlisted names are logged
		// and give -1, the same value as SHPDef.SHAPE_TYPE_UNKNOWN.
		if( str == null || str.length() == 0 )
		{
			ErrorLog.println( "SHPInfo::getShapeType null string" );
			return -1;
		}

		if ( str.compareToIgnoreCase( "NullShape"	) == 0 ) return 0;
		if ( str.compareToIgnoreCase( "Point"		) == 0 ) return 1;
		if ( str.compareToIgnoreCase( "Polyline"	) == 0 ) return 3;
		if ( str.compareToIgnoreCase( "Polygon"		) == 0 ) return 5;
		if ( str.compareToIgnoreCase( "MultiPoint"	) == 0 ) return 8;
		if ( str.compareToIgnoreCase( "PointZ"		) == 0 ) return 11;
		if ( str.compareToIgnoreCase( "PolylineZ"	) == 0 ) return 13;
		if ( str.compareToIgnoreCase( "PolygonZ"	) == 0 ) return 15;
		if ( str.compareToIgnoreCase( "MultiPointZ"	) == 0 ) return 18;
		if ( str.compareToIgnoreCase( "PointM"		) == 0 ) return 21;
		if ( str.compareToIgnoreCase( "PolylineM"	) == 0 ) return 23;
		if ( str.compareToIgnoreCase( "PolygonM"	) == 0 ) return 25;
		if ( str.compareToIgnoreCase( "MultiPointM"	) == 0 ) return 28;
		if ( str.compareToIgnoreCase( "MultiPatch"	) == 0 ) return 31;

		ErrorLog.println( "SHPInfo::getShapeType unknown string=[" + str + "]" );
		return -1;
	}

	public static String getMultiPatchTypeName( int multipatch )
	{
		// Codes 0 to 5 have labels; any other value is logged and gives an empty string.
		switch( multipatch )
		{
			case 0		:
				return "トライアングル・ストリップ";
			case 1		:
				return "トライアングル・ファン";
			case 2		:
				return "外周リング";
			case 3		:
				return "内部リング";
			case 4		:
				return "開始リング";
			case 5		:
				return "リング";
			default				:
				ErrorLog.println( "SHPInfo::getMultiPatchTypeName unknown multiPatch=" + multipatch );
				return "";
		}
	}


}
