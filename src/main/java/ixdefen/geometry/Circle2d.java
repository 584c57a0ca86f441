/*
 * Represents a circle in the XY plane by its centre and radius, tests points against it, and
 * samples it into closed 2D or 3D polylines.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

/**
 * 円の計算処理クラス。測量座標系のXY平面の円を対象とする。<br>
 */
public class Circle2d
{
	
	/** 円の近似分割数 360。 */
	public static final int CIRCLE_APPROX_360 = 360;
	
	/** 円の近似分割数 36。 */
	private static final int CIRCLE_APPROX_036 = 36;

	private double  centerX;		// center coordinates
	private double  centerY;
	private double  radius;

	/**
	 * コンストラクタ
	 */
	public Circle2d(
		double  centerXInit ,	// center coordinates
		double  centerYInit ,
		double  radiusInit )
	{
		centerX   = centerXInit;	// center coordinates
		centerY   = centerYInit;
		radius    = radiusInit;
	}
	
	/**
	 * 指定座標が内側か否かを得る。
	 */
	public boolean isInside( double x , double y )
	{
		double deltaX = x - centerX;
		double deltaY = y - centerY;
		
		// The comparison is strict, so a point exactly on the circle counts as outside; squared
		// distances avoid a square root.
		if( ( ( deltaX * deltaX ) + ( deltaY * deltaY ) ) < ( radius * radius ) )
		{
			return( true );
		}
		
		return( false );
	}
	

	/**
	 * 円の中心のX座標を得る。
	 */
	public double getCenterX()
	{
		return( centerX );
	}

	/**
	 * 円の中心のY座標を得る。
	 */
	public double getCenterY()
	{
		return( centerY );
	}

	/**
	 * 円の半径を得る。
	 */
	public double getRadius()
	{
		return( radius );
	}

	/**
	 * 指定Z座標で円を近似する閉じた3次元ポリラインを作成する。
	 */
	public Polyline3d createPolyline3d(
		double   zCoord )
	{
		int    i;
		Polyline3d  polyline =
			new Polyline3d( CIRCLE_APPROX_036 );
		
		// The loop runs 37 times with i reaching CIRCLE_APPROX_036, so the last vertex repeats the
		// angle 2π and closes the ring at zCoord.
		for( i = 0 ; i <= CIRCLE_APPROX_036 ; i ++ )
		{
			polyline.add(
				centerX + ( radius * Math.cos( ( Math.PI * 2.0 / CIRCLE_APPROX_036 ) * i + 0.0 ) ),
				centerY + ( radius * Math.sin( ( Math.PI * 2.0 / CIRCLE_APPROX_036 ) * i + 0.0 ) ),
				zCoord );
		}

		return( polyline );
	}

	/**
	 * 2次元ポリラインを得る。
	 */
	public Polyline2d createPolyline2d(
		int    n )
	{
		if( n < 3 )
		{
			ErrorLog.println( "Circle2d::createPolyline2d divisionNumber=" + n );
			return( null );
		}
		
		// Fewer than 3 divisions is rejected with null. Example: n = 4 gives (cx+r,cy), (cx,cy+r),
		// (cx-r,cy) and (cx,cy-r). The first vertex is then copied again so the closure is exact,
		// for n+1 vertices in all.
		double   delta = Math.PI * 2.0 / n;
		Polyline2d polyline = new Polyline2d( n + 1 );
		
		for( int i = 0 ; i < n ; i ++ )
		{
			polyline.add(
					centerX + ( radius * Math.cos(
							delta * i + 0.0 ) ) ,
					centerY + ( radius * Math.sin(
							delta * i + 0.0 ) ) );
		}
		
		polyline.add(
				polyline.getFirstX() , polyline.getFirstY() );

		return( polyline );
	}
	
}
