/*
 * Builds the camera's view pyramid in world coordinates. getFourSidePyramid1 places a rectangle at
 * distance distanceTo along the camera's local negative Z axis, rotates it by the camera matrix
 * and shifts it to the camera position, giving a closed 5-point base. getFourSidePyramid0 pairs
 * each edge of that base with the camera position to form the side triangles.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * カメラの写る範囲を表す四角錐。<br>
 * 頂点はカメラ位置、底面はカメラの軸方向に距離 distanceTo 離れた長方形。
 */
public class FourSidePyramid {

	private FourSidePyramid() {
	}

	/**
	 * 四角錐の4つの側面の三角形（底面の各辺とカメラ位置）。
	 * @param focalLength 焦点距離 @param sensorW 撮像面の幅 @param sensorH 撮像面の高さ
	 * @param distanceTo カメラから底面までの距離
	 * @param matrixRotation カメラの向きの回転行列
	 * @return 三角形4つ。距離が0以下なら空の配列
	 */
	public static TriPoint[] getFourSidePyramid0(double focalLength, double sensorW, double sensorH, double distanceTo,
			Matrix3d matrixRotation, double coordX, double coordY, double coordZ) {
		// A null base (distance not positive) gives an empty array; otherwise the closed 5-point
		// base has 4 edges, so count - 1 triangles are built.
		Polyline3d base = getFourSidePyramid1(focalLength, sensorW, sensorH, distanceTo, matrixRotation, coordX, coordY, coordZ);
		if (base == null) return new TriPoint[0];
		int count = base.size();
		double[] x = base.getX();
		double[] y = base.getY();
		double[] z = base.getZ();
		TriPoint[] triPoint = new TriPoint[count - 1];
		for (int i = 1; i < count; i++) {
			triPoint[i - 1] = new TriPoint(new Point3d(x[i - 1], y[i - 1], z[i - 1]), new Point3d(x[i], y[i], z[i]),
					new Point3d(coordX, coordY, coordZ));
		}
		return triPoint;
	}

	/**
	 * 四角錐の底面の閉じた点列（5点）。距離が0以下ならnull
	 */
	public static Polyline3d getFourSidePyramid1(double focalLength, double sensorW, double sensorH, double distanceTo,
			Matrix3d matrixRotation, double coordX, double coordY, double coordZ) {
		if (distanceTo <= 0.0) {
			ErrorLog.println("FourSidePyramid::getFourSidePyramid1 distanceTo=" + distanceTo);
			return null;
		}
		// 視野角の半分の正接は 撮像面の大きさ / (2 * 焦点距離)
		double halfW = distanceTo * sensorW / (2.0 * focalLength);
		// Example: sensorW 36, focalLength 18 and distanceTo 10 give halfW 10, so the base reaches
		// 10 to each side in that direction.
		double halfH = distanceTo * sensorH / (2.0 * focalLength);
		// The fifth corner repeats the first so the point list is closed.
		double[][] corner = {
			{ -halfH, -halfW }, { halfH, -halfW }, { halfH, halfW }, { -halfH, halfW }, { -halfH, -halfW } };
		double[] x = new double[5];
		double[] y = new double[5];
		double[] z = new double[5];
		Vector3d vector3d = new Vector3d();
		for (int i = 0; i < 5; i++) {
			// Before rotation the base lies at z = -distanceTo, so the camera looks along its
			// local negative Z axis.
			vector3d.set(corner[i][0], corner[i][1], -distanceTo);
			// transform rotates vector3d in place, which is why it is set afresh for each corner.
			matrixRotation.transform(vector3d);
			x[i] = vector3d.x + coordX;
			y[i] = vector3d.y + coordY;
			z[i] = vector3d.z + coordZ;
		}
		return new Polyline3d(5, x, y, z);
	}
}
