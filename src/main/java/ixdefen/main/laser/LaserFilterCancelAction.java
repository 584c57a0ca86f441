/*
 * Clears the DEM flag of points whose elevation differs too much from the median elevation of the
 * DEM points within a horizontal radius, and repeats this for several passes. actionPerformed
 * checks the data, shows the modal dialog and, on OK, starts a worker thread. process0 adds the
 * progress monitor and wait cursor, and process1 runs process3 and then reports and displays the
 * results. process3 takes its parameters from the dialog, so the dialog must exist first;
 * initializeDialog makes sure of this for batch use. The counters consecutiveChecked and
 * consecutiveConfirm are reset in process3 and read afterwards for labels and the final report.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * フィルタリングでDEM点にした点のうち、まわりのDEM点から突出した点のDEMを取り消すアクション。
 * まわりのDEM点の標高の中央値との差が指定より大きい点を取り消す
 */
public class LaserFilterCancelAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "突出したDEM点の取り消し";

	/** 判定に要る まわりのDEM点の数 */
	private static final int MIN_NEIGHBOR = 3;

	/** アプリケーション全体と通信するためのオブジェクト */
	private AppMediator appMediator;
	/** ダイアログ */
	private LaserFilterCancelDialog laserFilterCancelDialog;
	/** チェック情報の番号 */
	private int consecutiveChecked;
	/** 確認情報の番号 */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション全体と通信するためのオブジェクト
	 */
	public LaserFilterCancelAction(AppMediator appMediator) {
		// The menu label gets a trailing "..." because choosing it opens a dialog.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログを生成して設定を報告する (バッチから設定を使って実行する場合)
	 * @param reportable 報告先
	 */
	void initializeDialog(Reportable reportable) {
		// Same inherited initialization that actionPerformed does before an interactive run.
		super.measureInitialize();
		// The dialog is built once and reused. Its constructor loads the saved settings, so a
		// batch run reports and uses those values.
		if (laserFilterCancelDialog == null) {
			laserFilterCancelDialog = new LaserFilterCancelDialog(MENU_NAME);
			laserFilterCancelDialog.initialize();
			laserFilterCancelDialog.pack();
			laserFilterCancelDialog.setLocationToCenter(appMediator.getLandFrame());
		}
		laserFilterCancelDialog.report(reportable);
	}

	/**
	 * アクション処理
	 * @param actionEvent アクションイベント
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		super.measureInitialize();
		appMediator.popReportPanel();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "...");
		landReport.report(Reportable.REPORT, "まわりのDEM点から突出したDEM点を取り消します");
		// Both guards warn and stop before the dialog is shown, so process3 is never reached
		// without points carrying a DEM layer.
		LaserData laserData = LaserMediator.getLaserData(appMediator);
		if (laserData == null) {
			appMediator.showWarningDialog(MENU_NAME, "レーザ計測点データがありません");
			return;
		}
		if (!laserData.hasLayerElevation()) {
			appMediator.showWarningDialog(MENU_NAME, "DEM点がありません");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (laserFilterCancelDialog == null) {
			laserFilterCancelDialog = new LaserFilterCancelDialog(MENU_NAME);
			laserFilterCancelDialog.initialize();
			laserFilterCancelDialog.pack();
			laserFilterCancelDialog.setLocationToCenter(landFrame);
		} else {
			// On reuse only the OK flag is cleared, so the fields keep the values from the
			// previous run.
			laserFilterCancelDialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it; isOK is read
		// only after that.
		laserFilterCancelDialog.setVisible(true);
		if (!laserFilterCancelDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		// The computation runs off the event thread so that the progress monitor can repaint and
		// offer cancellation while it works.
		spawn(laserData);
	}

	/**
	 * 別スレッドで処理する
	 * @param laserData 点群データ
	 */
	private void spawn(final LaserData laserData) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(laserData);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 進捗を表示して処理する
	 * @param laserData 点群データ
	 */
	private void process0(LaserData laserData) {
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it, whether the run ends
		// normally, by cancellation or by an error.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action; cancelElevation keeps the inherited measure fields
			// (text, total, current index, cancel flag) up to date for it.
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1(laserData);
		} catch (OutOfMemoryError oome) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			landFrame.setCursor(cursor);
			appMediator.showReportLastRow();
			// Set on every exit path, so progress tracking ends even after an error.
			measureProcessDone = true;
		}
	}

	/**
	 * 取り消して結果を表示する
	 * @param laserData 点群データ
	 */
	private void process1(LaserData laserData) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + " 開始");
		laserFilterCancelDialog.report(landReport);
		CheckInfo checkedInfo = new CheckInfo(10000);
		CheckInfo confirmInfo = new CheckInfo(10000);
		// A null progress prefix is passed because the interactive run needs no batch label.
		process3(laserData, checkedInfo, confirmInfo, landReport, null);
		// Points cancelled in passes that finished before the cancellation stay cancelled; only
		// the interrupted pass is dropped.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "キャンセルされました");
			return;
		}
		landReport.report(Reportable.REPORT, consecutiveConfirm + "個のDEM点を取り消しました");
		if (laserFilterCancelDialog.isShowDem()) {
			LaserMediator.showLaserData(laserData, MENU_NAME, appMediator);
		}
		if (laserFilterCancelDialog.isShowTin()) {
			try {
				TriPointTile triPointTile = LaserMediator.createTin(laserData, false, true, false,
						MENU_NAME + " DEMのTIN作成", false, 0.0, appMediator);
				LaserMediator.showTin(triPointTile, true, appMediator);
			} catch (CanceledException e) {
				// Cancelling the TIN build is only recorded in the flag; the check lists below are
				// still published.
				measureCanceled = true;
			}
		}
		appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		// The list of cancelled points is shown in preference to the list of points that could not
		// be judged.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		landReport.report(Reportable.REPORT, MENU_NAME + " 終了");
	}

	/**
	 * ダイアログの設定で突出したDEM点を取り消す (バッチからも呼ぶ)
	 * @param laserData 点群データ
	 * @param checkedInfo まわりのDEM点が少なくて判定できない点のリスト (null 可)
	 * @param confirmInfo DEMを取り消した点のリスト (null 可)
	 * @param landReport 報告先 (null の場合は報告しない)
	 * @param measureString0 進捗表示の文字列 (null 可)
	 */
	void process3(LaserData laserData, CheckInfo checkedInfo, CheckInfo confirmInfo, LandReport landReport,
			String measureString0) {
		// Both counters are reset so that labels start again from 1 on every call, batch or
		// interactive.
		this.measureString0 = measureString0;
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		LaserPoint[] laserPointArray = laserData.getPointArray();
		// With no point array nothing is done, and both counters stay 0.
		if (laserPointArray == null) {
			return;
		}
		cancelElevation(laserPointArray, laserFilterCancelDialog.getRadius(), laserFilterCancelDialog.getHeightDifference(),
				laserFilterCancelDialog.getLoopCount(), checkedInfo, confirmInfo, landReport);
	}

	/**
	 * 半径 radius 内のまわりのDEM点の標高の中央値との差が heightDifference より大きいDEM点を取り消す。
	 * 取り消しが無くなるまで loopCount 回まで繰り返す
	 * @param laserPointArray 点
	 * @param radius まわりのDEM点を探す半径 (水平距離)
	 * @param heightDifference 中央値との差
	 * @param loopCount 繰り返しの回数
	 * @param checkedInfo まわりのDEM点が少なくて判定できない点のリスト (null 可)
	 * @param confirmInfo DEMを取り消した点のリスト (null 可)
	 * @param reportable 報告先 (null の場合は報告しない)
	 * @return 取り消した点の数
	 */
	int cancelElevation(LaserPoint[] laserPointArray, double radius, double heightDifference, int loopCount,
			CheckInfo checkedInfo, CheckInfo confirmInfo, Reportable reportable) {
		// Cancelled points summed over all completed passes. This is the value returned, and a
		// cancellation returns it as it stands.
		int countAll = 0;
		// A loop count of zero or less runs no pass and returns 0.
		for (int loop = 0; loop < loopCount; loop++) {
			// DEM点を半径の大きさの格子に振り分ける
			HashMap<Long, ArrayList<LaserPoint>> grid = new HashMap<Long, ArrayList<LaserPoint>>();
			for (int i = 0; i < laserPointArray.length; i++) {
				if (!laserPointArray[i].isLayerElevation()) {
					continue;
				}
				// Cell index is floor(coordinate / radius). For example, with radius 3.0, x = 7.5
				// falls in cell 2 and x = -0.5 falls in cell -1.
				Long key = gridKey(Math.floor(laserPointArray[i].getCoordX() / radius), Math.floor(laserPointArray[i].getCoordY() / radius));
				ArrayList<LaserPoint> list = grid.get(key);
				if (list == null) {
					list = new ArrayList<LaserPoint>();
					grid.put(key, list);
				}
				list.add(laserPointArray[i]);
			}
			// 判定は取り消す前のDEM点で行う
			ArrayList<LaserPoint> cancelList = new ArrayList<LaserPoint>();
			measureString1 = "突出したDEM点 " + (loop + 1) + "/" + loopCount;
			measureCountAll = laserPointArray.length;
			double radiusSquared = radius * radius;
			for (int i = 0; i < laserPointArray.length; i++) {
				measureCountCurrent = i;
				// A cancellation returns before the current pass's cancelList is applied, so that
				// pass leaves no change.
				if (measureCanceled) {
					return countAll;
				}
				LaserPoint laserPoint = laserPointArray[i];
				if (!laserPoint.isLayerElevation()) {
					continue;
				}
				// The cells are as wide as the radius, so every point within the radius lies in
				// the 3x3 block of cells around this one.
				double gx = Math.floor(laserPoint.getCoordX() / radius);
				double gy = Math.floor(laserPoint.getCoordY() / radius);
				ArrayList<Double> elevations = new ArrayList<Double>();
				for (int dx = -1; dx <= 1; dx++) {
					for (int dy = -1; dy <= 1; dy++) {
						ArrayList<LaserPoint> list = grid.get(gridKey(gx + dx, gy + dy));
						if (list == null) {
							continue;
						}
						for (LaserPoint neighbor : list) {
							// The point itself is excluded by identity. A different point at the
							// same coordinates still counts as a neighbour.
							if (neighbor == laserPoint) {
								continue;
							}
							double ddx = neighbor.getCoordX() - laserPoint.getCoordX();
							double ddy = neighbor.getCoordY() - laserPoint.getCoordY();
							// Squared distances are compared, which avoids a square root. A
							// neighbour at exactly the radius is included.
							if (ddx * ddx + ddy * ddy <= radiusSquared) {
								elevations.add(neighbor.getCoordZ());
							}
						}
					}
				}
				// Only the first pass records these points, so later passes do not add the same
				// point again.
				if (elevations.size() < MIN_NEIGHBOR) {
					if (loop == 0 && checkedInfo != null) {
						consecutiveChecked++;
						checkedInfo.addInfo("(" + consecutiveChecked + ") まわりのDEM点の数=" + elevations.size(), laserPoint, laserPoint);
					}
					continue;
				}
				// The test is strict. For example, neighbours at 10.0, 10.2, 10.4 and 12.0 give a
				// median of 10.3. A point at 11.0 differs by 0.7 and is cancelled with a threshold
				// of 0.5, while a point at 10.8 differs by exactly 0.5 and stays.
				if (Math.abs(laserPoint.getCoordZ() - median(elevations)) > heightDifference) {
					cancelList.add(laserPoint);
				}
			}
			for (LaserPoint laserPoint : cancelList) {
				laserPoint.setLayerElevation(false);
				if (confirmInfo != null) {
					consecutiveConfirm++;
					confirmInfo.addInfo("(" + consecutiveConfirm + ") " + (loop + 1) + " DEMを取り消し", laserPoint, laserPoint);
				}
			}
			countAll += cancelList.size();
			if (reportable != null) {
				reportable.report(Reportable.REPORT, (loop + 1) + "回目 取り消したDEM点の数=" + cancelList.size());
			}
			// A pass with no cancellation leaves the DEM set unchanged, so any further pass would
			// find nothing; the loop stops early.
			if (cancelList.isEmpty()) {
				break;
			}
		}
		return countAll;
	}

	/**
	 * 格子のキー
	 */
	private static Long gridKey(double gx, double gy) {
		// Packs the x cell index into the high 32 bits and the y index into the low 32 bits. The
		// mask stops a negative y from filling the high bits: gx = 2, gy = -1 gives 0x2FFFFFFFF.
		return Long.valueOf((((long) gx) << 32) | (((long) gy) & 0xffffffffL));
	}

	/**
	 * 中央値 (偶数個の場合は中央の2つの平均)
	 */
	private static double median(ArrayList<Double> values) {
		// The list is copied to a primitive array, so sorting does not reorder the caller's list.
		double[] array = new double[values.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = values.get(i);
		}
		Arrays.sort(array);
		// With 3 values half is 1, which is the middle. With 4 sorted values 1, 2, 5, 9, half is 2
		// and the result is (2 + 5) / 2 = 3.5. Callers always pass at least MIN_NEIGHBOR values,
		// so the array is never empty.
		int half = array.length / 2;
		if (array.length % 2 == 1) {
			return array[half];
		}
		return (array[half - 1] + array[half]) / 2.0;
	}
}
