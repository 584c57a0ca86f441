/*
 * Holds one tab group: its name and the item rows read from the CSV lines that follow a tab row.
 * setUp walks forward from the given row until a row has a non-empty first column. For each row
 * with a type in column 1, it builds one SHPGeneralEdit0Table2. It returns the count of rows
 * consumed so the caller can skip them. A row with an empty column 1 is counted but adds no item.
 * The item array stays null until setUp succeeds.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * SHPデータ編集に係るCSVファイルを管理します。
 */
public class SHPGeneralEdit0Table1
{
/*****************************************************
O テーブル0-> テーブル1 [配列] -> テーブル2 [配列]
*****************************************************/

//+ 従属データ
	private String tabName;
	/**
	 * Set only by a successful setUp, and never empty after one.
	 */
	private SHPGeneralEdit0Table2[] shpGeneralEdit0Table2;

//*********************************************************
//O コンストラクタ
//*********************************************************

	SHPGeneralEdit0Table1(String tabName)
	{
	  this.tabName = tabName;
	  Chk.wrt("SHPGeneralEdit0Table1:SHPGeneralEdit0Table1"
						+ " tabName=[" + tabName + "]");
	}

//*********************************************************
//O 内部処理
//*********************************************************

/**
 * 1TAB のセットアップ
 * @param csvData CSVファイルのデータ
 * @param rowIndex 処理開始行
 * @param fileCsv エラー報告用のCSVファイル
 * @param landReport 読み取りエラーの報告先
 * @return 失敗時は-1、成功時は使った行数
 */
	int setUp(CSVData csvData,
						int rowIndex,
						File fileCsv,
						LandReport landReport)
	{
	  int count = 0;

	  ArrayList arrayList = new ArrayList(100);
	  int csvLineTotal = csvData.getRowCount();	//総行数

//行ごと調べる
	  for(int i0 = rowIndex; i0 < csvLineTotal; i0++){
		// A blank first column marks a row that belongs to this group.
		String string0 = csvData.getString(i0, 0);	//項目名

//次のTABであれば終了
		if(string0 != null && string0.length() > 0){
		  Chk.wrt("SHPGeneralEdit0Table1::setUp match tab [" + string0 + "] count=" + count);
		  break;
		}

//dataType0	編集タイプ		Text,ComboBox1,ComboBox2
//dataType1	編集可能か		true/false
//dataType2	fieldName
//caption	説明
		  String dataType0 = csvData.getString(i0, 1);
		  String dataType1 = csvData.getString(i0, 2);
		  String dataType2 = csvData.getString(i0, 3);
		  String caption = csvData.getString(i0, 4);

//項目がない
		  if(dataType0 == null || dataType0.length() == 0){
			// Rows with no type still count as consumed, so the caller's skip covers them too.
			count++;
		  }
//項目がある
		  else{
//一時使用
			SHPGeneralEdit0Table2 shpGeneralEdit0Table2Tmp
								= new SHPGeneralEdit0Table2();
			String[] stringLine = csvData.getString(i0);
			// SHPGeneralEdit0Table2.setUp needs columns 1–4 non-empty. Column 1 must be Text,
			// ComboBox1 or ComboBox2 and column 2 must be true or false, both ignoring case. i0 is
			// passed only for its messages.
			boolean success = shpGeneralEdit0Table2Tmp.setUp(dataType0,
											dataType1, dataType2, caption,
											stringLine, i0,
											fileCsv, landReport);
//+異常あったので処理停止
			if(success == false){
			  ErrorLog.println("SHPGeneralEdit0Table1::setUp faile shpGeneralEdit0Table2Tmp.setUp");
			  // One bad item row fails the group, and the caller then fails the whole file.
			  return -1;
			}
//+成功
			else{
			  arrayList.add(shpGeneralEdit0Table2Tmp);
			  count++;
			}

		  } //項目存在

//行ごと調べる
	  } ;	//for All tab

	  // A group with no typed rows fails even when count is positive, for example when it holds
	  // only blank-type rows.
	  if(arrayList.isEmpty()){
      	ErrorLog.println("SHPGeneralEdit0Table1::setUp empty arrayList");
      	return -1;
      }

//固定配列に移す
	  Object[] objectArray = arrayList.toArray();
	  shpGeneralEdit0Table2 = new SHPGeneralEdit0Table2[objectArray.length];
	  System.arraycopy(objectArray, 0, shpGeneralEdit0Table2, 0, objectArray.length);

	  Chk.wrt("SHPGeneralEdit0Table1::setUp end"
						+ " tabName=" + tabName
						+ " shpGeneralEdit0Table2.length=" + shpGeneralEdit0Table2.length);
	  // The count includes blank-type rows. Example: rows with item, blank, item give count 3 but
	  // only 2 items.
	  return count;
	}

//*********************************************************
//O デバッグ用
//*********************************************************

/**
 * 中味を出力します。
 */
	void checkWrite()
	{
	  Chk.wrt("SHPGeneralEdit0Table1::checkWrite tabName=[" + tabName + "]");
	  Chk.wrt("SHPGeneralEdit0Table1::checkWrite shpGeneralEdit0Table2.length="
													+ shpGeneralEdit0Table2.length);
	}

//*********************************************************
//O  getメソッド
//*********************************************************

/**
 * タブの名称を返します。
 * @return 名称
 */
	String getTabName()
	{
		return tabName;
	}

/**
 * 従属データの配列を返します。
 * @return 配列
 */
	SHPGeneralEdit0Table2[] getShpGeneralEdit0Table2()
	{
		return shpGeneralEdit0Table2;
	}

}
