/*
 * Finds the contour elevations just above and just below a given elevation for a contour interval.
 */
package ixdefen.file.dm;

import ixdefen.geometry.Geom3d;
import ixdefen.util.ErrorLog;

/**
 * DMデータ関連のユーティリティ
 */
public class DMUtil {
	
	/**
	 * 指定された標高より高い、もっとも近い等高線標高を取得する
	 * */
	public static final int getContourAltitudeUpper(double elevation,int contourInterval){
		
		// Truncation toward zero is moved down one step for negative elevations. With interval 5,
		// 12.3 gives 15 and exactly 15.0 gives 20. For -5.0, tmp is -2 and tmp2 is -5, which
		// equals the input, so the result is 0.
		int tmp = (int)( elevation / (double)(contourInterval) );
		if( elevation < 0 ){
			tmp--;
		}
		
		int tmp2 = tmp * contourInterval + contourInterval ;

		if( tmp2 > elevation ){
			return tmp2 ;
		}else{
			if( Geom3d.isSameZ( tmp2, elevation ) ){
				return tmp2 + contourInterval ;
			}else{
				ErrorLog.println("DMUtil::getContourAltitudeUpper "+
								"tmp2=" + tmp2 +
								" coordZ="+ elevation );
				return tmp2 ;
			}
		}
	}
	
	/**
	 * 指定された標高より低い、もっとも近い等高線標高を取得する（間隔1の例）
	 * 0 → -1
	 * 0.11 → 0
	 * -0.11 → -1
	 * 0.99 → 0
	 * 1.00 → 0
	 * 1.1 → 1
	 * */
	public static final int getContourAltitudeLower( double elevation, int contourInterval ){
		
		// With interval 5, 12.3 gives 10, and exactly 10.0 gives 5 through the isSameZ branch; for
		// -3.0, tmp becomes -1 and the result is -5.
		int tmp = (int)( elevation / (double)(contourInterval) );
		
		if( elevation < 0 ){
			tmp--;
		}
		
		int tmp1 = tmp * contourInterval ;
		
		if( tmp1 < elevation ){
			return tmp1 ;
		}else{
			if( Geom3d.isSameZ( tmp1, elevation )){
				return tmp1 - contourInterval ;
			}else{
				ErrorLog.println("DMUtil::getContourAltitudeLower"+
								" tmp1="+ tmp1 +
								" coordZ="+ elevation );
				return tmp1;
			}
			
		}
	}
}
