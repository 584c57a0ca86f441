/*
 * Builds triangulated irregular networks (TINs) as TriPointTile objects or TriPoint arrays from
 * closed loops, loops with holes, line sets, point clouds and tilted planar polygons, and splits
 * or clips existing triangles. The loop and polygon builders validate input, compute a bounding
 * rectangle, configure a TINCreateInfo, register loops, lines and points with a TINCreator, and
 * run createTIN into a TriPointTile; the 3D variants first replace missing elevations with -998.0
 * and call shiftUndefElevation on the finished tile when they did so. The point-cloud builders
 * also call setUp, optionally spawn a Monitor progress dialog on the given Component, and call
 * endAdd after a successful createTIN. The tilted-plane builders rotate input into a horizontal
 * frame, triangulate it through createPolygonTIN and rotate the triangles back. Failures are
 * written to ErrorLog or Chk and signalled by a null or false return.
 */
package ixdefen.tin;

import java.awt.Component;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Plane3dUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;

import org.jogamp.vecmath.Point3d;

/*******************************************************
* ポリゴンをTINで充填する
*******************************************************/
public class TINUtil {

	/**
	 * Tile count passed to TriPointTile by the point-cloud builders (createPointTIN,
	 * createTriPointTile, createPointTinHighDensity); the loop and polygon builders pass 1
	 * instead.
	 */
	private static final int POLYGON_PER_TILE = 30;

	/**
	 * Point count at or above which createPointTinLarge0 splits the cloud into a grid of cells;
	 * below it the whole cloud goes to createPointTIN in one pass.
	 */
	private static final int LARGE_POINT_COUNT = 100000;

	/*************************************************************
	* 直線線分の閉ループから生成したTINを返す
	*************************************************************/
	public static final TriPointTile createLoopTIN(
			int coordN, double[] coordX, double[] coordY, double[] coordZ,
			Rect2d rect2d, double decimalDigit){
		// 頂点数のチェック
		if(coordN<4){
			// coordN counts the closing vertex that repeats the first, so 4 is the smallest loop
			// (a triangle); anything shorter is logged and null is returned.
			ErrorLog.println("TINUtil::createLoopTIN coordN="+coordN);
			return null;
		}
		// 面積チェック
		double area2D = Geom2d.getArea(coordN,coordX,coordY);
		// A loop whose signed area from Geom2d.getArea is zero or negative is rejected here, so
		// the caller must supply the orientation that gives a positive area.
		if(area2D<=0){
			ErrorLog.println("TINUtil::createLoopTIN area="+area2D);
			return null;
		}
		// Stays true unless elevations are filled in below; when it becomes false,
		// shiftUndefElevation is applied to the finished tile before it is returned.
		boolean zUndefExist = true;
		// 標高値がＮＵＬＬか、未定座標があった場合は未定値で補う
		if(coordZ==null || Geom3d.hasUndefElevation(coordN,coordZ)==true){
			double[] newZ = new double[coordN];
			for(int i=0;i<coordN;i++){
				// Keeps any elevation above -998 and writes -998.0 for the rest; with coordZ null
				// every vertex gets -998.0. A new array is filled, so the caller's coordZ is not
				// written here.
				if(coordZ!=null && coordZ[i]>-998){
					newZ[i] = coordZ[i];
				}else{
					newZ[i] = -998.0;
				}
			}
			coordZ = newZ;
			zUndefExist = false;
		}
		// 外接矩形
		if(rect2d==null){
			// Bounds are computed from the loop only when the caller passes none; a
			// caller-supplied rectangle is used as given for both the tile and the TINCreator.
			rect2d = new Rect2d();
			Geom2d.getRectangle(coordN,coordX,coordY,rect2d);
		}
		// ＴＩＮオブジェクト
		TriPointTile tile = new TriPointTile(
			rect2d,
			coordN*2,           // 収容能力
			1);  // タイル数
		// ３角形と４角形は単純に登録する
		if(coordN==4){
			// 頂点数は余頂点を省いて３
			tile.addTriangle(
				coordX[0], coordY[0], coordZ[0],
				coordX[1], coordY[1], coordZ[1],
				coordX[2], coordY[2], coordZ[2]);
		}else if(coordN==5){
			// For a quad loop (coordN 5, vertex 4 repeating vertex 0) howQuadTriangle picks the
			// diagonal: true splits along 0–2 into (0,1,2) and (0,2,3), false splits along 1–3
			// into (1,2,3) and (1,3,0). Both pairs keep the loop's vertex order, and the coordN 4
			// case above adds the single triangle (0,1,2).
			if(Geom2d.howQuadTriangle(coordX,coordY)==true){
				tile.addTriangle(
					coordX[0], coordY[0], coordZ[0],
					coordX[1], coordY[1], coordZ[1],
					coordX[2], coordY[2], coordZ[2]);
				tile.addTriangle(
					coordX[0], coordY[0], coordZ[0],
					coordX[2], coordY[2], coordZ[2],
					coordX[3], coordY[3], coordZ[3]);
			}else{
				tile.addTriangle(
					coordX[1], coordY[1], coordZ[1],
					coordX[2], coordY[2], coordZ[2],
					coordX[3], coordY[3], coordZ[3]);
				tile.addTriangle(
					coordX[1], coordY[1], coordZ[1],
					coordX[3], coordY[3], coordZ[3],
					coordX[0], coordY[0], coordZ[0]);
			}
		}else{
			// ＴＩＮ生成オプション
			TINCreateInfo creInfo = new TINCreateInfo(
				1); // TIN生成方法
			// decimalDigit goes straight to setDecimalPlace, including the 0.0 that divideTriPoint
			// passes; the int variant of createPolygonTIN instead sets a place count only when it
			// is positive.
			creInfo.setDecimalPlace(decimalDigit); // 座標を丸める少数位
			// TINを生成
			TINCreator tinCreator = new TINCreator(
				rect2d, coordN, creInfo);
			// Loops of six or more vertices are registered as one polyline of kind 2 with no
			// source object and triangulated by createTIN into the tile.
			tinCreator.addPolyline0(
				coordN,coordX,coordY,coordZ,
				2,
				null);
			// A false return from createTIN is treated as failure and null is returned without
			// shiftUndefElevation being applied.
			if(tinCreator.createTIN(tile)==false){
				ErrorLog.println("TINUtil::createLoopTIN fail X="+
					coordX[0]+" Y="+coordY[0]);
				return null;
			}
			// createTIN can succeed yet add no triangle; the loop's vertices are then dumped to
			// Chk and null is returned.
			if(tile.size()==0){
				double area = Geom2d.getArea(coordN,coordX,coordY);
				Chk.wrt("TINUtil::createLoopTIN area1="+area);
				for(int i=0;i<coordN;i++){
					Chk.wrt("TINUtil::createLoopTIN i="+i+
						" X="+coordX[i]+" Y="+coordY[i]+" Z="+coordZ[i]);
				}
				// The area threshold of 1 only chooses the log channel: a loop of area 1 or more
				// is reported through ErrorLog, a smaller one such as 0.4 only through Chk. Null
				// is returned either way.
				if(area>=1){
					ErrorLog.println("TINUtil::createLoopTIN no trianlge X="+
						coordX[0]+" Y="+coordY[0]+" Z="+coordZ[0]);
				}else{
					Chk.wrt("TINUtil::createLoopTIN no trianlge X="+
						coordX[0]+" Y="+coordY[0]+" Z="+coordZ[0]);
				}
				return null;
			}
		}
		if(zUndefExist==false){
			// 未定座標をＮＵＬＬに戻す
			tile.shiftUndefElevation();
		}
		return tile;
	}

	/*****************************************
	* 辺上の２点を結ぶ分断線で３角形を２つに分割する
	*****************************************/
	public static final boolean divideTriPoint(
			TriPoint triPoint,        // 大きな３角形
			Polyline3d divideLine0,   // 分断線（始点・終点は辺上）
			ArrayList triPolygonList, // 小さな３角形たちの格納先
			CheckInfo clInfo){
		// The output list is cleared first, so after a false return it may be empty or may hold
		// only the first side's triangles.
		triPolygonList.clear();
		//
		int polylineN = divideLine0.size();
		// The dividing line needs a start and an end; with fewer than two vertices there is
		// nothing to cut along.
		if(polylineN<2){
			Chk.wrt("TINUtil::divideTriPoint polylineN="+polylineN);
			return false;
		}
		// 寸断線の頂点たち
		double polylineX[] = divideLine0.getX();
		double polylineY[] = divideLine0.getY();
		double polylineZ[] = divideLine0.getZ();
		// 寸断線の始点終点
		double initialX = polylineX[0];
		double initialY = polylineY[0];
		double termX = polylineX[polylineN-1];
		double termY = polylineY[polylineN-1];
		// ３角形の頂点たち
		double polygonX[] = new double[4];
		double polygonY[] = new double[4];
		double polygonZ[] = new double[4];
		polygonX[0] = triPoint.apex0.x;
		polygonY[0] = triPoint.apex0.y;
		polygonZ[0] = triPoint.apex0.z;
		polygonX[1] = triPoint.apex1.x;
		polygonY[1] = triPoint.apex1.y;
		polygonZ[1] = triPoint.apex1.z;
		polygonX[2] = triPoint.apex2.x;
		polygonY[2] = triPoint.apex2.y;
		polygonZ[2] = triPoint.apex2.z;
		polygonX[3] = triPoint.apex0.x;
		polygonY[3] = triPoint.apex0.y;
		polygonZ[3] = triPoint.apex0.z;
		// Both ends of the dividing line must lie on the triangle's boundary; if either is off it,
		// false is returned before any triangle is added.
		if(Geom2d.isOnPolyline(initialX,initialY,
			4,polygonX,polygonY,true,true)==false){
			Chk.wrt("TINUtil::divideTriPoint init not on edge");
			return false;
		}
		if(Geom2d.isOnPolyline(termX,termY,
			4,polygonX,polygonY,true,true)==false){
			Chk.wrt("TINUtil::divideTriPoint term not on edge");
			return false;
		}
		// getPartPolygon writes into 10-slot part arrays; the loop arrays are sized polylineN+10
		// so a part of up to 10 vertices plus the polylineN-1 appended line vertices fits.
		double partX[] = new double[10];
		double partY[] = new double[10];
		double partZ[] = new double[10];
		int partN;
		double loopX[] = new double[polylineN+10];
		double loopY[] = new double[polylineN+10];
		double loopZ[] = new double[polylineN+10];
		int loopN;
		// No bounds are passed to createLoopTIN below, so each side's rectangle is computed from
		// that side's loop.
		double area2D;
		//
		Rect2d rect2d = null; // 外接矩形は無し
		// 始点側
		partN = Geom3d.getPartPolygon(
			termX, termY,    // 第一終点
			initialX,initialY,   // 第二終点
			4,               // 多角形頂点数
			polygonX,polygonY,polygonZ,
			partX,partY,partZ,
			true);           // 頂点を追加
		// A part with fewer than two vertices cannot form a side, and the division fails with
		// false.
		if(partN<2){
			Chk.wrt("TINUtil::divideTriPoint init partN="+partN);
			return false;
		}
		// First side: the boundary part obtained with term as the first endpoint and initial as
		// the second is copied in, then the dividing line is appended running from initial toward
		// term.
		for(int i=loopN=0;i<partN;i++){
			loopX[loopN] = partX[i];
			loopY[loopN] = partY[i];
			loopZ[loopN] = partZ[i];
			loopN++;
		}
		// Starting at index 1 skips the line's first vertex; the appended run ends at the line's
		// last vertex.
		for(int i=1;i<polylineN;i++){
			// 途中の頂点を付け加える
			loopX[loopN] = polylineX[i];
			loopY[loopN] = polylineY[i];
			loopZ[loopN] = polylineZ[i];
			loopN++;
		}
		// The side loop must have positive signed area before it is triangulated; a zero or
		// negative loop stops the whole division with false.
		area2D = Geom2d.getArea(loopN,loopX,loopY);
		if(area2D<=0){
			Chk.wrt("TINUtil::divideTriPoint init area="+area2D);
			return false;
		}
		// Each side is triangulated as an ordinary closed loop with decimal place 0.0.
		TriPointTile triPointTile = createLoopTIN(
			loopN,loopX,loopY,loopZ,rect2d,0.0);
		// Triangles of a non-empty tile are appended to the caller's list; an empty tile returns
		// false, while a null tile is only logged and the second side is still processed.
		if(triPointTile!=null){
			if(triPointTile.size()>0){
				ArrayList tileTriPointList = triPointTile.getTriPointList();
				int tileTriPointCount = tileTriPointList.size();
				for(int i=0;i<tileTriPointCount;i++){
					triPolygonList.add(tileTriPointList.get(i));
				}
			}else{
				Chk.wrt("TINUtil::divideTriPoint init zero size");
				return false;
			}
		}else{
			Chk.wrt("TINUtil::divideTriPoint init null triPointTile");
		}
		// 終点側
		partN = Geom3d.getPartPolygon(
			initialX, initialY,  // 第一終点
			termX, termY,        // 第二終点
			4,                   // 多角形頂点数
			polygonX,polygonY,polygonZ,
			partX,partY,partZ,
			true);       // 頂点を追加
		// Second side: the part is requested with initial as the first endpoint and term as the
		// second, the reverse of the first side.
		if(partN<2){
			Chk.wrt("TINUtil::divideTriPoint term partN="+partN);
			return false;
		}
		for(int i=loopN=0;i<partN;i++){
			loopX[loopN] = partX[i];
			loopY[loopN] = partY[i];
			loopZ[loopN] = partZ[i];
			loopN++;
		}
		// The dividing line is appended backwards from index polylineN-2 down to 0, so this loop
		// runs from term back toward initial and skips the line's last vertex.
		for(int i=polylineN-2;i>=0;i--){
			loopX[loopN] = polylineX[i];
			loopY[loopN] = polylineY[i];
			loopZ[loopN] = polylineZ[i];
			loopN++;
		}
		area2D = Geom2d.getArea(loopN,loopX,loopY);
		if(area2D<=0){
			Chk.wrt("TINUtil::divideTriPoint term area="+area2D);
			return false;
		}
		triPointTile = createLoopTIN(
			loopN,loopX,loopY,loopZ,rect2d,0.0);
		// For the second side an empty or null tile is only logged, and the method still reaches
		// the true return.
		if(triPointTile!=null){
			if(triPointTile.size()>0){
				ArrayList tileTriPointList = triPointTile.getTriPointList();
				int tileTriPointCount = tileTriPointList.size();
				for(int i=0;i<tileTriPointCount;i++){
					triPolygonList.add(tileTriPointList.get(i));
				}
			}else{
				Chk.wrt("TINUtil::divideTriPoint term zero size");
			}
		}else{
			Chk.wrt("TINUtil::divideTriPoint term null triPointTile");
		}
		return true;
	}

	/***************************************************************
	* ３角形を水平面で２分割し、上下の高さにあるグループに振り分ける
	***************************************************************/
	public static final void divideByElevation(
			ArrayList source, // 入力TriPoint
			double elevation,   // 水平面の高さ
			ArrayList above,  // 上側
			ArrayList below){ // 下側

		// Both output lists are cleared, discarding results of earlier calls; an empty source
		// returns right after.
		above.clear();
		below.clear();
		int sourceN = source.size();
		if(sourceN==0){
			return;
		}
		// Scratch storage reused for every triangle: the two intersection points here, then 4-slot
		// closed-ring and part arrays below.
		Point3d[] intersect3d = new Point3d[2];
		intersect3d[0] = new Point3d();
		intersect3d[1] = new Point3d();
		//
		double[] coordX = new double[4];
		double[] coordY = new double[4];
		double[] coordZ = new double[4];
		double[] partX = new double[4];
		double[] partY = new double[4];
		double[] partZ = new double[4];
		//
		Object[] sourceTri = source.toArray();
		for(int i=0;i<sourceTri.length;i++){
			TriPoint tripoint = (TriPoint)sourceTri[i];
			// Triangles with zero 3D area are dropped and land in neither list.
			double area = tripoint.getArea3D();
			if(area==0.0){
				continue;
			}
			// A tolerance of 1e-05 counts apexes just past the plane as on it: with elevation 10,
			// apex heights 9.999995, 10 and 12 are all at least 9.99999, so the triangle goes to
			// above whole. The above test runs first, so a triangle lying flat on the plane within
			// the tolerance goes to above.
			Point3d tri0 = tripoint.apex0;
			Point3d tri1 = tripoint.apex1;
			Point3d tri2 = tripoint.apex2;
			// 三角形の各点の高さをチェック（完全に上にあるか下にあるか）
			if(tri0.z>=(elevation-1e-05) &&
				tri1.z>=(elevation-1e-05) &&
				tri2.z>=(elevation-1e-05)){
				// 全ての点が同じか上にあるので、上に振り分け
				above.add(tripoint);
				continue;
			}
			if(tri0.z<=(elevation+1e-05) &&
				tri1.z<=(elevation+1e-05) &&
				tri2.z<=(elevation+1e-05)){
				// 全ての点が同じか下にあるので、下に振り分け
				below.add(tripoint);
				continue;
			}
			// 高さで三角形を水平面で切る
			if(Geom3d.getTriangleTriangleIntersection(
				tri0.x,tri0.y,tri0.z,
				tri1.x,tri1.y,tri1.z,
				tri2.x,tri2.y,tri2.z,
				tri0.x,tri0.y,elevation,
				tri1.x,tri1.y,elevation,
				tri2.x,tri2.y,elevation,
				false,intersect3d[0],intersect3d[1])==false){
				// Triangles reaching here straddle the plane; the cut segment comes from
				// intersecting the triangle with a copy of itself flattened to the given
				// elevation, and if none is found the triangle is logged and dropped.
				Chk.wrt("TINUtil::divideByElevation unknown");
				continue;
			}
			// The triangle is copied into a closed ring whose vertex 3 repeats vertex 0, as
			// getPartPolygon is given 4 vertices.
			coordX[0] = tri0.x;
			coordY[0] = tri0.y;
			coordZ[0] = tri0.z;
			coordX[1] = tri1.x;
			coordY[1] = tri1.y;
			coordZ[1] = tri1.z;
			coordX[2] = tri2.x;
			coordY[2] = tri2.y;
			coordZ[2] = tri2.z;
			coordX[3] = tri0.x;
			coordY[3] = tri0.y;
			coordZ[3] = tri0.z;
			// 高さの切断線で生じる多角形を求める
			int tmpN;
			// First piece: the part of the ring cut off by the segment taken from intersection 0
			// to intersection 1; the second call further down swaps the endpoints to get the piece
			// on the other side.
			tmpN = Geom3d.getPartPolygon(
				intersect3d[0].x,intersect3d[0].y,
				intersect3d[1].x,intersect3d[1].y,
				4,    // 多角形頂点数
				coordX,coordY,coordZ,
				partX,partY,partZ,
				false); // 頂点を追加
			// 切断点の標高は補間せず水平面の高さそのものにする（補間の誤差で上下を取り違えないため）
			if(tmpN>0){ partZ[0] = partZ[tmpN-1] = elevation; }
			// A 3-vertex piece becomes one triangle and a 4-vertex piece two, each filed by the
			// private overload; any other count is logged and that piece is dropped.
			if(tmpN==3){
				divideByElevation(
					partX[0],partY[0],partZ[0],
					partX[1],partY[1],partZ[1],
					partX[2],partY[2],partZ[2],
					elevation,above,below);
			}else if(tmpN==4){
				// 短い方の対角線で２つの３角形に分ける
				double dd0,dd1;
				// dd0 and dd1 are the squared 3D lengths of diagonals 0–2 and 1–3. Example: part
				// (0,0,10),(4,0,10),(4,1,12),(0,1,10) gives dd0 = 16+1+4 = 21 and dd1 = 16+1+0 =
				// 17, so the quad splits along 1–3 into (0,1,3) and (1,2,3); ties go to diagonal
				// 0–2.
				dd0  = (partX[2]-partX[0])*
					(partX[2]-partX[0]);
				dd0 += (partY[2]-partY[0])*
					(partY[2]-partY[0]);
				dd0 += (partZ[2]-partZ[0])*
					(partZ[2]-partZ[0]);
				dd1  = (partX[3]-partX[1])*
					(partX[3]-partX[1]);
				dd1 += (partY[3]-partY[1])*
					(partY[3]-partY[1]);
				dd1 += (partZ[3]-partZ[1])*
					(partZ[3]-partZ[1]);
				if(dd0<=dd1){
					divideByElevation(
						partX[0],partY[0],partZ[0],
						partX[1],partY[1],partZ[1],
						partX[2],partY[2],partZ[2],
						elevation,above,below);
					divideByElevation(
						partX[0],partY[0],partZ[0],
						partX[2],partY[2],partZ[2],
						partX[3],partY[3],partZ[3],
						elevation,above,below);
				}else{
					divideByElevation(
						partX[0],partY[0],partZ[0],
						partX[1],partY[1],partZ[1],
						partX[3],partY[3],partZ[3],
						elevation,above,below);
					divideByElevation(
						partX[1],partY[1],partZ[1],
						partX[2],partY[2],partZ[2],
						partX[3],partY[3],partZ[3],
						elevation,above,below);
				}
			}else{
				Chk.wrt("TINUtil::divideByElevation 0-1 tmpN="+tmpN+
					" elevation="+elevation);
				Chk.wrt("TINUtil::divideByElevation 0-1 apex0.x="+tri0.x+
					"apex0.y="+tri0.y+" apex0.z="+tri0.z);
				Chk.wrt("TINUtil::divideByElevation 0-1 apex1.x="+tri1.x+
					"apex1.y="+tri1.y+" apex1.z="+tri1.z);
				Chk.wrt("TINUtil::divideByElevation 0-1 apex2.x="+tri2.x+
					"apex2.y="+tri2.y+" apex2.z="+tri2.z);
			}
			// Second piece on the opposite side of the cut, handled the same way as the first.
			tmpN = Geom3d.getPartPolygon(
				intersect3d[1].x,intersect3d[1].y,
				intersect3d[0].x,intersect3d[0].y,
				4,    // 多角形頂点数
				coordX,coordY,coordZ,
				partX,partY,partZ,
				false); // 頂点を追加
			if(tmpN>0){ partZ[0] = partZ[tmpN-1] = elevation; }
			if(tmpN==3){
				divideByElevation(
					partX[0],partY[0],partZ[0],
					partX[1],partY[1],partZ[1],
					partX[2],partY[2],partZ[2],
					elevation,above,below);
			}else if(tmpN==4){
				// 短い方の対角線で２つの３角形に分ける
				double dd0,dd1;
				dd0  = (partX[2]-partX[0])*
					(partX[2]-partX[0]);
				dd0 += (partY[2]-partY[0])*
					(partY[2]-partY[0]);
				dd0 += (partZ[2]-partZ[0])*
					(partZ[2]-partZ[0]);
				dd1  = (partX[3]-partX[1])*
					(partX[3]-partX[1]);
				dd1 += (partY[3]-partY[1])*
					(partY[3]-partY[1]);
				dd1 += (partZ[3]-partZ[1])*
					(partZ[3]-partZ[1]);
				if(dd0<=dd1){
					divideByElevation(
						partX[0],partY[0],partZ[0],
						partX[1],partY[1],partZ[1],
						partX[2],partY[2],partZ[2],
						elevation,above,below);
					divideByElevation(
						partX[0],partY[0],partZ[0],
						partX[2],partY[2],partZ[2],
						partX[3],partY[3],partZ[3],
						elevation,above,below);
				}else{
					divideByElevation(
						partX[0],partY[0],partZ[0],
						partX[1],partY[1],partZ[1],
						partX[3],partY[3],partZ[3],
						elevation,above,below);
					divideByElevation(
						partX[1],partY[1],partZ[1],
						partX[2],partY[2],partZ[2],
						partX[3],partY[3],partZ[3],
						elevation,above,below);
				}
			}else{
				Chk.wrt("TINUtil::divideByElevation 1-0 tmpN="+tmpN+
					" elevation="+elevation);
				Chk.wrt("TINUtil::divideByElevation 1-0 apex0.x="+tri0.x+
					"apex0.y="+tri0.y+" apex0.z="+tri0.z);
				Chk.wrt("TINUtil::divideByElevation 1-0 apex1.x="+tri1.x+
					"apex1.y="+tri1.y+" apex1.z="+tri1.z);
				Chk.wrt("TINUtil::divideByElevation 1-0 apex2.x="+tri2.x+
					"apex2.y="+tri2.y+" apex2.z="+tri2.z);
			}
		}
	}

	/**
	 * Builds a TriPoint from one piece of a cut triangle and files it with no tolerance: any apex
	 * strictly above the plane sends it to above, otherwise any apex strictly below sends it to
	 * below. For example z 10, 10, 11.5 at elevation 10 goes to above. A piece with zero area, or
	 * lying exactly on the plane, is logged and dropped.
	 */
	private static final void divideByElevation(
			double x0,
			double y0,
			double z0,
			double x1,
			double y1,
			double z1,
			double x2,
			double y2,
			double z2,
			double elevation,
			ArrayList above,  // 上側
			ArrayList below){ // 下側
		TriPoint triPoint = new TriPoint(
			new Point3d(x0,y0,z0),
			new Point3d(x1,y1,z1),
			new Point3d(x2,y2,z2));
		if(triPoint.getArea3D()==0.0){
			Chk.wrt("TINUtil::divideByElevation zero area");
			return;
		}
		// 一点でも面より高ければ上側
		if(z0>elevation || z1>elevation || z2>elevation){
			above.add(triPoint);
			return;
		}
		// 一点でも面より低ければ下側
		if(z0<elevation || z1<elevation || z2<elevation){
			below.add(triPoint);
			return;
		}
		Chk.wrt("TINUtil::divideByElevation flat");
	}


	/***************************************************************************
	* 大量の点を領域ごとに分割してＴＩＮを生成する
	***************************************************************************/
	public static TriPointTile createPointTinLarge0(Point3d point3d[], double tolerance,
		String information, Reportable reportable, Component comp){
		// A null array returns null; so does a grid run in which no cell contributes a triangle.
		if(point3d==null){
			return null;
		}
		Chk.wrt("TINUtil::createPointTinLarge0 point3d.length = " + Fmt.insertComma(point3d.length));

		// Small clouds skip the grid and are triangulated in one pass, with no information text
		// and no calls to reportable.
		if(point3d.length < LARGE_POINT_COUNT){
			return createPointTIN(point3d,comp);
		}

		// point3d.length/LARGE_POINT_COUNT is integer division done before the double conversion:
		// 950,000 points give 9, sqrt gives 3.0 and number2 is 4, a 4 by 4 grid of 16 cells;
		// 100,000 points give 1, 1.0 and a 2 by 2 grid.
		double number0 = point3d.length/LARGE_POINT_COUNT;
		Chk.wrt("TINUtil::createPointTinLarge0 number0 = " + number0);
		double number1 = Math.sqrt(number0);
		Chk.wrt("TINUtil::createPointTinLarge0 number1 = " + number1);
		int number2 = (int)number1 + 1;
		Chk.wrt("TINUtil::createPointTinLarge0 number2 = " + number2);

		// Bounds of all points, widened by expandRound(1,1) before the grid is laid over them from
		// their minimum corner.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3d);
		rect2d.expandRound(1,1);
		double sizeX = rect2d.maxX - rect2d.minX;
		double sizeY = rect2d.maxY - rect2d.minY;
		Chk.wrt("TINUtil::createPointTinLarge0 sizeX = " + sizeX);
		Chk.wrt("TINUtil::createPointTinLarge0 sizeY = " + sizeY);
		//
		double spaceX = (double)((int)(sizeX/((double)number2) + 1.));
		double spaceY = (double)((int)(sizeY/((double)number2) + 1.));
		Chk.wrt("TINUtil::createPointTinLarge0 stepX = " + spaceX);
		Chk.wrt("TINUtil::createPointTinLarge0 stepY = " + spaceY);

		// Triangles from all cells accumulate here; the initial capacity of 1,000,000 is only a
		// sizing hint.
		ArrayList triPointList = new ArrayList(1000000);
		Rect2d rect = new Rect2d();
		// ii numbers cells from 1 for the progress text, giving labels such as "name 3/16" with
		// total = number2 squared.
		int ii = 0;
		int total = number2*number2;
		for(int j=0;j<number2;j++){
			rect.minY = rect2d.minY + spaceY*(double)j;
			rect.maxY = rect.minY + spaceY;
			for(int i=0;i<number2;i++){
				rect.minX = rect2d.minX + spaceX*(double)i;
				rect.maxX = rect.minX + spaceX;
				ii++;
				//
				String cellInformation = information+" "+ii+"/"+total;
				// Each cell receives a clone of rect because rect is overwritten for the next
				// cell.
				int nn = createPointTinLarge1(point3d,tolerance,(Rect2d)rect.clone(),
					cellInformation,triPointList,comp);
				// One report per cell when a Reportable is supplied; the message carries the
				// overall information text and that cell's triangle count, not the cell index.
				if(reportable!=null){
					reportable.report(Reportable.REPORT,
						" TINを分割作成 "+information+" ポリゴン数="+Fmt.insertComma(nn));
				}
			}
		}
		if(triPointList.isEmpty()==true){
			return null;
		}
		// The collected triangles are copied into a typed array and handed to
		// TriPointTileUtil.createTriPointTile to build the returned tile.
		Object[] triPointArray = triPointList.toArray();
		TriPoint[] triPoint = new TriPoint[triPointArray.length];
		System.arraycopy(triPointArray,0,triPoint,0,triPointArray.length);
		return TriPointTileUtil.createTriPointTile(triPoint);
 	}

	/**
	 * Triangulates the points of one grid cell and appends to triPointList each resulting triangle
	 * that meets the cell, returning how many were appended. Points are gathered from the cell
	 * widened by 2*tolerance on every side, so triangles near the edge are built with neighbours
	 * from adjacent cells; a cell from 0 to 251 with tolerance 5 collects points from -10 to 261.
	 * The whole point array is scanned once per cell.
	 */
	public static int createPointTinLarge1(Point3d point3d[], double tolerance,
		Rect2d rect, String information, ArrayList triPointList, Component comp){

		Rect2d rect2d = new Rect2d(
			rect.minX - tolerance*2.d, rect.minY - tolerance*2.d,
			rect.maxX + tolerance*2.d, rect.maxY + tolerance*2.d);
		ArrayList point3dList = new ArrayList(point3d.length);
		for(int i=0;i<point3d.length;i++){
			if(rect2d.isInsideOn(point3d[i].x, point3d[i].y) == true){
				point3dList.add(point3d[i]);
			}
		}
		// An empty cell, a failed triangulation and a tile with no triangle array each count as 0
		// appended triangles.
		if(point3dList.isEmpty()==true){
			return 0;
		}
		Object[] point3dArray = point3dList.toArray();
		Point3d[] tmpPoint3d = new Point3d[point3dArray.length];
		System.arraycopy(point3dArray,0,tmpPoint3d,0,point3dArray.length);
		TriPointTile triPointTile = createPointTIN(tmpPoint3d, information, comp);
		if(triPointTile==null){
			return 0;
		}
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		if(triPoint==null){
			return 0;
		}
		int number = 0;
		for(int i=0;i<triPoint.length;i++){
			// Only triangles intersecting the unwidened cell are kept; a triangle that meets two
			// cells is appended once by each of them.
			if(triPoint[i].isIntersectRect(rect,true)==true){
				triPointList.add(triPoint[i]);
				number++;
			}
		}
		return number;
 	}

	/*************************************************
	* 点列からTINを生成する（進捗表示・中止可能）
	*************************************************/
	public static TriPointTile createPointTIN(Point3d point3d[],Component comp){
		// Delegates with an empty information string, so the progress title carries no extra
		// label.
		return createPointTIN(point3d,"",comp);
	}

	/**************************************
	* 点列からTINを生成する（進捗表示・中止可能）
	**************************************/
	public static TriPointTile createPointTIN(
			Point3d[] point3d, String information, Component comp){
		//
		TINCreateInfo createInfo = new TINCreateInfo(
			16);  // TIN生成方法
		// Method 16 with option 1 set is the same configuration used by createTriPointTile and
		// createPointTinHighDensity.
		createInfo.setOption(1,true);
		// 外接矩形
		Rect2d rect2d = new Rect2d();
		// Bounds come from the points' x and y only; point3d must be non-null.
		for(int i=0;i<point3d.length;i++){
			rect2d.expand(point3d[i].x,point3d[i].y);
		}
		// ＴＩＮを生成
		TINCreator tinCreator = new TINCreator(
			rect2d, point3d.length, createInfo);
		for(int i=0;i<point3d.length;i++){
			// Each point is registered with itself as the source object.
			tinCreator.addPoint(point3d[i].x,point3d[i].y,point3d[i].z,point3d[i]);
		}
		// getPointCount is checked after registration, so fewer than three counted points return
		// null before setUp or any dialog.
		if(tinCreator.getPointCount()<3){
			return null;
		}
		// 生成の準備
		tinCreator.setUp();
		// 進捗ダイアログを表示
		if(comp!=null){
			// The progress dialog is only created when a parent Component is given and only after
			// setUp; its title shows the information text and the input point count with thousands
			// separators.
			String title = "TIN作成 "+information+" 点数 = "+Fmt.insertComma(point3d.length);
			Monitor monitor = new Monitor(tinCreator,title);
			monitor.spawn(comp);
		}
		// ＴＩＮオブジェクト
		TriPointTile tile = new TriPointTile(
			rect2d,
			point3d.length*2,           // 収容能力
			POLYGON_PER_TILE);  // タイル数
		// ＴＩＮを生成
		if(tinCreator.createTIN(tile)==false){
			// On failure null is returned and the partly filled tile is discarded.
			tinCreator.isCanceled();
			return null;
		}
		// タイルに登録済み三角形配列格納が完了
		tile.endAdd();
		return tile;
	}

	/*************************************************************
	* 直線線分の閉ループから生成したTINを返す
	*************************************************************/
	public static final TriPointTile createPolygonTIN(
			int coordN, double[] coordX, double[] coordY, double[] coordZ,
			int decimal){
		// 頂点数のチェック
		if(coordN<4){
			// Same closed-loop rule as createLoopTIN: coordN includes the repeated first vertex,
			// so at least 4.
			ErrorLog.println("TINUtil::createPolygonTIN coordN="+coordN);
			return null;
		}
		// 面積チェック
		double area2D = Geom2d.getArea(coordN,coordX,coordY);
		// As in createLoopTIN, only a positive signed area is accepted.
		if(area2D<=0){
			ErrorLog.println("TINUtil::createPolygonTIN area="+area2D);
			return null;
		}
		boolean zUndefExist = true;
		// 標高値がＮＵＬＬか、未定座標があった場合は未定値で補う
		if(coordZ==null || Geom3d.hasUndefElevation(coordN,coordZ)==true){
			double[] newZ = new double[coordN];
			for(int i=0;i<coordN;i++){
				if(coordZ!=null && coordZ[i]>-998){
					newZ[i] = coordZ[i];
				}else{
					newZ[i] = -998.0;
				}
			}
			coordZ = newZ;
			zUndefExist = false;
		}
		// 外接矩形
		Rect2d rect2d = new Rect2d();
		// Bounds are computed from the loop here in every case, as this variant takes no rectangle
		// argument.
		Geom2d.getRectangle(coordN,coordX,coordY,rect2d);
		// ＴＩＮオブジェクト
		TriPointTile tile = new TriPointTile(
			rect2d,
			coordN*2,           // 収容能力
			1);  // タイル数
		// ３角形と４角形は単純に登録する
		if(coordN==4){
			// 頂点数は余頂点を省いて３
			tile.addTriangle(
				coordX[0], coordY[0], coordZ[0],
				coordX[1], coordY[1], coordZ[1],
				coordX[2], coordY[2], coordZ[2]);
		}else if(coordN==5){
			// Quad split as in createLoopTIN: diagonal 0–2 when howQuadTriangle is true, otherwise
			// diagonal 1–3.
			if(Geom2d.howQuadTriangle(coordX,coordY)==true){
				tile.addTriangle(
					coordX[0], coordY[0], coordZ[0],
					coordX[1], coordY[1], coordZ[1],
					coordX[2], coordY[2], coordZ[2]);
				tile.addTriangle(
					coordX[0], coordY[0], coordZ[0],
					coordX[2], coordY[2], coordZ[2],
					coordX[3], coordY[3], coordZ[3]);
			}else{
				tile.addTriangle(
					coordX[1], coordY[1], coordZ[1],
					coordX[2], coordY[2], coordZ[2],
					coordX[3], coordY[3], coordZ[3]);
				tile.addTriangle(
					coordX[1], coordY[1], coordZ[1],
					coordX[3], coordY[3], coordZ[3],
					coordX[0], coordY[0], coordZ[0]);
			}
		}else{
			// ＴＩＮ生成オプション
			TINCreateInfo creInfo = new TINCreateInfo(
				1); // TIN生成方法
			// A rounding place count is set only for a positive decimal; 0 or a negative value
			// leaves the TINCreateInfo default. createVerticalTriPoint passes 5.
			if(decimal>0){
				creInfo.setNumberOfDecimalPlaces(decimal); // 座標を丸める少数位
			}
			// TINを生成
			TINCreator tinCreator = new TINCreator(
				rect2d, coordN, creInfo);
			tinCreator.addPolyline0(
				coordN,coordX,coordY,coordZ,
				2,
				null);
			if(tinCreator.createTIN(tile)==false){
				ErrorLog.println("TINUtil::createPolygonTIN fail X="+
					coordX[0]+" Y="+coordY[0]);
				return null;
			}
			if(tile.size()==0){
				double area = Geom2d.getArea(coordN,coordX,coordY);
				Chk.wrt("TINUtil::createPolygonTIN area1="+area);
				for(int i=0;i<coordN;i++){
					Chk.wrt("TINUtil::createPolygonTIN i="+i+
						" X="+coordX[i]+" Y="+coordY[i]+" Z="+coordZ[i]);
				}
				// The area threshold of 1 again only chooses between ErrorLog and Chk for the
				// no-triangle message.
				if(area>=1){
					ErrorLog.println("TINUtil::createPolygonTIN no trianlge X="+
						coordX[0]+" Y="+coordY[0]+" Z="+coordZ[0]);
				}else{
					Chk.wrt("TINUtil::createPolygonTIN no trianlge X="+
						coordX[0]+" Y="+coordY[0]+" Z="+coordZ[0]);
				}
				return null;
			}
		}
		if(zUndefExist==false){
			// 未定座標をＮＵＬＬに戻す
			tile.shiftUndefElevation();
		}
		return tile;
	}

	/*************************************************
	* 線要素の閉ループと抜き要素から生成したTINを返す
	*************************************************/
	public static final TriPointTile createPolygonTIN(
			int coordN, double[] coordX, double[] coordY, double[] coordZ,
			Polyline3d[] interiorHole, // 抜き要素
			Rect2d rect2d,    // 外接長方形を指定する場合（nullも可）
			double decimalDigit){
		// 頂点数のチェック
		if(coordN<4){
			// At least 4 vertices, the closing one included.
			ErrorLog.println("TINUtil::createPolygonTIN coordN="+coordN);
			return null;
		}
		// 面積チェック
		double area2D = Geom2d.getArea(coordN,coordX,coordY);
		// Only an area of exactly zero is rejected here; a negative outer loop is accepted and
		// registered with a different kind below.
		if(area2D==0){
			ErrorLog.println("TINUtil::createPolygonTIN area0="+area2D);
			return null;
		}
		boolean zUndefExist = true;
		// 標高値がＮＵＬＬか、未定座標があった場合は未定値で補う
		if(coordZ==null || Geom3d.hasUndefElevation(coordN,coordZ)==true){
			double[] newZ = new double[coordN];
			for(int i=0;i<coordN;i++){
				if(coordZ!=null && coordZ[i]>-998){
					newZ[i] = coordZ[i];
				}else{
					newZ[i] = -998.0;
				}
			}
			coordZ = newZ;
			zUndefExist = false;
		}
		// 外接矩形
		if(rect2d==null){
			// Without a caller's rectangle the bounds are computed from the outer loop alone;
			// holes do not widen them.
			rect2d = new Rect2d();
			Geom2d.getRectangle(coordN,coordX,coordY,rect2d);
		}
		// ＴＩＮオブジェクト
		TriPointTile tile = new TriPointTile(
			rect2d,
			coordN*2,           // 収容能力
			1);  // タイル数
		// ＴＩＮ生成オプション
		TINCreateInfo creInfo = new TINCreateInfo(
			1); // TIN生成方法
		// 座標を丸める少数位
		creInfo.setDecimalPlace(decimalDigit);
		// TINを生成
		TINCreator tinCreator = new TINCreator(
			rect2d, coordN, creInfo);
		// 多角形の登録（面積の符号で登録種別を変える）
		if(area2D>0){
			// The outer loop's kind follows its orientation: positive area registers kind 2,
			// negative area kind 1.
			tinCreator.addPolyline0(
				coordN,coordX,coordY,coordZ,
				2,
				null);
		}else{
			tinCreator.addPolyline0(
				coordN,coordX,coordY,coordZ,
				1,
				null);
		}
		// Holes may be null; each gets the kind opposite to what the same orientation gives the
		// outer loop (positive area 1, negative area 2), and a hole of zero area is not registered
		// at all.
		if(interiorHole!=null){
			for(int i=0;i<interiorHole.length;i++){
				int tmpN = interiorHole[i].size();
				double tmpX[] = interiorHole[i].getX();;
				double tmpY[] = interiorHole[i].getY();
				double tmpZ[] = interiorHole[i].getZ();
				// Hole elevations get the same -998.0 fill as the outer loop, and filling any hole
				// also triggers shiftUndefElevation at the end; each hole must supply a z array.
				if(Geom3d.hasUndefElevation(tmpN,tmpZ)==true){
					double[] newZ = new double[tmpN];
					for(int j=0;j<tmpN;j++){
						if(tmpZ[j]>-998){
							newZ[j] = tmpZ[j];
						}else{
							newZ[j] = -998.0;
						}
					}
					tmpZ = newZ;
					zUndefExist = false;
				}
				// 面積の符号で登録種別を変える（面積０は登録しない）
				double area = interiorHole[i].getArea2D();
				if(area>0){
					tinCreator.addPolyline0(
						tmpN,tmpX,tmpY,tmpZ,
						1,
						null);
				}else if(area<0){
					tinCreator.addPolyline0(
						tmpN,tmpX,tmpY,tmpZ,
						2,
						null);
				}
			}
		}
		// TINに登録
		if(tinCreator.createTIN(tile)==false){
			ErrorLog.println("TINUtil::createPolygonTIN fail X="+
				coordX[0]+" Y="+coordY[0]);
			return null;
		}
		// An empty result here is reported through ErrorLog regardless of the loop's area, unlike
		// the loop-only variants.
		if(tile.size()==0){
			Chk.wrt("TINUtil::createPolygonTIN area="+
				Geom2d.getArea(coordN,coordX,coordY));
			for(int i=0;i<coordN;i++){
				Chk.wrt("TINUtil::createPolygonTIN i="+i+
					" X="+coordX[i]+" Y="+coordY[i]+" Z="+coordZ[i]);
			}
			ErrorLog.println("TINUtil::createPolygonTIN no trianlge X="+
				coordX[0]+" Y="+coordY[0]+" Z="+coordZ[0]);
			return null;
		}
		if(zUndefExist==false){
			// 未定座標をＮＵＬＬに戻す
			tile.shiftUndefElevation();
		}
		return tile;
	}

	/*****************************************************
	* 線要素の集合から生成したTINを返す（多角形・線要素に対応）
	*****************************************************/
	public static final TriPointTile createPolygonTIN(
			Polyline3d[] polyline3dPolygon, // 多角形閉ループ列
			Polyline3d[] polyline3dInterior,  // 線要素列
			Rect2d rect2d,                    // 外接矩形（nullは自動計算）
			double decimalDigit){                     // 少数位
		// Outer loops are required; interior lines are optional.
		if(polyline3dPolygon==null){
			ErrorLog.println("TINUtil::createPolygonTIN null polyline3dPolygon");
			return null;
		}
		// 外接矩形
		if(rect2d==null){
			// Without a caller's rectangle the bounds cover the outer loops only; interior lines
			// do not widen them.
			rect2d = new Rect2d();
			for(int i=0;i<polyline3dPolygon.length;i++){
				rect2d.expand(polyline3dPolygon[i]);
			}
		}
		// 多角形の頂点数の合計
		int pointNumber = 0;
		// The summed vertex count of the outer loops sizes both the tile and the TINCreator;
		// interior line vertices are not included.
		for(int i=0;i<polyline3dPolygon.length;i++){
			pointNumber += polyline3dPolygon[i].size();
		}
		// タイルを生成
		TriPointTile tile = new TriPointTile(
			rect2d, pointNumber, 1);
		// ＴＩＮ生成オプション
		TINCreateInfo creInfo = new TINCreateInfo(
			1); // TIN生成方法
		// 座標を丸める少数位
		creInfo.setDecimalPlace(decimalDigit);
		// TINを生成
		TINCreator tinCreator = new TINCreator(
			rect2d, pointNumber, creInfo);
		//
		boolean zUndefExist = true;
		// 多角形を登録
		for(int i=0;i<polyline3dPolygon.length;i++){
			// Every outer loop is registered with kind 2 whatever its orientation, after its
			// elevations get the -998.0 fill.
			int tmpN = polyline3dPolygon[i].size();
			double tmpX[] = polyline3dPolygon[i].getX();
			double tmpY[] = polyline3dPolygon[i].getY();
			double tmpZ[] = polyline3dPolygon[i].getZ();
			if(Geom3d.hasUndefElevation(tmpN,tmpZ)==true){
				double[] newZ = new double[tmpN];
				for(int j=0;j<tmpN;j++){
					if(tmpZ[j]>-998){
						newZ[j] = tmpZ[j];
					}else{
						newZ[j] = -998.0;
					}
				}
				tmpZ = newZ;
				zUndefExist = false;
			}
			tinCreator.addPolyline0(
				tmpN,tmpX,tmpY,tmpZ,
				2,
				null);
		}
		if(polyline3dInterior!=null){
			for(int i=0;i<polyline3dInterior.length;i++){
				// Interior lines are registered with kind 0 after the same elevation fill; a fill
				// in either group sends the tile through shiftUndefElevation.
				int tmpN = polyline3dInterior[i].size();
				double tmpX[] = polyline3dInterior[i].getX();;
				double tmpY[] = polyline3dInterior[i].getY();
				double tmpZ[] = polyline3dInterior[i].getZ();
				if(Geom3d.hasUndefElevation(tmpN,tmpZ)==true){
					double[] newZ = new double[tmpN];
					for(int j=0;j<tmpN;j++){
						if(tmpZ[j]>-998){
							newZ[j] = tmpZ[j];
						}else{
							newZ[j] = -998.0;
						}
					}
					tmpZ = newZ;
					zUndefExist = false;
				}
				// 線要素
				tinCreator.addPolyline0(
					tmpN,tmpX,tmpY,tmpZ,
					0,
					null);
			}
		}
		// A creation failure and an empty tile both return null with an ErrorLog line.
		if(tinCreator.createTIN(tile)==false){
			ErrorLog.println("TINUtil::createPolygonTIN fail");
			return null;
		}
		if(tile.size()==0){
			ErrorLog.println("TINUtil::createPolygonTIN no trianlge");
			return null;
		}
		if(zUndefExist==false){
			// 未定座標をＮＵＬＬに戻す
			tile.shiftUndefElevation();
		}
		return tile;
	}

	/*****************************************
	* 線要素列と点列からＴＩＮを生成する
	* （点が無い場合はＮＵＬＬ）
	*****************************************/
	public static final TriPointTile createPolygonTIN(
			Polyline3d[] polyline3dList,// 線要素
			Point3d[] point3dList0){         // 点、無しはＮＵＬＬ
		// A null or empty line array returns null even when points are given; the points are
		// optional.
		if(polyline3dList==null || polyline3dList.length==0){
			return null;
		}
		// 外接矩形
		Rect2d rect2d = new Rect2d();
		// Bounds are taken from the lines only; the extra points do not widen them.
		rect2d.expand(polyline3dList);
		// 線要素の頂点数の合計
		int totalN = 0;
		// totalN sizes the tile and the TINCreator and excludes the extra points.
		for(int i=0;i<polyline3dList.length;i++){
			totalN += polyline3dList[i].size();
		}
		// タイルを生成
		TriPointTile tile = new TriPointTile(rect2d, totalN, 1);
		// ＴＩＮ生成オプション
		TINCreateInfo creInfo = new TINCreateInfo(
			1); // TIN生成方法
		// 座標を丸める少数位
		creInfo.setDecimalPlace(0.0);
		//
		// TINを生成
		TINCreator tinCreator = new TINCreator(
			rect2d, totalN, creInfo);
		//
		boolean zUndefExist = true;
		//
		int tmpN;
		// totalN0 counts everything registered, line vertices and extra points, and appears only
		// in the failure messages.
		int totalN0 = 0;
		for(int i=0;i<polyline3dList.length;i++){
			tmpN = polyline3dList[i].size();
			double tmpX[] = polyline3dList[i].getX();
			double tmpY[] = polyline3dList[i].getY();
			double tmpZ[] = polyline3dList[i].getZ();
			if(Geom3d.hasUndefElevation(tmpN,tmpZ)==true){
				double[] newZ = new double[tmpN];
				for(int j=0;j<tmpN;j++){
					if(tmpZ[j]>-998){
						newZ[j] = tmpZ[j];
					}else{
						newZ[j] = -998.0;
					}
				}
				tmpZ = newZ;
				zUndefExist = false;
			}
			// Both orientation branches register the line with kind 2 and add its vertex count to
			// totalN0.
			if(polyline3dList[i].getArea2D()>0){
				tinCreator.addPolyline0(
					tmpN,tmpX,tmpY,tmpZ,
					2,
					null);
				totalN0 += tmpN;
			}else{
				tinCreator.addPolyline0(
					tmpN,tmpX,tmpY,tmpZ,
					2,
					null);
				totalN0 += tmpN;
			}
		}
		// 点の登録
		if(point3dList0!=null){
			// Extra points are registered without a source object, unlike createPointTIN, which
			// passes each point as its own source.
			for(int i=0;i<point3dList0.length;i++){
				tinCreator.addPoint(
					point3dList0[i].x,point3dList0[i].y,point3dList0[i].z);
				totalN0++;
			}
		}
		if(tinCreator.createTIN(tile)==false){
			ErrorLog.println("TINUtil::createPolygonTIN fail countPoint="+
				totalN0);
			return null;
		}
		if(tile.size()==0){
			// On an empty result the lines are passed to Polyline3dUtil.checkArea3d before the
			// error is logged.
			Polyline3dUtil.checkArea3d(polyline3dList);
			ErrorLog.println("TINUtil::createPolygonTIN no trianlge "+
				"countPoint="+totalN0);
			return null;
		}
		if(zUndefExist==false){
			// 未定座標をＮＵＬＬに戻す
			tile.shiftUndefElevation();
		}
		return tile;
	}

	/*********************************************************
	* タイルから外接矩形にクリップされたTriPoint配列を返す
	*********************************************************/
	public static final TriPoint[] getClippedTriPoint(
			TriPointTile tile,
			double minX,
			double minY,
			double maxX,
			double maxY,
			RoundNumber roundNo){
		// クリッピングされたＴＩＮ
		TriPointClipRect clipTri = new TriPointClipRect(
					minX,
					minY,
					maxX,
					maxY,
					tile.size(),
					roundNo);
		// タイルから対象に合致するＴＩＮ要素を
		// クリッピングして登録
		tile.sendTriPointToProcessable(clipTri);

		// clipTri, sized by tile.size() and given roundNo, is handed to
		// tile.sendTriPointToProcessable above, and its collected list is read afterwards and
		// copied into an array. A null or empty list gives null, not an empty array.
		ArrayList triPointList = clipTri.getTriPointList();
		if(triPointList==null || triPointList.isEmpty()==true){
			return null;
		}
		Object[] tmp = triPointList.toArray();

		TriPoint[] triPointArray = new TriPoint[tmp.length];
		System.arraycopy(tmp,0,triPointArray,0,tmp.length);
		return triPointArray;
	}

	/***********************************************************
	* 外接矩形にクリップされたTriPointのリストを返す
	***********************************************************/
	public static final ArrayList getClippedTriPoint(
			ArrayList triPointOrigin,
			double minX,
			double minY,
			double maxX,
			double maxY,
			RoundNumber roundNo){
		// Null or empty input returns null; each element is cast to TriPoint and fed to
		// addTriPoint, and the clipper's own list is returned directly rather than an array.
		if(triPointOrigin==null || triPointOrigin.size()==0){
			return null;
		}
		// クリッピングされたＴＩＮ
		TriPointClipRect clipTri = new TriPointClipRect(
					minX,
					minY,
					maxX,
					maxY,
					triPointOrigin.size(),
					roundNo);
		// 対象に合致するＴＩＮ要素を
		// クリッピングして登録
		Object[] tmp = triPointOrigin.toArray();
		for(int i=0;i<tmp.length;i++){
			clipTri.addTriPoint((TriPoint)tmp[i]);
		}
		ArrayList triPointList = clipTri.getTriPointList();
		if(triPointList==null || triPointList.isEmpty()==true){
			return null;
		}
		return triPointList;
	}

	/*****************************************************************
	* 外接矩形にクリップされたTriPoint配列を返す
	*****************************************************************/
	public static final TriPoint[] getClippedTriPoint(
			TriPoint[] origin,
			double minX,
			double minY,
			double maxX,
			double maxY,
			RoundNumber roundNo){
		// Null input returns null; each triangle goes through addTriPoint, and a null or empty
		// collected list also gives null.
		if(origin==null){
			return null;
		}
		// クリッピングされたＴＩＮ
		TriPointClipRect clipTri = new TriPointClipRect(
					minX,
					minY,
					maxX,
					maxY,
					origin.length,
					roundNo);
		// 対象に合致するＴＩＮ要素を
		// クリッピングして登録
		for(int i=0;i<origin.length;i++){
			clipTri.addTriPoint(origin[i]);
		}
		ArrayList triPointList = clipTri.getTriPointList();
		if(triPointList==null || triPointList.isEmpty()==true){
			return null;
		}
		Object[] tmp = triPointList.toArray();
		TriPoint[] triPointArray = new TriPoint[tmp.length];
		System.arraycopy(tmp,0,triPointArray,0,tmp.length);
		return triPointArray;
	}

	/**************************************************
	* ３角形の中心が矩形の内側（境界を含む）にあるTriPoint配列を返す
	**************************************************/
	public static final TriPoint[] getInsideTriPoint(
			TriPointTile tile,
			double minX,
			double minY,
			double maxX,
			double maxY){
		// Selection is by centre point only, without clipping: a triangle is kept whole when its
		// getCenter point lies inside or on the rectangle, even if part of it extends outside.
		// tile must be non-null, and a null triangle array returns null.
		TriPoint[] triPointArray = tile.getTriPointArray();
		if(triPointArray==null){
			return null;
		}
		ArrayList triPointList = new ArrayList(triPointArray.length);
		Rect2d rect2d = new Rect2d(minX,minY,maxX,maxY);
		//
		Point3d center = new Point3d();
		// center is reused for every triangle because getCenter writes into it.
		for(int i=0;i<triPointArray.length;i++){
			triPointArray[i].getCenter(center);
			if(rect2d.isInsideOn(center.x,center.y)==true){
				triPointList.add(triPointArray[i]);
			}
		}
		// No match gives null rather than an empty array.
		if(triPointList.isEmpty()==true){
			return null;
		}
		Object[] tmp = triPointList.toArray();
		TriPoint[] triPointArray0 = new TriPoint[tmp.length];
		System.arraycopy(tmp,0,triPointArray0,0,tmp.length);
		return triPointArray0;
	}


	/*****************************************
	* 点列と線要素列からＴＩＮを生成する
	* （無い場合はＮＵＬＬ、無くとも可）
	*****************************************/
	public static TriPointTile createTriPointTile(
			Polyline3d[] origin,
			Point3d[] point3d,
			boolean doDeleteSame,
			boolean doRestoreEdge,
			Component comp){
		// Each polyline is wrapped in a Polyline3s with its size and coordinate arrays, and the
		// original Polyline3d is passed as the fifth constructor argument; a null origin passes
		// through as null.
		Polyline3s[] polyline3sArray = null;
		if(origin!=null){
			polyline3sArray = new Polyline3s[origin.length];
			for(int i=0;i<origin.length;i++){
				polyline3sArray[i] = new Polyline3s(
					origin[i].size(),
					origin[i].getX(),
					origin[i].getY(),
					origin[i].getZ(),
					origin[i]);
			}
		}
		return createTriPointTile(polyline3sArray,point3d,doDeleteSame,doRestoreEdge,comp);
	}


	/*****************************************
	* 点列と線要素列からＴＩＮを生成する
	* （無い場合はＮＵＬＬ、無くとも可）
	*****************************************/
	public static TriPointTile createTriPointTile(
			Polyline3s[] origin,
			Point3d[] point3d,
			boolean doDeleteSame,
			boolean doRestoreEdge,
			Component comp){
		// Lines or points may be missing, but not both.
		if(origin==null && point3d==null){
			ErrorLog.println("TINUtil::createTriPointTile both null");
			return null;
		}
		TINCreateInfo createInfo = new TINCreateInfo(
			16);  // TIN生成方法
		// Option 1 is set in every case, option 2 only with doDeleteSame, and option 4 only when
		// doDeleteSame and doRestoreEdge are both true, so doRestoreEdge alone changes nothing.
		createInfo.setOption(1,true);
		if(doDeleteSame==true){
			createInfo.setOption(2,true);
			if(doRestoreEdge==true){
				createInfo.setOption(4,true);
			}
		}
		// 外接矩形
		Rect2d rect2d = new Rect2d();
		// totalPointCount sums line vertices and points and sizes both TINCreator and tile; it is
		// not doubled for the tile capacity as in createPointTIN.
		int totalPointCount = 0;
		if(origin!=null){
			for(int i=0;i<origin.length;i++){
				rect2d.expand(origin[i]);
				totalPointCount += origin[i].size();
			}
		}
		if(point3d!=null){
			for(int i=0;i<point3d.length;i++){
				rect2d.expand(point3d[i].x,point3d[i].y);
				totalPointCount++;
			}
		}
		// ＴＩＮを生成
		TINCreator tinCreator = new TINCreator(
			rect2d, totalPointCount, createInfo);
		// Lines are registered with kind 0 and their getSource() object; points below use
		// themselves as source.
		if(origin!=null){
			for(int ii=0;ii<origin.length;ii++){
				tinCreator.addPolyline0(
					origin[ii].size(),
					origin[ii].getX(),
					origin[ii].getY(),
					origin[ii].getZ(),
					0,
					origin[ii].getSource());
			}
		}
		if(point3d!=null){
			for(int i=0;i<point3d.length;i++){
				tinCreator.addPoint(point3d[i].x,point3d[i].y,point3d[i].z,point3d[i]);
			}
		}
		// Fewer than three counted points return null before setUp.
		if(tinCreator.getPointCount()<3){
			return null;
		}
		// 生成の準備
		tinCreator.setUp();
		// 進捗ダイアログを表示
		if(comp!=null){
			// The dialog is spawned only with a parent Component, after setUp, and with an empty
			// title.
			Monitor monitor = new Monitor(tinCreator,"");
			monitor.spawn(comp);
		}
		// ＴＩＮオブジェクト
		TriPointTile tile = new TriPointTile(
			rect2d,
			totalPointCount,           // 収容能力
			POLYGON_PER_TILE);  // タイル数
		// ＴＩＮを生成
		if(tinCreator.createTIN(tile)==false){
			// On failure null is returned and the tile is dropped.
			tinCreator.isCanceled();
			return null;
		}
		// タイルに登録済み三角形配列格納が完了
		tile.endAdd();
		return tile;
	}

	/*****************************************
	* 始点と終点から鉛直なＴＩＮを生成する
	*****************************************/
	public static TriPointTile createVerticalTin(
			double initialX,double initialY,double initialZ,
			double terminalX,double terminalY,double terminalZ){

		// Triangles come from TriPointUtil.createVerticalTin, and a null result is logged and
		// returned as null. The tile's bounds are expanded from those triangles and its capacity
		// equals their count.
		TriPoint[] triPointArray = TriPointUtil.createVerticalTin(initialX,initialY,initialZ,terminalX,terminalY,terminalZ);
		if(triPointArray==null){
			ErrorLog.println("TINUtil::createVerticalTin null triPoint");
			return null;
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPointArray);

		TriPointTile tile = new TriPointTile(rect2d, triPointArray.length);
		for(int i=0;i<triPointArray.length;i++){
			tile.addTriPoint(triPointArray[i]);
		}
		return tile;
	}
	/*****************************************
	* TriPointUtilで生成した枠状の３角形からＴＩＮを生成する
	*****************************************/
	public static TriPointTile createFlameTin(
			double initialX,double initialY,
			double terminalX,double terminalY,
			double limitX,double limitY,
			int stepN,double ratioS,double ratioT){

		// Same wrapping as createVerticalTin, with triangles from TriPointUtil.createFlameTin;
		// stepN, ratioS and ratioT pass straight through.
		TriPoint[] triPointArray = TriPointUtil.createFlameTin(initialX,initialY,terminalX,terminalY,limitX,limitY,stepN,ratioS,ratioT);
		if(triPointArray==null){
			ErrorLog.println("TINUtil::createFlameTin null triPoint");
			return null;
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPointArray);

		TriPointTile tile = new TriPointTile(rect2d, triPointArray.length);
		for(int i=0;i<triPointArray.length;i++){
			tile.addTriPoint(triPointArray[i]);
		}
		return tile;
	}
	/********************************************
	* TriPointUtilで生成した枠状の分割点を返す
	********************************************/
	public static Point3d[][] createFlamePoint(
			double initialX,double initialY,
			double terminalX,double terminalY,
			double limitX,double limitY,
			int stepP,int stepQ,int stepN,
			double ratioS,double ratioT){

		// Only forwards to TriPointUtil.createFlamePoint and logs a null result; the array is
		// returned as produced.
		Point3d[][] point3dArray = TriPointUtil.createFlamePoint(initialX,initialY,terminalX,terminalY,limitX,limitY,stepP,stepQ,stepN,ratioS,ratioT);
		if(point3dArray==null){
			ErrorLog.println("TINUtil::createFlamePoint3d null point3d");
			return null;
		}

		return point3dArray;
	}

	/*************************************************
	* 座標を最小値からの相対値に変換し拡大してからＴＩＮを生成する
	*************************************************/
	public static TriPoint[] createPointTinHighDensity(
		Point3d point3d0[], Segment3d segment3d[],  // nullもあり得る
		double magnify,
		boolean doDeleteSame, String information, Component comp){

		Chk.wrt("TINUtil::createPointTinHighDensity scalingRatio = " + magnify);

		// Null or fewer than three points return null before any work.
		if(point3d0==null){
			Chk.wrt("TINUtil::createPointTinHighDensity point3d0 is null");
			return null;
		}
		if(point3d0.length < 3){
			Chk.wrt("TINUtil::createPointTinHighDensity point3d0.length = " + point3d0.length);
			return null;
		}

		// The 3D bounds of the points alone supply the offset, which is also applied to the
		// segments.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3d0);

		// Points are shifted so the minimum corner becomes the origin and are then multiplied by
		// magnify on all three axes. Example: minimum (1000, 2000, 20), magnify 100, point
		// (1000.5, 2000.25, 30) becomes (50, 25, 1000).
		Point3d point3d1[] = new Point3d[point3d0.length];
		for(int i=0;i<point3d0.length;i++){
			point3d1[i] = new Point3d(
				(point3d0[i].x-rect3d.minX)*magnify,
				(point3d0[i].y-rect3d.minY)*magnify,
				(point3d0[i].z-rect3d.minZ)*magnify);
		}

		Segment3d segment3d2[] = null;
		// Segments, if any, get the same offset and scale; their endpoints are not in the bounds,
		// so they can map to negative coordinates.
		if(segment3d!=null && segment3d.length>0){
			segment3d2 = new Segment3d[segment3d.length];
			for(int i=0;i<segment3d.length;i++){
				segment3d2[i] = new Segment3d(
					(segment3d[i].initX-rect3d.minX)*magnify,
					(segment3d[i].initY-rect3d.minY)*magnify,
					(segment3d[i].initZ-rect3d.minZ)*magnify,
					(segment3d[i].termX-rect3d.minX)*magnify,
					(segment3d[i].termY-rect3d.minY)*magnify,
					(segment3d[i].termZ-rect3d.minZ)*magnify);
			}
		}

		// ＴＩＮ点に使用可能の点のみを選ぶ
		Point3d point3d2[] = Point3dUtil.removeSameXy(point3d1,doDeleteSame);
		// removeSameXy works on the scaled points with doDeleteSame; a null result or fewer than
		// three survivors returns null.
		if(point3d2==null){
			Chk.wrt("TINUtil::createPointTinHighDensity point3d2 is null");
			return null;
		}
		if(point3d2.length < 3){
			Chk.wrt("TINUtil::createPointTinHighDensity point3d2.length = " + point3d2.length);
			return null;
		}

		Chk.wrt("TINUtil::createPointTinHighDensity point3d0.length = " + Fmt.insertComma(point3d0.length));
		Chk.wrt("TINUtil::createPointTinHighDensity point3d1.length = " + Fmt.insertComma(point3d1.length));
		Chk.wrt("TINUtil::createPointTinHighDensity point3d2.length = " + Fmt.insertComma(point3d2.length));
		//
		TINCreateInfo createInfo = new TINCreateInfo(
			16);  // TIN生成方法
		createInfo.setOption(1,true);
		// 外接矩形
		Rect2d rect2d0 = new Rect2d();
		// TIN bounds are taken from the surviving scaled points in x and y.
		for(int i=0;i<point3d2.length;i++){
			rect2d0.expand(point3d2[i].x,point3d2[i].y);
		}
		// ＴＩＮを生成
		TINCreator tinCreator = new TINCreator(
			rect2d0, point3d2.length, createInfo);
		for(int i=0;i<point3d2.length;i++){
			tinCreator.addPoint(point3d2[i].x,point3d2[i].y,point3d2[i].z,point3d2[i]);
		}
		// The three-point check comes before segments are added, so segments cannot make up for a
		// short point set.
		if(tinCreator.getPointCount()<3){
			Chk.wrt("TINUtil::createPointTinHighDensity tinCreator.getPointCount() = " + tinCreator.getPointCount());
			return null;
		}
		// Segments are registered after the points, each with its scaled Segment3d as source.
		if(segment3d2!=null){
			for(int i=0;i<segment3d2.length;i++){
				tinCreator.addSegment(
					segment3d2[i].initX, segment3d2[i].initY, segment3d2[i].initZ,
					segment3d2[i].termX, segment3d2[i].termY, segment3d2[i].termZ,
					segment3d2[i]);
			}
		}

		// 生成の準備
		tinCreator.setUp();
		// 進捗ダイアログを表示
		if(comp!=null){
			// The dialog title reports point3d1.length, the count before duplicate removal.
			String title = "TIN作成 "+information+" 点数 = "+Fmt.insertComma(point3d1.length);
			Monitor monitor = new Monitor(tinCreator,title);
			monitor.spawn(comp);
		}
		// ＴＩＮオブジェクト
		TriPointTile tile = new TriPointTile(rect2d0, point3d2.length * 2, POLYGON_PER_TILE);
		// ＴＩＮを生成
		if(tinCreator.createTIN(tile)==false){
			tinCreator.isCanceled();
			Chk.wrt("TINUtil::createPointTinHighDensity fail tinCreator.createTIN");
			return null;
		}
		// タイルに登録済み三角形配列格納が完了
		tile.endAdd();

		// With no triangle array the method returns null.
		TriPoint[] triPoint0 = tile.getTriPointArray();
		if(triPoint0==null){
			Chk.wrt("TINUtil::createPointTinHighDensity triPoint1 is null");
			return null;
		}

		// 元の座標に戻す
		TriPoint[] triPoint1;
		// Every apex is cloned and mapped back by dividing by magnify and adding the minimum: (50,
		// 25, 1000) returns to (1000.5, 2000.25, 30). New TriPoints are built, so the tile's own
		// triangles stay in scaled coordinates.
		triPoint1 = new TriPoint[triPoint0.length];
		// The slot array is reused across triangles, but each slot gets a fresh clone every
		// iteration, so no Point3d is shared between triangles.
		Point3d point3d0a[] = new Point3d[3];
		for(int i=0;i<triPoint0.length;i++){
			point3d0a[0] = (Point3d)triPoint0[i].apex0.clone();
			point3d0a[1] = (Point3d)triPoint0[i].apex1.clone();
			point3d0a[2] = (Point3d)triPoint0[i].apex2.clone();
			for(int j=0;j<3;j++){
				point3d0a[j].x = (point3d0a[j].x/magnify + rect3d.minX);
				point3d0a[j].y = (point3d0a[j].y/magnify + rect3d.minY);
				point3d0a[j].z = (point3d0a[j].z/magnify + rect3d.minZ);
			}
			triPoint1[i] = new TriPoint(point3d0a[0],point3d0a[1],point3d0a[2]);
		}

		return triPoint1;
	}

	/*************************************************
	* 傾いた平面上の多角形を水平に回転してＴＩＮを生成し、元の位置に戻す
	*************************************************/
	public static final TriPoint[] createVerticalTriPoint(
			int coordN, double[] coordX, double[] coordY, double[] coordZ){
		// 頂点数のチェック
		if(coordN<4){
			// The plane comes from the first three vertices, which must not be collinear; their
			// centroid becomes the rotation origin.
			ErrorLog.println("TINUtil::createVerticalTin coordN="+coordN);
			return null;
		}

		Point3d apex0 = new Point3d(coordX[0],coordY[0],coordZ[0]);
		Point3d apex1 = new Point3d(coordX[1],coordY[1],coordZ[1]);
		Point3d apex2 = new Point3d(coordX[2],coordY[2],coordZ[2]);
		Point3d centerPoint = new Point3d(
			(apex0.x+apex1.x+apex2.x)/3.,
			(apex0.y+apex1.y+apex2.y)/3.,
			(apex0.z+apex1.z+apex2.z)/3.);

		// getPlaneParameter reports through the static Geom3d.parameterA to parameterD fields,
		// which are read immediately after, so no other call may run in between.
		if(Geom3d.getPlaneParameter(
			apex0.x,apex0.y,apex0.z,
			apex1.x,apex1.y,apex1.z,
			apex2.x,apex2.y,apex2.z)==false){
			ErrorLog.println("TINUtil::createVerticalTriPoint cannot get plane");
			return null;
		}

		double A = Geom3d.parameterA;
		double B = Geom3d.parameterB;
		double C = Geom3d.parameterC;
		double D = Geom3d.parameterD;

		// x-y平面内の回転角を平面の法線から求める
		double thetaXY = -Math.atan2(B,A) + Math.PI*1.5;

		// xy平面回転用の係数を計算
		double cosThetaXY = Math.cos(thetaXY);
		// thetaXY turns the horizontal part of the normal (A, B) onto the negative y axis, since
		// atan2(B, A) plus thetaXY is 1.5π. For a normal (1, 0, C) thetaXY is 1.5π, cos is 0 and
		// sin is -1, so (x, y) maps to (y, -x) and (1, 0) maps to (0, -1).
		double sinThetaXY = Math.sin(thetaXY);

		// 平面の傾斜角を求める
		double thetaYZ = Geom3d.getPlaneSlopeAngle(A,B,C);
		Math.toDegrees(thetaYZ);
		// yz平面回転用の係数を計算（傾斜を打ち消す向き）
		double cosThetaYZ = Math.cos(-thetaYZ);
		// The slope angle from getPlaneSlopeAngle is undone by rotating about the x axis by
		// -thetaYZ, which changes only y and z.
		double sinThetaYZ = Math.sin(-thetaYZ);

		double[] coordXTmp = new double[coordN];
		double[] coordYTmp = new double[coordN];
		double[] coordZTmp = new double[coordN];

		// Vertices are written to new arrays, leaving coordX, coordY and coordZ unchanged: each is
		// moved relative to the centroid, rotated in x-y, then rotated in y-z.
		for(int j=0;j<coordN;j++){
			// 中心を原点に移す
			double x = coordX[j] - centerPoint.x;
			double y = coordY[j] - centerPoint.y;
			double z = coordZ[j] - centerPoint.z;

			// x-y平面の回転
			double xx = x*cosThetaXY - y*sinThetaXY;
			double yy = x*sinThetaXY + y*cosThetaXY;
			double zz = z;

			// y-z平面の回転
			coordXTmp[j] = xx;
			coordYTmp[j] = (yy*cosThetaYZ - zz*sinThetaYZ);
			coordZTmp[j] = (yy*sinThetaYZ + zz*cosThetaYZ);
		}

		// 点の順序が逆になることがあるので逆回りにする
		double area = Geom2d.getArea(coordN,coordXTmp,coordYTmp);
		// If the rotated loop has negative signed area, the rotated copies are reversed in place
		// so createPolygonTIN, which rejects non-positive area, accepts the loop.
		if(area < 0){
			Geom3d.reversePolyline(coordN,coordXTmp,coordYTmp,coordZTmp);
		}

		// Triangulated with 5 decimal places of rounding in the rotated frame.
		TriPointTile tile = TINUtil.createPolygonTIN(coordN, coordXTmp, coordYTmp, coordZTmp, 5);
		if(tile==null){
			ErrorLog.println("TINUtil::createVerticalTriPoint triPointTile is null");
			return null;
		}

		// y-z平面の逆回転
		double reverseCosThetaYZ = Math.cos(thetaYZ);
		double reverseSinThetaYZ = Math.sin(thetaYZ);

		// x-y平面の逆回転
		double reverseCosThetaXY = Math.cos(-thetaXY);
		double reverseSinThetaXY = Math.sin(-thetaXY);

		TriPoint[] triPointArray = tile.getTriPointArray();
		if(triPointArray==null){
			ErrorLog.println("TINUtil::createVerticalTriPoint triPoint0 is null");
			return null;
		}

		// 生成した３角形を逆回転して元の位置に戻す
		TriPoint[] triPoint = new TriPoint[triPointArray.length];
		for(int i=0;i<triPointArray.length;i++){
			Point3d[] point3d = new Point3d[3];
			point3d[0] = (Point3d)triPointArray[i].apex0.clone();
			point3d[1] = (Point3d)triPointArray[i].apex1.clone();
			point3d[2] = (Point3d)triPointArray[i].apex2.clone();
			for(int j=0;j<3;j++){
				double x0 = point3d[j].x;
				double y0 = point3d[j].y;
				double z0 = point3d[j].z;
				double xx0 = x0;
				double yy0 = (y0*reverseCosThetaYZ - z0*reverseSinThetaYZ);
				double zz0 = (y0*reverseSinThetaYZ + z0*reverseCosThetaYZ);

				double xx = xx0*reverseCosThetaXY - yy0*reverseSinThetaXY;
				double yy = xx0*reverseSinThetaXY + yy0*reverseCosThetaXY;
				double zz = zz0;

				xx = xx + centerPoint.x;
				yy = yy + centerPoint.y;
				zz = zz + centerPoint.z;

				point3d[j].x = xx;
				point3d[j].y = yy;
				point3d[j].z = zz;
			}
			// When the loop was reversed, swapping apex1 and apex2 restores the winding of the
			// caller's vertex order.
			if(area < 0){
				Point3d pointTmp = point3d[1];
				point3d[1] = point3d[2];
				point3d[2] = pointTmp;
			}
			triPoint[i] = new TriPoint(point3d[0],point3d[1],point3d[2]);
		}

		return triPoint;
	}

	/*************************************************
	* 傾いた平面上の外周と内周を水平に回転してＴＩＮを生成し、元の位置に戻す
	*************************************************/
	public static final TriPoint[] createVerticalTriPoint(
			Polyline3d[] polyline3dExterior, Polyline3d[] polyline3dInterior){

		// Only the first exterior polyline is checked and used for the small-loop shortcuts and
		// the plane; polyline3dExterior must be non-empty.
		int polygonN = polyline3dExterior[0].size();
		double[] coordX = polyline3dExterior[0].getX();
		double[] coordY = polyline3dExterior[0].getY();
		double[] coordZ = polyline3dExterior[0].getZ();
		// 頂点数のチェック
		if(polygonN<4){
			ErrorLog.println("TINUtil::createVerticalTin coordN="+polygonN);
			return null;
		}
		// A triangle loop goes to TriPointUtil.createTriPointThree and a quad loop to
		// createTriPointFour; if either returns null, the general rotation path below is tried.
		if(polygonN==4){
			TriPoint[] triPoint = TriPointUtil.createTriPointThree(polygonN, coordX, coordY, coordZ);

			if(triPoint!=null){
				return triPoint;
			}else{
				ErrorLog.println("TINUtil::createVerticalTriPoint fail for four vertex");
			}
		}
		if(polygonN==5){
			TriPoint[] triPoint = TriPointUtil.createTriPointFour(polygonN, coordX, coordY, coordZ);

			if(triPoint!=null){
				return triPoint;
			}else{
				ErrorLog.println("TINUtil::createVerticalTriPoint fail for five vertex");
			}
		}

		// Plane3dUtil supplies three vertex indices that define the plane; a null result ends the
		// method without an error line.
		int[] index0 = Plane3dUtil.createPlane3dFromThreePoint_index(polygonN,coordX,coordY,coordZ);
		if(index0==null){
			return null;
		}
		Point3d apex0 = new Point3d(coordX[index0[0]],coordY[index0[0]],coordZ[index0[0]]);
		Point3d apex1 = new Point3d(coordX[index0[1]],coordY[index0[1]],coordZ[index0[1]]);
		Point3d apex2 = new Point3d(coordX[index0[2]],coordY[index0[2]],coordZ[index0[2]]);
		Point3d centerPoint = new Point3d(
			(apex0.x+apex1.x+apex2.x)/3.,
			(apex0.y+apex1.y+apex2.y)/3.,
			(apex0.z+apex1.z+apex2.z)/3.);

		if(Geom3d.getPlaneParameter(
			apex0.x,apex0.y,apex0.z,
			apex1.x,apex1.y,apex1.z,
			apex2.x,apex2.y,apex2.z)==false){
			ErrorLog.println("TINUtil::createVerticalTriPoint cannot get plane");
			return null;
		}

		// Same parameter read as in the single-loop variant; the static fields must still hold
		// this call's result.
		double A = Geom3d.parameterA;
		double B = Geom3d.parameterB;
		double C = Geom3d.parameterC;
		double D = Geom3d.parameterD;

		// x-y平面内の回転角を平面の法線から求める
		double thetaXY = -Math.atan2(B,A) + Math.PI*1.5;

		// xy平面回転用の係数を計算
		double cosThetaXY = Math.cos(thetaXY);
		double sinThetaXY = Math.sin(thetaXY);

		// 平面の傾斜角を求める
		double thetaYZ = Geom3d.getPlaneSlopeAngle(A,B,C);
		// yz平面回転用の係数を計算（傾斜を打ち消す向き）
		double cosThetaYZ = Math.cos(-thetaYZ);
		double sinThetaYZ = Math.sin(-thetaYZ);

		// Exterior polylines come first, then interior ones; each is cloned before the in-place
		// setXYZ and reverse below.
		Polyline3d[] polyline3dInput = new Polyline3d[polyline3dExterior.length + ((polyline3dInterior!=null) ? polyline3dInterior.length : 0)];
		int ii = 0;
		for(int i=0;i<polyline3dExterior.length;i++){
			polyline3dInput[ii] = (Polyline3d)polyline3dExterior[i].clone();
			ii++;
		}
		if(polyline3dInterior!=null){
			for(int i=0;i<polyline3dInterior.length;i++){
				polyline3dInput[ii] = (Polyline3d)polyline3dInterior[i].clone();
				ii++;
			}
		}
		// Diagnostics written only when interior polylines exist: both angles in degrees and each
		// input's signed area before rotation.
		if(polyline3dInterior!=null){
			Chk.wrt("TINUtil::createVerticalTriPoint polyline3dInterior.length = " + polyline3dInterior.length);
			Chk.wrt("TINUtil::createVerticalTriPoint radianXy(degee) = " + Math.toDegrees(thetaXY));
			Chk.wrt("TINUtil::createVerticalTriPoint radianYz(degee) = " + Math.toDegrees(thetaYZ));
			for(int i=0;i<polyline3dInput.length;i++){
				double areaTmp = polyline3dInput[i].getArea2D();
				Chk.wrt("TINUtil::createVerticalTriPoint polyline3dTmp ii="+ i +" area2D="+areaTmp);
			}
		}

		boolean reverseArea = false;
		// Every vertex of every polyline gets the same centroid shift and two rotations as in the
		// single-loop variant.
		for(int i=0;i<polyline3dInput.length;i++){
			int tmpN = polyline3dInput[i].size();
			double[] tmpX = polyline3dInput[i].getX();
			double[] tmpY = polyline3dInput[i].getY();
			double[] tmpZ = polyline3dInput[i].getZ();
			for(int j=0;j<tmpN;j++){
				double x = tmpX[j];
				double y = tmpY[j];
				double z = tmpZ[j];

				// 中心を原点に移す
				x = x - centerPoint.x;
				y = y - centerPoint.y;
				z = z - centerPoint.z;
				// x-y平面の回転
				double xx = x*cosThetaXY - y*sinThetaXY;
				double yy = x*sinThetaXY + y*cosThetaXY;
				double zz = z;
				// y-z平面の回転
				polyline3dInput[i].setXYZ(j,xx,
					(yy*cosThetaYZ - zz*sinThetaYZ),
					(yy*sinThetaYZ + zz*cosThetaYZ));
			}
			// 外周が逆回りなら全体を反転する
			if(i<=0){
				// Only the first polyline's orientation after rotation sets reverseArea; interior
				// ones are reversed with it, keeping their orientation relative to the exterior.
				double area2D = polyline3dInput[i].getArea2D();
				if(area2D<0){
					reverseArea = true;
				}
			}
		}
		//
		if(reverseArea==true){
			for(int i=0;i<polyline3dInput.length;i++){
				polyline3dInput[i].reverse();
			}
		}

		// Triangulated through the createPolygonTIN overload for lines and points, with no extra
		// points, so bounds and rounding follow that overload.
		TriPointTile tile = TINUtil.createPolygonTIN(polyline3dInput,null);
		if(tile==null){
			ErrorLog.println("TINUtil::createVerticalTriPoint triPointTile is null");
			return null;
		}

		// x-y平面の逆回転
		double reverseCosThetaXY = Math.cos(-thetaXY);
		double reverseSinThetaXY = Math.sin(-thetaXY);

		// y-z平面の逆回転
		double reverseCosThetaYZ = Math.cos(thetaYZ);
		double reverseSinThetaYZ = Math.sin(thetaYZ);

		TriPoint[] triPointArray = tile.getTriPointArray();
		if(triPointArray==null){
			ErrorLog.println("TINUtil::createVerticalTriPoint triPoint0 is null");
			return null;
		}

		// 生成した３角形を逆回転して元の位置に戻す
		TriPoint[] triPoint = new TriPoint[triPointArray.length];
		for(int i=0;i<triPointArray.length;i++){
			Point3d[] point3d = new Point3d[3];
			point3d[0] = (Point3d)triPointArray[i].apex0.clone();
			point3d[1] = (Point3d)triPointArray[i].apex1.clone();
			point3d[2] = (Point3d)triPointArray[i].apex2.clone();
			for(int j=0;j<3;j++){
				double x0 = point3d[j].x;
				double y0 = point3d[j].y;
				double z0 = point3d[j].z;
				double xx0 = x0;
				double yy0 = (y0*reverseCosThetaYZ - z0*reverseSinThetaYZ);
				double zz0 = (y0*reverseSinThetaYZ + z0*reverseCosThetaYZ);

				double xx = xx0*reverseCosThetaXY - yy0*reverseSinThetaXY;
				double yy = xx0*reverseSinThetaXY + yy0*reverseCosThetaXY;
				double zz = zz0;

				xx = xx + centerPoint.x;
				yy = yy + centerPoint.y;
				zz = zz + centerPoint.z;

				point3d[j].x = xx;
				point3d[j].y = yy;
				point3d[j].z = zz;
			}
			// Swapping apex1 and apex2 undoes the reversal applied before triangulation.
			if(reverseArea==true){
				Point3d pointTmp = point3d[1];
				point3d[1] = point3d[2];
				point3d[2] = pointTmp;
			}
			triPoint[i] = new TriPoint(point3d[0],point3d[1],point3d[2]);
		}

		return triPoint;
	}

	/***********************************************************************
	* 平面を決める３頂点のインデックスを返す
	***********************************************************************/
	private static int[] createVerticalTriPoint_index(int vertexN, double[] xyzX, double[] xyzY, double[] xyzZ){
		// チェック
		if(vertexN<6){
			// Needs at least 6 vertices, the closing vertex included.
			ErrorLog.println("TINUtil;;createVerticalTriPoint_index coordN = "+vertexN);
			return null;
		}
		// 隣接する頂点間の平方距離
		double[] distanceSq = new double[vertexN-1];
		// distanceSq[k] holds the squared length of edge k, from vertex k to vertex k+1, for k
		// from 0 to vertexN-2.
		int k = 0;
		for(int i=1;i<vertexN;i++){
			double dx = xyzX[i]-xyzX[k];
			double dy = xyzY[i]-xyzY[k];
			double dz = xyzZ[i]-xyzZ[k];
			double sq = dx*dx+dy*dy+dz*dz;
			distanceSq[k] = sq;
			k ++;
		}
		// 最長辺の始点
		int index0 = -1;
		// index0 is the start of the longest edge; with ties the earliest edge wins because the
		// comparison is strict.
		double distanceMax = Double.NEGATIVE_INFINITY;
		for(int i=0;i<distanceSq.length;i++){
			if(distanceSq[i]>distanceMax){
				index0 = i;
				distanceMax = distanceSq[i];
			}
		}
		// 最長辺の終点
		int index1 = index0 + 1;
		// The last vertex repeats the first, so an end index of vertexN-1 wraps to 0: with vertexN
		// 6 and edge 4 longest, index1 becomes 0.
		if(index1 == vertexN-1){
			index1 = 0;
		}
		//
		int index2 = -1;
		distanceMax = Double.NEGATIVE_INFINITY;
		// The third index maximises the summed distance to index0 and index1 over vertices 0 to
		// vertexN-2, skipping those two.
		for(int i=0;i<vertexN-1;i++){
			if(i==index0 || i==index1){
				continue;
			}
			// ２点から第３点の距離
			double dx = xyzX[i]-xyzX[index0];
			double dy = xyzY[i]-xyzY[index0];
			double dz = xyzZ[i]-xyzZ[index0];
			double dd0 = Math.sqrt(dx*dx+dy*dy+dz*dz);
			//
			dx = xyzX[i]-xyzX[index1];
			dy = xyzY[i]-xyzY[index1];
			dz = xyzZ[i]-xyzZ[index1];
			double dd1 = Math.sqrt(dx*dx+dy*dy+dz*dz);
			//
			double dd = dd0 + dd1;
			if(dd>distanceMax){
				distanceMax = dd;
				index2 = i;
			}
		}
		if(vertexN==11){
			Chk.wrt("TINUtil;;createVerticalTriPoint_index coordN = "+vertexN);
			Chk.wrt("TINUtil;;createVerticalTriPoint_index index0 = "+index0);
			Chk.wrt("TINUtil;;createVerticalTriPoint_index index1 = "+index1);
			Chk.wrt("TINUtil;;createVerticalTriPoint_index index2 = "+index2);
		}

		int[] index = new int[3];
		index[0] = index0;
		index[1] = index1;
		index[2] = index2;
		return index;
	}

	/*****************************************************
	* 線要素の集合から生成したTINを返す（多角形・線要素に対応）
	*****************************************************/
	public static final TriPointTile createPolygonTIN(
			Polyline2d[] polylineList,     // 多角形閉ループ列
			Polyline2d[] interiorHole,  // 線要素列
			Rect2d rect2d,    // 外接矩形（nullは自動計算）
			double z,
			double decimalDigit){             // 少数位
		// Every vertex gets the single elevation z; polylineList must be non-null while
		// interiorHole may be null.
		if(polylineList==null){
			ErrorLog.println("TINUtil::createPolygonTIN null polyline2dPolygon");
			return null;
		}
		// 交点を追加
		for(int i=0;i<polylineList.length-1;i++){
			for(int j=i+1;j<polylineList.length;j++){
				Polyline2dUtil.insertIntersection(polylineList[i],polylineList[j]);
			}
		}
		if(interiorHole!=null){
			for(int i=0;i<interiorHole.length-1;i++){
				for(int j=i+1;j<interiorHole.length;j++){
					Polyline2dUtil.insertIntersection(interiorHole[i],interiorHole[j]);
				}
			}
			for(int i=0;i<polylineList.length;i++){
				for(int j=0;j<interiorHole.length;j++){
					Polyline2dUtil.insertIntersection(polylineList[i],interiorHole[j]);
				}
			}
		}

		// 外接矩形
		if(rect2d==null){
			// Without a caller's rectangle the bounds cover the outer loops only.
			rect2d = new Rect2d();
			for(int i=0;i<polylineList.length;i++){
				rect2d.expand(polylineList[i]);
			}
		}
		// 多角形の頂点数の合計
		int pointNumber = 0;
		for(int i=0;i<polylineList.length;i++){
			pointNumber += polylineList[i].size();
		}
		// タイルを生成
		TriPointTile tile = new TriPointTile(
			rect2d, pointNumber, 1);
		// ＴＩＮ生成オプション
		TINCreateInfo creInfo = new TINCreateInfo(
			1); // TIN生成方法
		// 座標を丸める少数位
		creInfo.setDecimalPlace(decimalDigit);
		// TINを生成
		TINCreator tinCreator = new TINCreator(
			rect2d, pointNumber, creInfo);
		// 多角形を登録
		for(int i=0;i<polylineList.length;i++){
			int tmpN = polylineList[i].size();
			double tmpX[] = polylineList[i].getX();;
			double tmpY[] = polylineList[i].getY();
			// A new z array filled with z is built for each polyline; outer loops get kind 2 here
			// and interior lines kind 0 below, as in the Polyline3d variant.
			double tmpZ[] = new double[tmpN];
			for(int k=0;k<tmpN;k++){
				tmpZ[k] = z;
			}
			tinCreator.addPolyline0(
				tmpN,tmpX,tmpY,tmpZ,
				2,
				null);
		}
		if(interiorHole!=null){
			for(int i=0;i<interiorHole.length;i++){
				int tmpN = interiorHole[i].size();
				double tmpX[] = interiorHole[i].getX();;
				double tmpY[] = interiorHole[i].getY();
				double tmpZ[] = new double[tmpN];
				for(int k=0;k<tmpN;k++){
					tmpZ[k] = z;
				}
				// 線要素
				tinCreator.addPolyline0(
					tmpN,tmpX,tmpY,tmpZ,
					0,
					null);
			}
		}
		if(tinCreator.createTIN(tile)==false){
			ErrorLog.println("TINUtil::createPolygonTIN fail");
			return null;
		}
		if(tile.size()==0){
			ErrorLog.println("TINUtil::createPolygonTIN no trianlge");
			return null;
		}
		return tile;
	}

	/**
	 * Returns a flat two-triangle tile covering the rectangle at height z, split along the
	 * diagonal from (minX, minY) to (maxX, maxY); both triangles wind counter-clockwise when minX
	 * < maxX and minY < maxY. The tile is built with the two-argument constructor and capacity 2.
	 */
	public static final TriPointTile createRectangleTIN(
			double minX,double minY,double maxX,double maxY,double z){  
		// タイルを生成
		Rect2d rect2d = new Rect2d(minX,minY,maxX,maxY);
		TriPointTile tile = new TriPointTile(rect2d,2);

		tile.addTriangle(
			minX, minY, z,
			maxX, minY, z,
			maxX, maxY, z);
		tile.addTriangle(
			minX, minY, z,
			maxX, maxY, z,
			minX, maxY, z);
		return tile;
	}
}
