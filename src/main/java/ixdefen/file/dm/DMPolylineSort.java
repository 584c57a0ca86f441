/*
 * Reorders a DMPolyline array by absolute 2D area, smallest first, using a private wrapper that
 * computes each area once before Arrays.sort runs.
 */
package ixdefen.file.dm;

import java.util.Arrays;

import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/*********************************************************************************
DMPolylineの配列を並べ替える
*********************************************************************************/
public class DMPolylineSort{
/**********************************************************************************
面積が小さい順にソートする
**********************************************************************************/
public static DMPolyline[] sortFromSmallArea(DMPolyline[] dmPolyline0){
	Chk.wrt("DMPolylineSort::sortFromSmallArea dmPolyline0.length = "
		+ Fmt.insertComma(dmPolyline0 == null ? 0 : dmPolyline0.length));
	// Null or empty input gives null, and a single element returns the same array; otherwise a new
	// array is returned and the input keeps its order.
	if(dmPolyline0 == null  || dmPolyline0.length == 0)
		return null;
	if(dmPolyline0.length == 1)
		return dmPolyline0;
	DataSetFromSmallArea[] dataset = new DataSetFromSmallArea[dmPolyline0.length];
	for(int i = 0; i < dmPolyline0.length; ++i)
		dataset[i] = 
			new DataSetFromSmallArea(dmPolyline0[i]);
	Arrays.sort(dataset);
	DMPolyline[] returnObj = new DMPolyline[dmPolyline0.length];
	for(int i = 0; i < returnObj.length; ++i)
		returnObj[i] = dataset[i].dmPolyline;
	return returnObj;
}

/**
 * The absolute area is used, so polylines of either orientation sort by size alone; equal areas
 * compare as 0 and, because Arrays.sort on objects is stable, keep their input order.
 */
private static class DataSetFromSmallArea implements Comparable{
	DMPolyline dmPolyline;
	private double area;
	DataSetFromSmallArea(DMPolyline dmPolyline){
		this.dmPolyline = dmPolyline;
		area = Math.abs(dmPolyline.getArea2D());
	}
	public int compareTo(Object obj){
		DataSetFromSmallArea that = (DataSetFromSmallArea)obj;
		if(this.area < that.area)
			return -1;
		if(this.area > that.area)
			return 1;
		return 0;
	}
}
}
