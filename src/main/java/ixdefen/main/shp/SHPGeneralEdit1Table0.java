/*
 * Parses a CSV into cards, one for each "card" row, with an optional page name in column 2. The
 * rows below each card row go to SHPGeneralEdit1Table1.setUp, and the scan skips the count of rows
 * it reports consumed. After setUp succeeds, the array serves lookups by index or page name and
 * moves a radio-button selection between cards. Every successful move resets each card's button
 * colour. Which card is selected is held in the cards' radio buttons, not in this class, so the
 * selection methods read it from the cards each time.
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
public class SHPGeneralEdit1Table0
{
/*****************************************************
O テーブル0-> テーブル1 [配列] -> テーブル2 [配列]
*****************************************************/

//+ CSV文字列
	private static final String STRING_CARD		= "card";

//+ 従属データ
	private SHPGeneralEdit1Table1[] shpGeneralEdit1Table1;

//*********************************************************
//O 内部処理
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
	  if(fileCsv == null){
		landReport.report(Reportable.WARNING, "ファイル「" + fileCsv.getAbsolutePath() + "」がありません");
		return false;
	  }

//Oファイルから一括入力
	  CSVData csvData = new CSVData();
	  // readCsvFile receives landReport, so a failed read needs no further report here.
	  if(csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(),
									landReport) == false){
		return false;
	  }
	  int csvLineTotal = csvData.getRowCount();	//総行数
	  // Row 0 is never scanned, so a card row and one item row need at least rows 1 and 2.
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

//card 以外
		if(string0.compareToIgnoreCase(STRING_CARD) == 0){
		} else{
			ErrorLog.println("SHPGeneralEdit1Table0::setUp rowIndex=" + rowIndex
								+ " string0=[" + string0 + "]");
			continue;
		}

//card名
		String cardName = csvData.getString(rowIndex, 1);
		if(cardName == null || cardName.length() == 0){
			landReport.report(Reportable.WARNING, "ファイル「" + fileCsv.getAbsolutePath()
										+ "」の" + (rowIndex + 1) + "行2列が空白です");
			return false;
		}

//pageName
		String pageName = null;
		// pageName stays null when the row has fewer than three columns, so column 2 is read only
		// when it exists.
		if(csvData.getColumnCount(rowIndex) >= 3){
			pageName = csvData.getString(rowIndex, 2);
		}

//詳細処理
		SHPGeneralEdit1Table1 shpGeneralEdit1Table1Tmp
									= new SHPGeneralEdit1Table1(cardName, pageName);
		// Item rows start on the row after the card row. A count of zero or less fails the whole
		// file.
		int count = shpGeneralEdit1Table1Tmp.setUp(csvData,
													rowIndex + 1,
													fileCsv,
													landReport);
//+異常あったので処理停止
		if(count <= 0){
		    ErrorLog.println("SHPGeneralEdit1Table0::setUp count=" + count);
		    return false;
		}

//+成功
		arrayList.add(shpGeneralEdit1Table1Tmp);
		// With the loop's increment, the next scan starts on the first unconsumed row. Example:
		// card on row 1 with count 2 gives rowIndex 3, and row 4 is checked next.
		rowIndex += count;

//行ごと(2～調べる)
	  }	//for line[rowIndex] of file

	  // A file with no card rows fails, so after success the array has at least one card.
	  if(arrayList.isEmpty()) return false;

//固定配列に移す
	  Object[] objectArray = arrayList.toArray();
	  shpGeneralEdit1Table1 = new SHPGeneralEdit1Table1[objectArray.length];
	  System.arraycopy(objectArray, 0, shpGeneralEdit1Table1, 0, objectArray.length);

	  return true;
	} //setUp

//*********************************************************
//O デバッグ用
//*********************************************************

/**
 * 中味を出力します。
 */
	void checkWrite()
	{
//条件
	  Chk.wrt("SHPGeneralEdit1Table0::checkWrite"
							+ " shpGeneralEdit1Table1.length=" + shpGeneralEdit1Table1.length);
//内容
	  for(int i = 0; i < shpGeneralEdit1Table1.length; i++){
//再帰
	  	shpGeneralEdit1Table1[i].checkWrite();
	  }
	}

//*********************************************************
//O  getメソッド
//*********************************************************

/**
 * 従属データの配列を返します。
 * @return 配列
 */
	SHPGeneralEdit1Table1[] getSHPGeneralEdit1Table1()
	{
		return shpGeneralEdit1Table1;
	}

/**
 * 従属データを返します。
 * @return 従属データ、範囲外ならnull
 */
	SHPGeneralEdit1Table1 getSHPGeneralEdit1Table1(int index)
	{
	  // An out-of-range index is logged and gives null instead of an array exception.
	  if(index < 0 || index >= shpGeneralEdit1Table1.length){
			ErrorLog.println("SHPGeneralEdit1Table0::getSHPGeneralEdit1Table1 out index=" + index);
			return null;
	  }
	  return shpGeneralEdit1Table1[index];
	}

/**
 * 従属データを返します。
 * @return 従属データ、見つからなければnull
 */
	SHPGeneralEdit1Table1 getSHPGeneralEdit1Table1(String pageName)
	{
	  // Linear search with an exact, case-sensitive compare. The first card with that page name
	  // wins.
	  for(int i = 0; i < shpGeneralEdit1Table1.length; i++){
	  	if(shpGeneralEdit1Table1[i].getPageName().compareTo(pageName) != 0) continue;
	  	
	  	return shpGeneralEdit1Table1[i];
	  }
	  
	  ErrorLog.println("SHPGeneralEdit1Table0::getSHPGeneralEdit1Table1"
												+ " no pageName=[" + pageName + "]");
	  return null;
	}

//*********************************************************
//O 表示制御
//*********************************************************

/**
 * 次または前の項目を選択します。
 * @return 処理の実行結果による表示項目欄の更新の必要性
 */
	boolean processNextPrevious(boolean flagNext)
	{
//selectPageIndex 見つける
	  int selectPageIndex = -1;
	  // The first card whose radio button is selected is taken as current. With none selected, the
	  // method logs it and changes nothing.
	  for(int pageIndex = 0; pageIndex < shpGeneralEdit1Table1.length; pageIndex++){
	  	if(shpGeneralEdit1Table1[pageIndex].isRadioButtonSelected() == false) continue;
	  	
	  	selectPageIndex = pageIndex;
	  	break;
	  }
	  if(selectPageIndex == -1){
		ErrorLog.println("SHPGeneralEdit1Table0::processNextPrevious no selected radio");
		return false;
	  }

//指定ページ
	  if(flagNext == true){
	  	// Next moves up one index and previous moves down one, without wrapping.
	  	selectPageIndex++;
	  }
	  else{
	  	selectPageIndex--;
	  }
  	  // A move past either end is refused. Example: with 3 cards and index 2 selected, next gives
  	  // 3, so the method returns false with the selection and colours unchanged.
  	  if(selectPageIndex < 0 || selectPageIndex >= shpGeneralEdit1Table1.length) return false;

//処理
	  shpGeneralEdit1Table1[selectPageIndex].setRadioButtonSelected();

//colorReset
	  for(int pageIndex = 0; pageIndex < shpGeneralEdit1Table1.length; pageIndex++){
	  	// After the new card is selected, every card's colour is reset, not only the two involved.
	  	shpGeneralEdit1Table1[pageIndex].resetRadioButtonColor();
	  }

	  return true;
	}

/**
 * 指定ページ名の項目があれば、ボタンの色を戻します。
 */
	void processNextPrevious(String pageName)
	{
//selectPageIndex 見つける
	  int selectPageIndex = -1;
	  // This overload only looks for the page to confirm that it exists. It never changes which
	  // card is selected.
	  for(int pageIndex = 0; pageIndex < shpGeneralEdit1Table1.length; pageIndex++){
	  	if(pageName.compareTo(shpGeneralEdit1Table1[pageIndex].getPageName()) != 0) continue;
	  	
	  	selectPageIndex = pageIndex;
	  	break;
	  }
	  // An unknown page name is logged and leaves every colour as it was.
	  if(selectPageIndex == -1){
		ErrorLog.println("SHPGeneralEdit1Table0::processNextPrevious"
											+ " not pageName=[" + pageName + "]");
		return;
	  }

//colorReset
	  for(int pageIndex = 0; pageIndex < shpGeneralEdit1Table1.length; pageIndex++){
	  	// Once the page is found, every card's button colour is reset.
	  	shpGeneralEdit1Table1[pageIndex].resetRadioButtonColor();
	  }

	  return;
	}

/**
 * 指定項目を選択します。
 * @return 処理の実行結果による表示項目欄の更新の必要性
 */
	boolean processSkipCard(int cardIndex)
	{
//指定ページ
  	  if(cardIndex < 0 || cardIndex >= shpGeneralEdit1Table1.length) return false;

//処理
	  shpGeneralEdit1Table1[cardIndex].setRadioButtonSelected();

//colorReset
	  for(int pageIndex = 0; pageIndex < shpGeneralEdit1Table1.length; pageIndex++){
	  	// Reached only after the range check above, which returns false for an invalid index
	  	// before anything changes. The chosen card is selected, then all colours are reset.
	  	shpGeneralEdit1Table1[pageIndex].resetRadioButtonColor();
	  }

	  return true;
	}

}
