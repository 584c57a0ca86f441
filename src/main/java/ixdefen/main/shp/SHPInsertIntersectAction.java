/*
 * Adds shared vertices where the selected polyline or polygon part meets lines of other drawable,
 * non-point layers. insertIntersection feeds each other line's segments into the target, then the
 * updated target's segments into that other line, both through insertSegments. Each changed line
 * saves its prior state into the shared GeoStateEdit, and the edit is finished only when something
 * changed.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Reportable;

/**
 * 交点の挿入
 * <p>
 * 選択されているポリライン(ポリゴンのパート)と、表示されている他のシェープの線とが交わる位置に、
 * 両方の線の頂点を挿入します。他の線の頂点が選択された線の上にあれば、選択された線にも頂点を挿入します。
 * 挿入した頂点の標高は、それぞれの線の上で補間します。
 */
public class SHPInsertIntersectAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "交点の挿入";

	private AppMediator appMediator;

	public SHPInsertIntersectAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = appMediator.getSelectManager().getSelectedObject();
		if (!(obj instanceof SHPPolyline)) {
			OkHelpDialog.showDialog(MENU_NAME, "ポリラインあるいはポリゴンが選択されていません",
					"SHPInsertIntersectAction", appMediator.getLandFrame());
			return;
		}
		SHPPolyline target = (SHPPolyline) obj;
		if (!target.isEditable()) {
			appMediator.showWarningDialog(MENU_NAME, "編集対象外です");
			return;
		}
		GeoStateEdit geoStateEdit = SHPEditOperation.createEdit(MENU_NAME, appMediator);
		// count is passed by reference to every insertIntersection call, so it totals across all
		// layers; the report below runs even when both totals are zero.
		int[] count = new int[2];
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		for (int i = 0; shpDataArray != null && i < shpDataArray.length; i++) {
			if (!shpDataArray[i].isDrawable() || shpDataArray[i].isPoint()) {
				continue;
			}
			SHPPolyline[] others = shpDataArray[i].getPolylineArray();
			if (others != null) {
				insertIntersection(target, others, geoStateEdit, count);
			}
		}
		appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " : 選択された線に挿入した頂点数=" + count[0]
				+ " 交わる線に挿入した頂点数=" + count[1]);
		// An empty edit means no line changed, so the edit is not finished and the selection info
		// is not refreshed.
		if (geoStateEdit.isEmpty()) {
			appMediator.showWarningDialog(MENU_NAME, "挿入する交点がありません");
			return;
		}
		SHPEditOperation.finishEdit(geoStateEdit, appMediator);
		appMediator.getSelectManager().updateInfo();
	}

	/**
	 * 線と他の線との交点を、両方に頂点として挿入する
	 * @param target 選択された線
	 * @param others 他の線 (target を含んでもよい)
	 * @param geoStateEdit 変えた線の変更前の状態を保存する
	 * @param count [0] target に挿入した頂点数、[1] 他の線に挿入した頂点数 に加える
	 */
	static void insertIntersection(SHPPolyline target, SHPPolyline[] others, GeoStateEdit geoStateEdit, int[] count) {
		Rect2d rectTarget = target.getRectangle();
		for (int i = 0; i < others.length; i++) {
			SHPPolyline other = others[i];
			// Skips the target itself, since others may contain it. Also skipped are deleted
			// lines, lines with fewer than two vertices (they have no segment), and lines whose
			// bounding rectangle does not meet the target's.
			if (other == target || other.isDeleted() || other.getCount() < 2
					|| !rectTarget.isIntersect(other.getRectangle())) {
				continue;
			}
			// 他の線の線分との交点と、線上にある他の線の頂点を選択された線へ
			Polyline3d lineTarget = target.createPolyline3d();
			int sizeTarget = lineTarget.size();
			insertSegments(lineTarget, other.getPolyline3d());
			if (lineTarget.size() > sizeTarget) {
				target.storeState(geoStateEdit.getPreState());
				target.setPolyline(lineTarget);
				// Example: a target of 5 vertices that comes back with 7 adds 2 to count[0].
				count[0] += lineTarget.size() - sizeTarget;
			}
			// A line that is not editable still adds vertices to the target but receives none
			// itself.
			if (!other.isEditable()) {
				continue;
			}
			// 選択された線の頂点(交点を含む)を他の線へ
			Polyline3d lineOther = other.createPolyline3d();
			int sizeOther = lineOther.size();
			// The target was updated first, so target.getPolyline3d() here already holds the
			// intersections just inserted, which lets both lines gain the same crossing vertex.
			insertSegments(lineOther, target.getPolyline3d());
			if (lineOther.size() > sizeOther) {
				other.storeState(geoStateEdit.getPreState());
				other.setPolyline(lineOther);
				count[1] += lineOther.size() - sizeOther;
			}
		}
	}

	/** 参照する線の各線分との交点、線上にある線分の端点を線に挿入する */
	private static void insertSegments(Polyline3d line, Polyline3d refer) {
		double[] x = refer.getX();
		double[] y = refer.getY();
		double[] z = refer.getZ();
		// Each consecutive pair of reference vertices forms one segment, so n vertices give n - 1
		// calls, and a reference with fewer than two vertices does nothing.
		for (int k = 1; k < refer.size(); k++) {
			line.insertOn2D(x[k - 1], y[k - 1], z[k - 1], x[k], y[k], z[k], true, null);
		}
	}
}
