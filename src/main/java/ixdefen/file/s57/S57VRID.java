/*
 * Parses an 8-byte vector record ID field. Byte 0 is the record name, one of 110, 120, 130 or 140.
 * Bytes 1 to 4 hold the record number, read little-endian. The two getters expose these values
 * after construction; a rejected field leaves both at 0, the same value as VRID_NO.
 */
package ixdefen.file.s57;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/**Vector Record ID(EXCHANGE)
 * 交換セットの中のベクトル記録IDのクラス
 */
public class S57VRID extends S57Object
{
	/** 記録名(START,NULL）値 */
	static final int VRID_NO = 0;
	/** 記録名(110=ベクトル記録ID (隔離点)) */
	static final int VRID_VI = 110;
	/** 記録名(120=ベクトル記録ID (一本鎖))*/
	static final int VRID_VC = 120;
	/** 記録名(130=ベクトル記録ID (多数点及び物標記述点別の複合点))*/
	static final int VRID_VE = 130;
	/** 記録名(140=ベクトル記録ID (面(外部境界線表現の面)) */
	static final int VRID_VF =140;

	/** 記録名(110,120,130,140(隔離点、一本鎖、多数点及び物標記述点別の複合点、面(外部境界線表現の面) */
	private int recordName;
	/** 記録番号(1,2,3・・・・・最大表現域） */
	private int recordNumber;

	/** フィールドデータ0（システム予約）を処理して、データを設定する。
	 * @param name フィールド名(VRID）
	 * @param data フィールドデータ
	 */
	public S57VRID(String name, byte[] data)
	{
		super(name, data);

		// Any length other than 8 is logged and the constructor returns, so recordName and
		// recordNumber keep their default 0.
		if(data.length != 8)
		{
			ErrorLog.println("S57VRID::S57VRID fieldRecord length="+data.length);
			return;
		}
		
		// Byte 0 is read unsigned. A value outside the four constants is logged and leaves
		// recordName at 0, yet the record number below is still read.
		switch(Util.getUnsignedInt(data[0]))
		{
		case VRID_VI:
			recordName=VRID_VI;
			break;
		case VRID_VC:
			recordName=VRID_VC;
			break;
		case VRID_VE:
			recordName=VRID_VE;
			break;
		case VRID_VF:
			recordName=VRID_VF;
			Chk.wrt("S57VRID::S57VRID find face");
			break;
		default:
			ErrorLog.println("S57VRID::S57VRID unknown record name "+Util.getUnsignedInt(data[0]));
			break;
		}
		// The record number occupies bytes 1 to 4. Bytes 5 and 6 are read next, and byte 7 is not
		// read.
		recordNumber=Util.readLittleEndianInt(data, 1);

		// 記録版を読む（値は使わない）
		Util.readLittleEndianShort(data, 5);
	}
	
	/**  戻り値：記録名
	 * @return 記録名
	 */
	int getRecordName()
	{
		return recordName;
	}

	/**    戻り値：記録番号
	 * @return 記録番号
	 */
	int getRecordNumber()
	{
		return recordNumber;
	}
}
