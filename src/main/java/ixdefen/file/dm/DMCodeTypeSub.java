/*
 * Keeps, for one class code at one scale, the (figure kind, record type) pairs read from the
 * definition file and answers whether any pair, or a given pair, exists. The two arrays are
 * parallel and stay null until the first addData, which every check treats as no data.
 */
package ixdefen.file.dm;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/*
 * 地図_第6項目定義ファイルメンバ	DMCodeTypeMainのサブクラス
 */

class DMCodeTypeSub {
	private int mapLevel;
	private int classCode ;
	private int[] figureKind = null;
	private int[] recordType = null;
	/**
	 * A scale or code outside the expected values is only logged, and the object is still built.
	 */
	public DMCodeTypeSub(int maplevel,int classCode) {
		this.mapLevel=maplevel;
		this.classCode = classCode;
		switch(maplevel){
		case 500:
		case 1000:
		case 2500:
		case 5000:
			break;
		default:
			ErrorLog.println("DMCodeTypeSub::DMCodeTypeSub mapLevel="+maplevel);
		}
		if(classCode<0 || 9999<classCode){
			ErrorLog.println("DMCodeTypeSub::DMCodeTypeSub classCode="+classCode);
		}
	}
	/*
	 * 設定
	 */
	void addData(int figureKindSet, int recordTypeSet){
		// Each call grows both arrays by one and writes the pair at the end, so duplicates are
		// kept and index i of one array always pairs with index i of the other.
		if(figureKind==null){
			figureKind = new int[1];
			recordType = new int[1];
		}else{
			int[] figureKindLast = new int[figureKind.length+1];
			int[] recordTypeLast = new int[recordType.length+1];
			System.arraycopy(figureKind,0,figureKindLast,0,figureKind.length);
			System.arraycopy(recordType,0,recordTypeLast,0,recordType.length);
			figureKind = figureKindLast;
			recordType= recordTypeLast;
		}
		figureKind[figureKind.length-1] = figureKindSet;
		recordType[recordType.length-1] = recordTypeSet;
	}
	/*
	 * 成否点検
	 * 
	 * ○	データが設定されている場合
	 * ×	データが設定されていない場合
	 * 
	 */
	int getMatch() {
		if(figureKind==null){
			return DMCodeTypeStatic.MATCH_FAIL;
		}else{
			return DMCodeTypeStatic.MATCH_OK;
		}
	}
	/*
	 * 成否点検
	 * 
	 * ○	図形区分、データタイプの値が一致するデータが存在する場合
	 * ×	それ以外
	 * 
	 */
	int getMatch(int fkind,int rtype) {
		if(figureKind==null){
			return DMCodeTypeStatic.MATCH_FAIL;
		}else{
			for(int index=0;index<figureKind.length;index++){
				if(fkind==figureKind[index] && rtype==recordType[index]){
					return DMCodeTypeStatic.MATCH_OK;
				}
			}
			return DMCodeTypeStatic.MATCH_FAIL;
		}
	}
	/*
	 * データタイプ面(1)が存在しない場合falseを返す。
	 */
	boolean isPossibleE1(int recordType){
		// Scans the stored record types and returns true at the first one equal to 1.
		if(this.recordType == null){
			Chk.wrt("DMCodeTypeSub::isPossibleE1 no difinition");
			return false;
		}else{
			for(int index=0;index<this.recordType.length;index++){
				if(this.recordType[index] == 1){
					return true;
				}
			}
			return false;
		}
	}
}
