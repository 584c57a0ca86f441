/*
 * Swing action that enlarges a selected closed polyline or polygon so it fills the gap between it
 * and a second closed shape that touches it, both picked on the 2D map. actionPerformed checks the
 * current selection, stores it in shpPolylineTarget and installs an OperationSelect rubberband. On
 * mouse release that inner class calls finishSelection, which picks and checks the second shape,
 * tests that the two outlines touch and calls padGap. padGap rebuilds the target's outline with
 * the gap loops added and records an undoable edit. shpPolylineTarget is set before the pick and
 * cleared after it.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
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

import org.jogamp.vecmath.Vector3d;

/**
 * ポリゴンの隙間を埋めるアクション
 */

public class SHPPolygonPaddingAction extends AbstractAction {
	/**
	 * @serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the dialog title in every message, as the undo edit name, and, with "..." added,
	 * as the action label.
	 */
	static final String MENU_NAME = "ポリゴンの隙間を埋める";
	/**
	 * AppMediatorのインスタンス。Mediatorパターン用
	 */
	private AppMediator appMediator;
	
	/** 隙間を埋める対象のポリゴン */
	private SHPPolyline shpPolylineTarget;

	/**
	 * SHPPolygonPaddingActionコンストラクタです。
	 * 
	 * @param appMediator AppMediatorのインスタンス
	 */
	public SHPPolygonPaddingAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション実行可能な状態かを判断し、参照するポリゴンの選択を開始する
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		SelectManager selectManager = appMediator.getSelectManager();
		Object object = selectManager.getSelectedObject();// 選択物取得
		if (null == object) {
			OkHelpDialog.showDialog(MENU_NAME,
					"隙間を埋めるポリゴンあるいは閉じたポリラインが選択されていません",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		if (!(object instanceof SHPPolyline polyline)) {
			OkHelpDialog.showDialog(MENU_NAME,
					"隙間を埋めるポリゴンあるいは閉じたポリラインが選択されていません",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		// Word used to name the selected kind in the messages below, chosen by isPolygon.
		String polygonOrClosedPolyline = (polyline.isPolygon() ? "ポリゴン"
				: "閉じたポリライン");
		if (!polyline.isClosed()) {
			OkHelpDialog.showDialog(MENU_NAME,
					"選択されているのは" + polygonOrClosedPolyline + "ではありません",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		// A closed shape whose 2D area is exactly zero is rejected here, before the user is asked
		// to pick a reference shape.
		if (polyline.getPolyline3d().getArea2D() == 0.0) {
			OkHelpDialog.showDialog(MENU_NAME,
					"選択されている" + polygonOrClosedPolyline + "の面積が0.0です",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		String message = "現在選択されている" + polygonOrClosedPolyline
				+ "を拡げます、参照するポリゴンあるいは閉じたポリラインを選択してください";
		boolean result = OkCancelHelpDialog.showDialog(MENU_NAME, message,
				"SHPPolygonPaddingAction", appMediator.getLandFrame());
		// On Cancel, shpPolylineTarget is not touched and no pick mode starts.
		if (!result)
			return;

		// 対象を選択
		shpPolylineTarget = polyline;

		int layerIndex = appMediator.getPanelIndex(-1);
		Map2DPanel map2DPanel = appMediator.getMap2DPanel(layerIndex);
		// The instance is not kept here; it stays reachable through the rubberband callback that
		// its constructor registers with the panel.
		new OperationSelect(map2DPanel);
	}

	/**
	 * 参照するポリゴンを選択して隙間を埋め、対象を選択状態に戻す
	 * @param x　スクリーン座標のx
	 * @param y スクリーン座標のy
	 * @param mouseEvent MouseEvent
	 */
	private void finishSelection(int x, int y, MouseEvent mouseEvent) {
		// The pick replaces the SelectManager selection, so the target is selected again
		// afterwards whether or not any padding was done.
		pickCounterpart(x, y, mouseEvent);
		SelectManager selectManager = appMediator.getSelectManager();
		selectManager.setSelectedObject(shpPolylineTarget,
				shpPolylineTarget.getReferPoint(true), false);
		appMediator.draw2D();
		// 一応対象を初期化
		shpPolylineTarget = null;
	}

	/**
	 * 第一対象の選択が終わっているので第二対象物を選択する
	 * @param x　スクリーン座標のx
	 * @param y スクリーン座標のy
	 * @param mouseEvent MouseEvent
	 */
	private void pickCounterpart(int x, int y, MouseEvent mouseEvent) {
		SelectManager selectManager = appMediator.getSelectManager();
		Map2DPanel map2DPanel;
		int layerIndex;
		PickProcess pickProcess;
		// ポリゴンかどうか拾う
		{
			layerIndex = appMediator.getPanelIndex(-1);
			map2DPanel = appMediator.getMap2DPanel(layerIndex);
			pickProcess = appMediator.getPickProcess();
			double[] worldLocation = new double[2];
			// マウスクリック時のワールド座標を取得
			map2DPanel.getWorldCoord(x, y, worldLocation);

			// The pick box is centered on the click, so an aperture size of 8 gives a box from x-4
			// to x+4 and from y-4 to y+4.
			double radius = map2DPanel.getApertureSize() / 2.0;
			double z = -999.0;// 前方クリップ面-マージン

			// マウスクリック地点にz=-999のボックスを作る
			Rect3d rect3d = new Rect3d(worldLocation[0] - radius,
					worldLocation[1] - radius, z, worldLocation[0] + radius,
					worldLocation[1] + radius, z);
			// The pick result is not returned; it is read back from SelectManager just below.
			pickProcess.processPickPoint(mouseEvent, worldLocation[0],
					worldLocation[1], z, 0, 0, 0, 0, 0, rect3d, false,
					shpPolylineTarget, layerIndex);
		}
		
		// ピック結果の選択物を取得
		Object object = selectManager.getSelectedObject();
		if (null == object) {
			OkHelpDialog.showDialog(MENU_NAME,
					"参照するポリゴンあるいは閉じたポリラインが選択されていません",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		if (!(object instanceof SHPPolyline polyline)) {
			OkHelpDialog.showDialog(MENU_NAME,
					"参照するポリゴンあるいは閉じたポリラインが選択されていません",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		if (!polyline.isClosed()) {
			OkHelpDialog.showDialog(MENU_NAME, "選択されているのは閉じたポリラインでは"
					+ "ありません", "SHPPolygonPaddingAction",
					appMediator.getLandFrame());
			return;
		} // if
		// 第二対象が第一対象と同じでないかをチェック
		if (polyline == shpPolylineTarget) {
			OkHelpDialog.showDialog(MENU_NAME, "同じポリゴンが選択されています",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
		checkIntersection(polyline);
	}

	/*
	 * ２ポリゴンが接触しているかチェックする
	 */
	private void checkIntersection(SHPPolyline polylineTo) {
		Polyline3d polyline3dA = shpPolylineTarget.getPolyline3d();
		Polyline3d polyline3dB = polylineTo.getPolyline3d();
		// When the outlines do not touch, only a warning is shown and the target keeps its
		// geometry.
		boolean intersection = Geom2d.getIntersection(polyline3dA.size(),
				polyline3dA.getX(), polyline3dA.getY(), polyline3dB.size(),
				polyline3dB.getX(), polyline3dB.getY());
		if (!intersection) {
			appMediator.showWarningDialog(MENU_NAME, "二つのポリゴンは接触していません");
		} else // if intersection
		{
			padGap(polylineTo);
		} // else
	}

	/**
	 * 隙間を埋めます
	 *
	 * @param polylineTo 隙間を埋めるときの対象のポリゴン
	 */
	private void padGap(SHPPolyline polylineTo) {
		// ポリゴンA
		Polyline2d polygon2dA = new Polyline2d(shpPolylineTarget.getCount(),
				shpPolylineTarget.getX(), shpPolylineTarget.getY());

		// ポリゴンB
		Polyline2d polygon2dB = new Polyline2d(polylineTo.getCount(),
				polylineTo.getX(), polylineTo.getY());
		// 反時計回りに変換しておく
		if (polygon2dA.getArea() < 0.0)
			polygon2dA.reverse();
		// Both outlines start with positive signed area, which the later test for negative-area
		// loops relies on.
		if (polygon2dB.getArea() < 0.0)
			polygon2dB.reverse();
		// ポリゴンAにポリゴンBとの交点を挿入する
		polygon2dA.insertIntersection(polygon2dB);
		// ポリゴンBにポリゴンAとの交点を挿入する
		polygon2dB.insertIntersection(polygon2dA);

		// 面の作成
		Area2d area2d = new Area2d(polygon2dA.size(), polygon2dA.getX(),
				polygon2dA.getY());
		// 面を追加する
		area2d.add(polygon2dB.size(), polygon2dB.getX(), polygon2dB.getY());
		// 面から折れ線を取り出す
		Polyline3d[] polyline3dA = area2d.getLoops();

		// If Area2d yields no loops, the problem is only logged and nothing is changed.
		if (null == polyline3dA) {
			ErrorLog.println("SHPPolygonPaddingAction::process3 null polyline3dA");
			return;
		} // if
		// 右回りの折れ線を探す
		boolean hasClockwise = false;
		// 折れ線リストを作る
		ArrayList<Polyline3d> polyline3dBList = new ArrayList<>(polyline3dA.length);
		// Only loops with negative signed area are kept; for example, loops with areas +50 and -2
		// leave just the -2 loop, which the code treats as a gap.
		for (int i = 0; i < polyline3dA.length; i++) {
			if (polyline3dA[i].getArea2D() < 0.0) {
				// 右回りの折れ線発見
				hasClockwise = true;
				polyline3dBList.add(polyline3dA[i]);
			} // if
		} // for
		// With no negative loop, the user is told there is no gap and the target is unchanged.
		if (!hasClockwise) {
			OkHelpDialog.showDialog(MENU_NAME,
					"二つのポリゴンの間に隙間はありません",
					"SHPPolygonPaddingAction", appMediator.getLandFrame());
			return;
		} // if
			// 右回りを一つにする
		Area2d area2dAB = new Area2d(polygon2dA.size(), polygon2dA.getX(),
				polygon2dA.getY());
		// Each gap loop is reversed to positive orientation and added to polygon A, whose outline
		// already holds the inserted intersection points. area2dAB is then A together with the
		// gaps.
		for (int i = 0, isize = polyline3dBList.size(); i < isize; i++) {
			Polyline3d polyline3dTemp = polyline3dBList.get(i);
			// 逆回りにする
			polyline3dTemp.reverse();
			// 一つの面に追加する
			area2dAB.add(polyline3dTemp.size(), polyline3dTemp.getX(),
					polyline3dTemp.getY());
		} // for

		Polyline3d[] polyline3dB = area2dAB.getLoops();
		if (null == polyline3dB) {
			ErrorLog.println("SHPPolygonPaddingAction::process3 null polyline3dB");
			return;
		} // if
		// Any result other than exactly one loop is logged, and the target is left unchanged.
		if (polyline3dB.length != 1) {// 折れ線が面の内部になにか入っていたら
			ErrorLog.println("SHPPolygonPaddingAction::process3 polyline3dB length="
							+ polyline3dB.length);
			return;
		} // if

		// 左回りのみになった
		int count2 = polyline3dB[0].size();
		double[] x2 = polyline3dB[0].getX();
		double[] y2 = polyline3dB[0].getY();
		double[] z2 = polyline3dB[0].getZ();
		
		// The pre-state must be stored before setPolyline and end called after it, so the undo
		// edit holds both the old and the new geometry.
		Vector3d vector3d = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(vector3d);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo,
				MENU_NAME);
		// 状態保存
		shpPolylineTarget.storeState(geoStateEdit.getPreState());

		// 折れ線との入れ替え
		Polyline3d polyline3d = new Polyline3d(count2, x2, y2, z2);
		// 時計回りにする
		polyline3d.reverse();
		shpPolylineTarget.setPolyline(polyline3d);
		// 状態保存終了
		geoStateEdit.end();
		// Only after this call can the change be undone.
		appMediator.addUndoableEdit(geoStateEdit, false);
	}

	// マウス選択用インナークラス
	private class OperationSelect implements Rubberbandable {
		private Map2DPanel map2DPanel;

		/**
		 * Pushes the move cursor and installs a transparent rubberband, so the next mouse release
		 * on the panel reaches rubberbandEnded.
		 */
		public OperationSelect(Map2DPanel map2DPanel) {
			this.map2DPanel = map2DPanel;
			Rubberband rubberband = new RubberbandTransparent();
			map2DPanel.cursorPushMove();
			map2DPanel.setRubberband(rubberband, this);
			rubberband.anchor(new Point(0, 0));
		}

		// MouseReleaseで呼ばれる
		@Override
		public void rubberbandEnded(Rubberband rb) {
			// The release point is taken as the click location for the pick.
			Point end = rb.getEnd();
			// The cursor and rubberband are restored before selection work begins, so the panel
			// returns to normal mode even when a check below stops early.
			map2DPanel.cursorPopAll();
			map2DPanel.setRubberband(null, null);

			// 選択処理
			finishSelection(end.x, end.y, rb.getMouseEventRelease());

		}// rubberbandEnded()

	}// inner class

}// class
