/*
 * Builds, converts and filters regular XY grids of heights. Grids are sampled from triangulated
 * surfaces (one tile in memory, or several read from files), built from scattered points, or cut
 * from another grid, and can be turned back into a triangulation or into boundary polylines. Two
 * per-cell filters read a source grid and write a new grid with the same extent and pitch: a
 * Mexican hat weighted sum over a square window, and a slope analysis over the eight neighbours
 * that stores a TiltAngle in each cell's temporary object. Failures are logged or reported as
 * null.
 */
package ixdefen.geometry;

import java.io.File;
import java.util.ArrayList;

import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 四角形グリッドの点の計算関数を集めたクラス
 *
 */
public class RectGridXYUtil {

/**
 * TriPointTileから RectGridXY を作成する(単一のデータ)
 */
public static RectGridXY createRectGridXyFromTin( TriPointTile triPointTile, Rect2d rect, double samplingPitch )
{
	RectGridXY rectGridXY = new RectGridXY(
			rect.minX, rect.minY, rect.maxX, rect.maxY,
				samplingPitch, false );
				
	// Caps each loop at one million steps, so a zero or negative pitch ends after that many steps;
	// normally the rows and columns end at the break tests.
	final int maxLoop = 1000000;

	Point3d point3d = new Point3d();
	for( int ii = 0; ii < maxLoop; ++ ii )
	{
		// Each coordinate is recomputed from the index rather than accumulated, so rounding does
		// not build up, and a node exactly on maxY is still sampled. Example: minY 0, maxY 10 and
		// pitch 2.5 give rows 0, 2.5, 5, 7.5 and 10.
		final double y = rect.minY + samplingPitch * ii;
		if( y > rect.maxY )
			break;
	
		for( int jj = 0; jj < maxLoop; ++ jj )
		{
			final double x = rect.minX + samplingPitch * jj;
			if( x > rect.maxX )
				break;

			point3d.x = x;
			point3d.y = y;
			// Only nodes for which getElevationOnTin returns true are added, using the Z it leaves
			// in point3d; nodes it rejects are not added.
			if( triPointTile.getElevationOnTin( point3d ) )
				rectGridXY.addPoint( x, y, point3d.z, null );
		}
	}

	return rectGridXY;
}

/**
 * 与えられた複数のTinファイルから RectGridXY を作成する
 */
public static RectGridXY createRectGridXyFromTin(
	File[] tinFiles, Rect2d rect, double samplingPitch, Reportable reportable )
{
	Chk.wrt( "RectGridXYUtil::createRectGridXyFromTin samplingPitch = " + samplingPitch );

	final RectGridXY rectGridXY = new RectGridXY(
			rect.minX, rect.minY, rect.maxX, rect.maxY,
				samplingPitch, false );

	// Unlike the single-tile version, the node counts come from the grid itself, so every file is
	// sampled at the same nodes.
	int numberX = rectGridXY.getNumberX();
	int numberY = rectGridXY.getNumberY();
	Chk.wrt( "RectGridXYUtil::createRectGridXyFromTin numberX = " + numberX );
	Chk.wrt( "RectGridXYUtil::createRectGridXyFromTin numberY = " + numberY );
				
	Point3d point3d = new Point3d();
	for( int ii = 0; ii < tinFiles.length; ++ ii )
	{
		// Each file is read and sampled in turn; a file that yields no tile is skipped and the
		// remaining files still contribute.
		TriPointTile triPointTile = TINTxtReader.createTriPointTile( tinFiles[ii], reportable );
		if( triPointTile == null ) {
			continue;
		}

		int counter = 0;
		for( int jj = 0; jj < numberY; ++ jj )
		{
			for( int kk = 0; kk < numberX; ++ kk )
			{
				point3d.x = rect.minX + samplingPitch * kk;
				point3d.y = rect.minY + samplingPitch * jj;
				// A node covered by several files is passed to addPoint once for each file that
				// yields a height there.
				if( triPointTile.getElevationOnTin( point3d ) )
				{
					rectGridXY.addPoint( point3d.x, point3d.y, point3d.z, null );
					++ counter;
				}
			}
		}

		// ii is zero-based, so the first file is logged as 0/N.
		Chk.wrt( "RectGridXYUtil::createRectGridXyFromTin count=" + counter + " "
				+ ii + "/" + tinFiles.length + " " 
				+ tinFiles[ii].getName() );
	}

	return rectGridXY;
}

/**
 * RectGridXYからTriPointTileを作成する
 */
public static TriPointTile createTriPointTile( RectGridXY rectGridXY )
{
	// Triangulates the grid's points, then keeps only triangles whose edges fit within the grid's
	// diagonal length; each step logs and returns null on failure.
	final Point3s[] point3ss = rectGridXY.getPoint3s();
	if( point3ss == null )
	{
		ErrorLog.println(
			"RectGridXYUtil::createTriPointTile　null point3s" );
		return null;
	}
	
	final TriPointTile triPointTile0 = TINUtil.createPointTIN( point3ss, null );
	// An empty triangulation is treated the same as a failed one.
	if( triPointTile0 == null || triPointTile0.size() == 0 )
	{
		ErrorLog.println( 
			"RectGridXYUtil::createTriPointTile　null triPointTile0" );
		return null;
	}
			
	// The 0.1% margin keeps edges equal to the diagonal from being dropped by rounding. Example: a
	// diagonal of 14.142 allows edges up to about 14.156.
	double maxLength = rectGridXY.getDiagonalLength1() * 1.001;
	TriPointTile triPointTile1 = 
		TriPointTileUtil.removeLongEdgeTriangle( triPointTile0, maxLength );
	if( triPointTile1 == null || triPointTile1.size() == 0 )
	{
		ErrorLog.println( 
			"RectGridXYUtil::createTriPointTile　null triPointTile1" );
		return null;
	}
	
	return triPointTile1;
}

/**
 *  グリッドの境界線を作成する.
 */
public static Polyline3d[] createBoundary3D( RectGridXY rectGridXY )
{
	// Passes a clone of the extent to the network, not the grid's own rectangle. The network is
	// sized for one entry per grid node and is filled by processBoundary0; its paths then become
	// 3D polylines one-for-one.
	final Rect2d clone = (Rect2d) rectGridXY.getRect2d().clone();
	final int cntX = rectGridXY.getNumberX();
	final int cntY = rectGridXY.getNumberY();
	final NetWork netWork = new NetWork( clone, cntX * cntY );
	rectGridXY.processBoundary0( -999., netWork );

	// No links gives null without logging, unlike the empty-path case below.
	if( netWork.getLinkCount() == 0 )
		return null;

	final NetPath[] netPath = netWork.getNetPath();
	if( netPath == null || netPath.length == 0 )
	{
		ErrorLog.println( "RectGridXYUtil::process3 null netPath" );
		return null;
	}

	final Polyline3d[] polyline3d = new Polyline3d[netPath.length];
	for( int ii = 0; ii < netPath.length; ++ ii )
	{
		polyline3d[ii] = netPath[ii].createPolyline3d();
	}

	return polyline3d;
}

/**
 * 点とピッチからRectGridXYを作成する.
 */
public static final RectGridXY createRectGridXy( 
	Point3d[] point3d, double pitchX, double pitchY )
{
	// Needs at least one point and positive pitches in both directions; otherwise it logs and
	// returns null.
	if( point3d == null || point3d.length == 0 )
	{
		ErrorLog.println( "RectGridXYUtil::createRectGridXy null point3d" );
		return null;
	}

	if( pitchX <= 0. )
	{
		ErrorLog.println( 
			"RectGridXYUtil::createRectGridXy pitchX=" + pitchX );
		return null;
	}

	if( pitchY <= 0. )
	{
		ErrorLog.println( 
			"RectGridXYUtil::createRectGridXy pitchY=" + pitchY );
		return null;
	}
	
	// 範囲の設定
	final Rect2d rect = new Rect2d();
	// The extent is the XY bounding box of the points, so every point lies within the grid; X and
	// Y pitches can differ.
	rect.expand( point3d );
	final RectGridXY rectGridXY = new RectGridXY(
		rect.minX, rect.minY, rect.maxX, rect.maxY, pitchX, pitchY, false );

	for( int ii = 0; ii < point3d.length; ++ ii )
	{
		rectGridXY.addPoint(
			point3d[ii].x, point3d[ii].y, point3d[ii].z, null );
	}

	return rectGridXY;
}

/**
 *  メキシコ帽子（Mexican Hat wavelet）フィルター処理を行う.
 */
public static RectGridXY createRectGridXyMexicanHat0(
	double sigma, RectGridXY rectGridXY0, int num, MeasurableAction mAction )
{
	// The output grid copies the source extent and pitch but starts without heights; only cells
	// written by the helper receive a value.
	final Rect2d rect2d = rectGridXY0.getRect2d();

	// 初期化
	final RectGridXY rectGridXY1 = new RectGridXY(
		rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
			rectGridXY0.getPitchX(), rectGridXY0.getPitchY(), false );

	final int cntX = rectGridXY0.getNumberX();
	final int cntY = rectGridXY0.getNumberY();

	// フィルター開始
	int counter = 0;
	// Progress is reported per column: the total is the column count and the current value is the
	// column index.
	if( mAction != null )
		mAction.measureCountAll = cntX;

	// Cells within num of any edge are skipped so the whole window of (2*num+1) by (2*num+1)
	// samples stays inside the grid; those cells are never set in the result. Example: cntX 100
	// and num 2 processes columns 2 to 97.
	for( int ii = num; ii < cntX - num; ++ ii )
	{
		if( mAction != null )
			mAction.measureCountCurrent = ii;

		for( int jj = num; jj < cntY - num; ++ jj )
		{
			if( createRectGridXyMexicanHat1(
				sigma, rectGridXY0, rectGridXY1, num, ii, jj ) )
			{
				++ counter;
			}
		}
	}

	// 結果を調べる
	Chk.wrt( "RectGridXYUtil::createRectGridXyMexicanHat0 count = "
				+ Fmt.insertComma( counter ) );
	// counter counts the cells whose whole window had heights; if there are none, the result is
	// null.
	if( counter == 0 )
	{
		Chk.wrt( "RectGridXYUtil::createRectGridXyMexicanHat0 count is zero" );
		return null;
	}
	
	return rectGridXY1;
}

/**
 *  メキシコ帽子（Mexican Hat wavelet）フィルター処理を行う.
 */
private static boolean createRectGridXyMexicanHat1(
	double sigma, RectGridXY rectGridXY0, RectGridXY rectGridXY1,
		int num, int index0, int index1 )
{
	// Samples offsets -num..num in each direction around node (index0, index1) and weights each
	// height by (2 - r^2) * exp(-r^2 / 2), where r is the distance from the centre divided by
	// sigma.
	final double dx = rectGridXY0.getPitchX();
	final double dy = rectGridXY0.getPitchY();
	final double x0 = rectGridXY0.getCoordX( index0 );
	final double y0 = rectGridXY0.getCoordY( index1 );

	boolean boo = true;
	int cnt0 = 0;
	int cnt1 = 0;
	double sum = 0.;
	Point3d point3d = new Point3d();
	for( int ii = -num; ii <= num; ++ ii )
	{
		for( int jj = -num; jj <= num; ++ jj )
		{
			point3d.x = x0 + dx * ii;
			point3d.y = y0 + dy * jj;

			// A window sample with no height makes the whole cell fail.
			if( rectGridXY0.getAltitudeJust( point3d ) )
			{
				final double dx1 = ( point3d.x - x0 ) / sigma;
				final double dy1 = ( point3d.y - y0 ) / sigma;
				final double dx2 = dx1 * dx1;
				final double dy2 = dy1 * dy1;
				// Example: the centre sample (r = 0) has weight 2, a sample one sigma away has
				// exp(-0.5) ≈ 0.607, at r^2 = 2 the weight is 0, and beyond that it turns
				// negative.
				double f = ( 2. - dx2 - dy2 ) * Math.exp( - ( dx2 + dy2 ) / 2. );

				sum += point3d.z * f;
				++ cnt0;
			}
			else {
				boo = false;
			}

			++ cnt1;
		}
	}

	// The sum is written only when every window sample had a height, so cells near gaps in the
	// data are left unset; boo reports the same condition to the caller.
	if( cnt0 == cnt1 )
	{
		rectGridXY1.setAltitude(
			index0, index1, sum / sigma );
	}

	return boo;
}

/**
 * 最大傾斜角を求める　初期化（temporaryObjectを利用）
 */
public static RectGridXY createRectGridXyMaximumTiltAngle0(
	RectGridXY rectGridXY0, MeasurableAction mAction )
{
	final Rect2d rect2d = rectGridXY0.getRect2d();
	
	// 初期化
	final RectGridXY rectGridXY1 = new RectGridXY(
		rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
			rectGridXY0.getPitchX(), rectGridXY0.getPitchY(), false );

	final int cntX = rectGridXY0.getNumberX();
	final int cntY = rectGridXY0.getNumberY();

	// 高さをコピーする
	for( int ii = 0; ii < cntX; ++ ii )
	{
		// Heights are copied, so the result holds the same surface as the source, with a TiltAngle
		// added to each interior cell that succeeds.
		for( int jj = 0; jj < cntY; ++ jj )
		{
			rectGridXY1.setAltitude( ii, jj, rectGridXY0.getAltitude( ii, jj ) );
		}
	}

	// temporaryObject の初期化
	rectGridXY1.initializeTemporaryObject();

	// 計算開始
	int counter = 0;
	if( mAction != null )
		mAction.measureCountAll = cntX;

	// The temporary objects are prepared before this loop. The one-cell border is skipped because
	// each cell needs all eight neighbours, so border cells get no TiltAngle.
	for( int ii = 1; ii < cntX - 1; ++ ii )
	{
		if( mAction != null )
			mAction.measureCountCurrent = ii;

		for( int jj = 1; jj < cntY - 1; ++ jj )
		{
			if( createRectGridXyMaximumTiltAngle1(
				rectGridXY0, rectGridXY1, ii, jj ) )
			{
				++ counter;
			}
		}
	}

	// 結果を調べる
	if( counter == 0 )
	{
		Chk.wrt(
			"RectGridXYUtil::createRectGridXyMaximumTiltAngle0 count is zero" );
		return null;
	}

	return rectGridXY1;
}

/**
 * 最大傾斜角を求める　その１
 */
private static boolean createRectGridXyMaximumTiltAngle1(
	RectGridXY rectGridXY0, RectGridXY rectGridXY1, int index0, int index1 )
{
	// 東側から反時計回りに８方向
	final int[] dIndex0 = { 1, 1, 0, -1, -1, -1,  0,  1 };
	// dIndex0 is the X offset and dIndex1 the Y offset: index 0 is +X, 2 is +Y, 4 is -X and 6 is
	// -Y, and odd indices are the diagonals between them. The p[] formulas below depend on this
	// order.
	final int[] dIndex1 = { 0, 1, 1,  1,  0, -1, -1, -1 };

	final double[] angle0 = new double[dIndex0.length];
	final double[] angle1 = new double[dIndex0.length];
	final double[] altitude = new double[dIndex0.length];
	final double[] rtn0 = new double[1];
	final double[] rtnAry1 = new double[dIndex0.length];
	final double[] rtnDegree = new double[3];
	
	boolean boo = true;
	for( int ii = 0; ii < dIndex0.length; ++ ii )
	{
		if( ! createRectGridXyMaximumTiltAngle2(
			rectGridXY0, index0, index1,
				dIndex0[ii], dIndex1[ii], rtnDegree, rtn0 ) )
		{
			boo = false;
		}
		
		angle0[ii] = rtnDegree[0];
		angle1[ii] = rtnDegree[1];
		rtnAry1[ii] = rtnDegree[2];
		altitude[ii] = rtn0[0];
	}
	// If any neighbour lacks a height, the cell gets no TiltAngle and is not counted.
	if( ! boo )
		return false;

	double[] degree = new double[4];

	// 最大傾斜角
	double maxX = rtnAry1[0];
	// degree[0] is the largest absolute angle between the horizontal and the line from the centre
	// to one of the eight neighbours. Example: with pitch 1, a +X neighbour that is 1 higher gives
	// 45 degrees.
	for( int ii = 1; ii < rtnAry1.length; ++ ii )
	{
		if( rtnAry1[ii] > maxX )
			maxX = rtnAry1[ii];
	}
	degree[0] = Math.toDegrees( maxX );

	// 周囲８点の高さから傾斜角、傾斜方向を計算する
	final double dx = rectGridXY1.getPitchX();
	final double dy = rectGridXY1.getPitchY();
	final double[] p = altitude;
	
    // fX is the -X column minus the +X column and fY is the +Y row minus the -Y row, each summed
    // over three cells and divided by six pitches; only the gradient magnitude is used, so their
    // signs do not matter here.
    final double fX = ( p[3] + p[4] + p[5] - ( p[1] + p[0] + p[7] ) ) / ( 6. * dx );
    final double fY = ( p[3] + p[2] + p[1] - ( p[5] + p[6] + p[7] ) ) / ( 6. * dy );
    
    // Example: the plane z = x with pitch 1 gives fX = -1 and fY = 0, so degree[1] = 45.
    final double gXY = Math.atan( Math.sqrt( fX * fX + fY * fY ) );
	degree[1] = Math.toDegrees( gXY );	// 傾斜角

	// gX and gY weight the middle neighbour of each side twice and point from higher to lower
	// ground, so atan2 gives the downhill direction counterclockwise from +X. For z = x, gX = -1
	// and gY = 0 give 180 degrees, towards -X.
	final double gY = ( p[5] + p[6] * 2. + p[7] - ( p[3] + p[2] * 2. + p[1] ) ) / 8.;
	final double gX = -( ( p[1] + p[0] * 2. + p[7] - ( p[3] + p[4] * 2. + p[5] ) ) / 8. );
	double fDirection = Math.toDegrees( Math.atan2( gY, gX ) );	// 傾斜方向
	// Shifts the angle into the range from 0 up to but not including 360.
	if( fDirection >= 360.)
		fDirection -= 360.;
	if( fDirection < 0. )
		fDirection += 360.;

	// A flat cell has no direction and is marked -1, which TiltAngle treats as invalid.
	if( gXY != 0. )
		degree[3] = fDirection;
	else
		degree[3] = -1.;		//　無効な値を設定	
	
	// 周囲８点の高さから加重して傾斜角を計算する
    final double zX = ( p[3] + 2. * p[4] + p[5] - ( p[1] + 2. * p[0] + p[7] ) ) / ( 8. * dx );
    final double zY = ( p[3] + 2. * p[2] + p[1] - ( p[5] + 2. * p[6] + p[7] ) ) / ( 8. * dy );

    // Same slope as degree[1], but with the middle neighbour of each side counted twice and the
    // sums divided by eight pitches.
    final double gZ = Math.atan( Math.sqrt( zX * zX + zY * zY ) );
	degree[2] = Math.toDegrees( gZ );

	// set
	rectGridXY1.setTemporaryObject( index0, index1,
		new RectGridXYUtil.TiltAngle( degree ) );
	
	return true;
}

/**
 * Measures the slope from node (index0, index1) to the neighbour one step away in direction
 * (dIndex0, dIndex1). On success, angleAry[2] holds the absolute elevation angle in radians,
 * angleAry[0] holds pi/2 minus the signed angle, angleAry[1] holds pi minus that, and
 * altitudeAry[0] holds the neighbour's height. If the neighbour has no height it returns false and
 * leaves both arrays unchanged.
 */
private static boolean createRectGridXyMaximumTiltAngle2(
	RectGridXY rectGridXY0, 
		int index0, int index1, int dIndex0, int dIndex1,
		double[] angleAry, double[] altitudeAry )
{
	final double dx = rectGridXY0.getPitchX();
	final double dy = rectGridXY0.getPitchY();
	final double x0 = rectGridXY0.getCoordX( index0 );
	final double y0 = rectGridXY0.getCoordY( index1 );
	final double p0 = rectGridXY0.getAltitude( index0, index1 );

	double angle0 = Double.POSITIVE_INFINITY;
	double angle1 = Double.POSITIVE_INFINITY;
	double angle2 = Double.NEGATIVE_INFINITY;

	final Point3d point3d = new Point3d();
	// The loop runs exactly once, for the immediate neighbour.
	for( int ii = 1; ii <= 1; ++ ii )
	{
		point3d.x = x0 + dx * dIndex0 * ii;
		point3d.y = y0 + dy * dIndex1 * ii;
		if( ! rectGridXY0.getAltitude( point3d, false, null ) )
			continue;

		final double p = point3d.z;
		final double dx1 = ( point3d.x - x0 );
		final double dy1 = ( point3d.y - y0 );
		final double angleXY = Math.atan2( p - p0, Math.sqrt( dx1 * dx1 + dy1 * dy1 ) );

		final double a0 = ( Math.PI / 2. ) - angleXY;
		if( a0 < angle0 )
			angle0 = a0;

		final double a1 = Math.PI - a0;
		if( a1 < angle1 )
			angle1 = a1;

		if( Math.abs( angleXY ) > angle2 )
			angle2 = Math.abs( angleXY );

		altitudeAry[0] = p;
	}

	// The infinities mark a missing sample and remain only when getAltitude failed.
	if( angle0 != Double.POSITIVE_INFINITY && angle1 != Double.POSITIVE_INFINITY )
	{
		angleAry[0] = angle0;
		angleAry[1] = angle1;
		angleAry[2] = angle2;
		return true;
	}
	else
		return false;
}

/**
 * 傾斜角と傾斜方向を保持するクラス
 */
public static class TiltAngle
{
	/**
	 * The type codes are indices into degree, all in degrees: 0 is the largest neighbour angle, 1
	 * the unweighted-gradient slope, 2 the weighted-gradient slope, and 3 the downhill direction,
	 * or -1 for a flat cell.
	 */
	public static final int DEGREE_TYPE_0_MAX = 0;
	public static final int DEGREE_TYPE_1 = 1;
	public static final int DEGREE_TYPE_2 = 2;
	public static final int DEGREE_TYPE_1_SLOPE_DIRECTION = 3;

	private double[] degree = new double[4];

	TiltAngle( double[] degree )
	{
		// Keeps the passed array itself rather than a copy, so later writes to that array show
		// through.
		this.degree = degree;
	}

	/**
	 * 種類を指定して角度を返す
	 */
	public double getDegree( int type )
	{
		switch( type )
		{
		case DEGREE_TYPE_0_MAX :
			return degree[0];
		case DEGREE_TYPE_1 :
			return degree[1];
		case DEGREE_TYPE_2 :
			return degree[2];
		case DEGREE_TYPE_1_SLOPE_DIRECTION :
			return degree[3];
		// An unknown type is logged and read as 0.
		default :
			ErrorLog.println( "RectGridXYUtil::getDegree unknown type = " + type );
			return 0.;
		}
	}

	/**
	 *  傾斜方向は有効な値か
	 */
	public boolean isValieDegreeSlopeDirection()
	{
		// False for any negative value, which is how the -1 marker for a flat cell is stored.
		if( degree[3] >= 0. )
			return true;
		else
			return false;
	}

	/**
	 *  傾斜方向
	 */
	public double getDegreeSlopeDirection( boolean defaultTheta )
	{
		double dgr = degree[3];

		// 無効な値であれば、そのまま返す
		if( dgr < 0. )
			return dgr;

		// With defaultTheta, the angle counterclockwise from +X becomes an angle clockwise from
		// +Y: 90 - dgr, wrapped into 0..360. Example: 0 becomes 90, and 180 becomes -90, then 270.
		if( defaultTheta )
		{
			double dgr2 = 90. - dgr;
			if( dgr2 < 0. )
				dgr2 += 360.;
			return dgr2;
		}
		else
			return dgr;
	}
}

/**
 * 四角形グリッドから一部を切り出す.
 */
public static RectGridXY creatcreateRectGridXyPart(
	RectGridXY rectGridXY, Rect2d rect2d, boolean useEdge )
{
	// Keeps the grid points inside rect2d and builds a new grid from them with the original X and
	// Y pitches.
	Point3s[] point3ss = rectGridXY.getPoint3s();
	if( point3ss == null )
		return null;

	ArrayList<Point3s> list = new ArrayList<Point3s>( point3ss.length );
	// useEdge chooses isInsideOn instead of isInside for the test.
	if( useEdge )
	{
		for( int ii = 0; ii < point3ss.length; ++ ii )
		{
			if( rect2d.isInsideOn( point3ss[ii].x, point3ss[ii].y ) )
				list.add( point3ss[ii] );
		}
	}
	else
	{
		for( int ii = 0; ii < point3ss.length; ++ ii )
		{
			if( rect2d.isInside( point3ss[ii].x, point3ss[ii].y ) )
				list.add( point3ss[ii] );
		}
	}

	// Returns null when no points pass the test, as it does when the grid has no points.
	if( list.isEmpty() )
		return null;

	return RectGridXY.createRectGridXY(
		Point3dUtil.systemArraycopy( list ), rectGridXY.getPitchX(), rectGridXY.getPitchY() ); 
}

}
