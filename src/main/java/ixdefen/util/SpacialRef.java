/*
 * Holds a spatial reference made of a coordinate system type, a system number in 1–19 and a
 * geodetic-datum flag. The validating setters log a rejected value and keep the old one. A
 * field-by-field clone and a static lookup from a datum year to its lowercase name complete the
 * class.
 */
package ixdefen.util;

/**
 * 空間参照情報
 * システム種別、座標系の識別番号、測地系の年号の３項目からできている
 */
public class SpacialRef implements Cloneable {

	public final static int SYSTEM_TYPE_NONE = 0;
	public final static int SYSTEM_TYPE_XY = 1;
	public final static int SYSTEM_TYPE_BL = 2;
	public final static int SYSTEM_TYPE_EN = 3;

	public final static int SYSTEM_NUMBER_MIN = 1;
	public final static int SYSTEM_NUMBER_MAX = 19;

	public final static int JGD_YEAR_2000 = 2000;
	public final static int JGD_YEAR_2011 = 2011;
	public final static int JGD_YEAR_2024 = 2024;
	
	/**
	 * Starts at SYSTEM_TYPE_NONE, which setSystemType does not accept, so NONE cannot be restored
	 * once a type has been set.
	 */
	private int		systemType = 0;		    //	座標系の種別
	/**
	 * Stays zero, outside the valid range, until setSystemNumber succeeds.
	 */
	private int		systemNumber;			  //	座標系の識別番号
	private boolean jgd20xx;			  //	測地系の年号を示す。
	
	@Override
	public Object clone() {
		try {
			SpacialRef cloned = (SpacialRef)super.clone();
		
			//	全てのプリミティブ型のコピー
			cloned.systemType = this.systemType;
			cloned.systemNumber = this.systemNumber;
			cloned.jgd20xx = this.jgd20xx;
		
			return cloned;
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, because the class implements Cloneable.
			throw new InternalError();
		}
	}
	
	/**
	 * @param inValue
	 */
	public final void setSystemType(final int inValue) {
		switch (inValue){
		case SpacialRef.SYSTEM_TYPE_XY:
		case SpacialRef.SYSTEM_TYPE_BL:
		case SpacialRef.SYSTEM_TYPE_EN:
			this.systemType = inValue;
			break;
		default:
			ErrorLog.println("SpacialRef::setSystemType value=" + inValue);
		}
	}
	
	public final int getSystemType(){ return this.systemType; }
	
	public final int getSystemNumber(){ return this.systemNumber; }

	/**
	 * 座標系番号をセットする。
	 * @param value 座標系番号をセットする。
	 */
	public final void setSystemNumber(final int value){
		// Both bounds are inclusive: 1 and 19 are stored, while 0 and 20 are logged and ignored.
		if (SpacialRef.SYSTEM_NUMBER_MIN <= value && value <= SpacialRef.SYSTEM_NUMBER_MAX){
			this.systemNumber = value;
		}
		else {
			ErrorLog.println("SpacialRef::setSystemNumber value=" + value);
		}
	}
	
	/**
	 * 測地系の年号を示す。
	 * @return 測地系の年号を示す。
	 */
	public final boolean isJGD20xx(){
		return this.jgd20xx;
	}
	
	/**
	 * 測地系の年号を示す。
	 * @param value 測地系の年号を示す。
	 */
	public final void setJGD20xx(final boolean value){
		this.jgd20xx = value;
	}
	
	public static final String getJdgXxxx(int inValue) {
		switch(inValue){
		case SpacialRef.JGD_YEAR_2000:
			return "jgd2000";
		case SpacialRef.JGD_YEAR_2011:
			return "jgd2011";
		case SpacialRef.JGD_YEAR_2024:
			return "jgd2024";
		// Any other year is logged and falls back to "jgd2011".
		default:
			ErrorLog.println("SpacialRef::getJdgXxxx jgdCode=" + inValue);
			return "jgd2011";
		}
	}
}
