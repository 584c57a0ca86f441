/*
 * Writes one route to a SIMA file in a fixed order: a version-2 header, a coordinate block, the
 * longitudinal section, then all cross sections. saveSimFile0 checks that the vertical and cross
 * data exist and are all in world coordinates, then passes only the first vertical on.
 * saveSimFile1 owns the output file and its error reporting, and saveSimFile2 produces the
 * records. The outer ends of each cross section are listed in the coordinate block right after the
 * vertical point the section is attached to.
 */
package ixdefen.file.sim;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * SIMA共通フォーマットSection0書き出しクラス 
 */
public class SIMWriteSection0 {
	/** 座標書き出し用小数点桁数 */
	private final static int DECIMAL_PLACE = 3;

	/**
	 * SIMファイルに保存する
	 * @param simData SIMファイルデータ
	 * @param fl 保存ファイル
	 * @param rpt check報告用
	 * @return true 保存完了 false:保存されていないものがある
	 */
	public boolean saveSimFile0(SIMData simData, File fl, Reportable rpt){
		SIMVertical[] simVertical = simData.getSimVertical();
		if(simVertical == null){ 
			ErrorLog.println("SIMWriteSection0::saveSimFile0 null simVertical");
			return false; 
		}
		SIMCross[] simCross = simData.getSimCrossArray();
		if(simCross == null){ 
			ErrorLog.println("SIMWriteSection0::saveSimFile0 null simCross");
			return false; 
		}
		int ii;
		for(ii = 0; ii < simVertical.length; ii++){
			if(!simVertical[ii].isCoordinateIsWorld()){
				ErrorLog.println("SIMWriteSection0::saveSimFile0 simVertical is not world ii=" + ii);
				return false;
			}
		}
		for(ii = 0; ii < simCross.length; ii++){
			if(!simCross[ii].isCoordinateIsWorld()){
				ErrorLog.println("SIMWriteSection0::saveSimFile0 simCross is not world ii=" + ii);
				return false;
			}
		}
		// More than one vertical only triggers a log line, and the save goes on with the first.
		if(simVertical.length != 1){
			// これは警告 先頭の縦断のみ保存する
			ErrorLog.println("SIMWriteSection0::saveSimFile0 "
					+ "simVertical.length=" + simVertical.length);
		}
		return saveSimFile1(simVertical[0], simCross, fl, rpt);
	}
	
	/**
	 * SIMファイルに保存する
	 * @param simVertical 縦断データ
	 * @param simCross 横断データ
	 * @param fl 保存ファイル
	 * @param rpt check報告用
	 * @return true 保存完了 false:保存されていないものがある
	 */
	public boolean saveSimFile1(SIMVertical simVertical, SIMCross[] simCross, File fl, Reportable rpt){
		PrintStream printStream = null;
		try{
			FileOutputStream fos = new FileOutputStream(fl);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			printStream = new PrintStream(bos);
			// On failure the method returns at once; the finally block still closes the stream, so
			// whatever was already written, including the header, stays in the file.
			if(!saveSimFile2(simVertical, simCross, printStream, rpt)){
				return false;
			}
			// checkError flushes the buffered stream first, so write failures of the buffered
			// records are caught here before success is reported.
			if(printStream.checkError()){
				ErrorLog.println("SIMWriteSection0::saveSimFile1 write error file=" + fl.getAbsolutePath());
				return false;
			}
			rpt.reportSave(fl, "");
		}
		catch(FileNotFoundException e){	// new FileOutputStream
			rpt.report(Reportable.WARNING, "ファイル[" + fl.getAbsolutePath() + "]は別プロセスが使用していて保存できません");
			return false;
		}
		catch(IncorrectFormatException e){
			e.printStackTrace();
			return false;
		}
		catch(ParsingErrorException e){
			e.printStackTrace();
			return false;
		}
		catch(java.lang.OutOfMemoryError oome){
			// Running out of memory is turned into a warning report and a false result instead of
			// propagating; a garbage collection is requested first.
			System.gc();
			rpt.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			return false;
		}
		finally{
			if(printStream != null)	printStream.close();
		}
		return true;
	}

	/**
	 * SIMファイルに保存する実際の処理
	 * @param simVertical 縦断データ
	 * @param simCross 横断データ
	 * @param ps 出力ストリーム
	 * @param rpt check報告用
	 */
	private boolean saveSimFile2(SIMVertical simVertical, SIMCross[] simCross, 
			    PrintStream ps, Reportable rpt){
		// ヘッダー
		SIMWriteUtil.writeHeader(SIMWriteUtil.SIM_FILE_VERSION_2, null, ps);
		
		Polyline3d polyline3d = simVertical.getPolyline3d();
		int polLen = polyline3d.size();
		double[] xpol = polyline3d.getX();
		double[] ypol = polyline3d.getY();
		double[] zpol = polyline3d.getZ();
		
		int crLen = simCross.length;
		// The sizing assumes each cross section is attached to exactly one vertical point and
		// contributes two entries, its first and last points; e.g. 3 vertical points and 1 cross
		// give 5 slots.
		int coordN = polyline3d.size() + crLen * 2;
		int[] pointNum = new int[coordN];
		String[] pointName = new String[coordN];
		double[] xneko = new double[coordN];
		double[] yneko = new double[coordN];
		double[] zneko = new double[coordN];
		int pp, crNo, ii;
		pp = 0;
		for(ii = 0; ii < polLen; ii++){
			// pN is the 1-based vertex number used as the name, while pointNum counts every
			// written point. For example, if vertex 2 carries a cross, the names are 1, 2, 2_L,
			// 2_R, 3 with numbers 1 to 5.
			int pN = ii + 1;
			pointNum[pp] = pp + 1;
			pointName[pp] = Integer.toString(pN);
			xneko[pp] = xpol[ii];
			yneko[pp] = ypol[ii];
			zneko[pp] = zpol[ii];
			pp++;
			crNo = -1;
			// Only the first cross whose polyline contains this vertex's horizontal position is
			// used; later matches are ignored.
			for(int jj = 0; jj < crLen; jj++){
				if(simCross[jj].getPolyline3d().hasSamePoint(xpol[ii], ypol[ii], true) >= 0){
					crNo = jj;
					break;
				}
			}
			if(crNo >= 0){
				Point3d crossLeft = simCross[crNo].getPolyline3d().getFirstPoint();
				Point3d crossRight = simCross[crNo].getPolyline3d().getLastPoint();
				pointNum[pp] = pp + 1;
				pointName[pp] = pN + "_L";
				xneko[pp] = crossLeft.x;
				yneko[pp] = crossLeft.y;
				zneko[pp] = crossLeft.z;
				pp++;
				pointNum[pp] = pp + 1;
				pointName[pp] = pN + "_R";
				xneko[pp] = crossRight.x;
				yneko[pp] = crossRight.y;
				zneko[pp] = crossRight.z;
				pp++;
			}
		}
		// A mismatch means some cross section was not attached to any vertex; the method then
		// stops with only the header written.
		if(pp != coordN){
			ErrorLog.println("SIMWriteSection0::saveSimFile2"
					+ " index=" + pp + " coordN=" + coordN);
			return false;
		}
		SIMWriteUtil.writeCoord(pointNum, pointName, xneko, yneko, zneko, DECIMAL_PLACE, ps);
		
		// 路線-路線名-Polyline2d
		// 縦断
		String rNo = simVertical.getRouteNumber();
		// A null route number is written as 0.
		int routeNumber = (rNo != null ? StringUtil.parseInt(rNo) : 0);
		String routeName = simVertical.getRouteName();
		Polyline2d poly2d = simVertical.getPolyline2dDH();
		if(poly2d == null){
			// Because saveSimFile0 has required world coordinates, this accumulates distances from
			// the horizontal positions.
			poly2d = simVertical.createPolyline2d();
		}
		SIMWriteUtil.writeVerticalSection(routeNumber, routeName,
				         poly2d, DECIMAL_PLACE, null, null, ps);
		// 横断
		double[] dd = new double[simCross.length];
		Polyline2d[] polyline2d = new Polyline2d[simCross.length];
		// Each cross uses its accumulated distance as its station distance. All of them are
		// written as one cross block numbered 1, with no name and no station names.
		for(ii = 0; ii < simCross.length; ii++){
			dd[ii] = simCross[ii].getAddDistanceDouble();
			polyline2d[ii] = (Polyline2d)simCross[ii].getPolyline2dDH().clone();
		}
		SIMWriteUtil.writeCrossSection(1, null, dd, polyline2d,
				        DECIMAL_PLACE, null, ps);
		return true;
	}
}
