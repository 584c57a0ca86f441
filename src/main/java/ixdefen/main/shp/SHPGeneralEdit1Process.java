/*
 * Fills two text fields with degree-minute-second text for the latitude and longitude of the
 * application's first reference point. The point's x and y go through BL2XY.calcBL, whose results
 * are then read from the static fields radianB and radianL, so the call must come before those
 * reads. A null field, a missing point or a failed conversion returns without changing either
 * field.
 */
package ixdefen.main.shp;

import javax.swing.JTextField;

import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * SHPデータ編集の補助処理を行います。
 */
public class SHPGeneralEdit1Process
{
//************************************************
//O staticメソッド
//************************************************

/**
 * 北緯と東経を 度-分-秒 で設定します。
 * <p>
 * @param jTextFieldB テキストフィールド
 * @param jTextFieldL テキストフィールド
 * @param appMediator 操作の起点クラス
 */
	static void processSetBl(JTextField jTextFieldB, JTextField jTextFieldL,
								AppMediator appMediator)
	{
    if(jTextFieldB == null || jTextFieldL == null){
	  Chk.wrt("SHPGeneralEdit1Process::processSetBl null jTextField");
      return;
    }

//相対座標0
	  Point3d point3d = appMediator.getReferencePoint(0);
 	  if(point3d == null){
 	  	Chk.wrt("SHPGeneralEdit1Process::processSetBl null point3d");
 	  	return;
 	  }
	  // calcBL signals success by its return value and leaves its results in static fields, read
	  // only after it returns true.
	  if(BL2XY.calcBL(point3d.x, point3d.y, 3) == false){
 	  	Chk.wrt("SHPGeneralEdit1Process::processSetBl fail get BL");
 	  	return;
 	  }

//文字列に置き換えます
	  double radianB = BL2XY.radianB;
	  double radianL = BL2XY.radianL;
	  // Radians go to degrees and then to arc seconds before Degree splits them. Example: 0.6 rad
	  // ≈ 34.3775° ≈ 123759 seconds.
	  Degree degreeB = new Degree(Math.toDegrees(radianB)*60*60);
	  Degree degreeL = new Degree(Math.toDegrees(radianL)*60*60);
	  
	  String stringB = degreeB.getDegree()
							+ "°" + degreeB.getMinute()
							+ "′" + Fmt.fmt(degreeB.getSecond(), 1)
							+"″";
	  String stringL = degreeL.getDegree()
							+ "°" + degreeL.getMinute()
							+ "′" + Fmt.fmt(degreeL.getSecond(), 1)
							+"″";

	  jTextFieldB.setText(stringB);
	  jTextFieldL.setText(stringL);

	  return;
	}

} //SHPGeneralEdit1Process
