/*
 * Tests whether a point lies strictly inside a polygon dataset, returning true once any live
 * record passes; non-polygon data is logged and gives false.
 */
package ixdefen.file.shp;

import ixdefen.util.ErrorLog;

/*
	内外判定
*/
public class SHPDataInside
{

	public static boolean isInsideStrictly( SHPData shpData, double x, double y )
	{
		if ( !shpData.isPolygon() )
		{
			ErrorLog.println( "SHPDataInside::isInsideStrictly shpData is not polygon" );
			return false;
		}

		SHPRecord[] srarray = shpData.getRecordArrayAlive();
		if ( srarray == null ) return false;

		for ( int i = 0; i < srarray.length; i++ )
		{
			if ( SHPRecordInside.isInsideStrictly( srarray[i], x, y ) )
				return true;
		}

		return false;
	}

}
