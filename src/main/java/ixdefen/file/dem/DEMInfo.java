/*
 * Pick result for an elevation point; getMessage ignores its arguments and builds a label from the
 * inherited source, cast to Point3d, giving its X, Y and elevation.
 */
package ixdefen.file.dem;

import ixdefen.util.PickInfo;

import org.jogamp.vecmath.Point3d;

/**
 * 左クリック時に標高のポインタを表す
 */
public class DEMInfo extends PickInfo {

	public DEMInfo(double x, double y, double z, Point3d folder)	{
		super(x, y, z, folder,false);
	}

	@Override
	public String getMessage(double xo, double yo, double zo)	{
		Point3d point3d = (Point3d)source;
		StringBuffer buffer = new StringBuffer("DEM等のポイント");
		buffer.append("　数学X="+point3d.getX());
		buffer.append("　数学Y="+point3d.getY());
		buffer.append("　標高="+point3d.getZ());
		return buffer.toString();
	}

	@Override
	public boolean is3D()	{ return true; }
}
