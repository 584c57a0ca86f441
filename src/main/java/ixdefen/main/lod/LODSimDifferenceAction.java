/*
 * Compares the elevations of the first SIM dataset's 3D points against LOD point data.
 * actionPerformed checks that SIM data and an LOD layer with points exist, shows a settings
 * dialog, and then runs the comparison on a new thread through processMain, processReport and
 * processPoints. For each named 3D SIM point, the LOD points near it are collected and their Z
 * values averaged, and the difference is written to the report as a CSV row. Matched reference
 * points go to one CheckInfo list and their LOD points to another. Progress counters and the
 * cancel flag inherited from MeasurableAction link the loop to the monitor.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * SIMと比較するアクション。<br>
 */
public class LODSimDifferenceAction extends MeasurableAction {

	public static final String MENU_NAME = "基準点(.sim)との標高差";

	private static final int LAYER_CODE_UP = 5261;

	private static final int LAYER_CODE_DOWN = 5262;

	private AppMediator appMediator;

	/**
	 * Created on the first action and reused afterwards; processPoints reads the grid size and
	 * shape from it.
	 */
	private LODSimDifferenceDialog lodSimDifferenceDialog;

	/**
	 * コンストラクタ。<br>
	 * 
	 * @param appMediator
	 */
	public LODSimDifferenceAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		super.measureInitialize();

		SIMData[] simData = appMediator.getSimDataArray();
		if (simData == null) {
			appMediator.showWarningDialog(MENU_NAME, "SIMA共通フォーマットのデータがありません");
			return;
		}

		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			appMediator.showWarningDialog(MENU_NAME, "LODデータがありません");
			return;
		}

		LODMediator1[] lodMediator1Array = lodMediator0.getLodMediator1();
		if (lodMediator1Array == null) {
			appMediator.showWarningDialog(MENU_NAME, "LODデータがありません");
			return;
		}

		// Only the first LOD layer whose hasPoint() is true is used, even if later layers also
		// have points.
		LODMediator1 lodMediator1 = null;
		for (int i = 0; i < lodMediator1Array.length; i++) {
			if (lodMediator1Array[i].hasPoint()) {
				lodMediator1 = lodMediator1Array[i];
				break;
			}
		}
		if (lodMediator1 == null) {
			appMediator.showWarningDialog(MENU_NAME, "ポイントを持つLODデータがありません");
			return;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Pack and centring happen only on first creation, so later runs keep the dialog's
		// position and only re-initialize its values.
		if (lodSimDifferenceDialog == null) {
			lodSimDifferenceDialog = new LODSimDifferenceDialog(MENU_NAME, appMediator);
			lodSimDifferenceDialog.initialize();
			lodSimDifferenceDialog.pack();
			lodSimDifferenceDialog.setLocationToCenter(landFrame);
		} else {
			lodSimDifferenceDialog.initialize();
		}
		lodSimDifferenceDialog.show();
		if (!lodSimDifferenceDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// Only the first SIM dataset in the array is compared.
		spawn(simData[0], lodMediator1);
	}

	private void spawn(final SIMData simData, final LODMediator1 lodMediator1) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				processMain(simData, lodMediator1);
			}
		};
		// The work runs on a plain new thread, so actionPerformed returns right after starting it.
		new Thread(r).start();
	}

	private void processMain(SIMData simData, LODMediator1 lodMediator1) {

		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so that the finally block can restore it after the wait
		// cursor.
		Cursor organCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// The monitor receives this action, whose measure counters processPoints updates.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());
			processReport(simData, lodMediator1);
		} finally {
			landFrame.setCursor(organCursor);
			appMediator.showReportLastRow();
			// Set in finally so that completion is signalled even when processing throws.
			measureProcessDone = true;
		}
	}

	private void processReport(SIMData simData, LODMediator1 lodMediator1) {

		LandReport reporter = appMediator.getLandReport();

		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfo1 = new CheckInfo(100000);
		CheckInfo checkInfo2 = new CheckInfo(100000);

		processPoints(simData, lodMediator1, checkInfo1, checkInfo2);

		reporter.report(Reportable.REPORT, MENU_NAME + "終了");

		appMediator.showReportLastRow();
		// checkInfo1 becomes the checked list and checkInfo2 the confirm list; the second checked
		// list is cleared.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo1, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfo2);

		// The confirm panel takes priority when any reference point matched.
		if (checkInfo2.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkInfo1.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
	}

	private void processPoints(SIMData simData, LODMediator1 lodMediator1,
			CheckInfo checkInfo1, CheckInfo checkInfo2) {

		LandReport reporter = appMediator.getLandReport();

		double diffGrid = lodSimDifferenceDialog.getGridSize();
		// Circle mode passes the grid size squared, so a grid of 2.0 gives 4.0; square mode passes
		// 0.0.
		double range = lodSimDifferenceDialog.isFigureCircle() ? diffGrid * diffGrid : 0.0;
		Rect2d rect2d = new Rect2d();
		// One list is reused for all points and is cleared before each query.
		ArrayList pointList = new ArrayList(1000);

		int countNG = 0;
		int countOK = 0;

		reporter.report(Reportable.REPORT,
				"点名,水準結果,レーザ成果,水準との差,レーザ点数,X座標,Y座標");

		ArrayList list = simData.getPointList();
		// This early return skips the counts, but processReport still reports the end of the run.
		if ((list == null) || (list.size() == 0)) {
			appMediator.showWarningDialog(MENU_NAME, "座標データ(A01)はありません");
			return;
		}
		Object[] simPoints = list.toArray();

		int checkInfoIndex1 = 0;
		int checkInfoIndex2 = 0;

		measureCountAll = simPoints.length;
		for (int i = 0; i < simPoints.length; i++) {

			measureCountCurrent = i;

			SIMPoint simPoint = (SIMPoint) simPoints[i];
			if (simPoint == null) {
				continue;
			}
			if (!simPoint.is3D()) {
				continue;
			}

			String pointName = simPoint.getPointName();
			if ((pointName == null) || (pointName.length() == 0)) {
				continue;
			}

			double coordX = simPoint.getCoordX();
			double coordY = simPoint.getCoordY();

			// The search square is centred on the point with half-width diffGrid: a point at (100,
			// 50) with a grid of 2 gives X 98..102 and Y 48..52.
			rect2d.minX = coordX - diffGrid;
			rect2d.minY = coordY - diffGrid;
			rect2d.maxX = coordX + diffGrid;
			rect2d.maxY = coordY + diffGrid;

			pointList.clear();
			lodMediator1.processListupPoint(rect2d, coordX, coordY, range,
					pointList);

			// Points with no LOD hits are counted as out of range and get no report row.
			if (pointList.isEmpty()) {
				countNG++;
				continue;
			}
			countOK++;

			Object[] foundPoints = pointList.toArray();
			Point3d[] targetPoint3d = new Point3d[foundPoints.length];
			// arraycopy stores each found element into a Point3d array and throws
			// ArrayStoreException if an element is not a Point3d.
			System.arraycopy(foundPoints, 0, targetPoint3d, 0, foundPoints.length);

			double average = 0.0;
			for (int j = 0; j < targetPoint3d.length; j++) {
				average += targetPoint3d[j].z;
			}
			// The length is at least one here, because empty results were skipped above.
			average /= targetPoint3d.length;

			double simZ = simPoint.getCoordZ();
			// A positive value means the SIM point is higher; for example, simZ 10.5 minus an
			// average of 10.2 gives 0.300.
			double diff = simZ - average;

			// coordY goes under the X column and coordX under Y, and the description below uses
			// the same order.
			reporter.report(Reportable.REPORT, pointName + "," + simZ + ","
					+ (Fmt.fmt(average, 3)) + "," + (Fmt.fmt(diff, 3)) + ","
					+ targetPoint3d.length + "," + coordY + "," + coordX);

			// Both indices are incremented before use, so entries are numbered from 1.
			checkInfoIndex2++;
			String description = "点名=[" + pointName + "] 標高差=" + Fmt.fmt(diff, 3) + " 基準点 X=" + coordY
					+ " Y=" + coordX + " Z=" + simZ + " 点の平均Z=" + Fmt.fmt(average, 3) + " 点数="
					+ targetPoint3d.length;
			checkInfo2.addInfo(checkInfoIndex2, description, simPoint, new Point3d(coordX,coordY,simZ));

			for (int j = 0; j < targetPoint3d.length; j++) {
				checkInfoIndex1++;
				checkInfo1.addInfo(checkInfoIndex1, "点名=[" + pointName + "] "
						+ (j + 1), targetPoint3d[j], targetPoint3d[j]);
			}

			// Cancellation is checked only after a matched point is recorded; a cancelled run
			// skips the summary lines.
			if (measureCanceled) {
				return;
			}
		}

		reporter.report(Reportable.REPORT, "LODの範囲外の点=" + countNG);
		reporter.report(Reportable.REPORT, "LODの範囲内の点=" + countOK);
	}
}
