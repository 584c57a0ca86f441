/*
 * Finds areas where laser survey points are missing and saves them as closed polygons in a DXF
 * file. The menu handler checks the dialog input and starts a background thread. That thread
 * builds a polygon checker from a DXF of survey areas. For each SIM sheet meeting the checker's
 * boundary, it reads points from every sheet in a widened clip, builds a TIN, keeps only
 * short-edged triangles, and collects network outlines large enough to matter. The collected
 * outlines are then reshaped, filtered by area and location, deduplicated, registered as check
 * info and written out. Progress and cancellation pass through inherited measure fields shared
 * with the MonitorMulti, which is given this action.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.laser.LaserData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** 計測点の欠測を抽出するメニュー
 */
public class LaserLackRegionAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "レーザ計測点の欠測";

	/**
	 * ネットワーク作成の１タイルあたりのセグメント数
	 */
	private static final int SEGMENT_PER_TILE = 50;
	
	/** ダイアログ */
	private LaserLackRegionDialog laserLackRegionDialog;
	
	// 親への参照
	private AppMediator appMediator;

	/** 処理済みの図郭数 */
	private int countSheetCurrent;
	
	/** 図郭ファイルの総数 */
	private int countSheetAll;
	
	/** コンストラクタ
	 * @param appMediator アプリケーションコントローラ
	 */
	public LaserLackRegionAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		// The mediator supplies the frame, report panel, status bar, warning dialogs and
		// check-info registration used throughout.
		this.appMediator = appMediator;
	}

	/** メニューが選択された時に呼び出される */
	public void actionPerformed(ActionEvent ev) {

		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs just re-initialize
		// the same instance.
		if (laserLackRegionDialog == null) {
			// ダイアログ初期化
			laserLackRegionDialog =
				new LaserLackRegionDialog(MENU_NAME, appMediator);
			laserLackRegionDialog.initialize();
			laserLackRegionDialog.pack();
			laserLackRegionDialog.setLocationToCenter(landFrame);
		} else {
			laserLackRegionDialog.initialize();
		}
		// ダイアログを表示
		laserLackRegionDialog.setVisible(true);
		// Reading isOK right after setVisible relies on the dialog having closed; anything but OK
		// ends the action with no work started.
		if (!laserLackRegionDialog.isOK()) {
			return;
		}

		// 外部フォルダからSIMファイルが読み込まれる
		String simpath = laserLackRegionDialog.getOpenSim();
		// Four checks run on the calling thread before any work starts: empty path, missing path,
		// non-directory, and a folder that lists no files. listFiles returns null when the folder
		// cannot be read, which is treated like an empty folder.
		if (simpath == null || simpath.length() == 0) {
			String warningMsg =
				"入力フォルダが指定されていません";
			appMediator.showWarningDialog(warningMsg);
			return;
		}
		File simFolder = new File(simpath);
		if (!simFolder.exists()) {
			String warningMsg =
				"フォルダ[" + simpath + "]がありません";
			appMediator.showWarningDialog(warningMsg);
			return;
		}
		if (!simFolder.isDirectory()) {
			String warningMsg =
				"フォルダ[" + simpath + "]はフォルダではありません";
			appMediator.showWarningDialog(warningMsg);
			return;
		}
		File[] simFiles = simFolder.listFiles();
		if (simFiles == null || simFiles.length == 0) {
			String warningMsg =
				"フォルダ[" + simpath + "]にファイルがありません";
			appMediator.showWarningDialog(warningMsg);
			return;
		}
		// フォルダチェックOK

		// パネルを前面に
		appMediator.popReportPanel();

		// The heavy processing runs on a new thread so the calling thread returns at once; the
		// thread is not kept, and completion is signalled only through measureProcessDone.
		spawn();
	}

	/** スレッドを起動する */
	private void spawn() {
		// バックグランドで処理する匿名Runnable インナークラス
		Runnable runner = new Runnable() {
			public void run() {
				process0();
			}
		};
		// No reference to the thread is retained, so nothing joins it or interrupts it.
		Thread t = new Thread(runner);
		t.start();
	}

	/** スレッドから呼び出される */
	private void process0() {

		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME + "...");

		// ステータスバーへ開始をプリント
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it on success, cancel or
		// error alike.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// 進捗モニタを表示
			MonitorMulti m = new MonitorMulti(
					this,
					MENU_NAME);
			// The monitor is started first, then process1 runs synchronously on this background
			// thread.
			m.spawn(appMediator.getLandFrame());
			process1(m);
		} catch (OutOfMemoryError e) {
			// メモリ不足発生のため極力メモリを不要にして報告する
			System.gc();
			// For memory exhaustion the user gets both a report line and a dialog; any other
			// exception is only printed and the run ends quietly.
			landReport.report(
				Reportable.WARNING,
				"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			String warningMsg =
				"メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(warningMsg);
			return;
		} catch (Exception e) {
			// 未定義の例外で異常終了しないようにキャッチしておく
			e.printStackTrace();
			return;
		} finally {
			// 必ず通過させるところ
			landFrame.setCursor(saveCursor);
			// 経過時間報告
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set in finally, so the done flag is raised even after a cancel, an error or an early
			// return.
			measureProcessDone = true;
		}
	}

	/**
	 * 主要処理を起動する
	 * @param m
	 */
	private void process1(MonitorMulti m) {
		// Two CheckInfo lists are filled by process2: one with the overall boundary and each
		// selected sheet, one with the final missing-data polygons.
		LandReport landReport = appMediator.getLandReport();

		// 注目図郭を登録するための情報
		CheckInfo checkInfoSheetSelect = new CheckInfo(1000);
		// 欠測領域を登録するための情報
		CheckInfo checkInfoLack = new CheckInfo(1000);

		// 処理2を呼び出す
		// 多重ループの中から表示進捗メッセージを更新してもらいたいのでmを渡す
		process2(checkInfoSheetSelect, checkInfoLack, m);

		// On cancel nothing is registered, so partial results never reach the coordinate list
		// panel.
		if (measureCanceled) {
			landReport.report(
				Reportable.REPORT,
				"処理が途中でキャンセルされました");
			return;
		}

		// CheckInfo を登録する
		appMediator.setCheckInfoChecked(
			checkInfoSheetSelect,
			MENU_NAME);
		// Sheets go to the checked list under the menu name; missing-data polygons go to the
		// confirm list.
		appMediator.setCheckInfoConfirm(checkInfoLack);

		// 座標リストパネル表示
		appMediator.popCoordListPanelChecked();
	}

	/**
	 * @param checkInfoSheetSelect
	 * @param checkInfoLack
	 * @param m
	 */
	private void process2(CheckInfo checkInfoSheetSelect, CheckInfo checkInfoLack, MonitorMulti m) {
		LandReport landReport = appMediator.getLandReport();
		// 選択した入力SIMフォルダ
		String simpath = laserLackRegionDialog.getOpenSim();
		File simFolder = new File(simpath);
		File[] simFiles = simFolder.listFiles();
		// 図郭の縮尺 default
		int sheetClass = 2500;
		// The scale defaults to 2500 unless the dialog selects 500 or 1000; SheetUtil uses it to
		// turn a file name into a sheet rectangle.
		if (laserLackRegionDialog.isScale500()) {
			sheetClass = 500;
		} else if (laserLackRegionDialog.isScale1000()) {
			sheetClass = 1000;
		}
		PolygonChecker pc = createPolygonChecker();
		// A null checker ends the run; an empty DXF path gives no warning, while the other
		// failures have already shown one.
		if (pc == null) { return; }
		Rect2d boundary = pc.getBoundary();
		// Five points close the rectangle by repeating the first corner; every corner gets the
		// fixed z of -999.0.
		Polyline3d p3 = new Polyline3d(5);
		p3.add(boundary.minX, boundary.minY, -999.0);
		p3.add(boundary.maxX, boundary.minY, -999.0);
		p3.add(boundary.maxX, boundary.maxY, -999.0);
		p3.add(boundary.minX, boundary.maxY, -999.0);
		p3.add(boundary.minX, boundary.minY, -999.0);
		checkInfoSheetSelect.addInfo("全体の範囲",
									 p3,
									 new Point3d(boundary.minX, boundary.minY, -999.0),
									 p3);
		// The labels are crossed on purpose: readSimFile stores survey Y as x and survey X as y,
		// so minY/maxY are survey X.
		landReport.report(Reportable.REPORT, "全体の範囲 測量X " + boundary.minY + " " + boundary.maxY);
		landReport.report(Reportable.REPORT, "全体の範囲 測量Y" + boundary.minX + " " + boundary.maxX);

		// 図郭毎にTINを作成し、ネットワークを構成し、
		// 外周線を抽出し、足切面積を超えるものが欠測範囲
		ArrayList<Polyline3d> outlineList = new ArrayList<Polyline3d>(1000);
		countSheetCurrent = 0;
		// The total counts every file in the folder, while countSheetCurrent rises only for files
		// that yield a sheet rectangle, so the two may never meet.
		countSheetAll = simFiles.length;
		// Every file is tried as a sheet, and outlines from all sheets accumulate in outlineList;
		// a cancel stops the loop after the current sheet.
		for (int i = 0; i < simFiles.length; i++) {
			process3(simFiles[i], sheetClass, simFiles, boundary, outlineList, checkInfoSheetSelect, checkInfoLack, m);
			if (measureCanceled) { break; }
		}
		int size0 = outlineList.size();
		Chk.wrt("LaserLackRegionAction::process2 size0=" + size0);
		if (size0 == 0) {
			landReport.report(Reportable.REPORT, "欠測領域はありません");
			return;
		}

		// 外周線ポリゴンを整形し、下限面積以上の多角形を抽出
		measureString0 = "ポリゴンの整形";
		// Progress is reset to a single step because the remaining phases report no per-item
		// count.
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		// 欠測領域下限面積
		double regionArea = laserLackRegionDialog.getRegionArea();
		ArrayList<Polyline3d> outlineList3 = new ArrayList<Polyline3d>(size0);
		for (int i = 0; i < size0; i++) {
			Polyline3d polyline = outlineList.get(i);
			// PolygonArea may split one outline into several polylines or yield none. Each piece
			// is kept only if its own area reaches the threshold: with regionArea 100, pieces of
			// 150 and 40 keep only the 150 piece, with z set to 0.
			PolygonArea pa = new PolygonArea();
			pa.add(polyline.size(),
				   polyline.getX(),
				   polyline.getY());
			Polyline3d[] polylines = pa.getPolyline3d();
			if (polylines == null) {
				continue;
			}
			for (int j = 0; j < polylines.length; j++) {
				if (polylines[j].getArea2D() >= regionArea) {
					polylines[j].setZ(0.0);
					outlineList3.add(polylines[j]);
				}
			}
		}
		int size3 = outlineList3.size();
		if (size3 == 0) {
			landReport.report(Reportable.REPORT,
					"面積" + regionArea + "以上の欠測領域はありません");
			return;
		}
		// 残りの多角形を登録する
		Polyline3d[] pline3ds = outlineList3.toArray(new Polyline3d[size3]);
		// 一旦ソート
		Polyline3d.setSortType(1);
		// Sorting fixes the index order used next, so duplicate removal keeps the earlier polygon,
		// and the numbering follows this order.
		Arrays.sort(pline3ds);

		// 測区外のポリゴンを消去
		int countOut = 0;
		// One scratch list is reused for every point-in-polygon query instead of allocating per
		// call.
		ArrayList polyArrayList = new ArrayList(100);
		for (int i = 0; i < pline3ds.length; i++) {
			int ixSize = pline3ds[i].size();
			double[] ixX = pline3ds[i].getX();
			double[] ixY = pline3ds[i].getY();
			// A polygon survives if at least one vertex lies inside some checker polygon; only
			// vertices are tested, and removed entries become null rather than shrinking the
			// array.
			boolean isOutArea = true;
			for (int j = 0; j < ixSize; j++) {
				if (pc.getPolygonByPoint(ixX[j], ixY[j], false, polyArrayList) > 0) {
					isOutArea = false;
					break;
				}
			}
			if (isOutArea) {
				pline3ds[i] = null;
				countOut++;
			}
		}
		Chk.wrt("LaserLackRegionAction::process2 countOut=" + countOut);

		// 同一形状の多角形の重複を除く
		int countSame = 0;
		// Pairwise comparison in sorted order: the later of two same-shaped polygons is nulled and
		// the earlier kept, and already-null slots are skipped on both sides.
		for (int i = 0; i < pline3ds.length - 1; i++) {
			if (pline3ds[i] == null) {
				continue;
			}
			for (int j = i + 1; j < pline3ds.length; j++) {
				if (pline3ds[j] == null) {
					continue;
				}
				if (Geom2d.isSameFull(
						pline3ds[i].size(),
						pline3ds[i].getX(),
						pline3ds[i].getY(),
						pline3ds[j].size(),
						pline3ds[j].getX(),
						pline3ds[j].getY(),
						true)) {
					pline3ds[j] = null;
					countSame++;
				}
			}
		}
		Chk.wrt("LaserLackRegionAction::process2 countSame=" + countSame);

		// 欠測ポリゴンを登録する
		int consecutive = 0;
		// Numbers run from 1 over the surviving polygons only, so nulled slots leave no gaps in
		// the numbering.
		for (int i = 0; i < pline3ds.length; i++) {
			if (pline3ds[i] == null) {
				continue;
			}
			consecutive++;
			checkInfoLack.addInfo(consecutive,
								  "欠測ポリゴン 点数="
								  + pline3ds[i].size()
								  + " 面積="
								  + pline3ds[i].getArea2D(),
								  pline3ds[i],
								  pline3ds[i].getFirstPoint(),
								  pline3ds[i]);
		}
		Chk.wrt("LaserLackRegionAction::process2 consecutive=" + consecutive);

		// The array still holds nulls; saveDxf skips them.
		saveDxf(pline3ds);
	}

	/**
	 * @param file
	 * @param sheetClass
	 * @param files
	 * @param boundary
	 * @param outlineList
	 * @param checkInfoSheetSelect
	 * @param checkInfoLack
	 * @param m
	 */
	private void process3(File file, int sheetClass, File[] files, Rect2d boundary, ArrayList<Polyline3d> outlineList, CheckInfo checkInfoSheetSelect, CheckInfo checkInfoLack, MonitorMulti m) {
		// The report is passed here so an unparsable sheet name is warned about once per file;
		// non-SIM files return null without a message.
		Rect2d rect2dSheet = getSheetRect(file, sheetClass, appMediator.getLandReport());
		if (rect2dSheet == null) {
			Chk.wrt("LaserLackRegionAction::process3 null rect2dSheet for " + file.getAbsolutePath());
			return;
		}

		// The counter advances before the boundary test, so sheets outside the boundary still
		// count towards the progress title.
		countSheetCurrent++;
		// 選択範囲外図郭除去
		if (boundary.isIntersect(rect2dSheet)) {
				// Only sheets meeting the overall boundary are processed, and each one is
				// registered as a closed rectangle at z -999.0.
				Polyline3d p3 = new Polyline3d(5);
				p3.add(rect2dSheet.minX, rect2dSheet.minY, -999.0);
				p3.add(rect2dSheet.maxX, rect2dSheet.minY, -999.0);
				p3.add(rect2dSheet.maxX, rect2dSheet.maxY, -999.0);
				p3.add(rect2dSheet.minX, rect2dSheet.maxY, -999.0);
				p3.add(rect2dSheet.minX, rect2dSheet.minY, -999.0);
				Point3d pp = new Point3d(rect2dSheet.minX, rect2dSheet.minY, -999.0);
				checkInfoSheetSelect.addInfo("図郭 " + file.getName(),
											 p3,
											 pp,
											 p3);
		} else {
			return;
		}
		String sheetTitle = countSheetCurrent + " / " + countSheetAll + " " + file.getName();

		// レーザデータ読み込み
		// オフセット分を外側に広げた範囲を作成
		double offset = laserLackRegionDialog.getOffset();
		// The clip grows by offset on every side: a sheet spanning x 0 to 400 with offset 10 reads
		// points from -10 to 410, taking neighbouring sheets' points near its edges.
		Rect2d rect2dClip = new Rect2d(rect2dSheet.minX - offset,
										  rect2dSheet.minY - offset,
										  rect2dSheet.maxX + offset,
										  rect2dSheet.maxY + offset);
		// クリップ範囲のレーザデータを読み込む
		LaserData laserData = createLaserData(files, sheetClass, rect2dClip, sheetTitle);
		// Cancel is tested before null, because createLaserData returns null both on cancel and
		// when no points were found.
		if (measureCanceled) {
			return;
		}
		if (laserData == null) {
			Chk.wrt("LaserLackRegionAction::process3 null laserData for " + file.getAbsolutePath());
			return;
		}
		process4(laserData, outlineList, sheetTitle, m);
		if (measureCanceled) {
			return;
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * TINからネットワークを作成し、下限面積以上の外周線を抽出する
	 */
	private void process4(LaserData laserData, ArrayList<Polyline3d> outlineList, String sheetTitle, MonitorMulti m) {

		LandReport landReport = appMediator.getLandReport();

		// ダイアログ設定
		double edgeLength = laserLackRegionDialog.getEdgeLength();
		double regionArea = laserLackRegionDialog.getRegionArea();
		TriPointTile tile = null;
		try {
			// A CanceledException from TIN creation becomes measureCanceled, which stops process3
			// and then the sheet loop in process2.
			tile = LaserMediator.createTin(
				laserData,
				true,
				false,
				false,
				"TIN作成 " + sheetTitle,
				false,
				0.0,
				appMediator);
			if (tile == null) {
				return;
			}
		} catch (CanceledException e) {
			measureCanceled = true;
			return;
		}

		// TINの三角形リスト
		ArrayList triPointList = tile.getTriPointList();
		int triangleCount = triPointList.size();
		if (triangleCount == 0) { return; }
		// The rectangle is cloned so the network does not share the tile's own object.
		Rect2d rect2dTileWhole = (Rect2d) tile.getWholeRect2d().clone();
		// Capacity allows three segments per triangle, one per edge.
		NetWork netWork =
			new NetWork(
				rect2dTileWhole,
				triangleCount * 3,
				SEGMENT_PER_TILE);
		// TriPoint処理のためのcast
		Object[] triPoint = triPointList.toArray();
		// 登録した三角形の数
		int registered = 0;
		measureString1 = "ネットワーク作成";
		measureCountAll = triangleCount;
		for (int j = 0; j < triangleCount; j++) {
			measureCountCurrent = j;
			TriPoint triPointItem = (TriPoint) triPoint[j];
			// 傾斜種別 36, 37 の三角形を除く
			switch (triPointItem.getTypeSlope()) {
			// Triangles of these two slope types are left out of the network entirely.
			case 36:
			case 37:
				continue;
			default:
					break;
			}
			// 最大辺長が閾値以上の三角形を除く
			double lengthMax = triPointItem.getLengthMax2D();
			// The negated test also drops triangles whose length is NaN. With edgeLength 5.0, a
			// 4.9 edge is kept and a 5.0 edge is dropped, so long triangles bridging sparse areas
			// leave holes in the network.
			if (!(lengthMax < edgeLength)) {
				continue;
			}
				// 3頂点の座標で三角形を登録する
				netWork.addTriangle(
					triPointItem.apex0.x,
					triPointItem.apex0.y,
					triPointItem.apex0.z,
					triPointItem.apex1.x,
					triPointItem.apex1.y,
					triPointItem.apex1.z,
					triPointItem.apex2.x,
					triPointItem.apex2.y,
					triPointItem.apex2.z);
				registered++;
		}
		if (registered == 0) {
			return;
		}
		measureString1 = "ポリゴン抽出";
		measureCountAll = 1;
		measureCountCurrent = 0;
		ArrayList outline3List = netWork.createOutline();
		if (outline3List == null) {
			landReport.report(
					Reportable.WARNING,
					"外周線が作成できませんでした");
			return;
		}
		int sizeOutline3 = outline3List.size();
		Object[] outline = outline3List.toArray();
		for (int i = 0; i < sizeOutline3; i++) {
			Polyline3d polyline = (Polyline3d) outline[i];
			// Outlines of zero or negative area are skipped. With regionArea 100, an area of 99.9
			// is dropped and 100 is kept; process2 applies the same threshold again after
			// reshaping.
			double area2D = polyline.getArea2D();
			// 面積ゼロ以下のものは除く
			if (area2D <= 0) {
				continue;
			}
			// 閾値未満のものは落とす
			if (!(area2D < regionArea)) {
				// Outlines from every sheet share this list, so overlapping sheet clips can add
				// the same shape more than once; process2 removes such duplicates.
				outlineList.add(polyline);
			}
		}
	}

	/**
	 * @param simFiles
	 * @param sizeSheet
	 * @param rect2dClip
	 * @param sheetTitle
	 * @return
	 */
	private LaserData createLaserData(File[] simFiles, int sizeSheet, Rect2d rect2dClip, String sheetTitle) {
		// レーザーデータ読み込み
		LaserData laserData = new LaserData();
		// SIMFILE読み込み
		for (int j = 0; j < simFiles.length; j++) {
			// Every SIM file is checked against the clip, not just the current sheet. A null
			// report suppresses warnings here, since this scan repeats for each sheet.
			Rect2d rect2dSheet = getSheetRect(simFiles[j], sizeSheet, null);
			if (rect2dSheet == null) { continue; }
			if (rect2dClip.isIntersect(rect2dSheet)) {
				// 図郭がクリップ領域と交差する場合読み込み
				readSimFile(simFiles[j], rect2dClip, laserData, sheetTitle);
				if (measureCanceled) { return null; }
			}
		}
		// An empty result returns null, and setUp is called only when there are points.
		if (laserData.size() == 0) {
			return null;
		}
		laserData.setUp();
		return laserData;
	}

	/**
	 * 1枚のSIMを読み込む
	 * @param simFileItem
	 * @param rect2dSheet
	 * @param laserData
	 * @param sheetTitle
	 */
	private void readSimFile(File simFileItem, Rect2d rect2dSheet, LaserData laserData, String sheetTitle) {
		appMediator.getLandReport();
		// Progress counts characters against the file length, adding two for each line ending.
		measureString0 = sheetTitle + " リード " + simFileItem.getAbsolutePath();
		measureString1 = null;
		measureCountAll = simFileItem.length();
		measureCountCurrent = 0;

		try {
			FileReader fr = new FileReader(simFileItem);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			while ((line = br.readLine()) != null) {
				measureCountCurrent += line.length() + "\r\n".length();
				// A01 レコードから座標値と標高値を取得
				if (line.regionMatches(0, "A01", 0, 3)) {
					// Only A01 records are used, and they need at least six comma fields: index 2
					// holds the id, 3 survey X, 4 survey Y and 5 the height.
					ArrayList stList = StringUtil.parseComma(line);
					if (stList.size() > 5) {
						String strY = (String) stList.get(4);
						String strX = (String) stList.get(3);
						// 測量Yを x、測量Xを y とする
						double x = StringUtil.parseDouble(strY);
						double y = StringUtil.parseDouble(strX);
						// Points are kept only when inside the widened clip rectangle, tested with
						// isInsideOnSpecial.
						if (rect2dSheet.isInsideOnSpecial(x, y)) {
							// The id stays 0 when the field is not an integer.
							long triangleID = 0;
							String idString = (String) stList.get(2);
							if (idString != null) {
								if (StringUtil.isIntegerNumber(idString)) {
									triangleID = Long.parseLong(idString);
								}
							}
							laserData.addPoint(
								x,
								y,
								StringUtil.parseDouble((String) stList.get(5)),
								triangleID);
						}
				    }
				}
			}
			br.close();
		} catch (IOException e) {
			// On a read error the method just returns, leaving the points read so far in
			// laserData.
			return;
		}
	}

	/**
	 * @param file
	 * @param sizeSheet
	 * @param landReport
	 * @return
	 */
	private Rect2d getSheetRect(File file, int sizeSheet, LandReport landReport) {
		// TODO 前後のスペースをカットしていない
		String fileName = file.getName();
		// The extension must equal "sim" under compareTo, which is case-sensitive; the name
		// without it is the sheet name.
		String extension = StringUtil.getFileExtension(fileName);
		if (extension == null) {
			return null;
		}
		if (extension.compareTo("sim") != 0) {
			return null;
		}
		String sheetName = StringUtil.getBodyName(fileName);
		// The sheet name and scale give the rectangle, and a null result means the name could not
		// be converted.
		Rect2d r = SheetUtil.getSheetRect(sheetName, sizeSheet);
		if (r == null) {
			if (landReport != null) {
				landReport.report(Reportable.WARNING,
						"図郭名から範囲が計算できません " + file.getAbsolutePath());
			}
			return null;
		}
		return r;
	}

	/**
	 * 抽出した欠測領域を外部ファイルとして登録する
	 * @param pline3ds
	 */
	private void saveDxf(Polyline3d[] pline3ds) {
		String fileName = laserLackRegionDialog.getDxfSave();
		File fileEdit = new File(fileName);
		Rect3d rect3d = new Rect3d();
		DXFData dxfData = new DXFData(rect3d, fileEdit.getName(), fileEdit.getAbsolutePath());
		// Null slots from the filtering in process2 are skipped, and every polygon is written on
		// layer "0".
		for (int i = 0; i < pline3ds.length; i++) {
			if (pline3ds[i] == null) {
				continue;
			}
			dxfData.addPolyline(pline3ds[i],
								"0");
		}
		dxfData.updateDataRect();
		ArrayList[][] p1s = null;
		LandReport landReport = appMediator.getLandReport();
		// The success line is reported only when writeToFile returns true.
		if (dxfData.writeToFile(fileName, p1s, false, landReport)) {
			landReport.report(Reportable.REPORT, fileName + " 保存しました");
		}
	}

	/**
	 * 入力された外部DXFからポリゴンチェッカを作成
	 * @return PolygonChecker
	 */
	private PolygonChecker createPolygonChecker() {
		// 調整用外部ファイルとしてポリゴンを読み込む
		String dxfPath = laserLackRegionDialog.getOpenDxf();
		if (dxfPath == null || dxfPath.length() == 0) {
			return null;
		}
		File dxfFile = new File(dxfPath);
		if (!dxfFile.exists()) {
			String warningMsg =
				dxfFile.getAbsolutePath()
					+ "がありません";
			appMediator.showWarningDialog(
				warningMsg);
			return null;
		}

		DXFData dxfData = DXFReadAction.process4(
			dxfFile,
			true,
			5.0,
			false,
			false,
			false,
			null,
			-9,
			true,
			true,
			0.0,
			true,
			false,
			true,
			true,
			MENU_NAME,
			appMediator);
		if (dxfData == null) {
			String warningMsg =
					dxfFile.getAbsolutePath()
						+ "のリードに失敗しました";
			appMediator.showWarningDialog(
				warningMsg);
			return null;
		}
		DXFPolyline[] polylineArray = dxfData.getPolylineArray();
		if (polylineArray == null) {
			String warningMsg =
					dxfFile.getAbsolutePath()
						+ "にはポリラインがありません";
			appMediator.showWarningDialog(
				warningMsg);
			return null;
		}
		ArrayList<Polyline3d> polyline3List = new ArrayList<Polyline3d>(polylineArray.length);
		for (int i = 0; i < polylineArray.length; i++) {
			int count = polylineArray[i].getCount();
			double[] coordX = polylineArray[i].getX();
			double[] coordY = polylineArray[i].getY();
			if (count < 4) {
				continue;
			}
			if (coordX[count - 1] != coordX[0]
				|| coordY[count - 1] != coordY[0]) {
				Chk.wrt("LaserLackRegionAction::createTriPointTile polyline not closed");
				continue;
			}
			// 面積ゼロのものは除く
			if (Geom2d.getArea(count, coordX, coordY) == 0.0) {
				continue;
			}
			// A polyline is kept only with at least four points (a closed triangle repeats its
			// first point), ends exactly equal to its start, and nonzero area.
			polyline3List.add(new Polyline3d(count, coordX, coordY));
		}
		int size = polyline3List.size();
		Chk.wrt("LaserLackRegionAction::createTriPointTile size=" + size);
		if (size == 0) {
			return null;
		}

		// 重複するポリゴンを除く
		for (int i = polyline3List.size() - 1; i > 0; i--) {
			// The scan runs from the end, and a later polygon matching any earlier one is removed.
			// For [A, B, A'], A' matches A and goes, and removing from the back leaves lower
			// indices unchanged.
			Polyline3d p3 = polyline3List.get(i);
			for (int j = i - 1; j >= 0; j--) {
				Polyline3d p32 = polyline3List.get(j);
				if (Geom2d.isSameFull(
						p3.size(),
						p3.getX(),
						p3.getY(),
						p32.size(),
						p32.getX(),
						p32.getY(),
						true)) {
					polyline3List.remove(i);
					break;
				}
			}
		}
		Chk.wrt("LaserLackRegionAction::createTriPointTile size=" + polyline3List.size());
		// ポリゴンチェッカ作成
		PolygonChecker polygonChecker =
			PolygonCheckerUtil.createPolygonChecker(
				polyline3List,
				false,
				true,
				null);
		// A null checker here makes process2 end without a warning.
		if (polygonChecker == null) { return null; }
		Chk.wrt("LaserLackRegionAction::createTriPointTile polygonChecker size=" + polygonChecker.size());

		return polygonChecker;
	
	}
}
