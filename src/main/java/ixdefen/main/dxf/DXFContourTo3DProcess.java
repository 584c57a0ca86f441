/*
 * Assigns elevations to the DXF polylines crossed by a segment drawn on screen, as an undoable
 * edit. process0 starts a new thread that runs process1. process1 builds the edit and check list
 * and calls setContourElevation. Only if at least one polyline was set does it publish the list,
 * redraw and register the edit. setContourElevation collects the first crossing of each polyline
 * and sorts the crossings along the segment. It takes the first crossing with a usable elevation
 * as the base and sets every crossing by whole contour steps from it.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixdefen.file.dm.DMInfo;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * DXF の等高線の標高値設定（3次元化）
 * <p>
 * 画面で引いた線分と交わる DXF のポリラインに、線分の始点側から主曲線の間隔で標高値を設定する。
 * 基準は線分の始点に最も近い、標高値（-999 と 0 以外）を持つポリライン。
 */
public class DXFContourTo3DProcess {

	/** DXF には地図情報レベルが無いので、主曲線の間隔は地図情報レベル2500 のものとする */
	private static final int MAP_LEVEL = 2500;

	/**
	 * Private constructor: the class has only static methods.
	 */
	private DXFContourTo3DProcess() {
	}

	/**
	 * 別スレッドで、線分と交わる等高線に標高値を設定する
	 * @param initX 線分の始点
	 * @param initY 線分の始点
	 * @param initZ 線分の始点
	 * @param termX 線分の終点
	 * @param termY 線分の終点
	 * @param termZ 線分の終点
	 * @param appMediator 調停者
	 */
	public static void process0(final double initX, final double initY, final double initZ, final double termX,
			final double termY, final double termZ, final AppMediator appMediator) {
		Runnable runnable = new Runnable() {
			public void run() {
				process1(initX, initY, termX, termY, appMediator);
			}
		};
		// The work runs off the calling thread. process1 updates the display and the undo history
		// from this new thread.
		new Thread(runnable).start();
	}

	private static void process1(double initX, double initY, double termX, double termY, AppMediator appMediator) {
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null || dxfDataArray.length == 0) {
			return;
		}
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), "等高線の標高値設定");
		CheckInfo checkInfo = new CheckInfo(100);
		// Returns early when no polyline was crossed or no base elevation was found, so an empty
		// edit never enters the undo history.
		if (setContourElevation(dxfDataArray, initX, initY, termX, termY, geoStateEdit, checkInfo) == 0) {
			return;
		}
		appMediator.setCheckInfoConfirm(checkInfo);
		appMediator.updateDraw();
		appMediator.popCoordListPanelConfirm();
		// The edit is ended before it is handed to addUndoableEdit.
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
	}

	/**
	 * 線分と交わるポリラインに、始点側から主曲線の間隔で下がる標高値を設定する
	 * @param dxfDataArray DXF データ
	 * @param initX 線分の始点
	 * @param initY 線分の始点
	 * @param termX 線分の終点
	 * @param termY 線分の終点
	 * @param geoStateEdit 編集前の状態の保存先
	 * @param checkInfo 設定したポリラインの記録
	 * @return 標高値を設定したポリラインの数
	 */
	static int setContourElevation(DXFData[] dxfDataArray, double initX, double initY, double termX, double termY,
			GeoStateEdit geoStateEdit, CheckInfo checkInfo) {
		// 交点: {線分上のパラメータ, 交点X, 交点Y}、ポリライン
		final ArrayList<double[]> crossList = new ArrayList<double[]>();
		final ArrayList<DXFPolyline> polylineList = new ArrayList<DXFPolyline>();
		for (int ii = 0; ii < dxfDataArray.length; ii++) {
			DXFPolyline[] dxfPolyline = dxfDataArray[ii].getPolylineArray();
			for (int jj = 0; dxfPolyline != null && jj < dxfPolyline.length; jj++) {
				// Deleted polylines and those with fewer than two vertices have no segment to
				// test.
				if (dxfPolyline[jj].isDeleted() || dxfPolyline[jj].getCount() < 2) {
					continue;
				}
				double[] x = dxfPolyline[jj].getX();
				double[] y = dxfPolyline[jj].getY();
				// ポリラインごとに最初に交わる区間だけを使う
				for (int kk = 1; kk < dxfPolyline[jj].getCount(); kk++) {
					if (Geom2d.getIntersection(initX, initY, termX, termY, x[kk - 1], y[kk - 1], x[kk], y[kk])) {
						// Geom2d returns its result through static fields that are read right
						// after the call. parameterS is the position along the drawn segment and
						// is used for sorting.
						crossList.add(new double[] { Geom2d.parameterS, Geom2d.intersectionX, Geom2d.intersectionY });
						polylineList.add(dxfPolyline[jj]);
						break;
					}
				}
			}
		}
		if (crossList.isEmpty()) {
			Chk.wrt("DXFContourTo3DProcess::setContourElevation no intersection");
			return 0;
		}

		// 線分の始点から終点の順に並べる
		Integer[] order = new Integer[crossList.size()];
		for (int ii = 0; ii < order.length; ii++) {
			order[ii] = ii;
		}
		// Sorting an index array keeps crossList and polylineList aligned by position.
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(crossList.get(a)[0], crossList.get(b)[0]);
			}
		});

		// 基準となる標高値を持つ最初の等高線
		int baseIndex = -1;
		double baseElevation = 0.0;
		for (int ii = 0; ii < order.length; ii++) {
			double elevation = polylineList.get(order[ii]).getFirstZ();
			// The base is the first crossing, in order from the start, whose first vertex Z is
			// above -999 and not 0.
			if (elevation > -999.0 && elevation != 0.0) {
				baseIndex = ii;
				baseElevation = elevation;
				break;
			}
		}
		if (baseIndex == -1) {
			Chk.wrt("DXFContourTo3DProcess::setContourElevation no base elevation");
			return 0;
		}

		final double contourStep = DMInfo.getContourStepMain(MAP_LEVEL);
		for (int ii = 0; ii < order.length; ii++) {
			DXFPolyline dxfPolyline = polylineList.get(order[ii]);
			double[] cross = crossList.get(order[ii]);
			// Crossings before the base get higher values and later ones lower. For example, with
			// the base at sorted index 2 with elevation 120 and a step s, index 0 gets 120+2s,
			// index 3 gets 120-s, and the base keeps 120.
			double elevation = baseElevation + (baseIndex - ii) * contourStep;
			double oldElevation = dxfPolyline.getFirstZ();
			// A copy of the old vertices is kept for the check list before setZ changes them.
			Polyline3d polyline3d = new Polyline3d(dxfPolyline.getCount(), dxfPolyline.getX(), dxfPolyline.getY(),
					dxfPolyline.getZ());
			// State is stored before setTo3D and setZ, so undo restores the polyline as it was,
			// whether it was 2D or 3D.
			dxfPolyline.storeState(geoStateEdit.getPreState());
			if (!dxfPolyline.is3D()) {
				dxfPolyline.setTo3D();
			}
			dxfPolyline.setZ(elevation);

			String fileName = dxfPolyline.getDxfLayer().getDxfData().getFileName();
			Point3d point3d = new Point3d(cross[1], cross[2], elevation);
			// When AppOpt.hide is true for this index, the entry is added with text only and no
			// geometry.
			boolean hide = AppOpt.hide(ii);
			checkInfo.addInfo(ii + 1, fileName + " : " + "等高線の標高値設定 " + Fmt.fmtZ(oldElevation) + " -> "
					+ Fmt.fmtZ(elevation), hide ? null : dxfPolyline, hide ? null : point3d, hide ? null : polyline3d,
					fileName);
		}
		// Returns the number of crossed polylines, all of which were set, including the base.
		return order.length;
	}
}
