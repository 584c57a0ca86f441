/*
 * Holds one sagging cable curve in 3D: its end points, its parameter a, an optional lowest point
 * and the polyline that samples it, all supplied by Catenary3dUtil through the package-private
 * constructor and setter. Callers get copies of the end points and of the polyline. They can also
 * build arcs that hang across the curve at each interior vertex. The polyline is kept as the
 * passed reference and cloned only when handed out.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * カテナリー関数曲線を3次元で扱うクラス。
 */
public class Catenary3d
{
	
	/** カテナリー関数曲線の始点。 */
	private Point3d  point3dInit;
	
	/** カテナリー関数曲線の終点。 */
	private Point3d  point3dTerm;
	
	/** カテナリー関数曲線の最低点。 */
	private Point3d  point3dLowest = null;
	
	/** カテナリー関数のパラメータ a 。 */
	private double   parameterA;
	
	/** 曲線を近似する３次元ポリラインのモデル座標系での座標。 */
	private Polyline3d polyline3dApprox;

	/**
	 * コンストラクタ。
	 */
	Catenary3d(
		double   initX , double   initY , double   initZ ,
		double   termX , double   termY , double   termZ ,
		double   parameterA , Polyline3d polyline3d )
	{
		point3dInit = new Point3d( initX , initY , initZ );
		point3dTerm = new Point3d( termX , termY , termZ );
		this.parameterA = parameterA;
		// The polyline is stored without copying, and its size is read just below, so it must not
		// be null here.
		this.polyline3dApprox = polyline3d;

		Chk.wrt(
			"Catenary3d:Catenary3d parameterA = " + parameterA );
		Chk.wrt(
			"Catenary3d:Catenary3d polyline3d number of vertices = "
				+ Fmt.insertComma( this.polyline3dApprox.size() ) );
	}

	/**
	 * カテナリー関数曲線の始点を得る。
	 */
	public Point3d getPoint3dInit()
	{
		return( (Point3d)point3dInit.clone() );
	}

	/**
	 * カテナリー関数曲線の終点を得る。
	 */
	public Point3d getPoint3dTerm()
	{
		return( (Point3d)point3dTerm.clone() );
	}
	
	/**
	 * カテナリー関数曲線の最低点を設定する。
	 */
	void setPoint3dLowest( Point3d point3d )
	{
		point3dLowest = point3d;
	}
	
	/**
	 * カテナリー関数曲線の最低点を得る。値のコピーを得るのではないので、変更には注意。
	 */
	public Point3d getPoint3dLowest()
	{
		return( point3dLowest );
	}
	
	/**
	 * カテナリー関数のパラメータ a を得る。
	 */
	public double getParameterA()
	{
		return( parameterA );
	}

	/**
	 * 始点から終点への方位角（ラジアン）。
	 */
	double getAzimuthRadian()
	{
		// Only horizontal components count; the angle runs from +X toward +Y in (-π, π], and equal
		// horizontal positions give 0.
		double dx = point3dTerm.x - point3dInit.x;
		double dy = point3dTerm.y - point3dInit.y;
		return( Math.atan2( dy , dx ) );
	}

	/**
	 * カテナリー関数を近似する３次元ポリラインを作成する。
	 */
	public Polyline3d createPolyline3dApprox()
	{
		if( polyline3dApprox == null )
		{
			ErrorLog.println( "Catenary3d:Catenary3d::getPolyline3dApprox polyline3d is null" );
			return( null );
		}
		
		int coordN = polyline3dApprox.size();
		
		// Fewer than 3 vertices yields null after logging, the same limit createPolyline3dSurround
		// applies.
		if( coordN < 3 )
		{
			ErrorLog.println( "Catenary3d:Catenary3d::getPolyline3dApprox polyline3d size = " + coordN );
			return( null );
		}
		
		return( (Polyline3d)polyline3dApprox.clone() );
	}
	
	/**
	 * カテナリー関数曲線の各内部頂点で、曲線に直交する円弧を作成する。
	 */
	public Polyline3d[] createPolyline3dSurround(
			final double circleArcAngle , final double radius , final int division )
	{
		double azimuthRadian = getAzimuthRadian();
		
		if( polyline3dApprox == null )
		{
			ErrorLog.println( "Catenary3d::createPolyline3dSurround polyline3d is null" );
			return( null );
		}
		
		int coordN = polyline3dApprox.size();
		
		if( coordN < 3 )
		{
			ErrorLog.println( "Catenary3d::getPolyline3dSurround polyline3d coordN = " + coordN );
			return( null );
		}
		
		double[] coordX = polyline3dApprox.getX();
		double[] coordY = polyline3dApprox.getY();
		double[] coordZ = polyline3dApprox.getZ();
		
		// 始点からの水平距離
		double[] dd = new double[ coordN ];
		
		// dd is each vertex's horizontal distance from the first one, so slopes can be taken in a
		// distance-height plane.
		for( int i = 0 ; i < coordN ; i++ )
		{
			double dx = coordX[i] - coordX[0];
			double dy = coordY[i] - coordY[0];
			dd[i] = Math.sqrt( dx * dx + dy * dy );
		}

		ArrayList alPolyline3d = new ArrayList( coordN );
		
		for( int i = 0 ; i < (coordN-2) ; i++ )
		{
			int i0 = i;
			int i1 = i + 1;
			int i2 = i + 2;
			
			// The slopes of the two segments meeting at vertex i1 are averaged as angles, giving
			// the curve's tilt at that vertex.
			double dzdd01 = Math.atan2( coordZ[i1] - coordZ[i0] , dd[i1] - dd[i0] );
			double dzdd12 = Math.atan2( coordZ[i2] - coordZ[i1] , dd[i2] - dd[i1] );
			double averaged = 0.5 * ( dzdd01 + dzdd12 );
			double elevation0 = Math.toDegrees( averaged );
			
			double fraction = circleArcAngle / division;
			Polyline3d polyline3dCircle = new Polyline3d( division + 1 );
			
			// The arc is built in the local YZ plane, centred on straight down (-90°). Example:
			// circleArcAngle 180 and division 4 give -180, -135, -90, -45 and 0 degrees, i.e.
			// points from (0,-r,0) through (0,0,-r) to (0,r,0). An odd division yields only
			// division points, since 5 gives j from -2 to 2.
			for( int j = ( - division / 2 ) ; j <= ( division / 2 ) ; j++ )
			{
				double angle = Math.toRadians( fraction * j - 90.0 );
				polyline3dCircle.add( 0.0 , radius * Math.cos( angle ) , radius * Math.sin( angle ) );
			}
			
			// The order matters: tilt by the averaged slope about Y, then turn to the start-to-end
			// azimuth about Z, then move onto the vertex; turning first would tilt about the wrong
			// axis.
			polyline3dCircle.rotateRadianY( - averaged );
			polyline3dCircle.rotateRadianZ( azimuthRadian );
			polyline3dCircle.translate( coordX[i1] , coordY[i1] , coordZ[i1] );

			alPolyline3d.add( polyline3dCircle );	
		}

		Polyline3d[] polyline3ds = Polyline3dUtil.systemArraycopy( alPolyline3d );
		
		return( polyline3ds );
	}

}
