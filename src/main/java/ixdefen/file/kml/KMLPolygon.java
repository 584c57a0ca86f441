/*
 * Holds one KML polygon outline as a Polyline3d with no color. Callers take clones and may set a
 * default elevation when the outline's z is undefined.
 */
package ixdefen.file.kml;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;

public class KMLPolygon {
	
	// ポリゴン
	private Polyline3d polyline3d;

	
	
	/**
	 * コンストラクタ
	 */
	KMLPolygon(int n, double x[], double y[], double z[]) {

		// 折れ線の生成
		this.polyline3d = new Polyline3d(n, x, y, z);
	}

	
	/**
	 * ポリゴン(折れ線3d)の作成
	 */
	public Polyline3d createPolyline3d() {
		return (Polyline3d)polyline3d.clone();
	}



	/**
	 * 標高未定義の場合の標高の設定
	 */
	void setUndefElevation(double elevation) {
		// z changes only when isUndefElevation is true.
		if (polyline3d.isUndefElevation()) polyline3d.setZ(elevation);
	}


	void checkWrite() {
	    Chk.wrt("KMLPolygon::checkWrite size = "+polyline3d.size());
	}

	

}
