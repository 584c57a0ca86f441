/*
 * Holds one process-wide world offset vector. Once set, later calls without the override flag are
 * logged and ignored. getCommonOffset logs a null read and hands out the stored Vector3d itself,
 * so a caller that changes it changes it for every user. isValid reports whether it has been set.
 */
package ixdefen.util;

import org.jogamp.vecmath.Vector3d;

public class Offset {
	private static Vector3d worldOffset=null;
	
	public final static  void setCommonOffset(double x, double y, double z, boolean flag_override){
		if( worldOffset!=null){
			if(!flag_override){
				ErrorLog.println("Offset::setCommonOffset already");
				return;
			}
		}
		worldOffset = new Vector3d(x,y,z);
	}
	public final static Vector3d getCommonOffset(){
		if( worldOffset==null){
			ErrorLog.println("Offset::getCommonOffset null");
		}
		return worldOffset;
	}
	public final static boolean isValid(){
		if( worldOffset==null){
			return false;
		}else{
			return true;
		}
	}
}
