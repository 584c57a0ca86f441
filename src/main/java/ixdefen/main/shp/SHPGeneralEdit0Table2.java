package ixdefen.main.shp;

import java.io.File;

import javax.swing.JComponent;

import ixdefen.main.LandReport;
import ixdefen.util.Reportable;

/**
 * SHPデータ編集に係るCSVファイルの1行分を管理します。
 */
public class SHPGeneralEdit0Table2
{
/*****************************************************
+ テーブル0 -> テーブル1 -> テーブル2 [1行単位]
*****************************************************/

//+ITEMの属性
	private static final String DATA_STRING_TEXT		= "Text";
	private static final String DATA_STRING_COMBO_BOX_1 = "ComboBox1";
	private static final String DATA_STRING_COMBO_BOX_2 = "ComboBox2";

//+編集タイプ
	static final int DATA_TYPE_TEXT			= 0;
	static final int DATA_TYPE_COMBO_BOX_1	= 1;
	static final int DATA_TYPE_COMBO_BOX_2	= 2;

//+表示に関する項目
	private int dataType;			//編集タイプ	ITEMの属性
	private boolean editable;		//編集可能か
	private String fieldName;		//ラベル
	private String description;		//説明
	private String[] stringLine;	//設定の1行分
	/**
	 * Null until setJComponent is called.
	 */
	private JComponent jComponent;	//表示コンポーネント

//*********************************************************
//O コンストラクタ
//*********************************************************

	SHPGeneralEdit0Table2()
	{
	}

//*********************************************************
//O 外部インターフェース機能
//*********************************************************

/**
 * CSVファイルの情報から初期化します。
 * <p>
 * rule
 * <ol>
 * <li>種別	Text/ComboBox1/ComboBox2
 * <li>編集可能か	TRUE/FALSE
 * <li>属性名
 * <li>追加説明
 * </ol>
 * @param dataType0 編集タイプ ITEMの属性
 * @param dataType1 編集可能か
 * @param dataType2 属性名
 * @param caption0 追加説明
 * @param stringLine CSVの行をそのまま
 * @param i0 エラー表示用の行インデックス
 * @param fileCsv エラー報告用のCSVファイル
 * @param landReport 読み取りエラーの報告先
 * @return 成否
 */
	boolean setUp(String dataType0, String dataType1,
					String dataType2, String caption0,
					String[] stringLine,
					int i0,
					File fileCsv,
					LandReport landReport)
	{
//整合check
//2 列
	  if(dataType0 == null || dataType0.length() == 0){
		// i0 is 0-based, so 1 is added for the report. Column numbers are 1-based: dataType0 is
		// column 2 because column 1 holds the tab marker and must be empty.
		landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath()	+ " "
											+ (i0 + 1) + "行2列目が空白です");
		return false;
	  }
//3 列
	  if(dataType1 == null || dataType1.length() == 0){
		landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath()	+ " "
											+ (i0 + 1) + "行3列目が空白です");
		return false;
	  }
//4 列
	  else if(dataType2 == null || dataType2.length() == 0){
		landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath()	+ " "
											+ (i0 + 1) + "行4列目が空白です");
		return false;
	  }
//5 列
	  else if(caption0 == null || caption0.length() == 0){
		landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath()	+ " "
											+ (i0 + 1) + "行5列目が空白です");
		return false;
	  }

//種別
	  if(dataType0.compareToIgnoreCase(DATA_STRING_TEXT) == 0){
		dataType = DATA_TYPE_TEXT;
	  }
	  else if(dataType0.compareToIgnoreCase(DATA_STRING_COMBO_BOX_1) == 0){
		dataType = DATA_TYPE_COMBO_BOX_1;
	  }
	  else if(dataType0.compareToIgnoreCase(DATA_STRING_COMBO_BOX_2) == 0){
		dataType = DATA_TYPE_COMBO_BOX_2;
	  }
//+異常
	  else{
		// Unlike the blank-column checks, this message carries no file or row number.
		landReport.report(Reportable.WARNING, "2列目の「" + dataType0 + "」は未対応です");
		return false;
	  }

//編集可能か
	  if(dataType1.compareToIgnoreCase("true") == 0){
		editable = true;
	  }
	  else if(dataType1.compareToIgnoreCase("false") == 0){
		editable = false;
	  }
//+異常
	  else{
		landReport.report(Reportable.WARNING, "3列目の「" + dataType1 + "」は未対応です");
		return false;
	  }

//ラベルと追加説明
	  this.fieldName = dataType2;
	  this.description = caption0;
	  // The whole CSV row is kept, including any columns after the fifth.
	  this.stringLine = stringLine;

	  return true;
	}

//*********************************************************
//O getメソッド
//*********************************************************

/**
 * 編集タイプを返します。
 * @return 編集タイプ
 */
	int getDataType(){return dataType;}

/**
 * JComponentを保存します。
 * @param jComponent コンポーネント
 */
	void setJComponent(JComponent jComponent)
	{
		this.jComponent = jComponent;
	}

/**
 * JComponentを返します。
 * @return コンポーネント
 */
	JComponent getJComponent()
	{
		return jComponent;
	}

/**
 * ラベルを返します。
 * @return ラベル
 */
	String getFieldName(){return fieldName;}

/**
 * 説明を返します。
 * @return 説明
 */
	String getDescription(){return description;}

/**
 * stringLine全部を返します.
 * @return stringLine
 */
	String[] getStringLine(){return stringLine;}

/**
 * JLabel表示用のラベルを返します。
 * 10バイト未満はスペースで埋めます
 * @return JLabelに表示する文字列
 */
	String getFieldNameForLabel()
	{
	  // Width is measured in bytes of the platform default charset, not in characters. Example:
	  // "ID" is 2 bytes and gets 8 spaces. A name of 10 bytes or more is returned unchanged.
	  byte[] fieldNameArray = fieldName.getBytes();
	  if(fieldNameArray.length >= 10) return fieldName;

	  String fieldNameForPane;
	  int addSpaceTotal = 10 - fieldNameArray.length;
	  fieldNameForPane = fieldName;
	  for(int i = 0; i < addSpaceTotal; i++){
		fieldNameForPane += " ";
	  }

	  return fieldNameForPane;
	}

/**
 * JPanelに表示する TitledBorder で使う文字列を返します。
 * @return 文字列
 */
	String getStringForTitledBorder()
	{
//説明
	  String titleBoderString = "";
	  // Null or empty parts are left out. Example: description "Pole" and field name "NO" give
	  // "Pole    (NO)", with four spaces in total. With no description, the result starts with
	  // those spaces.
	  if(description != null && description.length() > 0){
		titleBoderString += description;
	  }
//ラベル
	  if(fieldName != null && fieldName.length() > 0){
		titleBoderString += " ";
		titleBoderString += " ";
		titleBoderString += " ";
		titleBoderString += " (" + fieldName + ")";
	  }

	  return titleBoderString;
	}

}
