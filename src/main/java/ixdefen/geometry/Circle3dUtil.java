/*
 * Places a circle at a point along a 3D segment, standing vertical and facing along the segment's
 * horizontal direction.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Vector3d;

/**
 * 3次元の円を扱うユーティリティー。
 */
public class Circle3dUtil
{

	/**
	 * 線分上の比率 ratio の位置に、線分の方位に直交する鉛直な円を作成する。
	 */
	public static Polyline3d createVerticalCircle3d(
	    final Segment3d segment3d , final double ratio , final double radius )
	{
		Chk.wrt( "Circle3dUtil::createVerticalCircle3d ratio = " + ratio );
		Chk.wrt( "Circle3dUtil::createVerticalCircle3d radius = " + radius );
		Circle2d circle2d = new Circle2d( 0.0 , 0.0 , radius );
		Polyline3d polyline3dUnit = circle2d.createPolyline3d( 0.0 );
		
		Vector3d vector3dW = segment3d.createVector3d();
		double dx = vector3dW.x;
		double dy = vector3dW.y;
		double elevation0 = Math.atan2( vector3dW.z , Math.sqrt( ( dx * dx ) + ( dy * dy ) ));
		Chk.wrt( "Circle3dUtil::createVerticalCircle3d elevationAgle0(degree) = "
			+ Math.toDegrees( elevation0 ) );
		
		// The XY-plane circle is stood up by a quarter turn about Y, then turned about Z by the
		// segment's azimuth. The segment's slope is only logged, so the circle stays vertical even
		// on a sloping segment.
		polyline3dUnit.rotateRadianY( Math.PI * 0.5 );
		
		double azimuth = Math.atan2( dy , dx );
		Chk.wrt( "Circle3dUtil::createVerticalCircle3d azimuth(degree) = "
			+ Math.toDegrees( azimuth ) );
		polyline3dUnit.rotateRadianZ( azimuth );
		
		// The offset from the start is the segment vector scaled by the segment's 3D length times
		// ratio.
		double scaleOfW = segment3d.getLength3D() * ratio;
		
		polyline3dUnit.translate(
			segment3d.initX + ( vector3dW.x * scaleOfW ) ,
			segment3d.initY + ( vector3dW.y * scaleOfW ) ,
			segment3d.initZ + ( vector3dW.z * scaleOfW ) );
		
		return( polyline3dUnit );
		
		
	}
}
