/*
 * Pairs a distance from the centre with a left and a right cross width, and orders instances by
 * that distance so they can be sorted along the section line. Each side's width is set on its own
 * through a boolean selector, and negative values are logged and ignored.
 */
package ixdefen.main.section;

import ixdefen.util.ErrorLog;

/**
 * 堰堤断面測線の堰堤横断幅を示すヘルパークラスをなす。
 * 
 *
 */
public class SectionCrossWidth
	implements Comparable, Cloneable
{
	
	/**
	 * Zero also serves as the unset marker, so a side set to zero reads the same as one never set.
	 */
	static final double UNDEF_WIDTH = 0.0;
	
	private int    distance;	// 中央からの距離
	private double widthL;		// 左幅 or UNDEF_WIDTH
	private double widthR;		// 右幅 or UNDEF_WIDTH
	
	/**
	 * 等距離の左右の横断幅値を紐付ける
	 * @param distance 中央からの距離
	 * @param widthL 左幅
	 * @param widthR 右幅
	 */
	public SectionCrossWidth(int distance, double widthL, double widthR)
	{
		this.distance = distance;
		this.widthL = widthL;
		this.widthR = widthR;
	}
	
	public SectionCrossWidth(int distance)
	{
		this.distance = distance;
		this.widthL = UNDEF_WIDTH;
		this.widthR = UNDEF_WIDTH;
	}
	
	public Object clone()
	{
		try
		{
			SectionCrossWidth cw =((SectionCrossWidth)super.clone());
			// プリミティブのみだから手動コピー
			cw.distance = this.distance;
			cw.widthL = this.widthL;
			cw.widthR = this.widthR;
			return cw;
		}
		catch(CloneNotSupportedException e)
		{
			//Cloneable実装なので発生しない
			throw new InternalError();
		}
	}
	
	int getDistance()
	{
		return distance;
	}
	
	double getWidth(boolean left)
	{
		if(left) return widthL;
		else return widthR;
	}
	
	void setWidth(boolean left ,double w)
	{
		// A negative width is rejected: the error is logged and the old value on that side is
		// kept.
		if(w < 0)
		{
			ErrorLog.println("SectionCrossWidth::setWidthL value="+w);
			return;
		}
		if(left) widthL = w;
		else widthR = w ;
	}


	/**
	 * Comparableインターフェース実装
	 * distance同士を比較
	 */
    public int compareTo(Object o)
    {
    	SectionCrossWidth cw = (SectionCrossWidth)o;
    	
    	// The sign of the difference gives the order, e.g. distance 3 against 5 yields -2, so 3
    	// sorts first.
    	return this.distance - cw.distance;
    }
}
