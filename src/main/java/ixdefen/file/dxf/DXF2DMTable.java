/*
 * Loads a CSV table that maps DXF layer names, color numbers or layer-and-color pairs to DMCodeSet
 * values (class code, figure kind, hidden kind), looks them up, and writes the table back out as
 * CSV. openFrom reads the rows through CSVData and sets tableType from an optional header in the
 * first row. It then checks each data row and passes the valid ones to addCodeSet, which builds
 * the map key in the form tableType selects. The getCodeSet overloads must build the same key
 * form, so lookups are meaningful only after openFrom has run. print and saveAs sort the keys and
 * emit a header that openFrom can read back.
 */
package ixdefen.file.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMCodeSet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXFのレイヤ・色と分類コード、図形区分、間断区分の対応表を保持するクラス
 *
 */
public class DXF2DMTable{
	/**
	 * Separator for layer-and-color keys. print splits at the last occurrence, so a layer named
	 * "A&B" with color 3 (key "A&B&3") is written back as "A&B,3".
	 */
	private static final String AND_CHAR="&";
	
	/**
	 * Key layouts chosen by the first row of the table file: layer only, color only, or layer plus
	 * color.
	 */
	static final int TABLE_TYPE_LAYER_ONLY=0;
	static final int TABLE_TYPE_COLOR_ONLY=1;
	static final int TABLE_TYPE_LAYER_COLOR=2;
	/**
	 * Stays layer-only unless row 0 is a recognized header.
	 */
	private int tableType=TABLE_TYPE_LAYER_ONLY;

	/**
	 * String keys map to DMCodeSet values; when a key repeats, the later row replaces the earlier
	 * entry.
	 */
	private HashMap hashMap=new HashMap(1000);
	private String openFileName;

	private boolean isLayer=true;
	
	public DXF2DMTable(String openFileName){
		super();
		this.openFileName=openFileName;
	}
	public String getOpenFileName(){
		return this.openFileName;
	}
	public int size(){
		return this.hashMap.size();
	}
	/**
	 * True for both layouts whose keys contain a color.
	 */
	boolean hasColor(){
		boolean result=false;
		switch(tableType){
			case TABLE_TYPE_LAYER_ONLY:
				break;
			case TABLE_TYPE_COLOR_ONLY:
			case TABLE_TYPE_LAYER_COLOR:
				result=true;
				break;
		}
		return result;
	}

	/**
	 * Drops the row without any report when a key part required by the current layout is null or
	 * empty; openFrom has already rejected such rows, so this is a second guard.
	 */
	private void addCodeSet(String layerName,String colorName,int classCode,int figureKind,int hiddenKind){
		
		DMCodeSet codeSet=new DMCodeSet(classCode,figureKind,hiddenKind);

		switch(tableType){
			case TABLE_TYPE_LAYER_ONLY:
				if(layerName==null || layerName.length()==0) return;
				hashMap.put(layerName,codeSet);
				break;
			case TABLE_TYPE_COLOR_ONLY:
				if(colorName==null || colorName.length()==0) return;
				hashMap.put(colorName,codeSet);
				break;
			case TABLE_TYPE_LAYER_COLOR:
				if(layerName==null || layerName.length()==0) return;
				if(colorName==null || colorName.length()==0) return;
				hashMap.put(layerName+AND_CHAR+colorName,codeSet);
				break;
		}
	}

	/**
	 * Looks up a key that the caller has already built in the current layout; null or empty keys
	 * give null.
	 */
	DMCodeSet getCodeSet(String key){
		
		if(key==null || key.length()==0) return null;

		Object obj=hashMap.get(key);
		if(obj==null)return null;
		return((DMCodeSet)obj);
	}
	/**
	 * Builds the key the same way addCodeSet did. Color-only ignores the layer name, and
	 * layer-only ignores the color. For example, layer "ROAD" with color 3 becomes "ROAD&3".
	 * Colors are stored as the text written in the file, so only plain decimal entries such as "3"
	 * match, while "03" would not.
	 */
	DMCodeSet getCodeSet(String layerName,int colorNumber){
		Object obj=null;
		switch(tableType){
			case TABLE_TYPE_LAYER_ONLY:
				if(layerName==null || layerName.length()==0) return null;
				obj=hashMap.get(layerName);
				break;
			case TABLE_TYPE_COLOR_ONLY:
				obj=hashMap.get(Integer.toString(colorNumber));
				break;
			case TABLE_TYPE_LAYER_COLOR:
				if(layerName==null || layerName.length()==0) return null;
				obj=hashMap.get(layerName+AND_CHAR+colorNumber);
				if(obj==null){
					// Only the combined layout logs a miss, for tracing which layer and color
					// pairs are unmapped.
					Chk.wrt("DXF2DMTable::getCodeSet layerName=["+layerName+"] colorNumber="+colorNumber);
				}
				break;
		}
		
		if(obj==null) return null;
		return((DMCodeSet)obj);

	}
	/**
	 * Returns false at once when the name is empty, the file is missing or unreadable, or the CSV
	 * cannot be read. Otherwise it processes every row, keeps the valid ones, and returns false if
	 * any row was rejected.
	 */
	public boolean openFrom(String tableTextName,Reportable reportable){
		
		if(tableTextName==null || tableTextName.length()==0){
			if(reportable!=null)reportable.report(Reportable.WARNING,"DXFのレイヤと分類コード、図形区分、間断区分を指定するファイル名が指定されていません");
			return false;
		}
	
		File f=new File(tableTextName);
		if(!f.exists()){
			if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"がありません");
			return false;
		}
		if(!f.canRead()){
			if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の読み込みが禁止されています");
			return false;
		}

		CSVData csvData=new CSVData();
		if(!csvData.readCsvFile(f.getAbsolutePath(),f.getName(),reportable))return false;
		
		boolean result=true;

		int rowCount=csvData.getRowCount();
		
		for(int iRow=0;iRow<rowCount;iRow++){
			int columnCount=csvData.getColumnCount(iRow);
			// Rows with fewer than two cells are skipped without a warning.
			if(columnCount<2)continue;
			
			String buff1=csvData.getString(iRow,0);
			if(buff1!=null && buff1.length()>0 && buff1.charAt(0)=='\'')continue;	//先頭が'の行は読み飛ばす
			
			String buff2=csvData.getString(iRow,1);

			// Headers are recognized only in row 0, case-insensitively: "COLOR" alone selects
			// color-only, and "LAYER","COLOR" selects the combined layout. Any other row 0 is read
			// as data in the layer-only layout.
			if(iRow==0 && buff1!=null && buff1.compareToIgnoreCase("COLOR")==0){
				Chk.wrt("DXF2DMTable::openFrom TABLE_TYPE_COLOR_ONLY");
				tableType=TABLE_TYPE_COLOR_ONLY;
				continue;
			}else if(iRow==0 && buff1!=null && buff1.compareToIgnoreCase("LAYER")==0 && buff2!=null && buff2.compareToIgnoreCase("COLOR")==0){
				Chk.wrt("DXF2DMTable::openFrom TABLE_TYPE_COLOR_ONLY");
				tableType=TABLE_TYPE_LAYER_COLOR;
				continue;
			}else{
				// Single-key layouts need key, class, figure and hidden (four cells), while the
				// combined layout needs five.
				switch(tableType){
					case TABLE_TYPE_LAYER_ONLY:
					case TABLE_TYPE_COLOR_ONLY:
						
						if(columnCount<4){
							if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の項目数が４未満です");
							result=false;
							continue;
						}
						break;
					case TABLE_TYPE_LAYER_COLOR:
						if(columnCount<5){
							if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の項目数が５未満です");
							result=false;
							continue;
						}
						break;
					default:
						ErrorLog.println("DXF2DMTable::openFrom tableType="+tableType);
						return false;
				}
				String layerName=null;
				String colorName=null;
				String buff3=null;
				String buff4=null;
				String buff5=null;
		
				// The key column or columns come first, followed by class code, figure kind and
				// hidden kind in that order.
				switch(tableType){
					case TABLE_TYPE_LAYER_ONLY:
						layerName=buff1;
						buff3=buff2;
						buff4=csvData.getString(iRow,2);
						buff5=csvData.getString(iRow,3);
						break;
					case TABLE_TYPE_COLOR_ONLY:
						colorName=buff1;
						buff3=buff2;
						buff4=csvData.getString(iRow,2);
						buff5=csvData.getString(iRow,3);
						break;
					case TABLE_TYPE_LAYER_COLOR:
						layerName=buff1;
						colorName=buff2;
						buff3=csvData.getString(iRow,2);
						buff4=csvData.getString(iRow,3);
						buff5=csvData.getString(iRow,4);
						break;
				}
				// Trims the layer name, and rejects the row if nothing is left.
				if(layerName!=null){
					layerName=StringUtil.removeFirstSpace(layerName);
					layerName=StringUtil.removeLastSpace(layerName);
					if(layerName==null || layerName.length()==0){
						if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行のレイヤー名が空白です");
						result=false;
						continue;
					}
				}
				if(colorName!=null){
					colorName=StringUtil.removeFirstSpace(colorName);
					colorName=StringUtil.removeLastSpace(colorName);
					if(colorName==null || colorName.length()==0){
						if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の色番号が空白です");
						result=false;
						continue;
					}else if(colorName.compareToIgnoreCase("red")==0){
						colorName="1";
					}else if(colorName.compareToIgnoreCase("yellow")==0){
						colorName="2";
					}else if(colorName.compareToIgnoreCase("green")==0){
						colorName="3";
					}else if(colorName.compareToIgnoreCase("cyan")==0){
						colorName="4";
					}else if(colorName.compareToIgnoreCase("blue")==0){
						colorName="5";
					}else if(colorName.compareToIgnoreCase("magenta")==0){
						colorName="6";
					}else if(colorName.compareToIgnoreCase("white")==0){
						colorName="7";
					}else{
						// Any other color text must be an integer; the number's range is not
						// checked.
						if(StringUtil.isIntegerNumber(colorName)==false){
							if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の色番号["+colorName+"]" +
									"が数値ではありません");
							result=false;
							continue;
						}
					}
				}
				// Validation is nested, and the first failure reports and leaves the row unadded.
				// The class code must be 0 to 9999, the figure kind 0 to 99 and the hidden kind 0
				// to 9. For example, the layer-only row "ROAD,2101,1,0" passes all checks and maps
				// "ROAD" to class 2101, figure 1, hidden 0.
				buff3=StringUtil.removeFirstSpace(buff3);
				buff3=StringUtil.removeLastSpace(buff3);
				if(buff3==null || buff3.length()==0){
					if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の分類コードが空白です");
					result=false;		
				}else if(StringUtil.isIntegerNumber(buff3)==false){
					if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の分類コードに整数以外の文字が入っています");
					result=false;		
				}else{
					int classCode=StringUtil.parseInt(buff3);
					if(classCode<0 || 9999<classCode){
						if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の分類コード"+classCode+"が範囲外です");
						result=false;		
					}else{
						buff4=StringUtil.removeFirstSpace(buff4);
						buff4=StringUtil.removeLastSpace(buff4);
						if(buff4==null || buff4.length()==0){
							if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の図形区分が空白です");
							result=false;		
						}else if(StringUtil.isIntegerNumber(buff4)==false){
							if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の図形区分に整数以外の文字が入っています");
							result=false;		
						}else{
							int figureKind=StringUtil.parseInt(buff4);
								
							if(figureKind<0 || 99<figureKind){
								if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の図形区分"+figureKind+"が範囲外です");
								result=false;		
							}else{
								buff5=StringUtil.removeFirstSpace(buff5);
								buff5=StringUtil.removeLastSpace(buff5);
								if(buff5==null || buff5.length()==0){
									if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の間断区分が空白です");
									result=false;		
								}else if(StringUtil.isIntegerNumber(buff5)==false){
									if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の間断区分に整数以外の文字が入っています");
									result=false;		
								}else{
									int hiddenKind=StringUtil.parseInt(buff5);
									if(hiddenKind<0 || 9<hiddenKind){
										if(reportable!=null)reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の"+(iRow+1)+"行の間断区分"+hiddenKind+"が範囲外です");
										result=false;		
									}else{
										addCodeSet(layerName,colorName,classCode,figureKind,hiddenKind);
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * レイヤと分類コード、図形区分の対応表を保存する。
	 */
	public void saveAs(String tableTextName,Reportable reportable){
		// Turns I/O exceptions into warnings. Unlike openFrom, this method needs a non-null
		// reportable.
		File f=new File(tableTextName);
		try{
			saveAs(f,reportable);
		}catch(FileNotFoundException e){
			reportable.report(Reportable.WARNING,f.getAbsolutePath()+"保管時に何らかの問題が発生しました");
		}catch(IOException e){
			e.printStackTrace();
			reportable.report(Reportable.WARNING,f.getAbsolutePath()+"保管時に何らかの問題が発生しました");
		}
	}
	/**
	 * レイヤと分類コード、図形区分の対応表を保存する。
	 */
	public void saveAs(File f,Reportable reportable) throws FileNotFoundException, IOException{
		// An existing read-only file gets a warning, and nothing is written.
		if(f.exists() && f.canWrite()==false){
			reportable.report(Reportable.WARNING,f.getAbsolutePath()+"の書き込みが禁止されています");
			return;
		}

		// Creates the file or truncates an existing one before printing.
		FileOutputStream out=new FileOutputStream(f);
		BufferedOutputStream bout=new BufferedOutputStream(out);
		PrintStream fout=new PrintStream(bout);

		print(fout);

		// Closing the PrintStream flushes the buffer and closes the underlying streams.
		fout.close();
	}
	/**
	 * An empty table prints nothing, not even a header. The layer-only layout has no header row,
	 * which matches openFrom reading a headerless row 0 as data. Keys are sorted as strings, so
	 * "10" comes before "2".
	 */
	public void print(PrintStream out){
		int classCode;
		int figureKind;
		int hiddenKind;
		
		Set keys=hashMap.keySet();
		if(keys==null || keys.isEmpty())return;
		if(tableType==TABLE_TYPE_COLOR_ONLY)out.println("COLOR,CLASS,FIGURE,HIDDEN");
		if(tableType==TABLE_TYPE_LAYER_COLOR)out.println("LAYER,COLOR,CLASS,FIGURE,HIDDEN");
		Object[] keyObjArray =keys.toArray();
		
		Arrays.sort(keyObjArray);

		int count=keyObjArray.length;
		
		for(int i=0;i< count;i++){
			String key=(String)keyObjArray[i];
			DMCodeSet value=(DMCodeSet)hashMap.get(key);
			if(tableType==TABLE_TYPE_LAYER_COLOR){
				// Splits the combined key back into separate layer and color columns.
				int andIndex=key.lastIndexOf(AND_CHAR);
				if(andIndex>=0)key=key.substring(0,andIndex)+","+key.substring(andIndex+1);
			}
			classCode=value.getClassCode();
			figureKind=value.getFigureKind();
			hiddenKind=value.getHiddenKind();
			
			// Each line gives the key columns and then class, figure and hidden. The class and
			// figure values are formatted through Fmt.fmt with widths 4 and 2.
			out.println(key+","+Fmt.fmt(classCode,4)+","+Fmt.fmt(figureKind,2)+","+hiddenKind);


		}
	}
}
