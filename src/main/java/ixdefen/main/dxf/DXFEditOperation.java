/*
 * Static helpers for interactive editing of DXF polylines: they move or insert one vertex, then
 * propagate the change to other polylines across all loaded DXF data according to the mouse
 * event's modifier keys. Every polyline touched stores its state into the same undo edit before it
 * changes. With ALT, the new point is snapped onto any non-deleted polyline it lies on. With CTRL,
 * other polylines that share the old point or have it on a segment get that vertex moved or a new
 * vertex added, so connected lines follow. When both keys are held, ALT handling runs before CTRL.
 */
package ixdefen.main.dxf;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/** DXFを編集する（ポリライン編集） */
public class DXFEditOperation
{
	/** ポリラインの頂点を移動する
	 *  キーの状態に応じて、接続された点、線に新しい点を作る
	 */
	public static void movePoint(DXFPolyline dxfPolyline, int index_p, Point3d pointd, MouseEvent e_p, GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		// The position before the move is captured because CTRL propagation searches the other
		// polylines for these old coordinates.
		Point3d pointdPre = new Point3d();  // 移動前の点
		dxfPolyline.getPoint(index_p, pointdPre);

		dxfPolyline.storeState(geoStateEdit.getPreState());  // アンドゥー用に保存する
		
		// 閉じた線の始点または終点の場合、両方を一緒に動かす
		if (dxfPolyline.isClosed() && (index_p == 0 || index_p == dxfPolyline.getCount() - 1)) {
			// In a closed polyline the first and last vertices coincide, so both are set. For
			// example, with 5 vertices, dragging index 4 also sets index 0.
			dxfPolyline.setXYZ(0, pointd);
			dxfPolyline.setXYZ(dxfPolyline.getCount() - 1, pointd);
		}
		else {
			dxfPolyline.setXYZ(index_p, pointd);
		}

		// Moving onto a neighbouring vertex could leave a duplicate point, so duplicates are
		// removed after the edit.
		dxfPolyline.removeSamePoint();  // ポリラインの同一点を除く

		int modifiers = e_p.getModifiers();
		// The ALT and CTRL tests are independent, so both actions can run for one event.
		if ((modifiers & InputEvent.ALT_MASK) != 0) {  // 他の線上に点をスナップ
			samePointSnapped0(pointd, geoStateEdit, appMediator);
		}
		if ((modifiers & InputEvent.CTRL_MASK) != 0) {  // 接続された点、線に新しい点を作る
			samePointDuplicated0(pointdPre, pointd, dxfPolyline, geoStateEdit, appMediator);
		}
	}

	
	/** ポリラインの点を挿入する
	 *  clickPoint: さがしたい端点。
	 *  insertPoint: 挿入したい点。
	 *  e_p:マウスイベント（ALTかCTRLが押されているか否か）
	 *  キーの状態に応じて、接続された点、線に新しい点を作る
	 */
	public static void insertPoint(DXFPolyline dxfPolyline, int index_p, Point3d clickPoint,
		Point3d insertPoint, MouseEvent e_p, GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		dxfPolyline.storeState(geoStateEdit.getPreState());  // アンドゥーのための記録

		// The point is inserted at index_p in this polyline; its undo state was stored just above,
		// before the insert.
		dxfPolyline.addPoint(index_p, insertPoint);
		dxfPolyline.removeSamePoint();  // ポリライン特有の同一点の処理

		int modifiers = e_p.getModifiers();
		if ((modifiers & InputEvent.ALT_MASK) != 0) {  // 他の線上に点をスナップ
			samePointSnapped0(insertPoint, geoStateEdit, appMediator);
		}
		if ((e_p.getModifiers() & InputEvent.CTRL_MASK) != 0) {  // 接続された点、線に新しい点を作る
			// The click point, not the inserted point, is what other polylines are searched for.
			samePointDuplicated0(clickPoint, insertPoint, dxfPolyline, geoStateEdit, appMediator);
		}
	}


	
	


	/**
	 * 接続された点、線に新しい点を作る
	 *   pointd_p        元の点
	 *   pointd_new_p    新しい点
	 */
	private static void samePointDuplicated0(Point3d pointd_p, Point3d pointd_new_p, DXFPolyline dxfPolyline,
		GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		// DXFデータを処理する
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null) {
			return;
		}
		
		for (int i = 0; i < dxfDataArray.length; i++) {
			samePointDuplicated1(pointd_p, pointd_new_p, dxfPolyline, dxfDataArray[i], geoStateEdit);
		}
	}


	
	/**
	 * 接続された点、線に新しい点を作る
	 */
	private static void samePointDuplicated1(Point3d pointd_p, Point3d pointd_new_p, DXFPolyline dxfPolyline,
		DXFData dxfData, GeoStateEdit geoStateEdit)
	{
		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		if (dxfPolylineArray == null) {
			return;
		}

		for (int i = 0; i < dxfPolylineArray.length; i++) {
			if (dxfPolylineArray[i].isDeleted()) {
				continue;
			}
			// The edited polyline is skipped by identity, because it has already been changed.
			if (dxfPolylineArray[i] == dxfPolyline) {  // このポリラインの場合、除外
				continue;
			}
			
			// 同一座標の点があるか
			int index = dxfPolylineArray[i].hasSamePoint(pointd_p.x, pointd_p.y);
			// Matching uses x and y only; Z is not passed to the search.
			if (index >= 0) {
				dxfPolylineArray[i].storeState(geoStateEdit.getPreState());  // アンドゥーのための記録

				// The same closed-polyline rule applies: a match at either end moves both end
				// vertices.
				if (dxfPolylineArray[i].isClosed() && (index == 0 || index == dxfPolylineArray[i].getCount() - 1)) {
					dxfPolylineArray[i].setXYZ(0, pointd_new_p);
					dxfPolylineArray[i].setXYZ(dxfPolylineArray[i].getCount() - 1, pointd_new_p);
				}
				else {
					dxfPolylineArray[i].setXYZ(index, pointd_new_p);
				}
				dxfPolylineArray[i].removeSamePoint();  // ポリライン特有の同一点の処理
			}
			else { // 線が含まれるか
				int segment = dxfPolylineArray[i].isOnSegment(pointd_p.x, pointd_p.y, true);
				// A segment is tried only when no vertex matched. A hit on segment s inserts the
				// new point at s + 1, between that segment's ends; for example, segment 2 inserts
				// at index 3.
				if (segment >= 0) {
					dxfPolylineArray[i].storeState(geoStateEdit.getPreState());  // アンドゥーのための記録
					
					dxfPolylineArray[i].addPoint(segment + 1, pointd_new_p);
					dxfPolylineArray[i].removeSamePoint();  // ポリライン特有の同一点の処理
				}
			}
		}
	}
	
	
	/** すべてのポリラインを対象にスナップ（同一点）処理を行う */
	private static void samePointSnapped0(Point3d pointd, GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		// DXFデータを処理する
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null) {
			return;
		}

		for (int i = 0; i < dxfDataArray.length; i++) {
			samePointSnapped1(pointd, dxfDataArray[i], geoStateEdit);
		}
	}

	
	/** 対象とするDXFに対して点をスナップする */
	private static void samePointSnapped1(Point3d pointd_p, DXFData dxfData, GeoStateEdit geoStateEdit)
	{
		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		if (dxfPolylineArray == null) {
			return;
		}

		for (int i = 0; i < dxfPolylineArray.length; i++) {
			if (dxfPolylineArray[i].isDeleted()) {
				continue;
			}
			// The same call is made first with the final flag false and then with it true. Undo
			// state is stored only for polylines where the first call returns true.
			if (dxfPolylineArray[i].insertOn3D(pointd_p.x, pointd_p.y, pointd_p.z, true, false)) {  // 線上？
				dxfPolylineArray[i].storeState(geoStateEdit.getPreState());  // アンドゥーのための記録
				if (dxfPolylineArray[i].insertOn3D(pointd_p.x, pointd_p.y, pointd_p.z, true, true)) {
					// The outcome is only logged; a failure leaves the stored undo state in place.
					Chk.wrt("SHPEditOperation::samePointSnapped1 OK");
				}
				else {
					Chk.wrt("SHPEditOperation::samePointSnapped1 failed");
				}
			}
		}
	}
	
	
}
