package ixdefen.file.sim;

import java.io.PrintStream;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * SIMA共通フォーマット書き出し用関数群
 * 中断することなく最後まで処理が行われることが前提
 */
public class SIMWriteUtil {
	/** simファイルversion 01 */
	public static final int SIM_FILE_VERSION_1 = 1;
	/** simファイルversion 02 */
	public static final int SIM_FILE_VERSION_2 = 2;

	
	/**
	 * フォーマットヘッダー
	 * @param version ファイルバージョン（1～3、それ以外は03として出力）
	 * @param creatorName クリエーター名　nullのとき空欄
	 * @param ps 出力ストリーム
	 */
	public static final void writeHeader(int version, String creatorName, PrintStream ps){
		switch(version){
		case SIM_FILE_VERSION_1:
			ps.print("G00,01,");
			break;
		case SIM_FILE_VERSION_2:
			ps.print("G00,02,");
			break;
		case 3:
			ps.print("G00,03,");
			break;
		// An unknown version is logged and written as 03.
		default:
			ErrorLog.println("SIMWriteUtil::writeHeader version=" + version);
			ps.print("G00,03,");
			break;
		}
		if(creatorName != null && creatorName.length() > 0){
			ps.println(creatorName + ",");
		}
		else{
			ps.println(",");
		}
		switch(version){
		case SIM_FILE_VERSION_1:
		case SIM_FILE_VERSION_2:
		case 3:
			// The comment only follows the header for versions 1 to 3.
			writeComment("SIMA共通フォーマット Ver.0" + version, ps);
			break;
		default:
			break;
		}
	}

	/**
	 * コメント
	 * @param str コメント
	 * @param ps 出力ストリーム
	 */
	public static final void writeComment(String str, PrintStream ps){
		// A null or empty comment still writes an empty Z00 record.
		if(str == null || str.length() == 0){
			ps.println("Z00,,");
		}
		else{
			ps.println("Z00,／　" + str + "　／,");
		}
	}
	
	/**
	 * 縦断測線
	 * @param routeNumber 路線番号
	 * @param routeName 縦断路線名 nullでもよい。
	 * @param poly 縦断測線 今は(s, h)と仮定
	 * @param decimalPlace 出力桁数
	 * @param indexArray 測点の里程（整数） nullでもよい。
	 * @param stringArray 測点名（indexArrayに対応）
	 * @param ps 出力ストリーム
	 * @return true　正常 false 問題
	 */
	public static final boolean writeVerticalSection(int routeNumber, String routeName, 
			Polyline2d poly, int decimalPlace, int[] indexArray, String[] stringArray, 
			PrintStream ps){
		int pNo = poly.size();
		// A line with fewer than two points writes nothing and returns false.
		if(pNo < 2){
			ErrorLog.println("SIMWriteUtil::writeVerticalSection size=" + pNo);
			return false;
		}
		double[] xpol = poly.getX();
		double[] ypol = poly.getY();
		writeComment("縦断", ps);
		ps.print("H00,");
		ps.print(Fmt.fmtZero(routeNumber, 5) + ",");
		if(routeName != null && routeName.length() > 0){
			ps.println(routeName + ",");
		}
		else{
			ps.println(",");
		}
		int pointNo = 0, pType;
		String pName;
		for(int ii = 0; ii < pNo; ii++){
			pName = "";
			pointNo = -1;
			pType = 2;	//　測点以外
			if(indexArray != null){
				if(xpol[ii] >= 0.0){
					// Distance is rounded to an integer station with a small tolerance. For
					// example, 99.999995 gives 100 and -2.999999 gives -3.
					pointNo = (int)(xpol[ii] + 0.00001);			
				}
				else{
					pointNo = (int)(xpol[ii] - 0.00001);			
				}
				// If several entries match, the last match sets the name.
				for(int jj = 0; jj < indexArray.length; jj++){
					if(pointNo == indexArray[jj]){
						pName = stringArray[jj];
						pType = 1;	// 測点			
					}
				}
			}
			// H01 fields are name, distance, height, an empty field, then type (1 station, 2
			// other).
			ps.println("H01,"
					+ pName + ","
					+ Fmt.fmt(xpol[ii], decimalPlace) + ","
					+ Fmt.fmt(ypol[ii], decimalPlace) + "," +
					"," + pType + ",");
		}
		ps.println("H99,");
		return true;
	}
	
	/**
	 * 横断測線
	 * @param crossNumber 横断番号
	 * @param crossName 横断名
	 * @param dd 距離標 nullでもよい。
	 * @param poly 横断線　（距離・高さ）
	 * @param decimalPlace 出力桁数
	 * @param stringArray 測点名 nullでもよい。
	 * @param ps 出力ストリーム
	 * @return true　正常 false 問題
	 */
	public static final boolean writeCrossSection(int crossNumber, String crossName,
			double[] dd, Polyline2d[] poly, int decimalPlace, 
			String[] stringArray, PrintStream ps){
		writeComment("横断", ps);
		ps.print("I00,");
		ps.print(Fmt.fmtZero(crossNumber, 5) + ",");
		if(crossName != null && crossName.length() > 0){
			ps.println(crossName + ",");
		}
		else{
			ps.println(",");
		}
		double sZero;
		for(int ii = 0; ii < poly.length; ii++){
			// Skipped entries write no I01. The index ii still selects the matching dd and
			// stringArray entry.
			if(poly[ii] == null) continue;
			int pNo = poly[ii].size();
			if(pNo < 2){
				ErrorLog.println("SIMWriteUtil::writeCrossSection size=" + pNo + " ii=" + ii);
				continue;
			}
			double[] xpol = poly[ii].getX();
			double[] ypol = poly[ii].getY();
			sZero = 0.0;
			boolean hasS0 = false;
			int p0 = 0;
			// 距離0 を含む線分を選び、その高さを求める
			for(int ip = 1; ip < pNo; ip++){
				if(Geom2d.isSame(xpol[p0], 0.0)){
					sZero = ypol[p0];
					hasS0 = true;
					break;
				}
				else if(Geom2d.isSame(xpol[ip], 0.0)){
					sZero = ypol[ip];
					hasS0 = true;
					break;
				}
				if(xpol[p0] < 0.0 && 0.0 < xpol[ip]){
					if(Geom2d.getIntersection(0.0, 
							(ypol[p0] < ypol[ip] ? ypol[p0] : ypol[ip]) - 1.0,
							0.0, 
							(ypol[p0] > ypol[ip] ? ypol[p0] : ypol[ip]) + 1.0,
							xpol[p0], ypol[p0], xpol[ip], ypol[ip])){
						sZero = Geom2d.intersectionY;
						hasS0 = true;
						break;
					}		
				}
				p0++;
			}
			// If no height at distance 0 is found, the height of the first point is used.
			if(!hasS0){
				sZero = ypol[0];
			}
			String sName = "";
			if(stringArray != null && stringArray[ii] != null){
				sName = stringArray[ii];
			}
			String dNo = "";
			// Without distance marks, the field is left blank.
			if(dd != null) dNo = Fmt.fmt(dd[ii], decimalPlace);
			// I01 横断測点名称, 距離標, 距離0の高さ
			ps.println("I01,"
					+ sName + "," + dNo + "," 
					+ Fmt.fmt(sZero, decimalPlace) + ",,"); 
			for(int jj = 0; jj < pNo; jj++){
				// I02 ,, 水平距離[m], 高さ[m]
				ps.println("I02,,"
						+ Fmt.fmt(xpol[jj], decimalPlace) + ","
						+ Fmt.fmt(ypol[jj], decimalPlace) + "," +
						",");			
			}
		}
		ps.println("I99,");
		return true;
	}

	/** 
	 * 点群
	 *  
	 * @param indexArray 連番 
	 * @param stringArray 測点名 
	 * @param xpoint East 
	 * @param ypoint North 
	 * @param zpoint 高さ nullのとき空欄 
	 * @param decimalPlace 出力桁数
	 * @param ps 出力ストリーム
	 */
	public static final void writeCoord(int[] indexArray, String[] stringArray,
			double[] xpoint, double[] ypoint, double[] zpoint, 
			int decimalPlace, PrintStream ps){
	    // A01,INDEX.No,測点名,北座標[m],東座標[m],標高[m]
		ps.println("A00,");
		for(int ii = 0; ii < indexArray.length; ii++){
			// The loop length comes from indexArray, so the other arrays must be at least as long.
			// North (ypoint) is written before East (xpoint).
			ps.println("A01," + indexArray[ii] + "," + 
					(stringArray != null ? (stringArray[ii] != null ? stringArray[ii] : "") : "") + "," + 
					Fmt.fmt(ypoint[ii], decimalPlace) + "," + 
					Fmt.fmt(xpoint[ii], decimalPlace) + "," + 
					((zpoint != null) ? (Fmt.fmt(zpoint[ii], decimalPlace)) : "") + ",");
		}
		ps.println("A99,");
	}

	/**
	 * 区画
	 * @param indexNumber 連番号 
	 * @param sName 区画名 null許可
	 * @param isClosed 閉じた線分（区画）か否か
	 * @param pointNumber 点番号 　　
	 * @param stringArray 節点名 
	 * @param ps 出力ストリーム
	 */
	public static final void writeField(int indexNumber, String sName,  boolean isClosed, 
			int[] pointNumber, String[] stringArray, PrintStream ps){
		// Connection type 1 is closed and 2 is open.
		String connect = isClosed ? "1" : "2";
		ps.println("D00," + indexNumber + "," + (sName != null ? sName : "") + "," +
				connect + ",");
		for(int ii = 0; ii < pointNumber.length; ii++){
			ps.println("B01,"
					+ pointNumber[ii] + ","  
					+ (stringArray != null ? (stringArray[ii] != null ? stringArray[ii] : "") : "") + ","); 
		}
		ps.println("D99,");
	}

	
}
