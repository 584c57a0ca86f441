/*
 * Static switches for TIN slope handling: whether the current option key type calls for slope
 * classification, and a shared slope type that starts at 1 and changes only through
 * setTinSlopeType.
 */
package ixdefen.geometry;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class TriPointStatic {

	private static int tinSlopeType = 1;

	//斜面による分類を行うオプションか
	public static final boolean isClassfyForSlope(){

		switch(AppOpt.getOptKeyType()){
		case 4:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 16:
		case 19:
		case 20:
		case 38:
		case 39:
		case 44:
		case 45:
		case 56:
		case 59:
		case 62:
			return true;
		default:
			return false;
		}
	}
	
	//Tin Slope Type 設定
	public static final void setTinSlopeType(int type){
		// Values other than 1 to 6, 8 and 9 are only logged and leave the previous type in place.
		switch(type){
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
			tinSlopeType = type;
			Chk.wrt("TriPoint::setTinSlopeType set type=" + type);
			break;
		default:
			ErrorLog.println("TriPoint::setTinSlopeType type=" + type);
			break;
		}
	}
	
	public static final int getTinSlopeType(){
		return tinSlopeType;
	}
	
}
