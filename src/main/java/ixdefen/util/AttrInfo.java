/*
 * Ordered list of AttrSet entries, each with key, value, unit note, show-number flag and editable
 * flag, addressed by index. merge appends another list's entries, report writes each as key=value,
 * and sort reorders them by AttrSet's natural ordering.
 */
package ixdefen.util;

import java.util.ArrayList;
import java.util.Arrays;

//	属性の組(AttrSet)のリスト
//-----------------------------------------
public class AttrInfo{
	private ArrayList arrayList;
	//-----------------------------------------
	public AttrInfo(int initialCapacity){
		// A non-positive capacity is logged and replaced by 10.
		if(initialCapacity<=0){
			ErrorLog.println(
				"AttrInfo::AttrInfo size="+initialCapacity);
			initialCapacity=10;
		}
		arrayList = new ArrayList(initialCapacity);
	}
	//	属性追加
	public final void addAttribute(String key,String value
			,String unit,boolean isShowNumber,boolean isEditable){
		AttrSet attrSet 
			= new AttrSet(key,value,unit,isShowNumber,isEditable);
		arrayList.add(attrSet);
	}
	//	属性数を取得する
	public final int size(){
		return arrayList.size();
	}
	public final void clear(){
		arrayList.clear();
	}
	//	属性のキー値
	public String getAttributeName(int ix){
		// An index outside 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException before
		// the null check.
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){ 
			return null;
		}else{
			return attrSet.getAttributeName();
		}
	}
	//	属性値
	public String getAttributeValue(int ix){
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){ 
			return null;
		}else{
			return attrSet.getAttributeValue();
		}
	}
	//	属性値をセットする
	public void setAttributeValue(int ix,String value){
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){
			ErrorLog.println("AttrInfo::setAttributeValue"
					+" null attrSet index="+ix);
			return;
		}
		attrSet.setAttributeValue(value);
	}
	//	属性の単位メモ
	public String getAttributeNote(int ix){
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){ 
			return null;
		}else{
			return attrSet.getAttributeNote();
		}
	}
	//	属性の単位メモ
	public void setAttributeNote(int ix,String note){
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){
			ErrorLog.println("AttrInfo::setAttributeNote"
					+" null attrSet index="+ix);
			return;
		}
		attrSet.setAttributeNote(note);
	}
	public boolean isShowNumber(int ix){
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){
			return false;
		}else{
			return attrSet.isShowNumber();
		}
	}
	//	属性編集可能フラグ
	public boolean isEditable(int ix){
		AttrSet attrSet = (AttrSet)arrayList.get(ix);
		if(attrSet==null){
			return false;
		}else{
			return attrSet.isEditable();
		}
	}
	//	既存リストに追加 indexは連続する
	public void merge(AttrInfo attrInfo){
		if(attrInfo==null){
			return;
		}
		int n = attrInfo.arrayList.size();
		for(int ix=0;ix<n;ix++){
			// Appends the same AttrSet objects rather than copies, so a value set through either
			// list is seen by both.
			arrayList.add(attrInfo.arrayList.get(ix));
		}
	}
	//	レポートを出力する
	public void report(Reportable report){
		int ix,n;
		n=arrayList.size();
		if(n==0){
			return;
		}
		for(ix=0;ix<n;ix++){
			AttrSet attrSet = (AttrSet)arrayList.get(ix);
			// Writes one REPORT line per entry, in list order.
			report.report(Reportable.REPORT
				,attrSet.getAttributeName() + "=" + attrSet.getAttributeValue());
		}
	}

	// 		ソート
	public void sort(){
		int n = arrayList.size();
		if(n<=1) return;
		Object[] objs = arrayList.toArray();
		// Arrays.sort on objects needs AttrSet to be Comparable, otherwise it throws
		// ClassCastException. The sorted order is then written back into the same list.
		Arrays.sort(objs);
		arrayList.clear();
		for(int ix=0;ix<n;ix++){
			arrayList.add(objs[ix]);
		}
	}
}
