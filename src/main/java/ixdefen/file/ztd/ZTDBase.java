/*
 * Receiver for the area, spot heights and contour polylines produced while reading a ztd file.
 */
package ixdefen.file.ztd;

import java.awt.geom.Rectangle2D;

import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;

/**
* ZTDファイルから読み込んだ領域、点、線を受け取る。
*/
interface ZTDBase {

	void	setArea( Rectangle2D.Double area);

	void	addPoint( Point3d point3d);

	void	addPolyline( Polyline3d polyline3d);

}
