/*
 * Marks laser points as DEM points, one square mesh at a time. Points are grouped into square
 * cells that start at the bounding box minimum. The lowest point in each cell is found, and every
 * point within a height tolerance of it is flagged as elevation. From the menu, actionPerformed
 * checks the data, shows the modal dialog and, on OK, runs process0 on a new thread; process0
 * wraps process1 with a wait cursor and a progress monitor, and process1 calls process3, which
 * reads the dialog settings and calls filterMesh. Batch use calls initializeDialog first, then
 * process3 directly, so the dialog and counters are shared between these steps.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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

import org.jogamp.vecmath.Point3d;

/**
 * 開いている点群をメッシュでフィルタリングするアクション。
 * メッシュごとに最も低い点 (と、その点から指定の高さ以内の点) をDEM点にする
 */
public class LaserFilterMeshAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "メッシュフィルタリング";

	/** アプリケーション全体と通信するためのオブジェクト */
	private AppMediator appMediator;
	/** ダイアログ */
	private LaserFilterMeshDialog laserFilterMeshDialog;
	/** チェック情報の番号 */
	private int consecutiveChecked;
	/** 確認情報の番号 */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション全体と通信するためのオブジェクト
	 */
	public LaserFilterMeshAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログを生成して設定を報告する (バッチから設定を使って実行する場合)
	 * @param reportable 報告先
	 */
	void initializeDialog(Reportable reportable) {
		// Batch callers must run this before process3, because process3 reads every setting from
		// laserFilterMeshDialog and a null dialog would throw NullPointerException. The dialog
		// constructor loads the saved settings, so batch runs use whatever was last saved.
		super.measureInitialize();
		if (laserFilterMeshDialog == null) {
			laserFilterMeshDialog = new LaserFilterMeshDialog(MENU_NAME);
			laserFilterMeshDialog.initialize();
			laserFilterMeshDialog.pack();
			laserFilterMeshDialog.setLocationToCenter(appMediator.getLandFrame());
		}
		laserFilterMeshDialog.report(reportable);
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
		landReport.report(Reportable.REPORT, "メッシュごとに最も低い点をDEM点にします");
		LaserData laserData = LaserMediator.getLaserData(appMediator);
		if (laserData == null) {
			appMediator.showWarningDialog(MENU_NAME, "レーザ計測点データがありません");
			return;
		}
		if (laserData.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "レーザ計測点の数がゼロです");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (laserFilterMeshDialog == null) {
			laserFilterMeshDialog = new LaserFilterMeshDialog(MENU_NAME);
			laserFilterMeshDialog.initialize();
			laserFilterMeshDialog.pack();
			laserFilterMeshDialog.setLocationToCenter(landFrame);
		} else {
			// The dialog is reused across runs; clearing the OK flag stops an earlier OK from
			// being read as this run's answer.
			laserFilterMeshDialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		laserFilterMeshDialog.setVisible(true);
		if (!laserFilterMeshDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		// Filtering runs on its own thread, so the event thread stays free to draw the progress
		// monitor.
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
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action, and filterMesh updates its progress fields while
			// process1 runs on this thread.
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1(laserData);
		} catch (OutOfMemoryError oome) {
			// Running out of memory is reported in the log and in a dialog; other exceptions are
			// only printed.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including cancel and errors, so the cursor is always
			// restored and the done flag is set.
			landFrame.setCursor(cursor);
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	/**
	 * フィルタリングして結果を表示する
	 * @param laserData 点群データ
	 */
	private void process1(LaserData laserData) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + " 開始");
		laserFilterMeshDialog.report(landReport);
		CheckInfo checkedInfo = new CheckInfo(10000);
		CheckInfo confirmInfo = new CheckInfo(10000);
		// No progress prefix is passed here; the batch caller supplies its own string.
		process3(laserData, checkedInfo, confirmInfo, null);
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "キャンセルされました");
			return;
		}
		landReport.report(Reportable.REPORT, consecutiveConfirm + "個のDEM点を追加しました");
		if (laserFilterMeshDialog.isShowDem()) {
			LaserMediator.showLaserData(laserData, MENU_NAME, appMediator);
		}
		if (laserFilterMeshDialog.isShowTin()) {
			try {
				TriPointTile triPointTile = LaserMediator.createTin(laserData, false, true, false,
						MENU_NAME + " DEMのTIN作成", false, 0.0, appMediator);
				LaserMediator.showTin(triPointTile, true, appMediator);
			} catch (CanceledException e) {
				// A cancel during TIN creation sets the same flag as a cancel during filtering.
				measureCanceled = true;
			}
		}
		appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		// When both lists have entries, the DEM point list is shown in preference to the mesh
		// list.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		landReport.report(Reportable.REPORT, MENU_NAME + " 終了");
	}

	/**
	 * ダイアログの設定でメッシュごとのDEM点を決める (バッチからも呼ぶ)
	 * @param laserData 点群データ
	 * @param checkedInfo DEM点を選んだメッシュのリスト (null 可)
	 * @param confirmInfo DEM点にした点のリスト (null 可)
	 * @param measureString0 進捗表示の文字列 (null 可)
	 */
	void process3(LaserData laserData, CheckInfo checkedInfo, CheckInfo confirmInfo, String measureString0) {
		this.measureString0 = measureString0;
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		LaserPoint[] laserPointArray = laserData.getPointArray();
		// A null point array ends the run with both counters left at zero and no points changed.
		if (laserPointArray == null) {
			return;
		}
		filterMesh(laserPointArray, laserData.getBoundingBox(), laserFilterMeshDialog.getMeshSize(),
				laserFilterMeshDialog.getHeightTolerance(),
				laserFilterMeshDialog.isListupMesh() ? checkedInfo : null, confirmInfo);
	}

	/**
	 * メッシュごとに最も低い点と、その点から heightTolerance 以内の高さの点をDEM点にする
	 * @param laserPointArray 点
	 * @param boundingBox 点の範囲 (メッシュの原点は最小のXY)
	 * @param meshSize メッシュの大きさ
	 * @param heightTolerance 最も低い点からの高さ
	 * @param checkedInfo DEM点を選んだメッシュのリスト (null 可)
	 * @param confirmInfo DEM点にした点のリスト (null 可)
	 * @return 新たにDEM点にした点の数
	 */
	int filterMesh(LaserPoint[] laserPointArray, Rect3d boundingBox, double meshSize, double heightTolerance,
			CheckInfo checkedInfo, CheckInfo confirmInfo) {
		// メッシュごとの最も低い点
		HashMap<Long, LaserPoint> lowest = new HashMap<Long, LaserPoint>();
		measureString1 = "メッシュごとの最も低い点";
		measureCountAll = laserPointArray.length;
		// First pass: for each cell key, keep the point with the smallest Z; when two points have
		// equal Z, the first one seen stays. A cancel here returns 0 with no points flagged.
		for (int i = 0; i < laserPointArray.length; i++) {
			measureCountCurrent = i;
			Long key = meshKey(laserPointArray[i], boundingBox, meshSize);
			LaserPoint laserPoint = lowest.get(key);
			if (laserPoint == null || laserPointArray[i].getCoordZ() < laserPoint.getCoordZ()) {
				lowest.put(key, laserPointArray[i]);
			}
			if (measureCanceled) {
				return 0;
			}
		}
		// 最も低い点からの高さでDEM点にする
		int countAdded = 0;
		measureString1 = "DEM点の設定";
		// Second pass: each point's cell is looked up again, and the first pass stored every key,
		// so a lowest point is always found. Example: with a lowest Z of 10.0 and a tolerance of
		// 0.5, a point at 10.4 (difference 0.4) is flagged and one at 10.6 is skipped. Points
		// already flagged are skipped and not counted.
		for (int i = 0; i < laserPointArray.length; i++) {
			measureCountCurrent = i;
			LaserPoint laserPoint = laserPointArray[i];
			LaserPoint laserPointLowest = lowest.get(meshKey(laserPoint, boundingBox, meshSize));
			if (laserPoint.getCoordZ() - laserPointLowest.getCoordZ() > heightTolerance || laserPoint.isLayerElevation()) {
				continue;
			}
			laserPoint.setLayerElevation(true);
			countAdded++;
			if (confirmInfo != null) {
				consecutiveConfirm++;
				confirmInfo.addInfo("(" + consecutiveConfirm + ") メッシュ DEM点", laserPoint, laserPoint);
			}
			// A cancel here returns the count so far, and the points already flagged stay flagged.
			if (measureCanceled) {
				return countAdded;
			}
		}
		if (checkedInfo != null) {
			for (LaserPoint laserPoint : lowest.values()) {
				// Snaps the lowest point back to the lower-left corner of its cell: with minX 100
				// and meshSize 5, an X of 112.3 gives floor(2.46)=2 and a corner at 110.
				double minX = boundingBox.minX + Math.floor((laserPoint.getCoordX() - boundingBox.minX) / meshSize) * meshSize;
				double minY = boundingBox.minY + Math.floor((laserPoint.getCoordY() - boundingBox.minY) / meshSize) * meshSize;
				// The square is closed by repeating the first corner as a fifth vertex; all
				// corners sit at the lowest point's Z.
				Polyline3d polyline3d = new Polyline3d(5);
				polyline3d.add(minX, minY, laserPoint.getCoordZ());
				polyline3d.add(minX + meshSize, minY, laserPoint.getCoordZ());
				polyline3d.add(minX + meshSize, minY + meshSize, laserPoint.getCoordZ());
				polyline3d.add(minX, minY + meshSize, laserPoint.getCoordZ());
				polyline3d.add(minX, minY, laserPoint.getCoordZ());
				consecutiveChecked++;
				checkedInfo.addInfo("(" + consecutiveChecked + ") メッシュ 最も低い点の標高=" + laserPoint.getCoordZ(),
						polyline3d, new Point3d(laserPoint), polyline3d);
			}
		}
		return countAdded;
	}

	/**
	 * 点を含むメッシュのキー
	 */
	private static Long meshKey(LaserPoint laserPoint, Rect3d boundingBox, double meshSize) {
		// Cell indices count whole meshes from the box minimum; floor puts a point lying exactly
		// on a boundary into the higher cell.
		long ix = (long) Math.floor((laserPoint.getCoordX() - boundingBox.minX) / meshSize);
		long iy = (long) Math.floor((laserPoint.getCoordY() - boundingBox.minY) / meshSize);
		// Packs ix into the high 32 bits and iy into the low 32. Masking iy keeps the sign bits of
		// a negative value from overwriting ix. Example: ix 2 and iy 1 give 2×2^32+1 = 8589934593.
		return Long.valueOf((ix << 32) | (iy & 0xffffffffL));
	}
}
