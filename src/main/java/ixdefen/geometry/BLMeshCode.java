/*
 * Holds one mesh code string with its latitude/longitude box in degrees, a number expected to be 1
 * to 3, and a free slot for an attached object. Bounds are handled as in BLMesh: projection to
 * plane XY uses BL2XY's static result fields, and the in-place Tokyo 97 conversion changes nothing
 * unless both corners succeed. Failures are reported by a log line, a null return, or both.
 * getMeshCodeStringWithHyphen rebuilds the hyphenated form from the digit count alone.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point2d;

/*---------------------------------------*/
/**
 *  緯度経度型メッシュコード
 *
 *
 */
public class BLMeshCode {
	/**
	 * Only 1, 2 and 3 pass the constructor without a log entry; any other value is still stored.
	 */
	private int degreeNumber;
	private String meshCode;
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	/**
	 * Caller-owned attachment; no method here reads or interprets it.
	 */
	private Object objectTemporary;
	
	/*---------------------------------------*/
	/**
	 *  BLMeshCode生成(緯度経度指定)
	 *
	 * @param degreeNumber 打ち分け用の接頭辞
	 * @param meshCode メッシュコード
	 * @param minX 最小経度[度]
	 * @param minY 最小緯度[度]
	 * @param maxX 最大経度[度]
	 * @param maxY 最大緯度[度]
	 */
	public BLMeshCode(int degreeNumber, String meshCode, double minX, double minY, double maxX, double maxY) {
		this.degreeNumber = degreeNumber;
		this.meshCode = meshCode;
		
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		
		switch (degreeNumber) {
		case 1:
		case 2:
		case 3:
			break;
		default:
			ErrorLog.println("BLMeshCode::BLMeshCode degreeNumber = " + degreeNumber);
		}
	}
	
	/*---------------------------------------*/
	/**
	 *  メッシュコードを取得
	 *
	 * @return メッシュコード
	 */
	public String getMeshCodeString() {
		return meshCode;
	}
	
	/*---------------------------------------*/
	/**
	 *  メッシュコードを"-"付きで取得
	 *
	 * @return メッシュコード
	 */
	public String getMeshCodeStringWithHyphen() {
		// A hyphen at any index past 0 marks the code as already hyphenated, so it is returned as
		// is.
		if (0 < meshCode.indexOf('-')) return meshCode;
		
		int length = meshCode.length();
		
		// Splits after 4 and 6 digits, so "53394525" becomes "5339-45-25", while 4 digits need no
		// hyphen. Other lengths, such as 10 or 12 digits, are logged and returned unchanged.
		switch (length) {
		case 4:
			return meshCode;
		case 6:
			return "" + meshCode.substring(0, 4) + "-" + meshCode.substring(4, 6);
		case 8:
			return "" + meshCode.substring(0, 4) + "-" + meshCode.substring(4, 6) + "-" + meshCode.substring(6, 8);
		default:
			ErrorLog.println("BLMeshCode::getMeshCodeStringWithHyphen unknonw length=" + length);
			return meshCode;
		}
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

		// Both corners are converted before any field changes, so a failure leaves the box intact.
		boolean status0 = TKY2JGD.ITRF94toTokyo97(minY, minX, point0);
		boolean status1 = TKY2JGD.ITRF94toTokyo97(maxY, maxX, point1);

		if (status0 && status1) {
			minY = point0.getDegreeB();
			minX = point0.getDegreeL();
			maxY = point1.getDegreeB();
			maxX = point1.getDegreeL();
		} else {
			ErrorLog.println("BLMeshCode::transformToTokyo97 fail status0=" + status0 + " status1=" + status1);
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
		// BL2XY takes longitude first and returns its result through static fields that must be
		// read right after the call.
		if (BL2XY.calcXYDegree((minX + maxX) / 2, (minY + maxY) / 2, coordinateNumber)) {
			return new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMeshCode::createPoint2d fail");
			return null;
		}
	}
	
	/*---------------------------------------*/
	/**
	 * ポリライン変換
	 *
	 * @return メッシュコードのポリライン表現
	 */
	public Polyline2d createPolyline2d(int coordinateNumber) {
		// Closed five-point ring SW, SE, NE, NW, SW; a corner that fails to project makes the
		// method return null.
		Polyline2d polyline = new Polyline2d(5);
		
		if (BL2XY.calcXYDegree(minX, minY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 0");
			return null;
		}
		
		if (BL2XY.calcXYDegree(maxX, minY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 1");
			return null;
		}
		
		if (BL2XY.calcXYDegree(maxX, maxY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 2");
			return null;
		}

		
		if (BL2XY.calcXYDegree(minX, maxY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 3");
			return null;
		}

		if (BL2XY.calcXYDegree(minX, minY, coordinateNumber)) {
			polyline.add(BL2XY.coordinateX, BL2XY.coordinateY);
		} else {
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 4");
			return null;
		}
		
		return polyline;
	}
	
	/*---------------------------------------*/
	/**
	 *  矩形生成(緯度経度系)
	 *
	 * @return 矩形(緯度経度系)
	 */
	public Rect2d createRect2dBl() {
		// Bounds stay in degrees, with X as longitude and Y as latitude.
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
		
		return rect;
	}
	
	/*---------------------------------------*/
	/**
	 *  矩形生成(XY系)
	 *
	 * @param coordinateNumber 座標系コード
	 * @return 矩形(XY系)
	 */
	public Rect2d createRect2dXy(int coordinateNumber) {
		// Built in degrees, then projected in place for the given coordinate system.
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
		rect.transformToXY(coordinateNumber);
		
		return rect;
	}
	
	/*---------------------------------------*/
	/**
	 * 一時オブジェクトを設定
	 *
	 * @param object 設定したいオブジェクト
	 */
	public void setObjectTemporary(Object object) {
		objectTemporary = object;
	}

	/*---------------------------------------*/
	/**
	 * 一時オブジェクトを取得
	 *
	 * @return 取得されたオブジェクト 
	 */
	public Object getObjectTemporary() {
		return objectTemporary;
	}

}
