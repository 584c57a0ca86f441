/*
 * Holds one secondary mesh of 50 m elevation data as a 200 by 200 grid filled by MEMReader, with
 * every cell starting as NO_DATA. Cell centres become longitude/latitude from the world-datum
 * corners when the reader supplied them, otherwise from the range derived from the mesh code.
 * Those points are then converted to plane rectangular coordinates or to coordinates relative to a
 * base latitude, and sent to a PointProcessable with this object as the source.
 * initializePoint3dXY caches the plane coordinates for one zone, and they are reused while that
 * zone is requested.
 */
package ixdefen.file.mem;

import java.util.ArrayList;

import ixdefen.file.slm.SLMData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.util.BLBase;

import org.jogamp.vecmath.Point3d;

/**
 * 数値地図50mメッシュ(標高)の1ファイル(2次メッシュ1つ)のデータ。
 * 2次メッシュを東西・南北に200等分したセルの中心の標高を持つ。
 * 数値地図の標高の点として、TIN作成では数値地図25000(SLMData)の点と同じに扱う(送る点のソースは自身)
 */
public class MEMData extends SLMData {

	/** 1辺の分割数 */
	public static final int DIVISION = 200;
	/** 標高なし */
	static final double NO_DATA = -999.0;

	/** 2次メッシュコード */
	private String meshCode;
	/** メッシュコードの範囲(度、日本測地系) */
	private BLMesh blMesh;
	/** 標高[北からの行][西からの列]。NO_DATAは標高なし */
	private double[][] elevation = new double[DIVISION][DIVISION];

	/** 世界測地系の南西端・北東端(度)。ない場合はNaN */
	private double worldMinB = Double.NaN;
	private double worldMinL = Double.NaN;
	private double worldMaxB = Double.NaN;
	private double worldMaxL = Double.NaN;

	/** initializePoint3dXYで作った平面直角座標の点と、その系 */
	private Point3d[] point3dXY;
	/**
	 * -1 until initializePoint3dXY has run.
	 */
	private int point3dXYZone = -1;

	public MEMData(String fileName) {
		super(fileName);
		// Every cell starts as no-data, so cells the reader skips or never reaches are left out of
		// every point list.
		for (int i = 0; i < DIVISION; i++) {
			for (int j = 0; j < DIVISION; j++) {
				elevation[i][j] = NO_DATA;
			}
		}
	}

	public String getMeshCode() {
		return meshCode;
	}

	//////////////////////////////////////////////////////////////// 読み込み(MEMReader)

	void setMeshCode(String meshCode) {
		this.meshCode = meshCode;
		// The mesh range is derived here. getBL with world false and getPoint3dBL rely on it, and
		// getPoint3dBL returns null until this has been called.
		this.blMesh = BLMesh.createMesh(meshCode);
	}

	void setWorldInfo(double minB, double minL, double maxB, double maxL) {
		worldMinB = minB;
		worldMinL = minL;
		worldMaxB = maxB;
		worldMaxL = maxL;
	}

	/**
	 * @param row 北からの行
	 * @param column 西からの列
	 * @param z 標高[m]
	 */
	void setElevation(int row, int column, double z) {
		elevation[row][column] = z;
	}

	/**
	 * セル中心の緯度経度(度)。世界測地系の情報があれば世界測地系
	 * @param world 世界測地系で求めるか
	 * @return {経度, 緯度}
	 */
	double[] getBL(int row, int column, boolean world) {
		// u runs west to east and v south to north across the mesh, and the row is flipped because
		// row 0 is the northernmost. Example: row 0, column 0 gives u=0.0025 and v=0.9975, the
		// centre of the north-west cell.
		double u = (column + 0.5) / DIVISION;
		double v = (DIVISION - row - 0.5) / DIVISION;
		if (world) {
			return new double[] {worldMinL + (worldMaxL - worldMinL) * u, worldMinB + (worldMaxB - worldMinB) * v};
		}
		return new double[] {blMesh.getMinL() + (blMesh.getMaxL() - blMesh.getMinL()) * u,
				blMesh.getMinB() + (blMesh.getMaxB() - blMesh.getMinB()) * v};
	}

	//////////////////////////////////////////////////////////////// 点

	/**
	 * 世界測地系の情報があるか
	 */
	public boolean hasWorldInfo() {
		// Only worldMinB is checked, because setWorldInfo sets all four values together.
		return Double.isNaN(worldMinB) == false;
	}

	/**
	 * 標高のある点の数
	 */
	public int getValidCount() {
		int count = 0;
		for (int i = 0; i < DIVISION; i++) {
			for (int j = 0; j < DIVISION; j++) {
				// The strict greater-than treats exactly -999.0 as missing.
				if (elevation[i][j] > NO_DATA) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 標高のある点の(経度, 緯度, 標高)。世界測地系の情報があれば世界測地系。ない場合はnull
	 */
	public Point3d[] getPoint3dBL() {
		if (blMesh == null) {
			return null;
		}
		// The world-datum corners are used whenever they are present.
		boolean world = hasWorldInfo();
		ArrayList<Point3d> list = new ArrayList<Point3d>(DIVISION * DIVISION);
		for (int i = 0; i < DIVISION; i++) {
			for (int j = 0; j < DIVISION; j++) {
				if (elevation[i][j] > NO_DATA) {
					double[] bl = getBL(i, j, world);
					list.add(new Point3d(bl[0], bl[1], elevation[i][j]));
				}
			}
		}
		// An all-empty grid gives null rather than an empty array; each converter below passes
		// that null through.
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point3d[list.size()]);
	}

	/**
	 * 世界測地系の緯度経度から平面直角座標の点を作っておく
	 * @param zone 平面直角座標系の系番号
	 */
	public void initializePoint3dXY(int zone) {
		// Caches for one zone only; a later call with another zone replaces the cache.
		point3dXY = toXY(getPoint3dBL(), zone);
		point3dXYZone = zone;
	}

	/**
	 * 標高のある点の平面直角座標。世界測地系の情報がなければメッシュコードの緯度経度から求める。ない場合はnull
	 * @param zone 平面直角座標系の系番号
	 */
	public Point3d[] getPoint3dXY(int zone) {
		// A zone other than the cached one is recomputed on every call and is not stored.
		if (point3dXY != null && point3dXYZone == zone) {
			return point3dXY;
		}
		return toXY(getPoint3dBL(), zone);
	}

	private static Point3d[] toXY(Point3d[] pointBL, int zone) {
		if (pointBL == null) {
			return null;
		}
		Point3d[] points = new Point3d[pointBL.length];
		for (int i = 0; i < pointBL.length; i++) {
			// BL2XY hands back its result through static fields, so they are read right after the
			// call and before any other conversion.
			BL2XY.calcXYDegree(pointBL[i].x, pointBL[i].y, zone);
			points[i] = new Point3d(BL2XY.coordinateX, BL2XY.coordinateY, pointBL[i].z);
		}
		return points;
	}

	/**
	 * 平面直角座標の点の範囲。点がない場合はnull
	 */
	public Rect3d getBoundingBoxXY(int zone) {
		return toRect3d(getPoint3dXY(zone));
	}

	/**
	 * 最後に求めた系番号での平面直角座標の点の範囲。まだ求めていない場合はnull
	 */
	public Rect3d getBoundingBoxXY() {
		// Uses only the cache, so the range is for the zone of the last initializePoint3dXY. It is
		// null before that call or when there were no points.
		return toRect3d(point3dXY);
	}

	/**
	 * 基準緯度からの相対座標(BLBase)の点。ない場合はnull
	 */
	public Point3d[] getXYCoord() {
		Point3d[] pointBL = getPoint3dBL();
		if (pointBL == null) {
			return null;
		}
		// The base comes from the latitude of the first valid point, which lies in the
		// northernmost row that has data. Because BLBase is set through a static call, the base
		// also changes for any later user.
		BLBase.initialize(pointBL[0].y);
		Point3d[] points = new Point3d[pointBL.length];
		for (int i = 0; i < pointBL.length; i++) {
			points[i] = new Point3d(BLBase.getCoordX(pointBL[i].x), BLBase.getCoordY(pointBL[i].y), pointBL[i].z);
		}
		return points;
	}

	/**
	 * 基準緯度からの相対座標の点の範囲。点がない場合はnull
	 */
	public Rect3d getXYRect3d() {
		return toRect3d(getXYCoord());
	}

	private static Rect3d toRect3d(Point3d[] points) {
		if (points == null) {
			return null;
		}
		Rect3d rect3d = new Rect3d();
		rect3d.expand(points);
		return rect3d;
	}

	/**
	 * 基準緯度からの相対座標の点を送る
	 */
	public void sendPointToProcessor(PointProcessable processor) {
		// Recomputes the points on every call, including resetting the BLBase base.
		send(getXYCoord(), processor);
	}

	/**
	 * 平面直角座標の点を送る
	 * @param zone 平面直角座標系の系番号
	 */
	public void sendPointToProcessor(int zone, PointProcessable processor) {
		send(getPoint3dXY(zone), processor);
	}

	private void send(Point3d[] points, PointProcessable processor) {
		if (points == null) {
			return;
		}
		for (int i = 0; i < points.length; i++) {
			// This object is given as the source of every point.
			processor.addPoint(points[i], this);
		}
	}
}
