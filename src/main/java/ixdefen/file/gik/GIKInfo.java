/*
 * Wraps a picked GIKPoint as pick information and builds the status line from the point's name and
 * plane coordinates, adding elevation and ground height only when they are present.
 */
package ixdefen.file.gik;

import ixdefen.util.PickInfo;

/**
 * ピックした基準点(GIKPoint)
 */
public class GIKInfo extends PickInfo {

	public GIKInfo(double x, double y, double z, GIKPoint source) {
		super(x, y, z, source, false);
	}

	/**
	 * 基準点の名称と座標の文字列
	 */
	@Override
	public String getMessage(double altitude, double groundAltitude, double heightAboveTerrain) {
		StringBuffer buf = new StringBuffer("【基準点");
		// When the source is not a GIKPoint, the message is just the bracketed label with no
		// details.
		if (source instanceof GIKPoint) {
			GIKPoint point = (GIKPoint)source;
			buf.append(" : 名称=[" + point.getName() + "]");
			// 平面直角座標のXは北向き(内部のY)
			buf.append(" X=" + point.getStrY() + " Y=" + point.getStrX());
			String elevation = point.getElevation();
			// An empty string means the value is absent, so its label is left out.
			if (elevation.length() > 0) {
				buf.append(" 標高=" + elevation);
			}
			String groundHeight = point.getGroundHeight();
			if (groundHeight.length() > 0) {
				buf.append(" 地盤高=" + groundHeight);
			}
		}
		buf.append("】");
		return buf.toString();
	}
}
