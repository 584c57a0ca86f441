/*
 * Builds a table of strings in memory, cell by cell, through setValue and then writes it out as a
 * CSV file. Rows are ArrayLists held in arrayListTable. The public saveCsvFile opens the file and
 * hands a PrintStream to the private overload, which quotes fields where needed. After closing the
 * stream it checks it for errors and reports any problem through Reportable.
 */
package ixdefen.file.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Reportable;

public class CSVCreator {
	/**
	 * Outer list of rows; each element is an ArrayList of that row's cell values in column order.
	 */
	private ArrayList arrayListTable;
	public CSVCreator(){
		arrayListTable=new ArrayList();
	}
	public CSVCreator(int rowCapacity){
		arrayListTable=new ArrayList(rowCapacity);
	}

	/**
	 * 行番号rowNumの行に、列値lineNumの位置に数値valueを文字列として格納
	 * @param rowNum	int	対象の行番号
	 * @param lineNum	int	列番号、この位置に挿入されます
	 * @param value 格納する数値
	 */
	public void setValue(int rowNum,int lineNum,int value){
		setValue(rowNum, lineNum, Integer.toString(value));
	}
	/**
	 * 行番号rowNumの行に、列値lineNumの位置に文字列value格納
	 * @param rowNum 対象の行番号
	 * @param lineNum 列番号、この位置に挿入されます
	 * @param value 格納する文字列
	 */
	public void setValue(int rowNum,int lineNum,String value){
		ArrayList rowList=null;
		// An existing row is fetched only when rowNum is below the current row count; rowNum equal
		// to the size appends a new row, and a larger rowNum makes ArrayList.add throw
		// IndexOutOfBoundsException.
		if(rowNum<arrayListTable.size())
			rowList=(ArrayList)arrayListTable.get(rowNum);
		if(rowList==null){
			rowList=new ArrayList();
			arrayListTable.add(rowNum,rowList);
		}
		// This inserts rather than replaces: lineNum must be at most the row's current length, and
		// cells from that position move right, e.g. row [a, b] with setValue(r, 0, "x") becomes
		// [x, a, b].
		rowList.add(lineNum, value);
	}

	/**
	 * 文字列リストをCSVファイルとして吐き出し
	 * @param outFile 出力ファイル
	 * @param report 通知先
	 * @return	trueのときは、ファイルが作成されたことを表す
	 */
	public boolean saveCsvFile(File outFile,Reportable report) {

		try {
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(outFile));
			PrintStream outStrm = new PrintStream(bos);
			saveCsvFile(outStrm,outFile,report);
			outStrm.close();
			// PrintStream does not throw on write failures; closing flushes the buffer, and
			// checkError then reports any error that occurred.
			if (outStrm.checkError()) {
				report.report(Reportable.WARNING, outFile.getAbsolutePath() + "保存でエラーが発生しました");
				return false;
			}

		} catch (FileNotFoundException e) {
			report.report(Reportable.WARNING, outFile.getAbsolutePath() + "を保存のため開くことができません");
			return false;
		} catch (IOException e) {
			report.report(Reportable.WARNING, outFile.getAbsolutePath() + "保存でエラーが発生しました");
			return false;
		}
		return true;
	}
	/**
	 * 内部メソッド (ファイル書き込み部分)
	 * @param outStrm
	 * @param outFile
	 * @param report
	 */
	private void saveCsvFile(PrintStream outStrm,File outFile,Reportable report) {
		// With no rows a warning is reported and nothing is written, yet the public caller still
		// returns true and leaves an empty file.
		if (arrayListTable==null) {
			report.report(Reportable.WARNING,outFile.getName()+"への出力データがありません");
			return;
		}
		if (arrayListTable.isEmpty()) {
			report.report(Reportable.WARNING,outFile.getName()+"への出力データがありません");
			return;
		}
		Object[] rowArray=arrayListTable.toArray();
		ArrayList rowList;
		Object[] valueArray;

		for(int y=0;y<rowArray.length;y++){
			rowList=(ArrayList) rowArray[y];
			if(rowList!=null) {
				valueArray=rowList.toArray();
				if(valueArray!=null) {
					for(int x=0;x<valueArray.length;x++) {
						// A null cell prints nothing but still gets its separating comma, so later
						// columns keep their positions.
						if(valueArray[x]!=null) {
							// A string containing a comma, double quote, CR or LF is wrapped in
							// quotes with inner quotes doubled, e.g. say "hi" is written as "say
							// ""hi""".
							if(valueArray[x] instanceof String
									&&(((String)valueArray[x]).indexOf(',')>=0
									||((String)valueArray[x]).indexOf('"')>=0
									||((String)valueArray[x]).indexOf('\n')>=0
									||((String)valueArray[x]).indexOf('\r')>=0)) {
								outStrm.print("\""+((String)valueArray[x]).replace("\"","\"\"")+"\"");
							}else {
								outStrm.print(valueArray[x]);
							}
						}
						if(x<valueArray.length-1) outStrm.print(",");
					}
				}
			}
			// A null row still produces an empty line, so output line numbers match row indices.
			outStrm.println();
		}


	}
}
