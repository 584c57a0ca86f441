/*
 * Implements a menu action that cuts one closed shape out of a selected polygon record.
 * actionPerformed checks the current selection, keeps it in shpPolylineTarget and installs an
 * OperationSelect rubberband on the 2D map panel. When that rubberband ends, finishSubtract picks
 * the reference shape under the end point. checkGeometry then chooses between deleting the target,
 * making a hole, refusing, or subtracting, and subtractPolygons rebuilds the record's parts
 * through an Area2d. Every record change is stored in one GeoStateEdit that is registered for
 * undo, and shpPolylineTarget links the two phases until finishSubtract clears it.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.main.PickProcess;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkCancelHelpDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandTransparent;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

public class SHPPolygonSubtract2Action extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final static String MENU_NAME = "ポリゴンからポリゴンを引く2";
	private final static String ATTRIBUTE_ID = "ID";

	private AppMediator appMediator;
	/**
	 * Set only after every check in actionPerformed passes, read by the pick and geometry steps,
	 * and reset to null by finishSubtract, so those steps only make sense after actionPerformed.
	 */
	private SHPPolyline shpPolylineTarget;

	public SHPPolygonSubtract2Action(AppMediator appMediator) {
		super("ポリゴンからポリゴンを引く2...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		SelectManager selectManager = appMediator.getSelectManager();
		Object selectedObject = selectManager.getSelectedObject();
		if (selectedObject == null) {
			OkHelpDialog.showDialog(MENU_NAME, "干渉を受けるポリゴンが選択されていません",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		if (!(selectedObject instanceof SHPPolyline)) {
			OkHelpDialog.showDialog(MENU_NAME, "干渉を受けるポリゴンが選択されていません",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		SHPPolyline shpPolyline = (SHPPolyline) selectedObject;
		if (!shpPolyline.isPolygon()) {
			OkHelpDialog.showDialog(MENU_NAME, "選択されているのはポリゴンではありません",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		if (!shpPolyline.isClosed()) {
			OkHelpDialog.showDialog(MENU_NAME, "選択されているのはポリゴンは閉じていません",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		// Every alive part of the record is cast to SHPPolyline here and again in
		// subtractPolygons, which builds one area from all of them, so an open part anywhere in
		// the record stops the action.
		SHPElem[] shpElemT = shpPolyline.getShpRecord().getShpElemsAlive();
		if (shpElemT == null) {
			ErrorLog.println("SHPPolygonSubtract2Action::actionPerformed null shpElem");
			return;
		}
		// すべてのパートが閉じている必要
		for (int i = 0; i < shpElemT.length; i++) {
			if (!((SHPPolyline) shpElemT[i]).isClosed()) {
				appMediator.showWarningDialog(MENU_NAME, "選択されているポリゴンが所属するレコードの一部のパートが閉じていません");
				return;
			}
		}
		Polyline3d polyline = shpPolyline.getPolyline3d();
		double area = polyline.getArea2D();
		// Only an exact zero is refused; a tiny nonzero area passes.
		if (area == 0.0) {
			OkHelpDialog.showDialog(MENU_NAME, "選択されているポリゴンの面積が0.0です",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		if (!OkCancelHelpDialog
				.showDialog(
						MENU_NAME,
						"現在選択されているポリゴンが干渉を受けます、干渉する側のポリゴンあるいは閉じたポリラインを選択してください",
						"SHPPolygonSubtract2Action", appMediator.getLandFrame())) {
			return;
		}
		// 干渉を受ける側の決定
		shpPolylineTarget = shpPolyline;
		int pan = appMediator.getPanelIndex(-1);
		Map2DPanel m2D = appMediator.getMap2DPanel(pan);
		// 干渉する側の選択を待つ
		new OperationSelect(m2D);
	}

	/*
	* 選択されたポリゴンまたは閉じたポリラインを干渉を受けるポリゴンから引く
	*/
	private void finishSubtract(int x, int y, MouseEvent e) {
		// 値が選択された
		pickReference(x, y, e);
		// pickReference reads the reference from the selection manager, so the target is selected
		// again afterwards, whether or not the subtraction went ahead.
		appMediator.getSelectManager().setSelectedObject(shpPolylineTarget,
				shpPolylineTarget.getReferPoint(true), false);
		appMediator.draw2D();
		shpPolylineTarget = null;
	}

	// 操作用のクラス
	private class OperationSelect implements Rubberbandable {

		private Map2DPanel map2DPanel;

		public OperationSelect(Map2DPanel map2DPanel) {
			this.map2DPanel = map2DPanel;
			// Only the end point of the rubberband is used, so the (0,0) anchor just gives it a
			// starting value.
			Rubberband rubberband = new RubberbandTransparent();
			map2DPanel.cursorPushMove();
			map2DPanel.setRubberband(rubberband, this);

			Point p0 = new Point(0, 0);
			rubberband.anchor(p0);
		}

		// ラバーバンドが終了した
		public void rubberbandEnded(Rubberband r) {
			Point ep = r.getEnd();
			// The cursor and rubberband are reset before the subtraction runs, so an early return
			// inside it cannot leave this rubberband installed.
			map2DPanel.cursorPopAll();
			map2DPanel.setRubberband(null, null);

			finishSubtract(ep.x, ep.y, r.getMouseEventRelease());
		}

	}

	// 参照ポリゴンの選択
	private void pickReference(int x, int y, MouseEvent e) {
		SelectManager selectManager = appMediator.getSelectManager();
		int pan = appMediator.getPanelIndex(-1);
		Map2DPanel m2D = appMediator.getMap2DPanel(pan);
		PickProcess pickProcess = appMediator.getPickProcess();

		// ワールド座標領域の決定
		double[] pos = new double[2];
		m2D.getWorldCoord(x, y, pos);
		// The pick box is centred on the click and is one aperture wide; for example, aperture 10
		// at world (100,200) gives x 95..105 and y 195..205.
		double dd = m2D.getApertureSize() / 2.0;
		Rect3d bound;
		bound = new Rect3d(pos[0] - dd, pos[1] - dd, -999.0, pos[0] + dd,
				pos[1] + dd, -999.0);

		// 選択オブジェクトの決定
		pickProcess.processPickPoint(e, pos[0], pos[1], -999.0, 0, 0, 0.0,
				0.0, 0.0, bound, false, shpPolylineTarget, pan);
		// processPickPoint does not return the picked object, so the result is read back from the
		// selection manager.
		Object selectedObject = selectManager.getSelectedObject();
		if (selectedObject == null) {
			OkHelpDialog.showDialog(MENU_NAME, "参照するポリゴンあるいは閉じたポリラインが選択されていませんでした",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		if (!(selectedObject instanceof SHPPolyline)) {
			OkHelpDialog.showDialog(MENU_NAME, "参照するポリゴンあるいは閉じたポリラインが選択されていませんでした",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		SHPPolyline shpPolylineReference = (SHPPolyline) selectedObject;
		if (!shpPolylineReference.isClosed()) {
			OkHelpDialog.showDialog(MENU_NAME, "選択された図形はポリゴンあるいは閉じたポリラインではありません",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		// This is an identity test, so a different part of the same record is still accepted as
		// reference.
		if (shpPolylineReference == shpPolylineTarget) {
			OkHelpDialog.showDialog(MENU_NAME, "同じポリゴンが選択されています",
					"SHPPolygonSubtract2Action", appMediator.getLandFrame());
			return;
		}
		checkGeometry(shpPolylineReference);
	}

	/*
	* 二つのポリゴンの位置関係を調べる
	*/
	private void checkGeometry(SHPPolyline shpPolylineReference) {
		Polyline3d polylineT = shpPolylineTarget.getPolyline3d();
		Polyline3d polylineR = shpPolylineReference.getPolyline3d();
		int nrT = polylineT.size();
		double[] xT = polylineT.getX();
		double[] yT = polylineT.getY();
		int nrR = polylineR.size();
		double[] xR = polylineR.getX();
		double[] yR = polylineR.getY();
		// 交差判定
		boolean intersect = Geom2d.getIntersection(nrT, xT, yT, nrR, xR, yR);
		if (!intersect) {
			// 交差しない場合は包含関係を調べる
			if (Geom2d.isInsideAngle(xT[0], yT[0], nrR, xR, yR, true, true)) {
				// 削除処理
				boolean isDeleted = appMediator.showConfirmDialog(MENU_NAME,
						"干渉を受ける側がすべて含まれているので削除します");
				if (!isDeleted) {
					return;
				} else {
					Vector3d offset = appMediator.getOffsetVector();
					GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
					GeoStateEdit geoStateEdit;
					geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
					// The pre-state is captured before the deleted flag is set, so undoing the
					// edit restores the target.
					shpPolylineTarget.storeState(geoStateEdit.getPreState());
					shpPolylineTarget.setDeleted(true);
					geoStateEdit.end();
					appMediator.addUndoableEdit(geoStateEdit, false);
					appMediator.draw2D();
					return;
				}
			}
			// The boundaries do not cross, so if one reference vertex lies inside the target, the
			// whole reference lies inside it and subtracting it leaves a hole.
			if (Geom2d.isInsideAngle(xR[0], yR[0], nrT, xT, yT, true, true)) {
				boolean isCreated = appMediator.showConfirmDialog(MENU_NAME,
						"干渉を受ける側のポリゴンに内周を作ります");
				if (!isCreated) {
					return;
				}
			} else {
				// Neither shape holds the other and the boundaries do not cross, so there is
				// nothing to subtract.
				appMediator.showWarningDialog("ポリゴンからポリゴンを引く2", "二つのポリゴンは交わりません");
				return;
			}
		}
		subtractPolygons(shpPolylineReference);
	}

	private void subtractPolygons(SHPPolyline shpPolylineReference) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord shpRecordBase = shpPolylineTarget.getShpRecord();
		SHPPolyline[] shpPolylineT;
		Area2d area2d;
		if (shpPolylineTarget.isPolygon()) {
			// 対象M/CがPゴンの場合
			SHPElem[] shpElemT = shpRecordBase.getShpElemsAlive();
			if (shpElemT == null) {
				ErrorLog
						.println("SHPPolygonSubtract2Action::process3 null shpElemT");
				return;
			}
			int numPart = shpElemT.length;
			shpPolylineT = new SHPPolyline[numPart];
			double[] areaT = new double[numPart];
			for (int i = 0; i < numPart; i++) {
				shpPolylineT[i] = ((SHPPolyline) shpElemT[i]);
				areaT[i] = shpPolylineT[i].getPolyline3d().getArea2D();
			}
			// 面積に従ってソート
			for (int i = 0; i < numPart - 1; i++) {
				for (int h = i + 1; h < numPart; h++) {
					if (areaT[h] < areaT[i]) {
						SHPPolyline shpPolyline = shpPolylineT[i];
						double area = areaT[i];
						shpPolylineT[i] = shpPolylineT[h];
						areaT[i] = areaT[h];
						shpPolylineT[h] = shpPolyline;
						areaT[h] = area;
					}
				}
			}
			// The most negative part is treated as the outer ring; if no part has negative area,
			// the record is left unchanged.
			if (areaT[0] >= 0.0) {
				ErrorLog
						.println("SHPPolygonSubtract2Action::process3 positive areaT[0]="
								+ areaT[0]);
				return;
			}
			// 外周は反転
			Polyline3d polyline = (Polyline3d) shpPolylineT[0].getPolyline3d()
					.clone();
			polyline.reverse();
			// Area2d 作成
			area2d = new Area2d(polyline.size(), polyline.getX(), polyline
					.getY());
			// In the example, -40 was reversed to start the area, and parts 3 and 5 are positive,
			// so each is subtracted as a hole. Further negative parts are reversed and added as
			// extra outer rings, and zero-area parts are skipped.
			for (int i = 1; i < numPart; i++) {
				polyline = (Polyline3d) shpPolylineT[i].getPolyline3d().clone();
				if (areaT[i] < 0.0) {
					polyline.reverse();
					area2d.add(polyline.size(), polyline.getX(), polyline.getY());
				} else if (areaT[i] > 0.0) {
					area2d.subtract(polyline.size(), polyline.getX(), polyline
							.getY());
				}
			}
		} else {
			// 対象M/CがPゴンでない場合
			shpPolylineT = new SHPPolyline[1];
			shpPolylineT[0] = shpPolylineTarget;
			Polyline3d polyline;
			polyline = shpPolylineT[0].getPolyline3d();
			double area2dT = polyline.getArea2D();
			// A closed polyline has a single ring; it is reversed only when its area is negative,
			// and cloned first so the target's own geometry is not reversed.
			if (area2dT < 0.0) {
				// 外周は反転
				polyline = (Polyline3d) polyline.clone();
				polyline.reverse();
			}
			// Area2d 作成
			area2d = new Area2d(polyline.size(), polyline.getX(), polyline
					.getY());
		}
		// 減算
		Polyline3d polyline = (Polyline3d) shpPolylineReference
				.getPolyline3d().clone();
		double area2dR = polyline.getArea2D();
		// The reference is normalised the same way before subtraction, so the outcome does not
		// depend on how it was drawn.
		if (area2dR < 0.0) {
			polyline.reverse();
		}
		area2d.subtract(polyline.size(), polyline.getX(), polyline.getY());
		// Loops may be null or empty when the reference covered the whole target; that case
		// reaches the report below.
		Polyline3d[] polylineSet = area2d.getLoops();
		if (polylineSet != null && polylineSet.length > 1) {
			Polyline3d.sortByArea(polylineSet);
		}
		// ここから UNDO
		Vector3d offset = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
		GeoStateEdit geoStateEdit;
		geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		// 対象形を削除
		for (int i = 0; i < shpPolylineT.length; i++) {
			shpPolylineT[i].storeState(geoStateEdit.getPreState());
			shpPolylineT[i].setDeleted(true);
		}
		if (polylineSet != null && polylineSet.length > 0) {
			// 生成M/Cに応じてPゴンを新たに作成
			shpPolylineTarget.getShpData();
			boolean is3D = shpPolylineTarget.is3D();
			for (int i = polylineSet.length - 1; i >= 0; i--) {
				// 逆順で処理
				polyline = polylineSet[i];
				// The loop is reversed in place, and polylineSet[i] is the same object, so the new
				// element receives the reversed ring.
				polyline.reverse();
				SHPPolyline shpPolyline = new SHPPolyline(polylineSet[i], is3D,
						true, shpRecordBase);
				// Its state is stored while marked deleted and then the element is revived, so
				// undo hides the new part again.
				shpPolyline.setDeleted(true);
				shpPolyline.storeState(geoStateEdit.getPreState());
				shpPolyline.setDeleted(false);
				shpRecordBase.addElement(shpPolyline);
			}
		} else {
			// Every target part is still deleted in this case, so the record loses the shape.
			landReport.report(Reportable.REPORT, MENU_NAME
					+ " : 選択されていたポリゴンは消えました");
		}
		geoStateEdit.end();
		// The edit is registered even when no loop remains, so the deletion can be undone.
		appMediator.addUndoableEdit(geoStateEdit, false);
	}
}
