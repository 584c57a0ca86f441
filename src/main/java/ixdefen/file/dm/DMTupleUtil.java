/*
 * Builds a PointChecker over an array of tuples in two passes: the first finds the bounding
 * rectangle of all reference points, and the second adds each point with its tuple attached,
 * passing checkZ through.
 */
package ixdefen.file.dm;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * DMTupleを管理するユーティリティ
 */
public class DMTupleUtil {
	
	/**
	 * 点チェッカーを作る
	 */
	public static PointChecker createPointChecker( DMTuple[] dmTuple, boolean checkZ ){
		
		// A null or empty array is logged and yields null; a null element throws at getReferPoint.
		if( dmTuple == null || dmTuple.length == 0 ){
			ErrorLog.println("DMTupleUtil::createPointChecker dmTuple is null");
			return null ;
		}
		
		Point3d referPoint ;
		Rect2d drawPlane = new Rect2d();
		// 描画矩形を計算
		for( int cx = 0 ; cx < dmTuple.length ; cx ++ ){
			DMTuple currentTuple = dmTuple[ cx ];
			referPoint = currentTuple.getReferPoint();
			drawPlane.expand( referPoint.x, referPoint.y );
		}

		PointChecker pointChecker =
				new PointChecker( drawPlane, dmTuple.length );
		
		// 点チェッカーに追加
		for( int cx = 0 ; cx < dmTuple.length ; cx ++ ){
			DMTuple currentTuple = dmTuple[ cx ];
			pointChecker.addPoint(
					currentTuple.coordX,
					currentTuple.coordY,
					currentTuple.coordZ,
					currentTuple, checkZ );
		}
		
		return pointChecker ;
	}
}
