/*
 * Loads a table of label keys and colours from the SIMColorTable.csv settings file into one shared
 * static list, then answers colour lookups for SIM labels by substring match. initialize must run
 * first; until it has stored at least one row, getColor3f and getColor2D return null. Each stored
 * row keeps a Color3f and an AWT Color parsed from the same colour string, so 3D and 2D drawing
 * get the same colour for a label.
 */
package ixdefen.file.sim;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

import org.jogamp.vecmath.Color3f;

//******************************************************************
//  SIMColorクラス
//******************************************************************
public class SIMColor extends FileColor
{

	private final static String FILE_NAME = "SIMColorTable.csv";
	/**
	 * Shared by all callers and created lazily with the first accepted row, so it stays null when
	 * no row is usable; each further call to initialize appends to it rather than replacing it.
	 */
	private static ArrayList dataList;

/******************************************************************/
/*  入出力用メソッド群                                            */
/******************************************************************/
//全ライン色の初期設定
public final static void initialize(Reportable rep)
{
	// A missing settings file or an unreadable CSV ends initialization here, leaving dataList as
	// it was.
	File inFile = RunEnvironment.getSettingFile(FILE_NAME,rep);
	if(inFile == null){
		return;
	}
	// CSVファイルの読み込み
	Vector dataTable = CSVData.read(inFile,rep);
	if(dataTable == null){
		return;
	}
	int totalNum = dataTable.size();
	// A table with fewer than two rows is treated as holding no settings and is reported as a
	// warning.
	if(totalNum < 2){
		rep.report(Reportable.WARNING,FILE_NAME+"\u306b\u8a2d\u5b9a\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return;
	}
	int cnt = 0;
	// データを蓄積
	for(int i=0;i<totalNum;i++){
		Vector vect = (Vector)dataTable.get(i);
		int colSize = vect.size();
		if(colSize == 0){
			continue;
		}
		// 先頭文字でコメントを検知
		String comment = (String)vect.get(0);
		// Rows whose first cell is empty or begins with an apostrophe count as comments and are
		// skipped, as are rows with fewer than two cells.
		if(comment == null || comment.length() == 0 || comment.charAt(0) == '\''){
			continue;
		}
		if(colSize < 2){
			continue;
		}
		String strKey = (String)vect.get(0);
		if(strKey == null || strKey.length() == 0){
			rep.report(Reportable.WARNING,FILE_NAME+"\u306e"+(i+1)+"\u884c\uff11\u5217\u304c\u7a7a\u767d\u3067\u3059");
			continue;
		}
		// 文字列の色
		String strColor = (String)vect.get(1);
		if(strColor == null || strColor.length() == 0){
			rep.report(Reportable.WARNING,FILE_NAME+"\u306e"+(i+1)+"\u884c\uff12\u5217\u304c\u7a7a\u767d\u3067\u3059");
			continue;
		}
		// Both parses of the colour string must succeed; a row that either decideColor3f or
		// decideColor rejects is reported and dropped.
		Color3f color3f = decideColor3f(strColor);
		if(color3f == null){
			rep.report(Reportable.WARNING,FILE_NAME+"\u306e"+(i+1)+"\u884c\u306e\u8272=["+strColor+"]\u306b\u5bfe\u5fdc\u3057\u3066\u3044\u307e\u305b\u3093");
			continue;
		}
		Color color = decideColor(strColor);
		if(color == null){
			rep.report(Reportable.WARNING,FILE_NAME+"\u306e"+(i+1)+"\u884c\u306e\u8272=["+strColor+"]\u306b\u5bfe\u5fdc\u3057\u3066\u3044\u307e\u305b\u3093");
			continue;
		}
		// データベースに登録
		if(dataList == null){
			dataList = new ArrayList(totalNum);
		}
		dataList.add(new DataSet(strKey,color3f,color));
		cnt++;
	}
	// The count given to reportOpen covers only rows actually stored, not comments or rejected
	// rows.
	rep.reportOpen(inFile,"\u8a2d\u5b9a\u6570="+cnt);
}
/******************************************************************/
/*  getColor3f                                			          */
/******************************************************************/
public final static Color3f getColor3f(String strSIMLabel)
{
	if(dataList == null || strSIMLabel == null || strSIMLabel.length() == 0){
		return(null);
	}
	int totalNum = dataList.size();
	for(int i=0;i<totalNum;i++){
		DataSet dataSet = (DataSet)dataList.get(i);
		// Matching is by substring, and the first stored row whose key occurs anywhere in the
		// label wins, so CSV row order matters: with keys A then AB, the label AB1 gets A's
		// colour.
		if(strSIMLabel.indexOf(dataSet.keyString) >= 0){
			return(dataSet.color3f);
		}
	}
	return(null);
}
/******************************************************************/
/*  getColor2D                                			          */
/******************************************************************/
public final static Color getColor2D(String strSIMLabel)
{
	if(dataList == null || strSIMLabel == null || strSIMLabel.length() == 0){
		return(null);
	}
	int totalNum = dataList.size();
	for(int i=0;i<totalNum;i++){
		DataSet dataSet = (DataSet)dataList.get(i);
		// This is the same search as getColor3f, but it returns the AWT colour of the matching
		// row.
		if(strSIMLabel.indexOf(dataSet.keyString) >= 0){
			return(dataSet.color2D);
		}
	}
	return(null);
}
/******************************************************************/
/*  checkWrite                			          */
/*******************************************************************
	データベースをコンソールに出力する
*/
public final static void checkWrite()
{
	// dataList must already exist here, so call this only after initialize has stored at least one
	// row.
	int totalNum = dataList.size();
	for(int i=0;i<totalNum;i++){
		DataSet dataSet = (DataSet)dataList.get(i);
		Chk.wrt("SIMColor::checkWrite keyString=["+dataSet.keyString+"] color3f="+dataSet.color3f);
	}
}
// ****************************************************************
//内部クラス
// ****************************************************************
private static class DataSet
{
	/**
	 * One table row: the key matched against labels, plus the 3D and 2D forms of its colour.
	 */
	String	keyString;
	Color3f	color3f;
	Color	color2D;

	DataSet(String str,Color3f col3f,Color col2D)
	{
		keyString = str;
		color3f = col3f;
		color2D = col2D;
	}
}
}
