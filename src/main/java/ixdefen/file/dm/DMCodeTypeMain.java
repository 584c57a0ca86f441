/*
 * Reads two CSV definition files into lookup tables and answers queries about class codes, map
 * scales, figure kinds and data types. initialize0 loads each file through initialize1 into its
 * own set of arrays: four DMCodeTypeSub tables, for the scales 500, 1000, 2500 and 5000, plus four
 * name tables, all indexed directly by class code. Each accepted row registers its class code
 * under the scales it names and adds its (figure kind, record type) pairs to those entries. Every
 * query picks a set by the oldnew flag (true means the second file), then a table by map level,
 * with 10000 and 25000 using the 5000 table, then indexes it by class code. Queries made before
 * initialize0, or against a file that was not loaded, find only null slots.
 */
package ixdefen.file.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/*
 * 地図_第6項目定義ファイルメンバ
 */

public class DMCodeTypeMain {
	
	/**
	 * Tables for the first file, one per scale, indexed by class code 0..COUNT_CLASS_CODE-1; a
	 * slot stays null until some row names that code and scale.
	 */
	private DMCodeTypeSub[] dmCodeTypeSub0_0500   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	private DMCodeTypeSub[] dmCodeTypeSub0_1000   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	private DMCodeTypeSub[] dmCodeTypeSub0_2500   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	private DMCodeTypeSub[] dmCodeTypeSub0_5000   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	
	/**
	 * Same layout for the second file, reached by queries when oldnew is true.
	 */
	private DMCodeTypeSub[] dmCodeTypeSub1_0500   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	private DMCodeTypeSub[] dmCodeTypeSub1_1000   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	private DMCodeTypeSub[] dmCodeTypeSub1_2500   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	private DMCodeTypeSub[] dmCodeTypeSub1_5000   = new DMCodeTypeSub[DMCodeTypeStatic.COUNT_CLASS_CODE];//分類コード別情報リスト
	/**
	 * Names per file, scale and class code, filled alongside the matching table entry; a later row
	 * with the same code overwrites the earlier name.
	 */
	private final String[]  dmCodeName0_0500 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName0_1000 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName0_2500 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName0_5000 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName1_0500 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName1_1000 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName1_2500 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	private final String[]  dmCodeName1_5000 = new String[DMCodeTypeStatic.COUNT_CLASS_CODE];
	
	/**
	 * Absolute paths of the loaded files, or null when the file was absent, unreadable or had only
	 * a header row.
	 */
	private String fullName0 = null;
	private String fullName1 = null;
	
	/**
	 * Either file may be null; its tables then stay empty, so getMatch returns MATCH_UNDEF and
	 * getCodeName returns null for that set.
	 */
	public void initialize0(File file0,File file1, Reportable reportable) {
		fullName0 = this.initialize1(file0,dmCodeTypeSub0_0500,dmCodeTypeSub0_1000,dmCodeTypeSub0_2500,dmCodeTypeSub0_5000,dmCodeName0_0500,dmCodeName0_1000,dmCodeName0_2500,dmCodeName0_5000,reportable);
		fullName1 = this.initialize1(file1,dmCodeTypeSub1_0500,dmCodeTypeSub1_1000,dmCodeTypeSub1_2500,dmCodeTypeSub1_5000,dmCodeName1_0500,dmCodeName1_1000,dmCodeName1_2500,dmCodeName1_5000,reportable);
	}

	/*
	 * 地図_第6項目定義ファイルを読み込む
	 * 
	 */
	private String initialize1(File f, DMCodeTypeSub[] dmCodeTypeSub0500,
			DMCodeTypeSub[] dmCodeTypeSub1000, 
			DMCodeTypeSub[] dmCodeTypeSub2500, 
			DMCodeTypeSub[] dmCodeTypeSub5000, 
			String[] dmCodeName0_0500,String[] dmCodeName0_1000,String[] dmCodeName0_2500,String[] dmCodeName0_5000,Reportable reportable) {
		// A null file, a failed read or a file with only the header returns null before
		// reportOpen, leaving the passed arrays untouched.
		if(f==null)return null;
		CSVData data = CSVData.readCsvFile(f,EncodingSet.ENCODING_WINDOWS_31J,reportable);
		if(data==null){
			return null;
		}
		int rowCount = data.getRowCount();
		if(rowCount<=1){
			return null;
		}
		
		String fullName = f.getAbsolutePath();
		/*
		項目	属性
		分類コード
		名称
		地図情報レベル
		図形区分
		データタイプ
		備考
		 */
		//項目0	分類コード
		//項目1	名称
		//項目2	地図情報レベル
		//項目3	図形区分
		//項目4	データタイプ
		//項目5	備考
		final int itemCount = 5;
		
		// Scratch slots for the four scales of the current row; both map-level branches below
		// refill or null all four before setData reads them.
		DMCodeTypeSub[] dmCodeTypeSub = new DMCodeTypeSub[4];
		// Row 0 is the header, so data starts at 1; r+1 in the messages is the 1-based line
		// number.
		for(int r=1;r<rowCount;r++){
			// Only five columns are required, so the remark column may be absent.
			if(data.getColumnCount(r)<itemCount)continue;//CSVの項目数が足りない場合は無視
			
			//項目0	分類コード
			final String successiveCode = data.getString(r, 0);
			
			//項目1	名称
			final String name = data.getString(r, 1);
			
			//項目2	地図情報レベル
			final String mapInfoLevel = data.getString(r, 2);
			
			//項目3	図形区分
			final String cf = data.getString(r, 3);
			
			//項目4	データタイプ
			final String dt = data.getString(r, 4);
			
			//項目0	分類コード
			if(successiveCode==null || successiveCode.length()==0){
				// A row with no class code warns only when name, level, figure kind and data type
				// are all present, so rows that are blank in those fields pass silently.
				if(name!=null && name.length()>0 && mapInfoLevel!=null && mapInfoLevel.length()>0 
				 && cf!=null && cf.length()>0 && dt!=null && dt.length()>0 && reportable!=null){
					reportable.report(Reportable.WARNING,
									fullName+"の"+(r+1)+"行目に分類コードがありません");
				}
				continue;
			}
			if(!StringUtil.isIntegerNumber(successiveCode)){
				if(reportable!=null){
					reportable.report(Reportable.WARNING,
									fullName+"の"+(r+1)+"行目の分類コード["+successiveCode+"]は数値ではありません");
				}
				continue;
			}
			final int successiveCodeInt = StringUtil.parseInt(successiveCode);
			// Valid codes are 0..9999 because COUNT_CLASS_CODE is 10000, which is also the array
			// length.
			if(successiveCodeInt<0 || DMCodeTypeStatic.COUNT_CLASS_CODE<=successiveCodeInt){
				if(reportable!=null){
					reportable.report(Reportable.WARNING,
									fullName+"の"+(r+1)+"行目の分類コード["+successiveCodeInt+"]は範囲外です");
				}
				continue;
			}
			
			//項目1	名称
			if(name==null || name.length()==0){
				if(reportable!=null){
					reportable.report(Reportable.WARNING,
									fullName+"の"+(r+1)+"行目に名称がありません");
				}
				continue;
			}
			
			//項目2	地図情報レベル
			if(mapInfoLevel==null || mapInfoLevel.length()==0){
				// A blank map level registers the row under all four scales.
				dmCodeTypeSub[0]=getDmCodeTypeSub(500 ,successiveCodeInt,dmCodeTypeSub0500);
				dmCodeTypeSub[1]=getDmCodeTypeSub(1000,successiveCodeInt,dmCodeTypeSub1000);
				dmCodeTypeSub[2]=getDmCodeTypeSub(2500,successiveCodeInt,dmCodeTypeSub2500);
				dmCodeTypeSub[3]=getDmCodeTypeSub(5000,successiveCodeInt,dmCodeTypeSub5000);
				// These parameters are named dmCodeName0_*, but on the second call from
				// initialize0 they receive the dmCodeName1_* arrays.
				dmCodeName0_0500[successiveCodeInt]=name;
				dmCodeName0_1000[successiveCodeInt]=name;
				dmCodeName0_2500[successiveCodeInt]=name;
				dmCodeName0_5000[successiveCodeInt]=name;
			}else{
				dmCodeTypeSub[0]=null;
				dmCodeTypeSub[1]=null;
				dmCodeTypeSub[2]=null;
				dmCodeTypeSub[3]=null;
				// Levels are '|'-separated; for example "500|2500" fills slots 0 and 2 and leaves
				// 1 and 3 null, so the data types below go only to those two scales; an unknown
				// token warns while the other tokens still count.
				ArrayList<String> milevel = StringUtil.parseAny(mapInfoLevel,"|");
				final int milevelSize = milevel.size();
				for(int milevelIndex=0;milevelIndex<milevelSize;milevelIndex++){
					final String milevel4column = milevel.get(milevelIndex);
					if(milevel4column.compareTo("500")==0){
						dmCodeTypeSub[0] = getDmCodeTypeSub(500,successiveCodeInt,dmCodeTypeSub0500);
						dmCodeName0_0500[successiveCodeInt]=name;
					}else if(milevel4column.compareTo("1000")==0){
						dmCodeTypeSub[1] = getDmCodeTypeSub(1000,successiveCodeInt,dmCodeTypeSub1000);
						dmCodeName0_1000[successiveCodeInt]=name;
					}else if(milevel4column.compareTo("2500")==0){
						dmCodeTypeSub[2] = getDmCodeTypeSub(2500,successiveCodeInt,dmCodeTypeSub2500);
						dmCodeName0_2500[successiveCodeInt]=name;
					}else if(milevel4column.compareTo("5000")==0){
						dmCodeTypeSub[3] = getDmCodeTypeSub(5000,successiveCodeInt,dmCodeTypeSub5000);
						dmCodeName0_5000[successiveCodeInt]=name;
					}else{
						if(reportable!=null){
							reportable.report(Reportable.WARNING,
											fullName+"の"+(r+1)+"行の地図情報レベル["+milevel4column+"]が範囲外です");
						}
					}
				}//項目2	地図情報レベル
			}//項目2	地図情報レベル
			
			//項目3	図形区分
			int figureKind = 0;
			// A blank figure kind defaults to 0; a non-number or a value outside 0..99 skips the
			// row, but the entries and names set above stay, and an entry that never gets data
			// reports MATCH_FAIL.
			if(cf==null || cf.length()==0){
				figureKind = 0;
			}else if(!StringUtil.isIntegerNumber(cf)){
				if(reportable!=null){
					reportable.report(Reportable.WARNING,
									fullName+"の"+(r+1)+"行目の図形区分は数値ではありません");
				}
				continue;
			}else{
				final int cfInt = StringUtil.parseInt(cf);
				if(cfInt<0||DMCodeTypeStatic.COUNT_FIGURE_KIND<=cfInt){
					if(reportable!=null){
						reportable.report(Reportable.WARNING,
										fullName+"の"+(r+1)+"行の図形区分["+cfInt+"]が範囲外です");
					}
					continue;
				}else{
					figureKind = cfInt;
				}
			}//図形区分
			
			//項目4	データタイプ
			final ArrayList<String> dts = StringUtil.parseAny(dt, "|");
			final int dtsSize = dts.size();
			for(int dtIndex=0;dtIndex<dtsSize;dtIndex++){
				final String dtStr = dts.get(dtIndex);
				if(dtStr.compareTo("面")==0){
					this.setData(dmCodeTypeSub,figureKind,1);
				}else if(dtStr.compareTo("線")==0){
					this.setData(dmCodeTypeSub,figureKind,2);
				}else if(dtStr.compareTo("円")==0){
					this.setData(dmCodeTypeSub,figureKind,3);
				}else if(dtStr.compareTo("円弧")==0){
					this.setData(dmCodeTypeSub,figureKind,4);
				}else if(dtStr.compareTo("点")==0){
					this.setData(dmCodeTypeSub,figureKind,5);
				}else if(dtStr.compareTo("方向")==0){
					this.setData(dmCodeTypeSub,figureKind,6);
				}else if(dtStr.compareTo("注記")==0){
					this.setData(dmCodeTypeSub,figureKind,7);
				}else if(dtStr.compareTo("属性")==0){
					this.setData(dmCodeTypeSub,figureKind,8);
				}else if(dtStr.compareTo("グリッド")==0){
					this.setData(dmCodeTypeSub,figureKind,9);
				}else if(dtStr.compareTo("不整三角網")==0){
					this.setData(dmCodeTypeSub,figureKind,10);
				}else{
					if(reportable!=null){
						reportable.report(Reportable.WARNING,
										fullName+"の"+(r+1)+"行のデータタイプ["+dtStr+"]が範囲外です");
					}
				}
			}
		}//for r
		// The reported row count includes the header row.
		if(reportable!=null){
			reportable.reportOpen(f, "全行数="+Fmt.insertComma(rowCount));
		}
		return fullName;
	}
	/**
	 * Creates the entry for a code on first use, so that several rows with the same code at one
	 * scale add to one shared object.
	 */
	private final DMCodeTypeSub getDmCodeTypeSub(int maplevel,int successiveCodeInt,DMCodeTypeSub[] dmCodeTypeSub){
		if(dmCodeTypeSub[successiveCodeInt]==null){
			dmCodeTypeSub[successiveCodeInt] = new DMCodeTypeSub(maplevel,successiveCodeInt);
		}
		return dmCodeTypeSub[successiveCodeInt];
	}
	/**
	 * Null slots are scales the row did not name and are skipped.
	 */
	private final void setData(DMCodeTypeSub[] dmCodeTypeSub,int figureKind,int recordType){
		for(int index=0;index<dmCodeTypeSub.length;index++){
			if(dmCodeTypeSub[index]!=null){
				dmCodeTypeSub[index].addData(figureKind,recordType);
			}
		}
	}
	/**
	 * true returns the second file's path.
	 */
	public final String getFullName(boolean oldnew) {
		return (oldnew)?fullName1:fullName0;
	}
	/**
	 * An out-of-range code logs and returns null before indexing; 10000 and 25000 share the 5000
	 * names, and any other level returns null.
	 */
	public final String getCodeName(boolean oldnew,int mapLevel,int classCode){
		if(classCode<0 || DMCodeTypeStatic.COUNT_CLASS_CODE<=classCode){
			Chk.wrt("DMCodeTypeMain::getCodeName classCode="+classCode);
			return null;
		}
		if(oldnew){
			switch(mapLevel){
			case 500:
				return dmCodeName1_0500[classCode];
			case 1000:
				return dmCodeName1_1000[classCode];
			case 2500:
				return dmCodeName1_2500[classCode];
			case 5000:
			case 10000:
			case 25000:
				return dmCodeName1_5000[classCode];
			}
			return null;
		}else{
			switch(mapLevel){
			case 500:
				return dmCodeName0_0500[classCode];
			case 1000:
				return dmCodeName0_1000[classCode];
			case 2500:
				return dmCodeName0_2500[classCode];
			case 5000:
			case 10000:
			case 25000:
				return dmCodeName0_5000[classCode];
			}
			return null;
		}
	}
	/**
	 * Picks the table by file and scale, so getMatch(false,25000,120) reads
	 * dmCodeTypeSub0_5000[120]; an unknown level or out-of-range code returns 0, the same value as
	 * MATCH_UNDEF, as does a code with no entry; otherwise the entry answers MATCH_OK if it holds
	 * any pair and MATCH_FAIL if it holds none.
	 */
	public final int getMatch(boolean oldnew,int mapLevel,int classCode){
		DMCodeTypeSub[] dmCodeTypeSub;
		if(oldnew){
			switch(mapLevel){
			case 500:
				dmCodeTypeSub = dmCodeTypeSub1_0500;
				break;
			case 1000:
				dmCodeTypeSub = dmCodeTypeSub1_1000;
				break;
			case 2500:
				dmCodeTypeSub = dmCodeTypeSub1_2500;
				break;
			case 5000:
			case 10000:
			case 25000:
				dmCodeTypeSub = dmCodeTypeSub1_5000;
				break;
			default:
				Chk.wrt("DMCodeTypeMain::getMatch mapLevel="+mapLevel);
				return 0;
			}
		}else{
			switch(mapLevel){
			case 500:
				dmCodeTypeSub = dmCodeTypeSub0_0500;
				break;
			case 1000:
				dmCodeTypeSub = dmCodeTypeSub0_1000;
				break;
			case 2500:
				dmCodeTypeSub = dmCodeTypeSub0_2500;
				break;
			case 5000:
			case 10000:
			case 25000:
				dmCodeTypeSub = dmCodeTypeSub0_5000;
				break;
			default:
				Chk.wrt("DMCodeTypeMain::getMatch mapLevel="+mapLevel);
				return 0;
			}
		}
		if(classCode<0 || dmCodeTypeSub.length <=classCode){
			ErrorLog.println("DMCodeTypeMain::getMatch classCode="+classCode);
			return 0;
		}
		if(dmCodeTypeSub[classCode]==null){
			return DMCodeTypeStatic.MATCH_UNDEF;
		}else{
			return dmCodeTypeSub[classCode].getMatch();
		}
	}
	/**
	 * Chooses the table and falls back exactly as the three-argument form does, but an existing
	 * entry returns MATCH_OK only if it holds this exact figure kind and record type pair.
	 */
	public final int getMatch(boolean oldnew,int mapLevel,int classCode,int figureKind,int recordType){
		DMCodeTypeSub[] dmCodeTypeSub;
		if(oldnew){
			switch(mapLevel){
			case 500:
				dmCodeTypeSub = dmCodeTypeSub1_0500;
				break;
			case 1000:
				dmCodeTypeSub = dmCodeTypeSub1_1000;
				break;
			case 2500:
				dmCodeTypeSub = dmCodeTypeSub1_2500;
				break;
			case 5000:
			case 10000:
			case 25000:
				dmCodeTypeSub = dmCodeTypeSub1_5000;
				break;
			default:
				Chk.wrt("DMCodeTypeMain::getMatch mapLevel="+mapLevel);
				return 0;
			}
		}else{
			switch(mapLevel){
			case 500:
				dmCodeTypeSub = dmCodeTypeSub0_0500;
				break;
			case 1000:
				dmCodeTypeSub = dmCodeTypeSub0_1000;
				break;
			case 2500:
				dmCodeTypeSub = dmCodeTypeSub0_2500;
				break;
			case 5000:
			case 10000:
			case 25000:
				dmCodeTypeSub = dmCodeTypeSub0_5000;
				break;
			default:
				Chk.wrt("DMCodeTypeMain::getMatch mapLevel="+mapLevel);
				return 0;
			}
		}
		if(classCode<0 || dmCodeTypeSub.length <=classCode){
			ErrorLog.println("DMCodeTypeMain::getMatch classCode="+classCode);
			return 0;
		}
		if(dmCodeTypeSub[classCode]==null){
			return DMCodeTypeStatic.MATCH_UNDEF;
		}else{
			return dmCodeTypeSub[classCode].getMatch(figureKind,recordType);
		}
	}
	/*
	 * 存在しない場合falseを返す。
	 */
	public final boolean isPossibleE1(boolean oldnew,int mapLevel,int classCode,int recordType){
		// Unlike getMatch, every failure path returns false, including a code with no entry;
		// otherwise the entry decides from its stored record types.
		DMCodeTypeSub[] dmCodeTypeSub;
		if(oldnew){
			switch(mapLevel){
			case 500:
				dmCodeTypeSub = dmCodeTypeSub1_0500;
				break;
			case 1000:
				dmCodeTypeSub = dmCodeTypeSub1_1000;
				break;
			case 2500:
				dmCodeTypeSub = dmCodeTypeSub1_2500;
				break;
			case 5000:
			case 10000:
			case 25000:
				dmCodeTypeSub = dmCodeTypeSub1_5000;
				break;
			default:
				Chk.wrt("DMCodeTypeMain::isPossibleE1 mapLevel="+mapLevel);
				return false;
			}
		}else{
			switch(mapLevel){
			case 500:
				dmCodeTypeSub = dmCodeTypeSub0_0500;
				break;
			case 1000:
				dmCodeTypeSub = dmCodeTypeSub0_1000;
				break;
			case 2500:
				dmCodeTypeSub = dmCodeTypeSub0_2500;
				break;
			case 5000:
			case 10000:
			case 25000:
				dmCodeTypeSub = dmCodeTypeSub0_5000;
				break;
			default:
				Chk.wrt("DMCodeTypeMain::isPossibleE1 mapLevel="+mapLevel);
				return false;
			}
		}
		if(classCode<0 || dmCodeTypeSub.length <=classCode){
			ErrorLog.println("DMCodeTypeMain::isPossibleE1 classCode="+classCode);
			return false;
		}
		if(dmCodeTypeSub[classCode]==null){
			Chk.wrt("DMCodeTypeMain::isPossibleE1 dmCodeTypeSub is null for "+classCode);
			return false;
		}else{
			return dmCodeTypeSub[classCode].isPossibleE1(recordType);
		}
	}

}
