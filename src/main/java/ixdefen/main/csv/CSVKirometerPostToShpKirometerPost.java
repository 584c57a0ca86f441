/*
 * Holds one kilometre-post row of the CSV. The constructor reads the post distance from cell 6,
 * turns the degree-minute-second latitude and longitude into decimal degrees, and projects them
 * into plane rectangular coordinates for the given zone. Ordering by distance lets an array of
 * posts be sorted along the route.
 */
package ixdefen.main.csv;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class CSVKirometerPostToShpKirometerPost implements Comparable{

	// データの行番号
	private int rowNumber;

	String[] cells;

	double degreeB;
	double degreeL;

	double coordX;
	double coordY;

	/**
	 * Distance in metres; stays 0 when cell 6 is empty or not numeric, so such rows sort as if at
	 * distance zero.
	 */
	double kirometerPostDistance;



	/**
	 * コンストラクタ
	 * @param row row number of excel
	 * @param cells 解析したセルのデータ
	 * @param zone 平面直角座標系の系番号
	 */
	CSVKirometerPostToShpKirometerPost(int row, String[] cells,
			int zone){
		rowNumber = row;
		this.cells = cells;

		if(cells != null && cells.length >= 7){
			// [6] 地点標名称(キロ程、距離標)

			String tmp = cells[6];

			if(tmp != null && tmp.length() > 0){
				if(StringUtil.isNumber(tmp)){
					kirometerPostDistance = StringUtil.parseDouble(tmp);
					// The cell is in kilometres; e.g. "1.25" becomes 1250 m.
					kirometerPostDistance *= 1000;
					Chk.wrt("CSVKirometerPostToShpKirometerPost::CSVKirometerPostToShpKirometerPost kirometerPostDistance = " + kirometerPostDistance);
				} else {
					Chk.wrt("CSVKirometerPostToShpKirometerPost::CSVKirometerPostToShpKirometerPost tmp is not number [" + tmp + "]");
				}
			} else {
				Chk.wrt("CSVKirometerPostToShpKirometerPost::CSVKirometerPostToShpKirometerPost tmp is null");
			}
		}

		// 度分秒
		int b1 = StringUtil.parseInt(cells[7]);
		// Cells 7 to 9 are latitude and 10 to 12 longitude; readCsvFile passes only rows with at
		// least 13 cells, so these indexes exist there.
		int b2 = StringUtil.parseInt(cells[8]);
		double b3 = StringUtil.parseDouble(cells[9]);
		int l1 = StringUtil.parseInt(cells[10]);
		int l2 = StringUtil.parseInt(cells[11]);
		double l3 = StringUtil.parseDouble(cells[12]);

		BLPoint blPoint = new BLPoint(b1, b2, b3, l1, l2, l3);

		degreeB = blPoint.getDegreeB().getValueDegree();
		degreeL = blPoint.getDegreeL().getValueDegree();

		Chk.wrt("CSVKirometerPostToShpKirometerPost::CSVKirometerPostToShpKirometerPost degreeB = " + degreeB + " degreeL = " + degreeL);

		// The result is read from static fields of BL2XY right after the call, so no other
		// conversion may run in between; on failure coordX and coordY keep 0.
		if(BL2XY.calcXYDegree(degreeL, degreeB, zone)){
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		} else {
			ErrorLog.println("CSVKirometerPostToShpKirometerPost::CSVKirometerPostToShpKirometerPost fail calc xy for " + kirometerPostDistance);
		}

	}


	int getRowNumber(){
		return rowNumber;
	}


	/**
	 * 中心線の名称を取得する
	 */
	String getRouteName(){
		if(cells != null && cells.length >= 4){
			return cells[3];
		}
		return null;
	}


	/**
	 * 地点標名称を取得する
	 */
	String getKirometerPostName(){
		if(cells != null && cells.length >= 7){
			return cells[6];
		}
		return null;
	}

	/**
	 * キロ程の値(m)を取得する
	 */
	double getKirometerPostDistance(){
		return kirometerPostDistance;
	}


	/**
	 * X座標値を求める
	 */
	double getCoordX(){
		return coordX;
	}

	/**
	 * Y座標値を求める
	 */
	double getCoordY(){
		return coordY;
	}



	/********************************************************************/
	// Comparable
	/********************************************************************/


	public int compareTo(Object oo) {

		CSVKirometerPostToShpKirometerPost kirometerPost = (CSVKirometerPostToShpKirometerPost)oo;

		// Orders ascending by distance in metres; equal distances compare as 0, which
		// checkSameDistance then reports.
		if(kirometerPostDistance < kirometerPost.kirometerPostDistance){
			return -1;
		} else if(kirometerPostDistance > kirometerPost.kirometerPostDistance){
			return 1;
		} else {
			return 0;
		}

	}



}
