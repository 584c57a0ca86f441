/*
 * Tests whether a point lies strictly inside any polygon of a layer, returning false when the
 * layer has no polylines or polygons.
 */
package ixdefen.file.dxf;

public class DXFLayerInside {
	static boolean isInsideStrictly(DXFLayer dxfLayer, double x, double y) {
		if (!dxfLayer.hasPolyline()) {
			return false;
		}
		DXFPolyline[] polylineArray = dxfLayer.getPolygonArray();
		if (polylineArray==null) {
			return false;
		}		
		for (int i=0; i<polylineArray.length; i++) {
			if (DXFPolylineInside.isInsideStrictly(polylineArray[i], x, y)) {
				return true;
			}
		}
		return false;
	}
}
