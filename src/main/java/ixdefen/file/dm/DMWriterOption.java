/*
 * Holds mutable writer flags, all false by default, and a public per-class-code counter with
 * indices 0 to 9999 that can be reset and reported.
 */
package ixdefen.file.dm;

import ixdefen.util.Reportable;

/** 
 * DMデータを書き出す際のオプション
 * 
 */
public class DMWriterOption {
	
	/** 地域分類コードをスペースとするか */
	public boolean isRegionClassificationSpace = false ;
	
	/** 情報分類コードをスペースとするか */
	public boolean isInformationClassificationSpace = false ;
	
	/** 座標を3次元レコードで出力するか */
	public boolean isCoordinate3DRecord = false ;
	
	/** 注記属性値をゼロとするか */
	public boolean isAnnotationAttributeValueIsZero = false ;
	
	/** 3次元ポリラインを3次元レコードで出力するか */
	public boolean is3DPolyline3DRecord = false ;
	
	/** 各分類コードの数をカウントする配列 */
	public int[] classCodeCounter = new int[ 10000 ];
	
	/** GR3の認識番号がGR2と同じ場合true */
	public boolean is_group3_recog_number_same_to_group2 = false ;
	
	/** カウンタを０にする */
	public void resetClassCodeCounter(){
		for( int cx = 0 ; cx < classCodeCounter.length ; cx ++ ){
			classCodeCounter[ cx ] = 0 ;
		}
		return ;
	}
	
	/** 要素カウント値を報告する */
	public void reportClassCodeCounter(
			String unitWord,
			Reportable reportable ){
		for( int cx = 0 ; cx < classCodeCounter.length ; cx ++ ){
			// Only codes with a positive count are reported, in ascending code order; reportable
			// must be non-null once any count is positive.
			if( classCodeCounter[ cx ] <= 0 ){
				continue ;
			}
			reportable.report(
					Reportable.REPORT,
					" 分類コード="+ cx +
					" " + DMInfo.getCodeName( cx, true, true ) +
					" "+ unitWord+ "=" + classCodeCounter [cx] );
		} 
		return ;
	}
	
}
