/*
 * Loads triangles from a directory of TIN text files, keeping those whose center lies inside a
 * rectangle or a circle. The circle reader first calls the rectangle reader with the circle's
 * bounding square, then filters that result by distance. Both readers therefore share file
 * selection, progress updates and the null-on-empty result.
 */
package ixdefen.geometry;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtilFile;

import org.jogamp.vecmath.Point3d;

public class TriPointReadUtil {

	//円内のTIN.txtファイルを読み込む
	public static TriPoint[] readTinTxtInCircle(File file0, boolean boSheetNameOp, double xCenter, double yCenter
			, double radius, MeasurableAction measurableAction, Component component, Reportable reportable){

		//都合により一度矩形を作成する
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle radius1 = " + radius);
		// The square spans the center plus or minus the radius on each axis, so every center
		// inside the circle is also inside it; center (100, 200) with radius 50 gives x 50..150
		// and y 150..250.
		TriPoint[] radiusTriPoint = TriPointReadUtil.readTinTxtInRectangle(file0, boSheetNameOp, 
				new Rect2d(xCenter - radius, yCenter - radius, xCenter + radius, yCenter + radius), measurableAction, component, reportable);
		if(radiusTriPoint == null){
			Chk.wrt("TriPointReadUtil::readTinTxtInCircle triPoint0 is null");
			return null;
		}
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle triPoint0.length = " + Fmt.insertComma(radiusTriPoint.length));
		
		//これから点が円内かどうかを判定する
		double squaredRadius1 = radius * radius;
		Point3d point3d = new Point3d();
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(radiusTriPoint.length);
		for(int ii=0; ii < radiusTriPoint.length; ii++){
			radiusTriPoint[ii].getCenter(point3d);
			double x1 = point3d.x - xCenter;
			double y1 = point3d.y - yCenter;
			//点が円内かどうか？
			if((x1 * x1) + (y1 * y1) <= squaredRadius1){
				arrayList.add(radiusTriPoint[ii]);
			}
		}

		int size = arrayList.size();
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle size = " + Fmt.insertComma(size));
		
		//円内に三角形なし
		if(size == 0){
			Chk.wrt("TriPointReadUtil::readTinTxtInCircle size is zero");
			return null;
		}
		
		TriPoint[] retTriPoint = TriPointUtil.systemArraycopy(arrayList);
		
		String percentString = Fmt.fmt((double)size / radiusTriPoint.length * 100d, 3);
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle percent = " + percentString);
		
		return retTriPoint;
	}
	
	//矩形内のTIN.txtファイルを読み込む
	public static TriPoint[] readTinTxtInRectangle(File dir0, boolean boSheetNameOp, Rect2d rect0
			, MeasurableAction measurableAction, Component component, Reportable reportable){
		
		File[] files = TXTFileUtil.listupTxtFiles(dir0 ,reportable);
		
		//ファイル無し
		if(files == null){
			return null;
		}
		
		File[] selectedFiles = null;
		
		//シート名選択
		if(boSheetNameOp){
			// With the sheet-name option, only the files picked by name against rect0 are read;
			// otherwise every listed text file is read.
			selectedFiles = SheetUtilFile.selectFileInRectangle(files, rect0);
			//選択されたファイルがありませんでした
			if(selectedFiles == null){
				Chk.wrt("TriPointReadUtil::readTinTxtInRectangle fileOpenTinTxt1 is null");
	    		reportable.report(Reportable.WARNING, dir0.getAbsolutePath() + " " + "ファイル名が図郭名のTIN(.txt)がありません");
				return null;
			}
		//シート名選択なし
		}else{
			selectedFiles = files;
		}
		
		//これから点が矩形内かどうかを判定する
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(10000000);
		
		if(measurableAction != null){
			// The progress total is the file count, while measureCountCurrent holds the zero-based
			// index of the file being read, so it ends at count minus one.
			measurableAction.measureCountAll = selectedFiles.length;
		}

		Point3d point3d = new Point3d();
		
		//1個１個
		for(int ii=0; ii < selectedFiles.length; ii++){
			String measureString1 = (ii + 1) + " / " + selectedFiles.length + " " + selectedFiles[ii].getName();

			//プログレスバー更新
			if(measurableAction != null){
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = measureString1;
			}

			//TIN.txtを読み込む
			TriPoint[] triPoint = TINTxtReaderUtil.createTriPointArray(selectedFiles[ii], reportable, true);
			
			//正常に読み込まれている？
			if(triPoint != null){
				// A file that reads as null adds nothing, and the loop moves on to the next file.
				Chk.wrt("TriPointReadUtil::readTinTxtInRectangle ii = " + ii + " " + selectedFiles[ii].getAbsolutePath() + " triPoint.length = " + triPoint.length);
				
				//すべてをチェックする
				for(int jj=0; jj < triPoint.length; jj++){
					// Membership uses the triangle's center and inclusive edges, so a triangle
					// straddling rect0 is kept or dropped whole, depending on where its center
					// lies.
					triPoint[jj].getCenter(point3d);
					//矩形内にある？
					if(rect0.minX <= point3d.x && point3d.x <= rect0.maxX 
							&& rect0.minY <= point3d.y && point3d.y <= rect0.maxY){
						arrayList.add(triPoint[jj]);
					}
				}
			}
		}
		
		//矩形内には情報なし
		int size = arrayList.size();
		Chk.wrt("TriPointReadUtil::readTinTxtInRectangle size = " + Fmt.insertComma(size));
		// Finding no triangle in any file gives null rather than an empty array, and the circle
		// reader relies on this.
		if(size == 0){
			return null;
		}
		return TriPointUtil.systemArraycopy(arrayList);
	}
}
