/*
 * Subtracts a closed line picked on the map from a selected clockwise outer ring and its holes,
 * and writes the resulting rings back into the same record. actionPerformed checks the selection,
 * keeps it in shpPolylineTarget and installs OperationSelect as the rubberband handler on the map
 * panel. When the click ends, the handler passes the target to pickReference and then to
 * subtractWithUndo. subtractWithUndo sorts out the crossing, containment and disjoint cases and
 * wraps the static subtract in one undoable edit. The field holds the target only between the menu
 * call and the click, and the handler clears it before doing any work.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.Map2DPanel;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkCancelHelpDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandTransparent;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Reportable;

/**
 * ポリゴンからポリゴンを引く
 * <p>
 * 選択されているポリゴンの外周(パート)とその内周から、次に選択するポリゴンあるいは閉じたポリラインを引きます。
 * レコードの他のパートは変えません(レコード全体から引くのは「ポリゴンからポリゴンを引く2」)。
 * 引いた結果の環は同じレコードのパートになります。
 */
public class SHPPolygonSubtractAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the title of every dialog, the prefix of report lines and the name of the undo
	 * edit; the action label adds "..." to it.
	 */
	static final String MENU_NAME = "ポリゴンからポリゴンを引く";

	private AppMediator appMediator;
	/** 干渉を受ける外周 */
	private SHPPolyline shpPolylineTarget;

	public SHPPolygonSubtractAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Each check shows a dialog and returns before any state changes, so a rejected run leaves
	 * shpPolylineTarget as it was.
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = appMediator.getSelectManager().getSelectedObject();
		if (!(obj instanceof SHPPolyline) || !((SHPPolyline) obj).isPolygon()) {
			OkHelpDialog.showDialog(MENU_NAME, "干渉を受けるポリゴンが選択されていません",
					"SHPPolygonSubtractAction", appMediator.getLandFrame());
			return;
		}
		SHPPolyline target = (SHPPolyline) obj;
		if (!target.isEditable()) {
			appMediator.showWarningDialog(MENU_NAME, "編集対象外です");
			return;
		}
		// The message treats a clockwise closed part as an outer ring, and such a ring has a
		// negative signed area here. Open parts, counter-clockwise parts and zero-area parts are
		// rejected.
		if (!target.isClosed() || target.getArea2D() >= 0.0) {
			OkHelpDialog.showDialog(MENU_NAME, "選択されているのはポリゴンの外周(右回りの閉じたパート)ではありません",
					"SHPPolygonSubtractAction", appMediator.getLandFrame());
			return;
		}
		if (!OkCancelHelpDialog.showDialog(MENU_NAME,
				"現在選択されているポリゴンが干渉を受けます、干渉する側のポリゴンあるいは閉じたポリラインを選択してください",
				"SHPPolygonSubtractAction", appMediator.getLandFrame())) {
			return;
		}
		// The target is stored only after the user confirms, so cancelling never starts pick mode.
		shpPolylineTarget = target;
		// pickReference looks up the same panel index, so the click is converted to world
		// coordinates in the panel that took it.
		new OperationSelect(appMediator.getMap2DPanel(appMediator.getPanelIndex(-1)));
	}

	/** 干渉する側を画面でクリックして選ぶ */
	private class OperationSelect implements Rubberbandable {
		private Map2DPanel map2DPanel;

		/**
		 * Only the end point of the gesture is used later, so the anchor at (0,0) only starts the
		 * rubberband.
		 */
		public OperationSelect(Map2DPanel map2DPanel) {
			this.map2DPanel = map2DPanel;
			Rubberband rubberband = new RubberbandTransparent();
			map2DPanel.cursorPushMove();
			map2DPanel.setRubberband(rubberband, this);
			rubberband.anchor(new Point(0, 0));
		}

		public void rubberbandEnded(Rubberband rubberband) {
			Point end = rubberband.getEnd();
			// The cursor and the rubberband are reset first, so the panel is back to normal before
			// any dialog that pickReference or subtractWithUndo may show.
			map2DPanel.cursorPopAll();
			map2DPanel.setRubberband(null, null);

			SHPPolyline target = shpPolylineTarget;
			// The field is cleared before the pick and the subtraction, so a later run never sees
			// a stale target.
			shpPolylineTarget = null;
			SHPPolyline reference = pickReference(end.x, end.y, rubberband.getMouseEventRelease(), target);
			SHPPolyline result = (reference != null) ? subtractWithUndo(target, reference) : null;
			// 選択は引いた結果(無ければ元の外周)に戻す
			SHPPolyline select = (result != null) ? result : target;
			appMediator.getSelectManager().setSelectedObject(select, select.getReferPoint(true), false);
			appMediator.draw2D();
		}
	}

	/** クリックした位置の干渉する側 */
	private SHPPolyline pickReference(int x, int y, MouseEvent e, SHPPolyline target) {
		// Builds a square pick box of aperture size around the clicked world point. For example,
		// an aperture of 10 and a click at world (100,200) give x 95..105 and y 195..205. The pick
		// result is then read back from the selection manager.
		SelectManager selectManager = appMediator.getSelectManager();
		int panelIndex = appMediator.getPanelIndex(-1);
		Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
		double[] pos = new double[2];
		map2DPanel.getWorldCoord(x, y, pos);
		double half = map2DPanel.getApertureSize() / 2.0;
		Rect3d bound = new Rect3d(pos[0] - half, pos[1] - half, -999.0, pos[0] + half, pos[1] + half, -999.0);
		appMediator.getPickProcess().processPickPoint(e, pos[0], pos[1], -999.0, 0, 0, 0.0, 0.0, 0.0, bound, false,
				target, panelIndex);
		Object obj = selectManager.getSelectedObject();
		// Open lines are rejected because the subtraction needs an area.
		if (!(obj instanceof SHPPolyline) || !((SHPPolyline) obj).isClosed()) {
			OkHelpDialog.showDialog(MENU_NAME, "参照するポリゴンあるいは閉じたポリラインが選択されていませんでした",
					"SHPPolygonSubtractAction", appMediator.getLandFrame());
			return null;
		}
		// Picking the target itself is rejected, because subtracting a ring from itself has no use
		// here.
		if (obj == target) {
			OkHelpDialog.showDialog(MENU_NAME, "同じポリゴンが選択されています",
					"SHPPolygonSubtractAction", appMediator.getLandFrame());
			return null;
		}
		return (SHPPolyline) obj;
	}

	/**
	 * 外周から引いて Undo に登録する
	 * @return 結果の最初のパート、結果が無ければ null
	 */
	private SHPPolyline subtractWithUndo(SHPPolyline target, SHPPolyline reference) {
		// The intersection test uses only the target's outer ring and the reference's vertices. If
		// the two cross, the code subtracts directly. Otherwise there are three cases: the target
		// lies inside the reference and is removed, the reference lies inside the target and
		// becomes a hole, or they are disjoint and nothing is done. The first two ask for
		// confirmation.
		Polyline3d polylineT = target.getPolyline3d();
		Polyline3d polylineR = reference.getPolyline3d();
		boolean intersect = Geom2d.getIntersection(polylineT.size(), polylineT.getX(), polylineT.getY(),
				polylineR.size(), polylineR.getX(), polylineR.getY());
		if (!intersect) {
			if (Geom2d.isInsideAngle(polylineT.size(), polylineT.getX(), polylineT.getY(),
					polylineR.size(), polylineR.getX(), polylineR.getY(), true, true)) {
				if (!appMediator.showConfirmDialog(MENU_NAME, "干渉を受ける側がすべて含まれているので削除します")) {
					return null;
				}
			} else if (Geom2d.isInsideAngle(polylineR.size(), polylineR.getX(), polylineR.getY(),
					polylineT.size(), polylineT.getX(), polylineT.getY(), true, true)) {
				if (!appMediator.showConfirmDialog(MENU_NAME, "干渉を受ける側のポリゴンに内周を作ります")) {
					return null;
				}
			} else {
				appMediator.showWarningDialog(MENU_NAME, "二つのポリゴンは交わりません");
				return null;
			}
		}
		// createEdit runs before subtract and finishEdit after it, so the states that subtract
		// stores make up one undo step. finishEdit also runs when the result is null, so a
		// deletion can be undone.
		GeoStateEdit geoStateEdit = SHPEditOperation.createEdit(MENU_NAME, appMediator);
		SHPPolyline first = subtract(target, polylineR, geoStateEdit, appMediator);
		// null means no clockwise ring came out, for example when the reference covered the whole
		// target.
		if (first == null) {
			appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " : 選択されていたポリゴンは消えました");
		}
		SHPEditOperation.finishEdit(geoStateEdit, appMediator);
		return first;
	}

	/**
	 * 外周とその内周の領域から閉じた線の領域を引き、結果の環を同じレコードのパートにする
	 * @param target 外周(右回り)
	 * @param reference 引く閉じた線
	 * @return 結果の最初のパート、結果が無ければ null
	 */
	static SHPPolyline subtract(SHPPolyline target, Polyline3d reference, GeoStateEdit geoStateEdit,
			AppMediator appMediator) {
		SHPRecord shpRecord = target.getShpRecord();
		SHPPolyline[] holes = target.getChildHole();
		// 外周は左回りにして領域を作り、内周と参照を引く
		Polyline3d outer = target.createPolyline3d();
		outer.reverse();
		Area2d area2d = new Area2d(outer.size(), outer.getX(), outer.getY());
		for (int i = 0; holes != null && i < holes.length; i++) {
			area2d.subtract(holes[i].getCount(), holes[i].getX(), holes[i].getY());
		}
		// The reference is cloned because reversing it in place would change the caller's
		// polyline. After the check, the reference always runs the same way as the reversed outer
		// ring, whichever way it was drawn.
		Polyline3d polylineR = (Polyline3d) reference.clone();
		if (polylineR.getArea2D() < 0.0) {
			polylineR.reverse();
		}
		area2d.subtract(polylineR.size(), polylineR.getX(), polylineR.getY());
		Polyline3d[] loops = area2d.getLoops();
		// When there are several loops they are ordered by sortByArea, and the parts are added in
		// that order.
		if (loops != null && loops.length > 1) {
			Polyline3d.sortByArea(loops);
		}

		// The state is stored before setDeleted so that undo can restore the old ring and its
		// holes. If no loops come out, they stay deleted.
		target.storeState(geoStateEdit.getPreState());
		target.setDeleted(true);
		for (int i = 0; holes != null && i < holes.length; i++) {
			holes[i].storeState(geoStateEdit.getPreState());
			holes[i].setDeleted(true);
		}
		SHPPolyline first = null;
		for (int i = 0; loops != null && i < loops.length; i++) {
			// 外周は右回り、内周は左回り
			loops[i].reverse();
			SHPPolyline part = SHPEditOperation.addPart(loops[i], target.is3D(), shpRecord, geoStateEdit, appMediator);
			// The first clockwise loop in sorted order is returned, and the caller selects it.
			if (first == null && part.getArea2D() < 0.0) {
				first = part;
			}
		}
		return first;
	}
}
