/*
 * Samples elevations from the first TIN tile on a regular grid inside each sheet rectangle, and
 * writes a DEM file and/or a DXF file per sheet into a chosen folder. Sheets come either from the
 * loaded DM data's sheet rectangles and sheet numbers, or from a CSV of names and corner values.
 * actionPerformed checks the TIN, shows the dialog and starts a worker thread that runs process0,
 * then process1, then process2 once per sheet. All sheets share one CheckInfo that collects
 * sampled points for the check list. The worker updates the inherited progress fields and polls
 * measureCanceled after each grid row.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dem.DEMData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Rect2d;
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

public class DEMMake3Action extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "DEMファイル保存(図郭別)";
	private static final int DIGIT_PLACE = 3;			// 標高値の小数点以下の桁
	private static final int COUNT_PER_TILE = 30;
	private static final String LAYER_POINT = "0";		// 出力レイヤ

	private AppMediator appMediator;
	private DEMMake3Dialog demMake3Dialog;

	/**
	 * One sheet read from the CSV: column index 1 becomes minY, 2 minX, 3 maxY and 4 maxX, so
	 * survey X maps to internal y.
	 */
	private class DataSet {
		String name;
		double minX;
		double minY;
		double maxX;
		double maxY;

		DataSet(String name, double minX, double minY, double maxX, double maxY) {
			this.name = name;
			this.minX = minX;
			this.minY = minY;
			this.maxX = maxX;
			this.maxY = maxY;
		}
	}

	public DEMMake3Action(AppMediator appMediator) {
		super("DEMファイル保存(図郭別)...");
		this.appMediator = appMediator;
	}

	/**
	 * ＤＥＭファイルの保存
	 */
	public void actionPerformed(ActionEvent ev) {
		// Resets the inherited progress state before a new run.
		super.measureInitialize();						// MeasureDialog用
		// Only tile 0 is sampled; a missing tile and an empty tile are both refused.
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if (triPointTile == null) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}
		if (triPointTile.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then reused; initialize runs on
		// every opening.
		if (demMake3Dialog == null) {
			demMake3Dialog = new DEMMake3Dialog(MENU_NAME, appMediator);
			demMake3Dialog.initialize();
			demMake3Dialog.pack();
			demMake3Dialog.setLocationToCenter(landFrame);
		} else demMake3Dialog.initialize();
		demMake3Dialog.show();
		if (!demMake3Dialog.isOK()) return;
		appMediator.messageToStatusbar(null);

		// The sampling runs on a new thread so the event thread is not blocked while sheets are
		// processed.
		Runnable runnable = new Runnable() {
			public void run() {
				DEMMake3Action.this.process0();
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * The cursor is restored and measureProcessDone is set in finally, so both also happen after
	 * an OutOfMemoryError; other throwables still leave the thread after finally.
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1();
		} catch (OutOfMemoryError error) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためDEMファイル保存(図郭別)が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			measureProcessDone = true;		// MeasureDialog用
		}
	}

	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// One CheckInfo, built with 100000, gathers points from every sheet and is handed to the
		// check list afterwards.
		CheckInfo checkInfo = new CheckInfo(100000);
		process1(checkInfo);

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// The second check list is cleared, and the first-list panel is raised only when at least
		// one point was recorded.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0) appMediator.popCoordListPanelChecked1();
		try {
			// Pauses three seconds on the worker before redrawing; an interrupt is only logged.
			Thread.sleep(3000);
		} catch (InterruptedException exception) {
			Chk.wrt("DEMMake3Action::process1 InterruptedException");
		}
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	private void process1(CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		String dir = demMake3Dialog.getFolderDem();
		File dirDem = new File(dir);
		// A missing output folder stops everything before any sheet is sampled.
		if (!dirDem.exists()) {
			appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + dir + "]がありません");
			return;
		}
		// DM source: each sheet number is trimmed at both ends and used as the file base name;
		// blank numbers are reported and skipped, and the CSV is never read in this branch.
		if (demMake3Dialog.isSheetDm()) {
			DMData[] dmDataArray = appMediator.getDmDataArray();
			if (dmDataArray == null) {
				appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
				return;
			}
			for (int i = 0; i < dmDataArray.length; i++) {
				Rect2d sheetRect = dmDataArray[i].getSheetRect();
				String name = dmDataArray[i].getSheetNumber();
				name = StringUtil.removeLastSpace(name);
				name = StringUtil.removeFirstSpace(name);
				if (name == null || name.length() == 0) {
					landReport.report(Reportable.WARNING, dmDataArray[i].getFileName() + "の図郭識別番号が空白です");
					continue;
				}
				measureString0 = (i + 1) + "/" + dmDataArray.length + " " + name;
				File fileDem = null;
				// A null File means that format was not requested; process2 then builds no data
				// for it.
				if (demMake3Dialog.isFileDem()) fileDem = new File(dirDem, name + ".dem");
				File fileDxf = null;
				if (demMake3Dialog.isFileDxf()) fileDxf = new File(dirDem, name + ".dxf");
				// The result of process2 is not checked, so a sheet it rejects does not stop the
				// loop.
				process2(sheetRect.minX, sheetRect.minY, sheetRect.maxX, sheetRect.maxY,
					name, fileDem, fileDxf, triPointTile, checkInfo);
			}
			return;
		}
		DataSet[] dataSet = readCsv(demMake3Dialog.getFileCsv());
		// readCsv returns null for a missing, unreadable or row-less CSV, and then no files are
		// written.
		if (dataSet == null) return;
		for (int i = 0; i < dataSet.length; i++) {
			File fileDem = null;
			if (demMake3Dialog.isFileDem()) fileDem = new File(dirDem, dataSet[i].name + ".dem");
			File fileDxf = null;
			if (demMake3Dialog.isFileDxf()) fileDxf = new File(dirDem, dataSet[i].name + ".dxf");
			measureString0 = (i + 1) + "/" + dataSet.length + " " + dataSet[i].name;
			process2(dataSet[i].minX, dataSet[i].minY, dataSet[i].maxX, dataSet[i].maxY,
				dataSet[i].name, fileDem, fileDxf, triPointTile, checkInfo);
		}
	}

	private boolean process2(double minX, double minY, double maxX, double maxY,
		String name, File fileDem, File fileDxf,
		TriPointTile triPointTile, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		Rect3d rect3dTin = new Rect3d();
		triPointTile.getRect3d(rect3dTin);
		// Only sheets lying wholly outside the TIN's bounding box on one side are rejected;
		// partial overlap is sampled. Messages label y as X and x as Y, in survey order.
		if (minY > rect3dTin.maxY) {
			landReport.report(Reportable.WARNING, name + " 左下X=" + minY + "がTIN範囲より上側になっています");
			return false;
		}
		if (minX > rect3dTin.maxX) {
			landReport.report(Reportable.WARNING, name + "左下Y=" + minX + "がTIN範囲より右側になっています");
			return false;
		}
		if (maxY < rect3dTin.minY) {
			landReport.report(Reportable.WARNING, name + " 右上X=" + maxY + "がTIN範囲より下側になっています");
			return false;
		}
		if (maxX < rect3dTin.minX) {
			landReport.report(Reportable.WARNING, name + " 右上Y=" + maxX + "がTIN範囲より左側になっています");
			return false;
		}

		// The dialog's survey pitches are swapped into internal x and y. A zero or negative pitch
		// is refused here, which also keeps the counting loops below from running forever.
		double pitchX = demMake3Dialog.getSurveyPitchY();
		double pitchY = demMake3Dialog.getSurveyPitchX();
		if (pitchX <= 0.0D || pitchY <= 0.0D) {
			ErrorLog.println("DEMMake3Action::process2 pitchX=" + pitchX + " pitchY=" + pitchY);
			return false;
		}
		// The first sample is half a pitch inside the lower-left corner. Example: minX=0, maxX=10,
		// pitchX=2 gives x = 1, 3, 5, 7, 9; 11 exceeds maxX, so countX=5.
		double startX = minX + pitchX / 2.0D;	// 左辺から後退
		double startY = minY + pitchY / 2.0D;	// 下辺から後退

		// The counts use the same formula as the sampling loop, so countAll equals the number of
		// grid nodes visited; a sheet narrower than half a pitch counts 0.
		int countX = 0;
		for (int i = 0;; i++) {
			double tempX = startX + pitchX * i;
			if (tempX > maxX) break;
			countX++;
		}

		int countY = 0;
		for (int i = 0;; i++) {
			double tempY = startY + pitchY * i;
			if (tempY > maxY) break;
			countY++;
		}

		int countAll = countX * countY;
		landReport.report(Reportable.REPORT, name + " X軸方向の点数=" + countY);
		landReport.report(Reportable.REPORT, name + " Y軸方向の点数=" + countX);
		landReport.report(Reportable.REPORT, name + " 可能な点数=" + countAll);

		DEMData demData = null;
		DXFData dxfData = null;
		double textHeight = 0.0D;
		String textLayer = null;
		double textShiftX = 0.0D;
		double textShiftY = 0.0D;
		// countX*countY is the most points that can be stored, since only nodes on the TIN are
		// added.
		if (fileDem != null) demData = new DEMData(countX * countY);
		if (fileDxf != null) {
			// The DXF is created with a copy of the whole TIN's 3D bounds, not the sheet
			// rectangle.
			Rect3d rect3dSheet = (Rect3d) triPointTile.getRect3d().clone();
			dxfData = new DXFData(rect3dSheet, fileDxf.getName(), fileDxf.getAbsolutePath());
			textHeight = demMake3Dialog.getTextHeight();
			textLayer = demMake3Dialog.getTextLayer();
			int textColor = demMake3Dialog.getTextColor();
			textShiftX = demMake3Dialog.getTextShiftX();
			textShiftY = demMake3Dialog.getTextShiftY();
			dxfData.addLayer(textLayer, textColor, 0);
		}

		boolean isCheckList = demMake3Dialog.isCheckList();

		// One Point3d is reused for every node; after a true return its z is read as the
		// elevation, and fresh Point3d copies are stored because point is overwritten at the next
		// node.
		Point3d point = new Point3d();
		int found = 0;
		measureCountAll = countAll;
		measureCountCurrent = 0L;
		for (int j = 0;; j++) {
			point.y = startY + pitchY * j;
			if (point.y > maxY) break;
			for (int i = 0;; i++) {
				point.x = startX + pitchX * i;
				if (point.x > maxX) break;
				measureCountCurrent++;
				if (triPointTile.getElevationOnTin(point)) {
					if (demData != null) demData.addPoint(point.x, point.y, point.z);
					if (dxfData != null) {
						dxfData.addPoint(new Point3d(point.x, point.y, point.z), LAYER_POINT);
						// A text label holding the elevation to DIGIT_PLACE decimals is written
						// only for a positive text height, offset by the dialog's shifts.
						if (textHeight > 0.0D) {
							DXFText dxfText = new DXFText(Fmt.fmt(point.z, DIGIT_PLACE), "STANDARD",
								point.x + textShiftX, point.y + textShiftY, point.z, textHeight, textHeight,
								0.0D, false, 256);
							dxfData.addText(dxfText, textLayer, null);
						}
					}
					// Notes give 1-based row and column and print point.y as X and point.x as Y.
					if (isCheckList) {
						String note = name + " (" + (j + 1) + ", " + (i + 1) + ")"
							+ " X=" + Fmt.fmt(point.y, DIGIT_PLACE)
							+ " Y=" + Fmt.fmt(point.x, DIGIT_PLACE)
							+ " Z=" + Fmt.fmt(point.z, DIGIT_PLACE);
						checkInfo.addInfo(0, note, null, new Point3d(point.x, point.y, point.z));
					}
					found++;
				}
			}
			// Cancellation is checked once per row; a cancel returns before either file is saved.
			if (measureCanceled) {
				landReport.report(Reportable.REPORT, "キャンセルされました");
				return false;
			}
		}

		// A sheet with no node on the TIN shows a dialog and writes no file.
		if (found == 0) {
			appMediator.showWarningDialog(MENU_NAME, name + " 標高値が１点も取得できませんでした");
			return false;
		}

		landReport.report(Reportable.REPORT, name + " " + found + "個の点の標高値を取得しました");
		if (demData != null) {
			// The dialog's survey setting is passed as the easternNegative flag of the DEM writer.
			boolean easternNegative = demMake3Dialog.isDemSurvey();
			boolean saved = demData.saveFileDem(fileDem.getAbsolutePath(), easternNegative,
				3, landReport);
			if (saved) {
				landReport.report(Reportable.REPORT, fileDem.getAbsolutePath() + "を保存しました");
				appMediator.setDirectory(fileDem, 289, null);
			}
		}

		if (dxfData != null) {
			// The DXF goes to the absolute path of fileDxf given at construction.
			boolean saved = dxfData.writeToFile(dxfData.getFullName(), null, false, landReport);
			if (saved) landReport.report(Reportable.REPORT, dxfData.getFullName() + "を保存しました");
		}

		return true;
	}

	/**
	 * Reads sheets from a CSV whose first row is a header. Rows with fewer than five columns are
	 * skipped silently; other bad rows are reported with 1-based row and column and skipped.
	 * Spaces are removed from the name, and the lower-left X column and upper-right Y column also
	 * accept "∞".
	 */
	private DataSet[] readCsv(String fileCsv) {
		LandReport landReport = appMediator.getLandReport();
		File file = new File(fileCsv);

		if (!file.exists()) {
			appMediator.showWarningDialog(MENU_NAME, fileCsv + "ありません");
			return null;
		}

		CSVData csvData = new CSVData();
		boolean read = csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport);
		if (!read) return null;

		int countRow = csvData.getRowCount();
		ArrayList<DataSet> arrayList = new ArrayList<DataSet>(countRow);

		for (int i = 1; i < countRow; i++) {		// 1行目項目名は読まない
			int countColumn = csvData.getColumnCount(i);
			if (countColumn < 5) continue;
			String columnName = csvData.getString(i, 0);
			String columnMinY = csvData.getString(i, 1);
			String columnMinX = csvData.getString(i, 2);
			String columnMaxY = csvData.getString(i, 3);
			String columnMaxX = csvData.getString(i, 4);
			columnName = StringUtil.removeSpace(columnName);
			columnName = StringUtil.removeLastSpace(columnName);
			if (columnName == null || columnName.length() == 0) {
				landReport.report(Reportable.WARNING, fileCsv + "の"
					+ (i + 1) + "行1列が空白です");
				continue;
			}
			if (columnMinY == null || columnMinY.length() == 0 ||
				((columnMinY.compareTo("∞") != 0) && !StringUtil.isNumber(columnMinY))) {
				landReport.report(Reportable.WARNING, fileCsv + "の"
					+ (i + 1) + "行2列が数値ではありません");
				continue;
			}
			if (columnMinX == null || columnMinX.length() == 0 ||
				!StringUtil.isNumber(columnMinX)) {
				landReport.report(Reportable.WARNING, fileCsv + "の"
					+ (i + 1) + "行3列が数値ではありません");
				continue;
			}
			if (columnMaxY == null || columnMaxY.length() == 0 ||
				!StringUtil.isNumber(columnMaxY)) {
				landReport.report(Reportable.WARNING, fileCsv + "の"
					+ (i + 1) + "行4列が数値ではありません");
				continue;
			}
			if (columnMaxX == null || columnMaxX.length() == 0 ||
				((columnMaxX.compareTo("∞") != 0) && !StringUtil.isNumber(columnMaxX))) {
				landReport.report(Reportable.WARNING, fileCsv + "の"
					+ (i + 1) + "行5列が数値ではありません");
				continue;
			}
			DataSet dataSet = new DataSet(columnName, StringUtil.parseDouble(columnMinX),
				StringUtil.parseDouble(columnMinY), StringUtil.parseDouble(columnMaxX),
				StringUtil.parseDouble(columnMaxY));
			arrayList.add(dataSet);
		}

		int count = arrayList.size();
		// No valid row shows a dialog and returns null instead of an empty array.
		if (count == 0) {
			appMediator.showWarningDialog(MENU_NAME, fileCsv + "に有効なデータはありません");
			return null;
		}
		DataSet[] dataSet = new DataSet[count];
		System.arraycopy(arrayList.toArray(), 0, dataSet, 0, count);

		landReport.report(Reportable.REPORT, fileCsv + "をリードしました");
		// Echoes each accepted sheet in CSV column order.
		for (int i = 0; i < dataSet.length; i++) {
			landReport.report(Reportable.REPORT, "\t" + (i + 1)
				+ "\t" + dataSet[i].name
				+ "\t" + dataSet[i].minY
				+ "\t" + dataSet[i].minX
				+ "\t" + dataSet[i].maxY
				+ "\t" + dataSet[i].maxX);
		}
		return dataSet;
	}
}
