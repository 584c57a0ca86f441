/*
 * Declares one method for receiving a triangle as three Point3d corners; TINCenterTile implements
 * it by indexing each triangle by its center.
 */
package ixdefen.tin;

import org.jogamp.vecmath.Point3d;

public interface	TINContainer
{
	/***********************************************************************
	【機能】
		addTriangle() Triangle3dを追加する

	【処理過程】

	【備考】　パブリック

	***********************************************************************/
	abstract void	addTriangle(Point3d iniPoint, Point3d termPoint, Point3d leftPoint);
	
}
