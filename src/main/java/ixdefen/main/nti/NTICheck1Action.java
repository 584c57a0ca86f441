/*
 * A menu action that, after a modal settings dialog, runs a background check for places where
 * contour lines (図式コード 8201, 8202 or 8203) cross road edges or shoreline polylines at an angle at
 * or below a user limit. For each selected target kind, it first gathers the target polylines from
 * the open shapefiles or from a folder's shapefiles and puts their segments into a
 * CheckSegmentTile. It then queries every contour segment against that tile. Each sharp crossing
 * is added to two CheckInfo lists under one running number kept in consecutiveChecked. runCheck
 * then stores the lists, redraws and reports.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * シェープファイルの検査1
 */
public class NTICheck1Action extends MeasurableAction {
	static public final String MENU_NAME = "シェープファイルの検査1";
	/**
	 * Segments-per-tile figure passed to CheckSegmentTile along with the bounding rectangle and
	 * total point count.
	 */
	private static final int SEGMENT_PER_TILE = 30;

	private AppMediator appMediator;
	private NTICheck1Dialog ntiCheck1Dialog;
	/**
	 * Running number of listed crossings. It is reset at the start of each target kind's check and
	 * incremented once per accepted crossing, so the contour entry in checked1Info and the target
	 * entry in checked2Info share one number.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 */
	public NTICheck1Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション
	 */
	public void actionPerformed(ActionEvent evt) {
		// Resets the inherited progress state before a new run.
		super.measureInitialize();
		final boolean licenseLimited;

		// Without a license the user may still go on after confirming; licenseLimited is then
		// true. Declining ends the action before anything runs.
		if (!AppOpt.isLicenseOK()) { // ライセンス確認
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータのみ対象とします")) {
				return; // 実行しない
			}
			licenseLimited = true;
		} else {
			licenseLimited = false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// アプリケーションダイアログ
		if (ntiCheck1Dialog == null) {
			ntiCheck1Dialog = new NTICheck1Dialog(MENU_NAME, appMediator);
			ntiCheck1Dialog.initialize();
			ntiCheck1Dialog.pack();
			ntiCheck1Dialog.setLocationToCenter(landFrame);
		} else {
			ntiCheck1Dialog.initialize();
		}
		// Blocks until the modal dialog closes; isOK then tells whether the user confirmed.
		ntiCheck1Dialog.show(); // modal

		if (!ntiCheck1Dialog.isOK()) {
			return;
		}

		// レポートパネル
		appMediator.popReportPanel();

		// ステータスバー初期化
		appMediator.messageToStatusbar(null);

		// 実行
		spawn(licenseLimited);
	}

	/**
	 * 実行
	 */
	private void spawn(final boolean licenseLimited) {
		// Runnableを作成
		Runnable r = new Runnable() {
			public void run() {
				// Runs on a new thread so the GUI event thread is not blocked while the monitor
				// dialog shows progress.
				NTICheck1Action.this.runProcess(licenseLimited);
			}
		};

		// Threadを開始
		new Thread(r).start();
	}

	/**
	 * 実行2
	 */
	private void runProcess(boolean licenseLimited) {
		LandFrame landFrame = appMediator.getLandFrame();

		// The cursor in use is saved here and restored in finally, whether the check ends normally
		// or with an error.
		Cursor currentCursor = landFrame.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);

		try {
			// モニターダイアログ生成、開始
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			// 実行
			runCheck(licenseLimited);

		} catch (OutOfMemoryError ex) {
			// Running out of memory ends the run with a report warning, a separator and a warning
			// dialog; finally still restores the cursor and marks the process done.
			ex.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;

		} finally {
			landFrame.setCursor(currentCursor);
			// Set in finally, so the process is marked done on a normal finish, on out of memory,
			// and when any other exception propagates.
			measureProcessDone = true;
		}
	}

	/**
	 * 実行3
	 */
	private void runCheck(boolean licenseLimited) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checked1Info = new CheckInfo(1000);
		CheckInfo checked2Info = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// 検査実行
		checkContours(checked1Info, checked2Info, confirmInfo, geoStateEdit, licenseLimited);

		// Only adds a note; the results gathered so far are still stored and drawn below.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// CheckInfo格納
		appMediator.setCheckInfoChecked2(checked2Info);
		appMediator.setCheckInfoChecked1(checked1Info, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);

		// パネル、マップ更新
		if (checked1Info.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		} else if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
		appMediator.updateDraw();
		appMediator.draw2D();

		// パフォーマンス表示
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow(); // 最終行表示

		// Undoable Edit
		if (!geoStateEdit.isEmpty()) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
	}

	/**
	 * 等高線に関する検査
	 */
	private void checkContours(CheckInfo checked1Info, CheckInfo checked2Info, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit, boolean licenseLimited) {

		LandReport landReport = appMediator.getLandReport();

		// Road edges are only 図式コード 4101.
		if (ntiCheck1Dialog.isContourRoadAngle()) { // 等高線と道路縁の鋭角交差
			checkContourAngle("道路縁",
					new int[] { 4101 },
					ntiCheck1Dialog.getContourRoadAngle(), checked1Info, checked2Info,
					confirmInfo, geoStateEdit, licenseLimited);
		}

		// The shoreline check uses the codes listed below, and its own angle limit from the
		// dialog.
		if (ntiCheck1Dialog.isContourRiverAngle()) { // 等高線と水涯線の鋭角交差
			checkContourAngle("水涯線",
					new int[] { 3101, 3102, 3103, 3111, 3121, 3131, 3132, 3133, 3134 }, // 水涯線
					ntiCheck1Dialog.getContourRiverAngle(), checked1Info, checked2Info,
					confirmInfo, geoStateEdit, licenseLimited);
		}
	}

	/**
	 * 等高線と対象線の鋭角交差
	 */
	private void checkContourAngle(String name, int[] numbers, double limit, CheckInfo checked1Info,
			CheckInfo checked2Info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit,
			boolean licenseLimited) {

		LandReport landReport = appMediator.getLandReport();
		// Labels the current phase for the progress monitor.
		measureString0 = "等高線と" + name + "との鋭角交差";
		landReport.report(Reportable.REPORT, "等高線と" + name + "との鋭角交差…");

		landReport.report(Reportable.REPORT, "等高線と" + name + "との鋭角交差 " + limit + "度以下");
		ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(10000);

		// 対象ポリライン収集
		if (ntiCheck1Dialog.isTargetFileOpen()) { // 開いているファイル
			SHPData[] shpDataList = appMediator.getShpDataArray();
			if (shpDataList != null) {
				measureString1 = name + "データ取得";
				measureCountAll = shpDataList.length;

				for (int i = 0; i < shpDataList.length; ++i) {
					measureCountCurrent = i;
					collectPolylines(numbers, shpDataList[i], polyline3dList);
				}
			}

		} else {
			String targetFolder = ntiCheck1Dialog.getInputFolderShp(); // 入力フォルダ
			File dir = new File(targetFolder);

			if (dir.exists()) {
				File[] targetFiles = SHPUtil.listupShpFiles(dir, landReport);

				if (targetFiles != null) {
					measureString1 = name + "データ取得";
					measureCountAll = targetFiles.length;

					for (int i = 0; i < targetFiles.length; ++i) {
						measureCountCurrent = i;
						SHPData shpData = SHPReadAction.readShpFile(targetFiles[i], false, appMediator);
						collectPolylines(numbers, shpData, polyline3dList);
					}
				}
			}
		}

		// Joins the codes with commas for messages, e.g. {3101, 3102} gives "3101,3102". It reads
		// numbers[0], so the array must not be empty.
		String numbersString = "" + numbers[0];
		for (int i = 1; i < numbers.length; ++i) {
			numbersString += "," + numbers[i];
		}

		// With no target polylines the method returns before building a tile, and
		// consecutiveChecked is not reset.
		if (polyline3dList.isEmpty()) {
			landReport.report(Reportable.WARNING, "「図式コード」が" + numbersString + "のポリラインはありません");
			return;
		} else {
			landReport.report(Reportable.REPORT,
					"「図式コード」が" + numbersString + "のポリラインの数=" + polyline3dList.size());
		}

		// Copies the list into a typed Polyline3d array for the loops below.
		Object[] objects = polyline3dList.toArray();
		Polyline3d[] polyline3dArray = new Polyline3d[objects.length];
		System.arraycopy(objects, 0, polyline3dArray, 0, objects.length);

		Rect2d rect2d = new Rect2d(); // レイヤー各要素のMBR
		// Sums point counts, not segment counts. For example, polylines of 5 and 3 points give 8,
		// although they have 4 + 2 = 6 segments.
		int segmentSize = 0;

		for (int i = 0; i < polyline3dArray.length; ++i) {
			segmentSize += polyline3dArray[i].size();
			rect2d.expand(polyline3dArray[i]);
		}

		// タイルを設定
		CheckSegmentTile segmentTile = new CheckSegmentTile(rect2d, segmentSize, SEGMENT_PER_TILE);

		// マルチポリラインをタイルに追加
		for (int i = 0; i < polyline3dArray.length; ++i) {
			// Each polyline passes its coordinate arrays and itself as the source. That source
			// comes back later through Point3s.getSource().
			segmentTile.addPolyline(polyline3dArray[i].size(), polyline3dArray[i].getX(),
					polyline3dArray[i].getY(), polyline3dArray[i].getZ(), polyline3dArray[i]);
		}

		// Numbering restarts for each target kind, so road and shoreline crossings are both
		// numbered from 1.
		consecutiveChecked = 0;

		// 等高線のチェック
		if (ntiCheck1Dialog.isTargetFileOpen()) { // 開いているファイル
			SHPData[] shpDataList = appMediator.getShpDataArray();
			if (shpDataList != null) {
				measureString1 = "等高線についてチェック";
				measureCountAll = shpDataList.length;

				for (int i = 0; i < shpDataList.length; ++i) {
					measureCountCurrent = i;

					checkContourAngleSegments(name, limit, shpDataList[i], segmentTile,
							checked1Info, checked2Info, confirmInfo);
				}
			}

		} else {
			String targetFolder = ntiCheck1Dialog.getInputFolderShp(); // 入力フォルダ
			File dir = new File(targetFolder);

			if (dir.exists()) {
				File[] targetFiles = SHPUtil.listupShpFiles(dir, landReport);

				if (targetFiles != null) {
					measureString1 = "等高線についてチェック";
					measureCountAll = targetFiles.length;

					for (int i = 0; i < targetFiles.length; ++i) {
						measureCountCurrent = i;
						SHPData shpData = SHPReadAction.readShpFile(targetFiles[i], false, appMediator);

						checkContourAngleSegments(name, limit, shpData, segmentTile, checked1Info, checked2Info,
								confirmInfo);
					}
				}
			}
		}

		landReport.report(Reportable.REPORT, "リストアップした交差の数=" + consecutiveChecked);
	}

	/**
	 * ポリライン収集
	 */
	private void collectPolylines(int[] numbers, SHPData shpData, ArrayList<Polyline3d> list) {
		LandReport landReport = appMediator.getLandReport();

		// Data that is null, not polyline data, without a 図式コード field, or without a polyline array
		// adds nothing.
		if (shpData == null) {
			return;
		}
		if (!shpData.isPoly()) { // ポリゴンデータ
			return;
		}

		if (!shpData.getDbfData().hasFieldName("図式コード")) {
			return;
		}

		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		if (polylineArray == null) {
			return;
		}

		// Only coordinateBL changes the processing; any other data is used as read.
		boolean coordinateXY = ntiCheck1Dialog.isCoordinateXY();
		boolean coordinateBL = ntiCheck1Dialog.isCoordinateBL();
		int coordNumber = ntiCheck1Dialog.getCoordNumber();

		for (int i = 0; i < polylineArray.length; ++i) {
			// The feature's 図式コード is matched against each code in numbers; features with no match
			// are skipped.
			int color = polylineArray[i].getAttributeInt("図式コード");

			// 対象の図式コードか判定
			boolean isTarget = false;

			for (int j = 0; j < numbers.length; ++j) {
				if (numbers[j] == color) {
					isTarget = true;
					break;
				}
			}
			if (!isTarget) {
				continue;
			}
			Polyline3d polyline3d = polylineArray[i].createPolyline3d();

			// Longitude and latitude are converted in place to plane XY using the dialog's
			// coordinate system number. This keeps targets and contours in the same coordinates
			// for the tile search.
			if (coordinateBL) { // 経緯度の場合
				// 投影法の変換(経緯度→XY)
				polyline3d.transformToXY(coordNumber, landReport);
			}

			list.add(polyline3d);
		}
	}

	/**
	 * 等高線と対象線の線分の鋭角交差
	 */
	private void checkContourAngleSegments(String name, double limit, SHPData shpData,
			CheckSegmentTile segmentTile, CheckInfo checked1Info, CheckInfo checked2Info,
			CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();
		if (shpData == null) {
			return;
		}
		if (!shpData.isPoly()) { // ポリゴンデータ
			return;
		}

		if (!shpData.getDbfData().hasFieldName("図式コード")) {
			return;
		}

		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		if (polylineArray == null) {
			return;
		}

		// The file name goes into every message recorded for crossings found in this data.
		String fileName = shpData.getFileName();

		// タイル渡し用
		ArrayList<Point3s> crossPoint3sList = new ArrayList<Point3s>(100);
		ArrayList<Segment3p> crossSegmentList = new ArrayList<Segment3p>(100);

		boolean coordinateXY = ntiCheck1Dialog.isCoordinateXY();
		boolean coordinateBL = ntiCheck1Dialog.isCoordinateBL();
		int coordNumber = ntiCheck1Dialog.getCoordNumber();

		for (int i = 0; i < polylineArray.length; ++i) {
			int color = polylineArray[i].getAttributeInt("図式コード");

			// 等高線か判定
			boolean isTarget;

			// Only 図式コード 8201, 8202 and 8203 are treated as contours here.
			switch (color) {
				case 8201:
				case 8202:
				case 8203:
					isTarget = true;
					break;
				default:
					isTarget = false;
					break;
			}
			if (!isTarget) {
				continue;
			}
			Polyline3d polyline3d = polylineArray[i].createPolyline3d();

			if (coordinateBL) { // 経緯度の場合
				// 投影法の変換(経緯度→XY)
				polyline3d.transformToXY(coordNumber, landReport);
			}

			int size = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			double[] z = polyline3d.getZ();

			// 線分をタイルから検索
			int i0 = 0;

			for (int j = 1; j < size; ++j) {
				checkContourIntersection(name, limit, color, x[i0], y[i0], z[i0], x[j], y[j],
						z[j], polyline3d, segmentTile, fileName, checked1Info, checked2Info,
						confirmInfo, crossPoint3sList, crossSegmentList);
				++i0;
			}
		}
	}

	/**
	 * 等高線と対象線の交点をリストアップ
	 */
	private void checkContourIntersection(String name, double limit, int color, double x0,
			double y0, double z0, double x1, double y1, double z1, Polyline3d polyline3d,
			CheckSegmentTile segmentTile, String fileName, CheckInfo checked1Info,
			CheckInfo checked2Info, CheckInfo confirmInfo, ArrayList<Point3s> crossPoint3sList,
			ArrayList<Segment3p> crossSegmentList) {

		// タイルの線分と、チェック対象の線分を比較
		int size = segmentTile.getAllIntersection2(x0, y0, x1, y1, null, crossPoint3sList,
				crossSegmentList);

		if (size == 0) {
			return;
		}

		// タイルから取得した線分と交差したら
		for (int i = 0; i < size; ++i) {
			Point3s p3s = crossPoint3sList.get(i);

			// 端点での交差は除外
			if (Geom2d.isSame(x0, y0, p3s.x, p3s.y) || Geom2d.isSame(x1, y1, p3s.x, p3s.y)) {
				continue;
			}
			Segment3p segment = crossSegmentList.get(i);

			// 2線分の角度を取得
			double a0 = Geom2d.getAngle(x1 - x0, y1 - y0, segment.getTerm().x - segment.getInit().x,
					segment.getTerm().y - segment.getInit().y);

			if (a0 > Math.PI) {
				a0 = 2.0 * Math.PI - a0;
			}
			if (a0 > Math.PI / 2.0) {
				a0 = Math.PI - a0;
			}
			double a1 = Math.toDegrees(a0); // 度数法

			// 角度判定
			if (a1 > limit) {
				continue;
			}
			Point3d targetPoint = new Point3d(p3s.x, p3s.y, p3s.z);

			// The crossing point's source is the target polyline given to addPolyline, so the cast
			// to Polyline3d holds.
			Polyline3d p3d0 = (Polyline3d) p3s.getSource();

			// チェックされたもの
			++consecutiveChecked;
			// The checked1 entry points at the contour polyline, and the checked2 entry below
			// points at the crossed target polyline. Both use the same crossing point and number,
			// and the angle is shown to one decimal.
			checked1Info
					.addInfo(
							consecutiveChecked,
							"等高線と" + name + "との鋭角交差 " + fileName + " 等高線 " + "図式コード=" + color + " "
									+ "交差角度=" + Fmt.fmt(a1, 1),
							polyline3d, targetPoint, polyline3d);

			checked2Info.addInfo(consecutiveChecked, "等高線と" + name + "との鋭角交差 " + fileName + " " + name + " 交差角度="
					+ Fmt.fmt(a1, 1), p3d0, targetPoint, p3d0);
		}
	}
}
