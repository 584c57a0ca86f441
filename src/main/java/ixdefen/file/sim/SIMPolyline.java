/*
 * Holds a SIM element whose geometry is a world-coordinate Polyline3d supplied at construction.
 * Subclasses add their own fields, and the methods here read that polyline as a flat array, a
 * count, a 2D polyline or a clone.
 */
package ixdefen.file.sim;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/** 
 * 複数点（折れ線）属性の親クラス
 */
public class SIMPolyline extends SIMElem {

	//------------------------------------------------
	/**
	 * コンストラクタ
	 */
	SIMPolyline(Polyline3d polyline3d, SIMData simData, int lineNumber) {
		super(simData, lineNumber);
		this.polyline3d = polyline3d;
	}

	/**
	 * 3次元折れ線。ワールド座標
	 */
	protected Polyline3d polyline3d;

	/**
	 * 数値化した座標配列を取得する。
	 */
	public double[] getPointCoord() {

		// A missing polyline yields null here, while getPointCount reports 0 for the same case.
		if (polyline3d == null) {
			ErrorLog.println("SIMPolyline::getPointCoord null polyline3d");
			return null;
		}

		int size = polyline3d.npoints;
		double[] xpoints = polyline3d.xpoints;
		double[] ypoints = polyline3d.ypoints;
		double[] zpoints = polyline3d.zpoints;

		// Values are interleaved per point, so two points give [x0, y0, z0, x1, y1, z1].
		double[] out = new double[size * 3];
		for (int ii = 0, count = 0; ii < size; ii++) {
			out[count++] = xpoints[ii];
			out[count++] = ypoints[ii];
			out[count++] = zpoints[ii];
		}

		return out;
	}

	/**
	 * 点の個数を取得する。
	 * @return 点の個数
	 */
	public int getPointCount() {
		if(polyline3d != null){
			return polyline3d.size(); 
		}else{
			ErrorLog.println("SIMPolyline::getPointCount no data");
			return 0;
		}
	}///getPointCount


	//------------------------------------
	// ３次元ポリライン
	
	/**
	 * 3次元折れ線を取得する。ワールド座標
	 * 縦断・横断では座標補正をしてワールド座標にセットするので、対応する。
	 * @return 3次元折れ線
	 */
	public Polyline3d getPolyline3d(){
		return polyline3d;
	}

	/**
	 * Z 座標を持つ点があるか
	 * @return 3Dかどうか
	 */
	public boolean is3D(){
		int count = polyline3d.npoints;
		double[] zpoints = polyline3d.zpoints;
		for (int i = 0; i < count; i++) {
			if (zpoints[i] > -999.0) {// -999.0 以下は Z 無し
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 点の１つを取得する。Z 要素は求めない。
	 * @return　点の座標 単位 m
	 */
	public Point3d getReferPoint() {
		return polyline3d.getReferPoint(false);
	}

	//------------------------------------------------------------
	
	/**
	 * ２次元多角形を作成する。周回化しない
	 * @return ２次元多角形
	 */
	public Polyline2d createPolyline2d(){
		// Only the point count and the X and Y arrays are passed, so heights are dropped.
		return new Polyline2d(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints);
	}
	
	/**
	 * ３次元折れ線を作成する。ワールド座標
	 * @return ３次元折れ線
	 */
	public Polyline3d createPolyline3d(){
		// Returns a clone, so callers get a separate Polyline3d object instead of the one held
		// here.
		return (Polyline3d)polyline3d.clone();	
	}
}//SIMPolyline
