/*
 * Represents a latitude/longitude box in degrees and converts between such boxes and regional mesh
 * code strings. createMesh decodes a code digit by digit into bounds. The static
 * getFirst/Second/ThirdMeshCode methods encode a point into a code. Their range overloads collect
 * codes by sampling a grid of points, removing duplicates and sorting. Instance methods project
 * the bounds to plane XY through BL2XY, whose answers come back in static fields, or convert them
 * in place through TKY2JGD. Failures are logged and reported by a null return or by leaving the
 * bounds unchanged.
 */
package ixdefen.geometry;

import java.util.Arrays;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/*---------------------------------------*/
/**
 *  緯度経度型メッシュ
 *
 *
 */
public class BLMesh {
	/**
	 * X is longitude and Y is latitude, so getMinB/getMaxB read the Y fields and getMinL/getMaxL
	 * the X fields; the constructor stores values as given without ordering min below max.
	 */
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	
	/*---------------------------------------*/
	/**
	 *  生成
	 *
	 * @param minX 最小経度[度]
	 * @param minY 最小緯度[度]
	 * @param maxX 最大経度[度]
	 * @param maxY 最大緯度[度]
	 */
	public BLMesh(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}
	
	/*---------------------------------------*/
	/**
	 *  最小緯度[度]
	 *
	 * @return 最小緯度[度]
	 */
	public double getMinB() {
		return minY;
	}

	/*---------------------------------------*/
	/**
	 *  最大緯度[度]
	 *
	 * @return 最大緯度[度]
	 */
	public double getMaxB() {
		return maxY;
	}

	/*---------------------------------------*/
	/**
	 *  最小経度[度]
	 *
	 * @return 最小経度[度]
	 */
	public double getMinL() {
		return minX;
	}

	/*---------------------------------------*/
	/**
	 *  最大経度[度]
	 *
	 * @return 最大経度[度]
	 */
	public double getMaxL() {
		return maxX;
	}

	/*---------------------------------------*/
	/**
	 *  経度中心[度]
	 *
	 * @return 経度中心[度]
	 */
	public double getCenterX() {
		return (minX + maxX) / 2;
	}
	
	/*---------------------------------------*/
	/**
	 *  緯中心[度]
	 *
	 * @return 緯中心[度]
	 */
	public double getCenterY() {
		return (minY + maxY) / 2;
	}
	
	/*---------------------------------------*/
	/**
	 *  東京測地系97変換
	 *
	 */
	public void transformToTokyo97() {
		PointBLH point0 = new PointBLH();
		PointBLH point1 = new PointBLH();

		// TKY2JGD takes latitude first, then longitude, and writes the result into the supplied
		// point; each corner is converted separately.
		boolean status0 = TKY2JGD.ITRF94toTokyo97(minY, minX, point0);
		boolean status1 = TKY2JGD.ITRF94toTokyo97(maxY, maxX, point1);

		// Fields change only when both corners convert; if either fails, all four keep their old
		// values, so the box is never left half converted.
		if (status0 && status1) {
			minY = point0.getDegreeB();
			minX = point0.getDegreeL();
			maxY = point1.getDegreeB();
			maxX = point1.getDegreeL();
		} else {
			ErrorLog.println("BLMesh::transformToTokyo97 fail status0=" + status0 + " status1=" + status1);
		}
	}
	
	/*---------------------------------------*/
	/**
	 *  点オブジェクト(メッシュ中心の平面直角座標)生成
	 *
	 * @param coordinateNumber 座標系番号(1から19までの整数）
	 * @return 点（メッシュ中心の平面直角座標）
	 */
	public Point2d createPoint2d(int coordinateNumber) {
		// BL2XY.calcXYDegree takes longitude first and leaves its answer in the static fields
		// BL2XY.coordinateX/Y, so they must be read right after a successful call and before any
		// other calcXYDegree call; null is returned on failure.
		if (BL2XY.calcXYDegree((minX + maxX) / 2, (minY + maxY) / 2, coordinateNumber)) {
			return new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMesh::createPoint2d fail");
			return null;
		}
	}
	
	/*---------------------------------------*/
	/**
	 * ポリライン変換
	 *
	 * @return メッシュのポリライン表現
	 */
	public Polyline2d createPolyline2d(int coordinateNumber) {
		// Builds a closed ring of five points, SW, SE, NE, NW and SW again, projecting each corner
		// separately.
		Polyline2d polyline = new Polyline2d(5);
		
		// If any corner fails to project, the partial polyline is dropped and null is returned.
		if (BL2XY.calcXYDegree(minX, minY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMesh::createPolyline2d fail at 0");
			return null;
		}
		
		if (BL2XY.calcXYDegree(maxX, minY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMesh::createPolyline2d fail at 1");
			return null;
		}
		
		if (BL2XY.calcXYDegree(maxX, maxY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMesh::createPolyline2d fail at 2");
			return null;
		}

		
		if (BL2XY.calcXYDegree(minX, maxY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMesh::createPolyline2d fail at 3");
			return null;
		}

		if (BL2XY.calcXYDegree(minX, minY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMesh::createPolyline2d fail at 4");
			return null;
		}
		
		return polyline;
	}
	
	/*---------------------------------------*/
	/**
	 *  矩形生成(XY系)
	 *
	 * @param coordinateNumber 座標系コード
	 * @return 矩形(XY系)
	 */
	public Rect2d createRect2dXy(int coordinateNumber) {
		// The rectangle starts in degrees and is projected in place by transformToXY.
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
		rect.transformToXY(coordinateNumber);
		return rect;
	}
	
	/**
	 *  メッシュコードからメッシュを作る. コードの識別は"-"以外の文字数で行う
	 *
	 * @param meshCode メッシュコード
	 * @return メッシュオブジェクト
	 */
	public static final BLMesh createMesh(String meshCode) {
		// Hyphens are stripped first, so "5339-45" and "533945" decode alike; the count of
		// remaining characters selects the level.
		meshCode = StringUtil.removeAny(meshCode, '-');
		
		/* チェック */
		if (meshCode == null || meshCode.length() == 0) {
			ErrorLog.println("BLMesh::createMesh meshCode is null");
			return null;
		}
		
		// 4桁未満のコードは使用できない
		int lengthKey = meshCode.length();
		if (lengthKey < 4) {
			Chk.wrt("BLMesh::createMesh length=" + lengthKey + " [" + meshCode + "]");
			return null;
		}
		
		// 1段目は必ずセット
		double minB = StringUtil.parseDouble(meshCode.substring(0, 2)) * 40 / 60;
		double minL = StringUtil.parseDouble(meshCode.substring(2, 4)) + 100;
		if (lengthKey == 4) {
			// 1次(80km)メッシュまでの範囲を指定
			double maxB = minB + 2.0 / 3.0;
			double maxL = minL + 1;
			return new BLMesh(minL, minB, maxL, maxB);
		}
		// Odd lengths 5, 7, 9 and 11 cannot hold a complete level, so each is rejected with null.
		if (lengthKey == 5) {
			Chk.wrt("BLMesh::createMesh length=" + lengthKey + " [" + meshCode + "]");
			return null;
		}
		
		// 2次(10km)までは必ず入っている
		minB += StringUtil.parseDouble(meshCode.substring(4, 5)) * 5 / 60;
		minL += StringUtil.parseDouble(meshCode.substring(5, 6)) * 7.5 / 60;
		
		if (lengthKey == 6) {
			double maxB = minB + 5.0 / 60;
			double maxL = minL + 7.5 / 60;
			return new BLMesh(minL, minB, maxL, maxB);
		}
		if (lengthKey == 7) {
			Chk.wrt("BLMesh::createMesh length=" + lengthKey + " [" + meshCode + "]");
			return null;
		}

		// 3次(1km)までは必ず入っている
		minB += StringUtil.parseDouble(meshCode.substring(6, 7)) * 30 / 3600;
		minL += StringUtil.parseDouble(meshCode.substring(7, 8)) * 45 / 3600;
		
		if (lengthKey == 8) {
			double maxB = minB + 30.0 /   60 / 60;
			double maxL = minL + 45.0 /   60 / 60;
			return new BLMesh(minL, minB, maxL, maxB);
		}
		if (lengthKey == 9) {
			Chk.wrt("BLMesh::createMesh length=" + lengthKey + " [" + meshCode + "]");
			return null;
		}

		// 4次
		minB += StringUtil.parseDouble(meshCode.substring(8, 9)) * 3 / 3600;
		minL += StringUtil.parseDouble(meshCode.substring(9, 10)) * 4.5 / 3600;
		
		if (lengthKey == 10) {
			double maxB = minB + 3.0 /   60 / 60;
			double maxL = minL + 4.5 /   60 / 60;
			return new BLMesh(minL, minB, maxL, maxB);
		}
		if (lengthKey == 11) {
			Chk.wrt("BLMesh::createMesh length=" + lengthKey + " [" + meshCode + "]");
			return null;
		}

		// 5次(4次メッシュの4分割)
		switch(StringUtil.parseInt(meshCode.substring(11, 12))) {
		case 1:break;
		case 2:minL += 2.25 /   60 / 60;break;
		case 3:minB += 1.5 /   60 / 60;break;
		case 4:minL += 2.25 /   60 / 60;
			   minB += 1.5 /   60 / 60;
			   break;
		default:
			Chk.wrt("BLMesh::createMesh 12 column=[" + lengthKey + " [" + meshCode.substring(11, 12) + "]");
			break;
		}
		
		double maxB = minB + 1.5 /   60 / 60;
		double maxL = minL + 2.25 /   60 / 60;
		
		return new BLMesh(minL, minB, maxL, maxB);
	}
		
	/*---------------------------------------*/
	/**
	 *  1次メッシュコード(80kmメッシュ)を取得
	 *
	 * @param degreeB 緯度[度]
	 * @param degreeL 経度[度]
	 * @return 1次メッシュコード(4桁のString)
	 */
	public static String getFirstMeshCode(double degreeB, double degreeL) {
		// Truncating latitude × 1.5 gives the 40' row, and longitude − 100 gives the 1° column.
		// Example: 35.6895, 139.6917 gives 53.53 → 53 and 39 → "5339".
		int d_code_b = (int)(degreeB * 1.5);
		int d_code_l = (int)(degreeL - 100.0);

		return Fmt.fmtZero(d_code_b, 2) + Fmt.fmtZero(d_code_l, 2);
	}
	
	/*---------------------------------------*/
	/**
	 *  指定された範囲に含まれる1次メッシュをリストする
	 *
	 * @param degreeMinB 最小緯度[度]
	 * @param degreeMinL 最小経度[度]
	 * @param degreeMaxB 最大緯度[度]
	 * @param degreeMaxL 最大経度[度]
	 * @return 該当するメッシュコード(4桁のString)
	 */
	public static String[] getFirstMeshCode(double degreeMinB, double degreeMinL, double degreeMaxB, double degreeMaxL) {
		// Samples a grid of points over the range and keeps the distinct codes they fall in.
		double dDeltaDegreeB = degreeMaxB - degreeMinB;
		double dDeltaDegreeL = degreeMaxL - degreeMinL;
		
		double deltaDmsB = dDeltaDegreeB * 60;
		double deltaDmsL = dDeltaDegreeL * 60;
		
		// Each count is the number of 5' latitude or 7.5' longitude steps, plus one, so sample
		// spacing never exceeds those sizes, far below a 40' × 1° first-level cell. Example,
		// latitude 35.0–36.0: 60' / 5 = 12, + 1 = 13, so there are 14 rows 1/13° apart with both
		// ends included.
		int	code_1st_b = (int)(deltaDmsB / 5.0);	// 1次メッシュの緯度方向
		int	code_1st_l = (int)(deltaDmsL / 7.5);	// 1次メッシュの経度方向

		code_1st_b++;
		code_1st_l++;
				
		double	delta_m_b_min = deltaDmsB / code_1st_b / 60;
		double	delta_m_l_min = deltaDmsL / code_1st_l / 60;
					
		HashSet<String> hashSet = new HashSet<String>(code_1st_b * code_1st_l);
		
		// Inclusive loop bounds make the last sample land exactly on the max corner.
		for (int iB = 0; iB <= code_1st_b; iB++) {
			double dB = degreeMinB + delta_m_b_min * iB;
				
			for (int iL = 0; iL <= code_1st_l; iL++) {
				double dL = degreeMinL + delta_m_l_min * iL;
				
				hashSet.add(getFirstMeshCode(dB, dL));
			}
		}
		// The loops run at least once unless a count is negative, which requires max to lie below
		// min; only then is the set empty.
		if (hashSet.isEmpty()) {
			ErrorLog.println("BLMesh::getFirstMeshCode empty hashSet");
			return null;
		}
				
		// HashSet order is arbitrary; sorting gives ascending order, which for equal-length digit
		// strings is numeric order.
		Object[] objectList = hashSet.toArray();
		String[] destination = new String[objectList.length];
		System.arraycopy(objectList, 0, destination, 0, objectList.length);
		
		Arrays.sort(destination);
		
		return destination;
	}
	
	/*---------------------------------------*/
	/**
	 *  2次メッシュコード(10kmメッシュ)を取得
	 *
	 * @param degreeB 緯度[度]
	 * @param degreeL 経度[度]
	 * @param useHypen 2段目取得フラグ(true:"-"付きで取得 false:"-なし")
	 * @return 2次メッシュコード文字列(6桁もしくは7桁のString)
	 */
	public static String getSecondMeshCode(double degreeB, double degreeL, boolean useHypen) {
		// First-level row and column, computed as in getFirstMeshCode.
		int	d_code_b = (int)(degreeB * 1.5);
		int	d_code_l = (int)(degreeL - 100.0);
		
		// Offsets inside the first-level cell, converted to minutes, normally 0–40' for latitude
		// and 0–60' for longitude.
		double	d_code_b2 = degreeB - d_code_b / 1.5;
		double	d_code_l2 = degreeL - 100.0 - d_code_l;
		
		double	 code_2nd_b = d_code_b2 * 60;
		double	 code_2nd_l = d_code_l2 * 60;
			
		/* チェック */
		if (code_2nd_b < 0 || 40 < code_2nd_b) {
			Chk.wrt("BLMesh::getSecondMeshCode secondB=" + code_2nd_b + " degreeB=" + degreeB);
		}
		if (code_2nd_l < 0 || 60 < code_2nd_l) {
			Chk.wrt("BLMesh::getSecondMeshCode secondL=" + code_2nd_l + " degreeB=" + degreeB);
		}
		
		// Example 35.6895, 139.6917: 0.3562° = 21.37' and 21.37/5 → 4; 0.6917° = 41.50' and
		// 41.50/7.5 → 5, giving "533945" or "5339-45".
		int code_2nd_b_int = (int)(code_2nd_b / 5.0);
		int code_2nd_l_int = (int)(code_2nd_l / 7.5);
		
		if (useHypen) {
			return Fmt.fmtZero(d_code_b, 2) + Fmt.fmtZero(d_code_l, 2) + "-" + Fmt.fmtZero(code_2nd_b_int, 1) + Fmt.fmtZero(code_2nd_l_int, 1);
		} else {
			return Fmt.fmtZero(d_code_b, 2) + Fmt.fmtZero(d_code_l, 2)         + Fmt.fmtZero(code_2nd_b_int, 1) + Fmt.fmtZero(code_2nd_l_int, 1);
		}
	}
	
	/*---------------------------------------*/
	/**
	 *  指定された範囲に含まれる2次メッシュをリストする
	 *
	 * @param degreeMinB 最小緯度[度]
	 * @param degreeMinL 最小経度[度]
	 * @param degreeMaxB 最大緯度[度]
	 * @param degreeMaxL 最大経度[度]
	 * @param useHypen 2段目取得フラグ(true:"-"付きで取得 false:"-なし")
	 * @return 該当するメッシュコード(6桁もしくは7桁のString)
	 */
	public static String[] getSecondMeshCode(double degreeMinB, double degreeMinL, double degreeMaxB, double degreeMaxL, boolean useHypen) {
		// Same sampling as the first-level list: spacing at most 5' by 7.5', which is one
		// second-level cell.
		double dDeltaDegreeB = degreeMaxB - degreeMinB;
		double dDeltaDegreeL = degreeMaxL - degreeMinL;
		
		double deltaDmsB = dDeltaDegreeB * 60;
		double deltaDmsL = dDeltaDegreeL * 60;
		
		int	code_1st_b = (int)(deltaDmsB / 5.0);	// 1次メッシュの緯度方向
		int	code_1st_l = (int)(deltaDmsL / 7.5);	// 1次メッシュの経度方向

		code_1st_b++;
		code_1st_l++;
				
		double	delta_m_b_min = deltaDmsB / code_1st_b / 60;
		double	delta_m_l_min = deltaDmsL / code_1st_l / 60;
					
		HashSet<String> hashSet = new HashSet<String>(code_1st_b * code_1st_l);
		
		for (int iB = 0; iB <= code_1st_b; iB++) {
			double dB = degreeMinB + delta_m_b_min * iB;
				
			for (int iL = 0; iL <= code_1st_l; iL++) {
				double dL = degreeMinL + delta_m_l_min * iL;
				
				hashSet.add(getSecondMeshCode(dB, dL, useHypen));
			}
		}
		if (hashSet.isEmpty()) {
			ErrorLog.println("BLMesh::getSecondMeshCode empty hashSet");
			return null;
		}
				
		Object[] objectList = hashSet.toArray();
		String[] destination = new String[objectList.length];
		System.arraycopy(objectList, 0, destination, 0, objectList.length);
		
		Arrays.sort(destination);
		
		return destination;
	}
	
	/*---------------------------------------*/
	/**
	 *  3次メッシュコード(1kmメッシュ)を取得
	 *
	 * @param degreeB 緯度[度]
	 * @param degreeL 経度[度]
	 * @param useHypen 3段目取得フラグ(true:"-"付きで取得 false:"-なし")
	 * @return 3次メッシュコード文字列(8桁もしくは10桁のString)
	 */
	public static String getThirdMeshCode(double degreeB, double degreeL, boolean useHypen) {
		int	d_code_b = (int)(degreeB * 1.5);
		int	d_code_l = (int)(degreeL - 100.0);
		
		double	d_code_b2 = degreeB - d_code_b / 1.5;
		double	d_code_l2 = degreeL - 100.0 - d_code_l;
		
		double	 code_2nd_b = d_code_b2 * 60;
		double	 code_2nd_l = d_code_l2 * 60;
			
		/* チェック */
		if (code_2nd_b < 0 || 40 < code_2nd_b) {
			Chk.wrt("BLMesh::getThirdMeshCode secondB2=" + code_2nd_b + " degreeB=" + degreeB);
		}
		if (code_2nd_l < 0 || 60 < code_2nd_l) {
			Chk.wrt("BLMesh::getThirdMeshCode secondL2=" + code_2nd_l + " degreeB=" + degreeB);
		}
		
		int code_2nd_b_int = (int)(code_2nd_b / 5.0);
		int code_2nd_l_int = (int)(code_2nd_l / 7.5);
		
		// 40.0/8 and 60.0/8 are the 5' and 7.5' second-level sizes; subtracting them leaves the
		// minutes inside the second-level cell.
		double	 code_3rd_b = code_2nd_b - code_2nd_b_int * 40.0 / 8;
		double	 code_3rd_l = code_2nd_l - code_2nd_l_int * 60.0 / 8;
		
		// Example continued: 21.37 − 20 = 1.37', and 1.37/0.5 → 2; 41.50 − 37.5 = 4.00', and
		// 4.00/0.75 → 5, giving "53394525" or "5339-45-25".
		int code_3rd_b_int = (int)(code_3rd_b / 0.5);
		int code_3rd_l_int = (int)(code_3rd_l / 0.75);
		
		if (useHypen) {
			return Fmt.fmtZero(d_code_b, 2) + Fmt.fmtZero(d_code_l, 2) + "-" + Fmt.fmtZero(code_2nd_b_int, 1) + Fmt.fmtZero(code_2nd_l_int, 1) + "-" + Fmt.fmtZero(code_3rd_b_int, 1) + Fmt.fmtZero(code_3rd_l_int, 1);
		} else {
			return Fmt.fmtZero(d_code_b, 2) + Fmt.fmtZero(d_code_l, 2)         + Fmt.fmtZero(code_2nd_b_int, 1) + Fmt.fmtZero(code_2nd_l_int, 1) + Fmt.fmtZero(code_3rd_b_int, 1) + Fmt.fmtZero(code_3rd_l_int, 1);
		}
	}

	/*---------------------------------------*/
	/**
	 *  指定された範囲に含まれる3次メッシュをリストする
	 *
	 * @param degreeMinB 最小緯度[度]
	 * @param degreeMinL 最小経度[度]
	 * @param degreeMaxB 最大緯度[度]
	 * @param degreeMaxL 最大経度[度]
	 * @param useHypen 3段目取得フラグ(true:"-"付きで取得 false:"-なし")
	 * @return 該当するメッシュコード(8桁もしくは10桁のString)
	 */
	public static String[] getThirdMeshCode(double degreeMinB, double degreeMinL, double degreeMaxB, double degreeMaxL, boolean useHypen) {
		double dDeltaDegreeB = degreeMaxB - degreeMinB;
		double dDeltaDegreeL = degreeMaxL - degreeMinL;
		
		// Degrees × 600, then divided by 0.5 and 0.75, counts 3" latitude and 4.5" longitude
		// steps, ten per third-level cell side. A 1° × 1° range gives counts of 1201 and 801, so
		// 1202 × 802 points are sampled.
		double deltaDmsB = dDeltaDegreeB * 600;
		double deltaDmsL = dDeltaDegreeL * 600;
		
		int	code_3rd_b = (int)(deltaDmsB / 0.5);	// 3次メッシュの緯度方向
		int	code_3rd_l = (int)(deltaDmsL / 0.75);	// 3次メッシュの経度方向

		code_3rd_b++;
		code_3rd_l++;
				
		// Dividing by 600 again turns the step back into degrees, equal to range / count.
		double	delta_m_b_min = deltaDmsB / code_3rd_b / 600;
		double	delta_m_l_min = deltaDmsL / code_3rd_l / 600;
					
		HashSet<String> hashSet = new HashSet<String>(code_3rd_b * code_3rd_l);
		
		for (int iB = 0; iB <= code_3rd_b; iB++) {
			double dB = degreeMinB + delta_m_b_min * iB;
				
			for (int iL = 0; iL <= code_3rd_l; iL++) {
				double dL = degreeMinL + delta_m_l_min * iL;
				
				hashSet.add(getThirdMeshCode(dB, dL, useHypen));
			}
		}
		if (hashSet.isEmpty()) {
			ErrorLog.println("BLMesh::getThirdMeshCode empty hashSet");
			return null;
		}
				
		Object[] objectList = hashSet.toArray();
		String[] destination = new String[objectList.length];
		System.arraycopy(objectList, 0, destination, 0, objectList.length);
		
		Arrays.sort(destination);
		
		return destination;
	}

}
