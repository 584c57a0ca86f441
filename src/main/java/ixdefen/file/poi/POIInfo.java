/*
 * Wraps a picked POI point with its coordinates and builds the text shown for it.
 */
package ixdefen.file.poi;

import ixdefen.util.PickInfo;

/**
 * POIの点のピック結果
 */
public class POIInfo extends PickInfo {

	private static final long serialVersionUID = 1L;

	public POIInfo( double x, double y, double z, POIPoint poiPoint ) {
		super( x, y, z, poiPoint, false );
	}

	/**
	 * 点の名称と緯度経度
	 */
	public String getMessage( double x, double y, double z ) {
		// The text depends only on the stored point, so the x, y and z arguments do not change it;
		// the cast relies on source being the POIPoint passed to the constructor.
		POIPoint poiPoint = (POIPoint)source;
		return poiPoint.getPointName() + " 緯度=" + poiPoint.getDegreeB() + " 経度=" + poiPoint.getDegreeL();
	}
}
