/*
 * Writes a whole SIMData set to a SIMA file: a version-1 header, the point block, each field
 * block, and then one longitudinal section per vertical, in that order. writeSimFile sets
 * totalCount from the number of points, fields and verticals, and the point and field writers
 * advance currentCount. getProgress and getActivity read both counters to report progress.
 * isSaveDone is set in the finally block whether or not the write succeeded.
 */
package ixdefen.file.sim;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SIMA共通フォーマットデータの書き出しクラス
 * Point
 * Field
 * Vertical
 * の順に書き出す
 *
 */

public class SIMWriter implements Measurable {
	/** double型の座標出力桁数 */
	private final static int DIGIT_PLACE = 3;

	/** 現在の処理数 */
	private long currentCount = 0;
	/** 全体処理数（点、区画、縦断の数）*/
	private long totalCount = 0;
	/** 処理中断判定 */
	private boolean isCanceled = false;
	/** 処理終了判定 */
	private boolean isSaveDone = false;

	/**
	 * SIMデータの書き出し
	 * @param fileName ファイル
	 * @param simData SIMデータ
	 * @param rpt check報告用
	 * @param yPlusNorth 北東の向き（未使用）
	 * @return true 保存完了 false:保存されていない
	 */
	public final boolean writeSimFile(String fileName, SIMData simData, 
			Reportable rpt, boolean yPlusNorth){
		SIMPoint[] point = simData.getPointArray();
		SIMField[] field = simData.getFieldArray();
		SIMVertical[] simVertical = simData.getSimVertical();
		// Fields alone are not enough to write a file. Without points or verticals, the call
		// reports a warning, marks the task done and returns false.
		if(point == null && simVertical == null){
			rpt.report(Reportable.WARNING, 
					fileName + "保存で座標データがありません");
			isSaveDone =true;
			return false;
		}
		totalCount = 0;
		if(point != null) totalCount += point.length;
		if(field != null) totalCount += field.length;
		if(simVertical != null) totalCount += simVertical.length;
		
		try{
			FileOutputStream fos = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			
			// ヘッダー
			SIMWriteUtil.writeHeader(SIMWriteUtil.SIM_FILE_VERSION_1, null, ps);

			if(point != null) this.writeSimPoint(point, ps);
			if(field != null) this.writeSimField(field, ps);
			if(simVertical != null) this.writeSimVertical(simVertical, ps);
			// Closing before checkError flushes the buffer, so errors from the final writes reach
			// the flag checked next.
			ps.close();
			if(ps.checkError()){
				rpt.report(Reportable.WARNING, 
						"ファイル" + fileName + "の書き出しで何らかの問題が発生しました");
				return false;
			}
		}
		catch(FileNotFoundException e){ 
			rpt.report(Reportable.WARNING, 
					"ファイル" + fileName + "を開くことができません");
			return false;
		}
		catch(IOException e){ 
			rpt.report(Reportable.WARNING, 
					"ファイル" + fileName + "の書き出しで何らかの問題が発生しました");
			return false;
		}
		finally{
			isSaveDone =true;
		}
		return true;
	}
	
	/**
	 * 点群部の書き出し
	 * @param sPoint 書き出す点群
	 * @param ps 出力ストリーム
	 */
	private void writeSimPoint(SIMPoint[] sPoint, PrintStream ps){
		// A01,INDEX.No,測点番号,北座標[m],東座標[m],標高[m]
		ps.println("A00,");
		for(int ii = 0; ii < sPoint.length; ii++){
			String pointName = sPoint[ii].getPointName();
			String strZ = sPoint[ii].getStrZ();
			// North (y) is written before east (x), matching the A01 column order. The point's
			// stored strings are used as they are, without reformatting the numbers.
			ps.println("A01," + sPoint[ii].getPointNumber() + "," + 
					(pointName != null ? pointName : "") + "," + 
					sPoint[ii].getStrY()  + "," + 
					sPoint[ii].getStrX() + "," + 
					(strZ != null ? strZ : "") + ",");
			currentCount++;
		}
		ps.println("A99,");
	}
	
	/**
	 * 区画データの書き出し
	 * @param sField 区画データ
	 * @param ps 出力ストリーム
	 */
	private void writeSimField(SIMField[] sField, PrintStream ps){
		for(int ii = 0; ii < sField.length; ii++){
			this.writeSimField(sField[ii], ps);
			currentCount++;
		}
	}	
	
	/**
	 * 区画データの書き出し
	 * @param sField 区画データ
	 * @param ps 出力ストリーム
	 */
	private void writeSimField(SIMField sField, PrintStream ps){
		String placeName = sField.getPlaceName();
		int[] pointNumbers;
		// The D00 record carries the field number, the place name, and 1 for a closed or 2 for an
		// open outline. It is followed by one B01 per point number with an empty name, then D99.
		ps.println("D00," + 
				sField.getFieldNumber() + ","  
				+ (placeName != null ? placeName : "") + "," 
				+ (sField.isClosed() ? "1" : "2") + ",");
		pointNumbers = sField.getPointNumber();
		for(int pIndex = 0; pIndex < pointNumbers.length; pIndex++){
			ps.println("B01," + pointNumbers[pIndex] + ",,");
		}
		ps.println("D99,");
	}
	
	/**
	 * 縦断線の書き出し
	 * @param simVertical 縦断データ
	 * @param ps 出力ストリーム
	 */
	private void writeSimVertical(SIMVertical[] simVertical, PrintStream ps){
		for(int nn = 0; nn < simVertical.length; nn++){
			Polyline3d poly3d = simVertical[nn].getPolyline3d();
			int pLen = poly3d.size();
			double[] xpl = poly3d.getX();
			double[] ypl = poly3d.getY();
			double[] zpl = poly3d.getZ();
			boolean xNo = true;
			boolean yNo = true;
			int ii;
			// An exact-zero test over every vertex decides which coordinates carry the distance
			// along the line.
			for(ii = 0; ii < pLen; ii++){ 
				if(xpl[ii] != 0.0) xNo = false;
				if(ypl[ii] != 0.0) yNo = false;
			}
			Polyline2d trafilPoly;
			// If x and y are all zero there is no horizontal position, so the vertical is logged
			// and skipped.
			if(xNo && yNo){ 
				ErrorLog.println("SIMWriter::writeSimVertical both zero"); 
				continue;
			}
			if(xNo){ 
				// With every x zero, y is taken as the distance and z as the height.
				trafilPoly = new Polyline2d(pLen, ypl, zpl);
			}
			else if(!yNo){
				// 水平距離を累積して里程とする
				trafilPoly = new Polyline2d(pLen);
				double sum = 0.0, dx, dy;
				int ii2 = 0;
				trafilPoly.add(sum, zpl[0]);
				// ii2 trails ii by one, so each step adds one segment's horizontal length; e.g.
				// (0,0,5) then (6,8,7) gives (0,5) and (10,7).
				for(ii = 1; ii < pLen; ii++){
					dx = xpl[ii] - xpl[ii2];
					dy = ypl[ii] - ypl[ii2];
					sum += Math.sqrt(dx * dx + dy * dy);
					trafilPoly.add(sum, zpl[ii]);
					ii2++;
				}
			}
			else{
				// Yがすべて0なので Xを里程とする
				trafilPoly = new Polyline2d(pLen, xpl, zpl);	
			}
			// If removing repeated points leaves fewer than two, writeVerticalSection logs it and
			// writes nothing for this vertical.
			trafilPoly.removeSamePoint();	// 同一点を除く
			String rNo = simVertical[nn].getRouteNumber();
			int routeNumber = (rNo != null ? StringUtil.parseInt(rNo) : 0);
			SIMWriteUtil.writeVerticalSection(routeNumber, 
					simVertical[nn].getRouteName(),
					trafilPoly, DIGIT_PLACE, null, null, ps);
		}
	}

	/**
	 * 書き出しの進捗率（%）
	 */
	@Override
	public int getProgress() {
		if(isSaveDone) return 100;
		if(totalCount == 0) return 0;
		// Percent of counted items, e.g. 50 of 200 gives 25. It is capped at 99, so 100 appears
		// only once isSaveDone is set.
		long cp = currentCount * 100 / totalCount;
		if(cp >= 100) cp = 99;
		return (int)cp;
	}

	@Override
	public String getActivity() {
		if(totalCount == 0){
			return "0%";
		}
		// Same ratio as getProgress but uncapped and returned as text, e.g. "25%".
		return currentCount * 100 / totalCount + "%";
	}

	@Override
	public void stopTask() {
		isCanceled = true;
	}
}
