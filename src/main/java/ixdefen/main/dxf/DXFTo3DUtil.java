/*
 * Helpers that turn 2D DXF polylines into 3D. createContourIntersect builds a contour intersection
 * object over an extent taken from a TIN tile table or, without one, from the whole loaded DXF
 * data, and feeds it the 3D polylines of the given labels from every loaded DXF.
 * processDxfPolylineContour uses such an object, which the caller prepares, to lift one polyline,
 * optionally filling undefined heights and applying TIN passes, before writing the result back.
 * processDxfPolylineTin lifts a polyline straight from the TIN.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * ＤＸＦデータを処理して3Dにするツール
 */
public class DXFTo3DUtil {

	/**
	 * タイルあたりの等高線分数
	 */
	private static final int SEGMENT_PER_TILE = 10;

	/**
	 * 等高線の交差判定用オブジェクトを生成する
	 * @param listLabel ラベル配列
	 * @param tinPointTile TIN(nullの場合は矩形範囲から生成)
	 * @param isIntersectInterpolationHorizontalVertical ＸＹ軸を格子状の補間主軸とする場合はtrue
	 * @param appMediator アプリメディエータ
	 * @return 等高線の交差判定用オブジェクト
	 */
	static ContourIntersect createContourIntersect(String[] listLabel, TriPointTile tinPointTile, boolean isIntersectInterpolationHorizontalVertical, AppMediator appMediator) {
		Rect2d rect2d;
		int vertexCount;
		if(tinPointTile != null) {
			rect2d = tinPointTile.getWholeRect2d();
			vertexCount = tinPointTile.size() / 2;
		} else {
			Rect3d rectangle3d = DXFDataProcess.getWholeRectangle(appMediator);
			rect2d = new Rect2d(rectangle3d.minX, rectangle3d.minY, rectangle3d.maxX, rectangle3d.maxY);
			vertexCount = DXFDataProcess.getVertexCount(appMediator);
		}
		ContourIntersect contourIntersect = new ContourIntersect(rect2d, vertexCount, SEGMENT_PER_TILE, isIntersectInterpolationHorizontalVertical);
		// With a null label list no polylines are sent, and the object carries only the extent;
		// the HashSet drops duplicate labels.
		if(listLabel != null) {
			HashSet<String> setLabel = new HashSet<String>(listLabel.length);
			for(int i = 0; i < listLabel.length; i++) {
				setLabel.add(listLabel[i]);
			}
			ArrayList<DXFMediator> dxfMediatorList = appMediator.getDxfMediatorList();
			int sizeDxf = dxfMediatorList.size();
			// Every DXF in the mediator list contributes its matching 3D polylines.
			for(int iDxf = 0; iDxf < sizeDxf; iDxf++) {
				dxfMediatorList.get(iDxf).getDxfData().send3DPolylineToProcessor(setLabel, contourIntersect);
			}
		}
		return contourIntersect;
	}

	/**
	 * DXFポリラインの頂点データを等高線処理する
	 * NOTE contourIntersctは呼び出し元で用意
	 * @param lwp DXFポリライン
	 * @param isFillUndef 未定義の標高を補間する場合はtrue
	 * @param isFillByUndefEdge 端点m_undefElevationの場合に線分のもっとも近い位置の粗の高さから補間する場合はtrue
	 * @param isMasked マスクされた交点位置はtrueを設定
	 * @param isFillUndefTrue trueを設定
	 * @param isTermSameSlope trueを設定
	 * @param isFilledTerm falseを設定
	 * @param contourIntersect 等高線交差計算オブジェクト
	 * @param tinPointTile TINのタイルテーブル
	 * @param geoStateEdit 編集状態
	 * @param listUndo undo用リスト
	 * @param is3D trueの場合は3D化の設定を行わない
	 */
	public static void processDxfPolylineContour(DXFPolyline lwp, boolean isFillUndef, boolean isFillByUndefEdge, boolean isMasked, boolean isFillUndefTrue,
			boolean isTermSameSlope, boolean isFilledTerm, ContourIntersect contourIntersect, TriPointTile tinPointTile, GeoStateEdit geoStateEdit, ArrayList listUndo, boolean is3D) {
		Point3d pointTmp = new Point3d();
		/* ポリラインの頂点数チェック */
		int size = lwp.getCount();
		// A polyline with fewer than 2 vertices is left unchanged.
		if(size < 2) {
			return;
		}
		double[] x = lwp.getX();
		double[] y = lwp.getY();
		double[] z = lwp.getZ();
		/* 2Dデータを等高線に沿って3D化 */
		Polyline3d polyline3d = contourIntersect.processTo3D(size, x, y, z, lwp, isFillByUndefEdge, geoStateEdit, listUndo);
		// On a null result the polyline keeps its original vertices, and the failure is only
		// logged.
		if(polyline3d == null) {
			Chk.wrt("DXFTo3DUtil::processDxfPolylineContour null polyline3d");
			return;
		}
		/* TINマスク */
		if(tinPointTile != null) {
			if(isFilledTerm) {
				if(!tinPointTile.updateUndefElevation(polyline3d, true, pointTmp)) {
					Chk.wrt("DXFTo3DUtil::processDxfPolylineContour out of TIN");
				}
			}
		}
		if(isFillUndefTrue) {
			int numUpdate = polyline3d.updateUndefElevation(size, x, y, z, true, true);
			if(numUpdate > 0) {
				Chk.wrt("DXFTo3DUtil::processDxfPolylineContour remain undef elevation...");
			}
		}
		/* TINマスク */
		if(tinPointTile != null) {
			if(isMasked) {
				if(!tinPointTile.updateUndefElevation(polyline3d, false, pointTmp)) {
					Chk.wrt("DXFTo3DUtil::processDxfPolylineContour out of TIN");
				}
			}
		}
		if(isFillUndef) {
			int numUpdate = polyline3d.updateUndefElevation(size, x, y, z, true, false);
			if(numUpdate > 0) {
				Chk.wrt("DXFTo3DUtil::processDxfPolylineContour remain undef elevation...");
			}
		}
		// Runs after all height filling, so it works on the final elevations.
		if(isTermSameSlope) {
			polyline3d.setTermSameSlope();
		}
		// Writing back happens only after every step above has succeeded; when is3D is true,
		// setTo3D is skipped.
		lwp.setPolyline(polyline3d);
		if(!is3D) {
			lwp.setTo3D();
		}
	}

	/**
	 * DXFポリラインの頂点データをTIN処理する
	 * @param lwp DXFデータ
	 * @param tinPointTile TINのタイルテーブル
	 */
	public static void processDxfPolylineTin(DXFPolyline lwp, TriPointTile tinPointTile) {
		int size = lwp.getCount();
		double[] x = lwp.getX();
		double[] y = lwp.getY();
		double[] z = lwp.getZ();
		/* 2DデータをTINに沿って3D化 */
		Polyline3d polyline3d = tinPointTile.processTo3DSingle(size, x, y, null);
		if(polyline3d == null) {
			Chk.wrt("DXFTo3DUtil::processDxfPolylineTin null polyline3d");
			return;
		}
		int numUpdate = polyline3d.updateUndefElevation(size, x, y, z, true, false);
		if(numUpdate > 0) {
			Chk.wrt("DXFTo3DUtil::processDxfPolylineTin remain undef elevation...");
		}
		// Unlike the contour variant, this rounds to map placement and always calls setTo3D.
		polyline3d.roundMapPlace();
		lwp.setPolyline(polyline3d);
		lwp.setTo3D();
	}
}
