/*
 * Accumulates doubles in a list of boxed values and derives arrays, the median and a mode from
 * them. The mode is found by rounding each value to a multiple of pitch, counting bucket
 * occurrences with CounterInt and picking the most frequent bucket via SetIntIntUtil.
 */
package ixdefen.util;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayDouble {
	private ArrayList arrayList = new ArrayList();
	public boolean isEmpty(){
		return arrayList.isEmpty();
	}
	public int size(){
		return arrayList.size();
	}
	//	数値を追加する
	public void addValue(double p){
		Double d = new Double(p);
		arrayList.add(d);
	}
	//	データ値の列を作成して返す
	public double[] getValueRow(){
		if(arrayList.isEmpty()){
			return null;
		}
		int n = arrayList.size();//要素数
		Object[] doubleArray = arrayList.toArray();
		double[] valueRow = new double[n];
		for(int ix=0;ix<n;ix++){
			valueRow[ix] = ((Double)doubleArray[ix]).doubleValue();
		}
		return valueRow;
	}
	//	ソートしたデータ値の列を作成して返す
	public double[] getValueSort(){
		double[] row = getValueRow();
		Arrays.sort(row);
		return row;
	}
	//	中央値を返す
	public double getMedian(){
		if(arrayList.isEmpty()){
			Chk.wrt("ArrayDouble::getMedian arrayList is empty");
			return 0.0;
		}
		int size = arrayList.size();//要素数
		// One or two values are handled without sorting, since the mean of two needs no order.
		if(size==1){
			return ((Double)arrayList.get(0)).doubleValue();
		}
		else if(size==2){
			Double d0=((Double)arrayList.get(0));
			Double d1=((Double)arrayList.get(1));
			return (d0 + d1)/2.0;
		}
		double[] valueSort = getValueSort();
		// Odd size takes the middle sorted value; even size averages the two middle ones. For
		// example, [1, 3, 7, 9] gives (3 + 7) / 2 = 5.
		if(size%2 == 1){
			//	要素数が奇数
			return valueSort[size/2];
		}else{
			return (valueSort[size/2-1] + valueSort[size/2])/2.0;
		}
	}
	//	最頻値を返す
	public ModeValue getMode(double pitch){
		// pitch で丸めた31bit未満の数
		if(pitch <= 0.0){
			ErrorLog.println("ArrayDouble::getMode"
					+ " error pitch = " + pitch);
			return null; 
		}
		if(arrayList.isEmpty()){
			Chk.wrt("ArrayDouble::getMode arrayList is empty");
			return null;
		}else if(arrayList.size()==1){
			Double d0 = (Double)arrayList.get(0);
			return new ModeValue(d0.doubleValue(),1);
		}
		double[] valueSort = getValueSort();// ソート済みデータ値
		int[] intRow = new int[valueSort.length];
		for(int ix=0;ix<valueSort.length;ix++){
			// 整数に圧縮 四捨五入して31bit未満
			intRow[ix] = (int)(valueSort[ix]/pitch + 0.5);
		}
		CounterInt counterInt = new CounterInt();
		for(int ix=0;ix<intRow.length;ix++){
			counterInt.increment(intRow[ix]);
		}
		ModeValue pvp = 
			SetIntIntUtil.getMode(counterInt.getSetIntInt());
		if(pvp != null){
			// Converts the winning bucket back into value units.
			pvp.multiplyPitch(pitch);// 戻す
			return pvp;
		}else{
			return null;
		}
	}
}
