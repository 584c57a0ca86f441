/*
 * Reads CSV text files line by line into string arrays, either collecting every row into a CSVData
 * or passing each row to a CSVRowProcessable callback as it is read. Both overloads skip a given
 * number of leading lines and pass each field through StringUtil.removeFirstSpace. When a
 * MeasurableAction is supplied, its total is set to the file length and its current count advances
 * per line for progress display, and its measureCanceled flag is polled after each line to stop
 * early. The first overload splits with CSVTokenizer, the second with a plain StringTokenizer on
 * commas.
 */
package ixdefen.file.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVDataUtil {

	/**
	 * １つのcsvファイルを読み込む
	 * @param inputFile csvファイルオブジェクト
	 * @param skipLineNum 読み飛ばす先頭の行数
	 * @param measure 経過測定がある場合に、指定します
	 * @param report 報告がある場合に、指定します
	 * @return CSVDataオブジェクト、データがないときやエラーのときはnull
	 */
	public static CSVData readCsvFile(File inputFile,int skipLineNum,
			MeasurableAction measure,Reportable report) {
		try {
			if(measure!=null) {
				measure.measureCountAll=inputFile.length();
				measure.measureCountCurrent=0;
			}

			ArrayList rowArrayList = null;
				// Reserves room for a million rows up front, so large files need fewer resizes.
				rowArrayList = new ArrayList(1000000);

			FileReader fr = null;

			BufferedReader br = null;
			try {

				fr = new FileReader(inputFile);
				br = new BufferedReader(fr);

				for (int lineNum = 0; lineNum < skipLineNum; lineNum++) {
					br.readLine(); // 読み捨て
				}

				String line;

				ArrayList buffList = new ArrayList();
				while ((line = br.readLine()) != null) {
					// Adds the line's character count plus 2 for a CR LF terminator; skipped lines
					// are never counted, so this only approximates the byte total taken from
					// inputFile.length().
					if(measure!=null) measure.measureCountCurrent+=line.length()+2;

					// buffList is reused for every line, so it is cleared first; each row is
					// copied into a new String array before the next clear.
					buffList.clear();
					CSVTokenizer strk = new CSVTokenizer(line);
					while (strk.hasMoreTokens()) {
						buffList.add(strk.nextToken());
					}
					if (!buffList.isEmpty()) {
						Object[] objects = buffList.toArray();

						String[] strings = new String[objects.length];
						System.arraycopy(objects, 0, strings, 0, objects.length);
						for (int i = 0; i < strings.length; i++) {
							strings[i] = StringUtil.removeFirstSpace(strings[i]);
						}
						rowArrayList.add(strings);
					} else {
						// トークンがない行はnullを格納
						rowArrayList.add(null);
					}
					// On cancellation the rows read so far are kept and still returned as a
					// CSVData.
					if(measure!=null && measure.measureCanceled) break;
				}

			} finally {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			}
			// 読み込み行数計算
			int totalRows = rowArrayList.size();

			if (report != null)
				report.reportOpen(inputFile, "データの行数=" + Fmt.insertComma(totalRows));
			// An empty file, or one holding only skipped lines, gives null after the row count has
			// been reported.
			if (totalRows == 0)
				return null;

			return new CSVData(inputFile, rowArrayList);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return null;
	}


	/**
	 * １つのCSVファイルを読み込み、行ごとに処理する、
	 * 指定されたインタフェースのメソッドをコールバックする
	 * @param csvFile		csvファイル
	 * @param skipLineNum	読み飛ばす先頭の行数
	 * @param callback	コールバックする、ラムダ式
	 * @param measure	経過測定用（このクラスないでデータが更新されます）
	 * @param report		エラーレポート用
	 * @return		読み込んだ行数を返却する、エラーのときは-1を返却する、ユーザが読み込み中止を選択したときも-1を返却する
	 */
	public static int readCsvFile(File csvFile,int skipLineNum
			,CSVRowProcessable callback
			,MeasurableAction measure,Reportable report) {
		try {
			if(measure!=null) {
				measure.measureCountAll=csvFile.length();
				measure.measureCountCurrent=0;
			}
			String line;
			ArrayList dataRowList;
			// lineNum counts physical lines including skipped ones, so it is 1-based: with
			// skipLineNum 2 the first callback receives lineNum 3.
			int lineNum=0;

			int processedRowCount=0;

			FileReader fr = null;
			BufferedReader br = null;
			try{
				fr = new FileReader(csvFile);
				br=new BufferedReader(fr);
				for(int i=0;i<skipLineNum;i++) {
					br.readLine();	//読み捨て
					lineNum++;
				}
				dataRowList=new ArrayList();
				while ((line = br.readLine()) != null) {
				    lineNum++;

				    if(measure!=null) {
				    	measure.measureCountCurrent+=line.length()+2;
				    	//読み込んだ行番号を表示させる
				    	measure.measureString1=Fmt.insertComma(lineNum);
				    }

				    // 連続するカンマはまとめて１つの区切りとして扱われる
				    StringTokenizer st=new StringTokenizer(line,",");
				    // Empty fields are dropped, so "a,,b" yields [a, b] and later columns shift
				    // left; a line of only commas gives an empty list, and the callback receives
				    // null.
				    dataRowList.clear();
				    while(st.hasMoreTokens()) {
				    	dataRowList.add(st.nextToken());
				    }
				    boolean callResult;
				    if(!dataRowList.isEmpty()) {
				    	Object[] objectArray=dataRowList.toArray();
				    	String[] strArray=new String[objectArray.length];
				    	System.arraycopy(objectArray, 0, strArray, 0, objectArray.length);
				    	for(int i=0;i<strArray.length;i++) {
				    		strArray[i]=StringUtil.removeFirstSpace(strArray[i]);
				    	}
				    	callResult=callback.processCsvRow0(lineNum,strArray);
				    }else {
				    	callResult=callback.processCsvRow0(lineNum,null);
				    }
				    // A false return from the callback stops reading, sets measureCanceled so the
				    // progress side sees it, and returns -1; the finally block still closes the
				    // reader.
				    if(!callResult) {
				    	//コールバックのなかでfalseを返すとき
				    	if(measure!=null) measure.measureCanceled=true;
				    	return -1;
				    }
				    //コールバックが正常に終了した行数をカウントする
				    processedRowCount++;
				    // Cancellation from outside also returns -1, even though some rows were
				    // already processed.
				    if(measure!=null && measure.measureCanceled) return -1;
				}
			}finally {
				if (br != null) br.close();
				if (fr != null) fr.close();
			}

			// The count excludes skipped lines, e.g. a 10-line file with skipLineNum 1 returns 9.
			return processedRowCount;
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return -1;
	}
}
