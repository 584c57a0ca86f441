/*
 * Wraps a LASPoint picked at a mouse position as pick info that always reports itself as 3D, and
 * builds a one-line label from the point's X, Y and Z, ignoring the three userDat arguments.
 */
package ixdefen.file.las;

import ixdefen.util.PickInfo;

public class LASInfo extends PickInfo{
	public LASInfo(double mouseupX,double mouseupY,double z,LASPoint pointObj){
		super(mouseupX,mouseupY,z,pointObj,false);
	}
	
	public String getMessage(double userDat,double userDat2,double userDat3){
		LASPoint pointObj = (LASPoint)source;
		
		StringBuffer sb = new StringBuffer("LAS\u306e\u30dd\u30a4\u30f3\u30c8");
		sb.append("\u3000\u6570\u5b66X="+pointObj.getX());
		sb.append("\u3000\u6570\u5b66Y="+pointObj.getY());
		sb.append("\u3000\u6a19\u9ad8="+pointObj.getZ());
		
		return sb.toString();
	}
	
	public boolean is3D(){
		return true;
	}
}
