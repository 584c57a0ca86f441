/*
 * Builds a triangulated surface (TIN) from the boundaries of the open cadastral fields that carry
 * elevation, then replaces the existing TIN with only the triangles that lie inside those fields.
 * processDialog runs first and stops the action when no qualifying field exists or the user
 * declines the confirmation. process00 then collects the same boundaries again and hands them to
 * createFieldTin. Only when a tile comes back does it delete the old TIN and add the new tile to
 * the scene. createFieldTin triangulates every boundary vertex with the boundaries kept as
 * triangle sides, then keeps each triangle whose centroid falls inside at least one boundary.
 */
package ixdefen.main.lf2;

import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * TIN作成 筆・長狭物図形内。<br>
 * 開いている地籍フォーマット2000の、標高のある筆・長狭物図形の境界を辺にしてTINを作り、
 * どれかの図形の内側の三角ポリゴンだけを残す。
 */
public class LF2CreateFieldTinAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** タイル1つ当たりのポリゴン数 */
	private static final int POLYGON_PER_TILE = 1000;

	public LF2CreateFieldTinAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		// collectFields is used here only to test for emptiness. process00 builds the list again,
		// so both steps read the data as it is at that moment.
		if (collectFields(appMediator.getLf2DataArray()).length == 0) {
			OkHelpDialog.showDialog(menuName, "標高のある筆・長狭物図形がありません", "LF2CreateFieldTinAction", appMediator.getLandFrame());
			return false;
		}
		if (!appMediator.showConfirmDialog(menuName, "筆・長狭物図形の内側にTINを作成します。既存のTINは削除します")) {
			return false;
		}
		appMediator.messageToStatusbar(null);
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		Polyline3d[] fields = collectFields(appMediator.getLf2DataArray());
		landReport.report(Reportable.REPORT, "標高のある筆・長狭物図形の数: " + Fmt.insertComma(fields.length));
		TriPointTile tile = createFieldTin(fields, landReport);
		// A null tile means createFieldTin has already written a warning. Returning before
		// deleteTIN leaves the existing TIN in place when nothing could be built.
		if (tile == null) {
			return true;
		}
		// The old TIN is removed only after the new tile exists, and before the new tile is added
		// to the scene graph.
		appMediator.deleteTIN(0, null, 1);
		DXFTinCreateAction.addSceneGraph(tile, appMediator);
		appMediator.showReportLastRow();
		return true;
	}

	/** 削除されていない、標高のある筆・長狭物図形の境界 */
	private static Polyline3d[] collectFields(LF2Data[] lf2DataArray) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		for (int i = 0; lf2DataArray != null && i < lf2DataArray.length; i++) {
			LF2Field[] fields = lf2DataArray[i].getFieldArray();
			for (int j = 0; fields != null && j < fields.length; j++) {
				// A field qualifies only when it is not deleted, is 3D and has at least three
				// vertices, the minimum that can enclose an area. Null arrays and null entries are
				// skipped, so missing data yields an empty array instead of an exception.
				if (fields[j] != null && !fields[j].isDeleted() && fields[j].is3D() && fields[j].getCount() >= 3) {
					list.add(fields[j].getPolyline3d());
				}
			}
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * 図形の境界を辺にしたTINから、どれかの図形の内側（重心が内側）の三角ポリゴンを残す
	 * @return 三角ポリゴンのタイル、作れなければ報告してnull
	 */
	static TriPointTile createFieldTin(Polyline3d[] fields, Reportable reportable) {
		Rect2d rect2d = new Rect2d();
		int pointCount = 0;
		for (int i = 0; i < fields.length; i++) {
			// The bounding rectangle grows over every vertex of every field, and the vertex count
			// is summed. Both values size the triangulator and the tile.
			rect2d.expand(fields[i].size(), fields[i].getX(), fields[i].getY());
			pointCount += fields[i].size();
		}
		// collectFields already gives at least three vertices per field, so in practice this fires
		// only for an empty array, where pointCount is 0.
		if (pointCount < 3) {
			reportable.report(Reportable.WARNING, "3次元の点の数が" + pointCount + "なので、TINを作成する事ができません");
			return null;
		}
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(TINCreateInfo.OPT_SEGMENT_TO_SIDE, true);
		TINCreator tinCreator = new TINCreator(rect2d, pointCount, tinCreateInfo);
		for (int i = 0; i < fields.length; i++) {
			tinCreator.addPolyline(fields[i], fields[i]);
		}
		// setUp runs after all polylines are added and before createTIN, which fills tileAll.
		tinCreator.setUp();
		// Capacity is twice the vertex count, because a planar triangulation of n points has fewer
		// than 2n triangles.
		TriPointTile tileAll = new TriPointTile(rect2d, pointCount * 2, POLYGON_PER_TILE);
		// On failure, isCanceled picks between the cancel message and the failure message, and
		// nothing is returned.
		if (!tinCreator.createTIN(tileAll)) {
			reportable.report(Reportable.WARNING, tinCreator.isCanceled() ? "TIN作成がキャンセルされました" : "TIN作成に失敗しました");
			return null;
		}
		// delete is called once the triangles are in tileAll, and endAdd finishes the tile before
		// getTriPointArray reads it back.
		tinCreator.delete();
		tileAll.endAdd();
		TriPoint[] triPoints = tileAll.getTriPointArray();
		ArrayList<TriPoint> inside = new ArrayList<TriPoint>(triPoints == null ? 0 : triPoints.length);
		for (int i = 0; triPoints != null && i < triPoints.length; i++) {
			TriPoint t = triPoints[i];
			// Centroid example: apexes (0,0), (3,0) and (0,3) give (1,1), which is then tested
			// against each field in turn.
			double cx = (t.apex0.x + t.apex1.x + t.apex2.x) / 3.0;
			double cy = (t.apex0.y + t.apex1.y + t.apex2.y) / 3.0;
			for (int j = 0; j < fields.length; j++) {
				if (Geom2d.isInsideCross(cx, cy, fields[j].size(), fields[j].getX(), fields[j].getY(), false)) {
					// The break adds a triangle only once, even when overlapping fields both
					// contain its centroid.
					inside.add(t);
					break;
				}
			}
		}
		if (inside.isEmpty()) {
			reportable.report(Reportable.WARNING, "筆・長狭物図形の内側に三角ポリゴンがありません");
			return null;
		}
		reportable.report(Reportable.REPORT, "三角ポリゴンの数: " + Fmt.insertComma(triPoints.length)
				+ " -> 図形の内側 " + Fmt.insertComma(inside.size()));
		// The kept triangles go into a fresh tile, which must also be finished with endAdd before
		// it is returned.
		TriPointTile tile = TriPointTileUtil.createTriPointTile(inside.toArray(new TriPoint[inside.size()]));
		tile.endAdd();
		return tile;
	}
}
