/*
 * Builds the footprint geometry of one AerialCameraPoint from its camera frame. A four-sided
 * pyramid of triangles is built from the camera's width, height and length, its real-to-platform
 * matrix and its position, with the height argument set 2000 above the camera Z.
 * processSetPyramidDem cuts the pyramid against a terrain TIN, and processSetPyramidRef cuts it
 * against a reference plane; results are rounded to 0.001 and stored through the point's setters.
 * setMatrix3dRealToPlatform must be called on the point beforehand. processCameraVector derives
 * the unit viewing direction from the same pyramid.
 */
package jp.co.welratro.application.aerialcamera;

import java.util.ArrayList;

import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class AerialCameraPointUtil
{
	/**
	 * Pieces whose ends lie within 0.01 of each other are joined into one polyline.
	 */
	private static final double	TOLERANCE_2D_1_CENTI_METER	= 0.01;							// 0.01=1cm
	
	/**
	 * Added to the camera Z to form the height argument of every pyramid built here.
	 */
	private static final double	EXPAND_ELEVATION			= 2000.0;						// 2000m 高めに余裕もって
	
	/**
	 * 四角錐を作成し登録する（座標付き　地形用）
	 */
	public static void processSetPyramidDem(
			AerialCameraPoint aerialCameraPoint,
			double widthAerialCamera,
			double heightAerialCamera,
			double lengthAerialCamera,
			TriPointTile tinLandTile,
			CheckInfo checkInfo)
	{
		// 実際の軸に変換し、軸の上から見たposition付きの四角錐を作成
		TriPoint[] triPointPyramid = FourSidePyramid.getFourSidePyramid0(
				widthAerialCamera,
				heightAerialCamera,
				lengthAerialCamera,
				aerialCameraPoint.getCoordZ() + EXPAND_ELEVATION,
				aerialCameraPoint.getMatrix3dRealToPlatform(),
				aerialCameraPoint.getCoordX(),
				aerialCameraPoint.getCoordY(),
				aerialCameraPoint.getCoordZ());
		
		// Exactly four faces are required, because faces 1 and 3 are used as top and bottom and
		// faces 0 and 2 as right and left below.
		if (triPointPyramid.length != 4)
		{
			ErrorLog.println("AerialCameraPointUtil::processSetPyramidDem not four triPointPyramid.length = "
					+ triPointPyramid.length);
			return;
		}
		
		// aerialCameraPointにセットする
		aerialCameraPoint.setTriPointPyramid(triPointPyramid);
		
		// 四角錐のTIN
		TriPointTile siteTriPointTile = TriPointTileUtil.createTriPointTile(triPointPyramid);
		
		// 地形との範囲ポリゴンを計算する
		Polyline3d[] polyline3dDem = siteTriPointTile.getTinTinBoundary(tinLandTile, false);
		// Each early return leaves the point with its pyramid set but no DEM footprint, so its
		// polygon accessors keep returning null.
		if (polyline3dDem == null)
		{
			Chk.wrt("AreaCameraPointUtil::processSetPyramid polyline3dDem is null");
			return;
		}
		
		// 上下の平面との交線を計算する
		Polyline3d[] polyline3dTop = tinLandTile.getTinTinBoundary(triPointPyramid[1], false);
		Polyline3d[] polyline3dBottom = tinLandTile.getTinTinBoundary(triPointPyramid[3], false);
		if (polyline3dTop == null)
		{
			Chk.wrt("AreaCameraPointUtil::processSetPyramid polyline3dTop is null");
			return;
		}
		if (polyline3dBottom == null)
		{
			Chk.wrt("AreaCameraPointUtil::processSetPyramid polyline3dBottom is null");
			return;
		}
		
		// 繋がっているものはつなげる
		polyline3dDem = Polyline3dUtil.getConnectPolyline3d(polyline3dDem, TOLERANCE_2D_1_CENTI_METER);
		polyline3dTop = Polyline3dUtil.getConnectPolyline3d(polyline3dTop, TOLERANCE_2D_1_CENTI_METER);
		polyline3dBottom = Polyline3dUtil.getConnectPolyline3d(polyline3dBottom, TOLERANCE_2D_1_CENTI_METER);
		
		// aerialCameraPointにセットする
		// mm以下を無くして保存 1mmは0.001
		for (int ii = 0 ; ii < polyline3dDem.length ; ii++)
		{
			// Rounding happens before setPolyline3dDem, so its closedness check and polygon cache
			// see the rounded coordinates.
			polyline3dDem[ii].roundDecimalPlace(0.001);
		}
		for (int ii = 0 ; ii < polyline3dTop.length ; ii++)
		{
			polyline3dTop[ii].roundDecimalPlace(0.001);
		}
		for (int ii = 0 ; ii < polyline3dBottom.length ; ii++)
		{
			polyline3dBottom[ii].roundDecimalPlace(0.001);
		}
		
		aerialCameraPoint.setPolyline3dDem(polyline3dDem, polyline3dTop, polyline3dBottom, checkInfo);
		
		// 写っている範囲の点を左右に分けて登録する。
		TriPoint triPointR = triPointPyramid[0];
		TriPoint triPointL = triPointPyramid[2];
		
		ArrayList point3dListR = new ArrayList();
		ArrayList point3dListL = new ArrayList();
		
		// The lists keep growing across polylines, and the setter is called after each one with
		// everything gathered so far. The last call therefore holds the vertices of all polylines.
		for (int ii = 0 ; ii < polyline3dDem.length ; ii++)
		{
			int coordN = polyline3dDem[ii].size();
			double[] x = polyline3dDem[ii].getX();
			double[] y = polyline3dDem[ii].getY();
			double[] z = polyline3dDem[ii].getZ();
			for (int jj = 0 ; jj < coordN ; jj++)
			{
				if (triPointR.isInTriangle(x[jj], y[jj], false))
				{
					point3dListR.add(new Point3d(x[jj], y[jj], z[jj]));
				}
				
				if (triPointL.isInTriangle(x[jj], y[jj], false))
				{
					point3dListL.add(new Point3d(x[jj], y[jj], z[jj]));
				}
			}
			
			Point3d[] point3dDemR = Point3dUtil.systemArraycopy(point3dListR);
			Point3d[] point3dDemL = Point3dUtil.systemArraycopy(point3dListL);
			
			aerialCameraPoint.setPoint3dDemSide(point3dDemR, point3dDemL);
		}
		
		if (checkInfo != null)
		{
			// Every open DEM ring is recorded in checkInfo with the photo ID, independently of
			// what setPolyline3dDem reports.
			for (int ii = 0 ; ii < polyline3dDem.length ; ii++)
			{
				if (!polyline3dDem[ii].isClosedStrict())
				{
					String message = "写真に写っている範囲　閉じていないケース" +
							" ID=[" + aerialCameraPoint.getStringID() + "]";
					Polyline3d polyline = (Polyline3d) polyline3dDem[ii].clone();
					checkInfo.addInfo(0, message, polyline,
							polyline.getFirstPoint(), polyline);
				}
			}
		}
		
	}
	
	/**
	 * 四角錐を作成し登録する（基準高面用）
	 */
	public static void processSetPyramidRef(
			AerialCameraPoint aerialCameraPoint,
			double widthAerialCamera,
			double heightAerialCamera,
			double lengthAerialCamera,
			Plane3d planeElevation,
			CheckInfo checkInfo)
	{
		// 実際の軸に変換し、軸の上から見たposition付きの四角錐を作成
		TriPoint[] triPointPyramid = FourSidePyramid.getFourSidePyramid0(
				widthAerialCamera,
				heightAerialCamera,
				lengthAerialCamera,
				aerialCameraPoint.getCoordZ() + EXPAND_ELEVATION,
				aerialCameraPoint.getMatrix3dRealToPlatform(),
				aerialCameraPoint.getCoordX(),
				aerialCameraPoint.getCoordY(),
				aerialCameraPoint.getCoordZ());
		
		// aerialCameraPointにセットする。
		aerialCameraPoint.setTriPointPyramid(triPointPyramid);
		
		// 四角錐のTIN
		TriPointTile siteTriPointTile = TriPointTileUtil.createTriPointTile(triPointPyramid);
		
		// Polyline3dを計算する
		// 基準高面とすぱっと切る
		Polyline3d[] polyline3d1 = siteTriPointTile.getTinPlaneBoundary(planeElevation);
		// Without a plane cut, the point keeps its pyramid but gets no reference footprint.
		if (polyline3d1 == null)
		{
			Chk.wrt("AreaCameraPointUtil::processSetPyramidRef polyline3d1 is null");
			return;
		}
		
		// mm以下を無くして保存 1mmは0.001
		for (int ii = 0 ; ii < polyline3d1.length ; ii++)
		{
			polyline3d1[ii].roundDecimalPlace(0.001);
		}
		
		// The setter stores clones, so the polylines examined below are not the stored objects.
		aerialCameraPoint.setPolyline3dRef(polyline3d1);
		
		if (checkInfo != null)
		{
			for (int ii = 0 ; ii < polyline3d1.length ; ii++)
			{
				if (!polyline3d1[ii].isClosedStrict())
				{
					String message = "写真に写っている範囲(基準高面)　閉じていないケース" +
							" ID=[" + aerialCameraPoint.getStringID() + "]";
					Polyline3d polyline = (Polyline3d) polyline3d1[ii].clone();
					checkInfo.addInfo(0, message, polyline,
							polyline.getFirstPoint(), polyline);
				}
			}
		}
		
	}
	
	/**
	 * カメラの方向を計算して返す
	 * @param aerialCameraPoint 撮影ポイント
	 * @param width 撮影範囲/写真サイズの幅
	 * @param height 撮影範囲/写真サイズの高さ
	 * @param length 撮影範囲/焦点距離
	 * @return カメラの方向(正規化済み)
	 */
	public static Vector3d processCameraVector(
			AerialCameraPoint aerialCameraPoint,
			double width,
			double height,
			double length)
	{
		// Only the first four vertices of the polyline returned by getFourSidePyramid1 are used.
		Polyline3d polyline3dPyramid = FourSidePyramid.getFourSidePyramid1(
				width,
				height,
				length,
				aerialCameraPoint.getCoordZ() + EXPAND_ELEVATION,
				aerialCameraPoint.getMatrix3dRealToPlatform(),
				aerialCameraPoint.getCoordX(),
				aerialCameraPoint.getCoordY(),
				aerialCameraPoint.getCoordZ());
		
		double[] x = polyline3dPyramid.getX();
		double[] y = polyline3dPyramid.getY();
		double[] z = polyline3dPyramid.getZ();
		
		// 四角錐の先頭4頂点の重心を求め、カメラ位置からその重心へ向かうベクトルをカメラの向きとする
		double centerX = (x[0] + x[1] + x[2] + x[3]) / 4.0;
		double centerY = (y[0] + y[1] + y[2] + y[3]) / 4.0;
		double centerZ = (z[0] + z[1] + z[2] + z[3]) / 4.0;
		
		Vector3d vector3dCamera = new Vector3d(
				centerX - aerialCameraPoint.getCoordX(),
				centerY - aerialCameraPoint.getCoordY(),
				centerZ - aerialCameraPoint.getCoordZ());
		
		// Normalised to unit length, so (0,0,-1000) becomes (0,0,-1).
		vector3dCamera.normalize();
		return vector3dCamera;
	}
	
}
