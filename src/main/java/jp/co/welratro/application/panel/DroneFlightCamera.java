/*
 * Stores a camera's reference position and omega/phi/kappa angles, given in degrees. It builds a
 * rotation matrix from those angles together with its inverse. All fields are final, so the camera
 * does not change after construction.
 */
package jp.co.welratro.application.panel;

import ixdefen.geometry.Geom3d;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Vector3d;

public class DroneFlightCamera {
	final double coordX;    // 基準点X座標
	final double coordY;    // 基準点Y座標
	final double coordZ;    // 基準点Z座標
	final double degreeOmega; // 角度オメガ
	final double degreePhi;   // 角度Ph
	final double degreeKappa; // 角度カッパ
	final Matrix3d matrix3dRealToPlatform;
	final Matrix3d matrix3dPlatformToReal;
	DroneFlightCamera(
			double coordX,    // 基準点X座標
			double coordY,    // 基準点Y座標
			double coordZ,    // 基準点Z座標
			double degreeOmega, // 角度オメガ
			double degreePhi,   // 角度Ph
			double degreeKappa  // 角度カッパ
			){
		this.coordX = coordX;    // 基準点X座標
		this.coordY = coordY;    // 基準点Y座標
		this.coordZ = coordZ;    // 基準点Z座標
		this.degreeOmega = degreeOmega; // 角度オメガ
		this.degreePhi = degreePhi;   // 角度Ph
		this.degreeKappa = degreeKappa; // 角度カッパ
		// The angles are stored in degrees but passed in radians.
		Matrix3d matrix3dAirplane = Geom3d.getMatrix3dAirplane_kappa_phi_omega(
				Math.toRadians(degreeOmega), Math.toRadians(degreePhi), Math.toRadians(degreeKappa));
		// 地上座標を、機体座標に変換する。
		Vector3d vector3dLand = new Vector3d(0.0, 0.0, -coordZ);
		Vector3d vector3dAirplane = (Vector3d) vector3dLand.clone(); // コピー
		matrix3dAirplane.transform(vector3dAirplane);
		matrix3dRealToPlatform = (Matrix3d) matrix3dAirplane.clone();
		// Matrix3d.invert works in place, so it runs on a separate copy to keep
		// matrix3dRealToPlatform as the forward matrix. A singular matrix makes vecmath throw
		// here.
		Matrix3d matrix3dAirplaneInvert = (Matrix3d) matrix3dAirplane.clone();
		matrix3dAirplaneInvert.invert();
		matrix3dPlatformToReal = matrix3dAirplaneInvert;
	}
}
