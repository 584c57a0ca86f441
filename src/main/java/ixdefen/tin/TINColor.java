/*
 * Loads a table from TINColorTable.csv that maps key strings to a 3D color and a 2D color, and
 * looks colors up by key. initialize reads the rows, skips blank, comment and short rows, converts
 * the second column with decideColor3f and decideColor, and appends an entry only when both
 * succeed; each problem row is reported as a warning with its 1-based row number. getColor3f and
 * getColor2D return the color of the first entry whose key occurs anywhere inside the given
 * string.
 */
package ixdefen.tin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Color3f;

/**********************************************************************
  【対　応】
	■関連ファイル名
		TINColorTable.csv

**********************************************************************/
public class TINColor
	extends FileColor
{
	private	static final	String	FILE_NAME = "TINColorTable.csv";
	/**
	 * Static entries in file row order; it stays null until initialize accepts a row, repeated
	 * initialize calls append, and checkWrite reads it without a null check, so it needs at least
	 * one accepted row first.
	 */
	private	static ArrayList	dataList;
	/**********************************************************************
	【機能】
		initialize()

	【処理過程】
		色設定csvファイルを読み込む


	【備考】パブリック

	***********************************************************************/
	public  static final   void initialize(Reportable  reportable) {
		//
		Vector vector = CSVData.read(FILE_NAME, reportable);
		//
		if(vector == null) {
			return;
		}
		//
		final int size = vector.size();
		//
		if(size < 2) {
			reportable.report(
				Reportable.WARNING,
				FILE_NAME + "に設定データがありません"
				);
			return;
		}
		//
		for(int i = 0; i < size; ++i) {
			//
			Vector row = (Vector)vector.get(i);
			//
			int rSize = row.size();
			if(rSize == 0) {	// 空行
				//
				continue;
			}
			//
			String column = (String)row.get(0);
			// Rows whose first cell is empty or starts with an apostrophe are comments and are
			// skipped without a warning.
			if(column == null || column.length() == 0 || column.charAt(0) == '\'') {		// 空欄またはコメント行
				//
				continue;
			}
			//
			if(rSize < 2) {
				// A key with no color column is dropped without a warning.
				continue;
			}
			//
			String keyString = (String)row.get(0);
			if(keyString == null || keyString.length() == 0) {	// 1列目が空白
				//
				reportable.report(
					Reportable.WARNING,
					FILE_NAME + "の" + (i + 1) + "行１列が空白です"
					);
				//
				continue;
			}
			//
			// color文字列から対応する色を求める
			//
			String colorString = (String)row.get(1);
			//
			if(colorString == null || colorString.length() == 0) {	// 2列目が空白
				//
				reportable.report(
					Reportable.WARNING,
					FILE_NAME + "の" + (i + 1) + "行２列が空白です"
					);
				//
				continue;
			}
			//
			Color3f color3f = decideColor3f(colorString);
			//
			if(color3f == null) {
				//
				reportable.report(
					Reportable.WARNING,
					FILE_NAME + "の" + (i + 1) + "行の色=[" + colorString +  "]に対応していません"
					);
				//
				continue;
			}
			//
			Color color2D = decideColor(colorString);
			//
			if(color2D == null) {
				//
				reportable.report(
					Reportable.WARNING,
					FILE_NAME + "の" + (i + 1) + "行の色=[" + colorString +  "]に対応していません"
					);
				//
				continue;
			}
			//
			if(dataList == null) {
				// Reached only when both color conversions returned non-null; the list is created
				// here on the first accepted row.
				dataList = new ArrayList(size);
			}
			//
			dataList.add(new DataSet(keyString, color3f, color2D));
		}
	}
	/***********************************************************************
	【機能】
		getColor3f()

	【処理過程】
		keyString を含む最初のDataSetの colorを返す

	【備考】パブリック

	***********************************************************************/
	public  static final   Color3f getColor3f(String escapeAreaType) {
		//
		if(dataList == null || escapeAreaType == null || escapeAreaType.length() == 0) {
			return null;
		}
		//
		final int size = dataList.size();
		//
		for(int i = 0; i < size; ++i) {
			//
			DataSet dataSet = (DataSet)dataList.get(i);
			//
			if(escapeAreaType.indexOf(dataSet.keyString)  >=  0) {
				// Substring match in list order, so with keys added as "K" then "KL", a lookup of
				// "KL" returns the colors for "K"; row order in the file decides overlaps.
				return dataSet.color3f;
			}
		}
		//
		return null;
	}
	/***********************************************************************
	【機能】
		getColor2D()

	【処理過程】
		keyString を含む最初のDataSetの colorを返す

	【備考】パブリック

	***********************************************************************/
	public  static final   Color getColor2D(String escapeAreaType) {
		//
		if(dataList == null || escapeAreaType == null || escapeAreaType.length() == 0) {
			return null;
		}
		//
		final int size = dataList.size();
		//
		for(int i = 0; i < size; ++i) {
			//
			DataSet dataSet = (DataSet)dataList.get(i);
			//
			if(escapeAreaType.indexOf(dataSet.keyString)  >=  0) {
				// Same lookup as getColor3f, returning the java.awt.Color of the first matching
				// entry.
				return dataSet.color2D;
			}
		}
		//
		return null;
	}
	/***********************************************************************
	【機能】
		checkWrite()

	【処理過程】
		登録データをすべて書き出す

	【備考】

	***********************************************************************/
	public   static final   void	checkWrite() {
		//
		final int size = dataList.size();
		//
		for(int i = 0;  i < size; ++i) {
			DataSet data = (DataSet)dataList.get(i);
			//
			Chk.wrt("TINColor::checkWrite keyString=[" + data.keyString + "] color3f=" + data.color3f);
		}
	}
	/**********************************************************************
	【機能】	class		DataSet
	**********************************************************************/
	private	static	class	DataSet
	{
		String	keyString;
		Color3f	color3f;
		Color	color2D;
		DataSet(String keyString, Color3f color3f, Color color2D) {
			this.keyString = keyString;
			this.color3f = color3f;
			this.color2D = color2D;
		}
	}
}
