/*
 * Target that ZTDReader.read fills: the area first, then points and polylines in file order.
 */
package ixdefen.file.ztd;

import java.awt.geom.Rectangle2D;

import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;

/**
* ZTDファイル(標高点、標高線)を一時的に格納する。
*/
interface ZTDContainer {
	void	setArea( Rectangle2D.Double area);
	void	addPoint( Point3d point3d);
	void	addPolyline( Polyline3d polyline3d);

}
