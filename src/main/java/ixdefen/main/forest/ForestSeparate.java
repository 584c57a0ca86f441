/*
 * Splits a polygon into pieces and merges each piece into a neighbouring outer polygon.
 * separatePolygon0 gives each outer polygon its own list of pending pieces. It runs the recursive
 * separatePolygon1, which fills those lists and the list of new split points. It then merges each
 * pending piece into its outer polygon through combinePolygon, which replaces that outer polygon's
 * geometry in place. separatePolygon1 queues a piece whole when it touches one neighbour. When it
 * touches several, it cuts the piece along a line from a three-way branch node of a NetWork and
 * recurses on both halves. Geom2d intersection results are read from static fields right after
 * each getIntersection call, so no other Geom2d call may come between them.
 */
package ixdefen.main.forest;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * ポリゴンを分割し、隣接する外周ポリゴンに結合します。
 */
public class ForestSeparate {
	/**
	 * Passed to every NetWork built here, together with the bounding rectangle and the total point
	 * count.
	 */
	private static final int POINT_PER_TILE=20;
	
	/**
	 * ポリゴンを分割し、分割したポリゴンを隣接する外周ポリゴンに結合します。
	 * @param checkPolyN - チェックするポリゴンの頂点数
	 * @param checkPolyX - チェックするポリゴンのx座標を格納した配列
	 * @param checkPolyY - チェックするポリゴンのy座標を格納した配列
	 * @param checkPolyZ - チェックするポリゴンのz座標を格納した配列
	 * @param width - 近隣点を探す距離
	 * @param polygonOutside - 結合先のポリゴンを格納した配列
	 * @param result - 追加した分割点(Point2d)を返す
	 * @param label 上位のラベル情報
	 * @param info 座標情報を含むpoint情報を格納します。(null可)
	 * @param reportable SHPDataに指定(null可)
	 * @return true:処理成功
	 */
	public static boolean separatePolygon0(int checkPolyN, double[] checkPolyX, double[] checkPolyY, double[] checkPolyZ,
			double width, PolygonOutside[] polygonOutside, ArrayList result,String label,CheckInfo info,Reportable reportable){
		// Cleared once here; the recursion only appends to it, so afterwards it holds the crossing
		// points created by this call alone.
		result.clear();
		if(polygonOutside == null || polygonOutside.length == 0){
			ErrorLog.println("ForesetSeparate::separatePolygon0 null polygonOutside");
			return false;
		}
		
		// Index-aligned with polygonOutside: outsideAdd[ii] collects the pieces that must later be
		// merged into polygonOutside[ii].
		ArrayList[] outsideAdd = new ArrayList[polygonOutside.length];
		for(int ii=0; ii<polygonOutside.length; ii++){
			outsideAdd[ii] = new ArrayList(1);
		}
		
		try{	
			 // The recursion only collects pieces. Merging waits until it has finished, so every
			 // split and neighbour test is computed against the unchanged outer outlines.
			 boolean ret =separatePolygon1(checkPolyN, checkPolyX, checkPolyY, checkPolyZ,width,  polygonOutside,
					 outsideAdd, result,0
					  ,label,info);
			 
			 // 出力ポリゴンの結合
			 for(int ii=0; ii<polygonOutside.length; ii++){
				int num = outsideAdd[ii].size();
				if(num > 0){
					for(int ib=0; ib<num; ib++){
						Polyline3d polyline3d = (Polyline3d)outsideAdd[ii].get(ib);
						
						// Stops at the first failed merge. Outer polygons merged before that point
						// keep their new geometry.
						if(! combinePolygon(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polygonOutside[ii], info,reportable)){
							return false;
						}
					}
				}
				
			 }
			 
			 // The recursion's result is returned only after all collected pieces were merged, so
			 // pieces gathered before a recursive failure are still merged.
			 return ret;
		}
		catch(StackOverflowError ex){
			ErrorLog.println("ForesetSeparate::separatePolygon0 StackOverflowError");
		}
		
		return false;
	}
	
	/**
	 * Recursive step: classifies a piece by how many outer polygons it borders, then queues it,
	 * drops it or cuts it in two. nest is the current depth and grows by one per level.
	 */
	public static boolean separatePolygon1(int checkPolyN, double[] checkPolyX, double[] checkPolyY, double[] checkPolyZ,
			double width, PolygonOutside[] polygonOutside, ArrayList[] outsideAdd, ArrayList result,int nest
			,String label,CheckInfo info){
		
		// Depth cap: past 10000 levels this branch fails.
		if(nest > 10000){
			ErrorLog.println("ForesetSeparate::separatePolygon1 nest=" + nest);
			return false;
		}
		
		// A non-positive area from Geom2d.getArea fails this branch; the outline is recorded in
		// info when info is given.
		double area0 = Geom2d.getArea(checkPolyN, checkPolyX, checkPolyY);
		if(area0 <= 0){
			ErrorLog.println("ForesetSeparate::separatePolygon1 area=" + area0 +"nest=" + nest);
			if(info != null){
				Polyline3d polyline3dA = new Polyline3d(checkPolyN, checkPolyX, checkPolyY, checkPolyZ);
				info.addInfo("ForesetSeparate::separatePolygon1 area=" + area0+ "nest=" + nest,polyline3dA,polyline3dA.getFirstPoint(),polyline3dA);
			}
			return false;
		}
		
		int countNeighbor = 0;
		boolean[] flagNeighbor = new boolean[polygonOutside.length];
		for(int ii=0; ii<polygonOutside.length; ii++){
			// A neighbour counts only if its shared length with the piece is positive;
			// flagNeighbor remembers which ones for the steps below.
			double len = polygonOutside[ii].getNeighborLength(checkPolyN, checkPolyX, checkPolyY,true);
			if(len > 0){
				countNeighbor ++;
				flagNeighbor[ii] = true;
			}
		}
		
		// Touching no outer polygon, the piece is queued nowhere but the call still succeeds, so
		// the piece disappears from the output.
		if(countNeighbor == 0){
			return true;
		}
		
		// With exactly one neighbour the whole piece goes to it unchanged and no cut is made.
		if(countNeighbor == 1){
			for(int ii=0; ii<polygonOutside.length; ii++){
				if(flagNeighbor[ii]){
					outsideAdd[ii].add(new Polyline3d(checkPolyN, checkPolyX, checkPolyY, checkPolyZ));
					return true;
				}
			}
		}
		
		
		// 矩形の作成
		int maxPoly = checkPolyN;
		// The rectangle covers the piece and every flagged neighbour, and maxPoly sums their point
		// counts, giving the NetWork its extent and size.
		Rect2d rect = new Rect2d();
		rect.expand(checkPolyN, checkPolyX, checkPolyY);
		for(int ii=0; ii<polygonOutside.length; ii++){
			if(flagNeighbor[ii]){
				maxPoly += polygonOutside[ii].size();
				rect.expand(polygonOutside[ii].size(), polygonOutside[ii].getX(), polygonOutside[ii].getY());
			}
		}
		
		NetWork netWork = new NetWork(rect, maxPoly, POINT_PER_TILE);
		
		// The piece is added with a null polygon, while each neighbour and its inside rings are
		// added with that neighbour's PolygonOutside. The branch search below tells links apart by
		// these left and right polygons.
		netWork.addLink(checkPolyN, checkPolyX, checkPolyY, checkPolyZ, null);
		
		for(int ii=0; ii<polygonOutside.length; ii++){
			if(flagNeighbor[ii]){
				maxPoly += polygonOutside[ii].size();
				netWork.addPolygon(polygonOutside[ii].size(), polygonOutside[ii].getX(), polygonOutside[ii].getY(), polygonOutside[ii].getZ(), polygonOutside[ii], false);
				
				// INSIDEポリゴンを加える。
				int numInside = polygonOutside[ii].getInsideSize();
				if(numInside > 0){
					for(int i=0; i<numInside; i++){
						Polyline3d polyline3d = polygonOutside[ii].createInsidePolyline3d(i);
						// 反転します
						polyline3d.reverse();
						netWork.addPolygon(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), polygonOutside[ii], false);
					}
				}
			}
		}
		
		// Without branch nodes there is no cut line to follow. The piece and every outer polygon
		// are recorded in info, and the branch fails.
		NetNode[] netNodeArray = netWork.getBranchNode();
	
		if(netNodeArray == null){
			if(info != null){
				Polyline3d polyline3dA = new Polyline3d(checkPolyN, checkPolyX, checkPolyY, checkPolyZ);
				info.addInfo("ForesetSeparate::separatePolygon1 null netNodeArray target",polyline3dA, TextPlacing.getInsidePoint(checkPolyN, checkPolyX, checkPolyY, checkPolyZ),polyline3dA);

	            for(int ii=0; ii<polygonOutside.length; ii++){
	            	Polyline3d polyline3dA1 = polygonOutside[ii].createPolyline3d();
	                Point3d d3 = TextPlacing.getInsidePoint(polyline3dA1.size(), polyline3dA1.getX(), polyline3dA1.getY(), polyline3dA1.getZ());
	                info.addInfo("ForesetSeparate::separatePolygon1 null netNodeArray ii=" + ii,polyline3dA1, d3,polyline3dA1);
	            		
	            }
			}
			
			ErrorLog.println("ForesetSeparate::separatePolygon1 null netNodeArray");
			return false;
		}
		
		// 一番大きく開いているBranchNodeを探す。
		NetNode startNetNode = null;
		NetNode endNetNode = null;
		// Candidates are nodes with exactly three links lying on the piece outline, taking the
		// first link that has polygons on both sides. A node at a piece vertex is scored by that
		// vertex's exterior-side angle. A node inside an edge scores PI. The largest score wins
		// and ties keep the earlier node; for example, a mid-edge node (PI) beats a vertex scoring
		// 2.0.
		double maxAngle = 0;
		boolean[] validArg = new boolean[1];
		for(int k=0; k<netNodeArray.length; k++){
			if(netNodeArray[k].getLinkCount() ==3 && Geom2d.isOnPolyline(netNodeArray[k].x, netNodeArray[k].y, checkPolyN, checkPolyX, checkPolyY, false, false)){
				NetLink[] linkArray = netNodeArray[k].getLinkArray();
				for(int ll=0; ll<3; ll++){
					if(linkArray[ll].getPolygonL() != null && linkArray[ll].getPolygonR() != null){
					
						int index = Geom2d.getIndexOfPoint(netNodeArray[k].x, netNodeArray[k].y, checkPolyN, checkPolyX, checkPolyY);
						double tempAngle = Math.PI;
						validArg[0] = true;
						if(index >= 0){
							// 外側
							tempAngle = Geom2d.getInteriorAnlgeOfPolygon(index, true, checkPolyN, checkPolyX, checkPolyY, validArg);
						}
						if(validArg[0] && tempAngle > maxAngle){
							startNetNode = netNodeArray[k];
							endNetNode = linkArray[ll].getOppositeNode(netNodeArray[k]);
							maxAngle = tempAngle;
							break;
						}
					}
				}
			}
		}
		
		// No usable branch node: the piece goes whole to the neighbour with the longest shared
		// border.
		if(startNetNode == null){
			// 隣接長が最長の外周ポリゴンに追加する。
			addToLongest(checkPolyN, checkPolyX, checkPolyY, checkPolyZ,polygonOutside, flagNeighbor, outsideAdd);
			return true;
		}
		
		// The direction runs from the far node back through startNetNode and continues into the
		// piece. Because dd1 is the rectangle's diagonal, the ray reaches across the whole area.
		// Example: start (0,0), end (-1,0), diagonal 50 gives ray end (50,0).
		double dxA = startNetNode.x - endNetNode.x;
		double dyA = startNetNode.y - endNetNode.y;
		double dd0 = Math.sqrt(dxA * dxA + dyA * dyA);
		// Guards the division by dd0 below.
		if(dd0 == 0){
			ErrorLog.println("ForesetSeparate::separatePolygon1 zero dd0");
			return false;
		}
		double dd1 = Math.sqrt((rect.maxX - rect.minX) * (rect.maxX - rect.minX) + (rect.maxY - rect.minY) * (rect.maxY - rect.minY));
		double keyX = startNetNode.x;
		double keyY = startNetNode.y;
		double endX = dxA * dd1 / dd0 + keyX;
		double endY = dyA * dd1 / dd0 + keyY;
		
		double minDistance = Double.POSITIVE_INFINITY;
		double px = 0;
		double py = 0;
		// Finds the piece edge the ray crosses first. parameterS > 0 excludes the crossing at the
		// start node itself, and the smallest parameter wins.
		for(int ii=1; ii<checkPolyN; ii++){
			boolean ret = Geom2d.getIntersection(keyX, keyY, endX, endY, checkPolyX[ii-1], checkPolyY[ii-1], checkPolyX[ii], checkPolyY[ii]);
			if(ret){
				if(Geom2d.parameterS > 0 && Geom2d.parameterS < minDistance){
					minDistance = Geom2d.parameterS;
					px = Geom2d.intersectionX;
					py = Geom2d.intersectionY;
				}
			}
		}
		// The ray leaves the piece without crossing an edge, so no cut is possible.
		if(minDistance == Double.POSITIVE_INFINITY){
			addToLongest(checkPolyN, checkPolyX, checkPolyY, checkPolyZ,polygonOutside, flagNeighbor, outsideAdd);
			return true;
		}
		
		// The cut is accepted only if its midpoint lies inside the piece; otherwise it would run
		// outside the piece and the whole piece goes to the longest neighbour.
		if(! Geom2d.isInsideAngle((px + keyX)/2, (py + keyY)/2, checkPolyN, checkPolyX, checkPolyY, false, false)){
			addToLongest(checkPolyN, checkPolyX, checkPolyY, checkPolyZ,polygonOutside, flagNeighbor, outsideAdd);

			return true;
		}
		
		// 近隣点の抽出
		double minx = px - width;
		double miny = py - width;
		double maxx = px + width;
		double maxy = py + width;
		double maxLen = Double.POSITIVE_INFINITY;
		int currentIndex = -1;
		double currentX = 0;
		double currentY = 0;
		for(int ii=0; ii<checkPolyN; ii++){
			
			if(checkPolyX[ii] <= minx){
				continue;
			}
			if(maxx <= checkPolyX[ii]){
				continue;
			}
			if(checkPolyY[ii] <= miny){
				continue;
			}
			if(maxy <= checkPolyY[ii]){
				continue;
			}
			
			double dx = checkPolyX[ii] - px;
			double dy = checkPolyY[ii] - py;
			double len = Math.sqrt(dx * dx + dy * dy);
			if(len >= width){
				continue;
			}
			if(len >= maxLen){
				continue;
			}
			
			// The start node itself cannot be the cut's end; the comparison is exact.
			if(checkPolyX[ii] == keyX && checkPolyY[ii] == keyY){
				// 同一点は不可
				continue;
			}
			
			
			// A candidate vertex is rejected if the segment from the start node crosses an edge
			// strictly inside (0 < s < 1). It is also rejected if the segment only touches an edge
			// while its midpoint lies on an edge, since either would split the piece badly.
			boolean flagKousa = false;
			double centerX = (keyX + checkPolyX[ii])/2;
			double centerY = (keyY + checkPolyY[ii])/2;
			// 交差しないかチェック
			for(int j=0,k=1; k<checkPolyN; j++,k++){
				boolean focus = Geom2d.getIntersection(keyX,keyY,checkPolyX[ii],checkPolyY[ii],checkPolyX[j],checkPolyY[j],checkPolyX[k],checkPolyY[k]);
				if(focus){
					double kousaX = Geom2d.intersectionX;
					double kousaY = Geom2d.intersectionY;
					if(0 < Geom2d.parameterS && Geom2d.parameterS < 1){
						flagKousa = true;
						break;
					}
					else{
						boolean isOn = Geom2d.getParameterOnSegment(checkPolyX[j],checkPolyY[j],checkPolyX[k], checkPolyY[k], centerX, centerY, false, false);
						if(isOn){
							flagKousa = true;
							break;
						}
					}
				}
			}
			if(flagKousa){
				continue;
			}
			
			
			currentX = checkPolyX[ii];
			currentY = checkPolyY[ii];
			currentIndex = ii;
			maxLen = len;
		}
		
		
		boolean inShuukinn = false;
		// The snapped vertex is used only if the midpoint of the new cut is inside the piece;
		// otherwise the ray crossing is kept.
		if(currentIndex >= 0 && Geom2d.isInsideAngle((currentX + keyX)/2, (currentY + keyY)/2, checkPolyN, checkPolyX, checkPolyY, false, false)){
			px = currentX;
			py = currentY;
			inShuukinn = true;
		}
		
		
		// Only a crossing point is new geometry, so only it is reported in result; a snapped
		// vertex already exists on the outline.
		if(! inShuukinn){
			// 近隣点がない場合、交点を結果に追加します。
			result.add(new Point2d(px,py));
		}
		
		// The cut line is recorded with z = -999 only when both label and info are given.
		if(label != null && info != null){
			Polyline3d polyline3dAA = new Polyline3d(2);
			polyline3dAA.add(keyX, keyY, -999);
			polyline3dAA.add(px, py, -999);
			info.addInfo(label + " : ポリゴンを分割する線" + (inShuukinn ? " 近傍の点へ移動" : "延長線"), polyline3dAA,polyline3dAA.getFirstPoint(),polyline3dAA);
		}
		
		// Polygon0の分割
		int N1 = checkPolyN + 10;
		double[] XX1 = new double[N1];
		double[] YY1 = new double[N1];
		double[] ZZ1 = new double[N1];

		// getPartPolygon walks the outline from the start node to the cut end, giving one half.
		// The call below swaps the endpoints to get the other half. Fewer than three points is a
		// failure.
		int mm = Geom3d.getPartPolygon(keyX, keyY, px, py, checkPolyN, checkPolyX, checkPolyY, checkPolyZ, XX1, YY1, ZZ1, false);
		if(mm < 3){
			ErrorLog.println("ForesetSeparate::separatePolygon1 init oppo tmpN=" +mm);
			return false;
		}
		// Closes the half by repeating its first point before cleaning it with deleteSameSegment0.
		XX1[mm] = XX1[0];
		YY1[mm] = YY1[0];
		ZZ1[mm] = ZZ1[0];
		mm ++;
		Polyline3d polyline3dA = new Polyline3d(mm, XX1, YY1, ZZ1);
		polyline3dA.deleteSameSegment0(false);
		double area1 = Math.abs(polyline3dA.getArea2D());
		// A half of absolute area 1.0e-5 or less is skipped without error; otherwise it is split
		// further one level deeper, and its failure fails this level.
		if(area1 > 1.0e-5){
			boolean ret = separatePolygon1(polyline3dA.size(), polyline3dA.getX(), polyline3dA.getY(), polyline3dA.getZ(), width, polygonOutside, outsideAdd, result,nest + 1
			, label, info);
			if(! ret){
				return false;
			}
		}
		
		// Second half, walked from the cut end back to the start node; the arrays XX1, YY1 and ZZ1
		// are reused here.
		mm = Geom3d.getPartPolygon(px, py, keyX, keyY, checkPolyN, checkPolyX, checkPolyY, checkPolyZ, XX1, YY1, ZZ1, false);
		if(mm < 3){
			ErrorLog.println("ForesetSeparate::separatePolygon1 oppo init tmpN=" + mm);
			return false;
		}
		
		XX1[mm] = XX1[0];
		YY1[mm] = YY1[0];
		ZZ1[mm] = ZZ1[0];
		mm ++;
		Polyline3d polyline3dB = new Polyline3d(mm, XX1, YY1, ZZ1);
		polyline3dB.deleteSameSegment0(false);
		double area2 = Math.abs(polyline3dB.getArea2D());
		if(area2 > 1.0e-5){
			boolean ret1 = separatePolygon1(polyline3dB.size(), polyline3dB.getX(), polyline3dB.getY(), polyline3dB.getZ(), width, polygonOutside, outsideAdd, result,nest + 1
					 , label, info);
			if(! ret1){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Joins one piece with an outer polygon through PolygonArea and accepts the join only if it
	 * forms exactly one outer polygon. Two fallback rebuilds are tried before giving up. On
	 * success the outer polygon is overwritten in place; on failure it is left as it was and false
	 * is returned.
	 */
	private static boolean combinePolygon(int addPolyN, double[] addPolyX, double[] addPolyY,
			PolygonOutside polygonOutside,CheckInfo info,Reportable report){	
		double area1 = Geom2d.getArea(addPolyN, addPolyX, addPolyY);
		double area0 = polygonOutside.getArea();
		
		PolygonArea polygonArea = new PolygonArea();
		polygonArea.add(polygonOutside);
		polygonArea.add(addPolyN, addPolyX, addPolyY);
		
		Polyline3d[] polyline3d = polygonArea.getPolyline3d();
		if(polyline3d == null){
			ErrorLog.println("ForesetSeparate::combinePolygon null polyline3d");
			return false;
		}
		
		PolygonOutside[] polygonOutside1 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if(polygonOutside1 == null){
			ErrorLog.println("ForesetSeparate::combinePolygon null polygonOutsideAdd first");
			return false;
		}
		// First fallback, only when the join gave several outer polygons from at least two rings:
		// the inputs are written to a shapefile and the outer polygons are rebuilt.
		if(polygonOutside1.length != 1 && polyline3d.length >= 2){
		 
			Chk.wrt("ForesetSeparate::combinePolygon first polygonOutsideAdd.length=" + polygonOutside1.length);
			
			debugSaveShp(addPolyN, addPolyX, addPolyY, polygonOutside,report);
			PolygonArea polygonArea1 = new PolygonArea();
			for(int ii=0; ii<polyline3d.length; ii++){
				polygonArea1.add(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
				polygonArea1.add(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
			}
			
			if(polygonArea1.getPolyline3d() == null){
				ErrorLog.println("ForesetSeparate::combinePolygon null polyline3d1");
				return false;
			}
			polygonOutside1 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
			if(polygonOutside1 == null){
				ErrorLog.println("ForesetSeparate::combinePolygon null polygonOutsideAdd second");
				return false;
			}

		}
		
		// Second fallback: all resulting rings are fed into one Area2d and its loops are turned
		// into outer polygons again.
		if(polygonOutside1.length != 1 && polyline3d.length >= 2){
			Chk.wrt("ForesetSeparate::combinePolygon second polygonOutsideAdd.length=" + polygonOutside1.length);
			Area2d area2D = new Area2d(polyline3d[0].size(), polyline3d[0].getX(), polyline3d[0].getY());
			for(int i=1; i<polyline3d.length; i++){
				area2D.add(polyline3d[i].size(), polyline3d[i].getX(), polyline3d[i].getY());
			}
			Polyline3d[] loops = area2D.getLoops();
			if(loops == null){
				ErrorLog.println("ForesetSeparate::combinePolygon null polyline3d1");
				return false;
			}
			
			polygonOutside1 = PolygonCheckerUtil.createPolylgonOutside(loops);
			if(polygonOutside1 == null){
				ErrorLog.println("ForesetSeparate::combinePolygon null polygonOutsideAdd second");
				return false;
			}
		}
		// Still not a single outer polygon: the piece, the old outline and each resulting part are
		// recorded in info, nearest-point details are added, and the merge fails.
		if(polygonOutside1.length != 1){
			Chk.wrt("ForesetSeparate::combinePolygon third polygonOutsideAdd.length=" + polygonOutside1.length);
			
			if(info != null){
				Polyline3d polyline3dA = new Polyline3d(addPolyN, addPolyX, addPolyY);
				info.addInfo("ForesetSeparate::combinePolygon A polyline3d.length="+polyline3d.length, polyline3dA,polyline3dA.getFirstPoint(),polyline3dA);
				
				Polyline3d polyline3dB = new Polyline3d(polygonOutside.size(), polygonOutside.getX(), polygonOutside.getY());
				info.addInfo("ForesetSeparate::combinePolygon B", polyline3dB,polyline3dB.getFirstPoint(),polyline3dB);
				
				for(int ii=0; ii<polygonOutside1.length; ii++){
					Polyline3d polyline3dC = new Polyline3d(polygonOutside1[ii].size(), polygonOutside1[ii].getX(), polygonOutside1[ii].getY());
					info.addInfo("ForesetSeparate::combinePolygon "+ (ii+1) + "/" + polygonOutside1.length, polyline3dC,polyline3dC.getFirstPoint(),polyline3dC);
					
								
				}			
			
				debugDebug(polyline3dA, polyline3dB, polygonOutside1,info);
				
				return false;
			}
			return false;
		}
		// Replaces the caller's outer polygon in place, so later merges into the same index start
		// from the merged shape.
		polygonOutside.changeAll(polygonOutside1[0]);
		
		// 結合後の面積を確認
		double area2 = polygonOutside.getArea();
		// Only a warning: the merged area should equal the sum of both inputs. For example, 100 +
		// 20 with a merged area of 119.5 passes, while 118 is reported.
		if(Math.abs(area2 - area0 - area1) > 1.0){
			Chk.wrt("ForesetSeparate::combinePolygon diff=" + (area2 - area0 - area1) + 
					" area0="+ area1 + " area1=" + area0 + " area2=" + area2);
		}
		
		
		return true;
		
	}
	
	// 隣接長が最長の外周ポリゴンに追加します。
	private static void addToLongest(int checkPolyN, double[] checkPolyX, double[] checkPolyY, double[] checkPolyZ,
		PolygonOutside[] polygonOutside, boolean[] flagNeighbor,ArrayList[] outsideAdd){
		
		// Call sites reach this only after at least two neighbours were flagged, so indexMax
		// always ends on a flagged neighbour. Ties keep the lower index.
		int indexMax = 0;
		double maxLen = Double.NEGATIVE_INFINITY;
		for(int ii=0; ii<polygonOutside.length; ii++){
			if(flagNeighbor[ii]){
				double len = polygonOutside[ii].getNeighborLength(checkPolyN, checkPolyX, checkPolyY,true);
				if(len > maxLen){
					indexMax = ii;
					maxLen = len;
				}
			}
		}

		outsideAdd[indexMax].add(new Polyline3d(checkPolyN, checkPolyX, checkPolyY, checkPolyZ));

		
	}
	
	
	/**
	 * Diagnostics for a failed merge. It reports either ring that does not end on its first point,
	 * every vertex pair the two rings share exactly, and the nearest distinct vertex pair.
	 */
	private static void debugDebug(Polyline3d polyline3dA,Polyline3d polyline3dB,PolygonOutside[] polygonOutside1,CheckInfo info){
		
		
		int N0 = polyline3dA.size();
		double[] xx0 = polyline3dA.getX();
		double[] yy0 = polyline3dA.getY();
		int N1 = polyline3dB.size();
		double[] xx1 = polyline3dB.getX();
		double[] yy1 = polyline3dB.getY();
		if(xx0[0] != xx0[N0-1] || yy0[0] != yy0[N0-1]){
			info.addInfo("ForestSeparate::debugDebug not close 0 ", null, new Point3d(xx0[0], yy0[0], -999));
		}
		if(xx1[0] != xx1[N1-1] || yy1[0] != yy1[N1-1]){
			info.addInfo("ForestSeparate::debugDebug not close 1 ", null, new Point3d(xx1[1], yy1[1], -999));
		}
		
		
		double minLen = Double.POSITIVE_INFINITY;
		int indexA0 = 0; 
		int indexA1 = 0;
		// The last vertex of each ring is skipped as the closing duplicate. Distances are compared
		// squared, and minLen is square-rooted only for the message.
		for(int i=0; i<N0-1; i++){
			for(int j=0; j<N1-1; j++){
				double dx = xx1[j] - xx0[i];
				double dy = yy1[j] - yy0[i];
				double len2 = dx * dx + dy * dy;
				if(len2 == 0){
					info.addInfo("ForestSeparate::debugDebug same ii=" + i + " jj=" + j, null, new Point3d(xx0[i], yy0[i], -999));
				}
				else if(len2 < minLen){
					indexA0 = i;
					indexA1 = j;
					minLen = len2;
				}
			}
		}
		info.addInfo("ForestSeparate::debugDebug  nearest 0 dist=" + Math.sqrt(minLen) +" x = " +xx0[indexA0] +", "+xx1[indexA1]+ " y = " +  yy0[indexA0]+", "+yy1[indexA1], null, new Point3d(xx0[indexA0], yy0[indexA0], -999));
		info.addInfo("ForestSeparate::debugDebug  nearest 1 dist=" + Math.sqrt(minLen) +" x = " +xx0[indexA0] +", "+xx1[indexA1]+ " y = " +  yy0[indexA0]+", "+yy1[indexA1], null, new Point3d(xx1[indexA1], yy1[indexA1], -999));
	}
	
	/**
	 * Writes the failing piece and outer polygon to ForestSeparate.shp, resolved against the
	 * working directory, for inspection.
	 */
	private static void debugSaveShp(int originalN, double[] originalX, double[] originalY,
			PolygonOutside polygonOutside,Reportable repot){
			File outSHPFile = new File("ForestSeparate.shp");
		Chk.wrt("ForestSeparate::debugSaveShp save " + outSHPFile.getAbsolutePath() + " begin");
		String[] itemIda = new String[1];
		char[] typeNoa = new char[1];
		int[] lengthsa = new int[1];
		int[] precidea = new int[1];
		int[] idIndexa = new int[1];
		int[] outIIndexa = new int[1];
		// A single numeric field two characters wide, used to tell the two records apart.
		itemIda[0]="N";
		typeNoa[0]='N';
		lengthsa[0]=2;
		
		SHPData shpData = new SHPData(5,outSHPFile.getName(), outSHPFile.getAbsolutePath(),itemIda,typeNoa,lengthsa,precidea,idIndexa,outIIndexa,repot);
		
		SHPRecord shpRecord;
		
		Polyline3d polyline3d1 = new Polyline3d(originalN, originalX, originalY);
		// The piece and the outer ring are brought to non-positive signed area, while the inside
		// rings below are brought to non-negative area, so outer and inside rings are written in
		// opposite orientations.
		if(polyline3d1.getArea2D() > 0){
			polyline3d1.reverse();
		}
		shpRecord = shpData.createNewRecord();
        // ０を設定
        shpRecord.setAttributeInt(0, 0);
        shpRecord.addElement(new SHPPolyline(polyline3d1,false,true,shpRecord));
        shpData.addRecord(shpRecord);
        shpRecord.setRecordNumber(shpData.size());
        
		
		Polyline3d polyline3d2 = new Polyline3d(polygonOutside.size(), polygonOutside.getX(), polygonOutside.getY());
		if(polyline3d2.getArea2D() > 0){
			polyline3d2.reverse();
		}
		SHPRecord shpRecord1 = shpData.createNewRecord();
        // １を設定
        shpRecord1.setAttributeInt(0, 1);
        shpRecord1.addElement(new SHPPolyline(polyline3d2,false,true,shpRecord));
        
        int numInside =  polygonOutside.getInsideSize();
        
		if(numInside > 0){
			for(int i=0; i<numInside; i++){
				Polyline3d polyline3d3 = polygonOutside.createInsidePolyline3d(i);
				// 必要なら反転します
				if(polyline3d3.getArea2D() < 0){
					polyline3d3.reverse();
				}
	        	shpRecord1.addElement(new SHPPolyline(polyline3d3,false,true,shpRecord));
			}
		}
        
        shpData.addRecord(shpRecord1);
        shpRecord1.setRecordNumber(shpData.size());
        
        // Writes every record of shpData to the file named by its full path.
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, null, false);
        
        Chk.wrt("ForestSeparate::debugSaveShp save " + outSHPFile.getAbsolutePath() + " end");
	}
}
