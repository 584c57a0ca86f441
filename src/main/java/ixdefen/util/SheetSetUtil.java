package ixdefen.util;

public class SheetSetUtil
{

	/**
	 * Returns the sheet set containing the point (x, y), or null if none or no single one can be decided.
	 */
	public static SheetSet createSheetSet(int mapLevel, int coordSystemNumber, boolean has10000, boolean has25000, double x, double y, Reportable repo)
	{
		// Queries a 2 x 2 box around the point, so a point on or near a sheet edge can match
		// several sheets.
		final double EPS = 1d;
		SheetSet[] sheetSets = SheetUtil.calcSheetRect(mapLevel, coordSystemNumber, has10000, has25000, x-EPS, y-EPS, x+EPS, y+EPS, repo);

		if( sheetSets == null || sheetSets.length == 0 ) {
			ErrorLog.println("SheetSetUtil::createSheetSet sheetSet is null");
			return null;
		} else if( sheetSets.length == 1 )
			return sheetSets[0];


		// With several matches, the first sheet whose rectangle passes isInsideOnSpecial for the
		// exact point wins.
		for( int i=0; i < sheetSets.length; ++i )
			if( sheetSets[i].getRect2dSheet().isInsideOnSpecial(x, y) )
				return sheetSets[i];
		ErrorLog.println("SheetSetUtil::createSheetSet sheetSet cannnot decide");
		return null;
	}





}
