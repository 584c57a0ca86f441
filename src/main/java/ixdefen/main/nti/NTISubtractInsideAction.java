/*
 * Removes, from each shapefile in an input folder, the points and line sections that lie inside
 * the selected closed polylines and whose 図式コード the CSV table marks for inside deletion, and
 * writes what remains to same-named shapefiles in an output folder. actionPerformed checks the
 * selection and license, shows the dialog and, on OK, starts a worker thread. process0 guards
 * against memory exhaustion; process1 reports and publishes the coordinate lists; process2 loads
 * the table and dispatches each file by shape type to the point path (processPoint0/1) or the line
 * path (processPoly0/1/2). Kept records are copied into a new SHPData from createShpData, while
 * countPoint and countPolyline tally deletions per code for the closing summary.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.LineSubtract;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 選択した入替地域の内側にある、削除対象の図式コードの点・線を
 * シェープファイルから削除する
 */
public class NTISubtractInsideAction extends MeasurableAction {
	public static final String MENU_NAME = "入替地域の該当図式を削除";
	/** フィールド名 */
	private static final String STRING図式コード = "図式コード";

	/** 図式コード0-NTI_CODE_SIZE の範囲 */
	private static final int NTI_CODE_SIZE = 10000;
	/**
	 * Number of deleted points per 図式コード, indexed directly by the code and sized NTI_CODE_SIZE;
	 * recreated at the start of every process2 run, so totals never carry over between runs.
	 */
	private int[] countPoint;
	/**
	 * Number of polyline elements per 図式コード that were wholly or partly deleted, indexed and reset
	 * like countPoint.
	 */
	private int[] countPolyline;
	/**
	 * Created lazily on the first invocation and reused afterwards, with initialize called again
	 * each time so earlier choices are reset.
	 */
	private NTISubtractInsideDialog ntiSubtractInsideDialog;
	private AppMediator appMediator;

	public NTISubtractInsideAction(AppMediator mediator) {
		super(MENU_NAME + "...");
		appMediator = mediator;
	}

	/**
	 * Runs on the menu event; all checks and the dialog happen here, while the file processing is
	 * handed to spawn so this method returns as soon as the worker starts.
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		// 選択された閉じたポリライン を取得
		Polyline3d[] selectArray = appMediator.getSelectManager().getSelectedPolygonAll();
		// A null selection means no closed polyline or polygon is selected, so the user is warned
		// and nothing is processed.
		if (selectArray == null) {
			appMediator.showWarningDialog(MENU_NAME,
				"入替地域を指定する閉じたポリライン" + "あるいはポリゴンが選択してから、このメニューを起動してください");
			return;
		}
		boolean isDemoMode = false;
		// Without a license the user must confirm a reduced run; declining aborts, and accepting
		// sets isDemoMode, which is passed down to the worker.
		if (!AppOpt.isLicenseOK()) {
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!isOK) {
				return;
			}
			isDemoMode = true;
		}
		LandFrame frame = appMediator.getLandFrame();

		// First use builds, sizes and centres the dialog; later uses only reinitialize it, keeping
		// its size and position.
		if (ntiSubtractInsideDialog == null) {
			ntiSubtractInsideDialog =
				new NTISubtractInsideDialog(MENU_NAME, appMediator);
			ntiSubtractInsideDialog.initialize();
			ntiSubtractInsideDialog.pack();
			ntiSubtractInsideDialog.setLocationToCenter(frame);
		} else {
			ntiSubtractInsideDialog.initialize();
		}

		// isOK is read right after show returns, so only an OK press leads to processing.
		ntiSubtractInsideDialog.show();
		// OKの時だけ処理実行
		if (!ntiSubtractInsideDialog.isOK()) {
			return;
		}
		// レポートパネルを表示
		appMediator.popReportPanel();
		// ステータスバーの表示をクリア
		appMediator.messageToStatusbar(null);
		// The selection captured before the dialog is the one processed, even if the selection
		// changes while the worker runs.
		spawn(selectArray, isDemoMode);
	}

	private void spawn(final Polyline3d[] selectArray,
		final boolean isDemoMode) {
		// Captures the final parameters so the new thread works on the same selection and mode.
		Runnable runner = new Runnable() {
			public void run() {
				process0(selectArray, isDemoMode);
			}
		};
		new Thread(runner).start();
	}

	/**
	 * Wraps the whole run so the cursor is always restored and completion is always flagged,
	 * including after an OutOfMemoryError.
	 */
	private void process0(Polyline3d[] selectArray, boolean isDemoMode) {
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursor = frame.getCursor();
		// The previous cursor is saved first so the finally block can put back exactly what was
		// shown before.
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti loop =
				new MonitorMulti(this, MENU_NAME);
			// The progress monitor is started before the work so it can follow the measure fields
			// set in process2.
			loop.spawn(appMediator.getLandFrame());
			process1(selectArray, isDemoMode);
		} catch (OutOfMemoryError ex) { // メモリが不足した場合など
			ex.printStackTrace();
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// Runs on every exit path; setting measureProcessDone afterwards marks the run as
			// finished.
			frame.setCursor(cursor);
			// 処理が終了したらこれをtrueに設定
			measureProcessDone = true;
		}
	}

	/**
	 * 処理 点、線を削除
	 */
	private void process1(Polyline3d[] selectArray, boolean isDemoMode) {
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// confirmInfo collects one entry per deleted point or removed line section, and both lists
		// are handed to the mediator after processing.
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		process2(selectArray, checkedInfo, confirmInfo, isDemoMode);
		if (measureCanceled) {
			report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		// The second checked list is cleared and the new lists are installed; the confirm panel is
		// shown in preference to the checked panel when it has entries.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		appMediator.updateDraw();
		appMediator.draw2D();
		performance.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	private void process2(Polyline3d[] selectArray, CheckInfo checkedInfo,
		CheckInfo confirmInfo, boolean isDemoMode) {
		LandReport report = appMediator.getLandReport();
		// Fresh per-code counters are allocated so each run reports only its own deletions.
		countPoint = new int[NTI_CODE_SIZE];
		countPolyline = new int[NTI_CODE_SIZE];
		String inputPath = ntiSubtractInsideDialog.getInputShp();
		File inputDir = new File(inputPath);
		// Each missing prerequisite (input folder, .shp files in it, output folder, readable CSV
		// table) stops the run with a warning before any file is touched.
		if (!inputDir.exists()) {
			report.report(Reportable.WARNING,
				"フォルダ「" + inputDir.getAbsolutePath() + "]" + "がありません");
			return;
		}
		File[] inputFiles = SHPUtil.listupShpFiles(inputDir, report);
		if (inputFiles == null) {
			report.report(Reportable.WARNING,
				"フォルダ「" + inputDir.getAbsolutePath() + "]" + "に.shpファイルが"
				+ "ありません");
			return;
		}
		File outputDir = new File(ntiSubtractInsideDialog.getOutputShp());
		if (!outputDir.exists()) {
			report.report(Reportable.WARNING,
				"シェープファイル保存フォルダ" + outputDir.getAbsolutePath()
				+ "がありません");
			return;
		}
		// CSVファイル読み込み
		NTIToShpTable table =
			NTIToShpTable.readCsvFile(ntiSubtractInsideDialog.getInputCsv(),
				report);
		if (table == null) {
			return;
		}
		// Lists every code in 0 to NTI_CODE_SIZE-1 that the table marks for inside deletion, so
		// the log shows what the run targets.
		for (int i = 0; i < NTI_CODE_SIZE; i++) {
			if (table.isDeleteInside(i)) {
				report.report(Reportable.REPORT,
					"削除の対象 図式コード=" + i
					+ " 大分類=[" + table.getGraphicBig(i, report)
					+ "] 分類=[" + table.getGraphicSmall(i, report)
					+ "] 名称=[" + table.getGraphicName(i, report)
					+ "]");
			}
		}

		// selectM becomes the union bounding rectangle of all selected polylines; processPoly2
		// uses it as a cheap test before clipping.
		Rect2d selectM = new Rect2d();
		for (int i = 0; i < selectArray.length; i++) {
			selectM.expand(selectArray[i]);
		}

		// The selected polylines are turned into PolygonOutside objects, which drive both the
		// point-inside test and the line clipping.
		PolygonOutside[] polygonOutside =
			PolygonCheckerUtil.createPolylgonOutside(selectArray);
		if (polygonOutside == null || polygonOutside.length == 0) {
			ErrorLog.println(
				"NTISubtractInsideAction::process2 null polygonOutside");
		}
		// Progress fields are updated per file: total count, current index and the current file
		// name.
		measureCountAll = inputFiles.length;
		for (int i = 0; i < inputFiles.length; i++) {
			// Cancellation is checked only between files, so a file already in progress is
			// finished and written before the loop stops.
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			measureString0 = inputFiles[i].getName();
			// Dispatch by the shapefile type code read from the file, e.g. 11 (point z) goes to
			// processPoint0 and 15 (polygon z) to processPoly0; other types are only logged and
			// skipped.
			switch (SHPReader.readShpType(inputFiles[i])) {
			case 1: // 点
			case 11: // 点z
				processPoint0(inputFiles[i], table, selectM, polygonOutside,
					outputDir, checkedInfo, confirmInfo);
				break;
			case 3: // ポリライン
			case 5: // ポリゴン
			case 13: // ポリラインz
			case 15: // ポリゴンz
			case 23: // ポリラインm
			case 25: // ポリゴンm
				processPoly0(inputFiles[i], table, selectM, polygonOutside,
					outputDir, checkedInfo, confirmInfo);
				break;
			default:
				ErrorLog.println(
					"NTISubtractInsideAction::process2 not support shape type");
				break;
			}
		}
		// Summary of deletions per code; codes whose count stayed at zero are left out.
		report.report(Reportable.REPORT, "削除した点…");
		for (int i = 0; i < countPoint.length; i++) {
			if (countPoint[i] > 0) {
				report.report(Reportable.REPORT,
					" 図式コード=" + i + " 数=" + countPoint[i]);
			}
		}
		report.report(Reportable.REPORT, "削除した線…");
		for (int i = 0; i < countPolyline.length; i++) {
			if (countPolyline[i] > 0) {
				report.report(Reportable.REPORT,
					" 図式コード=" + i + " 数=" + countPolyline[i]);
			}
		}
	}

	/**
	 *
	 * @param inputFile File
	 * @param table NTIToShpTable
	 * @param selectM Rect2d
	 * @param polygonOutside PolygonOutside[]
	 * @param outputDir File
	 */
	private void processPoint0(File inputFile, NTIToShpTable table,
		Rect2d selectM, PolygonOutside[] polygonOutside, File outputDir,
		CheckInfo checkedInfo, CheckInfo confirmInfo) {
		LandReport report = appMediator.getLandReport();
		// Reads the whole input shapefile; a null result ends processing of this file.
		SHPData shpData = SHPReadAction
			.readShpFile(inputFile, false, appMediator);
		if (shpData == null) {
			return;
		}
		// 図式コードがあるかどうかチェック
		DBFData dbf = shpData.getDbfData();
		// Files without a 図式コード column are skipped with a warning, since deletion is decided per
		// code.
		if (dbf.getColumnIndex(STRING図式コード) < 0) {
			report.report(Reportable.WARNING,
				inputFile.getAbsolutePath() + "にはフィールド「"
				+ STRING図式コード + "」がありません");
			return;
		}
		// Only records that are still alive are considered.
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if (recordArray == null) {
			return;
		}
		// 出力用のシェープデータを作成
		SHPData newShpData =
			createShpData(shpData.getShapeType(), shpData, outputDir);
		// Each record is either dropped or copied into newShpData by processPoint1.
		for (int i = 0; i < recordArray.length; i++) {
			processPoint1(recordArray[i], table, selectM, polygonOutside,
				newShpData, checkedInfo, confirmInfo);
		}

		// シェープファイル保存
		if (newShpData.hasAliveShape()) {
			// Written only when at least one record was kept, so a file whose every point was
			// deleted produces no output file.
			SHPWriteUtil.writeShpPoint(newShpData.getFullName(), newShpData, 0,
				-1, false, report, false);
			appMediator.showReportLastRow();
		}
	}

	/**
	 *
	 * @param record SHPRecord
	 * @param table NTIToShpTable
	 * @param selectM Rect2d
	 * @param polygonOutside PolygonOutside[]
	 * @param newShpData SHPData
	 */
	private void processPoint1(SHPRecord record, NTIToShpTable table,
		Rect2d selectM, PolygonOutside[] polygonOutside, SHPData newShpData,
		CheckInfo checkedInfo, CheckInfo confirmInfo) {
		LandReport report = appMediator.getLandReport();
		// Only the first alive element is tested and copied, so each output record holds one
		// point.
		SHPPoint point = (SHPPoint)record.getFirstAliveElem();
		if (point == null) {
			return;
		}
		int code = record.getAttributeInt(STRING図式コード);
		boolean isDelete = false;
		// A point is deleted when its code is marked and it lies inside any selected polygon; the
		// loop stops at the first hit, so a point inside two overlapping polygons is counted once.
		if (table.isDeleteInside(code)) {
			for (int i = 0; i < polygonOutside.length; i++) {
				if (polygonOutside[i].isInsideAngle(point.getCoordX(),
					point.getCoordY(), false)) {
					countPoint[code]++;
					if (ntiSubtractInsideDialog.isListupPoint()) {
						Point3d worldPt = point.getReferPoint();
						confirmInfo
							.addInfo(record.getFileName()
							+ " 点を削除"
							+ " 図式コード=" + code
							+ " " + Fmt.getCoord(worldPt, false),
							null, worldPt);
					}
					isDelete = true;
					break;
				}
			}
		}
		// A kept point is rebuilt as a new SHPPoint with the same X, Y and Z, attached to a new
		// record carrying a copy of the attributes.
		if (!isDelete) {
			SHPRecord newRecord = newShpData.createNewRecord();
			newRecord.copyAttribute(record);
			newRecord.addElement(
				new SHPPoint(
					point.getCoordX(), point.getCoordY(), point.getCoordZ(),
					false, false, newRecord));
			newShpData.addRecord(newRecord);
		}
	}

	/**
	 *
	 * @param inputFile File
	 * @param table NTIToShpTable
	 * @param selectM Rect2d
	 * @param polygonOutside PolygonOutside[]
	 * @param outputDir File
	 * @param checkedInfo CheckInfo
	 * @param confirmInfo CheckInfo
	 */
	private void processPoly0(File inputFile, NTIToShpTable table,
		Rect2d selectM, PolygonOutside[] polygonOutside, File outputDir,
		CheckInfo checkedInfo, CheckInfo confirmInfo){
		LandReport report = appMediator.getLandReport();
		SHPData shpData = SHPReadAction
			.readShpFile(inputFile, false, appMediator);
		if (shpData == null) {
			return;
		}
		// 図式コードがあるかどうかチェック
		DBFData dbf = shpData.getDbfData();
		if (dbf.getColumnIndex(STRING図式コード) < 0) {
			report.report(Reportable.WARNING,
				inputFile.getAbsolutePath() + "にはフィールド「"
				+ STRING図式コード + "」がありません");
			return;
		}
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if (recordArray == null) {
			return;
		}
		// Polygon types are mapped to their polyline counterparts (5 to 3, 15 to 13, 25 to 23)
		// because clipping yields open line pieces; the output is always a polyline file.
		int shapeType = SHPReader.readShpType(inputFile);
		// ポリゴン型は対応するポリライン型にする
		switch (shapeType) {
		case 3: // ポリライン
		case 13: // ポリラインz
		case 23: // ポリラインm
			break;
		case 5: // ポリゴン
			shapeType = 3;
			break;
		case 25: // ポリゴンm
			shapeType = 23;
			break;
		case 15: // ポリゴンz
			shapeType = 13;
			break;
		default:
			ErrorLog.println("NTISubtractInsideAction::"
				+ "processPoly0 not support shape type");
			return;
		}
		// 出力用のシェープデータを作成
		SHPData newShpData =
			createShpData(shapeType, shpData, outputDir);
		// Each alive record is split and filtered by processPoly1 into newShpData.
		for (int i = 0; i < recordArray.length; i++) {
			processPoly1(recordArray[i], table, selectM, polygonOutside,
				newShpData, checkedInfo, confirmInfo);
		}

		// シェープファイル保存
		if (newShpData.hasAliveShape()) {
			// As with points, the file is written only when at least one record survived.
			SHPWriteUtil.writeShpPoly(newShpData.getFullName(), newShpData, 0,
				-1, false, report, false);
		}
	}

	/**
	 *
	 * @param record SHPRecord
	 * @param table NTIToShpTable
	 * @param selectM Rect2d
	 * @param polygonOutside PolygonOutside[]
	 * @param newShpData SHPData
	 */
	private void processPoly1(SHPRecord record, NTIToShpTable table,
		Rect2d selectM, PolygonOutside[] polygonOutside, SHPData newShpData,
		CheckInfo checkedInfo, CheckInfo confirmInfo) {
		LandReport report = appMediator.getLandReport();
		// Each alive element (part) is processed separately, and processPoly2 writes one output
		// record per kept part or piece, so a multi-part record comes out as several single-part
		// records.
		SHPElem[] elemArray = record.getShpElemsAlive();
		if (elemArray == null) {
			return;
		}
		for (int i = 0; i < elemArray.length; i++) {
			processPoly2((SHPPolyline)elemArray[i], record, table, selectM,
				polygonOutside, newShpData, checkedInfo, confirmInfo);
		}
	}

	/**
	 *
	 * @param poly SHPPolyline
	 * @param record SHPRecord
	 * @param table NTIToShpTable
	 * @param selectM Rect2d
	 * @param polygonOutside PolygonOutside[]
	 * @param newShpData SHPData
	 */
	private void processPoly2(SHPPolyline poly, SHPRecord record,
		NTIToShpTable table, Rect2d selectM, PolygonOutside[] polygonOutside,
		SHPData newShpData, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		// The code is read from the owning record, so every part of a record shares the same
		// deletion decision.
		int code = record.getAttributeInt(STRING図式コード);
		boolean isDelete = false;
		if (table.isDeleteInside(code)) { // 選択された図式コードか
			// 選択した領域との矩形チェック
			if (selectM.isIntersect(record.getBoundingBox())) {
				// getOutsidePolyline returns the pieces of this part that lie outside the selected
				// polygons.
				Polyline3d[] outsidePoly = PolylineClipUtil.getOutsidePolyline(
					poly.getCount(),
					poly.getX(), poly.getY(), poly.getZ(), polygonOutside);
				// 選択領域内の線は削除する
				if (outsidePoly == null || outsidePoly.length == 0) { // 全て選択領域内
					isDelete = true;
					countPolyline[code]++;
					if (ntiSubtractInsideDialog.isListupPolyline()) {
						Point3d worldPt = poly.getReferPoint(true);
						Polyline3d worldPtArray = poly.createPolyline3d();
						confirmInfo
							.addInfo(record.getFileName()
							+ " 線の全部を削除 図式コード=" + code
							+ " " + Fmt.getCoord(worldPt, false),
							null, worldPt, worldPtArray);
					}
				} else { // 計算結果を比較
					// Comparing total 2D lengths tells whether anything was cut: for a line of
					// length 100 with outside pieces 60 and 25, the sum 85 differs, so 15 units
					// were removed and the pieces replace the line.
					double length0 = poly.getLength2D();
					double length1 = 0;
					for (int i = 0; i < outsidePoly.length; i++) {
						length1 += outsidePoly[i].getLength2D();
					}
					// Equal lengths mean the line only touched the bounding area without entering
					// a polygon, so the original is kept unchanged, nothing is counted, and the
					// method returns early.
					if (Geom2d.isSame(length0, length1)) {
						SHPRecord newRecord = newShpData.createNewRecord();
						newRecord.copyAttribute(record);
						Polyline3d polyline3d =
							new Polyline3d(poly.getCount(), poly.getX(),
								poly.getY(), poly.getZ());
						newRecord.addElement(
							new SHPPolyline(polyline3d, false, false,
							newRecord));
						newShpData.addRecord(newRecord);
						return;
					} else if (length0 < length1) {
						Chk.wrt("NTISubtractInsideAction::processPoly2"
							+ " check length0=" + length0
							+ " length1=" + length1);
					}
					// Each outside piece becomes its own record with copied attributes, so one
					// partly deleted line can yield several records.
					for (int i = 0; i < outsidePoly.length; i++) {
						SHPRecord newRecord = newShpData.createNewRecord();
						newRecord.copyAttribute(record);
						newRecord.addElement(
							new SHPPolyline(outsidePoly[i], false, false,
							newRecord));
						newShpData.addRecord(newRecord);
					}

					countPolyline[code]++;
					if (ntiSubtractInsideDialog.isListupPolyline()) {
						// LineSubtract takes the original line minus the kept pieces to obtain the
						// removed sections, and each removed section gets its own confirm entry.
						LineSubtract subtract =
							new LineSubtract(record.getBoundingBox(),
							poly.getCount(), true);
						for (int i = 0; i < outsidePoly.length; i++) {
							subtract.addPolyline(outsidePoly[i].size(),
								outsidePoly[i].getX(), outsidePoly[i].getY(),
								outsidePoly[i].getZ(), null);
						}
						ArrayList arrayList = subtract.getSubtractPolyline(
							poly.getCount(), poly.getX(),
							poly.getY(), poly.getZ());
						// The kept pieces were already added above, so returning here affects only
						// the confirm list, not the output.
						if (arrayList == null) {
							Chk.wrt("NTISubtractInsideAction::processPoly2"
								+ " null arrayList");
							return;
						}
						int count = arrayList.size();
						for (int i = 0; i < count; i++) {
							Polyline3d polyline3d =
								(Polyline3d)arrayList.get(i);
							Point3d worldPt = polyline3d.getReferPoint(true);
							confirmInfo
								.addInfo(record.getFileName()
								+ " 線の一部を削除 図式コード=" + code
								+ " " + Fmt.getCoord(worldPt, false),
								null, worldPt, polyline3d);
						}
					}
					// Marks the line as handled so the unchanged copy below is not added as well.
					isDelete = true;
				}
			}
		}
		// Lines with an unmarked code, outside selectM, or otherwise not deleted are copied
		// unchanged into a new record.
		if (!isDelete) {
			SHPRecord newRecord = newShpData.createNewRecord();
			newRecord.copyAttribute(record);
			Polyline3d polyline3d =
				new Polyline3d(poly.getCount(), poly.getX(), poly.getY(),
				poly.getZ());
			newRecord.addElement(
				new SHPPolyline(polyline3d, false, false, newRecord));
			newShpData.addRecord(newRecord);
		}
	}

	/**
	 *
	 * @param shapeType int
	 * @param shpData SHPData
	 * @param outputDir File
	 * @return SHPData
	 */
	private SHPData createShpData(int shapeType, SHPData shpData,
		File outputDir) {
		// Builds an empty, editable SHPData of the given shape type with the same DBF field layout
		// as the source, to be saved under the source file name in outputDir.
		LandReport report = appMediator.getLandReport();
		DBFData dbfData = shpData.getDbfData();
		String[] dbfNames = dbfData.getFieldNames();
		char[] dbfTypes = dbfData.getFieldType();
		int[] dbfLengths = dbfData.getFieldLength();
		int[] dbfDecimals = dbfData.getDecimalLength();
		int[] dbfArea = dbfData.getWorkAreaID();
		int[] dbfMdx = dbfData.getMdxField();
		int num = dbfNames.length;
		String[] newNames = new String[num];
		char[] newTypes = new char[num];
		int[] newLengths = new int[num];
		int[] newDecimals = new int[num];
		int[] newArea = new int[num];
		int[] newMdx = new int[num];
		// Each field definition is copied element by element into new arrays, so the new data
		// holds its own arrays; num comes from the field names, and the other arrays are read at
		// the same indexes.
		for (int i = 0; i < num; i++) {
			newNames[i] = dbfNames[i];
			newTypes[i] = dbfTypes[i];
			newLengths[i] = dbfLengths[i];
			newDecimals[i] = dbfDecimals[i];
			newArea[i] = dbfArea[i];
			newMdx[i] = dbfMdx[i];
		}
		// Only the file name of the source is kept, so an output folder equal to the input folder
		// would overwrite the source file.
		File file = new File(outputDir, shpData.getFileName());
		SHPData newShpData =
			new SHPData(shapeType, file.getName(),
			file.getAbsolutePath(), newNames, newTypes, newLengths,
			newDecimals, newArea, newMdx, report);
		newShpData.setEditable();
		return newShpData;
	}


}
