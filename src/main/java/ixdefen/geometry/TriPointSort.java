/*
 * Orders TriPoint arrays by 3D area, either largest first or smallest first. Each triangle is
 * wrapped together with its area, which is computed only once. The wrappers are sorted with
 * Arrays.sort, and the triangles are copied out into a new array, leaving the input untouched.
 */
package ixdefen.geometry;

import java.util.Arrays;

//
//TriPoint ソートクラス
//

public class TriPointSort {

	public static TriPoint[] sortFromLargeArea3D(TriPoint[] triPoint0){

		// Null or empty input gives null; a single triangle returns the input array itself, not a
		// copy.
		if(triPoint0 == null || triPoint0.length == 0){
			return null;
		}
		
		if(triPoint0.length == 1){
			return triPoint0;
		}
		
		DataSetFromLargeArea3D[] data = new DataSetFromLargeArea3D[triPoint0.length];
		for(int ii=0; ii < data.length; ii++){
			data[ii] = new DataSetFromLargeArea3D(triPoint0[ii]);
		}
		
		// Arrays.sort on objects is stable, so triangles of equal area keep their input order.
		Arrays.sort(data);
		
		TriPoint[] retTriPoint = new TriPoint[triPoint0.length];
		for(int ii=0; ii < retTriPoint.length; ii++){
			retTriPoint[ii] = data[ii].triPoint;
		}
		
		return retTriPoint;
	}
	
	public static TriPoint[] sortFromSmallArea3D(TriPoint[] triPoint0){

		if(triPoint0 == null || triPoint0.length == 0){
			return null;
		}
		
		if(triPoint0.length == 1){
			return triPoint0;
		}
		
		DataSetFromSmallArea3D[] data = new DataSetFromSmallArea3D[triPoint0.length];
		for(int ii=0; ii < data.length; ii++){
			data[ii] = new DataSetFromSmallArea3D(triPoint0[ii]);
		}
		
		Arrays.sort(data);
		
		TriPoint[] retTriPoint = new TriPoint[triPoint0.length];
		for(int ii=0; ii < retTriPoint.length; ii++){
			retTriPoint[ii] = data[ii].triPoint;
		}
		
		return retTriPoint;
	}
	
	//小さな面積から並び替え
	private static class DataSetFromSmallArea3D implements Comparable{
		
		TriPoint triPoint;
		private double area3D;
		
		DataSetFromSmallArea3D(TriPoint triPoint0){
			triPoint = triPoint0;
			area3D = triPoint0.getArea3D();
		}
		
		@Override
		public int compareTo(Object o) {
			DataSetFromSmallArea3D data = (DataSetFromSmallArea3D)o;
			if(area3D < data.area3D){
				return -1;
			}else if(area3D > data.area3D){
				return 1;
			}else{
				return 0;
			}
		}
	}
	
	//大きな面積から並び替え
	private static class DataSetFromLargeArea3D implements Comparable{
		
		TriPoint triPoint;
		private double area3D;
		
		DataSetFromLargeArea3D(TriPoint triPoint0){
			triPoint = triPoint0;
			area3D = triPoint0.getArea3D();
		}
		
		@Override
		public int compareTo(Object o) {
			// The signs are reversed from DataSetFromSmallArea3D so that a larger area sorts
			// earlier; comparing an area of 5 with an area of 2 gives -1.
			DataSetFromLargeArea3D data = (DataSetFromLargeArea3D)o;
			if(area3D > data.area3D){
				return -1;
			}else if(area3D < data.area3D){
				return 1;
			}else{
				return 0;
			}
		}
	}
}
