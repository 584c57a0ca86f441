/*
 * Computes section lines along the segment between two points through each TIN group and through
 * the LOD/GC5 data. The lines are kept per layer for 2D drawing and added as line strips to the
 * matching 3D shape. They arrive through the PolylineProcessable callback, so updateSectionProcess
 * sets currentLayer before each source is processed. addPolyline then files whatever arrives under
 * that layer.
 */
package ixdefen.main;

import java.awt.Graphics2D;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;

import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * マーク点と選択点の間の断面線を、TINのグループごと（とLOD・GC5）に求めて3D・2Dに表示する。
 * グループ n の断面線は PickProcess の断面の層 n（色も層ごと）に置く。
 */
class TINSectionProcess implements PolylineProcessable {

	/** TINのグループの数（層 SECTION_LAYER_OBJECT_0〜2 に対応） */
	private static final int GROUP_COUNT = PickProcess.SECTION_LAYER_OBJECT_SIZE;

	private final Shape3D[] shape3dSection;
	private final AppMediator appMediator;

	/** 層ごとの断面線 */
	private final ArrayList<ArrayList<Polyline3d>> sectionLists = new ArrayList<>();

	/** addPolyline で受け取った断面線を置く層 */
	private int currentLayer;

	/**
	 * @param shape3dSection 断面線を表示する層（PickProcess が作ったもの）
	 * @param appMediator    調停者
	 */
	TINSectionProcess(Shape3D[] shape3dSection, AppMediator appMediator) {
		this.shape3dSection = shape3dSection;
		this.appMediator = appMediator;
		// One list per group, so a layer number is also a list index in addPolyline and draw2D.
		for (int i = 0; i < GROUP_COUNT; i++) {
			sectionLists.add(new ArrayList<>());
		}
	}

	/**
	 * 2点の間の断面線を求め直して表示する
	 */
	void updateSectionProcess(Point3d point3d0, Point3d point3d1) {
		// Old lines are cleared first, so repeated calls replace the section rather than add to
		// it.
		clearSection();
		double[] xpoints = {point3d0.x, point3d1.x};
		double[] ypoints = {point3d0.y, point3d1.y};
		for (int group = 0; group < GROUP_COUNT; group++) {
			if (!appMediator.hasMapTin(group)) {
				continue;
			}
			TriPointTile triPointTile = appMediator.getTriPointTile(group);
			if (triPointTile == null) {
				continue;
			}
			// Must be set before processing, because processTo3DMulti delivers its lines through
			// addPolyline, which reads this field. The destination is reset afterwards so the tile
			// no longer calls back here.
			currentLayer = group;
			triPointTile.set3DPolylineDestination(this);
			triPointTile.processTo3DMulti(2, xpoints, ypoints, null);
			triPointTile.set3DPolylineDestination(null);
		}
		// LOD・GC5 の断面は最初の層に置く
		currentLayer = PickProcess.SECTION_LAYER_OBJECT_0;
		appMediator.getLodSection(2, xpoints, ypoints, this);
	}

	/**
	 * 断面線を受け取り、今の層に加えて3Dに表示する
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		// Stored before the 3D checks, so a line still appears in the 2D drawing when there is no
		// 3D shape or it has fewer than two points.
		sectionLists.get(currentLayer).add(polyline3d);
		int pointCount = polyline3d.size();
		if (shape3dSection == null || shape3dSection[currentLayer] == null || pointCount < 2) {
			return;
		}
		// 3Dは基準点からの相対座標
		Vector3d offset = appMediator.getOffsetVector();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		// Coordinates are interleaved as x, y, z. For example, a point at (1000.5, 2000.0, 50.0)
		// with offset (1000, 2000, 0) becomes (0.5, 0.0, 50.0).
		double[] coord = new double[pointCount * 3];
		for (int i = 0; i < pointCount; i++) {
			coord[i * 3] = x[i] - offset.x;
			coord[i * 3 + 1] = y[i] - offset.y;
			coord[i * 3 + 2] = z[i] - offset.z;
		}
		LineStripArray lineStripArray = new LineStripArray(pointCount, LineStripArray.COORDINATES,
				new int[] {pointCount});
		lineStripArray.setCoordinates(0, coord);
		shape3dSection[currentLayer].addGeometry(lineStripArray);
	}

	/**
	 * 断面線を2Dに描く（層の色で）
	 */
	void draw2D(Rect2d rect2d, double[][] matrix, Graphics2D g) {
		for (int layer = 0; layer < GROUP_COUNT; layer++) {
			g.setColor(PickProcess.COLOR_SECTION[layer]);
			for (Polyline3d polyline3d : sectionLists.get(layer)) {
				DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), matrix, g);
			}
		}
	}

	/**
	 * 断面線を捨て、3Dの表示も消す
	 */
	void clearSection() {
		for (ArrayList<Polyline3d> list : sectionLists) {
			list.clear();
		}
		removeAllGeometries();
	}

	/**
	 * 3Dの断面線の表示だけを消す
	 */
	void removeAllGeometries() {
		if (shape3dSection == null) {
			return;
		}
		for (int layer = 0; layer < GROUP_COUNT; layer++) {
			if (shape3dSection[layer] != null) {
				shape3dSection[layer].removeAllGeometries();
			}
		}
	}
}
