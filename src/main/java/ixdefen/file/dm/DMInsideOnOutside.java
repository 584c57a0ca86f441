/*
 * Sorts every element of a DM data set into inside, on-edge and outside lists relative to a set of
 * closed polygons. processDmData builds three lookups once from the polygons: a rectangle index of
 * their boundaries, a point-in-polygon checker and a segment tile of their edges. It then hands
 * each element to processDmElem. A polyline is narrowed to the nearby polygons, cleaned and cut
 * into pieces by PolygonOutsideUtil, and processPolyline3d turns each piece into a clone of the
 * source polyline. A point goes on-edge if it lies on an edge, and otherwise inside or outside
 * according to the polygon checker. Results are appended to the caller's lists, which are never
 * cleared here.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class DMInsideOnOutside {
	/**
	 * 閉合ポリゴンの内外の判定を行う。<br>
	 * @param dmData 対象となるDMデータ対象
	 * @param outsideArray 閉合ポリゴン
	 * @param dmElemInside 戻り値：完全にポリゴンに内包される要素リスト
	 * @param dmElemOn 戻り値：ポリゴンに接点する（辺を重複させる）要素リスト
	 * @param dmElemOutside 戻り値：ポリゴンに外包される要素リスト
	 * @param checkInfo 内外判定の処理に渡すCheckInfo
	 */
	public static void processDmData(DMData dmData
			, PolygonOutside[] outsideArray
			, ArrayList dmElemInside, ArrayList dmElemOn, ArrayList dmElemOutside
			, CheckInfo checkInfo) {
		// m0 is expanded over all the polygons and, with their count, sizes the rectangle checker.
		Rect2d m0 = new Rect2d();
		m0.expand(outsideArray);
		RectChecker rectChecker
			= new RectChecker(m0, outsideArray.length);
		for (int i = 0; i < outsideArray.length; i++) {
			PolygonOutside polygonOutside = outsideArray[i];
			Rect2d m = polygonOutside.getBoundary();
			// Each boundary is registered with its polygon as the source, which processDmElem
			// reads back to recover the candidate polygons.
			rectChecker.addRect(m.minX, m.minY, m.maxX, m.maxY, polygonOutside);
		}
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(outsideArray);
		Polyline3d[] polyline3d = PolygonOutsideUtil.getPolyline3dAll(outsideArray);
		CheckSegmentTile checkSegmentTile
			= Polyline3dUtil.createCheckSegmentTile(polyline3d);
		
		// A null element array adds nothing to any list, although the lookups have already been
		// built.
		DMElem[] dmElemArray = dmData.getDmElemArray();
        if (dmElemArray == null) {
        	return;
        }
        for (int i = 0; i < dmElemArray.length; i++) {
           	processDmElem(dmElemArray[i], rectChecker, polygonChecker
        		, checkSegmentTile
        		, dmElemInside, dmElemOn, dmElemOutside, checkInfo);
        }
	}
	/**
	 * DM要素を閉合ポリゴンの内側・辺上・外側に振り分ける。<br>
	 * 閉合ポリゴンの内外の判定を行うために、以下2種類の判定を併用する。<br>
	 * ・矩形のチェッカー：最初に利用し、閉合ポリゴンのバウンダリと重なる要素に絞り込む。<br>
	 * ・閉合ポリゴンのチェッカー：次に利用し、閉合ポリゴンの内外判定を行う。<br>
	 *
	 * @param dmElem 対象となるDM要素対象
	 * @param rectChecker 矩形のチェッカー
	 * @param polygonChecker 閉合ポリゴンのチェッカー
	 * @param checkSegmentTile 線のチェッカー
	 * @param dmElemInside 戻り値：完全にポリゴンに内包される要素リスト
	 * @param dmElemOn 戻り値：ポリゴンに接点する（辺を重複させる）要素リスト
	 * @param dmElemOutside 戻り値：ポリゴンに外包される要素リスト
	 * @param checkInfo 内外判定の処理に渡すCheckInfo
	 */
	private static void processDmElem(DMElem dmElem
			, RectChecker rectChecker, PolygonChecker polygonChecker
			, CheckSegmentTile checkSegmentTile
			, ArrayList dmElemInside, ArrayList dmElemOn, ArrayList dmElemOutside
			, CheckInfo checkInfo) {
			// Polylines are split into pieces, while points are classified whole.
			if (dmElem instanceof DMPolyline) {
				DMPolyline targetDmPolyline = (DMPolyline)dmElem;
				Rect2d m = new Rect2d();
				targetDmPolyline.getRectangle(m);
				ArrayList polygonList = new ArrayList();
				// A null result means no polygon boundary overlaps the polyline's rectangle, and
				// then the original object, not a clone, is added to the outside list.
				Rect2s[] rect2sArray = rectChecker.getRect2sByRectangle(m);
				if (rect2sArray != null) {
					// ポリゴンサイズの矩形内にある閉合ポリゴンを選定
					PolygonOutside[] polygonOutsideArray
						= new PolygonOutside[rect2sArray.length];
					for (int i = 0; i < rect2sArray.length; i++) {
						polygonOutsideArray[i] = (PolygonOutside)rect2sArray[i].getSource();
					}
					// 閉合ポリゴンと線形の内外の判定
					Polyline3d t = targetDmPolyline.createPolyline3d();
					t.removeSamePoint();
					t.removeOverlapSegment();
					t.removeSelfLoop(0, true);
					
					ArrayList polyline3d_1Inside = new ArrayList();
					ArrayList polyline3d_1On = new ArrayList();
					ArrayList polyline3d_1Outside = new ArrayList();
					// Only the polygons found through the rectangle lookup are passed to the
					// inside/on/outside split.
					PolygonOutsideUtil.getInsideOnOutside0(polygonOutsideArray
							, t, polyline3d_1Inside, polyline3d_1On, polyline3d_1Outside
							, checkInfo);
					// One polyline can add pieces to all three lists, for example a line that
					// crosses a polygon edge.
					processPolyline3d(targetDmPolyline, polyline3d_1Inside, dmElemInside);
					processPolyline3d(targetDmPolyline, polyline3d_1On, dmElemOn);
					processPolyline3d(targetDmPolyline, polyline3d_1Outside, dmElemOutside);

				} else {
					dmElemOutside.add(targetDmPolyline);
				}
			} else if (dmElem instanceof DMTuple) {
				DMTuple targetDmTuple = (DMTuple)dmElem;
				double x = targetDmTuple.getCoordX();
				double y = targetDmTuple.getCoordY();
				DMTuple t = (DMTuple) targetDmTuple.clone();
				// The edge test runs first, so a point on any polygon edge goes to the on-edge
				// list even if it also lies inside another polygon. A clone of the point is added,
				// not the original.
				if (checkSegmentTile.isOnSegment(x, y, null) == true) {
					dmElemOn.add(t);
				} else {
					// A non-null result means at least one polygon contains the point.
					PolygonOutside[] p = polygonChecker.getPolygonByPoint(x, y, false);
	    			if (p != null) {
	    				dmElemInside.add(t);
	    			} else {
	    				dmElemOutside.add(t);
	    			}
				}
			} else {
				// Any other element type is logged and left out of all three lists.
				ErrorLog.println("DMInsideOnOutside::processDmElem unknown dmElem");
			}
	}
	/**
	 * 判定結果の線形ごとに元のDMPolylineを複製して結果リストへ追加する。長さが極小の線形は除外する。
	 */
	private static void processPolyline3d(DMPolyline targetDmPolyline
			, ArrayList source, ArrayList dest) {
		// An empty piece list adds nothing.
		if (source.isEmpty() == true) {
			return;
		}
		DMData dmData = targetDmPolyline.getDmData();
		// The coordinate unit in meters is passed to roundMapPlace for each piece.
		double coodUnitM = dmData.getCoordUnitMeter();
		Polyline3d[] sourceArray = Polyline3dUtil.systemArraycopy(source);
		for (int i = 0; i < sourceArray.length; i++) {
			// Each piece is cloned, so rounding does not change the list filled by the classifier.
			Polyline3d t = (Polyline3d) sourceArray[i].clone();
			t.roundMapPlace(coodUnitM, 0.001);
			t.removeSamePoint();
			double length2D = t.getLength2D();
			// Pieces shorter than 0.00001 in 2D after rounding are dropped; for example, a piece
			// that collapses to a single point has length 0 and is skipped.
			if (length2D < 0.00001) {
				Chk.wrt("DMInsideOnOutside::processPolyline3d length2D = "
						+ length2D);
				continue;
			}
			// The clone keeps the source polyline's other attributes, and only its geometry is
			// replaced by the piece.
			DMPolyline t2 = (DMPolyline)targetDmPolyline.clone();
			t2.setPolyline(t);
			dest.add(t2);
		}
	}
}
