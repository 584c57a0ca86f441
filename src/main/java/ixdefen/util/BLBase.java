/*
 * Converts between latitude/longitude degrees and plane coordinates with two fixed scale factors,
 * distance per degree of latitude and of longitude. Both are computed once from a reference
 * latitude. initialize takes effect only on its first call. Before that both factors are 0, so
 * coordinates come out 0 and the inverse conversions divide by zero.
 */
package ixdefen.util;

import ixdefen.geometry.BLPoint;

//	緯度経度と平面座標値の換算
public class BLBase {

	private static boolean doneInit;
	// 緯度方向の1度あたりの距離
	private static double distPerDegreeB;
	// 経度方向の1度あたりの距離
	private static double distPerDegreeL;	
	/**
	 * One shared parser/formatter is used by all string methods, so they must not run
	 * concurrently.
	 */
	private static Degree workDegree =
		 new Degree();		//utility
	
	
	//	どれかの点で代表させることになる
	public static final void initialize(double degreeB){
		if(doneInit){
			return;
		}
			//	位置の緯度値から計算する
		distPerDegreeB =
			BLPoint.getArcLengthB(degreeB) * 3600.0;
			//	位置の緯度値から計算する
		distPerDegreeL =
			BLPoint.getArcLengthL(degreeB) * 3600.0;
		doneInit = true;
	}
	//	準備確認
	public static final boolean isAvailable(){
		return doneInit;
	}

	//	経度値から座標値
	public static final double getCoordX(
					double degreeL){
		// An out-of-range value is only logged; the conversion still runs.
		if(degreeL < 90.0){
			Chk.wrt("BLBase::getCoordX degreeL="
				+ degreeL);
		}
		return distPerDegreeL * degreeL;
	}

	//	緯度値から座標値
	public static final double getCoordY(
					double degreeB){
		if(degreeB > 90.0){
			Chk.wrt("BLBase::getCoordX degreeL="
				+ degreeB);
		}
		return distPerDegreeB * degreeB;
	}

	//	文字列フォーマットの経度値を読み込む
	public static final double getCoordX(String degree)
								throws NumberFormatException{
		if(!workDegree.parseFormatString(degree)){
			throw new NumberFormatException();
		}
		// Seconds are divided by 3600 to give degrees before scaling.
		double degreeL = workDegree.getValueSecond()/3600.0;
		return distPerDegreeL * degreeL;
	}

	//	文字列フォーマットの緯度値を読み込む
	public static final double getCoordY(String degree)
								throws NumberFormatException{
		if(!workDegree.parseFormatString(degree)){
			throw new NumberFormatException();
		}
		double degreeB = workDegree.getValueSecond()/3600.0;
		return distPerDegreeB * degreeB;
	}
	
	//	座標値から緯度値
	public static final double getDegreeB(double y){
		return  y / distPerDegreeB;
	}
	//	座標値から経度値
	public static final double getDegreeL(double x){
		return  x / distPerDegreeL;
	}

	//					座標値
	//	緯度文字列 秒
	public static final String getFormatStringB(double y){
		// Coordinate becomes degrees, then seconds, for the shared formatter.
		double degreeB = y / distPerDegreeB;
		workDegree.setValue(degreeB*3600.0);
		return workDegree.getFormatString();
	}
	//					座標値
	//		経度文字列 秒
	public static final String getFormatStringL(double x){
		double degreeL = x / distPerDegreeL;
		workDegree.setValue(degreeL*3600.0);
		return workDegree.getFormatString();
	}
}
