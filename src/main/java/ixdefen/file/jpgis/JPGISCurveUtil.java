/*
 * Copies a list of curves into a JPGISCurve array, giving null for a null or empty list;
 * System.arraycopy throws ArrayStoreException if an element is not a JPGISCurve.
 */
package ixdefen.file.jpgis;

import java.util.ArrayList;

public class JPGISCurveUtil
{
	public static JPGISCurve[] systemArraycopy( ArrayList curveList)
	{
		if( curveList == null) return null;
		if( curveList.isEmpty()) return null;

		Object[] oList = curveList.toArray();
		JPGISCurve[] outList = new JPGISCurve[ oList.length];

		System.arraycopy( oList, 0, outList, 0, oList.length);
		return outList;
	}
}
