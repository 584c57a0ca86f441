/*
 * Adapts SHPScene to JPGIS features by making its sets JPGISSet instances, always pickable. It
 * also adds an addPolyline shortcut for width 1 and an addAnnotation that runs the SHPScene
 * version under this scene's lock.
 */
package ixdefen.j3d.loader;

import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.j3d.node.LinesProxy;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * JPGIS の地物の描画用シーン
 * <p>
 * 描き方はシェープファイルと同じで、要素の集合に JPGISSet を使う。
 * 注記は文字列ごとの向きを持つ。
 */
public class JPGISScene extends SHPScene {

	/**
	 * @param size 要素の集合の初期容量
	 * @param elevation2D 2D要素の標高
	 */
	public JPGISScene(int size, double elevation2D) {
		super(size, elevation2D);
	}

	@Override
	protected NodeSet createSet(int dimension, int kind, Color3f color3f, float lineWidth) {
		JPGISSet jpgisSet = new JPGISSet(dimension, kind, color3f, true);
		// Only line sets get an explicit width, and only when it differs from 1.0.
		if (kind == JPGISSet.KIND_LINE && lineWidth != 1.0f) {
			jpgisSet.setLineWidth(lineWidth);
		}
		return jpgisSet;
	}

	/**
	 * 線を追加する（線幅 1）。
	 */
	public synchronized LinesProxy addPolyline(int count, double[] x, double[] y,
			double[] z, double upShift, int dimension, Color3f color3f, Vector3d offset) {
		// Delegates to the SHPScene addPolyline with the line width fixed at 1.0.
		return addPolyline(count, x, y, z, upShift, dimension, color3f, 1.0f, offset);
	}

	/**
	 * 注記を追加する。
	 * @param features 地物
	 * @param strings 文字列
	 * @param positions 位置
	 * @param degrees 文字列の向き（度）
	 * @param textSize 文字の高さ
	 * @param fontSize フォントの大きさ
	 * @param isBillboard true なら視点に向ける
	 * @param offset 座標原点
	 */
	public synchronized void addAnnotation(JPGISFeature[] features, String[] strings,
			Point3d[] positions, double[] degrees, double textSize, int fontSize,
			boolean isBillboard, Vector3d offset) {
		// The method is synchronized on this scene, so registering annotations does not interleave
		// with the other synchronized additions.
		super.addAnnotation(features, strings, positions, degrees, textSize, fontSize, isBillboard, offset);
	}
}
