/*
 * Declares one method that accepts a triangle given by its three corner points as Point3d values.
 */
package ixdefen.tin;

import org.jogamp.vecmath.Point3d;

public interface	TINBase
{
	/***********************************************************************
	【機能】
		addTriangle() Triangle3dを追加する

	【処理過程】

	【備考】　パブリック

	***********************************************************************/
	abstract void	addTriangle(Point3d iniPoint, Point3d termPoint, Point3d leftPoint);
	
}
