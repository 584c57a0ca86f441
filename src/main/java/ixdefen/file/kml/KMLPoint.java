/*
 * A 3D point from KML that also carries an optional color, where null means by entity. Its
 * coordinates are the inherited Point3d fields, and z can be changed through setElevation.
 */
package ixdefen.file.kml;

import java.awt.Color;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

public class KMLPoint extends Point3d {
	private static final long serialVersionUID = 1L;
	
	
	// 色(null=ByEntity)
	private Color color;

	/**
	 * コンストラクタ
	 */
	KMLPoint(double x, double y, double z, Color color) {
		super(x, y, z);
		this.color = color;
		if (color != null) Chk.wrt("KMLPoint::KMLPoint color "+color.toString());
	}

	
	/**
	 * ポイント3dの複製の作成
	 */
	public Point3d createPoint3d() {
		// Tuple3d's clone copies the coordinates, so edits to the result do not touch this point.
		return (Point3d) super.clone();
	}


	/**
	 * 色の取得
	 */
	Color getColor() {
		return color;
	}


	void checkWrite() {
	    Chk.wrt("KMLPoint::checkWrite point = "+super.toString());
	}


	/**
	 * ポイントの標高の設定
	 */
	public void setElevation(double elevation) {
		this.z = elevation;
	}

}
