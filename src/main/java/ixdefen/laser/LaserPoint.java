/*
 * A laser point that keeps its measurement number and two bit sets. One holds the layer chosen by
 * filtering: ground DEM, surface DSM, and a mark for DEM set by the curve filter. The other holds
 * every roller diameter the point has touched. A separate byte holds the code of the roller in the
 * current pass. Clearing DEM always clears the curve mark too, so a curve mark never outlives the
 * DEM bit it qualifies.
 */
package ixdefen.laser;

import org.jogamp.vecmath.Point3d;

/**
 * レーザ計測点。点番号と、フィルタリングで付けるレイヤ(DEM:地表面、DSM:表面)と、
 * ローラ法で接したローラの直径コードを持つ
 */
public class LaserPoint extends Point3d {

	private static final long serialVersionUID = 1L;

	/** レイヤ DEM(地表面) */
	private static final byte LAYER_ELEVATION = 1;
	/** レイヤ DSM(表面) */
	private static final byte LAYER_SURFACE = 2;
	/** 曲線フィルタでDEMにした */
	private static final byte LAYER_CURVE = 4;

	/** 点番号(計測順) */
	private long pointNumber;
	/** レイヤのビット */
	private byte layer = 0;
	/** これまでに接したローラの直径コード(1,2,4,..,64)のビット */
	private byte diameter = 0;
	/** 現在のローラの処理で接した直径コード(0は接していない) */
	private byte rollerCode = 0;

	public LaserPoint(double x, double y, double z, long pointNumber) {
		super(x, y, z);
		this.pointNumber = pointNumber;
	}

	public final double getCoordX() {
		return x;
	}

	public final double getCoordY() {
		return y;
	}

	public final double getCoordZ() {
		return z;
	}

	public final long getPointNumber() {
		return pointNumber;
	}

	//////////////////////////////////////////////////////////////// レイヤ

	public final boolean isLayerElevation() {
		return (layer & LAYER_ELEVATION) != 0;
	}

	public void setLayerElevation(boolean isElevation) {
		if (isElevation) {
			layer |= LAYER_ELEVATION;
		} else {
			// Dropping DEM also drops the curve bit, which only qualifies a DEM point; for example
			// layer 7 (DEM, DSM and curve) becomes 2 (DSM only).
			layer &= ~(LAYER_ELEVATION | LAYER_CURVE);
		}
	}

	public final boolean isLayerSurface() {
		return (layer & LAYER_SURFACE) != 0;
	}

	public void setLayerSurface() {
		layer |= LAYER_SURFACE;
		// A surface point gets -1 in rollerCode, a value that no diameter code (1 to 64) takes.
		rollerCode = -1;
	}

	/**
	 * まだDEMにもDSMにもなっていないか
	 */
	public final boolean isLayerYet() {
		return (layer & (LAYER_ELEVATION | LAYER_SURFACE)) == 0;
	}

	/**
	 * 曲線フィルタでDEMにする
	 * @return 新たにDEMにしたら1、すでにDEMなら0
	 */
	public int setCurveElevation() {
		if (isLayerElevation()) {
			return 0;
		}
		// Both bits are set, so layer 0 becomes 5; resetValid or setLayerElevation(false) later
		// clears both together.
		layer |= LAYER_ELEVATION | LAYER_CURVE;
		return 1;
	}

	/**
	 * DEMの判定を取り消す(フィルタリングのやり直し)
	 */
	public void resetValid() {
		layer &= ~(LAYER_ELEVATION | LAYER_CURVE);
	}

	//////////////////////////////////////////////////////////////// ローラ法

	/**
	 * 直径コードのローラに接したか
	 */
	public final boolean isDiameter(byte diameterCode) {
		return (diameter & diameterCode) != 0;
	}

	/**
	 * 直径コードのローラに下から接した
	 */
	public void setDiameter(byte diameterCode) {
		diameter |= diameterCode;
		rollerCode = diameterCode;
	}

	/**
	 * 現在のローラの処理で接したことを消す。これまでの直径コードは残す
	 */
	public void resetRoller() {
		rollerCode = 0;
	}

	/**
	 * レーザ計測点か
	 */
	public static boolean isLaserPoint(Object obj) {
		return obj instanceof LaserPoint;
	}
}
