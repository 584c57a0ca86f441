/*
 * Wraps one KML line string as a Polyline3d with an optional color, where null means the color
 * comes from the entity. Callers receive clones and may first fill in a default elevation.
 */
package ixdefen.file.kml;

import java.awt.Color;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;

public class KMLLineString {
	
	// 折れ線
	private Polyline3d polyline3d;

	// 色(null=ByEntity)
	private Color color;
	
	
	
	/**
	 * コンストラクタ
	 */
	KMLLineString(int n, double x[], double y[], double z[], Color color) {

		// 折れ線の生成
		this.polyline3d = new Polyline3d(n, x, y, z);
		
		// 色の登録
		this.color = color;
	}

	
	/**
	 * 折れ線の作成
	 */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) polyline3d.clone();
	}


	/**
	 * 色の取得
	 */
	Color getColor() {
		return color;
	}


	/**
	 * 標高未定義の場合の標高の設定
	 */
	void setUndefElevation(double elevation) {
		// Changes z only when the polyline reports its elevation as undefined.
		if (polyline3d.isUndefElevation()) polyline3d.setZ(elevation);
	}


	void checkWrite() {
	    Chk.wrt("KMLLineString::checkWrite size = "+polyline3d.size());
	}

	

}
