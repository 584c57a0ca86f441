/*
 * Lets the user drag a selected shape part (a polyline, polygon or point) to a new place on the 2D
 * map and records the move for undo. process0 checks the selection and creates an OperationMove,
 * which puts a rubber band on the current 2D panel: an outline of the part's vertices in screen
 * pixels for a polyline, a plain line for a point. When the drag ends, rubberbandEnded turns the
 * start and end screen points into world coordinates, process1 snaps each one to nearby geometry
 * within the panel's aperture, and process2 moves the part by the difference. For a polygon, the
 * polylines inside it move too. Each moved part stores its earlier state in one shared edit before
 * it is translated.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandLine;
import ixdefen.swing.RubberbandMove;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * ユーザーが「シェープのパートを移動する」を
 * 選択したとき
 * 
 */
public class SHPMovePartAction extends AbstractAction {

	/** メニューの文字列 */
	static final String MENU_NAME = "シェープのパートを移動する";
	/** アプリケーションの調停者への参照 */
	private AppMediator appMediator;

	/**
	 * メニューが生成されたときにコンストラクタが呼び出される
	 * 
	 * @param appMediator アプリケーションの調停者
	 */
	public SHPMovePartAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}

	/**
	 * ユーザーがメニューをクリックしたときに呼び出される.
	 */
	public void actionPerformed(ActionEvent e) {
		// The selection is read at click time and may be null or some object that is not a shape
		// part.
		process0(appMediator.getSelectManager().getSelectedObject(),
				MENU_NAME, appMediator);
	}

	/**
	 * 選択オブジェクトのチェック、移動オペレータの生成
	 * 
	 * @param object 選択オブジェクト、nullの場合もある
	 * @param menuName 呼び出しもとのメニュー名
	 * @param appMediator アプリケーションの調停者
	 */
	public static void process0(Object object, String menuName, AppMediator appMediator) {
		if (object == null) {
			appMediator.showWarningDialog(menuName , "シェープのパートが選択されていません");
			return;
		}

		// A null selection and a selection that is not a shape part both end with the same
		// warning, and no operator is created.
		if (!(object instanceof SHPElem)) {
			appMediator.showWarningDialog(menuName , "シェープのパートが選択されていません");
			return;
		}
		
		// The constructor hands the new operator to the panel as the rubber band listener, so
		// nothing here keeps the created object.
		new OperationMove((SHPElem)object, menuName, appMediator);
	}

	/**
	 * 選択部分を移動
	 * 
	 * @param elem 移動する選択部分
	 * @param sx 始点X
	 * @param sy 始点Y
	 * @param ex 終点X
	 * @param ey 終点Y
	 * @param aperture スナップ距離
	 * @param menuName 呼び出しもとのメニュー名
	 * @param appMediator アプリケーションの調停者
	 */
	private static void process1(SHPElem elem,
			double sx, double sy, double ex, double ey, double aperture,
			String menuName, AppMediator appMediator) {
		// Each end is snapped on its own. When nothing lies within the aperture (null), that end
		// keeps its raw world coordinate. Example: the start snaps to a vertex at (100,200) and
		// the end stays at (130,260).
		SHPInfo sinfo = SHPEditOperation.snapPointSegment(
				sx, sy, -999.0, aperture, false, appMediator);
		SHPInfo einfo = SHPEditOperation.snapPointSegment(
				ex, ey, -999.0, aperture, false, appMediator);
	
		process2(elem,
			sinfo != null ? sinfo.getCoordX() : sx,
			sinfo != null ? sinfo.getCoordY() : sy,
			einfo != null ? einfo.getCoordX() : ex,
			einfo != null ? einfo.getCoordY() : ey,
			menuName, appMediator);
	}

	/**
	 * 選択形状を移動する
	 * 
	 * @param elem 移動する選択部分
	 * @param sx 始点X
	 * @param sy 始点Y
	 * @param ex 終点X
	 * @param ey 終点Y
	 * @param menuName 呼び出しもとのメニュー名
	 * @param appMediator アプリケーションの調停者
	 */
	private static void process2(SHPElem elem,
			double sx, double sy, double ex, double ey,
			String menuName, AppMediator appMediator) {
		// Only the difference between the ends matters. With the example above, every vertex moves
		// by (30,60).
		double dx = ex - sx;
		double dy = ey - sy;

		Vector3d offset = appMediator.getOffsetVector();
		// The edit is built before anything moves, so that each part can write its earlier state
		// into the edit's pre-state before it is translated.
		GeoStateInfo beforeState = new GeoStateInfo(offset);
		GeoStateEdit editState = new GeoStateEdit(beforeState, menuName);

		// ポリゴンなら内側のポリラインも移動し、
		// それ以外であれば選択形状を単に移動する
		if (elem instanceof SHPPolyline) {
			SHPPolyline polyline = (SHPPolyline)elem;

			// 内側のポリラインを移動する
			if (polyline.isPolygon()) {
				// The inside polylines are found and moved while the polygon is still at its old
				// position; the polygon itself is moved after them.
				SHPPolyline[] insidePolylineArray =
					SHPUtil.getInsidePolyline(polyline);
				if (insidePolylineArray != null) {
					int count = insidePolylineArray.length;
					for (int i = 0; i < count; i++) {
						insidePolylineArray[i].storeState(editState.getPreState());
						insidePolylineArray[i].translate(dx, dy, true);
					}
				}
			}

			// 選択されたポリゴン（ポリライン）自身の移動
			polyline.storeState(editState.getPreState());
			polyline.translate(dx, dy, true);
		} else if (elem instanceof SHPPoint) {
			SHPPoint point = (SHPPoint)elem;
			point.storeState(editState.getPreState());
			point.translate(dx, dy, true);
		} else {
			// An unknown element returns before the edit is ended and added, so no undo entry is
			// recorded.
			ErrorLog.println("SHPMovePartAction::process2 unknown object");
			return;
		}
		
		// The edit is closed only after every translation has been done, and only then is it
		// handed to the undo list.
		editState.end();
		appMediator.addUndoableEdit(editState, false);

		// After the geometry changes, the selection details are refreshed and the 2D map is
		// redrawn.
		appMediator.getSelectManager().updateInfo();
		appMediator.draw2D();
	}

	/**
	 * シェープのパート移動オペレータ
	 * 
	 */
	private static class OperationMove implements Rubberbandable {
		/** アプリケーションの調停者への参照 */
		private AppMediator appMediator;
		/** 移動する選択部分 */
		private SHPElem shpElem;
		/** 呼び出しもとのメニュー表示文字列 */
		private String menuName;

		/**
		 * コンストラクタ
		 * 
		 * @param shpElem 移動する選択部分
		 * @param menuName 呼び出しもとのメニュー表示文字列
		 * @param appMediator アプリケーションの調停者
		 */
		public OperationMove(SHPElem shpElem,
				String menuName, AppMediator appMediator) {
			this.shpElem = shpElem;
			this.menuName = menuName;
			this.appMediator = appMediator;
			
			Rubberband rubberband;

			// 移動する図形がポリゴン/ポリラインの場合はRubberbandMoveを使用
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			
			if (shpElem instanceof SHPPolyline) {
				Polyline3d polyline3d = ((SHPPolyline)shpElem).getPolyline3d();
				int count = polyline3d.size();
				double[] x = polyline3d.getX();
				double[] y = polyline3d.getY();
				int[] px = new int[count];
				int[] py = new int[count];

				// Each world vertex goes through the panel's 3x3 view matrix into pixel
				// coordinates; the two-slot coords array is reused for every vertex.
				double[][] m33ToView = map2DPanel.getMatrix33ToView();
				int[] coords = new int[2];
				
				for (int i = 0; i < count; i++) {
					Geom2d.transform(m33ToView, x[i], y[i], coords);
					px[i] = coords[0];
					py[i] = coords[1];
				}
				rubberband = new RubberbandMove(count, px, py);
			} else if (shpElem instanceof SHPPoint) {	// 点の場合は線を使う
				rubberband = new RubberbandLine();
			} else {
				ErrorLog.println("SHPMovePartAction::OperationMove unknown object");
				// An unknown element returns before the cursor is pushed and the rubber band is
				// set, so no drag starts.
				return;
			}

			// The cursor pushed here is popped with cursorPopAll when the drag ends.
			map2DPanel.cursorPushMove();
			map2DPanel.setRubberband(rubberband, this);
			rubberband.anchor(new Point(0, 0));
		}
		
		/**
		 * インタラクティブ図形の確定時に呼ばれる
		 */
		public void rubberbandEnded(Rubberband rubberband) {
			// Both points are in screen pixels of the panel and are turned into world coordinates
			// below.
			Point start = rubberband.getAnchor();
			Point end = rubberband.getEnd();
			
			int index = appMediator.getPanelIndex(-1);
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(index);

			// The panel's cursor and rubber band are cleared before the move is applied, so they
			// are reset even when process2 logs an unknown element.
			map2DPanel.cursorPopAll();
			map2DPanel.setRubberband(null, null);

			double[] worldStart = new double[2];
			double[] worldEnd = new double[2];
			
			map2DPanel.getWorldCoord(start.x, start.y, worldStart);
			map2DPanel.getWorldCoord(end.x, end.y, worldEnd);

			// The panel's aperture size becomes the snap distance for both ends in process1.
			double apertureSize = map2DPanel.getApertureSize();

			process1(shpElem,
					worldStart[0], worldStart[1],
					worldEnd[0], worldEnd[1],
					apertureSize,
					menuName, appMediator);
		}		
	}
}
