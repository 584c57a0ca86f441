/*
 * Moves shapefile features by a dragged offset in two interactive stages: the user first draws a
 * polygon region on the current map panel, then drags a line from the source point to the
 * destination. OperationPoly hands the finished region to OperationMove, which converts both ends
 * of the drag to world coordinates and passes their difference to process0. process0 translates
 * every editable, non-deleted polyline and point whose vertices lie inside the region, in each
 * data set that is both drawable and pickable. It records the prior state in one GeoStateEdit and
 * finishes the edit only if something moved.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.main.AppMediator;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandLine;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * 範囲移動
 * <p>
 * 画面で入力した範囲(多角形)にすべての頂点が入る、表示・選択可能なシェープの線・面・点を、
 * 続けて入力した移動元から移動先への分だけ平行移動します(Undo可能)。
 */
public class SHPMoveRegionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "範囲移動";

	private AppMediator appMediator;

	public SHPMoveRegionAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// Both null and empty arrays stop here, so the later stages can index shpDataArray without
		// checking it again.
		if (shpDataArray == null || shpDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "シェープデータがありません", "SHPMoveRegionAction",
					appMediator.getLandFrame());
			return;
		}
		if (!appMediator.showConfirmDialog(MENU_NAME,
				"移動する範囲をクリックで入力してください\n(ダブルクリックか右クリックで入力を終えます)")) {
			return;
		}
		new OperationPoly();
	}

	/** 移動する範囲を入力する */
	private class OperationPoly implements Rubberbandable {
		public OperationPoly() {
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			RubberbandPolyline rubberband = new RubberbandPolyline(RubberbandPolyline.TYPE_POLYLINE, true, map2DPanel);
			map2DPanel.cursorPushCrosshair();
			map2DPanel.setRubberband(rubberband, this);
			// Rectangle zoom is turned off while the region is drawn and turned back on in
			// rubberbandEnded, so clicks go to the polyline rubberband.
			appMediator.setZoomRectEnabled(false);
		}

		public void rubberbandEnded(Rubberband rubberband) {
			Polyline2d region = ((RubberbandPolyline) rubberband).getPolyline2d();
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			map2DPanel.cursorPopAll();
			appMediator.setZoomRectEnabled(true);
			map2DPanel.setRubberband(null, null);

			// An empty region counts as cancelled input and is only reported; fewer than three
			// points cannot enclose an area, so that case shows a warning instead.
			if (region.size() == 0) {
				appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " 中止されました");
				return;
			}
			if (region.size() < 3) {
				appMediator.showWarningDialog(MENU_NAME, "範囲は３点以上入力してください");
				return;
			}
			if (!appMediator.showConfirmDialog(MENU_NAME, "移動元から移動先へドラッグしてください")) {
				return;
			}
			new OperationMove(region);
		}
	}

	/** 移動元と移動先を入力する */
	private class OperationMove implements Rubberbandable {
		private Polyline2d region;

		public OperationMove(Polyline2d region) {
			this.region = region;
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			Rubberband rubberband = new RubberbandLine();
			map2DPanel.cursorPushMove();
			map2DPanel.setRubberband(rubberband, this);
			rubberband.anchor(new Point(0, 0));
		}

		public void rubberbandEnded(Rubberband rubberband) {
			Point start = rubberband.getAnchor();
			Point end = rubberband.getEnd();
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(appMediator.getPanelIndex(-1));
			map2DPanel.cursorPopAll();
			map2DPanel.setRubberband(null, null);

			double[] worldStart = new double[2];
			double[] worldEnd = new double[2];
			// Screen pixels are converted to world coordinates before the subtraction, so the
			// offset is in map units; a drag from world (10, 20) to (13, 16) gives dx=3 and dy=-4.
			map2DPanel.getWorldCoord(start.x, start.y, worldStart);
			map2DPanel.getWorldCoord(end.x, end.y, worldEnd);
			process0(region, worldEnd[0] - worldStart[0], worldEnd[1] - worldStart[1]);
		}
	}

	/** 範囲内の要素を移動して Undo に登録する */
	private void process0(Polyline2d region, double dx, double dy) {
		// An exact zero on both axes, such as a click without a drag, stops here before any edit
		// is created.
		if (dx == 0.0 && dy == 0.0) {
			appMediator.showWarningDialog(MENU_NAME, "移動量が０です");
			return;
		}
		GeoStateEdit geoStateEdit = SHPEditOperation.createEdit(MENU_NAME, appMediator);
		int count = 0;
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].isDrawable() && shpDataArray[i].isPickable()) {
				count += moveInside(shpDataArray[i], region, dx, dy, geoStateEdit);
			}
		}
		appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " : 移動量 dx=" + Fmt.fmt(dx, 3) + " dy=" + Fmt.fmt(dy, 3)
				+ " 移動した要素数=" + count);
		// When nothing moved, finishEdit is skipped, so no empty edit is committed.
		if (count == 0) {
			appMediator.showWarningDialog(MENU_NAME, "範囲の中に移動する要素がありません");
			return;
		}
		SHPEditOperation.finishEdit(geoStateEdit, appMediator);
		appMediator.getSelectManager().updateInfo();
	}

	/**
	 * 範囲の中にすべての頂点がある編集可能な要素を平行移動する
	 * @return 移動した要素の数
	 */
	static int moveInside(SHPData shpData, Polyline2d region, double dx, double dy, GeoStateEdit geoStateEdit) {
		int n = region.size();
		double[] rx = region.getX();
		double[] ry = region.getY();
		int count = 0;
		SHPPolyline[] polylines = shpData.getPolylineArray();
		// A null polyline array, and likewise a null point array below, is treated as empty
		// through the loop condition.
		for (int i = 0; polylines != null && i < polylines.length; i++) {
			SHPPolyline polyline = polylines[i];
			if (polyline.isDeleted() || !polyline.isEditable()) {
				continue;
			}
			if (Geom2d.isInsideAngle(polyline.getCount(), polyline.getX(), polyline.getY(), n, rx, ry, true, true)) {
				// Each feature's state goes into the edit's pre-state before translate runs, so
				// the recorded state is the one from before the move.
				polyline.storeState(geoStateEdit.getPreState());
				polyline.translate(dx, dy, true);
				count++;
			}
		}
		SHPPoint[] points = shpData.getPointArray();
		for (int i = 0; points != null && i < points.length; i++) {
			SHPPoint point = points[i];
			if (point.isDeleted() || !point.isEditable()) {
				continue;
			}
			if (Geom2d.isInsideAngle(point.getCoordX(), point.getCoordY(), n, rx, ry, true, true)) {
				point.storeState(geoStateEdit.getPreState());
				point.translate(dx, dy, true);
				count++;
			}
		}
		return count;
	}
}
