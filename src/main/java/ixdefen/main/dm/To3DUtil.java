/*
 * Helpers that make DM polylines 3D. createContourIntersect sizes a ContourIntersect from the TIN
 * or the DM extent and loads it with matching 3D polylines from every DM file.
 * processDmPolylineContour passes one polyline through that intersect, then fills undefined
 * elevations in a fixed order: TIN ends, linear interpolation, TIN leftovers, then slope
 * extension. It then stores the result back into the polyline. moveToNearest snaps a vertex to the
 * nearest point on another polyline, moving either that vertex alone or the whole polyline. State
 * is saved for undo first.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.DataTo3DInfo;

import org.jogamp.vecmath.Point3d;

/**
 * ＤＭデータを処理して3Dにするツール (DXFTo3DUtil の DM 版)
 */
public class To3DUtil {

	/**
	 * タイルあたりの等高線分数
	 */
	private static final int SEGMENT_PER_TILE = 10;

	/**
	 * 等高線の交差判定用オブジェクトを生成する
	 * @param classCodes 交差判定に使う3次元の面・線の分類コード (添字が分類コード、null ならすべて)
	 * @param region この範囲と交差する線だけを使う (null ならすべて)
	 * @param tinPointTile TIN(nullの場合はDMの範囲から生成)
	 * @param withOnFrame 図郭線に沿う線も使う場合はtrue
	 * @param ignore99 図形区分99を使わない場合はtrue
	 * @param ignoreHidden 間断区分が0でない線を使わない場合はtrue
	 * @param appMediator アプリメディエータ
	 * @return 等高線の交差判定用オブジェクト
	 */
	public static ContourIntersect createContourIntersect(boolean[] classCodes, Rect2d region, TriPointTile tinPointTile,
			boolean withOnFrame, boolean ignore99, boolean ignoreHidden, AppMediator appMediator) {
		// Convenience overload that takes the DM files from the mediator.
		return createContourIntersect(classCodes, region, tinPointTile, withOnFrame, ignore99, ignoreHidden,
				appMediator.getDmDataArray());
	}

	/**
	 * 等高線の交差判定用オブジェクトを生成する
	 * @param dmDataArray DMデータ (null 可)
	 * @see #createContourIntersect(boolean[], Rect2d, TriPointTile, boolean, boolean, boolean, AppMediator)
	 */
	static ContourIntersect createContourIntersect(boolean[] classCodes, Rect2d region, TriPointTile tinPointTile,
			boolean withOnFrame, boolean ignore99, boolean ignoreHidden, DMData[] dmDataArray) {
		Rect2d rect2d;
		int vertexCount;
		// TINがあればTINの範囲と点数、なければ読み込んだDMの範囲と点数
		if (tinPointTile != null) {
			rect2d = tinPointTile.getWholeRect2d();
			vertexCount = tinPointTile.size() / 2;
		} else {
			rect2d = new Rect2d();
			vertexCount = 0;
			if (dmDataArray != null) {
				for (int i = 0; i < dmDataArray.length; i++) {
					// The extent is grown by both the sheet rectangle and the bounding box, so it
					// covers the sheet frame and any data outside it.
					rect2d.expand(dmDataArray[i].getSheetRect());
					rect2d.expand(dmDataArray[i].getBoundingBox());
					vertexCount += dmDataArray[i].getVertexCount(false);
				}
			}
		}
		ContourIntersect contourIntersect = new ContourIntersect(rect2d, vertexCount, SEGMENT_PER_TILE, false);
		if (dmDataArray != null) {
			for (int i = 0; i < dmDataArray.length; i++) {
				// Each file sends only the 3D polylines that pass the class-code, frame,
				// figure-kind-99, hidden-line and region filters.
				dmDataArray[i].send3DPolylineToProcessor(contourIntersect, classCodes, withOnFrame, ignore99, ignoreHidden, region);
			}
		}
		return contourIntersect;
	}

	/**
	 * DMの面・線の頂点データを等高線との交点で3次元化する
	 * @param dmPolyline DMの面・線
	 * @param info 補間の設定 (DataTo3DInfo のビット: INTERPOLATE_LINEAR, INTERPOLATE_ON_TIN, OUTERPOLATE_ON_TIN,
	 *            OUTERPOLATE_SAME_SLOPE, OUTERPOLATE_NONE)
	 * @param contourIntersect 等高線交差計算オブジェクト
	 * @param tinPointTile TINのタイルテーブル (null 可)
	 * @param geoStateEdit 編集状態
	 * @param listUndo undo用リスト (null 可)
	 * @param is3D trueの場合は3D化の設定を行わない
	 */
	public static void processDmPolylineContour(DMPolyline dmPolyline, DMTo3DInfo info, ContourIntersect contourIntersect,
			TriPointTile tinPointTile, GeoStateEdit geoStateEdit, ArrayList listUndo, boolean is3D) {
		Point3d pointTmp = new Point3d();
		int size = dmPolyline.getCount();
		// A polyline with 0 or 1 vertices cannot cross anything and is left untouched.
		if (size < 2) {
			return;
		}
		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		double[] z = dmPolyline.getZ();
		// 外側の頂点は、外挿しない指定でなければ最も近い交点の標高にする
		boolean isFillByUndefEdge = !info.getOption(DataTo3DInfo.OUTERPOLATE_NONE);
		Polyline3d polyline3d = contourIntersect.processTo3D(size, x, y, z, dmPolyline, isFillByUndefEdge, geoStateEdit, listUndo);
		// A null result is logged and the polyline is left unchanged, so its caller still sees the
		// original geometry.
		if (polyline3d == null) {
			Chk.wrt("To3DUtil::processDmPolylineContour null polyline3d");
			return;
		}
		// 端はTINの標高 (交点の補間より先)
		if (tinPointTile != null && info.getOption(DataTo3DInfo.OUTERPOLATE_ON_TIN)) {
			// A false return is only logged, and the steps after it still run.
			if (!tinPointTile.updateUndefElevation(polyline3d, true, pointTmp)) {
				Chk.wrt("To3DUtil::processDmPolylineContour out of TIN");
			}
		}
		// 元の頂点の標高を写し、前後の標高で比例配分
		if (info.getOption(DataTo3DInfo.INTERPOLATE_LINEAR)) {
			polyline3d.updateUndefElevation(size, x, y, z, true, false);
		}
		// 残りはTINの標高
		if (tinPointTile != null && info.getOption(DataTo3DInfo.INTERPOLATE_ON_TIN)) {
			if (!tinPointTile.updateUndefElevation(polyline3d, false, pointTmp)) {
				Chk.wrt("To3DUtil::processDmPolylineContour out of TIN");
			}
		}
		// Slope extension runs last, so it extends from the elevations that all the earlier steps
		// have already filled.
		if (info.getOption(DataTo3DInfo.OUTERPOLATE_SAME_SLOPE)) {
			polyline3d.setTermSameSlope();
		}
		// The result is stored even if some elevations are still undefined. Callers such as
		// To3DBatchAction.to3D check isUndefElevation afterwards.
		dmPolyline.setPolyline(polyline3d);
		if (!is3D) {
			dmPolyline.setTo3D();
		}
	}

	/**
	 * 面・線の頂点を、他の面・線の上で最も近い位置へ移動する。標高は移動先の線分で補間する
	 * @param dmPolyline 移動する頂点の面・線
	 * @param index 移動する頂点の番号
	 * @param shiftAndAdjust trueなら面・線全体を平行移動して頂点を合わせる、falseならその頂点だけを移動する
	 * @param geoStateEdit 編集状態 (移動前の状態を保存する)
	 * @param appMediator アプリメディエータ
	 * @return 移動した場合true (移動先となる面・線がない場合false)
	 */
	public static boolean moveToNearest(DMPolyline dmPolyline, int index, boolean shiftAndAdjust, GeoStateEdit geoStateEdit,
			AppMediator appMediator) {
		return moveToNearest(dmPolyline, index, shiftAndAdjust, geoStateEdit, appMediator.getDmDataArray());
	}

	/**
	 * 面・線の頂点を、他の面・線の上で最も近い位置へ移動する
	 * @param dmDataArray 移動先を探すDMデータ (null 可)
	 * @see #moveToNearest(DMPolyline, int, boolean, GeoStateEdit, AppMediator)
	 */
	static boolean moveToNearest(DMPolyline dmPolyline, int index, boolean shiftAndAdjust, GeoStateEdit geoStateEdit,
			DMData[] dmDataArray) {
		int count = dmPolyline.getCount();
		// An index outside 0 to count-1 returns false before anything is read or changed.
		if (index < 0 || index >= count) {
			return false;
		}
		double px = dmPolyline.getX()[index];
		double py = dmPolyline.getY()[index];
		if (dmDataArray == null) {
			return false;
		}
		// Squared distances are compared, which gives the same ordering as true distances without
		// a square root.
		double best = Double.POSITIVE_INFINITY;
		Point3d nearest = null;
		for (int i = 0; i < dmDataArray.length; i++) {
			ArrayList list = dmDataArray[i].getPolylineList();
			for (int j = 0; j < list.size(); j++) {
				DMPolyline other = (DMPolyline) list.get(j);
				if (other == dmPolyline || other.isDeleted() || other.getCount() < 2) {
					continue;
				}
				// The nearest point is returned in Geom3d's static intersection fields, so they
				// must be read before the next call overwrites them.
				Geom3d.getNearestPoint(px, py, other.getCount(), other.getX(), other.getY(), other.getZ());
				double dx = Geom3d.intersectionX - px;
				double dy = Geom3d.intersectionY - py;
				double d2 = dx * dx + dy * dy;
				if (d2 < best) {
					best = d2;
					// A new Point3d is made because the static fields change on every later call.
					nearest = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
				}
			}
		}
		if (nearest == null) {
			return false;
		}
		// State is saved only after a target has been found, so a false return leaves no undo
		// step.
		dmPolyline.storeState(geoStateEdit.getPreState());
		// Example: vertex (10,20) with nearest point (12,19) gives dx=2, dy=-1. Every vertex
		// shifts by that amount, but only the moved vertex takes the nearest point's z, and the
		// others keep their own.
		if (shiftAndAdjust) {
			double dx = nearest.x - px;
			double dy = nearest.y - py;
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			for (int k = 0; k < count; k++) {
				dmPolyline.setXYZ(k, x[k] + dx, y[k] + dy, (k == index) ? nearest.z : z[k]);
			}
		} else {
			dmPolyline.setXYZ(index, nearest);
		}
		return true;
	}
}
