/*
 * Replaces the stretches of a selected line or polygon that run close to a second selected shape
 * with the matching piece of that second shape. actionPerformed takes the first two selected
 * SHPPolyline objects in selection order as target and reference, shows the shared modal dialog
 * for the distance, and passes both point lists to alongPart. alongPart marks each target vertex
 * as near or far and walks the runs of two or more near vertices. For each run it asks
 * addReferPart for the reference points between the run's end projections, and copies the original
 * vertices when none come back. The old state is stored in an undoable edit before the target's
 * points are replaced, and then the change is reported and redrawn.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * 部分的に沿わせる<br>
 * 最初に選択したシェープ(対象)のうち、次に選択したシェープ(参照)から指定の距離以内にある
 * 連続した2点以上の部分を、参照のその区間の点列に置き換えて参照に沿わせます。
 */
public class SHPAlongPartAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "部分的に沿わせる";

	private AppMediator appMediator;
	/**
	 * Created on first use and kept afterwards, so the typed distance stays in its field between
	 * invocations; initialize only resets its OK flag.
	 */
	private SHPAlongPartDialog shpAlongPartDialog;

	/**
	 * コンストラクターです
	 * @param appMediator AppMediator
	 */
	public SHPAlongPartAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		// 選択された順に 対象、参照
		Object[] object = appMediator.getSelectManager().getSelectedObjectAll();
		ArrayList<SHPPolyline> list = new ArrayList<SHPPolyline>();
		// Objects that are not polylines are skipped, so the first and second polylines in
		// selection order become target and reference even when other objects are also selected.
		for (int i = 0; object != null && i < object.length; i++) {
			if (object[i] instanceof SHPPolyline) {
				list.add((SHPPolyline) object[i]);
			}
		}
		// Exactly two polylines are needed; none, one or three stop here with a warning.
		if (list.size() != 2) {
			appMediator.showWarningDialog(MENU_NAME,
					"沿わせるシェープ(対象)と参照するシェープを順に選択してください(ポリゴンまたはポリライン2つ)");
			return;
		}
		SHPPolyline target = list.get(0);
		SHPPolyline refer = list.get(1);

		LandFrame landFrame = appMediator.getLandFrame();
		// pack and centering run only when the dialog is first created, so a dialog the user moved
		// keeps its place on later calls.
		if (shpAlongPartDialog == null) {
			shpAlongPartDialog = new SHPAlongPartDialog(MENU_NAME, appMediator);
			shpAlongPartDialog.initialize();
			shpAlongPartDialog.pack();
			shpAlongPartDialog.setLocationToCenter(landFrame);
		} else {
			shpAlongPartDialog.initialize();
		}
		// The dialog is modal, so setVisible blocks until OK or cancel disposes it, and isOK then
		// tells which button was pressed.
		shpAlongPartDialog.setVisible(true);
		if (!shpAlongPartDialog.isOK()) {
			return;
		}

		Polyline3d polyline3d = alongPart(target.getPolyline3d(), refer.getPolyline3d(), shpAlongPartDialog.getDistance());
		if (polyline3d == null) {
			appMediator.showWarningDialog(MENU_NAME, "参照に近い部分(連続した2点以上)がありません");
			return;
		}
		// The order matters: the target's state goes into the edit's pre-state before setPolyline
		// replaces the points, and end() follows the change, so the edit holds both sides.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), MENU_NAME);
		target.storeState(geoStateEdit.getPreState());
		target.setPolyline(polyline3d);
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + " " + target.getFileName() + " レコード番号=" + target.getRecordNumber()
				+ " を " + refer.getFileName() + " レコード番号=" + refer.getRecordNumber() + " に沿わせました");
		// Registers the changed target, with its reference point, as the single item to confirm.
		CheckInfo confirmInfo = new CheckInfo(1);
		confirmInfo.addInfo(1, target.getFileName() + " レコード番号=" + target.getRecordNumber() + " 部分的に沿わせた",
				target, target.getReferPoint());
		appMediator.setCheckInfoConfirm(confirmInfo);
		appMediator.updateDraw();
		appMediator.getSelectManager().updateInfo();
	}

	/**
	 * 対象の点列のうち参照から距離以内にある連続した2点以上の部分を、参照の区間の点列に置き換えます
	 * @param target 対象の点列 (閉じている場合は閉じたまま)
	 * @param refer 参照の点列
	 * @param distance 参照に近いとする距離
	 * @return 新しい点列、置き換える部分が無い場合null
	 */
	static Polyline3d alongPart(Polyline3d target, Polyline3d refer, double distance) {
		int n = target.size();
		double[] x = target.getX();
		double[] y = target.getY();
		double[] z = target.getZ();
		// A target counts as closed when it has at least 4 points and its first and last points
		// coincide in 2D. Its duplicated last point is then left out of the scan (m = n - 1) and
		// added back at the end.
		boolean isClosed = n >= 4 && Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1]);
		// 閉じている場合は参照から遠い点から始める
		int m = isClosed ? n - 1 : n;
		int start = 0;
		boolean[] near0 = new boolean[m];
		for (int i = 0; i < m; i++) {
			// getNearestPoint leaves the squared distance in Geom2d.distance2, and it is compared
			// with distance squared to avoid a square root; e.g. a distance of 0.5 gives a limit
			// of 0.25.
			Geom2d.getNearestPoint(x[i], y[i], refer.size(), refer.getX(), refer.getY());
			near0[i] = Geom2d.distance2 <= distance * distance;
		}
		// For a closed ring, the scan starts at the first far vertex, so a near run that wraps
		// past index 0 is treated as one run rather than two.
		if (isClosed) {
			start = -1;
			for (int i = 0; i < m; i++) {
				if (!near0[i]) {
					start = i;
					break;
				}
			}
			// 全体が参照に近い場合は部分ではない
			if (start < 0) {
				return null;
			}
		}
		boolean[] near = new boolean[m];
		int[] index = new int[m];
		// index maps a scan position k to a vertex index; e.g. m = 5 and start = 3 give 3, 4, 0,
		// 1, 2. For an open line start is 0, so the map is the identity.
		for (int k = 0; k < m; k++) {
			index[k] = (start + k) % m;
			near[k] = near0[index[k]];
		}
		Polyline3d result = new Polyline3d(n + refer.size());
		boolean isChanged = false;
		int k = 0;
		while (k < m) {
			// A run needs at least two consecutive near vertices; a single near vertex is copied
			// unchanged.
			if (near[k] && k + 1 < m && near[k + 1]) {
				int b = k + 1;
				// b grows to the last near vertex of the run and stops at m - 1, so a run on an
				// open line never wraps; e.g. near = F T T T F gives k = 1 and b = 3.
				while (b + 1 < m && near[b + 1]) {
					b++;
				}
				int i0 = index[k];
				int i1 = index[b];
				// Only the run's first and last vertices are projected onto the reference, and the
				// reference points between them replace the whole run, so the inner run vertices
				// are dropped. If no part comes back, the run's own vertices are copied so that
				// nothing is lost.
				if (addReferPart(x[i0], y[i0], x[i1], y[i1], refer, result)) {
					isChanged = true;
				} else {
					for (int j = k; j <= b; j++) {
						result.add(x[index[j]], y[index[j]], z[index[j]]);
					}
				}
				k = b + 1;
			} else {
				result.add(x[index[k]], y[index[k]], z[index[k]]);
				k++;
			}
		}
		// If no run was replaced, the target stays as it was, and null tells the caller to show a
		// warning.
		if (!isChanged) {
			return null;
		}
		if (isClosed) {
			// Re-closes the ring by repeating the first output point, which for a closed target is
			// the original far vertex at start.
			result.add(result.getX()[0], result.getY()[0], result.getZ()[0]);
		}
		return result;
	}

	/**
	 * 参照の点列上の、点0の最寄りの位置から点1の最寄りの位置までの部分を加えます
	 * (参照が閉じている場合は短い方の向き)
	 * @return 加えた場合true
	 */
	private static boolean addReferPart(double px0, double py0, double px1, double py1, Polyline3d refer,
			Polyline3d result) {
		int nr = refer.size();
		double[] xr = refer.getX();
		double[] yr = refer.getY();
		double[] zr = refer.getZ();
		// Each foot point is read from Geom2d.intersectionX/Y right after its own call, before the
		// next call overwrites those fields.
		Geom2d.getNearestPoint(px0, py0, nr, xr, yr);
		double fx0 = Geom2d.intersectionX;
		double fy0 = Geom2d.intersectionY;
		Geom2d.getNearestPoint(px1, py1, nr, xr, yr);
		double fx1 = Geom2d.intersectionX;
		double fy1 = Geom2d.intersectionY;
		// The buffers are sized from the reference point count nr, and the Geom3d calls return in
		// count how many entries they wrote.
		double[] outX = new double[nr + 3];
		double[] outY = new double[nr + 3];
		double[] outZ = new double[nr + 3];
		int count;
		// A closed reference offers two ways round from the first foot point to the second; both
		// are built, and the one that is shorter in 2D is kept.
		if (nr >= 4 && Geom2d.isSame(xr[0], yr[0], xr[nr - 1], yr[nr - 1])) {
			count = Geom3d.getPartPolygon(fx0, fy0, fx1, fy1, nr, xr, yr, zr, outX, outY, outZ, false);
			// 逆回りの方が短い場合
			double[] backX = new double[nr + 3];
			double[] backY = new double[nr + 3];
			double[] backZ = new double[nr + 3];
			// This pass runs from point 1 to point 0, so a winning result is reversed below to run
			// from point 0 to point 1, like the forward part.
			int countBack = Geom3d.getPartPolygon(fx1, fy1, fx0, fy0, nr, xr, yr, zr, backX, backY, backZ, false);
			// The backward part wins when it has at least 2 points and the forward part either has
			// fewer than 2 or is longer; e.g. forward 30 m and backward 12 m keeps the backward
			// part.
			if (countBack >= 2 && (count < 2 || getLength(countBack, backX, backY) < getLength(count, outX, outY))) {
				count = countBack;
				for (int i = 0; i < count; i++) {
					outX[i] = backX[count - 1 - i];
					outY[i] = backY[count - 1 - i];
					outZ[i] = backZ[count - 1 - i];
				}
			}
		} else {
			count = Geom3d.getPartPolyline(fx0, fy0, fx1, fy1, nr, xr, yr, zr, outX, outY, outZ, false);
		}
		// Fewer than 2 points is no usable stretch, and false makes alongPart keep the original
		// run vertices.
		if (count < 2) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			result.add(outX[i], outY[i], outZ[i]);
		}
		return true;
	}

	// 点列の長さ
	private static double getLength(int n, double[] x, double[] y) {
		double length = 0.0;
		for (int i = 1; i < n; i++) {
			length += Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
		}
		return length;
	}
}
