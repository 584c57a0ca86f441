/*
 * Builds a DXF file of elevation differences between two TIN surfaces sampled on a regular grid.
 * actionPerformed checks that at least two TINs exist, shows a dialog for choosing the old and new
 * TIN, the grid range and pitch, the tolerance, the text settings and the output file, then starts
 * a worker thread. process0 wraps the work with a wait cursor, a progress monitor and
 * OutOfMemoryError handling. process1 adds reporting and the check list around process2, which
 * validates the range, samples both surfaces and writes the file. The measure counters and the
 * measureCanceled flag, inherited from MeasurableAction, are shared between process2 and the
 * monitor.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DEMMake2Action extends MeasurableAction {

	//##########################################################################################
	// フィールド
	//##########################################################################################
	// 表示名称
	private static final String MENU_NAME = "DEMファイル保存(標高差)";

	// 小数桁数
	private static final int DIGIT_PLACE = 3;

	// レイヤ
	private static final String LAYER_POINT = "POINT"; // 未使用
	/**
	 * Each category of difference (plus, minus, within tolerance) gets its own point layer and its
	 * own text layer, and both layers of a category share one color number.
	 */
	private static final String LAYER_POINT_PLUS = "POINT_PLUS";
	private static final String LAYER_POINT_MINUS = "POINT_MINUS";
	private static final String LAYER_POINT_ZERO = "POINT_ZERO";
	private static final String LAYER_TEXT_PLUS = "TEXT_PLUS";
	private static final String LAYER_TEXT_MINUS = "TEXT_MINUS";
	private static final String LAYER_TEXT_ZERO = "TEXT_ZERO";

	// 色
	private static final int COLOR_PLUS = 1; // +
	/**
	 * These are DXF color index numbers, passed as given to addLayer.
	 */
	private static final int COLOR_MINUS = 5; // -
	private static final int COLOR_ZERO = 3; // 0

	// メディエータ
	private AppMediator appMediator;

	// 対話画面
	private DEMMake2Dialog demMake2Dialog;

	//==========================================================================================
	// ▼DEMMake2Action() : コンストラクタ
	//==========================================================================================
	public DEMMake2Action(AppMediator mediator) {
		super(MENU_NAME + "...");
		appMediator = mediator;
	}

	//==========================================================================================
	// ▼actionPerformed()
	//==========================================================================================
	@Override
	public void actionPerformed(ActionEvent evt) {
		// ＜＜測定＞＞
		super.measureInitialize();

		//----------------------------------------------------------------------------
		// ＜＜レポート＞＞
		//----------------------------------------------------------------------------
		// TINデータ取得
		ArrayList list = appMediator.getTinMediatorList(0);
		// A null list and a list with fewer than two TINs are rejected separately, each with its
		// own warning, before any panel or dialog appears.
		if (list == null) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}
		int tinCount = list.size();
		if (tinCount < 2) {
			appMediator.showWarningDialog(MENU_NAME, "新旧複数のTINデータが必要です");
			return;
		}
		TINMediator tin;
		// Both arrays follow the list order, so the indices the dialog returns for the names
		// select the matching tile below.
		String[] tinNames = new String[tinCount];
		TriPointTile[] tinTiles = new TriPointTile[tinCount];
		for (int i = 0; i < tinCount; i++) {
			tin = (TINMediator) (list.get(i));
			tinNames[i] = tin.getNodeName();
			tinTiles[i] = tin.getTriPointTile();
		}

		// レポートパネルをデスクトップに表示
		appMediator.popReportPanel();

		//----------------------------------------------------------------------------
		// ＜SWINGスレッド＞ 対話画面を表示
		//----------------------------------------------------------------------------
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built and centred only once and then reused, but it is re-initialized with
		// the current TIN names on every invocation.
		if (demMake2Dialog == null) {
			demMake2Dialog = new DEMMake2Dialog(MENU_NAME, appMediator);
			demMake2Dialog.initialize(tinNames);
			demMake2Dialog.pack();
			demMake2Dialog.setLocationToCenter(frame);
		} else {
			demMake2Dialog.initialize(tinNames);
		}
		demMake2Dialog.show();
		// When isOK is false after show, the action ends without starting any work.
		if (!demMake2Dialog.isOK())
			return;

		// 分析対象
		final TriPointTile tinTileOld = tinTiles[demMake2Dialog
				.getIndexTinOld()];
		final TriPointTile tinTileNew = tinTiles[demMake2Dialog
				.getIndexTinNew()];

		// Passing null to the status bar clears it before the run starts.
		appMediator.messageToStatusbar(null);

		//----------------------------------------------------------------------------
		// ＜新規スレッド＞ 分析
		//----------------------------------------------------------------------------
		Runnable runnable = new Runnable() {
			public void run() {
				process0(tinTileOld, tinTileNew);
			}
		};
		// The analysis runs on its own thread, so actionPerformed returns to the Swing event
		// thread right away.
		new Thread(runnable).start();
	}

	//==========================================================================================
	// ▼process0() : メモリ例外対応
	//==========================================================================================
	private void process0(TriPointTile tinTileOld, TriPointTile tinTileNew) {
		// カーソルを待ち
		LandFrame frame = appMediator.getLandFrame();
		// The current cursor is saved so that the finally block can restore it.
		Cursor cur = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block restores the cursor and sets measureProcessDone whether process1
		// returns normally, runs out of memory or throws anything else. Only OutOfMemoryError is
		// caught and reported here.
		try {
			//----------------------------------------------------------------------------
			// ＜＜モニタースレッド＞＞モニターを表示
			//----------------------------------------------------------------------------
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());

			//----------------------------------------------------------------------------
			// ＜＜処理実行＞＞
			//----------------------------------------------------------------------------
			process1(tinTileOld, tinTileNew);

		} catch (OutOfMemoryError exception) {
			System.gc();

			// エラーレポート
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);

			// メッセージボックスを表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			// カーソル復帰
			frame.setCursor(cur);

			// モニタースレッド完了通知
			measureProcessDone = true;
		}
	}

	//==========================================================================================
	// ▼process1()
	//==========================================================================================
	private void process1(TriPointTile tinTileOld, TriPointTile tinTileNew) {
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");

		// ステータスバー
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// チェック情報
		CheckInfo checkInfo = null;
		// When checking is off, checkInfo stays null, and process2 then adds no per-point entries.
		if (demMake2Dialog.isCheck())
			checkInfo = new CheckInfo(100000);

		//----------------------------------------------------------------------------
		// ＜＜実行＞＞
		//----------------------------------------------------------------------------
		boolean result = process2(tinTileOld, tinTileNew, checkInfo);
		// A false result (failed validation, cancellation or no points) skips the closing report,
		// the check list and the redraw.
		if (!result)
			return;

		//----------------------------------------------------------------------------
		// 終了
		//----------------------------------------------------------------------------
		performance.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		// ステータスバー
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		if (checkInfo != null) {
			// チェック・リストに登録
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);

			// 測量座標リストを表示
			if (checkInfo.size() > 0)
				appMediator.popCoordListPanelChecked();
		}

		//----------------------------------------------------------------------------
		// 再描画
		//----------------------------------------------------------------------------
		try {
			// The redraw waits three seconds. An interruption is only logged, and the redraw still
			// happens.
			Thread.sleep(3000); // 3秒
		} catch (InterruptedException exception) {
			Chk.wrt("DEMMake2Action::process1 InterruptedException");
		}
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	//==========================================================================================
	// ▼process2() : 計算
	//==========================================================================================
	private boolean process2(TriPointTile tinTileOld, TriPointTile tinTileNew,
			CheckInfo checkInfo) {
		LandReport report = appMediator.getLandReport();

		//----------------------------------------------------------------------------
		// 測量値の取得
		//----------------------------------------------------------------------------

		// 測量範囲
		double surveyMinX = demMake2Dialog.getSurveyMinY(); // ＜注意＞交換する
		double surveyMinY = demMake2Dialog.getSurveyMinX(); // 　同上
		double surveyMaxX = demMake2Dialog.getSurveyMaxY(); // 　同上
		double surveyMaxY = demMake2Dialog.getSurveyMaxX(); // 　同上

		//----------------------------------------------------------------------------
		// 測量範囲が新旧TINの範囲内にあるか
		// →測量範囲をTINでカバーすることは考えない
		//----------------------------------------------------------------------------
		Rect3d rectTinOld = new Rect3d();
		Rect3d rectTinNew = new Rect3d();
		tinTileOld.getRect3d(rectTinOld);
		tinTileNew.getRect3d(rectTinNew);

		// A range is rejected only when it lies wholly beyond one side of either TIN's bounding
		// rectangle. Partial overlap passes, and grid points off a surface are skipped later. The
		// messages use the dialog's axis names.
		if (surveyMinY > rectTinOld.maxY) {
			appMediator.showWarningDialog(MENU_NAME, "左下X=" + surveyMinY
					+ "が旧TIN範囲より上側になっています");
			return false;
		}
		if (surveyMinX > rectTinOld.maxX) {
			appMediator.showWarningDialog(MENU_NAME, "左下Y=" + surveyMinX
					+ "が旧TIN範囲より右側になっています");
			return false;
		}
		if (surveyMaxY < rectTinOld.minY) {
			appMediator.showWarningDialog(MENU_NAME, "右上X=" + surveyMaxY
					+ "が旧TIN範囲より下側になっています");
			return false;
		}
		if (surveyMaxX < rectTinOld.minX) {
			appMediator.showWarningDialog(MENU_NAME, "右上Y=" + surveyMaxX
					+ "が旧TIN範囲より左側になっています");
			return false;
		}

		if (surveyMinY > rectTinNew.maxY) {
			appMediator.showWarningDialog(MENU_NAME, "左下X=" + surveyMinY
					+ "が新TIN範囲より上側になっています");
			return false;
		}
		if (surveyMinX > rectTinNew.maxX) {
			appMediator.showWarningDialog(MENU_NAME, "左下Y=" + surveyMinX
					+ "が新TIN範囲より右側になっています");
			return false;
		}
		if (surveyMaxY < rectTinNew.minY) {
			appMediator.showWarningDialog(MENU_NAME, "右上X=" + surveyMaxY
					+ "が新TIN範囲より下側になっています");
			return false;
		}
		if (surveyMaxX < rectTinNew.minX) {
			appMediator.showWarningDialog(MENU_NAME, "右上Y=" + surveyMaxX
					+ "が新TIN範囲より左側になっています");
			return false;
		}

		// 測量ピッチ
		double surveyPitchX = demMake2Dialog.getSurveyPitchY(); // ＜注意＞交換する
		double surveyPitchY = demMake2Dialog.getSurveyPitchX(); // 同上

		// ピッチが0以下だとループが終わらない
		if (surveyPitchX <= 0 || surveyPitchY <= 0) {
			ErrorLog.println("DEMMake2Action::process2"
					+ " pitchX=" + surveyPitchX + " pitchY=" + surveyPitchY);
			return false;
		}

		// 各軸方向の点数を数える（北向きがＹであることに注意）
		int countX = 0; // 交換
		int countY = 0; // 同上
		// Grid points sit at cell centres, half a pitch in from the minimum. For example, with a
		// minimum of 0, a maximum of 10 and a pitch of 2, the points are 1, 3, 5, 7 and 9; the
		// next one, 11, exceeds 10, so the count is 5. If the first centre already exceeds the
		// maximum, the count is 0.
		double startY = surveyMinX + surveyPitchX * 0.5; // 交換
		double startX = surveyMinY + surveyPitchY * 0.5; // 同上
		for (int i = 0;; i++) {
			// ＜注意＞交換しているのでYがXで、XがYとなっている
			if (startY + surveyPitchX * i > surveyMaxX)
				break;
			countY++;
		}
		for (int i = 0;; i++) {
			if (startX + surveyPitchY * i > surveyMaxY)
				break;
			countX++;
		}

		// The product of the two counts becomes the monitor's total through measureCountAll.
		int totalCount = countY * countX;
		report.report(Reportable.REPORT, "X軸方向の点数=" + countX);
		report.report(Reportable.REPORT, "Y軸方向の点数=" + countY);
		report.report(Reportable.REPORT, "可能な点数=" + totalCount);

		// 誤差
		double diff;
		double tolerance = demMake2Dialog.getTolerance();

		// 1点測量の基本情報
		Point3d pointOld = new Point3d();
		Point3d pointNew = new Point3d();
		int surveyCount = 0;

		// DXFファイル作成
		Rect3d rect = (Rect3d) tinTileNew.getRect3d().clone();
		String fileName = demMake2Dialog.getFileDxf();
		// The chosen name goes through StringUtil.appendExtension with "dxf" before the file
		// object is built.
		fileName = StringUtil.appendExtension(fileName, "dxf", true);
		File file = new File(fileName);
		DXFData dxf = new DXFData(rect, file.getName(), file.getAbsolutePath());

		// ポイント設定
		double height = demMake2Dialog.getTextHeight();
		double offsetX = demMake2Dialog.getTextShiftX();
		double offsetY = demMake2Dialog.getTextShiftY();
		String pointLayer;
		String textLayer;
		dxf.addLayer(LAYER_POINT_PLUS, COLOR_PLUS, 0);
		dxf.addLayer(LAYER_POINT_MINUS, COLOR_MINUS, 0);
		dxf.addLayer(LAYER_POINT_ZERO, COLOR_ZERO, 0);
		dxf.addLayer(LAYER_TEXT_PLUS, COLOR_PLUS, 0);
		dxf.addLayer(LAYER_TEXT_MINUS, COLOR_MINUS, 0);
		dxf.addLayer(LAYER_TEXT_ZERO, COLOR_ZERO, 0);

		// 測量点でループ（＜注意＞交換しているのでx↔y）
		measureCountAll = totalCount;
		measureCountCurrent = 0;
		// The outer loop walks the rows along the north axis, and the inner loop walks the east
		// positions in each row. Cancellation is checked only when a row ends, so a cancel request
		// takes effect at the next row end.
		for (int indexX = 0;; indexX++) {
			pointOld.y = startX + surveyPitchY * indexX; // 交換
			if (pointOld.y > surveyMaxY)
				break;
			pointNew.y = pointOld.y; // 同上
			for (int indexY = 0;; indexY++) {
				measureCountCurrent++; // ＜モニター表示用＞
				pointOld.x = startY + surveyPitchX * indexY; // 交換
				if (pointOld.x > surveyMaxX) {
					if (measureCanceled) {
						report.report(Reportable.REPORT, "キャンセルされました");
						return false;
					}
					break;
				}

				pointNew.x = pointOld.x; // 同上
				// The two points are reused for every sample. A point counts only when both
				// surfaces return true, and the z values they set then give the difference.
				if (tinTileOld.getElevationOnTin(pointOld)
						&& tinTileNew.getElevationOnTin(pointNew)) {
					// 標高差を計算
					diff = pointNew.z - pointOld.z;

					// 標高差と許容誤差からレイヤを振り分け
					if (diff > tolerance) {
						pointLayer = LAYER_POINT_PLUS;
						textLayer = LAYER_TEXT_PLUS;
					} else if (diff < -tolerance) {
						pointLayer = LAYER_POINT_MINUS;
						textLayer = LAYER_TEXT_MINUS;
					} else {
						pointLayer = LAYER_POINT_ZERO;
						textLayer = LAYER_TEXT_ZERO;
					}

					// ＜標高差＞Z値に入れているがこれはZ値ではない
					Point3d point3d = new Point3d(pointOld.x, pointOld.y, diff); // ＜注意＞Zに標高差を入れている
					dxf.addPoint(point3d, pointLayer);

					// ＜標高差＞Z値に入れているがこれはZ値ではない
					if (height > 0) {
						String text = Fmt.fmt(diff, DIGIT_PLACE); // ＜標高差＞Z値に入れているがこれはZ値ではない
						DXFText dxfText = new DXFText(text, "STANDARD",
								pointOld.x + offsetX, pointOld.y + offsetY,
								diff, // 標高差をZに入れる
								height, height, 0, false, 256);
						dxf.addText(dxfText, textLayer, null);
					}

					// チェックリストに追加
					if (checkInfo != null) {
						// Row and column are shown 1-based. The printed X is the north value
						// (pointNew.y) and the printed Y is the east value, matching the dialog.
						// The stored check point keeps the new elevation as its Z, not the
						// difference.
						String info = "(" + (indexX + 1) + ", " + (indexY + 1) + ") X="
								+ Fmt.fmt(pointNew.y, DIGIT_PLACE) + " Y="
								+ Fmt.fmt(pointNew.x, DIGIT_PLACE) + " Z=" + Fmt.fmt(diff, DIGIT_PLACE) + "("
								+ Fmt.fmt(pointNew.z, DIGIT_PLACE) + "-" + Fmt.fmt(pointOld.z, DIGIT_PLACE)
								+ ")";
						checkInfo.addInfo(0, info, null, new Point3d(pointNew.x, pointNew.y,
								pointNew.z));
					}

					surveyCount++;
				} // DEMデータ内か否か
			} // indexYループ
		} // indexXループ

		// 点数チェック
		if (surveyCount == 0) {
			appMediator.showWarningDialog(MENU_NAME, "標高差が１点も取得できませんでした");
			return false;
		}
		report.report(Reportable.REPORT, surveyCount + "個の点の標高差を取得しました");

		// ファイルに保存
		if (dxf != null) {
			// The saved message is reported only when writeToFile returns true.
			if (dxf.writeToFile(dxf.getFullName(), null, false, report))
				report.report(Reportable.REPORT, dxf.getFullName() + "を保存しました");
		}

		return true;
	}
}
