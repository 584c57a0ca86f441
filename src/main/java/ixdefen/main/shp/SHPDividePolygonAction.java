/*
 * Splits the selected polygon record along a line the user draws on the map. actionPerformed
 * checks the selection and asks for confirmation, keeps the target in shpPolylineTarget and
 * creates OperationPoly, which installs a polyline rubberband on the map panel. When input ends,
 * rubberbandEnded restores the panel and calls process0. divide builds a network from the polygon
 * rings and the cut line, keeps the faces that lie inside the original, and sorts them by area.
 * process0 then deletes the old parts and either adds every piece to the same record (MODE_SAME)
 * or keeps the largest piece there and gives each other piece a new record, all within one undo
 * edit.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.Map2DPanel;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ポリゴン分割
 * <p>
 * 選択されているポリゴンのレコードを、画面で入力した折れ線で分割します。
 * 分割したポリゴンを別のレコードにするか(別レコード)、同じレコードのパートにするか(同レコード)を
 * コンストラクタで指定します。
 */
public class SHPDividePolygonAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** 分割したポリゴンを別のレコードにする */
	static final int MODE_EACH = 0;
	/** 分割したポリゴンを同じレコードのパートにする */
	static final int MODE_SAME = 1;

	/**
	 * Set once in the constructor; it picks which branch of process0 each piece takes.
	 */
	private String menuName;
	private int mode;
	private AppMediator appMediator;
	/** 分割するポリゴン */
	private SHPPolyline shpPolylineTarget;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param mode 0:別レコード 1:同レコード
	 * @param appMediator AppMediator
	 */
	public SHPDividePolygonAction(String menuName, int mode, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;
		this.mode = mode;
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = appMediator.getSelectManager().getSelectedObject();
		if (!(obj instanceof SHPPolyline) || !((SHPPolyline) obj).isPolygon()) {
			OkHelpDialog.showDialog(menuName, "分割するポリゴンが選択されていません",
					"SHPDividePolygonAction", appMediator.getLandFrame());
			return;
		}
		SHPPolyline target = (SHPPolyline) obj;
		if (!target.isEditable()) {
			appMediator.showWarningDialog(menuName, "編集対象外です");
			return;
		}
		// isValidPolygon returns an error message, or null when the record is usable.
		String errmsg = target.getShpRecord().isValidPolygon();
		if (errmsg != null) {
			appMediator.showWarningDialog(menuName, "選択されている" + errmsg);
			return;
		}
		if (!appMediator.showConfirmDialog(menuName,
				"ポリゴンを横切る分割線をクリックで入力してください\n(ダブルクリックか右クリックで入力を終えます)")) {
			return;
		}
		shpPolylineTarget = target;
		new OperationPoly();
	}

	/** 分割線を入力する */
	private class OperationPoly implements Rubberbandable {
		public OperationPoly() {
			// The zoom rectangle is disabled during input so that clicks go to the rubberband;
			// rubberbandEnded enables it again and pops the crosshair cursor.
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			RubberbandPolyline rubberband = new RubberbandPolyline(RubberbandPolyline.TYPE_POLYLINE, true, map2DPanel);
			map2DPanel.cursorPushCrosshair();
			map2DPanel.setRubberband(rubberband, this);
			appMediator.setZoomRectEnabled(false);
		}

		public void rubberbandEnded(Rubberband rubberband) {
			Polyline2d polyline2d = ((RubberbandPolyline) rubberband).getPolyline2d();
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			map2DPanel.cursorPopAll();
			appMediator.setZoomRectEnabled(true);
			map2DPanel.setRubberband(null, null);

			SHPPolyline target = shpPolylineTarget;
			// Cleared before processing so a later run cannot see a stale target.
			shpPolylineTarget = null;
			process0(target, polyline2d);
		}
	}

	/** 分割線でポリゴンを分割し、Undo に登録する */
	private void process0(SHPPolyline target, Polyline2d line) {
		// A line with fewer than two points, such as one ended before a second click, is treated
		// as a cancel and only reported.
		if (line.size() < 2) {
			appMediator.getLandReport().report(Reportable.REPORT, menuName + " 中止されました");
			return;
		}
		SHPRecord shpRecord = target.getShpRecord();
		PolygonOutside[] pieces = divide(shpRecord, line);
		if (pieces == null) {
			appMediator.showWarningDialog(menuName, "ポリゴンを分割できません。分割線がポリゴンを横切っているか確認してください");
			return;
		}
		GeoStateEdit geoStateEdit = SHPEditOperation.createEdit(menuName, appMediator);
		boolean is3D = target.is3D();
		// Each old part stores its pre-state before it is marked deleted, so undo restores the
		// original record.
		SHPElem[] alive = shpRecord.getShpElemsAlive();
		for (int i = 0; i < alive.length; i++) {
			alive[i].storeState(geoStateEdit.getPreState());
			alive[i].setDeleted(true);
		}
		SHPPolyline first = null;
		for (int i = 0; i < pieces.length; i++) {
			// 別レコードでは、最初(最大)のポリゴンだけ元のレコードに残す
			if (mode == MODE_SAME || i == 0) {
				SHPPolyline outer = SHPEditOperation.addPart(createOuter(pieces[i]), is3D, shpRecord, geoStateEdit,
						appMediator);
				for (int j = 0; j < pieces[i].getInsideSize(); j++) {
					SHPEditOperation.addPart(createInner(pieces[i], j), is3D, shpRecord, geoStateEdit,
							appMediator);
				}
				// The outer ring of the largest piece is selected at the end; with i == 0 always
				// taking this branch, first is never null when the loop finishes.
				if (first == null) {
					first = outer;
				}
			} else {
				// One array holds the outer ring and then the holes of the piece, for a new record
				// built from the original record.
				SHPElem[] parts = new SHPElem[1 + pieces[i].getInsideSize()];
				parts[0] = new SHPPolyline(createOuter(pieces[i]), is3D, true, null);
				for (int j = 0; j < pieces[i].getInsideSize(); j++) {
					parts[1 + j] = new SHPPolyline(createInner(pieces[i], j), is3D, true, null);
				}
				SHPEditOperation.addRecord(new SHPRecord(shpRecord, parts), parts, shpRecord, geoStateEdit,
						appMediator);
			}
		}
		appMediator.getLandReport().report(Reportable.REPORT, menuName + " : " + target.getFileName() + " レコード番号="
				+ shpRecord.getRecordNumber() + " を" + pieces.length + "個のポリゴンに分割しました");
		SHPEditOperation.finishEdit(geoStateEdit, appMediator);
		appMediator.getSelectManager().setSelectedObject(first, first.getReferPoint(true), false);
	}

	/**
	 * レコードのポリゴンを折れ線で分割する
	 * @return 分割したポリゴン(面積の大きい順)、分割線でポリゴンが増えなければ null
	 */
	static PolygonOutside[] divide(SHPRecord shpRecord, Polyline2d line) {
		PolygonOutside[] original = shpRecord.createPolygonOutside();
		if (original == null) {
			return null;
		}
		// 分割線の端点はポリゴンの外
		int n = line.size();
		// isInsideAngle returning true means the point is inside, and either endpoint inside
		// rejects the line, because a line that starts or ends inside cannot cut the polygon
		// apart.
		if (PolygonOutsideUtil.isInsideAngle(original, line.xpoints[0], line.ypoints[0], false)
				|| PolygonOutsideUtil.isInsideAngle(original, line.xpoints[n - 1], line.ypoints[n - 1], false)) {
			return null;
		}
		Polyline2d[] rings = Polyline3dUtil.createPolyline2d(shpRecord.createPolyline3dAlive());
		// The line is cloned because insertIntersection adds intersection vertices to the arrays
		// it is given, and the caller's line should stay as drawn.
		Polyline2d[] cut = new Polyline2d[] { (Polyline2d) line.clone() };
		// 交点を両方に加えて、線分の網から面を作る
		Polyline2dUtil.insertIntersection(rings, cut);
		NetWork netWork = NetWorkUtil.createNetWork(rings, cut, 0.0);
		if (netWork == null) {
			return null;
		}
		netWork.createPolygon(false, null, "");
		NetPolygon[] netPolygons = netWork.getNetPolygon();
		// Fewer than two faces means the network enclosed nothing new.
		if (netPolygons == null || netPolygons.length < 2) {
			return null;
		}
		Polyline3d[] faces = new Polyline3d[netPolygons.length];
		for (int i = 0; i < netPolygons.length; i++) {
			faces[i] = netPolygons[i].createPolyline3d();
		}
		PolygonOutside[] candidates = PolygonCheckerUtil.createPolylgonOutside(faces);
		if (candidates == null) {
			return null;
		}
		// 元のポリゴンの内側の面だけ (穴や外側の面は除く)
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>(candidates.length);
		// Faces of the network can include holes and regions outside the polygon; only faces whose
		// inside point lies in the original polygon are kept.
		for (int i = 0; i < candidates.length; i++) {
			Point3d inside = candidates[i].getInsidePoint();
			if (inside != null && PolygonOutsideUtil.isInsideAngle(original, inside.x, inside.y, false)) {
				list.add(candidates[i]);
			}
		}
		// 分割線と交わらないポリゴンはそのまま残るので、数が増えなければ分割されていない
		if (list.size() <= original.length) {
			return null;
		}
		// Absolute areas are compared because the sign depends on ring direction; the largest
		// piece comes first.
		list.sort((a, b) -> Double.compare(Math.abs(b.getArea2D()), Math.abs(a.getArea2D())));
		PolygonOutside[] pieces = list.toArray(new PolygonOutside[list.size()]);
		// 3次元のシェープは元のポリゴンの面で標高を補間する
		if (shpRecord.getShpData().is3DShapeFile()) {
			PolygonOutsideUtil.setZ(pieces, PolygonOutsideUtil.createTriPointTile(original));
		}
		return pieces;
	}

	/** 内周は左回りにする */
	private static Polyline3d createInner(PolygonOutside piece, int index) {
		// A ring with negative area is reversed, so every returned inner ring has area >= 0.
		Polyline3d inner = piece.createInsidePolyline3d(index);
		if (inner.getArea2D() < 0.0) {
			inner.reverse();
		}
		return inner;
	}

	/** 外周は右回りにする */
	private static Polyline3d createOuter(PolygonOutside piece) {
		// The reverse of createInner: a positive area is reversed, so every returned outer ring
		// has area <= 0.
		Polyline3d outer = piece.createPolyline3d();
		if (outer.getArea2D() > 0.0) {
			outer.reverse();
		}
		return outer;
	}
}
