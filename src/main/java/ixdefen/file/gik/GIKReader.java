/*
 * Reads a main or auxiliary point CSV encoded in Windows-31J line by line, turning each row that
 * passes the geodetic system and view filters into a point of the given GIKData, then finishes the
 * data and reports counts. While reading it tracks an approximate byte count against the file
 * size, which getProgress and getActivity turn into a percentage for a progress monitor.
 */
package ixdefen.file.gik;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import ixdefen.file.csv.CSVTokenizer;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 街区点,補助点のCSVファイルをあつかう
 */
public class GIKReader implements Measurable{

// 実データのカラム数 最大
private static final int MAX_COLUMN=40;

// CSVの文字コード
private static final String ENCODING="Windows-31J";

// 読み込んだバイト数の概算
private long byteCount=0;
// ファイルサイズ
private long fileSize=0;
private boolean isCanceled=false;
private boolean isReadDone=false;


public boolean readFileCsv(String fileName, // 読むファイルのパス名
                           int systemCode, // 測地系コード
                           Rect2d viewRect2d, // Nullならfilter無し
                           GIKData gikData,
                           Reportable reportable,
                           Component monitorParent)
  throws FileNotFoundException{
  File gikFile=new File(fileName);
  // File.length is 0 for a missing file, in which case progress reports 100 and the activity is
  // null.
  fileSize=gikFile.length();

  if(monitorParent!=null){
    // 監視進捗インスタンス
    new Monitor(this,gikFile.getName()).spawn(monitorParent);
  }

  boolean isMainFile=gikData.isMain();

  // -------------------------------
  try{
    FileInputStream fis=new FileInputStream(fileName); // Stream

    // 文字コードを指定して読む
    InputStreamReader isr=new InputStreamReader(fis,ENCODING);
    LineNumberReader br=new LineNumberReader(isr);
    String line;
    int readCount=0; // 読込の数
    int lineCount=0; // ファイルのライン数
    // 1行読み込み
    while((line=readOneLine(br))!=null){
      // 行カウント更新
      lineCount++;
      // lineCount counts every line, blank ones included, while readCount counts only the rows
      // added as points.
      if(processRead(line,systemCode,viewRect2d,gikData,isMainFile)){
        readCount++;
      }
    }
    br.close();

    // Must run after the last addPoint, since it builds the sorted array the searches read.
    gikData.processAfterRead();

    reportable.report(Reportable.REPORT,Lang.select(fileName+"をリードしました",fileName+" was read"));

    if(viewRect2d!=null){
      reportable.report(Reportable.REPORT,Lang.select(lineCount+"行のうち"+readCount+"個の点をリードしました",
          "line count is"+lineCount+", read point count is "+readCount));
    }else{
      reportable.report(Reportable.REPORT,Lang.select(readCount+"個の点をリードしました","point count is "+readCount));
    }
    // エラー無しで成功
    return true;

  }catch(IOException e){
    // エラーで終了
    return false;

  }finally{
    // Set on success and on failure, so the progress reaches 100 either way.
    isReadDone=true;
  }
}

/**
 * 1行を解析して点を追加する
 * 追加したらtrue
 */
private boolean processRead(String line,int systemCode,Rect2d viewRect2d,
GIKData gikData,boolean isMainFile){
  ///////////////////////////////
  // 空行は無視
  ///////////////////////////////
  if(line.length()==0) return false;

  ///////////////////////////////
  // 各カラムに切り分け
  ///////////////////////////////
  double coordX=0;
  double coordY=0;
  double coordZ=-999;
  String[] columnStrings=new String[MAX_COLUMN];

  CSVTokenizer st=new CSVTokenizer(line);

  ///////////////////////////////
  // １行の各カラム
  ///////////////////////////////
  columnLoop :
  for(int column=0;column<MAX_COLUMN&&st.hasMoreTokens();column++){
    // At most 40 tokens are read per row; extra tokens are ignored.
    columnStrings[column]=st.nextToken();
    switch(column){
      case GIKPoint.COLUMN_SYSTEM:
        // A systemCode of 0 accepts every row, and a row whose system column parses to 0 is
        // accepted too.
        if(systemCode!=0){
          int gikSystem=StringUtil.parseInt(columnStrings[column]);
          // 0は判定しない
          if(gikSystem!=0&&gikSystem!=systemCode){
            return false;
          }
        }
        break;
      case GIKPoint.COLUMN_X:
        coordY=StringUtil.parseDouble(columnStrings[column]);
        break;
      case GIKPoint.COLUMN_Y:
        coordX=StringUtil.parseDouble(columnStrings[column]);
        // The view test sits at column 12, after column 11 has set y, so both coordinates are
        // known; a row ending before column 12 is added without it.
        if(viewRect2d!=null&&!viewRect2d.isInside(coordX,coordY)){
          // 範囲外
          return false;
        }
        break;
      // Auxiliary rows take z from the elevation column, main rows from the ground height column;
      // an empty value leaves z at -999.
      case GIKPoint.COLUMN_ELEVATION:
        // 補助点は標高をZとする
        if(!isMainFile&&columnStrings[column]!=null&&
           columnStrings[column].length()>0){
          coordZ=StringUtil.parseDouble(columnStrings[column]);
        }
        break;
      case GIKPoint.COLUMN_GROUND_HEIGHT:
        if(isMainFile){ // 街区点は地盤高をZとする
          if(columnStrings[column]!=null&&columnStrings[column].length()>0){
            coordZ=StringUtil.parseDouble(columnStrings[column]);
          }
        }
        break;

      default:
        continue columnLoop;

    }
  }
  gikData.addPoint(coordX,coordY,coordZ,columnStrings);

  return true;
}

/**
 * br.readLine()と同じ＋進行状況
 */
private final String readOneLine(LineNumberReader br) throws java.io.IOException{
  // 進行状況を更新
  String line=br.readLine();
  if(line!=null){
    // Counts characters plus two for a line ending, so the total only approximates the bytes read.
    byteCount=byteCount+line.length()+2;
  }
  return line;
}

public int getProgress(){
  if(isReadDone) return 100;

  if(fileSize==0){
    ErrorLog.println("GIKReader::getProgress 0 fileSize");
    return 100;
  }
  // For example 5000 counted of 20000 gives 25; values of 100 or more are held at 99 until reading
  // is done.
  long percent=(byteCount*100)/fileSize;
  if(percent>=100){
    percent=99;
  }
  return (int)percent;
}

public String getActivity(){
  if(fileSize==0){
    ErrorLog.println("GIKReader::getActivity 0 fileSize");
    return null;
  }
  return (byteCount*100)/fileSize+"%";
}
public void stopTask(){
  isCanceled=true;
}

}
