/*
 * Builds catenary curves between two 3D points and wraps them in Catenary3d. One path
 * (createCatenary00 to 03) is given a third point and bisects for the parameter a so the curve
 * meets that point's height at its horizontal distance. The other (createCatenary10 to 13) takes a
 * directly and also reports the lowest point. Both work in a vertical plane of horizontal distance
 * against height, then lay the sampled curve along the start-to-end azimuth and move it to the
 * start.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * カテナリー関数を3次元データとして処理するためのユーティリティー。
 */
public class Catenary3dUtil
{

	/** カテナリー関数のaパラメータの下限。 */
	private static final double INIT_PARAMETER_MIN = 1.0;
	
	/** カテナリー関数のaパラメータの上限。 */
	private static final double INIT_PARAMETER_MAX = 10000.0;
	
	/** カテナリー関数の高さの許容誤差。 */
	private static final double ELEVATION_DIFF_MIN = 0.001;
	
	/** カテナリー関数曲線の最小頂点数。 */
	private static int NUMBER_OF_VERTICES_3 = 3;
	
	/**
	 * カテナリー関数曲線を作成する。
	 */
	public static Catenary3d createCatenary00(
		double initX , double initY , double initZ ,
		double termX , double termY , double termZ ,
		double apexX , double apexY , double apexZ ,
		double length ,
		CheckInfo checkInfo )
	{
		int NUMBER_OF_VERTICES_LIST = 100;
		double[] sList = new double[ 3 ];
		double[] hList = new double[ 3 ];

		sList[0] = 0.0;
		hList[0] = initZ;
		
		double dx = termX - initX;
		double dy = termY - initY;
		sList[1] = Math.sqrt( ( dx * dx ) + ( dy * dy ) );
		hList[1] = termZ;
		
		{
			// The vertex count is the horizontal span divided by length, truncated, with a floor
			// of 3. Example: a span of 250 and length 10 give 25 vertices; a span of 20 gives 3.
			int ii = (int)( sList[1] / length );
			if( ii < NUMBER_OF_VERTICES_3 )
			{
				ii = NUMBER_OF_VERTICES_3;
			}
			NUMBER_OF_VERTICES_LIST = ii;
		}

		// The third point enters only as its horizontal distance from the start, not projected
		// onto the start-to-end line, plus its height.
		dx = apexX - initX;
		dy = apexY - initY;
		sList[2] = Math.sqrt( ( dx * dx ) + ( dy * dy ) );
		hList[2] = apexZ;

		Catenary3d catenary3d = createCatenary01(
			initX , initY , initZ ,
			sList[0] , hList[0] , 
			termX , termY , termZ ,
			sList[1] , hList[1] ,
			sList[2] , hList[2] ,
			NUMBER_OF_VERTICES_LIST , checkInfo );
			
		if( catenary3d == null )
		{
			ErrorLog.println( "Catenary3dUtil::createCatenary00 fail" );
			return( null );
		}

		return( catenary3d );
	}

	/**
	 * 始点・終点と中間点の高さを通るように、aパラメータを二分法で求めてカテナリー関数を計算する。
	 */
	private static Catenary3d createCatenary01(
		double initX , double initY , double initZ ,
		double initS , double initH , 
		double termX , double termY , double termZ ,
		double termS , double termH ,
		double apexS , double apexH ,
		int    numberOfVertices , CheckInfo checkInfo )
	{
		double   S = termS - initS;		// 弧長差
		double   s = S / 2.0;
		double   h = termH - initH;		// 高さの差

		// The first guess S²/(8·s) works out to S/4, for example 25 for a span of 100.
		double   a = ( S * S ) / ( 8 * s );	// aパラメータの初期値

		double   W = Math.sqrt( ( 2 * a * a * ( Math.cosh( S / a ) - 1 ) ) + ( h * h ) );
		// x is the horizontal position of the curve's vertex for this a. C shifts the curve so it
		// passes initH at distance 0, because cosh is even and a·cosh(-x/a)+C = initH.
		double   x = ( S / 2 ) - a * Util.math_asinh( h / ( 2 * a * Math.sinh( S / ( 2 * a ) ) ) );	// 始点から頂点までの水平距離
		double   C = initH - a * Math.cosh( x / a );	// 高さ方向のオフセット
		
		double   yy = a * Math.cosh( ( apexS - x ) / a ) + C;
		Chk.wrt( "Catenary3dUtil::createCatenary01 yy = " + yy );

		double   parameterLast = 0.0;
		double   Cmin;
		double   yyMin;
		double   Cmax;
		double   yyMax;

		// Cmin and Cmax hold the lower and upper bounds for a. For a point between the ends, a
		// larger a flattens the curve and raises its height there. A curve that is too low
		// therefore searches [a, INIT_PARAMETER_MAX], and one that is too high searches
		// [INIT_PARAMETER_MIN, a]. An exact first hit takes the last branch with the full range.
		if( yy < apexH )
		{
			Cmin = a;
			yyMin = ( a * Math.cosh( ( apexS - x ) / a ) + C );
			a = INIT_PARAMETER_MAX;
			yy = a * Math.cosh( ( apexS - x ) / a ) + C;
			Cmax = a;
			yyMax = yy;
		}
		else if( yy > apexH )
		{
			Cmin = INIT_PARAMETER_MIN;
			yyMin = heightAtApex( INIT_PARAMETER_MIN , S , h , initH , apexS );
			Cmax = a;
			yyMax = yy;
		}
		else
		{
			Cmin = INIT_PARAMETER_MIN;
			yyMin = heightAtApex( INIT_PARAMETER_MIN , S , h , initH , apexS );
			Cmax = INIT_PARAMETER_MAX;
			yyMax = heightAtApex( INIT_PARAMETER_MAX , S , h , initH , apexS );
		}
		
		int ii = 0;
		int ii0 = 10000;

		// Bisection runs at most ii0 times and stops once the height at apexS is within
		// ELEVATION_DIFF_MIN of apexH.
		while( ii < ii0 )
		{
			a = ( Cmin + Cmax ) / 2.0;
			x = ( S / 2 ) - a * Util.math_asinh( h / ( 2 * a * Math.sinh( S / ( 2 * a ) ) ) );	// 始点から頂点までの水平距離
			C = initH - a * Math.cosh( x / a );	// 高さ方向のオフセット
			yy = a * Math.cosh( ( apexS - x ) / a ) + C;

			if( Math.abs( yy - apexH ) < ELEVATION_DIFF_MIN )
			{
				Chk.wrt( "Catenary3dUtil::createCatenary01 match ii=" + ii );
				parameterLast = a;
				break;
			}
			else if( yy < apexH )
			{
				// A bound moves only when the new height lies strictly inside the current bracket
				// heights. If neither bound moves, the next midpoint repeats, so the loop runs to
				// the cap and the method returns null.
				if( yy > yyMin )
				{
					Cmin = a;
					yyMin = yy;
				}
				else
				{
					Chk.wrt( "Catenary3dUtil::createCatenary01 unknown yy=" + yy + " <= minY=" + yyMin );
				}
			}
			else if( yy > apexH )
			{
				if( yy < yyMax )
				{
					Cmax = a;
					yyMax = yy;
				}
				else
				{
					Chk.wrt( "Catenary3dUtil::createCatenary01 unknown yy=" + yy + " >= maxY=" + yyMax );
				}
			}

			ii++;
		}
		
		Chk.wrt( "Catenary3dUtil::createCatenary01 parameterLast = " + parameterLast );
		
		// Reaching the cap means no match. On success, x and C still hold the values for
		// parameterLast, which the polyline step needs.
		if( ii == ii0 )
		{
			ErrorLog.println( "Catenary3dUtil::createCatenary01 calculate failed" );
			return( null );
		}
		
		Polyline3d polyline3d = createCatenary02(
				parameterLast , x , C ,
				initX , initY , 
				termX , termY , 
				numberOfVertices );
				
		if( polyline3d == null )
		{
			ErrorLog.println( "Catenary3dUtil::createCatenary01 polyline3d is null" );
			return( null );
		}

		Catenary3d catenary3d = new Catenary3d(
			initX , initY , initZ , termX , termY , termZ , parameterLast , polyline3d );
		
		return( catenary3d );
	}

	/**
	 * 指定したaパラメータで始点の高さを通るカテナリー関数の、中間点位置での高さを求める。
	 */
	private static double heightAtApex(
		double a , double S , double h , double initH , double apexS )
	{
		// Repeats the loop's formulas for a fixed a, so the bracket heights match what the loop
		// itself would compute.
		double x = ( S / 2 ) - a * Util.math_asinh( h / ( 2 * a * Math.sinh( S / ( 2 * a ) ) ) );
		double C = initH - a * Math.cosh( x / a );
		return( a * Math.cosh( ( apexS - x ) / a ) + C );
	}

	/**
	 * カテナリー関数カーブを計算し、始点から終点の方向へ配置した3次元ポリラインを作成する。
	 */
	private static Polyline3d createCatenary02(
		double   a , double   x , double   C ,
		double   initX , double   initY ,
		double   termX , double   termY ,
		int    numberOfVertices )
	{
		double   dx = termX - initX;
		double   dy = termY - initY;
		double   length = Math.sqrt( ( dx * dx ) + ( dy * dy ) );

		// The only caller passes at least 3 vertices, so createCatenary03 does not return null
		// here.
		Polyline2d polyline2d = createCatenary03( a , x , C , length , numberOfVertices );
		int     coordN = polyline2d.size();
		double[]  coordX = polyline2d.getX();
		double[]  coordZ = polyline2d.getY();	// polyline2dのY軸をpolyline3dのZ軸とする
		Polyline3d  polyline3d = new Polyline3d( coordN );

		for( int i = 0 ; i < coordN ; i ++ )
		{
			polyline3d.add( coordX[i] , 0.0 , coordZ[i] );
		}

		// The curve lies along +X with y = 0, is turned about Z to the start-to-end azimuth and is
		// shifted by the start's X and Y. Z needs no shift because C already anchors the heights
		// at initZ.
		double radian = Math.atan2( dy , dx );
		polyline3d.rotateRadianZ( radian );
		polyline3d.translate( initX , initY );

		return( polyline3d );

	}
	
	/**
	 * 水平距離と高さの平面上でカテナリー関数カーブを計算する。
	 */
	private static Polyline2d createCatenary03(
		double a , double x , double C , double length , int count )
	{
		if( count < 2 )
		{
			ErrorLog.println( "Catenary3dUtil::createCatenary count=" + count );
			return( null );
		}
		
		double interval = length / ( count - 1 );

		Polyline2d polyline2d = new Polyline2d( count );

		for( int i = 0 ; i < count ; i++ )
		{
			double x1;

			// The last sample is set to length itself so rounding in i·interval cannot leave the
			// end short. Example: length 100 and count 5 give 0, 25, 50, 75 and 100.
			if( i < ( count - 1 ) )
			{
				x1 = ( i * interval );
			}
			else
			{
				x1 = length;
			}
			
			double z = ( a * Math.cosh( ( x1 - x ) / a ) + C );

			polyline2d.add( x1 , z );
		}
		
		return( polyline2d );
	}
	
	/**
	 * 始点・終点とaパラメータを指定して、カテナリー関数を計算する。
	 */
	public static Catenary3d createCatenary10(
	    final double initX , final double initY , final double initZ ,
	    final double termX , final double termY , final double termZ ,
	    final double parameterA , final double spaceLength )
	{
		// point3dLowest is filled in place by createCatenary11, then kept by reference in the
		// result.
		Point3d point3dLowest = new Point3d();
		Polyline3d polyline3d = createCatenary11(
			initX , initY , initZ , termX , termY , termZ ,
			parameterA ,spaceLength , point3dLowest );

		Catenary3d catenary3d = new Catenary3d(
			initX , initY , initZ , termX , termY , termZ , parameterA , polyline3d );
		catenary3d.setPoint3dLowest( point3dLowest );
		
		return( catenary3d );
	}

	/**
	 * 始点・終点とaパラメータから、カテナリー関数曲線の3次元ポリラインと最低点を計算する。
	 */
	private static Polyline3d createCatenary11(
	    final double initX , final double initY , final double initZ ,
	    final double termX , final double termY , final double termZ ,
        final double parameterA , final double spaceLength ,
		Point3d lowestPoint )
	{
		double[]  s = new double[  2 ];
		double[]  h = new double[2];

		s[0] = 0.0;
		h[0] = initZ;		// 高さ
		
		double dx = termX - initX;
		double dy = termY - initY;
		s[1] = Math.sqrt( ( dx * dx ) + ( dy * dy ) );
		h[1] = termZ;		// 高さ

		Point2d lowestPoint2d = new Point2d();
		Polyline2d polyline2d = createCatenary12(
		    s[0] , h[0] , 
		    s[1] , h[1] ,
		    parameterA ,spaceLength , lowestPoint2d );
		
		int       coordN = polyline2d.size();
		double[]  coordX = polyline2d.getX();
		double[]  coordZ = polyline2d.getY();
		Polyline3d  polyline3d = new Polyline3d( coordN );
		
		for( int i = 0 ; i < coordN ; i ++ )
		{
			polyline3d.add( coordX[i] , 0.0 , coordZ[i] );
		}

		// The lowest point is mapped out of the distance-height plane like the vertices, then
		// given the same rotation and shift, so it stays on the placed curve.
		lowestPoint.x = lowestPoint2d.x;
		lowestPoint.y = 0.0;
		lowestPoint.z = lowestPoint2d.y;

		double dxx = termX - initX;
		double dyy = termY - initY;
		double length = Math.sqrt( ( dxx * dxx ) + ( dyy * dyy ) );

		double radian = Math.atan2( dyy , dxx );
		polyline3d.rotateRadianZ( radian );
		Point3dUtil.rotate( lowestPoint , radian );

		polyline3d.translate( initX , initY );
		Point3dUtil.translate( lowestPoint , initX , initY );
		
		return( polyline3d );

	}
	
	/**
	 * 水平距離と高さの平面上でカテナリー関数カーブを計算し、始点の高さに合わせる。
	 */
	private static Polyline2d createCatenary12(
	    final double initS , final double initH ,
	    final double termS , final double termH ,
        final double parameterA , final double spaceLength ,
		Point2d lowestPoint )
	{
		double length = termS - initS;
		
		// The curve is computed with the start at height 0 from the absolute span and the height
		// difference; the vertices and the lowest point are then both raised by initH.
		Polyline2d polyline2d = createCatenary13(
				Math.abs( length ) , termH - initH ,
				parameterA , spaceLength , lowestPoint );

		polyline2d.shiftY( initH );
		
		lowestPoint.y += initH;
		
		return( polyline2d );
	}
	
	/**
	 * 始点の高さをゼロとした座標系でカテナリー関数曲線を計算する。
	 */
	private static Polyline2d createCatenary13(
	    double   s , double   W , double   a ,
	    double   length , Point2d lowestPoint )
	{
		Chk.wrt( "Catenary3dUtil::createCatenary13 S = " + s );
		Chk.wrt( "Catenary3dUtil::createCatenary13 h = " + W );
		Chk.wrt( "Catenary3dUtil::createCatenary13 C = " + a );

		// Here W is the height difference, a the parameter and length the sample spacing. m is the
		// vertex's horizontal distance from the start. With a large height difference m can fall
		// below 0 or beyond s, which puts the reported lowest point off the sampled range.
		double   m = ( s / 2 ) - a * Util.math_asinh( W / ( 2 * a * Math.sinh( s / ( 2 * a ) ) ) );	// 始点から頂点までの水平距離
		Chk.wrt( "Catenary3dUtil::createCatenary13 m = " + m );
		
		double   x = m;	// 頂点のX座標
		Chk.wrt( "Catenary3dUtil::createCatenary13 x = " + x );

		// 高さ方向のオフセット
		double   d = ( x / s ) * W + a * ( Math.cosh( m / a ) - Math.cosh( Util.math_asinh( W / s ) ) );
		Chk.wrt( "Catenary3dUtil::createCatenary13 d = " + d );

		// 頂点数。最低3とする。
		int       numberOfVertices = (int)( s / length );
		
		if( numberOfVertices < 3 )
		{
			numberOfVertices = 3;
		}

		double   interval = s / ( numberOfVertices - 1 );	// 水平方向の座標間隔

		double   lowest = 0.0;

		Polyline2d polyline2d = new Polyline2d( numberOfVertices );

		for( int i = 0 ; i < numberOfVertices ; i++ )
		{
			double   x0 = 0.0;

			if( i < ( numberOfVertices - 1 ) )
			{
				x0 = ( i * interval );
			}
			else
			{
				x0 = s;
			}

			double   z0 = ( a * Math.cosh( ( x0 - x ) / a ) + d );

			// lowest holds the height of the first vertex; whatever d is, subtracting it
			// afterwards puts the start at height 0.
			if( i == 0 )
			{
				lowest = z0;
			}

			polyline2d.add( x0 , z0 );
		}

		// 始点の高さがゼロになるように移動する
		polyline2d.shiftY( - lowest );
		
		lowestPoint.x = x;
		// cosh(0) is 1, so this is the curve height a + d at the vertex, with the same shift
		// applied as to the polyline.
		lowestPoint.y = a * Math.cosh( 0.0 ) + d - lowest;
		
		return( polyline2d );

	}
	
	/**
	 * システム配列コピーを作成する。
	 */
	public static Catenary3d[] systemArraycopy( final ArrayList alCatenary3d )
	{
		// A null or empty list gives null rather than an empty array. Any element that is not a
		// Catenary3d makes System.arraycopy throw ArrayStoreException.
		if( alCatenary3d == null )
		{
			return( null );
		}
		
		if( alCatenary3d.isEmpty() == true )
		{
			return( null );
		}
		
		Object[] objectList = alCatenary3d.toArray();
		Catenary3d[] catenary3dList = new Catenary3d[ objectList.length ];
		System.arraycopy( objectList , 0 , catenary3dList , 0 , objectList.length );
		
		return( catenary3dList );
	}

}
