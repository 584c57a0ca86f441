/*
 * Reorders points to follow a polyline's vertex order, matching each vertex to a point with the
 * same 2D position. The result is null if the sizes differ or any vertex has no matching point.
 */
package ixdefen.file.shp;

import ixdefen.geometry.Geom2d;
import ixdefen.util.ErrorLog;

public class SHPPointUtil {

/*******************************************************************************
 * polyline線列に沿うようにShpPoint配列をソートして返す
 *******************************************************************************/
public static SHPPoint[] sortPointAlongPolyline(SHPPoint[] shpPoint0, int count,
		double[] x, double [] y)
{
	if ((shpPoint0==null) || (shpPoint0.length==0)) {
		ErrorLog.println("SHPPointUtil::sortPointAlongPolyline null shpPoint");
		return null;
	}
	
	if (shpPoint0.length != count) {
		ErrorLog.println("SHPPointUtil::sortPointAlongPolyline not same " +
			"shpPoint0.length="+shpPoint0.length+" coordN="+count);
		return null;
	}
	
	SHPPoint[] shpPoint1 = new SHPPoint[count];
	for (int ii=0; ii<count; ii++) {
		boolean isExist = false;
		// A linear search per vertex, so the cost grows with the square of count. If two points
		// share a position, the first one in the array is always chosen.
		for (int mm=0; mm<shpPoint0.length; mm++) {
			if (Geom2d.isSame(x[ii],y[ii], 
					shpPoint0[mm].getCoordX(), shpPoint0[mm].getCoordY())) {
				
				shpPoint1[ii] = shpPoint0[mm];
				isExist = true;
				break;
			}
		}
		
		if (!isExist) {
			ErrorLog.println("SHPPointUtil::sortPointAlongPolyline not match ii="+ii);
			return null;
		}
	}
	
	// The result holds references to the input points; no point is copied.
	return shpPoint1;
}
}
