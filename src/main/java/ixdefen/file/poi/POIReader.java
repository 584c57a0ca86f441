/*
 * Reads points of interest from three text formats into a POIData: KASHMIR3D or Datum-headed CSV,
 * slash-separated POT records, and fixed-width 27-character depth lines. Every read method follows
 * the same steps: record the file size, optionally open a Monitor on the given component, read
 * line by line through readOneLine so byteCount grows, pass each parsed record to
 * POIData.addPoint, then call processAfterRead. Progress is byteCount as a percentage of fileSize,
 * and isReadDone is set in finally so progress reaches 100 even after an error. The token list and
 * Degree object are reused for every line.
 */
package ixdefen.file.poi;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import ixdefen.file.csv.CSVTokenizer;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class POIReader implements Measurable {
	/** 標高の既定値 */
	private static final double DEFAULT_ELEVATION=0.0;
	/** ELEV_MIN以上ELEV_MAX以下を採用 */
	private static final double ELEV_MAX=100000.0;
	private static final double ELEV_MIN=-100000.0;
	/* 既定の加工処理にワークが必要な場合のワークリスト */
	private ArrayList workList=new ArrayList(100);
	/* 緯度経度の変換実行用ワーク */
	private Degree workDegree=new Degree();
	/** 読み込み済みバイト数 */
	private long byteCount=0;//monitor用
	/** ファイルのバイト数 */
	private long fileSize=0;//monitor用
	/** 処理が中断されたか */
	private boolean isCanceled=false;//monitor用
	/** 読み込み終了 */
	private boolean isReadDone=false;//monitor用
	
	/** KASHMIR3D形式またはDatumヘッダ付きのcsv形式 */
	public boolean readFileCsv(String fileName,POIData poiData,Reportable reportable,Component component)throws FileNotFoundException {
		File file=new File(fileName);
		fileSize=file.length();
		if(component!=null) {
			// The Monitor is given this reader, whose Measurable methods report progress from
			// byteCount and fileSize.
			new Monitor(this,file.getName()).spawn(component);
		}
		try {
			FileInputStream fis=new FileInputStream(fileName);
			InputStreamReader isr=new InputStreamReader(fis);
			LineNumberReader lnr=new LineNumberReader(isr);
			//最初の行のチェック
			String lineStr=readOneLine(lnr);
			// The first line is only a format marker and is never parsed as a record; requiring 5
			// characters keeps substring(0,5) below from throwing.
			if(lineStr==null||lineStr.length()<5) {
				reportable.report(Reportable.WARNING,fileName+"の最初の行の文字数が５文字未満で、対応している形式ではありません");
				return false;
			}
			if(lineStr.charAt(0)==';') {//先頭が;ならKASHMIR3D形式
				while((lineStr=readOneLine(lnr))!=null) {
					processCsvKashmir(lineStr,poiData);
				}
			}
			else if(lineStr.substring(0,5).compareTo("Datum")==0) {//Datumヘッダ

				while((lineStr=readOneLine(lnr))!=null) {
					processCsvDatum(lineStr,poiData);
				}
			}
			else {
				reportable.report(Reportable.WARNING,fileName+"の最初の行のチェックで、対応している形式ではありません");
				return false;
			}
			lnr.close();
			poiData.processAfterRead();
		}
		catch(IOException ioe) {
			// FileNotFoundException is a subclass of IOException, so a file that cannot be opened
			// also ends here and returns false without a report.
			return false;//読み込みエラーを返す
		}
		finally {
			isReadDone=true;
		}
		return true;//読み込み完了を返す
	}

	private void processCsvKashmir(String lineStr,POIData poiData) {
		if(lineStr.length()==0) return;//空レコード
		// KASHMIR fields: index 1 is the name, 2 the latitude and 3 the longitude in DDD.MMSSS
		// text converted by Degree, and optional 4 the elevation.
		if(lineStr.charAt(0)!='W') return;//KASHMIR3DではWがレコードの印
		//属性行をワークに分解
		workList.clear();
		CSVTokenizer st=new CSVTokenizer(lineStr);
		while(st.hasMoreTokens()) {
			String tok=st.nextToken();
			workList.add(tok);
		}
		if(workList.size()<4) return;//属性が無いとレコードとして無効
		//緯度経度の変換
		String degreeBStr=(String)workList.get(2);
		if(degreeBStr==null||StringUtil.isNumber(degreeBStr)==false) return;
		if(workDegree.parseDDDdotMMSSS(degreeBStr)==false) return;
		double degreeB=workDegree.getValueDegree();
		String degreeLStr=(String)workList.get(3);
		if(degreeLStr==null||StringUtil.isNumber(degreeLStr)==false) return;//変換できないとレコードとして無効
		if(workDegree.parseDDDdotMMSSS(degreeLStr)==false) return;
		double degreeL=workDegree.getValueDegree();
		//標高値（範囲外は既定値とする）
		String elevStr=workList.size()>4?(String)workList.get(4):null;
		double elev=DEFAULT_ELEVATION;
		if(elevStr!=null) {
			elev=StringUtil.parseDouble(elevStr);
			// Worked: an elevation of 150000 lies outside ±100000, is logged through Chk and
			// replaced by 0.0.
			if(elev<ELEV_MIN||ELEV_MAX<elev) {
				Chk.wrt("POIReader::processLineKashmir elevatoin="+elev);
				elev=DEFAULT_ELEVATION;
			}
		}
		poiData.addPoint(degreeB,degreeL,elev,(String)workList.get(1),lineStr);
	}
	
	private void processCsvDatum(String lineStr,POIData poiData) {
		workList.clear();
		CSVTokenizer st=new CSVTokenizer(lineStr);
		while(st.hasMoreTokens()) {
			String tok=st.nextToken();
			workList.add(tok);
		}
		// Datum fields: index 2 is the name, 3 the latitude and 4 the longitude already in decimal
		// degrees; elevation is always the default 0.0.
		if(workList.size()<5) return;//属性が無いとレコードとして無効
		//２つの数値が変換できないとレコードとして無効
		String numStr=(String)workList.get(3);
		if(numStr==null||StringUtil.isNumber(numStr)==false) return;
		double degreeB=StringUtil.parseDouble(numStr);
		numStr=(String)workList.get(4);
		if(numStr==null||StringUtil.isNumber(numStr)==false) return;
		double degreeL=StringUtil.parseDouble(numStr);
		poiData.addPoint(degreeB,degreeL,DEFAULT_ELEVATION,(String)workList.get(2),lineStr);
	}


	public boolean readFilePot(String fileName,POIData poiData,Reportable reportable,Component component)throws FileNotFoundException {
		File file=new File(fileName);
		fileSize=file.length();
		if(component!=null) {
			new Monitor(this,file.getName()).spawn(component);
		}
		try {
			FileInputStream fis=new FileInputStream(fileName);
			InputStreamReader isr=new InputStreamReader(fis);
			LineNumberReader lnr=new LineNumberReader(isr);
			String lineStr;
			while((lineStr=readOneLine(lnr))!=null) {//ヘッダ行なしで、すべての行について処理
				processPot(lineStr,poiData);
			}
			lnr.close();
			poiData.processAfterRead();
		}
		catch(IOException ioe) {
			return false;//読み込みエラーを返す
		}
		finally {
			isReadDone=true;
		}
		return true;//読み込み完了を返す
	}

	private void processPot(String lineStr,POIData poiData) {
		//スラッシュ区切りのフィールドを切り出す
		//例: ORD=POI/tex=名前/ido=緯度/kei=経度/alt=標高
		if(lineStr.length()==0) return;
		boolean isPoi=false;//POIレコードかどうか
		String name=null;
		String degreeBStr=null;
		String degreeLStr=null;
		double elev=DEFAULT_ELEVATION;
		// Fields may come in any order. Each token needs at least 5 characters; its first 3 choose
		// the field and the value starts after the 4th, e.g. "ido=35'40'12'5" gives latitude text
		// "35'40'12'5".
		StringTokenizer currenPt=new StringTokenizer(lineStr,"/");//スラッシュ区切り
		while(currenPt.hasMoreTokens()) {
			String tk=currenPt.nextToken();
			if(tk==null||tk.length()<5) continue;//無効な部分は解析しない
			String header=tk.substring(0,3);
			if(tk.compareTo("ORD=POI")==0) isPoi=true;//POIの処理
			else if(header.compareTo("tex")==0) name=tk.substring(4);//ボディ中の名前情報
			else if(header.compareTo("ido")==0) degreeBStr=tk.substring(4);//緯度
			else if(header.compareTo("kei")==0) degreeLStr=tk.substring(4);//経度
			else if(header.compareTo("alt")==0) elev=StringUtil.parseDouble(tk.substring(4));//高度
		}
		if(isPoi==false) return;//POIレコードで、緯度経度が揃っているものだけを対象とする
		if(degreeBStr==null||degreeLStr==null) return;
		// The name stays null when no tex field appears; POIPoint.getPointName then returns "".
		poiData.addPoint(parsePotBL(degreeBStr),parsePotBL(degreeLStr),elev,name,lineStr);
	}
	//度'分'秒'秒の小数部 の形式を十進の度に変換する
	private double parsePotBL(String bl) {
		// Worked: "35'40'12'5" gives 35 + 40/60 + 12/3600 + 5/36000 ≈ 35.670139. The fourth part
		// is scaled by its digit count, so "5" and "50" both mean half a second; more than 5
		// digits adds nothing, and parts after the fourth are ignored.
		double retDeg=0.0;
		int part=0;
		StringTokenizer st=new StringTokenizer(bl,"'");//'区切り
		while(st.hasMoreTokens()) {
			String tk=st.nextToken();
			if(tk==null) {
				ErrorLog.println("POIReader::parsePotBL string=["+bl+"]");
				break;
			}
			switch(part) {
				case 0:
					retDeg=StringUtil.parseInt(tk);
					break;
				case 1:
					retDeg+=StringUtil.parseInt(tk)/60.0;
					break;
				case 2:
					retDeg+=StringUtil.parseInt(tk)/3600.0;
					break;
				case 3:
					switch(tk.length()) {//小数部の桁数に応じて換算
						case 1: retDeg+=StringUtil.parseInt(tk)/36000.0; break;
						case 2: retDeg+=StringUtil.parseInt(tk)/360000.0; break;
						case 3: retDeg+=StringUtil.parseInt(tk)/3600000.0; break;
						case 4: retDeg+=StringUtil.parseInt(tk)/36000000.0; break;
						case 5: retDeg+=StringUtil.parseInt(tk)/360000000.0; break;
					}
					break;
				default:
					break;
			}
			part++;
		}
		return retDeg;
	}

	public boolean readFileDepth500(String fileName,POIData poiData,Reportable reportable,Component component)throws FileNotFoundException {
		File file=new File(fileName);
		fileSize=file.length();
		if(component!=null) {
			new Monitor(this,file.getName()).spawn(component);
		}
		try {
			FileInputStream fis=new FileInputStream(fileName);
			InputStreamReader isr=new InputStreamReader(fis);
			LineNumberReader lnr=new LineNumberReader(isr);
			String lineStr;
			while((lineStr=readOneLine(lnr))!=null) {//ヘッダ行なしで、すべての行について処理
				int len=lineStr.length();
				if(len==0) continue;
				else if(len==27) {//緯度・経度・深度(符号を反転して標高とする)を切り出す
					// Columns: char 0 is skipped, 1–10 latitude, 11–20 longitude, 21–26 depth;
					// e.g. depth "  12.5" becomes elevation -12.5.
					poiData.addPoint(
							StringUtil.parseDouble(lineStr.substring(1,11)),
							StringUtil.parseDouble(lineStr.substring(11,21)),
							-StringUtil.parseDouble(lineStr.substring(21)),
							null,
							lineStr);
				}
				else {//不正な行があればそこで読み込みを終える
					// Points read before the bad line are kept, and the method still returns true
					// after this warning.
					reportable.report(Reportable.WARNING,fileName+"の行"+lnr.getLineNumber()+"の文字数"+len+"が27ではありません");
					break;
				}
			}
			lnr.close();
			poiData.processAfterRead();
		}
		catch(IOException ioe) {
			return false;//読み込みエラーを返す
		}
		finally {
			isReadDone=true;
		}
		return true;//読み込み完了を返す
	}

	/** 一行読み、一行分のバイト数（改行コード2バイト分を加える）を加算する。なお先読みで次の行に改行コードを見ると誤差が生じるがこれはやむをえない */
	private final String readOneLine(LineNumberReader lineNumberReader)throws IOException {
		String lineStr=lineNumberReader.readLine();
		// Adds the line's character count plus 2 for a CR LF break; characters of the decoded line
		// are counted, not encoded bytes, so the total only approximates the file position.
		if(lineStr!=null) byteCount+=lineStr.length()+2;
		return lineStr;
	}
	
	//以下はMeasurable用
	@Override
	public int getProgress() {
		if(isReadDone) return 100;
		if(fileSize==0) {
			ErrorLog.println("POIReader::getProgress 0 fileSize");
			return 100;
		}
		// Worked: byteCount 5000 of fileSize 20000 gives 25.
		long line=byteCount*100/fileSize;//先読み分が入るので100を超えることがあるが無視する
		if(line>=100) line=99;//Monitor中は必ず100%以外で返す
		return (int)line;
	}
	
	@Override
	public String getActivity() {
		if(fileSize==0) {
			ErrorLog.println("POIReader::getActivity 0 fileSize");
			return null;
		}
		// Same percentage as getProgress but without the 99 cap or the isReadDone check, e.g.
		// "25%".
		return (byteCount*100/fileSize)+"%";//1%単位
	}
	
	@Override
	public void stopTask() {
		isCanceled=true;//処理中断でtrue
	}
	
}
