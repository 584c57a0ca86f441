/*
 * Compares the elevation of each 3D point in the loaded SIM coordinate data with the elevation
 * that a chosen TIN group gives at the same X and Y, and reports the differences. The menu handler
 * checks that SIM data and at least one TIN exist, shows a reusable dialog for the TIN choice and
 * thresholds, then runs the comparison on a new thread. Points whose difference reaches the upward
 * or downward threshold become vertical two-point lines in a NIF model shown in 3D, and entries in
 * a check list. The action passes itself to a progress monitor, sets measureProcessDone when
 * finished, and the loop stops once measureCanceled is set.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.file.nif.NIFData;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Geom3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** 
 * SIMデータとTINデータの標高差の検出<br>
 * 
 */
public class LaserSimDiffTinAction extends MeasurableAction {
	/** 機能名及びメニュー名 */
	public static final String MENU_NAME = "SIMデータとTINの標高差表示";
	/** 上側に差がある時のレイヤーコード */
	private static final int LAYER_CODE_UP = 5261;
	/** 下側に差がある時のレイヤーコード */
	private static final int LAYER_CODE_DOWN = 5262;
	/** アプリケーションの仲介クラス */
	private AppMediator appMediator;
	/** SIMデータとTINデータとの差判定ダイアログ */
	private LaserSimDiffTinDialog laserSimDiffTinDialog;

	/** 
	 * コンストラクター<br>
	 * 
	 * @param appMediator アプリケーションの仲介クラス
	 *
	 */
	public LaserSimDiffTinAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/** 
	 * メニュークリック時の処理(イベントリスナー)<br>
	 * 
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// 計測状態の初期化
		super.measureInitialize();
		// Only a null array is rejected here; an empty array passes this check.
		if (appMediator.getSimDataArray() == null) {
			appMediator.showWarningDialog(
					MENU_NAME, "SIM共通フォーマットのデータがありません");
			return;
		}
		// The three flags are recomputed and passed to the dialog's initialize on every opening,
		// so the dialog reflects the TINs present at that moment.
		boolean hasTIN0 = appMediator.hasMapTin(0);
		boolean hasTIN1 = appMediator.hasMapTin(1);
		boolean hasTIN2 = appMediator.hasMapTin(2);
		if (!hasTIN0 && !hasTIN1 && !hasTIN2) {
			appMediator.showWarningDialog(
					MENU_NAME, "TINデータがありません");
			return;
		}

		LandFrame owner = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later openings only re-initialize it.
		if (laserSimDiffTinDialog == null) {
			laserSimDiffTinDialog = new LaserSimDiffTinDialog(MENU_NAME, appMediator);
			laserSimDiffTinDialog.initialize(hasTIN0, hasTIN1, hasTIN2, owner);
			laserSimDiffTinDialog.pack(); // コンポーネントのサイズ確定
			laserSimDiffTinDialog.setLocationToCenter(owner);
		} else {
			laserSimDiffTinDialog.initialize(hasTIN0, hasTIN1, hasTIN2, owner);
		}
		laserSimDiffTinDialog.show();
		// When the user does not confirm with OK, the action ends before any report or thread is
		// started.
		if (!laserSimDiffTinDialog.isOK()) {
			return;
		}

		// 処理結果をクリア
		appMediator.messageToStatusbar(null);
		// レポートパネルを表示
		appMediator.popReportPanel();
		// 別スレッドで処理
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		// The comparison runs off the event thread, so the interface can keep working while it
		// runs.
		new Thread(runnable).start();
		return;
	}

	/** 
	 * 処理開始<br>
	 * 
	 */
	private void process0() {
		LandFrame owner = appMediator.getLandFrame();
		// The previous cursor is kept so the finally block can restore it even if process1 throws.
		Cursor cursor = owner.getCursor(); // 待機マークの復帰のため
		owner.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // 待機マークの表示
		try {
			// 実行中ウィンドウ表示
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			// メイン処理
			process1();
		} finally {
			// This runs whether process1 completes, returns early or throws.
			owner.setCursor(cursor); // 待機マークの復帰
			// reportPanelを表示
			appMediator.showReportLastRow();
			// 処理停止のため
			measureProcessDone = true;
		}
	}

	/** 
	 * メイン処理<br>
	 * 
	 */
	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// 標高差のある点を保存するクラスの生成
		CheckInfo checkInfo = new CheckInfo(100000);
		// 標高の差を求める処理
		process2(checkInfo);
		// 終了メッセージの表示
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		// reportPanelを表示
		appMediator.showReportLastRow();
		// 得られたCheckInfoによりcoordListPanelのチェックリストを設定して表示
		if (checkInfo != null) {
			// The check list is registered even when empty; the coordinate list panel pops up only
			// when at least one point was recorded.
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}
	}

	/** 
	 * SIMデータの各点とTINの標高差を求めて表示<br>
	 * 
	 * @param checkInfo 標高差のある点を保存するクラス
	 * @return 常にnull
	 */
	private CheckInfo process2(CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		// どのTINデータで比較するか計算
		int tinGrpID = 0;
		// The first selected group in the order 0, 1, 2 wins; if none is selected, nothing is
		// compared.
		if (laserSimDiffTinDialog.isTIN0()) {
			tinGrpID = 0;
		} else if (laserSimDiffTinDialog.isTIN1()) {
			tinGrpID = 1;
		} else if (laserSimDiffTinDialog.isTIN2()) {
			tinGrpID = 2;
		} else {
			ErrorLog.println("LaserSimDiffAction::process2 unknown tinGroupID");
			appMediator.showWarningDialog(
					MENU_NAME, "参照するTINの指定が無効です");
			return null;
		}
		boolean isReport = laserSimDiffTinDialog.isReport();

		// A missing or empty tile for the chosen group stops the run with a warning and no
		// summary.
		TriPointTile tile = appMediator.getTriPointTile(tinGrpID);
		if (tile == null || tile.size() == 0) {
			appMediator.showWarningDialog(
					MENU_NAME, "TIN" + tinGrpID + "ノードにTINデータがありません");
			return null;
		}
		// 標高差閾値
		double limitUp = laserSimDiffTinDialog.getLimitUp();
		double limitDown = laserSimDiffTinDialog.getLimitDown();

		// 3D表示用ベースのNIFDataの生成
		NIFData baseNif = new NIFData(MENU_NAME, MENU_NAME);

		// ループで使う変数
		SIMData simData = null;
		SIMPoint simPoint = null;
		ArrayList simPointArray = null;
		int size;
		Object[] objects;
		// 点よりTINのZを求めるためのテンポラリクラス
		Point3d gPnt = new Point3d();
		// ラインのレイヤー描画用
		double x[] = new double[2];
		// These arrays are reused for every two-vertex line: both ends share the point's X and Y,
		// while Z runs from the point to the TIN surface.
		double y[] = new double[2];
		double z[] = new double[2];
		// 各種カウント
		int outsideTinRange = 0;
		int insideTinRange = 0;
		int higher = 0;
		int same = 0;
		int lower = 0;
		int inLimit = 0;
		int outLimit = 0;
		int reportCount = 0;

		// report用ヘッダ
		if (isReport) {
			landReport.report(Reportable.REPORT, "点名,点X,点Y,点Z,TINのZ,TINのZ-点Z");
		}

		SIMData[] simDataArray = appMediator.getSimDataArray();
		// A SIM data set with a null or empty point list aborts the whole run, skipping the
		// summary and 3D display even for sets already processed.
		for (int kk = 0; kk < simDataArray.length; kk++) {
			simData = simDataArray[kk];
			simPointArray = simData.getPointList();
			if (simPointArray == null) {
				appMediator.showWarningDialog(
						MENU_NAME, "座標データ(A01)はありません");
				return null;
			}
			size = simPointArray.size();
			if (size == 0) {
				appMediator.showWarningDialog(
						MENU_NAME, "座標データ(A01)はありません");
				return null;
			}
			// 座標データを配列化
			objects = simPointArray.toArray();

			// 各測点座標から標高を計算
			for (int ii = 0; ii < size; ii++) {
				simPoint = (SIMPoint) objects[ii];
				if (simPoint == null) {
					continue;
				}
				// Points without a Z value are skipped and appear in none of the counts.
				if (!simPoint.is3D()) {
					continue;
				}
				gPnt.x = simPoint.getCoordX();
				gPnt.y = simPoint.getCoordY();
				// When the point lies inside the TIN, the call returns true and the interpolated
				// height is read back from gPnt.z.
				if (tile.getElevationOnTin(gPnt)) { // true=内側にある
					insideTinRange++;
					double tinZ = gPnt.z; // TINのZ値
					// report
					if (isReport) {
						// Every inside point is reported, including equal ones, in the column
						// order of the header.
						landReport.report(Reportable.REPORT,
								simPoint.getPointName() + ","
										+ Fmt.fmt(simPoint.getCoordX(), 3) + ","
										+ Fmt.fmt(simPoint.getCoordY(), 3) + ","
										+ Fmt.fmt(simPoint.getCoordZ(), 3) + ","
										+ Fmt.fmt(tinZ, 3) + ","
										+ Fmt.fmt(tinZ - simPoint.getCoordZ(), 3));
						reportCount++;
					}
					// 標高が一致するかの検査
					if (Geom3d.isSameZ(tinZ, simPoint.getCoordZ()) == true) {
						same++;
						continue; // 差がないので次の点へ
					}
					// 差が閾値を超えるかの検査
					double diff = Math.abs(tinZ - simPoint.getCoordZ());
					// Example: with tinZ 10.0 and limitUp 0.5, a point at 10.3 gives diff 0.3 and
					// counts as in limit; a point at 10.6 gives diff 0.6 and is drawn on
					// LAYER_CODE_UP. A diff exactly equal to the threshold counts as out of limit,
					// because the test is strict.
					if (simPoint.getCoordZ() > tinZ) {
						higher++;
						if (diff < limitUp) {
							inLimit++;
							continue; // 差が閾値より小さいので処理なし
						}
					} else {
						lower++;
						if (diff < limitDown) {
							inLimit++;
							continue; // 差が閾値より小さいので処理なし
						}
					}
					// 標高差が大きいのでNIFに、ベースのレイヤー追加
					outLimit++;
					// outLimit has already been incremented, so the check-list entries are
					// numbered from 1.
					x[0] = x[1] = simPoint.getCoordX();
					y[0] = y[1] = simPoint.getCoordY();
					z[0] = simPoint.getCoordZ();
					z[1] = tinZ;
					if (simPoint.getCoordZ() > tinZ) { // 上側にある
						baseNif.addPolyline(LAYER_CODE_UP, 0, 0, 2, x, y, z, true);
					} else { // 下側にある
						baseNif.addPolyline(LAYER_CODE_DOWN, 0, 0, 2, x, y, z, true);
					}
					// 座標リストに追加
					checkInfo.addInfo(outLimit, simPoint.getPointName() + " TINのZ-点Z="
							+ Fmt.fmt(tinZ - simPoint.getCoordZ(), 3), simPoint,
							new Point3d(x[0], y[0], z[0]));
					// Cancellation is checked only after an out-of-limit point; returning here
					// skips the summary and the 3D display.
					if (measureCanceled == true) { // 中断
						return null;
					}
				} else {
					outsideTinRange++;
				}
			}
		}
		// 結果を表示
		if (isReport) {
			landReport.report(Reportable.REPORT, "レポートした点数=" + reportCount);
		}
		// The counts satisfy inside = same + higher + lower and higher + lower = inLimit +
		// outLimit.
		landReport.report(Reportable.REPORT, "TINの範囲外の点=" + outsideTinRange);
		landReport.report(Reportable.REPORT, "TINの範囲内の点=" + insideTinRange);
		landReport.report(Reportable.REPORT, "TINと同じ標高値の点=" + same);
		landReport.report(Reportable.REPORT, "TINより高いの点=" + higher);
		landReport.report(Reportable.REPORT, "TINより低い点=" + lower);
		landReport.report(Reportable.REPORT,
				"TINとの標高差が指定標高差より小さい点=" + inLimit);
		landReport.report(Reportable.REPORT,
				"TINとの標高差が指定標高差より大きい点=" + outLimit + " ⇒３D表示");
		// 3D表示
		NIFReadAction.process04(
				baseNif, MENU_NAME, false, false, appMediator);
		return null;
	}

}
