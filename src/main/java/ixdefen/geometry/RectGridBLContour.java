/*
 * Builds contour polylines from the grid held by RectGridBL. For each contour level inside the
 * grid's Z range, it asks the grid for contour segments and joins them into polylines through a
 * NetWork. Branch nodes found there are reported as contour contacts. process01 then orients each
 * polyline so the mountain side lies on its right. process00 is the entry point: it calls
 * process01, optionally clips the result to a rectangle, and converts the coordinates with BL2XY
 * when zone is nonzero.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

// RectGridBLに対して，等高線を作成するクラス
// 標高値が等しく，値の若い格子を左舷にする点列Arrayが戻り値
// ２Ｄポリライン (標高値のZをもつ)
// 左舷が標高値の若い格子
public class RectGridBLContour {

	private RectGridBL rectGridBl;

	private double contourInterval;
	
	/**
	 * Running numbers for entries added to sideInfo and contactInfo; process01 resets both before
	 * each run.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;

	public RectGridBLContour(RectGridBL rectGridBl, double contourInterval) {
		
		this.rectGridBl = rectGridBl;
		this.contourInterval = contourInterval;
	}
	
	// 等高線ポリラインを発生させる
	// polyline3Dの右側が山側
	// null = エラー発生
    // 戻り値の座標系ゾーンは zone
	public Polyline3d[] process00(
			Rect2d rect2d,
			int zone,
			CheckInfo sideInfo, CheckInfo contactInfo,
			MeasurableAction action) {

		// 以下の複数の等高線ポリラインが連結されない状態である
		Polyline3d[] polyline3d0 = process01(zone, sideInfo, contactInfo, action);
		
		// process01 returns null when no level produced any polyline.
		if(polyline3d0 == null){
			return null;
		}

		Polyline3d[] polyline3d1;
		if(rect2d != null){
			polyline3d1 = PolylineClipUtil.getInsidePolyline(polyline3d0, rect2d);
			if(polyline3d1 != null){
				Chk.wrt("RectGridBLContour::process00 polyline3d0.length = " + Fmt.insertComma(polyline3d0.length));
				Chk.wrt("RectGridBLContour::process00 polyline3d1.length = " + Fmt.insertComma(polyline3d1.length));
			}
		}else{
			polyline3d1 = polyline3d0; // rect2dが無ければ，クリップしない
		}

		if(polyline3d1 == null){
			return null;
		}
		
		// With zone 0 the coordinates are returned as the grid produced them, without BL2XY
		// conversion.
		if(zone == 0){
			return polyline3d1;
		}
		
		for(int ii = 0; ii < polyline3d1.length; ii++){
			int size = polyline3d1[ii].size();
			double[] gX = polyline3d1[ii].getX();
			double[] gY = polyline3d1[ii].getY();
			for(int jj = 0; jj < size; jj++){
				// On success the converted values are read from BL2XY's static fields; on failure
				// the point keeps its original coordinates and is only logged.
				if(BL2XY.calcXYDegree(gX[jj], gY[jj], zone)){
					polyline3d1[ii].setXY(jj, BL2XY.coordinateX, BL2XY.coordinateY);
				}else{
					Chk.wrt("RectGridBLContour::process00 fail ii=" + ii + " jj=" + jj);
				}
			}
		}
		
		return polyline3d1;

    }

	// 以下の複数の等高線ポリラインが連結されない状態である
	// null = エラー発生
	private Polyline3d[] process01(
			int zone,
			CheckInfo sideInfo, CheckInfo contactInfo,
			MeasurableAction action){

		// ＫＭＦの左舷が標高値の若い側になったものを戻り値とする．山に登る等高線の右舷を山側（＾＾）
		Rect3d rect3d = this.rectGridBl.getRect3d();
		Chk.wrt("RectGridBLContour::process01 rect3d.maxZ=" + rect3d.maxZ);
		Chk.wrt("RectGridBLContour::process01 rect3d.minZ=" + rect3d.minZ);

		// 標高範囲の前後に余裕をもたせた回数
		int minKaisu = (int)((rect3d.minZ - contourInterval) / contourInterval) - 1;
		// Example with interval 10, minZ 23, maxZ 57: minKaisu = (int)(13/10)-1 = 0 and maxKaisu =
		// (int)(67/10)+1 = 7. The loop then tries 70 down to 10, and the range check keeps only
		// 30, 40 and 50.
		int maxKaisu = (int)((rect3d.maxZ + contourInterval) / contourInterval) + 1;

		ArrayList arrayListPolyline3d = new ArrayList(1000000);
		
		if(action != null){
			// The progress total counts every loop pass, including the levels the range check
			// skips.
			action.measureCountAll = maxKaisu - minKaisu;
			action.measureCountCurrent = 0;
		}
		
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		for(int kaisu = maxKaisu; kaisu > minKaisu; kaisu--){
			
			if(action != null){
				action.measureCountCurrent++;
			}

			// The level is derived from the integer index rather than by repeated addition, so no
			// rounding error accumulates across levels.
			double zValue = contourInterval * kaisu;
			
			// 標高範囲外は飛ばす
			if((zValue > rect3d.maxZ) || (zValue < rect3d.minZ)){
				continue;
			}
			
			if(action != null){
				action.measureString1 = "標高値=" + Fmt.fmt(zValue,1);
			}
			
			// ポリラインの一部の等高線で連結されない線分があるので，　
			// polylineXYZにポリラインを付加する
			process02(zValue, arrayListPolyline3d, zone, sideInfo, contactInfo);
		}
		
		if(arrayListPolyline3d.isEmpty()){
			ErrorLog.println("RectGridBLContour::process01 empty arrayListPolyline3d");
			return null;
		}
		
		Object[] object1 = arrayListPolyline3d.toArray();

		// Copies the raw list into a typed array so each polyline can be reversed in place.
		Polyline3d[] polyline3d = new Polyline3d[object1.length];
		System.arraycopy(object1, 0, polyline3d, 0, object1.length);

		
		// 左側が標高値の若い側になっている．
		// 右が山側（＾＾）
		for(int ii = 0; ii < polyline3d.length; ii++){

			int whichIsMountainSide = this.rectGridBl.whichIsMountainSide(
					polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
			
			// -1 means the mountain side is on the left, so the point order is flipped; 1 is
			// already correct; any other result falls through to the area test.
			if(whichIsMountainSide == -1){
				// 左側が山側
				polyline3d[ii].reverse();
				continue;
			}else if(whichIsMountainSide == 1){
				// 右側が山側
				continue;
			}
			
			// 判定が明確でないなら
			// KMF = 閉多角形 = 等高線
			if(polyline3d[ii].getArea2D() > 0.0){
				// 反時計回り　左側が山側
				polyline3d[ii].reverse();
			}

			Polyline3d polyline3dTemp = (Polyline3d)polyline3d[ii].clone();
			Point3d point3d = polyline3dTemp.getFirstPoint();
			// The first point is moved into the output zone, so the report uses the same
			// coordinates as process00's result.
			if(zone != 0){
				Point3dUtil.transformToXY(point3d, zone);
			}
			
			this.consecutiveChecked++;
			sideInfo.addInfo(this.consecutiveChecked,
					"等高線の点列の右側が山側の判定が明確ではない Z=" + point3d.z,
					polyline3dTemp, point3d, polyline3dTemp);

		}
		
		return polyline3d;
	}
	
	// 一高度に対しての等高線ポリライン
	// ポリライン1個に対して接触が発生しても接触が発生しないポリラインも存在する
	private void process02(
			double zValue, ArrayList arrayListPolyline3d,
			int zone,
			CheckInfo sideInfo, CheckInfo contactInfo){
		
		// Null means the grid produced no segments at this level, and nothing is added.
		Segment3d[] segment = rectGridBl.createContourSegment0(zValue, zone, sideInfo);
		// ＫＭＦの左舷が標高の小さい（若い）側になっている
		// 点列の+-(90-45)度のベクトルの内積が最小になるほうが右舷
		
		if(segment == null){
			return;
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(segment);
		// The network's extent is the bounding box of this level's segments.
		NetWork netWorkLine = new NetWork(rect2d, segment.length);

		double toleranceBL = rectGridBl.getToleranceBL();

		for(int ii = 0; ii < segment.length; ii++){
			// Endpoints closer than toleranceBL are expected to be merged into one node, which is
			// what lets segments chain together.
			netWorkLine.addLinkBL(segment[ii].initX, segment[ii].initY, zValue,
					segment[ii].termX, segment[ii].termY, zValue, null, toleranceBL);
		}
		
		// Nodes with branching links mark places where contour lines touch, and each is reported
		// through contactInfo.
		NetNode[] netNode = netWorkLine.getBranchNode();
		
		if(netNode != null){
			for(int ii = 0; ii < netNode.length; ii++){
				
				Point3d point3d = new Point3d(netNode[ii].x, netNode[ii].y, netNode[ii].z);
				if(zone != 0){
					Point3dUtil.transformToXY(point3d, zone);
				}
				this.consecutiveConfirm++;
				contactInfo.addInfo(this.consecutiveConfirm,
						"等高線の接触 標高=" + Fmt.fmt(zValue,1),
						point3d, point3d);
				
			}
		}
		
		// ポリラインを連結させて要素数の少ないポリラインにする．
		// 不連結となるポリラインの数が少なっているだけ．
		Polyline3d[] polyline3d = NetWorkUtil.getConnectPolyline3d0(netWorkLine, false, toleranceBL);
		
		if(polyline3d == null){
			return;
		}

		// polylineXYZにポリラインを付加する
		// 物理座標系の座標 polyline3d
		for(int ii = 0; ii < polyline3d.length; ii++){
			// Re-imposes the level's height on every point of the joined polyline.
			polyline3d[ii].setZ(zValue);
			arrayListPolyline3d.add(polyline3d[ii]);
		}
	}
}
