/*
 * Provides helper routines over RNDPoint arrays. They turn raw ArrayLists or Object arrays into
 * typed arrays, thin a point list by a fixed step, join two lists, and build Point3d values or a
 * bounding Rect3d from the rows. Coordinates are parsed again from each row's text on every
 * conversion. Several methods return null on empty or null input, and some hand back an argument
 * array itself, so a result can share storage with the input.
 */
package ixdefen.file.rnd;

import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * 陸域地形ファイルの点位置計算などのユーティリティクラス
 */
public class RNDPointUtil {

	/**
	 * ArrayList上のObjectBeanの配列からRNDPoint配列に作り替える
	 * @param arrayList 一時に格納のArrayList
	 * @return 点の配列
	 * 空の場合はnull
	 */
	public static RNDPoint[] systemArraycopy( ArrayList arrayList ) {

		// An empty list yields null rather than a zero-length array, and RNDReadUtil treats that
		// null as a failure.
		if ( arrayList.isEmpty() ) {
			return null;
		}

		Object[] rndPointArray = arrayList.toArray();

		RNDPoint[] rndPoint = new RNDPoint[rndPointArray.length];
	    // arraycopy checks each element's type at run time, so a list holding anything other than
	    // RNDPoint throws ArrayStoreException.
	    System.arraycopy( rndPointArray, 0, rndPoint, 0, rndPointArray.length );
		return rndPoint;
	}

	/**
	 * 指定された点列を間引きする
	 * @param rndPoint0 点配列
	 * @param interval 間引き間隔
	 * @return 間引き後の点列
	 */
	public static RNDPoint[] samplingRndPoints( RNDPoint[] rndPoint0, int interval ) {

		if ( rndPoint0 == null || rndPoint0.length == 0 ) {
			return null;
		}

		if ( interval <= 1 ) {
			return rndPoint0;
		}

		ArrayList arrayList = new ArrayList( rndPoint0.length );
		for ( int i=0; i<rndPoint0.length; i++ ) {

			// Keeps the indices divisible by interval, and index 0 is always kept; e.g. 10 points
			// with interval 3 keep indices 0, 3, 6 and 9, giving 4 points.
			if ( (i % interval) == 0 ) {
				arrayList.add( rndPoint0[i] );
			}
		}
		RNDPoint[] rndPoint1 = RNDPointUtil.systemArraycopy( arrayList );

		// チェック用
		Chk.wrt("RNDPointUtil::samplingRndPoints rndPoint0 " + Fmt.insertComma( rndPoint0.length) );
		Chk.wrt("RNDPointUtil::samplingRndPoints rndPoint1 " + Fmt.insertComma( rndPoint1.length) );

		return rndPoint1;
	}

	/**
	 * RNDPoint配列から、Point3d配列を作成する
	 * @param rndPoint 点配列
	 * @return Point3d配列
	 */
	static public Point3d[] createPoint3d( RNDPoint[] rndPoint ) {
		if ( rndPoint == null ) {
			ErrorLog.println("RNDPointUtil::createPoint3d rndPoint is null");
			return null;
		}

		Point3d[] point3d = new Point3d[rndPoint.length];
		for ( int i=0; i<rndPoint.length; i++ ) {

			point3d[i] = new Point3d(
				rndPoint[i].getCoordX(),
				rndPoint[i].getCoordY(),
				rndPoint[i].getCoordZ()
			);
		}
		return point3d;
	}

	/**
	 * RNDPoint配列から、Rect3dを作成する
	 * @param rndPoint 点配列
	 * @return 全点を含むRect3d
	 */
	public static Rect3d createRect3d( RNDPoint[] rndPoint ) {
		if ( rndPoint == null ) {
			ErrorLog.println("RNDPointUtil::createRect3d rndPoint is null");
			return null;
		}

		// For an empty array no point is passed to expand, so the Rect3d comes back exactly as its
		// constructor set it up.
		Rect3d rect3d = new Rect3d();
		for ( int i=0; i<rndPoint.length; i++ ) {

			rect3d.expand(
				rndPoint[i].getCoordX(),
				rndPoint[i].getCoordY(),
				rndPoint[i].getCoordZ()
			);
		}
		return rect3d;
	}

	/**
	 * Objectの配列からRNDPointの配列に作り替える
	 * @param objects 配列
	 * @return 点の配列
	 * nullの場合はnull
	 */
	public static RNDPoint[] systemArraycopy(Object[] objects) {
		if (objects == null) {
			return null;
		}

		RNDPoint[] rndPoint = new RNDPoint[objects.length];
		System.arraycopy(objects, 0, rndPoint, 0, objects.length);
		return rndPoint;

	}


	/**
	 * 二つのRndPoint[]を結合する
	 * @param rndPoint0 RndPoint[]0
	 * @param rndPoint1 RndPoint[]1
	 * @return 結合後のRndPoint[]
	 */
	public static RNDPoint[] systemArraycopy( RNDPoint[] rndPoint0, RNDPoint[] rndPoint1 ) {

		if ( rndPoint1 == null || rndPoint1.length == 0) {
			return rndPoint0;
		}
		if ( rndPoint0 == null || rndPoint0.length == 0) {
			return rndPoint1;
		}

    	// rndPoint0 comes first and rndPoint1 follows; e.g. lengths 2 and 3 give 5 slots, with
    	// indices 0–1 from the first array and 2–4 from the second.
    	RNDPoint[] rndPoint2 = new RNDPoint[ rndPoint0.length + rndPoint1.length ];
		int i = 0;
		for( int j=0; j<rndPoint0.length; j++ ) {

			rndPoint2[i] = rndPoint0[j];
			i++;
		}
		for( int j=0; j<rndPoint1.length; j++ ) {

			rndPoint2[i] = rndPoint1[j];
			i++;
		}

		// チェック用
		Chk.wrt("RNDPointUtil::systemArraycopy rndPoint0 length = " + Fmt.insertComma( rndPoint0.length ) );
		Chk.wrt("RNDPointUtil::systemArraycopy rndPoint1 length = " + Fmt.insertComma( rndPoint1.length ) );
		Chk.wrt("RNDPointUtil::systemArraycopy rndPoint2 length = " + Fmt.insertComma( rndPoint2.length ) );

		return rndPoint2;

	}







}
