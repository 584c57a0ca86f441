/*
 * Records one scan span of LAS points by GPS time. It holds a start time fixed at construction, an
 * end time that only moves forward, its position in the sequence, a point count and a bounding box
 * grown point by point. Instances sort by start time through compareTo.
 */
package ixdefen.file.las;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;

/** GPS時刻によるスキャン単位を示す。
 */
public class LASGpsTime implements Comparable
{	
	private final double gpsTimeInit; // ＧＰＳ時刻の最小値
	private double gpsTimeTerm; // ＧＰＳ時刻の最大値
	private int index; // GPS時刻集合での順番
	private int countPoint = 0;
	private Rect3d rect3dLas = new Rect3d();
	
	
	/** コンストラクタ
	 * @param index_
	 * @param gpsTimeInit_
	 */
	public LASGpsTime(int index_, double gpsTimeInit_)
	{ 
		index       = index_;
		gpsTimeInit = gpsTimeInit_;
		// A new span has zero length: the end equals the start until setGpsTimeLast raises it.
		gpsTimeTerm = gpsTimeInit;
	}
	
	
	/** スキャンの終了時刻に更新する。
	 * @param gpsTimeArg
	 */
	public void setGpsTimeLast(double gpsTimeArg)
	{
		// Only a later time extends the span. An earlier time is logged and ignored, and an equal
		// time is ignored silently.
		if(gpsTimeArg>gpsTimeTerm)
		{
			gpsTimeTerm = gpsTimeArg;
		}
		else if(gpsTimeArg != gpsTimeTerm)
		{
			Chk.wrt("LASGpsTime::setGpsTimeLast gpsTimeArg="+gpsTimeArg+" is less than gpsTimeTerm="+gpsTimeTerm);
		}
	}
	
	/** スキャン中点数をカウントアップする。
	 */
	public void incrementCountPoint()
	{
		countPoint++;
	}
	
	
	public int getIndex()
	{
		return index;
	}
	
	public double getGpsTimeInit()
	{
		return gpsTimeInit;
	}
	
	public double getGpsTimeTerm()
	{
		return gpsTimeTerm;
	}
	
	public int getCountPoint()
	{
		return countPoint;
	}
	
	public void expandRect3dLas(LASPoint pointArg)
	{
		rect3dLas.expand(pointArg);
	}
	
	public Rect3d getRect3dLas()
	{
		return rect3dLas;
	}
	
	
	/** GPS開始時刻を比較し古い順に並べる。
	 */
	@Override
	public int compareTo(Object obj)
	{
		// The cast throws ClassCastException for any other type. Spans with equal start times
		// compare as 0 whatever their index.
		LASGpsTime  gpsTime = (LASGpsTime)obj;
		
		if(gpsTimeInit < gpsTime.gpsTimeInit)
		{
			return -1;
		}
		
		if(gpsTimeInit > gpsTime.gpsTimeInit)
		{
			return 1;
		}
			
		return 0;
	}

} // class LASGpsTime
