/*
 * Reads a CSV layout file into a tree of groups. Each row whose first cell is "tab" starts a
 * group. The rows below it go to SHPGeneralEdit0Table1.setUp, which returns how many rows it
 * consumed so this scan can jump past them. Row 0 is never examined. Blank rows and rows whose
 * first cell starts with '#' are skipped, and any other first cell is only logged. If any group
 * fails, the whole read returns false. The getter and checkWrite see a filled array only after
 * setUp has returned true.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * SHPデータ編集に係るCSVファイルを管理します。
 */
public class SHPGeneralEdit0Table0
{
/*****************************************************
O テーブル0-> テーブル1 [配列] -> テーブル2 [配列]
*****************************************************/

//+ CSV文字列
	private static final String STRING_TAB		= "tab";

//+ 従属データ
	private SHPGeneralEdit0Table1[] shpGeneralEdit0Table1;

//*********************************************************
//O 外部インターフェース機能
//*********************************************************

/**
 * CSVファイルの情報から初期化します。
 * @param shpData 選択されたレコードに対応するSHPデータ
 * @param fileCsv CSVファイル
 * @param landReport 読み取りエラーの報告先
 * @return 成否
 */
	boolean setUp(SHPData shpData,
					File fileCsv,
					LandReport landReport)
	{
	  Chk.wrt("SHPGeneralEdit0Table0::setUp shpData " + shpData.getFullName());
	  Chk.wrt("SHPGeneralEdit0Table0::setUp fileCsv " + fileCsv.getPath());
	  if(fileCsv == null){
		landReport.report(Reportable.WARNING, "ファイル「" + fileCsv.getAbsolutePath() + "」がありません");
		return false;
	  }

//Oファイルから一括入力
	  CSVData csvData = new CSVData();
	  // readCsvFile is given landReport for its own error reporting, so a failed read just returns
	  // false here.
	  if(csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(),
									landReport) == false){
		return false;
	  }
	  int csvLineTotal = csvData.getRowCount();	//総行数
	  // The loop starts at row 1, so a tab row and at least one item row need rows 1 and 2 to
	  // exist.
	  if(csvLineTotal < 3){
		landReport.report(Reportable.WARNING, "ファイル「" + fileCsv.getAbsolutePath() + "」は3行以上必要です");
		return false;
	  }

//+罫線ごとに一時配列に保存
	  ArrayList arrayList = new ArrayList(100);
	  String string0;

//行ごと(2～調べる)
	  for(int rowIndex = 1; rowIndex < csvLineTotal; rowIndex++){
		string0 = csvData.getString(rowIndex, 0);	//識別文字列
		if(string0 == null || string0.length() == 0 || string0.charAt(0) == '#') continue;	//コメント

		// The match ignores case, so "TAB" or "Tab" also start a group.
		if(string0.compareToIgnoreCase(STRING_TAB) == 0){	//TAB指定

//tab
		  String tabName = csvData.getString(rowIndex, 1);
		  if(tabName == null || tabName.length() == 0){
			landReport.report(Reportable.WARNING, "ファイル「" + fileCsv.getAbsolutePath()
										+ "」の" + (rowIndex + 1) + "行2列が空白です");
			return false;
		  }

//処理
		  SHPGeneralEdit0Table1 shpGeneralEdit0Table1Tmp
										= new SHPGeneralEdit0Table1(tabName);
		  // Item rows begin on the row after the tab row. The result is the number of rows
		  // consumed, or -1 on failure.
		  int count = shpGeneralEdit0Table1Tmp.setUp(csvData,
													rowIndex + 1,
													fileCsv,
													landReport);
//+異常あったので処理停止
		  if(count <= 0){
		    ErrorLog.println("SHPGeneralEdit0Table0::setUp count=" + count);
		    return false;
		  }
//+成功
		  else{
shpGeneralEdit0Table1Tmp.checkWrite();
			arrayList.add(shpGeneralEdit0Table1Tmp);
			// Jumps over the consumed rows, and the loop's increment then lands on the first row
			// after them. Example: tab on row 1 with items on rows 2–4 gives count 3, rowIndex
			// becomes 4, and the next pass checks row 5.
			rowIndex += count;
		  }
	  	}
		else{
			// An unknown identifier neither fails the read nor starts a group; it is logged and
			// skipped.
			ErrorLog.println("SHPGeneralEdit0Table0::setUp rowIndex=" + rowIndex
								+ " string0=[" + string0 + "]");
		}
//行ごと(2～調べる)
	  }	//for

	  // A file with no usable tab group is a failure, so a true result always leaves a non-empty
	  // array.
	  if(arrayList.isEmpty()) return false;

//固定配列に移す
	  Object[] objectArray = arrayList.toArray();
	  // The raw ArrayList only yields Object[], so the elements are copied into a typed array for
	  // the getter.
	  shpGeneralEdit0Table1 = new SHPGeneralEdit0Table1[objectArray.length];
	  System.arraycopy(objectArray, 0, shpGeneralEdit0Table1, 0, objectArray.length);

	  return true;
	}

//*********************************************************
//O デバッグ用
//*********************************************************

/**
 * 中味を出力します。
 */
	void checkWrite()
	{
//条件
	  Chk.wrt("SHPGeneralEdit0Table1::checkWrite"
							+ " shpGeneralEdit0Table1.length=" + shpGeneralEdit0Table1.length);
//内容
	  for(int i = 0; i < shpGeneralEdit0Table1.length; i++){
//再帰
	  	shpGeneralEdit0Table1[i].checkWrite();
	  }
	}

//*********************************************************
//O  getメソッド
//*********************************************************

/**
 * 従属データの配列を返します。
 * @return 配列
 */
	SHPGeneralEdit0Table1[] getSHPGeneralEdit0Table1()
	{
		return shpGeneralEdit0Table1;
	}

}
