/*
 * Static editing helpers for shape polylines and points, built around GeoStateEdit. Each operation
 * creates an edit with createEdit, stores an element's pre-state with storeState before changing
 * it, and ends with finishEdit, which redraws and registers the undo step. New elements are
 * recorded by storing their state while marked deleted and then reviving them, so undo removes
 * them again (addPart, addRecord). Several helpers scan every polyline of every open shape data to
 * move or insert vertices connected to the one being edited. When a caller supplies its own
 * GeoStateEdit (movePoint, insertPoint, or dividePolyline with a non-null edit), that caller must
 * finish it.
 */
package ixdefen.main.shp;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** シェープを編集する（選択したポリライン・点の編集） */
public class SHPEditOperation
{
	/**
	 * 全シェープの頂点・線分の上で、指定点に最も近い点を探す(スナップ)
	 * @param x 指定点X
	 * @param y 指定点Y
	 * @param z 指定点Z (未定義は-999)
	 * @param aperture スナップの幅 (指定点を中心とする正方形の一辺)
	 * @param is3D true なら３次元の距離で判定する
	 * @param appMediator アプリケーションの調停者
	 * @return 最も近い点、スナップ範囲に無ければ null
	 */
	public static SHPInfo snapPointSegment(double x, double y, double z, double aperture, boolean is3D,
			AppMediator appMediator)
	{
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		// The search box is the square of side aperture centred on (x, y); aperture 10 gives x - 5
		// to x + 5. Its Z limits are both z.
		double half = aperture / 2.0;
		SHPInfo nearest = null;
		double distanceMin = Double.POSITIVE_INFINITY;
		for (int i = 0; i < shpDataArray.length; i++) {
			SHPInfo info = shpDataArray[i].searchNearestPoint(x, y, z,
					x - half, y - half, z, x + half, y + half, z,
					true, is3D, null, false, false);
			if (info == null) {
				continue;
			}
			// ファイル間では平面距離の近いものを採る
			double dx = info.getCoordX() - x;
			double dy = info.getCoordY() - y;
			double distance = dx * dx + dy * dy;
			if (distance < distanceMin) {
				distanceMin = distance;
				nearest = info;
			}
		}
		return nearest;
	}

	/**
	 * ポリラインの頂点を移動する
	 * キーの状態に応じて、他の線上に点をスナップし(ALT)、接続された点、線に新しい点を作る(CTRL)
	 */
	public static void movePoint(SHPPolyline shpPolyline, int index, Point3d point, MouseEvent e,
			GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		// 移動前の位置で接続先を探す
		Point3d pointPre = new Point3d();
		shpPolyline.getPoint(index, pointPre);

		// The pre-state is stored before any change so that undo restores the old position.
		shpPolyline.storeState(geoStateEdit.getPreState());  // アンドゥー用に保存する

		// 閉じた線の始点または終点の場合、両方を一緒に動かす
		int count = shpPolyline.getCount();
		// On a closed line the first and last vertices are the same point, so moving only one
		// would open the ring. Example: count 5 and index 4 set both 0 and 4.
		if (shpPolyline.isClosed() && (index == 0 || index == count - 1)) {
			shpPolyline.setXYZ(0, point);
			shpPolyline.setXYZ(count - 1, point);
		}
		else {
			shpPolyline.setXYZ(index, point);
		}
		shpPolyline.removeSamePoint();  // 隣の点に重なったら除く

		// ALT snaps the new position onto other lines. CTRL then moves connected vertices, and
		// uses pointPre because the connections are found at the old position.
		int modifiers = e.getModifiers();
		if ((modifiers & InputEvent.ALT_MASK) != 0) {  // 他の線上に点をスナップ
			samePointSnapped(point, shpPolyline, geoStateEdit, appMediator);
		}
		if ((modifiers & InputEvent.CTRL_MASK) != 0) {  // 接続された点、線に新しい点を作る
			samePointDuplicated(pointPre, point, shpPolyline, geoStateEdit, appMediator);
		}
	}

	/**
	 * ポリラインに点を挿入する
	 * @param index 挿入位置
	 * @param clickPoint 接続先を探す元の点
	 * @param insertPoint 挿入する点
	 */
	public static void insertPoint(SHPPolyline shpPolyline, int index, Point3d clickPoint, Point3d insertPoint,
			MouseEvent e, GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		shpPolyline.storeState(geoStateEdit.getPreState());  // アンドゥーのための記録

		// The snap and the connection steps both run after the insertion, so they see the line
		// with its new vertex.
		shpPolyline.addPoint(index, insertPoint.x, insertPoint.y, insertPoint.z);
		shpPolyline.removeSamePoint();

		int modifiers = e.getModifiers();
		if ((modifiers & InputEvent.ALT_MASK) != 0) {  // 他の線上に点をスナップ
			samePointSnapped(insertPoint, shpPolyline, geoStateEdit, appMediator);
		}
		if ((modifiers & InputEvent.CTRL_MASK) != 0) {  // 接続された点、線に新しい点を作る
			// Connections are searched at clickPoint, where the user clicked, and the vertices
			// created or moved go to insertPoint.
			samePointDuplicated(clickPoint, insertPoint, shpPolyline, geoStateEdit, appMediator);
		}
	}

	/**
	 * 接続された点、線に新しい点を作る
	 * @param pointOld 元の点 (他の線の頂点・線分上にあれば接続されている)
	 * @param pointNew 新しい点
	 */
	private static void samePointDuplicated(Point3d pointOld, Point3d pointNew, SHPPolyline self,
			GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return;
		}
		for (int i = 0; i < shpDataArray.length; i++) {
			SHPPolyline[] polylineArray = shpDataArray[i].getPolylineArray();
			if (polylineArray == null) {
				continue;
			}
			for (int j = 0; j < polylineArray.length; j++) {
				SHPPolyline other = polylineArray[j];
				// The edited line itself, deleted lines and lines that cannot be edited are never
				// changed.
				if (other == self || other.isDeleted() || !other.isEditable()) {
					continue;
				}
				// 頂点が一致すれば移動、線分上なら点を加える
				int index = other.hasSamePoint(pointOld.x, pointOld.y);
				if (index >= 0) {
					other.storeState(geoStateEdit.getPreState());
					int count = other.getCount();
					// As in movePoint, a closed ring keeps its first and last vertices together.
					if (other.isClosed() && (index == 0 || index == count - 1)) {
						other.setXYZ(0, pointNew);
						other.setXYZ(count - 1, pointNew);
					}
					else {
						other.setXYZ(index, pointNew);
					}
					other.removeSamePoint();
				}
				else {
					// isOnSegment returns the index of the segment under the point, and the new
					// vertex goes after that segment's start vertex; segment 2 puts it at index 3.
					int segment = other.getPolyline3d().isOnSegment(pointOld.x, pointOld.y, false);
					if (segment >= 0) {
						other.storeState(geoStateEdit.getPreState());
						other.addPoint(segment + 1, pointNew.x, pointNew.y, pointNew.z);
						other.removeSamePoint();
					}
				}
			}
		}
	}

	/** 他の線の線分上にある点を、その線に挿入する */
	private static void samePointSnapped(Point3d point, SHPPolyline self, GeoStateEdit geoStateEdit,
			AppMediator appMediator)
	{
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return;
		}
		for (int i = 0; i < shpDataArray.length; i++) {
			SHPPolyline[] polylineArray = shpDataArray[i].getPolylineArray();
			if (polylineArray == null) {
				continue;
			}
			for (int j = 0; j < polylineArray.length; j++) {
				SHPPolyline other = polylineArray[j];
				if (other == self || other.isDeleted() || !other.isEditable()) {
					continue;
				}
				// 最初は線上かを調べるだけ、線上のものだけ記録して挿入する
				if (other.insertOn3D(point.x, point.y, point.z, true, false)) {
					other.storeState(geoStateEdit.getPreState());
					other.insertOn3D(point.x, point.y, point.z, true, true);
				}
			}
		}
	}

	/** ポリライン・ポリゴンの点列を逆順にする(undo可能) */
	public static void reversePolyline(SHPPolyline shpPolyline, String editName, AppMediator appMediator)
	{
		if (!shpPolyline.isEditable()) {
			appMediator.showWarningDialog(editName, "編集対象外です");
			return;
		}
		GeoStateEdit geoStateEdit = createEdit(editName, appMediator);
		shpPolyline.storeState(geoStateEdit.getPreState());
		shpPolyline.reversePolyline();
		finishEdit(geoStateEdit, appMediator);
	}

	/**
	 * 選択点を、他の線の上で最も近い位置へ移動する(undo可能)。標高は移動先の線分で補間する
	 * @param index 選択点のインデックス
	 * @param shiftAndAdjust true なら線全体を平行移動して点を合わせる、false なら点だけを移動する
	 */
	public static void moveToNearest(SHPPolyline shpPolyline, int index, boolean shiftAndAdjust,
			String editName, AppMediator appMediator)
	{
		// An index out of range returns silently, without a dialog.
		int count = shpPolyline.getCount();
		if (index < 0 || index >= count) {
			return;
		}
		if (!shpPolyline.isEditable()) {
			appMediator.showWarningDialog(editName, "編集対象外です");
			return;
		}
		double px = shpPolyline.getX()[index];
		double py = shpPolyline.getY()[index];
		Point3d nearest = null;
		double distanceMin = Double.POSITIVE_INFINITY;
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray != null) {
			for (int i = 0; i < shpDataArray.length; i++) {
				SHPPolyline[] polylineArray = shpDataArray[i].getPolylineArray();
				if (polylineArray == null) {
					continue;
				}
				for (int j = 0; j < polylineArray.length; j++) {
					SHPPolyline other = polylineArray[j];
					// Lines with fewer than two points have no segment to project onto.
					if (other == shpPolyline || other.isDeleted() || other.getCount() < 2) {
						continue;
					}
					// getNearestPoint returns its result through the static fields intersectionX,
					// intersectionY and intersectionZ, so they must be read before the next call
					// overwrites them; the copy into a new Point3d keeps the best result.
					if (!Geom3d.getNearestPoint(px, py, other.getCount(), other.getX(), other.getY(), other.getZ())) {
						continue;
					}
					double dx = Geom3d.intersectionX - px;
					double dy = Geom3d.intersectionY - py;
					double distance = dx * dx + dy * dy;
					if (distance < distanceMin) {
						distanceMin = distance;
						nearest = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
					}
				}
			}
		}
		if (nearest == null) {
			appMediator.showWarningDialog(editName, "点が移動できませんでした");
			return;
		}

		GeoStateEdit geoStateEdit = createEdit(editName, appMediator);
		shpPolyline.storeState(geoStateEdit.getPreState());
		if (shiftAndAdjust) {
			// 線全体を平行移動し、選択点の標高だけ移動先に合わせる
			shpPolyline.translate(nearest.x - px, nearest.y - py, true);
			shpPolyline.setZ(index, nearest.z);
		}
		else if (shpPolyline.isClosed() && (index == 0 || index == count - 1)) {
			shpPolyline.setXYZ(0, nearest);
			shpPolyline.setXYZ(count - 1, nearest);
		}
		else {
			shpPolyline.setXYZ(index, nearest);
		}
		shpPolyline.removeSamePoint();
		finishEdit(geoStateEdit, appMediator);
	}

	/**
	 * ポリラインを指定点で分割する。指定点から後ろは同じ属性の新しいレコードになる
	 * @param index 分割する頂点 (始点・終点は不可)
	 * @param stateEdit 編集状態、null なら新しく作り Undo に登録する
	 * @return 後ろ側の新しいポリライン、分割できなければ null
	 */
	public static SHPPolyline dividePolyline(SHPPolyline shpPolyline, int index, GeoStateEdit stateEdit,
			String title, AppMediator appMediator)
	{
		int count = shpPolyline.getCount();
		// Only interior vertices can split a line; with count 5, index must be 1, 2 or 3. Dialogs
		// appear only when stateEdit is null, so callers passing an edit get null silently.
		if (index <= 0 || index >= count - 1) {
			if (stateEdit == null) {
				appMediator.showWarningDialog(title, "始点・終点では分割できません");
			}
			return null;
		}
		if (shpPolyline.isPolygon()) {
			if (stateEdit == null) {
				appMediator.showWarningDialog(title, "ポリゴンは分割できません");
			}
			return null;
		}
		if (!shpPolyline.isEditable()) {
			if (stateEdit == null) {
				appMediator.showWarningDialog(title, "編集対象外です");
			}
			return null;
		}
		Polyline3d polyline3d = shpPolyline.getPolyline3d();
		// Both halves include the vertex at index, so they still meet there. Example: count 5 and
		// index 2 give front 0..2 and back 2..4.
		Polyline3d front = polyline3d.getPart(0, index);
		Polyline3d back = polyline3d.getPart(index, count - 1);

		GeoStateEdit geoStateEdit = (stateEdit != null) ? stateEdit : createEdit(title, appMediator);
		shpPolyline.storeState(geoStateEdit.getPreState());
		shpPolyline.setPolyline(front);

		// The new part has no record of its own; addNewRecord gives it a record carrying the
		// original's attributes.
		SHPPolyline shpPolylineNew = new SHPPolyline(back, shpPolyline.is3D(), true, null);
		addNewRecord(shpPolylineNew, shpPolyline.getShpRecord(), geoStateEdit, appMediator);

		// A caller-supplied edit is left open for that caller to finish.
		if (stateEdit == null) {
			finishEdit(geoStateEdit, appMediator);
		}
		return shpPolylineNew;
	}

	/** ポリライン(パート)を同じ属性の新しいレコードに複製する(undo可能) */
	public static void copyPolyline(SHPPolyline shpPolyline, String title, AppMediator appMediator)
	{
		GeoStateEdit geoStateEdit = createEdit(title, appMediator);
		// createPolyline3d supplies the vertices for the copy, which is added as a separate
		// record.
		SHPPolyline copy = new SHPPolyline(shpPolyline.createPolyline3d(), shpPolyline.is3D(), true, null);
		addNewRecord(copy, shpPolyline.getShpRecord(), geoStateEdit, appMediator);
		appMediator.messageToStatusbar(shpPolyline.getFileName() + " のパートを複製しました。 頂点数=" + copy.getCount());
		finishEdit(geoStateEdit, appMediator);
	}

	/** 点を同じ属性の新しいレコードに複製する(undo可能) */
	public static void copyPoint(SHPPoint shpPoint, String title, AppMediator appMediator)
	{
		GeoStateEdit geoStateEdit = createEdit(title, appMediator);
		SHPPoint copy = new SHPPoint(shpPoint.getCoordX(), shpPoint.getCoordY(), shpPoint.getCoordZ(),
				shpPoint.is3D(), true, null);
		addNewRecord(copy, shpPoint.getShpRecord(), geoStateEdit, appMediator);
		appMediator.messageToStatusbar(shpPoint.getFileName() + " の点を複製しました");
		finishEdit(geoStateEdit, appMediator);
	}

	/**
	 * ポリゴンのパートの外周・内周の別(点列の向き)を、同じレコードの他のパートとの包含関係に合わせる(undo可能)。
	 * 表示される線は変えず、向きだけを変える。偶数重に含まれるパートは外周(右回り)、奇数重なら内周(左回り)
	 */
	public static void setFlagOne(SHPPolyline inPoly, String editName, AppMediator appMediator)
	{
		// A zero-area part has no orientation to set, so it is rejected along with open and
		// non-polygon parts.
		if (!inPoly.isPolygon() || !inPoly.isClosed() || inPoly.getArea2D() == 0.0) {
			appMediator.showWarningDialog(editName, "ポリゴンの閉じたパートが選択されていません");
			return;
		}
		if (!inPoly.isEditable()) {
			appMediator.showWarningDialog(editName, "編集対象外です");
			return;
		}
		boolean isInner = isInnerPart(inPoly);
		double area = inPoly.getArea2D();
		String kind = isInner ? "内周" : "外周";
		// The convention here is negative area for an outer ring and positive for an inner ring.
		// Example: a part inside one other part has depth 1 and is inner; with area -20 it is
		// reversed to +20.
		if ((isInner && area > 0.0) || (!isInner && area < 0.0)) {
			appMediator.reportReport(editName + " : 選択されたパートはすでに" + kind + "です");
			return;
		}
		GeoStateEdit geoStateEdit = createEdit(editName, appMediator);
		inPoly.storeState(geoStateEdit.getPreState());
		inPoly.reversePolyline();
		appMediator.reportReport(editName + " : 選択されたパートを" + kind + "にしました");
		finishEdit(geoStateEdit, appMediator);
	}

	/** 同じレコードの他のパートに奇数重に含まれるか */
	static boolean isInnerPart(SHPPolyline inPoly)
	{
		SHPPolyline[] alive = inPoly.getShpRecord().getShpPolylineAlive();
		int depth = 0;
		// Counts the other closed parts of the record that contain this part. Depth 2, such as an
		// island inside a hole, gives an outer ring.
		for (int i = 0; alive != null && i < alive.length; i++) {
			SHPPolyline other = alive[i];
			if (other == inPoly || !other.isClosed()) {
				continue;
			}
			if (Geom2d.isInsideAngle(inPoly.getCount(), inPoly.getX(), inPoly.getY(),
					other.getCount(), other.getX(), other.getY(), true, true)) {
				depth++;
			}
		}
		return depth % 2 == 1;
	}

	/** 同じレコードの生きているパートを確認リストに挙げる */
	public static void listupSameRecordPart(SHPElem inPoly, String editName, AppMediator appMediator)
	{
		SHPRecord shpRecord = inPoly.getShpRecord();
		SHPElem[] alive = shpRecord.getShpElemsAlive();
		if (alive == null) {
			return;
		}
		CheckInfo checkInfo = new CheckInfo(alive.length);
		for (int i = 0; i < alive.length; i++) {
			String message = inPoly.getFileName() + " レコード番号=" + shpRecord.getRecordNumber()
					+ " パート" + (i + 1) + "/" + alive.length;
			if (alive[i] instanceof SHPPolyline) {
				SHPPolyline part = (SHPPolyline) alive[i];
				// Negative area is labelled as an outer ring; parts that are not polylines get
				// only the base text and the selection mark.
				if (part.isPolygon()) {
					message += (part.getArea2D() < 0.0 ? " 外周" : " 内周")
							+ " 面積=" + Fmt.fmt(Math.abs(part.getArea2D()), 2);
				} else {
					message += " 長さ=" + Fmt.fmt(part.getLength2D(), 2);
				}
				message += " 頂点数=" + part.getCount();
			}
			if (alive[i] == inPoly) {
				message += " (選択中)";
			}
			// The entries are numbered from 1, in the order of the record's live parts.
			checkInfo.addInfo(i + 1, message, alive[i], alive[i].getReferPoint());
		}
		appMediator.reportReport(editName + " : " + inPoly.getFileName() + " レコード番号="
				+ shpRecord.getRecordNumber() + " のパート数=" + alive.length);
		appMediator.setCheckInfoConfirm(checkInfo);
		appMediator.popCoordListPanelConfirm();
	}

	/**
	 * 選択したパートを、同じ属性の新しいレコードに分離する(undo可能)
	 * ポリゴンの外周は、その内周も一緒に分離する
	 * @param doAction false なら分離できるかを調べるだけ
	 * @return 分離した(できる)とき true
	 */
	public static boolean separateRecordNormal(SHPPolyline inPoly, boolean doAction, String editName,
			AppMediator appMediator)
	{
		if (!inPoly.isEditable() || inPoly.isDeleted()) {
			return false;
		}
		SHPRecord shpRecord = inPoly.getShpRecord();
		int aliveCount = shpRecord.getShpElemsSizeAlive();
		SHPPolyline[] parts;
		if (inPoly.isPolygon()) {
			// 内周だけは分離しない
			if (inPoly.getArea2D() >= 0.0) {
				return false;
			}
			SHPPolyline[] holes = inPoly.getChildHole();
			int holeCount = (holes == null) ? 0 : holes.length;
			parts = new SHPPolyline[1 + holeCount];
			parts[0] = inPoly;
			for (int i = 0; i < holeCount; i++) {
				parts[1 + i] = holes[i];
			}
		}
		else {
			parts = new SHPPolyline[] { inPoly };
		}
		// レコードのすべてのパートなら分離にならない
		if (parts.length >= aliveCount) {
			return false;
		}
		// With doAction false nothing is changed; the result only reports whether separation is
		// possible.
		if (!doAction) {
			return true;
		}
		GeoStateEdit geoStateEdit = createEdit(editName, appMediator);
		moveToNewRecord(parts, geoStateEdit, appMediator);
		appMediator.reportReport(editName + " : " + parts.length + "個のパートを別レコードに分離しました");
		finishEdit(geoStateEdit, appMediator);
		return true;
	}

	/**
	 * 外周が複数あるポリゴンのレコードを、外周(とその内周)ごとのレコードに分ける(undo可能)
	 * 選択したパートを含む外周は元のレコードに残す
	 * @param doAction false なら分けられるかを調べるだけ
	 * @return 分けた(分けられる)とき true
	 */
	public static boolean separatePluralOuterPolygon(boolean doAction, SHPPolyline inPoly, String editName,
			AppMediator appMediator)
	{
		if (!inPoly.isPolygon() || !inPoly.isEditable() || inPoly.isDeleted()) {
			return false;
		}
		SHPPolyline[] outers = inPoly.getShpRecord().getOuterPolygon();
		if (outers == null || outers.length < 2) {
			return false;
		}
		if (!doAction) {
			return true;
		}
		// 選択されたパートの外周 (内周が選択されていればそれを含む外周)
		SHPPolyline keep = outers[0];
		for (int i = 0; i < outers.length; i++) {
			if (outers[i] == inPoly) {
				keep = outers[i];
				break;
			}
			if (Geom2d.isInsideAngle(inPoly.getCount(), inPoly.getX(), inPoly.getY(),
					outers[i].getCount(), outers[i].getX(), outers[i].getY(), true, true)) {
				keep = outers[i];
			}
		}
		GeoStateEdit geoStateEdit = createEdit(editName, appMediator);
		int countNew = 0;
		for (int i = 0; i < outers.length; i++) {
			if (outers[i] == keep) {
				continue;
			}
			SHPPolyline[] holes = outers[i].getChildHole();
			int holeCount = (holes == null) ? 0 : holes.length;
			SHPPolyline[] parts = new SHPPolyline[1 + holeCount];
			parts[0] = outers[i];
			for (int j = 0; j < holeCount; j++) {
				parts[1 + j] = holes[j];
			}
			moveToNewRecord(parts, geoStateEdit, appMediator);
			countNew++;
		}
		appMediator.reportReport(editName + " : 外周" + outers.length + "個のポリゴンを"
				+ (countNew + 1) + "個のレコードに分けました");
		finishEdit(geoStateEdit, appMediator);
		return true;
	}

	/** パートを複製して同じ属性の新しいレコードにまとめ、元のパートは削除する */
	static void moveToNewRecord(SHPPolyline[] parts, GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		// The record of parts[0] is the source of the attributes for the new record.
		SHPRecord shpRecord = parts[0].getShpRecord();
		SHPPolyline[] copies = new SHPPolyline[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// The copies are made before the parts are deleted. Each part stores its pre-state
			// before being marked deleted, so undo brings the originals back.
			copies[i] = new SHPPolyline(parts[i].createPolyline3d(), parts[i].is3D(), true, null);
			parts[i].storeState(geoStateEdit.getPreState());
			parts[i].setDeleted(true);
		}
		SHPRecord newRecord = new SHPRecord(shpRecord, copies);
		addRecord(newRecord, copies, shpRecord, geoStateEdit, appMediator);
	}

	/**
	 * 頂点列をレコードの新しいパートとして加え、3D表示に加え、編集前に無かった状態として記録する
	 * @return 加えたパート
	 */
	static SHPPolyline addPart(Polyline3d polyline3d, boolean is3D, SHPRecord shpRecord, GeoStateEdit geoStateEdit,
			AppMediator appMediator)
	{
		SHPPolyline part = new SHPPolyline(polyline3d, is3D, true, shpRecord);
		// The part is added to the record and to the 3D scene before its state is stored, so undo
		// can remove it from both.
		shpRecord.addElement(part);
		SHPScene shpScene = shpRecord.getShpData().getShpScene();
		if (shpScene != null) {
			SHPLoader.addPolyline(part, shpScene, appMediator.getOffsetVector());
		}
		// Storing the state while marked deleted means undo deletes the new part again; it is then
		// revived for the current view.
		part.setDeleted(true);
		part.storeState(geoStateEdit.getPreState());
		part.setDeleted(false);
		return part;
	}

	/** 要素ひとつの新しいレコードを元レコードの属性で作り、データに加える */
	static void addNewRecord(SHPElem elem, SHPRecord original, GeoStateEdit geoStateEdit,
			AppMediator appMediator)
	{
		SHPRecord newRecord = new SHPRecord(original, elem);
		addRecord(newRecord, new SHPElem[] { elem }, original, geoStateEdit, appMediator);
	}

	/**
	 * 新しいレコードをデータに加え、3D表示に加え、新しい要素は編集前に無かった状態として記録する
	 * IDの属性があれば、ファイル内の最大値＋１にする
	 */
	static void addRecord(SHPRecord newRecord, SHPElem[] elems, SHPRecord original,
			GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		SHPData shpData = original.getShpData();
		if (original.hasAttributeField("ID")) {
			// The maximum is read before the new record is added, so its own value does not count;
			// a maximum of 41 gives 42.
			newRecord.setAttributeInt("ID", shpData.getMaxInteger("ID") + 1);
		}
		shpData.addRecord(newRecord);

		SHPScene shpScene = shpData.getShpScene();
		for (int i = 0; i < elems.length; i++) {
			// The 3D scene is updated only when the data has one, but the pre-state of every
			// element is stored either way.
			if (shpScene != null) {
				Vector3d offsetVector = appMediator.getOffsetVector();
				if (elems[i] instanceof SHPPolyline) {
					SHPLoader.addPolyline((SHPPolyline) elems[i], shpScene, offsetVector);
				}
				else if (elems[i] instanceof SHPPoint) {
					SHPLoader.addPoint((SHPPoint) elems[i], shpScene, offsetVector);
				}
			}
			// 削除状態で記録すると、Undo で消える
			elems[i].setDeleted(true);
			elems[i].storeState(geoStateEdit.getPreState());
			elems[i].setDeleted(false);
		}
	}

	static GeoStateEdit createEdit(String editName, AppMediator appMediator)
	{
		// The edit records the offset vector that is current when it is created.
		return new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), editName);
	}

	/** 再描画して Undo に登録する */
	static void finishEdit(GeoStateEdit geoStateEdit, AppMediator appMediator)
	{
		appMediator.updateDraw();
		appMediator.draw2D();
		// The edit is closed before it is registered for undo.
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
	}
}
