/*
 * processDialog requires loaded DM data and a TIN in group 0, then shows a reusable modal dialog.
 * process00 reads the dialog choices, runs checkDm over every DM file while updating the progress
 * fields, sorts the collected DataSet records, and writes them to checkInfo and the land report.
 * process00 reads the dialog that processDialog created, so processDialog must run first.
 */
package ixdefen.main;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TINからの標高差(点・線)
 * DMの３次元の点と、面・線の頂点の標高を、同じ平面位置のTIN上の標高と比べ、
 * 標高差が許容値以上のものを標高差の大きい順にリストアップする。TINの外のものは調べない。
 */
public class DMTinCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "TINからの標高差(点・線)";

	/** 標高の小数点以下桁数 */
	private static final int ELEV_PLACE = 3;

	/** 比べるTINのグループ */
	private static final int TIN_GROUP_ID = 0;

	private DMTinCheckDialog dmTinCheckDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMTinCheckAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMTinCheckDialog", landFrame);
			return false;
		}
		if (appMediator.getTriPointTile(TIN_GROUP_ID) == null) {
			OkHelpDialog.showDialog(MENU_NAME, "TINデータがありません", "DMTinCheckDialog", landFrame);
			return false;
		}
		// Created once and kept. Later calls only clear isOK, so the previous choices are shown
		// again.
		if (dmTinCheckDialog == null) {
			dmTinCheckDialog = new DMTinCheckDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmTinCheckDialog.initialize();
			dmTinCheckDialog.pack();
			dmTinCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmTinCheckDialog.initialize();
		}
		// Blocks until OK or Cancel, because the dialog is modal.
		dmTinCheckDialog.setVisible(true);
		return dmTinCheckDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		TriPointTile tile = appMediator.getTriPointTile(TIN_GROUP_ID);
		DMData[] dmDataArray = appMediator.getDmDataArray();
		// With nothing to compare, it returns true without writing any report.
		if (tile == null || dmDataArray == null) {
			return true;
		}
		double tolerance = dmTinCheckDialog.getTolerance();
		boolean doPoint = dmTinCheckDialog.isTargetPoint();
		boolean doPolyline = dmTinCheckDialog.isTargetPolyline();
		landReport.report(Reportable.REPORT, "標高差の許容値 = " + Fmt.fmt(tolerance, ELEV_PLACE) + "m");

		ArrayList list = new ArrayList(1000);
		// Progress fields inherited from the action base: the total file count, the current index
		// and the current file name.
		measureCountAll = dmDataArray.length;
		for (int i = 0; i < dmDataArray.length; i++) {
			measureCountCurrent = i;
			measureString0 = dmDataArray[i].getFileName();
			checkDm(dmDataArray[i], tile, doPoint, doPolyline, tolerance, list);
			// On cancel the results collected so far are still sorted and reported.
			if (measureCanceled) {
				break;
			}
		}

		// 標高差の大きい順
		DataSet[] dataArray = (DataSet[]) list.toArray(new DataSet[list.size()]);
		Arrays.sort(dataArray);
		for (int i = 0; i < dataArray.length; i++) {
			DataSet data = dataArray[i];
			// Entries are numbered from 1 in sorted order. When AppOpt.hide(i) is true the entry
			// carries no element or point, and the coordinate text is built with the hide flag.
			boolean isHide = AppOpt.hide(i);
			checkInfo.addInfo(i + 1, "TINからの標高差 " + (data.diff >= 0.0 ? "+" : "") + Fmt.fmt(data.diff, ELEV_PLACE)
					+ "m TIN上=" + Fmt.fmt(data.point.z, ELEV_PLACE) + " " + DMInfo.getCodeName(data.dmElem) + " "
					+ Fmt.getCoord(data.point, isHide), isHide ? null : data.dmElem, isHide ? null : data.point);
		}
		// Only the detailed list depends on the report option; the summary count below is always
		// written.
		if (dmTinCheckDialog.isReport()) {
			checkInfo.report(landReport);
		}
		if (dataArray.length == 0) {
			landReport.report(Reportable.GOODNEWS, "TINからの標高差が許容値以上のものはありません");
		} else {
			landReport.report(Reportable.WARNING, "TINからの標高差が許容値以上のものの数 = " + dataArray.length);
		}
		return true;
	}

	/**
	 * DMの３次元の点と面・線の頂点のうち、TINからの標高差が許容値以上のものを集める
	 * @param dmData DM
	 * @param tile TIN
	 * @param doPoint 点を調べる場合true
	 * @param doPolyline 面・線の頂点を調べる場合true
	 * @param tolerance 許容値 (0以下なら標高差が0でないもの)
	 * @param list 結果(DataSet)を加える
	 */
	static void checkDm(DMData dmData, TriPointTile tile, boolean doPoint, boolean doPolyline, double tolerance,
			ArrayList list) {
		if (doPoint) {
			Object[] tupleArray = dmData.getTupleArray();
			for (int i = 0; i < tupleArray.length; i++) {
				if (!(tupleArray[i] instanceof DMPoint)) {
					continue;
				}
				DMPoint point = (DMPoint) tupleArray[i];
				// A point must be live and 3D, and its elevation must be defined.
				if (point.isDeleted() || !point.is3D() || point.isUndefElevation()) {
					continue;
				}
				checkPoint(point, point.getCoordX(), point.getCoordY(), point.getCoordZ(), tile, tolerance, list);
			}
		}
		if (doPolyline) {
			Object[] polylineArray = dmData.getPolylineArray();
			for (int i = 0; i < polylineArray.length; i++) {
				DMPolyline polyline = (DMPolyline) polylineArray[i];
				if (polyline.isDeleted() || !polyline.is3D()) {
					continue;
				}
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				for (int j = 0; j < polyline.getCount(); j++) {
					// Vertices with z of -999.0 or lower are skipped; the polyline's other
					// vertices are still checked.
					if (z[j] > -999.0) {
						checkPoint(polyline, x[j], y[j], z[j], tile, tolerance, list);
					}
				}
			}
		}
	}

	/** 1点の標高差を調べ、許容値以上なら加える */
	private static void checkPoint(DMElem dmElem, double x, double y, double z, TriPointTile tile, double tolerance,
			ArrayList list) {
		// point.z starts as the element's z. When getElevationOnTin succeeds it holds the TIN
		// elevation, while z keeps the element's value for the comparison.
		Point3d point = new Point3d(x, y, z);
		if (!tile.getElevationOnTin(point)) {
			return; // TINの外
		}
		boolean isError;
		// Example with tolerance 0.5: an element at 12.25 over a TIN at 11.75 differs by exactly
		// 0.5 and is reported, because the test is >=. 12.25 over 11.80 is not. A tolerance of 0
		// or less reports any value that Geom3d.isSameZ does not treat as equal.
		if (tolerance <= 0.0) {
			isError = !Geom3d.isSameZ(point.z, z, true);
		} else {
			isError = Math.abs(z - point.z) >= tolerance;
		}
		if (isError) {
			// A positive diff means the element lies above the TIN.
			list.add(new DataSet(dmElem, point, z - point.z));
		}
	}

	/** エラーの情報 (標高差の絶対値の大きい順に並ぶ) */
	static class DataSet implements Comparable {
		final DMElem dmElem;
		/** TIN上の点 */
		final Point3d point;
		/** TINからの標高差 (要素の標高 - TIN上の標高) */
		final double diff;

		DataSet(DMElem dmElem, Point3d point, double diff) {
			this.dmElem = dmElem;
			this.point = point;
			this.diff = diff;
		}

		public int compareTo(Object object) {
			// The arguments are reversed, so the sort runs in descending order of absolute
			// difference: diffs 0.6, -1.2, 0.8 sort to -1.2, 0.8, 0.6.
			return Double.compare(Math.abs(((DataSet) object).diff), Math.abs(diff));
		}
	}
}
