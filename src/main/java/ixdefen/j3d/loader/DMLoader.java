/*
 * Fills a DMScene from a DMData. load creates the scene with the map level and the 2D elevation,
 * adds the boundary box, and then hands off to setData. setData registers non-deleted lines,
 * points, directions, arcs and annotations in a fixed order and finishes with updateDraw. Each
 * registered element receives the LinesProxy or SymbolProxy returned by the scene and a reference
 * back to the scene. At the end of load, the DMData itself is linked to the scene.
 */
package ixdefen.j3d.loader;

import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.j3d.node.SymbolProxy;

import org.jogamp.vecmath.Vector3d;

/**
 * DMData から DMScene を作る
 */
public class DMLoader {

	/** 3D表示：すべて表示する */
	public static final int SHOW3D_ALL = 0;
	/** 3D表示：等高線の注記以外を表示 */
	public static final int SHOW3D_NO_CONTOUR_ANNOTATION = 1;
	/** 3D表示：地物は表示しない */
	public static final int SHOW3D_NONE = 3;

	/**
	 * 読み込み
	 * @param dmData DMデータ
	 * @param offset 座標原点
	 * @param elevation2D 2D要素の標高
	 * @param show3dOption 3D表示（0:すべて 1:等高線の注記以外 2:グリッド以外 3:地物なし）
	 * @param isOptionKeyLoad オプションキーによる読み込み（1次元の要素も表示する）
	 * @return シーン
	 */
	public DMScene load(DMData dmData, Vector3d offset, double elevation2D,
			int show3dOption, boolean isOptionKeyLoad) {
		DMScene dmScene = new DMScene(dmData.getMapLevel(), elevation2D);
		Rect3d rect3d = dmData.getBoundingBox();
		Rect2d rect2d = dmData.getSheetRect();
		// The box is added only when both the 3D bounding box and the sheet rectangle exist.
		if (rect3d != null && rect2d != null) {
			dmScene.addBoundaryBox(rect3d, rect2d, offset);
		}
		setData(dmData, dmScene, offset, elevation2D, show3dOption);
		// Unless loaded with the option key, attachBranch1d(false) is called after all elements,
		// 1-dimensional ones included, are already registered.
		if (!isOptionKeyLoad) {
			dmScene.attachBranch1d(false);
		}
		dmData.setDmScene(dmScene);
		return dmScene;
	}

	/**
	 * 要素をシーンに登録する。
	 * @param dmData DMデータ
	 * @param dmScene シーン
	 * @param offset 座標原点
	 * @param elevation2D 2D要素の標高
	 * @param show3dOption 3D表示（0:すべて 1:等高線の注記以外 2:グリッド以外 3:地物なし）
	 */
	public static void setData(DMData dmData, DMScene dmScene, Vector3d offset,
			double elevation2D, int show3dOption) {
		// The 2D elevation is set first, even for SHOW3D_NONE, which registers nothing but still
		// calls updateDraw with the offset.
		dmScene.setElevation2D(elevation2D);
		if (show3dOption == SHOW3D_NONE) {
			dmScene.updateDraw(offset);
			return;
		}
		DMColorTable colorTable = dmData.getDmColorTable();

		// 線（3D・2D・1D）
		setPolyline(dmData.getPolyline3dList(), dmScene, offset, 3);
		// The last argument sets the dimension from the list the element came from, not from the
		// element itself.
		setPolyline(dmData.getPolyline2dList(), dmScene, offset, 2);
		setPolyline(dmData.getPolyline1dList(), dmScene, offset, 1);

		// 点と方向（記号と位置の点）
		setTuple(dmData.getPoint3dList(), dmScene, offset, 3, colorTable);
		setTuple(dmData.getPoint2dList(), dmScene, offset, 2, colorTable);
		setTuple(dmData.getPoint1dList(), dmScene, offset, 1, colorTable);
		setTuple(dmData.getDirection3dList(), dmScene, offset, 3, colorTable);
		// 2D directions are taken from the full direction list, keeping only those where is3D() is
		// false. The 3D and 1D directions have lists of their own.
		ArrayList direction2d = new ArrayList();
		for (Object object : dmData.getDirectionList()) {
			if (!((DMDirection) object).is3D()) {
				direction2d.add(object);
			}
		}
		setTuple(direction2d, dmScene, offset, 2, colorTable);
		setTuple(dmData.getDirection1dList(), dmScene, offset, 1, colorTable);

		// 円・円弧
		for (Object object : dmData.getArcList()) {
			DMArc dmArc = (DMArc) object;
			if (dmArc.isDeleted()) {
				continue;
			}
			// Arcs are drawn as their approximating polyline. Their dimension is 3 or 2 by is3D,
			// they are dashed when the hidden kind is nonzero, and the proxy is stored through
			// setLinesProxyArc.
			Polyline3d polyline3d = dmArc.getApproxPolyline();
			LinesProxy linesProxy = dmScene.addPolyline(polyline3d.size(), polyline3d.getX(),
					polyline3d.getY(), polyline3d.getZ(), dmArc.getUpShift(), dmArc.getClassCode(),
					dmArc.is3D() ? 3 : 2, dmArc.getHiddenKind() != 0, colorTable, offset);
			dmArc.setLinesProxyArc(linesProxy);
			dmArc.setDmScene(dmScene);
		}

		// 注記
		dmScene.addAnnotation(selectAnnotation(dmData.getAnnotation2dList(), show3dOption),
				DMScene.TYPE_2D_ANNOTATION, colorTable, offset);
		// Both annotation sets pass through selectAnnotation, so under
		// SHOW3D_NO_CONTOUR_ANNOTATION contour annotations are left out of the 2D and 1D sets
		// alike.
		dmScene.addAnnotation(selectAnnotation(dmData.getAnnotation1dList(), show3dOption),
				DMScene.TYPE_1D_ANNOTATION, colorTable, offset);

		// updateDraw runs once, after all registration.
		dmScene.updateDraw(offset);
	}

	/**
	 * 線を登録する（削除済みは除く）。
	 */
	private static void setPolyline(ArrayList list, DMScene dmScene, Vector3d offset, int dimension) {
		// Deleted lines are skipped, and the rest go through DMSceneUtil with the dimension of
		// their list.
		for (Object object : list) {
			DMPolyline dmPolyline = (DMPolyline) object;
			if (!dmPolyline.isDeleted()) {
				DMSceneUtil.addPolyline(dmPolyline, dmScene, offset, dimension);
			}
		}
	}

	/**
	 * 点・方向の位置の点と記号を登録する（削除済みは除く）。
	 */
	private static void setTuple(ArrayList list, DMScene dmScene, Vector3d offset, int dimension,
			DMColorTable colorTable) {
		for (Object object : list) {
			DMTuple dmTuple = (DMTuple) object;
			if (dmTuple.isDeleted()) {
				continue;
			}
			// The position is registered as a point, and its proxy is stored on the tuple before
			// any symbol is considered.
			LinesProxy linesProxy = dmScene.addPoint(dmTuple.getCoordX(), dmTuple.getCoordY(),
					dmTuple.getCoordZ(), dmTuple.getUpShift(), dmTuple.getClassCode(), dimension,
					colorTable, offset);
			dmTuple.setLinesProxy(linesProxy);
			dmTuple.setDmScene(dmScene);
			// Only DMPoint and DMDirection supply symbol polylines. Any other tuple, or a null
			// symbol, gets only the position point.
			Polyline3d[] symbol = null;
			if (dmTuple instanceof DMPoint) {
				symbol = ((DMPoint) dmTuple).getSymbolPolyline3D();
			} else if (dmTuple instanceof DMDirection) {
				symbol = ((DMDirection) dmTuple).getSymbolPolylines(true);
			}
			if (symbol != null) {
				SymbolProxy symbolProxy = dmScene.addSymbol(symbol, dmTuple.getClassCode(),
						dimension, colorTable);
				// A non-null symbol means the tuple is a DMPoint or a DMDirection, so the cast in
				// the else branch holds.
				if (dmTuple instanceof DMPoint) {
					((DMPoint) dmTuple).setSymbolProxy(symbolProxy);
				} else {
					((DMDirection) dmTuple).setSymbolProxy(symbolProxy);
				}
			}
		}
	}

	/**
	 * 表示する注記を選ぶ（削除済みと、指定により等高線の注記を除く）。
	 */
	private static ArrayList selectAnnotation(ArrayList list, int show3dOption) {
		// The list is sized to the input, which is the upper bound after filtering.
		ArrayList result = new ArrayList(list.size());
		for (Object object : list) {
			DMAnnotation annotation = (DMAnnotation) object;
			if (annotation.isDeleted()) {
				continue;
			}
			if (show3dOption == SHOW3D_NO_CONTOUR_ANNOTATION && DMInfo.isContour(annotation.getClassCode())) {
				continue;
			}
			result.add(annotation);
		}
		return result;
	}
}
