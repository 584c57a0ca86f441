/*
 * Static helpers over arrays of DMPolyline. They filter by figure kind, class code, the isE1/isE2
 * flags or contour height, and they build lookup structures (NetWork, CheckSegmentTile,
 * PointChecker), a bounding Rect2d and polygons from the polylines. Most builders take two passes:
 * the first grows a Rect2d and counts points so the structure is created with its extent and
 * capacity, and the second adds the data. Filters gather matches in an ArrayList and turn it into
 * a typed array through systemArraycopy, which gives null when nothing matched, so callers get
 * null rather than an empty array. No state is kept between calls.
 */
package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class DMPolylineUtil {

// 線種からpolylineを取り出す
	public static DMPolyline[] selectByFigureKind( DMPolyline[] dmPolyline0 , int figureKind0){
		// A null input gives null.
		if( dmPolyline0 == null ){
			return null;
		}
		// 調査
		int n00 = 0;
		// The first pass only counts live polylines of the wanted kind, so the result array can be
		// sized exactly. Both passes must test the same condition or cnt will not match n00.
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			if( dmPolyline0[ii].getFigureKind() != figureKind0 ||
					dmPolyline0[ii].isDeleted() ) continue;
			n00++;
		}
		// No match returns null, not an empty array.
		if( n00 == 0 ){
			return null;
		}
		// 作成
		DMPolyline[] dmPolyline00 = new DMPolyline[ n00 ];
		int cnt = 0;
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			if(  dmPolyline0[ii].getFigureKind() == figureKind0 &&
					!dmPolyline0[ii].isDeleted() ){
				dmPolyline00[cnt] = dmPolyline0[ii];
				cnt++;
			}
		}
		return dmPolyline00;
	}

// _DM複合線種からpolylineを取り出す
	public static DMPolyline[] selectE1( DMPolyline[] dmPolyline0 ){
		if( dmPolyline0 == null ){
			return null;
		}
		// Matches are kept in input order. Unlike selectByFigureKind, the deleted flag is not
		// tested here.
		ArrayList array00 = new ArrayList( dmPolyline0.length );
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			if( dmPolyline0[ii].isE1() ){
				array00.add( dmPolyline0[ii] );
			}
		}
		if( array00.isEmpty() ){
			return null;
		}else{
			return systemArraycopy( array00 );
		}
	}
	/**
	 * Same as selectE1, but keeps polylines whose isE2() is true.
	 */
	public static DMPolyline[] selectE2( DMPolyline[] dmPolyline0 ){
		if( dmPolyline0 == null ){
			return null;
		}
		ArrayList array00 = new ArrayList( dmPolyline0.length );
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			if( dmPolyline0[ii].isE2() ){
				array00.add( dmPolyline0[ii] );
			}
		}
		if( array00.isEmpty() ){
			return null;
		}else{
			return systemArraycopy( array00 );
		}
	}

// networkを作る
	public static NetWork createNetWork( DMPolyline[] dmPolyline0 ){
		if( dmPolyline0 == null ){
			return null;
		}
		// 領域
		Rect2d rect2d00 = new Rect2d();
		int nPoint00 = 0;
		// The first pass grows the extent over every vertex and totals the vertex count, because
		// NetWork needs both when it is constructed, before any link is added.
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			rect2d00.expand( dmPolyline0[ii].getCount(),
					dmPolyline0[ii].getX(), dmPolyline0[ii].getY() );
			nPoint00 += dmPolyline0[ii].getCount();
		}
		// 作成
		NetWork netWork00 = new NetWork( rect2d00 , nPoint00 );
		// Each polyline becomes one link that carries its own per-vertex Z values and a reference
		// back to the polyline.
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			netWork00.addLink( dmPolyline0[ii].getCount(),
					dmPolyline0[ii].getX(),
					dmPolyline0[ii].getY(),
					dmPolyline0[ii].getZ(),
					dmPolyline0[ii] );
		}
		return netWork00;
	}
// NetWorkを作る
	public static NetWork createNetWork( DMPolyline[] dmPolyline0, double zzT ){
		if( dmPolyline0 == null ){
			return null;
		}
		// 領域
		Rect2d rect2d00 = new Rect2d();
		int nPoint00 = 0;
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			rect2d00.expand( dmPolyline0[ii].getCount(),
					dmPolyline0[ii].getX(), dmPolyline0[ii].getY() );
			nPoint00 += dmPolyline0[ii].getCount();
		}
		// 作成
		NetWork netWork00 = new NetWork( rect2d00 , nPoint00 );
		// Same as the other overload, except every vertex of every link gets the single height zzT
		// instead of the polyline's own Z.
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			netWork00.addLink( dmPolyline0[ii].getCount(),
					dmPolyline0[ii].getX(),
					dmPolyline0[ii].getY(),
					zzT,
					dmPolyline0[ii] );
		}
		return netWork00;
	}
	/**
	 * Builds a segment index whose capacity is the total vertex count, which is at least the n-1
	 * segments added per polyline. Polylines with fewer than two points add nothing.
	 */
	public static CheckSegmentTile createCheckSegmentTile( DMPolyline[] dmPolyline ){
		if( dmPolyline == null ){
			ErrorLog.println( "DMPolylineUtil::createCheckSegmentTile null dmPolyline" );
			return null;
		}
		// 数量調査
		int nSegment = 0;
		Rect2d rect = new Rect2d();
		for( int ii = 0 ; ii < dmPolyline.length ; ii++ ){
			nSegment += dmPolyline[ii].getCount();
			rect.expand( dmPolyline[ii].getCount(),
					dmPolyline[ii].getX(), dmPolyline[ii].getY() );
		}
		CheckSegmentTile chkSegment = new CheckSegmentTile( rect , nSegment );
		for( int ii = 0 ; ii < dmPolyline.length ; ii++ ){
			int n = dmPolyline[ii].getCount();
			if( n < 2 ) continue;
			double[] xx = dmPolyline[ii].getX();
			double[] yy = dmPolyline[ii].getY();
			double[] zz = dmPolyline[ii].getZ();
			// ij trails jj by one, so a polyline with points 0..3 adds segments 0-1, 1-2 and 2-3,
			// each tagged with its polyline.
			int ij = 0;
			for( int jj = 1 ; jj < n ; jj++ ){
				chkSegment.addSegment( xx[ij], yy[ij], zz[ij],
						xx[jj], yy[jj], zz[jj],
						dmPolyline[ii] );
				ij++;
			}
		}
		return chkSegment;
	}
// systemArraycopy
	public static DMPolyline[] systemArraycopy( ArrayList array ){
		// An empty list gives null. toArray returns Object[], so arraycopy into DMPolyline[]
		// throws ArrayStoreException if the list holds any other type.
		if( array.isEmpty() ) return null;
		Object[] oo = array.toArray();
		DMPolyline[] d_ptr = new DMPolyline[ oo.length ];
		System.arraycopy( oo, 0, d_ptr, 0, oo.length );
		return d_ptr;
	}
	/**
	 * Works as all or nothing: every element must be a non-null DMPolyline. Each bad index is
	 * logged, and the whole call then returns null. The result keeps the input positions.
	 */
	public static DMPolyline[] castFromDmElem( DMElem[] dmElem ){
		if( dmElem == null ) return null;
		if( dmElem.length == 0 ) return null;
		boolean boo00 = true;
		DMPolyline[] dmPolyline00 = new DMPolyline[ dmElem.length ];
		for( int ii = 0 ; ii < dmElem.length ; ii++ ){
			if( dmElem[ii] != null ){
				if( dmElem[ii] instanceof DMPolyline )
					dmPolyline00[ii] = (DMPolyline)dmElem[ii];
				else{
					Chk.wrt( "DMPolylineUtil::castFromDmElem dmElem["
							+ ii + "] is not DMPolyline" );
					boo00 = false;
				}
			}else{
				Chk.wrt( "DMPolylineUtil::castFromDmElem dmElem["
						+ ii + "] is null" );
				boo00 = false;
			}
		}
		if( boo00 ){
			return dmPolyline00;
		}else{
			return null;
		}
	}
	/**
	 * Indexes only the first and last point of each polyline, so the capacity is exactly twice the
	 * count, and boo00 is passed unchanged to every addPoint. point is one reused buffer, refilled
	 * by getFirst/getLast before each use.
	 */
	public static PointChecker createPointCheckerTerminal( DMPolyline[] dmPolyline,
			boolean boo00 ){
		if( dmPolyline == null || dmPolyline.length == 0 ){
			ErrorLog.println( "DMPolylineUtil::createPointCheckerTerminal dmPolyline is null" );
			return null;
		}
		Point3d point = new Point3d();
		Rect2d rect2d = new Rect2d();
		// This pass only sizes the extent from the endpoints; interior vertices are not
		// considered.
		for( int ii = 0 ; ii < dmPolyline.length ; ii++ ){
			dmPolyline[ii].getFirst( point );
			rect2d.expand( point );
			dmPolyline[ii].getLast( point );
			rect2d.expand( point );
		}
		PointChecker pointChecker =
			new PointChecker( rect2d , dmPolyline.length * 2 );
		for( int ii = 0 ; ii < dmPolyline.length ; ii++ ){
			dmPolyline[ii].getFirst( point );
			pointChecker.addPoint( point.x, point.y, point.z,
					dmPolyline[ii], boo00 );
			dmPolyline[ii].getLast( point );
			pointChecker.addPoint( point.x, point.y, point.z,
					dmPolyline[ii], boo00 );
		}
		return pointChecker;
	}
	// classCodeによる抽出
	public static DMPolyline[] extractDmPolyline(
			DMPolyline[] dmPolyline0, boolean[] sw ){
		if( dmPolyline0 == null || dmPolyline0.length == 0 ){
			ErrorLog.println( "DMPolylineUtil::extractDmPolyline dmPolyline0 is null" );
			return null;
		}
		ArrayList array00 = new ArrayList( dmPolyline0.length );
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			// sw is indexed by class code, so it needs an entry for every class code present or
			// this throws ArrayIndexOutOfBoundsException. Entries set to true are kept.
			if( sw[dmPolyline0[ii].getClassCode()] )
				array00.add( dmPolyline0[ii] );
		}
		if( array00.isEmpty() ) return null;
		// create array DMPolyline[]
		return systemArraycopy( array00 );
	}
	/**
	 * An empty array returns a new Rect2d that was never expanded. A null array is logged and
	 * returns null.
	 */
	public static Rect2d createRect2d( DMPolyline[] dmPolyline ){
		if( dmPolyline == null ){
			ErrorLog.println( "DMPolylineUtil::createRect2d null dmPolyline" );
			return null;
		}
		// 数量調査
		Rect2d rect = new Rect2d();
		for( int ii = 0 ; ii < dmPolyline.length ; ii++ ){
			rect.expand( dmPolyline[ii].getCount(),
					dmPolyline[ii].getX(), dmPolyline[ii].getY() );
		}
		return rect;
	}
	/**
	 * Compares vertices as sets in 2D. The counts must match, then each vertex of the first must
	 * match some vertex of the second by Geom2d.isSame. Order and direction are ignored, and two
	 * vertices may match the same partner.
	 */
	public final static boolean isSameXy( DMPolyline dmPolyline0, DMPolyline dmPolyline1 ){
		int n00 = dmPolyline0.getCount();
		int n10 = dmPolyline1.getCount();
		if( n00 != n10 ) return false;
		double[] xx0 = dmPolyline0.getX();
		double[] yy0 = dmPolyline0.getY();
		double[] xx1 = dmPolyline1.getX();
		double[] yy1 = dmPolyline1.getY();
		boolean boo = false;
		for( int ii = 0 ; ii < n00 ; ii++ ){
			boo = false;
			for( int ij = 0 ; ij < n10 ; ij++ ){
				if( Geom2d.isSame( xx0[ii], yy0[ii], xx1[ij], yy1[ij] ) ){
					boo = true;
				}
			}
			if( ! boo ) return false;
		}
		return true;
	}
	/**
	 * True only when the midpoint of every segment of polyline00 passes Geom2d.isInsideAngle
	 * against dmPolyline00; for example, segment (0,0)-(2,4) is tested at (1,2). It logs and
	 * returns false if the ring is open or the line has fewer than two points.
	 */
	public static boolean isInsideAngle( DMPolyline polyline00,
			DMPolyline dmPolyline00 ) {
		if( ! dmPolyline00.isClosed2D() ){
			ErrorLog.println( "DMPolylineUtil::isInsideAngle dmPolyline00 is not closed" );
			return false;
		}
		int n31 = polyline00.getCount();
		if( n31 < 2 ){
			ErrorLog.println( "DMPolylineUtil::isInsideAngle n31 = " + n31 );
			return false;
		}
		double[] xx31 = polyline00.getX();
		double[] yy31 = polyline00.getY();
		int im = 0;
		for( int ii = 1 ; ii < n31 ; ii++ ){
			if( ! Geom2d.isInsideAngle(
					( xx31[im] + xx31[ii] ) / 2d,
					( yy31[im] + yy31[ii] ) / 2d,
					dmPolyline00.getCount(),
					dmPolyline00.getX(), dmPolyline00.getY(),
					true, true ) )  return false;
			im++;
		}
		return true;
	}
	// E1dmPolylineからPolygonOutside3dを作る
	public static PolygonOutside createPolygonOutsideFromE1( DMPolyline[] dmPolylineE1 ){
		// Every ring must be closed in 2D; a single open ring aborts the call with null.
		if( dmPolylineE1 == null || dmPolylineE1.length == 0 ){
			ErrorLog.println( "DMPolylineUtil::createPolygonOutsideFromE1 dmPolylineE1 is null" );
			return null;
		}else{
			// 閉じている検査
			for( int ii = 0 ; ii < dmPolylineE1.length ; ii++ ){
				if( dmPolylineE1[ii].isClosed2D() ) continue;
				ErrorLog.println( "DMPolylineUtil::createPolygonOutsideFromE1 dmPolylineE1[" + ii + "] not closed" );
				return null;
			}
		}
		// 面積の一番大きい物をOutsideにする
		double[] area00 = new double[ dmPolylineE1.length ];
		// Absolute area is used, so the orientation of a ring does not matter.
		for( int ii = 0 ; ii < dmPolylineE1.length ; ii++ ){
			area00[ii] = dmPolylineE1[ii].getArea2D();
			area00[ii] = Math.abs( area00[ii] );
		}
		int iMax00 = 0; double areaMax;
		areaMax = area00[0];
		// Strict > keeps the earliest ring on ties: absolute areas 50, 30, 50 pick index 0 as the
		// outer boundary. All other rings are then added as holes.
		for( int ii = 1 ; ii < area00.length ; ii++ ){
			if( area00[ii] > areaMax ){
				iMax00 = ii;
				areaMax = area00[ii];
			}
		}
		// Polygon3dの作成
		Polyline3d polyline3d =
			dmPolylineE1[iMax00].createPolyline3d();
		PolygonOutside polygon3d = new PolygonOutside( polyline3d );
		for( int ii = 0 ; ii < dmPolylineE1.length ; ii++ ){
			if( ii == iMax00 ) continue;
			polyline3d = dmPolylineE1[ii].createPolyline3d();
			polygon3d.addInside( polyline3d );
		}
		// Return
		return polygon3d;
	}
	// E2dmPolylineからpolyline3dを作る
	public static Polyline3d[] createPolyline3dFromE2( DMPolyline[] dmPolylineE2 ){
		// A null array throws here. The output is one Polyline3d per input, in the same order.
		Polyline3d[] polyline3d = new Polyline3d[ dmPolylineE2.length ];
		for( int ii = 0 ; ii < dmPolylineE2.length ; ii++ ){
			polyline3d[ii] = dmPolylineE2[ii].createPolyline3d();
		}
		return polyline3d;
	}
	/**
	 * Groups contours by first-vertex height, truncated to whole millimetres, and returns the
	 * groups as rows in ascending height.
	 */
	public static DMPolyline[][] clsssifyContourByAyAltitude( DMPolyline[] dmPolyline0 ){
		if( dmPolyline0 == null ) return null;
		// 地盤高ＡｙでClassify
		int altitudeMm;
		HashMap hMap0 = new HashMap();
		for( int ii = 0 ; ii < dmPolyline0.length ; ii++ ){
			// 地盤高Ａｙ
			altitudeMm = (int)( dmPolyline0[ii].getFirstZ() * 1000d );
			Integer kKey = new Integer( altitudeMm );
			Object oo00 = hMap0.get( kKey );
			ArrayList array00;
			if( oo00 == null ){
				array00 = new ArrayList();
				hMap0.put( kKey , array00 );
			}else{
				array00 = (ArrayList)oo00;
			}
			array00.add( dmPolyline0[ii] );
		}
		// 地盤高Ａｙ中Key値を取り出して小さい順
		Object[] objecKeyt = hMap0.keySet().toArray();
		// Integer keys sort numerically, so row 0 is the lowest height. Every row comes from a
		// non-empty list, so no row is null.
		Arrays.sort( objecKeyt );
		Chk.wrt( "DMPolylineUtil::clsssifyContourByAyAltitude objecKeyt.length = " + objecKeyt.length );
		// ArrayList--> DMPolylne[]
		DMPolyline[][] dmPolyline2 = new DMPolyline[ objecKeyt.length ][];
		for( int ii = 0 ; ii < objecKeyt.length ; ii++ ){
			dmPolyline2[ii] = systemArraycopy( (ArrayList)hMap0.get( objecKeyt[ii] ) );
		}
		return dmPolyline2;
	}
}
