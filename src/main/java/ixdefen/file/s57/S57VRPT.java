/*
 * Decodes a field of repeated 9-byte vector pointers into six parallel arrays, with one slot per
 * pointer. getPoints2D works only on a field of exactly two pointers. It resolves each pointer
 * through S57Search to a record that must yield one point. It then places those end points around
 * a supplied centre line, in the order that TOPI gives. checkWrite dumps the decoded arrays for
 * debugging.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/**Vector Record Pointer
 * ベクトル記録ポインタのクラス
 * 9バイトの要素の反復で定義される。
 * <BR> RCNM　　　　　１字２進整数
 * <BR> RCID　　　　４字２進整数
 * <BR> ORNT　　　　　１字２進数
 * <BR> USAG　　　　　１字２進数
 * <BR> TOPI　　　　　１字２進数
 * <BR> MASK　　　　　１字２進数
 */

public class S57VRPT extends S57Object
{
	/** ベクトル記録名 = NULL (隔離点) */
	private static final int RCNM_NULL =255;
	/** TOPI値　beginning of spatial object */
	private static final int TOPI_BEGINNING=1;
	/** TOPI値 end of spatial object */
	private static final int TOPI_END=2;

	/** 以下のデータはループ内の変数で同じ長さなので、配列にする。*/
	private int[] rcnm;//RCNM　１字２進数
	/**
	 * All six arrays share one length, so index i across them describes the same pointer i.
	 */
	private int[] rcid;//RCID　４字２進整数
	private int[] ornt;//ORNT　１字２進数　
	private int[] usag;//USAG　１字２進数　
	private int[] topi;//TOPI　１字２進数　
	private int[] mask;//MASK　１字２進数　

	/** S57VRPTのコンストラクタ
	 * @param fieldName  フィールド名
	 * @param fieldRecord フィールドレコードデータ
	 */
	public S57VRPT(String fieldName, byte[] fieldRecord)
	{
		super(fieldName, fieldRecord);

		// Each pointer takes 9 bytes. A length not divisible by 9 returns here and leaves every
		// array empty.
		if(fieldRecord.length % 9 != 0)
		{
			ErrorLog.println("S57VRPT::S57VRPT fieldRecord length="+fieldRecord.length);
			// All six fields share one empty array here, so getPoints2D later sees a length of 0
			// and returns null.
			rcnm = rcid = ornt = usag = topi = mask = new int[0];
			return;
		}
		
		int len=fieldRecord.length/9;
		rcnm = new int[len]; 
		rcid = new int[len];
		ornt = new int[len];
		usag = new int[len];
		topi = new int[len];
		mask = new int[len];
		// Entry i starts at offset 9*i. Byte 0 is RCNM, bytes 1 to 4 are RCID little-endian, and
		// bytes 5 to 8 are ORNT, USAG, TOPI and MASK, each read unsigned. For an 18-byte field,
		// the second entry starts at offset 9.
		for(int i=0, offset=0;  i<len; i++, offset+=9)
		{
			rcnm[i]=Util.getUnsignedInt(fieldRecord[offset]);
			rcid[i]=Util.readLittleEndianInt(fieldRecord, offset+1);
			ornt[i]=Util.getUnsignedInt(fieldRecord[offset+5]);
			usag[i]=Util.getUnsignedInt(fieldRecord[offset+6]);
			topi[i]=Util.getUnsignedInt(fieldRecord[offset+7]);
			mask[i]=Util.getUnsignedInt(fieldRecord[offset+8]);
		}
	}

	/** 2 D端点を持つ弧からの点配列を返す。
	 * @param search 関連記録を検索するためのS57Search
	 * @param maxExtent 座標変換範囲
	 * @param centerLine 端点の間に挟む点配列
	 * @return　点配列
	 */
	S57Point2d[] getPoints2D(S57Search search, long maxExtent, S57Point2d[] centerLine)
	{
		int len=rcnm.length;
		// Only exactly two pointers, one per end, are handled; any other count, including 0 after
		// a bad length, returns null.
		if(len != 2)
		{
			Chk.wrt("S57VRPT::getPoints2D length="+len); 
			return null;
		}
		S57Point2d[] point0=null;
		S57Point2d[] point1=null;
		// An RCNM of 255 marks an absent end, which is skipped and leaves point0 null. Otherwise
		// the referenced record must exist and resolve to exactly one point, or the whole call
		// returns null.
		if(rcnm[0] != RCNM_NULL)
		{
			S57Record record=search.getVectorRecord(rcnm[0],rcid[0]);
			if(record==null)
			{
				Chk.wrt("S57VRPT::getPoints2D null record0"); 
				return null;
			}
			point0=record.getPoints2D(search, maxExtent);
			if(point0==null)
			{
				Chk.wrt("S57VRPT::getPoints2D null point0"); 
				return null;
			}
			if(point0.length !=1)
			{
				Chk.wrt("S57VRPT::getPoints2D point0 length="+point0.length); 
				return null;
			}
		}
		// The second end follows the same rules and fills point1.
		if(rcnm[1] != RCNM_NULL)
		{
			S57Record record=search.getVectorRecord(rcnm[1],rcid[1]);
			if(record==null)
			{
				Chk.wrt("S57VRPT::getPoints2D null record1 rcmn="+rcnm[1]+" rcid="+rcid[1]+" ornt="+ornt[1]+" usag="+usag[1]+" topi="+topi[1]+" mask="+mask[1]);
				return null;
			}
			point1=record.getPoints2D(search,maxExtent);
			if(point1==null)
			{
				Chk.wrt("S57VRPT::getPoints2D null point1"); 
				return null;
			}
			if(point1.length != 1)
			{
				Chk.wrt("S57VRPT::getPoints2D point1 length="+point1.length); 
				return null;
			}
		}

		// With both ends present, the end whose TOPI is 1 goes first and the end whose TOPI is 2
		// goes last. For example, topi {2,1} gives point1, centerLine, point0. Any other pair
		// returns null.
		if(point0 != null && point1 != null)
		{
			if(topi[0] == TOPI_BEGINNING && topi[1] == TOPI_END)
				return S57Point2d.concatenateDeep(point0, centerLine, point1);
			else if(topi[0] == TOPI_END  && topi[1] == TOPI_BEGINNING)
				return S57Point2d.concatenateDeep(point1, centerLine, point0);
			else
			{
				Chk.wrt("S57VRPT::getPoints2D topi[0]="+topi[0]+" topi[1]="+topi[1]); 
				return null;
			}
		}
		else
		{
			// With only one end present, TOPI decides whether that point is put before or after
			// centerLine. Null is passed in place of the absent end.
			if(point0 != null )
			{
				if(topi[0] == TOPI_BEGINNING )
					return S57Point2d.concatenateDeep(point0, centerLine,null);
				else if(topi[0] == TOPI_END)
					return S57Point2d.concatenateDeep(null, centerLine,point0);
				else
				{
					Chk.wrt("S57VRPT::getPoints2D topi[0]="+topi[0]); 
					return null;
				}
			}
			else
			{
				if(point1 != null )
				{
					if(topi[1] == TOPI_BEGINNING )
						return S57Point2d.concatenateDeep(point1, centerLine,null);
					else if(topi[1] == TOPI_END)
						return S57Point2d.concatenateDeep(null, centerLine,point1);
					else
					{
						Chk.wrt("S57VRPT::getPoints2D topi[1]="+topi[1]); 
						return null;
					}
				}
				// This line is reached only when both RCNM values were 255.
				Chk.wrt("S57VRPT::getPoints2D both point are null"); 
				return null;
			}
		}
	}

	/** ［デバック用］
	 */
	@Override
	void checkWrite()
	{
		// Writes the pointer count, then one tab-indented line per pointer through Chk.wrt.
		int len=rcnm.length;
		Chk.wrt("S57VRPT::checkWrite length="+len); 
		for(int i=0;i<len;i++)
		{
			Chk.wrt("\t"+i+" rcnm="+rcnm[i]+" rcid="+rcid[i]+" ornt="+ornt[i]+" usag="+usag[i]+" topi="+topi[i]+" mask="+mask[i]); 
		}
	}
}
