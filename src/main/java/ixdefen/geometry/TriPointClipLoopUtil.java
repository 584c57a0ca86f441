/*
 * Clips and splits TriPoint data against polygon loops, using TriPointClipLoop for each single
 * clip. subtrace clips one TriPoint by another's polyline, and clipOutsideByPolygon and
 * clipByPolygon clip an array against one 2D loop on a chosen side. divideTriPoint0 keeps only the
 * polygons whose boundary overlaps the points and passes them to divideTriPoint1. divideTriPoint1
 * feeds each polygon's leftover into the next polygon through divideTriPoint2, which recurses into
 * holes with the two output lists swapped. All results are appended to the caller's lists.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * Holds only static methods and no fields, so calls share no state.
 */
public class TriPointClipLoopUtil {

	/******************************************************************
	 *	  triPoint0と triPoint1 の差分を配列で返す
	 *	  triPoint1のpolyline3dでClipLoopを作成し、triPoint0をclippingする
	 *	return:
	 *		領域が交差しない場合は triPoint0 だけの TriPoint[1]
	 *		それ以外の場合は clipping の結果
	 */
	public static TriPoint[] subtrace( TriPoint triPoint0, TriPoint triPoint1 ) {

		Rect2d boundary0 = new Rect2d();
		Rect2d boundary1 = new Rect2d();

		boundary0.expand( triPoint0 );
		boundary1.expand( triPoint1 );

		// If the bounding rectangles do not overlap, no clipping is done and triPoint0 is returned
		// unchanged in a one-element array.
		if( boundary0.isIntersect( boundary1 ) == false ) {
			return  new TriPoint[]{ triPoint0 } ;
		}

		/*********************************************
		 *	1. ClipLoop作成
		 *	2. triPointをclipping
		 */

		Polyline3d polyline3d = triPoint1.createPolyline3d();

		TriPointClipLoop clipLoop;
		// The loop uses triPoint1's polyline with Z and boundary1 as its region. The fifth
		// argument, false, is the slot clipByPolygon fills with its outside flag. 1/1000d is
		// 0.001, since the d suffix forces double division.
		clipLoop = new TriPointClipLoop( polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), false, true, 1/1000d, 2, boundary1 );
		clipLoop.addTriPoint( triPoint0 );

		TriPoint[] result2 = clipLoop.getTriPointArray();

		return result2;
	}


	/****************************************************************************
	 *	hiddenPointデータを入れたpolygonOutsideの外部に当たるTriPointを削除する
	 *	return:
	 *		削除されたTriPoint[]==nullなら残りなし(全て削除された)
	 */
	public static TriPoint[] clipOutsideByPolygon( TriPoint[] triPoint0, int polygonOutsideSize, double[] polygonOutsideX, double[] polygonOutsideY ) {

		// Returns null here, the same value as when every point is removed.
		if( triPoint0 == null || triPoint0.length == 0 ) {
			ErrorLog.println( "TriPointClipLoopUtil::clipOutsideByPolygon triPoint0 is null" );
			return null;
		}

		Rect2d rectBoundary2d = new Rect2d();
		// The clip region is the bounding rectangle of the input points, not of the polygon.
		rectBoundary2d.expand( triPoint0 );

		TriPointClipLoop clipLoop;
		// Z is null, so only the 2D loop is used; outside is fixed to true.
		clipLoop = new TriPointClipLoop( polygonOutsideSize, polygonOutsideX, polygonOutsideY, null, true, true, 1/1000d, triPoint0.length, rectBoundary2d );

		for( int cnt = 0; cnt < triPoint0.length; cnt++ ) {
			clipLoop.addTriPoint( triPoint0[cnt] );
		}

		TriPoint[] triPoint1 = clipLoop.getTriPointArray();

		if( triPoint1 != null ) {
			// Share of points kept; for example, 25 kept of 200 gives 12.5.
			double percent = triPoint1.length * 100.0 / triPoint0.length;
			Chk.wrt( "TriPointClipLoopUtil::clipOutsideByPolygon percent = " + Fmt.fmt( percent, 3 ) );
		} else {
			Chk.wrt( "TriPointClipLoopUtil::clipOutsideByPolygon triPoint1 is null" );
		}

		return triPoint1;
	}
	/**
	 *	outside == true : clipOutsideByPolygon() と同じclipping
	 *	outside == false : 逆側のclipping
	 */
	public static TriPoint[] clipByPolygon( TriPoint[] triPoint0, int polygonOutsideSize, double[] polygonOutsideX, double[] polygonOutsideY, boolean outside ) {

		/*********************************************
		 *	1. triPoint0のrectBoundary2d取得
		 *	2. ClipLoop作成
		 *	3. triPointをclipping
		 */
		{
			if( triPoint0 == null || triPoint0.length == 0 ) {
				ErrorLog.println( "TriPointClipLoopUtil::clipOutsideByPolygon triPoint0 is null" );
				return null;
			}

			/*************************
			 *	rectBoundary2d
			 */
			Rect2d rectBoundary2d = new Rect2d();
			// The rectangle covers every input point, as it does in clipOutsideByPolygon.
			rectBoundary2d.expand( triPoint0 );

			/*************************
			 *	clip polygon
			 */
			TriPointClipLoop clipLoop;
			// Only the fifth argument differs from clipOutsideByPolygon, so true and false give
			// the two opposite sides.
			clipLoop = new TriPointClipLoop( polygonOutsideSize, polygonOutsideX, polygonOutsideY, null, outside, true, 1/1000d, triPoint0.length, rectBoundary2d );

			/*************************
			 *	TriPoint[]
			 */
			for( int cnt = 0; cnt < triPoint0.length; cnt++ ) {
				clipLoop.addTriPoint( triPoint0[cnt] );
			}

			TriPoint[] triPoint1 = clipLoop.getTriPointArray();

			// A null result is returned as is; divideTriPoint2 treats it as no points on that
			// side.
			if( triPoint1 == null ) {
				Chk.wrt( "TriPointClipLoopUtil::clipByPolygon triPoint1 is null" );
			}

			return triPoint1;
		}
	}

	/**********************************************************************************
	 *		triPoint0 を polygonOutsideArray の内外で分割する
	 *
	 *	*param*:
	 *		polygonOutsideArray
	 *			polygon,loopのデータが入っている
	 *			triPoint0 の領域と交差するものだけが処理の対象となる
	 *		dataOutside, dataInside
	 *			分割結果の格納先
	 *			交差するpolygonが無い場合は triPoint0 全部が dataInside に入る
	 */
	public static void divideTriPoint0( TriPoint[] triPoint0, PolygonOutside[] polygonOutsideArray, ArrayList dataOutside, ArrayList dataInside, MeasurableAction optimalAutoTrianglePoint ) {


		// Nothing is added to either list.
		if( triPoint0 == null || triPoint0.length == 0 ) {
			return;
		}

		/****************************************
		 *	領域の確定
		 */
		Rect2d rectBoundary2d = new Rect2d();
		rectBoundary2d.expand( triPoint0 );

		/****************************************
		 *	領域と交差するpolygon/loopだけ取得
		 */
		ArrayList polygon = new ArrayList( polygonOutsideArray.length );
		// Coarse filter on boundary rectangles; kept polygons stay in array order.
		for( int polygonCnt = 0; polygonCnt < polygonOutsideArray.length; polygonCnt++ ) {
			if( ( polygonOutsideArray[polygonCnt].getBoundary() ).isIntersect( rectBoundary2d ) == true ) {
				polygon.add( polygonOutsideArray[polygonCnt] );
			}
		}
		// With no overlapping polygon, every point goes to dataInside unchanged.
		if( polygon.isEmpty() == true ) {
			for( int triPointCnt = 0; triPointCnt < triPoint0.length; triPointCnt++ ) {
				dataInside.add( triPoint0[triPointCnt] );
			}
			return;
		}

		PolygonOutside[] polygon1 = PolygonOutsideUtil.systemArraycopy( polygon );

		Chk.wrt( "TriPointClipLoopUtil::divideTriPoint0 polygonOutside0.length " + Fmt.insertComma( polygonOutsideArray.length ) );
		Chk.wrt( "TriPointClipLoopUtil::divideTriPoint0 polygonOutside1.length " + Fmt.insertComma( polygon1.length ) );

		divideTriPoint1( triPoint0, polygon1, dataOutside, dataInside, optimalAutoTrianglePoint );
	}

	/**********************************************************************************
	 *		polygon1 に対してregion内loop全部が処理の対象となる
	 *	*param*:
	 *		polygon1
	 *			region内に入るloop全部が入っている
	 */
	public static void divideTriPoint1( TriPoint[] triPoint0, PolygonOutside[] polygon1, ArrayList dataOutside, ArrayList dataInside, MeasurableAction optimalAutoTrianglePoint ) {

		if( triPoint0 == null || triPoint0.length == 0 ) {
			return;
		}

		// Holds the points not yet assigned; it is replaced by each polygon's leftover.
		TriPoint[] triPoint1 = triPoint0;

		/******************************************
		 *	各loopの残り(dataInside側)
		 */
		ArrayList temp = new ArrayList();

		/******************************************
		 *	polygon1別TriPoint処理
		 */
		if( optimalAutoTrianglePoint != null ) {
			// Progress reporting is optional; the hole recursion passes null.
			optimalAutoTrianglePoint.measureCountAll = polygon1.length;
		}
		for( int cnt = 0; cnt < polygon1.length; cnt++ ) {

			if( optimalAutoTrianglePoint != null ) {
				optimalAutoTrianglePoint.measureCountCurrent = cnt;
				optimalAutoTrianglePoint.measureString1 = ( cnt + 1 ) + " / " + Fmt.insertComma( polygon1.length );
			}

			// temp is reused and cleared so that it holds only this polygon's leftover.
			temp.clear();
			divideTriPoint2( triPoint1, polygon1[cnt], dataOutside, temp );

			// When no leftover remains, later polygons are skipped; for example, if the second of
			// three leaves none, the third is never clipped and dataInside gets nothing here.
			if( temp.isEmpty() == true ) {
				break;
			} else {
				// A point reaches dataInside only if it stays on the !OUTSIDE side of each polygon
				// processed.
				triPoint1 = TriPointUtil.systemArraycopy( temp );
			}
		}

		/******************************************
		 *	最後に残ったものを dataInside に追加
		 */
		if( temp.isEmpty() == false ) {
			// After the loop, temp holds the leftover of the last polygon processed.
			TriPoint[] triPoint2 = TriPointUtil.systemArraycopy( temp );
			for( int cnt = 0; cnt < triPoint2.length; cnt++ ) {
				dataInside.add( triPoint2[cnt] );
			}
		}
	}

	/**
	 * Clips triPoint0 twice against one loop: the OUTSIDE side goes to dataOutside, or is split
	 * further through holes, and the !OUTSIDE side goes to dataInside. Both clips start from the
	 * same triPoint0.
	 */
	public static void divideTriPoint2( TriPoint[] triPoint0, PolygonOutside polygonOutside, ArrayList dataOutside, ArrayList dataInside ) {

		if( triPoint0 == null || triPoint0.length == 0 ) {
			return;
		}

		/************************************************
		 *	polygonOutside loop一個でTriPoint処理
		 */
		/******************
		 *	*OUTSIDE
		 */
		TriPoint[] triPoint1 = clipByPolygon( triPoint0, polygonOutside.size(), polygonOutside.getX(), polygonOutside.getY(), true );

		if( triPoint1 != null ) {

			int hole = polygonOutside.getInsideSize();

			// Without holes, the whole OUTSIDE result goes to dataOutside.
			if( hole == 0 ) {
				for( int cnt = 0; cnt < triPoint1.length; cnt++ ) {
					dataOutside.add( triPoint1[cnt] );
				}

			} else {
				// Each hole loop is reversed and wrapped as its own PolygonOutside.
				// divideTriPoint1 then gets the lists swapped, so a piece on a hole's OUTSIDE side
				// lands in dataInside, and the leftover after all holes lands in dataOutside.
				PolygonOutside[] holePolygonOutsideArray = new PolygonOutside[hole];

				for( int cnt = 0; cnt < hole; cnt++ ) {

					Polyline3d polyline3d = polygonOutside.createInsidePolyline3d( cnt );
					polyline3d.reverse();
					holePolygonOutsideArray[cnt] = new PolygonOutside( polyline3d );
				}

				/******************
				 *	holeでは dataOutside/dataInside が真逆になる
				 */
				divideTriPoint1( triPoint1, holePolygonOutsideArray, dataInside, dataOutside, null );

			}
		}

		/******************
		 *	!OUTSIDE
		 */
		TriPoint[] triPoint2 = clipByPolygon( triPoint0, polygonOutside.size(), polygonOutside.getX(), polygonOutside.getY(), false );

		// Clipped from the original triPoint0, not from the OUTSIDE result above.
		if( triPoint2 != null ) {
			for( int cnt = 0; cnt < triPoint2.length; cnt++ ) {
				dataInside.add( triPoint2[cnt] );
			}
		}
	}

}
