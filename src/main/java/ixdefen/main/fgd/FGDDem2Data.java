/*
 * Holds one latitude/longitude extent of elevation-model cells and keeps its per-cell type codes
 * and elevations in two temporary files until they are replayed into a RectGridBL. setData must
 * run first and writes ROWS*COLS bytes and ROWS*COLS doubles. setPoint reads them back in the same
 * order, computes each cell centre and adds only cells whose type name JPGISDem accepts. tearDown
 * deletes both files.
 */
package ixdefen.main.fgd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ixdefen.file.jpgis.JPGISDem;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * 数値標高モデル（配列処理）
 */
class FGDDem2Data{
	private double minB,minL,maxB,maxL;
	/**
	 * Null until setData creates it, and null again once tearDown deletes it.
	 */
	private File fileType;	//タイプのデータ
	private File fileAlti;	//標高のデータ

	public FGDDem2Data(double _minB,double _minL,double _maxB,double _maxL){
		minB = _minB;
		minL = _minL;
		maxB = _maxB;
		maxL = _maxL;
	}

	/**
	 * 終了処理のテンポラリファイルの削除
	 */
	void tearDown() {
		if(fileType != null && fileType.exists()) {
			fileType.delete();
			fileType = null;		//タイプのデータ
		}
		if(fileAlti != null && fileAlti.exists()) {
			fileAlti.delete();
			fileAlti = null;		//標高のデータ
		}
	}

	/*
	 * データの設定
	 */
	void setData(byte[] type,double[] alti,int ROWS,int COLS, File workFolder){
		// On a size mismatch nothing is written, so a later setPoint reports null files.
		if(type.length != ROWS * COLS){
			ErrorLog.println("FGDDem2Data::setData type.Length=" + type.length);
			return;
		}
		if(alti.length != ROWS * COLS){
			ErrorLog.println("FGDDem2Data::setData alti.Length=" + alti.length);
			return;
		}
		// Write errors are swallowed, so fileType can be set while fileAlti stays null; setPoint
		// logs that case.
		try{
			fileType = File.createTempFile("type", null, workFolder);
			FileOutputStream fileTypeOut = new FileOutputStream(fileType);
			BufferedOutputStream buffTypeOut = new BufferedOutputStream(fileTypeOut);
			DataOutputStream dataTypeOut = new DataOutputStream(buffTypeOut);

			dataTypeOut.write(type,0,type.length);

			dataTypeOut.close();

			fileAlti = File.createTempFile("alti", null, workFolder);
			FileOutputStream fileAltiOut = new FileOutputStream(fileAlti);
			BufferedOutputStream buffAltiOut = new BufferedOutputStream(fileAltiOut);
			DataOutputStream dataAltiOut = new DataOutputStream(buffAltiOut);

			for(int i = 0; i < alti.length; i++){
				// Eight bytes per value, so the file holds 8*ROWS*COLS bytes.
				dataAltiOut.writeDouble(alti[i]);
			}
			dataAltiOut.close();

		}catch(IOException ex){
		}
		return;
	}
	/*
	 * グリッドへの点の追加
	 */
	void setPoint(RectGridBL rectGridBL,int ROWS,int COLS, Reportable reportable){
		if(fileType == null){
			ErrorLog.println("FGDDem2Data::setPoint null fileType");
			return;
		}
		if(fileAlti == null){
			ErrorLog.println("FGDDem2Data::setPoint null fileAlti");
			return;
		}
		if(!fileType.exists()){
			reportable.report(Reportable.WARNING, fileType.getAbsolutePath() + "がありません");
			return;
		}
		if(!fileAlti.exists()){
			reportable.report(Reportable.WARNING, fileAlti.getAbsolutePath() + "がありません");
			return;
		}
		
		// Cell size plus half a cell as margin puts each point at its cell centre; for example, B
		// from 35.0 to 35.1 with 150 rows gives a step of about 0.000667.
		double stepB = (maxB - minB) / (double)ROWS;
		double stepL = (maxL - minL) / (double)COLS;
		double marginB = stepB / 2.0;
		double marginL = stepL / 2.0;
		try{
			FileInputStream fileTypeIn = new FileInputStream(fileType);
			FileInputStream fileAltiIn = new FileInputStream(fileAlti);

			BufferedInputStream buffTypeIn = new BufferedInputStream(fileTypeIn);
			BufferedInputStream buffAltiIn = new BufferedInputStream(fileAltiIn);

			DataInputStream dataTypeIn = new DataInputStream(buffTypeIn);
			DataInputStream dataAltiIn = new DataInputStream(buffAltiIn);

			byte type;
			double alti;
			// The first stored row goes to the largest B, so the arrays are read with the top row
			// first and columns in increasing L.
			for(int rowIndex = ROWS - 1; rowIndex >= 0; rowIndex--){
				double pointB = minB + marginB + (double)(rowIndex) * stepB;
				for(int colIndex = 0; colIndex < COLS; colIndex++){
					double pointL = minL + marginL + (double)colIndex * stepL;
					// Both files are read in step; ROWS and COLS must match those given to
					// setData, or the reads hit end of file.
					type = dataTypeIn.readByte();
					alti = dataAltiIn.readDouble();
					if(JPGISDem.isValidAttribute(FGDDem2Mediator.getTypeName(type))){
						rectGridBL.addPoint(pointB,pointL,alti,FGDDem2Mediator.getTypeName(type));
					}
				}
			}
			dataTypeIn.close();
			dataAltiIn.close();
		}catch(IOException ex){
			// The points added before the error remain in the grid.
			reportable.report(Reportable.WARNING, fileType.getAbsolutePath() + "あるいは" + fileAlti.getAbsolutePath() + "のリードでエラーが発生しました");
		}
		return;
	}
	///////////////////////////////////////////////////////////////////////////////
	//内部メソッド
	final boolean isIntersect(Rect2d rect2d){
		// Passes the bounds in L, B order.
		return rect2d.isIntersect(minL, minB, maxL, maxB);
	}

	final void expandRect2d(Rect2d rect2d){
		rect2d.expand(minL,minB,maxL,maxB);
	}

}
